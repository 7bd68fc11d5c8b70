/*
 * Drives NormalActivity under Robolectric the way a participant would. launch builds the activity,
 * and each step waits through services.runUntil for the screen it needs before acting. setUp
 * chains the steps from the welcome screen to the main screen, and signOut goes back to the
 * welcome screen. launch must be called first, since every other method reads controller.
 */
package com.google.googlex.pancetta.mobilehost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.common.base.Supplier;
import com.google.googlex.pancetta.mobilehost.host.StartedServices;
import com.google.googlex.pancetta.mobilehost.host.ble.BleDevice;
import com.google.googlex.pancetta.mobilehost.lib.studykit.activity.NormalActivity;
import com.google.googlex.pancetta.mobilehost.lib.studykit.profile.ProfileFragment;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * A participant using the app from its launcher: goes through its screens as Android delivers
 * the taps and results, while the app's services run.
 */
public final class AppUser {
  private final StartedServices services;
  public ActivityController<NormalActivity> controller;

  public AppUser(StartedServices services) {
    this.services = services;
  }

  public void launch() {
    // setup() takes the activity through create, start and resume and makes it visible.
    controller = Robolectric.buildActivity(NormalActivity.class).setup();
  }

  public Activity activity() {
    return controller.get();
  }

  /** From the welcome screen: the account, the terms and the device, to the main screen. */
  public void setUp(String account, BleDevice device) {
    click(R.id.normal_setup_welcome_ok_button);
    chooseAccount(account);
    // The terms arrive as data, not as an error page; the steps must keep this order, each waiting
    // for the screen the one before leads to.
    loadTerms(false);
    click(R.id.normal_setup_tos_accept_button);
    pair(device);
    click(R.id.normal_setup_completion_ok_button);
    waitForMainScreen();
  }

  /** Signs out from the overflow menu and confirms, back on the welcome screen. */
  public void signOut() {
    shadowOf(activity()).clickMenuItem(R.id.normal_activity_menu_sign_out);
    // The OK button shows only once the sign-out has finished, so this also waits for it.
    click(R.id.normal_sign_out_ok_button);
    waitForView(R.id.normal_setup_welcome_ok_button);
  }

  /** Waits until the profile is on screen with nothing over it. */
  public void waitForMainScreen() {
    services.runUntil(new Supplier<Boolean>() {
      @Override public Boolean get() {
        FragmentManager fragments = activity().getFragmentManager();
        // Only the fragment tagged "1" counts, and only with an empty back stack, so a screen
        // pushed over it keeps the wait going.
        return fragments.findFragmentByTag("1") instanceof ProfileFragment
            && fragments.getBackStackEntryCount() == 0;
      }
    });
  }

  /** Waits until the view is shown and enabled. */
  public View waitForView(final int id) {
    services.runUntil(new Supplier<Boolean>() {
      @Override public Boolean get() {
        View view = activity().findViewById(id);
        return view != null && view.isShown() && view.isEnabled();
      }
    });
    // The view is looked up again after the wait rather than kept from the check.
    return activity().findViewById(id);
  }

  public void click(int id) {
    waitForView(id).performClick();
  }

  /** Answers the account chooser as Android does: the activity pauses while it is shown. */
  public void chooseAccount(String name) {
    final ShadowActivity shadowActivity = shadowOf(activity());
    services.runUntil(new Supplier<Boolean>() {
      @Override public Boolean get() {
        return shadowActivity.peekNextStartedActivityForResult() != null;
      }
    });
    // Taking the intent removes it from the started list, so a later wait sees only newer ones.
    Intent chooser = shadowActivity.getNextStartedActivityForResult().intent;
    // The activity is paused before the result and resumed after, as when the chooser covered it.
    controller.pause();
    shadowActivity.receiveResult(chooser, Activity.RESULT_OK, new Intent()
        .putExtra(AccountManager.KEY_ACCOUNT_NAME, name)
        .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
    controller.resume();
  }

  /**
   * Waits until the web view is given the terms (or the error page), then finishes the page load
   * as Android does: Robolectric's web view loads nothing, so the test reports progress 100.
   */
  public WebView loadTerms(final boolean errorPage) {
    services.runUntil(new Supplier<Boolean>() {
      @Override public Boolean get() {
        WebView webView = (WebView) activity().findViewById(R.id.normal_setup_tos_text);
        // errorPage true waits for a URL load; false waits for loadDataWithBaseURL, which carries
        // the terms.
        return webView != null && (errorPage ? shadowOf(webView).getLastLoadedUrl()
            : shadowOf(webView).getLastLoadDataWithBaseURL()) != null;
      }
    });
    WebView webView = (WebView) activity().findViewById(R.id.normal_setup_tos_text);
    shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
    return webView;
  }

  /** Waits for the LE scan, lets the devices advertise, and picks the only one listed. */
  public void pair(BleDevice... devices) {
    services.runUntil(new Supplier<Boolean>() {
      @Override public Boolean get() {
        // The scan counts as running once a callback is registered with the adapter.
        return !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty();
      }
    });
    for (BleDevice device : devices) {
      device.advertise(-50);
    }
    final ListView list = (ListView) activity().findViewById(R.id.normal_setup_pair_listview);
    services.runUntil(new Supplier<Boolean>() {
      @Override public Boolean get() {
        return list.getCount() > 0;
      }
    });
    // Fails unless exactly one device is listed, so only one of the given devices may show up.
    assertEquals(1, list.getCount());
    // Selects the first row, and the select button then confirms it.
    list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
    click(R.id.normal_setup_pair_select_button);
  }
}
