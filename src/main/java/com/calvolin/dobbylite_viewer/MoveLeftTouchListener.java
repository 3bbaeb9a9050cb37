/*
 * Repeats cursor-left while a view is held. ACTION_DOWN moves the cursor left once, or keeps it at
 * 0, then waits 100 ms, creates a Handler and posts MoveLeftRunnable after 100 ms. ACTION_UP or
 * ACTION_CANCEL removes the pending step and clears mHandler.
 */
package com.calvolin.dobbylite_viewer;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

class MoveLeftTouchListener implements View.OnTouchListener {
    private final EditText editText;
    Handler mHandler;
    Runnable mAction;

    MoveLeftTouchListener(EditText text) {
        editText = text;
        mAction = new MoveLeftRunnable(this, editText);
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mHandler != null)
                    return true;

                int cursorPosition = editText.getSelectionStart();
                if (cursorPosition != 0) {
                    editText.setSelection(cursorPosition - 1);
                } else {
                    editText.setSelection(0);
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The repeat starts even at 0, so every press that passes the guard above ends
                // with a Handler for ACTION_UP to clear.
                mHandler = new Handler();
                mHandler.postDelayed(mAction, 100);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mHandler == null)
                    return true;
                mHandler.removeCallbacks(mAction);
                mHandler = null;
                break;
        }
        // Returning false lets the view run its own touch handling too.
        return false;
    }
}
