/*
 * Reloads the full message list through the helper whenever the websocket message database reports
 * a change or a reset; both events are treated alike.
 */
package com.evernote.sharing.profile;

import com.obnevio.websocket.db.WebSocketDbHelper;

class MyMessageCallback implements WebSocketDbHelper.DataChangeListener {
    final MyMessageHelper helper;

    MyMessageCallback(MyMessageHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onDataChanged() {
        this.helper.loadMessages();
    }

    @Override
    public void onDataReset() {
        this.helper.loadMessages();
    }
}
