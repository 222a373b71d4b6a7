/*
 * Builds SQL over the local notebooks and remote_notebooks tables and runs it on the account's
 * database, returning cursors and per-category counts wrapped in NotebookCursorResult. The list
 * methods follow the same path: put an ORDER BY from getSortOrder after a fixed SELECT, read a
 * count query first, then run the ordered list query. On larger lists they can also put a
 * three-row cursor ahead of the main one in a MergeCursor. The StringBuilder and argument buffers
 * belong to each instance and are shared between calls, so every method that touches them is
 * synchronized on the instance. NotebookQueryState holds the state of one notebook row and can be
 * saved to, and restored from, a Bundle.
 */
package com.evernote.ui.notebook;

import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.annotation.NonNull;

import buildinfo.BuildInfo;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.ui.TestPreferenceActivity;
import com.evernote.ui.avatar.AvatarInfo;
import com.evernote.util.ErrorReporter;
import com.evernote.util.LikeEscaper;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import app.log.AppLogger;
import types.NotificationLevel;
import types.ShareLevel;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Each instance is tied to one Account and reads its database helper and business id on every
 * call, so queries always use the account's current values.
 */
public class NotebookQueries
{
    protected static final AppLogger log = new AppLogger(NotebookQueries.class.getSimpleName(), null);
    
    /**
     * Supplies the database helper, the business id used as a bind argument, the messaging lookups
     * for editor avatars, and the restricted flag used to pick which stack rows are shown.
     */
    Account account;
    
    public NotebookQueries(@NonNull Account account)
    {
        this.account = account;
    }
    
    // reused query buffers and argument arrays
    private final StringBuilder queryBuilder = new StringBuilder();
    /**
     * These buffers belong to each instance. Each method clears them with setLength(0)
     * or overwrites element 0 before use.
     */
    private final String[] queryArgs = new String[1];
    /**
     * Holds the business id twice for allOrderedSql, one for the business_id=? placeholder and one
     * for the linked business_id!= ? placeholder, in that order.
     */
    private final String[] sharedQueryArgs = new String[2];
    /**
     * filterBuilder and orderBuilder are used by both filterNotebooks and filterPersonalNotebooks,
     * which is safe only because both methods hold the instance lock while building and running
     * the SQL.
     */
    private final StringBuilder filterBuilder = new StringBuilder();
    private final StringBuilder orderBuilder = new StringBuilder();
    
    /**
     * Used only by filterBusinessNotebooks, for its count SQL and its ordered list SQL.
     */
    private final StringBuilder nameFilterBuilder = new StringBuilder();
    private final StringBuilder nameFilterOrderBuilder = new StringBuilder();
    
    /**
     * listBuilder and listArgs are used only by queryAllNotebooks; listArgs[0] receives the
     * business id for the business_id!= ? placeholders.
     */
    private final StringBuilder listBuilder = new StringBuilder();
    private final String[] listArgs = new String[1];
    /**
     * Used only by queryStackNotebooks to add the nb_type restriction and ORDER BY after
     * stackFilterSql.
     */
    private final StringBuilder stackFilterBuilder = new StringBuilder();
    
    /**
     * Computed once, when the class loads, from the build info of the application context; it
     * gates the extra debug logging in the filter methods.
     */
    public final static boolean isDebug = BuildInfo.of(Evernote.getAppContext()).isDebugBuild()
            || BuildInfo.of(Evernote.getAppContext()).isInternalBuild();
    
    /**
     * %NAME% is a table alias slot filled by qualifyPermissions. IFNULL(..., -1) makes a notebook
     * with no workspace restriction keep all its permission bits, because -1 has every bit set:
     * permissions 6 & -1 gives 6, while restrictions 4 give 6 & 4 = 4.
     */
    private static final String permissionsSql = "(%NAME%.permissions & IFNULL((SELECT notebook_restrictions FROM (" +
            "SELECT notebook_guid, workspace_guid FROM workspaces_to_notebook WHERE " +
            "notebook_guid = %NAME%.guid) wtn LEFT JOIN workspaces wsp on wsp.guid = wtn.workspace_guid), -1))";

    /**
     * Binds one argument, the business id. The IS NOT NULL test keeps rows whose business_id is
     * NULL out even if the bound value were to compare equal.
     */
    private static final String businessCountSql = ""
            + "SELECT COUNT(*) FROM remote_notebooks"
            + " WHERE business_id=? AND business_id IS NOT NULL";


    /**
     * Takes the business id and a LIKE pattern, in that order, and gives the single count row that
     * filterBusinessNotebooks and filterNotebooks read.
     */
    private static final String businessNameFilterSql = ""
            + "SELECT COUNT(*) FROM remote_notebooks"
            + " WHERE (business_id=? AND business_id IS NOT NULL) "
            + " AND share_name LIKE ? ESCAPE '\\'";
    
    /**
     * @return business notebooks that don't back a workspace
     */
    private static final String sharedListSql = ""
            + "SELECT 3 as nb_type,share_name AS  nbname,guid,note_count AS ncount, contact AS uname,sync_mode,"
            + "(permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM "
            + "workspaces_to_notebook WHERE notebook_guid = guid) wtn LEFT JOIN workspaces wsp on wsp.guid = "
            + "wtn.workspace_guid), -1))"
            + " AS permissions,"
            + "linked_update_count,"
            + "notebook_guid,"
            + "dirty,"
            + "stack"
            + ", CASE WHEN sync_mode=" + ShareLevel.ALL.getValue()
            + " THEN 1 ELSE 0 END AS offline,"
            + "published_to_business" +
            ", 0 as share_nb_ids, 0 as business_id,"
            + "nb_order"
            + ",subscription_settings"
            + ",name_string_group as strgrp,"
            + "name_num_val as namenumval,"
            + " CASE when stack IS NULL THEN share_name ELSE stack END as stacksort, "
            + "CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END as stackstringgroup, "
            + "CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END as stacknumval,"
            + " (SELECT MAX(updated)  FROM linked_notes WHERE "
            + "linked_notebook_guid= lnb.guid) AS last_note_change_date, " +
            " -1 AS size," +
            " (SELECT workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = lnb.notebook_guid)"
            + " AS workspace_guid, " +
            "downloaded FROM remote_notebooks lnb WHERE "
            + "business_id=? AND business_id" +
            " IS NOT NULL AND notebook_guid NOT IN (SELECT " +
            "backing_notebook_guid FROM workspaces)";
    
    /**
     * Starts an ORDER BY that the caller must finish with a sort expression. It binds one business
     * id, so it lists only the business rows of sharedListSql.
     */
    private static final String personalListSql = sharedListSql + " ORDER BY ";

    /**
     * Has the same 26 columns, in the same order, as sharedListSql, so it can be joined to
     * nameFilterSql with UNION ALL. It binds the business id first and the name pattern second.
     */
    private static final String sharedNameFilterBaseSql = ""
            + "SELECT 3 as nb_type,share_name AS  nbname,guid,note_count AS ncount, contact AS uname,sync_mode,"
            + "(permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM "
            + "workspaces_to_notebook WHERE notebook_guid = guid) wtn LEFT JOIN workspaces wsp on wsp.guid = "
            + "wtn.workspace_guid), -1))"
            + " AS permissions,"
            + "linked_update_count,"
            + "notebook_guid,"
            + "dirty,"
            + "stack"
            + ", CASE WHEN sync_mode=" + ShareLevel.ALL.getValue()
            + " THEN 1 ELSE 0 END AS offline,"
            + "published_to_business" +
            ", 0 as share_nb_ids, 0 as business_id,"
            + "nb_order"
            + ",subscription_settings"
            + ",name_string_group as strgrp,"
            + "name_num_val as namenumval,"
            + " CASE when stack IS NULL THEN share_name ELSE stack END as stacksort, "
            + "CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END as stackstringgroup, "
            + "CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END as stacknumval,"
            + " (SELECT MAX(updated)  FROM linked_notes WHERE "
            + "linked_notebook_guid= lnb.guid) AS last_note_change_date," +
            " -1 AS size," +
            " (SELECT workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = lnb.notebook_guid)"
            + " AS workspace_guid, " +
            "downloaded FROM remote_notebooks lnb WHERE ("
            + "business_id=? AND business_id" +
            " IS NOT NULL ) AND "
            + "share_name LIKE ? "
            + " ESCAPE '\\'"

            + " AND notebook_guid NOT IN (SELECT " +
            "backing_notebook_guid FROM workspaces)";

    /**
     * The leading ") " closes the "SELECT * from ( " that nameFilterSql opens, so it only works
     * when appended after nameFilterSql and " UNION ALL ". The caller must then append the sort
     * expression.
     */
    private static final String sharedNameFilterSql = sharedNameFilterBaseSql + " ) ORDER BY ";

