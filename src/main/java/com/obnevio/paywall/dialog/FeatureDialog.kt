/*
 * Full-screen dialog fragment that lists feature cards for one channel. showForChannel stores the
 * channel in the arguments under key_channel. onCreateView reads it back, builds FeatureInfo
 * entries from the companion's parallel icon, title and description arrays, tints the list
 * background for that channel and binds a FeatureAdapter. Missing arguments or a null channel
 * dismiss the dialog, yet the view is still built with an empty list.
 */
package com.obnevio.paywall.dialog

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.DelegatingClickListener
import com.obnevio.library.view.RcvVerticalDecoration
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.DisplayUtil
import com.obnevio.paywall.model.FeatureInfo
import app.remoteconfig.ConfigManager

open class FeatureDialog : DialogFragment() {

    /**
     * Assigned in onCreateView, so it must not be read before the view is created.
     */
    private lateinit var rootView: View
    /**
     * Null until onCreateView reads the arguments. It selects the feature set and the background
     * color, and it is passed to the adapter.
     */
    private var channel: FeatureInfo.FeatureChannel? = null
    /**
     * Filled in onCreateView and handed to the adapter; new entries are appended to it rather than
     * replacing it.
     */
    private val features = ArrayList<FeatureInfo>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both window dimensions are set to MATCH_PARENT, so the dialog covers the screen. If
        // there is no window, nothing changes.
        dialog?.window?.let { window ->
            val params = window.attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes = params
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before the dialog is created, which is why it happens in onCreate.
        setStyle(STYLE_NORMAL, R.style.recommend_feature_dialog_style)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.dialog_tier_pro_recommend_feature, container)
        val arguments = arguments

        // Dismissal is only scheduled, so execution continues and the view below is still built.
        if (arguments == null) {
            dismissAllowingStateLoss()
        } else {
            channel =
                arguments.getSerializable("key_channel") as FeatureInfo.FeatureChannel?
            if (channel == null) {
                dismissAllowingStateLoss()
            } else {
                when (channel!!) {
                    FeatureInfo.FeatureChannel.PEANUT -> {
                        val publicShareLongPictureEnable =
                            ConfigManager.getInstance()
                                .getValue("publicShareLongPictureEnable", false) as Boolean


                        // Titles, icons and descriptions are indexed together, so the icon and
                        // description arrays must be at least as long as the titles. With the flag
                        // off, the six entries yield five cards because index 4 is skipped; with
                        // it on, all six are shown.
                        for (i in peanutFeatureTitles.indices) {
                            // The fifth feature is shown only when the remote config enables it
                            if (i == 4 && !publicShareLongPictureEnable) continue
                            val info = FeatureInfo(
                                peanutFeatureIcons[i],
                                getString(peanutFeatureTitles[i]),
                                getString(peanutFeatureDescs[i])
                            )
                            features.add(info)
                        }
                    }
                    FeatureInfo.FeatureChannel.AI -> {
                        // The AI channel has no filter, so all nine entries become cards.
                        for (i in aiFeatureTitles.indices) {
                            val info = FeatureInfo(
                                aiFeatureIcons[i],
                                getString(aiFeatureTitles[i]),
                                getString(aiFeatureDescs[i])
                            )
                            features.add(info)
                        }
                    }
                }
            }
        }
        val rvFeature = rootView.findViewById<RecyclerView>(
            R.id.rcv_feature
        )
        // The list background is cast to a GradientDrawable, so the layout must supply one or the
        // cast throws. Peanut and AI each get their own color; with no channel the color stays 0.
        val gradientDrawable = rvFeature.background as GradientDrawable
        @ColorInt var color = 0
        color = when (channel) {
            FeatureInfo.FeatureChannel.PEANUT -> ContextCompat.getColor(
                requireContext(),
                R.color.yxcommon_day_ffffffff_18
            )
            FeatureInfo.FeatureChannel.AI -> ContextCompat.getColor(
                requireContext(),
                R.color.yxcommon_day_ffffff
            )
            else -> color
        }
        gradientDrawable.setColor(color)
        rvFeature.background = gradientDrawable
        rvFeature.addItemDecoration(
            RcvVerticalDecoration(
                0,
                DisplayUtil.dpToPx(requireContext(), (30f))
            )
        )
        rvFeature.layoutManager =
            LinearLayoutManager(requireContext())
        rvFeature.adapter =
            FeatureAdapter(channel, features)
        val ivClose = rootView.findViewById<View>(R.id.iv_close)
        ivClose.setOnClickListener(DelegatingClickListener(this,1))

