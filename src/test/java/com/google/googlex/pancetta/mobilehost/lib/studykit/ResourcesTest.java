/*
 * Checks the library's resources in two ways. The first test checks that each R class checked in
 * under the studykit source tree carries the values aapt wrote to target/aapt/R.txt. The second
 * checks that layouts inflate into the view classes the code casts them to, including the
 * home-screen widget layouts, which are applied through RemoteViews. The first test reads paths
 * relative to the working directory, so it needs a build that has already run aapt.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.googlex.pancetta.mobilehost.lib.studykit.widget.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {
  /**
   * Each subdirectory of this package's source folder that holds an R.java is loaded as PACKAGE +
   * "." + directory + ".R".
   */
  private static final String PACKAGE = "com.google.googlex.pancetta.mobilehost.lib.studykit";

  @Test
  public void checkedInRClassesAgreeWithTheBuiltResources() throws Exception {
    // Keys take the form "type/name". For example, a line "int id date 0x7f0b0001" is stored as
    // "id/date" mapped to that number; Integer.decode reads the 0x prefix. Lines whose first word
    // is "int[]" (styleable arrays) fail the equals check and are skipped.
    Map<String, Integer> built = new HashMap<String, Integer>();
    for (String line : Files.readAllLines(new File("target/aapt/R.txt").toPath(),
        StandardCharsets.UTF_8)) {
      String[] parts = line.split(" ");
      if (parts[0].equals("int")) {
        built.put(parts[1] + "/" + parts[2], Integer.decode(parts[3]));
      }
    }
    List<String> mismatches = new ArrayList<String>();
    // Starts with every built key and drops each key an R class declares. What is left are built
    // names that no checked-in R holds.
    Set<String> outsideR = new TreeSet<String>(built.keySet());
    for (File dir : new File("src/main/java/" + PACKAGE.replace('.', '/')).listFiles()) {
      if (!new File(dir, "R.java").exists()) {
        continue;
      }
      // getClasses returns the public nested classes, such as R.id and R.layout. Their simple
      // names supply the type half of each key.
      for (Class<?> type : Class.forName(PACKAGE + "." + dir.getName() + ".R").getClasses()) {
        for (Field field : type.getFields()) {
          String key = type.getSimpleName() + "/" + field.getName();
          Integer value = built.get(key);
          outsideR.remove(key);
          // value unboxes, so this is a numeric comparison. A field that aapt did not build is
          // neither a mismatch nor an error.
          if (value != null && value != field.getInt(null)) {
            mismatches.add(dir.getName() + ": " + key);
          }
        }
      }
    }
    // Comparing against an empty list makes a failure print every directory and key that disagree.
    assertEquals(new ArrayList<String>(), mismatches);
    // aapt numbers an unpinned name into a hole of its type, which may be an R value; the two
    // names the R classes lack are the theme (a type of its own) and a string pinned past them.
    assertEquals(new TreeSet<String>(
        Arrays.asList("string/normal_sign_out_done_text", "style/Theme_StudyKit")), outsideR);
  }

  @Test
  public void layoutsInflateToTheClassesTheCodeCasts() {
    // Under the plain Application named in @Config, inflation uses only resources and does not
    // need the app's object graph.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    LayoutInflater inflater = activity.getLayoutInflater();
    // Each inflate passes this parent with attachToRoot false. Layout params resolve against it,
    // while inflate still returns the layout's own root, detached.
    FrameLayout parent = new FrameLayout(activity);

    // (the widget's R holds every layout and id, with the same values as the other R classes)
    DrawerLayout drawerLayout =
        (DrawerLayout) inflater.inflate(R.layout.normal_activity, parent, false);
    // The drawer calls throw "is not a drawer" unless the container is the start drawer.
    assertFalse(drawerLayout.isDrawerOpen(
        drawerLayout.findViewById(R.id.normal_activity_drawer_container)));
    // The drawer list must come out of the layout in single-choice mode.
    assertEquals(ListView.CHOICE_MODE_SINGLE, ((ListView) drawerLayout.findViewById(
        R.id.normal_activity_drawer_listview)).getChoiceMode());

    assertTrue(inflater.inflate(R.layout.profile_fragment, parent, false) instanceof ListView);
    assertTrue(inflater.inflate(R.layout.profile_subheader, parent, false) instanceof TextView);
    assertTrue(inflater.inflate(R.layout.licenses_list_fragment, parent, false)
        instanceof ListView);
    assertTrue(inflater.inflate(R.layout.licenses_listitem, parent, false) instanceof TextView);
    assertTrue(inflater.inflate(R.layout.licenses_detail_fragment, parent, false)
        instanceof WebView);
    assertTrue(inflater.inflate(R.layout.spinner_item, parent, false) instanceof TextView);

    // For item layouts, the test looks up the children by the ids the code uses and checks each
    // child's class.
    View hrm = inflater.inflate(R.layout.hrm_listitem, parent, false);
    assertTrue(hrm.findViewById(R.id.profile_listitem_icon_switch) instanceof Switch);
    assertTrue(hrm.findViewById(R.id.profile_listitem_avatar) instanceof ImageView);
    View capicola = inflater.inflate(R.layout.capicola_listitem, parent, false);
    assertTrue(capicola.findViewById(R.id.profile_listitem_icon_button) instanceof Button);
    assertTrue(capicola.findViewById(R.id.profile_listitem_progressbar) instanceof ProgressBar);
    View bodyWeight = inflater.inflate(R.layout.body_weight_entry_fragment, parent, false);
    assertTrue(bodyWeight.findViewById(R.id.body_weight_unit_spinner) instanceof Spinner);
    assertTrue(bodyWeight.findViewById(R.id.date) instanceof TextView);
    assertTrue(inflater.inflate(R.layout.normal_setup_tos_fragment, parent, false)
        .findViewById(R.id.normal_setup_tos_text) instanceof WebView);

    // Only RemoteViews-safe classes inflate here, and each action needs the class it calls.
    RemoteViews remoteViews =
        new RemoteViews(activity.getPackageName(), R.layout.normal_device_status_widget);
    // Each action names a method to call on the view with that id. apply runs the actions, so a
    // view of the wrong class fails the test here.
    remoteViews.setImageViewResource(
        R.id.normal_device_status_widget_button, R.drawable.ic_sync_success);
    remoteViews.setInt(R.id.normal_device_status_widget_button, "setColorFilter",
        activity.getResources().getColor(R.color.normal_device_status_widget_text_sync_complete));
    remoteViews.setProgressBar(R.id.normal_device_status_widget_progress_bar, 100, 40, false);
    remoteViews.setTextViewText(R.id.normal_device_status_widget_time, "10:00");
    // apply inflates the widget layout under the activity and then replays the queued actions in
    // order.
    View widget = remoteViews.apply(activity, parent);
    // Reading back progress 40 out of a maximum of 100 shows that setProgressBar reached a real
    // ProgressBar.
    assertEquals(40, ((ProgressBar) widget.findViewById(
        R.id.normal_device_status_widget_progress_bar)).getProgress());
    // The not-set-up widget layout takes no actions; it is applied only to show that every class
    // in it is allowed in RemoteViews.
    new RemoteViews(activity.getPackageName(), R.layout.normal_device_status_widget_not_setup)
        .apply(activity, parent);
  }
}
