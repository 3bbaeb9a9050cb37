/*
 * Runs a search screen where a signed-in user picks one of three search kinds from a spinner: mode
 * 0 is a paged design text search, mode 1 a collection search by name, and mode 2 a list of color
 * libraries. SearchCollectionMaster builds a JSON request by hand, sends it off the UI thread to a
 * service on the configured host, and stores the parsed list in m_cSearchResult, which MyAdapter
 * draws as a grid. Tapping a tile flips its isSelected flag; the select, deselect and save actions
 * read those flags. Saving runs createNewCollection, which posts the chosen items and then starts
 * DownloadZipAsync to fetch and unpack design data behind a progress bar. The field nSearchInd
 * steers every branch, the paging counters drive "load more", and pd is the one wait dialog that
 * each running task replaces and dismisses.
 */
package com.calvolin.dobbylite_viewer;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calvolin.DobbySQLite.DBAdapter;
import com.calvolin.JSONCommunicator.ParseJSON;
import com.calvolin.JSONCommunicator.RollProductConfigResult;
import com.calvolin.JSONCommunicator.SearchResult;
import com.calvolin.JSONCommunicator.UserInfo;
import com.calvolin.globalstruct.CollectionStruct;
import com.calvolin.globalstruct.Setting;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class SearchActivity extends Activity{

    /**
     * Search kind in force, copied from the spinner only when the search icon is tapped. Changing
     * the spinner alone changes the label but does not switch the adapter, the tasks or the save
     * path until a new search runs.
     */
    int nSearchInd;
    /**
     * Total design count for mode 0, taken from the server reply after each request. A new search
     * presets it to 50 so that the first createJsonString call sees End 0 below the total and
     * requests a full page.
     */
    int m_nTotalSearch;
    /**
     * Page size sent as "End" in mode 0. It starts at 0, so the first request's Start stays 0, and
     * createJsonString sets it to 50 while it is below m_nTotalSearch.
     */
    int m_nEndSearch;
    /**
     * Count of "load designs" taps since the last search. Times 50, it is compared with
     * m_nTotalSearch to decide whether another page exists.
     */
    int m_nloadDesign;
    /**
     * Offset sent as "Start" in mode 0. Each request first adds m_nEndSearch to it, so pages go 0,
     * 50, 100 and so on.
     */
    int m_nStartSearch;
    /**
     * Parser shared by all pages of one search. Each mode picks its endpoint only when this is
     * null, so a new search clears and nulls it. createNewCollection also reads its result list
     * after a save.
     */
    ParseJSON m_readJSON;
    /**
     * Parser that the running DownloadZipAsync works on. The DownloadZipAsync constructor assigns
     * it, and executeDownloadZip reuses its current value.
     */
    public ParseJSON mParseJson;
    UserInfo m_cUserInfo;
    /**
     * Results on screen. Each search task replaces the list, createNewCollection replaces it too,
     * and it is written to the saved-state bundle so a recreated activity can redraw the grid.
     */
    private ArrayList<SearchResult> m_cSearchResult;
    /**
     * Product types with their groups for the current role. The expandable list is built in the
     * same order, so list positions index straight into this.
     */
    private ArrayList<RollProductConfigResult> m_cRollProductConfigResult;
    Boolean m_bLongTouch;
    SearchCollectionMaster collectionMastSearch;
    /**
     * Wait dialog with animated dots. Each task's onPreExecute replaces it, so a task dismisses
     * whichever dialog the field holds when it finishes.
     */
    private Dialog pd;
    ImageView login_image; TextView login_text;
    /**
     * Product type and group ids chosen in the product dialog. They are sent with searches and
     * saves and stored with collections saved on the phone.
     */
    public String m_strProductTypeId,m_strProductGroupId;
    AlertDialog.Builder alertDialogBuilder;
    AlertDialog alert;
    View promptView;
    public DownloadZipAsync zipAsync;
    /**
     * Horizontal progress bar for zip downloads, created once in onCreate and reused by every
     * DownloadZipAsync.
     */
    ProgressDialog progressDlg;
    boolean ischecked;
    /**
     * Set once a search has started or results were restored. Select All checks it before looping
     * over m_cSearchResult.
     */
    Boolean m_bsearchRslt;
    ArrayList<CollectionStruct> m_collectionStructList;
    GridView m_collectionGrid;
    Setting cSetting;

    String m_strIPAddress;

    authenticationThread m_cauthenticationThread;

    /**
     * Adapter for the product dialog's expandable list, rebuilt each time fillProductList runs.
     */
    Expandable_Search_ListAdapter listAdapter;
    ExpandableListView expListView;
    /**
     * Product type names in role-config order; they are the group rows of the expandable list.
     */
    List<String> listDataHeader;
    /**
     * Group names for each type, keyed by type name. If two types share a name, the later list
     * replaces the earlier one under that key.
     */
    HashMap<String, List<String>> listDataChild;
    /**
     * The product dialog is built by fillProductList only when the role config has at least one
     * type. The Save dialog field is rebuilt on every mode 0 save.
     */
    Dialog m_cdlgProductList,m_cdlgSaveCOllection;
	createNewCollection m_createNewCollection;
	/**
	 * Number of selected tiles. Every MyAdapter constructor recounts it from the isSelected flags,
	 * and tile taps add or subtract one; the mode 0 save needs it above zero.
	 */
	int m_nSelectedCount;
	ArrayList<CollectionStruct> m_CollectionStructList;
	/**
	 * Collection id and name fields; the code in this class never assigns them.
	 */
	String m_strCollectionID,m_strCollectionName;


	/**
	 * Saves the results and paging counters so that a rotation or restore can redraw the grid
	 * without a new request. Product ids and the selection count are not saved; the count is
	 * rebuilt when the adapter is created. The list is stored with putSerializable, so its
	 * elements must be serializable.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
    	outState.putSerializable("searchResult", m_cSearchResult);
    	outState.putInt("nSearchInd", nSearchInd);
    	outState.putInt("m_nEndSearch", m_nEndSearch);
    	outState.putInt("m_nloadDesign", m_nloadDesign);
    	outState.putInt("m_nStartSearch", m_nStartSearch);
    	outState.putInt("m_nTotalSearch", m_nTotalSearch);
    	super.onSaveInstanceState(outState);
    }
    
    /**
     * Holds the most recently created instance. getContext hands it to other classes, and this
     * class uses it as the Context for MyAdapter and the dialog builder.
     */
    private static SearchActivity context;
    public static SearchActivity getContext(){return context;}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Counters start at zero and are overwritten only when a saved bundle exists further down,
        // so a fresh start always pages from offset 0.
        nSearchInd = 0;
        m_nTotalSearch = 0;m_nEndSearch = 0;m_nloadDesign = 0;
        m_nStartSearch = 0;
        m_readJSON = null;
        m_bLongTouch = false;
        m_bsearchRslt = false;
        m_strIPAddress = "";
        m_nSelectedCount = 0;
        setContentView(R.layout.searchview);

        // Replaces the action bar content with a custom view that holds the title and the user
        // name.
        ActionBar searchAction = getActionBar();
        LayoutInflater lt = LayoutInflater.from(this);
	    View searchView = lt.inflate(R.layout.search_action_layout, null);
	      
	    searchAction.setCustomView(searchView);
	    searchAction.setDisplayShowCustomEnabled(true);
	    // Must be set before the restore branch below, because it builds MyAdapter with this
	    // context.
	    context = this;
        progressDlg = new ProgressDialog(this);
        
        m_cUserInfo = UserInfo.getInstance();
         // Phones are locked to portrait; tablets keep the default orientation and can rotate,
         // which is what the saved-state handling covers.
         if(!m_cUserInfo.isTab(getApplicationContext()))
			{
				//Code for Phones 
				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
			}
        
        // Tapping the title acts like the back key.
        TextView title_img = (TextView)searchView.findViewById(R.id.Application_Title);
        title_img.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				onBackPressed();			
			}
		});

        
        login_text = (TextView)searchView.findViewById(R.id.username);
        login_image = (ImageView) searchView.findViewById(R.id.imgLogin);
        // Shows the stored user name when logged in, otherwise a fixed "Unknown".
        if (m_cUserInfo.isLogin) {
            login_text.setText(m_cUserInfo.strUserName);
        } else {
            login_text.setText("Unknown");
        }

        m_collectionGrid = (GridView) findViewById(R.id.collectionGridView);
      
        final Spinner searchSpinner = (Spinner)findViewById(R.id.collectionSearch);      
        final TextView txt_searchSpinner = (TextView)findViewById(R.id.collectionSearch_txt);
        // The label laid over the spinner forwards taps, so the spinner opens whether the user
        // taps the label or the spinner.
        txt_searchSpinner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                searchSpinner.performClick();
            }
        });
        // Spinner entries come from a string-array resource; their positions are the mode numbers
        // 0, 1 and 2.
        final String[] searchArr = getResources().getStringArray(R.array.SearchItm);
        SearchAdapter searchAdap = new SearchAdapter(SearchActivity.this, searchArr);
        searchSpinner.setAdapter(searchAdap);
        // Restores the previous search: it reselects the spinner entry and label, rebuilds the
        // grid and rewrites the count. In mode 0 the count reads shown(total); for example, 50
        // results out of 120 gives "50(120)".
        if(savedInstanceState != null)
        {
        	m_cSearchResult  = (ArrayList<SearchResult>) savedInstanceState.getSerializable("searchResult");
        	nSearchInd       = savedInstanceState.getInt("nSearchInd");
        	m_nEndSearch     = savedInstanceState.getInt("m_nEndSearch");
        	m_nloadDesign    = savedInstanceState.getInt("m_nloadDesign");
        	m_nStartSearch     = savedInstanceState.getInt("m_nStartSearch");
        	m_nTotalSearch     = savedInstanceState.getInt("m_nTotalSearch");
        	
        	searchSpinner.setSelection(nSearchInd);
        	txt_searchSpinner.setText(searchArr[nSearchInd]);
        	if(m_cSearchResult != null)
        	{
        		// Rebuilding the adapter also recounts m_nSelectedCount from the restored
        		// isSelected flags.
        		m_collectionGrid.setAdapter(new MyAdapter(context,m_cSearchResult));
        		m_bsearchRslt = true;
        		TextView design_count = (TextView) findViewById(R.id.resultCount);
        		if (nSearchInd == 0) {
        			String strFindCount = Integer
                                .toString(m_cSearchResult.size())
                                + "(" + Integer.toString(m_nTotalSearch) + ")";
                        design_count.setText(strFindCount);
					
				} else {
					design_count.setText(Integer.toString(m_cSearchResult.size()));
				}
                      	
        	}
        	
        }
        
        // When already logged in, the cached role configuration string is parsed again and the
        // product dialog is built, so the product button works without a new login.
        if(m_cUserInfo.isLogin)
		{
			ParseJSON readJSON = new ParseJSON("");
			readJSON.parseRoleProductConfig(m_cUserInfo.strRollProductConfig);
			m_cRollProductConfigResult = readJSON.getRollProductConfigResults();
			fillProductList();
		}
        
        // Host address comes from the shared settings singleton; all endpoint URLs below are built
        // from it.
        cSetting = Setting.getInstance();
        m_strIPAddress = cSetting.strIPAddress;        

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Login dialog content and buttons. The dialog is kept in the alert field;
        // authentication() builds a separate one.
        promptView = layoutInflater.inflate(R.layout.login_layout, null);
        
        alertDialogBuilder = new AlertDialog.Builder(context);
                
        alertDialogBuilder.setView(promptView);
        alertDialogBuilder.setMessage("Sign In To CollectionActivity");

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Login",
                        new DialogInterface.OnClickListener() {
                            // Sends the typed user name and password to the validation endpoint
                            // from inside the click callback. Any exception is only logged, and
                            // the dialog still closes.
                            public void onClick(DialogInterface dialog, int id) {
                            	try
                            	{
                            	
	                            	EditText edtUser = (EditText) promptView.findViewById(R.id.userNameEditText);
	    		                   EditText edtPassWord = (EditText) promptView.findViewById(R.id.passwordEditText);
	    		                   String UserName = edtUser.getText().toString();
	    		                   String Password = edtPassWord.getText().toString();
                                    ParseJSON readJSON = new ParseJSON("http://"+m_strIPAddress+"/SecurityServiceForDlt/SecurityQueryService.svc/webJson/DltValidateUser");
	            			        readJSON.readLoginAuthJSON(UserName,Password);
	            			        UserInfo cUserInfo = UserInfo.getInstance();
	            			        
	                                // On success, the auth token, login flag and user id go into
	                                // the UserInfo singleton, where later requests read the token.
	                                if (readJSON.getIsValidUser()) {
	    	 	                        String str = readJSON.getAuthToken();
	    	 	                            cUserInfo.strAuthenticationToken = str;
	    	 	                            cUserInfo.isLogin = true;
	    	 	                            	                  
	    	 	                            String UserId = readJSON.getUserId();
	    	 	                            cUserInfo.strUserId = UserId;
	    	 	                            ParseJSON readJSON1 = new ParseJSON("http://"+m_strIPAddress+"/ProductService/ProductQueryService.svc/webJson/GetRoleProductConfigurationsForDLT");
	    	 	                           
	    	 	                            String strMessage = readJSON1.getMessage();
	    	 	                            Toast.makeText(getApplicationContext(), strMessage,Toast.LENGTH_LONG).show();

	                                } else {
	                                    // On failure the login flag is cleared. A null message is
	                                    // treated as no server reply and shown as "Server Not
	                                    // Found...".
	                                    cUserInfo.isLogin = false;
	                                    String strMessage = readJSON.getMessage();
	                                    if(strMessage == null)
	                                    	Toast.makeText(getApplicationContext(), "Server Not Found...",Toast.LENGTH_LONG).show();
	                                    else
	                                    	Toast.makeText(getApplicationContext(), strMessage,Toast.LENGTH_LONG).show();
	                                }
                            	}catch (Exception e) {
                            		e.printStackTrace();
                            	}
                            }
                        });
        // Cancel only closes the dialog; nothing in UserInfo changes.
        alertDialogBuilder
        .setCancelable(false)
        .setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.cancel();
                    }
                });
        
        alert = alertDialogBuilder.create();
        // Captured as finals so the search handler can recolor the load label and reset the count.
        final TextView load_design = (TextView) findViewById(R.id.LoadDesign);
        final TextView design_count = (TextView) findViewById(R.id.resultCount);        
        
        // Selection only updates the label; the mode itself is read when the search icon is
        // tapped.
        searchSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				txt_searchSpinner.setText(searchArr[arg2]);
				
			}
		});
        
        ImageView imgCollSearch = (ImageView)findViewById(R.id.imgCollectionSearch);
        imgCollSearch.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				try
				{
					// The search kind is fixed here for the whole search, its paging and any save
					// that follows.
					nSearchInd =  searchSpinner.getSelectedItemPosition();
					// Only mode 0 pages, so the load label turns blue there and red in modes 1 and
					// 2, where the count is also reset to "0" until results arrive.
					if (nSearchInd == 1) {
                    load_design.setTextColor(getResources().getColor(R.color.red_dark));
					design_count.setText("0");
					} else if (nSearchInd == 0) {
					load_design.setTextColor(Color.parseColor("#0080ff"));
					} else if (nSearchInd == 2) {
					load_design.setTextColor(getResources().getColor(R.color.red_dark));
					design_count.setText("0");
					}
					
					// Save turns red until a tile is selected; selecting a tile turns it blue
					// again.
					TextView txtSave = (TextView)findViewById(R.id.textSave);
					txtSave.setTextColor(getResources().getColor(R.color.red_dark));
					
					
					// Paging is reset before the first request. Trace: Start becomes 0 + 0 = 0,
					// and End becomes 50 because 0 is below the preset total of 50. The reply then
					// overwrites the total with the real count.
					if (m_cUserInfo.isLogin) {
						m_nTotalSearch = 50;
	                    m_nEndSearch = 0;
	                    m_nStartSearch =0;
	                    m_nloadDesign = 0;
	                    // Dropping the old parser makes doInBackground build a new one for the
	                    // current mode's endpoint; otherwise a mode switch would reuse the
	                    // previous endpoint.
	                    if(m_readJSON != null)
	                    	m_readJSON.clearJson();
	                    m_readJSON = null;
	                    // A new task object is created on every tap, because an AsyncTask instance
	                    // can be executed only once.
	                    collectionMastSearch = 
	                    new SearchCollectionMaster(context);
	                    collectionMastSearch.execute("");
	                    // The flag is set as soon as the request starts, before any result has
	                    // arrived.
	                    m_bsearchRslt = true;
	                }
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
        
        

        // Marks every result as selected and sets a new adapter. The adapter constructor then
        // recounts m_nSelectedCount, and drawing a selected tile turns the Save label blue.
        TextView txtSelectAll = (TextView)findViewById(R.id.textSelect);
        txtSelectAll.setOnClickListener(new OnClickListener() {			
			
			@Override
			public void onClick(View v) {
				TextView txtSave = (TextView)findViewById(R.id.textSave);
				txtSave.setTextColor(getResources().getColor(R.color.red_dark));
				if(m_bsearchRslt)
				{
					for (int nInd = 0; nInd < m_cSearchResult.size(); nInd++) {
						SearchResult searchObj = m_cSearchResult.get(nInd);						
						searchObj.isSelected = true;								
    				}        				   				    				  				
    				m_collectionGrid.setAdapter(new MyAdapter(context, m_cSearchResult));        				
				} else
				{
					Toast.makeText(getApplicationContext(),"Please Search Design First",Toast.LENGTH_LONG).show();
				}								
			}
		});
        
		// Clears all selections only if at least one tile is selected. With nothing selected it
		// shows the "Please Select Design" prompt instead, and with no results it asks for a
		// search first.
		TextView txtdeSelectAll = (TextView)findViewById(R.id.textDeselect);
		txtdeSelectAll.setOnClickListener(new OnClickListener() {			
			
			@Override
			public void onClick(View v) {
				
				TextView txtSave = (TextView)findViewById(R.id.textSave);
				txtSave.setTextColor(getResources().getColor(R.color.red_dark));
				// A first pass with an early break finds whether anything is selected before any
				// flag is cleared.
				Boolean bSelected = false;
				if (m_cSearchResult != null) {
					
				for (int nInd = 0; nInd < m_cSearchResult.size(); nInd++) {
                    SearchResult searchObj = m_cSearchResult.get(nInd);        					
					if (searchObj.isSelected) {
						bSelected = true;
						break;
					}
				}				
				if (bSelected) {
					for (int nInd = 0; nInd < m_cSearchResult.size(); nInd++) {
	                    SearchResult searchObj = m_cSearchResult.get(nInd);        					
						searchObj.isSelected = false;        						
	                }
					m_collectionGrid.setAdapter(new MyAdapter(context, m_cSearchResult));
				} else {
					alertDialog();
				}				
				} else
				{
					Toast.makeText(getApplicationContext(),"Please Search Design First",Toast.LENGTH_LONG).show();
				}
			}
		});
		
        // Requests the next page in mode 0 only. The tap counter rises even when no request is
        // sent.
        TextView txtLoadDesigns = (TextView)findViewById(R.id.LoadDesign);
        txtLoadDesigns.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				m_nloadDesign = m_nloadDesign + 1;
				// Example with a total of 120: the first tap checks 50 and the second checks 100,
				// so both send a request; the third checks 150, which is over 120, so it stops.
				int m_nTotalLoad = m_nloadDesign*50;
				if (m_nTotalLoad <= m_nTotalSearch) {
					if (m_cUserInfo.isLogin) {
						if (nSearchInd == 0) {
							// m_readJSON is not cleared here, so the same parser and endpoint as
							// the first page are reused.
							collectionMastSearch = 
						                new SearchCollectionMaster(context);
						                    collectionMastSearch.execute("");
						}                   
					} 
				}
				
			}
		});
		// Cancel acts like the back key.
		TextView txtCancel = (TextView)findViewById(R.id.textCancle);
		txtCancel.setOnClickListener(new OnClickListener() {			
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
        TextView txtSave = (TextView)findViewById(R.id.textSave);
		txtSave.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
				// Nothing is saved unless at least one result is selected; otherwise the "Please
				// Select Design" prompt appears.
				Boolean bSelected = false;
				if (m_cSearchResult != null) {					
					for (int nInd = 0; nInd < m_cSearchResult.size(); nInd++) {
	                    SearchResult searchObj = m_cSearchResult.get(nInd);	        					
						if (searchObj.isSelected) {
							bSelected = true;
							break;
						}
					}
				}								
				if (bSelected) {
					// Mode 0 asks for a new collection name; modes 1 and 2 only ask for
					// confirmation.
					if (nSearchInd == 0) 
					{
						// Centered, wrap-content dialog with a transparent background. The layout
						// attributes are applied again after show().
						m_cdlgSaveCOllection = new Dialog(SearchActivity.this, R.style.FullHeightDialog);
						Window window = m_cdlgSaveCOllection.getWindow(); 
						window.setGravity(Gravity.CENTER);					
						window.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
						WindowManager.LayoutParams wmlp = m_cdlgSaveCOllection.getWindow().getAttributes();
						wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
	                    wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
						m_cdlgSaveCOllection.setContentView(R.layout.save_collection_to_phone);				                            
						m_cdlgSaveCOllection.show();
						m_cdlgSaveCOllection.getWindow().setAttributes(wmlp);
						
						Button save_collection_ok = (Button) m_cdlgSaveCOllection.findViewById(R.id.save_ok);						
						
						save_collection_ok.setOnClickListener(new OnClickListener() {						
							@Override
							public void onClick(View v) {							
								EditText txtNewCollection = (EditText)m_cdlgSaveCOllection.findViewById(R.id.edtTxtNewColl);
								// An empty name stops here with a toast and the dialog stays open.
								if(txtNewCollection.getText().toString().equals("")){
									Toast.makeText(getApplicationContext(), "Please Enter Collection Name..", Toast.LENGTH_LONG).show();
								} else
								{									
									// The save runs only with a positive selection count. The
									// typed name becomes params[0] of createNewCollection.
									if(m_nSelectedCount > 0)
								    {										
									    m_createNewCollection = new createNewCollection(SearchActivity.this);
									    String strNewCollection =  txtNewCollection.getText().toString();
								        m_createNewCollection.execute(strNewCollection);
								        m_cdlgSaveCOllection.dismiss();
								    }
							    }
							}
						});
						
						Button save_collection_cancel = (Button) m_cdlgSaveCOllection.findViewById(R.id.save_cancel);
						save_collection_cancel.setOnClickListener(new OnClickListener() {						
							
							@Override
							public void onClick(View v) {
								m_cdlgSaveCOllection.dismiss();
							}
						});		
					}
					
					if(nSearchInd == 1)
					{
                        final Dialog Save_Coll_dialog = new Dialog(SearchActivity.this, R.style.FullHeightDialog); 
                        Window window = Save_Coll_dialog.getWindow();       
                        window.setGravity(Gravity.CENTER); 
                        window.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
                        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the activity
                        // behind it.
                        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                        WindowManager.LayoutParams wmlp = Save_Coll_dialog.getWindow().getAttributes();
                        wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        Save_Coll_dialog.setContentView(R.layout.download_collection_layout);                     
                        Save_Coll_dialog.show();
                        Save_Coll_dialog.getWindow().setAttributes(wmlp);
                                                                      
                        Button save_collection_ok = (Button) Save_Coll_dialog.findViewById(R.id.save_ok);
                        save_collection_ok.setBackgroundColor(Color.LTGRAY);
                        
                        save_collection_ok.setOnClickListener(new OnClickListener() {                            
                            @Override
                            public void onClick(View v) {
                                // Mode 1 passes an empty string; createNewCollection takes the ids
                                // from the selected results instead of a name.
                                m_createNewCollection = new createNewCollection(SearchActivity.this);                                
                                m_createNewCollection.execute("");
                                Save_Coll_dialog.dismiss();
                            }
                        });
                        
                        Button save_collection_cancel = (Button) Save_Coll_dialog.findViewById(R.id.save_cancel);
                        save_collection_cancel.setBackgroundColor(Color.LTGRAY);
                        save_collection_cancel.setOnClickListener(new OnClickListener() {                        
                            
                            @Override
                            public void onClick(View v) {
                                Save_Coll_dialog.dismiss();
                            }
                        });        
                    }
					
					if(nSearchInd == 2)
					{
                        final Dialog Save_ClrPlt_dialog = new Dialog(SearchActivity.this, R.style.FullHeightDialog); 
                        Window clrwindow = Save_ClrPlt_dialog.getWindow();       
                        clrwindow.setGravity(Gravity.CENTER); 
                        clrwindow.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
                        clrwindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                        WindowManager.LayoutParams wmlparam = Save_ClrPlt_dialog.getWindow().getAttributes();
                        wmlparam.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        wmlparam.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        Save_ClrPlt_dialog.setContentView(R.layout.download_colorpallete_layout);                     
                        Save_ClrPlt_dialog.show();
                        Save_ClrPlt_dialog.getWindow().setAttributes(wmlparam);
                                                                      
                        Button save_clrplt_ok = (Button) Save_ClrPlt_dialog.findViewById(R.id.save_ok);
                        save_clrplt_ok.setBackgroundColor(Color.LTGRAY);
                        
                        save_clrplt_ok.setOnClickListener(new OnClickListener() {                            
                            @Override
                            public void onClick(View v) {
                                // Mode 2 also passes an empty string; the library ids come from
                                // the selected results.
                                m_createNewCollection = new createNewCollection(SearchActivity.this);                                
                                m_createNewCollection.execute("");
                                Save_ClrPlt_dialog.dismiss();
                            }
                        });
                        
                        Button save_clrplt_cancel = (Button) Save_ClrPlt_dialog.findViewById(R.id.save_cancel);
                        save_clrplt_cancel.setBackgroundColor(Color.LTGRAY);
                        save_clrplt_cancel.setOnClickListener(new OnClickListener() {                        
                            
                            @Override
                            public void onClick(View v) {
                                Save_ClrPlt_dialog.dismiss();
                            }
                        });        
                    }
				}
				else{
					alertDialog();
				}
			}
		});
              
        final Button btnProduct = (Button) findViewById(R.id.Expandable_button);
        btnProduct.setOnClickListener(new OnClickListener() {						
			@Override
			public void onClick(View v) {									                
            // Nothing happens until a login has built the product dialog.
            if(m_cUserInfo.isLogin && m_cdlgProductList != null)
			{
                m_cdlgProductList.show(); 
					
                    // New listeners are attached each time the dialog opens, so the remembered
                    // group starts again at -1.
                    expListView.setOnGroupExpandListener(new OnGroupExpandListener() {							
                        
                       int previousGroup = -1;

                       // Keeps only one product group expanded at a time
                       @Override
                       public void onGroupExpand(int groupPosition) {
                           // Collapses the group expanded before, so only one product type is open
                           // at a time.
                           if (groupPosition != previousGroup)                                  
                               expListView.collapseGroup(previousGroup);                               
                                   previousGroup = groupPosition;
                                 
                           }
					});
                    
                    expListView.setOnChildClickListener(new OnChildClickListener() {							
                        TextView textView;

                       @Override
                       public boolean onChildClick(ExpandableListView parent, View v,
                               int groupPosition, int childPosition, long id) {
                            if (m_cUserInfo.isLogin) {
                                // Group and child positions index m_cRollProductConfigResult and
                                // its productGroup list directly. This works because
                                // prepareListData built the list rows in the same order.
                                RollProductConfigResult RollProductConfigResultTemp = m_cRollProductConfigResult.get(groupPosition);
                                btnProduct.setText(RollProductConfigResultTemp.productGroup.get(childPosition).strProductGroupName);
                                m_strProductTypeId = RollProductConfigResultTemp.strProductTypeId;
                                m_strProductGroupId = RollProductConfigResultTemp.productGroup.get(childPosition).strProductGroupId;
                                // The dialog is hidden, not dismissed, so the same instance can be
                                // shown again by the next tap.
                                m_cdlgProductList.hide();
                            }
                            // Returning false leaves the click unconsumed, so the list view still
                            // runs its own click handling.
                            return false;
                        }
					});        
                }
			}
		});                                    	        
    }
    
    // Left offset of the view summed up to the root view
    public int getRelativeLeft(View myView) {
        // The recursion stops at the direct child of the root, so the root's own left is not
        // added. Example: a button at left 10 inside a layout at left 30 whose parent is the root
        // returns 40. Every parent on the way up must be a View for the cast to hold.
        if (myView.getParent() == myView.getRootView())
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }
     
    // Top offset of the view summed up to the root view
    public int getRelativeTop(View myView) {
        // Same walk as getRelativeLeft, using top offsets; for example, tops of 5 and 80 give 85.
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }
    
    /**
     * Can be called from authenticationThread's background thread. Posting to the button's queue
     * makes the dialog work run on the UI thread.
     */
    private void fillProductList()
    {
        final Button btnProduct = (Button) findViewById(R.id.Expandable_button);
        
    	btnProduct.post(new Runnable() {
			
			@Override
			public void run() {
				// With no types the dialog is not rebuilt, so the product button keeps whatever
				// dialog it had before (none after a fresh start).
				if (m_cRollProductConfigResult != null && m_cRollProductConfigResult.size()>0)
                {					
					m_cdlgProductList = new Dialog(SearchActivity.this, R.style.FullHeightDialog);                	
                	Window window = m_cdlgProductList.getWindow(); 
                	window.setGravity(Gravity.CENTER);                	
                	WindowManager.LayoutParams wmlp = m_cdlgProductList.getWindow()
                	.getAttributes();                	
                    wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                	wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                	m_cdlgProductList.setContentView(R.layout.search_spinner_dialog);
                	// Dimming is cleared so the screen behind stays visible while the list drops
                	// down from the button.
                	m_cdlgProductList.getWindow().clearFlags(
                		   WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                	m_cdlgProductList.getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));                	 
                	// With top-left gravity, x and y are offsets from the screen's top-left
                	// corner, so the dialog opens at the button's position found by the two
                	// helpers.
                	window.setGravity(Gravity.LEFT | Gravity.TOP);                		
               		                       		
               		wmlp.x = getRelativeLeft(btnProduct);                   		
               		wmlp.y = getRelativeTop(btnProduct);
               		m_cdlgProductList.getWindow().setAttributes(wmlp);                		
                	// The list view must be looked up after setContentView, because it lives in
                	// the dialog's layout.
                	expListView = (ExpandableListView)m_cdlgProductList.findViewById(R.id.lvExp);
                	
                	// preparing list data
                    prepareListData();

                    listAdapter = new Expandable_Search_ListAdapter(SearchActivity.this, listDataHeader, listDataChild);

                    // setting list adapter
                    expListView.setAdapter(listAdapter);
                	// Defaults to the first type: the button shows its name and the ids come from
                	// it and its first group. That first type must have at least one group for
                	// get(0) to succeed.
                	RollProductConfigResult RollProductConfigResultTemp = m_cRollProductConfigResult.get(0);                			
        			btnProduct.setText(RollProductConfigResultTemp.strProductTypeName);
        			
        			m_strProductTypeId = RollProductConfigResultTemp.strProductTypeId;
        			m_strProductGroupId = RollProductConfigResultTemp.productGroup.get(0).strProductGroupId;
                	
                }
				
			}
		});               
    	
     }       
    
    /**
     * Rebuilds both list structures from m_cRollProductConfigResult on every call, so a new login
     * replaces the old rows instead of adding to them.
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();
 
        int k,j;
        DBAdapter myDBAdapter = new DBAdapter(this.getBaseContext(), "DobbyLiteDB");
        myDBAdapter.open();        
        // Row k of the header list matches entry k of the role config, which the child-click
        // handler relies on.
        for (k=0; k < m_cRollProductConfigResult.size(); k++)
        {
       	 RollProductConfigResult RollProductConfigResultTemp = m_cRollProductConfigResult.get(k);
        
         listDataHeader.add(RollProductConfigResultTemp.strProductTypeName);
        
         List<String> groupNames = new ArrayList<String>();
        
         for (j=0; j < RollProductConfigResultTemp.productGroup.size(); j++)
         {
        	 groupNames.add(RollProductConfigResultTemp.productGroup.get(j).strProductGroupName);
         }
         // Children are stored under the type name just added, so the adapter looks them up by
         // header text.
         listDataChild.put(listDataHeader.get(k), groupNames);
        }
    }
    
    /**
     * Builds a separate login dialog whose Login button starts authenticationThread. It also
     * stores the collection list passed in the starting intent.
     */
    void authentication()
    {
    	// promptView is replaced here, so authenticationThread reads the user and password fields
    	// of this dialog, not the one built in onCreate.
    	promptView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.login_layout, null);      	                  
        alertDialogBuilder = new AlertDialog.Builder(SearchActivity.this);
        alertDialogBuilder.setView(promptView);
        m_collectionStructList = getIntent().getParcelableArrayListExtra("CollectionStructList");
        
        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Login",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            	// Login work runs in the background task; the dialog is dismissed
                            	// at once and the task's own wait dialog takes over.
                            	m_cauthenticationThread = new authenticationThread(context);
                                m_cauthenticationThread.execute("");
                                dialog.dismiss();
                            }
                        });

                            // set negative button: close the dialog
                            alertDialogBuilder
                                    .setCancelable(false)
                                    .setNegativeButton("Cancel",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });

                            // create alert dialog
                            AlertDialog alert = alertDialogBuilder.create();

                            //Get the window of the alert dialog
                            Window dialogWindow = alert.getWindow();
                            //Center the alert dialog in the window
                            WindowManager.LayoutParams LP = dialogWindow.getAttributes();
                            // The offsets of 15 are set on the attributes object before the dialog
                            // is shown.
                            dialogWindow.setGravity(Gravity.CENTER);
                            LP.x = 15;   //x position
                            LP.y = 15;   //y position
                            // show it
                            alert.show();
    }
    
    /**
     * Has an empty body; authenticationThread calls it after a successful login.
     */
    void setLogoffButtonState()
    {
    	
    }
    
    /**
     * Starts a download on the current mParseJson, which must already be set; the constructor
     * reassigns it to the same parser and registers the task as its observer.
     */
    public void executeDownloadZip(){
         zipAsync = new DownloadZipAsync(mParseJson);
         zipAsync.execute("");
    }
    
    /**
     * Marks as not new every result whose collection id is already stored in the local database.
     * Results with no match keep the isNew value they came with.
     */
    public void checkCollectionIsNew()
    {
    	DBAdapter m_myDBAdapter = new DBAdapter(getApplicationContext(), "DobbyLiteDB");
        m_myDBAdapter.open();
    	// Counts results before the cursor is read; m_cSearchResult must not be null here.
    	int nTotalColl = m_cSearchResult.size() ;
    	Cursor cursor  = m_myDBAdapter.getCollections();    	
    	ArrayList<String> strCollectonIdArr = new ArrayList<String>();
    	// Collects the first column of every collection row as a stored id.
    	if (cursor.moveToFirst()) {
            do {
            	String strCollectionID = cursor.getString(0);
            	strCollectonIdArr.add(strCollectionID)  ;              	
            } while (cursor.moveToNext());
        }
    	
    	// Skips the comparison entirely when the table has no rows.
    	if (m_myDBAdapter.getRowCount() > 0) {
      	  for (int i = 0; i< nTotalColl; i++) {
      		  SearchResult searchObj = m_cSearchResult.get(i);
      		  for (int k = 0; k < strCollectonIdArr.size(); k++) {
      			  String strCollectionID = strCollectonIdArr.get(k);
      			  // compareTo returns 0 only for equal strings; the inner loop stops at the first
      			  // match for each result.
      			  int nVal = searchObj.strCollectionId.compareTo(strCollectionID);
      			  if(nVal == 0) {
      				  searchObj.isNew = false;
      				 break;
					   }
				}
      	  }
        } 
    	
    	
    }
    
    /**
     * Writes every result in the list to the phone, whether selected or not: one folder per
     * collection, a thumbnail file and a DLT file per design, and matching database rows. Every
     * result is marked not new even if it is later skipped.
     */
    public void saveCollectionOnPhone()
    {
    	int nTotalColl = m_cSearchResult.size();
    	
    	DBAdapter m_myDBAdapter = new DBAdapter(getApplicationContext(), "DobbyLiteDB");
        m_myDBAdapter.open();
        String strUserId       = m_cUserInfo.strUserId;
        
    	for (int i = 0; i< nTotalColl; i++) {        		
    		SearchResult searchObj = m_cSearchResult.get(i);
    		searchObj.isNew = false;
    		String strCollectionId = searchObj.strCollectionId;
    		// Folders live under the app's private files directory, one per collection id.
    		File  collectionBase = new File(getApplicationContext().getFilesDir().toString()+"/DobbyCollection/");
    		File  collectionDir = new File(getApplicationContext().getFilesDir().toString()+"/DobbyCollection/"+strCollectionId);
    		// A collection id that resolves outside the base folder (for example one containing
    		// "..") is skipped, along with its database rows and name lists.
    		if (!isInsideFolder(collectionBase, collectionDir))
    			continue;
    		// mkdirs creates the base folder too, so the first save also works on a new install.
    		collectionDir.mkdirs();
    		// The design lists on a result are read in parallel by index k, so each must have at
    		// least as many entries as strDesDLTArr.
    		int nTotalDesDLT       = searchObj.strDesDLTArr.size();
    		
    		String strIsNew; String strIsDel; String strIsLoc; String strCommon;
    		// Flags are stored as strings: "1" marks a collection or design as new, and "0" marks
    		// it as not deleted, not local and not common.
    		int nIsNew = 1; strIsNew   = String.valueOf(nIsNew);
    		int nIsDel = 0; strIsDel   = String.valueOf(nIsDel);
    		int nIsLoc = 0; strIsLoc   = String.valueOf(nIsLoc);
    		                strCommon  = String.valueOf(0);
    		
    		// Collection rows are inserted once per result, before its designs.
    		m_myDBAdapter.insertUserCollectionRow(strUserId, strCollectionId, searchObj.strCollectionName);
    		m_myDBAdapter.insertCollectionRow(strCollectionId, searchObj.strCollectionName,m_strProductTypeId,m_strProductGroupId, strIsNew, strIsDel, strCommon);
    		
    		// A failure on one design is logged and the loop moves on; that design gets no
    		// database rows.
    		for (int k = 0; k < nTotalDesDLT; k++) {
    			
    	      	String strDesDLT  = searchObj.strDesDLTArr.get(k);
    	      	String strDesName = searchObj.strDesNameArr.get(k);
    	      	Bitmap bBestFit   = searchObj.thunbList.get(k);
    	      	String strDesId   = searchObj.strDesIdArr.get(k);
    	      	
    	      	String strFilePath;
				try {
					
					FileOutputStream outStream;
					// Both target files must resolve inside the collection folder, so a design
					// name containing path parts is skipped.
					if (!isInsideFolder(collectionDir, new File(collectionDir.getAbsolutePath()+"/"+strDesName+".png"))
							|| !isInsideFolder(collectionDir, new File(collectionDir.getAbsolutePath()+"/"+strDesName+".dlt")))
						continue;
					strFilePath = collectionDir.getAbsolutePath()+"/"+strDesName+".png";
					outStream   = new FileOutputStream(strFilePath);
					
    	      		ByteArrayOutputStream  byteArrayOutputStream = new ByteArrayOutputStream();
					DataOutputStream outFile;
					// The thumbnail is compressed at quality 100 into memory and the bytes are
					// written to the design's .png path.
					bBestFit.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                    byte[] bsResized = byteArrayOutputStream.toByteArray();
                    outFile = new DataOutputStream(outStream);
                    outFile.write(bsResized, 0, bsResized.length);
                    outFile.close();
    	      		
					// The design data arrives as Base64 text and is decoded before it is written
					// to the .dlt file.
					byte[] data    = Base64.decode(strDesDLT,Base64.DEFAULT);
					strFilePath    = collectionDir.getAbsolutePath()+"/"+strDesName+".dlt";
					outStream      = new FileOutputStream(strFilePath);
					outFile        = new DataOutputStream(outStream);
					outFile.write(data, 0, data.length);
    	      		outFile.close();	      	
    	      	
    	      		// Design rows are added only after both files are written, so a file error
    	      		// leaves no row pointing at a missing file.
    	      		m_myDBAdapter.insertDesignRow(strDesId, strDesName,strIsNew, strIsDel, strIsLoc);
    	      		m_myDBAdapter.insertCollDesignRow(strDesId, strDesName,strCollectionId, searchObj.strCollectionName, strIsLoc);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
    	      				
    		}        		        		    			
    		// The collection name and id are appended to the UserInfo lists, which a new login
    		// clears.
    		m_cUserInfo.m_strArrayCollName.add(searchObj.strCollectionName); 
        	m_cUserInfo.m_strArrayCollIDs.add(strCollectionId);  
      	}
    }
    
    /**
     * Canonical paths resolve ".." and symbolic links before comparing, so a path that only looks
     * as if it is inside the folder still fails.
     */
    private static boolean isInsideFolder(File base, File file) {
    	try {
    		String basePath = base.getCanonicalPath();
    		String filePath = file.getCanonicalPath();
    		// Appending the separator stops sibling prefixes from matching. For example, base /a/b
    		// accepts /a/b/x and /a/b itself, but not /a/bc.
    		return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
    	} catch (IOException e) {
    		e.printStackTrace();
    		return false;
    	}
    }
    
    /**
     * Shows the "Please Select Design" prompt, which only the OK label dismisses.
     */
    public void alertDialog(){
    	
       final Dialog alertDialog = new Dialog(SearchActivity.this, R.style.FullHeightDialog);
       Window window = alertDialog.getWindow();
                       
       window.setGravity(Gravity.CENTER);
       // The prompt is not touch-modal, so touches outside it still reach the activity.
       window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
       WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();                       
       window.getAttributes().windowAnimations =   R.style.dialog_animation;
       
       wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
       wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
       alertDialog.setContentView(R.layout.alert_dialog);
       window.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
  
       TextView titleText = (TextView)alertDialog.findViewById(R.id.title);
       titleText.setTextColor(Color.BLACK);
       titleText.setText("");
  
       TextView messageText = (TextView)alertDialog.findViewById(R.id.message);
       messageText.setTextColor(Color.BLACK);
       messageText.setText("Please Select Design");
       messageText.setTextSize(18);                   
       
       TextView remain_messageText = (TextView)alertDialog.findViewById(R.id.message1);
       remain_messageText.setTextColor(Color.BLACK);
       remain_messageText.setText("");
       remain_messageText.setTextSize(16);
  
       TextView ok_btn = (TextView)alertDialog.findViewById(R.id.ok);  
       ok_btn.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			alertDialog.dismiss();
			
		}
	});
       alertDialog.show();
       alertDialog.getWindow().setAttributes(wmlp);
      
    }    
	
    /**
     * Downloads files through the parser, unpacks them, and drives progressDlg. The parser reports
     * progress through the ProgressObserver method publishProgress(int), which overloads rather
     * than replaces AsyncTask's own varargs publishProgress.
     */
    public class DownloadZipAsync extends AsyncTask<String, Void, Void> implements ProgressObserver{
        /**
         * Registering as observer must happen before execute, so progress reports from
         * downloadFiles reach this task.
         */
        public DownloadZipAsync(ParseJSON parseJson){
            mParseJson = parseJson;
            mParseJson.observer = this;
        }
      
        @Override
        protected Void doInBackground(String... arg0) {
            // The archive is unpacked only when the parser says the download completed.
            mParseJson.downloadFiles();
            if(mParseJson.isDownloadCompleted()){
                mParseJson.CopyFromZip();
            }
            return null;
        }
      
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The download flag is checked before it is reset below; an incomplete download shows
            // "Service Error...".
            if(!mParseJson.isDownloadCompleted()){
                Toast.makeText(getApplicationContext(), "Service Error...", Toast.LENGTH_LONG).show();
            }
            progressDlg.dismiss();
            // The flag is reset so the next download starts from not completed.
            mParseJson.setDownloadCompleted(false);
        }
      
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Configures and shows the bar only if it is not already showing; the range is 0 to
            // 100, which the observer's values must match.
            if (progressDlg != null && !progressDlg.isShowing()) {
                progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDlg.setMax(100);
                progressDlg.setCancelable(false);
                progressDlg.setMessage("Please wait....");
                progressDlg.show();
            }
        }
      
        /**
         * Sets the bar position from the value the parser reports.
         */
        @Override
        public void publishProgress(int nProgress) {
         progressDlg.setProgress(nProgress);
        }
      
       }
    
    /**
     * Builds the save request for one new collection holding the selected results, using plain
     * string concatenation. Only strColName[0] is read.
     */
    public String createJsonstrNewCollection(String[] strColName){
    
        String strDesMaster = "";
        
        String strProductTypeId = "";
        String strProductGrpId = "";

        // Each value piece starts with the colon, so the key text is written without one; for
        // example, "\"ProductTypeId\"" followed by :"T1" gives "ProductTypeId":"T1".
        strProductTypeId = ":\""+m_strProductTypeId +"\"";
        strProductGrpId  = ":\""+m_strProductGroupId +"\"";

        // JSONObject.quote adds the surrounding quotes and escapes the typed name.
        String strCollectionName = JSONObject.quote(strColName[0]);
        String strAuthToken      = m_cUserInfo.strAuthenticationToken;
        String strCreatedBy      = m_cUserInfo.strUserId;
        // The token and user id are inserted as they are, so they must already be valid JSON
        // values. The collection id is all zeros for a new collection.
        String strJson           = "{\"AuthenticationToken\":"+strAuthToken+","
                                  +"\"CollectionMasters\":[{\"OrderNo\":1,\"State\":0,"
                                  +"\"CollectionImage\":null,"
                                  +"\"CollectionMasterId\":\"00000000-0000-0000-0000-000000000000\","
                                  +"\"CollectionName\":"+strCollectionName+","
                                  +"\"CreatedBy\":"+strCreatedBy+","
                                  +"\"DesignMasters\":[";
        // nTemp counts design entries written so far; a comma goes before every entry after the
        // first. Two selected results give "[{...},{...}]".
        int nTemp = 0;
        for (int nInd = 0; nInd < m_cSearchResult.size(); nInd++) {
            SearchResult searchObj = m_cSearchResult.get(nInd);

            if (searchObj.isSelected) {
                if (nTemp > 0) {
                     strDesMaster = strDesMaster + ",";
                }

                // Each selected result supplies its strCollectionName as DesignAdvName and its
                // strCollectionId as DesignId.
                String strDesName = searchObj.strCollectionName;
                String strDesId   = searchObj.strCollectionId;

                // The trailing comma in these pieces is what separates them from the next key. For
                // example, "\"DesignId\"" followed by :"D7", gives "DesignId":"D7",.
                strDesId   = ":\"" + strDesId   + "\",";
                strDesName = ":\"" + strDesName + "\",";

                strDesMaster = strDesMaster
                  + "{\"OrderNo\":0,\"State\":0,\"ArticleId\":null,\"ArticleMaster\":null,"
                  + "\"BestFit\":null,\"ColorWayNo\":0,\"ColorWayThumbs\":null,\"ColorwayXML\":null,"
                  + "\"DesignAdvName\"" + strDesName
                  + "\"DesignCreatedBy\":null,\"DesignCreatedOn\":null,\"DesignData\":null,\"DesignDeletedBy\":null,"
                  + "\"DesignDeletedOn\":null,\"DesignDescription\":null,\"DesignDetail\":null,"
                  + "\"DesignForApproval\":false,\"DesignGreyFinishDetail\":null,\"DesignId\""+ strDesId
                  + "\"DesignImage\":null,\"DesignMatchingSvs\":null,\"DesignMatchings\":null,"
                  + "\"DesignModifiedBy\":null,\"DesignModifiedOn\":null,\"DesignName\":null,"
                  + "\"DesignSample\":false,\"DesignType\":null,\"DesignVariantName\":null,"
                  + "\"DisplayId\":null,\"DriveLetter\":null,\"FabricReference\":null,\"FolderId\":\"00000000-0000-0000-0000-000000000000\",\"IsAddColorWay\":false,"
                  + "\"IsApproved\":null,\"IsDeleted\":false,\"IsDobby\":false,\"IsLatest\":null,\"IsMatch\":false,"
                  + "\"IsMove\":false,\"IsNewDesign\":false,\"MainImage\":null,"
                  + "\"NoOfColorWay\":0,\"ProductFeatures\":null,\"ProductGroupId\":null,"
                  + "\"ProductTypeId\":\"00000000-0000-0000-0000-000000000000\",\"ThumbImage\":null,\"Version\":null,"
                  + "\"WeaveImage\":null,\"ZoomImage\":null,\"dltFile\":null,\"strThumbFile\":null}";

                            
                nTemp = nTemp + 1;
            }
		}
        // Closes the design array and the collection object, then adds the product group and type
        // pieces built above.
        strJson =  strJson + strDesMaster
                  +"],\"IsDeleted\":false,\"ProductGroupId\""+strProductGrpId+",\"ProductTypeId\""+strProductTypeId+"}]}";

       return strJson;
    }
    
    
    /**
     * Builds the request for the colors of the selected libraries: the auth token, a Base64 flag
     * and a LibraryIds array.
     */
    public String createJsonstrNewColorPallete(String[] strColpltName)
    {
    	String strClrPltMaster = "";
    	String strAuthToken    = m_cUserInfo.strAuthenticationToken;        
        // The token goes in as it is, the same as in the other request builders.
        String strJson         = "{\"AuthenticationToken\":"+strAuthToken+","
                                 +"\"IsBase64\":true,"
                                 +"\"LibraryIds\":[";        
        int nTemp = 0;                        
        for (int nInd = 0; nInd < m_cSearchResult.size(); nInd++) {
            SearchResult searchObj = m_cSearchResult.get(nInd);

            if (searchObj.isSelected) {
                if (nTemp > 0) {
                	strClrPltMaster = strClrPltMaster + ",";
                }
                String strClrPltId   = searchObj.strCollectionId;        
                // Each id is quoted and comma-separated; for example, selecting ids A and B gives
                // "LibraryIds":["A","B"].
                strClrPltId    = "\"" + strClrPltId  + "\"";        
                strClrPltMaster = strClrPltMaster + strClrPltId;
                nTemp =nTemp+1;
            }
       
        }
        strJson = strJson + strClrPltMaster + "]}";
        return strJson;
    }
        
    /**
     * Grid adapter that draws each result as a tile according to nSearchInd. A tile redraws itself
     * in place when tapped, without reloading the grid.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater l_Inflater;
        ArrayList<SearchResult> cCollectionMastSearchList;
        Context context;
        
        String strDirectoryPath;

        public MyAdapter(Context mainContext,ArrayList<SearchResult> result) {
        	context = mainContext;
        	cCollectionMastSearchList = result; 
            l_Inflater = LayoutInflater.from(mainContext);
        	// The selection counter is rebuilt from the isSelected flags here, so every setAdapter
        	// call brings it back in line with the data.
        	m_nSelectedCount = 0;
        	for (int nInd = 0; nInd < result.size(); nInd++) {
        		if (result.get(nInd).isSelected)
        			m_nSelectedCount = m_nSelectedCount + 1;
        	}
        }

        public int getCount() {
            return cCollectionMastSearchList.size();
        }

        public Object getItem(int position) {
        	return cCollectionMastSearchList.get(position);
        }

        /**
         * Every row reports id 0, so the grid cannot tell rows apart by id.
         */
        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
        	final SearchResult collObj = cCollectionMastSearchList.get(position);
        	final Paint p = new Paint();
        	// Tile side in pixels: the ListImage dimension times 1.9, truncated; for example, 100
        	// gives 190.
        	final int nWt = (int)((int)getResources().getDimension(R.dimen.ListImage) * 1.9);
        	
            ViewHolder holder;            
            
            // A row view is inflated only when none is recycled; otherwise the cached holder is
            // reused, so findViewById runs once per view.
            if (convertView == null) {
                convertView = l_Inflater.inflate(R.layout.searchcollection_images, null);
                holder = new ViewHolder();
                holder.imgView = (ImageView) convertView.findViewById(R.id.imageView1);
                holder.textView = (TextView) convertView.findViewById(R.id.TextView1); 
                convertView.setTag(holder);
            } else {    
            	holder = (ViewHolder) convertView.getTag();            	
            }

            // Both views take the row position as their id, which changes whenever a view is
            // recycled for another row.
            holder.textView.setId(position);
            holder.imgView.setId(position);            
            // The long-click listener is set again on every getView call. It returns false, so
            // long presses are not consumed.
            m_collectionGrid.setLongClickable(true);
                        
            m_collectionGrid.setOnItemLongClickListener(new OnItemLongClickListener() {					
					@Override
                	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						
						return false;
					}
                });
            
            
            holder.imgView.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});                        
            
            
            // Final copy so the click listener can reach this row's views.
            final ViewHolder holder1 = holder;
            holder.imgView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {                           
                    // Flips the selection and redraws only this tile, using the same drawing rules
                    // as the first render below.
                    collObj.isSelected = !collObj.isSelected;
                    m_bLongTouch = true;
                                        
                    // Mode 1 tile: the first thumbnail, or a blank square if it is null, is scaled
                    // to fill the whole tile.
                    if (nSearchInd == 1) {
		                	
		                Bitmap bmp = collObj.thunbList.get(0);
		                if(bmp == null) bmp = Bitmap.createBitmap(nWt, nWt, Config.ARGB_8888);
		                Bitmap bmpRpt = Bitmap.createBitmap(nWt, nWt, Config.ARGB_8888);
		                Canvas cvBmpPrt = new Canvas(bmpRpt);
		                		                
		            	Rect srcRect = new Rect(0,0,bmp.getWidth(),bmp.getHeight());			
		                Rect destRect = new Rect(0,0, nWt,nWt); 		               
		               
		                cvBmpPrt.drawBitmap(bmp, srcRect, destRect, p);
		                
		                // A selected tile gets the badge in its bottom-right corner and adds one
		                // to the count. Deselecting subtracts one, and Save turns red when the
		                // count reaches zero.
		                if (collObj.isSelected) {
		                	Bitmap bselection = BitmapFactory.decodeResource(getResources(), R.drawable.selecteddesign);
		                	cvBmpPrt.drawBitmap(bselection, nWt - bselection.getWidth(), nWt - bselection.getHeight(), p);
		                	m_nSelectedCount = m_nSelectedCount + 1;
		                	TextView txtSave = (TextView)findViewById(R.id.textSave);
		                	txtSave.setTextColor(Color.parseColor("#0080ff"));
		                	
		                } else {
		                	m_nSelectedCount = m_nSelectedCount - 1;
		                	if(m_nSelectedCount == 0)
		                	{
		                		 TextView txtSave = (TextView)findViewById(R.id.textSave);
			                   	 txtSave.setTextColor(getResources().getColor(R.color.red_dark));
		                	} else
		                	{
			                	TextView txtSave = (TextView)findViewById(R.id.textSave);
			                	txtSave.setTextColor(Color.parseColor("#0080ff"));
		                	}
		                }	                
		                // New collections get a second badge at x 10, drawn one badge-height down
		                // from the top.
		                if (collObj.isNew) { 
		                    Bitmap bselection = BitmapFactory.decodeResource(getResources(), R.drawable.new_collection);
		                    cvBmpPrt.drawBitmap(bselection, 10, bselection.getHeight(), p);
		                }	               	                
		                int nDsnCount = collObj.nCount;
		                holder1.imgView.setImageBitmap(bmpRpt);
		                // Labels longer than six characters are cut to their first six.
		                if (collObj.strCollectionName.toString().length() >6) {
		                	String txtDisply = collObj.strCollectionName + "(" + nDsnCount + ")";	                	
		                	holder1.textView.setText(txtDisply.substring(0, 6));	                	
		                } else {
		                	String txtDisply = collObj.strCollectionName;
		                    holder1.textView.setText(txtDisply);
		                }		                
                    } else {
                    	// Mode 0 tile: the first thumbnail is repeated from the top-left corner to
                    	// fill the square.
                    	if (nSearchInd == 0) 
                    	{	                		
	                        Bitmap bmp = collObj.thunbList.get(0);
	                        if(bmp == null) bmp = Bitmap.createBitmap(nWt, nWt, Config.ARGB_8888);
	                        Bitmap bmpRpt = Bitmap.createBitmap(nWt, nWt, Config.ARGB_8888);
	                        Canvas cvBmpPrt = new Canvas(bmpRpt);
	                        // Steps by the thumbnail's own size. For example, a 64-pixel thumbnail
	                        // on a 190 tile draws at 0, 64 and 128 in each direction, and the last
	                        // row and column are cut at the tile edge.
	                        for(int i=0;i<nWt;i+=bmp.getWidth())
	                            for(int j=0;j<nWt;j+=bmp.getHeight())
	                                cvBmpPrt.drawBitmap(bmp, i, j, p);

	                        if (collObj.isSelected) {
	                        	Bitmap bselection = BitmapFactory.decodeResource(getResources(), R.drawable.selecteddesign);
	                        	cvBmpPrt.drawBitmap(bselection, nWt - bselection.getWidth(), nWt - bselection.getHeight(), p);
	                        	TextView txtSave = (TextView)findViewById(R.id.textSave);
			                	txtSave.setTextColor(Color.parseColor("#0080ff"));
	                        	m_nSelectedCount = m_nSelectedCount + 1;
			                } else {
			                	m_nSelectedCount = m_nSelectedCount - 1;
			                	if(m_nSelectedCount == 0)
			                	{
			                		 TextView txtSave = (TextView)findViewById(R.id.textSave);
				                   	 txtSave.setTextColor(getResources().getColor(R.color.red_dark));
			                	} else
			                	{
				                	TextView txtSave = (TextView)findViewById(R.id.textSave);
				                	txtSave.setTextColor(Color.parseColor("#0080ff"));
			                	}
			                }
			                
			                // The square is scaled into (20,20)-(nWt+10,nWt+10) of a larger bitmap
			                // to leave a margin. For nWt 190 that is a 180-pixel image at 20,20 on
			                // a 220 by 210 canvas.
			                Bitmap bmpPrt = Bitmap.createBitmap(nWt+30,nWt+20, Config.ARGB_8888);
			                Canvas cv = new Canvas(bmpPrt);
			               
			                Rect rcDest = new Rect();
			                rcDest.set(20, 20, nWt+10, nWt+10);			               

			                Rect rcSrc = new Rect();
			                rcSrc.set(0, 0, bmpRpt.getWidth(), bmpRpt.getHeight());
			                cv.drawBitmap(bmpRpt, rcSrc, rcDest, p);
			                
			                holder1.imgView.setImageBitmap(bmpPrt);
			                if (collObj.strCollectionName.toString().length() > 6) {
			                	String txtDisply = collObj.strCollectionName;
			                	holder1.textView.setText(txtDisply.substring(0, 6));
			                } else {	                	
			                	String txtDisply = collObj.strCollectionName;
			                	holder1.textView.setText(txtDisply);
			                }	                			                
                    	} else if (nSearchInd == 2) {
                    		// Mode 2 tile: a fixed palette drawable is drawn instead of a
                    		// thumbnail. Taps here leave m_nSelectedCount unchanged, and only the
                    		// mode 0 save checks that count.
                    		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.colorpallate);
                    		Bitmap bmpRpt = Bitmap.createBitmap(nWt, nWt, Config.ARGB_8888);
    		                Canvas cvBmpPrt = new Canvas(bmpRpt);
    		                cvBmpPrt.drawBitmap(bmp, 0, 0, p);
    		                if (collObj.isSelected) {
    		                	Bitmap bselection = BitmapFactory.decodeResource(getResources(), R.drawable.selecteddesign);
    		                	cvBmpPrt.drawBitmap(bselection, nWt - bselection.getWidth(),nWt - bselection.getHeight(), p);
    		                	TextView txtSave = (TextView)findViewById(R.id.textSave);
			                	txtSave.setTextColor(Color.parseColor("#0080ff"));
    		                }
    		                
    		                Bitmap bmpPrt = Bitmap.createBitmap(nWt+30,nWt+20, Config.ARGB_8888);
			                Canvas cv = new Canvas(bmpPrt);
			                
			                Rect rcDest = new Rect();
			                // The destination is nWt+20 square starting at 20,20, so on the
			                // (nWt+30) by (nWt+20) canvas the drawing reaches past the right and
			                // bottom edges, and Canvas cuts it off there.
			                rcDest.set(20, 20, nWt+40, nWt+40);			               

			                Rect rcSrc = new Rect();
			                rcSrc.set(0, 0, bmpRpt.getWidth(), bmpRpt.getHeight());
			                cv.drawBitmap(bmpRpt, rcSrc, rcDest, p);
			                
			                holder1.imgView.setImageBitmap(bmpPrt);
			                if (collObj.strCollectionName.toString().length() > 6) {
			                	String txtDisply = collObj.strCollectionName;
			                	holder1.textView.setText(txtDisply.substring(0, 6));
			                } else {	                	
			                	String txtDisply = collObj.strCollectionName;
			                	holder1.textView.setText(txtDisply);
			                }
		                }
                    }
                }
            });

            // The first render repeats the tap branch for the current mode without changing the
            // count, which the adapter constructor already computed.
            if (nSearchInd == 1) {
                	
                Bitmap bmp = collObj.thunbList.get(0);
                if(bmp == null) bmp = Bitmap.createBitmap(nWt, nWt, Config.ARGB_8888);
                Bitmap bmpRpt = Bitmap.createBitmap(nWt, nWt, Config.ARGB_8888);
                Canvas cvBmpPrt = new Canvas(bmpRpt);
                		                
            	Rect srcRect = new Rect(0,0,bmp.getWidth(),bmp.getHeight());			
                Rect destRect = new Rect(0,0, nWt,nWt); 		               
               
                cvBmpPrt.drawBitmap(bmp, srcRect, destRect, p);
                
                if (collObj.isSelected) {
                	Bitmap bselection = BitmapFactory.decodeResource(getResources(), R.drawable.selecteddesign);
                	cvBmpPrt.drawBitmap(bselection, nWt - bselection.getWidth(), nWt - bselection.getHeight(), p);
                	TextView txtSave = (TextView)findViewById(R.id.textSave);
                	txtSave.setTextColor(Color.parseColor("#0080ff"));
                }
                
                if (collObj.isNew) { 
                    Bitmap bselection = BitmapFactory.decodeResource(getResources(), R.drawable.new_collection);
                    cvBmpPrt.drawBitmap(bselection, 10, bselection.getHeight(), p);
                }	               	                
                int nDsnCount = collObj.nCount;
                holder.imgView.setImageBitmap(bmpRpt);
                if (collObj.strCollectionName.toString().length() >6) {
                	String txtDisply = collObj.strCollectionName + "(" + nDsnCount + ")";	                	
                	holder.textView.setText(txtDisply.substring(0, 6));	                	
                } else {
                	String txtDisply = collObj.strCollectionName;
                    holder.textView.setText(txtDisply);
                }
                // In mode 1 the Save label is relabeled to "Save To Phone" each time a tile is
                // drawn.
                TextView save_to_phone = (TextView)findViewById(R.id.textSave);
        		save_to_phone.setText("Save To Phone");                
            } else {
            	// Same mode 0 tiling and margins as in the tap handler.
            	if (nSearchInd == 0) 
            	{
	            	
                    Bitmap bmp = collObj.thunbList.get(0);
                    if(bmp == null) bmp = Bitmap.createBitmap(nWt, nWt, Config.ARGB_8888);
                    Bitmap bmpRpt = Bitmap.createBitmap(nWt, nWt, Config.ARGB_8888);
                    
                    Canvas cvBmpPrt = new Canvas(bmpRpt);
                    for(int i=0;i<nWt;i+=bmp.getWidth())
                        for(int j=0;j<nWt;j+=bmp.getHeight())
                            cvBmpPrt.drawBitmap(bmp, i, j, p);

                    if (collObj.isSelected) {
                    	Bitmap bselection = BitmapFactory.decodeResource(getResources(), R.drawable.selecteddesign);
                    	cvBmpPrt.drawBitmap(bselection, nWt - bselection.getWidth(), nWt - bselection.getHeight(), p);
                    	TextView txtSave = (TextView)findViewById(R.id.textSave);
                    	txtSave.setTextColor(Color.parseColor("#0080ff"));
	                }
	                
	                Bitmap bmpPrt = Bitmap.createBitmap(nWt+30,nWt+20, Config.ARGB_8888);
	                Canvas cv = new Canvas(bmpPrt);
	               
	                Rect rcDest = new Rect();
	                rcDest.set(20, 20, nWt+10, nWt+10);
	               
	                Rect rcSrc = new Rect();
	                rcSrc.set(0, 0, bmpRpt.getWidth(), bmpRpt.getHeight());
	                cv.drawBitmap(bmpRpt, rcSrc, rcDest, p);
	                
	                holder.imgView.setImageBitmap(bmpPrt);
	                if (collObj.strCollectionName.toString().length() > 6) {
	                	String txtDisply = collObj.strCollectionName;
	                	holder.textView.setText(txtDisply.substring(0, 6));
	                } else {	                	
	                	String txtDisply = collObj.strCollectionName;
	                    holder.textView.setText(txtDisply);
	                }
                } else if (nSearchInd == 2) {
                	// Same mode 2 palette tile and oversized destination as in the tap handler.
                	Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.colorpallate);
                	Bitmap bmpRpt = Bitmap.createBitmap(nWt, nWt, Config.ARGB_8888);
	                Canvas cvBmpPrt = new Canvas(bmpRpt);
	                cvBmpPrt.drawBitmap(bmp, 0, 0, p);
	                if (collObj.isSelected) {
	                	Bitmap bselection = BitmapFactory.decodeResource(getResources(), R.drawable.selecteddesign);
	                	cvBmpPrt.drawBitmap(bselection, nWt - bselection.getWidth(),nWt - bselection.getHeight(), p);
	                	TextView txtSave = (TextView)findViewById(R.id.textSave);
	                	txtSave.setTextColor(Color.parseColor("#0080ff"));
	                }
	                
	                Bitmap bmpPrt = Bitmap.createBitmap(nWt+30,nWt+20, Config.ARGB_8888);
	                Canvas cv = new Canvas(bmpPrt);
	                
	                Rect rcDest = new Rect();
	                rcDest.set(20, 20, nWt+40, nWt+40);			               

	                Rect rcSrc = new Rect();
	                rcSrc.set(0, 0, bmpRpt.getWidth(), bmpRpt.getHeight());
	                cv.drawBitmap(bmpRpt, rcSrc, rcDest, p);
	                
	                holder.imgView.setImageBitmap(bmpPrt);
	                if (collObj.strCollectionName.toString().length() > 6) {
	                	String txtDisply = collObj.strCollectionName;
	                	holder.textView.setText(txtDisply.substring(0, 6));
	                } else {	                	
	                	String txtDisply = collObj.strCollectionName;
	                	holder.textView.setText(txtDisply);
	                }
                }
            }
            convertView.setTag(holder);
            return convertView;
        }
    }

    /**
     * Caches the two child views of a grid row so a recycled row skips the lookups.
     */
    class ViewHolder {               
        ImageView imgView;        
        TextView textView;
    }
    
    /**
     * Spinner adapter over the search-kind names. Its position is the mode number, and getItem
     * always returns null, so callers use only positions.
     */
    public class SearchAdapter extends BaseAdapter { 
    	
    	TextView collectionTV;
    	private Context context; 
    	String[] searchArr;
          
            SearchAdapter(Context context,String[] searchArray){
            	this.context = context;
            	searchArr = searchArray;
            }
                  
            /**
             * The same row layout serves both the closed spinner and its drop-down list, because
             * BaseAdapter's drop-down view falls back to getView.
             */
            public View getCustomView(int position, View row, ViewGroup parent){
            	if(row == null)
            	{   
                    LayoutInflater inflator = LayoutInflater.from(context); 
                    row = inflator.inflate(R.layout.search_spinner, null);
            	}            	
                               
                collectionTV = (TextView) row.findViewById(R.id.CollectionTextView);
                String strName = searchArr[position];
                // Names ending in ".clr" or ".CLR" are cut at the first dot; for example,
                // "Base.v2.clr" shows as "Base".
                if(strName.endsWith(".clr") || strName.endsWith(".CLR"))
                {
            	    int nPos = strName.indexOf('.');
            	    strName = strName.substring(0, nPos);
                }
            	               
                collectionTV.setText(strName);
                  
                return row; 
            } 
    	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 return getCustomView(position, convertView, parent); 			
		}
				
        @Override
		public int getCount() {			
			return searchArr.length;
		}

		@Override
		public Object getItem(int arg0) {			
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}                
    }  
            
    /**
     * Runs one search request for the current mode. onPreExecute shows pd and starts the dot
     * animation, doInBackground fills m_readJSON, and onPostExecute moves the result into the grid
     * and stops the animation.
     */
    class SearchCollectionMaster extends AsyncTask<String, Void, Void> {
    	GridView collectionGrid;
    	Context mainContext;
    	 Handler mHandler;
    	 /**
    	  * Result size for this run; it stays 0 when the parser returns no list.
    	  */
    	 int nTotalCollection = 0;
    	 
       	 public SearchCollectionMaster(Context context) {
       		mainContext = context;
       	 }
       	 
           @Override
           protected void onPostExecute(Void result) {
               super.onPostExecute(result);     
               try
               {
	               // Any exception on this path is caught at the bottom of the method.
	               m_cSearchResult = m_readJSON.getCollectionMastSearch();
	               TextView txtView = (TextView)findViewById(R.id.resultCount);
	               if (m_cSearchResult != null) {
	            	   nTotalCollection = m_cSearchResult.size();
		               if (nTotalCollection > 0) {
		            	   // Mode 2 sets the adapter at once. Modes 0 and 1 first mark
		            	   // already-stored collections as not new, then set the adapter through a
		            	   // post on the grid.
		            	   if (nSearchInd == 2) {
		            		   collectionGrid.setAdapter(new MyAdapter(mainContext,m_cSearchResult));
							} else {
								checkCollectionIsNew();
			            	   collectionGrid.post(new Runnable() {				
								@Override
								public void run() {
									collectionGrid.setAdapter(new MyAdapter(SearchActivity.this, m_cSearchResult));
								}
							   });
							}
	                       	
                       } else {
                       	// An empty result clears the grid instead of leaving the old tiles.
                       	collectionGrid.setAdapter(null);
                       }
	               }
	               
	               // Mode 0 shows shown(total), for example "50(120)"; the other modes show the
	               // count alone.
	               if (nSearchInd == 0) {
	            	   String strFindCount = Integer.toString(nTotalCollection) + "(" + Integer.toString(m_nTotalSearch) + ")";
	            	   txtView.setText(strFindCount);					
					} else {
						txtView.setText(Integer.toString(nTotalCollection));
					}
	               // Removing the callback stops the dot runnable, which would otherwise keep
	               // posting itself every 350 ms.
	               mHandler.removeCallbacks(mAction);
	               mHandler = null;
	               if(pd != null)
	        	   pd.dismiss();
               }catch (Exception e) {
				e.printStackTrace();
			}
           }
           
           @Override
   		protected void onPreExecute() {
   			super.onPreExecute();
           pd = new Dialog(mainContext);                
			pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater li = (LayoutInflater) mainContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View dialogView = li.inflate(R.layout.progress_bar_non_incremental, null);
			pd.getWindow().setDimAmount(0.1f);
			pd.setContentView(dialogView);
			pd.setCanceledOnTouchOutside(false);
			Window win = pd.getWindow();
			win.getAttributes().windowAnimations =   R.style.dialog_animation;
			win.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
			pd.show();				
			// The grid reference is captured on the UI thread before the background work starts.
			collectionGrid = m_collectionGrid;
			
			// The Handler is created here on the UI thread, so mAction updates the text on that
			// thread.
			mHandler = new Handler();
            mHandler.postDelayed(mAction, 350);	
   		}
           
           
		// Animates the dots of the "please wait" text
		Runnable mAction = new Runnable() {
               @Override public void run() {
            	   TextView textView_plz_wait = (TextView) pd.findViewById(R.id.plz_weight);
            	   
            	  // Cycles the text from empty up to six dots and back to empty; any other text
            	  // resets to empty.
            	  if(textView_plz_wait.getText().toString().equals("")){
              	    	textView_plz_wait.setText(".");
              	    }
                	else if(textView_plz_wait.getText().toString().equals(".")){
                	    	textView_plz_wait.setText("..");
                	} else if(textView_plz_wait.getText().toString().equals("..")){
                	    	textView_plz_wait.setText("...");
                	} else if(textView_plz_wait.getText().toString().equals("...")){
                	    	textView_plz_wait.setText("....");
                	} else if(textView_plz_wait.getText().toString().equals("....")){
                	    	textView_plz_wait.setText(".....");
                   	} else if(textView_plz_wait.getText().toString().equals(".....")){
                    	    textView_plz_wait.setText("......");
                   	} else
                	    	textView_plz_wait.setText("");
            	  
                       // Re-posts itself every 350 ms until onPostExecute removes it.
                       mHandler.postDelayed(this,350 );
               }
           };
                         
		@Override
		protected Void doInBackground(String... params) {
			try {				
				// Each mode builds its parser only when m_readJSON is null, so all later pages of
				// the same search reuse the first parser's endpoint.
				if (nSearchInd == 0) {
					if(m_readJSON == null)
               	     	m_readJSON = new ParseJSON("http://"+m_strIPAddress+"/ProductService/ProductQueryService.svc/webJson/GetAdvanceTextSearchForDLT");
					String strJson 		= createJsonString();                        
                    JSONObject jTxtSearchObj = new JSONObject(strJson);                        
                    strJson = m_readJSON.readJSON(jTxtSearchObj);
                    m_readJSON.parseTextSearch(strJson);
                    // The server's design count replaces the preset 50, so paging stops at the
                    // real total.
                    m_nTotalSearch = m_readJSON.getDesignCount();
				} else if (nSearchInd == 1) {
					if(m_readJSON == null)
               	     	m_readJSON = new ParseJSON("http://"+m_strIPAddress+"/ProductService/ProductQueryService.svc/webJson/SearchCollectionByNameForDLT");
					String strJson 			 = createJsonString();				
					JSONObject jCollSearchObj = new JSONObject(strJson);			
					strJson = m_readJSON.readJSON(jCollSearchObj);
					m_readJSON.parseCollectionMaster(strJson);
					
				} else if (nSearchInd == 2) {
					if(m_readJSON == null)
						m_readJSON = new ParseJSON("http://"+m_strIPAddress+"/ProductService/ProductQueryService.svc/webJson/GetListOfColorLibraryMasterForDLT");
					String strJson 			  = createJsonString();
					JSONObject jColpaleteSearchObj = new JSONObject(strJson);
					strJson = m_readJSON.readJSON(jColpaleteSearchObj);
					m_readJSON.parseGetListOfColorLibraryMaster(strJson);
				}									                
            } catch (Exception e) {
                // On any failure the method still returns null and onPostExecute runs with
                // whatever m_readJSON holds.
                e.toString();
                e.printStackTrace();
            }        	
			return null;
		}       
        /**
         * Builds the request body for the current mode from the search box, the product ids and
         * the paging counters. It returns null for any other mode or after an exception.
         */
        String createJsonString() {
            String strJson = null;            
            String strAuthToken = m_cUserInfo.strAuthenticationToken;                        
            EditText txtView = (EditText) findViewById(R.id.searchText);            
            try
            {
            	if (nSearchInd == 0) {
            		String strQueryTxt = txtView.getText().toString();				            		
            		// An empty box sends QueryText as JSON null; otherwise the text is sent quoted
            		// and escaped.
            		if (strQueryTxt.isEmpty())
                        strQueryTxt = ":null";
                    else
            		    strQueryTxt=":"+JSONObject.quote(strQueryTxt);
                    // Advances the offset by the previous page size, then fixes the size at 50
                    // while it is below the total. Trace: first call Start 0 and End 50; next call
                    // Start 50 and End 50.
                    m_nStartSearch += m_nEndSearch;
                    if (m_nEndSearch < m_nTotalSearch) {
                        m_nEndSearch = 50;
                    }
                        
                 String strEnd   = String.valueOf(m_nEndSearch);
                 String strStart = String.valueOf(m_nStartSearch);
                            
                 // TotalCount is always 500, and the token is inserted as it is.
                 strJson = "{\"AdvanceTextSearch\":{\"AndOr\":true,\"DesignTypes\":null,\"End\":"
                              + strEnd + ",\"FieldName\":null,"
                              + "\"IsDataSet\":false,\"IsDobby\":false,\"IsSample\":false,"
                              + "\"ProductFeatures\":null,\"ProductGroupId\":\""+ m_strProductGroupId + "\","
                              + "\"ProductGroupList\":null,\"ProductTypeId\":\""+ m_strProductTypeId + "\","
                              + "\"QueryText\"" + strQueryTxt + ",\"Start\":" + strStart + ",\"TotalCount\":500"
                              + "},\"AuthenticationToken\":" + strAuthToken
                              + ",\"IsSingleDesign\":true,\"IsSpecificSearch\":true}";
            	} else if (nSearchInd == 1 ) {
            		String strQueryTxt = txtView.getText().toString();
            		// The name is quoted, and the trailing comma joins it to the IsRoleWise key.
            		strQueryTxt=":"+JSONObject.quote(strQueryTxt)+",";
		            strJson = "{\"AuthenticationToken\":" + strAuthToken
		                     + ",\"SearchCollectionByName\":{\"OrderNo\":0,\"State\":0,"
		                     + "\"CollectionName\"" + strQueryTxt
		                     + "\"IsRoleWise\":true,\"ProductGroupId\":\""
		                     + m_strProductGroupId+"\","
		                     + "\"ProductTypeId\":\""+m_strProductTypeId+"\""
		                     + "}}";
            	} else if (nSearchInd == 2 ) {
                    String strQueryTxt = txtView.getText().toString();
                    // Mode 2 sends only the token; the typed text is read but not sent.
                    strJson = "{\"AuthenticationToken\":" + strAuthToken + "}";
                
            	}
            } catch (Exception e) {
                e.printStackTrace();
            }
             
                return strJson;
            }        	     
        	
           }
    
    /**
     * Validates the credentials from promptView, fills UserInfo, fetches the role product
     * configuration, rebuilds the product dialog and stores the login settings. Any step that
     * fails is logged, and the later independent steps still run.
     */
    class authenticationThread extends AsyncTask<String, Void, Void> {
    	Handler mHandler;
    	Context mainContext;
    	/**
    	 * Set in the background and read in onPostExecute to pick the toast text.
    	 */
    	boolean bIsValidUser = false;
   	    int nTotalCollection = 0;
   	    String strMessage = "";
        
        public authenticationThread(Context context) {
          	mainContext = context;
        }
        
        @Override
        protected void onPostExecute(Void result) {
                super.onPostExecute(result);  
                try
                {                
	                // Stops the dot animation before the dialog goes away.
	                mHandler.removeCallbacks(mAction);
	                mHandler = null;
	                if(pd != null)
	        	        pd.dismiss();
	        	    if(bIsValidUser){                    	
                    	Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_LONG).show();	                    	                    	
                    } else {	                        
                       // A null message means there was no reply and is shown as "Server Not
                       // Found...".
                       if(strMessage == null)
                       	  Toast.makeText(getApplicationContext(), "Server Not Found...", Toast.LENGTH_LONG).show();
                       else
                       	  Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e) {
				e.printStackTrace();
                }
            }
            
            @Override
    		protected void onPreExecute() {
    			super.onPreExecute();

                // Same wait dialog and dot animation as in SearchCollectionMaster.
                pd = new Dialog(mainContext);                
    			pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
    			LayoutInflater li = (LayoutInflater) mainContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			final View dialogView = li.inflate(R.layout.progress_bar_non_incremental, null);
    			pd.getWindow().setDimAmount(0.1f);
    			pd.setContentView(dialogView);
    			pd.setCanceledOnTouchOutside(false);
    			Window win = pd.getWindow();
    			win.getAttributes().windowAnimations =   R.style.dialog_animation;
    			win.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
    			pd.show();				
    			
    			mHandler = new Handler();
                mHandler.postDelayed(mAction, 350);	
    		}
            
            
    		Runnable mAction = new Runnable() {
                    @Override public void run() {
                 	   TextView textView_plz_wait = (TextView) pd.findViewById(R.id.plz_weight);
                 	   
                 	  if(textView_plz_wait.getText().toString().equals("")){
                 	    	textView_plz_wait.setText(".");
                 	    }
                     	else if(textView_plz_wait.getText().toString().equals(".")){
                     	    	textView_plz_wait.setText("..");
                     	} else if(textView_plz_wait.getText().toString().equals("..")){
                     	    	textView_plz_wait.setText("...");
                     	} else if(textView_plz_wait.getText().toString().equals("...")){
                     	    	textView_plz_wait.setText("....");
                     	} else if(textView_plz_wait.getText().toString().equals("....")){
                     	    	textView_plz_wait.setText(".....");
                        	} else if(textView_plz_wait.getText().toString().equals(".....")){
                         	    textView_plz_wait.setText("......");
                        	} else
                     	    	textView_plz_wait.setText("");
                 	  
                            mHandler.postDelayed(this,350 );
                    }
                };
			
                @Override
                protected Void doInBackground(String... params) {
	    		// Fields come from the promptView built by authentication().
	    		EditText edtlogin        = (EditText) promptView.findViewById(R.id.userNameEditText);
	    		String strUserName       = edtlogin.getText().toString();
	    		EditText edtPassWord     = (EditText) promptView.findViewById(R.id.passwordEditText);
	    		String strPassword       = edtPassWord.getText().toString();
	    		String strAuthToken;
	    		String strUserId;
	    		String rollId;
	    		String strIpAddress;

                try
                {                           
                 ParseJSON readJSON = new ParseJSON("http://"+m_strIPAddress+"/SecurityServiceForDlt/SecurityQueryService.svc/webJson/DltValidateUser");
                readJSON.readLoginAuthJSON(strUserName,strPassword);
                 // An invalid login clears the flag, keeps the server message and returns early,
                 // so no role config is fetched and nothing is stored.
                 if (!readJSON.getIsValidUser()) {
                     bIsValidUser = false;
                      m_cUserInfo.isLogin = false;
                      strMessage = readJSON.getMessage();
                      return null;
                 }                         
                 
                 // Collection names and ids cached for the previous user are cleared before the
                 // new login is recorded.
                 m_cUserInfo.m_strArrayCollName.clear();
            	 m_cUserInfo.m_strArrayCollIDs.clear();
                 
                 bIsValidUser = true;
                 strAuthToken = readJSON.getAuthToken();
                 m_cUserInfo.strAuthenticationToken = strAuthToken;
                 m_cUserInfo.isLogin = true;
                 m_cUserInfo.isOffline = false;
                 m_cUserInfo.strUserName = strUserName;
                 
                 setLogoffButtonState();
                 strUserId = readJSON.getUserId();
                 rollId = readJSON.getRollId();
                 strIpAddress = readJSON.getIpAddress();
                 strMessage = readJSON.getMessage();
                }catch (Exception e) {
					// A failure here returns before the role config request and the database
					// writes, whose inputs are still unset.
					e.printStackTrace();
					return null;
				}                               
                 try
                 {
                 ParseJSON readJSON1 = new ParseJSON("http://"+m_strIPAddress+"/ProductService/ProductQueryService.svc/webJson/GetRoleProductConfigurationsForDLT");
                 // The token and role id are inserted as they are, so both must already be valid
                 // JSON values.
                 String strJson1 = "{\"RoleProductConfigurationFilterDto\":{\"AuthenticationToken\":"+strAuthToken+",\"IsProductTypeGroup\":true"+",\"RoleId\":"+rollId+"}}";                                 
                 JSONObject jTxtSearchObj = new JSONObject(strJson1);
                 readJSON1.readRoleProductConfig(jTxtSearchObj);
                 // The raw config string is kept in UserInfo, where onCreate parses it on later
                 // visits.
                 m_cUserInfo.strRollProductConfig = readJSON1.getRollProductConfig();
                 ParseJSON readJSON2 = new ParseJSON("");
 	             readJSON2.parseRoleProductConfig(m_cUserInfo.strRollProductConfig);
 	             m_cRollProductConfigResult = readJSON2.getRollProductConfigResults();
 	             // Called from the background thread; fillProductList posts its UI work to the
 	             // button.
 	             fillProductList();
                 }catch (Exception e) {
					e.printStackTrace();
				}                
                
                try
                {                                             
                 // Stores the user id, name, password hash and server address as settings rows,
                 // then adds a user row.
                 DBAdapter m_myDBAdapter = new DBAdapter(getApplicationContext(), "DobbyLiteDB");
                 m_myDBAdapter.open();
                 m_myDBAdapter.insertSettinginRow("UserId",strUserId);                        
        		 m_myDBAdapter.insertSettinginRow("UserName",strUserName);                        
        		 m_myDBAdapter.insertSettinginRow("Password",DBAdapter.passwordHash(strPassword));                        
        		 m_myDBAdapter.insertSettinginRow("IPAddress",strIpAddress);
        		 m_myDBAdapter.insertUserMasterRow(strUserId, strUserName,strPassword,strIpAddress);           		   
                 }catch (Exception e) {
					e.printStackTrace();
				}
                return null;
            }                                                                       			        	
        }
    
    /**
     * Saves or fetches the selected items and starts their download. Mode 0 creates a named
     * collection on the server, finds its new id, and downloads its designs. Mode 1 downloads the
     * selected collections. Mode 2 fetches the selected color libraries into a Palette folder.
     */
    class createNewCollection extends AsyncTask<String, Void, Void>{
    	
    	Handler mHandler;   
    	Context mainContext;
    	/**
    	 * Success flag read by onPostExecute. In modes 0 and 1 it is set true once the download
    	 * has been started, before the download itself finishes.
    	 */
    	boolean IsSaved = false;
    	/**
    	 * One parser per task; the mode 0 and 1 paths replace it for each endpoint they call.
    	 */
    	ParseJSON readJSON = null;
     	    	
    	createNewCollection(SearchActivity mainContext) {
    		this.mainContext =  mainContext;    		
		}
    	
    	@Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);  
	        try
	        {    	        	
	        	// Mode 2 shows its toast and dismisses pd; the grid is left as it is.
	        	if (nSearchInd == 2) {
	        		if (IsSaved)
	        			Toast.makeText(getApplicationContext(), "ColorPalette Saved Successfully...", Toast.LENGTH_LONG).show();
	        		else
	        			Toast.makeText(getApplicationContext(), "Service Error...", Toast.LENGTH_LONG).show();
					if(pd != null){
         	           pd.dismiss();
	        	    }
				} else {
					if (IsSaved) {
                    	Toast.makeText(getApplicationContext(), "Collection Saved Successfully...", Toast.LENGTH_LONG).show();	                    	                    					
                    	m_cSearchResult = null;
                    	// After a save, the grid is reloaded from the search parser m_readJSON,
                    	// not this task's parser, and every selection is cleared.
                    	m_cSearchResult = m_readJSON.getCollectionMastSearch();
                    	for (int nInd = 0; nInd < m_cSearchResult.size(); nInd++) {
                    		SearchResult searchObj = m_cSearchResult.get(nInd);        					
        					searchObj.isSelected = false;
                    	}	
                    	m_collectionGrid.setAdapter(new MyAdapter(context,m_cSearchResult)); 
                    } else {
                    	Toast.makeText(getApplicationContext(), "Service Error...", Toast.LENGTH_LONG).show();	                        
                    }
                    // Stops the dots before dismissing the dialog.
                    mHandler.removeCallbacks(mAction);
   	                mHandler = null;
   	                if(pd != null){
   	           	        pd.dismiss();
   	           	      
   	    	        }
				}
	        } catch (Exception e) {
			e.printStackTrace();
	        }
        }
        
        @Override
		protected void onPreExecute() {
			super.onPreExecute();

            pd = new Dialog(mainContext);                
			pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater li = (LayoutInflater) mainContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View dialogView = li.inflate(R.layout.progress_bar_non_incremental, null);
			pd.setContentView(dialogView);
			pd.setCanceledOnTouchOutside(false);
			Window win = pd.getWindow();
			win.getAttributes().windowAnimations =   R.style.dialog_animation;
			// This wait dialog has a fixed size of 360 by 200 pixels.
			win.setLayout(360, 200);
			win.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
			pd.show();				
			
			mHandler = new Handler();
            mHandler.postDelayed(mAction, 350);	
            
		}
        
        
		/**
		 * Same dot cycle as the other tasks' runnables.
		 */
		Runnable mAction = new Runnable() {
                @Override public void run() {
             	   TextView textView_plz_wait = (TextView) pd.findViewById(R.id.plz_weight);
             	   
             	  if(textView_plz_wait.getText().toString().equals("")){
               	    	textView_plz_wait.setText(".");
               	    }
                	else if(textView_plz_wait.getText().toString().equals(".")){
                	    	textView_plz_wait.setText("..");
                	} else if(textView_plz_wait.getText().toString().equals("..")){
                	    	textView_plz_wait.setText("...");
                	} else if(textView_plz_wait.getText().toString().equals("...")){
                	    	textView_plz_wait.setText("....");
                	} else if(textView_plz_wait.getText().toString().equals("....")){
                	    	textView_plz_wait.setText(".....");
                   	} else if(textView_plz_wait.getText().toString().equals(".....")){
                    	    textView_plz_wait.setText("......");
                   	} else
                	    	textView_plz_wait.setText("");
             	  
                        mHandler.postDelayed(this,350 );
                }
            };
        
            @Override
		protected Void doInBackground(String... params) {
        		try {
        			// Mode 0 first posts the new collection; its name is params[0].
        			if (nSearchInd == 0) {
        				if(readJSON == null)
        				    readJSON = new ParseJSON("http://"+m_strIPAddress+"/ProductService/ProductPersistService.svc/webJson/SaveCollectionMastersForAndroid");					
						 
						String strJson 		= createJsonstrNewCollection(params);					 
						JSONObject jTxtSearchObj = new JSONObject(strJson);                        
						strJson = readJSON.readJSON(jTxtSearchObj);					 
						JSONObject jObj = new JSONObject(strJson);					         
						// getBoolean throws if "IsSaved" is missing or not a boolean; the outer
						// catch then leaves IsSaved false.
						IsSaved = jObj.getBoolean("IsSaved");
        			}
        		
                // Mode 1 needs no save step, so it goes straight to the download; mode 0 continues
                // only if the save succeeded.
                if (IsSaved || nSearchInd == 1) {				
                	
					String strCollId = "";
					String strJson;
					String strAuthToken = m_cUserInfo.strAuthenticationToken;										
					// Fetches every collection visible to the user and replaces m_cSearchResult
					// with that list, so the new collection can be found.
					if (nSearchInd == 0) {
						readJSON = new ParseJSON("http://"+m_strIPAddress+"/ProductService/ProductQueryService.svc/webJson/GetCollectionMastersForDLT");
						strJson 		= "{\"AuthenticationToken\":"+strAuthToken+",\"IsRoleWise\":true}";
                        JSONObject jObj  = new JSONObject(strJson);                        
                        strJson          = readJSON.readJSON(jObj);
						readJSON.parseGetCollection(strJson);                                                                       
						String strNewColl = params[0];						
						m_cSearchResult = readJSON.getCollectionMastSearch();						
						for (int nInd = 0; nInd < m_cSearchResult.size(); nInd++) {
                        SearchResult searchObj = m_cSearchResult.get(nInd);        					
                        // The new id is the first collection whose name equals the typed one. With
                        // no match the id stays empty and the request carries [""].
                        if (searchObj.strCollectionName.equals(strNewColl)) {
                            strCollId = searchObj.strCollectionId;
                            break;
                        }
                    	
	                    }
						// Produces a one-item array piece, for example :["C9"].
						strCollId = ":[\"" + strCollId + "\"]";
					} else {					
						// Mode 1 lists every selected result's id, for example :["A","C"] when A
						// and C are selected.
						strCollId = ":[";
						int nTemp = 0;
						String strTemp;
						for (int nInd = 0; nInd < m_cSearchResult.size(); nInd++) {
	                        SearchResult searchObj = m_cSearchResult.get(nInd);        					
	                        if (searchObj.isSelected) {
	                        	if(nTemp>0)
	                        		strCollId =  strCollId + ",";
	                        	strTemp = searchObj.strCollectionId;
	                        	strCollId = strCollId + "\""+strTemp+"\"";
	                        	nTemp++;
	                        }
	                    }
						strCollId = strCollId + "]";
					}										
					// This parser is built with the activity. The chunk size comes from
					// DesignActivity.M_NCHUNKSIZE, and thumbnails, best fits and matching images
					// are all requested.
					readJSON = new ParseJSON("http://"+m_strIPAddress+"/ProductService/ProductQueryService.svc/webJson/GetCompressedDesignCollectionsForDLT", SearchActivity.this);                        
                     strJson = "{\"AuthenticationToken\":"+strAuthToken+","
                             + "\"CollectionMasterIds\"" + strCollId + ","                             
                             + "\"ChunckSize\":" + String.valueOf(DesignActivity.M_NCHUNKSIZE) + ","                             
                             + "\"IsBase64\":true," 
                             + "\"OnlyThumbnailAndBestfit\":false,"
                             + "\"WithMatchingImages\":true"
                             + "}" ;
                     JSONObject jObj	= new JSONObject(strJson);
                     readJSON.startZipDownload(jObj,SearchActivity.this);
                     // The download task is created and started on the UI thread, because
                     // AsyncTask must be executed from there.
                     SearchActivity.this.runOnUiThread(new Runnable() {
		                @Override
		                public void run() {
		                	try
		                	{
		                	   zipAsync = new DownloadZipAsync(readJSON);
		                       zipAsync.execute("");
		                	} catch (Exception e) {
		                		e.printStackTrace();
		                	}
		                }
		             });
                    
                     // Success here means only that the download started; DownloadZipAsync reports
                     // a failed download with its own toast.
                     IsSaved = true;
				}
				
				 // In mode 2 the parser is still null at this point, so this branch always builds
				 // the color-library endpoint.
				 if (nSearchInd == 2) {
		            	
                      if(readJSON == null)
                           readJSON = new ParseJSON("http://"+m_strIPAddress+"/ProductService/ProductQueryService.svc/webJson/GetColorMasterbyLibraryIdForDLT");
                        
                      String strJson  = createJsonstrNewColorPallete(params);                           
                      JSONObject jclrpltSearchObj = new JSONObject(strJson);
                      strJson = readJSON.readJSON(jclrpltSearchObj);
                      // Palette files go under a Palette folder in the app's files directory; the
                      // parser writes them and reports success through getIsSave.
                      String strInternalDir = getBaseContext().getFilesDir().toString();
                      String strPath = strInternalDir+"/Palette";
                      readJSON.parseColorPalleteForDLT(strJson,strPath); 
                      IsSaved = readJSON.getIsSave();
				}
        			}
        		catch (Exception e) {
        			e.printStackTrace();

				}
				return null;
			}        
    }
    
}
