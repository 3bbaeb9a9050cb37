/*
 * Starts and stops repeating backspace on a touched view. ACTION_DOWN deletes the character before
 * the cursor at once and waits 100 ms; if the cursor was past 0 it then creates a Handler and
 * posts BackspaceRunnable after 100 ms. ACTION_UP or ACTION_CANCEL removes that pending step.
 * mHandler is shared with the runnable, which reposts itself through it.
 */
package com.calvolin.dobbylite_viewer;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

class BackspaceTouchListener implements View.OnTouchListener {

    private final EditText editText;
    /**
     * Non-null only while a repeat runs; during that time a second ACTION_DOWN just returns true.
     */
    Handler mHandler;
    Runnable mAction;

    BackspaceTouchListener(EditText text) {
        editText = text;
        mAction = new BackspaceRunnable(this, editText);
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mHandler != null)
                    return true;

                int cursorPosition = editText.getSelectionStart();
                if (cursorPosition != 0) {
                    // to handle backspace from anywhere in the string
                    String str = editText.getText().toString();
                    String strfinal = "";
                    if (!str.equals("")) {
                        if (cursorPosition > 1)
                            strfinal = str.substring(0, cursorPosition - 1);

                        String finalstr = str.substring(cursorPosition,
                                str.length());
                        editText.setText(strfinal + finalstr);
                    }
                    editText.setSelection(cursorPosition - 1);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // At position 0 no Handler is made, so the matching ACTION_UP finds mHandler null
                // and returns true.
                if (cursorPosition != 0) {
                    mHandler = new Handler();
                    mHandler.postDelayed(mAction, 100);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mHandler == null)
                    return true;

                // This drops the pending step, also when the release comes at 0 pos, and clearing
                // mHandler lets the next press start a new repeat.
                mHandler.removeCallbacks(mAction);
                mHandler = null;
                break;
        }
        // Returning false leaves the event unconsumed, so the view still runs its own touch
        // handling.
        return false;
    }
}
