/*
 * Shows a full-screen payment result dialog in one of two layouts, success or failure, and fills
 * it from an optional PayStatusDialogInfo. The companion show methods put a type string and the
 * info into the fragment arguments and add the dialog without a container. onCreateView reads
 * those arguments back, chooses which view group to show, and overrides only the views whose info
 * value is non-null. Any of the three clickable views dismisses the dialog after running the
 * callback. onViewCreated then widens the window to the full screen and sets the system bar
 * colours.
 */
package com.obnevio.material.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.evernote.Evernote
import com.obnevio.lightnote.R

/**
 * The callback lives only in this instance and is not stored in the arguments. A dialog rebuilt
 * from its arguments starts with no callback until setCallback is called again.
 */
class CommonPayResultDialog(private var callback: (() -> Unit)? = null) : DialogFragment(), View.OnClickListener {

    /**
     * Stays "" when the arguments are missing, so neither layout branch in onCreateView runs.
     */
    private var type: String = ""

    private var info: PayStatusDialogInfo? = null
    companion object {
        @JvmStatic
        fun setCallback(dialog: CommonPayResultDialog, callback: (() -> Unit)?) {
            dialog.callback = callback
        }

        @JvmStatic
        fun showFailure(fm: FragmentManager, dialogInfo: PayStatusDialogInfo?, callback: (() -> Unit)?) {
            val dialog = CommonPayResultDialog()
            dialog.arguments = Bundle().apply {
                putString("key_type", "type_failure")
                putParcelable("key_info", dialogInfo)
            }
            dialog.callback = null
            // commitAllowingStateLoss does not throw once the host state is saved, but the added
            // dialog may be lost if the state is restored.
            fm.beginTransaction().add(dialog, "CommonPayResultDialog").commitAllowingStateLoss()
        }

        @JvmStatic
        fun showSuccess(fm: FragmentManager, dialogInfo: PayStatusDialogInfo?, callback: (() -> Unit)?) {
            val dialog = CommonPayResultDialog()
            dialog.arguments = Bundle().apply {
                putString("key_type", "type_success")
                putParcelable("key_info", dialogInfo)
            }
            dialog.callback = callback
            fm.beginTransaction().add(dialog, "CommonPayResultDialog").commitAllowingStateLoss()
        }
    }

