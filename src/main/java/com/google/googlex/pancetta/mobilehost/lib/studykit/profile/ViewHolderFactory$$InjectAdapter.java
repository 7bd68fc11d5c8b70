/*
 * Supplies ViewHolderFactory instances to the Dagger object graph. attach asks the linker for six
 * bindings by key: the system wrapper, main service controller, database, the HRM devices table,
 * the cached sensor samples table and SelectionDelegate. getDependencies reports all six as
 * constructor dependencies, and get resolves each and passes them to the injectable constructor in
 * parameter order.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.profile;

import com.google.android.libraries.bluetoothle.database.Database;
import com.google.android.libraries.bluetoothle.java.lang.SystemWrapper;
import com.google.googlex.pancetta.mobilehost.core.normal.database.CachedSensorSamplesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.HrmDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} that provides {@code ViewHolderFactory} instances.
 */
public final class ViewHolderFactory$$InjectAdapter extends Binding<ViewHolderFactory> implements Provider<ViewHolderFactory> {
  /**
   * Each field is null until attach has linked it, so get must not run before linking.
   */
  private Binding<SystemWrapper> systemWrapper;
  private Binding<MainServiceController> mainService;
  private Binding<Database> database;
  private Binding<HrmDevicesTable> hrmDevicesTable;
  private Binding<CachedSensorSamplesTable> sensorSamplesTable;
  private Binding<SelectionDelegate> selectionDelegate;

  public ViewHolderFactory$$InjectAdapter() {
    // The false flag means the binding is not a singleton, so each get call builds a new factory;
    // the SelectionDelegate it receives is still shared, because that binding is a singleton.
    super("com.google.googlex.pancetta.mobilehost.lib.studykit.profile.ViewHolderFactory", "members/com.google.googlex.pancetta.mobilehost.lib.studykit.profile.ViewHolderFactory", false, ViewHolderFactory.class);
  }
  /**
   * {@inheritDoc}
   *
   * <p>Requests the bindings of the constructor dependencies.
   *
   * @param linker used to create linked bindings.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Key strings must match the provide keys of the matching bindings, otherwise linking fails
    // for ViewHolderFactory.
    systemWrapper = (Binding<SystemWrapper>)linker.requestBinding("com.google.android.libraries.bluetoothle.java.lang.SystemWrapper", ViewHolderFactory.class, getClass().getClassLoader());
    mainService = (Binding<MainServiceController>)linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController", ViewHolderFactory.class, getClass().getClassLoader());
    database = (Binding<Database>)linker.requestBinding("com.google.android.libraries.bluetoothle.database.Database", ViewHolderFactory.class, getClass().getClassLoader());
    hrmDevicesTable = (Binding<HrmDevicesTable>)linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.HrmDevicesTable", ViewHolderFactory.class, getClass().getClassLoader());
    sensorSamplesTable = (Binding<CachedSensorSamplesTable>)linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.CachedSensorSamplesTable", ViewHolderFactory.class, getClass().getClassLoader());
    selectionDelegate = (Binding<SelectionDelegate>)linker.requestBinding("com.google.googlex.pancetta.mobilehost.lib.studykit.profile.SelectionDelegate", ViewHolderFactory.class, getClass().getClassLoader());
  }
  
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
    // All six are constructor arguments, so they belong in getBindings; no fields are injected, so
    // injectBindings gets nothing.
    getBindings.add(systemWrapper);
    getBindings.add(mainService);
    getBindings.add(database);
    getBindings.add(hrmDevicesTable);
    getBindings.add(sensorSamplesTable);
    getBindings.add(selectionDelegate);
  }
  
  /**
   * {@inheritDoc}
   *
   * <p>Creates a new instance from the attached dependency bindings.
   */
  @Override
  public ViewHolderFactory get() {
    // The order of arguments must follow the constructor's parameter order; sensorSamplesTable
    // binds to the CachedSensorSamplesTable parameter.
    ViewHolderFactory result = new ViewHolderFactory(systemWrapper.get(), mainService.get(), database.get(), hrmDevicesTable.get(), sensorSamplesTable.get(), selectionDelegate.get());
    return result;
  }
  
}
