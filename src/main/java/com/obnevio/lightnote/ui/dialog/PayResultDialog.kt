/*
 * Shows a full-screen payment result with a logo, a title, a description and one styled action
 * button, all taken from the PayResultConfig given to the constructor. The action button and the
 * close icon each run their optional callback and then dismiss the dialog. Once the views are
 * filled, the window is stretched over the whole screen with a white status bar, dark status icons
 * and a black navigation bar.
 */
package com.obnevio.lightnote.ui.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.obnevio.lightnote.R

class PayResultDialog(val config: PayResultConfig) : DialogFragment() {

    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.fullscreen_dialog_style)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_pay_result, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        viewCache?.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout must hold each id with the view type cast to here, since an `as` cast of null
        // or of another type throws.
        findCachedView(R.id.logo).let {
            it as AppCompatImageView
            it.setImageResource(config.logoRes)
        }

        findCachedView(R.id.title).let {
            it as AppCompatTextView
            it.text = config.title
        }

        // The same title text goes into both title views.
        findCachedView(R.id.title_title).let {
            it as AppCompatTextView
            it.text = config.title
        }

        findCachedView(R.id.desc).let {
            it as AppCompatTextView
            it.text = config.desc
        }

        findCachedView(R.id.action).let {
            it as AppCompatTextView
            // actionBgRes must be a real drawable id; the default of 0 is never a valid resource.
            it.background = ContextCompat.getDrawable(view.context, config.actionBgRes)
        }

        findCachedView(R.id.action).let {
            it as AppCompatTextView
            it.text = config.actionText
        }

        findCachedView(R.id.action).let {
            it as AppCompatTextView
            // This is a color int, not a resource id, so the default of 0 gives fully transparent
            // text.
            it.setTextColor(config.actionTextColor)
        }

        findCachedView(R.id.action).let {
            it as AppCompatTextView
            it.setOnClickListener {
                // The action is read from the config at click time, not when the view is created.
                this.config.primaryAction?.invoke()
                // dismissAllowingStateLoss still closes the dialog if the host's state has already
                // been saved, for example after the callback opens another screen.
                dismissAllowingStateLoss()
            }
        }
        findCachedView(R.id.close).let {
            it as AppCompatImageView
            it.setOnClickListener {
                this.config.secondaryAction?.invoke()
                dismissAllowingStateLoss()
            }
        }

        // The dialog must be showing as a dialog, or these `!!` throw. Clearing the translucent
        // flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are needed before the bar colors below
        // take effect.
        with(dialog!!.window!!) {
            val params = this.attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            attributes = params
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            val color = resources.getColor(R.color.white)
            navigationBarColor = Color.BLACK // 导航栏颜色
            statusBarColor = color // 状态栏颜色
            val decorView = this.decorView
            // Assigning this replaces the other system UI flags; the light-status-bar flag draws
            // dark icons on the white bar.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR // 状态栏文字颜色
        }

    }

    /**
     * Returns null when there is no view. A null result is cached but still counts as a miss, so
     * it is searched for again.
     */
    fun findCachedView(id: Int): View? {
        val cacheMap = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var view = cacheMap[id]
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById<View>(id)
            cacheMap[id] = view
        }
        return view
    }

    /**
     * Mutable settings filled in before the dialog is built. Texts, colors and drawables are read
     * once in onViewCreated, while the two actions are read on each click, so they can still be
     * replaced while the dialog is showing.
     */
    class PayResultConfig {
        @DrawableRes
        var logoRes: Int = 0

        var title: String = ""
        var desc: String = ""

        @DrawableRes
        var actionBgRes: Int = 0
        var actionText: String = ""
        var actionTextColor: Int = 0

        var primaryAction: (() -> Unit)? = null
        var secondaryAction: (() -> Unit)? = null

    }
}
