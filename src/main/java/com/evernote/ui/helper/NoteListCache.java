/*
 * Loads note rows from the account's note provider into cursors and cuts them into titled groups
 * for a list. A cache is one of two kinds. A leaf owns one cursor, filled in a single pass or, in
 * MODE_CHUNK, one capped page at a time. A composite lays its children's rows end to end, and
 * locate turns a position in the whole list into a child and an offset for the column getters. A
 * load through loadRange, loadFromUri or refreshGroups has to come first, since grouping builds
 * nothing without a cursor; regroup then builds groups per sort order, mostly from a second
 * provider query of per-group counts, and reconciles their total with the rows. The lock guards
 * cursor reads, requeries and grouping, cachedCount is reset to -1 whenever cursors or children
 * change, and reminderSlots keep drag reordering over the loaded rows.
 */
package com.evernote.ui.helper;

import app.log.AppLogger;
import app.note.Contact;
import app.note.NotePrivilege;
import app.note.NoteRestrictions;
import notestore.Recipient;
import content.ContentClasses;
import drafts.DraftManager;
import enml.ContentProcessor;
import converter.CursorConverter;
import query.QueryResult;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.messaging.MessageParticipant;
import com.evernote.note.Reminder;
import com.evernote.provider.ProviderQuery;
import com.evernote.provider.QueryHelper;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.NoteListFragment;
import com.evernote.util.ReminderUtil;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.util.DisplayUtil;

import io.reactivex.Observable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.evernote.provider.QueryHelper;

/***
 * Caches the notes of a list query, optionally spread over several child caches, and groups them for display.
 *
 * If cancelled is set, stops loading further chunks for this cache.
 */
@SuppressWarnings("WeakerAccess")
public class NoteListCache extends NoteListCallbacks {
    /**
     * Maps a row as displayed, after drags, to its row in the cursor (position), and holds an
     * override for its reminder order; -1 means no override, so the order is read from column 22
     * of the cursor.
     */
    private static class ReminderSlot {
        int position;
        long reminderOrder; // can be updated for drags.

        public ReminderSlot(int position) {
            this.position = position;
            reminderOrder = -1;
        }
    }

    public enum ShareRole {
        NOTEBOOK_SHARE_RECIPIENT,
        NOTEBOOK_SHARE_OWNER,
        SINGLE_SHARE_RECIPIENT,
        SINGLE_SHARE_OWNER,
    }

    // Classify different types of notelists
    public enum NoteListType {
        UNKNOWN,
        PERSONAL,
        LINKED,
        BUSINESS,
        SINGLE,
        COOPERATION_SPACE_SHARE_NOTE,
        PUBLIC_SHARE
    }

    protected static final AppLogger LOG = AppLogger.forClass(NoteListCache.class);

    /** Guards the cursors while they are read and replaced. */
    protected final Object lock = new Object();
    /** Works out the day and month headings; used under the lock or on one thread. */
    protected final Calendar calendar = Calendar.getInstance();

    /**
     * A run of consecutive notes in the list that share one heading.
     */
    public class NoteGroup extends Item {
        public String title;
        /**
         * Cursor row of the group's first note; the group spans startOffset to startOffset +
         * itemCount - 1. A composite shifts its children's groups by the rows of earlier children.
         */
        public int startOffset = -1;
        /**
         * Number of rows in the run; trimGroups and reconcileGroups may shrink or grow the count
         * of the last group after it is built.
         */
        public int itemCount = 0;
        /**
         * Compared against list positions by findGroupIndex; it keeps 0 unless a caller sets it.
         */
        public int rawPosition = 0;
        public int isHeader = 0;  // flag set if the group is a header

        public NoteGroup(String title, int offset, int itemCount) {
            this.title = title;
            this.startOffset = offset;
            this.itemCount = itemCount;
        }

        /**
         * Position of the group in the list it was built into, set by addGroup; groups added
         * another way keep 0.
         */
        public int index;
        public boolean isReminder;

        /**
         * Orders groups by startOffset + index, so groups that start at the same row keep their
         * list order; a null or non-NoteGroup argument compares as equal.
         */
        @Override
        public int compareTo(Object otherNote) {
            if (otherNote == null || !(otherNote instanceof NoteGroup)) return 0;
            NoteGroup other = (NoteGroup) otherNote;
            return (startOffset + index) - (other.startOffset + other.index);
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder();
            b.append("title=").append(title).append(" startOffset=").append(startOffset).append(" itemCount=").append(itemCount).append(" rawPosition=").append(rawPosition).append(" index=").append(index);
            return b.toString();
        }
    }

    /**
     * This container archives the projection of table columns we're pulling back from a query.
     */
    public interface Projection {
    }

    /**
     * This is the basic noteList projection.
     */
    public static class NoteProjection implements Projection {
        /**
         * The position of each name is the column index the getters pass in, such as 7 for usn
         * (INDEX_USN), 15 for notebook_guid and 22 for task_date; inserting or reordering a name
         * shifts every getter that reads a later column.
         */
        protected String columns[] = new String[]{
                "guid",
                "title",                   // 1
                "created",                 // 2
                "updated",                 // 3
                "latitude",                // 4
                "longitude",               // 5
                "altitude",                // 6
                "usn",                     // 7
                "author",                  // 8
                "city",                    // 9
                "country",                 // 10
                "source",                  // 11
                "source_url",              // 12
                "state",                   // 13
                "dirty",                   // 14
                "notebook_guid",           // 15
                "content_class",           // 16
                "content_length",          // 17
                "content_hash",            // 18
                "cached",                  // 19
                "task_due_date",           // 20
                "task_complete_date",      // 21
                "task_date",               // 22
                "state_mask",              // 23
                "titleQuality",            // 24
                "note_restrictions",       // 25
                "thumbnail_mime",          // 26
                "resource_count",          // 27
                "has_multiple_mime_types", // 28
                "thumbnail_usn",           // 29
                "snippet",                 // 30
                "res_guid",                // 31
                "bit_mask",                // 32
                "source_app",              // 33
        };

        public String[] getColumns() {
            return columns;
        }

    }

    /**
     * This variant of NoteProjection tacks on columns for notebook name and string group.
     */
    public static class NotebookProjection extends NoteProjection {
        /**
         * Copies the base columns and appends notebook_name at index 34 and notebook_str_grp at
         * 35; index 34 is the column getNotebookName reads.
         */
        public NotebookProjection() {
            super();
            String[] newColumns = new String[columns.length + 2];
            System.arraycopy(columns, 0, newColumns, 0, columns.length);
            newColumns[columns.length] = "notebook_name";
            newColumns[columns.length + 1] = "notebook_str_grp";
            columns = newColumns;
        }
    }


    /**
     * Notes can be sorted this way.
     */
    public enum SortOrder {
        /**
         * Each constant's ordinal is what save stores and restoreFromId matches, so inserting or
         * reordering constants changes which order a saved preference restores.
         */
        BY_TITLE_AZ("sort_title"),
        BY_DATE_CREATED_19("sort_date_created"),  // 1-9
        BY_DATE_CREATED_91("sort_date_created"),  // 9-1
        BY_DATE_UPDATED_19("sort_date_updated"),
        BY_DATE_UPDATED_91("sort_date_updated"),
        BY_NOTEBOOK_AZ("sort_notebook"),
        BY_TASK_DUE_DATE_19("sort_task_due_date"),
        BY_TASK_DATE_19("sort_task_date"),
        BY_REMINDER_DATE_SECTIONS("sort_reminder_date_sections"),
        BY_REMINDER_NOTEBOOK("sort_reminder_notebook"),
        BY_NOTE_SIZE("sort_note_size"); // sort by note size

        /**
         * Shared by the ascending and descending variants of a date sort, so the label alone does
         * not tell them apart.
         */
        private String analyaticsLabel;

        SortOrder(String analyaticsLabel) {
            this.analyaticsLabel = analyaticsLabel;
        }

        public String getAnalyaticsLabel() {
            return analyaticsLabel;
        }

        /**
         * Linear search by ordinal; an id with no constant, including the -1 that load uses for a
         * missing key, gives defaultValue.
         */
        public static SortOrder restoreFromId(int id, @NonNull SortOrder defaultValue) {
            for (SortOrder so : SortOrder.values()) {
                if (so.ordinal() == id) {
                    return so;
                }
            }
            return defaultValue;
        }

        /**
         * Title, date and size sorts get the base columns; every other order, including the
         * notebook and reminder sorts, gets NotebookProjection with its two extra notebook
         * columns.
         */
        public static Projection getProjection(SortOrder so) {
            switch (so) {
                case BY_TITLE_AZ:
                case BY_DATE_CREATED_19:
                case BY_DATE_CREATED_91:
                case BY_DATE_UPDATED_19:
                case BY_DATE_UPDATED_91:
                case BY_NOTE_SIZE:
                    return new NoteProjection();
                default:
                    return new NotebookProjection();
            }
        }

        /**
         * Prefixes the key with the caller's tag so each list keeps its own sort; a tag Notes
         * gives the key NotesSORT_BY.
         */
        public static String getPrefKeyForTag(@NonNull String tag) {
            return tag + "SORT_BY";
        }

        /**
         * A null sortOrder removes the key, so the next load falls back to its default; apply
         * writes the change asynchronously.
         */
        public static void save(@NonNull String tag, @Nullable SortOrder sortOrder) {
            SharedPreferences sp = AppPreferences.getPreferences(Evernote.getAppContext());
            if (sortOrder == null) {
                sp.edit().remove(SortOrder.getPrefKeyForTag(tag)).apply();
            } else {
                sp.edit().putInt(SortOrder.getPrefKeyForTag(tag), sortOrder.ordinal()).apply();
            }
        }

