/*
 * Serializable record for one search hit: a collection's name and id, a design name, new and
 * selected flags, a count, and lists of design names, DLT strings, design ids and thumbnail
 * bitmaps.
 */
package com.calvolin.JSONCommunicator;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchResult implements Serializable {
	
	
	public String strDesignName;
	public String strCollectionName;
	public String strCollectionId;
	public boolean isNew;
	public boolean isSelected;
	public int nCount;
	public ArrayList<String> strDesNameArr;
	public ArrayList<String> strDesDLTArr;
	public ArrayList<String> strDesIdArr;	
		 
	public ArrayList<Bitmap> thunbList; 	
	 
}
