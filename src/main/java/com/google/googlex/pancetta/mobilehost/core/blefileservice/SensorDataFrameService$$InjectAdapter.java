/*
 * Creates and fills SensorDataFrameService instances for Dagger's runtime injection. attach looks
 * up bindings for the two injected fields and attaches the parent adapter. getDependencies reports
 * those bindings. get constructs a service and passes it to injectMembers, which sets this class's
 * fields and then lets the ancestor set its own. attach must run before the other methods, because
 * the binding fields stay null until it does.
 */
package com.google.googlex.pancetta.mobilehost.core.blefileservice;

import com.google.android.libraries.bluetoothle.bluetooth.assignednumbers.MoreBluetoothAssignedNumbers;
import com.google.googlex.pancetta.mobilehost.core.app.AbstractPancettaServiceDiscoveryService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_blefileservice_SensorDataFrameService;
import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<SensorDataFrameService>} implementation which
 * satisfies Dagger's runtime dependency injection requirements.
 */
public final class SensorDataFrameService$$InjectAdapter extends Binding<SensorDataFrameService>
implements MembersInjector<SensorDataFrameService>, Provider<SensorDataFrameService> {

    private Binding<MoreBluetoothAssignedNumbers> assignedNumbers;
    private Binding<EnqueueingLocalBroadcastManager> localBroadcastManager;
    /**
     * Handles the fields declared by the superclass; attach, getDependencies and injectMembers
     * each delegate to it, so inherited members are resolved and injected as well.
     */
    private AbstractPancettaServiceDiscoveryService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_blefileservice_SensorDataFrameService nextInjectableAncestor = new AbstractPancettaServiceDiscoveryService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_blefileservice_SensorDataFrameService();

    public SensorDataFrameService$$InjectAdapter() {
        // The first key is used for providing instances and the second for members injection;
        // false marks the binding as not a singleton, so each get() builds a new service.
        super("com.google.googlex.pancetta.mobilehost.core.blefileservice.SensorDataFrameService", "members/com.google.googlex.pancetta.mobilehost.core.blefileservice.SensorDataFrameService", false, SensorDataFrameService.class);
    }

    @Override
    public void attach(Linker linker) {
        nextInjectableAncestor.attach(linker);
        assignedNumbers = (Binding<MoreBluetoothAssignedNumbers>) linker.requestBinding("com.google.android.libraries.bluetoothle.bluetooth.assignednumbers.MoreBluetoothAssignedNumbers", SensorDataFrameService.class, getClass().getClassLoader());
        localBroadcastManager = (Binding<EnqueueingLocalBroadcastManager>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager", SensorDataFrameService.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(assignedNumbers);
        injectMembersBindings.add(localBroadcastManager);
        // Only the members-injection set is passed on to the ancestor; null stands in for the
        // constructor-dependency set.
        nextInjectableAncestor.getDependencies(null, injectMembersBindings);
    }

    @Override
    public SensorDataFrameService get() {
        SensorDataFrameService result = new SensorDataFrameService();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(SensorDataFrameService object) {
        // Each field receives whatever its resolved binding returns at injection time; this runs
        // before the ancestor's fields are set.
        object.assignedNumbers = assignedNumbers.get();
        object.localBroadcastManager = localBroadcastManager.get();
        nextInjectableAncestor.injectMembers(object);
    }

}
