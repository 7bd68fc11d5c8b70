/*
 * Supplies ApiFactory instances to the Dagger object graph through a Binding that builds the
 * object by its constructor. The linker first calls attach to resolve one binding per constructor
 * parameter, getDependencies then reports those seven bindings so the graph can be checked, and
 * get afterwards pulls a value from each and passes them to the ApiFactory constructor. The
 * binding fields stay null until attach runs, so get must not be called before linking.
 */
package com.google.googlex.pancetta.mobilehost.core.rpc;

import android.content.Context;

import com.google.android.libraries.bluetoothle.java.lang.SystemWrapper;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Adapter for the ctor of ApiFactory.
 */
public final class ApiFactory$$InjectAdapter extends Binding<ApiFactory>
        implements Provider<ApiFactory> {
    /**
     * Each field holds the linked binding for one ApiFactory constructor parameter and is set only
     * in attach.
     */
    private Binding<SystemWrapper> system;
    private Binding<Context> applicationContext;
    private Binding<ApiaryRootUrlProvider> apiaryRootUrlProvider;
    private Binding<JsonFactory> jsonFactory;
    private Binding<HttpTransport> httpTransport;
    private Binding<RpcRetryer> rpcRetryer;
    private Binding<HttpRequestInitializerFactory> httpRequestInitializerFactory;

    public ApiFactory$$InjectAdapter() {
        // The false flag leaves this binding unscoped, and get itself builds a new ApiFactory on
        // every call.
        super("com.google.googlex.pancetta.mobilehost.core.rpc.ApiFactory",
                "members/com.google.googlex.pancetta.mobilehost.core.rpc.ApiFactory",
                false, ApiFactory.class);
    }

    @Override
    public void attach(Linker linker) {
        system = (Binding<SystemWrapper>) linker.requestBinding(
                "com.google.android.libraries.bluetoothle.java.lang.SystemWrapper",
                ApiFactory.class, getClass().getClassLoader());
        // The key carries the ApplicationContext qualifier ahead of the type, so it resolves only
        // to the Context bound under that annotation, matching the qualified constructor
        // parameter.
        applicationContext = (Binding<Context>) linker.requestBinding(
                "@com.google.android.libraries.bluetoothle.annotations.ApplicationContext"
                + "()/android.content.Context",
                ApiFactory.class, getClass().getClassLoader());
        apiaryRootUrlProvider = (Binding<ApiaryRootUrlProvider>) linker.requestBinding(
                "com.google.googlex.pancetta.mobilehost.core.rpc.ApiaryRootUrlProvider",
                ApiFactory.class, getClass().getClassLoader());
        jsonFactory = (Binding<JsonFactory>) linker.requestBinding("com.google.api.client.json.JsonFactory",
                ApiFactory.class, getClass().getClassLoader());
        httpTransport = (Binding<HttpTransport>) linker.requestBinding("com.google.api.client.http.HttpTransport",
                ApiFactory.class, getClass().getClassLoader());
        rpcRetryer = (Binding<RpcRetryer>) linker.requestBinding(
                "com.google.googlex.pancetta.mobilehost.core.rpc.RpcRetryer",
                ApiFactory.class, getClass().getClassLoader());
        httpRequestInitializerFactory = (Binding<HttpRequestInitializerFactory>) linker.requestBinding(
                "com.google.googlex.pancetta.mobilehost.core.rpc.HttpRequestInitializerFactory",
                ApiFactory.class, getClass().getClassLoader());

    }

    /**
     * Only provision dependencies are reported; nothing is added to the members-injection set.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
            Set<Binding<?>> injectMembersBindings) {
        getBindings.add(system);
        getBindings.add(applicationContext);
        getBindings.add(apiaryRootUrlProvider);
        getBindings.add(jsonFactory);
        getBindings.add(httpTransport);
        getBindings.add(rpcRetryer);
        getBindings.add(httpRequestInitializerFactory);
    }

    @Override
    public ApiFactory get() {
        // Values are fetched from each binding at call time, in the same order as the
        // constructor's parameters.
        ApiFactory result = new ApiFactory(
                system.get(),
                applicationContext.get(),
                apiaryRootUrlProvider.get(),
                jsonFactory.get(),
                httpTransport.get(),
                rpcRetryer.get(),
                httpRequestInitializerFactory.get());
        return result;
    }
}
