/*
 * Provides NormalDeviceStatusWidgetServiceControllerImpl instances to a Dagger 1 object graph: the
 * constructor registers the provide key and the members key for the class, and get builds each
 * instance with the no-argument constructor, linking no dependencies.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.widget;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link NormalDeviceStatusWidgetServiceControllerImpl}
 */
public final class NormalDeviceStatusWidgetServiceControllerImpl$$InjectAdapter extends Binding<NormalDeviceStatusWidgetServiceControllerImpl> implements Provider<NormalDeviceStatusWidgetServiceControllerImpl> {
  public NormalDeviceStatusWidgetServiceControllerImpl$$InjectAdapter() {
    // The false flag marks the binding as not singleton, so each get call returns a new instance.
    super("com.google.googlex.pancetta.mobilehost.lib.studykit.widget.NormalDeviceStatusWidgetServiceControllerImpl", "members/com.google.googlex.pancetta.mobilehost.lib.studykit.widget.NormalDeviceStatusWidgetServiceControllerImpl", false, NormalDeviceStatusWidgetServiceControllerImpl.class);
  }

  @Override
  public NormalDeviceStatusWidgetServiceControllerImpl get() {
    NormalDeviceStatusWidgetServiceControllerImpl result = new NormalDeviceStatusWidgetServiceControllerImpl();
    return result;
  }
}
