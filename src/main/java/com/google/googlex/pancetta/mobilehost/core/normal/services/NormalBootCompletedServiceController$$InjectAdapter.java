/*
 * Provides and member-injects NormalBootCompletedServiceController for the Dagger 1 graph. The
 * linker is asked for the MainServiceController binding twice, once for the constructor parameter
 * and once for the @Inject field. The first is reported as a provision dependency and the second
 * as a members-injection dependency. get constructs the controller and then injects its field, so
 * the field is assigned twice.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.services;

import com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injection Adapter for {@link NormalBootCompletedServiceController}.
 */
public final class NormalBootCompletedServiceController$$InjectAdapter extends Binding<NormalBootCompletedServiceController> implements MembersInjector<NormalBootCompletedServiceController>, Provider<NormalBootCompletedServiceController> {
  private Binding<MainServiceController> parameter_mainService;
  /**
   * Uses the same key as the parameter binding, so both resolve through the one
   * MainServiceController provision that ServicesModule$$ModuleAdapter contributes.
   */
  private Binding<MainServiceController> field_mainService;
  
  public NormalBootCompletedServiceController$$InjectAdapter() {
    super("com.google.googlex.pancetta.mobilehost.core.normal.services.NormalBootCompletedServiceController", "members/com.google.googlex.pancetta.mobilehost.core.normal.services.NormalBootCompletedServiceController", false, NormalBootCompletedServiceController.class);
  }
  
  @Override public void attach(Linker linker) {
    parameter_mainService = (Binding<MainServiceController>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController", NormalBootCompletedServiceController.class, getClass().getClassLoader());
    field_mainService = (Binding<MainServiceController>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController", NormalBootCompletedServiceController.class, getClass().getClassLoader());
  }
  
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(parameter_mainService);
    injectMembersBindings.add(field_mainService);
  }
  
  @Override public NormalBootCompletedServiceController get() {
    NormalBootCompletedServiceController result = new NormalBootCompletedServiceController(parameter_mainService.get());
    // This runs after construction, so the value the constructor stored is replaced by one from
    // field_mainService. That provision and MainServiceControllerImpl's binding are both unscoped,
    // so the field can end up holding a different instance from the one the constructor received.
    injectMembers(result);
    return result;
  }
  
  @Override public void injectMembers(NormalBootCompletedServiceController object) {
    // This is also the path when the graph injects an existing instance directly without calling
    // get.
    object.mainService = field_mainService.get();
  }
}
