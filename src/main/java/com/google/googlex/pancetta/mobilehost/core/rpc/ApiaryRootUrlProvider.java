package com.google.googlex.pancetta.mobilehost.core.rpc;

/**
 * Apiary root url provider.
 */
public interface ApiaryRootUrlProvider {
    /**
     * Gets the apiary root url.
     */
    String get();
}
