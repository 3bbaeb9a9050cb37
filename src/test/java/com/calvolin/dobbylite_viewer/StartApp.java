package com.calvolin.dobbylite_viewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: the host's part only. Starts the web-service stand-in on the port given by
 * -Dport (8099 by default), points the app's server setting at it, then runs the app as Android does
 * (launcher, splash, home screen) and writes a screenshot of each screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Without -Dport the port is 8099.
		String port = System.getProperty("port", "8099");
		webservice.WebService.main(new String[] {port});
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("IPAdress", "127.0.0.1:" + port).commit();
		// setup() takes the activity through create, start and resume, so it is laid out before
		// the screenshot.
		Activity main = Robolectric.buildActivity(Main_Activity.class).setup().get();
		screenshot(main, "target/screen-splash.png");
		CollectionActivity home = AppDriver.afterSplash(main);
		screenshot(home, "target/screen-collection.png");
	}

	static void screenshot(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a width or height of 0 would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
