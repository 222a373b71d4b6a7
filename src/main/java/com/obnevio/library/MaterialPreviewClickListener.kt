/*
 * Plays a material when its preview is tapped: audio extensions go to startPlay with the local
 * file path, and every other extension goes to the video player with the whole material.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.MyLibraryFragment.MaterialListAdapter
import com.obnevio.library.bean.Material

internal class MaterialPreviewClickListener(
        private val adapter: MaterialListAdapter,
        private val material: Material
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The material's extension must be non-null here; the !! throws otherwise.
        val ext: String = material.extension!!
        // Extensions in this set are played in place; anything else opens the video player
        val isAudio = app.text.TextJoinHelper.audioExtensionValues().any { value: Int -> ext.equals(app.text.TextJoinHelper.audioExtension(value), true) }
        if (isAudio) {
            adapter.fragment.startPlay(material.localFilePath)
        } else {
            adapter.fragment.playVideo(material)
        }
    }

}
