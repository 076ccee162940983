package com.evvavik.ekamenoclient.logic.billing;

/**
 * Told by DelegateBilling once its setup with the store's billing service has finished.
 */
public interface BillingListener {
    public void onBillingServiceInitiated();
}
