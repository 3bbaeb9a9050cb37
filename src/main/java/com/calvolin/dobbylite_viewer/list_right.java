/*
 * Shows a list of colorway items for the current design and routes taps and long presses on them
 * to the rest of the design screen. A tap records the chosen colorway in the adapter, this
 * fragment, the document's cloth data and a static field on DesignActivity. It then either
 * rewrites the selected slot of the center fragment's comparison list, when that fragment is in
 * list-pager mode, or reloads the selected zoom view's bitmaps. A long press starts a drag whose
 * text payload names the colorway, with a custom 100×100 shadow. onAttach must run before any tap,
 * because the tap handler calls the activity through the callback interface stored there.
 */
package com.calvolin.dobbylite_viewer;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.calvolin.JSONCommunicator.UserInfo;
import com.calvolin.dobbydocdata.ClothData;
import com.calvolin.dobbydocdata.DobbyLiteDoc;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class list_right extends Fragment
{
	View rightView;	
	int m_nselection_combo;
	ListView m_rightListView;
	ItemListWeaveAdapter		baseAdpWeave; 
	EditText designSearchText;
	DesignActivityCommunicator m_dsnActivity;
    Bitmap m_bmapWeave;
	
    /**
     * Backing rows for the list; it is handed to the adapter in onCreateView, and every handler
     * below reads it by the clicked row position.
     */
    ArrayList<ItemDetails> m_image_details_clrWay = new ArrayList<ItemDetails>();
  
    Boolean m_bAddNewColorWay = false;
    
    
    List_RightCommunicator List_RightCommu;
	    // Container Activity must implement this interface
	    public interface List_RightCommunicator {
	    	 public void updateYarnPalette();
	    	 public CenterImage getCenterImage();
	    	 public String getWeftPattern();
		     public String getWarpPattern();

	    }
	    
    @Override 
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
    }
    
    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	// The host is also cast to DesignActivity here, so this fragment only works inside that
    	// activity.
    	m_dsnActivity = (DesignActivity) getActivity();
    	
    	DobbyLiteDoc cDobbyLiteDoc = m_dsnActivity.getDobbyLiteDoc();		
		
		ClothData cClothData = cDobbyLiteDoc.getClothData();
		
		// The weave bitmap is read once per view creation, from the document the activity holds at
		// that moment.
		m_bmapWeave = cClothData.getWeaveData().getWeaveBitmap();
    	
        rightView = inflater.inflate(R.layout.list_right, container, false);           
        
        m_rightListView = (ListView) rightView.findViewById(R.id.ListColorWay);
        designSearchText = (EditText) rightView.findViewById(R.id.editText_listleft_search);
        designSearchText.setTextColor(Color.BLACK);
        designSearchText.setBackgroundResource(R.layout.searchbar_border);
          designSearchText.setTextSize(getResources().getDimension(R.dimen.Toggle_button_text_size));
          designSearchText.setHint("Search ");
          designSearchText.setHintTextColor(Color.LTGRAY);              
          designSearchText.setGravity(Gravity.CENTER);
          designSearchText.requestFocus();
          designSearchText.requestFocusFromTouch();
        
        // The adapter is built on the fragment's own colorway list, so rows and the handlers'
        // position lookups refer to the same entries.
        baseAdpWeave = new ItemListWeaveAdapter(this, m_image_details_clrWay); 
        m_rightListView.setAdapter(baseAdpWeave);
                
        m_rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3)
			{
			   	DobbyLiteDoc cDobbyLiteDoc = m_dsnActivity.getDobbyLiteDoc();		
	    		
	    		ClothData cClothData = cDobbyLiteDoc.getClothData();
				  
	    		// The same position is stored in four places: the adapter's highlight, this
	    		// fragment, the cloth data's current colorway index and DesignActivity's static
	    		// selection, which other screens read.
	    		baseAdpWeave.setSelection(position);				
	    		m_nselection_combo = position;
	    		
	    		cClothData.m_iCurrColorwayIndex = position;
	    		DesignActivity.m_nSelectedColorWay = cClothData.m_iCurrColorwayIndex;
	    		CenterImage centerImg = List_RightCommu.getCenterImage();
	    		
	    		// In list-pager mode every branch below returns early, so the yarn palette refresh
	    		// at the end of this handler only runs outside pager mode.
	    		if(centerImg.islistpager)
	    		{
	    			// Scans the center list for an entry that already shows this design, colorway
	    			// and collection; if one exists, the selected slot is left unchanged.
	    			boolean isExist = false;
	    			for(int i = 0;i< centerImg.zoom_list.size();i++)
		    		{
	    				String data = centerImg.zoom_list.get(i);
	    				if(!centerImg.isNumber(data))
	    				{
	    					// Non-numeric entries have the form "path,designIndex,colorwayIndex";
	    					// the first token is skipped and the other two are compared.
	    					StringTokenizer getToken = new StringTokenizer(data,",");
	    					String s = (String) getToken.nextElement();
	    					String designIndex = (String) getToken.nextElement();
	    					int colorwayIndex = Integer.parseInt(getToken.nextElement().toString());	    					
	    					// A token entry matches only when design, colorway and collection ID
	    					// all agree; a plain numeric entry stands for the base colorway, so it
	    					// can only match when position is 0.
	    					if((DesignActivity.m_nSelectedDsn == Integer.parseInt(designIndex)) && (position == colorwayIndex) && (centerImg.strCollIDforList.get(i).equals(centerImg.strCollID)))
			    			{
			    				isExist = true;
			    				break;
			    			}	    					
	    				}	    					
	    				else if(DesignActivity.m_nSelectedDsn == Integer.parseInt(data) && (centerImg.strCollIDforList.get(i).equals(centerImg.strCollID)) && position==0)
		    			{
		    				isExist = true;
		    				break;
		    			}
		    		}
	    			 // Row 0 is the base colorway, which is stored as just the design index rather
	    			 // than a path triple.
	    			 if(position == 0)
			    		{
	    				 if(!isExist)
			    		 {
			    			 // zoom_list and pdf_doc_Array are parallel lists, so both are
			    			 // replaced at the same index before the center adapter is told to
			    			 // redraw.
			    			 centerImg.zoom_list.set(centerImg.m_nselectedListItem,String.valueOf(DesignActivity.m_nSelectedDsn));
			    		 	 centerImg.pdf_doc_Array.set(centerImg.m_nselectedListItem, centerImg.UpdatepdfDocObject(position));
			    		 	 ((ItemListCenterAdapter) centerImg.listCenter.getAdapter()).notifyDataSetChanged();	
			    		}
			    		return ;
			    	}
	    			else
	    			{
	    			 // The selected slot may hold a bare design index or a full triple; each case
	    			 // builds the new triple differently.
	    			 String strEntry = centerImg.zoom_list.get(centerImg.m_nselectedListItem);	 
	    			 if(centerImg.isNumber(strEntry))
	    			 {
	    				 	if(!isExist)
	    				 	{
	    					 // Example: the slot holds "5" and row 2 is tapped, so the entry
	    					 // becomes "<row 2 best-fit path>,5,2", keeping the slot's design
	    					 // index.
	    					 strEntry = m_image_details_clrWay.get(position).getStrBestFitPath()+","+strEntry+","+String.valueOf(position);
	    					 
	    		 				centerImg.zoom_list.set(centerImg.m_nselectedListItem,strEntry);
	    		 				centerImg.pdf_doc_Array.set(centerImg.m_nselectedListItem, centerImg.UpdatepdfDocObject(position));
	    		 				((ItemListCenterAdapter) centerImg.listCenter.getAdapter()).notifyDataSetChanged();	
	    				 	}	    					                        			
	    					return ;
	    			 }
	    			 
	    			 // For an existing triple, only the design index is kept; the path and
	    			 // colorway are replaced, so "p1,5,1" with row 3 tapped becomes "p3,5,3".
	    			 StringTokenizer separate = new StringTokenizer(strEntry,",");
						String s = (String) separate.nextElement();
						String designIndex = (String) separate.nextElement();
						Integer.parseInt(separate.nextElement().toString());
						if(!isExist)
	    				{						 
							strEntry = m_image_details_clrWay.get(position).getStrBestFitPath()+","+designIndex+","+String.valueOf(position);
		    					 
		    		 		centerImg.zoom_list.set(centerImg.m_nselectedListItem,strEntry);
		    		 		centerImg.pdf_doc_Array.set(centerImg.m_nselectedListItem, centerImg.UpdatepdfDocObject(position));	
		    		 		((ItemListCenterAdapter) centerImg.listCenter.getAdapter()).notifyDataSetChanged();
	    				}
	    					return;
					
	    			}
	    		}
	    			   
	    		{
		    		// Outside pager mode, the currently selected zoom view gets the row's best-fit
		    		// image as its original and the row's zoom image, decoded from file, as its
		    		// zoom bitmap.
		    		if(centerImg.m_centerZoomView!=null)
		    		{	        		    			
		    			int nPos = position;
						String replacedstr = m_image_details_clrWay.get(nPos).getStrBestFitPath().replace("BestFit","ZoomImage");
		    		
			    		centerImg.m_centerZoomView[centerImg.m_nSelected_zoomarray].setOrgBitmap(m_image_details_clrWay.get(nPos).getStrBestFitPath(), 0, 0);
			    		String strpath = m_image_details_clrWay.get(nPos).getStrZoomPath();
			    		centerImg.m_centerZoomView[centerImg.m_nSelected_zoomarray].m_org_zoomBmp = strpath;
						centerImg.m_centerZoomView[centerImg.m_nSelected_zoomarray].bitmap_zoom = BitmapFactory.decodeFile(strpath);
		    		}
	    		}
				UserInfo cUserInfo = UserInfo.getInstance();
			 		
			 	// The yarn palette is refreshed only on tablet layouts, as UserInfo reports them.
			 	if(cUserInfo.isTab(getActivity()))
					List_RightCommu.updateYarnPalette();
			}					
			
		});
        
        
        m_rightListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
        {
    	    // When LongClick Occured it gives the chance to Dragging              
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,long arg3) 
			{
				// When the center fragment's icons are visible, the long press starts no drag, but
				// true is still returned, so the press is consumed either way.
				CenterImage center = (CenterImage)getActivity().getFragmentManager().findFragmentById(R.id.center_Fragment);	
				if(!center.iconVisible) {
					((ItemListWeaveAdapter)m_rightListView.getAdapter()).setSelection(position);
					((ItemListWeaveAdapter)m_rightListView.getAdapter()).notifyDataSetChanged();
					m_nselection_combo = position;
				    m_dsnActivity.setWeaveDragDrop(false);
				    // The item text is always "bestFitPath,index,position"; drop targets can split
				    // it on commas, as the tap handler does with center list entries.
				    ClipData.Item item = new ClipData.Item(m_image_details_clrWay.get(position).getStrBestFitPath()+","+m_image_details_clrWay.get(position).getIndex()+","+position);
					String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
					ClipData dragdata;
					// Row 0 is labelled with only its index, matching the bare numeric form the
					// center list uses for the base colorway.
					if(position > 0)
					    dragdata  =new ClipData(m_image_details_clrWay.get(position).getStrBestFitPath()+","+m_image_details_clrWay.get(position).getIndex()+","+position, mimeTypes, item);
					else
						dragdata  =new ClipData(String.valueOf(m_image_details_clrWay.get(position).getIndex()), mimeTypes, item);
					// Instantiates the drag shadow builder.
					
					Point ptSize = new Point();
					ptSize.set(100, 100);
					// The shadow builder gets the row position and the list, so it draws this
					// row's own image or colour.
					customshadowBuilder shadow = new customshadowBuilder(position, ptSize,m_image_details_clrWay);
		
					// Starts the drag
					arg1.startDrag(dragdata, shadow, arg1, 0);
					
				}
				return true;
			}
		});
        
        return rightView; 
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
      // Saves DesignActivity's static flag under a fixed key; onCreate does not read it back.
      outState.putBoolean("m_bIsWeaveClrway", DesignActivity.m_bIsWeaveClrway);
      super.onSaveInstanceState(outState);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The stored callback is what the tap handler later uses for getCenterImage and
        // updateYarnPalette.
        List_RightCommu = (List_RightCommunicator) activity;
    }
    @Override
    public void onPause()
    {
        super.onPause();   
    }
    /**
     * Builds items from the .png files in the app's private Weave folder, in the order File.list
     * returns them.
     */
    private ArrayList<ItemDetails> GetSearchResults()
    {
        ArrayList<ItemDetails> results = new ArrayList<ItemDetails>();
        String strWeave[];
        String strInternalDir = getActivity().getApplicationContext().getFilesDir().toString();
        String strPath = strInternalDir+"/Weave";
        File WeaveDir = new File(strPath);
        strWeave = WeaveDir.list();
       
        for (int i=0; i<strWeave.length;i++)
        {

        	if(strWeave[i].endsWith(".png"))
         {
		        ItemDetails item_details = new ItemDetails();
		        item_details.setName(strWeave[i]);
		        // The number is the file's index in the full listing, not among the PNGs, so
		        // [a.png, b.txt, c.png] gives numbers 0 and 2.
		        item_details.setNumber(i);
		        item_details.setFlag(0);
		        results.add(item_details);
        	}

        }
        return results;
    }
    
    /**
     * Draws a fixed-size drag preview: a white square, then either a design thumbnail or a colour
     * swatch inset by 5 pixels, and the item name centred on top.
     */
    class customshadowBuilder extends View.DragShadowBuilder
	{
		Point m_ptSize;
		int m_nPos;
		ArrayList<ItemDetails> m_image_details;
		customshadowBuilder(int nPos, Point size,ArrayList<ItemDetails> image_details)
		{
			m_ptSize = size;
			m_nPos = nPos;
			m_image_details = image_details;
		}

		@Override
		public void onDrawShadow(Canvas canvas) 
		{
			float[] clr;
			UserInfo cUserInfo  = UserInfo.getInstance();
			Paint clrPaint;
			clrPaint = new Paint();
			clrPaint.setColor(Color.WHITE);
			clrPaint.setTextAlign(Paint.Align.CENTER);
			clrPaint.setTextSize(15);
			Rect rect = new Rect(0,0,m_ptSize.x,m_ptSize.y);
			canvas.drawRect(rect, clrPaint);
			String strName;
			
			// In design drag mode, the thumbnail is loaded from the selected collection's folder
			// under the app's files directory, using the item name as the file name.
			if(m_dsnActivity.getDsnDragDrop())
			{
				String strCollID = cUserInfo.m_strArrayCollIDs.get(m_dsnActivity.getSelectedDsnCollection());
				String str = getActivity().getFilesDir().toString()+"/DobbyCollection/"+strCollID+"/"+m_image_details.get(m_nPos).getName();
				Bitmap bmp = BitmapFactory.decodeFile(str);
				canvas.drawBitmap(bmp,new Rect(0,0,bmp.getWidth(),bmp.getHeight()), new Rect(5, 5, m_ptSize.x -5, m_ptSize.y -5), clrPaint);
				strName = m_image_details.get(m_nPos).getName();
				// The last four characters are dropped, so "d12.png" is labelled "d12".
				strName = strName.substring(0, strName.length()-4);
				
			}
			else
			{
				clr = m_image_details.get(m_nPos).getColorValue();
				int nR, nG, nB;
				// Colour components are stored as floats and truncated to ints for Color.rgb, so
				// 200.9 becomes 200.
				nR = (int)clr[0]; nG = (int)clr[1]; nB = (int)clr[2];
				Paint fillPaint = new Paint();
				// Draws Rectangle and Color Filled.
				fillPaint.setColor(Color.rgb(nR, nG, nB));
				canvas.drawRect(5.0f, 5.0f, m_ptSize.x - 5, m_ptSize.y-5, fillPaint);
				strName = m_image_details.get(m_nPos).getName();
			}
			canvas.drawText(strName, m_ptSize.x/2, m_ptSize.y/2, clrPaint);

			super.onDrawShadow(canvas);
		}

		@Override
		public void onProvideShadowMetrics(Point shadowSize,
				Point shadowTouchPoint) 
		{
			shadowSize.set(m_ptSize.x,m_ptSize.y);
			// The touch point is shifted right by 50 and down by 90 from whatever it holds on
			// entry, which moves the shadow relative to the finger.
			shadowTouchPoint.x = shadowTouchPoint.x + 50;
			shadowTouchPoint.y = shadowTouchPoint.y + 90;
		}

	}
}
