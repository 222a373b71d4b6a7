/*
 * Lets the user change a business notebook's published description and permission, or unpublish
 * it. onCreate checks the intent's notebook GUID and the network, then wires the unpublish button,
 * permission spinner and description field. loadBusinessNotebook fetches the notebook on a worker
 * thread through the lazily built SharedNotebookSession and posts UI work back with runOnUiThread.
 * Saving from the menu validates the description and starts PublishNotebookTask; unpublishing goes
 * through a confirmation dialog and unpublishNotebook. The publishing and unpublishing flags are
 * set on the UI thread before each worker starts, so a second request is not started while one is
 * in flight, and onDestroy cancels the session.
 */
package com.evernote.ui.notebook;

import app.note.NoteList;
import app.note.NotebookPrivilege;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import app.log.AppLogger;

import com.evernote.client.SyncService;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.sharing.PermissionsSpinner;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.SnackbarUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

import engine.EngineFlags;

public class NotebookPublishedActivity extends EvernoteFragmentActivity
{
  protected static final AppLogger LOGGER = AppLogger.forClass(NotebookPublishedActivity.class);
  /**
   * Read from EXTRA_NOTEBOOK_GUID; when empty, onCreate shows only the error dialog and none of
   * the views are looked up.
   */
  protected String notebookGuid = null;

  protected String notebookName = null;

  /**
   * Written by the loader thread and read by the save handler; while it is still null, any save
   * counts as a change.
   */
  protected NoteList businessNotebook = null;

  /**
   * volatile so the double-checked creation in getSharingHelper hands a fully built session to
   * every thread that reads it.
   */
  protected volatile SharedNotebookSession sharingHelper = null;

  protected EvernoteEditText descriptionEditText;

  /**
   * Set when a publish task starts; while true, further save taps that would publish return early
   * without starting another task.
   */
  protected boolean publishing = false;

  private boolean unpublishing = false;

  protected boolean published = true;

  protected NotebookPrivilege privilege;

  /**
   * Saved as LOADED_SI so a recreated screen can skip the progress dialog and reload without it.
   */
  boolean loaded;

  PermissionsSpinner permissionsSpinner;

  private View unpublishView;

  private final Object lock = new Object();

