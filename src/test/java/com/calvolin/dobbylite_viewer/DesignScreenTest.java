/*
 * Drives the design screen in the default phone configuration, where the activity asks for
 * portrait, through AppDriver and a few local touch helpers. Tests open a bundled or downloaded
 * design and then tap, drag, pinch or long-press views with synthetic MotionEvents. They check the
 * document, the rows DBAdapter reads and the views' public fields. The touch helpers send a down
 * and an up with the same down time and wait between them, so the length of the wait decides
 * whether the view sees a tap or a long press. draw renders the window once where a test needs the
 * state that a real frame sets up.
 */
package com.calvolin.dobbylite_viewer;

import static com.calvolin.dobbylite_viewer.AppDriver.idle;
import static com.calvolin.dobbylite_viewer.AppDriver.shown;
import static com.calvolin.dobbylite_viewer.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calvolin.DobbySQLite.DBAdapter;
import com.calvolin.JSONCommunicator.UserInfo;
import com.calvolin.dobbydocdata.ClothData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;

/** The design screen on a phone: bottomlistview strip, BottomScroll_cell palette, forced portrait. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesignScreenTest {

	static void tap(View v, float x, float y) {
		// The down and the up share one down time, so they count as one gesture. The 50 ms hold is
		// far below Android's long-press timeout.
		long t = SystemClock.uptimeMillis();
		AppDriver.touch(v, t, MotionEvent.ACTION_DOWN, x, y);
		idle(50);
		AppDriver.touch(v, t, MotionEvent.ACTION_UP, x, y);
	}

	static void longPress(View v, float x, float y) {
		// Holding for 1000 ms passes Android's long-press timeout, so a long-click handler fires
		// before the up arrives.
		long t = SystemClock.uptimeMillis();
		AppDriver.touch(v, t, MotionEvent.ACTION_DOWN, x, y);
		idle(1000);
		AppDriver.touch(v, t, MotionEvent.ACTION_UP, x, y);
	}

	/** Draws the screen once, as Android does before the first touch (ZoomView places its bookmark icon there). */
	static void draw(DesignActivity a) {
		View root = a.getWindow().getDecorView();
		// The bitmap is the decor view's size, so if the window has not been laid out yet (zero
		// width or height), createBitmap throws.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Colour of warp yarn n of the colourway (yarns A, B, ... in use), as the palette's n-th cell shows it. */
	static int warpColour(DesignActivity a, int colourway, int n) {
		// Packs the float channels the same way the palette's ColorDrawable stores its colour, so
		// the two can be compared as ints.
		float[] rgb = a.getDobbyLiteDoc().getClothData().getColorwayAt(colourway).getYarnBoardData().getWarpYarnAt(n).getYarnColor().getRGB();
		return Color.rgb((int) rgb[0], (int) rgb[1], (int) rgb[2]);
	}

	static int phonePaletteColour(DesignActivity a, int n) {
		// On the phone the warp cells are the children of BottomScrollLayoutLeft, and each keeps
		// its colour on a textView_Colortable view inside it.
		ViewGroup warp = a.findViewById(R.id.BottomScrollLayoutLeft);
		return ((ColorDrawable) warp.getChildAt(n).findViewById(R.id.textView_Colortable).getBackground()).getColor();
	}

	/** A pixel of the list row's thumbnail, where a bookmark badge goes. */
	static int thumbPixel(ListView list, int row) {
		// getChildAt counts from the first visible row, so row - getFirstVisiblePosition turns an
		// adapter position into a child index, and the row must be on screen. Pixel (7, 7) is the
		// one compared before and after a bookmark.
		ImageView photo = ((ItemListBaseAdapter.ViewHolder) list.getChildAt(row - list.getFirstVisiblePosition()).getTag()).itemImage;
		return ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(7, 7);
	}

	@Test
	public void tappingADesignOpensItWithDetailsColourwaysAndPalette() {
		DesignActivity a = AppDriver.openDesign(AppDriver.startApp(), "Shirting", "tattersall");
		// The phone forces portrait, and the pager holds all three designs of the Shirting
		// collection.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		assertEquals(3, a.getCenterImage().page.getAdapter().getCount());
		assertEquals("tattersall", shown(a).design_name);
		assertEquals("tattersall", text(a, R.id.Designname));
		assertEquals("96 X 88", text(a, R.id.ConstructionText));
		assertEquals("60/2 X 60/2", text(a, R.id.CountText));
		assertTrue(text(a, R.id.SizeText).endsWith("inch"));
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.HoriBotWeaveScrollLayout)).getChildCount());
		assertEquals(warpColour(a, 0, 0), phonePaletteColour(a, 0));
	}

	@Test
	public void leftListPagerAndCollectionSpinnerEachLoadADesign() {
		CollectionActivity home = AppDriver.startApp();
		// Registers a collection named Empty in the database with an empty folder. The app is then
		// started again, so the spinner's collection names include it.
		DBAdapter db = new DBAdapter(home, "DobbyLiteDB");
		db.open();
		db.insertCollectionRow("empty-id", "Empty", null, null, "0", "0", "1");
		new File(home.getFilesDir(), "DobbyCollection/empty-id").mkdirs();
		DesignActivity a = AppDriver.openDesign(AppDriver.startApp(), "Shirting", "tattersall");
		CenterImage center = a.getCenterImage();
		a.findViewById(R.id.dsnButton).performClick();
		ListView left = a.findViewById(R.id.ListDesign);
		for (int d = 0; d < 3; d++) {
			shadowOf(left).performItemClick(d);
			idle(1100);
			draw(a); // a frame lets the pager finish turning the page
			// The item names carry four more trailing characters than the name field shows, so
			// they are cut off before comparing.
			String name = ((ItemDetails) left.getAdapter().getItem(d)).getName();
			assertEquals(name.substring(0, name.length() - 4), text(a, R.id.Designname));
		}
		// The last design is shown: a swipe to the right turns back a page.
		long t = SystemClock.uptimeMillis();
		// Five 40 px moves take the finger from x 50 to x 250, a 200 px swipe to the right. It
		// turns the pager from the last design, page 2, back to page 1.
		AppDriver.touch(center.page, t, MotionEvent.ACTION_DOWN, 50, 150);
		for (int k = 1; k <= 5; k++) {
			idle(10);
			AppDriver.touch(center.page, t, MotionEvent.ACTION_MOVE, 50 + 40 * k, 150);
		}
		AppDriver.touch(center.page, t, MotionEvent.ACTION_UP, 250, 150);
		idle(1100);
		assertEquals(1, center.page.getCurrentItem());
		assertEquals(shown(a).design_name, text(a, R.id.Designname));

		// A collection with no designs must leave the left list with zero rows without failing.
		a.getCollectionSpiner().setSelection(UserInfo.getInstance().m_strArrayCollName.indexOf("Empty"));
		idle(2000);
		assertEquals(0, left.getAdapter().getCount());
		a.getCollectionSpiner().setSelection(UserInfo.getInstance().m_strArrayCollName.indexOf("Suiting"));
		idle(2000);
		assertEquals(0, center.page.getCurrentItem());
		assertEquals(center.m_centerZoomView[0].design_name, text(a, R.id.Designname));
		// After the switch, the document's file path must point at the first Suiting design's
		// .dlt, not at the design shown before.
		assertTrue(a.getDobbyLiteDoc().m_strFilePath.endsWith("/" + center.m_centerZoomView[0].design_name + ".dlt"));
	}

	@Test
	public void searchingTheLeftListOnceTheCollectionFolderIsGoneFindsNothing() throws Exception {
		DesignActivity a = AppDriver.openDesign(AppDriver.startApp(), "Shirting", "tattersall");
		// Deletes the collection folder deepest path first. Files.walk lists a directory before
		// its contents, and a directory can only be deleted once it is empty, so the reverse order
		// is needed.
		Files.walk(new File(a.getFilesDir(), "DobbyCollection/" + a.getCenterImage().strCollID).toPath())
				.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		((EditText) a.findViewById(R.id.editText_search)).setText("oxford");
		// With the folder gone, typing oxford must not throw, and the adapter keeps its three
		// rows.
		assertEquals(3, ((ListView) a.findViewById(R.id.ListDesign)).getAdapter().getCount());
	}

	@Test
	public void pinchZoomsDragPansDoubleTapResetsAndTapsToggleFullScreen() {
		DesignActivity a = AppDriver.openDesign(AppDriver.startApp(), "Shirting", "tattersall");
		CenterImage center = a.getCenterImage();
		ZoomView zv = shown(a);
		draw(a);
		// After the pinch the scale is above 1, the zoomed bitmap is the one shown, and the pager
		// stops paging so that drags move the image instead.
		AppDriver.pinch(zv);
		assertTrue(zv.m_fNewScale > 1);
		assertTrue(zv.bitmapSimDsn == zv.bitmap_zoom);
		assertFalse(center.page.enabled);

		idle(1000);
		int left = zv.m_ViewRect.left;
		long t = SystemClock.uptimeMillis();
		// Moving 50 px up and 50 px left, from (160, 150) to (110, 100), must push the view
		// rectangle's left edge to the right.
		AppDriver.touch(zv, t, MotionEvent.ACTION_DOWN, 160, 150);
		for (int k = 1; k <= 5; k++) {
			idle(20);
			AppDriver.touch(zv, t, MotionEvent.ACTION_MOVE, 160 - 10 * k, 150 - 10 * k);
		}
		AppDriver.touch(zv, t, MotionEvent.ACTION_UP, 110, 100);
		assertTrue(zv.m_ViewRect.left > left);
		// A drag straight back to the right moves the part of the design shown, too.
		idle(1000);
		int cropLeft = zv.m_cropRect.left;
		t = SystemClock.uptimeMillis();
		// Moving 50 px right, from x 110 to x 160, must lower the crop rectangle's left edge.
		AppDriver.touch(zv, t, MotionEvent.ACTION_DOWN, 110, 100);
		for (int k = 1; k <= 5; k++) {
			idle(20);
			AppDriver.touch(zv, t, MotionEvent.ACTION_MOVE, 110 + 10 * k, 100);
		}
		AppDriver.touch(zv, t, MotionEvent.ACTION_UP, 160, 100);
		assertTrue(zv.m_cropRect.left < cropLeft);

		idle(1000);
		// Two taps 100 ms apart make a double tap. It returns the scale to exactly 1 and lets the
		// pager page again.
		tap(zv, 160, 150);
		idle(100);
		tap(zv, 160, 150);
		idle(1000);
		assertEquals(1f, zv.m_fNewScale, 0);
		assertTrue(center.page.enabled);

		// A single tap at scale 1 opens the full-screen dialog and moves the pager into its
		// linear_fullscreen layout.
		tap(zv, 160, 150);
		idle(1000);
		assertTrue(center.dialog_fullscreen.isShowing());
		assertEquals(R.id.linear_fullscreen, ((View) center.page.getParent()).getId());
		// Back closes it; a tap opens it again.
		center.dialog_fullscreen.onBackPressed();
		tap(zv, 160, 150);
		idle(1000);
		assertTrue(center.dialog_fullscreen.isShowing());
		// A tap while in full screen closes the dialog and puts the pager back into centerImgLL.
		tap(zv, 160, 150);
		idle(1000);
		assertFalse(center.dialog_fullscreen.isShowing());
		assertTrue(center.page.getParent() == center.centerImgLL);
	}

	@Test
	public void cornerIconBookmarksRemoveAllClearsAndShowAllSavesACollection() {
		DesignActivity a = AppDriver.openDesign(AppDriver.startApp(), "Shirting", "tattersall");
		CenterImage center = a.getCenterImage();
		ZoomView zv = shown(a);
		ListView left = a.findViewById(R.id.ListDesign);
		int row = center.page.getCurrentItem();
		// The thumbnail pixel is read before the tap, so the badge drawn afterwards shows up as a
		// change.
		int before = thumbPixel(left, row);
		draw(a);
		// The point 5 px in from the right edge and 15 px down hits the corner icon that draw
		// placed.
		tap(zv, zv.getWidth() - 5, 15);
		idle(1000);
		assertTrue(zv.bookmarked);
		DBAdapter db = new DBAdapter(a, "DobbyLiteDB");
		db.open();
		// The design's database row must hold 1 in its first column once it is bookmarked.
		Cursor flag = db.isDesignBookmarked("tattersall", center.strCollID);
		assertTrue(flag.moveToFirst());
		assertEquals(1, flag.getInt(0));
		assertNotEquals(before, thumbPixel(left, row));
		// Going to Suiting and back fetches the pager's view for the row again. The bookmark must
		// still be set on it, so it has to come from the stored flag.
		a.getCollectionSpiner().setSelection(UserInfo.getInstance().m_strArrayCollName.indexOf("Suiting"));
		idle(1000);
		a.getCollectionSpiner().setSelection(UserInfo.getInstance().m_strArrayCollName.indexOf("Shirting"));
		idle(1000);
		zv = center.m_centerZoomView[row];
		assertTrue(zv.bookmarked);

		// A long press on the corner icon opens the options dialog. Remove all unmarks the shown
		// design and leaves no bookmarked rows in the database.
		longPress(zv, zv.getWidth() - 5, 15);
		center.dialog_Option.findViewById(R.id.textView_removeall).performClick();
		assertFalse(zv.bookmarked);
		assertEquals(0, db.getAllDesignBookmarked().getCount());

		// A tap bookmarks tattersall again, and Show all opens ShowBookmar with that one design in
		// its grid.
		tap(zv, zv.getWidth() - 5, 15);
		longPress(zv, zv.getWidth() - 5, 15);
		center.dialog_Option.findViewById(R.id.textView_showall).performClick();
		ShowBookmar bookmarks = AppDriver.next(a, ShowBookmar.class);
		assertEquals(1, ((GridView) bookmarks.findViewById(R.id.dsnBookmarkGridView)).getAdapter().getCount());
		bookmarks.findViewById(R.id.textView_bookmark_save).performClick();
		Dialog save = ShadowDialog.getLatestDialog();
		((EditText) save.findViewById(R.id.edtTxtNewColl)).setText("Favourites");
		save.findViewById(R.id.save_ok).performClick();
		assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
		// Building CollectionActivity again reloads the collection lists in UserInfo. Names and
		// ids share an index, so the id at Favourites' position names the folder that must hold
		// tattersall.png.
		Robolectric.buildActivity(CollectionActivity.class).setup();
		int saved = UserInfo.getInstance().m_strArrayCollName.indexOf("Favourites");
		assertTrue(saved >= 0);
		assertTrue(new File(a.getFilesDir() + "/DobbyCollection/" + UserInfo.getInstance().m_strArrayCollIDs.get(saved) + "/tattersall.png").exists());
	}

	@Test
	public void showAllSavesABookmarkWhoseCollectionHasNoZoomImageFolder() throws Exception {
		CollectionActivity home = AppDriver.startApp();
		DBAdapter db = new DBAdapter(home, "DobbyLiteDB");
		db.open();
		String coll = db.getCollectionID("Shirting");
		// tattersall is marked straight in the database and its collection's ZoomImage folder is
		// deleted children first. ShowBookmar must then save it without that folder.
		db.updateDesignBookmarked("tattersall", coll, 1);
		Files.walk(new File(home.getFilesDir(), "DobbyCollection/" + coll + "/ZoomImage").toPath())
				.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		ShowBookmar bookmarks = Robolectric.buildActivity(ShowBookmar.class).setup().get();
		bookmarks.findViewById(R.id.textView_bookmark_save).performClick();
		Dialog save = ShadowDialog.getLatestDialog();
		((EditText) save.findViewById(R.id.edtTxtNewColl)).setText("Favourites");
		save.findViewById(R.id.save_ok).performClick();
		assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
		File saved = new File(home.getFilesDir(), "DobbyCollection/" + db.getCollectionID("Favourites"));
		// Both the design image and its BestFit copy must be written into the new collection.
		assertTrue(new File(saved, "tattersall.png").exists());
		assertTrue(new File(saved, "BestFit/tattersall.png").exists());
	}

	/** A 10 x 20 bitmap, red with its bottom 5 rows blue, in a view of its own size and in a 5 x 10 view. */
	@Test
	public void imageViewsDrawABitmapOfTheirOwnSizeAndTheUnstretchedBottomOfALargerOne() {
		Bitmap bmp = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		new Canvas(bmp).drawRect(0, 15, 10, 20, blue);
		Context c = RuntimeEnvironment.getApplication();
		// Rows 15 to 19 of the bitmap are blue and the rest red. At h = 20 the view matches the
		// bitmap: (2, 2) is red and (2, 17) is blue. At h = 10 a 5 x 10 view that shows the
		// unstretched bottom holds bitmap rows 10 to 19, so view row 2 is bitmap row 12 (red) and
		// view row 7 is bitmap row 17 (blue).
		for (int h : new int[] {20, 10}) {
			// Each view is built with the bitmap and with h / 2 and h, the same size it is then
			// laid out at.
			for (View v : new View[] {new Image_List(c, bmp, h / 2, h), new Tiled_image(c, bmp, h / 2, h)}) {
				Bitmap out = Bitmap.createBitmap(h / 2, h, Bitmap.Config.ARGB_8888);
				v.layout(0, 0, h / 2, h);
				v.draw(new Canvas(out));
				String name = v.getClass().getSimpleName() + " " + h;
				assertEquals(name, Color.RED, out.getPixel(2, 2));
				assertEquals(name, Color.BLUE, out.getPixel(2, h - 3));
			}
		}
	}

	@Test
	public void tappingAColourwayInTheStripShowsItInTheCentreAndPalette() throws Exception {
		DesignActivity a = AppDriver.openDesign(AppDriver.download("Summer Casuals"), "Summer Casuals", "Gingham");
		a.findViewById(R.id.matching).performClick();
		ViewGroup strip = a.findViewById(R.id.HoriBotWeaveScrollLayout);
		// Gingham has three colourways, so the strip holds three children.
		assertEquals(3, strip.getChildCount());
		// Clicking the second child makes colourway 1 current, and the centre switches to
		// Gingham.m2b.jpg. The last check makes sure yarn B really differs between colourways 0
		// and 1, so the palette check proves a change.
		strip.getChildAt(1).performClick();
		assertEquals(1, a.getDobbyLiteDoc().getClothData().m_iCurrColorwayIndex);
		assertTrue(shown(a).m_orgBmp.endsWith("/BestFit/Gingham.m2b.jpg"));
		assertEquals(warpColour(a, 1, 1), phonePaletteColour(a, 1));
		assertNotEquals(warpColour(a, 0, 1), warpColour(a, 1, 1));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void droppingColourwaysOnTheCentreComparesThemUntilOneIsLeft() throws Exception {
		// Three colourways, so that a strip tap can change a compared colourway into one not yet listed.
		DesignActivity a = AppDriver.openDesign(AppDriver.download("Summer Casuals"), "Summer Casuals", "Gingham");
		CenterImage center = a.getCenterImage();
		ClothData cloth = a.getDobbyLiteDoc().getClothData();
		a.findViewById(R.id.matching).performClick();
		ViewGroup strip = a.findViewById(R.id.HoriBotWeaveScrollLayout);
		// Long-pressing strip child 1 and dropping it on the centre puts two rows in listCenter,
		// which replaces the pager in centerImgLL, and leaves colourway 1 current.
		strip.getChildAt(1).performLongClick();
		AppDriver.dropOnCentre(a);
		assertTrue(center.islistpager);
		assertTrue(center.listCenter.getParent() == center.centerImgLL);
		assertEquals(2, center.listCenter.getAdapter().getCount());
		assertEquals(1, cloth.m_iCurrColorwayIndex);

		// Tapping strip child 2 while comparing replaces the current colourway 1 with 2. Row 0
		// still gives colourway 0, and row 1 now gives 2.
		strip.getChildAt(2).performClick();
		shadowOf(center.listCenter).performItemClick(0);
		assertEquals(0, cloth.m_iCurrColorwayIndex);
		shadowOf(center.listCenter).performItemClick(1);
		assertEquals(2, cloth.m_iCurrColorwayIndex);

		// A long click shows the remove icons (iconVisible). Touching row 1 near its right edge
		// removes it, and with one colourway left the pager returns to the centre.
		center.listCenter.getChildAt(0).performLongClick();
		assertTrue(center.iconVisible);
		View row = center.listCenter.getChildAt(1);
		AppDriver.touch(row, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, row.getWidth() - 20, row.getHeight() / 2);
		assertFalse(center.islistpager);
		assertTrue(center.page.getParent() == center.centerImgLL);
	}
}

