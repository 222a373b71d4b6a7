/*
 * Settings screen with a single switch for push reminders. The switch starts from the stored
 * preference. Each toggle saves the new value and then registers or unregisters push. Turning it
 * on also asks PushHelper to open a pending link with this activity.
 */
package com.obnevio.lightnote.activity

import android.os.Bundle
import android.view.View
import com.evernote.AppPrefs
import com.evernote.ui.widget.SwitchCompatFix
import com.obnevio.base.BaseActivity
import com.obnevio.lightnote.R
import app.push.PushHelper

class PushRelevantActivity : BaseActivity() {

    lateinit var pushRelevantSwitcher: SwitchCompatFix

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_memo_push_relevant)
        setStatusBarGrayBg()

        findViewById<View>(R.id.title_bar)
            .setOnClickListener { finish() }

        // 推送提醒设置初始化
        pushRelevantSwitcher = findViewById(R.id.push_relevant_switcher)
        // The saved value is set before the listener is attached, so restoring it does not
        // register or unregister push.
        pushRelevantSwitcher.isChecked = AppPrefs.PREF_PUSH_RELEVANT.value
        pushRelevantSwitcher.setOnCheckedChangeListener { _, isChecked ->
            AppPrefs.PREF_PUSH_RELEVANT.value = isChecked
            if (isChecked) {
                PushHelper.registerPush()
                PushHelper.openPendingLink(this)
            } else {
                PushHelper.unregisterPush()
            }
        }
    }
}
