package landaren.first;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsStoreTest {

	@Test
	public void launcherOpensTheMenuWithItsFiveTiles() throws Exception {
		Activity menu = StartApp.launch().get();
		assertTrue(menu instanceof ToolsStore);
		int[] tiles = {R.id.stepcount, R.id.flashlight, R.id.compass, R.id.ruler, R.id.vibrator};
		int[] names = {R.string.text_name_stepcount, R.string.text_name_flashlight, R.string.text_name_compass,
				R.string.text_name_ruler, R.string.text_name_vibrator};
		for (int i = 0; i < tiles.length; i++) {
			View tile = menu.findViewById(tiles[i]);
			assertTrue(tile.isShown());
			assertEquals(menu.getString(names[i]), ((TextView) ((ViewGroup) tile).getChildAt(0)).getText().toString());
		}
	}
}
