/*
 * Listener handed a ConfirmAlertResult together with the key of its alert.
 */
package ce.callback

import com.evernote.android.ce.binding.ConfirmAlertResult

interface ConfirmAlertCallback {
    fun onConfirmAlertResult(alertKey: String, result: ConfirmAlertResult)
}
