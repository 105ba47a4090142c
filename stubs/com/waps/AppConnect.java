/*
 * Stand-in for the WAPS ad service, which is not served and is not rebuilt. It shows no ads:
 * each call only logs itself under the tag "AppConnect", so a run can see what was handed on.
 */
package com.waps;

import android.content.Context;
import android.util.Log;

public class AppConnect {

	private static final String TAG = "AppConnect";
	private static AppConnect instance;

	private AppConnect() {}

	public static AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	public void setPushIcon(int resId) {
		Log.i(TAG, "setPushIcon " + resId);
	}

	public void setPushAudio(boolean on) {
		Log.i(TAG, "setPushAudio " + on);
	}

	public void getPushAd() {
		Log.i(TAG, "getPushAd");
	}

	public void showMore(Context context) {
		Log.i(TAG, "showMore");
	}

	public void showFeedback() {
		Log.i(TAG, "showFeedback");
	}

	@Override
	public void finalize() {
		Log.i(TAG, "finalize");
	}
}
