/*
 * Reads each sticker's row of smart_tags_table on a background thread, passes every row through
 * the save function and then the cache function, and lists the results as "tag → notebook" lines.
 * The nested SettingsHelper does the reading and can run without the screen. The activity only
 * starts it in onCreate and disposes the load in onDestroy. inProgress is true from the start of
 * the load until its result or its error reaches the main thread.
 */
package com.evernote.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evernote.client.Account;
import com.obnevio.lightnote.R;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import logging.Logger;
import stickers.StickerType;

/**
 * Smart notebook settings: for each sticker of the camera's smart notebook, the tag and the
 * notebook its captured notes get (smart_tags_table); a sticker without a notebook gets the
 * default one.
 */
public class SmartNotebookSettingsActivity extends BetterFragmentActivity {

    public static final Logger LOG = Logger.forClass(SmartNotebookSettingsActivity.class);

    /** The sticker ids, in the order of the default tag names. */
    public static final class Stickers {
        /**
         * One slot per StickerType, filled in the static block with each type's value, in the
         * enum's declaration order.
         */
        public static final int[] ids = new int[StickerType.values().length];

        static {
            for (int i = 0; i < ids.length; i++) {
                ids[i] = StickerType.values()[i].getValue();
            }
        }
    }

    /** One sticker's settings. */
    public static class SmartTagInfo {
        public final int stickerId;
        public String tagGuid;
        public String tagName;
        public boolean tagLinked;
        public String notebookGuid;
        public String notebookName;
        public boolean notebookLinked;
        public boolean notebookBusiness;

        public SmartTagInfo(int stickerId) {
            this.stickerId = stickerId;
        }

        @Override
        public String toString() {
            // ArrayAdapter shows each row through this; a null tag or notebook name shows as an
            // empty side of the arrow.
            return (tagName == null ? "" : tagName) + " \u2192 " + (notebookName == null ? "" : notebookName);
        }
    }

    /** The account's sticker settings, completed before a capture uses them. */
    public static final class SettingsHelper {
        private final Account account;

        private SettingsHelper(Account account) {
            this.account = account;
        }

        public static SettingsHelper forAccount(Account account) {
            return new SettingsHelper(account);
        }

        /** Every sticker gets a notebook (the default one when it has none), and its names. */
        public List<SmartTagInfo> apply() throws Exception {
            SmartTagSaveFunction save = new SmartTagSaveFunction(account);
            SmartTagCacheFunction cache = new SmartTagCacheFunction(account);
            List<SmartTagInfo> infos = new ArrayList<>();
            // Rows come in sticker_id order, so the returned list and the screen keep that order;
            // columns 3 to 5 are flags, and any non-zero value is read as true.
            Cursor cursor = account.getDatabaseHelper().getWritableDatabase().rawQuery(
                    "SELECT sticker_id, tag_guid, notebook_guid, tag_linked, notebook_linked, notebook_business FROM smart_tags_table ORDER BY sticker_id", null);
            try {
                while (cursor.moveToNext()) {
                    SmartTagInfo info = new SmartTagInfo(cursor.getInt(0));
                    info.tagGuid = cursor.getString(1);
                    info.notebookGuid = cursor.getString(2);
                    info.tagLinked = cursor.getInt(3) != 0;
                    info.notebookLinked = cursor.getInt(4) != 0;
                    info.notebookBusiness = cursor.getInt(5) != 0;
                    infos.add(info);
                }
            } finally {
                // Closes the cursor even when reading a row throws, and before the save and cache
                // steps run.
                cursor.close();
            }
            for (SmartTagInfo info : infos) {
                // Each info goes to the save function, and whatever that returns goes to the cache
                // function; the list returned is still the one built from the rows, not the save
                // function's results.
                cache.apply(save.apply(info));
            }
            return infos;
        }
    }

    boolean cancelled;
    boolean inProgress;
    private Disposable loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_notebook_settings);
        ListView list = findViewById(R.id.list);
        inProgress = true;
        // apply runs on an io thread and its list is delivered on the main thread, where the
        // adapter can be set on the ListView.
        loading = Observable.fromCallable(() -> SettingsHelper.forAccount(getAccount()).apply())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(infos -> {
                    inProgress = false;
                    list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, infos));
                }, error -> {
                    // On failure the error is only logged and the list gets no adapter, so it
                    // stays empty.
                    inProgress = false;
                    LOG.logError("smart notebook settings could not be read", error);
                });
    }

    @Override
    protected void onDestroy() {
        // Disposing drops a result still on its way, so neither callback runs on a destroyed
        // activity.
        loading.dispose();
        super.onDestroy();
    }
}
