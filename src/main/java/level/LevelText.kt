package level

import app.account.AccountLevel
import com.obnevio.lightnote.R

/** The name of an account level, as a string resource. */
fun levelTextRes(level: AccountLevel): Int = when (level) {
    AccountLevel.BASIC -> R.string.basic
    AccountLevel.PLUS -> R.string.plus
    AccountLevel.PREMIUM -> R.string.premium
    AccountLevel.BUSINESS -> R.string.business
    AccountLevel.PRO -> R.string.pro
}
