/*
 * Lets the user invite people by email to a notebook, collecting addresses in a bubble field
 * backed by the emails list. Addresses arrive from typing (the IME next action or the share
 * button) or from the EmailPickerFragment shown in contactsContainer. A picked contact is routed
 * through handleFragmentAction into onActivityResult, and tapping a bubble removes it. The share
 * button sets inviting, shows a non-cancelable progress dialog and hands the list to
 * ShareInviteRunnable on a worker thread. Linked notebooks first load invitation restrictions
 * through InvitationRestrictionsLoader, which calls dismissDialogs from its thread; the session
 * object is created lazily and cancelled in onDestroy.
 */
package com.evernote.ui.notebook;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.log.AppLogger;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.messages.CardManager;
import com.evernote.messages.Cards;
import com.evernote.ui.EmailPickerFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.bubblefield.BubbleField;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.ToastUtils;
import com.evernote.util.TextHighlightUtil;
import com.obnevio.lightnote.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.notestore.client.InvitationRestrictions;
import notestore.SharePrivilege;

import component.ComponentRegistry;

public class NotebookShareActivity extends EvernoteFragmentActivity
{
  protected static final AppLogger LOGGER = AppLogger.forClass(NotebookShareActivity.class);
  private RelativeLayout permissionPicker;
  private LinearLayout shareButton;

  private LinearLayout bottomContainer;
  private FrameLayout contactsContainer;
  protected TextView permissionPickerText;
  protected FrameLayout fleCardContainer;
  protected BubbleField bubbleField;
  protected EvernoteEditText messageEditText;

  protected String notebookGuid = null;

  protected String notebookName;

  protected boolean linked = false;

  /**
   * Addresses shown as bubbles and sent with the invitation; the bubble field's items are reset
   * from this list by refreshBubbleField, so direct edits to it appear only after that call.
   */
  protected ArrayList<String> emails = new ArrayList<String>();

  protected EmailPickerFragment emailPicker = null;

  /**
   * Set when the send starts; while true, the share button ignores taps.
   */
  protected boolean inviting = false;

  /**
   * Filled by InvitationRestrictionsLoader from a worker thread for linked notebooks; it stays
   * null otherwise, or if that load fails.
   */
  protected InvitationRestrictions invitationRestrictions = null;

  /** What the invited people may do; full access unless the picker says otherwise. */
  protected SharePrivilege permission = SharePrivilege.FULL_ACCESS;

  /**
   * volatile for the double-checked creation in getSharingHelper, which may run on worker threads.
   */
  protected volatile SharedNotebookSession sharingHelper;

  private final Object lock = new Object();

  PluralFormatter plurals;

  protected CardManager.MessageListener messageListener = new CardManager.MessageListener() {
    @Override
    public void refreshCard() {
      // Rebuilds the share-invite card each time it is called and swaps it into fleCardContainer;
      // a null card just empties the container. The listener passes itself as the card's listener.
      CardManager cardManager = CardManager.getInstance();
      ViewGroup card = cardManager.buildCard(NotebookShareActivity.this,
          getAccount(), NotebookShareActivity.this.messageListener,
          Cards.CardType.SHARE_NOTEBOOK_INVITE);
      if (card != null) {
        fleCardContainer.removeAllViews();
        fleCardContainer.addView(card);
      } else {
        fleCardContainer.removeAllViews();
      }
    }

    @Override
    public int getCardFlags() {
      return 0;
    }
  };

  private BubbleField.ActionListener bubbleActionListener = new BubbleField.ActionListener() {
    @Override
    public void onItemAction(Object item, View view) {
      // Items are the strings set from emails, so the cast holds; only the first case-insensitive
      // match is removed, and then the field is rebuilt from the list.
      String e = (String) item;
      for (Iterator<String> iterator = emails.iterator(); iterator.hasNext();) {
        if (e.equalsIgnoreCase(iterator.next())) {
          iterator.remove();
          break;
        }
      }
      refreshBubbleField();
    }
  };

