package app.note;

/**
 * How an account came by its top membership: bought, or given as a gift.
 */
public enum BusinessInfo {
    PURCHASE,
    GIFT
}
