package com.evvavik.ekamenoclient.logic.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.logic.eKTools;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Premium subscription through the store's in-app billing service (version 3). Binds the service
 * when the store offers it, asks it whether a premium subscription is owned (then
 * SystemTools.setPremium()), tells the listener when the setup has finished, and starts the
 * store's purchase flow. A purchase counts only when it is signed with the store key of
 * eKTools.getIabToken().
 */
public class DelegateBilling {

    private String classTAG = DelegateBilling.class.getSimpleName();

    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String STORE_PACKAGE = "com.android.vending";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_SUBS = "subs";
    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int REQUEST_BUY = 10001;

    private final Context ctx;
    private final BillingListener listener;
    private IInAppBillingService service;
    private boolean subscriptionsSupported = false;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IInAppBillingService.Stub.asInterface(binder);
            if (service != null) {
                try {
                    subscriptionsSupported = service.isBillingSupported(API_VERSION, ctx.getPackageName(), ITEM_TYPE_SUBS) == RESULT_OK;
                } catch (RemoteException e) {
                    SystemTools.log(classTAG, "Billing service error: " + e.getMessage(), SystemTools.LOG_CONTROLLED_ERROR);
                }
                checkPremium();
            }
            setupFinished();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /**
     * @param listener told when the setup has finished, whether or not billing is available; may
     *                 be null
     */
    public DelegateBilling(Context ctx, BillingListener listener) {
        this.ctx = ctx.getApplicationContext();
        this.listener = listener;

        boolean bound = false;
        if (eKTools.isBillingAvailable(this.ctx)) {
            Intent intent = new Intent(BIND_ACTION);
            intent.setPackage(STORE_PACKAGE);
            bound = this.ctx.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
        if (!bound) {
            SystemTools.log(classTAG, "Billing service not available", SystemTools.LOG_WARNING);
            setupFinished();
        }
    }

    private void setupFinished() {
        if (listener != null) {
            listener.onBillingServiceInitiated();
        }
    }

    /**
     * Starts the store's purchase flow for the premium subscription from the given screen, unless
     * the subscription is already owned.
     */
    public void tryBuySubscription(Activity activity) {
        if (service == null || !subscriptionsSupported) {
            SystemTools.log(classTAG, "Subscriptions not available", SystemTools.LOG_WARNING);
            return;
        }
        if (checkPremium()) {
            return;
        }
        try {
            Bundle buy = service.getBuyIntent(API_VERSION, ctx.getPackageName(), eKTools.getSkuPremium(), ITEM_TYPE_SUBS, "");
            int response = buy.getInt("RESPONSE_CODE");
            if (response == RESULT_OK) {
                PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
                activity.startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_BUY, new Intent(), 0, 0, 0);
            } else if (response == RESULT_ITEM_ALREADY_OWNED) {
                checkPremium();
            } else {
                SystemTools.log(classTAG, "Purchase not started, response " + response, SystemTools.LOG_CONTROLLED_ERROR);
            }
        } catch (RemoteException e) {
            SystemTools.log(classTAG, "Billing service error: " + e.getMessage(), SystemTools.LOG_CONTROLLED_ERROR);
        } catch (IntentSender.SendIntentException e) {
            SystemTools.log(classTAG, "Purchase flow not started: " + e.getMessage(), SystemTools.LOG_CONTROLLED_ERROR);
        }
    }

    /**
     * Asks the service for the owned subscriptions; a valid premium one calls
     * SystemTools.setPremium(). An unpaid answer changes nothing.
     */
    private boolean checkPremium() {
        try {
            Bundle owned = service.getPurchases(API_VERSION, ctx.getPackageName(), ITEM_TYPE_SUBS, null);
            if (owned.getInt("RESPONSE_CODE") != RESULT_OK) {
                SystemTools.log(classTAG, "Purchases not available, response " + owned.getInt("RESPONSE_CODE"), SystemTools.LOG_CONTROLLED_ERROR);
                return false;
            }
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (dataList == null || signatureList == null) {
                return false;
            }
            for (int i = 0; i < dataList.size() && i < signatureList.size(); i++) {
                String data = dataList.get(i);
                JSONObject purchase = new JSONObject(data);
                if (purchase.optString("productId").startsWith(eKTools.SKU_PREFIX)
                        && purchase.optInt("purchaseState", -1) == 0
                        && verifySignature(data, signatureList.get(i))) {
                    SystemTools.setPremium();
                    return true;
                }
            }
        } catch (Exception e) {
            SystemTools.log(classTAG, "Purchases not read: " + e.getMessage(), SystemTools.LOG_CONTROLLED_ERROR);
        }
        return false;
    }

    private boolean verifySignature(String signedData, String signature) {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(eKTools.getIabToken(), Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            SystemTools.log(classTAG, "Purchase signature not verified: " + e.getMessage(), SystemTools.LOG_CONTROLLED_ERROR);
            return false;
        }
    }
}
