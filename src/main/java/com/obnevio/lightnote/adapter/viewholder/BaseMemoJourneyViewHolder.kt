/*
 * Base for the journey list's view holders: bind fills a holder from its item, and onVisible and
 * onHidden are empty hooks that subclasses override. The animation helpers share state through the
 * view's tag, so bindAnimation must run on a view before playAnimation, which casts that tag.
 */
package com.obnevio.lightnote.adapter.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.obnevio.lightnote.bean.JourneyAnimationStatus
import com.obnevio.lightnote.bean.JourneyBean

abstract class BaseMemoJourneyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    open fun bind(item: JourneyBean) { }

    protected fun bindAnimation(animationView: LottieAnimationView, animationStatus: JourneyAnimationStatus) {
        animationView.setImageAssetsFolder(animationStatus.imageAssetsFolder)
        animationView.setAnimation(animationStatus.animationFileName)
        animationView.repeatCount = 1
        animationView.tag = animationStatus
    }

    protected fun playAnimation(animationView: LottieAnimationView) {
        val animationStatus = animationView.tag as JourneyAnimationStatus
        // A non-looping status plays once. Its executed flag is set on the status object itself,
        // so the animation is not replayed while that same object stays bound.
        if (!animationStatus.executed || animationStatus.isLoop) {
            animationView.playAnimation()
            animationStatus.executed = true
        }
    }

    open fun onVisible() { }

    open fun onHidden() { }
}
