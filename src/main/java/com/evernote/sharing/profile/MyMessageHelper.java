/*
 * Connects the message list fragment to data and actions. loadMessages queries every stored
 * websocket message and hands the list to the fragment. sendMessage builds a single-note share for
 * one recipient and opens it through an attachment opener.
 */
package com.evernote.sharing.profile;

import android.os.Handler;
import android.os.Looper;

import com.evernote.client.Account;
import com.evernote.messaging.MessageThreadAdapter;
import com.obnevio.websocket.bean.WebSocketReceiveBean;
import com.obnevio.websocket.db.WebSocketDbHelper;

import java.util.ArrayList;

import space.link.LinkUtils;

public class MyMessageHelper {
    ProfileMyMessageListFragment fragment;

    MyMessageHelper(ProfileMyMessageListFragment fragment) {
        this.fragment = fragment;
    }

    void loadMessages() {
        // The fragment receives the list inside the query callback, not from this method, which
        // returns nothing.
        WebSocketDbHelper.INSTANCE.queryAll(new WebSocketDbHelper.QueryCallback() {
            @Override
            public void onResult(ArrayList<WebSocketReceiveBean> list) {
                MyMessageHelper.this.fragment.updateMessages(list);
            }
        });
    }


    public void sendMessage(Account account, String shardId, String targetMail, String text) {
        Handler handler = new Handler(Looper.getMainLooper());
        String contactId = contact.ContactIdUtil.getContactId(targetMail);
        MessageThreadAdapter.AttachmentOpener opener = new MessageThreadAdapter.AttachmentOpener(account, fragment, handler, true);
        // The sender id comes from the fragment's own account, while the opener uses the account
        // passed in.
        LinkUtils.SingleNoteShare sns = new LinkUtils.SingleNoteShare(shardId, targetMail, contactId, this.fragment.getAccount().getUserId());
        sns.messageText = text;
        opener.viewNote(sns, 0L);
    }
}
