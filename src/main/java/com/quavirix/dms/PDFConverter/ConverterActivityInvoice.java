/*
 * Lets the user pick gallery images or take camera photos, shows each as a 512-pixel-wide
 * thumbnail, turns the chosen files into a multi-page PDF on external storage with iText, opens it
 * in a PDF viewer and uploads it as a base64 data URI through Volley. Gallery picks fill
 * imagesEncodedList and camera shots fill imagesEncodedListCapture, and using one source disables
 * the other. Conversion sets Fname, which the viewer and the upload reply reuse. viewPdf fills
 * encodedPdfbase64StringPDF, which the attach button wraps into BASE64STRING before sending. A
 * non-empty server reply starts DisplayInvoiceDetails with the returned name and the invoice
 * extras read in onCreate.
 */
package com.quavirix.dms.PDFConverter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfWriter;
import com.quavirix.dms.DisplayInvoiceDetails;
import com.quavirix.dms.R;
import com.quavirix.dms.app.MyApplication;
import com.quavirix.dms.session.SessionManager;

import dmax.dialog.SpotsDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the state of one conversion: the two path lists, the latest thumbnail bitmaps and the
 * invoice fields passed through to the next screen. Reset calls recreate(), which builds a new
 * instance with fresh instance fields, while the static fields keep their values until reassigned.
 */
public class ConverterActivityInvoice extends AppCompatActivity {

    private Bitmap bitmap;
    /**
     * Request code sent with the gallery chooser and matched in onActivityResult; REQUEST_CAMERA
     * (0) plays the same role for the camera.
     */
    private int REQUESTCODE_PICK_Image = 100;

    /**
     * Last gallery thumbnail; it stays null when only the camera was used, which is how the
     * convert button tells the two sources apart.
     */
    private Bitmap bitmapselect;
    private ImageView Image1, Image2;
    Uri seletedURI;
    private Context context = ConverterActivityInvoice.this;
    private static ArrayList<String> galleryImageUrls;
    static TextView tv;
    private String TAG = ConverterActivityInvoice.class.getSimpleName();
    /**
     * Output PDF base path without extension, set during conversion and read again by the view
     * button and the upload reply, e.g. fileName "/storage/emulated/0/Pictures/scan.jpg" gives
     * "/Pictures/scan".
     */
    static String Fname;
    /**
     * fileName is the last path handled: the pick handler sets it, then the read loops overwrite
     * it per entry, so conversion derives Fname from the final list entry.
     */
    static  String fileName; static TextView tv1; static String extension = "";

    Button btnAttachPDF;
    Bitmap resized;
    LinearLayout layout, layoutCam;
    Button convertPDF, ViewPdf, btnReset;
    ImageView selectPDF,camCapture,ImagePdf;
    /**
     * count numbers camera thumbnails as their view IDs and is also the cell count reported by
     * ImageAdapterGridView.
     */
    ProgressDialog pd; private int REQUEST_CAMERA = 0; int count=0;
    SessionManager sessionManager;
    Bitmap yourbitmap; GridView androidGridView;
    /**
     * Base64 of the whole PDF, filled by viewPdf after each conversion.
     */
    String encodedPdfbase64StringPDF;
    /**
     * imagesEncodedList holds MediaStore file paths of gallery picks in pick order;
     * imagesEncodedListCapture holds camera output paths in capture order. Each entry becomes one
     * PDF page.
     */
    String imageEncoded;  List<String> imagesEncodedList; List<String> imagesEncodedListCapture;
    /**
     * Upload payload: the PDF base64 behind a data:application/pdf;base64, header, rebuilt on each
     * attach click and read by getParams.
     */
    private String BASE64STRING ="";
    /**
     * pictureImagePath is set before the camera starts and read back when its result arrives;
     * imageIndex is only the loop counter of that handler.
     */
    int imageIndex; private String pictureImagePath = "";
    ImageView[] img1;private PopupWindow mPopupWindow;private RelativeLayout mRelativeLayout;

