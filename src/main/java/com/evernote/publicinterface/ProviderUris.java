/*
 * Holds the fixed content URIs of the app's provider, plus helpers that build and parse per-user
 * URIs. Most constants are the base authority URI with a fixed path appended, grouped into nested
 * classes by kind of data, each set once when its class is first used. The per-user form puts
 * "user/<id>" right after the authority: userUriBuilder starts such a URI, getUserId reads the id
 * back, withUserId inserts it and stripUserId removes it. appendTypePath finishes the note-content
 * URIs built by Notes and LinkedNotes.
 */
package com.evernote.publicinterface;

import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class ProviderUris {

	public static final Uri appSchemeUri = Uri.parse("yxlightnote://");
	public static final Uri appSchemeUriAlias = Uri.parse("yxlightnote://");
  /**
   * Mixes bare top-level types ("image", "video") with full type/subtype strings.
   */
  public static final List<String> attachmentMimeTypes = Arrays.asList("image", "application/pdf", "application/vnd.evernote.ink", "video");

	/**
	 * Root of every provider URI here. getUserId and withUserId compare against the same authority
	 * written as a literal, so both must change together.
	 */
	public static final Uri authorityUri = Uri.parse("content://com.obnevio.kollector.yinxiangprovider");

  /**
   * withContentClass takes priority and ignores raw, scaled and type, giving html/contentclass.
   * Otherwise "scale" or "html" is appended, followed by type only when raw is true. E.g.
   * scaled=true, raw=false turns .../content into .../content/scale.
   */
  static Uri appendTypePath(Uri.Builder builder, String type, boolean raw,
      boolean scaled, boolean withContentClass) {
    if (withContentClass) {
      return builder.
          appendPath("html").
          appendPath("contentclass").
          build();
    } else if (scaled) {
      builder.appendPath("scale");
      return (raw) ? builder.appendPath(type).build() : builder.build();
    } else {
      builder.appendPath("html");
      return (raw) ? builder.appendPath(type).build() : builder.build();
    }
  }

  /**
   * Returns the open builder so callers can append more segments. The id goes through Math.abs, so
   * -5 becomes user/5; Integer.MIN_VALUE stays negative because its absolute value overflows.
   */
  public static Uri.Builder userUriBuilder(int userId) {
    Uri.Builder builder = authorityUri.buildUpon();
    builder.appendPath("user");
    builder.appendPath(String.valueOf(Math.abs(userId)));
    return builder;
  }

  /**
   * A two-by-two choice: the linked flag picks the LinkedNotes or Notes family, and
   * jiraExistingNotesTask picks the inactive or the regular URI within it.
   */
  public static Uri selectNotesUri(boolean jiraExistingNotesTask, boolean thisIsALinkedNote) {
    if (thisIsALinkedNote) {
      return (jiraExistingNotesTask) ?
          LinkedNotes.inactiveLinkedNotesUri :
          LinkedNotes.linkedNotesUri;
    }
    return (jiraExistingNotesTask) ?
        Notes.inactiveNotesUri :
        Notes.notesUri;
  }

  public static int getUserId(Uri uri) {
    // 1. uri == null, return -1;
    if (uri == null) {
      return -1;
    }

    // 2. scheme is not "content", return -1;
    if (!"content".equals(uri.getScheme())) {
      return -1;
    }

    // 3. authority is not this provider's, return -1
    if (!"com.obnevio.kollector.yinxiangprovider".equals(uri.getAuthority())) {
      return -1;
    }

    // 4. if the pathseg < 2, return -1;
    List<String> pathSegments = uri.getPathSegments();
    if (pathSegments.size() < 2) {
      return -1;
    }

    // 5. if the first pathseg is not "user", return -1;
    if (!"user".equals(pathSegments.get(0))) {
      return -1;
    }

    // 6. if the pathseg[1] is not an integer, return -1;
    int userId;
    try {
      userId = Integer.parseInt(pathSegments.get(1));
    } catch (NumberFormatException e) {
      return -1;
    }

    return userId;
  }

  /**
   * Only URIs of this authority that lack an id are rewritten: e.g. .../notes/abc with id 3
   * becomes .../user/3/notes/abc. The query and fragment are not carried over, since only path
   * segments are copied. uri must not be null, because its authority is read after getUserId.
   */
  public static Uri withUserId(Uri uri, int userId) {
    boolean hasUserId = getUserId(uri) != -1;
    if (!hasUserId && "com.obnevio.kollector.yinxiangprovider".equals(uri.getAuthority())) {
      final Uri.Builder builder = userUriBuilder(userId);

      for (String segment : uri.getPathSegments()) {
        builder.appendPath(segment);
      }

      return builder.build();
    }

    return uri;
  }

  /**
   * Rebuilds from authorityUri and drops the first two segments: .../user/3/notes/abc becomes
   * .../notes/abc, and a bare .../user/3 becomes the authority alone. As in withUserId, the query
   * and fragment are lost; URIs without an id come back unchanged.
   */
  public static Uri stripUserId(Uri uri) {
    boolean hasUserId = getUserId(uri) != -1;

    if (!hasUserId) {
      return uri;
    }

    final List<String> pathSegments = uri.getPathSegments();
    final Uri.Builder builder = authorityUri.buildUpon();
    for (int i = 2; i < pathSegments.size(); i++) {
      builder.appendPath(pathSegments.get(i));
    }

    return builder.build();
  }

  /**
   * Per-user resource URIs; the linked flag only switches the collection segment between
   * "linkedresources" and "resources".
   */
  public static class ResourceUris {

    public static Uri resourceUri(int userId, boolean linked, String resourceGuid) {
      return userUriBuilder(userId).appendPath(linked ? "linkedresources" : "resources")
          .appendPath(resourceGuid).build();
    }

    /**
     * Resource addressed through its note: e.g. user 2, not linked, gives
     * .../user/2/notes/<noteGuid>/resources/<resourceGuid>.
     */
    public static Uri noteResourceUri(int userId, boolean linked, String noteGuid,
        String resourceGuid) {
      return userUriBuilder(userId).appendPath(linked ? "linkednotes" : "notes").appendPath(noteGuid)
          .appendPath("resources").appendPath(resourceGuid)
          .build();
    }

    /**
     * Same path as resourceUri with a trailing "inkpng" segment.
     */
    public static Uri inkPngUri(int userId, boolean linked, String resourceGuid) {
      return userUriBuilder(userId).appendPath(linked ? "linkedresources" : "resources")
          .appendPath(resourceGuid).appendPath("inkpng").build();
    }
  }

  public static final class Notebooks {
    public static final Uri notebooksUri;

    static {
      notebooksUri = Uri.withAppendedPath(authorityUri, "notebooks");
      Uri.withAppendedPath(authorityUri, "recentNotebooks");
    }

  }

  /**
   * Flat, unscoped note URIs; for per-user note content use noteContentUri, which goes through
   * userUriBuilder.
   */
  public static final class Notes {

    public static final Uri allNotesUri;
    public static final Uri notesUri;
    public static final Uri personalNotesUri;
    public static final Uri inactiveNotesUri;
    public static final Uri notesSummaryUri;
    public static final Uri noteLocationsUri;
    public static final Uri allAccountNotesContentClassUri;
    public static final Uri allAccountNotesUri;
    public static final Uri relatedNotesUri;
    public static final Uri relatedNotesAliasUri;

    static {
      // Simple URIs
      allNotesUri = Uri.withAppendedPath(authorityUri, "allnotes");
      notesUri = Uri.withAppendedPath(authorityUri, "notes");
      personalNotesUri = Uri.withAppendedPath(authorityUri, "personal_notes");
      inactiveNotesUri = Uri.withAppendedPath(authorityUri, "notes/inactive");
      Uri.withAppendedPath(authorityUri, "notessnippetresources");
      notesSummaryUri = Uri.withAppendedPath(authorityUri, "notesnippetresourcessummary");
      noteLocationsUri = Uri.withAppendedPath(authorityUri, "notelocations");
      allAccountNotesContentClassUri = Uri.withAppendedPath(authorityUri, "allaccountnotes/contentclass");
      allAccountNotesUri = Uri.withAppendedPath(authorityUri, "allaccountnotes");
      relatedNotesUri = Uri.withAppendedPath(authorityUri, "relatednotes");
      relatedNotesAliasUri = Uri.withAppendedPath(authorityUri, "relatednotes");
    }

    /**
     * appendEncodedPath does not escape the guid, so a guid containing '/' or '%' changes the
     * path.
     */
    public static Uri noteUriFor(String guid) {
      return notesUri.buildUpon()
          .appendEncodedPath(guid).build();
    }

    /**
     * Builds user/<id>/notes/<guid>/content and then lets appendTypePath add the suffix; e.g. user
     * 2, all flags false, gives .../user/2/notes/<guid>/content/html.
     */
    public static Uri noteContentUri(int userId, String noteGuid, String resourceGuid,
        boolean raw, boolean scaled, boolean withContentClass) {
      Uri.Builder builder = userUriBuilder(userId).appendPath("notes").appendPath(noteGuid)
          .appendPath("content");
      return appendTypePath(builder, null, raw, scaled, withContentClass);
    }
  }

  /**
   * Same layout as Notes with "linked"-prefixed paths; selectNotesUri picks between the two
   * families.
   */
  public static final class LinkedNotes {

    public static final Uri linkedNotesUri;
    public static final Uri allLinkedNotesUri;
    public static final Uri allBusinessNotesUri;
    public static final Uri allActiveBusinessNotesUri;
    public static final Uri inactiveLinkedNotesUri;
    public static final Uri linkedLocationsUri;
    public static final Uri linkedNotesAndNotebooksUri;
    public static final Uri linkedNotesSummaryUri;

    static {
      // Simple URIs
      linkedNotesUri = Uri.withAppendedPath(authorityUri, "linkednotes");

      allLinkedNotesUri = Uri.withAppendedPath(authorityUri, "alllinkednotes");
      allBusinessNotesUri = Uri.withAppendedPath(authorityUri, "allbusinessnotes");
      allActiveBusinessNotesUri = Uri.withAppendedPath(authorityUri, "allactivebusinessnotes");
      inactiveLinkedNotesUri = Uri.withAppendedPath(authorityUri, "linkednotes/inactive");
      linkedLocationsUri = Uri.withAppendedPath(authorityUri, "linkedlocations");
      linkedNotesAndNotebooksUri = Uri.withAppendedPath(authorityUri, "linkednotesandnotebooks");
      Uri.withAppendedPath(authorityUri, "linkednotessnippetresources");
      linkedNotesSummaryUri = Uri.withAppendedPath(authorityUri,
          "linkednotessnippetresourcessummary");
    }

    /**
     * Like noteUriFor, the guid is appended unescaped.
     */
    public static Uri linkedNoteUriFor(String guid) {
      return linkedNotesUri.buildUpon()
              .appendEncodedPath(guid).build();
    }

    /**
     * Same as Notes.noteContentUri but under the "linkednotes" segment.
     */
    public static Uri noteContentUri(int userId, String noteGuid, String resourceGuid, boolean raw,
        boolean scaled, boolean withContentClass) {
      Uri.Builder builder = userUriBuilder(userId).appendPath("linkednotes").appendPath(noteGuid)
          .appendPath("content");
      return appendTypePath(builder, null, raw, scaled, withContentClass);
    }
  }

  /**
   * Personal, personal-excluding-not-owned and business variants each get their own class with a
   * single contentUri.
   */
  public static final class RecentlyViewedPersonalNotes {

    public static final Uri contentUri;

    static {
      contentUri = Uri.withAppendedPath(authorityUri, "recentlyviewedpersonalnotes");
    }

  }

  public static final class RecentlyViewedPersonalNotesExcludeNotOwned {

    public static final Uri contentUri;

    static {
      contentUri = Uri.withAppendedPath(authorityUri,
          "recentlyviewedpersonalnotesexcludenotownedcospacenotes");
    }

  }

  public static final class RecentlyViewedBusinessNotes {

    public static final Uri contentUri;

    static {
      contentUri = Uri.withAppendedPath(authorityUri, "recentlyviewedbusinessnotes");
    }

  }

  public static final class RecentlyViewedNotes {

    static {
      Uri.withAppendedPath(authorityUri, "recentlyviewednotes");
    }

    /**
     * Column names pairing a linked notebook guid with a note guid.
     */
    public static final String[] columns = {
        "linked_notebook_guid",
        "note_guid"
    };

  }

  public static final class LinkedNotebooks {

    public static final Uri linkedNotebooksUri;

    static {
      linkedNotebooksUri = Uri.withAppendedPath(authorityUri, "linkednotebooks");

      Uri.withAppendedPath(authorityUri, "recentLinkedNotebooks");
      Uri.withAppendedPath(authorityUri, "recentBusinessNotebooks");
    }

    /**
     * The guid is appended unescaped under linkednotebooks.
     */
    public static Uri linkedNotebookUriFor(String guid) {
      return linkedNotebooksUri.buildUpon()
              .appendEncodedPath(guid).build();
    }
  }

  /**
   * Personal and business variants sit side by side for both notebook and tag contexts.
   */
  public static final class NotebookContexts {

    public static final Uri notebookContextUri;
    public static final Uri businessNotebookContextUri;
    public static final Uri tagContextUri;
    public static final Uri businessTagContextUri;

    static {
      notebookContextUri = Uri.withAppendedPath(authorityUri, "notebookcontext");
      businessNotebookContextUri = Uri.withAppendedPath(authorityUri,
          "businessnotebookcontext");
      tagContextUri = Uri.withAppendedPath(authorityUri, "tagcontext");
      businessTagContextUri = Uri.withAppendedPath(authorityUri, "businesstagcontext");
    }

  }

  /**
   * Linked and business search paths.
   */
  public static final class LinkedSearches {

    public static final Uri linkedSearchUri;
    public static final Uri businessSearchUri;

    static {
      linkedSearchUri = Uri.withAppendedPath(authorityUri, "linkedsearch");
      businessSearchUri = Uri.withAppendedPath(authorityUri, "businesssearch");
    }
  }

  /**
   * The general and personal saved-search paths; not the same path as SavedSearchesTable, which
   * uses "savedsearches".
   */
  public static final class SavedSearchUris {

    public static final Uri savedSearchUri;
    public static final Uri personalSavedSearchUri;

    static {
      savedSearchUri = Uri.withAppendedPath(authorityUri, "savedsearch");
      personalSavedSearchUri = Uri.withAppendedPath(authorityUri,
          "personal_savedsearch");
    }

  }

  /**
   * Personal and business reminder note paths.
   */
  public static final class ReminderNotes {

    public static final Uri reminderNotesUri;
    public static final Uri businessReminderNotesUri;

    static {
      reminderNotesUri = Uri.withAppendedPath(authorityUri, "remindernotes");
      businessReminderNotesUri = Uri.withAppendedPath(authorityUri, "businessremindernotes");
    }

  }

  /**
   * The business variant uses an underscore-separated path, unlike the other business paths here.
   */
  public static final class RecentSearchUris {

    public static final Uri businessRecentSearchUri;
    public static final Uri recentSearchUri;

    static {
      businessRecentSearchUri = Uri.withAppendedPath(authorityUri, "business_recentsearch");
      recentSearchUri = Uri.withAppendedPath(authorityUri, "recentsearch");
    }
  }

  /**
   * Same "resources" segment that ResourceUris uses, but without the user/<id> prefix.
   */
  public static final class Resources2 {

    public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "resources");
  }

  /**
   * Unscoped counterpart of the linked branch of ResourceUris.
   */
  public static final class LinkedResources {

    public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "linkedresources");
  }

  public static final class Thumbnails {

    public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "thumbnails");
  }

  /**
   * Projection column names for note snippet queries.
   */
  public static class NoteSnippetColumns {

    public static final String[] columns = {"snippet", "thumb_mime_type", "column_resource_count"};
  }

  /**
   * Projection column names describing a resource image's dimensions, pixel bytes and format.
   */
  public static class ResourceImageColumns {

    public static final String[] columns = {
        "width",
        "height",
        "pixel_bytes",
        "format"
    };
  }

  /**
   * Single path for the search index.
   */
  public static final class SearchIndex {

    public static final Uri contentUri;

    static {
      contentUri = Uri.withAppendedPath(authorityUri, "searchindex");
    }

  }

  public static final class ShortcutsLog {

    public static final Uri contentUri;

    static {
      contentUri = Uri.withAppendedPath(authorityUri, "shortcutslog");
    }

  }

  /**
   * Increment and decrement have their own URIs rather than sharing shortcutsUri.
   */
  public static final class Shortcuts {

    public static final Uri shortcutsUri;
    public static final Uri cacheUri;
    public static final Uri shortcutsIncrementUri;
    public static final Uri shortcutsDecrementUri;
    public static final Uri detailedShortcutsUri;
    /**
     * Path segment is the abbreviated "unsynced_linked_nbs".
     */
    public static final Uri unsyncedLinkedNotebooksUri;

    static {
      shortcutsUri = Uri.withAppendedPath(authorityUri, "shortcuts");
      cacheUri = Uri.withAppendedPath(authorityUri, "cache");
      shortcutsIncrementUri = Uri.withAppendedPath(authorityUri, "shortcuts_increment");
      shortcutsDecrementUri = Uri.withAppendedPath(authorityUri, "shortcuts_decrement");
      detailedShortcutsUri = Uri.withAppendedPath(authorityUri, "detailed_shortcuts");
      Uri.withAppendedPath(authorityUri, "shortcuts_count");
      unsyncedLinkedNotebooksUri = Uri.withAppendedPath(authorityUri, "unsynced_linked_nbs");
    }

  }

  public static final class BusinessFilter {

    public static final Uri contentUri;

    static {
      contentUri = Uri.withAppendedPath(authorityUri, "businessfilter");
    }

  }

  /**
   * Tags, BusinessTags and LinkedTags differ only in their path prefix.
   */
  public static final class Tags {

    public static final Uri contentUri;

    static {
      contentUri = Uri.withAppendedPath(authorityUri, "tags");
    }

  }

  public static final class BusinessTags {

    public static final Uri contentUri;

    static {
      contentUri = Uri.withAppendedPath(authorityUri, "businesstags");
    }

  }

  public static final class LinkedTags {

    public static final Uri contentUri;

    static {
      contentUri = Uri.withAppendedPath(authorityUri, "linkedtags");
    }

  }

  /**
   * searchUri and searchAllUri differ only by the "all" suffix.
   */
  public static final class Searches {

    public static final Uri searchUri;
    public static final Uri searchAllUri;

    static {
      searchUri = Uri.withAppendedPath(authorityUri, "search");
      searchAllUri = Uri.withAppendedPath(authorityUri, "searchall");
    }
  }

  public static final class SearchResults {

    public static final Uri contentUri;

    static {
      contentUri = Uri.withAppendedPath(authorityUri, "searchresult");
    }

  }

  /**
   * Linked variant of SearchHistory, with an underscore after the prefix.
   */
  public static final class LinkedSearchHistory {

    public static final Uri contentUri;

    static {
      contentUri = Uri.withAppendedPath(authorityUri, "linked_searchhistory");
    }

  }

  public static final class SearchHistory {

    public static final Uri contentUri;
    static {
      contentUri = Uri.withAppendedPath(authorityUri, "searchhistory");
    }
  }

  public static final class SearchDefinitions {

    public static final Uri contentUri;

    static {
      contentUri = Uri.withAppendedPath(authorityUri, "searchdefinition");
    }

  }

  /**
   * Unlike its sibling classes this one is not final, though it only holds constants.
   */
  public static class SearchFilters {

    public static final Uri searchFilterUri;
    public static final Uri linkedSearchFilterUri;

    static {
      searchFilterUri = Uri.withAppendedPath(authorityUri, "searchfilter");
      Uri.withAppendedPath(authorityUri, "searchfilterall");
      linkedSearchFilterUri = Uri.withAppendedPath(authorityUri, "linkedsearchfilter");
    }

  }

  /**
   * Resource app data and its linked variant differ only in the "linked" prefix.
   */
  public static final class ResourceAppData {

    public static final Uri contentUri;

    static {
      contentUri = Uri.withAppendedPath(authorityUri, "resourceappdata");
    }

  }

  public static final class LinkedResourceAppData {

    public static final Uri contentUri;

    static {
      contentUri = Uri.withAppendedPath(authorityUri, "linkedresourceappdata");
    }

  }

  /**
   * Single path, "guidupdates".
   */
  public static final class GuidUpdates {

    public static final Uri contentUri;

    static {
      contentUri = Uri.withAppendedPath(authorityUri, "guidupdates");
    }

  }

  /**
   * The path segment is singular, "task".
   */
  public static final class Tasks {

    public static final Uri contentUri;

    static {
      contentUri = Uri.withAppendedPath(authorityUri, "task");
    }

  }

  /**
   * Pairs the "savedsearches" path with its projection columns.
   */
  public static final class SavedSearchesTable {

    public static final Uri contentUri;
    public static final String[] columns = {"type", "name", "query", "guid"};

    static {
      contentUri = Uri.withAppendedPath(authorityUri, "savedsearches");
    }

  }

  /**
   * Note-tag links and their linked variant follow the same prefix rule.
   */
  public static final class NoteTags {

    public static final Uri contentUri;

    static {
      contentUri = Uri.withAppendedPath(authorityUri, "notetags");
    }

  }

  public static final class LinkedNoteTags {

    public static final Uri contentUri;

    static {
      contentUri = Uri.withAppendedPath(authorityUri, "linkednotetags");
    }

  }

  /**
   * Snippets for all notes and for one notebook use separate paths.
   */
  public static final class Snippets {

    public static final Uri snippetsUri;
    public static final Uri snippetsForNotebookUri;

    static {
      snippetsUri = Uri.withAppendedPath(authorityUri, "snippets");
      snippetsForNotebookUri = Uri.withAppendedPath(authorityUri, "snippets_for_notebook");
    }

  }

  public static final class SmartTags {

    public static final Uri contentUri;

    static {
      contentUri = Uri.withAppendedPath(authorityUri, "smarttags");
    }

  }

  /**
   * Note attribute data and its linked variant differ only in the prefix.
   */
  public static final class NoteAttrData {

    public static final Uri contentUri;

    static {
      contentUri = Uri.withAppendedPath(authorityUri, "noteattrdata");
    }

  }

  public static final class LinkedNoteAttrData {

    public static final Uri contentUri;

    static {
      contentUri = Uri.withAppendedPath(authorityUri, "linkednoteattrdata");
    }

  }

  /**
   * The message-related classes that follow each map one kind of messaging data to its own path.
   */
  public static final class MessageThreads {
    public final static Uri contentUri;

    static {
      contentUri = Uri.withAppendedPath(authorityUri, "messagethreads");
    }
  }

  public static final class MessageThreadChanges {
    public static final Uri contentUri;

    static {
      contentUri = Uri.withAppendedPath(authorityUri, "messagethreadchanges");
    }
  }

  public static final class Messages {
    public static final Uri contentUri;

    static {
      contentUri = Uri.withAppendedPath(authorityUri, "messages");
    }
  }

  public static final class MessageAttachments {
    public static final Uri contentUri;

    static {
      contentUri = Uri.withAppendedPath(authorityUri, "messageattachments");
    }
  }

  public static final class MessageThreadParticipants {
    public static final Uri contentUri;

    static {
      contentUri = Uri.withAppendedPath(authorityUri, "messagethreadparticipants");
    }
  }

  public static final class Identities {
    public static final Uri contentUri;

    static {
      contentUri = Uri.withAppendedPath(authorityUri, "identities");
    }
  }

  /**
   * Outbound messages, outbound thread changes and outbound threads have paths separate from their
   * inbound counterparts.
   */
  public static final class OutboundMessages {
    public static final Uri contentUri;

    static {
      contentUri = Uri.withAppendedPath(authorityUri, "outboundmessages");
    }

  }

  public static final class OutboundMessageThreadChanges {
    public static final Uri contentUri;
    static {
      contentUri = Uri.withAppendedPath(authorityUri, "outboundmessagethreadchanges");
    }

  }

  public static final class OutboundMessageThreads {
    public static final Uri contentUri;
    static {
      contentUri = Uri.withAppendedPath(authorityUri, "outboundmessagethreads");
    }

  }

  /**
   * User profiles and shared notes each have a single path.
   */
  public static final class UserProfiles {
    public static final Uri contentUri;
    static {
      contentUri = Uri.withAppendedPath(authorityUri, "userprofiles");
    }
  }

  public static final class SharedNotes {
    public static final Uri contentUri;
    static {
      contentUri = Uri.withAppendedPath(authorityUri, "sharednotes");
    }
  }

  /**
   * Sync state and sync errors are kept under separate paths.
   */
  public static final class SyncState {
    public static final Uri contentUri;
    static {
      contentUri = Uri.withAppendedPath(authorityUri, "syncstate");
    }
  }

  public static final class SyncErrors {
    public static final Uri contentUri;
    static {
      contentUri = Uri.withAppendedPath(authorityUri, "syncerrors");
    }
  }

  public static final class Preferences {
    /**
     * Projection columns for a preference row: its value type and its value.
     */
    public static final String[] columns = new String[]{"var_type",
        "value"};

    static {
      Uri.withAppendedPath(authorityUri, "preference");
    }

  }
}
