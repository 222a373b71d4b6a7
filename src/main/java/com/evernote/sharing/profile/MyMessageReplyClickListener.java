/*
 * Handles a click on a redeem row's copy-and-redeem view. It logs an analytics event carrying the
 * message's id and type, and resets the badge counts. It then asks the database helper to mark the
 * message read, passing a MessageActionCallback built from the same adapter, position and message.
 */
package com.evernote.sharing.profile;

import android.view.View;

import com.evernote.client.tracker.AnalyticsTracker;
import com.obnevio.websocket.bean.WebSocketReceiveBean;
import com.obnevio.websocket.db.WebSocketDbHelper;
import com.obnevio.websocket.service.WebSocketService;

import java.util.HashMap;

public final class MyMessageReplyClickListener implements View.OnClickListener {
   public final ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter;
   public final int position;

   @Override
   public final void onClick(View item) {
      ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter = this.adapter;
      int position = this.position;
      HashMap<String, String> params = new HashMap<>();
      // All three reads index the fragment's current messages list by the position captured at
      // bind time.
      params.put("message_id", adapter.outer.messages.get(position).getId());
      params.put("message_type", adapter.outer.messages.get(position).getType());
      AnalyticsTracker.trackEventWithParams("webchat_button", "click", "message", null, params);
      WebSocketReceiveBean bean = adapter.outer.messages.get(position);
      WebSocketService.resetBadgeCounts();
      WebSocketDbHelper.INSTANCE.markRead(bean.getId(), new MessageActionCallback(adapter, position, bean));
   }

   public MyMessageReplyClickListener(ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter, int position) {
      super();
      this.adapter = adapter;
      this.position = position;
   }
}
