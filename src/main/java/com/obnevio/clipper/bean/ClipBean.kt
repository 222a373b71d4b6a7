package com.obnevio.clipper.bean

import androidx.annotation.Keep
import pc.a_2

@Keep
data class ClipBean(
        @a_2("title") val title: String = "",
        @a_2("content") val content: String = "",
        @a_2("baseURL") val baseURL: String = "",
        @a_2("imageSources") val imageSources: List<String>? = null

)
