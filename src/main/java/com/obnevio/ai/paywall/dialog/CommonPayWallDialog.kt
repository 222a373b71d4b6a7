/*
 * Shows a full-screen paywall dialog whose texts, images and colours come from a CommonPayWall
 * passed in the fragment arguments under "key_info". onCreate picks a full-screen style.
 * onCreateView inflates the data-binding layout and copies each non-null field into its view.
 * onViewCreated then stretches the window and sets the system bar colours. Clicks on close,
 * detail, buy and the other-purchase text all go to onClick, which either dismisses the dialog or
 * opens the AI feature dialog.
 */
package com.obnevio.ai.paywall.dialog

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.evernote.Evernote
import com.obnevio.ai.paywall.model.CommonPayWall
import com.obnevio.lightnote.R
import com.obnevio.lightnote.databinding.DialogAiPaywallBinding
import com.obnevio.paywall.dialog.FeatureDialog
import com.obnevio.paywall.model.FeatureInfo

class CommonPayWallDialog : DialogFragment(), View.OnClickListener {
    /**
     * Set from the arguments in onCreateView; it stays null when no "key_info" parcelable was
     * passed, and the layout then keeps its own defaults.
     */
    private var payWall: CommonPayWall? = null

    override fun onClick(v: View?) {
        // Dispatches on the clicked view's id; an id with no matching branch does nothing.
        when (v?.id) {
            R.id.close -> {
                // The state-loss variant lets close work even after the host has saved its state,
                // at the cost of the dismissal not being recorded in that saved state.
                dismissAllowingStateLoss()
            }
            R.id.detail -> {
                // The child fragment manager makes the feature dialog owned by this dialog, so it
                // goes away together with it.
                FeatureDialog.showForChannel(childFragmentManager, FeatureInfo.FeatureChannel.AI)
            }
            R.id.buy -> {

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must happen in onCreate, because setStyle only affects a dialog created after the
        // call.
        setStyle(STYLE_NORMAL, R.style.fullscreen_dialog_style)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = DataBindingUtil.inflate<DialogAiPaywallBinding>(inflater, R.layout.dialog_ai_paywall, container, false)

        payWall = arguments?.getParcelable("key_info")

        // Every field is optional: a null field leaves the layout's value in place, so a caller
        // sets only what it wants to change.
        payWall?.apply {
            logoResId?.let {
                binding.logo.setImageResource(it)
            }
            title?.let {
                binding.title.text = it
            }
            desc?.let {
                binding.desc.text = it
            }
            detail?.let {
                binding.detail.text = it
            }
            btnBgColor?.let {
                binding.buy.setBackgroundColor(it)
            }
            btnLogoResId?.let {
                binding.ivActionLogo.setImageResource(it)
            }
            btnTitle?.let {
                binding.tvActionTitle.text = it
                // The title colour is applied only when a title is also given; a colour on its own
                // is ignored.
                btnTitleColor?.let { color ->
                    binding.tvActionTitle.setTextColor(color)
                }
            }
            btnDesc?.let {
                binding.tvActionDesc.text = it
                btnDescColor?.let { color ->
                    binding.tvActionDesc.setTextColor(color)
                }
            }
            byOtherWay?.let {
                binding.otherBuy.apply {
                    byOtherWayColor?.also {color ->
                        setTextColor(color)
                    }
                    // Assigning flags replaces every paint flag with just the underline, which is
                    // why anti-aliasing is switched back on next.
                    paint.flags = (Paint.UNDERLINE_TEXT_FLAG)
                    paint.isAntiAlias = true
                    text = it
                }
            }
            // This runs after byOtherWay, so when both are set the spannable text replaces the
            // plain underlined one.
            otherWaySpannableString?.let {
                binding.otherBuy.text = it
            }
        }

        binding.detail.setOnClickListener(this)
        binding.close.setOnClickListener(this)
        binding.buy.setOnClickListener(this)
        binding.otherBuy.setOnClickListener(this)

        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The window exists only once the dialog has been built, so sizing happens here rather
        // than in onCreateView.
        dialog?.window?.let { window ->
            window.attributes = window.attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            }
            // 清除半透明状态栏，重置标志位
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // 添加标志位，通知系统栏的背景需要绘制
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            val statusColor: Int = ContextCompat.getColor(Evernote.getEvernoteApplicationContext(), R.color.white)

            window.navigationBarColor = Color.BLACK
            // The white status bar goes with the light-status-bar flag set next, so the status bar
            // icons are drawn dark and stay visible.
            window.statusBarColor = statusColor

            // 字体设置为深色
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
