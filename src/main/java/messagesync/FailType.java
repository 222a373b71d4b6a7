package messagesync;

/** Why sending a message failed for good; NONE while it may still be sent. */
public enum FailType {
    NONE
}
