/*
 * Lets the user share a note, either with chosen people or by sending a link to a channel. People
 * come from a paged list of recently contacted users and from names typed into the recipient
 * field. onCreateView builds the ProfileSharingPresenter, registers the fragment on RxBus and asks
 * for the first contact page; server answers come back as bus events handled by the
 * @RxBusSubscribe methods. Channel buttons store pendingShareChannel, which
 * onGetShareLinkPermissionBack later reads. The share menu item serializes selectedRecipients to
 * JSON and sends it through SharingManager, and onSaveSharingRecipientsReturned closes the screen
 * on success. selectionState, keyed by adapter position, links the list's checkboxes to the menu
 * state and the sent recipients.
 */
package com.evernote.sharing.profile

import android.app.Dialog
import android.app.ProgressDialog
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.MessageSyncService
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.messaging.RecipientEvent
import com.evernote.messaging.recipient.RecipientItem
import com.evernote.messaging.ui.NewShareRecipientField
import com.evernote.messaging.ui.RecipientField
import com.evernote.sharing.NewSharingPresenter
import com.evernote.sharing.SharingPresenter
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.helper.ShareUtils
import com.evernote.ui.widget.BackspaceEditText
import com.evernote.ui.widget.EditPrivilegePopup
import com.evernote.util.BackgroundRunner
import com.evernote.util.CollectionUtils
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.DisplayUtil
import com.obnevio.profile.bean.FetchContactedUserList
import com.obnevio.profile.bean.FetchSharedEditPrivilege
import com.obnevio.profile.bean.FetchSharedPublicLinkPrivilege
import com.obnevio.profile.bean.GetPublicLink
import com.obnevio.profile.bean.SaveSharedPrivilege
import com.obnevio.rxbus.RxBusSubscribe
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import app.message.OutboundAttachment
import attachment.AttachmentType
import bus.RxBus
import app.remoteconfig.ConfigManager
import app.note.ContactType
import profile.sharing.SharingManager
import engine.EngineFlags
import app.presenter.PresenterHolder
import mvp.ProfileView
import share.ShareTarget

/**
 * Answers recipient-field callbacks itself and routes every click on the channel buttons and the
 * privilege icon through onClick.
 */
open class ProfileStartSharingFragment : ProfileBaseFragment(), RecipientField.ActivityInterface {
    /**
     * Typed recipients from this field are added to selectedRecipients with the current
     * editPrivilege, not with a per-person value.
     */
    protected var recipientField: NewShareRecipientField? = null
    /**
     * Created in onCreateView and cleared in onDestroy; the bus handlers and the footer paging
     * call it with !!.
     */
    protected var sharingPresenter: ProfileSharingPresenter? = null
    protected lateinit var rootView: View
    private var recentAdapter: ProfileRecentAdapter? = null
    /**
     * Written by requestShareLink after sendNote is called, and read only when the
     * FetchSharedPublicLinkPrivilege event arrives.
     */
    var pendingShareChannel: ShareTarget? = null
    /**
     * Switches getItemCount between the four-row and full list and picks the analytics page name;
     * a back press collapses the list before leaving.
     */
    private var recentListExpanded = false

    private var editPrivilegeView: ImageView? = null

    /**
     * Server total from the latest page; the footer keeps paging while the adapter's contact count
     * differs from it.
     */
    private var totalContactCount = 0
    /**
     * Compares the total with the size of the latest page alone, e.g. total 25 with a first page
     * of 20 gives true.
     */
    private var hasMoreContacts = false

    /**
     * Start offset sent with the next footer request.
     */
    var recentContactCount = 0

    private var recentRecyclerView: RecyclerView? = null

    private var shareLinkSettingView: View? = null
    /**
     * Privilege and permission from the last successful public-link event, passed to
     * shareToChannel as strings.
     */
    private var sharePrivilege = 0
    private var sharePermission = 0
    /**
     * Guards only the attach and finishing check in showProgressDialog2.
     */
    private val lock = Any()

    /**
     * 默认是编辑权限
     */
    private var editPrivilege = NewSharingPresenter.SharePrivilege.MODIFY_NOTE.ordinal

