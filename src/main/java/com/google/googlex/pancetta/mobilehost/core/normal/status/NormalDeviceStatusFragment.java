/*
 * Shows one list row per BLE device record read from the database, together with the latest status
 * reported by the main service, and toggles the action bar between a sync item and a progress
 * spinner. On resume, records are loaded off the UI thread; the follow-up callback registers for
 * the service's get-status broadcast, refreshes the list and asks the service for its status. When
 * a reply says the service is running, its sample times are merged into the in-memory records;
 * otherwise the records are reloaded from the database. The spinner flag and the last statuses are
 * carried across recreation in the saved-state bundle, and isResumed gates the deferred callbacks.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.dagger.DaggerFragment;
import com.google.android.libraries.bluetoothle.java.lang.SystemWrapper;
import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;
import com.google.googlex.pancetta.mobilehost.core.common.Bundles;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.model.MainServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.normal.model.SensorDataServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.normal.model.SensorPostServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorRpcClient;
import com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * The click listener serves only the spinner's action view, which is created in
 * onPrepareOptionsMenu.
 */
public class NormalDeviceStatusFragment extends DaggerFragment implements View.OnClickListener {

    // Resource ids needed by this class

    public static interface Resources {
        public int idNormalDeviceStatusDeviceText();
        public int idNormalDeviceStatusEmpty();
        public int idNormalDeviceStatusFirmwareText();
        public int idNormalDeviceStatusFirmwareWriteProgressContainer();
        public int idNormalDeviceStatusFirmwareWriteProgressProgressBar();
        public int idNormalDeviceStatusHardwareText();
        public int idNormalDeviceStatusLastDownloadedSensorSample();
        public int idNormalDeviceStatusLastUploadedSensorSample();
        public int idNormalDeviceStatusList();
        public int idNormalDeviceStatusMenuSpinner();
        public int idNormalDeviceStatusMenuSync();
        public int idNormalDeviceStatusSensorDataReadProgressContainer();
        public int idNormalDeviceStatusSensorDataReadProgressProgressBar();
        public int idNormalDeviceStatusSensorPostReadProgressContainer();
        public int idNormalDeviceStatusSensorPostReadProgressProgressBar();
        public int idNormalDeviceStatusSerialNumberText();
        public int idNormalDeviceStatusStatusText();
        public int layoutActionbarIndeterminateProgress();
        public int layoutNormalDeviceStatusFragment();
        public int layoutNormalDeviceStatusListItem();
        public int menuNormalDeviceStatusMenu();
        public int stringNormalDeviceStatusHardwareText();
        public int stringNormalDeviceStatusMessageFormat();
        public int stringNormalDeviceStatusNoData();
        public int stringNormalDeviceStatusSerialNumberTextNone();
        public int stringNormalDeviceStatusSerialNumberTextNotAvailable();
    }

    private static final String TAG = NormalDeviceStatusFragment.class.getSimpleName();
    /**
     * Both keys are prefixed with the class's simple name so they stay distinct from other entries
     * in the same saved-state bundle.
     */
    private static final String SPINNER_MENU_ITEM_IS_VISIBLE_KEY =
            TAG + "SpinnerMenuItemIsVisible";
    private static final String MAIN_SERVICE_STATUSES_KEY = TAG + "MainServiceStatuses";

