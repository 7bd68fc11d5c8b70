package com.google.googlex.pancetta.mobilehost.lib.studykit.profile;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.database.Database;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorService;
import com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.core.model.BleHeartRateMeasurement;
import com.google.googlex.pancetta.mobilehost.core.normal.database.HrmDevicesTable;

import java.util.Map;

/**
 * List row for a live heart-rate monitor. The switch starts or stops live reading and saves the
 * device's enabled flag.
 */
class HrmDeviceViewHolder
        extends DeviceViewHolder
        implements CompoundButton.OnCheckedChangeListener {

    private static final String TAG = HrmDeviceViewHolder.class.getSimpleName();

    /**
     * The {@link Switch} used in this UI to enable/disable the
     * BLE connection to HRM devices.
     */
    private final Switch iconSwitch;

    /**
     * Used to animate the HRM avatar image, which is placed on the left.
     */
    private final Animator avatarImageAnimator;

    /**
     * {@link Map} of current BLE syncs this UI knows about.
     */
    private final Map<String, LiveSensorServiceStatus> liveSensorServiceStatuses;

    /**
     * {@link Map} of devices from {@link HrmDevicesTable} currently in the database.
     */
    private final Map<String, BleDeviceRecord> hrmDeviceRecords;

    private final Database database;
    private final HrmDevicesTable hrmDevicesTable;

    /**
     * The {@link LiveSensorServiceStatus} used by the last bindView call that rebound the view.
     */
    private LiveSensorServiceStatus oldLiveSensorServiceStatus;

    HrmDeviceViewHolder(ViewGroup parent,
                        Map<String, BleDeviceRecord> hrmDeviceRecords,
                        Map<String, LiveSensorServiceStatus> liveSensorServiceStatuses,
                        Database database,
                        HrmDevicesTable hrmDevicesTable,
                        SelectionDelegate selectionDelegate) {
        super(parent, R.layout.hrm_listitem, selectionDelegate);

        this.hrmDeviceRecords = Preconditions.checkNotNull(hrmDeviceRecords);
        this.liveSensorServiceStatuses = Preconditions.checkNotNull(liveSensorServiceStatuses);
        this.database = Preconditions.checkNotNull(database);
        this.hrmDevicesTable = Preconditions.checkNotNull(hrmDevicesTable);

        // Load the animator which "pulses" the avatar while the HRM is connected
        this.avatarImageAnimator =
                AnimatorInflater.loadAnimator(itemView.getContext(), R.animator.hrm_pulse);

        this.iconSwitch =
                (Switch) itemView.findViewById(R.id.profile_listitem_icon_switch);

        this.avatarImageAnimator.setTarget(avatar);
    }

    @Override
    public void bindView(BleDeviceRecord boundDeviceRecord) {
        // Skip rebinding when the live sensor status is unchanged.
        LiveSensorServiceStatus liveSensorServiceStatus =
                liveSensorServiceStatuses.get(boundDeviceRecord.getDeviceAddress());
        // Rebinding is skipped when the status equals the one last bound. While
        // oldLiveSensorServiceStatus is null it always rebinds, so a device with no status rebinds
        // every time. A change to the record itself, such as a changed address or enabled flag,
        // also rebinds.
        if (oldLiveSensorServiceStatus == null
                || !Objects.equal(oldLiveSensorServiceStatus, liveSensorServiceStatus)
                || !Objects.equal(getBleDeviceRecord(), boundDeviceRecord)) {

            // Call super to initialize the selection listeners
            super.bindView(boundDeviceRecord);

            BleDeviceRecord hrmDeviceRecord = getBleDeviceRecord();

            // Set primary text (device name)
            String deviceText = Strings.nullToEmpty(hrmDeviceRecord.getDeviceName());
            primaryTextView.setText(deviceText);

            bindAvatarAndText2(liveSensorServiceStatus);

            setIconSwitchEnabled(!selectionDelegate.isActive());

            // The listener from the previous bind is detached while the checked state is set, so
            // onCheckedChanged does not fire for the rebind itself.
            iconSwitch.setOnCheckedChangeListener(null);
            iconSwitch.setChecked(hrmDeviceRecord.isEnabled());
            iconSwitch.setOnCheckedChangeListener(this);

            oldLiveSensorServiceStatus = liveSensorServiceStatus;
        }
    }

    @Override
    public void selectionStart() {
        super.selectionStart();
        setIconSwitchEnabled(false);
    }

    @Override
    public void selectionEnd() {
        super.selectionEnd();
        setIconSwitchEnabled(true);
    }

    @Override
    public void doOnClick(View v) {
        // Do nothing.
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // While selecting, flipping the switch toggles selection instead of starting or stopping
        // the sensor. The switch itself still shows the flipped state.
        if (selectionDelegate.isActive()) {
            toggleSelection();
        } else {
            Context context = buttonView.getContext();
            String deviceAddress = getDeviceAddress();
            // The same flags value is passed to both start and stop.
            int deviceFlags = 3;
            if (isChecked) {
                String deviceName = getDeviceName();
                LiveSensorService.startReadSensors(
                        context, deviceAddress, deviceName, deviceFlags);
            } else {
                LiveSensorService.stopReadSensors(
                        context, deviceAddress, deviceFlags);
            }

            // Updating HRM's "enabled" status is handled explicitly in this class
            // instead of being passed to a delegate
            BleDeviceRecord hrmDeviceRecord = getBleDeviceRecord();
            final BleDeviceRecord newHrmDeviceRecord =
                    hrmDeviceRecord.newUpdateEnabled(isChecked);
            // The shared in-memory map is updated at once, and the database row is written on a
            // background thread.
            hrmDeviceRecords.put(getDeviceAddress(), newHrmDeviceRecord);

            final boolean isEnabled = newHrmDeviceRecord.isEnabled();
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... unusedParams) {
                    // The existence check and the update run in one transaction so they see a
                    // consistent table. A device missing from the table is logged and skipped, not
                    // inserted.
                    SQLiteDatabase db = database.open();
                    db.beginTransaction();
                    try {
                        // Ensure the table has the corresponding device
                        Long hrmDeviceId = hrmDevicesTable.getBleDeviceId(deviceAddress);
                        if (hrmDeviceId != null) {
                            // Update now that we know it exists
                            hrmDevicesTable.updateEnabled(deviceAddress, isEnabled);
                        } else {
                            Log.vfmt(TAG, "Skipping update of deviceAddress=%s", deviceAddress);
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    return null;
                }
            }.execute();
        }
    }

    private void bindAvatarAndText2(LiveSensorServiceStatus liveSensorServiceStatus) {
        final Context context = itemView.getContext();

        // Defaults (disconnected)
        int avatarColorId = R.color.hrm_avatar_not_connected;
        int avatarAlphaId = R.integer.hrm_avatar_alpha_off;
        boolean avatarAnimate = false;
        String text2Text = context.getString(R.string.profile_hrm_no_bpm);
        if (liveSensorServiceStatus != null) {
            // A GATT error takes precedence over the connection state and is shown as connecting.
            // The avatar stays in the not-connected color but uses the connecting alpha.
            if (liveSensorServiceStatus.getGattErrorState() != null) {
                // A GATT error was reported
                avatarAlphaId = R.integer.hrm_avatar_alpha_connecting;
                text2Text = context.getString(R.string.profile_hrm_ble_connecting);
            } else if (liveSensorServiceStatus.getConnectionState()
                    == BluetoothProfile.STATE_CONNECTED) {
                // The device is connected
                avatarColorId = R.color.hrm_avatar_connected;
                avatarAlphaId = R.integer.hrm_avatar_alpha_connected;
                avatarAnimate = true;

                BleHeartRateMeasurement heartRateMeasurement =
                        liveSensorServiceStatus.getHeartRateMeasurement();
                // A connected device with no measurement, or no bpm value, falls back to the
                // no-bpm text.
                if ((heartRateMeasurement != null) && (heartRateMeasurement.hasBpm())) {
                    int bpm = heartRateMeasurement.getHeartRateMeasurementValue();
                    text2Text = context.getString(R.string.profile_hrm_bpm_format, bpm);
                } else {
                    text2Text = context.getString(R.string.profile_hrm_no_bpm);
                }
            } else {
                // If none of the error states are set, assume that it's connecting
                avatarColorId = R.color.hrm_avatar_not_connected;
                avatarAlphaId = R.integer.hrm_avatar_alpha_connecting;
                text2Text = context.getString(R.string.profile_hrm_ble_connecting);
            }
        }

        // The pulse is always ended before the new color and alpha are applied. Otherwise an
        // animation already running could overwrite them.
        if (avatarImageAnimator.isStarted()) {
            avatarImageAnimator.end();
        }

        Resources res = avatar.getContext().getResources();
        avatar.setColorFilter(res.getColor(avatarColorId));
        avatar.setImageAlpha(res.getInteger(avatarAlphaId));
        if (avatarAnimate) {
            avatarImageAnimator.start();
        }

        text2.setText(text2Text);
    }

    /**
     * Used by {@link #selectionStart()} and {@link #selectionEnd()} to handle the enable/disable
     * of the Switch view that controls enable/disable of the
     * {@link com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorService}.
     */
    private void setIconSwitchEnabled(boolean enabled) {
        this.iconSwitch.setClickable(enabled);
        this.iconSwitch.setEnabled(enabled);
    }
}
