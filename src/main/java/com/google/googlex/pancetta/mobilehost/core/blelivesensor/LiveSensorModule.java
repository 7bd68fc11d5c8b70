/*
 * Provides the characteristic decoder factories as an array. A further decoding strategy goes in
 * as another parameter and array element.
 */
package com.google.googlex.pancetta.mobilehost.core.blelivesensor;

import dagger.Module;
import dagger.Provides;

/**
 * Dagger module container for live sensor decoding.
 */
@Module(
    injects = {
        LiveSensorService.class,
        LiveSensorServiceDeviceState.class
    },
    library = true,
    complete = false
)
public class LiveSensorModule {

  @Provides CharacteristicDecoder.Factory[] provideCharacteristicDecoderFactories(
      BluetoothSigHrmDecoderFactory bluetoothSigHrmDecoderFactory) {
    return new CharacteristicDecoder.Factory[] {
      bluetoothSigHrmDecoderFactory
    };
  }
}
