/*
 * A CheckBoxPreference built from XML attributes, adding nothing beyond the two-argument
 * constructor.
 */
package com.evernote.ui;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

/**
 * The settings' on/off row.
 */
public class EvernoteCheckBoxPreference extends CheckBoxPreference {
    public EvernoteCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
