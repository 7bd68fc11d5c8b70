/*
 * Supplies SelectionDelegate instances to the Dagger object graph. The linker first calls attach,
 * which looks up the bindings for DeviceManager and MainServiceController by their fully qualified
 * key strings. getDependencies then reports those two bindings so the graph can validate and link
 * them. get reads both bindings and passes the results to the injectable constructor.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.profile;

import com.google.googlex.pancetta.mobilehost.core.normal.manager.DeviceManager;
import com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} that provides {@code SelectionDelegate} instances.
 */
public final class SelectionDelegate$$InjectAdapter extends Binding<SelectionDelegate> implements Provider<SelectionDelegate> {
  /**
   * Null until attach runs, so get must not be called before linking.
   */
  private Binding<DeviceManager> deviceManager;
  private Binding<MainServiceController> mainService;

  public SelectionDelegate$$InjectAdapter() {
    // The provide key and members key name SelectionDelegate, and the true flag marks the binding
    // as a singleton, matching the class's @Singleton annotation.
    super("com.google.googlex.pancetta.mobilehost.lib.studykit.profile.SelectionDelegate", "members/com.google.googlex.pancetta.mobilehost.lib.studykit.profile.SelectionDelegate", true, SelectionDelegate.class);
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
    // The key strings must match the provide keys of the bindings for these types, or linking
    // fails for SelectionDelegate.
    deviceManager = (Binding<DeviceManager>)linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.manager.DeviceManager", SelectionDelegate.class, getClass().getClassLoader());
    mainService = (Binding<MainServiceController>)linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController", SelectionDelegate.class, getClass().getClassLoader());
  }
  
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
    // Both are constructor dependencies, so they go into getBindings; nothing is field-injected,
    // so injectBindings stays empty.
    getBindings.add(deviceManager);
    getBindings.add(mainService);
  }
  
  /**
   * {@inheritDoc}
   *
   * <p>Creates a new instance from the attached dependency bindings.
   */
  @Override
  public SelectionDelegate get() {
    // Arguments follow the constructor's parameter order: device manager first, then main service
    // controller.
    SelectionDelegate result = new SelectionDelegate(deviceManager.get(), mainService.get());
    return result;
  }
  
}
