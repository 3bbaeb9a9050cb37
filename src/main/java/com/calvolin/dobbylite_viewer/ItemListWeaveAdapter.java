/*
 * Binds the weave list for the list_right fragment, showing each item as a repeating texture
 * behind its image view and marking the row chosen through setSelection with a border. Flag 1
 * items carry their bitmap in memory and are labelled with their position. Flag 0 items are loaded
 * by name from the Weave folder in the app's files directory and labelled with the name minus its
 * last four characters.
 */
package com.calvolin.dobbylite_viewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ItemListWeaveAdapter extends BaseAdapter {

	/**
	 * Static, so all instances share the list from the latest constructor call.
	 */
	private static ArrayList<ItemDetails> itemDetailsList;

	private LayoutInflater l_Inflater;
	list_right m_listRight;
	int m_nIndex;
	int m_nFilterPos;

	public ItemListWeaveAdapter(list_right listRight, ArrayList<ItemDetails> results) {
		itemDetailsList = results;
		m_listRight = listRight;
		l_Inflater = LayoutInflater.from(listRight.getActivity().getApplicationContext());
	}
	
	void setSelection(int index){
		m_nIndex = index;
		notifyDataSetChanged();
	}

	public int getCount() {
		return itemDetailsList.size();
	}

	public Object getItem(int position) {
		return itemDetailsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = l_Inflater.inflate(R.layout.imagetxt, null);
			holder = new ViewHolder();
			holder.txt_itemName = (TextView) convertView.findViewById(R.id.name);
			holder.itemImage = (ImageView) convertView.findViewById(R.id.photo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String strFileName = itemDetailsList.get(position).getName();
		
		int nCheck = itemDetailsList.get(position).getFlag();
		
		if (nCheck == 1 ){
			holder.txt_itemName.setText(String.valueOf(position));
			
			Bitmap myBitmap = itemDetailsList.get(position).getBitmap();
			// REPEAT on both axes tiles the bitmap across the whole image view instead of
			// stretching it.
			BitmapDrawable TileMe = new BitmapDrawable(myBitmap);
			TileMe.setTileModeX(Shader.TileMode.REPEAT);
			TileMe.setTileModeY(Shader.TileMode.REPEAT);
			holder.itemImage.setBackgroundDrawable(TileMe);
		}else if (nCheck == 0 ){
			int nLen = strFileName.length();
			// Empty names skip the trim, which would otherwise produce a negative end index.
			if (nLen > 0){
				int nEnd = nLen - 4;
				strFileName = strFileName.substring(0, nEnd);
			}
			holder.txt_itemName.setText(strFileName);
				String strName;
				strName = m_listRight.getActivity().getApplication().getFilesDir().toString() + "/Weave/" +itemDetailsList.get(position).getName();
			Bitmap myBitmap = BitmapFactory.decodeFile(strName);
			BitmapDrawable TileMe = new BitmapDrawable(myBitmap);
			TileMe.setTileModeX(Shader.TileMode.REPEAT);
			TileMe.setTileModeY(Shader.TileMode.REPEAT);
			holder.itemImage.setBackgroundDrawable(TileMe);
		}
		
		// m_nIndex starts at 0, so the first row is highlighted until setSelection is called.
		if(m_nIndex == position)
			convertView.setBackgroundResource(R.layout.selected_weaveitem_border_right);
		else
			convertView.setBackgroundResource(R.layout.selected_weaveitem_border_un);

		return convertView;
	}

	static class ViewHolder {
		TextView txt_itemName;
		ImageView itemImage;
	}
}
