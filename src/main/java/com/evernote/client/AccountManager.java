package com.evernote.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.account.AccountRegistry;
import app.log.AppLogger;

import com.evernote.util.Global;
import com.evernote.util.StoragePaths;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in accounts of the app and which one is active. The user ids are kept in the
 * "accounts" preferences, so the accounts come back after a restart; each account's own data is
 * in its info preferences and its database. Screens hand an account on in intents and bundles
 * under {@link #EXTRA_ACCOUNT_ID}.
 */
public class AccountManager {
    private static final AppLogger LOGGER = new AppLogger(AccountManager.class.getSimpleName(), null);
    public static final String EXTRA_ACCOUNT_ID = "EXTRA_ACCOUNT_ID";
    private static final String KEY_USER_IDS = "user_ids";
    private static final String KEY_ACTIVE = "active_user_id";

    private final Context context;
    private final SharedPreferences prefs;
    private final StoragePaths storagePaths;
    private final AccountRegistry registry;
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private int activeUserId;

    /**
     * The component hands in its app-wide services; the accounts need the context, the account
     * registry (the store) and the storage paths.
     */
    public AccountManager(Context context, Object messaging, Object config, Object store, Object tracker,
                          Object storagePaths, Object utils) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences("accounts", Context.MODE_PRIVATE);
        this.storagePaths = (StoragePaths) storagePaths;
        this.registry = (AccountRegistry) store;
        reloadAccounts();
    }

    /** Reads the kept account list again, as another process of the app may have changed it. */
    public synchronized void reloadAccounts() {
        List<Integer> kept = new ArrayList<>();
        for (String id : prefs.getString(KEY_USER_IDS, "").split(",")) {
            if (!id.isEmpty() && !accounts.containsKey(Integer.parseInt(id))) {
                accounts.put(Integer.parseInt(id), create(Integer.parseInt(id)));
            }
            if (!id.isEmpty()) {
                kept.add(Integer.parseInt(id));
            }
        }
        for (Iterator<Account> it = accounts.values().iterator(); it.hasNext(); ) {
            Account account = it.next();
            if (!kept.contains(account.getUserId())) {
                it.remove();
                registry.removeAccount(account);
            }
        }
        activeUserId = prefs.getInt(KEY_ACTIVE, 0);
    }

    /**
     * The account's info knows its account, its component is registered beside it, and its files
     * go under the app's data path.
     */
    private Account create(int userId) {
        AccountInfo info = new AccountInfo(context, userId);
        Account account = new AccountBase(info);
        info.setAccount(account);
        registry.addAccount(account, Global.component().newAccountComponentBuilder().setAccount(account).build());
        try {
            storagePaths.prepareAccountDir(true, account);
        } catch (FileNotFoundException e) {
            LOGGER.logError("No data path for account " + userId, e);
        }
        return account;
    }

    private void save() {
        StringBuilder ids = new StringBuilder();
        for (Integer id : accounts.keySet()) {
            ids.append(ids.length() == 0 ? "" : ",").append(id);
        }
        prefs.edit().putString(KEY_USER_IDS, ids.toString()).putInt(KEY_ACTIVE, activeUserId).apply();
    }

    /**
     * The account of a user, made and kept on first use (as after the user signs in); it becomes
     * the active one when none is. User id 0, no user chosen, gives the active account.
     */
    public synchronized Account getAccount(int userId) {
        if (userId == 0) {
            return getAccount();
        }
        Account account = accounts.get(userId);
        if (account == null) {
            account = create(userId);
            accounts.put(userId, account);
            if (activeUserId == 0) {
                activeUserId = userId;
            }
            save();
        }
        return account;
    }

    /** The active account, or a signed-out placeholder when nobody is signed in. */
    public synchronized Account getAccount() {
        Account account = accounts.get(activeUserId);
        return account != null ? account : NoOpAccount.INSTANCE;
    }

    public Account getAccount(Intent intent) {
        Account account = getAccountFromIntent(intent);
        return account != null ? account : getAccount();
    }

    public AppAccountInfo getAccountInfo() {
        return getAccount().getInfo();
    }

    public AppAccountInfo loginInfo() {
        return getAccountInfo();
    }

    public synchronized void setActiveAccount(Account account) {
        activeUserId = account.getUserId();
        save();
        notifyAccountChanged(account);
    }

    public void switchAccount(Account account) {
        setActiveAccount(account);
    }

    public synchronized Account getAccountById(int userId) {
        return accounts.get(userId);
    }

    public Account accountById(int userId) {
        return getAccountById(userId);
    }

    public Account findAccount(int userId) {
        return getAccountById(userId);
    }

    public Account findAccount(Account account) {
        return account == null ? null : getAccountById(account.getUserId());
    }

    /** The signed-in accounts; all of them when includeRestricted, else only those whose data is local. */
    public synchronized List<Account> getAccounts(boolean includeRestricted) {
        List<Account> list = new ArrayList<>();
        for (Account account : accounts.values()) {
            if (account.isSignedIn() && (includeRestricted || !account.isRestricted())) {
                list.add(account);
            }
        }
        return list;
    }

    public List<Account> getAccounts() {
        return getAccounts(true);
    }

    public List<Account> getAllAccounts(boolean includeRestricted) {
        return getAccounts(includeRestricted);
    }

    public List<Account> getAllAccounts() {
        return getAccounts(true);
    }

    public int getAccountCount() {
        return getAccounts().size();
    }

    public boolean isLoggedIn() {
        return getAccount().isSignedIn();
    }

    public boolean hasLoggedInAccount() {
        return !getAccounts().isEmpty();
    }

    public boolean hasAccount() {
        return hasLoggedInAccount();
    }

    public boolean hasMultipleAccounts() {
        return getAccounts().size() > 1;
    }

    public boolean isRestricted() {
        return getAccount().isRestricted();
    }

    public app.account.AccountLevel getAccountType() {
        return getAccount().getAccountType();
    }

    /** Signs the account out: it is dropped from the list, and its data can't be opened again. */
    public synchronized void logout(Account account) {
        account.invalidate();
        accounts.remove(account.getUserId());
        registry.removeAccount(account);
        EvernoteService.removeSession(account);
        if (activeUserId == account.getUserId()) {
            activeUserId = accounts.isEmpty() ? 0 : accounts.keySet().iterator().next();
        }
        save();
        LOGGER.info("signed out " + account.getUserId());
    }

    public void logout(Intent intent, Account account) {
        putAccount(intent, account);
        logout(account);
    }

    public void logOut(Intent intent, Account account) {
        logout(intent, account);
    }

    /** A signed-out account's cached helpers are dropped, so they are made anew. */
    public void invalidateAccount(Account account) {
        account.clearDatabaseHelper();
    }

    public void notifyAccountChanged(Account account) {
        context.sendBroadcast(putAccount(new Intent("com.obnevio.action.ACCOUNT_CHANGED"), account));
    }

    /** An intent broadcast for an account's event carries the account. */
    public void dispatchIntent(Intent intent, Account account) {
        if (account != null && !intent.hasExtra(EXTRA_ACCOUNT_ID)) {
            putAccount(intent, account);
        }
    }

    public Intent putAccount(Intent intent, Account account) {
        if (account != null) {
            intent.putExtra(EXTRA_ACCOUNT_ID, account.getUserId());
        }
        return intent;
    }

    public Bundle putAccount(Bundle bundle, Account account) {
        if (account != null) {
            bundle.putInt(EXTRA_ACCOUNT_ID, account.getUserId());
        }
        return bundle;
    }

    public Intent addAccountToIntent(Intent intent, Account account) {
        return putAccount(intent, account);
    }

    public Intent putAccountInfo(Intent intent, Account account) {
        return putAccount(intent, account);
    }

    public Intent attachAccount(Intent intent, Account account) {
        return putAccount(intent, account);
    }

    public Intent putAccountInIntent(Intent intent, Account account) {
        return putAccount(intent, account);
    }

    public Intent putAccountExtra(Intent intent, Account account) {
        return putAccount(intent, account);
    }

    public Intent putAccountToIntent(Intent intent, Account account) {
        return putAccount(intent, account);
    }

    public Bundle putAccountToBundle(Bundle bundle, Account account) {
        return putAccount(bundle, account);
    }

    public Bundle withAccount(Bundle bundle, Account account) {
        return putAccount(bundle, account);
    }

    public Account getAccountFromIntent(Intent intent) {
        return intent == null ? null : getAccountFromBundle(intent.getExtras());
    }

    public Account getAccountFromBundle(Bundle bundle) {
        return bundle == null || !bundle.containsKey(EXTRA_ACCOUNT_ID) ? null : getAccountById(bundle.getInt(EXTRA_ACCOUNT_ID));
    }

    /** Whether a screen opened for another account than its own should take that account. */
    public boolean shouldRestoreAccount(Intent intent, Account account) {
        Account fromIntent = getAccountFromIntent(intent);
        return fromIntent != null && !fromIntent.equals(account);
    }

    public Account updateFromIntent(Intent intent, Account account) {
        Account fromIntent = getAccountFromIntent(intent);
        return fromIntent != null ? fromIntent : account;
    }

    public Account handleIntentAccount(Intent intent, Account account) {
        return updateFromIntent(intent, account);
    }

    public Account handleAccountIntent(Intent intent, Account account) {
        return updateFromIntent(intent, account);
    }

    /** The active account as it was kept when the app last ran. */
    public Account restoreAccount() {
        return getAccount();
    }
}
