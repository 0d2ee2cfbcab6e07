package com.dralevan.hocalwire.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that reports the back key pressed while the soft keyboard is up, so an answer typed
 * into it can be taken when the user closes the keyboard.
 */
public class RDEditText extends EditText {

    private static final String TAG = "RDEditText";

    public interface EditTextImeBackListener {
        /**
         * Receives the control and its text at the moment of the key press.
         */
        void onImeBack(RDEditText ctrl, String text);
    }

    private EditTextImeBackListener onImeBackListener;

    public RDEditText(Context context) {
        super(context);
    }

    public RDEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RDEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param listener - told of the back key with the current text; null stops it
     */
    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        // Only one listener is held, and a new one replaces the old.
        onImeBackListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Reported once per press, when the key goes up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && onImeBackListener != null) {
            onImeBackListener.onImeBack(this, getText().toString());
        }
        // The key always goes on to the default handling, so the listener cannot consume it.
        return super.onKeyPreIme(keyCode, event);
    }
}
