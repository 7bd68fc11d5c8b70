package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2;

import android.bluetooth.BluetoothManager;

import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapperLeScanCallbackManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates and member-injects {@link BleSetupPairFragment}.
 *
 * @generated
 */
public final class BleSetupPairFragment$$InjectAdapter extends Binding<BleSetupPairFragment> implements MembersInjector<BleSetupPairFragment>, Provider<BleSetupPairFragment> {
  private SetupPairFragment$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_lib_studykit_setup2_BleSetupPairFragment nextInjectableAncestor;
  private Binding<BluetoothManager> bluetoothManager;
  private Binding<BluetoothAdapterWrapperLeScanCallbackManager> leScanCallbackManager;

  public BleSetupPairFragment$$InjectAdapter() {
    super("com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.BleSetupPairFragment", "members/com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.BleSetupPairFragment", false, BleSetupPairFragment.class);
    nextInjectableAncestor = new SetupPairFragment$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_lib_studykit_setup2_BleSetupPairFragment();
  }

  @Override
  public void attach(Linker linker) {
    nextInjectableAncestor.attach(linker);
    bluetoothManager = (Binding<BluetoothManager>) linker.requestBinding("android.bluetooth.BluetoothManager", BleSetupPairFragment.class, getClass().getClassLoader());
    leScanCallbackManager = (Binding<BluetoothAdapterWrapperLeScanCallbackManager>) linker.requestBinding("com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapperLeScanCallbackManager", BleSetupPairFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(bluetoothManager);
    injectMembersBindings.add(leScanCallbackManager);
    nextInjectableAncestor.getDependencies(null, injectMembersBindings);
  }

  @Override
  public BleSetupPairFragment get() {
    BleSetupPairFragment result = new BleSetupPairFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BleSetupPairFragment object) {
    object.bluetoothManager = bluetoothManager.get();
    object.leScanCallbackManager = leScanCallbackManager.get();
    nextInjectableAncestor.injectMembers(object);
  }

}
