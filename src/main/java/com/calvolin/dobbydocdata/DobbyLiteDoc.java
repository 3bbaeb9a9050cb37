/*
 * Wraps a ClothData together with the file's path, its name and a modified flag, and passes DLT
 * reads and writes through to it. The Parcelable methods write nothing.
 */
package com.calvolin.dobbydocdata;

import android.content.res.AssetManager;
import android.os.Parcel;
import android.os.Parcelable;

public class DobbyLiteDoc implements Parcelable {
	
	public String m_strFileName;
	public String m_strFilePath;
	public boolean m_bIsDobModify;
	ClothData m_cClothData=new ClothData();
	
	
	public ClothData getClothData() {
		return m_cClothData;
	}
	
	public DobbyLiteDoc(){
		m_bIsDobModify=false;
	}	
	
	public int describeContents() {
		return 0;
	}
	public void writeToParcel(Parcel dest, int flags) {
	
	}
//----To open the dlt file
	public boolean read_writeDLTFile(AssetManager asm,String i_strFilePath, Boolean i_bIsRead)
	{
		m_strFilePath=i_strFilePath;
		
		// The name is the text after the last '/' with its last four characters removed, so
		// "designs/a.dlt" gives "a".
		int nPos = m_strFilePath.lastIndexOf('/');
		m_strFileName =i_strFilePath.substring(nPos+1,i_strFilePath.length());
		m_strFileName=m_strFileName.substring(0, (m_strFileName.length()-4));
		
		return m_cClothData.read_writeDLTFile(asm,i_strFilePath, i_bIsRead);
	}
	
}
