/*
 * Receives text from an RxJava stream and posts it as a notification that opens a note when
 * tapped. The account, note and notebook guids, id, context and title are fixed when the consumer
 * is built. Each accept call builds a new view intent and notification from them plus the received
 * string.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;

import com.evernote.client.Account;
import com.evernote.notifications.ENNotificationsBuilder;
import io.reactivex.functions.Consumer;
import space.link.LinkUtils;

class NotificationConsumer implements Consumer {
    final  Account account;
    final  String noteGuid;
    final  String notebookGuid;
    final  int notificationId;
    final Context context;
    final String title;

    NotificationConsumer(Account account, String noteGuid, String notebookGuid, int notificationId, Context context, String title) {
        this.account = account;
        this.noteGuid = noteGuid;
        this.notebookGuid = notebookGuid;
        this.notificationId = notificationId;
        this.context = context;
        this.title = title;
    }

    @Override
    public void accept(Object o) throws Exception {
        final String content = (String) o;
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // The intent points at the note's link URI so that a tap opens that note; notificationId
        // travels only as an intent extra.
        intent.setData(LinkUtils.noteUri(account, noteGuid, notebookGuid));
        intent.putExtra("notification_id", notificationId);
        final ENNotificationsBuilder builder = new ENNotificationsBuilder(context);
        builder.applyDefaults();
        builder.setIntent(intent);
        // The id given to postNotification is the constant 1, not notificationId.
        NotificationUtil.postNotification(context, account, 1,
            builder.setContentTitle(title).setContentText(content).build());

    }
}
