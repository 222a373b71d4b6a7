/*
 * Builds the SyncChunkFilter settings used for sync: four shared filters made once when the class
 * loads, plus fresh, narrow filters for a single notebook or workspace. The default and full
 * filters differ only in whether resources and expunged items are included. The workspace and
 * expunged filters both drop searches, linked notebooks and preferences. The shared instances are
 * returned as they are, and the two getters that take an account rewrite a flag on them before
 * returning.
 */
package com.evernote.client;

import androidx.annotation.NonNull;

import app.notestore.client.SyncChunkFilter;

import com.evernote.util.FeatureFlags;
import com.evernote.util.Global;

import java.util.HashSet;

public class SyncFilters {

    /**
     * These are static and handed to every caller without copying, so changes made through any
     * getter are seen by all holders.
     */
    private static final SyncChunkFilter defaultFilter;
    private static final SyncChunkFilter expungedFilter;
    private static final SyncChunkFilter fullFilter;
    private static final SyncChunkFilter workspaceFilter;

    static {
        defaultFilter = new SyncChunkFilter();
        defaultFilter.setIncludeNotes(true);
        defaultFilter.setIncludeNoteAttributes(true);
        defaultFilter.setIncludeNoteResources(true);
        defaultFilter.setIncludeNotebooks(true);
        defaultFilter.setIncludeTags(true);
        defaultFilter.setIncludeSearches(true);
        defaultFilter.setIncludeResources(false);
        defaultFilter.setIncludeLinkedNotebooks(true);
        defaultFilter.setIncludeExpunged(false);
        defaultFilter.setIncludeNoteApplicationDataFullMap(true);
        defaultFilter.setIncludeNoteResourceApplicationDataFullMap(false);
        defaultFilter.setIncludePreferences(true);
        defaultFilter.setIncludeSharedNotes(true);
        // This is evaluated once, during class initialisation, against whichever account the
        // account manager returns at that moment. Later account switches do not change it, and
        // when the check is false the flag is simply left unset.
        if (Global.accountManager().getAccount().getInfo().isCoSpaceEnabled()) {
            defaultFilter.setIncludeCoSpaceNotebook(true);
        }

        fullFilter = new SyncChunkFilter();
        fullFilter.setIncludeNotes(true);
        fullFilter.setIncludeNoteAttributes(true);
        fullFilter.setIncludeNoteResources(true);
        fullFilter.setIncludeNotebooks(true);
        fullFilter.setIncludeTags(true);
        fullFilter.setIncludeSearches(true);
        fullFilter.setIncludeResources(true);
        fullFilter.setIncludeLinkedNotebooks(true);
        fullFilter.setIncludeExpunged(true);
        fullFilter.setIncludeNoteApplicationDataFullMap(true);
        fullFilter.setIncludeNoteResourceApplicationDataFullMap(false);
        fullFilter.setIncludePreferences(true);
        fullFilter.setIncludeSharedNotes(true);
        // Same one-time check as for the default filter, with the same account and timing.
        if (Global.accountManager().getAccount().getInfo().isCoSpaceEnabled()) {
            fullFilter.setIncludeCoSpaceNotebook(true);
        }

        workspaceFilter = new SyncChunkFilter();
        workspaceFilter.setIncludeNotes(true);
        workspaceFilter.setIncludeNoteAttributes(true);
        workspaceFilter.setIncludeNoteResources(true);
        workspaceFilter.setIncludeNotebooks(true);
        workspaceFilter.setIncludeTags(true);
        workspaceFilter.setIncludeSearches(false);
        workspaceFilter.setIncludeResources(false);
        workspaceFilter.setIncludeLinkedNotebooks(false);
        workspaceFilter.setIncludeExpunged(false);
        workspaceFilter.setIncludeNoteApplicationDataFullMap(true);
        workspaceFilter.setIncludeNoteResourceApplicationDataFullMap(false);
        workspaceFilter.setIncludePreferences(false);
        workspaceFilter.setIncludeSharedNotes(true);
        workspaceFilter.setIncludeWorkspacesContent(true);
        // This is only a starting value; getWorkspaceFilter overwrites it on every call.
        workspaceFilter.setIncludeWorkspaces(true);

        expungedFilter = new SyncChunkFilter();
        expungedFilter.setIncludeNotes(true);
        expungedFilter.setIncludeNoteAttributes(true);
        expungedFilter.setIncludeNoteResources(true);
        expungedFilter.setIncludeNotebooks(true);
        expungedFilter.setIncludeTags(true);
        expungedFilter.setIncludeSearches(false);
        expungedFilter.setIncludeResources(true);
        expungedFilter.setIncludeLinkedNotebooks(false);
        expungedFilter.setIncludeExpunged(true);
        expungedFilter.setIncludeNoteApplicationDataFullMap(true);
        expungedFilter.setIncludeNoteResourceApplicationDataFullMap(false);
        expungedFilter.setIncludePreferences(false);
        expungedFilter.setIncludeSharedNotes(true);
        expungedFilter.setIncludeWorkspacesContent(true);
        // As with the workspace filter, getExpungedFilter replaces this value on each call.
        expungedFilter.setIncludeWorkspaces(true);
    }

