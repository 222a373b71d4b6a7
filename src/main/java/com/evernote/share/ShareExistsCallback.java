/*
 * Handles the reply to ShareDialogFragment's published-state request and passes the "exists" flag
 * from the JSON body to updatePublishState for that fragment.
 */
package com.evernote.share;

import org.json.JSONException;
import org.json.JSONObject;

import app.http.callback.ResponseCallback;

class ShareExistsCallback extends ResponseCallback {
    final ShareDialogFragment dialogFragment;

    ShareExistsCallback(ShareDialogFragment fragment) {
        this.dialogFragment = fragment;
    }

    @Override
    public void onSuccess(int statusCode, String response) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A body that is not valid JSON leaves the dialog as it is.
        if (jsonObject == null) {
            return;
        }
        // A missing "exists" key reads as false, which shows the unpublished state.
        boolean isPublished = jsonObject.optBoolean("exists");
        ShareDialogFragment.updatePublishState(dialogFragment, isPublished);
    }

    @Override
    public void onFailure(int statusCode, String response) {

    }
}
