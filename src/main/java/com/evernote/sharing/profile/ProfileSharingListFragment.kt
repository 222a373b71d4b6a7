/*
 * Shows the members a note is shared with and lets their privileges be changed. onCreateView
 * registers the fragment on RxBus, builds a ProfileSharingPresenter for the note, shows a progress
 * dialog and asks the shared SharingManager for the valid privilege list. The reply comes back as
 * a FetchValidSharedPrivilegeList event to fetchValidSharedPrivilegeList, which turns each
 * membership into a SharingMemberItem and hands the list to ProfileSharedAdapter. The adapter
 * draws one row per member plus a trailing c2t row, and binds privilege controls through the
 * SharingPresenter held at index 0 of the presenter holder. Privilege changes from a row come back
 * through updatePrivilege, which forwards them to that same SharingPresenter.
 */
package com.evernote.sharing.profile

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.annotation.Keep
import androidx.annotation.NonNull
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.messaging.ContactNameFormatter
import com.evernote.sharing.NewSharingPresenter
import com.evernote.sharing.SharingPresenter
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.helper.NotePermissions
import com.evernote.ui.helper.NotePermissionHelper
import com.evernote.ui.helper.ShareUtils
import com.evernote.util.BackgroundRunner
import com.obnevio.c2t.adjustLayoutHeight
import com.obnevio.c2t.bindC2tView
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.DisplayUtil
import com.obnevio.profile.bean.EditPrivilege
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList
import com.obnevio.rxbus.RxBusSubscribe
import app.presenter.PresenterHolder
import mvp.ProfileView
import bus.RxBus
import profile.sharing.SharingManager
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator

open class ProfileSharingListFragment : ProfileBaseFragment() {

    protected lateinit var rootView: View

    protected lateinit var recyclerView: RecyclerView

    protected lateinit var shareCountView: TextView

    /**
     * Null until onCreateView creates it; updatePrivilege checks it for null, while
     * fetchValidSharedPrivilegeList dereferences it with !!.
     */
    private var adapter: ProfileSharingListFragment.ProfileSharedAdapter? = null

    /**
     * Set from the membership whose recipient id equals the signed-in account's userId: true only
     * when that membership's privilege equals 2, and left false when no membership matches.
     */
    private var currentUserCanEdit = false

    /**
     * Guards the attached and finishing check made before the progress dialog is shown.
     */
    private val lock = Any()

    /**
     * Created in onCreateView; setItems and onBindViewHolder use it to test recipient ids against
     * the note's userId, so it must exist before any list arrives.
     */
    protected lateinit var presenter: ProfileSharingPresenter

    override fun getTitle(): String? {
        return getString(R.string.profile_start_sharing_title)
    }

    override fun createPresenter(): PresenterHolder<ProfileView> {
        val sharingPresenter = SharingPresenter(
            EvernoteFragment.LOG,
            ShareUtils(mActivity, getAccount()),
            NetworkUtils(mActivity),
            pluralsFormatter,
            getAccount().session,
            getAccount(),
            noteGuid,
            sharedGuid,
            sharedGuid,
            linkedNotebookGuid,
            tagClickListener
        )
        // Order matters: getSharingPresenter() reads index 0 and casts it, so the
        // SharingPresenter must stay first.
        val membersPresenter = ProfileSharingStateMapper()
        return PresenterHolder<ProfileView>(sharingPresenter, membersPresenter)
    }

    /**
     * Returns the fragment's layout id as its dialog id.
     */
    override fun getDialogId(): Int {
        return R.layout.profile_sharing_list_fragment
    }

