/*
 * Dashboard screen that shows feature cards according to session flags and sends the user to
 * company selection or login when the session has no company code or no user. Otherwise it
 * requests runtime permissions and preloads three pickers for a report filter popup: sites and
 * document types from web-service calls, and a fixed list of approval statuses. The Volley
 * callbacks fill parallel id and name lists and build the SpinnerDialogs. The popup's fields write
 * the chosen text and position back into activity fields. Proceed reads those positions to pick
 * ids and opens AckStatistics with the filters as string extras. The popup TextView fields exist
 * only after the popup has been shown once, and the site and document pickers stay null until
 * their responses have been parsed.
 */
package com.quavirix.dms;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;
import com.quavirix.dms.app.MyApplication;
import com.quavirix.dms.pojo.StatInfo;
import com.quavirix.dms.qrscanner.MainActivity;
import com.quavirix.dms.qrscanner.MainActivityDMS;
import com.quavirix.dms.session.SessionManager;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single activity that holds the session snapshot, the picker data and the popup fields that the
 * card, menu and popup handlers share.
 */
public class DashboardDMS extends AppCompatActivity {
    private static final String TAG = "DashboardDMS";

    /**
     * These point at views inside the popup layout and are reassigned on every popup opening, so
     * they are null until the popup is first shown and otherwise refer to the most recent popup.
     */
    TextView edtMonthYear, edtSiteSelection, edtStatusSelection, spnDoctype;

    /**
     * spnSitePosition is the index last chosen in the site picker; Proceed uses it as an index
     * into list_siteId, which works because both lists are filled in the same order from the same
     * JSON elements.
     */
    ArrayList<String> spnSiteItems = new ArrayList<String>();
    int spnSitePosition = 0;
    ArrayList<String> spnStatusItems = new ArrayList<String>();
    int spnStatusPosition = 0;
    /**
     * spndoctypePosition indexes list_doctypeId in the same way that the site position indexes
     * list_siteId.
     */
    ArrayList<String> spnDoctypeItems = new ArrayList<String>();
    int spndoctypePosition = 0;
    /**
     * Each dialog is rebuilt whenever its list is loaded; the site and doctype dialogs stay null
     * until their request succeeds and parses.
     */
    SpinnerDialog spinnerDialogSite, spinnerDialogStatus, spinnerDialogDoctype;

    /**
     * Session snapshot read once in onCreate; the keys used here include "CompanyName",
     * "CompanyCode", "userid", "CompanyId" and the three card status flags.
     */
    private HashMap<String, String> userDetails = new HashMap<>();

    private ArrayList<StatInfo> listStat = new ArrayList<>();

    /**
     * Parallel to list_siteName and spnSiteItems: entry i of each comes from the i-th element of
     * the GetUserSiteMapping array.
     */
    private ArrayList<Integer> list_siteId = new ArrayList<>();
    private ArrayList<String> list_siteName = new ArrayList<>();

    private ArrayList<Integer> list_statusId = new ArrayList<>();
    private ArrayList<String> list_statusName = new ArrayList<>();

    /**
     * Parallel to list_doctypeName and spnDoctypeItems, filled from the GetDocumentType array in
     * the same order.
     */
    private ArrayList<Integer> list_doctypeId = new ArrayList<>();
    private ArrayList<String> list_doctypeName = new ArrayList<>();

    private SessionManager sessionManager;
    private RelativeLayout mRelativeLayout;

    /**
     * The first three cards can be hidden by session flags; cardView4 is never hidden here and
     * opens the filter popup.
     */
    CardView cardView1, cardView2, cardView3, cardView4;
    LinearLayout linear1, linear2, llSite, llStatus, llMonthAndYear;

    Context context;

