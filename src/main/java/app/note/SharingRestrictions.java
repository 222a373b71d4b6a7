/*
 * Holds twenty-six optional boolean flags, two optional enum values and one optional nested
 * struct, and moves them to and from a Thrift protocol stream. Each boolean pairs a stored value
 * with a slot in a shared presence array, while the enum and struct fields count as present when
 * they are non-null. read fills fields by matching each incoming field id and type tag, write
 * emits only the present fields, and equals compares presence before values, so all three agree on
 * which fields exist. A copy constructor duplicates presence and values, and hashCode gives one
 * constant for every instance.
 */
package app.note;

import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

/**
 * Presence is tracked in two ways: a boolean field is present only when its slot in __isset_vector
 * is true, and an object field is present only when it is non-null. equals and write test presence
 * only through the isSet methods, so changing either scheme means changing those methods and the
 * matching IsSet setters together.
 */
public class SharingRestrictions implements com.evernote.thrift.TBase<SharingRestrictions> {

    /**
     * Each descriptor carries the wire name, type tag and field id that write passes to
     * writeFieldBegin. read does not use these constants; it switches on the incoming id and
     * checks the type tag itself, so an id or type changed here must also be changed in the
     * matching read case.
     */
    private static final TField NO_READ_NOTES_FIELD_DESC = new TField("noReadNotes", TType.BOOL, (short) 1);
    private static final TField NO_CREATE_NOTES_FIELD_DESC = new TField("noCreateNotes", TType.BOOL, (short) 2);
    private static final TField NO_UPDATE_NOTES_FIELD_DESC = new TField("noUpdateNotes", TType.BOOL, (short) 3);
    private static final TField NO_EXPUNGE_NOTES_FIELD_DESC = new TField("noExpungeNotes", TType.BOOL, (short) 4);
    private static final TField NO_SHARE_NOTES_FIELD_DESC = new TField("noShareNotes", TType.BOOL, (short) 5);
    private static final TField NO_EMAIL_NOTES_FIELD_DESC = new TField("noEmailNotes", TType.BOOL, (short) 6);
    /**
     * Ids 1 to 18 are consecutive booleans, and each one's presence slot is its id minus one, so
     * this field with id 7 uses slot 6.
     */
    private static final TField NO_SEND_MESSAGE_TO_RECIPIENTS_FIELD_DESC = new TField("noSendMessageToRecipients", TType.BOOL, (short) 7);
    private static final TField NO_UPDATE_NOTEBOOK_FIELD_DESC = new TField("noUpdateNotebook", TType.BOOL, (short) 8);
    private static final TField NO_EXPUNGE_NOTEBOOK_FIELD_DESC = new TField("noExpungeNotebook", TType.BOOL, (short) 9);
    private static final TField NO_SET_DEFAULT_NOTEBOOK_FIELD_DESC = new TField("noSetDefaultNotebook", TType.BOOL, (short) 10);
    private static final TField NO_SET_NOTEBOOK_STACK_FIELD_DESC = new TField("noSetNotebookStack", TType.BOOL, (short) 11);
    private static final TField NO_PUBLISH_TO_PUBLIC_FIELD_DESC = new TField("noPublishToPublic", TType.BOOL, (short) 12);
    private static final TField NO_PUBLISH_TO_BUSINESS_LIBRARY_FIELD_DESC = new TField("noPublishToBusinessLibrary", TType.BOOL, (short) 13);
    private static final TField NO_CREATE_TAGS_FIELD_DESC = new TField("noCreateTags", TType.BOOL, (short) 14);
    private static final TField NO_UPDATE_TAGS_FIELD_DESC = new TField("noUpdateTags", TType.BOOL, (short) 15);
    private static final TField NO_EXPUNGE_TAGS_FIELD_DESC = new TField("noExpungeTags", TType.BOOL, (short) 16);
    private static final TField NO_SET_PARENT_TAG_FIELD_DESC = new TField("noSetParentTag", TType.BOOL, (short) 17);
    private static final TField NO_CREATE_SHARED_NOTEBOOKS_FIELD_DESC = new TField("noCreateSharedNotebooks", TType.BOOL, (short) 18);
    /**
     * Fields 19 and 20 travel as 32-bit integers: write sends the enum's getValue() and read maps
     * the integer back through SharedNotebookRestrictions.findByValue. They take no presence slot,
     * which shifts the slot numbers of every later boolean.
     */
    private static final TField UPDATE_WHICH_SHARED_NOTEBOOK_RESTRICTIONS_FIELD_DESC = new TField("updateWhichSharedNotebookRestrictions", TType.I32, (short) 19);
    private static final TField EXPUNGE_WHICH_SHARED_NOTEBOOK_RESTRICTIONS_FIELD_DESC = new TField("expungeWhichSharedNotebookRestrictions", TType.I32, (short) 20);
    private static final TField NO_SHARE_NOTES_WITH_BUSINESS_FIELD_DESC = new TField("noShareNotesWithBusiness", TType.BOOL, (short) 21);
    private static final TField NO_RENAME_NOTEBOOK_FIELD_DESC = new TField("noRenameNotebook", TType.BOOL, (short) 22);
    private static final TField NO_SET_IN_MY_LIST_FIELD_DESC = new TField("noSetInMyList", TType.BOOL, (short) 23);
    private static final TField NO_CHANGE_CONTACT_FIELD_DESC = new TField("noChangeContact", TType.BOOL, (short) 24);
    /**
     * Field 26 is a nested struct. No descriptor uses id 25, so an incoming field with id 25 lands
     * in the default branch of read and is skipped.
     */
    private static final TField CAN_MOVE_TO_CONTAINER_RESTRICTIONS_FIELD_DESC = new TField("canMoveToContainerRestrictions", TType.STRUCT, (short) 26);
    private static final TField NO_SET_REMINDER_NOTIFY_EMAIL_FIELD_DESC = new TField("noSetReminderNotifyEmail", TType.BOOL, (short) 27);
    private static final TField NO_SET_REMINDER_NOTIFY_IN_APP_FIELD_DESC = new TField("noSetReminderNotifyInApp", TType.BOOL, (short) 28);
    private static final TField NO_SET_RECIPIENT_SETTINGS_STACK_FIELD_DESC = new TField("noSetRecipientSettingsStack", TType.BOOL, (short) 29);
    /**
     * Field 30 is the highest id this class writes or reads; its presence slot is 25, the last of
     * the 26 slots.
     */
    private static final TField NO_CAN_MOVE_NOTE_FIELD_DESC = new TField("noCanMoveNote", TType.BOOL, (short) 30);
    // One flag per boolean field, telling whether it has been set
    private boolean[] __isset_vector = new boolean[26];
    /**
     * The boolean values below start false and keep whatever was last assigned to them. Whether
     * one counts as present is decided only by its __isset_vector slot, so a stored true with a
     * cleared flag is neither written nor compared.
     */
    private boolean noReadNotes;
    private boolean noCreateNotes;
    private boolean noUpdateNotes;
    private boolean noExpungeNotes;
    private boolean noShareNotes;
    private boolean noEmailNotes;
    private boolean noSendMessageToRecipients;
    private boolean noUpdateNotebook;
    private boolean noExpungeNotebook;
    private boolean noSetDefaultNotebook;
    private boolean noSetNotebookStack;
    private boolean noPublishToPublic;
    private boolean noPublishToBusinessLibrary;
    private boolean noCreateTags;
    private boolean noUpdateTags;
    private boolean noExpungeTags;
    private boolean noSetParentTag;
    private boolean noCreateSharedNotebooks;
    /**
     * Enum fields have no presence slot: null means absent, so passing null to their setters, or
     * calling their IsSet setter with false, removes them.
     */
    private SharedNotebookRestrictions updateWhichSharedNotebookRestrictions;
    private SharedNotebookRestrictions expungeWhichSharedNotebookRestrictions;
    private boolean noShareNotesWithBusiness;
    private boolean noRenameNotebook;
    private boolean noSetInMyList;
    private boolean noChangeContact;
    /**
     * The nested struct is held by reference, and null means absent. read creates a fresh instance
     * for it, and the copy constructor builds a new one instead of sharing the source's instance.
     */
    private CanMoveRestrictions canMoveToContainerRestrictions;
    private boolean noSetReminderNotifyEmail;
    private boolean noSetReminderNotifyInApp;
    private boolean noSetRecipientSettingsStack;
    private boolean noCanMoveNote;

