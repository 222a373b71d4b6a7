package p4;

/**
 * Keys of a tracking event's parameters.
 */
public enum a_2 {
    NOTE_ID,
    USER_ID
}
