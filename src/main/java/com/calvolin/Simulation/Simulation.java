/*
 * Renders a woven-cloth simulation into an ARGB bitmap from a DobbyLiteDoc's weave bitmap, yarn
 * patterns, densities and yarn board. CreateDobbyLiteSim runs three stages in order, and each one
 * reads fields the previous stage set. CreateSimulationDib sizes the canvas and thread pitch at a
 * fixed 360 dpi. FillYarnArrays_DLT turns the used yarn letters into coloured textures from
 * predefined shade maps. DrawOnSimulationDib paints weft floats, then warp floats, hazy fringes
 * and seersucker shading into the shared pixel array m_arrSimulationData, copies it into the
 * bitmap and saves a PNG. GetUpDownFloats measures runs in the weave bitmap, and the GetGrayValue
 * methods build the shading profiles that DrawYarn subtracts from texture pixels.
 */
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
import com.calvolin.dobbydocdata.DobbyLiteDoc;
import com.calvolin.dobbydocdata.TDSColor;
import com.calvolin.dobbydocdata.Yarn;
import com.calvolin.dobbydocdata.YarnBoardData;
import com.calvolin.dobbydocdata.YarnParameter;
import com.calvolin.dobbylite_viewer.R;
import com.calvolin.dobbylite_viewer.SimmulationObserver;
import com.calvolin.globalstruct.GlobalData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

public class Simulation {
	/*Data member references*/
	Context m_dsnContext;
	
	/*Data member from dis doc*/
	DobbyLiteDoc m_cDobbyLiteDoc;
	/**
	 * Looked up by yarn-effect value in PutColorInDib, so it needs an entry at every effect index
	 * a yarn on the board uses; each entry supplies a shade byte map, its size and a bound
	 * rectangle.
	 */
	ArrayList<PredefineYarn> m_predefineYarnArr;
	
	
	/**
	 * m_nWarpSpace and m_nWeftSpace are the pixel pitch of one thread; the XDpiSim and YDpiSim
	 * values are the dpi the rounded pitch really represents.
	 */
	int m_nActualDpi,m_nXDpiSim,m_nYDpiSim,m_nWarpSpace,m_nWeftSpace;
	/**
	 * Fractions that place the regions of the shading profiles: the X profile has no left region
	 * and a right region of 0.9 of the width, while the Y profile has a top region of 0.9 of the
	 * height and no bottom region.
	 */
	float m_nS_Shadow = 0,m_nS_MidPoint = 0,m_nE_Shadow=0.9f,m_nE_MidPoint=0.5f,m_nS_Shadow_Ht=0.9f ,m_nS_MidPoint_Ht=0.5f ,m_nE_Shadow_Ht=0,m_nE_MidPoint_Ht=0;
	/**
	 * nBrightness and nContrast are the peak magnitudes of the shading profiles; m_nIndex numbers
	 * the PNG files saved after each draw.
	 */
	int nBrightness=50,nContrast=50,m_nIndex=0,m_nWarpYarnSz,m_nWeftYarnSz,m_nWarpGap,m_nWeftGap,m_nMaxWarps,m_nMaxWefts,m_nSimWidthPx,m_nSimHeightPx;
	/**
	 * One YarnInfo per used yarn letter, in ascending letter order; the draw loops find entries by
	 * the letter's position in the used-yarn string.
	 */
	ArrayList<YarnInfo> m_arrWarpYarnInfo,m_arrWeftYarnInfo;
	
	/*notify progress observer*/
	public SimmulationObserver m_simmObserver=null;
	String  m_strWarpPat,m_strWeftPat;
	/**
	 * m_arrSimulationData is row-major ARGB, m_nSimWidthPx pixels per row; m_arrYarnOffset holds
	 * one random texture start offset per thread index, shared by warps and wefts.
	 */
	int[]   m_arrSimulationData,m_arrYarnOffset;
	Bitmap m_bmpSimulation,m_bmpWeave;
	/**
	 * m_bApplyShadow is set to true at the start of every DrawOnSimulationDib call.
	 */
	boolean m_bWarpHazz,m_bWeftHazz,m_bApplyShadow;
	boolean m_bSeerSuckerWarp,m_bSeerSuckerWeft;
	/**
	 * Scratch colour reused by DrawYarn for each shaded pixel.
	 */
	int nRGBClr;
	/**
	 * Shading profiles across the width of a warp and across the height of a weft, sized to the
	 * yarn diameters in pixels.
	 */
	int[] m_nArrWarpShadow,m_nArrWeftShadow;

	

	 //Function Get Warp Density
	 public float getWarpDensity(){
	 	ClothData clothData = m_cDobbyLiteDoc.getClothData();
		return clothData.getWarpDensity();
	 }
	 //Fuction Get Weft Density
	 public float getWeftDensity(){
	 	ClothData clothData = m_cDobbyLiteDoc.getClothData();
		return clothData.getWeftDensity();
	 }

	public Simulation(){
	m_cDobbyLiteDoc = null;
	m_predefineYarnArr = null;
	m_dsnContext = null;
	m_simmObserver=null;
	}
	
	/**
	 * The context is only used to decode the seersucker drawables; the document must stay set
	 * before any draw call, since every stage reads it.
	 */
	public Simulation(DobbyLiteDoc dobbyLiteDoc,ArrayList<PredefineYarn> predefineYarnArr,Context dsnContext)
	{
		m_cDobbyLiteDoc=dobbyLiteDoc;
		m_predefineYarnArr=predefineYarnArr;
		m_dsnContext = dsnContext;
	}
	
	/**
	 * Each stage runs only if the one before returned 1, but the bitmap field is returned whatever
	 * the status. nClrWay chooses the colourway whose yarn colours are used, while diameters and
	 * seersucker yarns come from the active colourway.
	 */
	public Bitmap CreateDobbyLiteSim(ProgressDialog simmulationPD,int nClrWay)
	{
		int nRetStatus = 1 ;
	
		{
			if(nRetStatus == 1)
				nRetStatus = CreateSimulationDib();
			
			if(nRetStatus == 1)
				nRetStatus = FillYarnArrays_DLT(nClrWay);
					
			if(nRetStatus == 1)
				nRetStatus = DrawOnSimulationDib(simmulationPD);
		}
		return m_bmpSimulation;
		
	}//DobbyLiteDoc CreateDobbyLiteSim
	
	public int CreateSimulationDib()
	{
		ClothData pCloth = m_cDobbyLiteDoc.getClothData();
		
		// Expanded patterns give one yarn letter per thread position and are read with charAt in
		// the draw loops.
		m_strWarpPat = pCloth.getWarpExpandedPat();
		m_strWeftPat = pCloth.getWeftExpandedPat();
		int nWeaveWidth,nWeaveHeight;
		// The weave bitmap is one repeat: GetUpDownFloats treats a black pixel as weft up and any
		// pixel with every channel nonzero as warp up.
		m_bmpWeave = pCloth.getWeaveData().getWeaveBitmap();
		nWeaveWidth = m_bmpWeave.getWidth();
		nWeaveHeight = m_bmpWeave.getHeight();
		
		// Taking the maximum with the weave size ensures at least one full weave repeat is drawn
		// on each axis.
		m_nMaxWarps = Math.max(pCloth.getWarpcount(),nWeaveWidth);
		m_nMaxWefts = Math.max(pCloth.getWeftcount(),nWeaveHeight);
		
		int nUnit = pCloth.getDesignUnit();
		
		float fWarpDen = pCloth.getWarpDensity();
		float fWeftDen = pCloth.getWeftDensity();
		
		// Densities are per inch from here on; for example 20 ends per cm becomes 50.8 per inch.
		if(nUnit == 1)//Unit = cm
		{
			fWarpDen *= 2.54;
			fWeftDen *= 2.54;
		}
		
		m_nActualDpi = 360;  
		
		// Example: 50 ends per inch gives 360/50 = 7.2, so 7 px per warp. Densities must be
		// positive, and a density above 720 rounds the pitch to 0, which gives a zero-sized
		// bitmap.
		m_nWarpSpace = Math.round(m_nActualDpi/fWarpDen);
		m_nWeftSpace = Math.round(m_nActualDpi/fWeftDen);
		// With the 7 px pitch and 50 ends per inch this is 350, and the yarn diameters below are
		// computed at this dpi rather than at 360.
		m_nXDpiSim = (int)(m_nWarpSpace * fWarpDen);//Change the array size of simulation according to the new dpi
		m_nYDpiSim = (int)(m_nWeftSpace * fWeftDen);//Change the array size of simulation according to the new dpi
		// Example: 100 warps at 7 px give a canvas 700 px wide.
		m_nSimWidthPx = m_nMaxWarps * m_nWarpSpace;
		m_nSimHeightPx = m_nMaxWefts * m_nWeftSpace;
			
		m_bmpSimulation = Bitmap.createBitmap(m_nSimWidthPx, m_nSimHeightPx, Bitmap.Config.ARGB_8888);
		m_arrSimulationData = new int[m_nSimWidthPx * m_nSimHeightPx];
		
		// Must follow the dpi lines above, since GetYarnDiameterInPx reads m_nXDpiSim and
		// m_nYDpiSim.
		m_nWarpYarnSz = GetYarnDiameterInPx(true);
		m_nWeftYarnSz = GetYarnDiameterInPx(false);
		
		m_nWarpGap = 0;
		m_nWeftGap = 0;
		
		// When the yarn is as thick as its pitch or thicker, the gap stays 0; otherwise the gap is
		// later split half on each side of the yarn, e.g. pitch 7 and diameter 5 give gap 2.
		if(m_nWarpYarnSz < m_nWarpSpace)
			m_nWarpGap = m_nWarpSpace - m_nWarpYarnSz;
		
		if(m_nWeftYarnSz < m_nWeftSpace)
			m_nWeftGap = m_nWeftSpace - m_nWeftYarnSz;
						
		//Fill the array of random yarn offsets
		int nOffsetCount = Math.max(m_nMaxWarps,m_nMaxWefts);
		int nRange = 160;
		int nMaxPosi = nRange + 350 ;
		Random tempRandom = new Random();
		int nOffset;
		m_arrYarnOffset = new int[nOffsetCount];
		
		for(int i=0;i<nOffsetCount;i++)
		{
			// nMaxPosi is 510, and nextInt() can be negative, so offsets lie in -509..509; every
			// reader takes Math.abs first.
			nOffset = (tempRandom.nextInt() % (nMaxPosi));
			m_arrYarnOffset[i] = nOffset;
		}
		
		
		return 1;
	}//CreateSimulationDib
	
