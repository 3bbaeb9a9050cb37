/*
 * Serializable record of one design: name, construction and size text, warp and weft densities,
 * counts, plies and units, and a list of DesignBMPClr colourways.
 */
package com.calvolin.globalstruct;

import java.io.Serializable;
import java.util.ArrayList;

public class PDF_Document implements Serializable {

	public String m_strDsnName = "";
	 
	public String m_strConstruction = ""; 
	public String m_strSizeVal = ""; 
	public float m_nWeftDensity;
	public float m_nWarpDensity;
	public int m_nWarpCount;
	public int m_nWarpPly; 
	public int m_nWarpUnit;
	public ArrayList<DesignBMPClr>  arrDsnBmpClr;
	public int m_nWeftCount;
	public int m_nWeftPly;
	public int m_nWeftUnit;

	public PDF_Document() {

		arrDsnBmpClr = null;
		m_strDsnName="";
		m_nWarpCount=0;
		m_nWarpPly=0;
		m_nWarpUnit=0;
		m_strConstruction="";
		m_nWeftCount=0;
		m_nWeftPly=0;
		m_nWeftUnit=0;
		m_nWarpDensity=0;
		m_nWeftDensity=0;
		m_strSizeVal="";

	}

	/**
	 * Creates the colourway list empty with capacity nNoOfClrWay, whereas the no-arg constructor
	 * leaves it null. The string fields keep their "" initialisers here.
	 */
	public PDF_Document(int nNoOfClrWay) {
		arrDsnBmpClr = new ArrayList<DesignBMPClr>(nNoOfClrWay);
		m_nWarpCount=0;
		m_nWarpPly=0;
		m_nWarpUnit=0;
		m_nWeftCount=0;
		m_nWeftPly=0;
		m_nWeftUnit=0;
		m_nWarpDensity=0;
		m_nWeftDensity=0;
	}

}
