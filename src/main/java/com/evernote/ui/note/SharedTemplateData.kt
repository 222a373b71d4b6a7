/*
 * Records whether a URI points at a shared template, along with its shard ID and shared key.
 */
package com.evernote.ui.note

data class SharedTemplateData(
    private val sharedKey: String?,
    val shardId: String?,
    val isSharedTemplate: Boolean
) {
    companion object {
        /**
         * One shared instance returned for every URI that does not match.
         */
        private val EMPTY: SharedTemplateData = SharedTemplateData("", "", false)

        @JvmStatic
        fun empty(): SharedTemplateData {
            return EMPTY
        }

        /**
         * Needs a non-empty displayMode query and a first path segment of shard;
         * /shard/s1/a/b/K?displayMode=x gives shardId s1 and key K, and anything else gives the
         * shared empty instance.
         */
        @JvmStatic
        fun fromUri(uri: android.net.Uri?): SharedTemplateData {
            if (uri != null) {
                val displayMode = uri.getQueryParameter("displayMode")
                if (displayMode != null && displayMode.isNotEmpty()) {
                    val elem = uri.pathSegments.getOrNull(0)
                    if (elem != null && (elem as Any?) == "shard") {
                        val elem2 = uri.pathSegments.getOrNull(4)
                        if (elem2 != null && elem2.isNotEmpty()) {
                            val sharedKey = uri.pathSegments[4]
                            val shardId = uri.pathSegments[1]
                            return SharedTemplateData(sharedKey, shardId, true)
                        }
                    }
                }
            }
            return empty()
        }
    }
}
