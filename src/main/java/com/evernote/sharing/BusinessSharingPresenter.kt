/*
 * Presents who has access to a business notebook and lets the user change or remove each
 * recipient's privilege, unshare everyone at once, and see the publish-to-business row.
 * populateRecipients rebuilds the items list on an io thread from the session's invitations and
 * memberships, optionally preceded by a BusinessPublishItem, then hands it to the view on the main
 * thread. Privilege changes and unshare-all send permission updates built by ShareUtils.
 * applyPrivilegeChange then edits the recipient and the items list in place, so the view is
 * redrawn from that same list afterwards. items and businessSettings are shared by the background
 * loader, the update callbacks and the view-facing getters.
 */
package com.evernote.sharing

import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.Account
import com.evernote.client.AppAccountInfo
import com.evernote.client.SyncEvent
import com.evernote.client.SyncService
import com.evernote.sharing.NewSharingPresenter.SharePrivilege
import com.evernote.sharing.NewSharingPresenter.SharingItem
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.helper.ShareUtils
import com.evernote.ui.notebook.SharedNotebookSession
import com.evernote.util.CollectionUtils
import com.evernote.util.TextHighlightUtil
import com.obnevio.lightnote.R
import component.ComponentRegistry
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import lifecycle.RxLifecycleHelper
import app.log.AppLogger
import note.BusinessNotebook
import app.note.NoteList
import app.note.NotebookPrivilege
import app.note.SharingRestrictions
import notestore.Invitation
import notestore.MembershipInfo as Membership
import notestore.SharePrivilege as SharedPrivilegeLevel
import notestore.PermissionResult as UpdateResult
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

/**
 * Sharing for Business (business library, business shared notebooks)
 */
