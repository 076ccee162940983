/*
 * Stand-in for Google Play services' com.google.android.gms.plus.Account (Plus.AccountApi; Play
 * services can't be had here): the name of the device account the client signed in with.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Account {

    Account() {
    }

    /**
     * The account's e-mail address. The client must be connected.
     */
    public String getAccountName(GoogleApiClient client) {
        android.accounts.Account account = client.getSignedInAccount();
        if (account == null) {
            throw new IllegalStateException("GoogleApiClient must be connected.");
        }
        return account.name;
    }

    /**
     * The stand-in signs in with the first Google account on the device, so there is no chosen
     * default account to forget: the next connect() takes the device's account again.
     */
    public void clearDefaultAccount(GoogleApiClient client) {
    }
}
