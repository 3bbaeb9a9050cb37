package com.calvolin.Simulation;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Environment;

import com.calvolin.dobbydocdata.ClothData;
import com.calvolin.dobbydocdata.Colorway;
import com.calvolin.dobbydocdata.DobbyLiteDoc;
import com.calvolin.dobbydocdata.TDSColor;
import com.calvolin.dobbydocdata.WeaveData;
import com.calvolin.dobbydocdata.Yarn;
import com.calvolin.dobbydocdata.YarnBoardData;
import com.calvolin.dobbylite_viewer.R;
import com.calvolin.dobbylite_viewer.SimmulationObserver;
import com.calvolin.globalstruct.GlobalData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Renders a woven-fabric simulation from a DobbyLiteDoc into an ARGB bitmap. Each warp and weft
 * gets a pixel slot sized from the cloth densities. Yarns are drawn from predefined thread images
 * in the colours of one colorway, then shaded, given hairy fringes and seersucker texture.
 * CreateDobbyLiteSim runs the stages in their required order.
 */
public class NewSimmulation {

	int[] m_arrSimulationData;
	
	int 	m_nWarpSpace;
	int 	m_nWeftSpace;
	String 	m_strWarpPat;
	String 	m_strWeftPat;
	
	int m_nSimWidthPx;
	int m_nSimHeightPx;

	int m_nMaxWarps; 	/**< Maximum Allocated Warps: Max of Pattern and Floats-Matrix */
	int m_nMaxWefts; 	/**< Maximum Allocated Wefts: Max of Pattern and Floats-Matrix*/

	int m_nActualDpi;
	int m_nXDpiSim; /**< equivalent X dpi as per the simulation*/
	int m_nYDpiSim; /**< equivalent Y dpi as per the simulation*/

	Bitmap m_bmpSimulation; /**< DIB for the simulation */	
	int m_nWarpYarnSz;		/**< Warp Yarn Size*/
	int m_nWeftYarnSz;		/**< Weft Yarn Size*/
	int m_nWarpGap;			/**< x Gap between two successive yarns*/
	int m_nWeftGap;			/**< y Gap between two successive yarns*/
	
	Bitmap m_bmpWeave;		/**< Weave bitmap object*/

	/**
	 * Random texture offsets in -509..509, one per yarn number.
	 */
	int[] m_arrYarnOffset; //integer array for storing the offset

	ArrayList<YarnInfo> 		m_arrWarpYarnInfo;
	ArrayList<YarnInfo> 		m_arrWeftYarnInfo;
	ArrayList<PredefineYarn> m_predefineYarnArr;

	/*  s = starting position */
	/*  e = ending position */

	float m_nS_Shadow = 0.0f;		/**<center bright point position Along X-axis*/
	float m_nS_MidPoint = 0.0f;	/**<Shadow Mid position*/
	float m_nE_Shadow = 0.9f;
	float m_nE_MidPoint = 0.5f;
	float m_nS_Shadow_Ht = 0.9f;	/**<Along Y-axis*/
	float m_nS_MidPoint_Ht = 0.5f;
	float m_nE_Shadow_Ht = 0.0f;
	float m_nE_MidPoint_Ht = 0.0f;

	int nBrightness = 50;		/**<Max gray level output*/
	int nContrast = 50;			/**< crossover gray level, bright point value*/

	boolean m_bWeftHazz;
	boolean m_bWarpHazz;

	boolean m_bSeerSuckerWeft;
	boolean m_bSeerSuckerWarp;

	DobbyLiteDoc m_cDobbyLiteDoc;
	Context m_dsnContext;

	int				m_nIndex 		= 0;
	boolean			m_bApplyShadow; /**< Apply Shadow */
	int[]			m_nArrWarpShadow; /**< Shadow values across the width of a warp yarn*/
	int[]			m_nArrWeftShadow; /**< Shadow values across the height of a weft yarn*/
	int 			nRGBClr;

	public SimmulationObserver          m_simmObserver          = null;
	
	public NewSimmulation ()
	{
		m_cDobbyLiteDoc 	= null;
		m_predefineYarnArr 	= null;
		m_dsnContext 		= null;
		m_simmObserver 		= null;
	}
	public NewSimmulation (DobbyLiteDoc cDobbyLiteDoc, ArrayList<PredefineYarn> predefineYarnArr, Context dsnContext)
	{
		m_cDobbyLiteDoc 	= cDobbyLiteDoc;
		m_predefineYarnArr 	= predefineYarnArr;
		m_dsnContext 		=  dsnContext;
	}

	/**
	 * Stages run in order: sizes and offsets, thread images for colorway nClrWay, then drawing.
	 * Each runs only if the previous one returned 1, and the bitmap is returned either way.
	 * Working arrays, m_predefineYarnArr included, are released afterwards, so an instance makes
	 * one simulation.
	 */
	public Bitmap CreateDobbyLiteSim(ProgressDialog simmulationPD, int nClrWay)
	{
		int nRet;
		nRet = CreateSimulationDib();				
		if(nRet > 0)
		{
			nRet = fillYarnArray(nClrWay);
		}
		if(nRet == 1)
		{
			nRet = DrawOnSimulationDib(simmulationPD);
		}
		m_bmpWeave 		= null;
		m_arrYarnOffset = null;
		m_arrSimulationData = null;
		m_arrWeftYarnInfo = null;
		m_arrWarpYarnInfo = null;
		m_predefineYarnArr = null;
		m_nArrWarpShadow = null;
		m_nArrWeftShadow = null;

		return m_bmpSimulation;
	}

	/**
	 *@ingroup CrlySimulationGroup
	 * @brief This method creates DIB for simulation.
	 * @return  an integer, 1 indicating success
	 * @anchor CDLDrawSimDib_GUID
	 */
	public int CreateSimulationDib()
	{
		//allocate memory for the simulation data array
		ClothData pCloth = m_cDobbyLiteDoc.getClothData();
		m_strWarpPat = pCloth.getWarpExpandedPat();
		m_strWeftPat = pCloth.getWeftExpandedPat();

		m_bmpWeave = pCloth.getWeaveData().getWeaveBitmap();

		int nWeaveWidth, nWeaveHeight;
		nWeaveWidth 	= m_bmpWeave.getWidth();    //weave matrix size
		nWeaveHeight 	= m_bmpWeave.getHeight();	//weave matrix size

		m_nMaxWarps = Math.max(m_strWarpPat.length(), nWeaveWidth);
		m_nMaxWefts = Math.max(m_strWeftPat.length(), nWeaveHeight);

		int nUnit;
		float fWarpDen;
		float fWeftDen;
		nUnit 		= pCloth.getDesignUnit();
		fWarpDen 	= pCloth.getWarpDensity();
		fWeftDen 	= pCloth.getWeftDensity();
		// Unit 1 converts densities from per centimetre to per inch.
		if(nUnit == 1)
		{
			fWarpDen 	= (float) (fWarpDen * 2.54);
			fWeftDen 	= (float) (fWeftDen * 2.54);
		}
		m_nActualDpi = 360;

		// Each yarn gets a whole number of pixels at a nominal 360 dpi, and the effective dpi is
		// recomputed from the rounding. Example: 40 ends per inch gives 9 px and 360 dpi; 30 per
		// cm (76.2 per inch) gives round(4.72) = 5 px and (int)(5*76.2) = 381 dpi. A density above
		// 720 per inch rounds the spacing to 0, which createBitmap rejects.
		m_nWarpSpace = Math.round(m_nActualDpi/fWarpDen);
		m_nWeftSpace = Math.round(m_nActualDpi/fWeftDen);
		m_nXDpiSim = (int) (m_nWarpSpace * fWarpDen);
		m_nYDpiSim = (int) (m_nWeftSpace * fWeftDen);
		m_nSimWidthPx = m_nMaxWarps*m_nWarpSpace;
		m_nSimHeightPx = m_nMaxWefts*m_nWeftSpace;
		m_bmpSimulation = Bitmap.createBitmap(m_nSimWidthPx, m_nSimHeightPx, Bitmap.Config.ARGB_8888);
		m_arrSimulationData = new int[m_nSimWidthPx * m_nSimHeightPx];

		// Must follow the dpi lines above, since the diameter is scaled by m_nXDpiSim and
		// m_nYDpiSim.
		m_nWarpYarnSz = GetYarnDiameterInPx (true);
		m_nWeftYarnSz = GetYarnDiameterInPx(false);
		m_nWarpGap = 0;
		m_nWeftGap = 0;
		// A yarn never exceeds its slot: space 9 and yarn 7 give gap 2, while yarn 12 is cut to 9
		// with no gap.
		if(m_nWarpYarnSz < m_nWarpSpace)
		{
			m_nWarpGap = m_nWarpSpace - m_nWarpYarnSz;
		}
		else
		{
			m_nWarpYarnSz = m_nWarpSpace;
		}
		if(m_nWeftYarnSz < m_nWeftSpace)
		{
			m_nWeftGap = m_nWeftSpace - m_nWeftYarnSz;
		}
		else
		{
			m_nWeftYarnSz = m_nWeftSpace;
		}

		//fill the yarn offset array with random integers
		int nOffsetCount = 0;
		// One offset per yarn number in either direction, so the same array serves warps and
		// wefts.
		nOffsetCount = Math.max (m_nMaxWarps, m_nMaxWefts);
		int nMaxPosi = 510; //max random offset possible
		int nOffset = 0;
		Random tempRandom = new Random();
		
		m_arrYarnOffset = new int [nOffsetCount];
		//fill in the values of the array at random
		for(int i = 0; i < nOffsetCount ; i++)
		{
			// The remainder keeps the sign of nextInt, so values lie in -509..509.
			nOffset = tempRandom.nextInt () % nMaxPosi;
			m_arrYarnOffset[i] = nOffset;
		}
		return(1);
	}

