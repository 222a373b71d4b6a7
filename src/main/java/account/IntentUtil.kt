package account

import app.account.resolve.AccountEntry
import com.evernote.client.Account

/** A component that knows the entries of the signed-in accounts. */
interface IntentUtil {
    fun accountRouter(): AccountRouter

    interface AccountRouter {
        fun provideAccountEntries(): Map<Account, AccountEntry>
    }
}
