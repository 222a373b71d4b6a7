/*
 * Shows two choices, adding a QR code or leaving it out, for the long-image preview, and keeps
 * them in step with a QRCodeSelectorViewModel shared with the host activity. The selected value
 * decides which of the two marker frames is visible. qrCodeText is rendered into a 60dp
 * black-on-white bitmap for the preview icon, and enabled switches both rows between clickable and
 * dimmed. A click first logs a click_qr_code event with the current theme and watermark ids taken
 * from the other activity-scoped view models, then writes the choice back to the view model, whose
 * observer redraws the markers.
 */
package com.evernote.ui.long_image.qrcode

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.long_image.ConvertPictureTracker
import com.evernote.ui.long_image.theme.ThemeViewModel
import com.evernote.ui.long_image.watermark.WatermarkViewModel
import com.obnevio.lightnote.databinding.FragmentSelectQrcodeBinding
import com.obnevio.lightnote.widget.calendar.dpToPx
import com.obnevio.lightnote.widget.calendar.CalendarUtils.getVipId
import app.prefs.getLargeImageThemeId

class QRCodeSelectorFragment : EvernoteFragment() {
    private lateinit var mBinding: FragmentSelectQrcodeBinding
    /**
     * activityViewModels returns the activity's instances, so a value set by the activity or
     * another of its fragments reaches these observers.
     */
    private val qrCodeViewModel by activityViewModels<QRCodeSelectorViewModel>()
    private val themeViewModel by activityViewModels<ThemeViewModel>()
    private val watermarkViewModel by activityViewModels<WatermarkViewModel>()
    /**
     * This is read lazily on the first click. A missing key gives an empty string, while
     * requireArguments throws if the fragment has no arguments bundle at all.
     */
    private val extraGuid by lazy {
        requireArguments().getString("extra_guid")?:""
    }

    override fun getDialogId() = 0

    override fun getFragmentName(): String = "QRCodeSelectorFragment"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) = FragmentSelectQrcodeBinding.inflate(inflater, container, false).apply {
        // The binding is stored for the observers and listeners set in onViewCreated, which runs
        // after onCreateView. Because it is lateinit, any access before this point throws.
        mBinding = this
    }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observers are bound to viewLifecycleOwner, so they are removed when the view is
        // destroyed and never touch a binding from an earlier view.
        qrCodeViewModel.selected.observe(viewLifecycleOwner) { isSelected ->
            updateSelectionViews(isSelected)
        }
        qrCodeViewModel.qrCodeText.observe(viewLifecycleOwner) { text ->
            val qrCodeBitmap = NetworkUtils.generateQrCode(
                text,
                dpToPx(60),
                dpToPx(60),
                null, null, "", Color.parseColor("#000000"), Color.parseColor(
                    "#ffffff"
                )
            )
            // A null result leaves the previous bitmap in place instead of clearing the icon.
            if (qrCodeBitmap != null) {
                mBinding.ivQrcode.setImageBitmap(qrCodeBitmap)
            }
        }
        qrCodeViewModel.enabled.observe(viewLifecycleOwner) { enabled ->
            if (enabled) {
                // A null selected value falls back to true, the same as the view model's initial
                // value.
                updateSelectionViews(qrCodeViewModel.selected.value?:true)
                mBinding.llSelectedQrcode.isEnabled = true
                mBinding.llUnselectQrcode.isEnabled = true
                mBinding.llSelectedQrcode.alpha = 1f
            } else {
                // When disabled, both markers are hidden whatever selected holds. They are
                // restored from selected the next time enabled becomes true.
                mBinding.flSelectedQrcodeSelected.visibility = View.INVISIBLE
                mBinding.flUnselectQrcodeSelected.visibility = View.INVISIBLE
                mBinding.llSelectedQrcode.isEnabled = false
                mBinding.llUnselectQrcode.isEnabled = false
                mBinding.llSelectedQrcode.alpha = 0.3f
            }
        }
        mBinding.llSelectedQrcode.setOnClickListener {
            // The event is sent before setSelected, and even when the choice is unchanged, so
            // repeated taps each log an event although the view model ignores the equal value.
            ConvertPictureTracker.trackClickQrCode(
                themeViewModel.selectedTheme.value.getLargeImageThemeId().toString(),
                getVipId(watermarkViewModel.selectedLiveData.value).toString(),
                extraGuid,
                "add"
            )
            qrCodeViewModel.setSelected(true)
        }

        mBinding.llUnselectQrcode.setOnClickListener {
            ConvertPictureTracker.trackClickQrCode(
                themeViewModel.selectedTheme.value.getLargeImageThemeId().toString(),
                getVipId(watermarkViewModel.selectedLiveData.value).toString(),
                extraGuid,
                "cancel"
            )
            qrCodeViewModel.setSelected(false)
        }
    }

    private fun updateSelectionViews(isSelected: Boolean) {
        // Exactly one marker is visible at a time. INVISIBLE rather than GONE keeps each frame's
        // layout space, so the rows do not shift.
        if (isSelected) {
            mBinding.flSelectedQrcodeSelected.visibility = View.VISIBLE
            mBinding.flUnselectQrcodeSelected.visibility = View.INVISIBLE
        } else {
            mBinding.flSelectedQrcodeSelected.visibility = View.INVISIBLE
            mBinding.flUnselectQrcodeSelected.visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
