/*
 * Shows a dialog for editing the yarn count, ply and unit of the warp and the weft in the active
 * colorway, and previews the resulting GSM. onCreateView fills the four number fields and the two
 * unit spinners from the first warp yarn and the first weft yarn. After that, each text watcher
 * and spinner listener re-reads every input and recomputes GSM through GlobalData.calculateGSM,
 * but only while all four fields parse as numbers. OK copies the entered values onto every warp
 * and weft yarn, writes a "count/ply X count/ply" label into the TextView that the host activity
 * supplies, and closes the dialog; Cancel closes it with no changes. The host activity is cast
 * both to Count_Communicator and to DesignActivity, so it has to be both.
 */
package com.calvolin.dobbylite_viewer;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvolin.dobbydocdata.ClothData;
import com.calvolin.dobbydocdata.Colorway;
import com.calvolin.dobbydocdata.DobbyLiteDoc;
import com.calvolin.dobbydocdata.Yarn;
import com.calvolin.globalstruct.GlobalData;

import java.util.ArrayList;
import java.util.Locale;

public class Count extends DialogFragment{

	Dialog dialog;
	GlobalData m_cglobalData;
	/**
	 * These are the spinner positions that TypeAdapter highlights in each dropdown. They are
	 * written by onItemSelected and reset to 0 right after each spinner gets its adapter, so the
	 * highlight sits on position 0 until a selection is reported.
	 */
	int m_nWarpType=0,m_nWeftType=0;
	Count_Communicator countCommu;
	/**
	 * Implemented by the host activity: getCountValue supplies the TextView that OK writes the
	 * summary label into.
	 */
	interface Count_Communicator{
		public TextView getCountValue();
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This throws ClassCastException if the activity does not implement Count_Communicator, so
		// the dialog can only be attached to hosts that do.
		countCommu = (Count_Communicator) activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// One keypad dialog is shared by all four number fields. Each field's click passes it to
		// Numeric_keypad.showFor together with the field to fill.
		final Dialog key_dialog = new Dialog(getActivity(), R.style.FullHeightDialog) ;

		final View rootView = inflater.inflate(R.layout.count_new,container, false);

		// requestFeature has to run before the window receives its content, which is why it is
		// called here, before the view is returned.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);

