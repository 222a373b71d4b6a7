package model;

import androidx.annotation.Nullable;

/**
 * How a web page opened from a note's context is reached; carried in an intent as its value.
 */
public enum ContextAccessType {
    DIRECT_LINK_EMBEDDED_VIEW(1);

    private final int value;

    ContextAccessType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The type of the given value; null for none. */
    @Nullable
    public static ContextAccessType findByValue(int value) {
        for (ContextAccessType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
