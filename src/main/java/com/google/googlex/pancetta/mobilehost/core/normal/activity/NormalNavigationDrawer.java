/*
 * Fills the drawer header from the account name, split at "@" into a user part and a domain, and
 * shows a list of titles from a string array whose checked row drives the action bar title.
 * onCreate must run before any method that touches the list, because it builds the adapter and
 * restores the checked position and enabled flag; onSaveInstanceState stores both. A click checks
 * the tapped row, updates the title if enabled, and then reports the position to the Listener. The
 * enabled flag only controls whether the title is updated; clicks are handled either way.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

class NormalNavigationDrawer implements AdapterView.OnItemClickListener {
    // NOTE: Not exposed outside of the package
    interface Listener {
        void onNavigationDrawerItemClick(int position);
    }

    private static final String TAG = NormalNavigationDrawer.class.getSimpleName();
    private static final String ENABLED_STATE_KEY = TAG + "Enabled";
    private static final String CHECKED_ITEM_POSITION_STATE_KEY = 
            TAG + "CheckedItemPosition";

    private final Activity activity;
    private final View drawerContainer; 
    private final String accountName;
    /**
     * Used only on a fresh start; a restored Bundle supplies the position instead.
     */
    private final int defaultCheckedItemPosition;
    private final Listener listener;
    private final CoreActivity.Resources r;
    
    /**
     * Null until onCreate, so calling the checked-item methods or enable() before it throws
     * NullPointerException.
     */
    private ListView listView; // NOTE: Initialized in onCreate()

    private boolean enabled;

    NormalNavigationDrawer(
            Activity activity,
            View drawerContainer, 
            String accountName,
            int defaultCheckedItemPosition,
            Listener listener,
            CoreActivity.Resources r) {
        // A null or empty account name fails with IllegalArgumentException whose message includes
        // the value.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(accountName), 
                "accountName=[%s]", accountName);

        this.activity = Preconditions.checkNotNull(activity);
        this.drawerContainer = Preconditions.checkNotNull(drawerContainer);
        this.accountName = accountName;
        this.defaultCheckedItemPosition = defaultCheckedItemPosition;
        this.listener = Preconditions.checkNotNull(listener);
        this.r = Preconditions.checkNotNull(r);
    }

    //--------------------------------------------------------------------------
    // Package methods
    //--------------------------------------------------------------------------

    void enable() {
        // Enabling pushes the checked item's title to the action bar at once, which requires
        // onCreate to have run.
        enabled = true;
        setTitleFromCheckedItem();
    }

    void disable() { 
        enabled = false;
    }

    // We always/must have a selected item.
    int getCheckedItemPosition() {
        int checkedItemPosition = listView.getCheckedItemPosition();
        // The ListView reports INVALID_POSITION when no row is checked; that case throws
        // IllegalStateException rather than returning -1.
        Preconditions.checkState(checkedItemPosition != ListView.INVALID_POSITION,
                    "SingleChoice navigation drawer ListView must have a checked item.");
        return checkedItemPosition;
    }

    CharSequence getCheckedItem() {
        int checkedItemPosition = getCheckedItemPosition();
        // The cast relies on the adapter holding CharSequence items; the ArrayAdapter<String>
        // built in onCreate supplies Strings.
        CharSequence item = (CharSequence) listView.getItemAtPosition(checkedItemPosition);
        Preconditions.checkArgument(item != null && item.length() > 0, 
                "listView.getItemAtPosition: checkedItemPosition=%s item=[%s]",
                checkedItemPosition, item);
        return item;
    }

    void setCheckedItem(int position) {
        // setSelection scrolls to the row and setItemChecked marks it; the title changes only when
        // enabled.
        listView.setSelection(position);
        listView.setItemChecked(position, true);
        setTitleFromCheckedItem();
    }

    //--------------------------------------------------------------------------
    // Lifecycle calls
    //--------------------------------------------------------------------------
    // NOTE: Not exposed outside of the package

    void onCreate(Bundle savedInstanceState) {
        String[] components = accountName.split("@");
        String username = components[0];
        String domain = components.length > 1 ? components[1] : null;

        TextView titleTextView = (TextView) drawerContainer.findViewById(
                r.idNormalActivityDrawerTitle());
        titleTextView.setText(username);

        TextView textTextView = (TextView) drawerContainer.findViewById(
                r.idNormalActivityDrawerText());
        if (!Strings.isNullOrEmpty(domain)) {
            textTextView.setText(domain);
        } else {
            textTextView.setVisibility(View.GONE);
        }

        int resource = r.layoutNormalNavigationDrawerListItem();
        int textViewResourceId = r.idNormalNavigationDrawerListItemTitle();
        int arrayResourceId = r.arrayNormalNavigationDrawerTitles();
        // NormalActivity reads the same array to title the dashboard.
        String[] stringArray = activity.getResources().getStringArray(arrayResourceId);
        ArrayAdapter<String> listViewAdapter = new ArrayAdapter<String>(
                activity,
                resource,
                textViewResourceId,
                stringArray);
        listView = (ListView) drawerContainer.findViewById(r.idNormalActivityDrawerListView());
        listView.setAdapter(listViewAdapter);
        listView.setOnItemClickListener(this);

        int checkedPosition;
        // On a fresh start, enabled keeps its current value. On restore, a missing key yields
        // false for enabled and 0 for the position.
        if (savedInstanceState == null) {
            checkedPosition = defaultCheckedItemPosition;
        } else {
            enabled = savedInstanceState.getBoolean(ENABLED_STATE_KEY);
            checkedPosition = savedInstanceState.getInt(CHECKED_ITEM_POSITION_STATE_KEY);
        }
        // If a restored enabled flag is true, this call also sets the action bar title.
        setCheckedItem(checkedPosition);
    }

    void onSaveInstanceState(Bundle outState) {
        // Saving throws if no row is checked, because getCheckedItemPosition enforces a checked
        // row.
        outState.putInt(CHECKED_ITEM_POSITION_STATE_KEY, getCheckedItemPosition());
        outState.putBoolean(ENABLED_STATE_KEY, enabled);
    }

    //--------------------------------------------------------------------------
    // Implementation (for AdapterView.OnItemClickListener)
    //--------------------------------------------------------------------------

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks from any other AdapterView are ignored.
        if (parent == listView) {
            Preconditions.checkNotNull(listener, "Must call setListener");
            setCheckedItem(position);
            // The row is checked before the listener runs, so the controller sees the new position
            // when it closes the drawer.
            listener.onNavigationDrawerItemClick(position);
        }
    }

    //--------------------------------------------------------------------------
    // Accessors
    //--------------------------------------------------------------------------
    // NOTE: Not exposed outside of the package

    View getDrawerContainer() {
        return drawerContainer;
    }

    //--------------------------------------------------------------------------
    // Internal methods
    //--------------------------------------------------------------------------

    // Only updates the action bar title while enabled.
    private void setTitleFromCheckedItem() {
        if (enabled) {
            // getCheckedItem throws if no row is checked or the checked item is empty.
            activity.getActionBar().setTitle(getCheckedItem());
        }
    }

}
