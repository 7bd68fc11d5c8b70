/*
 * Gives no request initializer for any account, so Pancetta clients built with it send requests
 * without per-account credentials.
 */
package com.google.googlex.pancetta.mobilehost.core.rpc;

import com.google.api.client.http.HttpRequestInitializer;

/**
 * Noop factory for http requests.
 */
public class NullCredentialFactory implements HttpRequestInitializerFactory {
    NullCredentialFactory() {}

    @Override
    public HttpRequestInitializer createHttpRequestInitializerForAccountName(
            String accountName) {
        return null;
    }
}
