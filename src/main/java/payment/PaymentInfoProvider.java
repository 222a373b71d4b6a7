/*
 * Names, as a Class object, the BasePaymentInfo subclass an implementer uses.
 */
package payment;

import com.evernote.paymentNew.PayTab.base.model.BasePaymentInfo;

public interface PaymentInfoProvider {
    Class<? extends BasePaymentInfo> getPaymentInfoClass();
}