    /**
     * One outgoing recipient and the privilege int written into the JSON sent by
     * onOptionsItemSelected; list rows store an enum ordinal, typed rows store editPrivilege.
     */
    class RecipientPrivilege(var recipient: RecipientItem?=null, var privilege: Int=0)

    /**
     * Wraps a SharingPresenter and ProfileSharingStateMapper in the base presenter holder; link
     * and contact requests go through the separate ProfileSharingPresenter built in onCreateView.
     */
    override fun createPresenter(): PresenterHolder<ProfileView> {
        return PresenterHolder(
                SharingPresenter(
                        LOG,
                        ShareUtils(mActivity, account),
                        NetworkUtils(mActivity),
                        pluralsFormatter,
                        account.session,
                        account,
                        noteGuid,
                        notebookGuid,
                        notebookGuid,
                        linkedNotebookGuid,
                        tagClickListener
                ),
                ProfileSharingStateMapper()
        )
    }

    override fun getTitle(): String {
        return getString(R.string.profile_start_sharing_title)
    }

    /**
     * Any other value overwrites the position's entry without redrawing the list; refreshing the
     * menu re-runs onPrepareOptionsMenu so the share item follows the selection.
     */
    override fun setItemPrivilege(position: Int, privilege: Int) {
        selectionState.selections[position] = privilege
        // privilege 3 clears the selection of the contact
        if (privilege == 3) {
            selectionState.selections.remove(position)
            recentAdapter?.notifyDataSetChanged()
        }
        refreshOptionsMenu()
    }

    override fun onRecipientsChanged(recipients: List<RecipientItem>?) {
        // Returns early once the fragment has lost its context, so no menu refresh happens then.
        if (context == null) {
            return
        }
        refreshOptionsMenu()
    }

    override fun onRecipientChanged(item: RecipientItem?) {
        refreshOptionsMenu()
    }


    override fun onInputCleared() {}
    /**
     * Each channel maps to one analytics label; null or any other channel records nothing.
     */
    protected fun trackShareChannel(channel: ShareTarget?) {
        if (channel === ShareTarget.WECHAT) {
            AnalyticsTracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_Wechat", null)
        } else if (channel === ShareTarget.QQ) {
            AnalyticsTracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_QQ",null)
        } else if (channel === ShareTarget.WEIBO) {
            AnalyticsTracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_Weibo", null)
        } else if (channel === ShareTarget.CopyLink) {
            AnalyticsTracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_URL", null)
        } else if (channel === ShareTarget.Email) {
            AnalyticsTracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_Email", null)
        } else if (channel === ShareTarget.SMS) {
            AnalyticsTracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_Phone", null)
        }
    }

    /**
     * Shows the get-privilege progress dialog and starts the presenter request; the share
     * continues in onGetPublicLinkReturned and onGetShareLinkPermissionBack.
     */
    fun requestShareLink(channel: ShareTarget?) {
        LOG.logDebug("######## share.....getShareLinkPermission", null)
        showProgressDialog2(OPERATION_GET_PRIVILEGE)
        sharingPresenter!!.sendNote()
        pendingShareChannel = channel
    }

    protected fun updateActivityPrivilege(hasRecipient: Boolean) {
        // Requires the host to be a ProfileSharingActivity, since the cast result is used with !!.
        val activity: ProfileSharingActivity?= requireFragmentActivity() as ProfileSharingActivity?
        activity!!.showShareLinkSetting(hasRecipient, false, editPrivilege)
    }

    override fun onEditStateChanged(inEdit: Boolean) {
    }

    override fun onRecipientFieldFocusChanged(gotFocus: Boolean) {
    }

    /**
     * Skips when the fragment is detached or the activity is finishing; it clears any open dialog
     * first, so one progress dialog shows at a time, with its text built by buildDialog(dialogId).
     */
    fun showProgressDialog2(dialogId: Int) {
        synchronized(lock) {
            if (!isAttachedToActivity || mActivity.isFinishing) {
                return
            }
        }
        LOG.logDebug("showProgressDialog(): activity is attached", null)
        betterRemoveAllDialogs()
        BackgroundRunner.runOnMainThread(Runnable { betterShowDialog(dialogId) })
    }

