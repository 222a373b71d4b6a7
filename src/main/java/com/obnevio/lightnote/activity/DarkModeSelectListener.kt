/*
 * Handles a choice in the settings theme picker. A new index opens a confirmation dialog. Only
 * confirming stores the theme preferences, logs a tracking event, applies the night mode and
 * relaunches the app. Cancelling leaves every preference as it was.
 */
package com.obnevio.lightnote.activity

import android.content.Intent
import com.evernote.AppPrefs
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.utils.applyDefaultNightMode

class DarkModeSelectListener(
    private val activity: MemoSettingActivity,
    private val defaultSelectIndex: Int
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        // Picking the index passed in as defaultSelectIndex does nothing: no dialog opens and no
        // preference is written.
        if (index != defaultSelectIndex) {
            // Kept as a local function so that nothing changes until the dialog's positive button
            // runs it.
            val applyTheme = fun() {
                // Index 0 clears both flags, 1 sets dark theme and 2 sets follow-system. Any other
                // index writes nothing but still refreshes the text, applies the night mode and
                // relaunches.
                when (index) {
                    0 -> {
                        AppPrefs.USE_DARK_THEME.setValue(false)
                        AppPrefs.USE_FOLLOW_SYSTEM.setValue(false)
                        LightNoteTracker.track(DarkModeTracker)
                    }
                    1 -> {
                        AppPrefs.USE_DARK_THEME.setValue(true)
                        AppPrefs.USE_FOLLOW_SYSTEM.setValue(false)
                        LightNoteTracker.track(LightModeTracker)
                    }
                    2 -> {
                        AppPrefs.USE_FOLLOW_SYSTEM.setValue(true)
                        AppPrefs.USE_DARK_THEME.setValue(false)
                        LightNoteTracker.track(FollowSystemModeTracker)
                    }
                }
                // The settings text and the night mode read the preferences written just above, so
                // these calls must come after the when block.
                activity.refreshThemeText()
                applyDefaultNightMode()
                // Relaunch the app from a fresh task so the new theme is applied everywhere
                val intent = activity.packageManager.getLaunchIntentForPackage(
                    activity.packageName
                )
                intent?.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                            or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                            or Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
                activity.startActivity(intent)
            }

            // Cancel is wired to NoOpDialogClickListener, so on that path applyTheme never runs.
            ENAlertDialogBuilder(activity)
                .setMessage(R.string.dark_mode_restart_app_tip)
                .setPositiveButton(R.string.apply, DialogActionClickListener(applyTheme))
                .setNegativeButton(R.string.cancel, NoOpDialogClickListener)
                .create()
                .show()
        }
    }
}
