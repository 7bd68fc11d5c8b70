package com.google.googlex.pancetta.mobilehost.core.blelivesensor;

import android.bluetooth.BluetoothGattService;

import com.google.android.libraries.bluetoothle.bluetooth.BluetoothGattCharacteristicPath;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattCharacteristicWrapper;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.googlex.pancetta.mobilehost.core.model.SensorSample;

import java.util.Collection;

/**
 * A utility class to wrap multiple decoding strategies for scanning live sensor data.
 */
public class CharacteristicDecoder {

  /**
   * Decoder interface.
   */
  public interface Decoder {

    /**
     * Returns a list of characteristics that this decoder impl handles.
     */
    Collection<BluetoothGattCharacteristicPath> getHandledCharacteristics();

    /**
     * Decode a characteristic notification.
     */
    SensorSample[] decodeCharacteristic(
        long timestamp, BluetoothGattCharacteristicWrapper characteristic);
  }

  /**
   * Factory for a decoder impl for a given device and its gatt services.
   *
   * <p>Impls are required to be stateless and thread-safe.
   */
  public interface Factory {

    /**
     * Create a decoder impl that supports one or more characteristics within a particular device
     * service.
     *
     * @param deviceAddress the device address
     * @return a new decoder to handle the given service or null
     */
    Decoder createDecoder(String deviceAddress, BluetoothGattService service);
  }

  private final String deviceAddress;
  private final Multimap<BluetoothGattCharacteristicPath, Decoder> decoderMap;
  private final Factory[] decoderFactories;

  public CharacteristicDecoder(String deviceAddress, Collection<BluetoothGattService> services,
      Factory[] decoderFactories) {
    this.deviceAddress = deviceAddress;
    // A HashMultimap keeps no order and drops duplicate path and decoder pairs, so the order in
    // which decoders run for a path is not fixed.
    decoderMap = HashMultimap.<BluetoothGattCharacteristicPath, Decoder>create();
    this.decoderFactories = decoderFactories;

    // The watch map is filled once, here; services added to the device later are not picked up by
    // this instance.
    findCharacteristicsToWatch(services);
  }

  /**
   * This returns the live internal map, not a copy, so changes made by the caller affect decoding.
   */
  public Multimap<BluetoothGattCharacteristicPath, Decoder> getCharacteristicsToWatch() {
    return decoderMap;
  }

  SensorSample[] decode(long timestamp, BluetoothGattCharacteristicWrapper characteristic) {
    SensorSample[] samples;

    // The lookup key is rebuilt from the device address and the two UUIDs; it must match the paths
    // returned by getHandledCharacteristics, or no decoder is found.
    BluetoothGattCharacteristicPath characteristicPath = new BluetoothGattCharacteristicPath(
        deviceAddress,
        characteristic.getService().getUuid(),
        characteristic.getUuid());

    Collection<Decoder> decoders = decoderMap.get(characteristicPath);
    if (decoders != null) {
      // The first decoder that yields samples wins.
      for (Decoder decoder : decoders) {
        samples = decoder.decodeCharacteristic(timestamp, characteristic);
        // A decoder must return an empty array, not null, when it has nothing to report; a null
        // result would throw here.
        if (samples.length > 0) {
          return samples;
        }
      }
    }
    // Unwatched characteristics, and characteristics for which every decoder returns nothing, both
    // give an empty array rather than null.
    return new SensorSample[0];
  }

  private void findCharacteristicsToWatch(Collection<BluetoothGattService> services) {

    for (BluetoothGattService service : services) {

      // Every factory is offered every service, so one service can get decoders from several
      // factories, all of which are registered for their paths.
      for (Factory factory : decoderFactories) {
        Decoder decoder = factory.createDecoder(deviceAddress, service);
        if (decoder != null) {
          for (BluetoothGattCharacteristicPath path : decoder.getHandledCharacteristics()) {
            decoderMap.put(path, decoder);
          }
        }
      }
    }
  }
}
