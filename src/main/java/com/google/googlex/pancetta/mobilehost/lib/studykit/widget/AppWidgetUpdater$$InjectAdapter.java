/*
 * Builds AppWidgetUpdater instances for Dagger's object graph. attach looks up the bindings for
 * the four constructor dependencies by key, getDependencies reports them to the graph, and get
 * builds an instance from their current values. The linker must call attach before get, because
 * the binding fields stay null until then.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.widget;

import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper;
import com.google.android.libraries.bluetoothle.java.lang.SystemWrapper;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} of {@code AppWidgetUpdater}.
 */
public final class AppWidgetUpdater$$InjectAdapter extends Binding<AppWidgetUpdater>
    implements Provider<AppWidgetUpdater> {

  private Binding<SystemWrapper> systemWrapper;
  private Binding<BleDevicesTable> bleDevicesTable;
  private Binding<BluetoothAdapterWrapper> bluetoothAdapterWrapper;
  private Binding<MainServiceController> mainService;

  public AppWidgetUpdater$$InjectAdapter() {
    // The first key is the provider key and the second is the members-injection key. The false
    // argument marks the binding as non-singleton, so every get call builds a fresh
    // AppWidgetUpdater.
    super("com.google.googlex.pancetta.mobilehost.lib.studykit.widget.AppWidgetUpdater",
        "members/" + "com.google.googlex.pancetta.mobilehost.lib.studykit.widget.AppWidgetUpdater",
            false, AppWidgetUpdater.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Each key is the fully qualified class name of the dependency. AppWidgetUpdater.class is
    // passed as the type requiring it, and this adapter's class loader is used to resolve it.
    systemWrapper = (Binding<SystemWrapper>)
        linker.requestBinding("com.google.android.libraries.bluetoothle.java.lang.SystemWrapper",
        AppWidgetUpdater.class, getClass().getClassLoader());
    bleDevicesTable = (Binding<BleDevicesTable>)
        linker.requestBinding(
        "com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable",
        AppWidgetUpdater.class, getClass().getClassLoader());
    bluetoothAdapterWrapper = (Binding<BluetoothAdapterWrapper>)
        linker.requestBinding(
        "com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper",
        AppWidgetUpdater.class, getClass().getClassLoader());
    mainService = (Binding<MainServiceController>)
        linker.requestBinding(
        "com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController",
        AppWidgetUpdater.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    // Only provider bindings are reported. AppWidgetUpdater receives everything through its
    // constructor, so injectMembersBindings is left untouched.
    getBindings.add(systemWrapper);
    getBindings.add(bleDevicesTable);
    getBindings.add(bluetoothAdapterWrapper);
    getBindings.add(mainService);
  }

  @Override public AppWidgetUpdater get() {
    // The arguments follow the constructor's parameter order: system wrapper, device table,
    // adapter wrapper, then service controller.
    AppWidgetUpdater result = new AppWidgetUpdater(systemWrapper.get(), bleDevicesTable.get(),
        bluetoothAdapterWrapper.get(), mainService.get());
    return result;
  }
}
