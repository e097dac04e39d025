package com.teltetia.nuevas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric as the launcher does, against the stand-in tracking server, and
 * prints each screen it opens with the texts it shows, and each message it shows. With -Dusername
 * and -Dpassword it logs in on the login screen. Run by the README's start command; it is not one
 * of the tests.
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
            printTexts(activity.findViewById(android.R.id.content));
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

    /** Prints the text of each shown view that has one. */
    private static void printTexts(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
    }
}
