/*
 * Shows how many of the user's vehicles fall into each status and opens the vehicle list for the
 * tapped status. On view creation it loads vehicles either from the Realm cache, when the last
 * sync is newer than Commons.SYNC_DIFF, or from the network, which replaces every cached Vehicle
 * row. Both paths end in setDataToUI, which runs case-insensitive Realm queries, keeps their
 * results in fields and writes the counts. onClick later copies the tapped group into
 * Commons.filteredList and replaces this fragment with VehicleListFragment. The host must
 * implement OnFragmentInteractionListener, and onResume also casts it to DrawerBaseActivity.
 */
package com.teltetia.nuevas.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltetia.nuevas.R;
import com.wang.avi.AVLoadingIndicatorView;

import commons.Commons;
import commons.NetworkResponseHandler;
import commons.NetworkService;
import commons.OnFragmentInteractionListener;

import data.Vehicle;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * interface to handle interaction events.
 * Use the {@link DashboardFragment#shared} method to
 * get the instance of this fragment.
 */
public class DashboardFragment extends Fragment implements View.OnClickListener {
    private OnFragmentInteractionListener mListener;
    /**
     * Made by shared() on its first call and returned by it from then on.
     */
    private static DashboardFragment instance;

    // Views Declaration

    private AVLoadingIndicatorView avi;
    private TextView tvAllCount, tvRunningCount, tvWaitingCount, tvInactiveCount, tvIdleCount;
    private LinearLayout ll_all, ll_running, ll_waiting, ll_idle, ll_inactive;
    /**
     * Filled by setDataToUI and null until it has run, which onClick checks before copying a
     * group.
     */
    private RealmResults<Vehicle> inactiveResult;
    private RealmResults<Vehicle> runningResult;
    private RealmResults<Vehicle> waitingResult;
    private RealmResults<Vehicle> idleResult;

    public static DashboardFragment shared(){
        if (instance == null)
            instance = new DashboardFragment();
        return instance;
    }

    public DashboardFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.content_dashboard, container, false);
        // Views must be bound first, because fetchVehicleList uses the spinner and setDataToUI
        // writes the count labels.
        findViews(view);

        fetchVehicleList();

        return view;
    }

    private void findViews(View view) {

        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        // Hidden here and shown only while a network fetch is running.
        avi.hide();

        tvAllCount = (TextView) view.findViewById(R.id.tv_all_count);
        tvRunningCount = (TextView) view.findViewById(R.id.tv_running_count);
        tvWaitingCount = (TextView) view.findViewById(R.id.tv_waiting_count);
        tvInactiveCount = (TextView) view.findViewById(R.id.tv_inactive_count);
        tvIdleCount = (TextView) view.findViewById(R.id.tv_idle_count);

        ll_all = (LinearLayout) view.findViewById(R.id.ll_all);
        ll_running = (LinearLayout) view.findViewById(R.id.ll_running);
        ll_waiting = (LinearLayout) view.findViewById(R.id.ll_waiting);
        ll_idle = (LinearLayout) view.findViewById(R.id.ll_idle);
        ll_inactive = (LinearLayout) view.findViewById(R.id.ll_inactive);

        // Listeners are attached only if, when the view is built, tvAllCount already has text and
        // Commons.vehicleList is set; otherwise only the wait message shows and the tiles get no
        // click listener in this view.
        if (TextUtils.isEmpty(tvAllCount.getText()) || ( Commons.vehicleList == null ) ){

            Toast.makeText(getContext(), "Please Wait", Toast.LENGTH_SHORT).show();

        } else{

            ll_all.setOnClickListener(this);
            ll_running.setOnClickListener(this);
            ll_waiting.setOnClickListener(this);
            ll_idle.setOnClickListener(this);
            ll_inactive.setOnClickListener(this);

        }
    }

    @Override
    public void onClick(View v) {

        // Each case replaces Commons.filteredList only once counts have loaded; if not,
        // filteredList keeps whatever it held before.
        switch (v.getId()) {

            case R.id.ll_all:

                // "All" hands over a copy, so a search in the list screen leaves
                // Commons.vehicleList whole.
                if (!TextUtils.isEmpty(tvAllCount.getText()) && Commons.vehicleList.isEmpty() != true)
                    Commons.filteredList = new ArrayList<Vehicle>(Commons.vehicleList);

                break;
            case R.id.ll_running:

                if (!TextUtils.isEmpty(tvAllCount.getText()) && runningResult != null) {
                    // Copies the query results into a standalone ArrayList, so the list screen
                    // gets an ordinary mutable list instead of the live query results.
                    Vehicle[] resultsArray = runningResult.toArray(new Vehicle[runningResult.size()]);
                    Commons.filteredList = new ArrayList<Vehicle>(Arrays.asList(resultsArray));
                }

                break;
            case R.id.ll_waiting:

                if (!TextUtils.isEmpty(tvAllCount.getText())  && waitingResult != null) {

                    Vehicle[] resultsArray = waitingResult.toArray(new Vehicle[waitingResult.size()]);
                    Commons.filteredList = new ArrayList<Vehicle>(Arrays.asList(resultsArray));


                }
                break;
            case R.id.ll_idle:

                if (!TextUtils.isEmpty(tvAllCount.getText())  && idleResult != null) {

                    Vehicle[] resultsArray = idleResult.toArray(new Vehicle[idleResult.size()]);
                    Commons.filteredList = new ArrayList<Vehicle>(Arrays.asList(resultsArray));
                }
                break;
            case R.id.ll_inactive:

                if (!TextUtils.isEmpty(tvAllCount.getText()) && inactiveResult != null) {

                    Vehicle[] resultsArray = inactiveResult.toArray(new Vehicle[inactiveResult.size()]);
                    Commons.filteredList = new ArrayList<Vehicle>(Arrays.asList(resultsArray));

                }
                break;
        }

        // Runs for every tap, even when filteredList was left unchanged. The transaction is added
        // to the back stack, so Back returns to this dashboard.
        VehicleListFragment nextFrag= new VehicleListFragment();
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        transaction.replace(R.id.main_container , nextFrag, "VEHICLE_FRAGMENT");
        transaction.addToBackStack("VEHICLE_FRAGMENT");
        transaction.commit();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host without the interface makes attaching fail at once with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onResume() {
        // The host is cast to DrawerBaseActivity to set the title, so this fragment only works
        // inside that activity.
        super.onResume();
        ((DrawerBaseActivity)this.getActivity()).setActionBarTitle("Home");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed does nothing once the fragment is detached.
        mListener = null;
    }

    private void setDataToUI(){

        // Reads the same Realm that fetchVehicleList fills, both on the cache path and on the
        // network path.
        Realm realm = Commons.getRealmInstance();

        // Inactive is matched on the status field and the other three on lstRunIdletime
        // substrings, so one vehicle can count both as inactive and in another group, and the four
        // counts need not add up to the total.
        inactiveResult = realm.where(Vehicle.class).contains("status", "in active", Case.INSENSITIVE).findAll();
        runningResult = realm.where(Vehicle.class).contains("lstRunIdletime", "running", Case.INSENSITIVE).findAll();
        waitingResult = realm.where(Vehicle.class).contains("lstRunIdletime", "waiting", Case.INSENSITIVE).findAll();
        idleResult = realm.where(Vehicle.class).contains("lstRunIdletime", "idle", Case.INSENSITIVE).findAll();

        // The total comes from Commons.vehicleList, not from a query; both callers set that list
        // just before this runs.
        int all_count= Commons.vehicleList.size();
        int inactive_count = inactiveResult.size();
        int running_count = runningResult.size();
        int waiting_count = waitingResult.size();
        int idle_count = idleResult.size();

        // Concatenating with an empty string makes the int text, because setText(int) would
        // instead be read as a string resource id.
        tvAllCount.setText(""+all_count);
        tvInactiveCount.setText(""+inactive_count);
        tvRunningCount.setText(""+running_count);
        tvIdleCount.setText(""+idle_count);
        tvWaitingCount.setText(""+waiting_count);

    }

    private void fetchVehicleList(){

        /*
         * use the vehicle list stored in Realm if the sync time difference has not expired yet
         */
        try {
            // A missing value defaults to 0. Example: with the last sync stored at 1,000,000 and
            // now at 1,300,000, timeDiff is 300,000 ms, and the cache is used only if
            // Commons.SYNC_DIFF is larger than that.
            long last_sync_time = this.getContext().getSharedPreferences(Commons.APP_PREFS, Context.MODE_PRIVATE).getLong(Commons.SYNC_TIME, 0l);

            long current_time = new Date().getTime();

            long timeDiff = current_time - last_sync_time;
            if (timeDiff < Commons.SYNC_DIFF) {
                Log.d("SYNC_DIFF", "NOT SYNCING AT THIS TIME DIFF : " + timeDiff);

                RealmResults<Vehicle> list = Commons.getRealmInstance().where(Vehicle.class).findAll();

                Vehicle[] resultsArray = list.toArray(new Vehicle[list.size()]);
                Commons.vehicleList = new ArrayList<Vehicle>(Arrays.asList(resultsArray));

                // An empty cache falls through to the network fetch even inside the sync window,
                // and the sync time is not updated on that path.
                if (Commons.vehicleList.size() > 0){

                    setDataToUI();

                    return;
                }
                //else should continue
            } else {

                // The new sync time is saved before the request is made, so the window restarts
                // even if that request later fails.
                SharedPreferences pref = this.getContext().getSharedPreferences(Commons.APP_PREFS, Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = pref.edit();

                editor.putLong(Commons.SYNC_TIME, current_time);

                editor.apply();
            }
        } catch (Exception ex){

            // Any exception while reading the cache is only logged, and the network fetch below
            // still runs.
            ex.printStackTrace();
        }


        // bringToFront keeps the spinner drawn above the count tiles while the request runs.
        avi.smoothToShow();
        avi.bringToFront();

        new NetworkService().getvehicles(Commons.user.getUsername(), "3", new NetworkResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {

                Log.v("HOME", response.toString());
                avi.hide();

                try {
                    Realm realm = Commons.getRealmInstance();

                    // Deleting and re-creating the rows in one transaction replaces the cache as a
                    // whole; if parsing fails, the cancel below rolls back the delete and the old
                    // rows stay.
                    realm.beginTransaction();
                    realm.where(Vehicle.class).findAll().deleteAllFromRealm();

                    JSONArray vehicles = response.getJSONArray("response");

                    Commons.vehicleList = new ArrayList<>();

                    for (int i = 0; i < vehicles.length(); i++) {
                        JSONObject v = vehicles.getJSONObject(i);
                        // createObject makes a Realm-managed row inside the open transaction, and
                        // that same managed object is what goes into Commons.vehicleList.
                        Vehicle vehicle = realm.createObject(Vehicle.class);
                        vehicle.copyFromJsonObject(v);

                        Commons.vehicleList.add(vehicle);
                    }

                    realm.commitTransaction();

                    setDataToUI();

                } catch (Exception ex) {

                    Log.e("HOME", "error parsing data " + ex.toString());
                    // Cancelling an open transaction keeps later beginTransaction calls on this
                    // Realm from failing because one is already open.
                    if (Commons.getRealmInstance().isInTransaction()) {
                        Commons.getRealmInstance().cancelTransaction();
                    }
                }


            }

            @Override
            public void onFailure() {
                avi.hide();
                Toast.makeText(getContext(), "Failure getting vehicle list", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
