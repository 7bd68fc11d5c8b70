/*
 * Asks the server whether it accepts the account passed to newInstance, and shows progress, error,
 * forbidden or authorized status. An Fsm integer drives the flow: onResume calls fsm(), which
 * moves INIT to CHECK and starts an AsyncTask that sends the account name to the sensor RPC
 * client. onPostExecute maps the outcome to AUTHORIZED, FORBIDDEN or ERROR and calls fsm() again,
 * whose refreshUi repaints the views. The state, error message and exception are written to the
 * saved-instance bundle and read back in onCreate. setListener must be called before a check
 * succeeds, because setFsmAuthorized calls the listener.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.setup2;

import android.accounts.Account;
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
import com.google.api.client.http.HttpResponseException;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.googlex.pancetta.mobilehost.core.common.MoreThrowables;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorRpcClient;
import com.google.googlex.pancetta.mobilehost.core.rpc.RpcException;

import java.net.HttpURLConnection;

import javax.inject.Inject;

/**
 * Checks whether (or not) the given account is whitelisted by the server.
 */
public class SetupCheckWhitelistFragment extends DaggerFragment {
  private static final String TAG = SetupCheckWhitelistFragment.class.getSimpleName();
  /**
   * Bundle keys are prefixed with the class's simple name, so FSM_STATE_KEY is
   * "SetupCheckWhitelistFragmentFsm".
   */
  private static final String ACCOUNT_KEY = TAG + "Account";
  private static final String FSM_STATE_KEY = TAG + "Fsm";
  private static final String ERROR_MESSAGE_STATE_KEY = TAG + "ErrorMessage";
  private static final String EXCEPTION_STATE_KEY = TAG + "Exception";

  /**
   * Only INIT and CHECK make fsm() act; ERROR, FORBIDDEN and AUTHORIZED are end states. These ints
   * are stored in the bundle, so changing a value changes how a saved state is read back.
   */
  private static final int FSM_INIT_STATE = 0;
  private static final int FSM_CHECK_STATE = 1;
  private static final int FSM_ERROR_STATE = 2;
  private static final int FSM_FORBIDDEN_STATE = 3;
  private static final int FSM_AUTHORIZED_STATE = 4;

  @Inject Resources r;
  @Inject SensorRpcClient sensorRpcClient;
  @Inject Tracker tracker;

  /**
   * Starts in INIT; onCreate overwrites it with any saved state.
   */
  private final Fsm fsm = new Fsm(FSM_INIT_STATE);
  private Listener listener;

  /**
   * doInBackground writes this on the background thread, and onPostExecute and refreshUi read it
   * on the main thread. Null means the last RPC did not throw.
   */
  private Throwable exception;

  /** Error message as an alternative to {@link #exception} */
  private String errorMessage;

  /** View shown when {@link #fsm} is {@code FSM_CHECK_STATE} */
  private View progressContainer;

  /** Progress icon shown with {@link #progressContainer} */
  private View progressBar;

  /** Status text shown with {@link #progressContainer} */
  private TextView progressTextView;

  /** View shown when {@link #fsm} is {@code FSM_FORBIDDEN_STATE} */
  private View forbiddenContainer;

  public static SetupCheckWhitelistFragment newInstance(Account account) {
    // Null is rejected here with a NullPointerException, because doInBackground reads the account
    // name without checking.
    Preconditions.checkNotNull(account);

    final Bundle args = new Bundle();
    args.putParcelable(ACCOUNT_KEY, account);

    final SetupCheckWhitelistFragment fragment = new SetupCheckWhitelistFragment();
    fragment.setArguments(args);

    return fragment;
  }

