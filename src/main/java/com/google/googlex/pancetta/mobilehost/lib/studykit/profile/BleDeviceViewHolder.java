/*
 * Shows one BLE device row in the profile list, with a button that starts or stops syncing and a
 * progress bar for the sync that is running. bindView first lets the superclass store the record
 * and draw the selection state, then looks the device address up in the shared map of sync
 * statuses. With no entry, the row shows the record's stored status message and the idle button.
 * With an entry, it shows the live message, the spinning image and at most one progress source.
 * Selection start and end disable and re-enable the button, and taps reach doOnClick only when
 * selection mode is off.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.profile;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.libraries.bluetoothle.java.lang.SystemWrapper;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.core.model.FirmwareServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.normal.model.MainServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.normal.model.SensorDataServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.normal.model.SensorPostServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController;

import java.util.Map;
import java.util.concurrent.TimeUnit;

class BleDeviceViewHolder extends DeviceViewHolder implements View.OnClickListener {

    /**
     * The image view/button used for start/stop the CaPI service for the devices managed by
     * Capicola.
     */
    protected final Button iconButton;

    /**
     * The {@link ImageView} used to indicate the CaPI service is sync'ing with the Capicola
     * device. (A spinner like thing.)
     */
    protected final ImageView iconImage;

    /**
     * Animates {@link #iconImage} while sync'ing.
     */
    protected final Animator iconImageAnimator;

    /**
     * The {@link ProgressBar} that is used by
     * {@link BleDeviceViewHolder#bindView(BleDeviceRecord)} to show the
     * transfer progress.
     */
    protected final ProgressBar progressBar;

    /**
     * {@link Map} of current BLE syncs this UI knows about. This class assumes this will be no
     * more than one or zero!
     */
    private final Map<String, MainServiceStatus> mainServiceStatuses;

    /**
     * Starts and stops the sync service from doOnClick.
     */
    private final MainServiceController mainService;
    /**
     * Gives the current time, which the progress bars measure sample times against.
     */
    private final SystemWrapper systemWrapper;

    BleDeviceViewHolder(
            ViewGroup parent,
            SystemWrapper systemWrapper,
            MainServiceController mainService,
            Map<String, MainServiceStatus> mainServiceStatuses,
            SelectionDelegate selectionDelegate) {
        // The superclass inflates this layout and finds the shared avatar and text views before
        // the fields below look up the views specific to this row.
        super(parent, R.layout.capicola_listitem, selectionDelegate);

        this.systemWrapper = Preconditions.checkNotNull(systemWrapper);

        this.mainService = Preconditions.checkNotNull(mainService);

        this.mainServiceStatuses = Preconditions.checkNotNull(mainServiceStatuses);

        this.iconButton =
                (Button) itemView.findViewById(R.id.profile_listitem_icon_button);
        this.iconImage =
                (ImageView) itemView.findViewById(R.id.profile_listitem_icon_image);
        this.iconImageAnimator =
                AnimatorInflater.loadAnimator(
                        itemView.getContext(),
                        R.animator.quantum_ic_autorenew);
        this.progressBar =
                (ProgressBar) itemView.findViewById(R.id.profile_listitem_progressbar);

        // Without a target, the inflated animator would have no view to drive, so the sync image
        // would not spin.
        this.iconImageAnimator.setTarget(iconImage);
    }

    @Override
    public void bindView(BleDeviceRecord boundDeviceRecord) {
        super.bindView(boundDeviceRecord);

        // Set primary text (device name)
        String deviceText = Strings.nullToEmpty(getDeviceName());
        primaryTextView.setText(deviceText);
        progressBar.setVisibility(View.GONE);

        // While selection mode is active, taps must toggle selection rather than start or stop a
        // sync, so the button is disabled for the whole bind.
        setIconButtonEnabled(!selectionDelegate.isActive());

        // add listener to button/image -- if clicked, it tells the CaPI service to
        // start/stop sync'ing with the device.
        iconButton.setOnClickListener(this);
        // Both the button and the image route to onClick, so a tap on either one while syncing
        // reaches doOnClick and stops the service.
        iconImage.setOnClickListener(this);

        // If the current CaPI service is sync'ing, set the correct views enabled.
        MainServiceStatus mainServiceStatus = mainServiceStatuses.get(getDeviceAddress());
        // A device with no entry in the map has no sync running, even if a sync for another device
        // is in the map.
        if (mainServiceStatus == null) {
            bindNotSyncing();
        } else {
            // Currently syncing with this device, so update text and such.
            bindSyncing(mainServiceStatus);
        }
    }

    @Override
    public void selectionStart() {
        super.selectionStart();
        setIconButtonEnabled(false);
    }

    @Override
    public void selectionEnd() {
        super.selectionEnd();
        setIconButtonEnabled(true);
    }

    @Override
    public void doOnClick(View v) {
        // If the button/image was clicked, start or stop CaPI.
        Context context = v.getContext();
        // An empty map means no sync is running anywhere, so a tap starts one for this device
        // alone. Any entry, even one for a different device, makes the same tap stop the service.
        if (mainServiceStatuses.isEmpty()) {
            // Start CaPI for only this device.
            mainService.startServiceForDeviceAddresses(context, getDeviceAddress());
            // Shows the spinner at once, before any status for the new sync arrives in the map.
            bindIconSyncing();
        } else {
            mainService.stopService(context);
        }
    }

    private void bindNotSyncing() {
        BleDeviceRecord bleDeviceRecord = getBleDeviceRecord();

        // Set description text from the stored status message, if any.
        if (bleDeviceRecord.hasStatus()) {
            // Uses the message saved on the record from an earlier run; a record with no status
            // shows the no-data string.
            text2.setText(bleDeviceRecord.getStatusMessage());
        } else {
            text2.setText(R.string.profile_no_data);
        }

        bindIconNotSyncing();
    }

    /**
     * At most one progress source is shown, in fixed priority: sensor post status first, then
     * firmware status, then sensor data status. If none applies, the bar stays GONE as bindView
     * left it.
     */
    private void bindSyncing(MainServiceStatus mainServiceStatus) {
        String statusMessage = mainServiceStatus.getStatusMessage();
        if (!Strings.isNullOrEmpty(statusMessage)) {
            text2.setText(statusMessage);
        } else {
            text2.setText(R.string.profile_no_data);
        }

        bindIconSyncing();

        SensorPostServiceStatus sensorPostServiceStatus =
                mainServiceStatus.getSensorPostServiceStatus();
        if (sensorPostServiceStatus != null) {
            setSensorPostServiceStatus(progressBar, sensorPostServiceStatus);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            FirmwareServiceStatus firmwareServiceStatus =
                    mainServiceStatus.getFirmwareServiceStatus();
            if (firmwareServiceStatus != null) {
                setFirmwareServiceStatus(progressBar, firmwareServiceStatus);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                SensorDataServiceStatus sensorDataServiceStatus =
                        mainServiceStatus.getSensorDataServiceStatus();
                // A sensor data status without a first sample time is skipped, because
                // setSensorDataServiceStatus requires that value to compute both ends of the bar.
                if ((sensorDataServiceStatus != null)
                        && sensorDataServiceStatus.hasFirstSensorSampleTimeMillis()) {
                    setSensorDataServiceStatus(progressBar, sensorDataServiceStatus);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void setFirmwareServiceStatus(ProgressBar progressBar,
                                          FirmwareServiceStatus firmwareServiceStatus) {
        // The bar shows bytes sent out of the total; for example, an offset of 512 with 2048 total
        // bytes fills a quarter of it.
        int progress = firmwareServiceStatus.getOffset();
        int max = firmwareServiceStatus.getTotalBytes();
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(max);
        progressBar.setProgress(progress);
    }

    private void setSensorDataServiceStatus(ProgressBar progressBar,
                                            SensorDataServiceStatus sensorDataServiceStatus) {
        // The first sample time is required; bindSyncing skips a status without one.
        Preconditions.checkArgument(sensorDataServiceStatus.hasFirstSensorSampleTimeMillis());
        // Progress is the span covered by samples, and max is the span from the first sample to
        // now. For example, first at 0 ms, last at 60000 ms and now at 120000 ms gives max 120 s
        // and progress 60 s, a half-full bar.
        long progress = sensorDataServiceStatus.getLastSensorSampleTimeMillis()
                - sensorDataServiceStatus.getFirstSensorSampleTimeMillis();
        long max = systemWrapper.currentTimeMillis()
                - sensorDataServiceStatus.getFirstSensorSampleTimeMillis();
        progressBar.setVisibility(View.VISIBLE);
        // Values are converted to whole seconds before the cast because ProgressBar takes int
        // values.
        progressBar.setMax((int) TimeUnit.MILLISECONDS.toSeconds(max));
        progressBar.setProgress((int) TimeUnit.MILLISECONDS.toSeconds(progress));
    }

    private void setSensorPostServiceStatus(ProgressBar progressBar,
                                            SensorPostServiceStatus sensorPostServiceStatus) {
        // Uses the same time-span math as setSensorDataServiceStatus, but with no check for a
        // first sample time.
        long progress = sensorPostServiceStatus.getLastSensorSampleTimeMillis()
                - sensorPostServiceStatus.getFirstSensorSampleTimeMillis();
        long max = systemWrapper.currentTimeMillis()
                - sensorPostServiceStatus.getFirstSensorSampleTimeMillis();
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax((int) TimeUnit.MILLISECONDS.toSeconds(max));
        progressBar.setProgress((int) TimeUnit.MILLISECONDS.toSeconds(progress));
    }

    private void bindIconNotSyncing() {
        iconButton.setVisibility(View.VISIBLE);
        iconImage.setVisibility(View.INVISIBLE);
        // Ends the spin only when it is running, so a row that was never syncing is left alone.
        if (iconImageAnimator.isStarted()) {
            iconImageAnimator.end();
        }
    }

    private void bindIconSyncing() {
        iconButton.setVisibility(View.INVISIBLE);
        iconImage.setVisibility(View.VISIBLE);
        // Starts the animator only if it is idle, so rebinding a row that is still syncing keeps
        // the spin going instead of restarting it.
        if (!iconImageAnimator.isStarted()) {
            iconImageAnimator.start();
        }
    }

    /**
     * Sets the clickable, activated and enabled flags together, so the button's look and its
     * response to taps stay in step.
     */
    private void setIconButtonEnabled(boolean enabled) {
        iconButton.setClickable(enabled);
        iconButton.setActivated(enabled);
        iconButton.setEnabled(enabled);
    }
}
