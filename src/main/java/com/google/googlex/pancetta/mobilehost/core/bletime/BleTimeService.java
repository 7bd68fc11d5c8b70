/*
 * Android service that sets a Bluetooth LE peripheral's clock by writing the Current Time
 * characteristic and then the Local Time Information characteristic of its Current Time Service. A
 * caller starts it with setTime. onStartCommand checks the address, moves that device's FSM to
 * SET_CURRENT_TIME and connects, and from then on the discovery context's callbacks drive the FSM.
 * gattFsm issues the first write, and onCharacteristicWriteOk chains the second write and then
 * completes the device. Each device address owns an FSM in fsms and an entry in
 * bleTimeServiceStatuses, and every status change is sent to local receivers as an array
 * broadcast. The service stops itself once no FSM is running.
 */
package com.google.googlex.pancetta.mobilehost.core.bletime;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.libraries.bluetoothle.android.os.ParcelInt;
import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.app.BluetoothGattErrorState;
import com.google.android.libraries.bluetoothle.app.BluetoothGattServiceDiscoveryContext;
import com.google.android.libraries.bluetoothle.app.DeviceAddressFsms;
import com.google.android.libraries.bluetoothle.app.Fsm;
import com.google.android.libraries.bluetoothle.bluetooth.BluetoothGattStrings;
import com.google.android.libraries.bluetoothle.bluetooth.assignednumbers.BluetoothUuids;
import com.google.android.libraries.bluetoothle.bluetooth.assignednumbers.MoreBluetoothAssignedNumbers;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattCharacteristicWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapper;
import com.google.android.libraries.bluetoothle.common.base.MorePreconditions;
import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.google.googlex.pancetta.mobilehost.core.app.AbstractPancettaServiceDiscoveryService;
import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;
import com.google.googlex.pancetta.mobilehost.core.model.BleTimeServiceStatus;
import com.google.googlex.pancetta.mobilehost.lib.studykit.resources.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * A service allowing a remote BLE peripheral's time to be set.
 */
public class BleTimeService extends AbstractPancettaServiceDiscoveryService {

    private static final String TAG = BleTimeService.class.getSimpleName();

    // A finite state machine for each device that is being written to.
    private final DeviceAddressFsms fsms = new DeviceAddressFsms(FSM_STOPPED);

    /**
     * Holds one status per device being handled. connectGatt creates each entry, and completion or
     * error removes it. Every status broadcast copies the whole map. The helpers that update a
     * status look up its entry with no null check, so they must only be called for addresses that
     * have one.
     */
    private final Map<String, BleTimeServiceStatus> bleTimeServiceStatuses = new HashMap<>();

    @Inject MoreBluetoothAssignedNumbers assignedNumbers;
    @Inject EnqueueingLocalBroadcastManager localBroadcastManager;
    /**
     * Clock used for every status timestamp and for the time value written to the device.
     */
    @Inject com.google.android.libraries.bluetoothle.java.lang.SystemWrapper systemWrapper;

    /**
     * Sets the current time on a device. Calls {@link Context#startService}.
     *
     * @param deviceAddress the address of the device
     */
    public static void setTime(Context context, String deviceAddress) {
        Log.ifmt(TAG, "setTime: deviceAddress=[%s]", deviceAddress);

        // The intent carries only the address. All the work happens in onStartCommand on the
        // service instance.
        Intent intent = new Intent(context, BleTimeService.class)
            .setAction("com.google.googlex.pancetta.mobilehost.core.bletime.BleTimeService.ACTION_SET_TIME")
            .putExtra("deviceAddress", deviceAddress);

        ComponentName componentName = context.startService(intent);
        // startService returns null when the service cannot be found, and checkNotNull turns that
        // into a NullPointerException.
        Preconditions.checkNotNull(componentName);
    }

