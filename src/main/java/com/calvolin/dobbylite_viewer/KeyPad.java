/*
 * Drives an on-screen keypad dialog that edits a given EditText. showFor sets up and shows the
 * dialog window when it is not already showing. It then looks up each key in the pattern_keypad
 * layout and binds it: letter, digit and bracket keys insert one character at the cursor, the
 * clear key empties the text, and the end key moves the cursor past the last character. The
 * backspace and arrow keys get touch listeners that repeat while held. The listeners capture the
 * dialog and EditText of the call that bound them.
 */
package com.calvolin.dobbylite_viewer;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

public class KeyPad
{
		public static void showFor(final EditText editText, final Dialog dialog)
		{
			// Window setup and setContentView run only for a dialog that is not yet showing, but
			// the key bindings below run on every call. Calling again while the keypad is up
			// therefore just points its keys at the new EditText.
			if(dialog!=null && !dialog.isShowing())
			{
				Window window=dialog.getWindow();
				window.setGravity(Gravity.CENTER);

                // let touches outside the dialog reach the windows behind it
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                // With FLAG_DIM_BEHIND cleared, the screen behind the keypad is not darkened, so
                // the field being typed into stays fully visible.
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				
				// WRAP_CONTENT for width and height makes the window only as large as the keypad
				// layout needs.
				WindowManager.LayoutParams wmlp=dialog.getWindow().getAttributes();
				// windowAnimations takes a style resource; the dialog_animation style sets how the
				// window animates in and out.
				window.getAttributes().windowAnimations = R.style.dialog_animation;
				wmlp.width=WindowManager.LayoutParams.WRAP_CONTENT;
				wmlp.height=WindowManager.LayoutParams.WRAP_CONTENT;
				
				// The layout is set before the findViewById calls below, which look the keys up in
				// the dialog's content.
				dialog.setContentView(R.layout.pattern_keypad);
				dialog.show();
				
				// wmlp came from getAttributes above, and setAttributes hands its changed width,
				// height and animation to the window after show().
				window.setAttributes(wmlp);
			}
			
			// Key A inserts "A" at the selection start by splitting the text there, so "BC" with
			// the cursor at 1 becomes "B" + "A" + "C" = "BAC". setText replaces the whole content,
			// so the cursor is placed again with start+1, right after the new character. On empty
			// text the else branch sets just "A", and with start 0 the cursor goes to 1. Only the
			// selection start is used, so when a range is selected the character goes in before it
			// and nothing is replaced.
			Button btnA=(Button)dialog.findViewById(R.id.keypad_A);
			btnA.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						// This reads the selection start a second time; nothing between the two
						// reads changes it, so it equals start.
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"A"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("A");
						editText.setSelection(start+1);
					}
				}
			});
			
			// B is inserted the same way. At the end of the text the suffix is empty, so "A" with
			// cursor 1 becomes "AB" with cursor 2.
			Button btnB=(Button)dialog.findViewById(R.id.keypad_B);
			btnB.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"B"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("B");
						editText.setSelection(start+1);
					}
				}
			});
			
			// C at the front: with the cursor at 0 the prefix is empty, so "AB" becomes "CAB" and
			// the cursor moves to 1.
			Button btnC=(Button)dialog.findViewById(R.id.keypad_C);
			btnC.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"C"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("C");
						editText.setSelection(start+1);
					}
				}
			});
			
			// The listener keeps the editText of this call, so D goes into that field even if
			// another view has focus.
			Button btnD=(Button)dialog.findViewById(R.id.keypad_D);
			btnD.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"D"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("D");
						editText.setSelection(start+1);
					}
				}
			});
			
			// E in the middle: "ABCD" with cursor 2 gives "AB" + "E" + "CD" = "ABECD", with the
			// cursor at 3.
			Button btnE=(Button)dialog.findViewById(R.id.keypad_E);
			btnE.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"E"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("E");
						editText.setSelection(start+1);
					}
				}
			});
			
			// setOnClickListener replaces any listener from an earlier showFor call, so after a
			// second call F writes only to the newer EditText.
			Button btnF=(Button)dialog.findViewById(R.id.keypad_F);
			btnF.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"F"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("F");
						editText.setSelection(start+1);
					}
				}
			});
			
			// After the clear key the text is empty, so G takes the else branch and sets "G"; with
			// start 0 the cursor lands at 1.
			Button btnG=(Button)dialog.findViewById(R.id.keypad_G);
			btnG.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"G"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("G");
						editText.setSelection(start+1);
					}
				}
			});
			
			// H with "ABCD" selected from 1 to 3: only start 1 is used, so the result is "AHBCD"
			// and the selected letters stay.
			Button btnH=(Button)dialog.findViewById(R.id.keypad_H);
			btnH.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"H"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("H");
						editText.setSelection(start+1);
					}
				}
			});
			
			Button btnI=(Button)dialog.findViewById(R.id.keypad_I);
			btnI.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"I"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("I");
						editText.setSelection(start+1);
					}
				}
			});
			
			// J keeps the character before the cursor: "XY" with cursor 1 becomes "XJY", with the
			// cursor at 2.
			Button btnJ=(Button)dialog.findViewById(R.id.keypad_J);
			btnJ.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"J"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("J");
						editText.setSelection(start+1);
					}
				}
			});
			
			// Because K replaces the whole text through setText, watchers on the field see the old
			// content replaced rather than one character added.
			Button btnK=(Button)dialog.findViewById(R.id.keypad_K);
			btnK.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"K"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("K");
						editText.setSelection(start+1);
					}
				}
			});
			
			// L at the end of "AB" (cursor 2): the prefix is "AB" and the suffix empty, giving
			// "ABL" and cursor 3.
			Button btnL=(Button)dialog.findViewById(R.id.keypad_L);
			btnL.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"L"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("L");
						editText.setSelection(start+1);
					}
				}
			});
			
			// M at cursor 1 in "AM" gives "AMM"; duplicates are inserted like any other character,
			// and the cursor moves to 2.
			Button btnM=(Button)dialog.findViewById(R.id.keypad_M);
			btnM.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"M"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("M");
						editText.setSelection(start+1);
					}
				}
			});
			
			// N into "12" at cursor 1 gives "1N2" and cursor 2; letters and digits go into the
			// same text.
			Button btnN=(Button)dialog.findViewById(R.id.keypad_N);
			btnN.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"N"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("N");
						editText.setSelection(start+1);
					}
				}
			});
			
			// O with the cursor at 0 in "K" gives "OK" and cursor 1.
			Button btnO=(Button)dialog.findViewById(R.id.keypad_O);
			btnO.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"O"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("O");
						editText.setSelection(start+1);
					}
				}
			});
			
			// The position for P comes from getSelectionStart before setText, so it is measured in
			// the old text; start 3 in "ABCD" gives "ABCPD" and cursor 4.
			Button btnP=(Button)dialog.findViewById(R.id.keypad_P);
			btnP.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"P"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("P");
						editText.setSelection(start+1);
					}
				}
			});
			
			// For Q on empty text the substring calls are skipped and the field is set to "Q"
			// alone.
			Button btnQ=(Button)dialog.findViewById(R.id.keypad_Q);
			btnQ.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"Q"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("Q");
						editText.setSelection(start+1);
					}
				}
			});
			
			// R inside brackets: "[A]" with the cursor at 2 becomes "[AR]", with the cursor at 3.
			Button btnR=(Button)dialog.findViewById(R.id.keypad_R);
			btnR.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"R"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("R");
						editText.setSelection(start+1);
					}
				}
			});
			
			// S leaves the text after the cursor unchanged: "AAA" at cursor 1 gives "ASAA" and
			// cursor 2.
			Button btnS=(Button)dialog.findViewById(R.id.keypad_S);
			btnS.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"S"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("S");
						editText.setSelection(start+1);
					}
				}
			});
			
			// T, like every letter key bound here, inserts only the upper-case letter; no key in
			// this method inserts a lower-case one.
			Button btnT=(Button)dialog.findViewById(R.id.keypad_T);
			btnT.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"T"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("T");
						editText.setSelection(start+1);
					}
				}
			});
			
			// Two presses of U on empty text give "U" with cursor 1, then "UU" with cursor 2,
			// since the cursor follows each insert.
			Button btnU=(Button)dialog.findViewById(R.id.keypad_U);
			btnU.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"U"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("U");
						editText.setSelection(start+1);
					}
				}
			});
			
			// V at the end of "AB" gives "ABV" and cursor 3.
			Button btnV=(Button)dialog.findViewById(R.id.keypad_V);
			btnV.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"V"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("V");
						editText.setSelection(start+1);
					}
				}
			});
			
			// W at cursor 1 in "WX" gives "WWX", with the cursor at 2.
			Button btnW=(Button)dialog.findViewById(R.id.keypad_W);
			btnW.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"W"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("W");
						editText.setSelection(start+1);
					}
				}
			});
			
			// X is the last letter key bound; the letter keys run from A to X.
			Button btnX=(Button)dialog.findViewById(R.id.keypad_X);
			btnX.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"X"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("X");
						editText.setSelection(start+1);
					}
				}
			});
			
			// Digit keys use the same insert: "A" with cursor 1 and key 1 gives "A1", with the
			// cursor at 2.
			Button btn1=(Button)dialog.findViewById(R.id.keypad_1);
			btn1.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"1"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("1");
						editText.setSelection(start+1);
					}
				}
			});
			
			// 2 between digits: "13" at cursor 1 gives "123" and cursor 2.
			Button btn2=(Button)dialog.findViewById(R.id.keypad_2);
			btn2.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"2"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("2");
						editText.setSelection(start+1);
					}
				}
			});
			
			// 3 at the front of "45" (cursor 0) gives "345" and cursor 1.
			Button btn3=(Button)dialog.findViewById(R.id.keypad_3);
			btn3.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"3"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("3");
						editText.setSelection(start+1);
					}
				}
			});
			
			// 4 on empty text sets "4" alone, with the cursor at 1.
			Button btn4=(Button)dialog.findViewById(R.id.keypad_4);
			btn4.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"4"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("4");
						editText.setSelection(start+1);
					}
				}
			});
			
			// 5 at the end of "1234" gives "12345" and cursor 5.
			Button btn5=(Button)dialog.findViewById(R.id.keypad_5);
			btn5.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"5"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("5");
						editText.setSelection(start+1);
					}
				}
			});
			
			// 6 is inserted as text, so the digits are characters in the field and no number is
			// parsed here.
			Button btn6=(Button)dialog.findViewById(R.id.keypad_6);
			btn6.setOnClickListener(new View.OnClickListener()
			{
				
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"6"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("6");
						editText.setSelection(start+1);
					}
				}
			});
			
			// 7 at cursor 2 in "AB9" gives "AB79" and cursor 3.
			Button btn7=(Button)dialog.findViewById(R.id.keypad_7);
			btn7.setOnClickListener(new View.OnClickListener()
			{
				
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"7"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("7");
						editText.setSelection(start+1);
					}
				}
			});
			
			// 8 after a selection start of 0 puts the digit first: "8" + old text.
			Button btn8=(Button)dialog.findViewById(R.id.keypad_8);
			btn8.setOnClickListener(new View.OnClickListener()
			{
				
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"8"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("8");
						editText.setSelection(start+1);
					}
				}
			});
			
			// 9 at cursor 1 in "A" gives "A9" and cursor 2.
			Button btn9=(Button)dialog.findViewById(R.id.keypad_9);
			btn9.setOnClickListener(new View.OnClickListener()
			{
				
				public void onClick(View v)
				{ 
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"9"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("9");
						editText.setSelection(start+1);
					}
				}
			});		
			
			// 0 is inserted like the other digits, even at the front: "12" at cursor 0 gives
			// "012".
			Button btn0=(Button)dialog.findViewById(R.id.keypad_0);
			btn0.setOnClickListener(new View.OnClickListener()
			{
				
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"0"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("0");
						editText.setSelection(start+1);
					}
				}
			});
			
			// [ is inserted like any other key and no matching ] is added, so "A" at cursor 1
			// becomes "A[" with cursor 2.
			Button btnRBO=(Button)dialog.findViewById(R.id.keypad_RBO);
			btnRBO.setOnClickListener(new View.OnClickListener()
			{
				
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"["+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("[");
						editText.setSelection(start+1);
					}
				}
			});
			
			// ] is inserted on its own; no check is made that a [ comes before it.
			Button btnRBC=(Button)dialog.findViewById(R.id.keypad_RBC);
			btnRBC.setOnClickListener(new View.OnClickListener()
			{
				
				public void onClick(View v)
				{
					String str=editText.getText().toString();
					int start=editText.getSelectionStart();
					if(!str.equals(""))
					{
						int cursorpostion=editText.getSelectionStart();
						str=str.subSequence(0, cursorpostion)+"]"+str.substring(cursorpostion,str.length());
						editText.setText(str);
						editText.setSelection(start+1);
					}
					else
					{
						editText.setText("]");
						editText.setSelection(start+1);
					}
				}
			});
			
			// Backspace works on touch rather than click, so it deletes on press and repeats every
			// 100 ms while held. Each showFor call creates a new BackspaceTouchListener for it.
			ImageButton btnbackSpace=(ImageButton)dialog.findViewById(R.id.keypad_backspace);
			btnbackSpace.setOnTouchListener(new BackspaceTouchListener(editText));
			
			// Clear empties the field without setting a selection; the next key press then takes
			// the empty-text branch.
			Button btnClear=(Button)dialog.findViewById(R.id.keypad_clearall);
			btnClear.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					editText.setText("");
				}
			});
			
			// Hiding only dismisses the dialog. A later showFor call shows it again and rebinds
			// every key.
			Button btnhidekey=(Button)dialog.findViewById(R.id.keypad_hidekeyboard);
			btnhidekey.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
			
			// Like backspace, the arrow keys act on touch-down and repeat while held, each through
			// its own listener and runnable pair.
			ImageButton btnmoveright=(ImageButton)dialog.findViewById(R.id.keypad_move_right);
			btnmoveright.setOnTouchListener(new MoveRightTouchListener(editText));
			
			ImageButton btnmoveleft=(ImageButton)dialog.findViewById(R.id.keypad_move_left);
			btnmoveleft.setOnTouchListener(new MoveLeftTouchListener(editText));
			
			// End moves the cursor past the last character, so on "ABC" the selection becomes 3.
			// It uses a plain click, so holding it does not repeat.
			ImageButton btnmoveEnd=(ImageButton)dialog.findViewById(R.id.keypad_move_end);
			btnmoveEnd.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					editText.setSelection(editText.getText().length());
				}
			});
			
		}
	}
