package com.evernote.messaging;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of a chat that fall close together in time: one time pill row (the group's
 * timestamp) followed by the group's messages. Positions in a list of groups count the pill of each
 * group, then its messages.
 */
public class MessageGroup {
    public final long timestamp;
    public final List<MessageItem> messageItems = new ArrayList<>();

    public MessageGroup(long timestamp) {
        this.timestamp = timestamp;
    }

    /** Rows of all groups: one pill per group plus its messages. */
    public static int getItemCount(List<MessageGroup> groups) {
        int count = 0;
        if (groups != null) {
            for (MessageGroup group : groups) {
                count += group.messageItems.size() + 1;
            }
        }
        return count;
    }

    /** The message at the row, or null where the row is a time pill or out of range. */
    public static MessageItem getItemAt(List<MessageGroup> groups, int position) {
        if (groups == null || position < 0) {
            return null;
        }
        for (MessageGroup group : groups) {
            int size = group.messageItems.size() + 1;
            if (position < size) {
                return position == 0 ? null : group.messageItems.get(position - 1);
            }
            position -= size;
        }
        return null;
    }

    /** True when the row and the one above are messages of the same sender in one group. */
    public static boolean isGroupedWithPrevious(List<MessageGroup> groups, int position) {
        return sameSender(getItemAt(groups, position), getItemAt(groups, position - 1));
    }

    /** True when the row and the one below are messages of the same sender in one group. */
    public static boolean isGroupedWithNext(List<MessageGroup> groups, int position) {
        return sameSender(getItemAt(groups, position), getItemAt(groups, position + 1));
    }

    private static boolean sameSender(MessageItem a, MessageItem b) {
        return a != null && b != null && a.message != null && b.message != null && a.senderId == b.senderId;
    }
}