    /**
     * Stops a running instance, if any.
     *
     * @return true if a running instance was stopped
     */
    public static boolean stopService(Context context) {
        Intent intent = new Intent(context, BleTimeService.class);
        // This is true only if an instance was running. Stopping it runs onDestroy, which fails
        // any FSM still in progress.
        boolean stopped = context.stopService(intent);
        Log.ifmt(TAG, "stopService: stopped=%s", stopped);
        return stopped;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");

        // Handle abnormal termination of any running FSMs.
        long currentTimeMillis = systemWrapper.currentTimeMillis();
        // Any device whose FSM is not back at FSM_STOPPED is recorded as a GATT_FAILURE carrying
        // its current FSM state, so receivers can see at which step it was cut off.
        for (Map.Entry<String, Fsm> entry : fsms.getFsms()) {
            Fsm fsm = entry.getValue();
            if (!fsm.is(FSM_STOPPED)) {
                String deviceAddress = entry.getKey();
                Log.wfmt(TAG, "onDestroy: abnormal termination: deviceAddress=[%s] fsm=[%s]",
                    deviceAddress, fsm);
                BluetoothGattErrorState gattErrorState =
                    new BluetoothGattErrorState(40, BluetoothGatt.GATT_FAILURE, ParcelInt.valueOf(fsm.get()));
                setGattErrorState(deviceAddress, gattErrorState, currentTimeMillis);
            }
        }

        // This first broadcast reports those failures. It is skipped when no device was being
        // tracked.
        if (!bleTimeServiceStatuses.isEmpty()) {
            sendStatusBroadcast();
        }

        bleTimeServiceStatuses.clear();

        fsms.reset();

        // The map was cleared first, so this second broadcast tells receivers that no device
        // remains tracked.
        sendStatusBroadcast();

        super.onDestroy();
    }

    @Override
    protected BluetoothGattServiceDiscoveryContext getServiceDiscoveryContext() {
        // Supplies the context whose overridden callbacks carry out the set-time steps.
        return new ServiceDiscoveryContext();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if ("com.google.googlex.pancetta.mobilehost.core.bletime.BleTimeService.ACTION_SET_TIME".equals(action)) {
            onStartSetTime(intent);
        } else {
            Log.wfmt(TAG, "Ignoring unknown intent: action=[%s]", action);
        }

        // This runs after every command. A request that leaves no FSM running therefore stops the
        // service at once. For example, an invalid address returns early from onStartSetTime, and
        // if nothing else is in progress, stopSelf is called.
        if (maybeStopSelf()) {
            Log.i(TAG, "No running FSMs; stopping");
        }

        // If the system kills us, don't restart.
        return START_NOT_STICKY;
    }

    /**
     * Handles the intent to set the current time on a remote peripheral device.
     *
     * <p>Called by {@link #onStartCommand}.
     */
    private void onStartSetTime(Intent intent) {
        // A missing extra gives null, which checkBluetoothAddress rejects just like a malformed
        // address.
        String deviceAddress = intent.getStringExtra("deviceAddress");
        if (!BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
            Log.wfmt(TAG, "Illegal argument: deviceAddress=[%s]", deviceAddress);
            return;
        }

        Fsm fsm = fsms.getFsm(deviceAddress);

        // Ignore redundant calls while an FSM is already running for this device.
        if (!fsm.is(FSM_STOPPED)) {
            Log.wfmt(TAG, "onStartSetTime: ignoring intent; already running: deviceAddress=[%s] fsm=[%s]",
                deviceAddress, fsm);
            return;
        }

        Log.ifmt(TAG, "onStartSetTime: deviceAddress=[%s]", deviceAddress);

        // The FSM must leave FSM_STOPPED before connecting. A running FSM is what lets
        // acceptGattWrapper pass this device's callbacks through, and it keeps maybeStopSelf from
        // stopping the service.
        fsm.set(SET_CURRENT_TIME);

        connectGatt(deviceAddress);
    }