	/**
	 * Converts the first yarn's count on the chosen axis to a cotton-count value. It then returns
	 * 1.28/sqrt(count) mm converted to pixels at the simulation dpi, truncated. Only yarn 0 of the
	 * active colourway sets the size for every yarn on that axis. For cotton count 40, ply 1, at
	 * 360 dpi: 1.28/6.32 = 0.202 mm, times 14.17 px/mm = 2.87, so 2 px.
	 */
	public int GetYarnDiameterInPx(boolean bWarp)
	{
		int nYarnSize,nYCount,nPly,nCountType;
		nYarnSize =0;
		int nDPI;
		
		float fCottonCount = 0.0f;
		{
			
			if(bWarp)
			{
				YarnParameter tempYarnParam = m_cDobbyLiteDoc.getClothData().getActiveColorway().getYarnBoardData().getWarpYarnAt(0).getYarnParameter();
				nYCount = (int)tempYarnParam.getYarnCount();
				nPly = (int)tempYarnParam.getYarnPly();
				nCountType =(int)tempYarnParam.getYarnUnit();
				nDPI = m_nXDpiSim;
			}
			else
			{
				YarnParameter tempYarnParam = m_cDobbyLiteDoc.getClothData().getActiveColorway().getYarnBoardData().getWeftYarnAt(0).getYarnParameter();
				nYCount = (int)tempYarnParam.getYarnCount();
				nPly = (int)tempYarnParam.getYarnPly();
				nCountType =(int)tempYarnParam.getYarnUnit();
				nDPI = m_nYDpiSim;
			}
			
			// A unit outside these cases leaves fCottonCount at 0, so the diameter becomes
			// infinite and the int cast below yields Integer.MAX_VALUE.
			switch(nCountType)
			{
			case GlobalData.DENIER:
				fCottonCount = GlobalData.DN_CC_FACTOR / (float)(nYCount * nPly);
				break;
			case GlobalData.COTTON_COUNT:
				fCottonCount = (float)nYCount / nPly;
				break;
			case GlobalData.METRIC:
				// Metric count is first converted to denier by DN_MC_FACTOR, then to cotton count
				// by DN_CC_FACTOR.
				fCottonCount = GlobalData.DN_CC_FACTOR / (GlobalData.DN_MC_FACTOR / ((float)nYCount / nPly));
				break;
			case GlobalData.TEX:
				// Tex is multiplied by 9 to get denier before the same denier conversion.
				fCottonCount = GlobalData.DN_CC_FACTOR / (float)(nPly * nYCount * 9.0);
				break;
			case GlobalData.LEA:
				fCottonCount = (float)nYCount / nPly / 2.80f;
				break;
			default:
				break;
			}
			
			double threadSz = (1.280f / Math.sqrt(fCottonCount) * (nDPI / 25.4));  
			
			nYarnSize = (int) threadSz; 
			
		
		}
		
		return nYarnSize;
	}//public int GetYarnDiameterInPx(boolean bWarp)
	
	
 


	
	/**
	 * Builds a YarnInfo for each letter from A up to MAXYARNWND that appears in the used-yarn
	 * string of each pattern. Colours come from colourway nClrWay. The draw code indexes these
	 * lists by position in getUsedYarns' string, so they line up only when that string lists
	 * letters in ascending order, the order this loop adds them. Always returns 1.
	 */
	int FillYarnArrays_DLT(int nClrWay)
	{
		YarnBoardData pYrnBrdData = m_cDobbyLiteDoc.getClothData().getColorwayAt(nClrWay).getYarnBoardData();  
		YarnInfo cYarnInfo;
		// Both hazy passes therefore always run, and every YarnInfo below is also marked hazy.
		m_bWarpHazz = true;
		m_bWeftHazz = true;
		char ch;
		int i,  nYarnEffect;
		Yarn pYarn;
		
	
		ClothData pCloth = m_cDobbyLiteDoc.getClothData();
		String strWp,strWt;
		strWp = pCloth.getWarpPat();
		strWt = pCloth.getWeftPat();
		strWp =  GlobalData.getUsedYarns(strWp);
		strWt = GlobalData.getUsedYarns(strWt);
		m_arrWarpYarnInfo = new ArrayList<YarnInfo>(25);
		m_arrWeftYarnInfo = new ArrayList<YarnInfo>(25);
		
		
		for(i=0;i<GlobalData.MAXYARNWND;i++)
		{
			// Slot i of the yarn board holds letter 'A' + i, e.g. i = 2 is 'C'.
			ch = (char)(i + 65);
			
			if(strWp.indexOf(ch) != -1)
			{
				cYarnInfo = new YarnInfo();
			
				pYarn = pYrnBrdData.getWarpYarnAt(i);
				nYarnEffect = pYarn.getYarnParameter().getYarnEffect();
				
				TDSColor clr = pYarn.getYarnColor();
				float[] clrRGB = clr.getRGB();
				cYarnInfo.m_nRed = (int)clrRGB[0];
				cYarnInfo.m_nGreen = (int)clrRGB[1];
				cYarnInfo.m_nBlue = (int)clrRGB[2];
				 
				cYarnInfo.m_nYarnEffect = nYarnEffect;
				cYarnInfo.m_bHazz = true; //Temp
			
				// Builds the texture from the predefined yarn chosen by this yarn's effect value.
				PutColorInDib(cYarnInfo,m_nWarpYarnSz,true,nYarnEffect);
				if( cYarnInfo.rcBound.width() !=  cYarnInfo.cThreadBmp.getWidth())
				{
					m_bWarpHazz = true;
					cYarnInfo.m_bHazz = true; 
				}
				m_arrWarpYarnInfo.add(cYarnInfo);
			}
		
			ch = (char)(i + 65);
			
			if(strWt.indexOf(ch)!= -1)
			{
				cYarnInfo = new YarnInfo();
			
				pYarn = pYrnBrdData.getWeftYarnAt(i);
				nYarnEffect = pYarn.getYarnParameter().getYarnEffect();
				
				TDSColor clr = pYarn.getYarnColor();
				float[] clrRGB = clr.getRGB();
				cYarnInfo.m_nRed = (int)clrRGB[0];
				cYarnInfo.m_nGreen = (int)clrRGB[1];
				cYarnInfo.m_nBlue = (int)clrRGB[2];
				 
				cYarnInfo.m_nYarnEffect = 0;
				cYarnInfo.m_bHazz = true; //Temp
			
				PutColorInDib(cYarnInfo,m_nWarpYarnSz,false,nYarnEffect);
				if( cYarnInfo.rcBound.width() !=  cYarnInfo.cThreadBmp.getWidth())
				{
					m_bWarpHazz = true;
					cYarnInfo.m_bHazz = true; 
				}
				m_arrWeftYarnInfo.add(cYarnInfo);
				
		}
			
	}
		return 1;
	}
	
