/*
 * Closes the activity of the observer's owner each time this action is invoked.
 */
package com.obnevio.lightnote.ui

internal class ActivityFinishAction(private val observer: PaymentDupDialogObserver) : () -> Unit {

    override fun invoke() {
        observer.owner.activity.finish()
    }
}
