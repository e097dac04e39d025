/*
 * Drives the drivers screen end to end: each test goes through openAddDialog, which logs in,
 * switches the drawer to the drivers page and opens the add-driver dialog. The dialog's fields are
 * then filled and saved, and the outcome is read back from the Realm store, the list rows and the
 * intents the drawer started. The drawer field is set by openAddDialog and read afterwards, so
 * every test must call it first. Toasts, started activities and dialogs are observed through
 * Robolectric shadows.
 */
package com.teltetia.nuevas.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltetia.nuevas.AppHarness;
import com.teltetia.nuevas.R;

import commons.Commons;

import data.Driver;
import data.NVSNotification;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DriversTest extends AppHarness {

    /**
     * Set by openAddDialog; every later lookup of list rows, buttons or started intents goes
     * through this activity.
     */
    private DrawerBaseActivity drawer;

    /**
     * Leaves the drivers page showing and returns the dialog opened by its add button; later calls
     * replace drawer with a freshly opened dashboard.
     */
    private Dialog openAddDialog() throws Exception {
        drawer = openDashboard(USER, PASSWORD);
        ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_drivers, 0);
        // The menu action only queues its work on the main looper, so the page's views exist only
        // after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms the drivers page is the one on screen before its add button is clicked.
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.fab_center).getVisibility());
        drawer.findViewById(R.id.btn_add_driver).performClick();
        // The add button opens a dialog rather than an activity, so it is fetched from
        // ShadowDialog instead of a view lookup.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Reads a TextView's text under the given root, which can be a list row or a dialog's decor
     * view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void addedDriverIsListedAndTheCallButtonDials() throws Exception {
        // Index 1 of the vehicle spinner is the vehicle whose number the row later shows.
        Dialog dialog = openAddDialog();
        ((EditText) dialog.findViewById(R.id.txt_driver_name)).setText("Ravi Kumar");
        ((EditText) dialog.findViewById(R.id.txt_driver_phone)).setText("9876543210");
        ((Spinner) dialog.findViewById(R.id.sp_select_vehicle)).setSelection(1);
        dialog.findViewById(R.id.view_btn_save).performClick();

        // Exactly one Driver must be stored, so one save makes one write and no more.
        assertEquals(1, Commons.getPersistentRealmInstance().where(Driver.class).findAll().size());
        View row = row((RecyclerView) drawer.findViewById(R.id.driver_list), 0);
        assertEquals("Ravi Kumar", text(row, R.id.lbl_driver_name));
        assertEquals("9876543210", text(row, R.id.lbl_phone_number));
        // The row shows the vehicle chosen at spinner index 1, not the name or phone typed in.
        assertEquals("KA01 CD 5678", text(row, R.id.lbl_vehicle_number));
        // The bottom button is only asserted visible once the list has a driver.
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.fab_bottom).getVisibility());

        row.findViewById(R.id.btn_call_driver).performClick();
        // getNextStartedActivity removes the intent it returns, so it can be read only once.
        Intent call = shadowOf(drawer).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial intent carries the row's number as a tel: URI, unchanged from what was typed.
        assertEquals("tel:9876543210", call.getDataString());
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        Dialog dialog = openAddDialog();
        // Saving with the name field left empty must stop at the name check.
        dialog.findViewById(R.id.view_btn_save).performClick();
        assertEquals("Please enter driver's name", ShadowToast.getTextOfLatestToast());
        // The refusal shows a toast and writes no Driver.
        assertTrue(Commons.getPersistentRealmInstance().where(Driver.class).findAll().isEmpty());
    }

    /** With no vehicle to pick nothing is saved, and later writes still go through. */
    @Test
    public void saveWithoutAVehicleLeavesNoWriteOpen() throws Exception {
        // The first dialog is opened only to reach the drivers page; it is never used.
        openAddDialog();
        // The second dialog is opened with Commons.filteredList replaced by an empty list.
        Commons.filteredList = new ArrayList<>();
        drawer.findViewById(R.id.btn_add_driver).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_driver_name)).setText("Ravi Kumar");
        dialog.findViewById(R.id.view_btn_save).performClick();
        // The save with a name but no vehicle stores no Driver.
        assertTrue(Commons.getPersistentRealmInstance().where(Driver.class).findAll().isEmpty());

        // A later, unrelated Realm write must still be stored, which it can only be if the refused
        // save ended its write.
        Commons.saveNotification("Overspeed", "1001", "1/12/2026 8:05:00 PM", "alert");
        assertEquals(1, Commons.getPersistentRealmInstance().where(NVSNotification.class).findAll().size());
    }

    /** The picked number fills the phone field, cut to its 18-character limit. */
    @Test
    public void phonePickedFromContacts() throws Exception {
        // A one-row cursor with the number and display name columns the contact lookup reads.
        MatrixCursor contact = new MatrixCursor(new String[]{Phone.NUMBER, Phone.DISPLAY_NAME});
        // The number is 21 characters long, so the 18-character cut has something to remove.
        contact.addRow(new Object[]{"+91 98765 43210 ext 7", "Ravi"});
        // Registered under the contacts authority, so any query against it returns the row above
        // whatever the URI.
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return contact; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        Dialog dialog = openAddDialog();
        dialog.findViewById(R.id.img_pick_contact).performClick();
        // peek leaves the started intent in place; it is checked to be a pick over phone contacts.
        Intent pick = shadowOf(drawer).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(Phone.CONTENT_URI, pick.getData());
        // Delivers the picked contact back to the drawer as if the picker had returned RESULT_OK
        // with a row URI.
        shadowOf(drawer).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "1")));
        // Traced: the number kept to 18 characters reads "+91 98765 43210 ex", dropping " 7" and
        // the rest of "ext".
        assertEquals("+91 98765 43210 ex", text(dialog.getWindow().getDecorView(), R.id.txt_driver_phone));
    }
}
