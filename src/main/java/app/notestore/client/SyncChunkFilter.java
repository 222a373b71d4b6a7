/*
 * Holds the options for a sync chunk request and carries them as Thrift fields: sixteen boolean
 * switches, each paired with its own IsSet flag, and two optional sets of guid strings. A setter
 * stores the value and raises the flag, and read does the same for each switch it decodes. write
 * sends only switches whose flag is up and sets that are non-null, in field-id order, then the
 * stop marker. No method here lowers a flag, so a switch once set is sent on every later write.
 */
package app.notestore.client;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TSet;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.HashSet;
import java.util.Set;

/** What a sync chunk is to hold: the kinds of data, and the notebooks or workspaces it is limited to. */
public class SyncChunkFilter implements TBase<SyncChunkFilter> {
    /**
     * The ids run 1 to 10, 13, 14 and 16 to 21. Ids 11, 12 and 15 have no constant, so read sends
     * them to its default skip and write never produces them.
     */
    private static final TField INCLUDE_NOTES_FIELD = new TField("includeNotes", TType.BOOL, (short) 1);
    private static final TField INCLUDE_NOTE_RESOURCES_FIELD = new TField("includeNoteResources", TType.BOOL, (short) 2);
    private static final TField INCLUDE_NOTE_ATTRIBUTES_FIELD = new TField("includeNoteAttributes", TType.BOOL, (short) 3);
    private static final TField INCLUDE_NOTEBOOKS_FIELD = new TField("includeNotebooks", TType.BOOL, (short) 4);
    private static final TField INCLUDE_TAGS_FIELD = new TField("includeTags", TType.BOOL, (short) 5);
    private static final TField INCLUDE_SEARCHES_FIELD = new TField("includeSearches", TType.BOOL, (short) 6);
    private static final TField INCLUDE_RESOURCES_FIELD = new TField("includeResources", TType.BOOL, (short) 7);
    private static final TField INCLUDE_LINKED_NOTEBOOKS_FIELD = new TField("includeLinkedNotebooks", TType.BOOL, (short) 8);
    private static final TField INCLUDE_EXPUNGED_FIELD = new TField("includeExpunged", TType.BOOL, (short) 9);
    private static final TField INCLUDE_NOTE_APPLICATION_DATA_FULL_MAP_FIELD = new TField("includeNoteApplicationDataFullMap", TType.BOOL, (short) 10);
    private static final TField INCLUDE_NOTE_RESOURCE_APPLICATION_DATA_FULL_MAP_FIELD = new TField("includeNoteResourceApplicationDataFullMap", TType.BOOL, (short) 13);
    private static final TField INCLUDE_SHARED_NOTES_FIELD = new TField("includeSharedNotes", TType.BOOL, (short) 14);
    private static final TField INCLUDE_PREFERENCES_FIELD = new TField("includePreferences", TType.BOOL, (short) 16);
    private static final TField INCLUDE_CO_SPACE_NOTEBOOK_FIELD = new TField("includeCoSpaceNotebook", TType.BOOL, (short) 17);
    private static final TField INCLUDE_WORKSPACES_FIELD = new TField("includeWorkspaces", TType.BOOL, (short) 18);
    private static final TField INCLUDE_WORKSPACES_CONTENT_FIELD = new TField("includeWorkspacesContent", TType.BOOL, (short) 19);
    /**
     * Fields 20 and 21 declare SET in the field header, and their elements are strings.
     */
    private static final TField NOTEBOOK_GUIDS_FIELD = new TField("notebookGuids", TType.SET, (short) 20);
    private static final TField WORKSPACE_GUIDS_FIELD = new TField("workspaceGuids", TType.SET, (short) 21);

