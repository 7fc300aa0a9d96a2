/*
 * Shows a list of uploaded document records from a GetDocumentUpload web service, always filtered
 * by month and optionally by site, approval status and document id. onCreate reads the launching
 * intent and runs exactly one of eight fetch methods, chosen by which of the three filters is
 * non-empty. It also loads the user's sites in a separate request to build a site picker. Each
 * fetch builds a GET URL from edtMonthYear's text and the filter fields, shows a SpotsDialog, and
 * on success clears listStat, refills it from the JSON array and attaches a fresh
 * StatisticsRecyclerViewAdapter that reads listStat directly. Failed requests open a blocking
 * alert, unless the activity is finishing: Retry repeats the same call, Exit goes to DashboardDMS,
 * and other error types lead to LoginActivity.
 */
package com.quavirix.dms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kal.rackmonthpicker.RackMonthPicker;
import com.kal.rackmonthpicker.listener.DateMonthDialogListener;
import com.kal.rackmonthpicker.listener.OnCancelMonthDialogListener;
import com.quavirix.dms.app.MyApplication;
import com.quavirix.dms.pojo.StatInfo;
import com.quavirix.dms.session.SessionManager;

import dmax.dialog.SpotsDialog;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the filter state (the month text, siteIdfromPopup, statusName, DocIdfromPopup) in fields
 * because the fetch methods take no parameters and read these fields as they build each URL. Set
 * the field before calling the fetch method that uses it, and note that Retry buttons rebuild the
 * URL from the same fields.
 */
public class AckStatistics extends AppCompatActivity {
    /**
     * Gets a brand-new adapter after each successful fetch instead of notifying one long-lived
     * adapter of changes.
     */
    private RecyclerView recyclerview_company;
    /**
     * Anchor for the "No Data found." snackbars shown when a response body lacks the
     * GetDocumentUpload key.
     */
    private CoordinatorLayout coordinatorLayout;
    /**
     * Supplies the session map read once in onCreate, and is asked to clearAffinity before the
     * screen hands off on errors that are neither network, server nor timeout failures.
     */
    private SessionManager sessionManager;
    /**
     * Progress indicator for document fetches. showdialog replaces it with a new instance on every
     * call, so hideDialog only ever acts on the most recent one.
     */
    private SpotsDialog spotsDialog;

    /**
     * Log entries from this screen carry CompanySelectionActivity's simple name as their tag, so
     * filter logcat by that name to see the URLs and responses logged below.
     */
    private String TAG = CompanySelectionActivity.class.getSimpleName();
    /**
     * Rows shown by the adapter. Every document response clears it first, so each response
     * replaces the list rather than adding to it.
     */
    private ArrayList<StatInfo> listStat = new ArrayList<>();
    /**
     * Session values from SessionManager. Only the "CompanyId" and "userid" keys are read here. A
     * missing key gives null, which encodeParam turns into the text "null" inside the URL.
     */
    private HashMap<String, String> userDetails = new HashMap<>();
    /**
     * The activity itself. This is why the error handlers can cast it back to Activity to check
     * isFinishing, and why the adapter can inflate rows with it.
     */
    private Context context = this;
    TextView edtMonthYear,edtSiteSelection,toolbar_icon;
    LinearLayout llSite,llMonthAndYear;
    /**
     * Non-cancelable spinner used only around the site-mapping request. It is separate from
     * spotsDialog, which covers the document fetches, so the two requests can overlap without
     * hiding each other's indicator.
     */
    ProgressDialog pd;
    /**
     * Filter values placed into the SiteID, DocId and ApprovalStatus parameters. siteIdfromPopup
     * comes from the intent's siteID extra or from a site picker choice. DocIdfromPopup and
     * statusName come only from the intent.
     */
    String siteIdfromPopup,DocIdfromPopup,statusName;
    /**
     * Names handed to SpinnerDialog. Unlike list_siteId and list_siteName, this list is not
     * cleared when the site mapping is loaded again.
     */
    ArrayList<String> spnSiteItems = new ArrayList<>();
    /**
     * Index of the last site picked in the dialog, written by the picker's click listener.
     */
    int spnSitePosition = 0;
    /**
     * Null until a site-mapping response has been parsed. It is set to null just before each
     * rebuild and recreated once the loop over the sites finishes.
     */
    SpinnerDialog spinnerDialogSite;
    /**
     * Site ids as ints, appended in the same loop and order as the names, so a picker position is
     * used directly as an index into this list.
     */
    private ArrayList<Integer> list_siteId = new ArrayList<>();
    private ArrayList<String> list_siteName= new ArrayList<>();


