package attachment;

/**
 * What a message attachment or a sharing context refers to: a note or a notebook.
 */
public enum AttachmentType {
    NOTE(1),
    NOTEBOOK(2);

    private final int value;

    AttachmentType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The type with this value, or null when none has it. */
    public static AttachmentType findByValue(int value) {
        for (AttachmentType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