	/**
	 * Builds a yarn texture: each nonzero shade byte scales the yarn colour by byte/255, and a
	 * zero byte leaves a pixel with all channels 0. The pixels are kept unscaled in
	 * m_nthreadArrData, while cThreadBmp gets a copy scaled to the bound size and, for a warp,
	 * turned 90 degrees. An effect value with no list entry throws IndexOutOfBoundsException.
	 */
	void PutColorInDib(YarnInfo pYarn,int nHeight,boolean bWarp,int nYarnEffect)
	{
		PredefineYarn pPreYarn;
		
		pPreYarn = m_predefineYarnArr.get(nYarnEffect);
	
		int uiTempVal,uiHeight,uiWidth;
		// Copies the predefined rectangle so changes to pYarn.rcBound do not reach the shared
		// PredefineYarn entry.
		Rect rcBound = new Rect(pPreYarn.m_rcBound);
		byte[] pShadeBase = pPreYarn.m_pbyDataBits;
		pYarn.rcBound = rcBound;
		float fFluctuation=0.0f;
		int nClr = 0;

		Bitmap cThreadBmp = Bitmap.createBitmap(pPreYarn.m_nWidth, pPreYarn.m_nHeight, Bitmap.Config.ARGB_8888);
		int j=0,i=0,nCount=0,nDstIndex=0;
		uiWidth  = pPreYarn.m_nWidth;
		uiHeight =  pPreYarn.m_nHeight;
		pYarn.m_nthreadArrData = new int[uiHeight * uiWidth]; 

		//Brightness adjustment
		int rA = pYarn.m_nRed;
		int gA = pYarn.m_nGreen;
		int bA = pYarn.m_nBlue;
		// Each weft channel above 3 is lowered by 3, so a weft is a shade darker than a warp of
		// the same colour.
		if(!bWarp){
		if(rA > 0x03)
			rA -= 03;
		if(gA > 0x03)
			gA -= 03;
		if(bA > 0x03)
			bA -= 03;
		}//end of brightness adjustment of threads alog weft axis
		
		if(pYarn.m_nthreadArrData != null)
		{
			for (j=0;j<uiHeight;j++)
			{	
				for(i=0;i<uiWidth;i++)
				{
					nDstIndex = (uiWidth*j + i);
					//texturing
					int r,g,b ;
					
					r=rA;g=gA;b=bA;
					
					// The hazy pass skips any pixel with a zero channel, so pure black is lifted
					// to 2. Shade bytes 1 to 63 still round 2 back to 0.
					if(r < 2 && g < 2 && b < 2)
					{
						r = 2;g = 2;b = 2;
					}
					
					  // nCount walks the shade map in the same row-major order as nDstIndex, so
					  // the map must hold at least width times height bytes.
					  uiTempVal = pShadeBase[nCount] & 0x000000ff;
				
						{
							if(uiTempVal != 0)
							{
								fFluctuation = (float)(uiTempVal / 255.0);
								
								// Example: red 200 with shade byte 128 gives 200 * 0.502 = 100.4,
								// rounded to 100.
								r = Math.round(r * fFluctuation);
								g = Math.round(g * fFluctuation);
								b = Math.round(b * fFluctuation);
								
				                nClr = 0xFF000000 | (r << 16) | (g << 8) | b ;
				                pYarn.m_nthreadArrData[nDstIndex] = nClr;
							}
						

						}
										
					
					nCount++;
				}
			}
		}
		
		// The bitmap receives the unscaled texture; only cThreadBmp below is resized to the bound.
		cThreadBmp.setPixels(pYarn.m_nthreadArrData, 0, pPreYarn.m_nWidth, 0, 0, pPreYarn.m_nWidth, pPreYarn.m_nHeight);
		
		if(bWarp)
		{
			 
			// Warps run vertically, so the texture is scaled to the bound size and then rotated 90
			// degrees, which swaps the width and height of cThreadBmp.
			Matrix mt = new Matrix();
			mt.setRotate(90.0f);
			Bitmap scaledBmp = Bitmap.createScaledBitmap(cThreadBmp, pYarn.rcBound.width(), pYarn.rcBound.height(), true);
			pYarn.cThreadBmp = Bitmap.createBitmap(scaledBmp, 0, 0, pYarn.rcBound.width(), pYarn.rcBound.height(), mt, true);
			
			Rect rcTemp = pYarn.rcBound;
			
			pYarn.rcBound.left = rcTemp.top;
			pYarn.rcBound.top  = rcTemp.left;
			pYarn.rcBound.right = rcTemp.bottom;
			pYarn.rcBound.bottom = rcTemp.right;
		}
		else
		{
			
			pYarn.cThreadBmp  = Bitmap.createScaledBitmap(cThreadBmp, pYarn.rcBound.width(), pYarn.rcBound.height(), true);
			
		}
			
	}
	
	
	/**
	 * Paints every pass into m_arrSimulationData and only copies it into the bitmap at the end, so
	 * a 0 from DrawYarn or DrawSeerSucker returns early and leaves the bitmap plain grey. The
	 * ProgressDialog is not used; progress goes to m_simmObserver when it is set.
	 */
	public int DrawOnSimulationDib(ProgressDialog simmulationPD)
	{
		int nRetStatus = 1 ,i,j,nFloats=0;
		char ch;
		// Progress total: one unit per thread for each pass that may run. Example: 100 wefts, 80
		// warps and both hazy passes give 180 + 100 + 80 = 360, so each unit is 100/360 percent.
		int nVal= m_nMaxWefts + m_nMaxWarps;
		if(m_bWeftHazz)
			nVal += m_nMaxWefts ;
		
		if(m_bWarpHazz)
			nVal += m_nMaxWarps;
		
		if(m_bSeerSuckerWeft)
			nVal = nVal + m_nMaxWefts;
		
		if(m_bSeerSuckerWarp)
			nVal = nVal + m_nMaxWarps;
		
		float nPogressVal = (float)100.0;
		float fIncreProgress = nPogressVal/nVal;
		
		nPogressVal = 0;
		
   
		Rect rcDraw = new Rect(),rcBound;
		Rect rcSeer = new Rect();
		
		nRetStatus = 1;
		m_bmpSimulation.eraseColor(Color.rgb(250, 250, 250)); 
		// The array replaces the bitmap's pixels at the end, so it starts from the erased ones and
		// what no yarn covers stays light grey.
		m_bmpSimulation.getPixels(m_arrSimulationData, 0, m_nSimWidthPx, 0, 0, m_nSimWidthPx, m_nSimHeightPx);
		// Shading is always applied. The two profiles cover one yarn diameter and are reused for
		// every thread.
		m_bApplyShadow = true;
		if(m_bApplyShadow)
		{
			m_nArrWarpShadow = new int[m_nWarpYarnSz];
			m_nArrWeftShadow = new int[m_nWeftYarnSz];
			GetGrayValueAlongXAxis(m_nArrWarpShadow,m_nWarpYarnSz);
			GetGrayValueAlongYAxis(m_nArrWeftShadow,m_nWeftYarnSz);
		}
		
		
		
		// Repeats the pattern until it reaches the thread count; only the first m_nMaxWarps
		// characters are read. Example: "AB" with 5 warps appends "AB" twice to reach length 6,
		// then a prefix, giving "ABABABABABA". An empty pattern never grows, and charAt then
		// throws.
		String strWt,strWp,strPatWarp = m_strWarpPat,strPatWeft = m_strWeftPat ;
		if(strPatWarp.length() < m_nMaxWarps)
		{
			int nDiff = m_nMaxWarps - strPatWarp.length();
			String strWarpPatTemp = strPatWarp;
			
			if(strWarpPatTemp.length() < nDiff)		
			{
				for(int i1 = 0;i1<nDiff;i1++)
				{
					strPatWarp += strWarpPatTemp;
					int nLen1 = strPatWarp.length();
					if(m_nMaxWarps >= nLen1)
						continue;
					else
					{
						strPatWarp += strPatWarp.substring(0, m_nMaxWarps);
						break;
					}				
				}
			}
			else
				strPatWarp += strPatWarp.substring(0, nDiff);
		}//end warp patt check
		
		// The weft version keeps looping while the length equals the thread count and stops only
		// once the pattern is longer.
		if(strPatWeft.length() < m_nMaxWefts)
		{
			int nDiff = m_nMaxWefts - strPatWeft.length();
			String strWeftPatTemp = strPatWeft;
			
			if(strWeftPatTemp.length() < nDiff)		
			{
				for(int i1 = 0;i1<nDiff;i1++)
				{
					strPatWeft += strWeftPatTemp;
					int nLen1 = strPatWeft.length();
					if(nLen1 > m_nMaxWefts)
					{
						strPatWeft += strPatWeft.substring(0, m_nMaxWefts);
						break;
					}				
					else
						continue;
				}
			}
			else
				strPatWeft += strPatWeft.substring(0, nDiff);
		}//end weft patt check		
		
		//Draw Weft Yarns. (Horizontal)
		for(i=0;i<m_nMaxWefts;i++)
		{
			YarnInfo cYarn;
			int nOffset;
			// The letter must be a used weft yarn; an unknown letter makes indexOf return -1 and
			// get(-1) throws.
			ch = strPatWeft.charAt(i);
			strWt = GlobalData.getUsedYarns(m_cDobbyLiteDoc.getClothData().getWeftPat());
			int nYarnIndex = strWt.indexOf(ch);
			cYarn = m_arrWeftYarnInfo.get(nYarnIndex);

			rcBound =  cYarn.rcBound;
			// The absolute value, 0 to 509, shifts where this thread starts sampling its texture,
			// so neighbouring threads of one yarn don't line up.
			nOffset = Math.abs(m_arrYarnOffset[i]);
			// Example: pitch 7 and gap 2 put weft 3 at rows 22 to 27 for a 5 px yarn.
			rcDraw.top = (int)((m_nWeftSpace  * i) + (m_nWeftGap/2.0));
			if(rcDraw.top < 0)
				rcDraw.top = 0;
			rcDraw.bottom = rcDraw.top + m_nWeftYarnSz;
			if(rcDraw.bottom > (m_nMaxWefts * m_nWeftSpace))
				rcDraw.bottom = (m_nMaxWefts * m_nWeftSpace);
			
			// GetUpDownFloats always returns a run of at least 1, so j moves on each step and
			// jumps straight to the next cell whose state differs.
			for(j=0;j<m_nMaxWarps;j+=Math.abs(nFloats))
			{
				
				{	
					// When the gap is positive this equals j * pitch - gap/2. Example: pitch 7,
					// yarn 5, gap 2, j = 3 gives 20, so the float starts half a gap before warp j.
					rcDraw.left = (int)(((j - 1) * m_nWarpSpace) + (m_nWarpGap/2.0)+m_nWarpYarnSz);
					if(rcDraw.left < 0)
						rcDraw.left = 0;
						
					nFloats = GetUpDownFloats(i,j,false);
				}
			
				
				// A negative run means warp up, so the weft is hidden there and nothing is drawn.
				if(nFloats > 0)
				{
					// Example continued: a run of 2 from j = 3 ends at 5 * 7 + 1 = 36.
					rcDraw.right = (int)(((j + nFloats) * m_nWarpSpace)+(m_nWarpGap/2.0));
					if(rcDraw.right > (m_nMaxWarps * m_nWarpSpace))
						rcDraw.right = (m_nMaxWarps * m_nWarpSpace);
					
					{
						// DrawYarn returns 0 only when an exception was thrown while copying
						// pixels.
						if( DrawYarn(rcDraw,cYarn,rcBound,false,nOffset,false)  == 0)
						{
							return 0;
						}
					}
				
				}
			}
			
			// Every fifth thread adds five units, so progress tracks the passes in steps.
			if(i%5==0){
				nPogressVal += 5 * fIncreProgress;
				if(m_simmObserver!=null){
					m_simmObserver.publishProgressBy(nPogressVal);
				}
			}
		}
		
		//draw warp yarns (Vertical)
		for(i=0;i<m_nMaxWarps;i++)
		{
			YarnInfo cYarn;
			int nOffset;
			// Warp letters are looked up the same way as weft letters and must also be used yarns.
			ch = strPatWarp.charAt(i);
			strWp = GlobalData.getUsedYarns(m_cDobbyLiteDoc.getClothData().getWarpPat());
			int nYarnIndex = strWp.indexOf(ch);
			cYarn = m_arrWarpYarnInfo.get(nYarnIndex);
			rcBound =  cYarn.rcBound;
			nOffset = Math.abs(m_arrYarnOffset[i]);
			// Warp columns follow the same pitch and half-gap rule as weft rows.
			rcDraw.left = (int)((m_nWarpSpace * i) + (m_nWarpGap/2.0));
			if(rcDraw.left < 0)
				rcDraw.left = 0;
			rcDraw.right = rcDraw.left + m_nWarpYarnSz;
			for(j=0;j<m_nMaxWefts;j+=Math.abs(nFloats))
			{
				
				{
					rcDraw.top = (int)(((j  - 1 ) * m_nWeftSpace) + (m_nWeftGap/2.0)+ m_nWeftYarnSz);   //For the weft yarns shadow
					if(rcDraw.top < 0)
						rcDraw.top = 0;
						
					// Arguments are swapped here: j is the weft row and i the warp column.
					nFloats = GetUpDownFloats(j,i,true);
				}
			
				
				if(nFloats > 0)
				{
					rcDraw.bottom = (int)(((j + nFloats) * m_nWeftSpace) + (m_nWeftGap/2.0));
					if(rcDraw.bottom > (m_nMaxWefts * m_nWeftSpace))
						rcDraw.bottom = (m_nMaxWefts * m_nWeftSpace);
					
					{
						// Drawn after all wefts, so warp-up cells overwrite the weft pixels
						// beneath them.
						if( DrawYarn(rcDraw,cYarn,rcBound,false,nOffset,true) == 0)
						{
							return 0;
						}
					}
					
				}
			}
			if(i % 5 == 0)
			{
				nPogressVal = nPogressVal + (5 * fIncreProgress);	
			
						if(m_simmObserver!=null){
							m_simmObserver.publishProgressBy(nPogressVal);
						}
					
			}
		}
		
		// The hazy weft pass draws only the texture rows outside rcBound, the fringe around the
		// yarn core, and skips pixels with any zero channel.
		if(m_bWeftHazz)
		{
			//Draw Weft Hazzy Yarns. (Horizontal)
			for(i=0;i<m_nMaxWefts;i++)
			{
				YarnInfo cYarn;
				int nOffset;
				ch = strPatWeft.charAt(i);
				strWt = GlobalData.getUsedYarns(m_cDobbyLiteDoc.getClothData().getWeftPat());
				int nYarnIndex = strWt.indexOf(ch);
				cYarn = m_arrWeftYarnInfo.get(nYarnIndex);
				
				if(cYarn.m_bHazz)
				{
									
					Bitmap threadBmp = cYarn.cThreadBmp;
					int nScrHeight = threadBmp.getHeight();
					rcBound =  cYarn.rcBound;
					nOffset = Math.abs(m_arrYarnOffset[i]);
					// Shifting up by rcBound.top lines the bound's top up with the row where the
					// core was drawn. Example: weft 3 at row 22 with bound top 4 starts at row 18.
					rcDraw.top = (int) ((m_nWeftSpace  * i) + (m_nWeftGap/2.0) - rcBound.top);
					if(rcDraw.top < 0)
						rcDraw.top = 0;
					rcDraw.bottom = rcDraw.top + nScrHeight;
					
					if(rcDraw.bottom > (m_nMaxWefts * m_nWeftSpace))
						rcDraw.bottom = (m_nMaxWefts * m_nWeftSpace);
					
					for(j=0;j<m_nMaxWarps;j+=Math.abs(nFloats))
					{
						
						{	
							rcDraw.left = (int)(((j - 1) * m_nWarpSpace) + (m_nWarpGap/2.0)+m_nWarpYarnSz);
							if(rcDraw.left < 0)
							rcDraw.left = 0;
							
							nFloats = GetUpDownFloats(i,j,false);
						}
						
						
						if(nFloats > 0)
						{
							rcDraw.right = (int)(((j + nFloats) * m_nWarpSpace) + (m_nWarpGap/2.0));
							
							if(rcDraw.right > (m_nMaxWarps * m_nWarpSpace))
								rcDraw.right = (m_nMaxWarps * m_nWarpSpace);
							
							{
								if( DrawYarn(rcDraw,cYarn,rcBound,true,nOffset,false) == 0)
								{
									return 0;
								}
							}
							
						}//if(nFloats > 0)
					}
					// Progress here is only counted for threads marked hazy.
					if(i % 5 == 0)
					{
								
								nPogressVal = nPogressVal + (5 * fIncreProgress);	
								if(m_simmObserver!=null){
									m_simmObserver.publishProgressBy(nPogressVal);
								}
				    }
				}

			}//for(i=0;i<m_nMaxWefts;i++)
		}//if(m_bWeftHazz)
		
		if(m_bWarpHazz)
		{
			//draw warp yarns (Vertical)
			for(i=0;i<m_nMaxWarps;i++)
			{
				YarnInfo cYarn;
				int nOffset;
				ch = strPatWarp.charAt(i);
				strWp = GlobalData.getUsedYarns(m_cDobbyLiteDoc.getClothData().getWarpPat());
				int nYarnIndex = strWp.indexOf(ch);
				cYarn = m_arrWarpYarnInfo.get(nYarnIndex);
				if(cYarn.m_bHazz)
				{
					Bitmap threadBmp = cYarn.cThreadBmp;
					int nScrWidth = threadBmp.getWidth();
					rcBound =  cYarn.rcBound;
					nOffset = Math.abs(m_arrYarnOffset[i]);
					// The left edge may be negative here; DrawYarn's hazy vertical path then skips
					// that many texture columns and starts at column 0.
					rcDraw.left = (int)((m_nWarpSpace * i) + (m_nWarpGap/2.0) - rcBound.left);
					rcDraw.right= rcDraw.left + nScrWidth;
					for(j=0;j<m_nMaxWefts;j+=Math.abs(nFloats))
					{
						
						{
							rcDraw.top = (int)(((j - 1) * m_nWeftSpace) + (m_nWeftGap/2.0)+m_nWeftYarnSz);
							if(rcDraw.top < 0)
								rcDraw.top= 0;
							nFloats = GetUpDownFloats(j,i,true);
						}
						
						
						if(nFloats > 0)
						{
							rcDraw.bottom = (int)(((j + nFloats) * m_nWeftSpace) + (m_nWeftGap/2.0));
							if(rcDraw.bottom > (m_nMaxWefts * m_nWeftSpace))
								rcDraw.bottom = (m_nMaxWefts * m_nWeftSpace);
							
							{
								if( DrawYarn(rcDraw,cYarn,rcBound,true,nOffset,true) == 0)
								{
									return 0;
								}
							}
							
						}//if(nFloats > 0)
					}
					if(i % 5 == 0)
					{
								
								nPogressVal = nPogressVal + (5 * fIncreProgress);	
								if(m_simmObserver!=null){
									
									m_simmObserver.publishProgressBy(nPogressVal);
								}
				    }
				}
				
			}//for(i=0;i<m_nMaxWarps;i++)
		}//if(m_bWarpHazz){   <--end of warp hazz.
		
		String strWarpSeerSucker,strWeftSeerSucker;
	
		// Seersucker yarns come from the active colourway, not from the colourway passed to
		// CreateDobbyLiteSim; an empty string turns that pass off.
		strWeftSeerSucker = GlobalData.getSeerSuckerString(m_cDobbyLiteDoc.getClothData().getActiveColorway().m_cYarnBoardData, false);
		
		if(strWeftSeerSucker.length() > 0){
			m_bSeerSuckerWeft = true;
		}else{
			m_bSeerSuckerWeft = false;
		}
		
		strWarpSeerSucker = GlobalData.getSeerSuckerString(m_cDobbyLiteDoc.getClothData().getActiveColorway().m_cYarnBoardData, true);
		
		if(strWarpSeerSucker.length() > 0){
			m_bSeerSuckerWarp = true;
		}else{
			m_bSeerSuckerWarp = false;
		}
		
		int nIndex;
		
		if(m_bSeerSuckerWeft)
		{
			
			rcDraw.left = 0;
			rcDraw.right = m_nSimWidthPx;
			int[] nArrSeerSuckerData;
			
			// The drawable is decoded on every draw that needs it; only its red channel is used,
			// as a shading factor.
			Bitmap seerSuckerBmp = BitmapFactory.decodeResource(m_dsnContext.getResources(), R.drawable.seersuckerweft);
			int nSeerWd = seerSuckerBmp.getWidth();
			int nSeerHt = seerSuckerBmp.getHeight();
			nArrSeerSuckerData = new int[nSeerWd*nSeerHt];
			seerSuckerBmp.getPixels(nArrSeerSuckerData, 0, nSeerWd, 0, 0, nSeerWd, nSeerHt);
			
	
			
			rcSeer  =  new Rect();  
			rcSeer.set(0, 0, nSeerWd, nSeerHt);
			
			int nCnt;
			
			for(i=0;i<m_nMaxWefts;i++)
			{
				// Each outer step starts a run at this row; the inner loop moves i past
				// consecutive seersucker wefts, and the outer i++ then skips the weft that ended
				// the run.
				rcDraw.top = (int)((m_nWeftSpace * i)+(m_nWeftGap / 2.0));
			
				//count consecutive seersucker wefts
				for(nCnt=0; i < m_nMaxWefts; nCnt++,i++)
				{
						// The pattern is at least m_nMaxWefts long by now, so the modulo leaves i
						// unchanged.
						nIndex = i % strPatWeft.length();
						char chPatt = strPatWeft.charAt(nIndex);
				
						if(strWeftSeerSucker.indexOf(chPatt) == -1)
						{
							break;
						}
						
				}
			
				// Example: a run of wefts 2 to 4 ends with i = 5, so with pitch 7 and gap 2 the
				// band covers rows 15 to 34.
				rcDraw.bottom = (int)((m_nWeftSpace * i) - (m_nWeftGap / 2.0));
				
				if(nCnt > 0)
				{
					if( DrawSeerSucker(rcDraw,nArrSeerSuckerData,rcSeer, false) == 0)
					{
						return 0;
					}
					
					// Progress is added only when the run ends on a multiple of 5.
					if(i % 5 == 0)
					{
								
								nPogressVal = nPogressVal + (5 * fIncreProgress);	
								if(m_simmObserver!=null){
									m_simmObserver.publishProgressBy(nPogressVal);
								}
							
					}
				}
			}
		}
		
		if(m_bSeerSuckerWarp)
		{
			
			rcDraw.top = 0;
			rcDraw.bottom = m_nSimHeightPx;
			int[] nArrSeerSuckerData;
			
			Bitmap seerSuckerBmp = BitmapFactory.decodeResource(m_dsnContext.getResources(), R.drawable.seersuckerwarp);
			int nSeerWd = seerSuckerBmp.getWidth();
			int nSeerHt = seerSuckerBmp.getHeight();
			nArrSeerSuckerData = new int[nSeerWd*nSeerHt];
			seerSuckerBmp.getPixels(nArrSeerSuckerData, 0, nSeerWd, 0, 0, nSeerWd, nSeerHt);
			
			rcSeer  =  new Rect();  
			rcSeer.set(0, 0, nSeerWd, nSeerHt);
		
			int nCnt;
			
			for(i=0;i<m_nMaxWarps;i++)
			{
				
				// Same run scan as for wefts, along columns: the band spans from the first
				// seersucker warp to the warp that ended the run.
				rcDraw.left = (int)((m_nWarpSpace * i) + (m_nWarpGap/ 2.0));
				
				//count consecutive seersucker warps
				for(nCnt=0; i < m_nMaxWarps; nCnt++,i++)
				{
					nIndex = i % strPatWarp.length();
					char chPatt = strPatWarp.charAt(nIndex);
					if(strWarpSeerSucker.indexOf(chPatt) == -1)
					{
						break;
					}
					
				}
				
				if( nCnt > 0)
				{
					
					rcDraw.right = (int)((m_nWarpSpace * i) - (m_nWarpGap/ 2.0));
					if(DrawSeerSucker(rcDraw,nArrSeerSuckerData,rcSeer,true) == 0)
						return 0;
					
					if(i % 5 == 0)
					{
								
								nPogressVal = nPogressVal + (5 * fIncreProgress);	
					    	if(m_simmObserver!=null){
					    		m_simmObserver.publishProgressBy(nPogressVal);
							}
					}
				}
				
				
			}//for(i=0;i<m_nMaxWarps;i++)
		}//if(m_bSeerSuckerWarp)
		
		// The bitmap has held only the grey background until this copy.
		m_bmpSimulation.setPixels(m_arrSimulationData, 0, m_nSimWidthPx, 0, 0, m_nSimWidthPx, m_nSimHeightPx);
			
		// Writes threadBmp<index>.png to savedImages on external storage, replacing any file of
		// that name. A failed directory creation or write is only printed and does not change the
		// return value.
		String strRoot = Environment.getExternalStorageDirectory().toString();
		File myDir = new File(strRoot + "/savedImages");
		myDir.mkdir();
		String strImgName = "threadBmp" + String.valueOf(m_nIndex) + ".png";
		File myBmpFile = new File(myDir, strImgName);
		if (myBmpFile.exists()) myBmpFile.delete(); 
         try {
         FileOutputStream out = new FileOutputStream(myBmpFile);
         m_bmpSimulation.compress(Bitmap.CompressFormat.PNG, 100, out);
         out.flush();
         out.close();
               
         } catch (Exception e) {
         	e.printStackTrace();
         }
         m_nIndex++;
		
		// Every failure path returns 0 early, so this is always 1.
		return nRetStatus;
	}//DrawOnSimulationDib
	
