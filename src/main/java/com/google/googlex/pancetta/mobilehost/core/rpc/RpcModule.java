/*
 * Supplies the HTTP setup for the Pancetta client: the request-initializer factory, the root URL,
 * and shared JSON and transport instances. The two Boolean flags are constants here that feed the
 * factory choice, so as provided both authentication and request tracing are on. Because the
 * module is declared incomplete, GoogleAccountManager and ThreadWrapper must be bound elsewhere in
 * the graph.
 */
package com.google.googlex.pancetta.mobilehost.core.rpc;

import com.google.android.libraries.bluetoothle.java.lang.ThreadWrapper;
import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.googlex.pancetta.mobilehost.core.rpc.InjectionAnnotations.ApiaryAuthenticationRequired;
import com.google.googlex.pancetta.mobilehost.core.rpc.InjectionAnnotations.ApiaryTraceEnabled;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Provide Android-specific implementations of API-related interfaces.
 */
@Module(complete = false, library = true)
public class RpcModule {
  @Provides HttpRequestInitializerFactory provideHttpRequestInitializerFactory(
      GoogleAccountManager googleAccountManager,
      ThreadWrapper threadWrapper,
      @ApiaryAuthenticationRequired boolean apiaryAuthenticationRequired,
      @ApiaryTraceEnabled boolean apiaryTraceEnabled) {
    // When authentication is on, PancettaCredentialFactory is returned; its credentials add a
    // Bearer token and, with tracing on, enable request and curl logging. When authentication is
    // off, NullCredentialFactory is returned instead.
    return apiaryAuthenticationRequired
        ? new PancettaCredentialFactory(googleAccountManager, apiaryTraceEnabled)
        : new NullCredentialFactory();
  }

  @Provides ApiaryRootUrlProvider provideApiaryRootUrlProvider() {
    // Trailing slash is part of the root URL that the API paths are appended to. The system
    // property "apiaryRootUrl" points the app at another server.
    return new ImmutableApiaryRootUrlProvider(
        System.getProperty("apiaryRootUrl", "https://www.googleapis.com/"));
  }

  @Provides @Singleton JsonFactory provideJsonFactory() {
    return new GsonFactory();
  }

  @Provides @Singleton HttpTransport provideHttpTransport() {
    return new NetHttpTransport();
  }

  /**
   * A constant true, so as provided here the factory above always picks PancettaCredentialFactory.
   */
  @Provides @ApiaryAuthenticationRequired boolean provideApiaryAuthenticationRequired() {
    return true;
  }

  @Provides @ApiaryTraceEnabled boolean provideApiaryTraceEnabled() {
    return true;
  }
}
