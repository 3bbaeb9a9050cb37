/*
 * Shows the selected collection's designs in the center pane, either as a swipeable pager of
 * ZoomViews or, once designs or colorways are dropped in, as a reorderable comparison list. The
 * pager's ZoomViews take their best-fit and zoom image paths and bookmark flags from the
 * collection folders and the database, and they are built only after the first layout pass has
 * given the pane a size. Each drop adds an entry to three parallel lists (zoom_list,
 * strCollIDforList, pdf_doc_Array), which must keep the same length and order. Reading a design
 * loads its .dlt file into the activity's shared DobbyLiteDoc, and readDobbyLiteDoc and
 * UpdatepdfDocObject summarise that document as a PDF_Document. setTopDlg feeds both summaries and
 * also writes the left panel's header text views.
 */
package com.calvolin.dobbylite_viewer;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.calvolin.DobbySQLite.DBAdapter;
import com.calvolin.JSONCommunicator.UserInfo;
import com.calvolin.dobbydocdata.ClothData;
import com.calvolin.dobbydocdata.Colorway;
import com.calvolin.dobbydocdata.DobbyLiteDoc;
import com.calvolin.dobbydocdata.TDSColor;
import com.calvolin.dobbydocdata.Yarn;
import com.calvolin.dobbydocdata.YarnBoardData;
import com.calvolin.dobbydocdata.YarnParameter;
import com.calvolin.globalstruct.DesignBMPClr;
import com.calvolin.globalstruct.GlobalData;
import com.calvolin.globalstruct.PDF_Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * onAttach casts the host activity to both CenterImageCommunicator and
 * list_left.List_LeftCommunicator, and onCreateView casts it to DesignActivity, so the host must
 * satisfy all three or attaching fails with a ClassCastException.
 */
public class CenterImage extends Fragment {
	CenterImageCommunicator CenterImgCommu;
	Bitmap m_bmapDesign;
	/**
	 * Holds one ZoomView per design, at the same index as the list returned by
	 * list_left.initializeDesignList. The array stays null until the first global layout fills it.
	 */
	ZoomView[] m_centerZoomView;
	String strCollID;
	ArrayList<ItemDetails> image_details;
	/**
	 * A zoom_list entry is either a plain design index such as "3" or a composite
	 * "path,designPos,colorwayPos". strCollIDforList holds the collection ID for the entry at the
	 * same index.
	 */
	ArrayList<String> zoom_list,strCollIDforList;
	TouchListView listCenter;
	ItemListCenterAdapter adapter;
	/**
	 * m_nSelected_zoomarray is the design index on show. m_nPreSelected_zoomarray is the page
	 * whose bitmaps were decoded last, so they can be released on the next page change.
	 */
	int m_nSelected_zoomarray=0;
	int m_nPreSelected_zoomarray = 0;
	int m_nselectedListItem = 0;
	/**
	 * Drops are handled only while drag is 0. nWd and nHt are the center pane's size, measured
	 * once at first layout and used again to restore the ZoomViews after full screen.
	 */
	int drag = 0,nWd,nHt;
	LinearLayout centerImgLL;
	/**
	 * False while the pager sits in centerImgLL and true once the list has replaced it. Nothing in
	 * this class sets it back to false.
	 */
	boolean islistpager = false;
	public Dialog dialog_fullscreen;
	MyViewPager page;
	Dialog dialog_Option;
	DesignActivityCommunicator m_dsnActivity;
	boolean iconVisible = false;
	/**
	 * Parallel to zoom_list: one summary per list entry, or null when that design's file could not
	 * be read.
	 */
	ArrayList<PDF_Document> pdf_doc_Array ;
	list_left leftList;
	list_left.List_LeftCommunicator List_LeftCommu;
	/**
	 * Moves the entry at from to to in all three parallel lists, so index i still refers to the
	 * same design in each. For example, from=0, to=2 on [A,B,C] gives [B,C,A].
	 */
	private TouchListView.DropListener onDrop = new TouchListView.DropListener() {
		public void drop(int from, int to) {

			PDF_Document temp = pdf_doc_Array.get(from);
			pdf_doc_Array.remove(from);
			pdf_doc_Array.add(to, temp);

			String item = zoom_list.get(from);
			zoom_list.remove(from);
			zoom_list.add(to, item);

			String item1 = strCollIDforList.get(from);
			strCollIDforList.remove(from);
			strCollIDforList.add(to,item1);
			adapter.notifyDataSetChanged();	
		}
	};
	private TouchListView.RemoveListener onRemove = new TouchListView.RemoveListener() {
		public void remove(int which) {
		}
	};
	
