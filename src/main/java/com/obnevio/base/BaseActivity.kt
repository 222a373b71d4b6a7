/*
 * Base activity that locks most subclasses to portrait and shows one fragment at a time in
 * main_frame. It also forwards sync events to the current and main fragments and decides pin-lock
 * per subclass. switchFragment keeps currentFragment as the one visible fragment it manages, so
 * switching should go through it.
 */
package com.obnevio.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.os.Bundle
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.landing.LandingAuthUtils
import com.evernote.util.ToolbarUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.activity.MemoNewNoteActivity
import com.obnevio.lightnote.activity.MemoSearchActivity
import org.jetbrains.anko.AnkoLogger

abstract class BaseActivity : EvernoteFragmentActivity(), AnkoLogger {
    
    var currentFragment: EvernoteFragment? = null
    
    fun switchFragment(fragment: EvernoteFragment?) {
        fragment ?: return
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        if (!fragment.isAdded) {
            currentFragment?.let {
                transaction.hide(it)
            }
            
            // Extras are copied into the fragment's own arguments, and keys present in both take
            // the intent's value.
            intent.extras?.let {
                val currentArguments = fragment.arguments ?: Bundle()
                currentArguments.putAll(it.clone() as Bundle)
                fragment.arguments = currentArguments
            }
            transaction.add(R.id.main_frame, fragment)
        } else {
            currentFragment?.let {
                transaction.hide(it)
            }
            transaction.show(fragment)
        }
        currentFragment = fragment
        // This allows committing after state has been saved, and the change can then be lost if
        // the activity is restored.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Uses the runtime subclass name, so each activity logs under its own tag.
     */
    override val loggerTag: String
        get() = this::class.java.simpleName
    
    override fun getResources(): Resources {
        return super.getResources()
    }
    
    override fun handleSyncEvent(context: Context?, intent: Intent?): Boolean {
        // The sync-error check runs only when mVisibleState is at least 2 and finishes the
        // activity if LandingAuthUtils handles the error. Both fragments are still notified, and the
        // result is always false.
        if ((mVisibleState >= 2) and (intent != null)) {
            if ("com.obnevio.action.SYNC_ERROR" == intent?.action
                    && LandingAuthUtils.launchAuthForIntent(this, intent)) {
                finish()
            }
        }
        // These calls run whether or not the activity was finished above.
        currentFragment?.handleSyncEvent(context, intent)
        mMainFragment?.handleSyncEvent(context, intent)
        return false
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, and MemoNewNoteActivity is the one subclass left free to
        // rotate.
        if (this !is MemoNewNoteActivity) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT // 强制设置为竖屏
        }
        

        super.onCreate(savedInstanceState)
        
    }
    
    /**
     * 设置状态栏灰色背景
     */
    override fun setStatusBarGrayBg() {
        ToolbarUtils.setSystemBarColors(this, resources.getColor(R.color.memo_common_bg_color))
    }
    
    /**
     * 设置密码锁能力
     */
    override fun isPinLockable(): Boolean {
        // MemoSearchActivity is never pin-locked, and every other subclass is, unless it overrides
        // this.
        return this !is MemoSearchActivity
    }
    
}
