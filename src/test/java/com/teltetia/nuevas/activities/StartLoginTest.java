package com.teltetia.nuevas.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.teltetia.nuevas.AppHarness;
import com.teltetia.nuevas.R;

import commons.Commons;

import data.User;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartLoginTest extends AppHarness {

    @Test
    public void startWithoutSavedLoginOpensLoginAfterOneSecond() {
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginStoresTheUserAndStopsUnsubscribed() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txt_username)).setText(USER);
        ((EditText) login.findViewById(R.id.txt_password)).setText(PASSWORD);
        ((Button) login.findViewById(R.id.btn_login)).performClick();
        awaitToast();

        assertEquals("User Not Subscribed", ShadowToast.getTextOfLatestToast());
        User stored = Commons.getPersistentRealmInstance().where(User.class).findAll().get(0);
        assertEquals(USER, stored.getUsername());
        assertTrue(login.isFinishing());
    }
}
