/*
 * A dialog fragment that edits the warp and weft densities of the open document's cloth and shows
 * the resulting GSM. On OK it stores both densities, writes them as "warp X weft" into a text view
 * the host activity supplies and, if asked, rescales the warp and weft patterns by the density
 * ratio. The two fields take input from a numeric keypad dialog and can be shown per inch or per
 * cm, and each edit reruns GlobalData.calculateGSM. Rescaling runs resizePattern, which uses
 * CompressUptoLevel1 to fold repeats into one level of groups, parses the groups into counted
 * units through ExtractOneLevelCombi, SplitCombinationToData and SplitSingleCombination, and
 * multiplies each count. The parse steps hand the current group to each other through the field
 * m_strOneCombi, so one parse must finish before another starts.
 */
package com.calvolin.dobbylite_viewer;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calvolin.dobbydocdata.ClothData;
import com.calvolin.dobbydocdata.Colorway;
import com.calvolin.dobbydocdata.DobbyLiteDoc;
import com.calvolin.globalstruct.GlobalData;
import com.calvolin.globalstruct.StringOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

/**
 * The host activity is cast both to DesignActivity, for the document, and to
 * Construction_Communicator, for the callbacks, so it must be both.
 */
public class Construction extends DialogFragment {

	Dialog dialog;
	/**
	 * Set in onAttach. OK uses it to reach the construction text view, and adjustPatterns uses it
	 * to hand back the resized patterns.
	 */
	Construction_Communicator constructionCommu;
	/**
	 * True while the fields show per-inch values. The text watchers read it to pick the GSM unit,
	 * the unit buttons read it to decide whether to convert, and OK reads it to decide whether to
	 * convert back.
	 */
	boolean m_bIsInch = false;
	/**
	 * Holds the group most recently cut out by ExtractOneLevelCombi. It is reset in onCreateView
	 * and resizePattern so no stale group carries over.
	 */
	String m_strOneCombi;
	
