/*
 * Interface for injecting dependencies into an InterstitialActivity, with a nested builder that
 * takes the activity and builds the injector.
 */
package com.evernote.messages

interface ActivityInjector {
    fun inject(activity: InterstitialActivity)

    interface ActivityInjectorBuilder {
        fun build(): ActivityInjector
        fun withActivity(activity: InterstitialActivity): ActivityInjectorBuilder
    }
}