    /**
     * Each switch is a pair, the value and an IsSet flag, because a primitive boolean cannot show
     * absence. With the flag down the value stays false and is not sent at all, which differs from
     * sending false.
     */
    private boolean includeNotes;
    private boolean includeNotesIsSet;
    private boolean includeNoteResources;
    private boolean includeNoteResourcesIsSet;
    private boolean includeNoteAttributes;
    private boolean includeNoteAttributesIsSet;
    private boolean includeNotebooks;
    private boolean includeNotebooksIsSet;
    private boolean includeTags;
    private boolean includeTagsIsSet;
    private boolean includeSearches;
    private boolean includeSearchesIsSet;
    private boolean includeResources;
    private boolean includeResourcesIsSet;
    private boolean includeLinkedNotebooks;
    private boolean includeLinkedNotebooksIsSet;
    private boolean includeExpunged;
    private boolean includeExpungedIsSet;
    private boolean includeNoteApplicationDataFullMap;
    private boolean includeNoteApplicationDataFullMapIsSet;
    private boolean includeNoteResourceApplicationDataFullMap;
    private boolean includeNoteResourceApplicationDataFullMapIsSet;
    private boolean includeSharedNotes;
    private boolean includeSharedNotesIsSet;
    private boolean includePreferences;
    private boolean includePreferencesIsSet;
    private boolean includeCoSpaceNotebook;
    private boolean includeCoSpaceNotebookIsSet;
    private boolean includeWorkspaces;
    private boolean includeWorkspacesIsSet;
    private boolean includeWorkspacesContent;
    private boolean includeWorkspacesContentIsSet;
    /**
     * Null means no limit is sent; an empty set is sent as zero guids.
     */
    private Set<String> notebookGuids;
    private Set<String> workspaceGuids;

    public boolean isIncludeNotes() {
        return includeNotes;
    }

    /**
     * Passing false still raises the flag, so setIncludeNotes(false) puts field 1 carrying false
     * on the wire, while never calling it leaves field 1 out.
     */
    public void setIncludeNotes(boolean includeNotes) {
        this.includeNotes = includeNotes;
        this.includeNotesIsSet = true;
    }

    /**
     * Tells an explicit false from a switch never given; isIncludeNotes alone returns false in
     * both cases.
     */
    public boolean isSetIncludeNotes() {
        return includeNotesIsSet;
    }

    public boolean isIncludeNoteResources() {
        return includeNoteResources;
    }

    public void setIncludeNoteResources(boolean includeNoteResources) {
        this.includeNoteResources = includeNoteResources;
        this.includeNoteResourcesIsSet = true;
    }

    public boolean isSetIncludeNoteResources() {
        return includeNoteResourcesIsSet;
    }

    public boolean isIncludeNoteAttributes() {
        return includeNoteAttributes;
    }

    public void setIncludeNoteAttributes(boolean includeNoteAttributes) {
        this.includeNoteAttributes = includeNoteAttributes;
        this.includeNoteAttributesIsSet = true;
    }

    public boolean isSetIncludeNoteAttributes() {
        return includeNoteAttributesIsSet;
    }

    public boolean isIncludeNotebooks() {
        return includeNotebooks;
    }

    public void setIncludeNotebooks(boolean includeNotebooks) {
        this.includeNotebooks = includeNotebooks;
        this.includeNotebooksIsSet = true;
    }

    public boolean isSetIncludeNotebooks() {
        return includeNotebooksIsSet;
    }

    public boolean isIncludeTags() {
        return includeTags;
    }

    public void setIncludeTags(boolean includeTags) {
        this.includeTags = includeTags;
        this.includeTagsIsSet = true;
    }

    public boolean isSetIncludeTags() {
        return includeTagsIsSet;
    }

    public boolean isIncludeSearches() {
        return includeSearches;
    }

    public void setIncludeSearches(boolean includeSearches) {
        this.includeSearches = includeSearches;
        this.includeSearchesIsSet = true;
    }

    public boolean isSetIncludeSearches() {
        return includeSearchesIsSet;
    }

    public boolean isIncludeResources() {
        return includeResources;
    }

    public void setIncludeResources(boolean includeResources) {
        this.includeResources = includeResources;
        this.includeResourcesIsSet = true;
    }

    public boolean isSetIncludeResources() {
        return includeResourcesIsSet;
    }

    public boolean isIncludeLinkedNotebooks() {
        return includeLinkedNotebooks;
    }

    public void setIncludeLinkedNotebooks(boolean includeLinkedNotebooks) {
        this.includeLinkedNotebooks = includeLinkedNotebooks;
        this.includeLinkedNotebooksIsSet = true;
    }

    public boolean isSetIncludeLinkedNotebooks() {
        return includeLinkedNotebooksIsSet;
    }

    public boolean isIncludeExpunged() {
        return includeExpunged;
    }

    public void setIncludeExpunged(boolean includeExpunged) {
        this.includeExpunged = includeExpunged;
        this.includeExpungedIsSet = true;
    }

