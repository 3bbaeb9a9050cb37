/*
 * Small popup for one warp or weft yarn that sets the yarn's effect and seersucker flag. opener
 * builds the tap handler that shows the popup near a palette cell, storing the position, yarn
 * index and side in the arguments. onAttach copies those into the fields before onCreateDialog
 * places the window and onCreateView builds the controls. Yarns are read and written through the
 * hosting activity cast to DesignActivityCommunicator. The initial state comes from the active
 * colorway; a picked effect goes to the same yarn index in every colorway, while seersucker
 * changes only the active one.
 */
package com.calvolin.dobbylite_viewer;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calvolin.dobbydocdata.Colorway;
import com.calvolin.dobbydocdata.Yarn;

public class SimmulationDialog extends DialogFragment
{

	/**
	 * Hold their defaults until onAttach reads the arguments; m_nYPos is measured up from the
	 * bottom.
	 */
	int m_nXPos = 0;
	int m_nYPos = 0;
	int m_nYarnPos = 0;
	boolean m_bIsWarp = true;
	
	Dialog m_SimDlg;
	
	/**
	 * The framework re-creates the dialog through this constructor; onAttach then reads the
	 * arguments the other constructor set.
	 */
	public SimmulationDialog()
	{
	}
	
	/**
	 * m_bIsWarp true selects the warp yarn at nYarnPos, and false selects the weft yarn.
	 */
	SimmulationDialog(int nXPos, int nYPos, int nYarnPos, boolean isWarp)
	{
		Bundle args = new Bundle();
		// Kept in the arguments so the values survive the fragment being re-created through the
		// empty constructor.
		args.putIntArray("pos", new int[] {nXPos, nYPos, nYarnPos});
		args.putBoolean("warp", isWarp);
		setArguments(args);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		
		super.onAttach(activity);
		// Requires arguments set by the other constructor; with none, getArguments returns null
		// here.
		int[] pos = getArguments().getIntArray("pos");
		m_nXPos = pos[0];
		m_nYPos = pos[1];
		m_nYarnPos = pos[2];
		m_bIsWarp = getArguments().getBoolean("warp");
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		
		m_SimDlg = super.onCreateDialog(savedInstanceState);
    
    	// requestFeature must come before the window gets content, so it runs here rather than in
    	// onCreateView.
    	m_SimDlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	// With BOTTOM and LEFT gravity, LP.y is an offset up from the bottom edge and LP.x an
    	// offset from the left edge.
    	m_SimDlg.getWindow().setGravity(Gravity.BOTTOM | Gravity.LEFT);
    	// Keeps the design behind the popup undimmed while it is open.
    	m_SimDlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    	
    	WindowManager.LayoutParams LP = m_SimDlg.getWindow().getAttributes();
    	LP.x = m_nXPos;
    	// Adds a 10 px gap above the tapped cell.
    	LP.y = m_nYPos + 10;
    	
    	return m_SimDlg;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View SimmDlgView = inflater.inflate(R.layout.simmulatin_dlg, null);
		
		RadioGroup simmulationType = (RadioGroup) SimmDlgView.findViewById(R.id.SimmulationType); 
		// Set on the group only after the stored effect is checked below, so that opening the dialog
		// writes nothing to the yarns.
		RadioGroup.OnCheckedChangeListener effectPicked = new RadioGroup.OnCheckedChangeListener()
		{
		    @Override
		    public void onCheckedChanged(RadioGroup group, int checkedId)
		    {
		    	// checkedId is the RadioButton selected
		    	DesignActivityCommunicator dsnActivity = (DesignActivityCommunicator)getActivity();
				int nNoOfClrWay = dsnActivity.getDobbyLiteDoc().getClothData().getTotalNoofColorWay();
				int nSimmulationType = -1;
		    	
		    	// Yarn effect codes: 0 flannel, 1 linen, 2 melange, 3 mouline, 4 solid
		    	if (checkedId == R.id.FannelRadio)
		    	{
		    		nSimmulationType = 0;
		    	}
		    	else if (checkedId == R.id.LinenRadio)
		    	{
		    		nSimmulationType = 1;
		    	}
		    	else if (checkedId == R.id.MelangeRadio)
		    	{
		    		nSimmulationType = 2;
		    	}
		    	else if (checkedId == R.id.MoulineRadio)
		    	{
		    		nSimmulationType = 3;
		    	}
		    	else if (checkedId == R.id.SolidRadio)
		    	{
		    		nSimmulationType = 4;
		    	}
		    	
		    	if (nSimmulationType != -1)
		    	{
		    		//Apply Simmmulation on Warp or Weft
		    		Yarn selectedYarn = null;
		    		// Applies to yarn m_nYarnPos in each colorway, e.g. with 3 colorways the same
		    		// warp index gets the effect three times; the active colorway gets no special
		    		// treatment here.
		    		for(int i=0; i<nNoOfClrWay; i++)
		    		{
		    			Colorway cColorWay = dsnActivity.getDobbyLiteDoc().getClothData().getColorwayAt(i);
		    			if(m_bIsWarp == true)
		    			{
		    				selectedYarn = cColorWay.getYarnBoardData().getWarpYarnAt(m_nYarnPos);
		    			}
		    			else if(m_bIsWarp == false)
		    			{
		    				selectedYarn = cColorWay.getYarnBoardData().getWeftYarnAt(m_nYarnPos);
		    			}
	    				selectedYarn.getYarnParameter().setYarnEffect(nSimmulationType);
		    		}
		    	}
		    	// Any change of selection closes the dialog, even a checked id that maps to no
		    	// effect.
		    	m_SimDlg.dismiss();
		    }
		};
		
		DesignActivityCommunicator dsnActivity = (DesignActivityCommunicator)getActivity();
		
		// The initial effect and seersucker state come from the active colorway only.
		Colorway cColorWay = dsnActivity.getDobbyLiteDoc().getClothData().getActiveColorway();
		
		Yarn selectedYarn = null;

		if(m_bIsWarp == true)
		{
    		selectedYarn = cColorWay.getYarnBoardData().getWarpYarnAt(m_nYarnPos);
    	}
    	else if(m_bIsWarp == false)
    	{
    		selectedYarn = cColorWay.getYarnBoardData().getWeftYarnAt(m_nYarnPos);
    	}
		
		int nSelecteSimType = selectedYarn.getYarnParameter().getYarnEffect();
		boolean bseerSucker = selectedYarn.getYarnParameter().getSeerSucker();
		
		RadioButton selectedRadio = null;
		
		// A stored effect outside 0 to 4 leaves every button unchecked.
		if(nSelecteSimType == 0)
		{
			selectedRadio = (RadioButton) SimmDlgView.findViewById(R.id.FannelRadio);
		}
		else if(nSelecteSimType == 1)
		{
			selectedRadio = (RadioButton) SimmDlgView.findViewById(R.id.LinenRadio);
		}
		else if(nSelecteSimType == 2)
		{
			selectedRadio = (RadioButton) SimmDlgView.findViewById(R.id.MelangeRadio);
		}
		else if(nSelecteSimType == 3)
		{
			selectedRadio = (RadioButton) SimmDlgView.findViewById(R.id.MoulineRadio);
		}
		else if(nSelecteSimType == 4)
		{
			selectedRadio = (RadioButton) SimmDlgView.findViewById(R.id.SolidRadio);
		}
		
		if(selectedRadio!=null)
			selectedRadio.setChecked(true);
		simmulationType.setOnCheckedChangeListener(effectPicked);
		
		CheckBox seerSuckerChkBox = (CheckBox)SimmDlgView.findViewById(R.id.SeerSuckerChkBox);
		
		// Writes to the active colorway only, unlike the effect choice.
		seerSuckerChkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    boolean bSeerSucker = ((CheckBox) v).isChecked();
			    
			    if(v.getId() == R.id.SeerSuckerChkBox){
			    	
			    	DesignActivityCommunicator dsnActivity = (DesignActivityCommunicator)getActivity();
			    	
			    	Colorway cColorWay = dsnActivity.getDobbyLiteDoc().getClothData().getActiveColorway();
					
					Yarn selectedYarn = null;

					if(m_bIsWarp == true)
					{
			    		selectedYarn = cColorWay.getYarnBoardData().getWarpYarnAt(m_nYarnPos);
			    	}
			    	else if(m_bIsWarp == false)
			    	{
			    		selectedYarn = cColorWay.getYarnBoardData().getWeftYarnAt(m_nYarnPos);
			    	}
					
					selectedYarn.getYarnParameter().setSeerSucker(bSeerSucker);
			    }
			    
			}
		});
		
		// setChecked does not fire the click listener, so restoring the stored flag writes nothing
		// back.
		if(seerSuckerChkBox != null)
			seerSuckerChkBox.setChecked(bseerSucker);
		
		return SimmDlgView;
		
	}
	
	/**
	 * Tap handler for a palette cell: opens the dialog for that yarn, just above the cell.
	 */
	static View.OnClickListener opener(final Fragment palette, final int nYarnPos, final boolean isWarp)
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int[] loc = new int[2];
				v.getLocationOnScreen(loc);
				// loc[1] is the cell's top from the screen top, so the root view height minus it
				// gives the cell top measured up from the bottom. For example, with a 1280 px root
				// and a cell top at 1000, y is 280, then 290 after the 10 px gap.
				new SimmulationDialog(loc[0], v.getRootView().getHeight() - loc[1], nYarnPos, isWarp)
						.show(palette.getFragmentManager(), null);
			}
		};
	}
	
	@Override
	public void dismiss()
	{
		super.dismiss();
	}
}
