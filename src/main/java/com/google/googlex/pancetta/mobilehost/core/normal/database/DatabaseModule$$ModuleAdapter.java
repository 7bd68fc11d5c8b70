/*
 * Registers DatabaseModule's five provider methods with Dagger's object graph. getBindings pairs
 * each binding key string with an adapter that calls the matching module method on the instance
 * from newModule. Three of the adapters first resolve a concrete dependency in attach, report it
 * from getDependencies, and pass its instance to the module method in get; the name and
 * schema-version adapters need nothing. The keys must equal the strings consumers request, or
 * those lookups fail.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.database;

import com.google.android.libraries.bluetoothle.database.Database;
import com.google.android.libraries.bluetoothle.database.DatabaseOpenHelper;
import com.google.googlex.pancetta.mobilehost.core.host.HostModule;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manager of modules and partial graphs capable of creating the {@code ObjectGraph}.
 *
 */
public final class DatabaseModule$$ModuleAdapter extends ModuleAdapter<DatabaseModule> {
    /**
     * There are no entry points or static injections, so the module only contributes bindings.
     */
    private static final String[] INJECTS = {
        
    };
    private static final Class<?>[] STATIC_INJECTIONS = {

    };
    /**
     * Mirrors includes = HostModule.class on the module annotation, so HostModule's bindings join
     * the graph alongside these.
     */
    private static final Class<?>[] INCLUDES = {
        HostModule.class,
    };

