package stickers;

/**
 * The smart-notebook stickers, each stored under its id in smart_tags_table.sticker_id.
 */
public enum StickerType {
    HOME(1),
    ACTION(2),
    REJECTED(3),
    APPROVED(4),
    TRAVEL(5),
    WORK(6);

    private final int value;

    StickerType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