		WindowManager.LayoutParams LP = getDialog().getWindow().getAttributes();
		// These offsets are written into the window's own attributes object. With
		// TOP|CENTER_HORIZONTAL gravity, x moves the window sideways from the centred position and
		// y moves it down from the top.
		LP.x = 120;
		LP.y = 88;
		getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));

		// These are captured once, only for the initial field values and the starting GSM. The
		// handlers below fetch the document from the activity again each time they run.
		final ClothData  cClothData=  ((DesignActivity) getActivity()).getDobbyLiteDoc().getClothData();
		final Colorway cColorways= cClothData.getActiveColorway();

		Button count_Cancel = (Button)rootView.findViewById(R.id.count_cancel);
		count_Cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});

		Button count_OK=(Button)rootView.findViewById(R.id.count_ok);
		count_OK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The document is read again at click time, so the yarns changed belong to
				// whichever colorway is active at that moment.
				DesignActivity dsnActivity = (DesignActivity) getActivity();
				DobbyLiteDoc cDobbyLiteDoc = dsnActivity.getDobbyLiteDoc();
				ClothData cClothData=cDobbyLiteDoc.getClothData();
				Colorway ccolorways= cClothData.getActiveColorway();
				
				// An empty or non-numeric field is not taken: the dialog stays open and no yarn
				// changes.
				if(!fieldsHoldNumbers(rootView))
					return;
				EditText EdWpcount= (EditText)rootView.findViewById(R.id.WpCount);
				float fWarpCount= Float.parseFloat(EdWpcount.getText().toString());
				EditText EdWpply= (EditText)rootView.findViewById(R.id.EditWarpply);
				float fWarpPly= Float.parseFloat(EdWpply.getText().toString());
				// The label truncates both numbers to whole values: a count of 20.75 with a ply of
				// 2 gives "20/2".
				String strWarp=String.valueOf((int)fWarpCount)+"/"+String.valueOf((int)fWarpPly);
				Spinner WpSpin=(Spinner) rootView.findViewById(R.id.WpUnitSpin);
				// The spinner position itself is stored as the yarn unit, so the order of
				// R.array.Measurement defines what each stored unit number means.
				int nWarpUnit=WpSpin.getSelectedItemPosition();
				int nLen=ccolorways.m_cYarnBoardData.getYarnBoardDataWarp().size();

				// Every warp yarn receives the same count, ply and unit, so any per-yarn values
				// that differed before are overwritten.
				for(int i=0;i<nLen;i++){
					ccolorways.m_cYarnBoardData.getYarnBoardDataWarp().get(i).getYarnParameter().setYarnCount(fWarpCount);
					ccolorways.m_cYarnBoardData.getYarnBoardDataWarp().get(i).getYarnParameter().setYarnPly(fWarpPly);
					ccolorways.m_cYarnBoardData.getYarnBoardDataWarp().get(i).getYarnParameter().setYarnUnit(nWarpUnit);
				}

				EditText EdWfcount= (EditText)rootView.findViewById(R.id.WfCount);
				float fWeftCount= Float.parseFloat(EdWfcount.getText().toString());
				EditText EdWfply= (EditText)rootView.findViewById(R.id.EditWeftply);
				float fWeftPly= Float.parseFloat(EdWfply.getText().toString());
				String strWeft=String.valueOf((int)fWeftCount)+"/"+String.valueOf((int)fWeftPly);
				Spinner WfSpin=(Spinner) rootView.findViewById(R.id.WfUnitSpin);
				int nWeftUnit=WfSpin.getSelectedItemPosition();
				nLen=ccolorways.m_cYarnBoardData.getYarnBoardDataWeft().size();
				for(int i=0;i<nLen;i++){
					ccolorways.m_cYarnBoardData.getYarnBoardDataWeft().get(i).getYarnParameter().setYarnCount(fWeftCount);
					ccolorways.m_cYarnBoardData.getYarnBoardDataWeft().get(i).getYarnParameter().setYarnPly(fWeftPly);
					ccolorways.m_cYarnBoardData.getYarnBoardDataWeft().get(i).getYarnParameter().setYarnUnit(nWeftUnit);
				}
				
				// For a warp of 30 with ply 2 and a weft of 40 with ply 1, this gives "30/2 X
				// 40/1".
				String strCount= strWarp+" X "+strWeft;
				TextView countText=countCommu.getCountValue();
				countText.setText(strCount);

				getDialog().dismiss();
			}
		});

		final EditText EdWpcount= (EditText)rootView.findViewById(R.id.WpCount);
		EdWpcount.setTextIsSelectable(true);

		EdWpcount.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Numeric_keypad.showFor(EdWpcount,key_dialog);						
			}
		});

		final EditText EdWpplykey= (EditText)rootView.findViewById(R.id.EditWarpply);
		EdWpplykey.setTextIsSelectable(true);
		EdWpplykey.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Numeric_keypad.showFor(EdWpplykey,key_dialog);						
			}
		});

		final EditText EdWfplykey= (EditText)rootView.findViewById(R.id.EditWeftply);
		EdWfplykey.setTextIsSelectable(true);
		EdWfplykey.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Numeric_keypad.showFor(EdWfplykey,key_dialog);						
			}
		});

		final EditText EdWfcountkey= (EditText)rootView.findViewById(R.id.WfCount);
		EdWfcountkey.setTextIsSelectable(true);
		EdWfcountkey.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Numeric_keypad.showFor(EdWfcountkey,key_dialog);						
			}
		});

		ArrayList<Yarn> warpYarnArray= cColorways.m_cYarnBoardData.getYarnBoardDataWarp();
		// Only the first warp yarn seeds the fields, so the warp list must hold at least one yarn;
		// otherwise get(0) throws IndexOutOfBoundsException.
		float fWarpCount=warpYarnArray.get(0).getYarnParameter().getYarnCount();
		// Locale.US keeps a dot as the decimal separator, which Float.parseFloat needs when the
		// field is read back later.
		EdWpcount.setText(String.format(Locale.US, "%.2f",fWarpCount));

		// These two densities feed only the starting GSM at the end of this method; the listeners
		// read the densities fresh each time.
		final float fWarpDensity=cClothData.getWarpDensity();
		final float fWeftDensity=cClothData.getWeftDensity();

		// The watcher is attached after the initial setText, so filling the field does not trigger
		// a recalculation, while every later edit does.
		EdWpcount.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//Get the specified EditText texts and convert it to float type
				
				DesignActivity dsnActivity = (DesignActivity) getActivity();
				DobbyLiteDoc cDobbyLiteDoc = dsnActivity.getDobbyLiteDoc();
				ClothData cClothData=cDobbyLiteDoc.getClothData();
				
				
				float fWarpDensity=cClothData.getWarpDensity();
				
				// While any of the four fields is empty or not a number, the GSM shown stays.
				if(fieldsHoldNumbers(rootView)){
					// The new warp count comes from the changed text s. The other three fields and
					// both spinners are read from the view as they currently stand.
					float fWpcount=Float.parseFloat(s.toString());

					EditText EdWpply= (EditText)rootView.findViewById(R.id.EditWarpply);			
					float fWarpPly= Float.parseFloat(EdWpply.getText().toString());

					Spinner WpSpin=(Spinner) rootView.findViewById(R.id.WpUnitSpin);
					int nWarpUnit=WpSpin.getSelectedItemPosition();
					
					float fWeftDensity=cClothData.getWeftDensity();


					EditText EdWfcount= (EditText)rootView.findViewById(R.id.WfCount);
					float fWeftCount= Float.parseFloat(EdWfcount.getText().toString());

					EditText EdWfply= (EditText)rootView.findViewById(R.id.EditWeftply);
					float fWeftPly= Float.parseFloat(EdWfply.getText().toString());

					Spinner WfSpin=(Spinner) rootView.findViewById(R.id.WfUnitSpin);
					int nWeftUnit=WfSpin.getSelectedItemPosition();
					
					int nDesignUnit = cClothData.getDesignUnit();

					// calculateGSM receives both densities, counts, plies and units plus the
					// cloth's design unit; the result is shown with two decimals.
					float fGSM = GlobalData.calculateGSM(fWarpDensity, fWeftDensity, fWpcount, fWeftCount, fWarpPly, fWeftPly, nWarpUnit, nWeftUnit, nDesignUnit);

					EditText EditGsm = (EditText) rootView.findViewById(R.id.EditGsmCount);
					EditGsm.setText(String.format("%.2f", fGSM));
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

			public void afterTextChanged(Editable s) {}
		});


		EditText EdWfcount= (EditText)rootView.findViewById(R.id.WfCount);
		ArrayList<Yarn> weftYarnArray= cColorways.m_cYarnBoardData.getYarnBoardDataWeft();
		float fWeftCount=weftYarnArray.get(0).getYarnParameter().getYarnCount();
		EdWfcount.setText(String.format(Locale.US, "%.2f",fWeftCount));

		// This runs the same recalculation as the warp count watcher, except that the weft count
		// is taken from s.
		EdWfcount.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				DesignActivity dsnActivity = (DesignActivity) getActivity();
				DobbyLiteDoc cDobbyLiteDoc = dsnActivity.getDobbyLiteDoc();
				ClothData cClothData=cDobbyLiteDoc.getClothData();
				
				float fWarpDensity=cClothData.getWarpDensity();
				if(fieldsHoldNumbers(rootView)){
					EditText EdWarpCount=(EditText) rootView.findViewById(R.id.WpCount);
					float fWarpCount=Float.parseFloat(EdWarpCount.getText().toString());

					EditText EdWpply=(EditText)rootView.findViewById(R.id.EditWarpply);
					float fWarpPly=Float.parseFloat(EdWpply.getText().toString());

					Spinner WpSpin= (Spinner)rootView.findViewById(R.id.WpUnitSpin);
					int nWarpUnit=WpSpin.getSelectedItemPosition();
					
					float fWeftDensity=cClothData.getWeftDensity();
					float fWeftCount=Float.parseFloat(s.toString());
					EditText EdWfply=(EditText) rootView.findViewById(R.id.EditWeftply);
					float fWeftPly=Float.parseFloat(EdWfply.getText().toString());
					
					Spinner WfSpin= (Spinner) rootView.findViewById(R.id.WfUnitSpin);
					int nWeftUnit=WfSpin.getSelectedItemPosition();
					
					int nDesignUnit = cClothData.getDesignUnit();
					
					float fGSM=GlobalData.calculateGSM(fWarpDensity, fWeftDensity, fWarpCount, fWeftCount, fWarpPly, fWeftPly, nWarpUnit, nWeftUnit, nDesignUnit);
					
					EditText EditGsm=(EditText) rootView.findViewById(R.id.EditGsmCount);
					EditGsm.setText(String.format("%.2f", fGSM));
				}
				
			}

			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}

			public void afterTextChanged(Editable s) {


			}
		});


		EditText EdWpply=(EditText) rootView.findViewById(R.id.EditWarpply);		
		ArrayList<Yarn> warpply= cColorways.m_cYarnBoardData.getYarnBoardDataWarp();
		float fWarpply=warpply.get(0).getYarnParameter().getYarnPly();			
		// Ply is shown without decimals, so a stored ply of 2.0 appears as "2".
		EdWpply.setText(String.format(Locale.US, "%.0f", fWarpply));

		// This runs the same recalculation again, this time with the warp ply taken from s.
		EdWpply.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				DesignActivity dsnActivity = (DesignActivity) getActivity();
				DobbyLiteDoc cDobbyLiteDoc = dsnActivity.getDobbyLiteDoc();
				ClothData cClothData=cDobbyLiteDoc.getClothData();
				float fWarpDensity=cClothData.getWarpDensity();
				if(fieldsHoldNumbers(rootView)){
					EditText EdWarpCount=(EditText) rootView.findViewById(R.id.WpCount);
					float fWarpCount=Float.parseFloat(EdWarpCount.getText().toString());

					float fWarpPly=Float.parseFloat(s.toString());

					Spinner WpSpin=(Spinner)rootView.findViewById(R.id.WpUnitSpin);
					int nWarpUnit=WpSpin.getSelectedItemPosition();
					
					float fWeftDensity=cClothData.getWeftDensity();
					
					EditText EdWfcount=(EditText) rootView.findViewById(R.id.WfCount);
					float fWeftCount=Float.parseFloat(EdWfcount.getText().toString());
					EditText EdWfply=(EditText) rootView.findViewById(R.id.EditWeftply);
					float fWeftPly=Float.parseFloat(EdWfply.getText().toString());

					Spinner WfSpin=(Spinner) rootView.findViewById(R.id.WfUnitSpin);
					int nWeftUnit=WfSpin.getSelectedItemPosition();
					
					int nDesignUnit = cClothData.getDesignUnit();
					
					float fGSM=GlobalData.calculateGSM(fWarpDensity, fWeftDensity, fWarpCount, fWeftCount, fWarpPly, fWeftPly, nWarpUnit, nWeftUnit, nDesignUnit);
					
					EditText EditGsm=(EditText) rootView.findViewById(R.id.EditGsmCount);
					EditGsm.setText(String.format("%.2f", fGSM));
				}		
			}

			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}

			public void afterTextChanged(Editable s) {
			}
		});

		EditText EdWfply=(EditText) rootView.findViewById(R.id.EditWeftply);
		float fweftply=cColorways.m_cYarnBoardData.getYarnBoardDataWeft().get(0).getYarnParameter().getYarnPly();
		EdWfply.setText(String.format(Locale.US, "%.0f", fweftply));

		// This runs the same recalculation, this time with the weft ply taken from s.
		EdWfply.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				DesignActivity dsnActivity = (DesignActivity) getActivity();
				DobbyLiteDoc cDobbyLiteDoc = dsnActivity.getDobbyLiteDoc();
				ClothData cClothData=cDobbyLiteDoc.getClothData();
				float fWarpDensity=cClothData.getWarpDensity();
				
				if(fieldsHoldNumbers(rootView)){
					EditText EdWarpCount=(EditText) rootView.findViewById(R.id.WpCount);
					float fWarpCount=Float.parseFloat(EdWarpCount.getText().toString());

					EditText EdWpply=(EditText) rootView.findViewById(R.id.EditWarpply);
					float fWarpPly=Float.parseFloat(EdWpply.getText().toString());
					Spinner WpSpin=(Spinner)rootView.findViewById(R.id.WpUnitSpin);
					int nWarpUnit=WpSpin.getSelectedItemPosition();

					float fWeftDensity=cClothData.getWeftDensity();

					EditText EdWfcount=(EditText) rootView.findViewById(R.id.WfCount);
					float fWeftCount=Float.parseFloat(EdWfcount.getText().toString());
					float fWeftPly=Float.parseFloat(s.toString());
					Spinner WfSpin=(Spinner) rootView.findViewById(R.id.WfUnitSpin);
					int nWeftUnit=WfSpin.getSelectedItemPosition();
					
					int nDesignUnit = cClothData.getDesignUnit();
					
					float fGSM=GlobalData.calculateGSM(fWarpDensity, fWeftDensity, fWarpCount, fWeftCount, fWarpPly, fWeftPly, nWarpUnit, nWeftUnit, nDesignUnit);
					
					EditText EditGsm=(EditText) rootView.findViewById(R.id.EditGsmCount);
					EditGsm.setText(String.format("%.2f", fGSM));
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,int after) {				
			}

			public void afterTextChanged(Editable s) {
			}
		});

		Spinner WpSpin=(Spinner) rootView.findViewById(R.id.WpUnitSpin);
		ArrayList<Yarn> warpUnitSpin= cColorways.m_cYarnBoardData.getYarnBoardDataWarp();
		// The stored unit is cast to int and used directly as the spinner position.
		int nwarp_type= (int)warpUnitSpin.get(0).getYarnParameter().getYarnUnit();

		String[] typeArray=getResources().getStringArray(R.array.Measurement);
		// Both spinners are backed by the same unit names; the Boolean tells the adapter whether
		// to highlight m_nWarpType or m_nWeftType.
		TypeAdapter typeWarpAdap=new TypeAdapter(getActivity().getApplicationContext(),typeArray,true);

		WpSpin.setAdapter(typeWarpAdap);
		WpSpin.setSelection(nwarp_type);	
		// Resetting to 0 means the dropdown highlight starts at position 0 even when the stored
		// unit is different, until onItemSelected records the real position.
		m_nWarpType=0;

		WpSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				
				// The position is recorded before the number check, so the dropdown highlight
				// follows the selection even while a field is empty.
				m_nWarpType=position;
				if(!fieldsHoldNumbers(rootView))
					return;
				DesignActivity dsnActivity = (DesignActivity) getActivity();
				DobbyLiteDoc cDobbyLiteDoc = dsnActivity.getDobbyLiteDoc();
				ClothData cClothData=cDobbyLiteDoc.getClothData();

				float fWarpDensity=cClothData.getWarpDensity();
				EditText EdWarpCount=(EditText) rootView.findViewById(R.id.WpCount);
				float fWarpCount=Float.parseFloat(EdWarpCount.getText().toString());
				EditText EdWpply=(EditText) rootView.findViewById(R.id.EditWarpply);
				float fWarpPly=Float.parseFloat(EdWpply.getText().toString());


				// The newly selected position is used in place of reading the
				// spinner.
				int nWarpUnit=position; 

				float fWeftDensity=cClothData.getWeftDensity();
				EditText EdWfcount=(EditText) rootView.findViewById(R.id.WfCount);
				float fWeftCount=Float.parseFloat(EdWfcount.getText().toString());
				EditText EdWfply=(EditText) rootView.findViewById(R.id.EditWeftply);
				float fWeftPly=Float.parseFloat(EdWfply.getText().toString());

				Spinner WfSpin=(Spinner) rootView.findViewById(R.id.WfUnitSpin);
				int nWeftUnit=WfSpin.getSelectedItemPosition();

				int nDesignUnit = cClothData.getDesignUnit();

				float fGSM=GlobalData.calculateGSM(fWarpDensity, fWeftDensity, fWarpCount, fWeftCount, fWarpPly, fWeftPly, nWarpUnit, nWeftUnit, nDesignUnit);

				EditText EditGsm=(EditText) rootView.findViewById(R.id.EditGsmCount);
				EditGsm.setText(String.format("%.2f", fGSM));
			}

			// When nothing is selected, the warp unit falls back to position 0 and GSM is
			// recomputed with that value.
			public void onNothingSelected(AdapterView<?> arg0) {

				DesignActivity dsnActivity = (DesignActivity) getActivity();
				DobbyLiteDoc cDobbyLiteDoc = dsnActivity.getDobbyLiteDoc();
				ClothData cClothData=cDobbyLiteDoc.getClothData();

				float fWarpDensity=cClothData.getWarpDensity();
				EditText EdWarpCount=(EditText) rootView.findViewById(R.id.WpCount);
				float fWarpCount=Float.parseFloat(EdWarpCount.getText().toString());
				EditText EdWpply=(EditText) rootView.findViewById(R.id.EditWarpply);
				float fWarpPly=Float.parseFloat(EdWpply.getText().toString());

				
				int nWarpUnit=0;



				float fWeftDensity=cClothData.getWeftDensity();
				EditText EdWfcount=(EditText) rootView.findViewById(R.id.WfCount);
				float fWeftCount=Float.parseFloat(EdWfcount.getText().toString());
				EditText EdWfply=(EditText) rootView.findViewById(R.id.EditWeftply);
				float fWeftPly=Float.parseFloat(EdWfply.getText().toString());

				Spinner WfSpin=(Spinner) rootView.findViewById(R.id.WfUnitSpin);
				int nWeftUnit=WfSpin.getSelectedItemPosition();

				int nDesignUnit = cClothData.getDesignUnit();

				float fGSM=GlobalData.calculateGSM(fWarpDensity, fWeftDensity, fWarpCount, fWeftCount, fWarpPly, fWeftPly, nWarpUnit, nWeftUnit, nDesignUnit);

				EditText EditGsm=(EditText) rootView.findViewById(R.id.EditGsmCount);
				EditGsm.setText(String.format("%.2f", fGSM));

			}
		});



		Spinner WfSpin=(Spinner) rootView.findViewById(R.id.WfUnitSpin);
		// Only the first weft yarn seeds the weft fields and unit, so the weft list must not be
		// empty.
		int nweft_type= (int) cColorways.m_cYarnBoardData.getYarnBoardDataWeft().get(0).getYarnParameter().getYarnUnit();

		TypeAdapter typeWeftAdap=new TypeAdapter(getActivity().getApplicationContext(),typeArray,false);

		WfSpin.setAdapter(typeWeftAdap);
		WfSpin.setSelection(nweft_type);
		m_nWeftType=0;
		WfSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {				
				m_nWeftType=position;
				if(!fieldsHoldNumbers(rootView))
					return;
				DesignActivity dsnActivity = (DesignActivity) getActivity();
				DobbyLiteDoc cDobbyLiteDoc = dsnActivity.getDobbyLiteDoc();
				ClothData cClothData=cDobbyLiteDoc.getClothData();

				float fWarpDensity=cClothData.getWarpDensity();
				EditText EdWarpCount=(EditText) rootView.findViewById(R.id.WpCount);
				float fWarpCount=Float.parseFloat(EdWarpCount.getText().toString());
				EditText EdWpply=(EditText) rootView.findViewById(R.id.EditWarpply);
				float fWarpPly=Float.parseFloat(EdWpply.getText().toString());
				Spinner WpSpin=(Spinner)rootView.findViewById(R.id.WpUnitSpin);
				int nWarpUnit=WpSpin.getSelectedItemPosition();


				float fWeftDensity=cClothData.getWeftDensity();
				EditText EdWfcount=(EditText) rootView.findViewById(R.id.WfCount);
				float fWeftCount=Float.parseFloat(EdWfcount.getText().toString());
				EditText EdWfply=(EditText) rootView.findViewById(R.id.EditWeftply);
				float fWeftPly=Float.parseFloat(EdWfply.getText().toString());
				// The weft unit is the newly selected position, while the warp unit is read from
				// its own spinner.
				int nWeftUnit=position;
				int nDesignUnit = cClothData.getDesignUnit();

				float fGSM=GlobalData.calculateGSM(fWarpDensity, fWeftDensity, fWarpCount, fWeftCount, fWarpPly, fWeftPly, nWarpUnit, nWeftUnit, nDesignUnit);

				EditText EditGsm=(EditText) rootView.findViewById(R.id.EditGsmCount);
				EditGsm.setText(String.format("%.2f", fGSM));
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				
				DesignActivity dsnActivity = (DesignActivity) getActivity();
				DobbyLiteDoc cDobbyLiteDoc = dsnActivity.getDobbyLiteDoc();
				ClothData cClothData=cDobbyLiteDoc.getClothData();

				float fWarpDensity=cClothData.getWarpDensity();
				EditText EdWarpCount=(EditText) rootView.findViewById(R.id.WpCount);
				float fWarpCount=Float.parseFloat(EdWarpCount.getText().toString());
				EditText EdWpply=(EditText) rootView.findViewById(R.id.EditWarpply);
				float fWarpPly=Float.parseFloat(EdWpply.getText().toString());
				Spinner WpSpin=(Spinner)rootView.findViewById(R.id.WpUnitSpin);
				int nWarpUnit=WpSpin.getSelectedItemPosition();


				float fWeftDensity=cClothData.getWeftDensity();
				EditText EdWfcount=(EditText) rootView.findViewById(R.id.WfCount);
				float fWeftCount=Float.parseFloat(EdWfcount.getText().toString());
				EditText EdWfply=(EditText) rootView.findViewById(R.id.EditWeftply);
				float fWeftPly=Float.parseFloat(EdWfply.getText().toString());

				
				// When nothing is selected, the weft unit falls back to position 0 and the warp
				// unit comes from its spinner.
				int nWeftUnit=0;
				int nDesignUnit = cClothData.getDesignUnit();

				float fGSM=GlobalData.calculateGSM(fWarpDensity, fWeftDensity, fWarpCount, fWeftCount, fWarpPly, fWeftPly, nWarpUnit, nWeftUnit, nDesignUnit);

				EditText EditGsm=(EditText) rootView.findViewById(R.id.EditGsmCount);
				EditGsm.setText(String.format("%.2f", fGSM));
			}
		});		

		// The starting GSM is computed directly here instead of through calculateGSM. Each side's
		// denier comes from GlobalData.getDenier using that side's density, ply and spinner unit,
		// and its weight is count × 39.37 × denier / 9000.
		int nWarpUnit=WpSpin.getSelectedItemPosition();
		int nWeftUnit=WfSpin.getSelectedItemPosition();

		float fWarpDenier=GlobalData.getDenier(fWarpDensity, fWarpply, nWarpUnit);
		float fWeftDenier=GlobalData.getDenier(fWeftDensity, fweftply, nWeftUnit);
		// For a count of 20 and a denier of 100: 20 × 39.37 × 100 / 9000 = 8.7489, which is shown
		// as 8.75.
		float WarpWt=(float) (fWarpCount*39.37*fWarpDenier)/9000;
		float WeftWt=(float) (fWeftCount*39.37*fWeftDenier)/9000;

		// GSM is the sum of the warp and weft weights. It is replaced by calculateGSM's result the
		// first time a listener recalculates with all four fields numeric.
		float GSM=WarpWt + WeftWt;

		EditText EditGsm=(EditText) rootView.findViewById(R.id.EditGsmCount);
		EditGsm.setText(String.format("%.2f", GSM));		
		return rootView;
	}
	/**
	 * True when the warp and weft count and ply fields all hold numbers.
	 */
	boolean fieldsHoldNumbers(View rootView) {
		// Every text watcher, the OK button and both onItemSelected handlers call this before any
		// Float.parseFloat, because parsing an empty or non-numeric field throws
		// NumberFormatException.
		return Numeric_keypad.holdNumbers(rootView, R.id.WpCount, R.id.EditWarpply, R.id.WfCount, R.id.EditWeftply);
	}
	/**
	 * Supplies unit names to a unit spinner. In the dropdown it highlights the position stored in
	 * the enclosing Count's m_nWarpType or m_nWeftType, chosen by m_bIsWarp; being an inner class
	 * is what lets it read those fields.
	 */
	public class TypeAdapter extends BaseAdapter{
		private Context context;
		String[] unitNames;
		
		/**
		 * Holds the label of the last row built by getView; each call overwrites it.
		 */
		TextView unitTV; 
		Boolean m_bIsWarp;
		TypeAdapter(Context c,String[] strArr,Boolean bIsWarp)
		{
			context=c;
			unitNames=strArr;
			m_bIsWarp=bIsWarp;
		}
		public int getCount() {

			return unitNames.length;
		}

		public Object getItem(int arg0) {			
			return unitNames[arg0];
		}

		public long getItemId(int arg0) {			
			// Every item reports id 0, since the spinners here work only by position.
			return 0;
		}

		/**
		 * A new row is inflated on every call and convertView is not reused, so no colour set on
		 * an earlier row carries over to this one.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {		
			LayoutInflater inflater=LayoutInflater.from(context);
			View view= inflater.inflate(R.layout.count_spinner,null);
			unitTV=(TextView)view.findViewById(R.id.CollectionTextView);
			String strName = unitNames[position];
			// Names ending in .clr or .CLR lose everything from the first dot onward: "plain.clr"
			// shows as "plain" and "a.b.clr" shows as "a".
			if(strName.endsWith(".clr")||strName.endsWith(".CLR"))
			{
				int nPos = strName.indexOf('.');
				strName = strName.substring(0, nPos);
			}
			unitTV.setText(strName);

			// The tag lets getDropDownView reach the label without another findViewById.
			view.setTag(unitTV);
			return view;
		}

		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// BaseAdapter's default getDropDownView returns getView's row, so the tag set there is
			// the TextView recoloured below.
			View V = super.getDropDownView(position, convertView, parent);
			int nSelectedInd = 0;
			if (m_bIsWarp == false)
			{
				nSelectedInd= 	m_nWeftType;
			}
			else
			{
				nSelectedInd= 	m_nWarpType;
			}
			if (position ==nSelectedInd)
			{
				// The row at the recorded position gets a dark blue background and white text.
				// Every other row gets a white background and keeps the layout's text colour,
				// which works because each row is freshly inflated.
				V.setBackgroundColor( Color.rgb(11,79,127));
				TextView selectedTV = (TextView) V.getTag(); 
				selectedTV.setTextColor(Color.WHITE);

			}
			else
			{
				V.setBackgroundColor(Color.WHITE);
			}
			return V;
		}
	}
}
