/*
 * Builds and shows the overflow menu for one memo as a popup window, with a layout that depends on
 * whether the memo is ordinary or in the trash. The constructor inflates the menu, picks which
 * rows are visible from the memo's state and a remote config flag, and wires each row to a private
 * action. Most actions go through a lazily created MemoActionDelegate, then close the popup and
 * call finishAfterAction, which may close the host screen and then runs the caller's onDismiss.
 * Copy and share first require a non-empty auth token and start login otherwise.
 */
package com.obnevio.lightnote.dialog

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import app.remoteconfig.ConfigManager
import com.evernote.Evernote
import com.evernote.android.room.entity.MemoRelation
import com.evernote.android.room.entity.TagStatus
import com.evernote.messaging.notesoverview.showPopupAligned
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.activity.MemoAudioNoteDetailActivity
import com.obnevio.lightnote.activity.MemoImgTextNoteDetailActivity
import com.obnevio.lightnote.activity.MemoImgTextNotePreviewActivity
import com.obnevio.lightnote.delegate.MemoActionDelegate
import com.obnevio.lightnote.ui.ReferenceNoteDetailActivity
import com.obnevio.lightnote.util.ImageLoadUtils
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.login.LoginGate
import com.obnevio.utils.ActivityTracker

/**
 * The constructor is private, so instances are made only through show, which also anchors the
 * popup on screen.
 */
