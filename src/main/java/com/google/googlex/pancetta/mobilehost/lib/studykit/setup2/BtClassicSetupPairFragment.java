/*
 * Finds classic Bluetooth devices for the pairing setup screen by running adapter discovery
 * through the shared wrapper and listening for ACTION_FOUND broadcasts, each forwarded to
 * onDeviceFound as DEVICE_TYPE_CLASSIC. The receiver lives on the host activity, and
 * discoveryReceiverRegistered makes register and unregister idempotent, so unregisterReceiver is
 * never called for a receiver that is not registered, which would throw IllegalArgumentException.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.concurrent.TimeUnit;

public class BtClassicSetupPairFragment extends SetupPairFragment {
    /**
     * 12 seconds, or 12000 ms, passed to the superclass as the discovery timeout.
     */
    private static final long SCAN_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(12);

    private boolean discoveryReceiverRegistered;

    private final BroadcastReceiver discoveryBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Short.MIN_VALUE (-32768) stands in when the broadcast carries no RSSI extra.
            short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
            // Classic discovery yields no advertisement bytes, so an empty array is passed rather
            // than null.
            onDeviceFound(BluetoothDevice.DEVICE_TYPE_CLASSIC, device, rssi, new byte[0]);
        }
    };

    public BtClassicSetupPairFragment() {
        super(SCAN_TIMEOUT_MILLIS);
    }

    @Override
    protected boolean startDeviceFinder() {
        return adapterWrapper.startDiscovery();
    }

    @Override
    protected void stopDeviceFinder() {
        adapterWrapper.cancelDiscovery();
    }

    @Override
    protected boolean isDeviceFinderScanning() {
        return adapterWrapper.isDiscovering();
    }

    @Override
    protected void registerDeviceFoundCallback() {
        if (!discoveryReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            getActivity().registerReceiver(discoveryBroadcastReceiver, intentFilter);
            discoveryReceiverRegistered = true;
        }
    }

    @Override
    protected void unregisterDeviceFoundCallback() {
        if (discoveryReceiverRegistered) {
            getActivity().unregisterReceiver(discoveryBroadcastReceiver);
            discoveryReceiverRegistered = false;
        }
    }
}
