/*
 * Wraps one memo payload with an API version that defaults to 1.
 */
package com.obnevio.lightnote.repository

import androidx.annotation.Keep

@Keep
data class CreateMemoRequest(val memo: CreateMemoParam, val apiVersion: Int = 1)
