package com.teltetia.nuevas.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import com.teltetia.nuevas.AppHarness;
import com.teltetia.nuevas.R;

import commons.Commons;

import data.NVSNotification;
import data.User;
import data.Vehicle;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Tests the navigation drawer of a subscribed user: which item starts which screen, which items
 * swap fragments in main_container, how back walks the fragment stack, the about and contact
 * pages, and the logout dialog. The set-up method logs in, builds the activity and waits for the
 * vehicle list, because the history item needs a first vehicle. Helpers call the selection
 * listener directly and idle the main looper so that fragment transactions finish before a test
 * asserts.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AppHarness {

    /**
     * Kept so that tests can pause and resume the activity.
     */
    private ActivityController<DrawerBaseActivity> controller;
    private DrawerBaseActivity drawer;
    private Menu menu;

    @Before
    public void openDrawer() throws Exception {
        loginSubscribed(USER, PASSWORD);
        controller = Robolectric.buildActivity(DrawerBaseActivity.class).setup();
        drawer = controller.get();
        // The tests address items both by id and by menu position.
        menu = ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu();
        await(() -> !Commons.vehicleList.isEmpty());
    }

    /**
     * Returns the activity the item started, or null when it only swapped a fragment or showed a
     * dialog.
     */
    private Intent nav(int id) {
        drawer.onNavigationItemSelected(menu.findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(drawer).getNextStartedActivity();
    }

    /**
     * Only for items that start an activity; on a null intent the call throws.
     */
    private String opened(int id) {
        return nav(id).getComponent().getClassName();
    }

    /**
     * The fragment now shown in the drawer's main container.
     */
    private Object shown() {
        return drawer.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        TextView company = ((NavigationView) drawer.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.lbl_header_company);
        assertEquals("Metro Logistics", company.getText().toString());
        assertEquals(GroupMapActivity.class.getName(), opened(R.id.nav_group_map));
        assertEquals(NotificationsActivity.class.getName(), opened(R.id.nav_notifications));
        Intent history = nav(R.id.nav_history);
        assertEquals(VehicleHistoryMapActivity.class.getName(), history.getComponent().getClassName());
        // History opens on the first vehicle in vehicleList, id 1001 for this account.
        assertEquals("1001", history.getStringExtra("vehicleid"));

        assertNull(nav(R.id.nav_reports));
        assertTrue(shown() instanceof ReportBaseFragment);
        nav(R.id.nav_drivers);
        assertTrue(shown() instanceof DriverListFragment);
        nav(R.id.nav_home);
        assertTrue(shown() instanceof DashboardFragment);
        // With the dashboard shown and nothing stacked, back finishes the activity.
        drawer.onBackPressed();
        assertTrue(drawer.isFinishing());
    }

    @Test
    public void historyWithoutVehiclesOpensNothing() {
        Commons.vehicleList = new ArrayList<>();
        // With no vehicles there is nothing to show a history for, so no activity starts.
        assertNull(nav(R.id.nav_history));
    }

    @Test
    public void backPopsTheStackAndRechecksTheItem() {
        nav(R.id.nav_reports);
        nav(R.id.nav_drivers);
        // Pausing and resuming checks that the checked item survives the activity coming back;
        // positions, as the asserts use them, are 0 home, 3 reports and 4 drivers.
        controller.pause().resume();
        assertTrue(menu.getItem(4).isChecked());

        drawer.onBackPressed();
        // The checked item changes as soon as back runs, while the fragment swap needs the looper
        // idle before it is shown.
        assertTrue(menu.getItem(3).isChecked());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof ReportBaseFragment);

        drawer.onBackPressed();
        assertTrue(menu.getItem(0).isChecked());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof DashboardFragment);
        assertFalse(drawer.isFinishing());

        drawer.onBackPressed();
        assertTrue(drawer.isFinishing());
    }

    @Test
    public void aboutAndContactPages() {
        WebView about = Robolectric.buildActivity(AppWebViewActivity.class, nav(R.id.nav_about)).setup().get().findViewById(R.id.webview);
        assertEquals("file:///android_asset/about_us.html", shadowOf(about).getLastLoadedUrl());

        WebView contact = Robolectric.buildActivity(AppWebViewActivity.class, nav(R.id.nav_contact)).setup().get().findViewById(R.id.webview);
        ShadowWebView page = shadowOf(contact);
        assertEquals("file:///android_asset/contact_reseller.html", page.getLastLoadedUrl());
        // The shadow WebView runs no page, so onPageFinished is called by hand; the app then loads
        // a javascript URL whose text is HTML-escaped, with & as &amp; and a <br /> before the
        // phone.
        page.getWebViewClient().onPageFinished(contact, page.getLastLoadedUrl());
        assertEquals("javascript:loadInfoInDiv('Metro Logistics &amp; Transport<br />Phone: +91 80 5550 0100')", page.getLastLoadedUrl());
    }

    /**
     * Logout starts no activity but shows a confirm dialog; the helper clicks the given button and
     * idles so its work finishes.
     */
    private void logout(int button) {
        assertNull(nav(R.id.nav_logout));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logoutAsksAndClearsEverything() {
        // Saved credentials and a stored notification give the positive answer something to clear.
        SharedPreferences prefs = drawer.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        prefs.edit().putString("username", USER).putString("password", PASSWORD).commit();
        Commons.saveNotification("Overspeed", "1001", "1/12/2026 8:05:00 PM", "alert");

        // The negative button leaves the activity, the credentials and the cached vehicles
        // untouched.
        logout(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(drawer.isFinishing());
        assertEquals(USER, prefs.getString("username", null));
        assertEquals(5, Commons.getRealmInstance().where(Vehicle.class).findAll().size());

        // The positive button restarts at the splash screen, finishes the drawer, drops the saved
        // password, empties both vehicle lists and the in-memory Realm, and deletes the user and
        // notifications from the persistent Realm.
        logout(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SplashscreenActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(drawer.isFinishing());
        assertNull(prefs.getString("password", null));
        assertTrue(Commons.vehicleList.isEmpty() && Commons.filteredList.isEmpty());
        assertEquals(0, Commons.getRealmInstance().where(Vehicle.class).findAll().size());
        assertEquals(0, Commons.getPersistentRealmInstance().where(User.class).findAll().size());
        assertEquals(0, Commons.getPersistentRealmInstance().where(NVSNotification.class).findAll().size());
    }
}
