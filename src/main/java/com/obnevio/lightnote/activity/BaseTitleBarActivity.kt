/*
 * One-sentence shared base for screens with a common title bar: onCreate makes the back icon
 * finish the screen, fills the title from getPageTitle and applies the gray status bar, and each
 * view lookup uses a safe call so a layout lacking that view is skipped.
 */
package com.obnevio.lightnote.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.obnevio.base.BaseActivity
import com.obnevio.lightnote.R

/**
 * description:页面继承至此activity使上面的标题共用
 *
 */
abstract class BaseTitleBarActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<AppCompatImageView>(R.id.iv_back)?.setOnClickListener { finish() }
        findViewById<AppCompatTextView>(R.id.tv_title)?.text = getPageTitle()
        setStatusBarGrayBg()
    }

    // Title shown in the title bar; subclasses override it
    open fun getPageTitle(): String = getTitleText() ?: ""
    /**
     * Reveals the subtitle view and sets its text; nothing happens if the layout has no
     * tv_sub_title.
     */
    fun setSubTitle(subTitle: String) {
        findViewById<AppCompatTextView>(R.id.tv_sub_title)?.apply {
            visibility = View.VISIBLE
            text = subTitle
        }
    }

    fun setTitleText(title: String?) {
        findViewById<AppCompatTextView>(R.id.tv_title).text = title
    }
}
