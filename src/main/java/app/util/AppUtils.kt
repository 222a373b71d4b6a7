package app.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import app.context.sendEvernoteBroadcast
import com.evernote.Evernote
import com.evernote.adapter.SuperVipFeatureBean
import com.evernote.client.Account
import com.evernote.ui.skittles.SkittleType
import com.evernote.util.Global
import com.obnevio.lightnote.R

/**
 * Small helpers shared across the app: log lines under the app's tags, colours set from
 * resources, the skittle order, the super-VIP feature list and launcher shortcuts.
 */
object AppUtils {
    private const val TAG = "LightNote"
    private const val EDITOR_TAG = "MemoEditor"

    @JvmStatic
    fun logInfo(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun logWarn(message: String) {
        Log.w(TAG, message)
    }

    @JvmStatic
    @JvmOverloads
    fun logError(message: String, throwable: Throwable? = null) {
        Log.e(TAG, message, throwable)
    }

    /** An error line that carries no error code of its own, only the message. */
    @JvmStatic
    fun logErrorIgnoringCode(message: String) {
        Log.e(TAG, message)
    }

    @JvmStatic
    fun logMemoEditorInfo(message: String) {
        Log.i(EDITOR_TAG, message)
    }

    @JvmStatic
    fun logMemoEditorError(message: String, throwable: Throwable?) {
        Log.e(EDITOR_TAG, message, throwable)
    }

    @JvmStatic
    fun setTextColorRes(view: TextView, @ColorRes colorRes: Int) {
        view.setTextColor(ContextCompat.getColor(view.context, colorRes))
    }

    @JvmStatic
    fun setViewBackgroundColor(view: View, @ColorRes colorRes: Int) {
        view.setBackgroundColor(ContextCompat.getColor(view.context, colorRes))
    }

    /** The skittles in the order of their views, skittle_0 to skittle_5. */
    @JvmStatic
    fun getSkittlesList(): List<SkittleType> =
        listOf(SkittleType.TEXT, SkittleType.CAMERA, SkittleType.AUDIO, SkittleType.ATTACHMENT, SkittleType.HANDWRITING, SkittleType.OCR)

    /** The rows of the super-VIP feature list; their icons are text glyphs. */
    @JvmStatic
    fun buildVipFeatures(): List<SuperVipFeatureBean> = listOf(
        SuperVipFeatureBean(R.string.super_vip_feature_icon, R.string.search_feature, R.string.search_feature_description, false, true),
        SuperVipFeatureBean(R.string.super_vip_feature_icon, R.string.pro_task_feature, R.string.pro_task_feature_description, false, true),
        SuperVipFeatureBean(R.string.super_vip_feature_icon, R.string.cooperation_space_feature, R.string.cooperation_space_size_feature, true, true)
    )

    /**
     * Asks the launcher to add a shortcut that opens [intent] in [account]. The icon is [bitmap]
     * when given, else the drawable [iconRes]; [duplicate] lets the launcher add it again.
     */
    @JvmStatic
    fun addShortcut(account: Account, title: String, intent: Intent, @DrawableRes iconRes: Int, bitmap: Bitmap?, duplicate: Boolean) {
        val context = Evernote.getAppContext()!!
        context.sendEvernoteBroadcast(shortcutRequest(context, account, title, intent, duplicate).apply {
            if (bitmap != null) {
                putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap)
            } else {
                putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconRes))
            }
        })
    }

    /** As [addShortcut], with the icon drawn at [sizeDp] square. */
    @JvmStatic
    fun addShortcutWithSize(account: Account, title: String, intent: Intent, @DrawableRes iconRes: Int, bitmap: Bitmap?, duplicate: Boolean, sizeDp: Int) {
        val context = Evernote.getAppContext()!!
        val size = (sizeDp * context.resources.displayMetrics.density).toInt()
        val icon = if (bitmap != null) {
            Bitmap.createScaledBitmap(bitmap, size, size, true)
        } else {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).also {
                ContextCompat.getDrawable(context, iconRes)?.apply {
                    setBounds(0, 0, size, size)
                    draw(Canvas(it))
                }
            }
        }
        addShortcut(account, title, intent, iconRes, icon, duplicate)
    }

    private fun shortcutRequest(context: Context, account: Account, title: String, intent: Intent, duplicate: Boolean): Intent {
        Global.accountManager().putAccountExtra(intent, account)
        return Intent("com.android.launcher.action.INSTALL_SHORTCUT")
            .putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent)
            .putExtra(Intent.EXTRA_SHORTCUT_NAME, title)
            .putExtra("duplicate", duplicate)
    }
}