    /**
     * Initiates a connection to a device.
     *
     * <p>On success a "connecting" status message is issued; on failure all pending
     * devices are marked as failed.
     */
    private void connectGatt(String deviceAddress) {
        // A new status replaces any earlier one for this address. A reconnect through
        // retryConnectGatt therefore starts from an empty status.
        BleTimeServiceStatus bleTimeServiceStatus = new BleTimeServiceStatus(deviceAddress);
        bleTimeServiceStatuses.put(deviceAddress, bleTimeServiceStatus);

        // Request a connection to the device.
        BluetoothGattErrorState gattErrorState = discoveryContext.connectGatt(deviceAddress);

        // Connect results are reported only while the FSM is still at its first step. This method
        // is also reached from retryConnectGatt.
        if (fsms.getFsm(deviceAddress).is(SET_CURRENT_TIME)) {
            long currentTimeMillis = systemWrapper.currentTimeMillis();
            if (gattErrorState.isOk()) {
                setStatusMessage(deviceAddress, getString(R.string.normal_ble_status_connecting),
                    currentTimeMillis);
                sendStatusBroadcast();
            } else {
                // On a connect failure, every device with a status entry is failed, not just this one.
                Collection<String> deviceAddresses = new ArrayList<>(bleTimeServiceStatuses.keySet());
                setTimeError(deviceAddresses, gattErrorState, currentTimeMillis);
            }
        }
    }

    /**
     * Sets the current time value on a peripheral device.
     */
    private void doSetCurrentTime(
        String deviceAddress,
        Fsm fsm,
        BluetoothGattWrapper gattWrapper,
        long currentTimeMillis) {

        // Precondition: the FSM must be in SET_CURRENT_TIME. gattFsm is the only caller.
        fsm.checkState(SET_CURRENT_TIME);

        // GATT work here must run on the main thread.
        MorePreconditions.checkMainThread();

        // Write the Current Time value to the Current Time Characteristic.
        BluetoothGattService currentTimeService =
            gattWrapper.getService(BluetoothUuids.newUuid16(CURRENT_TIME_SERVICE));

        if (currentTimeService == null) {
            // Remote device does not have the Current Time Service; treat as complete.
            Log.ifmt(TAG, "doSetCurrentTime: skipping (no Current Time Service): deviceAddress=[%s]",
                deviceAddress);
            // Completion marks the status completed, broadcasts it and drops the device, so
            // neither characteristic is written.
            setTimeComplete(gattWrapper, currentTimeMillis);
            return;
        }

        // The calendar is set to UTC, so every field below is UTC time. The phone's offset is sent
        // separately by doSetLocalTimeInformation.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(currentTimeMillis);

        // The value is ten bytes, little-endian: a two-byte year, then month, day, hours, minutes,
        // seconds, day of week (Monday 1 to Sunday 7), the fraction of a second in 1/256 units,
        // and the adjust reason.
        byte[] currentTimeBytes = ByteBuffer.allocate(10)
            .order(ByteOrder.LITTLE_ENDIAN)
            .putShort(getBluetoothYear(cal))
            .put(getBluetoothMonth(cal))
            .put((byte) cal.get(Calendar.DATE))
            .put((byte) cal.get(Calendar.HOUR_OF_DAY))
            .put((byte) cal.get(Calendar.MINUTE))
            .put((byte) cal.get(Calendar.SECOND))
            .put(getBluetoothDayOfWeek(cal))
            .put((byte) (cal.get(Calendar.MILLISECOND) * 256 / 1000))
            .put((byte) 1)  // adjustReason: Manual time update
            .array();

        Log.ifmt(TAG, "doSetCurrentTime: deviceAddress=[%s] fsm=[%s]" +
                " currentTimeMillis=%s value=[%s]",
            deviceAddress, fsm, currentTimeMillis, BaseEncoding.base16().encode(currentTimeBytes));

        BluetoothGattCharacteristic currentTimeCharacteristic =
            currentTimeService.getCharacteristic(BluetoothUuids.newUuid16(ASSIGNED_CURRENT_TIME));

        currentTimeCharacteristic.setValue(currentTimeBytes);

        // The write completes asynchronously. Its success callback, onCharacteristicWriteOk, moves
        // the FSM on to the local time step.
        gattWrapper.writeCharacteristic(currentTimeCharacteristic);
    }

