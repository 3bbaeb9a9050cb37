/*
 * Drives an on-screen numeric keypad that lives in a dialog and edits one EditText at its cursor.
 * showFor sets up and shows the dialog only when it is not already showing. Then, on every call,
 * it looks up the keypad buttons in the dialog and binds click listeners that insert digits or a
 * single decimal point, delete, move the cursor, clear the field or dismiss the dialog. Because
 * the listeners are rebound on each call, a dialog already on screen is retargeted to whichever
 * EditText was passed last. holdNumbers separately checks that a set of fields parse as numbers.
 */
package com.calvolin.dobbylite_viewer;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

public class Numeric_keypad {

	/**
	 * Window gravity, size, no-dim and animation are set only for a dialog that is not yet
	 * showing. The button lookups after that run on every call and replace any listeners set by an
	 * earlier call, since a view keeps one click listener.
	 */
	public static void showFor(final EditText editText,final Dialog dialog) {

		if(dialog!=null && !dialog.isShowing())
		{	
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM | Gravity.CENTER);
			// Width and height are set on the window's attribute object here but written back with
			// setAttributes only after show(), so the keypad window is sized to its content.
			WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
			wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

			// The content view must be set before the findViewById calls below, since every button
			// is looked up in this layout.
			dialog.setContentView(R.layout.numerical_keypad);
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

			dialog.show();
			dialog.getWindow().setAttributes(wmlp);
		}

		// Each digit listener reads the text and cursor, splices the digit in at the cursor and
		// moves the cursor one place right. For example, "12" with the cursor at 1 and a press of
		// 5 gives "152" with the cursor at 2. An empty field is simply replaced by the digit.
		Button btn1 = (Button) dialog.findViewById(R.id.keypad_1);
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String str = editText.getText().toString();
				// Only the selection start is used, so with a range selected the digit is inserted
				// before it and the selected text stays.
				int start = editText.getSelectionStart(); 

