/*
 * Shows a clear button in the right compound-drawable slot only while the field holds text, and
 * turns a tap on that button into clearing the field. A TextWatcher added in the constructor puts
 * the button in or takes it out after every edit, and onTouchEvent treats a touch as a button tap
 * only while that slot is filled. The keyboard comes back after a clear only if
 * setInputMethodManager was called first.
 */
package com.brirovex.mob;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

/**
 * An AutoCompleteTextView with a clear button at its right end while it holds text. A tap on the
 * button empties the field and brings the keyboard back for the next entry.
 */
public class ClearableAutoCompleteTextView extends AutoCompleteTextView {

    /**
     * Shared by the watcher, which shows or hides the button, and by onTouchEvent, which uses its
     * width for the hit test.
     */
    private final Drawable clearButton;
    private InputMethodManager inputMethodManager;

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearButton = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables draws a drawable only within bounds already set, so without these
        // bounds the button would have no size.
        clearButton.setBounds(0, 0, clearButton.getIntrinsicWidth(), clearButton.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Drawable[] drawables = getCompoundDrawables();
                // Keeps the left, top and bottom drawables as they are and fills the right slot
                // only when text remains; clearing with setText("") empties it again.
                setCompoundDrawables(drawables[0], drawables[1], s.length() > 0 ? clearButton : null, drawables[3]);
            }
        });
    }

    public void setInputMethodManager(InputMethodManager inputMethodManager) {
        this.inputMethodManager = inputMethodManager;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch counts only while the button shows and lands in the rightmost strip; with width
        // 600, right padding 16 and icon width 48, x must be at least 536.
        boolean onClearButton = getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearButton.getIntrinsicWidth();
        if (!onClearButton) {
            return super.onTouchEvent(event);
        }
        // Every event on the button is consumed, so the text view never sees it, but the field is
        // cleared only when the finger lifts.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setText("");
            requestFocus();
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(this, 0);
            }
        }
        return true;
    }
}
