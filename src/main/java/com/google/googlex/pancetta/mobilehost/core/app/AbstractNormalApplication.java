/*
 * Sets up the process when the application starts. It applies the injected log levels and the
 * analytics opt-out, configures the database, and then starts the Bluetooth adapter service.
 * Subclasses decide only whether analytics is on.
 */
package com.google.googlex.pancetta.mobilehost.core.app;

import android.content.Intent;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.bluetooth.service.BluetoothAdapterWrapperService;
import com.google.android.libraries.bluetoothle.dagger.DaggerApplication;
import com.google.api.client.http.HttpTransport;
import com.google.googlex.pancetta.mobilehost.core.normal.database.NormalDatabaseConfigurator;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;

/**
 * Base class of the applications: sets the log levels and the analytics opt-out the graph
 * provides, configures the database and starts the Bluetooth adapter service, before any other
 * component runs.
 */
public abstract class AbstractNormalApplication extends DaggerApplication {
  @Inject NormalDatabaseConfigurator normalDatabaseConfigurator;
  @Inject @AndroidLogLevel int androidLogLevel;
  @Inject @LoggingLevel Level loggingLevel;
  @Inject GoogleAnalytics googleAnalytics;
  // Held: the logging framework drops an unreferenced logger, and with it the level set here.
  private Logger httpTransportLogger;

  @Override
  public void onCreate() {
    // Runs first; the injected fields are read only after it returns.
    super.onCreate();
    Log.setMinPriority(androidLogLevel);
    // The HTTP client logs its requests and responses at CONFIG.
    httpTransportLogger = Logger.getLogger(HttpTransport.class.getName());
    httpTransportLogger.setLevel(loggingLevel);
    // Opting out when analytics is disabled turns off sending for the whole app.
    googleAnalytics.setAppOptOut(!isAnalyticsEnabled());
    // Must come before anything opens the database, since Database.open throws until configure has
    // run; placing it here puts it ahead of the service started below.
    normalDatabaseConfigurator.configure();
    // Holds the Bluetooth stack for the app's life and tells it of adapter state changes.
    startService(new Intent(this, BluetoothAdapterWrapperService.class));
  }

  protected abstract boolean isAnalyticsEnabled();
}
