/*
 * Checks the splash's permission steps and the version update under Robolectric. launchSplash
 * starts the splash from the package's launch intent and idles 3 s, and refuseAndCheckHint answers
 * its latest permission request with a refusal, then checks the hint dialog and that MainActivity
 * never starts. The update test creates VersionUpdateService, which starts VersionUpdateActivity
 * with the version the StubServer offers, then runs the download through that screen. The
 * broken-download half runs its own socket server on loopback to cut a download short. setUp
 * points the app at a fresh server and tearDown stops it.
 */
package com.braverex.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braverex.dd.activity.SplashActivity;
import com.braverex.dd.activity.VersionUpdateActivity;
import com.braverex.dd.modle.VersionInfo;
import com.braverex.dd.server.StubServer;
import com.braverex.dd.service.VersionUpdateService;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The splash and its permission steps, and the version update. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SplashActivity launchSplash() {
        // The launcher entry must be the splash, so the tests start it the way the system would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Three seconds on the main looper bring the splash to its first permission request, which
        // the callers then read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    /** Refuses the permission the splash asked for last; the hint must name it and its button closes the splash. */
    private void refuseAndCheckHint(SplashActivity splash, String permission, String name) {
        PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        // The refusal is delivered straight to onRequestPermissionsResult, since Robolectric shows
        // no system dialog to answer.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(hint.isShowing());
        // The message must name the permission followed by 权限.
        assertTrue(((TextView) hint.findViewById(android.R.id.message)).getText().toString().contains(name + "权限"));
        hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the work the click posted before the test checks that the splash is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // Drains every started intent; none may be MainActivity, and an intent without a component
        // counts as null.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(MainActivity.class.getName(), started.getComponent() == null ? null : started.getComponent().getClassName());
        }
    }

    @Test
    public void splashOpensMainAfterThreeSecondsWhenAllGranted() {
        // All three permissions are granted up front, so the splash asks for none of them.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // At 2.9 s nothing has started; the next 100 ms crosses 3 s and MainActivity opens, which
        // fixes the delay at 3 s to within 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashRefusedStorageShowsHintAndCloses() {
        refuseAndCheckHint(launchSplash(), Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储");
    }

    /** The steps run in order (storage, phone, location); a refusal at any later step also shows its hint. */
    @Test
    public void splashAsksInTurnAndEachRefusalShowsHint() {
        SplashActivity splash = launchSplash();
        PermissionsRequest storage = shadowOf(splash).getLastRequestedPermission();
        // Granting storage on the application and then reporting it as granted moves the splash on
        // to the phone step.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        splash.onRequestPermissionsResult(storage.requestCode, storage.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        refuseAndCheckHint(splash, Manifest.permission.CALL_PHONE, "电话");

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // A fresh splash, with storage and phone already granted, skips to location, the last
        // step.
        refuseAndCheckHint(launchSplash(), Manifest.permission.ACCESS_FINE_LOCATION, "定位");
    }

    @Test
    public void newerServerVersionOpensUpdateThatDownloadsAndInstalls() throws IOException {
        // Creating the service on its own starts the version check against the server.
        Robolectric.buildService(VersionUpdateService.class).create();
        TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent update = shadowOf(app).getNextStartedActivity();
        assertEquals(VersionUpdateActivity.class.getName(), update.getComponent().getClassName());
        // The data extra carries the server's version, 2.
        assertEquals(2, ((VersionInfo) update.getSerializableExtra("data")).getCurrentVersion());

        VersionUpdateActivity cancelled = Robolectric.buildActivity(VersionUpdateActivity.class, update).setup().get();
        assertTrue(((TextView) cancelled.findViewById(R.id.tv_content)).getText().toString().contains("新增记账提醒"));
        // bt_left declines the update and only closes the screen.
        cancelled.findViewById(R.id.bt_left).performClick();
        assertTrue(cancelled.isFinishing());

        VersionUpdateActivity activity = Robolectric.buildActivity(VersionUpdateActivity.class, update).setup().get();
        activity.findViewById(R.id.bt_right).performClick();
        // The progress bar appears as soon as the download starts.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.update_progressbar).getVisibility());
        TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file is named after version 2 and must hold all 4096 bytes that the test
        // expects the StubServer to serve.
        assertEquals(4096, new File(AppSession.getInstance(app).getDownloadDir(), "braverex_2_dd.apk").length());
        assertTrue(activity.isFinishing());

        brokenDownloadInstallsNothingAndCanBeTriedAgain(); // in the same test: FileProvider keeps the folders of its first install
    }

    /** Of a 2060-byte APK the first try breaks off after 2048 bytes: nothing is installed, and a second try is. */
    private void brokenDownloadInstallsNothingAndCanBeTriedAgain() throws IOException {
        CountDownLatch breakOff = new CountDownLatch(1);
        // Port 0 takes any free port on loopback; the thread below answers exactly two downloads
        // in turn.
        ServerSocket apkServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // The first connection sends 2048 of the 2060 bytes its header announces; the second
            // sends all 2060.
            for (int size : new int[]{2048, 2060}) {
                try (Socket client = apkServer.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // Reads and discards the request headers up to the blank line before
                    // answering.
                    for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) { }
                    OutputStream body = client.getOutputStream();
                    body.write("HTTP/1.1 200 OK\r\nContent-Length: 2060\r\n\r\n".getBytes());
                    body.write(new byte[size]);
                    body.flush();
                    if (size < 2060) {
                        // Holds the short connection open until the test has seen that no
                        // installer started, for at most 10 s.
                        breakOff.await(10, TimeUnit.SECONDS);
                        client.setSoLinger(true, 0); // closing resets the connection, as a dropped network does
                    }
                } catch (IOException | InterruptedException e) {
                    // Any socket failure, including the close in finally, ends the thread.
                    return;
                }
            }
        }).start();
        try {
            // Built from JSON so that the download URL points at this socket server rather than
            // the StubServer.
            VersionInfo info = new Gson().fromJson("{\"currentVersion\":2,\"description\":\"新增记账提醒\",\"downLoadUrl\":\"http://127.0.0.1:"
                    + apkServer.getLocalPort() + "/dd.apk\"}", VersionInfo.class);
            VersionUpdateActivity activity = Robolectric.buildActivity(VersionUpdateActivity.class,
                    new Intent(app, VersionUpdateActivity.class).putExtra("data", info)).setup().get();
            ProgressBar bar = activity.findViewById(R.id.update_progressbar);
            activity.findViewById(R.id.bt_right).performClick();
            // 2048 of 2060 bytes is 99.4 percent, shown as 99; an install starting instead also
            // ends the wait, and the next line rejects it.
            TestSupport.waitUntil(() -> bar.getProgress() == 99 || shadowOf(app).peekNextStartedActivity() != null);
            assertNull("no installer before the last byte", shadowOf(app).getNextStartedActivity());

            // Releasing the latch lets the server reset the short connection.
            breakOff.countDown();
            TestSupport.waitUntil(() -> "下载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
            File apk = new File(AppSession.getInstance(app).getDownloadDir(), "braverex_2_dd.apk");
            assertFalse("the part that came is not kept", apk.exists());
            // The second click takes the full 2060-byte reply, which does start the installer.
            activity.findViewById(R.id.bt_right).performClick();
            TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
            assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
            assertEquals(2060, apk.length());
        } finally {
            apkServer.close();
        }
    }
}
