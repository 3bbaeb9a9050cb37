/*
 * Holds a design's width, height and bitmap, and reads or writes them as one record through a
 * shared Serialize, whose bIsRead flag picks the direction. The record is the width and height as
 * little-endian ints, a 4-byte offset, a 4-byte length, and then the bitmap as PNG bytes. Reading
 * decodes those bytes back into m_cDesBitmap. Writing advances the Serialize's lFilePos by exactly
 * the bytes it outputs, 16 plus the PNG size.
 */
package com.calvolin.dobbydocdata;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calvolin.globalstruct.GlobalData;
import com.calvolin.globalstruct.Serialize;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DesignData {

	int m_nWidth, m_nHeight;
    public Bitmap m_cDesBitmap;
    GlobalData m_cGlobalData;
	//----------------------------------------------------------
	public DesignData()
	{
		m_nWidth=0;
		m_nHeight=0;		
		// Starts as a 1x2 RGB_565 placeholder, so writing before any load still compresses a valid
		// bitmap.
		m_cDesBitmap= Bitmap.createBitmap(1, 2, Bitmap.Config.RGB_565);
		
	}
	
	public void SerializeLite(Serialize i_Serlize)
	{
		//===========================width
		byte [] bytebuffer = new byte[4];
		if (i_Serlize.bIsRead)
		{			
			try {
				// The width is read as 4 little-endian bytes, mirroring the byte swap done on
				// write.
				i_Serlize.inFile.read(bytebuffer);
				ByteBuffer btBuffer  = ByteBuffer.wrap(bytebuffer);
				btBuffer.order(ByteOrder.LITTLE_ENDIAN);							
				m_nWidth = btBuffer.getInt();
				btBuffer.clear();
				
				//===========================Height
				i_Serlize.inFile.read(bytebuffer);
				btBuffer  = ByteBuffer.wrap(bytebuffer);
				btBuffer.order(ByteOrder.LITTLE_ENDIAN);			
				m_nHeight = btBuffer.getInt();	
	            btBuffer.clear();
				
				// start offset of the bitmap block, not needed when reading
				bytebuffer = new byte[4];				
				i_Serlize.inFile.read(bytebuffer);
				m_cGlobalData=new GlobalData();
				m_cGlobalData.getUInt32(bytebuffer);
				
				//===========================m_cDesBitmap				
				i_Serlize.inFile.read(bytebuffer);
				// The length is read as an unsigned 32-bit value, then cast to int to size the
				// buffer for the PNG bytes.
				long lNoOfBytes = m_cGlobalData.getUInt32(bytebuffer);
				
				int nSize = (int)lNoOfBytes;
				bytebuffer = new byte[nSize];
				i_Serlize.inFile.read(bytebuffer);
							
				// decodeByteArray returns null for bytes it cannot decode, and that null then
				// replaces the current bitmap.
				m_cDesBitmap= BitmapFactory.decodeByteArray(bytebuffer, 0, bytebuffer.length);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else 
		{
			try {				
					
				// Swaps the byte order, then ByteBuffer writes big-endian, so the file gets
				// little-endian. For example, width 400 (0x190) is stored as 90 01 00 00. The
				// swapped value goes into a local, so m_nWidth keeps its value.
				int b1 = (m_nWidth >> 0) & 0xff;
				int b2 = (m_nWidth >> 8) & 0xff; 
				int b3 = (m_nWidth >> 16) & 0xff;
				int b4 = (m_nWidth >> 24) & 0xff;		
				int nTemp = b1 << 24 | b2 << 16 | b3 << 8 | b4 << 0;
				
				ByteBuffer b = ByteBuffer.allocate(4);
			    b.putInt(nTemp);			
				byte[] result = b.array();
				
				i_Serlize.outFile.write(result);
				i_Serlize.lFilePos += 4;	
				
				
				// Same swap for height, also into the local.
				b1 = (m_nHeight >> 0) & 0xff;
				b2 = (m_nHeight >> 8) & 0xff; 
				b3 = (m_nHeight >> 16) & 0xff;
				b4 = (m_nHeight >> 24) & 0xff;		
				nTemp = b1 << 24 | b2 << 16 | b3 << 8 | b4 << 0;				
						
			    b = ByteBuffer.allocate(4);
			    b.putInt(nTemp);			
				result = b.array();				
				
				i_Serlize.outFile.write(result);
				i_Serlize.lFilePos += 4;	
				//===========================m_cDesBitmap	
				long lStartOffeSet = i_Serlize.lFilePos;
				byte offsetBytes[] = new byte[4];
				if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
					  for (int i = 0; i < 4; i++) {
					    offsetBytes[i] = (byte) (lStartOffeSet % 256);
					    lStartOffeSet = lStartOffeSet / 256;
					  }
					}
				i_Serlize.outFile.write(offsetBytes);
				i_Serlize.lFilePos += 4;
				
				//***************BITMAP
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				m_cDesBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);							
				byte[] pngBytes = baos.toByteArray();
				long lNoOfBytes = pngBytes.length;			
				// lFilePos is advanced by the PNG size before the length and data are written; the
				// total still matches the bytes output.
				i_Serlize.lFilePos += lNoOfBytes;
				byte lengthBytes[] = new byte[4];
				// The length is written least significant byte first, so a 1000-byte PNG gives E8
				// 03 00 00. On a big-endian device it is four zero bytes.
				if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
					  for (int i = 0; i < 4; i++) {
						  lengthBytes[i] = (byte) (lNoOfBytes % 256);
						  lNoOfBytes = lNoOfBytes / 256;
					  }
					}
				
				i_Serlize.outFile.write(lengthBytes);
				i_Serlize.lFilePos += 4;

				i_Serlize.outFile.write(pngBytes);
				
			} catch (Exception e) {
				e.printStackTrace();
				// The caller's save must fail too: the record in the file is incomplete.
				throw new RuntimeException(e);
			}			
		}		
	}
	
}
