package app.text

import app.log.AppLogger
import com.evernote.client.Account
import com.evernote.util.Global

/**
 * Layout arithmetic for custom drawing, the accounts to walk through, and log lines built on a
 * StringBuilder.
 */
object DrawingUtils {

    /** Where an inner extent starts so it sits centred in an outer one: (outer - inner) / parts + start. */
    @JvmStatic
    fun offsetToCenter(outer: Int, inner: Int, parts: Int, start: Int): Int = (outer - inner) / parts + start

    /** The width of each of [count] cells across [total], less [padding] on both sides, plus [adjust]. */
    @JvmStatic
    fun calculateWidth(total: Int, padding: Int, count: Int, adjust: Int): Int = (total - 2 * padding) / count + adjust

    /** Every signed-in account, in the account manager's order. */
    @JvmStatic
    fun accountIterator(): Iterator<Account> = Global.accountManager().getAccounts().iterator()

    @JvmStatic
    fun getAccountIterator(): Iterator<Account> = accountIterator()

    @JvmStatic
    fun appendAndLog(builder: StringBuilder, value: Any?, logger: AppLogger, throwable: Throwable?) {
        logger.logDebug(builder.append(value).toString(), throwable)
    }
}
