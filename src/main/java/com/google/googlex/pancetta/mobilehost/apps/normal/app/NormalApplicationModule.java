/*
 * Declares the object graph for the normal app: which classes may be injected, which modules are
 * merged in, and how each interface or qualified value is produced. Each provider either returns a
 * constant, fetches a platform or library object from the application Context, or builds a
 * concrete implementation and returns it as its interface. Except for the two @Singleton methods,
 * every request calls the method again. Dependencies chain inside the module; for example,
 * BluetoothAdapter needs BluetoothManager, which needs the Context. The companion ModuleAdapter
 * calls these methods by name and in parameter order, so changing a signature here means changing
 * it there too.
 */
package com.google.googlex.pancetta.mobilehost.apps.normal.app;

import android.accounts.AccountManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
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
import com.google.android.libraries.bluetoothle.database.Database;
import com.google.android.libraries.bluetoothle.database.DatabaseName;
import com.google.android.libraries.bluetoothle.database.DatabaseOpenHelper;
import com.google.android.libraries.bluetoothle.database.DatabaseSchemaVersion;
import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import com.google.common.base.Supplier;
import com.google.googlex.pancetta.mobilehost.core.app.AndroidLogLevel;
import com.google.googlex.pancetta.mobilehost.core.app.LoggingLevel;
import com.google.googlex.pancetta.mobilehost.core.assignednumbers.PancettaAssignedNumbers;
import com.google.googlex.pancetta.mobilehost.core.blefileservice.FirmwareService;
import com.google.googlex.pancetta.mobilehost.core.blefileservice.SensorDataFrameService;
import com.google.googlex.pancetta.mobilehost.core.bletime.BleTimeService;
import com.google.googlex.pancetta.mobilehost.core.host.HostModule;
import com.google.googlex.pancetta.mobilehost.core.host.MobileHostId;
import com.google.googlex.pancetta.mobilehost.core.normal.about.AboutFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.activity.NormalActivity;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTableInterface;
import com.google.googlex.pancetta.mobilehost.core.normal.database.EncryptedSensorDataFramesV0Table;
import com.google.googlex.pancetta.mobilehost.core.normal.database.NormalDatabaseListener;
import com.google.googlex.pancetta.mobilehost.core.normal.database.NormalDatabaseOpenHelper;
import com.google.googlex.pancetta.mobilehost.core.normal.database.RegisteredSensorDeviceIdsTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.RegisteredSensorDeviceIdsTableInterface;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SettingsTable;
import com.google.googlex.pancetta.mobilehost.core.normal.licenses.LicensesFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.receiver.NormalBroadcastReceiver;
import com.google.googlex.pancetta.mobilehost.core.normal.sensordata.BootCompletedService;
import com.google.googlex.pancetta.mobilehost.core.normal.sensordata.SensorDataService;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.EncryptedSensorDataFramesV0Uploader;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorPostService;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorPostServiceUploader;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorRpcClient;
import com.google.googlex.pancetta.mobilehost.core.normal.services.BleDevicesTableCheckService;
import com.google.googlex.pancetta.mobilehost.core.normal.services.MainService;
import com.google.googlex.pancetta.mobilehost.core.normal.services.MainServiceControllerImpl;
import com.google.googlex.pancetta.mobilehost.core.normal.services.NormalBootCompletedServiceController;
import com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController;
import com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.NormalDeviceStatusWidgetServiceController;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.BleSetupPairFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.BtClassicSetupPairFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupAuthorizeFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupCheckWhitelistFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragmentCapicolaSelectorFactory;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragmentSelectorSupplier;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPrerequisitesFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupTosFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.NormalSetupCompletionFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.NormalSetupCompletionService;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.welcome.SetupWelcomeFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.signout.ClearDataSignOut;
import com.google.googlex.pancetta.mobilehost.core.normal.signout.FullSignOut;
import com.google.googlex.pancetta.mobilehost.core.normal.signout.SignOut;
import com.google.googlex.pancetta.mobilehost.core.normal.signout.SignOutFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.signout.SignOutService;
import com.google.googlex.pancetta.mobilehost.core.normal.status.NormalDeviceStatusFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.status.widget.NormalDeviceStatusWidgetInfoActivity;
import com.google.googlex.pancetta.mobilehost.core.normal.status.widget.NormalDeviceStatusWidgetService;
import com.google.googlex.pancetta.mobilehost.core.normal.status.widget.NormalDeviceStatusWidgetServiceControllerImpl;
import com.google.googlex.pancetta.mobilehost.core.rpc.RpcModule;

import dagger.Lazy;
import dagger.Provides;

import java.util.concurrent.ExecutorService;
import java.util.logging.Level;