    /**
     * Leaves every boolean false with its presence flag cleared and every object field null, so a
     * new instance has no present fields and write emits only the end marker.
     */
    public SharingRestrictions() {
    }

    /**
     * Two instances are equal when each field is either present in both with equal values or
     * absent in both; the stored values of absent fields are ignored. The checks run in
     * declaration order and return false at the first mismatch.
     */
    @Override
    public boolean equals(Object that) {
        // instanceof is false for null, so a null argument returns false here before anything is
        // dereferenced. Instances of subclasses pass this check.
        if (!(that instanceof SharingRestrictions)) {
            return false;
        }
        // The identity test comes after the type test, so it only saves the walk over the fields
        // when both references are the same object.
        if (this == that) {
            return true;
        }
        SharingRestrictions that2 = (SharingRestrictions) that;
        // Presence is read through the isSet methods rather than the array directly, so equals
        // uses the same slot mapping as write.
        boolean this_present_noReadNotes = isSetNoReadNotes();
        boolean that_present_noReadNotes = that2.isSetNoReadNotes();
        // Fails when exactly one side has the field, or when both have it with different values.
        // Example: if this has noReadNotes set to true and that has it unset, the left part is
        // true and the right part is false, so equals returns false. If both are unset, the left
        // part is false and the check passes even when the stored values differ.
        if ((this_present_noReadNotes || that_present_noReadNotes) && !(this_present_noReadNotes && that_present_noReadNotes && this.noReadNotes == that2.noReadNotes)) {
            return false;
        }
        boolean this_present_noCreateNotes = isSetNoCreateNotes();
        boolean that_present_noCreateNotes = that2.isSetNoCreateNotes();
        if ((this_present_noCreateNotes || that_present_noCreateNotes) && !(this_present_noCreateNotes && that_present_noCreateNotes && this.noCreateNotes == that2.noCreateNotes)) {
            return false;
        }
        boolean this_present_noUpdateNotes = isSetNoUpdateNotes();
        boolean that_present_noUpdateNotes = that2.isSetNoUpdateNotes();
        if ((this_present_noUpdateNotes || that_present_noUpdateNotes) && !(this_present_noUpdateNotes && that_present_noUpdateNotes && this.noUpdateNotes == that2.noUpdateNotes)) {
            return false;
        }
        boolean this_present_noExpungeNotes = isSetNoExpungeNotes();
        boolean that_present_noExpungeNotes = that2.isSetNoExpungeNotes();
        if ((this_present_noExpungeNotes || that_present_noExpungeNotes) && !(this_present_noExpungeNotes && that_present_noExpungeNotes && this.noExpungeNotes == that2.noExpungeNotes)) {
            return false;
        }
        boolean this_present_noShareNotes = isSetNoShareNotes();
        boolean that_present_noShareNotes = that2.isSetNoShareNotes();
        if ((this_present_noShareNotes || that_present_noShareNotes) && !(this_present_noShareNotes && that_present_noShareNotes && this.noShareNotes == that2.noShareNotes)) {
            return false;
        }
        boolean this_present_noEmailNotes = isSetNoEmailNotes();
        boolean that_present_noEmailNotes = that2.isSetNoEmailNotes();
        if ((this_present_noEmailNotes || that_present_noEmailNotes) && !(this_present_noEmailNotes && that_present_noEmailNotes && this.noEmailNotes == that2.noEmailNotes)) {
            return false;
        }
        boolean this_present_noSendMessageToRecipients = isSetNoSendMessageToRecipients();
        boolean that_present_noSendMessageToRecipients = that2.isSetNoSendMessageToRecipients();
        if ((this_present_noSendMessageToRecipients || that_present_noSendMessageToRecipients) && !(this_present_noSendMessageToRecipients && that_present_noSendMessageToRecipients && this.noSendMessageToRecipients == that2.noSendMessageToRecipients)) {
            return false;
        }
        boolean this_present_noUpdateNotebook = isSetNoUpdateNotebook();
        boolean that_present_noUpdateNotebook = that2.isSetNoUpdateNotebook();
        if ((this_present_noUpdateNotebook || that_present_noUpdateNotebook) && !(this_present_noUpdateNotebook && that_present_noUpdateNotebook && this.noUpdateNotebook == that2.noUpdateNotebook)) {
            return false;
        }
        boolean this_present_noExpungeNotebook = isSetNoExpungeNotebook();
        boolean that_present_noExpungeNotebook = that2.isSetNoExpungeNotebook();
        if ((this_present_noExpungeNotebook || that_present_noExpungeNotebook) && !(this_present_noExpungeNotebook && that_present_noExpungeNotebook && this.noExpungeNotebook == that2.noExpungeNotebook)) {
            return false;
        }
        boolean this_present_noSetDefaultNotebook = isSetNoSetDefaultNotebook();
        boolean that_present_noSetDefaultNotebook = that2.isSetNoSetDefaultNotebook();
        if ((this_present_noSetDefaultNotebook || that_present_noSetDefaultNotebook) && !(this_present_noSetDefaultNotebook && that_present_noSetDefaultNotebook && this.noSetDefaultNotebook == that2.noSetDefaultNotebook)) {
            return false;
        }
        boolean this_present_noSetNotebookStack = isSetNoSetNotebookStack();
        boolean that_present_noSetNotebookStack = that2.isSetNoSetNotebookStack();
        if ((this_present_noSetNotebookStack || that_present_noSetNotebookStack) && !(this_present_noSetNotebookStack && that_present_noSetNotebookStack && this.noSetNotebookStack == that2.noSetNotebookStack)) {
            return false;
        }
        boolean this_present_noPublishToPublic = isSetNoPublishToPublic();
        boolean that_present_noPublishToPublic = that2.isSetNoPublishToPublic();
        if ((this_present_noPublishToPublic || that_present_noPublishToPublic) && !(this_present_noPublishToPublic && that_present_noPublishToPublic && this.noPublishToPublic == that2.noPublishToPublic)) {
            return false;
        }
        boolean this_present_noPublishToBusinessLibrary = isSetNoPublishToBusinessLibrary();
        boolean that_present_noPublishToBusinessLibrary = that2.isSetNoPublishToBusinessLibrary();
        if ((this_present_noPublishToBusinessLibrary || that_present_noPublishToBusinessLibrary) && !(this_present_noPublishToBusinessLibrary && that_present_noPublishToBusinessLibrary && this.noPublishToBusinessLibrary == that2.noPublishToBusinessLibrary)) {
            return false;
        }
        boolean this_present_noCreateTags = isSetNoCreateTags();
        boolean that_present_noCreateTags = that2.isSetNoCreateTags();
        if ((this_present_noCreateTags || that_present_noCreateTags) && !(this_present_noCreateTags && that_present_noCreateTags && this.noCreateTags == that2.noCreateTags)) {
            return false;
        }
        boolean this_present_noUpdateTags = isSetNoUpdateTags();
        boolean that_present_noUpdateTags = that2.isSetNoUpdateTags();
        if ((this_present_noUpdateTags || that_present_noUpdateTags) && !(this_present_noUpdateTags && that_present_noUpdateTags && this.noUpdateTags == that2.noUpdateTags)) {
            return false;
        }
        boolean this_present_noExpungeTags = isSetNoExpungeTags();
        boolean that_present_noExpungeTags = that2.isSetNoExpungeTags();
        if ((this_present_noExpungeTags || that_present_noExpungeTags) && !(this_present_noExpungeTags && that_present_noExpungeTags && this.noExpungeTags == that2.noExpungeTags)) {
            return false;
        }
        boolean this_present_noSetParentTag = isSetNoSetParentTag();
        boolean that_present_noSetParentTag = that2.isSetNoSetParentTag();
        if ((this_present_noSetParentTag || that_present_noSetParentTag) && !(this_present_noSetParentTag && that_present_noSetParentTag && this.noSetParentTag == that2.noSetParentTag)) {
            return false;
        }
        boolean this_present_noCreateSharedNotebooks = isSetNoCreateSharedNotebooks();
        boolean that_present_noCreateSharedNotebooks = that2.isSetNoCreateSharedNotebooks();
        if ((this_present_noCreateSharedNotebooks || that_present_noCreateSharedNotebooks) && !(this_present_noCreateSharedNotebooks && that_present_noCreateSharedNotebooks && this.noCreateSharedNotebooks == that2.noCreateSharedNotebooks)) {
            return false;
        }
        // For the enum fields, presence is a non-null test rather than a slot lookup.
        boolean this_present_updateWhichSharedNotebookRestrictions = isSetUpdateWhichSharedNotebookRestrictions();
        boolean that_present_updateWhichSharedNotebookRestrictions = that2.isSetUpdateWhichSharedNotebookRestrictions();
        // The enum values are compared with equals only after both presence tests pass, which
        // means both references are non-null at that point.
        if ((this_present_updateWhichSharedNotebookRestrictions || that_present_updateWhichSharedNotebookRestrictions) && !(this_present_updateWhichSharedNotebookRestrictions && that_present_updateWhichSharedNotebookRestrictions && this.updateWhichSharedNotebookRestrictions.equals(that2.updateWhichSharedNotebookRestrictions))) {
            return false;
        }
        boolean this_present_expungeWhichSharedNotebookRestrictions = isSetExpungeWhichSharedNotebookRestrictions();
        boolean that_present_expungeWhichSharedNotebookRestrictions = that2.isSetExpungeWhichSharedNotebookRestrictions();
        if ((this_present_expungeWhichSharedNotebookRestrictions || that_present_expungeWhichSharedNotebookRestrictions) && !(this_present_expungeWhichSharedNotebookRestrictions && that_present_expungeWhichSharedNotebookRestrictions && this.expungeWhichSharedNotebookRestrictions.equals(that2.expungeWhichSharedNotebookRestrictions))) {
            return false;
        }
        boolean this_present_noShareNotesWithBusiness = isSetNoShareNotesWithBusiness();
        boolean that_present_noShareNotesWithBusiness = that2.isSetNoShareNotesWithBusiness();
        if ((this_present_noShareNotesWithBusiness || that_present_noShareNotesWithBusiness) && !(this_present_noShareNotesWithBusiness && that_present_noShareNotesWithBusiness && this.noShareNotesWithBusiness == that2.noShareNotesWithBusiness)) {
            return false;
        }
        boolean this_present_noRenameNotebook = isSetNoRenameNotebook();
        boolean that_present_noRenameNotebook = that2.isSetNoRenameNotebook();
        if ((this_present_noRenameNotebook || that_present_noRenameNotebook) && !(this_present_noRenameNotebook && that_present_noRenameNotebook && this.noRenameNotebook == that2.noRenameNotebook)) {
            return false;
        }
        boolean this_present_noSetInMyList = isSetNoSetInMyList();
        boolean that_present_noSetInMyList = that2.isSetNoSetInMyList();
        if ((this_present_noSetInMyList || that_present_noSetInMyList) && !(this_present_noSetInMyList && that_present_noSetInMyList && this.noSetInMyList == that2.noSetInMyList)) {
            return false;
        }
        boolean this_present_noChangeContact = isSetNoChangeContact();
        boolean that_present_noChangeContact = that2.isSetNoChangeContact();
        if ((this_present_noChangeContact || that_present_noChangeContact) && !(this_present_noChangeContact && that_present_noChangeContact && this.noChangeContact == that2.noChangeContact)) {
            return false;
        }
        boolean this_present_canMoveToContainerRestrictions = isSetCanMoveToContainerRestrictions();
        boolean that_present_canMoveToContainerRestrictions = that2.isSetCanMoveToContainerRestrictions();
        // Comparison of the nested struct is handed to CanMoveRestrictions.equals, and it runs
        // only when both sides hold a non-null instance.
        if ((this_present_canMoveToContainerRestrictions || that_present_canMoveToContainerRestrictions) && !(this_present_canMoveToContainerRestrictions && that_present_canMoveToContainerRestrictions && this.canMoveToContainerRestrictions.equals(that2.canMoveToContainerRestrictions))) {
            return false;
        }
        boolean this_present_noSetReminderNotifyEmail = isSetNoSetReminderNotifyEmail();
        boolean that_present_noSetReminderNotifyEmail = that2.isSetNoSetReminderNotifyEmail();
        if ((this_present_noSetReminderNotifyEmail || that_present_noSetReminderNotifyEmail) && !(this_present_noSetReminderNotifyEmail && that_present_noSetReminderNotifyEmail && this.noSetReminderNotifyEmail == that2.noSetReminderNotifyEmail)) {
            return false;
        }
        boolean this_present_noSetReminderNotifyInApp = isSetNoSetReminderNotifyInApp();
        boolean that_present_noSetReminderNotifyInApp = that2.isSetNoSetReminderNotifyInApp();
        if ((this_present_noSetReminderNotifyInApp || that_present_noSetReminderNotifyInApp) && !(this_present_noSetReminderNotifyInApp && that_present_noSetReminderNotifyInApp && this.noSetReminderNotifyInApp == that2.noSetReminderNotifyInApp)) {
            return false;
        }
        boolean this_present_noSetRecipientSettingsStack = isSetNoSetRecipientSettingsStack();
        boolean that_present_noSetRecipientSettingsStack = that2.isSetNoSetRecipientSettingsStack();
        if ((this_present_noSetRecipientSettingsStack || that_present_noSetRecipientSettingsStack) && !(this_present_noSetRecipientSettingsStack && that_present_noSetRecipientSettingsStack && this.noSetRecipientSettingsStack == that2.noSetRecipientSettingsStack)) {
            return false;
        }
        boolean this_present_noCanMoveNote = isSetNoCanMoveNote();
        boolean that_present_noCanMoveNote = that2.isSetNoCanMoveNote();
        if ((this_present_noCanMoveNote || that_present_noCanMoveNote) && !(this_present_noCanMoveNote && that_present_noCanMoveNote && this.noCanMoveNote == that2.noCanMoveNote)) {
            return false;
        }
        // Reaching here means all 29 fields (26 booleans, 2 enums and 1 struct) passed their
        // presence and value checks.
        return true;
    }

