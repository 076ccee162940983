package com.evvavik.ekamenoclient;

import android.content.Context;

import com.evvavik.ekamenoclient.engine.communication.AppComm.eKamenoActionsListener;
import com.evvavik.ekamenoclient.logic.BrownDispatcher;
import com.evvavik.ekamenoclient.logic.MyeKamenoEngine;
import com.evvavik.ekamenoclient.logic.billing.DelegateBilling;
import com.google.android.gms.analytics.HitBuilders;

/**
 * The application: holds the one engine of the process, the logic dispatcher of the current role
 * and the billing delegate, and sends the analytics events.
 */
public class MainApp extends AnalyticsApp {

    private static MainApp instance;

    private MyeKamenoEngine engine;
    private BrownDispatcher logicDispatcher;
    private DelegateBilling billingDelegate;

    public static MainApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Set up at start, so an owned subscription is known before the first login.
        billingDelegate = new DelegateBilling(this, null);
    }

    /**
     * The engine as it is, null while no screen or service has asked for it with its listener.
     */
    public synchronized MyeKamenoEngine getEngine() {
        return engine;
    }

    /**
     * Creates the engine on the first call; later calls point it at the caller, which gets the
     * received actions from then on.
     */
    public synchronized <T extends Context & eKamenoActionsListener> MyeKamenoEngine getEngine(T listener) {
        if (engine == null) {
            engine = new MyeKamenoEngine(listener, listener);
        } else {
            engine.update(listener, listener);
        }
        return engine;
    }

    /**
     * Drops the engine; the next getEngine(listener) creates a new one.
     */
    public synchronized void stopEngine() {
        engine = null;
    }

    public synchronized BrownDispatcher getLogicDispatcher() {
        return logicDispatcher;
    }

    public synchronized BrownDispatcher setLogicDispatcher(BrownDispatcher bd) {
        logicDispatcher = bd;
        return bd;
    }

    public DelegateBilling getBillingDelegate() {
        return billingDelegate;
    }

    public void sendEvent(String category, String action, String label, long value) {
        getTracker(TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }
}
