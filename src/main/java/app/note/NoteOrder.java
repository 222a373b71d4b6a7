package app.note;

/**
 * The order in which the service lists the notes a search found.
 */
public enum NoteOrder {
    UPDATED(2);

    private final int value;

    NoteOrder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
