/*
 * Keeps an ordered list of payment info listeners and hands each payment info change to all of
 * them, in registration order.
 */
package com.evernote.ui.tiers;

import com.evernote.ui.new_tier.PaymentInfoModel;

import java.util.ArrayList;
import java.util.List;

public class PaymentInfoNotifier {
    private List<PaymentInfoListener> listeners = new ArrayList<>();

    public void addListener(PaymentInfoListener listener) {
        // Null and already registered listeners are skipped, so each listener is called once per
        // change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void notifyPaymentInfoChanged(PaymentInfoModel paymentInfoModel) {
        if (listeners != null && listeners.size() != 0) {
            // Callbacks must not add or remove listeners, since the loop walks the live ArrayList
            // and its iterator fails on such changes.
            for (PaymentInfoListener listener : listeners) {
                listener.onPaymentInfoChanged(paymentInfoModel);
            }
        }
    }

    public void removeListener(PaymentInfoListener listener) {
        // Removing a null or unregistered listener does nothing.
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public interface PaymentInfoListener {
        void onPaymentInfoChanged(PaymentInfoModel paymentInfoModel);
    }
}
