/*
 * Builds the popup menu for one memo, and the memo's status code decides which section appears:
 * ordinary memos get edit, share, detail, copy, delete and quote, while trashed memos get restore
 * and permanent delete. Each action goes through a lazily created MemoDelegate. Most actions then
 * dismiss the menu and call exitAndNotify, which may close the hosting screen before firing
 * onClosed. Copy and share are also limited by note type and a remote config flag. The constructor
 * is private, so instances come only from Launcher.show.
 */
package com.obnevio.lightnote.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.evernote.Evernote
import com.evernote.android.room.entity.MemoRelation
import com.evernote.android.room.entity.MemoStatus
import com.evernote.ui.helper.NetworkHelper
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.activity.MemoAudioNoteDetailActivity
import com.obnevio.lightnote.activity.MemoImgTextNoteDetailActivity
import com.obnevio.lightnote.activity.MemoImgTextNotePreviewActivity
import com.obnevio.lightnote.delegate.MemoDelegate
import com.obnevio.lightnote.ui.ReferenceNoteDetailActivity
import com.obnevio.lightnote.util.EventLogger
import com.obnevio.lightnote.util.MemoTypes
import com.obnevio.login.LoginHelper
import com.obnevio.share.dialog.ShareBaseDialog
import com.obnevio.utils.ActivityStack
import app.remoteconfig.ConfigManager

/**
 * Displays operation menu.
 */
