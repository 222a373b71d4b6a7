package app.note;

/** Why an item can or cannot move into a container; sent as an i32. */
public enum CanMoveToContainer {
    CAN_BE_MOVED(1),
    INSUFFICIENT_ENTITY_PRIVILEGE(2),
    INSUFFICIENT_CONTAINER_PRIVILEGE(3);

    private final int value;

    CanMoveToContainer(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The constant with the given value, or null for a value this client does not know. */
    public static CanMoveToContainer findByValue(int value) {
        for (CanMoveToContainer constant : values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return null;
    }
}