    public boolean isSetIncludeExpunged() {
        return includeExpungedIsSet;
    }

    public boolean isIncludeNoteApplicationDataFullMap() {
        return includeNoteApplicationDataFullMap;
    }

    public void setIncludeNoteApplicationDataFullMap(boolean includeNoteApplicationDataFullMap) {
        this.includeNoteApplicationDataFullMap = includeNoteApplicationDataFullMap;
        this.includeNoteApplicationDataFullMapIsSet = true;
    }

    public boolean isSetIncludeNoteApplicationDataFullMap() {
        return includeNoteApplicationDataFullMapIsSet;
    }

    public boolean isIncludeNoteResourceApplicationDataFullMap() {
        return includeNoteResourceApplicationDataFullMap;
    }

    /**
     * Goes out as field 13, not 11, following its field constant.
     */
    public void setIncludeNoteResourceApplicationDataFullMap(boolean includeNoteResourceApplicationDataFullMap) {
        this.includeNoteResourceApplicationDataFullMap = includeNoteResourceApplicationDataFullMap;
        this.includeNoteResourceApplicationDataFullMapIsSet = true;
    }

    public boolean isSetIncludeNoteResourceApplicationDataFullMap() {
        return includeNoteResourceApplicationDataFullMapIsSet;
    }

    public boolean isIncludeSharedNotes() {
        return includeSharedNotes;
    }

    /**
     * Goes out as field 14.
     */
    public void setIncludeSharedNotes(boolean includeSharedNotes) {
        this.includeSharedNotes = includeSharedNotes;
        this.includeSharedNotesIsSet = true;
    }

    public boolean isSetIncludeSharedNotes() {
        return includeSharedNotesIsSet;
    }

    public boolean isIncludePreferences() {
        return includePreferences;
    }

    /**
     * Goes out as field 16, since no switch here uses 15.
     */
    public void setIncludePreferences(boolean includePreferences) {
        this.includePreferences = includePreferences;
        this.includePreferencesIsSet = true;
    }

    public boolean isSetIncludePreferences() {
        return includePreferencesIsSet;
    }

    public boolean isIncludeCoSpaceNotebook() {
        return includeCoSpaceNotebook;
    }

    /**
     * Goes out as field 17.
     */
    public void setIncludeCoSpaceNotebook(boolean includeCoSpaceNotebook) {
        this.includeCoSpaceNotebook = includeCoSpaceNotebook;
        this.includeCoSpaceNotebookIsSet = true;
    }

    public boolean isSetIncludeCoSpaceNotebook() {
        return includeCoSpaceNotebookIsSet;
    }

    public boolean isIncludeWorkspaces() {
        return includeWorkspaces;
    }

    /**
     * Goes out as field 18.
     */
    public void setIncludeWorkspaces(boolean includeWorkspaces) {
        this.includeWorkspaces = includeWorkspaces;
        this.includeWorkspacesIsSet = true;
    }

    public boolean isSetIncludeWorkspaces() {
        return includeWorkspacesIsSet;
    }

    public boolean isIncludeWorkspacesContent() {
        return includeWorkspacesContent;
    }

    /**
     * Goes out as field 19, the last switch before the guid sets.
     */
    public void setIncludeWorkspacesContent(boolean includeWorkspacesContent) {
        this.includeWorkspacesContent = includeWorkspacesContent;
        this.includeWorkspacesContentIsSet = true;
    }

    public boolean isSetIncludeWorkspacesContent() {
        return includeWorkspacesContentIsSet;
    }

    /**
     * Returns the stored set itself, so changes made through it show in the next write.
     */
    public Set<String> getNotebookGuids() {
        return notebookGuids;
    }

    /**
     * The set is stored itself, not copied. Its elements are written in whatever order it
     * iterates, so with a HashSet the wire order need not match insertion order. Null makes the
     * field absent.
     */
    public void setNotebookGuids(Set<String> notebookGuids) {
        this.notebookGuids = notebookGuids;
    }

    /**
     * Null is the only unset state; an empty set counts as set.
     */
    public boolean isSetNotebookGuids() {
        return notebookGuids != null;
    }

    public Set<String> getWorkspaceGuids() {
        return workspaceGuids;
    }

