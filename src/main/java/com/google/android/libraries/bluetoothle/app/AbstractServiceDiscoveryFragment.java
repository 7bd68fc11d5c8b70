package com.google.android.libraries.bluetoothle.app;

import android.os.Bundle;

import com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper;
import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperCallbackManager;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperRequestObserverManager;
import com.google.android.libraries.bluetoothle.dagger.DaggerFragment;

import javax.inject.Inject;

/**
 * The abstract fragment that hosts the discovered Bluetooth LE GATT services and characteristics.
 * 
 * <p>
 * The subclasses need to provide an instance of {@link BluetoothGattServiceDiscoveryContext}. This
 * context will be obtained in {@link #onCreate(Bundle)}; its GATT callback and request observer are
 * registered in {@link #onResume()} and unregistered in {@link #onPause()}.
 */
public abstract class AbstractServiceDiscoveryFragment extends DaggerFragment {

    /**
     * This is used as the prefix of the per-instance tag.
     */
    private static final String TAG = AbstractServiceDiscoveryFragment.class.getSimpleName();

    private final String tag;

    @Inject
    protected BluetoothAdapterWrapper adapterWrapper;

    /**
     * The instance of the {@code SystemClockWrapper}. Used for accessing the number of elapsed
     * milliseconds since boot including the sleep time. See
     * {@link SystemClockWrapper#elapsedRealtime()}.
     */
    @Inject
    protected SystemClockWrapper systemClockWrapper;

    @Inject
    protected BluetoothGattWrapperRequestObserverManager gattWrapperRequestObserverManager;

    @Inject
    protected BluetoothGattWrapperCallbackManager gattWrapperCallbackManager;

    /**
     * The instance of the discovery context enclosing the discovered services and characteristics.
     * 
     * @see BluetoothGattServiceDiscoveryContext
     */
    protected BluetoothGattServiceDiscoveryContext discoveryContext;

    public AbstractServiceDiscoveryFragment() {
        // getClass() returns the concrete subclass, so each subclass logs under a tag such as
        // "AbstractServiceDiscoveryFragment+MyFragment".
        tag = TAG + "+" + getClass().getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclasses must return a non-null context. Every later lifecycle method dereferences it
        // without checking.
        discoveryContext = getServiceDiscoveryContext();
        discoveryContext.onCreate();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration runs after super.onResume(), so callbacks are active only while the
        // fragment is resumed.
        registerGattWrapperCallback();
    }

    @Override
    public void onPause() {
        // Unregistration mirrors onResume: it happens before super.onPause(), and in the reverse
        // order of registration.
        unregisterGattWrapperCallback();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.v(tag, "onDestroy");

        // The context is torn down before super.onDestroy(), which keeps it symmetric with
        // onCreate, where the context is created after super.
        discoveryContext.onDestroy();

        super.onDestroy();
    }

    /**
     * Registers GATT callbacks and request observers.
     * 
     * @see BluetoothGattWrapperCallbackManager
     * @see BluetoothGattWrapperRequestObserverManager
     */
    private void registerGattWrapperCallback() {
        // The observer is registered before the callback and is unregistered after it, so the
        // callback never runs without its observer.
        gattWrapperRequestObserverManager.registerGattWrapperRequestObserver(discoveryContext
                .getGattWrapperRequestObserver());
        gattWrapperCallbackManager.registerGattWrapperCallback(discoveryContext.getGattWrapperCallback());
    }

    /**
     * Unregisters GATT callbacks and request observers.
     * 
     * @see BluetoothGattWrapperCallbackManager
     * @see BluetoothGattWrapperRequestObserverManager
     */
    private void unregisterGattWrapperCallback() {
        // The same context objects must be returned here as at registration, or the managers
        // cannot match and remove them.
        gattWrapperCallbackManager.unregisterGattWrapperCallback(discoveryContext.getGattWrapperCallback());
        gattWrapperRequestObserverManager
                .unregisterGattWrapperRequestObserver(discoveryContext.getGattWrapperRequestObserver());
    }

    /**
     * Returns an instance of the {@link BluetoothGattServiceDiscoveryContext}.
     * 
     * The returned instance is stored by the fragment in {@link #onCreate(Bundle)}.
     * 
     * @return the instance of the context.
     */
    protected abstract BluetoothGattServiceDiscoveryContext getServiceDiscoveryContext();

}
