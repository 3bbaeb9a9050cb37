/*
 * Holds one yarn's colour, hazz flag, effect code, thread bitmap, bound, size and thread data
 * array.
 */
package com.calvolin.Simulation;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class YarnInfo {


	int    m_nRed;
	int    m_nGreen;
	int    m_nBlue;
	boolean m_bHazz;
	int    m_nYarnEffect;
	Bitmap cThreadBmp;
	Rect   rcBound;
	int    m_nWidth;
	int    m_nHeight;
	int    m_nthreadArrData[];
	
	//---------------------------------------------
	public YarnInfo()
	{
		super();
		// New yarns default to light grey (RGB 204,204,204). The bitmap, bound and data start null
		// with size 0, and m_nYarnEffect keeps Java's default of 0.
		m_nRed   = 204;
		m_nGreen = 204;
		m_nBlue  = 204;
		m_bHazz = false;

		cThreadBmp = null;
		rcBound = null;
		m_nWidth = 0;
		m_nHeight = 0;
		m_nthreadArrData= null;
 
	}
	
}
