/*
 * Holds one named profile and its settings struct and moves them across a Thrift protocol. read
 * fills name from field 1 and settings from field 2 until the stop marker. write sends whichever
 * of the two is non-null, name first, then the stop marker.
 */
package app.api;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/** One service profile: its name and settings. */
public class BootstrapProfile implements TBase<BootstrapProfile> {
    private static final TField NAME_FIELD = new TField("name", TType.STRING, (short) 1);
    private static final TField SETTINGS_FIELD = new TField("settings", TType.STRUCT, (short) 2);

    /**
     * Both fields are absent when null; an empty name still counts as set.
     */
    private String name;
    private BootstrapSettings settings;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSetName() {
        return name != null;
    }

    public BootstrapSettings getSettings() {
        return settings;
    }

    public void setSettings(BootstrapSettings settings) {
        this.settings = settings;
    }

    public boolean isSetSettings() {
        return settings != null;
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
                    // A mismatched type is skipped and leaves name unchanged.
                    if (field.type == TType.STRING) {
                        this.name = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRUCT) {
                        // Each settings field read makes a new BootstrapSettings that reads itself
                        // from the same protocol and replaces any earlier one.
                        this.settings = new BootstrapSettings();
                        this.settings.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Unknown ids are skipped, so a profile with extra fields still parses.
                default:
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {

        // A profile with neither field set writes only the stop marker.
        if (isSetName()) {
            protocol.writeFieldBegin(NAME_FIELD);
            protocol.writeString(name);
        }
        if (isSetSettings()) {
            protocol.writeFieldBegin(SETTINGS_FIELD);
            // The settings write themselves right after their field header.
            settings.write(protocol);
        }
        protocol.writeFieldStop();
    }
}
