/*
 * Supplies the grid cells for the bookmark screen from the shared bookmark list. getView reuses a
 * cell's views through ViewHolder and sets the design name. It then builds a fresh square
 * thumbnail by tiling the design's png from its collection folder, and a selected item also gets a
 * small bk badge in the top-left corner.
 */
package com.calvolin.dobbylite_viewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvolin.JSONCommunicator.UserInfo;

import java.util.ArrayList;

class ShowBookmark_adapter extends BaseAdapter
{
    /**
     * Static, so each new adapter replaces the list that every instance reads.
     */
    private static ArrayList<Bookmark_data> bookmarkList;
    private LayoutInflater l_Inflater;
    
    ShowBookmar 		m_context;
    UserInfo m_cUserInfo;


    public ShowBookmark_adapter(ShowBookmar context, ArrayList<Bookmark_data> results)
    {
        m_context 						= context;
        bookmarkList 	= results;
        l_Inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return bookmarkList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return bookmarkList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so they change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

    	m_cUserInfo = UserInfo.getInstance();

        ViewHolder holder;
        if (convertView == null)
        {
            convertView = l_Inflater.inflate(R.layout.imagetxt, null);
            holder = new ViewHolder();
            holder.txt_itemName = (TextView) convertView.findViewById(R.id.name);
            holder.itemImage = (ImageView) convertView.findViewById(R.id.photo);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        Bookmark_data bookmark = bookmarkList.get(position);	    	
    	holder.txt_itemName.setText(bookmark.getStrDsnName());
    	
    	// The thumbnail source is <files>/DobbyCollection/<collection id>/<design name>.png.
    	String strName  = m_context.getFilesDir().toString()+"/DobbyCollection/"+bookmark.getStrColId()+"/"+bookmark.getStrDsnName()+".png";
    	Bitmap srcBmp = BitmapFactory.decodeFile(strName);
        Bitmap bmp;
    	Paint p = new Paint();
		int nWd =  (int)(m_context.getResources().getDimension(R.dimen.ListImage));
 		int nHt =  (int)(m_context.getResources().getDimension(R.dimen.ListImage));
 				    		
		int nSrcWd = srcBmp.getWidth();
		int nSrcHt = srcBmp.getHeight();
		
 		// Width and height both come from the ListImage dimension, so the thumbnail is square.
 		bmp = Bitmap.createBitmap(nWd, nHt, Bitmap.Config.ARGB_8888);
    	Canvas cv = new Canvas(bmp);
	    	
	    // Tile the design image over the thumbnail
	    for(int i=0; i< nWd; i = i+nSrcWd)
	    	 for(int j=0; j< nHt; j = j+nSrcHt)
	    	    cv.drawBitmap(srcBmp, i, j, p);
	    	
		if(bookmark.isSelected()){
			
			Bitmap bmp_bk = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.bk);
			// The badge is scaled to 15 by 15 and drawn at the top-left after the tiles, so it
			// sits on top of them.
			Bitmap scaledbk = Bitmap.createScaledBitmap(bmp_bk, 15, 15, true);
			cv.drawBitmap(scaledbk, 0,0, p);
		}
		
		holder.itemImage.setImageBitmap(bmp);
        return convertView;
    }

    static class ViewHolder
    {
        TextView txt_itemName;
        ImageView itemImage;
    }
}