    override fun handleBackPressed() {
        if (recentListExpanded) {
            setListExpanded(false)
        } else {
            super.handleBackPressed()
        }
    }

    override fun getDialogId(): Int {
        return R.layout.profile_sharing_fragment
    }

    /**
     * The presenter is built before RxBus registration and the first page request, so bus handlers
     * that use it with !! find it set.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        AnalyticsTracker.trackEvent("SHARING_NOTE", "Add_Members_page", "ShowPage",null)
        rootView = inflater.inflate(R.layout.profile_sharing_fragment, container, false)
        val toolbar: Toolbar = rootView.findViewById<View>(R.id.toolbar) as Toolbar
        showToolbar(toolbar)
        recentRecyclerView = rootView.findViewById<RecyclerView>(R.id.profile_recent_contact)
        val accountHintText: TextView = rootView.findViewById<TextView>(R.id.profile_other_text)
        val shareSettingText = rootView.findViewById<TextView>(R.id.profile_share_link_setting_text)

        sharingPresenter = ProfileSharingPresenter(
            this,
            account,
            noteGuid,
            noteTitle
        )
        RxBus.getDefault().register(this)
        recentAdapter = ProfileRecentAdapter()
        recentRecyclerView!!.setAdapter(recentAdapter)
        // The first page starts at offset 0 with 20 contacts; later pages pass recentContactCount
        // as the offset.
        val shareSymbol = "0"
        val shareLimit = "20"
        sharingPresenter!!.reportShare(shareSymbol, shareLimit)
        recentAdapter!!.clearContacts()
        // A fresh selection state per view, so positions never point into an old contact list.
        selectionState =
            ProfileBaseFragment.SelectionState()

        rootView.findViewById<View>(R.id.profile_wechat)
            .setOnClickListener(this)
        rootView.findViewById<View>(R.id.profile_qq)
            .setOnClickListener(this)
        rootView.findViewById<View>(R.id.profile_weibo)
            .setOnClickListener(this)
        rootView.findViewById<View>(R.id.profile_contact)
            .setOnClickListener(this)
        rootView.findViewById<View>(R.id.profile_email)
            .setOnClickListener(this)

        rootView.findViewById<View>(R.id.profile_link)
            .setOnClickListener(this)

        //编辑权限切换
        editPrivilegeView = rootView.findViewById(R.id.ivShowEditPrivilege)
        val privilegeDrown = rootView.findViewById<ImageView>(R.id.ivShowEditPrivilegeDrown)
        editPrivilegeView?.visibility = View.VISIBLE
        privilegeDrown.visibility = View.VISIBLE
        editPrivilegeView?.setOnClickListener(this)

        recipientField = rootView.findViewById<View>(R.id.profile_recipient_input) as NewShareRecipientField?

        val editText = recipientField!!.findViewById<View>(R.id.bubble_field_edit_text) as BackspaceEditText
        // The field width is only known after layout, so the hint is measured in a posted
        // runnable.
        editText.post {
            updateAccountHint(
                    this@ProfileStartSharingFragment,
                    editText
            )
        }
        recipientField!!.setActivityInterface(this)

        shareLinkSettingView = rootView.findViewById(R.id.profile_share_link_setting)
        shareLinkSettingView!!.setOnClickListener(null)
        // Starts with the false flag; onShareLinkSettingReset swaps in a listener built with true.
        shareLinkSettingView!!.setOnClickListener(ShareToggleClickListener(
            this,
            false
        )
        )

        val startSharingClickListener = StartSharingClickListener(
            this
        )
        rootView.findViewById<View>(R.id.profile_contact_more)
            .setOnClickListener(startSharingClickListener)
        recentRecyclerView!!.layoutManager = LinearLayoutManager(requireFragmentActivity())
        // Row dividers use the simple_line drawable, with 60dp and 14dp passed to the decoration.
        recentRecyclerView!!.addItemDecoration(ProfileDividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL,
            R.drawable.simple_line, DisplayUtil.dpToPx(mActivity, 60f),
            DisplayUtil.dpToPx(mActivity, 14f)
        ))
        //点击编辑框默认不获取焦点
        recipientField!!.clearFocus()
        rootView.findViewById<View>(R.id.layout_below_list).requestFocus()
        // Asks the remote config to refresh each time the view is created.
        ConfigManager.getInstance().refresh()
        return rootView
    }

    override fun getFragmentName(): String {
        return "ProfileStartSharingFragment"
    }

    /**
     * Drops the adapter and presenter, then unregisters from RxBus so no more contact or link
     * events arrive.
     */
    override fun onDestroy() {
        super.onDestroy()
        recentAdapter = null
        sharingPresenter = null
        RxBus.getDefault().unregister(this)
    }

