/*
 * Builds a full-screen paywall dialog from a PayWallBuilder. Any text resource left at 0 hides its
 * view, and optional lambdas supply the actions for the description, the extra link, the back key
 * and dismissal. While the dialog is shown the host activity is held in portrait: onAttach records
 * the requested orientation, onResume switches to portrait and onStop puts the recorded value
 * back. The operate area (logo, title, subtitle and background) shares one PrimaryClickListener,
 * and the close icon gets a SecondaryClickListener.
 */
package com.obnevio.paywall.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import app.util.AppUtils2

import com.bumptech.glide.Glide
import com.evernote.android.multishotcamera.util.ViewUtil
import com.obnevio.lightnote.R

/**
 * The constructor is private, so instances come only from PayWallBuilder.build(), which hands over
 * the builder object itself rather than a copy.
 */
class PayWallDialog private constructor(val config: PayWallBuilder) : DialogFragment() {

    /**
     * Stays SCREEN_ORIENTATION_UNSPECIFIED when the attached context is not an Activity, and
     * onStop then restores that value.
     */
    private var initialOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    private fun getOperateTextColor(): Int {
        // Theme 1, the builder default, gives white text. Any other theme value switches to the
        // alternate colour that goes with the alternate icon and background chosen in
        // onCreateView.
        return Color.parseColor(if (config.theme == 1) "#FFFFFF" else "#FFE7C3")
    }

