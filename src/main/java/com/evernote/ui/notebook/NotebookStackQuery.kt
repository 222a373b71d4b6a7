/*
 * Exposes a getter that runs one raw SQL query on the current account's readable database, binds
 * the account's business ID as the only argument, and turns the string column of each row into a
 * list.
 */
@file:JvmName("NotebookStackQuery")

package com.evernote.ui.notebook

import com.evernote.util.Global
import converter.CursorConverter
import query.QueryResult
import java.io.IOException

val argsCache: ThreadLocal<Array<String>> = ThreadLocal()

/**
 * Distinct stack names of local notebooks and of remote notebooks outside the account's business.
 */
val stackNames: List<String>
    @Throws(IOException::class)
    get() {
        val account = Global.accountManager().account
        // Each thread reuses a single one-slot argument array, and slot 0 is overwritten before
        // every query.
        var args = argsCache.get()
        if (args == null) {
            args = arrayOf<String>("")
            argsCache.set(args)
        }
        args[0] = account.info().businessId.toString() + ""
        return QueryResult
            .of(
                account.databaseHelper.readableDatabase.rawQuery(
                    "SELECT DISTINCT stack FROM notebooks UNION SELECT DISTINCT stack FROM remote_notebooks WHERE business_id IS NULL OR business_id!=?",
                    args,
                ),
            )
            .toList(CursorConverter.STRING).toMutableList()
    }
