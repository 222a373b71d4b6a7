/*
 * Stores one quick-note draft in a shared preferences file: its note and notebook identifiers,
 * title, content, reminder times and save time. Every key is suffixed with "-" plus a persistence
 * key, so instances with different keys do not overlap in the one file. QuickNoteKey names each
 * field with its stored name and value type, and QuickNoteValues is the in-memory map that
 * loadValues fills and saveValues writes back. Strings pass through an encoder on write and are
 * Base64-decoded on read, while long fields are stored as plain longs.
 */
package com.evernote.preferences;

import app.log.AppLogger;
import app.draft.DraftSource;

import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.AppPreferences;
import com.evernote.ui.helper.NoteListCache;
import com.evernote.util.MapBasedObject;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.Set;

public class QuickNotePreferences
{

	protected static final AppLogger LOG = new AppLogger(QuickNotePreferences.class.getSimpleName(), null);

    public static final int DEFAULT_FLAGS = 0;
	/**
	 * Verbose logging in persistNoteGuid and resetAllData is on only when no migration check is
	 * needed, and this is fixed once at class load.
	 */
	private static final boolean debugLogging = !Evernote.needsMigrationCheck();
	/**
	 * Holds "-" plus the caller's key; for example key "abc" gives "-abc", which is appended to
	 * every stored name.
	 */
	private String persistenceKey;

    public enum QuickNoteKey implements MapBasedObject.TypedField {
        NOTEGUID("note", String.class),
        NOTEBOOKGUID("notebook", String.class),
        LINKEDNOTEBOOKGUID("linkedNotebook", String.class),
        TITLE("title", String.class),
        CONTENT("content", String.class),
        REMINDER_DUE_DATE("reminder", Long.class),
        REMINDER_TASK_ORDER("reminder_task_order", Long.class),
        TIMESAVED("timeSaved", Long.class);

        /**
         * Treats null, an empty String and a Long of 0 as empty, so equalsFor sees an unset field
         * and a blank or zero one as equal.
         */
        public boolean isEmptyValue(Object value) {
            return (value == null)
                    || (isString() && TextUtils.isEmpty((String)value))
                    || (isLong() && (((Long)value).longValue() == 0));
        }

        public boolean isString() { return mTypeClass.equals(String.class); }
        public boolean isLong() { return mTypeClass.equals(Long.class); }

        private final String mPrefKey;
        private final Class<?> mTypeClass;

        /**
         * prefKey becomes the prefix of the stored name through toString; for example TITLE with
         * key "abc" is stored as "title-abc".
         */
        private QuickNoteKey(final String prefKey, final Class<?> typeClass) {
            mPrefKey = prefKey;
            mTypeClass = typeClass;
        }
        @Override
        public String toString() {
            return mPrefKey;
        }
        @Override
        public Class<?> type() {
            return mTypeClass;
        }

        /**
         * False for null or for a value not of the field's declared type, such as an Integer for
         * TIMESAVED.
         */
        public boolean validateValue(Object value) {
            return (value != null) && mTypeClass.isInstance(value);
        }
    }

    public static class QuickNoteValues extends MapBasedObject {
        public QuickNoteValues() {
            super(QuickNoteKey.class);
        }

        /**
         * Copies only the requested fields from the note cache and draft. NOTEGUID, NOTEBOOKGUID,
         * LINKEDNOTEBOOKGUID and TIMESAVED have no case and stay untouched, and exceptions from
         * the sources reach the caller.
         */
        public void fillFromNote(QuickNoteKey[] keys, NoteListCache noteCache, DraftSource draftSource)
                throws Exception {
            for (QuickNoteKey key : keys) {
                final int fieldFlags = DEFAULT_FLAGS;
                switch (key) {
                    case TITLE:
                        setValue(QuickNoteKey.TITLE, noteCache.getTitle(fieldFlags));
                        break;
                    case CONTENT:
                        // Strips the fixed XML header, the en-note opening tag and first div, and
                        // the closing div and tag, then turns the remaining HTML into plain text.
                        setValue(QuickNoteKey.CONTENT,
                                 Html.fromHtml(
                                         draftSource.getContent()
                                                    .replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\"><div>",
                                                             "")
                                                    .replace("</div></en-note>", "")).toString()
                        );
                        break;
                    case REMINDER_DUE_DATE:
                        Date date = noteCache.getReminder(fieldFlags).dueDate;
                        // A missing due date is stored as 0, which isEmptyValue treats as unset.
                        long dueDate = (date == null) ? 0 : date.getTime();
                        setValue(QuickNoteKey.REMINDER_DUE_DATE, dueDate);
                        break;
                    case REMINDER_TASK_ORDER:
                        date = noteCache.getReminder(fieldFlags).taskOrder;
                        long taskOrder = (date == null) ? 0 : date.getTime();
                        setValue(QuickNoteKey.REMINDER_TASK_ORDER, taskOrder);
                        break;
                }
            }
        }

