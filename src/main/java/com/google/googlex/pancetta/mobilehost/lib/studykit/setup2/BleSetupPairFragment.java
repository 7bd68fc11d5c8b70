/*
 * Finds Bluetooth Low Energy devices for the pairing setup screen by supplying the LE-specific
 * hooks that SetupPairFragment calls: starting, stopping and querying an LE scan through the
 * shared adapter wrapper, and registering a scan callback that forwards each hit to onDeviceFound
 * tagged DEVICE_TYPE_LE. On a fresh start it also seeds btScanRecords with devices already
 * connected over GATT. onCreate dereferences the injected bluetoothManager, so member injection
 * must happen before it runs.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;

import com.google.android.libraries.bluetoothle.bluetooth.BluetoothScanRecord;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapperLeScanCallbackManager;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class BleSetupPairFragment extends SetupPairFragment {
    /**
     * 15 seconds, or 15000 ms, handed to the superclass constructor as this finder's scan timeout.
     */
    private static final long SCAN_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(15);

    /**
     * Held in a final field so unregisterDeviceFoundCallback passes the very object that
     * registerDeviceFoundCallback added.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            onDeviceFound(BluetoothDevice.DEVICE_TYPE_LE, device, rssi, scanRecord);
        }
    };

    @Inject BluetoothAdapterWrapperLeScanCallbackManager leScanCallbackManager;
    @Inject BluetoothManager bluetoothManager;

    public BleSetupPairFragment() {
        super(SCAN_TIMEOUT_MILLIS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skipped when savedInstanceState is non-null, so recreation does not redo the seeding.
        if (savedInstanceState == null) {
            // Start with already-connected BLE devices so user can easily choose
            // them if they don't show up in the scan.
            Collection<BluetoothDevice> connectedDevices = bluetoothManager.getConnectedDevices(
                    BluetoothProfile.GATT);
            // One timestamp is taken before the loop so every seeded record carries the same seen
            // time.
            long nowMs = systemWrapper.currentTimeMillis();
            for (BluetoothDevice connectedDevice : connectedDevices) {
                BluetoothScanRecord scanRecord = BluetoothScanRecord.fromBluetoothDevice(
                        BluetoothDevice.DEVICE_TYPE_LE,
                        connectedDevice,
                        nowMs);
                String address = connectedDevice.getAddress();
                // Addresses in the filter set are left out; for any other address, put replaces a
                // record already stored under the same key.
                if (!filterDeviceAddresses.contains(address)) {
                    btScanRecords.put(address, scanRecord);
                }
            }
        }
    }

    @Override
    protected boolean startDeviceFinder() {
        return adapterWrapper.startLeScan();
    }

    @Override
    protected void stopDeviceFinder() {
        adapterWrapper.stopLeScan();
    }

    @Override
    protected boolean isDeviceFinderScanning() {
        return adapterWrapper.isLeScanning();
    }

    @Override
    protected void registerDeviceFoundCallback() {
        leScanCallbackManager.registerLeScanCallback(leScanCallback);
    }

    @Override
    protected void unregisterDeviceFoundCallback() {
        leScanCallbackManager.unregisterLeScanCallback(leScanCallback);
    }
}
