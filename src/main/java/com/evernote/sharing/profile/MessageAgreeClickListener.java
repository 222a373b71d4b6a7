/*
 * Marks one message as agreed and read when its row is clicked. It first changes the in-memory
 * message at the captured position and redraws that row, then writes the agree value "2" for the
 * message id to the database. Badge counts are reset before the write and again after a successful
 * one.
 */
package com.evernote.sharing.profile;

import android.view.View;

import com.obnevio.websocket.bean.WebSocketReceiveBean;
import com.obnevio.websocket.db.WebSocketDbHelper;
import com.obnevio.websocket.service.WebSocketService;

class MessageAgreeClickListener implements View.OnClickListener {

    final ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter;

    final int position;

    final WebSocketReceiveBean bean;

    MessageAgreeClickListener(ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter,
                                     int position, WebSocketReceiveBean bean) {
        this.adapter = adapter;
        this.position = position;
        this.bean = bean;
    }

    @Override
    public void onClick(View view) {
        WebSocketService.resetBadgeCounts();
        adapter.outer.messages.get(position).getData().setAgree("2");
        adapter.outer.messages.get(position).getData().setRead(true);
        // The row is redrawn before the database write finishes. A failed write leaves the
        // in-memory change as it is, because onFailure does nothing.
        adapter.notifyItemChanged(position);
        WebSocketDbHelper.INSTANCE.updateAgree(bean.getId(),
                "2", new WebSocketDbHelper.InsertCallback() {
                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess() {
                    WebSocketService.resetBadgeCounts();
                }
            });
    }
}