	/**
	 * Starting at (nRow, nCol), with both wrapped into the weave repeat, counts how many
	 * consecutive cells match the starting cell's colour, down the column for a warp or along the
	 * row for a weft. The count is capped at one repeat. The sign says whether the asked-for yarn
	 * is on top: positive draws it, negative hides it. Example: weft row pixels black, black,
	 * white, black give 2 at column 0 and -1 at column 2.
	 */
	int GetUpDownFloats(int nRow,int nCol,boolean bWarp)//i - Weft j - Warp
	{
		int nfloat = 0;
		
		int nWidth = m_bmpWeave.getWidth();
		int nHeight = m_bmpWeave.getHeight();
		// The whole weave bitmap is copied into a new array on every call.
		int[] pWeaveData = new int[nWidth * nHeight];  
		m_bmpWeave.getPixels(pWeaveData, 0, nWidth, 0, 0, nWidth, nHeight);
		int uiVal, nR, nG, nB;
		// Adding one repeat only corrects values down to minus the repeat size; the shown callers
		// pass non-negative values.
		if(nRow < 0)
			nRow += nHeight;
		if(nCol < 0)
			nCol += nWidth;
		
		uiVal = pWeaveData[((nRow+nfloat) % nHeight) * nWidth + (nCol % nWidth)];
		
		if(bWarp)
		{
			//a column of one state ends the float after one full repeat
			while(nfloat < nHeight && pWeaveData[((nRow+nfloat) % nHeight) * nWidth + (nCol % nWidth)]  == uiVal)
			{
				nfloat++;
			}//while
			
			//check if pattern is warp up of weft up
			nR = ((uiVal >> 16) & 0x000000ff);
			nG = ((uiVal >> 8) & 0x000000ff);
			nB = (uiVal & 0xff);
		
			// Only pure black counts as weft up, and it hides the warp there.
			if(nR == 0 && nG == 0 && nB == 0)
				nfloat *= -1;
			
			return nfloat;
		}
		else
		{
			//a row of one state ends the float after one full repeat
			while(nfloat < nWidth && pWeaveData[((nRow) %nHeight ) * nWidth + ((nCol + nfloat)% nWidth)]  == uiVal)
			{
				nfloat++;
			}//while
			
			nR = ((uiVal >> 16) & 0x000000ff);
			nG = ((uiVal >> 8) & 0x000000ff);
			nB = (uiVal & 0xff);
		
			// A pixel with every channel nonzero means warp up and hides the weft; a pixel with
			// any zero channel draws the weft.
			if(nR != 0 && nG != 0 && nB != 0)
				nfloat *= -1;
			
			return nfloat;
		}
	}
	
 
	/**
	 * Normal mode copies texture pixels into rcDraw and subtracts the averaged shading profiles.
	 * Hazy mode copies only texture rows or columns outside rcBound, and skips pixels that have a
	 * zero channel. Any exception, such as an index past an array's end, is caught and turned into
	 * 0; otherwise it returns 1.
	 */
	public int DrawYarn(Rect rcDraw,YarnInfo cYarn,Rect rcBound,boolean bHazziYarn,int nOff,boolean bWarp)
	{
		boolean bRetStatus = false;

		int nDestWidth = m_bmpSimulation.getWidth();

		int nScrHeight = cYarn.cThreadBmp.getHeight();
		int nScrWidth  = cYarn.cThreadBmp.getWidth();
		int nOffset ,nDestHeight ;

		int nSrcPos,nDestPos,i,j, nClr,nScrOff=0,sj,si;
		int k, n;
		nOffset = nOff;


	try
	{
		
		int[] pShadowPtr=null;
		
		if(!bHazziYarn)//Normal yarn draw
		{
			
			if(bWarp == false)//horizonatal yrns
			{
				if(m_bApplyShadow)
				{
					// The X profile is rebuilt for each float at its own length, so each weft
					// float grows darker toward its right end.
					int nSize = rcDraw.width();
					pShadowPtr = new int[nSize];
					GetGrayValueAlongXAxis(pShadowPtr,nSize );
				}
			
				// Source rows start at the bound's top and advance with the destination rows.
				k = nScrOff = rcBound.top;
				nDestHeight = m_nSimHeightPx;
			
				for(i=rcDraw.top,si=0;i < rcDraw.bottom;i++,si++,k++)
				{
					int iA = i;
					// Rows outside the canvas wrap by its height.
					if(i < 0)
						iA  = nDestHeight + i;
					if(i >= nDestHeight)
						iA = i - nDestHeight;
					
					for(j=rcDraw.left,n=rcDraw.left+nOffset,sj=0;j<rcDraw.right;j++,n++,sj++)
					{
						// Columns outside the image wrap to the other side by its width.
						int jA = j;
						if(j < 0)
							jA = m_nSimWidthPx + j;
						if(j >= m_nSimWidthPx)
							jA = j - m_nSimWidthPx;
	
						nDestPos = ( nDestWidth * iA ) + jA;
						// n starts at rcDraw.left plus the thread's offset and wraps by the
						// texture width, so the texture tiles along the float.
						nSrcPos  = ( nScrWidth * k ) + (n % nScrWidth);
						
						if(m_bApplyShadow)
						{
							int Xpara		=pShadowPtr[sj];	//-------->VARIABLE TO INCREASE BRIGHTNESS IN SHADOW
							int Ypara		=m_nArrWeftShadow[si]; //-------->VARIABLE TO INCREASE DARKNESS IN SHADOW
							// Subtracting the average darkens for positive values and brightens
							// for negative ones. Example: X -50 and Y 20 average -15, so a channel
							// of 100 becomes 115; results are clamped to 0..255.
							int nAvg = (Xpara + Ypara)/2;
							
							nRGBClr = cYarn.m_nthreadArrData[nSrcPos];
							
							int  nR =(nRGBClr>>16)&0x000000ff;
							int  nG =(nRGBClr>>8)&0x000000ff;
							int  nB =(nRGBClr)&0x000000ff;
									
							if(nR - nAvg < 0)
								nR = 0;
							else if(nR - nAvg > 255)
								nR = 255;
							else
								nR = nR - nAvg;
							if(nG - nAvg < 0)
								nG = 0;
							else if(nG - nAvg > 255)
								nG = 255;
							else
								nG = nG - nAvg;
							if(nB - nAvg < 0)
								nB = 0;
							else if(nB - nAvg > 255)
								nB = 255;
							else
								nB = nB - nAvg;
							nRGBClr = 0xff000000 | (nR<<16)|(nG<<8)|nB;
							
							m_arrSimulationData[nDestPos] = nRGBClr;
						}
						else
							m_arrSimulationData[nDestPos] = cYarn.m_nthreadArrData[nSrcPos];
					}
				}	
			}//horizontal
			else  // if(bWarp)//vertical yarns
			{
				if(m_bApplyShadow)
				{
					int nSize = rcDraw.height();
					pShadowPtr = new int[nSize];
					GetGrayValueAlongYAxis(pShadowPtr,nSize );
				}
			
				// For vertical yarns the source column starts at the bound's left, and the source
				// row runs from offset plus top and wraps by the texture height.
				nScrOff = rcBound.left;
				nDestHeight = m_nSimHeightPx;
				n = nOffset + rcDraw.top;
				for(i=rcDraw.top,si=0;i < rcDraw.bottom;i++,si++,n++)
				{
				
					
					for(j=rcDraw.left,k=nScrOff,sj=0;j<rcDraw.right;j++,k++,sj++)
					{
					
					// A warp wider than its spacing runs past the right edge; it wraps as wefts do.
					nDestPos = (nDestWidth * i) + (j % nDestWidth);
					nSrcPos   =  (nScrWidth * (n % nScrHeight))+ k;
					
					if(m_bApplyShadow){
						// Here the fixed profile runs across the warp's width and the freshly
						// built one along the float's length.
						int Xpara		=m_nArrWarpShadow[sj];	//-------->VARIABLE TO INCREASE BRIGHTNESS IN SHADOW
						int Ypara		=pShadowPtr[si]; //-------->VARIABLE TO INCREASE DARKNESS IN SHADOW
						int nAvg = (Xpara + Ypara)/2;
				
					
						nRGBClr = cYarn.m_nthreadArrData[nSrcPos];
						
						int  nR =(nRGBClr>>16)&0x000000ff;
						int  nG =(nRGBClr>>8)&0x000000ff;
						int  nB =(nRGBClr)&0x000000ff;
								
						if(nR - nAvg < 0)
							nR = 0;
						else if(nR - nAvg > 255)
							nR = 255;
						else
							nR = nR - nAvg;
						if(nG - nAvg < 0)
							nG = 0;
						else if(nG - nAvg > 255)
							nG = 255;
						else
							nG = nG - nAvg;
						if(nB - nAvg < 0)
							nB = 0;
						else if(nB - nAvg > 255)
							nB = 255;
						else
							nB = nB - nAvg;
							
						nRGBClr = 0xff000000 | (nR<<16)|(nG<<8)|nB;
					
						m_arrSimulationData[nDestPos] = nRGBClr;
					
					}
					else
					m_arrSimulationData[nDestPos] = cYarn.m_nthreadArrData[nSrcPos];
						
					}
				}
			
			}
		}//normal yarn handling(non-hazzy)
		else//Hazziness yarn draw
		{
			if(bWarp == false)//horizontal yarns
			{
		
				// k walks every texture row from 0; rows inside rcBound are left alone, since the
				// normal pass already drew the core there.
				k = nScrOff =0;
				nDestHeight = m_nSimHeightPx;
				for(i=rcDraw.top;i < rcDraw.bottom;i++,k++)
				{
					int iA = i;
					if(i < 0)
						iA  = nDestHeight + i;
					if(i >= nDestHeight)
						iA = i - nDestHeight;
					
					if(k < rcBound.top || k >= rcBound.bottom)
					{
						// Destination rows past the texture's height have no source row, so they
						// are skipped.
						if(k < nScrHeight){
							
							for(j=rcDraw.left,n=rcDraw.left+nOffset;j<rcDraw.right;j++,n++)
							{
								int jA = j;
								if(j < 0)
									jA = nDestWidth + j;
								if(j >= nDestWidth)
									jA = j - nDestWidth;
								
								{  
																			
									nDestPos = ( nDestWidth * ((iA)) ) + jA;
									nSrcPos  = ( nScrWidth * (k) ) + (n % nScrWidth);
								
									nClr = cYarn.m_nthreadArrData[nSrcPos];
									int  nR =(nClr>>16)&0x000000ff;
									int  nG =(nClr>>8)&0x000000ff;
									int  nB =(nClr)&0x000000ff;
								
									// Pixels with a zero channel include the blank parts from zero
									// shade bytes, so the existing pixels stay visible there.
									if(nR == 0 || nG == 0 || nB == 0)
									{
										continue;
									}
									else
										m_arrSimulationData[nDestPos] = cYarn.m_nthreadArrData[nSrcPos];
								}
							}
						}
					}//if(k < rcBOund...
				}
				
			}
			else//vertical yarns
			{
				// A negative left edge is clamped to 0, and the texture is skipped by the same
				// number of columns, so the fringe stays aligned.
				if(rcDraw.left < 0)
				{
					nScrOff = Math.abs(rcDraw.left);
					rcDraw.left = 0;
				}
				
				if(rcDraw.right > m_nSimWidthPx)
					rcDraw.right = m_nSimWidthPx;
							
      	    	n = rcDraw.top+nOffset;
						
				for(i=rcDraw.top;i < rcDraw.bottom;i++,n++)
				{
					for(j=rcDraw.left,k=nScrOff;j<rcDraw.right;j++,k++)
					{
						// Only columns outside the bound are drawn, the fringe on each side of the
						// warp core.
						if(k < rcBound.left || k >= rcBound.right)
						{
								
										
							nDestPos = ( nDestWidth * (i) ) + j;
							nSrcPos  =   (nScrWidth * (n % nScrHeight))+ k;
							nClr = cYarn.m_nthreadArrData[nSrcPos];
							int  nR =(nClr>>16)&0x000000ff;
							int  nG =(nClr>>8)&0x000000ff;
							int  nB =(nClr)&0x000000ff;
							
							if(nR == 0 || nG == 0 || nB == 0)
							{
								continue;
							}
							else
								m_arrSimulationData[nDestPos] = cYarn.m_nthreadArrData[nSrcPos];
					}
				}
			}//for(i=...
			}//vertical yarns
		}//end of hazzy yarn
		bRetStatus = true;
		
	}//end of try block.
	
	catch(Exception e)
	{
	    bRetStatus =  false;
	}//end of catch block
	
	if(!bRetStatus)
	{
		return 0;
	}
		return 1;
		
	}//DrawYarn