    /**
     * Invoice fields from the launching intent, forwarded unchanged to the details screen after a
     * successful upload; a missing extra stays null.
     */
    String strCustName,strCustCode,strDocumentNo,strDocumentDate,strBillAmount,strRemarks,strAttachmentName;
    String strApprovalStatus,strAckdate; private SpotsDialog spotsDialog;
    /**
     * Reads the invoice extras, binds the views and sets the pick, capture, convert and attach
     * handlers; the ViewPdf and Reset handlers are set later, once a PDF or a thumbnail exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_converter);
        // The spinner is built once here and afterwards only shown or hidden through showdialog
        // and hideDialog.
        spotsDialog = new SpotsDialog(context);
        spotsDialog.setCancelable(true);

        Intent intent = getIntent();
        strCustName = intent.getStringExtra("custName");
        strCustCode = intent.getStringExtra("custCode");
        strDocumentNo = intent.getStringExtra("docNo");
        strDocumentDate = intent.getStringExtra("docDate");
        strBillAmount = intent.getStringExtra("billAmount");
        strRemarks = intent.getStringExtra("remark");
        strAttachmentName = intent.getStringExtra("fileAttach");
        strAckdate = intent.getStringExtra("ackDate");
        strApprovalStatus= intent.getStringExtra("approvalStatus");

        mRelativeLayout = findViewById(R.id.llmain);
        // layoutCam and layout both point at the same imageLayout container, so gallery and camera
        // thumbnails share one strip and either conversion clears it.
        layoutCam = findViewById(R.id.imageLayout);
        layout = findViewById(R.id.imageLayout);
        // No code removes list entries; Reset's recreate() starts over with new empty lists.
        imagesEncodedListCapture=new ArrayList<>();
        imagesEncodedList=new ArrayList<>();
        selectPDF = findViewById(R.id.selectPDF);
        ImagePdf=findViewById(R.id.ImagePdf);
        camCapture=findViewById(R.id.camCapture);
        // Both sources start enabled; each one disables the other once it returns an image.
        camCapture.setEnabled(true);
        selectPDF.setEnabled(true);

        selectPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFile();
            }
        });

        camCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraIntent();
            }
        });

        convertPDF = findViewById(R.id.ConvertPDF);
        ViewPdf = findViewById(R.id.ViewPdf);
        btnReset=findViewById(R.id.btnReset);
        btnAttachPDF=findViewById(R.id.btnOK);
        // Non-cancelable progress dialog shown during the upload alongside the spinner.
        pd = new ProgressDialog(ConverterActivityInvoice.this, R.style.AppTheme_Dark_Dialog);
        pd.setMessage("Processing...");pd.setCancelable(false);pd.setIndeterminate(true);
        sessionManager= new SessionManager(ConverterActivityInvoice.this);

        convertPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the gallery result handler assigns bitmapselect, so a non-null value
                // selects the gallery list and null falls back to the camera list.
                if(bitmapselect!=null)
                {
                    convertFileToByteArray();
                }
                else
                {
                    convertFileToByteArrayCapture();
                }

            }
        });

        btnAttachPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Wraps the base64 from the latest viewPdf call in a data URI; the conversion that
                // makes this button visible then calls viewPdf, which fills that string.
                BASE64STRING= "data:application/pdf;base64,"+encodedPdfbase64StringPDF;
                sendImageDetailsToServer();
            }
        });

    }

    /**
     * Opens the system content picker for openable images with multiple selection allowed; the
     * choice returns to onActivityResult under REQUESTCODE_PICK_Image, as one URI in getData or
     * several in getClipData.
     */
    private void chooseFile() {
        try {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            i.setAction(Intent.ACTION_GET_CONTENT);
            try {
                startActivityForResult(i, REQUESTCODE_PICK_Image);
            } catch (android.content.ActivityNotFoundException ex) {
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Asks a camera app to write a full-size JPEG to a new file in the public Pictures directory,
     * named from the current time, and keeps that path in pictureImagePath for
     * onCaptureImageResultCamera.
     */
    private void cameraIntent() {
        // The yyyyMMdd_HHmmss pattern gives a 15-character stamp with one-second resolution, so
        // two shots in the same second get the same file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = timeStamp + ".jpg";
        pictureImagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .getAbsolutePath() + "/" + imageFileName;
        File file = new File(pictureImagePath);
        // The file is not created here; the camera app writes it, and onCaptureImageResultCamera
        // checks that it exists.
        Uri outputFileUri = Uri.fromFile(file);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        if (Build.VERSION.SDK_INT >= 24) {
            // allow the file:// output URI to be handed to the camera app
            try {
                // The method is looked up by reflection, so if it is absent the exception is only
                // printed and the camera intent still starts.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The result comes back with REQUEST_CAMERA (0), and onActivityResult routes it without
        // checking resultCode.
        startActivityForResult(cameraIntent, REQUEST_CAMERA);
    }

    /**
     * Reads each gallery path fully into memory in list order, leaving fileName at the last path,
     * then builds the PDF; convertPDF loads the images again from imagesEncodedList by path. The
     * return value is the constant string "0".
     */
    public String convertFileToByteArray()
    {byte[] b = null ;
        Log.v("New file Path", Environment.getExternalStorageDirectory().toString());

        File file;
        // With an empty list the loop is skipped, b stays null and fileName keeps whatever value
        // it had before.
        for (int i = 0; i < imagesEncodedList.size(); i++) {

            String path = imagesEncodedList.get(i);
            fileName= path;
            file = new File(path);
            try {
                FileInputStream fis = new FileInputStream(file);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[11264];
                try {
                    // Copies in chunks until read returns -1 at end of file; writing only readNum
                    // bytes keeps a short final chunk from adding stale buffer bytes.
                    for (int readNum; (readNum = fis.read(buf)) != -1;) {
                        bos.write(buf, 0, readNum);
                    }
                    fis.close();
                    b = bos.toByteArray();
                    Log.e("Byte array", ">" + b);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        convertPDF(b);
        return String.valueOf(0);
    }

    /**
     * Writes one PDF page per gallery path to the external storage root plus Fname plus ".pdf",
     * switches the screen to its finished state and hands the file to viewPdf.
     */
    private void convertPDF(byte[] imageAsBytes) {
        // A default iText Document is A4 (595 x 842 pt) with 36 pt margins, so each image below is
        // stretched to 523 x 770 pt whatever its own aspect ratio.
        Document document = new Document();
        String outputFile = Environment
                .getExternalStorageDirectory().toString();

        String InputFilePath = fileName;
        // lastIndexOf strips only the final extension, e.g.
        // "/storage/emulated/0/Pictures/scan.jpg" becomes "/storage/emulated/0/Pictures/scan";
        // with no dot after the first character Fname keeps its previous value.
        if (InputFilePath.indexOf(".") > 0) {
            Fname = InputFilePath.substring(0, InputFilePath.lastIndexOf("."));
        }
        // Removes the primary-storage prefix so the path can follow getExternalStorageDirectory,
        // e.g. "/Pictures/scan" and an output of "<external storage>/Pictures/scan.pdf", which on
        // a device whose external storage is /storage/emulated/0 sits beside the source image.
        Fname = Fname.replaceAll("storage/emulated/0/","");
        try {
            // The writer must be attached before open(), which starts the first page.
            PdfWriter.getInstance(document, new FileOutputStream(outputFile+Fname+".pdf"));
            document.open();
            Image img = null;

            try {
                // one page per selected image, stretched to the printable area
                for (String image : imagesEncodedList) {

                    img = Image.getInstance(image);
                    img.scaleAbsolute(document.getPageSize().getWidth() - document.leftMargin()
                            - document.rightMargin(),
                            document.getPageSize().getHeight() - document.topMargin()
                                    - document.bottomMargin());
                    img.setAlignment(5);
                    // iText ignores newPage on a page that is still empty, so the first image
                    // lands on page one and each later image starts a fresh page.
                    document.newPage();
                    document.add(img);


                }
                // close() finishes and flushes the file; the screen changes below run only when
                // every page was added without an IOException.
                document.close();

                // Clears the shared thumbnail strip and locks the pick, capture and convert
                // buttons, so a second PDF needs Reset.
                layout.removeAllViewsInLayout();
                layout.invalidate();
                ImagePdf.setVisibility(View.VISIBLE);
                ViewPdf.setVisibility(View.VISIBLE);
                btnAttachPDF.setVisibility(View.VISIBLE);
                selectPDF.setEnabled(false);
                camCapture.setEnabled(false);convertPDF.setEnabled(false);
                Toast.makeText(this, "Exported the selected images to PDF", Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Reads the new PDF into encodedPdfbase64StringPDF and opens it at once; the ViewPdf
        // button repeats this with the same Fname.
        viewPdf(Fname+".pdf");
        ViewPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPdf(Fname+".pdf");
            }
        });

    }

    /**
     * Handles gallery and camera results. A gallery result, one URI or a ClipData of several, is
     * resolved to MediaStore file paths; each is shown as a thumbnail and appended to
     * imagesEncodedList. A camera result goes to onCaptureImageResultCamera. Any exception in
     * either branch ends in a generic toast and drops the rest of that result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            if (requestCode == REQUESTCODE_PICK_Image && resultCode == RESULT_OK
                    && data != null) {
                // Once a gallery pick arrives the camera button is disabled, keeping one source
                // per PDF.
                camCapture.setEnabled(false);

                String column = MediaStore.Images.Media.DATA;
                String[] projection = { column };
                // A single selection arrives in getData; a multiple selection usually leaves it
                // null and fills getClipData instead.
                if (null != data.getData()) {

                    seletedURI = data.getData();
                    // A file URI already carries the path; the cursor lookup below replaces it
                    // when a MediaStore row is found.
                    if (seletedURI.toString().startsWith("file:")) {
                        fileName= seletedURI.getPath();
                    }
                    String docId = DocumentsContract.isDocumentUri(context, seletedURI) ? DocumentsContract.getDocumentId(seletedURI) : seletedURI.getLastPathSegment();
                    String[] split = docId.split(":");
                    String id = split[split.length - 1];
                    //create a cursor
                    String selection = MediaStore.Images.Media._ID + "=?";
                    String[] selectionArgs = new String[]{id};

                    // Looks up the DATA column, the file path, for that _ID among external images,
                    // because the PDF step loads images from path strings, not content URIs.
                    Cursor cursor = context.getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                            selection, selectionArgs, null);

                    // This full-size decode feeds only the thumbnail; the PDF later reads the
                    // original file again.
                    bitmapselect = MediaStore.Images.Media.getBitmap(getContentResolver(),seletedURI);
                    final int THUMBNAIL_SIZE =512;
                    //aspect ratio
                    double imageWidth = bitmapselect.getWidth();
                    double imageHeight = bitmapselect.getHeight();
                    // Scales to 512 px wide keeping the aspect ratio, e.g. 4000 x 3000 gives 3000
                    // * (512 / 4000) = 384 px high; the division runs in double, so nothing is
                    // truncated before the final cast.
                    int newHeight = (int)  (imageHeight * (THUMBNAIL_SIZE/imageWidth)) ;
                    bitmapselect = Bitmap.createScaledBitmap(bitmapselect, THUMBNAIL_SIZE, newHeight, true);
                    //width=512 and auto height According to ratio

                    ByteArrayOutputStream bytesNewScale = new ByteArrayOutputStream();
                    bitmapselect.compress(Bitmap.CompressFormat.JPEG, 100, bytesNewScale);
                    int columnIndex;
                    final ImageView img = new ImageView(this);
                    // Runs once, adding one 900 x 500 px thumbnail view to the strip.
                    for(int i=0;i<1;i++)
                    {
                        img.setLayoutParams(new ViewGroup.LayoutParams(900, 500));
                        img.setPadding(16,16,16,16);
                        img.setId(i-1);
                        img.setImageBitmap(bitmapselect );
                        layout.addView(img);

                    }
                    convertPDF.setVisibility(View.VISIBLE);btnReset.setVisibility(View.VISIBLE);

                    // Reset rebuilds the activity, dropping both path lists, all thumbnails and
                    // every button state.
                    btnReset.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            recreate();
                        }
                    });

                    // The path is added only when MediaStore has a row for the ID, so an image
                    // with no row shows a thumbnail but gets no PDF page.
                    if (cursor.moveToFirst()) {
                        columnIndex = cursor.getColumnIndex(projection[0]);
                        fileName = cursor.getString(columnIndex);
                        imagesEncodedList.add(fileName);
                    }
                    cursor.close();
                }
                else if (data.getClipData() != null) {
                    ClipData mClipData = data.getClipData();
                    ArrayList<Uri> mArrayUri = new ArrayList<Uri>();
                    // Each clip item goes through the same ID lookup, scaling and thumbnail steps
                    // as a single pick, so pages follow the picker's item order.
                    for (int i = 0; i < mClipData.getItemCount(); i++) {

                        Uri uri = mClipData.getItemAt(i).getUri();
                        mArrayUri.add(uri);

                        String docId = DocumentsContract.isDocumentUri(context, uri) ? DocumentsContract.getDocumentId(uri) : uri.getLastPathSegment();
                        String[] split = docId.split(":");
                        String id = split[split.length - 1];
                        //create a cursor
                        String selection = MediaStore.Images.Media._ID + "=?";
                        String[] selectionArgs = new String[]{id};

                        bitmapselect = MediaStore.Images.Media.getBitmap(getContentResolver(),uri);
                        final int THUMBNAIL_SIZE =512;
                        double imageWidth = bitmapselect.getWidth();
                        double imageHeight = bitmapselect.getHeight();
                        int newHeight = (int)  (imageHeight * (THUMBNAIL_SIZE/imageWidth)) ;
                        bitmapselect = Bitmap.createScaledBitmap(bitmapselect, THUMBNAIL_SIZE, newHeight, true);

                        ByteArrayOutputStream bytesNewScale = new ByteArrayOutputStream();
                        bitmapselect.compress(Bitmap.CompressFormat.JPEG, 100, bytesNewScale);

                        Cursor cursor = context.getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                                selection, selectionArgs, null);

                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(projection[0]);
                            fileName = cursor.getString(columnIndex);
                            imagesEncodedList.add(fileName);
                        }
                        cursor.close();


                        final ImageView img = new ImageView(this);
                        for(int i1=0;i1<1;i1++)
                        {
                            img.setLayoutParams(new ViewGroup.LayoutParams(900, 500));
                            img.setPadding(16,16,16,16);
                            img.setId(i1);
                            img.setImageBitmap(bitmapselect);
                            layout.addView(img);
                        }
                        convertPDF.setVisibility(View.VISIBLE);btnReset.setVisibility(View.VISIBLE);

                        btnReset.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                recreate();
                            }
                        });

                    }
                    Log.v("LOG_TAG", "Selected Images " + mArrayUri.size());
                }
            } else if (requestCode == REQUEST_CAMERA) {
                // Runs even when the capture was cancelled; the handler does anything only if the
                // output file exists.
                onCaptureImageResultCamera(data);
            } else {
                // Any other result, including a cancelled gallery pick or one with no data, ends
                // here.
                Toast.makeText(this, "You haven't picked Image", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns the file the camera wrote into a thumbnail: decodes it, stores a copy in MediaStore
     * through getImageUri, reloads that copy, scales it to 512 px wide and adds it to the strip
     * with a tap-to-enlarge popup. The original file path, not the MediaStore copy, goes into
     * imagesEncodedListCapture for the PDF.
     */
    private void onCaptureImageResultCamera(Intent data) {
        // Taking a photo disables gallery picking, the mirror of the pick handler.
        selectPDF.setEnabled(false);
        File imgFile = new File(pictureImagePath);

       // A missing file, as after a cancelled capture, leaves all state unchanged.
       if (imgFile.exists()) {
            final Bitmap imageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            // insertImage adds a new gallery entry on every capture, and the bitmap is reloaded
            // from the content URI it returns.
            Uri selectedImageURI = getImageUri(getApplicationContext(), imageBitmap);
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),selectedImageURI);
                final int THUMBNAIL_SIZE =512;
                double imageWidth1 = bitmap.getWidth();
                double imageHeight1 = bitmap.getHeight();
                int newHeight1;
                // Same width-512 scaling as the gallery path, e.g. a 3000 x 4000 portrait gives
                // 4000 * (512 / 3000) = 682 px high after the cast.
                newHeight1 = (int)  (imageHeight1 * (THUMBNAIL_SIZE/imageWidth1)) ;
                bitmap = Bitmap.createScaledBitmap(bitmap, THUMBNAIL_SIZE, newHeight1, true);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                bytes.toByteArray();
                // Runs once per result, so each capture adds exactly one view and one list entry.
                for (imageIndex=0; imageIndex<1; imageIndex++)
                {
                    ImageView image = new ImageView(this);
                    image.setLayoutParams(new ViewGroup.LayoutParams(900, 500));
                    image.setPadding(16, 16, 16, 16); // sets padding between images
                    // count gives capture views the IDs 0, 1, 2 and so on, and is incremented
                    // after each view is added.
                    image.setId(count);
                     image.setImageBitmap(bitmap);
                    // Appends the file the camera wrote, so PDF pages follow capture order.
                    imagesEncodedListCapture.add(pictureImagePath);imagesEncodedListCapture.get(imageIndex);
                    layoutCam.addView(image); count++;
                    // ID and bitmap are copied into finals so each view's click shows its own
                    // thumbnail, not the one from the latest capture.
                    final int Img = image.getId();
                    final Bitmap thumbnail = bitmap;
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            Toast.makeText(ConverterActivityInvoice.this, "CLICKED IMAGE" + Img, Toast.LENGTH_SHORT).show(); showpopup(thumbnail);
                        }
                    });
                }
                convertPDF.setVisibility(View.VISIBLE);btnReset.setVisibility(View.VISIBLE);

                btnReset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recreate();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Camera counterpart of convertFileToByteArray: walks imagesEncodedListCapture the same way,
     * leaving fileName at the last capture path, then calls convertPDFCapture; it returns the
     * constant string "0".
     */
    public String convertFileToByteArrayCapture()
    {   byte[] b = null ;
        File file;
        Log.v("New file Path", Environment.getExternalStorageDirectory().toString());

        for (int i = 0; i < imagesEncodedListCapture.size(); i++) {

            String path = imagesEncodedListCapture.get(i);
            fileName= path;
            file = new File(path);
            try {
                FileInputStream fis = new FileInputStream(file);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[11264];
                try {
                    for (int readNum; (readNum = fis.read(buf)) != -1;) {
                        bos.write(buf, 0, readNum);
                    }
                    fis.close();
                    b = bos.toByteArray();
                    Log.e("Byte array", ">" + b);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        convertPDFCapture(b);
        return String.valueOf(0);
    }

    /**
     * Same output naming and page layout as convertPDF but over the camera paths, e.g. a last
     * capture at "/storage/emulated/0/Pictures/shot.jpg" yields Fname "/Pictures/shot".
     */
    private void convertPDFCapture(byte[] imageAsBytes) {
        Document document = new Document();
        String outputFile = Environment
                .getExternalStorageDirectory().toString();

        String InputFilePath = fileName;
        if (InputFilePath.indexOf(".") > 0) {
            Fname = InputFilePath.substring(0, InputFilePath.lastIndexOf("."));
        }
        Fname = Fname.replaceAll("storage/emulated/0/","");
        try {
            PdfWriter.getInstance(document, new FileOutputStream(outputFile+Fname+".pdf"));
            document.open();

            Image img = null;
            try {
                // one page per captured image, stretched to the printable area
                for (String image : imagesEncodedListCapture) {

                    img = Image.getInstance(image);
                    img.scaleAbsolute(document.getPageSize().getWidth() - document.leftMargin()
                            - document.rightMargin(),
                            document.getPageSize().getHeight() - document.topMargin()
                                    - document.bottomMargin());
                    img.setAlignment(5);
                    document.newPage();
                    document.add(img);

                }
                document.close();

                // layoutCam is the same container as layout, so this also clears any gallery
                // thumbnails.
                layoutCam.removeAllViewsInLayout();
                layoutCam.invalidate();
                ImagePdf.setVisibility(View.VISIBLE);
                ViewPdf.setVisibility(View.VISIBLE);
                btnAttachPDF.setVisibility(View.VISIBLE);
                selectPDF.setEnabled(false);
                camCapture.setEnabled(false);convertPDF.setEnabled(false);
                Toast.makeText(this, "Exported the selected images to PDF", Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        viewPdf(Fname+".pdf");
        ViewPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPdf(Fname+".pdf");
            }
        });

    }

    /**
     * Saves the bitmap as a new MediaStore image titled "Title" and parses the string URI that
     * insertImage returns.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        String path = android.provider.MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    // reads the PDF into base64 for upload and opens it in a viewer
    private void viewPdf (String filePdf) {
        // Fname begins with '/', so this path holds a doubled slash, which java.io.File collapses
        // into one.
        File newfile = new File(Environment.getExternalStorageDirectory()+"/" +filePdf);
        // The viewer receives a content URI from the app's FileProvider; getUriForFile throws if
        // the provider's configured paths do not cover this location.
        Uri path = FileProvider.getUriForFile(this, "com.quavirix.dms.provider", newfile);

        try {
            FileInputStream fis  = new FileInputStream(newfile);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[11264];
            try {
                for (int readNum; (readNum = fis.read(buf)) != -1;) {
                    bos.write(buf, 0, readNum);
                }
                fis.close();
                byte[] b = bos.toByteArray();
                // Overwritten on each successful read, so the attach step sends the PDF that was
                // read last.
                encodedPdfbase64StringPDF = Base64.encodeToString(b, 0);
                Log.e("Byte array", ">" + b);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "application/pdf");
        // The read grant lets the viewer open the content URI; setFlags replaces any earlier
        // flags, and the addFlags calls add to that value.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            // With no PDF app installed the user gets a toast, and the base64 read above is still
            // kept for upload.
            startActivity(intent);
        }
        catch(ActivityNotFoundException e) {
            Toast.makeText(ConverterActivityInvoice.this, "Can't read pdf file", Toast.LENGTH_SHORT).show();
        }
    }

    // shows the captured image in a popup
    private void showpopup(Bitmap bitmap){
        // Inflates the popup layout and sizes the window to its content.
        LayoutInflater inflater = (LayoutInflater) getSystemService(ConverterActivityInvoice.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.popup, null);
        mPopupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPopupWindow.setElevation(5.0f);
        }
        ImageButton closeButton = customView.findViewById(R.id.ib_close);
        ImageView iv = customView.findViewById(R.id.iv);
        iv.setImageBitmap(bitmap);
        // setup close event listener
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses the window held in mPopupWindow, which each showpopup call replaces.
                mPopupWindow.dismiss();
            }
        });
        //show popup
        mPopupWindow.showAtLocation(mRelativeLayout, Gravity.CENTER, 0, 0);
    }

    /* attach image */
    private void sendImageDetailsToServer() {
        // Shows both the spinner and the progress dialog; the response and error callbacks dismiss
        // them again.
        showdialog();
        pd.show();
        Log.d(TAG, "url sendImage :" +"https://api.service.example/billAckAPI/Webservice.asmx/FileUpload");
        //PROGRESS BAR IS VISIBLE TILL RESPONSE COMES FROM SERVER
        StringRequest sendImage=new StringRequest(Request.Method.POST, "https://api.service.example/billAckAPI/Webservice.asmx/FileUpload"
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "FileUpload Response :" + response);
                // Any non-empty reply counts as success; quotes and underscores are stripped, e.g.
                // the reply "a_b.pdf" with its surrounding quotes becomes ab.pdf, which is passed
                // on as fileAttach.
                if(!"".equals(response)) {

                    String replace = response.replace("\"","");
                    String finalResponse = replace.replace("_","");

                    // Forwards the invoice extras unchanged, plus the uploaded name and the local
                    // PDF name built from Fname.
                    Intent intent = new Intent(ConverterActivityInvoice.this,DisplayInvoiceDetails.class);

                    intent.putExtra("fileAttach", finalResponse);
                    intent.putExtra("custName", strCustName);intent.putExtra("custCode", strCustCode);
                    intent.putExtra("docNo", strDocumentNo);intent.putExtra("docDate", strDocumentDate);
                    intent.putExtra("billAmount", strBillAmount);intent.putExtra("remark", strRemarks);
                    intent.putExtra("ackDate", strAckdate);
                    intent.putExtra("FNamepdf", Fname +".pdf");
                    intent.putExtra("approvalStatus", strApprovalStatus);
                    startActivity(intent);
                    bitmap = null;
                }
                else
                {
                    Toast.makeText(context, "Try again..."+response, Toast.LENGTH_SHORT).show();
                }
                pd.dismiss();hideDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley delivers errors on the main thread; each branch checks isFinishing before
                // building a dialog, so no dialog is shown on a closing activity.
                pd.dismiss();

                // Timeouts and network failures offer Retry, which reruns this whole method with
                // the same BASE64STRING; NoConnectionError is a NetworkError subclass and lands in
                // that branch.
                if (error instanceof TimeoutError) {
                    if (!((Activity) context).isFinishing()) {
                        try {
                            hideDialog();
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ConverterActivityInvoice.this);
                            alertDialog.setCancelable(true);
                            alertDialog.setTitle("Alert").setMessage("Request Timeout. Poor Connection.").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                public void onClick(DialogInterface dialog, int which) {
                                    sendImageDetailsToServer();
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            }).show();
                        } catch (Exception e) {

                        }
                    }
                    //This indicates that the reuest has either time out or there is no connection

                } else if (error instanceof ServerError) {
                    // A server error only shows a message; this branch has no retry.
                    if (!((Activity) context).isFinishing()) {
                        try {
                            hideDialog();pd.dismiss();
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ConverterActivityInvoice.this);
                            alertDialog.setCancelable(true);
                            alertDialog.setTitle("Alert").setMessage("Please Try Again. If problem persists, please contact Administrator.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    pd.dismiss();
                                }
                            }).show();
                        } catch (Exception e) {
                        }
                    }

                } else if (error instanceof NetworkError) {
                    if (!((Activity) context).isFinishing()) {
                        try {
                            hideDialog();
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ConverterActivityInvoice.this);
                            alertDialog.setCancelable(true);
                            alertDialog.setTitle("Alert").setMessage("Check Network Connection and Try Again.").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                public void onClick(DialogInterface dialog, int which) {
                                    sendImageDetailsToServer();
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                        } catch (Exception e) {
                        }
                    }
                    //Indicates that there was network error while performing the request

                } else {
                    // Any other error shows a non-cancelable dialog whose OK calls
                    // sessionManager.clearAffinity() and then finishAffinity(), closing this
                    // activity and those below it in the task.
                    if (!((Activity) context).isFinishing()) {
                        try {
                            hideDialog();
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ConverterActivityInvoice.this);
                            alertDialog.setCancelable(false);
                            alertDialog.setTitle("Alert").setMessage(error.toString() + ". Please contact Administrator.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                public void onClick(DialogInterface dialog, int which) {

                                    sessionManager.clearAffinity();
                                    finishAffinity();
                                }
                            }).show();
                        } catch (Exception e) {
                        }
                    }
                }

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields: the company code and the FTP user, password and URL come
                // from the session, FileBase64 is the data-URI string, and MonthYear is sent
                // empty.
                Map<String, String> FileUpload = new HashMap<String, String>();
                FileUpload.put("CompanyCode", sessionManager.getSessionDetails().get("CompanyCode"));
                FileUpload.put("FileBase64", BASE64STRING);
                FileUpload.put("FtpUserName", sessionManager.getSessionDetails().get(SessionManager.KEY_FtpUserName));
                FileUpload.put("FtpPassword", sessionManager.getSessionDetails().get(SessionManager.KEY_FtpPassword));
                FileUpload.put("FtpUrl", sessionManager.getSessionDetails().get(SessionManager.KEY_FtpUrl));
                FileUpload.put("MonthYear","");
                // Logs only the key names.
                Log.d(TAG, "Params of FileUpload : " + FileUpload.keySet());

                return FileUpload;
            }
        };
        // The first attempt gets 30 seconds before Volley counts a timeout; the default retry
        // count and backoff apply before the TimeoutError branch runs.
        sendImage.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app-wide Volley queue; the method returns at once and the outcome arrives
        // in the callbacks above.
        MyApplication.getInstance().addToRequestQueue(sendImage);
    }

       /**
        * Dismisses the spinner only while it is showing; exceptions from the dismiss are ignored.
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
     * Shows the spinner only if it is hidden, so a Retry does not stack a second one.
     */
    private void showdialog() {
        if (!spotsDialog.isShowing()) {
            try {
                spotsDialog.show();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Grid adapter whose size follows the camera counter; every cell shows the current bitmap
     * field, so all cells show the latest capture.
     */
    public class ImageAdapterGridView extends BaseAdapter {
        private Context mContext;
        public ImageAdapterGridView(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            // No item objects or stable IDs are exposed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // Reuses a recycled view when one is given; new cells are 530 x 530 px,
            // centre-cropped, with 16 px padding.
            if (convertView == null) {
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new AbsListView.LayoutParams(530, 530));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(16, 16, 16, 16);
            } else {
                imageView = (ImageView) convertView;
            }
            imageView.setImageBitmap(bitmap);
            return imageView;
        }
    }
}