    /**
     * @return the three business notebooks with the highest nb_order
     */
    private static final String recentNotebooksSql = sharedListSql + " ORDER BY " + "nb_order" + " DESC LIMIT 3";

    /**
     * @return all personal notebooks except deleted
     */
    private static final String personalNotebooksSql = ""
            + "SELECT 1 as nb_type,name as nbname,guid,note_count AS ncount, NULL as uname,0 AS sync_mode,0 AS permissions,0 AS usn,NULL AS notebook_guid,dirty,stack,offline,published,shared_notebook_ids,0 AS business_id ,nb_order AS nb_order,0 AS subscription_settings," +
            "name_string_group as strgrp,"
            + "name_num_val as namenumval,"
            + " CASE when stack IS NULL THEN name ELSE stack END as stacksort, "
            + "CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END as stackstringgroup, "
            + "CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END as stacknumval,"
            + " (SELECT MAX(updated) FROM notes WHERE "
            + "notebook_guid= nb.guid) AS last_note_change_date, "
            + "size, "
            + "NULL as workspace_guid," +
            "downloaded"
            + " FROM notebooks nb" + "  WHERE deleted= 0";

    /**
     * Binds one LIKE pattern. It sits first in nameFilterSql, so its column names become the
     * column names of that union.
     */
    private static final String personalNameFilterSql = "SELECT 1 as nb_type,name as nbname,guid,note_count AS ncount, NULL as uname,0 AS sync_mode,0 AS permissions,0 AS usn,NULL AS notebook_guid,dirty,stack,offline,published,shared_notebook_ids,0 AS business_id ,nb_order AS nb_order,0 AS subscription_settings," +
            "name_string_group as strgrp,"
            + "name_num_val as namenumval,"
            + " CASE when stack IS NULL THEN name ELSE stack END as stacksort, "
            + "CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END as stackstringgroup, "
            + "CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END as stacknumval,"
            + " (SELECT MAX(updated) FROM notes WHERE "
            + "notebook_guid= nb.guid) AS last_note_change_date, "
            + "size, "
            + "NULL as workspace_guid," +
            "downloaded"
            + " FROM notebooks nb" + "  WHERE deleted= 0"
            + " AND name LIKE ?"
            + " ESCAPE '\\'";

    /**
     * @return linked notebooks outside the user's business
     */
    private static final String linkedNotebooksSql = ""
            + "SELECT 2 as nb_type,share_name as nbname,guid,note_count AS ncount, "
            + "CASE WHEN contact IS NOT NULL THEN contact ELSE user_name END AS uname, sync_mode,"
            + "(permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM "
            + "workspaces_to_notebook WHERE notebook_guid = guid) wtn LEFT JOIN workspaces wsp on wsp.guid = "
            + "wtn.workspace_guid), -1))"
            + " AS permissions,"
            + "linked_update_count,notebook_guid,"
            + "dirty,stack"
            + ", CASE WHEN sync_mode=" + ShareLevel.ALL.getValue()
            + " THEN 1 ELSE 0 END AS offline,0 AS published,NULL AS shared_notebook_ids,"
            + "business_id,nb_order AS nb_order, "
            + "subscription_settings,name_string_group as strgrp,"
            + "name_num_val as namenumval,"
            + " CASE when stack IS NULL THEN share_name ELSE stack END as stacksort, "
            + "CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END as stackstringgroup, "
            + "CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END as stacknumval,"
            + " (SELECT MAX(updated) FROM linked_notes WHERE "
            + "linked_notebook_guid= lnb.guid) AS last_note_change_date, -1 AS size, "
            + " (SELECT workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = lnb.notebook_guid)"
            + " AS workspace_guid, downloaded FROM "
            + "remote_notebooks lnb WHERE business_id IS NULL OR "
            + "business_id!= ?";
    
    /**
     * @return personal notebooks and linked notebooks outside the user's business
     */
    private static final String allNotebooksSql = "SELECT * from (" + personalNotebooksSql
            + " UNION ALL "
            + linkedNotebooksSql + ")";
    
    /**
     * Always gives one row. allCountSql and nameFilterCountSql extend it, so the personal count
     * always arrives as the first row.
     */
    private static final String personalCountSql = "SELECT count(*)  FROM notebooks WHERE "
            + "deleted= 0";
    
    /**
     * Gives two rows, personal first and then linked notebooks outside the business, and binds one
     * business id. queryAllNotebooks reads them in that order as personalCount and sharedCount.
     */
    private static final String allCountSql = personalCountSql + " UNION ALL SELECT count(*)  FROM remote_notebooks"
            + " WHERE business_id IS NULL OR business_id!= ?";
    
    /**
     * Binds one LIKE pattern for the personal count used by filterPersonalNotebooks.
     */
    private static final String nameFilterCountSql = personalCountSql
            + " AND name LIKE ? ESCAPE '\\'";

    /**
     * Gives a personal row and then a linked row. Its placeholders are pattern, business id,
     * pattern, which is the first three entries of countArgs in filterNotebooks.
     */
    private static final String nameFilterSharedCountSql = nameFilterCountSql
        + " UNION ALL SELECT count(*)  FROM remote_notebooks"
            + " WHERE (business_id IS NULL OR business_id!= ?)"
            + " AND share_name"
            + " LIKE ? ESCAPE '\\'";
    
    /**
     * Both placeholders take the same notebook guid. The inner union adds note content lengths to
     * the lengths of their resources, and the outer query sums the two. For example, 1000 bytes of
     * content plus 500 bytes of resources gives total_size 1500. The size column counts only
     * cached content.
     */
    private static final String notebookSizeSql = "SELECT sum(total_size) AS total_size, sum(size) AS size, notebook_guid AS guid" +
            " FROM (" +
            "SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN " +
            "content_length ELSE 0 END) AS size, notebook_guid FROM notes WHERE is_active=1 AND " +
            "notebook_guid=? GROUP BY notebook_guid UNION ALL " +
            "SELECT sum(length) AS total_size, sum(CASE WHEN resources.cached=1 THEN length ELSE 0 END)" +
            " AS size, notebook_guid FROM notes INNER JOIN resources ON " +
            "resources.note_guid=notes.guid" +
            " WHERE notes.is_active" +
            "=1 AND notebook_guid=? GROUP BY notebook_guid) a1 GROUP BY notebook_guid";

    /**
     * The same sum for linked notebooks. Resources are joined on both note guid and linked
     * notebook guid, so a resource is only counted against its own linked notebook.
     */
    private static final String linkedNotebookSizeSql = "SELECT sum(total_size) AS total_size, sum(size) AS size, linked_notebook_guid AS guid" +
            " FROM (" +
            "SELECT sum(content_length) AS total_size, sum(CASE WHEN cached=1 THEN " +
            "content_length ELSE 0 END) AS size, linked_notebook_guid FROM linked_notes WHERE is_active=1 AND " +
            "linked_notebook_guid=? GROUP BY linked_notebook_guid UNION ALL " +
            "SELECT sum(length) AS total_size, sum(CASE WHEN linked_resources.cached=1 THEN length ELSE 0 END)" +
            " AS size, linked_notes.linked_notebook_guid FROM linked_notes INNER JOIN " +
            "linked_resources ON linked_resources.note_guid=linked_notes." +
            "guid AND linked_resources.linked_notebook_guid=linked_notes" +
            ".linked_notebook_guid WHERE linked_notes.is_active" +
            "=1 AND linked_notes.linked_notebook_guid=? GROUP BY linked_notes." +
            "linked_notebook_guid) a1 GROUP BY linked_notebook_guid";

    /**
     * Placeholders: guid, since-time, guid, since-time. UNION drops duplicate (editor, updated)
     * pairs across the two tables. ORDER BY 2 sorts by updated, newest first, and keeps ten rows.
     */
    private static final String recentEditorsSql = "SELECT distinct last_editor_id,updated FROM "
            + "linked_notes WHERE "
            + "linked_notebook_guid=? AND updated> ? "
            + " AND last_editor_id> 0 "
            + " UNION "
            + " SELECT distinct last_editor_id,updated FROM notes WHERE "
            + "notebook_guid=? AND "
            + "updated> ? "
            + " AND last_editor_id> 0 "
            + " ORDER BY 2 DESC LIMIT 10";

    /**
     * Placeholders: since-time first, then the remote notebook guid. It returns the remote
     * notebook's user_id for recent notes whose creator or last editor id is 0.
     */
    private static final String linkedEditorsSql = "SELECT DISTINCT remote_notebooks"
            + ".user_id FROM "
            + "linked_notes,remote_notebooks WHERE "
            + "linked_notes.linked_notebook_guid"
            + " = remote_notebooks.guid"
            + " AND (linked_notes.creator_id = 0 OR "
            + "linked_notes.last_editor_id = 0) AND "
            + "linked_notes.updated> ?"
            + " AND remote_notebooks.guid= ?"
            + " ORDER BY linked_notes.updated LIMIT 10";

