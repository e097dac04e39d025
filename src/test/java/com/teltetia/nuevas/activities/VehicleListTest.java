/*
 * Robolectric checks of the vehicle list fragment reached from the dashboard tiles. openTile opens
 * the dashboard, taps a tile and drains the main looper so the fragment is in place, then returns
 * its RecyclerView. drawer stays set so later steps can find views and read the activities it
 * started. The tests cover row counts, what tapping a row starts, search over the shared
 * Commons.vehicleList, per-row icon tints, hidden sections and an address fetched on demand.
 */
package com.teltetia.nuevas.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltetia.nuevas.AppHarness;
import com.teltetia.nuevas.R;

import commons.Commons;

import data.Vehicle;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VehicleListTest extends AppHarness {

    private DrawerBaseActivity drawer;

    private RecyclerView openTile(String user, String password, int tile) throws Exception {
        drawer = openDashboard(user, password);
        drawer.findViewById(tile).performClick();
        // The tile's fragment change is posted to the main looper; without idling it,
        // findFragmentById would not yet return the VehicleListFragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof VehicleListFragment);
        return drawer.findViewById(R.id.vehicle_list);
    }

    private static TextView text(View row, int id) {
        return row.findViewById(id);
    }

    @Test
    public void runningTileListsItsVehiclesAndTapsOpenDetailsAndLiveMap() throws Exception {
        RecyclerView list = openTile(USER, PASSWORD, R.id.ll_running);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("KA04 JK 7890", text(row(list, 1), R.id.lbl_vehicle_number).getText().toString());
        View first = row(list, 0);
        assertEquals("Outer Ring Road, Marathahalli, Bengaluru", text(first, R.id.lbl_address).getText().toString());

        // The number opens details with the key "vehicle_id", while the address opens the history
        // map with "vehicleid", type 2 and mode 1; the test pins both key spellings.
        text(first, R.id.lbl_vehicle_number).performClick();
        Intent details = shadowOf(drawer).getNextStartedActivity();
        assertEquals(VehicleDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1001", details.getStringExtra("vehicle_id"));

        text(first, R.id.lbl_address).performClick();
        Intent live = shadowOf(drawer).getNextStartedActivity();
        assertEquals(VehicleHistoryMapActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("1001", live.getStringExtra("vehicleid"));
        assertEquals(2, live.getIntExtra("type", 0));
        assertEquals(1, live.getIntExtra("mode", 0));
    }

    @Test
    public void searchFiltersByNameAndClearingRestoresAll() throws Exception {
        RecyclerView list = openTile(USER, PASSWORD, R.id.ll_all);
        SearchView search = drawer.findViewById(R.id.search_view);
        // Lowercased, " cd 56" is a substring of "ka01 cd 5678", so the match ignores case; only
        // that one of the five vehicles survives.
        search.setQuery(" cd 56", false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("KA01 CD 5678", text(row(list, 0), R.id.lbl_vehicle_number).getText().toString());
        search.setQuery("zz", false);
        assertEquals(0, list.getAdapter().getItemCount());
        // Filtering down to nothing still leaves all 5 vehicles in the shared Commons.vehicleList,
        // so the filter works on a separate list, and an empty query restores every row.
        assertEquals(5, Commons.vehicleList.size());
        search.setQuery("", false);
        assertEquals(5, list.getAdapter().getItemCount());
    }

    /** Rows 0..4 are vehicles 1001..1005; 1002, 1003 and 1005 are changed to reach the other tints. */
    @Test
    public void tintAndHiddenSections() throws Exception {
        drawer = openDashboard(USER, PASSWORD);
        // The setters run inside a Realm write transaction, as Realm requires for changes to
        // managed objects.
        Realm memory = Commons.getRealmInstance();
        memory.beginTransaction();
        Commons.vehicleList.get(1).setSpeed("5.00 km/h");
        Commons.vehicleList.get(2).setStatus("No GPS Signal");
        Commons.vehicleList.get(4).setStatus("no gps signal");
        memory.commitTransaction();
        // The All tile is opened only after the changes, so its rows bind the changed values.
        drawer.findViewById(R.id.ll_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = drawer.findViewById(R.id.vehicle_list);

        // Expected tint per row: the speed change moves 1002 to yellow, while 1003 and 1005 get
        // the same status differing only in case, yet one expects red and the other green.
        int[] tints = {R.color.dash_green, R.color.mat_yellow, R.color.dash_red, R.color.mat_black, R.color.dash_green};
        for (int i = 0; i < tints.length; i++) {
            int color = ContextCompat.getColor(drawer, tints[i]);
            assertEquals("row " + i, new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP),
                    ((ImageView) row(list, i).findViewById(R.id.img_vehicle_type)).getColorFilter());
        }
        // Row 2 (1003) hides AC and cloud but shows fuel, and row 3 hides fuel.
        View bus = row(list, 2);
        assertEquals(View.GONE, bus.findViewById(R.id.ll_ac).getVisibility());
        assertEquals(View.VISIBLE, bus.findViewById(R.id.ll_fuel).getVisibility());
        assertEquals(View.GONE, bus.findViewById(R.id.ll_cloud).getVisibility());
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.ll_fuel).getVisibility());
        assertEquals("Yes", text(row(list, 4), R.id.tv_cloud).getText().toString());
        assertEquals("OFF", text(row(list, 0), R.id.tv_ac).getText().toString());

        // A row that showed a vehicle without the sections, reused for one with them, shows them.
        SearchView search = drawer.findViewById(R.id.search_view);
        search.setQuery("GH", false);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.ll_ac).getVisibility());
        // "JK" binds a vehicle that has the sections into the same row 0; a binder that only ever
        // sets GONE would leave them hidden.
        search.setQuery("JK", false);
        for (int section : new int[]{R.id.ll_ac, R.id.ll_fuel, R.id.ll_cloud}) {
            assertEquals(View.VISIBLE, row(list, 0).findViewById(section).getVisibility());
        }
    }

    @Test
    public void hiddenAddressIsFetchedOnTap() throws Exception {
        // This account's rows start with the address INVISIBLE behind a show button.
        RecyclerView list = openTile("citycabs", "cabs456", R.id.ll_all);
        View first = row(list, 0);
        TextView address = text(first, R.id.lbl_address);
        assertEquals(View.INVISIBLE, address.getVisibility());
        first.findViewById(R.id.tv_show_address).performClick();
        // The address arrives after the tap rather than at once, so the test polls with await
        // before reading it.
        await(() -> address.getVisibility() == View.VISIBLE);
        assertEquals("Hunsur Road, Hinkal, Mysuru", address.getText().toString());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.tv_show_address).getVisibility());
    }
}
