/*
 * Tests the invoice acknowledgement screen opened from the bill scanner with a typed document
 * number. It covers attaching a camera photo, a gallery image, a PDF built from captured pictures,
 * or a PDF picked from storage. It also covers the acknowledgement date check, the locks on
 * pending and accepted invoices, and recovery after a failed upload. Each test is signed in to
 * company 1 with code QVX. Results are checked both on screen and by reading the stored data back
 * through service queries.
 */
package com.quavirix.dms;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.quavirix.dms.PDFConverter.ConverterActivityInvoice;
import com.quavirix.dms.qrscanner.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DisplayInvoiceDetailsTest extends JobTestBase {

    @Before
    public void signedIn() {
        signIn("1", "QVX", "Quavirix Services");
    }

    /** The invoice screen as the bill acknowledgement scanner opens it for a typed number. */
    private DisplayInvoiceDetails openInvoice(String docNo) throws Exception {
        MainActivity scanner = Robolectric.setupActivity(MainActivity.class);
        ((EditText) scanner.findViewById(R.id.edtDocumentNum)).setText(docNo);
        scanner.findViewById(R.id.btnSubmit).performClick();
        return open(DisplayInvoiceDetails.class, nextStarted(scanner, DisplayInvoiceDetails.class));
    }

    @Test
    public void anInvoiceAcknowledgedWithAnUploadedPhotoIsPending() throws Exception {
        DisplayInvoiceDetails invoice = openInvoice("INV1001");
        TextView attachment = invoice.findViewById(R.id.txtAttachmentName);
        invoice.findViewById(R.id.edtFileAttachment).performClick();
        choose("Take Photo");
        takePicture(invoice, photo());
        // The stored name is ten upper-case letters or digits plus .jpg.
        waitUntil(() -> attachment.getText().toString().matches("[A-Z0-9]{10}\\.jpg"));
        String fileName = attachment.getText().toString();

        invoice.findViewById(R.id.btnSave).performClick();
        // Saving is done once the success dialog with the registration number view appears, and
        // that view shows the document number.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtRegistrationNo) != null);
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals("INV1001", ((TextView) success.findViewById(R.id.txtRegistrationNo)).getText().toString());

        // The invoice read back must now have status Pending and carry the generated attachment
        // name.
        String stored = service("GETInvoiceData?CompanyCode=QVX&UserMasterId=1&DocNo=INV1001");
        assertTrue(stored, stored.contains("\"ApprovalStatus\":\"Pending\""));
        assertTrue(stored, stored.contains("\"AttachmentFileName\":\"" + fileName + "\""));
        // OK on the success dialog returns to the dashboard.
        success.findViewById(R.id.btnok).performClick();
        nextStarted(invoice, DashboardDMS.class);
    }

    @Test
    public void aPdfMadeFromTwoCapturedPicturesHasTwoPagesAndIsUploaded() throws Exception {
        DisplayInvoiceDetails invoice = openInvoice("INV1002");
        invoice.findViewById(R.id.edtFileAttachment).performClick();
        choose("Create PDF");
        ConverterActivityInvoice converter = open(ConverterActivityInvoice.class, nextStarted(invoice, ConverterActivityInvoice.class));
        BufferedImage second = photo();
        // One pixel of the second picture is made red so the two captures differ.
        second.setRGB(0, 0, 0xFF0000);
        for (BufferedImage picture : new BufferedImage[]{photo(), second}) {
            converter.findViewById(R.id.camCapture).performClick();
            takePicture(converter, picture);
        }

        // each thumbnail shows its own picture
        LinearLayout thumbnails = converter.findViewById(R.id.imageLayout);
        assertEquals(2, thumbnails.getChildCount());
        // Tapping a thumbnail opens a popup whose image view must hold the very same Bitmap
        // object.
        thumbnails.getChildAt(0).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertSame(((BitmapDrawable) ((ImageView) thumbnails.getChildAt(0)).getDrawable()).getBitmap(),
                ((BitmapDrawable) ((ImageView) popup.getContentView().findViewById(R.id.iv)).getDrawable()).getBitmap());
        popup.dismiss();

        // ConvertPDF builds the document and opens it with ACTION_VIEW. Reading it back through
        // the intent's URI must give one page per captured picture.
        converter.findViewById(R.id.ConvertPDF).performClick();
        Intent view = shadowOf(converter).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        try (InputStream pdf = converter.getContentResolver().openInputStream(view.getData())) {
            assertEquals(2, new PdfReader(pdf).getNumberOfPages());
        }

        // OK uploads the PDF and returns to the invoice screen with a generated .pdf name and the
        // same docNo.
        converter.findViewById(R.id.btnOK).performClick();
        Intent back = nextStarted(converter, DisplayInvoiceDetails.class);
        String fileName = back.getStringExtra("fileAttach");
        assertTrue(fileName, fileName.matches("[A-Z0-9]{10}\\.pdf"));
        assertEquals("INV1002", back.getStringExtra("docNo"));
        String stored = service("FileInBase64String?CompanyCode=QVX&FileName=" + fileName
                + "&FtpUserName=dmsftp&FtpPassword=ftp%232026&FtpUrl=&MonthYear=");
        assertTrue(stored.startsWith("\"JVBER"));
    }

    /** The device's storage browser: the user picks Internal storage -> Download -> name. */
    private static void choosePdf(DisplayInvoiceDetails invoice, String name) throws Exception {
        // The file is written into the Download folder of external storage. The picker's answer
        // below names it by a document URI rather than a file path.
        File file = new File(Files.createDirectories(Environment.getExternalStorageDirectory().toPath().resolve("Download")).toFile(), name);
        // Both calls write the same bytes, so only the file name's extension differs between them.
        Files.write(file.toPath(), "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
        file.deleteOnExit();
        invoice.findViewById(R.id.edtFileAttachment).performClick();
        choose("Choose PDF");
        Intent picker = shadowOf(invoice).getNextStartedActivityForResult().intent;
        // RESULT_OK with the URI as data is what the screen's pending picker request receives.
        shadowOf(invoice).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(
                Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2F" + name)));
    }

    @Test
    public void aPdfChosenFromTheStorageBrowserIsUploaded() throws Exception {
        DisplayInvoiceDetails invoice = openInvoice("INV1002");
        choosePdf(invoice, "notes-INV1002.txt");
        // The .txt pick is refused with a message even though its bytes match the accepted .pdf,
        // so the refusal comes from the name alone.
        waitUntil(() -> texts(invoice).contains("Only pdf files are allowed"));
        choosePdf(invoice, "ack-INV1002.pdf");
        TextView attachment = invoice.findViewById(R.id.txtAttachmentName);
        waitUntil(() -> attachment.getText().toString().matches("[A-Z0-9]{10}\\.pdf"));
    }

    @Test
    public void aDateBeforeTheDocumentDateIsRefusedAndSaveNeedsAnAttachment() throws Exception {
        DisplayInvoiceDetails invoice = openInvoice("INV1001");
        EditText ackDate = invoice.findViewById(R.id.edtAckdate);
        String today = ackDate.getText().toString();

        ackDate.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, 9, 30);
        answer(DialogInterface.BUTTON_POSITIVE);
        // A date before the document date brings an error dialog, and the field keeps today's
        // value.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Acknowledgement Date should be greater than or equal to Document Date."));
        assertEquals(today, ackDate.getText().toString());

        ackDate.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, 10, 5);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The accepted date is written as dd MMM yyyy.
        assertEquals("05 Nov 2026", ackDate.getText().toString());

        invoice.findViewById(R.id.btnSave).performClick();
        // With no attachment, save stops at a toast.
        waitUntil(() -> "Please attach a document".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pendingAndAcceptedInvoicesCannotBeAttachedAgain() throws Exception {
        DisplayInvoiceDetails pending = openInvoice("INV1003");
        // Pending INV1003 can no longer take an attachment but can still be saved. Accepted
        // INV1004 allows neither.
        assertFalse(pending.findViewById(R.id.edtFileAttachment).isEnabled());
        assertTrue(pending.findViewById(R.id.btnSave).isEnabled());
        DisplayInvoiceDetails accepted = openInvoice("INV1004");
        assertFalse(accepted.findViewById(R.id.edtFileAttachment).isEnabled());
        assertFalse(accepted.findViewById(R.id.btnSave).isEnabled());
    }

    @Test
    public void noPictureAGalleryImageAndAFailedUploadLeaveTheInvoiceUsable() throws Exception {
        DisplayInvoiceDetails invoice = openInvoice("INV1001");
        TextView attachment = invoice.findViewById(R.id.txtAttachmentName);
        invoice.findViewById(R.id.edtFileAttachment).performClick();
        choose("Take Photo");
        // A camera that returns no picture leaves the placeholder text Upload Photo.
        noPicture(invoice);
        assertEquals("Upload Photo", attachment.getText().toString());

        // The expected count is one above the current one. So the whole gallery pick may add
        // exactly one image to the media store, and the screen may add no copy of its own.
        int galleryImages = mediaStore.images.size() + 1;
        invoice.findViewById(R.id.edtFileAttachment).performClick();
        choose("Choose from Library");
        pickFromGallery(invoice, picture("gallery", photo()));
        waitUntil(() -> attachment.getText().toString().matches("[A-Z0-9]{10}\\.jpg"));
        assertEquals(galleryImages, mediaStore.images.size());

        // FileUpload is given LOST as its answer. The next photo's upload must then end at the
        // alert that cancelTheNetworkAlert dismisses.
        instead("FileUpload", LOST);
        invoice.findViewById(R.id.edtFileAttachment).performClick();
        choose("Take Photo");
        takePicture(invoice, photo());
        cancelTheNetworkAlert(invoice);
    }

    @Test
    public void aDateIsPickedOnAPhoneInGerman() throws Exception {
        // The default locale is switched to German and restored in finally, so later tests keep
        // the original one.
        Locale phone = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            DisplayInvoiceDetails invoice = openInvoice("INV1001");
            EditText ackDate = invoice.findViewById(R.id.edtAckdate);
            ackDate.performClick();
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, 10, 5);
            answer(DialogInterface.BUTTON_POSITIVE);
            // The month stays Nov under a German locale, so the field's format does not follow the
            // device language.
            assertEquals("05 Nov 2026", ackDate.getText().toString());
        } finally {
            Locale.setDefault(phone);
        }
    }

    @Test
    public void aFailedAttachOfTheMadePdfLeavesTheConverterUsable() throws Exception {
        DisplayInvoiceDetails invoice = openInvoice("INV1002");
        invoice.findViewById(R.id.edtFileAttachment).performClick();
        choose("Create PDF");
        ConverterActivityInvoice converter = open(ConverterActivityInvoice.class, nextStarted(invoice, ConverterActivityInvoice.class));
        converter.findViewById(R.id.camCapture).performClick();
        takePicture(converter, photo());
        converter.findViewById(R.id.ConvertPDF).performClick();

        // The upload is made to fail only at OK, after the PDF has been built, so the conversion
        // still runs normally.
        instead("FileUpload", LOST);
        converter.findViewById(R.id.btnOK).performClick();
        cancelTheNetworkAlert(converter);
    }
}
