/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient (Play
 * services can't be had here). connect() signs in with the Google account that is on the device
 * (AccountManager, type "com.google", the first one): with one, the client is connected and
 * onConnected is called; without one, onConnectionFailed gets SIGN_IN_REQUIRED whose resolution
 * opens the system's add-account screen for Google accounts. Callbacks come on the main thread,
 * after connect() has returned, as with Play services.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public static final String ACCOUNT_TYPE = "com.google";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            connectionCallbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, connectionCallbacks, failedListeners);
        }
    }

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = DISCONNECTED;
    private Account account;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> connectionCallbacks,
                            List<OnConnectionFailedListener> failedListeners) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
        this.failedListeners = failedListeners;
    }

    /**
     * Does nothing while connected or connecting.
     */
    public synchronized void connect() {
        if (state != DISCONNECTED) {
            return;
        }
        state = CONNECTING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                finishConnect();
            }
        });
    }

    private void finishConnect() {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        synchronized (this) {
            if (state != CONNECTING) {
                // disconnect() came first
                return;
            }
            if (accounts.length > 0) {
                account = accounts[0];
                state = CONNECTED;
            } else {
                state = DISCONNECTED;
            }
        }
        if (accounts.length > 0) {
            for (ConnectionCallbacks callback : connectionCallbacks) {
                callback.onConnected(null);
            }
        } else {
            Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT);
            addAccount.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{ACCOUNT_TYPE});
            PendingIntent resolution = PendingIntent.getActivity(context, 0, addAccount, PendingIntent.FLAG_UPDATE_CURRENT);
            ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution);
            for (OnConnectionFailedListener listener : failedListeners) {
                listener.onConnectionFailed(result);
            }
        }
    }

    public synchronized void disconnect() {
        state = DISCONNECTED;
        account = null;
    }

    public synchronized boolean isConnected() {
        return state == CONNECTED;
    }

    public synchronized boolean isConnecting() {
        return state == CONNECTING;
    }

    /**
     * Stand-in only (Plus reads the signed-in account here): the device account the client
     * connected with, null when not connected.
     */
    public synchronized Account getSignedInAccount() {
        return account;
    }
}
