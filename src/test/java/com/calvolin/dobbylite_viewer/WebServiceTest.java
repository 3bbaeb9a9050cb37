/*
 * Checks login, search, collection saving and downloads through the app's screens against the
 * webservice.WebService server, run under Robolectric. setUp gives the device a fixed memory
 * total, starts the server on a port it keeps for restarts, and opens the home screen; tests that
 * need other data stop the server and start it again from a seed file they write. Results are read
 * back from files under the app's files directory, from the SQLite database and from the home
 * grid, and network switches connectivity by keeping the first active NetworkInfo and putting it
 * back later.
 */
package com.calvolin.dobbylite_viewer;

import static com.calvolin.dobbylite_viewer.AppDriver.backHome;
import static com.calvolin.dobbylite_viewer.AppDriver.login;
import static com.calvolin.dobbylite_viewer.AppDriver.openSearch;
import static com.calvolin.dobbylite_viewer.AppDriver.search;
import static com.calvolin.dobbylite_viewer.AppDriver.selectAndSave;
import static com.calvolin.dobbylite_viewer.AppDriver.tapLogin;
import static com.calvolin.dobbylite_viewer.AppDriver.waitForDownload;
import static com.calvolin.dobbylite_viewer.AppDriver.waitForSearch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.calvolin.DobbySQLite.DBAdapter;
import com.calvolin.JSONCommunicator.UserInfo;
import com.calvolin.globalstruct.Setting;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;

