/*
 * Reads a QR code of "@@"-separated site fields, asks the document-upload service for a document
 * for that client and site, and opens DisplayAttendanceDetails. Only the scan button is wired.
 * onActivityResult splits the scanned text into eight string fields, which stay on the activity so
 * GetDocumentUpload and a timeout retry can reuse them. The response selects one of three
 * outcomes: open the screen with the first record's attachment and flagnamepdf "0"; open it with
 * blank placeholders and flagnamepdf "2"; or only show a toast. Network failures end in alert
 * dialogs that mirror MainActivity.
 */
package com.quavirix.dms.qrscanner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.quavirix.dms.DashboardDMS;
import com.quavirix.dms.DisplayAttendanceDetails;
import com.quavirix.dms.R;
import com.quavirix.dms.app.MyApplication;
import com.quavirix.dms.session.SessionManager;

import dmax.dialog.SpotsDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main activity demonstrating how to pass extra parameters to an activity that
 * reads barcodes.
 */
public class MainActivityDMS extends Activity implements View.OnClickListener {

    /**
     * Same log tag text as MainActivity, so logs from both scanner screens share one filter.
     */
    private static final String TAG = "BarcodeMain";

    private TextView statusMessage;
    private TextView barcodeValue;
    private CompoundButton autoFocus;
    private CompoundButton useFlash;

    SessionManager sessionManager;
    /**
     * Replaced in onCreate by the session's stored details; GetDocumentUpload reads CompanyId from
     * it.
     */
    private HashMap<String, String> userDetails = new HashMap<>();
    private CoordinatorLayout coordinatorLayout;
    private SpotsDialog spotsDialog;
    private EditText DocuNum;
    /**
     * The field initializer runs during construction, so context is this activity; the error
     * handlers cast it to Activity to test isFinishing.
     */
    private Context context = this;
    /**
     * Built in onCreate, shown by GetDocumentUpload and dismissed at the end of onResponse, or
     * just before an error alert is shown.
     */
    ProgressDialog pd;
    String DocuNo;

    /**
     * Filled from QR parts 0 to 7 in onActivityResult, in the order clientCode, siteCode, siteID,
     * siteName, monthName, yearName, companyId, companyName; siteCode comes before siteID in the
     * text. GetDocumentUpload and its listeners read them later.
     */
    String clientCode, siteID, siteCode, siteName, monthName, yearName, companyId, companyName;

