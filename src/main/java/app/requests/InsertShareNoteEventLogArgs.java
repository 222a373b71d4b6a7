/*
 * Writes insertShareNoteEventLog arguments: the share event as field 1 when non-null, then the
 * stop marker.
 */
package app.requests;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import requests.ShareNoteEvent;

/** insertShareNoteEventLog arguments. */
class InsertShareNoteEventLogArgs {
    /**
     * Unlike the other argument writers in this package, no token field is sent, so the event
     * takes id 1.
     */
    private static final TField EVENT_FIELD = new TField("event", TType.STRUCT, (short) 1);

    private final ShareNoteEvent event;

    InsertShareNoteEventLogArgs(ShareNoteEvent event) {
        this.event = event;
    }

    public void write(TProtocol protocol) throws TException {
        if (event != null) {
            protocol.writeFieldBegin(EVENT_FIELD);
            event.write(protocol);
        }
        protocol.writeFieldStop();
    }
}
