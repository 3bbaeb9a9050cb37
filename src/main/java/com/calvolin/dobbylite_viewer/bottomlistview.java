/*
 * Shows a horizontal strip of colorway thumbnails and lets the user pick or drag one onto the
 * center design view. AddList rebuilds the strip from m_image_details_clrWay, and each item view's
 * id is its index into that list, which the click and drag handlers use to find it again. A click
 * stores the colorway in the document's ClothData. In list-pager mode it then rewrites the
 * selected zoom_list entry of the center fragment; otherwise it loads the colorway's bitmaps into
 * the selected zoom view and refreshes the yarn palette. A long click starts a drag whose shadow
 * customshadowBuilder draws. The host activity must be a DesignActivity that also implements
 * BottomListCommunicator.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvolin.JSONCommunicator.UserInfo;
import com.calvolin.dobbydocdata.ClothData;
import com.calvolin.dobbydocdata.DobbyLiteDoc;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class bottomlistview extends Fragment {


	/**
	 * Host activity, cast in onCreateView; it supplies the document and the drag-drop flags.
	 */
	DesignActivityCommunicator m_dsnActivity;
	/**
	 * Callbacks the host activity must implement; onAttach casts the activity to this type, so an
	 * activity without it throws ClassCastException on attach.
	 */
	public  interface BottomListCommunicator 
	{ 
		public void updateYarnPalette() ;
		public CenterImage getCenterImage();
    	public String getWeftPattern();
    	public String getWarpPattern();
	}
	/**
	 * Assigned in onAttach, so it is available before onCreateView runs.
	 */
	BottomListCommunicator BotmListCommu;

	/**
	 * Backing list for the strip; onCreateView replaces it with an empty list, so it has to be
	 * filled after view creation and before AddList is called.
	 */
	ArrayList<ItemDetails> 	m_image_details_clrWay=new  ArrayList<ItemDetails>();
	Bitmap 					m_bmapWeave;
	Boolean 				m_bAddNewColorWay = false;
	/**
	 * The one highlighted item view; whichever view takes its place first gets the unselected
	 * border back.
	 */
	View 					m_selectedView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	EditText designSearchText;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,	Bundle savedInstanceState) 	{
		final View rootView = inflater.inflate(R.layout.bottomlistview, container, false);

		m_dsnActivity = (DesignActivity)getActivity();
		m_image_details_clrWay=new  ArrayList<ItemDetails>();

		designSearchText=(EditText)rootView.findViewById(R.id.editText_search);
		designSearchText.setTextColor(Color.BLACK);
		designSearchText.setBackgroundResource(R.layout.searchbar_border);	
		designSearchText.setTextSize(getResources().getDimension(R.dimen.Toggle_button_text_size));
		designSearchText.setHint("Search ");
		designSearchText.setHintTextColor(Color.LTGRAY);
		designSearchText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		designSearchText.requestFocus();
		designSearchText.requestFocusFromTouch();
		designSearchText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		// Clears the static flag held on DesignActivity each time this view is created.
		DesignActivity.m_bIsWeaveClrway = false;
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		// Stores the static flag and the current search text under these keys.
		outState.putBoolean("m_bIsWeaveClrway", DesignActivity.m_bIsWeaveClrway);
		super.onSaveInstanceState(outState);

		outState.putCharSequence("designSearchText", designSearchText.getText());
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        BotmListCommu=(BottomListCommunicator)activity;
    }	

	@Override
	public void onPause() 
	{
		super.onPause();
	}
	
	
	/*
	 * Adds the colorway images to the horizontal linear layout, each tiled into a list-sized thumbnail.
	 * 
	 * onLongClickListener on the each items for Drag/Drop to center view
	 * onClickListener on the each items to change the colorway on center Image view 
	 */
	int 			i;
	/**
	 * Clears the layout first, so calling it again replaces the items rather than appending. Each
	 * added item takes the highlight in turn, so once the loop ends the last item is shown as
	 * selected.
	 */
	void AddList()
	{
		LayoutInflater 	l_Inflater;

		l_Inflater = LayoutInflater.from(getActivity().getApplicationContext());

		final LinearLayout HSVBotWeave = (LinearLayout)getActivity().findViewById(R.id.HoriBotWeaveScrollLayout);
		HSVBotWeave.removeAllViews();
		
		for(i=0; i < m_image_details_clrWay.size(); i++)
		{
			final View 		itemView = l_Inflater.inflate(R.layout.weaveimg_txt, null);
			ItemListBaseAdapter.ViewHolder 	holder = new ItemListBaseAdapter.ViewHolder();
			holder.txt_itemName = (TextView) itemView.findViewById(R.id.name);
			holder.itemImage = (ImageView) itemView.findViewById(R.id.photo);

			itemView.setTag(holder);
			// The view id equals the list position; both click and drag handlers rely on this to
			// index m_image_details_clrWay.
			itemView.setId(i);

			holder.txt_itemName.setText(""+i);

			// tile the item's bitmap into a list-sized thumbnail
			Bitmap srcBmp = m_image_details_clrWay.get(i).getBitmap();
			Paint p = new Paint();			
			
			// Thumbnails are square, with the same dimension resource used for both sides.
			int nWd = (int) getActivity().getResources().getDimension(R.dimen.ListImage);
			int nHt = (int) getActivity().getResources().getDimension(R.dimen.ListImage);
			int nSrcWd = srcBmp.getWidth();
			int nSrcHt = srcBmp.getHeight();
			
			final Bitmap bmp = Bitmap.createBitmap(nWd,nHt, Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(bmp);
			
			// This i is local to the tiling loop, not the field. Copies are placed at steps of the
			// source size from the origin, and copies past the edge are clipped: a 100px thumbnail
			// with a 30px source draws at 0, 30, 60 and 90 on each axis, 16 copies, with the last
			// row and column cut to 10px.
			for (int i=0; i<nWd; i+=nSrcWd)
				for (int j=0; j<nHt; j+=nSrcHt)
				{
					cv.drawBitmap(srcBmp, i, j, p);
				}
			
			holder.itemImage.setImageBitmap(bmp);
			HSVBotWeave.addView(itemView);

			// mark the newly added item as selected
			if(m_selectedView != null)	
				m_selectedView.setBackgroundResource(R.layout.selected_weaveitem_border_un);
			m_selectedView = itemView;
			itemView.setBackgroundResource(R.layout.selected_weaveitem_border);

			// Long click starts dragging the item to the center view
			itemView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(final View v) {
					// The drag only starts when the center fragment's iconVisible is false; the
					// long click is consumed either way.
					CenterImage center = (CenterImage) getActivity().getFragmentManager().findFragmentById(R.id.center_Fragment);
					if (!center.iconVisible) {
					m_dsnActivity.setWeaveDragDrop(false);

					// creating clipbord to hold the weave path, index of colorway and icon position in the list grid.
					ClipData.Item 		item = new ClipData.Item(m_image_details_clrWay.get(itemView.getId()).getStrBestFitPath()+","+m_image_details_clrWay.get(itemView.getId()).getIndex()+","+itemView.getId());
					String[] 	mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
					ClipData 	dragdata; 
					
					// Items after the first use the same text as the clip label, while the first
					// item's label is only its index.
					if(itemView.getId()>0)
					    dragdata = new ClipData(m_image_details_clrWay.get(itemView.getId()).getStrBestFitPath()+","+m_image_details_clrWay.get(itemView.getId()).getIndex()+","+itemView.getId(), mimeTypes, item);
                    else
					    dragdata = new ClipData(""+m_image_details_clrWay.get(itemView.getId()).getIndex(), mimeTypes, item);	
						// The shadow is a square whose side is the thumbnail width.
						Point ptSize = new Point();
						ptSize.set(nWd, nWd);
					customshadowBuilder shadowbuilder = new customshadowBuilder(itemView.getId(),ptSize,m_image_details_clrWay);
					itemView.startDrag(dragdata, shadowbuilder, itemView, 0);
					}
					return true;
				}
			});

			itemView.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
					DobbyLiteDoc cDobbyLiteDoc = m_dsnActivity.getDobbyLiteDoc();	
					ClothData 		cClothData =cDobbyLiteDoc.getClothData();

					// Stores the choice both in the document and in the static field on
					// DesignActivity.
					cClothData.m_iCurrColorwayIndex = itemView.getId();
					DesignActivity.m_nSelectedColorWay = cClothData.m_iCurrColorwayIndex;

					CenterImage 			centerImg 	= BotmListCommu.getCenterImage();
					// In list-pager mode each zoom_list entry is either a bare design index, which
					// means colorway 0, or "path,designIndex,colorwayIndex"; strCollIDforList
					// holds the collection id for each entry at the same position.
					if(centerImg.islistpager)
					{
						String 		data;
						Boolean 	isExist=false;
						// isExist turns true only for an entry that matches the selected design,
						// this colorway and the current collection; that is the only path that
						// reaches the break, so the search stops at the first match.
						for(int i=0;i<centerImg.zoom_list.size();i++)
						{
							data=centerImg.zoom_list.get(i);
							boolean isNumber = centerImg.isNumber(data);
							if(!isNumber)
							{
								StringTokenizer getToken = new StringTokenizer(data,",");
								String s = (String)getToken.nextElement();
								String designIndex=(String)getToken.nextElement();
								// The third token is the colorway index; the first token, a path,
								// is not used.
								int colorwayIndex=Integer.parseInt(getToken.nextElement().toString());
								if(DesignActivity.m_nSelectedDsn!=Integer.parseInt(designIndex))
								{
									continue;
								}
								else if(itemView.getId()!=colorwayIndex)
								{
									continue;
								}
								else if(!centerImg.strCollIDforList.get(i).equals(centerImg.strCollID))
								{
									continue;
								}
								isExist=true;
							}
							else
							{
								// A bare number can match only when the clicked item is colorway
								// 0.
								if(DesignActivity.m_nSelectedDsn!=Integer.parseInt(data))
								{
									continue;
								}
								else if(!centerImg.strCollIDforList.get(i).equals(centerImg.strCollID))
								{
									continue;
								}
								else if(itemView.getId()!=0)
								{
									continue;
								}
								isExist=true;
							}
							break;
						}
						// For any colorway other than the first, the selected entry becomes
						// "path,designIndex,colorway", and the design index comes from the entry
						// itself. An entry "4" clicked with item 2 becomes "bestFitPath,4,2".
						if(itemView.getId()!=0){
						String strEntry = centerImg.zoom_list.get(centerImg.m_nselectedListItem);
						boolean isNumber = centerImg.isNumber(strEntry);
						if(isNumber)
						{
							if(!isExist)
							{
								String new_data=m_image_details_clrWay.get(itemView.getId()).getStrBestFitPath()+","+strEntry+","+String.valueOf(itemView.getId());
								centerImg.zoom_list.set(centerImg.m_nselectedListItem, new_data);
								// pdf_doc_Array is kept parallel to zoom_list, so both are set at
								// the same index before the adapter is told to redraw.
								centerImg.pdf_doc_Array.set(centerImg.m_nselectedListItem, centerImg.UpdatepdfDocObject(itemView.getId()));
								((ItemListCenterAdapter)centerImg.listCenter.getAdapter()).notifyDataSetChanged();
							}
						}
						else
						{
							StringTokenizer getToken = new StringTokenizer(strEntry,",");
							getToken.nextElement();
							String designIndex=(String)getToken.nextElement();

							if(!isExist)
							{
								String new_data=m_image_details_clrWay.get(itemView.getId()).getStrBestFitPath()+","+designIndex+","+String.valueOf(itemView.getId());
								centerImg.zoom_list.set(centerImg.m_nselectedListItem, new_data);
								centerImg.pdf_doc_Array.set(centerImg.m_nselectedListItem, centerImg.UpdatepdfDocObject(itemView.getId()));
								((ItemListCenterAdapter)centerImg.listCenter.getAdapter()).notifyDataSetChanged();
							}
						}
						}else //first colorway: store just the design index
						{
							// Here the stored value is DesignActivity.m_nSelectedDsn, not the
							// design index parsed from the entry.
							if(!isExist)
							{
								centerImg.zoom_list.set(centerImg.m_nselectedListItem, String.valueOf(DesignActivity.m_nSelectedDsn));
								centerImg.pdf_doc_Array.set(centerImg.m_nselectedListItem, centerImg.UpdatepdfDocObject(itemView.getId()));
								((ItemListCenterAdapter)centerImg.listCenter.getAdapter()).notifyDataSetChanged();
							}
						}
					}
					else
					{
						// The zoom view array is indexed by the center fragment's selected slot.
						if (centerImg.m_centerZoomView !=  null)
						{
							// load the colorway's best-fit bitmap in the center view
							centerImg.m_centerZoomView[centerImg.m_nSelected_zoomarray].setOrgBitmap(m_image_details_clrWay.get(itemView.getId()).getStrBestFitPath(), 0, 0);
							// and its zoom bitmap
							String 				strpath = m_image_details_clrWay.get(itemView.getId()).getStrZoomPath();
							centerImg.m_centerZoomView[centerImg.m_nSelected_zoomarray].m_org_zoomBmp=strpath;
							// Stores the path and the decoded bitmap together so they stay in
							// step.
							centerImg.m_centerZoomView[centerImg.m_nSelected_zoomarray].bitmap_zoom=BitmapFactory.decodeFile(strpath);
						}

						// Yarn palette also changes with respect to the color way
						BotmListCommu.updateYarnPalette();
					}

					// Moves the highlight to the clicked view, the same way AddList does.
					if(m_selectedView != null)	
						m_selectedView.setBackgroundResource(R.layout.selected_weaveitem_border_un);
					m_selectedView = v;
					v.setBackgroundResource(R.layout.selected_weaveitem_border);
				}
			});
		}
	}

	/*
	Custom Drag shadow builder class 
	*/
	class customshadowBuilder extends View.DragShadowBuilder
	{
		/**
		 * Size of the shadow in pixels, also used as the bounds of the drawn background.
		 */
		Point 					m_ptSize;
		/**
		 * Position of the dragged item in m_image_details.
		 */
		int 					m_nPos;
		/**
		 * The fragment's own list, passed in rather than copied.
		 */
		ArrayList<ItemDetails> 	m_image_details;

		customshadowBuilder(int nPos, Point size, ArrayList<ItemDetails> image_details)
		{
			m_ptSize = size;
			m_nPos = nPos;
			m_image_details = image_details;
		}

		@Override
		public void onDrawShadow(Canvas canvas) {

			UserInfo cUserInfo = UserInfo.getInstance();

			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);
			// A size of 15 is in pixels, since setTextSize on Paint does no density scaling.
			paint.setTextSize(15);

			Rect rect = new Rect(0,0,m_ptSize.x,m_ptSize.y);
			// The whole shadow is first filled white; the content that follows is inset 5px, which
			// leaves a white border.
			canvas.drawRect(rect, paint);
			String		strName = "";
			// In design drag mode the thumbnail is loaded from
			// filesDir/DobbyCollection/<collection id>/<name> and scaled into the inset area;
			// otherwise a solid color swatch is drawn.
			if (m_dsnActivity.getDsnDragDrop())
			{
				String strCollID = cUserInfo.m_strArrayCollIDs.get(m_dsnActivity.getSelectedDsnCollection());
				String str = getActivity().getFilesDir().toString() + "/DobbyCollection/"+strCollID+"/"+m_image_details.get(m_nPos).getName();
				Bitmap bmp = BitmapFactory.decodeFile(str);
				canvas.drawBitmap(bmp, new Rect(0,0,bmp.getWidth(),bmp.getHeight()),
						new Rect(5,5,m_ptSize.x-5,m_ptSize.y-5), paint);
				strName = m_image_details.get(m_nPos).getName();
				// Drops the last four characters, so "weave01.png" becomes "weave01"; a name
				// shorter than four characters would throw StringIndexOutOfBoundsException.
				strName = strName.substring(0, strName.length()-4);
			}
			else
			{
				 
			// The float components are truncated to ints for Color.rgb, which expects values from
			// 0 to 255.
			float [] 			clr = m_image_details.get(m_nPos).getColorValue();
			int 				nR = (int)clr[0];
			int 				nG = (int)clr[1];
			int 				nB = (int)clr[2];
			Paint 				clrPaint = new Paint();
			clrPaint.setColor(Color.rgb(nR, nG, nB));
			canvas.drawRect(5, 5, m_ptSize.x-5, m_ptSize.y-5, clrPaint);	
			strName = m_image_details.get(m_nPos).getName();
			}
			// The text is centered horizontally, and its baseline sits at the vertical middle.
			canvas.drawText(strName,  m_ptSize.x/2,  m_ptSize.y/2, paint); 
			super.onDrawShadow(canvas);
		}

		@Override
		public void onProvideShadowMetrics(Point shadowSize,
				Point shadowTouchPoint) {

			// The reported size matches m_ptSize, so everything drawn inside it is visible.
			shadowSize.set(m_ptSize.x, m_ptSize.y);

			// The touch point marks where the finger sits inside the shadow, so adding 50 and 90
			// shifts the shadow up and to the left of the finger, relative to the value it arrives
			// with.
			shadowTouchPoint.x += 50;
			shadowTouchPoint.y += 90;
		}		
	}
}
