/*
 * Dagger binding that both constructs NormalDeviceStatusWidgetService and fills its six @Inject
 * fields. The linker first calls attach, which resolves one Binding per field type by class name.
 * It then calls getDependencies to learn them. Only after that may get or injectMembers read the
 * bindings. Fields of the AbstractPancettaService superclass are handled by a parent adapter,
 * which is attached, reported and invoked alongside this adapter's own fields.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.widget;

import com.google.android.libraries.bluetoothle.java.lang.SystemWrapper;
import com.google.googlex.pancetta.mobilehost.core.app.AbstractPancettaService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_lib_studykit_widget_NormalDeviceStatusWidgetService;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code NormalDeviceStatusWidgetService}'s dependencies.
 */
public final class NormalDeviceStatusWidgetService$$InjectAdapter extends Binding<NormalDeviceStatusWidgetService>
    implements MembersInjector<NormalDeviceStatusWidgetService>, Provider<NormalDeviceStatusWidgetService> {
  /**
   * Each of these stays null until attach runs, so calling injectMembers before linking would
   * throw a NullPointerException.
   */
  private Binding<AppWidgetUpdater> appWidgetUpdater;
  private Binding<ClockAppWidget> clockAppWidget;
  private Binding<BluetoothToggle> bluetoothToggle;
  private Binding<SystemWrapper> systemWrapper;
  private Binding<BleDevicesTable> bleDevicesTable;
  private Binding<MainServiceController> mainServiceController;

  /**
   * Covers the superclass's injectable members, so this adapter only handles the subclass's own
   * fields.
   */
  private AbstractPancettaService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_lib_studykit_widget_NormalDeviceStatusWidgetService nextInjectableAncestor;

  public NormalDeviceStatusWidgetService$$InjectAdapter() {
    // Registers both a provide key and a members key, so the same adapter answers provider
    // requests and members-injection requests.
    super("com.google.googlex.pancetta.mobilehost.lib.studykit.widget.NormalDeviceStatusWidgetService",
        "members/com.google.googlex.pancetta.mobilehost.lib.studykit.widget.NormalDeviceStatusWidgetService",
        false, NormalDeviceStatusWidgetService.class);

    nextInjectableAncestor =
        new AbstractPancettaService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_lib_studykit_widget_NormalDeviceStatusWidgetService();
      }

  @Override
  public void attach(Linker linker) {
    // The superclass adapter must be linked in the same pass, because getDependencies and
    // injectMembers later delegate to it.
    nextInjectableAncestor.attach(linker);

    // Keys are fully qualified class names. The service class is passed as the requester, and this
    // adapter's class loader loads the type.
    appWidgetUpdater = (Binding<AppWidgetUpdater>)
        linker.requestBinding("com.google.googlex.pancetta.mobilehost.lib.studykit.widget.AppWidgetUpdater",
            NormalDeviceStatusWidgetService.class, getClass().getClassLoader());
        clockAppWidget = (Binding<ClockAppWidget>)
        linker.requestBinding("com.google.googlex.pancetta.mobilehost.lib.studykit.widget.ClockAppWidget",
            NormalDeviceStatusWidgetService.class, getClass().getClassLoader());
        bluetoothToggle = (Binding<BluetoothToggle>)
        linker.requestBinding("com.google.googlex.pancetta.mobilehost.lib.studykit.widget.BluetoothToggle",
            NormalDeviceStatusWidgetService.class, getClass().getClassLoader());
        systemWrapper = (Binding<SystemWrapper>)
        linker.requestBinding("com.google.android.libraries.bluetoothle.java.lang.SystemWrapper",
            NormalDeviceStatusWidgetService.class, getClass().getClassLoader());
        bleDevicesTable = (Binding<BleDevicesTable>)
        linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable",
            NormalDeviceStatusWidgetService.class, getClass().getClassLoader());
        mainServiceController = (Binding<MainServiceController>)
        linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController",
            NormalDeviceStatusWidgetService.class, getClass().getClassLoader());
      }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only members-injection dependencies are added. This is because get builds the service with
    // its no-argument constructor, so getBindings is left untouched.
    injectMembersBindings.add(appWidgetUpdater);
    injectMembersBindings.add(clockAppWidget);
    injectMembersBindings.add(bluetoothToggle);
    injectMembersBindings.add(systemWrapper);
    injectMembersBindings.add(bleDevicesTable);
    injectMembersBindings.add(mainServiceController);
    // Appends the superclass's member dependencies to the same set, with null passed for
    // getBindings.
    nextInjectableAncestor.getDependencies(null, injectMembersBindings);
  }

  @Override
  public NormalDeviceStatusWidgetService get() {
    // Creates a new instance on every call and then fills its fields, since the constructor itself
    // takes nothing injected.
    NormalDeviceStatusWidgetService result = new NormalDeviceStatusWidgetService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(NormalDeviceStatusWidgetService object) {
    // Each value comes from its linked binding at injection time. Whether that value is shared or
    // new depends on the binding behind it.
    object.appWidgetUpdater = appWidgetUpdater.get();
    object.clockAppWidget = clockAppWidget.get();
    object.bluetoothToggle = bluetoothToggle.get();
    object.systemWrapper = systemWrapper.get();
    object.bleDevicesTable = bleDevicesTable.get();
    object.mainServiceController = mainServiceController.get();
    // Superclass fields are injected after the subclass's own fields.
    nextInjectableAncestor.injectMembers(object);
  }
}
