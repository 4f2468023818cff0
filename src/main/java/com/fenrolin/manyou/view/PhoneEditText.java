/*
 * Both constructors call init, which sets a phone keypad and attaches a watcher that rewrites the
 * whole text after every edit. getPhoneText removes the grouping spaces again for callers that
 * need bare digits.
 */
package com.fenrolin.manyou.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Phone number box: keeps digits only and groups them 3-4-4 with spaces.
 */
public class PhoneEditText extends AppCompatEditText {

    public PhoneEditText(Context context) {
        super(context);
        init();
    }

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_PHONE);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces the watcher inserted earlier are stripped here too, so the grouping is
                // rebuilt from the digits on every pass.
                String digits = s.toString().replaceAll("\\D", "");
                if (digits.length() > 11) {
                    digits = digits.substring(0, 11);
                }
                StringBuilder sb = new StringBuilder(digits);
                // The later space goes in first so that index 7 still counts digits; 13800138000
                // becomes 1380013 8000, then 138 0013 8000. With exactly seven digits only one
                // space appears.
                if (digits.length() > 7) {
                    sb.insert(7, ' ');
                }
                if (digits.length() > 3) {
                    sb.insert(3, ' ');
                }
                String formatted = sb.toString();
                // Replacing the text fires this watcher again; that pass finds the text already
                // formatted and changes nothing, which ends the recursion.
                if (!formatted.equals(s.toString())) {
                    s.replace(0, s.length(), formatted);
                    // The cursor moves to the end because the text length has changed.
                    setSelection(s.length());
                }
            }
        });
    }

    public String getPhoneText() {
        return getText() == null ? "" : getText().toString().replace(" ", "");
    }
}
