/*
 * Robolectric checks of the web map activity, started with the extras the vehicle list passes and
 * read back through the URL its WebView last loaded. open builds the activity for a dashboard
 * vehicle. assertPage matches a page name plus a query prefix, so later checks may give only the
 * start of the query. The tests cover the live, history and timed-out live pages, the idle-vehicle
 * refusal, the maps-app intent and the switch to the native history map.
 */
package com.teltetia.nuevas.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import com.teltetia.nuevas.AppHarness;
import com.teltetia.nuevas.R;

import commons.Commons;

import data.Vehicle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebMapTest extends AppHarness {

    VehicleMapWebActivity a;
    ShadowWebView web;

    /** The web map of the dashboard's vehicle at index, with the extras the vehicle list gives. */
    private void open(int index) throws Exception {
        openDrawer(0);
        // With filteredList set to the full list, spinner positions match vehicleList indices, so
        // position 1 gives 1002 in the last test.
        Commons.filteredList = Commons.vehicleList;
        Vehicle v = Commons.vehicleList.get(index);
        Intent i = new Intent().putExtra("vehicleid", v.getVechicleId()).putExtra("vehiclename", v.getVehicleName())
                .putExtra("userid", Commons.user.getAccId()).putExtra("mode", 1)
                .putExtra("idealTime", v.getLstRunIdletime()).putExtra("ignitionStatus", v.getIgnition())
                .putExtra("vehicleSpeed", v.getSpeed()).putExtra("vehicleStatus", v.getStatus());
        a = Robolectric.buildActivity(VehicleMapWebActivity.class, i).setup().get();
        web = shadowOf(a.webView);
        idle(100);
    }

    private void assertPage(String page, String query) {
        String url = web.getLastLoadedUrl();
        assertTrue(url, url.contains(page + ".aspx?vehicleId=" + query));
    }

    @Test
    public void mapPageHistoryRangeAndFiveMinuteLive() throws Exception {
        open(0);
        assertPage("LiveTrackWebView", "1001&mode=1&userId=101");
        pickRange(a.findViewById(android.R.id.content), a, 1, 3);
        a.findViewById(R.id.btn_go).performClick();
        // The range picked with 1 and 3 loads the history page with mode=4, from 00:00 of the
        // first day to 23:59 of the last.
        assertPage("HistoryTrackWebView", "1001&mode=4&userId=101&sdate=01 Dec 2026 00:00&edate=03 Dec 2026 23:59");
        a.findViewById(R.id.ll_btn_live_web).performClick();
        assertPage("LiveTrackWebView", "1001&mode=2&userId=101");
        // Live mode=2 still holds at 299 s and has fallen back to mode=1 by 301 s, which pins a
        // five-minute live window.
        idle(299000);
        assertPage("LiveTrackWebView", "1001&mode=2");
        idle(2000);
        assertPage("LiveTrackWebView", "1001&mode=1");
    }

    @Test
    public void liveFollowsTheShownVehiclesState() throws Exception {
        open(2);
        a.findViewById(R.id.ll_btn_live_web).performClick();
        // Vehicle 1003 is idle, so live is refused with a toast and the page stays at mode=1.
        // After 1001 is chosen in the spinner, live starts, so the check follows the shown vehicle
        // rather than the intent extras.
        assertEquals("Vehicle is Ideal", ShadowToast.getTextOfLatestToast());
        assertPage("LiveTrackWebView", "1003&mode=1");

        ((Spinner) a.findViewById(R.id.sp_select_vehicle)).setSelection(0);
        idle(100);
        a.findViewById(R.id.ll_btn_live_web).performClick();
        assertPage("LiveTrackWebView", "1001&mode=2");
    }

    @Test
    public void locationButtonOpensThePositionInAMapsApp() throws Exception {
        open(0);
        a.findViewById(R.id.fab).performClick();
        // The maps intent is started after the click returns, so the test waits for it; its data
        // is the coordinates followed by the vehicle name.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://maps.google.com/maps?q=loc:12.88167,77.58875 (KA01 AB 1234)", view.getDataString());
    }

    @Test
    public void pageSwitchesToTheNativeHistoryMapOfTheShownVehicle() throws Exception {
        open(0);
        ((Spinner) a.findViewById(R.id.sp_select_vehicle)).setSelection(1);
        idle(100);
        ((VehicleMapWebActivity.JavaScriptInterface) web.getJavascriptInterface("JSInterface")).changeActivity();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VehicleHistoryMapActivity.class.getName(), next.getComponent().getClassName());
        // The native map gets the spinner's 1002 rather than the 1001 the activity opened with,
        // and it carries no type extra.
        assertEquals("1002", next.getStringExtra("vehicleid"));
        assertFalse(next.hasExtra("type"));
        assertTrue(a.isFinishing());
    }
}
