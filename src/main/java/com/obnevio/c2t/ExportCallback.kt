package com.obnevio.c2t

import app.http.callback.ResponseCallback

class ExportCallback(private val type: Int) : ResponseCallback() {
    override fun onFailure(code: Int, body: String?) {
        MaterialSyncer.dismissProgressDialog()
        MaterialSyncer.showExportFailed(type)
    }

    override fun onSuccess(code: Int, body: String?) {
        MaterialSyncer.dismissProgressDialog()
        // A success with a null or empty body is still shown as a failed export.
        MaterialSyncer.showExportFailedIfEmpty(body, type)
    }
}