	/**
	 * @ingroup CrlySimulationGroup
	 * @brief This method fills up the yarn array
	 * @param selectedColorwayIndex (In) Selected colorway index
	 * @return an integer, 1 indicating success
	 * @anchor CDLFillYrnArray_GUID
	 */
	public int fillYarnArray(int selectedColorwayIndex)
	{
		//Get selected colorway and its YarnBoardData.
		Colorway clrWay = m_cDobbyLiteDoc.getClothData().getColorwayAt(selectedColorwayIndex);
		// Only colours and effects come from this colorway; diameters were fixed from colorway 0.
		YarnBoardData pYrnBrdData = clrWay.getYarnBoardData();
		
		m_bWarpHazz = false;
		m_bWeftHazz = false;

		//Find the used yarns of the warp and weft patterns.
		ClothData pCloth  = m_cDobbyLiteDoc.getClothData(); 
		String strWp = pCloth.getWarpPat();
		String strWt = pCloth.getWeftPat();
		strWp = GlobalData.getUsedYarns(strWp);	
		strWt = GlobalData.getUsedYarns(strWt);	

		//Create warp yarn info.
		m_arrWarpYarnInfo = new ArrayList<YarnInfo>(25);
		
		//Create weft yarn info.
		m_arrWeftYarnInfo = new ArrayList<YarnInfo>(25);
		char ch;
		// Slots are the letters A to Y (i = 0 to 24). Only letters in a pattern's used-yarn string
		// get an entry, added in alphabetical order, and DrawOnSimulationDib finds them by
		// position in that string, so the two orders must agree.
		for(int i=0; i< GlobalData.MAXYARNWND; i++)
		{
			ch = (char) (i + 65);

			if(strWp.indexOf(ch) != -1)
			{
				YarnInfo cYarnInfo = new YarnInfo();
				Yarn pYarn;

				pYarn = pYrnBrdData.getWarpYarnAt(i);
				TDSColor clr = pYarn.getYarnColor();
				float[] clrRGB = clr.getRGB();
				cYarnInfo.m_nRed = (int)clrRGB[0];
				cYarnInfo.m_nGreen = (int)clrRGB[1];
				cYarnInfo.m_nBlue = (int)clrRGB[2];
				cYarnInfo.m_nYarnEffect = pYarn.getYarnParameter().getYarnEffect();
				PutColorInDib(cYarnInfo, m_nWarpYarnSz, true);

				// If bounding rect's width not equals to the image bump width
				if(cYarnInfo.rcBound.width() != cYarnInfo.m_nWidth)
				{
					// After the warp swap in PutColorInDib both sides of the test come from the
					// image's original height, so warps and wefts test the same axis: a body
					// narrower than the image has hairy margins.
					m_bWarpHazz = true;
					cYarnInfo.m_bHazz = true;
				}
				m_arrWarpYarnInfo.add(cYarnInfo);
			}

			ch = (char) (i + 65);
			if(strWt.indexOf(ch) != -1)
			{
				YarnInfo cYarnInfo = new YarnInfo();
				Yarn pYarn;
				pYarn = pYrnBrdData.getWeftYarnAt(i);
				pYarn.getYarnParameter().getYarnEffect();
				TDSColor clr = pYarn.getYarnColor();
				float[] clrRGB = clr.getRGB();
				cYarnInfo.m_nRed = (int)clrRGB[0];
				cYarnInfo.m_nGreen = (int)clrRGB[1];
				cYarnInfo.m_nBlue = (int)clrRGB[2];
				cYarnInfo.m_nYarnEffect = pYarn.getYarnParameter().getYarnEffect();
				PutColorInDib(cYarnInfo, m_nWeftYarnSz, false);

				// If bounding rect's height not equals to the image bump height
				if(cYarnInfo.rcBound.height() != cYarnInfo.m_nHeight)
				{
					m_bWeftHazz = true;
					cYarnInfo.m_bHazz = true;
				}
				m_arrWeftYarnInfo.add(cYarnInfo);
			}
		}

		return(1);
	}

