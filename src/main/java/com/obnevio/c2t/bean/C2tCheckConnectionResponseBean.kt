/*
 * Wraps the connection-check data; @Keep keeps the class when the code is shrunk.
 */
package com.obnevio.c2t.bean

import androidx.annotation.Keep

@Keep
data class C2tCheckConnectionResponseBean(
        val data: C2tCheckConnectionDataBean
)
