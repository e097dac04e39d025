package com.teltetia.nuevas;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.teltetia.nuevas.activities.DashboardFragment;
import com.teltetia.nuevas.activities.DriverListFragment;
import com.teltetia.nuevas.activities.ReportBaseFragment;

import commons.Commons;
import commons.NetworkResponseHandler;
import commons.NetworkService;

import data.User;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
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
        Commons.getPersistentRealmInstance().deleteAll();
        Commons.getRealmInstance().deleteAll();
        Commons.user = null;
        Commons.vehicleList = new ArrayList<>();
        Commons.filteredList = new ArrayList<>();
        for (Class<?> fragment : new Class<?>[]{DashboardFragment.class, ReportBaseFragment.class, DriverListFragment.class}) {
            java.lang.reflect.Field instance = fragment.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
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
}
