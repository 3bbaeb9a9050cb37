/*
 * Drives the launcher screen under Robolectric with native graphics, starting the app through
 * AppDriver and checking what is shown, what lands in the DobbyLiteDB database and what is written
 * to disk. Each test begins with AppDriver.startApp and then reads state back through three
 * helpers: db opens a new DBAdapter, collections turns the collection cursor into id-name pairs,
 * and tilePosition finds a grid tile by its label. The expectations rest on the seeded data: two
 * collections, Shirting and Suiting, with three designs each, and each collection's files kept
 * under DobbyCollection/<collection id> in the app's files folder. Tests of the options menu go
 * through openOption, which always hands back the newest dialog.
 */
package com.calvolin.dobbylite_viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.artifex.mupdfdemo.About_us;
import com.calvolin.DobbySQLite.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** The home screen's jobs as a user runs them: first run, browse, open, delete, settings, register, about us. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {

	@Test
	public void firstRunSeedsDatabaseAndFilesThenOpensHome() {
		CollectionActivity home = AppDriver.startApp();
		// Each entry is {collection id, collection name}, and the id names the collection's folder
		// on disk.
		List<String[]> colls = collections(home);
		assertEquals(2, colls.size());
		File files = home.getFilesDir();
		for (String[] coll : colls) {
			File dir = new File(files, "DobbyCollection/" + coll[0]);
			// The expected design names are chosen by collection name, so the check holds
			// whichever order the rows come back in.
			String[] names = coll[1].equals("Shirting") ? new String[] {"dobby_dot", "oxford_stripe", "tattersall"}
					: new String[] {"chalk_stripe", "glen_check", "venetian"};
			for (String name : names) {
				assertTrue(name, new File(dir, name + ".dlt").length() > 0);
				// Every design has three PNGs: the plain one beside its .dlt and copies under
				// BestFit/ and ZoomImage/. Each one must decode, not just exist.
				for (String png : new String[] {"", "BestFit/", "ZoomImage/"})
					assertNotNull(png + name, BitmapFactory.decodeFile(new File(dir, png + name + ".png").getPath()));
			}
			// The database must also list exactly three designs under this collection's id.
			assertEquals(3, db(home).getOfflineCollDesignID(coll[0]).getCount());
		}
		assertTrue(new File(files, "Palette/Basic.clr").length() > 0);
		assertTrue(new File(files, "Weave/twill.png").length() > 0);
	}

	@Test
	public void homeGridShowsEachCollectionWithCountAndStackedThumbnails() {
		CollectionActivity home = AppDriver.startApp();
		GridView grid = home.findViewById(R.id.collectionGridView);
		assertEquals(2, grid.getChildCount());
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			View tile = grid.getChildAt(i);
			labels.add(((TextView) tile.findViewById(R.id.TextView1)).getText().toString());
			Bitmap thumb = ((BitmapDrawable) ((ImageView) tile.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
			// the front design fills its square from (20, 20); the two tilted ones peek out around it
			int n = thumb.getWidth() - 70, around = 0;
			// The front design must be opaque at its centre, and >>> 24 keeps only the alpha byte.
			// For example, a 170 px wide thumbnail gives n = 100, so the probe is at (70, 70).
			assertNotEquals(0, thumb.getPixel(20 + n / 2, 20 + n / 2) >>> 24);
			// Counts opaque pixels outside the front square, which are the parts of the tilted
			// designs that show. More than 100 of them means they were drawn at all.
			for (int x = 0; x < thumb.getWidth(); x++)
				for (int y = 0; y < thumb.getHeight(); y++)
					if ((x < 20 || y < 20 || x >= 20 + n || y >= 20 + n) && thumb.getPixel(x, y) >>> 24 != 0)
						around++;
			assertTrue("around " + around, around > 100);
		}
		// A label is the collection name followed by its design count in brackets, and the order
		// of the tiles is not assumed.
		assertTrue(labels.toString(), labels.contains("Shirting(3)") && labels.contains("Suiting(3)"));
		// The action bar title counts the collections in the same form.
		assertEquals("Collection(2)", ((TextView) home.getActionBar().getCustomView().findViewById(R.id.Title_text)).getText().toString());
	}

	@Test
	public void tappingTileOpensCollectionWithBookmarkBadge() {
		CollectionActivity home = AppDriver.startApp();
		int pos = tilePosition(home, "Shirting");
		// One design is bookmarked before the collection is opened, so the open screen must
		// overlay bk on that cell alone.
		db(home).updateDesignBookmarked("tattersall", db(home).getCollectionID("Shirting"), 1);
		GridView grid = home.findViewById(R.id.collectionGridView);
		grid.performItemClick(grid.getChildAt(pos), pos, 0);
		OpenCollection open = AppDriver.next(home, OpenCollection.class);
		GridView designs = open.findViewById(R.id.collectionOpenGridView);
		assertEquals(3, designs.getChildCount());
		// The bk drawable scaled to 15 x 15 is the reference. Its pixel (7, 7) is compared with
		// the same pixel of each cell's image.
		Bitmap bk = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(open.getResources(), R.drawable.bk), 15, 15, true);
		for (int i = 0; i < 3; i++) {
			View cell = designs.getChildAt(i);
			String name = ((TextView) cell.findViewById(R.id.name)).getText().toString();
			Bitmap img = ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.photo)).getDrawable()).getBitmap();
			// Only the tattersall cell may match the reference pixel; the other two must differ
			// from it.
			assertEquals(name, name.equals("tattersall"), img.getPixel(7, 7) == bk.getPixel(7, 7));
		}
	}

	@Test
	public void aCollectionWhoseFolderIsGoneOpensWithNoDesigns() throws Exception {
		CollectionActivity home = AppDriver.startApp();
		int pos = tilePosition(home, "Shirting");
		GridView grid = home.findViewById(R.id.collectionGridView);
		// Between this click and AppDriver.next the Shirting folder is removed. The reverse sort
		// puts each file ahead of its parent folder, because File.delete cannot remove a folder
		// that still has entries.
		grid.performItemClick(grid.getChildAt(pos), pos, 0);
		// the folder goes before the collection screen is built
		Files.walk(new File(home.getFilesDir(), "DobbyCollection/" + db(home).getCollectionID("Shirting")).toPath())
				.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		OpenCollection open = AppDriver.next(home, OpenCollection.class);
		// A missing folder must give an empty adapter rather than an error.
		assertEquals(0, ((GridView) open.findViewById(R.id.collectionOpenGridView)).getAdapter().getCount());
	}

	@Test
	public void longPressThenDeleteRemovesCollectionFromGridDatabaseAndStorage() {
		CollectionActivity home = AppDriver.startApp();
		GridView grid = home.findViewById(R.id.collectionGridView);
		int pos = tilePosition(home, "Shirting");
		String collId = db(home).getCollectionID("Shirting");
		// The delete icon stays hidden until the tile is long-pressed.
		assertEquals(View.INVISIBLE, grid.getChildAt(pos).findViewById(R.id.coll_delete).getVisibility());
		grid.getChildAt(pos).performLongClick();
		AppDriver.waitFor(() -> true);
		View delete = grid.getChildAt(pos).findViewById(R.id.coll_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		// One delete must update the grid, the collection table and the design rows, and must also
		// remove the collection's folder.
		delete.performClick();
		AppDriver.waitFor(() -> true);
		assertEquals(1, grid.getChildCount());
		assertEquals("Suiting(3)", ((TextView) grid.getChildAt(0).findViewById(R.id.TextView1)).getText().toString());
		assertEquals(1, collections(home).size());
		assertEquals(0, db(home).getOfflineCollDesignID(collId).getCount());
		assertFalse(new File(home.getFilesDir(), "DobbyCollection/" + collId).exists());
	}

	@Test
	public void settingsSavesServerAddressAndLanguageAndCancelKeepsThem() {
		CollectionActivity home = AppDriver.startApp();
		Dialog settings = openOption(home, R.id.setting);
		((EditText) settings.findViewById(R.id.edit_IPAddress)).setText("127.0.0.1:8099");
		((Spinner) settings.findViewById(R.id.langaugeSpinner)).setSelection(3);
		// OK stores the server address under the default preferences key IPAdress. It stores
		// spinner position 3 as the language code de in the com.calvolin.android_fragment
		// preferences file.
		settings.findViewById(R.id.login_OK).performClick();
		assertFalse(settings.isShowing());
		assertEquals("127.0.0.1:8099", PreferenceManager.getDefaultSharedPreferences(home).getString("IPAdress", null));
		assertEquals("de", home.getSharedPreferences("com.calvolin.android_fragment", Activity.MODE_PRIVATE).getString("language", null));
		// the next start applies the language and the dialog shows both saved values; Cancel saves nothing
		home = AppDriver.startApp();
		// The saved language reaches the configuration only on this new start.
		assertEquals("de", home.getResources().getConfiguration().locale.getLanguage());
		settings = openOption(home, R.id.setting);
		assertEquals(3, ((Spinner) settings.findViewById(R.id.langaugeSpinner)).getSelectedItemPosition());
		EditText ip = settings.findViewById(R.id.edit_IPAddress);
		assertEquals("127.0.0.1:8099", ip.getText().toString());
		ip.setText("10.0.2.2:8099");
		// Cancel must leave the address saved by OK in place, even though the field was edited.
		settings.findViewById(R.id.login_Cancel).performClick();
		assertEquals("127.0.0.1:8099", PreferenceManager.getDefaultSharedPreferences(home).getString("IPAdress", null));
		// English (US) sets the locale en_US
		settings = openOption(home, R.id.setting);
		((Spinner) settings.findViewById(R.id.langaugeSpinner)).setSelection(1);
		// Unlike the first save, this one shows in the configuration straight away, without a
		// restart.
		settings.findViewById(R.id.login_OK).performClick();
		assertEquals(Locale.US, home.getResources().getConfiguration().locale);
	}

	@Test
	public void registerChecksDetailsThenOptionsThenSendsMail() {
		CollectionActivity home = AppDriver.startApp();
		Dialog details = openOption(home, R.id.register);
		int[] ids = {R.id.editText_name, R.id.editText_company, R.id.editText_address, R.id.editText_city, R.id.editText_country, R.id.editText_phone};
		// The phone entry holds only spaces, so the check must treat it as empty.
		String[] typed = {"Ann", "Acme", "1 Mill Road", "Pune", "India", "  "};
		for (int i = 0; i < ids.length; i++)
			((EditText) details.findViewById(ids[i])).setText(typed[i]);
		details.findViewById(R.id.textView_next_details).performClick();
		// Only the field that failed the check gets an animation. The details dialog stays the
		// newest dialog, so the flow did not move on.
		assertNull(details.findViewById(R.id.editText_name).getAnimation());
		assertNotNull(details.findViewById(R.id.editText_phone).getAnimation());
		assertSame(details, ShadowDialog.getLatestDialog());
		((EditText) details.findViewById(R.id.editText_phone)).setText("123");
		details.findViewById(R.id.textView_next_details).performClick();
		Dialog options = ShadowDialog.getLatestDialog();
		// Newsletter is tapped once and friend twice. The second tap turns friend off again, so
		// only Newsletter reaches the mail text.
		options.findViewById(R.id.textView_newslatter).performClick();
		options.findViewById(R.id.textView_friend).performClick();
		options.findViewById(R.id.textView_friend).performClick();
		options.findViewById(R.id.textView_next_details).performClick();
		// The mail is wrapped in a chooser, and the real send intent is carried in its
		// EXTRA_INTENT.
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals(home.getString(R.string.registration_req), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body lists each detail as "Label: value" on its own line, followed by each chosen
		// option on its own line.
		assertEquals("Name: Ann\nCompany: Acme\nAddress: 1 Mill Road\nCity: Pune\nCountry: India\nPhone: 123\nNewsletter\n",
				mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutUsShowsTheCopiedPdf() {
		CollectionActivity home = AppDriver.startApp();
		openOption(home, R.id.aboutus);
		// The about-us PDF must already be copied into the files folder before its viewer is
		// taken.
		assertTrue(new File(home.getFilesDir(), "Textronic about us.pdf").length() > 0);
		About_us about = AppDriver.next(home, About_us.class);
		// The viewer's page list is the first child of the content view; with a single page it
		// reads "Page 1 of 1".
		ListView pages = (ListView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Page 1 of 1", ((TextView) pages.getChildAt(0)).getText().toString());
	}

	@Test
	public void deleteModeBlocksOpeningUntilTheScreenBelowTheGridIsTouched() {
		CollectionActivity home = AppDriver.startApp();
		GridView grid = home.findViewById(R.id.collectionGridView);
		// The long press puts the tile into delete mode, and a tap in that mode must start
		// nothing.
		grid.getChildAt(0).performLongClick();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertNull(shadowOf(home).getNextStartedActivity());
		View screen = home.findViewById(R.id.relative_ciollection);
		// A single ACTION_DOWN 10 px above the bottom edge of the screen's layout, below the grid,
		// ends delete mode.
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, screen.getHeight() - 10, 0));
		AppDriver.waitFor(() -> true);
		assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.coll_delete).getVisibility());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Once delete mode is over, the same tap opens the collection.
		AppDriver.next(home, OpenCollection.class);
	}

	@Test
	public void relaunchKeepsTheSeedAndAnEmptyCollectionShowsZeroAndDoesNotOpen() {
		CollectionActivity home = AppDriver.startApp();
		// Adds a collection row with no designs and creates its empty folder before the app is
		// started again.
		db(home).insertCollectionRow("empty-id", "Empty", null, null, "0", "0", "1");
		new File(home.getFilesDir(), "DobbyCollection/empty-id").mkdirs();
		home = AppDriver.startApp();
		// The two seeded collections plus the new one show that the relaunch neither seeded again
		// nor dropped rows.
		assertEquals(3, collections(home).size());
		GridView grid = home.findViewById(R.id.collectionGridView);
		int pos = tilePosition(home, "Empty");
		assertEquals("Empty(0)", ((TextView) grid.getChildAt(pos).findViewById(R.id.TextView1)).getText().toString());
		// A collection with zero designs must not open, whether or not its folder exists.
		grid.performItemClick(grid.getChildAt(pos), pos, 0);
		assertNull(shadowOf(home).getNextStartedActivity());
		new File(home.getFilesDir(), "DobbyCollection/empty-id").delete();	// nor once its folder is gone
		grid.performItemClick(grid.getChildAt(pos), pos, 0);
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/** Opens the home screen's options dialog, taps the given entry and returns the dialog it opens (if any). */
	private static Dialog openOption(CollectionActivity home, int id) {
		home.getActionBar().getCustomView().findViewById(R.id.option_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		AppDriver.waitFor(() -> true);
		// If the entry opens no new dialog, this is still the options dialog. Callers that expect
		// a new dialog therefore get the wrong one without an error.
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Opens a new adapter on DobbyLiteDB on every call, so reads see what the app itself has
	 * written.
	 */
	private static DBAdapter db(Activity a) {
		DBAdapter db = new DBAdapter(a, "DobbyLiteDB");
		db.open();
		return db;
	}

	/**
	 * Column 0 of the cursor is the collection id and column 1 is its name; the pairs keep the
	 * cursor's order.
	 */
	private static List<String[]> collections(Activity a) {
		List<String[]> out = new ArrayList<>();
		Cursor c = db(a).getCollections();
		while (c.moveToNext())
			out.add(new String[] {c.getString(0), c.getString(1)});
		return out;
	}

	/**
	 * Matches by the prefix "name(", so "Shirting" finds "Shirting(3)" but not a longer name that
	 * merely starts with it. Throws AssertionError carrying the name when no visible tile matches.
	 */
	private static int tilePosition(CollectionActivity home, String name) {
		GridView grid = home.findViewById(R.id.collectionGridView);
		for (int i = 0; i < grid.getChildCount(); i++)
			if (((TextView) grid.getChildAt(i).findViewById(R.id.TextView1)).getText().toString().startsWith(name + "("))
				return i;
		throw new AssertionError(name);
	}
}
