/*
 * Declares the application-wide Dagger bindings of the study app: system services taken from the
 * application Context, analytics, log levels, Bluetooth GATT settings, device-pairing selectors,
 * the sensor upload chain and several interface-to-implementation aliases. Many providers only
 * return or wrap another binding, so the graph resolves, for example, SignOut through FullSignOut
 * and BluetoothAdapter through BluetoothManager and Context. Only the Tracker and
 * MoreBluetoothAssignedNumbers providers are singletons; every other method runs again on each
 * request. Because complete = false, it may depend on bindings it does not declare, such as the
 * @ApplicationContext Context.
 */
package com.google.googlex.pancetta.mobilehost.core.app.studykit;

import android.accounts.AccountManager;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.libraries.bluetoothle.annotations.ApplicationContext;
import com.google.android.libraries.bluetoothle.bluetooth.assignednumbers.MoreBluetoothAssignedNumbers;
import com.google.android.libraries.bluetoothle.bluetooth.service.BluetoothAdapterWrapperService;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperExecutorServiceFactory;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperExecutorServiceSupplier;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperTimeoutMillis;
import com.google.android.libraries.bluetoothle.dagger.DaggerApplicationModule;
import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.googlex.pancetta.mobilehost.core.app.AndroidLogLevel;
import com.google.googlex.pancetta.mobilehost.core.app.LoggingLevel;
import com.google.googlex.pancetta.mobilehost.core.app.Qualifiers;
import com.google.googlex.pancetta.mobilehost.core.assignednumbers.PancettaAssignedNumbers;
import com.google.googlex.pancetta.mobilehost.core.blefileservice.FirmwareService;
import com.google.googlex.pancetta.mobilehost.core.blefileservice.SensorDataFrameService;
import com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorModule;
import com.google.googlex.pancetta.mobilehost.core.blelivesensor.recording.RecordingLiveSensorOverrideModule;
import com.google.googlex.pancetta.mobilehost.core.bletime.BleTimeService;
import com.google.googlex.pancetta.mobilehost.core.host.HostModule;
import com.google.googlex.pancetta.mobilehost.core.normal.database.DatabaseModule;
import com.google.googlex.pancetta.mobilehost.core.normal.receiver.NormalBroadcastReceiver;
import com.google.googlex.pancetta.mobilehost.core.normal.sensordata.BootCompletedService;
import com.google.googlex.pancetta.mobilehost.core.normal.sensordata.SensorDataService;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.CompositeUploader;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.EncryptedSensorDataFramesV0Uploader;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorPostService;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorPostServiceUploader;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.StreamUploader;
import com.google.googlex.pancetta.mobilehost.core.normal.services.BleDevicesTableCheckService;
import com.google.googlex.pancetta.mobilehost.core.normal.services.MainService;
import com.google.googlex.pancetta.mobilehost.core.normal.services.NormalBootCompletedServiceController;
import com.google.googlex.pancetta.mobilehost.core.normal.services.ServicesModule;
import com.google.googlex.pancetta.mobilehost.core.normal.signout.FullSignOut;
import com.google.googlex.pancetta.mobilehost.core.normal.signout.SignOut;
import com.google.googlex.pancetta.mobilehost.core.normal.signout.SignOutFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.signout.SignOutService;
import com.google.googlex.pancetta.mobilehost.core.rpc.RpcModule;
import com.google.googlex.pancetta.mobilehost.lib.studykit.about.AboutFragment;
import com.google.googlex.pancetta.mobilehost.lib.studykit.activity.NormalActivity;
import com.google.googlex.pancetta.mobilehost.lib.studykit.licenses.LicensesModule;
import com.google.googlex.pancetta.mobilehost.lib.studykit.manualentry.BloodPressureEntryFragment;
import com.google.googlex.pancetta.mobilehost.lib.studykit.manualentry.BodyWeightEntryFragment;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.BleSetupPairFragment;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.BtClassicSetupPairFragment;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupAuthorizeFragment;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupCheckWhitelistFragment;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupFragment;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupPairCapicolaSelector;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupPairFragment;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupPairFragmentSelectorSupplier;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupPairHrmSelector;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupPairUnionSelector;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupPrerequisitesFragment;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupTosFragment;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.completion.NormalSetupCompletionFragment;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.completion.NormalSetupCompletionService;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.welcome.SetupWelcomeFragment;
import com.google.googlex.pancetta.mobilehost.lib.studykit.widget.WidgetModule;