  /**
   * Fetches the shared notebook on a new thread. With showDialogs true,
   * UpdateNotebookSettingsRunnable is then posted to the UI thread; with false, as after a restore
   * that had already loaded, only businessNotebook is refreshed. A failure posts
   * ShowLoadErrorRunnable whichever flag was given.
   */
  private void loadBusinessNotebook(final boolean showDialogs)
  {
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          businessNotebook = getSharingHelper().getSharedNotebook();
          if (showDialogs)
          {
            runOnUiThread(new UpdateNotebookSettingsRunnable(NotebookPublishedActivity.this));
          }
        }
        catch (Exception e)
        {
          LOGGER.logError("Failed to init Notebook", null);
          runOnUiThread(new ShowLoadErrorRunnable(NotebookPublishedActivity.this));
        }
      }
    }).start();
  }

  /**
   * Double-checked locking: the unlocked check keeps the common path cheap, and the second check
   * inside lock stops two threads that both saw null from each building a session. The last
   * constructor argument is fixed at true here, where the share screen passes its linked flag.
   */
  protected SharedNotebookSession getSharingHelper() throws Exception
  {
    if (sharingHelper == null)
    {
      synchronized (lock)
      {
        if (sharingHelper == null)
        {
          sharingHelper = new SharedNotebookSession(this, getAccount(), notebookGuid, true);
        }
      }
    }
    return sharingHelper;
  }

  protected void unpublishNotebook(final boolean notifyRecipients)
  {
    // Ignores repeat calls once an unpublish has begun, so a double tap does not issue two
    // restriction updates.
    if (unpublishing)
    {
      return;
    }
    AnalyticsTracker.trackEvent("sharing", "share_notebook", "share_unpublish");
    unpublishing = true;
    betterShowDialog(1280);
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          // Network call on the worker thread; on success the remaining steps are posted back,
          // because setResult, dialog removal and finish belong on the UI thread.
          getSharingHelper().updateNotebookRestrictions(notifyRecipients);

          runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              SyncService.startSync(NotebookPublishedActivity.this,
                  new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL),
                  "auto sync after publishing to business" + getClass().getName());

              // The caller receives EXTRA_IS_PUBLISHED false with RESULT_OK; dialogs are removed
              // before finish so none stays attached to the closing window.
              published = false;
              Intent i = new Intent();
              i.putExtra("EXTRA_IS_PUBLISHED", false);
              setResult(Activity.RESULT_OK, i);
              betterRemoveAllDialogs();
              finish();
            }
          });
        }
        catch (Exception e)
        {
          runOnUiThread(new ShowLoadErrorRunnable(NotebookPublishedActivity.this));
        }
      }
    }).start();
  }

  @Override
  public String getGAName()
  {
    return "NotebookPublishedActivity";
  }

  @Override
  public String getTitleText()
  {
    return getString(R.string.publish_notebook);
  }

  @Override
  public void onActionBarHomeIconClicked()
  {
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    if (intent != null)
    {
      notebookGuid = intent.getStringExtra("EXTRA_NOTEBOOK_GUID");
      notebookName = intent.getStringExtra("EXTRA_NOTEBOOK_NAME");
    }

    setContentView(R.layout.notebook_publish_activity);
    // Three exclusive branches. No GUID shows the generic error dialog and no network shows the
    // network dialog; only otherwise are views bound and loading started. The error branches leave
    // descriptionEditText and permissionsSpinner null.
    if (TextUtils.isEmpty(notebookGuid))
    {
      betterShowDialog(1276);
    }
    else if (NetworkUtils.isNetworkUnreachable(this))
    {
      betterShowDialog(1279);
    }
    else
    {
      if (notebookName == null)
      {
        new Thread(new NotebookNameLoader(this)).start();
      }
      unpublishView = findViewById(R.id.unpublish);
      unpublishView.setVisibility(View.VISIBLE);
      unpublishView.setOnClickListener(new UnpublishClickListener(this));
      permissionsSpinner = (PermissionsSpinner) findViewById(R.id.permissions_spinner);
      permissionsSpinner.setOnPermissionSelectedListener(new PermissionSelectedListener(this));
      descriptionEditText = (EvernoteEditText) findViewById(R.id.description);
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      // On recreation the typed description and spinner position come from the bundle; if
      // LOADED_SI was true, the notebook is refetched without the progress dialog and without
      // posting UpdateNotebookSettingsRunnable.
      if (savedInstanceState != null)
      {
        descriptionEditText.setText(savedInstanceState.getString("NOTEBOOK_DESCRIPTION_SI"));
        permissionsSpinner.setSelection(savedInstanceState.getInt("NOTEBOOK_PERMISSION_SI"));
        if (savedInstanceState.getBoolean("LOADED_SI"))
        {
          loadBusinessNotebook(false);
        }
        else
        {
          betterShowDialog(1277);
          loadBusinessNotebook(true);
        }
      }
      else
      {
        betterShowDialog(1277);
        loadBusinessNotebook(true);
      }
    }
  }

  @Override
  public Dialog buildDialog(final int id)
  {
    // Builds a new dialog for each id this screen shows; ids not listed fall through to the base
    // class.
    Dialog d = null;
    ProgressDialog p;
    switch (id)
    {
      // loading notebook settings
      case 1277:
        LOGGER.logDebug("Showing Progress dialog", null);
        p = new ProgressDialog(this);
        p.setMessage(getString(R.string.loading_notebook_settings));
        p.setIndeterminate(true);
        // Cancelling the loading dialog, for example with back, closes the whole screen rather
        // than leaving it half loaded.
        p.setCancelable(true);
        p.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          @Override
          public void onCancel(DialogInterface dia)
          {
            LOGGER.logDebug("Dialog cancelled, so exit", null);
            finish();
          }
        });
        d = p;
        break;
      // notebook guid missing
      case 1276:
        d = buildErrorDialog(
            getString(R.string.error),
            getString(R.string.error_loading_notebook_sharing),
            getString(R.string.ok),
            true);
        break;
      // no network
      case 1279:
        LOGGER.logDebug("Showing Error dialog", null);
        d = buildErrorDialog(
            null,
            getString(R.string.notebook_sharing_error_network),
            getString(R.string.close),
            true);
        break;
      // updating share settings
      case 1280:
        LOGGER.logDebug("Showing Share update Progress dialog", null);
        p = new ProgressDialog(this);
        p.setMessage(getString(R.string.updating_share_settings));
        p.setIndeterminate(true);
        // Same cancel behaviour as the loading dialog: backing out while the update runs finishes
        // the activity.
        p.setCancelable(true);
        p.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          @Override
          public void onCancel(DialogInterface dia)
          {
            LOGGER.logDebug("Dialog cancelled, so exit", null);
            finish();
          }
        });
        d = p;
        break;
      // updating share settings failed
      case 1281:
        d = buildErrorDialog(
            getString(R.string.error),
            getString(R.string.updating_share_settings_error),
            getString(R.string.ok),
            true);
        break;
      // confirm unpublishing
      case 1285:
        d = new ENAlertDialogBuilder(this)
            .setTitle(R.string.unpublish_notebook)
            .setMessage(R.string.unpublish_notebook_confirm_desc)
            .setPositiveButton(R.string.unpublish, new DialogInterface.OnClickListener()
            {
              @Override
              public void onClick(DialogInterface dialog, int which)
              {
                // Starts the unpublish without notifying recipients, then removes this
                // confirmation dialog.
                unpublishNotebook(false);
                betterRemoveDialog(id);
              }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
              @Override
              public void onClick(DialogInterface dialog, int which)
              {
                betterRemoveDialog(id);
              }
            }).create();
        break;
      default:
        d = super.buildDialog(id);
        break;
    }
    return d;
  }

  @Override
  public int getOptionMenuResId()
  {
    return R.menu.notebook_publish_activity;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();
    if (id == R.id.save)
    {
      // Only a published notebook with a real change is saved; every other path falls through to
      // finish with the no-changes toast.
      if (published)
      {
        String description = descriptionEditText.getText().toString();
        // Counts as changed when the description is empty, when the notebook has not loaded, or
        // when either the description or the privilege differs from the loaded values. Example: a
        // loaded description "Team notes" with the same privilege and the field still reading
        // "Team notes" gives false, so the screen just closes.
        boolean changed = TextUtils.isEmpty(description)
            || businessNotebook == null
            || !(description.equals(businessNotebook.getBusinessNotebook().getNotebookDescription())
                && privilege == businessNotebook.getBusinessNotebook().getPrivilege());

        if (changed)
        {
          if (publishing)
          {
            return true;
          }
          String descriptionStr = descriptionEditText.getText().toString();
          // Validation and publishing use the sanitized text, while the change test above used the
          // raw field.
          descriptionStr = getAccount().getTextHelper().sanitize(descriptionStr);
          try
          {
            // As StatusSwitchMap fills the table, each status lands on a case. Empty text gives
            // status 3, reaching case 1 and the empty snackbar. A 250-character text gives 2 and
            // the too-long snackbar. Valid text gives 1, maps to 3, hits the default and goes on
            // to publish.
            int[] statusMap = StatusSwitchMap.ordinalMap;
            int maxDescriptionLength = SharedNotebookSession.MAX_DESCRIPTION_LENGTH;
            // status 1: valid, 2: longer than 200 characters, 3: empty
            switch (statusMap[EngineFlags.ordinal(!TextUtils.isEmpty(descriptionStr) && descriptionStr != null
                ? descriptionStr.length() > 200 ? 2 : 1
                : 3)])
            {
              case 1:
                SnackbarUtils.show(R.string.notebook_description_empty);
                return true;
              case 2:
                SnackbarUtils.show(R.string.notebook_description_too_long);
                return true;
              default:
                break;
            }
          }
          catch (Exception e)
          {
            // Any exception while validating, such as from the status lookup, shows the
            // update-failed dialog instead of publishing.
            LOGGER.logError("publishNotebook(): error encountered", e);
            betterShowDialog(1281);
            return true;
          }
          // The flag and progress dialog are set before the thread starts, so a tap arriving
          // meanwhile already sees publishing.
          publishing = true;
          betterShowDialog(1280);
          new Thread(new PublishNotebookTask(this, descriptionStr)).start();
          return true;
        }
      }
      finish();
      ToastUtils.showToastWithGravity(R.string.no_changes_made, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    AnalyticsTracker.trackPageView("/publish_settings");
  }

  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState)
  {
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putBoolean("LOADED_SI", loaded);
    // The views are null when onCreate took an error branch, so only LOADED_SI is saved then.
    if (descriptionEditText != null && permissionsSpinner != null)
    {
      savedInstanceState.putString("NOTEBOOK_DESCRIPTION_SI", descriptionEditText.getText().toString());
      savedInstanceState.putInt("NOTEBOOK_PERMISSION_SI", permissionsSpinner.getSelectedItemPosition());
    }
  }

  @Override
  public boolean isPinLockable()
  {
    return true;
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // The session exists only if some worker created it; cancel runs on a new thread, which keeps
    // any blocking it does off the UI thread.
    if (sharingHelper != null)
    {
      new Thread(new Runnable()
      {
        @Override
        public void run()
        {
          sharingHelper.cancel();
        }
      }).start();
    }
  }
}
