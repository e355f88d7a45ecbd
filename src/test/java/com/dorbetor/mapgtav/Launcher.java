/*
 * Builds MainActivity, optionally with the custom VIEW action, and lets the main looper settle. It
 * then walks the decor view tree, printing each visible view that has an app id, and renders the
 * whole window into a PNG. print recurses depth-first and stops at any view that is not VISIBLE,
 * so hidden subtrees are left out entirely.
 */
package com.dorbetor.mapgtav;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The start, not a test: runs MainActivity under Robolectric, prints what it shows and writes the
 * window to target/screen.png. A link such as -Dlink=mapgtav:weapon is sent as the VIEW action.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		String link = System.getProperty("link");
		if (link != null) {
			// The same action string that MainActivityTest uses for links.
			intent.setAction("com.dorbetor.mapgtav.VIEW");
			intent.setData(Uri.parse(link));
		}
		Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Runs the tasks that create and resume posted, so layout and toasts are done before
		// anything is printed.
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		print(root);
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

		// Drawing into a real bitmap needs the NATIVE graphics mode set on the class. The decor
		// view must already be laid out, or its size is zero and createBitmap throws.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: target/screen.png");
	}

	private void print(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		// The top byte of an id names its resource package, and 0x7f is the app's own. For
		// example, 0x7f0a0012 >>> 24 gives 0x7f, while NO_ID (-1) gives 0xff and framework ids
		// give 0x01. Those are skipped, so getResourceEntryName is only asked about app ids.
		if ((view.getId() >>> 24) == 0x7f) {
			String name = view.getResources().getResourceEntryName(view.getId());
			System.out.println(name + ": " + (view instanceof TextView ? ((TextView) view).getText()
					: view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() + " views" : "shown"));
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
