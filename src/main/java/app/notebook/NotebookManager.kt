/*
 * Creates, edits and announces notebooks for one account by writing rows through the account's
 * provider helpers. Each operation is wrapped in a Single that runs on the IO scheduler. Each
 * public method checks the name and stack against NAME_REGEX, builds ContentValues, inserts or
 * updates a row and emits its result. Afterwards it may schedule a refresh, mark the notebook
 * offline and request a sync. Business notebooks also take permission flags from the target
 * workspace's restrictions and are moved into that workspace after the insert. Every Single ends
 * by broadcasting a local-update intent, whether it succeeded or failed.
 */
package app.notebook

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import app.note.CanMoveRestrictions
import app.note.CanMoveToContainer
import app.util.AppUtils2
import app.context.sendEvernoteBroadcast
import com.evernote.Evernote
import com.evernote.client.Account
import com.evernote.client.EvernoteService
import com.evernote.client.SharedNotebookHelper
import com.evernote.client.SyncService
import com.evernote.provider.ProviderQuery
import com.evernote.publicinterface.ProviderUris
import com.evernote.ui.helper.CursorRow
import com.evernote.util.Global
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.regex.Pattern
import app.device.LogcatLogger

// 1 to 100 characters, no control characters, no line breaks, no leading or trailing whitespace
private const val NAME_REGEX = "^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$"

/**
 * Holds only the account, and every query, insert, workspace lookup and broadcast below is scoped
 * to it.
 */
class NotebookManager internal constructor (private val account: Account) {

