/*
 * Builds the rows of the center fragment's stacked zoom list, one row per entry of the fragment's
 * zoom_list, which is kept in step with pdf_doc_Array and strCollIDforList by index. Each row
 * tiles a design image across the fragment's width and a share of its height, and may overlay
 * close and grabber icons. Touching the close area removes the entry from all three lists. When
 * one entry is left, the fragment swaps the list for its pager and opens that design.
 */
package com.calvolin.dobbylite_viewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class ItemListCenterAdapter extends ArrayAdapter<String> {
	CenterImage center;
	private LayoutInflater l_Inflater;

	int m_nIndex = -1;

	public ItemListCenterAdapter(CenterImage centerImage, int id, ArrayList<String> arr) {
		super(centerImage.getActivity().getBaseContext(), id,arr);
		l_Inflater = LayoutInflater.from(centerImage.getActivity().getBaseContext());
		center = centerImage;
	}

	void setSelection(int index) {
		m_nIndex = index;
		notifyDataSetChanged();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		String strpath = center.getActivity().getFilesDir().toString()+"/DobbyCollection/"+center.strCollIDforList.get(position)+"/BestFit/";
		
		// A new row is inflated on every call and convertView is not used, so each bind decodes
		// and tiles its image again.
		View  view = l_Inflater.inflate(R.layout.center_listview_adapter, null);
		view.setTag(position);
		
		String imgFile;
				
		Bitmap NewBitMap;
		final ImageView img = (ImageView) view.findViewById(R.id.icon);

		// Row height is the fragment height divided by the number of open entries, capped at
		// three: one entry fills it, two take half each, three or more take a third.
		switch (center.zoom_list.size()) {
		case 1:
			// An entry is either a plain index into the collection's BestFit files, or a
			// comma-separated string whose first token is a full file path; parsing the second
			// form fails and routes it to the catch branch.
			try {
				int pos = Integer.parseInt(center.zoom_list.get(position));
				imgFile = strpath+center.getCollectionFilesBycollection(center.strCollIDforList.get(position),pos);
				NewBitMap = BitmapFactory.decodeFile(imgFile);
				NewBitMap = TiledBitmap(center.nWd, center.nHt, NewBitMap);
				img.setImageBitmap(NewBitMap);
				NewBitMap = null;
			} catch(Exception e) {
				StringTokenizer separate = new StringTokenizer(center.zoom_list.get(position), ",");
				String strBestFitFile = (String) separate.nextElement();
				NewBitMap = BitmapFactory.decodeFile(strBestFitFile);
				NewBitMap = TiledBitmap(center.nWd, center.nHt, NewBitMap);
				img.setImageBitmap(NewBitMap);
				NewBitMap = null;
			}
			break;

		case 2:
			try {
				int pos = Integer.parseInt(center.zoom_list.get(position));
				imgFile = strpath+center.getCollectionFilesBycollection(center.strCollIDforList.get(position),pos);
				NewBitMap = BitmapFactory.decodeFile(imgFile);
				NewBitMap = TiledBitmap(center.nWd, center.nHt/2, NewBitMap);
				img.setImageBitmap(NewBitMap);
				NewBitMap = null;
			} catch(Exception e) {
				StringTokenizer separate = new StringTokenizer(center.zoom_list.get(position), ",");
				String strBestFitFile = (String) separate.nextElement();
				NewBitMap = BitmapFactory.decodeFile(strBestFitFile);
				NewBitMap = TiledBitmap(center.nWd, center.nHt/2, NewBitMap);
				img.setImageBitmap(NewBitMap);
				NewBitMap = null;
			}
			break;

		default:
			try {
				int pos = Integer.parseInt(center.zoom_list.get(position));
				imgFile = strpath+center.getCollectionFilesBycollection(center.strCollIDforList.get(position),pos).substring(0, center.getCollectionFilesBycollection(center.strCollIDforList.get(position),pos).length());
				NewBitMap = BitmapFactory.decodeFile(imgFile);
				NewBitMap = TiledBitmap(center.nWd, center.nHt/3, NewBitMap);
				img.setImageBitmap(NewBitMap);
				NewBitMap = null;
			} catch(Exception e) {
				StringTokenizer separate = new StringTokenizer(center.zoom_list.get(position), ",");
				String strBestFitFile = (String) separate.nextElement();
				NewBitMap = BitmapFactory.decodeFile(strBestFitFile);
				NewBitMap = TiledBitmap(center.nWd, center.nHt/3, NewBitMap);
				img.setImageBitmap(NewBitMap);
				NewBitMap = null;
			}
			break;
			
		}
		
		// touching the close icon removes this row from the zoom list
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The hit zone matches where TiledBitmap draws the close icon, 70 pixels in
					// from the right edge at a third of the height, with a 55-pixel allowance
					// above it; e.g. in a 300-pixel row any touch with y above 45 near the right
					// edge counts.
					int mViewHeight = v.getHeight()/3;
					int mViewWidth = v.getWidth() - 70;
					
					    int xLocation = (int) event.getX();
					    int yLocation = (int) event.getY();  
					    
					    if(xLocation > mViewWidth && (yLocation + 55/**grabber TOP width**/) > mViewHeight) {
					    	// The same index is removed from all three lists so they stay aligned
					    	// by position.
					    	center.zoom_list.remove(position);
					    	center.pdf_doc_Array.remove(position);
					    	center.strCollIDforList.remove(position);
							notifyDataSetChanged();
							// With a single entry left the icons are hidden and the pager replaces
							// the list, opened at that entry's design index.
							if(center.zoom_list.size() == 1){
								center.iconVisible=false;	
								try {
									int pos = Integer.parseInt(center.zoom_list.get(0));
									if(center.islistpager){
									center.centerImgLL.removeView(center.listCenter);
									center.centerImgLL.addView(center.page);
									center.page.setCurrentItem(pos, true);
									center.islistpager = false;
									}
								} catch(Exception e) {
									// In the comma form the second token holds the design index
									// for the pager.
									StringTokenizer separate = new StringTokenizer(center.zoom_list.get(0), ",");
					                String s = (String) separate.nextElement();
					 				int designIndex = Integer.parseInt(separate.nextElement().toString());					
									center.centerImgLL.removeView(center.listCenter);
									center.centerImgLL.addView(center.page);
									center.page.setCurrentItem(designIndex, true);
									center.islistpager = false;
					 			}
							}
					    }
													
				}
				// Returning false leaves the touch unconsumed, so other handlers still receive it.
				return false;
			}
		});
		
		return view;
		
	}

	Bitmap TiledBitmap(int nWd, int nHt, Bitmap srcBmp) {

		Paint p = new Paint();
		int nSrcWd = srcBmp.getWidth();
		int nSrcHt = srcBmp.getHeight();

		Bitmap bmp = Bitmap.createBitmap(nWd, nHt, Bitmap.Config.ARGB_8888);

		Canvas cv = new Canvas(bmp);
		// Copies start at multiples of the source size, and the canvas clips any overhang past nWd
		// or nHt.
		for (int i = 0; i < nWd; i += nSrcWd) {
			for (int j = 0; j < nHt; j += nSrcHt) {
				 cv.drawBitmap(srcBmp, i, j, p);
			}
		}
		
		/*** setting icons into canvas**/
		
		if(center.iconVisible){
			Bitmap ClearBmp = BitmapFactory.decodeResource(center.getResources(),R.drawable.close_button);
			cv.drawBitmap(ClearBmp, nWd-70, nHt/3, p);
			Bitmap GrabBmp = BitmapFactory.decodeResource(center.getResources(),R.drawable.grabber);		
			cv.drawBitmap(GrabBmp, 20, nHt/3, p);
		}
				
		return bmp;
	}
     
}
