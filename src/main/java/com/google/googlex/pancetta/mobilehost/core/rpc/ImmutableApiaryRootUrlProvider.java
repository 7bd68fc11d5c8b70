/*
 * Returns one root URL, fixed at construction, so every PancettaApi built from it targets the same
 * server.
 */
package com.google.googlex.pancetta.mobilehost.core.rpc;

import com.google.common.base.Preconditions;

/**
 * Apiary root url provider with a fixed url.
 */
public class ImmutableApiaryRootUrlProvider implements ApiaryRootUrlProvider {
    private final String apiaryRootUrl;

    ImmutableApiaryRootUrlProvider(String apiaryRootUrl) {
        // A null URL is rejected at construction.
        this.apiaryRootUrl = Preconditions.checkNotNull(apiaryRootUrl);
    }

    @Override
    public String get() {
        return apiaryRootUrl;
    }
}