    /**
     * Only iv_close, rl_retry and rl_back have this listener, so each click runs the callback (if
     * set) and then dismisses.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close, R.id.rl_retry, R.id.rl_back -> callback?.invoke()
        }
        dismissAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog and its view are created, or it has no
        // effect.
        setStyle(STYLE_NORMAL, R.style.fullscreen_dialog_style)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is returned from this method, so the fragment attaches it itself.
        val dialogView = inflater.inflate(R.layout.dialog_peanuts_upgrade_result, container)
        val arguments = arguments
        // Without arguments the dismissal is only scheduled. The view is still built and returned,
        // with type "" and info null.
        if (arguments == null) {
            dismissAllowingStateLoss()
        } else {
            // A missing type key falls back to the success layout.
            type = arguments.getString("key_type") ?: "type_success"
            info = arguments.getParcelable("key_info")
        }

        // 使用From对象初始化
        info?.let { info ->
            info.getBackground()?.let { bg ->
                dialogView.background = ContextCompat.getDrawable(Evernote.getEvernoteApplicationContext(), bg)
            }
            // This runs after the drawable background, so when both values are set the colour
            // replaces the drawable.
            info.getBackgroundColor()?.let {
                dialogView.setBackgroundColor(it)
            }
        }

        // Each branch shows one group and hides the other, and writes the same info fields into
        // different view ids. Fields left null keep the layout's own content.
        if (type == "type_success") {
            // 充值成功页面
            dialogView.findViewById<Group>(R.id.success_view).visibility = View.VISIBLE
            dialogView.findViewById<Group>(R.id.failure_view).visibility = View.GONE

            // 使用From对象在指定元素设置View内容
            info?.let { info ->
                info.getCloseBtnResId()?.let { resId ->
                    dialogView.findViewById<ImageView>(R.id.iv_close).setImageResource(resId)
                }
                info.getLogoResID()?.let { resId ->
                    dialogView.findViewById<ImageView>(R.id.iv_logo).setImageResource(resId)
                }
                info.getTitle()?.let { text ->
                    dialogView.findViewById<TextView>(R.id.tv_success_title).apply { setText(text)
                        // The title colour is applied only when a title is also given. The same
                        // holds for the description and bottom button text colours.
                        info.getTitleColor()?.let { setTextColor(it) } }
                }
                info.getDesc()?.let { text ->
                    dialogView.findViewById<TextView>(R.id.tv_success_desc).apply { setText(text)
                        info.getDescColor()?.let { setTextColor(it) } }
                }
                info.getBottomBtnColor()?.let {
                    dialogView.findViewById<View>(R.id.rl_back).setBackgroundColor(it)
                }
                info.getBottomBtnText()?.let { text ->
                    dialogView.findViewById<TextView>(R.id.tv_back).apply { setText(text)
                        info.getBottomBtnTextColor()?.let { setTextColor(it) } }
                }
            }

        } else if (type == "type_failure") {
            // 充值失败页面
            dialogView.findViewById<Group>(R.id.success_view).visibility = View.GONE
            dialogView.findViewById<Group>(R.id.failure_view).visibility = View.VISIBLE

            // 使用From对象在指定元素设置View内容
            info?.let { info ->
                info.getCloseBtnResId()?.let { resId ->
                    dialogView.findViewById<ImageView>(R.id.iv_close).setImageResource(resId)
                }
                // pageTitle and notice are used only on the failure layout. The notice gets text
                // but no colour.
                info.getPageTitle()?.let { text ->
                    dialogView.findViewById<TextView>(R.id.tv_failure_title).setText(text)
                }
                info.getLogoResID()?.let { resId ->
                    dialogView.findViewById<ImageView>(R.id.iv_failure_logo).setImageResource(resId)
                }
                info.getTitle()?.let { text ->
                    dialogView.findViewById<TextView>(R.id.tv_failure_content_title).apply { setText(text)
                        info.getTitleColor()?.let { setTextColor(it) } }
                }
                info.getDesc()?.let { text ->
                    dialogView.findViewById<TextView>(R.id.tv_failure_content_desc).apply { setText(text)
                        info.getDescColor()?.let { setTextColor(it) } }
                }
                info.getNotice()?.let { text ->
                    dialogView.findViewById<TextView>(R.id.tv_failure_notice).apply { setText(text)
                    }
                }
                info.getBottomBtnColor()?.let {
                    dialogView.findViewById<View>(R.id.rl_retry).setBackgroundColor(it)
                }
                info.getBottomBtnText()?.let { text ->
                    dialogView.findViewById<TextView>(R.id.tv_retry).apply { setText(text)
                        info.getBottomBtnTextColor()?.let { setTextColor(it) } }
                }
            }

        }
        // All three listeners are set in both layouts, including on views inside the hidden group.
        dialogView.findViewById<View>(R.id.rl_back).setOnClickListener(this)
        dialogView.findViewById<View>(R.id.rl_retry).setOnClickListener(this)
        dialogView.findViewById<View>(R.id.iv_close).setOnClickListener(this)
        return dialogView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.apply {
            window?.apply {
                // The changed attributes are assigned back so that the window applies the
                // full-screen size.
                val wmlp = attributes
                wmlp.width = WindowManager.LayoutParams.MATCH_PARENT
                wmlp.height = WindowManager.LayoutParams.MATCH_PARENT
                attributes = wmlp
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for the statusBarColor and
                // navigationBarColor set below to take effect.
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                (Color.parseColor("#FFFFFF")).let { backColor ->
                    this.navigationBarColor = Color.BLACK
                    this.statusBarColor = backColor
                    // The light-status-bar flag switches the status bar icons to dark so they show
                    // on the white bar.
                    this.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
