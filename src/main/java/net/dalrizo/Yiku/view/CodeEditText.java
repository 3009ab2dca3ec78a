/*
 * An EditText for SMS codes that caps input at six characters with a LengthFilter and, after every
 * edit, passes the text to the registered listener when its length is exactly six. The listener is
 * optional and can be set at any time, and edits made while none is set are not replayed later.
 */
package net.dalrizo.Yiku.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Code input box: at most CODE_LENGTH digits; once full, the whole code goes to the
 * OnTextChangeListener.
 */
public class CodeEditText extends AppCompatEditText {

    /**
     * Digits of an SMS code
     */
    private static final int CODE_LENGTH = 6;
    private OnTextChangeListener onTextChangeListener;

    public CodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The filter keeps the text from growing past six, so the length check in afterTextChanged
        // fires on the edit that completes the code; deleting the last digit and typing it again
        // fires it again.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == CODE_LENGTH && onTextChangeListener != null) {
                    onTextChangeListener.onTextChange(s.toString());
                }
            }
        });
    }

    public void setOnTextChangeListener(OnTextChangeListener onTextChangeListener) {
        this.onTextChangeListener = onTextChangeListener;
    }

    public interface OnTextChangeListener {
        void onTextChange(String content);
    }
}
