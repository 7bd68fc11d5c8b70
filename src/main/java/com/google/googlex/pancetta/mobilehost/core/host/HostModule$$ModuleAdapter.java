/*
 * Registers HostModule's single provider with the Dagger graph. getBindings contributes a binding
 * for a String qualified with MobileHostId. That binding links the BluetoothAdapter it needs in
 * attach, then asks the module to turn it into the id on each get. The module declares no injects,
 * static injections or includes, hence the empty arrays.
 */
package com.google.googlex.pancetta.mobilehost.core.host;

import android.bluetooth.BluetoothAdapter;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

public final class HostModule$$ModuleAdapter extends ModuleAdapter<HostModule> {
  private static final String[] INJECTS = {};
  private static final Class<?>[] STATIC_INJECTIONS = {};
  private static final Class<?>[] INCLUDES = {};

  public HostModule$$ModuleAdapter() {
    super(HostModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override
  public HostModule newModule() {
    return new HostModule();
  }

  @Override
  public void getBindings(BindingsGroup map, HostModule module) {
    map.contributeProvidesBinding("@com.google.googlex.pancetta.mobilehost.core.host.MobileHostId()/java.lang.String", new ProvideMobileHostIdProvidesAdapter(module));
  }
  
  public static final class ProvideMobileHostIdProvidesAdapter extends ProvidesBinding<String> implements Provider<String> {
    private final HostModule module;
    private Binding<BluetoothAdapter> bluetoothAdapter;

    public ProvideMobileHostIdProvidesAdapter(HostModule module) {
      super("@com.google.googlex.pancetta.mobilehost.core.host.MobileHostId()/java.lang.String", false, "com.google.googlex.pancetta.mobilehost.core.host.HostModule", "provideMobileHostId");
      this.module = module;
      // Marks this provider as library, so Dagger's graph validation does not report it as an
      // error when nothing uses it.
      setLibrary(true);
    }
    
    @Override
    public void attach(Linker linker) {
      bluetoothAdapter = (Binding<BluetoothAdapter>) linker.requestBinding("android.bluetooth.BluetoothAdapter", HostModule.class, getClass().getClassLoader());
    }
    
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(bluetoothAdapter);
    }
    
    @Override
    public String get() {
      // Not cached: the false flag given to the super constructor leaves it unscoped, so each call
      // reads the adapter's address again.
      return module.provideMobileHostId(bluetoothAdapter.get());
    }
  }
}
