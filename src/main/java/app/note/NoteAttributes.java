package app.note;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

/** The optional attributes of a note. */
public class NoteAttributes implements TBase<NoteAttributes>, Serializable {
    private static final TField SUBJECT_DATE_FIELD_DESC = new TField("subjectDate", TType.I64, (short) 1);
    private static final TField LATITUDE_FIELD_DESC = new TField("latitude", TType.DOUBLE, (short) 2);
    private static final TField LONGITUDE_FIELD_DESC = new TField("longitude", TType.DOUBLE, (short) 3);
    private static final TField AUTHOR_FIELD_DESC = new TField("author", TType.STRING, (short) 4);
    private static final TField SOURCE_FIELD_DESC = new TField("source", TType.STRING, (short) 5);
    private static final TField SOURCE_URL_FIELD_DESC = new TField("sourceURL", TType.STRING, (short) 6);
    private static final TField SOURCE_APPLICATION_FIELD_DESC = new TField("sourceApplication", TType.STRING, (short) 7);
    private static final TField REMINDER_ORDER_FIELD_DESC = new TField("reminderOrder", TType.I64, (short) 8);
    private static final TField REMINDER_DONE_TIME_FIELD_DESC = new TField("reminderDoneTime", TType.I64, (short) 9);
    private static final TField REMINDER_TIME_FIELD_DESC = new TField("reminderTime", TType.I64, (short) 10);
    private static final TField CONTENT_CLASS_FIELD_DESC = new TField("contentClass", TType.STRING, (short) 11);

    private long subjectDate;
    private double latitude;
    private double longitude;
    private String author;
    private String source;
    private String sourceURL;
    private String sourceApplication;
    private long reminderOrder;
    private long reminderDoneTime;
    private long reminderTime;
    private String contentClass;
    private boolean[] __isset_vector = new boolean[6];

    public NoteAttributes() {
    }

    /** A deep copy of other. */
    public NoteAttributes(NoteAttributes other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.subjectDate = other.subjectDate;
        this.latitude = other.latitude;
        this.longitude = other.longitude;
        this.author = other.author;
        this.source = other.source;
        this.sourceURL = other.sourceURL;
        this.sourceApplication = other.sourceApplication;
        this.reminderOrder = other.reminderOrder;
        this.reminderDoneTime = other.reminderDoneTime;
        this.reminderTime = other.reminderTime;
        this.contentClass = other.contentClass;
    }

    public long getSubjectDate() {
        return this.subjectDate;
    }

    public void setSubjectDate(long subjectDate) {
        this.subjectDate = subjectDate;
        this.__isset_vector[0] = true;
    }

    public boolean isSetSubjectDate() {
        return this.__isset_vector[0];
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
        this.__isset_vector[1] = true;
    }

    public boolean isSetLatitude() {
        return this.__isset_vector[1];
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
        this.__isset_vector[2] = true;
    }

    public boolean isSetLongitude() {
        return this.__isset_vector[2];
    }

