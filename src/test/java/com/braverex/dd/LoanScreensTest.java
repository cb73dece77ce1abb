/*
 * Drives one screen at a time against a StubServer, with a user logged in before each test and the
 * server stopped after it. Each test opens its screen with Robolectric or from an intent another
 * screen started, acts through TestSupport's click, type and pick helpers, and checks views,
 * toasts, dialogs, started intents and what the server reports afterwards. Direct server calls
 * with the saved cookie set up browse records and read them back through lastBrowsed, so several
 * tests assert on records the screen under test sent. Every check on loaded data first waits on a
 * waitUntil condition.
 */
package com.braverex.dd;

import static com.braverex.dd.TestSupport.click;
import static com.braverex.dd.TestSupport.confirm;
import static com.braverex.dd.TestSupport.find;
import static com.braverex.dd.TestSupport.open;
import static com.braverex.dd.TestSupport.pick;
import static com.braverex.dd.TestSupport.scrollToEnd;
import static com.braverex.dd.TestSupport.text;
import static com.braverex.dd.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.braverex.dd.activity.BrowseRecordingActivity;
import com.braverex.dd.activity.HelpingActivity;
import com.braverex.dd.activity.HelpingResultActivity;
import com.braverex.dd.activity.LoanDetailsActivity;
import com.braverex.dd.activity.PrivateOrderActivity;
import com.braverex.dd.activity.RecommentActivity;
import com.braverex.dd.activity.SettingActivity;
import com.braverex.dd.activity.WebViewActivity;
import com.braverex.dd.home.BrowseRecordAdapter;
import com.braverex.dd.server.StubServer;
import com.example.refreshview.CustomRefreshView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