    // promise: Resolve(notebook guid)
    // reject: Error
    fun createBusinessNotebook(name: String, stack: String?, sync: Boolean, workspaceName: String?, sentToServer: Boolean): Single<String> {
        // The body runs on an IO thread via subscribeOn, so the blockingGet calls inside block
        // that thread, not the caller's. It emits the row's notebook_guid. A failed regex, a
        // workspace that forbids creating notebooks, or a null insert URI ends in an error
        // instead.
        return Single.create<String> { emitter ->
                    if (LogcatLogger.isLoggable(Log.DEBUG, null)) LogcatLogger.log(Log.DEBUG, null, null, "createBusinessNotebook()::name=$name::stack=$stack")
                    // Both the name and any non-null stack must match; a null stack is not
                    // checked. For example "Work" passes, " Work" fails on its leading space, and
                    // a 101-character name fails the length bound.
                    if (!Pattern.compile(NAME_REGEX).matcher(name).matches() || (stack != null && !Pattern.compile(NAME_REGEX).matcher(stack).matches())) {
                        emitter.tryOnError(IllegalArgumentException("Name didn't pass regex"))
                        return@create
                    }
                    // The builder supplies the notebook_guid and permissions entries that are read
                    // later. The same millisecond timestamp is then written as the order, creation
                    // and update time.
                    val values = EvernoteService.buildBusinessNotebookValues(name, stack, account, sync)
                    val now = System.currentTimeMillis()
                    values.put("nb_order", now)
                    values.put("service_created", now)
                    values.put("service_updated", now)
                    // With sentToServer true, the row is stored with dirty false and usn 1,
                    // replacing any values the builder put for these keys.
                    if (sentToServer) {
                        values.put("dirty", false)
                        values.put("usn", 1)
                    }
                    // A null or unmatched workspaceName yields a null guid, which skips every
                    // workspace step below: both the restrictions and the move after the insert.
                    val workspaceGuid = workspaceName?.let { lookupGuid(it) }
                    workspaceGuid?.let {
                        // blockingGet waits for the workspace lookup. A null workspace, or one
                        // without restrictions, leaves the builder's permissions as they are.
                        val workspace = account.workspaceDao.getWorkspace(it).blockingGet()
                        val access = workspace?.workspaceRestrictions
                        if (access != null) {
                            if (access.isNoCreateNotebooks) {
                                emitter.tryOnError(IllegalStateException("No permissions to create notebook in this workspace"))
                                return@create
                            }
                            // restrict notebook moving/sharing
                            val perms: Int = values.getAsInteger("permissions")
                            val restrictions = AppUtils2.notebookRestrictionsFromFlags(perms)
                            // A workspace that forbids moving notebooks marks the new one as
                            // unable to move to a container, for lack of container privilege.
                            if (access.isNoCanMoveNotebook) {
                                val canMoveRestrictions = CanMoveRestrictions()
                                canMoveRestrictions.canMoveToContainer = CanMoveToContainer.INSUFFICIENT_CONTAINER_PRIVILEGE
                                restrictions.canMoveToContainerRestrictions = canMoveRestrictions
                            }
                            // Forbidding share management turns off note sharing, business sharing
                            // and shared-notebook creation together.
                            if (access.isNoManageShares) {
                                restrictions.setNoShareNotes(true)
                                restrictions.setNoShareNotesWithBusiness(true)
                                restrictions.setNoCreateSharedNotebooks(true)
                            }
                            values.put("permissions", AppUtils2.notebookRestrictionsToFlags(restrictions))
                        }
                    }
                    // This check comes after all lookups and before the write, so a subscriber
                    // that disposed in the meantime causes no row to be inserted.
                    if (emitter.isDisposed) {
                        return@create
                    }
                    // A null URI means the insert failed and leads to the error branch, with no
                    // move, refresh, offline marking or sync.
                    val uri = account.timer.insert(ProviderUris.LinkedNotebooks.linkedNotebooksUri, values)
                    if (uri != null) {
                        // The move into the workspace is requested, with await(), before the guid
                        // is emitted.
                        workspaceGuid?.let {
                            account.providerHelper.moveNotebookToStack(values.getAsString("notebook_guid"), it, true).await()
                        }
                        val notebookGuid = values.getAsString("notebook_guid")
                        // tell consumer we are done
                        emitter.onSuccess(notebookGuid)
                        // These steps run after onSuccess, so the consumer is told of success
                        // before the refresh, offline marking and sync request. An exception
                        // thrown here can no longer reach it as an error.
                        Evernote.scheduleRefresh(account, true, false, false, false, false, false)
                        // The notebook is marked offline only when sync was asked for. The second
                        // argument is true here and false in createNotebook.
                        if (sync) {
                            account.providerHelper.setNotebookOffline(notebookGuid, true, true)
                        }
                        startSync()
                    } else {
                        emitter.tryOnError(IllegalStateException("Couldn't create business notebook"))
                    }
                }
                .subscribeOn(Schedulers.io())
                .doOnError { e: Throwable ->
                    if (LogcatLogger.isLoggable(Log.WARN, null)) LogcatLogger.log(Log.WARN, null, e, "Couldn't create business notebook $name")
                }
                .doOnEvent { guid: String?, throwable: Throwable? ->
                    // broadcast the update
                    broadcastNotebookUpdate(guid, name, true)
                }
    }

    // promise: Resolve(notebook guid)
    // reject: Error
    fun createNotebook(name: String, stack: String?, sync: Boolean): Single<String> {
        // Same flow as createBusinessNotebook, but with no workspace, permission or sentToServer
        // handling. Rows go to the plain notebooks URI, and the result is the row's guid entry,
        // not notebook_guid. The doOnEvent broadcast still fires on error, then with a null guid.
        return Single.create<String> { emitter ->
                    if (!Pattern.compile(NAME_REGEX).matcher(name).matches() || (stack != null && !Pattern.compile(NAME_REGEX).matcher(stack).matches())) {
                        emitter.tryOnError(IllegalArgumentException("Name didn't pass regex"))
                        return@create
                    }
                    // build the ContentValues and insert into the DB
                    val now = System.currentTimeMillis()
                    val values = EvernoteService.buildNotebookValues(name, stack, sync)
                    values.put("nb_order", now)
                    values.put("service_created", now)
                    values.put("service_updated", now)
                    // As in the business path, a subscriber that disposed by now stops the insert.
                    if (emitter.isDisposed) {
                        return@create
                    }
                    val uri = account.timer.insert(ProviderUris.Notebooks.notebooksUri, values)
                    if (uri != null) {
                        val notebookGuid = values.getAsString("guid")
                        // tell consumer we are done
                        emitter.onSuccess(notebookGuid)
                        // The consumer has already received the guid; the refresh, offline marking
                        // and sync request follow it.
                        Evernote.scheduleRefresh(account, true, false, false, false, false, false)
                        if (sync) {
                            account.providerHelper.setNotebookOffline(notebookGuid, false, true)
                        }
                        startSync()
                    } else {
                        emitter.tryOnError(IllegalStateException("Couldn't create notebook"))
                    }
                }
                .subscribeOn(Schedulers.io())
                .doOnError { e: Throwable ->
                    if (LogcatLogger.isLoggable(Log.WARN, null)) LogcatLogger.log(Log.WARN, null, e, "Couldn't create notebook $name")
                }
                .doOnEvent { guid: String?, throwable: Throwable? ->
                    // broadcast the update
                    broadcastNotebookUpdate(guid, name, true)
                }
    }

