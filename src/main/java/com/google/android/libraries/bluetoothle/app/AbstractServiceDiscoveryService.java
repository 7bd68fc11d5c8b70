package com.google.android.libraries.bluetoothle.app;

import android.content.Intent;
import android.os.IBinder;

import com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper;
import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperCallbackManager;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperRequestObserverManager;
import com.google.android.libraries.bluetoothle.dagger.DaggerService;

import javax.inject.Inject;

/**
 * Abstract service that ties a {@link BluetoothGattServiceDiscoveryContext} to the Android service lifecycle.
 * <p/>
 * Subclasses supply the discovery context; this class registers its GATT request observer and GATT callback
 * on creation and unregisters them on destruction.
 */
public abstract class AbstractServiceDiscoveryService extends DaggerService {
    private static final String TAG = AbstractServiceDiscoveryService.class.getSimpleName();

    /**
     * These fields stay null until member injection runs; no constructor or method here may use
     * them.
     */
    @Inject
    protected BluetoothAdapterWrapper adapterWrapper;
    @Inject
    protected SystemClockWrapper systemClockWrapper;
    @Inject
    protected BluetoothGattWrapperRequestObserverManager gattWrapperRequestObserverManager;
    @Inject
    protected BluetoothGattWrapperCallbackManager gattWrapperCallbackManager;

    /**
     * Holds the GATT request observer and GATT callback used by this service. This abstract service only
     * ties them together and handles the Android service lifecycle methods.
     */
    protected BluetoothGattServiceDiscoveryContext discoveryContext;

    private final String tag;

    public AbstractServiceDiscoveryService() {
        // Combines this class's name with the concrete subclass name, so logs show which discovery
        // service is running.
        tag = TAG + "+" + getClass().getSimpleName();
    }

    @Override
    public void onCreate() {
        // super.onCreate must run first; the injected managers used below are null until then.
        super.onCreate();
        Log.v(tag, "onCreate");

        // Allow subclass to provide appropriate gatt client context
        discoveryContext = getServiceDiscoveryContext();
        discoveryContext.onCreate();

        // Registration happens only after the context's onCreate, so the observer and callback are
        // ready before any GATT request or callback can reach them.
        gattWrapperRequestObserverManager.registerGattWrapperRequestObserver(discoveryContext.getGattWrapperRequestObserver());
        gattWrapperCallbackManager.registerGattWrapperCallback(discoveryContext.getGattWrapperCallback());
    }

    @Override
    public void onDestroy() {
        Log.v(tag, "onDestroy");
        // Callbacks are unregistered in the reverse order of registration in onCreate, and before
        // the context's own onDestroy, so no GATT event reaches a context that has already been
        // torn down.
        gattWrapperCallbackManager.unregisterGattWrapperCallback(discoveryContext.getGattWrapperCallback());
        gattWrapperRequestObserverManager.unregisterGattWrapperRequestObserver(discoveryContext.getGattWrapperRequestObserver());
        discoveryContext.onDestroy();
        super.onDestroy();
    }

    /**
     * Returning null means this service cannot be bound; clients can only start it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns a context object that handles all gatt related requests and callbacks for this service.
     *
     * @return a context object.
     */
    protected abstract BluetoothGattServiceDiscoveryContext getServiceDiscoveryContext();
}
