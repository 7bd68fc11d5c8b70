/*
 * Reads the Device Information service over GATT, one characteristic per step, into protected
 * fields that subclasses can use. Each field starts as a private sentinel meaning not yet read,
 * and becomes a value or null (absent) as gattFsm works through them in a fixed order. gattFsm
 * issues at most one read per call, and each successful read comes back through
 * onCharacteristicReadOk, which stores the value and calls gattFsm again. Every callback first
 * asks acceptGattWrapper whether the connection belongs to this context. init can preset fields so
 * their reads are skipped, and close resets them for the next session.
 */
package com.google.googlex.pancetta.mobilehost.core.deviceinformation;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.ParcelUuid;

import com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper;
import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.app.BluetoothGattErrorState;
import com.google.android.libraries.bluetoothle.app.BluetoothGattServiceDiscoveryContext;
import com.google.android.libraries.bluetoothle.bluetooth.assignednumbers.BluetoothUuids;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattCharacteristicWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapper;

import java.util.UUID;

public abstract class DeviceInformationServiceContext
    extends BluetoothGattServiceDiscoveryContext {

  // Assigned numbers of the Device Information service and its characteristics.
  private static final int DEVICE_INFORMATION_SERVICE_UUID16 = 0x180A;
  private static final int SYSTEM_ID_CHAR_UUID16 = 0x2A23;
  private static final int MODEL_NUMBER_STRING_CHAR_UUID16 = 0x2A24;
  private static final int SERIAL_NUMBER_STRING_CHAR_UUID16 = 0x2A25;
  private static final int FIRMWARE_REVISION_STRING_CHAR_UUID16 = 0x2A26;
  private static final int HARDWARE_REVISION_STRING_CHAR_UUID16 = 0x2A27;
  private static final int SOFTWARE_REVISION_STRING_CHAR_UUID16 = 0x2A28;
  private static final int MANUFACTURER_NAME_STRING_CHAR_UUID16 = 0x2A29;
  
  // Compared by identity, so a distinct instance is used on purpose.
  private static final String UNKNOWN_STRING_SENTINEL = new String("[[UNKNOWN]]");
  /**
   * Checked by reference in gattFsm, so any other array, even an empty one, counts as a known
   * System ID.
   */
  private static final byte[] UNKNOWN_BYTES_SENTINEL = new byte[0];
  
  /**
   * Used as the log tag, so it shows the concrete subclass name.
   */
  private final String tag = getClass().getSimpleName();

  private final UUID serviceUuid =
      BluetoothUuids.newUuid16(DEVICE_INFORMATION_SERVICE_UUID16);

  /**
   * Each field holds its sentinel until resolved, then a value read from the device (or preset by
   * init), or null when the service or characteristic is missing.
   */
  protected String manufacturerNameString = UNKNOWN_STRING_SENTINEL;
  protected String modelNumberString = UNKNOWN_STRING_SENTINEL;
  protected String serialNumberString = UNKNOWN_STRING_SENTINEL;
  protected String hardwareRevisionString = UNKNOWN_STRING_SENTINEL;
  protected String firmwareRevisionString = UNKNOWN_STRING_SENTINEL;
  protected String softwareRevisionString = UNKNOWN_STRING_SENTINEL;
  protected byte[] systemId = UNKNOWN_BYTES_SENTINEL;
  
  public DeviceInformationServiceContext(Context context,
      BluetoothAdapterWrapper bluetoothAdapterWrapper,
      SystemClockWrapper systemClockWrapper) {
    super(context, bluetoothAdapterWrapper, systemClockWrapper);
  }
  
  /**
   * Any argument other than the sentinels counts as already known, so gattFsm will not read it. A
   * null argument is treated as absent.
   */
  public void init(String manufacturerNameString, String modelNumberString,
      String serialNumberString, String hardwareRevisionString,
      String firmwareRevisionString, String softwareRevisionString,
      byte[] systemId) {
    this.manufacturerNameString = manufacturerNameString;
    this.modelNumberString = modelNumberString;
    this.serialNumberString = serialNumberString;
    this.hardwareRevisionString = hardwareRevisionString;
    this.firmwareRevisionString = firmwareRevisionString;
    this.softwareRevisionString = softwareRevisionString;
    this.systemId = systemId;
  }
  
  @Override
  protected void close() {
    // Restoring the sentinels makes the next connection read every characteristic again. The
    // fields are reset before the superclass closes.
    systemId = UNKNOWN_BYTES_SENTINEL;
    softwareRevisionString = UNKNOWN_STRING_SENTINEL;
    firmwareRevisionString = UNKNOWN_STRING_SENTINEL;
    hardwareRevisionString = UNKNOWN_STRING_SENTINEL;
    serialNumberString = UNKNOWN_STRING_SENTINEL;
    modelNumberString = UNKNOWN_STRING_SENTINEL;
    manufacturerNameString = UNKNOWN_STRING_SENTINEL;
    super.close();
  }

  /**
   * @param gattWrapper the BluetoothGattWrapper used to call this method.
   * @return false if this GattContext should continue working
   */
  protected boolean gattFsmComplete(BluetoothGattWrapper gattWrapper) {
    // Called once every field is resolved. It reports true (finished) for a connection this
    // context does not accept, and false otherwise.
    return !acceptGattWrapper(gattWrapper);
  }

  /**
   * Decides whether a callback's connection belongs to this context. Each overridden callback
   * returns true early when it does not.
   */
  protected abstract boolean acceptGattWrapper(
      BluetoothGattWrapper gattWrapper);
  
  @Override
  protected boolean onCharacteristicRead(BluetoothGattWrapper gattWrapper,
      BluetoothGattCharacteristicWrapper characteristicWrapper, int status) {
    // Reads on a connection this context does not accept are reported as handled and not passed to
    // the superclass.
    return !acceptGattWrapper(gattWrapper) ? true :
        super.onCharacteristicRead(gattWrapper, characteristicWrapper, status);
  }

  @Override
  protected boolean onCharacteristicReadOk(BluetoothGattWrapper gattWrapper,
      BluetoothGattCharacteristicWrapper characteristicWrapper) {
    // The superclass gets the read first, and a true result from it ends handling here.
    if (super.onCharacteristicReadOk(gattWrapper, characteristicWrapper)) {
      return true;
    } else {
      // Ignore reads of other non-Device-Information Service characteristics.
      if (!BluetoothUuids.isEqualTo(characteristicWrapper.getService().getUuid(),
          DEVICE_INFORMATION_SERVICE_UUID16)) {
        return false;
      }

      UUID uuid = characteristicWrapper.getUuid();
      int assignedNumber = BluetoothUuids.getAssignedNumber(uuid);
      // Known Device Information characteristics store their value. Any other characteristic of
      // the service just moves on to the next read.
      switch (assignedNumber) {
        case SYSTEM_ID_CHAR_UUID16:
        case MODEL_NUMBER_STRING_CHAR_UUID16:
        case SERIAL_NUMBER_STRING_CHAR_UUID16:
        case FIRMWARE_REVISION_STRING_CHAR_UUID16:
        case HARDWARE_REVISION_STRING_CHAR_UUID16:
        case SOFTWARE_REVISION_STRING_CHAR_UUID16:
        case MANUFACTURER_NAME_STRING_CHAR_UUID16:
          return onKnownCharacteristicReadOk(gattWrapper,
              characteristicWrapper);
        default:
          return gattFsm(gattWrapper);
      }
    }
  }

  /**
   * Stores the read value in its field and then calls gattFsm to request the next one. A null
   * value is reported as a UUID error instead. The System ID is kept as raw bytes, while the other
   * characteristics are stored as their presented string.
   */
  private boolean onKnownCharacteristicReadOk(BluetoothGattWrapper gattWrapper,
      BluetoothGattCharacteristicWrapper characteristicWrapper) {
    UUID uuid = characteristicWrapper.getUuid();
    byte[] value = characteristicWrapper.getValue();
    if (value == null) {
      Log.efmt(tag, "Characteristic 0x%04X had null value?!?",
          BluetoothUuids.getAssignedNumber(uuid));
      return gattFsmUuidError(gattWrapper, uuid);
    }
    int assignedNumber = BluetoothUuids.getAssignedNumber(uuid);
    if (assignedNumber == SYSTEM_ID_CHAR_UUID16) {
      systemId = value;
    } else {
      String presentedValue = characteristicWrapper.getPresentedValue()
          .asString();
      switch (assignedNumber) {
        case MODEL_NUMBER_STRING_CHAR_UUID16:
          modelNumberString = presentedValue;
          break;
        case SERIAL_NUMBER_STRING_CHAR_UUID16:
          serialNumberString = presentedValue;
          break;
        case FIRMWARE_REVISION_STRING_CHAR_UUID16:
          firmwareRevisionString = presentedValue;
          break;
        case HARDWARE_REVISION_STRING_CHAR_UUID16:
          hardwareRevisionString = presentedValue;
          break;
        case SOFTWARE_REVISION_STRING_CHAR_UUID16:
          softwareRevisionString = presentedValue;
          break;
        case MANUFACTURER_NAME_STRING_CHAR_UUID16:
          manufacturerNameString = presentedValue;
          break;
        default:
          // Only reachable if the caller's case list and this switch disagree.
          throw new IllegalStateException(String.format("Unimplemented assigned number: 0x%04X", assignedNumber));
      }
    }
    return gattFsm(gattWrapper);
  }
  
  @Override
  protected boolean gattFsm(BluetoothGattWrapper gattWrapper) {
    if (!acceptGattWrapper(gattWrapper)) {
      return true;
    }
    if (super.gattFsm(gattWrapper)) {
      return true;
    }

    // When the device has no Device Information service, every field is marked absent at once.
    BluetoothGattService gattService = gattWrapper.getService(serviceUuid);
    if (gattService != null) {
      if (manufacturerNameString == UNKNOWN_STRING_SENTINEL) {
        if (gattFsmReadCharacteristic(gattWrapper, gattService,
            MANUFACTURER_NAME_STRING_CHAR_UUID16)) {
          return true;
        } else {
          manufacturerNameString = null;
        }
      }
      if (modelNumberString == UNKNOWN_STRING_SENTINEL) {
        if (gattFsmReadCharacteristic(gattWrapper, gattService,
            MODEL_NUMBER_STRING_CHAR_UUID16)) {
          return true;
        } else {
          modelNumberString = null;
        }
      }
      if (serialNumberString == UNKNOWN_STRING_SENTINEL) {
        if (gattFsmReadCharacteristic(gattWrapper, gattService,
            SERIAL_NUMBER_STRING_CHAR_UUID16)) {
          return true;
        } else {
          serialNumberString = null;
        }
      }
      if (hardwareRevisionString == UNKNOWN_STRING_SENTINEL) {
        if (gattFsmReadCharacteristic(gattWrapper, gattService,
            HARDWARE_REVISION_STRING_CHAR_UUID16)) {
          return true;
        } else {
          hardwareRevisionString = null;
        }
      }
      if (firmwareRevisionString == UNKNOWN_STRING_SENTINEL) {
        if (gattFsmReadCharacteristic(gattWrapper, gattService,
            FIRMWARE_REVISION_STRING_CHAR_UUID16)) {
          return true;
        } else {
          firmwareRevisionString = null;
        }
      }
      if (softwareRevisionString == UNKNOWN_STRING_SENTINEL) {
        if (gattFsmReadCharacteristic(gattWrapper, gattService,
            SOFTWARE_REVISION_STRING_CHAR_UUID16)) {
          return true;
        } else {
          softwareRevisionString = null;
        }
      }
      if (systemId == UNKNOWN_BYTES_SENTINEL) {
        if (gattFsmReadCharacteristic(gattWrapper, gattService,
            SYSTEM_ID_CHAR_UUID16)) {
          return true;
        } else {
          systemId = null;
        }
      }
    } else {
      manufacturerNameString = null;
      modelNumberString = null;
      serialNumberString = null;
      hardwareRevisionString = null;
      firmwareRevisionString = null;
      softwareRevisionString = null;
      systemId = null;
    }
    // Reaching here means no read is pending, so the context reports completion and treats the
    // step as handled.
    gattFsmComplete(gattWrapper);
    return true;
  }
  
  @Override
  protected boolean gattFsmError(BluetoothGattWrapper gattWrapper,
      BluetoothGattErrorState errorState) {
    return !acceptGattWrapper(gattWrapper) ? true :
        super.gattFsmError(gattWrapper, errorState);
  }

  /**
   * Attaches the characteristic's UUID to the error state and routes it through gattFsmError, so
   * the acceptance check still applies.
   */
  private boolean gattFsmUuidError(BluetoothGattWrapper gattWrapper, UUID uuid) {
    BluetoothGattErrorState errorState =
        new BluetoothGattErrorState(40, BluetoothGatt.GATT_FAILURE, new ParcelUuid(uuid));
    return gattFsmError(gattWrapper, errorState);
  }
  
  /**
   * Starts reading the given characteristic; returns false if the service
   * does not have it.
   */
  private boolean gattFsmReadCharacteristic(BluetoothGattWrapper gatt,
      BluetoothGattService service, int characteristicUuid16) {
    // Expands the 16-bit assigned number into a full UUID for the lookup. The result of the read
    // arrives later through onCharacteristicRead.
    UUID uuid = BluetoothUuids.newUuid16(characteristicUuid16);
    BluetoothGattCharacteristic characteristic =
        service.getCharacteristic(uuid);
    if (characteristic != null) {
      gatt.readCharacteristic(characteristic);
      return true;
    } else {
      return false;
    }
  }
}
