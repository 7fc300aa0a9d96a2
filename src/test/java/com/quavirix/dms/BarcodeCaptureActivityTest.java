/*
 * Drives a QR scan from start to finish. A code image drawn with ZXing's encoder is given to
 * BarcodeCaptureActivity as the camera's picture, and its result is handed back to the scanner
 * screen that asked for it. Other test classes reuse the static helpers.
 */
package com.quavirix.dms;

import android.content.Intent;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quavirix.dms.qrscanner.BarcodeCaptureActivity;
import com.quavirix.dms.qrscanner.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BarcodeCaptureActivityTest extends JobTestBase {

    /** A picture of a QR code of the text, as ZXing's encoder draws it. */
    static BufferedImage qrCode(String text) throws Exception {
        // The encoder is asked for a 240 by 240 matrix. Set cells are drawn black and all others
        // white, so the decoder sees dark modules on a light ground.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        return image;
    }

    /** Scans the picture from the scanner screen and hands the scan's answer back to it. */
    static void scan(android.app.Activity scanner, BufferedImage picture) throws Exception {
        // The read_barcode button must start BarcodeCaptureActivity for a result. The class-name
        // check fails at once if another screen is launched.
        scanner.findViewById(R.id.read_barcode).performClick();
        ShadowActivity.IntentForResult request = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(BarcodeCaptureActivity.class.getName(), request.intent.getComponent().getClassName());
        BarcodeCaptureActivity capture = open(BarcodeCaptureActivity.class, request.intent);
        takePicture(capture, picture);
        // The capture finishes itself after a single picture. Its result code and intent are then
        // delivered to the scanner as the answer to that same request.
        assertTrue(capture.isFinishing());
        shadowOf(scanner).receiveResult(request.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    @Test
    public void aScannedDocumentNumberOpensItsInvoice() throws Exception {
        signIn("1", "QVX", "Quavirix Services");
        MainActivity scanner = Robolectric.setupActivity(MainActivity.class);
        scan(scanner, qrCode("INV1002"));
        Intent invoice = nextStarted(scanner, DisplayInvoiceDetails.class);
        // The decoded text becomes the docNo extra, and the customer name for that number comes
        // along with it.
        assertEquals("INV1002", invoice.getStringExtra("docNo"));
        assertEquals("Birch Hospitals", invoice.getStringExtra("custName"));
    }

    @Test
    public void aPictureWithoutACodeShowsTheErrorStatus() throws Exception {
        signIn("1", "QVX", "Quavirix Services");
        MainActivity scanner = Robolectric.setupActivity(MainActivity.class);
        scan(scanner, photo());
        // A plain photo yields ERROR, which the scanner shows after its error message prefix.
        assertEquals("Error reading barcode: ERROR", ((TextView) scanner.findViewById(R.id.status_message)).getText().toString());
    }
}