    @RxBusSubscribe
    @Keep
    fun onGetPublicLinkReturned(link: GetPublicLink) {
        LOG.logDebug("######## ProfileStartSharingFragment onGetPublicLinkReturned", null)
        // A 200 hands the link and note title to the presenter; codes 4002, 4013 and others each
        // show their own toast. Dialogs are removed after every response, the success branch
        // included.
        if (link.code == 200) {
            sharingPresenter!!.shareLink(link, noteTitle)
        } else  if (link.code == 4002) {
            ToastUtils.showToast(R.string.profile_get_link_failed_old_version)
            betterRemoveAllDialogs()
        } else  if (link.code == 4013) {
            ToastUtils.showToast(R.string.profile_link_create_blocked)
            betterRemoveAllDialogs()
        } else{
            ToastUtils.showToast(R.string.profile_get_link_failed)
            betterRemoveAllDialogs()
        }

        betterRemoveAllDialogs()
    }

    @RxBusSubscribe
    @Keep
    fun onContactedUserListReturned(contactedUserList: FetchContactedUserList) {
        // Requires an arguments bundle. EXTRA_EXISTING_USER_ID is a comma list of ids to hide,
        // e.g. "12,34," becomes 12 and 34, so a contact with userId "34" is dropped.
        val existUserIds: String? = arguments!!.getString("EXTRA_EXISTING_USER_ID")
        if (contactedUserList.data?.contactedUsers != null) {
            // Counts are taken before filtering, so the paging offset follows the server's page,
            // not the rows shown.
            totalContactCount = contactedUserList.data.totalCount
            hasMoreContacts = totalContactCount > contactedUserList.data.contactedUsers.size
            recentContactCount += contactedUserList.data.contactedUsers.size
        }
        if (existUserIds != null && !TextUtils.isEmpty(existUserIds) && contactedUserList.data?.contactedUsers != null) {
            val termList: MutableList<String?> = ArrayList()
            for (token in existUserIds.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
                termList.add(token)
            }
            val contactUserList: MutableList<FetchContactedUserList.DataBean.ContactUserListBean> = ArrayList()
            for (item1 in contactedUserList.data.contactedUsers) {
                if (!termList.contains(item1.userId)) {
                    contactUserList.add(item1)
                }
            }
            // The filtered list replaces the event's data, so addContacts appends only the
            // contacts that remain.
            contactedUserList.data.contactedUsers = contactUserList
        }
        if (contactedUserList.code != 200 || contactedUserList.data == null || contactedUserList.data.contactedUsers == null
            || contactedUserList.data.contactedUsers.size == 0
        ) {
            // The recent section is hidden only when nothing has loaded yet; an empty or failed
            // later page leaves the rows already shown.
            if (recentAdapter!!.itemCount == 0) {
                rootView.findViewById<View>(R.id.line_above_recent_list).visibility = View.GONE
                val recentTitle = rootView.findViewById<View>(R.id.profile_recent_title)
                recentTitle.visibility = View.GONE
                val recentList = rootView.findViewById<View>(R.id.profile_recent_contact)
                recentList.visibility = View.GONE
            }
        } else {
            recentAdapter!!.addContacts(contactedUserList)
            recentAdapter!!.notifyDataSetChanged()
        }
    }