/** Clear cache, loan details, recommendation, history, help, service, web page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LoanScreensTest {
    /**
     * Started fresh in logIn before every test and stopped in stopServer after it.
     */
    private StubServer server;
    private Application app;
    /**
     * Session cookie from TestSupport.logIn, used for direct server calls that add or read browse
     * records as the logged-in user.
     */
    private String cookie;

    @Before
    public void logIn() throws IOException {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        cookie = TestSupport.logIn(server, "13912345678");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void clearCacheEmptiesCacheFolder() throws IOException {
        File cached = new File(app.getCacheDir(), "img/logo.png");
        // mkdirs returns false if img already exists, so this needs a cache folder without it; the
        // file gives the clear step something to delete.
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        click(settings, R.id.rl_clear_cache);
        // Confirms the dialog that the clear-cache row opens.
        click(ShadowDialog.getLatestDialog(), R.id.bt_right);
        // The cache folder stays but must be empty, so the img subfolder has to go as well as the
        // file.
        assertEquals(0, app.getCacheDir().list().length);
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loanDetailsWorkOutRepaymentAndApplyOpensPlatformPage() throws IOException {
        // Platform 10 shows 8000 at a 1.6% monthly rate; its daily figure, 1.6 / 30 ≈ 0.053, is
        // shown rounded to 0.05%.
        LoanDetailsActivity details = loanDetails(10);
        assertEquals("柚子快借", text(details, R.id.tv_title));
        assertEquals("8000", text(details, R.id.tv_money));
        assertEquals("参考日率：0.05%", text(details, R.id.tv_radio));

        // The amount is typed while the display is shrunk as if the keyboard were open, so the sum
        // below also covers input made during that state.
        typeWithKeyboard((EditText) find(details, R.id.et_money), "6000");
        click(details, R.id.tv_term);
        // Index 3 is the fourth term, 3个月; tv_term then holds only the number and tv4 the unit.
        pick("确定", 3); // 14天, 21天, 1个月, 3个月
        assertEquals("3", text(details, R.id.tv_term));
        assertEquals("6288.00", text(details, R.id.tv_payment_money)); // 6000 × 1.6% × 3 + 6000

        // nextStarted polls for the intent instead of reading it at once.
        click(details, R.id.bt_sure);
        Intent web = nextStarted(details);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.url() + "platform/10", web.getStringExtra("url"));
        assertEquals(10, web.getIntExtra("id", 0));
        // The newest browse record now points to platform 10, which shows the apply tap reached
        // the server.
        assertEquals(10, lastBrowsed().get("platformId").getAsInt());
    }

    @Test
    public void repaymentSumFollowsDayAndMonthTerms() {
        LoanDetailsActivity details = loanDetails(10); // 8000 at 1.6% a month
        assertEquals("8059.73", text(details, R.id.tv_payment_money)); // first term: 14天
        click(details, R.id.tv_term);
        // Index 1 gives 21天, which switches to the daily rate: 8000 × 1.6 / 30 / 100 ≈ 4.27 a day.
        pick("确定", 1);
        assertEquals("21天", text(details, R.id.tv_term) + text(details, R.id.tv4));
        assertEquals("8089.60", text(details, R.id.tv_payment_money)); // 8000 × 1.6 / 30 / 100 × 21 + 8000
        // The unit view tv4 opens the same picker as tv_term.
        click(details, R.id.tv4);
        pick("确定", 2);
        assertEquals("1个月", text(details, R.id.tv_term) + text(details, R.id.tv4));
        assertEquals("8128.00", text(details, R.id.tv_payment_money)); // 8000 × 1.6 / 100 × 1 + 8000
    }

    @Test
    public void recommendationFormFillsHomeHeader() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the home header's not-yet-recommended panel, which is only visible once the
        // header has been bound.
        TestSupport.waitUntil(() -> visible(main.get(), R.id.ll_not_recomment));
        click(main.get(), R.id.bt_lu_money);
        // Read from the application's record of started activities, not from an activity shadow.
        Intent next = shadowOf(app).getNextStartedActivity();
        RecommentActivity form = open(RecommentActivity.class, next);
        type(form, R.id.et_name, "张三");
        // An 18-character ID ending in X, which the form's number check accepts.
        type(form, R.id.et_id_num, "11010119900307001X");
        type(form, R.id.et_zhima, "700");
        click(form, R.id.tv_education_level);
        pick("完成", 1);
        click(form, R.id.tv_money);
        pick("完成", 1); // 3千-1万
        click(form, R.id.tv_term);
        pick("完成", 0);
        click(form, R.id.bt_sure);
        // The form finishing is the sign that the submission went through.
        TestSupport.waitUntil(form::isFinishing);

        // Pausing and resuming the home screen makes it reload the header, which must now show the
        // recommended state.
        main.pause().resume();
        TestSupport.waitUntil(() -> visible(main.get(), R.id.ll_has_recomment));
        assertEquals("455000", text(main.get(), R.id.tv_has_recomment_money)); // the 20 platforms lending 3000..10000
        assertEquals("20", text(main.get(), R.id.tv_platform_num));
    }

    @Test
    public void recommendationFormChecksFieldsInOrder() {
        // confirm returns the message the form shows on submit; the sequence below expects one
        // message per missing field, in field order.
        RecommentActivity form = Robolectric.setupActivity(RecommentActivity.class);
        assertEquals("请输入您的姓名", confirm(form));
        type(form, R.id.et_name, "张三");
        // Sixteen digits are refused as an ID number, while the eighteen typed next pass.
        type(form, R.id.et_id_num, "1101011990030700");
        assertEquals("请输入正确的身份证号码", confirm(form));
        type(form, R.id.et_id_num, "110101199003070017");
        assertEquals("请输入芝麻分数", confirm(form));
        type(form, R.id.et_zhima, "650");
        assertEquals("请选择教育程度", confirm(form));
        click(form, R.id.tv_education_level);
        pick("完成", 0);
        assertEquals("请选择贷款金额", confirm(form));
        click(form, R.id.tv_money);
        pick("完成", 2);
        assertEquals("请选择贷款期限", confirm(form));
        // Every refusal left the form open.
        assertFalse(form.isFinishing());
    }

    @Test
    public void browseHistoryPagesAndOpensPlatform() throws IOException {
        // Platforms 1 to 21 are committed in order, so 21 is newest and 1 oldest: one more than a
        // page of 20.
        for (int id = 1; id <= 21; id++) {
            TestSupport.call(server, cookie, "loan/commit", "loanPlatformId", String.valueOf(id), "type", "0");
        }
        BrowseRecordingActivity history = Robolectric.setupActivity(BrowseRecordingActivity.class);
        RecyclerView list = ((CustomRefreshView) find(history, R.id.refresh_view)).getRecyclerView();
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 21); // newest 20 and the footer
        scrollToEnd(list);
        // Lets the load-more request go out; the count then grows by the one remaining record to
        // 22.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 22);
        scrollToEnd(list);
        // Position 20 is the twenty-first record, the oldest, which is platform 1.
        View oldest = list.findViewHolderForAdapterPosition(20).itemView;
        assertEquals("青禾速借", text(oldest, R.id.tv_name));
        oldest.performClick();
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(LoanDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The row opens loan details for its own platform id.
        assertEquals(1, next.getIntExtra("id", 0));

        ((CustomRefreshView) find(history, R.id.refresh_view)).onRefresh(); // pull to refresh
        list.scrollBy(0, -list.getHeight()); // before the reply: the emptied list has no rows to show
        // After the refresh the list is back to the first page of 20 plus the footer.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 21);
    }

    /** The history list follows its rows after its view leaves the window and comes back, and takes its adapter again. */
    @Test
    public void emptyHistoryShowsRowsAfterViewComesBack() throws IOException {
        BrowseRecordingActivity history = Robolectric.setupActivity(BrowseRecordingActivity.class);
        CustomRefreshView refresh = (CustomRefreshView) find(history, R.id.refresh_view);
        // The empty text view only exists once the empty reply has been handled.
        TestSupport.waitUntil(() -> find(history, R.id.module_base_empty_text) != null);
        assertEquals("暂无记录", text(history, R.id.module_base_empty_text));
        // The list is hidden while the empty view shows.
        assertEquals(View.GONE, refresh.getRecyclerView().getVisibility());
        ViewGroup parent = (ViewGroup) refresh.getParent();
        int index = parent.indexOfChild(refresh);
        // Removing and re-adding at the same index detaches and attaches the view, the case this
        // test covers.
        parent.removeView(refresh);
        parent.addView(refresh, index);

        // One record now exists, so the refresh brings back a non-empty list.
        TestSupport.call(server, cookie, "loan/commit", "loanPlatformId", "1", "type", "0");
        refresh.onRefresh(); // pull to refresh
        TestSupport.waitUntil(() -> refresh.getRecyclerView().getVisibility() == View.VISIBLE);
        // An adapter over an empty list; setting it must hide the list again.
        RecyclerView.Adapter rows = new BrowseRecordAdapter(history, R.layout.item_browse_list, new ArrayList<>());
        refresh.setAdapter(rows);
        // Setting the same adapter a second time must leave the view still following it.
        refresh.setAdapter(rows);
        assertEquals(View.GONE, refresh.getRecyclerView().getVisibility());
        // Detached again before the activity is torn down.
        parent.removeView(refresh);
    }

    @Test
    public void feedbackNeedsTextAndReachesServer() {
        HelpingActivity help = Robolectric.setupActivity(HelpingActivity.class);
        // An empty text is refused with a message; the single entry in feedbacks later shows
        // nothing was sent here.
        assertEquals("请填写您的意见或建议", confirm(help));
        type(help, R.id.et_content, "希望增加还款提醒");
        click(help, R.id.bt_sure);
        TestSupport.waitUntil(help::isFinishing);
        assertEquals(HelpingResultActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        // The server kept exactly the one text sent.
        assertEquals("[希望增加还款提醒]", server.feedbacks().toString());
    }

    @Test
    public void customerServiceCallsChatsAndCopies() {
        // Granted so the call goes straight to ACTION_CALL; without it the same button asks for
        // the permission, as the next test shows.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        PrivateOrderActivity order = Robolectric.setupActivity(PrivateOrderActivity.class);
        Dialog service = serviceDialog(order);
        assertEquals("客服热线：400-860-1234", text(service, R.id.tv_phone));
        click(service, R.id.ll_phone);
        // Calling asks for confirmation in a second dialog, and its right button places the call.
        click(ShadowDialog.getLatestDialog(), R.id.bt_right);
        Intent call = shadowOf(order).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:400-860-1234", call.getAction() + " " + call.getDataString());

        // A fresh dialog is opened for each choice.
        click(serviceDialog(order), R.id.ll_qq);
        Intent chat = shadowOf(order).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // Only the chat scheme and the account number are pinned; other query parameters may vary.
        assertTrue(chat.getDataString(), chat.getDataString().matches("mqqwpa://im/chat\\?.*uin=800012345.*"));

        // This choice copies an account name to the clipboard instead of starting an activity.
        click(serviceDialog(order), R.id.ll_wx);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Application.CLIPBOARD_SERVICE);
        assertEquals("dd_kefu", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerServiceAsksForCallPermissionAndPointsToSettingsWhenRefused() {
        PrivateOrderActivity order = Robolectric.setupActivity(PrivateOrderActivity.class);
        // With no call permission granted, the button asks for it.
        click(order, R.id.bt_sure);
        ShadowActivity.PermissionsRequest request = shadowOf(order).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // The refusal is fed back by hand, since Robolectric records permission requests but does
        // not answer them.
        order.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // A refused permission leads to an alert whose message names the call permission.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("拨打电话权限"));
    }

    @Test
    public void webPageLoadsGoesBackAndReportsApkDownload() throws IOException {
        String page = server.url() + "platform/10";
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", page).putExtra("title", "柚子快借").putExtra("id", 10);
        WebViewActivity web = open(WebViewActivity.class, intent);
        WebView view = (WebView) find(web, R.id.webview);
        // The url extra is loaded as given, and the title extra fills the header.
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        assertEquals("柚子快借", text(web, R.id.tv_title));
        // While the web view can go back, the back button steps back in it and keeps the screen
        // open.
        shadowOf(view).setCanGoBack(true);
        click(web, R.id.ll_back);
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());

        // A download from the page is handed to another app as ACTION_VIEW on the file's URL.
        shadowOf(view).getDownloadListener().onDownloadStart(server.url() + "download/dd.apk", "", "", "application/vnd.android.package-archive", 4096);
        Intent outside = nextStarted(web);
        assertEquals(Intent.ACTION_VIEW + " " + server.url() + "download/dd.apk", outside.getAction() + " " + outside.getDataString());
        // The download also marks the platform from the id extra as registered in its browse
        // record.
        assertEquals(1, lastBrowsed().get("hasRegiste").getAsInt());
        // With no history left, back closes the screen.
        shadowOf(view).setCanGoBack(false);
        click(web, R.id.ll_back);
        assertTrue(web.isFinishing());
    }

    // ---- helpers ----

    private JsonObject lastBrowsed() throws IOException {
        // Page 1 of browse records, newest first, so element 0 is the record written last.
        JsonObject page = TestSupport.call(server, cookie, "loan/browseRecord", "page", "1");
        // Fails with an index error if the user has no records yet.
        return page.getAsJsonArray("list").get(0).getAsJsonObject();
    }

    private LoanDetailsActivity loanDetails(int platformId) {
        Intent intent = new Intent(app, LoanDetailsActivity.class).putExtra("id", platformId);
        LoanDetailsActivity details = open(LoanDetailsActivity.class, intent);
        // Empty payment text means the platform's details have not arrived; once a sum shows, rate
        // and amount are in place.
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
        // Height is restored and layout dispatched again, so the rest of the test runs with the
        // keyboard closed.
        shadowOf(display).setHeight(height);
        field.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    private static Intent nextStarted(Activity activity) {
        // peek leaves the intent in place while polling; get then removes it, so a later call sees
        // the one after.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static boolean visible(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A missing view counts as not visible, so the condition can be polled before the header
        // exists.
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