        public Object valueOrDefault(QuickNoteKey key, Object defaultValue) {
            return getValueOr(key, defaultValue);
        }

        public long getLongValue(QuickNoteKey key, long defaultValue) {
            return (Long) getValueOr(key, defaultValue);
        }

        public String getStringValue(QuickNoteKey key, String defaultValue) {
            return (String) getValueOr(key, defaultValue);
        }

        /**
         * A field passes when both sides are the same reference, both empty (for example null
         * against "" or against 0L), or equal by equals. The first mismatch returns false, and an
         * empty field list returns true.
         */
        public boolean equalsFor(QuickNoteKey[] fields, QuickNoteValues rhs) {
            for (QuickNoteKey field : fields) {
                final Object myNotDefaultValue = getValueOr(field, null);
                final Object hisNotDefaultValue = rhs.getValueOr(field, null);
                if ( (myNotDefaultValue == hisNotDefaultValue)
                        || (field.isEmptyValue(myNotDefaultValue) && field.isEmptyValue(hisNotDefaultValue)) ) {
                    continue;
                }
                if ((myNotDefaultValue != null) && (hisNotDefaultValue != null)) {
                    if (myNotDefaultValue.equals(hisNotDefaultValue)) {
                        continue;
                    }
                }
                return false;
            }
            return true;
        }

        public QuickNoteValues setValue(QuickNoteKey field, Object value) {
            return (QuickNoteValues) super.setValue(field, value);
        }

