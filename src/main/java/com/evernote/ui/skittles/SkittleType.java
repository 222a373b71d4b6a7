/*
 * Lists the kinds of quick-create button, each pairing a string resource for its label with a
 * drawable resource for its icon, read through the public final fields.
 */
package com.evernote.ui.skittles;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.obnevio.lightnote.R;

/**
 * The kinds of new note that the quick-create buttons ("skittles") offer, each with its label and icon.
 */
public enum SkittleType {
    /**
     * The icon does not tell the kinds apart: TEXT, HANDWRITING and SUPER_NOTE share the editor
     * icon, and CAMERA and OCR share the OCR icon.
     */
    TEXT(R.string.skittle_text, R.drawable.ic_light_note_home_menu_editor),
    CAMERA(R.string.skittle_camera, R.drawable.ic_light_note_home_menu_ocr),
    AUDIO(R.string.skittle_audio, R.drawable.ic_light_note_home_menu_record),
    ATTACHMENT(R.string.skittle_attachment, R.drawable.ic_attachment_file),
    HANDWRITING(R.string.skittle_handwriting, R.drawable.ic_light_note_home_menu_editor),
    REMINDER(R.string.skittle_reminder, R.drawable.ic_notebook_reminder),
    /**
     * LIBRARY takes its label from the general library string, not from a skittle string.
     */
    LIBRARY(R.string.library, R.drawable.vd_ic_notebook),
    SUPER_NOTE(R.string.skittle_super_note, R.drawable.ic_light_note_home_menu_editor),
    OCR(R.string.skittle_ocr, R.drawable.ic_light_note_home_menu_ocr);

    @StringRes
    public final int text;
    @DrawableRes
    public final int icon;

    SkittleType(@StringRes int text, @DrawableRes int icon) {
        this.text = text;
        this.icon = icon;
    }
}