  void setListener(Listener listener) {
    // Null is rejected, since setFsmAuthorized calls the listener without checking.
    this.listener = Preconditions.checkNotNull(listener);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState != null) {
      // A missing key falls back to INIT, so fsm() starts a fresh check on the next resume.
      fsm.set(savedInstanceState.getInt(FSM_STATE_KEY, FSM_INIT_STATE));
      errorMessage = savedInstanceState.getString(ERROR_MESSAGE_STATE_KEY);
      exception = (Throwable) savedInstanceState.getSerializable(EXCEPTION_STATE_KEY);
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The layout is inflated without a parent, so the container argument goes unused; r supplies
    // every layout and view id.
    final View view = inflater.inflate(r.layoutNormalSetupCheckWhitelistFragment(), null);

    progressContainer = view.findViewById(r.idNormalSetupCheckWhitelistProgress());
    progressBar = progressContainer.findViewById(r.idNormalSetupCheckWhitelistProgressBar());
    progressTextView = (TextView) progressContainer.findViewById(
        r.idNormalSetupCheckWhitelistProgressText());

    forbiddenContainer = view.findViewById(r.idNormalSetupCheckWhitelistForbidden());

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // fsm() runs on every resume, so a fragment paused or restored while in CHECK starts a new
    // RPC; the earlier task drops its result when the fragment is not resumed.
    fsm();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // These are the three values onCreate reads back under the same keys.
    outState.putSerializable(EXCEPTION_STATE_KEY, exception);
    outState.putString(ERROR_MESSAGE_STATE_KEY, errorMessage);
    outState.putInt(FSM_STATE_KEY, fsm.get());

    super.onSaveInstanceState(outState);
  }

  private void fsm() {
    switch (fsm.get()) {
      case FSM_INIT_STATE:
        // INIT becomes CHECK first, because fsmCheckWhitelist asserts the CHECK state.
        fsm.set(FSM_CHECK_STATE);
        // fall through.

      case FSM_CHECK_STATE:
        fsmCheckWhitelist();
        break;

      case FSM_ERROR_STATE:
      case FSM_FORBIDDEN_STATE:
      case FSM_AUTHORIZED_STATE:
        break;

      default:
        // Any state outside 0..4, such as a bad value restored from a bundle, fails here.
        throw new IllegalStateException(String.format("fsm=[%s]", fsm));
    }

    // This runs for end states too, so a fragment restored in FORBIDDEN or ERROR repaints its
    // views without a new RPC.
    refreshUi();
  }

  private void fsmCheckWhitelist() {
    fsm.checkState(FSM_CHECK_STATE);
    new AsyncTask<Void, Void, Void>() {
      @Override protected Void doInBackground(Void... unusedParams) {
        try {
          final Bundle args = getArguments();
          final Account account = args.getParcelable(ACCOUNT_KEY);
          // The returned value is not used; only whether the call throws RpcException decides the
          // outcome. Other exceptions are not caught here.
          sensorRpcClient.unregisteredSensorGetServerTime(account.name);
            exception = null;
        } catch (RpcException e) {
          Log.ifmt(TAG, e, "fsmCheckWhitelist: %s", e);
          exception = e;
        }

        return null;
      }

      @Override protected void onPostExecute(Void unusedResult) {
        if (!fsm.is(FSM_CHECK_STATE) || !isResumed()) {
          // The check has been cancelled or the fragment is no longer resumed,
          // e.g. the user backed out of this Activity in the meantime.
          return;
        }

        if (exception == null) {
          setFsmAuthorized();
          fsm();

        } else {
          // Only the cause of the RpcException is examined. Any cause that is not an
          // HttpResponseException, including null, counts as a network error.
          final Throwable rpcCause = exception.getCause();
          if (!(rpcCause instanceof HttpResponseException)) {
            // Some network error.
            fsm.set(FSM_ERROR_STATE);
            fsm();
          } else {
            // A 412 response still counts as authorized; 403 means the account
            // is not whitelisted.
            final HttpResponseException httpResponseException = (HttpResponseException) rpcCause;
            final int status = httpResponseException.getStatusCode();
            // For example, 500 or 404 falls to default and gives ERROR, and HTTP_OK is handled
            // like 412.
            switch (status) {
              case HttpURLConnection.HTTP_OK:
              case HttpURLConnection.HTTP_PRECON_FAILED:
                setFsmAuthorized();
                break;
              case HttpURLConnection.HTTP_FORBIDDEN:
                fsm.set(FSM_FORBIDDEN_STATE);
                break;
              default:
                fsm.set(FSM_ERROR_STATE);
                break;
            }
            // One call after the switch repaints every branch; fsm() does nothing further in these
            // end states.
            fsm();
          }
        }
      }
    }.execute();
  }

  private void setFsmAuthorized() {
    // The state must still be CHECK here. The listener is called before the state becomes
    // AUTHORIZED, so during the callback toString returns "checking".
    fsm.checkState(FSM_CHECK_STATE);

    // Notify listener we are done.
    listener.onSetupCheckWhitelistFragmentOk(this);

    fsm.set(FSM_AUTHORIZED_STATE);
  }

