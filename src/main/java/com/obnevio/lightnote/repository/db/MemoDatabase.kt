/*
 * Loads the current account's memo image resources and groups them by the month they were created.
 * A single shared instance is created lazily on first use.
 */
package com.obnevio.lightnote.repository.db

import com.evernote.android.room.entity.MemoRes
import com.evernote.client.Account
import com.evernote.util.Global
import app.memo.dao.MemoResDao
import java.text.SimpleDateFormat

class MemoDatabase : BaseMemoDatabase() {


    /**
     * The DAO is looked up through the current account on every call, so it always reads that
     * account's database.
     */
    fun getMemoDao(): MemoResDao {

        val account: Account = Global.accountManager().account
        val creator = account.getLightNoteDatabase()

        return  creator.memoResDao

    }



    fun groupMemosByMonth(): List<Pair<String, List<MemoRes>>> {

        val memos: List<MemoRes> = getMemoDao().findImageResources()

       // Each key is the creation time formatted as `yyyyMM`, so all memos from one month share a
       // group. `groupBy` keeps the order in which keys and memos first appear.
       val group = memos.groupBy {
            monthFormat.format(it.createTime)
        }

        return group.entries.map { entry ->
            Pair(entry.key, entry.value)
        }

    }


    companion object {

        val instance: MemoDatabase
            get() = lazyInstance.value

        val lazyInstance: Lazy<MemoDatabase> = lazy { MemoDatabase()}

        private val monthFormat = SimpleDateFormat("yyyyMM")

    }

}
