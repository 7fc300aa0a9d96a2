/*
 * Shows one site's attendance record for a month, filled from the launching intent, and lets the
 * user attach a photo, a gallery image or a PDF to it. A picked file is turned into a Base64 data
 * URI and posted to the FileUpload web method, which answers with the stored file name. Save then
 * posts that name to DocumentUpload. When the record already has an attachment, it is fetched
 * through FileInBase64String and previewed. All three calls go through post, whose error alert can
 * rerun the same step. The attachment label doubles as state: "Upload Photo" means nothing has
 * been uploaded yet.
 */
package com.quavirix.dms;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.quavirix.dms.animation.PulseAnimation;
import com.quavirix.dms.app.MyApplication;
import com.quavirix.dms.helper.FileUtils;
import com.quavirix.dms.helper.NetConnectivity;
import com.quavirix.dms.helper.Utility;
import com.quavirix.dms.qrscanner.MainActivityDMS;
import com.quavirix.dms.session.SessionManager;

import dmax.dialog.SpotsDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DisplayAttendanceDetails extends AppCompatActivity {
    private static final String TAG = "AttendanceDetails";

    /**
     * Request codes 0, 1 and 2 tell onActivityResult which picker returned: camera, gallery or
     * document.
     */
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1, REQUEST_PDF = 2;
    private Context context = this;
    private CoordinatorLayout coordinatorLayout;
    private SessionManager sessionManager;
    private HashMap<String, String> userDetails = new HashMap<>();
    private SpotsDialog spotsDialog;
    ProgressDialog pd;
    Button edtFileAttachment, btnSave;
    ImageView imgAttachments;
    TextView txtAttachmentName;
    /**
     * Copied from the intent extras in onCreate. monthYear is month and year joined by one space;
     * ftpParams sends it with the space turned into an underscore, while DocumentUploadforOA sends
     * it unchanged.
     */
    String clientCode, siteId, siteName, monthYear, companyId;
    /**
     * Data URI of the last picked file, set by attachImage or attachPdf and read by
     * sendImageDetailsToServer, so a retry resends whatever value it holds at that moment.
     */
    private String BASE64STRING = "";
    /**
     * Kept so the upload response can preview the image; set to null after a successful upload.
     */
    private Bitmap bitmap;
    /**
     * Set by cameraIntent before the camera starts and read back in onActivityResult to find the
     * captured file.
     */
    private String pictureImagePath = "";
    /**
     * Requested with request code 200 on API 23 and later.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_displayattendancedetails);
        coordinatorLayout = findViewById(R.id.coordinateLayout);
        edtFileAttachment = findViewById(R.id.edtFileAttachment);
        btnSave = findViewById(R.id.btnSave);
        imgAttachments = findViewById(R.id.imgAttachments);
        txtAttachmentName = findViewById(R.id.txtAttachmentName);
        sessionManager = new SessionManager(context);
        userDetails = sessionManager.getSessionDetails();
        spotsDialog = new SpotsDialog(context);
        spotsDialog.setCancelable(true);

        Intent get = getIntent();
        clientCode = get.getStringExtra("clientCode");
        siteId = get.getStringExtra("siteId");
        siteName = get.getStringExtra("siteName");
        // Month and year extras joined by a space, for example "March" and a year give "March
        // <year>".
        monthYear = get.getStringExtra("monthName") + " " + get.getStringExtra("yearName");
        companyId = get.getStringExtra("companyId");
        ((EditText) findViewById(R.id.edtCompanyName)).setText(get.getStringExtra("companyName"));
        ((EditText) findViewById(R.id.edtClient)).setText(clientCode);
        ((EditText) findViewById(R.id.edtSiteCode)).setText(get.getStringExtra("siteCode"));
        ((EditText) findViewById(R.id.edtSiteName)).setText(siteName);
        ((EditText) findViewById(R.id.edtMonthYear)).setText(monthYear);
        // The ApprovalStatus extra must be present, since trim is called on it directly.
        String approvalStatus = get.getStringExtra("ApprovalStatus").trim();
        ((TextView) findViewById(R.id.txtStatus)).setText("Status: " + approvalStatus);

        // A flagnamepdf of "0" means the record already has an attachment, whose name becomes the
        // label. If its status is Pending or Accept, both buttons are disabled so the record
        // cannot change. Any other flag shows the "Upload Photo" placeholder that the Save button
        // checks for.
        if (get.getStringExtra("flagnamepdf").contentEquals("0")) {
            txtAttachmentName.setText(get.getStringExtra("Attachment"));
            if (approvalStatus.contentEquals("Pending") || approvalStatus.contentEquals("Accept")) {
                edtFileAttachment.setEnabled(false);
                btnSave.setEnabled(false);
            }
        } else {
            txtAttachmentName.setText("Upload Photo");
        }

        edtFileAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label keeps the placeholder text until FileUpload returns a name, so this is
                // the only check that a file was uploaded before registering it.
                if (txtAttachmentName.getText().toString().contentEquals("Upload Photo")) {
                    showToast("Please upload an Attachment");
                } else {
                    DocumentUploadforOA();
                }
            }
        });

        // Asks for storage and camera access at runtime on API 23 and later. selectImage checks
        // read access again before each picker is launched.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(permissions, 200);
        }

        // Used only by the download step; the upload and save steps use spotsDialog instead.
        pd = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);
        pd.setIndeterminate(true);

        // This must run after pd is built, because DownloadImageDetailsFromServer shows pd at
        // once.
        if (get.getStringExtra("flagnamepdf").contentEquals("0")) {
            DownloadImageDetailsFromServer();
        }
    }

    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Choose PDF", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Select Document");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Checked for every choice, Cancel included; when it returns false, no picker is
                // launched.
                boolean result = Utility.checkPermission_ReadExternalStorage(context);
                if (items[item].equals("Take Photo")) {
                    if (result)
                        cameraIntent();
                } else if (items[item].equals("Choose from Library")) {
                    if (result)
                        startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), "Select File"), SELECT_FILE);
                } else if (items[item].equals("Choose PDF")) {
                    if (result) {
                        // Any openable file type may be picked here; attachPdf then rejects paths
                        // without ".pdf".
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("*/*");
                        // If no app can handle the chooser, the exception is swallowed and nothing
                        // happens.
                        try {
                            startActivityForResult(Intent.createChooser(intent, "Select File"), REQUEST_PDF);
                        } catch (ActivityNotFoundException ex) {
                        }
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void cameraIntent() {
        // A timestamp file name gives each capture its own file in the public Pictures directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        pictureImagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + timeStamp + ".jpg";
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full-size image to pictureImagePath instead of
        // returning a thumbnail in the result intent.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pictureImagePath)));
        if (Build.VERSION.SDK_INT >= 24) {
            // allow passing a file:// uri to the camera app
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                // On failure the stack trace is printed and the camera is still started.
                e.printStackTrace();
            }
        }
        startActivityForResult(cameraIntent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers are ignored, so any previous attachment and label stay as
        // they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        try {
            // A camera result is used only if the file actually exists at the saved path.
            if (requestCode == REQUEST_CAMERA && new File(pictureImagePath).exists()) {
                attachImage(BitmapFactory.decodeFile(pictureImagePath));
            } else if (requestCode == SELECT_FILE && data != null) {
                // getBitmap can throw IOException; it is caught below, and then no upload happens.
                attachImage(MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData()));
            } else if (requestCode == REQUEST_PDF && data != null) {
                attachPdf(data.getData());
            }
        } catch (IOException e) {
            // A failed read is only logged; the user sees no message.
            e.printStackTrace();
        }
    }

    private void attachImage(Bitmap image) {
        bitmap = image;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100. Base64.DEFAULT wraps its output with line breaks, and those are
        // sent as part of FileBase64.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        BASE64STRING = "data:image/jpeg;base64," + Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        // Images are uploaded only when a connection is reported. PDFs skip this check and rely on
        // the request's error alert.
        if (NetConnectivity.isOnline(context)) {
            sendImageDetailsToServer();
        } else {
            Toast.makeText(context, "Please enable internet", Toast.LENGTH_SHORT).show();
        }
    }

    private void attachPdf(Uri uri) {
        // getRealPath returns null when the Uri has no file path; mapping null to "" lets the
        // branches below tell "no path" apart from "not a PDF".
        String filepath = FileUtils.getRealPath(context, uri);
        filepath = filepath == null ? "" : filepath;
        // The test is on the lowercased path, so "/storage/emulated/0/Download/Bill.PDF" passes.
        if (filepath.toLowerCase().contains(".pdf")) {
            try {
                // Any exception while reading or encoding the file is printed, and no upload is
                // made.
                BASE64STRING = "data:application/pdf;base64," + Base64.encodeToString(DisplayInvoiceDetails.loadFileAsBytesArray(filepath), Base64.DEFAULT);
                sendImageDetailsToServer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (filepath.equals("")) {
            Snackbar.make(coordinatorLayout, "Only Internal OR External storage pdf files are allowed", Snackbar.LENGTH_LONG).show();
        } else {
            Snackbar.make(coordinatorLayout, "Only pdf files are allowed", Snackbar.LENGTH_LONG).show();
        }
    }

    private void showAttachment(String fileName, Bitmap image) {
        imgAttachments.setVisibility(View.VISIBLE);
        // The type is chosen from the file name's extension, not from the data. PDFs get a fixed
        // 450x400 px centred view with the logo as background and no bitmap.
        if (fileName.toLowerCase().endsWith(".pdf")) {
            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(450, 400);
            parms.gravity = Gravity.CENTER;
            imgAttachments.setLayoutParams(parms);
            imgAttachments.setImageBitmap(null);
            imgAttachments.setBackgroundResource(R.drawable.pdflogo1);
        } else {
            // Clearing the background removes a PDF logo left by an earlier preview.
            imgAttachments.setBackgroundResource(0);
            imgAttachments.setImageBitmap(image);
        }
    }

    private void sendImageDetailsToServer() {
        showdialog();
        Map<String, String> params = ftpParams();
        params.put("FileBase64", BASE64STRING);
        post("FileUpload", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                // The response is a quoted string; quotes and underscores are removed, so
                // "IMG_01.jpg" in quotes becomes IMG01.jpg.
                String fileName = response.replace("\"", "").replace("_", "");
                // A non-empty name becomes the label, which Save later sends as Attachment. An
                // empty reply hides the preview and keeps the old label.
                if (!"".equals(fileName)) {
                    showAttachment(fileName, bitmap);
                    txtAttachmentName.setText(fileName);
                    bitmap = null;
                } else {
                    imgAttachments.setVisibility(View.GONE);
                    Toast.makeText(context, "Try again..." + response, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // A retry reposts using the current BASE64STRING.
                sendImageDetailsToServer();
            }
        });
    }

    private void DownloadImageDetailsFromServer() {
        pd.show();
        Map<String, String> params = ftpParams();
        // The label was set from the Attachment extra in onCreate, so it names the stored file.
        params.put("FileName", txtAttachmentName.getText().toString());
        post("FileInBase64String", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                // After quotes are removed the reply is decoded as Base64. decodeByteArray returns
                // null for non-image data such as a PDF, and showAttachment ignores the bitmap for
                // .pdf names.
                response = response.replace("\"", "");
                if (!"".equals(response)) {
                    byte[] decoded = Base64.decode(response, Base64.DEFAULT);
                    showAttachment(txtAttachmentName.getText().toString(), BitmapFactory.decodeByteArray(decoded, 0, decoded.length));
                } else {
                    // An empty reply hides the preview, and the label keeps the stored name.
                    imgAttachments.setVisibility(View.GONE);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                DownloadImageDetailsFromServer();
            }
        });
    }

    /**
     * Builds a fresh map on each call, so upload and download can each add their own key. It holds
     * the company code and FTP fields from the session plus the underscored month.
     */
    private Map<String, String> ftpParams() {
        Map<String, String> params = new HashMap<>();
        params.put("CompanyCode", userDetails.get("CompanyCode"));
        params.put("FtpUserName", userDetails.get(SessionManager.KEY_FtpUserName));
        params.put("FtpPassword", userDetails.get(SessionManager.KEY_FtpPassword));
        params.put("FtpUrl", userDetails.get(SessionManager.KEY_FtpUrl));
        params.put("MonthYear", monthYear.replace(" ", "_"));
        return params;
    }

    /**
     * Registers the uploaded file name against client, site, company and month, with a fixed
     * DocumentId of "0" and UploadType "OA".
     */
    private void DocumentUploadforOA() {
        showdialog();
        Map<String, String> params = new HashMap<>();
        params.put("ClientId", clientCode);
        params.put("SiteId", siteId);
        params.put("Attachment", txtAttachmentName.getText().toString());
        params.put("MonthYear", monthYear);
        params.put("CreatedBy", userDetails.get("userid"));
        params.put("DocumentId", "0");
        params.put("CompanyID", companyId);
        params.put("UploadType", "OA");
        params.put("SiteName", siteName);
        post("DocumentUpload", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                // The reply is split at the first comma only, so a reply of Failure,Site locked,
                // after quotes are removed, shows "Site locked". Replies starting with neither
                // Success nor Failure give no feedback.
                String[] str = response.replace("\"", "").split(",", 2);
                if (str[0].contentEquals("Success")) {
                    showSuccessDialog();
                } else if (str[0].contentEquals("Failure")) {
                    Toast.makeText(context, str.length > 1 ? str[1] : response, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                DocumentUploadforOA();
            }
        });
    }

    /** Posts the form to the web method; on an error the alert offers to run retry. */
    private void post(String method, final Map<String, String> params, Response.Listener<String> listener, final Runnable retry) {
        // The web method name is appended to the base URL. MyApplication's queue may rewrite the
        // scheme and host before sending.
        String url = "https://app.example/billAckAPI/Webservice.asmx/" + method;
        Log.d(TAG, "url " + method + " :" + url);
        // Every failure goes to showErrorAlert together with the caller's retry, so the user can
        // repeat exactly that step.
        StringRequest strReq = new StringRequest(Request.Method.POST, url, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorAlert(error, retry);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends this map as the form-encoded POST body.
                return params;
            }
        };
        // Each attempt waits up to 30 seconds, using Volley's default retry count and backoff.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    private void showSuccessDialog() {
        // A non-cancelable dialog, so the only way out is the OK button, which opens the
        // dashboard.
        final Dialog dialog = new Dialog(DisplayAttendanceDetails.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.success_layout);
        LinearLayout llmain = dialog.findViewById(R.id.llmain);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim);
        animation.setDuration(1000);
        llmain.setAnimation(animation);
        animation.start();
        TextView txtRegistrationNo = dialog.findViewById(R.id.txtRegistrationNo);
        txtRegistrationNo.setText(siteName);
        // The site name scales to 1.2x and back, 600 ms each way, with no end.
        PulseAnimation.create().with(txtRegistrationNo)
                .setDuration(600)
                .setRepeatCount(ValueAnimator.INFINITE)
                .setRepeatMode(ValueAnimator.REVERSE)
                .start();
        dialog.findViewById(R.id.btnok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(getApplicationContext(), DashboardDMS.class));
            }
        });
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private void showErrorAlert(VolleyError error, final Runnable retry) {
        // Both progress dialogs are closed, because the failing step may have shown either one.
        hideDialog();
        pd.dismiss();
        // A dialog cannot be shown for an activity that is finishing, so the alert is skipped
        // then.
        if (isFinishing()) {
            return;
        }
        String message;
        // Timeouts get their own message; server and network errors share one; any other error
        // shows its own text.
        if (error instanceof TimeoutError) {
            message = "Request Timeout. Poor Connection.";
        } else if (error instanceof ServerError || error instanceof NetworkError) {
            message = "Check Network Connection and Try Again.";
        } else {
            message = error.toString() + ". Please contact Administrator.";
        }
        new AlertDialog.Builder(DisplayAttendanceDetails.this)
                .setCancelable(true)
                .setTitle("Alert")
                .setMessage(message)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reruns the original step. Upload reads BASE64STRING again and download
                        // reads the label again.
                        retry.run();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void showToast(final String message) {
        // Posting to the UI thread lets this be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The isShowing guards make show and hide safe to call when the steps overlap.
     */
    private void hideDialog() {
        if (spotsDialog.isShowing())
            spotsDialog.dismiss();
    }

    private void showdialog() {
        if (!spotsDialog.isShowing())
            spotsDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action. Only Yes leaves, by starting MainActivityDMS; this
        // activity is not finished here.
        new AlertDialog.Builder(DisplayAttendanceDetails.this)
                .setTitle("Alert")
                .setMessage("Do you wish to go back?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(context, MainActivityDMS.class));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
