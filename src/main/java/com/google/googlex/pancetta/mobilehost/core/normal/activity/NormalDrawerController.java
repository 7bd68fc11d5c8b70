/*
 * Coordinates the activity's DrawerLayout, a NormalNavigationDrawer list and a
 * NormalActionBarDrawerToggle. It listens to both and relays item clicks and open/close events to
 * its own Listener. Instances come only from newInstance, which builds the controller first, then
 * the drawer and toggle that call back into it, and then sets both into it. The activity forwards
 * its lifecycle, configuration and menu calls here. onCreate restores the enabled and opening
 * flags, installs the toggle as the drawer listener and applies enable or disable. The action bar
 * shows the default title while the drawer is open and the checked item's title once it closes.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.activity;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.google.common.base.Preconditions;

public class NormalDrawerController 
        implements 
                NormalActionBarDrawerToggle.Listener, 
                NormalNavigationDrawer.Listener {
    private static final String TAG = NormalDrawerController.class.getSimpleName();
    /**
     * Prefixed keys let the controller, toggle and navigation drawer all save into one Bundle
     * without overwriting each other.
     */
    private static final String ENABLED_STATE_KEY = TAG + "Enabled";
    private static final String OPENING_DRAWER_STATE_KEY = TAG + "OpeningDrawer";

    public interface Listener {
        void onDrawerControllerItemClick(int position);
        void onDrawerOpened();
        void onDrawerClosed();
    }

    private final CoreActivity coreActivity;
    private final DrawerLayout normalDrawerLayout;
    private final Listener listener;
    private final CoreActivity.Resources r;

    /**
     * These stay null until newInstance sets them, and every drawer method dereferences them.
     * Because newInstance sets both before returning the controller, callers never see them unset.
     */
    private NormalNavigationDrawer normalNavigationDrawer; // NOTE: Available after newInstance
    private NormalActionBarDrawerToggle normalActionBarDrawerToggle; // NOTE: Available after newInstance

    // Initial state (internal)
    private boolean openingDrawer; // NOTE: Reflects opening rather than open
    /**
     * The field starts false, so without saved state onCreate runs disable(), and callers must
     * call enable() before openDrawer or closeDrawer will pass their checks.
     */
    private boolean enabled;

    private NormalDrawerController(
            CoreActivity coreActivity, 
            DrawerLayout drawerLayout,
            Listener listener,
            CoreActivity.Resources r) {
        this.coreActivity = Preconditions.checkNotNull(coreActivity);
        this.normalDrawerLayout = Preconditions.checkNotNull(drawerLayout);
        this.listener = Preconditions.checkNotNull(listener);
        this.r = Preconditions.checkNotNull(r);
    }

    //--------------------------------------------------------------------------
    // Factory method
    //--------------------------------------------------------------------------

    public static NormalDrawerController newInstance(
            CoreActivity activity,
            String accountName,
            int initialCheckedItemPosition,
            Listener listener,
            CoreActivity.Resources r) {

        // The cast expects the view with this id to be a DrawerLayout; the drawer container is
        // then looked up inside that layout.
        DrawerLayout drawerLayout = (DrawerLayout) 
                activity.findViewById(r.idNormalActivityDrawerLayout());
        int drawerImageRes = r.drawableIcDrawer();
        int openDrawerContentDescRes = r.stringNormalNavigationDrawerOpen();
        int closeDrawerContentDescRes = r.stringNormalNavigationDrawerClose();
        View normalActivityDrawerContainer = drawerLayout.findViewById(
                r.idNormalActivityDrawerContainer());

        // The controller is created first because it is the listener of both
        // the navigation drawer and the ActionBarDrawerToggle.
        NormalDrawerController controller = new
                NormalDrawerController(activity, drawerLayout, listener, r);
        NormalNavigationDrawer navigationDrawer = new NormalNavigationDrawer(
                activity,
                normalActivityDrawerContainer,
                accountName,
                initialCheckedItemPosition,
                controller, r);
        NormalActionBarDrawerToggle actionBarDrawerToggle = 
                new NormalActionBarDrawerToggle(
                    activity,
                    drawerLayout,
                    drawerImageRes,
                    openDrawerContentDescRes,
                    closeDrawerContentDescRes,
                    controller);

        // Back-set drawer and toggle into controller
        controller.setNavigationDrawer(navigationDrawer);
        controller.setActionBarDrawerToggle(actionBarDrawerToggle);
        return controller;
    }

    private void setNavigationDrawer(NormalNavigationDrawer navigationDrawer) {
        this.normalNavigationDrawer = Preconditions.checkNotNull(navigationDrawer);
    }

    private void setActionBarDrawerToggle(
            NormalActionBarDrawerToggle actionBarDrawerToggle) {
        this.normalActionBarDrawerToggle = Preconditions.checkNotNull(actionBarDrawerToggle);
    }

    //--------------------------------------------------------------------------
    // Drawer control
    //--------------------------------------------------------------------------

    void enable() {
        enabled = true;
        normalDrawerLayout.setDrawerLockMode(
                DrawerLayout.LOCK_MODE_UNLOCKED,
                normalNavigationDrawer.getDrawerContainer());
        
        // While the drawer is open, the default title is shown.
        if (isDrawerOpen()) {
            coreActivity.setDefaultActionBarTitle();
        } else {
            // Enabling the navigation drawer also sets the title from the checked item, which is
            // wanted only while the drawer is closed. If the drawer is open, the navigation drawer
            // stays disabled and later checks do not change the title.
            normalNavigationDrawer.enable();
        }

        normalActionBarDrawerToggle.enable();
    }

    void disable() {
        // The steps run in the reverse order of enable(). LOCK_MODE_LOCKED_CLOSED closes the
        // drawer and stops it from being swiped open.
        normalActionBarDrawerToggle.disable();
        normalNavigationDrawer.disable();
        normalDrawerLayout.setDrawerLockMode(
                DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                normalNavigationDrawer.getDrawerContainer());
        enabled = false;
    }

    boolean isDrawerOpen() {
        return normalDrawerLayout.isDrawerOpen(
                normalNavigationDrawer.getDrawerContainer());
    }

    void openDrawer() {
        // This throws IllegalStateException while disabled. The flag is set before the animation
        // starts and is cleared only by onActionBarDrawerToggleOpened.
        Preconditions.checkState(enabled, "drawer is not enabled!");
        openingDrawer = true;
        normalDrawerLayout.openDrawer(normalNavigationDrawer.getDrawerContainer());
    }

    void closeDrawer() {
        Preconditions.checkState(enabled, "drawer is not enabled!");
        // This has the same precondition, so onNavigationDrawerItemClick, which closes the drawer
        // first, also needs the controller to be enabled.
        normalDrawerLayout.closeDrawer(normalNavigationDrawer.getDrawerContainer());
    }

    // Note: when we've initiated opening but it hasn't completed yet, this
    // returns true.
    boolean isOpeningDrawer() {
        return openingDrawer;
    }

    // Convenience accessors/delegates for calling code

    int getCheckedItemPosition() {
        return normalNavigationDrawer.getCheckedItemPosition();
    }

    void setCheckedItem(int position) {
        normalNavigationDrawer.setCheckedItem(position);
    }

    //--------------------------------------------------------------------------
    // Delegate activity lifecycle calls
    //--------------------------------------------------------------------------

    void onCreate(Bundle savedInstanceState) {
        ActionBar actionBar = coreActivity.getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The navigation drawer's onCreate must run before enable() or disable(), because it
        // creates the ListView that enable() reads through setTitleFromCheckedItem.
        normalNavigationDrawer.onCreate(savedInstanceState);
        normalActionBarDrawerToggle.onCreate(savedInstanceState);
        normalDrawerLayout.setDrawerShadow(
                r.drawableDrawerShadow(),
                Gravity.START);
        // With the toggle as the drawer listener, open and close events pass through it and come
        // back to this controller as onActionBarDrawerToggleOpened/Closed.
        normalDrawerLayout.setDrawerListener(normalActionBarDrawerToggle);

        // Without saved state both flags keep their false defaults, so the branch below calls
        // disable().
        if (savedInstanceState != null) {
            enabled = savedInstanceState.getBoolean(ENABLED_STATE_KEY);
            openingDrawer = savedInstanceState.getBoolean(OPENING_DRAWER_STATE_KEY);
        }

        if (enabled) {
            enable();
        } else {
            disable();
        }
    }

    void onPostCreate() {
        // Syncing in onPostCreate runs after the DrawerLayout has restored its open state, so the
        // indicator matches it.
        normalActionBarDrawerToggle.syncState();
    }

    void onSaveInstanceState(Bundle outState) {
        // Each component writes its own prefixed keys into the same Bundle.
        normalActionBarDrawerToggle.onSaveInstanceState(outState);
        normalNavigationDrawer.onSaveInstanceState(outState);
        outState.putBoolean(OPENING_DRAWER_STATE_KEY, openingDrawer);
        outState.putBoolean(ENABLED_STATE_KEY, enabled);
    }

    void onDestroy() {
        ActionBar actionBar = coreActivity.getActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    void onConfigurationChanged(Configuration newConfig) {
        normalActionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    boolean onOptionsItemSelected(MenuItem item) {
        // While disabled, this returns false without consulting the toggle, so a home-button press
        // is not consumed for the drawer.
        return enabled && normalActionBarDrawerToggle.onOptionsItemSelected(item);
    }

    //--------------------------------------------------------------------------
    // Listener implementation (normal drawer controller specific)
    //--------------------------------------------------------------------------

    @Override
    public void onNavigationDrawerItemClick(int position) {
        // The drawer closes before the click is relayed. The navigation drawer has already checked
        // the row, so the close callback titles the bar with the new item.
        closeDrawer();
        listener.onDrawerControllerItemClick(position);
    }

    //--------------------------------------------------------------------------
    // Listener implementation (shared)
    //--------------------------------------------------------------------------

    @Override
    public void onActionBarDrawerToggleOpened() {
        coreActivity.setDefaultActionBarTitle();
        listener.onDrawerOpened();
        // The flag is cleared after the listener runs, so isOpeningDrawer still returns true
        // inside the listener's onDrawerOpened.
        openingDrawer = false;
    }

    @Override
    public void onActionBarDrawerToggleClosed() {
        // getCheckedItem throws if no row is checked or the checked item is empty.
        coreActivity.setActionBarTitle(normalNavigationDrawer.getCheckedItem());
        listener.onDrawerClosed();
    }

}
