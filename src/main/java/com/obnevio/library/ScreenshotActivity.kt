/*
 * Shows the screenshot passed as the intent data URI, loaded with Glide as a center-cropped image
 * with 22dp rounded corners. Tapping the container dismisses the screen. The add button forwards
 * the same URI to LibraryActivity and closes this one. Every exit goes through finish, which swaps
 * the default close animation for a fast slide-out. onStop also calls finish, so the screen does
 * not stay alive once hidden.
 */
package com.obnevio.library

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.evernote.ui.BetterActivity
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.DisplayUtil

/**
 * 快速截屏进入添加页
 */
class ScreenshotActivity : BetterActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Cleared before super.onCreate so the window has no background drawable behind the
        // layout.
        window.setBackgroundDrawable(null)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.library_add_screenshot)

        val imgView = findViewById<ImageView>(R.id.library_screenshot_img)
        val uri = intent.data
        Glide.with(imgView).load(uri)
                .apply(RequestOptions().transform(CenterCrop(),
                        RoundedCorners(DisplayUtil.dpToPx(this, 22.toFloat()))))
                .into(imgView)
        findViewById<View>(R.id.library_screenshot_container).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Returning true consumes the touch, so any touch on the container closes the
                // screen.
                finish()
                return true
            }
        })
        findViewById<View>(R.id.library_add_screenshot).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent()
                intent.setClass(this@ScreenshotActivity, LibraryActivity::class.java)
                intent.data = uri
                startActivity(intent)
                finish()
            }
        })
        setFinishOnTouchOutside(true)

    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.slide_left_out_fast)
    }

    override fun onStop() {
        super.onStop()
        finish()
    }


}
