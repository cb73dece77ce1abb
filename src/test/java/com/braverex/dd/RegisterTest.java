/*
 * Drives the registration, forgotten-password and change-password screens end to end under
 * Robolectric against a StubServer that is started fresh for each test, reading the SMS codes it
 * issued through lastCode. Most flows begin through afterLoginOne, which opens the login entry
 * screen the way the app does, enters a phone and hands back the intent it started. The helpers
 * typeCode, seconds and idle type a code one digit at a time, read the countdown label and move
 * the main looper's clock. setUp must point the app at the server before any screen opens, and
 * tearDown stops it after every test.
 */
package com.braverex.dd;

import static com.braverex.dd.TestSupport.next;
import static com.braverex.dd.TestSupport.open;
import static com.braverex.dd.TestSupport.openNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.braverex.dd.activity.ChangePswOneActivity;
import com.braverex.dd.activity.ChangePswTwoActivity;
import com.braverex.dd.activity.RecommentActivity;
import com.braverex.dd.activity.SettingActivity;
import com.braverex.dd.activity.login.LoginOneActivity;
import com.braverex.dd.activity.login.LoginTwoActivity;
import com.braverex.dd.activity.login.RegisterOneActivity;
import com.braverex.dd.activity.login.RegisterSuccessActivity;
import com.braverex.dd.activity.login.RegisterTwoActivity;
import com.braverex.dd.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Registration, forgotten password and change password, and the SMS code rules. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private static final String PHONE = "13900139000";
    /**
     * A second registered number, so the forgotten-password test can tell the number typed on
     * screen from the one passed in the intent.
     */
    private static final String OTHER = "13700137000";
    private StubServer server;
    private Application app;
    private AppSession session;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // The shared session whose phone and token the tests check once a flow has finished.
        session = AppSession.getInstance(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registerWithSmsCodeThenRecommend() throws Exception {
        Intent intent = afterLoginOne(PHONE);
        // Registration passes type 0 and the forgotten-password flow passes 1; a result of -1
        // would mean the extra is missing.
        assertEquals(0, intent.getIntExtra("type", -1));
        RegisterTwoActivity two = open(RegisterTwoActivity.class, intent);
        TextView timer = two.findViewById(R.id.tv_timer);
        // The countdown starts as soon as the code screen opens, and the label can't be clicked
        // while it runs.
        assertTrue(timer.getText().toString().matches("\\d+秒后重新获取验证码"));
        assertFalse(timer.isClickable());
        // Sixty seconds of looper time runs a full countdown out, whatever second it showed at
        // first.
        idle(Duration.ofSeconds(60));
        assertEquals("获取验证码", timer.getText().toString());
        assertTrue(timer.isClickable());
        timer.performClick();
        TestSupport.waitUntil(() -> !timer.isClickable()); // restarts once the new code is sent
        // At least 59 shows that the new send starts a fresh count near 60 rather than resuming
        // the old one.
        assertTrue(seconds(timer) >= 59);

        // lastCode gives the code the server issued for this phone, so no code is written into the
        // test.
        typeCode(two, server.lastCode(PHONE));
        TestSupport.waitUntil(two::isFinishing);
        RegisterOneActivity one = openNext(RegisterOneActivity.class);
        EditText psw = one.findViewById(R.id.et_psw);
        psw.setText("secret1");
        // The eye icon toggles: the first click shows the password in plain text and the second
        // masks it again.
        one.findViewById(R.id.iv_psw_hint).performClick();
        assertTrue(psw.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        one.findViewById(R.id.iv_psw_hint).performClick();
        assertTrue(psw.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Granted before the click, so the completion step runs with READ_PHONE_STATE already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        one.findViewById(R.id.tv_complete).performClick();
        TestSupport.waitUntil(one::isFinishing);
        assertEquals(PHONE, session.getPhone());

        RegisterSuccessActivity success = openNext(RegisterSuccessActivity.class);
        success.findViewById(R.id.bt_sure).performClick();
        next(RecommentActivity.class);
        // A server login with the new password answering code 0 shows the account was created with
        // that password.
        assertEquals(0, TestSupport.login(server, PHONE, "secret1").get("code").getAsInt());
    }

    /**
     * xhdpi gives density 2, so a cell's 22sp text measures 22 × 2 = 44 px, with half a pixel of
     * tolerance.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void wrongSmsCodeIsRefused() throws Exception {
        RegisterTwoActivity two = open(RegisterTwoActivity.class, afterLoginOne(PHONE));
        TextView cell = (TextView) ((ViewGroup) two.findViewById(R.id.container_et)).getChildAt(0);
        assertEquals("22sp at density 2", 44, cell.getTextSize(), 0.5);
        // Whichever of 0000 and 1111 differs from the issued code is typed, so the code is wrong
        // in every run.
        typeCode(two, "0000".equals(server.lastCode(PHONE)) ? "1111" : "0000");
        TestSupport.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(two.isFinishing());
        // A refused code starts no screen, so no intent is waiting.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * The test relies on the remembered leave time being compared with the wall clock, which only
     * advanceBy moves here.
     */
    @Test
    @Config(instrumentedPackages = "com.braverex.dd.activity.login") // its System.currentTimeMillis() follows the clock
    public void countdownResumesForSamePhoneLessTimeAway() throws Exception {
        Intent intent = afterLoginOne(PHONE);
        // Built through a controller rather than open, so the test can pause, stop and destroy it
        // as leaving the screen does.
        ActivityController<RegisterTwoActivity> left = Robolectric.buildActivity(RegisterTwoActivity.class, intent).setup();
        idle(Duration.ofSeconds(15));
        int atLeave = seconds(left.get().findViewById(R.id.tv_timer));
        left.pause().stop().destroy();
        // Only the clock moves during these 20 s; the looper is not idled, so no tick runs while
        // the screen is gone.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));

        RegisterTwoActivity back = open(RegisterTwoActivity.class, intent);
        TextView timer = back.findViewById(R.id.tv_timer);
        int shown = seconds(timer);
        // Example: left showing 45, back after 20 s the label must show 25 or 24; the lower bound
        // allows one second of slack.
        assertTrue(atLeave + " then " + shown, shown <= atLeave - 20 && shown >= atLeave - 21);
        // shown + 1 seconds is enough for the resumed count to reach its end and restore the
        // resend label.
        idle(Duration.ofSeconds(shown + 1));
        assertEquals("获取验证码", timer.getText().toString());
        assertTrue(timer.isClickable());
    }

    @Test
    public void forgottenPasswordIsReplaced() throws Exception {
        // Both numbers are registered first; the code kept for OTHER lets the test prove that no
        // new one was sent to it.
        TestSupport.register(server, PHONE, "oldpass1");
        TestSupport.register(server, OTHER, "otherpw1");
        String otherCode = server.lastCode(OTHER);
        LoginTwoActivity forgot = open(LoginTwoActivity.class, afterLoginOne(OTHER));
        ((EditText) forgot.findViewById(R.id.et_phone)).setText(PHONE); // the typed number, not the passed one
        // The forgot link uses the number typed in the field, PHONE, not the OTHER that came with
        // the intent.
        forgot.findViewById(R.id.tv_forget_psw).performClick();
        TestSupport.waitUntil(forgot::isFinishing);
        // assertSame compares references: the same string object shows that lastCode(OTHER) was
        // not replaced by a new send.
        assertSame("no new code for the passed number", otherCode, server.lastCode(OTHER));

        Intent intent = next(RegisterTwoActivity.class);
        // type 1 selects the forgotten-password flow, whose title the next two screens show.
        assertEquals(1, intent.getIntExtra("type", -1));
        RegisterTwoActivity code = open(RegisterTwoActivity.class, intent);
        assertEquals("找回密码", ((TextView) code.findViewById(R.id.tv_type_name)).getText().toString());
        typeCode(code, server.lastCode(PHONE));
        TestSupport.waitUntil(code::isFinishing);

        RegisterOneActivity reset = openNext(RegisterOneActivity.class);
        assertEquals("找回密码", ((TextView) reset.findViewById(R.id.tv_type_name)).getText().toString());
        ((EditText) reset.findViewById(R.id.et_psw)).setText("newpass1");
        reset.findViewById(R.id.tv_complete).performClick();
        TestSupport.waitUntil(reset::isFinishing);
        // After a reset the app asks for a fresh login and opens LoginTwo.
        assertEquals("修改成功，请重新登录", ShadowToast.getTextOfLatestToast());

        LoginTwoActivity login = openNext(LoginTwoActivity.class);
        EditText psw = login.findViewById(R.id.et_psw);
        psw.setText("oldpass1");
        login.findViewById(R.id.tv_continue).performClick();
        // The old password is now refused and the login screen stays open.
        TestSupport.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        psw.setText("newpass1");
        login.findViewById(R.id.tv_continue).performClick();
        TestSupport.waitUntil(login::isFinishing);
        // A successful login leaves a token in the session and opens MainActivity.
        assertFalse(session.getToken().isEmpty());
        next(MainActivity.class);
    }

    /**
     * Instrumenting this package makes ChangePswOne read the clock that ShadowSystemClock moves,
     * so a stop and restart can account for time spent away.
     */
    @Test
    @Config(instrumentedPackages = "com.braverex.dd.activity") // its System.currentTimeMillis() follows the clock
    public void changedPasswordLogsOut() throws Exception {
        TestSupport.register(server, PHONE, "oldpass1");
        // The server's cookie and the phone are saved as the app does after a login, so the
        // settings screen opens as logged in.
        String cookie = TestSupport.login(server, PHONE, "oldpass1").getAsJsonObject("data").get("cookie").getAsString();
        TestSupport.saveSession(cookie, PHONE);
        SettingActivity settings = open(SettingActivity.class, new Intent(app, SettingActivity.class));
        settings.findViewById(R.id.rl_change_psw).performClick();
        TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent intent = next(ChangePswOneActivity.class);
        // A first entry runs 15 s and is destroyed, to show that its remaining time is not carried
        // into the next entry.
        ActivityController<ChangePswOneActivity> earlier = Robolectric.buildActivity(ChangePswOneActivity.class, intent).setup();
        idle(Duration.ofSeconds(15));
        earlier.pause().stop().destroy();
        ActivityController<ChangePswOneActivity> entry = Robolectric.buildActivity(ChangePswOneActivity.class, intent).setup();
        TextView timer = entry.get().findViewById(R.id.tv_timer);
        assertTrue(seconds(timer) >= 59); // a new entry starts at 60 s, not at what the last one left
        idle(Duration.ofSeconds(21));
        entry.pause().stop();
        // The 2 s pass with the looper not idled, so only a countdown that reads the clock again
        // on restart accounts for them.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        entry.restart().resume();
        int shown = seconds(timer);
        idle(Duration.ofSeconds(shown + 1)); // one countdown: it ends where the label says
        assertEquals("获取验证码", timer.getText().toString());
        assertTrue(timer.isClickable());

        ChangePswOneActivity code = entry.get();
        typeCode(code, server.lastCode(PHONE));
        TestSupport.waitUntil(code::isFinishing);
        ChangePswTwoActivity change = openNext(ChangePswTwoActivity.class);
        ((EditText) change.findViewById(R.id.et_psw)).setText("newpass1");
        change.findViewById(R.id.bt_sure).performClick();
        // Changing the password clears the session token and starts LoginOne.
        TestSupport.waitUntil(() -> session.getToken().isEmpty());

        next(LoginOneActivity.class);
        // The server now answers code 1 to the old password and 0 to the new one.
        assertEquals(1, TestSupport.login(server, PHONE, "oldpass1").get("code").getAsInt());
        assertEquals(0, TestSupport.login(server, PHONE, "newpass1").get("code").getAsInt());
    }

    /** Opens LoginOne as the app does, enters the phone and continues; returns the screen it starts. */
    private Intent afterLoginOne(String phone) {
        // session.login() starts LoginOne; openNext fails if any other screen was started first.
        session.login();
        LoginOneActivity one = openNext(LoginOneActivity.class);
        ((EditText) one.findViewById(R.id.et_phone)).setText(phone);
        one.findViewById(R.id.tv_continue).performClick();
        TestSupport.waitUntil(one::isFinishing);
        // getNextStartedActivity removes the intent, so callers must not consume it again with
        // next.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Types the digits one at a time into the VerificationCodeView's hidden field. */
    private static void typeCode(Activity activity, String code) {
        // The hidden field with id et sits inside the code view ver_code.
        EditText field = activity.findViewById(R.id.ver_code).findViewById(R.id.et);
        for (char c : code.toCharArray()) {
            // Each setText replaces the field's text with one digit, so the view receives the code
            // digit by digit rather than as one string.
            field.setText(String.valueOf(c));
        }
    }

    /** The seconds the countdown shows, as in "45秒后重新获取验证码". */
    private static int seconds(TextView timer) {
        String text = timer.getText().toString();
        // The label is the failure message, so a call made while the resend label shows fails and
        // reports it.
        assertTrue(text, text.endsWith("秒后重新获取验证码"));
        // Example: a label starting "45秒" gives 45, the digits before 秒.
        return Integer.parseInt(text.substring(0, text.indexOf('秒')));
    }

    private static void idle(Duration duration) {
        // idleFor moves the paused main looper's clock forward and runs every task that falls due,
        // so delayed countdown ticks fire without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
