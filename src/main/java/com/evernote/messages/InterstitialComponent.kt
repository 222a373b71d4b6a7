package com.evernote.messages

/**
 * The graph of one interstitial screen: the injector that AccountComponent's builder makes for the
 * activity given to it.
 */
interface InterstitialComponent : ActivityInjector {
    interface Builder : ActivityInjector.ActivityInjectorBuilder {
        override fun withActivity(activity: InterstitialActivity): Builder
        override fun build(): InterstitialComponent
    }
}
