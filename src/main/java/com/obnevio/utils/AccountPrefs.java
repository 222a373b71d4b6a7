/*
 * Static wrapper over one private SharedPreferences file, "ObneVioSharedPrefs", opened on first
 * use and cached in a static field that every method shares. Getters pass the caller's default
 * straight through. Every write uses commit, so it is on disk before the call returns. Lists of
 * Serializable objects go through putObjectList and putObject, which store them under a single key
 * as Java-serialized bytes in Base64 text. getObjectList reverses that. Methods without a Context
 * parameter use Evernote.getAppContext().
 */
package com.obnevio.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.evernote.Evernote;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ApplySharedPref")
public class AccountPrefs {

    private static SharedPreferences prefs;

    /**
     * Only the Context from the first call opens the file. Later calls return the cached instance
     * and ignore their Context argument.
     */
    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            synchronized (AccountPrefs.class) {
                if (prefs == null) {
                    prefs = context.getSharedPreferences("ObneVioSharedPrefs", Context.MODE_PRIVATE);
                }
            }
        }
        return prefs;
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Any IOException from serialization is printed and swallowed, for example when an element is
     * not serializable at runtime, so the caller cannot tell the write failed. A null list writes
     * nothing and leaves any earlier value under the key.
     */
    public static void putObjectList(Context context, String key, List<? extends Serializable> objectList) {
        try {
            putObject(context, key, objectList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the key is absent or holds an empty string, object stays null, so the method returns null
     * rather than an empty list. Any failure returns a new empty list: a non-string value under
     * the key, bad Base64, deserialization errors, or a stored object that is not an ArrayList.
     * Element types are not checked here, so a mismatch surfaces only when the caller reads an
     * element.
     */
    public static <E extends Serializable> ArrayList<E> getObjectList(Context context, String key) {
        ArrayList<E> result;
        try {
            String objectString = getPrefs(context).getString(key, "");
            Object object;
            if (TextUtils.isEmpty(objectString)) {
                object = null;
            } else {
                // Decodes with the same Base64.DEFAULT flag used for encoding in putObject, so the
                // line breaks that encoder inserts are accepted.
                byte[] base64 = Base64.decode(objectString.getBytes(), Base64.DEFAULT);

                ByteArrayInputStream bais = new ByteArrayInputStream(base64);
                ObjectInputStream ois = new ObjectInputStream(bais);
                object = ois.readObject();
                bais.close();
                ois.close();

            }
            result = (ArrayList<E>) object;
        } catch (Exception e) {
            e.printStackTrace();
            result = new ArrayList<>();
        }
        return result;
    }

    public static <E extends Serializable> ArrayList<E> getObjectList(String key) {
        return getObjectList(Evernote.getAppContext(), key);
    }

    /**
     * Removes every key in this file only. The other prefs classes use different file names and
     * are untouched. Errors are printed and dropped.
     */
    public static void clear() {
        try {
            SharedPreferences.Editor editor = getPrefs(Evernote.getAppContext()).edit();
            editor.clear();
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void remove(Context context, String key) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.remove(key);
        editor.commit();
    }

    public static boolean contains(String key) {
        return getPrefs(Evernote.getAppContext()).contains(key);
    }

    /**
     * SharedPreferences cannot hold arbitrary objects, so the object graph is serialized with
     * ObjectOutputStream and Base64-encoded into a string. IOException propagates to
     * putObjectList, which absorbs it.
     */
    private static void putObject(Context context, String key, Object object) throws IOException {
        if (object == null) {
            return;
        }

        ByteArrayOutputStream footmarkBaos = new ByteArrayOutputStream();
        ObjectOutputStream footmarkOos = new ObjectOutputStream(footmarkBaos);
        footmarkOos.writeObject(object);
        String footmarkObjectString = new String(Base64.encode(footmarkBaos.toByteArray(),
                Base64.DEFAULT));

        footmarkBaos.close();
        footmarkOos.close();

        SharedPreferences.Editor editor = getPrefs(context).edit();

        editor.putString(key, footmarkObjectString);
        editor.commit();
    }

}
