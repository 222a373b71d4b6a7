package sku;

/**
 * Helpers for store SKUs.
 */
public final class SkuUtil {

    private SkuUtil() {
    }

    /** An internal SKU written with dashes for underscores, as premium-1mon for premium_1mon. */
    public static boolean isDashedSku(String sku) {
        return sku != null && sku.indexOf('-') >= 0;
    }
}
