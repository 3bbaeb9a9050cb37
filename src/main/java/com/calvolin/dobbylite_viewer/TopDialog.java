/*
 * Fills the top section with the open design's name, thread densities, warp and weft yarn counts
 * and finished size, and wires three buttons to the Construction, Count and Size dialogs.
 * onCreateView inflates the layout, stores the text views and keeps the host activity as the way
 * to reach the document. setTopDlg later reads the document through that activity and writes the
 * texts, so it depends on onCreateView having run first.
 */
package com.calvolin.dobbylite_viewer;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvolin.dobbydocdata.ClothData;
import com.calvolin.dobbydocdata.Colorway;
import com.calvolin.dobbydocdata.DobbyLiteDoc;
import com.calvolin.dobbydocdata.Yarn;

import java.util.ArrayList;

public class TopDialog extends DialogFragment 
{
	public TextView m_txtDesignName;
	public TextView m_txtConstruction;
	public TextView m_txtCount;
	public TextView m_txtSize;
	/**
	 * Set in onCreateView from the host activity; setTopDlg gets the document through it.
	 */
	DesignActivityCommunicator m_dsnActivity;	
	boolean m_bIsInch_Cm;	

	@Override
	public void onAttach(Activity context)
	{
		super.onAttach(context);				
	}
	
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
	}
	


	//---------------------------------------------------------------------------------------
	//	onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	//	- 
	//		This method inflates the required UI interface for top section
	//---------------------------------------------------------------------------------------	
	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState)
	{
		
		View fragmentView;
		
		fragmentView = inflater.inflate(R.layout.topdialog,container, false);
		
		// The host must be a DesignActivity, or this cast throws ClassCastException.
		m_dsnActivity = (DesignActivity) getActivity();
		
		m_txtConstruction = (TextView) fragmentView.findViewById(R.id.ConstructionText);
		
		TextView buttonCONS = (TextView) fragmentView.findViewById(R.id.buttonCONS);
		
		m_txtCount = (TextView) fragmentView.findViewById(R.id.CountText);
		TextView buttonCON = (TextView) fragmentView.findViewById(R.id.buttonCON);
		
		m_txtSize = (TextView) fragmentView.findViewById(R.id.SizeText);
		TextView buttonSIZE = (TextView) fragmentView.findViewById(R.id.buttonSIZE);
		
		// Each button opens its dialog on the open design.
		View.OnClickListener openDialog = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Chooses the dialog by which view was clicked; any view other than the first two
				// buttons gets Size. Each click shows a new instance with no tag.
				DialogFragment dlg = v == buttonCONS ? new Construction() : v == buttonCON ? new Count() : new Size();
				dlg.show(getFragmentManager(), null);
			}
		};
		buttonCONS.setOnClickListener(openDialog);
		buttonCON.setOnClickListener(openDialog);
		buttonSIZE.setOnClickListener(openDialog);
		
		m_txtDesignName = (TextView) fragmentView.findViewById(R.id.Designname);
		
		return fragmentView;
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{			
		super.onActivityCreated(savedInstanceState);
		
	}
	
	//---------------------------------------------------------------------------------------
	//	setTopDlg() -
	//		This method refresh the data in various sections in top section
	//---------------------------------------------------------------------------------------	
	void setTopDlg()
	{
		// Called before onCreateView, this throws NullPointerException, because the activity and
		// text fields are still null.
		DobbyLiteDoc cDobbyLiteDoc = m_dsnActivity.getDobbyLiteDoc();	
		ClothData cClothData =cDobbyLiteDoc.getClothData();
		Colorway cColorWay;		
		cColorWay = cClothData.getActiveColorway();
		
		// design name
		String strname = cDobbyLiteDoc.m_strFileName;
		// Drops everything from the first dot, so "shirt.v1.dlt" becomes "shirt"; a name with no
		// dot, or starting with a dot, is shown whole.
		int nPos = strname.indexOf('.');
		if(nPos > 0)
			strname = strname.substring(0, nPos);
		m_txtDesignName.setText(strname);

		//
		//Format the data for digit after decimal point
		//
		String strWarpDensity = String.format("%.2f", cClothData.getWarpDensity());
	    String strWeftDensity = String.format("%.2f",cClothData.getWeftDensity());
	    // Whole numbers are used only when both densities end in "00": 40.00 and 36.00 show as "40
	    // X 36", while 40.50 and 36.00 stay "40.50 X 36.00" so both sides share one precision.
	    if(strWarpDensity.endsWith("00") && strWeftDensity.endsWith("00"))
	    {
	    	strWarpDensity = String.format("%.0f", cClothData.getWarpDensity());
	    	strWeftDensity = String.format("%.0f", cClothData.getWeftDensity());
	    }
	    
	    //
		//Construction
		//
	    m_txtConstruction.setText(strWarpDensity+" X "+strWeftDensity);

	    //
		//Warp Yarn Count
		//	                    
		ArrayList<Yarn> warpYarnArr = cColorWay.m_cYarnBoardData.getYarnBoardDataWarp();
		// Only the first yarn of each list is shown, and an empty list throws
		// IndexOutOfBoundsException; the int casts truncate, so 40.7 shows as 40, giving text like
		// "40/2 X 30/1".
		float nWarpYarnPly = warpYarnArr.get(0).getYarnParameter().getYarnPly();
		float nWarpYarnCount = warpYarnArr.get(0).getYarnParameter().getYarnCount();
		String strWarpYarnPly = String.valueOf((int)nWarpYarnPly);
		String strWarpYarnCount = String.valueOf((int)nWarpYarnCount);	
		
		//
		//Weft Yarn Count
		//			
		ArrayList<Yarn> weftYarnArr = cColorWay.m_cYarnBoardData.getYarnBoardDataWeft();
		float nWeftYarnPly = weftYarnArr.get(0).getYarnParameter().getYarnPly();
		float nWeftYarnCount = weftYarnArr.get(0).getYarnParameter().getYarnCount();
		String strWeftYarnPly = String.valueOf((int)nWeftYarnPly);
		String strWeftYarnCount = String.valueOf((int)nWeftYarnCount);
		
		//
		//Count
		//		
	    m_txtCount.setText(strWarpYarnCount+"/"+strWarpYarnPly 
	    						  +" X "+strWeftYarnCount+"/"+strWeftYarnPly);

		//
		//Get height and width of weave
		//			
	    int nBmpWeaveWidth = cClothData.getWeaveData().
	    									getWeaveBitmap().getWidth();
	    int nBmpWeaveHeight = cClothData.getWeaveData().
	    									getWeaveBitmap().getHeight();
	    
		//
		//Get warpcount and weft count
		//					
	    int nWarpCount = cClothData.getWarpcount();
	    int nWeftCount = cClothData.getWeftcount();
	    
		//
		//Get maximum of width, if width and warp count are
		// different maximum always store in nwidth
		//						
	    int nWidth = Math.max(nBmpWeaveWidth, nWarpCount);
	    int nHeight = Math.max(nBmpWeaveHeight, nWeftCount);
	    
		//
		// get size of design
		//					
	    float fWarpSize = nWidth / cClothData.getWarpDensity();
		float fWeftSize = nHeight / cClothData.getWeftDensity();
		
		m_txtSize.setText( String.format("%.2f", fWarpSize)
						   +" X "+String.format("%.2f", fWeftSize) + "inch");		

	}
}
