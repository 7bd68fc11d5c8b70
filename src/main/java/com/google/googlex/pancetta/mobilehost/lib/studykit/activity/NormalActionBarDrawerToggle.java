package com.google.googlex.pancetta.mobilehost.lib.studykit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.google.common.base.Preconditions;

/**
 * Action Bar Drawer Toggle for the Normal drawer. Key things this code handles:
 * <ul>
 * <li>Enables/disable the indicator upon calls to the enable()/disable()
 * methods
 * <li>Notifies the listener when the drawer is opened/closed
 * <li>Saves/restores drawer toggle enabled/disabled state
 * </ul>
 */
class NormalActionBarDrawerToggle extends ActionBarDrawerToggle {
  private static final String TAG = NormalActionBarDrawerToggle.class
      .getSimpleName();
  /**
   * The key is prefixed with the class name so it cannot clash with the controller's or navigation
   * drawer's "Enabled" keys in the same Bundle.
   */
  private static final String ENABLED_STATE_KEY = TAG + "Enabled";

  private final Listener listener;

  /**
   * Constructs a NormalActionBarDrawerToggle. The listener must not be null.
   */
  NormalActionBarDrawerToggle(Activity normalActivity,
      DrawerLayout normalDrawerLayout,
      int drawerToggleIndicatorDrawableResourceId, int drawerOpenStringId,
      int drawerCloseStringId, Listener listener) {
    // Passing false keeps the indicator in its normal drawer form rather than the compat animation
    // variant.
    super(normalActivity, normalDrawerLayout, false /* Don't disable */,
        drawerToggleIndicatorDrawableResourceId, drawerOpenStringId,
        drawerCloseStringId);
    this.listener = Preconditions.checkNotNull(listener);
  }

  /**
   * Enable the drawer toggle indicator to make it clickable
   */
  void enable() {
    setDrawerIndicatorEnabled(true);
  }

  /**
   * Disable the drawer toggle indicator to make it un-clickable
   */
  void disable() {
    setDrawerIndicatorEnabled(false);
  }

  void onCreate(Bundle state) {
    boolean enabled;
    // A fresh start (null state) or a saved true enables the toggle; a missing key reads as false,
    // so only a saved-disabled state disables it.
    if (state == null || state.getBoolean(ENABLED_STATE_KEY)) {
      enabled = true;
    } else {
      enabled = false;
    }
    if (enabled) {
      enable();
    } else {
      disable();
    }
  }

  /**
   * Store the current ActionBarDrawerToggle state.
   */
  void onSaveInstanceState(Bundle state) {
    // The Bundle must be non-null; the value is read back by onCreate under the same key.
    state.putBoolean(ENABLED_STATE_KEY, isDrawerIndicatorEnabled());
  }

  @Override
  public void onDrawerOpened(View drawerView) {
    super.onDrawerOpened(drawerView);
    // The listener runs after the base class has finished its open handling.
    listener.onActionBarDrawerToggleOpened();
  }

  @Override
  public void onDrawerClosed(View drawerView) {
    // The listener is notified before the base class handles the close.
    listener.onActionBarDrawerToggleClosed();
    // The listener runs before the base class close handling, the reverse of the open order.
    super.onDrawerClosed(drawerView);
  }

  /**
   * Callback for the drawer opening and closing, passed up to the normal
   * drawer controller.
   */
  static interface Listener {
    // Called when the navigation drawer has opened.
    void onActionBarDrawerToggleOpened();

    // Called when the navigation drawer has closed.
    void onActionBarDrawerToggleClosed();
  }
}
