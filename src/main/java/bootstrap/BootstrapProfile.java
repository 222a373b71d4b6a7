/*
 * Reads and writes a bootstrap profile in the Thrift field format: field 1 holds the name as a
 * string, and field 2 holds the nested settings struct. read loops over incoming fields until a
 * STOP marker. write emits only the fields that are set, then STOP.
 */
package bootstrap;

import app.api.BootstrapSettings;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.io.Serializable;

/** One service that the bootstrap offers a client: its name and the settings to reach it. */
public class BootstrapProfile implements TBase<BootstrapProfile>, Serializable {
    /**
     * These ids and types must match the checks in read, or written data would be skipped when
     * read back.
     */
    private static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 1);
    private static final TField SETTINGS_FIELD_DESC = new TField("settings", TType.STRUCT, (short) 2);

    private String name;
    private BootstrapSettings settings;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BootstrapSettings getSettings() {
        return this.settings;
    }

    public void setSettings(BootstrapSettings settings) {
        this.settings = settings;
    }

    @Override
    public void read(TProtocol protocol) throws TException {
        while (true) {
            TField field = protocol.readFieldBegin();
            // A STOP field ends the struct, and the fields read so far stay set.
            if (field.type == TType.STOP) {
                return;
            }
            if (field.id == 1 && field.type == TType.STRING) {
                this.name = protocol.readString();
            } else if (field.id == 2 && field.type == TType.STRUCT) {
                // A fresh settings object is built for each settings field, so a repeated field
                // replaces the earlier one.
                this.settings = new BootstrapSettings();
                this.settings.read(protocol);
            } else {
                // Unknown ids, and known ids with another type, are skipped whole, so data with
                // extra fields still reads.
                TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol protocol) throws TException {
        // A null field is left out, and reading such data leaves it null.
        if (this.name != null) {
            protocol.writeFieldBegin(NAME_FIELD_DESC);
            protocol.writeString(this.name);
        }
        if (this.settings != null) {
            protocol.writeFieldBegin(SETTINGS_FIELD_DESC);
            this.settings.write(protocol);
        }
        protocol.writeFieldStop();
    }
}
