/*
 * Fills the notebook settings screen with three entries: a summary built from all undeleted
 * notebooks, the default notebook's name, and the offline notebooks entry. The two summaries are
 * computed on an IO thread and delivered on the main thread to consumers that hold this fragment.
 * Both subscriptions go into one CompositeDisposable, which onDestroy clears.
 * showNotebookPreferences opens the notebook stack screen for the given account.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.client.Account;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;
import com.obnevio.notebookstack.NotebookStackActivity;

import java.util.ArrayList;
import java.util.List;

import app.note.ServiceLevel;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Notebook settings: how many notebooks the account has and their size (a tap opens them), the
 * default notebook, and offline notebooks, an upgrade for accounts without premium.
 */
public class NotebooksPreferenceFragment extends EvernotePreferenceFragment {

    /** What the size of one notebook is asked for: the account and whether the notebook is linked. */
    static class NotebookQuery {
        /**
         * The account whose database and provider helper the per-notebook lookups use.
         */
        final Account account;
        final boolean option;

        NotebookQuery(Account account, boolean option) {
            this.account = account;
            this.option = option;
        }
    }

    PluralFormatter pluralFormatter;
    Preference summaryPreference;
    /**
     * The default-notebook entry; the name read in onCreate goes to SummaryConsumer along with
     * this fragment.
     */
    Preference preference;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.notebooks_preferences);
        Account account = getAccount();
        pluralFormatter = new PluralFormatter(activity);

        summaryPreference = findPreference("NOTEBOOKS");
        summaryPreference.setOnPreferenceClickListener(new NotebooksPreferenceClickListener(this, account));
        // One query object is shared by every per-notebook lookup in the chain below.
        NotebookQuery query = new NotebookQuery(account, false);
        // The chain reads all the guids, then looks up each notebook with AccountQueryCallable one
        // after another, and gathers the Long results into a list. NotebookCountFunction reduces
        // that list, and NotebookSummaryConsumer shows the result. An account with no notebooks
        // gives an empty list, which still reaches NotebookCountFunction. An exception in any
        // step, including the cast to Long, ends the chain with an error.
        disposables.add(Single.fromCallable(() -> notebookGuids(account))
                .flatMapObservable(Observable::fromIterable)
                .map(guid -> (Long) new AccountQueryCallable(query, guid).call())
                .toList()
                .map(new NotebookCountFunction(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NotebookSummaryConsumer(this)));

        preference = findPreference("DEFAULT_NOTEBOOK");
        disposables.add(Single.fromCallable(() -> {
                    // Lookups run in the background, so a slow database does not hold up the
                    // settings screen.
                    String name = account.getProviderHelper().getNotebookName(account.getInfo().getDefaultNotebookGuid(), false);
                    // A null name becomes the empty string, because an RxJava 2 Single cannot emit
                    // null.
                    return name == null ? "" : name;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SummaryConsumer(this)));

        Preference offline = findPreference("OFFLINE_NOTEBOOKS");
        // Accounts below premium get a click that offers the premium level. Other accounts only
        // see the summary that notebooks are available offline.
        if (!account.getInfo().isPremiumOrHigher()) {
            offline.setOnPreferenceClickListener(new NotebooksOfflineClickListener(this, ServiceLevel.PREMIUM));
        } else {
            offline.setSummary(R.string.notebook_available_offline);
        }
    }

    /**
     * Reads the guids straight from the account's database and skips rows marked deleted. No rows
     * gives an empty list, and the finally block closes the cursor even if reading throws.
     */
    private static List<String> notebookGuids(Account account) throws java.io.IOException {
        List<String> guids = new ArrayList<>();
        android.database.Cursor cursor = account.getDatabaseHelper().getReadableDatabase()
                .rawQuery("SELECT guid FROM notebooks WHERE deleted=0", null);
        try {
            while (cursor.moveToNext()) {
                guids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return guids;
    }

    @Override
    public void onDestroy() {
        // Disposes the pending loads so their consumers never reach this fragment after it is
        // destroyed; clear, unlike dispose, leaves the container usable.
        disposables.clear();
        super.onDestroy();
    }

    /** The account's notebooks. */
    static void showNotebookPreferences(NotebooksPreferenceFragment fragment, Account account) {
        // The account is put into the intent so the stack screen opens for this account.
        Intent intent = new Intent(fragment.activity, NotebookStackActivity.class);
        Global.accountManager().putAccountInIntent(intent, account);
        fragment.startActivity(intent);
    }
}
