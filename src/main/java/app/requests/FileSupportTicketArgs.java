/*
 * Writes fileSupportTicket arguments as a Thrift struct body: the token as field 1 and the ticket
 * as field 2, each only when non-null, closed by the stop marker.
 */
package app.requests;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** fileSupportTicket arguments. */
class FileSupportTicketArgs {
    private static final TField AUTHENTICATION_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField TICKET_FIELD = new TField("ticket", TType.STRUCT, (short) 2);

    private final String authenticationToken;
    private final SupportTicket ticket;

    FileSupportTicketArgs(String authenticationToken, SupportTicket ticket) {
        this.authenticationToken = authenticationToken;
        this.ticket = ticket;
    }

    public void write(TProtocol protocol) throws TException {
        if (authenticationToken != null) {
            protocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
            protocol.writeString(authenticationToken);
        }
        // The ticket serializes its own nested struct right after the field header. With both
        // values null, the output is just the stop marker.
        if (ticket != null) {
            protocol.writeFieldBegin(TICKET_FIELD);
            ticket.write(protocol);
        }
        protocol.writeFieldStop();
    }
}
