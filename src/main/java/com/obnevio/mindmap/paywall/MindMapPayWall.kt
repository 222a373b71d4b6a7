/*
 * Shows a mind-map upgrade prompt dialog whose picture, title, description, target tier and offer
 * code all come from the chosen Type. The companion's show packs the type, note id and
 * block-editor flag into the fragment arguments, onCreate copies them into fields, and
 * onViewCreated fills the views from those fields and wires both buttons. Show and accept
 * analytics events are sent only when the block-editor flag is false, and only for types that have
 * an event mapped. Pressing upgrade logs acceptance, opens the tier carousel for a computed
 * service level, then dismisses the dialog.
 */
package com.obnevio.mindmap.paywall

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.util.Global
import com.obnevio.lightnote.R
import com.obnevio.mindmap.analytics.AnalyticsBuilder
import app.analytics.AnalyticsField
import app.account.AccountLevel
import app.note.ServiceLevel
import logging.Logger
import level.levelTextRes
import org.jetbrains.anko.sdk27.coroutines.onClick
import android.util.Log

class MindMapPayWall : DialogFragment() {

    companion object {

        /**
         * The three argument keys written here must match the keys read in onCreate; a null noteId
         * is read back as an empty string, because Bundle.getString with a default returns that
         * default for a null value.
         */
        fun show(fragmentManager: FragmentManager, type: Type, noteId: String?, blockEditor: Boolean = false) {
            MindMapPayWall().apply {
                arguments = bundleOf("type" to type, "noteId" to noteId, "mind_map_block_editor" to blockEditor)
            }.show(fragmentManager, "MindMapPayWall")
        }

        /**
         * Sends the accept event whose Triple holds category, action and label in that order;
         * NODE_OVER_BLOCK has no entry, so it sends nothing.
         */
        fun trackUpsellAccept(mindMapPayWall: MindMapPayWall) {
            if (mindMapPayWall.blockEditor) return
            val triple: Triple<String, String, String>? = when (mindMapPayWall.type) {
                Type.NODE_OVER -> Triple("mindmap_editor", "click_accept_upsell", "mindmap_node_limit_reached")
                Type.OUTLINE_MODE -> Triple("mindmap_outline", "click_switch_outline_show_accept", "paywall")
                Type.NOTEBOOK_DIR -> Triple("mindmap_editor", "click_accept_upsell", "create_mindmap_table")
                Type.EXPORT_MAP -> Triple("mindmap_editor", "click_exportpic_show_accept", "paywall")
                else -> null
            }
            val event = triple ?: return
            val action = event.second
            val builder = AnalyticsBuilder().apply {
                category = event.first
                label = event.third
                addField(AnalyticsField.NOTE_ID to mindMapPayWall.noteId)
            }
            // The user id is read from the current account at tracking time, not when the dialog
            // was created.
            builder.addField(AnalyticsField.USER_ID to Global.accountManager().account.userId.toString())
            AnalyticsTracker.trackEvent(builder.category, action, builder.label, builder.fields, null)
        }

    }

    /**
     * Filled from the arguments in onCreate and read by onViewCreated, by the upgrade click and by
     * trackUpsellAccept.
     */
    private lateinit var type: Type

    private lateinit var noteId: String