        public static SortOrder load(@NonNull String tag, @NonNull SortOrder defaultValue) {
            SharedPreferences sp = AppPreferences.getPreferences(Evernote.getAppContext());
            int id = sp.getInt(getPrefKeyForTag(tag), -1);
            return restoreFromId(id, defaultValue);
        }

        /**
         * Queries the group headings (title and note count per group) for the given sort order.
         *
         * @return the grouping cursor, or null if the sort order has no grouping query
         */
        public static Cursor getGroupByCursor(@NonNull Account account, Uri uri, NoteFilter filter, boolean linked, SortOrder sortOrder) {
            String selection;
            // A non-empty filter title is parsed as the uri to query, replacing the one passed in,
            // and the subtitle becomes the SQL selection; loadWindow reads the filter the same
            // way, so both queries cover the same rows.
            if (filter != null) {
                String title = filter.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    uri = Uri.parse(title);
                }
                selection = filter.getSubtitle();
            } else {
                selection = null;
            }
            NoteSortQueries.SortQuery groupByQuery = NoteSortQueries.getSortQuery(linked, sortOrder);
            // The grouping query adds a groupby parameter and the sort order's name as
            // sort_criteria to the uri, and takes its columns and sort from NoteSortQueries; a
            // sort with no entry there gets null back.
            if (groupByQuery != null) {
                Uri.Builder builder = uri.buildUpon().appendQueryParameter("groupby", groupByQuery.groupBy);
                builder.appendQueryParameter("sort_criteria", sortOrder.toString());
                return account.getNoteProvider().query(builder.build(), groupByQuery.columns, selection,
                        filter != null ? filter.getSelectionArgs() : null, groupByQuery.sortOrder);
            }
            return null;
        }
    }

    /**
     * Sets a hard maximum on the number of items we'll query at once.
     */
    private static final int BUFFER_SIZE = 100000;
    /**
     * Page sizes in chunk mode are rounded up to a multiple of this.
     */
    public static final int BUFFER_INCREMENT = 1000;

    /**
     * These positions correspond to the position of the USN column.
     */
    public static final int INDEX_USN = 7;

    public static class NotebookRecipient extends MessageParticipant {
        /**
         * Numeric NotePrivilege value; the constructor starts it at -1.
         */
        public int privilege;

        /**
         * Copies the display name into a new Contact, and the identity id and the numeric
         * privilege from the recipient.
         */
        public static NotebookRecipient fromRecipient(Recipient recipient) {
            Contact contact = new Contact();
            contact.setName(recipient.getDisplayName());
            NotebookRecipient nbRecipient = new NotebookRecipient(contact);
            nbRecipient.identityId = recipient.getRecipientIdentityId();
            nbRecipient.privilege = recipient.getPrivilege().getValue();
            return nbRecipient;
        }

        public NotebookRecipient(Contact contact) {
            super(contact);
            privilege = -1;
        }

        /**
         * Caps the privilege by the note's permissions. An unrestricted note always gives
         * FULL_ACCESS, and a restricted, writable note turns anything but FULL_ACCESS into
         * MODIFY_NOTE. A restricted read-only note turns anything but FULL_ACCESS or MODIFY_NOTE
         * into READ_NOTE and leaves those two as they are. A null noteInfo changes nothing.
         */
        public void limitPrivilege(@Nullable NotePermissions noteInfo) {
            if (noteInfo == null) {
                return;
            }
            NotePrivilege priv = NotePrivilege.findByValue(privilege);
            if (!noteInfo.restricted) {
                privilege = NotePrivilege.FULL_ACCESS.getValue();
            } else {
                if (!noteInfo.readOnly && priv != NotePrivilege.FULL_ACCESS) {
                    privilege = NotePrivilege.MODIFY_NOTE.getValue();
                } else if (priv != NotePrivilege.FULL_ACCESS && priv != NotePrivilege.MODIFY_NOTE) {
                    privilege = NotePrivilege.READ_NOTE.getValue();
                }
            }
        }

    }

    /**
     * Mode is used by the segmented load method to load the data either chunked
     * or single-shot.
     */
    public static final int MODE_CHUNK = 1;

    /**
     * Projection contains the column names returned by the query.
     */
    protected Projection projection;
    /**
     * Mode is either chunked which queries data in chunks, or single-shot which
     * queries all data in the database.
     */
    protected int mode;

    /**
     * Type of data defines the actual URI for the query.
     */
    Uri baseUri;
    /**
     * Table of note resources, set by initUris; hasResourceOfMimeType and getImageResourceUris
     * read it from the located child, so each child queries its own table.
     */
    Uri resourceUri;

    /**
     * Sort criteria for the query. It is also the sort criteria for this cache.
     */
    SortOrder sortOrder;

    /**
     * Allows developer to filter on various criteria
     */
    TitledItem filter;

    /**
     * The actual query used to pull the data from the DB.
     */
    Uri queryUri;
    /**
     * queryUri, selection and selectionArgs are recorded only by chunk-mode queries, so
     * requeryAsync can rerun the same query without a cap.
     */
    String selection;
    String[] selectionArgs;

    /**
     * Determines if we have more row to retrieve.
     */
    boolean hasMore;
    /**
     * Set by close; queryInSegments checks it after each segment and abandons the load, closing
     * what it read.
     */
    protected boolean cancelled;
    /**
     * Null for a leaf. When set, loading, counting and column reads go to these children, whose
     * rows follow one another in list order.
     */
    protected List<NoteListCache> children;
    /**
     * Reminder-filtered children taken out by extractReminderChildren; they keep their cursors and
     * are not closed there.
     */
    protected List<NoteListCache> detachedChildren;
    /**
     * Replaced as a whole by regroup; null after invalidate or close until the next regroup.
     */
    private List<NoteGroup> groups;
    /**
     * Index into children of the selected child, or -1; extractReminderChildren lowers it by the
     * number of children it removes.
     */
    private int primaryIndex;
    /**
     * When true, buildGroups returns one group over all rows and does no grouping query.
     */
    boolean singleGroup;
    ArrayList<ReminderSlot> reminderSlots; // keeps track of shifts for positioning.

    /**
     * Memo for getCount; -1 means recount on the next call.
     */
    int cachedCount;

    /**
     * Starts with no filter, newest-updated-first order and mode 0, which is not MODE_CHUNK, so
     * queries read every row. initUris runs last and is overridable, so a subclass version runs
     * before that subclass's own field initializers.
     */
    public NoteListCache(@NonNull Account account) {
        super(account);
        projection = null;
        mode = 0;
        sortOrder = SortOrder.BY_DATE_UPDATED_91;
        filter = null;
        queryUri = null;
        selection = null;
        selectionArgs = null;
        hasMore = true;
        primaryIndex = -1;
        cachedCount = -1;
        groups = new ArrayList<>();
        initUris();
    }

    /**
     * Creates a cache for the given uri, linked or personal depending on the uri.
     *
     * @return the loaded cache, or null if loading failed
     */
    @Nullable
    public static NoteListCache create(@NonNull Account account, Uri uri) {
        // Picks LinkedNoteHelper when the account's UI helper reports the uri as linked; a failed
        // load yields null rather than an empty cache.
        NoteListCache notesHelper = account.getUiHelper().isLinkedUri(uri) ? new LinkedNoteHelper(account) : new NoteListCache(account);
        return notesHelper.loadFromUri(uri) ? notesHelper : null;
    }

    /**
     * appendEncodedPath takes the segment as already encoded, so a segment containing slashes adds
     * several path parts.
     */
    public static NoteListCache createForUriSegment(@NonNull Account account, Uri notesUri, String segment) {
        Uri fullUri = notesUri.buildUpon().appendEncodedPath(segment).build();
        return create(account, fullUri);
    }

    /**
     * Linked segments go under the all-linked-notes uri, the others under all-notes, and both then
     * go through create.
     */
    public static NoteListCache createForSegment(@NonNull Account account, String segment, boolean isLinked) {
        Uri baseUri;
        if (isLinked) {
            baseUri = ProviderUris.LinkedNotes.allLinkedNotesUri;
        } else {
            baseUri = ProviderUris.Notes.allNotesUri;
        }

        return createForUriSegment(account, baseUri, segment);
    }

    /**
     * Unlike create, builds on the plain notes uris and returns the cache whatever loadFromUri
     * reports, so the result may hold no cursor.
     */
    public static NoteListCache createForTarget(@NonNull Account account, String targetString, boolean isLinked) {
        NoteListCache list;
        if (isLinked) {
            list = new LinkedNoteHelper(account);
            list.loadFromUri(ProviderUris.LinkedNotes.linkedNotesUri.buildUpon().appendEncodedPath(targetString).build());
        } else {
            list = new NoteListCache(account);
            list.loadFromUri(ProviderUris.Notes.notesUri.buildUpon().appendEncodedPath(targetString).build());
        }
        return list;
    }

    /**
     * Builds a composite over children; selectedIndex becomes primaryIndex, which getPrimaryCount
     * uses.
     */
    public NoteListCache(@NonNull Account account, List<NoteListCache> children, int selectedIndex) {
        this(account);
        this.children = children;
        primaryIndex = selectedIndex;
    }

    /**
     * singleGroup is false here, so buildGroups groups by the sort order.
     */
    public NoteListCache(@NonNull Account account, int mode, @NonNull NoteListCache.SortOrder sortOrder, TitledItem filter) {
        this(account);
        this.sortOrder = sortOrder;
        singleGroup = false;
        this.filter = filter;
        this.mode = mode;
    }

    public NoteListCache(@NonNull Account account, int mode, @NonNull NoteListCache.SortOrder sortOrder, TitledItem filter, boolean singleGroup) {
        this(account);
        this.sortOrder = sortOrder;
        this.singleGroup = singleGroup;
        this.filter = filter;
        this.mode = mode;
    }

    /**
     * Queries the uri in segments of segmentSize rows and merges the resulting cursors.
     * In chunk mode, stops once maxLimit rows have been read.
     */
    protected Cursor queryInSegments(Uri baseUri, String[] columns, String sortString, String selection, String[] selectionArgs, int offset, int segmentSize, int maxLimit) {

        LOG.logDebug("queryInSegments uri: " + baseUri + " maxLimit: " + maxLimit, null);

        // A cap only applies in MODE_CHUNK; otherwise it is dropped to 0, which means reading
        // segments until a short one comes back.
        if (mode != MODE_CHUNK && maxLimit > 0) {
            LOG.logWarn("You can't cap the query if you're not using MODE_CHUNK. Removing the cap.", null);
            maxLimit = 0;
        }

        // Records the query so requeryAsync can repeat it uncapped.
        if (mode == MODE_CHUNK) {
            this.queryUri = baseUri;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
        }

        ArrayList<Cursor> cursors = new ArrayList<>();
        // rowCount starts at offset and grows by each segment's count, so each next query asks for
        // the rows after those already read.
        int rowCount = offset;
        Cursor cursor = null;
        boolean more = true;
        final long start = System.currentTimeMillis();
        try {
            do {
                // Each pass asks for at most segmentSize rows; the offset parameter is left out
                // for the page that starts at row 0.
                Uri.Builder builder = baseUri.buildUpon().appendQueryParameter("limit", Integer.toString(segmentSize));

                if (rowCount != 0) {
                    builder.appendQueryParameter("offset", Integer.toString(rowCount));
                }

                cursor = account.getNoteProvider().query(builder.build(),
                        columns,
                        selection,
                        selectionArgs,
                        sortString);
                // A null cursor ends the loop; cursors read before it stay in the list.
                if (cursor == null) {
                    more = false;
                } else {
                    int count = cursor.getCount();
                    rowCount += count;
                    cursors.add(cursor);

                    // With a cap, hasMore ends false if the cap is not reached and true once it
                    // is, which also stops the loop. For example, loadWindow in chunk mode passes
                    // 1000 as both segment size and cap: a full page of 1000 gives hasMore true,
                    // while 400 rows give false. Uncapped reads always set hasMore true.
                    if (maxLimit > 0) {
                        if (rowCount < maxLimit) {
                            this.hasMore = false;
                        } else {
                            this.hasMore = true;
                            more = false;
                        }
                    } else {
                        this.hasMore = true;
                    }
                    // A segment shorter than segmentSize marks the end of the results.
                    more = more && (count == segmentSize);
                }
                // An interrupt or cancel throws the marker message break, so the catch closes the
                // cursors and returns null without logging an error; Thread.interrupted also
                // clears the thread's interrupt flag.
                if (Thread.interrupted()) {
                    throw new Exception("break");
                }
                if (cancelled) {
                    throw new Exception("break");
                }
            } while (more);

            // Several segments are joined into one MergeCursor; a single segment is returned as it
            // is.
            if (cursors.size() > 1) {
                cursor = new MergeCursor(cursors.toArray(new Cursor[cursors.size()]));
            }
        } catch (Exception e) {
            if (!"break".equals(e.getMessage())) {
                LOG.logError("createList()::error=", e);
            }

            // Closes the last cursor and every segment read, then returns null, so a failed or
            // cancelled load gives no partial result.
            if (cursor != null) {
                cursor.close();
            }

            for (Cursor c : cursors) {
                if ((c != null) && (!c.isClosed())) {
                    c.close();
                }
            }
            cursor = null;
        }
        LOG.logDebug("queryInSegments uri: " + baseUri + " maxLimit: " + maxLimit + " time: " + (System.currentTimeMillis() - start) + "ms cursors: " + cursors.size(), null);
        return cursor;
    }

    private boolean loadUri(Uri uri) {
        // Reads the whole uri with no sort, selection or cap, in segments of BUFFER_SIZE; the
        // columns come from the current sort order, so they match what the getters and grouping
        // expect.
        this.projection = this.getProjectionFor(this.getSortOrder(), null);
        cursor = queryInSegments(uri,
                ((NoteProjection) this.projection).columns,
                null,
                null,
                null,
                0,
                BUFFER_SIZE,
                0);
        return (cursor != null);
    }

    private boolean loadWindow(@NonNull SortOrder sortOrder, TitledItem filter, final int page) {

        this.sortOrder = sortOrder;
        String[] columns;

        // Filter type 9 and linked filters read LinkedNoteHelper's columns whatever this cache's
        // class is; other filters use getProjectionFor, which subclasses may override.
        if ((filter instanceof NoteFilter)) {
            NoteFilter noteFilter = (NoteFilter) filter;
            if (noteFilter.getFilterType() == 9 || noteFilter.isLinked()) {
                NoteProjection linkedProjection = new LinkedNoteHelper.LinkedProjection();
                this.projection = linkedProjection;
                columns = linkedProjection.columns;
            } else {
                this.projection = this.getProjectionFor(this.getSortOrder(), filter);
                columns = ((NoteProjection) this.projection).columns;
            }
        } else {
            this.projection = this.getProjectionFor(this.getSortOrder(), filter);
            columns = ((NoteProjection) this.projection).columns;
        }

        // Determine the query parameters passed to the provider.
        Uri uri = baseUri;
        String selection = null;
        // selectionArgs come only from a NoteFilter; any filter supplies a uri and a selection
        // through its title and subtitle.
        String[] selectionArgs = filter instanceof NoteFilter ? ((NoteFilter) filter).getSelectionArgs() : null;
        if (filter != null) {
            String title = filter.getTitle();
            if (!TextUtils.isEmpty(title)) {
                uri = Uri.parse(title);
            }
            selection = filter.getSubtitle();
        }

        int pageSize = page;
        // In MODE_CHUNK the page is rounded up to a multiple of BUFFER_INCREMENT: 1500 becomes
        // 2000, 2000 stays, and 0 or the -1 that refreshGroups passes becomes 1000, since Java's %
        // keeps the sign and -1 % 1000 is -1. Outside MODE_CHUNK the value passes through, and
        // queryInSegments does not use it as a cap.
        if (mode == MODE_CHUNK) {
            // round the page size up to the next multiple of BUFFER_INCREMENT
            if (pageSize % BUFFER_INCREMENT > 0) {
                pageSize = ((pageSize / BUFFER_INCREMENT) + 1) * BUFFER_INCREMENT;
            } else if (pageSize <= 0) {
                pageSize = BUFFER_INCREMENT;
            }
        }

        // A chunk page below BUFFER_SIZE is read as one segment of exactly the page size, so one
        // query fills it; larger pages, and every non-chunk load, read in segments of BUFFER_SIZE
        // until the cap or the end.
        boolean foreground = (mode == MODE_CHUNK && pageSize > 0 && pageSize < BUFFER_SIZE);

        int segmentSize = (foreground ? pageSize : BUFFER_SIZE);

        // The old cursor is closed only after the new query returns and only if a different cursor
        // came back; a failed query still closes it and leaves cursor null.
        Cursor previous = cursor;
        cursor = queryInSegments(uri,
                columns,
                NoteSortQueries.getSortString(this.getSortOrder(), this instanceof LinkedNoteHelper),
                selection,
                selectionArgs,
                0, segmentSize, pageSize);
        if (previous != null && previous != cursor) {
            previous.close();
        }
        cachedCount = -1;

        return (cursor != null);
    }

    /**
     * Hook for subclasses to choose columns; this version ignores the filter and uses the sort
     * order alone.
     */
    protected Projection getProjectionFor(NoteListCache.SortOrder sortOrder, TitledItem filter) {
        return NoteListCache.SortOrder.getProjection(sortOrder);
    }

    /**
     * A composite loads each child with the same page size; because of &&, the first failure stops
     * the loop and later children stay unloaded. A leaf loads one window with its stored sort
     * order and filter.
     */
    public boolean loadRange(int pageSize) {
        if (children != null) {

            boolean success = true;
            for (NoteListCache lh : children) {
                success = success && lh.loadRange(pageSize);
            }
            return success;

        } else {
            NoteListCache.SortOrder criteria = this.getSortOrder();
            TitledItem criteria1 = this.filter;
            List<NoteListCache> childCaches = this.children;
            boolean success = true;

            if (childCaches != null) {
                for (NoteListCache child : childCaches) {
                    success &= success && child.loadWindow(criteria, criteria1, pageSize);
                }
            } else {
                success = loadWindow(criteria, criteria1, pageSize);
            }

            return success;
        }
    }

    /**
     * Every child queries the same uri; as in loadRange, && skips the remaining children after the
     * first failure.
     */
    public boolean loadFromUri(Uri uri) {
        if (children != null) {
            boolean success = true;
            for (NoteListCache child : children) {
                success = success && child.loadUri(uri);
            }
            return success;
        }
        return loadUri(uri);
    }

    /**
     * True only in MODE_CHUNK while the last page filled its cap, so rows may lie beyond the
     * loaded page.
     */
    private boolean hasMoreChunksInternal() {
        return mode == MODE_CHUNK && this.hasMore;
    }

    /**
     * Requeries the current cursor.
     *
     * @param force - if set, skips the regroup and listener notification
     * @return true if the requery succeeded and the cursor is not empty
     */
    private boolean requeryCursor(boolean force) {

        cachedCount = -1;
        if (cursor == null || cursor.isClosed()) {
            return false;
        }

        // reconcileGroups calls this with force during a regroup, so force must skip regroup here
        // or grouping would recurse; the lock is reentrant, so taking it again inside regroup is
        // allowed.
        synchronized (lock) {
            boolean requeried = cursor.requery();
            if (requeried && !force) {
                regroup();
                if (this.listener != null) {
                    this.listener.onMediaChanged(NoteListCache.this);
                }
            }
            // An empty result reports false even when the requery itself worked.
            if (cursor.getCount() == 0) {
                return false;
            }
            return requeried;
        }
    }

    private boolean requeryAsync(Handler handler) {
        // Only a leaf in MODE_CHUNK with more rows, a handler and a listener gets this far; it
        // reruns the recorded query with no cap, on the calling thread, to read every row at once.
        if (handler == null || this.listener == null) {
            return false;
        }

        if (!this.hasMoreChunksInternal()) {
            return false;
        }

        final Cursor old = this.cursor;
        if (old == null) {
            return false;
        }

        // The full result is compared with the page now shown: no rows, or the same count, means
        // nothing new, so the fresh cursor is closed and false returned.
        int lastCount = cursor.getCount();

        // create a new cursor using the setup used when creating this cache
        final Cursor fresh = queryInSegments(this.queryUri,
                ((NoteProjection) this.projection).columns,
                NoteSortQueries.getSortString(this.getSortOrder(), this instanceof LinkedNoteHelper),
                this.selection,
                this.selectionArgs,
                0,
                BUFFER_SIZE,
                0); // unlimited


        if (fresh == null) {
            return false;
        }

        int newCount = fresh.getCount();

        if (newCount <= 0 || newCount == lastCount) {
            fresh.close();
            return false;
        }

        // replace old on main thread without blocking.
        this.hasMore = false;
        // The swap, the new cachedCount and the closing of the old cursor happen on the handler's
        // thread; until then readers keep using the old cursor.
        handler.post(new Runnable() {

            @Override
            public void run() {
                NoteListCache.this.cursor = fresh;
                NoteListCache.this.cachedCount = NoteListCache.this.cursor.getCount();
                old.close();
            }
        });

        return true;
    }

    /**
     * Splits the notes into "due today" and "upcoming" groups.
     *
     * @param duePer : column holding the due date
     */
    private ArrayList<NoteGroup> buildDueGroups(int duePer) {
        ArrayList<NoteGroup> list = new ArrayList<>();
        final int count = cursor.getCount();
        cursor.moveToFirst();

        // todayEnd is 23:59:59 today in the device's zone; a row due at or before it is due today.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        long todayEnd = calendar.getTimeInMillis();

        // Each pass opens a group at position. A due-today row starts a group that runs up to the
        // first row later than todayEnd, and position is then stepped back so the outer ++ lands
        // on that row. An upcoming row sets todayEnd to -1, so its group takes every row left. Due
        // dates today, today, tomorrow, tomorrow, next week give due today for rows 0-1 and
        // upcoming for rows 2-4.
        for (int position = 0; position < count; position++) {

            cursor.moveToPosition(position);
            String title;

            // Relies on rows ordered by due date: a due-today row after an upcoming one joins the
            // upcoming group.
            if (cursor.getLong(duePer) <= todayEnd) {
                title = this.context.getString(R.string.reminders_due_today);
            } else {
                title = this.context.getString(R.string.reminders_upcoming);
                todayEnd = -1;
            }

            NoteGroup due = new NoteGroup(title, position, 0);
            while (++position < count) {
                cursor.moveToPosition(position);
                // todayEnd > 0 keeps an upcoming group from ever splitting.
                if (todayEnd > 0 && cursor.getLong(duePer) > todayEnd) {
                    due.itemCount = position - due.startOffset;
                    addGroup(list, due);
                    // the next group starts at this row
                    position--;
                    break;
                }
            }
            // itemCount is still 0 only when the inner loop ran to the end, so the group takes
            // every row up to count.
            if (due.itemCount == 0) {
                due.itemCount = position - due.startOffset;
                addGroup(list, due);
            }
        }
        return list;
    }

    @NonNull
    protected SortOrder getSortOrder() {
        SortOrder criteria;
        if ((this instanceof LinkedNoteHelper) && this.sortOrder == SortOrder.BY_NOTE_SIZE) {
            LOG.logWarn("getSortCriteria - is linked and sorting by size; defaulting to recents", null);
            criteria = SortOrder.BY_DATE_UPDATED_91;
        } else {
            criteria = this.sortOrder;
        }
        return criteria;
    }

    /***
     * Builds the groups of this cache according to its sort order.
     * @return list of groups
     */
    private List<NoteGroup> buildGroups() {

        List<NoteGroup> list = new ArrayList<>();
        // No context or no cursor yields an empty list before the lock is taken.
        if (this.context == null) {
            return list;
        } else if (this.cursor == null) {
            return list;
        }

        // singleGroup skips the grouping query and covers every row with one group; this path runs
        // without the lock.
        if (this.singleGroup) {

            ArrayList<NoteGroup> singleList = new ArrayList<>();
            NoteGroup group = new NoteGroup("SingleGroup", 0, this.cursor.getCount());
            addGroup(singleList, group);
            return singleList;
        }

        synchronized (lock) {

            Cursor dividerCursor = null;
            try {

                // The grouping query uses the same base uri, filter and sort order as the notes;
                // its counts become consecutive runs of note rows, and reconcileGroups absorbs any
                // mismatch with the cursor.
                final NoteFilter noteFilter = (this.filter instanceof NoteFilter ? (NoteFilter) this.filter : null);
                dividerCursor = SortOrder.getGroupByCursor(this.account, baseUri, noteFilter, this instanceof LinkedNoteHelper, this.sortOrder);
                Resources res = this.context.getResources();
                switch (this.sortOrder) {

                    case BY_REMINDER_NOTEBOOK:
                        list = buildTextGroups(dividerCursor, res.getString(R.string.unknown_notebook));
                        for (NoteGroup group : list) {
                            group.isReminder = true;
                        }

                        break;

                    case BY_NOTEBOOK_AZ:
                        list = buildTextGroups(dividerCursor, res.getString(R.string.unknown_notebook));

                        if (!list.isEmpty() && this.context != null) {
                            // Blocks until the cooperation space name arrives, or uses an empty
                            // string if the source completes empty; a group whose title equals
                            // that name is shown under the localized cooperation space title.
                            Observable<String> mSpaceHelper = this.account.getProviderHelper().getCooperationSpace();
                            String cooperation = mSpaceHelper.single("").blockingGet();
                            if (!TextUtils.isEmpty(cooperation)) {
                                for (NoteGroup lN : list) {
                                    if (TextUtils.equals(cooperation, lN.title)) {
                                        lN.title = this.context.getString(R.string.cooperation_space);
                                    }
                                }
                            }
                        }

                        break;

                    case BY_TITLE_AZ:
                        list = buildTextGroups(dividerCursor, res.getString(R.string.unknown_title));
                        break;

                    // Due-date groups come from the task_due_date column (20) of the note rows,
                    // not from the grouping cursor.
                    case BY_TASK_DUE_DATE_19:
                        list = buildDueGroups(20);
                        for (NoteGroup group : list) {
                            group.isReminder = true;
                        }

                        break;
                    case BY_TASK_DATE_19:
                        list = buildReminderGroups(res.getString(R.string.reminders_unscheduled));
                        for (NoteGroup group : list) {
                            group.isReminder = true;
                        }

                        break;

                    case BY_DATE_UPDATED_19:
                    case BY_DATE_UPDATED_91:
                    case BY_DATE_CREATED_19:
                    case BY_DATE_CREATED_91:
                        list = buildDateGroups(dividerCursor);
                        break;

                    case BY_NOTE_SIZE:
                        list = buildNoteSizeGroups();
                        break;

                    // Any other order, such as BY_REMINDER_DATE_SECTIONS, gets one untitled group
                    // and returns here, skipping reconcileGroups; the finally still closes the
                    // grouping cursor.
                    default:
                        ArrayList<NoteGroup> defaultList = new ArrayList<>();
                        NoteGroup defaultGroup = new NoteGroup("", 0, this.cursor.getCount());
                        addGroup(defaultList, defaultGroup);

                        return defaultList;
                }

                // detect & resolve drift between the groups and the notes cursor.
                list = reconcileGroups(list);


            } catch (Exception e) {
                LOG.logError("Failed to groupBy", e);

            } finally {
                if (dividerCursor != null) {
                    dividerCursor.close();
                }
            }
        }

        return list;
    }

    /**
     * @param dividerCursor - cursor result of aggregate query
     * @param blankTitle    - what a null value should be titled
     * @return the groups, one per cursor row
     */
    private ArrayList<NoteGroup> buildTextGroups(Cursor dividerCursor, String blankTitle) {
        ArrayList<NoteGroup> list = new ArrayList<>();
        // A null cursor throws here, and buildGroups catches it.
        if (!dividerCursor.moveToFirst()) {
            return list;
        }

        // Each grouping row gives a title in column 0 and a count in column 1, and groups follow
        // one another: rows (A, 3), (null, 2), (C, 4) give A at 0 for 3 rows, the blank title at 3
        // for 2 and C at 5 for 4.
        int count;
        int offset = 0;
        do {
            String match = dividerCursor.getString(0);
            if (TextUtils.isEmpty(match)) {
                match = blankTitle;
            }
            count = dividerCursor.getInt(1);
            NoteGroup entry = new NoteGroup(match, offset, count);
            addGroup(list, entry);
            offset += count;
        } while (dividerCursor.moveToNext());
        return list;
    }

    private ArrayList<NoteGroup> buildNoteSizeGroups() {
        ArrayList<NoteGroup> list = new ArrayList<>();

        // One group, titled for size order, spanning every row of the cursor.
        NoteGroup bySize = new NoteGroup(this.context.getString(R.string.sorted_by_note_size), 0, this.cursor.getCount());
        addGroup(list, bySize);

        return list;
    }


    /**
     * Appends the group and stamps it with its list position, which compareTo uses to break ties.
     */
    private void addGroup(ArrayList<NoteGroup> list, NoteGroup group) {
        list.add(group);
        int ix = list.size() - 1;
        list.get(ix).index = ix;
    }

    /**
     * Puts all notes into one group with the given title, if there are any notes.
     */
    private ArrayList<NoteGroup> buildReminderGroups(String blankTitle) {

        ArrayList<NoteGroup> list = new ArrayList<>();

        // An empty cursor gives no group at all. The group is added without addGroup, so its index
        // keeps 0, which is also its list position.
        if (this.cursor.getCount() > 0) {
            NoteGroup reminder = new NoteGroup(blankTitle, 0, this.cursor.getCount());
            list.add(reminder);
        }
        return list;
    }

    /**
     * Builds one group per month from a cursor of "year-month" strings and note counts.
     *
     * @param dividerCursor
     */
    private ArrayList<NoteGroup> buildDateGroups(Cursor dividerCursor) {
        int count, offset;
        ArrayList<NoteGroup> list = new ArrayList<>();

        if (dividerCursor == null || !dividerCursor.moveToFirst()) {
            return list;
        }
        offset = 0;

        // parse string like "2013-02"
        StringBuilder builder = new StringBuilder(50);
        // One builder and Formatter serve every row; the builder is emptied before each format
        // because formatDateRange appends to the formatter's output.
        Formatter formatter = new Formatter(builder, Locale.getDefault());
        // Finds the first run of digits, a hyphen and digits; group 1 is the year and group 2 the
        // month.
        Matcher matcher = Pattern.compile("([0-9]+)-([0-9]+)").matcher("");
        do {

            String formattedPeriod;

            String initString = dividerCursor.getString(0);
            // Rows with an empty period add no group and do not advance offset.
            if (!TextUtils.isEmpty(initString)) {
                // clear resets every field, so once year and month are set the time is the first
                // of the month at midnight.
                calendar.clear();

                try {
                    matcher.reset(initString);
                    matcher.find();
                    // set year and month matched on the calendar
                    calendar.set(Calendar.YEAR, Integer.parseInt(matcher.group(1)));
                    // The month arrives 1-based and Calendar.MONTH is 0-based, so month 11 becomes
                    // 10.
                    calendar.set(Calendar.MONTH, Integer.parseInt(matcher.group(2)) - 1);

                    long time = calendar.getTime().getTime();

                    // Year and month only, no day; start and end are the same instant, so the
                    // range prints as one month.
                    final int flags = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY;
                    builder.setLength(0);
                    formattedPeriod = DateUtils.formatDateRange(
                            this.context,
                            formatter,
                            time,
                            time,
                            flags).toString();
                } catch (Exception e) {
                    // Text the pattern does not match makes group() throw, and a number too large
                    // makes parseInt throw; both fall back to the raw text.
                    LOG.logError("error while setting time or fetching formatted time", e);

                    // fall back to the raw value, such as 2013-02
                    formattedPeriod = dividerCursor.getString(0);
                }

                count = dividerCursor.getInt(1);

                NoteGroup time = new NoteGroup(formattedPeriod, offset, count);
                addGroup(list, time);
                offset += count;
            }
        } while (dividerCursor.moveToNext());
        return list;
    }

    public void regroup() {
        // A composite concatenates its children's groups and rebuilds reminder slots; a leaf
        // builds its own groups. The new list replaces groups only at the end.
        final long start = System.currentTimeMillis();

        List<NoteGroup> builtGroups;
        synchronized (lock) {
            LOG.logDebug("groupBy - start", null);
            if (this.children != null) {
                builtGroups = new ArrayList<>();
                int offset = 0;
                for (NoteListCache child : this.children) {
                    List<NoteGroup> childGroups = child.buildGroups();
                    // Child groups start at 0 within their child, so each is shifted by the rows
                    // of the children before it: after a first child of 4 rows, a second child's
                    // group at 0 moves to 4. Only startOffset shifts; index and rawPosition stay
                    // child-local.
                    if (offset > 0) {

                        // shift the child's groups behind the previous children
                        for (NoteGroup group : childGroups) {
                            group.startOffset = group.startOffset + offset;
                        }
                    }
                    builtGroups.addAll(childGroups);

                    // getCount, not the group totals, sets the next shift, so each child reserves
                    // all its rows even if its groups cover fewer.
                    offset += child.getCount();
                }
                rebuildReminderSlots();
                LOG.logDebug("groupBy - end", null);
            } else {
                builtGroups = buildGroups();
            }
        }
        groups = builtGroups;
    }

    private void rebuildReminderSlots() {
        // A composite rebuilds only its reminder-filtered children. A leaf resets to one slot per
        // row, mapping each row to itself with no order override, which drops drag changes made
        // since the last rebuild.
        if (this.children != null) {
            for (NoteListCache child : this.children) {
                if (child.filter != null && (child.filter instanceof NoteFilter) && ((NoteFilter) child.filter).isReminderFilter()) {
                    child.rebuildReminderSlots();
                }
            }
        } else {
            int count = getCount();
            reminderSlots = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                reminderSlots.add(new ReminderSlot(i));
            }
        }
    }

    private List<NoteGroup> trimGroups(List<NoteGroup> groups) {
        // Keeps just enough groups to cover getCount() rows and shortens the last one kept by the
        // overshoot. With 5 rows and groups of 3, 3 and 3, the second group reaches -1 left,
        // becomes 2, and only two groups remain. With 0 rows the first group is cut to 0 items and
        // kept alone. Groups totalling fewer rows all stay unchanged.
        int leftToTrim = getCount();
        int groupsToTrim = 0;

        // count the groups needed to cover the notes, shortening the last one
        for (NoteGroup item : groups) {
            groupsToTrim++;
            leftToTrim -= item.itemCount;
            if (leftToTrim <= 0) {
                item.itemCount += leftToTrim;
                break;
            }
        }
        if (groupsToTrim < groups.size()) {
            // subList is a view backed by the given list, and the shortened group was changed in
            // place.
            groups = groups.subList(0, groupsToTrim);
        }
        return groups;
    }

    private List<NoteGroup> reconcileGroups(List<NoteGroup> builtGroups) {
        // Compares where the last group ends with the row count. While more chunks can load, the
        // cursor holds only a page, so groups are trimmed to it. Otherwise the cursor is requeried
        // once, with force so no regroup starts, and requeryCursor resets cachedCount so the next
        // getCount recounts. A lasting mismatch grows the last group or trims: groups ending at
        // 120 against 125 rows give the last group 5 more.
        if (!builtGroups.isEmpty()) {
            int cursorCount = getCount();
            NoteGroup lastGroup = builtGroups.get(builtGroups.size() - 1);
            int groupCount = lastGroup.startOffset + lastGroup.itemCount;
            if (cursorCount != groupCount) {
                if (hasReminderChildren()) {
                    builtGroups = trimGroups(builtGroups);
                } else {
                    requeryCursor(true);
                    int newCursorCount = getCount();
                    if (newCursorCount != groupCount) {
                        LOG.logWarn("Notes and groups cursors are inconsistent!", null);
                        if (newCursorCount > groupCount) {
                            int groupDiff = newCursorCount - groupCount;
                            lastGroup.itemCount += groupDiff;
                        } else {
                            builtGroups = trimGroups(builtGroups);
                        }
                    }
                }
            }
        }
        return builtGroups;
    }

    /**
     * Always 0 here, whatever the position.
     */
    public int getBaseOffset(int position) {
        return 0;
    }

    /**
     * Returns the live list, which may be null after invalidate or close; addHeaderGroup changes
     * it in place.
     */
    public List<NoteGroup> getGroups() {
        return groups;
    }

    /**
     * Returns the index of the last group whose rawPosition is at or below position: with
     * rawPositions 0, 5 and 9, position 6 gives 1 and 9 gives 2. An empty list or a position
     * before the first group gives -1, and a null list gives 0.
     */
    public int findGroupIndex(int position, @Nullable List<NoteGroup> list) {

        if (list != null) {
            int result = 0;
            for (NoteGroup entry : list) {
                if (entry.rawPosition > position) {
                    return result - 1;
                }
                result++;
            }

            return result - 1;
        }
        return 0;
    }

    @Override
    public String getStringValue(int position, int columnIndex) {
        // A position beyond every child gives null here, -1 from getIntColumn and getLong, and an
        // exception from getNullableDouble.
        if (this.children != null) {
            NoteListCache.CacheLocation location = this.locate(position);
            if (location != null) {
                return location.child.getStringValue(location.offset, columnIndex);
            }
            return null;
        }
        return super.getStringValue(position, columnIndex);
    }

    /**
     * Column 1 is title and column 0, read by getGuid, is guid.
     */
    @Override
    public String getTitle(int position) {
        return getStringColumn(position, 1);
    }

    @Override
    public String getGuid(int position) {
        return getStringColumn(position, 0);
    }

    /** Whether the note's content class lets it be edited here. */
    public boolean isEditable(int position) {
        return getContentClassType(position).isEditable();
    }

    /** Whether the note's Context is hidden: the user turned the Context cards off. */
    public boolean isContextHidden(int position) {
        // Reads one preference whatever the position; a missing value counts as true, so the cards
        // show and this returns false.
        return !AppPreferences.getBoolean("SHOW_CONTEXT_CARDS", true);
    }

    // used to get the string for a column
    @Override
    public String getStringColumn(int position, int index) {
        // In a composite the child reads at its own offset; a position beyond every child gives
        // null.
        if (this.children != null) {
            NoteListCache.CacheLocation location = this.locate(position);
            if (location != null) {
                return location.child.getStringColumn(location.offset, index);
            }
            return null;
        }
        return super.getStringColumn(position, index);
    }


    // used to get the int for a column
    @Override
    public int getIntColumn(int position, int index) {
        // A position beyond every child gives -1, the same value a stored -1 would give.
        if (this.children != null) {
            CacheLocation location = this.locate(position);
            if (location != null) {
                return location.child.getIntColumn(location.offset, index);
            }
            return -1;
        }

        return super.getIntColumn(position, index);
    }

    /**
     * SQL NULL gives null instead of 0.0. A leaf logs any failure, such as a position off the
     * cursor, and returns null; a composite throws IllegalArgumentException for a position beyond
     * every child.
     */
    public Double getNullableDouble(int position, int cursorIndex) {
        if (children != null) {
            CacheLocation position2 = locate(position);
            if (position2 == null) {
                throw new IllegalArgumentException("Could not find helper for position " + position);
            }
            return position2.child.getNullableDouble(position2.offset, cursorIndex);
        }
        Double result = null;
        try {
            synchronized (lock) {
                cursor.moveToPosition(position);
                if (!cursor.isNull(cursorIndex)) {
                    result = cursor.getDouble(cursorIndex);
                }
            }
        } catch (Exception e) {
            LOG.logError("getNullableDouble()::error=", e);
        }
        return result;
    }

    /**
     * Errors give null without logging; moving and reading happen under the lock because all
     * readers share the cursor's position.
     */
    public byte[] getBlob(int position, int index) {
        if (children != null) {
            CacheLocation location = locate(position);
            if (location != null) {
                return location.child.getBlob(location.offset, index);
            }
            return null;
        }
        byte[] result = null;
        try {
            synchronized (lock) {
                cursor.moveToPosition(position);
                result = cursor.getBlob(index);
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * A leaf gives 0 when the read fails and a composite gives -1 beyond every child, which is why
     * getReminderDateString treats values at or below 0 as absent.
     */
    public long getLong(int position, int index) {
        if (children != null) {
            CacheLocation location = locate(position);
            if (location != null) {
                return location.child.getLong(location.offset, index);
            }
            return -1;
        }
        long value = 0;
        try {
            synchronized (lock) {
                cursor.moveToPosition(position);
                value = cursor.getLong(index);
            }
        } catch (Exception e) {
            LOG.logError("getLong()::error=", e);
        }

        return value;
    }

    public com.evernote.client.Account getAccount() {
        return this.account;
    }

    /**
     * @return the title of the first reminder without a completion date, or null
     */
    public String getFirstTitle() {
        // Only reminder-filtered children are searched, in child order, and a row counts when its
        // task_complete_date (column 21) reads as empty; a leaf always gets null.
        if (children != null) {
            for (NoteListCache child : children) {
                if (child.filter != null && (child.filter instanceof NoteFilter) && ((NoteFilter) child.filter).isReminderFilter()) {
                    for (int i = 0; i < child.getCount(); i++) {
                        if (TextUtils.isEmpty(child.getStringColumn(i, 21))) {
                            return child.getTitle(i);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Columns 32 and 23, used by getStateMask below, hold bit_mask and state_mask.
     */
    public int getBitMask(int position) {
        return getIntColumn(position, 32);
    }

    public int getStateMask(int position) {
        return getIntColumn(position, 23);
    }

    /**
     * The notebook guid DEFAULT_GUID gets the localized default name; any other reads column 34,
     * where NotebookProjection places notebook_name.
     */
    public String getNotebookName(int position) {
        String notebookName;
        if ("DEFAULT_GUID".equals(getNotebookGuid(position))) {
            notebookName = context.getString(R.string.default_notebook);
        } else {
            notebookName = getStringColumn(position, 34);
        }

        return notebookName;
    }

    public String getNotebookId(int position) {
        return getNotebookGuid(position);
    }

    public String getNotebookGuid(int position) {
        return getStringColumn(position, 15);
    }

    /**
     * Column 16; getContentClassType maps it to a ContentClasses value.
     */
    public String getContentClass(int position) {
        return getStringColumn(position, 16);
    }

    public ContentClasses getContentClassType(int position) {
        return ContentClasses.fromContentClass(getContentClass(position));
    }

    public String getThumbnailMime(int position) {
        return getStringColumn(position, 26);
    }

    public String getSource(int position) {
        return getStringColumn(position, 11);
    }

    /** The hash of the note's content, empty while its content is not known here. */
    public String getContent(int position) {
        return getStringColumn(position, 18);
    }

    public String getSourceUrl(int position) {
        return getStringColumn(position, 12);
    }

    public String getSourceApp(int position) {
        return getStringColumn(position, 33);
    }

    public String getResGuid(int position) {
        return getStringColumn(position, 31);
    }

    /**
     * Any non-zero value in column 14 counts as dirty.
     */
    public boolean isDirty(int position) {
        return getIntColumn(position, 14) != 0;
    }

    /**
     * A usn of 0 with the dirty flag set counts as new and local; hasUsn needs a usn above 0.
     */
    public boolean isNewLocal(int position) {
        return (getIntColumn(position, INDEX_USN) == 0 && isDirty(position));
    }

    public boolean hasUsn(int position) {
        return (getIntColumn(position, INDEX_USN) > 0);
    }

    /**
     * Decodes the note_restrictions flags in column 25 with DisplayUtil.fromShareFlags; the can*
     * checks below treat a null result as no restriction.
     */
    public NoteRestrictions getNotebook(int position) {
        int flags = getIntColumn(position, 25);
        return DisplayUtil.fromShareFlags(flags);
    }

    public boolean canUpdateTitle(int position) {
        NoteRestrictions restrictions = this.getNotebook(position);
        boolean fail = restrictions != null && restrictions.isNoUpdateTitle();
        return !fail;
    }

    public boolean canUpdateContent(int position) {
        NoteRestrictions restrictions = this.getNotebook(position);
        boolean fail = restrictions != null && restrictions.isNoUpdateContent();
        return !fail;
    }

    public boolean canShare(int position) {
        NoteRestrictions restrictions = this.getNotebook(position);
        return (restrictions == null || !restrictions.isNoShare());
    }

    public int getUsn(int position) {
        return getIntColumn(position, INDEX_USN);
    }

    /**
     * Asks the located child's resource table for the note's distinct mime types, so linked and
     * personal notes read their own tables, and answers true on the first type found in mimeTypes.
     * Errors, no rows and a position beyond every child give false, and finally closes the cursor,
     * also on the early return.
     */
    public boolean hasResourceOfMimeType(int position, Set<String> mimeTypes) {
        CacheLocation location = this.locate(position);
        if (location == null) {
            return false;
        }

        Uri resourceUri = location.child.resourceUri;
        Cursor cursor = null;

        try {
            String noteGuid = getGuid(position);
            String selection = "note_guid=?";

            cursor = this.account.getNoteProvider().query(resourceUri, new String[]{" DISTINCT mime"}, selection, new String[]{noteGuid}, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                do {
                    String mime = cursor.getString(0);
                    if (mimeTypes.contains(mime)) {
                        return true;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception localException) {
            LOG.logError("Error in hasResourceOfMimeType", localException);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * True when this leaf, or any child, is in MODE_CHUNK and may have rows beyond its page; no
     * filter is checked.
     */
    public boolean hasReminderChildren() {
        if (this.children != null) {
            for (NoteListCache child : this.children) {
                if (child.hasMoreChunksInternal()) {
                    return true;
                }
            }
            return false;
        }
        return hasMoreChunksInternal();
    }

    public long getTaskDueDate(int position) {
        return getLong(position, 20);
    }

    public long getTaskCompleteDate(int position) {
        return getLong(position, 21);
    }

    /**
     * Passes task_date, task_due_date and task_complete_date, columns 22, 20 and 21, in that
     * order.
     */
    public Reminder getReminder(int position) {
        return new Reminder(getLong(position, 22), getLong(position, 20), getLong(position, 21));
    }

    /**
     * Empty unless the due date is above 0; errors are logged and also give an empty string.
     */
    public String getReminderDateString(int position) {
        String s = "";
        try {
            long date = this.getLong(position, 20);
            if (date > 0) {
                s = ReminderUtil.formatDate(Evernote.getAppContext(), new Date(date));
            }
        } catch (Exception localException) {
            LOG.logError("getDateStringReminder::", localException);
        }
        return s;
    }

    /**
     * A composite passes the listener to every child and keeps it too, so child requeries and its
     * own refreshAsync report to the same listener.
     */
    public void setListener(FilterListener listener) {
        if (this.children != null) {
            for (NoteListCache sub : this.children) {
                sub.setListener(listener);
            }
            this.listener = listener;
        } else {
            this.listener = listener;
        }
    }

    /***
     * Replaces the reminder children of this cache with the children of another cache,
     * placed at the front in their original order. The replaced children are closed.
     *
     * @param other
     */
    public void mergeFrom(NoteListCache other) {
        if (this.children == null || other == null) {
            return;
        }

        // Reminder children are collected first and removed afterwards, so children is not changed
        // while it is being iterated.
        ArrayList<NoteListCache> sensories = new ArrayList<>();
        for (NoteListCache sharedCache : this.children) {
            if (sharedCache.filter != null && (sharedCache.filter instanceof NoteFilter) && ((NoteFilter) sharedCache.filter).isReminderFilter()) {
                sensories.add(sharedCache);
            }
        }
        this.children.removeAll(sensories);

        int index = 0;
        // other's children are inserted by reference at indexes 0, 1, 2 and onward, so they now
        // belong to both caches and closing other closes them here too.
        for (NoteListCache child : other.children) {
            this.children.add(index, child);
            index++;
        }

        for (NoteListCache sensory : sensories) {
            sensory.close();
        }

        // Count and groups are rebuilt for the new set of children.
        this.cachedCount = -1;
        this.regroup();
    }

    /**
     * Sets the personal-note uris; called from the constructor and overridable to point a subclass
     * at other tables.
     */
    protected void initUris() {
        baseUri = ProviderUris.Notes.notesUri;
        resourceUri = ProviderUris.Resources2.contentUri;
        Uri thumbnailUri = ProviderUris.Thumbnails.contentUri;
    }

    /**
     * Records newSort as the slot's order override and moves the slot between display positions,
     * shifting those in between. Slots [0, 1, 2, 3] moved from 3 to 1 become [0, 3, 1, 2], so
     * getReminderCachePosition(1) then gives 3. Both positions must be below the slot count or
     * nothing happens.
     */
    public void moveReminder(int from, int to, long newSort) {
        if (children != null) {
            CacheLocation location = this.locate(from);
            if (location != null) {
                location.child.moveReminder(from, to, newSort);
            }
        } else if (reminderSlots != null && reminderSlots.size() > from && reminderSlots.size() > to) {

            ReminderSlot swap = reminderSlots.get(from);
            if (NoteListFragment.featureEnabled) {
                LOG.logDebug("swapping from " + from + " (" + swap.position + ") to " + to + " with order " + newSort, null);
            }
            swap.reminderOrder = newSort;
            reminderSlots.remove(from);
            reminderSlots.add(to, swap);
        }
    }

    /**
     * Walks from to back toward from; a slot less than inc above the one after it is set to
     * exactly inc above, and the walk stops at the first slot already far enough. The slot at to
     * is compared with itself and gets its own order plus twice inc, so inc must be positive for
     * any change. With inc 10 and orders 100, 75, 50: 50 becomes 70, 75 becomes 80, 100 stays.
     */
    public void shiftRemindersUp(int from, int to, int inc) {
        if (children != null) {
            CacheLocation location = this.locate(from);
            if (location != null) {
                location.child.shiftRemindersUp(from, to, inc);
            }
        } else if (reminderSlots != null && reminderSlots.size() > from && reminderSlots.size() > to) {
            if (NoteListFragment.featureEnabled) {
                LOG.logDebug("updateRemindersInCacheUp from " + from + " to " + to + " with inc " + inc, null);
            }
            ReminderSlot last = reminderSlots.get(to);
            long lastOrder = last.reminderOrder;
            if (lastOrder == -1) {
                lastOrder = getReminderOrder(last.position);
            }
            for (int i = to; i >= from; i--) {
                ReminderSlot next = reminderSlots.get(i);
                long nextOrder = next.reminderOrder;
                if (nextOrder == -1) {
                    nextOrder = getReminderOrder(next.position);
                }
                long diff = nextOrder - lastOrder;
                if (diff >= inc) {
                    break; // only necessary to adjust the highlighted reminders
                } else {
                    next.reminderOrder = lastOrder + inc;
                    if (i == to) {
                        next.reminderOrder += inc;
                    }
                    lastOrder = next.reminderOrder;
                }
            }
        }
    }

    /**
     * Walks from from toward to and stops at the first difference of at most inc; the first slot
     * is compared with itself, a difference of 0, so the walk only goes on for a negative inc.
     * With inc -10 and orders 100, 95, 50: 100 becomes 80, 95 becomes 70, and 50 stays since 50 -
     * 70 is -20.
     */
    public void shiftRemindersDown(int from, int to, int inc) {
        if (children != null) {
            CacheLocation location = this.locate(from);
            if (location != null) {
                location.child.shiftRemindersDown(from, to, inc);
            }
        } else if (reminderSlots != null && reminderSlots.size() > from && reminderSlots.size() > to) {
            if (NoteListFragment.featureEnabled) {
                LOG.logDebug("updateRemindersInCacheDown from " + from + " to " + to + " with inc " + inc, null);
            }
            ReminderSlot first = reminderSlots.get(from);
            long firstOrder = first.reminderOrder;
            if (firstOrder == -1) {
                firstOrder = getReminderOrder(first.position);
            }
            for (int i = from; i <= to; i++) {
                ReminderSlot next = reminderSlots.get(i);
                long nextOrder = next.reminderOrder;
                if (nextOrder == -1) {
                    nextOrder = getReminderOrder(next.position);
                }
                long diff = nextOrder - firstOrder;
                if (diff <= inc) {
                    break; // only necessary to adjust the highlighted reminders
                } else {
                    next.reminderOrder = firstOrder + inc;
                    if (i == from) {
                        next.reminderOrder += inc;
                    }
                    firstOrder = next.reminderOrder;
                }
            }
        }
    }

    /**
     * Turns a display position into a cursor row through the leaf's slots; with no slots, a
     * position past them or a null slot, the position comes back unchanged.
     */
    public int getReminderCachePosition(int userPosition) {
        if (children != null) {
            CacheLocation location = this.locate(userPosition);
            if (location != null) {
                return location.child.getReminderCachePosition(userPosition);
            }
            return userPosition;
        }

        int cachePosition = userPosition;
        if (reminderSlots != null) {
            if (userPosition < reminderSlots.size()) {
                ReminderSlot slot = reminderSlots.get(userPosition);
                if (slot != null) {
                    cachePosition = slot.position;
                }
            }
        }
        if (cachePosition != userPosition) {
            if (NoteListFragment.featureEnabled) {
                LOG.logDebug("getReminderCachePosition requested " + userPosition + ", returning " + cachePosition, null);
            }
        }
        return cachePosition;
    }

    /**
     * A dragged slot's override wins; otherwise task_date (column 22) is read at the slot's cursor
     * row, or at userPosition itself when no slot covers it.
     */
    public long getReminderOrderCached(int userPosition) {
        if (children != null) {
            CacheLocation location = this.locate(userPosition);
            if (location != null) {
                return location.child.getReminderOrderCached(userPosition);
            }
            return -1;
        }

        if (reminderSlots != null && userPosition < reminderSlots.size()) {
            ReminderSlot slot = reminderSlots.get(userPosition);
            if (slot != null) {
                if (slot.reminderOrder != -1) {
                    if (NoteListFragment.featureEnabled) {
                        LOG.logDebug("getReminderOrderConsideringCache had cached value for " + userPosition + " of " + slot.reminderOrder, null);
                    }
                    return slot.reminderOrder;
                }
                userPosition = slot.position;
            }
        }
        return getLong(userPosition, 22);
    }

    /**
     * Reads column 22 at the given cursor row directly, ignoring slots; the shiftReminders methods
     * pass slot rows here, not display positions.
     */
    public long getReminderOrder(int position) {
        return getLong(position, 22);
    }

    /**
     * Inserts one empty header group of 0 rows at the front, and does nothing if groups is null or
     * already starts with a header; the next regroup replaces the list without it.
     */
    public void addHeaderGroup() {
        if (groups == null) {
            return;
        }
        if (groups.size() > 0 && (groups.get(0).isHeader == 1)) {
            return; // header already added
        }
        NoteGroup headerGroup = new NoteGroup("", 0, 0);
        headerGroup.isHeader = 1;
        groups.add(0, headerGroup);
    }

    /**
     * Sums the rows of children whose NoteFilter is not a reminder filter; countMatchingChildren
     * below sums the reminder ones, and children without a NoteFilter count in neither.
     */
    public int countNonMatchingChildren() {
        int count = 0;
        if (children != null) {
            for (NoteListCache child : children) {
                if (child.filter != null && (child.filter instanceof NoteFilter) && !((NoteFilter) child.filter).isReminderFilter()) {
                    count += child.getCount();
                }
            }
        }
        return count;
    }

    public int countMatchingChildren() {
        int count = 0;
        if (children != null) {
            for (NoteListCache child : children) {
                if (child.filter != null && (child.filter instanceof NoteFilter) && ((NoteFilter) child.filter).isReminderFilter()) {
                    count += child.getCount();
                }
            }
        }
        return count;
    }

    /**
     * Moves reminder-filtered children into detachedChildren once; while detachedChildren holds
     * any, the call does nothing and returns false. primaryIndex drops by the number moved, so 3
     * with two children moved becomes 1. Groups are not rebuilt here.
     */
    public boolean extractReminderChildren() {
        boolean extractedReminders = false;
        if (children != null) {
            if (detachedChildren == null || detachedChildren.size() == 0) {
                detachedChildren = new ArrayList<>();
                for (NoteListCache child : children) {
                    TitledItem f = null;
                    if (child != null) {
                        f = child.filter;
                    }
                    if (f != null && (f instanceof NoteFilter) && ((NoteFilter) f).isReminderFilter()) {
                        detachedChildren.add(child);
                        extractedReminders = true;
                    }
                }
                children.removeAll(detachedChildren);
                int primaryIndexOffset = detachedChildren.size();
                if (primaryIndex != -1) {
                    primaryIndex -= primaryIndexOffset;
                }
                cachedCount = -1;
            }
        }
        return extractedReminders;
    }

    /**
     * Requeries each child with its own regroup and listener call; && stops at the first child
     * that fails or comes back empty. The composite's count is reset, but its own groups are not
     * rebuilt here.
     */
    public boolean requeryAll() {
        if (children != null) {
            boolean success = true;
            for (NoteListCache child : children) {
                success = success && child.requeryCursor(false);
            }
            cachedCount = -1;
            return success;
        } else {
            return this.requeryCursor(false);
        }
    }

    /***
     * Reloads the notes and builds new groups.
     *
     * @return true if loading succeeded
     */
    public boolean refreshGroups() {
        // Reloads under the lock with page -1, which in MODE_CHUNK means one page of
        // BUFFER_INCREMENT rows and otherwise every row, then regroups.
        synchronized (lock) {
            boolean success = this.loadRange(-1);
            this.cachedCount = -1;
            this.regroup();
            return success;
        }
    }

    /**
     * For a composite only children in MODE_CHUNK with more rows are tried; with none of them
     * success stays true, so the regroup and the post still happen. Both the cursor swaps and
     * onNextChunk are posted to the same handler without delay, so the listener runs after the
     * swaps.
     */
    public boolean refreshAsync(Handler handler) {
        boolean success = true;
        synchronized (lock) {
            if (children != null) {
                for (NoteListCache child : children) {
                    if (child.hasReminderChildren()) {
                        success &= child.requeryAsync(handler);
                    }
                }
            } else {
                success = requeryAsync(handler);
            }
            if (success) {
                this.cachedCount = -1;
                regroup();
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (NoteListCache.this.listener != null) {
                            NoteListCache.this.listener.onNextChunk(NoteListCache.this);
                        }
                    }

                });
            }
            return success;
        }
    }

    /**
     * A composite invalidates each child's cursor through invalidateOwnCursor, which skips this
     * override, and clears each child's groups and count.
     */
    @Override
    public void invalidate() {
        if (this.children != null) {
            for (NoteListCache child : children) {
                child.invalidateOwnCursor();
                child.groups = null;
                child.cachedCount = -1;
            }
        } else {
            super.invalidate();
            this.groups = null;
            this.cachedCount = -1;
        }
    }

    /**
     * Each cache is marked cancelled before its cursor closes, so a load still running in
     * queryInSegments stops after its current segment. A composite closes its children through
     * closeOwnCursor, which skips this override.
     */
    @Override
    public void close() {
        if (this.children != null) {
            for (NoteListCache child : children) {
                child.cancelled = true;
                child.closeOwnCursor();
                child.groups = null;
                child.cachedCount = -1;
            }
        } else {
            cancelled = true;
            super.close();
            this.groups = null;
            this.cachedCount = -1;
        }
    }

    /**
     * A composite counts as closed when any child is, and as open with no children; a leaf with no
     * cursor, or whose check throws, counts as closed.
     */
    public boolean isClosed() {
        if (this.children != null) {
            boolean success = false;
            for (NoteListCache child : children) {
                success = child.isClosed();
                if (success) {
                    break;
                }
            }
            return success;
        }
        try {
            if (this.cursor != null) {
                return this.cursor.isClosed();
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Memoized in cachedCount until something resets it to -1; a composite sums its children, each
     * using its own memo.
     */
    @Override
    public int getCount() {
        if (cachedCount != -1) {
            return cachedCount;
        }
        if (this.children != null) {
            int ret = 0;
            for (NoteListCache child : this.children) {
                ret += child.getCount();
            }
            cachedCount = ret;
        } else {
            cachedCount = super.getCount();
        }
        return cachedCount;
    }

    /**
     * With a selected child and more than one child, counts only that child's rows; otherwise the
     * whole count. A leaf asks the cursor directly, skipping the memo.
     */
    public int getPrimaryCount() {
        if (this.children != null) {
            if (this.primaryIndex != -1 && children.size() != 1) {
                return this.children.get(primaryIndex).getOwnCount();
            }

            return getCount();
        }
        return super.getCount();
    }

    /**
     * Finds the cache holding the given position and the position within it.
     *
     * @param notesHelperPosition - position in the whole list
     * @return the location, or null if the position is beyond all children
     */
    public CacheLocation locate(int notesHelperPosition) {
        CacheLocation location = null;

        // Children follow one another: with counts 3, 0 and 5, position 4 lands in the third child
        // at offset 1, and an empty child is never chosen. A leaf returns itself with no bounds
        // check.
        if (children != null) {
            int sum = 0;
            for (NoteListCache child : children) {
                if (child.getCount() + sum > notesHelperPosition) {
                    location = new CacheLocation(child, notesHelperPosition - sum);
                    break;
                }
                sum += child.getCount();
            }
        } else {
            location = new CacheLocation(this, notesHelperPosition);
        }

        return location;
    }

    /**
     * A child cache and a position inside it, as found by locate.
     */
    public class CacheLocation {
        public NoteListCache child;
        public int offset;

        public CacheLocation(NoteListCache child, int offset) {
            this.child = child;
            this.offset = offset;
        }
    }

    public ArrayList<String> getTagsForNote(int position) {
        String guid = getStringColumn(position, 0);
        return queryTags(guid, null);
    }

    /**
     * Lists the tag names from baseUri/guid/tags, sorted case-insensitively with localized
     * collation; any failure gives an empty list. The query uses this cache's baseUri, not the
     * located child's.
     */
    public ArrayList<String> queryTags(String noteGuid, String tagGuid) {
        Uri uri = baseUri
                .buildUpon()
                .appendEncodedPath(noteGuid)
                .appendPath("tags")
                .build();

        ArrayList<String> tags;
        try {
            QueryResult result = ProviderQuery.from(uri).projection("name")
                    .order(" UPPER (name) COLLATE LOCALIZED ASC")
                    .execute(account);
            tags = new ArrayList<String>();
            result.collectInto(CursorConverter.STRING, tags);
        } catch (Exception e) {
            LOG.logError("getTags() failed to retrieve tags", e);
            tags = new ArrayList<String>(0);
        }
        return tags;
    }

    /**
     * Collects the uris of the image and video resources referenced by the note's content.
     *
     * @return the uris, or null if the note content could not be read or has no resources
     */
    public ArrayList<Uri> getImageResourceUris(int position, String selection) {
        CacheLocation location = this.locate(position);

        // Resources are read from the located child's table, and the uris are built as linked or
        // not according to the child's class.
        Uri resourceUri = location.child.resourceUri;
        ArrayList<Uri> urisToLoad = new ArrayList<Uri>();
        InputStream in = null;
        BufferedReader inBuffer = null;
        try {
            ContentProcessor handler = new ContentProcessor();
            String noteGuid = getStringColumn(position, 0);
            List<String> resourceHashes;
            try {
                // The draft lock for the note is held only while its content is opened and
                // scanned, and finally releases it, also when no stream comes back.
                DraftManager.getInstance().lock(noteGuid);
                in = this.account.getFileHelper().openEnmlStream(noteGuid, location.child instanceof LinkedNoteHelper);

                if (in != null) {
                    inBuffer = new BufferedReader(new InputStreamReader(in), 2048);
                } else {
                    return null;
                }

                // extractIds gives the resource hashes in the order the content references them.
                resourceHashes = handler.extractIds(inBuffer);
            } finally {
                DraftManager.getInstance().unlock(noteGuid);
            }
            if (resourceHashes.size() == 0) {
                return null;
            }

            // the note content is no longer needed once the hashes are known
            try {
                in.close();
                inBuffer.close();
            } catch (Exception ignored) {
            }

            String resFilter = QueryHelper.makePlaceholders(resourceHashes);
            // Matches the note's resources whose hash, as lowercase hex, is one of the content's
            // hashes; the arguments are the note guid followed by the hashes in list order.
            String filter = "note_guid=? AND lower(hex(hash) ) IN " + resFilter;
            if (selection != null) {
                filter += " AND " + selection;
            }
            String[] filterArgs = new String[resourceHashes.size() + 1];
            filterArgs[0] = noteGuid;
            for (int i = 0; i < resourceHashes.size(); i++) {
                filterArgs[i + 1] = resourceHashes.get(i);
            }

            // map the hashes of image and video resources to their guids
            Cursor cursor = null;
            // Maps the hex of each image or video resource's hash to its guid; other mime types
            // are left out, and a failed query leaves the map empty.
            Map<String, String> resourceGuids = new HashMap<String, String>();
            try {
                cursor = this.account.getNoteProvider().query(resourceUri, null, filter, filterArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String mimeType = cursor.getString(cursor.getColumnIndex("mime"));
                        if (mimeType != null && (mimeType.startsWith("image/") || mimeType.startsWith("video/"))) {
                            resourceGuids.put(com.evernote.android.edam.HashUtils.bytesToHex(cursor.getBlob(cursor.getColumnIndex("hash"))), cursor.getString(cursor.getColumnIndex("guid")));
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception ignored) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Uris follow the content's order; a hash with no image or video resource is skipped,
            // and a hash repeated in the content gives a repeated uri. A lookup hits only when
            // bytesToHex produces the same text as the content's hash.
            for (String hash : resourceHashes) {
                String guid = resourceGuids.get(hash);

                if (!TextUtils.isEmpty(guid)) {
                    urisToLoad.add(ProviderUris.ResourceUris.resourceUri(account.getUserId(), location.child instanceof LinkedNoteHelper, guid));
                }
            }
            return urisToLoad;
        } catch (IOException e) {
            LOG.logError("exception reading resources from ENML", e);
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (inBuffer != null) {
                    inBuffer.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads the guid from the located child at its offset; a position beyond every child is logged
     * and gives 0. The count comes from the account's UI helper with this cache's baseUri.
     */
    public int getMatchingCount(int position) {
        CacheLocation location = this.locate(position);

        int count = 0;
        if (location != null) {
            String guid = location.child.getGuid(location.offset);
            count = this.account.getUiHelper().getMatchingCount(guid, baseUri);
        } else {
            LOG.logError("notes helper doesn't exist at position.", null);
        }
        return count;
    }

    /**
     * These three run the inherited close, invalidate and count on a child, skipping this class's
     * overrides; the callers do the remaining bookkeeping themselves, and getOwnCount skips the
     * memo.
     */
    private void closeOwnCursor() {
        super.close();
    }

    private void invalidateOwnCursor() {
        super.invalidate();
    }

    private int getOwnCount() {
        return super.getCount();
    }
}
