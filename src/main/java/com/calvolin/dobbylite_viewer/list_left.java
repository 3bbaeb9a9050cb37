/*
 * Shows the PNG design thumbnails of the selected collection, found under the app's files
 * directory in DobbyCollection/<collection id>, as a list in the design screen's left pane.
 * onCreateView builds the list and wires a search box, a click that moves the CenterImage
 * fragment's pager, and a long-press drag on tablets. readDobbyLiteDoc turns a thumbnail name into
 * its .dlt path and reads that file into the DobbyLiteDoc held by the activity. It then refreshes
 * the top panel (setTopDlg), the colorway rows (FillListRightList) and the warp and weft patterns.
 * Selection is shared through the DesignActivity static fields m_nSelectedDsn and m_bIsClrDsn.
 * Methods that use m_dsnActivity or List_LeftCommu need onCreateView and onAttach to have run
 * first.
 */
package com.calvolin.dobbylite_viewer;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvolin.JSONCommunicator.UserInfo;
import com.calvolin.dobbydocdata.ClothData;
import com.calvolin.dobbydocdata.Colorway;
import com.calvolin.dobbydocdata.DobbyLiteDoc;
import com.calvolin.dobbydocdata.TDSColor;
import com.calvolin.dobbydocdata.Yarn;
import com.calvolin.globalstruct.StringOperation;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Left-pane fragment; the fields below hold state shared between its listeners, the refresh
 * methods and the drag shadow builder.
 */
public class list_left extends Fragment{
	/**
	 * Set to the row position on each item click or accepted long press.
	 */
	int			 				pos_dsn;
	/**
	 * Bitmap decoded from the first PNG of the selected collection; left unchanged when the
	 * collection is empty.
	 */
	Bitmap  					m_bmapDesign;
	/**
	 * Design name without its extension, set by setTopDlg; readDobbyLiteDoc passes it to
	 * FillListRightList after setTopDlg has run.
	 */
	String						m_strDesignName;
	ItemListBaseAdapter		 	baseAdpDes;
	/**
	 * Assigned in onCreateView by casting the host activity to DesignActivity.
	 */
	DesignActivityCommunicator	m_dsnActivity;
	ListView					m_leftListView;
	/**
	 * Assigned in onAttach; supplies the top-panel views and the CenterImage fragment.
	 */
	List_LeftCommunicator	    List_LeftCommu;
	
	@Override
    public void onStop(){
        super.onStop();
    }
	
