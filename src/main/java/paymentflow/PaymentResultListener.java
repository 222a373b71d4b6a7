package paymentflow;

/** Told which checkout the server chose: the old in-app billing flow or the new payment screen. */
public interface PaymentResultListener {
    void oldPayment();

    void newPayment();
}
