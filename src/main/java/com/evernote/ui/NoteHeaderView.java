/*
 * Builds the header shown above a note: it inflates a phone or tablet layout, embeds a portrait
 * fragment, and holds the title editor, the notebook or workspace label, the tag button and count,
 * a shared-note label, and the graph and link entries. Deleted state, permissions and move
 * restrictions feed updateSectionVisibility, which enables or disables the notebook and tag click
 * groups, while onTagsUpdated and setTagSectionVisibility decide which tag views show. Sharing
 * state arrives two ways: refreshSharing subscribes to a Single and applies its result on the main
 * thread, and an RxBus subscription receives privilege lists that set the member count and whether
 * the current user is the sharer. setReminderMenuItemClickListener must run before
 * updateReminderMenu or dismissReminderMenu, which use the popup it creates.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import bus.RxBus;
import com.evernote.client.Account;
import com.evernote.help.ClickThrottle;
import com.evernote.note.Reminder;
import com.evernote.AppPrefs;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.ui.note.NoteRtePortraitFragment;
import com.evernote.ui.note.history.VersionDetailFragment;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.ui.widget.EvernoteTextView;
import com.evernote.util.BackgroundRunner;
import com.evernote.util.DeviceUtils;
import com.evernote.util.Global;
import com.evernote.util.LocaleUtil;
import com.evernote.util.TextHighlightUtil;
import com.obnevio.lightnote.R;
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList;
import com.obnevio.rxbus.RxBusSubscribe;
import content.ContentClasses;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import app.log.AppLogger;
import app.note.SharingRestrictions;
import views.ClickableGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Many fields this class assigns or reads, such as titleView, permissions, noteCursor,
 * originalTags and noteGuid, are inherited from NoteTagsBaseView.
 */
@SuppressLint("ViewConstructor")
public class NoteHeaderView extends NoteTagsBaseView {
  protected static final AppLogger LOG = new AppLogger("NoteHeaderView", null);
  private final EvernoteEditText titleEditText;
  private final LinearLayout goVocabularyCard;
  private final FrameLayout portraitFrame;
  /**
   * Stays null until setReminderMenuItemClickListener runs, and both updateReminderMenu and
   * dismissReminderMenu dereference it without a check.
   */
  private PopupMenu reminderPopupMenu = null;
  private NoteRtePortraitFragment portraitFragment;
  /**
   * One throttle is shared by the tag, graph and link handlers, so a click accepted on any of them
   * marks it used and blocks the others until isReady returns true again.
   */
  private ClickThrottle clickThrottle = new ClickThrottle(1000L);
  /**
   * Starts true and becomes false only when a privilege list arrives whose first membership names
   * a sharer other than the current account.
   */
  private boolean sharePrivilegeValid = true;

