/*
 * Shows one invoice acknowledgement received through Intent extras, lets the user pick an
 * acknowledgement date and attach a photo or PDF, and posts the acknowledgement to a web service.
 * onCreate fills the form from the extras and uses the approval status to decide which controls
 * are enabled. It then fetches the current attachment as Base64 and previews it. Picking a file
 * runs from selectImage through the chooser and onActivityResult to one of three result handlers;
 * each fills the shared BASE64STRING with a data-URI header and calls sendImageDetailsToServer,
 * whose reply becomes the attachment name that the save request later posts. Two progress dialogs,
 * pd and spotsDialog, are shown and hidden across these asynchronous Volley callbacks.
 */
package com.quavirix.dms;

import android.Manifest;
import android.animation.ValueAnimator;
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
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.FileProvider;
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
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.quavirix.dms.PDFConverter.ConverterActivityInvoice;
import com.quavirix.dms.animation.PulseAnimation;
import com.quavirix.dms.app.MyApplication;
import com.quavirix.dms.helper.FileUtils;
import com.quavirix.dms.helper.NetConnectivity;
import com.quavirix.dms.helper.PathUtil;
import com.quavirix.dms.helper.Utility;
import com.quavirix.dms.qrscanner.MainActivity;
import com.quavirix.dms.session.SessionManager;

