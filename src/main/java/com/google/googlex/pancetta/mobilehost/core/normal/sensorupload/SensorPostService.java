/*
 * Android started service that, on a read request, runs one background pass and then stops itself.
 * The pass caches weight once, then calls the uploader's readUploadDelete repeatedly until it
 * reports no more work, an RPC fails, or a cancellable run is cancelled. A two-state Fsm keeps a
 * second read from starting while a pass is running. The per-device status map is created here and
 * handed to the uploader in onCreate. It is read to build status broadcasts, log lines and
 * aggregate widget progress, and sendThrottledStatusBroadcast publishes it at bounded rates. RPC
 * failures, including terms-of-service ones, are written into every status as error messages.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.sensorupload;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper;
import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.app.Fsm;
import com.google.android.libraries.bluetoothle.java.lang.SystemWrapper;
import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.app.AbstractPancettaService;
import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;
import com.google.googlex.pancetta.mobilehost.core.common.MoreThrowables;
import com.google.googlex.pancetta.mobilehost.core.normal.model.SensorPostServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.rpc.RpcException;
import com.google.googlex.pancetta.mobilehost.core.rpc.TosRpcException;
import com.google.googlex.pancetta.mobilehost.lib.studykit.resources.R;
import com.google.googlex.pancetta.mobilehost.lib.studykit.widget.controller.NormalDeviceStatusWidgetServiceController;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Reads, uploads and deletes sensor data.
 *
 * <p>On a read request, an {@link AsyncTask} is started which first caches the weight and then
 * repeatedly reads, uploads and deletes data until no more work is left or the task is cancelled.
 * The service then stops itself. The upload status is broadcast, throttled, while working.
 */
public class SensorPostService extends AbstractPancettaService implements TosRpcExceptionListener {

  private static final String TAG = SensorPostService.class.getSimpleName();

  /**
   * Action which starts the service and performs a read and upload.
   */
  private static final String ACTION_READ =
      "com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorPostService.ACTION_READ";

  /** Action of the broadcast carrying the current upload statuses. */
  private static final String ACTION_ON_GET_STATUS =
      "com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorPostService.ACTION_ON_GET_STATUS";

  /**
   * Read intents default to cancellable when this extra is absent. Only startReadHighPriority sets
   * it, to false.
   */
  private static final String EXTRA_IS_CANCELLABLE = "isCancellable";

  private static final String EXTRA_STATUSES = "statusStatus";

  /**
   * IDLE accepts a read intent. RUNNING is entered in onRead and left only in onDestroy, and while
   * in it onStartCommand ignores intents.
   */
  private static final int STATE_IDLE = 0;
  private static final int STATE_RUNNING = 1;

  private final Fsm fsm = new Fsm(STATE_IDLE);

  /**
   * The same map instance is passed to the uploader in onCreate, so it is cleared rather than
   * replaced.
   */
  private final Map<String, SensorPostServiceStatus> sensorPostServiceStatuses = new HashMap<>();
  /**
   * Elapsed-realtime deadlines for the next throttled broadcast and log. Because the clock is
   * monotonic, wall-clock changes do not shift them.
   */
  private long nextStatusBroadcastElapsedRealtime;
  private long nextStatusLogElapsedRealtime;

  @Inject EnqueueingLocalBroadcastManager localBroadcastManager;
  @Inject SystemClockWrapper systemClockWrapper;
  @Inject SystemWrapper systemWrapper;
  @Inject SensorPostServiceUploader sensorPostServiceUploader;
  @Inject NormalDeviceStatusWidgetServiceController normalDeviceStatusWidgetServiceController;
  @Inject SensorRpcClient sensorRpcClient;
  @Inject WeightCacher weightCacher;

  private AsyncTask<?, ?, ?> task;

  /** Starts the service to read and upload sensor data. */
  public static void startRead(Context context) {
    Log.i(TAG, "startRead");
    Intent intent = newReadIntent(context);
    ComponentName name = context.startService(intent);
    // startService returns null when the service cannot be found, so this turns that case into a
    // NullPointerException instead of a silent no-op.
    Preconditions.checkNotNull(name);
  }

  /**
   * Starts the service to read and upload sensor data.
   *
   * <p>This call is not cancellable.
   */
  public static void startReadHighPriority(Context context) {
    Log.i(TAG, "startReadHighPriority");
    // With this extra false, the background loop ignores isCancelled, so the pass keeps working
    // even after onDestroy cancels the task.
    Intent intent = newReadIntent(context).putExtra(EXTRA_IS_CANCELLABLE, false);
    ComponentName name = context.startService(intent);
    Preconditions.checkNotNull(name);
  }