    @RxBusSubscribe
    @Keep
    fun onGetShareLinkPermissionBack(event: FetchSharedPublicLinkPrivilege) {
        LOG.logDebug("######## ProfileStartSharingFragment onGetShareLinkPermissionBack === $event", null)
        // On success the stored channel and both values go to shareToChannel and the progress
        // dialog stays up; on failure only the dialogs are removed.
        if (event.code == 200) {
            sharePrivilege = event.data.privilege
            sharePermission = event.data.permission

            sharingPresenter!!.shareToChannel(
                pendingShareChannel,
                sharePrivilege.toString() + "",
                sharePermission.toString() + ""
            )
        } else {
            LOG.logDebug("######## ProfileStartSharingFragment " + event.code, null)
            betterRemoveAllDialogs()
        }
    }

    @RxBusSubscribe
    @Keep
    fun onChangeEditPrivilege(privilege: FetchSharedEditPrivilege) {
        // The new value is also the privilege given to every typed recipient in
        // selectedRecipients.
        editPrivilege = privilege.privilege
        //修改权限图标
        if (editPrivilege == EngineFlags.toPrivilege(1)) {
            editPrivilegeView!!.setImageResource(R.drawable.ic_profile_edit_read_only)
        } else if (editPrivilege == EngineFlags.toPrivilege(2)) {
            editPrivilegeView!!.setImageResource(R.drawable.ic_profile_edit_editable)
        } else {
            editPrivilegeView!!.setImageResource(R.drawable.ic_profile_edit_invitation)
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.share) {
            val recipients = selectedRecipients
            val attachment: OutboundAttachment = MessageSyncService.SyncAttachment()
            attachment.setGuid(noteGuid)
            attachment.setTitle(noteTitle)
            attachment.setType(AttachmentType.NOTE)
            account.getMessageUtil().fillShareNote(attachment, noteGuid)

            var privilegeString: String? = null
            val jsonObject = JSONObject()
            val jSONArray = JSONArray()
            try {
                for (recipient in recipients) {
                    val item1 = JSONObject()
                    val userId = recipient.recipient!!.mUserId
                    // A userId of 0 is left out of the entry.
                    if (userId != 0) {
                        item1.put("userId", userId)
                    }
                    // SMS contacts are keyed as phone; every other contact type, EVERNOTE
                    // included, is keyed as email.
                    if (recipient.recipient!!.mContactType == ContactType.SMS) {
                        item1.put("phone", recipient.recipient!!.mContactId)
                    } else {
                        item1.put("email", recipient.recipient!!.mContactId)
                    }

                    item1.put("privilege", recipient.privilege)
                    jSONArray.put(item1)
                }
                jsonObject.put("recipientList", jSONArray)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // A JSONException is only printed, and whatever the object holds at that point is
            // still sent.
            privilegeString = jsonObject.toString()
            // SharingManager is created on first use when no instance is registered yet.
            if (SharingManager.getInstance() == null) {
                synchronized(SharingManager::class.java) { SharingManager.setInstance(SharingManager()) }
            }
            // The user id goes out as a string made by concatenation.
            SharingManager.getInstance()!!.saveSharedPrivilege(
                attachment.guid,
                "" + attachment.userId,
                attachment.shardId,
                attachment.title,
                privilegeString
            )

            // The share dialog text counts the selected recipients at the moment it is built.
            showProgressDialog2(OPERATION_SHARE_NOTE)

        }
        return false
    }


    @RxBusSubscribe
    @Keep
    fun onSaveSharingRecipientsReturned(event: SaveSharedPrivilege) {
        // Success closes the dialog, logs against the page that is showing, toasts and leaves by
        // way of onBackPressed; 4011, 4013 and other codes show their own toasts and stay on the
        // screen.
        if (event.code == 200) {
            betterRemoveAllDialogs()
            AnalyticsTracker.trackEvent("SHARING_NOTE", if (recentListExpanded) "Recent_All_page" else "Add_Members_page",
                "Send_Success", null)
            ToastUtils.showToast(R.string.profile_share_success)
            requireFragmentActivity().onBackPressed()
        } else if (event.code == 4011) {
            ToastUtils.showToast(R.string.profile_share_failed_exceed)
            betterRemoveAllDialogs()
        } else if (event.code == 4013) {
            ToastUtils.showToast(R.string.profile_link_create_blocked)
            betterRemoveAllDialogs()
        } else {
            ToastUtils.showToast(R.string.profile_share_failed)
            betterRemoveAllDialogs()
        }
    }

    protected val selectedRecipients: List<RecipientPrivilege>
        /**
         * Builds a new list on each read: selected list rows first, then typed recipients.
         * onPrepareOptionsMenu, buildDialog and the share action all read it.
         */
        protected get() {
            val recipients = recentAdapter!!.collectSelections()

            // Also include the recipients entered in the input field
            if (recipientField != null) {
                for (recipient in recipientField!!.recipientItems) {
                    val recipientPrivilege = RecipientPrivilege(recipient, editPrivilege)

                    recipients.add(recipientPrivilege)
                }
            }
            return recipients
        }

    /**
     * Replaces the setting listener with one built with true, in place of the false one set in
     * onCreateView.
     */
    override fun onShareLinkSettingReset() {
        shareLinkSettingView!!.setOnClickListener(null)
        shareLinkSettingView!!.setOnClickListener(ShareToggleClickListener(
            this,
            true
        )
        )
    }

    override fun onRecipientEvent(r: RecipientEvent?) {
    }

    /**
     * The six channel buttons all go through requestShareLink and then analytics; the privilege
     * icon opens a popup anchored to the recipient field's top layout, shifted 30px up.
     */
    override fun onClick(v: View) {
        val shortcut: ShareTarget?
        when (v.id) {
            R.id.profile_wechat -> {
                shortcut = ShareTarget.WECHAT
                requestShareLink(shortcut)
                trackShareChannel(shortcut)
            }
            R.id.profile_qq -> {
                shortcut = ShareTarget.QQ
                requestShareLink(shortcut)
                trackShareChannel(shortcut)
            }
            R.id.profile_weibo -> {
                shortcut = ShareTarget.WEIBO
                requestShareLink(shortcut)
                trackShareChannel(shortcut)
            }
            R.id.profile_contact -> {
                shortcut = ShareTarget.SMS
                requestShareLink(shortcut)
                trackShareChannel(shortcut)
            }
            R.id.profile_email -> {
                shortcut = ShareTarget.Email
                requestShareLink(shortcut)
                trackShareChannel(shortcut)
            }
            R.id.profile_link -> {
                shortcut = ShareTarget.CopyLink
                requestShareLink(shortcut)
                trackShareChannel(shortcut)
            }
            R.id.ivShowEditPrivilege->{
                val dropMenuBtn = recipientField!!.findViewById<LinearLayout>(R.id.top_layout)
                EditPrivilegePopup(requireFragmentActivity(), editPrivilege).showAsDropDown(
                    dropMenuBtn,
                    0,
                    -30
                )
            }
            else -> {}
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Only the share item stays visible, and it is enabled only while at least one list row or
        // typed recipient is present.
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            if (item.itemId == R.id.share) {
                item.setEnabled(!CollectionUtils.isEmptyCollection(selectedRecipients))
            } else {
                item.setVisible(false)
            }
        }
    }

    fun setListExpanded(isExpand: Boolean) {
        // Hiding the layouts above and below lets the list fill the screen; notifying the adapter
        // re-reads getItemCount for the new limit.
        recentListExpanded = isExpand
        rootView.findViewById<View>(R.id.layout_above_list)
            .setVisibility(if (isExpand) View.GONE else View.VISIBLE)
        rootView.findViewById<View>(R.id.layout_below_list)
            .setVisibility(if (isExpand) View.GONE else View.VISIBLE)
        recentAdapter!!.notifyDataSetChanged()
    }




    /**
     * Only the two operation ids give a dialog; any other id returns null. Both dialogs are
     * indeterminate and cancelable.
     */
    override fun buildDialog(id: Int): Dialog? {
        if (requireFragmentActivity() == null) {
            return null
        }
        val progressDialog = ProgressDialog(requireFragmentActivity())
        when (id) {
        OPERATION_GET_PRIVILEGE -> {
            progressDialog.setMessage(requireFragmentActivity()!!.getString(R.string.cspace_get_link_process))
            progressDialog.setIndeterminate(true)
            progressDialog.setCancelable(true)
        }OPERATION_SHARE_NOTE -> {
            val num = selectedRecipients.size
            // The plurals formatter fills "N" with the count, e.g. three recipients passes "3".
            progressDialog.setMessage(pluralsFormatter.format(R.string.profile_share_to, "N", num.toString()))
            progressDialog.setIndeterminate(true)
            progressDialog.setCancelable(true)
        }
        else -> return null
        }
        return progressDialog
    }

    /**
     * Positions index both contacts and the keys of selectionState.selections, so rows must keep
     * their order after they are selected.
     */
    inner class ProfileRecentAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @JvmField val outer = this@ProfileStartSharingFragment
        private var contacts = ArrayList<FetchContactedUserList.DataBean.ContactUserListBean>()

        /**
         * Swaps in an empty list without notifying, so it is called before any rows are drawn.
         */
        fun clearContacts() {
            contacts = ArrayList()
        }

        /**
         * Walks the selected positions in the map's key order. The contact type goes EVERNOTE,
         * then EMAIL if an email exists, then SMS if a phone exists; a contact with both ends up
         * SMS with the phone. A null or "0" userId is skipped, and other ids go through parseInt.
         */
        fun collectSelections(): MutableList<RecipientPrivilege> {
            val list = ArrayList<RecipientPrivilege>()
            for (position in selectionState.selections.keys) {
                val recipientPrivilege = RecipientPrivilege()
                val item = RecipientItem()
                val userId: String? = contacts[position].userId
                val email: String? = contacts[position].email
                val phone: String? = contacts[position].phone
                if (userId != null && userId != "0") {
                    item.mUserId = Integer.parseInt(userId)
                }
                item.mContactType = ContactType.EVERNOTE
                if (!TextUtils.isEmpty(email)) {
                    item.mContactId = email
                    item.mContactType = ContactType.EMAIL
                }
                if (!TextUtils.isEmpty(phone)) {
                    item.mContactId = phone
                    item.mContactType = ContactType.SMS
                }
                recipientPrivilege.recipient = item
                recipientPrivilege.privilege =
                    NewSharingPresenter.toSharePrivilege(selectionState.selections[position]!!).ordinal
                list.add(recipientPrivilege)
            }
            return list
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val h: ProfileBaseViewHolder = holder as ProfileBaseViewHolder
            if (getItemViewType(position) == TYPE_ITEM) {
                val itemHolder = h as RecentContactViewHolder
                if (TextUtils.isEmpty(contacts!![position].email)) {
                    itemHolder.accountEmail!!.text = contacts!![position].phone
                } else {
                    itemHolder.accountEmail!!.text = contacts!![position].email
                }
                itemHolder.accountName!!.text = contacts!![position].nickName
                // Shows the email, or the phone when there is no email; an address containing the
                // fixed suffix is shown blank.
                var accountEmail: String? = contacts!![position].email
                if (TextUtils.isEmpty(accountEmail)) {
                    accountEmail = contacts!![position].phone

                }
                if (!TextUtils.isEmpty(accountEmail) && accountEmail!!.contains("@cellphone.app.example")) {
                    accountEmail = ""
                }
                itemHolder.accountEmail!!.text = accountEmail
                itemHolder.avatar!!.loadAvatar(contacts!![position].iconUrl)
                val privilege = selectionState.selections[position]
                // Unselected rows pass -1 as their privilege.
                bindPermissionDropdown(h, position, true ,true, privilege?: -1, false, true)
                itemHolder.addIcon.setOnClickListener(RecentItemClickListener(this, h, position))
            } else if (getItemViewType(position) == TYPE_FOOTER) {
                // While the loaded count differs from the total, binding the footer shows its
                // waiting text and requests the next 20 from recentContactCount; each new bind of
                // the footer sends the request again.
                if (contacts!!.size != totalContactCount) {
                    val itemHolder = h as RecentContactViewHolder
                    itemHolder.footerText!!.text = "请稍等"
                    sharingPresenter!!.reportShare(recentContactCount.toString(), "20")
                }
            }
        }

        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            super.onViewRecycled(holder as ProfileBaseViewHolder)
        }

