/*
 * A single callback telling a listener that the payment has changed.
 */
package payment;

public interface PaymentListener {
    public void onPaymentChanged();
}
