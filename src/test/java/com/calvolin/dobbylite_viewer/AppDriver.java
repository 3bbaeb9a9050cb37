package com.calvolin.dobbylite_viewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvolin.JSONCommunicator.UserInfo;
import com.calvolin.globalstruct.Setting;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

import java.net.ServerSocket;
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

	static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The design page the centre pager shows. */
	static ZoomView shown(DesignActivity activity) {
		CenterImage center = activity.getCenterImage();
		return center.m_centerZoomView[center.page.getCurrentItem()];
	}

	/** Taps the collection on the home grid, then the design in its grid, and returns the design screen. */
	static DesignActivity openDesign(CollectionActivity home, String collection, String design) {
		GridView grid = home.findViewById(R.id.collectionGridView);
		int c = UserInfo.getInstance().m_strArrayCollName.indexOf(collection);
		grid.performItemClick(grid.getAdapter().getView(c, null, grid), c, c);
		OpenCollection open = next(home, OpenCollection.class);
		GridView designs = open.findViewById(R.id.collectionOpenGridView);
		int d = 0;
		while (!((ItemDetails) designs.getAdapter().getItem(d)).getName().equals(design + ".png"))
			d++;
		designs.performItemClick(designs.getAdapter().getView(d, null, designs), d, d);
		DesignActivity activity = next(open, DesignActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Sends one touch event to v; xy holds x, y for each pointer. */
	static void touch(View v, long downTime, int action, float... xy) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < props.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Spreads two fingers from (150, 150) on v, zooming in. */
	static void pinch(View v) {
		long t = SystemClock.uptimeMillis();
		touch(v, t, MotionEvent.ACTION_DOWN, 150, 150);
		touch(v, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 150, 170, 170);
		for (int k = 1; k <= 10; k++) {
			idle(20);
			touch(v, t, MotionEvent.ACTION_MOVE, 150 - 20 * k, 150 - 20 * k, 170 + 20 * k, 170 + 20 * k);
		}
		touch(v, t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -50, -50, 370, 370);
		touch(v, t, MotionEvent.ACTION_UP, -50, -50);
	}

	/** Scrolls the list to the row at position and long-presses it. */
	static void longPress(ListView list, int position) {
		list.setSelection(position);
		idle(0);
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
	}

	/**
	 * Delivers the drag the last long-press started (the host records its clip) to the centre view, as the window
	 * does for a drop there. Needs legacy graphics: the native host gives no valid surface to drag from.
	 */
	static void dropOnCentre(DesignActivity activity) {
		ClipData clip = ShadowWindowManagerGlobal.getLastDragClipData();
		ShadowWindowManagerGlobal.clearLastDragClipData();
		for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED})
			activity.getCenterImage().centerImgLL.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action)
					.setX(20).setY(20).setClipDescription(clip.getDescription())
					.setClipData(action == DragEvent.ACTION_DROP ? clip : null).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the web-service stand-in (stubs/webservice) on a free port and saves it as the app's server; returns the port. */
	static String startServer() throws Exception {
		String port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = String.valueOf(s.getLocalPort());
		}
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("IPAdress", "127.0.0.1:" + port).commit();
		webservice.WebService.main(new String[] {port});
		return port;
	}

	/**
	 * Starts the stand-in and the app, logs the designer in on the home screen, downloads the stand-in's collection
	 * of that name, stops the stand-in and returns the home screen.
	 */
	static CollectionActivity download(String collection) throws Exception {
		startServer();
		CollectionActivity home = startApp();
		SearchActivity search = openSearch(home);
		search(search, 1, collection);
		selectAndSave(search, null, 0);
		waitForDownload(search);
		webservice.WebService.server.stop(0);
		backHome(home, search);
		return home;
	}

	/** Taps the action bar's option icon, then its login (or logout) button. */
	static void tapLogin(Activity act) {
		act.getActionBar().getCustomView().findViewById(R.id.option_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.login).performClick();
	}

	/** Logs in with the login dialog of the home or design screen and waits for the toast that answers. */
	static void login(Activity act, String user, String pass) {
		tapLogin(act);
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.userNameEditText)).setText(user);
		((EditText) dlg.findViewById(R.id.passwordEditText)).setText(pass);
		clickForToast(dlg.findViewById(R.id.login_OK));
	}

	/** Clicks the view, waits for the toast that answers and gives its text. */
	static String clickForToast(View view) {
		int toasts = ShadowToast.shownToastCount();
		view.performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs the designer in on the home screen and opens the search screen. */
	static SearchActivity openSearch(CollectionActivity home) {
		login(home, "designer", "dobby123");
		home.getActionBar().getCustomView().findViewById(R.id.option_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.search).performClick();
		return next(home, SearchActivity.class);
	}

	/** Searches designs (0), collections (1) or colour libraries (2); returns the result count text. */
	static String search(SearchActivity search, int kind, String text) {
		((Spinner) search.findViewById(R.id.collectionSearch)).setSelection(kind);
		((EditText) search.findViewById(R.id.searchText)).setText(text);
		search.findViewById(R.id.imgCollectionSearch).performClick();
		return waitForSearch(search);
	}

	/** Waits for the search screen's last search (or "more") to finish; returns the result count text. */
	static String waitForSearch(SearchActivity search) {
		waitFor(() -> search.collectionMastSearch.getStatus() == AsyncTask.Status.FINISHED);
		return ((TextView) search.findViewById(R.id.resultCount)).getText().toString();
	}

	/** Taps the found items at the given grid positions, then Save and the dialog's OK. */
	static void selectAndSave(SearchActivity search, String name, int... positions) {
		GridView grid = search.findViewById(R.id.collectionGridView);
		for (int pos : positions)
			((SearchActivity.ViewHolder) grid.getChildAt(pos).getTag()).imgView.performClick();
		search.findViewById(R.id.textSave).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		if (name != null)
			((EditText) dlg.findViewById(R.id.edtTxtNewColl)).setText(name);
		dlg.findViewById(R.id.save_ok).performClick();
		waitFor(() -> search.m_createNewCollection.getStatus() == AsyncTask.Status.FINISHED);
	}

	/** Waits for the search screen's download to finish. */
	static void waitForDownload(SearchActivity search) {
		waitFor(() -> search.zipAsync.getStatus() == AsyncTask.Status.FINISHED);
	}

	/** Leaves the search screen for the home screen, which lists the collections again. */
	static void backHome(CollectionActivity home, SearchActivity search) {
		search.findViewById(R.id.textCancle).performClick();
		home.onRestart();
	}
}
