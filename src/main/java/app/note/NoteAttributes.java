/*
 * Holds a note's attributes: dates, coordinates, origin strings, reminder times, editor ids, file
 * and camera details, and nested ApplicationData. It reads and writes them as a Thrift struct with
 * field ids 1 to 24. String and struct fields count as unset while null. Each of the thirteen
 * primitive fields has a slot in a shared flag array that its setter, read and the IsSet setters
 * change. equals, hashCode and write all go by those null tests and flags, so a primitive's stored
 * number matters only while its flag is raised.
 */
package app.note;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;
import java.util.Objects;

/**
 * A note's attributes: dates, place, origin, reminder times, content class and application data. Each field may be unset.
 */
public class NoteAttributes implements TBase<NoteAttributes>, Serializable {
    /**
     * Each descriptor gives the field's name, wire type and id for writeFieldBegin. read ignores
     * the name and matches on id and type alone.
     */
    private static final TField SUBJECT_DATE_FIELD_DESC = new TField("subjectDate", TType.I64, (short) 1);
    private static final TField LATITUDE_FIELD_DESC = new TField("latitude", TType.DOUBLE, (short) 2);
    private static final TField LONGITUDE_FIELD_DESC = new TField("longitude", TType.DOUBLE, (short) 3);
    private static final TField ALTITUDE_FIELD_DESC = new TField("altitude", TType.DOUBLE, (short) 4);
    private static final TField AUTHOR_FIELD_DESC = new TField("author", TType.STRING, (short) 5);
    private static final TField SOURCE_FIELD_DESC = new TField("source", TType.STRING, (short) 6);
    private static final TField SOURCE_U_R_L_FIELD_DESC = new TField("sourceURL", TType.STRING, (short) 7);
    private static final TField SOURCE_APPLICATION_FIELD_DESC = new TField("sourceApplication", TType.STRING, (short) 8);
    private static final TField SHARE_DATE_FIELD_DESC = new TField("shareDate", TType.I64, (short) 9);
    private static final TField REMINDER_ORDER_FIELD_DESC = new TField("reminderOrder", TType.I64, (short) 10);
    private static final TField REMINDER_DONE_TIME_FIELD_DESC = new TField("reminderDoneTime", TType.I64, (short) 11);
    private static final TField REMINDER_TIME_FIELD_DESC = new TField("reminderTime", TType.I64, (short) 12);
    private static final TField PLACE_NAME_FIELD_DESC = new TField("placeName", TType.STRING, (short) 13);
    private static final TField CONTENT_CLASS_FIELD_DESC = new TField("contentClass", TType.STRING, (short) 14);
    /**
     * Field 15 is a nested struct. Its body is ApplicationData's own fields followed by that
     * struct's stop byte.
     */
    private static final TField APPLICATION_DATA_FIELD_DESC = new TField("applicationData", TType.STRUCT, (short) 15);
    private static final TField CREATOR_ID_FIELD_DESC = new TField("creatorId", TType.I32, (short) 16);
    private static final TField LAST_EDITOR_ID_FIELD_DESC = new TField("lastEditorId", TType.I32, (short) 17);
    private static final TField CONFLICT_SOURCE_NOTE_GUID_FIELD_DESC = new TField("conflictSourceNoteGuid", TType.STRING, (short) 18);
    private static final TField NOTE_TITLE_QUALITY_FIELD_DESC = new TField("noteTitleQuality", TType.I32, (short) 19);
    private static final TField FILE_NAME_FIELD_DESC = new TField("fileName", TType.STRING, (short) 20);
    private static final TField ATTACHMENT_FIELD_DESC = new TField("attachment", TType.BOOL, (short) 21);
    private static final TField CAMERA_MAKE_FIELD_DESC = new TField("cameraMake", TType.STRING, (short) 22);
    private static final TField CAMERA_MODEL_FIELD_DESC = new TField("cameraModel", TType.STRING, (short) 23);
    private static final TField FORMER_SERVICE_LEVEL_FIELD_DESC = new TField("formerServiceLevel", TType.I32, (short) 24);

