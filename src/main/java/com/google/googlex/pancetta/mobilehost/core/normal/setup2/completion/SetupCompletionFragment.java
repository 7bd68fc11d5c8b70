/*
 * Shows the progress of a setup completion task that runs in a service, and offers an OK or Retry
 * button when the task ends. An `Fsm` tracks four states: idle, active, ok and done. On the first
 * resume the state goes from idle to active and the subclass starts the service. Local broadcasts
 * then bring step titles, statuses and a progress position, which are drawn as one line of text. A
 * start-ok or start-error broadcast moves the state to ok and enables OK or Retry. Clicking OK
 * sets done and calls the listener, which must be set first. Retry clears the error and starts the
 * service again. Progress, button and state fields survive recreation through the saved-instance
 * bundle.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.app.Fsm;
import com.google.android.libraries.bluetoothle.dagger.DaggerFragment;
import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;
import com.google.googlex.pancetta.mobilehost.core.normal.signout.SignOutService;

import javax.inject.Inject;

public abstract class SetupCompletionFragment extends DaggerFragment implements View.OnClickListener {

  private static final String TAG = SetupCompletionFragment.class.getSimpleName();
  /**
   * Keys are prefixed with the class's simple name so they don't clash with other entries in the
   * same `Bundle`.
   */
  private static final String FSM_STATE_KEY = TAG + "Fsm";
  private static final String TITLES_STATE_KEY = TAG + "Titles";
  private static final String STATUSES_STATE_KEY = TAG + "Statuses";
  private static final String PROGRESS_POS_STATE_KEY = TAG + "ProgressPos";
  private static final String OK_VISIBLE_STATE_KEY = TAG + "OkVisible";
  private static final String OKRETRY_BUTTON_STATE_KEY = TAG + "OkRetryButton";
  private static final String ERROR_STATE_KEY = TAG + "Error";

  // Fsm states
  private static final int STATE_IDLE = 0;
  /**
   * Active lasts from the service start until a start-ok or start-error broadcast; only in this
   * state are broadcasts handled.
   */
  private static final int STATE_ACTIVE = 1;
  /**
   * OK means a result has arrived and the user has yet to press OK or Retry.
   */
  private static final int STATE_OK = 2;
  /**
   * Done is set by the OK click; it also stops `onDestroy` from signing out.
   */
  private static final int STATE_DONE = 3;

  /**
   * Supplies, as ints, the layout, view id and string resource ids that the fragment reads through
   * `r`.
   */
  public interface Resources {
    public int layoutNormalSetupCompletionFragment();
    public int idNormalSetupCompletionProgressBar();
    public int idNormalSetupCompletionProgressText();
    public int idNormalSetupCompletionOkButton();
    public int idNormalSetupCompletionRetryButton();
    public int stringNormalSetupCompletionStatusRunning();
    public int stringNormalSetupCompletionStatusConfigurationComplete();
  }

  public interface Listener {
    public void onSetupCompletionFragmentOk(SetupCompletionFragment sender);
  }

  /**
   * Both fields are injected by the adapter and are used in `onCreateView`, `onResume` and
   * `onPause`.
   */
  @Inject Resources r;
  @Inject EnqueueingLocalBroadcastManager localBroadcastManager;

  protected Account chosenAccount;

  /**
   * When true, removing the fragment before done stops the service and starts sign-out.
   */
  protected boolean signOutOnFailure;

  private Listener listener;
  /**
   * Broadcasts are dropped unless the state is active and the fragment is resumed, so late results
   * after OK or done are ignored.
   */
  private final BroadcastReceiver setupCompletionServiceReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (fsm.is(STATE_ACTIVE) && isResumed()) {
        onSetupCompletionServiceIntent(intent);
      }
    }
  };

  private View progressBar;
  private TextView progressText;
  private View okButton;
  private View retryButton;


  /**
   * Starts idle; `onCreate` overwrites it from saved state, so a task that was already started is
   * not started again.
   */
  private final Fsm fsm = new Fsm(STATE_IDLE);

  /**
   * These two flags mirror the last `selectOkRetryButton` call, so they can be saved and reapplied
   * to recreated views.
   */
  private boolean okVisible;
  private boolean okRetryButtonEnabled;

  /**
   * `titles` and `statuses` are parallel arrays of equal length. `progressPos` indexes the current
   * step; -1 means no status has arrived yet.
   */
  private String[] titles = {};
  private String[] statuses = {};
  private int progressPos = -1;

  public void setListener(Listener listener) {
    // A null listener throws `NullPointerException` at once, rather than at click time.
    this.listener = checkNotNull(listener);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    // The fragment must have been created with arguments, because `readFragmentArguments` reads
    // from `args` directly.
    readFragmentArguments(args);

    if (savedInstanceState == null) {
      // A fresh start shows OK disabled until the service reports a result.
      okVisible = true;
      okRetryButtonEnabled = false;
    } else {
      fsm.set(savedInstanceState.getInt(FSM_STATE_KEY));
      this.titles = savedInstanceState.getStringArray(TITLES_STATE_KEY);
      this.statuses = savedInstanceState.getStringArray(STATUSES_STATE_KEY);
      this.progressPos = savedInstanceState.getInt(PROGRESS_POS_STATE_KEY, -1);
      // A restored error is always a `String`, because `onSaveInstanceState` stores
      // `error.toString()`.
      this.error = savedInstanceState.getString(ERROR_STATE_KEY);

      okVisible = savedInstanceState.getBoolean(OK_VISIBLE_STATE_KEY);
      okRetryButtonEnabled = savedInstanceState.getBoolean(OKRETRY_BUTTON_STATE_KEY);
    }
  }

  /**
   * The fragment reads the "account" parcelable and the "signOutOnFailure" boolean; a subclass can
   * override this to read more.
   */
  protected void readFragmentArguments(Bundle args) {
    this.chosenAccount = args.getParcelable("account");
    this.signOutOnFailure = args.getBoolean("signOutOnFailure");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(r.layoutNormalSetupCompletionFragment(), null);

    progressBar = view.findViewById(r.idNormalSetupCompletionProgressBar());
    progressText = (TextView) view.findViewById(r.idNormalSetupCompletionProgressText());
    okButton = view.findViewById(r.idNormalSetupCompletionOkButton());
    retryButton = view.findViewById(r.idNormalSetupCompletionRetryButton());

    // With saved state the flags are reread from the bundle; otherwise the current fields are
    // applied to the new buttons.
    if (savedInstanceState != null) {
      okVisible = savedInstanceState.getBoolean(OK_VISIBLE_STATE_KEY);
      okRetryButtonEnabled = savedInstanceState.getBoolean(OKRETRY_BUTTON_STATE_KEY);
    }
    selectOkRetryButton(okVisible, okRetryButtonEnabled);

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Only restored state with a progress position is redrawn; before the first status progressPos
    // is -1 and titles are empty, so nothing is drawn until the service sends status.
    if (savedInstanceState != null && progressPos >= 0) {
      onProgressUpdate();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // The receiver is registered only while resumed and is unregistered again in `onPause`.
    IntentFilter setupCompletionServiceIntentFilter = new IntentFilter();
    setupCompletionServiceIntentFilter.addAction("com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.SetupCompletionService.ACTION_ON_GET_STATUS");
    setupCompletionServiceIntentFilter.addAction("com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.SetupCompletionService.ACTION_ON_START_ERROR");
    setupCompletionServiceIntentFilter.addAction("com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.SetupCompletionService.ACTION_ON_START_OK");
    localBroadcastManager.registerReceiver(setupCompletionServiceReceiver, setupCompletionServiceIntentFilter);

    // Only the idle state starts the service, so resuming in the active, ok or done state does not
    // start it twice.
    if (fsm.is(STATE_IDLE)) {
      fsm.set(STATE_ACTIVE);
      startSetupCompletionService();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putBoolean(OKRETRY_BUTTON_STATE_KEY, this.okRetryButtonEnabled);
    outState.putBoolean(OK_VISIBLE_STATE_KEY, this.okVisible);
    outState.putInt(PROGRESS_POS_STATE_KEY, progressPos);
    outState.putStringArray(STATUSES_STATE_KEY, statuses);
    outState.putStringArray(TITLES_STATE_KEY, titles);
    outState.putInt(FSM_STATE_KEY, fsm.get());
    // The error is stored as text, and a null error is stored as null.
    outState.putString(ERROR_STATE_KEY, error == null ? null : error.toString());
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onPause() {
    localBroadcastManager.unregisterReceiver(setupCompletionServiceReceiver);

    super.onPause();
  }

  @Override
  public void onDestroy() {
    // Sign-out runs only on a real removal (`isRemoving`) before done, not when the fragment is
    // destroyed for recreation.
    if (this.signOutOnFailure && !fsm.is(STATE_DONE)) {
      if (isRemoving()) {
        stopSetupCompletionService();
        SignOutService.startService(getActivity());
      }
    }
    super.onDestroy();
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  // Setup Completion Service Communications
  //
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  private void onSetupCompletionServiceIntent(Intent intent) {
    // The fragment dispatches on the intent action; an unknown action is only logged.
    final String action = intent.getAction();

    if ("com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.SetupCompletionService.ACTION_ON_GET_STATUS"
        .equals(action)) {
      onSetupCompletionServiceOnGetStatus(intent);
    } else if ("com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.SetupCompletionService.ACTION_ON_START_ERROR"
        .equals(action)) {
      onSetupCompletionServiceOnStartError(intent);
    } else if ("com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.SetupCompletionService.ACTION_ON_START_OK"
        .equals(action)) {
      onSetupCompletionServiceOnStartOk(intent);
    } else {
      Log.wfmt(TAG, "onSetupCompletionServiceIntent: unknown action=[%s]", action);
    }
  }

  private void onSetupCompletionServiceOnGetStatus(Intent intent) {
    onSetupCompletionServiceStatusExtras(intent);
  }

  protected void onSetupCompletionServiceOnStartError(Intent intent) {
    final String errorMessage = intent.getStringExtra("errorMessage");
    // An error broadcast without an "errorMessage" extra is ignored, so the state stays active.
    if (errorMessage != null) {
      onSetupCompletionServiceOnStartError(intent, errorMessage);
    } else {
      Log.wfmt(TAG, "onSetupCompletionServiceOnStartError: ignoring unrecognized intent=[%s]", intent);
    }
  }

  /**
   * The error must be non-null. Status extras are applied before `fragmentDone(false)`, so the
   * last step's text shows beside Retry.
   */
  protected void onSetupCompletionServiceOnStartError(Intent intent, Object error) {
    this.error = checkNotNull(error);

    onSetupCompletionServiceStatusExtras(intent);

    fragmentDone(false);
  }

  private void onSetupCompletionServiceOnStartOk(Intent intent) {
    onSetupCompletionServiceStatusExtras(intent);

    fragmentDone(true);
  }

  private void onSetupCompletionServiceStatusExtras(Intent intent) {
    // Both array extras are required. Unequal lengths throw `IllegalArgumentException` before
    // anything is drawn.
    titles = intent.getStringArrayExtra("statusTitles");
    statuses = intent.getStringArrayExtra("statusStatuses");
    // A missing position defaults to -1.
    progressPos = intent.getIntExtra("statusProgressPos", -1);

    checkArgument(titles.length == statuses.length, "titles.length=%s statuses.length=%s", titles.length,
        statuses.length);

    onProgressUpdate();
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  // Progress
  //
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  /** The most recent reported error. */
  private Object error;

  private void fragmentDone(boolean success) {
    // The state becomes ok on success and on failure alike; `success` only chooses between OK and
    // Retry, which is then enabled.
    fsm.set(STATE_OK);

    onProgressUpdate();

    selectOkRetryButton(success, true);
  }

  private void onProgressUpdate() {
    checkArgument(titles.length == statuses.length, "titles.length=%s statuses.length=%s", titles.length,
        statuses.length);

    final String runningStatus = getString(r.stringNormalSetupCompletionStatusRunning());

    final int progressBarVisibility;
    final String progressMessage;
    // With titles {"A","B"}: at position 0, if `statuses[0]` equals the running string, "A" is
    // shown. At position 1 with status "failed", "failed" is shown. At position 2 the bar is
    // hidden and the completion string is shown.
    if (progressPos < titles.length) {
      progressBarVisibility = View.VISIBLE;
      if (statuses[progressPos].equals(runningStatus)) {
        progressMessage = titles[progressPos];
      } else {
        progressMessage = statuses[progressPos];
      }
    } else {
      progressBarVisibility = View.GONE;
      progressMessage = getString(r.stringNormalSetupCompletionStatusConfigurationComplete());
    }

    progressText.setText(progressMessage);
    progressBar.setVisibility(progressBarVisibility);
  }

  @Override
  public void onClick(View v) {
    if (v == okButton) {
      Log.v(TAG, "OK");

      // Done is set before the listener is required and the error checked, so a failing check
      // still leaves the state at done.
      fsm.set(STATE_DONE);

      checkNotNull(listener, "Must call setListener");
      checkState(error == null, "Error=[%s]", error);
      listener.onSetupCompletionFragmentOk(this);
    } else if (v == retryButton) {
      Log.vfmt(TAG, "Retry: error=[%s]", error);

      checkNotNull(listener, "Must call setListener");
      // Retry needs a recorded error. Clearing it and going back to active lets the receiver
      // accept the new run's broadcasts.
      checkState(error != null, "Error=[%s]", error);
      error = null;

      fsm.set(STATE_ACTIVE);

      startSetupCompletionService();

      // Retry shows OK disabled again until the new run reports.
      selectOkRetryButton(true, false);
    } else {
      Log.wfmt(TAG, "onClick: unrecognized view");
    }
  }

  /**
   * @param okVisible If true the Ok Button will be displayed, else the Retry button will be.
   * @param enabled If true the Ok or Retry button will be displayed enabled, else it will be displayed disabled.
   */
  private void selectOkRetryButton(final boolean okVisible, final boolean enabled) {
    // The fields are stored first so that `onSaveInstanceState` captures the latest choice.
    this.okVisible = okVisible;
    this.okRetryButtonEnabled = enabled;

    final View theButton;
    final View otherButton;
    if (this.okVisible) {
      theButton = okButton;
      otherButton = retryButton;

      otherButton.setVisibility(View.GONE);
      theButton.setVisibility(View.VISIBLE);
    } else {
      theButton = retryButton;
      otherButton = okButton;

      otherButton.setVisibility(View.GONE);
      theButton.setVisibility(View.VISIBLE);
    }

    // The hidden button is always disabled and loses its listener; only the shown button can be
    // enabled.
    setButtonEnabled(otherButton, false);
    setButtonEnabled(theButton, this.okRetryButtonEnabled);
  }

  private void setButtonEnabled(View button, boolean enabled) {
    // Enabling also attaches this fragment as click listener. Disabling detaches it, so clicks
    // never reach `onClick`.
    if (enabled) {
      button.setEnabled(true);
      button.setClickable(true);
      button.setOnClickListener(this);
    } else {
      button.setEnabled(false);
      button.setClickable(false);
      button.setOnClickListener(null);
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  //
  // Abstract
  //
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  protected abstract int[] getSetupCompletionServiceTaskIds();

  /**
   * Called on the first resume from idle and again on each Retry.
   */
  protected abstract void startSetupCompletionService();

  /**
   * Called only on the sign-out path in `onDestroy`; its result is ignored there.
   */
  protected abstract boolean stopSetupCompletionService();
}