	/**
	 *@ingroup CrlySimulationGroup
	 * @brief This method draws the yarns on the simulation DIB.
	 * @param simmulationPD Simulation progress dialog box
	 * @return  an integer, either 1 or 0 indicating success or failure
	 * @anchor CDLDrawSimDib_GUID
	 */
	public int DrawOnSimulationDib( ProgressDialog simmulationPD)
	{
		Rect rcDraw = new Rect(), rcBound = new Rect();
		//find out the weft and warp yarn info
		int 	nFloat, nYarnIndex;
		char ch;
		m_bSeerSuckerWeft = false;
		m_bSeerSuckerWarp = false;
		YarnInfo 	cYarn;
		int 		nOffset;
		ClothData pCloth = m_cDobbyLiteDoc.getClothData();

		//erase the pixels
		int nColor = Color.rgb (250, 250, 250);
		m_bmpSimulation.eraseColor(nColor);
		// The yarns are drawn into the array, which replaces the bitmap's pixels at the end, so
		// it starts from the erased ones and gaps no yarn covers stay light grey.
		m_bmpSimulation.getPixels(m_arrSimulationData, 0, m_nSimWidthPx, 0, 0, m_nSimWidthPx, m_nSimHeightPx);

		float fIncreProgress = 0;
		float fProgressVal = 0;
		String strPatWarp;
		String strPatWeft;

		strPatWarp = m_strWarpPat;
		strPatWeft = m_strWeftPat;

		// Calculating unit Progress increment.
		// Measuring total progress for full simulation.
		float fProgressValue = 100;
		// Progress total in rows and columns: one per weft and warp for the main passes, plus one
		// per yarn again for each hairy pass. The seersucker flags were cleared at the start of
		// this method and are set only further down, so their two terms add nothing here. Example:
		// 100 wefts, 80 warps and weft hairiness only give nVal 280, about 0.357 per row.
		int nVal = m_nMaxWefts + m_nMaxWarps;
		if(m_bWeftHazz)		nVal += m_nMaxWefts;
		if(m_bWarpHazz) 	nVal += m_nMaxWarps;
		if(m_bSeerSuckerWeft) nVal += m_nMaxWefts;
		if(m_bSeerSuckerWarp) nVal += m_nMaxWarps;

		fIncreProgress  	= fProgressValue/nVal;
		fProgressVal 		= 0;

		int nIndex;

		m_bApplyShadow = true;

		if(m_bApplyShadow)
		{
			m_nArrWarpShadow = new int [m_nWarpYarnSz];
			m_nArrWeftShadow = new int [m_nWeftYarnSz];

			// Along X-axis //
			GetGrayValueAlongXAxis (m_nArrWarpShadow, m_nWarpYarnSz);
			// Along Y-axis //
			GetGrayValueAlongYAxis(m_nArrWeftShadow, m_nWeftYarnSz);
		}

		char chPatt;
		// Extend the patterns up to the maximum yarn counts
		if(strPatWarp.length() < m_nMaxWarps)
		{
			// Repeats the pattern until it is at least m_nMaxWarps long; the vertical pass reads
			// strPatWarp.charAt(i) without a modulo and relies on this. Example: "ABC" with 4
			// warps becomes "ABCA". "AB" with 5 becomes "ABABAB" plus its first five letters, 11
			// in all, of which only the first five are read.
			int nDiff = m_nMaxWarps - strPatWarp.length();
			String strPatWarpTemp = strPatWarp;
			int nLen = strPatWarpTemp.length();
			if(nLen < nDiff)
			{
				for(int i =0; i < nDiff; i++)
				{
					nLen = strPatWarpTemp.length();
					strPatWarp = strPatWarp + strPatWarpTemp;
					nLen = strPatWarp.length();
					if(m_nMaxWarps < nLen)
					{
						strPatWarp = strPatWarp + strPatWarp.substring(0, m_nMaxWarps);
						break;
					}
				}
			}
			else
			{
				strPatWarp = strPatWarp + strPatWarp.substring(0, nDiff);
			}
		}
		if(strPatWeft.length() < m_nMaxWefts)
		{
			// Same extension for the weft pattern, which the weft passes also read modulo its
			// length.
			int nDiff = m_nMaxWefts - strPatWeft.length();
			String strPatWarpTemp = strPatWeft;
			int nLen = strPatWarpTemp.length();
			if(nLen < nDiff)
			{
				for(int i =0; i < nDiff; i++)
				{
					nLen = strPatWarpTemp.length();
					strPatWeft = strPatWeft + strPatWarpTemp;
					nLen = strPatWeft.length();
					if(nLen > m_nMaxWefts)
					{
						strPatWeft = strPatWeft + strPatWeft.substring(0, m_nMaxWefts);
						break;
					}
				}
			}
			else
			{
				strPatWeft = strPatWeft + strPatWeft.substring(0, nDiff);
			}
		}

		//Fill up horizontal lines
		for (int i = 0; i < m_nMaxWefts; i++)
		{
			nIndex 		= i % strPatWeft.length();
			ch 			= strPatWeft.charAt(nIndex);
			// The letter is looked up in the used-yarn string of the unexpanded pattern. Its
			// position there is the index into m_arrWeftYarnInfo. A letter not found gives -1, and
			// get then throws.
			String strWt = GlobalData.getUsedYarns(pCloth.getWeftPat());	
			nYarnIndex 	= strWt.indexOf(ch);
			cYarn 		= m_arrWeftYarnInfo.get(nYarnIndex);
			rcBound 	= cYarn.rcBound;
			// The offset sets where this yarn's texture starts in the thread image, so repeated
			// yarns do not line up; abs maps the stored -509..509 to 0..509.
			nOffset  	= Math.abs (m_arrYarnOffset[i]);
			// The yarn sits centred in its slot: with space 9 and a 7-pixel yarn (gap 2), row i
			// runs from 9i+1 to 9i+8.
			rcDraw.top 	= (int) ((m_nWeftSpace * i) + (m_nWeftGap / 2.0f));
			rcDraw.bottom 	= rcDraw.top+m_nWeftYarnSz;
			if(rcDraw.bottom > (m_nMaxWefts*m_nWeftSpace))
			{
				rcDraw.bottom = m_nMaxWefts*m_nWeftSpace;
			}
			for(int j = 0; j < m_nMaxWarps; )
			{
				// The weft segment starts at the right edge of warp j-1. For j = 0 that edge is
				// negative and DrawYarn wraps it to the right side of the image. Example: space 9,
				// gap 2, yarn 7 gives left = 9*(j-1)+1+7 = 9j-1.
				rcDraw.left 	= (int) (((j-1) * m_nWarpSpace) + (m_nWarpGap / 2.0f) + m_nWarpYarnSz);
				nFloat 			= GetUpDownFloats (i, j, false, false); // to retrieve float
				// Positive means the weft lies on top for nFloat warps. The run is drawn as one
				// segment up to the left edge of warp j+nFloat, covering the floated warps and the
				// gaps on both sides; with the numbers above and a float of 2 that is 9*(j+2)+1.
				if(nFloat > 0)
				{
					// If the yarn is in float
					rcDraw.right 	= (int) (((j + nFloat) * m_nWarpSpace) + (m_nWarpGap / 2.0f));

					if(DrawYarn (rcDraw, cYarn, rcBound, false, nOffset, false) == 0)
					{
						return(0);						
					}					
				}
				else
				{
					// Where the warp is on top, only the gaps between warps show the weft. Each
					// hidden crossing draws a gap-wide strip right of warp j and advances j by
					// one. With no gap nothing is drawn and the whole run is skipped below.
					if(m_nWarpGap > 0)
					{
						for(int flt = Math.abs (nFloat); flt > 0; flt--)
						{
							rcDraw.left 	= (int) ((j * m_nWarpSpace) + (m_nWarpGap / 2.0f) + m_nWarpYarnSz);
							rcDraw.right 	= rcDraw.left + m_nWarpGap;
							if(DrawYarn (rcDraw, cYarn, rcBound, false, nOffset, false) == 0)
								return(0);
							j++;
						}
					}
				}
				// j was already advanced when the gaps were drawn
				if(nFloat <= 0 && ((nFloat >= 0) || (m_nWarpGap != 0)))
					continue;
				else
					j += Math.abs (nFloat);
			}
			// Every fifth row adds five row units, so a full pass adds about one unit per row
			// towards the 100.
			if((i %5) == 0)
			{
				fProgressVal += (5 * fIncreProgress);
				if(m_simmObserver != null)
				{
					m_simmObserver.publishProgressBy(fProgressVal);
				}
			}
		}
		//Fill up vertical lines
		for (int i =0; i < m_nMaxWarps; i++)
		{
			ch = strPatWarp.charAt(i);
			String strWp = GlobalData.getUsedYarns(pCloth.getWarpPat());	
			nYarnIndex 	= strWp.indexOf(ch);
			cYarn 		= m_arrWarpYarnInfo.get(nYarnIndex);
			rcBound 	= cYarn.rcBound;
			nOffset  	= Math.abs (m_arrYarnOffset[i]);
			rcDraw.left 	= (int) ((m_nWarpSpace * i) + (m_nWarpGap / 2.0f));
			rcDraw.right 	= rcDraw.left + m_nWarpYarnSz;
			for(int j =0; j < m_nMaxWefts;)
			{

				rcDraw.top 	= (int) (((j-1) * m_nWeftSpace) + (m_nWeftGap / 2.0f) + m_nWeftYarnSz);
				nFloat 		= GetUpDownFloats (j, i, true, false); // to retrieve float
				if(nFloat > 0)
				{
					// If the yarn is in float
					rcDraw.bottom 	= (int) (((j + nFloat) * m_nWeftSpace) + (m_nWeftGap / 2.0f));
					if(DrawYarn (rcDraw, cYarn, rcBound, false, nOffset, true) == 0)
						return(0);
				}
				else
				{
					// As for wefts: where the weft lies on top, only the gap strips below each
					// hidden crossing show the warp.
					if(m_nWeftGap > 0)
					{
						for(int flt = Math.abs (nFloat); flt > 0; flt--)
						{
							rcDraw.top 	= (int) ((j * m_nWeftSpace) + (m_nWeftGap / 2.0f) + m_nWeftYarnSz);
							rcDraw.bottom = rcDraw.top+m_nWeftGap;
							if(DrawYarn (rcDraw, cYarn, rcBound, false, nOffset, true) == 0)
								return(0);
							j++;
						}
					}
				}
				// j was already advanced when the gaps were drawn
				if(nFloat <= 0 && ((nFloat >= 0) || (m_nWeftGap != 0)))
					continue;
				else
					j += Math.abs (nFloat);
			}

			if((i %5) == 0)
			{
				fProgressVal += (5 * fIncreProgress);
				if(m_simmObserver != null)
				{
					m_simmObserver.publishProgressBy(fProgressVal);
				}
			}
		}
		// Draw the hairy (hazz) parts of the weft yarns
		if(m_bWeftHazz)
		{
			// Runs after both main passes, so the fringes are drawn over the neighbouring yarns.
			for (int i = 0; i < m_nMaxWefts; i++)
			{
				nIndex = i % strPatWeft.length();
				ch = strPatWeft.charAt(nIndex);
				int nScrHeight;

				String strWt = GlobalData.getUsedYarns(pCloth.getWeftPat());	
				nYarnIndex = strWt.indexOf(ch);
				cYarn = m_arrWeftYarnInfo.get(nYarnIndex);
				if(cYarn.m_bHazz)
				{
					nScrHeight = cYarn.m_nHeight;
					rcBound = cYarn.rcBound;
					nOffset = Math.abs(m_arrYarnOffset[i]);
					// Aligns the thread image so its body rows (rcBound) fall on the yarn's row
					// and the hairy rows spill above and below. Example: rcBound.top 3 and row top
					// 9i+1 start the image at 9i-2; the rect spans the full image height.
					rcDraw.top = (int) ((m_nWeftSpace*i)+(m_nWeftGap/2.0f));
					rcDraw.top -= rcBound.top;
					rcDraw.bottom = rcDraw.top + nScrHeight;
					// Fringes are added only along weft floats; negative runs are stepped over
					// without drawing.
					for(int j = 0; j < m_nMaxWarps;j += Math.abs(nFloat))
					{
						rcDraw.left = (int) (((j-1)*m_nWarpSpace)+(m_nWarpGap/2.0f)+m_nWarpYarnSz);
						nFloat = GetUpDownFloats(i,j,false, false);
						if(nFloat>0)
						{
							rcDraw.right = (int)(((j+nFloat)*m_nWarpSpace)+(m_nWarpGap/2.0f));
							if(DrawYarn(rcDraw, cYarn, rcBound, true,  nOffset, false)==0)
								return(0);
						}
					}
					// Progress here counts only hairy yarns, so this pass can add less than nVal
					// set aside for it.
					if((i %5) == 0)
					{
						fProgressVal += (5*fIncreProgress);
						if(m_simmObserver != null)
						{
							m_simmObserver.publishProgressBy(fProgressVal);
						}
					}
				}
			}
		}
		// Draw the hairy (hazz) parts of the warp yarns
		if(m_bWarpHazz)
		{
			for (int i = 0; i < m_nMaxWarps; i++)
			{
				nIndex = i % strPatWarp.length();
				ch = strPatWarp.charAt(nIndex);
				int nScrWidth;
				String strWp = GlobalData.getUsedYarns(pCloth.getWarpPat());	
				nYarnIndex = strWp.indexOf(ch);
				cYarn = m_arrWarpYarnInfo.get(nYarnIndex);
				if(cYarn.m_bHazz)
				{
					nScrWidth = cYarn.m_nWidth;
					rcBound = cYarn.rcBound;
					nOffset  = Math.abs(m_arrYarnOffset[i]);
					rcDraw.left = (int)((m_nWarpSpace*i)+(m_nWarpGap/2.0f));
					rcDraw.left -= rcBound.left;
					rcDraw.right = rcDraw.left + nScrWidth;
					for(int j = 0; j < m_nMaxWefts; j+=Math.abs(nFloat))
					{
						rcDraw.top = (int)(((j-1)*m_nWeftSpace)+(m_nWeftGap/2.0f)+m_nWeftYarnSz);
						nFloat = GetUpDownFloats(j,i,true, false);
						if(nFloat>0)
						{
							rcDraw.bottom = (int) (((j+nFloat)*m_nWeftSpace)+(m_nWeftGap/2.0f));
							if(DrawYarn(rcDraw, cYarn, rcBound, true,  nOffset, true) == 0)
								return(0);
						}
					}
					if((i %5) == 0)
					{
						fProgressVal += (5*fIncreProgress);
						if(m_simmObserver != null)
						{
							m_simmObserver.publishProgressBy(fProgressVal);
						}
					}
				}
			}
		}
		int nCnt = 0;
		int[] nArrSeerSuckerData;
		Rect rcSeer;

		// Seersucker yarns are taken from the active colorway's yarn board, whichever colorway
		// index supplied the colours.
		String strWeftSeerSucker = GlobalData.getSeerSuckerString(m_cDobbyLiteDoc.getClothData().getActiveColorway().m_cYarnBoardData, false);
		if(strWeftSeerSucker.length() > 0)
		{
			m_bSeerSuckerWeft = true;
		}
		else
		{
			m_bSeerSuckerWeft = false;

		}
		String strWarpSeerSucker = GlobalData.getSeerSuckerString(m_cDobbyLiteDoc.getClothData().getActiveColorway().m_cYarnBoardData, true);
		if(strWarpSeerSucker.length() > 0)
		{
			m_bSeerSuckerWarp = true;

		}
		else
		{
			m_bSeerSuckerWarp = false;
		}

		Bitmap seerSuckerBmp;
		// Seersucker passes scale pixels already drawn, so they must follow all yarn passes and
		// precede setPixels.
		if(m_bSeerSuckerWeft)
		{
			rcDraw.left = 0;
			rcDraw.right = m_nSimWidthPx;

			seerSuckerBmp = BitmapFactory.decodeResource(m_dsnContext.getResources(), R.drawable.seersuckerweft);
			int nSeerWd = seerSuckerBmp.getWidth();
			int nSeerHt = seerSuckerBmp.getHeight();
			nArrSeerSuckerData = new int[nSeerWd * nSeerHt];
			seerSuckerBmp.getPixels(nArrSeerSuckerData, 0, nSeerWd, 0, 0, nSeerWd, nSeerHt);

			rcSeer = new Rect();
			rcSeer.set(0, 0, nSeerWd, nSeerHt);
			//------------------------------------------------------------
			for(int i =0; i <  m_nMaxWefts;i++)
			{
				rcDraw.top = (int) ((m_nWeftSpace*i) + (m_nWeftGap/2.0f));
				// Make a continuous seerSucker block
				nCnt = 0;
				// Collects consecutive seersucker wefts into one block. On exit i is the first
				// non-seersucker row or m_nMaxWefts. The outer i++ then passes over that row,
				// which has no seersucker to draw.
				while(i < m_nMaxWefts)
				{
					nIndex = i % strPatWeft.length();
					chPatt = strPatWeft.charAt(nIndex);
					if (strWeftSeerSucker.indexOf(chPatt) != -1)
					{
						i++;
						nCnt ++;
						fProgressVal += fIncreProgress;
						continue;
					}
					break;
				}
				// The block ends half a gap above weft i: with space 9, gap 2 and rows 3 to 5
				// seersucker it spans 28 to 53.
				rcDraw.bottom = (int) ((m_nWeftSpace*i) - (m_nWeftGap/2.0f));
				if(nCnt > 0)
				{
					if(DrawSeerSucker(rcDraw, nArrSeerSuckerData, rcSeer,  false) == 0)	return(0);

					if((i %5) == 0)
					{
						fProgressVal += (5*fIncreProgress);
						if(m_simmObserver != null)
						{
							m_simmObserver.publishProgressBy(fProgressVal);
						}
					}
				}
			}
		}
		//-----------------For SeerSucker Warp Direction---------------
		if(m_bSeerSuckerWarp)
		{
			rcDraw.top = 0;
			rcDraw.bottom = m_nSimHeightPx;

			seerSuckerBmp = BitmapFactory.decodeResource(m_dsnContext.getResources(), R.drawable.seersuckerwarp);
			int nSeerWd = seerSuckerBmp.getWidth();
			int nSeerHt = seerSuckerBmp.getHeight();
			nArrSeerSuckerData = new int[nSeerWd * nSeerHt];
			seerSuckerBmp.getPixels(nArrSeerSuckerData, 0, nSeerWd, 0, 0, nSeerWd, nSeerHt);

			rcSeer = new Rect();
			rcSeer.set(0, 0, nSeerWd, nSeerHt);
			//---------------------------------
			for(int i =0; i <  m_nMaxWarps;i++)
			{
				rcDraw.left = (int) ((m_nWarpSpace * i)+ (m_nWarpGap/2.0f));
				// Make a continuous seerSucker block
				nCnt = 0;
				while(i < m_nMaxWarps)
				{
					nIndex = i % strPatWarp.length();
					chPatt = strPatWarp.charAt(nIndex);
					if (strWarpSeerSucker.indexOf(chPatt) != -1)
					{
						i++;
						nCnt ++;
						fProgressVal += fIncreProgress;
						continue;
					}
					break;
				}
				if(nCnt > 0)
				{
					// Same bounds across the warp block, ending half a gap before warp i.
					rcDraw.right = (int) ((m_nWarpSpace * i)- (m_nWarpGap/2.0f));
					if(DrawSeerSucker(rcDraw, nArrSeerSuckerData, rcSeer,  true) ==  0)
						return(0);

					if((i %5) == 0)
					{
						fProgressVal += (5*fIncreProgress);
						if(m_simmObserver != null)
						{
							m_simmObserver.publishProgressBy(fProgressVal);
						}
					}
				}
			}
		}

		// Set Simulation Pixels.
		m_bmpSimulation.setPixels(m_arrSimulationData, 0, m_nSimWidthPx, 0, 0, m_nSimWidthPx, m_nSimHeightPx);

		// Save the simulation bitmap to external storage
		String strRoot = Environment.getExternalStorageDirectory().toString();
		// Each draw also writes the result as threadBmp<n>.png under savedImages on external
		// storage, replacing a file of that name. n counts draws on this instance. A write failure
		// is only printed and the method still returns 1.
		File myDir = new File(strRoot + "/savedImages");
		myDir.mkdir();

		String strImgName = "threadBmp" + String.valueOf(m_nIndex) + ".png";

		File myBmpFile = new File(myDir, strImgName);

		if(myBmpFile.exists())
			myBmpFile.delete();
		try
		{
			FileOutputStream out = new FileOutputStream(myBmpFile);

			m_bmpSimulation.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		m_nIndex ++;

		return(1);
	}


	/**
	 * @ingroup CrlySimulationGroup
	 * @brief This method fills yarn with user selected colors in Dib
	 * @param pYarn (In) a YarnInfo structure object
	 * @param nHeight (In) an integer showing yarn height
	 * @param bWarp (In) boolean specifying direction of the yarn:
	 * TRUE: warp (vertical) yarn, else weft
	 * @anchor CDLFillColorDib_GUID
	 */
	public void PutColorInDib(YarnInfo pYarn, int nHeight, boolean bWarp)
	{
		int i, j, uiColorShade;
		float fFluctuation;

		int uiHeight = 0, uiWidth = 0, nShadeIndex = 0;
		int r, g, b;
		int nDstByteIndex = 0;

		int nClr;

		Rect rcBound = null;
		Bitmap cThreadBmp = null;

		// The yarn effect value selects the predefined thread image and must be a valid index into
		// m_predefineYarnArr.
		PredefineYarn pPreYarn = m_predefineYarnArr.get(pYarn.m_nYarnEffect);
		rcBound = new Rect(pPreYarn.m_rcBound);

		byte[] pShadeBase = pPreYarn.m_pbyDataBits;

		if(pYarn.m_nthreadArrData != null)
			pYarn.m_nthreadArrData = null;
		
		cThreadBmp = Bitmap.createBitmap(pPreYarn.m_nWidth, pPreYarn.m_nHeight, Bitmap.Config.ARGB_8888);
		pYarn.m_nthreadArrData = new int[pPreYarn.m_nWidth * pPreYarn.m_nHeight];
		
		//Move bounding rect to the YarnInfo
		pYarn.rcBound = rcBound;

		if(pYarn.m_nthreadArrData != null)
		{
			uiWidth = pPreYarn.m_nWidth;
			uiHeight = pPreYarn.m_nHeight;
			pYarn.m_nWidth = pPreYarn.m_nWidth;
			pYarn.m_nHeight = pPreYarn.m_nHeight;

			int bytesPerRow = uiWidth;

			nShadeIndex = 0;
			r = pYarn.m_nRed;
			g = pYarn.m_nGreen;
			b = pYarn.m_nBlue;

			// Wefts render slightly darker than warps of the same colour: (200,100,3) becomes
			// (197,97,3).
			if(!bWarp)
			{
				if(r > 3)
					r = r - 3;
				if(g > 3)
					g = g - 3;
				if(b > 3)
					b = b - 3;
			}
			int gA = g;
			int rA = r;
			int bA = b;
			for (j = 0; j < uiHeight; j++)
			{
				for (i = 0; i < uiWidth; i++)
				{
					// The shade table is read sequentially, so m_pbyDataBits must hold at least
					// width*height bytes in row order.
					uiColorShade = pShadeBase[nShadeIndex] & 0xFF;
					nDstByteIndex = bytesPerRow*j + i;

					r = rA;
					g = gA;
					b = bA;

					// Black is raised to (2,2,2) before shading so a black yarn is not all zeros.
					// DrawYarn's hairy pass skips RGB 0, which is also what a zero shade byte
					// produces below.
					if((r < 2) && (g < 2) && (b < 2))
						{r = 2; g = 2; b = 2;}

					if(uiColorShade != 0)
					{
						// Shade scales the colour: r 200 with shade 128 gives round(200*128/255) =
						// 100. For (2,2,2), shades below 64 round to 0.
						fFluctuation = (float)(uiColorShade/255.0);
						r = Math.round(r * fFluctuation);
						g = Math.round(g * fFluctuation);
						b = Math.round(b * fFluctuation);
						nClr = 0xFF000000 | (r << 16) | (g << 8) | b;
						pYarn.m_nthreadArrData[nDstByteIndex] = nClr;
					}
					else
					{
						nClr = 255 << 24;
						pYarn.m_nthreadArrData[nDstByteIndex] = nClr;
					}
					nShadeIndex++;
				}
			}

			cThreadBmp.setPixels(pYarn.m_nthreadArrData, 0, pPreYarn.m_nWidth, 0, 0, pPreYarn.m_nWidth, pPreYarn.m_nHeight);


			// Warp images are turned upright, at the image's own size, into cThreadBmp; only warps
			// keep that bitmap.
			if(bWarp)
			{
				Matrix mt = new Matrix();
				mt.setRotate(90);
				Bitmap scaledBmp = Bitmap.createScaledBitmap(cThreadBmp, pYarn.m_nWidth, pYarn.m_nHeight, true);
				pYarn.cThreadBmp = Bitmap.createBitmap(scaledBmp, 0, 0, pYarn.m_nWidth, pYarn.m_nHeight, mt, true);

				//-----------------Swap width and height of Yarn Info Object
				int temp1 = pYarn.m_nWidth;
				// Width and height now describe the upright warp, as fillYarnArray's hairiness
				// test and DrawYarn read them.
				pYarn.m_nWidth = pYarn.m_nHeight;
				pYarn.m_nHeight = temp1;
				// DrawYarn reads the upright pixels from the array, row by row at the new width.
				pYarn.cThreadBmp.getPixels(pYarn.m_nthreadArrData, 0, pYarn.m_nWidth, 0, 0, pYarn.m_nWidth, pYarn.m_nHeight);
				//-----------------
				
				Rect rcTemp = new Rect(pYarn.rcBound);
				// Transposes the rect to match, e.g. (2,0,30,10) becomes (0,2,10,30).
				pYarn.rcBound.set(rcTemp.top, rcTemp.left, rcTemp.bottom, rcTemp.right);
			}
		}
	}

	/**
	 * @ingroup CrlySimulationGroup
	 * @brief This method calculates yarn diameter in pixels on the basis of the following data:
	 * 1.count and count type
	 * 2.ply
	 * @param bWarp indicates whether the yarn is warp yarn or weft yarn
	 * @return int number indicating the yarn diameter in pixels
	 * @anchor CDLGetYarnDiaInPx_GUID
	 */
	public int  GetYarnDiameterInPx (boolean bWarp)
	{
		float nCount 		= 0;
		float nPly 			= 0;
		int   nCountType 	= 0;
		float fCottonCount 	= 0;
		double fCoverFactor 	= 1.28;
		int nDPI = 0;
		Yarn yarn;

		// All yarns of a direction share one diameter, from yarn 0 of colorway 0.
		Colorway clrWay = m_cDobbyLiteDoc.getClothData().getColorwayAt(0);
		YarnBoardData yrnBoardData = clrWay.getYarnBoardData();

		if(bWarp)
		{
			yarn = yrnBoardData.getWarpYarnAt(0);
			nCount = yarn.getYarnParameter().getYarnCount();
			nPly = yarn.getYarnParameter().getYarnPly();
			nCountType = (int) yarn.getYarnParameter().getYarnUnit();
			nDPI = m_nXDpiSim;
		}
		else
		{
			yarn = yrnBoardData.getWeftYarnAt(0);
			nCount = yarn.getYarnParameter().getYarnCount();
			nPly = yarn.getYarnParameter().getYarnPly();
			nCountType = (int) yarn.getYarnParameter().getYarnUnit();
			nDPI = m_nYDpiSim;
		}

		//convert to cotton count in all cases
		switch (nCountType)
		{
		case GlobalData.DENIER:
			fCottonCount = GlobalData.DN_CC_FACTOR / (nCount * nPly);
			break;

		case GlobalData.COTTON_COUNT:
			fCottonCount = nCount / nPly;
			break;

		// Example: metric count 50, ply 1 gives 5315/(9000/50) = 29.5.
		case GlobalData.METRIC:
			fCottonCount = GlobalData.DN_CC_FACTOR /(GlobalData.DN_MC_FACTOR/(nCount/nPly));
			break;

		case GlobalData.TEX:
			fCottonCount = GlobalData.DN_CC_FACTOR / (float) (nPly * nCount * 9.0);
			break;
		case GlobalData.LEA:
			fCottonCount = (float) (nCount / nPly / 2.8);
		}

		// 1.28/sqrt(cotton count) is taken in millimetres and scaled by pixels per mm. Example:
		// cotton count 30 at 360 dpi gives 0.234 * 14.17 = 3 px. A count type outside 0 to 4
		// leaves fCottonCount 0. That gives infinity, cast to Integer.MAX_VALUE, which
		// CreateSimulationDib then clamps to the spacing.
		return (int) (float) (Math.round ((fCoverFactor/Math.sqrt(fCottonCount))* (nDPI/25.4)));
	}

	/**
	 *@ingroup CrlySimulationGroup
	 * @brief This method calculates gray levels along X-axis
	 * @param pShadowData integer array receiving the shadow data
	 * @param nWidth integer value specifying the yarn width
	 * @anchor CDLGetGrayValueX_GUID
	 */
	public void GetGrayValueAlongXAxis (int[] pShadowData, int nWidth)
	{
		int nXVar;
		float fResult_Shadow, fMid_S_MidPoint, Result_S_MidPoint, fMid_E_Shadow, fResult_E_Shadow, fMid_E_MidPoint, fResult_E_MidPoint;
		float	cChange;
		int nSwitch;

		// Fills the amount subtracted from each channel across nWidth pixels: negative brightens,
		// positive darkens. With the default fractions only cases 3 to 5 occur: -50 over the first
		// tenth, rising to 0 at 55% and near +50 at the right. Example nWidth 10: x 0 and 1 give
		// -50, x 2 gives -38, x 6 gives 5, x 9 gives 38.
		for (nXVar = 0; nXVar < nWidth; nXVar++)
		{
			// Calculation
			fResult_Shadow 		= m_nS_Shadow * nWidth;
			fMid_S_MidPoint 	= m_nS_MidPoint * fResult_Shadow;
			Result_S_MidPoint 	= fResult_Shadow - fMid_S_MidPoint;
			fMid_E_Shadow 		= m_nE_Shadow * nWidth;
			fResult_E_Shadow 	= nWidth - fMid_E_Shadow;
			fMid_E_MidPoint 	= m_nE_MidPoint * fMid_E_Shadow;
			fResult_E_MidPoint 	= nWidth - fMid_E_MidPoint;

			if(nXVar < fMid_S_MidPoint)
				nSwitch = 1;
			else
				if(nXVar < fResult_Shadow)
					nSwitch  = 2;
				else
					if(nXVar > fResult_E_MidPoint)
						nSwitch = 4;
					else
						if(nXVar > fResult_E_Shadow)
							nSwitch = 3;
						else
							nSwitch = 5;

			cChange = 0;

			switch(nSwitch)
			{
			case 1:	// From 1st shadow point to MidPoint 1
				cChange = ((fMid_S_MidPoint - nXVar)/ fMid_S_MidPoint) * nContrast;
				break;

			case 2: // From 1st shadow point to MidPoint 2
				cChange = ((fMid_S_MidPoint - nXVar)/ Result_S_MidPoint) * nBrightness;
				break;

			case 3: // From 2nd shadow point to MidPoint 2
				cChange = ((nXVar - fResult_E_MidPoint)/ (fMid_E_Shadow - fMid_E_MidPoint)) * nBrightness;
				break;

			case 4: // From 2nd shadow point to MidPoint 1
				cChange = ((nXVar - fResult_E_MidPoint)/ fMid_E_MidPoint) * nContrast;
				break;

			case 5: // From MidPoint 1 to MidPoint 2
				cChange = (0 - nBrightness) ;
				break;
			}

			pShadowData[nXVar] = (int) cChange;
		}
	}

	/**
	 * @ingroup CrlySimulationGroup
	 * @brief This method calculates gray levels along Y-axis
	 * @param pShadowData integer array receiving the shadow data
	 * @param nHeight integer value specifying the yarn height
	 * @anchor CDLGetGrayValueY_GUID
	 */
	public void GetGrayValueAlongYAxis(int[] pShadowData, int nHeight)
	{
		int nYVar;
		float fResult_Shadow, fMid_S_MidPoint, fResult_S_MidPoint, Mid_E_Shadow, fResult_E_Shadow, fMid_E_MidPoint, fResult_E_MidPoint;
		float cChange;
		int nSwitch;

		// Same scheme down nHeight pixels with the _Ht fractions. With the defaults only cases 1,
		// 2 and 5 occur: about +50 at the top, 0 at 45%, -50 from 90% down. Example nHeight 10: y
		// 0 gives 50, y 4 gives 5, y 5 gives -5, y 8 gives -38, y 9 gives -50.
		for (nYVar = 0; nYVar < nHeight; nYVar++)
		{
			// Calculation
			fResult_Shadow 		= m_nS_Shadow_Ht * nHeight;
			fMid_S_MidPoint 	= m_nS_MidPoint_Ht * fResult_Shadow;
			fResult_S_MidPoint 	= fResult_Shadow - fMid_S_MidPoint;
			Mid_E_Shadow 		= m_nE_Shadow_Ht * nHeight;
			fResult_E_Shadow 	= nHeight - Mid_E_Shadow;
			fMid_E_MidPoint 	= m_nE_MidPoint_Ht * Mid_E_Shadow;
			fResult_E_MidPoint 	= nHeight - fMid_E_MidPoint;

			if(nYVar < fMid_S_MidPoint)
				nSwitch = 1;
			else
				if(nYVar < fResult_Shadow)
					nSwitch  = 2;
				else
					if(nYVar > fResult_E_MidPoint)
						nSwitch = 4;
					else
						if(nYVar > fResult_E_Shadow)
							nSwitch = 3;
						else
							nSwitch = 5;

			cChange = 0;

			switch(nSwitch)
			{
			case 1:	// From 1st shadow point to MidPoint 1
				cChange = ((fMid_S_MidPoint - nYVar)/ fMid_S_MidPoint) * nContrast;
				break;

			case 2: // From 1st shadow point to MidPoint 2
				cChange = ((fMid_S_MidPoint - nYVar)/ fResult_S_MidPoint) * nBrightness;
				break;

			case 3: // From 2nd shadow point to MidPoint 2
				cChange = ((nYVar - fResult_E_MidPoint)/ (Mid_E_Shadow - fMid_E_MidPoint)) * nBrightness;
				break;

			case 4: // From 2nd shadow point to MidPoint 1
				cChange =((nYVar - fResult_E_MidPoint)/ fMid_E_MidPoint) * nContrast;
				break;

			case 5: // From MidPoint 1 to MidPoint 2
				cChange = (0 - nBrightness);
				break;
			}

			pShadowData[nYVar] = (int) cChange;
		}
	}

	/**
	 * @ingroup CrlySimulationGroup
	 * @brief This method returns the float counts for the specified row and column
	 * @param nRow (In) an integer specifying row index
	 * @param nCol (In) an integer specifying column index
	 * @param bWarp (In) boolean specifying direction of the yarn:
	 * TRUE: warp (vertical) yarn, else weft
	 * @param bReverse (In) unused
	 * @return int number indicating the float counts
	 * @anchor CDLGetUpDownFloats_GUID
	 */
	public int GetUpDownFloats (int nRow, int nCol, boolean bWarp, boolean bReverse)
	{
		int nFloat = 0;
		int nWeaveWidth;
		int nWeaveHeight;

		WeaveData weaveData = m_cDobbyLiteDoc.getClothData().getWeaveData();
		nWeaveWidth 	= weaveData.getWeaveBitmap().getWidth();
		nWeaveHeight 	= weaveData.getWeaveBitmap().getHeight();

		// The width and height come from the document's weave bitmap while the pixels come from
		// m_bmpWeave, so the two must be the same size. CreateSimulationDib must have run first.
		int[] pWeaveData = new int[nWeaveWidth * nWeaveHeight];
		m_bmpWeave.getPixels(pWeaveData, 0, nWeaveWidth, 0, 0, nWeaveWidth, nWeaveHeight);

		// A negative index is shifted by one weave repeat, so -1 reads the last row or column.
		if ( nRow < 0 )
			nRow += nWeaveHeight;
		if ( nCol < 0 )
			nCol += nWeaveWidth;

		int		nStatus, nRStatus, nGStatus, nBStatus;

		nFloat = 0;
		nStatus = pWeaveData[(nRow + nFloat) % nWeaveHeight * nWeaveWidth + nCol % nWeaveWidth];
		nRStatus = (nStatus >> 16) & 0x000000FF; //status;
		nGStatus = (nStatus >> 8) & 0x000000FF; //status;
		nBStatus = nStatus & 0x000000FF; //status;

		// The float is the length of the run of cells equal to the starting cell. It is read down
		// the column for a warp and along the row for a weft, wrapping at the weave edge by the
		// modulo. The first cell always matches, so a returned run is at least 1 long. A run that
		// starts near the edge counts on into the next repeat, and a column or row of one state
		// ends after one full repeat.
		if (bWarp)		// Warp direction
		{
			while (nFloat < nWeaveHeight && pWeaveData[(nRow + nFloat) % nWeaveHeight * nWeaveWidth + nCol % nWeaveWidth] == nStatus)
			{
				nFloat++;
			}
			// A warp run on white cells comes back negative, meaning the warp is hidden; any other
			// colour gives a positive, visible float. Example: a column reading black, black,
			// white from nRow returns 2.
			if (nRStatus == 255 && nGStatus == 255 && nBStatus == 255)
				nFloat *= -1;
		}
		else	// Weft direction
		{
			while (nFloat < nWeaveWidth && pWeaveData[nRow % nWeaveHeight * nWeaveWidth + (nCol + nFloat) % nWeaveWidth] == nStatus)
			{
				nFloat++;
			}
			// Only the red channel of the starting cell decides the sign here. A weft run whose
			// red is 0 comes back negative, so black cells hide the weft and white ones show it.
			if (nRStatus == 0)
				nFloat *= -1;
		}

		return(nFloat);
	}

	/**
	 * @ingroup CrlySimulationGroup
	 * @brief This method draw yarn in the created DIB
	 * @param rcDrawDst (In) a rect structure holding the destination rect coordinates
	 * @param yarn (In) a YarnInfo structure object holding info about the yarn
	 * @param rcBoundRect (In) a rect structure holding the yarn's bounding rect
	 * @param bHazziYarn indicate for hazz yarn drawing
	 * @param nOff (In) offset integer value
	 * @param bWarp indicates whether the yarn is warp yarn or weft yarn
	 * @return  an integer, either 1 or 0 indicating success or failure
	 * @anchor CDLDrawYarn_GUID
	 */
	public int DrawYarn(Rect rcDrawDst, YarnInfo yarn, Rect rcBoundRect, boolean bHazziYarn, int nOff, boolean bWarp)
	{
		// Copies the thread image into m_arrSimulationData over rcDrawDst. Coordinates off the
		// image wrap by one width or height, so edge yarns continue on the far side and the result
		// tiles. Pixels still out of range, or outside the source, are skipped; the result is
		// always 1.
		int i, j, jA, iA, nScrIndex, nDstIndex;

	    // Source
	    int nScrHeight = yarn.m_nHeight;
	    int nScrWidth = yarn.m_nWidth;

	    //Source
	    int nScrBytesPerLine = nScrWidth;
	    // destination
	    int nDstBytesPerLine = m_nSimWidthPx;

	    int nScrSrcIndex = 0;
	    int nAvg;
	    int[] nArrShadow = null;

	    int nScrSize = nScrBytesPerLine * nScrHeight;
	    int nDstSize = nDstBytesPerLine * m_nSimHeightPx;
	    if(!bHazziYarn)
	    {
			// ------------Horizontal (weft) Direction--------------
			if(!bWarp)
			{
				// A weft's lengthwise shade is built over the segment's own width, so each float
				// gets its highlight at the start and shadow at the end. The crosswise shade is
				// m_nArrWeftShadow, whose length the segment height must not exceed.
				if(m_bApplyShadow)
				{
					int nSize = rcDrawDst.width();
					nArrShadow = new int[nSize];
					GetGrayValueAlongXAxis (nArrShadow, nSize);
				}
				int k = 0;
				// The first drawn row is the first row inside the body.
				nScrSrcIndex = rcBoundRect.top;
				for(i = rcDrawDst.top, k = nScrSrcIndex; i < rcDrawDst.bottom; i++, k++)
				{
					iA = i;
					if(i < 0)
						iA = i + m_nSimHeightPx;
					if(i >= m_nSimHeightPx)
						iA = i - m_nSimHeightPx;
					int n = 0;
					for(j = rcDrawDst.left, n = rcDrawDst.left + nOff; j < rcDrawDst.right ; j++, n++)
					{
						jA = j;
						if(j < 0)
							jA = j + m_nSimWidthPx;
						if(j >= m_nSimWidthPx)
							jA = j - m_nSimWidthPx;
						nDstIndex = iA * nDstBytesPerLine + jA;
						// Columns start at left + nOff and wrap at the image width, so the texture
						// repeats along the float at the yarn's own phase.
						nScrIndex = k * nScrBytesPerLine + (n%nScrWidth);
						if(nScrIndex >= 0 && nScrIndex < nScrSize && nDstIndex >= 0 && nDstIndex < nDstSize)
						{
							if(!m_bApplyShadow)
							{
								m_arrSimulationData[nDstIndex] = yarn.m_nthreadArrData[nScrIndex];
							}
							else
							{
								int Xpara = nArrShadow[j-rcDrawDst.left];
								int Ypara = m_nArrWeftShadow[i-rcDrawDst.top];
								// The two shades are averaged and subtracted, clamped to 0..255: R
								// 120 with X -38 and Y 50 gives 114. Alpha is forced opaque.
								nAvg = (Xpara + Ypara)/2;
								nRGBClr = yarn.m_nthreadArrData[nScrIndex];
								int nR = (nRGBClr >> 16) & 0x000000FF;
								int nG = (nRGBClr >> 8) & 0x000000FF;
								int nB = nRGBClr & 0x000000FF;

								if((nR-nAvg) < 0)
									nR = 0;
								else if((nR-nAvg) > 255)
									nR = 255;
								else
									nR -= nAvg;

								if((nG-nAvg) < 0)
									nG = 0;
								else if((nG-nAvg) > 255)
									nG = 255;
								else
									nG -= nAvg;

								if((nB-nAvg) < 0)
									nB = 0;
								else if((nB-nAvg) > 255)
									nB = 255;
								else
									nB -= nAvg;

								nRGBClr =  (255<<24) | (nR << 16) | (nG << 8) | nB;

								m_arrSimulationData[nDstIndex] = nRGBClr;
							}
						}
					}
				}
				return(1);
			}
		    // -------------For Vertical---------
		    nScrSrcIndex = rcBoundRect.left;
			if(m_bApplyShadow)
			{
				int nSize = rcDrawDst.height();
				nArrShadow = new int[nSize];
				GetGrayValueAlongYAxis (nArrShadow, nSize);
			}
			int k = 0;
			// For a warp the source row is offset by nOff and wraps at the image height. The
			// column starts at the body's left and also indexes m_nArrWarpShadow, so the segment
			// width must not exceed m_nWarpYarnSz.
			for(i = rcDrawDst.top, k = rcDrawDst.top + nOff; i < rcDrawDst.bottom; i++, k++)
			{
				iA = i;
				if(i < 0)
					iA = i + m_nSimHeightPx;
				if(i >= m_nSimHeightPx)
					iA = i - m_nSimHeightPx;
				int n = 0;
				for(j = rcDrawDst.left, n = nScrSrcIndex; j < rcDrawDst.right ; j++, n++)
				{
					jA = j;
					if(j < 0)
						jA = j + m_nSimWidthPx;
					if(j >= m_nSimWidthPx)
						jA = j - m_nSimWidthPx;
					nDstIndex = iA * nDstBytesPerLine + jA;
					nScrIndex = (k % nScrHeight) * nScrBytesPerLine + n;
					if(nScrIndex >= 0 && nScrIndex < nScrSize && nDstIndex >= 0 && nDstIndex < nDstSize)
					{
						if(!m_bApplyShadow)
						{
							m_arrSimulationData[nDstIndex] = yarn.m_nthreadArrData[nScrIndex];
						}
						else
						{
							int Xpara = m_nArrWarpShadow[n - nScrSrcIndex];
							int Ypara = nArrShadow[i-rcDrawDst.top];
							nAvg = (Xpara + Ypara)/2;
							nRGBClr = yarn.m_nthreadArrData[nScrIndex];

							int nR = (nRGBClr >> 16) & 0x000000FF;
							int nG = (nRGBClr >> 8) & 0x000000FF;
							int nB = nRGBClr & 0x000000FF;

							if((nR-nAvg) < 0)
								nR = 0;
							else if((nR-nAvg) > 255)
								nR = 255;
							else
								nR -= nAvg;

							if((nG-nAvg) < 0)
								nG = 0;
							else if((nG-nAvg) > 255)
								nG = 255;
							else
								nG -= nAvg;

							if((nB-nAvg) < 0)
								nB = 0;
							else if((nB-nAvg) > 255)
								nB = 255;
							else
								nB -= nAvg;

							nRGBClr =  (255<<24) | (nR << 16) | (nG << 8) | nB;
							m_arrSimulationData[nDstIndex] = nRGBClr;
						}
					}
				}
			}
			return(1);
		}

		// Hairy parts are read from the whole thread image, starting at index 0
		if(!bWarp)
		{
			int k = 0;
			//------------Horizontal Direction--------------
			for(i = rcDrawDst.top, k = nScrSrcIndex; i < rcDrawDst.bottom; i++, k++)
			{
				iA = i;
				if(i < 0)
					iA = i + m_nSimHeightPx;
				if(i >= m_nSimHeightPx)
					iA = i - m_nSimHeightPx;
				// Only rows outside the body are drawn, as the body came from the main pass; rows
				// past the image height are dropped.
				if((k < rcBoundRect.top) || (k >= rcBoundRect.bottom))
				{
					if( k < nScrHeight)
					{
						int n = 0;
						for(j = rcDrawDst.left, n = rcDrawDst.left + nOff; j < rcDrawDst.right ; j++, n++)
						{
							jA = j;
							if(j < 0)
								jA = j + m_nSimWidthPx;
							if(j >= m_nSimWidthPx)
								jA = j - m_nSimWidthPx;
							nDstIndex = iA * nDstBytesPerLine + jA;
							nScrIndex = k * nScrBytesPerLine + (n%nScrWidth);
							if(nScrIndex >= 0 && nScrIndex < nScrSize && nDstIndex >= 0 && nDstIndex < nDstSize)
							{
								int nClr = yarn.m_nthreadArrData[nScrIndex];
								int nR = (nClr >> 16) & 0x000000FF;
								int nG = (nClr >> 8) & 0x000000FF;
								int nB = nClr & 0x000000FF;

								// skip the black background of the thread image
								if((nR != 0) || (nG != 0) || (nB != 0))
								{
									m_arrSimulationData[nDstIndex] = yarn.m_nthreadArrData[nScrIndex];
								}
							}
						}
					}
				}
			}
	    }
	    else
	    {
		    // -------------For Vertical---------
		    int k = 0;
			for(i = rcDrawDst.top, k = rcDrawDst.top + nOff; i < rcDrawDst.bottom; i++, k++)
			{
				iA = i;
				if(i < 0)
					iA = i + m_nSimHeightPx;
				if(i >= m_nSimHeightPx)
					iA = i - m_nSimHeightPx;
				int n = 0;
				for(j = rcDrawDst.left, n = nScrSrcIndex; j < rcDrawDst.right ; j++, n++)
				{
					jA = j;
					if(j < 0)
						jA = j + m_nSimWidthPx;
					if(j >= m_nSimWidthPx)
						jA = j - m_nSimWidthPx;
					// Likewise for warps, only columns outside the body.
					if((n < rcBoundRect.left) || (n >= rcBoundRect.right))
					{
						nDstIndex = iA * nDstBytesPerLine + jA;
						nScrIndex = (k % nScrHeight) * nScrBytesPerLine + n;
						if(nScrIndex >= 0 && nScrIndex < nScrSize && nDstIndex >= 0 && nDstIndex < nDstSize)
						{
							int nClr = yarn.m_nthreadArrData[nScrIndex];
							int nR = (nClr >> 16) & 0x000000FF;
							int nG = (nClr >> 8) & 0x000000FF;
							int nB = nClr & 0x000000FF;

							if((nR != 0) || (nG != 0) || (nB != 0))
							{
								m_arrSimulationData[nDstIndex] = yarn.m_nthreadArrData[nScrIndex];
							}
						}
					}
				}
			}
	    }
		return(1);
	}

	/**
	 * @ingroup CrlySimulationGroup
	 * @brief This method draw Seersucker in the created DIB
	 * @param rcDrawDst (In) a rect structure holding the destination rect coordinates
	 * @param ucSeerImg (In) integer array holding the Seersucker bitmap pixels
	 * @param rcScr (In) a rect structure holding the source rect coordinates
	 * @param bWarp (In) a boolean specifying the Seersucker direction:
	 * TRUE: Warp, else Weft
	 * @return  an integer, either 1 or 0 indicating success or failure
	 * @anchor CDLDrawSeerSuckerDib_GUID
	 */
	public int DrawSeerSucker(Rect rcDrawDst, int[] ucSeerImg, Rect rcScr, boolean bWarp)
	{

		int i = 0, j = 0, jA = 0, iA = 0, nScrIndex = 0, nDstIndex = 0;

	        // Source
	    int nScrHeight = rcScr.height();
	    int nScrWidth = rcScr.width();

	    int   nScrBytesPerLine = nScrWidth;
	    int    nDstBytesPerLine = m_nSimWidthPx;

	    Random rd = new Random();
	    int nRandom = Math.abs(rd.nextInt());
	    // Random start in the texture, 0 to 999 before wrapping, so separate blocks differ.
	    int nScrOff = nRandom % 1000;

	    int nScrSize = nScrBytesPerLine * nScrHeight;
	    int nDstSize = nDstBytesPerLine * m_nSimHeightPx;
	    // Along the block the texture advances 1.5 texels per pixel; across it, it is stretched to
	    // fit exactly.
	    float fShrink=1.5f;
	    int n =0;

		int RvalueDst = 0, GvalueDst = 0, BvalueDst = 0;
		// A texture red of 180 leaves a pixel unchanged; lower values darken and higher ones
		// lighten by up to 255/180. Example: R 200 under 90 becomes 100. fGamma is 1 with nPercent
		// 100.
		int nHistoIndex = 180;
		int nPercent = 100;
		float fGamma = (float) (nPercent / 100.0);

	    if(bWarp)
	    {
	        n = 0;
	        int  nScrSrcIndex = 0;

	        //stretch the seersucker image across the width of the block
	        int nDstStart = rcDrawDst.left;
	        int nDstEnd = rcDrawDst.right;
	        // Example: a 64-texel texture across a 32-pixel block gives fRat 2, using every second
	        // column.
	        float fRat = (float)nScrWidth/(float)(nDstEnd - nDstStart);
	        // A warp block runs the full image height.
	        for(i = 0, nScrSrcIndex = nScrOff; i < m_nSimHeightPx; i++, nScrSrcIndex++)
	        {
	            iA = (int) (nScrSrcIndex * fShrink);
	            for(j = nDstStart, n =0; j < nDstEnd ; j++, n++)
	            {
	                jA = (int) (n * fRat);
	                nDstIndex = (j % m_nSimWidthPx) + ((i % m_nSimHeightPx) * nDstBytesPerLine);
	                nScrIndex = (jA % nScrWidth) + ((iA % nScrHeight) * nScrBytesPerLine);
	                int nDestClr = m_arrSimulationData[nDstIndex];

	                RvalueDst = (nDestClr >> 16) & 0x000000FF;
	                GvalueDst = (nDestClr >> 8) & 0x000000FF;
	                BvalueDst =  nDestClr & 0x000000FF;

	                //--------Gamma correction for SeerSucker----------------------
	                int nGrayClr = ucSeerImg[nScrIndex];
	                int nSrcVal = (nGrayClr >> 16) & 0x000000FF;
	                float fHisto = ((float)nSrcVal/nHistoIndex) * fGamma;

	                RvalueDst = (int)(RvalueDst * fHisto);
	                GvalueDst = (int)(GvalueDst * fHisto);
	                BvalueDst = (int)(BvalueDst * fHisto);

	                if(RvalueDst > 255)
	                	RvalueDst = 255;
	                else if(RvalueDst < 0)
	                	RvalueDst = 0;
	                if(GvalueDst > 255)
	                	GvalueDst = 255;
	                else if(GvalueDst < 0)
	                	GvalueDst = 0;
	                if(BvalueDst > 255)
	                	BvalueDst = 255;
	                else if(BvalueDst < 0)
	                	BvalueDst = 0;

					nDestClr = (255 << 24) | (RvalueDst << 16) | (GvalueDst << 8) | BvalueDst;
				m_arrSimulationData[nDstIndex] = nDestClr;
	            }
	        }
	    }
	    else
	    {
	        int  nScrSrcIndex = 0;
	        //stretch the seersucker image across the height of the block
	        int nDstStart = rcDrawDst.top;
	        int nDstEnd = rcDrawDst.bottom;
	        float fRat = (float)nScrHeight/(float)(nDstEnd - nDstStart);
	        // A weft block runs the full image width.
	        for(i = nDstStart, nScrSrcIndex = 0; i < nDstEnd; i++, nScrSrcIndex++)
	        {
	            iA = (int) (nScrSrcIndex * fRat);
	            for(j = 0, n =nScrOff; j < m_nSimWidthPx ; j++, n++)
	            {
	                jA = (int) (n * fShrink);
	                nDstIndex = (j % m_nSimWidthPx) + ((i % m_nSimHeightPx) * nDstBytesPerLine);
	                nScrIndex = (jA % nScrWidth) + ((iA % nScrHeight) * nScrBytesPerLine);

	                int nDestClr = m_arrSimulationData[nDstIndex];

	                RvalueDst = (nDestClr >> 16) & 0x000000FF;
	                GvalueDst = (nDestClr >> 8) & 0x000000FF;
	                BvalueDst =  nDestClr & 0x000000FF;

	                //--------Gamma correction for SeerSucker----------------------
	                int nGrayClr = ucSeerImg[nScrIndex];
	                int nSrcVal = (nGrayClr >> 16) & 0x000000FF;

	                float fHisto = ((float)nSrcVal/nHistoIndex) * fGamma;

	                RvalueDst = (int)(RvalueDst * fHisto);
	                GvalueDst = (int)(GvalueDst * fHisto);
	                BvalueDst = (int)(BvalueDst * fHisto);

	                if(RvalueDst > 255)
	                	RvalueDst = 255;
	                else if(RvalueDst < 0)
	                	RvalueDst = 0;
	                if(GvalueDst > 255)
	                	GvalueDst = 255;
	                else if(GvalueDst < 0)
	                	GvalueDst = 0;
	                if(BvalueDst > 255)
	                	BvalueDst = 255;
	                else if(BvalueDst < 0)
	                	BvalueDst = 0;

					nDestClr = (255 << 24) | (RvalueDst << 16) | (GvalueDst << 8) | BvalueDst;
				m_arrSimulationData[nDstIndex] = nDestClr;
	            }
	        }
	    }
		return(1);
	}

	public int getSimXDpi ()
	{
		return m_nXDpiSim;
	}
	/*
	 * ACCESSORY METHOD
	 * This method returns the m_nYDpiSim measured in dots per inches (DPI) in vertical direction as per the simulation
	 * @return int
	 * @anchor GetSimulationYDpi
	 */
	public int getSimYDpi ()
	{
		return m_nYDpiSim;
	}

	public float getWarpDensity()
	{
		ClothData clothData = m_cDobbyLiteDoc.getClothData();
		return clothData.getWarpDensity();
	}
	public float getWeftDensity()
	{
		ClothData clothData = m_cDobbyLiteDoc.getClothData();
		return clothData.getWeftDensity();
	}

}
