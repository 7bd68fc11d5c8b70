/*
 * Shows the progress of one sign-out and, once it is done, a message with an OK button. On first
 * creation it starts SignOutService. The service's ACTION_ON_SIGNED_OUT broadcast, received for
 * the whole life of the fragment, sets signedOut, and the saved state carries that flag across
 * recreation. showState maps the flag onto the three views whenever a view exists, and a tap on OK
 * is passed to the Listener given through setListener.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.signout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.libraries.bluetoothle.dagger.DaggerFragment;
import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;
import com.google.googlex.pancetta.mobilehost.lib.studykit.resources.R;

import javax.inject.Inject;

/**
 * Signs out through {@link SignOutService}, showing progress until it is done, then a text and
 * an OK button that notifies the {@link Listener}.
 */
public class SignOutFragment extends DaggerFragment {
  /** Notified when the user confirms the sign out. */
  public interface Listener {
    void onSignOutFragmentOk(SignOutFragment signOutFragment);
  }

  private static final String TAG = SignOutFragment.class.getSimpleName();
  /**
   * Keys are prefixed with the class's simple name, giving "SignOutFragmentAppName" and
   * "SignOutFragmentSignedOut".
   */
  private static final String APP_NAME_KEY = TAG + "AppName";
  private static final String SIGNED_OUT_STATE_KEY = TAG + "SignedOut";

  @Inject EnqueueingLocalBroadcastManager localBroadcastManager;

  private Listener listener;
  /**
   * False until the service reports the sign-out; restored from the saved state when the fragment
   * is recreated.
   */
  private boolean signedOut;

  private View progressFrame;
  private View text;
  private View okButton;

  private final BroadcastReceiver signOutServiceReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      signedOut = true;
      // The broadcast may arrive while no view exists; the flag is still kept, and onCreateView
      // shows it later.
      if (getView() != null) {
        showState();
      }
    }
  };

  public static SignOutFragment newInstance(String appName) {
    Bundle args = new Bundle();
    args.putString(APP_NAME_KEY, appName);
    SignOutFragment signOutFragment = new SignOutFragment();
    signOutFragment.setArguments(args);
    return signOutFragment;
  }

  public void setListener(Listener listener) {
    this.listener = Preconditions.checkNotNull(listener);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered in onCreate and removed in onDestroy, so the flag is updated even while the view
    // is gone.
    localBroadcastManager.registerReceiver(signOutServiceReceiver,
        new IntentFilter(SignOutService.ACTION_ON_SIGNED_OUT));
    // Only a fresh fragment starts the service; a recreated one takes the flag from its saved
    // state instead of signing out again.
    if (savedInstanceState == null) {
      SignOutService.startService(getActivity());
    } else {
      signedOut = savedInstanceState.getBoolean(SIGNED_OUT_STATE_KEY);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.normal_sign_out_fragment, container, false);
    progressFrame = view.findViewById(R.id.normal_sign_out_progress_frame);
    text = view.findViewById(R.id.normal_sign_out_text);
    okButton = view.findViewById(R.id.normal_sign_out_ok_button);
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // setListener must have been called before the user can tap OK.
        listener.onSignOutFragmentOk(SignOutFragment.this);
      }
    });
    // Brings the new view in line with a flag that may already be true.
    showState();
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // The title is set on every resume from the app name given to newInstance.
    getActivity().getActionBar().setTitle(getArguments().getString(APP_NAME_KEY));
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putBoolean(SIGNED_OUT_STATE_KEY, signedOut);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onDestroy() {
    localBroadcastManager.unregisterReceiver(signOutServiceReceiver);
    super.onDestroy();
  }

  private void showState() {
    progressFrame.setVisibility(signedOut ? View.GONE : View.VISIBLE);
    text.setVisibility(signedOut ? View.VISIBLE : View.GONE);
    okButton.setVisibility(signedOut ? View.VISIBLE : View.GONE);
  }
}
