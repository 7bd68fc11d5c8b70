/*
 * Forwards Android GATT callbacks from the platform to this library's wrappers and listeners, and
 * tells request observers when a request starts. Each platform callback wraps its characteristic
 * or descriptor at once, then posts a Runnable to a Handler. When the Runnable runs, it looks up
 * the BluetoothGattWrapper for the platform gatt in the shared map. The wrapper handles the event
 * first, and for most events the registered BluetoothGattWrapperCallbacks are notified only if the
 * wrapper returns true. The request-side methods (onClosing, onReadingCharacteristic, and so on)
 * are not posted and notify observers on the caller's thread.
 */
package com.google.android.libraries.bluetoothle.bluetooth.wrapper;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.bluetooth.BluetoothGattStrings;
import com.google.android.libraries.bluetoothle.common.base.MorePreconditions;
import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.Map;

/**
 * A implementation of {@link BluetoothGattCallback} that forwards its callbacks to the {@link
 * BluetoothGattWrapperCallback} objects registered on the given {@link
 * BluetoothGattWrapperCallbackManager}.
 */
class BluetoothGattCallbackForwarder extends BluetoothGattCallback {

  private static final String TAG = BluetoothGattCallbackForwarder.class.getSimpleName();

  /**
   * Shared map from platform gatt to its wrapper, filled elsewhere. Lookups lock on the map
   * itself, so any code that changes it must hold the same lock for a lookup to see a consistent
   * map.
   */
  private final Map<BluetoothGatt, BluetoothGattWrapper> gattWrappers;
  private final BluetoothGattWrapperRequestObserverManager gattWrapperRequestObserverManager;
  private final BluetoothGattWrapperCallbackManager gattWrapperCallbackManager;

  /**
   * Created with no Looper argument, so it binds to the Looper of the thread that builds this
   * instance. Every platform callback is replayed on that thread one at a time, in the order it
   * was posted.
   */
  private final Handler handler = new Handler();

  /**
   * Creates a new instance of {@link BluetoothGattCallbackForwarder} with the given {@link
   * BluetoothGattWrapperCallbackManager} as the receiver of its callbacks.
   */
  BluetoothGattCallbackForwarder(
      Map<BluetoothGatt, BluetoothGattWrapper> gattWrappers,
      BluetoothGattWrapperRequestObserverManager gattWrapperRequestObserverManager,
      BluetoothGattWrapperCallbackManager gattWrapperCallbackManager) {
    // Checked before the fields are stored. The Handler field above is already built by then,
    // because field initializers run before the constructor body.
    MorePreconditions.checkMainThread();
    this.gattWrappers = Preconditions.checkNotNull(gattWrappers);
    this.gattWrapperRequestObserverManager =
        Preconditions.checkNotNull(gattWrapperRequestObserverManager);
    this.gattWrapperCallbackManager = Preconditions.checkNotNull(gattWrapperCallbackManager);
  }

  /**
   * Runs directly rather than through the handler, so observers hear about the close on the
   * calling thread before this method returns.
   */
  void onClosing(final BluetoothGattWrapper gattWrapper) {
    for (BluetoothGattWrapperRequestObserver gattWrapperRequestObserver :
        getGattWrapperRequestObservers()) {
      gattWrapperRequestObserver.onClosing(gattWrapper);
    }
  }

  /**
   * Like onClosing, this is a synchronous fan-out to the request observers that are registered at
   * the moment of the call.
   */
  void onDisconnecting(final BluetoothGattWrapper gattWrapper) {
    for (BluetoothGattWrapperRequestObserver gattWrapperRequestObserver :
        getGattWrapperRequestObservers()) {
      gattWrapperRequestObserver.onDisconnecting(gattWrapper);
    }
  }

