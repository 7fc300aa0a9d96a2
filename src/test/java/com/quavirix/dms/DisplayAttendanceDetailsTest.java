/*
 * Tests the attendance sheet that opens after a site QR code is scanned on MainActivityDMS. It
 * covers uploading a photo for a site with no upload yet, the locked state of a pending upload, a
 * code that is not a site code, and a month given as a number.
 */
package com.quavirix.dms;

import android.widget.TextView;

import com.quavirix.dms.qrscanner.MainActivityDMS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.quavirix.dms.BarcodeCaptureActivityTest.qrCode;
import static com.quavirix.dms.BarcodeCaptureActivityTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DisplayAttendanceDetailsTest extends JobTestBase {

    @Before
    public void signedIn() {
        signIn("1", "QVX", "Quavirix Services");
    }

    /**
     * Scans the given text with the shared scan helper and opens the attendance screen the scanner
     * starts.
     */
    private DisplayAttendanceDetails scanSite(String siteCode) throws Exception {
        MainActivityDMS scanner = Robolectric.setupActivity(MainActivityDMS.class);
        scan(scanner, qrCode(siteCode));
        return open(DisplayAttendanceDetails.class, nextStarted(scanner, DisplayAttendanceDetails.class));
    }

    @Test
    public void aSiteWithoutUploadGetsTheAttendanceSheetPending() throws Exception {
        // Client 11, site 101 and company 1 from this code reappear in the service query below.
        // December with 2026 is shown as Dec 2026.
        DisplayAttendanceDetails attendance = scanSite("11@@AA101@@101@@Apex Andheri@@December@@2026@@1@@Quavirix Services");
        assertTrue(texts(attendance).containsAll(List.of("Dec 2026", "Upload Photo")));
        TextView attachment = attendance.findViewById(R.id.txtAttachmentName);
        attendance.findViewById(R.id.edtFileAttachment).performClick();
        choose("Take Photo");
        takePicture(attendance, photo());
        // The attachment name must be ten upper-case letters or digits followed by .jpg.
        waitUntil(() -> attachment.getText().toString().matches("[A-Z0-9]{10}\\.jpg"));

        attendance.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtRegistrationNo) != null);
        // The stored row must carry that attachment with status Pending, month Dec 2026 and upload
        // type OA.
        String stored = service("GetDocumentUpload?FetchType=App&MonthYear=Dec+2026&ClientId=11&SiteID=101&ApprovalStatus=&DocId=&CompanyID=1");
        assertTrue(stored, stored.matches(".*\\{[^}]*\"Attachment\":\"" + attachment.getText()
                + "\",\"ApprovalStatus\":\"Pending\"[^}]*\"MonthYear\":\"Dec 2026\",\"UploadType\":\"OA\".*"));
    }

    @Test
    public void aPendingUploadCannotBeReplaced() throws Exception {
        DisplayAttendanceDetails attendance = scanSite("12@@BN104@@104@@Birch Nagpur@@December@@2026@@1@@Quavirix Services");
        assertEquals("Status: Pending", ((TextView) attendance.findViewById(R.id.txtStatus)).getText().toString());
        // While a site's upload is Pending, both attaching and saving are disabled.
        assertFalse(attendance.findViewById(R.id.edtFileAttachment).isEnabled());
        assertFalse(attendance.findViewById(R.id.btnSave).isEnabled());
    }

    @Test
    public void anInvalidQrCodeSaysSo() throws Exception {
        MainActivityDMS scanner = Robolectric.setupActivity(MainActivityDMS.class);
        scan(scanner, qrCode("INV1001"));
        // INV1001 is an invoice number elsewhere in these tests, not a site code. The scanner
        // answers with a toast and the Invalid Qr Code status.
        waitUntil(() -> "Unsuccessful, Invalid QR Code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Invalid Qr Code", ((TextView) scanner.findViewById(R.id.status_message)).getText().toString());
    }

    @Test
    public void aQrCodeWithANumericMonthStillOpensItsSite() throws Exception {
        // Month 12 in place of December must still reach the attendance screen. scanSite fails if
        // it does not.
        scanSite("11@@AA101@@101@@Apex Andheri@@12@@2026@@1@@Quavirix Services");
    }
}
