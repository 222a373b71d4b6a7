/*
 * Builds a centred horizontal button from an inflated icon text view and a label, styled from XML
 * attributes. The constructor stores the icon and label colours so that setEnabled can switch both
 * views to a shared disabled colour and later restore them. The setLabel overloads change only the
 * label text.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import app.sync.SyncHelper;

import com.obnevio.lightnote.R;

public class PuckImageButton extends LinearLayout {

    private EvernoteTextView iconView;
    private TextView labelView;
    /**
     * labelColor and iconColor keep the attribute colours that setEnabled(true) restores.
     */
    private int labelColor;
    private int iconColor;

    public PuckImageButton(Context context) {
        this(context, null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setClickable(enabled);

        if (!enabled) {
            int disabledColor = getResources().getColor(R.color.disabled_menu_text);
            labelView.setTextColor(disabledColor);
            iconView.setTextColor(disabledColor);
        } else {
            labelView.setTextColor(labelColor);
            iconView.setTextColor(iconColor);
        }
    }

    public PuckImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setWillNotDraw(false);
        setClickable(true);

        LayoutInflater lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lf.inflate(R.layout.puck_image_button, this, true);
        iconView = findViewById(R.id.icon);
        labelView = findViewById(R.id.text);

        // Attribute indices: 2 is the icon text, 5 the label text, 7 the label colour (white by
        // default), 3 the icon colour (defaulting to the label colour), and 6 whether the label is
        // centred horizontally.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, SyncHelper.getANIMATEDICONVIEW_ATTRS(), 0, 0);

        try {
            iconView.setText(a.getString(2));
            labelView.setText(a.getString(5));

            labelColor = a.getColor(7, Color.WHITE);
            labelView.setTextColor(labelColor);

            iconColor = a.getColor(3, labelColor);
            iconView.setTextColor(iconColor);

            if (a.getBoolean(6, false)) {
                labelView.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                labelView.setGravity(Gravity.START);
            }
        } finally {
            // The array is recycled in finally so it is released even if reading an attribute
            // throws.
            a.recycle();
        }
    }

    public void setLabel(CharSequence text) {
        labelView.setText(text);
    }

    public void setLabel(@StringRes int id) {
        labelView.setText(id);
    }
}
