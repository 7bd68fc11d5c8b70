package com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.libraries.bluetoothle.app.BluetoothGattErrorState;
import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.google.googlex.pancetta.mobilehost.core.common.Bundles;
import com.google.googlex.pancetta.mobilehost.core.model.ScannedBluetoothDevice;
import com.google.googlex.pancetta.mobilehost.core.rpc.RpcException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * A complete MobileHost setup fragment.  Registers a user, configures
 * a device, and sets up a MobileHost.
 */
public class NormalSetupCompletionFragment extends SetupCompletionFragment {

  /**
   * Makes a Fragment.
   */
  public static SetupCompletionFragment newInstance(
      Account account,
      String acceptedTosVersion,
      ScannedBluetoothDevice[] scannedBleDevices,
      boolean signOutOnFailure) {
    // These keys must match the ones read back in readFragmentArguments and the superclass; a
    // renamed key silently reads null.
    Bundle fragmentArguments = new Bundle();
    fragmentArguments.putParcelable("account", account);
    fragmentArguments.putString("acceptedTos", acceptedTosVersion);
    fragmentArguments.putParcelableArray("scannedBleDevices", scannedBleDevices);
    fragmentArguments.putBoolean("signOutOnFailure", signOutOnFailure);

    SetupCompletionFragment fragment = new NormalSetupCompletionFragment();
    fragment.setArguments(fragmentArguments);
    return fragment;
  }

  // SetupCompletionFragment overrides

  protected String acceptedTosVersion;
  protected ScannedBluetoothDevice[] scannedBleDevices;
  
  @Override
  protected void readFragmentArguments(Bundle fragmentArguments) {
    super.readFragmentArguments(fragmentArguments);

    acceptedTosVersion = fragmentArguments.getString("acceptedTos");
    scannedBleDevices =
        Bundles.getParcelableArray(fragmentArguments, "scannedBleDevices", ScannedBluetoothDevice.class);
  }

  @Override
  protected void startSetupCompletionService() {
    int[] tasks = getSetupCompletionServiceTaskIds();
    NormalSetupCompletionService.startService(
        getActivity(), tasks, chosenAccount, acceptedTosVersion, scannedBleDevices, signOutOnFailure);
  }

  @Override
  protected boolean stopSetupCompletionService() {
    return NormalSetupCompletionService.stopService(getActivity());
  }

  @Override
  protected int[] getSetupCompletionServiceTaskIds() {
    Collection<Integer> taskIds = new ArrayList<Integer>();
    // The task list is one task 0 per scanned device, then tasks 1 and 2 only when both an account
    // and a TOS version are present, and always task 3. For example, two devices plus an account
    // and TOS give [0, 0, 1, 2, 3]. scannedBleDevices must not be null here.
    if (scannedBleDevices.length > 0) {
      // A boxed Integer makes nCopies yield a Collection<Integer> that addAll accepts.
      Integer setupBle = 0; // declared for type safety
      taskIds.addAll(Collections.nCopies(scannedBleDevices.length, setupBle));
    }
    if (chosenAccount != null && !Strings.isNullOrEmpty(acceptedTosVersion)) {
      // The service refuses task 1 or 2 without both values, so the same condition guards both.
      taskIds.add(1);
    }
    if (chosenAccount != null && !Strings.isNullOrEmpty(acceptedTosVersion)) {
      taskIds.add(2);
    }
    taskIds.add(3);
    return Ints.toArray(taskIds);
  }

  @Override
  protected void onSetupCompletionServiceOnStartError(Intent intent) {
    // A GATT error takes precedence over an RPC error. With neither extra present, the superclass
    // handles the intent.
    BluetoothGattErrorState error =
        (BluetoothGattErrorState) intent.getParcelableExtra("gattErrorState");
    if (error != null) {
      onSetupCompletionServiceOnStartError(intent, error);
      return;
    } 
    RpcException rpcException =
        (RpcException) intent.getSerializableExtra("rpcException");
    if (rpcException != null) {
      onSetupCompletionServiceOnStartError(intent, rpcException);
      return;
    }

    super.onSetupCompletionServiceOnStartError(intent);
  }
}
