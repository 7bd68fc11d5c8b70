/*
 * Dagger binding that builds NormalSetupCompletionService and fills its injected fields. attach
 * must run first: it asks the Linker for one binding per injected type, keyed by fully qualified
 * class name, and attaches the parent adapter. getDependencies reports all seven as
 * members-injection dependencies. get constructs a service with its no-argument constructor and
 * injects it. injectMembers assigns this class's fields from their bindings, then lets the parent
 * adapter fill the fields the superclass declares.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.completion;

import com.google.googlex.pancetta.mobilehost.core.host.HostConfiguration;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.HrmDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SettingsTable;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorRpcClient;
import com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController;
import com.google.googlex.pancetta.mobilehost.lib.studykit.widget.controller.NormalDeviceStatusWidgetServiceController;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class NormalSetupCompletionService$$InjectAdapter extends Binding<NormalSetupCompletionService> implements MembersInjector<NormalSetupCompletionService>, Provider<NormalSetupCompletionService> {
  private Binding<SensorRpcClient> sensorRpcClient;
  private Binding<HostConfiguration> hostConfiguration;
  private Binding<BleDevicesTable> bleDevicesTable;
  private Binding<HrmDevicesTable> hrmDevicesTable;
  private Binding<SettingsTable> settingsTable;
  private Binding<MainServiceController> mainService;
  private Binding<NormalDeviceStatusWidgetServiceController> normalDeviceStatusWidgetServiceController;
  /**
   * Handles the fields that SetupCompletionService itself declares for injection; each method
   * below also delegates to it.
   */
  private SetupCompletionService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_lib_studykit_setup2_completion_NormalSetupCompletionService nextInjectableAncestor = new SetupCompletionService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_lib_studykit_setup2_completion_NormalSetupCompletionService();

  public NormalSetupCompletionService$$InjectAdapter() {
    // The plain key serves get(), the "members/" key serves injectMembers, and false marks the
    // binding as not a singleton, so each get() returns a new service.
    super("com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.completion.NormalSetupCompletionService", "members/com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.completion.NormalSetupCompletionService", false, NormalSetupCompletionService.class);
  }

  @Override
  public void attach(Linker linker) {
    // The parent adapter resolves its own bindings in the same pass, so superclass fields are
    // linked together with these.
    nextInjectableAncestor.attach(linker);
    // NormalSetupCompletionService.class is named as the requiring class, and the class loader
    // lets the Linker load adapters for these types. Until attach has run every binding field is
    // null, so injectMembers would throw NullPointerException.
    sensorRpcClient = (Binding<SensorRpcClient>)linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorRpcClient", NormalSetupCompletionService.class, getClass().getClassLoader());
    hostConfiguration = (Binding<HostConfiguration>)linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.host.HostConfiguration", NormalSetupCompletionService.class, getClass().getClassLoader());
    bleDevicesTable = (Binding<BleDevicesTable>)linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable", NormalSetupCompletionService.class, getClass().getClassLoader());
    hrmDevicesTable = (Binding<HrmDevicesTable>)linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.HrmDevicesTable", NormalSetupCompletionService.class, getClass().getClassLoader());
    settingsTable = (Binding<SettingsTable>)linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.SettingsTable", NormalSetupCompletionService.class, getClass().getClassLoader());
    mainService = (Binding<MainServiceController>)linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController", NormalSetupCompletionService.class, getClass().getClassLoader());
    normalDeviceStatusWidgetServiceController = (Binding<NormalDeviceStatusWidgetServiceController>)linker.requestBinding("com.google.googlex.pancetta.mobilehost.lib.studykit.widget.controller.NormalDeviceStatusWidgetServiceController", NormalSetupCompletionService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Nothing goes into getBindings because construction takes no arguments; every dependency here
    // is a field injection.
    injectMembersBindings.add(sensorRpcClient);
    injectMembersBindings.add(hostConfiguration);
    injectMembersBindings.add(bleDevicesTable);
    injectMembersBindings.add(hrmDevicesTable);
    injectMembersBindings.add(settingsTable);
    injectMembersBindings.add(mainService);
    injectMembersBindings.add(normalDeviceStatusWidgetServiceController);
    nextInjectableAncestor.getDependencies(null, injectMembersBindings);
  }

  @Override
  public NormalSetupCompletionService get() {
    NormalSetupCompletionService result = new NormalSetupCompletionService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(NormalSetupCompletionService object) {
    // These assignments work because the service's injected fields are package-private and in the
    // same package; whether get() returns a new or a shared instance depends on each bound type.
    object.sensorRpcClient = sensorRpcClient.get();
    object.hostConfiguration = hostConfiguration.get();
    object.bleDevicesTable = bleDevicesTable.get();
    object.hrmDevicesTable = hrmDevicesTable.get();
    object.settingsTable = settingsTable.get();
    object.mainService = mainService.get();
    object.normalDeviceStatusWidgetServiceController = normalDeviceStatusWidgetServiceController.get();
    // The superclass's injected fields are filled after this class's own.
    nextInjectableAncestor.injectMembers(object);
  }
}
