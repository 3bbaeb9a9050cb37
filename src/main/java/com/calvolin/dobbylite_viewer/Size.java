/*
 * Shows an undimmed dialog near the top right where the user sets the design's cloth size in inch
 * or cm, or a percent scale. Sizes start as the larger of the weave bitmap side and the warp or
 * weft count, divided by density. Editing a size rewrites the scale relative to that document
 * size, and the unit buttons convert both sizes while keeping the scale. On OK the host's warp and
 * weft patterns are scaled and handed back through Size_Communicator, and the size text goes to
 * the host's view. m_bIsInch is shared by the unit buttons and both watchers.
 */
package com.calvolin.dobbylite_viewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvolin.dobbydocdata.ClothData;
import com.calvolin.dobbydocdata.DobbyLiteDoc;
import com.calvolin.globalstruct.StringOperation;

import java.util.Locale;

public class Size extends DialogFragment {

    /**
     * Implemented by the host activity: updateWarpWeftPat receives the scaled warp and weft
     * patterns, and getSizeView gives the view that OK writes the size text into.
     */
    interface Size_Communicator {
        void updateWarpWeftPat(String strWarpPat, String strWeftPat);
        TextView getSizeView();
    };

    Size_Communicator sizeCommu;
    Dialog dialog, key_dialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement Size_Communicator, or this cast throws a ClassCastException when
        // the fragment attaches.
        sizeCommu = (Size_Communicator) activity;
    }

    /**
     * The unit the two size fields show right now. It is set from the document when the view is
     * built and flipped by the unit buttons. The watchers read it so that the document size they
     * compare against is in the same unit.
     */
    boolean m_bIsInch = true;

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // One keypad dialog is shared by the warp, weft and scale fields, each of which passes it
        // to Numeric_keypad.showFor.
        key_dialog = new Dialog(getActivity(), R.style.FullHeightDialog);

        final View rootView = inflater.inflate(
                R.layout.size_new, container, false);

        // This is done here, before the returned view becomes the dialog's content, because a
        // window feature can only be requested before content is added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);
        WindowManager.LayoutParams LP = getDialog().getWindow().getAttributes();
        // Offsets in pixels from the top-right corner set by the gravity above.
        LP.x = 160;
        LP.y = 80;
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(android.R.color.transparent));

        Button size_Cancel = (Button) rootView.findViewById(R.id.size_cancel);
        size_Cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        Button size_OK = (Button) rootView.findViewById(R.id.size_ok);
        size_OK.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                DesignActivity dsnActivity = (DesignActivity) getActivity();
                DobbyLiteDoc cDobbyLiteDoc	= dsnActivity.getDobbyLiteDoc();
                com.calvolin.dobbydocdata.ClothData cClothData = cDobbyLiteDoc.getClothData();

                StringOperation strOp = new StringOperation();

                EditText scaleED = (EditText) rootView
                        .findViewById(R.id.EditTextScale);
                // Only used when parsing succeeds, since a failed parse returns before the value
                // is read.
                float fScale = 1.0f;
                try 
				{
                    fScale = Float.parseFloat(scaleED.getText()
                            .toString());
                } catch (NumberFormatException e) {
                    // An empty or non-numeric scale is not taken; the dialog stays open.
                    return;
                }

                // The pattern fields are in the host activity's layout, not this dialog's, so they
                // are looked up through getActivity(). Phones have no pattern fields, so there the
                // patterns stay empty and nothing is scaled.
                LinearLayout LLLeft = (LinearLayout) getActivity()
                        .findViewById(R.id.bottom_scroll_yarnclrleft_include);
                String strWarpPattern = "";
                EditText eEdtWarp = (EditText) LLLeft.findViewById(R.id.EdtWarp);
                if (eEdtWarp != null)
                    strWarpPattern = eEdtWarp.getText().toString();
                String strScaledWarpPat = "";
                strScaledWarpPat = strOp.convertPatternToScaledForm(strWarpPattern, fScale);

                LinearLayout LLRight = (LinearLayout) getActivity()
                        .findViewById(R.id.bottom_scroll_yarnclrright_include);
                String strWeftPattern = "";
                EditText eEditWeft = (EditText) LLRight.findViewById(R.id.EdtWeft);
                if (eEditWeft != null)
                    strWeftPattern = eEditWeft.getText().toString();
                String strScaledWeftPat = "";
                strScaledWeftPat = strOp.convertPatternToScaledForm(strWeftPattern, fScale);

                // Both patterns are always sent, even when empty, so the host gets one call per
                // OK.
                sizeCommu.updateWarpWeftPat(strScaledWarpPat, strScaledWeftPat);

                EditText warpSizeEd = (EditText) rootView.findViewById(R.id.EditTextWarpSize);
                EditText weftSizeEd = (EditText) rootView.findViewById(R.id.EditTextWeftSize);

                TextView txtSize = sizeCommu.getSizeView();
                // Written as "warp X weft" straight from the field text, with no unit attached.
                txtSize.setText(warpSizeEd.getText().toString() + " X " + weftSizeEd.getText().toString());

                // The dialog closes only after the host has been updated; the earlier return on a
                // bad scale leaves it open.
                getDialog().dismiss();
            }
        });

        final EditText warpEdit = (EditText) rootView
                .findViewById(R.id.EditTextWarpSize);
        // The fields are filled through the shared keypad dialog opened on tap, not by direct
        // typing.
        warpEdit.setTextIsSelectable(true);
        warpEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Numeric_keypad.showFor(warpEdit, key_dialog);
            }
        });

        final EditText weftEdit = (EditText) rootView
                .findViewById(R.id.EditTextWeftSize);
        weftEdit.setTextIsSelectable(true);
        weftEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Numeric_keypad.showFor(weftEdit, key_dialog);
            }
        });

        final EditText editScale = (EditText) rootView
                .findViewById(R.id.EditTextScale);
        editScale.setTextIsSelectable(true);
        editScale.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Numeric_keypad.showFor(editScale, key_dialog);
            }
        });


        // The document is read once here to fill the initial sizes and to choose the highlighted
        // unit.
        DesignActivity dsnActivity = (DesignActivity) getActivity();
        DobbyLiteDoc cDobbyLiteDoc	= dsnActivity.getDobbyLiteDoc();
        com.calvolin.dobbydocdata.ClothData cClothData = cDobbyLiteDoc.getClothData();

		int nColorwayInd    			= cClothData.getActiveClrWayIndex();
		EditText EditTextWarpSize		= (EditText) rootView.findViewById(R.id.EditTextWarpSize);
		EditText EditTextWeftSize		= (EditText) rootView.findViewById(R.id.EditTextWeftSize);
		Button inchBtn = (Button)rootView.findViewById(R.id.inch); 
		Button cmBtn = (Button)rootView.findViewById(R.id.cm); 

		// A design unit of 0 means inch; any other value is shown as cm.
		if(cClothData.getDesignUnit()==0) //inch 
		{
			inchBtn.setText("Inch");
			inchBtn.setTextColor(getResources().getColor(R.color.white));
			inchBtn.setBackgroundResource(R.drawable.blue_left);

			cmBtn.setText("CM");
			cmBtn.setTextColor(getResources().getColor(R.color.blue));

			int nBmpWeaveWidth  			= cClothData.getWeaveData().getWeaveBitmap().getWidth();
			int nBmpWeaveHeight 			= cClothData.getWeaveData().getWeaveBitmap().getHeight();
			int nWarpCount					= cClothData.getWarpcount();
			int nWeftCount					= cClothData.getWeftcount();
			// The larger of the bitmap side and the thread count is used, so the size covers
			// whichever is bigger.
			int nWidth						= Math.max(nBmpWeaveWidth,nWarpCount);
			int nHeight						= Math.max(nBmpWeaveHeight,nWeftCount);
			// The size is the thread count divided by density. For example, 300 warp ends at
			// density 50 gives 300 / 50 = 6.00.
			float fWarpSize					= (float)nWidth/cClothData.getWarpDensity();
			float fWeftSize					= (float)nHeight/cClothData.getWeftDensity();

			// Locale.US keeps a '.' decimal point, which Float.parseFloat needs when the fields
			// are read back.
			EditTextWarpSize.setText(String.format(Locale.US, "%.2f",fWarpSize));
			EditTextWeftSize.setText(String.format(Locale.US, "%.2f",fWeftSize));
			m_bIsInch =true;
		}
		else  //CM
		{
			cmBtn.setText("CM");
			cmBtn.setTextColor(getResources().getColor(R.color.white));
			inchBtn.setText("Inch");
			inchBtn.setTextColor(getResources().getColor(R.color.blue));

			int nBmpWeaveWidth  			= cClothData.getWeaveData().getWeaveBitmap().getWidth();
			int nBmpWeaveHeight 			= cClothData.getWeaveData().getWeaveBitmap().getHeight();
			int nWarpCount					= cClothData.getWarpcount();
			int nWeftCount					= cClothData.getWeftcount();
			int nWidth						= Math.max(nBmpWeaveWidth,nWarpCount);
			int nHeight						= Math.max(nBmpWeaveHeight,nWeftCount);
			// The same inch size times 2.54. For example, 300 / 50 = 6.00 in becomes 15.24 cm.
			float fWarpSize					= (float)(((float)nWidth/cClothData.getWarpDensity())*2.54);
			float fWeftSize					= (float)(((float)nHeight/cClothData.getWeftDensity())*2.54);

			EditTextWarpSize.setText(String.format(Locale.US, "%.2f",fWarpSize));
			EditTextWeftSize.setText(String.format(Locale.US, "%.2f",fWeftSize));

			m_bIsInch =false;
		}

		inchBtn.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// With a size field empty or not a number the tap is ignored.
				if(!sizesHoldNumbers(rootView))
					return;
				((Button) v).setText("Inch");
				((Button) v).setTextColor(getResources().getColor(R.color.white));
				((Button) v).setBackgroundResource(R.drawable.blue_left);
				Button cmBtn	 						= (Button)rootView.findViewById(R.id.cm);  
				cmBtn.setText("CM");
				cmBtn.setTextColor(getResources().getColor(R.color.blue));

				// Sizes are converted only when the unit actually changes, so tapping the active
				// unit only restyles the buttons.
				if(m_bIsInch==false)
				{
					// The size stays the same in the other unit, so the scale stays as it was.
					EditText scaleED					= (EditText)rootView.findViewById(R.id.EditTextScale);
					String strScale					= scaleED.getText().toString();
					EditText warpSizeEd	 				= (EditText)rootView.findViewById(R.id.EditTextWarpSize);
					float fOldSize						= Float.parseFloat(warpSizeEd.getText().toString());
					// Cm back to inch. For example, 15.24 / 2.54 = 6.00.
					float fNewSize						= (float)(fOldSize / 2.54);
					warpSizeEd.setText(String.format(Locale.US, "%.2f",fNewSize));

					EditText weftSizeEd	 				= (EditText)rootView.findViewById(R.id.EditTextWeftSize);
					fOldSize							= Float.parseFloat(weftSizeEd.getText().toString());
					fNewSize							= (float)(fOldSize / 2.54);
					weftSizeEd.setText(String.format(Locale.US, "%.2f",fNewSize));
					// While the size fields are rewritten, m_bIsInch still holds the old unit. The
					// watchers therefore compare a cm value against an inch size and write a wrong
					// scale, and restoring strScale undoes that.
					scaleED.setText(strScale);
				}

				m_bIsInch =true;
			}
		});

		cmBtn.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(!sizesHoldNumbers(rootView))
					return;
				((Button) v).setText("CM");
				((Button) v).setTextColor(getResources().getColor(R.color.white));

				Button inchBtn	 						= (Button)rootView.findViewById(R.id.inch);  
				inchBtn.setText("Inch");
				inchBtn.setTextColor(getResources().getColor(R.color.blue));

				// Inch to cm. For example, 6.00 becomes 15.24. As in the inch branch, the scale is
				// restored after the watchers overwrite it.
				if(m_bIsInch==true)
				{
					// The size stays the same in the other unit, so the scale stays as it was.
					EditText scaleED					= (EditText)rootView.findViewById(R.id.EditTextScale);
					String strScale					= scaleED.getText().toString();
					EditText warpSizeEd	 				= (EditText)rootView.findViewById(R.id.EditTextWarpSize);
					float fOldSize						= Float.parseFloat(warpSizeEd.getText().toString());
					float fNewSize						= (float)(fOldSize * 2.54);
					warpSizeEd.setText(String.format(Locale.US, "%.2f",fNewSize));

					EditText weftSizeEd	 				= (EditText)rootView.findViewById(R.id.EditTextWeftSize);
					fOldSize							= Float.parseFloat(weftSizeEd.getText().toString());
					fNewSize							= (float)(fOldSize * 2.54);
					weftSizeEd.setText(String.format(Locale.US, "%.2f",fNewSize));
					scaleED.setText(strScale);
				}
				// The flag flips only after the fields are rewritten, which is why the watchers
				// see the old unit during that rewrite.
				m_bIsInch =false;
			}
		});

		// Added after the initial setText, so opening the dialog does not rewrite the scale. Later
		// edits do; the unit conversions put the scale back afterwards.
		EditTextWarpSize.addTextChangedListener(new TextWatcher() 
		{
			// Reset in beforeTextChanged on every change, always from the document's size divided
			// by density, in the fields' unit, never from the previous field text.
			float fOldWarpSize						= 0.0f;
			float fNewWarpSize						= 0.0f;

			@Override 
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				// An empty field leaves the scale unchanged. So does a document size of 0, which
				// also avoids dividing by zero.
				if(!s.toString().equals("") && fOldWarpSize!= 0.0f)
				{
					fNewWarpSize					= Float.parseFloat(s.toString());
					// The scale is the new size as a percent of the document size. For example,
					// with a document size of 6.00, typing 9 gives 9 / 6 * 100 = 150.00.
					float fScale					= (float)((fNewWarpSize / fOldWarpSize) * 100.0);
					EditText scaleED				= (EditText)rootView.findViewById(R.id.EditTextScale);
					scaleED.setText(String.format(Locale.US, "%.2f",fScale));
				}
			}

			@Override 
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
				DesignActivity dsnActivity 		= (DesignActivity) getActivity();
				DobbyLiteDoc cDobbyLiteDoc  	= dsnActivity.getDobbyLiteDoc();
				com.calvolin.dobbydocdata.ClothData cClothData = cDobbyLiteDoc.getClothData();

				int nBmpWeaveWidth  			= cClothData.getWeaveData().getWeaveBitmap().getWidth();
				int nWarpCount					= cClothData.getWarpcount();
				int nWidth						= Math.max(nBmpWeaveWidth,nWarpCount);

				// Recomputed for each edit, so it follows the document even if that changed after
				// the dialog opened. At 240 ends and density 60, typing 5 gives a scale of 5 / 4 *
				// 100 = 125.00, and so does typing 12.70 in cm.
				fOldWarpSize					= (float)nWidth/cClothData.getWarpDensity()*(m_bIsInch ? 1.0f : 2.54f);
			}

			@Override 
			public void afterTextChanged(Editable s) 
			{ }
		});

		// Mirrors the warp watcher, using the bitmap height, the weft count and the weft density.
		EditTextWeftSize.addTextChangedListener(new TextWatcher() 
		{
			float fNewWeftSize						= 0.0f;
			float fOldWeftSize						= 0.0f;

			@Override 
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				if(!s.toString().equals("") && fOldWeftSize!= 0.0f)
				{
					fNewWeftSize					= Float.parseFloat(s.toString());
					float fScale					= (float)((fNewWeftSize / fOldWeftSize) * 100.0);
					EditText scaleED				= (EditText)rootView.findViewById(R.id.EditTextScale);
					scaleED.setText(String.format(Locale.US, "%.2f",fScale));
				}
			}

			@Override 
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
				DesignActivity dsnActivity 		= (DesignActivity) getActivity();
				DobbyLiteDoc cDobbyLiteDoc  	= dsnActivity.getDobbyLiteDoc();
				com.calvolin.dobbydocdata.ClothData cClothData = cDobbyLiteDoc.getClothData();

				int nBmpWeaveHeight  			= cClothData.getWeaveData().getWeaveBitmap().getHeight();
				int nWeftCount					= cClothData.getWeftcount();
				int nHeight						= Math.max(nBmpWeaveHeight,nWeftCount);

				// For example, 400 picks at density 80 gives 5.00 in, or 12.70 cm when the fields
				// show cm.
				fOldWeftSize					= (float)nHeight/cClothData.getWeftDensity()*(m_bIsInch ? 1.0f : 2.54f);
			}

			@Override 
			public void afterTextChanged(Editable s) 
			{ }
		});

		return rootView;
	}

	/**
	 * True when both size fields hold numbers, so a unit button can convert them.
	 */
	boolean sizesHoldNumbers(View rootView) {
		return Numeric_keypad.holdNumbers(rootView, R.id.EditTextWarpSize, R.id.EditTextWeftSize);
	}

}
