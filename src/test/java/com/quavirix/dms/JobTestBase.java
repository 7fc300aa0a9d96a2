package com.quavirix.dms;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quavirix.dms.session.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import billack.BillAckServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host around the app: the billAck stand-in on a free port with billack.server pointing at it,
 * the device's storage at /storage/emulated/0, its media store, permissions granted as a user would.
 */
public abstract class JobTestBase {
    protected BillAckServer server;
    protected Application app;
    protected MediaStoreProvider mediaStore;

    @Before
    public void startHost() throws IOException {
        server = new BillAckServer(0);
        System.setProperty("billack.server", "http://127.0.0.1:" + server.port());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Path storage = Files.createDirectories(Paths.get("/storage/emulated/0"));
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowContentResolver.registerProviderInternal("com.android.providers.media.documents", mediaStore);
    }

    @After
    public void stopHost() throws IOException {
        server.stop();
        System.clearProperty("billack.server");
    }

    /** What LoginActivity stores for ravi of the stand-in's data, and his company choice. */
    protected void signIn(String companyId, String companyCode, String companyName) {
        SessionManager session = new SessionManager(app);
        session.setUserDetails("1", "Ravi Kumar", "ravi@123");
        session.setUserRightsDetails("Y", "Y", "Y");
        session.setFTPDetails("dmsftp", "ftp#2026", "ftp://files.billack.example/DMS");
        session.setCompanyDetails(companyId, companyCode, companyName, "");
    }

    /** Runs the main looper until the condition holds (Volley answers on it), at most 10 s. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    /** The next activity of this class that is started (the host keeps one list for all), once it is. */
    protected static Intent nextStarted(Activity activity, Class<?> expected) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            for (Intent intent; found[0] == null && (intent = shadow.getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && expected.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected static <T extends Activity> T open(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Every text a person sees in the view tree, snackbars included; an empty field shows its [hint], a password dots. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.length() == 0 && text.getHint() != null) {
                texts.add("[" + text.getHint() + "]");
            } else if (text.getTransformationMethod() instanceof PasswordTransformationMethod) {
                texts.add(text.getText().toString().replaceAll(".", "\u2022"));
            } else {
                texts.add(text.getText().toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Lays the view out on a phone-sized screen, so that lists make their rows. */
    protected static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Answers the dialog shown last with its button (DialogInterface.BUTTON_POSITIVE, ...). */
    protected static void answer(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(button).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a pick-list field once its list has come from the service (before that the tap fails). */
    protected static void tapWhenLoaded(View field) throws Exception {
        waitUntil(() -> {
            try {
                field.performClick();
                return true;
            } catch (NullPointerException listNotLoadedYet) {
                return false;
            }
        });
    }

    /** Taps the item with this text in the list of the dialog shown last. */
    protected static void choose(String item) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no item " + item);
    }

    protected static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The camera app: writes the picture where the activity asked for it and answers RESULT_OK. */
    protected static void takePicture(Activity activity, BufferedImage picture) throws IOException {
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            ImageIO.write(picture, "png", out);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    protected static BufferedImage photo() {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, x < 32 ? 0x3366CC : 0xFFCC00);
            }
        }
        return image;
    }

    /** Asks the stand-in directly, as the company's back office would see it. */
    protected String service(String methodAndQuery) throws IOException {
        URL url = new URL("http://127.0.0.1:" + server.port() + "/billAckAPI/Webservice.asmx/" + methodAndQuery);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