    /**
     * One progress dialog shared by the network calls and the Proceed button; every show is paired
     * with a dismiss in the same or a later callback.
     */
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_dms);

        // Kept as a field so the Volley error callbacks can cast it back to Activity and check
        // isFinishing before showing a dialog.
        context = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        pd = new ProgressDialog(context);

        sessionManager = new SessionManager(context);
        userDetails = sessionManager.getSessionDetails();

        cardView1 = findViewById(R.id.OAS);
        cardView2 = findViewById(R.id.billAck);
        cardView3 = findViewById(R.id.ManAtt);
        cardView4 = findViewById(R.id.AckReports);

        linear1 = findViewById(R.id.linear1);
        linear2 = findViewById(R.id.linear2);

        mRelativeLayout = findViewById(R.id.relativeLayoutMain);

        llSite = findViewById(R.id.llSite);
        llMonthAndYear = findViewById(R.id.llMonthAndYear);

        setTitle(userDetails.get("CompanyName"));

        // A card is hidden only when its flag is exactly "N"; any other value, including an empty
        // string, shows it.
        if (userDetails.get(SessionManager.KEY_ONLINEATT_STATUS).equals("N"))
            cardView1.setVisibility(View.GONE);
        else
            cardView1.setVisibility(View.VISIBLE);

        if (userDetails.get(SessionManager.KEY_BILLACK_STATUS).equals("N"))
            cardView2.setVisibility(View.GONE);
        else
            cardView2.setVisibility(View.VISIBLE);

        if (userDetails.get(SessionManager.KEY_ONLINEMANAATT_STATUS).equals("N"))
            cardView3.setVisibility(View.GONE);
        else
            cardView3.setVisibility(View.VISIBLE);

        // When both the online-attendance and bill-ack flags are "N", linear1 collapses to zero
        // height and zero weight, and linear2 gets weight 2 with a 352 pixel top margin so it
        // takes the freed space.
        if (userDetails.get(SessionManager.KEY_ONLINEATT_STATUS).equals("N") && userDetails.get(SessionManager.KEY_BILLACK_STATUS).equals("N")) {
            //hide linear 1
            LinearLayout.LayoutParams par1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            par1.weight = 0.0f;
            linear1.setLayoutParams(par1);

            //increase linear2
            LinearLayout.LayoutParams par2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            par2.weight = 2.0f;
            par2.topMargin = 352;

            linear2.setLayoutParams(par2);
        }

        cardView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivityDMS.class);
                startActivity(intent);
            }
        });

        cardView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }
        });

        cardView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ManualAttachmentDetails.class);
                // ManualAttachmentDetails receives the client id as the string "0", not as an int
                // extra.
                intent.putExtra("ClientId", "0");
                startActivity(intent);
            }
        });

        cardView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same filter popup that the action_aadhar menu item opens, centred on
                // the main layout.
                onButtonShowPopupWindowClick(mRelativeLayout);
            }
        });

        // This check runs after the listeners are set but before the login check; an empty company
        // code goes to company selection and the return skips permissions and all data loading.
        if (userDetails.get("CompanyCode").contentEquals("")) {
            startActivity(new Intent(context, CompanySelectionActivity.class));
            finish();
            return;
        }

        // A userid of "0" means no logged-in user, so login opens and this activity finishes;
        // there is no return in either branch, so the data loading below runs in both cases.
        if (userDetails.get("userid").equals("0")) {
            startActivity(new Intent(context, LoginActivity.class));
            finish();
        } else {
            // Asks for camera, both location permissions and external storage write together; the
            // base listener takes no action on the result, so later code runs whether or not they
            // are granted.
            Dexter.withActivity(this)
                    .withPermissions(
                            Manifest.permission.CAMERA,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ).withListener(new BaseMultiplePermissionsListener()).check();
        }

        // The requests are asynchronous, so the dialog calls here run before any response: show at
        // 208, show at 284, dismiss at 423, show at 427, then dismiss at 213. The response
        // callbacks dismiss it again later.
        spnSiteItems.clear();
        pd.show();
        GetUserSiteMapping();
        GetApprovalStatus();
        GetDocumentType();

        pd.dismiss();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Any inflation failure is only printed, and the method still returns true so the menu
            // is displayed.
            getMenuInflater().inflate(R.menu.dash_board, menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Company selection finishes this activity so the dashboard is rebuilt with the new
        // company when it is opened again.
        if (item.getItemId() == R.id.action_company_selection) {
            startActivity(new Intent(context, CompanySelectionActivity.class));
            finish();
        } else if (item.getItemId() == R.id.action_logout) {
            new AlertDialog.Builder(this).setTitle("Alert")
                    .setMessage("Do you wish to Logout?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Clears the session, then finishAffinity closes this activity and
                            // every activity below it in the task.
                            sessionManager.logoutUser();
                            finish();
                            finishAffinity();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            }).show();
        } else if (item.getItemId() == R.id.action_aadhar) {
            onButtonShowPopupWindowClick(mRelativeLayout);
        }
        // Every branch falls through to the superclass, which returns false for items it does not
        // handle.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The superclass back handling is never called, so Back leaves only through the Yes
        // button, which closes the whole task via finishAffinity.
        new AlertDialog.Builder(this).setTitle("Alert")
                .setMessage("Do you wish to exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finishAffinity();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }).show();
    }

    /**
     * Posting through runOnUiThread lets any thread call this; any exception from posting is
     * swallowed, so a failed toast is silent.
     */
    public void showToast(final String message) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Loads the sites mapped to the current user and company; the query sends FetchType=ID, the
     * userid, a fixed clientId of 0 and the CompanyId, and the response is handled on the main
     * thread by Volley.
     */
    private void GetUserSiteMapping() {
        pd.show();

        String url = "https://app.example/billAckAPI/Webservice.asmx/GetUserSiteMapping?" + "FetchType=ID&UserId=" + userDetails.get("userid") + "&clientId=" + 0 + "&CompanyID=" + userDetails.get("CompanyId");
        Log.d(TAG, "URL GetUserSiteMapping :" + url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A body counts as data only if it contains the text "GetUserSiteMapping";
                // anything else shows "No Data Found" and disables the site row. The field is
                // checked for null because the popup may not have been opened yet.
                if (response.contains("GetUserSiteMapping")) {
                    try {
                        JSONObject userObject = new JSONObject(response);
                        JSONArray getobject = userObject.getJSONArray("GetUserSiteMapping");
                        // The lists are cleared and the dialog is nulled before refilling, so a
                        // retry replaces the sites instead of appending. If parsing throws partway
                        // through, the lists keep only the elements read so far and the dialog
                        // stays null, so tapping the site field does nothing.
                        list_siteId.clear();
                        list_siteName.clear();
                        spnSiteItems.clear();
                        spinnerDialogSite = null;
                        for (int i = 0; i < getobject.length(); i++) {
                            JSONObject object = getobject.getJSONObject(i);
                            // Each element must have an integer SiteID and a SiteName; a missing
                            // or non-numeric value throws JSONException, which the empty catch
                            // below absorbs.
                            list_siteId.add(object.getInt("SiteID"));
                            list_siteName.add(object.getString("SiteName"));
                            spnSiteItems.add(object.getString("SiteName"));
                        }
                        // The dialog shows spnSiteItems. Its listener stores the chosen index and
                        // writes the name into the current popup's site field, which exists
                        // because the dialog can only be opened from that field.
                        spinnerDialogSite = new SpinnerDialog(DashboardDMS.this, spnSiteItems, "Select Site", R.style.DialogAnimations_SmileWindow, "Cancel");// With 	Animation
                        spinnerDialogSite.bindOnSpinerListener(new OnSpinerItemClick() {
                            @Override
                            public void onClick(String item, int position) {
                                edtSiteSelection.setText(item);
                                spnSitePosition = position;
                            }
                        });

                    } catch (Exception e) {
                    }
                } else {
                    showToast("No Data Found");
                    llSite.setEnabled(false);
                    if (edtSiteSelection != null) edtSiteSelection.setEnabled(false);
                }
                // Dismissed on both the data and the no-data path; the parse catch falls through
                // to this line too.
                pd.dismiss();
            }

        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Server and network errors show a non-cancelable alert. Retry calls recreate, so
                // onCreate runs again and reloads everything; Exit starts a fresh DashboardDMS and
                // finishes this one.
                if ((volleyError instanceof ServerError) || (volleyError instanceof NetworkError)) {
                    // The isFinishing check skips the alert on an activity that is closing, and
                    // the try block swallows any exception from building or showing it.
                    if (((Activity) context).isFinishing()) {
                    } else {
                        try {
                            pd.dismiss();
                            AlertDialog.Builder alerta = new AlertDialog.Builder(DashboardDMS.this);
                            alerta.setCancelable(false);
                            alerta.setTitle("Alert").setMessage("Check Network Connection and Try Again.").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    recreate();
                                }
                            }).setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(context, DashboardDMS.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }).show();
                        } catch (Exception e) {
                        }
                    }
                } else if (volleyError instanceof TimeoutError) {
                    // Timeouts show a cancelable alert whose Retry repeats only this site request,
                    // not the whole activity.
                    if (((Activity) context).isFinishing()) {
                    } else {
                        try {
                            pd.dismiss();
                            AlertDialog.Builder alerta = new AlertDialog.Builder(DashboardDMS.this);
                            alerta.setCancelable(true);
                            alerta.setTitle("Alert").setMessage("Request Timeout. Poor Connection.").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    GetUserSiteMapping();
                                }
                            }).setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(context, DashboardDMS.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }).show();
                        } catch (Exception e) {
                        }
                    }
                } else {
                    // Any other Volley error shows the error text. Ok calls clearAffinity on the
                    // session manager, then closes every activity in the task.
                    if (((Activity) context).isFinishing()) {
                    } else {
                        try {

                            pd.dismiss();
                            AlertDialog.Builder alerta = new AlertDialog.Builder(DashboardDMS.this);
                            alerta.setCancelable(false);
                            alerta.setTitle("Alert").setMessage(volleyError.toString() + ". Please contact Administrator.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    sessionManager.clearAffinity();
                                    finishAffinity();
                                }
                            }).show();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
        // Sent through the application-wide request queue, so the request is not tied to this
        // activity's lifetime.
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Builds the status picker locally with no network call; the three labels themselves, not ids,
     * are later passed to AckStatistics as statusName.
     */
    private void GetApprovalStatus() {
        list_statusId.clear();
        list_statusName.clear();
        spinnerDialogStatus = null;

        list_statusName.add("Accept");
        list_statusName.add("Pending");
        list_statusName.add("Reject");

        spnStatusItems.add("Accept");
        spnStatusItems.add("Pending");
        spnStatusItems.add("Reject");

        // Built synchronously in onCreate, so unlike the other pickers this dialog exists before
        // the popup opens, and its tap handler does not check for null.
        spinnerDialogStatus = new SpinnerDialog(DashboardDMS.this, spnStatusItems, "Select Status", R.style.DialogAnimations_SmileWindow, "Cancel");// With 	Animation
        spinnerDialogStatus.bindOnSpinerListener(new OnSpinerItemClick() {
            @Override
            public void onClick(String item, int position) {
                edtStatusSelection.setText(item);
                spnStatusPosition = position;
            }
        });
        // Dismisses the shared progress dialog even while the site request is still in flight.
        pd.dismiss();
    }

    /**
     * Loads document types for the company. It reads CompanyId through a fresh getSessionDetails
     * call rather than the snapshot taken in onCreate.
     */
    private void GetDocumentType() {
        pd.show();

        String url = "https://app.example/billAckAPI/Webservice.asmx/GetDocumentType?" +
                "FetchType=" + "Document" +
                "&CompanyID=" + sessionManager.getSessionDetails().get("CompanyId");
        Log.d(TAG, "URL GetDocumentType :" + url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Unlike the site request, a body without "GetDocumentType" only shows
                // "Unsuccessful" and leaves the doc type field enabled.
                if (response.contains("GetDocumentType")) {
                    try {
                        JSONObject userObject = new JSONObject(response);
                        JSONArray getobject = userObject.getJSONArray("GetDocumentType");
                        list_doctypeId.clear();
                        list_doctypeName.clear();
                        spnDoctypeItems.clear();
                        spinnerDialogDoctype = null;

                        for (int i = 0; i < getobject.length(); i++) {
                            JSONObject object = getobject.getJSONObject(i);
                            // Each element needs an integer Mst_DocumentID and a DocumentName; the
                            // id list feeds the DocId extra on Proceed.
                            list_doctypeId.add(object.getInt("Mst_DocumentID"));
                            list_doctypeName.add(object.getString("DocumentName"));
                            spnDoctypeItems.add(object.getString("DocumentName"));
                        }
                        // The listener writes into spnDoctype and stores the index used to read
                        // list_doctypeId.
                        spinnerDialogDoctype = new SpinnerDialog(DashboardDMS.this, spnDoctypeItems, "Select DocType", R.style.DialogAnimations_SmileWindow, "Cancel");// With 	Animation
                        spinnerDialogDoctype.bindOnSpinerListener(new OnSpinerItemClick() {
                            @Override
                            public void onClick(String item, int position) {
                                spnDoctype.setText(item);
                                spndoctypePosition = position;
                            }
                        });

                    } catch (Exception e) {
                    }
                } else {
                    showToast("Unsuccessful");
                }
                pd.dismiss();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Same three error branches as the site request, except that Exit here clears
                // affinity and closes the task instead of restarting the dashboard.
                if ((volleyError instanceof ServerError) || (volleyError instanceof NetworkError)) {
                    if (((Activity) context).isFinishing()) {
                    } else {
                        try {
                            pd.dismiss();
                            AlertDialog.Builder alerta = new AlertDialog.Builder(DashboardDMS.this);
                            alerta.setCancelable(false);
                            alerta.setTitle("Alert").setMessage("Check Network Connection and Try Again.").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    recreate();
                                }
                            }).setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    sessionManager.clearAffinity();
                                    finishAffinity();
                                }
                            }).show();
                        } catch (Exception e) {
                        }
                    }
                } else if (volleyError instanceof TimeoutError) {
                    if (((Activity) context).isFinishing()) {
                    } else {
                        try {
                            pd.dismiss();
                            AlertDialog.Builder alerta = new AlertDialog.Builder(DashboardDMS.this);
                            alerta.setCancelable(true);
                            alerta.setTitle("Alert").setMessage("Request Timeout. Poor Connection.").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Retry repeats only the document type request.
                                    GetDocumentType();
                                }
                            }).setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    sessionManager.clearAffinity();
                                    finishAffinity();
                                }
                            }).show();
                        } catch (Exception e) {
                        }
                    }
                } else {
                    if (((Activity) context).isFinishing()) {
                    } else {
                        try {
                            pd.dismiss();
                            AlertDialog.Builder alerta = new AlertDialog.Builder(DashboardDMS.this);
                            alerta.setCancelable(false);
                            alerta.setTitle("Alert").setMessage(volleyError.toString() + ". Please contact Administrator.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    sessionManager.clearAffinity();
                                    finishAffinity();
                                }
                            }).show();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Each call inflates a new popup and rebinds the four TextView fields to it, so the picker
     * listeners always write into the popup most recently opened.
     */
    public void onButtonShowPopupWindowClick(View view) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_ackstats, null);


        // create the popup window
        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // A focusable popup receives key and touch input, so a tap outside closes it.
        boolean focusable = true; // lets taps outside the popup also dismiss it
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);

        // show the popup window
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        // Elevation and dimming are applied after showAtLocation because dimBehind needs the popup
        // view already attached to a window.
        popupWindow.setElevation(20);
        dimBehind(popupWindow);

        edtMonthYear = popupView.findViewById(R.id.edtMonthYearpop);
        edtSiteSelection = popupView.findViewById(R.id.edtSiteSelectionpop);
        edtStatusSelection = popupView.findViewById(R.id.edtStatus);
        spnDoctype = popupView.findViewById(R.id.spnDocType);


        // The month field starts with the current month as a three-letter month name and
        // four-digit year, so Proceed works without opening the picker.
        String date = (String) DateFormat.format("MMM yyyy", new Date()); // Select current date

        Calendar obCal = Calendar.getInstance();
        edtMonthYear.setText(date);


        edtSiteSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null checks cover the time before the site or doc type response is parsed,
                // and a failed parse; until then a tap does nothing.
                if (spinnerDialogSite != null) spinnerDialogSite.showSpinerDialog();
            }
        });

        spnDoctype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (spinnerDialogDoctype != null) spinnerDialogDoctype.showSpinerDialog();
            }
        });

        edtStatusSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinnerDialogStatus.showSpinerDialog();
            }
        });

        edtMonthYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final RackMonthPicker rackMonthPicker = new RackMonthPicker(context);
                // The picker labels months in English; any commas in the label it supplies are
                // stripped before display.
                rackMonthPicker.setLocale(Locale.ENGLISH).setPositiveButton(new DateMonthDialogListener() {
                    @Override
                    public void onDateMonth(int month, int startDate, int endDate, int year, String monthLabel) {
                        edtMonthYear.setText(monthLabel.replace(",", ""));
                    }
                }).setNegativeButton(new OnCancelMonthDialogListener() {
                    @Override
                    public void onCancel(AlertDialog alertDialog) {
                        // Cancel only closes the picker and leaves the previous month text in
                        // place.
                        alertDialog.dismiss();
                    }
                }).show();
            }
        });

        Button btnProceed = popupView.findViewById(R.id.btnProceed);
        Button btnReset = popupView.findViewById(R.id.btnReset);

        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty month is the only blocking check; site, doc type and status are
                // optional and are sent as empty strings when not chosen.
                pd.show();
                if (edtMonthYear.getText().toString().contentEquals("")) {
                    showToast("Please Select Month-Year");
                    pd.dismiss();
                } else {
                    Intent intent = new Intent(getApplicationContext(), AckStatistics.class);
                    intent.putExtra("monthYear", edtMonthYear.getText().toString());
                    // A site id is sent only when sites loaded and the field has text; for
                    // example, choosing the third site stores position 2, giving
                    // list_siteId.get(2). Otherwise only an empty siteName is sent and the siteID
                    // extra is left out.
                    if (list_siteId.size() != 0 && !edtSiteSelection.getText().toString().contentEquals("")) {
                        intent.putExtra("siteID", String.valueOf(list_siteId.get(spnSitePosition)));
                        intent.putExtra("siteName", edtSiteSelection.getText().toString());
                    } else
                        intent.putExtra("siteName", "");


                    // With a doc type chosen, DocId is its id as a string and DocName is its
                    // label; with none, DocId is an empty string and DocName is left out.
                    if (!spnDoctype.getText().toString().contentEquals("")) {
                        intent.putExtra("DocId", String.valueOf(list_doctypeId.get(spndoctypePosition)));
                        intent.putExtra("DocName", spnDoctype.getText().toString());
                    } else
                        intent.putExtra("DocId", "");

                    if (!edtStatusSelection.getText().toString().contentEquals(""))
                        intent.putExtra("statusName", edtStatusSelection.getText().toString());
                    else
                        intent.putExtra("statusName", "");

                    // The popup stays open behind the started activity; only the progress dialog
                    // is dismissed.
                    startActivity(intent);
                    pd.dismiss();
                }
            }
        });

        // Reset clears only the text, including the month, so Proceed asks for a month again. The
        // stored positions remain, but they are ignored while their fields are empty.
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtSiteSelection.setText("");
                edtMonthYear.setText("");
                edtStatusSelection.setText("");
                spnDoctype.setText("");
            }
        });
    }


    /**
     * Dim the background while popup is visible
     *
     * @param popupWindow the popup's window
     */
    public static void dimBehind(PopupWindow popupWindow) {
        // Finds the view whose layout params are the popup's own window params. With no background
        // the content is that view on older SDKs, or its parent from SDK 23; with a background
        // there is one more wrapping level.
        View container;
        if (popupWindow.getBackground() == null) {
            if (Build.VERSION.SDK_INT >= 23) {
                container = (View) popupWindow.getContentView().getParent();
            } else {
                container = popupWindow.getContentView();
            }
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                container = (View) popupWindow.getContentView().getParent().getParent();
            } else {
                container = (View) popupWindow.getContentView().getParent();
            }
        }
        Context context = popupWindow.getContentView().getContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The cast holds only once the popup is showing, so this must run after showAtLocation.
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        // FLAG_DIM_BEHIND dims everything under the popup window; a dimAmount of 0.5 is halfway
        // between no dimming (0) and fully dark (1).
        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.5f;
        // updateViewLayout applies the changed params to the window that is already showing;
        // without it, the flag change has no effect.
        wm.updateViewLayout(container, p);
    }


}
