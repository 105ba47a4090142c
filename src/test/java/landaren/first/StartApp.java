/*
 * Starts the app the way a launcher does and is also used by ToolsStoreTest. launch resolves the
 * MAIN/LAUNCHER activity of the app's own package and loads that class by name. It then runs the
 * activity through setup, which creates, starts, resumes and shows it. The start test prints the
 * visible texts and draws the decor view into a PNG file.
 */
package landaren.first;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: resolves the launcher activity from the manifest, brings it to the screen under
 * Robolectric, prints the texts it shows and saves target/screenshot.png.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/** Starts the activity that the manifest names as MAIN/LAUNCHER, as a launcher does. */
	static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		// setPackage restricts resolution to this app, so launchers of other packages cannot
		// match.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// resolveActivity returns null when no activity matches, and the next line then throws a
		// NullPointerException.
		ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
		// The intent gets the explicit component, so the activity receives an intent naming
		// itself, as when a launcher starts it.
		intent.setClassName(context, info.activityInfo.name);
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup();
	}

	@Test
	public void start() throws Exception {
		Activity activity = launch().get();
		View root = activity.getWindow().getDecorView();
		System.out.println("Started " + activity.getClass().getName() + "; its screen shows:");
		printTexts(root);
		// The decor view has its size only after setup has laid it out; a width or height of 0
		// makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Native graphics mode is what makes this draw produce real pixels.
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			// PNG is lossless, so the quality of 100 has no effect on the image.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot saved to target/screenshot.png");
	}

	private static void printTexts(View view) {
		// Buttons are TextView subclasses, so their labels are printed too. Children of a hidden
		// group are still visited, but none of them is shown, so none is printed.
		if (view instanceof TextView && view.isShown()) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
