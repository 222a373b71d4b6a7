/*
 * Holds one feature row's icon, title and description resources, its new-badge flag and its icon
 * kind.
 */
package com.evernote.adapter

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class SuperVipFeatureBean(

    @DrawableRes
    val iconRes: Int,
    @StringRes
    val featureTitleRes: Int,
    @StringRes
    val featureDescRes: Int,

    val isNew: Boolean,

    /**
     * 该图标为字体图标还是图片图标
     */
    val isFontIcon: Boolean

)
