// Plain stand-in for the Play Store's in-app billing service, which this machine does not have:
// whatever binder it is handed, the service answers as for an account that has bought nothing.
package billing;

import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public interface InAppBillingService {

    /** The owned items of a type: none. */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

    /** Consuming a purchase that was never made: 8, item not owned. */
    int consumePurchase(int apiVersion, String packageName, String purchaseToken);

    /** The store's prices of the items asked for (ITEM_ID_LIST): none, as no store account is signed in. */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus);

    /** A purchase: 3, billing unavailable, as no store account is signed in. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

    final class Stub {
        public static InAppBillingService asInterface(IBinder binder) {
            return new InAppBillingService() {
                @Override
                public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                    Bundle owned = new Bundle();
                    owned.putInt("RESPONSE_CODE", 0);
                    owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                    owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                    owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
                    return owned;
                }

                @Override
                public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                    return 8;
                }

                @Override
                public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
                    Bundle details = new Bundle();
                    details.putInt("RESPONSE_CODE", 0);
                    details.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
                    return details;
                }

                @Override
                public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                    Bundle answer = new Bundle();
                    answer.putInt("RESPONSE_CODE", 3);
                    return answer;
                }
            };
        }
    }
}
