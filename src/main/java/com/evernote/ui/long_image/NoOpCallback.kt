/*
 * A response callback that ignores both success and failure results.
 */
package com.evernote.ui.long_image

import app.http.callback.ResponseCallback

class NoOpCallback : ResponseCallback() {
    override fun onSuccess(statusCode: Int, responseString: String?) {
    }

    override fun onFailure(statusCode: Int, errString: String?) {
    }

}
