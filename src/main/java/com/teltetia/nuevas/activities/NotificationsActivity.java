/*
 * Shows the notifications stored in the persistent Realm as a vertical list. onCreate binds the
 * views, then loadList reads every NVSNotification, hands the list to NotificationListAdapter and
 * shows the empty-state label only when nothing was found. findViews has to run before loadList,
 * because loadList sets the adapter on the RecyclerView and toggles the label. Any options-menu
 * item, including the up arrow enabled in onCreate, closes the screen.
 */
package com.teltetia.nuevas.activities;

import adapters.NotificationListAdapter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.teltetia.nuevas.R;

import commons.Commons;
import commons.OnFragmentInteractionListener;

import data.NVSNotification;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;

public class NotificationsActivity extends AppCompatActivity {

    /**
     * Replaced as a whole by loadList; the adapter is given the replacement list, not this initial
     * empty one.
     */
    private ArrayList<NVSNotification> notificationList = new ArrayList<>();

    private TextView lbl_no_new_notifications;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private OnFragmentInteractionListener mListener;
    private NotificationListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        findViews();
        loadList();

        // getSupportActionBar returns null when the theme has no action bar; the catch logs this
        // and leaves the screen usable without the up arrow.
        try {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }catch (Exception e){

            Log.e("NotificationsActivity", "setDisplayHomeAsUpEnabled > null pointer exception");
        }
    }

    private void findViews(){

        lbl_no_new_notifications = (TextView)findViewById(R.id.lbl_no_new_notifications);
        mRecyclerView = (RecyclerView) findViewById(R.id.notification_list);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
    }

    private void loadList(){

        // The query results are copied into a plain ArrayList, so the set of list entries stays
        // fixed at what the query returned at this moment.
        RealmResults<NVSNotification> temp = Commons.getPersistentRealmInstance().where(NVSNotification.class).findAll();
        NVSNotification[] nvsNotifications = temp.toArray(new NVSNotification[temp.size()]);
        notificationList = new ArrayList<>(Arrays.asList(nvsNotifications));

        adapter = new NotificationListAdapter(notificationList, this);
        mRecyclerView.setAdapter(adapter);

        // The label only shows for an empty result: zero stored notifications make it VISIBLE, and
        // one or more hide it with GONE.
        if (notificationList.size() > 0) {
            lbl_no_new_notifications.setVisibility(View.GONE);
        } else {
            lbl_no_new_notifications.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item id is checked, so every menu selection, not just home, finishes the activity and
        // reports the event as handled.
        this.finish();
        return true;
    }

}
