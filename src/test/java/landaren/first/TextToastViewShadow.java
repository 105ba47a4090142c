/*
 * Replaces Robolectric's Toast.makeText so that each toast built from text carries the platform's
 * text toast view. Both overloads end in the same place, so the app's casts work on either one.
 */
package landaren.first;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Host shadow, not app code: on a device, an app that targets below SDK 30 gets the platform's
 * default toast view (a LinearLayout) from Toast.makeText, which Robolectric's own shadow leaves
 * null. This gives makeText toasts that view, so the app's casts run as on a device.
 */
@Implements(Toast.class)
public class TextToastViewShadow extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, int resId, int duration) {
		// The resource ID is resolved to text here, so both overloads take the same path that
		// attaches the view.
		return makeText(context, context.getResources().getText(resId), duration);
	}

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		// Robolectric's own makeText still builds the toast and records it, so ShadowToast's
		// queries keep working.
		Toast toast = ShadowToast.makeText(context, text, duration);
		// ToastPresenter is a hidden platform class. It is reachable here because tests compile
		// against Robolectric's copy of the framework.
		toast.setView(ToastPresenter.getTextToastView(context, text));
		return toast;
	}
}
