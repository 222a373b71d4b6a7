/*
 * A serializable description of one payment-screen tab, filled through the builder's chained
 * setters. Fields that are never set stay null.
 */
package payment;

import java.io.Serializable;

import pack.PackType;

/** One tab of the multi-tab payment screen: what it sells and the codes and source it tracks. */
public class PaymentStrategy implements Serializable {
    /**
     * Chooses the tab's label and title-bar colours through PackType.
     */
    public PackType payTabType;
    public String offerCode;
    public String promoCode;
    public String source;

    public static class PaymentStrategyBuilder {
        /**
         * The builder wraps a single instance, and build returns that same object. Setters called
         * after build therefore change the strategy that was already handed out.
         */
        private final PaymentStrategy strategy = new PaymentStrategy();

        public PaymentStrategyBuilder setPackType(PackType packType) {
            strategy.payTabType = packType;
            return this;
        }

        public PaymentStrategyBuilder setOfferCode(String offerCode) {
            strategy.offerCode = offerCode;
            return this;
        }

        public PaymentStrategyBuilder setPromoCode(String promoCode) {
            strategy.promoCode = promoCode;
            return this;
        }

        public PaymentStrategyBuilder setSource(String source) {
            strategy.source = source;
            return this;
        }

        public PaymentStrategy build() {
            return strategy;
        }
    }
}
