/*
 * Closes the progress dialog on every response. It then reports failure on an HTTP failure or on a
 * success with a null or empty body.
 */
package com.obnevio.c2t

import app.http.callback.ResponseCallback

class ExportCallback(private val type: Int) : ResponseCallback() {
    override fun onFailure(code: Int, body: String?) {
        EverTeamExporter.dismissProgressDialog()
        EverTeamExporter.showExportFailed(type)
    }

    override fun onSuccess(code: Int, body: String?) {
        EverTeamExporter.dismissProgressDialog()
        EverTeamExporter.showExportFailedIfEmpty(body, type)
    }
}
