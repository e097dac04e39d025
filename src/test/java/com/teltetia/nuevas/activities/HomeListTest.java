/*
 * Checks the home screen's vehicle list: after a subscribed login it lists the account's five
 * vehicles, and with no server it shows a failure toast. The adapter is set only once the list has
 * arrived, so the test waits for it before counting rows.
 */
package com.teltetia.nuevas.activities;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.teltetia.nuevas.AppHarness;
import com.teltetia.nuevas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeListTest extends AppHarness {

    @Test
    public void listsTheAccountsVehicles() throws Exception {
        loginSubscribed(USER, PASSWORD);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.vehicle_list);
        // The adapter is null until the vehicle list has been loaded.
        await(() -> list.getAdapter() != null);
        assertEquals(5, list.getAdapter().getItemCount());
        // Row 4 is the fifth and last of the five vehicles.
        TextView name = row(list, 4).findViewById(R.id.lbl_vehicle_number);
        assertEquals("KA04 JK 7890", name.getText().toString());
    }

    @Test
    public void serverFailureShowsToast() throws Exception {
        loginSubscribed(USER, PASSWORD);
        // noServer is called before the screen is built, so its first fetch fails.
        noServer();
        Robolectric.buildActivity(HomeActivity.class).setup();
        awaitToast();
        assertEquals("Failure getting vehicle list", ShadowToast.getTextOfLatestToast());
    }
}