class MemoMoreMenuPopup private constructor(
    val activity: Activity,
    val memoRelation: MemoRelation,
    private val hideEditAndDetail: Boolean,
    private val onDismiss: (() -> Unit)?,
    private val onMenuAction: ((MemoRelation) -> Unit)?
) : PopupWindow(activity) {

    /**
     * Inflates the menu into a FrameLayout wrapper and sets row visibility in order, so later
     * steps override earlier ones for the same row.
     */
    init {
        val contentView = FrameLayout(activity).apply {
            LayoutInflater.from(activity).inflate(R.layout.popup_light_note_more_menu, this, true)
        }
        setContentView(contentView)
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        isOutsideTouchable = true
        // A focusable popup takes key input, so the back key closes it before reaching the
        // activity.
        isFocusable = true

        // Touches on the popup window's root view are handed to TouchOutsideDismissListener
        // together with this popup.
        contentView.rootView.setOnTouchListener(TouchOutsideDismissListener(this))
        val isAudioMemo = ImageLoadUtils.isAudioMemo(memoRelation)
        contentView.findViewById<View>(R.id.view_edit).visibility = if (isAudioMemo) View.GONE else View.VISIBLE
        val memo = memoRelation.memo
        // The ordinary and trashed sections are checked separately; a memo matching neither state
        // gets neither section turned on here.
        if (memo.deleted == TagStatus.ORDINARY.value) {
            contentView.findViewById<View>(R.id.pop_view_home).visibility = View.VISIBLE
            contentView.findViewById<View>(R.id.menu_click_edit).setOnClickListener { openEditor() }
            contentView.findViewById<View>(R.id.menu_click_share).setOnClickListener { shareMemo() }
            contentView.findViewById<View>(R.id.menu_click_detail).setOnClickListener { openDetail() }
            contentView.findViewById<View>(R.id.menu_click_copy).setOnClickListener { copyMemo() }
            contentView.findViewById<View>(R.id.menu_click_delete).setOnClickListener { confirmDeleteMemo() }
            // The quote row is turned on only for memos that are not dirty; otherwise it keeps the
            // layout's own visibility.
            if (!memo.isDirty) {
                contentView.findViewById<View>(R.id.view_quote).visibility = View.VISIBLE
                contentView.findViewById<View>(R.id.view_quote).setOnClickListener { quoteMemo() }
            }
            // This runs after the audio check, so it hides the edit row even for image-text memos.
            if (hideEditAndDetail) {
                contentView.findViewById<View>(R.id.view_edit).visibility = View.GONE
                contentView.findViewById<View>(R.id.view_goto_detail).visibility = View.GONE
            }
        }
        if (memo.deleted == TagStatus.TRASHED.value) {
            contentView.findViewById<View>(R.id.pop_view_recycl).visibility = View.VISIBLE
            contentView.findViewById<View>(R.id.menu_note_recovery).setOnClickListener { recoverMemo() }
            contentView.findViewById<View>(R.id.menu_note_complete_delete).setOnClickListener { completeDeleteNote() }
        }
        // True means the copy and share rows are hidden. For example, a synced image-text memo
        // with enable_share_memo on gives false and shows both rows; an audio memo hides both
        // whatever the flag. False is the fallback when the flag is absent.
        val showCopy = memo.isNeverSynced || isAudioMemo || !ConfigManager.getInstance().getValue("enable_share_memo", false)
        contentView.findViewById<View>(R.id.view_copy).visibility = if (showCopy) View.GONE else View.VISIBLE
        contentView.findViewById<View>(R.id.view_share).visibility = if (showCopy) View.GONE else View.VISIBLE
        LightNoteTracker.track(MemoShowAction(this@MemoMoreMenuPopup))
    }

    /**
     * Declared after init, so it is still unassigned while init runs and init must not call
     * getDelegate. The unsynchronized mode relies on every caller being a click handler on the UI
     * thread.
     */
    private val delegateLazy: Lazy<MemoActionDelegate> = lazy(LazyThreadSafetyMode.NONE, MemoDelegateProvider(this))

    private fun getDelegate(): MemoActionDelegate {
        return delegateLazy.value
    }

    /**
     * Offline, only a toast appears and the popup stays open; online, the memo is removed and the
     * popup and host are closed.
     */
    private fun completeDeleteNote() {
        val overLimit = NetworkUtils.isNetworkUnavailable(Evernote.getAppContext())
        if (overLimit) {
            ToastUtils.showToast(R.string.kollector_net_error)
        }

        if (!overLimit) {
            getDelegate().removeMemo(memoRelation)
            dismiss()
            finishAfterAction()
        }
    }

    /**
     * An empty or null auth token sends the user to login instead of copying, but the popup and
     * host are closed in both paths.
     */
    private fun copyMemo() {
        val token = Global.accountManager().account.info().authToken

        val tokenRsp = !(token.isNullOrEmpty())

        if (tokenRsp) {
            getDelegate().copyMemo(memoRelation)
            dismiss()
            finishAfterAction()
            LightNoteTracker.track {
                category = "item_menu"
                action = "copy_url"
                type = "click"
                page = "item_menu"
                noteId = this@MemoMoreMenuPopup.memoRelation.memo.guid
            }
        } else {
            LoginGate.startLogin(activity, "") // 需要登录
            dismiss()
            finishAfterAction()
        }
    }

    /**
     * Deletion runs only from the dialog's callback after confirmation. The popup closes right
     * away, and finishAfterAction is not called here, so onDismiss does not run for this action.
     */
    private fun confirmDeleteMemo() {
        val message = activity.getString(R.string.memo_dialog_delete_ask)

        val dialog = MemoDeleteDialog(activity,
            message,
            { getDelegate().deleteMemo(memoRelation) })

        dialog.show()
        dismiss()
        LightNoteTracker.track {
            category = "item_menu"
            action = "delete_item"
            type = "click"
            page = "item_menu"
            noteId = this@MemoMoreMenuPopup.memoRelation.memo.guid
        }
    }

    /**
     * Finishes every tracked ReferenceNoteDetailActivity, including the host when it is one.
     */
    internal fun closeReferenceDetails() {
        ActivityTracker.instance.activityList.forEach { if (it is ReferenceNoteDetailActivity) it.finish() }
    }

    /**
     * Opens the image-text detail screen with true, where openDetail passes false for the same
     * screen.
     */
    private fun openEditor() {
        MemoImgTextNoteDetailActivity.start(activity, memoRelation.memo.guid, true)
        dismiss()
        finishAfterAction()
        LightNoteTracker.track {
            category = "item_menu"
            action = "click_edit"
            type = "click"
            page = "item_menu"
            noteId = this@MemoMoreMenuPopup.memoRelation.memo.guid
        }
    }

    /**
     * Joins the account's webPrefixUrl, the share path and the memo guid as a query parameter.
     */
    internal fun getShareUrl(): String {
        val account = Global.accountManager().account
        val info = account.info()
        return "${info.webPrefixUrl}/light-note/shareDetail?guid=${memoRelation.memo.guid}"
    }

    /**
     * Audio memos open the audio detail screen; all others open the image-text one.
     */
    private fun openDetail() {
        if (ImageLoadUtils.isAudioMemo(memoRelation)) {
            MemoAudioNoteDetailActivity.start(activity, memoRelation.memo.guid)
        } else {
            MemoImgTextNoteDetailActivity.start(activity, memoRelation.memo.guid, false)
        }
        dismiss()
        finishAfterAction()
        LightNoteTracker.track {
            category = "item_menu"
            action = "check_item_details"
            type = "click"
            page = "item_menu"
            noteId = this@MemoMoreMenuPopup.memoRelation.memo.guid
        }
    }

    /**
     * With no onMenuAction callback, the popup still closes and the click is still tracked.
     */
    private fun quoteMemo() {
        onMenuAction?.invoke(memoRelation)
        dismiss()
        finishAfterAction()
        LightNoteTracker.track(QuoteMenuClickHandler(this))
    }

    /**
     * Follows the same offline toast rule as completeDeleteNote, but restores the memo instead of
     * removing it.
     */
    private fun recoverMemo() {
        val overLimit = NetworkUtils.isNetworkUnavailable(Evernote.getAppContext())

        if (overLimit) {
            ToastUtils.showToast(R.string.kollector_net_error)
        }

        if (!overLimit) {
            getDelegate().restoreMemo(memoRelation)
            dismiss()
            finishAfterAction()
        }
    }

    /**
     * Unlike copyMemo, the login path here only dismisses, so the host stays open and onDismiss
     * does not run.
     */
    private fun shareMemo() {
        val token = Global.accountManager().account.info().authToken
        val tokenRsp = !(token.isNullOrEmpty())

        if (tokenRsp) {
            getDelegate().shareMemo(memoRelation)
            dismiss()
            finishAfterAction()
            LightNoteTracker.track(ShareMenuItemAction(this@MemoMoreMenuPopup))
        } else {
            LoginGate.startLogin(activity, "") //需要登录
            dismiss()
        }
    }

    /**
     * onDismiss is private and runs only from here, after any host-specific closing, so closing
     * the popup by touch or back key does not trigger it.
     */
    private fun finishAfterAction() {
        when (activity) {
            is MemoImgTextNotePreviewActivity -> activity.onBackPressed()
            is ReferenceNoteDetailActivity -> closeReferenceDetails()
        }
        onDismiss?.invoke()
    }

    companion object {
        fun show(
            activity: Activity,
            memoRelation: MemoRelation,
            anchorView: View,
            hideEditAndDetail: Boolean = false,
            onDismiss: (() -> Unit)? = null,
            onMenuAction: ((MemoRelation) -> Unit)? = null
        ) {
            // The dismiss callback is handed on to the popup.
            val popup = MemoMoreMenuPopup(
                activity = activity,
                memoRelation = memoRelation,
                hideEditAndDetail = hideEditAndDetail,
                onDismiss = onDismiss,
                onMenuAction = onMenuAction
            )

            // The popup is positioned against anchorView by showPopupAligned.
            showPopupAligned(popup, anchorView, activity)
        }
    }
}
