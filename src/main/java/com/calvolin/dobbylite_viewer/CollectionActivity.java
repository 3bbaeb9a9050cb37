/*
 * Shows the grid of design collections on screen. The rows come from the local database: either
 * the shared collections alone, or the signed-in user's collections followed by the shared ones.
 * Each cell is a thumbnail built from up to three PNG files in that collection's folder. A popup
 * opened from the custom action bar leads to search, an about PDF, settings for language and
 * server address, login or logout, purchase, and a two-step registration that ends in a mail.
 * Login checks the local user table when there is no network; otherwise it calls the server on a
 * background task that also stores the user locally for later offline logins. The collection name
 * and ID lists are shared by the UserInfo singleton, the grid adapter and the click handlers, so
 * one grid position indexes all of them.
 */
package com.calvolin.dobbylite_viewer;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.About_us;
import com.calvolin.DobbySQLite.DBAdapter;
import com.calvolin.JSONCommunicator.ParseJSON;
import com.calvolin.JSONCommunicator.RollProductConfigResult;
import com.calvolin.JSONCommunicator.UserInfo;
import com.calvolin.globalstruct.Setting;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Only one of defaultCollection and userwiseCollection fills the grid at a time, and whichever
 * runs last replaces the adapter and all grid listeners. It runs on create and again on every
 * restart.
 */
public class CollectionActivity extends Activity {

	EditText edtIPAddress;
	/**
	 * Static reference to the most recently created instance, handed out by getContext; it is
	 * reassigned on every onCreate.
	 */
	static Context mcontext;
	public static Context getContext() {
		return mcontext;
	}
	