import javax.inject.Singleton;

/**
 * Module for normal apps.
 */
@dagger.Module(
    injects = {
      NormalApplication.class,
      NormalActivity.class,
      // Setup fragments.
      SetupFragment.class,
      SetupPrerequisitesFragment.class,
      SetupWelcomeFragment.class,
      SetupCheckWhitelistFragment.class,
      SetupAuthorizeFragment.class,
      SetupTosFragment.class,
      BleSetupPairFragment.class,
      BtClassicSetupPairFragment.class,
      // Setup completion.
      NormalSetupCompletionFragment.class,
      NormalSetupCompletionService.class,
      // Status.
      NormalDeviceStatusFragment.class,
      NormalDeviceStatusWidgetService.class,
      NormalDeviceStatusWidgetInfoActivity.class,
      // Misc receivers.
      NormalBroadcastReceiver.class,
      // Sign out.
      SignOutFragment.class,
      SignOutService.class,
      // About and licenses.
      AboutFragment.class,
      LicensesFragment.class,
      // Services.
      MainService.class,
      BleDevicesTableCheckService.class,
      BluetoothAdapterWrapperService.class,
      SensorDataFrameService.class,
      SensorDataService.class,
      SensorPostService.class,
      // Firmware service.
      FirmwareService.class,
      // Boot completed.
      BootCompletedService.class,
      BleTimeService.class
    },
    includes = {
      DaggerApplicationModule.class,
      HostModule.class,
      RpcModule.class,
      NormalApplicationResourcesModule.class
    }, complete = true, library = false
)
public class NormalApplicationModule {

  // The file name handed to NormalDatabaseOpenHelper through the DatabaseName qualifier. Changing
  // it makes the helper open a different file.
  @DatabaseName
  @Provides String provideDatabaseName() { return "pancetta_normal.db"; }

  // Declared as int but bound under Integer. provideDatabaseOpenHelper receives it as its third
  // argument.
  @DatabaseSchemaVersion
  @Provides int provideDatabaseSchemaVersion() { return 9; }

  // GoogleAnalytics.getInstance returns the analytics instance tied to the given Context. It is
  // used only by provideTracker, which keeps the resulting Tracker as a singleton.
  @Provides GoogleAnalytics provideGoogleAnalytics(
      @ApplicationContext Context applicationContext) {
    return GoogleAnalytics.getInstance(applicationContext);
  }

  // @Singleton means newTracker runs once per graph, and every injection of Tracker shares that
  // object.
  @Provides @Singleton Tracker provideTracker(GoogleAnalytics ga) {
    return ga.newTracker("UA-00000000-0");
  }

  // Log.VERBOSE is Android's most detailed priority, value 2. Injecting this lets all log
  // priorities through wherever AndroidLogLevel is consulted.
  @AndroidLogLevel @Provides int provideAndroidLogLevel() {
    return Log.VERBOSE;
  }

  // Level.CONFIG has value 700 in java.util.logging, which sits below INFO and above FINE.
  @LoggingLevel @Provides Level provideLoggingLevel() {
    return Level.CONFIG;
  }

  // Uses the application Context so the broadcast manager is not bound to a shorter-lived Context.
  @Provides LocalBroadcastManager provideLocalBroadcastManager(
      @ApplicationContext Context applicationContext) {
    return LocalBroadcastManager.getInstance(applicationContext);
  }

  // Google accounts.
  @Provides AccountManager provideAccountManager(
      @ApplicationContext Context applicationContext) {
    // AccountManager.get returns the account manager for the application Context.
    // provideGoogleAccountManager depends on this.
    return AccountManager.get(applicationContext);
  }

  // Wraps the injected AccountManager rather than fetching one itself, so it follows whatever the
  // AccountManager binding supplies.
  @Provides GoogleAccountManager provideGoogleAccountManager(
      AccountManager accountManager) {
    return new GoogleAccountManager(accountManager);
  }

  // Bluetooth stuff.
  @Provides BluetoothManager provideBluetoothManager(
      @ApplicationContext Context applicationContext) {
    // Cast is needed because getSystemService returns Object. BLUETOOTH_SERVICE maps to
    // BluetoothManager on the platform.
    return (BluetoothManager) applicationContext.getSystemService(
        Context.BLUETOOTH_SERVICE);
  }
    
  @Provides BluetoothAdapter provideBluetoothAdapter(
      BluetoothManager bluetoothManager) {
    // BluetoothManager.getAdapter returns null on a device without Bluetooth. That result is
    // passed on unchanged to whatever injects BluetoothAdapter.
    return bluetoothManager.getAdapter();
  }