    /**
     * Placeholders: the business id for sharedListSql, then the business id for
     * linkedNotebooksSql, which is what sharedQueryArgs holds. The outer SELECT lets the appended
     * ORDER BY use the column aliases of the whole union.
     */
    private static final String allOrderedSql = "SELECT * from (" + sharedListSql + " UNION ALL "
            + linkedNotebooksSql + ")  ORDER BY ";

    /*
        the top three notebooks by nb_order
        */

    private static final String personalTopSql = personalNotebooksSql
            + " ORDER BY nb_order DESC LIMIT 3";

    /**
     * Binds one business id, for the linked half of allNotebooksSql.
     */
    private static final String allTopSql = allNotebooksSql
            + " ORDER BY nb_order DESC LIMIT 3";

    /**
     * Carries a cursor and its counts out of the query methods. The caller owns the cursor and
     * must close it; cursor stays null when no rows were found.
     */
    public static class NotebookCursorResult
    {
        public Cursor cursor;
        
        /**
         * True only when three top-ranked rows with the highest nb_order were placed ahead of the
         * main rows through a MergeCursor.
         */
        public boolean isMerged;
        
        /**
         * Total number of rows in the cursor.
         */
        protected int totalCount;
        
        /**
         * personalCount, sharedCount and businessCount are filled by each query method from its
         * own count rows or row scan; fields a method does not set stay 0.
         */
        public int personalCount;
        
        public int sharedCount;
        
        public int businessCount;

        /**
         * stackTotal is the sum of notebooks over all stacks and stackNotebookCount is the number
         * of stack rows read, as filled by loadStackCounts. With stacks A of 3 and B of 2 they are
         * 5 and 2.
         */
        public int stackTotal;
        public int stackNotebookCount;
        
        /**
         * Maps stack name to its notebook count. It stays null when no stack rows exist or stack
         * counts were not requested.
         */
        public HashMap<String, Integer> stackCounts;
        
        /**
         * Position of the final row. For totalCount 13, which is 10 rows plus 3 merged rows,
         * position 12 is last. On an empty result totalCount is 0, so no position matches.
         */
        public boolean isLastPosition(int position)
        {
            return position == totalCount - 0 - 1;
        }
        
        /**
         * Positions 0, 1 and 2 are the prepended top rows when isMerged is set; any other
         * position, or any position in an unmerged result, gives false.
         */
        public boolean isMergedPosition(int position)
        {
            return isMerged && (position >= 0 && position < 3);
        }
    }

    /**
     * Counts every remote notebook per stack, with no business filter; loadStackCounts uses it for
     * users outside a business.
     */
    private static final String stackCountSql = ""
            + "SELECT count(*) AS total, "
            + "stack"
            + " FROM remote_notebooks"
            + " WHERE stack IS NOT NULL GROUP BY stack";

    /**
     * Binds the business id to count only that business's remote notebooks per stack.
     */
    private static final String businessStackCountSql = ""
            + "SELECT count(*) AS total, "
            + "stack"
            + " FROM remote_notebooks"
            + " WHERE stack IS NOT NULL AND "
            + "business_id=?"
            + "GROUP BY stack";

    /*
    notebook count per stack over personal and linked notebooks
     */
    private static final String totalStackCountSql = ""
            + "SELECT sum(total), stack"
            + " FROM ("
            + "SELECT count(*) AS total, stack"
            + " FROM notebooks"
            + " WHERE stack IS NOT NULL GROUP BY stack"
            + " UNION ALL SELECT count(*) AS total, stack"
            + " FROM remote_notebooks"
            + " WHERE stack IS NOT NULL GROUP BY stack"
            + ")"
            + " GROUP BY stack";


    /*
    notebooks of one stack whose names match a filter; business notebooks get nb_type 3,
    other linked notebooks nb_type 2
    */

    private static final String stackFilterSql = ""

            + "SELECT * FROM "
            + "("
            + "SELECT 1 as nb_type,name as nbname,guid,note_count AS ncount, "
            + "NULL as uname,0 AS sync_mode,0 AS permissions,0 AS usn,NULL AS notebook_guid,dirty,"
            + "stack,offline,published,shared_notebook_ids,0 AS business_id ,"
            + "nb_order AS nb_order,0 AS subscription_settings,NULL AS stacksort,NULL AS stackstringgroup,NULL AS stacknumval,"
            + "name_string_group as strgrp,"
            + "name_num_val as namenumval,"
            + " (SELECT MAX(updated) FROM notes WHERE "
            + "notebook_guid= nb.guid) AS last_note_change_date, "
            + "size"
            + ", "
            + "NULL as workspace_guid,"
            + "downloaded"
            + " FROM notebooks nb" + "  WHERE "
            + "stack=? "
            + " AND name LIKE ? ESCAPE '\\'"
            + " UNION ALL "
            + "SELECT CASE WHEN business_id =? THEN 3 ELSE 2 END as nb_type,share_name as nbname,guid,note_count AS ncount, " +
            "CASE WHEN contact IS NOT NULL THEN contact ELSE " +
            "user_name END AS uname, "
            + "sync_mode,"
            + "(permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM "
            + "workspaces_to_notebook WHERE notebook_guid = guid) wtn LEFT JOIN workspaces wsp on wsp.guid = "
            + "wtn.workspace_guid), -1))"
            + " AS permissions,"
            + "linked_update_count,"
            + "notebook_guid,"
            + "dirty,"
            + "stack"
            + ",0 AS offline,0 AS published,NULL AS shared_notebook_ids,"
            + "business_id"
            + ","
            + "nb_order AS nb_order, "
            + "subscription_settings"
            + ","
            + " CASE when stack IS NULL THEN share_name ELSE stack END as stacksort, "
            + "CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END as stackstringgroup, "
            + "CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END as stacknumval,"
            + "name_string_group"
            + " as strgrp,"
            + "name_num_val"
            + " as namenumval, (SELECT MAX("
            + "updated"
            + ")  FROM "
            + "linked_notes"
            + " WHERE "
            + "linked_notebook_guid"
            + "= lnb."
            + "guid"
            + ") AS last_note_change_date,  -1 AS size, "
            + " (SELECT workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = lnb.notebook_guid)"
            + " AS workspace_guid, downloaded"
            + " FROM "
            + "remote_notebooks"
            + " lnb  WHERE stack"
            + "=? "
            + " AND "
            + "share_name"
            + " LIKE ?  ESCAPE '\\"
            + "' )";

    /**
     * Opens "SELECT * from ( " and leaves it unclosed. filterNotebooks closes it with " ) ORDER BY
     * " or through sharedNameFilterSql. Placeholders: personal pattern, linked pattern, business
     * id.
     */
    private static final String nameFilterSql = "SELECT * from ( " + personalNameFilterSql
            + " UNION ALL SELECT 2 as nb_type,share_name as nbname,"
            + "guid,note_count AS ncount, CASE WHEN "
            + "contact IS NOT NULL THEN contact ELSE "
            + "user_name END AS uname, sync_mode,"
            + "(permissions & IFNULL((SELECT notebook_restrictions FROM (SELECT notebook_guid, workspace_guid FROM "
            + "workspaces_to_notebook WHERE notebook_guid = guid) wtn LEFT JOIN workspaces wsp on wsp.guid = "
            + "wtn.workspace_guid), -1))"
            + " AS permissions,"
            + "linked_update_count,notebook_guid,"
            + "dirty,stack,0 AS offline,0 AS published,NULL AS shared_notebook_ids,"
            + "business_id,nb_order AS nb_order, "
            + "subscription_settings,name_string_group as strgrp,"
            + "name_num_val as namenumval,"
            + " CASE when stack IS NULL THEN share_name ELSE stack END as stacksort, "
            + "CASE when stack IS NULL THEN name_string_group ELSE stack_string_group END as stackstringgroup, "
            + "CASE when stack IS NULL THEN name_num_val ELSE stack_num_val END as stacknumval,"
            + " (SELECT MAX(updated) FROM linked_notes WHERE "
            + "linked_notebook_guid= lnb.guid) AS last_note_change_date,  -1 AS size, "
            + " (SELECT workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = lnb.notebook_guid)"
            + " AS workspace_guid, downloaded FROM "
            + "remote_notebooks lnb WHERE share_name LIKE ? ESCAPE '\\'"
            + " AND (business_id IS NULL OR business_id!= ?) ";
    
    /**
     * Holds the view state of one notebook row. The numeric string keys in toBundle and fromBundle
     * must stay paired, so changing one side means changing the other.
     */
    public static class NotebookQueryState
    {
        public int notebookType;
        public int position;
        public String guid;
        public String name;
        public String ownerName;
        public boolean isOffline;
        public String stackName;
        public int sortOrder;
        public boolean isShared;
        public boolean isPublished;
        public boolean isDirty;
        public boolean isLinked;
        public boolean isBusiness;
        public boolean isHidden;
        
