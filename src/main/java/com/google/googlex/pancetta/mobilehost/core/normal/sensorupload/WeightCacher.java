package com.google.googlex.pancetta.mobilehost.core.normal.sensorupload;

import android.content.Context;

import com.google.api.services.pancetta.model.UserProfileTransit;
import com.google.api.services.pancetta.model.UserSettingsTransit;
import com.google.api.services.pancetta.model.UserTransit;
import com.google.googlex.pancetta.mobilehost.core.model.SensorSample;
import com.google.googlex.pancetta.mobilehost.core.model.WeightUnitTypes;
import com.google.googlex.pancetta.mobilehost.core.normal.database.CachedSensorSamplesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SensorSamplesTable;
import com.google.googlex.pancetta.mobilehost.core.rpc.RpcException;
import com.google.googlex.pancetta.mobilehost.lib.studykit.manualentry.weight.WeightUnits;

import java.util.Locale;

import javax.inject.Inject;

/**
 * Caches the user's remote weight measurement locally.
 */
public class WeightCacher {
  private static final String TAG = WeightCacher.class.getSimpleName();

  // Dependencies.
  private final SensorRpcClient sensorRpcClient;
  private final CachedSensorSamplesTable cachedSensorSamplesTable;

  @Inject
  WeightCacher(SensorRpcClient sensorRpcClient,
               CachedSensorSamplesTable cachedSensorSamplesTable) {
    this.sensorRpcClient = sensorRpcClient;
    this.cachedSensorSamplesTable = cachedSensorSamplesTable;
  }

  /**
   * Musters up weight data and submits it to {@link CachedSensorSamplesTable}
   * if it is later than the most-recently queried weight.
   */
  public void maybeCacheWeight(Context context) throws RpcException {
    // If the queried user is null: exit.
    UserTransit userTransit = sensorRpcClient.sensorQueryUser();
    if (userTransit == null) {
      return;
    }
    // If the profile is non-existent: exit.
    UserProfileTransit userProfileTransit = userTransit.getUserProfile();
    if (userProfileTransit == null) {
      return;
    }
    // If the weight measurement time is non-existent: exit.
    Long remoteWeightTimeMillis =
        userProfileTransit.getWeightMeasurementTimeMillis();
    // A weight without a timestamp cannot be ordered against the local sample, so it is never
    // cached.
    if (remoteWeightTimeMillis == null) {
      return;
    }
    // If the weight is non-existent: exit.
    Double remoteWeight = userProfileTransit.getWeightGrams();
    if (remoteWeight == null) {
      return;
    }

    SensorSample localWeightSample =
        cachedSensorSamplesTable.getWeight();
    // If local weight is non-null and the same or more recent than the
    // queried weight measurement time: exit.
    if (localWeightSample != null
        && localWeightSample.getTimeMillis() >= remoteWeightTimeMillis) {
      return;
    }

    // We now have a newer weight measurement in the system than our local
    // weight.
    int queriedWeightGrams = remoteWeight.intValue();

    // Determine preferred unit to label this measurement in.
    int queriedWeightUnit = getWeightUnit(context, userTransit);

    // The sample keeps the remote measurement time rather than the current time, so the next
    // comparison above sees the server's timestamp.
    SensorSample newWeightMeasurement = SensorSamplesTable.createWeightSample(
            remoteWeightTimeMillis,
            queriedWeightGrams,
            queriedWeightUnit);
    // An upsert, so a repeated call replaces the cached weight rather than adding a second one.
    cachedSensorSamplesTable.upsertSensorSample(newWeightMeasurement);
  }

  private int getWeightUnit(Context context, UserTransit userTransit) {
    int queriedUnitEntryType;
    UserSettingsTransit userSettingsTransit = userTransit.getUserSettings();
    if (userSettingsTransit == null) {
      // With no settings from the server, the unit is taken from the device locale.
      queriedUnitEntryType = getDefaultWeightUnit(context);
    } else {
      int weightUnitType =
          WeightUnitTypes.fromString(
              userSettingsTransit.getDisplayWeightUnitType());
      // Maps the server's unit type to the local weight unit.
      switch (weightUnitType) {
        case 1:
          queriedUnitEntryType = 0;
          break;
        case 2:
          queriedUnitEntryType = 1;
          break;
        case 3:
          queriedUnitEntryType = 2;
          break;
        default:
          queriedUnitEntryType = getDefaultWeightUnit(context);
          break;
      }
    }
    return queriedUnitEntryType;
  }

  /**
   * Reads the locale from the current resource configuration, so the result follows the device
   * language setting at call time.
   */
  private int getDefaultWeightUnit(Context context) {
    Locale locale = context
        .getResources()
        .getConfiguration().locale;
    return WeightUnits.fromLocale(locale);
  }
}
