/*
 * Shared helpers for the Robolectric tests: a StubServer that the app is pointed at through its
 * preferences, a blocking OkHttp client that calls the same API the app uses, and shortcuts over
 * screens, views, dialogs and screenshots. waitUntil alternates idling the main looper with short
 * sleeps until a condition holds. register, login and saveSession prepare accounts and sessions on
 * the server side so that a test can begin at any screen. next, open and openNext consume started
 * intents in the order they were started.
 */
package com.braverex.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.braverex.dd.server.StubServer;
import com.braverex.dd.util.SignUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * What the start and the tests share: the server stand-in behind the app's server setting and
 * calls to its API, waiting for replies on the main looper, screens and views, and screenshots.
 */
public class TestSupport {

    /** Starts the server stand-in on this machine and points the app's server setting at it. */
    public static StubServer startServer() throws IOException {
        StubServer server = StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, unlike apply, so the setting is in place before any screen
        // reads it.
        AppSession.getInstance(context).getPreferences().edit().putString("server_url", server.url()).commit();
        return server;
    }

    /** Runs the main looper until the condition holds (replies arrive from OkHttp's threads). */
    public static void waitUntil(BooleanSupplier condition) {
        // A 10 s wall-clock limit; the 20 ms sleeps give background threads time to deliver.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One last idle and check, so a condition met right at the deadline still passes and a
        // real timeout fails with a message.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The window is measured and laid out to the display size first, because a view that has
        // never been laid out draws nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the directory the tests run in.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * One client shared by every helper call; execute runs each call synchronously on the test
     * thread.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    /** Posts a form (name, value, ...) to the server, with the session cookie unless null; returns the whole reply. */
    public static JsonObject post(StubServer server, String cookie, String path, String... form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        // The form is read in name and value pairs, so an odd count throws on the last name.
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        Request.Builder request = new Request.Builder().url(server.url() + path).post(body.build());
        if (cookie != null) request.header("Cookie", cookie);
        try (Response response = HTTP.newCall(request.build()).execute()) {
            // The body must be a JSON object, or parsing throws.
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** The reply's data; the reply must say the call succeeded (code 0). */
    public static JsonObject data(JsonObject reply) {
        // The reply text is the failure message, so a failed call shows what the server answered.
        assertEquals(reply.toString(), 0, reply.get("code").getAsInt());
        return reply.getAsJsonObject("data");
    }

    /** Posts a form (with the session cookie unless null) and returns the reply's data; the call must succeed. */
    public static JsonObject call(StubServer server, String cookie, String path, String... form) throws IOException {
        return data(post(server, cookie, path, form));
    }

    /** Registers the phone through the server's API (checkPhone, sendCode, checkCode, register); returns its cookie. */
    public static String register(StubServer server, String phone, String password) throws IOException {
        call(server, null, "user/checkPhone", "cellphone", phone);
        call(server, null, "user/sendCode", "cellphone", phone);
        // lastCode supplies the code the server issued one step earlier.
        call(server, null, "user/checkCode", "cellphone", phone, "checkCode", server.lastCode(phone));
        // The password goes through SignUtils.encrypt, as login below also does, so passwords set
        // here match passwords sent there.
        return call(server, null, "user/register", "cellphone", phone, "password", SignUtils.encrypt(password))
                .get("cookie").getAsString();
    }

    /** Logs in through the server's API; returns the whole reply. */
    public static JsonObject login(StubServer server, String phone, String password) throws IOException {
        return post(server, null, "user/login", "cellphone", phone, "password", SignUtils.encrypt(password));
    }

    /** Keeps the session as the app does after a login. */
    public static void saveSession(String cookie, String phone) {
        AppSession session = AppSession.getInstance(RuntimeEnvironment.getApplication());
        session.saveCookie(cookie);
        session.savePhone(phone);
        session.markLoggedIn();
    }

    /** Registers the phone (password secret1) and keeps its session as the app does; returns the cookie. */
    public static String logIn(StubServer server, String phone) throws IOException {
        // Every account made here has the password secret1.
        String cookie = register(server, phone, "secret1");
        saveSession(cookie, phone);
        return cookie;
    }

    /** The intent of the next activity started; it must be of the type. */
    public static Intent next(Class<? extends Activity> type) {
        // Removes the intent from the queue; when nothing was started, the null intent fails with
        // a NullPointerException.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Creates, starts and resumes the activity for the intent. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the next activity started, which must be of the type. */
    public static <T extends Activity> T openNext(Class<T> type) {
        return open(type, next(type));
    }

    /** A view of an activity, a dialog or a view. */
    public static View find(Object screen, int id) {
        // Anything that is neither an Activity nor a Dialog is cast to View, so any other type
        // throws ClassCastException.
        return screen instanceof Activity ? ((Activity) screen).findViewById(id)
                : screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((View) screen).findViewById(id);
    }

    /** Clicks the view. */
    public static void click(Object screen, int id) {
        find(screen, id).performClick();
    }

    /** Sets the text of the EditText. */
    public static void type(Object screen, int id, String text) {
        ((EditText) find(screen, id)).setText(text);
    }

    /** The text the TextView shows. */
    public static String text(Object screen, int id) {
        return ((TextView) find(screen, id)).getText().toString();
    }

    /** Presses the screen's confirm button (bt_sure) and returns the toast it gives, if any. */
    public static String confirm(Activity screen) {
        click(screen, R.id.bt_sure);
        // Returns the latest toast so far, which may come from before the click if the click shows
        // none.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The views of the type in the tree under root, root included. */
    public static <V extends View> List<V> views(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        // Depth first: root before its children, and children in their index order.
        if (type.isInstance(root)) found.add(type.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** Sets the wheels of the option picker on screen and presses its confirm text. */
    public static void pick(String confirm, int... values) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> wheels = views(root, NumberPicker.class);
        // Values go to the wheels in tree order, so more values than wheels throws.
        for (int i = 0; i < values.length; i++) wheels.get(i).setValue(values[i]);
        // Every TextView whose text equals confirm is clicked, not only the first.
        for (TextView t : views(root, TextView.class)) if (confirm.contentEquals(t.getText())) t.performClick();
    }

    /** Scrolls the list to its last position and runs the main looper. */
    public static void scrollToEnd(RecyclerView list) {
        // getItemCount() - 1 is the last position; idle then runs the layout pass the scroll asks
        // for.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
