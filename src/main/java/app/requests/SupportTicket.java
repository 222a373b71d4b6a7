package app.requests;

import com.evernote.thrift.OpaqueStruct;

/** A support ticket the user files. */
public class SupportTicket extends OpaqueStruct<SupportTicket> {
}
