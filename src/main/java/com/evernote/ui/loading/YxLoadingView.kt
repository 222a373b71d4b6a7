/*
 * A FrameLayout that fills itself from the common loading layout, which holds three Lottie
 * animation views. Each of the shorter constructors passes default arguments down to the
 * three-argument one, so the inflation runs however the view is created.
 */
package com.evernote.ui.loading

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import com.obnevio.lightnote.R

class YxLoadingView : FrameLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        // Inflating with this view as the root attaches the layout's children directly inside this
        // FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.layout_yx_common_loading, this)
        val elephantView: LottieAnimationView = findViewById(R.id.animation_view_elephant)
        val twoView: LottieAnimationView = findViewById(R.id.animation_view_two)
        val threeView: LottieAnimationView = findViewById(R.id.animation_view_three)
    }
}
