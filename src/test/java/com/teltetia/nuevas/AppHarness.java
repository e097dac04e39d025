package com.teltetia.nuevas;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.teltetia.nuevas.activities.DashboardFragment;
import com.teltetia.nuevas.activities.DrawerBaseActivity;
import com.teltetia.nuevas.activities.DriverListFragment;
import com.teltetia.nuevas.activities.ReportBaseFragment;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import commons.Commons;
import commons.NetworkResponseHandler;
import commons.NetworkService;

import data.User;

import io.realm.Realm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.TrackingServer;

/**
 * Shared set-up of the job tests: the stand-in tracking server on 127.0.0.1, empty stores and
 * fragments, and waiting on the main looper for the server's answers.
 */
public abstract class AppHarness {

    public static final String USER = "fleetadmin";
    public static final String PASSWORD = "fleet123";

    private static TrackingServer server;

    @BeforeClass
    public static void startServer() {
        server = TrackingServer.start(0);
        System.setProperty(NetworkService.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(NetworkService.SERVER_PROPERTY);
    }

    @Before
    public void resetApp() throws Exception {
        System.setProperty(NetworkService.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        for (Realm realm : new Realm[]{Commons.getPersistentRealmInstance(), Commons.getRealmInstance()}) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            realm.deleteAll();
        }
        Commons.user = null;
        Commons.vehicleList = new ArrayList<>();
        Commons.filteredList = new ArrayList<>();
        for (Class<?> fragment : new Class<?>[]{DashboardFragment.class, ReportBaseFragment.class, DriverListFragment.class}) {
            java.lang.reflect.Field instance = fragment.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Lets the answers still on their way arrive in this test, not in the next one. */
    @After
    public void awaitRequests() throws Exception {
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "ANRequest".equals(t.getName())));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static void awaitToast() throws Exception {
        await(() -> ShadowToast.getLatestToast() != null);
    }

    /** The server's login answer for the account. */
    public static JSONObject loginAnswer(String username, String password) throws Exception {
        final JSONObject[] answer = new JSONObject[1];
        new NetworkService().login(username, password, null, new NetworkResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                answer[0] = response.optJSONArray("response").optJSONObject(0);
            }

            @Override
            public void onFailure() {
            }
        });
        await(() -> answer[0] != null);
        return answer[0];
    }

    /**
     * Logs in through the server and stores the user as LoginActivity does. Marking it subscribed
     * is done here, in test code alone: the server always answers unsubscribed.
     */
    public static User loginSubscribed(String username, String password) throws Exception {
        JSONObject answer = loginAnswer(username, password);
        answer.put("PaymentPopup", false);
        Commons.user = Commons.getPersistentRealmInstance().createObject(User.class);
        Commons.user.copyFromJsonObject(answer);
        return Commons.user;
    }

    public static void awaitToast(String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Points the app at an address where nothing answers, until the next test. */
    public static void noServer() {
        System.setProperty(NetworkService.SERVER_PROPERTY, "http://127.0.0.1:1");
    }

    /** Opens the drawer as a subscribed user and waits for the dashboard's vehicles. */
    public static DrawerBaseActivity openDashboard(String username, String password) throws Exception {
        loginSubscribed(username, password);
        DrawerBaseActivity drawer = Robolectric.buildActivity(DrawerBaseActivity.class).setup().get();
        await(() -> !Commons.vehicleList.isEmpty());
        return drawer;
    }

    /** Opens the dashboard, then taps the drawer item (0: none). */
    public static DrawerBaseActivity openDrawer(int item) throws Exception {
        DrawerBaseActivity drawer = openDashboard(USER, PASSWORD);
        if (item != 0) {
            ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return drawer;
    }

    /** Lays the list out tall enough for every row and returns row i. */
    public static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.getChildAt(i);
    }

    /** The map that the screen's map fragment hands over. */
    public static GoogleMap mapOf(FragmentActivity screen, int id) throws Exception {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(id)).getMapAsync(m -> map[0] = m);
        await(() -> map[0] != null);
        return map[0];
    }

    /** Picks 2026-12-fromDay 00:00 .. 2026-12-toDay 23:59 with the screen's date and time pickers. */
    public static <S extends DatePickerDialog.OnDateSetListener & TimePickerDialog.OnTimeSetListener> void pickRange(
            View root, S screen, int fromDay, int toDay) {
        root.findViewById(R.id.btn_from_date).performClick();
        screen.onDateSet(null, 2026, 11, fromDay);
        screen.onTimeSet(null, 0, 0, 0);
        root.findViewById(R.id.btn_to_date).performClick();
        screen.onDateSet(null, 2026, 11, toDay);
        screen.onTimeSet(null, 23, 59, 0);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