    /**
     * Returns the held reference itself, so a caller that changes the returned struct also changes
     * this object's field. null means the field is absent.
     */
    public CanMoveRestrictions getCanMoveToContainerRestrictions() {
        return this.canMoveToContainerRestrictions;
    }

    /**
     * Returns null when the field is absent; this field has no separate presence flag to consult.
     */
    public SharedNotebookRestrictions getExpungeWhichSharedNotebookRestrictions() {
        return this.expungeWhichSharedNotebookRestrictions;
    }

    /**
     * Same contract as the expunge variant: null stands for absent, and any other value is the
     * enum that write sends as field 19.
     */
    public SharedNotebookRestrictions getUpdateWhichSharedNotebookRestrictions() {
        return this.updateWhichSharedNotebookRestrictions;
    }

    /**
     * Returns the stored value without checking presence. It is false if the field was never
     * assigned, and it is the last assigned value even after setNoCanMoveNoteIsSet(false) has
     * cleared the flag. Use isSetNoCanMoveNote to tell an unset field from an explicit false.
     */
    public boolean isNoCanMoveNote() {
        return this.noCanMoveNote;
    }

    /**
     * Like every boolean getter here, this ignores the presence slot; a field read from a stream
     * that lacked id 24 returns whatever this object held before read.
     */
    public boolean isNoChangeContact() {
        return this.noChangeContact;
    }

