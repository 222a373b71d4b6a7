/*
 * Hosts the mind-map editor inside the shared note fragment and switches it between a mind-map
 * view and an outline view, with the current view kept in MindMapViewModel.mode. onCreate gets the
 * view model first. onViewCreated then builds the bottom MindMapToolBar, observes the mode and
 * open-link LiveData, picks the starting mode and registers handlers for the editor's toolbar,
 * node-click, link, mode-change and paywall events. Each mode change invalidates the options menu,
 * and updateMenuItem then rebuilds the toggle icon and the export item from the mode and the
 * account state. Theme switches and mode toggles go to the editor's JavaScript bridge, and the
 * theme command runs in a coroutine on the fragment's lifecycle scope.
 */
package com.obnevio.mindmap

import app.account.AccountLevel
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.cardview.widget.CardView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import com.evernote.Evernote
import com.evernote.android.ce.event.MindMapModeChangedEvent
import com.evernote.android.ce.event.MindMapPayWallEvent
import com.evernote.android.ce.event.MindMapToolbarStatusEvent
import com.evernote.android.ce.event.NodeClickEvent
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.javascript.CeCommand
import com.evernote.note.composer.richtext.javascript.exec
import com.evernote.ui.note.CeNoteFragment
import com.evernote.util.Global
import com.obnevio.lightnote.R
import com.obnevio.mindmap.analytics.MindMapAnalytics
import com.obnevio.mindmap.nodemenu.NodeClickMenuManager
import com.obnevio.mindmap.toolbar.MindMapToolBar
import com.obnevio.note.composer.richtext.ce.event.CommonEventHandler
import com.obnevio.utils.isDarkMode
import content.ContentClasses
import guide.GuideManager
import kotlinx.coroutines.launch
import logging.Logger
import app.mindmap.MindMapHelper
import permission.PermissionType
import java.util.HashMap
import android.util.Log

class MindMapFragment : CeNoteFragment() {

    /**
     * Set in onCreate, and read by isMindMapMode, updateMenuItem and the menu handler, so none of
     * those may run before onCreate.
     */
    lateinit var viewModel: MindMapViewModel
    /**
     * Assigned in onViewCreated, so updateToolBar throws UninitializedPropertyAccessException if
     * it is called before the view exists.
     */
    private lateinit var mindMapToolBar: MindMapToolBar

    companion object {
        const val defaultIndex = 0
    }

    /**
     * Stays true until the first onFragmentShown, so the mode-switch guide is offered at most once
     * per fragment instance.
     */
    private var firstLoad: Boolean = true

    /**
     * Called from both onViewCreated and onFragmentShown, so the editor picks up the current
     * dark-mode setting each time it is shown.
     */
    fun syncThemeWithSettings() {
        switchDarkMode(isDarkMode())
    }

    override fun updateToolBar() {
        mindMapToolBar.clearLinkEvent()
    }

