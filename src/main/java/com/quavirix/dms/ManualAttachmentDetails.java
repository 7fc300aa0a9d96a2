/*
 * Collects one document record, a client, a site, a document type, a month and an attached photo
 * or PDF, and saves it to a web service. onCreate loads the client and document-type lists, fills
 * the form from intent extras unless the ClientId extra is "0", and asks for a preview of the
 * attachment. Picking a client loads its sites, and picking a document type asks the server
 * whether a matching document exists, locking the attach and save buttons if so. A chosen file is
 * Base64-encoded into BASE64STRING and posted to FileUpload, whose returned name becomes the
 * Attachment that DocumentUploadforMAN saves.
 */
package com.quavirix.dms;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quavirix.dms.PDFConverter.ConverterActivityManual;
import com.quavirix.dms.animation.PulseAnimation;
import com.quavirix.dms.app.MyApplication;
import com.quavirix.dms.helper.FileUtils;
import com.quavirix.dms.helper.NetConnectivity;
import com.quavirix.dms.helper.PathUtil;
import com.quavirix.dms.helper.Utility;
import com.quavirix.dms.session.SessionManager;

import dmax.dialog.SpotsDialog;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields carry the form between callbacks. Each pick list keeps a parallel id list, a name list
 * and a selected position. The chosen ids are copied into the str*Id strings that the save request
 * sends. BASE64STRING carries an encoded attachment from the file pickers to the upload request.
 * Two progress indicators are used: pd for lookups, and spotsDialog around file handling and
 * saving. Several paths show or hide both.
 */
public class ManualAttachmentDetails extends AppCompatActivity {
    private static final String TAG = "ManualAtt";