        public int level;
        public boolean isExpanded;
        /**
         * accessLevel and syncMode are non-null by contract. fromBundle and reset fall back to
         * NONE so that getValue() in toBundle never runs on null.
         */
        @NonNull public ShareLevel accessLevel = ShareLevel.NONE;
        public int flags;
        public boolean isSynced;
        public boolean isLocked;
        @NonNull public NotificationLevel syncMode = NotificationLevel.NONE;
        public boolean isDisabled;
        public long updatedTime;
        public long lastChange;
        public boolean isActive;
        /**
         * Disposed by reset while still pending. It is not copied by clone and not written to a
         * Bundle.
         */
        public Disposable pendingSubscription;
        public String sharedKey;
        public String linkedKey;
        public boolean hasShares;
        public boolean isMerged;
        public boolean isAvailableOffline;
        public boolean autoOpen;
        public int stackTotal;
        public String workspace;
        
        /**
         * Clears the per-notebook fields so the object can be reused. notebookType, position,
         * sortOrder, hasShares, isMerged, isAvailableOffline, autoOpen, stackTotal and workspace
         * keep their values.
         */
        void reset()
        {
            guid = null;
            name = null;
            ownerName = null;
            isOffline = false;
            stackName = null;
            isShared = false;
            isPublished = false;
            isDirty = false;
            isLinked = false;
            isBusiness = false;
            isHidden = false;
            level = 0;
            isExpanded = false;
            accessLevel = ShareLevel.NONE;
            flags = 0;
            isSynced = false;
            isLocked = false;
            syncMode = NotificationLevel.NONE;
            isDisabled = false;
            updatedTime = 0;
            // -1 rather than 0, which is the value a fresh object or a missing bundle key gives.
            lastChange = -1;
            isActive = false;
            // Disposes only a live subscription; the reference itself is kept.
            if(pendingSubscription != null && !pendingSubscription.isDisposed()) {
                pendingSubscription.dispose();
            }
            sharedKey = null;
            linkedKey = null;
        }

        /**
         * Returns null when key "1" (type) or key "20" (position) is missing or 0. Other missing
         * keys fall back to 0, false or null. Fields without a key, such as isHidden, workspace
         * and stackTotal, keep their defaults.
         */
        public static NotebookQueryState fromBundle(Bundle bundle) {

            NotebookQueryState state = new NotebookQueryState();
            // The explicit default 0 makes a bundle without this key take the null path.
            int notebookType = bundle.getInt("1", 0);
            // notebook type of zero is invalid
            if (notebookType == 0) {
                return null;
            }
            state.notebookType = notebookType;
            state.guid = bundle.getString("2");
            state.name = bundle.getString("3");
            state.ownerName = bundle.getString("4");
            state.isOffline = bundle.getBoolean("5");
            state.stackName = bundle.getString("6");
            state.sortOrder = bundle.getInt("7");
            state.isShared = bundle.getBoolean("8");
            state.isPublished = bundle.getBoolean("9");
            state.isDirty = bundle.getBoolean("10");
            state.isLinked = bundle.getBoolean("11");
            state.isBusiness = bundle.getBoolean("12");
            state.level = bundle.getInt("13");
            state.isExpanded = bundle.getBoolean("14");
            // An unknown stored value makes fromValue return null, which is replaced by NONE.
            ShareLevel level = ShareLevel.Companion.fromValue(bundle.getInt("15"));
            state.accessLevel = level != null ? level : ShareLevel.NONE;
            state.flags = bundle.getInt("16");
            state.isSynced = bundle.getBoolean("17");
            state.isLocked = bundle.getBoolean("18");
            NotificationLevel sharedMode = NotificationLevel.Companion.fromValue(bundle.getInt("19"));
            state.syncMode = sharedMode != null ? sharedMode : NotificationLevel.NONE;
            // Read before the position check, but the state is dropped anyway when position is 0.
            state.updatedTime = bundle.getLong("22");
            // position of zero is invalid
            int position = bundle.getInt("20",0);
            // A state saved with position 0 is rejected here, so such a state does not survive
            // toBundle followed by fromBundle.
            if (position == 0) {
                return null;
            }
            state.position = position;
            state.isDisabled = bundle.getBoolean("21");
            state.lastChange = bundle.getLong("23");
            state.isActive = bundle.getBoolean("24");
            state.sharedKey = bundle.getString("25");
            state.linkedKey = bundle.getString("26");

            return state;
        }
        
        /**
         * Builds a new instance with new rather than super.clone, so Cloneable is not needed.
         * Strings and enum values are shared, and pendingSubscription is left null.
         */
        @Override
        public NotebookQueryState clone()
        {
            NotebookQueryState state = new NotebookQueryState();
            state.notebookType = this.notebookType;
            state.guid = this.guid;
            state.name = this.name;
            state.ownerName = this.ownerName;
            state.isOffline = this.isOffline;
            state.stackName = this.stackName;
            state.sortOrder = this.sortOrder;
            state.isShared = this.isShared;
            state.isPublished = this.isPublished;
            state.isDirty = this.isDirty;
            state.isLinked = this.isLinked;
            state.isBusiness = this.isBusiness;
            state.level = this.level;
            state.isExpanded = this.isExpanded;
            state.accessLevel = this.accessLevel;
            state.flags = this.flags;
            state.isSynced = this.isSynced;
            state.isLocked = this.isLocked;
            state.syncMode = this.syncMode;
            state.position = this.position;
            state.isDisabled = this.isDisabled;
            state.updatedTime = this.updatedTime;
            state.isHidden = this.isHidden;
            state.lastChange = this.lastChange;
            state.isActive = this.isActive;
            state.sharedKey = this.sharedKey;
            state.linkedKey = this.linkedKey;
            state.hasShares = this.hasShares;
            state.isMerged = this.isMerged;
            state.isAvailableOffline = this.isAvailableOffline;
            state.autoOpen = this.autoOpen;
            state.stackTotal = this.stackTotal;
            state.workspace = this.workspace;
            
            return state;
        }
        
        /**
         * Writes 26 keys. hasShares, isHidden, isMerged, isAvailableOffline, autoOpen, stackTotal
         * and workspace are not written, so they are lost on a round trip.
         */
        public void toBundle(Bundle b)
        {
            b.putInt("1",  notebookType);
            b.putString("2", guid);
            b.putString("3", name);
            b.putString("4", ownerName);
            b.putBoolean("5",  isOffline);
            b.putString("6", stackName);
            b.putInt("7", sortOrder);
            b.putBoolean("8",  isShared);
            b.putBoolean("9",  isPublished);
            b.putBoolean("10",  isDirty);
            b.putBoolean("11",  isLinked);
            b.putBoolean("12",  isBusiness);
            b.putInt("13",  level);
            b.putBoolean("14",  isExpanded);
            b.putInt("15",  accessLevel.getValue());
            b.putInt("16",  flags);
            b.putBoolean("17",  isSynced);
            b.putBoolean("18",  isLocked);
            b.putInt("19",  syncMode.getValue());
            // Must be non-zero for fromBundle to accept the bundle later.
            b.putInt("20",  position);
            b.putBoolean("21",  isDisabled);
            b.putLong("22", updatedTime);
            b.putLong("23", lastChange);
            b.putBoolean("24", isActive);
            b.putString("25", sharedKey);
            b.putString("26", linkedKey);
        }
    }
    
    /**
     * Load the number of notebooks in each stack.
     *
     * @param result receives the per-stack counts
     * @param db the database to query
     * @param is_business count linked notebook stacks only, otherwise personal and linked stacks
     */
    private void loadStackCounts(NotebookCursorResult result, SQLiteDatabase db, boolean is_business)
            throws Exception
    {
        // Returning quietly on null leaves the result with its zero stack fields and a null
        // stackCounts.
        if (result == null || db == null)
        {
            log.logDebug("null arguments, returning", null);
            return;
        }
        
        Cursor stackCursor = null;
        
        try
        {
            // The business branch counts only remote notebooks; the other branch adds local
            // notebooks to remote ones through totalStackCountSql.
            if (is_business)
            {
                if (!account.getInfo().isBusinessUserOrMember())
                {
                    stackCursor = db.rawQuery(stackCountSql,  null);
                }
                else
                {
                    String[] q_Args = new String[1];
                    q_Args[0] = String.valueOf(account.getInfo().getBusinessId());
                    stackCursor = db.rawQuery(businessStackCountSql, q_Args);
                }
            }
            else
            {
                // get the total stack count
                stackCursor = db.rawQuery(totalStackCountSql, null);
            }
            // Throwing here inside the try still runs the finally; the caller's catch rolls its
            // own state back.
            if (stackCursor == null)
            {
                throw new RuntimeException("could not get count");
            }
            
            // Each row is (count, stack name). The map is created only when at least one row
            // exists.
            if (stackCursor.moveToFirst() && stackCursor.getCount() > 0)
            {
                result.stackCounts = new HashMap<>();
                do
                {
                    // Counts stack rows, not notebooks; the notebook sum goes into stackTotal.
                    result.stackNotebookCount++;
                    int count = stackCursor.getInt(0);
                    result.stackTotal += count;
                    result.stackCounts.put(stackCursor.getString(1), count);
                }
                while (stackCursor.moveToNext());
            }
        }
        finally
        {
            if (stackCursor != null)
            {
                stackCursor.close();
            }
        }
    }
    
