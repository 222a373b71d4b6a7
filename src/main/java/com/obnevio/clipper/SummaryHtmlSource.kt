/*
 * Builds summary HTML from a JSON string as an Rx source. It parses the JSON into AbstractInfoBean
 * and loads the raw template resource once, caching it in ClipperLogTag.tag. It then fills the
 * template's placeholders with the bean's values, matching them case-insensitively. A non-empty
 * result is emitted with onNext alone, without onComplete, and JSON that parses to null emits
 * nothing.
 */
package com.obnevio.clipper

import android.text.TextUtils
import android.util.Log
import com.evernote.Evernote
import com.evernote.note.composer.richtext.EvernoteHtml
import com.evernote.util.FileUtils
import com.google.gson.Gson
import com.obnevio.clipper.bean.AbstractInfoBean
import com.obnevio.lightnote.R
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class SummaryHtmlSource(val abstractInfoJson: String) : ObservableOnSubscribe<String> {
    override fun subscribe(emitter: ObservableEmitter<String>) {
        val mJson = Gson().fromJson(abstractInfoJson, AbstractInfoBean::class.java)
        if (mJson != null) {
            if (TextUtils.isEmpty(ClipperLogTag.tag)) {
                ClipperLogTag.tag = FileUtils.readRawResource(Evernote.getEvernoteApplicationContext(), R.raw.note_abstract_enml).toString()
            }

            val templete = StringBuilder()
            templete.append(ClipperLogTag.tag)
            val summaryHtml = templete.toString()
                    .replace("{note_abstract_enml_summary}", mJson.summary, true)
                    .replace("{note_abstract_enml_characterNumber}", mJson.characterNumber, true)
                    .replace("{note_abstract_enml_imageNum}", "${mJson.imageNum}", true)
                    .replace("{note_abstract_enml_readTime}", if (mJson.readTime > 0) "${mJson.readTime}" else "1", true)
                    .replace("{note_abstract_enml_evaluationLink}", EvernoteHtml.replaceSpecialChars(mJson.evaluationLink), true)

            val tag = ClipperLogTag.loggerTag
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, "summaryHtml\n$summaryHtml")
            }
            // After onError the emitter is finished, so under the RxJava contract the onComplete
            // that follows has no effect.
            if (TextUtils.isEmpty(summaryHtml)) {
                emitter.onError(Throwable("summaryHtml is null"))
                emitter.onComplete()
            } else {
                emitter.onNext(summaryHtml)
            }

        }
    }
}