    public DatabaseModule$$ModuleAdapter() {
        // false is the overrides flag, and the final two flags match complete=false and
        // library=true on DatabaseModule.
        super(DatabaseModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
    }

    @Override
    public DatabaseModule newModule() {
        // Each call returns a fresh module, since the provider methods keep no state.
        return new DatabaseModule();
    }

    @Override
    public void getBindings(BindingsGroup map, DatabaseModule module) {
        // Qualified keys take the form "@Qualifier()/type".
        map.contributeProvidesBinding("@com.google.android.libraries.bluetoothle.database.DatabaseName()/java.lang.String", new ProvideDatabaseNameProvidesAdapter(module));
        // The int schema version is keyed under java.lang.Integer because the binding boxes it.
        map.contributeProvidesBinding("@com.google.android.libraries.bluetoothle.database.DatabaseSchemaVersion()/java.lang.Integer", new ProvideDatabaseSchemaVersionProvidesAdapter(module));
        map.contributeProvidesBinding("com.google.android.libraries.bluetoothle.database.DatabaseOpenHelper", new ProvideDatabaseOpenHelperProvidesAdapter(module));
        map.contributeProvidesBinding("com.google.android.libraries.bluetoothle.database.Database$Listener", new ProvideDatabaseListenerProvidesAdapter(module));
        // This key lets consumers ask for the interface and receive a BleDevicesTable.
        map.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTableInterface", new ProvideBleDevicesTableInterfaceProvidesAdapter(module));
    }

    /**
     * Provides an implementation of {@link javax.inject.Provider} to obtain
     * instances for {@code
     * {@literal @}com.google.android.libraries.bluetoothle.database.DatabaseName()/java.lang.String}.
     * Associated with {@link DatabaseModule#provideDatabaseName()}.
     */
    public static final class ProvideDatabaseNameProvidesAdapter extends ProvidesBinding<String>
            implements Provider<String> {
        private final DatabaseModule module;

        public ProvideDatabaseNameProvidesAdapter(DatabaseModule module) {
            // false marks the binding as non-singleton, so get calls the module method every time;
            // the last two strings name the module class and provider method.
            super("@com.google.android.libraries.bluetoothle.database.DatabaseName()/java.lang.String", false, "com.google.googlex.pancetta.mobilehost.core.normal.database.DatabaseModule", "provideDatabaseName");
            this.module = module;
            // Marks the binding as part of a library module, matching library=true, so it is not
            // reported when unused.
            setLibrary(true);
        }

        @Override
        public String get() {
            return module.provideDatabaseName();
        }
    }

    /**
     * Provides an implementation of {@link javax.inject.Provider} to obtain
     * instances for {@code
     * {@literal @}com.google.android.libraries.bluetoothle.database.DatabaseSchemaVersion()/java.lang.Integer}.
     * Associated with {@link DatabaseModule#provideDatabaseSchemaVersion()}.
     */
    public static final class ProvideDatabaseSchemaVersionProvidesAdapter extends ProvidesBinding<Integer>
            implements Provider<Integer> {
        private final DatabaseModule module;

        public ProvideDatabaseSchemaVersionProvidesAdapter(DatabaseModule module) {
            super("@com.google.android.libraries.bluetoothle.database.DatabaseSchemaVersion()/java.lang.Integer", false, "com.google.googlex.pancetta.mobilehost.core.normal.database.DatabaseModule", "provideDatabaseSchemaVersion");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public Integer get() {
            // The int returned by the module is autoboxed to Integer.
            return module.provideDatabaseSchemaVersion();
        }
    }

    /**
     * Provides an implementation of {@link javax.inject.Provider} to obtain
     * instances for {@code com.google.android.libraries.bluetoothle.database.DatabaseOpenHelper}.
     * Associated with {@link DatabaseModule#provideDatabaseOpenHelper(NormalDatabaseOpenHelper)}.
     */
    public static final class ProvideDatabaseOpenHelperProvidesAdapter extends ProvidesBinding<DatabaseOpenHelper>
            implements Provider<DatabaseOpenHelper> {
        private final DatabaseModule module;
        /**
         * Stays null until attach runs, and get depends on that order.
         */
        private Binding<NormalDatabaseOpenHelper> normalDatabaseOpenHelper;

        public ProvideDatabaseOpenHelperProvidesAdapter(DatabaseModule module) {
            super("com.google.android.libraries.bluetoothle.database.DatabaseOpenHelper", false, "com.google.googlex.pancetta.mobilehost.core.normal.database.DatabaseModule", "provideDatabaseOpenHelper");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public void attach(Linker linker) {
            // Names DatabaseModule as the requester of the helper binding.
            normalDatabaseOpenHelper = (Binding<NormalDatabaseOpenHelper>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.NormalDatabaseOpenHelper", DatabaseModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            // Reporting the helper binding lets the graph check it before get is called.
            getBindings.add(normalDatabaseOpenHelper);
        }

        @Override
        public DatabaseOpenHelper get() {
            // Returns the helper itself, typed as a DatabaseOpenHelper.
            return module.provideDatabaseOpenHelper(normalDatabaseOpenHelper.get());
        }
    }

    /**
     * Provides an implementation of {@link javax.inject.Provider} to obtain
     * instances for {@code com.google.android.libraries.bluetoothle.database.Database$Listener}.
     * Associated with {@link DatabaseModule#provideDatabaseListener(NormalDatabaseListener)}.
     */
    public static final class ProvideDatabaseListenerProvidesAdapter extends ProvidesBinding<Database.Listener>
            implements Provider<Database.Listener> {
        private final DatabaseModule module;
        /**
         * Set by attach and read by get.
         */
        private Binding<NormalDatabaseListener> normalDatabaseListener;

        public ProvideDatabaseListenerProvidesAdapter(DatabaseModule module) {
            super("com.google.android.libraries.bluetoothle.database.Database$Listener", false, "com.google.googlex.pancetta.mobilehost.core.normal.database.DatabaseModule", "provideDatabaseListener");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public void attach(Linker linker) {
            // Resolves the concrete listener type, which the module returns under the
            // Database.Listener key.
            normalDatabaseListener = (Binding<NormalDatabaseListener>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.NormalDatabaseListener", DatabaseModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            getBindings.add(normalDatabaseListener);
        }

        @Override
        public Database.Listener get() {
            // The module hands back the same listener instance.
            return module.provideDatabaseListener(normalDatabaseListener.get());
        }
    }

    /**
     * Provides an implementation of {@link javax.inject.Provider} to obtain
     * instances for {@code com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTableInterface}.
     * Associated with {@link DatabaseModule#provideBleDevicesTableInterface(BleDevicesTable)}.
     */
    public static final class ProvideBleDevicesTableInterfaceProvidesAdapter extends ProvidesBinding<BleDevicesTableInterface>
            implements Provider<BleDevicesTableInterface> {
        private final DatabaseModule module;
        /**
         * Set by attach, and the graph must link it before get runs.
         */
        private Binding<BleDevicesTable> bleDevicesTable;

        public ProvideBleDevicesTableInterfaceProvidesAdapter(DatabaseModule module) {
            super("com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTableInterface", false, "com.google.googlex.pancetta.mobilehost.core.normal.database.DatabaseModule", "provideBleDevicesTableInterface");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public void attach(Linker linker) {
            // Requests the concrete table binding, which BleDevicesTable's own inject adapter
            // supplies.
            bleDevicesTable = (Binding<BleDevicesTable>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable", DatabaseModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            getBindings.add(bleDevicesTable);
        }

        @Override
        public BleDevicesTableInterface get() {
            // The table is returned unchanged, typed as the interface.
            return module.provideBleDevicesTableInterface(bleDevicesTable.get());
        }
    }
}