  private void refreshUi() {
    // refreshUi is only called from fsm(), which always moves INIT on first, so in practice this
    // branch runs for CHECK.
    switch (fsm.get()) {
      case FSM_INIT_STATE:
      case FSM_CHECK_STATE:
        setProgress();

        progressBar.setVisibility(View.VISIBLE);
        progressTextView.setText(r.stringNormalSetupCheckWhitelistProgressText());
        break;

      case FSM_ERROR_STATE:
      case FSM_FORBIDDEN_STATE:
      case FSM_AUTHORIZED_STATE:
        progressBar.setVisibility(View.GONE);

        final String message;
        switch (fsm.get()) {
          case FSM_ERROR_STATE:
            setProgress();

            final String errorMessageDetail;
            // A non-empty errorMessage wins over the exception text. When both are absent, the
            // detail is the string "null".
            if (!Strings.isNullOrEmpty(errorMessage)) {
              errorMessageDetail = errorMessage;
            } else if (exception != null) {
              errorMessageDetail = MoreThrowables.toString(exception);
            } else {
              errorMessageDetail = String.valueOf((Object) null);
            }

            // The progress string is reused as a prefix, with the detail after one space.
            message = getString(r.stringNormalSetupCheckWhitelistProgressText())
                + " " + errorMessageDetail;
            break;

          case FSM_FORBIDDEN_STATE:
            // Each refreshUi in FORBIDDEN sends one analytics event through setForbidden, so every
            // resume of a forbidden fragment sends another.
            setForbidden();
            message = getString(r.stringNormalSetupCheckWhitelistForbidden());
            break;

          case FSM_AUTHORIZED_STATE:
            setProgress();

            message = getString(r.stringNormalSetupCheckWhitelistProgressText()) +
                " " + getString(r.stringNormalSetupCheckWhitelistProgressAuthorized());
            break;

          default:
            throw new IllegalStateException(String.format("fsm=[%s]", fsm));
        }
        progressTextView.setText(message);
        break;

      default:
        throw new IllegalStateException(String.format("fsm=[%s]", fsm));
    }
  }

  private void setProgress() {
    // Sets a white background and shows the progress view; setForbidden swaps both for the grey
    // background and the forbidden view. It needs the view built in onCreateView.
    final int whiteColor = getResources().getColor(android.R.color.white);
    getView().setBackgroundColor(whiteColor);

    progressContainer.setVisibility(View.VISIBLE);
    forbiddenContainer.setVisibility(View.GONE);
  }

  private void setForbidden() {
    final int greyColor = getResources().getColor(r.colorForbiddenGrey());
    getView().setBackgroundColor(greyColor);

    progressContainer.setVisibility(View.GONE);
    forbiddenContainer.setVisibility(View.VISIBLE);

    tracker.send(new HitBuilders.EventBuilder("Setup", "Forbidden")
        .build());
  }

  @Override public String toString() {
    // Unlike fsm(), an unknown state returns text here rather than throwing.
    switch (fsm.get()) {
      case FSM_INIT_STATE:
      case FSM_CHECK_STATE:
        return "checking";
      case FSM_FORBIDDEN_STATE:
        return "forbidden";
      case FSM_AUTHORIZED_STATE:
        return "whitelisted";
      case FSM_ERROR_STATE:
        return "error";
      default:
        return String.format("Unknown state: fsm=[%s]", fsm);
    }
  }

  interface Listener {
    /**
     * Called at most once per completed check, while the fragment is still in CHECK.
     */
    void onSetupCheckWhitelistFragmentOk(SetupCheckWhitelistFragment fragment);
  }

  /**
   * Supplies the layout, view, string and color resource ids used above; it is injected into r.
   */
  public interface Resources {
    int idNormalSetupCheckWhitelistProgress();
    int idNormalSetupCheckWhitelistProgressBar();
    int idNormalSetupCheckWhitelistProgressText();
    int idNormalSetupCheckWhitelistForbidden();
    int layoutNormalSetupCheckWhitelistFragment();

    int stringNormalSetupCheckWhitelistProgressText();
    int stringNormalSetupCheckWhitelistProgressAuthorized();
    int stringNormalSetupCheckWhitelistForbidden();

    int colorForbiddenGrey();
  }
}
