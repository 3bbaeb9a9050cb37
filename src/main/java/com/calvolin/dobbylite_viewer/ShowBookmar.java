/*
 * Lists the designs the database marks as bookmarked in a grid and copies a chosen subset into a
 * new collection. onCreate loads the rows through getBookmarkDetails into bookMark, and the grid
 * adapter shares that list, so a tap flips an item's selected flag in the same objects and
 * redraws. The save label opens a dialog; a non-blank name calls SaveToNewCollection. That method
 * creates a folder tree under a random id and adds the collection rows. Then, for each selected
 * design, it copies the files found by getAllZoomFiles and adds the design rows.
 */
package com.calvolin.dobbylite_viewer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvolin.DobbySQLite.DBAdapter;
import com.calvolin.JSONCommunicator.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

public class ShowBookmar extends Activity
{
	GridView					m_bookmarkGrid;
	/**
	 * Filled once by getBookmarkDetails and passed by reference to the adapter; the click handler
	 * and SaveToNewCollection read the selected flags from these same objects.
	 */
	ArrayList<Bookmark_data>	bookMark;
	ShowBookmark_adapter		adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_bookmar);
		
		// Replaces the action bar content with collection_action_layout; the Title_text view is
		// hidden, and a tap on Application_Title acts as the back key.
		ActionBar cActionBar = getActionBar();
		
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.collection_action_layout, null);
			
		cActionBar.setCustomView(mCustomView);
		cActionBar.setDisplayShowCustomEnabled(true);
		cActionBar.show();
			
		View txtTitle = mCustomView.findViewById(R.id.Title_text);
		txtTitle.setVisibility(View.INVISIBLE);
			
		TextView titleText = (TextView)mCustomView.findViewById(R.id.Application_Title);
		titleText.setOnClickListener(new View.OnClickListener()
		{
	    	@Override
	   		public void onClick(View v)
	    	{
	    		onBackPressed();
	    	}
	    });
		
		// Must run before the count label and the adapter below, since bookMark stays null until
		// it returns.
		getBookmarkDetails();
		
		TextView textView_dsn_cnt = (TextView) findViewById(R.id.textView_bookmark_cnt);
		TextView textView_dsn_save = (TextView) findViewById(R.id.textView_bookmark_save);
		
		// The count is set once here and includes every loaded row, selected or not.
		textView_dsn_cnt.setText("No. of Bokmark Images: "+String.valueOf(bookMark.size()));
		
		m_bookmarkGrid = (GridView) findViewById(R.id.dsnBookmarkGridView);
		
        adapter = new ShowBookmark_adapter(ShowBookmar.this,bookMark);
        m_bookmarkGrid.setAdapter(adapter);
        
        m_bookmarkGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			
        	@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
        	{
        		
        		// Toggles only the flag; notifyDataSetChanged makes the adapter redraw the cell so
        		// the selection badge appears or goes.
        		Bookmark_data bookmark_data = bookMark.get(position);
        		if(bookmark_data.isSelected()){
        			
        			bookmark_data.setSelected(false);
        		}else{
        			bookmark_data.setSelected(true);
        		}
        		
        		adapter.notifyDataSetChanged();
			}
        	
        	
        	
        });
        
        
        textView_dsn_save.setOnClickListener(new View.OnClickListener()
        {
			
			
        	@Override
			public void onClick(View v)
        	{
				
				final Dialog	saveCollectionDialog	= new Dialog(ShowBookmar.this,R.style.FullHeightDialog);
				Window			window					= saveCollectionDialog.getWindow();
				
				window.setGravity(Gravity.CENTER);
				window.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
				
				// wmlp is the window's own attribute object; writing it back after show() applies
				// the wrap-content size to the window now on screen.
				WindowManager.LayoutParams wmlp = saveCollectionDialog.getWindow().getAttributes();
				
				wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
				wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				
				saveCollectionDialog.setContentView(R.layout.save_collection_to_phone);
				saveCollectionDialog.show();
				saveCollectionDialog.getWindow().setAttributes(wmlp);
				
				//Saveing Collection
				Button save_collection_ok = (Button) saveCollectionDialog.findViewById(R.id.save_ok);
				save_collection_ok.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
							
							EditText	txtNewCollection	= (EditText) saveCollectionDialog.findViewById(R.id.edtTxtNewColl);
							String		strNewCollection	= txtNewCollection.getText().toString();
							
							// A blank or whitespace-only name does nothing and leaves the dialog
							// open; a valid name is passed on untrimmed.
							if(strNewCollection.trim().length() > 0)
							{
								//Save to new collection
								SaveToNewCollection(strNewCollection);
								saveCollectionDialog.dismiss();
							}
					}
				});
				
				
				Button save_collection_cancel = (Button) saveCollectionDialog.findViewById(R.id.save_cancel);
				save_collection_cancel.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						saveCollectionDialog.dismiss();
					}
				});
			}
		});
	}
	
	
	/**
	 * The id is a random UUID, so two saves with the same name make two separate collections. Each
	 * design's files are read from its own source collection folder and written under the same
	 * relative path in the new one.
	 */
	protected void SaveToNewCollection(String strCollectionName){
		
		
		UserInfo cUserInfo 		= UserInfo.getInstance();
		
		// The same zero value is used for the new, deleted and local flags. Without a login the
		// collection is common, as the home grid then lists only common collections.
		int nIsNew 				= 0;
		String strIsNew 		= String.valueOf(nIsNew);
		String strCommon 		= String.valueOf(cUserInfo.isLogin ? 0 : 1);
		String strIsDel		   	= String.valueOf(nIsNew);
		String strIsLoc 		= String.valueOf(nIsNew);
		
		String strPDTypeID 		= null;
		String strPDGroupID 	= null;
		
		
		// Opened here and used for every insert and update below.
		DBAdapter m_myDBAdapter = new DBAdapter(ShowBookmar.this, "DobbyLiteDB");
		m_myDBAdapter.open();
		
		String strCollectionID = UUID.randomUUID().toString();
		
		// Builds the folder tree for the new id, <files>/DobbyCollection/<id> with BestFit and
		// ZoomImage inside, before any copy so the output streams can create their files.
		File dirCollect = new File(getApplicationContext().getFilesDir().toString()+"/DobbyCollection/"+strCollectionID);
		dirCollect.mkdirs();
		
		
		File dirCollect_best= new File(getApplicationContext().getFilesDir().toString()+"/DobbyCollection/"+strCollectionID+"/"+"BestFit");
		dirCollect_best.mkdirs();
		
		File dirCollect_Zoom= new File(getApplicationContext().getFilesDir().toString()+"/DobbyCollection/"+strCollectionID+"/"+"ZoomImage");
		dirCollect_Zoom.mkdirs();
		
		//Inserting row to collection
		m_myDBAdapter.insertUserCollectionRow(cUserInfo.strUserId, strCollectionID, strCollectionName);
					
		//Adding collection to database
		m_myDBAdapter.insertCollectionRow(strCollectionID,strCollectionName, strPDTypeID, strPDGroupID, strIsNew, strIsDel, strCommon);
		
		// Unselected rows are skipped; if none is selected, the collection rows and folders are
		// still created, empty.
		for(int i =0;i<bookMark.size();i++){
			
			Bookmark_data bookmark = bookMark.get(i);
			
			if(bookmark.isSelected()){
				
					// Three passes use the same name filter: the ZoomImage folder, then the
					// BestFit folder, then plain files in the collection root.
					String[] strFileNames = getAllZoomFiles(bookmark.getStrDsnName(),"ZoomImage" ,bookmark.getStrColId());
					int nFileCount = strFileNames.length;
					for(int k = 0 ; k < nFileCount ; k++) {
						try {
							// A file that cannot be opened or copied only prints its stack trace,
							// and the loop goes on with the next file.
							InputStream in = new FileInputStream(getApplicationContext().getFilesDir().toString()+"/DobbyCollection/"+bookmark.getStrColId()+"/ZoomImage/"+strFileNames[k]);
							OutputStream out = new FileOutputStream(getApplicationContext().getFilesDir().toString()+"/DobbyCollection/"+strCollectionID+"/ZoomImage/"+strFileNames[k]);
							// Transfer bytes from in to out
							byte[] buf = new byte[1024];
							int len;
							// read returns -1 at end of stream, so the > 0 test ends the loop;
							// each pass writes just the len bytes read, e.g. a 2500 byte file goes
							// as 1024, 1024 and 452.
							while ((len = in.read(buf)) > 0) {
								out.write(buf, 0, len);
							}
							in.close();
							out.close();

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
							
					
					//COPY List Image files 
					strFileNames = getAllZoomFiles(bookmark.getStrDsnName(),"BestFit", bookmark.getStrColId());
					nFileCount = strFileNames.length;
					for(int k = 0 ; k < nFileCount ; k++) {
						
						try {
							InputStream in = new FileInputStream(getApplicationContext().getFilesDir().toString()+"/DobbyCollection/"+bookmark.getStrColId()+"/BestFit/"+strFileNames[k]);
							OutputStream out = new FileOutputStream(getApplicationContext().getFilesDir().toString()+"/DobbyCollection/"+strCollectionID+"/BestFit/"+strFileNames[k]);

							// Transfer bytes from in to out
							byte[] buf = new byte[1024];
							int len;
							while ((len = in.read(buf)) > 0) {
								out.write(buf, 0, len);
							}
							in.close();
							out.close();
							
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					//GetAll Images from source collection path
					strFileNames = getAllZoomFiles(bookmark.getStrDsnName(), null, bookmark.getStrColId());
					nFileCount = strFileNames.length;
					for(int k = 0 ; k < nFileCount ; k++) {
						try {
							InputStream in = new FileInputStream(getApplicationContext().getFilesDir().toString()+"/DobbyCollection/"+bookmark.getStrColId()+"/"+strFileNames[k]);
							OutputStream out = new FileOutputStream(getApplicationContext().getFilesDir().toString()+"/DobbyCollection/"+strCollectionID+"/"+strFileNames[k]);
							// Transfer bytes from in to out
							byte[] buf = new byte[1024];
							int len;
							while ((len = in.read(buf)) > 0) {
								out.write(buf, 0, len);
								
							}
							in.close();
							out.close();
							
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
				// Runs only after all three copy passes for this design, with the design name, its
				// source collection id and 0.
				m_myDBAdapter.updateDesignBookmarked(bookmark.getStrDsnName(), bookmark.getStrColId(),0);
				
				//Inserting design into database
				m_myDBAdapter.insertDesignRow(bookmark.getStrDsnId(),bookmark.getStrDsnName(),strIsNew,strIsDel, strIsLoc);        	
				m_myDBAdapter.insertCollDesignRow(bookmark.getStrDsnId(),bookmark.getStrDsnName(),strCollectionID,strCollectionName,strIsLoc);
				
			}
			
			
		}
		
		// Shown once after the loop, whether or not each copy succeeded.
		Toast.makeText(ShowBookmar.this, "Saved Successfully",
				   Toast.LENGTH_LONG).show();
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.show_bookmar, menu);
		return true;
	}
	
	
     
	
	/**
	 * Returns names of plain files in the collection folder whose names contain dsnName. When type
	 * is non-null, the type subfolder is listed instead. File.list returns null if the folder does
	 * not exist or cannot be read; that gives an empty array, so nothing is copied from it.
	 */
	public String[] getAllZoomFiles(final String dsnName, String type,String strCollID) {
		
		File collectionDir;
		if(type != null){
			collectionDir = new File(this.getFilesDir().toString()+"/DobbyCollection/"+strCollID+"/"+type);
		}
		else{
			collectionDir = new File(this.getFilesDir().toString()+"/DobbyCollection/"+strCollID);
		}
		
		FilenameFilter pngFilter = new FilenameFilter()
		{
			@Override
			public boolean accept(File sdDircol, String filename)
			{
				File dirCol = new File(sdDircol, filename);
				// Folders are refused, so listing a collection root never returns its BestFit or
				// ZoomImage folder as a file to copy.
				if(dirCol.isDirectory() == true) {
					return false;
				}
				// Matching is by substring, so for dsnName "D1" both "D1.png" and "D12.png" pass.
				return filename.contains(dsnName);
			}
		};
		
		
		
		
		String[] fileNamescol = collectionDir.list(pngFilter);	
		if(fileNamescol == null) {
			fileNamescol = new String[0];
		}
		return fileNamescol;
	}
	
	private void getBookmarkDetails(){
		
		// Builds a fresh list on each call, with rows in cursor order and every row selected, so a
		// save with no taps copies every bookmarked design.
		bookMark = new ArrayList<Bookmark_data>();
		
		DBAdapter m_myDBAdapter = new DBAdapter(ShowBookmar.this, "DobbyLiteDB");
		m_myDBAdapter.open();
		
		Bookmark_data bookmark ;
		
		Cursor bookmarkCursor = m_myDBAdapter.getAllDesignBookmarked();
		// moveToFirst is false for an empty result, which leaves the list empty and the grid
		// blank.
		if(bookmarkCursor.moveToFirst()){
			
			do{
				
				bookmark = new Bookmark_data();
				
				// Columns are read by index: 0 design id, 1 design name, 2 source collection id, 3
				// collection name.
				bookmark.setStrDsnId(bookmarkCursor.getString(0));
				bookmark.setStrDsnName(bookmarkCursor.getString(1));
				bookmark.setStrColId(bookmarkCursor.getString(2));
				bookmark.setStrColname(bookmarkCursor.getString(3));
				bookmark.setSelected(true);
				bookMark.add(bookmark);
				
			}while(bookmarkCursor.moveToNext());
			
			
		}
			
		
	}
	

}