    public String getAuthor() {
        return this.author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public boolean isSetAuthor() {
        return this.author != null;
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isSetSource() {
        return this.source != null;
    }

    public String getSourceURL() {
        return this.sourceURL;
    }

    public void setSourceURL(String sourceURL) {
        this.sourceURL = sourceURL;
    }

    public boolean isSetSourceURL() {
        return this.sourceURL != null;
    }

    public String getSourceApplication() {
        return this.sourceApplication;
    }

    public void setSourceApplication(String sourceApplication) {
        this.sourceApplication = sourceApplication;
    }

    public boolean isSetSourceApplication() {
        return this.sourceApplication != null;
    }

    public long getReminderOrder() {
        return this.reminderOrder;
    }

    public void setReminderOrder(long reminderOrder) {
        this.reminderOrder = reminderOrder;
        this.__isset_vector[3] = true;
    }

    public boolean isSetReminderOrder() {
        return this.__isset_vector[3];
    }

    public long getReminderDoneTime() {
        return this.reminderDoneTime;
    }

    public void setReminderDoneTime(long reminderDoneTime) {
        this.reminderDoneTime = reminderDoneTime;
        this.__isset_vector[4] = true;
    }

    public boolean isSetReminderDoneTime() {
        return this.__isset_vector[4];
    }

    public long getReminderTime() {
        return this.reminderTime;
    }

    public void setReminderTime(long reminderTime) {
        this.reminderTime = reminderTime;
        this.__isset_vector[5] = true;
    }

    public boolean isSetReminderTime() {
        return this.__isset_vector[5];
    }

    public String getContentClass() {
        return this.contentClass;
    }

    public void setContentClass(String contentClass) {
        this.contentClass = contentClass;
    }

    public boolean isSetContentClass() {
        return this.contentClass != null;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof NoteAttributes)) {
            return false;
        }
        NoteAttributes that = (NoteAttributes) obj;
        if (isSetSubjectDate() != that.isSetSubjectDate() || isSetSubjectDate() && !(this.subjectDate == that.subjectDate)) {
            return false;
        }
        if (isSetLatitude() != that.isSetLatitude() || isSetLatitude() && !(this.latitude == that.latitude)) {
            return false;
        }
        if (isSetLongitude() != that.isSetLongitude() || isSetLongitude() && !(this.longitude == that.longitude)) {
            return false;
        }
        if (isSetAuthor() != that.isSetAuthor() || isSetAuthor() && !(this.author.equals(that.author))) {
            return false;
        }
        if (isSetSource() != that.isSetSource() || isSetSource() && !(this.source.equals(that.source))) {
            return false;
        }
        if (isSetSourceURL() != that.isSetSourceURL() || isSetSourceURL() && !(this.sourceURL.equals(that.sourceURL))) {
            return false;
        }
        if (isSetSourceApplication() != that.isSetSourceApplication() || isSetSourceApplication() && !(this.sourceApplication.equals(that.sourceApplication))) {
            return false;
        }
        if (isSetReminderOrder() != that.isSetReminderOrder() || isSetReminderOrder() && !(this.reminderOrder == that.reminderOrder)) {
            return false;
        }
        if (isSetReminderDoneTime() != that.isSetReminderDoneTime() || isSetReminderDoneTime() && !(this.reminderDoneTime == that.reminderDoneTime)) {
            return false;
        }
        if (isSetReminderTime() != that.isSetReminderTime() || isSetReminderTime() && !(this.reminderTime == that.reminderTime)) {
            return false;
        }
        if (isSetContentClass() != that.isSetContentClass() || isSetContentClass() && !(this.contentClass.equals(that.contentClass))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.I64) {
                        this.subjectDate = protocol.readI64();
                        this.__isset_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.DOUBLE) {
                        this.latitude = protocol.readDouble();
                        this.__isset_vector[1] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == TType.DOUBLE) {
                        this.longitude = protocol.readDouble();
                        this.__isset_vector[2] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING) {
                        this.author = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == TType.STRING) {
                        this.source = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    if (field.type == TType.STRING) {
                        this.sourceURL = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 7:
                    if (field.type == TType.STRING) {
                        this.sourceApplication = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 8:
                    if (field.type == TType.I64) {
                        this.reminderOrder = protocol.readI64();
                        this.__isset_vector[3] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 9:
                    if (field.type == TType.I64) {
                        this.reminderDoneTime = protocol.readI64();
                        this.__isset_vector[4] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 10:
                    if (field.type == TType.I64) {
                        this.reminderTime = protocol.readI64();
                        this.__isset_vector[5] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 11:
                    if (field.type == TType.STRING) {
                        this.contentClass = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        if (isSetSubjectDate()) {
            protocol.writeFieldBegin(SUBJECT_DATE_FIELD_DESC);
            protocol.writeI64(this.subjectDate);
        }
        if (isSetLatitude()) {
            protocol.writeFieldBegin(LATITUDE_FIELD_DESC);
            protocol.writeDouble(this.latitude);
        }
        if (isSetLongitude()) {
            protocol.writeFieldBegin(LONGITUDE_FIELD_DESC);
            protocol.writeDouble(this.longitude);
        }
        if (isSetAuthor()) {
            protocol.writeFieldBegin(AUTHOR_FIELD_DESC);
            protocol.writeString(this.author);
        }
        if (isSetSource()) {
            protocol.writeFieldBegin(SOURCE_FIELD_DESC);
            protocol.writeString(this.source);
        }
        if (isSetSourceURL()) {
            protocol.writeFieldBegin(SOURCE_URL_FIELD_DESC);
            protocol.writeString(this.sourceURL);
        }
        if (isSetSourceApplication()) {
            protocol.writeFieldBegin(SOURCE_APPLICATION_FIELD_DESC);
            protocol.writeString(this.sourceApplication);
        }
        if (isSetReminderOrder()) {
            protocol.writeFieldBegin(REMINDER_ORDER_FIELD_DESC);
            protocol.writeI64(this.reminderOrder);
        }
        if (isSetReminderDoneTime()) {
            protocol.writeFieldBegin(REMINDER_DONE_TIME_FIELD_DESC);
            protocol.writeI64(this.reminderDoneTime);
        }
        if (isSetReminderTime()) {
            protocol.writeFieldBegin(REMINDER_TIME_FIELD_DESC);
            protocol.writeI64(this.reminderTime);
        }
        if (isSetContentClass()) {
            protocol.writeFieldBegin(CONTENT_CLASS_FIELD_DESC);
            protocol.writeString(this.contentClass);
        }
        protocol.writeFieldStop();
    }
}
