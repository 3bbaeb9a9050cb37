/*
 * Loads every file under the assets folder "Predefine" into a list of PredefineYarn, one entry per
 * listed file, in listing order. Each file is a little-endian binary record whose layout depends
 * on a float version at its start. Fields that are added or dropped across versions are read and
 * thrown away so the stream stays aligned. Only the width, height, pixel data bytes and bound
 * rectangles are kept. The list is stored in predefineYarnArray and also returned.
 */
package com.calvolin.Simulation;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Rect;

import com.calvolin.globalstruct.Serialize;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class PredefineYarnSerialization  {

	Context context;
	ArrayList<PredefineYarn> predefineYarnArray=null ;
    static final int	MAX_YARN_CLR = 5;
    
	public PredefineYarnSerialization(Context cont) {	
		super();
		context =cont;			
	}
	public ArrayList<PredefineYarn> readYPDFile()
	{		
		AssetManager assetManager = context.getAssets();
		
		try {			
			  
				// If listing fails, the field is not reset, so the method returns its earlier
				// value, which is null on a first call.
				String[] PredefineFiles = assetManager.list("Predefine");
				 // An IOException from open inside the loop jumps to the outer catch, ending the
				 // loop and returning the files collected so far.
				 predefineYarnArray = new ArrayList<PredefineYarn>(PredefineFiles.length);
		    for(int j = 0; j < PredefineFiles.length; j++){
				
				PredefineYarn tempPredefYarn = new PredefineYarn();
				InputStream inStream = assetManager.open("Predefine/"+PredefineFiles[j]);
				if (inStream != null)
				{
				
				ByteBuffer 	   btBuffer;
				byte []        bytebuffer;
				int            nSize;
				
				byte []        byDataColorIndex;
				try {
							
				Serialize cSerialize = new Serialize();						
				cSerialize.inFile = new DataInputStream(inStream);			
				

				// read version number
				bytebuffer = new byte[4];					
				cSerialize.inFile.read(bytebuffer);
				btBuffer  = ByteBuffer.wrap(bytebuffer);
				btBuffer.order(ByteOrder.LITTLE_ENDIAN);				
				// Every later branch tests this value; for example, a version 2.5 file takes the
				// <3.0, <4.0, >1.0 and <6.0 branches.
				float fExtractedVersion = btBuffer.getFloat();
	            btBuffer.clear();
				
				// read Title string
				nSize = cSerialize.inFile.readByte();
				bytebuffer = new byte[nSize];
				// The two floats sit between the length byte and the title bytes, so they must be
				// consumed before the title is read.
				if (fExtractedVersion < 3.0)	
				{
					// older files carry two extra float values here
					bytebuffer = new byte[4];					
					cSerialize.inFile.read(bytebuffer);
					btBuffer  = ByteBuffer.wrap(bytebuffer);
					btBuffer.order(ByteOrder.LITTLE_ENDIAN);
					btBuffer.getFloat();	
		            btBuffer.clear();
					
					bytebuffer = new byte[4];					
					cSerialize.inFile.read(bytebuffer);
					btBuffer  = ByteBuffer.wrap(bytebuffer);
					btBuffer.order(ByteOrder.LITTLE_ENDIAN);					
					btBuffer.getFloat();	
		            btBuffer.clear();
				}
				bytebuffer = new byte[nSize];
			    // The title is decoded and dropped, and reading it only advances the stream; nSize
			    // becomes the count read, which can be less than asked.
			    nSize = cSerialize.inFile.read(bytebuffer);
				new String(bytebuffer, 0, nSize);					
				// read yarn data
				bytebuffer = new byte[4];
				cSerialize.inFile.read(bytebuffer);
				btBuffer  = ByteBuffer.wrap(bytebuffer);
				btBuffer.order(ByteOrder.LITTLE_ENDIAN);					
				// A 4-byte int follows the title and is skipped.
				btBuffer.getInt();	
				
				// Files before 3.0 also carry a second length-prefixed string, which is read and
				// dropped.
				if (fExtractedVersion < 3.0)
				{
					nSize = cSerialize.inFile.readByte();
					bytebuffer = new byte[nSize];
					nSize = cSerialize.inFile.read(bytebuffer);
					new String(bytebuffer, 0, nSize);
				}
				
				// m_nYarnCount
				if (fExtractedVersion < 4.0)
				{
					bytebuffer = new byte[4];
					cSerialize.inFile.read(bytebuffer);
					btBuffer  = ByteBuffer.wrap(bytebuffer);
					btBuffer.order(ByteOrder.LITTLE_ENDIAN);	
					btBuffer.getInt();					
					
					bytebuffer = new byte[4];
					cSerialize.inFile.read(bytebuffer);
					btBuffer  = ByteBuffer.wrap(bytebuffer);
					btBuffer.order(ByteOrder.LITTLE_ENDIAN);
					btBuffer.getInt();					
				}
				
				//----------------------------------------------------Picture Read		
				//--------------------------------------------------Width
					bytebuffer = new byte[4];
					cSerialize.inFile.read(bytebuffer);
					btBuffer  = ByteBuffer.wrap(bytebuffer);
					btBuffer.order(ByteOrder.LITTLE_ENDIAN);	
					 tempPredefYarn.m_nWidth = btBuffer.getInt();						
				//------------------------------------------------Height
					bytebuffer = new byte[4];
					cSerialize.inFile.read(bytebuffer);
					btBuffer  = ByteBuffer.wrap(bytebuffer);
					btBuffer.order(ByteOrder.LITTLE_ENDIAN);	
					tempPredefYarn.m_nHeight = btBuffer.getInt();						
					
					// Each pixel is stored as two bytes: a data byte kept in m_pbyDataBits and a
					// colour index byte read into a local that is not kept. For example, a 10x4
					// yarn gives 40 pixels and reads 80 bytes.
					int uiTotalCount = tempPredefYarn.m_nWidth*tempPredefYarn.m_nHeight;
					tempPredefYarn.m_pbyDataBits         = new byte[uiTotalCount];
					byDataColorIndex  = new byte[uiTotalCount];
					
					for (int i =0; i < uiTotalCount; i++)					
					{
						tempPredefYarn.m_pbyDataBits[i] = cSerialize.inFile.readByte();							
						byDataColorIndex[i] = cSerialize.inFile.readByte();
					}
							
					// Versions above 1.0 store the bound as four little-endian ints (left, top,
					// right, bottom). The thread bound is the same Rect object, so a change to one
					// shows in the other.
					if (fExtractedVersion > 1.0)
					{
						bytebuffer = new byte[4];					
						cSerialize.inFile.read(bytebuffer);
						btBuffer  = ByteBuffer.wrap(bytebuffer);
						btBuffer.order(ByteOrder.LITTLE_ENDIAN);	
						int nLeft   = btBuffer.getInt();
						
						bytebuffer = new byte[4];					
						cSerialize.inFile.read(bytebuffer);
						btBuffer  = ByteBuffer.wrap(bytebuffer);
						btBuffer.order(ByteOrder.LITTLE_ENDIAN);	
						int nTop    = btBuffer.getInt();
						
						bytebuffer = new byte[4];					
						cSerialize.inFile.read(bytebuffer);
						btBuffer  = ByteBuffer.wrap(bytebuffer);
						btBuffer.order(ByteOrder.LITTLE_ENDIAN);	
						int nRight  = btBuffer.getInt();
						
						bytebuffer = new byte[4];					
						cSerialize.inFile.read(bytebuffer);
						btBuffer  = ByteBuffer.wrap(bytebuffer);
						btBuffer.order(ByteOrder.LITTLE_ENDIAN);	
						int nBottom = btBuffer.getInt();
						
						tempPredefYarn.m_rcBound = new Rect(nLeft, nTop, nRight, nBottom);
						tempPredefYarn.m_rcThreadBoundRect = tempPredefYarn.m_rcBound;
					}
					else
					{
						// Version 1.0 and below store no bound, so m_rcBound stays null here; the
						// <6.0 step below always runs for these files and fills both fields.
						tempPredefYarn.m_rcThreadBoundRect = new Rect();
					}
								
					// Before 6.0, the bound becomes the whole picture, for example (0,0,10,4) for
					// a 10x4 yarn, and m_rcBound points at that same Rect. For files above 1.0
					// this overwrites the bound just read.
					if (fExtractedVersion < 6.0)
					{
						tempPredefYarn.m_rcThreadBoundRect.left = 0;
						tempPredefYarn.m_rcThreadBoundRect.right = tempPredefYarn.m_nWidth;
						
						tempPredefYarn.m_rcThreadBoundRect.top = 0;
						tempPredefYarn.m_rcThreadBoundRect.bottom = tempPredefYarn.m_nHeight;
						tempPredefYarn.m_rcBound = tempPredefYarn.m_rcThreadBoundRect;
					}
					
					cSerialize.inFile.close();
					inStream.close();
			
			}
				catch (Exception e) {

					e.printStackTrace();
				}
			}
				// Added whether or not the inner parse threw, so a file that failed part-way
				// leaves a partly filled PredefineYarn in the list.
				predefineYarnArray.add(tempPredefYarn);
				 }	
		} catch (IOException e) {
			e.printStackTrace();
		}
							
		return predefineYarnArray;
	}
}
