/*
 * Drives the app's screens under Robolectric to check saving a design under a new name, the
 * synchronise screen and the purchase flow, against the local webservice.WebService server. Each
 * test starts from setUp, which zeroes the stored design count, starts the server and opens the
 * home screen, and tearDown stops that server afterwards. The helpers run in a fixed order:
 * tapSave opens the save dialog, suiting switches its product type, and addCollection and save
 * fill in and submit its fields, each checking the toast the answer shows. Network state is
 * switched through the ConnectivityManager shadow, and dir and db read back what the app wrote to
 * its files and SQLite database.
 */
package com.calvolin.dobbylite_viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.calvolin.DobbySQLite.DBAdapter;
import com.calvolin.JSONCommunicator.UserInfo;
import com.calvolin.dobbydocdata.DobbyLiteDoc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Save as (logged in online and offline, without login), synchronise and purchase, against the web-service stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveSyncTest {

	/**
	 * Robolectric's application context, shared by every helper below for preferences, system
	 * services, the files directory and the database.
	 */
	Context app = RuntimeEnvironment.getApplication();
	CollectionActivity home;

	@Before
	public void setUp() throws Exception {
		// dsnCount is the count of designs saved without login; zeroing it lets
		// saveWithoutLoginWritesDesignAndPicture expect exactly 1 after one save, and lets the
		// purchase test set its own starting value.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("dsnCount", 0).commit();
		AppDriver.startServer();
		home = AppDriver.startApp();
	}

	@After
	public void tearDown() {
		// server is a static field of WebService, so each test stops the server its setUp started.
		webservice.WebService.server.stop(0);
	}

	/**
	 * Job 1: logged in and online, the design goes into a new Suiting/Classic collection on the server and on the phone;
	 * names may hold quotes. With no collection yet Save asks for one, and a collection name the server refuses is an error.
	 */
	@Test
	public void saveAsOnlineUploadsIntoANewCollection() throws Exception {
		// The source .dlt is read before anything is saved, so the copy written under the new
		// collection can be compared byte for byte below.
		byte[] source = Files.readAllBytes(new File(dir("Suiting"), "chalk_stripe.dlt").toPath());
		DesignActivity design = loggedInDesign();
		Dialog dlg = suiting(tapSave(design));
		save(dlg, "Plaid 2\"", "Please Enter Collection Name");	// Suiting/Classic has no collection on the phone yet
		addCollection(dlg, "Classic Suits", "Service Error...");	// the server has a collection of that name and refuses it
		// The refused name must not reach the phone either: the collection spinner is still empty.
		assertEquals(0, ((Spinner) dlg.findViewById(R.id.collection_name)).getCount());
		addCollection(dlg, "My Saves \"Wool\"");
		save(dlg, "Plaid 2\"", "Design Saved Successfully...");
		assertArrayEquals(source, Files.readAllBytes(new File(dir("My Saves \"Wool\""), "Plaid 2\".dlt").toPath()));
		// The collection is picked by its index in m_strArrayCollName, which holds the new name
		// once it is added; idle(2000) lets the design screen load it, after which its name field
		// shows the saved design.
		design.getCollectionSpiner().setSelection(UserInfo.getInstance().m_strArrayCollName.indexOf("My Saves \"Wool\""));
		AppDriver.idle(2000);
		assertEquals("Plaid 2\"", AppDriver.text(design, R.id.Designname));

		// In the search results, tab 1 searches collections and reports a bare count, and tab 0
		// searches designs and reports shown(total), so "1(1)" is one design shown out of one
		// found.
		SearchActivity search = openSearch(design);
		assertEquals("1", AppDriver.search(search, 1, "my saves"));
		assertEquals("1(1)", AppDriver.search(search, 0, "plaid"));
		// The thumbnail the search returns must be the same picture as the .png saved beside the
		// .dlt.
		assertTrue(BitmapFactory.decodeFile(dir("My Saves \"Wool\"") + "/Plaid 2\".png")
				.sameAs(search.m_readJSON.getCollectionMastSearch().get(0).thunbList.get(0)));
	}

	/**
	 * Job 2: logged in but offline, the design is kept on the phone and marked for upload; a name the phone can't
	 * store, or a network that is there but not connected, ends in an error. After a restart the product lists come
	 * from the phone's copy of the role, and picking Suiting lists its collection.
	 */
	@Test
	public void saveAsOfflineKeepsTheDesignMarkedForUpload() {
		DesignActivity design = loggedInDesign();
		// Saves "Dot Two" with no network, which also adds the collection "Offline Picks".
		saveOffline(design, "Dot Two");
		assertTrue(new File(dir("Offline Picks"), "Dot Two.dlt").exists());
		// The slash in "Dot 1/2" makes the offline save fail with an error toast.
		save(suiting(tapSave(design)), "Dot 1/2", "Offline Saving Error..");
		// Unlike network(false), which removes the active network, this one is present but
		// DISCONNECTED; the save then ends in a service error rather than being kept offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		save(suiting(tapSave(design)), "Dot Seven", "Service Error...");
		// Only Dot Two is marked for upload, so neither failed save left a mark; column 1 of the
		// cursor holds the design name.
		Cursor marked = db().getOfflineDesignCollID();
		assertEquals(1, marked.getCount());
		marked.moveToFirst();
		assertEquals("Dot Two", marked.getString(1));

		// Clearing strRollProductConfig leaves the product lists to come from the role data stored
		// on the phone.
		UserInfo.getInstance().strRollProductConfig = "";	// as after a restart
		Dialog dlg = suiting(tapSave(design));
		// With Suiting picked, the spinner lands on the only collection of that type.
		assertEquals("Offline Picks", ((Spinner) dlg.findViewById(R.id.collection_name)).getSelectedItem());
	}

	/**
	 * Job 3: the synchronise screen lists the designs saved offline and uploads the selected one, which then loses the
	 * mark; a second collection's design, uploaded in the same visit while the network drops, goes under that
	 * collection's own type and group.
	 */
	@Test
	public void synchroniseUploadsTheSelectedDesignsSavedOffline() {
		DesignActivity design = loggedInDesign();
		// Two offline designs in "Offline Picks" plus "Dot Six" below in another collection give
		// three to synchronise.
		saveOffline(design, "Dot Two", "Dot Five");
		// Without suiting(), the dialog keeps its first product type, so "Casual Picks" is made
		// under a different type and group than "Offline Picks".
		Dialog dlg = tapSave(design);	// Shirting/Casual
		addCollection(dlg, "Casual Picks");
		save(dlg, "Dot Six", "Design Saved Offline Successfully...");
		network(true);
		design.getActionBar().getCustomView().findViewById(R.id.option_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.synchronize).performClick();
		SynchronizeActivity sync = AppDriver.next(design, SynchronizeActivity.class);
		assertEquals(" ( 3 )", AppDriver.text(sync, R.id.resultCount));
		GridView grid = sync.findViewById(R.id.designGridView);
		// The grid shows the designs in the order they were saved, so position 1 is the second one
		// saved, Dot Five.
		assertEquals("Dot Five", ((SynchronizeActivity.ViewHolder) grid.getChildAt(1).getTag()).textView.getText().toString());
		upload(sync, 1);
		// After Dot Five uploads, the grid keeps just Dot Two, the design still marked in the
		// first collection.
		assertEquals(1, grid.getCount());
		((ListView) sync.findViewById(R.id.collectionGridView)).performItemClick(null, 1, 1);
		// Item 1 of the collection list is the second collection; idle(0) runs the queued work so
		// the grid shows its design, Dot Six.
		AppDriver.idle(0);
		((SynchronizeActivity.ViewHolder) grid.getChildAt(0).getTag()).imgView.performClick();
		sync.findViewById(R.id.textSave).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The network is dropped after Save is tapped, while the progress dialog is showing; the
		// upload still ends in the success toast.
		network(false);	// the network drops while the upload runs
		AppDriver.waitFor(() -> !progress.isShowing());
		assertEquals("Design Saved Successfully...", ShadowToast.getTextOfLatestToast());
		network(true);
		// The network is back, and only Dot Two is still marked for upload: both uploaded designs
		// lost their mark.
		Cursor marked = db().getOfflineDesignCollID();
		assertEquals(1, marked.getCount());
		marked.moveToFirst();
		assertEquals("Dot Two", marked.getString(1));

		SearchActivity search = openSearch(design);
		assertEquals("1", AppDriver.search(search, 1, "offline picks"));
		assertEquals("1(1)", AppDriver.search(search, 0, "dot"));
		// Dot Five, from the Suiting collection, is found under Suiting/Classic.
		assertEquals("Dot Five", search.m_readJSON.getCollectionMastSearch().get(0).strCollectionName);
		search.findViewById(R.id.Expandable_button).performClick();
		// Group 0, item 1 picks the product type and group of "Casual Picks"; Dot Six is found
		// there and not under Classic, so it went up under its own collection's type and group.
		search.expListView.expandGroup(0);
		shadowOf(search.expListView).performItemClick(1);
		assertEquals("1(1)", AppDriver.search(search, 0, "dot"));
		assertEquals("Dot Six", search.m_readJSON.getCollectionMastSearch().get(0).strCollectionName);
	}

	/**
	 * Job 4: without login, the design goes into a new phone collection with its picture; the .dlt reads back. Saving
	 * under the same name again asks first.
	 */
	@Test
	public void saveWithoutLoginWritesDesignAndPicture() {
		// No login here, so the save goes into a collection kept only on the phone.
		DesignActivity design = AppDriver.openDesign(home, "Shirting", "tattersall");
		Dialog dlg = tapSave(design);
		addCollection(dlg, "Phone Picks");
		save(dlg, "Dot Three", "Design Saved Successfully...");
		File dir = dir("Phone Picks");
		// The saved picture must equal the source design's picture, pixel for pixel.
		assertTrue(BitmapFactory.decodeFile(dir + "/Dot Three.png").sameAs(BitmapFactory.decodeFile(dir("Shirting") + "/tattersall.png")));
		DobbyLiteDoc doc = new DobbyLiteDoc();
		// The last argument true makes read_writeDLTFile read the file; it returns true when the
		// .dlt parses.
		assertTrue(doc.read_writeDLTFile(null, dir + "/Dot Three.dlt", true));
		assertEquals(design.getDobbyLiteDoc().getClothData().getWarpPat(), doc.getClothData().getWarpPat());
		// One save without login counted one design.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("dsnCount", 0));
		design.getCollectionSpiner().setSelection(UserInfo.getInstance().m_strArrayCollName.indexOf("Phone Picks"));
		AppDriver.idle(2000);
		assertEquals("Dot Three", AppDriver.text(design, R.id.Designname));

		// the same name again: No leaves the saved files untouched, Yes writes them anew
		File[] files = {new File(dir, "Dot Three.dlt"), new File(dir, "BestFit/Dot Three.png")};
		// Setting the times to 0 means any rewrite shows as a later modification time.
		for (File f : files)
			f.setLastModified(0);
		// Save cancel on the overwrite question must leave both times at 0.
		overwrite(design, "Dot Three", R.id.save_cancel);
		for (File f : files)
			assertEquals(f.getName(), 0, f.lastModified());
		// Save ok rewrites both files, so their times move past 0.
		overwrite(design, "Dot Three", R.id.save_ok);
		for (File f : files)
			assertTrue(f.getName(), f.lastModified() > 0);
	}

	/** Job 4: with no phone collection yet, Save asks for one. */
	@Test
	public void saveWithoutLoginAsksForACollectionFirst() {
		save(tapSave(AppDriver.openDesign(home, "Shirting", "tattersall")), "Dot Three", "Please Enter Collection Name");
	}

	/** Job 5: Buy runs the billing flow, which answers unpaid; the 49-design limit of saving without login still holds. */
	@Test
	public void purchaseFailsAndTheDesignLimitStays() {
		// The option menu's Purchase entry opens the buy dialog; idle(100) lets it show before Buy
		// is tapped.
		home.getActionBar().getCustomView().findViewById(R.id.option_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.purchase).performClick();
		AppDriver.idle(100);
		ShadowDialog.getLatestDialog().findViewById(R.id.textView_buy).performClick();
		assertEquals("In-app Billing purchase failed", ShadowToast.getTextOfLatestToast());

		// With 48 designs already counted, the next save without login is refused with the
		// purchase message.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("dsnCount", 48).commit();
		DesignActivity design = AppDriver.openDesign(home, "Shirting", "tattersall");
		Dialog dlg = tapSave(design);
		((EditText) dlg.findViewById(R.id.edtDesName)).setText("Dot Four");
		dlg.findViewById(R.id.save_ok).performClick();
		assertEquals("To Save More Design. You have to purchase DobbyLite. ", ShadowToast.getTextOfLatestToast());
		// The refused save writes no .dlt into the source collection's folder.
		assertFalse(new File(dir("Shirting"), "Dot Four.dlt").exists());
	}

	/** Selects the design at the position in the synchronise screen's grid, taps Save and waits for the answer. */
	static void upload(SynchronizeActivity sync, int position) {
		((SynchronizeActivity.ViewHolder) ((GridView) sync.findViewById(R.id.designGridView)).getChildAt(position).getTag()).imgView.performClick();
		// clickForToast taps Save and returns the toast the upload ends in.
		assertEquals("Design Saved Successfully...", AppDriver.clickForToast(sync.findViewById(R.id.textSave)));
	}

	/** Opens a design of the second collection, which the login must keep on show, and logs the designer in. */
	DesignActivity loggedInDesign() {
		// Suiting/chalk_stripe is opened first, and login happens on the design screen.
		DesignActivity design = AppDriver.openDesign(home, "Suiting", "chalk_stripe");
		AppDriver.login(design, "designer", "dobby123");
		return design;
	}

	/** Offline, saves the design under each name into the collection "Offline Picks", which the first save adds. */
	void saveOffline(DesignActivity design, String... names) {
		// The network is turned off before the first save, so every save in the loop goes the
		// offline path.
		network(false);
		for (String name : names) {
			Dialog dlg = suiting(tapSave(design));
			// Only the first name adds the collection; later saves reuse it, since suiting()
			// selects it again.
			if (name.equals(names[0]))
				addCollection(dlg, "Offline Picks");
			save(dlg, name, "Design Saved Offline Successfully...");
		}
	}

	/** Taps the design screen's option icon, then Save; returns the save dialog. */
	static Dialog tapSave(DesignActivity design) {
		design.getActionBar().getCustomView().findViewById(R.id.option_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.save_design).performClick();
		// idle(100) lets the save dialog come up, so getLatestDialog returns it and not the option
		// menu.
		AppDriver.idle(100);
		return ShadowDialog.getLatestDialog();
	}

	/** Picks the product type Suiting, whose one group is Classic. */
	static Dialog suiting(Dialog dlg) {
		((Spinner) dlg.findViewById(R.id.product_type_spinner)).setSelection(1);
		AppDriver.idle(100);
		return dlg;
	}

	/**
	 * The usual case, where the server or phone accepts the collection.
	 */
	static void addCollection(Dialog dlg, String name) {
		addCollection(dlg, name, "Collection Added Successfully...");
	}

	static void addCollection(Dialog dlg, String name, String toast) {
		// The add icon opens a second dialog for the name; the toast from its Save is compared
		// with the one expected.
		dlg.findViewById(R.id.add_design_img).performClick();
		Dialog coll = ShadowDialog.getLatestDialog();
		((EditText) coll.findViewById(R.id.edtTxtNewColl)).setText(name);
		assertEquals(toast, AppDriver.clickForToast(coll.findViewById(R.id.save_ok)));
	}

	/**
	 * Types the design name and checks the toast that Save ends in.
	 */
	static void save(Dialog dlg, String name, String toast) {
		((EditText) dlg.findViewById(R.id.edtDesName)).setText(name);
		assertEquals(toast, AppDriver.clickForToast(dlg.findViewById(R.id.save_ok)));
	}

	/** Saves the design under a name in use in the first phone collection and answers the question with the button. */
	static void overwrite(DesignActivity design, String name, int button) {
		Dialog dlg = tapSave(design);
		((EditText) dlg.findViewById(R.id.edtDesName)).setText(name);
		dlg.findViewById(R.id.save_ok).performClick();
		// Save shows a progress dialog first; the wait holds until a newer dialog, the overwrite
		// question, replaces it.
		Dialog progress = ShadowDialog.getLatestDialog();
		AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != progress);
		// The button is R.id.save_ok or R.id.save_cancel on the question dialog.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** Opens the search screen from the design screen, with Suiting/Classic picked. */
	static SearchActivity openSearch(Activity design) {
		design.getActionBar().getCustomView().findViewById(R.id.option_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.search_design).performClick();
		SearchActivity search = AppDriver.next(design, SearchActivity.class);
		search.findViewById(R.id.Expandable_button).performClick();
		// Group 1, item 2 of the product list is Suiting/Classic.
		search.expListView.expandGroup(1);
		shadowOf(search.expListView).performItemClick(2);
		return search;
	}

	/**
	 * Off removes the active network entirely, so the app sees none; on installs a connected Wi-Fi
	 * network.
	 */
	void network(boolean on) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/**
	 * A new adapter is opened on each call, reading the database the app itself writes.
	 */
	DBAdapter db() {
		DBAdapter db = new DBAdapter(app, "DobbyLiteDB");
		db.open();
		return db;
	}

	/**
	 * Collection folders are named by collection ID; the ID is found at the name's index in the
	 * parallel lists m_strArrayCollName and m_strArrayCollIDs, so a name not in the list gives
	 * index -1 and get throws.
	 */
	File dir(String collection) {
		return new File(app.getFilesDir(), "DobbyCollection/" + UserInfo.getInstance().m_strArrayCollIDs.get(UserInfo.getInstance().m_strArrayCollName.indexOf(collection)));
	}
}
