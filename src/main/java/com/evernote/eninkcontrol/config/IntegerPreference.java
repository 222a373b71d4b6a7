/*
 * Stores an edit-text preference as an int in the shared preferences while still showing and
 * editing it as text. persistString parses the entered text and writes it with persistInt, and
 * getPersistedString reads the int back and formats it as decimal text. Text that does not parse
 * as an int is not stored. The remaining overrides log and then delegate to the base preference.
 */
package com.evernote.eninkcontrol.config;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.widget.EditText;

import debuglog.Logger;

public class IntegerPreference extends EditTextPreference {

    public IntegerPreference(Context aContext, AttributeSet attrs) {
        super(aContext, attrs);
    }


    public IntegerPreference(Context aContext, AttributeSet attrs, int defStyle) {
        super(aContext, attrs, defStyle);
    }


    public IntegerPreference(Context aContext) {
        super(aContext);
    }


    @Override
    public EditText getEditText() {
        Logger.debug("+++ getEditText() super.getEditText()=" + super.getEditText());
        return super.getEditText();
    }


    @Override
    protected String getPersistedString(String defaultReturnValue) {
        Logger.debug("+++ getPersistedString() getKey()=" + getKey() + " defaultReturnValue="
            + defaultReturnValue);

        // Without a key nothing can have been persisted, so the caller's default text is handed
        // back unchanged.
        if (!hasKey()) return defaultReturnValue;

        // The text default becomes the int default for getPersistedInt; a null default or one such
        // as "abc" that fails to parse ends up as 0.
        Integer rDefault = (defaultReturnValue != null) ? strToInt(defaultReturnValue) : Integer.valueOf(0);
        if (rDefault == null) rDefault = 0;

        // The value was stored by persistInt, so it is read as an int and rendered back to text,
        // e.g. 42 becomes "42".
        return intToStr(getPersistedInt(rDefault));
    }


    @Override
    public String getText() {
        Logger.debug("+++ getText() getKey()=" + getKey());
        return super.getText();
    }


    String intToStr(int aValue) {
        return "" + aValue;
    }


    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        Logger.debug("+++ onSetInitialValue() restoreValue=" + restoreValue + " defaultValue="
            + defaultValue
            + " getText()=" + getText());

        super.onSetInitialValue(restoreValue, defaultValue);
    }


    @Override
    protected boolean persistString(String value) {
        Logger.debug("+++ persistString value=" + value);
        if (value == null) {
            return false;
        }

        // For example "12" stores 12, while "1.5" or "" returns false and leaves the stored value
        // as it was.
        Integer rInt = strToInt(value);
        if (rInt != null) {
            return persistInt(rInt.intValue());
        }
        else {
            return false;
        }
    }


    @Override
    public void setDefaultValue(Object defaultValue) {
        Logger.debug("+++ setDefaultValue() defaultValue=" + defaultValue);
        super.setDefaultValue(defaultValue);
    }


    @Override
    public void setText(String aText) {
        Logger.debug("+++ setText() getKey()=" + getKey() + " text=" + aText + " getText()="
            + getText());

        super.setText(aText);
    }


    /**
     * Returns null instead of throwing, so both callers can fall back when the text is not a
     * decimal int.
     */
    Integer strToInt(String aString) {
        try {
            return Integer.parseInt(aString);
        }
        catch (NumberFormatException e) {
            return null;
        }
    }

}
