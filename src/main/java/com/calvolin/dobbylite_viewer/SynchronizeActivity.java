/*
 * Lists the signed-in user's locally stored design collections and lets the user pick designs from
 * one collection and upload them to a web service. onCreate reads three local database queries
 * into lists and collSync records, fills the collection list through MyAdapter, and shows the
 * first collection's designs through DsnAdapter. Tapping a collection rebuilds m_cSyncResult for
 * that collection. Tapping a thumbnail toggles isSelected on the shared SearchResult objects.
 * SaveDesignDltInCollection later reads those flags on a background thread to build its JSON
 * request, and on success it removes the uploaded entries from both lists and flags them in the
 * database.
 */
package com.calvolin.dobbylite_viewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvolin.DobbySQLite.DBAdapter;
import com.calvolin.JSONCommunicator.ParseJSON;
import com.calvolin.JSONCommunicator.SearchResult;
import com.calvolin.JSONCommunicator.UserInfo;
import com.calvolin.globalstruct.Setting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

public class SynchronizeActivity extends Activity {
	
	/**
	 * 
	 * Declaring variables
	 */
	private Context context = this;
	GridView designGridView;
	DsnAdapter dsnAdapter;
	Bitmap m_bmapDesign;
	DBAdapter m_myDBAdapter;
	SQLiteDatabase m_myDB;
	String[] m_fileNames;
	ArrayList<ItemDetails> m_image_details;
	ArrayList<String> m_strDesignNameArr;
	ArrayList<String> m_strArrayCollName;
	String m_strSelectedCollectionName;
	 String strDesignID = "";
	 String strDesignCollID ="";
	 String strDesign_ID ="";
	 /**
	  * Index into strUniqueCollNameArr of the collection whose designs the grid shows;
	  * doInBackground reads it to choose the collection to upload.
	  */
	 int m_selectedCollection = 0;

	
	ArrayList<String> strDesignColl_NameArr;
	ArrayList<String> strDesign_IDNameArr;
	ArrayList<String> strDesign_IDArr;
	Boolean IsSelected = false;
	/**
	 * One record per offline design row, holding its collection and design ids and names.
	 * onPostExecute removes entries after an upload, and the save button checks its size.
	 */
	private ArrayList<collSync> m_cCollSync;
	
	/**
	 * Maps collection name to collection id; if two rows share a name, the later put wins.
	 */
	HashMap<String,String> m_cCollectionID_NAME;
	/**
	 * Distinct collection names and ids from the offline design rows. Each list comes from its own
	 * HashSet, so its order follows hashing, not the cursor.
	 */
	ArrayList<String> strUniqueCollNameArr;
	ArrayList<String> strUniqueCollIDArr;
	
	ArrayList<String> strDesignNameArr;
	ArrayList<String> strDsnNameArr;
	/**
	 * Designs of the selected collection as shown in the grid. DsnAdapter holds this same list
	 * object, so isSelected toggled there is what the upload and the removal step read.
	 */
	private ArrayList<SearchResult> m_cSyncResult;
	
	ItemListBaseAdapter m_baseAdpDes;
	
	/**
	 * Read only in doInBackground: while false the request is built and sent; otherwise nothing is
	 * sent and bIsSaved stays false.
	 */
	boolean bSaveCollection = false;
	
	/**
	 * Product and group ids of the selected collection, set in doInBackground from the database
	 * and written into every design of the request. They keep their earlier values when the query
	 * returns no row.
	 */
	String m_strProdID="";
	String m_strGrpID="";
	String strName;
	String strDesignName = "";
	
