/*
 * Stand-in for the app store's in-app billing service (the store can't be had here). It answers
 * unpaid: billing is supported, getPurchases owns nothing, and the buy intent leads to the store's
 * purchase screen, which nothing here serves, so the purchase flow never ends in a purchase.
 * Nothing in the app's code can make it answer paid; a test that wants paid answers binds its own
 * IInAppBillingService.Stub instead.
 *
 * DelegateBilling finds the service with PackageManager.queryIntentServices(new
 * Intent(BIND_ACTION)) and binds new Intent(BIND_ACTION).setPackage(STORE_PACKAGE); a run registers
 * this service for both (under Robolectric: a ResolveInfo for the first through the shadow
 * PackageManager, and Robolectric.setupService(InAppBillingServiceStandIn.class).onBind(intent)
 * for the second through the shadow Application).
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class InAppBillingServiceStandIn extends Service {

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";

    private static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Intent purchase = new Intent(PURCHASE_ACTION);
            purchase.setPackage(STORE_PACKAGE);
            purchase.putExtra("packageName", packageName);
            purchase.putExtra("sku", sku);
            purchase.putExtra("type", type);
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingServiceStandIn.this, 0, purchase,
                    PendingIntent.FLAG_UPDATE_CURRENT));
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return answer;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
