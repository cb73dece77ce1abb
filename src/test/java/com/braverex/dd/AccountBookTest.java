/*
 * Drives the account book screens under Robolectric against a stub server, logging in before each
 * test and stopping the server after. Records are mostly created directly on the server with
 * addRecord and read back with record, while screens are opened and operated through TestSupport
 * helpers. Every network result is awaited with waitUntil because requests finish asynchronously.
 * The tests cover the list's paging and footer, the one-time and monthly forms, and saving a
 * remark and deleting on the details screen.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.braverex.dd.activity.RecordAccountActivity;
import com.braverex.dd.activity.RecordDetailsActivity;
import com.braverex.dd.activity.RecordOneAccountActivity;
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

import java.io.IOException;
import java.time.Duration;

/** The account book list, a new record, and a record's details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AccountBookTest {
    /**
     * Started fresh for each test, so the first record added in a test has id 1.
     */
    private StubServer server;
    private Application app;
    /**
     * The session cookie from logIn, sent with direct server calls so they act as the same user as
     * the app.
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
    public void listShowsTotalLoadsMoreAndOpensRecord() throws IOException {
        // Amounts are i + ".5", so P1 is 1.5 and P25 is 25.5; their total of 325 + 12.5 = 337.5 is
        // what the header must show.
        for (int i = 1; i <= 25; i++) addRecord("P" + i, i + ".5"); // newest first: P25 .. P6, then P5 .. P1
        RecordAccountActivity account = Robolectric.setupActivity(RecordAccountActivity.class);
        RecyclerView list = list(account);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 22); // header, 20 rows, footer
        // Row 0 is the header, showing the total of all 25 records, not only the first page.
        assertEquals("337.50", text(row(list, 0), R.id.tv_money));
        scrollToEnd(list);
        // Lets delayed main-thread work from the scroll run before waiting for the second page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The second page adds the remaining 5 rows: 22 + 5 = 27.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 27);
        scrollToEnd(list);
        // Rows 1 to 20 hold P25 to P6, so position 21, the first row of the second page, is P5
        // with 5.50元.
        assertEquals("P5 5.50元", text(row(list, 21), R.id.tv_name) + " " + text(row(list, 21), R.id.tv_money));
        row(list, 21).performClick();
        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(RecordDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The record id is passed, not the list position: P5 was the fifth record added, so its id
        // is 5.
        assertEquals(5, next.getIntExtra("id", 0));
    }

    @Test
    public void listFooterFollowsFirstPageSize() throws IOException {
        for (int i = 1; i <= 3; i++) addRecord("P" + i, "100");
        ActivityController<RecordAccountActivity> account = Robolectric.buildActivity(RecordAccountActivity.class).setup();
        RecyclerView list = list(account.get());
        // Load more is off when the first page is this short.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 4); // under 7 rows: header and rows, no footer
        assertFalse(((CustomRefreshView) find(account.get(), R.id.refresh_view)).getLoadMoreEnable());

        for (int i = 4; i <= 8; i++) addRecord("P" + i, "100");
        // Pausing and resuming makes the screen reload the list from the first page.
        account.pause().resume();
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 10); // 7 to 19 rows: the footer says no more
        scrollToEnd(list);
        // Position 9 is the footer, after the header and 8 rows.
        assertEquals(app.getString(R.string.not_more_data), text(row(list, 9), R.id.footer_text));

        // With 20 records the first page is full, so more may follow.
        for (int i = 9; i <= 20; i++) addRecord("P" + i, "100");
        account.pause().resume(); // a reload from code resets the footer as a pull does
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 22);
        scrollToEnd(list);
        // Row 21 is the footer after the header and 20 rows. It must be back in loading mode
        // rather than keeping the no-more-data text from the previous load.
        assertEquals("正在加载...", text(row(list, 21), R.id.footer_text));
    }

    @Test
    public void newOneTimeRecordIsCheckedAndSaved() throws IOException {
        ActivityController<RecordAccountActivity> account = Robolectric.buildActivity(RecordAccountActivity.class).setup();
        // The started intent is only recorded, so the form is opened from it by hand.
        click(account.get(), R.id.bt_sure);
        Intent next = shadowOf(account.get()).getNextStartedActivity();
        RecordOneAccountActivity form = open(RecordOneAccountActivity.class, next);
        // confirm returns the message shown; the name check comes before the date check.
        assertEquals("请填写个人或平台名称", confirm(form));
        type(form, R.id.et_plat_name, "花呗");
        type(form, R.id.et_one_time_money, "1200.5");
        assertEquals("请选择还款日期", confirm(form));
        click(form, R.id.rl_one_pay_time);
        // Zero-based picks: month index 2 is 3月 and day index 4 is 5日.
        pick("完成", 1, 2, 4); // 2018年 3月 5日
        // The date is shown without zero padding.
        assertEquals("2018-3-5", text(form, R.id.tv_one_pay_time));
        confirm(form);
        TestSupport.waitUntil(form::isFinishing);

        // The saved record keeps the typed amount, with type 0 and an empty remark.
        assertEquals("{\"platformName\":\"花呗\",\"money\":1200.5,\"repaymentDate\":\"2018-3-5\",\"repaymentType\":0,\"remark\":\"\"}",
                record(1).toString());
        account.pause().resume();
        // One row plus the header; too few rows for a footer.
        TestSupport.waitUntil(() -> list(account.get()).getAdapter().getItemCount() == 2);
    }

    @Test
    public void monthlyRecordSendsBareTermAndDay() throws IOException {
        RecordOneAccountActivity form = Robolectric.setupActivity(RecordOneAccountActivity.class);
        // radio2 switches the form to the monthly plan, showing its own section.
        click(form, R.id.radio2);
        assertEquals(View.VISIBLE, find(form, R.id.ll_month_pay).getVisibility());
        type(form, R.id.et_plat_name, "房贷");
        click(form, R.id.rl_month_loan_term);
        // Index 11 in the term column gives 12个月.
        pick("完成", 11);
        click(form, R.id.rl_month_give_term);
        // Indices 1, 0, 0 give 2018-1-1, using the same year column as the one-time date.
        pick("完成", 1, 0, 0);
        click(form, R.id.rl_month_pay_term);
        // Index 4 gives day 05.
        pick("完成", 4);
        assertEquals("12个月 2018-1-1 每月05日", text(form, R.id.tv_month_term) + " "
                + text(form, R.id.tv_month_give_time) + " " + text(form, R.id.tv_money_pay_time));
        type(form, R.id.et_month_pay_money, "500");
        confirm(form);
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
        // Type 0 is shown as 一次性还清, and the date is the one given to addRecord.
        assertEquals("借呗 一次性还清 2018-3-5", text(details, R.id.tv_title) + " "
                + text(details, R.id.tv_pay_type) + " " + text(details, R.id.tv_pay_time));
        // The spaces around the remark are removed before saving, as the next check shows.
        type(details, R.id.et_content, " 已还一半 ");
        confirm(details);
        TestSupport.waitUntil(details::isFinishing);
        assertEquals("已还一半", record(1).get("remark").getAsString());

        // Reopening loads from the server again, so the field shows the saved remark.
        RecordDetailsActivity again = details(1);
        assertEquals("已还一半", text(again, R.id.et_content));
        click(again, R.id.iv_delete);
        TestSupport.waitUntil(again::isFinishing);
        // After the delete, the first page of the list is empty.
        assertEquals(0, TestSupport.call(server, cookie, "account/list", "page", "1").getAsJsonArray("list").size());
    }

    // ---- helpers ----

    private void addRecord(String name, String money) throws IOException {
        // Posts directly to the server as a one-time record (type 0) dated 2018-3-5, without going
        // through the app's screens.
        TestSupport.call(server, cookie, "account/add", "platformName", name, "repaymentType", "0",
                "repaymentMoney", money, "repaymentDate", "2018-3-5");
    }

    private JsonObject record(int id) throws IOException {
        // Returns the "accountBook" object with keys platformName, money, repaymentDate,
        // repaymentType and remark.
        JsonObject data = TestSupport.call(server, cookie, "account/details", "accountBookId", String.valueOf(id));
        return data.getAsJsonObject("accountBook");
    }

    private RecordDetailsActivity details(int id) {
        Intent intent = new Intent(app, RecordDetailsActivity.class).putExtra("id", id);
        RecordDetailsActivity details = open(RecordDetailsActivity.class, intent);
        // Waits until the details have loaded. The check expects "1234.50", so it suits only
        // records made with that amount.
        TestSupport.waitUntil(() -> text(details, R.id.tv_money).equals("1234.50"));
        return details;
    }

    private static RecyclerView list(Activity activity) {
        // The list lives inside the refresh view rather than under an id of its own.
        return ((CustomRefreshView) find(activity, R.id.refresh_view)).getRecyclerView();
    }

    private static View row(RecyclerView list, int position) {
        // Only rows already laid out have a holder, which is why the tests scroll to the end
        // before reading the footer or later rows.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