        override fun getItemCount(): Int {
            // Only the 4 most recent recipients unless the list is expanded
            val showAll = recentListExpanded
            // Expanded, a footer row is added when hasMoreContacts holds, e.g. 20 contacts gives
            // 21 rows with the footer at position 20; collapsed, the list shows at most 4 rows.
            return if (showAll) {
                if (hasMoreContacts) contacts!!.size + 1 else contacts!!.size
            } else {
                if (contacts!!.size <= 4) contacts!!.size else 4
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Any position past the last contact is the footer. With no contacts every position is
            // TYPE_EMPTY, which shows only when the expanded list has hasMoreContacts set.
            if (contacts!!.size != 0) {
                if (position <= contacts!!.size - 1) {
                    return TYPE_ITEM
                } else {
                    return TYPE_FOOTER

                }
            } else {
                return TYPE_EMPTY
            }

        }

        /**
         * Looks up only the views for its type; addIcon is lateinit, so only item rows may use it.
         */
        open inner class RecentContactViewHolder(view: View, viewType: Int) : ProfileBaseViewHolder(view) {
            lateinit var addIcon: ImageView
            init {
                if (viewType == TYPE_ITEM) {
                    accountName = view.findViewById(R.id.profile_account_name)
                    accountEmail = view.findViewById(R.id.profile_account_email)
                    permissionDropdown = view.findViewById(R.id.profile_permission_dropdown)
                    addIcon = view.findViewById(R.id.profile_add_icon)
                    avatar = view.findViewById(R.id.profile_recent_photo)
                } else if (viewType == TYPE_FOOTER) {
                    footerText = view.findViewById(R.id.profile_recent_footer)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val holder: RecyclerView.ViewHolder
            // Item and footer rows share RecentContactViewHolder; the empty row uses
            // ProfileRecentViewHolder with the adapter passed in.
            holder = if (viewType == TYPE_ITEM) {

                RecentContactViewHolder(LayoutInflater.from(requireFragmentActivity())
                    .inflate(R.layout.profile_recent_contact_row, parent, false)
                    , viewType)
            } else if (viewType == TYPE_FOOTER) {
                RecentContactViewHolder(LayoutInflater.from(requireFragmentActivity())
                    .inflate(R.layout.profile_recent_footer, parent, false)
                    , viewType)
            } else {
                ProfileRecentViewHolder(
                    this,
                    LayoutInflater.from(requireFragmentActivity())
                        .inflate(R.layout.profile_empty_row, parent, false),
                    viewType
                )
            }
            return holder
        }

        /**
         * Pages are appended, never replaced. recentContactCount, the start value of the next
         * footer request, grows by each response's contacts before they are filtered.
         */
        fun addContacts(moreContacts: FetchContactedUserList) {
            contacts!!.addAll(moreContacts.data.contactedUsers)
        }
    }
    /**
     * The operation ids feed showProgressDialog2 and buildDialog; the type constants feed
     * getItemViewType and onCreateViewHolder.
     */
    companion object {
        private const val OPERATION_SHARE_NOTE = 326
        private const val OPERATION_GET_PRIVILEGE = 332
        private const val TYPE_ITEM = 1
        private const val TYPE_FOOTER = 2
        private const val TYPE_EMPTY = 3

        // Uses the two-line hint when the single-line hint doesn't fit the field
        @JvmStatic
        fun updateAccountHint(fragment: ProfileStartSharingFragment, text: BackspaceEditText) {
            val width = text.width
            val paint = Paint()
            val hint = fragment.getString(R.string.profile_input_account)
            // The hint is measured at 16dp text size against the field's width in pixels.
            paint.textSize = NetworkUtils.dpToPx(16f).toFloat()
            val measureText = paint.measureText(hint)
            EvernoteFragment.LOG.logDebug("####### strWidth = $measureText,,,viewWidth = $width", null)
            // For example, a 600px field with a hint measuring 650px gets the two-line hint.
            if (width > measureText) {
                text.setHint(R.string.profile_input_account)
            } else {
                text.setHint(R.string.profile_input_account_two_line)
            }
        }
    }

}
