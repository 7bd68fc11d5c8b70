/*
 * Drives a run of setup tasks whose ids come from the "tasks" extra of an ACTION_START intent. The
 * subclass's executeTask starts each task, which must end by calling nextTask or fail. nextTask
 * marks the task done and starts the next one, while fail ends the run. Every status change goes
 * out as a local broadcast carrying copies of the titles, the statuses and the current position.
 * The run ends in ok after the last task, or in fail and signOut, and the service then stops
 * itself.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.completion;

import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.app.Fsm;
import com.google.googlex.pancetta.mobilehost.core.app.AbstractPancettaServiceDiscoveryService;
import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;
import com.google.googlex.pancetta.mobilehost.core.normal.signout.SignOutService;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.R;

import java.util.Arrays;

import javax.inject.Inject;

/**
 * Runs the setup completion tasks one after the other and reports their progress to
 * {@link SetupCompletionFragment} through local broadcasts. Subclasses define the tasks.
 * <p>
 * Fsm states: 0 not started, 1 running the tasks, 2 finished (ok or failed).
 */
public abstract class SetupCompletionService extends AbstractPancettaServiceDiscoveryService {
  private static final String TAG = SetupCompletionService.class.getSimpleName();

  private static final String ACTION_START =
      "com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.SetupCompletionService.ACTION_START";
  private static final String ACTION_ON_GET_STATUS =
      "com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.SetupCompletionService.ACTION_ON_GET_STATUS";
  private static final String ACTION_ON_START_ERROR =
      "com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.SetupCompletionService.ACTION_ON_START_ERROR";
  private static final String ACTION_ON_START_OK =
      "com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.SetupCompletionService.ACTION_ON_START_OK";

  @Inject EnqueueingLocalBroadcastManager localBroadcastManager;

  /**
   * onStartStart refuses a new run only in state 1, so a finished run can be started again.
   */
  protected final Fsm fsm = new Fsm(0);
  /** The task running in the background, if any. */
  protected AsyncTask<Void, Void, Void> asyncTask;
  /** The tasks to run, in order. */
  protected int[] taskIds;
  /** The position in taskIds of the running task; taskIds.length once all are done. */
  protected int taskIdsPos;
  /** A title and a status per task, parallel to taskIds. */
  protected String[] statusTitles;
  protected String[] statusStatuses;
  protected boolean isDestroyed;
  /**
   * When true, a failed run starts SignOutService before stopping.
   */
  protected boolean signOutOnFailure;

  /** Fills statusTitles, once the start intent is demarshalled. */
  protected abstract void initializeStatusTitles();

  /** Starts a task; it ends with nextTask() or a failure. Returns false for an unknown task. */
  protected abstract boolean executeTask(int task);

