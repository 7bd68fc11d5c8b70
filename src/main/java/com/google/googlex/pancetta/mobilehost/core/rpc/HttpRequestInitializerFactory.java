package com.google.googlex.pancetta.mobilehost.core.rpc;

import com.google.api.client.http.HttpRequestInitializer;

/**
 * Creates httpRequestInitializers.
 */
public interface HttpRequestInitializerFactory {
    /**
     * Creates an httpRequestInitializer for an account.
     *
     * @param accountName The account name.
     */
    HttpRequestInitializer createHttpRequestInitializerForAccountName(String accountName);
}
