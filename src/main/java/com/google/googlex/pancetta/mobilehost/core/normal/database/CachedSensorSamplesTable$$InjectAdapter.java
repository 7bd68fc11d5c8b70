/*
 * Dagger binding for CachedSensorSamplesTable. attach resolves the Database binding,
 * getDependencies exposes it for graph validation, and get passes the resolved Database to the
 * package-private constructor. get relies on attach having run first, since database is null
 * before that.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.database;

import com.google.android.libraries.bluetoothle.database.Database;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding from the {@link Binding#getDependencies() injectable fields} of a type
 * to the instances that should be injected to that type.
 *
 */
public final class CachedSensorSamplesTable$$InjectAdapter extends Binding<CachedSensorSamplesTable> implements Provider<CachedSensorSamplesTable> {
    private Binding<Database> database;

    public CachedSensorSamplesTable$$InjectAdapter() {
        super("com.google.googlex.pancetta.mobilehost.core.normal.database.CachedSensorSamplesTable", "members/com.google.googlex.pancetta.mobilehost.core.normal.database.CachedSensorSamplesTable", false, CachedSensorSamplesTable.class);
    }

    /**
     * The second argument names CachedSensorSamplesTable as the type that requires the Database.
     */
    @Override
    public void attach(Linker linker) {
        database = (Binding<Database>) linker.requestBinding("com.google.android.libraries.bluetoothle.database.Database", CachedSensorSamplesTable.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(database);
    }

    @Override
    public CachedSensorSamplesTable get() {
        // Each call produces a separate table object.
        CachedSensorSamplesTable result = new CachedSensorSamplesTable(database.get());
        return result;
    }
}
