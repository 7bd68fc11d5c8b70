package com.google.googlex.pancetta.mobilehost.core.rpc;

import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.common.base.Preconditions;

/**
 * Create a new PancettaCredential to create authenticated HttpRequest-s out of GoogleAccountManager
 * for the account with given accountName.
 */
class PancettaCredentialFactory implements HttpRequestInitializerFactory {
  /**
   * One account manager is shared by every credential this factory creates; only the account name
   * differs.
   */
  private final GoogleAccountManager googleAccountManager;
  private final boolean apiaryTraceEnabled;

  /**
   * Create PancettaCredentialFactory that returns PancettaCredential for {@code
   * googleAccountManager}.
   */
  PancettaCredentialFactory(
      GoogleAccountManager googleAccountManager, boolean apiaryTraceEnabled) {
    this.googleAccountManager = Preconditions.checkNotNull(googleAccountManager);
    this.apiaryTraceEnabled = apiaryTraceEnabled;
  }

  @Override
  public HttpRequestInitializer createHttpRequestInitializerForAccountName(String accountName) {
    // A null account name fails here in the PancettaCredential constructor, not when the request
    // runs.
    return new PancettaCredential(googleAccountManager, accountName, apiaryTraceEnabled);
  }
}
