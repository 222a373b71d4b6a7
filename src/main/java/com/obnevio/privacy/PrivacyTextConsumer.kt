/*
 * Main-thread subscriber that casts the loaded value to Spanned and puts it into the activity's
 * content TextView.
 */
package com.obnevio.privacy

import android.text.Spanned
import io.reactivex.functions.Consumer

internal class PrivacyTextConsumer(private val activity: PrivacyActivity) : Consumer<Any> {

    override fun accept(t: Any?) {
        val text = t as Spanned?
        PrivacyActivity.getContentText(activity).setText(text)
    }
}
