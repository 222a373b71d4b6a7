package content;

/**
 * Values put in note intents: content classes (extra CONTENT_CLASS) and sources (extra SOURCE).
 */
public final class NoteIntentValues {
    public static final String MIND_MAP = ContentClasses.MIND_MAP.value();
    public static final String MINDMAP = MIND_MAP;
    /** A note created from a material of the library. */
    public static final String SOURCE_LIBRARY = "library";
    /** A note created as a super note from the skittles. */
    public static final String SUPER_NOTE_SOURCE = "super_note";
    /** The source name that the app writes into the notes it creates. */
    public static final String SOURCE_NAME = "lightnote.android";

    private NoteIntentValues() {
    }
}
