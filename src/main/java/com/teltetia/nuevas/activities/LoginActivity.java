/*
 * Signs the user in, either from the form or automatically at start with credentials saved in
 * SharedPreferences. On success it wipes both Realms if a user was already stored, and saves the
 * new User in the persistent Realm as Commons.user. It then stores the typed credentials and opens
 * DrawerBaseActivity unless the user's payment-popup flag is set; either way this screen closes. A
 * server error message, a parse failure or a network failure only shows a toast, and a network
 * failure also empties the fields.
 */
package com.teltetia.nuevas.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.teltetia.nuevas.R;
import com.wang.avi.AVLoadingIndicatorView;

import commons.Commons;
import commons.NetworkResponseHandler;
import commons.NetworkService;

import data.User;

import io.realm.Realm;
import io.realm.RealmResults;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {


    private AppCompatButton btnLogin;
    private AppCompatEditText txtUserName;
    private AppCompatEditText txtPassword;
    private AVLoadingIndicatorView avi;
    private RelativeLayout loginLayout;
    /**
     * Filled in onCreate before the auto-login starts, and read on success only to decide whether
     * the old data must be wiped.
     */
    public static RealmResults<User> allUsers;
    private TextView tv_version;
    /**
     * getToken can return null when no token is available yet, and the value is passed to login as
     * is.
     */
    private String fcmToken = "";
    View.OnClickListener mOnClickListener;
    SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String prefUserName = "username";
    public static final String prefPassword = "password";


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        fcmToken = FirebaseInstanceId.getInstance().getToken();
        if (fcmToken != null) {
            Log.d("LOGIN", fcmToken);
        }
        this.txtUserName = (AppCompatEditText) findViewById(R.id.txt_username);
        this.txtPassword = (AppCompatEditText) findViewById(R.id.txt_password);
        this.btnLogin = (AppCompatButton) findViewById(R.id.btn_login);
        this.avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        this.tv_version = (TextView) findViewById(R.id.tv_version);
        this.loginLayout = (RelativeLayout) findViewById(R.id.login_layout);
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        //For "*" -Password
        txtPassword.setTypeface(Typeface.DEFAULT);
        txtPassword.setTransformationMethod(new PasswordTransformationMethod());

        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // Example: versionName "1.2" with versionCode 5 shows "v1.2(5)". If the lookup fails,
            // the label keeps its layout text.
            this.tv_version.setText("v" + versionName + "(" + versionCode + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Realm persistentRealm = Commons.getPersistentRealmInstance();
        // This query must come before getValuesFromSharedPreference, because a successful
        // auto-login reads allUsers.
        allUsers = persistentRealm.where(User.class).findAll();

        getValuesFromSharedPreference();

        /**
         * click function
         */
        this.btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View btnLoginView) {
                String username = txtUserName.getText().toString();
                String password = txtPassword.getText().toString();
                // With either field empty the tap does nothing and shows no message.
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                    loginNetworkApi(username, password);
                }
            }
        });
    }


    /**
     * Login Details
     *
     * @param username
     * @param password
     */

    private void loginNetworkApi(String username, String password) {
        // The spinner is hidden in both callbacks below.
        avi.show();
        avi.bringToFront();
        /**
         * Service call
         */
        NetworkService networkService = new NetworkService();
        networkService.login(username, password, fcmToken, new NetworkResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                avi.hide();
                Log.v("LOGIN", response.toString());
                try {
                    JSONArray jsonArray = response.getJSONArray("response");
                    JSONObject singleResponse = jsonArray.getJSONObject(0);
                    // Errors use the same shape as the other screens: a first element with a
                    // "Success" key and a "Message".
                    if (singleResponse.has("Success")) {
                        String errorMsg = singleResponse.getString("Message");
                        Toast.makeText(LoginActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    } else {
                        Realm persistentRealm = Commons.getPersistentRealmInstance();
                        Realm realm = Commons.getRealmInstance();
                        // deleteAll empties each Realm completely, including Driver records that
                        // GroupMapActivity reads from the persistent one.
                        if (allUsers.size() > 0) {
                            persistentRealm.beginTransaction();
                            persistentRealm.deleteAll();
                            persistentRealm.commitTransaction();

                            realm.beginTransaction();
                            realm.deleteAll();
                            realm.commitTransaction();
                        }
                        persistentRealm.beginTransaction();
                        // The user object is created inside the transaction, so if
                        // copyFromJsonObject throws, the catch below cancels it and nothing is
                        // committed.
                        Commons.user = persistentRealm.createObject(User.class);
                        Commons.user.copyFromJsonObject(singleResponse);
                        persistentRealm.commitTransaction();

                        /**
                         *  set Preference Values
                         *  if Username and Password is correctly
                         *  persist that values  otherwise not.
                         */
                        if (!TextUtils.isEmpty(txtUserName.getText().toString()) && !TextUtils.isEmpty(txtPassword.getText().toString())) {
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.putString(prefUserName, txtUserName.getText().toString());
                            editor.putString(prefPassword, txtPassword.getText().toString());
                            editor.apply();
                            editor.commit();
                        }

                        // When the payment-popup flag is set, the user only gets a toast; the
                        // finish below still closes the login screen.
                        if (!Commons.user.isPaymentpopup()) {
                            Intent intent = new Intent();
                            intent.setClass(LoginActivity.this, DrawerBaseActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(LoginActivity.this, "User Not Subscribed", Toast.LENGTH_LONG).show();
                        }
                        finish();

                    }
                } catch (Exception e) {
                    Log.e("Login", "error parsing data " + e.toString());
                    // Cancelling keeps a failed parse from leaving the persistent Realm stuck
                    // inside an open transaction.
                    if (Commons.getPersistentRealmInstance().isInTransaction()) {
                        Commons.getPersistentRealmInstance().cancelTransaction();
                    }
                    Toast.makeText(LoginActivity.this, "Login Failure", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure() {
                avi.hide();
                // Both fields are cleared, so a retry means typing the credentials again.
                txtUserName.setText("");
                txtPassword.setText("");
                Toast.makeText(LoginActivity.this, "Login Failure", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Restore Preference Values
     * read from Preference values
     * and Login the values
     */
    private void getValuesFromSharedPreference() {
        String prefUser, prefPasword;
        // Missing keys give null, which TextUtils.isEmpty treats as empty, so auto-login runs only
        // when both values were saved.
        prefUser = sharedpreferences.getString(prefUserName, null);
        prefPasword = sharedpreferences.getString(prefPassword, null);
        if (!TextUtils.isEmpty(prefUser) && !TextUtils.isEmpty(prefPasword)) {
            Log.e("prefUser", prefUser);
            // Without a network the form stays up with a snackbar and no request is made.
            if (isNetworkConnected()) {
                loginNetworkApi(prefUser, prefPasword);
            } else {
                Snackbar.make(loginLayout, "No Internet Connection", Snackbar.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * check Network is Connected or not
     *
     * @return true or false
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true whenever the system reports an active network, without checking its
        // connected state.
        return cm.getActiveNetworkInfo() != null;
    }
}
