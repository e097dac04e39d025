/*
 * Shows vehicle map pages, served over HTTP, inside a WebView and lets the user switch between
 * four views: a plain map, a timed live-tracking map, a history playback between two dates, and a
 * group map of all of a user's vehicles. onCreate reads the vehicle and its state from the launch
 * intent, wires the buttons and the vehicle spinner, then picks the first view from the mode
 * extra. Each switch builds a URL from vehicleId, userId and a mode parameter, installs a
 * WebViewClient that hides the loading indicator when the page finishes, then loads the URL. Live
 * tracking sets liveTrackStarted and runs a five-minute timer whose end reloads the plain page;
 * stopCountDownTimer, spinner changes and onDestroy can end it sooner. The history range is filled
 * in two steps, a date picker followed by a time picker.
 */
package com.teltetia.nuevas.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teltetia.nuevas.R;
import com.wang.avi.AVLoadingIndicatorView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import commons.Animations;
import commons.Commons;
import commons.NetworkResponseHandler;
import commons.NetworkService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as the listener for both pickers, so onDateSet and onTimeSet share clickedButon to know
 * which end of the range is being edited.
 */
public class VehicleMapWebActivity extends AppCompatActivity implements
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Vehicle whose page is shown; it starts from the intent and is replaced by every spinner
     * selection.
     */
    private String vehicleId;
    private String vehicleName;
    /**
     * 0 when the intent has no userid; the spinner listener then takes it from the logged-in
     * account.
     */
    private int userId;
    /**
     * Launch mode from the intent: 5 with a positive userId opens the group map, and 1 with an
     * inactive vehicle opens the plain page without the live and history buttons. It is reset to 0
     * once the group map starts.
     */
    private int mode;
    /**
     * idealTime, ignitionStatus and vehicleSpeed gate live tracking in the live button handler and
     * must be non-null there; each spinner selection overwrites them with that vehicle's values.
     */
    private String idealTime;
    private String ignitionStatus;
    private String vehicleSpeed;
    /**
     * Read only in onCreate, where mode 1 compares it, so it must be present whenever mode is 1.
     */
    private String vehicleStatus;
    private LinearLayout llBtnLive, llBtnHistory;
    protected WebView webView;
    private AVLoadingIndicatorView avi;
    private ImageButton btnImgSlideUp, btnImgSlideDown;
    private RelativeLayout topbar;
    private AppCompatImageButton btnFromDate, btnToDate;
    private AppCompatButton btnGo;
    private TextView txtFromDate, txtToDate;
    private Spinner spSelectVehicle;
    /**
     * Which date button opened the picker, compared with Commons.DateButtons values in onDateSet
     * and onTimeSet.
     */
    private int clickedButon;
    /**
     * Ends of the picked range: onDateSet sets the day and onTimeSet then adds hour and minute, so
     * onTimeSet needs the matching field already set.
     */
    private Date fromDate = null, toDate = null;
    /**
     * Set true when a live-tracking timer is created. stopCountDownTimer tests myCountDownTimer
     * first, and that reference is only assigned after this flag is set, which keeps the boxed
     * value from being unboxed while null.
     */
    private Boolean countDowntimerIsStarted;
    /**
     * Vehicle captured when live tracking starts; the timer's end builds its reload URL from this
     * id rather than reading vehicleId again.
     */
    private String liveTrackingVehicleId;
    /**
     * True from startLiveTracking until the timer ends or stopCountDownTimer runs; while true the
     * live button only shows a toast.
     */
    private boolean liveTrackStarted = false;
    /**
     * Last page URL built; each handler overwrites it before loading.
     */
    private String url = null;
    /**
     * Default range texts, restored in the date fields every time the top bar is expanded; the
     * pickers never change them.
     */
    String fromDatefinal = null, toDatefinal = null;
    /**
     * myCountDownTimer limits live tracking to five minutes, while loadMapTimer only hides the
     * loading indicator after five seconds.
     */
    private CountDownTimer myCountDownTimer;
    private CountDownTimer loadMapTimer;

    private LinearLayout ll_top_bar, ll_date_holder, ll_spinner_wrapper, ll_playback, ll_map_type;
    private SeekBar seek_play;

    /**
     * onResume reloads the plain page and resets the controls only when this is true.
     */
    boolean onPauseStatus = false;
    private VehicleMapWebActivity JSInterface;

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_map_web);

        // Commons.user must already be set, because the title and the spinner's userId fallback
        // read it. The toolbar is installed as the action bar and then hidden.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(Commons.user.getAdmincompname() + " Tracking");
        setSupportActionBar(toolbar);

        getSupportActionBar().hide();

        // Extras missing from the intent leave these strings null and the ints 0.
        vehicleId = getIntent().getStringExtra("vehicleid");
        vehicleName = getIntent().getStringExtra("vehiclename");
        userId = getIntent().getIntExtra("userid", 0);
        mode = getIntent().getIntExtra("mode", 0);
        idealTime = getIntent().getStringExtra("idealTime");
        ignitionStatus = getIntent().getStringExtra("ignitionStatus");
        vehicleSpeed = getIntent().getStringExtra("vehicleSpeed");
        vehicleStatus = getIntent().getStringExtra("vehicleStatus");

        Log.d("Parameters = ", vehicleId + " " + vehicleName + " " + userId + " " + mode + " " + idealTime + " " + ignitionStatus + " "
                + vehicleSpeed + " " + vehicleStatus);


        // The floating button asks the server for the vehicle's current coordinates with mode 1
        // and opens them in an external map viewer.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callLatLongFromServer(vehicleId, 1);
            }
        });

        topbar = (RelativeLayout) findViewById(R.id.top_bar_holder);
        llBtnLive = (LinearLayout) findViewById(R.id.ll_btn_live_web);
        llBtnHistory = (LinearLayout) findViewById(R.id.ll_btn_history_web);
        webView = (WebView) findViewById(R.id.web_vehicle_map);
        btnImgSlideUp = (ImageButton) findViewById(R.id.img_slide_up);
        btnImgSlideDown = (ImageButton) findViewById(R.id.img_slide_down);
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);

        btnFromDate = (AppCompatImageButton) findViewById(R.id.btn_from_date);
        btnToDate = (AppCompatImageButton) findViewById(R.id.btn_to_date);
        btnGo = (AppCompatButton) findViewById(R.id.btn_go);
        // Both ends default to today in the device locale as day, short month name and year. The
        // start gets 00:00 and the end gets 23:59, so the default range covers the whole day; the
        // start text keeps a trailing space.
        fromDatefinal = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date());
        toDatefinal = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date());
        txtFromDate = (TextView) findViewById(R.id.txt_date_from);
        txtToDate = (TextView) findViewById(R.id.txt_date_to);
        fromDatefinal += " 00:00 ";
        txtFromDate.setText(fromDatefinal);
        toDatefinal += " 23:59";
        txtToDate.setText(toDatefinal);

        spSelectVehicle = (Spinner) findViewById(R.id.sp_select_vehicle);

        // JavaScript and DOM storage are turned on for the map pages. The bridge object is
        // reachable from page scripts as JSInterface and lets a page hand over to the history map
        // activity.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.addJavascriptInterface(new JavaScriptInterface(this), "JSInterface");

        // The spinner is filled and given its selection before the mode branch. Its selection
        // listener loads the plain page for the last branch below, which only sets url and starts
        // the indicator timer.
        setVehicleSpinner();
        // Group map: the slide buttons are hidden because startGroupMap also hides the top bar
        // they toggle.
        if (mode == 5 && userId > 0) {
            startGroupMap();
            mode = 0;
            btnImgSlideDown.setVisibility(View.GONE);
            btnImgSlideUp.setVisibility(View.GONE);
        } else if (mode == 1 && vehicleStatus.equalsIgnoreCase("In Active")) {
            llBtnLive.setVisibility(View.INVISIBLE);
            llBtnHistory.setVisibility(View.INVISIBLE);

            url = "http://203.0.113.10/Android/Andr_LiveTrackWebView.aspx?vehicleId=" + vehicleId + "&mode=1&userId=" + userId;

            avi.bringToFront();
            avi.show();
            avi.setVisibility(View.VISIBLE);

            // Returning true after loading the link in the same view keeps navigation inside this
            // WebView instead of handing links to another app. Each setWebViewClient call replaces
            // the previous client.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String from_url) {
                    if (avi.isShown()) {
                        avi.hide();
                    }
                }
            });
            webView.loadUrl(url);
            btnImgSlideDown.setVisibility(View.VISIBLE);
        } else {
            url = "http://203.0.113.10/Android/Andr_LiveTrackWebView.aspx?vehicleId=" + vehicleId + "&mode=1&userId=" + userId;

            Log.d("URL = ", url);

            // Shows the indicator for at most five seconds while the spinner listener loads the
            // page.
            startLoadMapTimer();

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String from_url) {
                    if (avi.isShown()) {
                        avi.hide();
                    }

                }
            });

            // mode 5 with userId 0 removes the live and history buttons entirely. Every other case
            // starts with both buttons gray and the top bar collapsed.
            if (mode == 5 && userId == 0) {
                llBtnLive.setVisibility(View.GONE);
                llBtnHistory.setVisibility(View.GONE);
            } else {
                llBtnLive.setBackground(ContextCompat.getDrawable(VehicleMapWebActivity.this, R.drawable.rounded_box_3_gray));
                llBtnHistory.setBackground(ContextCompat.getDrawable(VehicleMapWebActivity.this, R.drawable.rounded_box_3_gray));
                Animations.collapse(topbar);
                btnImgSlideDown.setVisibility(View.VISIBLE);
                btnImgSlideUp.setVisibility(View.GONE);
            }
            liveTrackStarted = false;
        }


        // Collapsing hides the top bar and swaps which slide button is visible.
        btnImgSlideUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animations.collapse(topbar);
                btnImgSlideDown.setVisibility(View.VISIBLE);
                btnImgSlideUp.setVisibility(View.GONE);
            }
        });

        btnImgSlideDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animations.expand(topbar);

                btnImgSlideDown.setVisibility(View.GONE);
                btnImgSlideUp.setVisibility(View.VISIBLE);

                // Expanding puts the default range texts back, replacing any range picked earlier.
                txtFromDate.setText(fromDatefinal);
                txtToDate.setText(toDatefinal);
            }
        });

        // Opens the date picker at today; onDateSet then chains a time picker for the start of the
        // range.
        btnFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedButon = Commons.DateButtons.from.val();
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(VehicleMapWebActivity.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        btnToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedButon = Commons.DateButtons.to.val();
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(VehicleMapWebActivity.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only when both range fields hold text. Their text goes unchanged into the
                // sdate and edate parameters of the mode=4 history page.
                if (!TextUtils.isEmpty(txtFromDate.getText().toString()) && !TextUtils.isEmpty(txtToDate.getText().toString())) {
                    final String urlHistory = "http://203.0.113.10/Android/Andr_HistoryTrackWebView.aspx?vehicleId=" + vehicleId + "&mode=4&userId=" +
                            userId + "&sdate=" + txtFromDate.getText().toString() + "&edate=" + txtToDate.getText().toString();
                    Log.e("urlHistory = ", urlHistory);
                    Log.e("History fromDatefinal = ", txtFromDate.getText().toString());
                    Log.e("History toDatefinal = ", txtToDate.getText().toString());

                    // Cache and history are cleared and caching is disabled, so each range is
                    // fetched fresh from the server.
                    webView.clearCache(true);
                    webView.clearHistory();
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

                    // A hardware layer is used from API 19 upward and a software layer below it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    } else {
                        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }

                    avi.bringToFront();
                    avi.show();
                    avi.setVisibility(View.VISIBLE);

                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String from_url) {
                            if (avi.isShown()) {
                                avi.hide();
                            }
                        }
                    });
                    webView.loadUrl(urlHistory);
                    // History is highlighted blue and live gray, and liveTrackStarted is cleared
                    // so the live button can start tracking again.
                    llBtnHistory.setBackground(ContextCompat.getDrawable(VehicleMapWebActivity.this, R.drawable.rounded_box_3_blue));
                    llBtnLive.setBackground(ContextCompat.getDrawable(VehicleMapWebActivity.this, R.drawable.rounded_box_3_gray));

                    Animations.collapse(topbar);
                    btnImgSlideDown.setVisibility(View.VISIBLE);
                    btnImgSlideUp.setVisibility(View.GONE);
                    liveTrackStarted = false;
                }
            }
        });

        llBtnLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three outcomes: start live tracking for a known vehicle and user when none is
                // running, show a toast when tracking is already running, and otherwise reload the
                // plain page.
                if (vehicleId != null && !vehicleId.isEmpty() && userId != 0 && !liveTrackStarted) {
                    // Tracking starts only for a moving vehicle: no "Idle" in the idle text,
                    // ignition exactly "Ignition On" ignoring case, and speed text other than
                    // "0.00 km/h". For example, "12.40 km/h" with ignition on passes, while "0.00
                    // km/h" shows the toast.
                    if (!idealTime.contains("Idle") && ignitionStatus.equalsIgnoreCase("Ignition On") && !vehicleSpeed.equalsIgnoreCase("0.00 km/h")) {
                        // Captured so that the timer's end reloads this same vehicle.
                        liveTrackingVehicleId = vehicleId;
                        Log.e("liveTracVehicleId : ", liveTrackingVehicleId);

                        startLiveTracking();
                    } else {
                        Toast.makeText(VehicleMapWebActivity.this, "Vehicle is Ideal", Toast.LENGTH_LONG).show();
                    }
                } else if (vehicleId != null && !vehicleId.isEmpty() && userId != 0 && liveTrackStarted) {
                    Toast.makeText(VehicleMapWebActivity.this, "Live Tracking already started", Toast.LENGTH_LONG).show();
                } else {
                    llBtnHistory.setBackground(ContextCompat.getDrawable(VehicleMapWebActivity.this, R.drawable.rounded_box_3_gray));
                    llBtnLive.setBackground(ContextCompat.getDrawable(VehicleMapWebActivity.this, R.drawable.rounded_box_3_gray));

                    // Cancels any running live timer before the page is swapped.
                    stopCountDownTimer();

                    url = "http://203.0.113.10/Android/Andr_LiveTrackWebView.aspx?vehicleId=" +
                            vehicleId + "&mode=1&userId=" + userId;

                    webView.clearHistory();
                    webView.clearCache(true);
                    // Blanks the view and resumes WebView timers, which clearCookies pauses,
                    // before the plain page is loaded.
                    webView.loadUrl("about:blank");
                    webView.resumeTimers();

                    avi.bringToFront();
                    avi.show();
                    avi.setVisibility(View.VISIBLE);

                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String from_url) {
                            if (avi.isShown()) {
                                avi.hide();
                            }
                        }
                    });
                    webView.loadUrl(url);
                    Log.e("Live tracking ", "Unable to start Live tracking");
                }
            }
        });

        llBtnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animations.expand(topbar);

                btnImgSlideDown.setVisibility(View.GONE);
                btnImgSlideUp.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Asks NetworkService for the vehicle's position and, on success, opens the first entry of the
     * "response" array through an ACTION_VIEW intent. Nothing opens when the entry lacks latitude
     * or either value is empty. Any JSON exception is printed and dropped, and a network failure
     * shows a short toast.
     */
    private void callLatLongFromServer(String vehicleId, int mode) {
        new NetworkService()
                .getLatLong(vehicleId, mode, new NetworkResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            Log.e("Address", response.toString());

                            JSONObject jsonObject = response.getJSONArray("response").getJSONObject(0);
                            if (jsonObject.has("latitude")) {
                                String latitude = String.valueOf(jsonObject.opt("latitude"));
                                String longitude = String.valueOf(jsonObject.opt("longitude"));
                                Log.e("latitude", latitude);
                                Log.e("longitude", longitude);
                                if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {

                                    String geoUri = "";
                                    if (!TextUtils.isEmpty(vehicleName)) {

                                        // The query is "loc:" plus "lat,long", then the vehicle
                                        // name in parentheses as the pin label. For example,
                                        // latitude 12.5, longitude 77.1 and name "Truck 7" give
                                        // "loc:12.5,77.1 (Truck 7)"; without a name a fixed label
                                        // is used.
                                        String latlong = String.format("%s,%s", latitude, longitude);
                                        String tempName = String.format("(%s)", vehicleName);
                                        geoUri = "http://maps.google.com/maps?q=loc:" + latlong + " " + tempName;
                                    } else {

                                        geoUri = "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude + " (" + "Demo" + ")";
                                    }

                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                                    VehicleMapWebActivity.this.startActivity(intent);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure() {
                        Toast.makeText(VehicleMapWebActivity.this, "Something went", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Loads the mode=5 history page for all of userId's vehicles and hides the live and history
     * buttons and the top bar. It does nothing when userId is not positive.
     */
    private void startGroupMap() {
        if (userId > 0) {
            url = "http://203.0.113.10//Android/Andr_HistoryTrackWebView.aspx?mode=5&userId=" + userId;

            avi.bringToFront();
            avi.show();
            avi.setVisibility(View.VISIBLE);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String from_url) {
                    if (avi.isShown()) {
                        avi.hide();
                    }
                }
            });

            webView.loadUrl(url);
            llBtnLive.setVisibility(View.GONE);
            llBtnHistory.setVisibility(View.GONE);
            topbar.setVisibility(View.GONE);
        }
    }

    /**
     * Switches to the mode=2 live page for vehicleId. liveTrackStarted must be set before
     * startCountDownTimer, because that method starts the five-minute timer only when the flag is
     * true. The view is cleared, blanked and its timers resumed before the new client and URL are
     * set, and the indicator stays up until onPageFinished.
     */
    private void startLiveTracking() {
        Log.e("Vehicle web : ", "ideal time " + idealTime);
        Log.e("Vehicle web : ", "ignition status " + ignitionStatus);
        Log.e("Vehicle web : ", "Vehicle speed " + vehicleSpeed);
        url = "http://203.0.113.10/Android/Andr_LiveTrackWebView.aspx?vehicleId=" +
                vehicleId + "&mode=2&userId=" + userId;


        llBtnHistory.setBackground(ContextCompat.getDrawable(VehicleMapWebActivity.this, R.drawable.rounded_box_3_gray));
        llBtnLive.setBackground(ContextCompat.getDrawable(VehicleMapWebActivity.this, R.drawable.rounded_box_3_blue));

        liveTrackStarted = true;

        startCountDownTimer();

        // reload runs before the about:blank load, so the blank page replaces whatever the reload
        // started, and the final loadUrl replaces both.
        webView.clearCache(true);
        webView.clearHistory();
        webView.resumeTimers();
        webView.reload();
        webView.loadUrl("about:blank");

        avi.bringToFront();
        avi.show();
        avi.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String from_url) {
                if (avi.isShown()) {
                    avi.hide();
                }
            }
        });

        webView.loadUrl(url);
    }

    /**
     * Fills the spinner from Commons.getVehicleNames() and, on each selection, loads the plain
     * page for that vehicle. A position indexes both that list and Commons.filteredList, so the
     * two must stay in the same order and length.
     */
    private void setVehicleSpinner() {
        ArrayAdapter<String> vehicleNames = new ArrayAdapter<>(this, R.layout.custom_spinner_item, Commons.getVehicleNames());
        vehicleNames.setDropDownViewResource(R.layout.custom_spinner_item);
        spSelectVehicle.setAdapter(vehicleNames);
        spSelectVehicle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Cache, history and any live timer are cleared before the per-vehicle fields
                // change.
                webView.clearCache(true);
                webView.clearHistory();

                stopCountDownTimer();

                llBtnHistory.setBackground(ContextCompat.getDrawable(VehicleMapWebActivity.this, R.drawable.rounded_box_3_gray));
                llBtnLive.setBackground(ContextCompat.getDrawable(VehicleMapWebActivity.this, R.drawable.rounded_box_3_gray));

                // All per-vehicle state now comes from the selected row, replacing the values from
                // the intent.
                vehicleId = Commons.getVehicleIDAtIndex(position);
                vehicleName = Commons.filteredList.get(position).getVehicleName();
                idealTime = Commons.filteredList.get(position).getLstRunIdletime();
                ignitionStatus = Commons.filteredList.get(position).getIgnition();
                vehicleSpeed = Commons.filteredList.get(position).getSpeed();

                Log.d("VHMP", "selected vehicle " + vehicleId);
                // A running live track is ended: clearCookies destroys this WebView and deletes
                // cookies, then the timer is cancelled.
                if (liveTrackStarted) {
                    clearCookies(getApplicationContext());
                    stopCountDownTimer();
                }


                // Normal case: known vehicle and user with no live track running.
                if (vehicleId != null && !vehicleId.isEmpty() && userId != 0 && !liveTrackStarted) {
                    url = "http://203.0.113.10/Android/Andr_LiveTrackWebView.aspx?vehicleId=" +
                            vehicleId + "&mode=1&userId=" + userId;

                    liveTrackStarted = false;
                    webView.clearCache(true);
                    webView.reload();
                    webView.clearHistory();

                    avi.bringToFront();
                    avi.show();
                    avi.setVisibility(View.VISIBLE);

                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String from_url) {
                            if (avi.isShown()) {
                                avi.hide();
                            }
                        }
                    });

                    webView.loadUrl(url);
                } else if (!TextUtils.isEmpty(vehicleId) && userId == 0) {
                    userId = Commons.user.getAccId();
                    url = "http://203.0.113.10/Android/Andr_LiveTrackWebView.aspx?vehicleId=" +
                            vehicleId + "&mode=1&userId=" + userId;

                    liveTrackStarted = false;
                    webView.clearCache(true);
                    webView.reload();
                    webView.clearHistory();

                    avi.bringToFront();
                    avi.show();
                    avi.setVisibility(View.VISIBLE);

                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String from_url) {
                            if (avi.isShown()) {
                                avi.hide();
                            }
                        }
                    });

                    webView.loadUrl(url);
                }
                Log.e("Current map", "Started from spinner");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Moves the spinner to the row of the intent's vehicle, so the first page loaded by the
        // listener matches the vehicle that opened this screen.
        spSelectVehicle.setSelection(Commons.getIndexForVehicleID(vehicleId));
    }

    /**
     * Shows the indicator if it is hidden and hides it after 5000 ms, whether or not a page has
     * finished. The ticks every 1000 ms do nothing.
     */
    private void startLoadMapTimer() {
        if (!avi.isShown()) {
            avi.bringToFront();
            avi.show();
            avi.setVisibility(View.VISIBLE);
        }
        loadMapTimer = new CountDownTimer(5000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (avi.isShown()) {
                    avi.hide();
                    avi.setVisibility(View.INVISIBLE);
                }
            }
        }.start();
    }

    /**
     * Starts the 300000 ms (five-minute) limit on live tracking, but only while liveTrackStarted
     * is true. When it runs out it grays the live button, clears the flag and reloads the plain
     * mode=1 page for liveTrackingVehicleId with the current userId.
     */
    private void startCountDownTimer() {
        if (liveTrackStarted) {
            countDowntimerIsStarted = true;
            myCountDownTimer = new CountDownTimer(300000, 1000) {

                public void onTick(long millisUntilFinished) {
                    Log.e("Count down", " timer started");
                }

                public void onFinish() {
                    llBtnLive.setBackground(ContextCompat.getDrawable(VehicleMapWebActivity.this, R.drawable.rounded_box_3_gray));
                    liveTrackStarted = false;
                    // Also grays the history button; cancelling a timer that has already finished
                    // has no further effect.
                    stopCountDownTimer();
                    Log.e("Count down", " timer canceled/stopped");

                    webView.clearCache(true);

                    url = "http://203.0.113.10/Android/Andr_LiveTrackWebView.aspx?vehicleId=" +
                            liveTrackingVehicleId + "&mode=1&userId=" + userId;

                    avi.bringToFront();
                    avi.show();
                    avi.setVisibility(View.VISIBLE);
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String from_url) {
                            if (avi.isShown()) {
                                avi.hide();
                            }
                            avi.hide();
                        }
                    });

                    webView.loadUrl(url);
                }
            }.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page reload and control reset happen only when onPauseStatus is set. Any indicator
        // still shown is hidden on every resume.
        if (onPauseStatus) {
            url = "http://203.0.113.10/Android/Andr_LiveTrackWebView.aspx?vehicleId=" + vehicleId + "&mode=1&userId=" + userId;
            // The view is looked up again because clearCookies sets the field to null.
            webView = (WebView) findViewById(R.id.web_vehicle_map);
            if (webView != null) {
                webView.loadUrl(url);
                llBtnLive.setBackground(ContextCompat.getDrawable(VehicleMapWebActivity.this, R.drawable.rounded_box_3_gray));
                llBtnHistory.setBackground(ContextCompat.getDrawable(VehicleMapWebActivity.this, R.drawable.rounded_box_3_gray));
                Animations.collapse(topbar);
                btnImgSlideDown.setVisibility(View.VISIBLE);
                btnImgSlideUp.setVisibility(View.GONE);
                liveTrackStarted = false;
            } else if (liveTrackStarted) {
                startLiveTracking();
            }
            Log.e("VehicleMapWebActivity ", "Current map started");
        }
        if (avi != null && avi.isShown()) {
            avi.hide();
        }
    }

    /**
     * Cancels the live-tracking timer, grays both buttons and clears liveTrackStarted. It does
     * nothing if no timer was ever created.
     */
    private void stopCountDownTimer() {
        if (myCountDownTimer != null && countDowntimerIsStarted) {
            myCountDownTimer.cancel();
            llBtnLive.setBackground(ContextCompat.getDrawable(VehicleMapWebActivity.this, R.drawable.rounded_box_3_gray));
            llBtnHistory.setBackground(ContextCompat.getDrawable(VehicleMapWebActivity.this, R.drawable.rounded_box_3_gray));
            liveTrackStarted = false;
            Log.e("Count down ", "timer stopped forcefully");
        }
    }

    /**
     * Stores the picked day at 00:00 in fromDate or toDate, chosen by clickedButon; seconds and
     * milliseconds stay those of the current time. It then opens a 24-hour time picker preset to
     * 00:00 for the start or 23:59 for the end.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, monthOfYear, dayOfMonth, 0, 0);

        if (clickedButon == Commons.DateButtons.from.val()) {
            fromDate = cal.getTime();
            TimePickerDialog tpd = TimePickerDialog.newInstance(VehicleMapWebActivity.this, 0, 0, 0, true);
            tpd.show(getFragmentManager(), "TimePickerDialog");
        } else if (clickedButon == Commons.DateButtons.to.val()) {
            toDate = cal.getTime();
            TimePickerDialog tpd = TimePickerDialog.newInstance(VehicleMapWebActivity.this, 23, 59, 0, true);
            tpd.show(getFragmentManager(), "TimePickerDialog");
        }
    }

    /**
     * Adds the picked hour and minute to the date stored by onDateSet and writes it to the
     * matching text field through Commons.setDateTextToButton. Calendar.HOUR receives a value from
     * 0 to 23 here; since the stored date sits at midnight (AM), the lenient Calendar carries it
     * forward, so picking 15:30 yields 15:30 of the picked day.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        if (clickedButon == Commons.DateButtons.from.val()) {
            calendar.setTime(fromDate);
            calendar.set(Calendar.HOUR, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            fromDate = calendar.getTime();

            Commons.setDateTextToButton(txtFromDate, fromDate);
        } else if (clickedButon == Commons.DateButtons.to.val()) {
            calendar.setTime(toDate);
            calendar.set(Calendar.HOUR, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            toDate = calendar.getTime();

            Commons.setDateTextToButton(txtToDate, toDate);
        }
    }

    /**
     * Ends a running live track: clearCookies releases the WebView and cookies, then the timer is
     * stopped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (liveTrackStarted) {
            clearCookies(getApplicationContext());
            stopCountDownTimer();
        }
    }

    /**
     * Destroys the WebView and sets the field to null, so later code must look the view up again,
     * as onResume does, and then deletes all cookies. API 22 and above use removeAllCookies and
     * flush; older versions go through CookieSyncManager, which is the only use of the context
     * argument.
     */
    public void clearCookies(Context context) {
        webView.loadUrl("about:blank");
        webView.onPause();
        webView.pauseTimers();
        webView.removeAllViews();
        webView.destroyDrawingCache();
        webView.destroy();
        webView = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Log.d("Webview", "Using clearCookies code for API >=" + Build.VERSION_CODES.LOLLIPOP_MR1);
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            Log.d("webview : ", "Using clearCookies code for API <" + Build.VERSION_CODES.LOLLIPOP_MR1);
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    public class JavaScriptInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        /**
         * Called by a page script; it opens the history map activity and finishes this one, so
         * going back does not return to this screen.
         */
        @JavascriptInterface
        public void changeActivity() {
            Intent i = new Intent(VehicleMapWebActivity.this, VehicleHistoryMapActivity.class);
            // This screen's extras, for the vehicle it shows now; without "type" the history map
            // opens.
            i.putExtras(getIntent()).putExtra("vehicleid", vehicleId).removeExtra("type");
            startActivity(i);
            finish();
        }
    }
}