    /**
     * Pairs the capture launch in onClick with its result in onActivityResult; other request codes
     * go to the superclass.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;

    /**
     * Unlike MainActivity, it binds no document-number box and no submit button, so scanning is
     * the only way in.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_maindms);

        sessionManager = new SessionManager(getApplicationContext());
        statusMessage = findViewById(R.id.status_message);
        barcodeValue = findViewById(R.id.barcode_value);
        autoFocus = findViewById(R.id.auto_focus);
        useFlash = findViewById(R.id.use_flash);

        findViewById(R.id.read_barcode).setOnClickListener(this);

        userDetails = sessionManager.getSessionDetails();

        coordinatorLayout = findViewById(R.id.coordinateLayout);

        pd = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        pd.setMessage("Please wait...");
        // Because the dialog is not cancelable, back cannot close it while a request is pending.
        pd.setCancelable(false);
        pd.setIndeterminate(true);
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // Only the scan button has a listener here, so this is the single click case handled.
        if (v.getId() == R.id.read_barcode) {
            // launch barcode activity.
            Intent intent = new Intent(this, BarcodeCaptureActivity.class);
            intent.putExtra("AutoFocus", autoFocus.isChecked());
            intent.putExtra("UseFlash", useFlash.isChecked());

            // The scanned text returns asynchronously in onActivityResult.
            startActivityForResult(intent, RC_BARCODE_CAPTURE);
        }


    }

    /**
     * Called when an activity you launched exits, giving you the requestCode you started it with,
     * the resultCode it returned, and any additional data from it.
     *
     * @param requestCode The integer request code originally supplied to startActivityForResult(),
     *                    allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param data        An Intent, which can return result data to the caller (various data can be
     *                    attached to Intent "extras").
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_BARCODE_CAPTURE) {
            // Only SUCCESS with non-null data is parsed; any other result code is shown in
            // statusMessage through the barcode_error format.
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    barcodeValue.setText(barcode.displayValue);
                    Log.d(TAG, "Barcode read: " + barcode.displayValue);
                    // the QR code carries eight "@@"-separated fields
                    if (barcode.displayValue.contains("@@") && barcode.displayValue.split("@@").length >= 8) {
                        // For c@@sc@@id@@nm@@March@@yr@@cid@@cn this gives clientCode c, siteCode
                        // sc, siteID id, siteName nm, monthName March, yearName yr, companyId cid
                        // and companyName cn.
                        String[] AfterSplit = barcode.displayValue.split("@@");
                        clientCode = AfterSplit[0];
                        siteCode = AfterSplit[1];
                        siteID = AfterSplit[2];
                        siteName = AfterSplit[3];
                        monthName = AfterSplit[4];
                        yearName = AfterSplit[5];
                        companyId = AfterSplit[6];
                        companyName = AfterSplit[7];
                        // This only queues the request. Volley delivers its response later on the
                        // main thread, after this method returns, so the listener sees the month
                        // as shortened on the next line.
                        GetDocumentUpload();
                        // Keeps at most three characters: March becomes Mar, May stays May, and a
                        // one- or two-character month is kept as it is. Only the intent extras use
                        // monthName; the URL does not.
                        monthName = monthName.length() < 3 ? monthName : monthName.substring(0, 3);
                    } else {
                        showToast("Unsuccessful, Invalid QR Code");
                        statusMessage.setText("Invalid Qr Code");
                    }

                } else {
                    showToast("No QR COde Captured");
                    Log.d(TAG, "No barcode captured, intent data is null");
                }
            } else {
                statusMessage.setText(String.format(getString(R.string.barcode_error),
                        CommonStatusCodes.getStatusCodeString(resultCode)));
            }
        } else {

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Posts the toast with runOnUiThread so it works from any thread; any exception is ignored.
     */
    public void showToast(final String toast) {

        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Dismisses the dialog last stored by showdialog when it is visible, ignoring dismissal
     * failures.
     */
    private void hideDialog() {
        if (spotsDialog.isShowing()) {
            try {
                spotsDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Creates a new cancelable SpotsDialog on each call and stores it for hideDialog.
     */
    private void showdialog() {
        spotsDialog = new SpotsDialog(context);
        spotsDialog.setCancelable(true);

        if (!spotsDialog.isShowing()) {
            try {
                spotsDialog.show();
            } catch (Exception e) {
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back always opens DashboardDMS and finishes this screen, instead of returning to
        // whatever started it.
        startActivity(new Intent(context, DashboardDMS.class));
        finish();
    }

    /**
     * Sends FetchType=App and leaves MonthYear, ApprovalStatus and DocId empty. ClientId and
     * SiteID come from the QR and are encoded, so a client code A&B is sent as A%26B and cannot
     * add a parameter. CompanyID is the session's CompanyId, not the companyId read from the QR.
     */
    private void GetDocumentUpload() {
        pd.show();

        String url = "";
        url = "https://app.billack.example/billAckAPI/Webservice.asmx/GetDocumentUpload?FetchType=App" + "&MonthYear=" + "&ClientId=" + Uri.encode(clientCode) + "&SiteID=" + Uri.encode(siteID) + "&ApprovalStatus=" + "&DocId=" + "&CompanyID=" + userDetails.get("CompanyId");

        Log.d(TAG, "URL GetDocumentUpload :" + url);

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d(TAG, "URL GetDocumentUploadresponse :" + response);

                // A body without GetDocumentUpload is not treated as an error: the details screen
                // still opens, with blank placeholders, just as for an empty result.
                if (response.contains("GetDocumentUpload")) {
                    try {

                        JSONObject jObj = new JSONObject(response);
                        JSONArray jsonArray = jObj.getJSONArray("GetDocumentUpload");
                        // An empty array means nothing was found for this client and site, and
                        // leads to the flagnamepdf "2" navigation in the else branch.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            JSONObject invoice = jsonArray.getJSONObject(0);

                            // A first record with a blank Tr_DocumentUploadId only produces a
                            // toast; no screen opens.
                            if (!invoice.getString("Tr_DocumentUploadId").contentEquals("")) {

                                String Attachment = invoice.getString("Attachment").trim();
                                String ApprovalStatus = invoice.getString("ApprovalStatus").trim();

                                Intent intent = new Intent(MainActivityDMS.this, DisplayAttendanceDetails.class);
                                intent.putExtra("clientCode", clientCode);
                                intent.putExtra("siteCode", siteCode);
                                intent.putExtra("siteId", siteID);
                                intent.putExtra("siteName", siteName);
                                intent.putExtra("monthName", monthName);
                                intent.putExtra("yearName", yearName);
                                intent.putExtra("companyId", companyId);
                                intent.putExtra("companyName", companyName);

                                intent.putExtra("Attachment", Attachment);
                                // "0" is sent together with the record's Attachment and
                                // ApprovalStatus; the other two navigations send "2" with
                                // single-space placeholders instead.
                                intent.putExtra("flagnamepdf", "0");
                                intent.putExtra("ApprovalStatus", ApprovalStatus);

                                // The eight QR fields are forwarded unchanged, apart from
                                // monthName, which was already cut to three characters.
                                startActivity(intent);

                            } else {
                                showToast("No Data Available");
                            }

                        } else {
                            Intent intent = new Intent(MainActivityDMS.this, DisplayAttendanceDetails.class);
                            intent.putExtra("clientCode", clientCode);
                            intent.putExtra("siteCode", siteCode);
                            intent.putExtra("siteId", siteID);
                            intent.putExtra("siteName", siteName);
                            intent.putExtra("monthName", monthName);
                            intent.putExtra("yearName", yearName);
                            intent.putExtra("companyId", companyId);
                            intent.putExtra("companyName", companyName);

                            // Placeholders are single spaces, not empty strings, whenever no
                            // document record is available.
                            intent.putExtra("Attachment", " ");
                            intent.putExtra("flagnamepdf", "2");
                            intent.putExtra("ApprovalStatus", " ");

                            startActivity(intent);

                        }


                    } catch (JSONException e) {
                        // A malformed body, or a record missing Tr_DocumentUploadId, Attachment or
                        // ApprovalStatus, ends here with a toast and no navigation.
                        e.printStackTrace();
                        showToast("No Document Data Available");
                    }


                } else {
                    // Same extras as the empty-array branch, so the receiving screen cannot tell
                    // an unrecognised body from an empty list.
                    Intent intent = new Intent(MainActivityDMS.this, DisplayAttendanceDetails.class);
                    intent.putExtra("clientCode", clientCode);
                    intent.putExtra("siteCode", siteCode);
                    intent.putExtra("siteId", siteID);
                    intent.putExtra("siteName", siteName);
                    intent.putExtra("monthName", monthName);
                    intent.putExtra("yearName", yearName);
                    intent.putExtra("companyId", companyId);
                    intent.putExtra("companyName", companyName);

                    intent.putExtra("Attachment", " ");
                    intent.putExtra("flagnamepdf", "2");
                    intent.putExtra("ApprovalStatus", " ");

                    startActivity(intent);

                }

                // Runs after every onResponse branch, including the catch, so each delivered
                // response closes the wait dialog.
                pd.dismiss();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The same three error groups as in MainActivity. Here the timeout Retry calls
                // GetDocumentUpload again, reusing the stored clientCode and siteID instead of
                // rescanning.
                if ((error instanceof ServerError) || (error instanceof NetworkError)) {
                    // The alert is skipped while the activity is finishing, because showing a
                    // dialog then can throw; any exception while building it is ignored.
                    if (!((Activity) context).isFinishing()) {
                        try {
                            pd.dismiss();
                            AlertDialog.Builder alertDialogBuilder1 = new android.support.v7.app.AlertDialog.Builder(MainActivityDMS.this);
                            alertDialogBuilder1.setCancelable(false);
                            alertDialogBuilder1.setTitle("Alert")
                                    .setMessage("Check Network Connection and Try Again.")
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            // recreate reruns onCreate and does not resend the
                                            // request; the scanned fields are not restored, so a
                                            // new scan is needed.
                                            recreate();
                                        }
                                    })
                                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Clears the session's affinity value, then closes
                                            // this activity and those below it in the task.
                                            sessionManager.clearAffinity();
                                            finishAffinity();
                                        }
                                    })
                                    .show();
                        } catch (Exception e) {
                        }

                    }
                } else if (error instanceof TimeoutError) {
                    if (!((Activity) context).isFinishing()) {
                        try {
                            pd.dismiss();
                            AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(MainActivityDMS.this);
                            // Only this alert can be dismissed with back, leaving the user on the
                            // scan screen.
                            alertDialogBuilder.setCancelable(true);
                            alertDialogBuilder.setTitle("Alert")
                                    .setMessage("Request Timeout. Poor Connection.")
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Resends the request from the fields still held on
                                            // the activity and shows the progress dialog again.
                                            GetDocumentUpload();
                                        }
                                    })
                                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Unlike MainActivity's timeout Exit, this one also
                                            // clears the session's affinity value before closing
                                            // the task.
                                            sessionManager.clearAffinity();
                                            finishAffinity();
                                        }
                                    })
                                    .show();
                        } catch (Exception e) {

                        }
                    }
                } else {
                    if (!((Activity) context).isFinishing()) {
                        try {
                            pd.dismiss();
                            AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(MainActivityDMS.this);
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setTitle("Alert")
                                    .setMessage(error.toString() + ". Please contact Administrator.")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The only button closes the task after clearing the
                                            // session's affinity value.
                                            sessionManager.clearAffinity();
                                            finishAffinity();
                                        }
                                    })
                                    .show();
                        } catch (Exception e) {

                        }
                    }

                }
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

}
