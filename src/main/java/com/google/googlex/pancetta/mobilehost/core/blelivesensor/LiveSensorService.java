/*
 * Runs an Android service that reads live sensor data over Bluetooth LE from one or more devices,
 * keeping one device-state object per Bluetooth address. Callers send intents through the static
 * helpers, and onStartCommand dispatches them to start, stop or status handling. After every
 * command, maybeStopSelf drops states that are no longer running and stops the service once none
 * remain. GATT callbacks from the inner discovery context go on to the matching device state only
 * while that state is running. Recorded samples trigger an upload at most once per 15-minute
 * period, and any pending samples are uploaded again on destroy.
 */
package com.google.googlex.pancetta.mobilehost.core.blelivesensor;

import static android.bluetooth.BluetoothAdapter.checkBluetoothAddress;
import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper;
import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.app.AbstractServiceDiscoveryService;
import com.google.android.libraries.bluetoothle.app.BluetoothGattErrorState;
import com.google.android.libraries.bluetoothle.app.BluetoothGattServiceDiscoveryContext;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattCharacteristicWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattDescriptorWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapper;
import com.google.android.libraries.bluetoothle.java.lang.SystemWrapper;
import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorPostService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * The map is keyed by Bluetooth address and holds at most one device state per device. It is
 * shared with the notification helper and the inner discovery context, and the service stops
 * itself once it is empty.
 */