    // promise: Resolve(Boolean) -------- true if edit was successful
    // reject: Error
    fun updateNotebook(guid: String, name: String, stack: String?, isLinked: Boolean, workspaceName: String?): Single<Boolean> {
        // Emits true only when the provider update touched at least one row. onErrorReturn logs
        // any error, including a regex failure, and turns it into false, so subscribers never get
        // an error. A false result also skips the sync in doOnSuccess.
        return Single.create<Boolean> { emitter ->
                    if (!Pattern.compile(NAME_REGEX).matcher(name).matches() || (stack != null && !Pattern.compile(NAME_REGEX).matcher(stack).matches())) {
                        emitter.tryOnError(IllegalArgumentException("Name didn't pass regex"))
                        return@create
                    }
                    var result = false
                    val values = ContentValues()
                    // A null stack is stored as a null value, and dirty is set on every update of
                    // either kind.
                    values.put("stack", stack)
                    // mark dirty
                    values.put("dirty", true)
                    // Linked notebooks keep their name in share_name and get per-field dirty
                    // flags. Local notebooks only have their name column rewritten.
                    if (isLinked) {
                        var rowUpdated = false
                        // check whether share name or stack changed, before updating the notebook
                        val row = ProviderQuery.query(ProviderUris.LinkedNotebooks.linkedNotebookUriFor(guid))
                            .columns("share_name", "stack")
                            .forAccount(account)
                            .mapWith(CursorRow.CONVERTER)
                            .first()
                        // TextUtils.equals treats two nulls as equal. For example, a stored stack
                        // "Work" with a new null stack sets stack_dirty, while null to null does
                        // not. If no row is found, neither flag is set.
                        row?.apply {
                            val origSharedName = getString(0)
                            val origStack = getString(1)
                            if (!TextUtils.equals(origSharedName, name)) {
                                values.put("share_name_dirty", true)
                            }
                            if (!TextUtils.equals(origStack, stack)) {
                                values.put("stack_dirty", true)
                            }
                        }

                        // The result of getStackForNotebook is passed to findNotebook, and the
                        // guid that comes back is treated as the current workspace.
                        val oldNotebookName = account.providerHelper.getStackForNotebook(guid)
                        val existingWorkspaceGuid: String? = account.providerHelper.findNotebook(oldNotebookName).blockingGet()

                        existingWorkspaceGuid?.let {
                            // a workspace's backing notebook can't be edited
                            val workspace = account.workspaceDao.getWorkspace(it).blockingGet()
                            if (workspace != null) {
                                // Emits false and returns before any workspace move. The row
                                // update below is not applied.
                                if (TextUtils.equals(workspace.notebookGuid, oldNotebookName)) {
                                    if (LogcatLogger.isLoggable(Log.ERROR, null)) LogcatLogger.log(Log.ERROR, null, null, "Cannot edit backing notebook! exiting")
                                    // tell consumer we are done (not successful)
                                    emitter.onSuccess(false)
                                    return@create
                                }
                            }
                        }

                        values.put("share_name", name)
                        // The local shared-notebook record is updated before the provider write,
                        // whatever that write's row count turns out to be.
                        SharedNotebookHelper.updateLocal(account, guid, name, stack)

                        // Only rows whose guid matches are updated. Zero rows leaves the result
                        // false, but the workspace comparison and move below still run.
                        val updateResult = account.timer.update(ProviderUris.LinkedNotebooks.linkedNotebooksUri, values, "guid=?", arrayOf(guid))
                        if (updateResult > 0) {
                            rowUpdated = true
                        }

                        val newWorkspaceGuid = lookupGuid(workspaceName)
                        // Two nulls count as equal here, so nothing moves when both sides lack a
                        // workspace. With a current workspace and a null or unmatched
                        // workspaceName, moveNotebookToStack is called with a null target guid.
                        if (!TextUtils.equals(existingWorkspaceGuid, newWorkspaceGuid)) {
                            // we're changing workspaces!
                            account.providerHelper.moveNotebookToStack(oldNotebookName, newWorkspaceGuid, true).await()
                        }
                        result = rowUpdated
                        // tell consumer we are done
                        emitter.onSuccess(result)
                    } else {
                        // For a local notebook the name goes into the name column, alongside stack
                        // and dirty.
                        values.put("name", name)
                        val numRowsUpdated = account.timer.update(ProviderUris.Notebooks.notebooksUri, values, "guid=?", arrayOf(guid))
                        if (numRowsUpdated > 0) {
                            result = true
                        }
                        // tell consumer we are done
                        emitter.onSuccess(result)
                    }
                }
            .subscribeOn(Schedulers.io())
            .onErrorReturn {
                if (LogcatLogger.isLoggable(Log.ERROR, null)) LogcatLogger.log(Log.ERROR, null, it, "Cannot update notebook with guid: $guid")
                false
            }
            .doOnSuccess { isSuccess ->
                if (isSuccess) {
                    // Sync is requested only for true, while the broadcast below fires for both
                    // results.
                    startSync()
                }
            }
            .doOnEvent { success: Boolean?, throwable: Throwable? ->
                // broadcast
                broadcastNotebookUpdate(guid, name, true)
            }
    }

