/*
 * Wraps the support-library ActionBarDrawerToggle so that the drawer indicator's enabled flag
 * survives activity recreation and so that drawer open and close events reach a package-level
 * Listener. The owner passes the saved Bundle to onCreate to restore the flag, and calls
 * onSaveInstanceState to store it under a key prefixed with this class's simple name. The open and
 * close callbacks reach the listener whether or not the indicator is enabled.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.google.common.base.Preconditions;

class NormalActionBarDrawerToggle extends ActionBarDrawerToggle {
    private static final String TAG = NormalActionBarDrawerToggle.class.getSimpleName();
    /**
     * The class-name prefix keeps this key apart from the other "Enabled" keys that the controller
     * and navigation drawer write into the same Bundle.
     */
    private static final String ENABLED_STATE_KEY = TAG + "Enabled";

    interface Listener {
        void onActionBarDrawerToggleOpened();
        void onActionBarDrawerToggleClosed();
    }

    private final Listener listener;

    NormalActionBarDrawerToggle(
            Activity activity,
            DrawerLayout drawerLayout,
            int drawerImageRes,
            int openDrawerContentDescRes,
            int closeDrawerContentDescRes,
            Listener listener) {
        super(
                activity, 
                drawerLayout, 
                drawerImageRes,
                openDrawerContentDescRes, 
                closeDrawerContentDescRes);

        // A null listener fails here, so the drawer callbacks below can call it without checking.
        this.listener = Preconditions.checkNotNull(listener);
    }

    void enable() {
        setDrawerIndicatorEnabled(true);
    }

    void disable() {
        setDrawerIndicatorEnabled(false);
    }

    /**
     * A fresh start has a null Bundle and enables the indicator. A restored Bundle without the key
     * makes getBoolean return false, so the indicator is disabled.
     */
    void onCreate(Bundle savedInstanceState) {
        // Enabled unless a saved state says otherwise.
        boolean enabled = savedInstanceState == null ||
                savedInstanceState.getBoolean(ENABLED_STATE_KEY);
        if (enabled) {
            enable();
        } else {
            disable();
        }
    }
    
    void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(ENABLED_STATE_KEY, isDrawerIndicatorEnabled());
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        // The listener hears of the open only after the base toggle has handled it.
        listener.onActionBarDrawerToggleOpened(); // NOTE: still do this if !enabled
    }

    @Override    
    public void onDrawerClosed(View drawerView) {
        // On close the order is reversed: the listener runs before the base toggle handles the
        // event.
        listener.onActionBarDrawerToggleClosed(); // NOTE: still do this if !enabled
        super.onDrawerClosed(drawerView);
    }
}
