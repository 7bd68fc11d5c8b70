package com.google.googlex.pancetta.mobilehost.core.rpc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

/**
 * Annotations for injection.
 */
public interface InjectionAnnotations {

    /**
     * Qualifier for the blocking Drip API service.
     */
    @Qualifier
    @Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER })
    @Retention(RetentionPolicy.RUNTIME)
    public @interface DripApiBlockingService {}

    /**
     * Qualifier for whether Apiary RPC tracing is enabled.
     */
    @Qualifier
    @Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER })
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ApiaryTraceEnabled {}

    /**
     * Qualifier for whether Apiary authentication is required.
     */
    @Qualifier
    @Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER })
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ApiaryAuthenticationRequired {}
}
