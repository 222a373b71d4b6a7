package model;

import androidx.annotation.Nullable;

/**
 * What a web page opened from a note's context shows; carried in an intent as its value.
 */
public enum ContextContentType {
    PROFILE_PERSON(1);

    private final int value;

    ContextContentType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The type of the given value; null for none. */
    @Nullable
    public static ContextContentType findByValue(int value) {
        for (ContextContentType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
