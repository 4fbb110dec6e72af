/*
 * Acts as its own TextWatcher: the constructor registers it on the field. After each change the
 * text is rebuilt from its digits alone and written back. A guard flag stops that write from
 * triggering another rebuild.
 */
package com.ixvotro.punjabistatus.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Masks the text of the EditText given to the constructor as dd-MM-yyyy: keeps at most eight
 * digits and puts a '-' after the day and the month.
 */
public class DateInputMaskDDMMYYYY implements TextWatcher {
    private final EditText input;
    private boolean editing;

    public DateInputMaskDDMMYYYY(EditText input) {
        this.input = input;
        this.input.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The replace below fires afterTextChanged again; this flag makes that nested call return
        // at once.
        if (editing) {
            return;
        }
        String digits = s.toString().replaceAll("[^0-9]", "");
        if (digits.length() > 8) {
            digits = digits.substring(0, 8);
        }
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // Dashes go before digit indexes 2 and 4 only: "12345678" becomes "12-34-5678" and
            // "123" becomes "12-3".
            if (i == 2 || i == 4) {
                masked.append('-');
            }
            masked.append(digits.charAt(i));
        }
        // Writing only when the text differs avoids an edit loop and leaves the cursor alone when
        // the input is already masked.
        if (!masked.toString().equals(s.toString())) {
            editing = true;
            s.replace(0, s.length(), masked);
            // The cursor is moved to the end because inserted or removed dashes shift positions;
            // an edit in the middle therefore jumps the cursor there.
            input.setSelection(masked.length());
            editing = false;
        }
    }
}
