/*
 * Reads a result struct whose field 0 holds one of two payload kinds, chosen at construction, plus
 * an optional ParameterException at id 1 and NoteSpec at id 2. The constructor normalizes the type
 * to 1 or 0, and read branches on it once before looping over field headers until the stop type 0.
 * Whatever arrives at id 0 goes into the untyped value field, so callers cast it according to
 * type.
 */
package app.api;

import app.note.SubscriptionInfo;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import errors.NoteSpec;
import errors.ParameterException;
import java.util.Objects;

class UnionResult {
    ParameterException parameterException;
    NoteSpec noteSpec;
    /**
     * Holds the id 0 payload: an AuthenticationResult when type is 0, otherwise a
     * SubscriptionInfo. It stays null if id 0 never arrives.
     */
    Object value;
    public int type;

    public UnionResult(com.evernote.thrift.TServiceClient listSelectClickListener, int type) {
        this.value = null;
        this.parameterException = null;
        this.noteSpec = null;
        this.type = type;
        // Any argument other than 1 collapses to 0; for example, 2 or -1 both end up as 0, so read
        // only ever sees two cases.
        if (type == 1) {
            this.type = 1;
        } else {
            this.type = 0;
        }
    }

    // Type 0 reads an AuthenticationResult as the value, any other type a SubscriptionInfo.
    // Protocol errors are rethrown unchanged without being declared.
    public void read(TProtocol protocol) {
        try {
            int resultType = this.type;
            // The two loops differ only in the class constructed for id 0. Ids 1 and 2, and the
            // skipping of everything else, behave the same in both.
            if (resultType == 0) {
                Objects.requireNonNull(protocol);
                while (true) {
                    TField field = protocol.readFieldBegin();
                    byte fieldType = field.type;
                    // Field type 0 is the stop marker and returns from read.
                    if (fieldType != 0) {
                        short fieldId = field.id;
                        if (fieldId != 0) {
                            if (fieldId != 1) {
                                if (fieldId != 2) {
                                    // Ids above 2 are skipped in full, so an extra field does not
                                    // break the read.
                                    TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
                                } else if (fieldType == 12) {
                                    this.noteSpec = new NoteSpec();
                                    this.noteSpec.read(protocol);
                                } else {
                                    TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
                                }
                            } else if (fieldType == 12) {
                                this.parameterException = new ParameterException();
                                this.parameterException.read(protocol);
                            } else {
                                TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
                            }
                        } else if (fieldType == 12) {
                            // Each id 0 struct replaces the previous value and reads itself up to
                            // its own stop marker.
                            this.value = new AuthenticationResult();
                            ((AuthenticationResult) this.value).read(protocol);
                        } else {
                            TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
                        }
                    } else {
                        return;
                    }
                }
            } else {
                Objects.requireNonNull(protocol);
                while (true) {
                    TField field = protocol.readFieldBegin();
                    byte fieldType = field.type;
                    if (fieldType != 0) {
                        short fieldId = field.id;
                        if (fieldId != 0) {
                            if (fieldId != 1) {
                                if (fieldId != 2) {
                                    TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
                                } else if (fieldType == 12) {
                                    this.noteSpec = new NoteSpec();
                                    this.noteSpec.read(protocol);
                                } else {
                                    TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
                                }
                            } else if (fieldType == 12) {
                                this.parameterException = new ParameterException();
                                this.parameterException.read(protocol);
                            } else {
                                TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
                            }
                        } else if (fieldType == 12) {
                            this.value = new SubscriptionInfo();
                            ((SubscriptionInfo) this.value).read(protocol);
                        } else {
                            TProtocolUtil.skip(protocol, fieldType, Integer.MAX_VALUE);
                        }
                    } else {
                        return;
                    }
                }
            }
        } catch (Throwable thrown) {
            // The type parameter is fixed to RuntimeException so the compiler accepts a checked
            // Throwable here. At run time the cast is erased and the original object, such as a
            // TException, is the one thrown.
            throw UnionResult.<RuntimeException>sneakyThrow(thrown);
        }
    }

    /**
     * The unchecked cast to T has no run-time check, so any Throwable passes through. The
     * RuntimeException return type exists only so callers can write throw in front of the call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
