/*
 * Packs the setup inputs into fragment arguments, reads them back into fields, and from them
 * starts or stops NormalSetupCompletionService with a list of task ids. newInstance and
 * readFragmentArguments must use the same keys. The fields set by readFragmentArguments must be in
 * place before startSetupCompletionService builds the task list. Start errors that carry a GATT or
 * RPC extra end the setup as failed; any other error goes to the superclass.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.completion;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.libraries.bluetoothle.bluetooth.BluetoothScanRecord;
import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.google.googlex.pancetta.mobilehost.core.common.Bundles;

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
      int[] setupTasks,
      String account,
      String acceptedTosVersion,
      BluetoothScanRecord[] scannedBleDevices) {
    Bundle fragmentArguments = new Bundle();
    putFragmentArguments(fragmentArguments, account);
    fragmentArguments.putString("acceptedTos", acceptedTosVersion);
    fragmentArguments.putParcelableArray("scannedBleDevices", scannedBleDevices);
    // Only a setup that chooses the account (setup task 3) signs out when it fails.
    fragmentArguments.putBoolean("signOutOnFailure", Ints.contains(setupTasks, 3));

    SetupCompletionFragment fragment = new NormalSetupCompletionFragment();
    fragment.setArguments(fragmentArguments);
    return fragment;
  }

  // SetupCompletionFragment overrides

  protected String acceptedTosVersion;
  protected BluetoothScanRecord[] scannedBleDevices;
  protected boolean signOutOnFailure;
  
  @Override
  protected void readFragmentArguments(Bundle fragmentArguments) {
    // The superclass reads its own keys first; chosenAccount, used below, is not assigned in this
    // class.
    super.readFragmentArguments(fragmentArguments);

    acceptedTosVersion = fragmentArguments.getString("acceptedTos");
    scannedBleDevices =
        Bundles.getParcelableArray(fragmentArguments, "scannedBleDevices", BluetoothScanRecord.class);
    signOutOnFailure = fragmentArguments.getBoolean("signOutOnFailure");
  }

  @Override
  protected void startSetupCompletionService() {
    int[] tasks = getSetupCompletionServiceTaskIds();
    // The same values go on as intent extras, and the service checks them again per task before
    // running anything.
    NormalSetupCompletionService.startService(
        getActivity(), tasks, chosenAccount, acceptedTosVersion, scannedBleDevices, signOutOnFailure);
  }

  @Override
  protected boolean stopSetupCompletionService() {
    return NormalSetupCompletionService.stopService(getActivity());
  }

  /**
   * Builds one task 0 per scanned device, then tasks 1 and 2 when an account and a non-empty TOS
   * version are both present, then task 3 in every case. Example: two scanned devices, an account
   * and TOS version "v" give [0, 0, 1, 2, 3]; no devices and no account give [3].
   */
  protected int[] getSetupCompletionServiceTaskIds() {
    Collection<Integer> taskIds = new ArrayList<Integer>();
    if (scannedBleDevices.length > 0) {
      Integer setupBle = 0; // declared for type safety
      // Each copy makes the service set up the next scanned device, in array order.
      taskIds.addAll(Collections.nCopies(scannedBleDevices.length, setupBle));
    }
    if (chosenAccount != null && !Strings.isNullOrEmpty(acceptedTosVersion)) {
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
    // A GATT or an RPC error ends the setup as failed. With neither extra present, the superclass
    // handles the intent.
    if (intent.hasExtra("gattErrorState") || intent.hasExtra("rpcException")) {
      onSetupCompletionServiceOnStartFailed(intent);
      return;
    }

    super.onSetupCompletionServiceOnStartError(intent);
  }
}
