/*
 * Moves an EditText's cursor one place left, then reposts itself after 100 ms on its
 * MoveLeftTouchListener's handler. At 0 it holds the cursor there and still reposts, so only
 * release ends the loop.
 */
package com.calvolin.dobbylite_viewer;

import android.widget.EditText;

class MoveLeftRunnable implements Runnable {
    private final EditText editText;
    final MoveLeftTouchListener listener;

    MoveLeftRunnable(MoveLeftTouchListener listener, EditText text) {
        this.listener = listener;
        editText = text;
    }

    public void run() {
        int cursorPosition = editText.getSelectionStart();
        if (cursorPosition != 0) {
            editText.setSelection(cursorPosition - 1);
        } else {
            editText.setSelection(0);
            listener.mHandler.removeCallbacks(listener.mAction);
        }
        listener.mHandler.postDelayed(this, 100);
    }
}
