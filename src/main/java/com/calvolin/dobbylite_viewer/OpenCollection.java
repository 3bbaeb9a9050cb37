/*
 * Shows the PNG designs of one collection as a grid of tiled thumbnails and opens a design when
 * one is tapped. onCreate reads the collection name and id from the launching intent. It builds
 * the design list from the PNG files in the collection's folder under the app's files directory,
 * loads one bookmark flag per database row for those designs, and hands the list to the inner grid
 * adapter. The id must be set before the list is built, and the list must exist before bookmarks
 * are read, since both steps use them. The adapter reads the activity's bookmark list and
 * collection id directly when drawing each cell.
 */
package com.calvolin.dobbylite_viewer;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvolin.DobbySQLite.DBAdapter;
import com.calvolin.JSONCommunicator.UserInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class OpenCollection extends Activity {
	/**
	 * Collection name from the intent; it is set as each item's collection name and passed on to
	 * the design screen.
	 */
	String strCollection;
	GridView m_collectionGrid;
	OpenCollection_adapter m_collectionAdapter;
	ArrayList<ItemDetails> image_details;
	/**
	 * Collection id from the intent; it names the folder the designs are read from and keys the
	 * bookmark queries.
	 */
	String strCollID;
	/**
	 * Decoded bitmap of the first design file, set only when the folder holds at least one PNG.
	 */
	Bitmap m_bmapDesign;
	/**
	 * Bookmark flags read by the adapter by grid position; one entry is added per cursor row.
	 */
	ArrayList<Boolean> m_dsnBookmarked;
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_collection);
		// Lock to portrait mode, if device isn't tab.
		UserInfo cUserInfo = UserInfo.getInstance();
		// Phones are held in portrait; on devices that isTab reports as tablets, rotation stays
		// free.
		if(cUserInfo.isTab(getApplicationContext()) == false) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Second action bar
		final ActionBar actionBar = getActionBar();
		// The custom bar hides its title text and option image and turns the application title
		// into a back button.
		final View collectionView = LayoutInflater.from(this).inflate(R.layout.collection_action_layout, null);
		actionBar.setCustomView(collectionView);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.show();

		collectionView.findViewById(R.id.Title_text).setVisibility(View.INVISIBLE);
		final TextView titleText = (TextView) collectionView.findViewById(R.id.Application_Title);

		titleText.setOnClickListener(new  View.OnClickListener() {

			@Override 
			public void onClick(View v) {
				onBackPressed();
			}
		}); 
		final ImageView opt = (ImageView) collectionView.findViewById(R.id.option_image); 

		opt.setVisibility(View.INVISIBLE);




		Intent collection_details_intent = getIntent();
		strCollection = collection_details_intent.getStringExtra("COLLECTION_NAME");
		strCollID = collection_details_intent.getStringExtra("COLLECTION_ID");
		m_collectionGrid = (GridView) findViewById(R.id.collectionOpenGridView);

		// The list must be built before getBookmarkDetails, which walks it, and before the
		// adapter, which shows it.
		image_details = initializeDesignList();
		//intializing bookmark flag details
		m_dsnBookmarked = new ArrayList<Boolean>();
		getBookmarkDetails();


		m_collectionAdapter = new OpenCollection_adapter(this,image_details);
		m_collectionGrid.setAdapter(m_collectionAdapter);  

		m_collectionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				UserInfo mUserInfo=UserInfo.getInstance();
				Intent designIn=new Intent(OpenCollection.this,DesignActivity.class);
				designIn.putExtra("COLLECTION_ID", strCollID);
				designIn.putExtra("COLLECTION_NAME", strCollection);
				// COLLECTION_INDEX is the position of this collection's id in the user's
				// collection id list. DESIGN_INDEX is the tapped grid position, which matches the
				// design's place in the file listing.
				designIn.putExtra("COLLECTION_INDEX", mUserInfo.m_strArrayCollIDs.indexOf(strCollID));
				designIn.putExtra("DESIGN_INDEX", position);
				startActivity(designIn);

			}
		});
	}


	/**
	 * Adds one flag per cursor row for each design. Positions in m_dsnBookmarked match design
	 * positions only when every query yields exactly one row.
	 */
	private void getBookmarkDetails() {

		DBAdapter m_myDBAdapter = null;
		// The database stays open for the whole loop; each per-design cursor is closed after its
		// rows are read.
		m_myDBAdapter = new DBAdapter(this,
				"DobbyLiteDB");
		m_myDBAdapter.open();

		String design_name = "";
		ItemDetails item ;
		for(int i=0;i<image_details.size();i++) {


			item = image_details.get(i);

			// Cuts the last four characters, the suffix the file filter requires, so "Rose.png" is
			// looked up as "Rose".
			design_name = item.getName().substring(0,
					item.getName().length() - 4);

			Cursor isBookmarked = m_myDBAdapter.isDesignBookmarked(design_name, strCollID);
			if (isBookmarked.moveToFirst()) {
				do {
					// Column 0 holds the flag; zero maps to false and any other value to true.
					int isBookmarked_flag = isBookmarked.getInt(0);
					if (isBookmarked_flag == 0) {
						m_dsnBookmarked.add(false);					
					}
					else {
						m_dsnBookmarked.add(true);
					}
				} while (isBookmarked.moveToNext());
			}        
			isBookmarked.close();
		}

	}

	public ArrayList<ItemDetails> initializeDesignList() {

		String fileNamescol [] = getCollectionFiles();	
		// The first file is decoded only when the folder has at least one PNG; otherwise
		// m_bmapDesign is left as it was.
		if(fileNamescol.length>0){
			String strName =  getFilesDir().toString() + "/DobbyCollection/" + strCollID + "/" + fileNamescol[0];
			m_bmapDesign  = BitmapFactory.decodeFile(strName);
		}
		return (GetSearchResults(fileNamescol));

	}

	public ArrayList<ItemDetails> GetSearchResults(String[] fileNamescol){

		ArrayList<ItemDetails> results = new ArrayList<ItemDetails>();
		ItemDetails item_details;

		// Numbers start at 1, so the first file gets number 1 while its grid position is 0.
		int i = 1;
		for(String bitmapFileName : fileNamescol){

			item_details = new ItemDetails();
			item_details.setName(bitmapFileName);
			item_details.setNumber(i);
			results.add(item_details);
			//set flag to indicate that this is a design and not a color or a number
			item_details.setFlag(1);
			//Set the collection name on the design item.
			item_details.setCollectionName(strCollection);
			i++;
		}
		return results;
	}

	public String[] getCollectionFiles(){

		//Get the design files from the path
		File sdDircol = new File(getFilesDir()+"/DobbyCollection/" + strCollID);
		// Accepts plain files whose name ends in ".png" in any letter case; subfolders are skipped
		// even if named that way.
		FilenameFilter pngFilter = new FilenameFilter()
		{
			@Override
			public boolean accept(File sdDircol, String filename)
			{
				File sel = new File(sdDircol, filename);
				if(sel.isDirectory()  )
				{
					return false;
				}
				else
					return filename.toLowerCase().endsWith(".png");
			}
		};
		String[] fileNamescol;
		// File.list gives no fixed order, so grid positions follow whatever order the file system
		// returns.
		fileNamescol = sdDircol.list(pngFilter);
		// File.list returns null when the folder is missing or unreadable; that lists no designs.
		if(fileNamescol == null)
			fileNamescol = new String[0];

		return fileNamescol;
	}

	class OpenCollection_adapter extends BaseAdapter {
		private ArrayList<ItemDetails> itemDetailsList;

		private LayoutInflater l_Inflater;
		UserInfo m_cUserInfo ;
		/**
		 * The owning activity, used for resources, the files directory and its bookmark list.
		 */
		OpenCollection m_context ; 
		int m_nFilterPos;

		public OpenCollection_adapter(OpenCollection context, ArrayList<ItemDetails> results) {

			m_context = context ;
			itemDetailsList = results;
			l_Inflater = LayoutInflater.from(context);
			m_nFilterPos = 0 ; 
		}

		@Override
		public int getCount() {
			return itemDetailsList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemDetailsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			m_cUserInfo=UserInfo.getInstance();

			ViewHolder holder;

			// Recycled cells reuse the holder stored in their tag, avoiding repeated findViewById
			// calls.
			if (convertView == null) {
				convertView = l_Inflater.inflate(R.layout.imagetxt, null);
				holder = new ViewHolder();
				holder.txt_itemName = (TextView) convertView.findViewById(R.id.name);
				holder.itemImage = (ImageView) convertView.findViewById(R.id.photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			int nCheck = itemDetailsList.get(position).getFlag();

			String strFileName;
			// Design items (flag 1) show their file name minus the last four characters; other
			// items show the name as stored.
			if(nCheck == 1) {
				//Display without extension
				strFileName = itemDetailsList.get(position).getName();
				int nLen = strFileName.length();
				int nEnd = nLen - 4;
				strFileName = strFileName.substring(0,nEnd);

			}
			else {
				strFileName = itemDetailsList.get(position).getName();
			}

			holder.txt_itemName.setText(strFileName);

			if(nCheck == 1) {

				String strName =  m_context.getFilesDir().toString() + "/DobbyCollection/" + strCollID + "/" + itemDetailsList.get(position).getName();

				Bitmap srcBmp = BitmapFactory.decodeFile(strName);                                                              
				Paint p = new Paint();

				// Both sides use the same ListImage dimension, so the thumbnail is square.
				int nWd = (int)(m_context.getResources().getDimension(R.dimen.ListImage));
				int nHt = (int)(m_context.getResources().getDimension(R.dimen.ListImage));
				int nSrcWd = srcBmp.getWidth();
				int nSrcHt = srcBmp.getHeight();

				Bitmap bmp = Bitmap.createBitmap(nWd,nHt,Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(bmp);

				//Tile the design bitmap to fill the list image
				for(int i = 0; i < nWd; i = i+nSrcWd) {
					for(int j = 0; j < nHt; j = j+nSrcHt) {

						cv.drawBitmap(srcBmp, i, j, p);
					}
				}

				//Draw the bookmark marker
				if (m_context.m_dsnBookmarked.size() > 0) {
					if (position < m_context.m_dsnBookmarked.size()) {
						if (m_context.m_dsnBookmarked.get(position) == true) {
							Bitmap bmp_bk = BitmapFactory.decodeResource(
									m_context.getResources(), R.drawable.bk);
							Bitmap bmapScaled_bk = Bitmap.createScaledBitmap(bmp_bk, 15, 15, true);
							cv.drawBitmap(bmapScaled_bk, 0, 0, p);
						}
					}
				}

				holder.itemImage.setImageBitmap(bmp);

			}

			else if(nCheck == 0){
				float[] clr = itemDetailsList.get(position).getColorValue();
				holder.itemImage.setBackgroundColor(Color.rgb((int)clr[0], (int)clr[1], (int)clr[2]));
				holder.itemImage.setId(position);
			}

			return convertView;



		}
	}

	static class ViewHolder {
		TextView txt_itemName;
		ImageView itemImage;

	}



}