    /**
     * Returns how far back, in milliseconds, recent editors are looked up:
     * 48 hours when the long editor cache preference is set, otherwise 1 hour.
     *
     * @return the recent editor time window in ms.
     */
    public static long getCacheMillis()
    {
        return AppPrefs.Test.USE_LONG_EDITOR_CACHE.value().booleanValue() ? longCacheMillis : shortCacheMillis;
    }
    
    /**
     * 1 hour is 3,600,000 ms and 48 hours is 172,800,000 ms; getCacheMillis and getRecentEditors
     * choose between them with the same preference.
     */
    private static final long shortCacheMillis = TimeUnit.HOURS.toMillis(1);
    private static final long longCacheMillis = TimeUnit.HOURS.toMillis(48);
    
    /**
     * Fills the alias into permissionsSql; for prefix "lnb" the result starts "(lnb.permissions &
     * IFNULL(" and the inner subquery compares against lnb.guid.
     */
    public static String qualifyPermissions(@NonNull String prefix)
    {
        return permissionsSql.replace("%NAME%", prefix);
    }
    
    /**
     * Return business notebooks ordered by @param sortOrder, together with the
     * linked notebooks outside the business when shouldQueryShared is set.
     *
     * @param sortOrder sort order
     * @param queryTop prepend the three notebooks with the highest nb_order when there are at least seven
     */
    public synchronized NotebookCursorResult queryNotebookList(
            int sortOrder, boolean queryTop, boolean queryStacks, boolean shouldQueryShared)
            throws Exception
    {
        
        // reused argument buffers
        queryArgs[0] = String.valueOf(account.getInfo().getBusinessId());
        
        // sharedQueryArgs is refreshed only when it will be bound, so a call without shared rows
        // leaves its old contents untouched.
        if (shouldQueryShared)
        {
            sharedQueryArgs[0] = queryArgs[0];
            sharedQueryArgs[1] = queryArgs[0];
        }
        
        NotebookCursorResult result = new NotebookCursorResult();
        Cursor topCursor = null;
        Cursor filterCursor = null;
        // The writable database is used so that beginTransaction can be called on it.
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        queryBuilder.setLength(0);
        // Both prefixes end in "ORDER BY ", so exactly one sort expression must follow.
        // allOrderedSql binds two business ids and personalListSql one.
        queryBuilder.append(shouldQueryShared ? allOrderedSql : personalListSql);
        // if we need merged (stack) cursor, the primary sort needs to be "string group" (alpha/numeric)
        if (queryStacks && sortOrder == 1)
        {
            queryBuilder.append("stackstringgroup COLLATE LOCALIZED ASC, "
                    + "stacknumval COLLATE LOCALIZED ASC, "
                    + "UPPER (stacksort) COLLATE LOCALIZED ASC, "
                    + "strgrp COLLATE LOCALIZED ASC, "
                    + "namenumval ASC, "
                    + "UPPER (nbname) COLLATE LOCALIZED ASC");
        }
        else
        {
            queryBuilder.append(getSortOrder(sortOrder));
        }
        
        try
        {
            // Keeps the stack counts and list rows in one transaction. setTransactionSuccessful is
            // not called, so endTransaction rolls back, which discards nothing here because only
            // SELECTs run.
            db.beginTransaction();
            
            if (queryStacks && sortOrder == 1)
            {
                
                // get the stack sums
                loadStackCounts(result, db, true);
            }
            
            // The argument array must match the chosen SQL: two ids for allOrderedSql, one for
            // personalListSql.
            filterCursor = db.rawQuery(queryBuilder.toString(), shouldQueryShared ? sharedQueryArgs : queryArgs);
            
            if (filterCursor == null)
            {
                ErrorReporter.report(new NotebookStackException(
                        String.valueOf(account.getInfo().getBusinessId())));
            }
            
            // On an empty list the cursor is closed and the result returns with a null cursor and
            // zero counts.
            if (filterCursor.moveToFirst())
            {
                result.totalCount = filterCursor.getCount();
                
                // Without shared rows every row is a business notebook, so the business count
                // equals the row count and sharedCount becomes 0.
                result.businessCount = shouldQueryShared
                        ? queryCount(businessCountSql, queryArgs) : result.totalCount;
                
                // With shared rows, for example 12 rows of which 8 are business, sharedCount
                // becomes 4.
                result.sharedCount = result.totalCount - result.businessCount;
                
                result.cursor = filterCursor;
                result.isMerged = false;
                
                // if using the top notebooks, go ahead and merge the list
                if (queryTop && result.totalCount >= 7)
                {
                    try
                    {
                        topCursor = db.rawQuery(recentNotebooksSql, queryArgs);
                        
                        // Merges only when at least two top rows came back; otherwise the top
                        // cursor is closed and the plain list is kept.
                        if (topCursor != null && topCursor.moveToFirst() && topCursor.getCount() > 1)
                        {
                            Cursor[] cs = {
                                    topCursor, result.cursor
                            };
                            
                            // The MergeCursor lists the top rows first, then the full sorted list,
                            // so those notebooks appear twice. Closing the merged cursor closes
                            // both parts.
                            result.cursor = new MergeCursor(cs);
                            
                            int c = topCursor.getCount();
                            
                            // For example, 10 listed rows plus 3 top rows give totalCount 13,
                            // which isLastPosition and isMergedPosition rely on.
                            result.totalCount += c;
                            
                            result.isMerged = true;
                        }
                        else if (topCursor != null)
                        {
                            topCursor.close();
                        }
                    }
                    catch (Throwable ex)
                    {
                        // A failure in the optional top query is logged and swallowed, so the
                        // unmerged list is still returned.
                        log.logError("", ex);
                        if (topCursor != null)
                        {
                            topCursor.close();
                        }
                    }
                }
            }
            else
            {
                filterCursor.close();
            }
        }
        catch (Exception e)
        {
            if (filterCursor != null)
            {
                filterCursor.close();
            }
            throw e;
        }
        finally
        {
            // Runs on success and on failure; cursors handed back in the result are not closed
            // here.
            db.endTransaction();
        }
        return result;
    }
    
    /**
     * Count all the business notebooks.
     *
     * @return the count
     */
    public synchronized int countBusinessNotebooks() throws Exception
    {
        // Users outside a business have no business notebooks to count, so the query is skipped.
        if (!account.getInfo().isBusinessUserOrMember())
        {
            return 0;
        }
        return queryCount(businessCountSql, new String[] {
                String.valueOf(account.getInfo().getBusinessId())
        });
    }

    /**
     * Observable.create is given an ObservableOnSubscribe built from this instance; nothing runs
     * until it is subscribed to.
     */
    public Observable<NotebookCursorResult> observeNotebooks()
    {
        return Observable.create(new GridDownloadClickListener(this));
    }

