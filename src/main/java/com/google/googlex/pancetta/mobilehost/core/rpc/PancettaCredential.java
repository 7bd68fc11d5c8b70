package com.google.googlex.pancetta.mobilehost.core.rpc;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpUnsuccessfulResponseHandler;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Provides a special credential for interacting with Pancetta Apiary backend.
 *
 * <p>This class currently works only on Android due to the {@link AccountManager} being only
 * available on Android.
 */
public class PancettaCredential implements HttpRequestInitializer {

  private static final String TAG = PancettaCredential.class.getSimpleName();

  private final String accountName;
  private final GoogleAccountManager googleAccountManager;
  private final boolean isApiaryTraceEnabled;

  /**
   * Create PancettaCredential using the account with the {@code accountName} from {@code
   * googleAccountManager} to authenticate when initializing HttpRequest.
   */
  PancettaCredential(GoogleAccountManager googleAccountManager, String accountName,
      boolean isApiaryTraceEnabled) {
    this.googleAccountManager = Preconditions.checkNotNull(googleAccountManager);
    this.accountName = Preconditions.checkNotNull(accountName);
    this.isApiaryTraceEnabled = isApiaryTraceEnabled;
  }

  @Override
  public void initialize(HttpRequest request) {
    // A new handler per request keeps each request's token and 401 flag separate, so one request's
    // retry never affects another.
    RequestHandler requestHandler = new RequestHandler();
    request.setInterceptor(requestHandler);
    request.setUnsuccessfulResponseHandler(requestHandler);
    // Both kinds of request logging follow the same trace flag; with it on, request details
    // including headers may reach the log.
    request.setLoggingEnabled(isApiaryTraceEnabled);
    request.setCurlLoggingEnabled(isApiaryTraceEnabled);
  }

  /**
   * Blocks the calling thread until the account manager returns a token, so it must not run on the
   * main thread.
   */
  private String getToken() throws IOException {
    Account account = googleAccountManager.getAccountByName(accountName);
    // A missing account is reported as IOException so it flows through the same path as other
    // transport failures.
    if (account == null) {
      Log.dfmt(TAG, "accountName='%s' not found", accountName);
      throw new IOException(String.format("accountName='%s' not found", accountName));
    }
    AccountManager accountManager = googleAccountManager.getAccountManager();
    try {
      return accountManager.blockingGetAuthToken(
          account, "oauth2:https://www.googleapis.com/auth/pancetta", true /* notifyAuthFailure */);
    } catch (OperationCanceledException | AuthenticatorException e) {
      // Wrapped so callers handle a cancelled or failed token fetch like any other I/O failure.
      throw new IOException(e);
    }
  }

  /**
   * Handles HTTP requests and responses that need to be authenticated. Keeps the access token of
   * the current request so it can be invalidated if authentication fails.
   */
  private class RequestHandler implements HttpExecuteInterceptor, HttpUnsuccessfulResponseHandler {

    /**
     * Limits token invalidation and retry to a single attempt per request, so a persistent 401
     * cannot loop.
     */
    private boolean received401;
    private String authToken;

    @Override
    public void intercept(HttpRequest request) throws IOException {
      // A token is fetched on every execution, including the retry after a 401, so the retry picks
      // up a fresh token.
      authToken = getToken();
      request.getHeaders().setAuthorization("Bearer " + authToken);
    }

    @Override
    public boolean handleResponse(HttpRequest request, HttpResponse response,
        boolean supportsRetry) {
      if (response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED && !received401) {
        received401 = true;
        // Invalidating the cached token forces the next getToken call to fetch a new one instead
        // of reusing the rejected value.
        googleAccountManager.invalidateAuthToken(authToken);
        // Returning true asks the HTTP library to retry the request; any other status, or a second
        // 401, is left to normal failure handling.
        return true;
      } else {
        return false;
      }
    }
  }
}