	public Construction() {
		
	}	

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host activity that does not implement Construction_Communicator fails here with a
        // ClassCastException, before any view is built.
        constructionCommu = (Construction_Communicator) getActivity();
    } 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// One keypad dialog is shared by both density fields and is handed to
		// Numeric_keypad.showFor on each tap or focus.
		final Dialog key_dialog = new Dialog(getActivity(),
				R.style.FullHeightDialog);

		final View rootView = inflater.inflate(R.layout.construction_new,
				container, false);
		
		// requestFeature has to run before the dialog's content is added, which DialogFragment
		// does only after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
		m_strOneCombi = "";
		
		// With gravity TOP|LEFT, x and y act as offsets from the screen's top-left corner.
		WindowManager.LayoutParams LP = getDialog().getWindow().getAttributes();
		LP.x = 350;
		LP.y = 88;
		
		getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(
				android.R.color.transparent));
				
		// These document objects serve only the initial fill below. The listeners fetch the
		// document again whenever they run.
		DesignActivity dsnActivity = (DesignActivity) getActivity();
		DobbyLiteDoc cDobbyLiteDoc = dsnActivity.getDobbyLiteDoc();
		ClothData cClothData = cDobbyLiteDoc.getClothData();
		Colorway cColorways = cClothData.getActiveColorway();
		
		Button construction_Cancel = (Button) rootView
				.findViewById(R.id.construction_cancel);

		construction_Cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel stores nothing, so any edits to the fields are dropped with the dialog.
				getDialog().dismiss();
			}
		});

		Button construction_OK = (Button) rootView
				.findViewById(R.id.construction_OK);

		construction_OK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A cleared or partial density is no number: OK then keeps the old densities and
				// leaves the dialog open.
				if (!hasDensities(rootView)) {
					return;
				}
				// The densities are stored per inch, so values shown per cm go back through Inch.
				if (m_bIsInch == false) {
					rootView.findViewById(R.id.inch).performClick();
				}
				DesignActivity dsnActivity = (DesignActivity) getActivity();
				DobbyLiteDoc cDobbyLiteDoc = dsnActivity.getDobbyLiteDoc();
				ClothData cClothData = cDobbyLiteDoc.getClothData();
				
				EditText WpEd = (EditText) rootView.findViewById(R.id.WpEd);
				// After the conversion above, a field that showed 23.62 per cm now reads 60.00, so
				// the parse gets the snapped per-inch value.
				float fWarpDensity = Float.parseFloat(WpEd.getText().toString());
				// This default-locale text serves only the trailing-zero test and the construction
				// label, and it is never parsed back.
				String strWarp = String.format("%.2f", fWarpDensity);
				// The old densities must be read before the setters below, since adjustPatterns
				// compares them with the newly stored values to get the scale factor.
				int nOldEPI = (int) cClothData.getWarpDensity();
				cClothData.setWarpDensity(fWarpDensity);
				
				EditText WfEd = (EditText) rootView.findViewById(R.id.WfEd);
				float fWeftDensity = Float.parseFloat(WfEd.getText().toString());
				String strWeft = String.format("%.2f", fWeftDensity);
				int nOldPPI = (int) cClothData.getWeftDensity();
				cClothData.setWeftDensity(fWeftDensity);
				
				CheckBox chkMaintain = (CheckBox) rootView.findViewById(R.id.chkMaintain);
				
				// For example, 60 and 56 give "60.00" and "56.00", so the label becomes "60 X 56".
				// With 60.5 and 56, both keep two decimals: "60.50 X 56.00".
				if ((strWarp.endsWith("00") == true) && (strWeft.endsWith("00") == true)) {
					// Remove decimal following zeroes
					strWarp = String.format("%.0f", fWarpDensity);
					strWeft = String.format("%.0f", fWeftDensity);
				}
				
				String strConstruction = strWarp + " X " + strWeft;
				TextView constructionTextView = constructionCommu.getConstrValue();
				constructionTextView.setText(strConstruction);
				
				// This runs after both setters, because adjustPatterns reads the new densities
				// from the cloth data.
				boolean bchkMaintain = chkMaintain.isChecked();
				if (bchkMaintain == true) {
					// Resize the warp and weft patterns to the new densities
					adjustPatterns(nOldEPI, nOldPPI);
				}
				getDialog().dismiss();
			}
		});
				
		// The click and focus listeners both open the keypad. A first tap only gives the field
		// focus and fires onFocusChange, while later taps on the focused field fire onClick.
		final EditText Wpdensitykey = (EditText) rootView.findViewById(R.id.WpEd);
		Wpdensitykey.setTextIsSelectable(true);
		Wpdensitykey.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Numeric_keypad.showFor(Wpdensitykey, key_dialog);

				// Called after the keypad opens so that the field's own input type does not bring
				// up the system keyboard.
				disableSoftKeyboard(Wpdensitykey);
			}
		});
		
		Wpdensitykey.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Numeric_keypad.showFor(Wpdensitykey, key_dialog);
	
					disableSoftKeyboard(Wpdensitykey);
				}
			}
		});
				
		final EditText Wfdensitykey = (EditText) rootView.findViewById(R.id.WfEd);
		Wfdensitykey.setTextIsSelectable(true);
		Wfdensitykey.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Numeric_keypad.showFor(Wfdensitykey, key_dialog);

				disableSoftKeyboard(Wfdensitykey);
			}
		});
		
		Wfdensitykey.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Numeric_keypad.showFor(Wfdensitykey, key_dialog);
	
					disableSoftKeyboard(Wfdensitykey);
				}
			}
		});

		// Inch is highlighted by default. The design-unit branch below flips the highlight to CM
		// when the stored unit is not 0.
		final Button inchBtn = (Button) rootView.findViewById(R.id.inch);
		final Button cmBtn = (Button) rootView.findViewById(R.id.cm);
		inchBtn.setText("Inch");
		inchBtn.setTextColor(getResources().getColor(R.color.white));
		inchBtn.setBackgroundResource(R.drawable.blue_left);
		cmBtn.setText("CM");
		cmBtn.setTextColor(getResources().getColor(R.color.blue));
		cmBtn.setBackgroundResource(R.drawable.add_image);

		EditText WpEd = (EditText) rootView.findViewById(R.id.WpEd);
		float fWarpDensity = cClothData.getWarpDensity();
		// WpEd is filled before its watcher is attached, because that watcher parses WfEd, which
		// is only filled further down. The fields are formatted with Locale.US, so they hold the
		// point that Float.parseFloat and the keypad use whatever the device's locale.
		WpEd.setText(String.format(Locale.US, "%.2f", fWarpDensity));
		
		WpEd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A cleared field, or a partial entry such as ".", in either field leaves the GSM
				// as it was.
				if (hasDensities(rootView)) {
					DesignActivity dsnActivity = (DesignActivity) getActivity();
					DobbyLiteDoc cDobbyLiteDoc = dsnActivity.getDobbyLiteDoc();
					ClothData cClothData = cDobbyLiteDoc.getClothData();
					Colorway ccolorways = cClothData.getActiveColorway();
					// Here s is the new warp text. The weft value is read from WfEd, so both
					// fields must hold numbers, which hasDensities has just checked.
					float fWarpDensity = Float.parseFloat(s.toString());
					// Only the first warp and first weft yarn of the active colorway enter the
					// GSM, and get(0) throws on an empty yarn list.
					float fWarpCount = ccolorways.m_cYarnBoardData.getYarnBoardDataWarp().get(0).getYarnParameter().getYarnCount();
					float fWarpPly = ccolorways.m_cYarnBoardData.getYarnBoardDataWarp().get(0).getYarnParameter().getYarnPly();
					int nWarpUnit = (int) ccolorways.m_cYarnBoardData.getYarnBoardDataWarp().get(0).getYarnParameter().getYarnUnit();
					
					EditText WfEd = (EditText) rootView.findViewById(R.id.WfEd);
					float fWeftDensity = Float.parseFloat(WfEd.getText().toString());
					float fWeftCount = ccolorways.m_cYarnBoardData.getYarnBoardDataWeft().get(0).getYarnParameter().getYarnCount();
					float fWeftPly = ccolorways.m_cYarnBoardData.getYarnBoardDataWeft().get(0).getYarnParameter().getYarnPly();
					int nWeftUnit = (int) ccolorways.m_cYarnBoardData.getYarnBoardDataWeft().get(0).getYarnParameter().getYarnUnit();
					float fGSM = 0;
					
					int nDesignUnit = 0;
					// False means the CM button is selected: the densities are per cm, which
					// calculateGSM takes as unit 1.
					if (m_bIsInch == false) {
						nDesignUnit = 1;
					}
					fGSM = GlobalData.calculateGSM(fWarpDensity, fWeftDensity, fWarpCount, fWeftCount, fWarpPly, fWeftPly,
							nWarpUnit, nWeftUnit, nDesignUnit);
					
					EditText EditGsm = (EditText) rootView.findViewById(R.id.EditGsm);
					// The GSM field is written with the default locale and is only displayed,
					// never parsed.
					EditGsm.setText(String.format("%.2f", fGSM));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		EditText WfEd = (EditText) rootView.findViewById(R.id.WfEd);
		// This mirrors the WpEd watcher with the roles swapped: s is the weft text and the warp
		// value is read from WpEd.
		WfEd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (hasDensities(rootView)) {
					DesignActivity dsnActivity = (DesignActivity) getActivity();
					DobbyLiteDoc cDobbyLiteDoc = dsnActivity.getDobbyLiteDoc();
					ClothData cClothData = cDobbyLiteDoc.getClothData();

					Colorway ccolorways = cClothData.getActiveColorway();
					EditText WpEd = (EditText) rootView.findViewById(R.id.WpEd);
					float fWarpDensity = Float.parseFloat(WpEd.getText().toString());
					float fWarpCount = ccolorways.m_cYarnBoardData.getYarnBoardDataWarp().get(0).getYarnParameter().getYarnCount();
					float fWarpPly = ccolorways.m_cYarnBoardData.getYarnBoardDataWarp().get(0).getYarnParameter().getYarnPly();
					int nWarpUnit = (int) ccolorways.m_cYarnBoardData.getYarnBoardDataWarp().get(0).getYarnParameter().getYarnUnit();
					
					float fWeftDensity = Float.parseFloat(s.toString());
					float fWeftCount = ccolorways.m_cYarnBoardData.getYarnBoardDataWeft().get(0).getYarnParameter().getYarnCount();
					float fWeftPly = ccolorways.m_cYarnBoardData.getYarnBoardDataWeft().get(0).getYarnParameter().getYarnPly();
					int nWeftUnit = (int) ccolorways.m_cYarnBoardData.getYarnBoardDataWeft().get(0).getYarnParameter().getYarnUnit();
					float fGSM = 0;
					
					int nDesignUnit = 0;
					if (m_bIsInch == false) {
						nDesignUnit = 1;
					}
					fGSM = GlobalData.calculateGSM(fWarpDensity, fWeftDensity, fWarpCount, fWeftCount, fWarpPly, fWeftPly,
							nWarpUnit, nWeftUnit, nDesignUnit);
					
					EditText EditGsm = (EditText) rootView.findViewById(R.id.EditGsm);
					EditGsm.setText(String.format("%.2f", fGSM));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		float fWeftDensity = cClothData.getWeftDensity();
		// WpEd is already filled, so this setText runs the WfEd watcher safely. Its GSM is
		// overwritten by the one computed below.
		WfEd.setText(String.format(Locale.US, "%.2f", fWeftDensity));
		
		float fWarpCount = cColorways.m_cYarnBoardData.getYarnBoardDataWarp().get(0).getYarnParameter().getYarnCount();
		float fWarpPly = cColorways.m_cYarnBoardData.getYarnBoardDataWarp().get(0).getYarnParameter().getYarnPly();
		int nWarpUnit = (int) cColorways.m_cYarnBoardData.getYarnBoardDataWarp().get(0).getYarnParameter().getYarnUnit();
		float fWeftCount = cColorways.m_cYarnBoardData.getYarnBoardDataWeft().get(0).getYarnParameter().getYarnCount();
		float fWeftPly = cColorways.m_cYarnBoardData.getYarnBoardDataWeft().get(0).getYarnParameter().getYarnPly();
		int nWeftUnit = (int) cColorways.m_cYarnBoardData.getYarnBoardDataWeft().get(0).getYarnParameter().getYarnUnit();
		int nDesignUnit = cClothData.getDesignUnit();
		float fGSM = 0;
		// This first GSM uses the stored design unit. The setText calls in the branch below run
		// both watchers again, so the GSM finally shown is the one they compute from m_bIsInch.
		fGSM = GlobalData.calculateGSM(fWarpDensity, fWeftDensity, fWarpCount, fWeftCount, fWarpPly, fWeftPly,
				nWarpUnit, nWeftUnit, nDesignUnit);
		EditText EditGsm = (EditText) rootView.findViewById(R.id.EditGsm);
		EditGsm.setText(String.format("%.2f", fGSM));
		
		// Design unit 0 shows the stored densities unchanged and selects inch mode. Any other unit
		// shows them divided by 2.54 (60 becomes 23.62) and selects cm mode, with CM highlighted.
		if (cClothData.getDesignUnit() == 0) {
			// The flag is set before the setText calls, so the watchers they trigger compute the
			// GSM with unit 0.
			m_bIsInch = true;
			float ftWarpDensity = cClothData.getWarpDensity();
			WpEd.setText(String.format(Locale.US, "%.2f", ftWarpDensity));
			float ftWeftDensity = cClothData.getWeftDensity();
			WfEd.setText(String.format(Locale.US, "%.2f", ftWeftDensity));
		}
		else {
			float ftWarpDensity = (float) (cClothData.getWarpDensity() / 2.54);
			WpEd.setText(String.format(Locale.US, "%.2f", ftWarpDensity));
			float ftWeftDensity = (float) (cClothData.getWeftDensity() / 2.54);
			WfEd.setText(String.format(Locale.US, "%.2f", ftWeftDensity));
			m_bIsInch = false;
			inchBtn.setTextColor(getResources().getColor(R.color.blue));
			inchBtn.setBackgroundResource(R.drawable.add_image);
			cmBtn.setTextColor(getResources().getColor(R.color.white));
			cmBtn.setBackgroundResource(R.drawable.blue_left);
		}
		
		inchBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The unit switches only while both fields hold a number, as it converts them.
				if (!hasDensities(rootView)) {
					return;
				}

				((Button) v).setText("Inch");
				((Button) v).setTextColor(getResources().getColor(R.color.white));
				((Button) v).setBackgroundResource(R.drawable.blue_left);
				Button cmBtn = (Button) rootView.findViewById(R.id.cm);
				cmBtn.setText("CM");
				cmBtn.setTextColor(getResources().getColor(R.color.blue));
				cmBtn.setBackgroundResource(R.drawable.add_image);
				
				//convert from CM to Inch
				if (m_bIsInch == false) {
					// The flag changes before either setText, so the watchers use unit 0. Between
					// the two calls WfEd still holds its cm value, so the first GSM mixes units
					// and the second one replaces it.
					m_bIsInch = true;

					EditText WpEd = (EditText) rootView.findViewById(R.id.WpEd);
					String strWarpDensity = WpEd.getText().toString();
					// Near-whole results are snapped to the integer. For example, 23.62 * 2.54 =
					// 59.9948, plus 0.01 is 60.0048, formatted "60.00" and equal to Math.round's
					// 60, so the field shows 60.00. The else branch catches values just above,
					// such as 60.0052 minus 0.01 giving "60.00". Values roughly within 0.015 of a
					// whole number snap.
					float ftWarpDensity = (float) (Float.parseFloat(strWarpDensity) * 2.54);
					if (Float.parseFloat(String.format(Locale.US, "%.2f", ftWarpDensity + 0.01)) == Math.round(ftWarpDensity)) {
						ftWarpDensity = Math.round(ftWarpDensity);
					} else if (Float.parseFloat(String.format(Locale.US, "%.2f", ftWarpDensity - 0.01)) == Math.round(ftWarpDensity)) {
						ftWarpDensity = Math.round(ftWarpDensity);
					}
					
					// Locale.US keeps the decimal point so later Float.parseFloat calls can read
					// the field.
					WpEd.setText(String.format(Locale.US, "%.2f", ftWarpDensity));
					EditText WfEd = (EditText) rootView.findViewById(R.id.WfEd);
					String strWeftDensity = WfEd.getText().toString();
					// The weft gets the same multiply-and-snap as the warp above.
					float ftWeftDensity = (float) (Float.parseFloat(strWeftDensity) * 2.54);
					if (Float.parseFloat(String.format(Locale.US, "%.2f", ftWeftDensity + 0.01)) == Math.round(ftWeftDensity)) {
						ftWeftDensity = Math.round(ftWeftDensity);
					} else if (Float.parseFloat(String.format(Locale.US, "%.2f", ftWeftDensity - 0.01)) == Math.round(ftWeftDensity)) {
						ftWeftDensity = Math.round(ftWeftDensity);
					}
					
					WfEd.setText(String.format(Locale.US, "%.2f", ftWeftDensity));
				}
			}
		});

		cmBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!hasDensities(rootView)) {
					return;
				}

				((Button) v).setText("CM");
				((Button) v).setTextColor(getResources().getColor(R.color.white));
				((Button) v).setBackgroundResource(R.drawable.blue_left);
				Button inchBtn = (Button) rootView.findViewById(R.id.inch);
				inchBtn.setText("Inch");
				inchBtn.setTextColor(getResources().getColor(R.color.blue));
				inchBtn.setBackgroundResource(R.drawable.add_image);
				
				//convert from Inch to CM
				if (m_bIsInch == true) {
					m_bIsInch = false;
					EditText WpEd = (EditText) rootView.findViewById(R.id.WpEd);
					String strWarpDensity = WpEd.getText().toString();
					// For example, 60 / 2.54 = 23.622. Plus 0.01 formats to "23.63" and minus 0.01
					// to "23.61", neither equals 24, so the field shows 23.62.
					float ftWarpDensity = (float) (Float.parseFloat(strWarpDensity) / 2.54);
					if (Float.parseFloat(String.format(Locale.US, "%.2f", ftWarpDensity + 0.01)) == Math.round(ftWarpDensity)) {
						ftWarpDensity = Math.round(ftWarpDensity);
					} else if (Float.parseFloat(String.format(Locale.US, "%.2f", ftWarpDensity - 0.01)) == Math.round(ftWarpDensity)) {
						ftWarpDensity = Math.round(ftWarpDensity);
					}
					
					WpEd.setText(String.format(Locale.US, "%.2f", ftWarpDensity));
					EditText WfEd = (EditText) rootView.findViewById(R.id.WfEd);
					String strWeftDensity = WfEd.getText().toString();
					float ftWeftDensity = (float) (Float.parseFloat(strWeftDensity) / 2.54);
					if (Float.parseFloat(String.format(Locale.US, "%.2f", ftWeftDensity + 0.01)) == Math.round(ftWeftDensity)) {
						ftWeftDensity = Math.round(ftWeftDensity);
					} else if (Float.parseFloat(String.format(Locale.US, "%.2f", ftWeftDensity - 0.01)) == Math.round(ftWeftDensity)) {
						ftWeftDensity = Math.round(ftWeftDensity);
					}
					
					WfEd.setText(String.format(Locale.US, "%.2f", ftWeftDensity));
				}
			}
		});
		
		return rootView;

	}
	
	/**
	 * Implemented by the host activity. getConstrValue returns the text view OK writes the
	 * construction into, and updateWarpWeftPat receives the rescaled patterns.
	 */
	public interface Construction_Communicator {
		public void updateWarpWeftPat(String warpPat, String weftPat);
		public TextView getConstrValue();
	}

	/**
	 * Called from OK after the new densities are stored, so the cloth data already holds them.
	 * Both old and new densities are truncated to int before the ratio is taken, so 60.5 counts as
	 * 60. For example, an old 60 and new 90 give a factor of 1.5 for the warp pattern.
	 */
	public void adjustPatterns(int ioldEPI, int iOldWeftDensity) {
		DesignActivity dsnActivity = (DesignActivity) getActivity();
		DobbyLiteDoc cDobbyLiteDoc = dsnActivity.getDobbyLiteDoc();
		ClothData cClothData = cDobbyLiteDoc.getClothData();
		int nNewEPI = (int) cClothData.getWarpDensity();
		int nNewPPI = (int) cClothData.getWeftDensity();
		
		// The stored patterns are read unchanged and handed to resizePattern one at a time. The
		// results go only to the activity callback.
		String strWarpCompressPat = cClothData.getWarpPat();
		String strWeftCompressPat = cClothData.getWeftPat();
		
		String strWarp = resizePattern(strWarpCompressPat, (float)nNewEPI / (float)ioldEPI);
		String strWeft = resizePattern(strWeftCompressPat, (float)nNewPPI / (float)iOldWeftDensity);
		// pass the resized patterns back to the activity
		constructionCommu.updateWarpWeftPat(strWarp, strWeft);
		return;
	}

	/**
	 * Scales the counts of a compressed pattern by the given factor.
	 * 
	 * @param strCompressPat
	 *            compressed pattern to resize
	 * @param fFactor
	 *            scaling factor applied to each count
	 * @return the resized pattern
	 */
	public String resizePattern(String strCompressPat, float fFactor) {
		String strPattern = "";
		String strNew = "";

		// Find combinations
		String strOneLevelPat = "";
		// The parse helpers below write this field, so it is cleared before the parse starts.
		m_strOneCombi = "";

		ArrayList<OneCombinationBreakUp> arrayOneCombinationBreakUp = new ArrayList<Construction.OneCombinationBreakUp>();

		// Repeats are first folded into count-and-bracket form, then parsed into units of count
		// and letter entries. A pattern that already holds brackets, such as "3[4A4B]", is expanded
		// to "4A4B4A4B4A4B" before, as the parser reads only the brackets the folding writes.
		strCompressPat = new StringOperation().removeBracketsFromPattern(strCompressPat);
		// For example, "2a3b2a3b2a3b" comes back as "3(2a3b)". Text with no repeat of two or more
		// tokens comes back as it went in.
		strOneLevelPat = CompressUptoLevel1(strCompressPat, strOneLevelPat);

		// Fills the list with one entry per single run or bracketed group, in pattern order.
		ParseOneLevelToComputableForm(strOneLevelPat,
				arrayOneCombinationBreakUp);

		int nCount = arrayOneCombinationBreakUp.size();

		for (int i = 0; i < nCount; i++) {
			OneCombinationBreakUp pOneLevel = arrayOneCombinationBreakUp
					.get(i);

			String strTemp = "";

			// Processing combinations
			if (pOneLevel.sMultipleFactor > 1) {
				String strData;
				String strBraketTemp = "";

				int nSingleCount = pOneLevel.cOneLevelBreakUpData.size();
				int nTotalOld = 0;
				int nTotalNew = 0;
				boolean bFound = false;

				if (nSingleCount == 2) {

					OneLevelBreakUpData pData1 = pOneLevel.cOneLevelBreakUpData
							.get(0);
					OneLevelBreakUpData pData2 = pOneLevel.cOneLevelBreakUpData
							.get(1);

					// A two-entry group whose counts are each 1 or 2, such as 1a2b, keeps its
					// counts unscaled, and only its repeat count changes. For example, 10 repeats
					// of 1a1b at 1.5 give (int)(10*2*1.5) = 30, and 30/2 = 15, so the result is
					// "15[1a1b]".
					if (((pData1.sCount == 1) || (pData1.sCount == 2))
							&& ((pData2.sCount == 1) || (pData2.sCount == 2))) {

						bFound = true;
						nTotalOld = pData1.sCount + pData2.sCount;
						nTotalNew = nTotalOld;

						strTemp += String.valueOf(pData1.sCount);
						strTemp += pData1.cColor;
						strTemp += String.valueOf(pData2.sCount);
						strTemp += pData2.cColor;
					}
				}

				if (bFound == false) {
					for (int j = 0; j < nSingleCount; j++) {
						OneLevelBreakUpData pSingleData = pOneLevel.cOneLevelBreakUpData
								.get(j);

						nTotalOld = nTotalOld + pSingleData.sCount;
						// Group entries are rounded, so 3 * 1.5 = 4.5 becomes 5.
						int nFactor = Math.round(pSingleData.sCount * fFactor);
						nTotalNew = nTotalNew + nFactor;
						strBraketTemp += String.valueOf(nFactor);
						strBraketTemp += pSingleData.cColor;

						strTemp = strBraketTemp;
					}
				}

				strData = strTemp;
				// The repeat count keeps the total thread count near the scaled original. For
				// example, 4 repeats of 3a5b at factor 1.5 is (int)(4*8*1.5) = 48 threads. The new
				// unit 5a8b holds 13, so 48/13 gives 3 by integer division. A unit whose counts all
				// round to 0 holds no thread and is repeated 0 times.
				nSingleCount = nTotalNew == 0 ? 0 : ((int) (pOneLevel.sMultipleFactor * nTotalOld * fFactor))
						/ nTotalNew;
				// Resized groups are written with square brackets, while CompressUptoLevel1 writes
				// parentheses.
				strTemp = String.valueOf(nSingleCount);
				strTemp += "[";
				strTemp += strData;
				strTemp += "]";

			} else {
				// Processing single
				OneLevelBreakUpData pSingleData = pOneLevel.cOneLevelBreakUpData
						.get(0);

				// Single runs are truncated rather than rounded, so 5a at 1.5 gives 7.5 and
				// becomes 7a.
				int nFactor = (int) (pSingleData.sCount * fFactor);
				strTemp = String.valueOf(nFactor);
				strTemp += pSingleData.cColor;
			}
			strNew += strTemp;
			strPattern = strNew;
		}

		arrayOneCombinationBreakUp.clear();

		// An input with no parsed units yields an empty pattern.
		if (nCount == 0) {
			strPattern = "";
		}

		return strPattern;
	}

	/**
	 * Returns iParseString with repeated runs folded into "n(unit)" groups no deeper than one
	 * level. For example, "2a3b2a3b2a3b" becomes "3(2a3b)". Each pass tries one unit length,
	 * starting at two tokens. A pass is kept only if it leaves no group inside another group, and
	 * the first pass that nests ends the search.
	 */
	public String CompressUptoLevel1(String iParseString, String strResult) {
		// Extract individual pattern chars from the data line
		List<String> iPatternArray = new ArrayList<String>();
		StringOperation cStringOperation = new StringOperation();
		// The token list and iParseString are kept in step: each fold replaces the same run in
		// both.
		cStringOperation.extractIndividualPattern(iParseString, iPatternArray);

		// nPackLen counts tokens per candidate unit. The outer loop stops once a unit would be
		// longer than half the remaining tokens, since it could then not repeat.
		int nPackLen = 2;
		String strBackup = iParseString;

		// Do till no more compression is possible
		while (nPackLen <= iPatternArray.size() / 2) {
			// Repack the array to multiple of "nPackLen"
			// Find from first character till "n" in original string
			// Essentially bucket wise search of pattern
			int nStartIndex = 0;
			boolean bRepeatLenChanged = false;

			// Each pack length gets one left-to-right scan. The scan ends at the break below once
			// no start index has room left for a unit plus one copy.
			while (true) {
				String FindStr = "";
				// extract the compression bucket wise.
				int nFindIndex = 0;
				int i;
				// Tokens differ in length, so the character offset of the bucket is summed token
				// by token.
				for (i = 0; i < nStartIndex; i++) {
					nFindIndex += iPatternArray.get(i).length();
				}

				for (i = nStartIndex; (i < (nStartIndex + nPackLen))
						&& (i < iPatternArray.size()); i++) {
					FindStr += iPatternArray.get(i);
				}

				int nFindStrLen = FindStr.length();
				nFindIndex += nFindStrLen; // give the next bucket
				int nCount = 0;

				// indexOf equal to nFindIndex means a copy starts exactly there, so only copies
				// directly after the bucket are counted.
				while (iParseString.indexOf(FindStr, nFindIndex) == nFindIndex) {
					nCount++;
					nFindIndex += nFindStrLen; // give the next bucket;
				}

				// For "2a3b2a3b2a3b", FindStr "2a3b" matches at 4 and 8, so nCount is 2 and the
				// group is "3(2a3b)".
				if (nCount > 0) {
					int temp = nCount + 1;
					String Bracket = String.valueOf(temp);
					Bracket += "(";
					Bracket += FindStr;
					Bracket += ")";

					// This removes (nCount+1)*nPackLen tokens, always at nStartIndex. The loop
					// variable only counts the removals.
					for (int n = nStartIndex; n < nStartIndex + (nCount + 1) * nPackLen; n++) {
						iPatternArray.remove(nStartIndex);
					}

					iPatternArray.add(nStartIndex, Bracket);

					// nDelpos is where the first copy starts. The whole run of copies is cut out
					// there and the group string is inserted in its place.
					int nDelpos = nFindIndex - ((nCount + 1) * nFindStrLen);// from
																			// start
																			// of
																			// bucket
					String strSub = iParseString.substring(nDelpos,
							nDelpos + ((nCount + 1) * nFindStrLen));// whole bucket
					iParseString = iParseString.substring(0, nDelpos) + iParseString.substring(nDelpos + strSub.length());
					String str1 = iParseString.substring(0, nDelpos);
					String str2 = iParseString.substring(nDelpos,
							iParseString.length());
					iParseString = str1 + Bracket + str2;
				}

				nStartIndex++;
				if ((nStartIndex + (nPackLen * 2)) <= iPatternArray.size()) {
					continue;
				}

				// Finish current packing iteration.
				int nLen = iParseString.length();
				Stack stkOpenBraces = new Stack();
				boolean bNestedBracPresent = false;

				// A second '(' while one is still open means this pass folded a span that already
				// held a group.
				for (int x = 0; x < nLen; x++) {
					if (iParseString.charAt(x) == '(') {
						if (stkOpenBraces.size() > 0) {
							bNestedBracPresent = true;
							break;
						}

						stkOpenBraces.push('(');
					}

					if (iParseString.charAt(x) == ')') {
						stkOpenBraces.pop();
					}
				}

				// If no nested braces, then update pack len & repeat.
				if (!bNestedBracPresent) {
					bRepeatLenChanged = true;
					strBackup = iParseString;
				}
				// If nested braces, then simply return string backup
				break;
			}
			nPackLen += 1;

			if (!bRepeatLenChanged) {
				break;
			}
		}

		iPatternArray.clear();
		return strBackup;
	}

	/**
	 * One run of sCount threads in the colour letter cColor. A run with no digits counts as 1.
	 */
	class OneLevelBreakUpData {
		public int sCount;
		public char cColor;
	}

	class OneCombinationBreakUp // This will contain one combination
	{
		public int sMultipleFactor; // Fact = 1 means no factor
		/**
		 * The runs inside the group, in order. A group without brackets holds exactly one run.
		 */
		public ArrayList<OneLevelBreakUpData> cOneLevelBreakUpData;
	}

	/**
	 * Walks the one-level text one group at a time and appends each to the list. For example,
	 * "3(2a3b)5c" gives a group with factor 3 holding 2a and 3b, then a group with factor 1
	 * holding 5c. The input string is returned unchanged.
	 */
	public String ParseOneLevelToComputableForm(String strCompressedPattern,
			ArrayList<OneCombinationBreakUp> arrayOneCombinationBreakUp) {
		if (strCompressedPattern.length() == 0) {
			strCompressedPattern = "";
			return strCompressedPattern;
		}

		boolean bHasBracket = false;
		String pBuf = strCompressedPattern;

		while (pBuf.length() > 0) {

			// The returned buffer starts at the last character of the group, its letter or ')'. An
			// empty result means the text ran out before a terminator, and that partial group is
			// dropped.
			pBuf = ExtractOneLevelCombi(pBuf, m_strOneCombi, bHasBracket);
			bHasBracket = m_strOneCombi.indexOf('(') >= 0;
			if (pBuf.length() <= 0) {
				break;
			}

			OneCombinationBreakUp cOneCombinationBreakUp = new Construction.OneCombinationBreakUp();
			cOneCombinationBreakUp.cOneLevelBreakUpData = new ArrayList<OneLevelBreakUpData>();
			arrayOneCombinationBreakUp.add(cOneCombinationBreakUp);

			// A malformed bracketed group stops the parse. Groups already added stay in the list.
			if (SplitCombinationToData(m_strOneCombi, bHasBracket,
					cOneCombinationBreakUp) == false) {
				break;
			}

			// Skips the letter or ')' that ended the group just split.
			pBuf = pBuf.substring(1); // advance pBuf continue again for next
										// token
		}

		return strCompressedPattern;
	}

	/**
	 * Copies into m_strOneCombi the first character plus everything up to and including the first
	 * letter, or up to ')' if a '(' comes first. For example, "12a5b" yields "12a" and returns
	 * "a5b". A start that is not a letter or digit, such as ')', returns "".
	 */
	String ExtractOneLevelCombi(String pBuf, String str, boolean bHasBracket) {
		if (pBuf.length() < 0) {
			return "";
		}
		m_strOneCombi = "";
		boolean bFoundStartBracket = false;

		if (((pBuf.charAt(0) >= 'A') && (pBuf.charAt(0) <= 'Z'))
				|| ((pBuf.charAt(0) >= 'a') && (pBuf.charAt(0) <= 'z'))
				|| ((pBuf.charAt(0) >= '0') && (pBuf.charAt(0) <= '9'))) {
			m_strOneCombi += pBuf.charAt(0);
		} else {
			return "";
		}

		pBuf = pBuf.substring(1); // unwrap one element
		while (pBuf.length() > 0) {

			if (pBuf.charAt(0) == '(') {
				bFoundStartBracket = true;
			}

			m_strOneCombi += pBuf.charAt(0);
			if (bFoundStartBracket) {
				if (pBuf.charAt(0) == ')') {
					break;
				}
			} else {
				if (((pBuf.charAt(0) >= 'A') && (pBuf.charAt(0) <= 'Z'))
						|| ((pBuf.charAt(0) >= 'a') && (pBuf.charAt(0) <= 'z')))

					break;
			}

			pBuf = pBuf.substring(1);
		}

		// An empty remainder means no terminating letter or ')' was found.
		if (pBuf.length() < 1) {
			return "";
		}
		return pBuf;
	}

	/**
	 * Fills pData from one group. For example, "3(2a3b)" gives factor 3 with runs 2a and 3b, and
	 * "5c" gives factor 1 with run 5c. Returns false if a bracketed group has no leading digit, no
	 * '(' or ends early.
	 */
	boolean SplitCombinationToData(String strOneCombi, boolean bHasBracket,
			Construction.OneCombinationBreakUp pData) {
		String pBuf = strOneCombi;

		if (bHasBracket) {
			if ((pBuf.charAt(0) < '0') || (pBuf.charAt(0) > '9')) {
				return false;
			}

			int nCount = 0;
			boolean bFoundStartBraket = false;
			while (pBuf.length() > 0) {
				if (pBuf.charAt(0) == '(') {
					bFoundStartBraket = true;
					break;
				}

				if ((pBuf.charAt(0) >= '0') && (pBuf.charAt(0) <= '9')) {
					nCount *= 10;
					nCount += (pBuf.charAt(0) - '0');
				}

				pBuf = pBuf.substring(1);
			}

			if (bFoundStartBraket == false) {
				return false;
			}

			// We do have data
			if (nCount > 0) {
				// A leading count of 0 is stored as 1, so the group is treated as unrepeated.
				pData.sMultipleFactor = nCount;
			} else {
				pData.sMultipleFactor = 1;
			}

			pBuf = pBuf.substring(1); // skip start braces
			while (pBuf.length() > 0) {

				// Each call adds one run and returns the buffer at that run's letter. Stepping one
				// character past it and finding ')' ends the group.
				pBuf = SplitSingleCombination(pBuf, pData);
				if (pBuf.length() < 1) {
					return false; // some error occurrded
				}

				pBuf = pBuf.substring(1); // advance string
				if (pBuf.charAt(0) == ')')
					break;
			}

		} else {
			pData.sMultipleFactor = 1;
			SplitSingleCombination(pBuf, pData);
		}
		return true;
	}

	/**
	 * Reads decimal digits, so "12a" gives 12, then adds one run at the first letter, with count 1
	 * when no digits came before it. A character that is neither a digit nor a letter stops
	 * without adding a run. The returned buffer starts at the letter consumed.
	 */
	String SplitSingleCombination(String pBuf, OneCombinationBreakUp pData) {
		int nCount = 0;
		while (pBuf.length() > 0) {
			if (((pBuf.charAt(0) >= 'A') && (pBuf.charAt(0) <= 'Z'))
					|| ((pBuf.charAt(0) >= 'a') && (pBuf.charAt(0) <= 'z'))) {
				// Start processing here
				OneLevelBreakUpData cTempOneLevelBreakUpData = new OneLevelBreakUpData();
				if (nCount > 0) {
					cTempOneLevelBreakUpData.sCount = nCount;
				} else {
					cTempOneLevelBreakUpData.sCount = 1;
				}

				cTempOneLevelBreakUpData.cColor = pBuf.charAt(0);
				pData.cOneLevelBreakUpData.add(cTempOneLevelBreakUpData);
				break;
			}

			if ((pBuf.charAt(0) >= '0') && (pBuf.charAt(0) <= '9')) {
				nCount *= 10;
				nCount += (pBuf.charAt(0) - '0');
			} else {
				break;
			}

			pBuf = pBuf.substring(1);
		}

		if (pBuf.length() < 1) {
			return pBuf;
		}
		return pBuf;
	}

	/**
	 * True when both density fields hold a number. A cleared field, or a partial entry such as
	 * ".", does not.
	 */
	boolean hasDensities(View rootView) {
		return Numeric_keypad.holdNumbers(rootView, R.id.WpEd, R.id.WfEd);
	}

	/**
	 * For API 11 or above programmaticaly disable keyboard appearing
	 */
	public void disableSoftKeyboard(EditText v) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			v.setRawInputType(InputType.TYPE_CLASS_TEXT);
			v.setTextIsSelectable(true);
		} else {
			v.setRawInputType(InputType.TYPE_NULL);
			v.setFocusable(true);
		}
	}	
}
