/*
 * Shows a map with one marker for each of three fixed driver pickup points. onCreate checks Google
 * Play services in setUpMapIfNeeded and, when they are available, requests the map fragment's map
 * asynchronously. onMapReady stores the map and calls setData, which builds the points and passes
 * them to LoadingGoogleMap. LoadingGoogleMap adds the markers and records each marker's model in
 * hashMapMarker, which the info-window toast reads. It then hands the positions to SetZoomlevel to
 * frame the camera. Markers and the location layer appear only when a location permission has
 * already been granted.
 */
package com.teltetia.nuevas.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.teltetia.nuevas.R;

import data.DriverPickupModel;

import java.util.ArrayList;
import java.util.HashMap;

public class DriverViewActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Maps each added marker to the model it was built from; the info-window listener looks up the
     * title here.
     */
    HashMap<Marker, DriverPickupModel> hashMapMarker = new HashMap<Marker, DriverPickupModel>();
    private RelativeLayout rlMapLayout;
    private GoogleMap googleMap;
    /**
     * Rebuilt on each LoadingGoogleMap run, holding the positions of the markers actually added.
     */
    private ArrayList<LatLng> listLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        rlMapLayout = (RelativeLayout) findViewById(R.id.rlMapLayout);

        // Only starts map setup; the markers are added later, from onMapReady.
        setUpMapIfNeeded();
    }

    /**
     * Coordinates are kept as strings; LoadingGoogleMap parses them with Double.parseDouble.
     */
    private void setData() {
        ArrayList<DriverPickupModel> data = new ArrayList<>();

        DriverPickupModel modelFirst = new DriverPickupModel();
        modelFirst.setTitle("Driver A");
        modelFirst.setSnippet("Pickup Point A");
        modelFirst.setLatitude("23.0300");
        modelFirst.setLongitude("72.5800");
        data.add(modelFirst);

        DriverPickupModel modelSecond = new DriverPickupModel();
        modelSecond.setTitle("Driver B");
        modelSecond.setSnippet("Pickup Point B");
        modelSecond.setLatitude("21.1700");
        modelSecond.setLongitude("72.8300");
        data.add(modelSecond);

        DriverPickupModel modelThird = new DriverPickupModel();
        modelThird.setTitle("Driver C");
        modelThird.setSnippet("Pickup Point C");
        modelThird.setLatitude("22.3000");
        modelThird.setLongitude("73.2000");
        data.add(modelThird);


        LoadingGoogleMap(data);
    }

    private void setUpMapIfNeeded() {

        // Any result other than SUCCESS shows Play services' error dialog with request code 10,
        // and no map is requested.
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(getBaseContext());

        // Showing status
        if (resultCode != ConnectionResult.SUCCESS) {
            int requestCode = 10;
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, requestCode);
            dialog.show();

        } else { // Google Play Services are available
            if (googleMap == null) {
                // Getting reference to the SupportMapFragment of the layout
                SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map_driver);

                // Getting GoogleMap object from the fragment
                fm.getMapAsync(this);

                // googleMap is assigned only in onMapReady, which getMapAsync calls back later.
                if (googleMap != null) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                    // Either the fine or the coarse permission is enough; with neither, the method
                    // returns without enabling the location layer.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    googleMap.setMyLocationEnabled(true);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                    googleMap.getUiSettings().setZoomControlsEnabled(true);
                }
            }

        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored before setData runs, because LoadingGoogleMap reads this field.
        this.googleMap = googleMap;
        setData();
    }

    // Load Google Map
    void LoadingGoogleMap(ArrayList<DriverPickupModel> data) {
        // Without a map, a toast is shown instead of markers.
        if (this.googleMap != null) {
            // Removes previously added markers before the new set is drawn.
            this.googleMap.clear();
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);

            // With neither location permission, this returns early: no markers are added and the
            // camera is not moved.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            this.googleMap.setMyLocationEnabled(true);
            this.googleMap.getUiSettings().setZoomControlsEnabled(true);
            // Empty data adds no markers, leaves the camera untouched and sets no info-window
            // listener.
            if (data.size() > 0) {
                try {
                    listLatLng = new ArrayList<>();

                    for (int i = 0; i < data.size(); i++) {
                        DriverPickupModel poiMarkers = data.get(i);

                        // A point with an empty latitude or longitude is skipped and left out of
                        // listLatLng.
                        if (poiMarkers.getLatitude().length() > 0 && poiMarkers.getLongitude().length() > 0) {

                            // A non-numeric coordinate throws NumberFormatException, which is
                            // caught below. That ends the loop and skips SetZoomlevel, but keeps
                            // the markers already added.
                            double markerLatitude = Double.parseDouble(poiMarkers.getLatitude());
                            double markerLongitude = Double.parseDouble(poiMarkers.getLongitude());

                            // marker icon
                            MarkerOptions markerOption = new MarkerOptions()
                                    .position(new LatLng(markerLatitude, markerLongitude))
                                    .title(poiMarkers.getTitle())
                                    .snippet(poiMarkers.getSnippet())
                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));

                            // adding marker
                            Marker currentMarker = this.googleMap.addMarker(markerOption);
                            // The key is the Marker returned by addMarker, which is the same
                            // object the info-window callback receives.
                            hashMapMarker.put(currentMarker, poiMarkers);

                            // multiple markers in variable
                            LatLng latLng = new LatLng(markerLatitude, markerLongitude);

                            listLatLng.add(latLng);
                        }
                    }
                    // The three sample points give a list of three entries, so SetZoomlevel takes
                    // its bounds branch.
                    SetZoomlevel(listLatLng);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                this.googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // Finds the model for the tapped marker through the map filled while
                        // adding markers.
                        DriverPickupModel model = hashMapMarker.get(marker);
                        Toast.makeText(getApplicationContext(), model.getTitle(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            Toast.makeText(getApplicationContext(),"Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
        }
    }

    // Change zoom level due to markers
    public void SetZoomlevel(ArrayList<LatLng> latLongs) {
        // One point centres the camera on it at zoom 10. Several points fit bounds around all of
        // them. A null or empty list leaves the camera where it is.
        if (latLongs != null && latLongs.size() == 1) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLongs.get(0), 10));
        } else if (latLongs != null && latLongs.size() > 1) {
            // For the sample points, the bounds span latitudes 21.17 to 23.03 and longitudes 72.58
            // to 73.20.
            final LatLngBounds.Builder builder = LatLngBounds.builder();
            for (int j = 0; j < latLongs.size(); j++) {
                LatLng latLongDefault = latLongs.get(j);
                builder.include(latLongDefault);
            }

            // wait for the layout pass so the map view has its size
            // before fitting the bounds
            rlMapLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (googleMap != null) {
                                // Fits the bounds inside the map view's current width and height,
                                // with 80 pixels of padding.
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),
                                        findViewById(R.id.map_driver).getWidth(),
                                        findViewById(R.id.map_driver).getHeight(), 80));
                                // Removed after the first move so that later layout passes do not
                                // refit the camera. While googleMap is null, the listener stays
                                // registered and tries again.
                                rlMapLayout.getViewTreeObserver().removeGlobalOnLayoutListener(
                                        this);
                            }
                        }
                    });
        }
    }
}
