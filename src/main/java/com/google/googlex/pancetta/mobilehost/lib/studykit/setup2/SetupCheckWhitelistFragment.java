/*
 * Checks whether an account may use the service and shows the result. newInstance stores the
 * account in the arguments. Each onResume drives a small state machine: it moves from 0 to 1, then
 * starts an AsyncTask that calls sensorRpcClient.unregisteredSensorCheckUserAccess, and on the
 * main thread turns the reply into state 2 (error), 3 (forbidden) or 4 (access). Reaching 4
 * notifies the Listener. refreshUi maps each state to the progress or forbidden panel, and the
 * state, error message and exception are kept in the saved instance bundle across recreation.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2;

import android.os.AsyncTask;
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
import com.google.api.services.pancetta.model.CheckUserAccessResponse;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.googlex.pancetta.mobilehost.core.common.MoreThrowables;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorRpcClient;
import com.google.googlex.pancetta.mobilehost.core.rpc.RpcException;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Fragment which checks over RPC whether the account has user access.
 *
 * <p>The {@link Listener} is set through {@link #setListener}.
 */
public class SetupCheckWhitelistFragment extends DaggerFragment {
  private static final String TAG = SetupCheckWhitelistFragment.class
      .getSimpleName();

  /**
   * Keys are prefixed with the class simple name, so they differ from keys other fragments write
   * into the same bundle.
   */
  private static final String ACCOUNT_KEY = TAG + "Account";

  private static final String FSM_STATE_KEY = TAG + "Fsm";
  private static final String ERROR_MESSAGE_STATE_KEY = TAG + "ErrorMessage";
  private static final String EXCEPTION_STATE_KEY = TAG + "Exception";

  /**
   * Per the code's own labels: 0 initial, 1 busy checking, 2 error, 3 forbidden, 4 whitelisted.
   */
  private final Fsm fsm = new Fsm(0);
  private Listener listener;
  /** Error message for display to user. */
  private String errorMessage;
  /**
   * Failure of the last check. Whenever onPostExecute finds it non-null, the state becomes 2.
   */
  private Throwable exception;
  /**
   * Not saved in the bundle. A fragment recreated in state 4 does not rerun the check, so this
   * stays null there.
   */
  private String newTosVersion;

  @Inject
  SensorRpcClient sensorRpcClient;

  @Inject
  Tracker tracker;

  private View progressContainer;
  private View progressBar;
  private TextView progressTextView;
  private View forbiddenContainer;

  /**
   * The account is required and travels in the arguments, where doInBackground reads it.
   */
  public static SetupCheckWhitelistFragment newInstance(String account) {
    Preconditions.checkNotNull(account);
    Bundle args = new Bundle();
    args.putString(ACCOUNT_KEY, account);
    SetupCheckWhitelistFragment instance = new SetupCheckWhitelistFragment();
    instance.setArguments(args);
    return instance;
  }

  /**
   * Must be called before a check reaches state 4, because setFsmAuthorized calls the listener
   * directly.
   */
  void setListener(Listener listener) {
    this.listener = Preconditions.checkNotNull(listener);
  }

  String getNewTosVersion() {
    fsm.checkState(4);
    return newTosVersion;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      // A missing key yields 0, so the check starts over. A restored 1 also makes the next
      // onResume start a fresh check.
      fsm.set(savedInstanceState.getInt(FSM_STATE_KEY, 0));
      errorMessage = savedInstanceState.getString(ERROR_MESSAGE_STATE_KEY);
      exception = (Throwable) savedInstanceState.getSerializable(
          EXCEPTION_STATE_KEY);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.normal_setup_check_whitelist_fragment,
        null);

    progressContainer =
        view.findViewById(R.id.normal_setup_check_whitelist_progress);
    progressBar =
        progressContainer.findViewById(R.id.normal_setup_check_whitelist_progress_bar);
    progressTextView = (TextView) progressContainer.findViewById(
        R.id.normal_setup_check_whitelist_progress_text);

