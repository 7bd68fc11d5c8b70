/*
 * Describes ServicesModule to the Dagger 1 runtime. It declares no injectable entry points, static
 * injections or included modules, creates module instances, and contributes one provision binding.
 * That nested binding maps the MainServiceController key to the module's
 * provideMainServiceController method. It looks up MainServiceControllerImpl by key in attach,
 * reports it as a dependency, and on each get passes a newly obtained implementation through the
 * module method.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.services;

import com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manager of modules and provider of bindings.
 */
public final class ServicesModule$$ModuleAdapter extends ModuleAdapter<ServicesModule> {
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };
  
  public ServicesModule$$ModuleAdapter() {
    // The flags match the module annotation. Overrides is false. Complete false lets the graph
    // accept dependencies this module does not itself provide, such as MainServiceControllerImpl,
    // and library true keeps its binding from being reported when nothing uses it.
    super(ServicesModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }
  
  @Override
  public ServicesModule newModule() {
    return new ServicesModule();
  }
  
  @Override
  public void getBindings(BindingsGroup bindings, ServicesModule module) {
    // This binds the interface key, not the implementation's, so anything that injects
    // MainServiceController receives this provider's result.
    bindings.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController", new ProvideMainServiceControllerProvidesAdapter(module));
  }
  
  /**
   * A {@code Binding<MainServiceController>} which resolves dependencies with a {@code javax.inject.Provider}.
   */
  public static final class ProvideMainServiceControllerProvidesAdapter extends ProvidesBinding<MainServiceController> implements Provider<MainServiceController> {
    private final ServicesModule module;
    private Binding<MainServiceControllerImpl> mainServiceControllerImpl;
    
    public ProvideMainServiceControllerProvidesAdapter(ServicesModule module) {
      // The binding is unscoped (false), and the module class and method names identify where the
      // binding comes from when the graph reports on it.
      super("com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController", false, "com.google.googlex.pancetta.mobilehost.core.normal.services.ServicesModule", "provideMainServiceController");
      this.module = module;
      // Marks this single binding as allowed to go unused, matching the module-level library flag.
      setLibrary(true);
    }
    
    @Override
    public void attach(Linker linker) {
      mainServiceControllerImpl = (Binding<MainServiceControllerImpl>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.services.MainServiceControllerImpl", ServicesModule.class, getClass().getClassLoader());
    }
    
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(mainServiceControllerImpl);
    }
    
    @Override
    public MainServiceController get() {
      // Each call fetches a new MainServiceControllerImpl, since that binding is unscoped, and the
      // module method returns it unchanged as the interface type.
      return module.provideMainServiceController(mainServiceControllerImpl.get());
    }
  }
}
