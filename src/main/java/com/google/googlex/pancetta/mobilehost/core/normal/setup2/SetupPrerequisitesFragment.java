/*
 * Checks whether the device can run the app and shows the device's build details. onCreateView
 * fills in brand, manufacturer, model, release, API level, and whether Bluetooth LE is declared.
 * On each resume a three-state machine (zero, failed, ok) runs. From zero, a failed check sends an
 * analytics event, moves to failed and reveals the action bar and view. A passed check notifies
 * the listener and moves to ok. The state is saved in the instance bundle, so a recreated fragment
 * does not repeat the check or resend the event.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.setup2;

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
import com.google.android.libraries.bluetoothle.app.Fsm;
import com.google.android.libraries.bluetoothle.dagger.DaggerFragment;
import com.google.common.base.Preconditions;

import java.util.Map;

import javax.inject.Inject;

public class SetupPrerequisitesFragment extends DaggerFragment {
  private static final String TAG = SetupPrerequisitesFragment.class.getSimpleName();

  /**
   * Bundle key for the state-machine value saved in onSaveInstanceState and read back in onCreate.
   */
  private static final String FSM_KEY = String.valueOf(TAG) + "Fsm";

  // @formatter:off
  private final Fsm fsm = new Fsm(FSM_ZERO);
  private static final int FSM_ZERO   = 0;
  private static final int FSM_FAILED = 1;
  private static final int FSM_OK     = 2;
  // @formatter:on

  @Inject
  Tracker tracker;

  /**
   * Supplies every layout, view and string id this fragment uses; it is injected along with
   * tracker.
   */
  @Inject
  Resources resources;

  /**
   * Required only on the success path, where fsmZero throws if it is still unset.
   */
  private Listener listener;

  public void setListener(Listener listener) {
    // A null listener is rejected here rather than later, when the check succeeds.
    this.listener = Preconditions.checkNotNull(listener);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState != null) {
      // A bundle without the key falls back to FSM_ZERO, so the check runs again on resume.
      fsm.set(savedInstanceState.getInt(FSM_KEY, FSM_ZERO));
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // With a null parent, the root's layout params from the container are not applied.
    View view = inflater.inflate(resources.layoutNormalSetupPrerequisitesFragment(), null);

    // Report whether the system declares Bluetooth LE support.
    boolean bleSupported = getActivity().getPackageManager().hasSystemFeature(
        PackageManager.FEATURE_BLUETOOTH_LE);
    int yesStringId = resources.stringNormalYes();
    int noStringId = resources.stringNormalNo();
    // For example, a device without the feature shows the text of stringNormalNo. This display
    // reports only the feature flag, not the API-level part of checkPrerequisites.
    int bleSupportStringId = (bleSupported) ? yesStringId : noStringId;
    setText(view, resources.idNormalSetupPrerequisitesTextBrand(), Build.BRAND);
    setText(view, resources.idNormalSetupPrerequisitesTextManufacturer(), Build.MANUFACTURER);
    setText(view, resources.idNormalSetupPrerequisitesTextModel(), Build.MODEL);
    setText(view, resources.idNormalSetupPrerequisitesTextRelease(), Build.VERSION.RELEASE);
    // Goes to the int overload, so API level 18 is shown as the text "18".
    setText(view, resources.idNormalSetupPrerequisitesTextApiLevel(), Build.VERSION.SDK_INT);
    setText(view, resources.idNormalSetupPrerequisitesTextBleSupport(), getString(bleSupportStringId));
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume. Once the state is ok or failed, only that state's handler runs again.
    fsm();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Only the state is saved, because the text views are rebuilt from Build on every
    // onCreateView.
    outState.putInt(FSM_KEY, fsm.get());
    super.onSaveInstanceState(outState);
  }

  private void fsm() {
    switch (fsm.get()) {
      case FSM_ZERO: {
        fsmZero();
        break;
      }
      case FSM_FAILED: {
        fsmFailed();
        break;
      }
      case FSM_OK: {
        fsmOk();
        break;
      }
      default: {
        // Reached only if a restored bundle holds a value other than 0, 1 or 2.
        throw new IllegalStateException(String.format("fsm=[%s]", fsm));
      }
    }
  }

  private void fsmZero() {
    fsm.checkState(FSM_ZERO);

    if (!checkPrerequisites()) {
      // The screen name and the fingerprint field are set on the shared tracker, so they also
      // apply to hits sent afterwards.
      tracker.setScreenName("Unsupported Device");
      tracker.set("Build.Fingerprint", Build.FINGERPRINT);
      Map<String, String> hit =
          new HitBuilders.EventBuilder("Devices", "Unsupported Device")
              .setLabel(Build.FINGERPRINT)
              .set("fingerprint", Build.FINGERPRINT)
              .build();
      tracker.send(hit);

      Log.ifmt(TAG, "Prerequisite check failed: fingerpint=[%s]", Build.FINGERPRINT);
      fsm.set(FSM_FAILED);
      fsmFailed();
    } else {
      // The listener is called before the state becomes ok. If the callback throws, the state
      // stays zero and the check runs again on the next resume.
      Preconditions.checkNotNull(listener, "Must call setListener");
      listener.onSetupPrerequisitesFragmentOk(this);

      fsm.set(FSM_OK);
      fsmOk();
    }
  }

  private void fsmFailed() {
    fsm.checkState(FSM_FAILED);

    // Assumes the activity has an action bar; the view exists because onResume follows
    // onCreateView.
    getActivity().getActionBar().show();
    getView().setVisibility(View.VISIBLE);
  }

  private void fsmOk() {
    // Nothing to do in this state beyond confirming it.
    fsm.checkState(FSM_OK);
  }

  private void setText(View rootView, int resourceId, String text) {
    TextView textView = (TextView) rootView.findViewById(resourceId);
    textView.setText(text);
  }

  private void setText(View rootView, int resourceId, int number) {
    TextView textView = (TextView) rootView.findViewById(resourceId);
    textView.setText(Integer.toString(number));
  }

  /**
   * Both conditions must hold. For example, an API 17 device that declares Bluetooth LE still
   * fails because JELLY_BEAN_MR2 is API 18.
   */
  private boolean checkPrerequisites() {
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && getActivity()
        .getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));
  }

  @Override
  public String toString() {
    // Also lists Build.DISPLAY, which the screen itself does not show.
    return String.format("brand=[%s] manufacturer=[%s] model=[%s] display=[%s] SDK=[%s] fsm=[%s]",
        Build.BRAND, Build.MANUFACTURER, Build.MODEL, Build.DISPLAY, Build.VERSION.SDK_INT, fsm.get());
  }

  /**
   * Receives the single notification that the device passed the check.
   */
  public static interface Listener {
    void onSetupPrerequisitesFragmentOk(SetupPrerequisitesFragment setupPrerequisitesFragment);
  }

  /**
   * Maps each view role to an integer id, so this class never names resource constants itself.
   */
  public static interface Resources {
    int layoutNormalSetupPrerequisitesFragment();

    int idNormalSetupPrerequisitesTextBrand();
    int idNormalSetupPrerequisitesTextManufacturer();
    int idNormalSetupPrerequisitesTextModel();
    int idNormalSetupPrerequisitesTextApiLevel();
    int idNormalSetupPrerequisitesTextRelease();

    int idNormalSetupPrerequisitesTextBleSupport();
    int stringNormalYes();
    int stringNormalNo();
  }
}
