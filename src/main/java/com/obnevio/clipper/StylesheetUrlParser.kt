/*
 * Uses Jsoup to emit the href of each link whose href ends in css, whose rel is stylesheet or
 * whose type is text/css; because the result is a set, a URL repeated in the page is fetched once.
 */
package com.obnevio.clipper

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import org.jsoup.Jsoup

internal class StylesheetUrlParser(private val html: String) : SingleOnSubscribe<Set<String>> {
    override fun subscribe(it: SingleEmitter<Set<String>>) {
        val doc = Jsoup.parse(html.replace("\n", ""))
        val styleSheets = mutableSetOf<String>()

        for (l in doc.select("link[href$='css'], link[rel='stylesheet'], link[type='text/css']")) {
            l.attr("href")?.let {
                styleSheets += it
            }
        }

        it.onSuccess(styleSheets.toSet())
    }

}
