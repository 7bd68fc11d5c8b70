/*
 * Lets Dagger build a ProfileFragment and fill its seven injected fields. attach has to run first:
 * it asks the Linker for one binding per dependency type, named by its fully qualified class name.
 * getDependencies then reports those bindings, and get or injectMembers read each binding's value
 * into the matching fragment field. Until attach has run, every binding field is null, so get or
 * injectMembers would throw a NullPointerException.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.profile;

import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.HrmDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorRpcClient;
import com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} to create the {@link ProfileFragment} instance and also update
 * its fields to be injected with the appropriate concrete class instances.
 */
public final class ProfileFragment$$InjectAdapter extends Binding<ProfileFragment>
    implements MembersInjector<ProfileFragment>, Provider<ProfileFragment> {
  private Binding<BleDevicesTable> bleDevicesTable;
  private Binding<HrmDevicesTable> hrmDevicesTable;
  private Binding<EnqueueingLocalBroadcastManager> localBroadcastManager;
  private Binding<SensorRpcClient> sensorRpcClient;
  private Binding<MainServiceController> mainService;
  private Binding<ViewHolderFactory> viewHolderFactory;
  private Binding<SelectionDelegate> selectionDelegate;

  public ProfileFragment$$InjectAdapter() {
    // The first key is used when the fragment itself is provided, and the "members/" key when an
    // existing instance is injected. The false marks the binding as not a singleton, so each get()
    // builds a new fragment.
    super("com.google.googlex.pancetta.mobilehost.lib.studykit.profile.ProfileFragment",
        "members/com.google.googlex.pancetta.mobilehost.lib.studykit.profile.ProfileFragment",
        false, ProfileFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    // The key strings have to match the keys the object graph's modules provide, or linking fails
    // for that dependency. ProfileFragment is passed as the type that requires the binding.
    bleDevicesTable = (Binding<BleDevicesTable>) linker.requestBinding(
        "com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable",
        ProfileFragment.class, getClass().getClassLoader());
    hrmDevicesTable = (Binding<HrmDevicesTable>) linker.requestBinding(
        "com.google.googlex.pancetta.mobilehost.core.normal.database.HrmDevicesTable",
        ProfileFragment.class, getClass().getClassLoader());
    localBroadcastManager = (Binding<EnqueueingLocalBroadcastManager>) linker.requestBinding(
        "com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager",
        ProfileFragment.class, getClass().getClassLoader());
    sensorRpcClient = (Binding<SensorRpcClient>) linker.requestBinding(
        "com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorRpcClient",
        ProfileFragment.class, getClass().getClassLoader());
    mainService = (Binding<MainServiceController>) linker.requestBinding(
        "com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController",
        ProfileFragment.class, getClass().getClassLoader());
    viewHolderFactory = (Binding<ViewHolderFactory>) linker.requestBinding(
        "com.google.googlex.pancetta.mobilehost.lib.studykit.profile.ViewHolderFactory",
        ProfileFragment.class, getClass().getClassLoader());
    selectionDelegate = (Binding<SelectionDelegate>) linker.requestBinding(
        "com.google.googlex.pancetta.mobilehost.lib.studykit.profile.SelectionDelegate",
        ProfileFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    // All seven bindings go into the members-injection set and none into getBindings, because the
    // fragment is built with its no-argument constructor and gets every dependency through fields.
    injectMembersBindings.add(bleDevicesTable);
    injectMembersBindings.add(hrmDevicesTable);
    injectMembersBindings.add(localBroadcastManager);
    injectMembersBindings.add(sensorRpcClient);
    injectMembersBindings.add(mainService);
    injectMembersBindings.add(viewHolderFactory);
    injectMembersBindings.add(selectionDelegate);
  }

  @Override
  public ProfileFragment get() {
    // get builds through the plain constructor and then reuses injectMembers, so a provided
    // fragment is filled the same way as one injected later.
    ProfileFragment result = new ProfileFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ProfileFragment object) {
    // The fields are protected and this class sits in the same package, so it can assign them
    // directly.
    object.bleDevicesTable = bleDevicesTable.get();
    object.hrmDevicesTable = hrmDevicesTable.get();
    object.localBroadcastManager = localBroadcastManager.get();
    object.sensorRpcClient = sensorRpcClient.get();
    object.mainService = mainService.get();
    object.viewHolderFactory = viewHolderFactory.get();
    object.selectionDelegate = selectionDelegate.get();
  }
}
