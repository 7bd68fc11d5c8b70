/*
 * Captures a screenshot of a view and hands it to whichever service answers the platform
 * bug-report intent. start shows a progress dialog, resolves that service and binds to it. When
 * the connection arrives, a background task shrinks the screenshot below 1 MB, writes it into a
 * Parcel and sends it through a binder transaction. The running flag, the bound connection, the
 * task and the dialog are shared state. cleanup tears them all down before each new start, on
 * stop, and once the task finishes.
 */
package com.google.googlex.pancetta.mobilehost.core.feedback;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.googlex.pancetta.mobilehost.lib.studykit.resources.R;

import java.util.List;

import javax.inject.Inject;

/**
 * Manages services provided by a Bug Reporting service.
 */
public class FeedbackHelper {
  private static final String TAG = FeedbackHelper.class.getSimpleName();
  /**
   * The static task reaches back into this helper only through this callback. Running cleanup here
   * unbinds the service and dismisses the dialog once the transaction is done.
   */
  private final Action onComplete = new Action() {
    @Override
    public void doAction() {
      Log.v(TAG, "onComplete.doAction");
      cleanup();
    }
  };
  /**
   * Held from start until cleanup unbinds. The connection callback takes the screenshot from it,
   * and its context is used to unbind.
   */
  private View view;
  private ServiceConnection serviceConnection;
  private AsyncTask<?, ?, ?> task;
  private ProgressDialog progress;
  private boolean running;

  @Inject
  public FeedbackHelper() {
  }

  /**
   * Perform a bug report for the given view.
   *
   * @param view the view to report a bug for
   */
  public void start(View view) {
    Log.v(TAG, "start");

    // Tears down any earlier report first, so a second start never leaves an older connection
    // bound or an older dialog showing.
    cleanup();

    this.view = Preconditions.checkNotNull(view);
    Context context = view.getContext();

    progress = new ProgressDialog(context);
    progress.setTitle(R.string.feedback_helper_progress_title);
    progress.setMessage(context.getText(R.string.feedback_helper_progress_message));
    progress.show();

    reportBug(context);
    running = true;
  }

  /** Stop any transaction in progress */
  public void stop() {
    Log.v(TAG, "stop");

    cleanup();
  }

