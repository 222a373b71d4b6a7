package messagetype;

/**
 * What a chat message carries: a note or a notebook. The value is the one the service uses.
 */
public enum MessageAttachmentType {
    NOTE(1),
    NOTEBOOK(2);

    public final int value;

    MessageAttachmentType(int value) {
        this.value = value;
    }
}
