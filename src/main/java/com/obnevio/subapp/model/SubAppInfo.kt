/*
 * Lists each sub-app with its source tag, package, target activity, display-name string resource,
 * and whether it can go back to the sub-app.
 */
package com.obnevio.subapp.model

import androidx.annotation.Keep
import com.obnevio.lightnote.R

@Keep
enum class SubAppInfo(
    val source: String,
    val packageName: String? = null,
    val targetActivity: String? = null,
    val appNameRes: Int,
    val canBackSubApp: Boolean,
) {
    /**
     * This main entry is the only one with canBackSubApp false, and all three entries open the
     * same target activity.
     */
    YX_BJ("obnevio", "com.obnevio", "com.evernote.ui.HomeActivity", R.string.app_name, false),
    EVER_TASK(
        "evertask",
        "com.obnevio.evertask",
        "com.evernote.ui.HomeActivity",
        R.string.subapp_name_evertask,
        true
    ),
    VOICE_NOTE(
        "voicenote",
        "com.obnevio.voicenote",
        "com.evernote.ui.HomeActivity",
        R.string.subapp_name_voicenote,
        true
    ),

}
