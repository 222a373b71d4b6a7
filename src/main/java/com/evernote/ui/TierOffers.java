/*
 * Base type for tier offers; an Offer bundles a service level, a name and a SKU, and its fields
 * can be rewritten in place by same-package handlers.
 */
package com.evernote.ui;

import app.note.ServiceLevel;

public abstract class TierOffers {

    public static abstract class Offer extends TierOffers {
        protected String name;
        protected ServiceLevel tier;
        protected String sku;

        public Offer(ServiceLevel tier, String durationTextTemplate, String offerId) {
            this.tier = tier;
            this.name = durationTextTemplate;
            this.sku = offerId;
        }
    }
}
