/*
 * Shows four switches that set signature options in the activity-scoped
 * SignatureSelectorViewModel. The theme and watermark view models come from the same activity,
 * which lets the tracking call read their current selections. Each switch writes its LiveData, and
 * turning one on also reports a tracking event with the option's key.
 */
package com.evernote.ui.long_image.signature

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.MutableLiveData
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.long_image.ConvertPictureTracker
import com.evernote.ui.long_image.theme.ThemeViewModel
import com.evernote.ui.long_image.watermark.WatermarkViewModel
import com.obnevio.lightnote.databinding.FragmentSelectSignatureBinding
import com.obnevio.lightnote.widget.calendar.CalendarUtils
import app.prefs.getLargeImageThemeId
class SignatureSelectorFragment : EvernoteFragment() {

    companion object {
        /**
         * When no theme or watermark is selected, the safe call yields null for the theme id and
         * its toString gives "null", so the event is still sent.
         */
        fun reportSignatureChange(fragment: SignatureSelectorFragment, type: String) {
            ConvertPictureTracker.trackClickSign(
                fragment.themeViewModel.selectedTheme.value?.getLargeImageThemeId().toString(),
                CalendarUtils.getVipId(fragment.watermarkViewModel.selectedLiveData.value).toString(),
                fragment.guid, type
            )
        }
    }

    private lateinit var binding: FragmentSelectSignatureBinding
    private val signatureViewModel by activityViewModels<SignatureSelectorViewModel>()
    private val themeViewModel by activityViewModels<ThemeViewModel>()
    private val watermarkViewModel by activityViewModels<WatermarkViewModel>()
    /**
     * This is lazy so the arguments are read only when first needed. A missing "extra_guid" gives
     * an empty string, but requireArguments throws if the fragment has no arguments at all.
     */
    private val guid by lazy {
        requireArguments().getString("extra_guid").orEmpty()
    }

    override fun getFragmentName(): String {
        return "SignatureSelectorFragment"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSelectSignatureBinding.inflate(inflater, container, false)
        binding.setViewModel(signatureViewModel)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The last argument is only the tracking key sent by reportSignatureChange. For example,
        // switchOption3 writes primaryVisible and reports "account_registration_time".
        bindSettingSwitch(binding.switchOption1, signatureViewModel.primaryEnabled, "name")
        bindSettingSwitch(binding.switchOption2, signatureViewModel.secondaryEnabled, "note_creation_time")
        bindSettingSwitch(binding.switchOption3, signatureViewModel.primaryVisible, "account_registration_time")
        bindSettingSwitch(binding.switchOption4, signatureViewModel.secondaryVisible, "total_notes")
    }

    private fun bindSettingSwitch(switchCompat: SwitchCompat, liveData: MutableLiveData<Boolean>, key: String) {
        switchCompat.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked == liveData.value) {
                return@setOnCheckedChangeListener
            }
            liveData.value = isChecked
            // Only turning an option on is tracked; turning it off updates the model without an
            // event.
            if (isChecked) {
                SignatureSelectorFragment.reportSignatureChange(this, key)
            }
        }
    }

    override fun getDialogId(): Int = 0

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