    override fun getFragmentName(): String {
        return "ProfileStartSharingFragment"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        AnalyticsTracker.trackEvent("SHARING_NOTE", "Shared_Member_page", "ShowPage", null)
        rootView = inflater.inflate(R.layout.profile_sharing_list_fragment, container, false)
        val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar)
        showToolbar(toolbar)
        recyclerView = rootView.findViewById(R.id.profile_shared_list)
        // Subscribes before the privilege list is requested below, so
        // fetchValidSharedPrivilegeList is registered by the time the reply event is posted;
        // onDestroy undoes this.
        RxBus.getInstance().register(this)
        // Must exist before the request below, which reads the guid and shardId from its
        // shareNote.
        presenter = ProfileSharingPresenter(
            this,
            getAccount(),
            noteGuid,
            noteTitle
        )
        // Only the attached and finishing check runs under the lock; any open dialogs are removed
        // first, and the dialog itself is shown later on the main thread.
        val attached = synchronized(lock) { isAttachedToActivity && !mActivity.isFinishing }
        if (attached) {
            EvernoteFragment.LOG.logDebug("showProgressDialog(): activity is attached", null)
            betterRemoveAllDialogs()
            BackgroundRunner.runOnMainThread(ShowDialogRunnable(this))
        }
        // Creates the shared SharingManager on first use, setting it under the class lock.
        if (SharingManager.getInstance() == null) {
            synchronized(SharingManager::class.java) {
                SharingManager.setInstance(SharingManager())
            }
        }
        // Starts the request whose result arrives as a FetchValidSharedPrivilegeList event; the
        // progress dialog stays up until that handler removes it.
        SharingManager.getInstance()!!.fetchValidSharedPrivilegeList(presenter.shareNote.guid, presenter.shareNote.shardId)
        firstTimestampPaddingTop = ProfileBaseFragment.ViewConfig()
        shareCountView = rootView.findViewById(R.id.profile_share_count)
        recyclerView.setLayoutManager(LinearLayoutManager(getHostActivity()))
        // Row dividers use the simple_line drawable, with its two offsets given in dp and
        // converted to pixels for the device density.
        recyclerView.addItemDecoration(ProfileDividerItemDecoration(mActivity, 1, R.drawable.simple_line, DisplayUtil.dpToPx(mActivity, 69.0f), DisplayUtil.dpToPx(mActivity, 17.0f)))
        adapter = ProfileSharedAdapter()
        recyclerView.setAdapter(adapter)
        return rootView
    }

    override fun buildDialog(id: Int): Dialog? {
        // Dialog 5477 cannot be cancelled, so it stays until code removes it; dialog 33 can be
        // cancelled by the user; any other id falls through to the base class.
        if (id == 5477) {
            val dialog = ProgressDialog(mActivity)
            dialog.setMessage(mActivity.getString(R.string.updating_share_settings))
            dialog.setIndeterminate(true)
            dialog.setCancelable(false)
            return dialog
        } else if (id == 33) {
            val dialog = ProgressDialog(mActivity)
            dialog.setMessage(mActivity.getString(R.string.please_wait))
            dialog.setIndeterminate(true)
            dialog.setCancelable(true)
            return dialog
        }
        return super.buildDialog(id)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreateView, so the bus stops delivering events to this
        // fragment.
        RxBus.getInstance().unregister(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The add-contact item is consumed with no action; updateMenu also keeps it disabled.
        if (item.itemId == R.id.profile_add_contact) {
            return true
        } else if (item.itemId == R.id.profile_config_link) {
            // The host must be a ProfileSharingActivity or the cast throws; the privilege passed
            // is the ordinal of EditPrivilege.EDIT_ONLY.
            AnalyticsTracker.trackEvent("SHARING_NOTE", "Shared_Member_page", "Click_Setting", null)
            (mActivity as ProfileSharingActivity).showShareLinkSetting(true, true, EditPrivilege.EDIT_ONLY.ordinal)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun getSharingPresenter(): SharingPresenter {
        // Throws ClassCastException if createPresenter stops putting a SharingPresenter at
        // index 0.
        return (getPresenter() as PresenterHolder<*>).getPresenters().get(0) as SharingPresenter
    }

    /**
     * Does nothing until the adapter exists. pos is an adapter position of a member row; privilege
     * is an index mapped through privilegeAt.
     */
    override fun updatePrivilege(pos: Int, privilege: Int) {
        if (adapter == null) {
            return
        }
        getSharingPresenter()
        val selected = NewSharingPresenter.privilegeAt(privilege)
        // pos must be below the member count, because getItem indexes the list directly; the
        // footer position or an empty list throws.
        val item = SharingItemProvider(this, adapter!!.getItem(pos))
        // The member is wrapped in a SharingItemProvider so the SharingPresenter can apply the new
        // privilege to it.
        getSharingPresenter().changePrivilege(item, selected)
    }

    /**
     * Empty, so members reported through this callback do not change the list; the adapter is
     * filled only by fetchValidSharedPrivilegeList.
     */
    override fun onMembersLoaded(clientICs: List<NewSharingPresenter.SharingItem>) {
    }

    override fun updateMenu(menu: Menu) {
        var info: NotePermissions? = null
        try {
            info = NotePermissionHelper.getNotePermissions(getAccount(), noteGuid)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        getAccount()
        // Every item other than add-contact and link settings is hidden, so the menu shows at most
        // those two, and only link settings is enabled.
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            if (item.itemId == R.id.profile_add_contact) {
                // adding contacts from this page stays disabled
                item.setEnabled(false)
            } else if (item.itemId == R.id.profile_config_link) {
                item.setEnabled(true)
            } else {
                item.setVisible(false)
            }
        }
    }

    @RxBusSubscribe
    @Keep
    open fun fetchValidSharedPrivilegeList(event: FetchValidSharedPrivilegeList) {
        // Removes the progress dialog for any reply code; on a code other than 200 the list and
        // the count are left unchanged.
        betterRemoveAllDialogs()
        var beans: MutableList<SharingMemberItem>
        if (event.code == 200) {
            val memberships = event.data.memberships
            beans = ArrayList()
            for (bean in memberships) {
                val item = SharingMemberItem()
                item.membership = bean
                // recipientName is looked up from messaging by recipient user id and later becomes
                // the avatar's display name, while the row's name text comes from the membership
                // itself.
                item.recipientName = getAccount().getMessaging().getUserName(bean.getRecipientUserId())
                if (getAccount().userId == bean.getRecipientUserId()) {
                    currentUserCanEdit = bean.getPrivilege().equals(2)
                    // The menu is refreshed only when a membership belongs to the signed-in
                    // account.
                    refreshOptionsMenu()
                }
                beans.add(item)
            }
            // setItems sorts this same list in place and triggers a full refresh, so the adapter
            // must already exist here.
            adapter!!.setItems(beans)
            // The count is the number of memberships; three memberships pass "3" for the N key.
            shareCountView.setText(pluralsFormatter.format(R.string.profile_shared_count, "N", beans.size.toString()))
        }
    }

    inner class ProfileSharedAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Null or empty gives an empty state of two type-3 rows; otherwise there is one type-1 row
         * per member plus a type-2 row after the last member.
         */
        private var items: List<ProfileSharingListFragment.SharingMemberItem>? = null

        @NonNull
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Each view type inflates its own layout, and MemberViewHolder looks up only the views
            // of that type.
            return if (viewType == 1) {
                object : MemberViewHolder(
                    LayoutInflater.from(getHostActivity()).inflate(R.layout.profile_shared_row, parent, false),
                    viewType
                ) {}
            } else if (viewType == 2) {
                object : MemberViewHolder(
                    LayoutInflater.from(getHostActivity()).inflate(R.layout.layout_c2t, parent, false), viewType
                ) {}
            } else {
                object : MemberViewHolder(
                    LayoutInflater.from(getHostActivity()).inflate(R.layout.profile_empty_row, parent, false), viewType
                ) {}
            }
        }

        override fun getItemViewType(position: Int): Int {
            return if (items != null && items!!.size != 0) {
                // With 3 members, positions 0 to 2 are type 1 and position 3, equal to the size,
                // is type 2.
                if (position == items!!.size) 2 else 1
            } else 3
        }

        override fun getItemCount(): Int {
            // 3 members give 4 rows; an empty or null list gives 2 rows, both of type 3.
            return if (items != null && items!!.size != 0) items!!.size + 1 else 1 + 1
        }

        fun getItem(position: Int): ProfileSharingListFragment.SharingMemberItem {
            return items!!.get(position)
        }

        fun setItems(list: MutableList<ProfileSharingListFragment.SharingMemberItem>) {
            // items keeps the same reference that is sorted below, so the adapter sees the sorted
            // order.
            items = list
            // the current user's row goes first
            Collections.sort(list, Comparator { first, second ->
                val firstIsCurrent = presenter.isCurrentUser(first.getRecipientUserId())
                val secondIsCurrent = presenter.isCurrentUser(second.getRecipientUserId())
                // A row counts as current when its recipient id equals the note's userId held by
                // presenter; Collections.sort is stable, so the other members keep their order
                // from the reply.
                if (firstIsCurrent == secondIsCurrent) 0 else if (firstIsCurrent) -1 else 1
            })
            // A full refresh is used because both the content and the order may change.
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder1: RecyclerView.ViewHolder, position: Int) {
            val holder = holder1 as ProfileBaseViewHolder
            var item: ProfileSharingListFragment.SharingMemberItem? = null
            // In the empty state the two type-3 rows are left unbound.
            if (items == null || items!!.size == 0) {
                return
            }
            if (position < items!!.size) item = items!!.get(position)
            // Any row that is not a member row, meaning the footer, returns here once the type-2
            // binding is done.
            if (position >= items!!.size || getItemViewType(position) != 1) {
                if (getItemViewType(position) == 2) {
                    val mholder = holder as MemberViewHolder
                    bindC2tView("shareNotePage", mholder.c2tText, mActivity)
                    // The height is adjusted only when bindC2tView left the text visible, using
                    // the list's top and bottom padding dimensions.
                    if (mholder.c2tText.getVisibility() == View.VISIBLE) {
                        val paddingTopHeight =
                            mActivity.getResources().getDimensionPixelSize(R.dimen.profile_shared_list_padding_top)
                        val paddingBottomHeight =
                            mActivity.getResources().getDimensionPixelSize(R.dimen.profile_shared_list_padding_bottom)
                        mActivity.adjustLayoutHeight(
                            recyclerView,
                            mholder.c2tContainer,
                            mholder.c2tText,
                            paddingTopHeight,
                            paddingBottomHeight
                        )
                    }
                }
                return
            }
            // selected holds whether the SharingPresenter allows editing this member; it goes to
            // bindPrivilegeRow together with the spinner index and the two user flags below.
            val selected: Boolean = getSharingPresenter().canEdit(SharingItemProvider(this@ProfileSharingListFragment, items!!.get(position)))
            val currentUser = presenter.isCurrentUser(item!!.getRecipientUserId())
            // recipient is whether the signed-in account's userId equals the note's userId, unlike
            // currentUser, which tests this row's recipient.
            val recipient = presenter.isCurrentUser(getAccount().userId)
            val viewHolder = holder as MemberViewHolder
            viewHolder.avatar.setDisplayName(item.recipientName)
            viewHolder.nameView.setText(ContactNameFormatter.formatName(item.membership.getDisplayName(), ContactNameFormatter.NameStyle.FULL))
            val lp = viewHolder.nameLayout.getLayoutParams() as LinearLayout.LayoutParams
            // Both branches set the width and the visibility because holders are reused, so a row
            // that showed the owner label must get its spinner back.
            if (currentUser) {
                // The current user's row shows the owner label instead of the permission spinner.
                lp.width = LinearLayout.LayoutParams.WRAP_CONTENT
                viewHolder.permissionSpinner.setVisibility(View.GONE)
                viewHolder.ownerTypeView.setVisibility(View.VISIBLE)
            } else {
                lp.width = getHostActivity().getResources().getDimensionPixelSize(R.dimen.share_member_name_layout)
                viewHolder.permissionSpinner.setVisibility(View.VISIBLE)
                viewHolder.ownerTypeView.setVisibility(View.GONE)
            }
            // Setting the params back applies the width change.
            viewHolder.nameLayout.setLayoutParams(lp)
            val index = getSharingPresenter().getPrivilegePosition(item.membership.getPrivilege())
            bindPrivilegeRow(holder, position, false, selected, index, currentUser, recipient)
        }

        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            // Every holder this adapter creates is a MemberViewHolder, which is a
            // ProfileBaseViewHolder, so the cast holds.
            super.onViewRecycled(holder as ProfileBaseViewHolder)
        }

        open inner class MemberViewHolder(view: View, viewType: Int) : ProfileBaseViewHolder(
            view
        ) {
            lateinit var avatar: AvatarImageView
            lateinit var nameLayout: LinearLayout
            lateinit var nameView: TextView
            lateinit var ownerTypeView: TextView
            lateinit var c2tContainer: RelativeLayout
            lateinit var c2tText: TextView

            /**
             * Only the views of the holder's type are found; the lateinit fields of the other type
             * stay unset and throw if read, and type 3 sets none of them.
             */
            init {
                if (viewType == 1) {
                    avatar = view.findViewById(R.id.profile_recipient_portrait)
                    nameLayout = view.findViewById(R.id.profile_account_name_layout)
                    nameView = view.findViewById(R.id.profile_account_name)
                    ownerTypeView = view.findViewById(R.id.profile_account_name_owner_type)
                    val emailView = view.findViewById<TextView>(R.id.profile_account_email)
                    // permissionSpinner is declared on ProfileBaseViewHolder.
                    permissionSpinner = view.findViewById<Spinner>(R.id.profile_permission_dropdown)
                } else if (viewType == 2) {
                    c2tContainer = view.findViewById(R.id.c2t_container)
                    c2tText = view.findViewById(R.id.tv_c2t_text)
                }
            }
        }

    }

    /**
     * Pairs a membership from the reply with the name looked up for its recipient; membership must
     * be set before getRecipientUserId is called.
     */
    class SharingMemberItem {
        lateinit var membership: FetchValidSharedPrivilegeList.DataBean.MembershipsBean
        var recipientName: String? = null

        fun getRecipientUserId(): Int {
            return membership.getRecipientUserId()
        }
    }
}
