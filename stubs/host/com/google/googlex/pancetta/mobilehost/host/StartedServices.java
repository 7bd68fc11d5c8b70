/*
 * Unlike Android's activity manager, a stopped service is destroyed here even while a client is
 * still bound to it, and start ids come from one counter shared by every service rather than a
 * count kept for each service.
 */
package com.google.googlex.pancetta.mobilehost.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.util.concurrent.Uninterruptibles;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the part of Android's activity manager that runs started services, which
 * Robolectric only records: while the main looper runs, each service the app starts is created
 * and handed its start command, and each one stopped by the app or by itself is destroyed. The
 * looper's clock moves on 10 ms a step, so delayed posts run, while the app's worker threads
 * (GATT requests, AsyncTasks) post back in real time.
 */
public class StartedServices {
  private static final long STEP_MILLIS = 10;
  private static final long TIMEOUT_MILLIS = 30000;

  private final Map<ComponentName, ServiceController<? extends Service>> running =
      new LinkedHashMap<>();
  private int startId;
  /** The services the app started at its own start, which run for its whole life. */
  private final Set<ComponentName> resident;

  public StartedServices() {
    deliver();
    resident = new HashSet<>(running.keySet());
  }

  /** Runs until no service is running but those the app started at its own start. */
  public void runUntilStopped() {
    run(new Supplier<Boolean>() {
      @Override
      public Boolean get() {
        return resident.containsAll(running.keySet());
      }
    }, true);
  }

  /** Runs until {@code done} holds. */
  public void runUntil(Supplier<Boolean> done) {
    run(done, false);
  }

  /** Runs until {@code done} holds, and with {@code quiet} until nothing is left to start or stop. */
  private void run(Supplier<Boolean> done, boolean quiet) {
    long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
    while (true) {
      boolean delivered = deliver();
      if (!(quiet && delivered) && done.get()) {
        return;
      }
      Preconditions.checkState(System.currentTimeMillis() < deadline,
          "timed out; running: %s", running.keySet());
      shadowOf(Looper.getMainLooper()).idleFor(STEP_MILLIS, TimeUnit.MILLISECONDS);
      Uninterruptibles.sleepUninterruptibly(1, TimeUnit.MILLISECONDS);
    }
  }

  public <T extends Service> T get(Class<T> serviceClass) {
    ServiceController<? extends Service> controller =
        running.get(new ComponentName(RuntimeEnvironment.getApplication(), serviceClass));
    return controller == null ? null : serviceClass.cast(controller.get());
  }

  private boolean deliver() {
    boolean delivered = false;
    for (Iterator<ServiceController<? extends Service>> iterator = running.values().iterator();
        iterator.hasNext(); ) {
      ServiceController<? extends Service> controller = iterator.next();
      if (shadowOf(controller.get()).isStoppedBySelf()) {
        iterator.remove();
        controller.destroy();
        delivered = true;
      }
    }
    ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
    Intent intent;
    while ((intent = application.getNextStoppedService()) != null) {
      ServiceController<? extends Service> controller = running.remove(intent.getComponent());
      if (controller != null) {
        controller.destroy();
      }
      delivered = true;
    }
    while ((intent = application.getNextStartedService()) != null) {
      ServiceController<? extends Service> controller = running.get(intent.getComponent());
      if (controller == null) {
        controller = Robolectric.buildService(serviceClass(intent), intent).create();
        running.put(intent.getComponent(), controller);
      }
      // The flags are always 0, so a start command never carries the redelivery or retry flags
      // that Android can pass.
      controller.withIntent(intent).startCommand(0, ++startId);
      delivered = true;
    }
    return delivered;
  }

  private static Class<? extends Service> serviceClass(Intent intent) {
    try {
      return Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
    } catch (ClassNotFoundException e) {
      throw new IllegalArgumentException(e);
    }
  }
}
