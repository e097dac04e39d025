/*
 * Checks four Commons helpers against fixed inputs: notification time stamping, camel-case
 * splitting, point thinning and vehicle lookup by id.
 */
package com.teltetia.nuevas.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.teltetia.nuevas.AppHarness;

import commons.Commons;

import data.NVSNotification;
import data.Vehicle;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonsTest extends AppHarness {

    @Test
    public void saveNotificationFallsBackToNow() throws Exception {
        // "yesterday" is not a parsable date, so the stored stamp must be the current time; the
        // check allows a two-minute window for the parse and the clock.
        Commons.saveNotification("Alert", "body", "yesterday", "alert");
        String stamp = Commons.getPersistentRealmInstance().where(NVSNotification.class).findAll().get(0).getTimestamp();
        long age = System.currentTimeMillis() - Commons.displayDateFormat.parse(stamp).getTime();
        assertTrue(age >= 0 && age < 120000);
    }

    @Test
    public void helpers() {
        assertEquals("GPS Signal Lost 2 Hours", Commons.humane("GPSSignalLost2Hours"));

        ArrayList<LatLng> points = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            points.add(new LatLng(i, i));
        }
        // Five points at indices 0 to 4 keep 0, 2 and 4, every other point starting with the
        // first.
        assertEquals(Arrays.asList(points.get(0), points.get(2), points.get(4)), Commons.getAltLatLngList(points));

        // resetApp empties filteredList before each test, so these three vehicles sit at positions
        // 0, 1 and 2.
        for (String id : new String[]{"1001", "1002", "1003"}) {
            Vehicle v = new Vehicle();
            v.setVechicleId(id);
            Commons.filteredList.add(v);
        }
        assertEquals(2, Commons.getIndexForVehicleID("1003"));
        // An unknown id yields 0, the same answer as the first vehicle, not -1.
        assertEquals(0, Commons.getIndexForVehicleID("9999"));
    }
}
