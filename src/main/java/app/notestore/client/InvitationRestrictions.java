package app.notestore.client;

import com.evernote.thrift.OpaqueStruct;

/** What the service allows a notebook's new invitations to grant. */
public class InvitationRestrictions extends OpaqueStruct<InvitationRestrictions> {
}
