/*
 * Lists one section of threads for a ListView: position 0 is the title row and position n is
 * thread n-1. The adapter keeps its own copy of the threads, which updateData replaces. It also
 * keeps a participants map by thread id, set by setParticipants, that names threads without a name
 * of their own. getView fills each thread row from these and from the account's message
 * formatting.
 */
package com.evernote.messaging;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evernote.client.Account;
import com.obnevio.lightnote.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One section of the chat list: a title row, then a row per thread with its name (or its people),
 * its last message, when it came, and whether it is unread.
 */
public class MessageThreadListAdapter extends BaseAdapter {

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_THREAD = 1;

    private final Context context;
    private final Account account;
    private final String title;
    /**
     * Owned by the adapter; the constructor and updateData copy into it, so later changes to a
     * caller's list are not shown until updateData is called.
     */
    private final List<RecipientEvent> threads = new ArrayList<>();
    /**
     * Maps a thread id to its people. It is null until setParticipants is called, and until then
     * unnamed threads show the generic work chat name.
     */
    HashMap<Long, List<ThreadParticipant>> participants;

    public MessageThreadListAdapter(Context context, Account account, List<RecipientEvent> threads, String title) {
        this.context = context;
        this.account = account;
        this.title = title;
        if (threads != null) {
            this.threads.addAll(threads);
        }
    }

    public void setParticipants(HashMap<Long, List<ThreadParticipant>> participants) {
        this.participants = participants;
        notifyDataSetChanged();
    }

    /** Shows these threads (none for null); without notify the list is told later. */
    public void updateData(List<RecipientEvent> threads, boolean refresh, boolean notify) {
        this.threads.clear();
        if (threads != null) {
            this.threads.addAll(threads);
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // An empty section shows nothing, not a title alone; otherwise there is one more row than
        // threads, for the title. Example: 3 threads give 4 rows.
        return threads.isEmpty() ? 0 : threads.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? title : threads.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // The title row has no thread, so it reports -1.
        return position == 0 ? -1 : threads.get(position - 1).threadId;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_TITLE : TYPE_THREAD;
    }

    @Override
    public boolean isEnabled(int position) {
        // The title row can't be tapped or selected.
        return position != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // The title view is reused only when it is a TextView. getItemViewType keeps the two
            // layouts apart, so thread rows are not offered here.
            TextView header = convertView instanceof TextView ? (TextView) convertView
                    : (TextView) LayoutInflater.from(context).inflate(R.layout.message_thread_list_title, parent, false);
            header.setText(title);
            return header;
        }
        // Any recycled view is taken as a thread row, which holds because the list recycles views
        // by view type.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.message_thread_list_item, parent, false);
        // A sentAt of 0 or less leaves the date blank; otherwise the date is shown as relative
        // time to the minute, such as "5 minutes ago".
        RecipientEvent thread = threads.get(position - 1);
        ((TextView) row.findViewById(R.id.thread_name)).setText(threadName(thread));
        ((TextView) row.findViewById(R.id.thread_snippet)).setText(account.getMessageUtil().formatMessageBody(thread.text));
        ((TextView) row.findViewById(R.id.thread_date)).setText(thread.sentAt > 0
                ? DateUtils.getRelativeTimeSpanString(thread.sentAt, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS) : "");
        // INVISIBLE keeps the dot's space, so read and unread rows line up.
        row.findViewById(R.id.thread_unread).setVisibility(thread.isUnread() ? View.VISIBLE : View.INVISIBLE);
        return row;
    }

    /** The thread's own name, else the names of its people. */
    private String threadName(RecipientEvent thread) {
        if (!TextUtils.isEmpty(thread.name)) {
            return thread.name;
        }
        // Example: an unnamed thread whose people are Ann and someone with no name but contact id
        // c1 shows "Ann, c1". No map entry, or an empty list, gives the work_chat string.
        List<ThreadParticipant> people = participants == null ? null : participants.get(thread.threadId);
        if (people == null || people.isEmpty()) {
            return context.getString(R.string.work_chat);
        }
        List<String> names = new ArrayList<>();
        for (ThreadParticipant person : people) {
            names.add(TextUtils.isEmpty(person.name) ? person.contactId : person.name);
        }
        return TextUtils.join(", ", names);
    }
}
