package com.google.googlex.pancetta.mobilehost.core.blefileservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapperLeScanCallbackManager;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattCharacteristicWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapper;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperCallbackManager;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperExecutorServiceFactory;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperRequestObserverManager;
import com.google.common.base.Supplier;
import com.google.googlex.pancetta.mobilehost.core.deviceinformation.DeviceInformationServiceContext;
import com.google.googlex.pancetta.mobilehost.core.model.BluetoothGatts;
import com.google.googlex.pancetta.mobilehost.host.StartedServices;
import com.google.googlex.pancetta.mobilehost.host.ble.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleFileServiceClientTest {
  private static final String ADDRESS = "F0:0D:00:00:00:01";

  private final List<String> events = new ArrayList<>();

  @Test
  public void wearableAnswersDeviceInformationAndFileService() {
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    Wearable wearable = new Wearable(ADDRESS, "Wearable 1");
    wearable.setDeviceInformation("Maker", "SMOKY", "SN1", "HW1", "FW1", "SW1", new byte[8]);
    wearable.addFrame(1_500_000_000_000L, new byte[] {1, 2, 3});

    BluetoothGattCallbackManagers managers = new BluetoothGattCallbackManagers();
    final Context context = RuntimeEnvironment.getApplication();
    BluetoothAdapterWrapper adapterWrapper = new BluetoothAdapterWrapper(
        BluetoothAdapter.getDefaultAdapter(), 15000,
        new BluetoothGattWrapperExecutorServiceFactory(), managers.observers, managers.callbacks,
        new BluetoothAdapterWrapperLeScanCallbackManager());
    final BluetoothGattWrapper[] gatt = new BluetoothGattWrapper[1];
    DeviceInformationServiceContext dis = new DeviceInformationServiceContext(
        context, adapterWrapper, new SystemClockWrapper()) {
      @Override protected boolean acceptGattWrapper(BluetoothGattWrapper gattWrapper) {
        return true;
      }

      @Override protected boolean gattFsmComplete(BluetoothGattWrapper gattWrapper) {
        events.add(manufacturerNameString + " " + modelNumberString + " " + softwareRevisionString);
        gatt[0] = gattWrapper;
        return true;
      }

      @Override protected boolean onCharacteristicWriteOk(BluetoothGattWrapper gattWrapper,
          BluetoothGattCharacteristicWrapper characteristic) {
        events.add("write");
        return true;
      }

      @Override protected boolean onCharacteristicReadOk(BluetoothGattWrapper gattWrapper,
          BluetoothGattCharacteristicWrapper characteristic) {
        if (characteristic.getValue().length > 8) {
          events.add("frame " + characteristic.getValue().length);
          return true;
        }
        return super.onCharacteristicReadOk(gattWrapper, characteristic);
      }
    };
    dis.onCreate();
    managers.observers.registerGattWrapperRequestObserver(dis.getGattWrapperRequestObserver());
    managers.callbacks.registerGattWrapperCallback(dis.getGattWrapperCallback());
    dis.connectGatt(ADDRESS);
    StartedServices host = new StartedServices();
    host.runUntil(new Supplier<Boolean>() {
      @Override public Boolean get() {
        return gatt[0] != null;
      }
    });
    assertEquals("Maker SMOKY SW1", events.get(0));
    assertTrue(BluetoothGatts.hasCurrentTimeService(gatt[0]));
    assertTrue(BluetoothGatts.hasCapicolaGatt(gatt[0]));

    BleFileServiceClient client = new BleFileServiceClient(gatt[0]);
    client.writeFirmware(0, new byte[16], 16);
    await(host, 2);
    client.writeFirmware(16, new byte[] {7, 7}, 2);
    await(host, 3);
    client.commitFirmware();
    await(host, 4);
    client.writeConfiguration(new byte[] {7, 6, 0, 6, 0});
    await(host, 5);
    client.loadSensorData(0);
    await(host, 6);
    client.readEncryptedSensorData();
    await(host, 7);
    client.consumeAndReadNextSensorDataFrame(0);
    await(host, 8);
    assertEquals("frame 13", events.get(6));
    assertEquals(18, wearable.getFirmware().length);
    assertTrue(wearable.isFirmwareCommitted());
    assertArrayEquals(new byte[] {7, 6, 0, 6, 0}, wearable.getConfiguration());
    assertEquals(0, wearable.getFrameCount());
  }

  private void await(StartedServices host, final int size) {
    host.runUntil(new Supplier<Boolean>() {
      @Override public Boolean get() {
        return events.size() == size;
      }
    });
  }

  private static class BluetoothGattCallbackManagers {
    final BluetoothGattWrapperRequestObserverManager observers =
        new BluetoothGattWrapperRequestObserverManager();
    final BluetoothGattWrapperCallbackManager callbacks = new BluetoothGattWrapperCallbackManager();
  }
}
