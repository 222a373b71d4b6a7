/*
 * Wraps a text box and a clear button that is shown only while the box holds text. inflate is the
 * entry point: initViews binds both views, and every other method needs it to have run first,
 * because the fields stay null after the constructors.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obnevio.lightnote.R;

/** A search field: the text box and a button that empties it, shown while there is text. */
public class EditTextContainerView extends LinearLayout {

    private EditText editText;
    private View clearButton;

    public EditTextContainerView(Context context) {
        super(context);
    }

    public EditTextContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static EditTextContainerView inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // Inflated without attaching so that initViews runs before the view joins the parent; it
        // is added only when asked and when there is a parent.
        EditTextContainerView view = (EditTextContainerView) inflater.inflate(R.layout.edit_text_container_view, parent, false);
        view.initViews();
        if (attach && parent != null) {
            parent.addView(view);
        }
        return view;
    }

    public void initViews() {
        editText = findViewById(R.id.edit_text);
        clearButton = findViewById(R.id.clear_button);
        // clear empties the box, and the watcher then hides the button.
        clearButton.setOnClickListener(v -> clear());
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, including setInitialText and clear; before the first
                // change, the button's visibility is whatever the layout gives it.
                clearButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setInitialText(CharSequence text) {
        editText.setText(text);
        // Puts the cursor after the text; null text skips this step.
        if (text != null) {
            editText.setSelection(text.length());
        }
    }

    public void clear() {
        editText.setText("");
    }
}
