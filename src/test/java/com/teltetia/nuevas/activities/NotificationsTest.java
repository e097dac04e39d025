/*
 * Checks the notifications screen: a stored unread notification shows the toolbar bell and a bold
 * title, and tapping it marks it read in Realm so a newly built drawer hides the bell. The helpers
 * build a drawer, find its bell item, open the notifications screen from the intent the bell
 * starts, and read the first row's title after a manual layout.
 */
package com.teltetia.nuevas.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.teltetia.nuevas.AppHarness;
import com.teltetia.nuevas.R;

import commons.Commons;

import data.NVSNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends AppHarness {

    private static DrawerBaseActivity drawer() {
        // The looper is idled after setup so the drawer's queued main-thread work has run before
        // its menu is read.
        DrawerBaseActivity drawer = Robolectric.buildActivity(DrawerBaseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return drawer;
    }

    private static MenuItem bell(DrawerBaseActivity drawer) {
        return ((Toolbar) drawer.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_notifications);
    }

    /**
     * Selecting the bell starts the screen; that started intent is then used to build it.
     */
    private static NotificationsActivity open(DrawerBaseActivity drawer) {
        drawer.onOptionsItemSelected(bell(drawer));
        return Robolectric.buildActivity(NotificationsActivity.class, shadowOf(drawer).getNextStartedActivity()).setup().get();
    }

    private static TextView title(NotificationsActivity screen) {
        RecyclerView list = screen.findViewById(R.id.notification_list);
        // Robolectric lays nothing out by itself, so without measure and layout the list has no
        // child rows and getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.getChildAt(0).findViewById(R.id.lbltitle);
    }

    private static int style(TextView view) {
        // A TextView with no typeface set is counted as normal.
        return view.getTypeface() == null ? Typeface.NORMAL : view.getTypeface().getStyle();
    }

    @Test
    public void unreadShowBoldAndTapMarksRead() throws Exception {
        loginSubscribed(USER, PASSWORD);
        Commons.saveNotification("Overspeed", "1001 at 95 km/h", "1/12/2026 8:05:00 PM", "alert");
        DrawerBaseActivity drawer = drawer();
        // The bell is visible while an unread notification is stored.
        assertTrue(bell(drawer).isVisible());

        NotificationsActivity screen = open(drawer);
        assertEquals(View.GONE, screen.findViewById(R.id.lbl_no_new_notifications).getVisibility());
        TextView title = title(screen);
        assertEquals("Overspeed", title.getText().toString());
        assertEquals(Typeface.BOLD, style(title));

        ((View) title.getParent()).performClick();
        assertEquals(Typeface.NORMAL, style(title(screen)));
        assertTrue(Commons.getPersistentRealmInstance().where(NVSNotification.class).findAll().get(0).isRead());
        // A newly built drawer reads the stored state and no longer shows the bell.
        assertFalse(bell(drawer()).isVisible());
    }

    @Test
    public void noneStoredShowsLabel() throws Exception {
        loginSubscribed(USER, PASSWORD);
        NotificationsActivity screen = open(drawer());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lbl_no_new_notifications).getVisibility());
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.notification_list)).getAdapter().getItemCount());
    }
}