    /**
     * One flag per primitive field, by slot: 0 subjectDate, 1 latitude, 2 longitude, 3 altitude, 4
     * shareDate, 5 reminderOrder, 6 reminderDoneTime, 7 reminderTime, 8 creatorId, 9 lastEditorId,
     * 10 noteTitleQuality, 11 attachment, 12 formerServiceLevel. Adding a primitive field needs a
     * new slot and a larger array.
     */
    private boolean[] isSet = new boolean[13];
    /**
     * Primitive values start at 0, 0.0 or false, and these defaults carry no meaning until the
     * matching flag is set.
     */
    private long subjectDate;
    private double latitude;
    private double longitude;
    private double altitude;
    private String author;
    private String source;
    private String sourceURL;
    private String sourceApplication;
    private long shareDate;
    private long reminderOrder;
    private long reminderDoneTime;
    private long reminderTime;
    private String placeName;
    private String contentClass;
    /**
     * Unset while null. When set, it is written as nested struct field 15.
     */
    private ApplicationData applicationData;
    private int creatorId;
    private int lastEditorId;
    private String conflictSourceNoteGuid;
    private int noteTitleQuality;
    private String fileName;
    private boolean attachment;
    private String cameraMake;
    private String cameraModel;
    private int formerServiceLevel;

    public NoteAttributes() {
    }

    public NoteAttributes(NoteAttributes other) {
        // Cloning the flags keeps the copy's set state separate from the original's, so a setter
        // on one does not flag the other.
        this.isSet = other.isSet.clone();
        this.subjectDate = other.subjectDate;
        this.latitude = other.latitude;
        this.longitude = other.longitude;
        this.altitude = other.altitude;
        this.author = other.author;
        this.source = other.source;
        this.sourceURL = other.sourceURL;
        this.sourceApplication = other.sourceApplication;
        this.shareDate = other.shareDate;
        this.reminderOrder = other.reminderOrder;
        this.reminderDoneTime = other.reminderDoneTime;
        this.reminderTime = other.reminderTime;
        this.placeName = other.placeName;
        this.contentClass = other.contentClass;
        // ApplicationData is copied through its own copy constructor, so the copy gets fresh
        // collections instead of sharing the original's set and map. Every other field is a
        // primitive, a string or null, so plain assignment copies it.
        this.applicationData = other.applicationData == null ? null : new ApplicationData(other.applicationData);
        this.creatorId = other.creatorId;
        this.lastEditorId = other.lastEditorId;
        this.conflictSourceNoteGuid = other.conflictSourceNoteGuid;
        this.noteTitleQuality = other.noteTitleQuality;
        this.fileName = other.fileName;
        this.attachment = other.attachment;
        this.cameraMake = other.cameraMake;
        this.cameraModel = other.cameraModel;
        this.formerServiceLevel = other.formerServiceLevel;
    }

    public long getSubjectDate() {
        return subjectDate;
    }

    public void setSubjectDate(long subjectDate) {
        this.subjectDate = subjectDate;
        // Each primitive setter stores the value and raises its flag, so even 0 counts as set and
        // will be written.
        isSet[0] = true;
    }

    public boolean isSetSubjectDate() {
        return isSet[0];
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
        // Latitude, longitude and altitude each have their own flag, so any one of them can be set
        // without the others.
        isSet[1] = true;
    }

    public boolean isSetLatitude() {
        return isSet[1];
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
        isSet[2] = true;
    }

    public boolean isSetLongitude() {
        return isSet[2];
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
        isSet[3] = true;
    }

