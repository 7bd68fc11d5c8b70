/*
 * Obtains an OAuth2 token for the account passed to newInstance, driven by a small integer state
 * machine. onResume calls fsm(), which starts AccountManager.getAuthToken; the callback either
 * accepts the token, launches the returned authorization activity and waits for onActivityResult,
 * or records an error that the retry button clears. After acting on the current state, fsm() calls
 * refreshUi to show progress, the error with a retry button, or the authorized message. State,
 * authorization intent, exception and error message survive recreation through the saved-state
 * bundle, and any pending request is cancelled on pause.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.setup2;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.app.Fsm;
import com.google.android.libraries.bluetoothle.common.base.MorePreconditions;
import com.google.android.libraries.bluetoothle.dagger.DaggerFragment;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Gets oauth2 authorization from the user.
 */
public class SetupAuthorizeFragment extends DaggerFragment
    implements View.OnClickListener {
  /**
   * Resource IDs looked up at runtime: the layout and three view IDs in onCreateView, the string
   * IDs in refreshUi and onAccountManagerResult.
   */
  public interface Resources {

    int layoutNormalSetupAuthorizeFragment();

    int idNormalSetupAuthorizeProgressText();

    int idNormalSetupAuthorizeProgressBar();

    int idNormalSetupAuthorizeRetryButton();

    int stringNormalSetupAuthorizeProgressText();

    int stringNormalSetupAuthorizeGetTokenFailed();

    int stringNormalSetupCheckWhitelistProgressAuthorized();
  }

  private static final String TAG = SetupAuthorizeFragment.class.getSimpleName();

  /**
   * Keys are prefixed with the simple class name, giving values such as
   * "SetupAuthorizeFragmentAccount".
   */
  private static final String ACCOUNT_KEY = String.valueOf(TAG).concat("Account");

  private static final String FSM_STATE_KEY = String.valueOf(TAG).concat("Fsm");

  private static final String AUTHORIZATION_INTENT_STATE_KEY =
      String.valueOf(TAG).concat("AuthorizationIntent");

  private static final String EXCEPTION_STATE_KEY = String.valueOf(TAG).concat("Exception");

  private static final String ERROR_MESSAGE_STATE_KEY = String.valueOf(TAG).concat("ErrorMessage");

  /**
   * Identifies the authorization activity's result in onActivityResult.
   */
  private static final int GET_AUTH_TOKEN_REQUEST_CODE = 1000;

  /**
   * The account is stored in the arguments so it survives recreation; getAuthToken reads it back.
   * A null account fails here rather than later.
   */
  public static SetupAuthorizeFragment newInstance(Account account) {
    Preconditions.checkNotNull(account);

    Bundle arguments = new Bundle();
    arguments.putParcelable(ACCOUNT_KEY, account);

    SetupAuthorizeFragment setupAuthFragment = new SetupAuthorizeFragment();
    setupAuthFragment.setArguments(arguments);

    return setupAuthFragment;
  }

  interface Listener {
    void onSetupAuthorizeFragmentOk(SetupAuthorizeFragment fragment);
  }

  /**
   * Not saved with the instance state, so after recreation it must be set again before the OK
   * state is processed, or the checkNotNull in fsm() throws.
   */
  private Listener listener;

  void setListener(Listener listener) {
    this.listener = Preconditions.checkNotNull(listener);
  }

  @Inject
  AccountManager accountManager;

  @Inject
  Resources resources;

  /**
   * Transitions: ZERO to GETTING_AUTH_TOKEN; from there to OK, REQUESTING_AUTHORIZATION, ERROR or
   * CANCELLING; REQUESTING_AUTHORIZATION to OK, CANCELLING or ERROR; OK to AUTHORIZED; CANCELLING
   * to CANCELLED; retry from ERROR or CANCELLED back to GETTING_AUTH_TOKEN.
   */
  private static final int FSM_ZERO = 0;

  private static final int FSM_GETTING_AUTH_TOKEN = 1;

  private static final int FSM_REQUESTING_AUTHORIZATION = 2;

  private static final int FSM_ERROR = 3;

  private static final int FSM_CANCELLING = 4;

  private static final int FSM_CANCELLED = 5;

  private static final int FSM_OK = 6;

  private static final int FSM_AUTHORIZED = 7;

  private final Fsm fsm = new Fsm(FSM_ZERO);

  private View progressBar;

  private TextView progressTextView;

  private View retryButton;

  /**
   * The single outstanding request; replaced by each getAuthToken call and cleared in onPause.
   */
  private AccountManagerFuture<Bundle> accountManagerFuture;

  private final AccountManagerCallback<Bundle> accountManagerCallback =
      new AccountManagerCallback<Bundle>() {
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
          // The identity check drops callbacks from superseded futures, such as one cancelled in
          // onPause after a newer request has started.
          if (SetupAuthorizeFragment.this.accountManagerFuture == future) {
            onAccountManagerResult(future);
          }
        }
      };

  private Intent accountAuthorizationIntent;

  private Exception exception;

  private String errorMessage;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState != null) {
      // A missing key defaults to ZERO. A restored GETTING_AUTH_TOKEN also reissues the request on
      // resume, since fsm() calls getAuthToken in that state.
      fsm.set(savedInstanceState.getInt(FSM_STATE_KEY, FSM_ZERO));
      accountAuthorizationIntent =
          (Intent) savedInstanceState.getParcelable(AUTHORIZATION_INTENT_STATE_KEY);
      exception = (Exception) savedInstanceState.getSerializable(EXCEPTION_STATE_KEY);
      errorMessage = savedInstanceState.getString(ERROR_MESSAGE_STATE_KEY);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(resources.layoutNormalSetupAuthorizeFragment(), null);

    progressBar = view.findViewById(resources.idNormalSetupAuthorizeProgressBar());
    progressTextView = (TextView) view.findViewById(resources.idNormalSetupAuthorizeProgressText());
    retryButton = view.findViewById(resources.idNormalSetupAuthorizeRetryButton());

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Results that arrived while paused only set the state; this call acts on them, and a request
    // cancelled by onPause restarts because its state stayed GETTING_AUTH_TOKEN.
    fsm();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putString(ERROR_MESSAGE_STATE_KEY, errorMessage);
    outState.putSerializable(EXCEPTION_STATE_KEY, exception);
    outState.putParcelable(AUTHORIZATION_INTENT_STATE_KEY, accountAuthorizationIntent);
    outState.putInt(FSM_STATE_KEY, fsm.get());

    super.onSaveInstanceState(outState);
  }

  @Override
  public void onPause() {
    // Nulling the field makes any late callback from the cancelled future fail the identity check.
    if (accountManagerFuture != null) {
      accountManagerFuture.cancel(true);
      accountManagerFuture = null;
    }

    super.onPause();
  }

  private void fsm() {
    switch (fsm.get()) {
      // ZERO falls through so the first run both records the new state and starts the request.
      case FSM_ZERO: {
        fsm.set(FSM_GETTING_AUTH_TOKEN);
        // fall through
      }
      case FSM_GETTING_AUTH_TOKEN: {
        getAuthToken();
        break;
      }
      case FSM_REQUESTING_AUTHORIZATION: {
        // Waiting for onActivityResult to tell us what to do.
        break;
      }
      case FSM_ERROR: {
        // Waiting for the retry button.
        break;
      }
      // Pops once, then CANCELLED keeps later resumes from popping again.
      case FSM_CANCELLING: {
        getFragmentManager().popBackStack();
        fsm.set(FSM_CANCELLED);
        break;
      }
      case FSM_CANCELLED: {
        // Waiting for popback.
        break;
      }
      // Moving to AUTHORIZED afterwards means the listener is notified only once even across
      // further resumes.
      case FSM_OK: {
        Preconditions.checkNotNull(listener, "Must call setListener");

        listener.onSetupAuthorizeFragmentOk(this);
        fsm.set(FSM_AUTHORIZED);
        break;
      }
      case FSM_AUTHORIZED: {
        break;
      }
      default: {
        throw new IllegalStateException(String.format("fsm=[%s]", fsm));
      }
    }

    // Needs the views from onCreateView. CANCELLING and OK never reach it here because their cases
    // above always move to another state.
    refreshUi();
  }

  private void getAuthToken() {
    Bundle args = getArguments();
    Account account = args.getParcelable(ACCOUNT_KEY);
    Log.vfmt(TAG, "getAuthToken: account=%s", account.name);

    // Callers must have already entered GETTING_AUTH_TOKEN.
    fsm.checkState(FSM_GETTING_AUTH_TOKEN);

    // With notifyAuthFailure false, a needed user consent comes back as a KEY_INTENT in the
    // result; a null handler makes AccountManager run the callback on the main thread.
    String authTokenType = "oauth2:https://www.googleapis.com/auth/pancetta";
    Bundle options = null;
    boolean notifyAuthFailure = false;
    Handler handler = null;
    accountManagerFuture = accountManager.getAuthToken(
        account, authTokenType, options, notifyAuthFailure, accountManagerCallback, handler);
  }

  private void onAccountManagerResult(AccountManagerFuture<Bundle> future) {
    MorePreconditions.checkMainThread();

    // Results arriving after the state has moved on, for example after a retry has already
    // completed, are ignored.
    if (!fsm.is(FSM_GETTING_AUTH_TOKEN)) {
      return;
    }

    // Cleared so refreshUi shows only the outcome of this attempt.
    exception = null;
    errorMessage = null;

    try {
      // The callback runs after completion, so this returns at once; it throws on cancellation or
      // authenticator failure.
      Bundle result = future.getResult();

      String authToken = result.getString(AccountManager.KEY_AUTHTOKEN);

      // Only success is recorded; the token value itself is not kept by this class.
      if (!Strings.isNullOrEmpty(authToken)) {
        Log.vfmt(TAG, "accountManagerCallback: have token");
        fsm.set(FSM_OK);
        return;
      }

      Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
      if (intent != null) {
        Log.vfmt(TAG, "accountManagerCallback: intent=[%s]", intent.getAction());

        // The state is set before launching so the checkState in onActivityResult passes.
        fsm.set(FSM_REQUESTING_AUTHORIZATION);
        accountAuthorizationIntent = intent;

        startActivityForResult(accountAuthorizationIntent, GET_AUTH_TOKEN_REQUEST_CODE);
        return;
      }

      Log.vfmt(TAG, "accountManagerCallback: do not have token");
      fsmSetError(getString(resources.stringNormalSetupAuthorizeGetTokenFailed()));
    } catch (OperationCanceledException e) {
      Log.wfmt(TAG, e, "accountManagerCallback: %s", e);
      // Reaches here when the user declines at the authenticator; the request cancelled in onPause
      // is filtered out earlier by the identity check.
      fsm.set(FSM_CANCELLING);
    } catch (RuntimeException | IOException | AuthenticatorException e) {
      Log.wfmt(TAG, e, "accountManagerCallback: %s", e);
      fsmSetError(e);
    } finally {
      // When not resumed, the new state waits until onResume calls fsm().
      if (isResumed()) {
        fsm();
        // Returning here also drops any unexpected exception once fsm() has run.
        return;
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.wfmt(TAG, "onActivityResult: requestCode=%s resultCode=%s data=[%s] fsm=[%s]",
        requestCode, resultCode, data, fsm);

    // A result in any other state throws before the request code is even checked.
    fsm.checkState(FSM_REQUESTING_AUTHORIZATION);

    if (requestCode == GET_AUTH_TOKEN_REQUEST_CODE) {
      switch (resultCode) {
        case Activity.RESULT_OK: {
          fsm.set(FSM_OK);
          break;
        }
        case Activity.RESULT_CANCELED: {
          fsm.set(FSM_CANCELLING);
          break;
        }
        default: {
          // For example resultCode 5 records the message "resultCode=5".
          fsmSetError(String.format("resultCode=%s", resultCode));
          break;
        }
      }

      if (isResumed()) {
        fsm();
      }
    }
  }

  /**
   * refreshUi and toString prefer exception over errorMessage when both are set; both are cleared
   * only at the start of onAccountManagerResult.
   */
  private void fsmSetError(Exception thatException) {
    fsm.set(FSM_ERROR);
    exception = thatException;
  }

  private void fsmSetError(String thatErrorMessage) {
    fsm.set(FSM_ERROR);
    errorMessage = thatErrorMessage;
  }

  @Override
  public void onClick(View v) {
    // The button has this listener only while enabled, which refreshUi does in ERROR and
    // CANCELLED, so a retry can also restart after a cancellation.
    if (v == retryButton) {
      Log.vfmt(TAG, "onClick: retry");
      fsm.set(FSM_GETTING_AUTH_TOKEN);
      fsm();

      return;
    }

    Log.wfmt(TAG, "onClick: unrecognized view");
  }

  /**
   * Shows progress while waiting, the failure text with retry in ERROR and CANCELLED, or the
   * authorized text; CANCELLING and OK would throw here but fsm() leaves them before calling this.
   */
  private void refreshUi() {
    switch (fsm.get()) {
      case FSM_ZERO:
      case FSM_GETTING_AUTH_TOKEN:
      case FSM_REQUESTING_AUTHORIZATION: {
        progressBar.setVisibility(View.VISIBLE);
        progressTextView.setText(resources.stringNormalSetupAuthorizeProgressText());
        disableRetryButton();
        break;
      }
      case FSM_ERROR:
      case FSM_CANCELLED: {
        progressBar.setVisibility(View.GONE);
        // The exception's toString wins; otherwise the stored message is used, which is null-safe
        // through String.valueOf.
        String s = (exception != null) ? exception.toString() : String.valueOf(errorMessage);
        progressTextView.setText(getString(resources.stringNormalSetupAuthorizeProgressText())
            + " "
            + s);
        enableRetryButton();
        break;
      }
      case FSM_AUTHORIZED: {
        progressBar.setVisibility(View.GONE);
        progressTextView.setText(getString(resources.stringNormalSetupAuthorizeProgressText()) + " "
            + getString(resources.stringNormalSetupCheckWhitelistProgressAuthorized()));
        disableRetryButton();
        break;
      }
      default: {
        throw new IllegalStateException(String.format("fsm=[%s]", fsm));
      }
    }
  }

  /**
   * Removing the listener as well as hiding the button keeps stray clicks from reaching onClick.
   */
  private void disableRetryButton() {
    retryButton.setVisibility(View.GONE);
    retryButton.setEnabled(false);
    retryButton.setClickable(false);
    retryButton.setOnClickListener(null);
  }

  private void enableRetryButton() {
    retryButton.setVisibility(View.VISIBLE);
    retryButton.setEnabled(true);
    retryButton.setClickable(true);
    retryButton.setOnClickListener(this);
  }

  /**
   * Describes the state for logs; CANCELLING and OK have no case and print the Fsm object through
   * the default branch.
   */
  @Override
  public String toString() {
    final String s;
    switch (fsm.get()) {
      case FSM_ZERO: {
        s = String.format("%s/zero", TAG);
        break;
      }
      case FSM_GETTING_AUTH_TOKEN: {
        s = String.format("%s/gettingAuthToken", TAG);
        break;
      }
      case FSM_REQUESTING_AUTHORIZATION: {
        s = String.format("%s/requestingAuthorization", TAG);
        break;
      }
      case FSM_ERROR: {
        s = (exception != null)
            ? String.format("%s/exception=[%s]", TAG, exception)
            : String.format("%s/errorMessage=[%s]", TAG, errorMessage);
        break;
      }
      case FSM_CANCELLED: {
        s = String.format("%s/cancelled", TAG);
        break;
      }
      case FSM_AUTHORIZED: {
        s = String.format("%s/authorized", TAG);
        break;
      }
      default: {
        s = String.format("%s/fsm=[%s]", TAG, fsm);
        break;
      }
    }
    return s;
  }
}
