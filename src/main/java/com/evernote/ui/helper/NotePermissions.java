package com.evernote.ui.helper;

import android.os.Bundle;

import androidx.annotation.Nullable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * What may be done to a note: a "no" flag for each operation that is denied, and the matching
 * permission value (-1 denied; 1 or 2 allowed; 4 for a note of the account's own business), the
 * kind of session it is read through, and the locks the note screens show.
 */
public class NotePermissions {
    public boolean noUpdateTitle;
    public boolean noUpdateContent;
    public boolean noUpdate;
    public boolean noEdit;
    public boolean noMove;
    public boolean noTag;
    public boolean noExpunge;
    public boolean noShare;
    public boolean noSharePublicly;
    public boolean noEmail;
    public boolean noCopy;

    public int updateTitlePermission;
    public int updateContentPermission;
    public int updatePermission;
    public int editPermission;
    public int movePermission;
    public int tagPermission;
    public int expungePermission;
    public int sharePermission;
    public int sharePubliclyPermission;
    public int emailPermission;
    public int copyPermission;

    /** 1 linked notebook, 2 single shared note, 3 public note, 4 business. */
    public int sessionType;

    public boolean readOnly;
    public boolean restricted;
    public boolean tagsLocked;
    public boolean contentLocked;
    public boolean notebookLocked;

    private static Field[] fields() {
        return NotePermissions.class.getFields();
    }

    /** Every field under its own name; null for none. */
    @Nullable
    public static Bundle toBundle(@Nullable NotePermissions info) {
        if (info == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        try {
            for (Field field : fields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                if (field.getType() == boolean.class) {
                    bundle.putBoolean(field.getName(), field.getBoolean(info));
                } else {
                    bundle.putInt(field.getName(), field.getInt(info));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return bundle;
    }

    @Nullable
    public static NotePermissions fromBundle(@Nullable Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        NotePermissions info = new NotePermissions();
        try {
            for (Field field : fields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                if (field.getType() == boolean.class) {
                    field.setBoolean(info, bundle.getBoolean(field.getName()));
                } else {
                    field.setInt(info, bundle.getInt(field.getName()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return info;
    }

    @Override
    public String toString() {
        return "NotePermissions" + toBundle(this);
    }
}
