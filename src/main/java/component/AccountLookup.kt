package component

import androidx.fragment.app.Fragment

/** Finds the component of the account a fragment works in, or null when none resolves. */
interface AccountLookup {
    fun fromFragment(fragment: Fragment): Any?
}
