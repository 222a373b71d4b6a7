/*
 * Handles a click on a message row's container by asking the shared websocket database helper to
 * mark that message read. It passes a MessageActionCallback carrying the adapter, row position and
 * message, so the callback can update that row afterwards.
 */
package com.evernote.sharing.profile;

import android.view.View;

import app.log.AppLogger;

import com.obnevio.websocket.bean.WebSocketReceiveBean;
import com.obnevio.websocket.db.WebSocketDbHelper;
import com.obnevio.websocket.service.WebSocketService;

class ContainerClickListener implements View.OnClickListener {

    final ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter;
    final WebSocketReceiveBean bean;
    /**
     * Row position captured when the listener is built; it stays fixed even if rows later move.
     */
    final int position;

    ContainerClickListener(ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter, WebSocketReceiveBean bean, int position) {
        this.adapter = adapter;
        this.bean = bean;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        AppLogger.Companion.debug("ProfileMyMessageListFragment container");
        // The badge counts are reset before markRead on every click.
        WebSocketService.resetBadgeCounts();
        WebSocketDbHelper.INSTANCE.markRead(this.bean.getId(), new MessageActionCallback(this.adapter, this.position, this.bean));
    }


}