	/**
	 * Index of the tapped collection, used by onPostExecute to pick the collection whose uploaded
	 * designs get removed.
	 */
	int m_nSelectedColl;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the selected collection index in the saved bundle under the field's own name.
		outState.putInt("m_nSelectedColl", m_nSelectedColl);
	}
	
 	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		
 		setContentView(R.layout.synchronize_activity);
 		context = this;
 		
 		UserInfo cUserInfo = UserInfo.getInstance();
 		
    	m_myDBAdapter = new DBAdapter(this, "DobbyLiteDB");
		m_myDB = m_myDBAdapter.open();
 		Cursor cursor = null;
  		
 		// Fills the name-to-id map from the user's collections; column 1 is the id and column 2
 		// the name.
 		cursor = m_myDBAdapter.getUserWiseCollections(cUserInfo.strUserId);
 		
 	   	m_cCollectionID_NAME = new HashMap<String, String>();
 	   	m_strArrayCollName = new ArrayList<String>();
 	   	
 	   	m_cSyncResult = new ArrayList<SearchResult>();
 	   	  	   	        	
        if (cursor.moveToFirst()) {
             do {
            	 String strCollectionID  = cursor.getString(1);
                 String strCollectionName = cursor.getString(2);
                 m_strArrayCollName.add(strCollectionName);
                 m_cCollectionID_NAME.put(strCollectionName, strCollectionID);
             } while (cursor.moveToNext());
         }
        
        // Opens the database again through the application context. This second adapter replaces
        // the first in m_myDBAdapter and is the one onPostExecute later uses to flag uploads.
        m_myDBAdapter = new DBAdapter(getApplicationContext(), "DobbyLiteDB");
		m_myDB = m_myDBAdapter.open();
		
		// Offline designs arrive as id in column 0 and name in column 1.
		Cursor cursorDesignID = m_myDBAdapter.getOfflineDesignID();
		 ArrayList<String> strDesignIdArr = new ArrayList<String>();
		 strDesignNameArr = new ArrayList<String>();
    	if (cursorDesignID.moveToFirst()) {
            do {
            	strDesignID  = cursorDesignID.getString(0);
            	strDesignName = cursorDesignID.getString(1);
            	
            	strDesignIdArr.add(strDesignID);
            	strDesignNameArr.add(strDesignName);
            } while (cursorDesignID.moveToNext());
          }
		
		// Each row gives design id, design name, collection id and collection name in columns 0 to
		// 3. Every row becomes one collSync, so a design listed under two collections yields two
		// records.
		Cursor cursorDesignColl_ID = m_myDBAdapter.getOfflineDesignCollID();
		 strDesignColl_NameArr  = new ArrayList<String>();
		 strDesign_IDNameArr  = new ArrayList<String>();
		 strDesign_IDArr = new ArrayList<String>();
		 ArrayList<String> strCollIDArr = new ArrayList<String>();
		 ArrayList<String> strCollNameArr = new ArrayList<String>();
		 ArrayList<String> strDsnIDArr = new ArrayList<String>();
		 strDsnNameArr = new ArrayList<String>();
		 
		m_cCollSync = new ArrayList<collSync>();

		 
    	if (cursorDesignColl_ID.moveToFirst()) {
            do {
            	strDesign_ID  = cursorDesignColl_ID.getString(0);
            	String strDesign_Name = cursorDesignColl_ID.getString(1);
            	String strCollection_ID = cursorDesignColl_ID.getString(2);
            	String strCollection_Name = cursorDesignColl_ID.getString(3);
            	
            	
            	collSync c_collSync = new collSync();
            	c_collSync.strCollectionId = strCollection_ID;
            	c_collSync.strCollectionName = strCollection_Name;
            	c_collSync.strDesignId = strDesign_ID;
            	c_collSync.strDesignName = strDesign_Name;            	
            	m_cCollSync.add(c_collSync);
            	
            	strCollIDArr.add(strCollection_ID);
            	strCollNameArr.add(strCollection_Name);
            	strDsnIDArr.add(strDesign_ID);
            	strDsnNameArr.add(strDesign_Name);
            } while (cursorDesignColl_ID.moveToNext());
          }

    	// Deduplicates collection names and ids for the list; an empty cursor leaves both lists
    	// empty.
    	HashSet<String> strUniqueCollName = new HashSet<String>(strCollNameArr);
    	strUniqueCollNameArr = new ArrayList<String>(strUniqueCollName);
    	HashSet<String> strUniqueCollID = new HashSet<String>(strCollIDArr);
    	strUniqueCollIDArr = new ArrayList<String>(strUniqueCollID);
    	    	
    	designGridView = (GridView) findViewById(R.id.designGridView);
    	ListView collectionGrid = (ListView) findViewById(R.id.collectionGridView);
    	  
        // The collection list gets an adapter only for a logged-in user; otherwise it stays empty.
        if (cUserInfo.isLogin) {
    	    collectionGrid.setAdapter(new MyAdapter(this, strUniqueCollIDArr));
        }
              
        collectionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			// Looks up the tapped collection's id by name, then keeps every collSync whose id
			// matches ignoring case. Each match gets its thumbnail from the png named after the
			// design in that collection's folder under the app files directory. A missing png
			// makes decodeFile return null, which DsnAdapter replaces with a blank tile.
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				m_nSelectedColl = arg2;
				// Clearing keeps the same list object that older adapters hold. Every entry is
				// rebuilt with isSelected false, so earlier selections are dropped.
				m_cSyncResult.clear();
				
			 	String strCollectionName = strUniqueCollNameArr.get(arg2);
            	String strCollectionID = m_cCollectionID_NAME.get(strCollectionName);
            	
            	for(int j = 0; j < m_cCollSync.size(); j = j+1)
            	{
            	collSync cTempcollSync = m_cCollSync.get(j);
            	int bl = cTempcollSync.strCollectionId.compareToIgnoreCase(strCollectionID);
            	if (bl == 0) {
            		SearchResult cCollectionMastSearch = new SearchResult();
            		cCollectionMastSearch.thunbList = new ArrayList<Bitmap>();
            		cCollectionMastSearch.strCollectionName = strCollectionName;
            		cCollectionMastSearch.strCollectionId = strCollectionID;
            		cCollectionMastSearch.strDesignName = cTempcollSync.strDesignName;
            		cCollectionMastSearch.isSelected = false;
            		
                	Bitmap bmpDesign = BitmapFactory.decodeFile(getApplicationContext().getFilesDir().toString() + "/DobbyCollection/" + strCollectionID + "/" + cTempcollSync.strDesignName + ".png");
                	cCollectionMastSearch.thunbList.add(bmpDesign);
                    m_cSyncResult.add(cCollectionMastSearch);
            	}
            	}

                dsnAdapter = new DsnAdapter(SynchronizeActivity.this,m_cSyncResult);
                m_selectedCollection = arg2;
                designGridView.setAdapter(null);                 
                designGridView.setAdapter(dsnAdapter);
                
			}
		});
        
        // Shows the first collection's designs at start, the same way onItemClick does for index
        // 0. It is skipped with no offline designs or no login, which leaves the grid empty.
        if ((m_cCollSync.size() > 0 ) && (cUserInfo.isLogin)) {
        	            
        	m_nSelectedColl = 0;
        	String strCollectName = strUniqueCollNameArr.get(0);
        	String strCollectID = m_cCollectionID_NAME.get(strCollectName);
        	
        	for(int j = 0; j < m_cCollSync.size(); j = j+1)
        	{
        		collSync cTempcollSync = m_cCollSync.get(j);
            	int bl = cTempcollSync.strCollectionId.compareToIgnoreCase(strCollectID);
            	if (bl == 0) {
            		SearchResult cCollectionMastSearch = new SearchResult();
            		cCollectionMastSearch.thunbList = new ArrayList<Bitmap>();
            		cCollectionMastSearch.strCollectionName = strCollectName;
            		cCollectionMastSearch.strCollectionId = strCollectID;
            		cCollectionMastSearch.strDesignName = cTempcollSync.strDesignName;
            		cCollectionMastSearch.isSelected = false;
            		
                	Bitmap bmpDesign = BitmapFactory.decodeFile(getApplicationContext().getFilesDir().toString() + "/DobbyCollection/" + strCollectID + "/" + cTempcollSync.strDesignName + ".png");
                	cCollectionMastSearch.thunbList.add(bmpDesign);
                	
                	m_cSyncResult.add(cCollectionMastSearch);
            	}
        	}
  			 dsnAdapter = new DsnAdapter(SynchronizeActivity.this,m_cSyncResult);

			 m_selectedCollection = 0;
	           designGridView.setAdapter(null);
	     	  designGridView.setAdapter(dsnAdapter);
 		 }

 		 if(cUserInfo.isLogin)
 		 {
 		  TextView resultCount = (TextView) findViewById(R.id.resultCount);
	      // The count covers every offline design row across all collections, not only the
	      // collection shown.
	      int result_Count = m_cCollSync.size();
		  resultCount.setText(" ( "+result_Count+" )");
 		 }
 		else
 		{
 		  TextView resultCount = (TextView) findViewById(R.id.resultCount);
		  resultCount.setText(" ( 0 )");
 		}
		
		
		TextView txtSelectAll = (TextView) findViewById(R.id.textSelect);
		txtSelectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks every shown design; a new DsnAdapter over the same list redraws all tiles
				// with the selection icon.
				for(int nInd=0; nInd<m_cSyncResult.size();nInd++) {
					SearchResult currResult = m_cSyncResult.get(nInd); 
					currResult.isSelected=true;
				}
				
				designGridView.setAdapter(new DsnAdapter(context,m_cSyncResult));
			}
		});
		
		TextView txtdeSelectAll = (TextView) findViewById(R.id.textDeselect);
		txtdeSelectAll.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				// Clears every shown design's flag and redraws the tiles without the icon.
				for(int nInd=0; nInd<m_cSyncResult.size();nInd++) {
					SearchResult currResult = m_cSyncResult.get(nInd); 
					currResult.isSelected=false;
				}
				
				designGridView.setAdapter(new DsnAdapter(context,m_cSyncResult));
			}
		});		
		
		TextView txtCancel = (TextView) findViewById(R.id.textCancle);
		txtCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SynchronizeActivity.this.onBackPressed();
			}
		});
		
		TextView txtSaveInCloud = (TextView) findViewById(R.id.textSave);
		txtSaveInCloud.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a present network that is connected or connecting starts the upload. A
				// present but disconnected network falls through both branches and shows no
				// message.
				ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
  				NetworkInfo info = manager.getActiveNetworkInfo();
  				if (info == null) {
					Toast.makeText(SynchronizeActivity.this,"Please Connect To Internet", Toast.LENGTH_LONG).show();
				} else if (info.isConnectedOrConnecting()) {
			
				// m_cCollSync counts offline designs of all collections, so the task can start
				// with nothing selected in the shown collection; the request then carries an empty
				// DesignMasters array.
				if (m_cCollSync.size() > 0) {
					SaveDesignDltInCollection m_cSaveDesignDltInCollection = new SaveDesignDltInCollection(SynchronizeActivity.this);
					m_cSaveDesignDltInCollection.execute("");
				}else{
					Toast.makeText(SynchronizeActivity.this, "Design Not Found", Toast.LENGTH_SHORT).show();
				}
			}
		}});
	}

 	@Override
 	public boolean onCreateOptionsMenu(Menu menu) {
 		// Inflate the menu; this adds items to the action bar if it is present.
 		getMenuInflater().inflate(R.menu.synchronize, menu);
 		
 		ImageView title_img = (ImageView) menu.findItem(R.id.synchronize_main).getActionView().findViewById(R.id.Application_Title);

 		title_img.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
				SynchronizeActivity.this.onBackPressed();
 			}
 		});

 		return true;
 		}
 	
 	/**
 	 * onPreExecute shows a spinner, doInBackground builds and sends the request and records the
 	 * service's answer in bIsSaved, and onPostExecute updates the lists and database on the UI
 	 * thread. The dialog is not cancelable, which keeps the user from changing the selection while
 	 * the request runs.
 	 */
 	class SaveDesignDltInCollection extends AsyncTask<String, Void, Void> {
		

		private ProgressDialog pd;
     	Context mainContext;
     	/**
     	 * Set only from the service response; it stays false after any exception, which leads to
     	 * the error toast.
     	 */
     	boolean bIsSaved = false;
		public SaveDesignDltInCollection(Context context) {
			mainContext = context;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			super.onPostExecute(result);
             try{
            	 ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
         		NetworkInfo info = manager.getActiveNetworkInfo();
			
			    // Proceeds when there is no network info or the network is connected or
			    // connecting.
			    if (info == null || info.isConnectedOrConnecting()) {
			    	 if (bIsSaved) {
						Toast.makeText(mainContext, "Design Saved Successfully...",Toast.LENGTH_LONG).show();
						String strCollectionName = strUniqueCollNameArr.get(m_nSelectedColl);
		            	String strCollectionID = m_cCollectionID_NAME.get(strCollectionName);
		            	// Removes uploaded designs from both lists in one pass. j walks the
		            	// original positions; i counts removals, so j - i is the current index in
		            	// m_cCollSync. k counts matching records, and k - i indexes m_cSyncResult,
		            	// which holds the matches in the same order. Example: records A1, B1, A2,
		            	// A3 with A1 and A3 selected. A1 is removed at 0 (i=1, k=1), B1 is
		            	// skipped, A2 is kept at sync index 0 (k=2), and A3 is removed at index 2
		            	// in m_cCollSync and 1 in m_cSyncResult. Each removed design is flagged by
		            	// id in the database.
		            	int i = 0;
		            	int k = 0;
		            	int nSize = m_cCollSync.size();
		            	for (int j = 0; j < nSize; j++) {
		            		collSync cTempcollSync = m_cCollSync.get(j - i);
		            		int bl = cTempcollSync.strCollectionId.compareToIgnoreCase(strCollectionID);
		            		if (bl == 0) {
		            			SearchResult cCollectionMastSearch = m_cSyncResult.get(k - i);
		            			if (cCollectionMastSearch.isSelected) {
		            				m_cSyncResult.remove(k - i);
		            				m_cCollSync.remove(j - i);
		            				
		            				m_myDBAdapter.updateFlagSavetoCloud(cTempcollSync.strDesignId);
		            				i = i + 1;
		            			}
		            			k = k + 1;
		            		}
		            	}
		            	
		            	// Rebinds the grid to the shortened list.
		            	dsnAdapter = new DsnAdapter(SynchronizeActivity.this, m_cSyncResult);
		  			    designGridView.setAdapter(null);
		  			    designGridView.setAdapter(dsnAdapter);
		  			 
						
			    	} 	  
			    	 else
						Toast.makeText(mainContext, "Service Error...",Toast.LENGTH_LONG).show();
			
			}
			// Closes the dialog after either toast.
			pd.dismiss(); 
             }catch (Exception e) {
            	 e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			 // Built on the context passed in and not cancelable, so the screen stays blocked
			 // until onPostExecute dismisses it.
			 pd = new ProgressDialog(mainContext);
				pd.setTitle("Saving Design...");
	        	pd.setMessage("Please wait.");
	        	pd.setCancelable(false);
	        	pd.setIndeterminate(true);
	            pd.show();
		}

		@Override
		protected Void doInBackground(String... params) {

			try{
				
				// This local adapter shadows the activity field inside this method and serves only
				// the query below.
				DBAdapter m_myDBAdapter = new DBAdapter(getApplicationContext(),"DobbyLiteDB");
				m_myDB = m_myDBAdapter.open();
					
				String strDesMaster = "";
				String strDserviceURL = "";
				
				Setting cSetting = Setting.getInstance();	
				String strIPAddress = cSetting.strIPAddress;
				if (bSaveCollection == false) {
					
					UserInfo cUserInfo = UserInfo.getInstance();
					String strCreatedBy = cUserInfo.strUserId;			
					// The endpoint is built from the host held in Setting and handed to ParseJSON.
					strDserviceURL = "http://" +strIPAddress+ "/ProductService/ProductPersistService.svc/webJson/SaveDesignCollectionForDltAndroid";	
					ParseJSON readJSON = new ParseJSON(strDserviceURL);
					
				
			
				String strAuthToken = cUserInfo.strAuthenticationToken;
				// Uses the index last shown in the grid to find the collection's id through the
				// name map.
				String strCollName = strUniqueCollNameArr.get(m_selectedCollection);
            	String strCollId = m_cCollectionID_NAME.get(strCollName);
            	// Columns 2 and 3 of the first row give the product and group ids.
            	Cursor cursorProdIDGrpID = m_myDBAdapter.getOfflineProdIDGrpID(strCollId);
            	if (cursorProdIDGrpID.moveToFirst()) {
            		m_strProdID = cursorProdIDGrpID.getString(2);
            		m_strGrpID = cursorProdIDGrpID.getString(3);
            	}
				
            	// The request is assembled as text. The token, collection id and creator are
            	// inserted as given, without quotes. The name goes through JSONObject.quote, which
            	// adds quotes and escapes special characters. The pieces are closed by strEndColl.
            	String    strStartColl="{\"AuthenticationToken\":"+strAuthToken+",\"CollectionMaster\":{\"OrderNo\":0,\"State\":2,\"CollectionImage\":null,\"CollectionMasterId\":"+strCollId+",\"CollectionName\":"+JSONObject.quote(strCollName)+",\"Count\":0,\"CreatedBy\":"+strCreatedBy+",\"DesignMasters\":[";
            	int nTemp = 0;
				// Only selected entries are sent. nTemp counts designs already appended, so a
				// comma precedes every design after the first; with three entries and the middle
				// one unselected, exactly one comma is written.
				for(int nInd=0; nInd<m_cSyncResult.size();nInd++) {
				SearchResult cCollDsnMaster =  m_cSyncResult.get(nInd);
				if (cCollDsnMaster.isSelected) {
					if (nTemp > 0) {
						strDesMaster =strDesMaster+",";
					}
				
				/************** DesignMaster Data for 1 Design **********************/
				
				String strDesignName = cCollDsnMaster.strDesignName;
				// Colon, quoted name and trailing comma, reused for both DesignAdvName and
				// DesignName.
				String strDesName = ":" + JSONObject.quote(strDesignName) + ","; 
				strDesMaster = strDesMaster+"{\"OrderNo\":0,\"State\":0,\"ArticleId\":null,\"ArticleMaster\":null,\"BestFit\":null,\"ColorWayNo\":0,\"ColorWayThumbs\":null,\"ColorwayXML\":null,\"DesignAdvName\""+strDesName+"\"DesignCreatedBy\":null,\"DesignCreatedOn\":null,\"DesignData\":null,\"DesignDeletedBy\":null,\"DesignDeletedOn\":null,\"DesignDescription\":null,";
			
				/************** DesignDetail Data for 1 Design **********************/
				String strFilePath = getApplicationContext().getFilesDir().toString()+"/DobbyCollection/"+strCollId +"/"+strDesignName+".dlt";
            	File file = null;
                String strDltFile = null;
                file = new File(strFilePath);
                try {  
                    // Reads the file into a buffer of its length and encodes it as Base64 without
                    // line breaks so it fits in a JSON string. If the file cannot be read,
                    // strDltFile stays null and the concatenation writes the text null between the
                    // quotes.
                    byte[] b = new byte[(int) file.length()];  
                    FileInputStream fs = new FileInputStream(      file); 
                    fs.read(b); 
                    strDltFile = Base64.encodeToString(b, Base64.NO_WRAP);
                    fs.close();  
                } catch (FileNotFoundException e) {
                    System.out.println("File not found" + e);
                } catch (IOException ioe) {
                    System.out.println("Exception while reading file " + ioe);
                }
				
				strDesMaster = strDesMaster+"\"DesignDetail\":{\"OrderNo\":0,\"State\":0,\"DesignAvgDent\":null,\"DesignDetailId\":\"00000000-0000-0000-0000-000000000000\",\"DesignDraftMasterId\":null,\"DesignFinishEpi\":null,\"DesignFinishPpi\":null,\"DesignFinishWidth\":null,\"DesignGlm\":null,\"DesignGreyEpi\":null,\"DesignGreyPpi\":null,\"DesignGreyWidth\":null,\"DesignGsm\":null,\"DesignId\":\"00000000-0000-0000-0000-000000000000\",\"DesignMonoDent\":null,\"DesignMonoEnds\":null,\"DesignNoOfShaft\":0,\"DesignPegMasterId\":null,\"DesignReedCount\":null,\"DesignReedSpace\":null,\"DesignSelvDent\":null,\"DesignSelvEnd\":null,\"DesignSizeWarp\":null,\"DesignSizeWeft\":null,\"DesignTotalDents\":null,\"DesignTotalEnds\":null,\"DesignTotalSelvEnd\":null,\"DesignType\":\".dlt\",\"DesignUnit\":null,\"DesignWarpCount\":null,\"DesignWarpCountType\":null,\"DesignWarpMasterId\":null,\"DesignWarpPly\":null,\"DesignWeftCount\":null,\"DesignWeftCountType\":null,\"DesignWeftMasterId\":null,\"DesignWeftPly\":null,\"DesignerName\":null,\"ImageType\":14,\"IsDobChanged\":true,\"NoOfColorWay\":0,\"NumberOfColorWarp\":0,\"NumberOfColorWeft\":0,\"ProductGroupId\":\""+m_strGrpID+"\",\"ProductTypeId\":\""+m_strProdID+"\"},";
			
				strDesMaster = strDesMaster+"\"DesignForApproval\":false,\"DesignGreyFinishDetail\":null,\"DesignId\":\"00000000-0000-0000-0000-000000000000\",\"DesignImage\":null,\"DesignMatchingSvs\":[],\"DesignMatchings\":null,\"DesignModifiedBy\":null,\"DesignModifiedOn\":null,\"DesignName\""+strDesName+"\"DesignSample\":false,\"DesignType\":\".dlt\",\"DesignVariantName\":null,\"DisplayId\":null,\"DriveLetter\":null,\"FabricReference\":null,\"FolderId\":\"00000000-0000-0000-0000-000000000000\",\"IsAddColorWay\":false,\"IsApproved\":null,\"IsDeleted\":false,\"IsDobby\":false,\"IsLatest\":null,\"IsMatch\":false,\"IsMove\":false,\"IsNewDesign\":false,\"MainImage\":null,\"NoOfColorWay\":0,\"ProductFeatures\":null,";
				strDesMaster = strDesMaster+"\"ProductGroupId\":\""+m_strGrpID+"\",\"ProductTypeId\":\""+m_strProdID+"\",";
				strDesMaster = strDesMaster+"\"ThumbImage\":null,\"Version\":null,\"WeaveImage\":null,\"ZoomImage\":null,\"dltFile\":null,\"strDltFile\":\"" +strDltFile+ "\",\"strThumbFile\":null}";
				nTemp = nTemp + 1;
				}
						
			}
				// Joins the opening, the design array closed by a bracket, the collection's
				// closing fields and the request's closing fields. Parsing into JSONObject throws
				// JSONException on malformed text, which the outer catch handles with bIsSaved
				// still false.
				String strDsnMaster = strDesMaster;	
				 String strDsnMasterDetail=strDsnMaster+"],";
				 String strCollMaster=("\"IsDeleted\":false,\"ProductGroupId\":\""+m_strGrpID+"\",\"ProductTypeId\":\""+m_strProdID+"\"},");
				 String strEndColl="\"IsAddColorWay\":false,\"IsMove\":false,\"RejectedDesignIds\":null}";      
				String strJson = strStartColl+strDsnMasterDetail+strCollMaster+strEndColl;
				JSONObject jTxtSaveInCloudObj =  new JSONObject(strJson);
				// Sends the request and parses the reply; getIsSave then gives the outcome.
				strJson = readJSON.readJSON(jTxtSaveInCloudObj);
				readJSON.parseSaveDsnForDLT(strJson);
				bIsSaved = readJSON.getIsSave();
				return null;
				}
			}
			catch (Exception e) {
			// Any exception ends here with bIsSaved false, so onPostExecute shows the error toast.
			e.toString();
			e.printStackTrace();
			}
			return null;
		}

	}

	 /**
	  * Grid adapter over the activity's own SearchResult list, so selection changes made here are
	  * seen by the upload task.
	  */
	 class DsnAdapter extends BaseAdapter {
	    	 Context context;
			 ArrayList<SearchResult> designList;
			 private LayoutInflater l_Inflater;
			String strDirectoryPath;

			public DsnAdapter(Context mainContext,ArrayList<SearchResult> result) {
				context = mainContext;
				designList =result;
				l_Inflater = LayoutInflater.from(mainContext);
				
			}

			@Override
			public int getCount() {
					return designList.size(); //returns total of items in the list
			}

			@Override
			public Object getItem(int position) {
				return designList.get(position); //returns list item at the specified position
			}

			@Override
			public long getItemId(int position) {
				// Item ids are always 0.
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				// inflate the layout for each list row
				final SearchResult collObj = designList.get(position);
				
				final Paint p = new Paint();
				
				final ViewHolder viewHolder;
				// Reuses recycled cell views through the ViewHolder tag; only new views are
				// inflated.
				if (convertView == null) {
						convertView = l_Inflater.inflate(R.layout.sync_design, null);
						viewHolder = new ViewHolder();
						viewHolder.imgView = (ImageView)convertView.findViewById(R.id.imageView1);
						viewHolder.textView = (TextView)convertView.findViewById(R.id.TextView1);
						 convertView.setTag(viewHolder);
				} else {
						viewHolder = (ViewHolder) convertView.getTag();
				}
						viewHolder.textView.setId(position);
						viewHolder.imgView.setId(position);
						final ViewHolder holder = viewHolder;
						
						// A new listener is attached on every bind, so a recycled view toggles the
						// item now at its position. The listener flips isSelected and redraws the
						// tile the same way as the code below, so the icon appears or disappears
						// at once.
						holder.imgView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								collObj.isSelected = !collObj.isSelected;
								Bitmap  bmp =collObj.thunbList.get(0);
								if(bmp==null)
								{
									 bmp =Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);								
								}
								Bitmap bmpRpt = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
								Canvas cvBmpPrt = new Canvas(bmpRpt);
								
								for (int i=0; i<150; i=i+bmp.getWidth())
								{
									for (int j=0; j<150; j=j+bmp.getHeight())
									{
										cvBmpPrt.drawBitmap(bmp, i, j, p);
									}
								}
								
								if (collObj.isSelected) {
									Bitmap bselection = BitmapFactory.decodeResource(getResources(), R.drawable.selecteddesign);
									cvBmpPrt.drawBitmap(bselection, 15, 15, p);
								}
								//Second Step : Compose the design right one
								Bitmap bmp3 =Bitmap.createBitmap(180, 170, Bitmap.Config.ARGB_8888);
								Canvas cv = new Canvas(bmp3);
								Rect rcDest3=new Rect();
								rcDest3.set(20, 20, 160, 160);
								Rect rcSrc3 = new Rect();
								rcSrc3.set(0, 0, bmpRpt.getWidth(), bmpRpt.getHeight());
								cv.drawBitmap(bmpRpt, rcSrc3, rcDest3, p);
								
								holder.imgView.setImageBitmap(bmp3);
								holder.textView.setText(collObj.strDesignName);
							
							}
						   });
						
						Bitmap  bmp =collObj.thunbList.get(0);
						if(bmp==null)
						{
							 bmp =Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);								
						}
						Bitmap bmpRpt = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
						Canvas cvBmpPrt = new Canvas(bmpRpt);
						
						for (int i=0; i<150; i=i+bmp.getWidth())
						{
							for (int j=0; j<150; j=j+bmp.getHeight())
							{
								cvBmpPrt.drawBitmap(bmp, i, j, p);
							}
						}
						
						// Selected designs get the selection icon at 15,15 on the tile, before
						// scaling.
						if (collObj.isSelected) {
							Bitmap bselection = BitmapFactory.decodeResource(getResources(), R.drawable.selecteddesign);
							cvBmpPrt.drawBitmap(bselection, 15, 15, p);
						}
						//Second Step : Compose the design right one
						Bitmap bmp3 =Bitmap.createBitmap(180, 170, Bitmap.Config.ARGB_8888);
						Canvas cv = new Canvas(bmp3);
						Rect rcDest3=new Rect();
						rcDest3.set(20, 20, 160, 160);
						Rect rcSrc3 = new Rect();
						rcSrc3.set(0, 0, bmpRpt.getWidth(), bmpRpt.getHeight());
						cv.drawBitmap(bmpRpt, rcSrc3, rcDest3, p);
						
						viewHolder.imgView.setImageBitmap(bmp3);
						viewHolder.textView.setText(collObj.strDesignName);
						convertView.setTag(viewHolder);

				return convertView;
			}

		}
 
	/**
	 * Cached child views of a design cell, kept as the cell's tag.
	 */
	class ViewHolder {

		ImageView imgView;
		TextView textView;
	}
	
	 /**
	  * The row count comes from the id list it is given, while each row takes its name by position
	  * from strUniqueCollNameArr and its id from the name map.
	  */
	 class MyAdapter extends BaseAdapter {
	    	 Context context;
			 ArrayList<String> cCollection_IDList;
	 
	    MyAdapter(Context context,ArrayList<String> CollectionList) {
	        this.context = context;
	        cCollection_IDList=CollectionList;	       
	    }
	    @Override
	    public int getCount() {
	        return cCollection_IDList.size();
	    }
	    @Override
	    public Object getItem(int position) {
	        return cCollection_IDList.get(position);
	    }
	    @Override
	    public long getItemId(int position) {
	        return 0;
	    }
	    /**
	     * Builds a fresh row on every call without reusing convertView, showing up to three png
	     * files from the collection's folder as a stacked preview.
	     */
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {

	    	String strCollName = strUniqueCollNameArr.get(position);
        	String strCollId = m_cCollectionID_NAME.get(strCollName);
            
            
	    	String strDirectoryPath = getApplicationContext().getFilesDir().toString();
	    	final String strFileColl = strDirectoryPath + "/DobbyCollection" + "/" + strCollId;
	         
	         File collectionDir = new File(strFileColl);
	         
	         FilenameFilter pngFilter = new FilenameFilter() {
	                 @Override
	                 public boolean accept(File file, String name) {
	                         return name.endsWith(".png");
	                 }
	         };
	         
	         // Only names ending in .png are kept; listFiles gives no fixed order, so which files
	         // appear in which layer follows the order it returns.
	         final File[] images = collectionDir.listFiles(pngFilter);
	         
	         final Paint p = new Paint();
	        	CollViewHolder viewHolder = new CollViewHolder();
	     		LayoutInflater l_Inflator = LayoutInflater.from(context);
	     		
	     		View view = l_Inflator.inflate(R.layout.collectionimages, null);
	     		
	            viewHolder.imgView = (ImageView)view.findViewById(R.id.imageView1);
	         viewHolder.textView = (TextView)view.findViewById(R.id.TextView1);
	         
	         /******* First Step : Prepare for design image 3rd*********/
	         //1. Get the best fit image
	         Bitmap bmp = null;
	         
	         Bitmap bmpRpt = null;
	         // The first image is tiled into a 150 square and later drawn unrotated on top.
	         if (images.length >= 1) {
					bmp = BitmapFactory.decodeFile(images[0].getAbsolutePath());
					bmpRpt = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
					Canvas cvBmpPrt = new Canvas(bmpRpt);
					
					for (int i=0; i<150; i=i+bmp.getWidth())
					{
						for (int j=0; j<150; j=j+bmp.getHeight())
						{
							cvBmpPrt.drawBitmap(bmp, i, j, p);
						}
					}
	         }
	        
	         /******* Second Step : Prepare for design image 2nd *********/
	         //1. rotate the design
	         Matrix matrix = null;
	         Bitmap bmpRot1 = null;
	         
	         // The second image is tiled the same way and rotated 15 degrees. createBitmap with
	         // the matrix returns a bitmap larger than 150 so the rotated corners fit, and it is
	         // scaled back when drawn.
	         if (images.length >= 2) {
					Bitmap bmp1 = BitmapFactory.decodeFile(images[1].getAbsolutePath());
					
					Bitmap bmp1Rpt = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
					Canvas cvBmp1Prt = new Canvas(bmp1Rpt);
					
					for (int i=0; i<150; i=i+bmp1.getWidth())
					{
						for (int j=0; j<150; j=j+bmp1.getHeight())
						{
							cvBmp1Prt.drawBitmap(bmp1, i, j, p);
						}
					}
					
					matrix = new Matrix();
			        matrix.setRotate(15);
			        bmpRot1 = Bitmap.createBitmap(bmp1Rpt, 0, 0, bmp1Rpt.getWidth(), bmp1Rpt.getHeight(), matrix, true);
					
	         }
	         
	         /******* Third Step : Prepare for design image 1st design *********/
	         //1. rotate the design
	         Bitmap bmpRot2 = null;	         
	         // The third image is tiled and rotated -10 degrees.
	         if (images.length >= 3) {
					Bitmap bmp2 = BitmapFactory.decodeFile(images[2].getAbsolutePath());
					Bitmap bmp2Rpt = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
					Canvas cvBmp2Prt = new Canvas(bmp2Rpt);
					
					for (int i=0; i<150; i=i+bmp2.getWidth())
					{
						for (int j=0; j<150; j=j+bmp2.getHeight())
						{
							cvBmp2Prt.drawBitmap(bmp2, i, j, p);
						}
					}
					
					Matrix matrix1 = new Matrix();
			        matrix1.setRotate(-10);
			        bmpRot2 = Bitmap.createBitmap(bmp2Rpt, 0, 0, bmp2Rpt.getWidth(), bmp2Rpt.getHeight(), matrix1, true);
	         }
	         // Compose the stacked collection preview
	         Bitmap bmp3 =Bitmap.createBitmap(180, 170, Bitmap.Config.ARGB_8888);
	         Canvas cv = new Canvas(bmp3);
	         
	        // Draws bottom to top: the third image into 0,20 to 150,170, the second into 20,0 to
	        // 170,170, then the first into 20,20 to 160,160. Absent layers are skipped, so one png
	        // gives a single flat tile and none gives an empty canvas.
	        if (bmpRot2!=null) { 
	         Rect rcDest1 = new Rect();
	         rcDest1.set(0, 20, 150, 170);
	         Rect rcSrc1 = new Rect();
	         rcSrc1.set(0, 0, bmpRot2.getWidth(), bmpRot2.getHeight());
	         cv.drawBitmap(bmpRot2, rcSrc1, rcDest1, p);
	        }
	        
	        if (bmpRot1!=null) {
	         Rect rcDest2 = new Rect();
	         rcDest2.set(20, 0, 170, 170);
	         Rect rcSrc2 = new Rect();
	         rcSrc2.set(0, 0, bmpRot1.getWidth(), bmpRot1.getHeight());
	         cv.drawBitmap(bmpRot1, rcSrc2, rcDest2, p);
	        }
	        
	        if (bmpRpt!=null) {
	         Rect rcDest3 = new Rect();
	         rcDest3.set(20, 20, 160, 160);
	         Rect rcSrc3 = new Rect();
	         rcSrc3.set(0, 0, bmpRpt.getWidth(), bmpRpt.getHeight());
	         cv.drawBitmap(bmpRpt, rcSrc3, rcDest3, p);
	        }
	         viewHolder.imgView.setImageBitmap(bmp3);
	         viewHolder.textView.setText(strCollName);
	         view.setTag(viewHolder);
		
	        return view;
	    }
}
	 
  /**
   * Child views of a collection row, set as its tag.
   */
  class CollViewHolder {

 		ImageView imgView;
 		TextView textView;
 }
	 
	 /**
	  * One design-in-collection record from the offline query. Its collection id is compared
	  * ignoring case against the id taken from the name map.
	  */
	 private class collSync
	 {
			public String strCollectionId;
			public String strDesignName;
			public String strCollectionName;
			public String strDesignId;
	 }
}
