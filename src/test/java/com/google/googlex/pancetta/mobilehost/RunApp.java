/*
 * Starts a SensorServer in its starting state, hands its root URL to the app through the
 * apiaryRootUrl property, and runs this class's one test with JUnitCore. Afterwards it stops the
 * server and exits with the test's outcome. The test readies the phone and account, brings
 * NormalActivity up, and drives started services for a fixed number of checks. It then prints each
 * shown text in the window and draws the window into a PNG.
 */
package com.google.googlex.pancetta.mobilehost;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.base.Supplier;
import com.google.googlex.pancetta.mobilehost.host.StartedServices;
import com.google.googlex.pancetta.mobilehost.host.server.SensorServer;
import com.google.googlex.pancetta.mobilehost.lib.studykit.activity.NormalActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The program's start: the replacement server on 127.0.0.1, the app pointed at it, a Google
 * account on the phone, then the app's application and launcher activity on Robolectric. Prints
 * the first screen's visible texts and writes a PNG of it. Run it with
 * {@code mvn -B test-compile exec:exec}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
  public static void main(String[] args) throws Exception {
    SensorServer server = SensorServer.withStartingState();
    // The property is set before JUnitCore runs the class, so it is already in place when the app
    // starts inside the test.
    System.setProperty("apiaryRootUrl", server.start(0));
    Result result = JUnitCore.runClasses(RunApp.class);
    for (Failure failure : result.getFailures()) {
      System.err.println(failure.getTrace());
    }
    server.stop();
    // Robolectric keeps a non-daemon main thread: exit explicitly.
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void run() throws Exception {
    // Phone setup and sign-in come before the activity is built, because setup() takes the
    // activity through creation with them already in place.
    Participant.setUpPhone(RuntimeEnvironment.getApplication());
    Participant.signIn(RuntimeEnvironment.getApplication(), "participant@example.com");

    ActivityController<NormalActivity> controller =
        Robolectric.buildActivity(NormalActivity.class).setup();
    final Activity activity = controller.get();
    new StartedServices().runUntil(new Supplier<Boolean>() {
      // Counts calls to get: the first 100 answer false and the 101st answers true, so runUntil
      // keeps going for 101 checks.
      private int steps;

      @Override
      public Boolean get() {
        // let the start's background loads settle
        return ++steps > 100;
      }
    });

    System.out.println("RunApp: " + activity.getApplication().getClass().getName() + " / "
        + activity.getClass().getName());
    printTexts(activity.getWindow().getDecorView());
    View root = activity.getWindow().getDecorView();
    // Sized to the laid-out decor view; createBitmap throws if either size is zero, and the
    // class's native graphics mode is what lets draw paint real pixels.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // Relative to the working directory; FileOutputStream throws if the target directory does not
    // exist.
    File png = new File("target/runapp.png");
    try (OutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("RunApp: screenshot " + png.getAbsolutePath());
    controller.pause().stop().destroy();
  }

  /**
   * Walks the view tree depth first in child order, skipping whole subtrees that are not shown and
   * TextViews whose text is empty.
   */
  private static void printTexts(View view) {
    if (!view.isShown()) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("RunApp:   " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        printTexts(group.getChildAt(i));
      }
    }
  }
}
