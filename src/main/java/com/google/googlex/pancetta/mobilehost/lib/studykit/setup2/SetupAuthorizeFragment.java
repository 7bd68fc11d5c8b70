package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2;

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
 * Obtains an OAuth2 token for the given account, asking the user for authorization if needed.
 */
public class SetupAuthorizeFragment extends DaggerFragment
    implements View.OnClickListener {

  private static final String TAG = SetupAuthorizeFragment.class.getSimpleName();

  /**
   * Arguments key for the account to authorize; newInstance always sets it, and getAuthToken reads
   * it without a null check.
   */
  private static final String ACCOUNT_KEY = String.valueOf(TAG).concat("Account");

  /** Notified when the account has been authorized. */
  /* package */ interface Listener {
    void onSetupAuthorizeFragmentOk(SetupAuthorizeFragment fragment);
  }

  /**
   * Fragments must be created through this factory so the account survives recreation in the
   * arguments bundle.
   */
  public static SetupAuthorizeFragment newInstance(Account account) {
    Preconditions.checkNotNull(account);
    final Bundle args = new Bundle();
    args.putParcelable(ACCOUNT_KEY, account);
    final SetupAuthorizeFragment setupAuthFragment = new SetupAuthorizeFragment();
    setupAuthFragment.setArguments(args);
    return setupAuthFragment;
  }

  /**
   * Set by the injector before the fragment runs; getAuthToken dereferences it.
   */
  @Inject AccountManager accountManager;

  private Listener listener;

  private View progressBar;
  private TextView progressTextView;
  private View retryButton;

  /**
   * Saved-state keys are prefixed with TAG so they cannot clash with keys of other fragments in
   * the same bundle.
   */
  private static final String FSM_STATE_KEY = String.valueOf(TAG).concat("Fsm");

  private static final String AUTHORIZATION_INTENT_STATE_KEY =
      String.valueOf(TAG).concat("AuthorizationIntent");

  private static final String EXCEPTION_STATE_KEY = String.valueOf(TAG).concat("Exception");

  private static final String ERROR_MESSAGE_STATE_KEY = String.valueOf(TAG).concat("ErrorMessage");

  private static final int ACCOUNT_AUTHORIZATION_REQUEST_CODE = 1000;

  // FSM states.
  private static final int ZERO = 0;
  private static final int GETTING_AUTH_TOKEN = 1;
  private static final int REQUESTING_AUTHORIZATION = 2;
  private static final int ERROR = 3;
  /** Cancelled; the back stack has yet to be popped. */
  private static final int CANCELLED = 4;
  /** Cancelled; the back stack has been popped. */
  private static final int CANCELLED_POPPED = 5;
  /** Authorized; the listener has yet to be notified. */
  private static final int AUTHORIZED = 6;
  /** Authorized; the listener has been notified. */
  private static final int AUTHORIZED_NOTIFIED = 7;

  /**
   * Starts in ZERO; onCreate overwrites it with the saved state when the fragment is recreated.
   */
  private final Fsm fsm = new Fsm(ZERO);

  private Intent accountAuthorizationIntent;

  /** The pending request for authorization. {@code null} means no request is pending. */
  private AccountManagerFuture<Bundle> accountManagerFuture;

  private Exception exception;

  private String errorMessage;

  void setListener(Listener listener) {
    this.listener = Preconditions.checkNotNull(listener);
  }

  //-- Lifecycle -----------------------------------------------------------------------------------

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      // Restore the state saved by onSaveInstanceState(Bundle).
      fsm.set(savedInstanceState.getInt(FSM_STATE_KEY, ZERO));
      accountAuthorizationIntent = savedInstanceState.getParcelable(AUTHORIZATION_INTENT_STATE_KEY);
      // The exception is stored as a Serializable, so any recorded exception must serialize for
      // the state to save.
      exception = (Exception) savedInstanceState.getSerializable(EXCEPTION_STATE_KEY);
      errorMessage = savedInstanceState.getString(ERROR_MESSAGE_STATE_KEY);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Inflated without a parent, so layout params from the container are not applied.
    final View view = inflater.inflate(R.layout.normal_setup_authorize_fragment, null);

    this.progressBar = view.findViewById(R.id.normal_setup_authorize_progress_bar);

    this.progressTextView = (TextView) view.findViewById(R.id.normal_setup_authorize_progress_text);

    this.retryButton = view.findViewById(R.id.normal_setup_authorize_retry_button);

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Every resume re-enters the FSM; this is how transitions made while paused take effect.
    fsm();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putString(ERROR_MESSAGE_STATE_KEY, errorMessage);
    outState.putSerializable(EXCEPTION_STATE_KEY, exception);
    outState.putParcelable(AUTHORIZATION_INTENT_STATE_KEY, accountAuthorizationIntent);
    // All four fields are saved together because refreshUi and toString read them in the error
    // states.
    outState.putInt(FSM_STATE_KEY, fsm.get());
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onPause() {
    // The pending request is dropped on pause; its callback then no longer matches
    // accountManagerFuture and is ignored. If the fragment was in GETTING_AUTH_TOKEN, onResume
    // requests a new token.
    if (accountManagerFuture != null) {
      accountManagerFuture.cancel(true);
      accountManagerFuture = null;
    }
    super.onPause();
  }

  //-- FSM -----------------------------------------------------------------------------------------

  private void fsm() {
    // FSM loop. Generally 1 or 2 iterations.
    fsmLoop: for (;;) {
      // Each state either moves on with continue or stops with break; a state left via continue
      // must set a new state first, or the loop never ends.
      switch (fsm.get()) {
        case ZERO: {
          // Initial transition.
          fsm.set(GETTING_AUTH_TOKEN);
          continue fsmLoop;
        }
        case GETTING_AUTH_TOKEN: {
          // Leaves the FSM in GETTING_AUTH_TOKEN; the callback advances it later.
          getAuthToken();
          break fsmLoop;
        }
        case REQUESTING_AUTHORIZATION: {
          break fsmLoop;
        }
        case ERROR: {
          break fsmLoop;
        }
        case CANCELLED: {
          // User cancelled the authorization request. Leave this fragment.
          getFragmentManager().popBackStack();
          fsm.set(CANCELLED_POPPED);
          continue fsmLoop;
        }
        case CANCELLED_POPPED: {
          // Do nothing.
          break fsmLoop;
        }
        case AUTHORIZED: {
          // Fails fast when the host never called setListener.
          Preconditions.checkNotNull(listener, "Must call setListener");
          listener.onSetupAuthorizeFragmentOk(this);
          // AUTHORIZED_NOTIFIED ensures the listener is notified only once, even across later
          // resumes.
          fsm.set(AUTHORIZED_NOTIFIED);
          break fsmLoop;
        }
        case AUTHORIZED_NOTIFIED: {
          // Do nothing;
          break fsmLoop;
        }
        default: {
          throw new IllegalStateException(String.format("fsm=[%s]", fsm));
        }
      }
    }
    // The UI is refreshed after every FSM run, so views from onCreateView must already exist.
    refreshUi();
  }

  //-- FSM Helpers ---------------------------------------------------------------------------------

  private void getAuthToken() {
    final Bundle args = getArguments();
    final Account account = (Account) args.getParcelable(ACCOUNT_KEY);
    Log.vfmt(TAG, "getAuthToken: account=%s", account.name);
    // Called only from the GETTING_AUTH_TOKEN case; the check guards against other callers.
    fsm.checkState(GETTING_AUTH_TOKEN);
    // Replacing accountManagerFuture makes any older request's callback be ignored. With
    // notifyAuthFailure false and a null handler, the callback runs on the main thread, and an
    // intent comes back when the user must grant access.
    accountManagerFuture = accountManager.getAuthToken(account,
        "oauth2:https://www.googleapis.com/auth/pancetta",
        (Bundle) null,
        false,
        accountManagerCallback,
        (Handler) null);
    // We do not time out the authorization request.
  }

  /**
   * Handles the result of {@link #getAuthToken()}: proceeds on a token, asks the user for
   * authorization on an intent, and records an error otherwise.
   */
  private void onAccountManagerResult(AccountManagerFuture<Bundle> future) {
    // The FSM and fields are only touched on the main thread.
    MorePreconditions.checkMainThread();
    // Results arriving in any other state, such as after a retry moved elsewhere, are ignored.
    if (fsm.is(GETTING_AUTH_TOKEN)) {
      // Clear the exception left from a previous attempt.
      exception = null;
      // Clear error message. It may have been left there from previous invocations of this method.
      errorMessage = null;
      try {
        // Throws the exceptions caught below instead of returning a failed bundle.
        final Bundle bundle = future.getResult();
        final String authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
        if (!Strings.isNullOrEmpty(authToken)) {
          Log.vfmt(TAG, "accountManagerCallback: have token");
          fsm.set(AUTHORIZED);
        }
        else {
          // No token yet; the user may have to grant access.
          final Intent accountAuthorizationIntent = (Intent) bundle.getParcelable(AccountManager.KEY_INTENT);
          if (accountAuthorizationIntent != null) {
            Log.vfmt(TAG, "accountManagerCallback: intent=[%s]", accountAuthorizationIntent.getAction());
            fsm.set(REQUESTING_AUTHORIZATION);
            // Kept for onSaveInstanceState(Bundle).
            this.accountAuthorizationIntent = accountAuthorizationIntent;
            // The result returns through onActivityResult, which expects REQUESTING_AUTHORIZATION
            // to be set already.
            startActivityForResult(accountAuthorizationIntent, ACCOUNT_AUTHORIZATION_REQUEST_CODE);
          }
          else {
            // This is odd. It has neither an authToken nor an accountAuthorizationIntent.
            Log.vfmt(TAG, "accountManagerCallback: do not have token");
            fsmSetError(getString(R.string.normal_setup_authorize_get_token_failed));
          }
        }
      }
      catch (OperationCanceledException e) {
        // The request for authorization was cancelled.
        Log.wfmt(TAG, e, "accountManagerCallback: %s", e);
        fsm.set(CANCELLED);
      }
      catch (RuntimeException | IOException | AuthenticatorException e) {
        Log.wfmt(TAG, e, "accountManagerCallback: %s", e);
        // Records the exception and transitions fsm.
        fsmSetError(e);
      }
      finally {
        // Runs for every outcome, including errors, so the UI always reflects the new state.
        if (isResumed()) {
          // When not resumed, onResume() advances the FSM.
          fsm();
        }
      }
    }
  }

  private final AccountManagerCallback<Bundle> accountManagerCallback = new AccountManagerCallback<Bundle>() {
    @Override
    public void run(AccountManagerFuture<Bundle> future) {
      // Ignore results of requests that were cancelled or replaced by a newer one.
      if (accountManagerFuture == future) {
        onAccountManagerResult(future);
      } 
    }
  };

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.wfmt(TAG, "onActivityResult: requestCode=%s resultCode=%s data=[%s] fsm=[%s]", requestCode, resultCode, data, fsm);
    // Any activity result outside REQUESTING_AUTHORIZATION fails here, before the request code is
    // checked.
    fsm.checkState(REQUESTING_AUTHORIZATION);
    switch (requestCode) {
      case ACCOUNT_AUTHORIZATION_REQUEST_CODE: {
        switch (resultCode) {
          case Activity.RESULT_OK: {
            // The account is authorized for Pancetta.
            fsm.set(AUTHORIZED);
            break;
          }
          case Activity.RESULT_CANCELED: {
            // The user cancelled the authorization.
            fsm.set(CANCELLED);
            break;
          }
          // Unexpected result code.
          default: {
            // Other result codes become an error that lets the user retry.
            fsmSetError(String.format("resultCode=%s", resultCode));
          }
        }
        if (isResumed()) {
          // When not resumed, onResume() advances the FSM.
          fsm();
        }
        break;
      }
      default: {
        // Do nothing.
      }
    }
  }

  //-- FSM Error Helpers ---------------------------------------------------------------------------

  /** Transitions to the error state with an exception. */
  private void fsmSetError(Exception thatException) {
    // Only one of exception and errorMessage is set here; onAccountManagerResult clears both
    // before a new attempt.
    fsm.set(ERROR);
    exception = thatException;
  }

  /** Transitions to the error state with an error message. */
  private void fsmSetError(String thatErrorMessage) {
    fsm.set(ERROR);
    errorMessage = thatErrorMessage;
  }

  //-- OnClickListener -----------------------------------------------------------------------------

  /** Handles the retry button by requesting the token again. */
  @Override
  public void onClick(View v) {
    if (v == retryButton) {
      Log.vfmt(TAG, "onClick: retry");
      // Retry skips ZERO and requests a fresh token directly.
      fsm.set(GETTING_AUTH_TOKEN);
      fsm();
    }
    else {
      Log.wfmt(TAG, "onClick: unrecognized view");
    }
  }

  //-- UI Refresh ----------------------------------------------------------------------------------

  private void refreshUi() {
    switch (fsm.get()) {
      // In progress: shows progress and hides the retry button.
      case ZERO:
      case GETTING_AUTH_TOKEN:
      case REQUESTING_AUTHORIZATION: {
        progressBar.setVisibility(View.VISIBLE);
        progressTextView.setText(R.string.normal_setup_authorize_progress_text);
        disableRetryButton();
        break;
      }
      // Failed or cancelled: shows the exception or error message and enables the retry button.
      case CANCELLED_POPPED:
      case ERROR: {
        progressBar.setVisibility(View.GONE);
        // Prefer to show the exception, if available.
        final String errorOrExceptionText = exception != null? exception.toString() : String.valueOf(errorMessage);
        progressTextView.setText(getString(R.string.normal_setup_authorize_progress_text) + " " + errorOrExceptionText);
        enableRetryButton();
        break;
      }
      // Authorized.
      case AUTHORIZED_NOTIFIED: {
        progressBar.setVisibility(View.GONE);
        progressTextView.setText(getString(R.string.normal_setup_authorize_progress_text) + " " + getString(R.string.normal_setup_check_whitelist_progress_authorized));
        disableRetryButton();
        break;
      }
      default: {
        // CANCELLED and AUTHORIZED never reach here because fsm() always leaves them before
        // refreshUi runs.
        throw new IllegalStateException(String.format("fsm=[%s]", fsm));
      }
    }
  }

  /** Hides the retry button and makes it not clickable. */
  private void disableRetryButton() {
    retryButton.setVisibility(View.GONE);
    retryButton.setEnabled(false);
    retryButton.setClickable(false);
    // Clearing the listener keeps clicks from arriving while the button is hidden.
    retryButton.setOnClickListener(null);
  }

  /** Shows the retry button and makes it clickable. */
  private void enableRetryButton() {
    retryButton.setVisibility(View.VISIBLE);
    retryButton.setEnabled(true);
    retryButton.setClickable(true);
    retryButton.setOnClickListener(this);
  }

  //-- Object --------------------------------------------------------------------------------------

  @Override
  public String toString() {
    final String s;
    switch (fsm.get()) {
      case ZERO: {
        s = String.format("%s/zero", TAG);
        break;
      }
      case GETTING_AUTH_TOKEN: {
        s = String.format("%s/gettingAuthToken", TAG);
        break;
      }
      case REQUESTING_AUTHORIZATION: {
        s = String.format("%s/requestingAuthorization", TAG);
        break;
      }
      case ERROR: {
        if (exception != null) {
          s = String.format("%s/exception=[%s]", TAG, exception);
        }
        else {
          s = String.format("%s/errorMessage=[%s]", TAG, errorMessage);
        }
        break;
      }
      case CANCELLED_POPPED: {
        s = String.format("%s/cancelled", TAG);
        break;
      }
      case AUTHORIZED_NOTIFIED: {
        s = String.format("%s/authorized", TAG);
        break;
      }
      default: {
        s = String.format("%s/fsm=[%s]", TAG, fsm);
      }
    }
    return s;
  }
}