	@Override
    public void onStart(){
        super.onStart();
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(	LayoutInflater inflater,
								ViewGroup container,
								Bundle savedInstanceState) {
		
		 final ArrayList <ItemDetails> image_details;
		 UserInfo cUserInfo = UserInfo.getInstance();
		 // A final copy of the inflater, so the anonymous click listener below can use it.
		 final LayoutInflater myinflater = inflater;
		 View leftView = inflater.inflate(R.layout.list_left, container, false);
		 /**
		 * OBJ Initialization
		 */
		 
		 m_dsnActivity = (DesignActivity)getActivity();
		
		 // The document is owned by the activity, so reads done here are seen by the other
		 // fragments.
		 DobbyLiteDoc		cDobbyLiteDoc 	= m_dsnActivity.getDobbyLiteDoc();
	     ClothData       	cClothData 		= cDobbyLiteDoc.getClothData();
	     
	     cClothData.getActiveColorway();
	     
	     m_leftListView = (ListView) leftView.findViewById(R.id.ListDesign);
	     
	     
		 // Only on phones does the header become a bar button that hides this pane.
		 if(!cUserInfo.isTab(getActivity()))
		 	{
		 		TextView dsnbtn = ((TextView) leftView.findViewById(R.id.color));
				
		 		dsnbtn.setBackgroundResource(R.drawable.bar_designs);
		 		dsnbtn.setHeight(15);
		 		dsnbtn.setText("");
		   
		 		dsnbtn.setOnClickListener(new View.OnClickListener() 
				{
						View view = myinflater.inflate(R.layout.list_left, null);
						final Button dsnButton = (Button)view.findViewById(R.id.dsnButton);
						
						@Override
						public void onClick(View v) 
						{
							// INVISIBLE hides the whole pane but keeps its layout space.
							list_left.this.getView().setVisibility(View.INVISIBLE);
						}
				} );
					
		 	}
	     
	     // The collection id is found by the spinner's selected index in UserInfo's id list, so
	     // both lists must share the same order.
	     String strCollID = cUserInfo.m_strArrayCollIDs.get(m_dsnActivity.getSelectedDsnCollection());
		 
		String[] fileNamescol = getCollectionFiles(strCollID);	
		
		if(fileNamescol.length > 0)
		 {
		 String strName = getActivity().getFilesDir().toString()+"/DobbyCollection/"+strCollID+"/"+fileNamescol[0];
		 m_bmapDesign = BitmapFactory.decodeFile(strName);
		 }
		 
		 // One row per PNG, in the order the directory listing returns them.
		 image_details = GetSearchResults(fileNamescol);
		
		 baseAdpDes = new ItemListBaseAdapter((DesignActivity)getActivity(), image_details);
		
		 /**
		  * Below code specifies searchView that searches the current list on back of listview.
		  * SearchView displays entered character and used to search entered char respective 
		  * values. It changes listview value as per entered character and search values. 
		  */
		 
		 
		 Spinner sp = m_dsnActivity.getCollectionSpiner();
		 
		 EditText designSearchText = (EditText)leftView.findViewById(R.id.editText_search);
		 
		 designSearchText.setTextColor(Color.BLACK);

		 designSearchText.setBackgroundResource(R.layout.searchbar_border);
		 
		 designSearchText.setTextSize(getResources().getDimension(R.dimen.Toggle_button_text_size));
		 
		 designSearchText.setHint("Search ");
		 designSearchText.setHintTextColor(Color.LTGRAY);
		 designSearchText.setGravity(Gravity.CENTER);
		 designSearchText.requestFocus();
		 designSearchText.requestFocusFromTouch();
		 // Moves the list on each keystroke; the text is never used to filter rows.
		 designSearchText.addTextChangedListener(new TextWatcher() 
		 {
			 String charText;
			  @Override
			   public void onTextChanged(CharSequence s, int start, int before, int count) 
			  	{
				   
				   // The collection is read again on each change, so the search follows the
				   // spinner's current selection and not the list built at creation.
				   String strCollID = cUserInfo.m_strArrayCollIDs.get(m_dsnActivity.getSelectedDsnCollection());
				   charText = s.toString();				   
				   String[] fileNamescol = getCollectionFiles(strCollID);
				   ArrayList<ItemDetails> image_details  = GetSearchResults(fileNamescol);
				   
				   // With text, the list scrolls to the first name containing it, ignoring case;
				   // typing "ab" scrolls to "Slab.png".
				   if (charText.length() != 0)
				   {
						for (int i = 0; i < image_details.size(); i++) 
						{	
							ItemDetails Item = image_details.get(i);
							/*
							 *  For Auto-scrolling of Listview to respective entered character
							 */
							if(Item.getName().toLowerCase(Locale.getDefault()).contains(charText.toLowerCase(Locale.getDefault())))
							{
								/*
								 *  For Highlighting selection of Listview row to respective 
								 *  entered character
								 */
								m_leftListView.setSelection(i);
								// The row is highlighted only on an exact match of the name minus
								// its last four characters; typing "slab" highlights "Slab.png".
								if(Item.getName().substring(0, Item.getName().length() - 4).equalsIgnoreCase(charText)) 
						    	{
						    		((ItemListBaseAdapter) m_leftListView.getAdapter()).setSelection(i);
						    	}
								
								// Stopping at the first match keeps later matches from moving the
								// list again.
								break;
								
							}	
						}  
				   }
				   else
				   	{
					   // Clearing the text returns scroll and highlight to the stored selected
					   // design.
					   m_leftListView.setSelection(DesignActivity.m_nSelectedDsn); 
					   ((ItemListBaseAdapter) m_leftListView.getAdapter()).setSelection( DesignActivity.m_nSelectedDsn);
				   	}
				}
			  
	   			@Override
	   			public void afterTextChanged(Editable s) 
	   			{		   				
	   				
	   			}
	   			@Override
	   			public void beforeTextChanged(	CharSequence s,
	   											int start,
	   											int count,
	   											int after) 
	   			{				
	   				
	   			}
			});
					
		
		 // The spinner is given the activity's collection adapter and its current selection.
		 final DesignActivity.CollectionAdapter dsnCollectionAdapter = m_dsnActivity.getDsnCollectionAdapter();
		 
		 int nSelectedDsn = m_dsnActivity.getSelectedDsnCollection();
		
		 sp.setAdapter(dsnCollectionAdapter);
		
		 sp.setSelection(nSelectedDsn);
		
		 // Cleared here; onSaveInstanceState stores this flag with the selected design.
		 DesignActivity.m_bIsClrDsn = false;
		 // The adapter is removed before the new one is attached.
		 m_leftListView.setAdapter(null);
		
		
		 baseAdpDes = new ItemListBaseAdapter((DesignActivity)getActivity(), image_details);
		
		 
		 // The stored design is highlighted before the adapter is attached, then scrolled into
		 // view.
		 baseAdpDes.setSelection( DesignActivity.m_nSelectedDsn);
		 m_leftListView.setAdapter(baseAdpDes);
		 m_leftListView.setSelection(DesignActivity.m_nSelectedDsn);
		 m_leftListView.setSelection(DesignActivity.m_nSelectedDsn);
		 
		// Design dragging is offered only on tablets.
		if(cUserInfo.isTab(getActivity()))
		{
		 m_leftListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
			 {
				 
				 @Override
				 public boolean onItemLongClick( final AdapterView<?> parent,
						 						 final View view, 
						 						 final int position,
						 						 long id) 
				 {
					 
					 CenterImage center = (CenterImage) getActivity().getFragmentManager().findFragmentById(R.id.center_Fragment);
					 
					
					 // A drag starts only when the center pane's icon is hidden; otherwise the
					 // long press is still consumed and nothing happens.
					 if(center.iconVisible == false)
					 {  
						   pos_dsn = position;
		   				   baseAdpDes.setSelection(position);
		   				   DesignActivity.m_nSelectedDsn = position;
		   				   // These flags tell the activity the drag carries a design, with -1 for
		   				   // the color slot.
		   				   m_dsnActivity.setDsnDragDrop(true);
		   				   m_dsnActivity.setWeaveDragDrop(false);
		   				   m_dsnActivity.setClrDragDrop(-1);
		   				   // The row position travels as plain text in the clip, so a drop target
		   				   // can read it back with Integer.parseInt.
		   				   ClipData.Item item = new ClipData.Item(Integer.toString(position));
	
		   				   String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
		   				   ClipData dragdata = new ClipData(Integer.toString(position), mimeTypes,item);
	
		   				   Point ptSize = new Point();
		   				   // Fixed 100 by 100 shadow; onProvideShadowMetrics reports this size.
		   				   ptSize.set(100, 100);
		   				   // The shadow's name list comes from the center pane's collection, so
		   				   // the dragged position indexes into that collection's files.
		   				   ArrayList<ItemDetails> image_details = GetSearchResults(getCollectionFiles(center.strCollID));
		   				   customshadowBuilder shadow = new customshadowBuilder(position, ptSize,image_details);
		   				   // The dragged row view is passed as local state, which drop targets in
		   				   // the same activity can read.
		   				   view.startDrag(dragdata,
		   						   		  shadow,
		   						   		  view,
		   						   		  0);
						   
					  }
							  
					 // Returning true consumes the long press, so no item click follows.
					 return true;
				 }
			 });
		}
			 
		m_leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		 {
			 @Override
			 public void onItemClick(	AdapterView<?> parent,
					 				    final View v,
					 					int position,
					 					long id) 
			 {
				 
				 CenterImage center = (CenterImage) getActivity().getFragmentManager().findFragmentById(R.id.center_Fragment);
				
				 // When the center pane shows its list view, it is swapped back to the pager
				 // before the pager is moved.
				 if( center.islistpager )
				 {
					  //checks current zoom image for list and pager view of zoom image
					  center.centerImgLL.removeView( center.listCenter );
					  center.centerImgLL.addView(center.page);
					  center.islistpager = false;
				    						   
				 }
				 
				  pos_dsn = position;
				  baseAdpDes.setSelection(position);
				  // The pager moves to the same index as the row, so both lists must list files in
				  // the same order.
				  center.m_nSelected_zoomarray=position;
				  center.page.setCurrentItem(position, true);
				  // The zoom, collection-id and PDF lists of the center pane are emptied on each
				  // selection.
				  center.zoom_list.clear();
				  center.strCollIDforList.clear();
				  center.pdf_doc_Array.clear();
				  center.iconVisible = false;
				
			 }
		 });
		
