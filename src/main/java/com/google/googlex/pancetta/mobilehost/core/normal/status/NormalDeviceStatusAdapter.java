/*
 * Builds and refreshes the row maps behind a device status list. setBleDeviceRecords rebuilds one
 * map per device, in the given map's iteration order, into both the list SimpleAdapter reads and
 * adapterDatas keyed by address. setMainServiceStatuses then rewrites the status and progress
 * entries of those same maps in place. As a ViewBinder, setViewValue shows, hides and scales the
 * progress bars for three containers. getItem maps a position back to a record, relying on rows
 * and records being rebuilt together in the same order.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.status;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Strings.isNullOrEmpty;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.google.android.libraries.bluetoothle.java.lang.SystemWrapper;
import com.google.common.collect.ImmutableMap;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.core.model.FirmwareServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.normal.model.MainServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.normal.model.SensorDataServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.normal.model.SensorPostServiceStatus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;

/**
 * {@link android.widget.Adapter Adapter} for device status list.
 */
public class NormalDeviceStatusAdapter extends SimpleAdapter
    implements SimpleAdapter.ViewBinder {

  /**
   * The keys a row map may carry, set by setBleDeviceRecords and the status setters below.
   */
  private static final String[] ADAPTER_DATA_KEYS = {
      "deviceText",
      "serialNumber",
      "hwRevision",
      "fwRevision",
      "firmwareWriteProgress",
      "statusMessage",
      "lastDownloadedSample",
      "sensorDataServiceStatus",
      "lastUploadedSample",
      "sensorPostUploadProgress"};

  protected static String[] getAdapterDataKeys() {
    return ADAPTER_DATA_KEYS;
  }

  private final Resources res;
  private final SystemWrapper systemWrapper;
  private final NormalDeviceStatusFragment.Resources r;

  /**
   * Pattern gives day name, month, day and 24-hour time with no year. SimpleDateFormat keeps
   * internal state, so this instance suits one thread at a time.
   */
  private final DateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss");

  /**
   * Address to record, kept in insertion order so that positions in getBleDeviceRecord line up
   * with rows in adapterData.
   */
  private final Map<String, BleDeviceRecord> bleDeviceRecords =
      new LinkedHashMap<String, BleDeviceRecord>();

  /**
   * List of data maps. Needed as an instance variable so we can clear the list.
   */
  private final List<Map<String, Object>> adapterData;

  /**
   * Data maps by device address. Needed as an instance variable so we can modify items in the list.
   */
  protected final Map<String, Map<String, Object>> adapterDatas =
      new HashMap<String, Map<String, Object>>();

  /**
   * SimpleAdapter reads rows from the same adapterData list, so the clears and adds made later
   * change what it shows.
   */
  protected NormalDeviceStatusAdapter(
      Context context,
      List<Map<String, Object>> adapterData,
      int deviceStatusListItemLayoutId,
      String[] fromKeys,
      int[] toIds,
      SystemWrapper systemWrapper,
      NormalDeviceStatusFragment.Resources r) {

    super(context, adapterData, deviceStatusListItemLayoutId, fromKeys, toIds);

    this.res = context.getResources();
    this.adapterData = checkNotNull(adapterData);
    this.systemWrapper = checkNotNull(systemWrapper);
    this.r = checkNotNull(r);
  }

  void setBleDeviceRecords(Map<String, BleDeviceRecord> newBleDeviceRecords) {

    List<String> newBleDeviceAddresses = new ArrayList<String>();
    newBleDeviceAddresses.addAll(newBleDeviceRecords.keySet());

    // Replaces every record, keeping the iteration order of the new map.
    bleDeviceRecords.clear();
    for (String deviceAddress : newBleDeviceAddresses) {
      bleDeviceRecords.put(deviceAddress, newBleDeviceRecords.get(deviceAddress));
    }

    // A snapshot of the previous rows, so progress entries set by setMainServiceStatuses survive a
    // rebuild for the same address.
    Map<String, Map<String, Object>> oldAdapterDatas = new HashMap<String, Map<String, Object>>(
        adapterDatas);

    adapterDatas.clear();
    adapterData.clear();
    for (Entry<String, BleDeviceRecord> bleDeviceRecordEntry : bleDeviceRecords.entrySet()) {

      String deviceAddress = bleDeviceRecordEntry.getKey();
      BleDeviceRecord bleDeviceRecord = bleDeviceRecordEntry.getValue();

      String deviceText = bleDeviceRecord.getDeviceName();
      String serialNumberText;
      String serialNumber = bleDeviceRecord.getSerialNumber();
      // A null serial shows the not-available text, an empty serial shows the none text, and any
      // other value is shown as is.
      if (null == serialNumber) {
        serialNumberText = res.getString(r.stringNormalDeviceStatusSerialNumberTextNotAvailable());
      } else if (serialNumber.isEmpty()) {
        serialNumberText = res.getString(r.stringNormalDeviceStatusSerialNumberTextNone());
      } else {
        serialNumberText = serialNumber;
      }

      // Model number and hardware revision fill one format string.
      String hwText = res.getString(r.stringNormalDeviceStatusHardwareText(),
          bleDeviceRecord.getModelNumber(), bleDeviceRecord.getHardwareRevision());

      String fwText = bleDeviceRecord.getFirmwareRevision();

      String statusMessage = getStatusMessage(bleDeviceRecord);

      String lastDownloadedSampleDateText =
          getDateText(bleDeviceRecord.getLastDownloadedSensorSampleMillis());

      String lastUploadedSampleDateText =
          getDateText(bleDeviceRecord.getLastUploadedSensorSampleMillis());

      // A device with no previous row starts from an empty map.
      Map<String, Object> oldAdapterDatum = oldAdapterDatas.get(deviceAddress);
      if (oldAdapterDatum == null) {
        oldAdapterDatum = Collections.emptyMap();
      }

      // Starts from a copy of the old row, so keys not overwritten below, such as
      // firmwareWriteProgress, sensorDataServiceStatus and sensorPostUploadProgress, carry over.
      // The seven listed keys are replaced.
      Map<String, Object> adapterDatum = new LinkedHashMap<String, Object>(oldAdapterDatum);
      adapterDatum.putAll(ImmutableMap.<String, Object>builder()
          .put("deviceText", deviceText)
          .put("serialNumber", serialNumberText)
          .put("hwRevision", hwText)
          .put("fwRevision", fwText)
          .put("statusMessage", statusMessage)
          .put("lastDownloadedSample", lastDownloadedSampleDateText)
          .put("lastUploadedSample", lastUploadedSampleDateText)
          .build());
      // Drops null-valued entries so that no row holds a null value.
      Iterator<Entry<String, Object>> adapterDatumEntryIterator = adapterDatum.entrySet().iterator();
      while (adapterDatumEntryIterator.hasNext()) {
        Entry<String, Object> adapterDatumEntry = adapterDatumEntryIterator.next();
        if (null == adapterDatumEntry.getValue()) {
          adapterDatumEntryIterator.remove();
        }
      }

      adapterDatas.put(deviceAddress, adapterDatum);
      adapterData.add(adapterDatum);
    }
  }

  /**
   * Only rows already built by setBleDeviceRecords are touched. Statuses for addresses without a
   * row are ignored, and a row with no matching status falls back to its stored record message.
   */
  void setMainServiceStatuses(MainServiceStatus[] mainServiceStatuses) {
    for (Map.Entry<String, Map<String, Object>> me : adapterDatas.entrySet()) {

      String deviceAddress = me.getKey();
      Map<String, Object> adapterDatum = me.getValue();
      MainServiceStatus mainServiceStatus = findMainServiceStatus(mainServiceStatuses, deviceAddress);
      setMainServiceStatus(deviceAddress, adapterDatum, mainServiceStatus);
    }
  }

  /**
   * Linear search that returns the first status whose address matches, or null. equals is called
   * on deviceAddress, so a status with a null address never matches.
   */
  private static MainServiceStatus findMainServiceStatus(MainServiceStatus[] mainServiceStatuses,
      String deviceAddress) {

    for (MainServiceStatus mainServiceStatus : mainServiceStatuses) {
      if (deviceAddress.equals(mainServiceStatus.getDeviceAddress())) {
        return mainServiceStatus;
      }
    }
    return null;
  }

  private void setMainServiceStatus(String deviceAddress,
      Map<String, Object> adapterDatum, MainServiceStatus mainServiceStatus) {

    FirmwareServiceStatus firmwareServiceStatus = null;
    SensorDataServiceStatus sensorDataServiceStatus = null;
    SensorPostServiceStatus sensorPostServiceStatus = null;
    String statusMessage;
    // At most one activity is shown: posting wins over a firmware update, which wins over a sample
    // download. For example, if both post and firmware statuses exist, only
    // sensorPostUploadProgress is set and firmwareWriteProgress is removed.
    if (mainServiceStatus != null) {
      statusMessage = mainServiceStatus.getStatusMessage();
      sensorPostServiceStatus = mainServiceStatus.getSensorPostServiceStatus();
      /* only update the other service statuses if there is no post activity */
      if (sensorPostServiceStatus == null) {
        firmwareServiceStatus = mainServiceStatus.getFirmwareServiceStatus();
        /* only update the sample service status if there is no firmware update */
        if (firmwareServiceStatus == null) {
          sensorDataServiceStatus = mainServiceStatus.getSensorDataServiceStatus();
        }
      }
    } else {
      // The message is rebuilt from the stored record. The record exists because rows and records
      // are rebuilt together in setBleDeviceRecords.
      BleDeviceRecord bleDeviceRecord = bleDeviceRecords.get(deviceAddress);
      statusMessage = getStatusMessage(bleDeviceRecord);
    }

    // Each setter either puts or removes its key, so progress from an earlier call does not linger
    // once its service is no longer reported.
    setStatusMessage(adapterDatum, statusMessage);
    setFirmwareServiceStatus(adapterDatum, firmwareServiceStatus);
    setSensorDataServiceStatus(adapterDatum, sensorDataServiceStatus);
    setSensorPostServiceStatus(adapterDatum, sensorPostServiceStatus);
  }

  private void setFirmwareServiceStatus(Map<String, Object> adapterDatum,
      FirmwareServiceStatus firmwareServiceStatus) {

    if (firmwareServiceStatus != null) {
      adapterDatum.put("firmwareWriteProgress", firmwareServiceStatus);
    } else {
      adapterDatum.remove("firmwareWriteProgress");
    }
  }

  private void setStatusMessage(Map<String, Object> adapterDatum,
      String statusMessage) {

    // A null or empty message becomes the no-data text.
    adapterDatum.put("statusMessage", getStatusMessageText(statusMessage));
  }

  private void setSensorDataServiceStatus(Map<String, Object> adapterDatum,
      SensorDataServiceStatus sensorDataServiceStatus) {

    // Without a first sample time there is no base for the bar, so the key is removed and
    // lastDownloadedSample keeps its previous text. This check also keeps the checkArgument in the
    // view setter from failing.
    if ((sensorDataServiceStatus != null) && sensorDataServiceStatus.hasFirstSensorSampleTimeMillis()) {
      adapterDatum.put("lastDownloadedSample",
          getDateText(sensorDataServiceStatus.getLastSensorSampleTimeMillis()));
      adapterDatum.put("sensorDataServiceStatus", sensorDataServiceStatus);
    } else {
      adapterDatum.remove("sensorDataServiceStatus");
    }
  }

  private void setSensorPostServiceStatus(
      Map<String, Object> adapterDatum, SensorPostServiceStatus sensorPostServiceStatus) {

    if (sensorPostServiceStatus != null) {
      // The upload date is only refreshed while a post status exists; once the status is removed,
      // the last shown date stays.
      adapterDatum.put("lastUploadedSample",
          getDateText(sensorPostServiceStatus.getLastSensorSampleTimeMillis()));
      adapterDatum.put("sensorPostUploadProgress", sensorPostServiceStatus);
    } else {
      adapterDatum.remove("sensorPostUploadProgress");
    }
  }

  @Override
  public Object getItem(int position) {
    return getBleDeviceRecord(position);
  }

  /**
   * Copies the keys to a list on each call, so each lookup costs time linear in the device count.
   * position must lie in [0, size), or the list throws IndexOutOfBoundsException.
   */
  public BleDeviceRecord getBleDeviceRecord(int position) {
    List<String> bleDeviceAddresses = new ArrayList<String>(bleDeviceRecords.keySet());
    return bleDeviceRecords.get(bleDeviceAddresses.get(position));
  }

  private String getStatusMessage(BleDeviceRecord bleDeviceRecord) {
    String statusText;
    long bleDeviceRecordStatusTimeMillis = bleDeviceRecord.getStatusTimeMillis();
    // Long.MAX_VALUE marks a record with no status time, which is shown as the no-data text.
    if (bleDeviceRecordStatusTimeMillis != Long.MAX_VALUE) {
      Date date = new Date(bleDeviceRecordStatusTimeMillis);
      statusText = res.getString(r.stringNormalDeviceStatusMessageFormat(),
          bleDeviceRecord.getStatusMessage(), dateFormat.format(date));
    } else {
      statusText = res.getString(r.stringNormalDeviceStatusNoData());
    }

    return statusText;
  }

  private String getStatusMessageText(String statusMessage) {
    return isNullOrEmpty(statusMessage)
        ? res.getString(r.stringNormalDeviceStatusNoData())
        : statusMessage;
  }

  /**
   * The same Long.MAX_VALUE sentinel means no sample yet, so it gets the no-data text instead of a
   * date.
   */
  protected String getDateText(long millis) {
    return millis != Long.MAX_VALUE
        ? dateFormat.format(new Date(millis))
        : res.getString(r.stringNormalDeviceStatusNoData());
  }

  @Override
  public boolean setViewValue(View view, Object data, String textRepresentation) {
    // Returning false lets SimpleAdapter bind the view its default way, for example as text from
    // the row map.
    boolean handled = true;

    int viewId = view.getId();

    // data is the row's value under the key bound to this container. It is null when that key was
    // removed, which hides the container.
    if (viewId == r.idNormalDeviceStatusFirmwareWriteProgressContainer()) {
      FirmwareServiceStatus firmwareServiceStatus = (FirmwareServiceStatus) data;
      setFirmwareServiceStatus(view, firmwareServiceStatus);
    } else
    if (viewId == r.idNormalDeviceStatusSensorDataReadProgressContainer()) {
      SensorDataServiceStatus sensorDataServiceStatus = (SensorDataServiceStatus) data;
      setSensorDataServiceStatus(view, sensorDataServiceStatus);
    } else
    if (viewId == r.idNormalDeviceStatusSensorPostReadProgressContainer()) {
      SensorPostServiceStatus sensorPostReadProgress = (SensorPostServiceStatus) data;
      setSensorPostServiceStatus(view, sensorPostReadProgress);
    } else {
      handled = false;
    }

    return handled;
  }

  /**
   * Sets the view values appropriate for the given firmware service status.
   */
  private void setFirmwareServiceStatus(View container,
      FirmwareServiceStatus firmwareServiceStatus) {

    if (firmwareServiceStatus == null) {
      container.setVisibility(View.GONE);

    } else {
      container.setVisibility(View.VISIBLE);

      // The bar shows bytes written out of total bytes; for example, offset 512 of 2048 fills a
      // quarter.
      int progress = firmwareServiceStatus.getOffset();
      int max = firmwareServiceStatus.getTotalBytes();

      ProgressBar progressBar = (ProgressBar) container.findViewById(
          r.idNormalDeviceStatusFirmwareWriteProgressProgressBar());
      progressBar.setMax(max);
      progressBar.setProgress(progress);
    }
  }

  /**
   * Sets the view values appropriate for the given sensor data service status.
   */
  private void setSensorDataServiceStatus(View container,
      SensorDataServiceStatus sensorDataServiceStatus) {

    if (sensorDataServiceStatus == null) {
      container.setVisibility(View.GONE);

    } else {
      checkArgument(sensorDataServiceStatus.hasFirstSensorSampleTimeMillis());
      container.setVisibility(View.VISIBLE);

      // Compares the span covered by downloaded samples with the span from the first sample to
      // now, converting both to whole seconds before the int cast. For example, a first sample
      // 3,600,000 ms ago and a last sample 1,800,000 ms ago give 1800 of 3600, so the bar is half
      // full.
      long progress = sensorDataServiceStatus.getLastSensorSampleTimeMillis() -
          sensorDataServiceStatus.getFirstSensorSampleTimeMillis();
      long max = systemWrapper.currentTimeMillis() -
          sensorDataServiceStatus.getFirstSensorSampleTimeMillis();

      ProgressBar progressBar = (ProgressBar) container.findViewById(
          r.idNormalDeviceStatusSensorDataReadProgressProgressBar());
      progressBar.setMax((int) TimeUnit.MILLISECONDS.toSeconds(max));
      progressBar.setProgress((int) TimeUnit.MILLISECONDS.toSeconds(progress));
    }
  }

  /**
   * Sets the view values appropriate for the given sensor post service status.
   */
  private void setSensorPostServiceStatus(
      View container, SensorPostServiceStatus sensorPostServiceStatus) {

    if (sensorPostServiceStatus == null) {
      container.setVisibility(View.GONE);

    } else {
      container.setVisibility(View.VISIBLE);

      // Uses the same seconds scale as the download bar, measuring how far the uploaded samples
      // reach toward the current time.
      long progress = sensorPostServiceStatus.getLastSensorSampleTimeMillis() -
          sensorPostServiceStatus.getFirstSensorSampleTimeMillis();
      long max = systemWrapper.currentTimeMillis() -
          sensorPostServiceStatus.getFirstSensorSampleTimeMillis();

      ProgressBar progressBar = (ProgressBar) container.findViewById(
          r.idNormalDeviceStatusSensorPostReadProgressProgressBar());
      progressBar.setMax((int) TimeUnit.MILLISECONDS.toSeconds(max));
      progressBar.setProgress((int) TimeUnit.MILLISECONDS.toSeconds(progress));
    }
  }
}
