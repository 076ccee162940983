/*
 * Stand-in for the Facebook SDK's com.facebook.Session (Facebook's login needs its app and
 * servers, which can't be had here). Opening a session logs in with the Facebook account that is
 * on the device (AccountManager, type "com.facebook.auth.login", the first one): with one, the
 * session is OPENED; without one, it ends CLOSED_LOGIN_FAILED with an exception. The account
 * stands for the login screen, so no activity is started. Status callbacks come on the main
 * thread, after the call has returned, as with the SDK.
 */
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {

    public static final String ACCOUNT_TYPE = "com.facebook.auth.login";

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }

    private static Session activeSession;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final List<String> permissions = new ArrayList<String>();
    private SessionState state = SessionState.CREATED;
    private Account account;

    private Session(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    /**
     * Makes a new session the active one and opens it with the requested read permissions. The
     * device account stands for the login screen, so allowLoginUI changes nothing.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
                                            StatusCallback callback) {
        final Session session = new Session(activity);
        session.callbacks.add(callback);
        session.permissions.addAll(permissions);
        synchronized (Session.class) {
            activeSession = session;
        }
        session.state = SessionState.OPENING;
        session.handler.post(new Runnable() {
            @Override
            public void run() {
                session.finishOpen();
            }
        });
        return session;
    }

    private void finishOpen() {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        Exception exception = null;
        synchronized (this) {
            if (state != SessionState.OPENING) {
                // close() came first
                return;
            }
            if (accounts.length > 0) {
                account = accounts[0];
                state = SessionState.OPENED;
            } else {
                state = SessionState.CLOSED_LOGIN_FAILED;
                exception = new Exception("No Facebook account on the device");
            }
        }
        notifyCallbacks(exception);
    }

    private void notifyCallbacks(final Exception exception) {
        final SessionState notified = getState();
        for (final StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.call(Session.this, notified, exception);
                }
            });
        }
    }

    public synchronized SessionState getState() {
        return state;
    }

    public synchronized boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public void close() {
        synchronized (this) {
            if (state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED) {
                return;
            }
            state = isOpened() ? SessionState.CLOSED : SessionState.CLOSED_LOGIN_FAILED;
            account = null;
        }
        notifyCallbacks(null);
    }

    /**
     * The stand-in starts no login activity, so no result belongs to it.
     */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * The account on the device grants the permissions; the session's callbacks then see
     * OPENED_TOKEN_UPDATED.
     */
    public void requestNewReadPermissions(NewPermissionsRequest newPermissionsRequest) {
        synchronized (this) {
            if (!isOpened()) {
                throw new UnsupportedOperationException(
                        "Session: an attempt was made to request new permissions for a session that is not currently open.");
            }
            for (String permission : newPermissionsRequest.permissions) {
                if (!permissions.contains(permission)) {
                    permissions.add(permission);
                }
            }
            state = SessionState.OPENED_TOKEN_UPDATED;
        }
        notifyCallbacks(null);
    }

    synchronized Account getAccount() {
        return account;
    }

    synchronized boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }
}
