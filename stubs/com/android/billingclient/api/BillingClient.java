// Stand-in for Google Play Billing (a billing service, not served): every purchase answers unpaid.
// Only a test's own call to setPaysForTest makes it pay.
package com.android.billingclient.api;

import android.app.Activity;

public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, String sku);
    }

    private static boolean pays = false;

    public static void setPaysForTest(boolean value) { pays = value; }

    public void launchBillingFlow(Activity activity, String sku, PurchasesUpdatedListener listener) {
        listener.onPurchasesUpdated(pays ? OK : USER_CANCELED, sku);
    }
}
