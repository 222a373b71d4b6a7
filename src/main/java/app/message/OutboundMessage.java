package app.message;

import messages.Message;

/** A message that the app sends, as the message store answers it. */
public class OutboundMessage extends Message {
}
