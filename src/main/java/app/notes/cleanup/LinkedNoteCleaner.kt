/*
 * Removes rows from linked_notes whose guid is also in notes, whose notebook_guid equals their
 * linked_notebook_guid, and whose note's notebook exists in notebooks. The query and the delete
 * run in one transaction on an io thread, and onErrorComplete turns any failure into normal
 * completion.
 */
package app.notes.cleanup

import android.database.sqlite.SQLiteDatabase
import converter.CursorConverter
import query.QueryResult
import io.reactivex.functions.Action
import io.reactivex.internal.operators.completable.CompletableFromAction
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

class LinkedNoteCleaner {

    fun deleteLinkedNotes(db: SQLiteDatabase): Completable = RxJavaPlugins.onAssembly(CompletableFromAction(Action {
        db.beginTransaction()
        try {
            val linkedNotes = db
                    .rawQuery("""
                        SELECT A.guid FROM notes A
                        WHERE A.guid IN (
                            SELECT B.guid FROM linked_notes B
                            WHERE A.guid = B.guid
                            AND B.notebook_guid = B.linked_notebook_guid
                        )
                        AND A.notebook_guid IN (
                            SELECT C.guid FROM notebooks C
                        );""".trimIndent(), arrayOf()).use {
                        QueryResult.of(it).toList(CursorConverter.STRING)
                    }
            // reduce throws on an empty list, so the delete is skipped when nothing matched; guids
            // a and b become "'a', 'b'".
            if (linkedNotes.isNotEmpty()) {
                val result = linkedNotes.map { "'$it'" }
                        .reduce { acc, s -> "$acc, $s" }
                db.delete("linked_notes", "guid IN ($result)", arrayOf())
            }
            // Without this call endTransaction rolls the delete back.
            db.setTransactionSuccessful()
        }finally {
            db.endTransaction()
        }
    })).subscribeOn(Schedulers.io()).onErrorComplete()
}
