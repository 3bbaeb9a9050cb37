package com.calvolin.dobbylite_viewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calvolin.JSONCommunicator.UserInfo;
import com.calvolin.globalstruct.Setting;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Drives the app as Android does for the tests: the launcher, its splash, and the screens each hands on to. */
final class AppDriver {

	private AppDriver() {
	}

	/** Runs the main looper until cond holds; AsyncTasks run on real background threads. */
	static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 30000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the launcher, lets its first-run seeding and splash run, and returns the home screen it opens. */
	static CollectionActivity startApp() {
		UserInfo user = UserInfo.getInstance();
		user.isLogin = false;
		user.isOffline = false;
		user.strUserId = "";
		user.strUserName = "";
		Setting.getInstance().strIPAddress = "";
		return afterSplash(Robolectric.buildActivity(Main_Activity.class).setup().get());
	}

	/** Lets the launcher's first-run seeding and splash run, and returns the home screen it opens. */
	static CollectionActivity afterSplash(Activity main) {
		waitFor(() -> {
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			return shadowOf(main).peekNextStartedActivity() != null;
		});
		return next(main, CollectionActivity.class);
	}

	/** Builds the activity that from started last, from its intent. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + intent);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
