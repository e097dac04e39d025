/*
 * Drives the vehicle history map in its two modes: type 1 loads a route for a picked day range and
 * replays it, and type 2 shows the live fix and polls for new ones. open builds the screen from
 * the drawer's History intent with the mode as an extra; load then goes through a failed empty
 * range before loading the fixture range with two polylines. Progress is observed through markers
 * found by title, the speed label, the camera target and log lines: requests are counted from the
 * network log, answers from two live-tracking tags. The controller, activity and map fields are
 * shared, so open or load must run first.
 */
package com.teltetia.nuevas.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.teltetia.nuevas.AppHarness;
import com.teltetia.nuevas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryMapTest extends AppHarness {

    /**
     * START is where the loaded route's Start flag sits; LIVE is both the live fix and the route's
     * End flag.
     */
    static final LatLng START = new LatLng(12.91481, 77.71554), LIVE = new LatLng(12.88167, 77.58875);
    ActivityController<VehicleHistoryMapActivity> controller;
    VehicleHistoryMapActivity a;
    GoogleMap map;

    /** The drawer's History screen for the first vehicle, as the given type. */
    private void open(int type) throws Exception {
        // The "type" extra sets the mode; these tests use 1 for a route and 2 for live.
        Intent i = shadowOf(openDrawer(R.id.nav_history)).getNextStartedActivity().putExtra("type", type);
        controller = Robolectric.buildActivity(VehicleHistoryMapActivity.class, i).setup();
        a = controller.get();
        map = mapOf(a, R.id.map);
    }

    /** Today's empty range fails; then 2..3 Dec is loaded. */
    private void load() throws Exception {
        open(1);
        // The spinner may select the vehicle more than once: wait until every request is answered.
        await(() -> {
            idle(500);
            // At least one toast has been shown, and there is one per vehicle-map request, so
            // every request has been answered.
            return ShadowToast.shownToastCount() > 0 && ShadowToast.shownToastCount() == requests("API_vehiclemap.aspx");
        });
        assertEquals("Failed getting vehicle history", ShadowToast.getTextOfLatestToast());
        assertTrue(map.getPolylines().isEmpty());
        // Nothing to play yet.
        a.findViewById(R.id.btn_play).performClick();
        // Picks the days on the screen's date controls before Go.
        pickRange(a.findViewById(android.R.id.content), a, 2, 3);
        a.findViewById(R.id.btn_go).performClick();
        // A loaded route shows as two polylines.
        await(() -> map.getPolylines().size() == 2);
    }

    private LatLng at(String title) {
        // Returns null when no marker has that title, so a failed equality check shows the flag is
        // missing.
        return map.getMarkers().stream().filter(m -> title.equals(m.getTitle())).map(Marker::getPosition).findFirst().orElse(null);
    }

    private long stops() {
        // Each stop on the route is a marker whose title starts with "Stoppage:".
        return map.getMarkers().stream().filter(m -> m.getTitle().startsWith("Stoppage:")).count();
    }

    /** Live requests made so far, as the network layer logs them. */
    private long polls() {
        return requests("API_LiveTracking.aspx");
    }

    /** Waits until every live request so far has been answered. */
    private void awaitAnswers() throws Exception {
        // Each answer logs under one of the two tags, so the sum equals the request count only
        // when none is pending.
        await(() -> ShadowLog.getLogsForTag("LVTRK").size() + ShadowLog.getLogsForTag("lvtrk-frst").size() == polls());
    }

    private static long requests(String api) {
        // Counts network log lines that end with the API name.
        return ShadowLog.getLogsForTag("NTWRK").stream().filter(l -> l.msg.endsWith(api)).count();
    }

    private String speed() {
        return ((TextView) a.findViewById(R.id.lbl_speed)).getText().toString();
    }

    @Test
    public void rangeDrawsRouteFlagsAndStopsAndSpinnerReloads() throws Exception {
        load();
        // The second polyline holds the route's five points.
        assertEquals(5, map.getPolylines().get(1).getPoints().size());
        assertEquals(START, at("Start"));
        assertEquals(LIVE, at("End"));
        assertEquals(4, stops());
        ((Spinner) a.findViewById(R.id.sp_select_vehicle)).setSelection(1);
        // Choosing another vehicle reloads the same range for it, moving both flags.
        await(() -> new LatLng(12.85095, 77.59267).equals(at("End")));
        assertEquals(new LatLng(12.9352, 77.6245), at("Start"));
        assertEquals(5, stops());
    }

    /** Steps are 800 ms apart; the route's speeds are 0, 82, 40, 0 and 66 km/h. */
    @Test
    public void playPauseResumeReplayAndGo() throws Exception {
        load();
        a.findViewById(R.id.btn_play).performClick();
        // One 800 ms step has run by 1200 ms, so the panel shows the second point's 82 km/h and
        // the vehicle has moved off Start.
        idle(1200);
        assertEquals("82.00 km/h", speed());
        assertNotEquals(START, at("KA01 AB 1234"));
        // Play toggles: this click pauses.
        a.findViewById(R.id.btn_play).performClick();
        idle(300);
        LatLng held = at("KA01 AB 1234");
        idle(1000);
        // Another 1000 ms with play paused leaves the vehicle where it was.
        assertEquals(held, at("KA01 AB 1234"));

        a.findViewById(R.id.btn_play).performClick();
        // Resumed from the second point, the three remaining steps need 2400 ms, so 4000 ms
        // reaches the last point at 66 km/h.
        idle(4000);
        assertEquals("66.00 km/h", speed());
        // After the end, Play plays the route again from its first point.
        a.findViewById(R.id.btn_play).performClick();
        idle(1200);
        assertEquals("82.00 km/h", speed());

        // Paused past the third point, then Go loads 3 Dec alone (two points): Play starts the new
        // route.
        idle(800);
        a.findViewById(R.id.btn_play).performClick();
        pickRange(a.findViewById(android.R.id.content), a, 3, 3);
        a.findViewById(R.id.btn_go).performClick();
        // The new Start flag's position shows the shorter route has replaced the old one.
        await(() -> new LatLng(12.84407, 77.66871).equals(at("Start")));
        a.findViewById(R.id.btn_play).performClick();
        idle(1200);
        // One step into the new two-point route shows its second point at 66 km/h.
        assertEquals("66.00 km/h", speed());
    }

    @Test
    public void seekMapsProgressOntoTheRoute() throws Exception {
        load();
        SeekBar seek = a.findViewById(R.id.seek_play);
        // Seeks to 60 and then back to 0, checking the speed shown after each.
        for (int progress : new int[]{60, 0}) {
            seek.setProgress(progress);
            // setProgress alone does not call onStopTrackingTouch, so the listener is called
            // directly to act as a finished drag.
            shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
            assertEquals(progress == 0 ? "82.00 km/h" : "0.00 km/h", speed());
        }
        // The camera follows the point the last seek moved to.
        assertEquals(new LatLng(12.85408, 77.68649), map.getCameraTarget());
    }

    @Test
    public void liveShowsTheFixThenPollsEvery30s() throws Exception {
        open(2);
        // In live mode the map shows one marker, the vehicle's current fix.
        await(() -> map.getMarkers().size() == 1);
        assertEquals(LIVE, map.getMarkers().get(0).getPosition());
        assertEquals("79.00 km/h", speed());
        LatLng away = new LatLng(0, 0);
        // The screen opened live polls on its own.
        awaitAnswers();
        long opened = polls();
        // 30100 ms is just past one 30 s interval, so exactly one more request is made.
        idle(30100);
        assertEquals(opened + 1, polls());
        awaitAnswers();

        map.moveCamera(CameraUpdateFactory.newLatLng(away));
        // The live button brings the camera back to the fix after it was moved away.
        a.findViewById(R.id.ll_btn_live).performClick();
        await(() -> LIVE.equals(map.getCameraTarget()));
        long before = polls();
        for (int poll = 1; poll <= 2; poll++) {
            map.moveCamera(CameraUpdateFactory.newLatLng(away));
            // At 29000 ms no new poll yet; after 1200 ms more, at 30200 ms, exactly one, and the
            // camera is back on the fix.
            idle(29000);
            assertEquals(before + poll - 1, polls());
            idle(1200);
            assertEquals(before + poll, polls());
            await(() -> LIVE.equals(map.getCameraTarget()));
        }

        // Paused before the first fix and resumed: one poll at once, then one poll chain.
        a.findViewById(R.id.ll_btn_live).performClick();
        // Pausing and resuming must not add a second poll chain: over the next 31 s exactly one
        // poll is made.
        controller.pause().resume();
        awaitAnswers();
        long resumed = polls();
        idle(31000);
        assertEquals(resumed + 1, polls());
        awaitAnswers();

        // A failed poll does not end the polling.
        noServer();
        idle(31000);
        awaitToast("There was a problem fetching details");
        idle(31000);
        // Traced: one poll by 31 s, the failed one by 62 s and one more by 93 s give resumed + 3,
        // so polling went on after the failure.
        assertEquals(resumed + 3, polls());
    }

    /** Live after a loaded route polls at the live rate, not at the gaps between the route's points. */
    @Test
    public void liveAfterHistoryPollsAfter30s() throws Exception {
        load();
        a.findViewById(R.id.ll_btn_live).performClick();
        long before = polls();
        // One poll in 30100 ms, the live interval, whatever the spacing of the route's points.
        idle(30100);
        assertEquals(before + 1, polls());
    }

    @Test
    public void closingBeforeTheMapIsReady() throws Exception {
        Intent i = shadowOf(openDrawer(R.id.nav_history)).getNextStartedActivity();
        // The test passes if creating and destroying the screen, with no start or resume between,
        // throws nothing.
        Robolectric.buildActivity(VehicleHistoryMapActivity.class, i).create().destroy();
    }

    @Test
    public void idleVehicleWithIgnitionOffRefusesLive() throws Exception {
        open(2);
        ((Spinner) a.findViewById(R.id.sp_select_vehicle)).setSelection(2);
        await(() -> map.getMarkers().size() == 1 && !LIVE.equals(map.getMarkers().get(0).getPosition()));
        a.findViewById(R.id.ll_btn_live).performClick();
        // For that vehicle the live button only shows the idle toast.
        assertEquals("Vehicle is Idle", ShadowToast.getTextOfLatestToast());
    }
}
