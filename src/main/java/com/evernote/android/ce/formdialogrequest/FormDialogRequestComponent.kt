package com.evernote.android.ce.formdialogrequest

/**
 * Injects the form dialog screen. The account's component builds one of these for each screen;
 * asked to inject itself, it builds one and hands the screen on.
 */
interface FormDialogRequestComponent {

    fun newFormDialogBuilder(): Builder =
        throw UnsupportedOperationException("Form dialog components are built by the account component")

    fun injectFormDialogActivity(activity: FormDialogRequestActivity) {
        newFormDialogBuilder().setFormDialogActivity(activity).build().injectFormDialogActivity(activity)
    }

    interface Builder {
        fun setFormDialogActivity(activity: FormDialogRequestActivity): Builder
        fun build(): FormDialogRequestComponent
    }
}