    /**
     * Same storage rule as setNotebookGuids; this set is sent as field 21.
     */
    public void setWorkspaceGuids(Set<String> workspaceGuids) {
        this.workspaceGuids = workspaceGuids;
    }

    public boolean isSetWorkspaceGuids() {
        return workspaceGuids != null;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        // Reads field headers until the stop marker. A known id with the expected type is decoded
        // and flagged; an unknown id, or one with another type, is skipped so the stream stays
        // aligned. Switches absent from the stream keep their current values and flags.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.BOOL) {
                        // Value and flag are raised together, so a filter read from a stream
                        // writes back the same switches it received.
                        this.includeNotes = protocol.readBool();
                        this.includeNotesIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.BOOL) {
                        this.includeNoteResources = protocol.readBool();
                        this.includeNoteResourcesIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == TType.BOOL) {
                        this.includeNoteAttributes = protocol.readBool();
                        this.includeNoteAttributesIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == TType.BOOL) {
                        this.includeNotebooks = protocol.readBool();
                        this.includeNotebooksIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == TType.BOOL) {
                        this.includeTags = protocol.readBool();
                        this.includeTagsIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    if (field.type == TType.BOOL) {
                        this.includeSearches = protocol.readBool();
                        this.includeSearchesIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 7:
                    if (field.type == TType.BOOL) {
                        this.includeResources = protocol.readBool();
                        this.includeResourcesIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 8:
                    if (field.type == TType.BOOL) {
                        this.includeLinkedNotebooks = protocol.readBool();
                        this.includeLinkedNotebooksIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 9:
                    if (field.type == TType.BOOL) {
                        this.includeExpunged = protocol.readBool();
                        this.includeExpungedIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 10:
                    if (field.type == TType.BOOL) {
                        this.includeNoteApplicationDataFullMap = protocol.readBool();
                        this.includeNoteApplicationDataFullMapIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Case 13 follows case 10 because ids 11 and 12 are not handled; they reach the
                // default branch.
                case 13:
                    if (field.type == TType.BOOL) {
                        this.includeNoteResourceApplicationDataFullMap = protocol.readBool();
                        this.includeNoteResourceApplicationDataFullMapIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 14:
                    if (field.type == TType.BOOL) {
                        this.includeSharedNotes = protocol.readBool();
                        this.includeSharedNotesIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Id 15 is likewise not handled, so case 14 is followed by case 16.
                case 16:
                    if (field.type == TType.BOOL) {
                        this.includePreferences = protocol.readBool();
                        this.includePreferencesIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 17:
                    if (field.type == TType.BOOL) {
                        this.includeCoSpaceNotebook = protocol.readBool();
                        this.includeCoSpaceNotebookIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 18:
                    if (field.type == TType.BOOL) {
                        this.includeWorkspaces = protocol.readBool();
                        this.includeWorkspacesIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 19:
                    if (field.type == TType.BOOL) {
                        this.includeWorkspacesContent = protocol.readBool();
                        this.includeWorkspacesContentIsSet = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 20:
                    // A field 20 with any other wire type, a LIST for instance, is skipped and
                    // leaves notebookGuids unchanged.
                    if (field.type == TType.SET) {
                        TSet list = protocol.readSetBegin();
                        // The set is sized at twice the header count so it does not grow while
                        // filling. For 10 guids the requested capacity is 20, which HashMap rounds
                        // up to a 32-slot table holding 24 entries before resizing. A new set
                        // replaces any earlier one.
                        this.notebookGuids = new HashSet<>(2 * list.size);
                        for (int i = 0; i < list.size; i++) {
                            // The loop reads the header count of strings, but duplicate guids
                            // collapse, so the set can end smaller than that count.
                            this.notebookGuids.add(protocol.readString());
                        }
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 21:
                    if (field.type == TType.SET) {
                        TSet list = protocol.readSetBegin();
                        // Sized the same way as the notebook guids. For 0 guids the capacity is 0
                        // and the set starts empty but non-null, so isSetWorkspaceGuids is then
                        // true.
                        this.workspaceGuids = new HashSet<>(2 * list.size);
                        for (int i = 0; i < list.size; i++) {
                            this.workspaceGuids.add(protocol.readString());
                        }
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    // Any other id, including 11, 12, 15 and anything above 21, is skipped whole.
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {

        // Switches go out in id order, each only when its flag is up, whatever its value.
        if (isSetIncludeNotes()) {
            protocol.writeFieldBegin(INCLUDE_NOTES_FIELD);
            protocol.writeBool(includeNotes);
        }
        if (isSetIncludeNoteResources()) {
            protocol.writeFieldBegin(INCLUDE_NOTE_RESOURCES_FIELD);
            protocol.writeBool(includeNoteResources);
        }
        if (isSetIncludeNoteAttributes()) {
            protocol.writeFieldBegin(INCLUDE_NOTE_ATTRIBUTES_FIELD);
            protocol.writeBool(includeNoteAttributes);
        }
        if (isSetIncludeNotebooks()) {
            protocol.writeFieldBegin(INCLUDE_NOTEBOOKS_FIELD);
            protocol.writeBool(includeNotebooks);
        }
        if (isSetIncludeTags()) {
            protocol.writeFieldBegin(INCLUDE_TAGS_FIELD);
            protocol.writeBool(includeTags);
        }
        if (isSetIncludeSearches()) {
            protocol.writeFieldBegin(INCLUDE_SEARCHES_FIELD);
            protocol.writeBool(includeSearches);
        }
        if (isSetIncludeResources()) {
            protocol.writeFieldBegin(INCLUDE_RESOURCES_FIELD);
            protocol.writeBool(includeResources);
        }
        if (isSetIncludeLinkedNotebooks()) {
            protocol.writeFieldBegin(INCLUDE_LINKED_NOTEBOOKS_FIELD);
            protocol.writeBool(includeLinkedNotebooks);
        }
        if (isSetIncludeExpunged()) {
            protocol.writeFieldBegin(INCLUDE_EXPUNGED_FIELD);
            protocol.writeBool(includeExpunged);
        }
        if (isSetIncludeNoteApplicationDataFullMap()) {
            protocol.writeFieldBegin(INCLUDE_NOTE_APPLICATION_DATA_FULL_MAP_FIELD);
            protocol.writeBool(includeNoteApplicationDataFullMap);
        }
        if (isSetIncludeNoteResourceApplicationDataFullMap()) {
            protocol.writeFieldBegin(INCLUDE_NOTE_RESOURCE_APPLICATION_DATA_FULL_MAP_FIELD);
            protocol.writeBool(includeNoteResourceApplicationDataFullMap);
        }
        if (isSetIncludeSharedNotes()) {
            protocol.writeFieldBegin(INCLUDE_SHARED_NOTES_FIELD);
            protocol.writeBool(includeSharedNotes);
        }
        if (isSetIncludePreferences()) {
            protocol.writeFieldBegin(INCLUDE_PREFERENCES_FIELD);
            protocol.writeBool(includePreferences);
        }
        if (isSetIncludeCoSpaceNotebook()) {
            protocol.writeFieldBegin(INCLUDE_CO_SPACE_NOTEBOOK_FIELD);
            protocol.writeBool(includeCoSpaceNotebook);
        }
        if (isSetIncludeWorkspaces()) {
            protocol.writeFieldBegin(INCLUDE_WORKSPACES_FIELD);
            protocol.writeBool(includeWorkspaces);
        }
        if (isSetIncludeWorkspacesContent()) {
            protocol.writeFieldBegin(INCLUDE_WORKSPACES_CONTENT_FIELD);
            protocol.writeBool(includeWorkspacesContent);
        }
        // The guid sets follow the switches, notebook guids before workspace guids.
        if (isSetNotebookGuids()) {
            protocol.writeFieldBegin(NOTEBOOK_GUIDS_FIELD);
            // A set header is encoded as a list header is.
            protocol.writeListBegin(new TList(TType.STRING, notebookGuids.size()));
            // The count in the header and the strings written both come from this one set, so as
            // many strings follow as the header announced.
            for (String element : notebookGuids) {
                protocol.writeString(element);
            }
        }
        if (isSetWorkspaceGuids()) {
            protocol.writeFieldBegin(WORKSPACE_GUIDS_FIELD);
            // A set header is encoded as a list header is.
            protocol.writeListBegin(new TList(TType.STRING, workspaceGuids.size()));
            for (String element : workspaceGuids) {
                protocol.writeString(element);
            }
        }
        // The stop marker closes the struct; read's loop returns on it.
        protocol.writeFieldStop();
    }
}
