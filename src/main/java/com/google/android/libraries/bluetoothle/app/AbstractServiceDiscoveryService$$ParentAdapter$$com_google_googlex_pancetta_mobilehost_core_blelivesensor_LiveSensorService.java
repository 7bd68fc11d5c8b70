package com.google.android.libraries.bluetoothle.app;

import com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperCallbackManager;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperRequestObserverManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A parent adapter for {@code AbstractServiceDiscoveryService} class implementing {@code MembersInjector} that is called by child adapters (bindings).
 *
 * @generated
 */
@SuppressWarnings("ClassNameIdentifier")
public final class AbstractServiceDiscoveryService$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_blelivesensor_LiveSensorService implements MembersInjector<AbstractServiceDiscoveryService> {
    private Binding<BluetoothAdapterWrapper> adapterWrapper;
    private Binding<SystemClockWrapper> systemClockWrapper;
    private Binding<BluetoothGattWrapperRequestObserverManager> gattWrapperRequestObserverManager;
    private Binding<BluetoothGattWrapperCallbackManager> gattWrapperCallbackManager;

    /**
     * Requests the bindings for all injected members.
     *
     * @param linker the linker that gathers related bindings into the object graph.
     */
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        adapterWrapper = (Binding<BluetoothAdapterWrapper>) linker.requestBinding("com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper", AbstractServiceDiscoveryService.class, getClass().getClassLoader());
        systemClockWrapper = (Binding<SystemClockWrapper>) linker.requestBinding("com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper", AbstractServiceDiscoveryService.class, getClass().getClassLoader());
        gattWrapperRequestObserverManager = (Binding<BluetoothGattWrapperRequestObserverManager>) linker.requestBinding("com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperRequestObserverManager", AbstractServiceDiscoveryService.class, getClass().getClassLoader());
        gattWrapperCallbackManager = (Binding<BluetoothGattWrapperCallbackManager>) linker.requestBinding("com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperCallbackManager", AbstractServiceDiscoveryService.class, getClass().getClassLoader());
    }

    /**
     * Adds the bindings of all injectable members.
     *
     * @param getBindings not used by this adapter.
     * @param injectMembersBindings receives the bindings of the injected members.
     */
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(adapterWrapper);
        injectMembersBindings.add(systemClockWrapper);
        injectMembersBindings.add(gattWrapperRequestObserverManager);
        injectMembersBindings.add(gattWrapperCallbackManager);
    }

    /**
     * Injects any member fields on the the given instance.
     *
     * @param object The object whose members should be injected.
     */
    @Override
    public void injectMembers(AbstractServiceDiscoveryService object) {
        object.adapterWrapper = adapterWrapper.get();
        object.systemClockWrapper = systemClockWrapper.get();
        object.gattWrapperRequestObserverManager = gattWrapperRequestObserverManager.get();
        object.gattWrapperCallbackManager = gattWrapperCallbackManager.get();
    }

}
