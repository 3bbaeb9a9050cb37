/*
 * Adapter that shows one black text row for each string in the list passed in, hiding the
 * extension of colour file names. getView inflates a fresh row for each position and stores the
 * row's TextView as its tag.
 */
package com.calvolin.dobbylite_viewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CollectionAdapter extends BaseAdapter
{
	private Context context;
	ArrayList <String> CollectionList ;
	TextView collectionTV;
	
	 /**
	  * Keeps a reference to the caller's list, not a copy.
	  */
	 CollectionAdapter(Context context, ArrayList<String> CollectionList) {
		    	this.context = context;
		    	this.CollectionList = CollectionList;		            
		    }
	
	@Override
	public int getCount()
	{
		return CollectionList.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return  CollectionList.get(arg0);
	}

	@Override
	public long getItemId(int arg0)
	{
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;		
		LayoutInflater inflater = LayoutInflater.from(context);
		// convertView is not reused, so each call inflates a new row.
		view=inflater.inflate(R.layout.design_action_spinner_text,null);
		collectionTV = (TextView) view.findViewById(R.id.CollectionTextView);
		String		strName	= CollectionList.get(position);
		// Only a lower- or upper-case .clr ending is stripped, and the cut is at the first dot:
		// "blue.dark.clr" shows as "blue".
		if (strName.endsWith(".clr") || strName.endsWith(".CLR"))
		{
			int		nPos;
			nPos	= strName.indexOf('.');
			strName	= strName.substring(0,nPos);
			
		}
		collectionTV.setText(strName);
		collectionTV.setTextColor(context.getResources().getColor(R.color.Black));
		view.setTag(collectionTV);
		return view;
	}

}
