package search;

/**
 * The kind of a row of search_definitions. Written into SQL, a constant reads as its value.
 */
public enum SearchType {
    SEARCH(0),
    TYPE_AHEAD(1),
    RELATED_NOTES(2),
    CONTEXT_SEARCH(3),
    CONTEXT_NOTEBOOK_SEARCH(4),
    CONTEXT_TAG_SEARCH(5);

    private final int value;

    SearchType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
