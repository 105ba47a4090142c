/*
 * Tests the menu activity, always started through StartApp.launch. The ad service is checked by
 * counting the AppConnect stub's log lines. The camera is read from the activity's private
 * "camera" field after Host.createSurface has made the preview surface. Shakes are sent as
 * accelerometer readings through Host.sense, and torch changes are polled with Host.waitUntil.
 * Robolectric clears the logs, toasts and dialogs between tests, so the counts start fresh in each
 * one.
 */
package landaren.first;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ToolsStoreTest {

	/**
	 * The order of these tiles must match the names and tools arrays used below.
	 */
	private static final int[] TILES = {R.id.stepcount, R.id.flashlight, R.id.compass, R.id.ruler, R.id.vibrator};

	@Test
	public void launcherOpensTheMenuWithItsFiveTiles() throws Exception {
		Activity menu = StartApp.launch().get();
		assertTrue(menu instanceof ToolsStore);
		int[] names = {R.string.text_name_stepcount, R.string.text_name_flashlight, R.string.text_name_compass,
				R.string.text_name_ruler, R.string.text_name_vibrator};
		for (int i = 0; i < TILES.length; i++) {
			View tile = menu.findViewById(TILES[i]);
			assertTrue(tile.isShown());
			// Each tile is a group whose first child is a TextView holding the tool's name.
			assertEquals(menu.getString(names[i]), ((TextView) ((ViewGroup) tile).getChildAt(0)).getText().toString());
		}
	}

	@Test
	public void updateLogShowsOnTheFirstStartOnlyAndAgainOnTheMenuKey() throws Exception {
		ActivityController<? extends Activity> first = StartApp.launch();
		assertUpdateLogShowing(first.get());
		first.pause().stop().destroy();
		// The number of dialogs is noted after the first run. The second launch must not add one,
		// which shows the first start is remembered.
		int shown = ShadowDialog.getShownDialogs().size();

		Activity menu = StartApp.launch().get();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		// The menu key shows the update log again even on a later start.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertUpdateLogShowing(menu);
	}

	private static void assertUpdateLogShowing(Activity menu) {
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(menu.getString(R.string.update_log_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void eachTileOpensItsToolWithAnAdPushAndTheFlashlightTileFreesTheCamera() throws Exception {
		List<MediaPlayer> sounds = new ArrayList<>();
		// Every sound reports an 80 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(80, 0));
		// Every MediaPlayer the app creates is collected so that its final state can be checked.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
		Activity menu = StartApp.launch().get();
		Host.createSurface(menu);
		Camera camera = ReflectionHelpers.getField(menu, "camera");
		Class<?>[] tools = {StepCount.class, Flashlight.class, Compass.class, Ruler.class, VibratorSensor.class};
		for (int i = 0; i < TILES.length; i++) {
			// The camera is held for the first two tiles. From the third tile on it is released,
			// because the flashlight tile, index 1, has freed it.
			assertEquals(i > 1, shadowOf(camera).isReleased());
			int pushes = adServiceCalls("getPushAd");
			menu.findViewById(TILES[i]).performClick();
			assertEquals(pushes + 1, adServiceCalls("getPushAd"));
			// getNextStartedActivity removes the intent it returns, so each turn of the loop sees
			// only the intent from its own click.
			assertEquals(tools[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
		// A click sound for each tile but the flashlight's, stopped and freed once it has played.
		assertEquals(4, sounds.size());
		for (MediaPlayer sound : sounds) {
			// END is the state after release.
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
		}
	}

	@Test
	public void recommendAndFeedbackGoToTheAdServiceAndAboutShowsTheVersion() throws Exception {
		Activity menu = StartApp.launch().get();
		menu.findViewById(R.id.recommend).performClick();
		// Each count is exactly 1 because this test starts with an empty log.
		assertEquals(1, adServiceCalls("showMore"));
		menu.findViewById(R.id.advise).performClick();
		assertEquals(1, adServiceCalls("showFeedback"));

		menu.findViewById(R.id.about).performClick();
		ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(menu.getString(R.string.app_name), about.getTitle().toString());
		// The about text is filled in with version 1.0.
		assertEquals(String.format(menu.getString(R.string.dialog_about_content), "1.0"), about.getMessage().toString());
	}

	private static int adServiceCalls(String call) {
		// Only exact matches count, so a line such as "setPushIcon 5" never counts as a call.
		return (int) ShadowLog.getLogsForTag("AppConnect").stream().filter(log -> log.msg.equals(call)).count();
	}

	@Test
	public void shakeTurnsTheEmergencyLightOnAndTheNextShakeTurnsItOff() throws Exception {
		// The sensor is added before launch so the menu can register for it while starting.
		Sensor accelerometer = Host.addSensor(Sensor.TYPE_ACCELEROMETER);
		Activity menu = StartApp.launch().get();
		Host.createSurface(menu);
		Camera camera = ReflectionHelpers.getField(menu, "camera");

		// A reading of 20 on the y axis counts as a shake and opens the emergency light.
		Host.sense(accelerometer, 0, 20, 9.8f);
		Dialog light = ShadowDialog.getLatestDialog();
		assertTrue(light.isShowing());
		// The light dialog must cover the whole screen.
		assertTrue((light.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		Host.waitUntil(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode()));
		assertEquals(menu.getString(R.string.toast_shake_flashlight), ShadowToast.getTextOfLatestToast());

		// A second shake, this time 20 on the x axis, dismisses the light and switches the torch
		// off.
		Host.sense(accelerometer, -20, 0, 9.8f);
		assertFalse(light.isShowing());
		Host.waitUntil(() -> Camera.Parameters.FLASH_MODE_OFF.equals(camera.getParameters().getFlashMode()));
	}

	@Test
	@Config(shadows = Host.BusyCamera.class)
	public void aCameraThatCannotBeOpenedLeavesTheEmergencyLightWithoutATorch() throws Exception {
		Sensor accelerometer = Host.addSensor(Sensor.TYPE_ACCELEROMETER);
		Activity menu = StartApp.launch().get();
		Host.createSurface(menu);
		// With Camera.open failing, sense still fails the test if an app thread crashes. The light
		// dialog must open and close as usual.
		Host.sense(accelerometer, 0, 20, 9.8f);
		Dialog light = ShadowDialog.getLatestDialog();
		assertTrue(light.isShowing());
		Host.sense(accelerometer, -20, 0, 9.8f);
		assertFalse(light.isShowing());
	}

	@Test
	public void shakeOfSixteenOrLessDoesNothing() throws Exception {
		Sensor accelerometer = Host.addSensor(Sensor.TYPE_ACCELEROMETER);
		Activity menu = StartApp.launch().get();
		Host.createSurface(menu);
		int shown = ShadowDialog.getShownDialogs().size();
		// Readings of 16 on the x and y axes, positive or negative, are below the shake threshold,
		// so no dialog is added.
		Host.sense(accelerometer, 16, -16, 9.8f);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void firstBackShowsTheExitToastAndTheNextReleasesSensorAndCameraAndFinishes() throws Exception {
		// The sensor is added so there is a listener whose removal the second Back can show.
		Host.addSensor(Sensor.TYPE_ACCELEROMETER);
		Activity menu = StartApp.launch().get();
		Host.createSurface(menu);
		Camera camera = ReflectionHelpers.getField(menu, "camera");

		menu.onBackPressed();
		assertEquals(menu.getString(R.string.toast_exit), ShadowToast.getTextOfLatestToast());
		Toast toast = ShadowToast.getLatestToast();
		// The exit toast has its own horizontal layout, with the app icon as its first child.
		LinearLayout view = (LinearLayout) toast.getView();
		assertEquals(LinearLayout.HORIZONTAL, view.getOrientation());
		ImageView icon = (ImageView) view.getChildAt(0);
		assertEquals(R.drawable.ic_launcher, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// The first Back only warns; the activity keeps running and keeps its sensor listener.
		assertFalse(menu.isFinishing());
		assertFalse(Host.sensors().getListeners().isEmpty());

		menu.onBackPressed();
		// The second Back unregisters every listener, releases the camera and finishes the
		// activity.
		assertTrue(Host.sensors().getListeners().isEmpty());
		assertTrue(shadowOf(camera).isReleased());
		assertTrue(menu.isFinishing());
	}
}
