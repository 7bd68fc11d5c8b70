/*
 * Screen that checks once whether the device can run setup and shows its build details. onResume
 * runs the check only the first time: it requires API level 18 or higher and the Bluetooth LE
 * system feature. On a pass it calls the listener; on a failure it logs and sends an Unsupported
 * Device analytics event carrying the build fingerprint. The done flag survives recreation through
 * the saved bundle. setListener must be called before a passing check reaches onResume, and the
 * tracker comes from injection.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2;

import android.app.ActionBar;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.dagger.DaggerFragment;
import com.google.common.base.Preconditions;

import java.util.Map;

import javax.inject.Inject;

public class SetupPrerequisitesFragment extends DaggerFragment {

  private static final String TAG = SetupPrerequisitesFragment.class.getSimpleName();
  private static final String CHECK_DONE_KEY = TAG + "CheckDone";

  /**
   * Set after either outcome, so neither the listener call nor the analytics hit repeats on later
   * resumes or after recreation.
   */
  private boolean checkDone;
  private Listener listener;

  @Inject
  Tracker tracker;

  public interface Listener {
    public void onSetupPrerequisitesFragmentOk(SetupPrerequisitesFragment fragment);
  }

  public void setListener(Listener listener) {
    this.listener = Preconditions.checkNotNull(listener);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A fresh fragment keeps checkDone false; only a recreated one restores it.
    if (savedInstanceState != null) {
      checkDone = savedInstanceState.getBoolean(CHECK_DONE_KEY);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean(CHECK_DONE_KEY, checkDone);
  }

  @Override
  public void onResume() {
    super.onResume();

    if (checkDone == false) {
      if (checkPrerequisites()) {
        // This device passed checkPrerequisites.  If calling onSetupPrerequisitesFragmentOk
        // fails, then that's a programming error: don't send analytics.
        Preconditions.checkNotNull(listener, "Must call setListener");
        listener.onSetupPrerequisitesFragmentOk(this);
        // Set only after the callback returns, so a throwing listener leaves the check pending.
        checkDone = true;
      } else {
        // This device does not meet the prerequisites.
        Log.ifmt(TAG, "Prerequisite check failed: fingerprint=[%s]", Build.FINGERPRINT);

        tracker.setScreenName("Unsupported Device");
        // Tracker.set keeps this field on the tracker, so later hits from the same tracker also
        // carry it.
        tracker.set("Build.Fingerprint", Build.FINGERPRINT);

        final Map<String, String> hitParams =
            new HitBuilders.EventBuilder("Devices", "Unsupported Device")
            .setLabel(Build.FINGERPRINT)
            .set("fingerprint", Build.FINGERPRINT)
            .build();
        tracker.send(hitParams);
        checkDone = true;
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
    final View view =
        inflater.inflate(R.layout.normal_setup_prerequisites_fragment, container, false);
    // For display only; checkPrerequisites queries the same feature again on its own.
    final boolean bleSupport =
        getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);

    setText(view, R.id.normal_setup_prerequisites_text_brand, Build.BRAND);
    setText(view, R.id.normal_setup_prerequisites_text_manufacturer, Build.MANUFACTURER);
    setText(view, R.id.normal_setup_prerequisites_text_model, Build.MODEL);
    setText(view, R.id.normal_setup_prerequisites_text_release, Build.VERSION.RELEASE);
    setText(view, R.id.normal_setup_prerequisites_text_api_level, Build.VERSION.SDK_INT);
    setText(view, R.id.normal_setup_prerequisites_text_ble_support,
        getString(bleSupport ? R.string.normal_yes : R.string.normal_no));

    final ActionBar actionBar = getActivity().getActionBar();
    if (actionBar != null) {
      actionBar.show();
    }

    return view;
  }

  private void setText(View view, int textViewId, String value) {
    // The cast assumes each id names a TextView inside the inflated layout. A missing id gives
    // null, and the setText call then throws.
    TextView tv = (TextView) view.findViewById(textViewId);
    tv.setText(value);
  }

  private void setText(View view, int textViewId, int value) {
    TextView tv = (TextView) view.findViewById(textViewId);
    tv.setText(Integer.toString(value));
  }

  /**
   * Check minimum version and required Bluetooth LE feature.
   */
  private boolean checkPrerequisites() {
    // JELLY_BEAN_MR2 is API 18, so a device at 17 fails here and one at 18 goes on to the feature
    // check.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
      // checkPrerequisites fails on lower APIs.
      return false;
    }
    if (!getActivity()
        .getPackageManager()
        .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
      // checkPrerequisites fails if the Bluetooth LE feature is not present.
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Describes the device, not fragment state; checkDone and listener do not appear.
    return String.format("brand=[%s] manufacturer=[%s] model=[%s] display=[%s] SDK=[%s]",
        Build.BRAND, Build.MANUFACTURER, Build.MODEL, Build.DISPLAY, Build.VERSION.SDK_INT);
  }

}
