/*
 * Only displays the main_ruler_level layout; the activity holds no logic of its own.
 */
package landaren.first;

import android.app.Activity;
import android.os.Bundle;

public class Ruler extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_ruler_level);
	}

}