    public synchronized NotebookCursorResult filterBusinessNotebooks(String query, int sortType, boolean lastFilter)
            throws Exception
    {
        
        // The business id is bound both as the business filter and, in the count query, as the
        // first placeholder.
        String userIdString = String.valueOf(account.getInfo().getBusinessId());
        
        // The escaped text is matched with the ESCAPE '\\' clause in each SQL. Trimming happens
        // after escaping.
        String queryText = LikeEscaper.escapeLike(query).trim();
        String queryFilter;
        
        // match the escaped text as is, without wildcards
        if (lastFilter)
        {
            // Without % wildcards the pattern must match the whole share name; for example, "Work"
            // matches "Work" but not "Work Plans".
            queryFilter = queryText;
        }
        else
        {
            // For example, query "Work" becomes "%Work%", which matches any share name containing
            // it.
            queryFilter = "%" + queryText + "%";
        }
        
        // Both queries take the business id first and the pattern second, in the order of their
        // placeholders.
        String[] countArgs = new String[] { userIdString , queryFilter };
        String[] filterArgs = new String[] { userIdString , queryFilter };
        
        NotebookCursorResult result = new NotebookCursorResult();
        Cursor countCursor = null;
        Cursor filterCursor = null;
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        
        nameFilterBuilder.setLength(0);
        nameFilterBuilder.append(businessNameFilterSql);
        
        nameFilterOrderBuilder.setLength(0);
        // The plain base SQL is used here, not sharedNameFilterSql, because no "SELECT * from ("
        // was opened to close.
        nameFilterOrderBuilder.append(sharedNameFilterBaseSql).append(" ORDER BY ").append(getSortOrder(sortType));
        
        try
        {
            db.beginTransaction();
            // The list query runs only when the count query returned a row; otherwise the result
            // has a null cursor.
            countCursor = db.rawQuery(nameFilterBuilder.toString(), countArgs);
            
            if (countCursor != null && countCursor.moveToFirst())
            {
                // businessNameFilterSql gives a single row, so the loop reads one value.
                int totalCount = 0;
                do
                {
                    totalCount += countCursor.getInt(0);
                }
                while (countCursor.moveToNext());
                
                // totalCount comes from the count query, not from this cursor's getCount.
                filterCursor = db.rawQuery(nameFilterOrderBuilder.toString(), filterArgs);
                
                if (filterCursor != null && filterCursor.moveToFirst())
                {
                    // Counts are set only when rows were found; an empty filter returns zero
                    // counts and a null cursor.
                    result.businessCount = totalCount;
                    result.totalCount = totalCount;
                    result.cursor = filterCursor;
                    if (isDebug) {
                        log.logDebug("getFilterBusinessNotebooks text =" + queryText, null);
                        log.logDebug("getFilterBusinessNotebooks biz =" + totalCount, null);
                        log.logDebug("getFilterBusinessNotebooks total count =" + totalCount, null);
                        log.logDebug("getFilterBusinessNotebooks cursor total count =" + result.cursor.getCount(), null);
                    }
                }
                else if (filterCursor != null)
                {
                    filterCursor.close();
                }
            }
        }
        catch (Exception e)
        {
            if (filterCursor != null)
            {
                filterCursor.close();
            }
            throw e;
        }
        finally
        {
            db.endTransaction();
            if (countCursor != null)
            {
                countCursor.close();
            }
        }
        return result;
    }

    /**
     * Filter result.
     *
     * @param query   the query
     * @param sortType  the sort order
     * @param shouldQueryShared include business notebooks
     * @param lastFilter match the text as is, without wildcards
     * @return the cursor result
     */
    public synchronized NotebookCursorResult filterNotebooks(String query, int sortType,
                                                             boolean shouldQueryShared, boolean lastFilter)
            throws Exception
    {
        
        String userIdString = String.valueOf(account.getInfo().getBusinessId());
        
        String queryText = LikeEscaper.escapeLike(query).trim();
        String queryFilter;
        
        // match the escaped text as is, without wildcards
        if (lastFilter)
        {
            queryFilter = queryText;
        }
        else
        {
            queryFilter = "%" + queryText + "%";
        }
        
        String[] countArgs;
        String[] filterArgs;
        // The order of each array follows the placeholders of the combined SQL. For the count it
        // is pattern, id, pattern, then id, pattern for the business part. For the list it is
        // personal pattern, linked pattern, id, then id, pattern for the business part.
        if (shouldQueryShared)
        {
            countArgs = new String[] {
                    queryFilter,
                    userIdString,
                    queryFilter,
                    userIdString,
                    queryFilter
            };
            
            filterArgs = new String[] {
                    queryFilter,
                    queryFilter,
                    userIdString,
                    userIdString,
                    queryFilter
            };
        }
        else
        {
            countArgs = new String[] { queryFilter,
                    userIdString,
                    queryFilter
            };
            
            filterArgs = new String[] { queryFilter,
                    queryFilter,
                    userIdString
            };
        }
        
        NotebookCursorResult result = new NotebookCursorResult();
        Cursor countCursor = null;
        Cursor filterCursor = null;
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        
        // nameFilterSharedCountSql gives the personal and linked rows; the optional union adds a
        // business row as the third.
        filterBuilder.setLength(0);
        filterBuilder.append(nameFilterSharedCountSql);
        
        if (shouldQueryShared)
        {
            filterBuilder.append(" UNION ALL ").append(businessNameFilterSql);
        }
        
        orderBuilder.setLength(0);
        // nameFilterSql opens a subquery; exactly one of the two branches below must close it
        // before ORDER BY.
        orderBuilder.append(nameFilterSql);
        if (shouldQueryShared)
        {
            // sharedNameFilterSql carries its own " ) ORDER BY ", so only the sort expression is
            // added.
            orderBuilder.append(" UNION ALL ").append(sharedNameFilterSql).append(getSortOrder(sortType));
        }
        else
        {
            orderBuilder.append(" ) ORDER BY ").append(getSortOrder(sortType));
        }
        
        try
        {
            db.beginTransaction();
            // Runs in a transaction that is never marked successful; it is rolled back in the
            // finally, which changes nothing for reads.
            countCursor = db.rawQuery(filterBuilder.toString(), countArgs);
            
            if (countCursor != null && countCursor.moveToFirst())
            {
                int personalCount = 0;
                int sharedCount = 0;
                int businessCount = 0;
                int totalCount = 0;
                
                // Rows arrive in union order, so index 0 is personal, 1 is linked and 2 is
                // business. For counts 4, 2, 5 the total is 11.
                int index = 0;
                
                do
                {
                    totalCount += countCursor.getInt(0);
                    // Any row past index 1 goes to businessCount; there is at most one such row,
                    // from businessNameFilterSql.
                    if (index == 0)
                    {
                        personalCount = countCursor.getInt(0);
                    }
                    else if (index == 1)
                    {
                        sharedCount = countCursor.getInt(0);
                    }
                    else
                    {
                        businessCount = countCursor.getInt(0);
                    }
                    
                    ++index;
                }
                while (countCursor.moveToNext());
                
                // Runs only after a count row was read; an empty count result leaves the cursor
                // null.
                filterCursor = db.rawQuery(orderBuilder.toString(), filterArgs);
                
                if (filterCursor != null && filterCursor.moveToFirst())
                {
                    result.personalCount = personalCount;
                    result.sharedCount = sharedCount;
                    result.businessCount = businessCount;
                    result.totalCount = totalCount;
                    result.cursor = filterCursor;
                    if (isDebug) {
                        log.logDebug("getFilter text =" + queryText, null);
                        log.logDebug("getFilter pers =" + personalCount, null);
                        log.logDebug("getFilter shared =" + sharedCount, null);
                        log.logDebug("getFilter biz =" + businessCount, null);
                        log.logDebug("getFilter total count =" + totalCount, null);
                        log.logDebug("cursor total count =" + result.cursor.getCount(), null);
                    }
                }
                else if (filterCursor != null)
                {
                    filterCursor.close();
                }
            }
        }
        catch (Exception e)
        {
            if (filterCursor != null)
            {
                filterCursor.close();
            }
            throw e;
        }
        finally
        {
            db.endTransaction();
            if (countCursor != null)
            {
                countCursor.close();
            }
        }
        return result;
    }
    
    public synchronized NotebookCursorResult filterPersonalNotebooks(String query, int sortType)  throws Exception
    {
        
        // Always wraps the text in % wildcards; this method has no exact-match mode.
        String queryText = LikeEscaper.escapeLike(query).trim();
        String queryFilter = "%" + queryText + "%";
 
        String[] countArgs = new String[] { queryFilter };
        String[] filterArgs = new String[] { queryFilter };
        
        NotebookCursorResult result = new NotebookCursorResult();
        Cursor countCursor = null;
        Cursor filterCursor = null;
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        
        filterBuilder.setLength(0);
        filterBuilder.append(nameFilterCountSql);
        
        orderBuilder.setLength(0);
        orderBuilder.append(personalNameFilterSql).append(" ORDER BY ").append(getSortOrder(sortType));
        
        try
        {
            // Unlike the other list methods, this one runs without a transaction.
            countCursor = db.rawQuery(filterBuilder.toString(), countArgs);
            
            if (countCursor != null && countCursor.moveToFirst())
            {
                int personalCount = 0;
                int totalCount = 0;
                
                // nameFilterCountSql gives one row, so both sums end up as that row's count.
                do
                {
                    totalCount += countCursor.getInt(0);
                    personalCount += countCursor.getInt(0);
                }
                while (countCursor.moveToNext());
                
                filterCursor = db.rawQuery(orderBuilder.toString(), filterArgs);
                
                if (filterCursor != null && filterCursor.moveToFirst())
                {
                    result.personalCount = personalCount;
                    result.totalCount = personalCount;
                    result.cursor = filterCursor;
                    if (isDebug) {
                        log.logDebug("getFilterPersonalOnlyNotebooks text =" + queryText, null);
                        log.logDebug("getFilterPersonalOnlyNotebooks pers =" + totalCount, null);
                        log.logDebug("getFilterPersonalOnlyNotebooks total count =" + totalCount, null);
                        log.logDebug("cursor total count =" + result.cursor.getCount(), null);
                    }
                }
                else if (filterCursor != null)
                {
                    filterCursor.close();
                }
            }
        }
        catch (Exception e)
        {
            if (filterCursor != null)
            {
                filterCursor.close();
            }
            throw e;
        }
        finally
        {
            if (countCursor != null)
            {
                countCursor.close();
            }
        }
        return result;
    }
    
