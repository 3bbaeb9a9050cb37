/*
 * Plain holder for one predefined yarn filled in by PredefineYarnSerialization.
 */
package com.calvolin.Simulation;

import android.graphics.Rect;

public class PredefineYarn {
	int m_nWidth;
	int m_nHeight;
	byte m_pbyDataBits[];
	Rect m_rcBound;
	Rect m_rcThreadBoundRect;
}