				if (!str.equals("")) { 
					int pos = editText.getSelectionStart(); 
					str = str.subSequence(0, pos) + "1" + str.substring(pos, str.length());
					editText.setText(str);
					editText.setSelection(start+1);
				} else {
					editText.setText("1");
					editText.setSelection(start+1);
				} 
			}
		});

		Button btn2 = (Button) dialog.findViewById(R.id.keypad_2);
		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String str = editText.getText().toString(); 
				int start = editText.getSelectionStart(); 

				if (!str.equals("")) {
					int pos = editText.getSelectionStart(); 
					str = str.subSequence(0, pos) + "2" + str.substring(pos, str.length());
					editText.setText(str);
					editText.setSelection(start+1);
				} else {
					editText.setText("2");
					editText.setSelection(start+1);
				} 
			}
		});

		Button btn3 = (Button) dialog.findViewById(R.id.keypad_3);
		btn3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String str = editText.getText().toString(); 
				int start = editText.getSelectionStart(); 

				if (!str.equals("")) {
					int pos = editText.getSelectionStart(); 
					str = str.subSequence(0, pos) + "3" + str.substring(pos, str.length());
					editText.setText(str);
					editText.setSelection(start+1);
				} else {
					editText.setText("3");
					editText.setSelection(start+1);
				} 
			}
		});

		Button btn4 = (Button) dialog.findViewById(R.id.keypad_4);
		btn4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String str = editText.getText().toString(); 
				int start = editText.getSelectionStart(); 

				if (!str.equals("")) {
					int pos = editText.getSelectionStart(); 
					str = str.subSequence(0, pos) + "4" + str.substring(pos, str.length());
					editText.setText(str);
					editText.setSelection(start+1);
				} else {
					editText.setText("4");
					editText.setSelection(start+1);
				} 
			}
		});

		Button btn5 = (Button) dialog.findViewById(R.id.keypad_5);
		btn5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String str = editText.getText().toString(); 
				int start = editText.getSelectionStart(); 

				if (!str.equals("")) {
					int pos = editText.getSelectionStart(); 
					str = str.subSequence(0, pos) + "5" + str.substring(pos, str.length());
					editText.setText(str);
					editText.setSelection(start+1);
				} else {
					editText.setText("5");
					editText.setSelection(start+1);
				} 
			}
		});

		Button btn6 = (Button) dialog.findViewById(R.id.keypad_6);
		btn6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String str = editText.getText().toString(); 
				int start = editText.getSelectionStart(); 

				if (!str.equals("")) {
					int pos = editText.getSelectionStart(); 
					str = str.subSequence(0, pos) + "6" + str.substring(pos, str.length());
					editText.setText(str);
					editText.setSelection(start+1);
				} else {
					editText.setText("6");
					editText.setSelection(start+1);
				} 
			}
		});

		Button btn7 = (Button) dialog.findViewById(R.id.keypad_7);
		btn7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String str = editText.getText().toString(); 
				int start = editText.getSelectionStart(); 

				if (!str.equals("")) {
					int pos = editText.getSelectionStart(); 
					str = str.subSequence(0, pos) + "7" + str.substring(pos, str.length());
					editText.setText(str);
					editText.setSelection(start+1);
				} else {
					editText.setText("7");
					editText.setSelection(start+1);
				} 
			}
		});

		Button btn8 = (Button) dialog.findViewById(R.id.keypad_8);
		btn8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String str = editText.getText().toString(); 
				int start = editText.getSelectionStart(); 

				if (!str.equals("")) {
					int pos = editText.getSelectionStart(); 
					str = str.subSequence(0, pos) + "8" + str.substring(pos, str.length());
					editText.setText(str);
					editText.setSelection(start+1);
				} else {
					editText.setText("8");
					editText.setSelection(start+1);
				} 
			}
		});

		Button btn9 = (Button) dialog.findViewById(R.id.keypad_9);
		btn9.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String str = editText.getText().toString(); 
				int start = editText.getSelectionStart(); 

				if (!str.equals("")) {
					int pos = editText.getSelectionStart(); 
					str = str.subSequence(0, pos) + "9" + str.substring(pos, str.length());
					editText.setText(str);
					editText.setSelection(start+1);
				} else {
					editText.setText("9");
					editText.setSelection(start+1);
				} 
			}
		});

		// The 0 key inserts like any other digit, so leading zeros such as "007" are accepted as
		// typed.
		Button btn0 = (Button) dialog.findViewById(R.id.keypad_0);
		btn0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String str = editText.getText().toString(); 
				int start = editText.getSelectionStart(); 

				if (!str.equals("")) {
					int pos = editText.getSelectionStart(); 
					str = str.subSequence(0, pos) + "0" + str.substring(pos, str.length());
					editText.setText(str);
					editText.setSelection(start+1);
				} else {
					editText.setText("0");
					editText.setSelection(start+1);
				} 
			}
		});

		Button btnPoint = (Button) dialog.findViewById(R.id.keypad_point);
		btnPoint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String str = editText.getText().toString(); 
				int start = editText.getSelectionStart(); 

				if (!str.equals("")) {
					/* Get dot position */
					int nDotPos = 0;
					// After this loop nDotPos is the index of the first dot, or str.length() when
					// there is none, which the next test relies on.
					while ((nDotPos < str.length()) && (str.charAt(nDotPos) != '.')) { nDotPos++; }
					
					/* Insert the dot only when there is none yet, as "0." when the cursor is at the start */
					if (str.length() == nDotPos) {
						int pos = editText.getSelectionStart();
						// For example, "25" with the cursor at 0 becomes "0.25" and "15" with the
						// cursor at 1 becomes "1.5", the cursor after the dot. A press with a dot
						// already present changes nothing.
						str = str.subSequence(0, pos) + (pos == 0 ? "0." : ".") + str.substring(pos, str.length());
						editText.setText(str);
						// indexOf finds the only dot, so the cursor lands just after it whether
						// "." or "0." was inserted.
						editText.setSelection(str.indexOf('.') + 1);
					}
				} else {
					// An empty field becomes "0." and the cursor moves two places on, past both
					// inserted characters.
					editText.setText("0" + ".");
					editText.setSelection(start+2);
				}
			}/*End of OnClick*/
		});




		Button btnClear = (Button) dialog.findViewById(R.id.keypad_clearall);
		btnClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setText("");

			}
		});

		Button btnbackSpace = (Button) dialog.findViewById(R.id.keypad_backspace);
		btnbackSpace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
				{
					String strOrig=editText.getText().toString();  		
					String strFinal1 = "";

					String strFinal2 = ""; 	 		
					// Deletes the character before the cursor: "123" with the cursor at 2 becomes
					// "13" with the cursor at 1. With the cursor at 0 nothing changes.
					int start = editText.getSelectionStart();

					if(start!=0)
					{
						if (!strOrig.equals("")) {         			         

							// At start 1, strFinal1 stays empty, so only the first character is
							// dropped; strFinal2 keeps everything from the cursor on.
							if(start>1)
							{

								strFinal1 = strOrig.substring(0, start - 1);        			         		
							}
							strFinal2 = strOrig.substring(start,
									strOrig.length());
							editText.setText(strFinal1+strFinal2);

						}         		

						// The cursor steps back one place, to where the deleted character stood.
						editText.setSelection(start-1);        	 
					}

				}	    

			}
		});

		Button btnmoveright = (Button)dialog.findViewById(R.id.keypad_move_right);

		btnmoveright.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
				String Orig=editText.getText().toString();
				int selectionCursorright = editText.getSelectionStart(); 

				// At the end of the text the cursor stays put, keeping the index within the text
				// length.
				if(selectionCursorright==Orig.length())
				{

					editText.setSelection(Orig.length());
				}
				else
				{
					editText.setSelection(selectionCursorright+1);
				}
			}
		});

		Button btnmoveleft = (Button)dialog.findViewById(R.id.keypad_move_left);

		btnmoveleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 

				int selectionCursorleft = editText.getSelectionStart();

				// At position 0 the cursor stays, keeping the index from going negative.
				if(selectionCursorleft==0)
				{
					editText.setSelection(0);
				}
				else
				{

					editText.setSelection(selectionCursorleft-1);
				}

			}

		});

		Button btnhidekey = (Button)dialog.findViewById(R.id.keypad_hidekeyboard);

		btnhidekey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Dismissing hides the keypad; the next showFor call sets it up and shows it
				// again, because isShowing() is then false.
				dialog.dismiss();
			}
		});

	}

	/**
	 * True when each of the given fields holds a number. A cleared field, or a partial entry such
	 * as ".", does not.
	 */
	static boolean holdNumbers(View rootView, int... ids) {
		// Checks the ids in order and returns false at the first field that fails to parse. With
		// no ids given the loop does nothing and the result is true. Float.parseFloat ignores
		// surrounding spaces, and only NumberFormatException is caught.
		try {
			for (int id : ids)
				Float.parseFloat(((EditText) rootView.findViewById(id)).getText().toString());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
