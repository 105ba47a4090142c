/*
 * Tests the flashlight screen in two ways. The lamp flipper is driven with synthetic swipes and
 * taps. The torch is checked through the Camera object that the activity keeps in its private
 * field "camera". Torch changes happen off the main thread, so the tests poll them with
 * Host.waitUntil. The busy-camera case uses Host.settle so that a crash on an app thread fails the
 * test.
 */
package landaren.first;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {

	private Flashlight flashlight;
	private ViewFlipper lamps;

	@Before
	public void open() {
		flashlight = Robolectric.buildActivity(Flashlight.class).setup().get();
		lamps = flashlight.findViewById(R.id.viewFlipper);
	}

	@Test
	public void swipesOfOverFiftyPixelsShowTheNextOrPreviousLamp() {
		// The flipper holds four lamps, which are indexes 0 to 3.
		assertEquals(4, lamps.getChildCount());
		// A leftward drag of 100 pixels moves from lamp 0 to lamp 1.
		assertTrue(swipe(200, 100));
		assertEquals(1, lamps.getDisplayedChild());
		// Two rightward drags go from 1 to 0 and then wrap around to 3, the last lamp.
		assertTrue(swipe(100, 200));
		assertTrue(swipe(100, 200));
		assertEquals(3, lamps.getDisplayedChild());
		// A 40-pixel drag is below the threshold, so the release is not consumed and the lamp
		// stays at 3.
		assertFalse(swipe(100, 140));
		assertEquals(3, lamps.getDisplayedChild());
	}

	@Test
	public void surfaceChangeAndTapsToggleTheTorchOfTheShownLampAndBackFreesTheCamera() throws Exception {
		// The swipe comes first so that lamp 1 is shown; its lit drawable is light_on_02.
		swipe(200, 100);
		Host.createSurface(flashlight);
		// The field is read after the surface exists, since the camera is opened in response to
		// it.
		Camera camera = ReflectionHelpers.getField(flashlight, "camera");
		Host.waitUntil(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode()));
		assertEquals(R.drawable.light_on_02, shadowOf(lamps.getForeground()).getCreatedFromResId());

		tap();
		// The first tap removes the lit foreground and switches the torch off.
		assertNull(lamps.getForeground());
		assertEquals(flashlight.getString(R.string.toast_flashlight_slide), ShadowToast.getTextOfLatestToast());
		Host.waitUntil(() -> Camera.Parameters.FLASH_MODE_OFF.equals(camera.getParameters().getFlashMode()));

		tap();
		Host.waitUntil(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode()));
		assertEquals(R.drawable.light_on_02, shadowOf(lamps.getForeground()).getCreatedFromResId());

		flashlight.onBackPressed();
		// Back must release the camera.
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	@Config(shadows = Host.BusyCamera.class)
	public void aCameraThatCannotBeOpenedLeavesTheLampsWithoutATorch() throws Exception {
		// Camera.open throws here. settle still fails the test if that failure crashes an app
		// thread.
		Host.settle(() -> Host.createSurface(flashlight));
		// Lamp 0 still shows its lit drawable even though no torch can be opened.
		assertEquals(R.drawable.light_on_01, shadowOf(lamps.getForeground()).getCreatedFromResId());
		Host.settle(this::tap);
		assertNull(lamps.getForeground());
	}

	/** A quick horizontal drag; returns whether the screen consumed its release. */
	private boolean swipe(float fromX, float toX) {
		// The drag runs DOWN, then MOVE at the midpoint, then UP, 10 ms apart, at a fixed y of
		// 200.
		flashlight.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		flashlight.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		return flashlight.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	/**
	 * DOWN and UP at the same point, so the gesture has no horizontal travel.
	 */
	private void tap() {
		flashlight.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
		flashlight.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 200, 0));
	}
}
