/*
 * Launches the app the way the device launcher would, lets the splash screen hand over to the next
 * screen, and saves a screenshot of each through TestSupport.screenshot. A StubServer from
 * TestSupport answers the app's requests for the whole run and is stopped at the end.
 */
package com.braverex.dd;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.braverex.dd.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The start (mvn -q test -Dtest=AppRun): runs the app in its host, Robolectric, against the
 * server stand-in, and writes a screenshot of each screen it reaches under target/screens/.
 * Not a test: surefire picks it up only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {

    @Test
    public void run() throws Exception {
        StubServer server = TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before launch, so the app finds these permissions already held and the run never
        // depends on answering a request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is read from the package's launch intent rather than named, so the
        // run starts wherever the manifest's launcher points.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        TestSupport.screenshot(splash, "splash");

        // Moves the main looper's clock on three seconds so the splash screen's delayed work runs;
        // only after that has it started the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerview);
        // The count must pass two, so the shot shows loaded platform rows and not just the header
        // and footer.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() > 2);
        TestSupport.screenshot(main, "home");
        server.stop();
    }
}