    /**
     * Maps a sort code to the ORDER BY expression that follows "ORDER BY " in each query. Every
     * code uses aliases shared by all the SELECTs, so it fits any list query here.
     */
    private static String getSortOrder(int sortType)
    {
        String sortOrder = null;
        
        switch (sortType)
        {
            case 4: // recently modified
                sortOrder = "last_note_change_date DESC";
                break;
            case 1: // alphanumeric
                sortOrder =
                        "strgrp COLLATE LOCALIZED ASC, "
                        + "namenumval ASC, "
                        + "UPPER (nbname) COLLATE LOCALIZED ASC";
                break;
            // Code 7 puts business (3) first, then linked (2), then personal (1), each by name;
            // code 6 reverses the type order.
            case 7:
                sortOrder = "nb_type DESC , nbname ASC ";
                break;
            case 3: // owner name
                sortOrder = "uname COLLATE LOCALIZED ASC";
                break;
            case 5: // offline notebooks first
                sortOrder = "offline DESC";
                break;
            case 6:
                sortOrder = "nb_type ASC , nbname ASC ";
                break;
            case 2: // note count
                sortOrder = "ncount DESC";
                break;
            // Any other code, including 0, throws before any SQL is built or run.
            default:
                throw new RuntimeException("invalid sort filter");
        }
        
        return sortOrder;
    }
    
    /**
     * Reads only the first column of the first row; for a query that gives several rows, such as
     * allCountSql, the later rows are ignored. It gives 0 on a null or empty cursor.
     */
    public synchronized int queryCount(String sql, String[] selectionArgs) throws Exception
    {
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        Cursor countCursor = null;
        
        try
        {
            countCursor = db.rawQuery(sql, selectionArgs);
            
            if (countCursor == null)
            {
                return 0;
            }
            
            // An empty result counts as 0 rather than an error.
            if (countCursor.moveToFirst())
            {
                return countCursor.getInt(0);
            }

            return 0;
        }
        finally
        {
            if (countCursor != null)
            {
                countCursor.close();
            }
        }
    }
    
    /**
     * Returns total_size, the sum of note content and resource lengths; the cached-size column is
     * not read.
     */
    public synchronized long queryNotebookSize(String notebookGuid, boolean isLinked)
    {
        Cursor sizeCursor = null;
        // Both SQLs use the guid twice, once per half of their inner union.
        String[] selectionArgs = new String[] {
                notebookGuid, notebookGuid
        };
        try
        {
            SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
            sizeCursor = !isLinked ? db.rawQuery(notebookSizeSql, selectionArgs)
                    : db.rawQuery(linkedNotebookSizeSql, selectionArgs);
            if (sizeCursor != null && sizeCursor.moveToFirst())
            {
                // When a notebook has no active notes, the grouped query gives no rows and 0 is
                // returned below.
                return sizeCursor.getLong(0);
            }
            
            return 0;
        }
        catch (Exception e)
        {
            // Any database error is reported as size 0 rather than thrown.
            return 0;
        }
        finally
        {
            if (sizeCursor != null)
            {
                sizeCursor.close();
            }
        }
    }
    
    /**
     * Query personal notebooks, optionally together with the linked notebooks outside
     * the business, and optionally pin the top notebooks to the head of the cursor.
     *
     * @param sortOrder      sort order
     * @param queryTopNotebooks pin the three notebooks with the highest nb_order to the top of the cursor
     * @param queryStacks    load the per-stack counts
     * @param isPersonalOnly only query personal notebooks
     *
     * @return the cursor ordered by @param sortOrder.
     */
    public synchronized NotebookCursorResult queryAllNotebooks(
            int sortOrder, boolean queryTopNotebooks, boolean queryStacks, boolean isPersonalOnly)
            throws Exception
    {
        // The business id is bound only on the mixed path; personal-only SQL takes no arguments.
        listArgs[0] = String.valueOf(account.getInfo().getBusinessId());
        
        NotebookCursorResult result = new NotebookCursorResult();
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        
        // build up query conditionally
        listBuilder.setLength(0);
        // Both SELECTs are complete statements, so " ORDER BY " and a sort expression can be added
        // straight after them.
        listBuilder.append(isPersonalOnly ? personalNotebooksSql : allNotebooksSql);
        listBuilder.append(" ORDER BY ");
        
        Cursor sortedNotebooksCursor = null;
        Cursor personalTopCursor = null;
        Cursor countCursor = null;
        
        // if we need both ordered+stacked cursors, the primary sort needs to be "string group" (alpha/numeric)
        if (queryStacks && sortOrder == 1)
        {
            listBuilder.append("stackstringgroup COLLATE LOCALIZED ASC, "
                    + "stacknumval COLLATE LOCALIZED ASC, "
                    + "UPPER (stacksort) COLLATE LOCALIZED ASC, "
                    + "strgrp COLLATE LOCALIZED ASC, "
                    + "namenumval ASC, "
                    + "UPPER (nbname) COLLATE LOCALIZED ASC");
        }
        else
        {
            // default sort
            listBuilder.append(getSortOrder(sortOrder));
        }
        
        try
        {
            // The transaction is never marked successful, so it is rolled back at the end, which
            // discards nothing for these reads.
            db.beginTransaction();
            
            // get the stack sums
            if (queryStacks && sortOrder == 1)
            {
                
                loadStackCounts(result, db, false);
            }
            
            long time = System.currentTimeMillis();
            // The count SQL pairs with the list SQL: one personal row, or a personal and a linked
            // row.
            String countSql = isPersonalOnly ? personalCountSql : allCountSql;
            
            // Passing null for the personal query matches its lack of placeholders.
            countCursor = db.rawQuery(countSql, isPersonalOnly ? null : listArgs);
            if (countCursor != null && countCursor.moveToFirst())
            {
                boolean firstTime = true;
                int totalCount = 0;
                
                // The first row is personal and a second row, if any, is shared. For 5 and 4 the
                // total is 9, which meets the 7-row threshold for merging.
                do
                {
                    totalCount += countCursor.getInt(0);
                    if (firstTime)
                    {
                        result.personalCount = countCursor.getInt(0);
                        firstTime = false;
                    }
                    else
                    {
                        result.sharedCount = countCursor.getInt(0);
                    }
                }
                while (countCursor.moveToNext());
                log.logDebug("mPersonalNBCount = " + result.personalCount + " mSharedNBCount = " +
                        result.sharedCount, null);

                log.logDebug("query-pers count =" + totalCount + " time =" + (System.currentTimeMillis() - time), null);
                sortedNotebooksCursor = db.rawQuery(listBuilder.toString(),
                        isPersonalOnly ? null : listArgs);
                // When the list is empty the result keeps its counts but has a null cursor and
                // totalCount 0.
                if (sortedNotebooksCursor == null || !sortedNotebooksCursor.moveToFirst())
                {
                    if (sortedNotebooksCursor != null)
                    {
                        sortedNotebooksCursor.close();
                    } else {
                        // A null cursor is reported with the count that was expected, and the
                        // method still returns the partial result.
                        ErrorReporter.report(new NotebookCountException(Integer.toString(totalCount)));
                    }
                }
                else
                {
                    result.totalCount = totalCount;
                    result.cursor = sortedNotebooksCursor;
                    result.isMerged = false;
                    
                    // if using the top notebook, go ahead and merge the list
                    if (queryTopNotebooks && totalCount >= 7)
                    {
                        try
                        {
                            // personalTopSql takes no arguments and allTopSql takes the business
                            // id, matching the list SQL chosen above.
                            personalTopCursor = db.rawQuery(isPersonalOnly ? personalTopSql : allTopSql,
                                    isPersonalOnly ? null : listArgs);
                            
                            // As in queryNotebookList, at least two top rows are needed before
                            // they are placed ahead of the main rows.
                            if (personalTopCursor != null && personalTopCursor.moveToFirst()
                                    && personalTopCursor.getCount() > 1)
                            {
                                Cursor[] cs = {
                                        personalTopCursor, result.cursor
                                };
                                
                                result.cursor = new MergeCursor(cs);
                                
                                int c = personalTopCursor.getCount();
                                
                                result.totalCount += c;
                                
                                result.isMerged = true;
                            }
                            else if (personalTopCursor != null)
                            {
                                personalTopCursor.close();
                            }
                        }
                        catch (Throwable ex)
                        {
                            log.logError("", ex);
                            if (personalTopCursor != null)
                            {
                                personalTopCursor.close();
                            }
                        }
                    }
                }
            }
            else
            {
                // A missing count row aborts the whole call; the catch below closes any list
                // cursor and rethrows.
                throw new RuntimeException("could not get count");
            }
        }
        catch (Exception e)
        {
            if (sortedNotebooksCursor != null)
            {
                sortedNotebooksCursor.close();
            }
            throw e;
        }
        finally
        {
            // The count cursor is always closed here, because only the list cursor is handed to
            // the caller.
            db.endTransaction();
            if (countCursor != null)
            {
                countCursor.close();
            }
        }
        return result;
    }
    
