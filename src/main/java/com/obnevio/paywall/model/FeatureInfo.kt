package com.obnevio.paywall.model

/** A feature listed on a paywall's feature sheet: its icon, title and description. */
class FeatureInfo(val url: Int, val title: String, val desc: String) {

    /** Which sheet the feature belongs to: the resource pack's or the AI pack's. */
    enum class FeatureChannel {
        PEANUT,
        AI
    }
}
