/*
 * Checks the start and login flow. The splash screen opens the login screen after one second when
 * no login is stored, logs in with a stored login, shows a snackbar with no network, and stores a
 * notification passed in its intent. The login screen stores the user and password, and handles a
 * non-subscribed account, a wrong or empty password and no server. Stored logins go through the
 * "MyPrefs" preferences, written before the splash screen is built because it reads them at start.
 */
package com.teltetia.nuevas.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teltetia.nuevas.AppHarness;
import com.teltetia.nuevas.R;

import commons.Commons;

import data.NVSNotification;
import data.User;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartLoginTest extends AppHarness {

    /**
     * The preferences file holding the saved username and password.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    private static SplashscreenActivity startWithSavedLogin(String password) {
        // commit writes at once, so the values are there when the splash screen starts.
        prefs().edit().putString("username", USER).putString("password", password).commit();
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        // Idles one second, the splash delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return splash;
    }

    private static LoginActivity login(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txt_username)).setText(username);
        ((EditText) login.findViewById(R.id.txt_password)).setText(password);
        // The loader is hidden before the click, so a later check that it is still GONE shows the
        // click did not start a login.
        login.findViewById(R.id.avi).setVisibility(View.GONE);
        ((Button) login.findViewById(R.id.btn_login)).performClick();
        return login;
    }

    @Test
    public void startWithoutSavedLoginOpensLoginAfterOneSecond() {
        long created = SystemClock.uptimeMillis();
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        // The idle is measured from creation, so setup time counts toward the 990 ms; at that
        // point nothing has been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 990 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // Ten ms more reaches one second and the login screen is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void startWithSavedLoginLogsInWithIt() throws Exception {
        SplashscreenActivity splash = startWithSavedLogin(PASSWORD);
        awaitToast();
        assertEquals("User Not Subscribed", ShadowToast.getTextOfLatestToast());
        // The saved username is logged in and set on Commons.user even though the account is not
        // subscribed.
        assertEquals(USER, Commons.user.getUsername());
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // A saved login that the server now refuses leads to the login screen too.
        ShadowToast.reset();
        splash = startWithSavedLogin("changed");
        awaitToast("Invalid username or password");
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startWithoutNetworkShowsSnackbar() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashscreenActivity splash = startWithSavedLogin(PASSWORD);
        TextView snack = splash.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("No Internet Connection", snack.getText().toString());
        // Offline, the splash screen only shows the snackbar and starts no activity.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void startWithPushIntentStoresNotification() {
        // The extras carry the notification's type, title, time and message.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashscreenActivity.class)
                .putExtra("type", "alert").putExtra("title", "Overspeed")
                .putExtra("time", "1/12/2026 8:05:00 PM").putExtra("message", "1001 at 95 km/h");
        Robolectric.buildActivity(SplashscreenActivity.class, push).setup();
        NVSNotification n = Commons.getPersistentRealmInstance().where(NVSNotification.class).findAll().get(0);
        assertEquals("Overspeed", n.getTitle());
        assertEquals("1001 at 95 km/h", n.getBody());
        // The time extra is stored reformatted as day, short month, year and 12-hour time.
        assertEquals("01 Dec 2026, 8:05 PM", n.getTimestamp());
        // A notification stored from the start intent begins unread.
        assertFalse(n.isRead());
    }

    @Test
    public void loginStoresTheUserAndStopsUnsubscribed() throws Exception {
        LoginActivity login = login(USER, PASSWORD);
        awaitToast();

        assertEquals("User Not Subscribed", ShadowToast.getTextOfLatestToast());
        User stored = Commons.getPersistentRealmInstance().where(User.class).findAll().get(0);
        assertEquals(USER, stored.getUsername());
        // The typed password is saved to the preferences for the next start.
        assertEquals(PASSWORD, prefs().getString("password", null));
        // The login screen closes even though the account is not subscribed.
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginRefusals() throws Exception {
        // With an empty password the login never starts, so the loader stays hidden.
        LoginActivity login = login(USER, "");
        assertEquals(View.GONE, login.findViewById(R.id.avi).getVisibility());

        login = login(USER, "wrong");
        awaitToast();
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        // A refused login leaves the screen open and sets no user.
        assertFalse(login.isFinishing());
        assertNull(Commons.user);
    }

    @Test
    public void loginWithoutServerClearsFields() throws Exception {
        noServer();
        LoginActivity login = login(USER, PASSWORD);
        awaitToast();
        assertEquals("Login Failure", ShadowToast.getTextOfLatestToast());
        // After a server failure both fields are emptied.
        assertEquals("", ((EditText) login.findViewById(R.id.txt_username)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.txt_password)).getText().toString());
    }
}
