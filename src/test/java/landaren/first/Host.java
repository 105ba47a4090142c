/*
 * Plays the device's part for the tests. It fits sensors into the shadowed SensorManager and feeds
 * them readings. It creates the activity's preview surface and can make the camera fail to open.
 * It also waits for threads the app starts. settle and waitUntil both end by idling the main
 * looper, so work that app threads post to the main thread has run before a test checks anything.
 */
package landaren.first;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;

/** What a device does by itself, done here as the host. */
final class Host {

	/**
	 * This is the same SensorManager the app gets from getSystemService, so listeners the app
	 * registers show up here.
	 */
	static ShadowSensorManager sensors() {
		return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
	}

	/** Fits the device with a sensor of this type; the app's getDefaultSensor then finds it. */
	static Sensor addSensor(int type) {
		Sensor sensor = ShadowSensor.newInstance(type);
		sensors().addSensor(sensor);
		return sensor;
	}

	/** Sends one reading to the listeners of the sensor, and settles what the app does with it. */
	static void sense(Sensor sensor, float... values) throws InterruptedException {
		// The timestamp is fixed at 1; only the values change from one reading to the next.
		settle(() -> sensors().sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build(), sensor));
	}

	/**
	 * Does the action, waits (bounded) for the threads that the app starts in it, fails if one of
	 * them crashed, then runs what they posted to the main thread.
	 */
	static void settle(Runnable action) throws InterruptedException {
		// Threads alive before the action are left alone; only those that appear afterwards are
		// joined.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// The handler is installed before the action, so a thread that starts and crashes before
		// the join loop is still recorded.
		Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
		try {
			action.run();
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (!before.contains(thread)) {
					// Each new thread gets up to 5 seconds. With several threads the total wait
					// can therefore exceed 5 seconds. A thread still running after its timeout is
					// not reported.
					thread.join(5000);
				}
			}
		} finally {
			// The previous handler is restored even when the action or a join throws.
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		if (!crashes.isEmpty()) {
			// Only the first crash is attached as the cause.
			throw new AssertionError("an app thread crashed", crashes.get(0));
		}
		// Idling runs what app threads posted to the main looper. It happens only after they have
		// been joined.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates and sizes the activity's preview surface, as a device does once it is laid out. */
	static void createSurface(Activity activity) {
		ShadowSurfaceView.FakeSurfaceHolder holder =
				shadowOf((SurfaceView) activity.findViewById(R.id.surfaceViewId)).getFakeSurfaceHolder();
		// Callbacks are registered by the activity's setup, so this must run after the activity is
		// built. Each callback gets surfaceCreated and then surfaceChanged, with a 1 by 1 size.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.OPAQUE, 1, 1);
		}
	}

	/** A camera that another app holds: opening it fails, as it does on a device. */
	@Implements(Camera.class)
	public static class BusyCamera {
		/**
		 * Only the no-argument open is replaced. Other Camera methods keep Robolectric's behavior.
		 */
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	/** Waits, at most five seconds, for work that the app does on its own threads. */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean()) {
			// The deadline is checked before each sleep, so the condition is evaluated once more
			// after the last sleep.
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(5);
			// Idling between polls lets main-thread posts from app threads run, which a change in
			// flash mode may depend on.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
