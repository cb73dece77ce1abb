package com.braverex.dd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.braverex.dd.activity.*;
import com.braverex.dd.server.StubServer;
import com.braverex.dd.util.SignUtils;
import com.example.refreshview.CustomRefreshView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.*;

/** Jobs 13, 14, 15: the account book list, a new record, and a record's details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AccountBookTest {
    private static final OkHttpClient HTTP = new OkHttpClient();
    private StubServer server;
    private Application app;
    private String cookie;

    @Before
    public void logIn() throws IOException {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        String phone = "13912345678";
        call("user/checkPhone", "cellphone", phone);
        call("user/sendCode", "cellphone", phone, "signKey", "any", "type", "0");
        call("user/checkCode", "cellphone", phone, "checkCode", server.lastCode(phone));
        cookie = call("user/register", "cellphone", phone, "password", SignUtils.encrypt("secret1"), "token", "t",
                "os_name", "Android", "os_version", "15", "secretKey", "k").get("cookie").getAsString();
        AppSession session = AppSession.getInstance(app);
        session.saveCookie(cookie);
        session.savePhone(phone);
        session.markLoggedIn();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void listShowsTotalLoadsMoreAndOpensRecord() throws IOException {
        for (int i = 1; i <= 25; i++) addRecord("P" + i, i + ".5"); // newest first: P25 .. P6, then P5 .. P1
        RecordAccountActivity account = Robolectric.setupActivity(RecordAccountActivity.class);
        RecyclerView list = list(account);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 22); // header, 20 rows, footer
        assertEquals("337.50", text(row(list, 0), R.id.tv_money));
        scrollToEnd(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 27);
        scrollToEnd(list);
        assertEquals("P5 5.50元", text(row(list, 21), R.id.tv_name) + " " + text(row(list, 21), R.id.tv_money));
        row(list, 21).performClick();
        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(RecordDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("id", 0));
    }

    @Test
    public void listFooterFollowsFirstPageSize() throws IOException {
        for (int i = 1; i <= 3; i++) addRecord("P" + i, "100");
        ActivityController<RecordAccountActivity> account = Robolectric.buildActivity(RecordAccountActivity.class).setup();
        RecyclerView list = list(account.get());
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 4); // under 7 rows: header and rows, no footer
        assertFalse(((CustomRefreshView) find(account.get(), R.id.refresh_view)).getLoadMoreEnable());

        for (int i = 4; i <= 8; i++) addRecord("P" + i, "100");
        account.pause().resume();
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 10); // 7 to 19 rows: the footer says no more
        scrollToEnd(list);
        assertEquals(app.getString(R.string.not_more_data), text(row(list, 9), R.id.footer_text));
    }

    @Test
    public void newOneTimeRecordIsCheckedAndSaved() throws IOException {
        ActivityController<RecordAccountActivity> account = Robolectric.buildActivity(RecordAccountActivity.class).setup();
        click(account.get(), R.id.bt_sure);
        Intent next = shadowOf(account.get()).getNextStartedActivity();
        RecordOneAccountActivity form = Robolectric.buildActivity(RecordOneAccountActivity.class, next).setup().get();
        assertEquals("请填写个人或平台名称", save(form));
        type(form, R.id.et_plat_name, "花呗");
        type(form, R.id.et_one_time_money, "1200.5");
        assertEquals("请选择还款日期", save(form));
        click(form, R.id.rl_one_pay_time);
        pick(1, 2, 4); // 2018年 3月 5日
        assertEquals("2018-3-5", text(form, R.id.tv_one_pay_time));
        save(form);
        TestSupport.waitUntil(form::isFinishing);

        assertEquals("{\"platformName\":\"花呗\",\"money\":1200.5,\"repaymentDate\":\"2018-3-5\",\"repaymentType\":0,\"remark\":\"\"}",
                record(1).toString());
        account.pause().resume();
        TestSupport.waitUntil(() -> list(account.get()).getAdapter().getItemCount() == 2);
    }

    @Test
    public void monthlyRecordSendsBareTermAndDay() throws IOException {
        RecordOneAccountActivity form = Robolectric.setupActivity(RecordOneAccountActivity.class);
        click(form, R.id.radio2);
        assertEquals(View.VISIBLE, find(form, R.id.ll_month_pay).getVisibility());
        type(form, R.id.et_plat_name, "房贷");
        click(form, R.id.rl_month_loan_term);
        pick(11);
        click(form, R.id.rl_month_give_term);
        pick(1, 0, 0);
        click(form, R.id.rl_month_pay_term);
        pick(4);
        assertEquals("12个月 2018-1-1 每月05日", text(form, R.id.tv_month_term) + " "
                + text(form, R.id.tv_month_give_time) + " " + text(form, R.id.tv_money_pay_time));
        type(form, R.id.et_month_pay_money, "500");
        save(form);
        TestSupport.waitUntil(form::isFinishing);

        JsonObject saved = record(1); // the server takes the bare term and day: "12", "05"
        assertEquals(1, saved.get("repaymentType").getAsInt());
        assertEquals("每月05日", saved.get("repaymentDate").getAsString());
        assertEquals(6000, saved.get("money").getAsDouble(), 0); // 500 a month for 12 months
    }

    @Test
    public void detailsShowRecordSaveRemarkAndDelete() throws IOException {
        addRecord("借呗", "1234.5");
        RecordDetailsActivity details = details(1);
        assertEquals("借呗 一次性还清 2018-3-5", text(details, R.id.tv_title) + " "
                + text(details, R.id.tv_pay_type) + " " + text(details, R.id.tv_pay_time));
        type(details, R.id.et_content, " 已还一半 ");
        save(details);
        TestSupport.waitUntil(details::isFinishing);
        assertEquals("已还一半", record(1).get("remark").getAsString());

        RecordDetailsActivity again = details(1);
        assertEquals("已还一半", text(again, R.id.et_content));
        click(again, R.id.iv_delete);
        TestSupport.waitUntil(again::isFinishing);
        assertEquals(0, call("account/list", "page", "1").getAsJsonArray("list").size());
    }

    // ---- helpers ----

    /** Posts a form to the server (with the session once there is one); the call must succeed. */
    private JsonObject call(String path, String... form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        Request.Builder request = new Request.Builder().url(server.url() + path).post(body.build());
        if (cookie != null) request.header("Cookie", cookie);
        try (Response response = HTTP.newCall(request.build()).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            assertEquals(reply.toString(), 0, reply.get("code").getAsInt());
            return reply.getAsJsonObject("data");
        }
    }

    private void addRecord(String name, String money) throws IOException {
        call("account/add", "platformName", name, "repaymentType", "0", "repaymentMoney", money, "repaymentDate", "2018-3-5");
    }

    private JsonObject record(int id) throws IOException {
        return call("account/details", "accountBookId", String.valueOf(id)).getAsJsonObject("accountBook");
    }

    private RecordDetailsActivity details(int id) {
        Intent intent = new Intent(app, RecordDetailsActivity.class).putExtra("id", id);
        RecordDetailsActivity details = Robolectric.buildActivity(RecordDetailsActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> text(details, R.id.tv_money).equals("1234.50"));
        return details;
    }

    /** Sets the wheels of the option picker on screen and presses its confirm text. */
    private static void pick(int... values) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> wheels = views(root, NumberPicker.class);
        for (int i = 0; i < values.length; i++) wheels.get(i).setValue(values[i]);
        for (TextView t : views(root, TextView.class)) if ("完成".contentEquals(t.getText())) t.performClick();
    }

    private static <V extends View> List<V> views(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    private static RecyclerView list(Activity activity) {
        return ((CustomRefreshView) find(activity, R.id.refresh_view)).getRecyclerView();
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the screen's confirm button and returns the toast it gives, if any. */
    private static String save(Activity screen) {
        click(screen, R.id.bt_sure);
        return ShadowToast.getTextOfLatestToast();
    }

    private static View find(Object screen, int id) {
        return screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id);
    }

    private static void click(Object screen, int id) {
        find(screen, id).performClick();
    }

    private static void type(Object screen, int id, String text) {
        ((EditText) find(screen, id)).setText(text);
    }

    private static String text(Object screen, int id) {
        return ((TextView) find(screen, id)).getText().toString();
    }
}
