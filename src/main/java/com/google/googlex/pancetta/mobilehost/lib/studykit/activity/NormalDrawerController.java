package com.google.googlex.pancetta.mobilehost.lib.studykit.activity;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

import com.google.common.base.Preconditions;

/**
 * Drawer controller for the Normal drawer, which wraps the navigation drawer
 * and drawer toggle implementations for the Normal drawer, and takes care of
 * glueing them together.
 */
public class NormalDrawerController implements
    NormalActionBarDrawerToggle.Listener, NormalNavigationDrawer.Listener {
  private static final String TAG = NormalDrawerController.class
      .getSimpleName();
  private static final String ENABLED_STATE_KEY = TAG + "Enabled";
  /**
   * Keys carry the class name so they do not collide with the toggle's and navigation drawer's
   * keys in the shared Bundle.
   */
  private static final String OPENING_DRAWER_STATE_KEY = TAG + "OpeningDrawer";

  private final CoreActivity coreActivity;
  private final DrawerLayout normalDrawerLayout;
  private final Listener listener;

  private boolean openingDrawer;
  private boolean enabled;
  private NormalNavigationDrawer normalNavigationDrawer;
  private NormalActionBarDrawerToggle normalActionBarDrawerToggle;

  /**
   * Private so instances are built only by newInstance, which wires the drawer and toggle before
   * returning.
   */
  private NormalDrawerController(CoreActivity coreActivity,
      DrawerLayout normalDrawerLayout, Listener listener) {
    this.coreActivity = Preconditions.checkNotNull(coreActivity);
    this.normalDrawerLayout = Preconditions.checkNotNull(normalDrawerLayout);
    this.listener = Preconditions.checkNotNull(listener);
  }

  public static NormalDrawerController newInstance(CoreActivity coreActivity,
      String accountName, String[] navItems, int defNavItem, Listener listener) {
    DrawerLayout normalDrawerLayout = (DrawerLayout) coreActivity
        .findViewById(R.id.normal_activity_drawer_layout);

    int toggleDrawableId = R.drawable.ic_menu;
    int drawerOpenStringId = R.string.normal_navigation_drawer_open;
    int drawerCloseStringId = R.string.normal_navigation_drawer_close;
    View drawerContainer = normalDrawerLayout
        .findViewById(R.id.normal_activity_drawer_container);

    // The controller is created first because the drawer and toggle both need it as their
    // listener, and then it is given them back through the setters.
    NormalDrawerController drawerController = new NormalDrawerController(
        coreActivity, normalDrawerLayout, listener);
    NormalNavigationDrawer navigationDrawer = new NormalNavigationDrawer(
        coreActivity, drawerContainer, accountName, navItems, defNavItem,
        drawerController);
    NormalActionBarDrawerToggle actionBarDrawerToggle = new NormalActionBarDrawerToggle(
        coreActivity, normalDrawerLayout, toggleDrawableId, drawerOpenStringId,
        drawerCloseStringId, drawerController);
    drawerController.setNavigationDrawer(navigationDrawer);
    drawerController.setActionBarDrawerToggle(actionBarDrawerToggle);
    return drawerController;
  }

  private void setNavigationDrawer(NormalNavigationDrawer navigationDrawer) {
    normalNavigationDrawer = Preconditions.checkNotNull(navigationDrawer);
  }

  private void setActionBarDrawerToggle(
      NormalActionBarDrawerToggle actionBarDrawerToggle) {
    normalActionBarDrawerToggle = Preconditions.checkNotNull(actionBarDrawerToggle);
  }

  /**
   * Enable the normal navigation drawer: unlock it and enable the toggle.
   */
  void enable() {
    enabled = true;
    View drawerContainer = normalNavigationDrawer.getDrawerContainer();
    // Unlocking comes before the open check so the drawer can be used whatever branch follows.
    normalDrawerLayout.setDrawerLockMode(
        DrawerLayout.LOCK_MODE_UNLOCKED,
        drawerContainer);
    // While the drawer is open the default title is shown; the navigation drawer is only enabled
    // (setting the title from the checked item) when it is closed.
    if (normalDrawerLayout.isDrawerOpen(drawerContainer)) {
      coreActivity.setDefaultActionBarTitle();
    } else {
      normalNavigationDrawer.enable();
    }
    normalActionBarDrawerToggle.enable();
  }

  /**
   * Disable the normal navigation drawer and lock it closed.
   */
  void disable() {
    // Teardown runs in reverse of enable: toggle, navigation drawer, then lock closed, with the
    // flag cleared last.
    normalActionBarDrawerToggle.disable();
    normalNavigationDrawer.disable();
    normalDrawerLayout.setDrawerLockMode(
        DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
        normalNavigationDrawer.getDrawerContainer());
    enabled = false;
  }

  boolean isDrawerVisible() {
    return normalDrawerLayout
        .isDrawerVisible(normalNavigationDrawer.getDrawerContainer());
  }

  void closeDrawer() {
    // Throws IllegalStateException when the drawer is disabled.
    Preconditions.checkState(enabled, "drawer is not enabled!");
    normalDrawerLayout.closeDrawer(normalNavigationDrawer.getDrawerContainer());
  }

  public int getItemCount() {
    return normalNavigationDrawer.getItemCount();
  }

  int getCheckedItemPosition() {
    return normalNavigationDrawer.getCheckedItemPosition();
  }

  void setCheckedItem(int position) {
    normalNavigationDrawer.setCheckedItem(position);
  }

  /**
   * Init Normal Navigation Drawer
   */
  void onCreate(Bundle savedInstanceState) {
    ActionBar actionBar = coreActivity.getActionBar();
    actionBar.setHomeButtonEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);

    // The navigation drawer must be created first so its list view exists before enable or disable
    // reads the checked item.
    normalNavigationDrawer.onCreate(savedInstanceState);
    normalActionBarDrawerToggle.onCreate(savedInstanceState);
    normalDrawerLayout.setDrawerShadow(
        R.drawable.drawer_shadow,
        GravityCompat.START);
    // The toggle becomes the DrawerLayout listener, so open and close events reach this controller
    // through it.
    normalDrawerLayout.setDrawerListener(normalActionBarDrawerToggle);

    if (savedInstanceState != null) {
      // On a fresh start enabled stays false, so the drawer begins disabled and locked closed.
      enabled = savedInstanceState.getBoolean(ENABLED_STATE_KEY);
      openingDrawer = savedInstanceState.getBoolean(OPENING_DRAWER_STATE_KEY);
    }
    // Reapplying the state here overrides the enabled flags that the drawer and toggle restored
    // themselves.
    if (enabled) {
      enable();
    } else {
      disable();
    }
  }

  /**
   * Sync the toggle state after onRestoreInstanceState has occurred.
   */
  void onPostCreate() {
    normalActionBarDrawerToggle.syncState();
  }

  /**
   * Store the current navigation drawer and action bar drawer toggle state.
   */
  void onSaveInstanceState(Bundle bundle) {
    normalActionBarDrawerToggle.onSaveInstanceState(bundle);
    normalNavigationDrawer.onSaveInstanceState(bundle);

    bundle.putBoolean(OPENING_DRAWER_STATE_KEY, openingDrawer);
    // Each component writes its own prefixed keys into the same Bundle.
    bundle.putBoolean(ENABLED_STATE_KEY, enabled);
  }

  /**
   * Reset the action bar settings (back to initial state).
   */
  void onDestroy() {
    ActionBar actionBar = coreActivity.getActionBar();
    actionBar.setHomeButtonEnabled(false);
    actionBar.setDisplayHomeAsUpEnabled(false);
  }

  void onConfigurationChanged(Configuration newConfig) {
    normalActionBarDrawerToggle.onConfigurationChanged(newConfig);
  }

  /**
   * Respond to a menu item selected in the action bar.
   *
   * @return true if and only if the drawer is enabled and event is consumed
   */
  boolean onOptionsItemSelected(MenuItem item) {
    // When disabled, the toggle is never consulted and false is returned.
    return enabled && normalActionBarDrawerToggle.onOptionsItemSelected(item);
  }

  /**
   * Respond to a drawer item being selected.
   * <p>
   * Part of {@link NormalNavigationDrawer.Listener} implementation.
   */
  @Override
  public void onNavigationDrawerItemClick(int position) {
    // Throws IllegalStateException when the drawer is disabled, before the listener is told.
    closeDrawer();
    // Delegate the event to the listener for callers to act on.
    listener.onDrawerControllerItemClick(position);
  }

  /**
   * Callbacks for the drawer component containing the navigation and
   * action bar toggling behaviors.
   */
  public static interface Listener {
    /**
     * Called when the user selects an item in the navigation drawer.
     *
     * @param position Position of list view item that was selected
     */
    void onDrawerControllerItemClick(int position);

    /**
     * Called when the navigation drawer has opened.
     */
    void onDrawerOpened();

    /**
     * Similar to onDrawerOpened, but for when the drawer has closed.
     */
    void onDrawerClosed();
  }

  /**
   * Listen for the action bar drawer toggle being opened, and notify our
   * delegate.
   *
   * Part of {@link NormalActionBarDrawerToggle.Listener} implementation.
   */
  @Override
  public void onActionBarDrawerToggleOpened() {
    listener.onDrawerOpened();
    openingDrawer = false;
  }

  /**
   * Listen for the action bar drawer toggle being closed, and notify our
   * delegate.
   *
   * Part of {@link NormalActionBarDrawerToggle.Listener} implementation.
   */
  @Override
  public void onActionBarDrawerToggleClosed() {
    // The title is reset to the checked item on every close, whether or not the navigation drawer
    // is enabled.
    coreActivity.setActionBarTitle(normalNavigationDrawer.getCheckedItem());
    listener.onDrawerClosed();
  }

}
