/*
 * Runs a one-shot QR scan. onCreate launches the camera app to write a timestamped JPEG, and
 * onActivityResult decodes that file with ZXing and finishes with the text in a Barcode. The file
 * path is the only state. It is saved and restored, so a recreated activity still finds the
 * picture without starting the camera again.
 */
package com.quavirix.dms.qrscanner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Takes a picture with the device's camera and hands back the QR code in it as a Barcode
 * (extra "Barcode") with result CommonStatusCodes.SUCCESS; CommonStatusCodes.ERROR when the
 * picture holds no readable code; no data when the camera was cancelled.
 */
public class BarcodeCaptureActivity extends Activity {
    private static final String TAG = "Barcode-reader";
    private static final int REQUEST_CAMERA = 0;
    private String pictureImagePath = "";

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // A saved bundle means the camera was already launched for this scan, so only the path is
        // restored.
        if (icicle != null) {
            pictureImagePath = icicle.getString("pictureImagePath");
        } else {
            cameraIntent();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pictureImagePath", pictureImagePath);
    }

    private void cameraIntent() {
        // Names are QR, then the yyyyMMdd_HHmmss stamp, then .jpg. Two launches within the same
        // second would reuse one file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        pictureImagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/QR" + timeStamp + ".jpg";
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pictureImagePath)));
        if (Build.VERSION.SDK_INT >= 24) {
            // allow passing a file:// uri to the camera app
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                // A failure here is only logged, and the camera is still started.
                e.printStackTrace();
            }
        }
        startActivityForResult(cameraIntent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Every result other than RESULT_OK ends here, not only a cancel. The caller gets SUCCESS
        // with no result intent.
        if (resultCode != RESULT_OK) {
            setResult(CommonStatusCodes.SUCCESS);
            finish();
            return;
        }
        try {
            // decodeFile gives null for a missing or undecodable file. The call on it then throws
            // into the catch below, which reports ERROR.
            Bitmap bitmap = BitmapFactory.decodeFile(pictureImagePath);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The pixels are packed row by row with stride width, the layout RGBLuminanceSource
            // reads. A 240 by 240 picture gives 57600 ints.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            // Only displayValue is filled in; the other Barcode fields keep their defaults.
            Barcode barcode = new Barcode();
            barcode.displayValue = result.getText();
            Intent intent = new Intent();
            intent.putExtra("Barcode", barcode);
            setResult(CommonStatusCodes.SUCCESS, intent);
        } catch (Exception e) {
            Log.d(TAG, "No QR code read: " + e);
            setResult(CommonStatusCodes.ERROR);
        }
        finish();
    }
}