    /**
     * Requests a sync with fixed options, using the application context. It runs once after each
     * successful create or update.
     */
    private fun startSync() {
        // request a sync from the sync service
        val context = Evernote.getEvernoteApplicationContext()
        val options = SyncService.SyncOptions(false, SyncService.SyncType.BY_APP_IMP)
        app.text.InfoLogHelper.requestSyncFrom(NotebookManager::class.java, StringBuilder("Evernote service(1),"), context, options)
    }

    /**
     * returns the guid looked up for @param name, or null
     * @param name name to search for
     * @return guid
     */
    private fun lookupGuid(name: String?): String? {
        // Takes the first emitted workspace whose name equals name exactly and maps it to its
        // guid. blockingGet blocks the calling thread until then, and returns null if the stream
        // ends with no match.
        return if (name != null) account.workspaceDao.observeWorkspaceList().filter { it.name == name }.map { it.guid }.firstElement().blockingGet() else null
    }

    /**
     * Packs the account, guid, name and isNew into an intent sent through the app's broadcast
     * helper. All three callers pass isNew true, updateNotebook included, and guid is null after a
     * failed create.
     */
    private fun broadcastNotebookUpdate(guid: String?, name: String, isNew: Boolean) {
        val appContext: Context = Evernote.getEvernoteApplicationContext()
        val intent = Intent("com.example.action.NOTEBOOK_LOCAL_UPDATED")
        Global.accountManager().putAccountExtra(intent, account)
        intent.putExtra("guid", guid)
        intent.putExtra("EXTRA_IS_NEW_NOTEBOOK", isNew)
        intent.putExtra("name", name)
        appContext.sendEvernoteBroadcast(intent)
    }
}
