/*
 * Hosts the navigation drawer and the main fragment container for the signed-in screens. On
 * creation it fills the drawer header from Commons.user and puts the shared DashboardFragment
 * under the back-stack entry "DASHBOARD_FRAGMENT". Drawer items swap fragments under their own
 * entry names, start other activities, or log out. onBackPressed and onResume read those entry
 * names to decide which drawer item to check, using the fixed menu positions 0, 3 and 4. The
 * activity is also the OnFragmentInteractionListener that DashboardFragment requires, and it hides
 * the notification badge when the persistent Realm holds no unread notifications.
 */
package com.teltetia.nuevas.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.teltetia.nuevas.R;

import commons.Commons;
import commons.OnFragmentInteractionListener;

import data.NVSNotification;

import io.realm.Realm;

import java.util.ArrayList;

public class DrawerBaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, OnFragmentInteractionListener {

    DrawerLayout drawer;
    NavigationView navigationView;

    /**
     * Set in onCreate and fetched again in onBackPressed; onResume checks it for null before use.
     */
    private FragmentManager manager;

    SharedPreferences sharedpreferences;
    /**
     * Name of the preferences file that holds the saved username and password keys below, which
     * logout removes.
     */
    public static final String MyPREFERENCES = "MyPrefs";

    public static final String prefUserName = "username";
    public static final String prefPassword = "password";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_base);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

         drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Ties the toolbar's drawer button to the drawer; syncState makes the button's icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        findViews();

        manager = getSupportFragmentManager();
        // The same shared instance is reused, so its count fields carry over from any earlier
        // display.
        DashboardFragment dashboardFragment = DashboardFragment.shared();

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_container, dashboardFragment, "DASHBOARD_FRAGMENT");
        transaction.addToBackStack("DASHBOARD_FRAGMENT");
        // Item 0, the dashboard, is checked as the landing item.
        navigationView.getMenu().getItem(0).setChecked(true); // navigation bar landing option
        // Lets the commit go through even after state is saved. A restored activity gets its
        // back stack back, so the dashboard is added only on a fresh start.
        if (savedInstanceState == null) {
            transaction.commitAllowingStateLoss();
        }

        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
    }

    private void findViews() {

        // If Commons.user is null, the header labels keep whatever text the layout gives them.
        View headerView = navigationView.getHeaderView(0);
        TextView lbl_header_name = (TextView) headerView.findViewById(R.id.lbl_header_name);
        TextView lbl_header_company = (TextView) headerView.findViewById(R.id.lbl_header_company);

        if (Commons.user != null) {
            lbl_header_name.setText(Commons.user.getUsername());
            lbl_header_company.setText(Commons.user.getCompanyName());
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            manager = getSupportFragmentManager();

            // A count above 1 means something sits on top of the dashboard entry; with only that
            // entry left, Back closes the activity instead of popping the dashboard and leaving
            // the container empty.
            if(manager.getBackStackEntryCount() > 1) {
                manager.popBackStack();

                // popBackStack is asynchronous, so this count still includes the entry being
                // popped, and the loop stops at size - 1 to skip it. Example: with DASHBOARD,
                // REPORT and VEHICLE stacked, size is 3 and the loop reads DASHBOARD, which checks
                // item 0, then REPORT, which checks item 3.
                int size = manager.getBackStackEntryCount();
                Log.d("STCK cnt", "" + size);

                for (int i = 0; i < size - 1; i++) {

                    Log.d("STCK", manager.getBackStackEntryAt(i).getName());

                    // Later matches overwrite earlier ones, so the item for the deepest matching
                    // entry ends up checked.
                    if (manager.getBackStackEntryAt(i).getName().equalsIgnoreCase("DASHBOARD_FRAGMENT")) {
                        navigationView.getMenu().getItem(0).setChecked(true); // 0:navigation dashboard item
                    } else if (manager.getBackStackEntryAt(i).getName().equalsIgnoreCase("REPORT_FRAGMENT")) {
                        navigationView.getMenu().getItem(3).setChecked(true); // 3:navigation Report item
                    } else if (manager.getBackStackEntryAt(i).getName().equalsIgnoreCase("DRIVERLIST_FRAGMENT")) {
                        navigationView.getMenu().getItem(4).setChecked(true); // 4:navigation Driver item
                    }
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);

        setNotificationsBubble(menu);

        return true;
    }

    private void setNotificationsBubble(Menu menu) {

        // Counts the notifications whose read flag is false, using the persistent Realm rather
        // than the one holding vehicles.
        int count = Commons.getPersistentRealmInstance().where(NVSNotification.class).equalTo("read", false).findAll().size();

        Log.d("NOTIF-COUNT", "" + count);

        // The badge is hidden when there are no unread notifications.
        if (count <= 0) {
            ActionItemBadge.hide(menu.findItem(R.id.menu_notifications));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_notifications) {
            openNotificationScreen();
        }

        // Still passes the item to the superclass, so items not handled here keep their default
        // behaviour.
        return super.onOptionsItemSelected(item);
    }

    private void openNotificationScreen() {

        Intent intent = new Intent();
        intent.setClass(DrawerBaseActivity.this, NotificationsActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        int id = item.getItemId();

        // A transaction is begun for every item but committed only in the reports and drivers
        // cases.
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        // Both Realms are fetched up front and made final so the logout dialog's callback can
        // reach them.
        final Realm realm = Commons.getPersistentRealmInstance();
        final Realm memRealm = Commons.getRealmInstance();

        switch (id) {

            case R.id.nav_home:

                // Home pops back to the dashboard's entry, which stays the only one, as at start.
                getSupportFragmentManager().popBackStack("DASHBOARD_FRAGMENT", 0);
                break;

            case R.id.nav_reports:

                // Assigns the same list object, not a copy, so the two fields share later changes.
                Commons.filteredList = Commons.vehicleList;

                ReportBaseFragment reportBaseFragment = ReportBaseFragment.shared();
                transaction.replace(R.id.main_container, reportBaseFragment, "REPORT_FRAGMENT");
                transaction.addToBackStack("REPORT_FRAGMENT");

                // Allows the commit even after the activity's state has been saved, at the cost
                // that this change may be lost if that state is restored.
                transaction.commitAllowingStateLoss();
                break;

            case R.id.nav_history:
                // A user without vehicles has no history to open.
                if (Commons.vehicleList.isEmpty()) {
                    break;
                }
                Commons.filteredList = Commons.vehicleList;

                Intent intent = new Intent();
                intent.setClass(DrawerBaseActivity.this, VehicleHistoryMapActivity.class);
                // Opens history for the first vehicle.
                intent.putExtra("vehicleid", Commons.vehicleList.get(0).getVechicleId());
                intent.putExtra("type", 1);
                intent.putExtra("mode", 5);
                intent.putExtra("idealTime", Commons.vehicleList.get(0).getLstRunIdletime());
                intent.putExtra("ignitionStatus", Commons.vehicleList.get(0).getIgnition());
                intent.putExtra("vehicleStatus", Commons.vehicleList.get(0).getStatus());

                // Re-checks the dashboard item because this item opens a separate activity while
                // the dashboard stays in this container.
                navigationView.getMenu().getItem(0).setChecked(true); // 0:navigation Dashboard item
                startActivity(intent);

                break;
            case R.id.nav_drivers:

                Commons.filteredList = Commons.vehicleList;
                DriverListFragment driverListFragment = DriverListFragment.shared();
                transaction.replace(R.id.main_container, driverListFragment, "DRIVERLIST_FRAGMENT");
                transaction.addToBackStack("DRIVERLIST_FRAGMENT");
                transaction.commitAllowingStateLoss();
                break;

            case R.id.nav_notifications:

                openNotificationScreen();

                break;

            case R.id.nav_group_map:

                Intent mapintent = new Intent();
                mapintent.setClass(DrawerBaseActivity.this, GroupMapActivity.class);
                mapintent.putExtra("type", 1);
                mapintent.putExtra("mode", 5);
                // The group map is opened for the account id of the signed-in user.
                mapintent.putExtra("userid", Commons.user.getAccId());
                navigationView.getMenu().getItem(0).setChecked(true); // 0:navigation Dashboard item
                startActivity(mapintent);

                break;

            case R.id.nav_about:
                Intent abintent = new Intent();
                abintent.setClass(DrawerBaseActivity.this, AppWebViewActivity.class);
                abintent.putExtra("file","about_us.html");
                navigationView.getMenu().getItem(0).setChecked(true); // 0:navigation Dashboard item
                startActivity(abintent);
                break;

            case R.id.nav_contact:
                Intent contactIntent = new Intent();
                contactIntent.setClass(DrawerBaseActivity.this, AppWebViewActivity.class);
                navigationView.getMenu().getItem(0).setChecked(true); // 0:navigation Dashboard item
                // The page is chosen by a case-insensitive match of the admin company name against
                // one fixed name: a match gets contact_us.html with custom false, so info is
                // passed but not shown, and every other name gets contact_reseller.html with info
                // injected by AppWebViewActivity.
                if (Commons.user.getAdmincompname().equalsIgnoreCase("Nuevas Technologies Pvt. Ltd.")) {
                    contactIntent.putExtra("file", "contact_us.html");
                    contactIntent.putExtra("info", Commons.user.getInfo());
                    contactIntent.putExtra("custom", false);
                } else{
                    contactIntent.putExtra("custom", true);
                    contactIntent.putExtra("info", Commons.user.getInfo());
                    contactIntent.putExtra("file","contact_reseller.html");
                }
                startActivity(contactIntent);
                break;

            case R.id.nav_logout:

                // Nothing is cleared unless the user confirms; the negative button only dismisses
                // the dialog.
                new AlertDialog.Builder(this)
                        .setTitle("Logout")
                        .setMessage("Are you sure you want to logout?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // Every object is wiped from both Realms, each in its own
                                // transaction, so no cached vehicles or notifications remain.
                                realm.beginTransaction();
                                realm.deleteAll();
                                realm.commitTransaction();

                                memRealm.beginTransaction();
                                memRealm.deleteAll();
                                memRealm.commitTransaction();

                                // Resetting the shared lists keeps the previous user's vehicles
                                // out of the next session.
                                Commons.filteredList = new ArrayList<>();
                                Commons.vehicleList = new ArrayList<>();

                                Intent intent = new Intent();
                                intent.setClass(DrawerBaseActivity.this, SplashscreenActivity.class);
                                startActivity(intent);
                                SharedPreferences.Editor editor = sharedpreferences.edit();

                                // Removes the saved credentials so the next session no longer
                                // finds them in preferences.
                                editor.remove(prefUserName);
                                editor.remove(prefPassword);
                                editor.apply();
                                editor.commit();

                                // Closing this activity after starting the splash screen keeps the
                                // signed-in screens from staying behind it.
                                finish();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();

                break;

            default:
                break;
        }
        // Returning true shows the tapped item as the selected one.
        return true;
    }

    public void setActionBarTitle(String title) {
        try {
            // A missing action bar or any other failure here is only logged.
            getSupportActionBar().setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty; implementing the interface is what lets DashboardFragment.onAttach accept this
     * activity.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets to the dashboard item each time the activity resumes, and the loop below may move
        // the check to the drivers item.
        navigationView.getMenu().getItem(0).setChecked(true); // 0:navigation Dashboard item

        if(manager != null && manager.getBackStackEntryCount() > 0) {


                // Starts at 1 to skip the dashboard entry at the bottom; only a drivers entry
                // changes the check here.
                for (int i = 1; i < manager.getBackStackEntryCount(); i++) {
                    if (manager.getBackStackEntryAt(i).getName().equalsIgnoreCase("DRIVERLIST_FRAGMENT")) {
                        navigationView.getMenu().getItem(4).setChecked(true); // 4:navigation Driver item
                    }
                }

        }

    }
}
