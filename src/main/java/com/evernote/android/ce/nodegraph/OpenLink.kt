/*
 * Node graph action holding one mutable href string, read through Moshi.
 */
package com.evernote.android.ce.nodegraph

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

import app.nodegraph.NodeGraphAction

@Keep
@JsonClass(generateAdapter = true)
data class OpenLink(var href: String) : NodeGraphAction()
