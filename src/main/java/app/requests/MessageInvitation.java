package app.requests;

import com.evernote.thrift.OpaqueStruct;

/** An invitation to a message thread. */
public class MessageInvitation extends OpaqueStruct<MessageInvitation> {
}
