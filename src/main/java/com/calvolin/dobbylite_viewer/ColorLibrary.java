/*
 * Loads named colours from a binary palette file in the app's internal files directory. getColors
 * parses the file into the shared cColors list and returns that same list; nothing in this class
 * clears cColors, so each call adds to the colours of earlier calls.
 */
package com.calvolin.dobbylite_viewer;

import android.content.Context;

import com.calvolin.dobbydocdata.TDSColor;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class ColorLibrary 
{
	ArrayList <TDSColor> cColors;
	String m_strInternal;
	String fileNames[];	
	
	ColorLibrary(Context dsnContext)
	{
		cColors	= new ArrayList <TDSColor> ();
		m_strInternal = dsnContext.getFilesDir().toString();
	}

	public ArrayList <TDSColor> getColors(String strName)
	{
		ReadClrFile(strName);
		return cColors;
	}
	
	/**
	 * Each record is a length byte and that many name bytes, then a record version byte, then
	 * three little-endian floats read into t_HSV and three into t_RGB; records with a version
	 * above 1 also carry a second length-prefixed string, which is read and dropped.
	 */
	void  ReadClrFile(String strName)
	{
		String		strPath = m_strInternal +"/Palette/"+strName;
		InputStream inStream =null;
		try
		{
			inStream = new FileInputStream(strPath);
		} 
		catch (Exception e1)
		{
			// If the file is missing or can't be opened, cColors stays unchanged.
			e1.printStackTrace();
		}
		if (inStream!=null)
		{
			try
			{
				DataInputStream	file	= new DataInputStream(inStream);
				// i counts the bytes consumed, and parsing stops once it reaches this starting
				// available() count less 11.
				int				dwSize	= file.available();
				dwSize -= 11;
				int i = 0;
				int clrVer;
				int nVersion = 1;
				int nByte = 0;
				byte[] floatbuffer = new byte[4];
				while (i < dwSize)
				{
					if (nVersion == 1)
					{
						TDSColor t_Color	= new TDSColor();
						byte[]	byteClrName	= new byte[file.read()];
						i++;
						nByte = file.read(byteClrName);
						String strClrName = new String(byteClrName,0,nByte);
						t_Color.t_ColorName	= strClrName;
						i += nByte;
						clrVer = file.read();
						i++;
						nByte = file.read(floatbuffer);
						ByteBuffer clr = ByteBuffer.wrap(floatbuffer);
						clr.order(ByteOrder.LITTLE_ENDIAN);
						t_Color.t_HSV[0]	= clr.getFloat();
						i+=nByte;
						 nByte = file.read(floatbuffer);
						 clr = ByteBuffer.wrap(floatbuffer);
						clr.order(ByteOrder.LITTLE_ENDIAN);
						t_Color.t_HSV[1]	= clr.getFloat();
						i+=nByte;
					     nByte = file.read(floatbuffer);
						 clr = ByteBuffer.wrap(floatbuffer);
						clr.order(ByteOrder.LITTLE_ENDIAN);
						t_Color.t_HSV[2]	= clr.getFloat();
						i+=nByte;
						 nByte = file.read(floatbuffer);
						 clr = ByteBuffer.wrap(floatbuffer);
						clr.order(ByteOrder.LITTLE_ENDIAN);
						t_Color.t_RGB[0]	= clr.getFloat();
						i+=nByte;
					     nByte = file.read(floatbuffer);
						 clr = ByteBuffer.wrap(floatbuffer);
						clr.order(ByteOrder.LITTLE_ENDIAN);
						t_Color.t_RGB[1]	= clr.getFloat();
						i+=nByte;
						 nByte = file.read(floatbuffer);
						 clr = ByteBuffer.wrap(floatbuffer);
						clr.order(ByteOrder.LITTLE_ENDIAN);
						t_Color.t_RGB[2]	= clr.getFloat();
						i+=nByte;

						if (clrVer > 1)
						{
							byte[]	byteClrName1	= new byte[file.read()];
							i++;
							nByte = file.read(byteClrName1);
							String strClrName1 = new String(byteClrName1,0,nByte);
							i += nByte;
						}
						// A colour is added only after every field of its record has been read.
						cColors.add(t_Color);
					}
				}
			}
			catch (Exception e)
			{
				// A short or damaged file ends up here; for example, read() returns -1 at end of
				// file, so the name array gets a negative size. Colours added before that are
				// kept.
				e.printStackTrace();
			}
		}
	}
	
	}