    /**
     * The export and toggle items are consumed here and return true. For the share, publish and
     * send items, the when yields an event name that run tracks, and the call then falls through
     * to super so the base fragment still performs the action.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item != null) {
            when (item.itemId) {
                R.id.export_to_img -> {
                    val permission = PermissionType.PERMISSION_EXPORT_IMG
                    val accountType = Global.accountManager().account.accountType
                    // Builds a bitmask from the account level. PRO starts with the outline bit,
                    // and PREMIUM or PRO then OR in the export-image and notebook-dir bits. For
                    // example, a PREMIUM account gets EXPORT_IMG|NOTEBOOK_DIR, while any other
                    // level keeps 0 and fails the check below.
                    var permissions = if (accountType == AccountLevel.PRO) PermissionType.PERMISSION_OUTLINE.value else 0
                    if (accountType == AccountLevel.PREMIUM || accountType == AccountLevel.PRO) {
                        permissions = PermissionType.PERMISSION_EXPORT_IMG.value or permissions or PermissionType.PERMISSION_NOTEBOOK_DIR.value
                    }

                    // Passes only when every bit of the export permission is present in the mask.
                    if ((permission.value and permissions) == permission.value) {
                        MindMapAnalytics.track(this, "click_export_image") {
                            addParam("")
                        }
                    
                        val mCeBridge: RichTextComposerCe = composer as RichTextComposerCe

                        if (Logger.isLoggable(Log.DEBUG, null)) {
                            Logger.log(Log.DEBUG, null, null, "mindmap export as image")
                        }
                        // Storage permission is requested only when it is not already granted.
                        if (!PermissionManager.getInstance().isGranted(Permission.STORAGE)) {
                            // 申请一个写SD卡权限
                            PermissionManager.getInstance().requestPermission(Permission.STORAGE)
                        }
                    } else {
                        parentFragmentManager
                    }
                    return true
                }
                R.id.mindmap_toggle -> {
                    // The event name names the mode being switched to: while in OUTLINE, a tap
                    // switches to the mind map.
                    if (viewModel.mode.value == MindMapMode.OUTLINE) {
                        MindMapAnalytics.track(this, "click_topbar_switch_mindmap") {
                            setPage("mindmap")
                        }
                    } else {
                        MindMapAnalytics.track(this, "click_topbar_switch_outline") {
                            setPage("mindmap")
                        }
                    }

                    (composer as RichTextComposerCe).bridge?.let {
                        // The toggle runs only when the composer's bridge is non-null. Otherwise
                        // the item is still consumed, with only the analytics event sent.
                        viewModel.toggleModel(it)
                    }
                    return true
                }
                R.id.note_view_work_chat -> "click_share_note"
                R.id.note_view_share -> "click_share_note_publicly"
                R.id.note_view_send -> "click_publish"
                else -> null
            }?.run {
                // this@MindMapFragment is needed because inside run, this is the event-name
                // String.
                MindMapAnalytics.track(this@MindMapFragment, this) {
                    // A null or unmatched mode gives an empty page name.
                    setPage(
                        when (viewModel.mode.value) {
                            MindMapMode.MINDMAP -> "mindmap_editor"
                            MindMapMode.OUTLINE -> "mindmap_outline"
                            else -> ""
                        }
                    )
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun showNewComment() {
        if (Logger.isLoggable(Log.WARN, null)) {
            Logger.log(Log.WARN, null, null, "【MindMapFragment】【showNewComment】: Not yet implemented")
        }
    }

    fun resetEditorState() {
        if (decoteVersionEnabled()) {
            composer?.ceBridgeHolder?.apply {
                setActive(true)
                focusEditor()
            }
        }
    }

    override fun updateMenuItem(menu: Menu, menuItem: MenuItem) {
        super.updateMenuItem(menu, menuItem)

        when (menuItem?.itemId) {
            R.id.note_view_send -> {
                menuItem?.isEnabled = !isReadOnly()
                menuItem?.isVisible = true
                menuItem?.icon = getSendIcon()
            }
            R.id.note_view_share -> {
                menuItem?.isEnabled = !isReadOnly()
                menuItem?.isVisible = true
                menuItem?.icon = getTintedIcon(R.drawable.redesign_vd_note_share)
            }
            R.id.attach_btn,
            R.id.format_btn,
            R.id.last_attachment_btn,
            R.id.redo_btn,
            R.id.undo_btn,
            R.id.promotion_activity -> menuItem?.isVisible = false
            R.id.mindmap_toggle -> {
                // The toggle is hidden only for state 4, so business and premium users see it.
                menuItem?.setVisible(getAccountState() != 4)
                menuItem?.isEnabled = true
                // The icon is that of the first mode in modes that differs from the current one.
                // modes must therefore contain at least one other mode, or first() throws
                // NoSuchElementException.
                val nextMode = viewModel.modes
                    .filter { it != viewModel.mode.value }

                menuItem?.icon = getTintedIcon(nextMode.first().icon)
            }
            R.id.export_to_img -> {
                // Export is visible only for state 3, a premium user with no business account on
                // the device, and is enabled only in mind-map mode, not outline.
                menuItem?.setVisible(getAccountState() == 3)
                menuItem?.setEnabled(isMindMapMode())
            }
        }

    }

    // 1: the current account is a business account, 2: another signed-in account is one,
    // 3: premium user, 4: none of these
    private fun getAccountState(): Int {
        // The business check comes before the premium check, so a premium business account returns
        // 1.
        if (Global.accountManager().account.isBusiness) {
            return 1
        }
        var hasBusinessAccount = false
        // Scans every signed-in account. For example, a personal premium account with a business
        // account also signed in yields 2, which hides the export item.
        for (appAccount in Global.accountManager().accounts) {
            if (appAccount.isBusiness) {
                hasBusinessAccount = true
            }
        }
        if (hasBusinessAccount) {
            return 2
        }
        val info = Global.accountManager().account.info()
        return if (!info.isPremium()) 4 else 3
    }

    override fun clearFocusAndActiveThreads(workchatIds: MutableList<String>?) {
        if (Logger.isLoggable(Log.WARN, null)) {
            Logger.log(Log.WARN, null, null, "【MindMapFragment】【clearFocusAndActiveThreads】: Not yet implemented")
        }
    }

    /**
     * Only launches injectUserType on the lifecycle scope; a new note's default content is set in
     * onViewCreated instead.
     */
    override fun loadContent() {
        lifecycleScope.launch {
            injectUserType(this@MindMapFragment)
        }
    }