	/**
	 * Fills nWidth values. With the field settings the first 10 percent is -nBrightness, then the
	 * values rise linearly to 0 at 55 percent and on toward +nContrast at the right end. Example
	 * for width 20: x 0 to 2 give -50, x 10 gives -5, x 19 gives 44. The float result is truncated
	 * toward zero.
	 */
	public void GetGrayValueAlongXAxis(int[] pShadowData,int nWidth)
	{
		int nXVar = 0;
		float cChange =0;
		float fResult_Shadow,fMid_S_MidPoint,Result_S_MidPoint,fMid_E_Shadow,fResult_E_Shadow,fMid_E_MidPoint,fResult_E_MidPoint;
		int nSwitch;
		while( nXVar < nWidth)
		{
			// These bounds depend only on nWidth and the fields, so they come out the same on
			// every pass of the loop.
			fResult_Shadow      = (m_nS_Shadow * nWidth);
			fMid_S_MidPoint		= (m_nS_MidPoint * fResult_Shadow);
			Result_S_MidPoint	=  (fResult_Shadow - fMid_S_MidPoint);
			fMid_E_Shadow	    = (m_nE_Shadow * nWidth);
			fResult_E_Shadow	=  (nWidth - fMid_E_Shadow);
			fMid_E_MidPoint	    = (m_nE_MidPoint * fMid_E_Shadow);
			fResult_E_MidPoint	=  (nWidth - fMid_E_MidPoint);
			
			//Cases for contrast and Brightness Handling
			if(nXVar < fMid_S_MidPoint) 
				nSwitch = 1;   //------------->1)left Contrast Region.
					
			else if (nXVar < fResult_Shadow )
				nSwitch= 2;//-------------------->2)Left Brightness Region.
					
			else if(nXVar > fResult_E_MidPoint)
				nSwitch = 4;//----------------->4) Right Contrast Region.
		
			else if  ( nXVar > fResult_E_Shadow)
				nSwitch = 3;//----------------->3) Right Brightness Region.
					
			else
				nSwitch = 5;//------------------>5) MidPoint Region.

	
		//-------->ALL THE CASES OF CONTRAST AND BRIGHTNESS
		switch(nSwitch)
			{
			case 1:
				cChange =((fMid_S_MidPoint - nXVar) / fMid_S_MidPoint)* nContrast;
				break;
			case 2:
				cChange=((fMid_S_MidPoint - nXVar) / Result_S_MidPoint)* nBrightness;
				break;
			case 3:
				cChange= ( (nXVar - fResult_E_MidPoint) / (fMid_E_Shadow - fMid_E_MidPoint) ) * nBrightness;
				break;
			case 4:
				cChange=((nXVar - fResult_E_MidPoint) / fMid_E_MidPoint)* nContrast;
				break;
			case 5:
				cChange= 0 - nBrightness;
				break;
			}
		pShadowData[nXVar] = (int) cChange;
			nXVar++;
		}		
	}//void GetGrayValueAlongXAxis(BYTE *pShadowData,int nWidth)

