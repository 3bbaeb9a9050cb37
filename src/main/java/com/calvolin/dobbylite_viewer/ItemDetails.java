/*
 * Holds the data for one list row: names, list position and colour-way combo index, zoom and
 * best-fit file paths, a collection name, a row-kind flag, a colour-way bitmap and a three-float
 * colour. Apart from setColorValue, each accessor stores or returns its field as given.
 */
package com.calvolin.dobbylite_viewer;

import android.graphics.Bitmap;

public class ItemDetails
{
	 String strZoomPath; // zoom file path
	 String strBestFitPath; // Best fit file path
     private int index; //index of colorway combo box
     private String name;  // display name
    
     String strCollectionName;
     private int iNumber; // no in the list
     private int nFlag; // row kind: 1 for an image row, 0 for a colour or weave file
     Bitmap  m_cColorWayBitMap;
     float[] fVal;
     
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getStrBestFitPath() {
		return strBestFitPath;
	}
	public void setStrBestFitPath(String strBestFitPath) {
		this.strBestFitPath = strBestFitPath;
	}
	public String getStrZoomPath() {
		return strZoomPath;
	}
	public void setStrZoomPath(String strZoomPath) {
		this.strZoomPath = strZoomPath;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getNumber() {
		return iNumber;
	}
	public void setNumber(int iNumber) {
		this.iNumber = iNumber;
	}
	public void setFlag(int nflag)
	{
		this.nFlag = nflag;
	}
	public int getFlag()
	{
		return nFlag;
	}
	
	public void setBitmap(Bitmap cColorWayBitMap)
	{
		m_cColorWayBitMap = cColorWayBitMap;
	}
	public Bitmap  getBitmap()
	{
		return m_cColorWayBitMap;
	}
	
	/**
	 * Copies the first three entries into a new array, so later edits to fColor don't reach this
	 * row; fColor needs at least three entries.
	 */
	public void setColorValue(float[] fColor)
	{
		fVal = new float[3];
		fVal[0] = fColor[0]; 
		fVal[1] = fColor[1];
		fVal[2] = fColor[2];
	}
	/**
	 * Returns the stored array itself, or null before setColorValue is called; ColorStripeView
	 * reads the entries as red, green and blue.
	 */
	public float[]  getColorValue()
	{
		return fVal;
	}
	public String getCollectionName() {
		return strCollectionName;
	}
	public void setCollectionName(String strCollectionName) {
		this.strCollectionName = strCollectionName;
	}
    
}
