/*
 * A dependency factory that returns the workspace DAO of the account its provider supplies; the
 * account builds it once, so one account yields the same DAO each time.
 */
package com.evernote.client

import com.evernote.database.dao.WorkspaceDao
import dagger.internal.Factory
import javax.inject.Provider

class WorkspaceDaoProvider(private val accountProvider: Provider<Account>) : Factory<WorkspaceDao> {
    override fun get(): WorkspaceDao {
        val account = accountProvider.get()
        return account.workspaceDao
    }
}
