/*
 * Describes an attachment's origin and naming as eight optional Thrift fields: source URL,
 * timestamp, file name, an attachment flag, recoType, camera make and model, and a nested
 * ApplicationData struct. The timestamp and the attachment flag are primitives whose presence
 * lives in a flag array; every other field is present when non-null. equals and write both go by
 * those presence checks, so unset fields are neither compared nor sent. read sets values and flags
 * from a Thrift protocol, and the copy constructor duplicates both and rebuilds the nested struct.
 */
package app.note;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.io.Serializable;

/** Where a resource came from and what it is called. */
public class ResourceAttributes implements TBase<ResourceAttributes>, Serializable {
    private static final TField SOURCE_URL_FIELD_DESC = new TField("sourceURL", TType.STRING, (short) 1);
    private static final TField TIMESTAMP_FIELD_DESC = new TField("timestamp", TType.I64, (short) 2);
    private static final TField FILE_NAME_FIELD_DESC = new TField("fileName", TType.STRING, (short) 3);
    private static final TField ATTACHMENT_FIELD_DESC = new TField("attachment", TType.BOOL, (short) 4);
    private static final TField RECOTYPE_FIELD_DESC = new TField("recoType", TType.STRING, (short) 5);
    private static final TField CAMERAMAKE_FIELD_DESC = new TField("cameraMake", TType.STRING, (short) 6);
    private static final TField CAMERAMODEL_FIELD_DESC = new TField("cameraModel", TType.STRING, (short) 7);
    private static final TField APPLICATIONDATA_FIELD_DESC = new TField("applicationData", TType.STRUCT, (short) 8);

    private String sourceURL;
    private long timestamp;
    private String fileName;
    private boolean attachment;
    /**
     * Presence flags: index 0 is timestamp and 1 is attachment. The setters and read set them, and
     * nothing in this class clears them.
     */
    private boolean[] __isset_vector = new boolean[2];

    private String recoType;
    private String cameraMake;
    private String cameraModel;
    private ApplicationData applicationData;

    public ResourceAttributes() {
    }

    /** A deep copy of other. */
    public ResourceAttributes(ResourceAttributes other) {
        // Flags are copied alongside the values, so an attachment explicitly set to false stays
        // present in the copy and is still written.
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.sourceURL = other.sourceURL;
        this.timestamp = other.timestamp;
        this.fileName = other.fileName;
        this.attachment = other.attachment;
        this.recoType = other.recoType;
        this.cameraMake = other.cameraMake;
        this.cameraModel = other.cameraModel;
        // ApplicationData is rebuilt through its own copy constructor rather than shared, and null
        // stays null; the strings are shared, which is harmless because they are immutable.
        this.applicationData = other.applicationData == null ? null : new ApplicationData(other.applicationData);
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

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        // Marks the timestamp present even when the value is 0, so write will send field 2.
        this.__isset_vector[0] = true;
    }

    public boolean isSetTimestamp() {
        return this.__isset_vector[0];
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isSetFileName() {
        return this.fileName != null;
    }

    public boolean isAttachment() {
        return this.attachment;
    }

    public void setAttachment(boolean attachment) {
        this.attachment = attachment;
        // Marks the flag present even when set to false, so write will send field 4.
        this.__isset_vector[1] = true;
    }

    public boolean isSetAttachment() {
        return this.__isset_vector[1];
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ResourceAttributes)) {
            return false;
        }
        ResourceAttributes that = (ResourceAttributes) obj;
        // Both objects must agree on presence before values are compared. An attachment set to
        // false and one never set are therefore unequal, even though isAttachment returns false
        // for both.
        if (isSetSourceURL() != that.isSetSourceURL() || isSetSourceURL() && !(this.sourceURL.equals(that.sourceURL))) {
            return false;
        }
        if (isSetTimestamp() != that.isSetTimestamp() || isSetTimestamp() && !(this.timestamp == that.timestamp)) {
            return false;
        }
        if (isSetFileName() != that.isSetFileName() || isSetFileName() && !(this.fileName.equals(that.fileName))) {
            return false;
        }
        if (isSetAttachment() != that.isSetAttachment() || isSetAttachment() && !(this.attachment == that.attachment)) {
            return false;
        }
        if (isSetRecoType() != that.isSetRecoType() || isSetRecoType() && !(this.recoType.equals(that.recoType))) {
            return false;
        }
        if (isSetCameraMake() != that.isSetCameraMake() || isSetCameraMake() && !(this.cameraMake.equals(that.cameraMake))) {
            return false;
        }
        if (isSetCameraModel() != that.isSetCameraModel() || isSetCameraModel() && !(this.cameraModel.equals(that.cameraModel))) {
            return false;
        }
        if (isSetApplicationData() != that.isSetApplicationData() || isSetApplicationData() && !(this.applicationData.equals(that.applicationData))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A constant hash agrees with equals, because any two equal instances get the same value.
        return 0;
    }

