package term;

import java.util.Arrays;
import java.util.List;

/** Billing terms and SKUs. */
public final class TermUtil {
    private static final List<String> SKUS = Arrays.asList("plus_1mon", "plus_1year", "premium_1mon",
            "premium_1year", "pro_one_1mon", "pro_one_1year");

    private TermUtil() {
    }

    /** A yearly term, such as "ANNUALLY"; a monthly one reads "MONTHLY". */
    public static boolean isAnnualTerm(String term) {
        return term != null && term.startsWith("ANN");
    }

    /** The tier SKUs that can be bought, monthly or yearly. */
    public static boolean isValidSku(String sku) {
        return SKUS.contains(sku);
    }
}
