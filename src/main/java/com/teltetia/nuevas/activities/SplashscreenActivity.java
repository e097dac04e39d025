/*
 * Shows the launch screen and either logs in again automatically or sends the user to
 * LoginActivity. onCreate sets up Crashlytics, caches all stored User records, goes fullscreen and
 * saves a notification carried in the launch intent. One second later it reads the credentials
 * saved in shared preferences. A login with no "Success" key in the first response object replaces
 * the stored data with the new User in Commons.user. It then opens DrawerBaseActivity, or
 * LoginActivity when the payment flag is set. Other outcomes open LoginActivity, except a lack of
 * network, which only shows a snackbar.
 */
package com.teltetia.nuevas.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.teltetia.nuevas.R;
import com.wang.avi.AVLoadingIndicatorView;

import commons.Commons;
import commons.NetworkResponseHandler;
import commons.NetworkService;

import data.User;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmResults;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashscreenActivity extends AppCompatActivity{

    SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String prefUserName = "username";
    public static final String prefPassword = "password";
    /**
     * Queried once in onCreate; loginNetworkApi checks its size to decide whether old data must be
     * wiped before the new user is saved.
     */
    public static RealmResults<User> allUsers ;
    private RelativeLayout splashLayout;
    private AVLoadingIndicatorView avi;
    /**
     * Not assigned anywhere in this class, so login is always called with an empty token from
     * here.
     */
    private String fcmToken = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        allUsers =  Commons.getPersistentRealmInstance().where(User.class).findAll();

        View decorView = getWindow().getDecorView();
        // Hides the status and navigation bars, and lays the content out as if they were hidden so
        // it doesn't shift when they appear.
        int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);


        setContentView(R.layout.activity_splashscreen);
        splashLayout = (RelativeLayout)findViewById(R.id.splash_layout);
        avi = (AVLoadingIndicatorView)findViewById(R.id.avi);
        Handler handler = new Handler();
        // Credentials are read 1000 ms after onCreate, so the splash is shown for at least that
        // long.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getValuesFromSharedPreference();
            }
        }, 1000);

        //parse initial intent
        Intent i = getIntent();
        // A "type" extra marks a launch from a notification; its title, message and time are saved
        // along with it, and any missing extra is passed as null.
        if (i != null) {

            String type = i.getStringExtra("type");

            if (type != null) {

                String title = i.getStringExtra("title");
                String time = i.getStringExtra("time");

                String message = i.getStringExtra("message");


                Commons.saveNotification(title, message, time, type);
            }else{

                Log.d("SPLSH", "nothing 1");
            }
        }else{

            Log.d("SPLSH", "nothing 2");
        }

    }

    private void getValuesFromSharedPreference() {

        String prefUser = sharedpreferences.getString(prefUserName, null);
        String prefPass = sharedpreferences.getString(prefPassword, null);

        // TextUtils.isEmpty treats both null and "" as missing, so both stored values must be
        // non-empty to try auto-login.
        if (!TextUtils.isEmpty(prefUser) && !TextUtils.isEmpty(prefPass)){

            Log.e("prefUser", prefUser);

            if (isNetworkConnected()) {

                loginNetworkApi(prefUser, prefPass);

            } else {
                // Without a network, the app stays on the splash screen; nothing else in this path
                // moves on.
                Snackbar.make(splashLayout, "No Internet Connection", Snackbar.LENGTH_LONG)
                        .show();
            }


        }
        else {

            //show login screen
            Intent i = new Intent();
            i.setClass(SplashscreenActivity.this, LoginActivity.class);
            startActivity(i);
        }
    }

    private void loginNetworkApi(final String username, final String password) {
        NetworkService nw = new NetworkService();

        nw.login(username, password, fcmToken, new NetworkResponseHandler() {
            @Override
            public void onSuccess(final JSONObject result) {

                Log.v("LOGIN", result.toString());

                try {

                    final JSONArray arr = result.getJSONArray("response");
                    JSONObject response = arr.getJSONObject(0);
                    // The first response object having a "Success" key marks a failed login, and
                    // its "Message" text is shown to the user.
                    if(response.has("Success")){//login failure

                        Toast.makeText(SplashscreenActivity.this, response.getString("Message"), Toast.LENGTH_SHORT).show();

                        //show login screen
                        Intent i = new Intent();
                        i.setClass(SplashscreenActivity.this, LoginActivity.class);
                        startActivity(i);

                    }else {//successfull login


                        Realm p_realm = Commons.getPersistentRealmInstance();
                        Realm temp_realm = Commons.getRealmInstance();

                        // When any user was stored at launch, all data is deleted from both the
                        // persistent and the temporary Realm before the new user is written.
                        if(allUsers.size() > 0) {

                            p_realm.beginTransaction();
                            p_realm.deleteAll();
                            p_realm.commitTransaction();

                            temp_realm.beginTransaction();
                            temp_realm.deleteAll();
                            temp_realm.commitTransaction();
                        }

                        // The User is created and filled from the response in one transaction, so
                        // a parse error is rolled back in the catch below.
                        p_realm.beginTransaction();

                        Commons.user = p_realm.createObject(User.class);
                        Commons.user.copyFromJsonObject(response);
                        p_realm.commitTransaction();

                        // Users flagged for the payment popup are sent back to login with a toast
                        // instead of entering the app.
                        if (!Commons.user.isPaymentpopup()) {

                            Intent i = new Intent();
                            i.setClass(SplashscreenActivity.this, DrawerBaseActivity.class);
                            startActivity(i);

                        } else {

                            Toast.makeText(SplashscreenActivity.this, "User Not Subscribed", Toast.LENGTH_LONG).show();

                            Intent i = new Intent();
                            i.setClass(SplashscreenActivity.this, LoginActivity.class);
                            startActivity(i);
                        }

                        // The splash is finished only on this success path; the other paths start
                        // LoginActivity and leave the splash in the back stack.
                        finish();
                    }
                }catch (Exception e){

                    Log.e("Login", "error parsing data "+e.toString());
                    // An exception thrown inside the transaction above would leave it open, so it
                    // is cancelled before moving on.
                    if (Commons.getPersistentRealmInstance().isInTransaction()) {
                        Commons.getPersistentRealmInstance().cancelTransaction();
                    }

                    //show login screen
                    Intent i = new Intent();
                    i.setClass(SplashscreenActivity.this, LoginActivity.class);
                    startActivity(i);
                }
            }

            @Override
            public void onFailure() {

                Toast.makeText(SplashscreenActivity.this, "Login Failure", Toast.LENGTH_SHORT).show();
                avi.hide();

                //show login screen
                Intent i = new Intent();
                i.setClass(SplashscreenActivity.this, LoginActivity.class);
                startActivity(i);
            }
        });
    }
    // Is Network Connected
    private boolean isNetworkConnected() {
        // Any non-null active network counts as connected; its state is not checked.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }

}
