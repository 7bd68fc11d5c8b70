package com.google.googlex.pancetta.mobilehost.lib.studykit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

/**
 * The navigation drawer for the normal activity, which holds the account
 * header and the navigation list items.
 */
class NormalNavigationDrawer implements AdapterView.OnItemClickListener {
  private static final String TAG = NormalNavigationDrawer.class
      .getSimpleName();
  private static final String ENABLED_STATE_KEY = TAG + "Enabled";
  /**
   * Keys are prefixed with the class name to stay distinct from the controller's keys in the
   * shared Bundle.
   */
  private static final String CHECKED_ITEM_POSITION_STATE_KEY = TAG
      + "CheckedItemPosition";

  private boolean enabled;
  private final Activity activity;
  private final View drawerContainer;
  private final String accountName;
  private final int defaultCheckedItemPosition;
  private final Listener listener;
  private final String[] titles;

  private ListView listView;

  /**
   * Construct a normal navigation drawer.
   */
  NormalNavigationDrawer(Activity normalActivity, View drawerContainer,
      String accountName, String[] navList, int defaultCheckedItemPosition,
      Listener listener) {
    // An empty or null account name is rejected because onCreate splits it to fill the header.
    Preconditions.checkArgument(!Strings.isNullOrEmpty(accountName), "accountName=[%s]",
        accountName);
    this.activity = Preconditions.checkNotNull(normalActivity);
    this.drawerContainer = Preconditions.checkNotNull(drawerContainer);
    this.accountName = accountName;
    this.titles = navList;
    this.defaultCheckedItemPosition = defaultCheckedItemPosition;
    this.listener = Preconditions.checkNotNull(listener);
  }

  /**
   * Enables the navigation drawer and sets the action bar title from the
   * checked item.
   */
  void enable() {
    enabled = true;
    setTitleFromCheckedItem();
  }

  /**
   * Disables the navigation drawer, so it no longer updates the action bar
   * title.
   */
  void disable() {
    enabled = false;
  }

  /**
   * Return a count of the list view's child views.
   * 
   * @return current count of child views
   */
  int getItemCount() {
    // Counts only child views currently laid out, not the number of adapter items.
    return listView.getChildCount();
  }

  int getCheckedItemPosition() {
    int position = listView.getCheckedItemPosition();
    // A single-choice list is expected to always have a checked item; none throws
    // IllegalStateException.
    Preconditions.checkState(position != AdapterView.INVALID_POSITION,
        "SingleChoice navigation drawer ListView must have a checked item.");
    return position;
  }

  CharSequence getCheckedItem() {
    int position = getCheckedItemPosition();
    CharSequence item = (CharSequence) listView.getItemAtPosition(position);
    // Throws IllegalArgumentException if the checked item is null or empty.
    Preconditions.checkArgument(
        item != null && item.length() > 0,
        "listView.getItemAtPosition: checkedItemPosition=%s item=[%s]",
        position, item);
    return item;
  }

  void setCheckedItem(int position) {
    // Scroll to the item and mark it checked.
    listView.setSelection(position);
    // Checking the item before setting the title lets getCheckedItem read the new position.
    listView.setItemChecked(position, true);
    setTitleFromCheckedItem();
  }

  /**
   * Creates and populates list view items in the navigation drawer.
   */
  void onCreate(Bundle bundle) {
    // Split the account name into the user name and the domain.
    String[] addressSegments = accountName.split("@");
    String username = addressSegments[0];
    String domain = (addressSegments.length > 1) ? addressSegments[1] : null;

    TextView titleView = (TextView) drawerContainer
        .findViewById(R.id.normal_activity_drawer_title);
    titleView.setText(username);

    // Hide the domain line when there is no domain.
    TextView textView = (TextView) drawerContainer
        .findViewById(R.id.normal_activity_drawer_text);
    if (!Strings.isNullOrEmpty(domain)) {
      textView.setText(domain);
    } else {
      // The domain line is hidden when there is no domain, for example a name without "@" or
      // ending in "@".
      textView.setVisibility(View.GONE);
    }

    // The first resource ID passed to ArrayAdapter is the item layout, and the
    // second is the resource ID of the layout element for the item title.
    ArrayAdapter<String> listViewAdapter = new ArrayAdapter<String>(activity,
        R.layout.normal_navigation_drawer_listitem,
        R.id.normal_navigation_drawer_listitem_title, titles);
    listView = (ListView) drawerContainer
        .findViewById(R.id.normal_activity_drawer_listview);
    listView.setAdapter(listViewAdapter);
    // Clicks come back to onItemClick, which ignores any list view other than this one.
    listView.setOnItemClickListener(this);

    // Use the default checked item, or restore the saved state.
    int position;
    if (bundle == null) {
      position = defaultCheckedItemPosition;
    } else {
      // The restored enabled flag must be set before setCheckedItem so that call knows whether to
      // update the title.
      enabled = bundle.getBoolean(ENABLED_STATE_KEY);
      position = bundle.getInt(CHECKED_ITEM_POSITION_STATE_KEY);
    }
    // The position is not range checked; an out-of-range saved or default position leaves nothing
    // checked, and the title lookup then throws.
    setCheckedItem(position);
  }

  /**
   * Save the current state of the normal navigation drawer.
   */
  void onSaveInstanceState(Bundle bundle) {
    // Saving throws if no item is checked, since getCheckedItemPosition requires one.
    bundle.putInt(CHECKED_ITEM_POSITION_STATE_KEY, getCheckedItemPosition());
    bundle.putBoolean(ENABLED_STATE_KEY, enabled);
  }

  /**
   * Listener for when selection occurs in the navigation drawer's list view.
   * <p>
   * Part of {@link AdapterView.OnItemClickListener} implementation.
   */
  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position,
      long id) {
    if (adapterView == listView) {
      Preconditions.checkNotNull(listener, "Must call setListener");
      // The item is checked and the title updated before the listener is told, so the listener
      // sees the new checked position.
      setCheckedItem(position);
      // Delegate the event to listener to handle how it wants to.
      listener.onNavigationDrawerItemClick(position);
    }
  }

  View getDrawerContainer() {
    return drawerContainer;
  }

  /**
   * Helper method to set the {@link android.app.ActionBar} title according to position item selected.
   */
  private void setTitleFromCheckedItem() {
    // While disabled, the action bar title is left unchanged.
    if (enabled) {
      activity.getActionBar().setTitle(getCheckedItem());
    }
  }

  /**
   * Callbacks for the navigation drawer component.
   */
  static interface Listener {
    /**
     * Called when the user selects an item in the navigation drawer.
     *
     * @param position Position of list view item that was selected
     */
    void onNavigationDrawerItemClick(int position);

  }
}
