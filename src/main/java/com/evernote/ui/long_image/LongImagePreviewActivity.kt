/*
 * Shows a preview of a note rendered as one long image and composes the final shareable bitmap
 * from the user's chosen theme, watermark, QR code and signature. Light and dark renders are
 * decoded off the main thread from paths in the launch intent, and tabbed pager pages feed their
 * choices back through view models that onResume observes. Those observers and the loader's
 * consumer fill the shared fields themeStyle, watermarkStyle, lightBitmap, darkBitmap and
 * currentWatermarkText. buildShareSingle then reads those fields to stack painters onto a
 * LongImageComposer. QR support depends on pre-share content, which may arrive after creation
 * through onPreShareReady.
 */
package com.evernote.ui.long_image

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import app.canvasdraw.BackgroundPainter
import app.canvasdraw.CornerBitmapDecoration
import app.canvasdraw.FooterPainter
import app.canvasdraw.LongImageComposer
import app.canvasdraw.PaddedBitmapPainter
import app.canvasdraw.TextWatermarkDecoration
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.messages.PermissionExplanationActivity
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.long_image.qrcode.QRCodeSelectorViewModel
import com.evernote.ui.long_image.share.ShareLongImageDialog
import com.evernote.ui.long_image.signature.SignatureSelectorViewModel
import com.evernote.ui.long_image.theme.ThemeData
import com.evernote.ui.long_image.theme.ThemeViewModel
import com.evernote.ui.long_image.watermark.EmptyWatermarkData
import com.evernote.ui.long_image.watermark.WatermarkData
import com.evernote.ui.long_image.watermark.WatermarkViewModel
import com.evernote.util.Global
import com.google.android.material.tabs.TabLayout
import com.obnevio.lightnote.R
import com.obnevio.lightnote.widget.calendar.CalendarUtils
import com.obnevio.membership.model.MembershipType
import com.obnevio.paywall.dialog.PayWallDialogFragment
import com.obnevio.paywall.model.PayWallInfo
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import logging.Logger
import app.membership.MembershipListener
import app.membership.MembershipManager
import app.network.timeout.ErrorLogger
import app.prefs.getLargeImageThemeId
import app.share.preshare.PreShareManager
import app.remoteconfig.ConfigManager
import lifecycle.RxLifecycleHelper
import app.share.ShareManager
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import android.util.Log

/**
 * The membership listener is registered for MATERIAL_VIP in onCreate and removed in onDestroy; the
 * pre-share listener is added only while a pre-share request is still running.
 */
