/*
 * Shows the stored fields of one vehicle as text. onCreate reads the "vehicle_id" extra, binds the
 * text views, then looks the vehicle up by its "vechicleId" field in the in-memory realm from
 * Commons.getRealmInstance() and copies each value into its view. If no stored vehicle matches,
 * the activity finishes without showing anything.
 */
package com.teltetia.nuevas.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.teltetia.nuevas.R;

import commons.Commons;

import data.Vehicle;

import io.realm.RealmResults;

import org.json.JSONObject;

public class VehicleDetailsActivity extends AppCompatActivity {

    private TextView tvVehicleName, tvVehicleId, tvCloud, tvCounts;
    private String vehicleId;
    private WebView details_web_view;
    private Vehicle vehicle;
    private JSONObject objVehicle;
    private TextView tvAc, tvACDisplay, tvAddress, tvIgnition, tvLastRunIdle, tvOdometer, tvStatus, tvFuelLitre, tvFuelShow, tvLattitude, tvLogitude, tvPanicButton, tvPowerCut, tvSpeed, tvTodaysODO, tvVehicleType, tvIsDisplayed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_details_new);
        // The query in setData filters on this id, so it must be read first.
        vehicleId = getIntent().getStringExtra("vehicle_id");
        // Views are bound before setData runs, because setData writes straight into these fields.
        findViews();
        setData();
    }

    private void findViews() {

        tvAc = (TextView) findViewById(R.id.tv_ac);
        tvACDisplay = (TextView) findViewById(R.id.tv_vehicle_ac_display);
        tvAddress = (TextView) findViewById(R.id.tv_vehicle_address);
        tvIgnition = (TextView) findViewById(R.id.tv_vehicle_ignition);
        tvLastRunIdle = (TextView) findViewById(R.id.tv_vehicle_lastideal);
        tvOdometer = (TextView) findViewById(R.id.tv_vehicle_odometer);
        tvStatus = (TextView) findViewById(R.id.tv_vehicle_status);
        tvFuelLitre = (TextView) findViewById(R.id.tv_vehicle_fual);
        tvFuelShow = (TextView) findViewById(R.id.tv_vehicle_fuelshow);
        tvLattitude = (TextView) findViewById(R.id.tv_vehicle_latitude);
        tvLogitude = (TextView) findViewById(R.id.tv_vehicle_longitude);
        tvPanicButton = (TextView) findViewById(R.id.tv_vehicle_panic);
        tvPowerCut = (TextView) findViewById(R.id.tv_vehicle_powercut);
        tvSpeed = (TextView) findViewById(R.id.tv_vehicle_speed);
        tvVehicleName = (TextView) findViewById(R.id.tv_vehicle_name);
        tvTodaysODO = (TextView) findViewById(R.id.tv_vehicle_todays_odo);
        tvVehicleType = (TextView) findViewById(R.id.tv_vehicle_type);
        tvIsDisplayed = (TextView) findViewById(R.id.tv_vehicle_display);


    }

    private void setData() {
        // This realm is held in memory only, so a match depends on other code having stored the
        // vehicle there earlier in the same process.
        RealmResults<Vehicle> vehicles = Commons.getRealmInstance().where(Vehicle.class).equalTo("vechicleId", vehicleId).findAll();
        if (vehicles.size() > 0) {
            // When several records share the id, the first one is shown.
            vehicle = vehicles.get(0);
            objVehicle = vehicle.toJsonObject();

            // One try covers every field, so if any setter throws, the views before it keep their
            // new text and the views after it keep their layout defaults.
            try {

                tvAc.setText(vehicle.getAC());
                tvACDisplay.setText(vehicle.getACdisplay());
                tvAddress.setText(vehicle.getAddress());
                tvIgnition.setText(vehicle.getIgnition());
                tvLastRunIdle.setText(vehicle.getLstRunIdletime());
                tvOdometer.setText(vehicle.getOdometer());
                tvStatus.setText(vehicle.getStatus());
                // These values go through String.valueOf so that setText gets a CharSequence; an
                // int passed straight to setText would be looked up as a string resource id
                // instead.
                tvFuelLitre.setText(String.valueOf(vehicle.getFuelLitr()));
                tvFuelShow.setText(vehicle.getFuelshow());
                tvLattitude.setText(String.valueOf(vehicle.getLatitude()));
                tvLogitude.setText(String.valueOf(vehicle.getLongitude()));
                tvPanicButton.setText(vehicle.getPanicButton());
                tvPowerCut.setText(vehicle.getPowerCut());
                tvSpeed.setText(String.valueOf(vehicle.getSpeed()));
                tvVehicleName.setText(vehicle.getVehicleName());
                tvTodaysODO.setText(String.valueOf(vehicle.getTodaysODO()));
                tvVehicleType.setText(vehicle.getVehicleType());
                tvIsDisplayed.setText(String.valueOf(vehicle.isDisplayed()));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // With no matching vehicle there is nothing to show, so the screen closes at once.
            finish();
        }
    }

}
