/*
 * Drives MainActivity's home, loan and mine tabs and its location title against a StubServer
 * started and stopped around each test. launchMain builds the activity and waits until the home
 * list holds platforms. showRow then scrolls a position into view and lets layout run so its row
 * view exists, and the local click idles the main looper after each tap. Expected counts include
 * header, rows and footer together, so changing either fixed item shifts every number. Tests call
 * TestSupport.logIn mid-test, and until then gated entries must open the first login screen.
 */
package com.braverex.dd;

import static com.braverex.dd.TestSupport.next;
import static com.braverex.dd.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.braverex.dd.activity.BrowseRecordingActivity;
import com.braverex.dd.activity.HelpingActivity;
import com.braverex.dd.activity.LoanDetailsActivity;
import com.braverex.dd.activity.PrivateOrderActivity;
import com.braverex.dd.activity.RecommentActivity;
import com.braverex.dd.activity.RecordAccountActivity;
import com.braverex.dd.activity.SettingActivity;
import com.braverex.dd.activity.login.LoginOneActivity;
import com.braverex.dd.fragment.HomeFragment;
import com.braverex.dd.fragment.LoanFragment;
import com.braverex.dd.server.StubServer;
import com.example.refreshview.CustomRefreshView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The home, loan and mine tabs and the city in MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainTabsTest {

    private Application app;
    private StubServer server;
    /**
     * Kept so tests can pause, resume or destroy the activity launchMain built.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity launchMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recyclerview);
        // More than two items means platform rows arrived, not only the header and footer.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() > 2);
        return controller.get();
    }

    /** Scrolls the list so that the position is on screen and lays it out. */
    private View showRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // A short idle lets the scroll's layout pass run, so the holder at the position exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Throws a NullPointerException if the row was not laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the tap runs posted work, such as a tab switch, before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeTabShowsFirstPageAndRowsAndHeaderNeedLogin() throws IOException {
        MainActivity main = launchMain();
        RecyclerView list = main.findViewById(R.id.recyclerview);
        assertEquals(22, list.getAdapter().getItemCount()); // header + 20 platforms + footer
        View header = showRow(list, 0);
        TextSwitcher ticker = header.findViewById(R.id.tv_scroll);
        // The ticker shows a loan success line from the slide list.
        assertTrue(((TextView) ticker.getCurrentView()).getText().toString().contains("成功下款"));
        assertEquals(View.VISIBLE, header.findViewById(R.id.ll_not_recomment).getVisibility());
        View row = showRow(list, 1);
        // Row 1 is the first platform, id 1.
        assertEquals("青禾速借", text(row, R.id.tv_name));
        // Three tag views are built for this platform.
        assertEquals(3, ((ViewGroup) row.findViewById(R.id.rl_tag_container)).getChildCount());
        View footer = showRow(list, 21);
        assertEquals(3, ((ViewGroup) footer.findViewById(R.id.ll_container)).getChildCount()); // banner dots
        // isShown also needs every parent visible, so the footer's card sits in a shown layout.
        assertTrue(footer.findViewById(R.id.iv_card_one).isShown());

        // Logged out, both a row and the header button lead to the first login screen.
        showRow(list, 1).performClick();
        next(LoginOneActivity.class);
        showRow(list, 0).findViewById(R.id.bt_lu_money).performClick();
        next(LoginOneActivity.class);

        // After TestSupport.logIn the same taps open the real screens without the list being
        // reloaded.
        TestSupport.logIn(server, "13800138000");
        showRow(list, 2).performClick();
        // Row 2 carries platform id 2; peek keeps the intent for next, which checks its class.
        assertEquals(2, shadowOf(app).peekNextStartedActivity().getIntExtra("id", 0));
        next(LoanDetailsActivity.class);
        showRow(list, 0).findViewById(R.id.bt_lu_money).performClick();
        next(RecommentActivity.class);
    }

    private RecyclerView showLoanTab(MainActivity main) {
        click(main, R.id.rb_loan);
        RecyclerView list = ((CustomRefreshView) main.findViewById(R.id.refresh_view)).getRecyclerView();
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 22); // header + 20 platforms + load-more footer
        return list;
    }

    /** Scrolls to the end of the list, which asks for the next page half a second later. */
    private void scrollToEnd(RecyclerView list) {
        // The last position is the load-more footer.
        showRow(list, list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void loanTabPagesPlatformsAndRecommendNeedsLogin() throws IOException {
        RecyclerView list = showLoanTab(launchMain());
        scrollToEnd(list);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 27); // page 2 adds the last 5
        // Position 25 is the last platform, just before the footer.
        assertEquals("木棉贷", text(showRow(list, 25), R.id.tv_name));
        scrollToEnd(list); // page 3 is empty
        // An empty page turns the footer into the end-of-list text from R.string.loan_bottom.
        TestSupport.waitUntil(() -> app.getString(R.string.loan_bottom).equals(text(showRow(list, 26), R.id.footer_text)));

        // The loan header's recommend button is gated like the home one.
        showRow(list, 0).findViewById(R.id.bt_recomment).performClick();
        next(LoginOneActivity.class);
        TestSupport.logIn(server, "13800138000");
        showRow(list, 0).findViewById(R.id.bt_recomment).performClick();
        next(RecommentActivity.class);
    }

    @Test
    public void loanTabFailedLoadMoreKeepsListUntilRefreshSucceeds() throws IOException {
        MainActivity main = launchMain();
        RecyclerView list = showLoanTab(main);
        // With the server stopped, the next page request fails.
        server.stop();
        scrollToEnd(list);
        // The failure shows as a toast.
        TestSupport.waitUntil(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(21, list.getAdapter().getItemCount()); // the 20 rows stay, load-more is off

        // The field is reassigned so tearDown stops the new server.
        server = TestSupport.startServer();
        ((CustomRefreshView) main.findViewById(R.id.refresh_view)).onRefresh(); // pull to refresh
        // Refresh restores the first page with its footer, and paging works again.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 22);
        scrollToEnd(list);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 27);
    }

    /** A first page without ticker slides or banners still shows its header and footer on both tabs. */
    @Test
    public void firstPageWithoutSlidesOrBannersStillShows() {
        MainActivity main = launchMain();
        // A reply with empty platform, slide and banner lists, handed straight to each fragment's
        // onResponse under the first-page request id.
        String page = "{\"list\":[],\"slideList\":[],\"bannerList\":[]}";
        RecyclerView home = main.findViewById(R.id.recyclerview);
        tab(main, HomeFragment.class).onResponse(ApiConfig.firstPageApi.id, page);
        assertEquals(2, home.getAdapter().getItemCount()); // header and footer
        // Binding the header with no slides must not fail.
        showRow(home, 0);
        assertEquals(0, ((ViewGroup) showRow(home, 1).findViewById(R.id.ll_container)).getChildCount()); // no banner dots

        RecyclerView loan = showLoanTab(main);
        // With no rows the loan tab keeps only its header, with no footer.
        tab(main, LoanFragment.class).onResponse(ApiConfig.firstPageApi.id, page);
        assertEquals(1, loan.getAdapter().getItemCount()); // the header
        assertTrue(showRow(loan, 0).findViewById(R.id.bt_recomment).isShown());
    }

    /** The tickers and the banner of both tabs stop moving once the screen is closed. */
    @Test
    public void tickersAndBannerStopWithTheScreen() {
        MainActivity main = launchMain();
        RecyclerView home = main.findViewById(R.id.recyclerview);
        TextSwitcher ticker = showRow(home, 0).findViewById(R.id.tv_scroll);
        ViewPager banner = showRow(home, 21).findViewById(R.id.viewpager);
        // The views are captured before teardown and read afterwards.
        TextSwitcher loanTicker = showRow(showLoanTab(main), 0).findViewById(R.id.tv_scroll);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // what was already due
        // Child index and text together, so a switch to an identical line still counts as
        // movement.
        String shown = shown(ticker) + shown(loanTicker) + banner.getCurrentItem();
        // Eight more seconds in two-second steps must change nothing.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(shown, shown(ticker) + shown(loanTicker) + banner.getCurrentItem());
        }
    }

    private static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        // Fragments are matched by class in the activity's fragment manager; the first match is
        // returned.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) if (type.isInstance(tab)) return type.cast(tab);
        // A missing fragment fails the test with its class name.
        throw new AssertionError(type.getName());
    }

    /** The line the ticker shows, and which of its two lines that is. */
    private static String shown(TextSwitcher ticker) {
        return ticker.getDisplayedChild() + ((TextView) ticker.getCurrentView()).getText().toString();
    }

    @Test
    public void mineTabShowsLoginOrMaskedPhoneAndGatesEntries() throws IOException {
        MainActivity main = launchMain();
        click(main, R.id.rb_mine);
        // Logged out, the login image shows and the phone line is gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_phone).getVisibility());
        click(main, R.id.iv_login);
        next(LoginOneActivity.class);
        // The private order entry is the one not gated by login.
        click(main, R.id.tv_private);
        next(PrivateOrderActivity.class);
        // Each of these opens the first login screen while logged out.
        int[] gated = {R.id.tv_net_dai_recording, R.id.tv_browse_recording, R.id.tv_helping, R.id.tv_setting};
        for (int id : gated) {
            click(main, id);
            next(LoginOneActivity.class);
        }

        TestSupport.logIn(server, "13800138000");
        controller.pause().resume(); // back from the login screens
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.iv_login).getVisibility());
        assertEquals("1380****8000", text(main.getWindow().getDecorView(), R.id.tv_phone));
        Class<?>[] screens = {RecordAccountActivity.class, BrowseRecordingActivity.class, HelpingActivity.class, SettingActivity.class};
        // gated and screens are matched by index, so their orders must agree.
        for (int i = 0; i < gated.length; i++) {
            click(main, gated[i]);
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** The device's geocoder: knows one place, Shenzhen at 22.54,114.06. */
    @Implements(Geocoder.class)
    public static class ShenzhenGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Exact double comparison: only the coordinates set in the test match, any other place
            // gives an empty list, and maxResults is ignored.
            if (latitude != 22.54 || longitude != 114.06) return Collections.emptyList();
            Address address = new Address(Locale.CHINA);
            address.setLocality("深圳市");
            // Only the locality is set; the tabs show it as the city.
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = ShenzhenGeocoder.class)
    public void cityOfLastKnownLocationShowsInHomeAndLoanTitles() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled and given a last known location, so a last-known-location
        // lookup on GPS returns this one.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(114.06);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MainActivity main = launchMain();
        int titles = 0;
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof HomeFragment || tab instanceof LoanFragment) {
                assertEquals("深圳市", text(tab.getView(), R.id.tv_location));
                titles++;
            }
        }
        // Two matches confirm that neither tab fragment was missing.
        assertEquals(2, titles);
    }
}