  public NoteHeaderView(Activity activity, EvernoteFragment fragment, @NonNull Account account, @NonNull OnClickListener locationListener) {
    super(activity, fragment, account);
    new SimpleDateFormat("MMM dd\nyyyy", LocaleUtil.getCurrentLocale());
    new SimpleDateFormat("MMM\ndd", LocaleUtil.getCurrentLocale());
    new SimpleDateFormat("MMM dd yyyy", LocaleUtil.getCurrentLocale());
    new SimpleDateFormat("MMM dd", LocaleUtil.getCurrentLocale());
    // Only the exact setting value "24" selects 24-hour time; a null or "12" value falls through
    // to the 12-hour patterns.
    boolean hour24 = "24".equals(Settings.System.getString(activity.getContentResolver(), Settings.System.TIME_12_24));
    if (hour24) {
      new SimpleDateFormat("HH:mm", LocaleUtil.getCurrentLocale());
    } else if (DeviceUtils.isTablet()) {
      new SimpleDateFormat("h:mm a", LocaleUtil.getCurrentLocale());
    } else {
      new SimpleDateFormat("h:mm\na", LocaleUtil.getCurrentLocale());
    }
    LayoutInflater inflater = this.activity.getLayoutInflater();
    final View v;
    // Both layouts are inflated with this view as the root and attached, so the returned v is this
    // view and lookups through v or through this find the same children.
    if (DeviceUtils.isTablet()) {
      v = inflater.inflate(R.layout.note_header_layout_tablet, this);
    } else {
      v = inflater.inflate(R.layout.note_header_layout, this);
    }
    titleEditText = v.findViewById(R.id.title);
    goVocabularyCard = v.findViewById(R.id.go_vocabulary_card);
    portraitFrame = v.findViewById(R.id.portraitFrame);
    // The portrait fragment is added only when the context is a FragmentActivity; otherwise
    // portraitFragment stays null and the frame stays empty.
    if (getContext() instanceof FragmentActivity) {
      boolean isHistory = this.fragment instanceof VersionDetailFragment;
      portraitFragment = new NoteRtePortraitFragment();
      Bundle b = new Bundle();
      // The fragment is told it shows a history note when the hosting fragment is a
      // VersionDetailFragment.
      b.putBoolean("EXTRA_IS_HISTORY_NOTE", isHistory);
      portraitFragment.setArguments(b);
      ((FragmentActivity) getContext()).getSupportFragmentManager()
          .beginTransaction()
          .replace(R.id.portraitFrame, portraitFragment)
          .commitAllowingStateLoss();
    }
    // 设置标题、笔记本名称里的字体大小
    if (AppPrefs.TITLE_FONT_SIZE.getValue() > 0) {
      // The stored size is offset by 10 sp, so a preference value of 8 gives an 18 sp title; zero
      // or a negative value keeps the layout's size.
      titleEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppPrefs.TITLE_FONT_SIZE.getValue() + 10);
    }
    alignmentStub = findViewById(R.id.alignment_stub);
    titleView = v.findViewById(R.id.notebook_name);
    if (AppPrefs.NOTEBOOK_NAME_FONT_SIZE.getValue() > 0) {
      titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppPrefs.NOTEBOOK_NAME_FONT_SIZE.getValue() + 10);
    }
    noteLocationThumbnail = v.findViewById(R.id.note_location_thumbnail);
    businessNameView = v.findViewById(R.id.business_name);
    // The business name and its divider are toggled together in updateNotebookLabel, whose loop
    // skips either entry if the layout lacks it.
    businessNameViews = new View[] { businessNameView, v.findViewById(R.id.business_name_divider) };
    tagButton = v.findViewById(R.id.tag_button);
    smartTagContainer = v.findViewById(R.id.smart_tag);
    tagCountView = v.findViewById(R.id.tag_count);
    notebookInfoView = v.findViewById(R.id.notebook_info);
    sharedNoteView = findViewById(R.id.shared_note);
    noteGraphEnterView = findViewById(R.id.note_graph_enter);
    noteLinkEnterView = findViewById(R.id.note_link_enter);
    titleEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Walks backwards so deleting a newline never shifts characters not yet checked. Newlines
        // from typing or pasting are stripped, so "a\nb\n" becomes "ab". Each delete re-enters
        // this watcher, which may remove further newlines and shorten the text, so indices past
        // the end are skipped.
        final int sLength = s.length() - 1;
        // With title "a\nb\n", i starts at 3 and removes the trailing newline, then i = 1 removes
        // the middle one, leaving "ab".
        for (int i = sLength; i >= 0; --i) {
          if (i < s.length() && s.charAt(i) == '\n') {
            s.delete(i, i + 1);
          }
        }
      }
    });
    // The title wraps instead of scrolling sideways, and the 10000-line cap lets it grow downward
    // as far as its text needs.
    titleEditText.setHorizontallyScrolling(false);
    titleEditText.setMaxLines(10000);
    notebookInfoLayout = new ClickableGroup();
    notebookInfoLayout.addView(notebookInfoView);
    notebookInfoLayout.setFeedbackView(noteLocationThumbnail);
    tagLayout = new ClickableGroup();
    tagLayout.addViews(tagButton, tagCountView, smartTagContainer);
    tagLayout.setFeedbackView(tagButton);
    notebookInfoLayout.setOnClickListener(locationListener);
    // The notebook group starts disabled and becomes clickable only once updateSectionVisibility
    // finds no reason to hide it.
    notebookInfoLayout.setEnabled(false);
    // Registration lets RxBus deliver events to the @RxBusSubscribe method
    // fetchValidSharedPrivilegeList.
    RxBus.getInstance().register(NoteHeaderView.this);
  }

  /**
   * fetchValidSharedPrivilegeList casts this callback to NoteHeaderCallback, so any object set
   * here must be of that type.
   */
  private FetchSharedCallback sharedCallback;

  interface FetchSharedCallback {

  }

  /**
   * Result emitted by {@link #refreshObservable}.
   */
  private static final class SharedRefreshState {

  }

  /**
   * Each subscription reruns the subscribe body on the io scheduler and delivers the result or
   * error on the main thread; an exception raised in the body is passed to tryOnError.
   */
  protected final Single<SharedRefreshState> refreshObservable = RxJavaPlugins.onAssembly(
      new SingleCreate<>(new SingleOnSubscribe<SharedRefreshState>() {
        @Override
        public void subscribe(SingleEmitter<SharedRefreshState> emitter) throws Exception {
          try {
            LOG.logDebug("mRefreshObservable.call()", null);
          } catch (Exception e) {
            emitter.tryOnError(e);
          }
        }
      }))
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread());

  private final View alignmentStub;
  private final ImageView noteLocationThumbnail;
  private final TextView businessNameView;
  private final View[] businessNameViews;
  private final EvernoteTextView tagButton;
  private final FrameLayout smartTagContainer;
  private final TextView tagCountView;
  protected final View notebookInfoView;
  private TextView sharedNoteView;
  private TextView noteGraphEnterView;
  private TextView noteLinkEnterView;
  private int sharedMemberCount;
  private boolean isDeleted;
  private boolean smartTagEnabled;
  private SharingRestrictions noteMoveInfo;
  private final ClickableGroup notebookInfoLayout;
  private final ClickableGroup tagLayout;

  private Disposable refreshSubscription;

  /**
   * A null cursor or null permissions counts as hidden, as do a deleted note and locked tags or
   * content.
   */
  private boolean isHeaderHidden(@Nullable NotePermissions noteInfo) {
    return noteCursor == null
        || isDeleted
        || noteInfo == null
        || noteInfo.tagsLocked
        || noteInfo.contentLocked;
  }

  private void updateSectionVisibility() {
    // Null permissions or null move info never hide the notebook section on their own; only an
    // explicit lock, a move ban, deletion or a missing view does.
    final boolean notebookInfoHidden = isDeleted
        || notebookInfoView == null
        // Hide notebookInfoView when the notebook is locked or the note can't be moved
        || (permissions != null && permissions.notebookLocked)
        || (noteMoveInfo != null && noteMoveInfo.isNoCanMoveNote());
    notebookInfoLayout.setEnabled(!notebookInfoHidden);

    // The tag group's clickability depends only on deletion and the tag lock, not on content lock
    // or a missing cursor.
    final boolean tagSectionHidden = isDeleted
        // Hide the tag section when tags are locked
        || (permissions != null && permissions.tagsLocked);
    tagLayout.setEnabled(!tagSectionHidden);
  }

  /**
   * Refresh any non-deterministic state relating to sharing a note.
   */
  public void refreshSharing() {
    TextUtils.isEmpty(noteGuid);
    // An empty but non-null guid still goes on to refresh; only deleted notes and a null guid stop
    // here.
    if (isDeleted || noteGuid == null) {
      return;
    }
    // Disposing the previous subscription keeps an older, slower refresh from overwriting the
    // header after a newer one starts.
    if (refreshSubscription != null) {
      refreshSubscription.dispose();
    }
    refreshSubscription = refreshObservable
        .subscribe(new BiConsumer<SharedRefreshState, Throwable>() {
          @Override
          public void accept(SharedRefreshState state, Throwable error) throws Exception {
            if (error != null) {
              LOG.logError("mRefreshObservable.onErrorResumeNext() Failed to refresh sharing", error);
              return;
            }
            LOG.logDebug("mRefreshObservable.apply(): shouldRefresh:false", null);
            // A hidden header hides the tag section here, but a visible one is not re-shown;
            // showing is left to onTagsUpdated.
            if (isHeaderHidden(permissions)) {
              setTagSectionVisibility(View.GONE);
            }
            // Clearing move info leaves the notebook section governed only by deletion, the view's
            // presence and the notebook lock.
            noteMoveInfo = null;
            updateSectionVisibility();
            updateNotebookLabel();
            invalidate();
            if (fragment != null) {
              fragment.onHeaderStateChanged();
            }
          }
        });
  }

  /**
   * VISIBLE shows exactly one of the smart tag container and the tag button according to
   * smartTagEnabled; any other value hides the container and leaves tagButton as it was.
   */
  protected void setTagSectionVisibility(int visibility) {
    tagLayout.setVisibility(visibility);
    if (visibility == View.VISIBLE) {
      smartTagContainer.setVisibility(smartTagEnabled ? VISIBLE : GONE);
      tagButton.setVisibility(smartTagEnabled ? GONE : VISIBLE);
    } else {
      smartTagContainer.setVisibility(GONE);
    }
  }

  public boolean isHeaderHiddenFor(NotePermissions permission) {
    return isHeaderHidden(permission);
  }

  public void updateReminderMenu(Reminder reminder) {
    // Mark-as-done and clear are offered only for an active reminder, and the date item reads
    // change_date once a due date exists.
    reminderPopupMenu.getMenu().findItem(R.id.mark_as_done).setVisible(reminder.isActive());
    reminderPopupMenu.getMenu().findItem(R.id.clear_reminder).setVisible(reminder.isActive());
    reminderPopupMenu.getMenu().findItem(R.id.set_date)
        .setTitle(reminder.hasDueDate() ? R.string.change_date : R.string.set_date);
    reminderPopupMenu.show();
  }

  @Override
  @SuppressLint("SetTextI18n")
  protected void onTagsUpdated() {
    // Null tags mean nothing has been loaded yet, so the tag views are left untouched.
    if (originalTags == null) {
      return;
    }
    if (isHeaderHidden(permissions)) {
      setTagSectionVisibility(GONE);
    } else {
      setTagSectionVisibility(VISIBLE);
      int tagCount = originalTags.size();
      int buttonText;
      // With 3 tags the button and count are selected and the count shows "3"; with 0 tags the
      // count is emptied, hidden and unselected.
      if (tagCount > 0) {
        tagButton.setSelected(true);
        buttonText = R.string.puck_tag_new_edited;
        tagCountView.setText(tagCount + "");
        tagCountView.setVisibility(VISIBLE);
        tagCountView.setSelected(true);
      } else {
        tagButton.setSelected(false);
        tagCountView.setText("");
        tagCountView.setVisibility(GONE);
        tagCountView.setSelected(false);
        buttonText = R.string.puck_tag_new;
      }
      if (getContext() != null) {
        tagButton.setText(getContext().getString(buttonText), "");
      }
    }
  }

  @RxBusSubscribe @Keep public void fetchValidSharedPrivilegeList(FetchValidSharedPrivilegeList fetchValidSharedPrivilegeList) {
    // Only responses with code 200 and non-null data are handled; others leave the count and the
    // privilege flag unchanged.
    if (fetchValidSharedPrivilegeList.getCode() == 200) {
      FetchValidSharedPrivilegeList.DataBean data = fetchValidSharedPrivilegeList.getData();
      if (data != null) {
        int newSize = data.getMemberships().size();
        if (data.getMemberships().isEmpty()) {
          sharePrivilegeValid = true;
        } else {
          // The sharer id is compared as text with the current account's numeric user id converted
          // by String.valueOf.
          sharePrivilegeValid = (TextUtils.equals(data.getMemberships().get(0).getSharerUserId(), String.valueOf(Global.accountManager().getAccount().getUserId())));
        }
        if (sharedCallback != null) {
          app.text.TrackingTextHelper.logDebugWithInt("###### fetchValidSharedPrivilegeList newSize = ", newSize, LOG, null);
          NewNoteFragment noteFragment = ((NoteHeaderCallback) sharedCallback).fragment;
          app.text.TrackingTextHelper.logDebugWithInt("##### setFetchValidSharedCallBack sharedCount ==== ", newSize,
              NewNoteFragment.LOG, null);
          // The fragment's handler runs SharedCountRefreshTask 1000 ms later whenever a callback
          // is set, whether or not the count changed.
          noteFragment.mHandler.postDelayed(new SharedCountRefreshTask(noteFragment), 1000L);
        }
        // The fragment is notified only on a change, so a list of 2 arriving while the count is
        // already 2 triggers nothing.
        if (newSize != sharedMemberCount) {
          sharedMemberCount = newSize > 0 ? newSize : 0;
          if (fragment != null) {
            fragment.onHeaderStateChanged();
          }
        }
      }
    }
  }

  @Override
  void saveTags(ArrayList<String> tagList) {
    // The list is stored as given rather than copied, then the tag views are redrawn from it.
    originalTags = tagList;
    onTagsUpdated();
  }

  @Override
  void onInitComplete() {
    NotePermissions noteInfo = permissions;
    // These conditions match isHeaderHidden minus the deleted check, plus two content classes
    // identified by the launch key.
    boolean isSpecial = noteCursor == null
        || noteInfo == null
        || noteInfo.tagsLocked
        || noteInfo.contentLocked
        || ContentClasses.PRIMARY_SPECIAL_CLASS.getKey().equals(launchInfo.getKey())
        || ContentClasses.SECONDARY_SPECIAL_CLASS.getKey().equals(launchInfo.getKey());
    // Graph and link entries are only hidden here, never re-shown, so a later change of
    // permissions leaves them gone.
    if (isSpecial) {
      noteGraphEnterView.setVisibility(GONE);
      noteLinkEnterView.setVisibility(GONE);
    }
  }

  @Override
  protected void updateNotebookLabel() {
    boolean notebookPresent = !TextHighlightUtil.isEmpty(notebookName);
    boolean workspacePresent = !TextHighlightUtil.isEmpty(workspaceName);
    if (notebookPresent) {
      // The workspace name and spaces icon win only when a workspace name exists and the provider
      // helper places the notebook in a workspace; otherwise the notebook name and icon show.
      if (workspacePresent && account.getProviderHelper().isInWorkspace(notebookGuid, isLinkedNotebook)) {
        this.noteLocationThumbnail.setImageResource(R.drawable.vd_and_nav_spaces);
        this.titleView.setText(workspaceName);
      } else {
        this.noteLocationThumbnail.setImageResource(R.drawable.redesign_vd_notebook);
        this.titleView.setText(notebookName);
      }
      this.noteLocationThumbnail.setVisibility(View.VISIBLE);
      this.titleView.setVisibility(View.VISIBLE);
    } else {
      this.noteLocationThumbnail.setVisibility(View.GONE);
      this.titleView.setVisibility(View.GONE);
    }
    if (sharedNoteView != null) {
      // The shared-note label takes the place of a missing notebook name.
      this.sharedNoteView.setVisibility(notebookPresent ? View.GONE : View.VISIBLE);
    }
    if (alignmentStub != null) {
      // The stub shows for a restricted account without a workspace name, or whenever the
      // shared-note label is not gone.
      alignmentStub.setVisibility(
          (account.isRestricted() && !workspacePresent)
              || sharedNoteView.getVisibility() != View.GONE
              ? View.VISIBLE
              : View.GONE);
    }
    int businessNameVisibility = View.GONE;
    // The business name appears only for a restricted account whose note has a notebook name but
    // no workspace name.
    if (notebookPresent && !workspacePresent && account.isRestricted()) {
      businessNameVisibility = View.VISIBLE;
      this.businessNameView.setText(account.getInfo().getBusinessName());
    }
    for (View view : businessNameViews) {
      if (view != null) {
        view.setVisibility(businessNameVisibility);
      }
    }
  }

  //-------------------------------------------------------------------
  //------------------------ Public Methods ---------------------------
  //-------------------------------------------------------------------

  public void setSmartTagVisible(boolean visible) {
    smartTagEnabled = visible;
    // If either tag view is visible the section is recomputed with the new flag; if both are
    // hidden it stays hidden and the flag takes effect at the next VISIBLE call.
    setTagSectionVisibility(tagButton.getVisibility() == VISIBLE
        || smartTagContainer.getVisibility() == VISIBLE ? VISIBLE : GONE);
  }

  public void dismissReminderMenu() {
    reminderPopupMenu.dismiss();
  }

  public int getSharedMemberCount() {
    return sharedMemberCount;
  }

  public EvernoteEditText getTitleEditText() {
    return titleEditText;
  }

  public void setFetchValidSharedCallBack(FetchSharedCallback sharedCallback) {
    this.sharedCallback = sharedCallback;
  }

  public void setIsDeletedNote(boolean isDeleted) {
    this.isDeleted = isDeleted;
    // Marking a note deleted at once disables both the notebook and tag groups.
    updateSectionVisibility();
  }

  public void setNoteGraphClickListener(final View.OnClickListener listener) {
    // Each call replaces any earlier listener, and clicks refused by the shared throttle never
    // reach the given listener.
    noteGraphEnterView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isThrottled()) {
          return;
        }
        listener.onClick(v);
      }
    });
  }

  public void setNoteLinkClickListener(final View.OnClickListener listener) {
    noteLinkEnterView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isThrottled()) {
          return;
        }
        listener.onClick(v);
      }
    });
  }

  public void setPermissions(NotePermissions permissions) {
    this.permissions = permissions;
    // The field is set immediately, but the view update goes through
    // BackgroundRunner.runOnMainThread because it changes view state.
    BackgroundRunner.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        updateSectionVisibility();
      }
    });
  }

  public void setReminderMenuItemClickListener(PopupMenu.OnMenuItemClickListener listener) {
    // Each call builds a fresh popup anchored to the notebook name view, dropping any earlier one.
    reminderPopupMenu = new PopupMenu(activity, titleView);
    reminderPopupMenu.inflate(R.menu.note_info_reminder_menu);
    reminderPopupMenu.setOnMenuItemClickListener(listener);
  }

  public void setTagButtonClickListeners() {
    tagLayout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isThrottled()) {
          return;
        }
        // addTagListener is inherited and must be set before the first accepted click, since it is
        // called without a null check.
        addTagListener.onClick(v);
      }
    });
  }

  public TextView getNotebookNameView() {
    return this.titleView;
  }

  public LinearLayout getTagsLayout() {
    // The view is looked up on every call and is null if the inflated layout lacks this id.
    return findViewById(R.id.tags_layout);
  }

  public FrameLayout getSharingLayout() {
    return findViewById(R.id.sharing_layout);
  }

  public TextView getHeaderText() {
    return findViewById(R.id.header_text);
  }

  public FrameLayout getPortraitFrame() {
    return portraitFrame;
  }

  public int getNoteGraphEnterId() {
    return this.noteGraphEnterView.getId();
  }

  public LinearLayout getGoVocabularyCard() {
    return goVocabularyCard;
  }

  /**
   * An accepted click returns false and marks the throttle used; while it is not ready every click
   * returns true and is dropped.
   */
  protected boolean isThrottled() {
    if (!clickThrottle.isReady()) {
      return true;
    }
    clickThrottle.markUsed();
    return false;
  }

  public boolean isLoaded() {
    // The result is the inherited isPublicSharedNote flag.
    return isPublicSharedNote;
  }

  public boolean isSharePrivilegeValid() {
    return sharePrivilegeValid;
  }
}
