/*
 * Holds the SQL text for the messaging store, built once in a static block by filling placeholder
 * tokens in shared templates. An inner union gives messages and thread-change rows a common column
 * set. A thread template joins that union to message_threads and splits threads by whether every
 * participant but one is blocked. The derived filter queries still contain %FILTERTEXT% for the
 * caller to fill. The attachment queries take '?' bind parameters, and the notebook one also has
 * name tokens to substitute.
 */
package com.evernote.messaging;

public class MessageThreadQueries {
    public static final String attachmentFilterQuery;
    /**
     * Published with all its %...% tokens still in place, so a caller running it directly must
     * replace each token first, as the static block does for the derived queries.
     */
    public static final String baseThreadQuery;
    public static final String messageTextFilterQuery;
    public static final String noteAttachmentsQuery;
    public static final String notebookAttachmentsQuery;
    public static final String threadNameFilterQuery;
    public static final String threadsInBlockedQuery;
    public static final String threadsNotInBlockedQuery;

    static {
        // Change rows reuse the message columns: id becomes message_id, changed_by_user_id becomes
        // sender_id and changed_at becomes sent_at, with a NULL body. Message rows get NULL change
        // fields, so UNION ALL can stack both kinds of row. Reshared messages are excluded here.
        String messagesUnionQuery = "SELECT inner_mt.message_id,inner_mt.message_thread_id,inner_mt.sender_id,inner_mt.sent_at,inner_mt.message_body,NULL AS change_type,NULL AS identity_id,NULL AS string_value FROM messages inner_mt %MESSAGE_WHERE_APPEND% UNION ALL SELECT inner_mtc.id AS message_id,inner_mtc.message_thread_id AS message_thread_id,inner_mtc.changed_by_user_id AS sender_id,inner_mtc.changed_at AS sent_at,NULL AS message_body,inner_mtc.change_type,inner_mtc.identity_id,inner_mtc.string_value FROM message_thread_changes inner_mtc"
                .replace("%MESSAGE_WHERE_APPEND%", "WHERE inner_mt.reshare_message=0");
        // Threads without any message or change from an unblocked identity
        String silentThreadsQuery = " SELECT mtt.message_thread_id,mt.message_body,mtt.max_message_id,mtt.last_read_message_id,mt.sender_id,mt.sent_at,mtt.local_last_read_message_id,mtt.max_deleted_message_id,mtt.local_max_deleted_message_id,mtt.name,mt.change_type,mt.string_value,mt.identity_id,mt.message_id AS max_unblocked_unread_message_id %SELECT_APPEND% FROM message_threads mtt LEFT JOIN ("
                + messagesUnionQuery + ") AS mt ON mtt.message_thread_id=mt.message_thread_id"
                + " WHERE mtt.message_thread_id %IN_OR_NOT_IN% ("
                + "SELECT mtp.message_thread_id FROM message_thread_participants mtp INNER JOIN identities itt ON itt.identity_id = mtp.participant_id AND (itt.blocked = 1) GROUP BY mtp.message_thread_id HAVING ((COUNT(DISTINCT mtp.participant_id)) + 1) = (SELECT COUNT(1) FROM message_thread_participants WHERE message_thread_participants.message_thread_id = mtp.message_thread_id)"
                + ") %WHERE_APPEND% AND NOT EXISTS (SELECT 1 FROM messages mt INNER JOIN identities itt ON  (itt.blocked <> 1 OR itt.blocked IS NULL) AND mt.message_thread_id = mtt.message_thread_id AND itt.user_id = mt.sender_id LIMIT 1)"
                + " AND NOT EXISTS (SELECT 1 FROM message_thread_changes mtc INNER JOIN identities itt ON  (itt.blocked <> 1 OR itt.blocked IS NULL) AND mtc.message_thread_id = mtt.message_thread_id AND itt.user_id = mtc.changed_by_user_id LIMIT 1)"
                + " GROUP BY mtt.message_thread_id %HAVING%";
        // The inner join on identities keeps only rows from identities whose blocked flag is not 1
        // or is NULL, so threads whose only activity comes from blocked identities drop out here.
        // The subquery picks threads where the number of blocked participants plus one equals the
        // number of all participants. With 3 participants and 2 blocked, 2 + 1 = 3 matches; with
        // only 1 blocked, 2 does not.
        baseThreadQuery = "SELECT mtt.message_thread_id,mt.message_body,mtt.max_message_id,mtt.last_read_message_id,mt.sender_id,mt.sent_at,mtt.local_last_read_message_id,mtt.max_deleted_message_id,mtt.local_max_deleted_message_id,mtt.name,mt.change_type,mt.string_value,mt.identity_id,mt.message_id AS max_unblocked_unread_message_id %SELECT_APPEND% FROM message_threads mtt LEFT JOIN ("
                + messagesUnionQuery + ") AS mt ON mtt.message_thread_id=mt.message_thread_id"
                + " INNER JOIN identities it ON it.user_id = mt.sender_id %FROM_APPEND% WHERE (it.blocked <> 1 OR it.blocked IS NULL) AND mtt.message_thread_id %IN_OR_NOT_IN% ("
                + "SELECT mtp.message_thread_id FROM message_thread_participants mtp INNER JOIN identities itt ON itt.identity_id = mtp.participant_id AND (itt.blocked = 1) GROUP BY mtp.message_thread_id HAVING ((COUNT(DISTINCT mtp.participant_id)) + 1) = (SELECT COUNT(1) FROM message_thread_participants WHERE message_thread_participants.message_thread_id = mtp.message_thread_id)"
                + ") %WHERE_APPEND% GROUP BY mtt.message_thread_id %HAVING%";
        // UNION ALL appends the threads that have no message or change from an unblocked identity.
        // The single %ORDER_BY% token at the end sorts the whole union, not just its second part.
        String combinedQuery = baseThreadQuery + " UNION ALL" + silentThreadsQuery + " %ORDER_BY%";
        // IN selects threads where every participant but one is blocked, and the next line uses
        // NOT IN for all other threads. Both sort descending by the
        // max_unblocked_unread_message_id alias and leave no tokens behind.
        threadsInBlockedQuery = combinedQuery.replace("%IN_OR_NOT_IN%", " IN").replace("%WHERE_APPEND%", "").replace("%FROM_APPEND%", "").replace("%HAVING%", "").replace("%SELECT_APPEND%", "").replace("%ORDER_BY%", "ORDER BY max_unblocked_unread_message_id DESC");
        threadsNotInBlockedQuery = combinedQuery.replace("%IN_OR_NOT_IN%", "NOT IN").replace("%WHERE_APPEND%", "").replace("%FROM_APPEND%", "").replace("%HAVING%", "").replace("%SELECT_APPEND%", "").replace("%ORDER_BY%", "ORDER BY max_unblocked_unread_message_id DESC");
        // The filter queries build on baseThreadQuery alone, so threads without unblocked activity
        // never match, and each keeps %FILTERTEXT% for the caller. The doubled percent signs
        // become LIKE wildcards once that token is replaced: filter text abc yields LIKE '%abc%',
        // a substring match. Only bodies from unblocked senders count here.
        messageTextFilterQuery = baseThreadQuery.replace("%IN_OR_NOT_IN%", "NOT IN").replace("%WHERE_APPEND%", " AND mtt.message_thread_id IN(SELECT DISTINCT message_thread_id FROM messages, identities WHERE messages.sender_id = identities.user_id AND (identities.blocked <> 1 OR identities.blocked IS NULL) AND message_body LIKE '%%FILTERTEXT%%')").replace("%SELECT_APPEND%", "").replace("%FROM_APPEND%", "").replace("%HAVING%", "");
        attachmentFilterQuery = baseThreadQuery.replace("%IN_OR_NOT_IN%", "NOT IN").replace("%WHERE_APPEND%", " AND mtt.message_thread_id IN(SELECT DISTINCT message_thread_id FROM message_attachments WHERE title LIKE '%%FILTERTEXT%%' OR snippet LIKE '%%FILTERTEXT%%')").replace("%SELECT_APPEND%", "").replace("%FROM_APPEND%", "").replace("%HAVING%", "");
        threadNameFilterQuery = baseThreadQuery.replace("%IN_OR_NOT_IN%", "NOT IN").replace("%WHERE_APPEND%", " AND mtt.name LIKE '%%FILTERTEXT%%'").replace("%FROM_APPEND%", "").replace("%HAVING%", "").replace("%SELECT_APPEND%", "");
        "SELECT inner_mt.message_id,inner_mt.message_thread_id,inner_mt.sender_id,inner_mt.sent_at,inner_mt.message_body,NULL AS change_type,NULL AS identity_id,NULL AS string_value FROM messages inner_mt %MESSAGE_WHERE_APPEND% UNION ALL SELECT inner_mtc.id AS message_id,inner_mtc.message_thread_id AS message_thread_id,inner_mtc.changed_by_user_id AS sender_id,inner_mtc.changed_at AS sent_at,NULL AS message_body,inner_mtc.change_type,inner_mtc.identity_id,inner_mtc.string_value FROM message_thread_changes inner_mtc".replace("%MESSAGE_WHERE_APPEND%", "");
        // Two selects joined by UNION, which also drops duplicate rows. The bind parameters, in
        // order, are the thread id, a user id excluded by the first half's a.user_id != test, and
        // the thread id again.
        StringBuilder builder = new StringBuilder();
        // First half: notebook attachments in the thread whose user_id differs from the given one,
        // with owner details from remote_notebooks. The LEFT JOIN keeps attachments that have no
        // remote notebook row and leaves their owner columns NULL.
        builder.append("SELECT a.title as att_title, a.guid as att_notebook_guid, a.note_store_url as att_notestore_url, a.web_prefix_url as att_webprefix_url, a.shard_id as att_shard_id, lnb.user_name as owner_name, lnb.user_id as owner_user_id, lnb.business_id as business_id  FROM message_attachments a  LEFT JOIN remote_notebooks lnb  ON lnb.notebook_guid = a.guid WHERE a.type=");
        attachment.AttachmentType notebookType = attachment.AttachmentType.NOTEBOOK;
        builder.append(notebookType.getValue());
        builder.append(" AND a.");
        builder.append("message_thread_id");
        builder.append("= ? AND a.");
        builder.append("user_id");
        builder.append("!=? UNION SELECT a.");
        builder.append("title");
        builder.append(" as att_title, a.");
        builder.append("guid");
        builder.append(" as att_notebook_guid, a.");
        builder.append("note_store_url");
        builder.append(" as att_notestore_url, a.");
        builder.append("web_prefix_url");
        builder.append(" as att_webprefix_url, a.");
        builder.append("shard_id");
        // Second half: notebook attachments in the thread whose guid matches a row in notebooks.
        // Owner name and id are the literal $userName$ and $userId$ tokens for the caller to
        // replace, and business_id is fixed at -1.
        builder.append(" as att_shard_id, '$userName$' AS owner_name, '$userId$' AS owner_user_id, -1 as business_id  FROM ");
        builder.append("message_attachments");
        builder.append(" a  INNER JOIN ");
        builder.append("notebooks");
        builder.append(" nb ON a.");
        builder.append("type");
        builder.append("= ");
        builder.append(notebookType.getValue());
        builder.append(" AND nb.");
        builder.append("guid");
        builder.append(" = a.");
        builder.append("guid");
        builder.append(" AND a.");
        builder.append("message_thread_id");
        builder.append("= ?");
        notebookAttachmentsQuery = builder.toString();
        // Note attachments of one thread; its single '?' is the thread id.
        noteAttachmentsQuery = " SELECT title,guid,note_store_url,web_prefix_url,message_id,shard_id,user_id FROM message_attachments WHERE type=" + attachment.AttachmentType.NOTE.getValue() + " AND message_thread_id = ? ";
    }

    /**
     * The identities of a thread's participants ("?" = the thread id), or, when removed, of those
     * removed from it and not back in it.
     */
    public String threadIdentitiesQuery(boolean removed) {
        // Both forms take the thread id as their only bind parameter. DISTINCT matters in the
        // removed form because an identity removed more than once has several change rows.
        return removed
                ? "SELECT DISTINCT identities.* FROM identities INNER JOIN message_thread_changes mtc ON mtc.identity_id=identities.identity_id"
                + " WHERE mtc.message_thread_id=? AND mtc.change_type=" + messagestore.ChangeType.PARTICIPANT_REMOVED.getValue()
                + " AND identities.identity_id NOT IN (SELECT participant_id FROM message_thread_participants WHERE message_thread_id=mtc.message_thread_id)"
                : "SELECT identities.* FROM identities INNER JOIN message_thread_participants mtp ON mtp.participant_id=identities.identity_id"
                + " WHERE mtp.message_thread_id=?";
    }
}
