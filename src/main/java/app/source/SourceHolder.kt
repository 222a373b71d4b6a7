package app.source

import okhttp3.ResponseBody

/** Holds the response whose source a request reads. */
interface SourceHolder {
    fun response(): ResponseBody
}
