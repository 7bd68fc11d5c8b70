/*
 * Registers DaggerApplicationModule's single provision, the @ApplicationContext Context, with the
 * Dagger object graph, forwarding each lookup to the module instance passed to getBindings.
 */
package com.google.android.libraries.bluetoothle.dagger;

import android.content.Context;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * A manifest of {@link com.google.android.libraries.bluetoothle.dagger.DaggerApplicationModule}'s
 * injection bindings.
 */
public final class DaggerApplicationModule$$ModuleAdapter extends ModuleAdapter<DaggerApplicationModule> {
  private static final String[] INJECTS = new String[] { };
  private static final Class<?>[] STATIC_INJECTIONS = new Class[] { };
  private static final Class<?>[] INCLUDES = new Class[] {
  };

  public DaggerApplicationModule$$ModuleAdapter() {
    // complete=false lets the module's bindings rely on ones from other modules, and library=true
    // stops the graph from rejecting it when nothing uses its binding.
    super(DaggerApplicationModule.class, INJECTS, STATIC_INJECTIONS,
        false /* overrides */,
        INCLUDES,
        false /* complete */,
        true /* library */);
  }

  @Override public void getBindings(BindingsGroup map, DaggerApplicationModule module) {
    // This key must match the one in the adapter below and the one a @ApplicationContext Context
    // dependency asks for, or the dependency is not found.
    map.contributeProvidesBinding("@com.google.android.libraries.bluetoothle.annotations.ApplicationContext()/android.content.Context", new ProvideApplicationContextProvidesAdapter(module));
  }

  /**
   * A binding for {@code Context} used internally by {@link com.google.android.libraries.bluetoothle.dagger.DaggerApplicationModule}.
   */
  public static final class ProvideApplicationContextProvidesAdapter extends ProvidesBinding<Context>
      implements Provider<Context> {
    private final DaggerApplicationModule module;

    public ProvideApplicationContextProvidesAdapter(DaggerApplicationModule module) {
      // Not a singleton, but the module returns the same Application it was built with each time.
      super("@com.google.android.libraries.bluetoothle.annotations.ApplicationContext()/android.content.Context", false, "com.google.android.libraries.bluetoothle.dagger.DaggerApplicationModule", "provideApplicationContext");
      this.module = module;
      setLibrary(true);
    }

    @Override public Context get() {
      return module.provideApplicationContext();
    }
  }
}