    /**
     * Returns a new instance on each call, so the per-notebook and per-workspace filters never
     * share state. Tags, searches, resources, linked notebooks and preferences are off, and the
     * expunged flag is left unset.
     */
    private static SyncChunkFilter newNotesFilter() {
        SyncChunkFilter filter = new SyncChunkFilter();
        filter.setIncludeNotes(true);
        filter.setIncludeNoteAttributes(true);
        filter.setIncludeNoteResources(true);
        filter.setIncludeNotebooks(true);
        filter.setIncludeTags(false);
        filter.setIncludeSearches(false);
        filter.setIncludeResources(false);
        filter.setIncludeLinkedNotebooks(false);
        filter.setIncludeNoteApplicationDataFullMap(true);
        filter.setIncludeNoteResourceApplicationDataFullMap(false);
        filter.setIncludePreferences(false);
        filter.setIncludeSharedNotes(true);
        return filter;
    }

    /**
     * Limits notes to one notebook; for example, getNotebookFilter(g) yields notebookGuids = {g}.
     * It also turns on workspace content.
     */
    public static SyncChunkFilter getNotebookFilter(String notebookGuid) {
        SyncChunkFilter newNotesFilter = newNotesFilter();
        HashSet<String> hashSet = new HashSet<>(1);
        hashSet.add(notebookGuid);
        newNotesFilter.setNotebookGuids(hashSet);
        newNotesFilter.setIncludeWorkspacesContent(true);
        return newNotesFilter;
    }

    /**
     * Uses the same base as getNotebookFilter, but keys it by workspace GUID and turns on
     * workspaces rather than workspace content.
     */
    public static SyncChunkFilter getWorkspaceGuidFilter(String workspaceGuid) {
        SyncChunkFilter newNotesFilter = newNotesFilter();
        HashSet<String> hashSet = new HashSet<>(1);
        hashSet.add(workspaceGuid);
        newNotesFilter.setWorkspaceGuids(hashSet);
        newNotesFilter.setIncludeWorkspaces(true);
        return newNotesFilter;
    }

    public static SyncChunkFilter getDefaultFilter() {
        return defaultFilter;
    }

    public static SyncChunkFilter getFullFilter() {
        return fullFilter;
    }

    public static SyncChunkFilter getWorkspaceFilter(@NonNull Account account) {
        // This mutates the shared filter: the workspaces flag follows the WORKSPACES feature check
        // for this account, so an object a previous caller still holds changes too. For an account
        // without the feature, the filter comes back with workspaces off but workspace content
        // still on.
        workspaceFilter.setIncludeWorkspaces(Global.features().isFeatureEnabledFor(FeatureFlags.Feature.WORKSPACES, account));
        return workspaceFilter;
    }

    public static SyncChunkFilter getExpungedFilter(@NonNull Account account) {
        // Applies the same per-account rewrite as getWorkspaceFilter to the shared expunged
        // filter, with the same effect on earlier holders.
        expungedFilter.setIncludeWorkspaces(Global.features().isFeatureEnabledFor(FeatureFlags.Feature.WORKSPACES, account));
        return expungedFilter;
    }
}
