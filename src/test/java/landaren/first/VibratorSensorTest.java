/*
 * Tests the vibrator screen. Three buttons each start a repeating pattern, animate the button and
 * show their toast. The fourth button, Back and leaving the screen all cancel the vibration.
 * Returning to the screen resumes the last pattern unless it was cancelled.
 */
package landaren.first;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class VibratorSensorTest {

	@Test
	public void threeButtonsStartTheirPatternsAndTheFourthBackAndLeavingCancel() {
		ActivityController<VibratorSensor> controller = Robolectric.buildActivity(VibratorSensor.class).setup();
		Activity screen = controller.get();
		ShadowVibrator vibrator = shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE));
		assertToast(screen, R.string.toast_vibrator_create);
		int[] buttons = {R.id.apple1, R.id.apple2, R.id.apple3};
		int[] toasts = {R.string.toast_vibrator_slow, R.string.toast_vibrator_medium, R.string.toast_vibrator_high};
		// Each pattern alternates wait and vibrate times in milliseconds, which is the Vibrator
		// pattern format.
		long[][] patterns = {{500, 500, 500, 500}, {200, 800, 200, 800}, {100, 500, 100, 500}};
		for (int i = 0; i < buttons.length; i++) {
			View button = screen.findViewById(buttons[i]);
			// A button has no animation until it is clicked.
			assertNull(button.getAnimation());
			button.performClick();
			assertNotNull(button.getAnimation());
			assertArrayEquals(patterns[i], vibrator.getPattern());
			// A repeat index of 0 makes Vibrator replay the whole pattern until it is cancelled.
			assertEquals(0, vibrator.getRepeat());
			assertToast(screen, toasts[i]);
		}

		screen.findViewById(R.id.apple4).performClick();
		assertTrue(vibrator.isCancelled());
		assertToast(screen, R.string.toast_vibrator_stop);

		// After a cancel, leaving the screen and coming back does not start the vibration again.
		controller.pause().stop().restart().resume();
		assertFalse(vibrator.isVibrating());

		screen.findViewById(R.id.apple2).performClick();
		// Stopping the activity ends the medium pattern.
		controller.pause().stop();
		assertFalse(vibrator.isVibrating());
		controller.restart().resume();
		// Coming back resumes the medium pattern, which was the last one started.
		assertTrue(vibrator.isVibrating());
		assertArrayEquals(patterns[1], vibrator.getPattern());

		screen.findViewById(R.id.apple1).performClick();
		// The reset clears the state the shadow has recorded, so the isCancelled check below
		// reflects only the Back press.
		ShadowVibrator.reset();
		screen.onBackPressed();
		assertTrue(vibrator.isCancelled());
	}

	private static void assertToast(Activity screen, int text) {
		assertEquals(screen.getString(text), ShadowToast.getTextOfLatestToast());
		// Each toast needs the vibrator's custom background on its view.
		assertEquals(R.drawable.vibrator_shape,
				shadowOf(ShadowToast.getLatestToast().getView().getBackground()).getCreatedFromResId());
	}
}
