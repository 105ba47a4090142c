/*
 * Tests the step counter, which counts pitch and roll changes of a shared orientation sensor.
 * press resets the vibrator shadow, clicks a button, then checks for a 30 ms vibration and the
 * button's toast. The orientation sensor must exist before setup so the activity can find it when
 * Start registers it.
 */
package landaren.first;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.os.Vibrator;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class StepCountTest {

	private Sensor orientation;
	private ActivityController<StepCount> screen;
	private StepCount steps;

	@Before
	public void open() {
		orientation = Host.addSensor(Sensor.TYPE_ORIENTATION);
		screen = Robolectric.buildActivity(StepCount.class).setup();
		steps = screen.get();
	}

	@Test
	public void startCountsStepsResetZerosAndStopBackAndDestroyUnregister() throws Exception {
		// The create toast is shown as soon as the activity starts, before any press.
		assertToast(R.string.toast_stepcount_create);
		press(R.id.btnStart, R.string.toast_stepcount_start);
		assertTrue(Host.sensors().hasListener(steps, orientation));
		// The changes 0 to 20, 20 to 0, 0 to 20 and 20 to 0 are four changes of more than 15
		// degrees, which makes one step.
		read(0, 0, 20, 0, 20, 0);
		assertShown("1");

		press(R.id.btnReset, R.string.toast_stepcount_tozero);
		assertShown("0");
		press(R.id.btnStop, R.string.toast_stepcount_stop);
		// Stop, Back and destroy each leave the activity with no sensor listener.
		assertFalse(Host.sensors().hasListener(steps));

		press(R.id.btnStart, R.string.toast_stepcount_start);
		steps.onBackPressed();
		assertFalse(Host.sensors().hasListener(steps));

		press(R.id.btnStart, R.string.toast_stepcount_start);
		screen.pause().stop().destroy();
		assertFalse(Host.sensors().hasListener(steps));
	}

	@Test
	public void onlyChangesOfOverFifteenDegreesCountAndEveryFourthIsAStepAgainAfterReset() throws Exception {
		press(R.id.btnStart, R.string.toast_stepcount_start);
		// Two readings of 0 set the starting point without counting.
		read(0, 0);
		// Changes of exactly 15, in pitch or in roll, are not counted.
		Host.sense(orientation, 0, 15, 0);
		Host.sense(orientation, 0, 0, -15);
		// These changes are counted, all measured from the reading before. They are 16 in pitch,
		// 16 back in pitch, then 16 in roll. That makes three changes, so the display still shows
		// 0.
		Host.sense(orientation, 0, 16, 0);
		Host.sense(orientation, 0, 0, 0);
		Host.sense(orientation, 0, 0, 16);
		assertShown("0");
		// The fourth counted change, 16 back in roll, completes one step.
		Host.sense(orientation, 0, 0, 0);
		assertShown("1");

		// These two counted changes are pending when Reset is pressed.
		read(20, 0);
		press(R.id.btnReset, R.string.toast_stepcount_tozero);
		// After Reset, three more changes still show 0, so the two pending changes were cleared
		// too. Had they been kept, a step would already show here.
		read(20, 0, 20);
		assertShown("0");
		read(0);
		assertShown("1");
	}

	/** Readings that change only the pitch (values[1]). */
	private void read(float... pitches) throws InterruptedException {
		for (float pitch : pitches) {
			Host.sense(orientation, 0, pitch, 0);
		}
	}

	private void press(int button, int toast) {
		// The reset clears the vibration recorded by earlier presses, so the check sees only this
		// click.
		ShadowVibrator.reset();
		steps.findViewById(button).performClick();
		assertEquals(30, shadowOf((Vibrator) steps.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertToast(toast);
	}

	private void assertToast(int text) {
		assertEquals(steps.getString(text), ShadowToast.getTextOfLatestToast());
		// The toast must have the app's custom background, so it must carry a view and not just
		// text.
		assertEquals(R.drawable.stepcount_shape,
				shadowOf(ShadowToast.getLatestToast().getView().getBackground()).getCreatedFromResId());
	}

	private void assertShown(String count) {
		assertEquals(count, ((TextView) steps.findViewById(R.id.textView1)).getText().toString());
	}
}
