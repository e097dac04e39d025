/*
 * Drives the dashboard against the test server: the tile counts after login, when a rebuild reuses
 * cached vehicles or refetches them, and the toast when the server cannot be reached. Each test
 * opens the drawer as a subscribed user and waits on the main looper for the asynchronous answers.
 */
package com.teltetia.nuevas.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.teltetia.nuevas.AppHarness;
import com.teltetia.nuevas.R;

import commons.Commons;

import data.Vehicle;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends AppHarness {

    /**
     * Reads the text of the count TextView with the given id.
     */
    private static String count(DrawerBaseActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardCountsTheAccountsVehicles() throws Exception {
        DrawerBaseActivity drawer = openDashboard(USER, PASSWORD);
        assertEquals("5", count(drawer, R.id.tv_all_count));
        assertEquals("2", count(drawer, R.id.tv_running_count));
        assertEquals("1", count(drawer, R.id.tv_waiting_count));
        assertEquals("2", count(drawer, R.id.tv_idle_count));
        assertEquals("1", count(drawer, R.id.tv_inactive_count));
        // The in-memory Realm holds one Vehicle per vehicle the server returned for the account.
        assertEquals(5, Commons.getRealmInstance().where(Vehicle.class).findAll().size());
    }

    /** Back from a tile's list rebuilds the dashboard: from the cache within 5 min, from the server after. */
    @Test
    public void cacheIsReusedOnlyWithinFiveMinutes() throws Exception {
        DrawerBaseActivity drawer = openDashboard(USER, PASSWORD);
        // Deleting vehicle 1004 only from the in-memory Realm makes the source visible: a rebuild
        // from the cache shows 4 vehicles, while a rebuild from the server brings back 5.
        Realm memory = Commons.getRealmInstance();
        memory.beginTransaction();
        memory.where(Vehicle.class).equalTo("vechicleId", "1004").findAll().deleteAllFromRealm();
        memory.commitTransaction();
        drawer.findViewById(R.id.ll_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        drawer.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", count(drawer, R.id.tv_all_count));

        // Backdating SYNC_TIME by SYNC_DIFF plus one second makes the cache count as stale;
        // commit() writes at once, so the next rebuild already sees the old time.
        drawer.getSharedPreferences(Commons.APP_PREFS, Context.MODE_PRIVATE).edit()
                .putLong(Commons.SYNC_TIME, System.currentTimeMillis() - Commons.SYNC_DIFF - 1000).commit();
        drawer.findViewById(R.id.ll_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        drawer.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The refetch comes back asynchronously, so the test waits for the count rather than
        // asserting it straight after back.
        await(() -> "5".equals(count(drawer, R.id.tv_all_count)));
    }

    @Test
    public void serverFailureShowsToast() throws Exception {
        loginSubscribed(USER, PASSWORD);
        // noServer points requests at port 1, where nothing listens, so the vehicle request fails.
        noServer();
        ActivityController<DrawerBaseActivity> drawer = Robolectric.buildActivity(DrawerBaseActivity.class).setup();
        awaitToast();
        assertEquals("Failure getting vehicle list", ShadowToast.getTextOfLatestToast());

        // The dashboard that the system restores, as after a rotation, reports it too.
        ShadowToast.reset();
        drawer.recreate();
        awaitToast();
        assertEquals("Failure getting vehicle list", ShadowToast.getTextOfLatestToast());
    }
}
