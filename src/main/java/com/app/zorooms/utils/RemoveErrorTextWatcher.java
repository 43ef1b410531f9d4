package com.app.zorooms.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Clears the error shown on a field as soon as the user edits it.
 */
public class RemoveErrorTextWatcher implements TextWatcher {

    private final EditText editText;

    public RemoveErrorTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        editText.setError(null);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
