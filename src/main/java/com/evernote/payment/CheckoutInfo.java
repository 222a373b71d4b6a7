/*
 * Holds an order for display as plain fields filled through setters. The product name is kept as
 * one object holding two localized strings.
 */
package com.evernote.payment;

/** A paid order as the server confirms it: what was bought, for how long and for how much. */
public class CheckoutInfo {

    /** The product's name in Chinese and in English. */
    public static class Name {
        /**
         * Either language may be null, since the constructor does no checks.
         */
        private final String cn;
        private final String en;

        public Name(String cn, String en) {
            this.cn = cn;
            this.en = en;
        }

        public String getCn() {
            return cn;
        }

        public String getEn() {
            return en;
        }
    }

    private String orderId;
    private String period;
    /**
     * Totals and the debited amount stay text, so any formatting or currency sign passes through
     * unchanged and nothing is parsed or checked.
     */
    private String orderTotal;
    private String orderDebit;
    private Name name;
    private boolean isRecurring;
    private String saved;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(String orderTotal) {
        this.orderTotal = orderTotal;
    }

    public String getOrderDebit() {
        return orderDebit;
    }

    public void setOrderDebit(String orderDebit) {
        this.orderDebit = orderDebit;
    }

    public Name getName() {
        return name;
    }

    /**
     * Replaces the whole name with a new pair, so a Name returned earlier by getName keeps its old
     * values.
     */
    public void setName(String cn, String en) {
        this.name = new Name(cn, en);
    }

    public boolean getIsRecurring() {
        return isRecurring;
    }

    public void setIsRecurring(boolean isRecurring) {
        this.isRecurring = isRecurring;
    }

    public String getSaved() {
        return saved;
    }

    public void setSaved(String saved) {
        this.saved = saved;
    }
}