    /**
     * Sets the local time information on a peripheral device.
     */
    private void doSetLocalTimeInformation(
        String deviceAddress,
        Fsm fsm,
        BluetoothGattWrapper gattWrapper,
        long currentTimeMillis) {

        // Called from onCharacteristicWriteOk after the Current Time write succeeds, or from
        // gattFsm when the parent hands control back in this state.
        fsm.checkState(SET_LOCAL_TIME_INFORMATION);

        // This uses the phone's default zone. currentTimeMillis is the instant written in the
        // first step, so the DST check matches the time value already sent.
        TimeZone timeZone = TimeZone.getDefault();
        Date currentDate = new Date(currentTimeMillis);

        // How many milliseconds to add to UTC to get local time.
        int standardOffsetMillis = timeZone.getRawOffset();

        // Extra milliseconds when currently in daylight savings time.
        int dstSavingsMillis = 0;
        if (timeZone.inDaylightTime(currentDate)) {
            dstSavingsMillis = timeZone.getDSTSavings();
        }

        // Convert milliseconds to units of 15 minutes.
        int standardOffset15Minutes =
            (int) TimeUnit.MILLISECONDS.toMinutes(standardOffsetMillis) / 15;
        int dstOffset15Minutes =
            (int) TimeUnit.MILLISECONDS.toMinutes(dstSavingsMillis) / 15;

        // Only the listed quarter-hour offsets, from -48 (-12 h) to 56 (+14 h), are sent as they
        // are.
        switch (standardOffset15Minutes) {
            case -48:
            case -44:
            case -40:
            case -38:
            case -36:
            case -32:
            case -28:
            case -24:
            case -20:
            case -18:
            case -16:
            case -14:
            case -12:
            case -8:
            case -4:
            case 0:
            case 4:
            case 8:
            case 12:
            case 14:
            case 16:
            case 18:
            case 20:
            case 22:
            case 23:
            case 24:
            case 26:
            case 28:
            case 32:
            case 35:
            case 36:
            case 38:
            case 40:
            case 42:
            case 44:
            case 46:
            case 48:
            case 51:
            case 52:
            case 56:
                // Valid, in 15 minute increments.
                break;

            default:
                // Otherwise, unknown.
                standardOffset15Minutes = -128;
                break;
        }

        // One hour of DST is 60 minutes, giving 4. An unlisted amount such as 45 minutes (3)
        // becomes 255.
        switch (dstOffset15Minutes) {
            case 0:
            case 2:
            case 4:
            case 8:
                // Valid: +0, +0.5 (30 min ofs), +1.0 , +2.0 hours
                break;

            default:
                // Otherwise, unknown.
                dstOffset15Minutes = 255;
                break;
        }

        // Two bytes: the signed standard offset, then the DST offset, each in 15-minute units.
        byte[] localTimeInformationBytes =
            ByteBuffer.allocate(2)
                .order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) standardOffset15Minutes)
                .put((byte) dstOffset15Minutes)
                .array();

        Log.ifmt(TAG, "doSetLocalTimeInformation: deviceAddress=[%s] fsm=[%s]" +
                " standardOffset15=%s dstOffset15=%s value=[%s]",
            deviceAddress, fsm, standardOffset15Minutes, dstOffset15Minutes,
            BaseEncoding.base16().encode(localTimeInformationBytes));

        // Write a value to the Local Time Information Characteristic.
        BluetoothGattService currentTimeService = gattWrapper.getService(
            BluetoothUuids.newUuid16(CURRENT_TIME_SERVICE));

        BluetoothGattCharacteristic localTimeInformationCharacteristic =
            currentTimeService.getCharacteristic(BluetoothUuids.newUuid16(ASSIGNED_LOCAL_TIME_INFORMATION));

        localTimeInformationCharacteristic.setValue(localTimeInformationBytes);

        // Its success callback completes the device in onCharacteristicWriteOk.
        gattWrapper.writeCharacteristic(localTimeInformationCharacteristic);
    }

    //
    // Status broadcasting.
    //

    /**
     * Handles a successful completion of the set-time FSM.
     */
    private void setTimeComplete(BluetoothGattWrapper gattWrapper, long currentTimeMillis) {
        Log.ifmt(TAG, "setTimeComplete: gattWrapper=[%s]", gattWrapper);
        String deviceAddress = gattWrapper.getAddress();
        setCompleted(deviceAddress, currentTimeMillis);
        // This call comes after setCompleted, so the broadcast it sends still includes the
        // completed status.
        removeDeviceAddressAndMaybeStopSelf(deviceAddress);
    }

    /**
     * Handles the error completion of the set-time FSM for the given devices.
     */
    private void setTimeError(
        Collection<String> deviceAddresses,
        BluetoothGattErrorState gattErrorState,
        long currentTimeMillis) {

        Log.wfmt(TAG, "setTimeError: deviceAddresses=%s gattErrorState=[%s]",
            deviceAddresses, gattErrorState);
        Preconditions.checkNotNull(gattErrorState);

        // Mark all pending devices as error'd.
        for (String deviceAddress : deviceAddresses) {
            setGattErrorState(deviceAddress, gattErrorState, currentTimeMillis);
        }

        // A single broadcast carries every error state. It is sent before removal because the
        // entries are gone afterwards.
        sendStatusBroadcast();

        // Remove all pending devices.
        for (String deviceAddress : deviceAddresses) {
            removeDeviceAddress(deviceAddress);
        }

        // Stops the service if the failed devices were the only ones running.
        maybeStopSelf();
    }

    /**
     * Requires an existing status entry, as do setStatusMessage and setGattErrorState. A missing
     * entry raises NullPointerException.
     */
    private void setCompleted(String deviceAddress, long currentTimeMillis) {
        bleTimeServiceStatuses.get(deviceAddress).setCompleted(true, currentTimeMillis);
    }

    private void setStatusMessage(String deviceAddress, String statusMessage, long currentTimeMillis) {
        BleTimeServiceStatus bleTimeServiceStatus = bleTimeServiceStatuses.get(deviceAddress);
        bleTimeServiceStatus.setStatusMessage(statusMessage, currentTimeMillis);
    }

    private void setGattErrorState(
        String deviceAddress,
        BluetoothGattErrorState gattErrorState,
        long currentTimeMillis) {

        BleTimeServiceStatus bleTimeServiceStatus = bleTimeServiceStatuses.get(deviceAddress);
        bleTimeServiceStatus.setGattErrorState(gattErrorState, currentTimeMillis);
    }

    private void sendStatusBroadcast() {
        // Copy the statuses into an array for the broadcast.
        BleTimeServiceStatus[] bleTimeServiceStatusArray = BleTimeServiceStatus.mapToArray(bleTimeServiceStatuses);

        // Receivers get a snapshot of every tracked device under the status extra, not just the
        // device that changed.
        Intent statusIntent = new Intent("com.google.googlex.pancetta.mobilehost.core.bletime.BleTimeService.ACTION_ON_GET_STATUS")
            .putExtra("status", bleTimeServiceStatusArray);

        localBroadcastManager.sendBroadcast(statusIntent);

        logStatus();
    }

    private void logStatus() {
        for (BleTimeServiceStatus bleTimeServiceStatus : bleTimeServiceStatuses.values()) {
            Log.ifmt(TAG, "status: %s", bleTimeServiceStatus);
        }
    }

    //
    // Internal state maintenance.
    //

    /**
     * Removes deviceAddress's state, terminates the service if no FSMs are running.
     *
     * @return true if the service is terminating.
     */
    private boolean removeDeviceAddressAndMaybeStopSelf(String deviceAddress) {
        // The broadcast is sent before removal so that this device's final status reaches
        // receivers.
        sendStatusBroadcast();
        removeDeviceAddress(deviceAddress);
        return maybeStopSelf();
    }

    private void removeDeviceAddress(String deviceAddress) {
        // Both per-device records are dropped together, so the FSM set and the status map stay in
        // step.
        fsms.resetAndRemove(deviceAddress);
        bleTimeServiceStatuses.remove(deviceAddress);
    }

    private boolean maybeStopSelf() {
        boolean stopping;
        // anyRunning covers every tracked device, so one device finishing does not stop a service
        // still writing to another.
        if (fsms.anyRunning()) {
            stopping = false;
        } else {
            stopSelf();
            stopping = true;
        }
        return stopping;
    }

    //
    // FSM STATES
    //

    private static final int FSM_STOPPED = 0;

    // Set the current time value of a peripheral.
    private static final int SET_CURRENT_TIME = 1;

    // Set the local time information of a peripheral.
    private static final int SET_LOCAL_TIME_INFORMATION = 2;

    //
    // Bluetooth assigned numbers.
    //

    // Current Time Service.
    private static final int CURRENT_TIME_SERVICE = 0x1805;

    // Current Time Characteristic.
    private static final int ASSIGNED_CURRENT_TIME = 0x2A2B;

    // Local Time Information Characteristic.
    private static final int ASSIGNED_LOCAL_TIME_INFORMATION = 0x2A0F;

    //
    // FSM CALLBACKS
    //

    private class ServiceDiscoveryContext extends BluetoothGattServiceDiscoveryContext {

        /**
         * Timestamp taken when the Current Time write starts and reused for Local Time
         * Information, so both values describe the same instant. This is one field per context,
         * not per device, so any device entering SET_CURRENT_TIME overwrites it.
         */
        private long setCurrentTimeMillis;

        private ServiceDiscoveryContext() {
            // Shares the outer service's adapter wrapper and clock wrapper with the parent
            // context.
            super(BleTimeService.this, BleTimeService.this.adapterWrapper, BleTimeService.this.systemClockWrapper);
        }

        //
        // GATT callbacks: Connection maintenance.
        //

        @Override protected void onDiscoveringServices(BluetoothGattWrapper gattWrapper) {
            super.onDiscoveringServices(gattWrapper);

            // The parent runs first. The status is updated only for devices that have a running
            // FSM.
            if (!acceptGattWrapper(gattWrapper)) {
                return;
            }

            BleTimeService.this.setStatusMessage(gattWrapper.getAddress(),
                BleTimeService.this.getString(R.string.normal_ble_status_discovering),
                BleTimeService.this.systemWrapper.currentTimeMillis());
            BleTimeService.this.sendStatusBroadcast();
        }

        //
        // GATT callbacks: Read-write descriptors/values.
        //

        @Override protected void onReadingCharacteristic(
            BluetoothGattWrapper gattWrapper, BluetoothGattCharacteristicWrapper characteristicWrapper) {

            super.onReadingCharacteristic(gattWrapper, characteristicWrapper);

            if (!acceptGattWrapper(gattWrapper)) {
                return;
            }

            BleTimeService.this.setStatusMessage(gattWrapper.getAddress(),
                BleTimeService.this.getString(R.string.normal_ble_status_reading),
                BleTimeService.this.systemWrapper.currentTimeMillis());
            BleTimeService.this.sendStatusBroadcast();
        }

        @Override protected void onWritingCharacteristic(
            BluetoothGattWrapper gattWrapper, BluetoothGattCharacteristicWrapper characteristicWrapper) {

            super.onWritingCharacteristic(gattWrapper, characteristicWrapper);

            if (!acceptGattWrapper(gattWrapper)) {
                return;
            }

            // This status is shown while a characteristic write is in flight.
            BleTimeService.this.setStatusMessage(gattWrapper.getAddress(),
                BleTimeService.this.getString(R.string.normal_ble_time_setting),
                BleTimeService.this.systemWrapper.currentTimeMillis());
            BleTimeService.this.sendStatusBroadcast();
        }

        @Override protected boolean onCharacteristicWrite(
            BluetoothGattWrapper gattWrapper, BluetoothGattCharacteristicWrapper characteristicWrapper, int status) {
            // Only writes to Bluetooth characteristics of the Current Time Service are passed
            // on to the parent; all others are ignored.

            if (!acceptGattWrapper(gattWrapper)) {
                // A device whose FSM is stopped is also dropped here, before its characteristic is
                // examined.
                return true;
            }

            UUID characteristicUuid = characteristicWrapper.getUuid();
            // A characteristic UUID outside the Bluetooth base range fails the first test, so it
            // is dropped even when its service matches.
            if (!BluetoothUuids.isBluetoothUuid(characteristicUuid)
                || !BluetoothUuids.isEqualTo(characteristicWrapper.getService().getUuid(),
                    CURRENT_TIME_SERVICE)) {
                return true;
            }

            return super.onCharacteristicWrite(gattWrapper, characteristicWrapper, status);
        }

        /**
         * Drives our device's FSM.
         *
         * @return true if the write was handled
         */
        @Override protected boolean onCharacteristicWriteOk(
            BluetoothGattWrapper gattWrapper, BluetoothGattCharacteristicWrapper characteristicWrapper) {

            // Stays false for other characteristics and for writes that arrive while the FSM is in
            // the wrong state.
            boolean result = false;

            String deviceAddress = gattWrapper.getAddress();
            Fsm fsm = BleTimeService.this.fsms.getFsm(deviceAddress);

            Log.vfmt(tag, "onCharacteristicWriteOk: gatt=[%s] char=[%s]",
                gattWrapper, BluetoothGattStrings.fromCharacteristic(characteristicWrapper.getCharacteristic()));

            UUID characteristicUuid = characteristicWrapper.getUuid();
            int assignedNumber = BluetoothUuids.getAssignedNumber(characteristicUuid);
            switch (assignedNumber) {
                case ASSIGNED_CURRENT_TIME:
                    // Current Time Characteristic.

                    if (fsm.is(SET_CURRENT_TIME)) {
                        Log.ifmt(tag, "onCharacteristicWriteOk: wrote current time: deviceAddress=[%s]",
                            deviceAddress);
                        // The state moves before the next write is issued, so the local time
                        // write's success callback finds SET_LOCAL_TIME_INFORMATION.
                        fsm.set(SET_LOCAL_TIME_INFORMATION);

                        // Passes the stored timestamp, not a fresh one, so the offsets match the
                        // instant already written.
                        BleTimeService.this.doSetLocalTimeInformation(deviceAddress, fsm, gattWrapper,
                            setCurrentTimeMillis);
                        result = true;
                    } else {
                        Log.wfmt(tag, "onCharacteristicWriteOk: ignoring current time: deviceAddress=[%s] fsm=[%s]",
                            deviceAddress, fsm);
                    }
                    break;

                case ASSIGNED_LOCAL_TIME_INFORMATION:
                    // Local Time Information Characteristic.

                    if (fsm.is(SET_LOCAL_TIME_INFORMATION)) {
                        Log.ifmt(tag, "onCharacteristicWriteOk: wrote local time information: " +
                            "deviceAddress=[%s]", deviceAddress);
                        // Completion takes a fresh timestamp, which the status records as the
                        // completion time.
                        BleTimeService.this.setTimeComplete(gattWrapper,
                            BleTimeService.this.systemWrapper.currentTimeMillis());
                        result = true;
                    } else {
                        Log.wfmt(tag, "onCharacteristicWriteOk: ignoring local time information: " +
                            "deviceAddress=[%s] fsm=[%s]", deviceAddress, fsm);
                    }
                    break;
            }

            return result;
        }

        //
        // FSM callbacks.
        //

        /**
         * Enters SET_CURRENT_TIME or SET_LOCAL_TIME_INFORMATION when the parent FSM doesn't
         * handle the step.
         *
         * @return always true
         */
        @Override protected boolean gattFsm(BluetoothGattWrapper gattWrapper) {
            // Devices without a running FSM are ignored but reported as handled.
            if (!acceptGattWrapper(gattWrapper)) {
                return true;
            }

            // The parent gets the first chance at each step. The set-time states run only when it
            // returns false.
            if (super.gattFsm(gattWrapper)) {
                // Part of the normal FSM.
                return true;
            }

            String deviceAddress = gattWrapper.getAddress();
            Fsm fsm = BleTimeService.this.fsms.getFsm(deviceAddress);

            switch (fsm.get()) {
                case SET_CURRENT_TIME:
                    // Captured here, as the first write starts, and reused by the local time step.
                    setCurrentTimeMillis = BleTimeService.this.systemWrapper.currentTimeMillis();
                    BleTimeService.this.doSetCurrentTime(deviceAddress, fsm, gattWrapper, setCurrentTimeMillis);
                    break;

                // Reached when the parent hands back control while the FSM is already at the
                // second step. The write is issued again with the stored timestamp.
                case SET_LOCAL_TIME_INFORMATION:
                    BleTimeService.this.doSetLocalTimeInformation(deviceAddress, fsm, gattWrapper,
                        setCurrentTimeMillis);
                    break;

                default:
                    // FSM_STOPPED never gets here because acceptGattWrapper already filtered it
                    // out, so this only catches states this class does not define.
                    throw new IllegalStateException(
                        String.format("Illegal state: deviceAddress=[%s] fsm=[%s]", deviceAddress, fsm));
            }

            return true;
        }

        /**
         * Reports an error for the device when the parent FSM doesn't handle it.
         *
         * @return always true
         */
        @Override protected boolean gattFsmError(BluetoothGattWrapper gattWrapper,
                                                 BluetoothGattErrorState gattErrorState) {
            if (!acceptGattWrapper(gattWrapper)) {
                return true;
            }

            if (super.gattFsmError(gattWrapper, gattErrorState)) {
                // Part of the normal FSM.
                return true;
            }

            // Only this device fails here, unlike a connect failure in connectGatt, which fails
            // every tracked device.
            Collection<String> deviceAddresses =
                Collections.singletonList(gattWrapper.getAddress());

            BleTimeService.this.setTimeError(deviceAddresses, gattErrorState,
                BleTimeService.this.systemWrapper.currentTimeMillis());

            return true;
        }

        @Override protected void retryConnectGatt(String deviceAddress) {
            // Goes through connectGatt, which replaces the device's status and reports connecting
            // again while the FSM is at its first step.
            BleTimeService.this.connectGatt(deviceAddress);
        }

        private boolean acceptGattWrapper(BluetoothGattWrapper gattWrapper) {
            String deviceAddress = gattWrapper.getAddress();
            Fsm fsm = BleTimeService.this.fsms.getFsm(deviceAddress);
            // A device is accepted only while its FSM is in any state other than FSM_STOPPED.
            return !fsm.is(FSM_STOPPED);
        }
    }

    //
    // Utilities
    //

    private static short getBluetoothYear(Calendar cal) {
        int year = cal.get(Calendar.YEAR);
        // Years outside 1582 to 9999 are sent as 0.
        return (year >= 1582 && year <= 9999) ? (short) year : 0;
    }

    private static byte getBluetoothMonth(Calendar cal) {
        int bluetoothMonth = 0;
        // Calendar months start at JANUARY = 0, and each is mapped to 1 through 12. For example,
        // Calendar.MARCH (2) becomes 3. Any other value stays 0.
        int month = cal.get(Calendar.MONTH);
        switch (month) {
            case Calendar.JANUARY   :
                bluetoothMonth = 1;
                break;
            case Calendar.FEBRUARY  :
                bluetoothMonth = 2;
                break;
            case Calendar.MARCH     :
                bluetoothMonth = 3;
                break;
            case Calendar.APRIL     :
                bluetoothMonth = 4;
                break;
            case Calendar.MAY       :
                bluetoothMonth = 5;
                break;
            case Calendar.JUNE      :
                bluetoothMonth = 6;
                break;
            case Calendar.JULY      :
                bluetoothMonth = 7;
                break;
            case Calendar.AUGUST    :
                bluetoothMonth = 8;
                break;
            case Calendar.SEPTEMBER :
                bluetoothMonth = 9;
                break;
            case Calendar.OCTOBER   :
                bluetoothMonth = 10;
                break;
            case Calendar.NOVEMBER  :
                bluetoothMonth = 11;
                break;
            case Calendar.DECEMBER  :
                bluetoothMonth = 12;
                break;
        }
        return (byte) bluetoothMonth;
    }

    private static byte getBluetoothDayOfWeek(Calendar cal) {
        int bluetoothDay = 0;
        // Calendar.SUNDAY maps to 7 and Calendar.MONDAY to 1, giving Monday-first numbering. An
        // unmatched value stays 0.
        int day = cal.get(Calendar.DAY_OF_WEEK);
        switch (day) {
            case Calendar.MONDAY     :
                bluetoothDay = 1;
                break;
            case Calendar.TUESDAY    :
                bluetoothDay = 2;
                break;
            case Calendar.WEDNESDAY  :
                bluetoothDay = 3;
                break;
            case Calendar.THURSDAY   :
                bluetoothDay = 4;
                break;
            case Calendar.FRIDAY     :
                bluetoothDay = 5;
                break;
            case Calendar.SATURDAY   :
                bluetoothDay = 6;
                break;
            case Calendar.SUNDAY     :
                bluetoothDay = 7;
                break;
        }
        return (byte) bluetoothDay;
    }
}
