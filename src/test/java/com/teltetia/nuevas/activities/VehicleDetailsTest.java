/*
 * Checks the vehicle details screen, opened with a vehicle id in the "vehicle_id" extra after a
 * dashboard login. A known id fills each field with the vehicle's values as text; an unknown id
 * closes the screen.
 */
package com.teltetia.nuevas.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.teltetia.nuevas.AppHarness;
import com.teltetia.nuevas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VehicleDetailsTest extends AppHarness {

    private static VehicleDetailsActivity open(String id) {
        // The id is passed as a String extra.
        Intent intent = new Intent().putExtra("vehicle_id", id);
        return Robolectric.buildActivity(VehicleDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheVehiclesFields() throws Exception {
        // Logs in first so the vehicles are loaded before the screen looks up the id.
        openDashboard(USER, PASSWORD);
        VehicleDetailsActivity details = open("1003");
        // Pairs of a view id followed by the text that view must show.
        Object[] expected = {R.id.tv_vehicle_name, "KA02 EF 9012", R.id.tv_vehicle_type, "BUS",
                R.id.tv_vehicle_status, "Active", R.id.tv_vehicle_ignition, "Ignition Off",
                R.id.tv_vehicle_lastideal, "Idle 3:00 hrs", R.id.tv_vehicle_speed, "0.00 km/h",
                R.id.tv_vehicle_address, "Tumkur Road, Yeshwanthpur, Bengaluru", R.id.tv_vehicle_latitude, "13.08786",
                R.id.tv_vehicle_longitude, "77.50769", R.id.tv_ac, "OFF", R.id.tv_vehicle_ac_display, "No",
                R.id.tv_vehicle_fual, "115.0", R.id.tv_vehicle_fuelshow, "Yes", R.id.tv_vehicle_panic, "No",
                R.id.tv_vehicle_powercut, "No", R.id.tv_vehicle_display, "false"};
        // Steps by two, comparing each view with the text after it.
        for (int i = 0; i < expected.length; i += 2) {
            assertEquals(expected[i + 1], ((TextView) details.findViewById((Integer) expected[i])).getText().toString());
        }
        // Only the unit is checked for the odometer.
        String odometer = ((TextView) details.findViewById(R.id.tv_vehicle_odometer)).getText().toString();
        assertTrue(odometer.endsWith(" km"));
        // Today's odometer shows the same text as the total odometer for this vehicle.
        assertEquals(odometer, ((TextView) details.findViewById(R.id.tv_vehicle_todays_odo)).getText().toString());
    }

    @Test
    public void unknownIdClosesTheScreen() throws Exception {
        openDashboard(USER, PASSWORD);
        // No vehicle has id 9999, so the screen finishes itself.
        assertTrue(open("9999").isFinishing());
    }
}
