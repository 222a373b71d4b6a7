package helpers

import com.evernote.client.Account

/** The sync-side helper of one account, made once per account by Account.createSyncHelper. */
class SyncHelper private constructor(val account: Account) {
    companion object {
        @JvmStatic
        fun forAccount(account: Account): SyncHelper = SyncHelper(account)
    }
}
