/*
 * Groups fonts to fill, cloud fonts queued for download in order, and fonts found missing; @Keep
 * stops code shrinking from removing or renaming the class.
 */
package com.obnevio.note.composer.richtext.ce.event

import androidx.annotation.Keep

import com.evernote.android.ce.event.Font
import com.obnevio.material.vip.common.bean.CloudFont
import com.obnevio.material.vip.common.bean.MaterialVip

import java.util.ArrayList
import java.util.LinkedList

@Keep
data class CloudFontContainer(
    val fillFounts: ArrayList<Font>,
    val waitDownloadQueue: LinkedList<MaterialVip<CloudFont>>,
    val notExistFonts: ArrayList<Font>
)
