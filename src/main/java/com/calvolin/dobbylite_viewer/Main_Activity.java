/*
 * Acts as a splash screen that, on first run, seeds internal storage and the local database from
 * bundled assets, then opens CollectionActivity. onCreate lists the CollectionConfig asset folders
 * and hands them to InitializeDatabase. That task opens the database into the shared m_myDBAdapter
 * field and, if it holds no rows, copies the collections with their design images, the default
 * design, the palettes and the weaves, then closes the database. When the task ends, a
 * three-second delay passes before the next activity starts and this one finishes.
 */
package com.calvolin.dobbylite_viewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.Window;

import com.calvolin.DobbySQLite.DBAdapter;
import com.calvolin.JSONCommunicator.UserInfo;
import com.calvolin.dobbydocdata.DesignData;
import com.calvolin.globalstruct.GlobalData;
import com.calvolin.globalstruct.Serialize;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class Main_Activity extends Activity {
	

	/**
	 * Delay in milliseconds between the end of initialization and the switch to
	 * CollectionActivity.
	 */
	private int SPLASH_TIME_OUT = 3000;
	
	/**
	 * Set by InitializeDatabase before any helper runs. createCollectionStrct writes through it,
	 * so it must not be called before the task has opened the database.
	 */
	DBAdapter m_myDBAdapter;
	SQLiteDatabase m_myDB;
	UserInfo m_cUserInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The action bar feature must be requested before setContentView; it is then hidden at
		// once.
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		this.getActionBar().hide();
		
		setContentView(R.layout.activity_main);
		
		m_cUserInfo	=	UserInfo.getInstance();
		// Phones are locked to portrait, while tablets keep their default orientation handling.
		if(!m_cUserInfo.isTab(this.getApplicationContext()))
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		String filelist[] = null;
		AssetManager assetManager = this.getAssets();
		try {
			// Each entry is a collection folder. On IOException the list stays null and is still
			// passed to the task.
			filelist = assetManager.list("CollectionConfig");
		} catch (IOException e) {
			e.printStackTrace();
		}

		InitializeDatabase initDB = new InitializeDatabase(this);
		initDB.execute(filelist);
				
	}
	
	/**
	 * Builds the collections first, then copies one default design as a .dlt and .png pair into
	 * DobbyCollection/DefaultDesign.
	 */
	public void initializeDobbySQLite(String filelist[])
	{	
		createCollectionStrct(filelist);
		
		try
		{
			AssetManager assetManager	= this.getApplicationContext().getAssets();
			String strInternal	=	this.getApplicationContext().getFilesDir().toString();
			
			File defaultDesignDir 	= 	new File(strInternal + "/DobbyCollection/DefaultDesign");
			defaultDesignDir.mkdirs();
			
			// Only the first entry of the DefaultDesign asset folder is used. An empty folder
			// throws here, and the catch skips the default design.
			String str=assetManager.list("DefaultDesign")[0];
			
			int nLen	=	str.length();
			if(nLen > 0)
			{
				// Replaces the last four characters with .dlt, which assumes a three-letter
				// extension: "Sample.png" becomes "Sample.dlt", and the step below turns it back
				// into "Sample.png".
				nLen	-=	4;
				str		=	str.substring(0, nLen);
				str		+=	".dlt";
			}
			
			
			InputStream in = assetManager.open("DefaultDesign" + "/" + str);
			OutputStream out	=	new FileOutputStream(defaultDesignDir.getAbsolutePath() + "/" + str);
			copyFile(in, out);
			in.close();
			
			out.flush();
			out.close();
			
			// Copies PNG File
			nLen	=	str.length();
			if(nLen > 0)
			{
				nLen	-=	4;
				str		=	str.substring(0, nLen);
				str		+=	".png";
			}
			
			in = assetManager.open("DefaultDesign" + "/" + str);
			out	=	new FileOutputStream(defaultDesignDir.getAbsolutePath() + "/" + str);
			copyFile(in, out);
			
			in.close();
			out.flush();
			out.close();
			
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}
	
	/**
	 * filelist must not be null, since only IOException is caught here. For each collection folder
	 * this creates a UUID-named directory with BestFit and ZoomImage subfolders, adds a collection
	 * row, and then processes every design file inside.
	 */
	public void createCollectionStrct(String filelist[])
	{
		
		AssetManager assetmanager	= getApplicationContext().getAssets();
		
		try
		{
			String strInternal	=	getApplicationContext().getFilesDir().toString();
			File mainDirectory = 	new File(strInternal + "/DobbyCollection");
			mainDirectory.mkdirs();
			
			for(int k = 0; k < filelist.length;k++)
			{
				String filename			= 	filelist[k];
				String strCollectionName = filename;
				
				// A fresh random id is made on each run, so folder names on disk differ from the
				// asset folder names; the original name is kept only in the database row.
				String strCollectionID		= UUID.randomUUID().toString();
				
				String filenameDLT[]		=	assetmanager.list("CollectionConfig" + "/" + filename);
				
				File collectionDir 	= 	new File(strInternal + "/DobbyCollection/" + strCollectionID);
				collectionDir.mkdirs();
				
				File bestFitDir = 	new File(strInternal + "/DobbyCollection/" + strCollectionID + "/BestFit");
				bestFitDir.mkdirs();
				
				File zoomImageDir = 	new File(strInternal + "/DobbyCollection/" + strCollectionID + "/ZoomImage");
				zoomImageDir.mkdirs();
				
				GlobalData cGlobalData	=	new GlobalData();
			
				
				// Flags are stored as the strings "0" and "1": not new, not deleted, not local,
				// and common, with no product type or group.
				String strIsNew = String.valueOf(0);
				String strCommon = String.valueOf(1);
				String strIsDel  = String.valueOf(0);
				String strIsLoc  = String.valueOf(0);
				String strPDTypeID = null;
				String strPDGroupID = null;
				
				m_myDBAdapter.insertCollectionRow(strCollectionID, strCollectionName, strPDTypeID, strPDGroupID, strIsNew, strIsDel, strCommon);
				 
				 
					
				for(int i=0;i<filenameDLT.length;i++)
				{	
					try
					{
						// The design file is first copied unchanged, then reopened from the assets
						// so its header can be parsed from the start.
						InputStream in=assetmanager.open("CollectionConfig"+"/"+filename+"/"+filenameDLT[i]);
						OutputStream out=new FileOutputStream(collectionDir.getAbsolutePath()+"/"+filenameDLT[i]);
						copyFile(in, out);
						in.close(); 
						out.flush();
						out.close();
						
						
						//Reading & Storing into SQlite
						
						InputStream inStream=assetmanager.open("CollectionConfig"+"/"+filename+"/"+filenameDLT[i]);
						
						Serialize cSerialize	=	new Serialize();
						cSerialize.inFile		= new DataInputStream(inStream);
						
						byte[] bytebuffer;
						
						int nSize		= 0 ;
						
						// The header is read in order: 4 bytes kept as strMagicBuffer, 4 bytes
						// kept as strVersionBuffer, a little-endian 4-byte int, two 4-byte
						// unsigned sizes, then a thumbnail of the second size. Every field must be
						// consumed so that DesignData.SerializeLite starts at the right offset.
						bytebuffer = new byte[4];
						nSize	= cSerialize.inFile.read(bytebuffer);
						String strMagicBuffer = new String(bytebuffer,0,nSize);
						
						
						bytebuffer = new byte[4];
						nSize	= cSerialize.inFile.read(bytebuffer);
						String strVersionBuffer = new String(bytebuffer,0,nSize);
						
						
						bytebuffer = new byte[4];
						cSerialize.inFile.read(bytebuffer);
						int NoOfBytesOfLenField = -1;
						ByteBuffer btBuffer = ByteBuffer.wrap(bytebuffer);
						btBuffer.order(ByteOrder.LITTLE_ENDIAN);
						NoOfBytesOfLenField = btBuffer.getInt();
						btBuffer.clear();
						
					
						
						// NoOfBytesOfLenField, SizeOfData, The data itself 

						bytebuffer = new byte[4];
						cSerialize.inFile.read(bytebuffer);
					   
						long   SizeOfThumbNailData = cGlobalData.getUInt32(bytebuffer);
						   
					   
					   bytebuffer = new byte[4];
					   cSerialize.inFile.read(bytebuffer);

					   long   SizeOfThumbNailDataForByteArray = cGlobalData.getUInt32(bytebuffer);

					   
					   // The second size, cast to int, decides how many thumbnail bytes are read
					   // before the design data.
					   bytebuffer = new byte[(int)SizeOfThumbNailDataForByteArray];
					   cSerialize.inFile.read(bytebuffer);

					   Bitmap thumbNail	=	BitmapFactory.decodeByteArray(bytebuffer, 0,bytebuffer.length);
					   
						DesignData cDesData	=	new DesignData();
						cDesData.SerializeLite(cSerialize);
						
						ByteArrayOutputStream baos = new ByteArrayOutputStream();  
						
						// The design bitmap produced by SerializeLite, not the thumbnail, is
						// encoded as a full-quality PNG and written three times: to the collection
						// folder and to its BestFit and ZoomImage subfolders.
						cDesData.m_cDesBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
						bytebuffer = baos.toByteArray();
						
						
						FileOutputStream outStream	= null;
						FileOutputStream outStreamBest	= null;
						FileOutputStream outStreamZoom	= null;
						try
						{
							
							String  strFabricName	= filenameDLT[i];
							int nLen	 				=	strFabricName.length();
							// Drops the last four characters as the extension, so "Design1.dlt"
							// gives the image name "Design1.png".
							if(nLen > 0)
							{
								nLen		-=	4;
								strFabricName		=	strFabricName.substring(0, nLen);
							}
							
							outStream = new FileOutputStream(collectionDir.getAbsolutePath()+"/"+strFabricName + ".png");
							
							outStreamBest = new FileOutputStream(collectionDir.getAbsolutePath()+"/" + "BestFit"+ "/" + strFabricName + ".png");
							outStreamZoom = new FileOutputStream(collectionDir.getAbsolutePath()+"/" + "ZoomImage"+ "/" + strFabricName + ".png");
							
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						
						
						DataOutputStream outFile = new DataOutputStream(outStream);
						outFile.write(bytebuffer);
						
						DataOutputStream outFile1 = new DataOutputStream(outStreamBest);
						outFile1.write(bytebuffer);
						
						DataOutputStream outFile2 = new DataOutputStream(outStreamZoom);
						outFile2.write(bytebuffer);
						
						outFile2.close();
						outFile2 = null;
						
				    	
						inStream.close();
						
						
						// Inserting into Database 
						String strFabricID	=	UUID.randomUUID().toString();
						
						String strFabricName	=	filenameDLT[i];
						int nLen	 				=	filenameDLT[i].length();
						if(nLen > 0)
						{
							nLen					-=	4;
							strFabricName		=	filenameDLT[i].substring(0, nLen);
						}
						
						
						// Each design gets a fresh random id, and the second insert links it to
						// its collection by id and name.
						m_myDBAdapter.insertDesignRow(strFabricID, strFabricName, strIsNew, strIsDel, strIsLoc);
						
						
						m_myDBAdapter.insertCollDesignRow(strFabricID, strFabricName, strCollectionID, strCollectionName, strIsLoc);
						
					}
					catch (Exception e)
					{
						// A failure on one design file skips the rest of its steps, including its
						// database rows, and the loop moves on to the next file. The raw copy made
						// first stays on disk.
						e.printStackTrace();
					}
					
				}
			}
			
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

	}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1; closing both streams is left to the
	 * caller.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1){
	      out.write(buffer, 0, read);
	    }
	  }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	
	public void initializeColorPallet()
	{
		AssetManager asmManager		=	this.getAssets();
		
		try{
			
			String paletteFiles[]	=	asmManager.list("Palette");
			
			String strInternalDir	=	this.getBaseContext().getFilesDir().toString();
			String strPath			=	strInternalDir + "/" + "Palette";
			File paletteDir 	= 	new File(strPath);
			boolean bIsCreated	= paletteDir.mkdirs();
			
			// Files are copied only when mkdirs reports that it created the folder, so an already
			// existing Palette folder is left as it is.
			if(bIsCreated)
			{
				for(int i = 0; i < paletteFiles.length;i++ )
				{
					InputStream in=asmManager.open("Palette" + "/" + paletteFiles[i]);
					OutputStream out=new FileOutputStream(strPath + "/" + paletteFiles[i]);
					copyFile(in, out);
					in.close(); 
					
					out.flush();
					out.close(); 
				}
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
	}
	
	public void initializeWeave()
	{
		AssetManager asmManager		=	this.getAssets();
		
		try{
			
			String weaveFiles[]	=	asmManager.list("Weave");
			
			String strInternalDir	=	this.getBaseContext().getFilesDir().toString();
			String strPath			=	strInternalDir + "/" + "Weave";
			File WeaveDir 	= 	new File(strPath);
			// Same rule as the palettes: the Weave files are copied only when the folder is newly
			// created.
			boolean bIsCreated	= WeaveDir.mkdirs();
			
			if(bIsCreated)
			{
				for(int i = 0; i < weaveFiles.length;i++ )
				{
					InputStream in=asmManager.open("Weave" + "/" + weaveFiles[i]);
					OutputStream out=new FileOutputStream(strPath + "/" + weaveFiles[i]);
					copyFile(in, out);
					in.close(); 
					
					out.flush();
					out.close(); 
				}
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
	}
	
	
	class InitializeDatabase extends AsyncTask<String, Void, Void> {
		Context mainContext;
		public InitializeDatabase(Context context) 
		{
			mainContext	=	context;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			super.onPostExecute(result);
			
			// The Handler is created in onPostExecute, so the delayed start of CollectionActivity
			// runs on the UI thread three seconds after initialization ends.
			new Handler().postDelayed(new Runnable() {
				 
		            @Override
		            public void run() {
		                // This method will be executed once the timer is over
		            
		            	Intent i = new Intent(Main_Activity.this, CollectionActivity.class);
		                
		                // The splash activity is finished right after CollectionActivity starts,
		                // so Back does not return to it.
		                startActivity(i);
		                 
		                // close this activity
		                finish();
		            }
		        }, SPLASH_TIME_OUT);
		}

		@Override
		protected Void doInBackground(String... params) {

			m_myDBAdapter	= new DBAdapter(mainContext, "DobbyLiteDB");
			m_myDB			= m_myDBAdapter.open();
			
			
			// An empty database marks the first run. A fresh install with 0 rows triggers all
			// three seeding steps, while any existing row skips them.
			if(m_myDBAdapter.getRowCount() <= 0)
			{
					initializeDobbySQLite(params);
					initializeColorPallet();
					initializeWeave();
			}
			
			// Closes the database opened above, whether seeding ran or was skipped.
			m_myDB.close();
			
			return null;
		}
		
	}
}
