/*
 * Runs the design-browsing screen. It builds a custom action bar with a collection spinner and an
 * options dialog, and picks a landscape or portrait fragment layout. Fragments reach the shared
 * DobbyLiteDoc, each other's views and bitmaps only through this activity's communicator methods.
 * Collection names and IDs sit in the UserInfo singleton as two parallel lists; login, logout and
 * the spinner always rebuild both together, so one index names the same collection in each. The
 * report lists held by CenterImage arrive in the launching Intent and survive rotation through the
 * saved-instance Bundle.
 */
package com.calvolin.dobbylite_viewer;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.About_us;
import com.artifex.mupdfdemo.Test;
import com.calvolin.DobbySQLite.DBAdapter;
import com.calvolin.JSONCommunicator.UserInfo;
import com.calvolin.Simulation.NewSimmulation;
import com.calvolin.Simulation.PredefineYarn;
import com.calvolin.Simulation.PredefineYarnSerialization;
import com.calvolin.dobbydocdata.DobbyLiteDoc;
import com.calvolin.globalstruct.PDF_Document;
import com.calvolin.globalstruct.Setting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Most getters look their fragment up by ID on every call instead of caching it, so they always
 * reach the fragment instance that exists after a layout change.
 */
public class DesignActivity extends Activity implements DesignActivityCommunicator,
		list_right.List_RightCommunicator, list_left.List_LeftCommunicator,
		CenterImage.CenterImageCommunicator, BottomScroll.BottomScrollCommunicator,
		bottomlistview.BottomListCommunicator,Construction.Construction_Communicator,
		Count.Count_Communicator, Size.Size_Communicator,SaveAs.SaveAs_Communicator,Save_As_WithOut_Login.Save_As_Communicator
{
	/***** Object Creation *****/
	DobbyLiteDoc m_cDobbyLiteDoc;
	CollectionAdapter m_collectionDsnAdapter;
	/**
	 * Static so other classes can build paths under the app's files directory without a reference
	 * to this activity; onCreate assigns it on every creation.
	 */
	public static String M_STR_INTERNALSTORAGE_PATH;
	public static long M_NCHUNKSIZE;
	/**
	 * True for the landscape layout and false for portrait; set by onCreate and
	 * onConfigurationChanged. It decides whether the weave bitmap lives in list_right or in
	 * bottomlistview, and other orientation values leave it unchanged.
	 */
	static Boolean m_bIsLandPort;
	/**
	 * Set to true on a fresh start and otherwise restored from the saved Bundle.
	 */
	static Boolean m_bIsWeaveClrway = false;
	/**
	 * While false, a spinner selection reloads the design list and the centre pager; it is saved
	 * and restored across recreation.
	 */
	static Boolean m_bIsClrDsn = false;
	/**
	 * Cleared only around setOrgBitmap in SimmulationAsync.onPostExecute, so that one call takes
	 * the simulation-scaling path, then set back to true.
	 */
	static boolean m_bDsnSim = true;
	/**
	 * Each change is followed by invalidateOptionsMenu, so the options menu is rebuilt whenever a
	 * login or alert dialog opens or closes.
	 */
	public static boolean m_bEnableActionBar = true;//Actionbar Hide
	Dialog loginDialog;
	Spinner coll_action_spin;
	/**
	 * Index of the design within the selected collection's file list. onStart treats a negative
	 * value as "load from m_cDobbyLiteDoc.m_strFilePath"; a spinner change resets it to 0.
	 */
	public static int m_nSelectedDsn = 0;
	public static int m_nSelectedClr = 0;
	/**
	 * Starts at -1 and is restored from the saved Bundle after recreation.
	 */
	public static int m_nSelectedWeave = -1;
	public static int m_nSelectedColorWay = 0;
	Context m_dsnContext;
	/**
	 * Released in onPause and reset again in onStart.
	 */
	Bitmap[] m_SimBmpArr;
	/**
	 * Read from the yarn file in onCreate and onStart and dropped in onPause; the simulation
	 * receives this list when it starts.
	 */
	ArrayList<PredefineYarn> m_predefineYarnArr;
	/**
	 * Compared case-insensitively with the spinner entry, so choosing the collection already shown
	 * does not reload anything.
	 */
	String m_strSelectedCollectionName;
	int m_nClrDragDrop;
	EditText edtIPAddress;
	/**
	 * Index into the colour-collection list; CollectionAdapter highlights it when built with
	 * bisDsnClr false.
	 */
	int m_nSelectedClrCollection = 0;
	/**
	 * Index into UserInfo's parallel name and ID lists, read by the spinner, onStart and the
	 * report intent.
	 */
	int m_nSelectedDsnCollection = 0;
	
	/**
	 * The row LanguageAdapter highlights in its drop-down.
	 */
	int m_nSelectedLanguage = 0;
	
	/**
	 * False after a restore and true on a fresh start. When true, initializeDobbyLiteDoc first
	 * points the document at the bundled default design.
	 */
	Boolean m_bOnNavigationChange = true;
	/**
	 * Set when the report button finds no queued pages and adds the current design on its own; the
	 * report thread then clears the lists so that entry does not stay queued.
	 */
	boolean m_bTempReportEntry = false;
	/**
	 * warpweft_flag and matching_flag record which phone bottom panels are showing. Together they
	 * choose how the two panel layouts are slid after each toggle.
	 */
	boolean warpweft_flag = false;
	boolean matching_flag = false;
	Boolean m_bDsnDragDrop = true;
	Boolean m_bWeaveDragAndDrop = true;
	int m_nSelectedSimmulationRad = 0;
	/**
	 * Built anew on every tap of the options image, and dismissed before state is saved.
	 */
	Dialog option_dialog;
	/**
	 * True means the next tap on its button shows the panel; each tap flips it.
	 */
	boolean visible_warpweft = false;
	boolean visible_match = false;

	/**
	 * The open options dialog is dismissed first because its window belongs to this activity
	 * instance, which is being torn down.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		if (option_dialog != null && option_dialog.isShowing())
		{
			option_dialog.dismiss();
		}
		outState.putBoolean("m_bIsClrDsn", m_bIsClrDsn);
		outState.putInt("m_nSelectedClrCollection", m_nSelectedClrCollection);
		outState.putInt("m_nSelectedDsnCollection", m_nSelectedDsnCollection);
		outState.putBoolean("m_bIsWeaveClrway", m_bIsWeaveClrway);
		outState.putInt("m_nSelectedWeave", m_nSelectedWeave);

		// The report lists are stored as Serializable under the same keys that onCreate reads
		// back, so the keys must match in both places.
		CenterImage center = (CenterImage) getFragmentManager().findFragmentById(R.id.center_Fragment);
		outState.putSerializable("LISTDOC", center.zoom_list);
		outState.putSerializable("PDFDOC", center.pdf_doc_Array);
		outState.putSerializable("COLIDLIST", center.strCollIDforList);
		outState.putBoolean("islistpager", center.islistpager);
		outState.putInt("m_nselectedListItem", center.m_nselectedListItem);
		super.onSaveInstanceState(outState);
	}

	@SuppressLint("InflateParams") @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		UserInfo cUserInfo = UserInfo.getInstance();
		
		// The database is opened here for the collection-ID lookup made during a restore.
		DBAdapter myDBAdapter = new DBAdapter(this, "DobbyLiteDB");
		myDBAdapter.open();

		// This is the singleton's own list object, not a copy, so the clear() further down empties
		// the list that the singleton held before it was replaced.
		ArrayList<String> dsnCollectionList = cUserInfo.m_strArrayCollName;
		PredefineYarnSerialization yarnSerialize = new PredefineYarnSerialization(this);
		m_predefineYarnArr = yarnSerialize.readYPDFile();

		// Refreshed on each creation from the application context.
		M_STR_INTERNALSTORAGE_PATH = this.getApplicationContext().getFilesDir().toString();

		Intent collectionIn = getIntent();

		// Fresh start: the collection and design indices come from the Intent extras, each
		// defaulting to 0 when absent.
		if (savedInstanceState == null) 
		{
			@SuppressWarnings("unused") String strCollectionID = collectionIn.getStringExtra("COLLECTION_ID");
			m_strSelectedCollectionName = collectionIn.getStringExtra("COLLECTION_NAME");
			m_nSelectedDsnCollection = collectionIn.getIntExtra("COLLECTION_INDEX", 0);
			m_nSelectedDsn = collectionIn.getIntExtra("DESIGN_INDEX", 0);
			m_bIsWeaveClrway = true;
		} 
		else 
		{
			// After recreation the collection name is found by index into the singleton's list, so
			// that list must still hold the saved index.
			m_nSelectedDsnCollection = savedInstanceState.getInt("m_nSelectedDsnCollection");
			m_strSelectedCollectionName = dsnCollectionList.get(m_nSelectedDsnCollection);

			@SuppressWarnings("unused") String strCollectionID = myDBAdapter.getCollectionID(m_strSelectedCollectionName);
			m_bIsWeaveClrway = savedInstanceState.getBoolean("m_bIsWeaveClrway");
			m_nSelectedWeave = savedInstanceState.getInt("m_nSelectedWeave");
		}

		// Starts as an empty document; list_left's readDobbyLiteDoc fills it when a design is
		// loaded.
		m_cDobbyLiteDoc = new DobbyLiteDoc();

		/**** Action Bar Creation ****/
		ActionBar actionBar = getActionBar();

		// Inflated with no parent because the action bar adopts it as its custom view; it only
		// appears once setDisplayShowCustomEnabled(true) is called later in this method.
		LayoutInflater lt = LayoutInflater.from(this);
		View designView = lt.inflate(R.layout.design_action_layout, null);
		actionBar.setCustomView(designView);

		m_bDsnSim = true;
		m_dsnContext = this;

		m_bDsnSim = true;
		TextView title_img = (TextView) designView.findViewById(R.id.Application_Title);
		// Tapping the title behaves like the back key.
		title_img.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onBackPressed();
			}
		});
		
		ImageView option_img = (ImageView) designView.findViewById(R.id.option_image);
		option_img.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// The dialog is anchored to the top-right corner and offset 10 px across and 25 px
				// down. Its attributes are applied again after show() so that the size and
				// position hold.
				option_dialog = new Dialog(DesignActivity.this,R.style.FullHeightDialog);
				option_dialog.getWindow().setGravity(Gravity.TOP|Gravity.RIGHT);
				final WindowManager.LayoutParams wmlp = option_dialog.getWindow().getAttributes();
				wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
				wmlp.height=WindowManager.LayoutParams.WRAP_CONTENT;
				wmlp.x=10;
				wmlp.y=25;
				option_dialog.setContentView(R.layout.top_dialog_design_action);
				option_dialog.show();
				option_dialog.getWindow().setAttributes(wmlp);
				
				ImageButton imgbtnSearch=(ImageButton)option_dialog.findViewById(R.id.search_design);
				imgbtnSearch.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						// Search needs both a login and an active network. With no network the
						// offline alert appears; when logged out the login alert appears. If
						// network info exists but is not connected or connecting, nothing happens
						// and the dialog stays open.
						UserInfo cUserInfo = UserInfo.getInstance();

						ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				        if(cUserInfo.isLogin) // User is Login
						{
				        		// Check Network Connection 
				        		NetworkInfo info = manager.getActiveNetworkInfo();
				    			if(info == null)
				    			{
				    				option_dialog.dismiss();
				    				offline_alertDialog();    
				    				m_bEnableActionBar = false;//Hide Actionbar
									invalidateOptionsMenu();
				    			}
				    			else if(info.isConnectedOrConnecting())// Process of Searching
								{
				    				Intent searchIn = new Intent(DesignActivity.this, SearchActivity.class);
									startActivity(searchIn);
									option_dialog.dismiss();
				    			}
						} 
						else
						{
							option_dialog.dismiss();
							alertDialog();
							m_bEnableActionBar = false;//Hide Actionbar
							invalidateOptionsMenu();
						}
						
					}
				});
				
				ImageButton imgBtnHelp=(ImageButton)option_dialog.findViewById(R.id.help);
				imgBtnHelp.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						option_dialog.dismiss();
						// The user guide is copied from assets into the files directory on every
						// tap, then opened in About_us through a file URI to that copy.
						CopyReadAssets();
						Uri uri = Uri.parse("file://" + getFilesDir() + "/"+"dobbylite user guide android.pdf");
						Intent intent = new Intent(DesignActivity.this, About_us.class);
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setData(uri);
						startActivity(intent);
					}
				});
				
				// The login button's label and action are chosen from the login state at the
				// moment the dialog opens.
				final ImageButton imgBtnLogin=(ImageButton)option_dialog.findViewById(R.id.login);
				final UserInfo cUserInfo = UserInfo.getInstance();
				if(cUserInfo.isLogin)
				{
					TextView login_txt=((TextView)option_dialog.findViewById(R.id.login_txt));
					login_txt.setText("Logout");
					imgBtnLogin.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) 
						{
							option_dialog.dismiss();
							Toast.makeText(getApplicationContext(), "Logout Successfully", Toast.LENGTH_LONG).show();
							// Logging out only clears the flag; update_collection_spinner then
							// cuts the spinner back to the common collections.
							cUserInfo.isLogin = false;
							
							TextView login_txt=((TextView)option_dialog.findViewById(R.id.login_txt));
							login_txt.setText("Login");
							update_collection_spinner();//common collection
						}
					});
				}
				else
				{
					TextView login_txt=((TextView)option_dialog.findViewById(R.id.login_txt));
					login_txt.setText("Login");
					imgBtnLogin.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v)
						{
							 final Animation shake = AnimationUtils.loadAnimation(DesignActivity.this, R.anim.shake);
								ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

								// Check Network Connection 
								NetworkInfo info = manager.getActiveNetworkInfo();
								// With no active network, this inline dialog checks the
								// credentials against the local database only.
								if(info == null)
								{
									option_dialog.dismiss();
									final Dialog loginDialog = new Dialog(DesignActivity.this,R.style.FullHeightDialog);
									Window window = loginDialog.getWindow();
									window.setGravity(Gravity.CENTER);
									window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
									WindowManager.LayoutParams wmlp = loginDialog.getWindow().getAttributes();
									window.getAttributes().windowAnimations = R.style.dialog_animation;
									wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
									wmlp.height=WindowManager.LayoutParams.WRAP_CONTENT;
									loginDialog.setContentView(R.layout.login_layout);
									window.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));

									EditText edtUser = (EditText)loginDialog.findViewById(R.id.userNameEditText);
									EditText edtPassWord = (EditText)loginDialog.findViewById(R.id.passwordEditText);
									
									// Load saved Preferences
									edtUser.setText(loadSavedPreferences("user_name"));
									edtPassWord.setText(loadSavedPreferences("password"));
									// Button Ok
									Button loginButton = (Button)loginDialog.findViewById(R.id.login_OK);
									loginButton.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) 
										{
											EditText edtUser = (EditText)loginDialog.findViewById(R.id.userNameEditText);
											EditText edtPassWord = (EditText)loginDialog.findViewById(R.id.passwordEditText);
											
											// Save Preferences
											savePreferences("user_name", String.valueOf(edtUser.getText()));
											savePreferences("password", String.valueOf(edtPassWord.getText()));
											
											String strUserName=edtUser.getText().toString();
											String strPassword=edtPassWord.getText().toString();
		                                    // A blank field gets the validation background and a
		                                    // shake animation.
		                                    if(edtUser.getText().toString().trim().equals(""))
		                                    {
		                                    	edtUser.setBackgroundResource(R.layout.edit_text_validation);
		                                    	edtUser.startAnimation(shake);
		                                    }
		                                    else if(edtPassWord.getText().toString().trim().equals(""))
		                                    {
		                                      	 edtPassWord.setBackgroundResource(R.layout.edit_text_validation);
		                                        edtPassWord.startAnimation(shake);
		                                    }
		                                    
		                                    DBAdapter myDBAdapter = new DBAdapter(getApplicationContext(),"DobbyLiteDB");
											myDBAdapter.open();
		                                   
		                                    // Only exactly one matching row counts as success.
		                                    // Column 0 of that row becomes strUserId, which
		                                    // update_collection_spinner uses to query this user's
		                                    // collections; zero or several rows show "Invalid
		                                    // User...".
		                                    Cursor offlineUser = myDBAdapter.getUserByLogin(strUserName,strPassword);
		                                    offlineFlag=offlineUser.getCount();
		                                    if(offlineFlag==1)
		                                    {
		                                    		Toast.makeText(getApplicationContext(), "Login Successfully...", Toast.LENGTH_LONG).show();
		                                    		cUserInfo.isLogin = true;
		                                    		offlineUser.moveToFirst();
		                                    		cUserInfo.strUserId = offlineUser.getString(0);
		                                    		update_collection_spinner();
		                                    }
		                                    else
		                                    {
		                                    		 Toast.makeText(getApplicationContext(), "Invalid User...", Toast.LENGTH_LONG).show();
		                                    }
		                                    // The dialog closes and the action bar is re-enabled
		                                    // whether or not the login succeeded.
		                                    loginDialog.dismiss();//dismiss dialog
		                                    m_bEnableActionBar = true;// Enable Action Bar..
		                                    invalidateOptionsMenu();
										}
									});
									
									Button cancelButton = (Button)loginDialog.findViewById(R.id.login_Cancel);
									cancelButton.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) 
										{
											loginDialog.dismiss();
											m_bEnableActionBar = true;
											invalidateOptionsMenu();
										}
									});
									
									loginDialog.show();
									window.setAttributes(wmlp);
									m_bEnableActionBar = false;//Hide Actionbar
									invalidateOptionsMenu();
								}
								else if(info.isConnectedOrConnecting())
								{
									// Online login goes through login(), whose OK button runs
									// Login_progress. Its fields were just filled from
									// preferences, so the two saves below write back the same
									// stored values.
									login();
									m_bEnableActionBar = false;//Hide Actionbar
									invalidateOptionsMenu();//Hide Actionbar
									EditText edtUser = (EditText)loginDialog.findViewById(R.id.userNameEditText);
									EditText edtPassWord = (EditText)loginDialog.findViewById(R.id.passwordEditText);
									// Save Preferences
									savePreferences("user_name", String.valueOf(edtUser.getText()));
									savePreferences("password", String.valueOf(edtPassWord.getText()));
								}
						}
					});
					if(cUserInfo.isLogin==true)
					{
						TextView login_txt2=((TextView)option_dialog.findViewById(R.id.login_txt));
						login_txt2.setText("Logout");
					}
					else
					{
						TextView login_txt2=((TextView)option_dialog.findViewById(R.id.login_txt));
						login_txt2.setText("Login");
					}
				}
				
				ImageButton imgBtnSave=(ImageButton)option_dialog.findViewById(R.id.save_design);
				imgBtnSave.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						option_dialog.dismiss();
						// The save dialog is picked by login state: SaveAs when logged in,
						// Save_As_WithOut_Login otherwise.
						if(cUserInfo.isLogin)
							showSaveAsDialog();
						else
							showSaveAs_withoutLoginDialog();
					}
				});
				
				ImageButton imgBtnSync=(ImageButton)option_dialog.findViewById(R.id.synchronize);
				imgBtnSync.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						option_dialog.dismiss();
						startActivity(new Intent(DesignActivity.this, SynchronizeActivity.class));
					}
				});
				
				ImageButton imgBtnReport=(ImageButton)option_dialog.findViewById(R.id.report);
				imgBtnReport.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

						// A title-less progress dialog that touches outside cannot close; the
						// report thread dismisses it.
						final Dialog pd=new Dialog(DesignActivity.this);
						pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
						LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

						View dialogView = inflater.inflate(R.layout.progress_bar_non_incremental, null);
						//set inflated view as dialog view
						pd.setContentView(dialogView);
						pd.setCanceledOnTouchOutside(false);
						Window win = pd.getWindow();
						win.getAttributes().windowAnimations = R.style.dialog_animation;
						win.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
						pd.show();
						
						final CenterImage center = (CenterImage) getFragmentManager().findFragmentById(R.id.center_Fragment);
						// With no pages queued, the current design at the current zoom page and
						// colourway becomes a single temporary entry. Each zoom_list entry is
						// "bestFitPath,zoomIndex,colourwayIndex", for example a BestFit path
						// followed by ",2,0" for zoom page 2 and colourway 0.
						if(center!=null && center.pdf_doc_Array.size() == 0)
						{
							m_bTempReportEntry=true;
							if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
							{
								// Landscape keeps colourway details in list_right; portrait keeps
								// them in bottomlistview.
								list_right listRight = (list_right) getFragmentManager().findFragmentById(R.id.list_RightFrag);
								String bestfitpath = listRight.m_image_details_clrWay.get(m_cDobbyLiteDoc.getClothData().m_iCurrColorwayIndex).getStrBestFitPath();

								center.pdf_doc_Array.add(center.readDobbyLiteDoc(center.m_nSelected_zoomarray,m_cDobbyLiteDoc.getClothData().m_iCurrColorwayIndex));
								center.zoom_list.add(bestfitpath + "," + String.valueOf(center.m_nSelected_zoomarray)+ ","+ m_cDobbyLiteDoc.getClothData().m_iCurrColorwayIndex);
								center.strCollIDforList.add(center.strCollID);
							} 
							else
							{
								bottomlistview botmListView = (bottomlistview) getFragmentManager().findFragmentById(R.id.bottom_Fragmentbottomlistview);
								String bestfitpath = botmListView.m_image_details_clrWay.get(m_cDobbyLiteDoc.getClothData().m_iCurrColorwayIndex).getStrBestFitPath();

								center.pdf_doc_Array.add(center.readDobbyLiteDoc(center.m_nSelected_zoomarray,m_cDobbyLiteDoc.getClothData().m_iCurrColorwayIndex));
								center.zoom_list.add(bestfitpath + ","+ String.valueOf(center.m_nSelected_zoomarray)+ ","+ m_cDobbyLiteDoc.getClothData().m_iCurrColorwayIndex);
								center.strCollIDforList.add(center.strCollID);
							}
						}
						
						// The Test activity gets the PDF pages, zoom entries, collection IDs and
						// the current selection as extras. copy_images runs before it starts, and
						// a temporary single entry is then cleared so the queued list ends up
						// empty again.
						new Thread() {
							public void run()
							{
								Intent reportIn = new Intent(DesignActivity.this,Test.class);
								reportIn.putExtra("PDF_DOCCUMENT", center.pdf_doc_Array);
								reportIn.putExtra("ListData", center.zoom_list);
								reportIn.putExtra("COLLECTION_NAME", m_strSelectedCollectionName);
								reportIn.putExtra("COLLECTION_INDEX", m_nSelectedDsnCollection);
								reportIn.putExtra("DESIGN_INDEX", m_nSelectedDsn);
								reportIn.putExtra("COLIDLIST", center.strCollIDforList);
								reportIn.putExtra("islistpager", center.islistpager);
								center.copy_images();
								startActivity(reportIn);
								pd.dismiss();
								if(m_bTempReportEntry){
								center.pdf_doc_Array.clear();
								center.zoom_list.clear();
								center.strCollIDforList.clear();
								}
								m_bTempReportEntry=false;
								Runtime.getRuntime().gc();
							};
						}.start();
					}
				});
				
				ImageButton imgBtnSimulation=(ImageButton)option_dialog.findViewById(R.id.simulation);
				imgBtnSimulation.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						option_dialog.dismiss();
						// The simulation works on the current document and predefined yarns;
						// progress and the result come back through SimmulationAsync.
						new SimmulationAsync().execute(new NewSimmulation(m_cDobbyLiteDoc, m_predefineYarnArr, DesignActivity.this));
					}
				});
				
			}
		});
		
		coll_action_spin = (Spinner) designView.findViewById(R.id.Collection_spinner);

		int ind;
		for (ind = 0; ind < dsnCollectionList.size(); ind++) 
		{
			if (dsnCollectionList.get(ind).equalsIgnoreCase(m_strSelectedCollectionName)) 
			{
				break;
			}
		}

		// A logged-in user keeps the list the singleton already holds. Otherwise the common
		// collections are read from the database, and names (column 1) and IDs (column 0) are
		// added in the same order so their indices match.
		if (cUserInfo.isLogin) // User is Login
		{
			m_collectionDsnAdapter = new CollectionAdapter(this, dsnCollectionList, true);
		} 
		else 
		{
			DBAdapter m_myDBAdapter = new DBAdapter(this, "DobbyLiteDB");
			m_myDBAdapter.open();
			Cursor cursor = m_myDBAdapter.getCommonCollections();
			ArrayList<String> strArrayCommonCollName = new ArrayList<String>();
			ArrayList<String> strArrayCommonCollIDs = new ArrayList<String>();
			
			if (cursor.moveToFirst()) 
			{
				do 
				{
					String strCommonCollectionID = cursor.getString(0);
					String strCommonCollectionName = cursor.getString(1);
					strArrayCommonCollName.add(strCommonCollectionName);
					strArrayCommonCollIDs.add(strCommonCollectionID);
				} while (cursor.moveToNext());
			}
			
			cUserInfo.m_strArrayCollName = strArrayCommonCollName;
			cUserInfo.m_strArrayCollIDs = strArrayCommonCollIDs;

			// The new list has already been placed in the singleton, so this clear() only empties
			// the list object it held before.
			dsnCollectionList.clear();
			dsnCollectionList = strArrayCommonCollName;
			m_collectionDsnAdapter = new CollectionAdapter(this, dsnCollectionList, true);
		}

		// On restore the adapter is attached only in design mode. m_bOnNavigationChange becomes
		// false so the restored design index is kept rather than replaced by the default design.
		if (savedInstanceState != null)
		{
			Boolean bisDsnClr = savedInstanceState.getBoolean("m_bIsClrDsn");
			if (!bisDsnClr) 
			{
				coll_action_spin.setAdapter(m_collectionDsnAdapter);
				m_nSelectedDsnCollection = savedInstanceState.getInt("m_nSelectedDsnCollection");
				coll_action_spin.setSelection(m_nSelectedDsnCollection);
			}
			m_bOnNavigationChange = false;
		} 
		else 
		{
			coll_action_spin.setAdapter(m_collectionDsnAdapter);
			coll_action_spin.setSelection(m_nSelectedDsnCollection);
			m_bOnNavigationChange = true;
		}

		// Android delivers an initial selection callback after layout; because the saved name
		// matches, that callback returns early without reloading.
		coll_action_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				if (view != null) {
					// The collapsed spinner text is forced to white on every selection.
					TextView textview = (TextView) view.findViewById(R.id.CollectionTextView);
					textview.setTextColor(Color.WHITE);
				}

				list_left listleft = (list_left) getFragmentManager().findFragmentById(R.id.list_LeftFrag);
				if (!m_bIsClrDsn) 
				{
					UserInfo cUserInfo = UserInfo.getInstance();
					ArrayList<String> dsnCollectionList = cUserInfo.m_strArrayCollName;
					m_nSelectedDsnCollection = position;

					if (dsnCollectionList.get(position).equalsIgnoreCase(
							m_strSelectedCollectionName)) 
					{
						return;
					}

					m_strSelectedCollectionName = dsnCollectionList.get(position);

					String strCollID = null;
					
					// One ZoomView is built per design file in the new collection. Each uses its
					// BestFit image for display and the last ZoomImage file as its zoom source;
					// its name is the file name minus a four-character extension, so "rose.png"
					// gives "rose".
					ArrayList<ItemDetails> image_details = listleft.initializeDesignList();

					CenterImage center = (CenterImage) getFragmentManager().findFragmentById(R.id.center_Fragment);
					center.m_centerZoomView = null;
					center.m_centerZoomView = new ZoomView[image_details.size()];
					DBAdapter dbAdapter = new DBAdapter(DesignActivity.this, "DobbyLiteDB");
					dbAdapter.open();

					for (int i = 0; i < image_details.size(); i++) 
					{
						// The ID is looked up by the spinner position in the parallel ID list,
						// which is why the name and ID lists must stay aligned.
						strCollID = cUserInfo.m_strArrayCollIDs.get(m_nSelectedDsnCollection);
						center.strCollID = strCollID;
						
						String fileName = image_details.get(i).getName();
						String strBitmapPath = getFilesDir().toString() + "/DobbyCollection/" + center.strCollID + "/BestFit/"+ fileName;
						center.m_centerZoomView[i] = new ZoomView(center,strBitmapPath, center.nWd, center.nHt);

						String[] allZoomFiles = center.getAllZoomFiles(fileName.substring(0, fileName.length() - 4),"ZoomImage");
						String strZoomImagePath = getFilesDir().toString()+ "/DobbyCollection/" + center.strCollID+ "/ZoomImage/" + allZoomFiles[allZoomFiles.length - 1];

						center.m_centerZoomView[i].m_org_zoomBmp = strZoomImagePath;
						center.m_centerZoomView[i].design_name = fileName.substring(0, fileName.length() - 4);
						Cursor isBookmarked = dbAdapter.isDesignBookmarked(center.m_centerZoomView[i].design_name, strCollID);
						// A design counts as bookmarked when the cursor's last row exists and its
						// first column is non-zero.
						center.m_centerZoomView[i].bookmarked = isBookmarked.moveToLast() && isBookmarked.getInt(0) != 0;
					}

					// The adapter is cleared first so the pager drops its old pages. The offscreen
					// limit is set to the page count so every design page stays alive.
					center.page.setAdapter(null);
					center.page.setOffscreenPageLimit(center.m_centerZoomView.length);
					center.page.setAdapter(new MainAdapter(center));

					center.m_nPreSelected_zoomarray = 0;
					listleft.baseAdpDes = new ItemListBaseAdapter(
							DesignActivity.this, image_details);
					listleft.m_leftListView.setAdapter(listleft.baseAdpDes);

					// The first design of the new collection is loaded into the document.
					listleft.readDobbyLiteDoc(0, null,0);
				}

				// The design index is reset on every selection, including the early return for the
				// same collection.
				m_nSelectedDsn = 0;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		actionBar.setDisplayShowCustomEnabled(true);

		// The content layout is set after the action bar, using the current orientation.
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			m_bIsLandPort = true;
			setContentView(R.layout.design_activity_land);
		} 
		else if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			m_bIsLandPort = false;
			setContentView(R.layout.design_activity_port);
		}

		// On phones the screen is locked to portrait, and the design list is hidden until
		// dsnButton brings it to the front.
		if (cUserInfo.isTab(getApplicationContext())== false) 
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			final list_left listleft = (list_left) getFragmentManager().findFragmentById(R.id.list_LeftFrag);
			listleft.getView().setVisibility(View.INVISIBLE);

			final Button dsnButton = (Button) findViewById(R.id.dsnButton);
			dsnButton.setVisibility(View.VISIBLE);
			dsnButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					listleft.getView().setVisibility(View.VISIBLE);
					listleft.getView().bringToFront();
				}
			});
			LayoutInflater inflate = LayoutInflater.from(this);
			View view = inflate.inflate(R.layout.list_left, null);

			TextView dsnb = (TextView) view.findViewById(R.id.color);
			dsnb.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					listleft.getView().setVisibility(View.INVISIBLE);
				}
			});

			// The phone bottom panels start hidden, with a white background at alpha 200 of 255 so
			// the design shows through.
			final BottomScroll_cell bottomFrag = (BottomScroll_cell) getFragmentManager().findFragmentById(R.id.bottom_Fragment);
			bottomFrag.getView().setVisibility(View.INVISIBLE);
			bottomFrag.getView().setBackgroundColor(Color.argb(200, 255, 255, 255));
			
			visible_warpweft = true;

			Button warpWeft = (Button) findViewById(R.id.WarpWeft);
			// Toggles the warp/weft panel, then slides the two bottom layouts according to the
			// combined flags.
			warpWeft.setOnClickListener(new View.OnClickListener() 
			{
				@SuppressLint("NewApi") @Override
				public void onClick(View v) 
				{
					if (visible_warpweft) {

						bottomFrag.getView().setVisibility(View.VISIBLE);
						warpweft_flag = true;
						visible_warpweft=false;
						bottomFrag.getView().animate().setDuration(40).setStartDelay(50);
	            
			        } else {

			        	bottomFrag.getView()
						.setVisibility(View.INVISIBLE);
			        	warpweft_flag = false;
			        	visible_warpweft=true;
			            bottomFrag.getView().animate().setDuration(40).setStartDelay(50);
			        }

					// Only warp/weft showing: warpweft_layout moves down by its own height and
					// matching_layout moves up by its own height, swapping their places; with
					// heights 120 and 80 they move +120 and -80.
					if (warpweft_flag == true && matching_flag == false) {
						LinearLayout bottomView = (LinearLayout) findViewById(R.id.bottomView);

						LinearLayout warpweft_layout = (LinearLayout) bottomView.findViewById(R.id.warpweft_layout);
						LinearLayout matching_layout = (LinearLayout) bottomView.findViewById(R.id.matching_layout);
						int wH = warpweft_layout.getHeight();
						int mH = matching_layout.getHeight();
						warpweft_layout.animate().translationYBy(wH);
						matching_layout.animate().translationYBy(-mH);

					}

					else if (warpweft_flag == false && matching_flag == true) {
						LinearLayout bottomView = (LinearLayout) findViewById(R.id.bottomView);

						LinearLayout warpweft_layout = (LinearLayout) bottomView.findViewById(R.id.warpweft_layout);
						LinearLayout matching_layout = (LinearLayout) bottomView.findViewById(R.id.matching_layout);
						matching_layout.animate().translationYBy(0);
						warpweft_layout.animate().translationYBy(0);

					} else if (warpweft_flag == true && matching_flag == true) {
						LinearLayout bottomView = (LinearLayout) findViewById(R.id.bottomView);

						LinearLayout warpweft_layout = (LinearLayout) bottomView.findViewById(R.id.warpweft_layout);
						LinearLayout matching_layout = (LinearLayout) bottomView.findViewById(R.id.matching_layout);
						warpweft_layout.animate().translationYBy(0);
						matching_layout.animate().translationYBy(0);

					} else if (warpweft_flag == false && matching_flag == false) {
						LinearLayout bottomView = (LinearLayout) findViewById(R.id.bottomView);

						LinearLayout warpweft_layout = (LinearLayout) bottomView.findViewById(R.id.warpweft_layout);
						LinearLayout matching_layout = (LinearLayout) bottomView.findViewById(R.id.matching_layout);

						int wH = warpweft_layout.getHeight();
						int mH = matching_layout.getHeight();
						warpweft_layout.animate().translationYBy(-wH);
						matching_layout.animate().translationYBy(mH);

					}
				}
			});

			// The matching panel uses the same hidden, translucent start as the warp/weft panel.
			final bottomlistview bottomlist = (bottomlistview) getFragmentManager().findFragmentById(R.id.bottom_Fragmentbottomlistview);
			bottomlist.getView().setVisibility(View.INVISIBLE);
			bottomlist.getView().setBackgroundColor(Color.argb(200, 255, 255, 255));
			
			visible_match = true;

			Button matching = (Button) findViewById(R.id.matching);
			// Toggles the matching panel. It reuses the same flag combinations, but its both-shown
			// and both-hidden cases differ from the warp/weft button's.
			matching.setOnClickListener(new View.OnClickListener() 
			{
				@SuppressLint("NewApi") @Override
				public void onClick(View v) 
				{
					if (visible_match) {
						bottomlist.getView().setVisibility(View.VISIBLE);
						matching_flag = true;
						visible_match=false;
						bottomlist.getView().animate().setDuration(40).setStartDelay(50);
			            
			        } else {
			            
			        	bottomlist.getView().setVisibility(View.INVISIBLE);
			            visible_match=true;
			            matching_flag = false;
			            bottomlist.getView().animate().setDuration(40).setStartDelay(50);
			        }
					
					if (warpweft_flag == true && matching_flag == false) {
						LinearLayout bottomView = (LinearLayout) findViewById(R.id.bottomView);

						LinearLayout warpweft_layout = (LinearLayout) bottomView.findViewById(R.id.warpweft_layout);
						LinearLayout matching_layout = (LinearLayout) bottomView.findViewById(R.id.matching_layout);
						int wH = warpweft_layout.getHeight();
						int mH = matching_layout.getHeight();
						warpweft_layout.animate().translationYBy(wH);
						matching_layout.animate().translationYBy(-mH);

					}

					else if (warpweft_flag == false && matching_flag == true) {
						LinearLayout bottomView = (LinearLayout) findViewById(R.id.bottomView);

						LinearLayout warpweft_layout = (LinearLayout) bottomView.findViewById(R.id.warpweft_layout);
						LinearLayout matching_layout = (LinearLayout) bottomView.findViewById(R.id.matching_layout);
						warpweft_layout.animate().translationYBy(0);
						matching_layout.animate().translationYBy(0);

					} else if (warpweft_flag == true && matching_flag == true) {
						LinearLayout bottomView = (LinearLayout) findViewById(R.id.bottomView);

						LinearLayout warpweft_layout = (LinearLayout) bottomView.findViewById(R.id.warpweft_layout);
						LinearLayout matching_layout = (LinearLayout) bottomView.findViewById(R.id.matching_layout);
						int h2 = warpweft_layout.getHeight();
						int h3 = matching_layout.getHeight();
						warpweft_layout.animate().translationYBy(-h2);
						matching_layout.animate().translationYBy(h3);

					} else if (warpweft_flag == false && matching_flag == false) {
						LinearLayout bottomView = (LinearLayout) findViewById(R.id.bottomView);

						LinearLayout warpweft_layout = (LinearLayout) bottomView.findViewById(R.id.warpweft_layout);
						LinearLayout matching_layout = (LinearLayout) bottomView.findViewById(R.id.matching_layout);

						// Both hidden: the children are re-added in order, warp/weft first and
						// matching second, to restore the layout's own ordering.
						bottomView.removeAllViews();
						bottomView.addView(warpweft_layout, 0);
						bottomView.addView(matching_layout, 1);

					}
				}
			});
		}

		// Fresh start: the report lists come from the Intent. Missing extras are replaced by empty
		// lists, because the report button calls size() and add() on them.
		if (savedInstanceState == null) 
		{
			CenterImage center = (CenterImage) getFragmentManager().findFragmentById(R.id.center_Fragment);
			center.zoom_list = (ArrayList<String>) collectionIn.getSerializableExtra("LISTDOC");
			center.pdf_doc_Array = (ArrayList<PDF_Document>) collectionIn.getSerializableExtra("PDFDOC");
			center.strCollIDforList = (ArrayList<String>) collectionIn.getSerializableExtra("COLIDLIST");
			center.islistpager = collectionIn.getBooleanExtra("islistpager",false);

			if (center.zoom_list == null) {
				center.zoom_list = new ArrayList<String>();
			}
			if (center.pdf_doc_Array == null) {
				center.pdf_doc_Array = new ArrayList<PDF_Document>();
			}
			if (center.strCollIDforList == null) {
				center.strCollIDforList = new ArrayList<String>();
			}
		}
		else
		{
			// Restore: the lists and the selected list item are read back under the keys written
			// in onSaveInstanceState.
			CenterImage center = (CenterImage) getFragmentManager().findFragmentById(R.id.center_Fragment);
			center.zoom_list = (ArrayList<String>) savedInstanceState.getSerializable("LISTDOC");
			center.pdf_doc_Array = (ArrayList<PDF_Document>) savedInstanceState.getSerializable("PDFDOC");
			center.strCollIDforList = (ArrayList<String>) savedInstanceState.getSerializable("COLIDLIST");
			center.islistpager = savedInstanceState.getBoolean("islistpager");
			center.m_nselectedListItem = savedInstanceState.getInt("m_nselectedListItem");
		}
	}

	/**
	 * Drops the adapter, bitmaps and yarn list while the activity is not visible; onStart rebuilds
	 * them.
	 */
	@Override
	protected void onPause() 
	{
		super.onPause();
		m_collectionDsnAdapter = null;
		m_SimBmpArr = null;
		list_left listLeft = (list_left) getFragmentManager().findFragmentById(R.id.list_LeftFrag);
		listLeft.m_bmapDesign = null;
		if (m_bIsLandPort.booleanValue()) 
		{
			list_right listRight = (list_right) getFragmentManager().findFragmentById(R.id.list_RightFrag);
		} 
		else 
		{
			bottomlistview botmListView = (bottomlistview) getFragmentManager().findFragmentById(R.id.bottom_Fragmentbottomlistview);
		}

		m_predefineYarnArr = null;
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
	}

	/**
	 * Rebuilds the collection adapter and the design bitmap that onPause released, and reloads the
	 * predefined yarns.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		UserInfo cUserInfo = UserInfo.getInstance();
		ArrayList<String> dsnCollectionList = cUserInfo.m_strArrayCollName;
		m_collectionDsnAdapter = new CollectionAdapter(this,dsnCollectionList, true);

		Bitmap bmapDesign;
		String strName;
		m_SimBmpArr = null;
		list_left listLeft = (list_left) getFragmentManager().findFragmentById(R.id.list_LeftFrag);

		// A negative design index means the design came from a file path. The extension is
		// replaced, so ".../plain.dlt" becomes ".../plain.png".
		if (m_nSelectedDsn < 0) 
		{
			strName = m_cDobbyLiteDoc.m_strFilePath;
			int nLen = strName.length();
			if (nLen > 0) 
			{
				int nEnd = nLen - 4;
				strName = strName.substring(0, nEnd);
				strName = strName + ".png";
			}
		} 
		else 
		{
			// Otherwise the bitmap is the file at position m_nSelectedDsn in the selected
			// collection's directory listing.
			String strCollID = cUserInfo.m_strArrayCollIDs.get(m_nSelectedDsnCollection);
			String[] fileNames = listLeft.getCollectionFiles(strCollID);
			String strPath = getApplicationContext().getFilesDir().toString();
			strName = strPath + "/DobbyCollection/" + strCollID + "/" + fileNames[m_nSelectedDsn];
		}
		// BitmapFactory.decodeFile returns null when the file is missing or unreadable, and that
		// null is stored as is.
		bmapDesign = BitmapFactory.decodeFile(strName);

		listLeft.m_bmapDesign = bmapDesign;
		PredefineYarnSerialization yarnSerialize = new PredefineYarnSerialization(this);
		m_predefineYarnArr = yarnSerialize.readYPDFile();
	}

	/**
	 * Loads the design at m_nSelectedDsn into the document through list_left. On a navigation
	 * change it first points the document at the default design.
	 */
	void initializeDobbyLiteDoc() 
	{
		int nPos;
		list_left listLeft = (list_left) getFragmentManager().findFragmentById(R.id.list_LeftFrag);

		if (m_bOnNavigationChange == false) 
		{
			nPos = m_nSelectedDsn;
		} 
		else 
		{
			nPos = m_nSelectedDsn;
			String strName;
			AssetManager assets = getApplicationContext().getAssets();
			try
			{
				// Only the first asset in DefaultDesign is used; its four-character extension is
				// replaced with ".dlt", so "plain.png" becomes "plain.dlt" under
				// files/DobbyCollection/DefaultDesign.
				String str = assets.list("DefaultDesign")[0];
				String strFileName = null;

				// Replace the asset's extension with ".dlt"
				int nLen = str.length();
				if (nLen > 0) {
					int nEnd = nLen - 4;
					str = str.substring(0, nEnd);
					strFileName = str;
					str = str + ".dlt";
				}
				strName = getApplicationContext().getFilesDir().toString()
						+ "/DobbyCollection/DefaultDesign/" + str;

				m_cDobbyLiteDoc.m_strFilePath = strName;
				m_cDobbyLiteDoc.m_strFileName = strFileName;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		listLeft.readDobbyLiteDoc(nPos, null, 0);
	}

	/**
	 * Only called when the manifest declares that this activity handles orientation changes;
	 * setting the layout again recreates the layout's fragments for the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{
			m_bIsLandPort = true;
			setContentView(R.layout.design_activity_land);
		} 
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) 
		{
			m_bIsLandPort = false;
			setContentView(R.layout.design_activity_port);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.design_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Null between onPause and the next onStart.
	 */
	@Override
	public CollectionAdapter getDsnCollectionAdapter() 
	{

		return m_collectionDsnAdapter;
	}

	@Override
	public DobbyLiteDoc getDobbyLiteDoc() 
	{
		return m_cDobbyLiteDoc;
	}

	/**
	 * On tablets the fragment in bottom_Fragment is a BottomScroll, as updateYarnPalette shows.
	 */
	@Override
	public String getWeftPattern() 
	{
		BottomScroll btmScroll = (BottomScroll) getFragmentManager().findFragmentById(R.id.bottom_Fragment);
		String strWeftPat = btmScroll.m_strPatWeft;
		return strWeftPat;
	}

	@Override
	public String getWarpPattern() 
	{
		BottomScroll btmScroll = (BottomScroll) getFragmentManager().findFragmentById(R.id.bottom_Fragment);
		String strWarpPat = btmScroll.m_strPatWarp;
		return strWarpPat;
	}

	/**
	 * bottom_Fragment holds a BottomScroll on tablets and a BottomScroll_cell on phones, so the
	 * right type is chosen before casting.
	 */
	@Override
	public void updateYarnPalette() 
	{
		UserInfo cUserInfo = UserInfo.getInstance();
		
		if (cUserInfo.isTab(getApplicationContext()))
		{
			BottomScroll btmScroll = (BottomScroll) getFragmentManager().findFragmentById(R.id.bottom_Fragment);
			btmScroll.updateYarnPalette();
		} 
		else 
		{
			BottomScroll_cell btmScroll_cell = (BottomScroll_cell) getFragmentManager().findFragmentById(R.id.bottom_Fragment);
			btmScroll_cell.updateYarnPalette();
		}
	}

	@Override
	public void updateWarpWeftPat(String WarpPat, String WeftPat) 
	{
		// Phones show BottomScroll_cell, which has no pattern fields.
		if (!UserInfo.getInstance().isTab(getApplicationContext()))
			return;
		BottomScroll btmScroll = (BottomScroll) getFragmentManager().findFragmentById(R.id.bottom_Fragment);
		btmScroll.updateWarpWeftPat(WarpPat, WeftPat);
	}


	/**
	 * Refreshes the design list only when the spinner currently shows the named collection
	 * (case-insensitive) and design mode is on.
	 */
	void update_designs(String coll_name) 
	{
		list_left listleft = (list_left) getFragmentManager().findFragmentById(R.id.list_LeftFrag);

		if (!m_bIsClrDsn) 
		{
			// The cast holds because CollectionAdapter.getItem returns the String from its list.
			String selectedCollection = (String) coll_action_spin.getSelectedItem();
			if (!selectedCollection.equalsIgnoreCase(coll_name)) 
			{
				return;
			}
			ArrayList<ItemDetails> image_details = listleft.initializeDesignList();

			listleft.m_leftListView.setAdapter(new ItemListBaseAdapter(
					DesignActivity.this, image_details));
		}
	}

	/**
	 * Rebuilds the singleton's name and ID lists from the database after a login or logout, resets
	 * the spinner's adapter, and tries to keep the same collection selected.
	 */
	void update_collection_spinner()
	{
		UserInfo cUserInfo = UserInfo.getInstance();
		DBAdapter m_myDBAdapter = new DBAdapter(this, "DobbyLiteDB");
		m_myDBAdapter.open();

		int pos;
		int diff;
		// Taken before the rebuild, so the size change can be measured afterwards.
		int collection_length=cUserInfo.m_strArrayCollName.size();
	    if(cUserInfo.isLogin)
	    {
			// This user's collections (ID in column 1, name in column 2) come first, followed by
			// the common ones (ID in column 0, name in column 1).
			Cursor cursor = m_myDBAdapter.getUserWiseCollections(cUserInfo.strUserId);
			ArrayList<String> cCollectionID = new ArrayList<String>();
			ArrayList<String> strArrayCollName = new ArrayList<String>();

			String strCollectionName;
			String strCollectionID;
			if (cursor.moveToFirst()) 
			{
				do {
					strCollectionID = cursor.getString(1);
					strCollectionName = cursor.getString(2);
					strArrayCollName.add(strCollectionName);
					cCollectionID.add(strCollectionID);
				} while (cursor.moveToNext());
			}

			cursor = m_myDBAdapter.getCommonCollections();

			if (cursor.moveToFirst()) 
			{
				do {
					strCollectionID = cursor.getString(0);
					strCollectionName = cursor.getString(1);
					strArrayCollName.add(strCollectionName);
					cCollectionID.add(strCollectionID);
				} while (cursor.moveToNext());
			}
			
			cUserInfo.m_strArrayCollName = strArrayCollName;
			cUserInfo.m_strArrayCollIDs = cCollectionID;

			// Read before setAdapter, which resets the selection.
			pos= coll_action_spin.getSelectedItemPosition();
			ArrayList<String> dsnCollectionList = cUserInfo.m_strArrayCollName;
			m_collectionDsnAdapter = new CollectionAdapter(this, dsnCollectionList, true);
			coll_action_spin.setAdapter(m_collectionDsnAdapter);
			
		    // The user's collections are added ahead of the common ones, so the old selection
		    // shifts by the growth. At position 2 with 5 collections growing to 7, diff is 2 and
		    // position 4 is selected. A negative diff leaves the adapter's default selection.
		    diff=cUserInfo.m_strArrayCollName.size()-collection_length;
		    
		    // With no collections at all, the collection screen is opened instead.
		    if (dsnCollectionList.size() == 0)
			{
				startActivity(new Intent(this,CollectionActivity.class));
			}
		    else if(diff>=0)
		    {
		    	coll_action_spin.setSelection(pos+diff);//set  new collection selection 
		    }
	    }
	    else
	    {
	    	// Logged out: only common collections are listed, and the previous selection is not
	    	// carried over.
	    	Cursor cursor = m_myDBAdapter.getCommonCollections();
			ArrayList<String> strArrayCommonCollName = new ArrayList<String>();
			ArrayList<String> cCommonCollectionID = new ArrayList<String>();

			if (cursor.moveToFirst()) {
				do {
					String strCommonCollectionID = cursor.getString(0);
					String strCommonCollectionName = cursor.getString(1);
					strArrayCommonCollName.add(strCommonCollectionName);
					cCommonCollectionID.add(strCommonCollectionID);
				} while (cursor.moveToNext());
			}
			cUserInfo.m_strArrayCollName = strArrayCommonCollName;
			cUserInfo.m_strArrayCollIDs = cCommonCollectionID;

			ArrayList<String> dsnCollectionList = cUserInfo.m_strArrayCollName;
			m_collectionDsnAdapter = new CollectionAdapter(this,
					dsnCollectionList, true);
			if (dsnCollectionList.size() == 0) {
				startActivity(new Intent(this, CollectionActivity.class));
			} else {
				coll_action_spin.setAdapter(m_collectionDsnAdapter);
			}
			
	    }
	}

	/**
	 * Replaces the shared document that every fragment reaches through getDobbyLiteDoc.
	 */
	public void setDobbyLiteDoc(DobbyLiteDoc tempDoc)
	{
		m_cDobbyLiteDoc = tempDoc;
	}

	@Override
	public TextView getDesignText()
	{
		TopDialog topDlg = (TopDialog) getFragmentManager().findFragmentById(R.id.top_Fragment);
		return topDlg.m_txtDesignName;
	}

	@Override
	public CenterImage getCenterImage() {
		CenterImage centerImg = (CenterImage) getFragmentManager()
				.findFragmentById(R.id.center_Fragment);
		return centerImg;
	}

	@Override
	public Bitmap getBitmapDesign() {
		list_left listLeft = (list_left) getFragmentManager()
				.findFragmentById(R.id.list_LeftFrag);
		return listLeft.m_bmapDesign;
	}

	@Override
	public void updateColorWayList(int inColorWay) {
	}

	@Override
	public String getCollectionName() {
		return m_strSelectedCollectionName;
	}

	/**
	 * The weave bitmap lives in list_right in landscape and in bottomlistview in portrait.
	 */
	@Override
	public Bitmap getWeaveBitmap() {
		Bitmap WeaveBmp;
		if (m_bIsLandPort) {
			list_right listRight = (list_right) getFragmentManager()
					.findFragmentById(R.id.list_RightFrag);
			WeaveBmp = listRight.m_bmapWeave;
		} else {
			bottomlistview botmListView = (bottomlistview) getFragmentManager()
					.findFragmentById(R.id.bottom_Fragmentbottomlistview);
			WeaveBmp = botmListView.m_bmapWeave;
		}
		return WeaveBmp;
	}

	@Override
	public TextView getConstrValue() {
		TopDialog topDlg = (TopDialog) getFragmentManager()
				.findFragmentById(R.id.top_Fragment);
		return topDlg.m_txtConstruction;
	}

	@Override
	public TextView getCountValue() {
		TopDialog topDlg = (TopDialog) getFragmentManager()
				.findFragmentById(R.id.top_Fragment);
		return topDlg.m_txtCount;
	}

	/**
	 * Returns null in landscape, where no bottom list fragment is in the layout.
	 */
	@Override
	public bottomlistview getBottomListView() {
		return !m_bIsLandPort.booleanValue() ? (bottomlistview) getFragmentManager()
				.findFragmentById(R.id.bottom_Fragmentbottomlistview) : null;
	}

	@Override
	public int getSelectedClrCollection() {
		return m_nSelectedClrCollection;
	}

	@Override
	public String getFilePath() {
		return m_cDobbyLiteDoc.m_strFilePath;
	}

	@Override
	public int getSelectedDsnCollection() {
		return m_nSelectedDsnCollection;
	}

	/**
	 * This screen has no simulation button, so callers receive null.
	 */
	@Override
	public Button getSimulationButton() {
		return null;
	}

	/**
	 * This screen has no design button, so callers receive null.
	 */
	@Override
	public Button getDesignButton() {
		return null;
	}

	@Override
	public TextView getSizeView() {

		TopDialog topDlg = (TopDialog) getFragmentManager()
				.findFragmentById(R.id.top_Fragment);
		return topDlg.m_txtSize;

	}

	/**
	 * Always returns null here.
	 */
	@Override
	public ArrayList<ItemDetails> getItemDetailClr() {
		return null;
	}

	@Override
	public String getDesignName() {

		list_left listLeft = (list_left) getFragmentManager().findFragmentById(
				R.id.list_LeftFrag);
		return listLeft.m_strDesignName;

	}

	@Override
	public void setClrDragDrop(int nClrDragDrop) {
		m_nClrDragDrop = nClrDragDrop;
	}

	@Override
	public int getClrDragDrop() {
		return m_nClrDragDrop;
	}

	/**
	 * Loads the design at nPos into the document through list_left.
	 */
	@Override
	public void readDlt(int nPos) {
		list_left listLeft = (list_left) getFragmentManager()
				.findFragmentById(R.id.list_LeftFrag);
		listLeft.readDobbyLiteDoc(nPos, null, 0);

	}

	@Override
	public Spinner getCollectionSpiner() {
		return coll_action_spin;
	}

	@Override
	public void setDsnDragDrop(Boolean bDsnDrop) {
		m_bDsnDragDrop = bDsnDrop;
	}

	@Override
	public void setWeaveDragDrop(Boolean bWeaveDrop) {
		m_bWeaveDragAndDrop = bWeaveDrop;
	}

	@Override
	public Boolean getDsnDragDrop() {
		return m_bDsnDragDrop;
	}

	@Override
	public Boolean getWeaveDragDrop() {
		return m_bWeaveDragAndDrop;
	}
	

	@Override
	public void showSaveAsDialog() 
	{
		   // Shown as a dialog fragment under the tag "SaveAs".
		   FragmentManager  fm=getFragmentManager();
		   SaveAs component=new SaveAs();
		   component.show(fm, "SaveAs");
	}
	
	public void showSaveAs_withoutLoginDialog() 
	{
		   // Shown under the tag "Save_As".
		   FragmentManager  fm=getFragmentManager();
		  Save_As_WithOut_Login component=new Save_As_WithOut_Login();
		   component.show(fm, "Save_As");
	}
	
	/**
	 * Copies the bundled default design's .dlt and .png from assets into
	 * files/DobbyCollection/DefaultDesign, overwriting earlier copies. It then loads that file
	 * with index -1, which marks a path-based document.
	 */
	public void loadNewDocument()
	{
		String str;
		String strName = null;
		String strFileName = null;
		try
		{
			// The new document starts unmodified.
			m_cDobbyLiteDoc.m_bIsDobModify = false;

			AssetManager assetManager = getApplicationContext().getAssets();

			String strPath = this.getApplicationContext().getFilesDir()
					.toString();
			String strCollectionsDir = strPath + "/DobbyCollection";
			File defaultDesignDir = new File(strCollectionsDir + "/DefaultDesign");
			defaultDesignDir.mkdirs();

			// The first asset name has its four-character extension swapped: "plain.png" becomes
			// "plain.dlt", and later "plain.png" again for the image copy.
			str = assetManager.list("DefaultDesign")[0];

			int nLen = str.length();
			if (nLen > 0) {
				int nEnd = nLen - 4;
				str = str.substring(0, nEnd);
				strFileName = str;
				str = str + ".dlt";
			}
			InputStream in = assetManager
					.open("DefaultDesign/" + str);
			strName = defaultDesignDir.getAbsolutePath() + "/" + str;
			OutputStream out = new FileOutputStream(strName);
			copyFile(in, out);
			in.close();
			out.flush();
			out.close();

			nLen = str.length();
			if (nLen > 0) {
				int nEnd = nLen - 4;
				str = str.substring(0, nEnd);
				str = str + ".png";
			}
			in = assetManager.open("DefaultDesign/" + str);
			out = new FileOutputStream(defaultDesignDir.getAbsolutePath()
					+ "/" + str);
			copyFile(in, out);

			in.close();
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		m_cDobbyLiteDoc.m_strFilePath = strName;
		m_cDobbyLiteDoc.m_strFileName = strFileName;

		list_left listLeft = (list_left) getFragmentManager().findFragmentById(R.id.list_LeftFrag);
		listLeft.readDobbyLiteDoc(-1, null, 0);
	}
	
	/**
	 * Shows the login dialog used when a network is available. Its OK button needs both fields
	 * non-blank, then checks the network again at the time of the tap.
	 */
	public void login()
	{
		option_dialog.dismiss();
		loginDialog = new Dialog(DesignActivity.this, R.style.FullHeightDialog);
		Window window = loginDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		WindowManager.LayoutParams wmlp = loginDialog.getWindow().getAttributes();
		window.getAttributes().windowAnimations = R.style.dialog_animation;

		wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		loginDialog.setContentView(R.layout.login_layout);
		window.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));

		EditText edtUser = (EditText) loginDialog.findViewById(R.id.userNameEditText);
		EditText edtPassWord = (EditText) loginDialog.findViewById(R.id.passwordEditText);
		// Load Preferences
		edtUser.setText(loadSavedPreferences("user_name"));
		edtPassWord.setText(loadSavedPreferences("password"));

		// Ok Button
		Button loginButton = (Button) loginDialog.findViewById(R.id.login_OK);
		loginButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				EditText edtUser = (EditText) loginDialog.findViewById(R.id.userNameEditText);
				EditText edtPassWord = (EditText) loginDialog.findViewById(R.id.passwordEditText);
				if (edtUser.getText().toString().trim().length() > 0
						&& edtPassWord.getText().toString().trim()
								.length() > 0) {
					
					ConnectivityManager manager=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
					NetworkInfo info=manager.getActiveNetworkInfo();
					// Without a network at the time of the tap, exactly one local database row
					// counts as success, as in the inline dialog.
					if(info==null){
					 
					String strUserName=edtUser.getText().toString();
					String strPassword=edtPassWord.getText().toString();
					
					DBAdapter myDBAdapter = new DBAdapter(
							getApplicationContext(), "DobbyLiteDB");
					
					myDBAdapter.open();
					
					UserInfo cUserInfo = UserInfo.getInstance();
							
					myDBAdapter.getUserByLogin(strUserName,strPassword);
					offlineFlag=myDBAdapter.getUserByLogin(strUserName, strPassword).getCount();
					if(offlineFlag==1)
					{
						Toast.makeText(getApplicationContext(), "Login Successfully...", Toast.LENGTH_LONG).show();
						cUserInfo.isLogin = true;
						update_collection_spinner();
					}
					else
					{
						 Toast.makeText(getApplicationContext(), "Invalid User...", Toast.LENGTH_LONG).show();
					}
		
					loginDialog.dismiss();
					}
					else if(info.isConnectedOrConnecting()){
					// With a network, Login_progress runs in the background; this dialog is left
					// open.
					new Login_progress(
							DesignActivity.this)
							.execute("");
					}

				} else {
					Toast.makeText(
							getApplicationContext(),
							"Please Enter Information",
							Toast.LENGTH_LONG).show();
				}

			}
		});

		Button cancelButton = (Button) loginDialog.findViewById(R.id.login_Cancel);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loginDialog.dismiss();
			}
		});

		loginDialog.show();
		window.setAttributes(wmlp);
	}
	
	/************** Search **************/
	public void offline_alertDialog()
	{
		
		// Reports that search needs a network. It is centred and wrap-sized, and its attributes
		// are applied after show().
		final Dialog alertDialog = new Dialog(DesignActivity.this,R.style.FullHeightDialog);
		
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		
		WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
		
		window.getAttributes().windowAnimations = R.style.dialog_animation;
		wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmlp.height=WindowManager.LayoutParams.WRAP_CONTENT;
		alertDialog.setContentView(R.layout.alert_dialog);
		window.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
		
		TextView titleText=(TextView)alertDialog.findViewById(R.id.title);
		titleText.setTextColor(Color.BLACK);
		titleText.setText("Search");
		
		TextView messageText=(TextView)alertDialog.findViewById(R.id.message);
		messageText.setTextColor(Color.BLACK);
		messageText.setText("Internet Connection not detected.");
		messageText.setTextSize(16);
		
		TextView remain_messageText=(TextView)alertDialog.findViewById(R.id.message1);
		remain_messageText.setTextColor(Color.BLACK);
		remain_messageText.setText("Please turn On Internet connection and try again !");
		remain_messageText.setTextSize(16);
		
		TextView ok_btn=(TextView)alertDialog.findViewById(R.id.ok);
		ok_btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				alertDialog.dismiss();
			}
		});

        alertDialog.show();
		window.setAttributes(wmlp);

	}
	
	/**
	 * Same dialog template as offline_alertDialog, but tells the user to log in before searching.
	 */
	public void alertDialog()////search
	{
    final Dialog alertDialog = new Dialog(DesignActivity.this, R.style.FullHeightDialog);
    Window window = alertDialog.getWindow();
    window.setGravity(Gravity.CENTER);
    window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
    window.getAttributes().windowAnimations = R.style.dialog_animation;
    wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
    wmlp.height=WindowManager.LayoutParams.WRAP_CONTENT;
    alertDialog.setContentView(R.layout.alert_dialog);
    window.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));

    TextView titleText=(TextView)alertDialog.findViewById(R.id.title);
    titleText.setTextColor(Color.BLACK);
    titleText.setText("Search");
    
    TextView messageText=(TextView)alertDialog.findViewById(R.id.message);
    messageText.setTextColor(Color.BLACK);
    messageText.setText("User not logged in.");
    messageText.setTextSize(16);
 
    TextView remain_messageText=(TextView)alertDialog.findViewById(R.id.message1);
    remain_messageText.setTextColor(Color.BLACK);
    remain_messageText.setText(" Please login and try again !");
    remain_messageText.setTextSize(16);
    
    TextView ok_btn=(TextView)alertDialog.findViewById(R.id.ok);
    ok_btn.setOnClickListener(new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {
           alertDialog.dismiss();
        }
    });
    
    alertDialog.show();
    window.setAttributes(wmlp);
}
	
	/**
	 * Saves the language, then sets the locale on the resources configuration. Views that are
	 * already inflated keep their text until they are created again.
	 */
	public void setLocale(String lang)
	{
        Locale myLocale = new Locale(lang);
        saveLocale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;       
        getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
         res.updateConfiguration(conf, dm);
    }
	/**
	 * Stored in its own preferences file under the key "language", separate from the default
	 * preferences used for login.
	 */
	public void saveLocale(String language) 
	{
        String languagePref = "language";
        SharedPreferences pref = getSharedPreferences("com.calvolin.android_fragment", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(languagePref, language);
        editor.commit();
    }
	
	/**
	 * Row count from the most recent local login query; exactly 1 means success.
	 */
	int offlineFlag;
	/**
	 * Copies the user guide PDF from assets into the files directory, written world-readable. Any
	 * failure is only logged.
	 */
	private void CopyReadAssets() {
		AssetManager assetManager = getAssets();

		File file = new File(getFilesDir(), "dobbylite user guide android.pdf");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = assetManager.open("dobbylite user guide android.pdf");
			out = openFileOutput(file.getName(), Context.MODE_WORLD_READABLE);

			copyFile(in, out);
			in.close();
			in = null;
			out.flush();
			out.close();
			out = null;

		} catch (Exception e) {
			Log.e("tag", e.getMessage());
		}
	}

	/**
	 * Copies in 1 KB chunks until read returns -1. It closes neither stream; every caller closes
	 * both.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Queues the current design as a report page when the list is empty, then starts Test and
	 * finishes this activity.
	 */
	class Report_progress extends AsyncTask<String, Void, Void> {

		DesignActivity context;

		Report_progress(DesignActivity context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {

			final CenterImage center = (CenterImage) getFragmentManager()
					.findFragmentById(R.id.center_Fragment);
			Intent reportIn = new Intent(DesignActivity.this, Test.class);
			if (center.pdf_doc_Array.size() == 0) {

				list_right listRight = (list_right) getFragmentManager()
						.findFragmentById(R.id.list_RightFrag);
				if (listRight != null) {

					center.pdf_doc_Array
							.add(center
									.readDobbyLiteDoc(
											center.m_nSelected_zoomarray,((ItemListWeaveAdapter) listRight.m_rightListView
																.getAdapter()).m_nIndex));
					// The best-fit path slot holds a blank placeholder; the zoom index and the
					// weave adapter's m_nIndex fill the other two fields.
					center.zoom_list.add(" ,"
							+ String.valueOf(center.m_nSelected_zoomarray)+ ","
							+ ((ItemListWeaveAdapter) listRight.m_rightListView.getAdapter()).m_nIndex);

				}

			}


			reportIn.putExtra("PDF_DOCCUMENT", center.pdf_doc_Array);

			reportIn.putExtra("ListData", center.zoom_list);
			reportIn.putExtra("COLLECTION_NAME", m_strSelectedCollectionName);
			reportIn.putExtra("COLLECTION_INDEX", m_nSelectedDsnCollection);
			reportIn.putExtra("DESIGN_INDEX", m_nSelectedDsn);
			reportIn.putExtra("COLIDLIST", center.strCollIDforList);
			reportIn.putExtra("islistpager", center.islistpager);
			center.copy_images();
			startActivity(reportIn);
			finish();

			Runtime.getRuntime().gc();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}

	}

	/**
	 * Runs the cloth simulation in the background and reports progress through
	 * SimmulationObserver.
	 */
	class SimmulationAsync extends
			AsyncTask<NewSimmulation, Integer, Bitmap> implements
			SimmulationObserver
	{
		ProgressDialog m_simmulationPD; 
		float m_fXSimDpi, m_fYSimDpi, m_fWarpDensity, m_fWeftDensity;

		@Override
		protected void onPostExecute(Bitmap result)
		{
			m_simmulationPD.dismiss();
			// The shown page takes the cloth through setOrgBitmap's simulation path, which reads it
			// from a file and scales it by the simulation's dpi. The flag is set back so colourways
			// and designs shown later keep their own scale.
			File simFile = new File(getCacheDir(), "simulation.png");
			try {
				FileOutputStream out = new FileOutputStream(simFile);
				result.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			CenterImage center = getCenterImage();
			m_bDsnSim = false;
			// The page is refreshed from the cached file and its simulation dpi. bitmap_zoom is
			// cleared so the zoom view rebuilds from m_org_zoomBmp.
			center.m_centerZoomView[center.m_nSelected_zoomarray].setOrgBitmap(simFile.getPath(), m_fXSimDpi, m_fYSimDpi);
			center.m_centerZoomView[center.m_nSelected_zoomarray].m_org_zoomBmp = simFile.getPath();
			center.m_centerZoomView[center.m_nSelected_zoomarray].bitmap_zoom = null;
			m_bDsnSim = true;
			super.onPostExecute(result);
		}

		@Override
		protected Bitmap doInBackground(NewSimmulation... params) 
		{	
			// Registers this task so NewSimmulation can report progress through publishProgressBy.
			params[0].m_simmObserver = this; 
			int nClrWay = m_cDobbyLiteDoc.getClothData().getActiveClrWayIndex();
			
			Bitmap bmpSimmulation = params[0].CreateDobbyLiteSim(m_simmulationPD, nClrWay);
			// The dpi and density values are read after the simulation completes; onPostExecute
			// uses the dpi to scale the result.
			m_fXSimDpi = params[0].getSimXDpi();
			m_fYSimDpi = params[0].getSimYDpi();
			m_fWarpDensity = params[0].getWarpDensity();
			m_fWeftDensity = params[0].getWeftDensity();
			
			return bmpSimmulation;
		}

		@Override
		protected void onProgressUpdate(Integer... values) 
		{
			super.onProgressUpdate(values);
			// Runs on the UI thread and moves the horizontal bar to the reported count.
			int incrVal = values[0];
			m_simmulationPD.setProgress(incrVal);
		}

		@Override
		protected void onPreExecute() 
		{
			// A non-cancelable horizontal progress dialog is shown before the background work
			// starts.
			m_simmulationPD = new ProgressDialog(m_dsnContext);
			m_simmulationPD.setTitle("Generating Simulation");
			m_simmulationPD.setMessage("Please wait.");
			m_simmulationPD.setCancelable(false);
			m_simmulationPD.setIndeterminate(false);
			m_simmulationPD.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			m_simmulationPD.show();
			super.onPreExecute();
		}
		
		@Override
		public void publishProgressBy(float nCount) 
		{
			// The fractional count is truncated for the progress bar, so 42.7 becomes 42.
			publishProgress((int) nCount);
		}
	}

	/**
	 * Stores the weave bitmap in list_right in landscape or in bottomlistview in portrait,
	 * matching getWeaveBitmap.
	 */
	@Override
	public void setWeaveBmp(Bitmap weaveBmp) 
	{
		if (m_bIsLandPort) 
		{
			list_right listRight = (list_right) getFragmentManager()
					.findFragmentById(R.id.list_RightFrag);
			listRight.m_bmapWeave = weaveBmp;

		} 
		else
		{
			if (!m_bIsLandPort.booleanValue()) 
			{
				bottomlistview botmListView = (bottomlistview) getFragmentManager().findFragmentById(R.id.bottom_Fragmentbottomlistview);
				botmListView.m_bmapWeave = weaveBmp;
			}
		}
	}

	/**
	 * Reads the saved server address, puts it in edtIPAddress and the Setting singleton, then
	 * writes it back so the key always exists afterwards.
	 */
	private void loadSavedPreferences() 
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		String ipAddress = sharedPreferences.getString("IPAdress", "203.0.113.10");
		edtIPAddress.setText(ipAddress);
		Setting cSetting = Setting.getInstance();
		cSetting.strIPAddress = edtIPAddress.getText().toString();
		savePreferences("IPAdress", edtIPAddress.getText().toString());
		
	}
	
	/**
	 * Returns an empty string when the key has never been saved.
	 */
	private String loadSavedPreferences(String key) 
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		String value = sharedPreferences.getString(key, "");
		 return  value;
	}
	
	/**
	 * commit() writes the change to disk before returning.
	 */
	private void savePreferences(String key, String value) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(key, value);
		edit.commit();
	}
	
	/**
	 * Supplies the action-bar spinner rows. The drop-down highlights either the colour or the
	 * design collection index, chosen by bisDsnClr.
	 */
	public class CollectionAdapter extends BaseAdapter
	{
		private Context context;
		ArrayList<String> CollectionList;

		TextView collectionTV;
		Boolean m_bisDsnClr;

		CollectionAdapter(Context context, ArrayList<String> CollectionList,
				Boolean bisDsnClr) {
			this.context = context;
			this.CollectionList = CollectionList;
			m_bisDsnClr = bisDsnClr;
		}

		@Override
		public int getCount() {
			return CollectionList.size();
		}

		@Override
		public Object getItem(int position) {
			return CollectionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call; convertView is ignored.
			View view = LayoutInflater.from(context).inflate(
					R.layout.design_action_spinner_text, null);
			collectionTV = (TextView) view
					.findViewById(R.id.CollectionTextView);

			String strName = CollectionList.get(position);
			// A .clr name is cut at its first dot, so "Spring.v2.clr" shows as "Spring".
			if (strName.endsWith(".clr") || strName.endsWith(".CLR")) {
				int nPos = strName.indexOf('.');
				strName = strName.substring(0, nPos);
			}

			collectionTV.setText(strName);
			// The tag holds the TextView so getDropDownView can recolour it. That works because
			// BaseAdapter.getDropDownView builds the row through getView.
			view.setTag(collectionTV);
			return view;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {

			View V = super.getDropDownView(position, convertView, parent);
			((TextView) V.getTag()).setTextColor(Color.WHITE);
			int nSearchInd;
			// bisDsnClr true highlights the design collection index; false highlights the colour
			// collection index.
			if (m_bisDsnClr == false)
				nSearchInd = m_nSelectedClrCollection;
			else
				nSearchInd = m_nSelectedDsnCollection;

			// The selected row gets a dark-blue background with white text; all other rows are
			// white with black text.
			if (position == nSearchInd) {
				V.setBackgroundColor(Color.rgb(11, 79, 127));
				((TextView) V.getTag()).setTextColor(Color.WHITE);

			} else {

				V.setBackgroundColor(Color.WHITE);
				((TextView) V.getTag()).setTextColor(Color.BLACK);
			}

			return V;
		}

	}
	/**
	 * Supplies spinner rows from a fixed string array, with the same row layout and .clr trimming
	 * as CollectionAdapter.
	 */
	public class LanguageAdapter extends BaseAdapter
	{

		private Context context;
		String searchArr[];
		TextView collectionTV;
		LanguageAdapter(Context context, String searchArray[])
		{
			this.context = context;
			this.searchArr = searchArray;
		}
		
		@Override
		public int getCount() {
			return searchArr.length;
		}

		@Override
		public Object getItem(int position) {
			return searchArr[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = LayoutInflater.from(DesignActivity.this).inflate(
					R.layout.design_action_spinner_text, null);
			collectionTV = (TextView) view
					.findViewById(R.id.CollectionTextView);
			
			String strName = searchArr[position];
			if (strName.endsWith(".clr") || strName.endsWith(".CLR")) 
			{
				int nPos = strName.indexOf('.');
				strName = strName.substring(0, nPos);
			}

			collectionTV.setText(strName);
			view.setTag(collectionTV);
			return view;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) 
		{

			View V = super.getDropDownView(position, convertView, parent);
				// Highlights the row matching m_nSelectedLanguage. Other rows only get a white
				// background, and their text colour is left unchanged.
				if (position == m_nSelectedLanguage) 
				{
					V.setBackgroundColor(Color.rgb(11, 79, 127));
					((TextView) V.getTag()).setTextColor(Color.WHITE);
				} 
				else 
				{
					V.setBackgroundColor(Color.WHITE);
				}
			return V;
		}

	}

}
