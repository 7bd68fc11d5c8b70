/*
 * Builds AppWidgetUpdater instances for Dagger through the class's injectable constructor. attach
 * looks up a binding for each of the five constructor dependencies by its type-name key through
 * the Linker. getDependencies reports those same bindings so the graph can be checked before use.
 * get asks each binding for an instance and passes them to the constructor. attach must have run
 * before get or getDependencies, because until then all five binding fields are null.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.status.widget;

import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper;
import com.google.android.libraries.bluetoothle.java.lang.SystemWrapper;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<AppWidgetUpdater>} for use by Dagger.
 */
public final class AppWidgetUpdater$$InjectAdapter extends Binding<AppWidgetUpdater> implements Provider<AppWidgetUpdater> {
    private Binding<SystemWrapper> systemWrapper;
    private Binding<BleDevicesTable> bleDevicesTable;
    private Binding<BluetoothAdapterWrapper> bluetoothAdapterWrapper;
    private Binding<MainServiceController> mainService;
    private Binding<NormalDeviceStatusWidgetService.Resources> resources;

    public AppWidgetUpdater$$InjectAdapter() {
        // The first key is the provider key and the second the members-injection key, both built
        // from the class's fully qualified name. In Dagger's Binding the boolean is the singleton
        // flag, so false means every get() call builds a new AppWidgetUpdater.
        super("com.google.googlex.pancetta.mobilehost.core.normal.status.widget.AppWidgetUpdater", "members/com.google.googlex.pancetta.mobilehost.core.normal.status.widget.AppWidgetUpdater", false, AppWidgetUpdater.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Each key string must equal the fully qualified name of the requested type, or the Linker
        // cannot match it to a binding. The requesting class is passed for error reporting, and
        // the class loader is used to locate the dependency's binding.
        systemWrapper = (Binding<SystemWrapper>) linker.requestBinding("com.google.android.libraries.bluetoothle.java.lang.SystemWrapper", AppWidgetUpdater.class, AppWidgetUpdater$$InjectAdapter.class.getClassLoader());
        bleDevicesTable = (Binding<BleDevicesTable>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable", AppWidgetUpdater.class, AppWidgetUpdater$$InjectAdapter.class.getClassLoader());
        bluetoothAdapterWrapper = (Binding<BluetoothAdapterWrapper>) linker.requestBinding("com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper", AppWidgetUpdater.class, AppWidgetUpdater$$InjectAdapter.class.getClassLoader());
        mainService = (Binding<MainServiceController>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController", AppWidgetUpdater.class, AppWidgetUpdater$$InjectAdapter.class.getClassLoader());
        // A nested type's key uses its binary name, with '$' between outer and inner class, not a
        // dot.
        resources = (Binding<NormalDeviceStatusWidgetService.Resources>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.status.widget.NormalDeviceStatusWidgetService$Resources", AppWidgetUpdater.class, AppWidgetUpdater$$InjectAdapter.class.getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only getBindings is filled: the class needs no field or method injection, so
        // injectMembersBindings stays untouched.
        getBindings.add(systemWrapper);
        getBindings.add(bleDevicesTable);
        getBindings.add(bluetoothAdapterWrapper);
        getBindings.add(mainService);
        getBindings.add(resources);
    }

    @Override
    public AppWidgetUpdater get() {
        // The argument order must match the constructor's parameter order, since several of these
        // types are unrelated and a swap would not compile.
        AppWidgetUpdater result = new AppWidgetUpdater(systemWrapper.get(), bleDevicesTable.get(), bluetoothAdapterWrapper.get(), mainService.get(), resources.get());
        return result;
    }
}