    /**
     * Binds the views and prepares the site-mapping progress dialog, then starts two independent
     * requests: one document fetch chosen from the intent extras, and the site-mapping load. Their
     * responses can arrive in either order, because each uses its own progress indicator and fills
     * its own lists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below; otherwise each lookup returns
        // null.
        setContentView(R.layout.activity_ackstats);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        // Making the toolbar the action bar is what lets the refresh item from onCreateOptionsMenu
        // appear in it.
        setSupportActionBar(mToolbar);

        sessionManager = new SessionManager(context);
        // Read before any URL is built, because every query takes CompanyId from this map and the
        // site mapping also takes userid.
        userDetails = sessionManager.getSessionDetails();
        recyclerview_company = findViewById(R.id.recyclerview_company);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // A RecyclerView lays out nothing without a layout manager, so the vertical
        // LinearLayoutManager is attached here, before any response sets an adapter.
        recyclerview_company.setLayoutManager(linearLayoutManager);
        coordinatorLayout = findViewById(R.id.coordinateLayoutstats);
        edtMonthYear = findViewById(R.id.edtMonthYear);
        edtSiteSelection = findViewById(R.id.edtSiteSelection);
        llSite = findViewById(R.id.llSite);
        llMonthAndYear = findViewById(R.id.llMonthAndYear);
        // Indeterminate and not cancelable, so the user waits on the site list until its response
        // or error handler dismisses it.
        pd = new ProgressDialog(this,
                R.style.AppTheme_Dark_Dialog);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);
        pd.setIndeterminate(true);

        // This screen reads siteName, siteID, monthYear, statusName and DocId from the launching
        // intent.
        Intent intent = getIntent();
        edtSiteSelection.setText(intent.getStringExtra("siteName"));
        // The month text from the intent is shown as it is, and it becomes the MonthYear parameter
        // of the first fetch, so the caller must pass it in the form the service expects.
        edtMonthYear.setText(intent.getStringExtra("monthYear"));


        // The siteName, statusName and DocId extras must all be present, with an empty string
        // meaning "no filter", because each is read with contentEquals. The eight branches cover
        // every empty and non-empty combination, so exactly one fetch runs. For example, siteName
        // "X", statusName "" and DocId "7" select the site-and-DocId variant. The site's id is
        // read from the separate siteID extra, not from siteName.
        if(intent.getStringExtra("siteName").contentEquals("") && intent.getStringExtra("statusName").contentEquals("") && intent.getStringExtra("DocId").contentEquals("")){
            // Only this branch sets siteIdfromPopup to an empty string. A site query run before
            // any picker choice then sends SiteID empty instead of the text "null".
            siteIdfromPopup = "";
            getDocumentUploadwithOnlyFetchTypeandMonthYear();
        }
        else if(!intent.getStringExtra("siteName").contentEquals("") && intent.getStringExtra("statusName").contentEquals("") && intent.getStringExtra("DocId").contentEquals("")){
            // Site-only filter. The id is stored in the field that the site query, its retries and
            // month picks all read.
            siteIdfromPopup = intent.getStringExtra("siteID");
            getDocumentUploadwithOnlyFetchTypeandMonthYearandSite();
        }
        else if(!intent.getStringExtra("statusName").contentEquals("") && intent.getStringExtra("siteName").contentEquals("") && intent.getStringExtra("DocId").contentEquals("")){
            // statusName is kept in a field because its query's Retry buttons call the method
            // again, and the URL is rebuilt from this field.
            statusName = intent.getStringExtra("statusName");
            getDocumentUploadwithOnlyFetchTypeandMonthYearandStatus();
        }
        else if(!intent.getStringExtra("DocId").contentEquals("") && intent.getStringExtra("siteName").contentEquals("") && intent.getStringExtra("statusName").contentEquals("")){
            // DocIdfromPopup is a field for the same reason: retries of the DocId query rebuild
            // the URL from it.
            DocIdfromPopup = intent.getStringExtra("DocId");
            getDocumentUploadwithOnlyFetchTypeandMonthYearandDocId();
        }
        else if(!intent.getStringExtra("siteName").contentEquals("") && !intent.getStringExtra("statusName").contentEquals("") && intent.getStringExtra("DocId").contentEquals("")){
            // Site plus status. Both fields must be assigned before the call, because the URL is
            // built at once inside it.
            siteIdfromPopup = intent.getStringExtra("siteID");
            statusName = intent.getStringExtra("statusName");
            getDocumentUploadwithOnlyFetchTypeandMonthYearandSiteandStatus();
        }
        else if(!intent.getStringExtra("siteName").contentEquals("") && intent.getStringExtra("statusName").contentEquals("") && !intent.getStringExtra("DocId").contentEquals("")){
            // Site plus DocId. The status stays unset and is sent empty.
            siteIdfromPopup = intent.getStringExtra("siteID");
            DocIdfromPopup = intent.getStringExtra("DocId");
            getDocumentUploadwithOnlyFetchTypeandMonthYearandSiteandDocId();
        }
        else if(intent.getStringExtra("siteName").contentEquals("") && !intent.getStringExtra("statusName").contentEquals("") && !intent.getStringExtra("DocId").contentEquals("")){
            // Status plus DocId without a site. siteIdfromPopup is left untouched, and this
            // variant sends SiteID empty anyway.
            statusName = intent.getStringExtra("statusName");
            DocIdfromPopup = intent.getStringExtra("DocId");
            getDocumentUploadwithOnlyFetchTypeandMonthYearandStatusandDocId();
        }
        else if(!intent.getStringExtra("siteName").contentEquals("") && !intent.getStringExtra("statusName").contentEquals("") && !intent.getStringExtra("DocId").contentEquals("")){
            // All three filters are set, so the query sends SiteID, ApprovalStatus and DocId
            // together.
            siteIdfromPopup = intent.getStringExtra("siteID");
            statusName = intent.getStringExtra("statusName");
            DocIdfromPopup = intent.getStringExtra("DocId");
            getDocumentUploadwithOnlyFetchTypeandMonthYearandSiteandStatusandDocId();
        }


        // Tapping the month field opens a RackMonthPicker in English. A chosen month reloads the
        // list with only the month, or with month and site when a site name is showing. Any status
        // or DocId filter that came from the intent is not applied to these reloads.
        edtMonthYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RackMonthPicker rackMonthPicker = new RackMonthPicker(context);
                rackMonthPicker.setLocale(Locale.ENGLISH)
                        .setPositiveButton(new DateMonthDialogListener() {
                            @Override
                            public void onDateMonth(int month, int startDate, int endDate, int year, String monthLabel) {
                                // The selected month and year are given in monthLabel.
                                if(edtSiteSelection.getText().toString().contentEquals("")){
                                    // Commas are removed from the picker's label before it is
                                    // stored, so a label such as "A, B" becomes "A B" and is sent
                                    // in that form as MonthYear.
                                    edtMonthYear.setText(monthLabel.replace(",", ""));
                                    getDocumentUploadwithOnlyFetchTypeandMonthYear();
                                }
                                else{
                                    // The site branch reuses siteIdfromPopup as it stands, which
                                    // holds either the intent's siteID or the last picker choice.
                                    edtMonthYear.setText(monthLabel.replace(",", ""));
                                    getDocumentUploadwithOnlyFetchTypeandMonthYearandSite();
                                }

                            }
                        })
                        .setNegativeButton(new OnCancelMonthDialogListener() {
                            @Override
                            public void onCancel(AlertDialog dialog) {
                                // Cancel only closes the picker; the month field and the list keep
                                // their current values.
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        edtSiteSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker exists only after GetUserSiteMapping has parsed a response, so this
                // null check turns taps made before then, or after a failed parse, into no-ops.
                if (spinnerDialogSite != null) spinnerDialogSite.showSpinerDialog();
            }
        });

        // Queued after the document fetch without waiting for it. The picker becomes usable
        // whenever this response arrives.
        GetUserSiteMapping();
    }
    /**
     * Inflates the refresh menu. Returning true keeps the menu displayed even if inflation threw;
     * the exception is only printed.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.ackstats_menu, menu);
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Refresh clears the site name and reloads with the month only. Because the month picker
     * checks this text, later month changes also skip the site until one is picked again.
     * siteIdfromPopup keeps its old value.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            edtSiteSelection.setText("");
            getDocumentUploadwithOnlyFetchTypeandMonthYear();
        }
        // Every item, including refresh after it is handled, is also passed to the base class.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Month-only query with the same URL as the MonthYear variant. When the reply lacks the
     * GetDocumentUpload key, it also hides the site and month rows, and its Retry buttons call
     * this method again.
     */
    private void getDocumentUploadwithOnlyFetchType() {

        // ClientId, SiteID, ApprovalStatus and DocId are sent empty. With month text "M Y" and
        // CompanyId "5", the URL ends
        // MonthYear=M+Y&ClientId=&SiteID=&ApprovalStatus=&DocId=&CompanyID=5.
        String url = "https://dms-api.example/billAckAPI/Webservice.asmx/GetDocumentUpload?FetchType=APP&MonthYear="
                +encodeParam(edtMonthYear.getText().toString())
                + "&ClientId=&SiteID=&ApprovalStatus=&DocId=&CompanyID="
                + encodeParam(userDetails.get( "CompanyId"));


        // The indicator is shown before the request is queued, so it covers the whole round trip.
        // The success and error handlers dismiss it.
        showdialog();

        // StringRequest hands the raw body to the listener as text. Both listeners are anonymous
        // inner classes that reach the activity's fields and views directly.
        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // clearing previous lists items
                        listStat.clear();

                        // hideDialog below runs whether or not the body is null, so the spinner
                        // always closes on a successful response.
                        if (response != null) {

                            /*LOGIC FOR SUCCESS PARSING*/
                            if (response.contains("GetDocumentUpload")) {


                                // A body that contains the GetDocumentUpload text but is not valid
                                // JSON throws here. Rows already added stay in listStat and are
                                // shown. For example, if the third object lacks "Remark",
                                // getString throws and only the first two rows appear.
                                try {
                                    JSONObject jsonResponse = new JSONObject(response);

                                    JSONArray jsonArray = jsonResponse
                                            .getJSONArray("GetDocumentUpload");

                                    // An empty array skips the loop, so the list becomes empty
                                    // without showing the snackbar.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject ob = jsonArray.getJSONObject(i);
                                        StatInfo oe;
                                        // All eleven keys are required. getString throws
                                        // JSONException for a missing key, and the Android
                                        // JSONObject turns non-string values into text, so a
                                        // numeric SiteId arrives as, for example, "12".
                                        oe = new StatInfo(ob.getString("SiteName"),
                                                ob.getString("DocumentName"),
                                                ob.getString("ApprovalStatus"),
                                                ob.getString("SiteId"),
                                                ob.getString("ClientId"),
                                                ob.getString("ClientGroupName"),
                                                ob.getString("DocumentId"),
                                                ob.getString("MonthYear"),
                                                ob.getString("UploadType"),
                                                ob.getString("Remark"),
                                                ob.getString("CheckerName")
                                        );

                                        listStat.add(oe);

                                    }
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // A new adapter is attached instead of notifying the old one. It
                                // reads listStat directly, so the list must be filled before this
                                // line runs.
                                StatisticsRecyclerViewAdapter statisticsRecyclerViewAdapter = new StatisticsRecyclerViewAdapter();
                                recyclerview_company.setAdapter(statisticsRecyclerViewAdapter);
                            }
                            else{
                                // Besides the snackbar, this variant hides both filter rows.
                                // Nothing on this screen makes them visible again.
                                Snackbar.make(coordinatorLayout, "No Data found.", Snackbar.LENGTH_SHORT).show();
                                llSite.setVisibility(View.GONE);
                                llMonthAndYear.setVisibility(View.GONE);
                            }

                        }
                        // hiding the progress dialog
                        hideDialog();

                    }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley reports HTTP error statuses as ServerError, including its ClientError
                // subclass for 4xx. It reports missing connectivity as NetworkError, including its
                // NoConnectionError subclass. All of these get the Retry/Exit alert. A 401 or 403
                // arrives as AuthFailureError, and a ParseError also falls through to the last
                // branch.
                if(error instanceof ServerError || error instanceof NetworkError) {
                    // No alert is built once the activity is finishing, because showing a dialog
                    // on a window that is going away can throw.
                    if (!((Activity) context).isFinishing())
                    {
                        try{
                            hideDialog();
                            // Not cancelable, so the user must choose Retry or Exit.
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(com.quavirix.dms.AckStatistics.this);

                            builder1.setCancelable(false);
                            builder1.setTitle("Alert")
                                    .setMessage("Check Network Connection and Try Again.")
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Retry calls this same method again. It rebuilds the
                                            // URL from the current field values and shows a new
                                            // progress dialog.
                                            getDocumentUploadwithOnlyFetchType();
                                        }
                                    })
                                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Exit opens the dashboard and finishes this screen,
                                            // so pressing Back from there does not return here.
                                            Intent i = new Intent(context, DashboardDMS.class);
                                            startActivity(i);
                                            finish();
                                        }
                                    })
                                    .show();

                        }catch(Exception e) {
                            // Any exception while the alert is being built is shown as a long
                            // toast with the exception's text. The timeout and fallback branches
                            // below swallow it instead.
                            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                }else if ( error instanceof TimeoutError) {
                    // A TimeoutError arrives only after the retry policy set below has used up its
                    // attempts.
                    if (!((Activity) context).isFinishing())
                    {
                        try{
                            hideDialog();
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(com.quavirix.dms.AckStatistics.this);

                            builder1.setCancelable(false);
                            builder1.setTitle("Alert")
                                    .setMessage("Request Timeout. Poor Connection.")
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            getDocumentUploadwithOnlyFetchType();
                                        }
                                    })
                                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent i = new Intent(AckStatistics.this,DashboardDMS.class);
                                            startActivity(i);
                                            finish();
                                        }
                                    })
                                    .show();

                        }catch(Exception e){
                        }
                    }
                }else{
                    // Any other VolleyError, such as AuthFailureError or ParseError, shows the
                    // error's text and offers only an Ok button that leads to login.
                    if (!((Activity) context).isFinishing())
                    {
                        try{
                            hideDialog();
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(AckStatistics.this);

                            builder1.setCancelable(false);
                            builder1.setTitle("Alert")
                                    .setMessage(error.toString()+". Please contact Administrator.")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            // clearAffinity runs before LoginActivity starts. This
                                            // activity is not finished here, so it stays under the
                                            // login screen in the task.
                                            sessionManager.clearAffinity();
                                            Intent Login = new Intent(AckStatistics.this, LoginActivity.class);
                                            startActivity(Login);
                                        }
                                    })
                                    .show();

                        }catch(Exception e){
                        }
                    }
                }
            }
        });

        // The first attempt times out after 10000 ms and there is one retry with multiplier 1.0.
        // Volley grows the timeout by timeout times multiplier, so the retry waits 20000 ms and a
        // TimeoutError surfaces after roughly 30 s.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Default query. It runs on first open with no filters, from the refresh item, and from month
     * picks while no site name is showing. It sends values only for MonthYear and CompanyID, and
     * logs both the URL and the raw response.
     */
    private void getDocumentUploadwithOnlyFetchTypeandMonthYear() {

    String url = "https://dms-api.example/billAckAPI/Webservice.asmx/GetDocumentUpload?FetchType=APP&MonthYear="
            +encodeParam(edtMonthYear.getText().toString())+ "&ClientId=&SiteID=&ApprovalStatus=&DocId=&CompanyID="
            + encodeParam(userDetails.get( "CompanyId"));

        // The logged URL shows the encoded month and CompanyId, which lets a blank list be matched
        // to the exact query that was sent.
        Log.d(TAG, "URL OnlyFetchTypeandMonthYear :" + url);

        showdialog();

        StringRequest strReq = new StringRequest(Request.Method.GET, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // clearing previous lists items
                    listStat.clear();
                    // The raw body is logged before parsing, so a malformed reply can be inspected
                    // even when the JSON parse fails.
                    Log.d(TAG, "RES OnlyFetchTypeandMonthYear :" + response);

                    if (response != null) {

                        /*LOGIC FOR SUCCESS PARSING*/
                        if (response.contains("GetDocumentUpload")) {

                            try {
                                JSONObject jsonResponse = new JSONObject(response);

                                // The value under GetDocumentUpload must be an array. Any other
                                // type makes getJSONArray throw, which leaves listStat empty, and
                                // the new adapter still shows an empty list.
                                JSONArray jsonArray = jsonResponse
                                        .getJSONArray("GetDocumentUpload");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject ob = jsonArray.getJSONObject(i);
                                    StatInfo oe;
                                    oe = new StatInfo(ob.getString("SiteName"),
                                            ob.getString("DocumentName"),
                                            ob.getString("ApprovalStatus"),
                                            ob.getString("SiteId"),
                                            ob.getString("ClientId"),
                                            ob.getString("ClientGroupName"),
                                            ob.getString("DocumentId"),
                                            ob.getString("MonthYear"),
                                            ob.getString("UploadType"),
                                            ob.getString("Remark"),
                                            ob.getString("CheckerName")
                                            );

                                    listStat.add(oe);

                                }
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The adapter is swapped in even when the array was empty. That case
                            // shows an empty list without the snackbar, unlike a body missing the
                            // key.
                            StatisticsRecyclerViewAdapter statisticsRecyclerViewAdapter = new StatisticsRecyclerViewAdapter();
                            recyclerview_company.setAdapter(statisticsRecyclerViewAdapter);
                        }
                        else{
                            // Only a body that does not contain the GetDocumentUpload text reaches
                            // here. listStat was already cleared above, and no new adapter is
                            // attached in this branch.
                            Snackbar.make(coordinatorLayout, "No Data found.", Snackbar.LENGTH_SHORT).show();
                        }

                    }
                    // hiding the progress dialog
                    hideDialog();

                }
            }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if(error instanceof ServerError || error instanceof NetworkError) {
                if (!((Activity) context).isFinishing())
                {
                    try{
                        // hideDialog runs inside the try, before the alert is built, so the
                        // spinner goes away even if building the alert then throws.
                        hideDialog();
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(AckStatistics.this);

                        builder1.setCancelable(false);
                        builder1.setTitle("Alert")
                                .setMessage("Check Network Connection and Try Again.")
                                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Retry queues a fresh request built from the fields; the
                                        // failed request object is not reused.
                                        getDocumentUploadwithOnlyFetchTypeandMonthYear();
                                    }
                                })
                                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The Exit intent is built from context here and from
                                        // AckStatistics.this in the timeout branch. Both refer to
                                        // this activity.
                                        Intent i = new Intent(context, DashboardDMS.class);
                                        startActivity(i);
                                        finish();
                                    }
                                })
                                .show();

                    }catch(Exception e) {
                        Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }else if ( error instanceof TimeoutError) {
                if (!((Activity) context).isFinishing())
                {
                    try{
                        hideDialog();
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(AckStatistics.this);

                        builder1.setCancelable(false);
                        builder1.setTitle("Alert")
                                .setMessage("Request Timeout. Poor Connection.")
                                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                    public void onClick(DialogInterface dialog, int id) {
                                        getDocumentUploadwithOnlyFetchTypeandMonthYear();
                                    }
                                })
                                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent i = new Intent(AckStatistics.this,DashboardDMS.class);
                                        startActivity(i);
                                        finish();
                                    }
                                })
                                .show();

                    }catch(Exception e){
                    }
                }
            }else{
                // When the activity is already finishing, this branch neither hides the spinner
                // nor shows an alert.
                if (!((Activity) context).isFinishing())
                {
                    try{
                        hideDialog();
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(AckStatistics.this);

                        builder1.setCancelable(false);
                        builder1.setTitle("Alert")
                                .setMessage(error.toString()+". Please contact Administrator.")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                    public void onClick(DialogInterface dialog, int id) {
                                        // GetUserSiteMapping's equivalent branch calls
                                        // finishAffinity instead. This one only starts
                                        // LoginActivity, leaving this activity running beneath it.
                                        sessionManager.clearAffinity();
                                        Intent Login = new Intent(AckStatistics.this, LoginActivity.class);
                                        startActivity(Login);
                                    }
                                })
                                .show();

                    }catch(Exception e){
                    }
                }
            }
        }
    });

    // This is the same 10 s, one-retry policy used by every document query in this class, so all
    // variants time out on the same schedule.
    strReq.setRetryPolicy(new DefaultRetryPolicy(
            10000,
            1,
            1.0f));

    // Adding request to request queue
    MyApplication.getInstance().addToRequestQueue(strReq);
}

    /**
     * Adds siteIdfromPopup as SiteID. It is called from onCreate for a site-only intent, by month
     * picks while a site name is showing, and by each site picker choice. For example,
     * siteIdfromPopup "12" puts SiteID=12 into the URL; if the field is still null, encodeParam
     * sends the text "null".
     */
    private void getDocumentUploadwithOnlyFetchTypeandMonthYearandSite() {

        // ClientId, ApprovalStatus and DocId stay empty, so a status or DocId filter from the
        // intent is not sent by this variant.
        String url = "https://dms-api.example/billAckAPI/Webservice.asmx/GetDocumentUpload?FetchType=APP&MonthYear="
                +encodeParam(edtMonthYear.getText().toString()) + "&ClientId=&SiteID="+encodeParam(siteIdfromPopup)+"&ApprovalStatus=&DocId="
                + "&CompanyID=" + encodeParam(userDetails.get( "CompanyId"));


        showdialog();

        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // clearing previous lists items
                        listStat.clear();

                        if (response != null) {

                            /*LOGIC FOR SUCCESS PARSING*/
                            if (response.contains("GetDocumentUpload")) {


                                try {
                                    JSONObject jsonResponse = new JSONObject(response);

                                    JSONArray jsonArray = jsonResponse
                                            .getJSONArray("GetDocumentUpload");

                                    // Rows are appended in the order of the reply. Nothing here
                                    // sorts or de-duplicates them, so the list shows exactly what
                                    // the service sent.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject ob = jsonArray.getJSONObject(i);
                                        StatInfo oe;
                                        oe = new StatInfo(ob.getString("SiteName"),
                                                ob.getString("DocumentName"),
                                                ob.getString("ApprovalStatus"),
                                                ob.getString("SiteId"),
                                                ob.getString("ClientId"),
                                                ob.getString("ClientGroupName"),
                                                ob.getString("DocumentId"),
                                                ob.getString("MonthYear"),
                                                ob.getString("UploadType"),
                                                ob.getString("Remark"),
                                                ob.getString("CheckerName")
                                        );
                                        listStat.add(oe);

                                    }
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                StatisticsRecyclerViewAdapter statisticsRecyclerViewAdapter = new StatisticsRecyclerViewAdapter();
                                recyclerview_company.setAdapter(statisticsRecyclerViewAdapter);
                            }
                            else{
                                // The previous adapter stays attached in this branch, while
                                // listStat was cleared at the top of the listener.
                                Snackbar.make(coordinatorLayout, "No Data found.", Snackbar.LENGTH_SHORT).show();
                            }

                        }
                        // hiding the progress dialog
                        hideDialog();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error handling matches the month-only query. Only the Retry target differs: it
                // calls this site query again with the current siteIdfromPopup.
                if(error instanceof ServerError || error instanceof NetworkError) {
                    if (!((Activity) context).isFinishing())
                    {
                        try{
                            hideDialog();
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(AckStatistics.this);

                            builder1.setCancelable(false);
                            builder1.setTitle("Alert")
                                    .setMessage("Check Network Connection and Try Again.")
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            getDocumentUploadwithOnlyFetchTypeandMonthYearandSite();
                                        }
                                    })
                                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent i = new Intent(context, DashboardDMS.class);
                                            startActivity(i);
                                            finish();
                                        }
                                    })
                                    .show();

                        }catch(Exception e) {
                            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                }else if ( error instanceof TimeoutError) {
                    if (!((Activity) context).isFinishing())
                    {
                        try{
                            hideDialog();
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(AckStatistics.this);

                            builder1.setCancelable(false);
                            builder1.setTitle("Alert")
                                    .setMessage("Request Timeout. Poor Connection.")
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            getDocumentUploadwithOnlyFetchTypeandMonthYearandSite();
                                        }
                                    })
                                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent i = new Intent(AckStatistics.this,DashboardDMS.class);
                                            startActivity(i);
                                            finish();
                                        }
                                    })
                                    .show();

                        }catch(Exception e){
                        }
                    }
                }else{
                    if (!((Activity) context).isFinishing())
                    {
                        try{
                            hideDialog();
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(AckStatistics.this);

                            builder1.setCancelable(false);
                            builder1.setTitle("Alert")
                                    .setMessage(error.toString()+". Please contact Administrator.")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            sessionManager.clearAffinity();
                                            Intent Login = new Intent(AckStatistics.this, LoginActivity.class);
                                            startActivity(Login);
                                        }
                                    })
                                    .show();

                        }catch(Exception e){
                        }
                    }
                }
            }
        });

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Sends statusName as ApprovalStatus; for example, "Reject" becomes ApprovalStatus=Reject. It
     * is reached only from onCreate and from its own Retry buttons.
     */
    private void getDocumentUploadwithOnlyFetchTypeandMonthYearandStatus() {

        // SiteID and DocId are sent empty here, even if the site picker has since set
        // siteIdfromPopup.
        String url = "https://dms-api.example/billAckAPI/Webservice.asmx/GetDocumentUpload?FetchType=APP&MonthYear="
                +encodeParam(edtMonthYear.getText().toString()) + "&ClientId=&SiteID=&ApprovalStatus="+encodeParam(statusName)+"&DocId="
                + "&CompanyID=" + encodeParam(userDetails.get( "CompanyId"));


        showdialog();

        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // clearing previous lists items
                        listStat.clear();

                        if (response != null) {

                            /*LOGIC FOR SUCCESS PARSING*/
                            if (response.contains("GetDocumentUpload")) {


                                try {
                                    JSONObject jsonResponse = new JSONObject(response);

                                    JSONArray jsonArray = jsonResponse
                                            .getJSONArray("GetDocumentUpload");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject ob = jsonArray.getJSONObject(i);
                                        StatInfo oe;
                                        oe = new StatInfo(ob.getString("SiteName"),
                                                ob.getString("DocumentName"),
                                                ob.getString("ApprovalStatus"),
                                                ob.getString("SiteId"),
                                                ob.getString("ClientId"),
                                                ob.getString("ClientGroupName"),
                                                ob.getString("DocumentId"),
                                                ob.getString("MonthYear"),
                                                ob.getString("UploadType"),
                                                ob.getString("Remark"),
                                                ob.getString("CheckerName")
                                        );
                                        // Each row is added after its StatInfo is fully built, so
                                        // a row whose keys are incomplete never enters the list.
                                        listStat.add(oe);

                                    }
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // The rows from a status query go through the same adapter. Its
                                // "Reject" check on getColumn3 decides whether the reason and
                                // rejecter lines appear.
                                StatisticsRecyclerViewAdapter statisticsRecyclerViewAdapter = new StatisticsRecyclerViewAdapter();
                                recyclerview_company.setAdapter(statisticsRecyclerViewAdapter);
                            }
                            else{
                                Snackbar.make(coordinatorLayout, "No Data found.", Snackbar.LENGTH_SHORT).show();
                            }

                        }
                        // hiding the progress dialog
                        hideDialog();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error instanceof ServerError || error instanceof NetworkError) {
                    if (!((Activity) context).isFinishing())
                    {
                        try{
                            hideDialog();
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(AckStatistics.this);

                            builder1.setCancelable(false);
                            builder1.setTitle("Alert")
                                    .setMessage("Check Network Connection and Try Again.")
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            // A retry resends the same statusName, because nothing
                                            // on this screen changes it after onCreate.
                                            getDocumentUploadwithOnlyFetchTypeandMonthYearandStatus();
                                        }
                                    })
                                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent i = new Intent(context, DashboardDMS.class);
                                            startActivity(i);
                                            finish();
                                        }
                                    })
                                    .show();

                        }catch(Exception e) {
                            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                }else if ( error instanceof TimeoutError) {
                    if (!((Activity) context).isFinishing())
                    {
                        try{
                            hideDialog();
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(AckStatistics.this);

                            builder1.setCancelable(false);
                            builder1.setTitle("Alert")
                                    .setMessage("Request Timeout. Poor Connection.")
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            getDocumentUploadwithOnlyFetchTypeandMonthYearandStatus();
                                        }
                                    })
                                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent i = new Intent(AckStatistics.this,DashboardDMS.class);
                                            startActivity(i);
                                            finish();
                                        }
                                    })
                                    .show();

                        }catch(Exception e){
                        }
                    }
                }else{
                    if (!((Activity) context).isFinishing())
                    {
                        try{
                            hideDialog();
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(AckStatistics.this);

                            builder1.setCancelable(false);
                            builder1.setTitle("Alert")
                                    .setMessage(error.toString()+". Please contact Administrator.")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            sessionManager.clearAffinity();
                                            Intent Login = new Intent(AckStatistics.this, LoginActivity.class);
                                            startActivity(Login);
                                        }
                                    })
                                    .show();

                        }catch(Exception e){
                        }
                    }
                }
            }
        });

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Sends DocIdfromPopup as DocId. The document id comes only from the intent and is never taken
     * from the list rows.
     */
    private void getDocumentUploadwithOnlyFetchTypeandMonthYearandDocId() {

        // With DocId "7", the URL contains ApprovalStatus=&DocId=7&CompanyID= followed by the
        // encoded company id, while ClientId and SiteID stay empty.
        String url = "https://dms-api.example/billAckAPI/Webservice.asmx/GetDocumentUpload?FetchType=APP&MonthYear="
                +encodeParam(edtMonthYear.getText().toString()) + "&ClientId=&SiteID=&ApprovalStatus=&DocId="+encodeParam(DocIdfromPopup)+"&CompanyID="
                + encodeParam(userDetails.get( "CompanyId"));


        showdialog();

        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // clearing previous lists items
                        listStat.clear();

                        if (response != null) {

                            /*LOGIC FOR SUCCESS PARSING*/
                            if (response.contains("GetDocumentUpload")) {


                                try {
                                    // The body is parsed as one JSON object, so a top-level array
                                    // or plain text reply throws here and the list stays empty.
                                    JSONObject jsonResponse = new JSONObject(response);

                                    JSONArray jsonArray = jsonResponse
                                            .getJSONArray("GetDocumentUpload");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject ob = jsonArray.getJSONObject(i);
                                        StatInfo oe;
                                        oe = new StatInfo(ob.getString("SiteName"),
                                                ob.getString("DocumentName"),
                                                ob.getString("ApprovalStatus"),
                                                ob.getString("SiteId"),
                                                ob.getString("ClientId"),
                                                ob.getString("ClientGroupName"),
                                                ob.getString("DocumentId"),
                                                ob.getString("MonthYear"),
                                                ob.getString("UploadType"),
                                                ob.getString("Remark"),
                                                ob.getString("CheckerName")
                                        );
                                        listStat.add(oe);

                                    }
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                StatisticsRecyclerViewAdapter statisticsRecyclerViewAdapter = new StatisticsRecyclerViewAdapter();
                                recyclerview_company.setAdapter(statisticsRecyclerViewAdapter);
                            }
                            else{
                                Snackbar.make(coordinatorLayout, "No Data found.", Snackbar.LENGTH_SHORT).show();
                            }

                        }
                        // hiding the progress dialog
                        hideDialog();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error instanceof ServerError || error instanceof NetworkError) {
                    if (!((Activity) context).isFinishing())
                    {
                        try{
                            hideDialog();
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(AckStatistics.this);

                            builder1.setCancelable(false);
                            builder1.setTitle("Alert")
                                    .setMessage("Check Network Connection and Try Again.")
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Retry reuses DocIdfromPopup as it was set in
                                            // onCreate.
                                            getDocumentUploadwithOnlyFetchTypeandMonthYearandDocId();
                                        }
                                    })
                                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent i = new Intent(context, DashboardDMS.class);
                                            startActivity(i);
                                            finish();
                                        }
                                    })
                                    .show();

                        }catch(Exception e) {
                            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                }else if ( error instanceof TimeoutError) {
                    if (!((Activity) context).isFinishing())
                    {
                        try{
                            hideDialog();
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(AckStatistics.this);

                            builder1.setCancelable(false);
                            builder1.setTitle("Alert")
                                    .setMessage("Request Timeout. Poor Connection.")
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            getDocumentUploadwithOnlyFetchTypeandMonthYearandDocId();
                                        }
                                    })
                                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent i = new Intent(AckStatistics.this,DashboardDMS.class);
                                            startActivity(i);
                                            finish();
                                        }
                                    })
                                    .show();

                        }catch(Exception e){
                        }
                    }
                }else{
                    if (!((Activity) context).isFinishing())
                    {
                        try{
                            hideDialog();
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(AckStatistics.this);

                            builder1.setCancelable(false);
                            builder1.setTitle("Alert")
                                    .setMessage(error.toString()+". Please contact Administrator.")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            sessionManager.clearAffinity();
                                            Intent Login = new Intent(AckStatistics.this, LoginActivity.class);
                                            startActivity(Login);
                                        }
                                    })
                                    .show();

                        }catch(Exception e){
                        }
                    }
                }
            }
        });

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Combines SiteID and ApprovalStatus. It is reached from onCreate when siteName and statusName
     * are non-empty and DocId is empty. A later site pick switches to the site-only query, which
     * drops the status filter.
     */
    private void getDocumentUploadwithOnlyFetchTypeandMonthYearandSiteandStatus() {

        // Each value is URL-encoded separately, so a value containing '&' cannot split into
        // another parameter. For example, "a&b" is sent as a%26b.
        String url = "https://dms-api.example/billAckAPI/Webservice.asmx/GetDocumentUpload?FetchType=APP&MonthYear="
                +encodeParam(edtMonthYear.getText().toString()) + "&ClientId=&SiteID="+encodeParam(siteIdfromPopup)+"&ApprovalStatus="+encodeParam(statusName)+"&DocId=&CompanyID="
                + encodeParam(userDetails.get( "CompanyId"));


        showdialog();

        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // clearing previous lists items
                        listStat.clear();

                        if (response != null) {

                            /*LOGIC FOR SUCCESS PARSING*/
                            if (response.contains("GetDocumentUpload")) {


                                try {
                                    JSONObject jsonResponse = new JSONObject(response);

                                    JSONArray jsonArray = jsonResponse
                                            .getJSONArray("GetDocumentUpload");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject ob = jsonArray.getJSONObject(i);
                                        StatInfo oe;
                                        oe = new StatInfo(ob.getString("SiteName"),
                                                ob.getString("DocumentName"),
                                                ob.getString("ApprovalStatus"),
                                                ob.getString("SiteId"),
                                                ob.getString("ClientId"),
                                                ob.getString("ClientGroupName"),
                                                ob.getString("DocumentId"),
                                                ob.getString("MonthYear"),
                                                ob.getString("UploadType"),
                                                ob.getString("Remark"),
                                                ob.getString("CheckerName")
                                        );
                                        listStat.add(oe);

                                    }
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                StatisticsRecyclerViewAdapter statisticsRecyclerViewAdapter = new StatisticsRecyclerViewAdapter();
                                // The adapter reads rows by position from listStat at bind time,
                                // so the list must not be changed after this without attaching a
                                // new adapter.
                                recyclerview_company.setAdapter(statisticsRecyclerViewAdapter);
                            }
                            else{
                                Snackbar.make(coordinatorLayout, "No Data found.", Snackbar.LENGTH_SHORT).show();
                            }

                        }
                        // hiding the progress dialog
                        hideDialog();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error instanceof ServerError || error instanceof NetworkError) {
                    if (!((Activity) context).isFinishing())
                    {
                        try{
                            hideDialog();
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(AckStatistics.this);

                            builder1.setCancelable(false);
                            builder1.setTitle("Alert")
                                    .setMessage("Check Network Connection and Try Again.")
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Retry keeps both the site and the status filter,
                                            // because it reads the same two fields.
                                            getDocumentUploadwithOnlyFetchTypeandMonthYearandSiteandStatus();
                                        }
                                    })
                                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent i = new Intent(context, DashboardDMS.class);
                                            startActivity(i);
                                            finish();
                                        }
                                    })
                                    .show();

                        }catch(Exception e) {
                            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                }else if ( error instanceof TimeoutError) {
                    if (!((Activity) context).isFinishing())
                    {
                        try{
                            hideDialog();
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(AckStatistics.this);

                            builder1.setCancelable(false);
                            builder1.setTitle("Alert")
                                    .setMessage("Request Timeout. Poor Connection.")
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            getDocumentUploadwithOnlyFetchTypeandMonthYearandSiteandStatus();
                                        }
                                    })
                                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent i = new Intent(AckStatistics.this,DashboardDMS.class);
                                            startActivity(i);
                                            finish();
                                        }
                                    })
                                    .show();

                        }catch(Exception e){
                        }
                    }
                }else{
                    if (!((Activity) context).isFinishing())
                    {
                        try{
                            hideDialog();
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(AckStatistics.this);

                            builder1.setCancelable(false);
                            builder1.setTitle("Alert")
                                    .setMessage(error.toString()+". Please contact Administrator.")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            sessionManager.clearAffinity();
                                            Intent Login = new Intent(AckStatistics.this, LoginActivity.class);
                                            startActivity(Login);
                                        }
                                    })
                                    .show();

                        }catch(Exception e){
                        }
                    }
                }
            }
        });

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Combines SiteID and DocId and leaves ApprovalStatus empty. It is reached only from onCreate
     * and from its own Retry buttons.
     */
    private void getDocumentUploadwithOnlyFetchTypeandMonthYearandSiteandDocId() {

        // With siteIdfromPopup "12" and DocIdfromPopup "7", the URL contains
        // SiteID=12&ApprovalStatus=&DocId=7.
        String url = "https://dms-api.example/billAckAPI/Webservice.asmx/GetDocumentUpload?FetchType=APP&MonthYear="
                +encodeParam(edtMonthYear.getText().toString()) + "&ClientId=&SiteID="+encodeParam(siteIdfromPopup)+"&ApprovalStatus=&DocId="+encodeParam(DocIdfromPopup)+"&CompanyID="
                + encodeParam(userDetails.get( "CompanyId"));


        showdialog();

        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // clearing previous lists items
                        listStat.clear();

                        if (response != null) {

                            /*LOGIC FOR SUCCESS PARSING*/
                            if (response.contains("GetDocumentUpload")) {


                                try {
                                    JSONObject jsonResponse = new JSONObject(response);

                                    JSONArray jsonArray = jsonResponse
                                            .getJSONArray("GetDocumentUpload");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject ob = jsonArray.getJSONObject(i);
                                        StatInfo oe;
                                        oe = new StatInfo(ob.getString("SiteName"),
                                                ob.getString("DocumentName"),
                                                ob.getString("ApprovalStatus"),
                                                ob.getString("SiteId"),
                                                ob.getString("ClientId"),
                                                ob.getString("ClientGroupName"),
                                                ob.getString("DocumentId"),
                                                ob.getString("MonthYear"),
                                                ob.getString("UploadType"),
                                                ob.getString("Remark"),
                                                ob.getString("CheckerName")
                                        );
                                        listStat.add(oe);

                                    }
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                StatisticsRecyclerViewAdapter statisticsRecyclerViewAdapter = new StatisticsRecyclerViewAdapter();
                                recyclerview_company.setAdapter(statisticsRecyclerViewAdapter);
                            }
                            else{
                                // The snackbar is short and is shown over the current list rather
                                // than replacing it.
                                Snackbar.make(coordinatorLayout, "No Data found.", Snackbar.LENGTH_SHORT).show();
                            }

                        }
                        // hiding the progress dialog
                        hideDialog();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error instanceof ServerError || error instanceof NetworkError) {
                    if (!((Activity) context).isFinishing())
                    {
                        try{
                            hideDialog();
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(AckStatistics.this);

                            builder1.setCancelable(false);
                            builder1.setTitle("Alert")
                                    .setMessage("Check Network Connection and Try Again.")
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Retry resends both the site and the DocId filter
                                            // from their fields.
                                            getDocumentUploadwithOnlyFetchTypeandMonthYearandSiteandDocId();
                                        }
                                    })
                                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent i = new Intent(context, DashboardDMS.class);
                                            startActivity(i);
                                            finish();
                                        }
                                    })
                                    .show();

                        }catch(Exception e) {
                            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                }else if ( error instanceof TimeoutError) {
                    if (!((Activity) context).isFinishing())
                    {
                        try{
                            hideDialog();
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(AckStatistics.this);

                            builder1.setCancelable(false);
                            builder1.setTitle("Alert")
                                    .setMessage("Request Timeout. Poor Connection.")
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            getDocumentUploadwithOnlyFetchTypeandMonthYearandSiteandDocId();
                                        }
                                    })
                                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent i = new Intent(AckStatistics.this,DashboardDMS.class);
                                            startActivity(i);
                                            finish();
                                        }
                                    })
                                    .show();

                        }catch(Exception e){
                        }
                    }
                }else{
                    if (!((Activity) context).isFinishing())
                    {
                        try{
                            hideDialog();
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(AckStatistics.this);

                            builder1.setCancelable(false);
                            builder1.setTitle("Alert")
                                    .setMessage(error.toString()+". Please contact Administrator.")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            sessionManager.clearAffinity();
                                            Intent Login = new Intent(AckStatistics.this, LoginActivity.class);
                                            startActivity(Login);
                                        }
                                    })
                                    .show();

                        }catch(Exception e){
                        }
                    }
                }
            }
        });

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Combines ApprovalStatus and DocId without a site. It is reached only from onCreate and from
     * its own Retry buttons.
     */
    private void getDocumentUploadwithOnlyFetchTypeandMonthYearandStatusandDocId() {

        // With statusName "Reject" and DocIdfromPopup "7", the URL contains
        // SiteID=&ApprovalStatus=Reject&DocId=7.
        String url = "https://dms-api.example/billAckAPI/Webservice.asmx/GetDocumentUpload?FetchType=APP&MonthYear="
                +encodeParam(edtMonthYear.getText().toString()) + "&ClientId=&SiteID=&ApprovalStatus="+encodeParam(statusName)+"&DocId="+encodeParam(DocIdfromPopup)+"&CompanyID="
                + encodeParam(userDetails.get( "CompanyId"));


        showdialog();

        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // clearing previous lists items
                        listStat.clear();

                        if (response != null) {

                            /*LOGIC FOR SUCCESS PARSING*/
                            if (response.contains("GetDocumentUpload")) {


                                try {
                                    JSONObject jsonResponse = new JSONObject(response);

                                    JSONArray jsonArray = jsonResponse
                                            .getJSONArray("GetDocumentUpload");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject ob = jsonArray.getJSONObject(i);
                                        StatInfo oe;
                                        oe = new StatInfo(ob.getString("SiteName"),
                                                ob.getString("DocumentName"),
                                                ob.getString("ApprovalStatus"),
                                                ob.getString("SiteId"),
                                                ob.getString("ClientId"),
                                                ob.getString("ClientGroupName"),
                                                ob.getString("DocumentId"),
                                                ob.getString("MonthYear"),
                                                ob.getString("UploadType"),
                                                ob.getString("Remark"),
                                                ob.getString("CheckerName")
                                        );
                                        listStat.add(oe);

                                    }
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                StatisticsRecyclerViewAdapter statisticsRecyclerViewAdapter = new StatisticsRecyclerViewAdapter();
                                recyclerview_company.setAdapter(statisticsRecyclerViewAdapter);
                            }
                            else{
                                Snackbar.make(coordinatorLayout, "No Data found.", Snackbar.LENGTH_SHORT).show();
                            }

                        }
                        // hiding the progress dialog
                        hideDialog();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error instanceof ServerError || error instanceof NetworkError) {
                    if (!((Activity) context).isFinishing())
                    {
                        try{
                            hideDialog();
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(AckStatistics.this);

                            builder1.setCancelable(false);
                            builder1.setTitle("Alert")
                                    .setMessage("Check Network Connection and Try Again.")
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Retry resends both the status and the DocId filter
                                            // from their fields.
                                            getDocumentUploadwithOnlyFetchTypeandMonthYearandStatusandDocId();
                                        }
                                    })
                                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent i = new Intent(context, DashboardDMS.class);
                                            startActivity(i);
                                            finish();
                                        }
                                    })
                                    .show();

                        }catch(Exception e) {
                            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                }else if ( error instanceof TimeoutError) {
                    if (!((Activity) context).isFinishing())
                    {
                        try{
                            hideDialog();
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(AckStatistics.this);

                            builder1.setCancelable(false);
                            builder1.setTitle("Alert")
                                    .setMessage("Request Timeout. Poor Connection.")
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            getDocumentUploadwithOnlyFetchTypeandMonthYearandStatusandDocId();
                                        }
                                    })
                                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent i = new Intent(AckStatistics.this,DashboardDMS.class);
                                            startActivity(i);
                                            finish();
                                        }
                                    })
                                    .show();

                        }catch(Exception e){
                        }
                    }
                }else{
                    if (!((Activity) context).isFinishing())
                    {
                        try{
                            hideDialog();
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(AckStatistics.this);

                            builder1.setCancelable(false);
                            builder1.setTitle("Alert")
                                    .setMessage(error.toString()+". Please contact Administrator.")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            sessionManager.clearAffinity();
                                            Intent Login = new Intent(AckStatistics.this, LoginActivity.class);
                                            startActivity(Login);
                                        }
                                    })
                                    .show();

                        }catch(Exception e){
                        }
                    }
                }
            }
        });

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Sends all three filters together. It is reached only when the intent's siteName, statusName
     * and DocId are all non-empty, and from its own Retry buttons.
     */
    private void getDocumentUploadwithOnlyFetchTypeandMonthYearandSiteandStatusandDocId() {

        // With site "12", status "Reject" and DocId "7", the URL contains
        // SiteID=12&ApprovalStatus=Reject&DocId=7, with ClientId still empty.
        String url = "https://dms-api.example/billAckAPI/Webservice.asmx/GetDocumentUpload?FetchType=APP&MonthYear="
                +encodeParam(edtMonthYear.getText().toString()) + "&ClientId=&SiteID="+encodeParam(siteIdfromPopup)+"&ApprovalStatus="+encodeParam(statusName)+"&DocId="+encodeParam(DocIdfromPopup)+"&CompanyID="
                + encodeParam(userDetails.get( "CompanyId"));


        showdialog();

        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // clearing previous lists items
                        listStat.clear();

                        if (response != null) {

                            /*LOGIC FOR SUCCESS PARSING*/
                            if (response.contains("GetDocumentUpload")) {


                                try {
                                    JSONObject jsonResponse = new JSONObject(response);

                                    JSONArray jsonArray = jsonResponse
                                            .getJSONArray("GetDocumentUpload");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject ob = jsonArray.getJSONObject(i);
                                        StatInfo oe;
                                        oe = new StatInfo(ob.getString("SiteName"),
                                                ob.getString("DocumentName"),
                                                ob.getString("ApprovalStatus"),
                                                ob.getString("SiteId"),
                                                ob.getString("ClientId"),
                                                ob.getString("ClientGroupName"),
                                                ob.getString("DocumentId"),
                                                ob.getString("MonthYear"),
                                                ob.getString("UploadType"),
                                                ob.getString("Remark"),
                                                ob.getString("CheckerName")
                                        );
                                        listStat.add(oe);

                                    }
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                StatisticsRecyclerViewAdapter statisticsRecyclerViewAdapter = new StatisticsRecyclerViewAdapter();
                                recyclerview_company.setAdapter(statisticsRecyclerViewAdapter);
                            }
                            else{
                                Snackbar.make(coordinatorLayout, "No Data found.", Snackbar.LENGTH_SHORT).show();
                            }

                        }
                        // hiding the progress dialog
                        hideDialog();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error instanceof ServerError || error instanceof NetworkError) {
                    if (!((Activity) context).isFinishing())
                    {
                        try{
                            hideDialog();
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(AckStatistics.this);

                            builder1.setCancelable(false);
                            builder1.setTitle("Alert")
                                    .setMessage("Check Network Connection and Try Again.")
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Retry resends all three filters as they stand in
                                            // their fields.
                                            getDocumentUploadwithOnlyFetchTypeandMonthYearandSiteandStatusandDocId();
                                        }
                                    })
                                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent i = new Intent(context, DashboardDMS.class);
                                            startActivity(i);
                                            finish();
                                        }
                                    })
                                    .show();

                        }catch(Exception e) {
                            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                }else if ( error instanceof TimeoutError) {
                    if (!((Activity) context).isFinishing())
                    {
                        try{
                            hideDialog();
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(AckStatistics.this);

                            builder1.setCancelable(false);
                            builder1.setTitle("Alert")
                                    .setMessage("Request Timeout. Poor Connection.")
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            getDocumentUploadwithOnlyFetchTypeandMonthYearandSiteandStatusandDocId();
                                        }
                                    })
                                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent i = new Intent(AckStatistics.this,DashboardDMS.class);
                                            startActivity(i);
                                            finish();
                                        }
                                    })
                                    .show();

                        }catch(Exception e){
                        }
                    }
                }else{
                    if (!((Activity) context).isFinishing())
                    {
                        try{
                            hideDialog();
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(AckStatistics.this);

                            builder1.setCancelable(false);
                            builder1.setTitle("Alert")
                                    .setMessage(error.toString()+". Please contact Administrator.")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            // This branch clears the session's affinity and opens
                                            // login; it does not finish this screen.
                                            sessionManager.clearAffinity();
                                            Intent Login = new Intent(AckStatistics.this, LoginActivity.class);
                                            startActivity(Login);
                                        }
                                    })
                                    .show();

                        }catch(Exception e){
                        }
                    }
                }
            }
        });

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Percent-encodes a query value as UTF-8 form data: spaces become "+", "&" becomes "%26", and
     * letters and digits stay as they are. A null value becomes the text "null" through
     * String.valueOf. Java guarantees UTF-8 support, so the catch that returns the raw text is not
     * reached in practice.
     */
    private static String encodeParam(Object value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Creates a new SpotsDialog on every call, so isShowing is false on the fresh instance and the
     * dialog is shown. It is cancelable, so Back closes it while the request keeps running.
     */
    private void showdialog() {
        spotsDialog = new SpotsDialog(context);
        spotsDialog.setCancelable(true);
        if (!spotsDialog.isShowing()) {
            spotsDialog.show();
        }
    }
    /**
     * Dismisses the instance from the latest showdialog call. It must run after at least one
     * showdialog call; before that, spotsDialog is still null.
     */
    private void hideDialog() {
        if (spotsDialog.isShowing()) {
            spotsDialog.dismiss();
        }
    }

    /**
     * Loads the sites mapped to the session user and builds the site picker from them. It uses pd
     * rather than spotsDialog and keeps Volley's default retry policy, so its timeout is shorter
     * than the 10 s used by the document queries.
     */
    private void GetUserSiteMapping(){
        pd.show();
        // Uses FetchType=ID with clientId fixed at 0, while UserId and CompanyID come from the
        // session map. For example, the URL ends UserId=3&clientId=0&CompanyID=5.
        String url = "https://dms-api.example/billAckAPI/Webservice.asmx/" +  "GetUserSiteMapping?FetchType=ID&"+
                "UserId="+encodeParam(userDetails.get( "userid"))+"&"+
                "clientId="+  "0" +"&"+
                "CompanyID="+encodeParam(userDetails.get( "CompanyId"));

        Log.d(TAG, "URL GetUserSiteMapping :" + url);
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                JSONArray jArray;
                // A body without the GetUserSiteMapping text leads to a toast and disables the
                // site controls, while the month picker keeps working.
                if(response.contains("GetUserSiteMapping")){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        jArray = jsonObject.getJSONArray("GetUserSiteMapping");
                        // Ids and names are cleared before refilling so a reload does not
                        // duplicate them. spinnerDialogSite is set to null so a parse that fails
                        // after this point leaves the picker unavailable.
                        list_siteId.clear();
                        list_siteName.clear();
                        spinnerDialogSite = null;

                        for (int i = 0; i < jArray.length(); i++) {
                            // Getting json object
                            JSONObject object = jArray.getJSONObject(i);
                            // SiteID must be numeric, because getInt throws for non-numeric text.
                            // The catch below then leaves the picker null.
                            list_siteId.add(object.getInt("SiteID"));
                            list_siteName.add(object.getString("SiteName"));
                            spnSiteItems.add(object.getString("SiteName"));
                        }
                        // The picker is built once after the loop, from spnSiteItems, with the
                        // title "Select Site", an animation style and a Cancel button.
                        spinnerDialogSite = new SpinnerDialog(AckStatistics.this, spnSiteItems, "Select Site", R.style.DialogAnimations_SmileWindow, "Cancel");//With Animation
                        spinnerDialogSite.bindOnSpinerListener(new OnSpinerItemClick() {
                            @Override
                            public void onClick(String item, int position) {
                                // A pick shows the chosen name, stores the index and turns the
                                // list_siteId entry at that index into text (for example 12
                                // becomes "12"). It then reruns the site query with the current
                                // month.
                                edtSiteSelection.setText(item);
                                spnSitePosition = position;
                                siteIdfromPopup = String.valueOf(list_siteId.get(position));

                                getDocumentUploadwithOnlyFetchTypeandMonthYearandSite();

                            }
                        });

                    } catch (Exception e) {
                    }
                }else{
                    showToast("No Data Found");
                    // Both the row and the text field are disabled. A tap on the field would find
                    // a null picker in any case.
                    llSite.setEnabled(false);
                    edtSiteSelection.setEnabled(false);
                }
                // pd is dismissed after either branch, including when parsing threw, because the
                // catch above swallows the exception.
                pd.dismiss();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // On network or server failure, Retry calls recreate(). This rebuilds the activity
                // and reruns onCreate, so both the document fetch and this request are sent again.
                if(error instanceof ServerError || error instanceof NetworkError) {
                    if (!((Activity) context).isFinishing())
                    {
                        try{
                            pd.dismiss();
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(AckStatistics.this);

                            builder1.setCancelable(false);
                            builder1.setTitle("Alert")
                                    .setMessage( "Check Network Connection and Try Again.")
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            recreate();
                                        }
                                    })
                                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent i = new Intent(context, DashboardDMS.class);
                                            startActivity(i);
                                            finish();
                                        }
                                    })
                                    .show();

                        }catch(Exception e){
                        }
                    }
                }else if ( error instanceof TimeoutError) {
                    if (!((Activity) context).isFinishing())
                    {
                        try{
                            pd.dismiss();
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(AckStatistics.this);

                            // Unlike the other alerts, this one is cancelable, so Back can dismiss
                            // it and leave the site picker unset.
                            builder1.setCancelable(true);
                            builder1.setTitle("Alert")
                                    .setMessage("Request Timeout. Poor Connection.")
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The timeout retry repeats only this request instead
                                            // of recreating the whole screen.
                                            GetUserSiteMapping();
                                        }
                                    })
                                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent i = new Intent(context, DashboardDMS.class);
                                            startActivity(i);
                                            finish();
                                        }
                                    })
                                    .show();

                        }catch(Exception e){
                        }
                    }
                }else{
                    if (!((Activity) context).isFinishing())
                    {
                        try{
                            pd.dismiss();
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(AckStatistics.this);

                            builder1.setCancelable(false);
                            builder1.setTitle("Alert")
                                    .setMessage(error.toString()+". Please contact Administrator.")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Other errors clear the session affinity and call
                                            // finishAffinity. That finishes this activity and the
                                            // activities below it in the task, instead of opening
                                            // login.
                                            sessionManager.clearAffinity();
                                            finishAffinity();
                                        }
                                    })
                                    .show();

                        }catch(Exception e){
                        }
                    }
                }

            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Binds each listStat entry to a cell_title_layout row. It keeps no copy of the data: the
     * count and the row values are read from the activity's listStat at bind time, which is why
     * each fetch clears and refills that list before attaching a new adapter.
     */
    public class StatisticsRecyclerViewAdapter extends RecyclerView.Adapter<StatisticsRecyclerViewAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent but with attachToRoot false gives the row layout params
            // from the RecyclerView, while leaving attachment to the RecyclerView.
            View view = LayoutInflater.from(context).inflate(R.layout.cell_title_layout, parent, false);
            return new MyViewHolder(view);
        }


        /**
         * Fills the site and document lines, shows the reason and rejecter lines only for rejected
         * rows, maps the upload type code to a label, and wires a click to the details screen only
         * for rejected manual attachments.
         */
        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            holder.txtColumn1.setText("SiteName: "+listStat.get(position).getColumn1());
            holder.txtColumn2.setText("Doc Type: "+listStat.get(position).getColumn2());

            // Rows whose getColumn3 is exactly "Reject" show the reason and rejecter lines.
            // contentEquals is case-sensitive, so "reject" takes the else branch.
            if(listStat.get(position).getColumn3().contentEquals("Reject")){
                holder.txtReason.setVisibility(View.VISIBLE);
                holder.txtRejectedBy.setVisibility(View.VISIBLE);
                holder.txtReason.setText("Reason: "+listStat.get(position).getRemark());
                holder.txtRejectedBy.setText("RejectedBy: "+listStat.get(position).getRejectedBy());
            } else {
                // Visibility is reset for rows that are not rejected because holders are recycled.
                // Without this, a row bound after a rejected one would keep its reason lines.
                holder.txtReason.setVisibility(View.GONE);
                holder.txtRejectedBy.setVisibility(View.GONE);
            }
            // Upload type codes: "MA" shows Manual Attachment, "OA" shows Attendance Attachment,
            // and any other value, including an empty string, shows Bill Attachment.
            if(listStat.get(position).getColUploadType().contentEquals("MA")){
                holder.txtColumn22.setText("Upload Type: Manual Attachment");
            }else if(listStat.get(position).getColUploadType().contentEquals("OA") ){
                holder.txtColumn22.setText("Upload Type: Attendance Attachment");
            }else{
                holder.txtColumn22.setText("Upload Type: Bill Attachment");
            }

            listStat.get(position).getColUploadType().contentEquals("MA");

            // The status text is set before the check below, because that check reads it back from
            // txtColumn3.
            holder.txtColumn3.setText(listStat.get(position).getColumn3());

            // Rejected manual attachments can be opened again
            if(holder.txtColumn3.getText().toString().contentEquals("Reject") && listStat.get(position).getColUploadType().contentEquals("MA")){
                // Only a rejected manual attachment gets a click handler. It opens
                // ManualAttachmentDetails with the row's client, site, month and document values,
                // plus a fixed Attachment value of "Upload Photo".
                holder.llrightsideforReject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context,ManualAttachmentDetails.class);
                        intent.putExtra("ClientId",listStat.get(position).getColClientId());
                        intent.putExtra("SiteId",listStat.get(position).getColSiteId());
                        intent.putExtra("ClientName",listStat.get(position).getColClientName());
                        intent.putExtra("Attachment","Upload Photo");
                        intent.putExtra("SiteName",listStat.get(position).getColumn1());
                        intent.putExtra("MonthYear",listStat.get(position).getColMonthYear());
                        intent.putExtra("DocumentId",listStat.get(position).getColDocTypeId());
                        intent.putExtra("DocumentName",listStat.get(position).getColumn2());
                        startActivity(intent);
                    }
                });
            } else {
                // Clearing the listener matters for recycled holders. Otherwise a row that is not
                // a rejected manual attachment could still open the details screen.
                holder.llrightsideforReject.setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            // The count comes straight from listStat, so it is whatever the latest response left
            // in that list.
            return listStat.size();
        }

        /**
         * Looks up the row views once per holder so binding does not search the layout again.
         * Field names differ from the view ids: txtColumn3 is title_price and txtColumn1 is
         * title_from_address.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView txtColumn1,txtColumn2,txtColumn3,txtColumn22,txtReason,txtRejectedBy;
            RelativeLayout llrightsideforReject;
            LinearLayout llmain;

            public MyViewHolder(View view) {
                super(view);
                txtColumn1 = view.findViewById(R.id.title_from_address);
                txtColumn2 = view.findViewById(R.id.title_DocType);
                txtColumn22 = view.findViewById(R.id.title_UploadType);
                txtReason = view.findViewById(R.id.title_Reason);
                txtRejectedBy = view.findViewById(R.id.title_RejectedBy);
                txtColumn3 = view.findViewById(R.id.title_price);
                llrightsideforReject = view.findViewById(R.id.llrightsideforReject);
                llmain = view.findViewById(R.id.llmain);

            }
        }
    }

    /**
     * Posts the toast onto the UI thread with runOnUiThread, so it can be called from any thread.
     * It uses the application context and swallows any exception thrown while posting.
     */
    public void showToast(final String message)
    {
        try{
            runOnUiThread(new Runnable() {
                public void run()
                {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }catch(Exception ex)
        {

        }
    }
}