  public static boolean stopService(Context context) {
    // The intent carries no action. Returns true only if a running instance was asked to stop.
    boolean stopped = context.stopService(newIntent(context));
    Log.ifmt(TAG, "stopService: stopped=%s", stopped);
    return stopped;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Log.i(TAG, "onCreate");
    sensorPostServiceUploader.setSensorPostService(this, sensorPostServiceStatuses);
    // Both deadlines start at now, so the first throttled call both broadcasts and logs at once.
    long nowElapsedRealtime = systemClockWrapper.elapsedRealtime();
    nextStatusBroadcastElapsedRealtime = nowElapsedRealtime;
    nextStatusLogElapsedRealtime = nowElapsedRealtime;
    // Registers for terms-of-service failures so every status can be marked with the localized
    // error.
    sensorRpcClient.addTosRpcExceptionListener(this);
  }

  @Override
  public void onDestroy() {
    Log.i(TAG, "onDestroy");
    // cancel(true) may interrupt the worker thread. AsyncTask then delivers onCancelled instead of
    // onPostExecute.
    if (task != null) {
      task.cancel(true);
      task = null;
    }
    // A final broadcast and log publish the last statuses, regardless of any throttle window,
    // before the map is cleared.
    if (!sensorPostServiceStatuses.isEmpty()) {
      sendStatusBroadcast();
      logStatus();
    }
    sensorPostServiceStatuses.clear();
    fsm.set(STATE_IDLE);
    // Sent after clearing, so listeners end on an empty status array, and reportProgress skips the
    // widget update for the empty map.
    sendStatusBroadcast();
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    String action = intent.getAction();
    // While a pass runs, any intent is dropped without stopping, including another read. While
    // idle, an unknown action stops the service.
    if (fsm.is(STATE_IDLE)) {
      if (ACTION_READ.equals(action)) {
        onRead(intent);
      } else {
        Log.wfmt(TAG, "Ignoring unknown intent; stopping: action=[%s]", action);
        stopSelf();
      }
    } else {
      Log.wfmt(TAG, "Ignoring intent; already running: fsm=[%s]", fsm);
    }
    // Not sticky: if the process is killed, the system does not recreate the service until the
    // next start request.
    return Service.START_NOT_STICKY;
  }

  @Override public void onTosRpcException(TosRpcException tosRpcException) {
    // Every status gets the same wall-clock time and message.
    long nowMillis = systemWrapper.currentTimeMillis();
    String message = getString(R.string.terms_of_service_message_error);
    for (SensorPostServiceStatus sensorPostServiceStatus : sensorPostServiceStatuses.values()) {
      sensorPostServiceStatus.setErrorMessage(nowMillis, message);
    }
  }

  private void onRead(Intent intent) {
    boolean isCancellable = intent.getBooleanExtra(EXTRA_IS_CANCELLABLE, true);
    Log.ifmt(TAG, "onRead: isCancellable=%s", isCancellable);
    // State stays RUNNING until onDestroy resets it, so one instance of the service handles at
    // most one read.
    fsm.transition(STATE_IDLE, STATE_RUNNING);
    Preconditions.checkState(task == null, "Already doing work?!?");
    // Runs on the shared thread pool rather than the default serial executor, so it does not wait
    // behind other AsyncTasks in the process.
    task = new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... unused) {
        try {
          // Weight caching runs once per pass, before any upload. An RpcException here ends the
          // pass without touching statuses, and onPostExecute still stops the service.
          weightCacher.maybeCacheWeight(SensorPostService.this);
        } catch (RpcException e) {
          Log.wfmt(TAG, "onRead: %s", MoreThrowables.toString(e));
          return null;
        }
        // Cancellation is honoured only for cancellable runs; high-priority runs go on regardless.
        if (isCancellable && isCancelled()) {
          return null;
        }
        boolean hasMoreWork;
        do {
          // Each iteration takes a fresh wall-clock time for the uploader.
          long nowMillis = systemWrapper.currentTimeMillis();
          try {
            hasMoreWork = readUploadDelete(nowMillis);
          } catch (TosRpcException e) {
            return null;
          } catch (RpcException e) {
            Log.wfmt(TAG, "onRead: %s", MoreThrowables.toString(e));
            nowMillis = systemWrapper.currentTimeMillis();
            Throwable cause = e.getCause();
            // Uses the wrapped cause's text when there is one, and otherwise the RpcException's
            // own text.
            String errorMessage = cause != null ? cause.toString() : e.toString();
            for (SensorPostServiceStatus sensorPostServiceStatus :
                sensorPostServiceStatuses.values()) {
              sensorPostServiceStatus.setErrorMessage(nowMillis, errorMessage);
            }
           return null;
          }
        } while (hasMoreWork && !(isCancellable && isCancelled()));
        return null;
      }