import dmax.dialog.SpotsDialog;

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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class DisplayInvoiceDetails extends AppCompatActivity {

    /**
     * Request codes passed to startActivityForResult. onActivityResult compares against them to
     * route each result to its handler, so the three values must stay distinct.
     */
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1, REQUEST_PDF = 2;
    private String TAG = DisplayInvoiceDetails.class.getSimpleName();
    private Context context = this;
    /**
     * Id handed to showDialog. onCreateDialog ignores the id and always builds the date picker, so
     * any showDialog call from this activity opens it. Because managed dialogs are cached by id,
     * the picker is built once and then reused.
     */
    int DATE_PICKER_ID = 1111;
    /**
     * Filled once in onCreate from the session. The save request reads the user id from this copy,
     * while the other requests re-read session details each time they build parameters.
     */
    private HashMap<String, String> userDetails = new HashMap<>();
    Button btnSave,edtFileAttachment;
    Intent get;
    SimpleDateFormat sdf;
    EditText edtCustName, edtCustCode, edtDocumentNo, edtDocumentDate, edtBillAmount, edtAckdate,edtAckdatey,edtRemarks;
    SessionManager sessionManager;
    String startDate;
    String showsdate;
    String strFNamepdf="";
    private Bitmap bitmap;
    /**
     * Holds the latest picked file as Base64 text with a data-URI header in front. The three
     * result handlers write it, and the upload request's getParams reads it when Volley builds the
     * body, so a Retry resends whatever value it holds at that moment.
     */
    private String BASE64STRING = "";
    /**
     * Initial selection for the date picker, copied from cal in onCreate. month is zero-based, as
     * in Calendar.
     */
    int day, month, year;
    TextInputLayout edtAdhaarDOBWrapper;
    ProgressDialog pd;
    /**
     * Today's date in the same "dd MMM yyyy" US-locale pattern that the picker writes and that the
     * document-date comparison parses. It is used as the default acknowledgement date.
     */
    String date = new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date());
    /**
     * Shared calendar. onCreate reads today's fields from it, and the picker listener overwrites
     * its year, month and day with the chosen date before formatting it.
     */
    final Calendar cal = Calendar.getInstance();
    /**
     * Parser for both sides of the acknowledgement-versus-document date check. Both strings must
     * follow this pattern, or the check fails with a ParseException.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
    Date convertedDate = new Date();
    Date convertedDate2 = new Date();
    private CoordinatorLayout coordinatorLayout;
    /**
     * Requested together on API 23 and later with request code 200 right after the listeners are
     * set up.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.CAMERA};

    /**
     * pictureImagePath is set by cameraIntent before the camera starts and is read back by
     * onCaptureImageResult, because the camera writes to that path instead of returning the image
     * in the result intent. filepath holds the path resolved from a picked content URI and decides
     * the data-URI header.
     */
    private String pictureImagePath = "",BaseString,filepath="";

    ImageView imgAttachments;
    TextView txtAttachmentName;
    /**
     * Spinner driven through showdialog and hideDialog. Both check isShowing first, so calling
     * either one several times in a row does nothing extra.
     */
    private SpotsDialog spotsDialog;



    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_displayinvoicedetails);
        edtCustName = findViewById(R.id.edtCustomerName);
        edtCustCode = findViewById(R.id.edtCustCode);
        edtDocumentNo = findViewById(R.id.edtDocumentNo);
        edtDocumentDate = findViewById(R.id.edtDocumentDate);
        edtBillAmount = findViewById(R.id.edtBillAmount);
        edtAckdate = findViewById(R.id.edtAckdate);
        edtAckdatey = findViewById(R.id.edtAckdatey);
        edtRemarks = findViewById(R.id.edtRemarks);
        edtFileAttachment = findViewById(R.id.edtFileAttachment);
        imgAttachments = findViewById(R.id.imgAttachments);
        txtAttachmentName = findViewById(R.id.txtAttachmentName);
        coordinatorLayout = findViewById(R.id.coordinateLayout);
        btnSave = findViewById(R.id.btnSave);
        spotsDialog = new SpotsDialog(context);
        // A cancelable spinner lets the user dismiss it if a request hangs. The separate pd dialog
        // is non-cancelable.
        spotsDialog.setCancelable(true);

        // getStringExtra returns null for an absent key. The contentEquals calls below would then
        // throw, so callers must always pass fileAttach, ackDate and approvalStatus, even if
        // empty.
        get = getIntent();
        edtCustName.setText(get.getStringExtra("custName"));
        edtCustCode.setText(get.getStringExtra("custCode"));
        edtDocumentNo.setText(get.getStringExtra("docNo"));
        edtDocumentDate.setText(get.getStringExtra("docDate"));
        edtBillAmount.setText(get.getStringExtra("billAmount"));
        edtRemarks.setText(get.getStringExtra("remark"));
        strFNamepdf=get.getStringExtra("FNamepdf");
        // The text "Upload Photo" doubles as the marker for no attachment. The save button checks
        // for this exact text, so changing the label here means changing that check too.
        if(get.getStringExtra("fileAttach").contentEquals("")){
            txtAttachmentName.setText("Upload Photo");
        }
        else {
            txtAttachmentName.setText(get.getStringExtra("fileAttach"));
        }
        // An empty acknowledgement date from the caller defaults to today. A non-empty one is
        // shown as given and is not validated against the document date.
        if(get.getStringExtra("ackDate").contentEquals("")){
            edtAckdate.setText(date);
        }
        else {
            edtAckdate.setText(get.getStringExtra("ackDate"));
        }

        // Status gating: "Pending" blocks attaching but leaves saving as laid out. "Accept" blocks
        // both attaching and saving. Any other status enables both controls.
        if(get.getStringExtra("approvalStatus").contentEquals("Pending")){
            edtFileAttachment.setEnabled(false);
        }
        else if(get.getStringExtra("approvalStatus").contentEquals("Accept")){
            edtFileAttachment.setEnabled(false);
            btnSave.setEnabled(false);
        }
        else {
            edtFileAttachment.setEnabled(true);
            btnSave.setEnabled(true);
        }

        sessionManager = new SessionManager(this);
        userDetails = sessionManager.getSessionDetails();

        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);


        // Builds date strings with a zero-padded month but an unpadded day. For example, month
        // index 2 gives monthNumber 3 and "-03-", month index 10 gives 11 and "-11-", and day 7
        // stays "7".
        int monthNumber = month + 1;
        if (monthNumber <= 9) {
            startDate = year + "-0" + monthNumber + "-" + day;
            showsdate = day + "-0" + monthNumber + "-" + year;
        } else {
            startDate = year + "-" + monthNumber + "-" + day;
            showsdate = day + "-" + monthNumber + "-" + year;
        }





        // Opens the managed date-picker dialog. The field's text changes only through
        // pickerListener once a valid date is chosen.
        edtAckdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DATE_PICKER_ID);
            }
        });


        // Validation order on save: an empty acknowledgement date is reported first, then a
        // missing attachment (label still "Upload Photo"). Only when both pass is the update
        // request sent.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edtAckdate.getText().toString().contentEquals("")) {
                    showToast("Please enter Ack Date!");
                }

                else if(txtAttachmentName.getText().toString().contentEquals("Upload Photo")){
                    showToast("Please attach a document");
                }

                else {
                    UpdateBillAckDetailsToServerPOST();
                }

            }
        });

        edtFileAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });


        // Runtime permissions exist only from API 23, so older devices skip the request and rely
        // on install-time grants.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(permissions, 200);
        }

        // One non-cancelable, indeterminate progress dialog is shared by the upload, the download
        // and the FTP task. Each of them shows it and dismisses it in its own callbacks.
        pd = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        pd.setMessage("Processing...");
        pd.setCancelable(false);
        pd.setIndeterminate(true);

        // Must run after pd is created, because the download starts by calling pd.show(). It sends
        // the attachment name shown at this point, which is "Upload Photo" when the caller passed
        // no file.
        DownloadImageDetailsFromServer();


    }

    /**
     * Lists document sources and acts on the label of the tapped item. Each option except Cancel
     * first checks read-storage permission through Utility, and when that check returns false the
     * option does nothing further here. "Create PDF" starts the converter activity with the
     * current form values, using the same extra keys that onCreate reads.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Choose PDF", "Create PDF", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Select Document");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                boolean result = Utility.checkPermission_ReadExternalStorage(context);

                // Items are matched by their label text, so the items array and these comparisons
                // must be edited together.
                if (items[item].equals("Choose PDF")) {
                    if (result)
                        documentIntent();
                } else if (items[item].equals("Take Photo")) {
                    if (result)
                        cameraIntent();

                } else if (items[item].equals("Choose from Library")) {
                    if (result)
                        galleryIntent();

                } else if (items[item].equals("Create PDF")) {
                    if (result) {
                        Intent intent = new Intent(context, ConverterActivityInvoice.class);
                        intent.putExtra("custName",edtCustName.getText().toString());
                        intent.putExtra("custCode",edtCustCode.getText().toString());
                        intent.putExtra("docNo",edtDocumentNo.getText().toString());
                        intent.putExtra("docDate",edtDocumentDate.getText().toString());
                        intent.putExtra("billAmount",edtBillAmount.getText().toString());
                        intent.putExtra("remark",edtRemarks.getText().toString());
                        intent.putExtra("fileAttach",txtAttachmentName.getText().toString());
                        intent.putExtra("ackDate",edtAckdate.getText().toString());
                        intent.putExtra("approvalStatus",get.getStringExtra("approvalStatus"));
                        startActivity(intent);
                    }


                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * The chosen image comes back through onActivityResult with SELECT_FILE and is handled by
     * onSelectFromGalleryResult.
     */
    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    /**
     * The second setType replaces "application/pdf", so the chooser offers files of any type. The
     * PDF restriction is enforced afterwards by the path check in onSelectPDFFromGalleryResult.
     * When no app can handle the intent, the ActivityNotFoundException is swallowed and nothing
     * happens.
     */
    private void documentIntent() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("application/pdf");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            try {
                startActivityForResult(
                        Intent.createChooser(intent, "Select File"),
                        REQUEST_PDF);
            } catch (ActivityNotFoundException ex) {

            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Builds a timestamped file name in the public Pictures directory and asks the camera to write
     * the photo there. The path is stored in pictureImagePath because the result handler reads the
     * photo from that file.
     */
    private void cameraIntent() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = timeStamp + ".jpg";
        File storageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictureImagePath = storageDirectory.getAbsolutePath() + "/" + imageFileName;
        File file = new File(pictureImagePath);
        Uri outputFileUri = Uri.fromFile(file);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            // allow passing a file:// uri to the camera app
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startActivityForResult(cameraIntent, REQUEST_CAMERA);

    }

    /**
     * Cancelled or failed results are ignored entirely, so BASE64STRING and the preview keep their
     * previous values.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
            else if (requestCode == REQUEST_CAMERA)
                onCaptureImageResult(data);
            else if (requestCode == REQUEST_PDF)
                onSelectPDFFromGalleryResult(data);
        }
    }


    /**
     * Reads a whole file into memory in one buffer sized from File.length(). That length is
     * narrowed to int, so the size holds only for files below 2 GiB. The stream is closed only
     * when read returns without throwing.
     */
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


    /**
     * Resolves the picked URI to a file-system path through FileUtils; a null path becomes "". The
     * ".pdf" test is a case-insensitive substring match anywhere in the path. A path that passes
     * is read, encoded and prefixed with the PDF data-URI header, then uploaded.
     */
    private void onSelectPDFFromGalleryResult(Intent data) {
        Uri uri = data.getData();
        String filepath = FileUtils.getRealPath(context, uri);
        Log.d(TAG, "File Path  : " + filepath);
        filepath = filepath == null ? "" : filepath;
        if (filepath.toLowerCase().contains(".pdf")) {
            try {
                // The spinner is hidden right after encoding, because sendImageDetailsToServer
                // shows it again and hides it in its own callbacks.
                showdialog();

                byte[] b = loadFileAsBytesArray(filepath);
                BASE64STRING = Base64.encodeToString(b, Base64.DEFAULT);
                hideDialog();
                BASE64STRING = "data:application/pdf;base64," + BASE64STRING;

                sendImageDetailsToServer();

                // The preview is switched to the PDF icon at a fixed 450 by 400 size as soon as
                // the upload is queued, before the server replies.
                imgAttachments.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(450, 400);
                parms.gravity = Gravity.CENTER;
                imgAttachments.setLayoutParams(parms);
                imgAttachments.setBackgroundResource(R.drawable.pdflogo1);

                Log.d(TAG, "Base64 PDF :\n" + BASE64STRING);

            } catch (Exception e) {
                e.printStackTrace();
                hideDialog();
            }

        } else {
            // An empty path means FileUtils could not map the URI to local storage, which gets its
            // own message. Any other path that fails the test is reported as not being a PDF.
            if (filepath.equals("")) {
                Snackbar.make(coordinatorLayout, "Only Internal OR External storage pdf files are allowed", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            } else {
                Snackbar.make(coordinatorLayout, "Only pdf files are allowed", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }

        }


    }

    /**
     * Inserts the bitmap into the device's MediaStore images under the title "Title" and returns
     * the content URI it gets back. Each call adds a new gallery entry.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * The returned intent is not read; the photo is taken from the file at pictureImagePath. If
     * that file does not exist, the capture is treated as cancelled: the spinner is hidden and
     * nothing is uploaded. Otherwise the photo is copied into MediaStore to get a content URI,
     * reloaded, re-encoded as JPEG at quality 100 and Base64 encoded.
     */
    private void onCaptureImageResult(Intent data) {
        showdialog();
        Uri uri = null;
        File file = new File(pictureImagePath);
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            uri = getImageUri(getApplicationContext(), bitmap);
            try {
                // The bitmap is kept in the field so that the upload's response handler can show
                // it as the preview once the server accepts the file.
                this.bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                this.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] b = baos.toByteArray();
                BASE64STRING = Base64.encodeToString(b, Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                filepath = PathUtil.getPath(context, uri);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "Uri: " + uri.toString());
        } else {
            hideDialog();
            return;
        }
        String Realpath = null;
        try {

            Log.d("C: Realpath URI : ", "" + uri.toString());
            // Falls back to the camera's own file path when PathUtil could not resolve the
            // MediaStore URI. The header below is chosen from this path.
            Realpath = filepath != null ? filepath : pictureImagePath;
            Log.d("C: Realpath : ", Realpath);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Picks the data-URI header from the path text. "png" is matched case-sensitively, while
        // "jpg" and "jpeg" are matched in any case, checked in that order. A path matching none of
        // them leaves BASE64STRING without a header.
        if (Realpath.contains("png")) {
            BASE64STRING = "data:image/png;base64," + BASE64STRING;
        } else if (Realpath.toLowerCase().contains("jpg")) {
            BASE64STRING = "data:image/jpg;base64," + BASE64STRING;
        } else if (Realpath.toLowerCase().contains("jpeg")) {
            BASE64STRING = "data:image/jpeg;base64," + BASE64STRING;
        }

        Log.d(TAG, "Base64 CAmera :\n" + BASE64STRING);

        new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".png");

        hideDialog();
        // Without a connection nothing is sent and only a toast is shown. BASE64STRING keeps the
        // encoded photo, and the preview is left unchanged.
        if (NetConnectivity.isOnline(context)) {

            sendImageDetailsToServer();
            hideDialog();
        }

        else {
            Toast.makeText(context,"Please enable internet",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Loads the picked image from its content URI and re-encodes it as JPEG at quality 100. A null
     * bitmap is turned into an IOException, so an unreadable pick hides the spinner and returns
     * before anything is uploaded.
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
                    byte[] b = baos.toByteArray();
                    BASE64STRING = Base64.encodeToString(b, Base64.DEFAULT);

                } catch (IOException e) {
                    e.printStackTrace();
                    hideDialog();
                    return;
                }
                try {
                    // The resolved path is used only to choose the data-URI header. If resolution
                    // throws, filepath keeps whatever value it held before.
                    filepath = PathUtil.getPath(context, uri);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "Uri: " + uri.toString());
            }
            Uri uri = data.getData();
            String Realpath = null;
            try {
                Log.d("CC: Realpath URI : ", "" + uri.toString());
                Realpath = filepath;
                Log.d("CC: Realpath : ", Realpath);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A png path gets the jpg header, which matches the bytes, since the bitmap was
            // re-encoded as JPEG above. Paths containing none of the three extensions leave
            // BASE64STRING without a header.
            if (Realpath.contains("png")) {
                BASE64STRING = "data:image/jpg;base64," + BASE64STRING;
            } else if (Realpath.toLowerCase().contains("jpg")) {
                BASE64STRING = "data:image/jpg;base64," + BASE64STRING;

            } else if (Realpath.toLowerCase().contains("jpeg")) {
                BASE64STRING = "data:image/jpeg;base64," + BASE64STRING;

            }

            Log.d(TAG, "Base64 Gallery :\n" + BASE64STRING);


            try {

                hideDialog();
                sendImageDetailsToServer();
                hideDialog();

            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "Error in SetImage");
                hideDialog();
            }


        }
    }

    /**
     * Uploads BASE64STRING together with the session's company and file-server details. The server
     * replies with the stored file name as a quoted string. After removing quotes and underscores,
     * that name replaces the attachment label, which the save request later sends. For example, a
     * reply of "inv_12.pdf" in quotes becomes inv12.pdf and switches the preview to the PDF icon.
     */
    private void sendImageDetailsToServer() {
        showdialog();
        pd.show();


        String url = "https://app.example/billAckAPI/Webservice.asmx/FileUpload";
        Log.d(TAG, "url sendImage :" + url);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String Response) {


                Log.d(TAG, "FileUpload Response :" + Response);
                if (!"".equals(Response)) {

                    imgAttachments.setVisibility(View.VISIBLE);
                    try {

                        // A reply containing ".pdf" shows the PDF icon. Any other reply shows the
                        // bitmap kept by the camera or gallery handler.
                        if (Response.contains(".pdf")) {
                            imgAttachments.setImageBitmap(null);
                            imgAttachments.setBackgroundResource(R.drawable.pdflogo1);
                        } else {
                            imgAttachments.setBackgroundResource(0);
                            imgAttachments.setImageBitmap(bitmap);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    Response = Response.replace("\"", "");
                    String strRes = Response.replace("_", "");

                    txtAttachmentName.setText(strRes);
                    // Clearing the bitmap after showing it means a later non-PDF reply shows an
                    // empty image until a new photo or gallery image is picked.
                    bitmap = null;
                } else {

                    try {
                        imgAttachments.setVisibility(View.GONE);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Toast.makeText(context, "Try again..." + Response, Toast.LENGTH_SHORT).show();
                }
                pd.dismiss();
                hideDialog();
            }
        },

                new Response.ErrorListener() {
                    // Handles failures by Volley error type. Timeout and network errors offer
                    // Retry, which calls this method again and re-sends the current BASE64STRING.
                    // A server error only informs the user. Any other error shows a dialog that
                    // cannot be cancelled, and its OK clears the session affinity and finishes
                    // every activity in the task.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.dismiss();

                        if (error instanceof TimeoutError) {

                            // Skips the alert when the activity is already finishing, because a
                            // dialog cannot be attached to a window that is going away.
                            if (!((Activity) context).isFinishing()) {
                                try {

                                    hideDialog();


                                    AlertDialog.Builder builder = new AlertDialog.Builder(DisplayInvoiceDetails.this);
                                    builder.setCancelable(true);
                                    builder.setTitle("Alert")
                                            .setMessage("Request Timeout. Poor Connection.")
                                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                @Override
                                                public void onClick(final DialogInterface dialog, int which) {

                                                    sendImageDetailsToServer();
                                                }
                                            })
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();

                                } catch (Exception ignored) {
                                }
                            }

                        } else if (error instanceof ServerError) {

                            if (!((Activity) context).isFinishing()) {
                                try {

                                    hideDialog();
                                    pd.dismiss();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(DisplayInvoiceDetails.this);
                                    builder.setCancelable(true);
                                    builder.setTitle("Alert")
                                            .setMessage("Please Try Again. If problem persists, please contact Administrator.")
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                @Override
                                                public void onClick(final DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    pd.dismiss();

                                                }
                                            })
                                            .show();

                                } catch (Exception ignored) {
                                }
                            }

                        } else if (error instanceof NetworkError) {
                            if (!((Activity) context).isFinishing()) {
                                try {

                                    hideDialog();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(DisplayInvoiceDetails.this);
                                    builder.setCancelable(true);
                                    builder.setTitle("Alert")
                                            .setMessage("Check Network Connection and Try Again.")
                                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                @Override
                                                public void onClick(final DialogInterface dialog, int which) {

                                                    sendImageDetailsToServer();
                                                }
                                            })
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();


                                } catch (Exception ignored) {
                                }
                            }


                        } else if (!((Activity) context).isFinishing()) {
                            try {

                                hideDialog();
                                AlertDialog.Builder builder = new AlertDialog.Builder(DisplayInvoiceDetails.this);
                                builder.setCancelable(false);
                                builder.setTitle("Alert")
                                        .setMessage((error.toString() + ". Please contact Administrator."))
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                            @Override
                                            public void onClick(final DialogInterface dialog, int which) {


                                                sessionManager.clearAffinity();
                                                finishAffinity();
                                            }
                                        })
                                        .show();


                            } catch (Exception ignored) {

                            }
                        }


                    }
                }
        ) {

            // Volley calls this when it builds the request body, so the values are read at send
            // time rather than when the request is created. MonthYear is always sent empty, and
            // only the parameter keys are logged.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("CompanyCode", sessionManager.getSessionDetails().get("CompanyCode"));
                params.put("FileBase64", BASE64STRING);
                params.put("FtpUserName", sessionManager.getSessionDetails().get(SessionManager.KEY_FtpUserName));
                params.put("FtpPassword", sessionManager.getSessionDetails().get(SessionManager.KEY_FtpPassword));
                params.put("FtpUrl", sessionManager.getSessionDetails().get(SessionManager.KEY_FtpUrl));
                params.put("MonthYear", "");
                Log.d(TAG, "Params of FileUpload : " + params.keySet());
                return params;
            }

        };

        // Allows 30 seconds per attempt. With Volley's default of one retry and a backoff
        // multiplier of 1, a slow server gets a 30-second attempt and then a 60-second one before
        // the error listener runs.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(strReq);

    }

    /**
     * The picker opens on the date stored in year, month and day, which is today, not on the
     * current text of the field.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        DatePickerDialog _date = new DatePickerDialog(this, pickerListener, year, month, day);

        // Setting the maximum date one second before now still allows today but rules out any
        // future date.
        _date.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);

        return _date;
    }

    /**
     * Accepts a picked date only if it is not earlier than the document date. Both dates are
     * compared as parsed "dd MMM yyyy" strings. Formatting the calendar and parsing it back drops
     * the time of day, so the comparison is by calendar day. For example, with a document date on
     * the 10th, picking the 9th shows the alert and keeps the old text, while picking the 10th is
     * accepted because after() is strict.
     */
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            cal.set(Calendar.YEAR, selectedYear);
            cal.set(Calendar.MONTH, selectedMonth);
            cal.set(Calendar.DATE, selectedDay);
            sdf = new SimpleDateFormat("dd MMM yyyy", Locale.US);
            try {
                convertedDate = dateFormat.parse(edtDocumentDate.getText().toString());
                convertedDate2 = dateFormat.parse(sdf.format(cal.getTime()));
                if (convertedDate.after(convertedDate2)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(DisplayInvoiceDetails.this);
                    builder.setCancelable(true);
                    builder.setTitle("Alert")
                            .setMessage("Acknowledgement Date should be greater than or equal to Document Date.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {


                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    edtAckdate.setText(sdf.format(cal.getTime()));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Dismissal errors, such as the window already being gone, are swallowed, so this can be
     * called from any callback.
     */
    private void hideDialog() {
        if (spotsDialog.isShowing())
            try {
                spotsDialog.dismiss();
            } catch (Exception e) {
            }
    }

    /**
     * Showing can fail when the activity's window is no longer valid; that failure is swallowed
     * and the spinner simply does not appear.
     */
    private void showdialog() {
        if (!spotsDialog.isShowing())
            try {
                spotsDialog.show();
            } catch (Exception e) {
            }
    }


    /**
     * Posts the acknowledgement date, remarks and attachment name for this document number. Only a
     * response of exactly "1" counts as success. Success resets the session's Aadhaar details and
     * shows a non-cancelable dialog that leads to the dashboard. Any other response is reported as
     * the document already existing.
     */
    private void UpdateBillAckDetailsToServerPOST() {
        showdialog();
        String url = "https://app.example/billAckAPI/Webservice.asmx/BillAck_Update";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {


                try {

                    if (response.contentEquals("1")) {

                        sessionManager.setAadhaarDetailsResponse("", "", "");
                        hideDialog();


                        // A custom dialog without a title bar shows the document number with a
                        // looping pulse. Its OK button is the only way out, since the dialog is
                        // set non-cancelable.
                        final Dialog dialog = new Dialog(DisplayInvoiceDetails.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        dialog.setContentView(R.layout.success_layout);


                        try {
                            LinearLayout l = dialog.findViewById(R.id.llmain);

                            l.setVisibility(View.VISIBLE);
                            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim);
                            animation.setDuration(1000);
                            l.setAnimation(animation);
                            l.animate();
                            animation.start();
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }

                        TextView txtRegistrationNo = dialog.findViewById(R.id.txtRegistrationNo);
                        Button buttonOk = dialog.findViewById(R.id.btnok);

                        txtRegistrationNo.setText(edtDocumentNo.getText().toString());


                        // The pulse runs for 600 ms per cycle and reverses without end until the
                        // dialog goes away.
                        PulseAnimation.create().with(txtRegistrationNo)
                                .setDuration(600)
                                .setRepeatCount(ValueAnimator.INFINITE)
                                .setRepeatMode(ValueAnimator.REVERSE)
                                .start();

                        buttonOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Starts the dashboard on top of this activity, which is not
                                // finished here and stays on the back stack.
                                dialog.cancel();
                                dialog.dismiss();

                                Intent intent = new Intent(getApplicationContext(), DashboardDMS.class);
                                startActivity(intent);
                            }
                        });
                        dialog.setCancelable(false);
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        dialog.show();


                    } else {

                        hideDialog();


                        Toast.makeText(context, "Document Already Exists!", Toast.LENGTH_SHORT).show();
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

                        // Same error handling as the upload. Here Retry re-sends the
                        // acknowledgement and reads the form fields again at that moment.
                        if (error instanceof TimeoutError) {

                            if (!((Activity) context).isFinishing()) {
                                try {

                                    hideDialog();


                                    AlertDialog.Builder builder = new AlertDialog.Builder(DisplayInvoiceDetails.this);
                                    builder.setCancelable(true);
                                    builder.setTitle("Alert")
                                            .setMessage("Request Timeout. Poor Connection.")
                                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                @Override
                                                public void onClick(final DialogInterface dialog, int which) {

                                                    UpdateBillAckDetailsToServerPOST();
                                                }
                                            })
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();

                                } catch (Exception ignored) {
                                }
                            }

                        } else if (error instanceof ServerError) {

                            if (!((Activity) context).isFinishing()) {
                                try {

                                    hideDialog();

                                    AlertDialog.Builder builder = new AlertDialog.Builder(DisplayInvoiceDetails.this);
                                    builder.setCancelable(true);
                                    builder.setTitle("Alert")
                                            .setMessage("Please Try Again. If problem persists, please contact Administrator.")
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                @Override
                                                public void onClick(final DialogInterface dialog, int which) {
                                                    dialog.dismiss();

                                                }
                                            })
                                            .show();

                                } catch (Exception ignored) {
                                }
                            }

                        } else if (error instanceof NetworkError) {
                            if (!((Activity) context).isFinishing()) {
                                try {

                                    hideDialog();

                                    AlertDialog.Builder builder = new AlertDialog.Builder(DisplayInvoiceDetails.this);
                                    builder.setCancelable(true);
                                    builder.setTitle("Alert")
                                            .setMessage("Check Network Connection and Try Again.")
                                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                @Override
                                                public void onClick(final DialogInterface dialog, int which) {

                                                    UpdateBillAckDetailsToServerPOST();
                                                }
                                            })
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();


                                } catch (Exception ignored) {
                                }
                            }


                        } else if (!((Activity) context).isFinishing()) {
                            try {

                                hideDialog();
                                AlertDialog.Builder builder = new AlertDialog.Builder(DisplayInvoiceDetails.this);
                                builder.setCancelable(false);
                                builder.setTitle("Alert")
                                        .setMessage((error.toString() + ". Please contact Administrator."))
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                            @Override
                                            public void onClick(final DialogInterface dialog, int which) {


                                                sessionManager.clearAffinity();
                                                finishAffinity();
                                            }
                                        })
                                        .show();


                            } catch (Exception ignored) {

                            }
                        }


                    }
                }
        ) {

            // AttachmentFileName is the label text: the server-assigned name after a successful
            // upload in this screen, or the name passed in through the extras.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();

                params.put("CompanyCode", sessionManager.getSessionDetails().get("CompanyCode"));
                params.put("DocNo", edtDocumentNo.getText().toString());
                params.put("UserMasterId", userDetails.get("userid"));
                params.put("AcknowledgementDate", edtAckdate.getText().toString());
                params.put("Remarks", edtRemarks.getText().toString());
                params.put("AttachmentFileName", txtAttachmentName.getText().toString());
                params.put("CompanyID", sessionManager.getSessionDetails().get("CompanyId"));
                return params;
            }


        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(strReq);


    }

    private static final int REQUEST = 112;

    /**
     * Asks the server for the stored attachment as Base64, naming the file by the attachment
     * label, and previews it. When the label ends in "pdf", only the PDF icon is shown and the
     * content is not decoded. Any other name is decoded as an image.
     */
    private void DownloadImageDetailsFromServer() {

        pd.show();


        String url = "https://app.example/billAckAPI/Webservice.asmx/FileInBase64String";
        Log.d(TAG, "url sendImage :" + url);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String Response) {


                Log.d(TAG, "FileDownload Response :" + Response);
                // Quotes are removed before the empty check, so a reply of just two quote
                // characters counts as empty and hides the preview.
                Response = Response.replace("\"", "");
                if (!"".equals(Response)) {

                    String strRes = Response.replace("_", "");

                    // The cleaned reply is kept in BaseString, which the image branch below
                    // decodes.
                    BaseString =strRes;
                    String FileExt="";
                    // The extension is the text after the last dot, taken only when that dot is
                    // not the first character. For example, "inv12.pdf" has its dot at index 5 and
                    // gives "pdf", while ".pdf" gives no extension. The comparison is
                    // case-sensitive, so "PDF" goes to the image branch.
                    int dotposition=txtAttachmentName.getText().toString().lastIndexOf('.');
                    if(dotposition>0)
                    {
                        FileExt=txtAttachmentName.getText().toString().substring(dotposition+1);
                    }


                    if(FileExt.contentEquals("pdf"))
                    {
                        imgAttachments.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(450, 400);
                        parms.gravity = Gravity.CENTER;
                        imgAttachments.setLayoutParams(parms);
                        imgAttachments.setBackgroundResource(R.drawable.pdflogo1);
                    }

                    else {
                        byte[] decodedString = Base64.decode(BaseString, Base64.DEFAULT);
                        // decodeByteArray returns null when the bytes are not a supported image,
                        // and setting a null bitmap just leaves the image view empty.
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);


                        imgAttachments.setVisibility(View.VISIBLE);

                        try {
                            imgAttachments.setBackgroundResource(0);
                            imgAttachments.setImageBitmap(decodedByte);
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
                // pd is dismissed on both the empty and non-empty paths. The error listener
                // dismisses it separately in each branch.
                pd.dismiss();

            }
        },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Same error handling as the other requests, but this one only uses pd,
                        // because the download never shows the spinner. Retry fetches the
                        // attachment again using the current label.
                        if (error instanceof TimeoutError) {

                            if (!((Activity) context).isFinishing()) {
                                try {

                                    pd.dismiss();


                                    AlertDialog.Builder builder = new AlertDialog.Builder(DisplayInvoiceDetails.this);
                                    builder.setCancelable(true);
                                    builder.setTitle("Alert")
                                            .setMessage("Request Timeout. Poor Connection.")
                                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                @Override
                                                public void onClick(final DialogInterface dialog, int which) {

                                                    DownloadImageDetailsFromServer();
                                                }
                                            })
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();

                                } catch (Exception ignored) {
                                }
                            }

                        } else if (error instanceof ServerError) {

                            if (!((Activity) context).isFinishing()) {
                                try {

                                    pd.dismiss();

                                    AlertDialog.Builder builder = new AlertDialog.Builder(DisplayInvoiceDetails.this);
                                    builder.setCancelable(true);
                                    builder.setTitle("Alert")
                                            .setMessage("Please Try Again. If problem persists, please contact Administrator.")
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                @Override
                                                public void onClick(final DialogInterface dialog, int which) {
                                                    dialog.dismiss();

                                                }
                                            })
                                            .show();

                                } catch (Exception ignored) {
                                }
                            }

                        } else if (error instanceof NetworkError) {
                            if (!((Activity) context).isFinishing()) {
                                try {

                                    pd.dismiss();

                                    AlertDialog.Builder builder = new AlertDialog.Builder(DisplayInvoiceDetails.this);
                                    builder.setCancelable(true);
                                    builder.setTitle("Alert")
                                            .setMessage("Check Network Connection and Try Again.")
                                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                @Override
                                                public void onClick(final DialogInterface dialog, int which) {

                                                    DownloadImageDetailsFromServer();
                                                }
                                            })
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();


                                } catch (Exception ignored) {
                                }
                            }


                        } else if (!((Activity) context).isFinishing()) {
                            try {

                                pd.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(DisplayInvoiceDetails.this);
                                builder.setCancelable(false);
                                builder.setTitle("Alert")
                                        .setMessage((error.toString() + ". Please contact Administrator."))
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                            @Override
                                            public void onClick(final DialogInterface dialog, int which) {


                                                sessionManager.clearAffinity();
                                                finishAffinity();
                                            }
                                        })
                                        .show();


                            } catch (Exception ignored) {

                            }
                        }


                    }
                }
        ) {

            // Identifies the file by the attachment label and passes the session's file-server
            // details so the server can fetch it. MonthYear is sent empty, as in the upload.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("CompanyCode", sessionManager.getSessionDetails().get("CompanyCode"));
                params.put("FileName", txtAttachmentName.getText().toString());
                params.put("FtpUserName", sessionManager.getSessionDetails().get(SessionManager.KEY_FtpUserName));
                params.put("FtpPassword", sessionManager.getSessionDetails().get(SessionManager.KEY_FtpPassword));
                params.put("FtpUrl", sessionManager.getSessionDetails().get(SessionManager.KEY_FtpUrl));
                params.put("MonthYear","");
                Log.d(TAG, "Params of sendFileDetails : " + params.keySet());
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(strReq);

    }

    /**
     * Posts the toast to the UI thread so that background code, such as the FTP task, can call it.
     */
    public void showToast(final String message){
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }catch (Exception e){}
    }


    /**
     * Downloads the attachment from the file server into a DMS folder in external storage, then
     * offers to open it. The file name comes from the attachment label. The task returns "true"
     * only when the transfer reports success and "" in every other case, which onPostExecute
     * checks.
     */
    @SuppressLint("StaticFieldLeak")
    private class downloadFtpDocument extends AsyncTask<String, Void, String> {
        String res="";
        String filename="";

        @Override
        protected String doInBackground(String... arg0) {
            try {



                // provide the file path to store it on local device

                File targetFile = new File(Environment.getExternalStorageDirectory()+"/DMS");


                // mkdir creates only the last path element; its result is not checked, and a
                // failure shows up later when the output file cannot be opened.
                if (!targetFile.exists()) {
                    targetFile.mkdir();
                }

                filename=txtAttachmentName.getText().toString();
                // The remote path is a fixed folder followed by the attachment label, and the
                // local copy keeps the same file name.
                String url = "MAXS/DMS/"+filename;
                FTPClient client = new FTPClient();

                try {
                    // connecting to FTP server
                    client.connect("203.0.113.10", 21);
                    client.login(sessionManager.getSessionDetails().get(SessionManager.KEY_FtpUserName), sessionManager.getSessionDetails().get(SessionManager.KEY_FtpPassword));
                    // Passive mode makes the client open the data connection itself, and binary
                    // type keeps the bytes unchanged during the transfer.
                    client.enterLocalPassiveMode();
                    client.setFileType(FTP.BINARY_FILE_TYPE);
                    File output = new File(targetFile+"/"+filename);
                    OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(output));
                    boolean status = client.retrieveFile(url, outputStream);
                    outputStream.close();
                    // retrieveFile returns false when the server refuses the transfer. res then
                    // stays "", so no success dialog appears, although the local file may already
                    // have been created.
                    if (status) {
                        showToast("File "+filename+" has been downloaded successfully.");

                        res="true";
                    }
                } catch (IOException e) {
                    pd.dismiss();
                    showToast("Error: " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    // Logs out and disconnects only when connect succeeded, so a failed connection
                    // skips the logout call.
                    try {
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
                // printing the stack trace of the exception
                pd.dismiss();
                e.printStackTrace();
                showToast(e.toString());


            }

            return res;
        }

        /**
         * Runs on the UI thread before the background work and changes pd's shared message, which
         * stays changed for later uses of pd.
         */
        @Override
        protected void onPreExecute() {

            // setting the progressbar dialog message
            pd.setMessage("loading");
            // showing the progressbar dialog
            pd.show();
        }

        @Override
        protected void onPostExecute(String result) {
            // hiding the progressbar dialog after completion of task
            pd.dismiss();

            // result is never null, because doInBackground always returns res, which starts as "".
            if(result.contentEquals("true")){

                new android.app.AlertDialog.Builder(context)
                        .setTitle("Alert")
                        .setMessage("File "+filename+" has been downloaded successfully to DMS folder ." )

                        .setPositiveButton("View", new DialogInterface.OnClickListener() {
                            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                // Rebuilds the same local path that doInBackground wrote to. The
                                // file is always opened as PDF, whatever its extension.
                                File file = new File(Environment.getExternalStorageDirectory() + "/DMS/" + filename);

                                // The authority string must match a FileProvider declared in the
                                // app manifest, and the file must sit under one of that provider's
                                // configured paths.
                                Uri photoURI = FileProvider.getUriForFile(DisplayInvoiceDetails.this, "com.quavirix.dms.provider", file);

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(photoURI, "application/pdf");
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException ignored) {
                                }
                            }
                        })
                        .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {

                            }
                        })
                        .show();
            }
        }
    }


    /**
     * Opens a file given relative to the external storage root as a PDF through the same
     * FileProvider authority. A missing viewer app is reported with a toast.
     */
    private void viewPdf(String file) {
        Uri photoURI = FileProvider.getUriForFile(DisplayInvoiceDetails.this, "com.quavirix.dms.provider", new File(Environment.getExternalStorageDirectory() + "/" + file));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(photoURI, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Can't read pdf file", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Asks before leaving. "Yes" starts the scanner's MainActivity without finishing this
     * activity, and "No" keeps the user here.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(DisplayInvoiceDetails.this)
                .setTitle("Alert")
                .setMessage("Do you wish to go back?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, MainActivity.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();


    }
}
