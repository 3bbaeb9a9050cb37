/*
 * Dialog fragment that shows two rows of lettered yarn swatches, warp and weft, and two pattern
 * fields, and that reads and writes the cloth data of the host's design document. onCreateView
 * builds the swatches and gives them ids. updateYarnPalette later colours them, finding each
 * swatch by that same id arithmetic. Touching a pattern field opens KeyPad in a private dialog,
 * and dismissing that dialog sends both fields through updateWarpWeftPat into the cloth data. The
 * host must be a DesignActivity that also implements BottomScrollCommunicator. It supplies the
 * size view used by setSizeInTopDlg and the drag state read by customshadowBuilder.
 */
package com.calvolin.dobbylite_viewer;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvolin.dobbydocdata.ClothData;
import com.calvolin.dobbydocdata.Colorway;
import com.calvolin.dobbydocdata.DobbyLiteDoc;
import com.calvolin.dobbydocdata.TDSColor;
import com.calvolin.dobbydocdata.Yarn;
import com.calvolin.globalstruct.GlobalData;
import com.calvolin.globalstruct.StringOperation;

import java.util.ArrayList;

public class BottomScroll extends DialogFragment {

	View bottomView;
	DesignActivityCommunicator m_dsnActivity;
	/**
	 * Compressed warp pattern as returned by isValidPattern. m_strPatWarp holds its expanded,
	 * upper-cased form. Both are set in onCreateView and replaced by updateWarpWeftPat, and the
	 * weft pair works the same way.
	 */
	String m_strComPatWarp;
 	String m_strComPatWeft;
 	String m_strPatWarp;
 	String m_strPatWeft;
 	
	/**
	 * Host dialog for KeyPad. Its dismiss listener commits both pattern fields.
	 */
	Dialog dialog;
 	BottomScrollCommunicator bottomScrollCommu;
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// This dialog is never shown here; it is only passed to KeyPad.showFor and dismissed in
		// onDestroyView.
		dialog = new Dialog(getActivity(),R.style.FullHeightDialog);

		View bottomView = inflater.inflate(R.layout.bottomscroll, container, false);
		// If the host activity is not a DesignActivity, this cast throws ClassCastException.
		m_dsnActivity = (DesignActivity)getActivity();
		DobbyLiteDoc cDobbyLiteDoc = m_dsnActivity.getDobbyLiteDoc();
		ClothData cClothData=cDobbyLiteDoc.getClothData();

		LinearLayout LLLeft  = (LinearLayout)bottomView.findViewById(R.id.bottom_scroll_yarnclrleft_include);
		LinearLayout HSVLeft = (LinearLayout)LLLeft.findViewById(R.id.BottomScrollLayoutLeft);
		HSVLeft.setBackgroundResource(R.layout.topdialog_bg);

		StringOperation strOperation = new StringOperation();