      @Override
      protected void onPostExecute(Void v) {
        // Both completion paths run on the main thread and call stopSelf, which leads to
        // onDestroy's final broadcasts.
        Log.i(TAG, "onRead: done");
        stopSelf();
      }

      @Override
      protected void onCancelled(Void v) {
        Log.i(TAG, "onRead: cancelled");
        stopSelf();
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Reads and uploads data (or deletes duplicate data). If data was successfully read and uploaded,
   * or deleted, return {@code true}, meaning that more work can be done.
   */
  private boolean readUploadDelete(long nowMillis) throws RpcException {
    return sensorPostServiceUploader.readUploadDelete(nowMillis);
  }

  /** Sends and/or logs status throttled, so we're not too noisy. */
  public void sendThrottledStatusBroadcast() {
    long nowElapsedRealtime = systemClockWrapper.elapsedRealtime();

    // Broadcasts at most once per 500 ms and logs at most once per 5 s. For example, a call at
    // 1,000 ms broadcasts and moves the deadline to 1,500 ms, so a call at 1,200 ms is skipped.
    if (nextStatusBroadcastElapsedRealtime <= nowElapsedRealtime) {
      sendStatusBroadcast();
      nextStatusBroadcastElapsedRealtime = nowElapsedRealtime + 500L;
    }

    if (nextStatusLogElapsedRealtime <= nowElapsedRealtime) {
      logStatus();
      nextStatusLogElapsedRealtime = nowElapsedRealtime + 5000L;
    }
  }

  /**
   * Sends {@link #ACTION_ON_GET_STATUS} with the statuses of the current sensor post service and
   * reports the upload progress.
   */
  public void sendStatusBroadcast() {
    // The status map is converted to an array for the intent extra on every call.
    SensorPostServiceStatus[] statuses = SensorPostServiceStatus.mapToArray(sensorPostServiceStatuses);
    Intent intent = new Intent(ACTION_ON_GET_STATUS).putExtra(EXTRA_STATUSES, statuses);
    localBroadcastManager.sendBroadcast(intent);

    reportProgress();
  }

  /**
   * Reports upload progress in aggregate across all devices, to the widget controller.
   *
   * <p>NOTE: Reporting progress when there are no statuses does nothing.
   */
  private void reportProgress() {
    if (sensorPostServiceStatuses.isEmpty()) {
      return;
    }
    // Sentinels let the first status set both bounds. The early return above keeps them out of the
    // arithmetic below.
    long minSensorSampleTimeMillis = Long.MAX_VALUE;
    long maxSensorSampleTimeMillis = Long.MIN_VALUE;
    long nowMillis = systemWrapper.currentTimeMillis();
    for (SensorPostServiceStatus sensorPostServiceStatus : sensorPostServiceStatuses.values()) {
      long firstSensorSampleTimeMillis = sensorPostServiceStatus.getFirstSensorSampleTimeMillis();
      long lastSensorSampleTimeMillis = sensorPostServiceStatus.getLastSensorSampleTimeMillis();
      minSensorSampleTimeMillis = Math.min(minSensorSampleTimeMillis, firstSensorSampleTimeMillis);
      maxSensorSampleTimeMillis = Math.max(maxSensorSampleTimeMillis, lastSensorSampleTimeMillis);
    }
    // Current is the span from the earliest first sample to the latest last sample across all
    // statuses, and max runs from that earliest first sample to now, both in whole seconds. For
    // example, earliest first 1,000,000 ms, latest last 1,060,000 ms and now 1,120,000 ms give 60
    // of 120.
    int progressCurrent = (int) TimeUnit.MILLISECONDS.toSeconds(
        maxSensorSampleTimeMillis - minSensorSampleTimeMillis);
    int progressMax = (int) TimeUnit.MILLISECONDS.toSeconds(nowMillis - minSensorSampleTimeMillis);
    normalDeviceStatusWidgetServiceController.setWidgetStateUploading(this, progressCurrent,
        progressMax);
  }

  private void logStatus() {
    // Formats in the default locale and time zone, with no year.
    DateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss", Locale.getDefault());
    for (SensorPostServiceStatus sensorPostServiceStatus : sensorPostServiceStatuses.values()) {
      Log.ifmt(TAG, "deviceAddress=[%s] lastSensorSampleTime=[%s]",
          sensorPostServiceStatus.getDeviceAddress(),
          dateFormat.format(new Date(sensorPostServiceStatus.getLastSensorSampleTimeMillis())));
    }
  }

  private static Intent newReadIntent(Context context) {
    return newIntent(context).setAction(ACTION_READ);
  }

  private static Intent newIntent(Context context) {
    return new Intent(context, SensorPostService.class);
  }
}