	/**
	 * Mirror of the X profile with the Y fields: +nContrast at the top falls linearly through 0 at
	 * 45 percent to -nBrightness at 90 percent, and stays there to the bottom. Example for height
	 * 10: y 0 gives 50, y 4 gives 5, y 6 gives -16, y 9 gives -50.
	 */
	public void GetGrayValueAlongYAxis(int[] pShadowData,int nHeight)
	{
		int nYVar = 0;
		float cChange =0;
		float fResult_Shadow,fMid_S_MidPoint,fResult_S_MidPoint,fMid_E_Shadow,fResult_E_Shadow,fMid_E_MidPoint,fResult_E_MidPoint;
		int nSwitch;
	
		while( nYVar < nHeight)
		{
			
			fResult_Shadow      = (m_nS_Shadow_Ht * nHeight);
			fMid_S_MidPoint		= (m_nS_MidPoint_Ht * fResult_Shadow);
			fResult_S_MidPoint	=  (fResult_Shadow - fMid_S_MidPoint);
			fMid_E_Shadow	    = (m_nE_Shadow_Ht * nHeight);
			fResult_E_Shadow	=  (nHeight - fMid_E_Shadow);
			fMid_E_MidPoint	    = (m_nE_MidPoint_Ht * fMid_E_Shadow);
			fResult_E_MidPoint	=  (nHeight - fMid_E_MidPoint);
			
			//Cases for contrast and Brightness Handling
			if(nYVar < fMid_S_MidPoint)
				nSwitch = 1;//----------->1)Top Contrast Region.
			else if (nYVar < fResult_Shadow )
				nSwitch= 2;//-------------------->2)Top Brightness Region.
			else if(nYVar > fResult_E_MidPoint)
				nSwitch =4;//----------------->4) Bottom Contrast Region.
			else if  ( nYVar > fResult_E_Shadow)
				nSwitch = 3;//----------------->3) Bottom Brightness Region.
			else
				nSwitch = 5;//------------------>5) MidPoint Region.

		
			//-------->ALL THE CASES OF CONTRAST AND BRIGHTNESS
			switch(nSwitch)
			{
			case 1:
				cChange =((fMid_S_MidPoint - nYVar) / fMid_S_MidPoint)* nContrast;
				break;
			case 2:
				cChange=((fMid_S_MidPoint - nYVar) / fResult_S_MidPoint)* nBrightness;
				break;
			case 3:
				cChange= ( (nYVar - fResult_E_MidPoint) / (fMid_E_Shadow - fMid_E_MidPoint) ) * nBrightness;
				break;
			case 4:
				cChange=((nYVar - fResult_E_MidPoint) / fMid_E_MidPoint)* nContrast;
				break;
			case 5:
				cChange= 0 - nBrightness;
				break;
			}
		pShadowData[nYVar] = (int) cChange;
		nYVar++;
		}		
	}//void GetGrayValueAlongYAxis(BYTE *pShadowData,int nHeight)
	