		// to generate the TextView for warp
		for(int i = 65; i < (65 +25); i++)
		{
			// Codes 65 to 89 give 25 swatches labelled 'A' to 'Y'. The code point is both the
			// label and the view id, and updateYarnPalette finds the swatch by that id (position 0
			// is id 65). The opener gets the zero-based position i - 65 and true for warp.
			TextView TV = new TextView(getActivity().getApplicationContext());

			LinearLayout.LayoutParams TvParm = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.BottomScroll_View_width), 
					(int) getResources().getDimension(R.dimen.BottomScroll_View_width));  
			// Margins are raw pixels and are not scaled by screen density.
			TvParm.setMargins(6, 2, 6, 0);//Allign Text centre and center vertical
			TvParm.gravity=Gravity.CENTER_VERTICAL;
			TV.setGravity(Gravity.CENTER);
			TV.setLayoutParams(TvParm);

			char[] text = Character.toChars(i);
			TV.setText(text,0,1);
			TV.setTextSize(13);
			TV.setTypeface(null, Typeface.BOLD); 
			TV.setTextColor(getResources().getColor(R.color.text_color));
			TV.setBackgroundResource(R.layout.botomtext_bg);
			TV.setId(i);
			TV.setOnClickListener(SimmulationDialog.opener(this, i - 65, true));

			HSVLeft.addView(TV);
		}

		/////////////////////////////////////////////////////////////////////
		LinearLayout LLRight = (LinearLayout)bottomView.findViewById(R.id.bottom_scroll_yarnclrright_include);
		LinearLayout HSVRight = (LinearLayout)LLRight.findViewById(R.id.BottomScrollLayoutRight);
		HSVRight.setBackgroundResource(R.layout.topdialog_bg);

		// to generate the TextView for weft
		for(int i = 65; i < (65 +25); i++)
		{
			// Built the same way as the warp row. Labels are again 'A' to 'Y'; only the id is
			// shifted, so the two rows never share an id.
			TextView TV = new TextView(getActivity().getApplicationContext());

			LinearLayout.LayoutParams TvParm = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.BottomScroll_View_width), 
					(int) getResources().getDimension(R.dimen.BottomScroll_View_width));  
			TvParm.setMargins(6, 2, 6, 0);//Allign Text centre and center vertical
			TvParm.gravity=Gravity.CENTER_VERTICAL;
			TV.setGravity(Gravity.CENTER);
			TV.setLayoutParams(TvParm);

			char[] text = Character.toChars(i);
			TV.setText(text,0,1);
			TV.setTextSize(13);
			TV.setTypeface(null, Typeface.BOLD); 
			TV.setTextColor(getResources().getColor(R.color.text_color));
			TV.setBackgroundResource(R.layout.botomtext_bg);

			// weft ids start at 97 ('a')
			TV.setId(i + 32);
			// false selects the weft yarn at the same zero-based position.
			TV.setOnClickListener(SimmulationDialog.opener(this, i - 65, false));

			HSVRight.addView(TV);
		}

		////////////////////////////////////////////////////////////////////////////////////////////////
		EditText eEdtWarp = (EditText)LLLeft.findViewById(R.id.EdtWarp);
		// Left enabled, since a disabled view never calls its touch listener; on touch, input
		// goes through KeyPad.
		eEdtWarp.setTextColor(getResources().getColor(R.color.text_color));
		eEdtWarp.setTextIsSelectable(true);
		// Serves both pattern fields.
		View.OnTouchListener openKeyPad = new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// The cast holds because this listener is attached only to the two EditText
				// fields.
				EditText eEdtWarp = (EditText)v;
				// Only the initial press opens the keypad. Returning false lets the EditText still
				// receive and handle the touch.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{   
					eEdtWarp.requestFocus();

					KeyPad.showFor(eEdtWarp,dialog);
					disableSoftKeyboard(eEdtWarp);
				}
				return false;

			}
		};
		eEdtWarp.setOnTouchListener(openKeyPad);

		String strWarpPattern=eEdtWarp.getText().toString();
		// A field that already holds text wins over the stored pattern: it is validated to its
		// compressed form, stripped of brackets and expanded. Otherwise both forms are taken from
		// the cloth data.
		if(!strWarpPattern.equals(""))
		{
			m_strComPatWarp = strOperation.isValidPattern(strWarpPattern);
			String strWithOutBracket = strOperation.removeBracketsFromPattern(m_strComPatWarp);
			m_strPatWarp = strOperation.expandPatternStr(strWithOutBracket);
		}
		else
		{
			m_strComPatWarp = cClothData.getWarpPat();
			m_strPatWarp = cClothData.getWarpExpandedPat();
		}
		// The expanded pattern is upper-cased and written back even when it was read from the
		// cloth data, so the stored copy is always upper-case.
		m_strPatWarp = m_strPatWarp.toUpperCase();		 	
		cClothData.SetWarpExpandedPat(m_strPatWarp);
		/////////////////////////////////////////////////////////////////////////////////////////////////////////////
		EditText eEditWeft =(EditText)LLRight.findViewById(R.id.EdtWeft);
		eEditWeft.setTextIsSelectable(true);
		eEditWeft.setTextColor(getResources().getColor(R.color.text_color));
		eEditWeft.setOnTouchListener(openKeyPad);

		String strWeftPattern=eEditWeft.getText().toString();

		if(!strWeftPattern.equals(""))
		{
			m_strComPatWeft = strOperation.isValidPattern(strWeftPattern);	    	
			String strWithOutBracket = strOperation.removeBracketsFromPattern(m_strComPatWeft);     	
			m_strPatWeft = strOperation.expandPatternStr(strWithOutBracket);   
		} 
		else
		{
			m_strComPatWeft =cClothData.getWeftPat();
			m_strPatWeft = cClothData.getWeftExpandedPat();
		}
		m_strPatWeft = m_strPatWeft.toUpperCase();
		cClothData.SetWeftExpandedPat(m_strPatWeft);

		// Closing the pattern keypad takes both fields into the document the same way.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface d)
			{
				// The text is read at dismiss time, not when the listener was made. An empty field
				// keeps its earlier pattern.
				updateWarpWeftPat(eEdtWarp.getText().toString(), eEditWeft.getText().toString());
			}
		});

		return bottomView;
	}
	/**
	 * On API 11 and above, the input type is set to plain text without changing the view's
	 * transformation, and the text stays selectable. On older versions, TYPE_NULL is set and the
	 * field stays focusable.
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
	
	/**
	 * Implemented by the host and cast in onAttach, so a host without it fails on attach. This
	 * class calls only getSizeView.
	 */
	public static interface BottomScrollCommunicator   {
		public CenterImage getCenterImage();
		public bottomlistview getBottomListView();
		public TextView getSizeView();
		public Bitmap getWeaveBitmap();
		public ArrayList<ItemDetails> getItemDetailClr();

	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		bottomScrollCommu =(BottomScrollCommunicator )activity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	@Override
	public void onPause() {
		super.onPause();
	}
	 
	 /**
	  * Colours every swatch from the active colorway's yarn board for positions 0 to MAXYARNWND -
	  * 1. It finds the swatches through the activity at ids 65 + position (warp) and 97 + position
	  * (weft), so the fragment's view must already be attached.
	  */
	 public void updateYarnPalette()
	 {
		 DobbyLiteDoc cDobbyLiteDoc = m_dsnActivity.getDobbyLiteDoc();
			ClothData cClothData = cDobbyLiteDoc.getClothData();
			Colorway cColorWay = cClothData.getActiveColorway();
			int nM_Position=0;
			for(nM_Position = 0;nM_Position <GlobalData.MAXYARNWND;nM_Position++)
			{

				TextView Tv = (TextView)getActivity().findViewById(nM_Position+65);
				Yarn yarnTemp= cColorWay.m_cYarnBoardData.getWarpYarnAt(nM_Position);
				TDSColor cyarnclr = yarnTemp.getYarnColor();
				float [] arrRGBClr = cyarnclr.getRGB();
				// The float channels are truncated, not rounded, so 199.9 becomes 199.
				int nR =  (int)arrRGBClr[0] ;
				int nG =  (int)arrRGBClr[1] ;
				int nB =  (int)arrRGBClr[2] ;


				Tv.setBackgroundColor(Color.rgb(nR, nG, nB));
				// Only warp swatches are marked activated.
				Tv.setActivated(true);
				// The label uses text_color only when all three channels are below 200, otherwise
				// black. For example, (250, 40, 40) has red at 250, so it gets black, while (120,
				// 120, 120) gets text_color.
				if(nR<200 &&  nG<200 && nB<200)
				{
					Tv.setTextColor(getResources().getColor(R.color.text_color));
				}
				else
				{
					Tv.setTextColor(Color.BLACK);
				}
			}

			for(nM_Position = 0;nM_Position <GlobalData.MAXYARNWND;nM_Position++)
			{
				TextView Tv = (TextView)getActivity().findViewById(nM_Position+97);
				Yarn yarnTemp= cColorWay.m_cYarnBoardData.getWeftYarnAt(nM_Position);

				TDSColor cyarnclr = yarnTemp.getYarnColor();
				float [] arrRGBClr = cyarnclr.getRGB();
				int nR =  (int)arrRGBClr[0] ;
				int nG =  (int)arrRGBClr[1] ;
				int nB =  (int)arrRGBClr[2] ;

				Tv.setBackgroundColor(Color.rgb(nR, nG, nB));
				if(nR<200 &&  nG<200 && nB<200)
				{
					Tv.setTextColor(getResources().getColor(R.color.text_color));
				}
				else
				{
					Tv.setTextColor(Color.BLACK);
				}
			}
	 }
	 
	 /**
	  * Only a non-empty argument replaces its field; an empty one leaves that field and its stored
	  * pattern unchanged. Both patterns then go into the document. Any exception is printed, and the
	  * rest of the update is skipped.
	  */
	 public void updateWarpWeftPat(String strWarpPat,String strWeftPat)
	 {

		 try
		 {
			 // The views are found through the activity rather than bottomView, so this needs the
			 // fragment's layout to be in the activity's view hierarchy.
			 LinearLayout LLLeft = (LinearLayout)getActivity().findViewById(R.id.bottom_scroll_yarnclrleft_include);
			 EditText eEdtWarp = (EditText)LLLeft.findViewById(R.id.EdtWarp);

			 LinearLayout LLRight = (LinearLayout)getActivity().findViewById(R.id.bottom_scroll_yarnclrright_include);

			 EditText eEditWeft =(EditText)LLRight.findViewById(R.id.EdtWeft);

			 StringOperation strOperation = new StringOperation();

			 if(strWarpPat.length()>0)
			 {
				 // The text is set first so the field shows the value passed in, and validation
				 // then reads it back from the field.
				 eEdtWarp.setText(strWarpPat);
				 m_strComPatWarp = strOperation.isValidPattern(eEdtWarp.getText().toString());
				 String strWithOutBracket = strOperation.removeBracketsFromPattern(m_strComPatWarp);
				 m_strPatWarp = strOperation.expandPatternStr(strWithOutBracket);
			 }
			 if(strWeftPat.length()>0)
			 {
				 eEditWeft.setText(strWeftPat);
				 m_strComPatWeft = strOperation.isValidPattern(eEditWeft.getText().toString());
				 String strWithOutBracket = strOperation.removeBracketsFromPattern(m_strComPatWeft);
				 m_strPatWeft = strOperation.expandPatternStr(strWithOutBracket);
			 }
			 // The compressed patterns are stored as validated, and the expanded ones are
			 // upper-cased to match onCreateView.
			 ClothData cClothData = m_dsnActivity.getDobbyLiteDoc().getClothData();
			 cClothData.SetWarpPat(m_strComPatWarp);
			 cClothData.SetWeftPat(m_strComPatWeft);
			 cClothData.SetWarpExpandedPat(m_strPatWarp.toUpperCase());
			 cClothData.SetWeftExpandedPat(m_strPatWeft.toUpperCase());
		 }
		 catch(Exception ex)
		 {	
			 ex.printStackTrace();

		 }


	 }



	 @Override
	 public void onDestroyView() {

		 super.onDestroyView();
		 // Closes the keypad dialog along with this fragment's view.
		 dialog.dismiss();
	 }


	 /**
	  * Returns true only when the stored user pattern for the chosen direction is non-empty,
	  * contains '[', and, after expandPattern then expandPatternStr, equals strCompress expanded
	  * the same way, ignoring case. A stored pattern without brackets gives false.
	  */
	 public boolean isPrevAndNewPattSame(boolean ibisWarp,String strCompress) {
			DobbyLiteDoc cDobbyLiteDoc = m_dsnActivity.getDobbyLiteDoc();
			ClothData cClothData = cDobbyLiteDoc.getClothData(); 
			boolean bResult = false;
			StringOperation strOperation = new StringOperation();

			if(ibisWarp)
			{
				String strUserDefWarp =cClothData.getWarpUserPat();		
				if(strUserDefWarp.length()>=1)
				{
					if(strUserDefWarp.indexOf('[')>=0)
					{
						strUserDefWarp = strOperation.expandPattern(strUserDefWarp);
						strUserDefWarp =  strOperation.expandPatternStr(strUserDefWarp);
						
						String strToCompare = strCompress;
						strToCompare = strOperation.expandPattern(strToCompare);
						strToCompare =  strOperation.expandPatternStr(strToCompare);
						if (strToCompare.compareToIgnoreCase(strUserDefWarp) == 0)
						{
							bResult = true;
						}
					}
				}
				
			}
			else
			{
				String strUserDefWeft =cClothData.getWeftUserPat();		
				if(strUserDefWeft.length()>=1)
				{
					if(strUserDefWeft.indexOf('[')>=0)
					{
						strUserDefWeft = strOperation.expandPattern(strUserDefWeft);
						strUserDefWeft =  strOperation.expandPatternStr(strUserDefWeft);
						
						String strToCompare = strCompress;
						strToCompare = strOperation.expandPattern(strToCompare);
						strToCompare =  strOperation.expandPatternStr(strToCompare);
						if (strToCompare.compareToIgnoreCase(strUserDefWeft) == 0)
						{
							bResult = true;
						}
					}
				}
			}
			return bResult;

		}
	 
		
		
		/**
		 * The size in each direction is count divided by density. Unit 0 shows inches, and any
		 * other unit converts to centimetres by multiplying by 2.54. For example, count 1200 at
		 * density 100 gives 12.00, or 30.48 in centimetres. The text looks like "12.00 X
		 * 8.50inch", with no space before the unit and decimals in the default locale.
		 */
		public void setSizeInTopDlg() 
		{
			
			DobbyLiteDoc dobyLiteDoc = m_dsnActivity.getDobbyLiteDoc();
			ClothData cClothData = dobyLiteDoc.getClothData();
			
			float fWarpSize;
			float fWeftSize; 

			fWarpSize = cClothData.getWarpcount() / cClothData.getWarpDensity();
			fWeftSize = cClothData.getWeftcount() / cClothData.getWeftDensity();
			
			TextView sizeText=bottomScrollCommu.getSizeView();
			if(cClothData.getDesignUnit() == 0)//inch
			{
				String strSize=String.format("%.2f", fWarpSize);
				sizeText.setText(strSize + " X " + String.format("%.2f", fWeftSize)+"inch");
				
			}
			else
			{
				fWarpSize = (float)(fWarpSize*2.54);
				fWeftSize = (float)(fWeftSize*2.54);
				
				String strSize=String.format("%.2f", fWarpSize);
				sizeText.setText(strSize + " X " + String.format("%.2f", fWeftSize)+"cm");
			}
			
		}
		/**
		 * Drag shadow for one yarn swatch: a white frame, the yarn colour inset by 5 pixels, and
		 * the letter for m_nPos drawn in the middle.
		 */
		class customshadowBuilder extends View.DragShadowBuilder
		{
			Point m_ptSize;
			int m_nPos;

			customshadowBuilder(int nPos,Point size)
			{
				m_ptSize = size;
				m_nPos = nPos;
			}
			@Override
			public void onDrawShadow(Canvas canvas)
			{
				int nR;
				int nG;
				int nB;
				DobbyLiteDoc cDobbyLiteDoc = m_dsnActivity.getDobbyLiteDoc();
				ClothData cClothData = cDobbyLiteDoc.getClothData();

				Colorway cColorWay = cClothData.getActiveColorway();
				Character ch;
				String strName;

				Paint paint = new Paint();
				paint.setColor(Color.WHITE);

				paint.setTextAlign(Paint.Align.CENTER);
				paint.setTextSize(15);
				Rect R = new Rect(0,0,m_ptSize.x,m_ptSize.y);
				canvas.drawRect(R,paint);

				Paint clrPaint = new Paint();
				float[] clr;

				// The host reports 1 for a warp drag, and any other value draws the weft yarn.
				// Both cases use the letter 'A' plus the position, matching the swatch labels.
				if(m_dsnActivity.getClrDragDrop()==1){   //for warp         
					clr=cColorWay.m_cYarnBoardData.getWarpYarnAt(m_nPos).getYarnColor().getRGB();
					nR=(int) clr[0];
					nG=(int) clr[1];
					nB=(int) clr[2];
					ch=(char) (m_nPos + 65);
					strName= String.valueOf(ch);
				}
				else
				{
					clr=cColorWay.m_cYarnBoardData.getWeftYarnAt(m_nPos).getYarnColor().getRGB();
					nR=(int) clr[0];
					nG=(int) clr[1];
					nB=(int) clr[2];
					ch=(char) (m_nPos + 65);
					strName= String.valueOf(ch);

				}
				clrPaint.setColor(Color.rgb(nR, nG, nB));
				canvas.drawRect(5,5,m_ptSize.x-5,m_ptSize.y-5,clrPaint);
				// The y coordinate is the text baseline, so the letter sits slightly above the
				// vertical centre.
				canvas.drawText(strName,m_ptSize.x/2,m_ptSize.y/2,paint);
				super.onDrawShadow(canvas);

			}
			@Override
			public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
				shadowSize.set(m_ptSize.x,m_ptSize.y);
				// Shifts the touch point it is given 50 pixels right and 90 pixels down.
				shadowTouchPoint.x += 50;
				shadowTouchPoint.y += 90;
			}
		}

}