        @Override
        protected MapBasedObject getSelf() {
            return this;
        }
    }

	private static final String DEFAULT_PREF_DOMAIN = "QuickNotePreferences";

	private QuickNotePreferences(final String persistenceKey){
		this.persistenceKey = "-" + persistenceKey;
	}

	/**
	 * A null or empty key gives null rather than an instance, so the result must be checked.
	 */
	public static QuickNotePreferences create(final String persistenceKey){
		if (TextUtils.isEmpty(persistenceKey)){
			return null;
		}
		return new QuickNotePreferences(persistenceKey);
	}

	private String getPrefKey(QuickNoteKey key) {
	    return key.toString() + persistenceKey;
	}

	private String buildKey(final String base){
	    return new StringBuilder(base).append(persistenceKey).toString();
	}

	// String values are stored Base64-encoded
	private String readStringValue(final SharedPreferences pref, QuickNoteKey key) {
		// Missing or empty entries give null, and a value that fails to decode also gives null
		// instead of throwing, so corrupt data reads as absent.
		String value = pref.getString(getPrefKey(key), null);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            value = new String(Base64.decode(value.getBytes(), Base64.DEFAULT), Charset.defaultCharset());
        } catch (Exception exc) {
            value = null;
        }
        return value;
	}

	/**
	 * True only for a stored string that is present, decodable and non-empty; isSavedWithin and
	 * hasLinkedNotebookGuid use it for the identifier checks.
	 */
	private boolean hasValue(final SharedPreferences pref, QuickNoteKey key) {
		return !TextUtils.isEmpty(readStringValue(pref, key));
	}

    /**
     * Writes into the caller's editor without applying, so several fields commit in one apply. A
     * null value removes the entry, and any type other than String or Long is logged and skipped.
     */
    private SharedPreferences.Editor putValue(SharedPreferences.Editor editor, QuickNoteKey field, Object value) {
        final String key = buildKey(field.toString());
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            final String stringValue = com.evernote.util.EncodingUtil.encode((String) value);
            editor.putString(key, stringValue);
        } else if (value instanceof Long) {
            final long longValue = (Long) value;
            editor.putLong(key, longValue);
        } else {
            LOG.logError("putValue: Unknown type for value:  " + value, null);
        }
        return editor;
    }

    @Nullable
	public String getNoteGuid() {
		final QuickNoteKey key = QuickNoteKey.NOTEGUID;
		final SharedPreferences pref = getPreferences();
		return readStringValue(pref, key);
	}

    /**
     * Every instance reads the same file; only the key suffix separates their data.
     */
    SharedPreferences getPreferences(){
        return AppPreferences.getSharedPreferences(Evernote.getAppContext(), DEFAULT_PREF_DOMAIN);
    }

    /**
     * A null field list loads every field. Only entries present in the file are set, and a string
     * that decodes to null is left out, so the getters fall back to their defaults for it.
     */
    @Nullable
    public QuickNoteValues loadValues(QuickNoteKey[] fieldsToLoad) {
        final QuickNoteValues result = new QuickNoteValues();
        final SharedPreferences pref = getPreferences();

        if (pref == null) {
            return null;
        }

        QuickNoteKey fields[];
        if (fieldsToLoad != null) {
            fields = fieldsToLoad;
        } else {
            fields = QuickNoteKey.values();
        }

        for (final QuickNoteKey field : fields) {
            final String prefKey = getPrefKey(field);
            if (pref.contains(prefKey)) {
                if (field.isString()) {
                    String value = readStringValue(pref, field);
                    if (value != null) {
                        result.setValue(field, value);
                    }
                } else if (field.isLong()) {
                    Long value = pref.getLong(prefKey, 0);
                    if (value != null) {
                        result.setValue(field, value);
                    }
                }
            }
        }
        return result;
    }

    /**
     * True when no field name with this instance's suffix exists, or when the preferences object
     * is null.
     */
    public boolean isEmpty() {
    	final SharedPreferences pref = getPreferences();
    	if (pref != null) {
            for (final QuickNoteKey key : QuickNoteKey.values()) {
                if (pref.contains(buildKey(key.toString()))) {
                    return false;
                }
            }
    	}
    	return true;
    }

    @Nullable
    public boolean hasLinkedNotebookGuid() {
        return hasValue(getPreferences(), QuickNoteKey.LINKEDNOTEBOOKGUID);
    }

	/**
	 * Writes the note GUID, the notebook GUID and the save time in one apply; the notebook GUID
	 * goes under one of two keys chosen by hasLinkedNotebookGUID, and the other key is left as it
	 * was. A null note GUID removes that entry and stores a save time of 0.
	 */
	public void persistNoteGuid(String noteGUID, String notebookGUID, boolean hasLinkedNotebookGUID){
		if (debugLogging) {
            LOG.logVerbose("persistNoteGUID - noteGuid = " + noteGUID + "; persistanceKey = " + persistenceKey, null);
        }
		SharedPreferences.Editor edit = getPreferences().edit();
		putValue(edit, QuickNoteKey.NOTEGUID, noteGUID);
		putValue(edit, hasLinkedNotebookGUID ? QuickNoteKey.LINKEDNOTEBOOKGUID : QuickNoteKey.NOTEBOOKGUID, notebookGUID);
		long timeSaved = (noteGUID == null) ? 0 : System.currentTimeMillis();
		putValue(edit, QuickNoteKey.TIMESAVED, timeSaved);
		edit.apply();
	}

    /**
     * Writes each key returned by getFieldKeys, and a key whose value is null is removed from the
     * file.
     */
    public void saveValues(QuickNoteValues values) {
        SharedPreferences.Editor edit = getPreferences().edit();

        for (final QuickNoteKey key : (Set<QuickNoteKey>) values.getFieldKeys()) {
            putValue(edit, key, values.valueOrDefault(key, null));
        }
        edit.apply();
    }

    /**
     * Removes all eight fields for this suffix in one apply; entries stored under other suffixes
     * in the shared file are kept.
     */
    public void resetAllData() {
        if (debugLogging) {
            LOG.logVerbose("resetAllData - persistanceKey = " + persistenceKey, null);
        }
        SharedPreferences.Editor edit = getPreferences().edit();
        for (final QuickNoteKey key : QuickNoteKey.values()) {
            edit.remove(buildKey(key.toString()));
        }
        edit.apply();
    }

    /**
     * True when a note GUID and either notebook GUID are stored and, for non-zero ms, the save
     * time is no older than ms; for example a stamp of 1000 with ms 500 fails once the clock
     * passes 1500. An ms of 0 skips the age check, and a missing or unreadable stamp counts as 0,
     * so any positive ms then fails.
     */
    public boolean isSavedWithin(long ms) {
        final SharedPreferences prefs = getPreferences();
        if (!hasValue(prefs, QuickNoteKey.NOTEGUID)) {
            return false;
        }
        if (!hasValue(prefs, QuickNoteKey.LINKEDNOTEBOOKGUID) && !hasValue(prefs, QuickNoteKey.NOTEBOOKGUID)) {
            return false;
        }
        if (ms != 0) {
            long timeSaved = 0;
            QuickNoteKey key = QuickNoteKey.TIMESAVED;
            SharedPreferences pref = getPreferences();
            try {
                timeSaved = pref.getLong(getPrefKey(key), 0);
            } catch (Exception e) {
            }
            if (timeSaved + ms < System.currentTimeMillis()) {
                return false;
            }
        }
        return true;
    }
}
