/*
 * Stand-in for the WAPS ad banner, which is not served and is not rebuilt. It shows no ad: the
 * call only logs itself under the tag "AdView", so a run can see what was handed on.
 */
package com.waps;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

public class AdView {

	public AdView(Context context, LinearLayout layout) {
		Log.i("AdView", "AdView in " + layout);
	}

	public void DisplayAd(int seconds) {
		Log.i("AdView", "DisplayAd " + seconds);
	}
}