    /**
     * When true, every analytics event in this class is skipped, both on show and on accept.
     */
    private var blockEditor = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Argument reading is wrapped so that a bad or missing argument is logged at error
        // priority instead of being thrown from onCreate.
        kotlin.runCatching {
            type = requireArguments().getSerializable("type") as Type
            noteId = requireArguments().getString("noteId", "")
            blockEditor = requireArguments().getBoolean("mind_map_block_editor", false)
        }.onFailure {
            val logger = Logger.instance
            // 6 is the error priority
            if (logger.isLoggable(Log.ERROR, null)) {
                logger.log(Log.ERROR, null, null, "${it.message}")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_mind_map_pay_wall, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatImageView>(R.id.banner).also {
            it.setImageResource(type.icon)
        }
        requireView().findViewById<TextView>(R.id.title).also {
            it.setText(type.title)
        }
        // For the two node-limit types the description is a format string that takes the account
        // level's display name and its node limit, for example a PREMIUM account gets 200, a BASIC
        // or PLUS account gets 20 and a PRO account gets -1.
        if (type == Type.NODE_OVER || type == Type.NODE_OVER_BLOCK) {
            val accountLevel = Global.accountManager().account.accountType
            requireView().findViewById<TextView>(R.id.desc).apply {
                setText(
                    getString(
                        type.desc,
                        getString(levelTextRes(accountLevel)),
                        // node limit of the account level
                        when (accountLevel) {
                            AccountLevel.BASIC, AccountLevel.PLUS -> 20
                            AccountLevel.PREMIUM -> 200
                            AccountLevel.PRO -> -1
                            else -> throw IllegalArgumentException()
                        }
                    )
                )
            }
        } else {
            requireView().findViewById<TextView>(R.id.desc).also {
                it.setText(type.desc)
            }
        }

        requireView().findViewById<Button>(R.id.upgrade).apply {
            onClick {
                trackUpsellAccept(this@MindMapPayWall)
                // Outline mode always targets PRO; at the node limit a PREMIUM account is sent to
                // PRO and any other level to PREMIUM, so a PLUS user gets PREMIUM; every other
                // type targets PREMIUM.
                val serviceLevel = when (type) {
                    Type.OUTLINE_MODE -> {
                        ServiceLevel.PRO
                    }
                    Type.NODE_OVER, Type.NODE_OVER_BLOCK -> {
                        when (Global.accountManager().account.accountType) {
                            AccountLevel.PREMIUM -> ServiceLevel.PRO
                            else -> ServiceLevel.PREMIUM
                        }
                    }
                    else -> {
                        ServiceLevel.PREMIUM
                    }
                }
                startActivity(
                    NewTierCarouselActivity.createOpaqueIntent(
                        Global.accountManager().account,
                        requireContext(),
                        true,
                        serviceLevel,
                        type.offerCode
                    )
                )
                // dismissAllowingStateLoss lets the dismissal go through even if the fragment
                // state has already been saved once the carousel activity starts.
                dismissAllowingStateLoss()
            }
        }

        requireView().findViewById<TextView>(R.id.cancel).apply {
            onClick {
                dismissAllowingStateLoss()
            }
        }

        // Show events exist only for outline mode, image export and the notebook table type; the
        // two node-limit types log no show event here.
        if (!blockEditor) {
            val event: Triple<String, String, String>? = when (type) {
                Type.OUTLINE_MODE -> Triple("mindmap_outline", "click_switch_outline_show", "paywall")
                Type.EXPORT_MAP -> Triple("mindmap_editor", "click_exportpic_show", "paywall")
                Type.NOTEBOOK_DIR -> Triple("mindmap_editor", "show_upsell_message", "create_mindmap_table")
                else -> null
            }
            if (event != null) {
                val action = event.second
                val builder = AnalyticsBuilder().apply {
                    category = event.first
                    label = event.third
                    addField(AnalyticsField.NOTE_ID to noteId)
                }
                builder.addField(AnalyticsField.USER_ID to Global.accountManager().account.userId.toString())
                AnalyticsTracker.trackEvent(builder.category, action, builder.label, builder.fields, null)
            }
        }

    }

    /**
     * Each constant carries a banner drawable, a title string, a description string and the offer
     * code handed to the tier carousel; the two node-limit constants share all their resources and
     * differ only in offer code.
     */
    enum class Type(val icon: Int, val title: Int, val desc: Int, val offerCode: String) {
        EXPORT_MAP(R.drawable.icon_mind_map_pall_wall_export_map, R.string.mindmap_paywall_upgrade, R.string.mindmap_paywall_export_img, "mind_mapping_unpro_outline_exportpic_mode"),
        OUTLINE_MODE(R.drawable.icon_mind_map_pall_wall_outline_mode, R.string.mindmap_paywall_upgrade, R.string.mindmap_paywall_outline_mode, "mind_mapping_unpro_outline_mode"),
        NODE_OVER(R.drawable.icon_mind_map_pall_wall_node_limit, R.string.mindmap_paywall_node_exceeds_limit, R.string.mindmap_paywall_node_exceeds_limit_desc, "mindmap_node_limit_reached"),
        NODE_OVER_BLOCK(R.drawable.icon_mind_map_pall_wall_node_limit, R.string.mindmap_paywall_node_exceeds_limit, R.string.mindmap_paywall_node_exceeds_limit_desc, "click_upgrade_alert_mindmap"),
        NOTEBOOK_DIR(R.drawable.icon_mind_map_pall_wall_create_contents, R.string.mindmap_paywall_upgrade, R.string.mindmap_paywall_dir, "mindmap_create_mindmap_table")
    }

}
