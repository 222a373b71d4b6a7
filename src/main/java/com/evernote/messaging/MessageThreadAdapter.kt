/*
 * Feeds a ListView with a chat thread. Message groups are flattened so that each group takes one
 * timestamp row plus one row per message item. Each row is typed as an outgoing or incoming
 * bubble, a time pill, a rename or identity change, or an inbound or outbound share of notes and
 * notebooks. The constructor and updateData load the groups, append locally queued pending
 * messages, and index participants in two lookup tiers that resolve sender names and avatars.
 * getView picks a layout by getItemViewType and reuses recycled rows through holder objects. Its
 * click listeners read the message and status views back from view tags keyed by the companion's
 * resource ids. Each bound server message raises a read mark that is sent from a background
 * thread, and resend, delete and attachment opening also run off the main thread.
 */
package com.evernote.messaging

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.collection.LongSparseArray
import androidx.core.content.ContextCompat
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.Account
import com.evernote.client.MessageSyncService
import com.evernote.client.PendingMessage
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.ClipboardUtil
import com.evernote.util.DateTimeUtils
import com.evernote.util.ToastUtils
import com.evernote.util.ViewBackgrounds
import com.obnevio.lightnote.R
import component.ComponentRegistry
import app.log.AppLogger
import messages.Attachment
import attachment.AttachmentType
import messagestore.ChangeType
import messages.Message
import messagestore.MessageThread
import messagesync.FailType
import space.link.LinkUtils.SingleNoteShare
import theme.ThemeUtils
import tooltip.ToolTipPopup
import java.util.Collections

/**
 * Holds the flattened groups in items, the two participant tiers and the read mark. Every
 * constructor argument except chatFragment, context and inTaskIgnoreDuplicates may be null and is
 * then treated as empty or absent.
 */
