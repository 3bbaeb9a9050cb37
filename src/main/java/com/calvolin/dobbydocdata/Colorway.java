package com.calvolin.dobbydocdata;

import android.graphics.Bitmap;

import com.calvolin.globalstruct.Serialize;

public class Colorway {
	
	public String m_strColorWayname;	
	public YarnBoardData m_cYarnBoardData;	
	int ColorWayIndex;
	Bitmap m_bmpThumbDesign;	
	
	public Colorway() {
		m_strColorWayname="";// - Default empty string name
		m_cYarnBoardData =new YarnBoardData();
	}
	
	/**
	 * The name is copied and the yarn board through its copy constructor. The thumbnail Bitmap is
	 * shared, not copied.
	 */
	public Colorway(Colorway iColorway)
	{
		m_strColorWayname = iColorway.getColorWayName();
		m_cYarnBoardData =new YarnBoardData(iColorway.getYarnBoardData());
		m_bmpThumbDesign = iColorway.getThumbDesign();
	}
	
	/**
	 * Record layout is a one-byte name length, the name bytes, then the yarn board. Read and write
	 * must keep this order.
	 */
	public void SerializeLite(Serialize i_Serlize)
	{
		int nSize;
		byte [] bytebuffer;

		if (i_Serlize.bIsRead)		
		{
			try {
				// read Colorname
				bytebuffer = new byte[i_Serlize.inFile.readByte() & 0xFF];		
				nSize = i_Serlize.inFile.read(bytebuffer);
				m_strColorWayname=new String(bytebuffer, 0, nSize);		
				
				m_cYarnBoardData.SerializeLite(i_Serlize);
				} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		else
		{
			try {
				// Write Colorname string
				nSize = m_strColorWayname.getBytes().length;
				// The length prefix is the encoded byte count in one byte, so the name must encode
				// to at most 255 bytes.
				i_Serlize.outFile.write(nSize);
				i_Serlize.outFile.write(m_strColorWayname.getBytes());
				// The +1 counts the length byte.
				i_Serlize.lFilePos += (nSize+1);
				
				// write Colormdata
				
					m_cYarnBoardData.SerializeLite(i_Serlize);
				
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	public Bitmap getThumbDesign() {
		return m_bmpThumbDesign;
	}
	public void setBmpThumbDesign(Bitmap bmpThumbDesign) {
		this.m_bmpThumbDesign = bmpThumbDesign;
	}
	public YarnBoardData getYarnBoardData() { 
		return m_cYarnBoardData;
	}
	/**
	 * @return the strColorWayname
	 */
	public String getColorWayName() {
		return m_strColorWayname;
	}
	
}