  private void reportBug(Context context) {
    ServiceConnection connection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName className, IBinder service) {
        Log.vfmt(TAG, "onServiceConnected: name=[%s], running=[%s]", className, running);

        if (running) {
          // Captured in the connection callback because it reads the view's drawing cache. Only
          // the shrinking and the transaction happen on the background thread.
          Bitmap screenshot = getScreenshot(FeedbackHelper.this.view);
          // The binder is the task's single argument, read back as params[0]. The thread pool
          // executor runs the task in parallel rather than on the serial default, and the
          // reference is kept so cleanup can cancel it.
          FeedbackHelper.this.task = new FeedbackTask(screenshot, onComplete)
              .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, service);
        }
      }

      @Override
      public void onServiceDisconnected(ComponentName className) {
        Log.vfmt(TAG, "onServiceDisconnected: name=[%s]", className);
      }
    };

    PackageManager pm = context.getPackageManager();
    Intent bugReportIntent = new Intent(Intent.ACTION_BUG_REPORT);
    List<ResolveInfo> resolveInfos = pm.queryIntentServices(bugReportIntent, 0 /* flags */);
    if (resolveInfos.isEmpty()) {
      Log.vfmt(TAG, "start: no resolveInfos for intent=%s", bugReportIntent.getAction());
      return;
    }

    // When several services answer the intent, only the first one listed is used.
    ResolveInfo resolveInfo = resolveInfos.get(0);
    ServiceInfo serviceInfo = resolveInfo.serviceInfo;
    if (serviceInfo == null) {
      Log.vfmt(TAG, "start: no serviceInfo for intent=%s", bugReportIntent.getAction());
      return;
    }

    String packageName = serviceInfo.packageName;
    if (Strings.isNullOrEmpty(packageName)) {
      Log.vfmt(TAG, "start: no packageName for intent=%s", bugReportIntent.getAction());
      return;
    }

    // Restricts the intent to the resolved package, so the bind targets that service and not an
    // implicit match.
    bugReportIntent.setPackage(serviceInfo.packageName);
    // Only keep the connection once it is bound, so cleanup() never unbinds an unregistered one
    serviceConnection = connection;
    context.bindService(bugReportIntent, serviceConnection, Context.BIND_AUTO_CREATE);
  }

  private void cleanup() {
    // set running to false so onServiceConnected (if called) is a no-op
    running = false;

    if (task != null) {
      // Passing true interrupts the background thread if it is mid-transaction. A cancelled
      // AsyncTask also skips onPostExecute, so onComplete does not run for it.
      task.cancel(true);
      task = null;
    }

    if (serviceConnection != null) {
      // view is always set while a connection is held, because start sets both. Its context
      // unbinds the same connection that bindService registered.
      view.getContext().unbindService(serviceConnection);
      serviceConnection = null;
      view = null;
    }

    if (progress != null) {
      if (progress.isShowing()) {
        progress.dismiss();
      }
      progress = null;
    }
  }

  /**
   * Static, so it holds no reference to the helper and reaches back only through the Action it is
   * given.
   */
  private static class FeedbackTask extends AsyncTask<IBinder, Void, Void> {
    private final Action onComplete;
    private Bitmap screenshot;

    public FeedbackTask(Bitmap screenshot, Action onComplete) {
      this.screenshot = screenshot;
      this.onComplete = Preconditions.checkNotNull(onComplete);
    }

    @Override
    protected Void doInBackground(IBinder... params) {
      IBinder service = params[0];

      Parcel data = Parcel.obtain();
      try {
        // A null result leaves the Parcel empty, but the transaction still goes out.
        screenshot = shrink(screenshot);
        if (screenshot != null) {
          screenshot.writeToParcel(data, 0 /* flags */);
        }

        // Checked after the costly scaling, so a report stopped in the meantime sends nothing.
        if (isCancelled()) {
          return null;
        }

        try {
          int code = 1;
          service.transact(code, data, null, 0 /* flags */);
        } catch (RemoteException e) {
          Log.efmt(TAG, e, "Could not transact with service: %s", e.getMessage());
        }
      } finally {
        // Returns the Parcel to the pool whether the transaction succeeded, failed, or was skipped
        // by cancellation.
        data.recycle();
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      // Runs on the main thread after doInBackground returns, so cleanup touches the dialog from
      // the thread that created it.
      onComplete.doAction();
    }
  }

  private interface Action {
    void doAction();
  }

  private static Bitmap getScreenshot(View view) {
    // Restored in finally, so the view keeps the drawing cache state it had before the capture.
    boolean oldEnabled = view.isDrawingCacheEnabled();
    try {
      view.setDrawingCacheEnabled(true);

      Bitmap screenshot = view.getDrawingCache();
      // Copied because the cache bitmap belongs to the view and can be reused or freed once the
      // cache is turned off again.
      screenshot = screenshot.copy(screenshot.getConfig(),
          false /* isMutable */);

      return screenshot;
    } finally {
      view.setDrawingCacheEnabled(oldEnabled);
    }
  }

  /** Returns the given {@link Bitmap} scaled down below 1 MB, or {@code null}. */
  private static Bitmap shrink(Bitmap bitmap) {
    final int KB = 1024;
    final int MB = KB * KB;
    int maxBytes = 1 * MB;
    Bitmap scaledBitmap = bitmap;
    // Re-measures the real scaled bitmap on each pass, because odd sides round down and the
    // estimate can drift from the actual size.
    while (scaledBitmap != null && scaledBitmap.getByteCount() >= maxBytes) {
      int width = scaledBitmap.getWidth();
      int height = scaledBitmap.getHeight();

      int bytes = scaledBitmap.getByteCount();
      // Each step halves both sides, which quarters the byte estimate, until it falls below 1 MB.
      // The bitmap is then scaled once. For example, 1080x1920 at 4 bytes per pixel is 8,294,400
      // bytes, which drops to 2,073,600 and then 518,400, so it becomes 270x480.
      while (bytes >= maxBytes) {
        width >>= 1;
        height >>= 1;
        bytes >>= 2;

        // If a side reaches zero before the size fits, the result is null and no screenshot is
        // sent.
        if (width <= 0 || height <= 0) {
          scaledBitmap = null;
          break;
        }
      }

      if (scaledBitmap == null) {
        break;
      }

      scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, width, height, true /* filter */);
    }
    return scaledBitmap;
  }
}