	/**
	 * Public static flag set to false while a dialog from the popup is open and back to true when
	 * it closes; every change is followed by invalidateOptionsMenu so the action bar menu is
	 * rebuilt.
	 */
	public static boolean m_bEnableActionBar = true;
	private Dialog pd;
	Dialog Coll_dialog;
	/**
	 * Position in the language spinner; it indexes both R.array.language and R.array.languageCode,
	 * so the two arrays must stay the same length and order.
	 */
	int m_nSelectedLanguage = 0;
	final Context context = this;
	GridView collectionGrid;
	Dialog loginDialog;
	/**
	 * Number of cells in the grid, shown in the action bar title as "Collection(n)"; it is
	 * recounted after each reload or delete.
	 */
	int gridCount;
	/**
	 * Count of local user rows matching the typed name and password on an offline login; only a
	 * value of exactly 1 logs in.
	 */
	int offlineFlag;
	/**
	 * Time of the last back press in milliseconds; it starts at 0, so the first press always shows
	 * the "press again" toast.
	 */
	long back_pressed;
	UserInfo m_cUserInfo;
	Setting cSetting;
	/**
	 * Static, true between onResume and onStop.
	 */
	public static boolean isActivityfront = true;
	Dialog dialog_customer_info = null;
	Dialog dialog_option = null;
	/**
	 * Width and height used for both registration dialogs, derived from screen pixels in onCreate.
	 */
	int widthDp = 0;
	int heightDp = 0;
	boolean b_IsValidUser = false;
	/**
	 * Delete mode for the grid: a long press turns it on and shows the delete icon on every cell,
	 * and a touch on the surrounding layout turns it off again.
	 */
	boolean isDel_active = false;
	
	
	/**
	 * Sets up the action bar, the device-dependent sizes and the popup handlers, then fills the
	 * grid. The saved locale is applied before any dialog text is loaded.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection);
		mcontext = this;
		// The language code is stored under this key in a private preferences file, separate from
		// the default preferences that hold the IP address and login fields.
		String languagePref = "language";
		SharedPreferences pref = getSharedPreferences("com.calvolin.android_fragment", Activity.MODE_PRIVATE);
		if (pref.contains(languagePref)) {
			setLocale(pref.getString(languagePref, ""));
		}
		// Phones are locked to portrait; tablets, as judged by UserInfo.isTab, may rotate.
		m_cUserInfo= UserInfo.getInstance();
		if(!m_cUserInfo.isTab(context))
        {
        	setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		
		// Publishes the app's private files directory to DesignActivity through a static field, so
		// this must run before any design screen is opened.
		DesignActivity.M_STR_INTERNALSTORAGE_PATH = getApplicationContext().getFilesDir().toString();
		//Calculate chunk size
		ActivityManager actManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		actManager.getMemoryInfo(memInfo);
		// Scales a base chunk size of 820000 in proportion to total RAM, measured against the
		// reference figure l2gb. A device with exactly l2gb bytes gets 820000; one with twice that
		// gets 1640000; one with half gets 410000. The product is computed in long arithmetic
		// because totalMemo is long.
		long totalMemo = memInfo.totalMem;
		long l2gb = 1832189952L;
		int n2GbChunckSize = 820000;
		long nChunkSize = (n2GbChunckSize * totalMemo) / l2gb;
		DesignActivity.M_NCHUNKSIZE = nChunkSize;
		cSetting = Setting.getInstance();
		ActionBar actionBar = getActionBar();
		LayoutInflater lt = LayoutInflater.from(this);
		View collectionView = lt.inflate(R.layout.collection_action_layout, null);
		actionBar.setCustomView(collectionView);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.show();
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int widthPixels = metrics.widthPixels;
		int heightPixels = metrics.heightPixels;
		// Sizes for the registration dialogs. In landscape the width is derived from the screen
		// height and the height from the screen width, so the dialog keeps a portrait shape. In
		// portrait on a 1080x1920 screen: widthDp = (int)(1080 / 1.3) = 830 and heightDp =
		// (int)(1920 / 1.8) = 1066.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			widthDp= (int)(heightPixels / 1.2);
			heightDp = (int)(widthPixels / 1.6);
		}else{
				widthDp = (int)(widthPixels / 1.3);
				heightDp = (int)(heightPixels / 1.8);			
			}
		Setting cSetting = Setting.getInstance();
		// Loads the saved server address into the Setting singleton, or falls back to the built-in
		// default when none has been saved yet.
		cSetting.strIPAddress = PreferenceManager.getDefaultSharedPreferences(this).getString("IPAdress", "203.0.113.10");
		
		ImageView option_img = (ImageView) collectionView.findViewById(R.id.option_image);
		option_img.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// A new popup is built on every tap of the option icon, so its login text and
				// login handler always reflect the current login state.
				Coll_dialog = new Dialog(CollectionActivity.this, R.style.FullHeightDialog);
				Coll_dialog.getWindow().setGravity(Gravity.RIGHT | Gravity.TOP); 
				WindowManager.LayoutParams wmlp = Coll_dialog.getWindow().getAttributes();
				wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
				wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				// Offsets in pixels from the top-right corner set by the gravity above; they take
				// effect only through setAttributes after show().
				wmlp.x = 10; // x position
				wmlp.y = 40; // y position
				Coll_dialog.setContentView(R.layout.top_dialog_collection_action);
				Coll_dialog.show();
				Coll_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				Coll_dialog.getWindow().setAttributes(wmlp);
				UserInfo cUserInfo = UserInfo.getInstance();
				// The label reads Logout when a session exists and Login otherwise, matching the
				// handler attached to the login button further down.
				if(cUserInfo.isLogin)
				{
					TextView txtView = ((TextView)Coll_dialog.findViewById(R.id.login_text));
					txtView.setText("Logout");
					
				}
				else
				{
					TextView txtView = ((TextView)Coll_dialog.findViewById(R.id.login_text));
					txtView.setText("Login");
				}
				// search button on top dialog
				ImageButton imgbtnSearch = (ImageButton) Coll_dialog.findViewById(R.id.search); 
				// With no active network, shows an alert; when connected and logged in, opens
				// SearchActivity; when connected but logged out, shows the login-required alert.
				// If a network exists but is neither connected nor connecting, nothing is opened.
				imgbtnSearch.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						Coll_dialog.dismiss();
						ConnectivityManager manager;
						manager  = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo info;
						info = manager.getActiveNetworkInfo();
						
						//if there is no active network
						if(info == null)
						{
							// Alert built by hand with the same layout and window settings as
							// alertDialog(), but with the no-connection text.
							final Dialog alertDialog = new Dialog(CollectionActivity.this, R.style.FullHeightDialog);
							Window  window = alertDialog.getWindow();
							window.setGravity(Gravity.CENTER);
							window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
							WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
							window.getAttributes().windowAnimations = R.style.dialog_animation ;
							wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
							wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
							
							alertDialog.setContentView(R.layout.alert_dialog);
							window.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
							// set title
							TextView titleText = (TextView) alertDialog.findViewById(R.id.title);
							titleText.setTextColor(Color.BLACK);
							titleText.setText("Search");
							TextView messageText = (TextView) alertDialog.findViewById(R.id.message);	
							messageText.setTextColor(Color.BLACK);
							messageText.setText("Internet Connection not detected.");
							messageText.setTextSize(16);
							//set Message
							TextView remain_messageText = (TextView) alertDialog.findViewById(R.id.message1);	
							remain_messageText.setTextColor(Color.BLACK);
							remain_messageText.setText("Please turn On Internet connection and try again !");
							remain_messageText.setTextSize(16);
							
							TextView ok_btn = (TextView) alertDialog.findViewById(R.id.ok);
							ok_btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
									m_bEnableActionBar = true;
									invalidateOptionsMenu();
								}
							});
							alertDialog.show();
							m_bEnableActionBar = true;
							invalidateOptionsMenu();
							window.setAttributes(wmlp);
						}
						//if the Internet Connection is present
						else if(info.isConnectedOrConnecting())
						{
							if(m_cUserInfo.isLogin)
							{
								Intent searchIn = new Intent(CollectionActivity.this, SearchActivity.class);
								startActivity(searchIn);
								Coll_dialog.dismiss();
							}
							else
							{
								//User Should be login 
								alertDialog();	
								m_bEnableActionBar = true;
								invalidateOptionsMenu();
							}
						}
						// This runs after every branch above, so the flag is left false when the
						// handler returns, whatever the branches set.
						m_bEnableActionBar = false;
						invalidateOptionsMenu();
					}
				});
				//About us button on top dialog	
				ImageView aboutus = (ImageView) Coll_dialog.findViewById(R.id.aboutus);
				
				
				aboutus.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
						// The PDF is copied from assets into internal storage before each view, so
						// About_us can read it through a file URI.
						CopyReadAssets();
						// The path must match the name CopyReadAssets writes under getFilesDir();
						// About_us receives it as the VIEW intent's data.
						Uri uri = Uri.parse("file://" + getFilesDir() + "/Textronic about us.pdf");
						Intent intent = new Intent(CollectionActivity.this, About_us.class);
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(uri);
						startActivity(intent);
					}
				});
				
				//Setting button on top dialog
				ImageView setting = (ImageView) Coll_dialog.findViewById(R.id.setting);
				setting.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Coll_dialog.dismiss();
						final Dialog settingDialog = new Dialog(CollectionActivity.this);
						settingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						Window  window = settingDialog.getWindow();
						window.setGravity(Gravity.CENTER);
						window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);	
						WindowManager.LayoutParams wmlp = settingDialog.getWindow().getAttributes();
						window.getAttributes().windowAnimations = R.style.dialog_animation ;
						
						wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
						wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
						
						settingDialog.setContentView(R.layout.setting_dialog_collection);
						window.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
						Spinner spinnerctrl = (Spinner) settingDialog.findViewById(R.id.langaugeSpinner);
						String[] languageArray = getResources().getStringArray(R.array.language);
						LanguageAdapter languageAdap = new LanguageAdapter(context, languageArray);
						spinnerctrl.setAdapter(languageAdap);
						// First restores the position last chosen in this session, then lets the
						// saved locale code override it. A saved code outside the seven listed
						// keeps the session position.
						spinnerctrl.setSelection(m_nSelectedLanguage);
						String languagePref = "language";
						SharedPreferences pref = getSharedPreferences("com.calvolin.android_fragment", Activity.MODE_PRIVATE);
						// Each code maps to a spinner position: en 0, en-rUS 1, zh 2, de 3, it 4,
						// es 5, tr 6. These must agree with the order of R.array.language.
						if(pref.contains(languagePref))
						{
							if(pref.getString(languagePref, "").equals("en"))
							{
								spinnerctrl.setSelection(0);	
							}
							else if(pref.getString(languagePref, "").equals("en-rUS"))
							{
								spinnerctrl.setSelection(1);	
							}
							else if(pref.getString(languagePref, "").equals("zh"))
							{
								spinnerctrl.setSelection(2);	
							}
							else if(pref.getString(languagePref, "").equals("de"))
							{
								spinnerctrl.setSelection(3);	
							}
							else if(pref.getString(languagePref, "").equals("it"))
							{
								spinnerctrl.setSelection(4);	
							}
							else if(pref.getString(languagePref, "").equals("es"))
							{
								spinnerctrl.setSelection(5);	
							}
							else if(pref.getString(languagePref, "").equals("tr"))
							{
								spinnerctrl.setSelection(6);	
							}
						}
						
						// Tracks the spinner live so the drop-down highlight in
						// LanguageAdapter.getDropDownView follows the current choice.
						spinnerctrl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						   @Override
						   public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							   m_nSelectedLanguage = position;
						   }

						   @Override
						   public void onNothingSelected(AdapterView<?> parent) {
						   }
						});
						edtIPAddress = (EditText) settingDialog.findViewById(R.id.edit_IPAddress);
						// Fills the IP field from preferences and also writes the value straight
						// back to Setting and to preferences, before the user presses OK.
						loadSavedPreferences();
						Button okButton = (Button) settingDialog.findViewById(R.id.login_OK);
						okButton.setOnClickListener(new  View.OnClickListener() {
							
							@Override
							public void onClick(View v) 
							{
								// On OK, the spinner position picks a code from
								// R.array.languageCode. That code is applied at once and saved for
								// the next launch. The IP field text becomes the active server
								// address and is persisted too. For example, position 1 gives the
								// code at index 1 of languageCode.
								m_nSelectedLanguage = spinnerctrl.getSelectedItemPosition();
								String[] languageCode = getResources().getStringArray(R.array.languageCode);
								spinnerctrl.setSelection(m_nSelectedLanguage);
								// Indexes languageCode with the spinner position, so languageCode
								// needs at least as many entries as the language array shown in
								// the spinner.
								String language = languageCode[m_nSelectedLanguage];
								setLocale(language);
								saveLocale(language);
								settingDialog.dismiss();
								Setting cSetting = Setting.getInstance();
								m_nSelectedLanguage = spinnerctrl.getSelectedItemPosition();
								cSetting.nLanguage = m_nSelectedLanguage;
								edtIPAddress = (EditText) settingDialog.findViewById(R.id.edit_IPAddress);
								cSetting.strIPAddress = edtIPAddress.getText().toString();
								
								// Saved under the key "IPAdress" with that spelling; every reader
								// in this class uses the same key.
								savePreferences("IPAdress",edtIPAddress.getText().toString() );	
								
								{
									m_bEnableActionBar = true;
									invalidateOptionsMenu();
									
								}
								Toast.makeText(getApplicationContext(), " Using IPAddress : " +edtIPAddress.getText(),android.widget.Toast.LENGTH_SHORT).show();
							}

						});
						
						Button cancelButton = (Button) settingDialog.findViewById(R.id.login_Cancel);
						cancelButton.setOnClickListener(new  View.OnClickListener() {
							//Cancel Button
							@Override
							public void onClick(View v) 
							{
								settingDialog.cancel();
								{
									m_bEnableActionBar = true;
									invalidateOptionsMenu();
								}
							}
						});			
					
						settingDialog.show();
						// The flag is cleared while the settings dialog is up; OK and Cancel set
						// it back to true.
						m_bEnableActionBar = false;
						invalidateOptionsMenu();
						window.setAttributes(wmlp);
					}
				} );
				
				//Login Button on TOP Dialog
				ImageButton imgBtnLogin = (ImageButton) Coll_dialog.findViewById(R.id.login);
				
				// The handler is chosen once, when the popup is built: a logged-in user gets
				// logout, and anyone else gets the login dialog.
				if(cUserInfo.isLogin)
				{
					
					imgBtnLogin.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Coll_dialog.dismiss();
							Toast.makeText(getApplicationContext(),"Logout Successfully", Toast.LENGTH_LONG).show();
							// Logout only clears the isLogin flag and switches the grid back to
							// the shared collections; the other UserInfo fields keep their values.
							cUserInfo.isLogin = false;
							((TextView)Coll_dialog.findViewById(R.id.login_text)).setText("Login");
							defaultCollection();
							m_bEnableActionBar = true;
							invalidateOptionsMenu();
						}
					});
				}
				else
				{
					imgBtnLogin.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// login() dismisses this popup itself before building the login
							// dialog.
							login();
							m_bEnableActionBar = false;
							invalidateOptionsMenu();
							
						}
					});
					// Here isLogin is already known to be false, so this always sets the label to
					// Login.
					if(cUserInfo.isLogin){
						((TextView)Coll_dialog.findViewById(R.id.login_text)).setText("Logout");
					}
					else{
						((TextView)Coll_dialog.findViewById(R.id.login_text)).setText("Login");
						}
				}
				
				ImageView purchase = (ImageView) Coll_dialog.findViewById(R.id.purchase);
				// Purchase and register open their own dialogs without dismissing the popup.
				purchase.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						open_purachse();
					}
				});
				
				/*Register dialog*/
				ImageView register = (ImageView) Coll_dialog.findViewById(R.id.register);
				register.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						openRegisterDialog();
					}
				});
				
				
			}
		});
		//if user login then show collection as per user wise
		//if user not login then show default collection
		if(m_cUserInfo.isLogin)
		{
			// The stored login state picks which list fills the grid at startup.
			userwiseCollection();
			
		}
		else
		{
			defaultCollection();
		}
		
	}
	/**
	 * Marks the activity as in front; onStop clears the flag.
	 */
	@Override
	protected void onResume() {
		isActivityfront = true;
		super.onResume();

	}
	@Override
	protected void onStop() {
		isActivityfront = false;
		super.onStop();
	}
	
	/**
	 * Builds the grid for a logged-in user. Offline, it first resolves the user ID from the user
	 * name in the local table, so an offline login works without a server ID. The user's own
	 * collections (ID in column 1, name in column 2) come first, then the shared ones (ID in
	 * column 0, name in column 1). Both lists go to UserInfo and to the adapter as the same
	 * objects.
	 */
	public void userwiseCollection()
	{	
		UserInfo cUserInfo = UserInfo.getInstance();
		DBAdapter m_myDBAdapter = new DBAdapter(this,"DobbyLiteDB");
		m_myDBAdapter.open();
		Cursor cursor=null;
		ConnectivityManager manager;
		manager  = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info;
		info = manager.getActiveNetworkInfo();
		// The cursor is assigned only in these two branches, so the loop below relies on one of
		// them having run.
		if(info == null)
		{
			cursor = m_myDBAdapter.getUserByName(cUserInfo.strUserName);
			String strUserID = null;
			// If several rows match the name, the ID from the last row is kept; if none match,
			// strUserId becomes null.
			if(cursor.moveToFirst())
			{
				do
				{
					strUserID = cursor.getString(0);
					
				}while(cursor.moveToNext());
				
			}
			cUserInfo.strUserId = strUserID;
			cursor = m_myDBAdapter.getUserWiseCollections(cUserInfo.strUserId);
		}
		else if(info.isConnectedOrConnecting())
		{
			cursor = m_myDBAdapter.getUserWiseCollections(cUserInfo.strUserId);
				
		}
		
		// The two lists stay parallel: index i of the IDs belongs to index i of the names, and
		// both follow grid positions.
		ArrayList<String> cCollectionID = new ArrayList<String>();
		ArrayList<String> strArrayCollName = new ArrayList<String>();
		if(cursor.moveToFirst())
		{
			do
			{
				String strCollectionID = cursor.getString(1);
				String strCollectionName = cursor.getString(2);
				strArrayCollName.add(strCollectionName);
				cCollectionID.add(strCollectionID);
			}while(cursor.moveToNext());
		}
		// Shared collections are appended after the user's own, so they always occupy the higher
		// grid positions.
		cursor = m_myDBAdapter.getCommonCollections();
		if(cursor.moveToFirst())
		{
			do
			{
				String strCollectionID = cursor.getString(0);
				String strCollectionName = cursor.getString(1);
				strArrayCollName.add(strCollectionName);
				cCollectionID.add(strCollectionID);
			}while(cursor.moveToNext());
		}
		// These are the same ArrayList objects the adapter gets below, so a delete in the adapter
		// also shrinks the lists the click handler reads from UserInfo.
		cUserInfo.m_strArrayCollName = strArrayCollName;
		cUserInfo.m_strArrayCollIDs = cCollectionID;
		collectionGrid = (GridView) findViewById(R.id.collectionGridView);
		String strDirectoryPath = getApplicationContext().getFilesDir().toString();
		// Each collection's images are looked up under <files dir>/DobbyCollection/<collection
		// ID>.
		collectionGrid.setAdapter(new MyAdapter(CollectionActivity.this, strDirectoryPath + "/DobbyCollection",strArrayCollName,cCollectionID));		
		gridCount=strArrayCollName.size();
		TextView titleText = (TextView) (getActionBar().getCustomView().findViewById(R.id.Title_text));
		titleText.setText("Collection("+gridCount+")");

		
		// Taps are ignored while delete mode is on. Otherwise a collection opens only if its
		// folder holds at least one plain file ending in .png, with the case ignored; an empty or
		// missing folder does nothing.
		collectionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
       	 public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
       		 if(!isDel_active)
             {
       			 UserInfo cUserInfo = UserInfo.getInstance();
       			 String strCollectionName = cUserInfo.m_strArrayCollName.get(position);
       			 String strCollectionID = cUserInfo.m_strArrayCollIDs.get(position);  
       			 int n_CollectionIndex = position;
        		 // The path is built from the collection ID, not its name, so renaming a
        		 // collection does not move its files.
        		 File collectionDir = new File (getApplicationContext().getFilesDir().toString()+ "/DobbyCollection/"+strCollectionID);
        		 FilenameFilter pngFilter = new FilenameFilter() {

        			 public boolean accept(File dir, String name) {
        				 return (new File(dir, name).isDirectory()) ? false : name.toLowerCase().endsWith(".png");
        			 }
        		 };
        		 String[] fileNames = collectionDir.list(pngFilter);
        		
        		 // list() gives null when the folder does not exist, so the null check covers a
        		 // collection with no folder.
        		 if(fileNames != null && fileNames.length > 0)
        		 {
        			 Intent designIn = new Intent(CollectionActivity.this, OpenCollection.class);
        			 designIn.putExtra("COLLECTION_ID", strCollectionID);
        			 designIn.putExtra("COLLECTION_NAME", strCollectionName);
        			 designIn.putExtra("COLLECTION_INDEX", n_CollectionIndex);
        			 startActivity(designIn);
        			 }
        		 }
             }
         });
		RelativeLayout relative_collection=(RelativeLayout) findViewById(R.id.relative_ciollection);
		// Any press on the surrounding layout leaves delete mode and redraws every cell so the
		// delete icons disappear. Returning true consumes the whole gesture.
		relative_collection.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
				isDel_active=false;
				((MyAdapter) collectionGrid.getAdapter()).notifyDataSetChanged();
				}
				return true;
			}
		});
		// A long press anywhere turns on delete mode for every cell, not just the one pressed.
		// Returning true stops a normal click from firing as well.
		collectionGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
				 public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

					   
					   isDel_active=true;
					   
					   ((MyAdapter) collectionGrid.getAdapter()).notifyDataSetChanged();
					  
					   return true;
		            }
		         });
	}
	
	/**
	 * Same grid setup as userwiseCollection but with the shared collections only. Logout and the
	 * logged-out startup path use it.
	 */
	public void defaultCollection()
	{  
		UserInfo cUserInfo = UserInfo.getInstance();
		DBAdapter m_myDBAdapter = new DBAdapter(this,"DobbyLiteDB");
		m_myDBAdapter.open();
		// In this query the ID is in column 0 and the name in column 1.
		Cursor cursor = m_myDBAdapter.getCommonCollections();
		ArrayList<String> strArrayCommonCollName = new ArrayList<String>();
		ArrayList<String> cCommonCollectionID = new ArrayList<String>();
		if(cursor.moveToFirst()) {
			do {
				String strCommonCollectionID = cursor.getString(0);
				String strCommonCollectionName = cursor.getString(1);
				strArrayCommonCollName.add(strCommonCollectionName);
				cCommonCollectionID.add(strCommonCollectionID);
			}while(cursor.moveToNext());
		}
		// As in userwiseCollection, UserInfo and the adapter hold the same list objects, so
		// deletes stay in step with position lookups.
		cUserInfo.m_strArrayCollName = strArrayCommonCollName;
		cUserInfo.m_strArrayCollIDs = cCommonCollectionID;

		collectionGrid = (GridView) findViewById(R.id.collectionGridView);
		String strDirectoryPath = getApplicationContext().getFilesDir().toString();
		collectionGrid.setAdapter(new MyAdapter(CollectionActivity.this, strDirectoryPath + "/DobbyCollection",strArrayCommonCollName,cCommonCollectionID));		
		gridCount=strArrayCommonCollName.size();
		TextView titleText = (TextView) (getActionBar().getCustomView().findViewById(R.id.Title_text));
		titleText.setText("Collection("+gridCount+")");

		// Same tap rule as the logged-in grid: ignored in delete mode, and opens only when the
		// folder has at least one .png file.
		collectionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
       	 public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
       		 if(!isDel_active)
             {
       			 UserInfo cUserInfo = UserInfo.getInstance();
       			 String strCollectionName = cUserInfo.m_strArrayCollName.get(position);
       			 String strCollectionID = cUserInfo.m_strArrayCollIDs.get(position);  
       			 int n_CollectionIndex = position;
        		 File collectionDir = new File (getApplicationContext().getFilesDir().toString()+ "/DobbyCollection/"+strCollectionID);
        		 FilenameFilter pngFilter = new FilenameFilter() {

        			 public boolean accept(File dir, String name) {
        				 return (new File(dir, name).isDirectory()) ? false : name.toLowerCase().endsWith(".png");
        			 }
        		 };
        		 String[] fileNames = collectionDir.list(pngFilter);
        		
        		 if(fileNames != null && fileNames.length > 0)
        		 {
        			 Intent designIn = new Intent(CollectionActivity.this, OpenCollection.class);
        			 designIn.putExtra("COLLECTION_ID", strCollectionID);
        			 designIn.putExtra("COLLECTION_NAME", strCollectionName);
        			 designIn.putExtra("COLLECTION_INDEX", n_CollectionIndex);
        			 startActivity(designIn);
        			 }
        		 }
             }
         });
		RelativeLayout relative_collection=(RelativeLayout) findViewById(R.id.relative_ciollection);
		// Leaves delete mode on a press outside the cells and redraws the grid.
		relative_collection.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
				isDel_active=false;
				((MyAdapter) collectionGrid.getAdapter()).notifyDataSetChanged();
				}
				return true;
			}
		});
		// A long press shows the delete icon on all cells.
		collectionGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

	        	isDel_active=true;
	        	((MyAdapter) collectionGrid.getAdapter()).notifyDataSetChanged();
	           return true;
	            }
	         });

	}
	//Applies the given language to the app resources
	public void setLocale(String lang) {
			// Codes with a region marker are split into language and country: "en-rUS" gives the
			// language "en" (characters 0-1) and the country "US" (from index 4). The split
			// assumes a two-letter language part. Plain codes such as "de" become a language-only
			// Locale.
			Locale myLocale = lang.contains("-r") ? new Locale(lang.substring(0, 2), lang.substring(4)) : new Locale(lang);
			Resources res = getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();
			conf.locale = myLocale;
			context.getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
			res.updateConfiguration(conf, dm);
			
	}
    
	 /**
	  * Stores the code in the private preferences read by onCreate and the settings dialog;
	  * commit() writes synchronously before returning.
	  */
	 public void saveLocale(String language)
	    {
	    	String languagePref = "language";
	    	SharedPreferences pref = getSharedPreferences("com.calvolin.android_fragment",Activity.MODE_PRIVATE);
	        SharedPreferences.Editor editor = pref.edit();
	        editor.putString(languagePref, language);
	        editor.commit();
	    }

    /**
     * Shows the login dialog, prefilled with the last typed name and password from the default
     * preferences.
     */
    public void login()
    {
		Coll_dialog.dismiss();
		loginDialog = new Dialog(CollectionActivity.this, R.style.FullHeightDialog);
		Window  window = loginDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH ,WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		WindowManager.LayoutParams wmlp = loginDialog.getWindow().getAttributes();
		
		window.getAttributes().windowAnimations = R.style.dialog_animation ;
		wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		loginDialog.setContentView(R.layout.login_layout);
		window.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
		EditText edtUser = (EditText) loginDialog.findViewById(R.id.userNameEditText);
		EditText edtPassWord = (EditText) loginDialog.findViewById(R.id.passwordEditText);
		// Missing keys come back as empty strings, so a first login shows empty fields.
		edtUser.setText(loadSavedPreferences("user_name"));
		edtPassWord.setText(loadSavedPreferences("password"));
	    // Reloads the server address from preferences into Setting before any online attempt.
	    String ipAddress = (PreferenceManager.getDefaultSharedPreferences(this)).getString("IPAdress", "203.0.113.10");
		cSetting.strIPAddress = ipAddress;
		
		Button loginButton = (Button) loginDialog.findViewById(R.id.login_OK);
		loginButton.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				Animation shake = AnimationUtils.loadAnimation(CollectionActivity.this, R.anim.shake);
				ConnectivityManager manager;
				manager  = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info;
				info = manager.getActiveNetworkInfo();
				// no network: check the credentials against the local database
				if(info == null)
				{
					// Offline login: the typed values are saved first, then checked against the
					// local user table. The empty-field checks only mark and shake the field; the
					// lookup below runs either way.
					EditText edtUser = (EditText) loginDialog.findViewById(R.id.userNameEditText);
					EditText edtPassWord = (EditText) loginDialog.findViewById(R.id.passwordEditText);
					//Function for saving the Password and Usernames.
					savePreferences("user_name",edtUser.getText().toString());
					savePreferences("password",edtPassWord.getText().toString());
					String strUserName = edtUser.getText().toString();
					String strPassword = edtPassWord.getText().toString();
					// trim() is applied here, so a name made only of spaces is marked as empty.
					if(edtUser.getText().toString().trim().equals("")){
						edtUser.setBackgroundResource(R.layout.edit_text_validation);
						edtUser.startAnimation(shake);
					}else if(edtPassWord.getText().toString().trim().equals("")){
						edtPassWord.setBackgroundResource(R.layout.edit_text_validation);
						edtPassWord.startAnimation(shake);
					}
					// The user name is stored in UserInfo before the check, so it is set even when
					// the login fails.
					UserInfo cUserInfo = UserInfo.getInstance();
					cUserInfo.strUserName = strUserName;
					
					DBAdapter m_myDBAdapter = new DBAdapter(getApplicationContext(),"DobbyLiteDB");
					m_myDBAdapter.open();
					// Only a result of exactly one matching row counts as success; zero rows, or
					// more than one, reports an invalid user.
					offlineFlag = m_myDBAdapter.getUserByLogin(strUserName,strPassword).getCount();
					// A successful offline login marks the session as offline and switches the
					// grid to the user's collections.
					if(offlineFlag==1)
					{
						Toast.makeText(getApplicationContext(),"Login Successfully...", Toast.LENGTH_LONG).show();
						cUserInfo.isLogin = true;
						cUserInfo.isOffline = true;
						loginDialog.dismiss();
						userwiseCollection();
					}else{
						Toast.makeText(getApplicationContext(),"Invalid User...", Toast.LENGTH_LONG).show();
					}
					
				}else if(info.isConnectedOrConnecting())
				{	
	  
				// Online login: the task is started first, and it reads the name and password from
				// this dialog's fields on its own. The empty checks here only mark the fields and
				// do not stop the task.
				authenticationThread m_cauthenticationThread = new authenticationThread(
						CollectionActivity.this);
				m_cauthenticationThread.execute("");
				EditText edtUser = (EditText) loginDialog.findViewById(R.id.userNameEditText);
				EditText edtPassWord = (EditText) loginDialog.findViewById(R.id.passwordEditText);
				String strUserName = edtUser.getText().toString();
				String strPassword = edtPassWord.getText().toString();
				
				// Unlike the offline path, there is no trim() here, so spaces alone count as
				// input.
				if(strUserName.equals(""))
				{
					edtUser.setBackgroundResource(R.layout.edit_text_validation);
					edtUser.startAnimation(shake);
				}else if(strPassword.equals(""))
				{
					edtPassWord.setBackgroundResource(R.layout.edit_text_validation);
					edtPassWord.startAnimation(shake);
				}

				//Function for saving the Password and Usernames.
				savePreferences("user_name",edtUser.getText().toString());
				savePreferences("password",edtPassWord.getText().toString());
				}	
				{
					// The action bar flag is set back to true after any OK press, whether or not
					// the login succeeded.
					m_bEnableActionBar = true;
					invalidateOptionsMenu();
				}
			}

		});
		
		// Cancel closes the login dialog and sets the action bar flag back to true.
		Button cancelButton = (Button) loginDialog.findViewById(R.id.login_Cancel);
		cancelButton.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				loginDialog.cancel();
				m_bEnableActionBar = true;
				invalidateOptionsMenu();
			}
		});
		loginDialog.show();

		window.setAttributes(wmlp);
	    
}
	    
    /**
     * Shows PurchaseDialog through the fragment manager under the tag "PurchaseDialog".
     */
    protected void open_purachse(){
		FragmentManager fm = getFragmentManager();
		PurchaseDialog purchaseDialog = new PurchaseDialog();                       
		purchaseDialog.show(fm, "PurchaseDialog");
    }
    
    
    /**
     * Step one of registration: six customer fields in a dialog sized widthDp by heightDp that
     * cannot be cancelled with back. Back closes it; Next validates the fields and moves on to the
     * options step.
     */
    protected void openRegisterDialog() {
		
    	dialog_customer_info = new Dialog(this);
    	dialog_customer_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_customer_info.getWindow().getAttributes().windowAnimations = R.style.dialog_animation ;
    	
        // Not cancelable, so only the Back and Next buttons close it.
        dialog_customer_info.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        View dialogView = inflater.inflate(R.layout.customer_details, null);
        LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(widthDp, heightDp);
        dialog_customer_info.setContentView(dialogView, dialogParams);
        
        final TextView button_back = (TextView) dialog_customer_info.findViewById(R.id.textView_back_details);
        final TextView button_next = (TextView) dialog_customer_info.findViewById(R.id.textView_next_details);
        dialog_customer_info.show();
        
        button_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			dialog_customer_info.dismiss();
				
			}
		});
        
      // A single animation object is shared by every field that fails validation.
      Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);    
        
        button_next.setOnClickListener(new View.OnClickListener() 
        {
				
			@Override
			public void onClick(View v) 
			{
				
				EditText editText_name=(EditText)dialog_customer_info.findViewById(R.id.editText_name); 
				
				EditText  editText_company=(EditText)dialog_customer_info.findViewById(R.id.editText_company);
				
				EditText editText_address=(EditText)dialog_customer_info.findViewById(R.id.editText_address);
				
				EditText editText_city=(EditText)dialog_customer_info.findViewById(R.id.editText_city);
				
				EditText  editText_country=(EditText)dialog_customer_info.findViewById(R.id.editText_country);
				
				EditText editText_phone=(EditText)dialog_customer_info.findViewById(R.id.editText_phone);
				
				// Every field is checked, not just the first empty one, so all empty fields are
				// marked and shaken at once. flg stays true only when all six contain non-space
				// text.
				boolean flg = true;
				if(editText_name.getText().toString().trim().equals("")){
					editText_name.setBackgroundResource(R.layout.edit_text_validation);
					editText_name.startAnimation(shake);
					flg = false;
				}
				if(editText_company.getText().toString().trim().equals("")){
					editText_company.setBackgroundResource(R.layout.edit_text_validation);
					editText_company.startAnimation(shake);
					flg = false;
				}
				if(editText_address.getText().toString().trim().equals("")){
					editText_address.setBackgroundResource(R.layout.edit_text_validation);
					editText_address.startAnimation(shake);
					flg = false;
				}
				if(editText_city.getText().toString().trim().equals("")){
					editText_city.setBackgroundResource(R.layout.edit_text_validation);
					editText_city.startAnimation(shake);
					flg = false;
				}
				if(editText_country.getText().toString().trim().equals("")){
					editText_country.setBackgroundResource(R.layout.edit_text_validation);
					editText_country.startAnimation(shake);
					flg = false;
				}
				if(editText_phone.getText().toString().trim().equals("")){
					editText_phone.setBackgroundResource(R.layout.edit_text_validation);
					editText_phone.startAnimation(shake);
					flg = false;
				}
				
			
				if(flg){
		        openRegisterOptions();
		        // The dialog is hidden rather than dismissed, so its fields can still be read when
		        // the mail is built, and the options step's Back can show it again.
		        dialog_customer_info.hide();
				}
		}});
    	}
    
    
	/**
	 * Step two of registration: five optional answers are toggled by tapping. Back returns to the
	 * customer dialog; Next mails the customer fields together with the chosen answers.
	 */
	protected void openRegisterOptions() {
		
		dialog_option = new Dialog(this);
		dialog_option.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so only Back or Next leaves this step.
		dialog_option.setCancelable(false);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		View dialogView =inflater.inflate(R.layout.option, null);
		LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(widthDp, heightDp);
		dialog_option.setContentView(dialogView,dialogParams);
		TextView button_back = (TextView) dialog_option.findViewById(R.id.textView_back_details);
		final TextView button_next = (TextView) dialog_option.findViewById(R.id.textView_next_details);
		
		final TextView textView_already_customer =(TextView) dialog_option.findViewById(R.id.textView_already_customer);
		final TextView textView_newslatter =(TextView) dialog_option.findViewById(R.id.textView_newslatter);
		final TextView textView_store =(TextView) dialog_option.findViewById(R.id.textView_store);
		final TextView textView_surfing =(TextView) dialog_option.findViewById(R.id.textView_surfing);
		final TextView textView_friend =(TextView) dialog_option.findViewById(R.id.textView_friend);
		
		// each option toggles between grey and black text when tapped
		textView_already_customer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An option's selected state is held only in its text colour. Grey (#808080) turns
				// black, and any other colour turns grey. The Next handler later treats black as
				// chosen.
				if(((TextView)v).getCurrentTextColor() == Color.parseColor("#808080"))
				{
					((TextView)v).setTextColor(Color.BLACK);
				}else
				{
					((TextView)v).setTextColor(Color.parseColor("#808080"));
				}
				
			}
		});
	textView_newslatter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(((TextView)v).getCurrentTextColor() == Color.parseColor("#808080"))
				{
					((TextView)v).setTextColor(Color.BLACK);
				}else
				{
					((TextView)v).setTextColor(Color.parseColor("#808080"));
				}
				
			}
		});
	textView_store.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(((TextView)v).getCurrentTextColor() == Color.parseColor("#808080"))
			{
				((TextView)v).setTextColor(Color.BLACK);
			}else
			{
				((TextView)v).setTextColor(Color.parseColor("#808080"));
			}
			
		}
	});
	
	textView_surfing.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(((TextView)v).getCurrentTextColor() == Color.parseColor("#808080"))
			{
				((TextView)v).setTextColor(Color.BLACK);
			}else
			{
				((TextView)v).setTextColor(Color.parseColor("#808080"));
			}
			
		}
	});
	textView_friend.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(((TextView)v).getCurrentTextColor() == Color.parseColor("#808080"))
			{
				((TextView)v).setTextColor(Color.BLACK);
			}else
			{
				((TextView)v).setTextColor(Color.parseColor("#808080"));
			}
			
		}
	});
			// Shown before the Back and Next listeners are attached.
			dialog_option.show();
		
	
		// Re-shows the hidden customer dialog with its fields unchanged, then closes this one.
		button_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog_customer_info.show();
				dialog_option.dismiss();
				
				
			}
		});
		
		// This step is hidden, not dismissed, before the mail chooser opens.
		button_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Builds a mail with the subject from R.string.registration_req and opens the
				// system chooser for apps that accept message/rfc822.
				dialog_option.hide();
				
				Intent sendMail = new Intent(Intent.ACTION_SEND);
				sendMail.setType("message/rfc822");
				String strSubject = getResources().getString(R.string.registration_req);
				sendMail.putExtra(Intent.EXTRA_SUBJECT, strSubject);
				String strText = "";
				// Each customer field becomes one body line of the form "hint: value". A field
				// with the hint "City" and the text "Lyon" adds "City: Lyon\n".
				for(int id : new int[]{R.id.editText_name, R.id.editText_company, R.id.editText_address, R.id.editText_city, R.id.editText_country, R.id.editText_phone})
				{
					EditText editText = (EditText)dialog_customer_info.findViewById(id);
					strText += editText.getHint() + ": " + editText.getText() + "\n";
				}
				// Only options whose text is exactly black are added, one per line, after the
				// customer lines.
				for(TextView option : new TextView[]{textView_already_customer, textView_newslatter, textView_store, textView_surfing, textView_friend})
				{
					if(option.getCurrentTextColor() == Color.BLACK)
					{
						strText += option.getText() + "\n";
					}
				}
				sendMail.putExtra(Intent.EXTRA_TEXT, strText);
				startActivity(Intent.createChooser(sendMail, "Send Mail..."));		
			}
		});
		
	}
    
    /**
     * Spinner adapter for the settings dialog. It inflates a fresh row for every call and keeps
     * the row's TextView in the view tag, where getDropDownView finds it.
     */
    public class LanguageAdapter extends BaseAdapter
    {
    	TextView languageTV;
    	private Context context;
		String languages[];
		LanguageAdapter(Context context,String[] languageArray)
		{
			this.context=context;
			languages=languageArray;
		}
		/***************** number of languages  ***************************/
		public int getCount(){
			return languages.length;
		}
		/***********************language at a position **********************************************/
		public Object getItem(int position){
			return languages[position];
		}
		/**
		 * Always returns 0, so rows are not told apart by ID.
		 */
		public long getItemId(int position)
		{
			return 0;
		}
		/**
		 * convertView is never reused, so every call inflates a new row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View view =null;
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.design_action_spinner_text, null);
			languageTV=(TextView)view.findViewById(R.id.CollectionTextView);
			String strName = languages[position];
			// A name ending in .clr or .CLR is cut at its first dot: "Red.clr" becomes "Red", and
			// "a.b.clr" becomes "a".
			if (strName.endsWith(".clr") || strName.endsWith(".CLR")) {
				int nPos = strName.indexOf('.');
				strName = strName.substring(0, nPos);
			}
			languageTV.setText(strName);
			view.setTag(languageTV);
			return view;
		}
		/**
		 * BaseAdapter's drop-down view is the view from getView, so the tag holds its TextView.
		 * The current language gets a dark blue background with white text; the other rows get
		 * white backgrounds.
		 */
		public View getDropDownView(int position, View convertView, ViewGroup parent)         
		{
		  	
	        View V = super.getDropDownView(position, convertView, parent);
	        // Compares against the outer m_nSelectedLanguage, which the spinner listener updates
	        // on each choice.
	        if (position == m_nSelectedLanguage) {	        	
	  		  	
	        	//view background color
	        	V.setBackgroundColor (Color.rgb(11, 79, 127));
	        	
	        	
	        	//text color of items
	        	((TextView) V.getTag()).setTextColor(Color.WHITE);
	        }
	        else
	        {
	        	V.setBackgroundColor (Color.WHITE);
	        }
	        
	      	return V;
		}
	}
    
    /**
     * Grid adapter over the collection name and ID lists, which it shares with UserInfo. It builds
     * each cell's thumbnail from the PNG files in that collection's folder and can delete a
     * collection in delete mode.
     */
    class MyAdapter  extends BaseAdapter {
        Context context;
        String strDirectoryPath;
        ArrayList<String> m_strArrayCollName;
        ArrayList<String> m_cCollectionID;
        android.widget.AbsListView.LayoutParams  linear_view;
        int nWt;
        /**
         * Sets the grid's column count as a side effect, so it must only be created after
         * collectionGrid has been assigned.
         */
        MyAdapter(Context context,String strDirectoryPath,ArrayList<String> strArrayCollName, ArrayList<String> cCollectionID)
		{
			this.context=context;
			this.strDirectoryPath = strDirectoryPath;
			this.m_strArrayCollName = strArrayCollName;
			this.m_cCollectionID = cCollectionID;
			int screenWt = getResources().getDisplayMetrics().widthPixels;
			int screenHt = getResources().getDisplayMetrics().heightPixels;	
			// Landscape uses 5 columns, cells of a fifth of the width by a third of the height,
			// and a thumbnail side nWt of an eighth of the width. Portrait uses 3 columns, cells
			// of a third of the width by a fifth of the height, and nWt of a fifth of the width.
			// On a portrait screen 1080 wide, nWt = 216.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				linear_view= new AbsListView.LayoutParams(screenWt/5, screenHt/3);
				nWt = screenWt / 8;
				collectionGrid.setNumColumns(5);
			}else {
				linear_view= new AbsListView.LayoutParams(screenWt/3, screenHt/5);
				nWt = screenWt / 5;
				collectionGrid.setNumColumns(3);
			}
		}

		public int getCount() {
			return m_strArrayCollName.size();
		}

		public Object getItem(int position) {
			return m_strArrayCollName.get(position);
		            
		}

		public long getItemId(int position) {
		        return 0;
		}

		/**
		 * Rebuilds the cell and its thumbnail on every call; nothing is cached or reused.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			String strCollName = m_strArrayCollName.get(position);
			String strCollId = m_cCollectionID.get(position);
			String strFileColl = strDirectoryPath + "/" + strCollId;
			File collectionDir = new File(strFileColl);
		
			// This filter is case-sensitive and does not skip folders, unlike the one in the click
			// handlers, so the count shown can differ from what those handlers see.
			FilenameFilter pngFilter = new FilenameFilter() {

			     public boolean accept(File dir, String name) {
			        return name.endsWith(".png");
			     }
			};

			File[] images = collectionDir.listFiles(pngFilter);
			Paint p = new Paint();


			{
				// A ViewHolder is made and stored in the tag, but only when the folder exists; the
				// view is always inflated fresh.
				ViewHolder viewHolder;
				LayoutInflater l_Inflator = LayoutInflater.from(context);
				convertView = l_Inflator.inflate(R.layout.collectionimages, null);
				convertView.setLayoutParams(linear_view);
				viewHolder = new ViewHolder();
				viewHolder.imgView = (ImageView) convertView.findViewById(R.id.imageView1);
				viewHolder.imgViewdel = (ImageView) convertView.findViewById(R.id.coll_delete);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.TextView1);
				// The position is stored on the delete icon only while delete mode is on, because
				// the delete handler reads it back from the tag.
				if(isDel_active)
				{
					viewHolder.imgViewdel.setVisibility(View.VISIBLE);
					viewHolder.imgViewdel.setTag(Integer.valueOf(position));
				}
				else
				{
					viewHolder.imgViewdel.setVisibility(View.INVISIBLE);
				}	
				// deletes the collection from the database and its folder from storage
				viewHolder.imgViewdel.setOnClickListener(new View.OnClickListener() {
					
					// Deletes the database row and the files, then removes the entry from both
					// shared lists at the same position and refreshes the grid and its title
					// count.
					@Override
					public void onClick(View v)
					{
						
						
						
						// The position comes from the tag set when this cell was drawn in delete
						// mode.
						int position=(Integer) v.getTag();
						String strCollId = m_cCollectionID.get(position);
						String strFileColl = strDirectoryPath + "/" + strCollId;
						
						DBAdapter m_myDBAdapter = new DBAdapter(CollectionActivity.this,"DobbyLiteDB");
						m_myDBAdapter.open();
						// The database row goes first; the folder is then emptied from the bottom
						// up, because File.delete removes a folder only once it is empty.
						m_myDBAdapter.deleteCollection(strCollId);
						File file_collection = new File(strFileColl);
						// Removes files up to two levels deep, then the child folders, then the
						// collection folder.
						if (file_collection.isDirectory()) 
						{
							for (File child : file_collection.listFiles()) 
							{
								// BestFit and ZoomImage hold images too: empty them so they can go
								if (child.isDirectory())
								{
									for (File image : child.listFiles())
									{
										image.delete();
									}
								}
								// Deletes either a file or a subfolder that the inner loop has
								// just emptied.
								child.delete();
							}
						}
						file_collection.delete();
						// The names and IDs are removed at the same index so the lists stay
						// parallel. Because UserInfo holds the same lists, later taps index
						// correctly.
						m_strArrayCollName.remove(position);
						m_cCollectionID.remove(position);
						
						notifyDataSetChanged();
						gridCount=m_strArrayCollName.size();
						TextView titleText = (TextView) (getActionBar().getCustomView().findViewById(R.id.Title_text));
						titleText.setText("Collection("+gridCount+")");
					}
				});
				
				
				// bmpRpt holds the first image, bmpRot1 the second turned 15 degrees, and bmpRot2
				// the third turned -10 degrees. Any that do not exist stay null.
				Bitmap bmpRpt = null;
				if(images != null ) 
				{
					Bitmap bmpRot1 = null;
					Bitmap bmpRot2 = null;
					if(images.length >= 1)
					{
						// The first PNG is tiled across an nWt-square bitmap. The last row and
						// column are clipped at the edge.
						Bitmap bmp = BitmapFactory.decodeFile(images[0].getAbsolutePath());
						bmpRpt = Bitmap.createBitmap(nWt, nWt, Bitmap.Config.ARGB_8888);
						Canvas cvBmpPrt = new Canvas(bmpRpt);
						// The steps follow the image size. With nWt 216 and a 100-pixel-wide
						// image, copies are drawn at x = 0, 100 and 200, and the last copy is
						// clipped at 216.
						for(int i = 0; i < nWt; i = i + bmp.getWidth()) { 
							for(int j = 0; j < nWt; j = j + bmp.getHeight()) { 
								cvBmpPrt.drawBitmap(bmp, i, j,p);
							} 
						}				
					}
					if(images.length >= 2)
					{
						//Second Image
						Bitmap bmp1 = BitmapFactory.decodeFile(images[1].getAbsolutePath());
						Bitmap bmp1Rpt = Bitmap.createBitmap(nWt, nWt, Bitmap.Config.ARGB_8888);
						Canvas cvBmp1Prt = new Canvas(bmp1Rpt);
						for(int i = 0; i < nWt; i = i + bmp1.getWidth()) { 
							for(int j = 0; j < nWt; j = j + bmp1.getHeight()) { 
								cvBmp1Prt.drawBitmap(bmp1, i, j,p);
							} 
						}

						// The second tile is turned 15 degrees. The result is a larger bitmap that
						// covers the turned square's corners.
						Matrix matrix = new Matrix();
						matrix.setRotate(15);
						// For a square of side s, the rotated result is about s times (cos 15° +
						// sin 15°), roughly 1.22 s. A 216 tile comes out near 265 pixels and is
						// scaled down when drawn into its target rectangle.
						bmpRot1 = Bitmap.createBitmap(bmp1Rpt, 0, 0, bmp1Rpt.getWidth(), bmp1Rpt.getHeight(), matrix, true);
					}

					if(images.length >= 3)
					{
						Bitmap bmp2 = BitmapFactory.decodeFile(images[2].getAbsolutePath());
						Bitmap bmp2Rpt = Bitmap.createBitmap(nWt, nWt, Bitmap.Config.ARGB_8888);
						Canvas cvBmp2Prt = new Canvas(bmp2Rpt);
						for(int i = 0; i < nWt; i = i + bmp2.getWidth()) { 
							for(int j = 0; j < nWt; j = j + bmp2.getHeight()) { 
								cvBmp2Prt.drawBitmap(bmp2, i, j,p);
							} 
						}
						// The third tile is turned -10 degrees the same way and becomes the bottom
						// layer of the stack.
						Matrix matrix1 = new Matrix();
						matrix1.setRotate(-10);
						bmpRot2 = Bitmap.createBitmap(bmp2Rpt, 0, 0, bmp2Rpt.getWidth(), bmp2Rpt.getHeight(), matrix1, true);
					}

					// The composite canvas is 70 pixels larger than nWt in each direction, leaving
					// room for the offset and turned layers. With nWt 216 it is 286 square.
					Bitmap bmp3 = Bitmap.createBitmap(nWt + 70, nWt + 70, Bitmap.Config.ARGB_8888);  
					Canvas cv = new Canvas(bmp3);

					// The layers are drawn from back to front: the third image at
					// (0,20)-(nWt,nWt+30), then the second at (20,0)-(nWt+30,nWt+30), then the
					// first unturned at (20,20)-(nWt+20,nWt+20), so the first image is always on
					// top.
					Rect rcDest1 = new Rect();
					rcDest1.set(0, 20, nWt, nWt + 30);
					Rect rcSrc1 = new Rect();
					// Each layer is drawn only if its image exists, so a folder with one PNG shows
					// a single flat tile.
					if(bmpRot2 != null)
					{
						rcSrc1.set(0, 0, bmpRot2.getWidth(), bmpRot2.getHeight());
						cv.drawBitmap(bmpRot2, rcSrc1, rcDest1, p);
					}
					Rect rcDest2 = new Rect();
					rcDest2.set(20,0, nWt + 30, nWt + 30);
					Rect rcSrc2 = new Rect();
					if(bmpRot1 != null)
					{
						rcSrc2.set(0, 0, bmpRot1.getWidth(), bmpRot1.getHeight());
						cv.drawBitmap(bmpRot1, rcSrc2, rcDest2, p);
					}
					// The first image is drawn last at its own nWt size, offset 20 pixels down and
					// to the right.
					Rect rcDest3 = new Rect();
					rcDest3.set(20,20, nWt + 20, nWt + 20);
					Rect rcSrc3 = new Rect();
					if(bmpRpt != null)
					{
						rcSrc3.set(0, 0, bmpRpt.getWidth(), bmpRpt.getHeight());
						cv.drawBitmap(bmpRpt, rcSrc3, rcDest3, p);
					}
					//default image for no designs
					 if(bmpRot2 == null && bmpRot1 == null && bmpRpt == null)
					{
							// A folder that exists but holds no PNG files gets the placeholder
							// drawable, scaled into 180x170 at the top left.
							Bitmap emptyBmp = BitmapFactory.decodeResource(getResources(), R.drawable.empty_collection);
							Rect srcRect = new Rect();
							srcRect.set(0, 0, emptyBmp.getWidth(), emptyBmp.getHeight());
							Rect dstRect = new Rect();
							dstRect.set(0, 0, 180, 170);
							cv.drawBitmap(emptyBmp, srcRect, dstRect, p);	
					}
				
					viewHolder.imgView.setImageBitmap(bmp3);
					// The label is the name followed by the count of .png entries, for example
					// "Spring(3)". A missing folder leaves images null, so this block is skipped
					// and the cell keeps its blank inflated state.
					viewHolder.textView.setText(strCollName+"("+images.length+")");
					convertView.setTag(viewHolder);
				}
			}
			return convertView;
		}
	}

	/**
	 * Holds the three views of a grid cell; it is set as the cell's tag.
	 */
	class ViewHolder {
		ImageView imgView;
		ImageView imgViewdel;
		TextView textView;
	}
    
    /**
     * Online login task. It shows a progress dialog with animated dots, asks the server's security
     * service to validate the credentials, and on success also fetches the role's product
     * configuration. It stores the user, the settings and the role products in the local database,
     * which is what later offline logins check. The result is reported on the UI thread.
     */
    class authenticationThread extends AsyncTask<String, Void, Void> {
    	Context mainContext;
		boolean bIsValidUser = false;

		int nTotalCollection = 0;
		String strMessage = "";
		
			/**
			 * Stops the dot animation before clearing mHandler, so the runnable cannot post again
			 * through a null handler. Then it reports one of three results: a valid user reloads
			 * the grid with the user's collections and closes the login dialog; a null message
			 * reports that the server was not found; anything else reports an invalid user.
			 */
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				try {
					// removeCallbacks must come before mHandler is set to null; the runnable posts
					// itself through mHandler every time it runs.
					mHandler.removeCallbacks(mAction);
					mHandler = null;
					if(pd!= null)
				   pd.dismiss();
					
					
				   if(bIsValidUser)
					{
						   Toast.makeText(getApplicationContext(), "Login Successfully..",
								android.widget.Toast.LENGTH_LONG).show();
						     
                           userwiseCollection();
                           
               			   loginDialog.dismiss();
					}
				   //Check if IP address is found		
				   else if(strMessage == null)
				   {
						// A null message is taken to mean that no reply came from the address, as
						// opposed to a reply that rejected the user.
						Toast.makeText(getApplicationContext(),
								"Server Not Found...", android.widget.Toast.LENGTH_LONG)
								.show();
				   }
				   else
				   {
						Toast.makeText(getApplicationContext(),"Invalid User", android.widget.Toast.LENGTH_LONG).show();
				   }
					 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			/**
			 * Runs on the UI thread before the network work starts. It shows a non-cancelable
			 * progress dialog and starts the dot animation.
			 */
			protected void onPreExecute() {
				pd = new Dialog(mainContext);
				pd.requestWindowFeature(Window.FEATURE_NO_TITLE);

				LayoutInflater inflater = (LayoutInflater) mainContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				View dialogView = inflater.inflate(
						R.layout.progress_bar_non_incremental, null);
				pd.setContentView(dialogView);
				pd.setCanceledOnTouchOutside(false);
				Window win = pd.getWindow();
				win.getAttributes().windowAnimations = R.style.dialog_animation;
				win.setBackgroundDrawable(new ColorDrawable(
						android.R.color.transparent));
				pd.show();

				// The handler is created on the UI thread, so the runnable also runs there and may
				// change the dialog text.
				mHandler = new Handler();
				mHandler.postDelayed(mAction, 350);
			}

			public authenticationThread(Context context) {
				this.mainContext = context;
			}

			Handler mHandler;

			  /**
			   * Runs on a background thread. The name and password are read from the login
			   * dialog's fields. The server address is read from preferences rather than from
			   * Setting. Any exception leaves bIsValidUser false and strMessage at its initial
			   * empty string, so the result is reported as an invalid user.
			   */
			  @Override
				protected Void doInBackground(String... params) {
					String strIpAddress;
					try {		
						// user name and password form login page.
						EditText edtUser = (EditText) loginDialog.findViewById(R.id.userNameEditText);
						EditText edtPassWord = (EditText) loginDialog.findViewById(R.id.passwordEditText);
						final String strUserName = edtUser.getText().toString();
					    final String strPassword = edtPassWord.getText().toString();
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mainContext);
						// Uses the saved address, falling back to the built-in default when none
						// is saved.
						strIpAddress = sp.getString("IPAdress", "203.0.113.10");
						//****************************Call for authentication webservice*******************************
						String strAuthToken,rollId,strUserId,strIpAddress1;
						StringBuilder url = new StringBuilder(
								"http://" + strIpAddress+ "/SecurityService/SecurityQueryService.svc/webJson/DltValidateUser");
						ParseJSON readJSON = new ParseJSON(url.toString());
						readJSON.readLoginAuthJSON(strUserName,strPassword);
						UserInfo cUserInfo = UserInfo.getInstance();
						
						// On rejection, the session is cleared and the server's message is kept,
						// so that onPostExecute can tell a rejection from an unreachable server.
						if (readJSON.getIsValidUser() == false)
						{
							bIsValidUser = false;
							cUserInfo.isLogin = false;
							strMessage = readJSON.getMessage();
						}
						else
						{
							// On success, the token, the user ID and the session flags are stored
							// in UserInfo. isOffline is false because the server confirmed the
							// login.
							bIsValidUser = true;
							 strAuthToken = readJSON.getAuthToken();
							cUserInfo.strAuthenticationToken = strAuthToken; 
							cUserInfo.isLogin = true;
							cUserInfo.strUserName = strUserName;
							cUserInfo.isOffline = false;
							strUserId = readJSON.getUserId();
							cUserInfo.strUserId = strUserId;
							rollId = readJSON.getRollId();
							strIpAddress1 = readJSON.getIpAddress();
							strMessage = readJSON.getMessage();
								//***************************call for Rollwise Prduct configuration ***************
							try
							{
								// This inner try stands on its own: a failure while fetching or
								// storing the product configuration is logged, but the login stays
								// valid, because bIsValidUser is already true.
								url = new StringBuilder(
										"http://" + strIpAddress + "/ProductService/ProductQueryService.svc/webJson/GetRoleProductConfigurationsForDLT");
									readJSON = new ParseJSON(url.toString());
									// The request body nests RoleProductConfigurationFilterDto
									// with the token, IsProductTypeGroup set to false, and the
									// role ID. The token and role ID are placed into the text as
									// they are, so they must parse as JSON values.
									String strJson = "{\"RoleProductConfigurationFilterDto\":{\"AuthenticationToken\":" +
											 strAuthToken +",\"IsProductTypeGroup\":"+"false"+",\"RoleId\":"+rollId+"}}";
									JSONObject jTxtSearchObj = new JSONObject(strJson);
									readJSON.readRoleProductConfig(jTxtSearchObj);
									cUserInfo.strRollProductConfig = readJSON.getRollProductConfig();
									
									// The raw configuration kept in UserInfo is parsed again by a
									// second ParseJSON with an empty URL, which is used only for
									// parsing.
									ParseJSON readJSON1 = new ParseJSON("");
									readJSON1.parseRoleProductConfig(cUserInfo.strRollProductConfig);
									ArrayList<RollProductConfigResult> cRollProductConfigResult = readJSON1.getRollProductConfigResults();
									fillProductList(cRollProductConfigResult);

									// These rows make the next offline login possible:
									// userwiseCollection and the offline check look the user up in
									// this local table. The IP address stored is the one returned
									// by the server, not the one typed.
									DBAdapter m_myDBAdapter = new DBAdapter(getApplicationContext(), "DobbyLiteDB");
									m_myDBAdapter.open();
									m_myDBAdapter.insertSettinginRow("UserId",strUserId);
									m_myDBAdapter.insertSettinginRow("UserName",strUserName);
									m_myDBAdapter.insertSettinginRow("Password",DBAdapter.passwordHash(strPassword));
									m_myDBAdapter.insertSettinginRow("IPAddress",strIpAddress1);
									m_myDBAdapter.insertUserMasterRow(strUserId,strUserName,strPassword,strIpAddress1);
								}
								
								catch (Exception e)
								{
									e.toString();
									e.printStackTrace();
								}
						} 
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}


					return null;
				}

			/**
			 * Does nothing when the list is null or empty.
			 */
			private void fillProductList(ArrayList<RollProductConfigResult> cRollProductConfigResult) {
				if(cRollProductConfigResult != null)
				{
					if(cRollProductConfigResult.size() > 0)
					{
						prepareListData(cRollProductConfigResult);
					}
				}
				
			}

			/**
			 * Writes one local row per pair of product type and product group for the current
			 * user. Two types with 3 and 1 groups give 4 rows.
			 */
			private void prepareListData(ArrayList<RollProductConfigResult> cRollProductConfigResult) {
				
				UserInfo cUserInfo = UserInfo.getInstance();
				DBAdapter myDBAdapter = new DBAdapter(mainContext, "DobbyLiteDB");
				myDBAdapter.open();
				// The outer loop runs over product types and the inner one over each type's
				// groups; the type fields are repeated on every group row.
				for(int k = 0; k < cRollProductConfigResult.size(); k++)
				{
					RollProductConfigResult RollProductConfigResultTemp = cRollProductConfigResult.get(k);
					for(int j = 0; j < RollProductConfigResultTemp.productGroup.size(); j++)
					{
						myDBAdapter.insertRoleProductRow(cUserInfo.strUserId,RollProductConfigResultTemp.strProductTypeId, 
								RollProductConfigResultTemp.strProductTypeName,RollProductConfigResultTemp.productGroup.get(j).strProductGroupId,
								RollProductConfigResultTemp.productGroup.get(j).strProductGroupName);
					}
				}

			}
			 

		// Cycles the waiting dots on the progress dialog every 350 ms
		Runnable mAction = new Runnable()
			{
			  

				// Cycles through seven states, from empty to six dots and back to empty. Any other
				// text also resets to empty.
				@Override
				public void run()
				{
						// The label is looked up on every tick, so the progress dialog pd must
						// still exist while the runnable is posted.
						TextView textView_plz_wait=(TextView)pd.findViewById(R.id.plz_weight);
						if(textView_plz_wait.getText().toString().equals(""))
						{
							textView_plz_wait.setText(".");
						}else if(textView_plz_wait.getText().toString().equals("."))
						{
							textView_plz_wait.setText("..");
						}
						else if(textView_plz_wait.getText().toString().equals(".."))
						{
							textView_plz_wait.setText("...");
						}
						else if(textView_plz_wait.getText().toString().equals("..."))
						{
							textView_plz_wait.setText("....");
						}
						else if(textView_plz_wait.getText().toString().equals("...."))
								{
							textView_plz_wait.setText(".....");
								}
						else if(textView_plz_wait.getText().toString().equals("....."))
						{
							textView_plz_wait.setText("......");
						}
						else
						{
							textView_plz_wait.setText("");
						}
					// Posts itself again, so the loop continues until onPostExecute removes the
					// callback.
					mHandler.postDelayed(this, 350);
						
					
					
				}
			};

		}
    
	/**
	 * Copies the about PDF from assets into internal storage under the same name, overwriting any
	 * earlier copy. A failure is only logged, and the viewer is opened either way.
	 */
	private void CopyReadAssets()
	{
		AssetManager assetManager = getAssets();

		// Only file.getName() is used below, because openFileOutput takes a bare name inside
		// getFilesDir().
		File file = new File(getFilesDir(), "Textronic about us.pdf");
		// it might be overwritten
		try {
			InputStream in = assetManager.open("Textronic about us.pdf");
			OutputStream out = openFileOutput(file.getName(), Context.MODE_WORLD_READABLE);

			copyFile(in, out);
			in.close();
			out.flush();
			out.close();
		}

		catch(Exception e) {
			Log.e("tag", e.getMessage());
		} 
	}

	/**
	 * Copies in 1 KB blocks until read returns -1. It does not close either stream; the caller
	 * does that.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1){
			out.write(buffer, 0, read);
		}
	}
	
	
	/**
	 * Shows the "User not logged in" alert used by search. OK closes it and sets the action bar
	 * flag back to true.
	 */
	public void alertDialog(){
	
		final Dialog alertDialog = new Dialog(CollectionActivity.this, R.style.FullHeightDialog);
		Window  window = alertDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
		window.getAttributes().windowAnimations = R.style.dialog_animation ;
		wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		alertDialog.setContentView(R.layout.alert_dialog);
		window.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
		// set title
		TextView titleText = (TextView) alertDialog.findViewById(R.id.title);
		titleText.setTextColor(Color.BLACK);
		titleText.setText("Search");
		TextView messageText = (TextView) alertDialog.findViewById(R.id.message);	
		messageText.setTextColor(Color.BLACK);
		messageText.setText("User not logged in.");
		messageText.setTextSize(16);
		//set Message
		TextView remain_messageText = (TextView) alertDialog.findViewById(R.id.message1);	
		remain_messageText.setTextColor(Color.BLACK);
		remain_messageText.setText(" Please login and try again !");
		remain_messageText.setTextSize(16);
		
		TextView ok_btn = (TextView) alertDialog.findViewById(R.id.ok);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				
					{
						m_bEnableActionBar = true;
						invalidateOptionsMenu();
					}
				
			}
		});
		
		alertDialog.show();
		window.setAttributes(wmlp);
	}

	/**
	 * Exits only on a second press within 2 seconds. First press at t=10000 shows the toast; a
	 * second press at t=11500 passes because 10000 + 2000 > 11500. A second press at 12500 only
	 * shows the toast again.
	 */
	@Override
	public void onBackPressed() {
		if (back_pressed + 2000 > System.currentTimeMillis()) {
			super.onBackPressed();
		}
		else {
			Toast.makeText(getBaseContext(), "Press again to exit",
					Toast.LENGTH_SHORT).show();
		}
		// Recorded on every press, so each press that does not exit starts a new 2-second window.
		back_pressed = System.currentTimeMillis();
	}

	@Override
	protected void onRestart() {

		super.onRestart();
		//if user login then show collection as per user wise
		//if user not login then show default collection
		
		 if(m_cUserInfo.isLogin)
		{
			// Rebuilds the grid on return from another activity, so collections added, changed or
			// removed there appear.
			userwiseCollection();
			
		}
		else
		{
			defaultCollection();
		}
	}
	
	/**
	 * Adds nothing to the menu; the invalidateOptionsMenu calls throughout rebuild only what the
	 * superclass provides.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		// Every start sets the flag back to true, whatever state a dialog left it in.
		m_bEnableActionBar = true;
		invalidateOptionsMenu();
	}
		
	//Loads the saved IP Address into the field and saves it again
	private void loadSavedPreferences() 
	{
		// Unlike the keyed overload, a missing "IPAdress" entry falls back to whatever the field
		// already shows.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Reads the field before writing it, so on first use the field's initial text becomes the
		// saved address.
		String ipAddress = sp.getString("IPAdress", edtIPAddress.getText().toString());  
		edtIPAddress.setText(ipAddress);
		cSetting.strIPAddress = edtIPAddress.getText().toString();
		// Writes the value back at once, so after the settings dialog has opened once the key
		// always exists.
		savePreferences("IPAdress", edtIPAddress.getText().toString());
	}
	
	//Reads a saved string preference such as UserName or Password.
	private String loadSavedPreferences(String key)
	{
		 // Returns an empty string when the key is missing, so the login fields start empty.
		 String value = (PreferenceManager.getDefaultSharedPreferences(this)).getString(key, "");
		return value; 
	}
	
	/**
	 * Writes one string to the default preferences; commit() returns only after the write has
	 * finished.
	 */
	private void savePreferences(String key, String value) 
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(key, value);
		edit.commit();
	}
}
