/*
 * Lets Dagger's object graph create and fill a NormalDeviceStatusFragment. attach resolves six
 * dependency bindings by key through the Linker, and getDependencies reports them as
 * members-injection dependencies. get builds a fragment with its no-argument constructor and
 * passes it to injectMembers, which assigns each injected field from its binding. attach must run
 * before get or injectMembers, because the binding fields stay null until it does.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.status;

import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorRpcClient;
import com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class NormalDeviceStatusFragment$$InjectAdapter extends Binding<NormalDeviceStatusFragment> implements MembersInjector<NormalDeviceStatusFragment>, Provider<NormalDeviceStatusFragment> {
  private Binding<BleDevicesTable> bleDevicesTable;
  private Binding<EnqueueingLocalBroadcastManager> localBroadcastManager;
  private Binding<SensorRpcClient> sensorRpcClient;
  private Binding<MainServiceController> mainService;
  private Binding<com.google.android.libraries.bluetoothle.java.lang.SystemWrapper> systemWrapper;
  private Binding<NormalDeviceStatusFragment.Resources> r;

  public NormalDeviceStatusFragment$$InjectAdapter() {
    // Passes the provide key, the members key prefixed with "members/", a singleton flag of false,
    // and the class that requires the binding. Because the flag is false, each get call yields a
    // new fragment.
    super("com.google.googlex.pancetta.mobilehost.core.normal.status.NormalDeviceStatusFragment", "members/com.google.googlex.pancetta.mobilehost.core.normal.status.NormalDeviceStatusFragment", false, NormalDeviceStatusFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified class names. The same class loader that loaded this adapter is used
    // to find the bindings for each key.
    bleDevicesTable = (Binding<BleDevicesTable>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable", NormalDeviceStatusFragment.class, getClass().getClassLoader());
    localBroadcastManager = (Binding<EnqueueingLocalBroadcastManager>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager", NormalDeviceStatusFragment.class, getClass().getClassLoader());
    sensorRpcClient = (Binding<SensorRpcClient>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorRpcClient", NormalDeviceStatusFragment.class, getClass().getClassLoader());
    mainService = (Binding<MainServiceController>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController", NormalDeviceStatusFragment.class, getClass().getClassLoader());
    systemWrapper = (Binding<com.google.android.libraries.bluetoothle.java.lang.SystemWrapper>) linker.requestBinding("com.google.android.libraries.bluetoothle.java.lang.SystemWrapper", NormalDeviceStatusFragment.class, getClass().getClassLoader());
    // The nested Resources interface is keyed by its binary name, with '$' separating the nested
    // type from NormalDeviceStatusFragment.
    r = (Binding<NormalDeviceStatusFragment.Resources>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.status.NormalDeviceStatusFragment$Resources", NormalDeviceStatusFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six bindings go into the members set and none into getBindings. The fragment is built
    // with a no-argument constructor, so it has no constructor dependencies.
    injectMembersBindings.add(bleDevicesTable);
    injectMembersBindings.add(localBroadcastManager);
    injectMembersBindings.add(sensorRpcClient);
    injectMembersBindings.add(mainService);
    injectMembersBindings.add(systemWrapper);
    injectMembersBindings.add(r);
  }

  @Override
  public NormalDeviceStatusFragment get() {
    NormalDeviceStatusFragment result = new NormalDeviceStatusFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(NormalDeviceStatusFragment object) {
    // Each field is read from its binding's get at injection time. Whether two fragments share an
    // instance depends on how that dependency's own binding is scoped.
    object.bleDevicesTable = bleDevicesTable.get();
    object.localBroadcastManager = localBroadcastManager.get();
    object.sensorRpcClient = sensorRpcClient.get();
    object.mainService = mainService.get();
    object.systemWrapper = systemWrapper.get();
    object.r = r.get();
  }

}
