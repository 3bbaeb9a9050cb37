/*
 * Moves an EditText's cursor one place right, then reposts itself after 100 ms on its
 * MoveRightTouchListener's handler. At the end of the text it keeps the cursor there, and the
 * repost after removeCallbacks keeps the loop alive until release.
 */
package com.calvolin.dobbylite_viewer;

import android.widget.EditText;

class MoveRightRunnable implements Runnable {

    private final EditText editText;
    final MoveRightTouchListener listener;

    MoveRightRunnable(MoveRightTouchListener listener, EditText text) {
        this.listener = listener;
        editText = text;
    }

    public void run() {
        String str = editText.getText().toString();
        int cursorPosition = editText.getSelectionStart();
        if (cursorPosition != str.length()) {
            editText.setSelection(cursorPosition + 1);
        } else {
            editText.setSelection(editText.getText().length());
            listener.mHandler.removeCallbacks(listener.mAction);
        }
        listener.mHandler.postDelayed(this, 100);
    }
}