    forbiddenContainer =
        view.findViewById(R.id.normal_setup_check_whitelist_forbidden);

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Every resume re-enters the state machine: states 0 and 1 start a check, while states 2 to 4
    // only redraw.
    fsm();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putSerializable(EXCEPTION_STATE_KEY, exception);
    outState.putString(ERROR_MESSAGE_STATE_KEY, errorMessage);
    outState.putInt(FSM_STATE_KEY, fsm.get());
    super.onSaveInstanceState(outState);
  }

  private void fsm() {
    switch (fsm.get()) {
      case 0:
        fsm.set(1);
        // Fall through
      case 1:
        fsmCheckWhitelist();
        break;

      case 2:  // Error.
      case 3:  // Forbidden.
      case 4:  // Whitelisted.
        // Do nothing.
        break;

      default:
        // Reached only for a value outside 0 to 4, such as an unexpected int restored from a
        // bundle.
        throw new IllegalStateException(String.format("fsm=[%s]", fsm));
    }

    refreshUi();
  }

  private void fsmCheckWhitelist() {
    fsm.checkState(1);

    new AsyncTask<Void, Void, Void>() {
      // Written on the background thread and read in onPostExecute, which AsyncTask runs on the
      // main thread after doInBackground returns.
      private boolean userHasAccess = false;
      private Throwable taskException = null;
      private String taskNewTosVersion = null;

      @Override
      protected Void doInBackground(Void... unusedParams) {
        // Kept in this task until onPostExecute, so a result from another attempt cannot leak
        // into this one.
        taskException = null;
        taskNewTosVersion = null;
        try {
          String account = getArguments().getString(ACCOUNT_KEY);
          // This is a blocking RPC, which is why it runs inside doInBackground.
          CheckUserAccessResponse response =
              sensorRpcClient.unregisteredSensorCheckUserAccess(account);
          String userAccessState = response.getUserAccessState();
          // A reply with no access state is treated as an error (state 2), not as forbidden.
          if (null == userAccessState) {
            Log.i(TAG, "fsmCheckWhitelist: userAccessState=null");
            taskException =
                new IOException("Malformed server response (no user access state)");
          } else {
            taskNewTosVersion = response.getNewTosVersion();
            // Only the two named values deny access, and any other non-null value grants it. For
            // example, USER_ACCESS_STATE_UNAUTHORIZED gives false, so the fragment ends in state
            // 3.
            userHasAccess =
                !"USER_ACCESS_STATE_UNKNOWN".equals(userAccessState)
                && !"USER_ACCESS_STATE_UNAUTHORIZED".equals(userAccessState);
          }
        } catch (RpcException e) {
          Log.ifmt(TAG, e, "fsmCheckWhitelist: %s", e);
          // The failure is only stored here and applied in onPostExecute, so the UI is never
          // touched from the background thread.
          taskException = e;
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void unusedResult) {
        // A skipped result leaves the state at 1, so the next onResume starts a new check instead
        // of using this reply.
        if (!fsm.is(1) || !isResumed()) {
          // Don't continue if we're no longer waiting for the server reply,
          // or if our activity has gone into the background.
          return;
        }
        // Fragment fields change only here, on the main thread, and only when the reply is
        // accepted.
        exception = taskException;
        newTosVersion = taskNewTosVersion;
        // An error takes priority over the access flag.
        if (null != exception) {
          fsm.set(2);  // Error
        } else if (userHasAccess) {
          setFsmAuthorized();
        } else {
          fsm.set(3);  // Forbidden
        }
        // Re-entering fsm in a final state only refreshes the UI.
        fsm();
      }
    }.execute();
  }

  private void setFsmAuthorized() {
    // The state moves to 4 before the listener runs. A listener that calls getNewTosVersion
    // therefore finds state 4, with newTosVersion already set in onPostExecute.
    fsm.checkState(1);
    fsm.set(4);
    listener.onSetupCheckWhitelistFragmentOk(this);
  }

  private void refreshUi() {
    switch (fsm.get()) {
      case 0:  // Initial.
      case 1:  // Busy.
        setProgress();
        progressBar.setVisibility(View.VISIBLE);
        progressTextView.setText(
            R.string.normal_setup_check_whitelist_progress_text);
        break;

      case 2:  // Error.
      case 3:  // Forbidden.
      case 4:  // Whitelisted.
        progressBar.setVisibility(View.GONE);
        String newMessage;
        switch (fsm.get()) {
          case 2:  // Error.
            setProgress();
            // A non-empty errorMessage wins. Otherwise the exception text is used, giving the
            // progress text followed by the failure.
            String reason = !Strings.isNullOrEmpty(errorMessage) ?
                errorMessage : MoreThrowables.toString(exception);
            newMessage =
                getString(R.string.normal_setup_check_whitelist_progress_text)
                + " " + reason;
            break;

          case 3:  // Forbidden.
            setForbidden();
            newMessage =
                getString(R.string.normal_setup_check_whitelist_forbidden);
            break;

          case 4:  // Whitelisted.
            // The whitelisted state keeps the progress panel and appends the authorized text.
            setProgress();
            newMessage =
                getString(R.string.normal_setup_check_whitelist_progress_text)
                + " " + getString(
                    R.string.normal_setup_check_whitelist_progress_authorized);
            break;

          default:
            throw new IllegalStateException(String.format("fsm=[%s]", fsm));
        }
        progressTextView.setText(newMessage);
        break;

      default:
        throw new IllegalStateException(String.format("fsm=[%s]", fsm));
    }
  }

  private void setProgress() {
    int whiteColor = getResources().getColor(android.R.color.white);
    View view = getView();
    // Only the background change is guarded against a null root view. The containers were already
    // found in onCreateView.
    if (null != view) {
      view.setBackgroundColor(whiteColor);
    }
    progressContainer.setVisibility(View.VISIBLE);
    forbiddenContainer.setVisibility(View.GONE);
  }

  private void setForbidden() {
    int greyColor = getResources().getColor(R.color.forbidden_grey);
    View view = getView();
    if (null != view) {
      view.setBackgroundColor(greyColor);
    }
    progressContainer.setVisibility(View.GONE);
    forbiddenContainer.setVisibility(View.VISIBLE);

    // Sent on every refresh in state 3, so each resume in that state sends another event.
    tracker.send(new HitBuilders.EventBuilder("Setup", "Forbidden").build());
  }

  @Override
  public String toString() {
    String s;
    // States 0 and 1 share a label because in both the check is still pending.
    switch (fsm.get()) {
      case 0:  // Initial.
      case 1:  // Busy.
        s = "checking"; break;

      case 2:  s = "error"; break;
      case 3:  s = "forbidden"; break;
      case 4:  s = "whitelisted"; break;
      default: s = String.format("Unknown state: fsm=[%s]", fsm); break;
    }
    return s;
  }

  /**
   * Called on the main thread each time a check ends with access.
   */
  interface Listener {
    void onSetupCheckWhitelistFragmentOk(
        SetupCheckWhitelistFragment setupCheckWhitelistFragment);
  }
}