public class LiveSensorService extends AbstractServiceDiscoveryService
  { private final Map<String, LiveSensorServiceDeviceState> deviceStates = new HashMap<String, LiveSensorServiceDeviceState>();

    /**
     * Holds the elapsedRealtime value of the last upload, or of service creation, because onCreate
     * overwrites the initial Long.MIN_VALUE.
     */
    private long previousUploadElapsedRealtime = Long.MIN_VALUE;
    /**
     * Set when samples arrive and cleared by uploadData, so onDestroy uploads only if samples were
     * recorded since the last upload.
     */
    private boolean haveSensorSamplesRecorded;

    /**
     * The factory receives this service in onCreate, which must happen before onStart asks it for
     * any device state.
     */
    @Inject LiveSensorServiceDeviceStateFactory liveSensorServiceDeviceStateFactory;
    @Inject SystemWrapper systemWrapper;
    @Inject SystemClockWrapper systemClockWrapper;
    @Inject EnqueueingLocalBroadcastManager localBroadcastManager;
    @Inject NotificationManagerCompat notificationManager;
    @Inject NotificationHelper notificationHelper;

    /**
     * 15 minutes is 900,000 ms, the minimum gap between uploads triggered by
     * onNewSensorSamplesRecorded.
     */
    private static final long UPLOAD_PERIOD_MILLIS = TimeUnit.MINUTES.toMillis(15);

    private static final String TAG = LiveSensorService.class.getSimpleName();

    // =============================================================================================
    // Intent Actions:
    // =============================================================================================

    public static final String ACTION_READ = "com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorService.ACTION_READ";
    /**
     * Handled only by broadcasting the current statuses; nothing about the devices changes.
     */
    public static final String ACTION_GET_STATUS = "com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorService.ACTION_GET_STATUS";
    /**
     * This is the action of the local broadcast built by sendStatus, sent after changes, on
     * request and once more from onDestroy.
     */
    public static final String ACTION_ON_GET_STATUS = "com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorService.ACTION_ON_GET_STATUS";
    public static final String ACTION_STOP = "com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorService.ACTION_STOP";

    // =============================================================================================
    // Intent Extras:
    // =============================================================================================

    public static final String EXTRA_DEVICE_ADDRESS = "deviceAddress";
    public static final String EXTRA_DEVICE_NAME = "deviceName";
    public static final String EXTRA_DEVICE_FLAGS = "deviceFlags";
    /**
     * Holds an array of LiveSensorServiceStatus, one entry per device state in the map at the time
     * of sending.
     */
    public static final String EXTRA_LIVE_SENSOR_SERVICE_STATUSES = "liveSensorServiceStatuses";

    // =============================================================================================
    // Intent Extra Values:
    // =============================================================================================

    public static final int DEVICE_FLAGS_READ_DEFAULT = 3;
    /**
     * Only the two low bits are valid, so flags with any other bit set are rejected. For example,
     * 4 & ~3 = 4, which is non-zero, so it is rejected, while 0 through 3 pass.
     */
    public static final int DEVICE_FLAGS_READ_MASK = 3;
    /**
     * The same id is used for the foreground notification, for its later updates and for
     * cancelling it in onDestroy.
     */
    private static final int NOTIFICATION_ID = 1;

    // =============================================================================================
    // Static Methods:
    // =============================================================================================

    /** Convenience method to {@link Context#startService(Intent) start} this service for reading
     * sensor data from the specified device.
     *
     * @param context the {@link Context} used to {@link Context#startService(Intent) start} this
     * service
     *
     * @param deviceAddress the target device
     *
     * @param deviceName the name of the target device
     *
     * @param readFlags the type of sensor data to read, using zero or more of the
     * {@link LiveSensorService#DEVICE_FLAGS_READ_MASK} flags.
     */
    public static void startReadSensors(
        Context context,
        String deviceAddress,
        String deviceName,
        int readFlags)
      {
        startOperation(context, ACTION_READ, deviceAddress, deviceName, readFlags);
      }

    /** Convenience method to {@link Context#startService(Intent) start} this service for stopping
     * reading sensor data from the specified device.
     *
     * @param context the {@link Context} used to {@link Context#startService(Intent) start} this
     * service
     *
     * @param deviceAddress the target device
     *
     * @param readFlags the type of sensor data to stop reading, using zero or more of the {@link
     * LiveSensorService#DEVICE_FLAGS_READ_MASK} flags
     */
    public static void stopReadSensors(Context context, String deviceAddress, int readFlags)
      {
        // A stop needs no device name, so null is put in that extra.
        startOperation(context, ACTION_STOP, deviceAddress, null, readFlags);
      }

    private static void startOperation(Context context,
        String action, String deviceAddress, String deviceName, int deviceFlags)
      {
        // Rejects a malformed address here by throwing IllegalArgumentException before any intent
        // is sent. The service validates it again on receipt but only logs it there.
        checkArgument(checkBluetoothAddress(deviceAddress),
            "Invalid Bluetooth Address: %s=[%s]", EXTRA_DEVICE_ADDRESS, deviceAddress);
        Intent intent = newLiveSensorServiceIntent(context)
            .setAction(action)
            .putExtra(EXTRA_DEVICE_ADDRESS, deviceAddress)
            .putExtra(EXTRA_DEVICE_NAME, deviceName)
            .putExtra(EXTRA_DEVICE_FLAGS, deviceFlags);
        ComponentName componentName = context.startService(intent);
        // startService returns null when the service component could not be found or started.
        checkNotNull(componentName); // Throws NullPointerException if the service could not be started.
      }

    public static boolean stopService(Context context)
      {
        Intent intent = newLiveSensorServiceIntent(context);
        // Stops the service whether or not any device states are still running, and onDestroy then
        // tears them down.
        boolean stopped = context.stopService(intent);
        Log.vfmt(TAG, "stopService: stopped=%s", stopped);
        return stopped;
      }

    // =============================================================================================
    // Lifecycle Callbacks:
    // =============================================================================================

    @Override
    public void onCreate()
      {
        super.onCreate();
        Log.v(TAG, "onCreate");
        // Gives the factory its back-reference before any device state can be created.
        liveSensorServiceDeviceStateFactory.setLiveSensorService(this);
        // Starts the upload period at creation, so the first sample-triggered upload comes at
        // least 15 minutes after the service starts.
        previousUploadElapsedRealtime = systemClockWrapper.elapsedRealtime();
        haveSensorSamplesRecorded = false;
        // The helper is handed the deviceStates map itself, so the notifications it builds can
        // reflect the current devices.
        notificationHelper.init(this, deviceStates);
      }

    @Override
    public void onDestroy()
      {
        Log.v(TAG, "onDestroy");
        notificationManager.cancel(NOTIFICATION_ID);
        // Each state is destroyed before the map is cleared, so no state outlives the service.
        for (LiveSensorServiceDeviceState deviceState : deviceStates.values())
            deviceState.destroy();
        deviceStates.clear();
        // Flushes samples recorded since the last upload, because the periodic check in
        // onNewSensorSamplesRecorded will not run again.
        if (haveSensorSamplesRecorded)
            uploadData(systemClockWrapper.elapsedRealtime());
        // The map is empty by now, so listeners receive an empty status array that tells them no
        // device is active.
        sendStatus();
        super.onDestroy();
      }

    @Override protected BluetoothGattServiceDiscoveryContext getServiceDiscoveryContext()
      {
        // A fresh context instance is created each time the base class asks for one.
        return new ServiceDiscoveryContext();
      }

    @Override
    public int onStartCommand(Intent intent, int startFlags, int startId)
      {
        String action = intent.getAction();
        if (ACTION_READ.equals(action))
          {
            onStart(intent);
          }
        else if (ACTION_GET_STATUS.equals(action))
          {
            onGetStatus();
          }
        else if (ACTION_STOP.equals(action))
          {
            onStop(intent);
          }
        else
          {
            Log.wfmt(TAG, "Ignoring unknown intent: action=[%s]", action);
          }
        // Runs after every action, including rejected and unknown ones. A GET_STATUS with no
        // devices therefore broadcasts an empty status and then stops the service.
        if (maybeStopSelf())
          Log.i(TAG, "No running FSMs; stopping");
        // If the system kills the process, the service is not recreated just to receive a null
        // intent.
        return START_NOT_STICKY;
      }

    private void onStart(Intent intent)
      {
        String deviceAddress = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
        // Unlike startOperation, a bad address here is only logged and the intent is dropped.
        if (!checkBluetoothAddress(deviceAddress))
          {
            Log.wfmt(TAG, "Illegal argument: %s=[%s]", EXTRA_DEVICE_ADDRESS, deviceAddress);
            return;
          }
        int readFlags = intent.getIntExtra(EXTRA_DEVICE_FLAGS, DEVICE_FLAGS_READ_DEFAULT);
        // The flags extra must be present explicitly, because the default is never used to accept
        // an intent, and it must fit the mask. When this is the first device, the service goes
        // foreground before the state is added, because startForeground requires an empty map.
        if (!intent.hasExtra(EXTRA_DEVICE_FLAGS)||
            ((readFlags & ~ DEVICE_FLAGS_READ_MASK) != 0))
          {
            Log.wfmt(TAG, "Bad %s argument: intent=[%s], flags=%x", EXTRA_DEVICE_FLAGS, intent, readFlags);
            return;
          }
        else if (deviceStates.isEmpty()) // First
          startForeground();
        // An existing state for the address is reused, so a device name in a later intent is
        // ignored.
        LiveSensorServiceDeviceState deviceState = deviceStates.get(deviceAddress);
        if (deviceState == null)
          {
            String deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME);
            deviceState =
                liveSensorServiceDeviceStateFactory.getLiveSensorServiceDeviceState(
                    deviceAddress, deviceName);
            // Dependencies are injected into the new state before it is stored and started.
            getObjectGraph()
                .inject(deviceState);
            deviceStates.put(deviceAddress, deviceState);
          }
        // Called for new and existing states alike, so a second READ for the same device passes
        // its flags to the running state.
        deviceState.startFsm(readFlags);
        sendStatusAndShowNotification();
      }

    private void onGetStatus()
      {
        sendStatus();
      }

    private void onStop(Intent intent)
      {
        String deviceAddress = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
        if (!checkBluetoothAddress(deviceAddress))
          {
            Log.wfmt(TAG, "Illegal argument: %s=[%s]", EXTRA_DEVICE_ADDRESS, deviceAddress);
            return;
          }
        int readFlags = intent.getIntExtra(EXTRA_DEVICE_FLAGS, DEVICE_FLAGS_READ_DEFAULT);
        if (!intent.hasExtra(EXTRA_DEVICE_FLAGS)||
            ((readFlags & ~ DEVICE_FLAGS_READ_MASK) != 0))
          {
            Log.wfmt(TAG, "Bad %s argument: intent=[%s], flags=%x", EXTRA_DEVICE_FLAGS, intent, readFlags);
            return;
          }
        // An unknown address is ignored; maybeStopSelf still runs afterwards in onStartCommand.
        LiveSensorServiceDeviceState deviceState = deviceStates.get(deviceAddress);
        if (deviceState == null)
            return;
        // If this leaves the state not running, the maybeStopSelf call that follows in
        // onStartCommand removes it and refreshes status and notification.
        deviceState.stop(readFlags);
      }

    /**
     * Passes the error to the state and removes the state if it stopped running. No status is
     * broadcast here, so the change shows only in a later status broadcast.
     */
    private void onError(String deviceAddress, LiveSensorServiceDeviceState deviceState, BluetoothGattErrorState gattErrorState)
      {
        Log.wfmt(TAG, "onError: deviceAddress=[%s] fsm=[%s] gattErrorState=[%s]",
              deviceAddress, deviceState.fsm, gattErrorState);
        deviceState.onError(gattErrorState);
        if (!deviceState.isRunning())
            deviceStates.remove(deviceAddress);
      }

    /**
     * Uploads only when strictly more than 15 minutes have passed. Example: previous 1,000,000 and
     * now 1,900,000 gives 1,900,000 < 1,900,000, which is false, so no upload; at 1,900,001 the
     * upload starts.
     */
    public void onNewSensorSamplesRecorded()
      {
        haveSensorSamplesRecorded = true;
        long nowElapsedRealtime = systemClockWrapper.elapsedRealtime();
        if (previousUploadElapsedRealtime + UPLOAD_PERIOD_MILLIS < nowElapsedRealtime)
            uploadData(nowElapsedRealtime);
      }

    /**
     * Starts the upload service and then resets both the period timer and the pending flag, so
     * samples arriving later start a new period.
     */
    private void uploadData(long nowElapsedRealtime)
      {
        SensorPostService.startRead(this);
        previousUploadElapsedRealtime = nowElapsedRealtime;
        haveSensorSamplesRecorded = false;
      }

    void sendStatusAndShowNotification()
      {
        sendStatus();
        showNotification();
      }

    void sendStatus()
      {
        // The array is sized to the map, and its order follows HashMap iteration, so callers
        // should not rely on entry order.
        LiveSensorServiceStatus[] liveSensorServiceStatuses = new LiveSensorServiceStatus[deviceStates.size()];
        int n = 0;
        for (LiveSensorServiceDeviceState deviceState : deviceStates.values())
          {
            liveSensorServiceStatuses[n++] = deviceState.getServiceStatus();
          }
        Intent onGetStatus = new Intent(ACTION_ON_GET_STATUS);
        onGetStatus.putExtra(EXTRA_LIVE_SENSOR_SERVICE_STATUSES, liveSensorServiceStatuses);
        localBroadcastManager.sendBroadcast(onGetStatus);
      }

    private void startForeground()
      {
        // Guards the first-device path in onStart, which calls this only while the map is still
        // empty.
        checkState(deviceStates.isEmpty(), "This method should only be called once");
        // The notification uses wall-clock time, while upload timing uses elapsedRealtime.
        long nowMillis = systemWrapper.currentTimeMillis();
        Notification notification = notificationHelper.getNotification(nowMillis);
        startForeground(NOTIFICATION_ID, notification);
      }

    void showNotification()
      {
        long nowMillis = systemWrapper.currentTimeMillis();
        Notification notification = notificationHelper.getNotification(nowMillis);
        // Posting with the foreground notification's id replaces its content rather than adding a
        // second notification.
        notificationManager.notify(NOTIFICATION_ID, notification);
      }

    /**
     * Returns true only when stopSelf was called because no device states remain.
     */
    boolean maybeStopSelf()
      {
        boolean changed = false;
        // The iterator's remove is used so that entries can be dropped during the loop without a
        // ConcurrentModificationException.
        for (Iterator<Entry<String, LiveSensorServiceDeviceState>> iter =
                deviceStates.entrySet().iterator();
                iter.hasNext();)
          {
            Entry<String, LiveSensorServiceDeviceState> me = iter.next();
            if (!me.getValue().isRunning())
              {
                iter.remove();
                changed = true;
              }
          }
        // Status and notification are refreshed only if some state was removed.
        if (changed)
            sendStatusAndShowNotification();
        boolean selfStopped;
        if (!deviceStates.isEmpty())
          {
            selfStopped = false;
          }
        else
          {
            stopSelf(); // Stop this Service
            selfStopped = true;
          }
        return selfStopped;
      }

    // =============================================================================================
    // Other Methods:
    // =============================================================================================

    private static Intent newLiveSensorServiceIntent(Context context)
      {
        return new Intent(context, LiveSensorService.class);
      }

    /**
     * A failed connection attempt is treated as an error for every device state, not only for the
     * device at this address.
     */
    void connectGatt(String deviceAddress)
      {
        BluetoothGattErrorState gattErrorState = discoveryContext.connectGatt(deviceAddress);
        if (!gattErrorState.isOk())
            onConnectGattError(gattErrorState);
      }

    private void onConnectGattError(BluetoothGattErrorState gattErrorState)
      {
        checkNotNull(gattErrorState);
        // Make copy of elements for case deviceStates is modified during iteration:
        List<Entry<String, LiveSensorServiceDeviceState>> deviceStateElems =
          new ArrayList<Entry<String, LiveSensorServiceDeviceState>>(deviceStates.entrySet());
        // onError may remove stopped states from deviceStates, which is why the loop walks the
        // copy.
        for (Entry<String, LiveSensorServiceDeviceState> me : deviceStateElems)
          {
            String deviceStateDeviceAddress = me.getKey();
            LiveSensorServiceDeviceState deviceState = me.getValue();
            onError(deviceStateDeviceAddress, deviceState, gattErrorState);
          }
      }

    /**
     * Wraps the base discovery context so that callbacks reach the base handling and then a device
     * state only for addresses whose state exists and is running.
     */
    private class ServiceDiscoveryContext extends BluetoothGattServiceDiscoveryContext
      {
        // =============================================================================================
        // Constructor:
        // =============================================================================================

        private ServiceDiscoveryContext()
          {
            // Passes this service, its adapter wrapper and its clock wrapper to the base context,
            // along with the value 1.
            super(LiveSensorService.this, LiveSensorService.this.adapterWrapper, LiveSensorService.this.systemClockWrapper, 1);
          }

        // =============================================================================================
        // Other Methods:
        // =============================================================================================

        private boolean acceptCharacteristic(
            BluetoothGattWrapper gattWrapper, BluetoothGattCharacteristicWrapper characteristicWrapper)
          {
            // An address with no state yields false, and otherwise the state decides whether it
            // wants this characteristic.
            LiveSensorServiceDeviceState deviceState = deviceStates.get(gattWrapper.getAddress());
            return deviceState != null && deviceState.acceptCharacteristic(characteristicWrapper);
          }

        private boolean acceptDescriptor(
            BluetoothGattWrapper gattWrapper, BluetoothGattDescriptorWrapper descriptorWrapper)
          {
            LiveSensorServiceDeviceState deviceState = deviceStates.get(gattWrapper.getAddress());
            return deviceState != null && deviceState.acceptDescriptor(descriptorWrapper);
          }

        @Override
        protected boolean onDescriptorWrite(BluetoothGattWrapper gattWrapper, BluetoothGattDescriptorWrapper descriptorWrapper, int status)
          {
            boolean descriptorWriteFinished;
            // Callbacks for inactive devices or unwanted descriptors are reported as finished and
            // not passed to the base class.
            if (!acceptGattWrapper(gattWrapper) ||
                !acceptDescriptor(gattWrapper, descriptorWrapper))
                descriptorWriteFinished = true;
            else
                descriptorWriteFinished = super.onDescriptorWrite(gattWrapper, descriptorWrapper, status);
            return descriptorWriteFinished;
          }

        @Override
        protected boolean onDescriptorWriteOk(BluetoothGattWrapper gattWrapper, BluetoothGattDescriptorWrapper descriptorWrapper)
          {
            boolean descriptorWriteFinished;
            // When the base class has not finished the write, the device state is told about the
            // descriptor first and the state machine then advances.
            if (super.onDescriptorWriteOk(gattWrapper, descriptorWrapper))
              {
                descriptorWriteFinished = true;
              }
            else
              {
                onDescriptorWritten(gattWrapper, descriptorWrapper);
                descriptorWriteFinished = gattFsm(gattWrapper);
              }
            return descriptorWriteFinished;
          }

        private void onDescriptorWritten(
            BluetoothGattWrapper gattWrapper,
            BluetoothGattDescriptorWrapper descriptorWrapper)
          {
            String deviceAddress = gattWrapper.getAddress();
            LiveSensorServiceDeviceState deviceState = deviceStates.get(deviceAddress);
            if (deviceState != null)
                deviceState.onDescriptorWritten(descriptorWrapper);
          }

        @Override
        protected boolean onCharacteristicRead(BluetoothGattWrapper gattWrapper, BluetoothGattCharacteristicWrapper characteristicWrapper, int status)
          {
            boolean characteristicReadFinished;
            // Reads for inactive devices or unwanted characteristics are reported as finished and
            // skipped.
            if (!acceptGattWrapper(gattWrapper)||
                !acceptCharacteristic(gattWrapper, characteristicWrapper))
                characteristicReadFinished = true;
            else
                characteristicReadFinished = super.onCharacteristicRead(gattWrapper, characteristicWrapper, status);
            return characteristicReadFinished;
          }

        @Override
        protected boolean onCharacteristicReadOk(BluetoothGattWrapper gattWrapper, BluetoothGattCharacteristicWrapper characteristicWrapper)
          {
            boolean characteristicReadFinished;
            // When the base class has not finished, the read value goes to the device state before
            // the state machine takes its next step.
            if (super.onCharacteristicReadOk(gattWrapper, characteristicWrapper))
              {
                characteristicReadFinished = true;
              }
            else
              {
                onCharacteristicReadOrNotify(gattWrapper, characteristicWrapper);
                characteristicReadFinished = gattFsm(gattWrapper);
              }
            return characteristicReadFinished;
          }

        @Override
        protected boolean onCharacteristicChanged(
            BluetoothGattWrapper gattWrapper,
            BluetoothGattCharacteristicWrapper characteristicWrapper)
          {
            boolean characteristicChangeFinished;
            // Notifications are filtered like reads, then the base class gets the first chance to
            // finish handling them.
            if (!acceptGattWrapper(gattWrapper)||
                !acceptCharacteristic(gattWrapper, characteristicWrapper))
              {
                characteristicChangeFinished = true;
              }
            else if (super.onCharacteristicChanged(gattWrapper, characteristicWrapper))
              {
                characteristicChangeFinished = true;
              }
            else
              {
                onCharacteristicReadOrNotify(gattWrapper, characteristicWrapper);
                characteristicChangeFinished = gattFsm(gattWrapper);
              }
            return characteristicChangeFinished;
          }

        private void onCharacteristicReadOrNotify(
            BluetoothGattWrapper gattWrapper,
            BluetoothGattCharacteristicWrapper characteristicWrapper)
          {
            String deviceAddress = gattWrapper.getAddress();
            LiveSensorServiceDeviceState deviceState = deviceStates.get(deviceAddress);
            // Both reads and notifications reach the device state through the same
            // onDataCharacteristicChanged call.
            if (deviceState != null)
                deviceState.onDataCharacteristicChanged(characteristicWrapper);
          }

        @Override
        protected boolean gattFsm(BluetoothGattWrapper gattWrapper)
          {
            boolean gattFsmFinished;
            if (!acceptGattWrapper(gattWrapper))
              {
                // Device is unknown or no longer running
                gattFsmFinished = true;
              }
            else if (super.gattFsm(gattWrapper))
              {
                gattFsmFinished = true;
              }
            else
              {
                // When the base class has not finished, the device state chooses the next step; a
                // missing state yields false.
                LiveSensorServiceDeviceState deviceState = deviceStates.get(gattWrapper.getAddress());
                gattFsmFinished = deviceState != null
                    ? deviceState.deviceGattFsm(gattWrapper) : false;
              }
            return gattFsmFinished;
          }

        @Override
        protected boolean gattFsmError(BluetoothGattWrapper gattWrapper, BluetoothGattErrorState gattErrorState)
          {
            boolean gattFsmErrorFinished;
            // This method returns true on every path, whether or not the error was passed on.
            gattFsmErrorFinished = true;
            // The error reaches onError only for a running device and only when the base class did
            // not handle it; onError may then remove the state.
            if (acceptGattWrapper(gattWrapper) && !super.gattFsmError(gattWrapper, gattErrorState))
              {
                String deviceAddress = gattWrapper.getAddress();
                LiveSensorServiceDeviceState deviceState =
                    deviceStates.get(deviceAddress);
                if (deviceState != null)
                  LiveSensorService.this.onError(deviceAddress, deviceState, gattErrorState);
              }
            return gattFsmErrorFinished;
          }
          
        @Override
        protected void postRetryConnectGatt(String deviceAddress, long delayMillis)
          {
        	// A retry is scheduled only while the device's state is still running; otherwise it is
        	// dropped.
        	if (acceptDeviceAddress(deviceAddress))
        		super.postRetryConnectGatt(deviceAddress, delayMillis);
          }

        // =============================================================================================
        // Private Methods:
        // =============================================================================================

        private boolean acceptGattWrapper(BluetoothGattWrapper gattWrapper)
          {
            String deviceAddress = gattWrapper.getAddress();
            return acceptDeviceAddress(deviceAddress);
          }

        private boolean acceptDeviceAddress(String deviceAddress)
          {
            LiveSensorServiceDeviceState deviceState =
                deviceStates.get(deviceAddress);
            // This is the single check behind every filter above: the state must exist and report
            // itself as running.
            return deviceState != null && deviceState.isRunning();
          }

      }
  }