    public String getRecoType() {
        return recoType;
    }

    public void setRecoType(String recoType) {
        this.recoType = recoType;
    }

    public boolean isSetRecoType() {
        return recoType != null;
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

    public ApplicationData getApplicationData() {
        return applicationData;
    }

    public void setApplicationData(ApplicationData applicationData) {
        this.applicationData = applicationData;
    }

    public boolean isSetApplicationData() {
        return applicationData != null;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        // Loops over field headers until STOP, matching each id with its expected type; fields
        // missing from the stream keep their current values and flags.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.sourceURL = protocol.readString();
                    } else {
                        // A wrong wire type is skipped whole, up to the depth limit given, so the
                        // stream stays aligned on the next field header.
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.I64) {
                        this.timestamp = protocol.readI64();
                        // Setting the flag here lets write send the timestamp back out and lets
                        // equals compare it.
                        this.__isset_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        this.fileName = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == TType.BOOL) {
                        this.attachment = protocol.readBool();
                        // A false read from the stream still counts as present, matching what
                        // setAttachment does.
                        this.__isset_vector[1] = true;
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == TType.STRING) {
                        this.recoType = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    if (field.type == TType.STRING) {
                        this.cameraMake = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 7:
                    if (field.type == TType.STRING) {
                        this.cameraModel = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 8:
                    if (field.type == TType.STRUCT) {
                        // A fresh ApplicationData is built for each occurrence, so a repeated
                        // field 8 replaces the earlier one.
                        this.applicationData = new ApplicationData();
                        this.applicationData.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    // Ids outside 1 to 8 are skipped whole, keeping the reader on the next field
                    // header.
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        // Only present fields are written, in id order 1 to 8, so a default instance writes
        // nothing but the STOP marker.
        if (isSetSourceURL()) {
            protocol.writeFieldBegin(SOURCE_URL_FIELD_DESC);
            protocol.writeString(this.sourceURL);
        }
        if (isSetTimestamp()) {
            protocol.writeFieldBegin(TIMESTAMP_FIELD_DESC);
            protocol.writeI64(this.timestamp);
        }
        if (isSetFileName()) {
            protocol.writeFieldBegin(FILE_NAME_FIELD_DESC);
            protocol.writeString(this.fileName);
        }
        // The flag decides this, not the value: false is written when it was set, and nothing is
        // written when it was not.
        if (isSetAttachment()) {
            protocol.writeFieldBegin(ATTACHMENT_FIELD_DESC);
            protocol.writeBool(this.attachment);
        }
        if (isSetRecoType()) {
            protocol.writeFieldBegin(RECOTYPE_FIELD_DESC);
            protocol.writeString(this.recoType);
        }
        if (isSetCameraMake()) {
            protocol.writeFieldBegin(CAMERAMAKE_FIELD_DESC);
            protocol.writeString(this.cameraMake);
        }
        if (isSetCameraModel()) {
            protocol.writeFieldBegin(CAMERAMODEL_FIELD_DESC);
            protocol.writeString(this.cameraModel);
        }
        if (isSetApplicationData()) {
            protocol.writeFieldBegin(APPLICATIONDATA_FIELD_DESC);
            this.applicationData.write(protocol);
        }
        // STOP closes the struct; the reading loop in read ends only when it meets this marker.
        protocol.writeFieldStop();
    }
}