/** Login, search, save and downloads against the web-service stand-in (stubs/webservice), started on a free port. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebServiceTest {

	/**
	 * Used as the user ID in the user and collection rows written before a test.
	 */
	static final String DESIGNER = "17b0f874-7227-45a2-9a06-a9ef0dcaa43d";
	/**
	 * Used as the collection ID of "Summer Casuals" in those rows and when counting its downloaded
	 * designs.
	 */
	static final String SUMMER = "6c801040-54e6-4403-b8bc-6527f2343b56";

	Context app = RuntimeEnvironment.getApplication();
	String port;
	CollectionActivity home;
	/**
	 * The active network as the test began, kept so network(true) can restore it after it has been
	 * removed.
	 */
	NetworkInfo connected;
	/**
	 * The rule makes a new folder for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
		// A fixed total memory, so the app sees the same device size in every test.
		mem.totalMem = 1832189952L;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mem);
		// The port is kept so startServer can bring the server back on the same address the app
		// has stored.
		port = AppDriver.startServer();
		home = AppDriver.startApp();
	}

	@After
	public void tearDown() {
		webservice.WebService.server.stop(0);
	}

	/** Job 1, home screen: a wrong password is refused; the right one adds the user's collections; logout; offline login. */
	@Test
	public void homeLoginLogoutAndOfflineLogin() {
		summerDownloadedBefore();
		DBAdapter db = new DBAdapter(app, "DobbyLiteDB");
		db.open();
		// A user row with an older password, as a previous login here would leave it; the offline
		// login later in the test relies on this row.
		db.insertUserMasterRow(DESIGNER, "designer", "dobby000", null);	// the password at the designer's last login here
		// Before login the home grid holds two collections.
		assertEquals(2, gridCount(home));
		login(home, "designer", "wrong");
		assertEquals("Invalid User", ShadowToast.getTextOfLatestToast());
		assertFalse(UserInfo.getInstance().isLogin);
		login(home, "designer", "dobby123");
		assertEquals("Login Successfully..", ShadowToast.getTextOfLatestToast());
		// Logging in adds the user's collection, giving three.
		assertEquals(3, gridCount(home));
		// Neither Settings nor UserMaster holds the typed password as it was typed.
		assertEquals(0, rowsHolding("dobby123"));
		GridView grid = home.findViewById(R.id.collectionGridView);
		// The first cell is Summer Casuals, known only from its database row, so tapping it starts
		// no activity.
		grid.performItemClick(grid.getChildAt(0), 0, 0);	// Summer Casuals has no folder yet: nothing opens
		assertNull(shadowOf(home).getNextStartedActivity());
		// Tapping login again while logged in logs out, and the user's collection leaves the grid.
		tapLogin(home);
		assertEquals(2, gridCount(home));
		network(false);
		// With no network, login succeeds from the stored user row and marks the session offline.
		login(home, "designer", "dobby123");
		assertTrue(UserInfo.getInstance().isLogin && UserInfo.getInstance().isOffline);
		assertEquals(3, gridCount(home));
	}

	/** Job 1, design screen: its login uses the saved server and fills the spinner; logout; offline login. */
	@Test
	public void designScreenLoginLogoutAndOfflineLogin() {
		summerDownloadedBefore();
		assertEquals("127.0.0.1:" + port, Setting.getInstance().strIPAddress);
		DesignActivity design = AppDriver.openDesign(home, "Shirting", "tattersall");
		// The server address is blanked before login, and after the successful login it is back to
		// the saved one.
		Setting.getInstance().strIPAddress = "";
		login(design, "designer", "wrong");
		assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
		login(design, "designer", "dobby123");
		assertEquals("127.0.0.1:" + port, Setting.getInstance().strIPAddress);
		// The spinner gains the user's collection on login and loses it on logout.
		assertEquals(3, design.coll_action_spin.getCount());
		assertEquals(0, rowsHolding("dobby123"));
		tapLogin(design);
		assertEquals(2, design.coll_action_spin.getCount());
		network(false);
		// The app is started again with the network off, so this login happens offline.
		home = AppDriver.startApp();
		design = AppDriver.openDesign(home, "Shirting", "tattersall");
		login(design, "designer", "dobby123");
		assertEquals(3, design.coll_action_spin.getCount());
	}

	/** Job 2: designs by text with "more" pages, a product group from the picker, collections by name, colour libraries. */
	@Test
	public void searchDesignsCollectionsAndLibraries() throws Exception {
		File seed = tmp.newFile("seed.json");
		// designs and palettes are linked beside the temporary seed, so the server reading it
		// finds the same design and palette files.
		for (String dir : new String[] {"designs", "palettes"})
			Files.createSymbolicLink(new File(seed.getParentFile(), dir).toPath(), new File("stubs/webservice/" + dir).getAbsoluteFile().toPath());
		JSONObject json = new JSONObject(new String(Files.readAllBytes(new File("stubs/webservice/seed.json").toPath()), "UTF-8"));
		// 120 copies of the first design, each with a new ID and the name "Check i", give enough
		// results for three pages.
		for (int i = 0; i < 120; i++)
			json.getJSONArray("Designs").put(new JSONObject(json.getJSONArray("Designs").getJSONObject(0).toString())
					.put("DesignId", java.util.UUID.randomUUID().toString()).put("DesignName", "Check " + i));
		Files.write(seed.toPath(), json.toString().getBytes("UTF-8"));
		webservice.WebService.server.stop(0);
		startServer(seed.getPath());
		SearchActivity search = openSearch(home);
		// Pages of 50: "more" shows 50, then 100, then the last 20 for 120; a second search must
		// start again at 50.
		for (int i = 0; i < 2; i++) {	// each new search pages from its start again
			assertEquals("50(120)", search(search, 0, "check"));
			search.findViewById(R.id.LoadDesign).performClick();
			assertEquals("100(120)", waitForSearch(search));
			search.findViewById(R.id.LoadDesign).performClick();
			assertEquals("120(120)", waitForSearch(search));
		}
		HashSet<String> names = new HashSet<>();
		for (com.calvolin.JSONCommunicator.SearchResult found : search.m_readJSON.getCollectionMastSearch())
			names.add(found.strCollectionName);
		// 120 distinct names after both rounds show no page was repeated or lost.
		assertEquals(120, names.size());

		search.findViewById(R.id.Expandable_button).performClick();
		search.expListView.expandGroup(1);
		shadowOf(search.expListView).performItemClick(2);
		assertEquals("Classic", ((TextView) search.findViewById(R.id.Expandable_button)).getText());
		// An empty text within Classic finds its one design.
		assertEquals("1(1)", search(search, 0, ""));
		assertEquals("1", search(search, 1, "suit"));
		assertEquals("Classic Suits", search.m_readJSON.getCollectionMastSearch().get(0).strCollectionName);
		// Tab 2 lists the colour libraries and reports a bare count.
		assertEquals("2", search(search, 2, ""));
	}

	/** Job 2: for a user whose role has no product types the product button opens no picker. */
	@Test
	public void productButtonWithoutProductTypes() throws Exception {
		JSONObject json = new JSONObject(new String(Files.readAllBytes(new File("stubs/webservice/seed.json").toPath()), "UTF-8"));
		// The seed is cut down to no designs, no colour libraries, and no product types for the
		// first role.
		json.put("Designs", new JSONArray()).put("ColorLibraries", new JSONArray()).getJSONArray("Roles").getJSONObject(0).put("ProductTypes", new JSONArray());
		File seed = tmp.newFile("seed.json");
		Files.write(seed.toPath(), json.toString().getBytes("UTF-8"));
		webservice.WebService.server.stop(0);
		startServer(seed.getPath());
		SearchActivity search = openSearch(home);
		search.findViewById(R.id.Expandable_button).performClick();
		// With no product types the picker dialog is never built, so the field stays null.
		assertNull(search.m_cdlgProductList);
	}

	/** Job 3: found designs saved as a new collection on the server, downloaded onto the home grid, opened on the design screen. */
	@Test
	public void saveFoundDesignsAsCollectionAndDownload() throws Exception {
		SearchActivity search = openSearch(home);
		assertEquals("2(2)", search(search, 0, ""));
		GridView grid = search.findViewById(R.id.collectionGridView);
		((SearchActivity.ViewHolder) grid.getChildAt(0).getTag()).imgView.performClick();
		// Select is tapped after one design is already selected and selects all of them.
		search.findViewById(R.id.textSelect).performClick();	// Select all, after one was tapped
		selectAndSave(search, "My Picks");
		assertEquals("Collection Saved Successfully...", ShadowToast.getTextOfLatestToast());
		assertOnHomeGrid(search, "My Picks");
		assertOpens("My Picks");
	}

	/**
	 * Job 4: a collection found by name is downloaded whole onto the home grid with its matching images, and its designs
	 * open; a second download refreshes its files and leaves it held once.
	 */
	@Test
	public void downloadCollectionFoundByName() throws Exception {
		webservice.WebService.server.stop(0);
		AppDriver.download("Summer Casuals");
		// Removing one picture makes the second download prove it restores missing files.
		new File(collectionDir("Summer Casuals"), "Gingham.m2t.jpg").delete();
		home = AppDriver.download("Summer Casuals");
		assertEquals(3, gridCount(home));
		DBAdapter db = new DBAdapter(app, "DobbyLiteDB");
		db.open();
		// Two design rows for the collection after two downloads, so the second did not add them
		// again.
		assertEquals(2, db.getOfflineCollDesignID(SUMMER).getCount());
		// The thumbnail, BestFit and ZoomImage copies must all match the same source picture.
		byte[] blue = Files.readAllBytes(new File("stubs/webservice/designs/gingham.m2.jpg").toPath());
		for (String name : new String[] {"Gingham.m2t.jpg", "BestFit/Gingham.m2b.jpg", "ZoomImage/Gingham.m2z.jpg"})
			assertArrayEquals(blue, Files.readAllBytes(new File(collectionDir("Summer Casuals"), name).toPath()));
		assertOpens("Summer Casuals");
	}

	/** Job 5: the selected colour libraries are written to files/Palette. */
	@Test
	public void downloadColourLibraries() throws Exception {
		SearchActivity search = openSearch(home);
		assertEquals("2", search(search, 2, ""));
		// Libraries at positions 0 and 1 are selected and saved.
		selectAndSave(search, null, 0, 1);
		assertEquals("ColorPalette Saved Successfully...", ShadowToast.getTextOfLatestToast());
		for (String name : new String[] {"Basics", "Pastels"})
			assertArrayEquals(Files.readAllBytes(new File("stubs/webservice/palettes/" + name.toLowerCase() + ".clr").toPath()),
					Files.readAllBytes(new File(app.getFilesDir(), "Palette/" + name + ".clr").toPath()));
		webservice.WebService.server.stop(0);
		// Saving the same selection again needs the server, so with it stopped the save ends in a
		// service error.
		selectAndSave(search, null);	// the same libraries again, with the server gone
		assertEquals("Service Error...", ShadowToast.getTextOfLatestToast());
	}

	/** Job 6: a download cut by a lost network after two chunks goes on from the third when the network returns. */
	@Test
	public void downloadResumesWhenNetworkReturns() throws Exception {
		// Chunks of 500 bytes split the download into several parts.
		DesignActivity.M_NCHUNKSIZE = 500;
		SearchActivity search = openSearch(home);
		search(search, 1, "summer");
		// The progress dialog is replaced so that when chunk 3 is about to start the server stops,
		// leaving exactly two chunks written.
		search.progressDlg = new ProgressDialog(search) {
			@Override
			public void setProgress(int value) {
				if (search.mParseJson.nStartChunk == 3)
					webservice.WebService.server.stop(0);
				super.setProgress(value);
			}
		};
		selectAndSave(search, null, 0);
		waitForDownload(search);
		assertFalse(search.progressDlg.isShowing());
		assertEquals("Service Error...", ShadowToast.getTextOfLatestToast());
		network(false);
		SearchActivity.DownloadZipAsync cut = search.zipAsync;
		// Two chunks of 500 bytes mean a partial zip of 1000 bytes.
		assertEquals(2 * 500, new File(search.mParseJson.strZipFilePath).length());
		// More than three chunks in all shows the download really was cut short.
		assertTrue(search.mParseJson.nNofChunk > 3);
		startServer();
		network(true);
		// The connectivity broadcast is what makes the app start a new download task, which goes
		// on from the third chunk.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Waits until the new task has replaced the cut one and finished.
		AppDriver.waitFor(() -> search.zipAsync != cut && search.zipAsync.getStatus() == AsyncTask.Status.FINISHED);
		assertOnHomeGrid(search, "Summer Casuals");
	}

	/** Starts the stand-in again on this test's port, from the given seed file if one is given. */
	void startServer(String... seed) throws Exception {
		// With no seed the server uses its default data.
		webservice.WebService.main(seed.length == 0 ? new String[] {port} : new String[] {port, seed[0]});
	}

	/** Rows of the Settings and UserMaster tables that hold the given text. */
	int rowsHolding(String text) {
		SQLiteDatabase db = new DBAdapter(app, "DobbyLiteDB").open();
		// SettingVal and UsrerPassword are the columns as the database names them; the result is
		// the sum of matching rows in both tables.
		return (int) (DatabaseUtils.queryNumEntries(db, "Settings", "SettingVal = ?", new String[] {text})
				+ DatabaseUtils.queryNumEntries(db, "UserMaster", "UsrerPassword = ?", new String[] {text}));
	}

	void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The first call saves the real network before it can be replaced by null.
		if (connected == null)
			connected = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? connected : null);
	}

	/** The designer's copy of "Summer Casuals" in the database, as a download leaves it. */
	void summerDownloadedBefore() {
		DBAdapter db = new DBAdapter(app, "DobbyLiteDB");
		db.open();
		db.insertUserCollectionRow(DESIGNER, SUMMER, "Summer Casuals");
	}

	File collectionDir(String collection) {
		// As SaveSyncTest.dir: the folder is named by the collection's ID at the name's index in
		// the parallel lists.
		return new File(app.getFilesDir(), "DobbyCollection/" + UserInfo.getInstance().m_strArrayCollIDs.get(UserInfo.getInstance().m_strArrayCollName.indexOf(collection)));
	}

	/** Back on the home grid: the collection joined it, holding the server's Gingham and Pinstripe designs. */
	void assertOnHomeGrid(SearchActivity search, String collection) throws Exception {
		// The download must finish before going back to the home grid.
		waitForDownload(search);
		backHome(home, search);
		assertEquals(3, gridCount(home));
		for (String design : new String[] {"Gingham", "Pinstripe"})
			assertArrayEquals(Files.readAllBytes(new File("stubs/webservice/designs/" + design.toLowerCase() + ".dlt").toPath()),
					Files.readAllBytes(new File(collectionDir(collection), design + ".dlt").toPath()));
	}

	/** Tapping the collection and its Gingham opens the design screen on that file, with a colourway row per matching image. */
	void assertOpens(String collection) {
		DesignActivity design = AppDriver.openDesign(home, collection, "Gingham");
		assertEquals(new File(collectionDir(collection), "Gingham.dlt"), new File(design.getDobbyLiteDoc().m_strFilePath));
		// Three colourway rows, one per matching picture of Gingham.
		assertEquals(3, ((ViewGroup) design.findViewById(R.id.HoriBotWeaveScrollLayout)).getChildCount());
	}

	static int gridCount(Activity act) {
		// Counts the items in the activity's collection grid.
		return ((GridView) act.findViewById(R.id.collectionGridView)).getCount();
	}
}
