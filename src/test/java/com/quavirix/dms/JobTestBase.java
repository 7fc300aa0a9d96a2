package com.quavirix.dms;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;
import com.quavirix.dms.session.SessionManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import billack.BillAckServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
    private final Map<String, HttpHandler> calls = new ConcurrentHashMap<>();
    private HttpServer front;

    @Before
    public void startHost() throws IOException {
        server = new BillAckServer(0);
        System.setProperty("billack.server", "http://127.0.0.1:" + server.port());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Path storage = Files.createDirectories(Paths.get("/storage/emulated/0"));
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowContentResolver.registerProviderInternal("com.android.providers.media.documents", mediaStore);
    }

    @After
    public void stopHost() throws IOException {
        if (front != null) {
            front.stop(0);
        }
        server.stop();
        System.clearProperty("billack.server");
    }

    /** A connection closed unanswered: the app sees a network error. */
    protected static final HttpHandler LOST = HttpExchange::close;
    /** A call taken and never answered: the app sees a timeout. */
    protected static final HttpHandler UNANSWERED = exchange -> { };

    /** From now on the app's calls of this method meet this handler; its other calls still reach the stand-in. */
    protected void instead(String method, HttpHandler handler) throws IOException {
        if (front == null) {
            front = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            front.setExecutor(Executors.newCachedThreadPool());
            front.createContext("/", exchange -> calls.getOrDefault(exchange.getRequestURI().getPath()
                    .replaceFirst(".*/", ""), this::handOn).handle(exchange));
            front.start();
            System.setProperty("billack.server", "http://127.0.0.1:" + front.getAddress().getPort());
        }
        calls.put(method, handler);
    }

    protected static HttpHandler replying(String body) {
        return exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        };
    }

    protected void handOn(HttpExchange exchange) throws IOException {
        HttpURLConnection call = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + exchange.getRequestURI()).openConnection();
        call.setRequestMethod(exchange.getRequestMethod());
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (body.length > 0) {
            call.setRequestProperty("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
            call.setDoOutput(true);
            call.getOutputStream().write(body);
        }
        replying(new String(call.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).handle(exchange);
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

    /** Waits until the dialog shown last is an alert with this message. */
    protected static void waitForAlert(String message) throws Exception {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message));
    }

    /** Cancels the alert of a network error, after which no progress dialog may still block the screen. */
    protected static void cancelTheNetworkAlert(Activity screen) throws Exception {
        waitForAlert("Check Network Connection and Try Again.");
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(blocked(screen));
    }

    /** Whether a progress dialog of this screen still blocks it. */
    protected static boolean blocked(Activity screen) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (context != screen && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialog instanceof ProgressDialog && context == screen && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** The permissions this screen asks the user for (Dexter's request screen), answered as granted. */
    protected static List<String> permissionsAsked(Activity screen) throws Exception {
        DexterActivity request = Robolectric.buildActivity(DexterActivity.class, nextStarted(screen, DexterActivity.class)).setup().get();
        String[] asked = shadowOf(request).getLastRequestedPermission().requestedPermissions;
        request.onRequestPermissionsResult(42, asked, new int[asked.length]);
        return Arrays.asList(asked);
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

    /** Taps a pick-list field once its list has come from the service (before that a tap shows nothing). */
    protected static void tapWhenLoaded(View field) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        waitUntil(() -> {
            field.performClick();
            return ShadowDialog.getLatestDialog() != before;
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

    /** The camera app closes without a picture (none is left where it was to go) and answers RESULT_OK all the same. */
    protected void noPicture(Activity activity) {
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        mediaStore.images.get((int) ContentUris.parseId(output) - 1).delete();
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** The gallery: the file joins the media store, and the gallery hands back its plain media Uri. */
    protected void pickFromGallery(Activity activity, File file) {
        Uri media = mediaStore.call("scan_file", file.getPath(), null).getParcelable(Intent.EXTRA_STREAM);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(media));
    }

    protected static File picture(String name, BufferedImage image) throws IOException {
        File file = new File("/storage/emulated/0/Pictures/" + name + System.nanoTime() + ".jpg");
        ImageIO.write(image, "png", file);
        return file;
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