	/**
	 * Multiplies each pixel in the band by the texture's red channel divided by 180, so red below
	 * 180 darkens and above 180 lightens, clamped to 255. Example: red 90 halves a channel of 200
	 * to 100. A warp band covers the full height and a weft band the full width. The texture is
	 * stretched once across the band and sampled every second pixel along it from a random start.
	 */
	public int DrawSeerSucker(Rect rcDrawDst,int[] nArrSeerData, Rect rcScr,boolean bWarp)
	{
		int RvalueDst,GvalueDst,BvalueDst;
		float fHisto;
		int i,j,nDstPos,nSrcPos,nGrayClr, nDestClr;
		int nPercent= 100;
		
		int nHistoIndex = 180 ;  //0-255 to 0-180(As contrast of image constant)
		 
		if(bWarp)
		{
			int jj,ii;
			
			int nDstStart =  rcDrawDst.left;
			int nDstEnd   =  rcDrawDst.right;
			
			int nScrHeight = rcScr.height();
			int nScrWidth  = rcScr.width();
		
			int nScrOff;
			
			Random rd = new Random();
			int nRandom = Math.abs(rd.nextInt()); //to prevent negative numbers
			int nRandDiv = 1000;
			nRandom = nRandom % nRandDiv;
			
			nScrOff =  nRandom;

			float fShrink = 2.0f;

			// Maps the band's columns onto the whole texture width. Example: texture 40 wide over
			// a 20 px band samples every second column.
			float fRat = (float)(nScrWidth) / (float)(nDstEnd - nDstStart);
			ii = nScrOff;

			for(i=0;i<m_nSimHeightPx;i++,ii++)
			{
				// Rows advance two texture rows per pixel from a random start, and the modulo
				// below wraps them.
				int iA = (int)(ii * fShrink);
				
				for(j=nDstStart,jj=0;j < nDstEnd;j++,jj++)
				{
					int jA = (int)(jj * fRat);		
					
					
					// Destination indices wrap by canvas size, so a band that reaches an edge
					// continues from the other side.
					nDstPos = ( m_nSimWidthPx * (i % m_nSimHeightPx)  ) + (j % m_nSimWidthPx);
					nSrcPos = ( nScrWidth * (iA % nScrHeight) ) + (jA % nScrWidth) ;
					
					
					nDestClr = m_arrSimulationData[nDstPos];
					RvalueDst  = (m_arrSimulationData[nDstPos] >>16)&0x000000ff;
					GvalueDst  =  (m_arrSimulationData[nDstPos] >> 8)&0x000000ff;
					BvalueDst  =  (m_arrSimulationData[nDstPos] >>0)&0x000000ff;
				
					nGrayClr    =  (nArrSeerData[nSrcPos]);  
					
					// Change shade according to pallette.
					fHisto = (float)((float)((nGrayClr >> 16)& 0x000000ff)/nHistoIndex * (nPercent/100.0));
					RvalueDst = (int)(RvalueDst * fHisto);
					GvalueDst = (int)(GvalueDst * fHisto);
					BvalueDst = (int)(BvalueDst * fHisto);
					
					// The channels and fHisto are never negative, so only the upper clamp can
					// apply.
					if(RvalueDst >255)
						RvalueDst = 255;
					else if(RvalueDst<0)
						RvalueDst = 0;
					
					if(GvalueDst >255)
						GvalueDst = 255;
					else if(GvalueDst<0)
						GvalueDst = 0;
					
					if(BvalueDst >255)
						BvalueDst = 255;
					else if(BvalueDst<0)
						BvalueDst = 0;
				
					nDestClr = (0xff000000) | ( (RvalueDst)<<16)|( (GvalueDst)<<8)|((BvalueDst));
					m_arrSimulationData[nDstPos] = nDestClr;
				
					
				}
			}
			
			return 1;
		}//warp
		else
		{
			int jj,ii;
								
			int nDstStart =  rcDrawDst.top;
			int nDstEnd   =  rcDrawDst.bottom;
			
			int nScrHeight = rcScr.height();
			int nScrWidth  = rcScr.width();
			
			int nScrOff;
			Random rd = new Random();
			nScrOff =   Math.abs(rd.nextInt()) % 1000;
			
			float fShrink = 2.0f;
			// Maps the band's rows onto the whole texture height, as fRat maps columns for warps.
			float fRat = (float)(nScrHeight) / (float)(nDstEnd - nDstStart);
			ii=0;
		
			for(i=nDstStart;i<nDstEnd;i++,ii++)
			{	
				int iA = (int)(ii * fRat);
			
				for(j=0,jj = nScrOff;j < m_nSimWidthPx;j++,jj++)
				{
					int jA = (int)(jj * fShrink);				
					
					nDstPos = ( m_nSimWidthPx * (i % m_nSimHeightPx)  ) + (j % m_nSimWidthPx);
					nSrcPos = ( nScrWidth * (iA % nScrHeight) ) + (jA % nScrWidth) ;
					
					
					nDestClr = m_arrSimulationData[nDstPos];
					RvalueDst  = (m_arrSimulationData[nDstPos] >>16)&0x000000ff;
					GvalueDst  =  (m_arrSimulationData[nDstPos] >> 8)&0x000000ff;
					BvalueDst  =  (m_arrSimulationData[nDstPos] >>0)&0x000000ff;
				
					nGrayClr    =  (nArrSeerData[nSrcPos]);  
				
					//GrayValue for Seersucker pallete. 
					fHisto = (float)((float)((nGrayClr >> 16)& 0x000000ff)/nHistoIndex * (nPercent/100.0));
					RvalueDst = (int)(RvalueDst * fHisto);
					GvalueDst = (int)(GvalueDst * fHisto);
					BvalueDst = (int)(BvalueDst * fHisto);
					
					if(RvalueDst >255)
						RvalueDst = 255;
					else if(RvalueDst<0)
						RvalueDst = 0;
					
					if(GvalueDst >255)
						GvalueDst = 255;
					else if(GvalueDst<0)
						GvalueDst = 0;
					
					if(BvalueDst >255)
						BvalueDst = 255;
					else if(BvalueDst<0)
						BvalueDst = 0;
					
					nDestClr = (0xff000000) | ( (RvalueDst )<<16)|( (GvalueDst )<<8)|((BvalueDst));
					m_arrSimulationData[nDstPos] = nDestClr;
				}
			}
			
			return 1;

		}//horizontal
	}//DrawSeerSucker
	
	public int getSimXDpi()
	{
		return m_nXDpiSim;
	}


	public int getSimYDpi()
	{
		return m_nYDpiSim;
	}
	
}//Simulation
