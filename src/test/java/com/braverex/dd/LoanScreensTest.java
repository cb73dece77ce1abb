package com.braverex.dd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.webkit.WebView;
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

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.*;

/** Jobs 10, 11, 12, 16, 17, 18, 19: clear cache, loan details, recommendation, history, help, service, web page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LoanScreensTest {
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
    public void clearCacheEmptiesCacheFolder() throws IOException {
        File cached = new File(app.getCacheDir(), "img/logo.png");
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        click(settings, R.id.rl_clear_cache);
        click(ShadowDialog.getLatestDialog(), R.id.bt_right);
        assertEquals(0, app.getCacheDir().list().length);
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loanDetailsWorkOutRepaymentAndApplyOpensPlatformPage() throws IOException {
        LoanDetailsActivity details = loanDetails(10);
        assertEquals("柚子快借", text(details, R.id.tv_title));
        assertEquals("8000", text(details, R.id.tv_money));
        assertEquals("参考日率：0.05%", text(details, R.id.tv_radio));

        typeWithKeyboard((EditText) find(details, R.id.et_money), "6000");
        click(details, R.id.tv_term);
        pick("确定", 3); // 14天, 21天, 1个月, 3个月
        assertEquals("3", text(details, R.id.tv_term));
        assertEquals("6288.00", text(details, R.id.tv_payment_money)); // 6000 × 1.6% × 3 + 6000

        click(details, R.id.bt_sure);
        Intent web = nextStarted(details);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.url() + "platform/10", web.getStringExtra("url"));
        assertEquals(10, web.getIntExtra("id", 0));
        assertEquals(10, lastBrowsed().get("platformId").getAsInt());
    }

    @Test
    public void repaymentSumFollowsDayAndMonthTerms() {
        LoanDetailsActivity details = loanDetails(10); // 8000 at 1.6% a month
        assertEquals("8059.73", text(details, R.id.tv_payment_money)); // first term: 14天
        click(details, R.id.tv_term);
        pick("确定", 1);
        assertEquals("21天", text(details, R.id.tv_term) + text(details, R.id.tv4));
        assertEquals("8089.60", text(details, R.id.tv_payment_money)); // 8000 × 1.6 / 30 / 100 × 21 + 8000
        click(details, R.id.tv4);
        pick("确定", 2);
        assertEquals("1个月", text(details, R.id.tv_term) + text(details, R.id.tv4));
        assertEquals("8128.00", text(details, R.id.tv_payment_money)); // 8000 × 1.6 / 100 × 1 + 8000
    }

    @Test
    public void recommendationFormFillsHomeHeader() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitUntil(() -> visible(main.get(), R.id.ll_not_recomment));
        click(main.get(), R.id.bt_lu_money);
        Intent next = shadowOf(app).getNextStartedActivity();
        RecommentActivity form = Robolectric.buildActivity(RecommentActivity.class, next).setup().get();
        type(form, R.id.et_name, "张三");
        type(form, R.id.et_id_num, "11010119900307001X");
        type(form, R.id.et_zhima, "700");
        click(form, R.id.tv_education_level);
        pick("完成", 1);
        click(form, R.id.tv_money);
        pick("完成", 1); // 3千-1万
        click(form, R.id.tv_term);
        pick("完成", 0);
        click(form, R.id.bt_sure);
        TestSupport.waitUntil(form::isFinishing);

        main.pause().resume();
        TestSupport.waitUntil(() -> visible(main.get(), R.id.ll_has_recomment));
        assertEquals("455000", text(main.get(), R.id.tv_has_recomment_money)); // the 20 platforms lending 3000..10000
        assertEquals("20", text(main.get(), R.id.tv_platform_num));
    }

    @Test
    public void recommendationFormChecksFieldsInOrder() {
        RecommentActivity form = Robolectric.setupActivity(RecommentActivity.class);
        assertEquals("请输入您的姓名", send(form));
        type(form, R.id.et_name, "张三");
        type(form, R.id.et_id_num, "1101011990030700");
        assertEquals("请输入正确的身份证号码", send(form));
        type(form, R.id.et_id_num, "110101199003070017");
        assertEquals("请输入芝麻分数", send(form));
        type(form, R.id.et_zhima, "650");
        assertEquals("请选择教育程度", send(form));
        click(form, R.id.tv_education_level);
        pick("完成", 0);
        assertEquals("请选择贷款金额", send(form));
        click(form, R.id.tv_money);
        pick("完成", 2);
        assertEquals("请选择贷款期限", send(form));
        assertFalse(form.isFinishing());
    }

    @Test
    public void browseHistoryPagesAndOpensPlatform() throws IOException {
        for (int id = 1; id <= 21; id++) call("loan/commit", "loanPlatformId", String.valueOf(id), "type", "0");
        BrowseRecordingActivity history = Robolectric.setupActivity(BrowseRecordingActivity.class);
        RecyclerView list = ((CustomRefreshView) find(history, R.id.refresh_view)).getRecyclerView();
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 21); // newest 20 and the footer
        scrollToEnd(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 22);
        scrollToEnd(list);
        View oldest = list.findViewHolderForAdapterPosition(20).itemView;
        assertEquals("青禾速借", text(oldest, R.id.tv_name));
        oldest.performClick();
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(LoanDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("id", 0));
    }

    @Test
    public void feedbackNeedsTextAndReachesServer() {
        HelpingActivity help = Robolectric.setupActivity(HelpingActivity.class);
        assertEquals("请填写您的意见或建议", send(help));
        type(help, R.id.et_content, "希望增加还款提醒");
        click(help, R.id.bt_sure);
        TestSupport.waitUntil(help::isFinishing);
        assertEquals(HelpingResultActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        assertEquals("[希望增加还款提醒]", server.feedbacks().toString());
    }

    @Test
    public void customerServiceCallsChatsAndCopies() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        PrivateOrderActivity order = Robolectric.setupActivity(PrivateOrderActivity.class);
        Dialog service = serviceDialog(order);
        assertEquals("客服热线：400-860-1234", text(service, R.id.tv_phone));
        click(service, R.id.ll_phone);
        click(ShadowDialog.getLatestDialog(), R.id.bt_right);
        Intent call = shadowOf(order).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:400-860-1234", call.getAction() + " " + call.getDataString());

        click(serviceDialog(order), R.id.ll_qq);
        Intent chat = shadowOf(order).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertTrue(chat.getDataString(), chat.getDataString().matches("mqqwpa://im/chat\\?.*uin=800012345.*"));

        click(serviceDialog(order), R.id.ll_wx);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Application.CLIPBOARD_SERVICE);
        assertEquals("dd_kefu", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerServiceAsksForCallPermissionAndPointsToSettingsWhenRefused() {
        PrivateOrderActivity order = Robolectric.setupActivity(PrivateOrderActivity.class);
        click(order, R.id.bt_sure);
        ShadowActivity.PermissionsRequest request = shadowOf(order).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        order.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("拨打电话权限"));
    }

    @Test
    public void webPageLoadsGoesBackAndReportsApkDownload() throws IOException {
        String page = server.url() + "platform/10";
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", page).putExtra("title", "柚子快借").putExtra("id", 10);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView view = (WebView) find(web, R.id.webview);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        assertEquals("柚子快借", text(web, R.id.tv_title));
        shadowOf(view).setCanGoBack(true);
        click(web, R.id.ll_back);
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());

        shadowOf(view).getDownloadListener().onDownloadStart(server.url() + "download/dd.apk", "", "", "application/vnd.android.package-archive", 4096);
        Intent outside = nextStarted(web);
        assertEquals(Intent.ACTION_VIEW + " " + page, outside.getAction() + " " + outside.getDataString());
        assertEquals(1, lastBrowsed().get("hasRegiste").getAsInt());
        shadowOf(view).setCanGoBack(false);
        click(web, R.id.ll_back);
        assertTrue(web.isFinishing());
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

    private JsonObject lastBrowsed() throws IOException {
        return call("loan/browseRecord", "page", "1").getAsJsonArray("list").get(0).getAsJsonObject();
    }

    private LoanDetailsActivity loanDetails(int platformId) {
        Intent intent = new Intent(app, LoanDetailsActivity.class).putExtra("id", platformId);
        LoanDetailsActivity details = Robolectric.buildActivity(LoanDetailsActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> text(details, R.id.tv_payment_money).length() > 0);
        return details;
    }

    /** Opens the service dialog from the button and waits for the server's contacts in it. */
    private static Dialog serviceDialog(Activity activity) {
        click(activity, R.id.bt_sure);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestSupport.waitUntil(() -> text(dialog, R.id.tv_phone).contains("400"));
        return dialog;
    }

    /** Types into the field while the soft keyboard covers the bottom 300 px of the screen, then closes the keyboard. */
    private static void typeWithKeyboard(EditText field, String text) {
        Display display = ShadowDisplay.getDefaultDisplay();
        int height = display.getHeight();
        shadowOf(display).setHeight(height - 300);
        field.getViewTreeObserver().dispatchOnGlobalLayout();
        field.setText(text);
        shadowOf(display).setHeight(height);
        field.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    /** Sets the wheels of the option picker on screen and presses its confirm text. */
    private static void pick(String confirm, int... values) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> wheels = views(root, NumberPicker.class);
        for (int i = 0; i < values.length; i++) wheels.get(i).setValue(values[i]);
        for (TextView t : views(root, TextView.class)) if (confirm.contentEquals(t.getText())) t.performClick();
    }

    private static <V extends View> List<V> views(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    private static Intent nextStarted(Activity activity) {
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses send and returns the toast it gives. */
    private static String send(Activity form) {
        click(form, R.id.bt_sure);
        return ShadowToast.getTextOfLatestToast();
    }

    /** A view of an activity, a dialog or a row. */
    private static View find(Object screen, int id) {
        return screen instanceof Activity ? ((Activity) screen).findViewById(id)
                : screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((View) screen).findViewById(id);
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

    private static boolean visible(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