    /**
     * Attach button, which opens the source chooser in selectImage. In new-entry mode it starts
     * disabled, and only the duplicate check that follows a document-type pick can enable it.
     */
    Button edtFileAttachment;
    ImageView imgAttachments;
    /**
     * Shows the attachment's server file name. The literal "Upload Photo" marks that nothing is
     * attached yet, and both the save check and every pick handler rely on that exact text.
     */
    TextView txtAttachmentName;
    Button btnSave;
    /**
     * Holds the picked month and year as text, a three-letter month, a space and the year. The
     * literal "Select Month-Year" means nothing has been chosen.
     */
    TextView edtMonthYear;
    /**
     * Blocking progress dialog shared by every server lookup. It is shown before each request and
     * dismissed in both listeners, so overlapping requests show and dismiss the same instance.
     */
    ProgressDialog pd;
    /**
     * Activity context captured at construction. Callbacks cast it back to Activity to check
     * isFinishing before showing dialogs.
     */
    private Context context = ManualAttachmentDetails.this;
    /**
     * Request codes matched in onActivityResult. The three values 0, 1 and 2 must stay distinct,
     * or one picker's result would be routed to another picker's handler.
     */
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    private int REQUEST_PDF = 2;
    /**
     * Encoded attachment with its data URI prefix, for example "data:application/pdf;base64,"
     * followed by the file bytes in Base64. Volley reads it in getParams when the FileUpload body
     * is built, so it must already hold its final value when that request runs. A Retry resends
     * whatever it holds at that moment.
     */
    private String BASE64STRING = "";
    /**
     * Image decoded from the camera or gallery. The FileUpload response shows it as the preview
     * and then sets this field to null.
     */
    private Bitmap bitmap;
    /**
     * Anchor for the Snackbars that reject non-PDF picks.
     */
    private CoordinatorLayout coordinatorLayout;
    SessionManager sessionManager;
    /**
     * Display strings handed to the three SpinnerDialogs. Each one is filled in step with the
     * matching name list.
     */
    ArrayList<String> spnClientItems = new ArrayList<String>();
    ArrayList<String> spnSiteItems = new ArrayList<String>();
    ArrayList<String> spnDoctypeItems = new ArrayList<String>();
    /**
     * Ids and names in server order. The position a dialog reports is used as an index into the id
     * list, so the id list and the dialog items must keep the same order. For example, picking the
     * third client reports position 2 and reads list_clientId.get(2).
     */
    private ArrayList<Integer> list_clientId = new ArrayList<>();
    private ArrayList<String> list_clientName = new ArrayList<>();
    /**
     * Last client position picked. GetUserSiteMapping, GetDocumentUpload and GetDocumentUploadNew
     * all index list_clientId with it.
     */
    int spnClientPosition = 0;
    private ArrayList<Integer> list_siteId = new ArrayList<>();
    private ArrayList<String> list_siteName = new ArrayList<>();
    int spnSitePosition = 0;
    private ArrayList<Integer> list_doctypeId = new ArrayList<>();
    private ArrayList<String> list_doctypeName = new ArrayList<>();
    int spndoctypePosition = 0;
    /**
     * Ids as strings, sent by DocumentUploadforMAN and passed on to ConverterActivityManual. In
     * edit mode they come from the launch intent; otherwise they come from the pick handlers. In
     * new-entry mode strSiteId and strDocumentId stay null until a site and a document type are
     * picked.
     */
    String strClientId, strSiteId,strDocumentId;
    /**
     * Session values read once in onCreate. The code uses the "userid" and "CompanyId" keys from
     * this map, while some requests read the session again through sessionManager instead.
     */
    private HashMap<String, String> userDetails = new HashMap<>();
    int DATE_PICKER_ID = 1111;
    private SpotsDialog spotsDialog;
    /**
     * Requested together in onCreate, with request code 200, on API 23 and later.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE
            , Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.CAMERA
    };
    /**
     * Absolute path the camera is told to write to. onCaptureImageResult reopens the file at this
     * path instead of reading the returned intent.
     */
    private String pictureImagePath = "";
   private TextView spnClient,  spnSite, spnDoctype;
    /**
     * Path that PathUtil resolved for the last gallery or camera image. Its text decides which
     * image MIME type goes into the data URI prefix.
     */
    String filepath = "";
    /**
     * Each dialog is null until its list has loaded. The field click listeners check for null, so
     * taps before loading do nothing.
     */
    SpinnerDialog spinnerDialog,spinnerDialogSite,spinnerDialogDoctype;
    /**
     * Binds the views, picks new-entry or edit mode from the ClientId extra, wires the listeners
     * and starts three requests: clients, document types and the attachment preview. The order
     * matters: pd is created only after the listeners, and it must exist before the three request
     * methods run, since each of them calls pd.show().
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manualattachment);

        spnClient = findViewById(R.id.spnDesignation);
        spnSite = findViewById(R.id.spnSite);
        spnDoctype = findViewById(R.id.spnDoctype);
        sessionManager = new SessionManager(getApplicationContext());
        userDetails = sessionManager.getSessionDetails();
        // Site and document type stay locked until a client is picked. The client handler enables
        // site, and the site handler enables document type.
        spnSite.setEnabled(false);
        spnDoctype.setEnabled(false);
        edtFileAttachment = findViewById(R.id.edtFileAttachmentman);
        imgAttachments = findViewById(R.id.imgAttachmentsman);
        txtAttachmentName = findViewById(R.id.txtAttachmentNameman);
        btnSave = findViewById(R.id.btnSaveman);
        coordinatorLayout = findViewById(R.id.coordinateLayoutatt);
        edtMonthYear=findViewById(R.id.edtMonthYear);
        // Cancelable, unlike pd, so the user can dismiss it while a file is being encoded or
        // saved.
        spotsDialog = new SpotsDialog(context);
        spotsDialog.setCancelable(true);

        Intent intent = getIntent();
        strClientId=intent.getStringExtra("ClientId");
        // A ClientId of "0" means a new entry. The extra must always be present, because
        // contentEquals is called on it directly. The placeholder texts set in this branch are the
        // exact strings that the save check and the pick handlers compare against, so a change to
        // one must be made to all.
        if(intent.getStringExtra("ClientId").contentEquals("0")){
            edtFileAttachment.setEnabled(false);
            spnClient.setText("Select Client");
            spnSite.setText("Select Site");
            spnDoctype.setText("Select Document");
            edtMonthYear.setText("Select Month-Year");
            txtAttachmentName.setText("Upload Photo");
        }else {
            edtFileAttachment.setEnabled(true);
            strSiteId=intent.getStringExtra("SiteId");
            spnClient.setText(intent.getStringExtra("ClientName"));
            txtAttachmentName.setText(intent.getStringExtra("Attachment"));
            spnSite.setText(intent.getStringExtra("SiteName"));
            edtMonthYear.setText(intent.getStringExtra("MonthYear"));
            strDocumentId=intent.getStringExtra("DocumentId");
            spnDoctype.setText(intent.getStringExtra("DocumentName"));
        }

        spnClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the client list once GetUserClientMapping has built the dialog.
                if (spinnerDialog != null) spinnerDialog.showSpinerDialog();
            }
        });
        spnSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (spinnerDialogSite != null) spinnerDialogSite.showSpinerDialog();
            }
        });
        spnDoctype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (spinnerDialogDoctype != null) spinnerDialogDoctype.showSpinerDialog();
            }
        });



        edtMonthYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The picker opens at the current date, but only the month and year of the chosen
                // date are kept.
                Calendar mCurrentDate = Calendar.getInstance();
                int mYear = mCurrentDate.get(Calendar.YEAR);
                int mMonth = mCurrentDate.get(Calendar.MONTH);
                int mDay = mCurrentDate.get(Calendar.DAY_OF_MONTH);

                // Indexed by DatePicker's zero-based month, so selectedmonth 0 gives "Jan" and 11
                // gives "Dec".
                final String MONTH[]={"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};

                @SuppressLint("SetTextI18n") DatePickerDialog mDatePicker=new DatePickerDialog(ManualAttachmentDetails.this, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        // The day is dropped. This text goes unchanged to DocumentUpload and
                        // GetDocumentUploadNew. FileUpload and FileInBase64String receive it with
                        // the space turned into an underscore.
                        edtMonthYear.setText(MONTH[selectedmonth] + " " + selectedyear);

                    }
                }, mYear, mMonth, mDay);
                mDatePicker.setTitle("Calender");

                // no dates in the future can be picked
                mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis() -1000);

                mDatePicker.show();

            }
        });


        edtFileAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        // requestPermissions is an API 23 method, hence the version check. The request is made on
        // every launch.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(permissions, 200);
        }

        // Non-cancelable, indeterminate and themed, so the form cannot be used while a lookup is
        // outstanding. It must be built here, before the three request calls below, because each
        // of them shows it at once.
        pd = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);
        pd.setIndeterminate(true);

        // The two lookups run at the same time and share pd, so the first to answer dismisses it
        // while the other may still be pending. Document types do not depend on the client, so
        // they are loaded only here and on retry.
        GetUserClientMapping();
        GetDocumentType();
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in form order and stop at the first field still showing its
                // placeholder, with a toast naming that field. The save request is sent only when
                // every field has left its placeholder. The checks compare text only, so edit-mode
                // values taken from extras pass as they are.
                if (spnClient.getText().toString().contentEquals("Select Client")) {
                    showToast("Please select client");
                }else if (spnSite.getText().toString().contentEquals("Select Site")) {
                    showToast("Please select Site");
                }  else if (spnDoctype.getText().toString().contentEquals("Select Document")) {
                    showToast("Please select a Document type");
                } else if (edtMonthYear.getText().toString().contentEquals("Select Month-Year")) {
                    showToast("Please select MonthYear");
                } else if (txtAttachmentName.getText().toString().contentEquals("Upload Photo")) {
                    showToast("Please upload an Attachment");
                }else {
                    DocumentUploadforMAN();
                }
            }
        });

        // Runs in both modes. In new-entry mode the attachment name is still "Upload Photo", and
        // that text is sent as FileName.
        DownloadImageDetailsFromServer();
    }

    //--------------region Get user Client Mapping -----------------
    private void GetUserClientMapping() {
        // Loads the clients mapped to the session user and company, then builds the client dialog.
        // The user id comes from userDetails, read in onCreate, while CompanyId is read from the
        // session again here.
        pd.show();
        String url = "https://api.example/billAckAPI/Webservice.asmx/GetUserClientMapping?UserId=" + userDetails.get("userid")+"&CompanyID="+sessionManager.getSessionDetails().get("CompanyId");
        Log.d(TAG, "URL GetUserClientMapping :" + url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The body is accepted only if it contains the array key as a substring.
                        // Any other body gives an "Unsuccessful" toast and leaves the dialog as it
                        // was. A parse failure inside the try is caught with nothing shown, which
                        // leaves spinnerDialog null so the client field ignores taps.
                        if (response.contains("GetUserClientMapping")) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                JSONArray list = obj.getJSONArray("GetUserClientMapping");
                                // The id list, the name list and the dialog are reset before
                                // refilling, so positions line up with this response.
                                list_clientId.clear();
                                list_clientName.clear();
                                spinnerDialog = null;
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject jobj = list.getJSONObject(i);
                                    list_clientId.add(jobj.getInt("ClientGroupMasterID"));
                                    list_clientName.add(jobj.getString("ClientGroupName"));
                                    spnClientItems.add(jobj.getString("ClientGroupName"));
                                }
                                // The title, style and cancel label are passed to the
                                // SpinnerDialog library, with spnClientItems as the item list.
                                spinnerDialog=new SpinnerDialog(ManualAttachmentDetails.this, spnClientItems, "Select Client",R.style.DialogAnimations_SmileWindow,"Cancel");
                                spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
                                    @Override
                                    public void onClick(String item, int position) {
                                        // A new client invalidates everything chosen after it, so
                                        // site, document type and attachment go back to
                                        // placeholders and the preview is hidden. spnSiteItems is
                                        // cleared here, before GetUserSiteMapping refills it.
                                        spnSiteItems.clear();
                                        spnSite.setText("Select Site");
                                        spnDoctype.setText("Select Document");
                                        txtAttachmentName.setText("Upload Photo");
                                        imgAttachments.setVisibility(View.GONE);
                                        spnClient.setText(item);
                                        spnClientPosition = position;
                                        // For example, a click at position 1 stores the second id
                                        // from list_clientId, converted to text.
                                        strClientId = String.valueOf(list_clientId.get(spnClientPosition));
                                        spnSite.setEnabled(true);

                                            // Site is enabled before the response arrives.
                                            // GetUserSiteMapping disables it again when the server
                                            // returns no sites.
                                            GetUserSiteMapping();

                                    }
                                });
                            } catch (Exception e) {

                            }

                        } else {
                            showToast("Unsuccessful");
                        }

                        // Placed outside the try, so pd is also dismissed after a parse failure.
                        pd.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Server and network errors show a non-cancelable alert. Its Retry
                        // recreates the activity, rerunning onCreate with the same intent, and its
                        // Exit closes the task. A timeout shows a cancelable alert whose Retry
                        // repeats only this request. Any other error shows its text, and Ok exits.
                        // The isFinishing check keeps a dialog from being shown on an activity
                        // that is closing.
                        if (error instanceof ServerError || error instanceof NetworkError) {
                            if (!((Activity) context).isFinishing()) {
                                try {
                                    pd.dismiss();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ManualAttachmentDetails.this);
                                    builder.setCancelable(false);
                                    builder.setTitle("Alert")
                                            .setMessage("Check Network Connection and Try Again.")
                                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // recreate rebuilds the activity, so every onCreate
                                                    // request runs again and any picks not held in the
                                                    // intent are lost.
                                                    recreate();
                                                }
                                            })
                                            .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // SessionManager.clearAffinity runs first.
                                                    // finishAffinity then finishes this activity and
                                                    // those below it in the same task.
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
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ManualAttachmentDetails.this);
                                    builder.setCancelable(true);
                                    builder.setTitle("Alert")
                                            .setMessage("Request Timeout. Poor Connection.")
                                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                public void onClick(DialogInterface dialog, int id) {
                                                    GetUserClientMapping();
                                                }
                                            })
                                            .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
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
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ManualAttachmentDetails.this);
                                    builder.setCancelable(false);
                                    builder.setTitle("Alert")
                                            .setMessage(error.toString() + ". Please contact Administrator.")
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                public void onClick(DialogInterface dialog, int id) {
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

        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }
    //--------------endregion---------------------------------------------

    private void GetUserSiteMapping() {
         // Loads the sites mapped to the user for the client at spnClientPosition, then builds the
         // site dialog. It indexes list_clientId, so it must run only after a client has been
         // picked from the loaded list. Only the client pick handler and the timeout Retry call
         // it.
         pd.show();
         String url = "https://api.example/billAckAPI/Webservice.asmx/GetUserSiteMapping?FetchType=ID&UserId="+userDetails.get("userid")+"&clientId="+String.valueOf(list_clientId.get(spnClientPosition))+"&CompanyID="+userDetails.get("CompanyId");
         Log.d(TAG, "URL GetUserSiteMapping :" + url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // With no site array in the body, the user is told so and both site and
                        // document type are locked.
                        if (response.contains("GetUserSiteMapping")) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                JSONArray list = obj.getJSONArray("GetUserSiteMapping");
                                // spnSiteItems is cleared not here but in the client pick handler,
                                // which runs before this request on the normal path.
                                list_siteId.clear();
                                list_siteName.clear();
                                spinnerDialogSite = null;
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject jobj = list.getJSONObject(i);
                                    list_siteId.add(jobj.getInt("SiteID"));
                                    list_siteName.add(jobj.getString("SiteName"));

                                    spnSiteItems.add(jobj.getString("SiteName"));

                                }
                                spinnerDialogSite=new SpinnerDialog(ManualAttachmentDetails.this, spnSiteItems, "Select Site",R.style.DialogAnimations_SmileWindow,"Cancel");
                                spinnerDialogSite.bindOnSpinerListener(new OnSpinerItemClick() {
                                    @Override
                                    public void onClick(String item, int position) {

                                        // Picking a site stores its id, enables document type, and
                                        // resets document type and attachment. A document check is
                                        // tied to client, site and type together.
                                        spnSite.setText(item);
                                        spnSitePosition = position;
                                        strSiteId = String.valueOf(list_siteId.get(spnSitePosition));
                                        spnDoctype.setText("Select Document");
                                        spnDoctype.setEnabled(true);
                                        txtAttachmentName.setText("Upload Photo");
                                        imgAttachments.setVisibility(View.GONE);
                                    }
                                });

                            } catch (Exception e) {

                            }
                        } else {
                            showToast("No Site Available");
                            spnSite.setEnabled(false);
                            spnDoctype.setEnabled(false);
                        }
                        pd.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same three-way error handling as GetUserClientMapping. Only the timeout
                        // Retry reruns this request alone.
                        if (error instanceof ServerError || error instanceof NetworkError) {
                            if (!((Activity) context).isFinishing()) {
                                try {
                                    pd.dismiss();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ManualAttachmentDetails.this);
                                    builder.setCancelable(false);
                                    builder.setTitle("Alert")
                                            .setMessage("Check Network Connection and Try Again.")
                                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                public void onClick(DialogInterface dialog, int id) {
                                                    recreate();
                                                }
                                            })
                                            .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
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
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ManualAttachmentDetails.this);
                                    builder.setCancelable(true);
                                    builder.setTitle("Alert")
                                            .setMessage("Request Timeout. Poor Connection.")
                                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                public void onClick(DialogInterface dialog, int id) {
                                                    GetUserSiteMapping();
                                                }
                                            })
                                            .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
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
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ManualAttachmentDetails.this);
                                    builder.setCancelable(false);
                                    builder.setTitle("Alert")
                                            .setMessage(error.toString() + ". Please contact Administrator.")
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                public void onClick(DialogInterface dialog, int id) {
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
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }
    //------------------------------------------------------------------------------

    //--------------------------------------GetDocumentType---------------------------------

    private void GetDocumentType() {
        // Loads the company's document types. The request does not depend on client or site.
        pd.show();
        String url = "https://api.example/billAckAPI/Webservice.asmx/GetDocumentType?FetchType=Document&CompanyID="+sessionManager.getSessionDetails().get("CompanyId");
        Log.d(TAG, "URL GetDocumentType :" + url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.contains("GetDocumentType")) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                JSONArray list = obj.getJSONArray("GetDocumentType");
                                list_doctypeId.clear();
                                list_doctypeName.clear();
                                // Nulling the dialog before the loop keeps the type field inert if
                                // parsing fails part-way.
                                spinnerDialogDoctype = null;
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject jobj = list.getJSONObject(i);
                                    list_doctypeId.add(jobj.getInt("Mst_DocumentID"));
                                    list_doctypeName.add(jobj.getString("DocumentName"));
                                    spnDoctypeItems.add(jobj.getString("DocumentName"));
                                }
                                spinnerDialogDoctype=new SpinnerDialog(ManualAttachmentDetails.this, spnDoctypeItems, "Select DocumentType",R.style.DialogAnimations_SmileWindow,"Cancel");
                                spinnerDialogDoctype.bindOnSpinerListener(new OnSpinerItemClick() {
                                    @Override
                                    public void onClick(String item, int position) {
                                        // Picking a type stores its id and asks the server whether
                                        // a matching document already exists. The attachment is
                                        // reset right after that request is queued, without
                                        // waiting for the answer.
                                        spnDoctype.setText(item);
                                        spndoctypePosition = position;

                                        strDocumentId = String.valueOf(list_doctypeId.get(spndoctypePosition));
                                        // GetDocumentUploadNew indexes list_clientId, list_siteId
                                        // and list_doctypeId by the stored positions when it
                                        // builds its body. A client and a site must therefore be
                                        // picked from the loaded lists before a type.
                                        GetDocumentUploadNew();
                                        txtAttachmentName.setText("Upload Photo");
                                        imgAttachments.setVisibility(View.GONE);
                                    }
                                });
                            } catch (Exception e) {

                            }

                        } else {
                            showToast("Unsuccessful");
                        }

                        pd.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Same three-way error handling as the other lookups, with the timeout
                        // Retry reloading only the document types.
                        if (error instanceof ServerError || error instanceof NetworkError) {
                            if (!((Activity) context).isFinishing()) {
                                try {
                                    pd.dismiss();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ManualAttachmentDetails.this);
                                    builder.setCancelable(false);
                                    builder.setTitle("Alert")
                                            .setMessage("Check Network Connection and Try Again.")
                                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                public void onClick(DialogInterface dialog, int id) {
                                                    recreate();
                                                }
                                            })
                                            .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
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
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ManualAttachmentDetails.this);
                                    builder.setCancelable(true);
                                    builder.setTitle("Alert")
                                            .setMessage("Request Timeout. Poor Connection.")
                                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                public void onClick(DialogInterface dialog, int id) {
                                                    GetDocumentType();
                                                }
                                            })
                                            .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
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
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ManualAttachmentDetails.this);
                                    builder.setCancelable(false);
                                    builder.setTitle("Alert")
                                            .setMessage(error.toString() + ". Please contact Administrator.")
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                public void onClick(DialogInterface dialog, int id) {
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

        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }
    //----------------------------------------------------------------------------------------


    public void showToast(final String data) {
        // Posts the toast to the UI thread, so it can be called from downloadFtpDocument's
        // background thread. It uses the application context, and a failure to post is ignored.
        try {
            ManualAttachmentDetails.this.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), data,
                            Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Offers five sources. Every option except Cancel goes ahead only if
     * Utility.checkPermission_ReadExternalStorage returns true; otherwise the tap does nothing
     * here. The choice is matched by label text, so the strings in items and in the comparisons
     * must stay identical.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Choose PDF","Create PDF", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Select Document");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                boolean result = Utility.checkPermission_ReadExternalStorage(context);
                if (items[item].equals("Choose PDF")) {
                    if (result)
                        documentIntent();
                } else if (items[item].equals("Take Photo")) {
                    if (result){
                        cameraIntent();

                    }

                } else if (items[item].equals("Choose from Library")) {
                    if (result)
                        galleryIntent();
                }else if (items[item].equals("Create PDF")) {
                    if (result){
                        // Create PDF passes the whole current form to ConverterActivityManual
                        // under the keys onCreate reads. In new-entry mode this includes the
                        // placeholder texts.
                        Intent intent = new Intent(context, ConverterActivityManual.class);

                        intent.putExtra("ClientId", strClientId);
                        intent.putExtra("SiteId", strSiteId);
                        intent.putExtra("ClientName",spnClient.getText().toString());
                        intent.putExtra("SiteName",spnSite.getText().toString());
                        intent.putExtra("Attachment",txtAttachmentName.getText().toString());
                        intent.putExtra("MonthYear",edtMonthYear.getText().toString());
                        intent.putExtra("DocumentId",strDocumentId);
                        intent.putExtra("DocumentName",spnDoctype.getText().toString());
                        startActivity(intent);
                    }
                }else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Accepts any image type. The result arrives in onActivityResult with SELECT_FILE.
     */
    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    private void documentIntent() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("application/pdf");
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            intent.setType("*/*");
            try {
                startActivityForResult(Intent.createChooser(intent, "Select File"), REQUEST_PDF);
            } catch (android.content.ActivityNotFoundException ex) {

            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void cameraIntent() {
        // The name is a four-digit year, month and day, an underscore, then hour, minute and
        // second, formatted in the default locale. Two captures in the same second therefore share
        // one path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = timeStamp + ".jpg";
        pictureImagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + imageFileName;
        // A file Uri, not a content Uri, is handed to the camera app.
        Uri file = Uri.fromFile(new File(pictureImagePath));
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, file);

        // allow passing a file:// Uri to the camera app on API 24+
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                // The method is looked up by reflection because it is not in the public SDK. If
                // the lookup or the call fails, the trace is printed and the camera is launched
                // anyway.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The result arrives with REQUEST_CAMERA, which is 0.
        startActivityForResult(takePictureIntent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed results are ignored. OK results go to the handler for their request
        // code, and unknown codes are dropped.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_FILE) {
                onSelectFromGalleryResult(data);
            } else if (requestCode == REQUEST_CAMERA) {
                onCaptureImageResult(data);
            } else if (requestCode == REQUEST_PDF) {
                onSelectPDFFromGalleryResult(data);
            }
        }
    }

    /*******
     * Read bytes array from file
     *******/
    public static byte[] loadFileAsBytesArray(String fileName) throws Exception {

        File file = new File(fileName);
        int length = (int) file.length();
        BufferedInputStream reader = new BufferedInputStream(new FileInputStream(file));
        byte[] bytes = new byte[length];

        Log.d("PDF ", "PDF BASE64 : " + Base64.encodeToString(bytes, Base64.DEFAULT));
        reader.read(bytes, 0, length);
        reader.close();
        return bytes;
    }

    private void onSelectPDFFromGalleryResult(Intent data) {
        // FileUtils.getRealPath turns the picked content Uri into a file path. A null result
        // becomes an empty string, so the checks below can call methods on it.
        Uri selectedUri = data.getData();
        String selectedPath = FileUtils.getRealPath(context, selectedUri);

        Log.d(TAG, "File Path  : " + selectedPath);

        if (selectedPath == null) {
            selectedPath = "";
        }

        // The test is a case-insensitive substring check on the whole path. So "/docs/Report.PDF"
        // passes, and so does a path where ".pdf" appears before the last extension.
        if (selectedPath.toLowerCase().contains(".pdf")) {
            try {

                showdialog();
                // Base64.DEFAULT wraps its output with line breaks, and those are sent as part of
                // FileBase64.
                BASE64STRING = Base64.encodeToString(loadFileAsBytesArray(selectedPath), Base64.DEFAULT);
                hideDialog();
                // The prefix is added after encoding, and its data URI type tells the server what
                // the bytes are.
                BASE64STRING = "data:application/pdf;base64," + BASE64STRING;
                // Queued before the preview is set. The FileUpload response sets the preview again
                // and fills in the server file name.
                sendImageDetailsToServer();

                imgAttachments.setVisibility(View.VISIBLE);

                // Sizes are in pixels. The view's layout params are replaced with LinearLayout
                // params centred in the parent.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(450, 400);
                layoutParams.gravity = Gravity.CENTER;

                imgAttachments.setLayoutParams(layoutParams);
                // The PDF icon is set as the background, so an earlier image bitmap is not cleared
                // here; the upload response clears it.
                imgAttachments.setBackgroundResource(R.drawable.pdflogo1);

                Log.d(TAG, "Base64 PDF :\n" + BASE64STRING);

            } catch (Exception e) {
                e.printStackTrace();
                hideDialog();
            }
        } else {
            // An empty path means FileUtils could not resolve the Uri, which gets its own message.
            // Otherwise the file is simply not a PDF.
            if (selectedPath.equals("")) {
                Snackbar snackbar = Snackbar.make(coordinatorLayout, "Only Internal OR External storage pdf files are allowed", Snackbar.LENGTH_LONG)
                        .setAction("Action", null);
                snackbar.show();
            } else {
                Snackbar snackbar = Snackbar.make(coordinatorLayout, "Only pdf files are allowed", Snackbar.LENGTH_LONG)
                        .setAction("Action", null);
                snackbar.show();
            }
        }
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        // Adds the bitmap to the device's media store with the title "Title" and returns its
        // content Uri. insertImage returns null when the insert fails, and that null goes straight
        // to Uri.parse.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Reads the photo from pictureImagePath rather than from data. If no file is there, the
     * spinner is hidden and nothing is uploaded. Otherwise the photo is copied into the media
     * store, reloaded from that Uri, compressed as JPEG and Base64-encoded. The resolved path
     * chooses the MIME prefix, and the result is uploaded when the device is online.
     */
    private void onCaptureImageResult(Intent data) {
        showdialog();
        File imageFile = new File(pictureImagePath);
        Uri uri;
        if (imageFile.exists()) {
            Bitmap bm = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            // Each capture therefore also adds an entry to the media store. The later path lookup
            // resolves that entry rather than the camera's file.
            uri = getImageUri(getApplicationContext(), bm);
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 is the highest JPEG setting, so the encoded text can be several
                // times larger than a lower setting would give.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] imageBytes = baos.toByteArray();
                BASE64STRING = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // A URISyntaxException only prints its trace, which leaves filepath holding the
                // path from the previous pick.
                filepath = PathUtil.getPath(context, uri);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "Uri: " + uri.toString());
        } else {
            uri = null;
            hideDialog();
            return;
        }
        String realpath = null;
        try {

            Log.d("C: Realpath URI : ", "" + uri.toString());
            // When PathUtil gave null, the camera path is used instead. That path always ends in
            // ".jpg" and leads to the "data:image/jpg" prefix.
            realpath = filepath != null ? filepath : pictureImagePath;
            Log.d("C: Realpath : ", realpath);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // The first match wins. The png test is case-sensitive, while the other two lower-case the
        // path. A path ending ".jpeg" does not contain "jpg", so it reaches the third branch. A
        // path matching none leaves BASE64STRING without any prefix.
        if (realpath.contains("png")) {
            BASE64STRING = "data:image/png;base64," + BASE64STRING;
        } else if (realpath.toLowerCase().contains("jpg")) {
            BASE64STRING = "data:image/jpg;base64," + BASE64STRING;
        } else if (realpath.toLowerCase().contains("jpeg")) {
            BASE64STRING = "data:image/jpeg;base64," + BASE64STRING;
        }
        Log.d(TAG, "Base64 CAmera :\n" + BASE64STRING);

        File destination = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".png");

        hideDialog();

        // The upload is skipped when offline. The encoded data stays in BASE64STRING, but the
        // attachment name keeps its placeholder, so saving is still refused.
        if (NetConnectivity.isOnline(context)) {
            sendImageDetailsToServer();
            // sendImageDetailsToServer shows spotsDialog along with pd, and this call hides
            // spotsDialog again, so only pd stays up during the upload.
            hideDialog();
        } else {
            Toast.makeText(context, "Please enable internet", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Decodes the picked image, re-encodes it as JPEG in Base64, prefixes a data URI and uploads
     * it. A Uri that yields no bitmap is turned into an IOException, so the same catch hides the
     * spinner and stops before the upload.
     */
    private void onSelectFromGalleryResult(Intent data) {
        showdialog();
        if (data != null) {
            if (data != null) {
                Uri uri = data.getData();
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    if (bitmap == null) throw new IOException("No image in " + uri);


                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] imageBytes = baos.toByteArray();
                    BASE64STRING = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                } catch (IOException e) {
                    e.printStackTrace();
                    hideDialog();
                    return;
                }
                try {
                    // The path is used only to choose the prefix; the image bytes come from the
                    // content Uri.
                    filepath = PathUtil.getPath(context, uri);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "Uri: " + uri.toString());


            }
            Uri tempUri = data.getData();
            String realpath = null;
            try {
                Log.d("CC: Realpath URI : ", "" + tempUri.toString());
                realpath = filepath;
                Log.d("CC: Realpath : ", realpath);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The bytes were compressed as JPEG above, so a png path is also labelled
            // "data:image/jpg". A ".jpeg" path reaches the last branch, since it does not contain
            // "jpg".
            if (realpath.contains("png")) {
                BASE64STRING = "data:image/jpg;base64," + BASE64STRING;
            } else if (realpath.toLowerCase().contains("jpg")) {
                BASE64STRING = "data:image/jpg;base64," + BASE64STRING;
            } else if (realpath.toLowerCase().contains("jpeg")) {
                BASE64STRING = "data:image/jpeg;base64," + BASE64STRING;
            }
            Log.d(TAG, "Base64 Gallery :\n" + BASE64STRING);
            try {
                hideDialog();
                sendImageDetailsToServer();
                // The hideDialog after queuing undoes the spotsDialog that
                // sendImageDetailsToServer just showed, leaving pd as the only indicator during
                // the upload.
                hideDialog();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "Error in SetImage");
                hideDialog();
            }


        }

    }

    /**
     * Uploads BASE64STRING with the session's FTP settings and the month. The server replies with
     * the stored file name, which becomes the attachment name that DocumentUploadforMAN later
     * sends. Both pd and spotsDialog are shown here.
     */
    private void sendImageDetailsToServer() {
        showdialog();
        pd.show();
        String SEND_ITEM_IMAGE_DETAILS = "https://api.example/billAckAPI/Webservice.asmx/FileUpload";
        Log.d(TAG, "url sendImage :" + SEND_ITEM_IMAGE_DETAILS);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                SEND_ITEM_IMAGE_DETAILS,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "FileUpload Response :" + response);

                        // Any non-empty body counts as success, and its text decides the preview.
                        // A name containing ".pdf" shows the PDF icon; anything else shows the
                        // bitmap kept from the pick.
                        if (!response.isEmpty()) {
                            imgAttachments.setVisibility(View.VISIBLE);
                            try {
                                if (response.contains(".pdf")) {
                                    imgAttachments.setImageBitmap(null);
                                    imgAttachments.setBackgroundResource(R.drawable.pdflogo1);
                                } else {
                                    imgAttachments.setBackgroundResource(0);
                                    imgAttachments.setImageBitmap(bitmap);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Quotes and underscores are stripped, so a body of "\"file_01.pdf\""
                            // becomes file01.pdf. The stripped name is what later requests send as
                            // Attachment and as FileName.
                            response = response.replace("\"", "");
                            response = response.replace("_", "");
                            txtAttachmentName.setText(response);
                            // Cleared so that a later upload without a new image shows no stale
                            // preview.
                            bitmap = null;
                        } else {
                            try {
                                imgAttachments.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // An empty body hides the preview and shows a retry hint. The previous
                            // attachment name stays in place.
                            Toast.makeText(context, "Try again..." + response, Toast.LENGTH_SHORT).show();
                        }
                        // Both indicators are closed after any response, whether or not the body
                        // was empty.
                        pd.dismiss();
                        hideDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // pd is dismissed before branching. Timeout and network errors offer a
                        // Retry that resends the current BASE64STRING. A server error only informs
                        // the user, and any other error exits the task.
                        pd.dismiss();
                        if (error instanceof TimeoutError) {
                            if (!((Activity) context).isFinishing()) {
                                try {
                                    hideDialog();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ManualAttachmentDetails.this);
                                    builder.setCancelable(true);
                                    builder.setTitle("Alert")
                                            .setMessage("Request Timeout. Poor Connection.")
                                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                public void onClick(DialogInterface dialog, int id) {
                                                    sendImageDetailsToServer();
                                                }
                                            })
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                } catch (Exception e) {

                                }
                            }
                        } else if (error instanceof ServerError) {
                            if (!((Activity) context).isFinishing()) {
                                try {
                                    hideDialog();
                                    pd.dismiss();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ManualAttachmentDetails.this);
                                    builder.setCancelable(true);
                                    builder.setTitle("Alert")
                                            .setMessage("Please Try Again. If problem persists, please contact Administrator.")
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                    pd.dismiss();
                                                }
                                            })
                                            .show();
                                } catch (Exception e) {

                                }
                            }
                        } else if (error instanceof NetworkError) {
                            //not connected to internet
                            if (!((Activity) context).isFinishing()) {
                                try {
                                    hideDialog();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ManualAttachmentDetails.this);
                                    builder.setCancelable(true);
                                    builder.setTitle("Alert")
                                            .setMessage("Check Network Connection and Try Again.")
                                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                public void onClick(DialogInterface dialog, int id) {
                                                    sendImageDetailsToServer();
                                                }
                                            })
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                } catch (Exception e) {

                                }
                            }
                        } else {
                            if (!((Activity) context).isFinishing()) {
                                try {
                                    hideDialog();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ManualAttachmentDetails.this);
                                    builder.setCancelable(false);
                                    builder.setTitle("Alert")
                                            .setMessage(error.toString() + ". Please contact Administrator.")
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                public void onClick(DialogInterface dialog, int id) {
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
                }) {

            // Volley builds this when it writes the request body, so the values are read at send
            // time and again on each retry attempt. The FTP user name, password and URL come from
            // the session. MonthYear has its space replaced, so a three-letter month, a space and
            // a year becomes month, underscore, year.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("CompanyCode", sessionManager.getSessionDetails().get("CompanyCode"));
                params.put("FileBase64", BASE64STRING);
                params.put("FtpUserName", sessionManager.getSessionDetails().get(SessionManager.KEY_FtpUserName));
                params.put("FtpPassword", sessionManager.getSessionDetails().get(SessionManager.KEY_FtpPassword));
                params.put("FtpUrl", sessionManager.getSessionDetails().get(SessionManager.KEY_FtpUrl));
                params.put("MonthYear", edtMonthYear.getText().toString().replace(" ","_"));

                // the FTP password is kept out of the log
                Map<String, String> logParams = new HashMap<>(params);
                logParams.remove("FtpPassword");
                Log.d(TAG, "Params of FileUpload : " + logParams.toString());

                return params;
            }
        };

        // Volley's default retry count is 1 and its backoff multiplier is 1. The first attempt
        // therefore waits 30000 ms and the single retry waits 60000 ms before a TimeoutError
        // reaches the listener.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Dismisses spotsDialog only when it is showing. Any exception from the dismiss is ignored.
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
     * Shows spotsDialog only when it is hidden, so repeated calls leave a single instance up.
     * Exceptions from show are ignored.
     */
    private void showdialog() {
        if (!spotsDialog.isShowing()) {
            try {
                spotsDialog.show();
            } catch (Exception e) {

            }
        }
    }

    //---------------region Document Upload-----------------------
    private void DocumentUploadforMAN() {
        // Saves the document record by posting the form values, with the server file name from
        // FileUpload as Attachment. The reply is split on commas into a flag and a message.
        showdialog();
        String DOC_UPLOAD = "https://api.example/billAckAPI/Webservice.asmx/DocumentUpload";
        Log.d(TAG, "url DocumentUpload :" + DOC_UPLOAD);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                DOC_UPLOAD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // For example, "\"Success\",\"Saved\"" gives the flag Success and the
                            // message Saved. A body with no comma makes str[1] throw, which is
                            // caught below and shown as a "JSON RESPONSE Error" toast. A flag
                            // other than Success or Failure shows nothing.
                            String[] str = response.split(",");
                            String flag = str[0];
                            String msg = str[1];
                            msg = msg.replace("\"", "");
                            flag = flag.replace("\"", "");
                            if (flag.contentEquals("Success")) {
                                hideDialog();
                                // Success dialog with no title, not cancelable and full width,
                                // naming the saved document type.
                                final Dialog dialog = new Dialog(ManualAttachmentDetails.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.success_layout);

                                try {
                                    LinearLayout llmain = dialog.findViewById(R.id.llmain);
                                    llmain.setVisibility(View.VISIBLE);
                                    // A missing animation resource is caught, so the dialog still
                                    // appears without the fade.
                                    Animation myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim);
                                    // 1000 ms replaces whatever duration the anim resource
                                    // declares.
                                    myFadeInAnimation.setDuration(1000);
                                    llmain.setAnimation(myFadeInAnimation);
                                    llmain.animate();
                                    myFadeInAnimation.start();
                                } catch (Resources.NotFoundException e1) {
                                    e1.printStackTrace();
                                }

                                TextView tv = dialog.findViewById(R.id.txtRegistrationNo);
                                Button btnok = dialog.findViewById(R.id.btnok);
                                // Shows the chosen document type name as the confirmation text.
                                tv.setText(spnDoctype.getText().toString());

                                // The name pulses in 600 ms cycles; repeat count -1 and mode 2 are
                                // passed to PulseAnimation.
                                PulseAnimation.create().with(tv)
                                        .setDuration(600)
                                        .setRepeatCount(-1)
                                        .setRepeatMode(2)
                                        .start();
                                btnok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                        dialog.dismiss();

                                        // Goes to the dashboard without finishing this activity,
                                        // which stays on the back stack.
                                        Intent in = new Intent(getApplicationContext(), DashboardDMS.class);
                                        startActivity(in);

                                    }
                                });


                                dialog.setCancelable(false);
                                dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                                dialog.show();

                            } else if (flag.contentEquals("Failure")) {
                                hideDialog();

                                // Failure shows the server's message with its quotes removed.
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            hideDialog();
                            e.printStackTrace();
                            Toast.makeText(context, "JSON RESPONSE Error " + e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Timeout and network errors offer a Retry that sends the whole save
                        // again. Server errors and other errors only show a message. Unlike the
                        // lookups, an unknown error here just dismisses the alert instead of
                        // exiting.
                        if (error instanceof TimeoutError) {
                            if (!((Activity) context).isFinishing()) {
                                try {
                                    hideDialog();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ManualAttachmentDetails.this);
                                    builder.setCancelable(true);
                                    builder.setTitle("Alert")
                                            .setMessage("Request Timeout. Poor Connection.")
                                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                public void onClick(DialogInterface dialog, int id) {
                                                    DocumentUploadforMAN();
                                                }
                                            })
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                } catch (Exception e) {

                                }
                            }
                        } else if (error instanceof ServerError) {
                            if (!((Activity) context).isFinishing()) {
                                try {
                                    hideDialog();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ManualAttachmentDetails.this);
                                    builder.setCancelable(true);
                                    builder.setTitle("Alert")
                                            .setMessage("Please Try Again. If problem persists, please contact Administrator.")
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                } catch (Exception e) {

                                }
                            }
                        } else if (error instanceof NetworkError) {
                            //not connected to internet
                            if (!((Activity) context).isFinishing()) {
                                try {
                                    hideDialog();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ManualAttachmentDetails.this);
                                    builder.setCancelable(true);
                                    builder.setTitle("Alert")
                                            .setMessage("Check Network Connection and Try Again.")
                                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                public void onClick(DialogInterface dialog, int id) {
                                                    DocumentUploadforMAN();
                                                }
                                            })
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                } catch (Exception e) {

                                }
                            }
                        } else {
                            if (!((Activity) context).isFinishing()) {
                                try {
                                    hideDialog();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ManualAttachmentDetails.this);
                                    builder.setCancelable(false);
                                    builder.setTitle("Alert")
                                            .setMessage(error.toString() + ". Please contact Administrator.")
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                }) {

            // Sends the ids as strings, the attachment name, the month text with its space, the
            // user, the company, UploadType "MA" and the displayed site name. strSiteId and
            // strDocumentId come either from picks or from the launch extras.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("ClientId", strClientId);
                params.put("SiteId", strSiteId);
                params.put("Attachment", txtAttachmentName.getText().toString());
                params.put("MonthYear", edtMonthYear.getText().toString());
                params.put("CreatedBy", userDetails.get("userid"));
                params.put("DocumentId", strDocumentId);
                params.put("CompanyID", userDetails.get("CompanyId"));
                params.put("UploadType", "MA");
                params.put("SiteName", spnSite.getText().toString());
                Log.d("matinMA", params.toString());
                return params;
            }
        };
        // Same 30000 ms timeout and single retry as the upload.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    //------------------------------------------------------------------------------

    private void GetDocumentUpload() {
        // GET form of the duplicate check, with FetchType=ID and ids read from the id lists at the
        // stored positions, so client, site and type must all be picked from loaded lists. The
        // month text goes into the query with its space.
        pd.show();
        String url = "https://api.example/billAckAPI/Webservice.asmx/GetDocumentUpload?FetchType=ID&MonthYear=" + edtMonthYear.getText().toString() + "&ClientId=" + String.valueOf(list_clientId.get(spnClientPosition)) + "&SiteID=" + String.valueOf(list_siteId.get(spnSitePosition)) + "&ApprovalStatus=&DocId=" + String.valueOf(list_doctypeId.get(spndoctypePosition)) + "&CompanyID=" + userDetails.get("CompanyId");
        Log.d(TAG, "URL GetDocumentUpload :" + url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (response.contains("GetDocumentUpload")) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                JSONArray list = obj.getJSONArray("GetDocumentUpload");
                                // Only the first row is inspected. An empty array means no earlier
                                // document, so attach and save are enabled.
                                if (list != null && list.length() > 0) {
                                    JSONObject jobj = list.getJSONObject(0);
                                    // The status match is exact and case-sensitive. Pending or
                                    // Accept locks both buttons; any other status unlocks them.
                                    if (jobj.getString("ApprovalStatus").contentEquals("Pending") || jobj.getString("ApprovalStatus").contentEquals("Accept")) {
                                        showToast("Document Already Exists!!");
                                        edtFileAttachment.setEnabled(false);
                                        btnSave.setEnabled(false);

                                    } else {
                                        edtFileAttachment.setEnabled(true);
                                        btnSave.setEnabled(true);
                                    }
                                } else {
                                    Log.d(TAG, "Status :Ready to Upload");
                                    edtFileAttachment.setEnabled(true);
                                    btnSave.setEnabled(true);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                showToast("No Document Data Available");
                            }

                        }
                        // A body without the array key changes nothing but pd.
                        pd.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Same three-way error handling as the other lookups, with the timeout
                        // Retry repeating only this check.
                        if (error instanceof ServerError || error instanceof NetworkError) {
                            if (!((Activity) context).isFinishing()) {
                                try {
                                    pd.dismiss();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ManualAttachmentDetails.this);
                                    builder.setCancelable(false);
                                    builder.setTitle("Alert")
                                            .setMessage("Check Network Connection and Try Again.")
                                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                public void onClick(DialogInterface dialog, int id) {
                                                    recreate();
                                                }
                                            })
                                            .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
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
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ManualAttachmentDetails.this);
                                    builder.setCancelable(true);
                                    builder.setTitle("Alert")
                                            .setMessage("Request Timeout. Poor Connection.")
                                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                public void onClick(DialogInterface dialog, int id) {
                                                    GetDocumentUpload();
                                                }
                                            })
                                            .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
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
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ManualAttachmentDetails.this);
                                    builder.setCancelable(false);
                                    builder.setTitle("Alert")
                                            .setMessage(error.toString() + ". Please contact Administrator.")
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                public void onClick(DialogInterface dialog, int id) {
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

        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }

    private void GetDocumentUploadNew() {
        // Duplicate check sent as a POST form with FetchType "App", run each time a document type
        // is picked. Based on the first returned row, it locks or unlocks the attach and save
        // buttons.
        pd.show();
        Log.d(TAG, "url GetDocumentUploadnew :" + "https://api.example/billAckAPI/Webservice.asmx/GetDocumentUpload");
        StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://api.example/billAckAPI/Webservice.asmx/GetDocumentUpload",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (response.contains("GetDocumentUpload")) {
                            try {
                                Log.d(TAG, "url GetDocumentUploadnew :" + response);
                                JSONObject obj = new JSONObject(response);
                                JSONArray list = obj.getJSONArray("GetDocumentUpload");
                                if (list != null && list.length() > 0) {
                                    JSONObject jobj = list.getJSONObject(0);
                                    // As in GetDocumentUpload: Pending or Accept locks the
                                    // buttons, and any other status or an empty array unlocks
                                    // them.
                                    if (jobj.getString("ApprovalStatus").contentEquals("Pending") || jobj.getString("ApprovalStatus").contentEquals("Accept")) {
                                        showToast("Document Already Exists!!");
                                        edtFileAttachment.setEnabled(false);
                                        btnSave.setEnabled(false);

                                    } else {
                                        edtFileAttachment.setEnabled(true);
                                        btnSave.setEnabled(true);
                                    }
                                } else {
                                    Log.d(TAG, "Status :Ready to Upload");
                                    edtFileAttachment.setEnabled(true);
                                    btnSave.setEnabled(true);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                showToast("No Document Data Available");
                            }

                        }
                        // A body without the array key leaves both buttons as they were.
                        pd.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // pd is dismissed before branching, and each branch also hides
                        // spotsDialog.
                        pd.dismiss();

                        // Timeout and network errors offer a Retry of the check alone. A server
                        // error only informs the user, and an unknown error closes the task.
                        if (error instanceof TimeoutError) {
                            if (!((Activity) context).isFinishing()) {
                                try {
                                    hideDialog();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ManualAttachmentDetails.this);
                                    builder.setCancelable(true);
                                    builder.setTitle("Alert")
                                            .setMessage("Request Timeout. Poor Connection.")
                                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                public void onClick(DialogInterface dialog, int id) {
                                                    GetDocumentUploadNew();
                                                }
                                            })
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                } catch (Exception e) {

                                }
                            }
                        } else if (error instanceof ServerError) {
                            if (!((Activity) context).isFinishing()) {
                                try {
                                    hideDialog();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ManualAttachmentDetails.this);
                                    builder.setCancelable(true);
                                    builder.setTitle("Alert")
                                            .setMessage("Please Try Again. If problem persists, please contact Administrator.")
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                } catch (Exception e) {

                                }
                            }
                        } else if (error instanceof NetworkError) {
                            //not connected to internet
                            if (!((Activity) context).isFinishing()) {
                                try {
                                    hideDialog();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ManualAttachmentDetails.this);
                                    builder.setCancelable(true);
                                    builder.setTitle("Alert")
                                            .setMessage("Check Network Connection and Try Again.")
                                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                public void onClick(DialogInterface dialog, int id) {
                                                    GetDocumentUploadNew();
                                                }
                                            })
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                } catch (Exception e) {

                                }
                            }
                        } else {
                            if (!((Activity) context).isFinishing()) {
                                try {
                                    hideDialog();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ManualAttachmentDetails.this);
                                    builder.setCancelable(false);
                                    builder.setTitle("Alert")
                                            .setMessage(error.toString() + ". Please contact Administrator.")
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                public void onClick(DialogInterface dialog, int id) {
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
                }) {

            // Runs when the request is sent. Each get uses the stored positions, so the three id
            // lists must have entries at those positions. ApprovalStatus is sent empty.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("FetchType", "App");
                params.put("MonthYear", edtMonthYear.getText().toString());
                params.put("ClientId", String.valueOf(list_clientId.get(spnClientPosition)));
                params.put("SiteID", String.valueOf(list_siteId.get(spnSitePosition)));
                params.put("ApprovalStatus", "");
                params.put("DocId", String.valueOf(list_doctypeId.get(spndoctypePosition)));
                params.put("CompanyID", userDetails.get("CompanyId"));
                Log.d("matin", params.toString());
                return params;
            }
        };
        // Same 30000 ms first timeout and one 60000 ms retry as the other posts.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Replaces the default back handling with a confirmation. Yes opens DashboardDMS without
     * finishing this activity, and No only closes the dialog, so back never finishes the activity
     * on its own.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle("Alert")
                .setMessage("Do you wish to go back?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(DialogInterface dialog, int id) {
                        Intent in = new Intent(context, DashboardDMS.class);
                        startActivity(in);

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Latest Base64 body from FileInBase64String, with quotes and underscores removed.
     */
    String BaseString;

    private void DownloadImageDetailsFromServer() {
        // Fetches the current attachment from the server as Base64 for the preview. The file name
        // is read from txtAttachmentName when Volley builds the body, and its extension decides
        // between the PDF icon and decoding the text into a bitmap.
        pd.show();
        String SEND_ITEM_IMAGE_DETAILS = "https://api.example/billAckAPI/Webservice.asmx/FileInBase64String";
        Log.d(TAG, "url sendImage :" + SEND_ITEM_IMAGE_DETAILS);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                SEND_ITEM_IMAGE_DETAILS,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String responseString) {
                        Log.d(TAG, "FileDownload Response :" + responseString);

                        // Quotes are removed first, so a body that is only a pair of quotes counts
                        // as empty and hides the preview.
                        responseString = responseString.replace("\"", "");
                        if (!responseString.isEmpty()) {
                            // The standard Base64 alphabet that Base64.DEFAULT decodes has no
                            // underscore, so removing underscores leaves valid encoded text
                            // unchanged.
                            BaseString = responseString.replace("_", "");
                            String extension = "";

                            // The extension is the text after the last dot, taken only when that
                            // dot is not the first character. "scan01.pdf" gives "pdf", while
                            // "Upload Photo" or ".pdf" gives an empty string. The comparison below
                            // is case-sensitive, so "PDF" goes to the bitmap branch.
                            int i = txtAttachmentName.getText().toString().lastIndexOf('.');
                            if (i > 0) {
                                extension = txtAttachmentName.getText().toString().substring(i + 1);
                            }

                            if (extension.contentEquals("pdf")) {
                                imgAttachments.setVisibility(View.VISIBLE);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(450, 400);
                                layoutParams.gravity = Gravity.CENTER;
                                imgAttachments.setLayoutParams(layoutParams);
                                imgAttachments.setBackgroundResource(R.drawable.pdflogo1);

                            } else {
                                byte[] decodestring = Base64.decode(BaseString, Base64.DEFAULT);
                                // decodeByteArray returns null for bytes that are not an image,
                                // and setImageBitmap(null) then shows no image.
                                Bitmap bitmapimg = BitmapFactory.decodeByteArray(decodestring, 0, decodestring.length);

                                imgAttachments.setVisibility(View.VISIBLE);
                                try {
                                    imgAttachments.setBackgroundResource(0);

                                    imgAttachments.setImageBitmap(bitmapimg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            try {
                                imgAttachments.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                        // pd is dismissed on both the non-empty and the empty path.
                        pd.dismiss();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Timeout and network errors offer a Retry of this fetch. A server error
                        // only informs the user, and any other error closes the task.
                        if (error instanceof TimeoutError) {
                            if (!((Activity) context).isFinishing()) {
                                try {
                                    pd.dismiss();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ManualAttachmentDetails.this);
                                    builder.setCancelable(true);
                                    builder.setTitle("Alert")
                                            .setMessage("Request Timeout. Poor Connection.")
                                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                public void onClick(DialogInterface dialog, int id) {
                                                    DownloadImageDetailsFromServer();
                                                }
                                            })
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                } catch (Exception e) {

                                }
                            }
                        } else if (error instanceof ServerError) {
                            if (!((Activity) context).isFinishing()) {
                                try {
                                    pd.dismiss();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ManualAttachmentDetails.this);
                                    builder.setCancelable(true);
                                    builder.setTitle("Alert")
                                            .setMessage("Please Try Again. If problem persists, please contact Administrator.")
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                } catch (Exception e) {

                                }
                            }
                        } else if (error instanceof NetworkError) {
                            //not connected to internet
                            if (!((Activity) context).isFinishing()) {
                                try {
                                    pd.dismiss();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ManualAttachmentDetails.this);
                                    builder.setCancelable(true);
                                    builder.setTitle("Alert")
                                            .setMessage("Check Network Connection and Try Again.")
                                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                public void onClick(DialogInterface dialog, int id) {
                                                    DownloadImageDetailsFromServer();
                                                }
                                            })
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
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
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ManualAttachmentDetails.this);
                                    builder.setCancelable(false);
                                    builder.setTitle("Alert")
                                            .setMessage(error.toString() + ". Please contact Administrator.")
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                public void onClick(DialogInterface dialog, int id) {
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
                }) {

            // Sends the displayed attachment name as FileName, along with the session FTP
            // settings. MonthYear uses an underscore for its space, matching FileUpload.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("CompanyCode", sessionManager.getSessionDetails().get("CompanyCode"));
                String filename = txtAttachmentName.getText().toString();
                params.put("FileName", filename);
                params.put("FtpUserName", sessionManager.getSessionDetails().get(SessionManager.KEY_FtpUserName));
                params.put("FtpPassword", sessionManager.getSessionDetails().get(SessionManager.KEY_FtpPassword));
                params.put("FtpUrl", sessionManager.getSessionDetails().get(SessionManager.KEY_FtpUrl));
                params.put("MonthYear", edtMonthYear.getText().toString().replace(" ","_"));

                // the FTP password is kept out of the log
                Map<String, String> logParams = new HashMap<>(params);
                logParams.remove("FtpPassword");
                Log.d(TAG, "Params of sendFileDetails : " + logParams.toString());

                return params;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Downloads, in the background over FTP, the attachment named in txtAttachmentName into a
     * "DMS" folder on external storage, then offers to open it in a PDF viewer. onPreExecute shows
     * pd. doInBackground connects, logs in, fetches the file and returns "true" only on success.
     * onPostExecute dismisses pd and offers to view the file.
     */
    @SuppressLint("StaticFieldLeak")
    private class downloadFtpDocument extends AsyncTask<String, Void, String> {

        /**
         * Empty unless retrieveFile reports success. onPostExecute checks for the exact text
         * "true".
         */
        String res = "";
        /**
         * Set in doInBackground, then read in onPostExecute and in the View handler for the dialog
         * message and the local path.
         */
        String filename = "";

        @Override
        protected String doInBackground(String... strings) {

            try {
                // mkdir creates only this one folder, whose parent is the external storage root.
                File createDirectory = new File(Environment.getExternalStorageDirectory() + "/DMS");

                if (!createDirectory.exists()) {

                    createDirectory.mkdir();

                }


                filename = txtAttachmentName.getText().toString();

                // The remote path is relative to the FTP login directory, so "scan01.pdf" is
                // fetched from "MAXS/DMS/scan01.pdf".
                String serverFile1 = "MAXS/DMS/" + filename;

                FTPClient client = new FTPClient();

                try {
                    // Port 21 is the standard FTP control port. The host is fixed in code, while
                    // the login credentials come from the session.
                    client.connect("203.0.113.10",21);
                    client.login(sessionManager.getSessionDetails().get(SessionManager.KEY_FtpUserName), sessionManager.getSessionDetails().get(SessionManager.KEY_FtpPassword));

                    // Passive mode makes the client open the data connection. Binary type stops
                    // line-ending conversion from altering the file's bytes.
                    client.enterLocalPassiveMode();
                    client.setFileType(FTP.BINARY_FILE_TYPE);
                    // The local file takes the same name as the remote one, inside the DMS folder.
                    File destFile = new File(createDirectory + "/" + filename);
                    OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(destFile));
                    // retrieveFile returns false on failure. The destination file opened above is
                    // left in place either way, and the stream is closed before the result is
                    // checked.
                    boolean succ = client.retrieveFile(serverFile1, outputStream);
                    outputStream.close();

                    if (succ) {

                        // showToast posts to the UI thread, which doInBackground does not run on.
                        showToast("File " + filename + " has been downloaded successfully.");
                        res = "true";

                    }
                } catch (IOException e) {
                    // IO failures during connect, login or transfer are reported by toast. res
                    // stays empty, so onPostExecute shows no dialog.
                    pd.dismiss();
                    showToast("Error: " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    try {
                        // Logs out and disconnects only when a connection exists, whether or not
                        // the download succeeded.
                        if (client.isConnected()) {
                            client.logout();
                            client.disconnect();
                        }
                    } catch (IOException e) {
                        pd.dismiss();
                        e.printStackTrace();
                        showToast(e.toString());
                    }

                }


            } catch (Exception e) {
                // Exceptions the inner handler does not catch also dismiss pd and are reported by
                // toast, with res left empty.
                pd.dismiss();
                e.printStackTrace();
                showToast(e.toString());

            }


            return res;
        }

        /**
         * Runs on the UI thread. A result other than "true" only dismisses pd.
         */
        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            if (result.contentEquals("true")) {
                new android.app.AlertDialog.Builder(context)
                        .setTitle("Alert")
                        .setMessage("File " + filename + " has been downloaded successfully to DMS folder .")
                        .setPositiveButton("View", new DialogInterface.OnClickListener() {
                            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                            public void onClick(DialogInterface dialog, int id) {


                                // Rebuilds the same path the file was saved to.
                                File pdfFile = new File(Environment.getExternalStorageDirectory() + "/DMS/" + filename);
                                // The authority must match a FileProvider declared in the app
                                // manifest. The content Uri it returns is what lets the viewer
                                // read the file.
                                Uri path = FileProvider.getUriForFile(ManualAttachmentDetails.this,"com.quavirix.dms.provider", pdfFile);

                                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                                // The type is always PDF, whatever the downloaded file's
                                // extension.
                                pdfIntent.setDataAndType(path, "application/pdf");
                                // setFlags replaces all flags with read permission, and the two
                                // addFlags calls then add read again along with write.
                                pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                pdfIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                try
                                {
                                    // If no app can open a PDF, the exception is caught and
                                    // nothing happens.
                                    startActivity(pdfIntent);
                                }
                                catch(ActivityNotFoundException e)
                                {
                                }

                            }
                        })
                        .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                        .show();
            }
        }

        @Override
        protected void onPreExecute() {
            pd.setMessage("loading");
            pd.show();
        }

    }

}
