/*
 * Repeats cursor-right while a view is held. ACTION_DOWN steps the cursor right once, or keeps it
 * at the end, then waits 100 ms, creates a Handler and posts MoveRightRunnable after 100 ms.
 * ACTION_UP or ACTION_CANCEL removes that step and clears mHandler.
 */
package com.calvolin.dobbylite_viewer;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

class MoveRightTouchListener implements View.OnTouchListener {

    private final EditText editText;
    /**
     * Non-null from press to release; MoveRightRunnable reposts itself through it.
     */
    Handler mHandler;
    Runnable mAction;

    MoveRightTouchListener(EditText text) {
        editText = text;
        mAction = new MoveRightRunnable(this, editText);
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mHandler != null)
                    return true;

                String str = editText.getText().toString();
                int cursorPosition = editText.getSelectionStart();
                if (cursorPosition != str.length()) {
                    editText.setSelection(cursorPosition + 1);
                } else {
                    editText.setSelection(editText.getText().length());
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Handler() binds to the looper of the thread handling the touch, so the runnable
                // runs on that thread too.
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
        return false;
    }
}
