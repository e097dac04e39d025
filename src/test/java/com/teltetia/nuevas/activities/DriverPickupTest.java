/*
 * Opens the driver screen with location permission granted and checks the markers that arrive from
 * the test server and the toast raised by tapping an info window.
 */
package com.teltetia.nuevas.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.google.android.gms.maps.GoogleMap;
import com.teltetia.nuevas.AppHarness;
import com.teltetia.nuevas.R;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DriverPickupTest extends AppHarness {

    @Test
    public void threePickupMarkersAndInfoWindowShowsTheDriver() throws Exception {
        // Fine location is granted before the activity starts, so the screen's permission check
        // finds it already given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DriverViewActivity a = Robolectric.buildActivity(DriverViewActivity.class).setup().get();
        GoogleMap map = mapOf(a, R.id.map_driver);
        // The markers come from an asynchronous request, so the test waits until all three are on
        // the map.
        await(() -> map.getMarkers().size() == 3);
        assertEquals(Arrays.asList("Driver A", "Driver B", "Driver C"),
                map.getMarkers().stream().map(m -> m.getTitle()).collect(Collectors.toList()));
        // Tapping the second marker's info window toasts that marker's title, Driver B.
        map.clickInfoWindow(map.getMarkers().get(1));
        assertEquals("Driver B", ShadowToast.getTextOfLatestToast());
    }
}
