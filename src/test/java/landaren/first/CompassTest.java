/*
 * Checks the compass screen against one shared orientation sensor. Each reading goes through
 * Host.sense, which settles the app's work. The test then reads the heading text and the target
 * angle of the last animation started on the dial. The sensor must be added before the activity is
 * built so that the activity finds it when it starts.
 */
package landaren.first;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Sensor;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CompassTest {

	private Sensor orientation;
	private ActivityController<Compass> screen;
	private Activity compass;

	@Before
	public void open() {
		// Added before setup, because the activity looks for its sensor while starting.
		orientation = Host.addSensor(Sensor.TYPE_ORIENTATION);
		screen = Robolectric.buildActivity(Compass.class).setup();
		compass = screen.get();
	}

	@Test
	public void readingTurnsTheDialAndShowsTheHeadingTheBannerGoesToTheAdServiceAndClosingUnregisters()
			throws Exception {
		// Relies on the AdView stub, which logs every DisplayAd call under its own tag.
		assertTrue(ShadowLog.getLogsForTag("AdView").stream().anyMatch(log -> log.msg.equals("DisplayAd 20")));
		// At 45 degrees the text shows the azimuth itself and the dial turns the opposite way, to
		// -45.
		assertHeading(45, String.format(compass.getString(R.string.north_by_east), 45), -45);
		screen.pause().stop().destroy();
		// After destroy, the activity must no longer be registered with the sensor manager.
		assertFalse(Host.sensors().hasListener(screen.get()));
	}

	@Test
	public void eachBandAtItsEdges() throws Exception {
		// Each band is tested at both edges. Within 3 degrees of a cardinal point only the name is
		// shown, for example 88 and 93 both give east. Between those bands the number shown is the
		// distance from north or south, for example 94 gives 180 - 94 = 86 and 267 gives 267 - 180
		// = 87.
		assertHeading(3, compass.getString(R.string.north), 0);
		assertHeading(4, String.format(compass.getString(R.string.north_by_east), 4), -4);
		assertHeading(87, String.format(compass.getString(R.string.north_by_east), 87), -87);
		assertHeading(88, compass.getString(R.string.east), -88);
		assertHeading(93, compass.getString(R.string.east), -93);
		assertHeading(94, String.format(compass.getString(R.string.south_by_east), 86), -94);
		assertHeading(177, String.format(compass.getString(R.string.south_by_east), 3), -177);
		// At 178, 183 and 358 the expected angle is still the previous one, -177 and 3. Above 180
		// the expected angle is 360 minus the azimuth, for example 184 gives 176.
		assertHeading(178, compass.getString(R.string.south), -177);
		assertHeading(183, compass.getString(R.string.south), -177);
		assertHeading(184, String.format(compass.getString(R.string.south_by_west), 4), 176);
		assertHeading(267, String.format(compass.getString(R.string.south_by_west), 87), 93);
		assertHeading(268, compass.getString(R.string.west), 92);
		assertHeading(273, compass.getString(R.string.west), 87);
		assertHeading(274, String.format(compass.getString(R.string.north_by_west), 86), 86);
		assertHeading(357, String.format(compass.getString(R.string.north_by_west), 3), 3);
		assertHeading(358, compass.getString(R.string.north), 3);
	}

	/** Sends the azimuth and checks the shown heading and the angle that the dial turns to. */
	private void assertHeading(float azimuth, String heading, float dial) throws InterruptedException {
		Host.sense(orientation, azimuth, 0, 0);
		assertEquals(heading, ((TextView) compass.findViewById(R.id.textview1)).getText().toString());
		List<Animation> turns = shadowOf((View) compass.findViewById(R.id.imageview)).getAnimations();
		// The last animation is taken because every reading may start a new turn.
		Animation turn = turns.get(turns.size() - 1);
		// mToDegrees is the rotation's private end angle, read by reflection and compared within
		// 0.001.
		assertEquals(dial, (float) ReflectionHelpers.getField(turn, "mToDegrees"), 0.001f);
	}
}
