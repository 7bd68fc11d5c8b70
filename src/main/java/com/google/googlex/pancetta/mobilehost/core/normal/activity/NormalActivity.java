/*
 * Specializes CoreActivity for the normal navigation drawer. Drawer position 0 shows the
 * dashboard, titled by the first entry of the drawer's title array. Position 1 maps to the
 * device-status fragment, and other clicks go to CoreActivity's handling.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.activity;

import android.app.Fragment;

import com.google.googlex.pancetta.mobilehost.core.app.DashboardUtils;

public class NormalActivity extends CoreActivity {

    public NormalActivity() {
        super(1);
    }

    @Override
    protected void onDrawerItemClick(int position) {
        switch (position) {
            case 0: { // Dashboard
                String[] resStringArray = getResources().getStringArray(
                        r.arrayNormalNavigationDrawerTitles());
                // This is the same string array that NormalNavigationDrawer shows as its rows, so
                // index 0 is the title of the row that was clicked.
                String dashboardTitle = resStringArray[position];

                DashboardUtils.displayDashboard(this, dashboardTitle);
                break;
            }

            default: {
                super.onDrawerItemClick(position);
            }
        }
    }

    @Override
    protected Fragment getFragmentAtDrawerPosition(int position) {
        // Any position other than 1 returns null.
        Fragment fragment = null;
        switch (position) {
            case 1: { // Device status
                fragment = r.getNormalDeviceStatusFragment();
                break;
            }
        }
        return fragment;
    }

}