  private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      // The IME next action commits the typed text as an address and consumes the event; other
      // actions are left to default handling.
      if (actionId == EditorInfo.IME_ACTION_NEXT) {
        addEmail(v.getText().toString());
        return true;
      }
      return false;
    }
  };

  public static void addEmailIfAbsent(List<String> emails, String email) {
    int index = -1;
    int position = 0;
    for (String e : emails) {
      if (!TextUtils.isEmpty(e) && e.equalsIgnoreCase(email)) {
        index = position;
        break;
      }
      ++position;
    }
    if (index < 0) {
      emails.add(email);
    }
  }

  protected boolean addEmail(String email) {
    email = email.trim();
    if (TextUtils.isEmpty(email)) return true;
    if (!TextHighlightUtil.isValidEmail(email)) {
      ToastUtils.showToastText(getResources().getString(R.string.invalid_email_format)
          + " " + email, Toast.LENGTH_SHORT);
      return false;
    }
    addEmailIfAbsent(emails, email);
    refreshBubbleField();
    return true;
  }

  EmailPickerFragment.ContactsListener pickerListener = new EmailPickerFragment.ContactsListener() {
    @Override
    public void onContactsUpdated() {
      if (emailPicker != null) {
        Editable editable = bubbleField.getEditableText();
        // The suggestion list is shown only while something is typed and the picker has at least
        // one contact; otherwise the bottom area returns.
        if (!TextUtils.isEmpty(editable.toString()) && emailPicker.getContactCount() > 0) {
          showContactsContainer();
        } else {
          hideContactsContainer();
        }
      }
    }
  };

  protected SharedNotebookSession getSharingHelper() throws Exception {
    // Double-checked locking, so concurrent first callers build a single session; it passes the
    // linked flag read from the intent.
    if (sharingHelper == null) {
      synchronized (lock) {
        if (sharingHelper == null) {
          sharingHelper = new SharedNotebookSession(this, getAccount(), notebookGuid, linked);
        }
      }
    }
    return sharingHelper;
  }

  @Override
  public String getGAName() {
    return "NotebookShareActivity";
  }

  /**
   * contactsContainer and bottomContainer are kept mutually exclusive: this method and
   * showContactsContainer each set both.
   */
  protected void hideContactsContainer() {
    contactsContainer.setVisibility(View.GONE);
    bottomContainer.setVisibility(View.VISIBLE);
  }

  protected void dismissDialogs() {
    // Posted to the UI thread because InvitationRestrictionsLoader calls it from its worker
    // thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        betterRemoveAllDialogs();
      }
    });
  }

  protected void showContactsContainer() {
    contactsContainer.setVisibility(View.VISIBLE);
    bottomContainer.setVisibility(View.GONE);
  }

  protected void refreshBubbleField() {
    // Clears the typed text and redraws the bubbles from emails, hiding the suggestion list since
    // nothing is typed any more.
    hideContactsContainer();
    bubbleField.setText("");
    bubbleField.setItems(emails);
    bubbleField.refreshBubbles(true);
  }

  @Override
  public String getTitleText() {
    // Null when the intent carried no name.
    return notebookName;
  }

  @Override
  public void onActionBarHomeIconClicked() {
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    plurals = ComponentRegistry.INSTANCE.getComponent(this, PluralFormatterProvider.class).getPluralFormatter();
    super.onCreate(savedInstanceState);
    setContentView(R.layout.notebook_share_activity);
    initToolbar();
    Intent intent = getIntent();
    if (intent != null) {
      notebookGuid = intent.getStringExtra("EXTRA_NOTEBOOK_GUID");
      notebookName = intent.getStringExtra("EXTRA_NOTEBOOK_NAME");
      linked = intent.getBooleanExtra("EXTRA_IS_LINKED", false);
    }

    // No GUID or no network shows an error dialog and skips all view setup, so the view fields
    // stay null on those paths.
    if (TextUtils.isEmpty(notebookGuid)) {
      betterShowDialog(1276);
    } else if (NetworkUtils.isNetworkUnreachable(this)) {
      betterShowDialog(1279);
    } else {
      if (notebookName == null) {
        new Thread(new LoadNotebookRunnable(this)).start();
      }

      permissionPicker = (RelativeLayout) findViewById(R.id.permission_picker);
      permissionPickerText = (TextView) findViewById(R.id.permission_picker_text);
      messageEditText = (EvernoteEditText) findViewById(androidx.camera.view.R.id.message);
      contactsContainer = (FrameLayout) findViewById(R.id.contacts_container);
      bottomContainer = (LinearLayout) findViewById(R.id.bottom_container);
      bubbleField = (BubbleField) findViewById(R.id.bubble_field);
      bubbleField.setInputType();
      bubbleField.setTextHint(getResources().getString(R.string.enter_email));
      bubbleField.setBubbleLayoutResource(R.layout.nb_share_bubble_item);
      TextView searchIcon = (TextView) findViewById(R.id.search);
      searchIcon.setOnClickListener(new SearchClickListener(this));

      // FLE Card
      fleCardContainer = (FrameLayout) findViewById(R.id.fle_card);
      // Fills the card slot at once; later refreshes come through the same listener.
      messageListener.refreshCard();

      // Only linked notebooks wait on restrictions. The loading dialog goes up first and the
      // loader's dismissDialogs takes it down, followed by the load-error dialog if the fetch
      // failed.
      if (linked) {
        betterShowDialog(1277);
        new Thread(new InvitationRestrictionsLoader(this)).start();
      }

      // The picker lives inside contactsContainer and reads the bubble field's edit text,
      // reporting through pickerListener; its list starts hidden.
      emailPicker = new EmailPickerFragment();
      FragmentTransaction t = getSupportFragmentManager().beginTransaction();
      t.add(R.id.contacts_container, emailPicker, "EMAIL_PICKER_FRAGMENT");
      t.commit();
      emailPicker.setListVisibility(View.GONE);
      emailPicker.setInputView(bubbleField.getEditText());
      emailPicker.setContactsListener(pickerListener);
      bubbleField.setActionListener(bubbleActionListener);
      bubbleField.setOnEditorActionListener(editorActionListener);
      bubbleField.setOnKeyListener(new BubbleKeyListener(this));
      bubbleField.addChangeListener(new BubbleChangeListener(this));
      bubbleField.setOnItemClickListener(new BubbleItemClickListener(this));
      bubbleField.getEditText().setOnFocusChangeListener(new BubbleFocusListener(this));
      permissionPicker.setOnClickListener(new PermissionPickerClickListener(this));
    }
  }

  @Override
  public Dialog buildDialog(int id) {
    Dialog d = null;
    ProgressDialog p;
    switch (id) {
      // loading notebook settings
      case 1277:
        LOGGER.logDebug("Showing Progress dialog", null);
        p = new ProgressDialog(this);
        p.setMessage(getString(R.string.loading_notebook_settings));
        p.setIndeterminate(true);
        // Backing out of the loading dialog finishes the screen.
        p.setCancelable(true);
        p.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dia) {
            LOGGER.logDebug("Dialog cancelled, so exit", null);
            finish();
          }
        });
        d = p;
        break;
      // notebook guid missing or loading failed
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
      // no dialog for this id
      case 1351:
        break;
      // sending invitations
      case 1282:
        p = new ProgressDialog(this);
        p.setMessage(getString(R.string.sending_invite));
        p.setIndeterminate(true);
        // Not cancelable, so the send cannot be abandoned from the dialog while the worker runs.
        p.setCancelable(false);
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
      // sending invitations failed
      case 1283:
        LOGGER.logDebug("Showing Error dialog", null);
        d = buildErrorDialog(
            null,
            getString(R.string.invitation_failed),
            getString(R.string.close),
            true);
        break;
      default:
        d = super.buildDialog(id);
        break;
    }
    return d;
  }

  @Override
  @Deprecated
  public View getTitleCustomView() {
    shareButton = (LinearLayout) getLayoutInflater().inflate(
        R.layout.ab_nb_share_button, null);
    shareButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // prevent multiple submission
        if (!inviting) {

          Editable e = bubbleField.getEditableText();

          // add the email still typed in the bubble field, if any
          if (e != null && !e.toString().isEmpty()) {

            // The pending text is validated exactly as typed, without trimming, and on failure
            // nothing is sent.
            if (!TextHighlightUtil.isValidEmail(e.toString())) {
              ToastUtils.showToastText(getResources().getString(
                  R.string.invalid_email_format)
                  + " " + e.toString(), Toast.LENGTH_SHORT);
              return;
            }

            // Appended straight to the list, skipping the case-insensitive duplicate check that
            // addEmail applies.
            emails.add(e.toString());
          }

          // make sure it's not empty
          if (emails == null || emails.size() == 0) {
            return;
          }

          // The flag and dialog go up before the thread starts, so a second tap is ignored at
          // once.
          inviting = true;
          betterShowDialog(1282);
          new Thread(new ShareInviteRunnable(NotebookShareActivity.this)).start();
        }
      }
    });
    return shareButton;
  }

  @Override
  public void onResume() {
    super.onResume();
    AnalyticsTracker.trackPageView("/share_notebook");
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode,
      final Intent data) {
    // Only RESULT_OK with request 1001 is handled; other results are dropped.
    switch (resultCode) {
      case Activity.RESULT_OK: {
        switch (requestCode) {
          // single email picked
          case 1001:
            // The picker result carries the contact under EMAIL_CONTACT; a null contact is
            // ignored.
            EmailPickerFragment.EmailContact email = (EmailPickerFragment.EmailContact) data
                .getExtras().getParcelable("EMAIL_CONTACT");
            if (email == null) {
              break;
            }
            if (TextHighlightUtil.isValidEmail(email.email)) {
              // Valid picks are appended as given and the bubbles redrawn; invalid ones only raise
              // a toast.
              emails.add(email.email);
              refreshBubbleField();
            } else {
              ToastUtils.showToastText(getResources().getString(
                  R.string.invalid_email_format)
                  + " " + email.email, Toast.LENGTH_SHORT);
            }
            break;
        }
      }
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back first closes an open suggestion list and only otherwise reaches the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK && contactsContainer.getVisibility() == View.VISIBLE) {
      hideContactsContainer();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void handleFragmentAction(Fragment fragment, Intent intent,
      int command, Bundle extras) {
    try {
      // A finished picker is turned into an onActivityResult call with request code 1001 and the
      // fragment's own result code and intent. Any exception here is swallowed, so a malformed
      // result does nothing.
      if (fragment instanceof EmailPickerFragment
          && "ACTION_FRAGMENT_FINISHED".equals(intent.getAction())) {
        hideContactsContainer();
        EmailPickerFragment f = (EmailPickerFragment) fragment;
        onActivityResult(1001,
            f.getResultCode(), f.getResultIntent());
      } else {
        super.handleFragmentAction(fragment, intent, command, extras);
      }
    } catch (Exception e) {
      // ignore
    }
  }

  @Override
  public boolean isPinLockable() {
    return true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancels the session on a new thread, and only if a worker ever created it.
    if (sharingHelper != null) {
      new Thread(new Runnable() {
        @Override
        public void run() {
          sharingHelper.cancel();
        }
      }).start();
    }
  }
}
