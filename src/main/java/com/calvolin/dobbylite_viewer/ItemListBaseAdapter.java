/*
 * Binds the design list. Each row shows a name and, depending on the item's flag, either a
 * thumbnail tiled from a design image in the selected collection's folder or a solid colour
 * swatch. The activity supplies the selected collection index and the center fragment, whose zoom
 * views mark bookmarked rows with a small overlay. filter records the first matching row, and the
 * next getView call scrolls the list there once. setSelection records the highlighted row, and
 * both methods trigger a rebind through notifyDataSetChanged.
 */
package com.calvolin.dobbylite_viewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolin.JSONCommunicator.UserInfo;

import java.util.ArrayList;

public class ItemListBaseAdapter extends BaseAdapter {

	/**
	 * Static, so every instance reads the list passed to the most recently constructed adapter.
	 */
	private static ArrayList<ItemDetails> itemDetailsList;
	
	private LayoutInflater l_Inflater;
	UserInfo m_cUserInfo;
	DesignActivity m_context;

	/**
	 * Row drawn with the selected border; as an int field it starts at 0, so the first row is
	 * highlighted until setSelection is called.
	 */
	int m_nIndex;
	int m_nFilterPos;

	public ItemListBaseAdapter(DesignActivity context, ArrayList<ItemDetails> results) {
		m_context = context;
		itemDetailsList = results;
		l_Inflater = LayoutInflater.from(context);
		m_nFilterPos = 0;
	}
	
	void setSelection(int index){
		m_nIndex = index;
		notifyDataSetChanged();
	}

	public int getCount() {
		return itemDetailsList.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		return (getCount() != 0) ? getCount() : 1;
	}

	public Object getItem(int position) {
		return itemDetailsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		m_cUserInfo = UserInfo.getInstance();
		
		ViewHolder holder;

		// Reuses the recycled row and its cached child views when the list hands one back,
		// inflating only for new rows.
		if (convertView == null) {
			convertView = l_Inflater.inflate(R.layout.imagetxt, null);
			holder = new ViewHolder();
			holder.txt_itemName = (TextView) convertView.findViewById(R.id.name);
			holder.itemImage = (ImageView) convertView.findViewById(R.id.photo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String strFileName;
		int nCheck = itemDetailsList.get(position).getFlag();
		
		// Flag 1 rows drop the last four characters of the name for display, e.g. "silk.png" shows
		// as "silk".
		if (nCheck == 1){
			strFileName = itemDetailsList.get(position).getName();
			int nLen = strFileName.length();
			int nEnd = nLen - 4;
			strFileName = strFileName.substring(0, nEnd);
		}else
			strFileName = itemDetailsList.get(position).getName();

		holder.txt_itemName.setText(strFileName);
		
		if (nCheck == 1){
			// The image is read from a folder named after the collection ID at the activity's
			// selected collection index.
			String strCollID = m_cUserInfo.m_strArrayCollIDs.get(m_context.m_nSelectedDsnCollection);
			String strName = m_context.getFilesDir().toString() + "/DobbyCollection/" + strCollID + "/" + itemDetailsList.get(position).getName();
			Bitmap srcBmp = BitmapFactory.decodeFile(strName);
			
			Paint p = new Paint();
			int nWd = (int)m_context.getResources().getDimension(R.dimen.ListImage);
			int nHt = (int)m_context.getResources().getDimension(R.dimen.ListImage);
			int nSrcWd = srcBmp.getWidth();
			int nSrcHt = srcBmp.getHeight();
			
			Bitmap bmp = Bitmap.createBitmap(nWd, nHt, Bitmap.Config.ARGB_8888);
			
			Canvas cv = new Canvas(bmp);		
			// Repeats the source at steps of its own size until the square is covered; e.g. a
			// 100-pixel square and a 40-pixel source draw at 0, 40 and 80, and the canvas edge
			// clips the last copy.
			for (int i = 0; i < nWd; i+= nSrcWd) {
				for (int j = 0; j < nHt; j+= nSrcHt) {
					cv.drawBitmap(srcBmp, i, j, p);
				}
			}
			
//			code for bookmarking the design
			CenterImage center =  (CenterImage) m_context.getFragmentManager().findFragmentById(R.id.center_Fragment);
			 // The fragment's zoom views are indexed by the same position as this list, and a
			 // bookmarked design gets a 15-by-15 marker in the top-left corner.
			 if (center.m_centerZoomView!=null && center.m_centerZoomView[position].bookmarked) {
				        Bitmap bmp_bk = BitmapFactory.decodeResource(m_context.getResources(),R.drawable.bk);
				        cv.drawBitmap(Bitmap.createScaledBitmap(bmp_bk, 15, 15, true), 0, 0, p);
				 }
			 holder.itemImage.setImageBitmap(bmp);
			 holder.itemImage.setId(position);
		}else if (nCheck == 0){
			float[] clr = itemDetailsList.get(position).getColorValue();
			holder.itemImage.setBackgroundColor(Color.rgb((int)clr[0], (int)clr[1], (int)clr[2]));
			holder.itemImage.setId(position);
		}
		
		ListView leftList = (ListView) parent;
		// A non-zero match scrolls the list once, at the next row bind, so the user can scroll
		// away from it. A match at index 0 cannot be told apart from "no filter", so it does not
		// scroll.
		if (m_nFilterPos != 0) {
			leftList.setSelection(m_nFilterPos);
			m_nFilterPos = 0;
		}
		
		if(m_nIndex == position)
			convertView.setBackgroundResource(R.layout.selected_weaveitem_border_right);
		else
			convertView.setBackgroundResource(R.layout.selected_weaveitem_border_un);
		
		return convertView;
	}
	
	static class ViewHolder {
		public TextView txt_itemName;
		public ImageView itemImage;
	}
	
	public void filter(String charText) {

		// The substring check is case-sensitive and only the first matching index is kept; with no
		// match m_nFilterPos keeps its previous value, and empty text resets it to 0.
		if (charText.length() != 0) {
			for (int i = 0; i < itemDetailsList.size(); i++) {
				ItemDetails Item = itemDetailsList.get(i);
				
				if (Item.getName().contains(charText)) {
					m_nFilterPos = i;
					break;
				}
			}

		} else {
			m_nFilterPos = 0;
		}
		notifyDataSetChanged();
	}
	
	public void notifyDataSetChanged() {
		    super.notifyDataSetChanged();
	}	

	 
    public static Bitmap loadBitmapFromView(ImageView v) {
        // Renders the view at the size from its layout params, so those must be explicit positive
        // pixel sizes rather than the wrap or match constants.
        Bitmap b = Bitmap.createBitmap(v.getLayoutParams().width, v.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
        v.draw(c);
        return b;
    }
}