    /**
     * Count notebooks.
     *
     * @param isPersonalOnly the is personal only
     *
     * @return the int
     */
    public synchronized int countNotebooks(boolean isPersonalOnly)  throws Exception
    {
        
        // the personal count query takes no arguments
        return queryCount(isPersonalOnly ? personalCountSql : allCountSql, isPersonalOnly ? null : new String[] {
                String.valueOf(account.getInfo().getBusinessId())
        });
    }
    
    /**
     * Show the newest 10 editors for a shared notebook.
     *
     * @param sharedNotebookGuid the shared notebook guid
     * @param shouldUseBusiness leave the current user out of the result
     *
     * @return the recent editors
     */
    public HashMap getRecentEditors(String sharedNotebookGuid, boolean shouldUseBusiness)
    {
        // A test preference swaps in fixed sample editors and skips the database.
        if (AppPrefs.Test.FAKE_RECENT_EDITORS.value())
        {
            return TestPreferenceActivity.TestEditors.build();
        }
        
        HashMap<Integer, AvatarInfo> avatarMap = new HashMap<Integer, AvatarInfo>();
        
        // The start of the window: now minus 1 hour, or minus 48 hours with the long-cache
        // preference.
        long timeMillis = (System.currentTimeMillis() - (AppPrefs.Test.USE_LONG_EDITOR_CACHE.value().booleanValue()
                ? longCacheMillis : shortCacheMillis));
        Cursor c1 = null;
        Cursor c2 = null;
        
        // The value compared against editor ids when shouldUseBusiness is set is
        // account.getInfo().getAccountType().
        int userId = account.getInfo().getAccountType();
        
        try
        {
            SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
            
            // One guid and time pair for the linked_notes half and one for the notes half of
            // recentEditorsSql.
            String[] args = new String[] {
                    sharedNotebookGuid, Long.toString(timeMillis),
                    sharedNotebookGuid, Long.toString(timeMillis)
            };
            
            // Filled first, so editors from this query win over any later duplicate from the
            // second query.
            c1 = db.rawQuery(recentEditorsSql, args);
            fillAvatarMap(c1, avatarMap, shouldUseBusiness, userId);
            
            // non business notebooks do not have a user id for their owner
            args = new String[] {
                    Long.toString(timeMillis),
                    sharedNotebookGuid
            };
            // This query takes the time first and then the guid, the reverse of the first query.
            c2 = db.rawQuery(linkedEditorsSql, args);
            fillAvatarMap(c2, avatarMap, shouldUseBusiness, userId);
        }
        catch (Exception e)
        {
            // Database errors are wrapped and rethrown unchecked; the finally still closes both
            // cursors.
            throw new RuntimeException(e);
        }
        finally
        {
            if (c1 != null)
            {
                c1.close();
            }
            if (c2 != null)
            {
                c2.close();
            }
        }
        return avatarMap;
    }
    
    /**
     * Iterate over a cursor containing user IDs and add to map.
     *
     * @param cursor       the cursor
     * @param map          the map
     * @param shouldExclude leave the current user out
     * @param userId       the current user id
     */
    private void fillAvatarMap(
            Cursor cursor, HashMap<Integer, AvatarInfo> map, boolean shouldExclude, int userId)
    {
        // A null or empty cursor adds nothing. Column 0 holds the user id in both editor queries.
        if (cursor != null && cursor.moveToFirst())
        {
            do
            {
                int id = cursor.getInt(0);

                // A duplicate id keeps the first entry; for ids 5, 7, 5 the map ends with 5 and 7.
                if (!map.containsKey(id))
                {
                    AvatarInfo avatarInfo = new AvatarInfo();
                    avatarInfo.userId = id;
                    avatarInfo.initials = account.getMessaging().getUserInitials(id, null);
                    avatarInfo.name = account.getMessaging().getUserName(id);
                    avatarInfo.photoUrl = account.getMessaging().getUserPhotoUrl(id);
                    // Users whose name cannot be found are left out, even though their initials
                    // and photo lookups already ran.
                    if (avatarInfo.name != null)
                    {
                        // Only the current user is excluded, and only when exclusion is requested
                        // and the id is positive.
                        if (!(shouldExclude && avatarInfo.userId > 0 && avatarInfo.userId == userId))
                        {
                            map.put(avatarInfo.userId, avatarInfo);
                        }
                    }
                }
            }
            while (cursor.moveToNext());
        }
    }
    
    /**
     * Reported, not thrown, when the list cursor is null; its message carries the business id
     * string.
     */
    private static class NotebookStackException extends Exception
    {
        public NotebookStackException(String notebookType)
        {
            super(notebookType);
        }
    }

    /**
     * Reported when the list cursor is null after a count succeeded; its message carries that
     * count.
     */
    private static class NotebookCountException extends Exception
    {
        public NotebookCountException(String notebookCount)
        {
            super(notebookCount);
        }
    }

    /**
     * Never returns null. An empty match gives a result with a null cursor and zero counts, while
     * a query failure closes the cursor and rethrows.
     */
    @NonNull
    public synchronized NotebookCursorResult queryStackNotebooks(
            int sortOrder, String stackName, String query)  throws Exception
    {
        
        NotebookCursorResult result = new NotebookCursorResult();
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        
        Cursor sortedNotebooksCursor = null;
        
        try
        {
            // A null query becomes "", so the pattern "%%" matches every name in the stack.
            String queryText = query == null ? "" : query;
            queryText = "%" + LikeEscaper.escapeLike(queryText).trim() + "%";
            
            stackFilterBuilder.setLength(0);
            stackFilterBuilder.append(stackFilterSql);
            // restricted accounts only see business notebooks (nb_type 3)
            if (account.isRestricted())
            {
                // The outer WHERE applies to the union wrapped by stackFilterSql, whose nb_type is
                // 3 only for remote rows in the account's business.
                stackFilterBuilder.append(" WHERE nb_type=3");
            }
            else
            {
                stackFilterBuilder.append(" WHERE nb_type!=3");
            }
            
            // The sort expression follows the nb_type filter, after the closing parenthesis of the
            // union.
            stackFilterBuilder.append(" ORDER BY ").append(getSortOrder(sortOrder));
            
            String userId = String.valueOf(account.getInfo().getBusinessId());
            
            // Placeholders in order: personal stack, personal pattern, business id for the nb_type
            // CASE, remote stack, remote pattern.
            String[] args = new String[] {
                    stackName, queryText, userId, stackName, queryText
            };
            
            sortedNotebooksCursor = db.rawQuery(stackFilterBuilder.toString(), args);
            // An empty stack gives an empty result instead of throwing.
            if (sortedNotebooksCursor == null || !sortedNotebooksCursor.moveToFirst())
            {
                if (sortedNotebooksCursor != null)
                {
                    sortedNotebooksCursor.close();
                }
                return result;
            }
            
            result.totalCount = sortedNotebooksCursor.getCount();
            result.cursor = sortedNotebooksCursor;
            result.isMerged = false;
            
            int nb_type_index;
            int nb_type;
            // Walks every row to tally types; for rows with types 1, 1, 2 the result is personal 2
            // and shared 1. Unknown types are not counted.
            for (int i = 0; i < result.totalCount; i++)
            {
                sortedNotebooksCursor.moveToPosition(i);
                nb_type_index = sortedNotebooksCursor.getColumnIndex("nb_type");
                nb_type = sortedNotebooksCursor.getInt(nb_type_index);
                switch (nb_type)
                {
                    case 1:
                        result.personalCount++;
                        break;
                    case 2:
                        result.sharedCount++;
                        break;
                    case 3:
                        result.businessCount++;
                        break;
                }
            }
            // Puts the cursor back on the first row after the counting pass, so callers start
            // reading from the beginning.
            sortedNotebooksCursor.moveToFirst();
            log.logDebug("getStack total count =" + result.totalCount, null);
            return result;
        }
        catch (Exception e)
        {
            if (sortedNotebooksCursor != null)
            {
                sortedNotebooksCursor.close();
            }
            throw e;
        }
    }
}