    public boolean isSetAltitude() {
        return isSet[3];
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public boolean isSetAuthor() {
        return author != null;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isSetSource() {
        return source != null;
    }

    public String getSourceURL() {
        return sourceURL;
    }

    public void setSourceURL(String sourceURL) {
        this.sourceURL = sourceURL;
    }

    public boolean isSetSourceURL() {
        return sourceURL != null;
    }

    public String getSourceApplication() {
        return sourceApplication;
    }

    public void setSourceApplication(String sourceApplication) {
        this.sourceApplication = sourceApplication;
    }

    public boolean isSetSourceApplication() {
        return sourceApplication != null;
    }

    public long getShareDate() {
        return shareDate;
    }

    public void setShareDate(long shareDate) {
        this.shareDate = shareDate;
        isSet[4] = true;
    }

    public boolean isSetShareDate() {
        return isSet[4];
    }

    public long getReminderOrder() {
        return reminderOrder;
    }

    public void setReminderOrder(long reminderOrder) {
        this.reminderOrder = reminderOrder;
        isSet[5] = true;
    }

    public boolean isSetReminderOrder() {
        return isSet[5];
    }

    /**
     * Changes only the flag and leaves the stored number in place. Clearing it makes equals,
     * hashCode and write ignore that number. Setting it to true exposes whatever value is stored,
     * which is 0 if none was ever set.
     */
    public void setReminderOrderIsSet(boolean value) {
        isSet[5] = value;
    }

    public long getReminderDoneTime() {
        return reminderDoneTime;
    }

    public void setReminderDoneTime(long reminderDoneTime) {
        this.reminderDoneTime = reminderDoneTime;
        isSet[6] = true;
    }

    public boolean isSetReminderDoneTime() {
        return isSet[6];
    }

    /**
     * Clears or raises slot 6 without touching reminderDoneTime, with the same effects as for
     * reminderOrder.
     */
    public void setReminderDoneTimeIsSet(boolean value) {
        isSet[6] = value;
    }

    public long getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(long reminderTime) {
        this.reminderTime = reminderTime;
        isSet[7] = true;
    }

    public boolean isSetReminderTime() {
        return isSet[7];
    }

    /**
     * Clears or raises slot 7 without touching reminderTime.
     */
    public void setReminderTimeIsSet(boolean value) {
        isSet[7] = value;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public boolean isSetPlaceName() {
        return placeName != null;
    }

    public String getContentClass() {
        return contentClass;
    }

    public void setContentClass(String contentClass) {
        this.contentClass = contentClass;
    }

    public boolean isSetContentClass() {
        return contentClass != null;
    }

    public ApplicationData getApplicationData() {
        return applicationData;
    }

    public void setApplicationData(ApplicationData applicationData) {
        // The object is kept by reference, not copied, so later changes made through the caller's
        // reference show up here and in write.
        this.applicationData = applicationData;
    }

    public boolean isSetApplicationData() {
        return applicationData != null;
    }

    public int getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
        // creatorId 0 with its flag set is written, while an unset creatorId is left out.
        isSet[8] = true;
    }

    public boolean isSetCreatorId() {
        return isSet[8];
    }

    public int getLastEditorId() {
        return lastEditorId;
    }

    public void setLastEditorId(int lastEditorId) {
        this.lastEditorId = lastEditorId;
        isSet[9] = true;
    }

    public boolean isSetLastEditorId() {
        return isSet[9];
    }

    public String getConflictSourceNoteGuid() {
        return conflictSourceNoteGuid;
    }

    public void setConflictSourceNoteGuid(String conflictSourceNoteGuid) {
        this.conflictSourceNoteGuid = conflictSourceNoteGuid;
    }

    public boolean isSetConflictSourceNoteGuid() {
        return conflictSourceNoteGuid != null;
    }

    public int getNoteTitleQuality() {
        return noteTitleQuality;
    }

    public void setNoteTitleQuality(int noteTitleQuality) {
        this.noteTitleQuality = noteTitleQuality;
        isSet[10] = true;
    }

    public boolean isSetNoteTitleQuality() {
        return isSet[10];
    }

    /**
     * Clears or raises slot 10 without touching noteTitleQuality.
     */
    public void setNoteTitleQualityIsSet(boolean value) {
        isSet[10] = value;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isSetFileName() {
        return fileName != null;
    }

    public boolean isAttachment() {
        return attachment;
    }

    public void setAttachment(boolean attachment) {
        this.attachment = attachment;
        // The flag separates an explicit false from an attachment value that was never given.
        isSet[11] = true;
    }

    public boolean isSetAttachment() {
        return isSet[11];
    }

    public String getCameraMake() {
        return cameraMake;
    }

    public void setCameraMake(String cameraMake) {
        this.cameraMake = cameraMake;
    }

    public boolean isSetCameraMake() {
        return cameraMake != null;
    }

    public String getCameraModel() {
        return cameraModel;
    }

    public void setCameraModel(String cameraModel) {
        this.cameraModel = cameraModel;
    }

    public boolean isSetCameraModel() {
        return cameraModel != null;
    }

    public int getFormerServiceLevel() {
        return formerServiceLevel;
    }

    public void setFormerServiceLevel(int formerServiceLevel) {
        this.formerServiceLevel = formerServiceLevel;
        // Slot 12 is the last of the thirteen flags.
        isSet[12] = true;
    }

    public boolean isSetFormerServiceLevel() {
        return isSet[12];
    }


    @Override
    public boolean equals(Object that) {
        if (!(that instanceof NoteAttributes)) {
            return false;
        }
        NoteAttributes other = (NoteAttributes) that;
        // A primitive field matches when both flags are clear, or when both are set and the values
        // are equal. One set and one clear never match: subjectDate set to 0 differs from an unset
        // subjectDate.
        if (isSetSubjectDate() != other.isSetSubjectDate() || (isSetSubjectDate() && subjectDate != other.subjectDate)) {
            return false;
        }
        // Doubles are compared with the primitive != operator rather than Double.equals.
        if (isSetLatitude() != other.isSetLatitude() || (isSetLatitude() && latitude != other.latitude)) {
            return false;
        }
        if (isSetLongitude() != other.isSetLongitude() || (isSetLongitude() && longitude != other.longitude)) {
            return false;
        }
        if (isSetAltitude() != other.isSetAltitude() || (isSetAltitude() && altitude != other.altitude)) {
            return false;
        }
        // String fields use Objects.equals, which treats two nulls as equal. Here null does the
        // job the flag does for primitives.
        if (!Objects.equals(author, other.author)) {
            return false;
        }
        if (!Objects.equals(source, other.source)) {
            return false;
        }
        if (!Objects.equals(sourceURL, other.sourceURL)) {
            return false;
        }
        if (!Objects.equals(sourceApplication, other.sourceApplication)) {
            return false;
        }
        if (isSetShareDate() != other.isSetShareDate() || (isSetShareDate() && shareDate != other.shareDate)) {
            return false;
        }
        // With a reminder flag cleared on both sides, any leftover reminder numbers are not
        // compared.
        if (isSetReminderOrder() != other.isSetReminderOrder() || (isSetReminderOrder() && reminderOrder != other.reminderOrder)) {
            return false;
        }
        if (isSetReminderDoneTime() != other.isSetReminderDoneTime() || (isSetReminderDoneTime() && reminderDoneTime != other.reminderDoneTime)) {
            return false;
        }
        if (isSetReminderTime() != other.isSetReminderTime() || (isSetReminderTime() && reminderTime != other.reminderTime)) {
            return false;
        }
        if (!Objects.equals(placeName, other.placeName)) {
            return false;
        }
        if (!Objects.equals(contentClass, other.contentClass)) {
            return false;
        }
        // ApplicationData compares by its own equals, so two notes whose key sets or maps are
        // equal match even when the nested objects are different instances.
        if (!Objects.equals(applicationData, other.applicationData)) {
            return false;
        }
        if (isSetCreatorId() != other.isSetCreatorId() || (isSetCreatorId() && creatorId != other.creatorId)) {
            return false;
        }
        if (isSetLastEditorId() != other.isSetLastEditorId() || (isSetLastEditorId() && lastEditorId != other.lastEditorId)) {
            return false;
        }
        if (!Objects.equals(conflictSourceNoteGuid, other.conflictSourceNoteGuid)) {
            return false;
        }
        if (isSetNoteTitleQuality() != other.isSetNoteTitleQuality() || (isSetNoteTitleQuality() && noteTitleQuality != other.noteTitleQuality)) {
            return false;
        }
        if (!Objects.equals(fileName, other.fileName)) {
            return false;
        }
        if (isSetAttachment() != other.isSetAttachment() || (isSetAttachment() && attachment != other.attachment)) {
            return false;
        }
        if (!Objects.equals(cameraMake, other.cameraMake)) {
            return false;
        }
        if (!Objects.equals(cameraModel, other.cameraModel)) {
            return false;
        }
        if (isSetFormerServiceLevel() != other.isSetFormerServiceLevel() || (isSetFormerServiceLevel() && formerServiceLevel != other.formerServiceLevel)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each primitive enters the hash only while its flag is set, and as null otherwise. This
        // keeps the hash in line with equals when a value is left behind by an IsSet setter:
        // reminderTime 500 with its flag cleared hashes the same as an instance that never set
        // reminderTime.
        return Objects.hash(isSet[0] ? subjectDate : null, isSet[1] ? latitude : null, isSet[2] ? longitude : null, isSet[3] ? altitude : null, author, source, sourceURL, sourceApplication, isSet[4] ? shareDate : null, isSet[5] ? reminderOrder : null, isSet[6] ? reminderDoneTime : null, isSet[7] ? reminderTime : null, placeName, contentClass, applicationData, isSet[8] ? creatorId : null, isSet[9] ? lastEditorId : null, conflictSourceNoteGuid, isSet[10] ? noteTitleQuality : null, fileName, isSet[11] ? attachment : null, cameraMake, cameraModel, isSet[12] ? formerServiceLevel : null);
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        Objects.requireNonNull(protocol);
        // Fields are read until the stop marker. read does not clear existing fields first, so any
        // field absent from the stream keeps the value and flag it had before the call.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
            case 1:
                if (field.type != TType.I64) {
                    // A known id with an unexpected wire type is skipped as a whole value and
                    // leaves the field and its flag unchanged. Every case below follows this
                    // pattern.
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.subjectDate = protocol.readI64();
                // The flag is raised together with the value, so a decoded date is written back by
                // write.
                isSet[0] = true;
                break;
            case 2:
                if (field.type != TType.DOUBLE) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                // Latitude, longitude and altitude are read as 8-byte doubles, and each raises
                // only its own slot.
                this.latitude = protocol.readDouble();
                isSet[1] = true;
                break;
            case 3:
                if (field.type != TType.DOUBLE) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.longitude = protocol.readDouble();
                isSet[2] = true;
                break;
            case 4:
                if (field.type != TType.DOUBLE) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.altitude = protocol.readDouble();
                isSet[3] = true;
                break;
            case 5:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.author = protocol.readString();
                break;
            case 6:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.source = protocol.readString();
                break;
            case 7:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.sourceURL = protocol.readString();
                break;
            case 8:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.sourceApplication = protocol.readString();
                break;
            case 9:
                if (field.type != TType.I64) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.shareDate = protocol.readI64();
                isSet[4] = true;
                break;
            case 10:
                if (field.type != TType.I64) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                // Reading a reminder value raises its flag even if an IsSet setter had cleared it
                // before.
                this.reminderOrder = protocol.readI64();
                isSet[5] = true;
                break;
            case 11:
                if (field.type != TType.I64) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.reminderDoneTime = protocol.readI64();
                isSet[6] = true;
                break;
            case 12:
                if (field.type != TType.I64) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.reminderTime = protocol.readI64();
                isSet[7] = true;
                break;
            case 13:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.placeName = protocol.readString();
                break;
            case 14:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.contentClass = protocol.readString();
                break;
            case 15:
                if (field.type != TType.STRUCT) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                // A new ApplicationData replaces any earlier one. Its read consumes the nested
                // fields up to and including the nested stop marker, so this loop resumes at the
                // next outer field header.
                this.applicationData = new ApplicationData();
                this.applicationData.read(protocol);
                break;
            case 16:
                if (field.type != TType.I32) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.creatorId = protocol.readI32();
                isSet[8] = true;
                break;
            case 17:
                if (field.type != TType.I32) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.lastEditorId = protocol.readI32();
                isSet[9] = true;
                break;
            case 18:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.conflictSourceNoteGuid = protocol.readString();
                break;
            case 19:
                if (field.type != TType.I32) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.noteTitleQuality = protocol.readI32();
                isSet[10] = true;
                break;
            case 20:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.fileName = protocol.readString();
                break;
            case 21:
                if (field.type != TType.BOOL) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                // A decoded false still raises flag 11, so it is written back as an explicit
                // false.
                this.attachment = protocol.readBool();
                isSet[11] = true;
                break;
            case 22:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.cameraMake = protocol.readString();
                break;
            case 23:
                if (field.type != TType.STRING) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                this.cameraModel = protocol.readString();
                break;
            case 24:
                if (field.type != TType.I32) {
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    break;
                }
                // The last known id. It raises slot 12 just as setFormerServiceLevel does.
                this.formerServiceLevel = protocol.readI32();
                isSet[12] = true;
                break;
            default:
                // Ids outside 1 to 24, such as 25, are skipped whole so that the rest of the
                // struct still parses.
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        Objects.requireNonNull(protocol);
        // Fields are emitted in ascending id order, each guarded by its flag or null test, so
        // unset fields produce no bytes.
        if (isSetSubjectDate()) {
            protocol.writeFieldBegin(SUBJECT_DATE_FIELD_DESC);
            protocol.writeI64(subjectDate);
        }
        if (isSetLatitude()) {
            protocol.writeFieldBegin(LATITUDE_FIELD_DESC);
            // A set latitude is written even when longitude is unset, because each coordinate is
            // guarded on its own.
            protocol.writeDouble(latitude);
        }
        if (isSetLongitude()) {
            protocol.writeFieldBegin(LONGITUDE_FIELD_DESC);
            protocol.writeDouble(longitude);
        }
        if (isSetAltitude()) {
            protocol.writeFieldBegin(ALTITUDE_FIELD_DESC);
            protocol.writeDouble(altitude);
        }
        if (isSetAuthor()) {
            protocol.writeFieldBegin(AUTHOR_FIELD_DESC);
            protocol.writeString(author);
        }
        if (isSetSource()) {
            protocol.writeFieldBegin(SOURCE_FIELD_DESC);
            protocol.writeString(source);
        }
        if (isSetSourceURL()) {
            protocol.writeFieldBegin(SOURCE_U_R_L_FIELD_DESC);
            protocol.writeString(sourceURL);
        }
        if (isSetSourceApplication()) {
            protocol.writeFieldBegin(SOURCE_APPLICATION_FIELD_DESC);
            protocol.writeString(sourceApplication);
        }
        if (isSetShareDate()) {
            protocol.writeFieldBegin(SHARE_DATE_FIELD_DESC);
            protocol.writeI64(shareDate);
        }
        if (isSetReminderOrder()) {
            protocol.writeFieldBegin(REMINDER_ORDER_FIELD_DESC);
            protocol.writeI64(reminderOrder);
        }
        if (isSetReminderDoneTime()) {
            protocol.writeFieldBegin(REMINDER_DONE_TIME_FIELD_DESC);
            protocol.writeI64(reminderDoneTime);
        }
        if (isSetReminderTime()) {
            protocol.writeFieldBegin(REMINDER_TIME_FIELD_DESC);
            protocol.writeI64(reminderTime);
        }
        if (isSetPlaceName()) {
            protocol.writeFieldBegin(PLACE_NAME_FIELD_DESC);
            protocol.writeString(placeName);
        }
        if (isSetContentClass()) {
            protocol.writeFieldBegin(CONTENT_CLASS_FIELD_DESC);
            protocol.writeString(contentClass);
        }
        if (isSetApplicationData()) {
            protocol.writeFieldBegin(APPLICATION_DATA_FIELD_DESC);
            // The nested struct writes its own fields and its stop byte right after this header.
            applicationData.write(protocol);
        }
        if (isSetCreatorId()) {
            protocol.writeFieldBegin(CREATOR_ID_FIELD_DESC);
            protocol.writeI32(creatorId);
        }
        if (isSetLastEditorId()) {
            protocol.writeFieldBegin(LAST_EDITOR_ID_FIELD_DESC);
            protocol.writeI32(lastEditorId);
        }
        if (isSetConflictSourceNoteGuid()) {
            protocol.writeFieldBegin(CONFLICT_SOURCE_NOTE_GUID_FIELD_DESC);
            protocol.writeString(conflictSourceNoteGuid);
        }
        if (isSetNoteTitleQuality()) {
            protocol.writeFieldBegin(NOTE_TITLE_QUALITY_FIELD_DESC);
            protocol.writeI32(noteTitleQuality);
        }
        if (isSetFileName()) {
            protocol.writeFieldBegin(FILE_NAME_FIELD_DESC);
            protocol.writeString(fileName);
        }
        if (isSetAttachment()) {
            protocol.writeFieldBegin(ATTACHMENT_FIELD_DESC);
            ((TBinaryProtocol) protocol).writeByte((byte) (attachment ? 1 : 0));
        }
        if (isSetCameraMake()) {
            protocol.writeFieldBegin(CAMERA_MAKE_FIELD_DESC);
            protocol.writeString(cameraMake);
        }
        if (isSetCameraModel()) {
            protocol.writeFieldBegin(CAMERA_MODEL_FIELD_DESC);
            protocol.writeString(cameraModel);
        }
        // The last field. After it, the struct's stop byte is written even when no field was set.
        if (isSetFormerServiceLevel()) {
            protocol.writeFieldBegin(FORMER_SERVICE_LEVEL_FIELD_DESC);
            protocol.writeI32(formerServiceLevel);
        }
        ((TBinaryProtocol) protocol).writeByte((byte) 0);
    }
}
