/*
 * Lists the signed-in user's vehicles in a vertical RecyclerView. onCreate sets up the list, then
 * fetches the vehicles by username, builds one Vehicle per JSON element and installs a fresh
 * adapter. A touch listener lets a tap on a row register while the list is still moving after a
 * fling.
 */
package com.teltetia.nuevas.activities;

import adapters.VehicleListAdapter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.teltetia.nuevas.R;
import com.wang.avi.AVLoadingIndicatorView;

import commons.Commons;
import commons.NetworkResponseHandler;
import commons.NetworkService;

import data.Vehicle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {

    private String hideStatus;
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView mRecyclerView;
    private AVLoadingIndicatorView avi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        getSupportActionBar().setLogo(R.mipmap.ic_launcher);
        mRecyclerView = (RecyclerView) findViewById(R.id.vehicle_list);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);

        fetchVehicleList();
        setListeners();
    }


    private void fetchVehicleList() {
        // bringToFront keeps the spinner drawn above the list while the request runs.
        avi.show();
        avi.bringToFront();

        NetworkService ns = new NetworkService();
        ns.getvehicles(Commons.user.getUsername(), "2", new NetworkResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.v("HOME", response.toString());
                avi.hide();
                try {
                    // The adapter is set only after every element has parsed, so a single
                    // malformed entry leaves the list without this result and only logs the error.
                    JSONArray jsonArray = response.getJSONArray("response");
                    ArrayList<Vehicle> myDataset = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject currentVehicle = jsonArray.getJSONObject(i);
                        Vehicle v = new Vehicle(currentVehicle);
                        myDataset.add(v);
                    }
                    VehicleListAdapter vla = new VehicleListAdapter(myDataset, HomeActivity.this);
                    mRecyclerView.setAdapter(vla);
                } catch (Exception e) {
                    Log.e("HOME", "error parsing data " + e.toString());
                }
            }

            @Override
            public void onFailure() {
                avi.hide();
                Toast.makeText(HomeActivity.this, "Failure getting vehicle list", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setListeners() {
        mRecyclerView.addOnItemTouchListener(
                new RecyclerView.OnItemTouchListener() {
                    @Override
                    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                        int action = motionEvent.getAction();
                        // While the list is settling after a fling, a tap would normally just stop
                        // the motion. Here the row under the finger is clicked at once, and the
                        // event is consumed even when no row is there.
                        if (action == MotionEvent.ACTION_DOWN && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
                            View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                            if (child != null) {
                                child.performClick();
                            }
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

                    }

                    @Override
                    public void onRequestDisallowInterceptTouchEvent(boolean b) {

                    }
                }
        );
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here; every selection goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
