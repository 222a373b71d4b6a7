package pay;

/**
 * How an order is paid. Orders and stored preferences carry the int payType; the name is what
 * the server reports as the current pay type of a subscription.
 */
public enum PayType {
    ALIPAY_APP(1),
    WXPAY_APP(2),
    ALIPAY_APP_RECURRING(3),
    WXPAY_APP_RECURRING(4),
    FREE_WITH_ALIPAY_SIGN(5),
    BALANCE_PAY_WITH_ALIPAY_APP_SIGN(6),
    WXPAY_PAY_WITH_WXAPY_APP_SIGN(7),
    BALANCE_NON_ITUNES(8),
    ITUNES_PAY(9),
    PRESENT(10);

    private final int payType;

    PayType(int payType) {
        this.payType = payType;
    }

    public int payType() {
        return payType;
    }

    /** The pay type with this value, or null when none has it. */
    public static PayType getByValue(int value) {
        for (PayType type : values()) {
            if (type.payType == value) {
                return type;
            }
        }
        return null;
    }
}