    public boolean isNoCreateNotes() {
        return this.noCreateNotes;
    }

    public boolean isNoCreateSharedNotebooks() {
        return this.noCreateSharedNotebooks;
    }

    public boolean isNoCreateTags() {
        return this.noCreateTags;
    }

    public boolean isNoEmailNotes() {
        return this.noEmailNotes;
    }

    public boolean isNoExpungeNotebook() {
        return this.noExpungeNotebook;
    }

    public boolean isNoExpungeNotes() {
        return this.noExpungeNotes;
    }

    public boolean isNoExpungeTags() {
        return this.noExpungeTags;
    }

    public boolean isNoPublishToBusinessLibrary() {
        return this.noPublishToBusinessLibrary;
    }

    public boolean isNoPublishToPublic() {
        return this.noPublishToPublic;
    }

    /**
     * A fresh instance returns false here while isSetNoReadNotes also returns false. Only after a
     * setter call or a read of field id 1 does a false from this getter mean an explicit false.
     */
    public boolean isNoReadNotes() {
        return this.noReadNotes;
    }

    public boolean isNoRenameNotebook() {
        return this.noRenameNotebook;
    }

    public boolean isNoSendMessageToRecipients() {
        return this.noSendMessageToRecipients;
    }

    public boolean isNoSetDefaultNotebook() {
        return this.noSetDefaultNotebook;
    }

    public boolean isNoSetInMyList() {
        return this.noSetInMyList;
    }

    public boolean isNoSetNotebookStack() {
        return this.noSetNotebookStack;
    }

    public boolean isNoSetParentTag() {
        return this.noSetParentTag;
    }

    public boolean isNoSetRecipientSettingsStack() {
        return this.noSetRecipientSettingsStack;
    }

    public boolean isNoSetReminderNotifyEmail() {
        return this.noSetReminderNotifyEmail;
    }

    public boolean isNoSetReminderNotifyInApp() {
        return this.noSetReminderNotifyInApp;
    }

    public boolean isNoShareNotes() {
        return this.noShareNotes;
    }

    public boolean isNoShareNotesWithBusiness() {
        return this.noShareNotesWithBusiness;
    }

    public boolean isNoUpdateNotebook() {
        return this.noUpdateNotebook;
    }

    public boolean isNoUpdateNotes() {
        return this.noUpdateNotes;
    }

    public boolean isNoUpdateTags() {
        return this.noUpdateTags;
    }

    /**
     * Presence of the struct field is only a non-null test, so
     * setCanMoveToContainerRestrictions(null) makes it absent.
     */
    public boolean isSetCanMoveToContainerRestrictions() {
        return this.canMoveToContainerRestrictions != null;
    }

    /**
     * True exactly when an enum value is held; read makes this true only when field 20 arrives
     * with type tag I32.
     */
    public boolean isSetExpungeWhichSharedNotebookRestrictions() {
        return this.expungeWhichSharedNotebookRestrictions != null;
    }

    /**
     * Slot 25 is the last in the 26-slot array. It belongs to field id 30, since ids 27 to 30 map
     * to slots 22 to 25, five below the id.
     */
    public boolean isSetNoCanMoveNote() {
        return this.__isset_vector[25];
    }

    /**
     * Slot 21 belongs to field id 24. Ids 21 to 24 map to slots 18 to 21, three below the id,
     * because ids 19 and 20 are enums without slots.
     */
    public boolean isSetNoChangeContact() {
        return this.__isset_vector[21];
    }

    /**
     * Slot 1 belongs to field id 2; for ids 1 to 18 the slot is the id minus one.
     */
    public boolean isSetNoCreateNotes() {
        return this.__isset_vector[1];
    }

    /**
     * Slot 17 belongs to field id 18, the last id in the run where the slot is the id minus one.
     */
    public boolean isSetNoCreateSharedNotebooks() {
        return this.__isset_vector[17];
    }

    /**
     * Slot 13 belongs to field id 14, which is 14 minus 1.
     */
    public boolean isSetNoCreateTags() {
        return this.__isset_vector[13];
    }

    /**
     * Slot 5 belongs to field id 6.
     */
    public boolean isSetNoEmailNotes() {
        return this.__isset_vector[5];
    }

    /**
     * Slot 8 belongs to field id 9.
     */
    public boolean isSetNoExpungeNotebook() {
        return this.__isset_vector[8];
    }

    /**
     * Slot 3 belongs to field id 4.
     */
    public boolean isSetNoExpungeNotes() {
        return this.__isset_vector[3];
    }

    /**
     * Slot 15 belongs to field id 16.
     */
    public boolean isSetNoExpungeTags() {
        return this.__isset_vector[15];
    }

    /**
     * Slot 12 belongs to field id 13.
     */
    public boolean isSetNoPublishToBusinessLibrary() {
        return this.__isset_vector[12];
    }

    /**
     * Slot 11 belongs to field id 12.
     */
    public boolean isSetNoPublishToPublic() {
        return this.__isset_vector[11];
    }

    /**
     * Slot 0 belongs to field id 1, the first entry in the presence array.
     */
    public boolean isSetNoReadNotes() {
        return this.__isset_vector[0];
    }

    /**
     * Slot 19 belongs to field id 22, three below the id.
     */
    public boolean isSetNoRenameNotebook() {
        return this.__isset_vector[19];
    }

    /**
     * Slot 6 belongs to field id 7.
     */
    public boolean isSetNoSendMessageToRecipients() {
        return this.__isset_vector[6];
    }

    /**
     * Slot 9 belongs to field id 10.
     */
    public boolean isSetNoSetDefaultNotebook() {
        return this.__isset_vector[9];
    }

    /**
     * Slot 20 belongs to field id 23, three below the id.
     */
    public boolean isSetNoSetInMyList() {
        return this.__isset_vector[20];
    }

    /**
     * Slot 10 belongs to field id 11.
     */
    public boolean isSetNoSetNotebookStack() {
        return this.__isset_vector[10];
    }

    /**
     * Slot 16 belongs to field id 17.
     */
    public boolean isSetNoSetParentTag() {
        return this.__isset_vector[16];
    }

    /**
     * Slot 24 belongs to field id 29, five below the id, since ids 19, 20 and 26 take no slot and
     * id 25 is unused.
     */
    public boolean isSetNoSetRecipientSettingsStack() {
        return this.__isset_vector[24];
    }

    /**
     * Slot 22 belongs to field id 27, the first boolean after the nested struct at id 26.
     */
    public boolean isSetNoSetReminderNotifyEmail() {
        return this.__isset_vector[22];
    }

