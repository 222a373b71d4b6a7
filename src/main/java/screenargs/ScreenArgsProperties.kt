/*
 * Adds two nullable Bundle extension properties, a screen title and a nested bundle of forwarded
 * extras. Each is delegated to a BundleValueDelegate built with null that reads and writes the
 * matching Bundle value type.
 */
package screenargs

import android.os.Bundle
import app.bundle.BundleValueDelegate

/**
 * Top-level private delegates are single instances shared by the property on every Bundle.
 */
private val screenTitle: BundleValueDelegate<CharSequence?> =
    object : BundleValueDelegate<CharSequence?>(null) {
        override fun readFromBundle(bundle: Bundle, key: String): CharSequence? =
            bundle.getCharSequence(key)

        override fun writeToBundle(bundle: Bundle, key: String, value: CharSequence?) =
            bundle.putCharSequence(key, value)
    }

private val forwardedExtras: BundleValueDelegate<Bundle?> =
    object : BundleValueDelegate<Bundle?>(null) {
        override fun writeToBundle(bundle: Bundle, key: String, value: Bundle?) =
            bundle.putBundle(key, value)

        override fun readFromBundle(bundle: Bundle, key: String): Bundle? =
            bundle.getBundle(key)
    }

var Bundle.screenTitle: CharSequence? by screenTitle

var Bundle.forwardedExtras: Bundle? by forwardedExtras