	public interface CenterImageCommunicator{
		void setWeaveBmp(Bitmap bitmapDesign);
		Bitmap getBitmapDesign();
		void readDlt(int nPosition);

	}
	/**
	 * Creates the pager and the touch list here but adds neither to the layout. Placing them waits
	 * for the first global layout, when centerImgLL has a real size.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		m_dsnActivity = (DesignActivity)getActivity();
		dialog_Option = new Dialog(getActivity(), R.style.FullHeightDialog);
		View centerView =  inflater.inflate(R.layout.centerimage, container, false);
		page = new MyViewPager(getActivity());
		leftList = (list_left)getFragmentManager().findFragmentById(R.id.list_LeftFrag);
		
		
		listCenter = new TouchListView(R.id.icon,getActivity());
		listCenter.setDropListener(onDrop);
		listCenter.setRemoveListener(onRemove);
		
		// Each long press flips iconVisible and redraws every row. Returning false leaves the
		// press unconsumed.
		listCenter.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if(iconVisible)
					iconVisible = false;
				else

					iconVisible = true;
				((ItemListCenterAdapter)listCenter.getAdapter()).notifyDataSetChanged();
				return false;

			}
		});
		// A plain index entry reloads that design at colorway 0. A composite entry is split so
		// that, for example, "p,4,2" reloads design 4 with colorway 2, using the collection stored
		// for that row.
		listCenter.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				m_nselectedListItem = position;
				String info = zoom_list.get(position);
				adapter.setSelection(position);
				if(isNumber(info)){

					leftList.readDobbyLiteDoc(Integer.parseInt(info),strCollIDforList.get(position),0);
				}
				else{

					StringTokenizer separate = new StringTokenizer(zoom_list.get(position),",");
					// The path token is read only to step past it to the two numbers.
					String strOrgzoomPath = (String)separate.nextElement();


					int nDesignPos = Integer.parseInt(separate.nextElement().toString());
					int colorwaypos = Integer.parseInt(separate.nextElement().toString());
					leftList.readDobbyLiteDoc(nDesignPos,strCollIDforList.get(position),colorwaypos);	


				}
			}
		});

		centerImgLL = (LinearLayout)centerView.findViewById(R.id.CenterImageLL);
		ViewTreeObserver vto = centerImgLL.getViewTreeObserver(); 
		// The listener removes itself first, so this setup runs once. A second run would add the
		// views again and rebuild every ZoomView.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() { 
			@SuppressWarnings("deprecation")
			@Override 
			public void onGlobalLayout() { 
				centerImgLL.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
				nHt = centerImgLL.getHeight(); 
				nWd = centerImgLL.getWidth(); 
				// The list is given the measured pane size plus 10 pixels in each direction. The
				// pager fills its parent.
				LayoutParams param = new LayoutParams(nWd+10,nHt+10);
				listCenter.setLayoutParams(param);
				LayoutParams param1= new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				page.requestDisallowInterceptTouchEvent(false);

				page.setLayoutParams(param1);
				// islistpager is normally false at first layout, so the pager goes in. If it is
				// already true, the list is added with a fresh adapter over zoom_list.
				if(islistpager == true){
					centerImgLL.addView(listCenter);
					listCenter.setAdapter(null);
					adapter = new ItemListCenterAdapter(CenterImage.this,R.layout.center_listview_adapter,zoom_list);
					listCenter.setAdapter(adapter);
				}
				else{
					centerImgLL.addView(page);

				}
				// Returning true for ACTION_DRAG_STARTED keeps this view receiving the drag's
				// events. The framework ignores the return value for ENTERED, LOCATION and EXITED,
				// and the DROP result reports whether the drop was taken.
				centerImgLL.setOnDragListener(new OnDragListener() {

					@Override
					public boolean onDrag(View v, DragEvent event) {
						switch(event.getAction()){

						case DragEvent.ACTION_DRAG_STARTED:
							return true;
						case DragEvent.ACTION_DRAG_ENTERED:
							return false;
						case DragEvent.ACTION_DRAG_LOCATION:
							return false;
						case DragEvent.ACTION_DRAG_EXITED:
							return true;
						case DragEvent.ACTION_DROP:
							if(drag == 0){

								ClipData cp = event.getClipData();
								CharSequence label = cp.getDescription().getLabel();
								String strEntry = label.toString();
								boolean present = false;
								// A numeric label is a design index in the currently selected
								// collection.
								if(isNumber(strEntry)){
									int nPos = Integer.parseInt(strEntry);
									// The pane switches from pager to list only when the dropped
									// design differs from the one on show. Dropping the shown
									// design keeps the pager.
									if(islistpager==false ){

										if( nPos != m_nSelected_zoomarray){
											centerImgLL.removeView(page);
											centerImgLL.addView(listCenter);
											islistpager = true;
										}

									}
									// An entry counts as a duplicate only when both the index and
									// the collection ID match, so the same index from another
									// collection is still added.
									for(int i=0;i<zoom_list.size();i++){
										if(zoom_list.get(i).equals(String.valueOf(nPos)) && strCollIDforList.get(i).equals(strCollID)  ){
											present= true;

										}
									}
									// On the first drop the design already on show is added ahead
									// of the dropped one, so the list starts with two items to
									// compare. For example, showing 2 and dropping 5 gives
									// ["2","5"]. Dropping 2 itself adds only one entry.
									if(zoom_list.size() == 0){
										if( m_nSelected_zoomarray != nPos ){
											pdf_doc_Array.add(readDobbyLiteDoc(m_nSelected_zoomarray,0));
											zoom_list.add(String.valueOf(m_nSelected_zoomarray));
											strCollIDforList.add(strCollID);
										}
									}
									if(present == false ){
										zoom_list.add(String.valueOf(nPos));
										strCollIDforList.add(strCollID);
										pdf_doc_Array.add(readDobbyLiteDoc(nPos,0));

										// The adapter is rebuilt over the grown zoom_list.
										// setSelection(size) scrolls to the end, and the new last
										// row becomes the selected item.
										listCenter.setAdapter(null);
										adapter  = new ItemListCenterAdapter(CenterImage.this,R.layout.center_listview_adapter,zoom_list);
										listCenter.setAdapter(adapter);
										listCenter.setSelection(zoom_list.size());
										m_nselectedListItem = zoom_list.size()-1;

									}
									// The left panel reloads the dropped design even when it was a
									// duplicate and nothing was added.
									leftList.readDobbyLiteDoc(nPos,null,0);
									m_nSelected_zoomarray = nPos;
								}
								else{

									// Composite labels are checked for duplicates by their full
									// string plus the collection ID.
									for(int i=0;i<zoom_list.size();i++){
										if(zoom_list.get(i).equals(strEntry) && strCollIDforList.get(i).equals(strCollID) ){
											present= true;

										}
									}
									// Unlike the numeric branch, an empty list always receives the
									// design on show at colorway 0 first, even when the dropped
									// entry is that same design.
									if(zoom_list.size() == 0)
									{
										zoom_list.add(String.valueOf(m_nSelected_zoomarray));
										strCollIDforList.add(strCollID);
										pdf_doc_Array.add(readDobbyLiteDoc(m_nSelected_zoomarray,0));
									}
									if(present == false ){
										StringTokenizer separate = new StringTokenizer(strEntry,",");
										String strOrgzoomPath = (String)separate.nextElement();
										String zoomPos = (String)separate.nextElement();
										String colorwaypos = (String)separate.nextElement();
										// The pane switches to the list for a different design, or
										// for the same design with a colorway above 0. The same
										// design at colorway 0 keeps the pager.
										if(islistpager==false ){

											if(Integer.parseInt(zoomPos)!= m_nSelected_zoomarray){
												centerImgLL.removeView(page);
												centerImgLL.addView(listCenter);
												islistpager = true;
											}
											else if (Integer.parseInt(zoomPos)== m_nSelected_zoomarray){
												if(Integer.parseInt(colorwaypos)>0){
													centerImgLL.removeView(page);
													centerImgLL.addView(listCenter);
													islistpager = true;
												}
											}
										}
										zoom_list.add(strEntry);
										strCollIDforList.add(strCollID);
										pdf_doc_Array.add(readDobbyLiteDoc(Integer.parseInt(zoomPos),
												Integer.parseInt(colorwaypos)));

										listCenter.setAdapter(null);

										adapter = new ItemListCenterAdapter(CenterImage.this,R.layout.center_listview_adapter,zoom_list);
										listCenter.setAdapter(adapter);
										listCenter.setSelection(zoom_list.size());
										m_nselectedListItem = zoom_list.size()-1;
										// The left panel is told the colorway, and the dropped
										// design becomes the selected one.
										leftList.updateInfo(Integer.parseInt(colorwaypos));
										m_nSelected_zoomarray = Integer.parseInt(zoomPos);


									}
								}

							}

							return true;



						case DragEvent.ACTION_DRAG_ENDED:
							return true; //always true
						}
						return true;
					}
				});
				list_left listleft = (list_left)getFragmentManager().findFragmentById(R.id.list_LeftFrag);
				leftList = (list_left)getFragmentManager().findFragmentById(R.id.list_LeftFrag);
				// The design list from the left fragment sets how many ZoomViews, and so how many
				// pages, exist.
				image_details = listleft.initializeDesignList();
				m_centerZoomView = new ZoomView[image_details.size()];			 

				UserInfo m_cUserInfo = UserInfo.getInstance();				
				// The best-fit and zoom file names are matched to designs by array index i, so
				// each folder's PNG listing must line up entry by entry with the design list.
				String[] allBestFitfile = getCollectionBestFitORZoomFiles("BestFit");
				String[] allZoomFiles =  getCollectionBestFitORZoomFiles("ZoomImage");
				for(int i = 0; i< image_details.size();i++){
					strCollID = m_cUserInfo.m_strArrayCollIDs.get(m_dsnActivity.getSelectedDsnCollection());
					DBAdapter m_myDBAdapter = new DBAdapter(getActivity(),"DobbyLiteDB");
					SQLiteDatabase m_myDB = m_myDBAdapter.open();
					// The design name is the file name with its last four characters removed, such
					// as a ".png" extension.
					String design_name = image_details.get(i).getName().substring(0,image_details.get(i).getName().length()-4);
					Cursor isBookmarked = m_myDBAdapter.isDesignBookmarked(design_name,strCollID);

					final String strBestFitPath = getActivity().getFilesDir().toString()+"/DobbyCollection/"+ strCollID+"/BestFit/"+allBestFitfile[i];
					m_centerZoomView[i] = new ZoomView(CenterImage.this,strBestFitPath,nWd,nHt);
					m_centerZoomView[i].design_name = design_name;
					final String strZoomImagePath = getActivity().getFilesDir().toString()+"/DobbyCollection/"+ strCollID+"/ZoomImage/"+allZoomFiles[i];

					m_centerZoomView[i].m_org_zoomBmp= strZoomImagePath;
					// When several rows come back, the last row decides the bookmark flag. A
					// first-column value of 0 means not bookmarked.
					if(isBookmarked.moveToFirst()){
						do{
							if(isBookmarked.getInt(0)==0)
								m_centerZoomView[i].bookmarked = false;
							else
								m_centerZoomView[i].bookmarked = true;
						}while(isBookmarked.moveToNext());
					}
					isBookmarked.close();
					m_myDB.close();
					m_centerZoomView[i].invalidate();
					// The best-fit bitmap is recycled straight away to save memory. The
					// page-change action decodes it again from m_orgBmp when that page is
					// selected.
					m_centerZoomView[i].bitmap_bestfit.recycle();
					m_centerZoomView[i].bitmap_bestfit = null;
				}
				m_nSelected_zoomarray = DesignActivity.m_nSelectedDsn;
				((ItemListBaseAdapter)listleft.m_leftListView.getAdapter()).notifyDataSetChanged();
				// The offscreen limit equals the page count, so every ZoomView stays attached
				// while swiping.
				page.setOffscreenPageLimit(m_centerZoomView.length);
				page.setAdapter(new MainAdapter(CenterImage.this));
				page.setCurrentItem(DesignActivity.m_nSelectedDsn, true);
				final Handler mHandler = new Handler();

				// Each selection cancels any pending load and reposts it one second later, so fast
				// swipes load only the final page. For example, swiping 2→3→4 within a second runs
				// the action once, for page 4.
				page.setOnPageChangeListener(new OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}
					@Override
					public void onPageSelected(final int arg0) {
						mHandler.removeCallbacks(mAction);
						m_nSelected_zoomarray = arg0;
						mHandler.postDelayed(mAction, 1000);							
					}
					Runnable mAction  = new Runnable() {

						@Override
						public void run() {
							((ItemListBaseAdapter)listleft.m_leftListView.getAdapter()).setSelection(m_nSelected_zoomarray);
							if(islistpager == false)
								listleft.m_leftListView.setSelection(m_nSelected_zoomarray);
							listleft.readDobbyLiteDoc(m_nSelected_zoomarray, null,0);
							
							
							// The previous page's bitmap references are dropped without recycling,
							// and the selected page's zoom and best-fit images are decoded from
							// their stored paths.
							if(m_centerZoomView[m_nPreSelected_zoomarray].bitmap_zoom != null)
								m_centerZoomView[m_nPreSelected_zoomarray].bitmap_zoom = null;
							if(m_centerZoomView[m_nPreSelected_zoomarray].bitmap_bestfit != null)
								m_centerZoomView[m_nPreSelected_zoomarray].bitmap_bestfit = null;
								m_centerZoomView[m_nSelected_zoomarray].bitmap_zoom = BitmapFactory.decodeFile(m_centerZoomView[m_nSelected_zoomarray].m_org_zoomBmp);
								m_centerZoomView[m_nSelected_zoomarray].bitmap_bestfit = BitmapFactory.decodeFile(m_centerZoomView[m_nSelected_zoomarray].m_orgBmp);				
							m_nPreSelected_zoomarray = m_nSelected_zoomarray;
						}
					};
				});
			} 
		}); 
		return centerView;
	}
	/**
	 * Writes the zoom image for each list entry to a private app file named by its position ("0",
	 * "1", …). An I/O failure on one entry is printed and the loop goes on to the next.
	 */
	void copy_images(){
		for(int i =0 ;i<zoom_list.size();i++){

			String info  =  zoom_list.get(i);
			String strpath =  getActivity().getFilesDir().toString()+"/DobbyCollection/"+ strCollIDforList.get(i)+"/ZoomImage/";
			Bitmap clrWayBmp;
			if(isNumber(info)){
				// A plain index entry is resolved through its own collection's PNG listing, then
				// loaded as "<name>.png" from that collection's ZoomImage folder.
				String fileName = getCollectionFilesBycollection(strCollIDforList.get(i),Integer.parseInt(info));
				String design_name = fileName.substring(0, fileName.length() - 4);
				clrWayBmp = BitmapFactory.decodeFile(strpath + design_name+ ".png");
			}
			else{
				StringTokenizer separate = new StringTokenizer(info,",");
				String path = (String)separate.nextElement();
				String s =  (String)separate.nextElement();
				String s1= (String)separate.nextElement();

				// For composite entries the zoom image path is the stored path with every
				// "BestFit" replaced by "ZoomImage".
				String zoomImgpath = path.replace("BestFit","ZoomImage");
				clrWayBmp =BitmapFactory.decodeFile(zoomImgpath);
				
			}
			try {
				FileOutputStream fos = getActivity().openFileOutput(String.valueOf(i), Context.MODE_PRIVATE);
				clrWayBmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
			} catch (FileNotFoundException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	}
	/**
	 * Returns the names (not paths) of plain files in the selected collection folder, or in its
	 * subfolder type when type is non-null, whose names start with dsnName. File.list returns null
	 * when the folder is missing.
	 */
	public String[] getAllZoomFiles(final String dsnName,final String type){
		UserInfo cUserInfo = UserInfo.getInstance();
		String strCollID = cUserInfo.m_strArrayCollIDs.get(m_dsnActivity.getSelectedDsnCollection());

		File collectionDir;
		if(type !=null){
			collectionDir = new File(getActivity().getFilesDir().toString()+"/DobbyCollection/"+ strCollID+"/"+type) ;
		}
		else
			collectionDir = new File(getActivity().getFilesDir().toString()+"/DobbyCollection/"+ strCollID);

		FilenameFilter pngFilter = new FilenameFilter() {
			public boolean accept(File sdDircol, String filename) {
				File file = new File(sdDircol, filename); 
				if (file.isDirectory()) 
				{ 
					return false; 
				} 
				return filename.startsWith(dsnName); 
			} 

		}; 
		String[] fileNamescol = collectionDir.list(pngFilter); 
		return fileNamescol;
	}
	/**
	 * Does the same as getAllZoomFiles but takes the collection ID from the caller instead of the
	 * current selection.
	 */
	public String[] getAllZoomFilesByColId(final String dsnName,final String type,String ColID){

		File collectionDir;
		if(type !=null){
			collectionDir = new File(getActivity().getFilesDir().toString()+"/DobbyCollection/"+ ColID+"/"+type) ;
		}
		else
			collectionDir = new File(getActivity().getFilesDir().toString()+"/DobbyCollection/"+ ColID);

		FilenameFilter pngFilter = new FilenameFilter() {
			public boolean accept(File sdDircol, String filename) {
				File file = new File(sdDircol, filename); 
				if (file.isDirectory()) 
				{ 
					return false; 
				} 
				return filename.startsWith(dsnName); 
			} 

		}; 
		String[] fileNamescol = collectionDir.list(pngFilter); 
		return fileNamescol;
	}
	/**
	 * Loads design i_nPosition of the selected collection into the shared DobbyLiteDoc and
	 * summarises it for colorway ColorwayPos. It returns null after showing an error dialog when
	 * the file cannot be read. DesignActivity.m_nSelectedDsn and m_bDsnSim are set even on
	 * failure.
	 */
	PDF_Document readDobbyLiteDoc(int i_nPosition,int ColorwayPos)
	{
		UserInfo cUserInfo = UserInfo.getInstance();
		DesignActivity.m_bDsnSim = true;
		DobbyLiteDoc cDobbyLiteDoc = m_dsnActivity.getDobbyLiteDoc();
		ClothData cClothData = cDobbyLiteDoc.getClothData();
		DesignActivity.m_nSelectedDsn = i_nPosition;

		String strCollID = cUserInfo.m_strArrayCollIDs.get(m_dsnActivity.getSelectedDsnCollection());
		String[] fileNames = getCollectionFiles();		
		// The design index is a position in the collection folder's PNG listing. That PNG's path
		// becomes the .dlt path by swapping the last four characters, so "x.png" becomes "x.dlt".
		String strName= getActivity().getFilesDir().toString()+"/DobbyCollection/"+strCollID+"/"+fileNames[i_nPosition];
		int nLen = strName.length();
		if(nLen > 0)
		{
			int nEnd = nLen - 4;
			strName = strName.substring(0,nEnd);	
			strName = strName + ".dlt";
		}
		cDobbyLiteDoc.m_strFilePath = strName;
		// Existing colorways are cleared before reading so colorways from the previous file do not
		// remain.
		cClothData.removeAllColorWay();
		boolean isRead=cDobbyLiteDoc.read_writeDLTFile(null,strName,true);
		if(isRead){
			PDF_Document cPDFDoc;
		// The colorway index is set before the header details and yarn data are read.
		cClothData.m_iCurrColorwayIndex = ColorwayPos;
		ArrayList<String> design_details = setTopDlg();
		cClothData = cDobbyLiteDoc.getClothData();
		YarnBoardData cActiveYarnBoard = cClothData.getActiveColorway().getYarnBoardData();
		int nNoOFWarp = 0;
		int nNoOFWeft = 0;
		// Counts valid warp and weft yarns. The loop is bounded by the warp array's size, and the
		// weft yarn at the same index is checked on each pass.
		for(int i=0;i<cActiveYarnBoard.m_warpYarnArray.size();i++)
		{
			if(cActiveYarnBoard.getWarpYarnAt(i).getIsValidYarn() == 1)
				nNoOFWarp++;
			if(cActiveYarnBoard.getWeftYarnAt(i).getIsValidYarn() == 1)
				nNoOFWeft++;
		}
		cPDFDoc = new PDF_Document(1);
		cPDFDoc.m_strDsnName = design_details.get(0);
		// setTopDlg returns name, density, counts and size in that order, so the density string
		// such as "60 X 50" goes into m_strConstruction and the size string (index 3) into
		// m_strSizeVal.
		cPDFDoc.m_strConstruction = design_details.get(1);
		cPDFDoc.m_strSizeVal = design_details.get(3);
		YarnParameter cActiveYarnParm = cActiveYarnBoard.getWarpYarnAt(0).getYarnParameter();
		// Counts, plies and units come from the first warp and first weft yarn only. The float
		// values are truncated by the int cast, so 40.7 becomes 40.
		cPDFDoc.m_nWarpCount = (int)cActiveYarnParm.getYarnCount(); 
		cPDFDoc.m_nWarpPly = (int)cActiveYarnParm.getYarnPly();
		cPDFDoc.m_nWarpUnit = (int)cActiveYarnParm.getYarnUnit();
		cActiveYarnParm = cActiveYarnBoard.getWeftYarnAt(0).getYarnParameter();
		cPDFDoc.m_nWeftCount = (int)cActiveYarnParm.getYarnCount(); 
		cPDFDoc.m_nWeftPly = (int)cActiveYarnParm.getYarnPly();
		cPDFDoc.m_nWeftUnit = (int)cActiveYarnParm.getYarnUnit();
		cPDFDoc.m_nWarpDensity = cClothData.getWarpDensity();
		cPDFDoc.m_nWeftDensity = cClothData.getWeftDensity();
		// Colours are taken from the requested colorway, not the active one: one TDSColor per
		// valid yarn across GlobalData.MAXYARNWND slots.
		Colorway cClrWay = cClothData.getColorwayAt(ColorwayPos);
		{
			DesignBMPClr cDsnBmpClr = new DesignBMPClr(nNoOFWarp,nNoOFWeft);						
			for (int j = 0; j < GlobalData.MAXYARNWND; j++) {
				Yarn tempYarn = cClrWay.getYarnBoardData().getWarpYarnAt(j);
				if (tempYarn.getIsValidYarn() == 1) {
					TDSColor cWarpClr = new TDSColor();
					cWarpClr.t_RGB = tempYarn.getYarnColor().getRGB();
					cWarpClr.t_ColorName = tempYarn.getYarnName();
					cDsnBmpClr.m_cWarpClrArr.add(cWarpClr);
				}
				tempYarn = cClrWay.getYarnBoardData().getWeftYarnAt(j);
				if (tempYarn.getIsValidYarn() == 1) {
					TDSColor cWeftClr = new TDSColor();
					cWeftClr.t_RGB = tempYarn.getYarnColor().getRGB();
					cWeftClr.t_ColorName = tempYarn.getYarnName();
					cDsnBmpClr.m_cWeftClrArr.add(cWeftClr);
				}
				cPDFDoc.arrDsnBmpClr.add(cDsnBmpClr);	
				}
		}
		return cPDFDoc;
		}
		else{
		 		// The failure path shows a centered, wrap-content dialog whose OK text dismisses
		 		// it.
		 		final Dialog  alertDialog = new Dialog(getActivity(), R.style.FullHeightDialog);
		 		Window window = alertDialog.getWindow();
		 		window.setGravity(Gravity.CENTER);
		 		WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
		 		window.getAttributes().windowAnimations = R.style.dialog_animation;
		 		wmlp.width = LayoutParams.WRAP_CONTENT;
		 		wmlp.height = LayoutParams.WRAP_CONTENT;
		 		alertDialog.setContentView(R.layout.alert_dialog);
		 		window.setBackgroundDrawable(new ColorDrawable(
		         		android.R.color.transparent));
		 		TextView messageText = (TextView) alertDialog.findViewById(R.id.message);
		 		messageText.setTextColor(Color.BLACK);
		 		messageText.setText("File Format not supported");
		 		messageText.setTextSize(18);
		         TextView ok_btn = (TextView) alertDialog.findViewById(R.id.ok);
		         ok_btn.setOnClickListener(new OnClickListener() {
		             @Override
		             public void onClick(View v) {
		            	 alertDialog.dismiss();
		             }
		         });
		         alertDialog.show();
			return null;
		}
	}

	/**
	 * Writes the design name, yarn counts and size into the left panel's text views, and returns
	 * those values plus the density string, in the order name, density, counts, size.
	 */
	ArrayList<String> setTopDlg()
	{
		String m_strDesignName ; 
		ArrayList<String> list = new ArrayList<String>();
		TextView Designtext = List_LeftCommu.getDesignText();
		DobbyLiteDoc cDobbyLiteDoc = m_dsnActivity.getDobbyLiteDoc();
		ClothData cClothData = cDobbyLiteDoc.getClothData();
		Colorway cColorWay = cClothData.getActiveColorway();
		String strname = cDobbyLiteDoc.m_strFileName;
		// The name is cut at its first dot, and only when that dot is not at index 0. For example,
		// "weave.v1.dlt" becomes "weave".
		int nPos = strname.indexOf('.');
		if (nPos > 0)
		{
			strname = strname.substring(0, nPos); 
		}
		Designtext.setText(strname);
		m_strDesignName = strname;
		list.add(m_strDesignName);
		List_LeftCommu.getConstrValue();
		String strWarpDensity = String.format("%.2f", cClothData.getWarpDensity());
		String strWeftDensity = String.format("%.2f", cClothData.getWeftDensity());
		// Densities use two decimals unless both end in "00". For example, 12.00 and 10.00 give
		// "12 X 10", while 12.00 and 10.50 stay "12.00 X 10.50".
		if(strWarpDensity.endsWith("00") && strWeftDensity.endsWith("00"))
		{
			strWarpDensity = String.format("%.0f", cClothData.getWarpDensity());
			strWeftDensity = String.format("%.0f", cClothData.getWeftDensity());
		}
		list.add(strWarpDensity + " X " + strWeftDensity);
		TextView CountText = List_LeftCommu.getCountValue();

		ArrayList<Yarn> warpYarnArr = cColorWay.m_cYarnBoardData.getYarnBoardDataWarp();

		float nWarpYarnPly = warpYarnArr.get(0).getYarnParameter()
				.getYarnPly();
		float nWarpYarnCount = warpYarnArr.get(0).getYarnParameter()
				.getYarnCount();
		String strWarpYarnPly = String.valueOf((int)nWarpYarnPly);
		String strWarpYarnCount = String.valueOf((int)nWarpYarnCount);

		ArrayList<Yarn> weftYarnArr = cColorWay.m_cYarnBoardData
				.getYarnBoardDataWeft();
		float nWeftYarnPly = weftYarnArr.get(0).getYarnParameter()
				.getYarnPly();
		float nWeftYarnCount = weftYarnArr.get(0).getYarnParameter()
				.getYarnCount();
		String strWeftYarnPly = String.valueOf((int)nWeftYarnPly);
		String strWeftYarnCount = String.valueOf((int)nWeftYarnCount);
		// Produces "count/ply X count/ply" from the first warp and first weft yarn, truncated to
		// whole numbers, for example "40/2 X 30/1".
		CountText.setText(strWarpYarnCount + "/" + strWarpYarnPly + " X "
				+ strWeftYarnCount + "/" + strWeftYarnPly);
		list.add(strWarpYarnCount + "/" + strWarpYarnPly + " X "
				+ strWeftYarnCount + "/" + strWeftYarnPly);
		int nBmpWeaveWidth = cClothData.getWeaveData().getWeaveBitmap().getWidth();
		int nBmpWeaveHeight = cClothData.getWeaveData().getWeaveBitmap().getHeight();

		int nWarpCount = cClothData.getWarpcount();
		int nWeftCount = cClothData.getWeftcount();

		// Each size is the larger of the weave bitmap side and the thread count, divided by that
		// side's density. For example, 240 warps at 60 per inch give 4.00.
		int nWidth = Math.max(nBmpWeaveWidth, nWarpCount);
		int nHeight = Math.max(nBmpWeaveHeight, nWeftCount);
		float fWarpSize = nWidth / (float)cClothData.getWarpDensity();
		float fWeftSize = nHeight / (float)cClothData.getWeftDensity();
		TextView sizeText = List_LeftCommu.getSizeView();
		sizeText.setText(String.format("%.2f", fWarpSize) + " X " + String.format("%.2f", fWeftSize) + "inch");
		list.add(String.format("%.2f", fWarpSize) + " X " + String.format("%.2f", fWeftSize) + "inch");
		return list;
	}
	/**
	 * Returns the PNG names in the selected collection's root folder, matching the extension in
	 * any letter case. Positions in this array are the design indexes that readDobbyLiteDoc uses.
	 */
	private String[] getCollectionFiles() { 
		UserInfo cUserInfo = UserInfo.getInstance();
		String strCollID = cUserInfo.m_strArrayCollIDs.get(m_dsnActivity.getSelectedDsnCollection());
		File collectionDir = new File(getActivity().getFilesDir().toString()+"/DobbyCollection/"+ strCollID) ; 
		FilenameFilter pngFilter = new FilenameFilter() {
			public boolean accept(File sdDircol, String filename) {
				File file = new File(sdDircol, filename); 
				if (file.isDirectory()) 
				{ 
					return false; 
				} 
				return filename.toLowerCase().endsWith(".png");
			} 

		}; 
		String[] fileNamescol = collectionDir.list(pngFilter); 
		return fileNamescol; 
	}
	/**
	 * Returns the PNG name at position pos in the given collection's root folder. A pos past the
	 * end of the listing throws ArrayIndexOutOfBoundsException.
	 */
	String getCollectionFilesBycollection(String ColID,int pos) { 


		File collectionDir = new File(getActivity().getFilesDir().toString()+"/DobbyCollection/"+ ColID) ; 
		FilenameFilter pngFilter = new FilenameFilter() {
			public boolean accept(File sdDircol, String filename) {
				File file = new File(sdDircol, filename); 
				if (file.isDirectory()) 
				{ 
					return false; 
				} 
				return filename.toLowerCase().endsWith(".png");
			} 

		}; 
		String[] fileNamescol = collectionDir.list(pngFilter); 
		return fileNamescol[pos]; 
	}
	/**
	 * Lists the PNG names in the BestFit or ZoomImage subfolder of the selected collection, as
	 * chosen by strType.
	 */
	private String[] getCollectionBestFitORZoomFiles(String strType) { 
		UserInfo cUserInfo = UserInfo.getInstance();
		String strCollID = cUserInfo.m_strArrayCollIDs.get(m_dsnActivity.getSelectedDsnCollection());
		File collectionDir = new File(getActivity().getFilesDir().toString()+"/DobbyCollection/"+ strCollID+"/"+strType) ; 

		FilenameFilter pngFilter = new FilenameFilter() {
			public boolean accept(File sdDircol, String filename) {
				File file = new File(sdDircol, filename); 
				if (file.isDirectory()) 
				{ 
					return false; 
				} 

				return filename.toLowerCase().endsWith(".png");
			} 


		}; 
		String[] fileNamescol = collectionDir.list(pngFilter); 
		return fileNamescol; 
	}

	/**
	 * Builds the same summary as readDobbyLiteDoc from the document already loaded, without
	 * reading any file. ColorwayPos chooses which colorway's yarn colours are collected.
	 */
	PDF_Document UpdatepdfDocObject(int ColorwayPos){
		PDF_Document cPDFDoc;
		DobbyLiteDoc cDobbyLiteDoc = m_dsnActivity.getDobbyLiteDoc();
		ClothData cClothData = cDobbyLiteDoc.getClothData();
		ArrayList<String> design_details = setTopDlg();
		YarnBoardData cActiveYarnBoard = cClothData.getActiveColorway().getYarnBoardData();
		int nNoOFWarp = 0;
		int nNoOFWeft = 0;
		for(int i=0;i<cActiveYarnBoard.m_warpYarnArray.size();i++)
		{   
			Yarn tempYarn = cActiveYarnBoard.getWarpYarnAt(i);
			if(tempYarn.getIsValidYarn() == 1)
				nNoOFWarp++;
			if(cActiveYarnBoard.getWeftYarnAt(i).getIsValidYarn() == 1)
				nNoOFWeft++;
		}
		cPDFDoc = new PDF_Document(1);
		cPDFDoc.m_strDsnName = design_details.get(0);
		cPDFDoc.m_strConstruction = design_details.get(1);
		cPDFDoc.m_strSizeVal = design_details.get(3);
		YarnParameter cActiveYarnParm = cActiveYarnBoard.getWarpYarnAt(0).getYarnParameter();
		cPDFDoc.m_nWarpCount = (int)cActiveYarnParm.getYarnCount(); 
		cPDFDoc.m_nWarpPly = (int)cActiveYarnParm.getYarnPly();
		cPDFDoc.m_nWarpUnit = (int)cActiveYarnParm.getYarnUnit();
		cActiveYarnParm = cActiveYarnBoard.getWeftYarnAt(0).getYarnParameter();
		cPDFDoc.m_nWeftCount = (int)cActiveYarnParm.getYarnCount(); 
		cPDFDoc.m_nWeftPly = (int)cActiveYarnParm.getYarnPly();
		cPDFDoc.m_nWeftUnit = (int)cActiveYarnParm.getYarnUnit();
		cPDFDoc.m_nWarpDensity = cClothData.getWarpDensity();
		cPDFDoc.m_nWeftDensity = cClothData.getWeftDensity();
		Colorway cClrWay = cClothData.getColorwayAt(ColorwayPos);
		{
			DesignBMPClr cDsnBmpClr = new DesignBMPClr(nNoOFWarp,nNoOFWeft);						
			for (int j = 0; j < GlobalData.MAXYARNWND; j++) {
				Yarn tempYarn = cClrWay.getYarnBoardData().getWarpYarnAt(j);
				if (tempYarn.getIsValidYarn() == 1) {
					TDSColor cWarpClr = new TDSColor();
					cWarpClr.t_RGB = tempYarn.getYarnColor().getRGB();
					cWarpClr.t_ColorName = tempYarn.getYarnName();
					cDsnBmpClr.m_cWarpClrArr.add(cWarpClr);
				}
				tempYarn = cClrWay.getYarnBoardData().getWeftYarnAt(j);
				if (tempYarn.getIsValidYarn() == 1) {
					TDSColor cWeftClr = new TDSColor();
					cWeftClr.t_RGB = tempYarn.getYarnColor().getRGB();
					cWeftClr.t_ColorName = tempYarn.getYarnName();
					cDsnBmpClr.m_cWeftClrArr.add(cWeftClr);
				}
				cPDFDoc.arrDsnBmpClr.add(cDsnBmpClr);	
				}
		}
		return cPDFDoc;
	} 
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both casts must succeed here, because setTopDlg uses List_LeftCommu for every summary it
		// builds.
		CenterImgCommu = (CenterImageCommunicator)activity;
		List_LeftCommu = (list_left.List_LeftCommunicator)activity;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		list_left listleft = (list_left)getFragmentManager().findFragmentById(R.id.list_LeftFrag);
		// The left fragment must already be in the fragment manager, because the selected design
		// is loaded into it as soon as the activity exists.
		listleft.readDobbyLiteDoc(DesignActivity.m_nSelectedDsn,null,0);

	} 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


	}
	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * Clears every page's bookmark flag and redraws it. This does nothing before the first layout
	 * has built the ZoomViews.
	 */
	void removeAllbookMark(){
		if(m_centerZoomView != null){
			for(int i =0;i<m_centerZoomView.length;i++){
				m_centerZoomView[i].bookmarked = false;
				m_centerZoomView[i].invalidate();
			}
		}
	}
	/**
	 * Accepts exactly what Integer.parseInt accepts, so "-3" and "+3" are numbers while "3.0", ""
	 * and null are not. It is used to tell plain index entries from composite ones.
	 */
	boolean isNumber(String data) {
		try{
			Integer.parseInt(data);
			return true;
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}
	/**
	 * Moves the pager into a dialog sized to the display and resizes each ZoomView to match.
	 * Dismissing the dialog puts the pager back into the center pane at nWd by nHt.
	 */
	void showFullScreen(){
		  dialog_fullscreen = new Dialog(getActivity());
		final DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		final int widthPixels = metrics.widthPixels;
		final int heightPixels = metrics.heightPixels;
		dialog_fullscreen.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window =dialog_fullscreen.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setBackgroundDrawableResource(R.layout.center_dialog);
		// FLAG_NOT_TOUCH_MODAL passes touches outside the dialog to the windows behind it, and
		// clearing FLAG_DIM_BEHIND keeps the screen behind undimmed.
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

	    LayoutInflater linflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	        View dialogView = linflater.inflate(R.layout.zoomview_fullscreen, null);		
			LinearLayout.LayoutParams dialogParams =
			new LinearLayout.LayoutParams(widthPixels,heightPixels);
			dialog_fullscreen.setContentView(dialogView,dialogParams);
			final LinearLayout linear_zoom = (LinearLayout)dialog_fullscreen.findViewById(R.id.linear_fullscreen);
			// The pager must leave centerImgLL before it is added here, since a view can have only
			// one parent. Adding it while it is still attached throws IllegalStateException.
			centerImgLL.removeView(page);
			linear_zoom.addView(page);
			for(int j=0;j<m_centerZoomView.length;j++){
				m_centerZoomView[j].m_nViewWidth = widthPixels;
				m_centerZoomView[j].m_nViewHeight = heightPixels;
				m_centerZoomView[j].setInitialRect();
				m_centerZoomView[j].invalidate();
			}	
			dialog_fullscreen.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// The pager is detached from the dialog layout before the ZoomViews are
					// restored and it is added back to the center pane, for the same single-parent
					// reason.
					linear_zoom.removeView(page);
					for(int j=0;j<m_centerZoomView.length;j++){
						m_centerZoomView[j].m_nViewWidth = nWd;
						m_centerZoomView[j].m_nViewHeight =nHt;
						m_centerZoomView[j].setInitialRect();
						m_centerZoomView[j].invalidate();
					}
					centerImgLL.addView(page);
				}
			});
			dialog_fullscreen.show();
		}
}