    /**
     * Slot 23 belongs to field id 28.
     */
    public boolean isSetNoSetReminderNotifyInApp() {
        return this.__isset_vector[23];
    }

    /**
     * Slot 4 belongs to field id 5.
     */
    public boolean isSetNoShareNotes() {
        return this.__isset_vector[4];
    }

    /**
     * Slot 18 belongs to field id 21, the first boolean after the two enum fields. This is where
     * the gap between id and slot grows from one to three.
     */
    public boolean isSetNoShareNotesWithBusiness() {
        return this.__isset_vector[18];
    }

    /**
     * Slot 7 belongs to field id 8.
     */
    public boolean isSetNoUpdateNotebook() {
        return this.__isset_vector[7];
    }

    /**
     * Slot 2 belongs to field id 3.
     */
    public boolean isSetNoUpdateNotes() {
        return this.__isset_vector[2];
    }

    /**
     * Slot 14 belongs to field id 15.
     */
    public boolean isSetNoUpdateTags() {
        return this.__isset_vector[14];
    }

    /**
     * True exactly when an enum value is held; read makes this true only when field 19 arrives
     * with type tag I32.
     */
    public boolean isSetUpdateWhichSharedNotebookRestrictions() {
        return this.updateWhichSharedNotebookRestrictions != null;
    }