    /**
     * A zero resource id makes the view INVISIBLE, so it keeps its space in the layout and gets no
     * click listener. Otherwise the text is set, the view is shown, and a tap runs the optional
     * action and then closes the dialog when needDismiss is true.
     */
    private fun bindTextView(tv: TextView, @StringRes textId: Int, action: (() -> Unit)?, needDismiss: Boolean) {
        if (textId == 0) {
            tv.visibility = View.INVISIBLE
        } else {
            tv.setText(textId)
            tv.visibility = View.VISIBLE
            tv.setOnClickListener {
                action?.invoke()
                if (needDismiss) {
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        //保存当前的屏幕方向
        if (context is Activity) {
            initialOrientation = context.requestedOrientation
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created in onCreateDialog, or the full-screen
        // style is not applied.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.fullscreen_dialog_style)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // The back action runs only on ACTION_UP, so one press fires it once. Returning false
            // leaves the key unconsumed, so the dialog's default back handling still runs.
            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    config.backAction?.invoke()
                }
                false
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_pay_wall, container)
        // If the fragment has no context, the inflated layout is returned with nothing bound.
        context?.run {
            val sharedOnClickListener = PrimaryClickListener(this@PayWallDialog, view)
            //主图标
            view?.findViewById<ImageView>(R.id.iv_main_icon)?.setImageResource(config.iconRes)

            //标题
            view?.findViewById<TextView>(R.id.tv_title)?.apply {
                bindTextView(this, config.titleRes, null, false)
            }
            //副标题
            view?.findViewById<TextView>(R.id.tv_sub_title)?.apply {
                bindTextView(this, config.subTitleRes, null, false)
                // Only positive values override; 0 or a negative number leaves the layout's own
                // limit.
                if (config.subTitleMaxLines > 0) maxLines = config.subTitleMaxLines
            }
            //标题说明
            view?.findViewById<TextView>(R.id.tv_title_desc)?.apply {
                bindTextView(this, config.titleDescRes, config.titleDescAction, false)
            }

            //操作 logo
            view?.findViewById<ImageView>(R.id.iv_operate_logo)?.apply {
                Glide.with(this@run)
                        .load(if(config.theme == 1) R.drawable.ic_ai_unlock else R.drawable.ic_ai_unlock_brown)
                        .into(this)
                setOnClickListener(sharedOnClickListener)
            }
            //操作标题
            view?.findViewById<TextView>(R.id.tv_operate_title)?.apply {
                // The shared listener set two lines below replaces the one bindTextView attached,
                // and it is set even when the text id is 0 and the view is invisible; the same
                // holds for the operate subtitle.
                bindTextView(this, config.operateTitleRes, null, false)
                setTextColor(getOperateTextColor())
                setOnClickListener(sharedOnClickListener)
            }
            //操作副标题
            view?.findViewById<TextView>(R.id.tv_operate_sub_title)?.apply {
                bindTextView(this, config.operateSubTitleRes, null, false)
                setTextColor(getOperateTextColor())
                setOnClickListener(sharedOnClickListener)
            }
            //额外操作
            view?.findViewById<TextView>(R.id.tv_extra_operate)?.apply {
                // Unlike the other texts, this one closes the dialog after extraOperateAction
                // runs.
                bindTextView(this, config.extraOperateRes, config.extraOperateAction, true)
                if (config.extraOperateRes != 0) {
                    // The underline flag is added to the existing paint flags.
                    paint.flags = paint.flags or Paint.UNDERLINE_TEXT_FLAG
                }
            }
            //操作背景
            view?.findViewById<View>(R.id.bg_operate)?.apply {
                setOnClickListener(sharedOnClickListener)
                setBackgroundColor(Color.parseColor(if (config.theme == 1) "#6382FF" else "#FF3A3544"))
            }
            //关闭
            view?.findViewById<View>(R.id.iv_close)?.apply {
                val statusBarHeight = ViewUtil.getStatusBarHeight(resources)
                // Pushes the close icon below the status bar. For example, if dpToPx returns 42
                // and the status bar is 72 pixels high, the top margin is 114 and the end margin
                // is 42.
                val topMargin = AppUtils2.dpToPx(requireActivity(), 14) + statusBarHeight
                val designParams: ConstraintLayout.LayoutParams = layoutParams as ConstraintLayout.LayoutParams
                designParams.setMargins(0, topMargin, AppUtils2.dpToPx(requireActivity(), 14), 0)
                // Assigning layoutParams again makes the view pick up the changed margins.
                layoutParams = designParams
                setOnClickListener(SecondaryClickListener(this@PayWallDialog, view))
            }
        }
        return view
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onResume() {
        // Checks first so the orientation is not set again on every resume when it is already
        // portrait.
        if (activity?.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onResume()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the fragment's own dismissal handling, whichever path closed the dialog,
        // including the extra-operate link and the back key.
        config.dismissAction?.invoke()
    }

    override fun onStop() {
        super.onStop()
        //恢复之前的屏幕方向
        if (activity?.requestedOrientation != initialOrientation) {
            activity?.requestedOrientation = initialOrientation
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each setter returns the same instance through apply, so calls can be chained. Because
     * build() passes this object by reference, changes made to it after build() are still seen by
     * the dialog.
     */
    class PayWallBuilder {
        var theme: Int = 1
        @StringRes
        var titleRes: Int = 0
        @StringRes
        var titleDescRes: Int = 0
        @StringRes
        var subTitleRes: Int = 0
        @StringRes
        var operateTitleRes: Int = 0
        @StringRes
        var operateSubTitleRes: Int = 0
        @StringRes
        var extraOperateRes: Int = 0
        @DrawableRes
        var iconRes: Int = 0
        var titleDescAction: (() -> Unit)? = null
        var secondaryAction: (() -> Unit)? = null
        var extraOperateAction: (() -> Unit)? = null
        var dismissAction: (() -> Unit)? = null
        var backAction: (() -> Unit)? = null
        /** The most lines the subtitle shows; 0 leaves the view's own limit. */
        var subTitleMaxLines: Int = 0

        fun titleRes(@StringRes res: Int) = apply { titleRes = res }
        fun titleDescRes(@StringRes res: Int) = apply { titleDescRes = res }
        fun subTitleRes(@StringRes res: Int) = apply { subTitleRes = res }
        fun subTitleMaxLines(lines: Int) = apply { subTitleMaxLines = lines }
        fun operateTitleRes(@StringRes res: Int) = apply { operateTitleRes = res }
        fun operateSubTitleRes(@StringRes res: Int) = apply { operateSubTitleRes = res }
        fun extraOperateRes(@StringRes res: Int) = apply { extraOperateRes = res }
        fun iconRes(@DrawableRes res: Int) = apply { iconRes = res }
        fun titleDescAction(action: (() -> Unit)?) = apply { titleDescAction = action }
        fun secondaryAction(action: (() -> Unit)?) = apply { secondaryAction = action }
        fun extraOperateAction(action: (() -> Unit)?) = apply { extraOperateAction = action }
        fun dismissAction(action: (() -> Unit)?) = apply { dismissAction = action }
        fun backAction(action: (() -> Unit)?) = apply { backAction = action }

        fun build(): PayWallDialog {
            return PayWallDialog(this)
        }
    }
}
