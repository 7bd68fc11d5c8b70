/*
 * Connects to a scanned BLE device over GATT, reads its device-information strings through the
 * inherited context, and classifies the device as Capicola or heart-rate before reporting to a
 * Listener. connectGatt moves an internal state machine from UNKNOWN to INIT, the inherited GATT
 * callbacks drive status updates, and gattFsmComplete builds the DiscoveredBleDevice and moves the
 * state to OK. A Capicola device is handed to a child
 * SetupCompletionServiceCapicolaDiscoveryContext, whose callbacks are forwarded through this
 * class; a heart-rate device succeeds at once, and any other device fails. A GATT error either
 * schedules a retry that calls connectGatt again with the stored scan record or is reported as a
 * failure, and close tears down the child and the GATT connection and returns to UNKNOWN.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.completion;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static java.lang.annotation.RetentionPolicy.SOURCE;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.StringRes;

import com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper;
import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.app.BluetoothGattErrorState;
import com.google.android.libraries.bluetoothle.app.Fsm;
import com.google.android.libraries.bluetoothle.bluetooth.BluetoothScanRecord;
import com.google.android.libraries.bluetoothle.bluetooth.assignednumbers.BluetoothUuids;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattCharacteristicWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperCallbackManager;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperRequestObserverManager;
import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;
import com.google.googlex.pancetta.mobilehost.core.assignednumbers.PancettaUuids;
import com.google.googlex.pancetta.mobilehost.core.deviceinformation.DeviceInformationServiceContext;
import com.google.googlex.pancetta.mobilehost.core.model.DiscoveredBleDevice;
import com.google.googlex.pancetta.mobilehost.core.model.LeScanRecord;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.R;

import java.lang.annotation.Retention;
import java.util.UUID;

/**
 * Discovers the services of a device during setup completion.
 */