class LongImagePreviewActivity : EvernoteFragmentActivity(), MembershipListener,
    PreShareManager.PreShareListener {

    private val themeViewModelLazy = viewModels<ThemeViewModel>()

    internal var themeStyle: ThemeData? = null

    private val watermarkViewModelLazy = viewModels<WatermarkViewModel>()

    internal var watermarkStyle: WatermarkData? = null

    private val qrCodeViewModelLazy = viewModels<QRCodeSelectorViewModel>()

    private val qrCodeViewModel
        get() = qrCodeViewModelLazy.value

    private val signatureViewModelLazy = viewModels<SignatureSelectorViewModel>()

    private val signatureViewModel
        get() = signatureViewModelLazy.value

    internal var shareDialog: ShareLongImageDialog? = null

    /**
     * Read once on first access; a missing extra throws, and onCreate touches guid right after
     * setContentView, so the activity cannot start without it.
     */
    internal val guid: String by lazy {
        intent.getStringExtra("extra_guid") ?: throw IllegalArgumentException("must pass guid")
    }

    private val darkMode: Boolean by lazy {
        intent.getBooleanExtra("extra_dark_mode", false)
    }

    /**
     * Remote config flag defaulting to true, read once per instance so the tab count and the pager
     * adapter see the same value.
     */
    private val showWatermark: Boolean by lazy {
        ConfigManager.getInstance()
            .getValue("shareLongPicture_show_watermark", true)
    }

    private val showQrCode: Boolean by lazy {
        ConfigManager.getInstance()
            .getValue("shareLongPicture_show_qrCode", true)
    }

    private val isShowQrCode: Boolean
        get() = showQrCode

    /**
     * Assigned in onCreate before onResume registers the observers, so every later reader finds it
     * initialised.
     */
    internal lateinit var currentWatermarkText: String

    internal var lightBitmap: Bitmap? = null

    internal var darkBitmap: Bitmap? = null

    // Without a selected theme the launch mode decides between the dark and light render.
    private val currentBitmap: Bitmap?
        get() {
            val theme = themeStyle
            return if (theme == null) {
                if (darkMode) darkBitmap else lightBitmap
            } else if (theme.hasDefaultPattern()) {
                darkBitmap
            } else {
                lightBitmap
            }
        }

    // True when a locked theme or watermark is selected.
    internal val hasAppliedStyle: Boolean
        get() {
            // The theme is checked first, and either condition alone is enough to return true.
            val theme = themeStyle
            if (theme != null && !theme.isUnlocked()) {
                return true
            }
            val watermark = watermarkStyle
            if (watermark != null && !watermark.isRestricted()) {
                return true
            }
            return false
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        MembershipManager.getInstance().addListener(MembershipType.MATERIAL_VIP, this)

        // Both paths must be present; if either is missing nothing is decoded, currentBitmap stays
        // null and composing emits nothing. Decoding runs on the io scheduler, the result arrives
        // on the main thread, and the lifecycle binding drops it if the activity goes away first.
        intent.getStringExtra("extra_light_image_path")?.let { lp ->
            intent.getStringExtra("extra_dark_image_path")?.let { dp ->
                Single.create(BitmapPairLoader<Any>(lp, dp))
                    .compose(RxLifecycleHelper.bindToLifecycle(this))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(BitmapPairReadyConsumer(this), Functions.ON_ERROR_MISSING)
            }
        }

        setContentView(R.layout.activity_long_image_preview)
        currentWatermarkText = getString(R.string.preview_long_image_default_watermark)
        signatureViewModel.updateCreateTimeDescription(guid)
        findViewById<ImageView>(R.id.back).setOnClickListener(CloseClickListener(this))

        // The first tab is always added and selected, and the last is always added; the watermark
        // and QR tabs depend on the flags. For example, with both flags true there are four tabs,
        // and with both false there are two.
        findViewById<TabLayout>(R.id.tab_layout).also { tabLayout ->
            tabLayout.addTab(tabLayout.newTab(), true)
            if (showWatermark) {
                tabLayout.addTab(tabLayout.newTab(), false)
            }
            if (isShowQrCode) {
                tabLayout.addTab(tabLayout.newTab(), false)
            }
            tabLayout.addTab(tabLayout.newTab(), false)
        }.setupWithViewPager(findViewById(R.id.view_pager))

        findViewById<ViewPager>(R.id.view_pager).also {
            // The same two flags go to the adapter so its pages line up with the tabs built above.
            it.adapter = PreviewPagerAdapter(supportFragmentManager, 1, guid, showWatermark, isShowQrCode)
            // The pager has at most four pages, so a limit of three keeps every page alive while
            // the user switches tabs.
            it.offscreenPageLimit = 3
        }

        // Clips the preview container to the shape from RoundOutlineProvider.
        findViewById<ConstraintLayout>(R.id.decorator).apply {
            outlineProvider = RoundOutlineProvider()
            clipToOutline = true
        }

        findViewById<TextView>(R.id.save).setOnClickListener(ShareClickListener(this))

        // If a pre-share request is in flight, enabling the QR code is deferred to
        // onPreShareReady; if content is already ready it is enabled now; otherwise the view model
        // keeps its default.
        when {
            PreShareManager.requesting -> PreShareManager.addListener(this)
            isShowQrCode && PreShareManager.isContentReady() -> {
                qrCodeViewModel.enabled.value = true
                PreShareManager.getPreShareBean()?.content?.shareUrlForPublic?.let {
                    qrCodeViewModel.qrCodeText.value = it
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // These observers, owned by the activity lifecycle, update the style fields that
        // buildShareSingle reads.
        themeViewModelLazy.value.selectedTheme.observe(this, ThemeChangedObserver(this))
        watermarkViewModelLazy.value.selectedLiveData.observe(this, WatermarkChangedObserver(this))
        qrCodeViewModel.selected.observe(this, FlagChangedObserver(this))
        signatureViewModel.summary.observe(this, StringChangedObserver(this))
        this.supportFragmentManager.setFragmentResultListener("0", this, WatermarkResultListener(this))
        ConvertPictureTracker.trackShowPage(guid)
    }

    override fun onDestroy() {
        MembershipManager.getInstance().removeMaterialVipListener(this)
        PreShareManager.removeListener(this)
        super.onDestroy()
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // handleResult maps the storage grant: null is only logged, GRANTED resumes saving through
        // the open share dialog, and EXPLAIN and DENIED each open the explanation screen with a
        // different type. Any other result does nothing.
        when (val result =
            PermissionManager.getInstance().handleResult(Permission.STORAGE, permissions, grantResults)) {
            null -> if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "grantResult is null")
            }
            PermissionManager.PermissionResult.GRANTED -> shareDialog?.saveImageToAlbum()
            else -> {
                val type = when (result) {
                    PermissionManager.PermissionResult.EXPLAIN -> PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED
                    PermissionManager.PermissionResult.DENIED -> PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED
                    else -> null
                }
                type?.let { PermissionExplanationActivity.showExplanation(this, it) }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Forwards the returned intent so ShareManager can finish a share started from this
        // screen.
        ShareManager.getInstance().onNewIntent(intent)
    }


    internal fun showPayWall() {
        // Builds the channel suffix from the locked selections. For example, a locked theme with
        // id 12 and no watermark gives "_ref_12"; with no locked selection it stays "_ref".
        val ref = buildString {
            append("_ref")

            themeStyle.let {
                if (it != null && !it.isUnlocked()) {
                    append('_').append(it.materialVip.id)
                }
            }
            watermarkStyle.let {
                if (it != null && !it.isRestricted()) {
                    append('_').append(it.materialVip.id)
                }
            }
        }
        val payWallInfo = PayWallInfo.Builder()
            .channel(PayWallInfo.PayChannel.PEANUT_LONG_PICTURE)
            .channelSuffix(ref)
            .title(getString(R.string.preview_long_image_paywall_title))
            .desc(getString(R.string.preview_long_image_paywall_desc))
            .btnTitle(getString(R.string.preview_long_image_paywall_btn_title))
            .btnDesc(getString(R.string.preview_long_image_paywall_btn_desc))
            .detail(getString(R.string.preview_long_image_paywall_detail))
            .build()
        // Both ids are turned into strings so the paywall callback and the upsell tracking get the
        // same values.
        val themeVipId = themeStyle.getLargeImageThemeId().toString()
        val watermarkVipId = CalendarUtils.getVipId(watermarkStyle).toString()
        PayWallDialogFragment.openDialog(
            this.supportFragmentManager, payWallInfo, PayWallCallback(
                this, themeVipId, watermarkVipId
            )
        )
        ConvertPictureTracker.trackSawUpsell(themeVipId, watermarkVipId, guid)
    }

    internal fun uploadWatermarkText() {
        // Missing values become empty strings, so the request is still sent.
        val preShareNoteGuid: String = PreShareManager.getPreShareBean()?.content?.pendingShareNoteId ?: ""
        val authToken: String = Global.accountManager().account.info().authToken ?: ""
        // An EmptyWatermarkData selection counts as no watermark, so empty text is uploaded.
        val watermarkText = if (watermarkStyle != null && watermarkStyle !is EmptyWatermarkData) {
            currentWatermarkText
        } else {
            ""
        }
        // Enqueued asynchronously with NoOpCallback; the result does not affect this screen.
        ErrorLogger.getInstance().postRequest().setUrl(
            "${Global.accountManager().account.info().serviceUrl}/third/share/note/save/waterMarkText"
        ).addQueryParam("guid", this.guid).addHeader("auth", authToken)
            .addQueryParam("watermarkText", watermarkText).addQueryParam("pendingShareNoteId", preShareNoteGuid)
            .addQueryParam("deviceId", NetworkUtils.getDeviceId()).enqueue(NoOpCallback())
    }

    internal fun shareImage() {
        buildShareSingle().subscribe(ImageLoadConsumer(this), ErrorLogConsumer)
    }

    /**
     * The Single is cold, so each subscription composes a new bitmap on the io scheduler and
     * delivers it on the main thread. If currentBitmap is null the emitter is never called, and
     * the Single neither succeeds nor fails.
     */
    internal fun buildShareSingle(): Single<Bitmap> {
        val shareUrl = PreShareManager.getPreShareBean()?.content?.shareUrlForPublic ?: ""
        val selectedTheme = themeViewModelLazy.value.selectedTheme.value
        // The QR code is drawn only when the config flag, ready pre-share content and the user's
        // selection all agree; a null selection counts as false.
        val showCode = isShowQrCode && PreShareManager.isContentReady() && qrCodeViewModel.selected.value == true
        // Built before the composer because its measuredHeight sizes both the composer and the
        // corner decoration.
        val footer = FooterPainter(
            bitmap = currentBitmap,
            showCode,
            shareUrl,
            selectedTheme?.hasDefaultPattern() ?: false,
            signatureViewModel
        )
        return Single.create<Bitmap> { emitter ->
            currentBitmap?.let { bitmap ->
                emitter.onSuccess(
                    LongImageComposer(bitmap, footer.measuredHeight, themeStyle).let { composer ->
                        composer.addProcessor(BackgroundPainter(themeStyle?.bitmaps?.background))
                        composer.addProcessor(PaddedBitmapPainter(bitmap, themeStyle))
                        composer.addProcessor(CornerBitmapDecoration(themeStyle, footer.measuredHeight))
                        composer.addProcessor(footer)
                        composer.addProcessor(TextWatermarkDecoration(watermarkStyle, currentWatermarkText))
                        composer.build()
                    }
                )
            }
        }
            .compose(RxLifecycleHelper.bindToLifecycle(this))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Repeats the QR setup from onCreate once content becomes ready, then composes a fresh bitmap
     * so the preview can pick up the QR code.
     */
    override fun onPreShareReady() {
        if (isShowQrCode && PreShareManager.isContentReady()) {
            qrCodeViewModel.enabled.value = true
            PreShareManager.getPreShareBean()?.content?.shareUrlForPublic?.let {
                qrCodeViewModel.qrCodeText.value = it
            }
            buildShareSingle().subscribe(ImageLoadConsumer(this), ErrorLogConsumer)
        }
    }

}