class MemoItemMenuDialog private constructor(
    val activity: Activity,
    val memoRelation: MemoRelation,
    private val onClosed: (() -> Unit)?,
    private val onRelationAction: ((MemoRelation) -> Unit)?
) : ShareBaseDialog(activity) {
  /**
   * NONE skips synchronization, which relies on the first access happening from a click handler on
   * the UI thread.
   */
  private val delegate by lazy(LazyThreadSafetyMode.NONE) {
    MemoDelegate.createInstance(activity)
  }

  /**
   * A preview host is closed through onBackPressed. A reference-detail host closes every reference
   * screen on the stack. Any other host stays open. onClosed runs in all three cases, after any
   * closing.
   */
  private fun exitAndNotify() {
    if (activity is MemoImgTextNotePreviewActivity) {
      activity.onBackPressed()
    } else if (activity is ReferenceNoteDetailActivity) {
      finishReferenceActivities()
    }
    onClosed?.invoke()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.dialog_light_note_more_menu)
    val isAudioType = MemoTypes.isAudio(memoRelation)

    //音频/录音不显示编辑菜单
    findViewById<LinearLayout>(R.id.view_edit).isVisible = !isAudioType

    // If the status is neither ORDINARY nor TRASHED, this block makes neither section visible.
    with(memoRelation.memo) {
      if (statusCode == MemoStatus.ORDINARY.value) {
        findViewById<LinearLayout>(R.id.pop_view_home).isVisible = true
        findViewById<TextView>(R.id.menu_click_edit).setOnClickListener {
          onEditClick()
        }
        findViewById<TextView>(R.id.menu_click_share).setOnClickListener {
          // Shares a web link built from the account's web UI URL and the memo guid, using the
          // LINK share type.
          ShareMemo(
              ShareMemo.ShareType.LINK,
              activity,
              buildShareUrl()
          ).prepare()
        }
        findViewById<TextView>(R.id.menu_click_detail).setOnClickListener {
          onOpenNoteClick()
        }
        findViewById<TextView>(R.id.menu_click_copy).setOnClickListener {
          onCopyClick()
        }
        findViewById<TextView>(R.id.menu_click_delete).setOnClickListener {
          onDeleteClick()
        }
        // The quote entry is made visible only for memos that are not already quoted.
        if(!isQuoted){
          findViewById<LinearLayout>(R.id.view_quote).isVisible = true
          findViewById<LinearLayout>(R.id.view_quote).setOnClickListener {
            onOpenDetailClick()
          }
        }
      }
      if (statusCode == MemoStatus.TRASHED.value) {
        findViewById<LinearLayout>(R.id.pop_view_recycl).isVisible = true
        findViewById<TextView>(R.id.menu_note_recovery).setOnClickListener {
          onMoveClick()
        }
        findViewById<TextView>(R.id.menu_note_complete_delete).setOnClickListener {
          // The menu is dismissed at once, before the user answers. On confirmation the memo is
          // deleted for good and the reference screens are finished, but onClosed is not invoked
          // on this path.
          MemoDeleteDialog(activity, context.getString(R.string.msg_delete_memo_in_trash), DeleteAskCallback {
            delegate.deleteMemo(memoRelation)
            finishReferenceActivities()
          }).show()
          dismiss()
        }
      }
    }

    // 复制与分享入口受笔记类型和远程配置开关控制
    val enableCopy =  if(memoRelation.memo.isPlainText || isAudioType) false else (ConfigManager.getInstance().getValue("enable_share_memo",false) as Boolean)
    // Plain-text and audio memos never get copy or share. For any other memo, the
    // "enable_share_memo" flag decides and defaults to false, so an image memo with the flag set
    // to true shows the divider, the copy item and the share row.
    findViewById<View>(R.id.divider_copy).isVisible  = enableCopy
    findViewById<TextView>(R.id.menu_click_copy).isVisible  = enableCopy
    findViewById<LinearLayout>(R.id.view_share).isVisible = enableCopy

    // Records that the menu was shown, tagged with the memo guid.
    EventLogger.log {
      event("item_menu", "page_shown", "show", "item_menu")
      memoGuid(memoRelation.memo.guid)
    }
  }

  /**
   * Editing needs a network connection. When offline, only a toast appears and the menu stays
   * open.
   */
  private fun onEditClick() {
    if (NetworkHelper.isNetworkUnavailable(Evernote.getAppContext())) {
      ToastUtils.showToast(R.string.kollector_net_error)
    } else {
      delegate.editMemo(memoRelation)
      dismiss()
      exitAndNotify()
    }
  }

  /**
   * An empty or null auth token sends the user to login instead of copying. In both branches the
   * menu closes and exitAndNotify runs, but the copy event is logged only after an actual copy.
   */
  private fun onCopyClick() {
    //首先判断是否登录，未登录则点打开登录界面
    val entId = Global.accountManager().account.info().authToken
    if (entId.isNullOrEmpty()) {
      LoginHelper.openLogin(activity, "")
      dismiss()
      exitAndNotify()
    } else {
      delegate.copyMemo(memoRelation)
      dismiss()
      exitAndNotify()
      EventLogger.log {
        memoEvent("item_menu", "click","item_menu", "copy", "memo", memoRelation.memo.guid)
      }
    }
  }

  /**
   * The menu closes right away and the click is logged whatever the user answers. Trashing happens
   * only if the confirmation is accepted, through onTrashClick.
   */
  private fun onDeleteClick() {
    MemoDeleteDialog(activity, context.getString(R.string.memo_dialog_delete_ask), DeleteAskCallback {
      onTrashClick()
    }).show()
    dismiss()
    EventLogger.log {
      memoEvent("item_menu", "click","item_menu", "delete", "memo", memoRelation.memo.guid)
    }
  }

  /**
   * Backs the recovery item in the trash section and, like edit, refuses to act while offline.
   */
  private fun onMoveClick() {
    if (NetworkHelper.isNetworkUnavailable(Evernote.getAppContext())) {
      ToastUtils.showToast(R.string.kollector_net_error)
    } else {
      delegate.moveMemo(memoRelation)
      dismiss()
      exitAndNotify()
    }
  }

  /**
   * Opens the image/text detail screen with the flag set to true, whereas plain detail viewing
   * passes false.
   */
  private fun onOpenDetailClick() {

    MemoImgTextNoteDetailActivity.start(activity, memoRelation.memo.guid, true)
    dismiss()
    exitAndNotify()
    EventLogger.log {
      memoEvent("item_menu", "click", "item_menu", "note_quote", "memo", memoRelation.memo.guid)
    }
  }

  /**
   * Audio memos open the audio detail screen, and every other memo opens the image/text detail
   * screen.
   */
  private fun onOpenNoteClick() {
    if(MemoTypes.isAudio(memoRelation)) {
      MemoAudioNoteDetailActivity.start(activity, memoRelation.memo.guid)
    } else {
      MemoImgTextNoteDetailActivity.start(activity, memoRelation.memo.guid, false)
    }
    dismiss()
    exitAndNotify()
    EventLogger.log {
      memoEvent("item_menu", "click", "item_menu", "show_detail", "memo", memoRelation.memo.guid)
    }
  }

  /**
   * Unlike onCopyClick, the not-logged-in branch only dismisses the menu, so exitAndNotify and
   * onClosed are skipped.
   */
  private fun onTrashClick() {
    //首先判断是否登录，未登录则点打开登录界面
    val entId = Global.accountManager().account.info().authToken
    if (entId.isNullOrEmpty()) {
      LoginHelper.openLogin(activity, "")
      dismiss()
    } else {
      delegate.trashMemo(memoRelation)
      dismiss()
      exitAndNotify()
      EventLogger.log {
        memoEvent("item_menu", "click","item_menu", "trash", "memo", memoRelation.memo.guid)
      }
    }
  }

  private fun onCustomClick() {
    onRelationAction?.invoke(memoRelation)
    dismiss()
    exitAndNotify()
    EventLogger.log {
      event("item_recent_menu", "click", "memo", "cancel_label")
      memoGuid(memoRelation.memo.guid)
    }
  }

  /**
   * Finishes every ReferenceNoteDetailActivity held in ActivityStack, not only the one hosting
   * this dialog.
   */
  private fun finishReferenceActivities() {
    ActivityStack.instance.activities.forEach {
      if (it is ReferenceNoteDetailActivity) {
        it.finish()
      }
    }
  }

  /**
   * For example, base "<base>" and guid "abc" give "<base>/light-note/shareDetail?guid=abc".
   */
  private fun buildShareUrl(): String {
    val entWebUrl: String = Global.accountManager().account.info().bootstrapWebUiUrl
    val res = StringBuilder("$entWebUrl/light-note/shareDetail?")
    res.append("guid=")
    res.append(memoRelation.memo.guid)
    return res.toString()
  }

  companion object Launcher {
    /**
     * onRelationAction defaults to null, so callers that do not need it can leave it out.
     */
    fun show(activity: Activity, memoRelation: MemoRelation, onClosed: (() -> Unit)?, onRelationAction: ((MemoRelation) -> Unit)? = null) {
      MemoItemMenuDialog(activity, memoRelation, onClosed, onRelationAction).show()
    }
  }
}
