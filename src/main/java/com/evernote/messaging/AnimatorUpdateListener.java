/*
 * Lays out a ListView section as one header row at position 0 followed by the list items at
 * positions 1 to n, each drawn as a plain TextView. Items are always clickable; participants are
 * clickable only while removal is on, and show a checkmark when the host RemoveParticipantActivity
 * also reports them selected.
 */
package com.evernote.messaging;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evernote.client.Account;
import com.evernote.ui.helper.NetworkUtils;
import com.obnevio.lightnote.R;

import java.util.List;

import messagetype.MessageAttachmentType;

/**
 * One section of the thread info: a title row, then the people (MessageParticipant) or the notes
 * and notebooks (Item) of the thread. People picked for removal are shown checked.
 */
public class AnimatorUpdateListener extends BaseAdapter {
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ROW = 1;

    private final Activity activity;
    private final String title;
    private final List<?> items;
    private boolean isLast;
    private boolean removable;

    public AnimatorUpdateListener(Activity activity, Account account, String title, List<?> items) {
        this.activity = activity;
        this.title = title;
        this.items = items;
    }

    /** The last section gets room below it. */
    public void setIsLast(boolean isLast) {
        this.isLast = isLast;
        notifyDataSetChanged();
    }

    /** People can be picked for removal. */
    public void setRemovable(boolean removable) {
        this.removable = removable;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One more than the list for the title row; an empty list still shows the title.
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? title : items.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_TITLE : TYPE_ROW;
    }

    @Override
    public boolean isEnabled(int position) {
        // The title is never clickable, shared notes and notebooks always are, and people only
        // while removal is on.
        return position > 0 && (removable || items.get(position - 1) instanceof Item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        // Padding is set only for new views: 16dp at the sides and 8dp at top and bottom.
        if (view == null) {
            view = new TextView(activity);
            int padding = NetworkUtils.dpToPx(16);
            view.setPadding(padding, padding / 2, padding, padding / 2);
        }
        if (position == 0) {
            view.setText(title);
            view.setTextColor(activity.getResources().getColor(R.color.en_enabled_grey));
            return view;
        }
        Object item = items.get(position - 1);
        view.setTextColor(activity.getResources().getColor(R.color.pref_dark_elephant));
        if (item instanceof MessageParticipant) {
            MessageParticipant participant = (MessageParticipant) item;
            // The checkmark needs all three: removal on, a RemoveParticipantActivity host, and
            // that activity listing the participant as selected.
            boolean picked = removable && activity instanceof RemoveParticipantActivity
                    && ((RemoveParticipantActivity) activity).isSelected(participant);
            view.setText(participant.user.getName());
            view.setActivated(picked);
            // Setting or clearing the drawable each time stops a recycled row from keeping another
            // person's checkmark.
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, picked ? R.drawable.vd_checkmark : 0, 0);
        } else {
            view.setText(((Item) item).title);
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // Only the final row of the last section gets 24dp below; e.g. with three items the count
        // is 4 and position 3 is that row. Other rows set bottom padding back to the top padding,
        // undoing the 24dp on a recycled view.
        int bottom = isLast && position == getCount() - 1 ? NetworkUtils.dpToPx(24) : view.getPaddingTop();
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
        return view;
    }

    /** A note or notebook shared in the thread. */
    public static class Item {
        public final String guid;
        public final String title;
        public final MessageAttachmentType type;

        public Item(String guid, String title, MessageAttachmentType type) {
            this.guid = guid;
            this.title = title;
            this.type = type;
        }
    }
}
