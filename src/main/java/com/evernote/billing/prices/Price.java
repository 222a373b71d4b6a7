package com.evernote.billing.prices;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Map;

/** A store price of one SKU: the text the store shows and its amount in millionths. */
public class Price {
    private final String sku;
    private final String priceString;
    private final long amountMicros;
    private final String currencyCode;

    public Price(String sku, String priceString, long amountMicros, String currencyCode) {
        this.sku = sku;
        this.priceString = priceString;
        this.amountMicros = amountMicros;
        this.currencyCode = currencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getPriceString() {
        return priceString;
    }

    public long getAmountMicros() {
        return amountMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    /** A yearly price divided by twelve, in the price's currency. */
    public static String getPerMonthPriceOfYearlyPrice(Price yearly) {
        return format(yearly.currencyCode, yearly.amountMicros / 12);
    }

    /** What a year paid at once saves over twelve monthly payments; "" when it saves nothing. */
    public static String getYearlySavings(Price monthly, Price yearly) {
        long savedMicros = monthly == null || yearly == null ? 0 : monthly.amountMicros * 12 - yearly.amountMicros;
        return savedMicros > 0 ? format(yearly.currencyCode, savedMicros) : "";
    }

    private static String format(String currencyCode, long micros) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        if (currencyCode != null) {
            format.setCurrency(Currency.getInstance(currencyCode));
        }
        return format.format(micros / 1_000_000.0);
    }

    /** True when the map holds a price for every SKU given (with none given: when it is not empty). */
    public static boolean isValidMap(Map<String, Price> prices, String... skus) {
        if (prices == null || prices.isEmpty()) {
            return false;
        }
        for (String sku : skus) {
            if (prices.get(sku) == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return sku + "=" + priceString;
    }
}
