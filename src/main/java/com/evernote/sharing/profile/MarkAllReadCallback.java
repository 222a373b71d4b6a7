package com.evernote.sharing.profile;

import com.obnevio.websocket.db.WebSocketDbHelper;

/** Once every message is marked read, the list is loaded again to show it. */
class MarkAllReadCallback implements WebSocketDbHelper.InsertCallback {
    final MyMessageHelper helper;

    MarkAllReadCallback(MyMessageHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onSuccess() {
        helper.loadMessages();
    }

    @Override
    public void onFailure() {
    }
}