  /**
   * Reads the extras of the start intent. Returns false, after onStartStartExtraError, when one is
   * missing.
   */
  protected abstract boolean onStartStartDemarshalIntent(Intent intent);

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    String action = intent.getAction();
    if (ACTION_START.equals(action)) {
      onStartStart(intent);
    } else {
      // Any other action is only logged; the service is not stopped for it.
      Log.wfmt(TAG, "onStartCommand: ignoring unknown intent: action=[%s]", action);
    }
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    isDestroyed = true;
    if (asyncTask != null) {
      // cancel(false) lets a running doInBackground finish, but a cancelled AsyncTask gets
      // onCancelled instead of onPostExecute, so no next task is started.
      asyncTask.cancel(false);
    }
    super.onDestroy();
  }

  private void onStartStart(Intent intent) {
    if (fsm.is(1)) {
      Log.w(TAG, "onStartStart: ignoring intent; already running");
      return;
    }
    // The task list, the position and the statuses are reset here, so they do not carry over from
    // an earlier run.
    taskIds = intent.getIntArrayExtra("tasks");
    taskIdsPos = 0;
    statusTitles = new String[taskIds.length];
    statusStatuses = new String[taskIds.length];
    Arrays.fill(statusStatuses, getString(R.string.normal_setup_completion_status_not_started));
    // When an extra is missing, the subclass has already called onStartStartExtraError, so the run
    // has failed at position 0 and is in state 2.
    if (onStartStartDemarshalIntent(intent)) {
      initializeStatusTitles();
      fsm.set(1);
      executeCurrentTask();
    }
  }

  /**
   * Reports a start intent without a required extra.
   */
  protected void onStartStartExtraError(String extra) {
    // Called while demarshalling, so the message lands at position 0 and the run ends through
    // fail.
    fail(String.format("missing extra: %s", extra));
  }

  /**
   * Sets the status of the running task.
   */
  protected void update(String status) {
    statusStatuses[taskIdsPos] = status;
    // Receivers get the whole title and status arrays, not just the changed entry.
    sendStatusBroadcast(new Intent(ACTION_ON_GET_STATUS));
  }

  /**
   * Marks the running task done and starts the next one, or ends with ok() after the last.
   */
  protected void nextTask() {
    statusStatuses[taskIdsPos] = getString(R.string.normal_setup_completion_status_done);
    // Moving past the last task makes taskIdsPos equal taskIds.length, which executeCurrentTask
    // turns into ok.
    taskIdsPos++;
    executeCurrentTask();
  }

  private void executeCurrentTask() {
    // With taskIds {5, 7}, position 0 runs 5 and its nextTask runs 7 at position 1. The next
    // nextTask reaches 2, the length, and calls ok. An empty list goes straight to ok.
    if (taskIdsPos == taskIds.length) {
      ok();
      return;
    }
    update(getString(R.string.normal_setup_completion_status_running));
    // An id the subclass does not know is marked done and skipped, so the run still reaches ok.
    if (!executeTask(taskIds[taskIdsPos])) {
      Log.wfmt(TAG, "executeCurrentTask: skipping unrecognized task: %s", taskIds[taskIdsPos]);
      nextTask();
    }
  }

  /**
   * Ends a run in which every task succeeded.
   */
  protected void ok() {
    fsm.set(2);
    sendStatusBroadcast(new Intent(ACTION_ON_START_OK));
    stopSelf();
  }

  /**
   * Ends the run with an error message in the status of the running task.
   */
  protected void fail(String errorMessage) {
    Log.wfmt(TAG, "fail: %s", errorMessage);
    // The message replaces the running task's status, so the broadcast shows which task failed.
    statusStatuses[taskIdsPos] = errorMessage;
    sendStatusBroadcast(new Intent(ACTION_ON_START_ERROR).putExtra("errorMessage", errorMessage));
    signOut();
  }

  /**
   * Ends a failed run: signs out when the run was started with signOutOnFailure.
   */
  protected void signOut() {
    // Both failure paths end here in state 2; with signOutOnFailure false the user stays signed in
    // and the service just stops.
    fsm.set(2);
    if (signOutOnFailure) {
      SignOutService.startService(this);
    }
    stopSelf();
  }

  /**
   * Puts copies of the statuses, since the broadcast is delivered after later tasks change them.
   */
  protected void putStatusExtras(Intent intent) {
    // statusProgressPos is the running task's position, or taskIds.length once ok has been
    // reached.
    intent.putExtra("statusTitles", statusTitles.clone())
        .putExtra("statusStatuses", statusStatuses.clone())
        .putExtra("statusProgressPos", taskIdsPos);
  }

  private void sendStatusBroadcast(Intent intent) {
    putStatusExtras(intent);
    localBroadcastManager.sendBroadcast(intent);
  }

  /**
   * Writes the local configuration in the background, then runs the next task.
   */
  protected abstract class SaveLocalConfigurationAsyncTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... params) {
      writeLocalConfiguration();
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      // A run that has already ended is no longer in state 1, so it is left as it is and no
      // further task starts.
      if (fsm.is(1)) {
        // Cleared before nextTask, which may start a new task and store it in asyncTask.
        asyncTask = null;
        nextTask();
      }
    }

    protected abstract void writeLocalConfiguration();
  }
}