  @BluetoothGattWrapperTimeoutMillis
  @Provides long provideBluetoothGattWrapperTimeoutMillis() {
    // Five seconds expressed in milliseconds: 5 * 1000 = 5000, bound as Long under
    // BluetoothGattWrapperTimeoutMillis.
    return 5 * 1000;  // 5 seconds
  }

  @BluetoothGattWrapperExecutorServiceSupplier
  @Provides Supplier<ExecutorService> provideBluetoothGattWrapperExecutorService() {
    // Returns a factory object typed as Supplier<ExecutorService>. A new one is made for each
    // request because the method is unscoped.
    return new BluetoothGattWrapperExecutorServiceFactory();
  }

  // Database stuff.
  @Provides DatabaseOpenHelper provideDatabaseOpenHelper(
      @ApplicationContext Context context,
      @DatabaseName String databaseName,
      @DatabaseSchemaVersion int databaseSchemaVersion) {
    // Builds the helper from the name and version provided above, so with these values it gets
    // "pancetta_normal.db" and 9.
    return new
        NormalDatabaseOpenHelper(context, databaseName, databaseSchemaVersion);
  }

  @Provides Database.Listener provideDatabaseListener(
      @MobileHostId Lazy<String> mobileHostId) {
    // Passes the Lazy through, so the listener holds a Lazy for the host id and obtains the id
    // only if it calls get.
    return new NormalDatabaseListener(mobileHostId);
  }

  // Table interfaces.
  @Provides BleDevicesTableInterface provideBleDevicesTableInterface(
      BleDevicesTable bleDevicesTable) {
    // Returns the table object itself, which binds the interface to whatever the BleDevicesTable
    // binding yields.
    return bleDevicesTable;
  }

  @SetupPairFragmentSelectorSupplier
  @Provides Supplier<SetupPairFragment.Selector> provideSetupPairFragmentSelectorSupplier() {
    // The Supplier handed out is a SetupPairFragmentCapicolaSelectorFactory; a new one is made on
    // each request.
    return new SetupPairFragmentCapicolaSelectorFactory();
  }

  // Pancetta assigned numbers.
  @Provides @Singleton MoreBluetoothAssignedNumbers provideMoreBluetoothAssignedNumbers() {
    // @Singleton keeps one PancettaAssignedNumbers per graph for every injection of
    // MoreBluetoothAssignedNumbers.
    return new PancettaAssignedNumbers();
  }

  // Main service.
  @Provides MainServiceController provideMainServiceController() {
    // Unscoped, so each injection site gets its own MainServiceControllerImpl.
    return new MainServiceControllerImpl();
  }

  // Sensor post service.
  @Provides SensorPostServiceUploader provideSensorPostServiceUploader(
      Database database,
      SettingsTable settingsTable,
      SensorRpcClient sensorRpcClient,
      BleDevicesTableInterface bleDevicesTable,
      EncryptedSensorDataFramesV0Table encryptedSensorDataFramesV0Table) {
    // The concrete uploader is EncryptedSensorDataFramesV0Uploader. Arguments go to it in the same
    // order they are received.
    return new EncryptedSensorDataFramesV0Uploader(
        database, settingsTable, sensorRpcClient, bleDevicesTable,
        encryptedSensorDataFramesV0Table);
  }

  // Boot completed service.
  @Provides BootCompletedService.Controller provideBootCompletedServiceController(
      MainServiceController mainService) {
    // Receives its own MainServiceController instance, because that binding is unscoped.
    return new NormalBootCompletedServiceController(mainService);
  }

  // Sign out.
  @Provides SignOut provideSignOut(@ApplicationContext Context applicationContext,
      BootCompletedService.Controller bootCompletedService,
      MainServiceController mainService,
      ClearDataSignOut clearDataSignOut) {
    // FullSignOut receives all four dependencies in parameter order. Its boot-completed controller
    // and its main service controller are not the same MainServiceController instance.
    return new FullSignOut(
        applicationContext, bootCompletedService, mainService, clearDataSignOut);
  }

  // Widget service.
  @Provides NormalDeviceStatusWidgetServiceController provideNormalDeviceStatusWidgetServiceController() {
    // This method has no dependencies and creates a new
    // NormalDeviceStatusWidgetServiceControllerImpl on each request.
    return new NormalDeviceStatusWidgetServiceControllerImpl();
  }

  // More table interfaces.
  @Provides RegisteredSensorDeviceIdsTableInterface
      provideRegisteredSensorDeviceIdsTableInterface(
          RegisteredSensorDeviceIdsTable registeredSensorDeviceIdsTable) {
    // As with the BLE devices table, the concrete table is returned as is to bind its interface.
    return registeredSensorDeviceIdsTable;
  }
}