open class MessageThreadAdapter(
    chatFragment: MessageThreadChatFragment,
    context: Context,
    messageThread: MessageThread?,
    messages: List<MessageGroup>?,
    pendingMessages: List<PendingMessage>?,
    participants: List<MessageParticipant>?,
    senderNames: List<String>?,
    inTaskIgnoreDuplicates: Boolean,
    allParticipants: Collection<MessageParticipant>?
) : BaseAdapter() {
    protected lateinit var chatFragment: MessageThreadChatFragment
    protected lateinit var account: Account
    protected lateinit var context: Context
    private var pluralsFormatter: PluralFormatter? = null
    /**
     * Main-looper handler. markRead posts its runnable here, and the same handler is passed to
     * AttachmentOpener.
     */
    private var handler: Handler? = null
    /**
     * The current account's user id. A sender or changer id equal to it selects the outbound
     * layouts and the first-person texts.
     */
    private var selfUserId = 0
    private var typePrimaryColor = 0
    private var msgErrorColor = 0
    /**
     * Left margin given to an incoming bubble whose avatar is hidden, so it still lines up with
     * the bubble in its run that shows one.
     */
    private var noAvatarMargin = 0
    private var bubbleArrowOffset = 0
    private var differentContactsMargin = 0
    private var attachmentPadding = 0
    private var firstTimestampPaddingTop = 0
    private var otherTimestampPaddingTop = 0
    protected var messageThread: MessageThread? = null
    /**
     * Highest message id known to be read. markRead only moves it upward, and updateData only
     * replaces it with a value that is not lower.
     */
    protected var lastReadMessageId: Long = 0
    /**
     * Id of the inner thread record. It stays 0 until a thread with isSetMessageThread is given,
     * and it is passed along when a shared note or notebook is opened.
     */
    protected var messageThreadId: Long = 0
    private var inflater: LayoutInflater? = null
    /**
     * Message groups in display order; every adapter position is derived from this list. In
     * getItem's walk, each group spans its item count plus one position for its timestamp.
     */
    private var items: MutableList<MessageGroup>? = null

    // list of other users' names; same index as messageList
    private var senderNames: List<String>? = null
    /**
     * Non-null while a read-mark post is queued on the handler. markRead checks it so that only
     * one post is queued at a time.
     */
    protected var markReadRunnable: Runnable? = null
    /**
     * Ids of blocked senders' messages that the user tapped to show. The set is never cleared,
     * including by updateData, so a revealed message stays visible after a reload.
     */
    protected val revealedMessageIds: MutableSet<Long?> = HashSet<Long?>()
    protected lateinit var noteOpener: AttachmentOpener

    /**
     * Participants from the participants argument, keyed by user id. This tier is checked before
     * participantsById, and its size also decides whether blocked messages are collapsed.
     */
    private val messagesById: MutableMap<Int?, MessageParticipant?> = HashMap<Int?, MessageParticipant?>()
    /**
     * The same participants keyed by messageId; the identity-change row looks here before
     * participantsByMessageId.
     */
    private val messagesByMessageId = LongSparseArray<MessageParticipant?>()

    /**
     * Participants in argument order. A participant's index here picks its fallback name from
     * senderNames.
     */
    private val messageList: MutableList<MessageParticipant?> = ArrayList<MessageParticipant?>()

    /**
     * Participants from allParticipants keyed by user id, with id 0 left out. It is the fallback
     * tier when messagesById has no match.
     */
    private val participantsById = SparseArray<MessageParticipant?>()
    private val participantsByMessageId = LongSparseArray<MessageParticipant?>()
    /**
     * Bound to bubbles that are neither pending nor permanently failed. It only reads the message
     * tag and logs when the tag is missing.
     */
    private val tagClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            val tag = v.getTag(messageTagKey)
            if (tag is Message) {
                tag.id
            } else {
                LOG.logWarn("onClick() - Message in view tag was null", null)
            }
        }
    }
    /**
     * Copies the formatted body of the tagged message to the clipboard and toasts the outcome. It
     * returns true, consuming the press, whenever a message tag is present, even if the copy
     * failed; without a tag it returns false.
     */
    private val longClickListener = object : View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            val tag = v.getTag(messageTagKey)
            var success = false
            if (tag is Message) {
                // Formatted the same way as the bubble text, so the copied text matches what is
                // shown.
                var text = account.getMessageUtil().formatMessageBody(tag.body).toString()
                if (!TextUtils.isEmpty(text)) {
                    val cm = ClipboardUtil.getClipboardManager(context)
                    if (cm != null) {
                        // A NullPointerException while setting the clipboard text is swallowed and
                        // leaves success false. An empty body or a missing clipboard manager does
                        // the same, and each case leads to the failure toast below.
                        try {
                            cm.text = text
                            ToastUtils.showToastWithGravity(R.string.clipboard_copy_success, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY)
                            success = true
                        } catch (ignored: NullPointerException) {
                        }
                    }
                }
                if (!success) {
                    ToastUtils.showToastWithGravity(R.string.operation_failed, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY)
                }
            } else {
                LOG.logWarn("onLongClick() - Message in view tag was null", null)
                return false
            }
            return true
        }
    }
    /**
     * Opens a tapped attachment. Notes go through AttachmentOpener.viewNote, notebooks are started
     * inline with the same openingGuids guard, and other attachment types do nothing.
     */
    private val attachmentClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            val attachment = v.tag as Attachment?
            if (attachment == null) {
                LOG.logWarn("onClick() - Message in view tag was null", null)
                return
            }
            // The note path passes messageThreadId, so a thread id of 0 is passed when no inner
            // thread record was given.
            if (attachment.type == AttachmentType.NOTE) {
                noteOpener.viewNote(
                    SingleNoteShare(attachment.guid, attachment.shardId, attachment.noteStoreUrl, attachment.userId),
                    messageThreadId
                )
            } else if (attachment.type == AttachmentType.NOTEBOOK) {
                val opener = noteOpener
                val threadId = messageThreadId
                val guid = attachment.guid
                val notebookShare =
                    SingleNoteShare(guid, attachment.shardId, attachment.noteStoreUrl, attachment.userId)
                // A repeat tap on a guid that is already being opened is ignored. The guid is
                // added before the thread starts, so a tap handled after this one sees it.
                if (opener.openingGuids.contains(guid)) {
                    LOG.logWarn("viewNotebook: already attempting to open, ignore", null)
                } else {
                    LOG.logInfo("viewNotebook: " + guid, null)
                    opener.openingGuids.add(guid)
                    NotebookOpenThread(opener, notebookShare, threadId).start()
                }
            }
        }
    }

    /**
     * Handles a long press on an attachment shared in a chat message.
     */
    private val attachmentLongClickListener: View.OnLongClickListener = object : View.OnLongClickListener {
        // Returns false, leaving the press unconsumed, when the view carries no attachment.
        override fun onLongClick(v: View): Boolean {
            val tag = v.tag as Attachment?
            if (tag == null) {
                LOG.logWarn("onLongClick() - Message in view tag was null", null)
                return false
            }
            // The pressed view is passed along with the fragment and the attachment, so the task
            // has the view the press came from.
            AttachmentLongClickTask(chatFragment, tag, v).execute()
            return true
        }
    }
    /**
     * Retries a pending message. The status label, its background and the resend icon found in the
     * clicked view's tags switch to the sending look at once, then a background thread resets the
     * send attempts and refreshes the list. Tags that were not set are skipped. Bubbles tag only
     * the status view and message, while outbound share rows tag all four.
     */
    private val resendClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            val statusView = v.getTag(statusTagKey) as TextView?
            if (statusView != null) {
                statusView.setText(R.string.sending)
            }
            val statusBg = v.getTag(statusBgTagKey) as View?
            if (statusBg != null) {
                ViewBackgrounds.setRoundedBackground(
                    statusBg,
                    ThemeUtils.getThemeColor(context, R.attr.accentGreen),
                    NetworkUtils.dpToPx(4f),
                    false,
                    false,
                    true,
                    true
                )
            }
            // outbound reshare messages
            val resendIcon = v.getTag(resendIconTagKey) as View?
            if (resendIcon != null) {
                resendIcon.visibility = View.GONE
            }
            // Without a message tag there is nothing to reset, so the list is only refreshed to
            // redraw the row.
            val message = v.getTag(messageTagKey) as PendingMessage?
            if (message == null) {
                chatFragment.refreshList()
                return
            }
            val messageId = message.id
            // The reset runs on its own thread, off the main thread, and refreshList is called
            // from that thread.
            object : Thread() {
                override fun run() {
                    try {
                        // A negative id is logged and skipped. refreshList still runs in finally,
                        // so the optimistic sending look is redrawn from the reloaded list either
                        // way.
                        if (messageId >= 0) {
                            MessageSyncService.resetSendAttempts(account, messageId, 0, FailType.NONE, true)
                        } else {
                            LOG.logError("Error resetting send count on message - no message id", null)
                        }
                    } catch (e: Exception) {
                        LOG.logError("Error resetting send count on message", e)
                    } finally {
                        chatFragment.refreshList()
                    }
                }
            }.start()
        }
    }
    /**
     * Deletes a permanently failed pending message on a background thread. A view with no message
     * tag yields id -1, which is logged instead of deleted.
     */
    private val deleteClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            val message = v.getTag(messageTagKey) as PendingMessage?
            val messageId = if (message == null) -1 else message.id
            object : Thread() {
                override fun run() {
                    var deleteFailed = true
                    try {
                        if (messageId >= 0) {
                            // The returned row count decides the outcome. Zero rows deleted, a
                            // negative id or any exception leaves deleteFailed true and shows the
                            // error toast in finally.
                            val deletedMessages: Int = MessageSyncService.deletePendingMessage(account, messageId)
                            chatFragment.reloadMessages(false)
                            if (deletedMessages > 0) {
                                deleteFailed = false
                            }
                        } else {
                            LOG.logError("Error delete message, no message id", null)
                        }
                        // Share messages also report the deletion, with their thread id, to
                        // onReshareMessageDeleted.
                        if (message!!.isReshareMessage) {
                            account.getMessageUtil().onReshareMessageDeleted(message.messageThreadId)
                        }
                    } catch (e: Exception) {
                        LOG.logError("Error delete message", e)
                    } finally {
                        if (deleteFailed) {
                            ToastUtils.showToastWithGravity(R.string.error_deleting_message, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY)
                        }
                    }
                }
            }.start()
        }
    }
    /**
     * Attached to avatars; a click only logs an error.
     */
    private val detailsClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            LOG.logError("mDetailsClickListener/onClick - unhandled click!!!", null)
        }
    }

    /**
     * Order matters here. account and items are assigned before pending messages are appended,
     * because addPendingMessage reads both.
     */
    init {
        this.chatFragment = chatFragment
        this.account = chatFragment.account
        this.context = context
        pluralsFormatter = ComponentRegistry.get(
            context,
            PluralFormatterProvider::class.java
        ).pluralFormatter
        handler = Handler(Looper.getMainLooper())
        val res = context.resources
        typePrimaryColor = ThemeUtils.getThemeColor(context, R.attr.typePrimary)
        msgErrorColor = ThemeUtils.getThemeColor(context, R.attr.msgError)
        this.messageThread = messageThread
        // A null thread leaves both the read mark and the thread id at 0, and markRead then
        // returns at once for every id.
        if (messageThread != null) {
            this.lastReadMessageId = messageThread.lastReadMessageId
            if (messageThread.isSetMessageThread) {
                this.messageThreadId = messageThread.messageThread.id
            }
        }
        this.inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
        if (messages == null) {
            this.items = ArrayList<MessageGroup>()
        } else {
            // The groups are copied into a new list, so appending a new group does not change the
            // caller's list. Items added to an existing last group do go into that shared group
            // object.
            this.items = ArrayList<MessageGroup>(messages)
        }
        // Each pending message is appended after the loaded groups, joining the last group or
        // opening a new one. Each append also notifies observers.
        if (pendingMessages != null) {
            for (pendingMessage in pendingMessages) {
                addPendingMessage(pendingMessage)
            }
        }

        // Both participant tiers are filled here and rebuilt the same way by updateData.
        if (participants != null) {
            for (participant in participants) {
                messagesById.put(participant.id, participant)
                messagesByMessageId.put(participant.messageId, participant)
                messageList.add(participant)
            }
        }
        if (allParticipants != null) {
            for (participant in allParticipants) {
                // A participant with id 0 is indexed only by messageId, never by user id.
                if (participant.id != 0) {
                    participantsById.put(participant.id, participant)
                }
                participantsByMessageId.put(participant.messageId, participant)
            }
        }
        this.senderNames = senderNames
        this.selfUserId = account.userId
        // Dimensions are converted to pixels and truncated with toInt; the companion's paddings
        // use getDimensionPixelOffset instead.
        this.noAvatarMargin = res.getDimension(R.dimen.no_avatar_margin).toInt()
        this.bubbleArrowOffset = res.getDimension(R.dimen.bubble_arrow_offset).toInt()
        this.differentContactsMargin = res.getDimension(R.dimen.different_contacts_margin).toInt()
        this.attachmentPadding = res.getDimension(R.dimen.message_attachment_padding).toInt()
        this.firstTimestampPaddingTop = res.getDimension(R.dimen.message_first_timestamp_padding_top).toInt()
        this.otherTimestampPaddingTop = res.getDimension(R.dimen.message_other_timestamp_padding_top).toInt()

        // Created after the handler, which the opener passes on when opening notes and notebooks.
        this.noteOpener = AttachmentOpener(account, chatFragment.getHostFragment(), handler, inTaskIgnoreDuplicates)
    }

    /**
     * This method takes in a view and applies top padding to it. The topPadding value depends on the previous message
     * item.
     *
     * @param position position of the item the view is shown for
     * @param v target view to apply the topPadding
     */
    private fun applyTopPadding(position: Int, v: View) {
        // At position 0 there is no previous row, so it is treated like an incoming message and
        // gets topPaddingWithMessage. Any other previous row type, such as another change row or a
        // share, gets topPaddingDefault.
        val prevItemViewType = if (position > 0) getItemViewType(position - 1) else MessageViewType.INBOUND_MSG
        if (prevItemViewType == MessageViewType.INBOUND_MSG || prevItemViewType == MessageViewType.OUTBOUND_MSG) {
            v.setPadding(v.getPaddingLeft(), topPaddingWithMessage, v.getPaddingRight(), v.getPaddingBottom())
        } else if (prevItemViewType == MessageViewType.TIME_PILL) {
            // time pill needs a special top padding
            v.setPadding(v.getPaddingLeft(), topPaddingWithTimePill, v.getPaddingRight(), v.getPaddingBottom())
        } else {
            v.setPadding(v.getPaddingLeft(), topPaddingDefault, v.getPaddingRight(), v.getPaddingBottom())
        }
    }

    /**
     * Looks a user up in the participants tier first, then in the allParticipants tier. Id 0
     * always yields null, and an unknown id also yields null.
     */
    private fun getParticipant(userId: Int): MessageParticipant? {
        if (userId == 0) {
            return null
        }
        var participant = messagesById.get(userId)
        if (participant == null) {
            participant = participantsById.get(userId)
        }
        return participant
    }

    /**
     * Delegates naming to the message util, which is also called with null for participants that
     * could not be found.
     */
    private fun getParticipantName(participant: MessageParticipant?): String {
        return account.getMessageUtil().getParticipantName(this.context, participant)
    }

    /**
     * Binds an incoming or outgoing message bubble. A recycled view keeps everything set on it by
     * its last bind, so every visibility, listener, tag and margin that can vary is set again on
     * each call. Grouping with the previous and next items drives the background shape, avatar,
     * sender name and spacing.
     */
    private fun getBubbleView(position: Int, convertView: View?, parent: ViewGroup, isSent: Boolean): View {
        var message = (getItem(position) as MessageItem).message

        var pendingMessage: PendingMessage? = null
        // Pending messages keep a typed reference so their send state can be read below; message
        // itself is unchanged.
        if (message is PendingMessage) {
            pendingMessage = message
            message = pendingMessage
        }

        val holder: BubbleHolder
        val v: View

        // A new row inflates the send or receive layout and caches its child views in a holder
        // stored as the view's tag.
        if (convertView == null) {
            if (isSent) {
                v = inflater!!.inflate(R.layout.message_bubble_send, parent, false)
                val sentHolder: SentBubbleHolder = SentBubbleHolder()
                holder = sentHolder
                sentHolder.resendButton = v.findViewById<View>(R.id.resend_button)
                sentHolder.resendIcon = sentHolder.resendButton.findViewById<TextView>(R.id.resend_icon)
                holder.statusView = v.findViewById<TextView>(R.id.status)
            } else {
                v = inflater!!.inflate(R.layout.message_bubble_receive, parent, false)
                val recvHolder = ReceivedBubbleHolder()
                holder = recvHolder
                recvHolder.senderNameView = v.findViewById<TextView>(R.id.sender_name)
                recvHolder.avatarView = v.findViewById<AvatarImageView>(R.id.photo)
                recvHolder.messageAndAttachmentView = v.findViewById<View>(R.id.message_and_attachment)
                recvHolder.blockedMessageView = v.findViewById<View>(R.id.blocked_message)
                recvHolder.blockIconView = v.findViewById<TextView>(R.id.block_icon)
                holder.statusView = null
                v.tag = holder
            }
            holder.messageView = v.findViewById<TextView>(R.id.message)
            holder.timestampView = v.findViewById<TextView>(R.id.timestamp)
            holder.attachmentsContainer = v.findViewById<ViewGroup?>(R.id.attachments_container)
            holder.bubbleView = v.findViewById<View>(R.id.bubble)
            v.tag = holder
        } else {
            v = convertView
            // ListView only passes back a view made for the same view type, and getItemViewType
            // separates outbound from inbound, so the tag matches the holder subclass cast below.
            holder = convertView.tag as BubbleHolder
        }

        // Both flags come from MessageGroup for this flattened position. They choose the
        // background variant, the avatar and name visibility, and the spacing further down.
        val isGroupedWithPrevious = MessageGroup.isGroupedWithPrevious(items, position)
        val isGroupedWithNext = MessageGroup.isGroupedWithNext(items, position)
        var displayRichLabel = false
        if (isSent) {
            val sentHolder: SentBubbleHolder = holder as SentBubbleHolder
            // Reset to the idle state before the send state below may change it, since a recycled
            // row can still show a previous message's failure.
            sentHolder.statusView!!.setTextColor(typePrimaryColor)
            sentHolder.resendButton.setVisibility(View.INVISIBLE)
            sentHolder.resendButton.setOnClickListener(null)
            sentHolder.resendButton.setTag(statusTagKey, null)
            sentHolder.resendButton.setTag(messageTagKey, null)
            // A bubble followed by a grouped message uses the above background variant; the last
            // bubble of a run uses the plain one.
            val bubbleBgId = if (isGroupedWithNext) R.drawable.bg_chat_send_above else R.drawable.bg_chat_send
            sentHolder.bubbleView.setBackgroundResource(bubbleBgId)

            var statusText: String? = null
            // States are checked in order: a permanent failure offers delete, a pending retry
            // offers resend, and a non-negative send attempt count shows sending. A message that
            // is not pending, or any other state, leaves statusText null and hides the label.
            if (pendingMessage != null) {
                if (pendingMessage.isPermFailed) {
                    statusText = context.getString(R.string.sending_perm_failed)
                    sentHolder.statusView!!.setTextColor(msgErrorColor)
                    sentHolder.resendButton.setVisibility(View.VISIBLE)
                    sentHolder.resendButton.setTag(messageTagKey, pendingMessage)
                    sentHolder.resendButton.setOnClickListener(deleteClickListener)
                    sentHolder.resendIcon.setText(R.string.puck_x)
                } else if (pendingMessage.isPending) {
                    statusText = context.getString(R.string.sending_failed)
                    sentHolder.resendButton.setVisibility(View.VISIBLE)
                    sentHolder.resendButton.setTag(statusTagKey, sentHolder.statusView)
                    sentHolder.resendButton.setTag(messageTagKey, pendingMessage)
                    sentHolder.resendButton.setOnClickListener(resendClickListener)
                    sentHolder.resendIcon.setText(R.string.puck_refresh)
                } else if (pendingMessage.sendAttemptCount >= 0) {
                    statusText = context.getString(R.string.sending)
                }
            }
            if (statusText == null) {
                sentHolder.statusView!!.setVisibility(View.GONE)
            } else {
                sentHolder.statusView!!.setText(statusText)
                sentHolder.statusView!!.setVisibility(View.VISIBLE)
                // A visible status label suppresses the last-row timestamp below.
                displayRichLabel = true
            }
        } else {
            val recvHolder: ReceivedBubbleHolder = holder as ReceivedBubbleHolder
            // The sender is resolved with the same two tiers as getParticipant, but without its
            // special case for id 0.
            var senderParticipant = messagesById.get(message.getSenderId())
            if (senderParticipant == null) {
                senderParticipant = participantsById.get(message.getSenderId())
            }
            var senderName: String? = null
            var senderImageUrl: String? = null
            if (senderParticipant != null) {
                // An empty user name falls back to senderNames at the participant's index in
                // messageList. A participant absent from that list gives index -1, which getOrNull
                // turns into a null name.
                senderName = if (!TextUtils.isEmpty(senderParticipant.user.name)) {
                    senderParticipant.user.name
                } else {
                    senderNames?.getOrNull(messageList.indexOf(senderParticipant))
                }
                senderImageUrl = senderParticipant.user.photoUrl
            }
            val bubbleBgId = if (isGroupedWithNext) R.drawable.bg_chat_receive_above else R.drawable.bg_chat_receive
            recvHolder.bubbleView.setBackgroundResource(bubbleBgId)

            val bubbleParams = recvHolder.bubbleView.getLayoutParams() as RelativeLayout.LayoutParams
            val senderNameParams = recvHolder.senderNameView.getLayoutParams() as RelativeLayout.LayoutParams
            // Blocking is read fresh on each bind, so after an unblock followed by
            // notifyDataSetInvalidated the icon and placeholder disappear.
            val isBlocked = account.getMessaging().isBlocked(message.getSenderId())
            // Only the first bubble of a grouped run shows the sender name and, when the sender is
            // blocked, the block icon.
            if (isGroupedWithPrevious) {
                recvHolder.blockIconView.setVisibility(View.GONE)
                recvHolder.senderNameView.setVisibility(View.GONE)
            } else {
                recvHolder.blockIconView.setVisibility(if (isBlocked) View.VISIBLE else View.GONE)
                recvHolder.senderNameView.setVisibility(View.VISIBLE)
                recvHolder.senderNameView.setText(senderName)
            }

            // The avatar appears only on the last bubble of a run. Earlier bubbles hide it and
            // take noAvatarMargin so all bubbles in the run stay aligned.
            if (isGroupedWithNext) {
                // hide avatar
                recvHolder.avatarView.setVisibility(View.GONE)
                recvHolder.avatarView.setOnClickListener(detailsClickListener)
                bubbleParams.leftMargin = noAvatarMargin
            } else {
                recvHolder.avatarView.setVisibility(View.VISIBLE)
                recvHolder.avatarView.loadAvatar(
                    if (senderImageUrl == null) null else Uri.parse(senderImageUrl),
                    recvHolder.avatarView.getLayoutParams().width
                )
                recvHolder.avatarView.setOnClickListener(detailsClickListener)
                bubbleParams.leftMargin = 0
            }

            // sender name left margin
            if (isGroupedWithPrevious || !isGroupedWithNext || recvHolder.blockIconView.getVisibility() == View.VISIBLE) {
                // Example: the first of three grouped bubbles is not grouped with the previous one
                // but is grouped with the next. With no block icon, its avatar is hidden and its
                // name is indented by noAvatarMargin + bubbleArrowOffset. A single ungrouped
                // bubble takes only bubbleArrowOffset.
                senderNameParams.leftMargin = bubbleArrowOffset
            } else {
                senderNameParams.leftMargin = noAvatarMargin + bubbleArrowOffset
            }


            // Copied into local vals so the dialog callbacks act on this bind's sender and message
            // even after the row is recycled for another message.
            val blockIcon = recvHolder.blockIconView
            val unblockParticipant = senderParticipant
            val blockedMessage = message
            val id = message.getId()
            // set block/unblock click listener
            blockIcon.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Unblocking clears the block locally, starts the sync action that sends block
                    // updates, and invalidates the whole list so every bubble from that sender is
                    // redrawn.
                    val dialog = AlertDialog.Builder(context)
                    dialog.setTitle(
                        Html.fromHtml(
                            context.getString(
                                R.string.unblock_contact_confirm,
                                unblockParticipant?.user?.name ?: getParticipantName(null)
                            )
                        )
                    )
                    dialog.setPositiveButton(R.string.unblock, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            account.getMessaging().setBlocked(blockedMessage.getSenderId(), false)
                            MessageSyncService.startSyncAction(
                                account,
                                "com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION",
                                null
                            )
                            notifyDataSetInvalidated()
                            dialog.dismiss()
                        }
                    })
                    dialog.setNegativeButton(R.string.cancel) { dialog, which -> dialog.dismiss() }
                    dialog.create().show()
                }
            })
            // When true, the message is collapsed. That happens when the sender is blocked,
            // messagesById holds more than one participant, and the user has not revealed this
            // message id. The content is then replaced by the blocked placeholder.
            val revealBlockedMessage = (isBlocked && messagesById.size > 1 && !revealedMessageIds.contains(id))
            recvHolder.messageAndAttachmentView.setVisibility(if (revealBlockedMessage) View.GONE else View.VISIBLE)
            recvHolder.blockedMessageView.setVisibility(if (revealBlockedMessage) View.VISIBLE else View.GONE)
            if (revealBlockedMessage) {
                // Tapping the placeholder records the id so later binds keep the message shown,
                // and it swaps the views in place without a list refresh.
                recvHolder.blockedMessageView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        revealedMessageIds.add(id)
                        recvHolder.messageAndAttachmentView.setVisibility(View.VISIBLE)
                        recvHolder.blockedMessageView.setVisibility(View.GONE)
                    }
                })
            }
        }

        // Only the last row shows a time under its bubble, and only when no status label is
        // visible. For example, a last outgoing message that is still sending shows the sending
        // label and no time.
        if (position == count - 1 && !displayRichLabel) {
            holder.timestampView.setVisibility(View.VISIBLE)
            holder.timestampView.setText(DateTimeUtils.formatMessageTime(context, message.getSentAt()))
        } else {
            holder.timestampView.setVisibility(View.GONE)
        }
        // There is no gap above a bubble that continues the previous sender's run, or whose
        // previous position holds no message item, such as a timestamp row. Otherwise
        // differentContactsMargin separates it from the row above.
        if (isGroupedWithPrevious || MessageGroup.getItemAt(items, position - 1) == null) {
            v.setPadding(v.getPaddingLeft(), 0, v.getPaddingRight(), v.getPaddingBottom())
        } else {
            v.setPadding(
                v.getPaddingLeft(),
                differentContactsMargin,
                v.getPaddingRight(),
                v.getPaddingBottom()
            )
        }

        // Bubble clicks follow the send state: a permanent failure gets no click, a pending
        // message resends on click, and the rest use the tag listener. Every state keeps copy on
        // long press.
        if (pendingMessage != null && pendingMessage.isPermFailed) {
            holder.bubbleView.setTag(statusTagKey, holder.statusView)
            holder.bubbleView.setTag(messageTagKey, pendingMessage)
            holder.bubbleView.setOnClickListener(null)
            holder.bubbleView.setOnLongClickListener(longClickListener)
        } else if (pendingMessage != null && pendingMessage.isPending) {
            holder.bubbleView.setTag(statusTagKey, holder.statusView)
            holder.bubbleView.setTag(messageTagKey, pendingMessage)
            holder.bubbleView.setOnClickListener(resendClickListener)
            holder.bubbleView.setOnLongClickListener(longClickListener)
        } else {
            holder.bubbleView.setTag(messageTagKey, message)
            holder.bubbleView.setOnClickListener(tagClickListener)
            holder.bubbleView.setOnLongClickListener(longClickListener)
        }


        val messageText = account.getMessageUtil().formatMessageBody(message.body)

        var viewPosition = 0
        val attachmentsContainer = holder.attachmentsContainer
        // Both the text and the attachments are read from the message each bind. A message without
        // attachments clears any views left in a recycled container.
        val attachments = message.getAttachments()
        val hasMessage = !TextUtils.isEmpty(messageText)
        // Attachment rows are rebuilt on each bind but reuse earlier attachment views. Children
        // that contain an icon view are kept for reuse, while spacer views, which have none, are
        // dropped.
        if (attachmentsContainer != null) {
            if (attachments == null || attachments.isEmpty()) {
                attachmentsContainer.removeAllViews()
            } else {
                val addedAttachmentsCount = attachmentsContainer.getChildCount()
                val addedAttachmentViews: MutableList<View> = ArrayList<View>()
                for (j in 0..<addedAttachmentsCount) {
                    val child = attachmentsContainer.getChildAt(j)
                    if (child != null && child.findViewById<View?>(R.id.icon) != null) {
                        addedAttachmentViews.add(child)
                    }
                }

                // All children are removed before re-adding, so the container ends up with exactly
                // this message's attachments and spacers.
                attachmentsContainer.removeAllViews()

                val reusableAttachmentViewsIter: MutableIterator<View> = addedAttachmentViews.iterator()

                for (a in attachments) {
                    var attachmentView: View
                    // Recycled attachment views are used first, and only attachments beyond their
                    // count inflate new ones.
                    if (reusableAttachmentViewsIter.hasNext()) {
                        attachmentView = reusableAttachmentViewsIter.next()
                    } else {
                        attachmentView = inflater!!.inflate(R.layout.message_attachment_layout, attachmentsContainer, false)
                    }

                    val attachmentLaunchName =
                        context.getString(if (a.type== AttachmentType.NOTE) R.string.puck_attachment_note else R.string.puck_attachment_notebook)
                    ContextCompat.getColor(context, R.color.message_attachment_bg)
                    val textColor = ContextCompat.getColor(context, R.color.message_attachment_type)
                    // The attachment itself is stored as the view's tag, which the click and
                    // long-click listeners read back.
                    attachmentView.tag = a


                    attachmentView.setOnClickListener(this.attachmentClickListener)
                    attachmentView.setOnLongClickListener(this.attachmentLongClickListener)


                    val tvType = attachmentView.findViewById<TextView>(R.id.icon)
                    tvType.setText(attachmentLaunchName)
                    tvType.setTextColor(textColor)
                    val tvName = attachmentView.findViewById<TextView>(R.id.title)
                    tvName.setText(a.title)
                    tvName.setTextColor(textColor)
                    val snippetText = a.snippet
                    val snippetLabel = attachmentView.findViewById<TextView>(R.id.snippet)
                    val snippetDivider = attachmentView.findViewById<View>(R.id.snippet_divider)
                    // The snippet is HTML rendered with Html.fromHtml. An empty snippet hides both
                    // the label and its divider.
                    if (!TextUtils.isEmpty(snippetText)) {
                        snippetLabel.setVisibility(View.VISIBLE)
                        snippetLabel.setText(Html.fromHtml(snippetText))
                        snippetDivider.setVisibility(View.VISIBLE)
                    } else {
                        snippetLabel.setVisibility(View.GONE)
                        snippetDivider.setVisibility(View.GONE)
                    }
                    // A spacer 1 pixel wide and attachmentPadding tall goes before each
                    // attachment, except the first when the message has no text. For example, text
                    // plus two attachments gives spacer, attachment, spacer, attachment.
                    if (viewPosition > 0 || hasMessage) {
                        attachmentsContainer.addView(View(context), 1, attachmentPadding)
                    } // margin

                    attachmentsContainer.addView(
                        attachmentView,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )

                    // A received attachment can show a tooltip once, as recorded by a preference
                    // flag. The flag is written before the popup is shown, so only the first
                    // qualifying attachment triggers it, even within one bind.
                    if (!isSent) {
                        // show a one-time tooltip explaining the attachment
                        val attachmentType: AttachmentType = a.type
                        if (account.preferenceHelper.userRegisteredThroughMessaging.get() &&
                            !AppPreferences.getBoolean("WORK_CHAT_ATTACHMENT_TOOLTIP_SHOWN", false)
                        ) {
                            AppPreferences.putBoolean("WORK_CHAT_ATTACHMENT_TOOLTIP_SHOWN", true)

                            // Inflated without a parent because the view is hosted in a popup
                            // anchored to the attachment view, not in the list row.
                            val toolTipView = inflater!!.inflate(R.layout.tool_tip_dialog, null)
                            val toolTipTitle = toolTipView.findViewById<TextView>(R.id.title)

                            if (attachmentType==AttachmentType.NOTE) {
                                toolTipTitle.setText(R.string.note_attachment_tooltip_title)
                            } else {
                                toolTipTitle.setText(R.string.notebook_attachment_tooltip_title)
                            }

                            val build = ToolTipPopup(
                                context,
                                toolTipView
                            )
                            build.showAsDropDown(attachmentView, 0, -20)
                        } else if (DEBUG_BUILD) {
                            LOG.logDebug("User not registered through messaging or WORK_CHAT_ATTACHMENT_TOOLTIP already shown", null)
                        }
                    }
                    viewPosition++
                }
            }
        }

        holder.messageView.setText(messageText)

        // with attachments, you need the message width to be the width of the bubble
        if (holder.attachmentsContainer != null) {
            holder.messageView.getLayoutParams().width =
                if (holder.attachmentsContainer!!.getChildCount() > 0) RelativeLayout.LayoutParams.MATCH_PARENT else RelativeLayout.LayoutParams.WRAP_CONTENT
        } else {
            holder.messageView.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT
        }

        // Only messages that are not pending move the read mark; pending ones are skipped.
        if (pendingMessage == null) {
            markRead(message.getId())
        }

        return v
    }

    /**
     * Appends a pending message after the last item of the list. A new group stamped with the
     * item's timestamp is added when the list is empty or the message util says the item starts a
     * group; otherwise the item joins an existing group. The last group must hold at least one
     * item, since its final item is read as the previous one. Each call notifies observers, so
     * appending several messages triggers several refreshes.
     */
    fun addPendingMessage(pm: PendingMessage?) {
        var prevItem: MessageItem? = null
        if (items!!.size > 0) {
            val prevItemGroup = items!!.get(items!!.size - 1)
            prevItem = prevItemGroup.messageItems.get(prevItemGroup.messageItems.size - 1)
        }

        val item = MessageItem(pm)
        val group: MessageGroup
        if (prevItem == null || account.getMessageUtil().shouldStartNewGroup(prevItem, item)) {
            group = MessageGroup(item.timestamp)
            items!!.add(group)
        } else {
            group = app.text.InfoLogHelper.itemFromEnd(items, 1) as MessageGroup
        }

        group.messageItems.add(item)
        this.notifyDataSetChanged()
    }

    /**
     * The row count comes from MessageGroup over all groups, timestamp rows included.
     */
    override fun getCount(): Int {
        return MessageGroup.getItemCount(items)
    }

    /**
     * Returns the MessageItem at a position or, for a position with no item, the timestamp of the
     * group it falls in. The fallback walks groups that each span messageItems.size + 1 positions.
     * With groups of 2 and 3 items spanning 3 and 4 positions, position 4 leaves 1 after
     * subtracting 3, which falls inside the second group, so that group's timestamp is returned. A
     * position that matches no group ends in a NullPointerException from the !!.
     */
    override fun getItem(position: Int): Any? {
        val item = MessageGroup.getItemAt(items, position)
        if (item == null) {
            var i = position
            var groupWrapper: MessageGroup? = null
            if (i >= 0) {
                for (group in items!!) {
                    val groupSize = group.messageItems.size + 1
                    if (i < groupSize) { /* in this group */
                        groupWrapper = group
                        break
                    }
                    i -= groupSize
                }
            }
            return groupWrapper!!.timestamp
        }
        return item
    }

    /**
     * Positions serve as ids, so an id refers to a different row after the data changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Values stay within 0 to VIEW_TYPE_COUNT - 1, as BaseAdapter requires for recycling. Share
     * messages split by whether they are PendingMessage objects, and other messages split by
     * sender, with the current user's messages outbound. Items without a message are renames or,
     * for any other change, identity changes.
     */
    override fun getItemViewType(position: Int): Int {
        val item = MessageGroup.getItemAt(items, position)
        if (item == null) {
            return MessageViewType.TIME_PILL
        }
        if (item.message != null) {
            val message = item.message
            return if (message!!.isReshareMessage) (if (message is PendingMessage) MessageViewType.OUTBOUND_RESHARE else MessageViewType.RESHARE) else (if (item.senderId == selfUserId) MessageViewType.OUTBOUND_MSG else MessageViewType.INBOUND_MSG)
        } else {
            if (item.threadChange != null && item.threadChange.changeType == ChangeType.MESSAGE_THREAD_RENAMED) {
                return MessageViewType.THREAD_CHANGE_RENAME
            }
            return MessageViewType.THREAD_CHANGE_IDENTITY
        }
    }

    /**
     * Dispatches on the row type. Because recycled views come only from the same type, each branch
     * can cast the recycled view or its tag to its own holder or TextView.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        when (getItemViewType(position)) {
            MessageViewType.OUTBOUND_MSG -> return getBubbleView(position, convertView, parent, true)
            MessageViewType.INBOUND_MSG -> return getBubbleView(position, convertView, parent, false)
            MessageViewType.RESHARE -> {
                val reshareMessage = (getItem(position) as MessageItem).message
                val res = context.resources
                val reshareHolder: ReshareHolder
                if (convertView == null) {
                    convertView = inflater!!.inflate(R.layout.reshare_message, parent, false)
                    reshareHolder = ReshareHolder()
                    reshareHolder.topText = convertView.findViewById<TextView>(R.id.top_text)
                    reshareHolder.noteIcon = convertView.findViewById<View>(R.id.note_icon)
                    reshareHolder.noteText = convertView.findViewById<TextView>(R.id.note_text)
                    reshareHolder.spaceIfBothVisible = convertView.findViewById<View>(R.id.space_if_both_visible)
                    reshareHolder.notebookIcon = convertView.findViewById<View>(R.id.notebook_icon)
                    reshareHolder.notebookText = convertView.findViewById<TextView>(R.id.notebook_text)
                    convertView.tag = reshareHolder
                } else {
                    reshareHolder = convertView.tag as ReshareHolder
                }
                // Counts notes and notebooks among the attachments; other types count toward
                // neither. Two notes and one notebook show both labels and the space between them,
                // while two notes alone hide the notebook icon, its label and the space.
                var numNotes = 0
                var numNotebooks = 0
                if (reshareMessage != null && reshareMessage.getAttachments() != null) {
                    for (at in reshareMessage.getAttachments()) {
                        numNotes += (if (at.type== AttachmentType.NOTE) 1 else 0)
                        numNotebooks += (if (at.type== AttachmentType.NOTEBOOK) 1 else 0)
                    }
                }
                // A share with nothing countable hides the whole row, but the row is still
                // returned and still marked read below.
                if (numNotes == 0 && numNotebooks == 0) {
                    // no attachments
                    convertView!!.setVisibility(View.GONE)
                } else {
                    convertView!!.setVisibility(View.VISIBLE)
                    reshareHolder.noteIcon.setVisibility(if (numNotes > 0) View.VISIBLE else View.GONE)
                    reshareHolder.noteText.setVisibility(if (numNotes > 0) View.VISIBLE else View.GONE)
                    reshareHolder.noteText.setText(
                        pluralsFormatter!!.format(
                            R.string.plural_x_notes,
                            "N",
                            numNotes.toString()
                        )
                    )
                    reshareHolder.notebookIcon.setVisibility(if (numNotebooks > 0) View.VISIBLE else View.GONE)
                    reshareHolder.notebookText.setVisibility(if (numNotebooks > 0) View.VISIBLE else View.GONE)
                    reshareHolder.notebookText.setText(
                        pluralsFormatter!!.format(
                            R.string.plural_x_notebooks,
                            "N",
                            numNotebooks.toString()
                        )
                    )
                    reshareHolder.spaceIfBothVisible.setVisibility(if (numNotebooks > 0 && numNotes > 0) View.VISIBLE else View.GONE)
                }
                markRead(reshareMessage.getId())
                val title: String
                // Own shares read as you included. Others name the sender found by getParticipant,
                // which may be null and is then named by the message util.
                if (reshareMessage.getSenderId() == selfUserId) {
                    title = res.getString(R.string.you_included)
                } else {
                    title = res.getString(
                        R.string.x_included,
                        getParticipantName(this.getParticipant(reshareMessage.getSenderId()))
                    )
                }
                reshareHolder.topText.setText(title)
                return convertView!!
            }

            MessageViewType.OUTBOUND_RESHARE -> {
                // Only PendingMessage share messages get this type in getItemViewType, so the cast
                // matches.
                val r = (getItem(position) as MessageItem).message as PendingMessage?
                val rHolder: OutboundReshareHolder
                if (convertView == null) {
                    convertView = inflater!!.inflate(R.layout.outbound_reshare_message, parent, false)
                    rHolder = OutboundReshareHolder()
                    // Backgrounds that never change are drawn once, when the row is inflated. The
                    // status background is repainted for each state below.
                    val topBg = convertView.findViewById<View>(R.id.top_background)
                    rHolder.deleteButton = convertView.findViewById<View>(R.id.delete_btn)
                    rHolder.resendIcon = convertView.findViewById<TextView>(R.id.resend_icon)
                    rHolder.statusBackground = convertView.findViewById<View>(R.id.status_background)
                    rHolder.statusText = convertView.findViewById<TextView>(R.id.status_text)
                    // set up different background colors
                    ViewBackgrounds.setRoundedBackground(
                        topBg,
                        ThemeUtils.getThemeColor(context, R.attr.bgPrimary),
                        NetworkUtils.dpToPx(4f),
                        true,
                        true,
                        false,
                        false
                    )
                    ViewBackgrounds.setRoundedBackground(
                        rHolder.statusBackground,
                        ThemeUtils.getThemeColor(context, R.attr.accentGreen),
                        NetworkUtils.dpToPx(4f),
                        false,
                        false,
                        true,
                        true
                    )
                    convertView.tag = rHolder
                } else {
                    rHolder = convertView.tag as OutboundReshareHolder
                }
                // Each state sets the same views: the status text, the status background, the
                // click listener, the delete button and the resend icon. A recycled row therefore
                // shows nothing left over from its previous state.
                if (r != null) {
                    if (r.isPermFailed) {
                        rHolder.statusText.setText(R.string.reshare_perm_failed)
                        ViewBackgrounds.setRoundedBackground(
                            rHolder.statusBackground,
                            ThemeUtils.getThemeColor(context, R.attr.iconsPrimary),
                            NetworkUtils.dpToPx(4f),
                            false,
                            false,
                            true,
                            true
                        )
                        rHolder.statusText.setOnClickListener(null)
                        rHolder.deleteButton.setTag(messageTagKey, r)
                        rHolder.deleteButton.setVisibility(View.VISIBLE)
                        rHolder.deleteButton.setOnClickListener(deleteClickListener)
                        rHolder.resendIcon.setVisibility(View.GONE)
                    } else if (r.isPending) {
                        rHolder.statusText.setText(R.string.sending_failed)
                        ViewBackgrounds.setRoundedBackground(
                            rHolder.statusBackground,
                            ThemeUtils.getThemeColor(context, R.attr.iconsTertiary),
                            NetworkUtils.dpToPx(4f),
                            false,
                            false,
                            true,
                            true
                        )
                        // The status view, its background and the resend icon are tagged onto the
                        // clicked view so resendClickListener can switch them to the sending look
                        // before the reload.
                        rHolder.statusText.setTag(statusTagKey, rHolder.statusText)
                        rHolder.statusText.setTag(statusBgTagKey, rHolder.statusBackground)
                        rHolder.statusText.setTag(resendIconTagKey, rHolder.resendIcon)
                        rHolder.statusText.setTag(messageTagKey, r)
                        rHolder.statusText.setOnClickListener(resendClickListener)
                        rHolder.resendIcon.setVisibility(View.VISIBLE)
                        rHolder.deleteButton.setVisibility(View.GONE)
                    } else { // just sending it out, so put reassuring text
                        rHolder.statusText.setText(R.string.sending)
                        ViewBackgrounds.setRoundedBackground(
                            rHolder.statusBackground,
                            ThemeUtils.getThemeColor(context, R.attr.accentGreen),
                            NetworkUtils.dpToPx(4f),
                            false,
                            false,
                            true,
                            true
                        )
                        rHolder.statusText.setOnClickListener(null)
                        rHolder.resendIcon.setVisibility(View.GONE)
                        rHolder.deleteButton.setVisibility(View.GONE)
                    }
                }
                return convertView!!
            }

            MessageViewType.TIME_PILL -> {
                // The pill shows the group timestamp twice, as a date header and as a time of day.
                val convertView = if (convertView == null) {
                    inflater!!.inflate(R.layout.message_timestamp, parent, false)
                } else {
                    convertView
                }
                val time = getItem(position) as Long /* value is a Long */
                val timestampHeader = convertView.findViewById<TextView>(R.id.date)
                timestampHeader.setText(DateTimeUtils.formatDateHeader(context, time))
                // The row at position 0 gets its own top padding, separate from the padding of
                // pills between groups.
                val paddingTop = if (position == 0) firstTimestampPaddingTop else otherTimestampPaddingTop
                convertView.findViewById<TextView>(R.id.time).text = DateUtils.formatDateTime(
                    context, time,
                    DateUtils.FORMAT_SHOW_TIME
                )
                convertView.setPadding(
                    convertView.getPaddingLeft(),
                    paddingTop,
                    convertView.getPaddingRight(),
                    convertView.getPaddingBottom()
                )
                return convertView
            }

            MessageViewType.THREAD_CHANGE_RENAME -> {
                val change = (getItem(position) as MessageItem).threadChange
                var tv: TextView? = null
                if (convertView == null) {
                    val inflatedView = inflater!!.inflate(R.layout.message_thread_change, parent, false)
                    tv = inflatedView as TextView
                    convertView = inflatedView
                } else {
                    tv = convertView as TextView
                }
                val name = messageThread?.messageThread?.name
                // When the current user made the rename, no name is looked up and the util gets me
                // set to true.
                val me = change.changedByUserId == selfUserId
                val otherPersonName = if (me) null else this.getParticipantName(getParticipant(change.changedByUserId))
                tv.setText(
                    account.getMessageUtil().getThreadRenamedText(
                        context,
                        name,
                        me,
                        otherPersonName,
                        change.stringValue,
                        true
                    )
                )
                // The padding depends on the row above and is computed by applyTopPadding from
                // that row's type.
                applyTopPadding(position, tv)
                markRead(change.id)
                return convertView!!
            }

            MessageViewType.THREAD_CHANGE_IDENTITY -> {
                val change = (getItem(position) as MessageItem).threadChange
                var tv: TextView? = null
                if (convertView == null) {
                    val inflatedView = inflater!!.inflate(R.layout.message_thread_change, parent, false)
                    tv = inflatedView as TextView
                    convertView = inflatedView
                } else {
                    tv = convertView as TextView
                }

                // me is true when the identity the change concerns belongs to the current user.
                // otherPerson is true when the current user made the change, and then no changer
                // name is looked up.
                val me = change.identityValue.userId == selfUserId
                val otherPerson = change.changedByUserId == selfUserId
                val changedByName =
                    if (otherPerson) null else this.getParticipantName(getParticipant(change.changedByUserId))
                var changeName: String? = null
                // The affected person's name is resolved only for someone else. The identity's id
                // is checked against the messageId indexes, participants tier first.
                if (!me) {
                    val id = change.identityValue.id
                    val identity = messagesByMessageId.get(id)
                    changeName = this.getParticipantName(if (identity == null) participantsByMessageId.get(id) else identity)
                }

                tv!!.setText(
                    account.getMessageUtil().getThreadChangeText(
                        context, change.changeType,
                        me, otherPerson, changedByName, changeName, true
                    )
                )
                applyTopPadding(position, tv)
                markRead(change.id)
                return convertView!!
            }

            else -> throw IllegalArgumentException("Missing view type")
        }
    }

    /**
     * Must match the number of distinct MessageViewType values, which is seven.
     */
    override fun getViewTypeCount(): Int {
        return MessageViewType.VIEW_TYPE_COUNT
    }

    /**
     * Raises the read mark and sends it with at most one queued post at a time. Ids at or below
     * the current mark are ignored, and a higher id updates the mark at once. If no runnable is
     * queued, one is posted to the main looper; when it runs, it starts a thread that sends
     * whatever the mark is then. For example, binding ids 10, 12 and 11 in one pass posts one
     * runnable and sends 12, since 11 is ignored. Nothing is sent while messageThread is null.
     */
    fun markRead(messageId: Long) {
        if (messageThread == null) {
            return
        }
        if (messageId <= lastReadMessageId) {
            return
        }
        this.lastReadMessageId = messageId
        if (markReadRunnable != null) {
            return
        }

        markReadRunnable = object : Runnable {
            override fun run() {
                // Cleared before the thread starts, so a later markRead can queue the next send.
                markReadRunnable = null
                object : Thread() {
                    override fun run() {
                        LOG.logDebug(
                            StringBuilder().append("Marked message id: ").append(lastReadMessageId)
                                .append(" as max").toString(), null
                        )
                        // The thread reads lastReadMessageId when it runs, so ids raised after the
                        // post are included.
                        MessageSyncService.markMessagesRead(
                            account,
                            messageThread!!.messageThread.id,
                            lastReadMessageId,
                            3
                        )
                    }
                }.start()
            }
        }
        handler!!.post(markReadRunnable!!)
    }

    /**
     * Replaces all data with a fresh load, mirroring the constructor, and then notifies observers.
     * revealedMessageIds and a read mark ahead of the stored one are kept.
     */
    fun updateData(
        messageThread: MessageThread?,
        messages: List<MessageGroup>?, pendingMessages: List<PendingMessage>?,
        participants: List<MessageParticipant>?, senderNames: List<String>?,
        allParticipants: Collection<MessageParticipant>?
    ) {
        this.messageThread = messageThread
        if (messageThread != null) {
            if (messageThread.isSetMessageThread) {
                this.messageThreadId = messageThread.messageThread.id
            }
            // The mark never moves back. With a local mark of 15 and a stored one of 12, 15 stays,
            // and markRead keeps ignoring ids up to 15.
            if (messageThread.lastReadMessageId >= this.lastReadMessageId) {
                this.lastReadMessageId = messageThread.lastReadMessageId
            }
        }
        if (messages == null) {
            this.items = ArrayList<MessageGroup>()
        } else {
            this.items = ArrayList<MessageGroup>(messages)
        }

        if (pendingMessages != null) {
            for (pendingMessage in pendingMessages) {
                addPendingMessage(pendingMessage)
            }
        }

        // The participant tiers are cleared before refilling, so participants missing from the new
        // load drop out.
        messagesById.clear()
        messageList.clear()
        messagesByMessageId.clear()
        if (participants != null) {
            for (participant in participants) {
                messagesById.put(participant.id, participant)
                messagesByMessageId.put(participant.messageId, participant)
                messageList.add(participant)
            }
        }


        participantsById.clear()
        participantsByMessageId.clear()
        if (allParticipants != null) {
            for (participant in allParticipants) {
                if (participant.id != 0) {
                    participantsById.put(participant.id, participant)
                }
                participantsByMessageId.put(participant.messageId, participant)
            }
        }

        this.senderNames = senderNames
        this.notifyDataSetChanged()
    }

    /**
     * Row type constants. Each is also an index into ListView's recycling pools, so all must stay
     * below VIEW_TYPE_COUNT.
     */
    interface MessageViewType {
        companion object {
            const val VIEW_TYPE_COUNT: Int = 7

            const val OUTBOUND_MSG: Int = 0
            const val INBOUND_MSG: Int = 1
            const val TIME_PILL: Int = 2
            const val THREAD_CHANGE_RENAME: Int = 3
            const val THREAD_CHANGE_IDENTITY: Int = 4
            const val RESHARE: Int = 5
            const val OUTBOUND_RESHARE: Int = 6
        }
    }

    /**
     * Child views cached on a bubble row's tag; the two subclasses add the fields specific to the
     * sent and received layouts.
     */
    private open class BubbleHolder {
        // views common to holder
        lateinit var messageView: TextView
        lateinit var timestampView: TextView
        /**
         * Nullable because findViewById may find no attachments container; getBubbleView then
         * skips attachment binding and keeps the text width at wrap content.
         */
        var attachmentsContainer: ViewGroup? = null
        lateinit var bubbleView: View

        /*
         * Sent holder only.
         */
        var statusView: TextView? = null
    }

    /**
     * Views a received bubble adds: the sender name, the avatar, the block icon, and the content
     * and placeholder views that are swapped for blocked senders.
     */
    private class ReceivedBubbleHolder : BubbleHolder() {
        lateinit var senderNameView: TextView
        lateinit var avatarView: AvatarImageView
        lateinit var messageAndAttachmentView: View
        lateinit var blockedMessageView: View
        lateinit var blockIconView: TextView
    }

    /**
     * The resend button serves both resend and delete, with its icon text and listener switched by
     * the send state.
     */
    private class SentBubbleHolder : BubbleHolder() {
        lateinit var resendButton: View
        lateinit var resendIcon: TextView
    }

    /**
     * Views of an inbound share row, filled from the note and notebook counts.
     */
    private class ReshareHolder {
        lateinit var topText: TextView

        lateinit var noteIcon: View
        lateinit var noteText: TextView
        lateinit var spaceIfBothVisible: View
        lateinit var notebookIcon: View
        lateinit var notebookText: TextView
    }

    /**
     * Views of an outbound share row; the send state decides whether the delete button or the
     * resend icon is shown.
     */
    private class OutboundReshareHolder {
        lateinit var deleteButton: View
        lateinit var resendIcon: TextView
        lateinit var statusBackground: View
        lateinit var statusText: TextView
    }

    /**
     * Opens shared notes and notebooks on background threads through the message util.
     * openingGuids is a synchronized set because guids are added on the calling thread and removed
     * from the worker threads.
     */
    class AttachmentOpener(protected val account: Account, protected val fragment: EvernoteFragment?, protected val handler: Handler?, protected val inTaskIgnoreDuplicates: Boolean) {
        val openingGuids: MutableSet<String?> = Collections.synchronizedSet(HashSet<String?>())

        fun viewNote(singleNoteShareInfo: SingleNoteShare, messageThreadId: Long) {
            // A guid that is already being opened makes this call do nothing. Removal in finally,
            // whether or not the view succeeded, lets a later tap try again.
            if (openingGuids.contains(singleNoteShareInfo.guid)) {
                LOG.logWarn("viewNote: already attempting to open, ignore", null)
                return
            }

            LOG.logInfo("viewNote: " + singleNoteShareInfo.guid, null)
            openingGuids.add(singleNoteShareInfo.guid)
            // The open runs off the calling thread, and a false result is only logged.
            object : Thread() {
                override fun run() {
                    try {
                        if (!account.getMessageUtil().viewSharedNote(
                                fragment,
                                handler,
                                singleNoteShareInfo,
                                messageThreadId,
                                inTaskIgnoreDuplicates
                            )
                        ) {
                            LOG.logError("Couldn't view note", null)
                        }
                    } finally {
                        openingGuids.remove(singleNoteShareInfo.guid)
                    }
                }
            }.start()
        }

        /**
         * Same guard and thread pattern as viewNote, applied to notebooks through
         * viewSharedNotebook.
         */
        fun viewNotebook(rotationServiceNotebookInfo: RotationServiceConnector, messageThreadId: Long) {
            if (openingGuids.contains(rotationServiceNotebookInfo.guid)) {
                LOG.logWarn("viewNotebook: already attempting to open, ignore", null)
                return
            }

            LOG.logInfo("viewNotebook: " + rotationServiceNotebookInfo.guid, null)
            openingGuids.add(rotationServiceNotebookInfo.guid)
            object : Thread() {
                override fun run() {
                    try {
                        if (!account.getMessageUtil().viewSharedNotebook(
                                fragment,
                                handler,
                                rotationServiceNotebookInfo,
                                messageThreadId
                            )
                        ) {
                            LOG.logError("Couldn't view notebook", null)
                        }
                    } finally {
                        openingGuids.remove(rotationServiceNotebookInfo.guid)
                    }
                }
            }.start()
        }
    }

    companion object {
        private val LOG: AppLogger = AppLogger(MessageThreadAdapter::class.java.getSimpleName(), null)
        private val DEBUG_BUILD = !Evernote.needsMigrationCheck()

        /**
         * View tag keys are resource ids, as View.setTag(int, Object) requires. The listeners
         * above read the status view, its background, the resend icon and the message through
         * them.
         */
        var statusTagKey = R.id.tag_status
        var statusBgTagKey: Int = R.id.tag_status_bg
        var resendIconTagKey: Int = R.id.tag_resend_icon
        var messageTagKey: Int = R.id.tag_message

        /**
         * Top paddings for thread change rows, chosen by applyTopPadding from the previous row's
         * type.
         */
        private var topPaddingDefault = 0
        private var topPaddingWithMessage = 0
        private var topPaddingWithTimePill = 0

        /**
         * Loaded once, from the application context, when the companion is initialized; all
         * adapter instances share the values.
         */
        init {
            val context = Evernote.getAppContext()
            topPaddingDefault = context.getResources().getDimensionPixelOffset(R.dimen.mtc_top_padding_default)
            topPaddingWithMessage = context.getResources().getDimensionPixelOffset(R.dimen.mtc_top_padding_wrt_msg)
            topPaddingWithTimePill =
                context.getResources().getDimensionPixelOffset(R.dimen.mtc_top_padding_wrt_time_pill)
        }
    }
}
