/*
 * Opens the ruler screen and checks that its root layout has exactly two visible children, the
 * first being a TextView with the ruler's name.
 */
package landaren.first;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulerTest {

	@Test
	public void opensShowingTheRulerAndTheLevel() {
		Activity ruler = Robolectric.buildActivity(Ruler.class).setup().get();
		// The first child of android.R.id.content is the root of the layout the activity set.
		ViewGroup layout = (ViewGroup) ((ViewGroup) ruler.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, layout.getChildCount());
		assertTrue(layout.getChildAt(0).isShown() && layout.getChildAt(1).isShown());
		assertEquals(ruler.getString(R.string.text_name_ruler), ((TextView) layout.getChildAt(0)).getText().toString());
	}
}
