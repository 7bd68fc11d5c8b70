/*
 * Unlike Android, which calls a GATT callback on a binder thread, every event here reaches the
 * app's callback synchronously, on the thread that caused it.
 */
package com.google.googlex.pancetta.mobilehost.host.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Parcel;

import com.google.common.base.Charsets;
import com.google.common.primitives.Bytes;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for a Bluetooth LE peripheral (the wearable and the heart-rate monitor extend it), on
 * Robolectric's Bluetooth shadows: it sends its advertisement to the LE scans that are running,
 * takes the GATT connections made to its address, and answers the Device Information Service
 * (0x180A) with the strings it was given. Reads and writes of its other characteristics go to the
 * subclass, which keeps what is written.
 */
public abstract class BleDevice {
  static final UUID CLIENT_CHARACTERISTIC_CONFIGURATION = uuid16(0x2902);
  private static final UUID DEVICE_INFORMATION = uuid16(0x180A);

  private final BluetoothDevice device;
  private final Map<UUID, byte[]> deviceInformation = new HashMap<>();
  private final List<Link> links = new ArrayList<>();

  protected BleDevice(String address, String name, int bluetoothClass) {
    device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    ShadowBluetoothDevice shadowDevice = shadowOf(device);
    shadowDevice.setName(name);
    shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE);
    Parcel parcel = Parcel.obtain();
    parcel.writeInt(bluetoothClass);
    parcel.setDataPosition(0);
    shadowDevice.setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
    parcel.recycle();
    shadowDevice.setGattConnectionInterceptor(
        new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
          @Override
          public void onNewGattConnection(BluetoothGatt gatt) {
            accept(gatt);
          }
        });
  }

  /** The Bluetooth SIG UUID of a 16-bit assigned number. */
  static UUID uuid16(int assignedNumber) {
    return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", assignedNumber));
  }

  /** Sets the Device Information strings; a null leaves that characteristic out. */
  public void setDeviceInformation(String manufacturerName, String modelNumber,
      String serialNumber, String hardwareRevision, String firmwareRevision,
      String softwareRevision, byte[] systemId) {
    String[] strings = {
        modelNumber, serialNumber, firmwareRevision, hardwareRevision, softwareRevision,
        manufacturerName};
    deviceInformation.clear();
    // 0x2A24 model number, 0x2A25 serial number, ... 0x2A29 manufacturer name
    for (int i = 0; i < strings.length; i++) {
      if (strings[i] != null) {
        deviceInformation.put(uuid16(0x2A24 + i), strings[i].getBytes(Charsets.UTF_8));
      }
    }
    if (systemId != null) {
      deviceInformation.put(uuid16(0x2A23), systemId);
    }
  }

  public String getAddress() {
    return device.getAddress();
  }

  /** Sends one advertisement to each LE scan that is running. */
  public void advertise(int rssi) {
    byte[] name = device.getName().getBytes(Charsets.UTF_8);
    byte[] scanRecord = Bytes.concat(
        adStructure(0x01, new byte[] {0x06}), advertisingData(), adStructure(0x09, name));
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    for (BluetoothAdapter.LeScanCallback callback :
        new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
      callback.onLeScan(device, rssi, scanRecord);
    }
  }

  static byte[] adStructure(int type, byte[] data) {
    return Bytes.concat(new byte[] {(byte) (data.length + 1), (byte) type}, data);
  }

  /** The advertising data that tells what kind of device this is. */
  protected abstract byte[] advertisingData();

  /** Adds the services other than Device Information to a new connection's database. */
  protected abstract void addServices(List<BluetoothGattService> services);

  /** The value of a readable characteristic, made when it is read. */
  protected byte[] read(UUID characteristic) {
    return deviceInformation.get(characteristic);
  }

  /** Takes a value the phone wrote. */
  protected void write(UUID characteristic, byte[] value) {}

  /** Sends a notification to each connection that enabled notifications of the characteristic. */
  protected void notify(UUID characteristic, byte[] value) {
    for (Iterator<Link> iterator = links.iterator(); iterator.hasNext(); ) {
      Link link = iterator.next();
      ShadowBluetoothGatt shadowGatt = shadowOf(link.gatt);
      if (!shadowGatt.isConnected()) {
        iterator.remove();
      } else if (link.notifying.contains(characteristic)) {
        BluetoothGattCharacteristic gattCharacteristic = link.characteristics.get(characteristic);
        gattCharacteristic.setValue(value);
        // The app is called on the thread that called notify, not on a binder thread as on a
        // phone.
        link.app.onCharacteristicChanged(link.gatt, gattCharacteristic);
      }
    }
  }

  /** Does a connection have notifications of the characteristic enabled? */
  protected boolean isNotifying(UUID characteristic) {
    for (Link link : links) {
      if (shadowOf(link.gatt).isConnected() && link.notifying.contains(characteristic)) {
        return true;
      }
    }
    return false;
  }

  /** Is a phone connected? */
  public boolean isConnected() {
    for (Link link : links) {
      if (shadowOf(link.gatt).isConnected()) {
        return true;
      }
    }
    return false;
  }

  static BluetoothGattCharacteristic characteristic(
      BluetoothGattService service, UUID uuid, int properties) {
    BluetoothGattCharacteristic characteristic =
        new BluetoothGattCharacteristic(uuid, properties, 0);
    if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
      characteristic.addDescriptor(new BluetoothGattDescriptor(
          CLIENT_CHARACTERISTIC_CONFIGURATION,
          BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
    }
    service.addCharacteristic(characteristic);
    return characteristic;
  }

  private void accept(BluetoothGatt gatt) {
    List<BluetoothGattService> services = new ArrayList<>();
    BluetoothGattService deviceInformationService =
        new BluetoothGattService(DEVICE_INFORMATION, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    for (UUID uuid : deviceInformation.keySet()) {
      characteristic(deviceInformationService, uuid, BluetoothGattCharacteristic.PROPERTY_READ);
    }
    services.add(deviceInformationService);
    addServices(services);

    ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
    Link link = new Link(gatt, shadowGatt.getGattCallback());
    for (BluetoothGattService service : services) {
      shadowGatt.addDiscoverableService(service);
      for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
        link.characteristics.put(characteristic.getUuid(), characteristic);
        // Robolectric's shadow answers a read only while the characteristic holds a value.
        characteristic.setValue(new byte[0]);
        shadowGatt.allowCharacteristicNotification(characteristic);
      }
    }
    shadowGatt.setGattCallback(link);
    links.add(link);
    shadowGatt.notifyConnection(getAddress());
  }

  /** One GATT connection: the device's end of it, passing each event on to the app's callback. */
  private final class Link extends BluetoothGattCallback {
    final BluetoothGatt gatt;
    final BluetoothGattCallback app;
    final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    final Set<UUID> notifying = new HashSet<>();

    Link(BluetoothGatt gatt, BluetoothGattCallback app) {
      this.gatt = gatt;
      this.app = app;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
      app.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
      app.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt,
        BluetoothGattCharacteristic characteristic, byte[] unusedValue, int status) {
      // The value is not capped at the 512 bytes an ATT attribute may hold, so a long Device
      // Information string goes out whole.
      byte[] value = read(characteristic.getUuid());
      characteristic.setValue(value);
      app.onCharacteristicRead(gatt, characteristic, value, status);
    }

    @Override
    public void onCharacteristicWrite(
        BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      write(characteristic.getUuid(), characteristic.getValue().clone());
      app.onCharacteristicWrite(gatt, characteristic, status);
    }

    @Override
    public void onDescriptorWrite(
        BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
      if (descriptor.getUuid().equals(CLIENT_CHARACTERISTIC_CONFIGURATION)) {
        UUID characteristic = descriptor.getCharacteristic().getUuid();
        // Either configuration bit, 0x01 for notifications or 0x02 for indications, turns on plain
        // notifications, so indications needing the phone's confirmation are never sent.
        if ((descriptor.getValue()[0] & 0x03) != 0) {
          notifying.add(characteristic);
        } else {
          notifying.remove(characteristic);
        }
      }
      app.onDescriptorWrite(gatt, descriptor, status);
    }
  }
}
