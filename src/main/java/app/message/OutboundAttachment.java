package app.message;

import messages.Attachment;

/** An attachment of a message that the app sends. */
public class OutboundAttachment extends Attachment {
}
