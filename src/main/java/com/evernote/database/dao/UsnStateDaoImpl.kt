/*
 * Reads and writes one account's sync state in the usn_state table. The getters query one column
 * through ProviderQuery for this account. The setters write through updateUsnStateForAccount.
 * createDefaults instead writes to the database it is given. isBusinessSynced combines the two
 * getters.
 */
package com.evernote.database.dao

import android.database.sqlite.SQLiteDatabase
import com.evernote.client.Account
import com.evernote.provider.ProviderQuery
import converter.CursorConverter
import app.sync.updateUsnState
import app.sync.updateUsnStateForAccount

internal class UsnStateDaoImpl(private val account: Account) : UsnStateDao {

    override fun setBackfillingBusiness(backFilling: Boolean) =
            updateUsnStateForAccount(account) {
                put("is_backfilling_business", backFilling)
            }

    /**
     * Reads the initial update count that setInitialUpdateCount writes and that createDefaults
     * sets to 0.
     */
    override fun getInitialUpdateCount(): Int =
            ProviderQuery
                    .db("usn_state")
                    .select("initial_update_count")
                    .forAccount(account)
                    .asValue(CursorConverter.INT)
                    .get().toInt()

    override fun isBackfillingBusiness(): Boolean =
            ProviderQuery
                    .db("usn_state")
                    .select("is_backfilling_business")
                    .forAccount(account)
                    .asValue(CursorConverter.BOOLEAN)
                    .get()

    /**
     * True only when the backfilling flag is clear and the initial update count is zero; the
     * defaults written by createDefaults leave the flag set.
     */
    override fun isBusinessSynced(): Boolean =
            !isBackfillingBusiness()
                    && getInitialUpdateCount() == 0

    override fun setInitialUpdateCount(updateCount: Int) =
            updateUsnStateForAccount(account) {
                put("initial_update_count", updateCount)
            }

    /**
     * Writes three separate updates to the passed database and not through the account. The
     * business usn and the initial update count become 0, and the backfilling flag becomes true.
     */
    override fun createDefaults(database: SQLiteDatabase) {
        /* Initialize business usn */
        updateUsnState(database) {
            put("business_usn", 0)
        }
        updateUsnState(database) {
            put("initial_update_count", 0)
        }
        updateUsnState(database) {
            put("is_backfilling_business", true)
        }
    }
}