import dagger.Provides;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.inject.Singleton;

/**
 * Dagger module for the application.
 *
 * This module is built on top of DaggerApplicationModule, which defines
 * application-level bindings.
 */
@dagger.Module(
    complete = false,
    library = true,
    includes = {
        DaggerApplicationModule.class,
        HostModule.class,
        RpcModule.class,
        LicensesModule.class,
        LiveSensorModule.class,
        RecordingLiveSensorOverrideModule.class,
        WidgetModule.class,
        ServicesModule.class,
        DatabaseModule.class
    },
    injects = {
        NormalActivity.class,
        SetupFragment.class,
        SetupPrerequisitesFragment.class,
        SetupWelcomeFragment.class,
        SetupCheckWhitelistFragment.class,
        SetupAuthorizeFragment.class,
        SetupTosFragment.class,
        BleSetupPairFragment.class,
        BtClassicSetupPairFragment.class,
        NormalSetupCompletionFragment.class,
        NormalSetupCompletionService.class,
        BodyWeightEntryFragment.class,
        BloodPressureEntryFragment.class,
        NormalBroadcastReceiver.class,
        SignOutFragment.class,
        SignOutService.class,
        AboutFragment.class,

        MainService.class,
        BleDevicesTableCheckService.class,

        BluetoothAdapterWrapperService.class,

        SensorDataFrameService.class,
        SensorDataService.class,
        SensorPostService.class,
        FirmwareService.class,
        BootCompletedService.class,

        BleTimeService.class
    }
)
public class StudyKitApplicationModule {

  // Unscoped, yet GoogleAnalytics.getInstance returns the process-wide instance, so repeated calls
  // return the same object.
  @Provides
  GoogleAnalytics provideGoogleAnalytics(@ApplicationContext Context context) {
    return GoogleAnalytics.getInstance(context);
  }

  // @Singleton makes the first Tracker the only one; without it each injection site would get a
  // separate tracker.
  @Singleton
  @Provides
  Tracker provideTracker(GoogleAnalytics ga) {
    // Creates the tracker from a fixed property-ID string passed to newTracker.
    return ga.newTracker("UA-XXXXXXXX-X");
  }

  // Returns android.util.Log.VERBOSE, whose value is 2 and the lowest Android priority, so no
  // Android log level is filtered out.
  @AndroidLogLevel
  @Provides
  int provideAndroidLogLevel() {
    return Log.VERBOSE;
  }

  // Level.CONFIG has intValue 700, so FINE and below (500 and lower) are filtered and CONFIG, INFO
  // and above pass.
  @LoggingLevel
  @Provides
  Level provideLoggingLevel() {
    return Level.CONFIG;
  }

  // Uses the application Context; LocalBroadcastManager.getInstance returns one shared manager per
  // process.
  @Provides
  LocalBroadcastManager provideLocalBroadcastManager(
      @ApplicationContext Context applicationContext) {
    return LocalBroadcastManager.getInstance(applicationContext);
  }

  @Provides
  AccountManager provideAccountManager(
      @ApplicationContext Context applicationContext) {
    return AccountManager.get(applicationContext);
  }

  @Provides
  GoogleAccountManager provideGoogleAccountManager(AccountManager
      accountManager) {
    return new GoogleAccountManager(accountManager);
  }

  // The Bluetooth system service is fetched from the application Context on each request.
  @Provides
  BluetoothManager provideBluetoothManager(
      @ApplicationContext Context applicationContext) {
    // The cast assumes the BLUETOOTH_SERVICE lookup returns a BluetoothManager, as Android's
    // system-service contract defines.
    return (BluetoothManager) applicationContext
        .getSystemService(Context.BLUETOOTH_SERVICE);
  }

