/*
 * Fills the third-party material detail screen each time the observed material changes. The spec
 * and size lines come from the material's image info, and the title label shows the title.
 */
package com.obnevio.library

import android.view.View
import androidx.lifecycle.Observer
import com.obnevio.library.bean.ThirdPartyMaterial
import com.obnevio.lightnote.R
import com.obnevio.lightnote.databinding.LibraryThirdPartyDetailBinding

internal class ThirdPartyDetailObserver(
    private val activity: ThirdPartyMaterialDetailActivity,
    private val binding: LibraryThirdPartyDetailBinding
) : Observer<ThirdPartyMaterial?> {
    override fun onChanged(value: ThirdPartyMaterial?) {
        // The value must not be null. The spec and size lines are set only when image info exists;
        // otherwise they keep their earlier text.
        value!!.materialImage?.let {
            binding.tvSpec.text = activity.getString(
                R.string.pay_wall_dialog_material_basic_info_picture_size,
                "${it.width} X ${it.height} px"
            )
            binding.tvSize.text =
                activity.getString(
                    R.string.pay_wall_dialog_material_basic_info_file_size,
                    "${it.maxStoreSize} - ${value.assetFormat}"
                )
        }

        with(binding.tvMaterialTitle) {
            // An empty title leaves the visibility as it was, but the empty text is still set.
            if (value.title.isNotEmpty()) {
                visibility = View.VISIBLE
            }
            text = value.title
        }
    }
}
