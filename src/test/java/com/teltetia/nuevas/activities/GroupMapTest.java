/*
 * Drives the group map screen, which draws each of the account's five vehicles as a marker. open
 * starts the screen from the intent the drawer's group map item fires and waits for all five
 * markers; tap clicks a marker by its title; text reads the details panel. The controller,
 * activity and map fields are set by open and shared by the helpers, so open must run first. Time
 * is moved on with idle to show that markers are only replaced while live tracking is on and that
 * none are fetched once the screen is destroyed.
 */
package com.teltetia.nuevas.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.teltetia.nuevas.AppHarness;
import com.teltetia.nuevas.R;

import commons.Commons;

import data.Driver;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GroupMapTest extends AppHarness {

    /**
     * Kept so the last test can take the activity through pause, stop and destroy.
     */
    ActivityController<GroupMapActivity> controller;
    GroupMapActivity a;
    GoogleMap map;

    private void open() throws Exception {
        controller = Robolectric.buildActivity(GroupMapActivity.class,
                shadowOf(openDrawer(R.id.nav_group_map)).getNextStartedActivity()).setup();
        a = controller.get();
        map = mapOf(a, R.id.map);
        // The markers come back asynchronously; five is the number of vehicles the account has.
        await(() -> map.getMarkers().size() == 5);
    }

    private void tap(String vehicle) {
        // The marker title is the vehicle number; get() fails the test if no marker has that
        // title.
        map.clickMarker(map.getMarkers().stream().filter(m -> vehicle.equals(m.getTitle())).findFirst().get());
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A refresh shows the loader until its answer has replaced the markers. */
    private void idleWithoutRefresh() {
        // 30000 ms is long enough that a live refresh, if one were running, would have fired.
        idle(30000);
        assertFalse(a.findViewById(R.id.avi).isShown());
    }

    @Test
    public void everyVehicleIsAMarkerAndATapShowsItWithItsDriver() throws Exception {
        // Stored before the screen opens, so the tapped vehicle has a driver to show.
        Driver driver = Commons.getPersistentRealmInstance().createObject(Driver.class);
        driver.setName("Ravi Kumar");
        driver.setVehicleNo("KA01 AB 1234");
        open();
        tap("KA01 AB 1234");
        assertEquals("Ravi Kumar", text(R.id.lbl_driver_name));
        assertEquals("KA01 AB 1234", text(R.id.txt_vehicle_name));
        // Speed is shown to two decimals with a km/h unit and the odometer in km.
        assertEquals("79.00 km/h", text(R.id.lbl_speed));
        assertEquals("10.19 km", text(R.id.lbl_odo));
    }

    @Test
    public void noDriverMapTypeAndLiveRefresh() throws Exception {
        open();
        tap("KA01 CD 5678");
        // A vehicle with no stored driver shows N/A instead of a name.
        assertEquals("Driver: N/A", text(R.id.lbl_driver_name));
        // Each click on the map type toggle switches between satellite and normal.
        a.findViewById(R.id.ll_map_type).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertEquals("Satellite Map", text(R.id.txt_map_type));
        a.findViewById(R.id.ll_map_type).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        List<Marker> first = map.getMarkers();
        idleWithoutRefresh();
        // With live tracking off, the same marker objects are still on the map after 30 s.
        assertEquals(first, map.getMarkers());
        a.findViewById(R.id.ll_live_track).performClick();
        idle(30000);
        // Replaced markers are new objects, so the first list's marker no longer being present
        // shows a refresh happened.
        await(() -> map.getMarkers().size() == 5 && !map.getMarkers().contains(first.get(0)));
        // A second click turns live tracking off again.
        a.findViewById(R.id.ll_live_track).performClick();
        List<Marker> refreshed = map.getMarkers();
        idleWithoutRefresh();
        assertEquals(refreshed, map.getMarkers());

        // A closed screen fetches no more.
        a.findViewById(R.id.ll_live_track).performClick();
        controller.pause().stop().destroy();
        idle(30000);
        // After destroy, 30 s pass and the loader is gone, showing no refresh began after the
        // close.
        assertEquals(View.GONE, a.findViewById(R.id.avi).getVisibility());
    }
}