        return rootView
    }

    companion object {

        /**
         * The six peanut arrays and the nine AI arrays are parallel: position i in a channel's
         * titles, descs and icons describes the same card, so they must be edited together.
         */
        @JvmField
        val peanutFeatureTitles = intArrayOf(
            R.string.peanuts_feature_dialog_feature1_title,
            R.string.peanuts_feature_dialog_feature2_title,
            R.string.peanuts_feature_dialog_feature3_title,
            R.string.peanuts_feature_dialog_feature4_title,
            R.string.peanuts_feature_dialog_feature5_title,
            R.string.peanuts_feature_dialog_feature6_title
        )
        @JvmField
        val peanutFeatureDescs = intArrayOf(
            R.string.peanuts_feature_dialog_feature1_desc,
            R.string.peanuts_feature_dialog_feature2_desc,
            R.string.peanuts_feature_dialog_feature3_desc,
            R.string.peanuts_feature_dialog_feature4_desc,
            R.string.peanuts_feature_dialog_feature5_desc,
            R.string.peanuts_feature_dialog_feature6_desc
        )
        @JvmField
        val aiFeatureTitles = intArrayOf(
            R.string.ai_feature_dialog_feature1_title,
            R.string.ai_feature_dialog_feature2_title,
            R.string.ai_feature_dialog_feature3_title,
            R.string.ai_feature_dialog_feature4_title,
            R.string.ai_feature_dialog_feature5_title,
            R.string.ai_feature_dialog_feature6_title,
            R.string.ai_feature_dialog_feature7_title,
            R.string.ai_feature_dialog_feature8_title,
            R.string.ai_feature_dialog_feature9_title
        )
        @JvmField
        val aiFeatureDescs = intArrayOf(
            R.string.ai_feature_dialog_feature1_desc,
            R.string.ai_feature_dialog_feature2_desc,
            R.string.ai_feature_dialog_feature3_desc,
            R.string.ai_feature_dialog_feature4_desc,
            R.string.ai_feature_dialog_feature5_desc,
            R.string.ai_feature_dialog_feature6_desc,
            R.string.ai_feature_dialog_feature7_desc,
            R.string.ai_feature_dialog_feature8_desc,
            R.string.ai_feature_dialog_feature9_desc
        )
        @JvmField
        val peanutFeatureIcons = intArrayOf(
            R.drawable.ic_peanuts_feature1,
            R.drawable.ic_peanuts_feature2,
            R.drawable.ic_peanuts_feature3,
            R.drawable.ic_peanuts_feature4,
            R.drawable.ic_peanuts_feature5,
            R.drawable.ic_peanuts_feature6
        )
        @JvmField
        val aiFeatureIcons = intArrayOf(
            R.drawable.ic_ai_feature1,
            R.drawable.ic_ai_feature2,
            R.drawable.ic_ai_feature3,
            R.drawable.ic_ai_feature4,
            R.drawable.ic_ai_feature5,
            R.drawable.ic_ai_feature6,
            R.drawable.ic_ai_feature7,
            R.drawable.ic_ai_feature8,
            R.drawable.ic_ai_feature9
        )

        /**
         * Only the channel goes into the arguments, which survive fragment recreation, and the
         * dialog is shown under the tag FeatureDialog. A null channel is stored as it is and makes
         * the dialog dismiss itself.
         */
        @JvmStatic
        fun showForChannel(
            manager: FragmentManager,
            channel: FeatureInfo.FeatureChannel?
        ) {
            var dialog =
                FeatureDialog()
            val args = Bundle()
            args.putSerializable(
                "key_channel",
                channel
            )
            dialog.arguments = args
            dialog.show(manager, "FeatureDialog")
        }
    }

}
