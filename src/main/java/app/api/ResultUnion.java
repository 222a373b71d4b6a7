/*
 * Parses a Thrift reply whose id 0 takes one of two shapes chosen at construction: an
 * AuthenticationResult struct or a list of NoteRef structs. The type field selects which of two
 * nearly identical read loops runs; both also accept a ParameterException at id 1 and a NoteSpec
 * at id 2. The id-0 result lands in the untyped value field, so using it requires a cast chosen by
 * type.
 */
package app.api;

import errors.NoteSpec;
import errors.ParameterException;
import app.note.NoteRef;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class ResultUnion {
    /**
     * Holds 0 or 1 after construction. Because it is public, changing it before read switches
     * which decoder runs.
     */
    public int type;
    /**
     * Holds an AuthenticationResult for type 0 or a List of NoteRef for type 1. It stays null if
     * id 0 never arrives with the expected wire type.
     */
    Object value;
    NoteSpec resource;
    ParameterException syncChunk;

    /**
     * Any kind other than 1 becomes 0, so kind 5 or -1 both yield type 0. The context argument is
     * not used.
     */
    public ResultUnion(com.evernote.thrift.TServiceClient context, int kind) {
        this.type = kind;
        switch (kind) {
            case 1:
                this.type = 1;
                break;
            default:
                this.type = 0;
                break;
        }
    }

    // type 0 reads field 0 as an AuthenticationResult, type 1 as a list of NoteRef
    @SuppressWarnings("unchecked")
    public void read(TProtocol input) throws TException {
        // Each loop exits only by returning on the STOP field, so case 0 never falls through into
        // the default branch.
        switch (this.type) {
            case 0:
                NoteSpec noteSpec;
                Objects.requireNonNull(input);
                while (true) {
                    TField field = input.readFieldBegin();
                    if (field.type == TType.STOP) {
                        return;
                    }
                    // Ids 0 to 2 are kept only with their expected wire type; other ids and
                    // mismatched types are skipped whole. A repeated id 0 replaces value with the
                    // newest AuthenticationResult.
                    switch (field.id) {
                        case 0:
                            if (field.type == TType.STRUCT) {
                                this.value = new AuthenticationResult();
                                ((AuthenticationResult) this.value).read(input);
                                break;
                            } else {
                                TProtocolUtil.skip(input, field.type, Integer.MAX_VALUE);
                                break;
                            }
                        case 1:
                            if (field.type == TType.STRUCT) {
                                this.syncChunk = new ParameterException();
                                this.syncChunk.read(input);
                                break;
                            } else {
                                TProtocolUtil.skip(input, field.type, Integer.MAX_VALUE);
                                break;
                            }
                        case 2:
                            if (field.type == TType.STRUCT) {
                                noteSpec = new NoteSpec();
                                this.resource = noteSpec;
                                noteSpec.read(input);
                                break;
                            } else {
                                TProtocolUtil.skip(input, field.type, Integer.MAX_VALUE);
                                break;
                            }
                        default:
                            TProtocolUtil.skip(input, field.type, Integer.MAX_VALUE);
                            break;
                    }
                }
            default:
                NoteSpec noteSpec2;
                Objects.requireNonNull(input);
                while (true) {
                    TField field = input.readFieldBegin();
                    if (field.type == TType.STOP) {
                        return;
                    }
                    // Same id layout as the type-0 loop, except that id 0 must arrive as a LIST
                    // rather than a STRUCT.
                    switch (field.id) {
                        case 0:
                            if (field.type == TType.LIST) {
                                // The declared size sets both the list capacity and the loop
                                // count, so size 3 reads three NoteRef structs back to back. A
                                // negative size makes the ArrayList constructor throw
                                // IllegalArgumentException. Each element is read as a NoteRef
                                // whatever element type the list header declares.
                                TList listBegin = input.readListBegin();
                                this.value = new ArrayList(listBegin.size);
                                for (int i = 0; i < listBegin.size; i++) {
                                    NoteRef noteRef = new NoteRef();
                                    noteRef.read(input);
                                    ((List) this.value).add(noteRef);
                                }
                                break;
                            } else {
                                TProtocolUtil.skip(input, field.type, Integer.MAX_VALUE);
                                break;
                            }
                        case 1:
                            if (field.type == TType.STRUCT) {
                                this.syncChunk = new ParameterException();
                                this.syncChunk.read(input);
                                break;
                            } else {
                                TProtocolUtil.skip(input, field.type, Integer.MAX_VALUE);
                                break;
                            }
                        case 2:
                            if (field.type == TType.STRUCT) {
                                noteSpec2 = new NoteSpec();
                                this.resource = noteSpec2;
                                noteSpec2.read(input);
                                break;
                            } else {
                                TProtocolUtil.skip(input, field.type, Integer.MAX_VALUE);
                                break;
                            }
                        default:
                            TProtocolUtil.skip(input, field.type, Integer.MAX_VALUE);
                            break;
                    }
                }
        }
    }
}
