/*
 * Deletes the character before an EditText's cursor, then reposts itself after 100 ms on its
 * BackspaceTouchListener's handler, so a held key keeps deleting. When the cursor is at 0 it does
 * nothing and the chain ends.
 */
package com.calvolin.dobbylite_viewer;

import android.widget.EditText;

class BackspaceRunnable implements Runnable {

    private final EditText editText;
    final BackspaceTouchListener listener;

    BackspaceRunnable(BackspaceTouchListener listener, EditText text) {
        this.listener = listener;
        editText = text;
    }

    public void run() {

        int cursorPosition = editText.getSelectionStart();

        if (cursorPosition != 0) {
            // to handle backspace from anywhere in the string
            String str = editText.getText().toString();
            String strfinal = "";
            if (!str.equals("")) {
                // Example: "ABC" at cursor 2 gives "A" + "C" = "AC", with the cursor at 1.
                if (cursorPosition > 1)
                    strfinal = str.substring(0, cursorPosition - 1);

                String finalstr = str.substring(cursorPosition,
                        str.length());
                editText.setText(strfinal + finalstr);
            }

            editText.setSelection(cursorPosition - 1);

            listener.mHandler.postDelayed(this, 100);
        }
    }
}
