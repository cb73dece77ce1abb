package com.braverex.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braverex.dd.activity.SettingActivity;
import com.braverex.dd.activity.login.LoginOneActivity;
import com.braverex.dd.activity.login.LoginTwoActivity;
import com.braverex.dd.activity.login.RegisterOneActivity;
import com.braverex.dd.server.StubServer;
import com.braverex.dd.util.SignUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Jobs 5 (login) and 9 (log out), and the input checks of the login and registration screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String PHONE = "13800138000";
    private StubServer server;
    private Application app;
    private AppSession session;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        session = AppSession.getInstance(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginKeepsSessionAndMineShowsMaskedPhone() throws Exception {
        register(PHONE, "secret1");
        session.login();
        LoginOneActivity one = next(LoginOneActivity.class);
        EditText phone = one.findViewById(R.id.et_phone);
        View proceed = one.findViewById(R.id.tv_continue);
        phone.setText("1380013800");
        assertEquals(View.INVISIBLE, proceed.getVisibility());
        phone.setText(PHONE);
        assertEquals(View.VISIBLE, proceed.getVisibility());
        proceed.performClick();
        TestSupport.waitUntil(one::isFinishing);

        LoginTwoActivity two = next(LoginTwoActivity.class);
        assertEquals(PHONE, ((EditText) two.findViewById(R.id.et_phone)).getText().toString());
        ((EditText) two.findViewById(R.id.et_psw)).setText("secret1");
        two.findViewById(R.id.tv_continue).performClick();
        TestSupport.waitUntil(two::isFinishing);
        assertFalse(session.getToken().isEmpty());
        assertEquals(PHONE, session.getPhone());

        MainActivity main = next(MainActivity.class);
        main.findViewById(R.id.rb_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView shown = main.findViewById(R.id.tv_phone);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("1380****8000", shown.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.iv_login).getVisibility());
    }

    @Test
    public void badPhoneAndShortPasswordsAreRefused() {
        LoginOneActivity one = Robolectric.buildActivity(LoginOneActivity.class).setup().get();
        ((EditText) one.findViewById(R.id.et_phone)).setText("12345678901");
        one.findViewById(R.id.tv_continue).performClick();
        assertEquals("手机格式有误", ShadowToast.getTextOfLatestToast());

        Intent withPhone = new Intent(app, LoginTwoActivity.class).putExtra("phone", PHONE);
        LoginTwoActivity two = Robolectric.buildActivity(LoginTwoActivity.class, withPhone).setup().get();
        ((EditText) two.findViewById(R.id.et_psw)).setText(" 12345 ");
        two.findViewById(R.id.tv_continue).performClick();
        assertEquals("密码至少6位", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent register = new Intent(app, RegisterOneActivity.class).putExtra("phone", PHONE).putExtra("type", 0);
        RegisterOneActivity reg = Robolectric.buildActivity(RegisterOneActivity.class, register).setup().get();
        ((EditText) reg.findViewById(R.id.et_psw)).setText("12345");
        reg.findViewById(R.id.tv_complete).performClick();
        assertEquals("密码长度至少6位", ShadowToast.getTextOfLatestToast());

        // Nothing was sent: no request shows the loading dialog, no screen moves on.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void logoutEndsSessionAndOpensLoginOne() throws Exception {
        register(PHONE, "secret1");
        session.saveCookie(login(PHONE, "secret1"));
        session.savePhone(PHONE);
        session.markLoggedIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class)).setup().get();
        settings.findViewById(R.id.bt_out_login).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定退出登录？", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.bt_right).performClick();

        assertEquals(LoginOneActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertEquals("", session.getToken());
        assertEquals("", session.getCookie());
    }

    private <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Registers a user straight through the server's API. */
    private void register(String phone, String password) throws Exception {
        post("user/checkPhone", "cellphone", phone);
        post("user/sendCode", "cellphone", phone);
        post("user/checkCode", "cellphone", phone, "checkCode", server.lastCode(phone));
        data(post("user/register", "cellphone", phone, "password", SignUtils.encrypt(password)));
    }

    private String login(String phone, String password) throws Exception {
        return data(post("user/login", "cellphone", phone, "password", SignUtils.encrypt(password)));
    }

    private static String data(JsonObject reply) {
        assertEquals(reply.toString(), 0, reply.get("code").getAsInt());
        return reply.getAsJsonObject("data").get("cookie").getAsString();
    }

    private JsonObject post(String path, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url(server.url() + path).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}
