/*
 * Covers the two-step phone-then-password login, logging out from settings, the local input checks
 * of the login and registration screens, and one lifecycle check of a system-setting observer. A
 * StubServer is started before and stopped after each test. AppSession is the session object whose
 * token, phone and cookie the tests read after the screens act. Each login step is opened with
 * openNext only after the previous screen has finished.
 */
package com.braverex.dd;

import static com.braverex.dd.TestSupport.openNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braverex.dd.activity.SettingActivity;
import com.braverex.dd.activity.login.LoginOneActivity;
import com.braverex.dd.activity.login.LoginTwoActivity;
import com.braverex.dd.activity.login.RegisterOneActivity;
import com.braverex.dd.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/** Login and log out, and the input checks of the login and registration screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * A well-formed mobile number; its masked form below keeps the first and last four digits.
     */
    private static final String PHONE = "13800138000";
    private StubServer server;
    private Application app;
    private AppSession session;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // Obtained from AppSession.getInstance so the test reads the session the screens write to.
        session = AppSession.getInstance(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginKeepsSessionAndMineShowsMaskedPhone() throws Exception {
        // The account must exist on the server before password login.
        TestSupport.register(server, PHONE, "secret1");
        // session.login() starts the first login screen.
        session.login();
        LoginOneActivity one = openNext(LoginOneActivity.class);
        EditText phone = one.findViewById(R.id.et_phone);
        View proceed = one.findViewById(R.id.tv_continue);
        // Ten digits keep the continue control invisible; it shows once the eleventh is typed.
        phone.setText("1380013800");
        assertEquals(View.INVISIBLE, proceed.getVisibility());
        phone.setText(PHONE);
        assertEquals(View.VISIBLE, proceed.getVisibility());
        proceed.performClick();
        // Continue moves to the password step and this screen finishes.
        TestSupport.waitUntil(one::isFinishing);

        LoginTwoActivity two = openNext(LoginTwoActivity.class);
        // The number carries over to the second screen.
        assertEquals(PHONE, ((EditText) two.findViewById(R.id.et_phone)).getText().toString());
        ((EditText) two.findViewById(R.id.et_psw)).setText("secret1");
        two.findViewById(R.id.tv_continue).performClick();
        TestSupport.waitUntil(two::isFinishing);
        // A successful password login stores a token and the phone.
        assertFalse(session.getToken().isEmpty());
        assertEquals(PHONE, session.getPhone());

        MainActivity main = openNext(MainActivity.class);
        main.findViewById(R.id.rb_mine).performClick();
        // Idle so the tab switch and its view updates are done before reading.
        shadowOf(Looper.getMainLooper()).idle();
        TextView shown = main.findViewById(R.id.tv_phone);
        assertEquals(View.VISIBLE, shown.getVisibility());
        // Masking works as 13800138000 → 1380 + **** + 8000: the three digits between the first
        // and last four become four stars.
        assertEquals("1380****8000", shown.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.iv_login).getVisibility());
    }

    @Test
    public void badPhoneAndShortPasswordsAreRefused() {
        LoginOneActivity one = Robolectric.buildActivity(LoginOneActivity.class).setup().get();
        ((EditText) one.findViewById(R.id.et_phone)).setText("12345678901");
        one.findViewById(R.id.tv_continue).performClick();
        assertEquals("手机格式有误", ShadowToast.getTextOfLatestToast());

        LoginTwoActivity noPhone = Robolectric.buildActivity(LoginTwoActivity.class).setup().get(); // no number passed in
        noPhone.findViewById(R.id.tv_continue).performClick();
        assertEquals("请输入争取的手机号码", ShadowToast.getTextOfLatestToast());

        Intent withPhone = new Intent(app, LoginTwoActivity.class).putExtra("phone", PHONE);
        LoginTwoActivity two = Robolectric.buildActivity(LoginTwoActivity.class, withPhone).setup().get();
        ((EditText) two.findViewById(R.id.et_psw)).setText(" 12345 ");
        two.findViewById(R.id.tv_continue).performClick();
        assertEquals("密码至少6位", ShadowToast.getTextOfLatestToast());

        // Granted before the registration screen opens, so its phone-state check passes.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent register = new Intent(app, RegisterOneActivity.class).putExtra("phone", PHONE).putExtra("type", 0);
        RegisterOneActivity reg = Robolectric.buildActivity(RegisterOneActivity.class, register).setup().get();
        ((EditText) reg.findViewById(R.id.et_psw)).setText("12345");
        reg.findViewById(R.id.tv_complete).performClick();
        // The registration screen words the same six-character rule its own way.
        assertEquals("密码长度至少6位", ShadowToast.getTextOfLatestToast());

        // Nothing was sent: no request shows the loading dialog, no screen moves on.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void logoutEndsSessionAndOpensLoginOne() throws Exception {
        TestSupport.register(server, PHONE, "secret1");
        // A login made directly on the server; its cookie and the phone are saved as the session
        // the settings screen finds.
        String cookie = TestSupport.data(TestSupport.login(server, PHONE, "secret1")).get("cookie").getAsString();
        TestSupport.saveSession(cookie, PHONE);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class)).setup().get();
        settings.findViewById(R.id.bt_out_login).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Logging out asks first.
        assertEquals("确定退出登录？", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.bt_right).performClick();

        // Confirming starts the first login screen, closes settings, and clears token and cookie
        // to empty strings rather than null.
        assertEquals(LoginOneActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertEquals("", session.getToken());
        assertEquals("", session.getCookie());
    }

    /** On EMUI 3.1 a screen watches the navigation bar setting while it lives, and no longer once it is closed. */
    @Test
    public void navigationBarWatchEndsWithScreenOnEmui31() {
        // Makes the screen take its branch for that system version.
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_3.1");
        ActivityController<LoginOneActivity> one = Robolectric.buildActivity(LoginOneActivity.class).setup();
        Uri setting = Settings.System.getUriFor("navigationbar_is_min");
        // Exactly one observer on the navigation-bar setting while the screen is alive.
        assertEquals(1, shadowOf(one.get().getContentResolver()).getContentObservers(setting).size());
        // The full teardown is what must unregister it.
        one.pause().stop().destroy();
        assertTrue(shadowOf(one.get().getContentResolver()).getContentObservers(setting).isEmpty());
    }
}
