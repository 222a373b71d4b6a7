/*
 * Handles a click on a message's view-detail control the same way as a container click. It resets
 * the badge counts, then marks the message read through the websocket database helper. A
 * MessageActionCallback holding the adapter, position and message handles what follows.
 */
package com.evernote.sharing.profile;

import android.view.View;

import app.log.AppLogger;

import com.obnevio.websocket.bean.WebSocketReceiveBean;
import com.obnevio.websocket.db.WebSocketDbHelper;
import com.obnevio.websocket.service.WebSocketService;

class ViewDetailClickListener implements View.OnClickListener {

    final ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter;
    final WebSocketReceiveBean bean;
    final int position;

    ViewDetailClickListener(ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter, WebSocketReceiveBean bean, int position) {
        this.adapter = adapter;
        this.bean = bean;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        AppLogger.Companion.debug("ProfileMyMessageListFragment tvViewDetail");
        WebSocketService.resetBadgeCounts();
        WebSocketDbHelper.INSTANCE.markRead(this.bean.getId(), new MessageActionCallback(this.adapter, this.position, this.bean));
    }
}
