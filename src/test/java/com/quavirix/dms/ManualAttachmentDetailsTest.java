/*
 * Tests the manual attachment screen end to end against the local service of JobTestBase. Client,
 * site and type come from pick lists the service fills, the month from a date dialog, and the
 * attachment from a photo, a gallery image or a converted PDF; after save, the stored rows are
 * read back through service(). Other tests route single web methods through instead() to lost or
 * unanswered connections, then check the network alerts, Retry, and that no progress dialog is
 * left blocking the screen. Records reopened from the statistics list arrive as intent extras,
 * which record() rebuilds directly.
 */
package com.quavirix.dms;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.quavirix.dms.PDFConverter.ConverterActivityManual;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManualAttachmentDetailsTest extends JobTestBase {
    /**
     * Built with the same pattern the screen shows for its month, so assertions and the upload
     * query compare the same text.
     */
    private final String thisMonth = DateFormat.format("MMM yyyy", new Date()).toString();

    @Before
    public void signedIn() {
        // Runs before each test, so every screen opens with a stored session whose company id 1
        // matches the CompanyID that uploads() queries.
        signIn("1", "QVX", "Quavirix Services");
    }

    private ManualAttachmentDetails openFromDashboard() throws Exception {
        DashboardDMS dashboard = Robolectric.setupActivity(DashboardDMS.class);
        dashboard.findViewById(R.id.ManAtt).performClick();
        // The screen is opened with the very intent the dashboard tile started, so any extras the
        // dashboard adds are kept.
        return open(ManualAttachmentDetails.class, nextStarted(dashboard, ManualAttachmentDetails.class));
    }

    /** Client, site and document type from their lists. */
    private static void pick(ManualAttachmentDetails manual, String client, String site, String documentType) throws Exception {
        // Each list comes from its own service call; tapWhenLoaded repeats the tap until a dialog
        // shows, and each choice is made before the next field is tapped.
        tapWhenLoaded(manual.findViewById(R.id.spnDesignation));
        choose(client);
        tapWhenLoaded(manual.findViewById(R.id.spnSite));
        choose(site);
        tapWhenLoaded(manual.findViewById(R.id.spnDoctype));
        choose(documentType);
    }

    /** Client, site and document type from their lists, this month from the picker. */
    private void fillIn(ManualAttachmentDetails manual, String client, String site, String documentType) throws Exception {
        pick(manual, client, site, documentType);
        // The month is chosen only once the attachment field is enabled; the positive answer
        // accepts the date dialog's preset, which the first test checks is this month.
        waitUntil(() -> manual.findViewById(R.id.edtFileAttachmentman).isEnabled());
        manual.findViewById(R.id.edtMonthYear).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    private void attachPhotoAndSave(ManualAttachmentDetails manual) throws Exception {
        TextView attachment = manual.findViewById(R.id.txtAttachmentNameman);
        manual.findViewById(R.id.edtFileAttachmentman).performClick();
        choose("Take Photo");
        takePicture(manual, photo());
        // The pattern of ten capitals or digits plus .jpg ends the wait only when the screen has
        // given the picture its own name, not while it shows a placeholder.
        waitUntil(() -> attachment.getText().toString().matches("[A-Z0-9]{10}\\.jpg"));
        manual.findViewById(R.id.btnSaveman).performClick();
    }

    private String uploads(String client, String site, String documentId) throws Exception {
        // Reads saved rows straight from the service; the month is URL-encoded because it holds a
        // space, and an empty ApprovalStatus filters on no status.
        return service("GetDocumentUpload?FetchType=APP&MonthYear=" + URLEncoder.encode(thisMonth, "UTF-8")
                + "&ClientId=" + client + "&SiteID=" + site + "&ApprovalStatus=&DocId=" + documentId + "&CompanyID=1");
    }

    @Test
    public void aSavedAttachmentIsPendingAndASecondForTheSameIsRefused() throws Exception {
        ManualAttachmentDetails manual = openFromDashboard();
        fillIn(manual, "Apex Retail", "Apex Andheri", "Attendance Register");
        assertEquals(thisMonth, ((TextView) manual.findViewById(R.id.edtMonthYear)).getText().toString());
        attachPhotoAndSave(manual);
        // A dialog that contains the registration-number view marks a finished save.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtRegistrationNo) != null);
        // The ids 11, 101 and 2 are the service's ids for the client, site and document type
        // chosen above.
        String stored = uploads("11", "101", "2");
        // The whole response doubles as the failure message, so a mismatch shows what was stored.
        assertTrue(stored, stored.contains("\"ApprovalStatus\":\"Pending\"") && stored.contains("\"UploadType\":\"MA\""));

        // A fresh screen with identical choices; its save must be refused with a toast naming this
        // month and the pending status of the first upload.
        ManualAttachmentDetails again = openFromDashboard();
        fillIn(again, "Apex Retail", "Apex Andheri", "Attendance Register");
        attachPhotoAndSave(again);
        waitUntil(() -> ("Document already uploaded for " + thisMonth + " (Pending)").equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void saveNamesTheFirstMissingField() throws Exception {
        ManualAttachmentDetails manual = openFromDashboard();
        // With nothing chosen the toast names the client first; after only a client is chosen, the
        // next save names the site, so the checks run in field order.
        manual.findViewById(R.id.btnSaveman).performClick();
        waitUntil(() -> "Please select client".equals(ShadowToast.getTextOfLatestToast()));
        tapWhenLoaded(manual.findViewById(R.id.spnDesignation));
        choose("Birch Hospitals");
        manual.findViewById(R.id.btnSaveman).performClick();
        waitUntil(() -> "Please select Site".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRejectedOneReopenedFromTheStatisticsListIsSavedAgain() throws Exception {
        // Opens the statistics list as it is opened for this month's rejected uploads, with site
        // and document filters empty.
        Intent rejected = new Intent(app, AckStatistics.class)
                .putExtra("monthYear", thisMonth).putExtra("siteName", "").putExtra("DocId", "").putExtra("statusName", "Reject");
        AckStatistics statistics = Robolectric.buildActivity(AckStatistics.class, rejected).setup().get();
        RecyclerView list = statistics.findViewById(R.id.recyclerview_company);
        // The adapter is set once the service answers; layout then gives the list a phone-sized
        // screen, so its rows exist as children.
        waitUntil(() -> list.getAdapter() != null);
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows laid out on that screen are searched; the reject control of the PF Challan
            // row is tapped.
            if (texts(list.getChildAt(i)).contains("Doc Type: PF Challan")) {
                list.getChildAt(i).findViewById(R.id.llrightsideforReject).performClick();
            }
        }
        ManualAttachmentDetails manual = open(ManualAttachmentDetails.class, nextStarted(statistics, ManualAttachmentDetails.class));
        // The reopened screen shows the record's client, site and type as the text of its pick
        // fields.
        assertEquals("Apex Retail", ((TextView) manual.findViewById(R.id.spnDesignation)).getText().toString());
        assertEquals("Apex Thane", ((TextView) manual.findViewById(R.id.spnSite)).getText().toString());
        assertEquals("PF Challan", ((TextView) manual.findViewById(R.id.spnDoctype)).getText().toString());

        attachPhotoAndSave(manual);
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtRegistrationNo) != null);
        String stored = uploads("11", "102", "3");
        // The first row for client 11, site 102 and type 3 must be row 9 and pending again, which
        // the test takes to mean the saved rejected record.
        assertTrue(stored, stored.startsWith("{\"GetDocumentUpload\":[{\"Tr_DocumentUploadId\":\"9\"")
                && stored.contains("\"ApprovalStatus\":\"Pending\""));
    }

    @Test
    public void aPdfOfAPickedImageComesBackAsTheAttachmentAndIsSaved() throws Exception {
        ManualAttachmentDetails manual = openFromDashboard();
        fillIn(manual, "Birch Hospitals", "Birch Pune", "Wage Register");
        manual.findViewById(R.id.edtFileAttachmentman).performClick();
        choose("Create PDF");
        // Create PDF starts the converter, which is opened with the intent the screen gave it.
        ConverterActivityManual converter = open(ConverterActivityManual.class, nextStarted(manual, ConverterActivityManual.class));

        // the gallery hands back a document Uri of an image in the device's media store
        converter.findViewById(R.id.selectPDF).performClick();
        // The picture is registered through scan_file, and its media id builds a documents Uri
        // under the authority JobTestBase maps to the same provider.
        File picked = picture("picked", photo());
        Uri media = mediaStore.call("scan_file", picked.getPath(), null).getParcelable(Intent.EXTRA_STREAM);
        Uri document = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:" + ContentUris.parseId(media));
        shadowOf(converter).receiveResult(shadowOf(converter).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(document));

        converter.findViewById(R.id.ConvertPDF).performClick();
        // Conversion writes the PDF beside the image, with the same name and a .pdf extension.
        assertTrue(new File(picked.getPath().replace(".jpg", ".pdf")).isFile());
        converter.findViewById(R.id.btnOK).performClick();
        // OK starts a new manual screen; the site picked earlier must survive that trip.
        ManualAttachmentDetails back = open(ManualAttachmentDetails.class, nextStarted(converter, ManualAttachmentDetails.class));
        String fileName = ((TextView) back.findViewById(R.id.txtAttachmentNameman)).getText().toString();
        assertTrue(fileName, fileName.matches("[A-Z0-9]{10}\\.pdf"));
        assertEquals("Birch Pune", ((TextView) back.findViewById(R.id.spnSite)).getText().toString());

        back.findViewById(R.id.btnSaveman).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtRegistrationNo) != null);
        // Ids 12, 103 and 1 are those of the client, site and type picked in fillIn; the stored
        // row must carry the very PDF name the screen showed.
        String stored = uploads("12", "103", "1");
        assertTrue(stored, stored.contains("\"Attachment\":\"" + fileName + "\"") && stored.contains("\"ApprovalStatus\":\"Pending\""));
    }

    /** The rejected PF Challan of Apex Thane as the statistics list opens it again, for this screen. */
    private Intent record(Class<?> screen, String attachment) {
        // The client 11, site 102, document 3 record is built directly, so a screen opens without
        // the list; attachment is the text the attachment field starts with.
        return new Intent(app, screen).putExtra("ClientId", "11").putExtra("SiteId", "102").putExtra("ClientName", "Apex Retail")
                .putExtra("Attachment", attachment).putExtra("SiteName", "Apex Thane").putExtra("MonthYear", thisMonth)
                .putExtra("DocumentId", "3").putExtra("DocumentName", "PF Challan");
    }

    @Test
    public void failedCallsLeaveTheScreenFree() throws Exception {
        // Only the upload lookup is lost; every other call still passes through handOn to the
        // local service.
        instead("GetDocumentUpload", LOST);
        ManualAttachmentDetails manual = openFromDashboard();
        pick(manual, "Apex Retail", "Apex Andheri", "Attendance Register");
        cancelTheNetworkAlert(manual);

        // The lookup is restored and the file upload is lost instead, so the second alert comes
        // from sending the photo.
        instead("GetDocumentUpload", this::handOn);
        instead("FileUpload", LOST);
        // The document type is chosen again so that the lookup runs anew and enables the
        // attachment field.
        tapWhenLoaded(manual.findViewById(R.id.spnDoctype));
        choose("Attendance Register");
        waitUntil(() -> manual.findViewById(R.id.edtFileAttachmentman).isEnabled());
        manual.findViewById(R.id.edtFileAttachmentman).performClick();
        choose("Take Photo");
        takePicture(manual, photo());
        cancelTheNetworkAlert(manual);
    }

    @Test
    public void retryAsksAgainForWhatFailed() throws Exception {
        // The type list call is never answered and the file download is cut off; the screen is
        // opened with only a ClientId extra of 0.
        instead("GetDocumentType", UNANSWERED);
        instead("FileInBase64String", LOST);
        ManualAttachmentDetails manual = open(ManualAttachmentDetails.class, new Intent(app, ManualAttachmentDetails.class).putExtra("ClientId", "0"));
        waitForAlert("Check Network Connection and Try Again.");
        AtomicInteger downloads = new AtomicInteger();
        // A counting handler replaces the lost one before Retry, so a count of 1 shows Retry asked
        // for the download once more.
        instead("FileInBase64String", exchange -> {
            downloads.incrementAndGet();
            handOn(exchange);
        });
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> downloads.get() == 1);

        // The unanswered type call ends in the timeout alert; it is restored before Retry, so the
        // picks below can load.
        waitForAlert("Request Timeout. Poor Connection.");
        instead("GetDocumentType", this::handOn);
        answer(DialogInterface.BUTTON_POSITIVE);
        pick(manual, "Apex Retail", "Apex Andheri", "Attendance Register");
    }

    @Test
    public void anOpenedRecordTakesAPhotoAGalleryImageOrAPdfOfItsOwn() throws Exception {
        // noPicture deletes the media row the camera was to fill, so the field must keep its
        // starting text.
        ManualAttachmentDetails manual = open(ManualAttachmentDetails.class, record(ManualAttachmentDetails.class, "Upload Photo"));
        TextView attachment = manual.findViewById(R.id.txtAttachmentNameman);
        manual.findViewById(R.id.edtFileAttachmentman).performClick();
        choose("Take Photo");
        noPicture(manual);
        assertEquals("Upload Photo", attachment.getText().toString());

        manual.findViewById(R.id.edtFileAttachmentman).performClick();
        choose("Choose from Library");
        // scan_file adds exactly one row; the count afterwards shows the screen added no second
        // row for the gallery image.
        int galleryImages = mediaStore.images.size() + 1;
        pickFromGallery(manual, picture("gallery", photo()));
        waitUntil(() -> attachment.getText().toString().matches("[A-Z0-9]{10}\\.jpg"));
        assertEquals(galleryImages, mediaStore.images.size());

        manual.findViewById(R.id.edtFileAttachmentman).performClick();
        choose("Create PDF");
        // The converter intent must carry the record's client, site and document ids.
        Intent converter = nextStarted(manual, ConverterActivityManual.class);
        assertEquals(List.of("11", "102", "3"), List.of(converter.getStringExtra("ClientId"),
                converter.getStringExtra("SiteId"), converter.getStringExtra("DocumentId")));
    }

    @Test
    public void aPictureFromThePlainGalleryIsConvertedAndAFailedAttachLeavesTheScreenFree() throws Exception {
        // Here the gallery hands back a plain media Uri, not a documents Uri, and the converter
        // must still make the PDF.
        ConverterActivityManual converter = open(ConverterActivityManual.class, record(ConverterActivityManual.class, "Upload Photo"));
        converter.findViewById(R.id.selectPDF).performClick();
        File picked = picture("plain", photo());
        pickFromGallery(converter, picked);
        converter.findViewById(R.id.ConvertPDF).performClick();
        assertTrue(new File(picked.getPath().replace(".jpg", ".pdf")).isFile());

        // The upload is lost when OK is tapped, so the converter shows the network alert and must
        // not stay blocked after cancelling it.
        instead("FileUpload", LOST);
        converter.findViewById(R.id.btnOK).performClick();
        cancelTheNetworkAlert(converter);
    }
}
