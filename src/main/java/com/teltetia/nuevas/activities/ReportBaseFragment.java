/*
 * Runs the reports screen. The user picks a vehicle, a report type and a from/to date-time range,
 * and btn_go requests the report through NetworkService. The response is drawn either as a line
 * chart, only in chart mode and for the first two report types, or as an HTML table injected into
 * a bundled WebView page. The last response is kept in lastResult, so switching between chart and
 * table redraws it without a new request. Picking a bound takes two steps: a date dialog, then a
 * time dialog opened from onDateSet. clickedButon tells both callbacks which bound to update.
 */
package com.teltetia.nuevas.activities;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.teltetia.nuevas.R;
import com.wang.avi.AVLoadingIndicatorView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import commons.Commons;
import commons.NetworkResponseHandler;
import commons.NetworkService;
import commons.OnFragmentInteractionListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportBaseFragment extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Holds the single instance handed out by shared(); it is created on the first call and reused
     * afterwards.
     */
    private static ReportBaseFragment instance;

    //UI Items
    private LinearLayout sp1Holder, sp2Holder, ll_dt_rng_holder, llReportHolder;
    private Spinner spSelectVehicle, spReportType;

    private ImageButton imgCharts, imgLists;
    private AppCompatImageButton btnFromDate, btnToDate;
    private AppCompatButton btnGo;

    private AVLoadingIndicatorView avi;

    //Data and formatting
    private Date fromDate, toDate;
    /**
     * Holds Commons.DateButtons.from or .to for the date button last tapped; onDateSet and
     * onTimeSet both branch on it.
     */
    private int clickedButon;
    /**
     * true means table mode; getReports draws a chart only when this is false and the report type
     * is position 0 or 1.
     */
    private boolean listSelected = true;
    private String vehicleId = "";

    private LineChart mChart;
    private WebView table_web_view;
    private TextView txtFromDate, txtToDate;

    /**
     * Last successful server response, reused when the chart/table toggle is tapped; it stays null
     * until the first report arrives.
     */
    private JSONObject lastResult;

    private OnFragmentInteractionListener mListener;

    /**
     * Parses the "Event Time" values of the speed chart, a date-time with no zone; the device
     * locale and time zone apply.
     */
    private SimpleDateFormat serverDateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    /**
     * Parses the "Date" values of the distance chart, given as day, month name and year; the month
     * name is matched in the device locale.
     */
    private SimpleDateFormat serverDateFormat2 = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

    public static ReportBaseFragment shared(){
        if(instance == null){
            instance = new ReportBaseFragment();
        }
        return instance;
    }
    public ReportBaseFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.content_reports, container, false);

        // The view is fully wired here (listeners, spinners, default date range) before it is
        // returned.
        findViews(fragmentView);

        return  fragmentView;
    }

    private void findViews(View fv){

        sp1Holder = (LinearLayout)fv.findViewById(R.id.sp1_holder);
        spSelectVehicle = (Spinner)fv.findViewById(R.id.sp_select_vehicle);

        sp2Holder = (LinearLayout)fv.findViewById(R.id.sp2_holder);
        ll_dt_rng_holder = (LinearLayout)fv.findViewById(R.id.ll_dt_rng_holder);
        spReportType = (Spinner)fv.findViewById(R.id.sp_report_type);
        llReportHolder = (LinearLayout)fv.findViewById(R.id.ll_report_holder);

        imgCharts = (ImageButton)fv.findViewById(R.id.img_charts);
        imgLists = (ImageButton)fv.findViewById(R.id.img_lists);

        btnFromDate = (AppCompatImageButton)fv.findViewById(R.id.btn_from_date);
        btnToDate = (AppCompatImageButton)fv.findViewById(R.id.btn_to_date);

        btnGo = (AppCompatButton)fv.findViewById(R.id.btn_go);

        mChart = (LineChart) fv.findViewById(R.id.lineChart1);

        table_web_view = (WebView)fv.findViewById(R.id.table_web_view);

        txtFromDate = (TextView)fv.findViewById(R.id.txt_date_from);
        txtToDate = (TextView)fv.findViewById(R.id.txt_date_to);

        avi = (AVLoadingIndicatorView)fv.findViewById(R.id.avi);
        // The loading indicator stays hidden until getReports starts a request.
        avi.smoothToHide();

        imgCharts.setOnClickListener(this);
        imgLists.setOnClickListener(this);
        // These two listeners are replaced in setDateButtons, so onClick never receives the
        // from/to date buttons.
        btnFromDate.setOnClickListener(this);
        btnToDate.setOnClickListener(this);
        btnGo.setOnClickListener(this);

        //initial Settings
        imgCharts.setVisibility(View.GONE);
        imgLists.setVisibility(View.GONE);
        mChart.setVisibility(View.GONE);

        //set date time range holder width, to make them both equal
        ll_dt_rng_holder.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        setSpinners();
        setDateButtons();
    }

    @Override
    public void onClick(View v) {

        // Handles the chart/table toggles and the Go button; any other view id is ignored.
        switch (v.getId()){

            // The flag is flipped, not set, and the chart is redrawn from the cached lastResult
            // without a new request, whatever the report type.
            case R.id.img_charts: listSelected = ! listSelected; //change to chart
                imgCharts.setImageResource(R.drawable.ic_chart_blue);
                imgLists.setImageResource(R.drawable.ic_list_gray);
                if(lastResult != null){

                    mChart.clear();
                    showChartData(lastResult);
                }
                break;

            // Also a flip of listSelected; the table is rebuilt in the WebView from lastResult
            // when one exists.
            case R.id.img_lists: listSelected = ! listSelected; //change to table
                imgCharts.setImageResource(R.drawable.ic_chart_gray);
                imgLists.setImageResource(R.drawable.ic_list_blue);
                if(lastResult != null){

                    mChart.clear();
                    showTabularData(lastResult);
                }

                break;

            case R.id.btn_go:

                getReports();
                break;
        }
    }

    /**
     * Sends the report request. The report type goes as a 1-based string (spinner position 0 is
     * sent as "1"). The vehicle id is looked up by spinner position through Commons, and both
     * bounds go through Commons.getFormattedDate.
     */
    private void getReports(){

        avi.smoothToShow();

        NetworkService nw = new NetworkService();
        nw.getreport(  Commons.user.getAccIdStr(),
                ""+(spReportType.getSelectedItemPosition() + 1),
                Commons.getVehicleIDAtIndex(spSelectVehicle.getSelectedItemPosition()),
                Commons.getFormattedDate(fromDate),
                Commons.getFormattedDate(toDate),
                new NetworkResponseHandler() {
                    @Override
                    public void onSuccess(final JSONObject result) {

                        // lastResult is stored before drawing, so a later toggle shows this same
                        // response.
                        avi.smoothToHide();
                        Log.v("RBF", result.toString());

                        mChart.clear();
                        lastResult = result;

                        // Only types 0 and 1 have field names that setData knows; every other type
                        // goes to the table even in chart mode.
                        if (! listSelected && ((spReportType.getSelectedItemPosition() == 0) || (spReportType.getSelectedItemPosition() == 1))) { //chart
                            showChartData(result);
                        } else { //table
                            showTabularData(result);
                        }
                    }

                    @Override
                    public void onFailure() {

                        avi.smoothToHide();
                        Toast.makeText(getContext(), "Error connecting to server", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Sets up gestures, styling and axes around the data built by setData. X values are epoch
     * milliseconds, so the axis formatter turns each float back into a Date.
     */
    private void showChartData(final JSONObject result){

        mChart.getDescription().setEnabled(false);

        // enable touch gestures
        mChart.setTouchEnabled(true);

        mChart.setDragDecelerationFrictionCoef(0.9f);

        // enable scaling and dragging
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setDrawGridBackground(false);
        mChart.setHighlightPerDragEnabled(true);

        // set an alternative background color
        mChart.setBackgroundColor(Color.WHITE);
        // Zero offsets let the plot fill the whole view, which is why the axis labels are drawn
        // inside the chart.
        mChart.setViewPortOffsets(0f, 0f, 0f, 0f);

        // add data
        setData(result);

        // get the legend (only possible after setting data)
        mChart.invalidate();
        Legend l = mChart.getLegend();
        l.setEnabled(false);

        XAxis xAxis = mChart.getXAxis();

        xAxis.setPosition(XAxis.XAxisPosition.TOP_INSIDE);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        xAxis.setTextColor(Color.rgb(255, 192, 56));
        xAxis.setCenterAxisLabels(true);
        xAxis.setValueFormatter(new IAxisValueFormatter() {

            private SimpleDateFormat mFormat = new SimpleDateFormat("dd MMM");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                // The float x value is read as epoch milliseconds and shown as day and short month
                // name.
                return mFormat.format(new Date((long)value));
            }
        });

        YAxis leftAxis = mChart.getAxisLeft();

        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setTextColor(ColorTemplate.getHoloBlue());
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setTextColor(Color.rgb(255, 192, 56));

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    /**
     * Reads result.response as an array of objects and turns each into one Entry. Position 1
     * (speed) reads "Event Time" and "Speed" using serverDateFormat1. Any other position reads
     * "Date" and "Distance Travelled(kms)" using serverDateFormat2. The x value is the parsed time
     * in milliseconds and the y value is the parsed number; a "Speed" of "42.5" gives y = 42.5. An
     * empty array, a missing key, or an unparsable date or number throws. The catch below then
     * only prints the error, and no new data is set on the chart.
     */
    private void setData(final JSONObject _result) {

        String xLabel = "Date";
        String yLabel = "Distance Travelled(kms)";

        SimpleDateFormat sdf = serverDateFormat2;

        if(spReportType.getSelectedItemPosition() == 1){//speed chart

            xLabel = "Event Time";
            yLabel = "Speed";
            sdf = serverDateFormat1;
        }

        try{

            Context context = getContext();

            JSONArray response = _result.getJSONArray("response");

            long nowInMillis = System.currentTimeMillis();
            long hours = TimeUnit.MILLISECONDS.toHours(nowInMillis);

            ArrayList<Entry> values = new ArrayList<Entry>();

            JSONObject obj;
            Iterator<String> i = response.getJSONObject(0).keys();
            ArrayList<String> properaties = new ArrayList<>();

            while(i.hasNext()) {

                properaties.add(i.next());
            }

            String dt, vl;
            Date dx;
            float f_x, f_y;

            // Entries are added in server order; no sorting is done here.
            for(int k = 0; k < response.length(); k++){

                obj = response.getJSONObject(k);
                dt = obj.getString(xLabel);
                vl = obj.getString(yLabel);

                dx = sdf.parse(dt);

                f_x = dx.getTime();
                f_y = Float.parseFloat(vl);

                Log.d("RBF-C", "adding "+f_x+", "+f_y);

                values.add(new Entry(f_x, f_y));
            }

            LineDataSet set1;

            // create a dataset and give it a type
            set1 = new LineDataSet(values, "Distance Travelled(kms)");
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setColor(ColorTemplate.getHoloBlue());
            set1.setLineWidth(1.5f);
            set1.setFillAlpha(65);
            set1.setFillColor(ColorTemplate.getHoloBlue());
            set1.setHighLightColor(Color.rgb(0, 0, 0));
            set1.setDrawCircleHole(false);
            set1.setDrawValues(false);
            set1.setDrawCircles(true);
            // getContext must be non-null here, so this relies on the fragment still being
            // attached when the response arrives.
            set1.setValueTextColor(ContextCompat.getColor(context, R.color.btn_bg));
            set1.setCircleColor(ContextCompat.getColor(context, R.color.btn_bg));

            // create a data object with the data sets
            LineData data = new LineData(set1);
            data.setValueTextColor(Color.WHITE);
            data.setValueTextSize(9f);

            // set data
            mChart.setData(data);

        }catch (Exception e){

            e.printStackTrace();
        }
    }

    /**
     * JavaScript is enabled so that, after the bundled table_holder.html finishes loading, the
     * response can be passed to its loadInfoInDiv function. The client is replaced on every call,
     * so the callback captures the result of the latest call.
     */
    private void showTabularData(final JSONObject result){

        Log.d("TBL", result.toString());
        table_web_view.getSettings().setJavaScriptEnabled(true);
        table_web_view.loadUrl("file:///android_asset/table_holder.html");
        table_web_view.clearCache(true);
        table_web_view.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // pass the data as a properly escaped JavaScript string literal
                table_web_view.loadUrl("javascript:loadInfoInDiv("+JSONObject.quote(result.toString())+")");
            }
        });
    }

    /**
     * Vehicle spinner positions must line up with Commons.getVehicleIDAtIndex, because getReports
     * and the listener both convert a position into an id through it. Report types come from
     * R.array.report_types, and the first one is selected by default.
     */
    private void setSpinners(){

        //Vehicle Spinner
        ArrayAdapter<String> sp_veh_dataAdapter = new ArrayAdapter<String>(getContext(), R.layout.custom_spinner_item, Commons.getVehicleNames());
        sp_veh_dataAdapter.setDropDownViewResource(R.layout.custom_spinner_item);
        spSelectVehicle.setAdapter(sp_veh_dataAdapter);

        spSelectVehicle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                vehicleId = Commons.getVehicleIDAtIndex(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //ReportType Spinner
        ArrayAdapter<CharSequence> sp_report_types_dataAdapter = ArrayAdapter.createFromResource(getContext(), R.array.report_types,R.layout.custom_spinner_item);
        sp_report_types_dataAdapter.setDropDownViewResource(R.layout.custom_spinner_item);
        spReportType.setAdapter(sp_report_types_dataAdapter);
        spReportType.setSelection(0);
    }

    /**
     * The default range is today from 00:00:01 up to now. Calendar.set leaves the current
     * milliseconds on fromDate.
     */
    private void setFromAndToDate(){

        Calendar cTo = Calendar.getInstance();
        toDate = cTo.getTime();

        Calendar cFrom = Calendar.getInstance();
        cFrom.set(cTo.get(Calendar.YEAR), cTo.get(Calendar.MONTH), cTo.get(Calendar.DAY_OF_MONTH), 0, 0, 1);
        fromDate = cFrom.getTime();

        Commons.setDateTextToButton(txtFromDate, fromDate);
        Commons.setDateTextToButton(txtToDate, toDate);
    }

    private void setDateButtons(){

        // Each date button records which bound it edits, then opens a date picker preset to today.
        // The time picker follows from onDateSet.
        btnFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clickedButon = Commons.DateButtons.from.val();

                Calendar now = Calendar.getInstance();

                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        ReportBaseFragment.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
            }
        });

        btnToDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                clickedButon = Commons.DateButtons.to.val();

                Calendar now = Calendar.getInstance();

                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        ReportBaseFragment.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
            }
        });

        // The default range is set last, after the listeners, so the date labels show a value
        // before any pick.
        setFromAndToDate();
    }
    /**
     * Forwards the uri to the host only while attached, since onDetach clears mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * A host that doesn't implement OnFragmentInteractionListener gets a RuntimeException. The
     * host must also be a DrawerBaseActivity, or the title cast fails.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {

            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        ((DrawerBaseActivity)getActivity()).setActionBarTitle("Reports");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {

        Calendar c = Calendar.getInstance();
        c.set(year, month, day, 0, 0);

        if(clickedButon == Commons.DateButtons.from.val()){

            fromDate = c.getTime();
        }else if (clickedButon == Commons.DateButtons.to.val()){

            toDate = c.getTime();
        }

        TimePickerDialog tpd = TimePickerDialog.newInstance(
                this,
                0,
                0,
                0,
                true
        );
        tpd.show(getActivity().getFragmentManager(), "TimePickerDialog");
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {

        Calendar dt = Calendar.getInstance();
        if(clickedButon == Commons.DateButtons.from.val()){

            dt.setTime(fromDate);
            dt.set(Calendar.HOUR, hourOfDay);
            dt.set(Calendar.MINUTE, minute);

            fromDate = dt.getTime();
            Commons.setDateTextToButton(txtFromDate, fromDate);

        }else if (clickedButon == Commons.DateButtons.to.val()){

            dt.setTime(toDate);
            dt.set(Calendar.HOUR, hourOfDay);
            dt.set(Calendar.MINUTE, minute);

            toDate = dt.getTime();
            Commons.setDateTextToButton(txtToDate, toDate);
        }
    }

}
