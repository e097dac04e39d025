/*
 * Checks how Vehicle reads its JSON: absent keys, the counts string, the Odometer key, and a copy
 * taken from a second object.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VehicleTest {

    /** Missing keys read as "" (the list adapter calls equalsIgnoreCase on them), counts as 0. */
    @Test
    public void missingKeysReadEmptyAndCopyKeepsOnlyTheDisplayFlag() throws Exception {
        Vehicle v = new Vehicle(new JSONObject("{\"vehicleName\":\"KA01\",\"Odometer\":\"5 km\",\"counts\":\"7\"}"));
        assertEquals("", v.getACdisplay());
        assertEquals(7, v.getCounts());
        assertEquals("5 km", v.getTodaysODO());

        v.setDisplayed(true);
        // The copy resets fields that are absent from the new JSON, so the earlier name becomes ""
        // and counts becomes 0.
        v.copyFromJsonObject(new JSONObject("{\"Address\":\"Ring Road\"}"));
        assertEquals("Ring Road", v.getAddress());
        assertEquals("", v.getVehicleName());
        assertEquals(0, v.getCounts());
        assertTrue(v.isDisplayed());
    }
}
