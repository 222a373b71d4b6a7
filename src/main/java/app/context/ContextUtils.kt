/*
 * Context helpers for resources: a drawable to a bitmap, a theme attribute to a resource id or
 * color, and a night-mode check. getThemeColor first resolves the attribute through
 * resolveResourceId, then reads that resource as a color.
 */
package app.context

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.util.TypedValue
import androidx.annotation.AnyRes
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

/**
 * 将drawable转变为bitmap
 * @param id drawable资源id
 */
fun Context.getBitmapFromDrawable(@DrawableRes id: Int): Bitmap {
    // A missing drawable becomes a NotFoundException, never a null bitmap.
    return ContextCompat.getDrawable(this, id)
            ?.toBitmap()
            ?: throw Resources.NotFoundException("Could not find drawable resource with id: $id")
}

@ColorInt
fun Context.getThemeColor(@AttrRes colorAttr: Int): Int {

    return ContextCompat.getColor(this, resolveResourceId(colorAttr))
}

/**
 * 解析主题属性对应的资源id
 * @param id 属性id
 */
@AnyRes
fun Context.resolveResourceId(@AttrRes id: Int): Int {
    val typedValue = TypedValue()
    theme.resolveAttribute(id, typedValue, true)
    return typedValue.resourceId
}

fun Context.isNightModeEnabled(): Boolean {
    // Night mode counts as on if the configuration says night or the app-wide AppCompat default is
    // MODE_NIGHT_YES; missing resources read as uiMode 0.
    return (resources?.configuration?.uiMode ?: 0)
            .and(Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            || AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES
}
