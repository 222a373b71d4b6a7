/*
 * Fetches the user's context source preferences for one account off the main thread and reports
 * back through a weakly held Callback. doInBackground asks the shared ContextConfig for the list;
 * onPostExecute drops the result if the task was cancelled or the callback is gone, calls onError
 * for a null list and otherwise passes the list to onPrefsLoaded.
 */
package com.evernote.context;

import android.os.AsyncTask;

import app.log.AppLogger;
import requests.AccountType;

import com.evernote.client.Account;

import java.lang.ref.WeakReference;
import java.util.List;

public class GetContextSourcesPrefsAsyncTask extends AsyncTask<Void, Void, List<AccountType>> {

  protected static final AppLogger LOG = new AppLogger("GetContextSourcesPrefsAsyncTask", null);

  public GetContextSourcesPrefsAsyncTask(Account account, GetContextSourcesPrefsAsyncTask.Callback interfaceReference) {
    // Weak reference so the running task does not keep its caller alive.
    mCallbackInterfaceWeakRef = new WeakReference<Callback>(interfaceReference);
    mAccount = account;
  }

  public interface Callback {
    void onPrefsLoaded(List<AccountType> userOptedSourcesList);
    void onError();
  }

  private WeakReference<Callback> mCallbackInterfaceWeakRef;
  private Account mAccount;


  @Override
  protected void onCancelled() {
    LOG.logDebug("onCancelled - called", null);
    super.onCancelled();
  }

  @Override
  protected List<AccountType> doInBackground(Void... voids) {

    return ContextConfig.getInstance()
        .fetchSourcePreferences(mAccount);
  }

  @Override
  protected void onPostExecute(List<AccountType> relatedContentSourcePreferenceList) {

    if (isCancelled()) {
      LOG.logDebug("onPostExecute - isCancelled() is true; returning now", null);
      return;
    }

    Callback callbackInterface = mCallbackInterfaceWeakRef.get();

    if (callbackInterface == null) {
      LOG.logWarn("onPostExecute - interface in mCallbackInterfaceWeakRef is null; returning now", null);
      return;
    }

    // A null list is the only failure signal; an empty list still counts as loaded.
    if (relatedContentSourcePreferenceList == null) {
      LOG.logDebug("onPostExecute - passed parameter relatedContentSourcePreferenceList is null; calling errorFetchingSourcePrefs()", null);
      callbackInterface.onError();
      return;
    }

    callbackInterface.onPrefsLoaded(relatedContentSourcePreferenceList);
  }

  /**
   * Private no-argument constructor, so outside code can build tasks only with both an account and
   * a callback.
   */
  private GetContextSourcesPrefsAsyncTask() {
  }

}
