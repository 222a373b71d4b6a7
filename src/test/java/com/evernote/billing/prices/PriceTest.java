/*
 * Checks Price's yearly savings and its per-month figure, with amounts given in millionths, under
 * the US locale.
 */
package com.evernote.billing.prices;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;

public class PriceTest {

    @Test
    public void aYearSavesWhatTwelveMonthsCostMoreAndNothingWhenItCostsMore() {
        Locale saved = Locale.getDefault();
        // The "$" strings depend on the default locale; the finally block restores it for other
        // tests.
        Locale.setDefault(Locale.US);
        try {
            check();
        } finally {
            Locale.setDefault(saved);
        }
    }

    private static void check() {
        Price monthly = new Price("premium_1mon", "$7.99", 7_990_000L, "USD");

        // 12 × $7.99 = $95.88, and $95.88 less $80.00 is $15.88. At $99.00 the year costs more, so
        // the text is empty.
        assertEquals("$15.88", Price.getYearlySavings(monthly, new Price("premium_1year", "$80.00", 80_000_000L, "USD")));
        assertEquals("", Price.getYearlySavings(monthly, new Price("premium_1year", "$99.00", 99_000_000L, "USD")));
        assertEquals("", Price.getYearlySavings(null, new Price("premium_1year", "$80.00", 80_000_000L, "USD")));
        // $80.00 / 12 = 6.666…, shown as $6.67.
        assertEquals("$6.67", Price.getPerMonthPriceOfYearlyPrice(new Price("premium_1year", "$80.00", 80_000_000L, "USD")));
    }
}