    override fun getEditorType(): ContentClasses {
        return ContentClasses.MIND_MAP
    }

    override fun hideBottomBar() {
        super.hideBottomBar()
        // Hides the mind map's own bottom bar in addition to whatever the base class hides.
        view?.findViewById<CardView?>(R.id.mindmap_bottom_bar)?.isVisible =
            false
    }

    override fun onFragmentShown() {
        super.onFragmentShown()
        // The guide appears only on the first show and only if the toggle's view is found in the
        // toolbar. firstLoad is cleared either way, so a guide that could not be shown is not
        // retried.
        if (firstLoad) {
            toolbar?.findViewById<ActionMenuItemView>(R.id.mindmap_toggle)?.let {
                GuideManager.showGuide(it, getHostActivity(), "guide_switch_mode") {
                    onGuideFinished()
                }
            }
        }
        firstLoad = false
        // The user type is injected again on every show, not just at loadContent.
        lifecycleScope.launch {
            injectUserType(this@MindMapFragment)
        }
        composer?.webView?.isHorizontalScrollBarEnabled = true

        if(isNewNote){
            onNewNoteShown()
        }

        syncThemeWithSettings()
    }

    override fun isMindMapMode(): Boolean = viewModel.mode.value == MindMapMode.MINDMAP

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Forwards only the vertical delta, and only when a web view exists. For example,
        // scrolling from t=100 to t=140 passes 40 to the node menu manager.
        if (t != oldt && composer?.webView != null) {
            NodeClickMenuManager.updateNodeClickMenuWhenScroll(t - oldt)
        }
    }

    override fun onSaveClicked() {
        super.onSaveClicked()
        MindMapAnalytics.track(this, "click_save_button") { }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any open node menu is dismissed on every configuration change, such as rotation.
        NodeClickMenuManager.dismissShowingNodeMenu()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProviders.of(this) scopes the view model to this fragment, so mode outlives
        // view recreation and configuration changes.
        viewModel = ViewModelProviders.of(this).get(MindMapViewModel::class.java)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        syncThemeWithSettings()

        val barView: CardView = requireView().findViewById(R.id.mindmap_bottom_bar)
        // Requires composer to be a RichTextComposerCe. The toolbar observes the view lifecycle,
        // so it follows the view rather than the fragment.
        mindMapToolBar = MindMapToolBar(barView, composer as RichTextComposerCe, this)
        viewLifecycleOwner.lifecycle.addObserver(mindMapToolBar)


        // Observers are bound to viewLifecycleOwner, so they are removed with the view and not
        // duplicated when it is recreated.
        viewModel.openLinkLiveData.observe(viewLifecycleOwner
        ) { noteAndNodeId ->
            mindMapToolBar.applyState(noteAndNodeId)
        }
        viewModel.mode.observe(viewLifecycleOwner) {
            // Invalidating the menu makes updateMenuItem run again, which refreshes the toggle
            // icon and the export item's enabled state for the new mode.
            requireActivity().invalidateOptionsMenu()
            mindMapToolBar.updateMode(it)
        }
        // For a new note, the outline mode is set before setRichText loads the default mind-map
        // content, and only when the outline permission is present.
        if (isNewNote) {
            MindMapAnalytics.track(this, "click_new_mindmap") {
                addParam("create_list")
                arguments?.getString("from")?.also {
                    addParam(it)
                }
                setPage("mindmap_editor")
            }
            if (MindMapHelper.hasOutlinePermission()) {
                viewModel.mode.value = MindMapMode.OUTLINE
            }
            composer?.setRichText(
                MindMapHelper.createDefaultMindMapContent(), HashMap<String, Attachment>(), draft?.metaInfo, this
            )
        } else {
            // For an existing note, the stored view type for this account and note decides the
            // mode. Any type other than OUTLINE leaves the mode unchanged.
            val initType = MindMapHelper.getViewType(
                requireContext(), account, getNoteGuid())
            if (initType == MindMapViewType.OUTLINE) {
                viewModel.mode.value = MindMapMode.OUTLINE
            }
        }

        // Each event type is registered against this fragment with a handler that holds a
        // reference back to it.
        CommonEventHandler
            .register(
                MindMapToolbarStatusEvent::class.java,
                this
            )
            .addListener(ToolbarStatusHandler(this))
        CommonEventHandler
            .register(
                NodeClickEvent::class.java,
                this
            ).addListener(NodeClickHandler(this))
        CommonEventHandler
            .register(
                OpenNodeLinkEvent::class.java,
                this
            )
            .addListener(OpenNodeLinkHandler(this))
        CommonEventHandler
            .register(
                MindMapModeChangedEvent::class.java,
                this
            )
            .addListener(ModeChangedHandler(this))
        CommonEventHandler
            .register(
                MindMapPayWallEvent::class.java,
                this
            )
            .addListener(PayWallEventHandler(this))

        // The view layer routes touches to NodeMenuTouchListener, and setViewLayerVisible toggles
        // its visibility.
        requireView().findViewById<View>(R.id.view_layer)?.apply {
            setOnTouchListener(NodeMenuTouchListener)
        }

        MindMapAnalytics.track(this, "show") {
            setPage("mindmap")
        }
    }

    override fun runAfterDelay(runnable: Runnable, b: Boolean) {
        super.runAfterDelay(runnable, b)
    }

    override fun switchDarkMode(isDark: Boolean) {
        // The theme name is sent as a quoted JavaScript string literal, so isDark=true passes
        // 'dark'.
        val curThemeModel = if (isDark) "dark" else "light"

        // The command is skipped if the bridge is null when the coroutine runs.
        lifecycleScope.launch {
            composer?.bridge?.let { exec(it, CeCommand.Command.MIND_MAP_SWITCH_THEME, {}, "'$curThemeModel'") }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.layout_mind_map
    }

    override fun shouldSkipSave(): Boolean {
        return false
    }

    /**
     * Does nothing when the view is null. Any Throwable is caught and logged as a warning, unless
     * a migration check is pending.
     */
    internal fun setViewLayerVisible(isVisible: Boolean) { try {
        view?.findViewById<View>(R.id.view_layer)?.apply {
            this.isVisible = isVisible
        }
    } catch (e: Throwable) {
        if (!Evernote.needsMigrationCheck()) {
            if (Logger.isLoggable(Log.WARN, null)) {
                Logger.log(Log.WARN, null, e, "mind map log :showViewLayer error")
            }
        }
    } }

    /**
     * @param notePadRes 图片资源ID
     * @return 返回渲染后的图片
     */
    fun getTintedIcon(notePadRes: Int, padColorInt: Int? = null): Drawable {
        val mActivity: Context = requireContext()
        val drawable = mActivity.resources.getDrawable(notePadRes, null)
        // DrawableCompat.wrap lets setTint apply to the drawable on all supported API levels.
        var mDrawable = DrawableCompat.wrap(drawable)

        // The tint depends only on read-only state, with one fixed color for read-only notes and
        // another for editable ones.
        val color = Color.parseColor(if(isReadOnly()) "#9696A5"  else  "#00BF66")
        mDrawable.setTint(color)

        return mDrawable
    }


}
