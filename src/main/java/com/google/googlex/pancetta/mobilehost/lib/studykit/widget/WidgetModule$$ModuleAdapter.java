/*
 * Registers WidgetModule with a Dagger 1 object graph. It lists the two classes the module
 * injects, creates the module, and contributes one provides binding that maps the
 * NormalDeviceStatusWidgetServiceController key to the module's provider method. Linking runs in
 * order: attach requests the Impl binding, getDependencies reports it, and get then takes an
 * instance from it and passes it through provideNormalDeviceStatusWidgetServiceController.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.widget;

import com.google.googlex.pancetta.mobilehost.lib.studykit.widget.controller.NormalDeviceStatusWidgetServiceController;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class WidgetModule$$ModuleAdapter extends ModuleAdapter<WidgetModule> {
  /**
   * Members keys, each prefixed with members/, for the classes named in the module's injects
   * attribute.
   */
  private static final String[] INJECTS = { "members/com.google.googlex.pancetta.mobilehost.lib.studykit.widget.NormalDeviceStatusWidgetService", "members/com.google.googlex.pancetta.mobilehost.lib.studykit.widget.NormalDeviceStatusWidgetInfoActivity", };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public WidgetModule$$ModuleAdapter() {
    // The flags mean overrides false, complete false and library true, matching the module
    // annotation.
    super(WidgetModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override
  public WidgetModule newModule() {
    return new WidgetModule();
  }

  @Override
  public void getBindings(BindingsGroup map, WidgetModule module) {
    map.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.lib.studykit.widget.controller.NormalDeviceStatusWidgetServiceController", new ProvideNormalDeviceStatusWidgetServiceControllerProvidesAdapter(module));
  }

  /**
   * A {@link dagger.Provides @Provides} method binding for {@link WidgetModule#provideNormalDeviceStatusWidgetServiceController(NormalDeviceStatusWidgetServiceControllerImpl)}
   */
  public static final class ProvideNormalDeviceStatusWidgetServiceControllerProvidesAdapter extends ProvidesBinding<NormalDeviceStatusWidgetServiceController> implements Provider<NormalDeviceStatusWidgetServiceController> {
    private final WidgetModule module;
    /**
     * Set by attach, which must run before getDependencies or get reads it.
     */
    private Binding<NormalDeviceStatusWidgetServiceControllerImpl> normalDeviceStatusWidgetServiceControllerImpl;

    public ProvideNormalDeviceStatusWidgetServiceControllerProvidesAdapter(WidgetModule module) {
      super("com.google.googlex.pancetta.mobilehost.lib.studykit.widget.controller.NormalDeviceStatusWidgetServiceController", false, "com.google.googlex.pancetta.mobilehost.lib.studykit.widget.WidgetModule", "provideNormalDeviceStatusWidgetServiceController");
      this.module = module;
      // Library mode keeps the graph from reporting this binding as unused.
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Passing WidgetModule.class as the requester names this module in link errors for the Impl
      // binding.
      normalDeviceStatusWidgetServiceControllerImpl = (Binding<NormalDeviceStatusWidgetServiceControllerImpl>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.lib.studykit.widget.NormalDeviceStatusWidgetServiceControllerImpl", WidgetModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(normalDeviceStatusWidgetServiceControllerImpl);
    }

    @Override
    public NormalDeviceStatusWidgetServiceController get() {
      return module.provideNormalDeviceStatusWidgetServiceController(normalDeviceStatusWidgetServiceControllerImpl.get());
    }
  }
}
