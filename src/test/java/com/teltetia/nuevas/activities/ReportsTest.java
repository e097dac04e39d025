/*
 * Checks the reports screen, found as the fragment tagged REPORT_FRAGMENT in the drawer activity,
 * with a day range picked. A speed report loads the table page from assets, then, once the page
 * finishes, a javascript call that carries the report's rows; with no server, Go shows an error
 * toast and hides the loader.
 */
package com.teltetia.nuevas.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import com.teltetia.nuevas.AppHarness;
import com.teltetia.nuevas.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends AppHarness {

    /** The drawer's Reports screen with 2..3 Dec picked. */
    private View open() throws Exception {
        ReportBaseFragment f = (ReportBaseFragment) openDrawer(R.id.nav_reports).getSupportFragmentManager()
                .findFragmentByTag("REPORT_FRAGMENT");
        // Both tests use the same picked range, set before any Go.
        pickRange(f.getView(), f, 2, 3);
        return f.getView();
    }

    @Test
    public void speedReportOfTheChosenVehicleFillsTheTablePage() throws Exception {
        View v = open();
        ((Spinner) v.findViewById(R.id.sp_select_vehicle)).setSelection(1);
        ((Spinner) v.findViewById(R.id.sp_report_type)).setSelection(1);
        v.findViewById(R.id.btn_go).performClick();
        WebView page = v.findViewById(R.id.table_web_view);
        ShadowWebView web = shadowOf(page);
        await(() -> web.getLastLoadedUrl() != null);
        assertEquals("file:///android_asset/table_holder.html", web.getLastLoadedUrl());
        // Robolectric does not finish page loads, so onPageFinished is called by hand to make the
        // fragment send its data.
        web.getWebViewClient().onPageFinished(page, web.getLastLoadedUrl());
        String js = web.getLastLoadedUrl();
        // The last loaded URL is now the javascript call that holds the report, including a
        // record's timestamp.
        assertTrue(js, js.startsWith("javascript:loadInfoInDiv(") && js.contains("2026-12-02T10:20:00"));
        // The rows are JSON inside a string argument, hence the escaped quotes; 71.00 must be
        // present and 48.00 must not, limiting the report to the chosen vehicle.
        assertTrue(js.contains("\\\"Speed\\\":\\\"71.00\\\"") && !js.contains("48.00"));
    }

    @Test
    public void noServerShowsError() throws Exception {
        View v = open();
        noServer();
        v.findViewById(R.id.btn_go).performClick();
        awaitToast("Error connecting to server");
        // The loader is hidden again after the failure.
        assertFalse(v.findViewById(R.id.avi).isShown());
    }
}