		 return leftView;
	}
	
	
	
	
	
	 /**
	  * To fill right list according to last interface
	  * 
	  * @param design_name
	  * @param position
	  * @param strCollID 
	  */
	protected void FillListRightList(String design_name,int position, String strCollID) 
	{

		// The right list is used only in landscape; portrait fills the bottom list instead.
		list_right listRight = (list_right)getFragmentManager().findFragmentById(R.id.list_RightFrag);
	
		 ArrayList<ItemDetails> m_image_details_clrWay = new ArrayList<ItemDetails>();
	
		 DobbyLiteDoc		cDobbyLiteDoc 	= m_dsnActivity.getDobbyLiteDoc();
		 ClothData       	cClothData 		= cDobbyLiteDoc.getClothData();
		 
		 // Stored first, so the shared selection matches even before the rows are built.
		 DesignActivity.m_nSelectedDsn	= position;
	
		 String strAllFiles[] 	  	 = getAllFiles(design_name,null,strCollID); //Extract all file names starting as colorway of current design.
		 java.util.Arrays.sort(strAllFiles); // directories list in any order; row k must be colourway k (<name>.m<k+1>t)
		 
		 ArrayList<String> strAllFilesList = new ArrayList();
		 for( int i = 0 ; i < strAllFiles.length ; i++ )
		 {
			 // Only names containing ".m" are kept as colorway rows, such as "Slab.m1t.png"; other
			 // files sharing the prefix are dropped.
			 if(strAllFiles[i].contains(".m"))
			 {
			 	strAllFilesList.add(strAllFiles[i]);
			 }
		 }
		 
		 String strFilePath       	  = null;
		 
		 	if(strAllFilesList.size()>0)
		 	{
		 			for(int i = 0; i< strAllFilesList.size(); i++)
		 	 		{
		 				ItemDetails item_details = new ItemDetails();
					 	item_details.setFlag(1);
					 	item_details.setName(strAllFilesList.get(i));
					 	
					 	strFilePath		         = getActivity().getFilesDir().toString()+"/DobbyCollection/"+strCollID+"/"+strAllFilesList.get(i);
					 	item_details.setBitmap(BitmapFactory.decodeFile(strFilePath));
					 	
					 	// setting best fit images path to list right
					 	String strBstFitName = strAllFilesList.get(i);
					 	// Each "t." becomes "b." for the best-fit image, so "Slab.m1t.png" maps to
					 	// BestFit/"Slab.m1b.png".
					 	strBstFitName = strBstFitName.replace("t.", "b.");
					 	strFilePath		         = getActivity().getFilesDir().toString()+"/DobbyCollection/"+strCollID+"/BestFit/"+strBstFitName;
					 	item_details.setStrBestFitPath(strFilePath);
					 	
					 	// In the same way "Slab.m1t.png" maps to ZoomImage/"Slab.m1z.png".
					 	String strZoomName = strAllFilesList.get(i).replace("t.", "z.");  //for zoom image panel
					 	strFilePath		 = getActivity().getFilesDir().toString()+"/DobbyCollection/"+strCollID+"/ZoomImage/"+strZoomName;
					 	item_details.setStrZoomPath(strFilePath);
					 	
					 	// Each row stores the design's position, not its colorway number.
					 	item_details.setIndex(position);
					 	m_image_details_clrWay.add(item_details);
			 		}
		 }
		 else
		 	{
		            // With no colorway files, a single row is built from the design's own PNG.
		            ItemDetails item_details = new ItemDetails();
				 	item_details.setFlag(1);
				 	// The fallback row uses the design's own PNG, the same name in all three folders.
				 	String strThumb = design_name + ".png";
				 	item_details.setName(strThumb );
				 	strFilePath		     = getActivity().getFilesDir().toString()+"/DobbyCollection/"+strCollID+"/"+strThumb;
				 	item_details.setBitmap(BitmapFactory.decodeFile(strFilePath));
				 	
				  // setting best fit images path to list right
				 	strFilePath		     = getActivity().getFilesDir().toString()+"/DobbyCollection/"+strCollID+"/BestFit/"+strThumb;
				 	item_details.setStrBestFitPath(strFilePath);
				 	
				 	strFilePath		 = getActivity().getFilesDir().toString()+"/DobbyCollection/"+strCollID+"/ZoomImage/"+strThumb;
				 	item_details.setStrZoomPath(strFilePath);
				 	
				 	item_details.setIndex(position);
				 	m_image_details_clrWay.add(item_details);
		 	}
				 	
		 // Landscape fills the right-list fragment; any other orientation fills the bottom list.
		 if( getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
         {
			 listRight.m_image_details_clrWay = m_image_details_clrWay;
		 	 listRight.baseAdpWeave = new ItemListWeaveAdapter(listRight, listRight.m_image_details_clrWay);
		 	 listRight.m_rightListView.setAdapter(null);
		 	 // The row of the active colorway index is highlighted before the adapter is attached.
		 	 listRight.baseAdpWeave.setSelection(cClothData.getActiveClrWayIndex());
	     	 listRight.m_rightListView.setAdapter(listRight.baseAdpWeave);
         
         }
		 else
			 {
			 
			 bottomlistview botmListView = (bottomlistview)getFragmentManager().findFragmentById(R.id.bottom_Fragmentbottomlistview);
		 	 
			 botmListView.m_image_details_clrWay = m_image_details_clrWay;
			 
			 botmListView.AddList() ;
			 }

	 }
	
	@Override
	public void onSaveInstanceState( Bundle outState )
	{
			  
		   // Only these two static fields are saved; both live on DesignActivity, not on this
		   // fragment.
		   outState.putBoolean( "m_bIsClrDsn" , DesignActivity.m_bIsClrDsn );
		   outState.putInt( "m_nSelectedDsn", DesignActivity.m_nSelectedDsn );
		  
		   super.onSaveInstanceState( outState );
		  
	 }

	 
	  /**
	   * Builds the drag shadow for a row: the design thumbnail with its name, or a color swatch
	   * with the color's name.
	   */
	  class customshadowBuilder extends View.DragShadowBuilder 
	  {
		 
		  Point m_ptSize;
		  int 	m_nPos;
		  ArrayList<ItemDetails> m_image_details;
		  
		  customshadowBuilder( int nPos,
		  					   Point size,
		  					   ArrayList<ItemDetails> image_details ) 
		  {
				 m_ptSize 				= size;
				 m_nPos 				= nPos;
				 m_image_details 		= image_details;
		  }
		 
		 /**
		  * Specifies implementation for drawing the shadow. Draws the shadow
		  * image by enabling it drawn on touch screen .
		  */
		  @Override
		  public void onDrawShadow(Canvas canvas) 
		  {
			  	UserInfo cUserInfo = UserInfo.getInstance();

			  	
			    Paint paint = new Paint();
			    paint.setColor(Color.WHITE);
			    paint.setTextAlign(Paint.Align.CENTER);
			    paint.setTextSize(15);
	
			    // A white rectangle fills the whole shadow first; the picture is drawn inset by 5
			    // pixels inside it.
			    Rect rect = new Rect(0,0, m_ptSize.x, m_ptSize.y);
			    canvas.drawRect(rect, paint);
			    
			    String strName;
			    
			    // The activity's design-drag flag, set by the long press, decides between
			    // thumbnail and color swatch.
			    if( m_dsnActivity.getDsnDragDrop() )
			    {
			    	String strCollID = cUserInfo.m_strArrayCollIDs.get(m_dsnActivity.getSelectedDsnCollection());
			    	String str = getActivity().getFilesDir().toString()+"/DobbyCollection/"+strCollID+"/"+m_image_details.get(m_nPos).getName();
		    		
		    		Bitmap bmp = BitmapFactory.decodeFile(str);
		    		canvas.drawBitmap(bmp, new Rect(0,0, bmp.getWidth(), bmp.getHeight()), new Rect(5,5, m_ptSize.x-5, m_ptSize.y-5), paint);
		    		
		    		strName = m_image_details.get(m_nPos).getName();
		    		// The last four characters are cut, so "Slab.png" is shown as "Slab".
		    		strName = strName.substring( 0, strName.length()-4 );
		    	}
			    else
			    {
			    		// The color's float RGB values are truncated to int for Color.rgb, which
			    		// expects 0 to 255 per channel.
			    		float clr[] = m_image_details.get(m_nPos).getColorValue();
			    		
			    		int nR = (int)clr[0];
			    		int nG = (int)clr[1];
			    		int nB = (int)clr[2];
			    		
		                Paint clrPaint = new Paint();
		                clrPaint.setColor(Color.rgb(nR, nG,nB));
	
		                canvas.drawRect(5,5, m_ptSize.x-5, m_ptSize.y-5, clrPaint);
		                strName = m_image_details.get(m_nPos).getName();
			    }
			     
			    // The name is drawn centered over the image in white.
			    canvas.drawText(strName, m_ptSize.x/2, m_ptSize.y/2, paint);
			    
			    super.onDrawShadow( canvas );
		    }
		  
		  @Override
		  public void onProvideShadowMetrics(Point shadowSize,
		                                     Point shadowTouchPoint) 
		  {
		      shadowSize.set(m_ptSize.x, m_ptSize.y);
		      // The framework passes a point at the origin, so the finger sits at (50, 90) in the
		      // 100 by 100 shadow and the shadow shows above it.
		      shadowTouchPoint.x += 50;
		      shadowTouchPoint.y += 90;
		  }
	 }
	/**
	 * Loads the design at i_nPosition from collId, or from the selected collection when collId is
	 * null. It then refreshes the top panel, the colorway list and the patterns. colorwayPos
	 * becomes active only if the read succeeds.
	 */
	void readDobbyLiteDoc( int i_nPosition , String collId, int colorwayPos)
	{
		UserInfo cUserInfo = UserInfo.getInstance();
	
		// Set before the read, whatever its result.
		DesignActivity.m_bDsnSim = true;
	
	
	 	DobbyLiteDoc		cDobbyLiteDoc 	= m_dsnActivity.getDobbyLiteDoc();
	    ClothData       	cClothData 		= cDobbyLiteDoc.getClothData();
	    
	    // The shared selection is updated before the file is checked or read.
	    DesignActivity.m_nSelectedDsn  	= i_nPosition;
	
	    
	    String strCollID;
	    // A null collId means the spinner's collection; only then is the center pager moved after
	    // a good read.
	    if(collId == null)
	    {
	    	strCollID = cUserInfo.m_strArrayCollIDs.get(m_dsnActivity.getSelectedDsnCollection());
	    }else
	    	strCollID=collId;
	    
	    String[] fileNames = getCollectionFiles(strCollID);
	    // An empty collection has no design to read.
	    if (i_nPosition >= fileNames.length)
	    	return;
	    
	    // Indexing the same directory listing as the rows ties the position to listing order.
	    String strName = getActivity().getFilesDir().toString()+"/DobbyCollection/"+strCollID+"/"+fileNames[i_nPosition];
	    
	    // Create the complete path for the dlt file
	    int nLen = strName.length();
	    // The last four characters are replaced, so ".../Slab.png" becomes ".../Slab.dlt".
	    if( nLen > 0 )
	    {
	    	int nEnd = nLen - 4;
	    	strName = strName.substring(0, nEnd);
	    	strName += ".dlt";
	    }
    	
	    cDobbyLiteDoc.m_strFilePath = strName;
    	// Colorways are cleared first so none from the previous design stay mixed with the new
    	// file's.
    	cClothData.removeAllColorWay();
	    
	    boolean isRead = false;
	    
	    isRead=cDobbyLiteDoc.read_writeDLTFile( null, strName, true );
	    // On a failed read the dialog is shown and nothing is refreshed; the document keeps the
	    // new path and no colorways.
	    if( !isRead )
	    {
			// Create custom dialog object
			final Dialog alertDialog = new Dialog(getActivity(), R.style.FullHeightDialog);
			Window window = alertDialog.getWindow();
			window.setGravity(Gravity.CENTER);

			WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();

			window.getAttributes().windowAnimations = R.style.dialog_animation;

			wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT; // set the width
			wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

			alertDialog.setContentView(R.layout.alert_dialog);

			window.setBackgroundDrawable(new ColorDrawable(
					android.R.color.transparent));

			TextView messageText = (TextView) alertDialog.findViewById(R.id.message);
			messageText.setTextColor(Color.BLACK);
			messageText.setText("File Format not supported");
			messageText.setTextSize(18);
			TextView ok_btn = (TextView) alertDialog.findViewById(R.id.ok);
			ok_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}			
				
			});

			alertDialog.show();
		}
	    else
	    {
	    	// Set before the refresh calls below, which read the cloth data.
	    	cClothData.m_iCurrColorwayIndex = colorwayPos;
		    // setTopDlg sets m_strDesignName, which the next call uses, so this order is needed.
		    setTopDlg();
		
		    FillListRightList(m_strDesignName, i_nPosition,strCollID );
		    
		    if( collId == null )
		    {
		    	CenterImage centerFrag = List_LeftCommu.getCenterImage();
		    	
		    	centerFrag.page.setCurrentItem( i_nPosition, true );
		    	centerFrag.m_nSelected_zoomarray = i_nPosition;
		    }
	    
		    m_dsnActivity.updateYarnPalette();
	    
		    StringOperation strOperation = new StringOperation();
		    
		    //Start: To Update Warp filed and weft edit text,patterns.
		    String strOrgWarpPat = cClothData.getWarpPat();
		    
		    String strWarpPat;
		    {
			    // A pattern containing '[' or ']' is expanded; any other is split into parts and
			    // compressed.
			    int n1 = strOrgWarpPat.indexOf('[');
			    int n2 = strOrgWarpPat.indexOf(']');
			    
			    if(( n1 > -1) || ( n2 > -1))
			    {
			    	strWarpPat = strOperation.expandPattern(strOrgWarpPat);            
			    }
			    else
			    {
			    	List<String> iExtractPattern = new ArrayList();
			    	strOperation.extractIndividualPattern( strOrgWarpPat, iExtractPattern );
			    	strWarpPat = strOperation.CompressPattern(iExtractPattern, -1 , 2 );
			    }
		    }
		    
			String strOrgWeftPat = cClothData.getWeftPat();
			
			String strWeftPat;
		    {
			    int n1 = strOrgWeftPat.indexOf('[');
			    int n2 = strOrgWeftPat.indexOf(']');
				
		    	if(( n1 > -1) || ( n2 > -1))
		    	{
		    		strWeftPat = strOperation.expandPattern(strOrgWeftPat);            
		    	}
		    	else
		    	{
		    		List<String> iExtractPattern = new ArrayList();
		    		strOperation.extractIndividualPattern( strOrgWeftPat, iExtractPattern );
		    		strWeftPat = strOperation.CompressPattern(iExtractPattern, -1 , 2 );
		    	}
		    }
			
			//End: To Update Warp filed and weft edit text,patterns.
			   
			if(cUserInfo.isTab(getActivity()) )
			{
				// Only tablets get their pattern fields updated here; updateInfo updates them on
				// any device.
				m_dsnActivity.updateWarpWeftPat( strWarpPat, strWeftPat  );
			}
	    }
	}

	
	/** 
	 * Sets the current colorway index and refreshes the displayed design info.
	 * 
	 * @param i_nPosition
	 */
	void updateInfo(int i_nPosition) 
	{
	     // Refreshes for a new colorway of the loaded design without reading any file or
	     // rebuilding the colorway list.
	     DobbyLiteDoc		cDobbyLiteDoc 	= m_dsnActivity.getDobbyLiteDoc();
	     ClothData       	cClothData 		= cDobbyLiteDoc.getClothData();
	     
	     // Set before setTopDlg and the pattern reads so they use the chosen colorway.
	     cClothData.m_iCurrColorwayIndex = i_nPosition;
	     
	     setTopDlg();
	     
	     

	     m_dsnActivity.updateYarnPalette();

	     
	     StringOperation strOperation = new StringOperation();
	     String strWarpPat=null,strWeftPat=null;
	     //Start: To Update Warp filed and weft edit text,patterns.
	     int n1=0,n2=0;
	     
	     String strOrgWarpPat = cClothData.getWarpPat();
	     
		     n1 = strOrgWarpPat.indexOf('[');
		     n2 = strOrgWarpPat.indexOf(']');
		     
		     // Same rule as readDobbyLiteDoc: bracketed patterns are expanded, others compressed.
		     if(( n1 > -1) || ( n2 > -1))
		     {
		     	strWarpPat = strOperation.expandPattern(strOrgWarpPat);            
		     }
		     else
		     {
			    	List<String> iExtractPattern = new ArrayList();
			    	strOperation.extractIndividualPattern( strOrgWarpPat, iExtractPattern );
			    	strWarpPat = strOperation.CompressPattern(iExtractPattern, -1 , 2 );
		     }
			 
		     String strOrgWeftPat = cClothData.getWeftPat();
							
				n1 = strOrgWeftPat.indexOf('[');
				n2 = strOrgWeftPat.indexOf(']');
						
						if(( n1 > -1) || ( n2 > -1))
						{
							strWeftPat = strOperation.expandPattern(strOrgWeftPat);            
						}
						else
						{
								List<String> iExtractPattern = new ArrayList();
								strOperation.extractIndividualPattern( strOrgWeftPat, iExtractPattern );
								strWeftPat = strOperation.CompressPattern(iExtractPattern, -1 , 2 );
						}
						
					// Unlike readDobbyLiteDoc, the pattern fields are updated on phones as well.
					m_dsnActivity.updateWarpWeftPat( strWarpPat, strWeftPat  );
					
					//End: To Update Warp filed and weft edit text,patterns.
	}
	
	
	public void onAttach(Activity activity) 
	 {
			super.onAttach(activity);

			// The cast throws ClassCastException if the host activity does not implement
			// List_LeftCommunicator.
			List_LeftCommu = (List_LeftCommunicator) activity;
	 }
	
	
	@Override
	public void onPause() 
	{
			super.onPause();
	}
	
	/**
	 * The host activity implements this to give the fragment the center pane and the top-panel
	 * views.
	 */
	public interface List_LeftCommunicator
	{
		 CenterImage getCenterImage();
		 TextView	 getDesignText();
		 String		 getDesignName();
		 void 		 showSaveAsDialog();
		 TextView    getConstrValue();
		 TextView    getCountValue();
		 TextView    getSizeView();
	}
	
	
	
	
	/**
	 * Builds one row per file name in array order, numbered from 1 and tagged with flag 1 and the
	 * current collection name.
	 */
	public ArrayList<ItemDetails> GetSearchResults(String [] fileNamescol) 
	{
	     ArrayList<ItemDetails> results = new ArrayList<ItemDetails>();
	     int i=1;
		 ItemDetails Item;
		 
		 String strCollectionName = m_dsnActivity.getCollectionName();
		 
		 for(String bitmapFileName :  fileNamescol)
		 {
			 	Item = new ItemDetails();
			 	Item.setName(bitmapFileName);
			 	Item.setNumber(i++);
			 	results.add(Item);
			 	Item.setFlag(1);
			 	
			 	Item.setCollectionName( strCollectionName );
		 }
		return results;
	}
	
	
	/**
	 * Color rows are numbered from 0, carry their RGB value and use flag 0, unlike the design
	 * rows' flag 1.
	 */
	public ArrayList<ItemDetails> GetSearchColorResult(ArrayList<TDSColor> cColors ) 
	{
	     ArrayList<ItemDetails> 	results = new ArrayList<ItemDetails>();
	   
		 ItemDetails Item;
		 TDSColor 	 mClr;
		 
		 for(int nColor = 0 ; nColor < cColors.size() ; nColor++)
		 {
			mClr = cColors.get(nColor);
			
			Item = new ItemDetails();
			Item.setName(mClr.t_ColorName);
			Item.setNumber(nColor);
			Item.setColorValue(mClr.t_RGB);
			Item.setFlag(0);
			results.add(Item);
		 }
		
		return results;
	}
	
	/**
	 * Repeats onCreateView's loading for the selected collection: the first bitmap, then one row
	 * per PNG.
	 */
	public ArrayList<ItemDetails> initializeDesignList()
	{
	    UserInfo cUserInfo = UserInfo.getInstance();
		 
		String strCollID = cUserInfo.m_strArrayCollIDs.get(m_dsnActivity.getSelectedDsnCollection());
		
		String[] fileNames = getCollectionFiles(strCollID);	
		
		if(fileNames.length > 0)
		{
			String strName = getActivity().getFilesDir().toString()+"/DobbyCollection/"+strCollID+"/"+fileNames[0];
			m_bmapDesign = BitmapFactory.decodeFile( strName );
		}
		
		 return GetSearchResults(fileNames);
	}


	public String[] getCollectionFiles(String strCollID) 
	{
		File collectionDir = new File(getActivity().getFilesDir().toString()+"/DobbyCollection/"+strCollID);
		
		FilenameFilter pngFilter = new FilenameFilter()
		 {
		          public boolean accept(File dir, String filename) 
		          {
		        	  // Directories are skipped even when their name ends in .png.
		        	  if( new File(dir, filename).isDirectory() ) 
		        		  return false;
		        	  
		              // The extension test ignores case, so "Slab.PNG" is listed too.
		              return filename.toLowerCase().endsWith(".png");
		          }
		  
		 };
		 
		 String[] fileNamescol = null;
		 // File.list returns null, not an empty array, when the folder is missing or unreadable,
		 // and it guarantees no order. A missing folder is listed as an empty collection.
		 fileNamescol = collectionDir.list(pngFilter);
		 if(fileNamescol == null)
			 fileNamescol = new String[0];
		 return fileNamescol;
	}
	
	/**
	 * it updates yarn parameters on Top panel.
	 * 
	 */
	void setTopDlg()
	{
		//For Design Name:
		
		TextView Designtext = List_LeftCommu.getDesignText();
		
		DobbyLiteDoc		cDobbyLiteDoc 	= m_dsnActivity.getDobbyLiteDoc();
	    ClothData       	cClothData 		= cDobbyLiteDoc.getClothData();
	    
	    Colorway cColorWay 	  = cClothData.getActiveColorway();
	    
		// The name is cut at its first dot, so "Slab.v2.dlt" shows as "Slab"; a name starting with
		// a dot is kept whole.
		String strname = cDobbyLiteDoc.m_strFileName;
		
		int nPos = strname.indexOf('.');
		
		if( nPos > 0 )
			strname = strname.substring(0 , nPos);
		
		Designtext.setText(strname);
		
		m_strDesignName  = strname;
		
		//End:
		
        /****FOR EPI And ppi in list**********/
      
		TextView ConstrText = List_LeftCommu.getConstrValue();
	    
	    String strWarpDensity = String.format("%.2f", cClothData.getWarpDensity());
	    
	    String strWeftDensity = String.format("%.2f",cClothData.getWeftDensity());
	    
	    // Decimals are dropped only when both densities are whole: 60.00 and 48.00 show "60 X 48",
	    // while 60.50 and 48.00 show "60.50 X 48.00".
	    if(strWarpDensity.endsWith("00")&&strWeftDensity.endsWith("00"))
	    {
	    	strWarpDensity = String.format("%.0f", cClothData.getWarpDensity());
	    	
	    	strWeftDensity = String.format("%.0f",cClothData.getWeftDensity());
	    }
	    
		ConstrText.setText(strWarpDensity+" X "+strWeftDensity) ;
		//End	
		
		// For Count Text
		
		TextView CountText = List_LeftCommu.getCountValue();
		
		// Only the first warp and weft yarns are shown; count and ply are truncated, so count 40
		// and ply 2 read "40/2".
		ArrayList<Yarn> warpYarnArr = cColorWay.m_cYarnBoardData.getYarnBoardDataWarp();
		
		float   nWarpYarnPly  = warpYarnArr.get(0).getYarnParameter().getYarnPly();
		float	nWarpYarnCount =  warpYarnArr.get(0).getYarnParameter().getYarnCount();
		
		String strWarpYarnPly =  String.valueOf((int)nWarpYarnPly);
		String strWarpYarnCount =  String.valueOf((int)nWarpYarnCount);
		
		ArrayList<Yarn> weftYarnArr = cColorWay.m_cYarnBoardData.getYarnBoardDataWeft();
		
		float	nWeftYarnPly  	= weftYarnArr.get(0).getYarnParameter().getYarnPly();
		float  	nWeftYarnCount	=  weftYarnArr.get(0).getYarnParameter().getYarnCount();
		
		String strWeftYarnPly =  String.valueOf((int)nWeftYarnPly);
		String	strWeftYarnCount =  String.valueOf((int)nWeftYarnCount);    
		
		CountText.setText(strWarpYarnCount+"/"+strWarpYarnPly+" X "+strWeftYarnCount+"/"+strWeftYarnPly) ;
		
		//End
		
		//For Size view 
		
	    int nBmpWeaveWidth = cClothData.getWeaveData().getWeaveBitmap().getWidth();
		int nBmpWeaveHeight = cClothData.getWeaveData().getWeaveBitmap().getHeight();
		
		int nWarpCount = cClothData.getWarpcount();
		int nWeftCount = cClothData.getWeftcount();
		
		// The larger of weave bitmap size and thread count is used for each direction.
		int nWidth = Math.max(nBmpWeaveWidth, nWarpCount);
		int nHeight = Math.max(nBmpWeaveHeight, nWeftCount);
		
	    // Threads divided by density give inches: 120 ends at 60 per inch is 2.00.
	    float fWarpSize = nWidth/cClothData.getWarpDensity();
	    float fWeftSize = nHeight/cClothData.getWeftDensity();
	    
	    TextView sizeText = List_LeftCommu.getSizeView();
	    
	    sizeText.setText(String.format("%.2f", fWarpSize)+" X "+String.format("%.2f", fWeftSize)+"inch");
		
	}
	
	
	/*  This Function gets all file names in the collection directory (or its type subfolder)
	 *  that start with the given design name.
	 * 
	 * 
	 * @param dsnName ,String argument : Pass file name of which all file names are need to be extracted
	 * 
	 * 
	 */
	
	
	String[] getAllFiles(final String dsnName , String type ,String strCollID )
	{
		 File collectionDir ;
		 if(type!=null)
		 {
			 // A non-null type selects that subfolder of the collection.
			 collectionDir = new File(getActivity().getFilesDir().toString()+"/DobbyCollection/"+strCollID+"/"+type);
		 }
		 else
		 {
			 collectionDir = new File(getActivity().getFilesDir().toString()+"/DobbyCollection/"+strCollID);
		 }
		 
		 
		 FilenameFilter pngFilter = new FilenameFilter()
		 {
			          public boolean accept(File dir, String filename) 
			          {
			        	  if(new File(dir, filename).isDirectory())
			        	  {
			        		  return false;
			        	  }
			        	  
			              // Any file whose name starts with dsnName passes; the test is
			              // case-sensitive.
			              return filename.startsWith(dsnName);
			          }
			  
		 };
		 
		 String[] 	fileNamescol = null;
		 fileNamescol = collectionDir.list(pngFilter);
		 // The order is not defined; FillListRightList sorts the result itself.
		 return fileNamescol;
	}
}
