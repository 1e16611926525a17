package com.rentavik.clinical.ui.watchers;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher that reports only the whole text, once per change, after the change is applied.
 * Subclasses implement {@link #onTextChanged(CharSequence)}; the other callbacks do nothing.
 */
public abstract class IntegerTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        onTextChanged(s);
    }

    /**
     * Receives the full current text after each change.
     */
    public abstract void onTextChanged(CharSequence text);
}