open class BusinessSharingPresenter(logger: AppLogger,
                                    protected var shareUtils: ShareUtils,
                                    protected var shareHelper: NetworkUtils,
                                    protected val sharingState: SharedNotebookSession,
                                    attachGuid: String?,
                                    attachLnbGuid: String?,
                                    hasBusiness: Boolean,
                                    publicAllowed: Boolean,
                                    account: Account?
                                    ) : NewSharingPresenter(logger, attachGuid, attachLnbGuid, account, hasBusiness, publicAllowed)
{
  /**
   * Wraps one invitation or membership as a list row of item type 0 whose payload is the recipient
   * itself; equals also returns true for a bare ShareRecipient equal to the wrapped one, and
   * otherwise falls back to super.
   */
  class ShareItem(var item: ShareUtils.ShareRecipient) : NewSharingPresenter.SharingItem {
    override fun equals(other: Any?): Boolean {
        if (other is ShareUtils.ShareRecipient) {
            return other.equals(this.item)
        }
      return super.equals(other)
    }

    override fun getItemType(): Int  {
      return 0
    }


    override fun getPayload(): Any {
      return item
    }
  }

  /**
   * Rows in display order: an optional BusinessPublishItem first, then invitations, then
   * memberships. It is null until populateRecipients first runs and is replaced by a fresh list on
   * each load.
   */
  @JvmField
  protected var items: MutableList<NewSharingPresenter.SharingItem>? = null

  /**
   * Subscription of the recipient load; it is disposed before each new load, after a result or
   * error, and in cleanUp.
   */
  protected var recipientsDisposable: Disposable? = null

  /**
   * Business restrictions for the linked notebook, loaded only when hasBusiness. When null,
   * canEditItem does not block on isNoCreateSharedNotebooks, the recipient area is shown and the
   * publish row gets canPublishToBusiness false.
   */
  protected var businessSettings : SharingRestrictions? = null


  /**
   * Returns true if the item's recipient is the user of the given account.
   */
  private fun isCurrentUserRecipient(info: AppAccountInfo, item: SharingItem): Boolean {
    // Publish rows and any other payload that is not a ShareRecipient are never treated as the
    // current user.
    if (item.payload !is ShareUtils.ShareRecipient) {
      return false
    }

    val recipient = (item.payload as ShareUtils.ShareRecipient).recipient
    // An invitation can't be the current user.
    if (recipient !is Membership) {
      return false
    }

    val userId = recipient.recipientUserId
    return info.accountType == userId
  }

  /**
   * Memberships supply their own restrictions, while invitations get null restrictions, and
   * !isUserRecipient is passed as the second argument. Any failure, such as a payload that is not
   * a ShareRecipient, yields PermissionData.unknown().
   */
  override fun getPermissionData(item: SharingItem): NewSharingPresenter.PermissionData {
    try  {
      val recipient = item.payload as ShareUtils.ShareRecipient
      val restrictions = if (recipient.isUserRecipient)  (recipient.recipient as Membership).restrictions else null
      return NewSharingPresenter.PermissionData(restrictions, !recipient.isUserRecipient, sharingState.isLinked, sharingState.isSynced)
    } catch (e: Exception) {
      logger.logError("isModifiable(): error", e)
    }

    return NewSharingPresenter.PermissionData.unknown()
  }

  /**
   * Counts every row except publish rows; for example [publish, invitation, membership] gives 2.
   */
  fun countRecipients(list: MutableList<NewSharingPresenter.SharingItem>): Int  {
    var count = 0
    for (item in list)
    {
      if (item is BusinessPublishItem) {
        continue
      }
      count++
    }
    return count
  }

  override fun getSharedItems(): MutableList<NewSharingPresenter.SharingItem>?  {
    return items
  }

  /**
   * Without business every row is editable. With business, a row is editable only if it is not the
   * current user's membership and isNoCreateSharedNotebooks is not set. An exception, such as a
   * null account, makes the row non-editable.
   */
  override fun canEditItem(item: SharingItem): Boolean  {
    try  {
      if (!hasBusiness) {
        return true
      }
      // current account is NOT a recipient and restrictions allow sharing.
      return !(isCurrentUserRecipient(account!!.info, item) || businessSettings?.isNoCreateSharedNotebooks ?: false)

    } catch (e: Exception) {
      logger.logError("isModifiable(): error", e)
    }
    return false
  }

  /**
   * Returns true as soon as one row can be acted on: either a published publish row that
   * isBusinessItemModifiable, or a recipient row that passes canEditItem and whose permission data
   * is modifiable. An empty list, or a linked notebook that is not yet synced, gives false.
   */
  override fun canStopSharing(): Boolean {
    if (!CollectionUtils.isEmptyCollection(items)) {
      if (sharingState.isLinked && !sharingState.isSynced) {
        return false
      }
      for (item in items!!) {
        val isBusinessItem  = item is BusinessPublishItem
        if (item is BusinessPublishItem && item.isPublished) {
          if (isBusinessItemModifiable(item)) {
            return  true
          }
        }
        if  (!isBusinessItem && canEditItem(item)) {
          val permission = getPermissionData(item)
          if (permission.modifiable) {
            return  true
          }
        }
      }
    }
    return false
  }

  /**
   * Maps the chosen role to a share privilege: null for UNSHARE, and read-plus-activity for any
   * role not listed. The change is then sent unless the network is unreachable or the role matches
   * the current one.
   */
  override fun updatePrivilege(item: SharingItem, role: SharePrivilege) {
    val americanPie = view() as SharingView?
    val privilege = when (role) {
      SharePrivilege.MODIFY_NOTE -> SharedPrivilegeLevel.MODIFY_NOTEBOOK_PLUS_ACTIVITY
      SharePrivilege.FULL_ACCESS -> SharedPrivilegeLevel.FULL_ACCESS
      SharePrivilege.UNSHARE -> null
      else -> SharedPrivilegeLevel.READ_NOTEBOOK_PLUS_ACTIVITY
    }
    val user = (item.payload as ShareUtils.ShareRecipient)
    // Offline, an unshare always shows the network toast, while a role pick shows it only if it
    // differs from the recipient's current privilege. Either way the view is redrawn from the
    // unchanged items and nothing is sent.
    if (shareHelper.isNetworkUnreachable()) {
      if (americanPie != null) {
        if (role == SharePrivilege.UNSHARE) {
          americanPie.showToast(R.string.notebook_sharing_error_network)
        } else {
          var hasChanges  = false;
          // provide informative error message (avoid misunderstanding) if user is attempting to change role.
          if (privilege != null) {
            val currentRecipient = user.recipient
            val oldPermission = if (currentRecipient is Invitation) currentRecipient.privilege else if (currentRecipient is Membership) currentRecipient.bestPrivilege else null
            hasChanges  =  privilege != oldPermission
          }
          if (hasChanges) {
            americanPie.showToast(R.string.notebook_sharing_error_network)
          }
        }
        americanPie.showPeopleWithAccess(items)
      }
      logger.logError("onPrivilegeChange(): Network unreachable.", null)
      return
    }
    // The cast requires a ShareItem. The current level is bestPrivilege for memberships and
    // privilege for invitations, and toSharingRole maps it back for comparison; a null level, for
    // instance, equals UNSHARE.
    val userRole  = (item as ShareItem).item.let { if (it.isUserRecipient) (it.recipient as Membership).bestPrivilege else (it.recipient as Invitation).privilege }
    if (role == toSharingRole(userRole)) {
      logger.logDebug("onPrivilegeChange(): do nothing since the values are the same", null)
      return
    }
    americanPie?.showProgressDialog()
    val recipient = shareUtils.buildPrivilegeChanges(user, privilege)
    // buildPrivilegeChanges can yield nothing pending; in that case the progress dialog is closed
    // and no request is made.
    if (!ShareUtils.hasPendingChanges(recipient)) {
      americanPie?.hideProgressDialog()
      return
    }
    val request = shareUtils.createPermissionUpdate(sharingState, recipient)
    // The update runs on io with a REQUEST_TIMEOUT_MS timeout, and applyPrivilegeChange throws
    // when the result carries errors. Zipping with a timer of delay ms means the result is
    // delivered no earlier than delay ms after subscription, even if the update answers sooner.
    request
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .timeout(REQUEST_TIMEOUT_MS, TimeUnit.MILLISECONDS)
            .map(Function<UpdateResult, Boolean> {applyPrivilegeChange(this,it, item, privilege)})
            .let { Maybe.zip(Maybe.timer(delay, TimeUnit.MILLISECONDS, Schedulers.computation()), it, BiFunction<Long, Boolean, Boolean>{  _, succeeded  -> succeeded }) }
            // Report errors and complete without a result, so that the success callback is not called.
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorComplete(
              Predicate<Throwable> {
                // Timeouts and errors thrown by applyPrivilegeChange both land here before
                // anything is mutated, so items still holds the old state that the view is redrawn
                // from.
                logger.logError("staticUpdateNotebookSharePrivilege(): Error", it)
                val adios  = view() as SharingView?
                if  (adios  != null) {
                  adios .showToast(R.string.operation_failed)
                  adios .showPeopleWithAccess(this.items)
                  adios .hideProgressDialog()
                }
                true
              })
            .subscribeOn(Schedulers.io())
            .subscribe(
                    object : Consumer<Boolean> {
                      // Runs on the main thread and does nothing once the view is gone.
                      override fun accept(succeeded: Boolean) {
                        logger.logDebug("staticUpdateNotebookSharePrivilege(): success:$succeeded", null)
                        val dolloresClaiborne  = view() as SharingView?
                        if  (dolloresClaiborne  == null) {
                          return
                        }
                        // After an unshare the entry has been removed from items, so the list is refreshed.
                        if (role == SharePrivilege.UNSHARE) {
                          dolloresClaiborne .showPeopleWithAccess(items)
                        }
                        // notify user.
                        dolloresClaiborne  .showSnackbarMessage(R.string.new_sharing_permission_changed)
                        dolloresClaiborne .hideProgressDialog()
                      }
                    }
            )
  }

  override fun refresh() {
    populateRecipients()
  }

  /**
   * Unshares every recipient except the current user and, when the linked notebook is synced, also
   * unpublishes it. It does nothing unless canStopSharing allows it, and the network check comes
   * first.
   */
  override fun stopSharingWithEveryone() {
    val mamaCass  = view() as SharingView?
    if (shareHelper.isNetworkUnreachable()) {
      if (mamaCass  != null) {
        mamaCass .showToast(R.string.notebook_sharing_error_network)
      }
      logger.logError("unshareAll(): Network unreachable.", null)
      return
    }
    if (canStopSharing()) {
      // Start progress indicator
      mamaCass ?.showProgressDialog()
      // Issue one request per recipient and merge them, so that a failed request is reported on its own.
      // The view is updated on completion and on any failed request.
      val recipients  = mutableListOf<Maybe<Boolean>>()
      for (item in items!!) {
        if  (item is BusinessPublishItem) {
          continue
        }
        if (isCurrentUserRecipient(account!!.info, item)) { // can not unshare self
          continue
        }
        val user = (item.payload as ShareUtils.ShareRecipient)
        val recipient = shareUtils.buildPrivilegeChanges(user, null)
        // On success each request removes its own row from items inside applyPrivilegeChange, so
        // items shrinks as results arrive.
        val request = shareUtils.createPermissionUpdate(sharingState, recipient).map { applyPrivilegeChange(this, it, item, null) }
        recipients .add(request)
      }
      if (sharingState.isLinkedNotebookSynced) {// un-publish
        // Clears the notebook restrictions with updateNotebookRestrictions(false) and requests a
        // manual sync. It then replaces the publish row at the same index with an unpublished one.
        val unpublishTask = object : Callable<Boolean> {
          override fun call(): Boolean {
            sharingState.updateNotebookRestrictions(false)
            SyncService
                    .requestSync(SyncService.SyncOptions(false, SyncService.SyncType.MANUAL), "auto sync after unpublishing via unshare all" + javaClass.name)
            for  (i in 0 until items!!.size) {
              if  (items!![i] !is BusinessPublishItem) {
                continue
              }
              val currentAccount = account
              // The replacement has no privilege level and canPublishToBusiness false, so
              // isBusinessItemModifiable returns false for it.
              val unpublished  =  BusinessPublishItem(if (currentAccount != null) currentAccount.info.businessName else "", false, null, null, false)
              // replace existing item.
              items!!.removeAt(i)
              items!!.add(i, unpublished)
              break
            }
            return true
          }
        }
        recipients .add(Maybe.fromCallable<Boolean>(unpublishTask))
      }
      // Computed before Maybe.merge is subscribed. It counts the rows of filterParentItems(items)
      // except publish rows.
      val recipientCount = countRecipients(filterParentItems(items))
      // Chooses the summary text. For example, a synced linked notebook with 3 counted recipients
      // gives the success-and-unpublish text; a synced one with 0 gives the unpublish-only text;
      // otherwise the plain success text is used.
      val notifyText = if (sharingState.isLinkedNotebookSynced && recipientCount > 0)
        R.string.stop_sharing_with_everyone_notebook_success_and_unpublish
      else
        if (sharingState.isLinkedNotebookSynced)
          R.string.stop_sharing_with_everyone_notebook_unpublish
        else
          R.string.stop_sharing_with_everyone_notebook_success
      // The first error ends the merged stream and reaches the error consumer, which closes the
      // dialog and redraws without the summary. Completion shows the summary with N replaced by
      // recipientCount.
      Maybe.merge(recipients )
              .subscribeOn(Schedulers.io())
              .observeOn (AndroidSchedulers.mainThread())
              .subscribe (
                      Consumer<Boolean> {b -> logger.logDebug("unshareAll(): onSuccess() $b", null) },
                      Consumer<Throwable>{ t:Throwable ->
                        logger.logError("unshareAll(): error", t)
                        mamaCass ?.hideProgressDialog()
                        // refresh all items
                        mamaCass ?.showPeopleWithAccess(items)
                      },
                      Action {
                        logger.logDebug("unshareAll(): onComplete()", null)
                        mamaCass ?.hideProgressDialog()
                        // refresh all items after unshare
                        mamaCass ?.showPeopleWithAccess(items)
                        // final result.
                        mamaCass ?.showErrorMessage (ComponentRegistry[Evernote.getAppContext(), PluralFormatterProvider::class.java].pluralFormatter.format(notifyText, "N", Integer.toString(recipientCount)))
                      }
              )
    }
  }

  /**
   * Call this to verify if modifying the published notebook is allowed
   */
  fun isBusinessItemModifiable (item: BusinessPublishItem) : Boolean {
    // Check restrictions
    return (item.sharedPrivilegeLevel ==  NotebookPrivilege.FULL_ACCESS
            || item.sharedPrivilegeLevel ==  NotebookPrivilege.BUSINESS_FULL_ACCESS)
            || item.canPublishToBusiness
  }

  /**
   * Reloads recipients whenever a sync reports a rename or linked-notebook update whose guid
   * matches either attached guid; the subscription lasts until the presenter is destroyed.
   */
  override fun subscribeToEvents() {
    super.subscribeToEvents()

    Observable.merge<String>(
            SyncService.eventsOf(SyncEvent.NotebookRenamed::class.java).map (SyncEvent.NotebookRenamed::guid),
            SyncService.eventsOf(SyncEvent.LinkedNotebookUpdated::class.java).map(SyncEvent.LinkedNotebookUpdated::guid))
            .filter(Predicate<String> { guid ->
              TextHighlightUtil.contentEquals(guid, mAttachGuid) || TextHighlightUtil.contentEquals(guid, mAttachLNBGuid)
            })
            .observeOn(AndroidSchedulers.mainThread())
            .compose(RxLifecycleHelper.bindUntilDestroy(this))
            .subscribe(object : Consumer<String> {
              override fun accept(t: String) {
                populateRecipients()
              }
            })
  }

  /**
   * sharingState.cancel runs on a new thread so cleanUp returns without waiting for it, and the
   * pending recipient load is then disposed.
   */
  override fun cleanUp() {
    super.cleanUp()
    Thread(Runnable {  sharingState .cancel() }).start()
    recipientsDisposable?.dispose()
  }

  /**
   * Builds a new items list on an io thread. An exception midway is logged, and the partly built
   * list is still returned and shown.
   */
  override fun populateRecipients() {
    recipientsDisposable?.dispose()
    recipientsDisposable = Single.fromCallable(object : Callable<MutableList<NewSharingPresenter.SharingItem>> {
      override fun call(): MutableList<NewSharingPresenter.SharingItem>  {
        try  {
          items = mutableListOf()
          if (hasBusiness) {
            // Load current business nbk settings
            businessSettings = shareUtils.getNoteShareSettings(mAttachLNBGuid)
          }
          val chunk = sharingState.getNotebookShare()
          // add publish panel (if synced)
          if (sharingState.isSynced && account?.info?.isBusinessUser == true &&
                  account?.info?.businessId == sharingState.shareCount) {
            addBusinessPublishItem(this@BusinessSharingPresenter, items!!)
          }
          // regular recipients
          addInvitations(this@BusinessSharingPresenter, chunk.invitations)
          addMemberships(this@BusinessSharingPresenter, chunk.memberships)
        } catch (exception : Exception) {
          logger.logError("failed to populate recipient items", exception)
        }
        return items!!
      }
    })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<MutableList<NewSharingPresenter.SharingItem>> {
              override fun accept(items: MutableList<NewSharingPresenter.SharingItem>) {

                val recci  = view() as SharingView?
                if (recci  != null) { recci .showPeopleWithAccess(items)
                  // The recipient area is hidden only when settings were loaded and they set
                  // isNoCreateSharedNotebooks.
                  recci .showRecipientArea(businessSettings == null || businessSettings!!.isNoCreateSharedNotebooks == false )
                }
                recipientsDisposable?.dispose()
              }
            }, Consumer<Throwable> { _ ->
              recipientsDisposable?.dispose()
            })
  }

  companion object {
    /**
     * Throws when the result lists any errors, which fails the caller's stream with no change
     * made. Otherwise it writes the new privilege onto the membership or invitation in place and,
     * for an unshare (null privilege), removes the row from presenter.items.
     */
    @JvmStatic
    private fun applyPrivilegeChange(presenter: BusinessSharingPresenter, result: UpdateResult, item: SharingItem, privilege: SharedPrivilegeLevel?): Boolean {
        if  (!CollectionUtils.isEmptyCollection(result.errors)) {
          presenter.logger.logError("processPrivilegeChangeResult(): Failed to update notebook share permission:", null)
          throw  Exception("processPrivilegeChangeResult(): Failed to update notebook share permission:" + result.errors)
        }
        val userRecipient : ShareUtils.ShareRecipient  =  item.payload as ShareUtils.ShareRecipient
        if (userRecipient.isUserRecipient) (userRecipient.recipient as Membership).bestPrivilege = privilege else (userRecipient.recipient as Invitation).privilege = privilege
        if  (privilege == null) {  // unshare
          presenter.items!!.remove(item)
        }
        presenter.logger.logError("processPrivilegeChangeResult(): done()", null)
        return true
      }

    /**
     * Adds a BusinessPublishItem for the shared notebook to the list.
     */
    @JvmStatic
    private fun addBusinessPublishItem(presenter : BusinessSharingPresenter, list: MutableList<SharingItem>) {
      // Privilege level and description come from the business notebook only when the notebook is
      // published and has one. canPublish is false when settings were not loaded or they set
      // isNoPublishToBusinessLibrary.
      val notebook : NoteList  = presenter.sharingState.sharedNotebook
      val published : Boolean  = notebook.isPublished
      val businessNotebook : BusinessNotebook? = notebook.businessNotebook
      val currentAccount = presenter.account
      val businessName : String  = if (currentAccount != null) currentAccount.info.businessName else ""
      val canPublish = presenter.businessSettings != null && presenter.businessSettings!!.isNoPublishToBusinessLibrary == false
      // add existing item
      list.add(if  (published == true && businessNotebook != null)
        BusinessPublishItem(businessName, published, businessNotebook!!.privilege
                , businessNotebook!!.notebookDescription, canPublish)
      else
        BusinessPublishItem(businessName, published, null, null, canPublish))
    }

    /**
     * Appends to presenter.items, and a null or empty list adds nothing. Invitations are built
     * with isUserRecipient false and memberships with true, which is what the Membership and
     * Invitation casts elsewhere depend on.
     */
    @JvmStatic
    private fun addInvitations(presenter : BusinessSharingPresenter, list : MutableList<Invitation>?) {

        if (!CollectionUtils.isEmptyCollection(list)) {
          for (invitation in  list!!) {
            val recipientName = presenter.sharingState.getRecipientName(invitation)
            presenter.items!!.add(ShareItem(ShareUtils.ShareRecipient(invitation.displayName, false, invitation, recipientName)))
          }
        }
    }

    @JvmStatic
    private fun addMemberships(presenter : BusinessSharingPresenter, list : MutableList<Membership>?) {
      if (!CollectionUtils.isEmptyCollection(list)) {
        for (membership in  list!!) {
          val userName = presenter.sharingState.getUserName(membership)
          presenter.items!!.add(ShareItem(ShareUtils.ShareRecipient(membership.displayName, true, membership, userName)))
        }
      }
    }

    /**
     * Inverse of the mapping in updatePrivilege: null becomes UNSHARE, and any level other than
     * the two listed, such as READ_NOTEBOOK_PLUS_ACTIVITY, becomes READ_NOTE.
     */
    @JvmStatic
    fun toSharingRole(level : SharedPrivilegeLevel?) : SharePrivilege {
        if (level == null) {
          return SharePrivilege.UNSHARE
        }
        return    when (level) {
            SharedPrivilegeLevel.MODIFY_NOTEBOOK_PLUS_ACTIVITY -> SharePrivilege.MODIFY_NOTE
            SharedPrivilegeLevel.FULL_ACCESS -> SharePrivilege.FULL_ACCESS
            else -> SharePrivilege.READ_NOTE
        }
    }

  }

  fun getLnbGuid(): String? { return  mAttachLNBGuid }

  fun getAttachGuid(): String? {  return  mAttachGuid }

  /**
   * Business sharing has no public link here: these methods report it as off, every item as
   * selectable, and keep no URI.
   */
  override fun hasPublicLinkSettings(): Boolean {
   return false
  }

  fun isSelectable(item: NewSharingPresenter.SharingItem): Boolean {
    return true
  }

  override fun isPublicLinkOn(): Boolean {
    return false
  }

  fun setPublicUri(uri: String?) {
  }

  fun getPublicUri(): String? {
    return null
  }
}