    // Receives broadcasts sent through the local broadcast manager

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NormalDeviceStatusFragment.this.onReceive(context, intent);
        }
    };

    // Injected members

    @Inject
    protected BleDevicesTable bleDevicesTable;

    @Inject
    protected EnqueueingLocalBroadcastManager localBroadcastManager;

    @Inject
    protected SensorRpcClient sensorRpcClient;

    @Inject
    protected MainServiceController mainService;

    @Inject
    protected SystemWrapper systemWrapper;

    @Inject
    protected Resources r;

    // Fields

    protected boolean isResumed;
    /**
     * True while the main service is taken to be running. It decides whether onPrepareOptionsMenu
     * shows the spinner or the sync item.
     */
    private boolean spinnerMenuItemIsVisible = false;
    /**
     * Keyed by device address. It starts empty and is replaced wholesale after each database load.
     */
    protected Map<String, BleDeviceRecord> bleDeviceRecords = new LinkedHashMap<String, BleDeviceRecord>();
    /**
     * Starts as an empty array so the adapter and onSaveInstanceState have a value before any
     * status broadcast arrives.
     */
    protected MainServiceStatus[] mainServiceStatuses = new MainServiceStatus[0];

    // UI objects

    protected ListView devicesListView;
    private TextView devicesEmpty;
    protected NormalDeviceStatusAdapter devicesAdapter;
    private View spinnerActionView;

    // Adapter data, the Maps that make up a single ListView item

    protected final List<Map<String, Object>> devicesAdapterData = new ArrayList<Map<String, Object>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");
        setHasOptionsMenu(true);
        // getNormalDeviceStatusAdapter dereferences r and systemWrapper, so both must already be
        // injected when onCreate runs.
        devicesAdapter = getNormalDeviceStatusAdapter();
        // The adapter also acts as its own view binder.
        devicesAdapter.setViewBinder(devicesAdapter);
        if (null != savedInstanceState) {
            // Restoring the flag lets the rebuilt options menu show the spinner again if it was
            // showing before recreation.
            spinnerMenuItemIsVisible = savedInstanceState.getBoolean(SPINNER_MENU_ITEM_IS_VISIBLE_KEY);
            mainServiceStatuses = Bundles.getParcelableArray(savedInstanceState, MAIN_SERVICE_STATUSES_KEY, MainServiceStatus.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(r.layoutNormalDeviceStatusFragment(), null);
        // The adapter is attached here, but the list's visibility is decided only later, in
        // refreshUi.
        devicesListView = (ListView) view.findViewById(r.idNormalDeviceStatusList());
        devicesListView.setAdapter(devicesAdapter);
        devicesEmpty = (TextView) view.findViewById(r.idNormalDeviceStatusEmpty());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // Loading the records takes a database read, so it runs in the background. The callback
        // rechecks isResumed because the fragment may be paused before the load finishes;
        // registering the receiver after onPause would leave it registered with nothing to
        // unregister it.
        loadBleDeviceRecords(new Runnable() {
            @Override
            public void run() {
                if (isResumed) {
                    // The receiver is registered before getStatus is called, so the service's
                    // reply broadcast cannot arrive before anything is listening.
                    localBroadcastManager.registerReceiver(broadcastReceiver, newIntentFilter());
                    refreshUi();
                    mainService.getStatus(getActivity());
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArray(MAIN_SERVICE_STATUSES_KEY, mainServiceStatuses);
        outState.putBoolean(SPINNER_MENU_ITEM_IS_VISIBLE_KEY, spinnerMenuItemIsVisible);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // Unregisters before clearing isResumed. Any load callback that is still pending will then
        // see false and skip registering again.
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
        isResumed = false;
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(r.menuNormalDeviceStatusMenu(), menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem syncItem = menu.findItem(r.idNormalDeviceStatusMenuSync());
        MenuItem spinnerItem = menu.findItem(r.idNormalDeviceStatusMenuSpinner());
        // Here the flag comes from the last status broadcast or from a user action, not from
        // querying the service directly.
        if (spinnerMenuItemIsVisible) {
            // Main service is running - hide sync item, show spinner item
            if (null != syncItem) {
                syncItem.setVisible(false);
            }
            if (null != spinnerItem) {
                // Replaces the item with the indeterminate progress layout and keeps its view, so
                // that a click on it can be recognised in onClick.
                spinnerItem.setVisible(true).setActionView(r.layoutActionbarIndeterminateProgress());
                spinnerActionView = spinnerItem.getActionView();
                if (null != spinnerActionView) {
                    spinnerActionView.setOnClickListener(this);
                }
            }
        } else {
            // Main service is not running - show sync item, hide spinner item
            if (null != syncItem) {
                syncItem.setVisible(true);
            }
            if (null != spinnerItem) {
                if (null != spinnerActionView) {
                    // Detaches the listener from the old action view and forgets it, so a stale
                    // view is never matched in onClick.
                    spinnerActionView.setOnClickListener(null);
                    spinnerActionView = null;
                }
                spinnerItem.setVisible(false).setActionView(null);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();
        Log.vfmt(TAG, "onOptionsItemSelected: itemId=0x%08X", itemId);
        if (itemId == r.idNormalDeviceStatusMenuSync()) {
            // r.idNormalDeviceStatusMenuSync action item selected.
            // Stop the main service and then start it again to force a sync.
            Context context = getActivity();
            // Stopping and then restarting the service forces a new sync. The spinner is shown
            // right away instead of waiting for the next status broadcast.
            mainService.stopService(context);
            mainService.startService(context);
            setSpinnerMenuItemVisibility(true);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    // Handle the single other view that gets clicks and only clicks - spinnerActionView.
    // This view appears in the action bar, which receives the clicks.
    public void onClick(View v) {
        // The fragment listens only to spinnerActionView, so any other view reaching this method
        // is merely logged.
        if (v == spinnerActionView) {
            // Force mainService to stop.
            mainService.stopService(getActivity());
            setSpinnerMenuItemVisibility(false);
        } else {
            Log.wfmt(TAG, "onClick: unrecognized view");
        }
    }

    protected void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only the main service's get-status action is handled; the intent filter registers no
        // other action.
        if ("com.google.googlex.pancetta.mobilehost.core.normal.services.MainService.ACTION_ON_GET_STATUS".equals(action)) {
            // The "running" extra defaults to false, so a reply without it is treated as the
            // service being stopped.
            boolean isRunning = intent.getBooleanExtra("running", false);
            mainServiceStatuses = (MainServiceStatus[]) intent.getParcelableArrayExtra("status");
            // The menu is invalidated only if this value differs from the current flag.
            setSpinnerMenuItemVisibility(isRunning);
            if (isRunning) {
                onMainServiceOnGetStatus();
            } else {
                // Main service is not running - reload the device records from the database.
                loadBleDeviceRecords(new Runnable() {
                    @Override
                    public void run() {
                        updateAdapterData();
                        devicesAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Copies the latest download and upload sample times from each status into the in-memory
     * records, replacing a record only when a new instance was returned. A status whose address
     * has no loaded record is skipped.
     */
    private void onMainServiceOnGetStatus() {
        // Update BLE device records in memory with latest download and upload timestamps.
        for (MainServiceStatus mainServiceStatus : mainServiceStatuses) {
            String deviceAddress = mainServiceStatus.getDeviceAddress();
            BleDeviceRecord oldBleDeviceRecord = bleDeviceRecords.get(deviceAddress);
            if (null == oldBleDeviceRecord) {
                continue;
            }
            BleDeviceRecord newBleDeviceRecord = oldBleDeviceRecord;
            SensorDataServiceStatus sensorDataServiceStatus = mainServiceStatus.getSensorDataServiceStatus();
            // The download time is copied only when the data status exists and reports a first
            // sample time.
            if (null != sensorDataServiceStatus && sensorDataServiceStatus.hasFirstSensorSampleTimeMillis()) {
                newBleDeviceRecord = newBleDeviceRecord
                        .newUpdateLastDownloadedSensorSampleMillis(
                                sensorDataServiceStatus.getLastSensorSampleTimeMillis());
            }
            SensorPostServiceStatus sensorPostServiceStatus = mainServiceStatus.getSensorPostServiceStatus();
            if (null != sensorPostServiceStatus) {
                newBleDeviceRecord = newBleDeviceRecord
                        .newUpdateLastUploadedSensorSampleMillis(
                                sensorPostServiceStatus.getLastSensorSampleTimeMillis());
            }
            // This is a reference comparison, so the map is written only when at least one update
            // returned a different object.
            if (newBleDeviceRecord != oldBleDeviceRecord) {
                bleDeviceRecords.put(deviceAddress, newBleDeviceRecord);
            }
        }

        // Update the mainServiceStatuses field in the adapter and notify that the data set
        // for the adapter has changed.
        devicesAdapter.setMainServiceStatuses(mainServiceStatuses);
        devicesAdapter.notifyDataSetChanged();
    }

    protected void refreshUi() {
        // The adapter data is updated even while the fragment is paused. Views are changed only
        // while it is resumed, since they may not be in use otherwise.
        updateAdapterData();
        if (isResumed) {
            // With no records, the list is hidden and the empty-state text is shown instead.
            if (bleDeviceRecords.isEmpty()) {
                devicesListView.setVisibility(View.GONE);
                devicesEmpty.setVisibility(View.VISIBLE);
            } else {
                devicesListView.setVisibility(View.VISIBLE);
                devicesEmpty.setVisibility(View.GONE);
            }
            devicesAdapter.notifyDataSetChanged();
        }
    }

    protected void updateAdapterData() {
        // Both inputs are handed over as they are; building the rows is left to the adapter.
        devicesAdapter.setBleDeviceRecords(bleDeviceRecords);
        devicesAdapter.setMainServiceStatuses(mainServiceStatuses);
    }

    protected NormalDeviceStatusAdapter getNormalDeviceStatusAdapter() {
        // The ten view ids of one list row, given in the same order as the adapter's data keys are
        // passed beside them.
        int viewIds[] = new int[]{
                r.idNormalDeviceStatusDeviceText(),
                r.idNormalDeviceStatusSerialNumberText(),
                r.idNormalDeviceStatusHardwareText(),
                r.idNormalDeviceStatusFirmwareText(),
                r.idNormalDeviceStatusFirmwareWriteProgressContainer(),
                r.idNormalDeviceStatusStatusText(),
                r.idNormalDeviceStatusLastDownloadedSensorSample(),
                r.idNormalDeviceStatusSensorDataReadProgressContainer(),
                r.idNormalDeviceStatusLastUploadedSensorSample(),
                r.idNormalDeviceStatusSensorPostReadProgressContainer()
        };
        return new NormalDeviceStatusAdapter(
                getActivity(),
                devicesAdapterData,
                r.layoutNormalDeviceStatusListItem(),
                NormalDeviceStatusAdapter.getAdapterDataKeys(),
                viewIds,
                systemWrapper,
                r);
    }

    private void loadBleDeviceRecords(final Runnable runnable) {
        // doInBackground runs on a worker thread and onPostExecute runs on the UI thread. The map
        // is therefore swapped, and the runnable run, only on the UI thread.
        new AsyncTask<Void, Void, Void>() {
            private BleDeviceRecord[] bleDeviceRecordArray;

            @Override
            protected Void doInBackground(Void... unusedParams) {
                bleDeviceRecordArray = bleDevicesTable.getAllBleDeviceRecords();
                return null;
            }

            @Override
            protected void onPostExecute(Void unusedResult) {
                // The whole map is replaced rather than mutated, so UI code never sees a
                // half-loaded map.
                bleDeviceRecords = BleDeviceRecord.arrayToMap(bleDeviceRecordArray);
                runnable.run();
            }
        }.execute();
    }

    private void setSpinnerMenuItemVisibility(boolean spinnerMenuItemVisible) {
        // The menu is invalidated only when the value actually changes. Invalidating makes the
        // activity call onPrepareOptionsMenu again, which swaps the sync and spinner items.
        if (spinnerMenuItemIsVisible != spinnerMenuItemVisible) {
            spinnerMenuItemIsVisible = spinnerMenuItemVisible;
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * A new filter is built on every resume. It matches only the get-status action that onReceive
     * checks for.
     */
    protected IntentFilter newIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.google.googlex.pancetta.mobilehost.core.normal.services.MainService.ACTION_ON_GET_STATUS");
        return intentFilter;
    }
}
