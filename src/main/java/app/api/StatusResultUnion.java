/*
 * Decodes a reply struct from a Thrift protocol into three slots by field id: id 0 to
 * accountLimits, 1 to parameterException and 2 to noteSpec. A slot is filled only when its field
 * arrives with the STRUCT wire type, and every other field is skipped whole. A slot whose field
 * never arrives stays null.
 */
package app.api;

import app.note.AccountLimits;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import errors.NoteSpec;
import errors.ParameterException;

/** Reply to getAccountLimits (kind 0) or revokeLongSession (kind 1, no result). */
class StatusResultUnion {
    AccountLimits accountLimits;
    ParameterException parameterException;
    NoteSpec noteSpec;
    private final int kind;

    StatusResultUnion(com.evernote.thrift.TServiceClient client, int kind) {
        this.kind = kind;
    }

    public void read(TProtocol protocol) throws TException {
        // The loop ends only at the STOP header. Each pass consumes exactly one field, read or
        // skipped.
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                return;
            }
            switch (field.id) {
                case 0:
                    if (field.type == TType.STRUCT) {
                        // A fresh AccountLimits is made for each field 0 and reads its own nested
                        // fields from the same stream. A repeated field 0 replaces the earlier
                        // object instead of merging into it.
                        this.accountLimits = new AccountLimits();
                        this.accountLimits.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 1:
                    if (field.type == TType.STRUCT) {
                        this.parameterException = new ParameterException();
                        this.parameterException.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRUCT) {
                        this.noteSpec = new NoteSpec();
                        this.noteSpec.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Ids outside 0 to 2 are skipped whole, keeping the stream positioned at the next
                // field header.
                default:
                    TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
            }
        }
    }
}
