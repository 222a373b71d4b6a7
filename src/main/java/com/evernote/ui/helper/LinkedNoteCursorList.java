/*
 * Builds note-count cursors over linked notes, filtered by business membership and optionally by
 * tags, and notebook cursors for one linked notebook. Both query methods close the previous
 * cursor, run a provider query through dataSource and leave the result in mCursor, closing and
 * nulling it if the query throws. buildSelection composes the WHERE clause from the filter that
 * setBusinessFilter stores and from the tagGuids list. When the tag-filtered query finds nothing,
 * createList retries without the tag clauses.
 */
package com.evernote.ui.helper;

import android.net.Uri;

import androidx.annotation.NonNull;

import app.log.AppLogger;
import com.evernote.client.Account;
import com.evernote.provider.EvernoteProvider;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.helper.NoteListCache.SortOrder;

public class LinkedNoteCursorList extends CursorListBase
{
    protected static final AppLogger logger = AppLogger.forClass(LinkedNoteCursorList.class);
    /**
     * Together with businessId, chooses the business clause in buildSelection; a businessId of 0
     * or less means no particular business.
     */
    private boolean businessOnly = false;
    private int businessId = 0;

    public LinkedNoteCursorList(@NonNull Account account)
    {
        super(account);
        // createList appends notecount to this URI, while findByLinkedNotebook queries it as is.
        this.baseUri = ProviderUris.LinkedTags.contentUri;
    }

    @Override
    public boolean createList(int type, TitledItem titledItem)
    {
        // Closing first means a failed or rejected query leaves no stale cursor in mCursor.
        closeCursor();
        boolean success = false;
        if(type < 1 && type > 6)
        {
            return success;
        }
        Uri uri = this.baseUri.buildUpon().appendEncodedPath(
                "notecount").build();
        try
        {
            System.currentTimeMillis();
            // The tag-filtered selection goes first, sorted by the order that type maps to.
            mCursor = dataSource.getDatabase().query(uri, null,
                    this.buildSelection(true), null,
                    SortOrder.forIndex(type));
            if (mCursor != null)
            {
                if (mCursor.moveToFirst() && mCursor.getCount() > 0)
                {
                    logger.logInfo("mCursor()::count=" + mCursor.getCount() + " coulncount=" + mCursor.getColumnCount(), null);
                }
                else if(tagGuids != null && tagGuids.size() > 0)
                {
                    // nothing matched with the tag filter; query again without it
                    mCursor.close();
                    mCursor = dataSource.getDatabase().query(uri, null,
                            buildSelection(false), null,
                            SortOrder.forIndex(type));
                    if (mCursor != null && mCursor.moveToFirst() && mCursor.getCount() > 0)
                    {
                        logger.logInfo("backup query mCursor()::count=" + mCursor.getCount() + " coulncount=" + mCursor.getColumnCount(), null);
                    }
                }
                // Reached whenever the first query returned a cursor, so success means a cursor
                // was obtained, not that it has rows or that the retry returned one.
                success = true;
            }
        }
        catch (Exception e)
        {
            if (mCursor != null)
            {
                mCursor.close();
                mCursor = null;
            }
            logger.logError("createList()::error=" + e.toString(), null);
        }
        return success;
    }

    @Override
    protected String getSelection() {
        // getSelection always gives the tag-filtered form.
        return buildSelection(true);
    }

    public boolean findByLinkedNotebook(int type, String linkedNotebookGuid)
    {
        boolean success = false;
        // Types 3 and 4 and a null guid return false at once and leave the current cursor
        // untouched.
        if(type != 3 && type != 4 && linkedNotebookGuid != null) {
            try {
                String[] nbProjection = new String[]{"name", "guid",
                        "parent_guid"};
                closeCursor();
                // The notebook guid is bound as a selection argument instead of being written into
                // the SQL text.
                mCursor = dataSource.getDatabase().query(baseUri, nbProjection, "linked_notebook_guid=?",
                        new String[]{linkedNotebookGuid},
                        SortOrder.forIndex(type));
                if (mCursor != null) {
                    if (mCursor.moveToFirst() && mCursor.getCount() > 0)
                    {
                        logger.logInfo("mCursor()::count=" + mCursor.getCount() + " coulncount=" + mCursor.getColumnCount(), null);
                    }
                    success = true;
                }
            } catch (Exception e) {
                if (mCursor != null) {
                    mCursor.close();
                    mCursor = null;
                }

                logger.logError("createList()::error=" + e.toString(), null);
            }
        }

        return success;
    }

    /**
     * Example: businessOnly with businessId 5 appends remote_notebooks.business_id = 5, and with
     * businessId 0 appends IS NOT NULL. Without businessOnly, businessId 5 gives
     * (remote_notebooks.business_id IS NULL OR remote_notebooks.business_id != 5), and businessId
     * 0 gives just the IS NULL test in parentheses.
     */
    protected String buildSelection(boolean isLocal) {
        StringBuilder sb = new StringBuilder();
        sb.append(EvernoteProvider.NOTE_SELECTION);
        sb.append(" AND ");
        if(businessOnly)
        {
            sb.append("remote_notebooks.business_id");
            if(businessId > 0)
            {
                sb.append(" = ");
                sb.append(businessId);
            }else
            {
                sb.append(" IS NOT NULL");
            }
        }else
        {
            sb.append("(remote_notebooks.business_id IS NULL");
            if(businessId > 0)
            {
                sb.append(" OR remote_notebooks.business_id != ");
                sb.append(businessId);
            }
            sb.append(")");
        }
        // Passing isLocal false leaves out the tag clauses; createList's fallback query relies on
        // this to widen the search.
        if(isLocal && tagGuids != null && !tagGuids.isEmpty())
        {
            // Adds one EXISTS clause per tag, joined by AND, so a note must match every listed
            // tag. A null entry is appended as the text null inside the quotes.
            for(String tagGuid : tagGuids)
            {
                // quotes are doubled so the guid stays inside the SQL literal
                sb.append(" AND ")
                        .append("EXISTS (SELECT * FROM linked_notes")
                        .append(" as notesub")
                        .append(" WHERE EXISTS (SELECT * from linked_note_tag as nt")
                        .append(" WHERE nt.note_guid=").append("guid")
                        .append(" and nt.").append("tag_guid")
                        .append("=\'").append(tagGuid != null ? tagGuid.replace("'", "''") : null)
                        .append("\' AND ").append("nt.")
                        .append("note_guid").append("=notesub.")
                        .append("guid").append(")")
                        .append(" AND notesub.").append("guid")
                        .append("=")
                        .append("linked_note_tag")
                        .append(".").append("note_guid").append(") ");
            }
        }

        return sb.toString();

    }

    /**
     * Takes effect on the next buildSelection, that is the next createList or getSelection.
     */
    public void setBusinessFilter(boolean businessOnly, int businessId)
    {
        this.businessOnly = businessOnly;
        this.businessId = businessId;
    }
}
