/*
 * Dagger binding that builds BleDevicesTable objects. attach looks up the Database binding,
 * getDependencies reports it so the graph can check it, and get constructs a table from the
 * resolved Database. attach must run before get, because database stays null until then.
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
public final class BleDevicesTable$$InjectAdapter extends Binding<BleDevicesTable> implements Provider<BleDevicesTable> {
    private Binding<Database> database;

    public BleDevicesTable$$InjectAdapter() {
        // The first key is for the provided type and the second for members injection; false means
        // the binding is not a singleton.
        super("com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable", "members/com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable", false, BleDevicesTable.class);
    }

    @Override
    public void attach(Linker linker) {
        database = (Binding<Database>) linker.requestBinding("com.google.android.libraries.bluetoothle.database.Database", BleDevicesTable.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(database);
    }

    @Override
    public BleDevicesTable get() {
        // A new table is built on each call.
        BleDevicesTable result = new BleDevicesTable(database.get());
        return result;
    }
}
