/*
 * Shows the saved BLE devices and heart-rate monitors in a ListView and merges in status
 * broadcasts from the main sync service and the live sensor service. onCreate builds the adapter
 * from the frame layout id argument and restores saved records, statuses and list position. Each
 * onResume reloads both device tables on a background task; only if the fragment is still resumed
 * does it register the receiver, refresh the list, ask the main service for status and start live
 * reads. onPause undoes these steps. SelectionDelegate calls onDeleteCompleted after a delete,
 * which reloads the list and notifies any DeviceListChangedListener.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.app.BluetoothGattErrorState;
import com.google.android.libraries.bluetoothle.dagger.DaggerFragment;
import com.google.common.base.Preconditions;
import com.google.common.collect.ObjectArrays;
import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;
import com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorService;
import com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.common.Bundles;
import com.google.googlex.pancetta.mobilehost.core.common.Fragments;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.HrmDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.model.MainServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.normal.model.SensorDataServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.normal.model.SensorPostServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorPostService;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorRpcClient;
import com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * A fragment that displays the registered BLE devices and heart-rate monitors.
 */

public class ProfileFragment extends DaggerFragment implements
    SelectionDelegate.OnDeleteCallback {
  private static final String TAG = ProfileFragment.class.getSimpleName();

  /**
   * Every state key is prefixed with the class's simple name so it stays distinct from other
   * entries in the same Bundle.
   */
  private static final String FRAME_LAYOUT_ID_KEY =
      TAG + "FrameLayoutId";
  private static final String BLE_DEVICE_RECORDS_KEY =
      TAG + "BleDeviceRecords";
  private static final String HRM_DEVICE_RECORDS_KEY =
      TAG + "HrmDeviceRecords";
  private static final String MAIN_SERVICE_STATUSES_KEY =
      TAG + "MainServiceStatuses";
  private static final String FORCE_HRM_UPLOAD_KEY =
      TAG + "ForceHrmUpload";
  private static final String LIST_VIEW_STATE =
      TAG + "ListViewState";

  @Inject
  protected BleDevicesTable bleDevicesTable;
  @Inject
  protected HrmDevicesTable hrmDevicesTable;
  @Inject
  protected EnqueueingLocalBroadcastManager localBroadcastManager;
  @Inject
  protected SensorRpcClient sensorRpcClient;
  @Inject
  protected MainServiceController mainService;
  @Inject
  protected ViewHolderFactory viewHolderFactory;
  @Inject
  protected SelectionDelegate selectionDelegate;

  /**
   * Both maps are keyed by device address: the status handlers look records up by
   * getDeviceAddress, and the live-sensor calls pass the key as the address. loadBleDeviceRecords
   * replaces them with new maps instead of editing them.
   */
  protected Map<String, BleDeviceRecord> bleDeviceRecords;
  protected Map<String, BleDeviceRecord> hrmDeviceRecords;
  /**
   * Set true only on a fresh create, kept across recreation through the saved state, and cleared
   * once the upload has been started, so the upload is started at most once for this fragment's
   * saved lifetime.
   */
  private boolean forceHrmUpload;
  /**
   * Starts as an empty array so updateAdapterData and onMainServiceOnGetStatus have something to
   * work with before any status broadcast arrives.
   */
  protected MainServiceStatus[] mainServiceStatuses =
      new MainServiceStatus[0];
  protected ListView profileListView;
  protected ProfileAdapter profileListAdapter;

  /**
   * Forwards to the protected onReceive so subclasses can override how broadcasts are handled.
   */
  private final BroadcastReceiver broadcastReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          ProfileFragment.this.onReceive(context, intent);
        }
      };
  private DeviceListChangedListener deviceListChangedListener;
  /**
   * Scroll position of the list, captured in onPause and saved with the instance state, then
   * reapplied once records have loaded in onResume.
   */
  private Parcelable profileListState;

  /**
   * Creates a new instance of {@link ProfileFragment}.
   *
   * @param frameLayoutId the resource ID of the frame layout handed to the list adapter's
   * {@link Fragments}.
   * @return a new ProfileFragment instance.
   */
  public static ProfileFragment newInstance(int frameLayoutId) {
    Bundle args = new Bundle();
    putArguments(args, frameLayoutId);
    ProfileFragment fragment = new ProfileFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * This is separate from newInstance and protected, so a subclass factory can write the same
   * required argument into its own Bundle.
   */
  protected static void putArguments(Bundle args, int frameLayoutId) {
    args.putInt(FRAME_LAYOUT_ID_KEY, frameLayoutId);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // selectionDelegate is used right after super.onAttach, so field injection must be done by the
    // time super.onAttach returns.
    selectionDelegate.setActivity(activity);
    selectionDelegate.setOnDeleteCallback(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.v(TAG, "onCreate");
    setHasOptionsMenu(true);
    Bundle args = getArguments();
    // Throws IllegalStateException when the fragment was created without putArguments.
    // getArguments must also return non-null here.
    Preconditions.checkState(args.containsKey(FRAME_LAYOUT_ID_KEY),
        "Missing argument: %s", FRAME_LAYOUT_ID_KEY);
    profileListAdapter = new ProfileAdapter(new Fragments(getFragmentManager(),
            args.getInt(FRAME_LAYOUT_ID_KEY)), viewHolderFactory);
    // On a fresh create the maps start empty and the HRM upload is armed. On recreation everything
    // written in onSaveInstanceState is read back.
    if (savedInstanceState == null) {
      bleDeviceRecords = new LinkedHashMap<String, BleDeviceRecord>();
      hrmDeviceRecords = new LinkedHashMap<String, BleDeviceRecord>();
      forceHrmUpload = true;
    } else {
      // Restored maps are temporary: onResume replaces them once the tables have been read again.
      bleDeviceRecords = BleDeviceRecord.arrayToMap(
          Bundles.getParcelableArray(
              savedInstanceState, BLE_DEVICE_RECORDS_KEY, BleDeviceRecord.class));
      hrmDeviceRecords = BleDeviceRecord.arrayToMap(
          Bundles.getParcelableArray(
              savedInstanceState, HRM_DEVICE_RECORDS_KEY, BleDeviceRecord.class));
      mainServiceStatuses = Bundles.getParcelableArray(
          savedInstanceState, MAIN_SERVICE_STATUSES_KEY, MainServiceStatus.class);
      forceHrmUpload = savedInstanceState.getBoolean(FORCE_HRM_UPLOAD_KEY);
      selectionDelegate.restoreState(savedInstanceState);
      profileListState = savedInstanceState.getParcelable(LIST_VIEW_STATE);
    }
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The root of profile_fragment must be a ListView, or this cast throws ClassCastException.
    profileListView = (ListView) inflater.inflate(R.layout.profile_fragment, container, false);
    profileListView.setAdapter(profileListAdapter);
    return profileListView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registration, refresh and status requests wait until the tables have loaded, so the
    // broadcast handlers look addresses up in current maps. If the fragment pauses before loading
    // ends, none of this runs.
    loadBleDeviceRecords(new Runnable() {
      @Override
      public void run() {
        localBroadcastManager.registerReceiver(broadcastReceiver, newIntentFilter());
        refreshDisplayedDevices();
        if (profileListState != null) {
          profileListView.onRestoreInstanceState(profileListState);
        }
        mainService.getStatus(getActivity());
        resumeLiveSensorServiceBroadcasts();
      }
    });
  }

  @Override
  public void onPause() {
    // Live reads are stopped for the same enabled monitors that resume started, using the
    // hrmDeviceRecords loaded for this resume.
    pauseLiveSensorServiceBroadcasts();
    localBroadcastManager.unregisterReceiver(broadcastReceiver);
    // The listener is dropped on every pause, so an owner has to set it again after each resume to
    // keep getting change notices.
    deviceListChangedListener = null;
    profileListState = profileListView.onSaveInstanceState();
    super.onPause();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // The maps are stored as arrays with mapToArray, and onCreate turns them back into maps with
    // arrayToMap.
    outState.putBoolean(FORCE_HRM_UPLOAD_KEY, forceHrmUpload);
    outState.putParcelableArray(MAIN_SERVICE_STATUSES_KEY, mainServiceStatuses);
    outState.putParcelableArray(HRM_DEVICE_RECORDS_KEY,
        BleDeviceRecord.mapToArray(hrmDeviceRecords));
    outState.putParcelableArray(BLE_DEVICE_RECORDS_KEY,
        BleDeviceRecord.mapToArray(bleDeviceRecords));
    outState.putParcelable(LIST_VIEW_STATE, profileListState);
    selectionDelegate.saveState(outState);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.profile_menu, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    // Only the sync item is handled here. It starts the main service, and every other item goes to
    // the superclass.
    if (item.getItemId() == R.id.profile_menu_sync) {
      mainService.startService(getActivity());
    } else {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  /**
   * Called in response to intents sent to the {@link #broadcastReceiver}.
   */
  protected void onReceive(Context context, Intent intent) {
    // The two actions handled here are the ones added in newIntentFilter, so a new action has to
    // be added in both places.
    String action = intent.getAction();
    if ("com.google.googlex.pancetta.mobilehost.core.normal.services.MainService.ACTION_ON_GET_STATUS"
        .equals(action)) {
      // A running main service merges its sample times into the cached records. If it is not
      // running, the device tables are read again instead.
      boolean isRunning = intent.getBooleanExtra("running", false);
      mainServiceStatuses = (MainServiceStatus[]) intent.getParcelableArrayExtra("status");
      if (isRunning) {
        onMainServiceOnGetStatus();
      } else {
        reloadDisplayedDevices();
      }
    } else if ("com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorService.ACTION_ON_GET_STATUS"
        .equals(action)) {
      LiveSensorServiceStatus[] liveSensorServiceStatuses =
          (LiveSensorServiceStatus[]) intent.getParcelableArrayExtra(
              "liveSensorServiceStatuses");
      onLiveSensorServiceStatuses(liveSensorServiceStatuses);
    }
  }

  @Override
  protected Object[] getModules() {
    // Adds ProfileModule, whose injects list names ProfileFragment, to the parent's modules so the
    // graph can inject this fragment.
    return ObjectArrays.concat(super.getModules(), new ProfileModule());
  }

  /**
   * Sets a listener that will be notified when the list of displayed Bluetooth (HRM and
   * non-HRM) devices changes.  The listener is cleared when the fragment is paused.
   *
   * @param listener the listener to notify when the device list changes; must not be null.
   */
  public void setDeviceListChangedListener(DeviceListChangedListener listener) {
    // A null listener throws NullPointerException.
    deviceListChangedListener = Preconditions.checkNotNull(listener);
  }

  public interface DeviceListChangedListener {
    void onDeviceListChanged();
  }

  /**
   * Merges the latest download and upload sample times from each status into the cached records,
   * skipping a status whose address has no cached record, then pushes the statuses to the adapter.
   */
  private void onMainServiceOnGetStatus() {
    // Example: statuses for addresses A (cached) and B (not cached) leave B skipped. A gets its
    // last download time if its data status has a first sample time, then its last upload time if
    // a post status exists.
    for (MainServiceStatus mainServiceStatus : mainServiceStatuses) {
      String deviceAddress = mainServiceStatus.getDeviceAddress();
      BleDeviceRecord oldBleDeviceRecord = bleDeviceRecords.get(deviceAddress);
      if (oldBleDeviceRecord == null) {
        continue;
      }
      // Each newUpdate call returns a record that replaces the one being built. The identity check
      // below writes to the map only when at least one update was applied.
      BleDeviceRecord newBleDeviceRecord = oldBleDeviceRecord;
      SensorDataServiceStatus sensorDataServiceStatus =
          mainServiceStatus.getSensorDataServiceStatus();
      if ((sensorDataServiceStatus != null) && sensorDataServiceStatus.hasFirstSensorSampleTimeMillis()) {
        newBleDeviceRecord = newBleDeviceRecord.newUpdateLastDownloadedSensorSampleMillis(
            sensorDataServiceStatus.getLastSensorSampleTimeMillis());
      }
      SensorPostServiceStatus sensorPostServiceStatus =
          mainServiceStatus.getSensorPostServiceStatus();
      if (sensorPostServiceStatus != null) {
        newBleDeviceRecord = newBleDeviceRecord.newUpdateLastUploadedSensorSampleMillis(
            sensorPostServiceStatus.getLastSensorSampleTimeMillis());
      }
      if (newBleDeviceRecord != oldBleDeviceRecord) {
        bleDeviceRecords.put(deviceAddress, newBleDeviceRecord);
      }
    }
    // The adapter receives the full status array, including entries skipped above.
    profileListAdapter.setMainServiceStatuses(mainServiceStatuses);
    profileListAdapter.notifyDataSetChanged();
  }

  /**
   * Example: two monitors, one enabled, with no non-HRM devices and the flag still set. One live
   * read starts, the upload service starts, and the flag clears, so the next resume starts only
   * the read.
   */
  private void resumeLiveSensorServiceBroadcasts() {
    Context context = getActivity();
    boolean haveEnabledHrmDevice = false;
    // Start reading sensors on every enabled HR monitor.
    for (Map.Entry<String, BleDeviceRecord> me : hrmDeviceRecords.entrySet()) {
      BleDeviceRecord hrmDevice = me.getValue();
      if (hrmDevice.isEnabled()) {
        String deviceAddress = me.getKey();
        String deviceName = hrmDevice.getDeviceName();
        LiveSensorService.startReadSensors(context, deviceAddress, deviceName,
            LiveSensorService.DEVICE_FLAGS_READ_DEFAULT);
        haveEnabledHrmDevice = true;
      }
    }
    if (haveEnabledHrmDevice && forceHrmUpload && bleDeviceRecords.isEmpty()) {
      // If there are only HR monitors, start the sensor upload service once.
      SensorPostService.startRead(context);
      forceHrmUpload = false;
    }
  }

  private void pauseLiveSensorServiceBroadcasts() {
    Context context = getActivity();
    for (Map.Entry<String, BleDeviceRecord> me : hrmDeviceRecords.entrySet()) {
      BleDeviceRecord hrmDevice = me.getValue();
      if (hrmDevice.isEnabled()) {
        String deviceAddress = me.getKey();
        LiveSensorService.stopReadSensors(context, deviceAddress, 2);
      }
    }
  }

  /**
   * One status with GATT FSM error 50 for a cached monitor triggers a full reload and returns
   * early, so that broadcast's statuses never reach the adapter. The error from an address not in
   * hrmDeviceRecords is ignored.
   */
  private void onLiveSensorServiceStatuses(LiveSensorServiceStatus[] liveSensorServiceStatuses) {
    // Reload the devices if a known HR monitor reports GATT FSM error 50.
    for (LiveSensorServiceStatus liveSensorServiceStatus :
        liveSensorServiceStatuses) {
      BluetoothGattErrorState gattErrorState = liveSensorServiceStatus.getGattErrorState();
      if ((gattErrorState != null) &&
          (gattErrorState.getGattFsmError() == 50)) {
        String deviceAddress = liveSensorServiceStatus.getDeviceAddress();
        BleDeviceRecord hrmDeviceRecord = hrmDeviceRecords.get(deviceAddress);
        if (hrmDeviceRecord != null) {
          reloadDisplayedDevices();
          return;
        }
      }
    }
    profileListAdapter.setLiveSensorServiceStatuses(liveSensorServiceStatuses);
    profileListAdapter.notifyDataSetChanged();
  }

  /**
   * Only copies data into the adapter without notifying it. Callers decide whether the view should
   * redraw.
   */
  protected void updateAdapterData() {
    profileListAdapter.setDeviceRecords(bleDeviceRecords, hrmDeviceRecords);
    profileListAdapter.setMainServiceStatuses(mainServiceStatuses);
  }

  private void loadBleDeviceRecords(final Runnable runnable) {
    // Both tables are read on a background thread, and the maps are replaced on the main thread in
    // onPostExecute.
    new AsyncTask<Void, Void, Void>() {
      private BleDeviceRecord[] bleDeviceRecordArray;
      private BleDeviceRecord[] hrmDeviceRecordArray;

      @Override
      protected Void doInBackground(Void... unusedParams) {
        bleDeviceRecordArray = bleDevicesTable.getAllBleDeviceRecords();
        hrmDeviceRecordArray = hrmDevicesTable.getAllBleDeviceRecords();
        return null;
      }

      @Override
      protected void onPostExecute(Void unusedResult) {
        // If the fragment is no longer resumed, both the new records and the callback are dropped,
        // so the old maps stay in place.
        if (isResumed()) {
          // Only apply the loaded records if the fragment is still resumed.
          bleDeviceRecords = BleDeviceRecord.arrayToMap(bleDeviceRecordArray);
          hrmDeviceRecords = BleDeviceRecord.arrayToMap(hrmDeviceRecordArray);
          runnable.run();
        }
      }
    }.execute();
  }

  protected IntentFilter newIntentFilter() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(
        "com.google.googlex.pancetta.mobilehost.core.normal.services.MainService.ACTION_ON_GET_STATUS");
    intentFilter.addAction(
        "com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorService.ACTION_ON_GET_STATUS");
    return intentFilter;
  }

  @Override
  public void onDeleteCompleted() {
    // The reload and status request happen only while resumed, but the listener, if set, is
    // notified either way.
    if (isResumed()) {
      mainService.getStatus(getActivity());
      reloadDisplayedDevices();
    }
    if (deviceListChangedListener != null) {
      Log.vfmt(TAG, "Notifying listener of device changes: %s", deviceListChangedListener);
      deviceListChangedListener.onDeviceListChanged();
    }
  }

  /**
   * Reads the tables again before refreshing. refreshDisplayedDevices alone only pushes the cached
   * maps and statuses to the adapter.
   */
  private void reloadDisplayedDevices() {
    loadBleDeviceRecords(new Runnable() {
      @Override
      public void run() {
        refreshDisplayedDevices();
      }
    });
  }

  protected void refreshDisplayedDevices() {
    updateAdapterData();
    // The adapter data is updated in every case, but the list is redrawn only while the fragment
    // is resumed.
    if (isResumed()) {
      profileListAdapter.notifyDataSetChanged();
    }
  }

}
