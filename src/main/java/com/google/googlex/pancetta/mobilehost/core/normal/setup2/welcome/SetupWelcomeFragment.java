/*
 * Shows the setup welcome screen and passes a tap on its OK button to a listener. The injected
 * Resources supply the layout and button ids that onCreateView uses. setListener must be called
 * before the button is tapped, or onClick fails its null check.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.setup2.welcome;

import static com.google.common.base.Preconditions.checkNotNull;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.dagger.DaggerFragment;

import javax.inject.Inject;

public class SetupWelcomeFragment extends DaggerFragment implements OnClickListener {

  private static final String TAG = SetupWelcomeFragment.class.getSimpleName();

  @Override
  public String toString() {
    return "welcome";
  }

  public static interface Listener {

    void onSetupWelcomeFragmentOk(SetupWelcomeFragment fr);
  }

  public static interface Resources {

    int layoutNormalSetupWelcomeFragment();

    int idNormalSetupWelcomeOkButton();
  }

  @Inject
  Resources r;

  private Listener listener;
  private View okButton;

  public void setListener(Listener listener) {
    this.listener = checkNotNull(listener);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    // Inflates with no parent, so layout params from the container are not applied to the root
    // view.
    View view = inflater.inflate(r.layoutNormalSetupWelcomeFragment(), null);

    okButton = view.findViewById(r.idNormalSetupWelcomeOkButton());
    okButton.setOnClickListener(this);

    return view;
  }

  @Override
  public void onClick(View v) {
    // Only the button saved in onCreateView reaches the listener; clicks from any other view are
    // just logged.
    if (v == okButton) {
      checkNotNull(listener, "Must call setListener");
      listener.onSetupWelcomeFragmentOk(this);

    } else {
      Log.wfmt(TAG, "onClick: unrecognized view");
    }
  }
}
