package com.teltetia.nuevas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric as the launcher does, against the stand-in tracking server, and
 * prints each screen it opens and each message it shows. With -Dusername and -Dpassword it logs in
 * on the login screen. Run by the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppHarness {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String username = System.getProperty("username");
        for (int screens = 0; intent != null && screens < 5; screens++) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("Screen: " + screen.getSimpleName() + " \"" + activity.getTitle() + "\"");
            if (activity.findViewById(R.id.txt_username) != null && username != null) {
                ((EditText) activity.findViewById(R.id.txt_username)).setText(username);
                ((EditText) activity.findViewById(R.id.txt_password)).setText(System.getProperty("password", ""));
                activity.findViewById(R.id.btn_login).performClick();
                username = null;
            }
            long deadline = System.currentTimeMillis() + 5000;
            do {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                intent = shadowOf(activity).getNextStartedActivity();
            } while (intent == null && ShadowToast.getLatestToast() == null && System.currentTimeMillis() < deadline);
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("Message: " + ShadowToast.getTextOfLatestToast());
                ShadowToast.reset();
            }
        }
    }
}
