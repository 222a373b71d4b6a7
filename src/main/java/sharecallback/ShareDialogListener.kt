package sharecallback

import contract.ShareListener

/** A share sheet's listener that also hears when the sheet opens and when it closes. */
abstract class ShareDialogListener : ShareListener {
    open fun onShareDialogShown() {}

    open fun onShareDialogDismissed() {}

    override fun onShareFinished() {}

    override fun onLongImageShare() {}
}