  @Provides
  BluetoothAdapter provideBluetoothAdapter(
      BluetoothManager bluetoothManager) {
    // On hardware without Bluetooth, Android's getAdapter can return null, and that value is
    // passed on to consumers unchanged.
    return bluetoothManager.getAdapter();
  }

  @BluetoothGattWrapperTimeoutMillis
  @Provides
  long provideBluetoothGattWrapperTimeoutMillis() {
    // 15 seconds converted with TimeUnit: 15 × 1000 = 15000 milliseconds.
    return TimeUnit.SECONDS.toMillis(15L);
  }

  @BluetoothGattWrapperExecutorServiceSupplier
  @Provides
  Supplier<ExecutorService> provideBluetoothGattWrapperExecutorService(
      BluetoothGattWrapperExecutorServiceFactory executorServiceFactory) {
    // The factory is returned as the Supplier itself, which only compiles because its type is a
    // Supplier<ExecutorService>.
    return executorServiceFactory;
  }

  @Provides
  SetupPairUnionSelector provideSetupPairUnionSelector(
      SetupPairCapicolaSelector capicolaSelector,
      SetupPairHrmSelector hrmSelector) {
    // The Capicola selector sits at index 0 and the HRM selector at index 1; the union is given
    // the selectors in this order.
    SetupPairFragment.Selector[] selectors =
        { capicolaSelector, hrmSelector };
    return new SetupPairUnionSelector(selectors);
  }

  @SetupPairFragmentSelectorSupplier
  @Provides
  Supplier<SetupPairFragment.Selector> provideSetupPairFragmentSelectorSupplier(
      SetupPairUnionSelector unionSelector) {
    // Suppliers.ofInstance always returns the same union selector, but the binding is unscoped, so
    // each injection receives a new Supplier holding a newly built union.
    return Suppliers.ofInstance((SetupPairFragment.Selector) unionSelector);
  }

  // Scoped so that all MoreBluetoothAssignedNumbers consumers share the first instance, even if
  // the PancettaAssignedNumbers binding is unscoped.
  @Singleton
  @Provides
  MoreBluetoothAssignedNumbers provideMoreBluetoothAssignedNumbers(
      PancettaAssignedNumbers pancettaAssignedNumbers) {
    // Returns the PancettaAssignedNumbers instance typed as the library's
    // MoreBluetoothAssignedNumbers.
    return pancettaAssignedNumbers;
  }

  @Provides
  SensorPostServiceUploader provideSensorPostServiceUploader(
      EncryptedSensorDataFramesV0Uploader encryptedSensorDataFramesV0Uploader,
      StreamUploader streamUploader) {
    // The encrypted-frames uploader is placed before the stream uploader; this array order is what
    // CompositeUploader receives.
    SensorPostServiceUploader[] uploaders = { encryptedSensorDataFramesV0Uploader, streamUploader };
    return new CompositeUploader(uploaders);
  }

  @Provides
  BootCompletedService.Controller provideBootCompletedServiceController(
      NormalBootCompletedServiceController controller) {
    // Aliases the Controller interface to NormalBootCompletedServiceController; the instance is
    // returned unchanged.
    return controller;
  }

  @Provides
  NotificationManagerCompat provideNotificationManagerCompat(
      @ApplicationContext Context context) {
    return NotificationManagerCompat.from(context);
  }

  @Provides
  SignOut provideSignOut(FullSignOut fullSignOut) {
    // Aliases SignOut to FullSignOut, so every SignOut consumer gets whatever the FullSignOut
    // binding yields.
    return fullSignOut;
  }

  @Provides
  @Qualifiers.ForMainActivity
  Class<? extends Activity> provideMainActivity() {
    // Returns the activity class rather than an instance, under the ForMainActivity qualifier.
    return NormalActivity.class;
  }
}
