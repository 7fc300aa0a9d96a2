/*
 * Lets the user pick gallery images or take camera photos, shows them as previews, joins them into
 * a multi-page PDF with iText, opens that PDF in a viewer and uploads it Base64-encoded through
 * Volley. onCreate reads the caller's extras and wires the buttons; onActivityResult fills
 * imagesEncodedList from the picker or, through onCaptureImageResultCamera,
 * imagesEncodedListCapture from the camera. The convert button runs one of two parallel
 * read-then-write paths, which name the PDF after the last image path and then call viewPdf.
 * viewPdf stores the Base64 text in encodedPdfbase64StringPDF, which the attach button wraps as a
 * data URI and posts in sendImageDetailsToServer. The static fileName and Fname carry the file
 * name between these steps, so conversion has to come before attaching.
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
import android.view.WindowManager;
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
import com.quavirix.dms.ManualAttachmentDetails;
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
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConverterActivityManual extends AppCompatActivity {
    private Context context = this;
    private String TAG = ConverterActivityManual.class.getSimpleName();

    /**
     * Request code for the image picker, matched in onActivityResult. Camera results use
     * REQUEST_CAMERA, which is 0.
     */
    private int REQUESTCODE_PICK_Image = 100;
    Uri seletedURI;
    ImageView selectPDF;
    ImageView ImagePdf;
    Button convertPDF;
    Button btnReset;
    /**
     * Static, so these views and strings outlive one instance of the activity, including a
     * recreate() from the reset button.
     */
    static TextView tv;
    static TextView tv1;
    /**
     * Last image path assigned by onActivityResult or the read loops. The convert methods cut the
     * PDF name from it, so after a conversion it is the last image in the list.
     */
    static String fileName;
    /**
     * PDF base name without extension, kept with its leading slash, for example
     * "/DCIM/Camera/IMG_1". viewPdf and the FNamepdf extra both add ".pdf" to it.
     */
    static String Fname;
    Button btnAttachPDF;
    String imageEncoded;
    Button ViewPdf;
    LinearLayout layout;
    ImageView[] img1;
    /**
     * Absolute paths of the picked gallery images, in pick order. Each one becomes one PDF page.
     */
    List<String> imagesEncodedList;
    private Bitmap bitmap;
    /**
     * Latest scaled gallery bitmap. It is only set by a gallery pick, so the convert button uses
     * it to choose the gallery path over the camera path.
     */
    private Bitmap bitmapselect;
    private ImageView Image1;
    private ImageView Image2;
    ProgressDialog pd;
    int i;

    private PopupWindow mPopupWindow;
    private RelativeLayout mRelativeLayout;

    GridView androidGridView;
    static String extension = "";
    String strClientId, strSiteId, strClientName, strAttachment, strSiteName, strMonthYear,
            strDocumentId, strDocumentName;
    private static ArrayList<String> galleryImageUrls;

    //capture variables
    private int REQUEST_CAMERA = 0;
    LinearLayout layoutCam;
    ImageView camCapture;
    Bitmap resized;
    Bitmap yourbitmap;
    /**
     * Spinner shown with pd during the upload. showdialog and hideDialog guard it.
     */
    private SpotsDialog spotsDialog;
    /**
     * Number of camera previews added so far. It gives each preview its view id and sets the grid
     * adapter's item count.
     */
    int count = 0;
    /**
     * Request body value: "data:application/pdf;base64," plus the encoded PDF, built when attach
     * is tapped and read by getParams at send time.
     */
    private String BASE64STRING = "";
    /**
     * Set by viewPdf while converting. Base64.DEFAULT breaks lines every 76 characters, so the
     * text holds newlines.
     */
    String encodedPdfbase64StringPDF;
    /**
     * Target file the camera app writes to. onCaptureImageResultCamera checks and reads this same
     * path.
     */
    private String pictureImagePath = "";
    /**
     * Paths of the full-size camera files, in capture order, each one PDF page.
     */
    List<String> imagesEncodedListCapture;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must define every id looked up below, or findViewById returns null and the
        // listener calls fail.
        setContentView(R.layout.activity_converter);

        spotsDialog = new SpotsDialog(context);
        spotsDialog.setCancelable(true);
        // Extras from the calling screen, sent on to ManualAttachmentDetails after a successful
        // upload. MonthYear must be present, because getParams calls replace on it.
        Intent in = getIntent();
        strClientId = in.getStringExtra("ClientId");
        strSiteId = in.getStringExtra("SiteId");
        strClientName = in.getStringExtra("ClientName");
        strSiteName = in.getStringExtra("SiteName");
        strAttachment = in.getStringExtra("Attachment");
        strSiteName = in.getStringExtra("SiteName");
        strMonthYear = in.getStringExtra("MonthYear");
        strDocumentId = in.getStringExtra("DocumentId");
        strDocumentName = in.getStringExtra("DocumentName");

        mRelativeLayout = findViewById(R.id.llmain);
        layoutCam = findViewById(R.id.imageLayout);
        // Both fields look up the same view id, so gallery and camera previews go into one
        // container, and either convert path clears it.
        layout = findViewById(R.id.imageLayout);
        imagesEncodedListCapture = new ArrayList<>();
        imagesEncodedList = new ArrayList<>();
        selectPDF = findViewById(R.id.selectPDF);
        ImagePdf = findViewById(R.id.ImagePdf);
        camCapture = findViewById(R.id.camCapture);
        // Both sources start enabled. Picking from one disables the other, so only one of the two
        // path lists fills up before a reset.
        camCapture.setEnabled(true);
        selectPDF.setEnabled(true);
        selectPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseFile();
            }
        });

        camCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraIntent();
            }
        });


        convertPDF = findViewById(R.id.ConvertPDF);
        ViewPdf = findViewById(R.id.ViewPdf);
        btnReset = findViewById(R.id.btnReset);
        btnAttachPDF = findViewById(R.id.btnOK);
        pd = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        pd.setMessage("Processing...");
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        sessionManager = new SessionManager(this);
        convertPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null bitmapselect means a gallery pick happened since the last recreate,
                // so the gallery list is converted. Otherwise the camera list is used.
                if (bitmapselect != null) {
                    convertFileToByteArray();
                } else {
                    convertFileToByteArrayCapture();
                }
            }
        });

        btnAttachPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The data URI prefix is added here and not in viewPdf. If no conversion ran, the
                // encoded field is still null and string concatenation turns it into "null".
                BASE64STRING = "data:application/pdf;base64," + encodedPdfbase64StringPDF;
                sendImageDetailsToServer();
            }
        });

    }


    private void chooseFile() {
        try {

            // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for images that can be opened as
            // streams. EXTRA_ALLOW_MULTIPLE lets the picker return several items in ClipData in
            // place of a single data Uri.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.setAction(Intent.ACTION_GET_CONTENT);
            try {
                // If no app can handle the intent, ActivityNotFoundException is caught and nothing
                // happens, with no message to the user.
                startActivityForResult(intent, REQUESTCODE_PICK_Image);
            } catch (ActivityNotFoundException e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void cameraIntent() {
        // The file name is the capture time down to the second plus ".jpg", under the shared
        // Pictures folder.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        pictureImagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + timeStamp;
        Uri takeCandidatePictureUri = Uri.fromFile(new File(pictureImagePath));
        Intent intentCandPic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCandPic.putExtra(MediaStore.EXTRA_OUTPUT, takeCandidatePictureUri);

        // Allow passing a file:// URI to the camera app on API 24+
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                // The StrictMode method is looked up by reflection, not called directly. If the
                // lookup or invoke fails, the exception is only printed and the intent is still
                // started.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The result comes back in onActivityResult under REQUEST_CAMERA, whatever the result
        // code.
        startActivityForResult(intentCandPic, REQUEST_CAMERA);
    }


    /**
     * Reads every listed file fully into memory in 11 KB chunks, keeping only the last file's
     * bytes. Its main effect is leaving fileName at the last path before convertPDF runs. It
     * always returns "0". With an empty list, fileName keeps its earlier value.
     */
    public String convertFileToByteArray() {
        Log.v("New file Path", Environment.getExternalStorageDirectory().toString());
        byte[] inputByteArray = null;
        for (int i = 0; i < imagesEncodedList.size(); i++) {
            fileName = imagesEncodedList.get(i);
            File file = new File(fileName);
            try {
                FileInputStream fis = new FileInputStream(file);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] b = new byte[11 * 1024];
                int bytesRead = 0;
                while ((bytesRead = fis.read(b)) != -1) {
                    bos.write(b, 0, bytesRead);
                }
                // The stream is closed only after a full read. If read throws, the catch just
                // prints the trace and the loop moves to the next file.
                fis.close();
                inputByteArray = bos.toByteArray();
                Log.e("Byte array", ">" + inputByteArray);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        convertPDF(inputByteArray);
        return String.valueOf(0);
    }

    /**
     * Writes one page per path in imagesEncodedList, then opens the result. The byte array
     * parameter is not read here; every page is loaded from its path.
     */
    private void convertPDF(byte[] inputByteArray) {
        // A default iText Document is A4 (595 x 842 pt) with 36 pt margins on each side.
        Document document = new Document();
        String file_path = Environment.getExternalStorageDirectory().toString();
        // The extension is dropped only when a dot sits past index 0. Otherwise Fname keeps
        // whatever it held before.
        if (fileName.indexOf(".") > 0) {
            Fname = fileName.substring(0, fileName.lastIndexOf("."));
        }
        Fname = Fname.replaceAll("storage/emulated/0/", "");

        try {
            // getInstance ties the writer to the output stream and must come before open().
            // Content can only be added between open() and close().
            PdfWriter.getInstance(document, new FileOutputStream(file_path + Fname + ".pdf"));
            document.open();

            try {
                for (String file : imagesEncodedList) {

                    // Pages come from the original files on disk, not from the 512-pixel previews.
                    Image pdfImage = Image.getInstance(file);

                    // scaleAbsolute fills the printable area and ignores aspect ratio. On A4 with
                    // 36 pt margins, every image becomes 523 x 770 pt.
                    pdfImage.scaleAbsolute(document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin(),
                            document.getPageSize().getHeight() - document.topMargin() - document.bottomMargin());
                    pdfImage.setAlignment(Image.ALIGN_MIDDLE);
                    // iText skips newPage on a page that is still empty, so the first image lands
                    // on page one and each later image starts a new page.
                    document.newPage();
                    document.add(pdfImage);

                }
                // close() finishes the PDF and closes the FileOutputStream, so the file is
                // complete before viewPdf reads it.
                document.close();

                layout.removeAllViewsInLayout();
                layout.invalidate();

                ImagePdf.setVisibility(View.VISIBLE);
                ViewPdf.setVisibility(View.VISIBLE);
                btnAttachPDF.setVisibility(View.VISIBLE);
                // Locking the pickers and the convert button after export means only a reset
                // (recreate) can start a new PDF.
                selectPDF.setEnabled(false);
                camCapture.setEnabled(false);
                convertPDF.setEnabled(false);
                Toast.makeText(this, "Exported the selected images to PDF", Toast.LENGTH_LONG).show();

            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Runs after both the success path and the caught failures, so viewPdf opens and encodes
        // whatever file exists at that path.
        viewPdf(Fname + ".pdf");

        // The View PDF button is wired only here, after a conversion, and reopens the same
        // Fname-based file.
        ViewPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                viewPdf(Fname + ".pdf");
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent results) {
        try {
            // results is null when the picker is cancelled. The null check sends that case to the
            // camera check and then to the "haven't picked" toast.
            if (requestCode == REQUESTCODE_PICK_Image && resultCode == RESULT_OK && results!= null) {
                // Disabling the camera keeps the two path lists from both filling, since convert
                // processes only one.
                camCapture.setEnabled(false);
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                //select single image logic
                if (results.getData() != null) {
                    seletedURI = results.getData();

                    if (seletedURI.toString().startsWith("file:")) {
                        // For file: Uris this sets the path directly. The MediaStore lookup below
                        // overwrites it whenever it finds a row.
                        fileName = seletedURI.getPath();
                    }
                    String document_id = DocumentsContract.isDocumentUri(context, seletedURI) ? DocumentsContract.getDocumentId(seletedURI) : seletedURI.getLastPathSegment();
                    // Document ids look like "type:rowId", and the part after the colon is used as
                    // the MediaStore _ID. A plain media Uri ends in the _ID, and an id without a
                    // colon is used whole.
                    document_id = document_id.substring(document_id.indexOf(':') + 1);
                    // Selection on the MediaStore _ID column, with document_id as its only
                    // argument.
                    String sel = MediaStore.Images.Media._ID + "=?";

                    // Decodes the full image first and then scales it down for the preview.
                    bitmapselect = MediaStore.Images.Media.getBitmap(getContentResolver(), seletedURI);
                    // Scales to a fixed width of 512 while keeping the aspect ratio: a 4000 x 3000
                    // image gives ratio 0.128 and height 384, so 512 x 384.
                    double ratio = (double) 512 / bitmapselect.getWidth();
                    int targetHeight = (int) (bitmapselect.getHeight() * ratio);
                    bitmapselect = Bitmap.createScaledBitmap(bitmapselect, 512, targetHeight, true);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                    bitmapselect.compress(Bitmap.CompressFormat.JPEG, 100, bytes);


                    ImageView imageView = new ImageView(this);

                    // Fixed 900 x 500 pixel preview slot with 16 pixels of padding, added to the
                    // shared container.
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(900, 500));
                    imageView.setPadding(16, 16, 16, 16);
                    imageView.setImageBitmap(bitmapselect);
                    layout.addView(imageView);

                    convertPDF.setVisibility(View.VISIBLE);
                    btnReset.setVisibility(View.VISIBLE);
                    // Reset calls recreate(), which rebuilds the activity with empty lists and
                    // fresh buttons. The static fields keep their values.
                    btnReset.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            recreate();
                        }
                    });


                    // Resolves the MediaStore _ID to the DATA column, the absolute file path iText
                    // needs. If no row matches, the preview still shows but no page is added for
                    // it. A null cursor lands in the outer catch.
                    Cursor cursor = context.getContentResolver().
                            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePathColumn, sel, new String[]{document_id}, null);

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (cursor.moveToFirst()) {
                        fileName = cursor.getString(columnIndex);
                        imagesEncodedList.add(fileName);
                    }
                    cursor.close();
                }
                //select multiple image logic
                else if (results.getClipData() != null) {

                    ClipData clipData = null;

                    clipData = results.getClipData();
                    List<Uri> uris = new ArrayList<>();

                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        Uri uri = item.getUri();
                        uris.add(uri);

                        // Same id rule as the single pick above: the text after the first colon,
                        // or the whole id when there is no colon.
                        String document_id = DocumentsContract.isDocumentUri(context, uri) ? DocumentsContract.getDocumentId(uri) : uri.getLastPathSegment();
                        document_id = document_id.substring(document_id.indexOf(':') + 1);
                        String sel = MediaStore.Images.Media._ID + "=?";

                        // bitmapselect ends up holding the last item's scaled bitmap, and that
                        // non-null value is what routes convert to the gallery path.
                        bitmapselect = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        double ratio = (double) 512 / bitmapselect.getWidth();
                        int targetHeight = (int) (bitmapselect.getHeight() * ratio);
                        bitmapselect = Bitmap.createScaledBitmap(bitmapselect, 512, targetHeight, true);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                        bitmapselect.compress(Bitmap.CompressFormat.JPEG, 100, bytes);


                        ImageView imageView = new ImageView(this);

                        // The body runs once: x goes 0 to 1, the id is set to x - 1 = 0, then the
                        // loop step makes x 2 and ends. Every gallery preview therefore gets id 0.
                        for (int x = 0; x < 1; x++) {
                            imageView.setLayoutParams(new ViewGroup.LayoutParams(900, 500));
                            imageView.setPadding(16, 16, 16, 16);
                            x = x + 1;
                            imageView.setId(x - 1);
                            imageView.setImageBitmap(bitmapselect);
                            layout.addView(imageView);
                        }
                        convertPDF.setVisibility(View.VISIBLE);
                        btnReset.setVisibility(View.VISIBLE);
                        btnReset.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                recreate();
                            }
                        });


                        // Each item needs its own cursor, closed at the end of the iteration.
                        Cursor cursor = context.getContentResolver().
                                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePathColumn, sel, new String[]{document_id}, null);

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (cursor.moveToFirst()) {
                            fileName = cursor.getString(columnIndex);
                            imagesEncodedList.add(fileName);
                        }
                        cursor.close();

                    }
                    // uris collects every returned Uri, so this count can exceed the paths added
                    // when some lookups found no row.
                    Log.v("LOG_TAG", "Selected Images " + uris.size());
                }
            } else if (requestCode == REQUEST_CAMERA) {
                onCaptureImageResultCamera(results);
            } else {
                Toast.makeText(this, "You haven't picked Image", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
        }

        super.onActivityResult(requestCode, resultCode, results);
    }

    private void onCaptureImageResultCamera(Intent data) {

        // A capture disables the gallery picker, mirroring the gallery branch.
        selectPDF.setEnabled(false);
        File imgFile = new File(pictureImagePath);
        // A cancelled capture usually leaves no file, so nothing is added.
        if (imgFile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            // getImageUri inserts the decoded photo into MediaStore as a new gallery entry, and
            // the bitmap is read back through that Uri. Each capture therefore adds one more
            // gallery image.
            Uri tempUri = getImageUri(getApplicationContext(), myBitmap);

            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), tempUri);
                // Same 512-pixel-wide scaling as the gallery previews, for example 3264 x 2448
                // becomes 512 x 384.
                double ratio = (double) 512 / bitmap.getWidth();
                int targetHeight = (int) (bitmap.getHeight() * ratio);
                bitmap = Bitmap.createScaledBitmap(bitmap, 512, targetHeight, true);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                bytes.toByteArray();
                // Runs once per capture and reuses the field i, which ends at 1.
                for (i = 0; i < 1; i++) {
                    final ImageView imageView = new ImageView(this);
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(900, 500));
                    imageView.setPadding(16, 16, 16, 16);
                    // Camera previews get ids 0, 1, 2 and so on from count, shown in the click
                    // toast.
                    imageView.setId(count);
                    imageView.setImageBitmap(bitmap);
                    final Bitmap thumbnail = bitmap;
                    // Stores the camera's own full-size file, not the MediaStore copy, so PDF
                    // pages come from that file.
                    imagesEncodedListCapture.add(pictureImagePath);
                    imagesEncodedListCapture.get(i);
                    layoutCam.addView(imageView);
                    count++;

                    // Tapping a camera preview opens the popup with its 512-wide thumbnail.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int id = imageView.getId();
                            Toast.makeText(ConverterActivityManual.this, "CLICKED IMAGE" + id, Toast.LENGTH_SHORT).show();
                            showpopup(thumbnail);
                        }
                    });
                }

                convertPDF.setVisibility(View.VISIBLE);
                btnReset.setVisibility(View.VISIBLE);
                btnReset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recreate();
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Camera counterpart of convertFileToByteArray: leaves fileName at the last captured path,
     * then calls convertPDFCapture. It always returns "0".
     */
    public String convertFileToByteArrayCapture() {
        Log.v("New file Path", Environment.getExternalStorageDirectory().toString());
        byte[] inputByteArray = null;
        for (int i = 0; i < imagesEncodedListCapture.size(); i++) {
            fileName = imagesEncodedListCapture.get(i);
            File file = new File(fileName);
            try {
                FileInputStream fis = new FileInputStream(file);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] b = new byte[11 * 1024];
                int bytesRead = 0;
                while ((bytesRead = fis.read(b)) != -1) {
                    bos.write(b, 0, bytesRead);
                }
                fis.close();
                inputByteArray = bos.toByteArray();
                Log.e("Byte array", ">" + inputByteArray);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        convertPDFCapture(inputByteArray);
        return String.valueOf(0);
    }

    /**
     * Same steps as convertPDF, but with imagesEncodedListCapture. With a path under the Pictures
     * folder of the emulated storage root, Fname becomes "/Pictures/" plus the timestamp name, and
     * the PDF is written there.
     */
    private void convertPDFCapture(byte[] inputByteArray) {
        Document document = new Document();
        String file_path = Environment.getExternalStorageDirectory().toString();
        if (fileName.indexOf(".") > 0) {
            Fname = fileName.substring(0, fileName.lastIndexOf("."));
        }
        Fname = Fname.replaceAll("storage/emulated/0/", "");

        try {
            PdfWriter.getInstance(document, new FileOutputStream(file_path + Fname + ".pdf"));
            document.open();

            try {
                // One page per captured file, each stretched to the 523 x 770 pt printable area as
                // in convertPDF.
                for (String file : imagesEncodedListCapture) {

                    Image pdfImage = Image.getInstance(file);

                    pdfImage.scaleAbsolute(document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin(),
                            document.getPageSize().getHeight() - document.topMargin() - document.bottomMargin());
                    pdfImage.setAlignment(Image.ALIGN_MIDDLE);
                    document.newPage();
                    document.add(pdfImage);

                }
                document.close();

                // Clears the shared preview container, which is the same view as layout.
                layoutCam.removeAllViewsInLayout();
                layoutCam.invalidate();
                ImagePdf.setVisibility(View.VISIBLE);
                ViewPdf.setVisibility(View.VISIBLE);
                btnAttachPDF.setVisibility(View.VISIBLE);
                selectPDF.setEnabled(false);
                camCapture.setEnabled(false);
                convertPDF.setEnabled(false);
                Toast.makeText(this, "Exported the selected images to PDF", Toast.LENGTH_LONG).show();

            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Runs even if writing failed, so the viewer gets whatever file is at that path.
        viewPdf(Fname + ".pdf");

        ViewPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                viewPdf(Fname + ".pdf");
            }
        });
    }


    public Uri getImageUri(Context inContext, Bitmap inImage) {
        // insertImage saves the bitmap as a new MediaStore image titled "Title" and returns its
        // content Uri as a string.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    private void viewPdf(String file) {

        // This path must match the one convertPDF wrote, and the leading "/" in Fname yields a
        // double slash that File normalizes. getUriForFile throws if the file is outside the paths
        // configured for the "com.quavirix.dms.provider" authority.
        File pdfFile = new File(Environment.getExternalStorageDirectory() + "/" + file);
        Uri path = FileProvider.getUriForFile(this,
                "com.quavirix.dms.provider", pdfFile);

        try {
            // Reads the whole PDF into memory and encodes it. The Base64 text is about 4/3 of the
            // file size plus line breaks, and it is what attach later uploads.
            InputStream inputStream = new FileInputStream(pdfFile);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[11 * 1024];
            int bytesRead = 0;
            while ((bytesRead = inputStream.read(b)) != -1) {
                bos.write(b, 0, bytesRead);
            }
            inputStream.close();
            byte[] bytes = bos.toByteArray();
            encodedPdfbase64StringPDF = Base64.encodeToString(bytes, Base64.DEFAULT);
            Log.e("Byte array", ">" + bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "application/pdf");
        // setFlags replaces any flags already set, and the addFlags calls then add read and write
        // grants so the viewer can open the content Uri.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Can't read pdf file", Toast.LENGTH_SHORT).show();
        }
    }

    private void showpopup(Bitmap bitmap) {
        // Inflates the popup layout fresh on each call. The field keeps the newest window so its
        // close button can dismiss it.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.popup, null);
        // WRAP_CONTENT lets the popup size itself to the inflated image and button.
        mPopupWindow = new PopupWindow(customView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        if (Build.VERSION.SDK_INT >= 21) {
            // Elevation exists only from API 21, so older devices show the popup without a shadow.
            mPopupWindow.setElevation(5.0f);
        }
        ImageButton closeButton = customView.findViewById(R.id.ib_close);
        ImageView image = customView.findViewById(R.id.iv);
        image.setImageBitmap(bitmap);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        //Show popup window
        mPopupWindow.showAtLocation(mRelativeLayout, Gravity.CENTER, 0, 0);
    }


    private void sendImageDetailsToServer() {
        // The spinner and the progress dialog both show during the request. Every path that
        // follows dismisses pd.
        showdialog();
        pd.show();

        String url = "https://app.company.example/billAckAPI/Webservice.asmx/FileUpload";
        Log.d(TAG, "url sendImage :" + url);

        // POST with form fields from getParams. Volley calls the listeners on the main thread.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "FileUpload Response :" + response);

                // Any non-empty body counts as success. Quotes and underscores are stripped, so a
                // body of "\"ab_12\"" becomes the attachment value ab12.
                if (!"".equals(response)) {
                    String res = response.replace("\"", "");
                    String attach = res.replace("_", "");
                    // Forwards the caller's extras, plus the server's attachment value and the PDF
                    // name, to the details screen.
                    Intent i = new Intent(ConverterActivityManual.this, ManualAttachmentDetails.class);
                    i.putExtra("Attachment", attach);
                    i.putExtra("ClientId", strClientId);
                    i.putExtra("SiteId", strSiteId);
                    i.putExtra("ClientName", strClientName);
                    i.putExtra("SiteName", strSiteName);
                    i.putExtra("DocumentId", strDocumentId);
                    i.putExtra("DocumentName", strDocumentName);
                    i.putExtra("MonthYear", strMonthYear);
                    i.putExtra("FNamepdf", Fname + ".pdf");
                    startActivity(i);
                    bitmap = null;
                } else {
                    Toast.makeText(context, "Try again..." + response, Toast.LENGTH_SHORT).show();
                }
                pd.dismiss();
                hideDialog();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // pd is closed first for every error type. hideDialog then closes the spinner
                // inside each branch.
                pd.dismiss();

                // Volley's error classes are checked from most specific to least.
                // NoConnectionError is a NetworkError, so it lands in the network branch.
                if (error instanceof TimeoutError) {
                    // Skips the dialog when the activity is finishing, since showing a dialog on a
                    // closing window throws. Any exception while building it is ignored.
                    if (!((Activity) context).isFinishing()) {
                        try {
                            hideDialog();
                            AlertDialog.Builder builder = new AlertDialog.Builder(ConverterActivityManual.this);
                            builder.setCancelable(true);
                            builder.setTitle("Alert")
                                    .setMessage("Request Timeout. Poor Connection.")
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Retry sends a new request with the same
                                            // BASE64STRING, showing both dialogs again.
                                            sendImageDetailsToServer();
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        } catch (Exception e2) {
                        }
                    }
                } else if (error instanceof ServerError) {
                    if (!((Activity) context).isFinishing()) {
                        try {
                            hideDialog();
                            pd.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(ConverterActivityManual.this);
                            builder.setCancelable(true);
                            builder.setTitle("Alert")
                                    .setMessage("Please Try Again. If problem persists, please contact Administrator.")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            pd.dismiss();
                                        }
                                    })
                                    .show();
                        } catch (Exception e2) {
                        }
                    }
                } else if (error instanceof NetworkError) {
                    if (!((Activity) context).isFinishing()) {
                        try {
                            hideDialog();
                            AlertDialog.Builder builder = new AlertDialog.Builder(ConverterActivityManual.this);
                            builder.setCancelable(true);
                            builder.setTitle("Alert")
                                    .setMessage("Check Network Connection and Try Again.")
                                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            sendImageDetailsToServer();
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        } catch (Exception e2) {
                        }
                    }
                } else {
                    if (!((Activity) context).isFinishing()) {
                        try {
                            hideDialog();
                            AlertDialog.Builder builder = new AlertDialog.Builder(ConverterActivityManual.this);
                            builder.setCancelable(false);
                            builder.setTitle("Alert")
                                    .setMessage(error.toString() + ". Please contact Administrator.")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            //handling logout on user confirmation
                                            sessionManager.clearAffinity();

                                            finishAffinity();
                                        }
                                    }).show();
                        } catch (Exception e2) {
                        }
                    }
                }
            }
        }) {

            /**
             * Form parameters of the upload request
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The company code and FTP settings come from the stored session on every request.
                params.put("CompanyCode", sessionManager.getSessionDetails().get("CompanyCode"));
                params.put("FileBase64", BASE64STRING);
                params.put("FtpUserName", sessionManager.getSessionDetails().get(SessionManager.KEY_FtpUserName));
                params.put("FtpPassword", sessionManager.getSessionDetails().get(SessionManager.KEY_FtpPassword));
                params.put("FtpUrl", sessionManager.getSessionDetails().get(SessionManager.KEY_FtpUrl));
                // Spaces become underscores, so "Month Year" is sent as "Month_Year".
                params.put("MonthYear", strMonthYear.replace(" ", "_"));
                // Only the key names are logged, which keeps the large Base64 body out of the log.
                Log.d(TAG, "Params of FileUpload : " + params.keySet().toString());
                return params;
            }
        };

        // 30-second first timeout with Volley's defaults of one retry and a backoff multiplier of
        // 1. The retry waits 30 + 30 x 1 = 60 seconds, so a TimeoutError can take about 90
        // seconds.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Dismisses the spinner only while it shows. Any exception during dismiss, such as a detached
     * window, is ignored.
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
     * Shows the spinner only if it is not already showing, so a retry doesn't stack a second
     * spinner.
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
     * Grid adapter with count items, each drawn from the activity's current bitmap field, so every
     * cell shows the latest captured thumbnail.
     */
    public class ImageAdapterGridView extends BaseAdapter {
        private Context mContext;

        public ImageAdapterGridView(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            // Reads the activity's count, so the grid length follows the number of camera
            // captures.
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iv;

            // New cells are 530 x 530 center-cropped ImageViews. Recycled views are reused as they
            // are and only get their bitmap replaced.
            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                iv = new ImageView(mContext);
                iv.setLayoutParams(new AbsListView.LayoutParams(530, 530));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setPadding(16, 16, 16, 16);

            } else {
                iv = (ImageView) convertView;
            }
            // bitmap is the last scaled capture, or null after a successful upload, which leaves
            // the cell empty.
            iv.setImageBitmap(bitmap);
            return iv;
        }
    }
}