public class SetupCompletionServiceDiscoveryContext extends DeviceInformationServiceContext
    implements SetupCompletionServiceCapicolaDiscoveryContext.Listener {

  /**
   * Source-only int enum that limits what getDiscoveredBleDeviceType returns to the two constants
   * below.
   */
  @Retention(SOURCE)
  @IntDef({
      DISCOVERED_BLE_DEVICE_TYPE_PRISTINE_CAPICOLA,
      DISCOVERED_BLE_DEVICE_TYPE_HEART_DEVICE,
  })
  @interface DiscoveredBleDeviceType {}

  private static final int DISCOVERED_BLE_DEVICE_TYPE_PRISTINE_CAPICOLA = 1;
  private static final int DISCOVERED_BLE_DEVICE_TYPE_HEART_DEVICE = 2;

  /**
   * States of fsm: UNKNOWN before connectGatt and after close, INIT while device information is
   * read, and OK once the device has been built and classified.
   */
  private static final int STATE_UNKNOWN = 0;
  private static final int STATE_INIT = 1;
  private static final int STATE_OK = 2;

  private static final String TAG = SetupCompletionServiceDiscoveryContext.class.getSimpleName();

  /**
   * Set only in gattFsmComplete, for Capicola or heart-rate devices; it stays 0 for a device
   * matching neither, yet the getter still returns it because the state is already OK.
   */
  private int discoveredBleDeviceType;

  /**
   * Externally-facing callbacks.
   */
  public interface Listener {

    void onSetupCompletionServiceDiscoveryContextStatus(
        SetupCompletionServiceDiscoveryContext serviceDiscoveryContext, String status);

    void onSetupCompletionServiceDiscoveryContextFailed(
        SetupCompletionServiceDiscoveryContext serviceDiscoveryContext,
        BluetoothGattErrorState gattErrorState);

    void onSetupCompletionServiceDiscoveryContextOk(
        SetupCompletionServiceDiscoveryContext serviceDiscoveryContext);
  }

  /**
   * Receives every status, failure and OK event, including events forwarded from the Capicola
   * child.
   */
  protected final Listener listener;

  private final Fsm fsm = new Fsm(STATE_UNKNOWN);

  /**
   * Stored on the first connectGatt call and then used for retries, address filtering and closing;
   * null before that.
   */
  protected BluetoothScanRecord bluetoothScanRecord;
  protected DiscoveredBleDevice discoveredBleDevice;

  private final EnqueueingLocalBroadcastManager localBroadcastManager;
  private final BluetoothGattWrapperRequestObserverManager gattWrapperRequestObserverManager;
  private final BluetoothGattWrapperCallbackManager gattWrapperCallbackManager;

  /**
   * Non-null only from Capicola classification until close; its callbacks count only while they
   * come from this exact instance.
   */
  private SetupCompletionServiceCapicolaDiscoveryContext capicolaDiscoveryContext;

  protected SetupCompletionServiceDiscoveryContext(
      Context context,
      BluetoothAdapterWrapper adapterWrapper,
      SystemClockWrapper systemClockWrapper,

      EnqueueingLocalBroadcastManager localBroadcastManager,
      BluetoothGattWrapperRequestObserverManager gattWrapperRequestObserverManager,
      BluetoothGattWrapperCallbackManager gattWrapperCallbackManager,

      Listener listener) {

    super(context, adapterWrapper, systemClockWrapper);

    this.localBroadcastManager = checkNotNull(localBroadcastManager);

    this.gattWrapperRequestObserverManager = checkNotNull(gattWrapperRequestObserverManager);
    this.gattWrapperCallbackManager = checkNotNull(gattWrapperCallbackManager);

    this.listener = checkNotNull(listener);
  }

  /**
   * Only the first call from UNKNOWN stores the scan record; later calls, such as retries, do not
   * store their argument and reconnect to the stored address, returning the inherited connect
   * result for the caller to check with isOk.
   */
  BluetoothGattErrorState connectGatt(BluetoothScanRecord bluetoothScanRecord) {

    if (fsm.is(STATE_UNKNOWN)) {
      fsm.set(STATE_INIT);
      this.bluetoothScanRecord = checkNotNull(bluetoothScanRecord);
    }

    status(R.string.normal_ble_status_connecting);

    return connectGatt(this.bluetoothScanRecord.getDeviceAddress());
  }

  /**
   * Destroys the child first so its late callbacks no longer match capicolaDiscoveryContext, then
   * closes GATT and reports closed only if connectGatt ran, and resets to UNKNOWN before the
   * inherited close.
   */
  @Override protected void close() {

    if (capicolaDiscoveryContext != null) {
      capicolaDiscoveryContext.onDestroy();
      capicolaDiscoveryContext = null;
    }

    if (!fsm.is(STATE_UNKNOWN)) {
      // bluetoothScanRecord is non-null here because leaving UNKNOWN happens only in connectGatt,
      // which stores it.
      BluetoothGattWrapper gattWrapper = getGattWrapper(bluetoothScanRecord.getDeviceAddress());
      if (gattWrapper != null) {
        gattWrapper.close();
      }
      status(R.string.normal_ble_status_closed);
      fsm.set(STATE_UNKNOWN);
    }

    super.close();
  }

  protected DiscoveredBleDevice getDiscoveredBleDevice() throws IllegalStateException {

    // Throws IllegalStateException unless gattFsmComplete has already reached OK.
    fsm.checkState(STATE_OK);

    return discoveredBleDevice;
  }

  @DiscoveredBleDeviceType int getDiscoveredBleDeviceType() {
    fsm.checkState(STATE_OK);

    return discoveredBleDeviceType;
  }

  /**
   * Status is emitted only while device information is being read, and only for the connection to
   * the stored device address.
   */
  @Override protected void onDiscoveringServices(BluetoothGattWrapper gattWrapper) {
    super.onDiscoveringServices(gattWrapper);

    if (fsm.is(STATE_INIT) && acceptGattWrapper(gattWrapper)) {
      status(R.string.normal_ble_status_discovering);
    }
  }

  @Override protected void onReadingCharacteristic(
      BluetoothGattWrapper gattWrapper, BluetoothGattCharacteristicWrapper characteristicWrapper) {

    super.onReadingCharacteristic(gattWrapper, characteristicWrapper);

    if (fsm.is(STATE_INIT) && acceptGattWrapper(gattWrapper)) {
      status(R.string.normal_ble_status_reading);
    }
  }

  /**
   * Returns true when the inherited context or this class handled completion; false means
   * completion arrived outside INIT, for example after OK or after close.
   */
  @Override protected boolean gattFsmComplete(BluetoothGattWrapper gattWrapper) {

    if (super.gattFsmComplete(gattWrapper)) {
      // Nothing to do.
      return true;

    } else if (fsm.is(STATE_INIT)) {

      discoveredBleDevice = DiscoveredBleDevice.fromBluetoothScanRecord(
          bluetoothScanRecord,
          manufacturerNameString, modelNumberString, serialNumberString, hardwareRevisionString,
          firmwareRevisionString, softwareRevisionString, systemId);

      // OK is entered before classification, so the getters already work inside the listener
      // callbacks below, and a later completion falls through to the final false branch.
      fsm.set(STATE_OK);

      LeScanRecord leScan = new LeScanRecord(bluetoothScanRecord.getScanRecord());

      // Pancetta control service (0x1101).
      UUID pancettaControlServiceUuid =
          PancettaUuids.newUuid16(4353L);

      // Pancetta admin service (0x1100).
      UUID pancettaAdminServiceUuid =
          PancettaUuids.newUuid16(4352L);

      // A device counts as Capicola if its advertisement says so or if its GATT services include
      // either Pancetta service; when the scan record matches, no service lookup runs.
      if (leScan.isCapicolaDevice() ||
          (null != gattWrapper.getService(pancettaControlServiceUuid)) ||
          (null != gattWrapper.getService(pancettaAdminServiceUuid))) {

        discoveredBleDeviceType = DISCOVERED_BLE_DEVICE_TYPE_PRISTINE_CAPICOLA;

        // Hand the rest of the discovery over to a Capicola-specific context.
        capicolaDiscoveryContext = new SetupCompletionServiceCapicolaDiscoveryContext(
            context,
            adapterWrapper,
            systemClockWrapper,

            localBroadcastManager,
            bluetoothScanRecord,
            discoveredBleDevice,
            gattWrapperRequestObserverManager,
            gattWrapperCallbackManager,

            this);

        // The child is seeded with the device-information strings already read here before
        // onCreate and connectGatt; its results come back through the three Capicola listener
        // methods below.
        capicolaDiscoveryContext.init(
            manufacturerNameString,
            modelNumberString,
            serialNumberString,
            hardwareRevisionString,
            firmwareRevisionString,
            softwareRevisionString,
            systemId);
        capicolaDiscoveryContext.onCreate();
        capicolaDiscoveryContext.connectGatt();

      } else {

        // Heart Rate service (0x180D).
        if (leScan.isHrmDevice() || gattWrapper.getService(BluetoothUuids.newUuid16(6157L)) != null) {
          discoveredBleDeviceType = DISCOVERED_BLE_DEVICE_TYPE_HEART_DEVICE;
          discoveredBleDevice = DiscoveredBleDevice.fromBluetoothScanRecord(
              bluetoothScanRecord,
              manufacturerNameString, modelNumberString, serialNumberString, hardwareRevisionString,
              firmwareRevisionString, softwareRevisionString, systemId);
          listener.onSetupCompletionServiceDiscoveryContextOk(this);
        } else {
          BluetoothGattErrorState gattErrorState = new BluetoothGattErrorState(
              40,
              BluetoothGatt.GATT_FAILURE);
          listener.onSetupCompletionServiceDiscoveryContextFailed(this, gattErrorState);
        }

      }
      return true;

    } else {
      return false;
    }
  }

  /**
   * Always reports the error as handled; errors the inherited context does not consume go to the
   * retry-or-fail logic.
   */
  @Override protected boolean gattFsmError(
      BluetoothGattWrapper gattWrapper, BluetoothGattErrorState gattErrorState) {

    if (super.gattFsmError(gattWrapper, gattErrorState)) {
      // Nothing to do.
    } else {
      onGattErrorState(gattWrapper, gattErrorState);
    }
    return true;
  }

  /**
   * Limits callbacks to the device stored by connectGatt, so it requires connectGatt to have run
   * first.
   */
  @Override protected boolean acceptGattWrapper(BluetoothGattWrapper gattWrapper) {
    return gattWrapper.getAddress().equals(bluetoothScanRecord.getDeviceAddress());
  }

  /**
   * Resolves the string resource with the inherited context, then logs it and forwards it to the
   * listener.
   */
  private void status(@StringRes int resId) {
    status(context.getString(resId));
  }

  private void status(String status) {
    Log.ifmt(TAG, "status: %s", status);
    listener.onSetupCompletionServiceDiscoveryContextStatus(this, status);
  }

  private void onGattErrorState(
      BluetoothGattWrapper gattWrapper, BluetoothGattErrorState gattErrorState) {
    onGattErrorState(gattWrapper.getAddress(), gattErrorState, gattWrapper);
  }

  /**
   * gattWrapper is null when the error comes from an immediate reconnect failure in
   * retryConnectGatt; the inherited shouldRetryConnectGatt decides whether to retry, with the
   * delay taken from getRetryDelayMillis.
   */
  private void onGattErrorState(
      String bluetoothAddress, BluetoothGattErrorState gattErrorState,
      BluetoothGattWrapper gattWrapper) {

    if (shouldRetryConnectGatt(
        bluetoothAddress, gattErrorState.getGattFsmError(), gattWrapper)) {
      Log.ifmt(TAG, "onGattErrorState: gattErrorState=[%s] (retrying)", gattErrorState);
      postRetryConnectGatt(bluetoothAddress, getRetryDelayMillis(gattErrorState));

    } else {
      Log.wfmt(TAG, "onGattErrorState: gattErrorState=[%s]", gattErrorState);
      listener.onSetupCompletionServiceDiscoveryContextFailed(this, gattErrorState);
    }
  }

  @Override protected void postRetryConnectGatt(String bluetoothAddress, long retryDelayMillis) {
    super.postRetryConnectGatt(bluetoothAddress, retryDelayMillis);

    status(R.string.normal_setup_completion_status_retrying);
  }

  /**
   * Rejects any address but the stored device's, then reuses connectGatt, which in INIT keeps the
   * stored record; an immediate connect failure goes back through retry-or-fail with no wrapper.
   */
  @Override protected void retryConnectGatt(String bluetoothAddress) {

    checkArgument(
        bluetoothScanRecord.getDeviceAddress().equals(bluetoothAddress),
        "bluetoothScanRecord=[%s] deviceAddress=[%s]", bluetoothScanRecord, bluetoothAddress);

    BluetoothGattErrorState gattErrorState = connectGatt(bluetoothScanRecord);
    if (!gattErrorState.isOk()) {
      onGattErrorState(bluetoothAddress, gattErrorState, null);
    }
  }

  /**
   * Forwards only events from the current child, so a child destroyed by close cannot reach the
   * listener; the status passes on unchanged with this context as its source.
   */
  @Override public void onSetupCompletionServiceCapicolaDiscoveryContextStatus(
      SetupCompletionServiceCapicolaDiscoveryContext serviceDiscoveryContext, String status) {

    if (serviceDiscoveryContext == capicolaDiscoveryContext) {
      listener.onSetupCompletionServiceDiscoveryContextStatus(this, status);
    }
  }

  @Override public void onSetupCompletionServiceCapicolaDiscoveryContextFailed(
      SetupCompletionServiceCapicolaDiscoveryContext serviceDiscoveryContext,
      BluetoothGattErrorState gattErrorState) {

    if (serviceDiscoveryContext == capicolaDiscoveryContext) {
      listener.onSetupCompletionServiceDiscoveryContextFailed(this, gattErrorState);
    }
  }

  @Override public void onSetupCompletionServiceCapicolaDiscoveryContextOk(
      SetupCompletionServiceCapicolaDiscoveryContext serviceDiscoveryContext) {

    if (serviceDiscoveryContext == capicolaDiscoveryContext) {
      listener.onSetupCompletionServiceDiscoveryContextOk(this);
    }
  }
}
