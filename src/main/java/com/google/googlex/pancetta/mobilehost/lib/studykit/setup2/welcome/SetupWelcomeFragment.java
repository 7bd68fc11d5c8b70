/*
 * Shows the setup welcome screen and tells a Listener when its OK button is pressed. setListener
 * must be called before the button is clicked, otherwise onClick throws through checkNotNull;
 * clicks from any other view are only logged. toString gives the fixed label "welcome".
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.welcome;

import static com.google.common.base.Preconditions.checkNotNull;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.dagger.DaggerFragment;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.R;

public class SetupWelcomeFragment extends DaggerFragment implements OnClickListener {

  public interface Listener {
    void onSetupWelcomeFragmentOk(SetupWelcomeFragment welcomeFragment);
  }

  private static final String TAG = SetupWelcomeFragment.class.getSimpleName();

  /**
   * Set only through setListener, which rejects null; it stays null until then.
   */
  private Listener listener;

  private View okButton;

  public void setListener(Listener listener) {
    this.listener = checkNotNull(listener);
  }

  @Override public View onCreateView(
      LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

    View view = layoutInflater.inflate(R.layout.normal_setup_welcome_fragment, null);

    // Kept so that onClick can tell this button apart from other views by identity.
    okButton = view.findViewById(R.id.normal_setup_welcome_ok_button);
    okButton.setOnClickListener(this);

    return view;
  }

  @Override public void onClick(View view) {

    if (view == okButton) {
      checkNotNull(listener, "Must call setListener");
      listener.onSetupWelcomeFragmentOk(this);

    } else {
      Log.wfmt(TAG, "onClick: unrecognized view");
    }
  }

  @Override public String toString() {
    return "welcome";
  }
}