  @Override
  public void onConnectionStateChange(final BluetoothGatt gatt, final int status,
      final int newState) {
    // The platform calls this on its own thread, so the work is moved onto the handler's thread.
    // The gatt lookup happens when the Runnable runs, so a gatt removed from the map in between is
    // logged as unknown and not forwarded.
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            BluetoothGattWrapper gattWrapper = getGattWrapper(gatt);
            if (gattWrapper != null) {
              // For example, status=0x0008 with newState=STATE_CONNECTED becomes
              // STATE_DISCONNECTED. The warning branch below then logs both states.
              int correctedNewState = getCorrectedNewState(status, newState);
              // Only failures are logged. A remap logs a warning, and an unmapped failure logs at
              // verbose level.
              if (newState != correctedNewState) {
                // Logged as a warning so that remapped states show up in logs.
                Log.wfmt(
                    TAG,
                    "onConnectionStateChange: gatt=[%s] status=0x%04X newState=%s correctedNewState=%s",
                    gattWrapper,
                    status,
                    newState,
                    correctedNewState);
              } else if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.vfmt(
                    TAG,
                    "onConnectionStateChange: gatt=[%s] status=0x%04X newState=%s",
                    gattWrapper,
                    status,
                    newState);
              }
              // The wrapper is updated before any listener runs, so listeners see its new state.
              // Its return value is not checked, so connection changes always reach every callback
              // with the corrected state.
              gattWrapper.onConnectionStateChange(status, correctedNewState);
              for (BluetoothGattWrapperCallback gattWrapperCallback : getGattWrapperCallbacks()) {
                gattWrapperCallback.onConnectionStateChange(gattWrapper, status, correctedNewState);
              }
            } else {
              Log.wfmt(
                  TAG,
                  "onConnectionStateChange unknown GATT: gatt=[%s] status=0x%04X newState=%s",
                  BluetoothGattStrings.fromGatt(gatt),
                  status,
                  newState);
            }
          }
        });
  }

  /**
   * Remaps newState values when the status indicates a failure that wouldn't be accompanied by
   * STATE_CONNECTED.
   *
   * If newState is anything but STATE_CONNECTED, it is passed through unchanged. If newState is
   * STATE_CONNECTED but status != GATT_SUCCESS, it is remapped to STATE_DISCONNECTED.
   */
  private int getCorrectedNewState(int status, int newState) {
    // Both conditions must hold. A failed status with newState=STATE_DISCONNECTED passes through
    // unchanged, and so does STATE_CONNECTED with GATT_SUCCESS.
    return (status != BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED)
        ? BluetoothGatt.STATE_DISCONNECTED
        : newState;
  }

  /**
   * Synchronous notice to request observers that a service discovery is starting. It does not go
   * through the handler.
   */
  void onDiscoveringServices(final BluetoothGattWrapper gattWrapper) {
    for (BluetoothGattWrapperRequestObserver gattWrapperRequestObserver :
        getGattWrapperRequestObservers()) {
      gattWrapperRequestObserver.onDiscoveringServices(gattWrapper);
    }
  }

  @Override
  public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            BluetoothGattWrapper gattWrapper = getGattWrapper(gatt);
            if (gattWrapper != null) {
              if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.vfmt(TAG, "onServicesDiscovered: gatt=[%s] status=0x%04X", gattWrapper, status);
              }
              // The wrapper decides whether the event is forwarded. If it returns false, no
              // callback hears about the discovery result.
              if (gattWrapper.onServicesDiscovered(status)) {
                for (BluetoothGattWrapperCallback gattWrapperCallback : getGattWrapperCallbacks()) {
                  gattWrapperCallback.onServicesDiscovered(gattWrapper, status);
                }
              }
            } else {
              Log.wfmt(
                  TAG,
                  "onServicesDiscovered unknown GATT: gatt=[%s] status=0x%04X",
                  BluetoothGattStrings.fromGatt(gatt),
                  status);
            }
          }
        });
  }

  void onReadingCharacteristic(
      final BluetoothGattWrapper gattWrapper, final BluetoothGattCharacteristic characteristic) {
    // The wrapper is built once and the same instance goes to every observer, so all of them see
    // the same snapshot of the value.
    final BluetoothGattCharacteristicWrapper characteristicWrapper =
        BluetoothGattCharacteristicWrapper.wrap(characteristic);
    for (BluetoothGattWrapperRequestObserver gattWrapperRequestObserver :
        getGattWrapperRequestObservers()) {
      gattWrapperRequestObserver.onReadingCharacteristic(gattWrapper, characteristicWrapper);
    }
  }

  @Override
  public void onCharacteristicRead(
      final BluetoothGatt gatt,
      final BluetoothGattCharacteristic characteristic,
      final int status) {
    // Wrapping here on the callback thread clones the characteristic's value now. The posted
    // Runnable then delivers the value as it was when this callback fired, even if the platform
    // object changes before the Runnable runs.
    final BluetoothGattCharacteristicWrapper characteristicWrapper =
        BluetoothGattCharacteristicWrapper.wrap(characteristic);
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            BluetoothGattWrapper gattWrapper = getGattWrapper(gatt);
            if (gattWrapper != null) {
              if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.vfmt(
                    TAG,
                    "onCharacteristicRead: gatt=[%s] status=0x%04X service=[%s] char=[%s]",
                    gattWrapper,
                    status,
                    BluetoothGattStrings.fromService(characteristic.getService()),
                    characteristicWrapper);
              }
              // The raw characteristic goes to the wrapper, while callbacks get the snapshot made
              // before posting. Callbacks are notified only when the wrapper returns true.
              if (gattWrapper.onCharacteristicRead(characteristic, status)) {
                for (BluetoothGattWrapperCallback gattWrapperCallback : getGattWrapperCallbacks()) {
                  gattWrapperCallback.onCharacteristicRead(gattWrapper, characteristicWrapper,
                      status);
                }
              }
            } else {
              Log.wfmt(
                  TAG,
                  "onCharacteristicRead unknown GATT: gatt=[%s] status=0x%04X service=[%s] char=[%s]",
                  BluetoothGattStrings.fromGatt(gatt),
                  status,
                  BluetoothGattStrings.fromService(characteristic.getService()),
                  characteristicWrapper);
            }
          }
        });
  }

  /**
   * Synchronous observer notice that a characteristic write is being issued. The snapshot holds
   * the characteristic's value at the time of this call.
   */
  void onWritingCharacteristic(
      final BluetoothGattWrapper gattWrapper, final BluetoothGattCharacteristic characteristic) {
    final BluetoothGattCharacteristicWrapper characteristicWrapper =
        BluetoothGattCharacteristicWrapper.wrap(characteristic);
    for (BluetoothGattWrapperRequestObserver gattWrapperRequestObserver :
        getGattWrapperRequestObservers()) {
      gattWrapperRequestObserver.onWritingCharacteristic(gattWrapper, characteristicWrapper);
    }
  }

  @Override
  public void onCharacteristicWrite(
      final BluetoothGatt gatt,
      final BluetoothGattCharacteristic characteristic,
      final int status) {
    // The snapshot is taken before posting, for the same reason as in onCharacteristicRead.
    final BluetoothGattCharacteristicWrapper characteristicWrapper =
        BluetoothGattCharacteristicWrapper.wrap(characteristic);
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            BluetoothGattWrapper gattWrapper = getGattWrapper(gatt);
            if (gattWrapper != null) {
              if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.vfmt(
                    TAG,
                    "onCharacteristicWrite: gatt=[%s] status=0x%04X service=[%s] char=[%s]",
                    gattWrapper,
                    status,
                    BluetoothGattStrings.fromService(characteristic.getService()),
                    characteristicWrapper);
              }
              // Callbacks hear about the write only if the wrapper accepts it by returning true.
              if (gattWrapper.onCharacteristicWrite(characteristic, status)) {
                for (BluetoothGattWrapperCallback gattWrapperCallback : getGattWrapperCallbacks()) {
                  gattWrapperCallback.onCharacteristicWrite(gattWrapper, characteristicWrapper,
                      status);
                }
              }
            } else {
              Log.wfmt(
                  TAG,
                  "onCharacteristicWrite unknown GATT: gatt=[%s] status=0x%04X service=[%s] char=[%s]",
                  BluetoothGattStrings.fromGatt(gatt),
                  status,
                  BluetoothGattStrings.fromService(characteristic.getService()),
                  characteristicWrapper);
            }
          }
        });
  }

  @Override
  public void onCharacteristicChanged(
      final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
    // The notified value is cloned at callback time, so a later notification that overwrites the
    // platform object cannot change what this Runnable delivers.
    final BluetoothGattCharacteristicWrapper characteristicWrapper =
        BluetoothGattCharacteristicWrapper.wrap(characteristic);
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            BluetoothGattWrapper gattWrapper = getGattWrapper(gatt);
            if (gattWrapper != null) {
              // There is no status and the return value is not checked, so every change on a known
              // gatt reaches all callbacks.
              gattWrapper.onCharacteristicChanged(characteristic);
              for (BluetoothGattWrapperCallback gattWrapperCallback : getGattWrapperCallbacks()) {
                gattWrapperCallback.onCharacteristicChanged(gattWrapper, characteristicWrapper);
              }
            } else {
              Log.wfmt(
                  TAG,
                  "onCharacteristicChanged unknown GATT: gatt=[%s] service=[%s] char=[%s]",
                  BluetoothGattStrings.fromGatt(gatt),
                  BluetoothGattStrings.fromService(characteristic.getService()),
                  characteristicWrapper);
            }
          }
        });
  }

  @Override
  public void onDescriptorRead(
      final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
    // Wrapping the descriptor also wraps its parent characteristic, which snapshots both values at
    // this moment.
    final BluetoothGattDescriptorWrapper descriptorWrapper = BluetoothGattDescriptorWrapper.wrap(
        descriptor);
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            BluetoothGattWrapper gattWrapper = getGattWrapper(gatt);
            if (gattWrapper != null) {
              if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.vfmt(
                    TAG,
                    "onDescriptorRead: gatt=[%s] status=0x%04X service=[%s] char=[%s] desc=[%s]",
                    gattWrapper,
                    status,
                    BluetoothGattStrings.fromService(descriptor.getCharacteristic().getService()),
                    descriptorWrapper.getCharacteristicWrapper(),
                    descriptorWrapper);
              }
              // Callbacks are notified only when the wrapper returns true for this descriptor
              // read.
              if (gattWrapper.onDescriptorRead(descriptor, status)) {
                for (BluetoothGattWrapperCallback gattWrapperCallback : getGattWrapperCallbacks()) {
                  gattWrapperCallback.onDescriptorRead(gattWrapper, descriptorWrapper, status);
                }
              }
            } else {
              Log.wfmt(
                  TAG,
                  "onDescriptorRead unknown GATT: gatt=[%s] status=0x%04X service=[%s] char=[%s] desc=[%s]",
                  BluetoothGattStrings.fromGatt(gatt),
                  status,
                  BluetoothGattStrings.fromService(descriptor.getCharacteristic().getService()),
                  descriptorWrapper.getCharacteristicWrapper(),
                  descriptorWrapper);
            }
          }
        });
  }

  /**
   * Synchronous observer notice that a descriptor write is being issued, carrying a snapshot of
   * the descriptor and its characteristic.
   */
  void onWritingDescriptor(
      final BluetoothGattWrapper gattWrapper, final BluetoothGattDescriptor descriptor) {
    final BluetoothGattDescriptorWrapper descriptorWrapper = BluetoothGattDescriptorWrapper.wrap(
        descriptor);
    for (BluetoothGattWrapperRequestObserver gattWrapperRequestObserver :
        getGattWrapperRequestObservers()) {
      gattWrapperRequestObserver.onWritingDescriptor(gattWrapper, descriptorWrapper);
    }
  }

  @Override
  public void onDescriptorWrite(
      final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
    // The snapshot is taken before posting, so the Runnable reports the descriptor value as it was
    // when the write completed.
    final BluetoothGattDescriptorWrapper descriptorWrapper = BluetoothGattDescriptorWrapper.wrap(
        descriptor);
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            BluetoothGattWrapper gattWrapper = getGattWrapper(gatt);
            if (gattWrapper != null) {
              if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.vfmt(
                    TAG,
                    "onDescriptorWrite: gatt=[%s] status=0x%04X service=[%s] char=[%s] desc=[%s]",
                    gattWrapper,
                    status,
                    BluetoothGattStrings.fromService(descriptor.getCharacteristic().getService()),
                    descriptorWrapper.getCharacteristicWrapper(),
                    descriptorWrapper);
              }
              // Callbacks are notified only when the wrapper accepts the completed descriptor
              // write.
              if (gattWrapper.onDescriptorWrite(descriptor, status)) {
                for (BluetoothGattWrapperCallback gattWrapperCallback : getGattWrapperCallbacks()) {
                  gattWrapperCallback.onDescriptorWrite(gattWrapper, descriptorWrapper, status);
                }
              }
            } else {
              Log.wfmt(
                  TAG,
                  "onDescriptorWrite unknown GATT: gatt=[%s] status=0x%04X service=[%s] char=[%s] desc=[%s]",
                  BluetoothGattStrings.fromGatt(gatt),
                  status,
                  BluetoothGattStrings.fromService(descriptor.getCharacteristic().getService()),
                  descriptorWrapper.getCharacteristicWrapper(),
                  descriptorWrapper);
            }
          }
        });
  }

  @Override
  public void onReliableWriteCompleted(final BluetoothGatt gatt, final int status) {
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            BluetoothGattWrapper gattWrapper = getGattWrapper(gatt);
            if (gattWrapper != null) {
              if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.vfmt(TAG, "onReliableWriteCompleted: gatt=[%s] status=0x%04X", gattWrapper,
                    status);
              }
              // The wrapper gets no status here, so whether to forward depends only on its result.
              // The status reaches the callbacks alone.
              if (gattWrapper.onReliableWriteCompleted()) {
                for (BluetoothGattWrapperCallback gattWrapperCallback : getGattWrapperCallbacks()) {
                  gattWrapperCallback.onReliableWriteCompleted(gattWrapper, status);
                }
              }
            } else {
              Log.wfmt(
                  TAG,
                  "onReliableWriteCompleted unknown GATT: gatt=[%s] status=0x%04X",
                  BluetoothGattStrings.fromGatt(gatt),
                  status);
            }
          }
        });
  }

  @Override
  public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) {
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            BluetoothGattWrapper gattWrapper = getGattWrapper(gatt);
            if (gattWrapper != null) {
              if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.vfmt(
                    TAG,
                    "onReadRemoteRssi: gatt=[%s] status=0x%04X rssi=%s",
                    gattWrapper,
                    status,
                    rssi);
              }
              // The RSSI and status go to the wrapper first, and callbacks get them only if it
              // returns true.
              if (gattWrapper.onReadRemoteRssi(rssi, status)) {
                for (BluetoothGattWrapperCallback gattWrapperCallback : getGattWrapperCallbacks()) {
                  gattWrapperCallback.onReadRemoteRssi(gattWrapper, rssi, status);
                }
              }
            } else {
              Log.wfmt(
                  TAG,
                  "onReadRemoteRssi unknown GATT: gatt=[%s] status=0x%04X rssi=%s",
                  BluetoothGattStrings.fromGatt(gatt),
                  status,
                  rssi);
            }
          }
        });
  }

  /**
   * Returns null for a gatt that has no registered wrapper, which every posted Runnable treats as
   * an unknown GATT and only logs.
   */
  private BluetoothGattWrapper getGattWrapper(BluetoothGatt gatt) {
    synchronized (gattWrappers) {
      return gattWrappers.get(gatt);
    }
  }

  /**
   * The collection is fetched fresh on each event, so observers registered or removed between
   * events take effect on the next event.
   */
  private Collection<BluetoothGattWrapperRequestObserver> getGattWrapperRequestObservers() {
    return gattWrapperRequestObserverManager.getGattWrapperRequestObservers();
  }

  /**
   * The callback collection is also read per event, at the time the posted Runnable runs rather
   * than when the platform callback fired.
   */
  private Collection<BluetoothGattWrapperCallback> getGattWrapperCallbacks() {
    return gattWrapperCallbackManager.getGattWrapperCallbacks();
  }
}
