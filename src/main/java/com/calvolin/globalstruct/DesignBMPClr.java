/*
 * Serializable holder for one colourway of a design: a simulated pixel array with its width and
 * height, a colourway array with its own width and height, and the warp and weft colour lists.
 */
package com.calvolin.globalstruct;

import com.calvolin.dobbydocdata.TDSColor;

import java.io.Serializable;
import java.util.ArrayList;

public class DesignBMPClr implements Serializable {

	public int[] m_nSimArr;
	public int  m_nSimWidth;
	public int  m_nSimHeight; 
	public int  m_nClrWayHeight;
	public int  m_nClrWayWidth;
	public int[] m_nClrWayArr;
	public ArrayList<TDSColor> m_cWarpClrArr;
	public ArrayList<TDSColor> m_cWeftClrArr;

	public DesignBMPClr() {
		m_nClrWayHeight = 0;
		m_nClrWayWidth = 0;
		m_nClrWayArr = null;
		m_cWarpClrArr = null;
		m_cWeftClrArr = null;
	}

	/**
	 * Only the two colour lists are created, empty, with the given capacities; both arrays stay
	 * null and all sizes stay 0.
	 */
	public DesignBMPClr(int nNoOfWarp, int nNoOFWeft) {
		m_cWarpClrArr = new ArrayList<TDSColor>(nNoOfWarp);
		m_cWeftClrArr = new ArrayList<TDSColor>(nNoOFWeft);
	}

}
