/*
 * Wires RpcModule into a Dagger object graph. newModule creates the module, and getBindings
 * registers one ProvidesBinding for each provides method under a string key. That key names the
 * provided type and, for the two Boolean flags, its qualifier too. Each nested adapter's get
 * forwards to the matching module method. Only the HttpRequestInitializerFactory adapter has
 * dependencies: it resolves them through the Linker in attach and reports them in getDependencies,
 * so attach must run before get. Consumers are matched against these key strings, so renaming a
 * type, package or qualifier in RpcModule means updating every string here.
 */
package com.google.googlex.pancetta.mobilehost.core.rpc;

import com.google.android.libraries.bluetoothle.java.lang.ThreadWrapper;
import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link ModuleAdapter} extension used to provide Dagger bindings to objects defined by the
 * {@link RpcModule}.
 */
public final class RpcModule$$ModuleAdapter extends ModuleAdapter<RpcModule> {
    /**
     * All three are empty: the module declares no injects entries, no static injections and no
     * included modules.
     */
    private static final String[] INJECTS = new String[] { };
    private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] { };
    private static final Class<?>[] INCLUDES = new Class<?>[] { };


    public RpcModule$$ModuleAdapter() {
        // The trailing flags follow ModuleAdapter's order of overrides, complete and library. The
        // values false, false, true match @Module(complete = false, library = true) on RpcModule,
        // which does not override other modules.
        super(RpcModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
    }

    /**
     * RpcModule has no fields, so a freshly built instance behaves the same as any other.
     */
    @Override public RpcModule newModule() {
        return new RpcModule();
    }

    @Override public void getBindings(BindingsGroup map, RpcModule module) {
        // A qualified key takes the form @Qualifier()/type. That keeps the two Boolean bindings
        // apart even though both provide java.lang.Boolean.
        map.contributeProvidesBinding("@com.google.googlex.pancetta.mobilehost.core.rpc.InjectionAnnotations$ApiaryAuthenticationRequired()/java.lang.Boolean", new ProvideApiaryAuthenticationRequiredProvidesAdapter(module));
        map.contributeProvidesBinding("@com.google.googlex.pancetta.mobilehost.core.rpc.InjectionAnnotations$ApiaryTraceEnabled()/java.lang.Boolean", new ProvideApiaryTraceEnabledProvidesAdapter(module));
        map.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.rpc.HttpRequestInitializerFactory", new ProvideHttpRequestInitializerFactoryProvidesAdapter(module));
        map.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.rpc.ApiaryRootUrlProvider", new ProvideApiaryRootUrlProviderProvidesAdapter(module));
        map.contributeProvidesBinding("com.google.api.client.json.JsonFactory", new ProvideJsonFactoryProvidesAdapter(module));
        map.contributeProvidesBinding("com.google.api.client.http.HttpTransport", new ProvideHttpTransportProvidesAdapter(module));
    }

    /**
     * A {@link ProvidesBinding} which implements {@link Provider} for
     * {@code @com.google.googlex.pancetta.mobilehost.core.rpc.InjectionAnnotations$ApiaryAuthenticationRequired()/java.lang.Boolean}
     */
    public static final class ProvideApiaryAuthenticationRequiredProvidesAdapter extends ProvidesBinding<Boolean> implements Provider<Boolean> {
        private final RpcModule module;

        public ProvideApiaryAuthenticationRequiredProvidesAdapter(RpcModule module) {
            // The arguments are key, singleton flag, declaring class and method name. Passing
            // false means the value is not cached and get runs again on every request, which costs
            // nothing for a constant.
            super("@com.google.googlex.pancetta.mobilehost.core.rpc.InjectionAnnotations$ApiaryAuthenticationRequired()/java.lang.Boolean", false, "com.google.googlex.pancetta.mobilehost.core.rpc.RpcModule", "provideApiaryAuthenticationRequired");
            this.module = module;
            // This mirrors library = true on RpcModule, so the binding is not reported if nothing
            // in the graph uses it.
            setLibrary(true);
        }

        @Override public Boolean get() {
            // The module returns a primitive boolean, which is boxed to Boolean here.
            return module.provideApiaryAuthenticationRequired();
        }
    }

    /**
     * A {@link ProvidesBinding} which implements {@link Provider} for
     * {@code @com.google.googlex.pancetta.mobilehost.core.rpc.InjectionAnnotations$ApiaryTraceEnabled()/java.lang.Boolean}
     */
    public static final class ProvideApiaryTraceEnabledProvidesAdapter extends ProvidesBinding<Boolean> implements Provider<Boolean> {
        private final RpcModule module;

        public ProvideApiaryTraceEnabledProvidesAdapter(RpcModule module) {
            super("@com.google.googlex.pancetta.mobilehost.core.rpc.InjectionAnnotations$ApiaryTraceEnabled()/java.lang.Boolean", false, "com.google.googlex.pancetta.mobilehost.core.rpc.RpcModule", "provideApiaryTraceEnabled");
            this.module = module;
            setLibrary(true);
        }

        @Override public Boolean get() {
            // The linker resolves the apiaryTraceEnabled dependency of the factory adapter below
            // to this binding. That is how the logging switch reaches PancettaCredential.
            return module.provideApiaryTraceEnabled();
        }
    }

    /**
     * A {@link ProvidesBinding} which implements {@link Provider} for
     * {@code com.google.googlex.pancetta.mobilehost.core.rpc.HttpRequestInitializerFactory}
     */
    public static final class ProvideHttpRequestInitializerFactoryProvidesAdapter extends ProvidesBinding<HttpRequestInitializerFactory> implements Provider<HttpRequestInitializerFactory> {
        /**
         * These four fields stay null until attach runs, and get dereferences every one of them.
         */
        private Binding<GoogleAccountManager> googleAccountManager;
        private Binding<ThreadWrapper> threadWrapper;
        private Binding<Boolean> apiaryAuthenticationRequired;
        private Binding<Boolean> apiaryTraceEnabled;
        private final RpcModule module;

        public ProvideHttpRequestInitializerFactoryProvidesAdapter(RpcModule module) {
            super("com.google.googlex.pancetta.mobilehost.core.rpc.HttpRequestInitializerFactory", false, "com.google.googlex.pancetta.mobilehost.core.rpc.RpcModule", "provideHttpRequestInitializerFactory");
            this.module = module;
            setLibrary(true);
        }

        @SuppressWarnings("unchecked")
        @Override public void attach(Linker linker) {
            // Each dependency is looked up by its exact key string, with RpcModule.class named as
            // the requester. The two Boolean keys resolve to adapters registered in getBindings
            // above. GoogleAccountManager and ThreadWrapper must come from another module, because
            // this one does not provide them.
            googleAccountManager = (Binding<GoogleAccountManager>) linker.requestBinding("com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager", RpcModule.class, getClass().getClassLoader());
            threadWrapper = (Binding<ThreadWrapper>) linker.requestBinding("com.google.android.libraries.bluetoothle.java.lang.ThreadWrapper", RpcModule.class, getClass().getClassLoader());
            apiaryAuthenticationRequired = (Binding<Boolean>) linker.requestBinding("@com.google.googlex.pancetta.mobilehost.core.rpc.InjectionAnnotations$ApiaryAuthenticationRequired()/java.lang.Boolean", RpcModule.class, getClass().getClassLoader());
            apiaryTraceEnabled = (Binding<Boolean>) linker.requestBinding("@com.google.googlex.pancetta.mobilehost.core.rpc.InjectionAnnotations$ApiaryTraceEnabled()/java.lang.Boolean", RpcModule.class, getClass().getClassLoader());
        }

        /**
         * Reports the four bindings as provision dependencies so the graph can validate and link
         * them. Nothing is member-injected, so injectMembersBindings is left untouched.
         */
        @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            getBindings.add(googleAccountManager);
            getBindings.add(threadWrapper);
            getBindings.add(apiaryAuthenticationRequired);
            getBindings.add(apiaryTraceEnabled);
        }

        @Override public HttpRequestInitializerFactory get() {
            // Each Binding.get is resolved at call time, and the Boolean results unbox into the
            // module's boolean parameters. With both flags at RpcModule's value of true, this
            // returns a PancettaCredentialFactory built from googleAccountManager and true.
            return module.provideHttpRequestInitializerFactory(googleAccountManager.get(), threadWrapper.get(), apiaryAuthenticationRequired.get(), apiaryTraceEnabled.get());
        }
    }

    /**
     * A {@link ProvidesBinding} which implements {@link Provider} for
     * {@code com.google.googlex.pancetta.mobilehost.core.rpc.ApiaryRootUrlProvider}
     */
    public static final class ProvideApiaryRootUrlProviderProvidesAdapter extends ProvidesBinding<ApiaryRootUrlProvider> implements Provider<ApiaryRootUrlProvider> {
        private final RpcModule module;

        public ProvideApiaryRootUrlProviderProvidesAdapter(RpcModule module) {
            // Not a singleton, so each request builds a new ImmutableApiaryRootUrlProvider and
            // reads the apiaryRootUrl system property again.
            super("com.google.googlex.pancetta.mobilehost.core.rpc.ApiaryRootUrlProvider", false, "com.google.googlex.pancetta.mobilehost.core.rpc.RpcModule", "provideApiaryRootUrlProvider");
            this.module = module;
            setLibrary(true);
        }

        @Override public ApiaryRootUrlProvider get() {
            return module.provideApiaryRootUrlProvider();
        }
    }

    /**
     * A {@link ProvidesBinding} which implements {@link Provider} for
     * {@code com.google.api.client.json.JsonFactory}
     */
    public static final class ProvideJsonFactoryProvidesAdapter extends ProvidesBinding<JsonFactory> implements Provider<JsonFactory> {
        private final RpcModule module;

        public ProvideJsonFactoryProvidesAdapter(RpcModule module) {
            // The true singleton flag mirrors @Singleton on provideJsonFactory, so one GsonFactory
            // is shared across the graph.
            super("com.google.api.client.json.JsonFactory", true, "com.google.googlex.pancetta.mobilehost.core.rpc.RpcModule", "provideJsonFactory");
            this.module = module;
            setLibrary(true);
        }

        @Override public JsonFactory get() {
            return module.provideJsonFactory();
        }
    }

    /**
     * A {@link ProvidesBinding} which implements {@link Provider} for
     * {@code com.google.api.client.http.HttpTransport}
     */
    public static final class ProvideHttpTransportProvidesAdapter extends ProvidesBinding<HttpTransport> implements Provider<HttpTransport> {
        private final RpcModule module;

        public ProvideHttpTransportProvidesAdapter(RpcModule module) {
            // As with the JSON factory, true caches a single NetHttpTransport for the whole graph.
            super("com.google.api.client.http.HttpTransport", true, "com.google.googlex.pancetta.mobilehost.core.rpc.RpcModule", "provideHttpTransport");
            this.module = module;
            setLibrary(true);
        }

        @Override public HttpTransport get() {
            return module.provideHttpTransport();
        }
    }
}