    /**
     * Reads fields until the stop marker, matching each one by id and expected type tag. A field
     * with an unknown id or an unexpected type is skipped rather than rejected. Fields missing
     * from the stream keep whatever this object already held, since nothing is reset first, and a
     * field id that repeats is overwritten by its last occurrence.
     */
    @Override
    public void read(TProtocol iprot) throws com.evernote.thrift.TException {
        // A null protocol fails here with NullPointerException before anything is read.
        Objects.requireNonNull(iprot);
        while (true) {
            // Each pass consumes one field header. The loop exits only at the stop marker or
            // through an exception raised by the protocol.
            TField field = iprot.readFieldBegin();
            byte type = field.type;
            // type 0 marks the end of the struct
            if (type == 0) {
                return;
            }
            // The order of the cases does not affect matching. The default branch sits between
            // cases 24 and 26 and ends in break, and so does every case, so no branch falls into
            // the next.
            switch (field.id) {
                case (short) 1:
                    // Tag 2 is Thrift's BOOL type. Any other tag on this id is skipped, which
                    // consumes its value so the next header is read from the right position.
                    if (type != 2) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        break;
                    } else {
                        // The value is stored and then the flag is raised, both only after
                        // readBool returns, so a read that throws leaves this field's presence as
                        // it was.
                        boolean value = iprot.readBool();
                        this.noReadNotes = value;
                        // Raising the flag is what makes write and equals see the field; assigning
                        // the value alone would leave it absent.
                        setNoReadNotesIsSet(true);
                        break;
                    }
                case (short) 2:
                    if (type != 2) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        break;
                    } else {
                        boolean value = iprot.readBool();
                        this.noCreateNotes = value;
                        setNoCreateNotesIsSet(true);
                        break;
                    }
                case (short) 3:
                    if (type != 2) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        break;
                    } else {
                        boolean value = iprot.readBool();
                        this.noUpdateNotes = value;
                        setNoUpdateNotesIsSet(true);
                        break;
                    }
                case (short) 4:
                    if (type != 2) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        break;
                    } else {
                        boolean value = iprot.readBool();
                        this.noExpungeNotes = value;
                        setNoExpungeNotesIsSet(true);
                        break;
                    }
                case (short) 5:
                    if (type != 2) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        break;
                    } else {
                        boolean value = iprot.readBool();
                        this.noShareNotes = value;
                        setNoShareNotesIsSet(true);
                        break;
                    }
                case (short) 6:
                    if (type != 2) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        break;
                    } else {
                        boolean value = iprot.readBool();
                        this.noEmailNotes = value;
                        setNoEmailNotesIsSet(true);
                        break;
                    }
                case (short) 7:
                    if (type != 2) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        break;
                    } else {
                        boolean value = iprot.readBool();
                        this.noSendMessageToRecipients = value;
                        setNoSendMessageToRecipientsIsSet(true);
                        break;
                    }
                case (short) 8:
                    if (type != 2) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        break;
                    } else {
                        boolean value = iprot.readBool();
                        this.noUpdateNotebook = value;
                        setNoUpdateNotebookIsSet(true);
                        break;
                    }
                case (short) 9:
                    if (type != 2) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        break;
                    } else {
                        boolean value = iprot.readBool();
                        this.noExpungeNotebook = value;
                        setNoExpungeNotebookIsSet(true);
                        break;
                    }
                case (short) 10:
                    if (type != 2) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        break;
                    } else {
                        boolean value = iprot.readBool();
                        this.noSetDefaultNotebook = value;
                        setNoSetDefaultNotebookIsSet(true);
                        break;
                    }
                case (short) 11:
                    if (type != 2) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        break;
                    } else {
                        boolean value = iprot.readBool();
                        this.noSetNotebookStack = value;
                        setNoSetNotebookStackIsSet(true);
                        break;
                    }
                case (short) 12:
                    if (type != 2) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        break;
                    } else {
                        boolean value = iprot.readBool();
                        this.noPublishToPublic = value;
                        setNoPublishToPublicIsSet(true);
                        break;
                    }
                case (short) 13:
                    if (type != 2) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        break;
                    } else {
                        boolean value = iprot.readBool();
                        this.noPublishToBusinessLibrary = value;
                        setNoPublishToBusinessLibraryIsSet(true);
                        break;
                    }
                case (short) 14:
                    if (type != 2) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        break;
                    } else {
                        boolean value = iprot.readBool();
                        this.noCreateTags = value;
                        setNoCreateTagsIsSet(true);
                        break;
                    }
                case (short) 15:
                    if (type != 2) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        break;
                    } else {
                        boolean value = iprot.readBool();
                        this.noUpdateTags = value;
                        setNoUpdateTagsIsSet(true);
                        break;
                    }
                case (short) 16:
                    if (type != 2) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        break;
                    } else {
                        boolean value = iprot.readBool();
                        this.noExpungeTags = value;
                        setNoExpungeTagsIsSet(true);
                        break;
                    }
                case (short) 17:
                    if (type != 2) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        break;
                    } else {
                        boolean value = iprot.readBool();
                        this.noSetParentTag = value;
                        setNoSetParentTagIsSet(true);
                        break;
                    }
                case (short) 18:
                    if (type != 2) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        break;
                    } else {
                        boolean value = iprot.readBool();
                        this.noCreateSharedNotebooks = value;
                        setNoCreateSharedNotebooksIsSet(true);
                        break;
                    }
                case (short) 19:
                    // Tag 8 is Thrift's I32 type, the only encoding accepted for this enum field.
                    if (type != 8) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        break;
                    } else {
                        // The integer is turned back into an enum by
                        // SharedNotebookRestrictions.findByValue. No flag is set, because presence
                        // here is the non-null reference.
                        this.updateWhichSharedNotebookRestrictions = SharedNotebookRestrictions.findByValue(
                                iprot.readI32());
                        break;
                    }
                case (short) 20:
                    if (type != 8) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        break;
                    } else {
                        // Same handling as field 19: the integer goes through findByValue and the
                        // result is stored directly.
                        this.expungeWhichSharedNotebookRestrictions = SharedNotebookRestrictions.findByValue(
                                iprot.readI32());
                        break;
                    }
                case (short) 21:
                    if (type != 2) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        break;
                    } else {
                        boolean value = iprot.readBool();
                        this.noShareNotesWithBusiness = value;
                        setNoShareNotesWithBusinessIsSet(true);
                        break;
                    }
                case (short) 22:
                    if (type != 2) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        break;
                    } else {
                        boolean value = iprot.readBool();
                        this.noRenameNotebook = value;
                        setNoRenameNotebookIsSet(true);
                        break;
                    }
                case (short) 23:
                    if (type != 2) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        break;
                    } else {
                        boolean value = iprot.readBool();
                        this.noSetInMyList = value;
                        setNoSetInMyListIsSet(true);
                        break;
                    }
                case (short) 24:
                    if (type != 2) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        break;
                    } else {
                        boolean value = iprot.readBool();
                        this.noChangeContact = value;
                        setNoChangeContactIsSet(true);
                        break;
                    }
                // Any id without a case, including 25 and any id above 30, is skipped according to
                // its declared type.
                default:
                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                    break;
                case (short) 26:
                    // Tag 12 is Thrift's STRUCT type.
                    if (type != 12) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        break;
                    } else {
                        // A fresh instance replaces any earlier value and is stored before its own
                        // read runs. If that nested read throws, this field still refers to the
                        // partly filled object.
                        CanMoveRestrictions canMoveRestrictions = new CanMoveRestrictions();
                        this.canMoveToContainerRestrictions = canMoveRestrictions;
                        // The nested read consumes the struct's fields through its own end marker,
                        // which leaves this loop at the next field header of the outer struct.
                        canMoveRestrictions.read(iprot);
                        break;
                    }
                case (short) 27:
                    if (type != 2) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        break;
                    } else {
                        boolean value = iprot.readBool();
                        this.noSetReminderNotifyEmail = value;
                        setNoSetReminderNotifyEmailIsSet(true);
                        break;
                    }
                case (short) 28:
                    if (type != 2) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        break;
                    } else {
                        boolean value = iprot.readBool();
                        this.noSetReminderNotifyInApp = value;
                        setNoSetReminderNotifyInAppIsSet(true);
                        break;
                    }
                case (short) 29:
                    if (type != 2) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        break;
                    } else {
                        boolean value = iprot.readBool();
                        this.noSetRecipientSettingsStack = value;
                        setNoSetRecipientSettingsStackIsSet(true);
                        break;
                    }
                // Field 30 is the highest id handled; anything above it falls into default.
                case (short) 30:
                    if (type != 2) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        break;
                    } else {
                        boolean value = iprot.readBool();
                        this.noCanMoveNote = value;
                        setNoCanMoveNoteIsSet(true);
                        break;
                    }
            }
        }
    }

    /**
     * Passing null makes the field absent; a non-null value is held by reference, not copied.
     */
    public void setCanMoveToContainerRestrictions(CanMoveRestrictions canMoveToContainerRestrictions) {
        this.canMoveToContainerRestrictions = canMoveToContainerRestrictions;
    }

    /**
     * Only false has an effect, clearing the field to null. true does nothing, since an object
     * field becomes present only by assigning a value.
     */
    public void setCanMoveToContainerRestrictionsIsSet(boolean value) {
        if (!value) {
            this.canMoveToContainerRestrictions = null;
        }
    }

    /**
     * Passing null makes field 20 absent, so write leaves it out.
     */
    public void setExpungeWhichSharedNotebookRestrictions(SharedNotebookRestrictions expungeWhichSharedNotebookRestrictions) {
        this.expungeWhichSharedNotebookRestrictions = expungeWhichSharedNotebookRestrictions;
    }

    /**
     * Only false has an effect, clearing the field to null.
     */
    public void setExpungeWhichSharedNotebookRestrictionsIsSet(boolean value) {
        if (!value) {
            this.expungeWhichSharedNotebookRestrictions = null;
        }
    }

    /**
     * Marks the field present even when the value is false, so write sends an explicit false for
     * it.
     */
    public void setNoCanMoveNote(boolean noCanMoveNote) {
        this.noCanMoveNote = noCanMoveNote;
        setNoCanMoveNoteIsSet(true);
    }

    /**
     * Clearing the flag does not reset the stored value. equals and write then ignore the field,
     * but isNoCanMoveNote still returns the old value.
     */
    public void setNoCanMoveNoteIsSet(boolean value) {
        this.__isset_vector[25] = value;
    }

    /**
     * Assigns the value and then raises slot 21 through the IsSet setter, so through these calls
     * the value and its flag stay in step.
     */
    public void setNoChangeContact(boolean noChangeContact) {
        this.noChangeContact = noChangeContact;
        setNoChangeContactIsSet(true);
    }

    public void setNoChangeContactIsSet(boolean value) {
        this.__isset_vector[21] = value;
    }

    /**
     * Like every boolean setter here, this marks presence as well as the value, so
     * setNoCreateNotes(false) makes field 2 appear as false on the wire.
     */
    public void setNoCreateNotes(boolean noCreateNotes) {
        this.noCreateNotes = noCreateNotes;
        setNoCreateNotesIsSet(true);
    }

    public void setNoCreateNotesIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public void setNoCreateSharedNotebooks(boolean noCreateSharedNotebooks) {
        this.noCreateSharedNotebooks = noCreateSharedNotebooks;
        setNoCreateSharedNotebooksIsSet(true);
    }

    public void setNoCreateSharedNotebooksIsSet(boolean value) {
        this.__isset_vector[17] = value;
    }

    public void setNoCreateTags(boolean noCreateTags) {
        this.noCreateTags = noCreateTags;
        setNoCreateTagsIsSet(true);
    }

    public void setNoCreateTagsIsSet(boolean value) {
        this.__isset_vector[13] = value;
    }

    public void setNoEmailNotes(boolean noEmailNotes) {
        this.noEmailNotes = noEmailNotes;
        setNoEmailNotesIsSet(true);
    }

    public void setNoEmailNotesIsSet(boolean value) {
        this.__isset_vector[5] = value;
    }

    public void setNoExpungeNotebook(boolean noExpungeNotebook) {
        this.noExpungeNotebook = noExpungeNotebook;
        setNoExpungeNotebookIsSet(true);
    }

    public void setNoExpungeNotebookIsSet(boolean value) {
        this.__isset_vector[8] = value;
    }

    public void setNoExpungeNotes(boolean noExpungeNotes) {
        this.noExpungeNotes = noExpungeNotes;
        setNoExpungeNotesIsSet(true);
    }

    public void setNoExpungeNotesIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public void setNoExpungeTags(boolean noExpungeTags) {
        this.noExpungeTags = noExpungeTags;
        setNoExpungeTagsIsSet(true);
    }

    public void setNoExpungeTagsIsSet(boolean value) {
        this.__isset_vector[15] = value;
    }

    public void setNoPublishToBusinessLibrary(boolean noPublishToBusinessLibrary) {
        this.noPublishToBusinessLibrary = noPublishToBusinessLibrary;
        setNoPublishToBusinessLibraryIsSet(true);
    }

    public void setNoPublishToBusinessLibraryIsSet(boolean value) {
        this.__isset_vector[12] = value;
    }

    public void setNoPublishToPublic(boolean noPublishToPublic) {
        this.noPublishToPublic = noPublishToPublic;
        setNoPublishToPublicIsSet(true);
    }

    public void setNoPublishToPublicIsSet(boolean value) {
        this.__isset_vector[11] = value;
    }

    /**
     * Assigns the value and then raises slot 0; clearing that slot later needs
     * setNoReadNotesIsSet(false).
     */
    public void setNoReadNotes(boolean noReadNotes) {
        this.noReadNotes = noReadNotes;
        setNoReadNotesIsSet(true);
    }

    /**
     * Writes slot 0 directly; this method and isSetNoReadNotes must use the same index.
     */
    public void setNoReadNotesIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setNoRenameNotebook(boolean noRenameNotebook) {
        this.noRenameNotebook = noRenameNotebook;
        setNoRenameNotebookIsSet(true);
    }

    public void setNoRenameNotebookIsSet(boolean value) {
        this.__isset_vector[19] = value;
    }

    public void setNoSendMessageToRecipients(boolean noSendMessageToRecipients) {
        this.noSendMessageToRecipients = noSendMessageToRecipients;
        setNoSendMessageToRecipientsIsSet(true);
    }

    public void setNoSendMessageToRecipientsIsSet(boolean value) {
        this.__isset_vector[6] = value;
    }

    public void setNoSetDefaultNotebook(boolean noSetDefaultNotebook) {
        this.noSetDefaultNotebook = noSetDefaultNotebook;
        setNoSetDefaultNotebookIsSet(true);
    }

    public void setNoSetDefaultNotebookIsSet(boolean value) {
        this.__isset_vector[9] = value;
    }

    public void setNoSetInMyList(boolean noSetInMyList) {
        this.noSetInMyList = noSetInMyList;
        setNoSetInMyListIsSet(true);
    }

    public void setNoSetInMyListIsSet(boolean value) {
        this.__isset_vector[20] = value;
    }

    public void setNoSetNotebookStack(boolean noSetNotebookStack) {
        this.noSetNotebookStack = noSetNotebookStack;
        setNoSetNotebookStackIsSet(true);
    }

    public void setNoSetNotebookStackIsSet(boolean value) {
        this.__isset_vector[10] = value;
    }

    public void setNoSetParentTag(boolean noSetParentTag) {
        this.noSetParentTag = noSetParentTag;
        setNoSetParentTagIsSet(true);
    }

    public void setNoSetParentTagIsSet(boolean value) {
        this.__isset_vector[16] = value;
    }

    public void setNoSetRecipientSettingsStack(boolean noSetRecipientSettingsStack) {
        this.noSetRecipientSettingsStack = noSetRecipientSettingsStack;
        setNoSetRecipientSettingsStackIsSet(true);
    }

    public void setNoSetRecipientSettingsStackIsSet(boolean value) {
        this.__isset_vector[24] = value;
    }

    public void setNoSetReminderNotifyEmail(boolean noSetReminderNotifyEmail) {
        this.noSetReminderNotifyEmail = noSetReminderNotifyEmail;
        setNoSetReminderNotifyEmailIsSet(true);
    }

    public void setNoSetReminderNotifyEmailIsSet(boolean value) {
        this.__isset_vector[22] = value;
    }

    public void setNoSetReminderNotifyInApp(boolean noSetReminderNotifyInApp) {
        this.noSetReminderNotifyInApp = noSetReminderNotifyInApp;
        setNoSetReminderNotifyInAppIsSet(true);
    }

    public void setNoSetReminderNotifyInAppIsSet(boolean value) {
        this.__isset_vector[23] = value;
    }

    public void setNoShareNotes(boolean noShareNotes) {
        this.noShareNotes = noShareNotes;
        setNoShareNotesIsSet(true);
    }

    public void setNoShareNotesIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public void setNoShareNotesWithBusiness(boolean noShareNotesWithBusiness) {
        this.noShareNotesWithBusiness = noShareNotesWithBusiness;
        setNoShareNotesWithBusinessIsSet(true);
    }

    public void setNoShareNotesWithBusinessIsSet(boolean value) {
        this.__isset_vector[18] = value;
    }

    public void setNoUpdateNotebook(boolean noUpdateNotebook) {
        this.noUpdateNotebook = noUpdateNotebook;
        setNoUpdateNotebookIsSet(true);
    }

    public void setNoUpdateNotebookIsSet(boolean value) {
        this.__isset_vector[7] = value;
    }

    public void setNoUpdateNotes(boolean noUpdateNotes) {
        this.noUpdateNotes = noUpdateNotes;
        setNoUpdateNotesIsSet(true);
    }

    public void setNoUpdateNotesIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public void setNoUpdateTags(boolean noUpdateTags) {
        this.noUpdateTags = noUpdateTags;
        setNoUpdateTagsIsSet(true);
    }

    public void setNoUpdateTagsIsSet(boolean value) {
        this.__isset_vector[14] = value;
    }

    /**
     * Passing null makes field 19 absent; otherwise the enum is held and written as its integer
     * value.
     */
    public void setUpdateWhichSharedNotebookRestrictions(SharedNotebookRestrictions updateWhichSharedNotebookRestrictions) {
        this.updateWhichSharedNotebookRestrictions = updateWhichSharedNotebookRestrictions;
    }

    /**
     * Only false has an effect, clearing the field to null.
     */
    public void setUpdateWhichSharedNotebookRestrictionsIsSet(boolean value) {
        if (!value) {
            this.updateWhichSharedNotebookRestrictions = null;
        }
    }

    /**
     * Writes only present fields, in ascending id order, then the end marker. An absent boolean is
     * left out rather than written as false. oprot must also be an TBinaryProtocol, since each boolean and the
     * end marker go through a cast to it. Any other type throws ClassCastException, even when no
     * field is present. A null oprot throws NullPointerException first.
     */
    @Override
    public void write(TProtocol oprot) throws com.evernote.thrift.TException {
        Objects.requireNonNull(oprot);

        // The ascending-id order comes from the order of these blocks, not from the descriptors,
        // so reordering the blocks changes the bytes produced.
        if (isSetNoReadNotes()) {
            oprot.writeFieldBegin(NO_READ_NOTES_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte(this.noReadNotes ? (byte) 1 : 0);
        }
        if (isSetNoCreateNotes()) {
            oprot.writeFieldBegin(NO_CREATE_NOTES_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte(this.noCreateNotes ? (byte) 1 : 0);
        }
        if (isSetNoUpdateNotes()) {
            oprot.writeFieldBegin(NO_UPDATE_NOTES_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte(this.noUpdateNotes ? (byte) 1 : 0);
        }
        if (isSetNoExpungeNotes()) {
            oprot.writeFieldBegin(NO_EXPUNGE_NOTES_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte(this.noExpungeNotes ? (byte) 1 : 0);
        }
        if (isSetNoShareNotes()) {
            oprot.writeFieldBegin(NO_SHARE_NOTES_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte(this.noShareNotes ? (byte) 1 : 0);
        }
        if (isSetNoEmailNotes()) {
            oprot.writeFieldBegin(NO_EMAIL_NOTES_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte(this.noEmailNotes ? (byte) 1 : 0);
        }
        if (isSetNoSendMessageToRecipients()) {
            oprot.writeFieldBegin(NO_SEND_MESSAGE_TO_RECIPIENTS_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte(this.noSendMessageToRecipients ? (byte) 1 : 0);
        }
        if (isSetNoUpdateNotebook()) {
            oprot.writeFieldBegin(NO_UPDATE_NOTEBOOK_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte(this.noUpdateNotebook ? (byte) 1 : 0);
        }
        if (isSetNoExpungeNotebook()) {
            oprot.writeFieldBegin(NO_EXPUNGE_NOTEBOOK_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte(this.noExpungeNotebook ? (byte) 1 : 0);
        }
        if (isSetNoSetDefaultNotebook()) {
            oprot.writeFieldBegin(NO_SET_DEFAULT_NOTEBOOK_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte(this.noSetDefaultNotebook ? (byte) 1 : 0);
        }
        if (isSetNoSetNotebookStack()) {
            oprot.writeFieldBegin(NO_SET_NOTEBOOK_STACK_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte(this.noSetNotebookStack ? (byte) 1 : 0);
        }
        if (isSetNoPublishToPublic()) {
            oprot.writeFieldBegin(NO_PUBLISH_TO_PUBLIC_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte(this.noPublishToPublic ? (byte) 1 : 0);
        }
        if (isSetNoPublishToBusinessLibrary()) {
            oprot.writeFieldBegin(NO_PUBLISH_TO_BUSINESS_LIBRARY_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte(this.noPublishToBusinessLibrary ? (byte) 1 : 0);
        }
        if (isSetNoCreateTags()) {
            oprot.writeFieldBegin(NO_CREATE_TAGS_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte(this.noCreateTags ? (byte) 1 : 0);
        }
        if (isSetNoUpdateTags()) {
            oprot.writeFieldBegin(NO_UPDATE_TAGS_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte(this.noUpdateTags ? (byte) 1 : 0);
        }
        if (isSetNoExpungeTags()) {
            oprot.writeFieldBegin(NO_EXPUNGE_TAGS_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte(this.noExpungeTags ? (byte) 1 : 0);
        }
        if (isSetNoSetParentTag()) {
            oprot.writeFieldBegin(NO_SET_PARENT_TAG_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte(this.noSetParentTag ? (byte) 1 : 0);
        }
        if (isSetNoCreateSharedNotebooks()) {
            oprot.writeFieldBegin(NO_CREATE_SHARED_NOTEBOOKS_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte(this.noCreateSharedNotebooks ? (byte) 1 : 0);
        }
        // Enum fields go out through writeI32 with the enum's integer value, the form that read
        // passes to findByValue.
        if (isSetUpdateWhichSharedNotebookRestrictions()) {
            oprot.writeFieldBegin(UPDATE_WHICH_SHARED_NOTEBOOK_RESTRICTIONS_FIELD_DESC);
            // The presence test above guarantees a non-null reference here, so getValue is never
            // called on null.
            oprot.writeI32(this.updateWhichSharedNotebookRestrictions.getValue());
        }
        if (isSetExpungeWhichSharedNotebookRestrictions()) {
            oprot.writeFieldBegin(EXPUNGE_WHICH_SHARED_NOTEBOOK_RESTRICTIONS_FIELD_DESC);
            oprot.writeI32(this.expungeWhichSharedNotebookRestrictions.getValue());
        }
        if (isSetNoShareNotesWithBusiness()) {
            oprot.writeFieldBegin(NO_SHARE_NOTES_WITH_BUSINESS_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte(this.noShareNotesWithBusiness ? (byte) 1 : 0);
        }
        if (isSetNoRenameNotebook()) {
            oprot.writeFieldBegin(NO_RENAME_NOTEBOOK_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte(this.noRenameNotebook ? (byte) 1 : 0);
        }
        if (isSetNoSetInMyList()) {
            oprot.writeFieldBegin(NO_SET_IN_MY_LIST_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte(this.noSetInMyList ? (byte) 1 : 0);
        }
        if (isSetNoChangeContact()) {
            oprot.writeFieldBegin(NO_CHANGE_CONTACT_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte(this.noChangeContact ? (byte) 1 : 0);
        }
        // The nested struct writes itself to the same protocol right after its field header.
        if (isSetCanMoveToContainerRestrictions()) {
            oprot.writeFieldBegin(CAN_MOVE_TO_CONTAINER_RESTRICTIONS_FIELD_DESC);
            this.canMoveToContainerRestrictions.write(oprot);
        }
        if (isSetNoSetReminderNotifyEmail()) {
            oprot.writeFieldBegin(NO_SET_REMINDER_NOTIFY_EMAIL_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte(this.noSetReminderNotifyEmail ? (byte) 1 : 0);
        }
        if (isSetNoSetReminderNotifyInApp()) {
            oprot.writeFieldBegin(NO_SET_REMINDER_NOTIFY_IN_APP_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte(this.noSetReminderNotifyInApp ? (byte) 1 : 0);
        }
        if (isSetNoSetRecipientSettingsStack()) {
            oprot.writeFieldBegin(NO_SET_RECIPIENT_SETTINGS_STACK_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte(this.noSetRecipientSettingsStack ? (byte) 1 : 0);
        }
        // Field 30 is the last one written, just before the end marker.
        if (isSetNoCanMoveNote()) {
            oprot.writeFieldBegin(NO_CAN_MOVE_NOTE_FIELD_DESC);
            ((TBinaryProtocol) oprot).writeByte(this.noCanMoveNote ? (byte) 1 : 0);
        }
        // end-of-struct marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    /**
     * Copies presence flags and all values from other, and a null other throws
     * NullPointerException at the array copy. Enum references are assigned directly, while the
     * nested struct gets a new CanMoveRestrictions built from other's.
     */
    public SharingRestrictions(SharingRestrictions other) {
        // Copies all 26 presence slots in one step, so each copied boolean keeps exactly its
        // source's present or absent state, including stored values whose flag was cleared.
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.noReadNotes = other.noReadNotes;
        this.noCreateNotes = other.noCreateNotes;
        this.noUpdateNotes = other.noUpdateNotes;
        this.noExpungeNotes = other.noExpungeNotes;
        this.noShareNotes = other.noShareNotes;
        this.noEmailNotes = other.noEmailNotes;
        this.noSendMessageToRecipients = other.noSendMessageToRecipients;
        this.noUpdateNotebook = other.noUpdateNotebook;
        this.noExpungeNotebook = other.noExpungeNotebook;
        this.noSetDefaultNotebook = other.noSetDefaultNotebook;
        this.noSetNotebookStack = other.noSetNotebookStack;
        this.noPublishToPublic = other.noPublishToPublic;
        this.noPublishToBusinessLibrary = other.noPublishToBusinessLibrary;
        this.noCreateTags = other.noCreateTags;
        this.noUpdateTags = other.noUpdateTags;
        this.noExpungeTags = other.noExpungeTags;
        this.noSetParentTag = other.noSetParentTag;
        this.noCreateSharedNotebooks = other.noCreateSharedNotebooks;
        // Guarded by presence, so an absent source leaves this field null, which is the same state
        // a plain assignment of null would give.
        if (other.isSetUpdateWhichSharedNotebookRestrictions()) {
            this.updateWhichSharedNotebookRestrictions = other.updateWhichSharedNotebookRestrictions;
        }
        if (other.isSetExpungeWhichSharedNotebookRestrictions()) {
            this.expungeWhichSharedNotebookRestrictions = other.expungeWhichSharedNotebookRestrictions;
        }
        this.noShareNotesWithBusiness = other.noShareNotesWithBusiness;
        this.noRenameNotebook = other.noRenameNotebook;
        this.noSetInMyList = other.noSetInMyList;
        this.noChangeContact = other.noChangeContact;
        // A new instance is built rather than sharing the reference, so the two objects hold
        // different CanMoveRestrictions instances.
        if (other.isSetCanMoveToContainerRestrictions()) {
            this.canMoveToContainerRestrictions = new CanMoveRestrictions(other.canMoveToContainerRestrictions);
        }
        this.noSetReminderNotifyEmail = other.noSetReminderNotifyEmail;
        this.noSetReminderNotifyInApp = other.noSetReminderNotifyInApp;
        this.noSetRecipientSettingsStack = other.noSetRecipientSettingsStack;
        this.noCanMoveNote = other.noCanMoveNote;
    }

    /**
     * Returns the same constant for every instance, so any two objects that equals accepts also
     * share a hash code.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
