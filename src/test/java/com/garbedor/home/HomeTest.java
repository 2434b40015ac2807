/*
 * Covers the home tab's features on the main screen. The banner test gets the WebView's JavaScript
 * bridge through Robolectric and calls it as the bundled page does. It checks the downloaded
 * images, the two ways a click opens an advert, and the click counts kept in the stub store. Other
 * tests cover the shortcut targets, sign-in and its calendar, a refused second sign-in and a
 * failing one. The last test covers a calendar with no data or a failed load. AppServer.route
 * swaps an endpoint for one returning null to produce the failures.
 */
package com.garbedor.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Store.map;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import com.garbedor.activity.BannerAdvertisementActivity;
import com.garbedor.activity.ConnectActivity;
import com.garbedor.activity.LipeiActivity;
import com.garbedor.activity.MainActivity;
import com.garbedor.activity.MyFillListActivity;
import com.garbedor.activity.MySignActivity;
import com.garbedor.activity.NewsActivity;
import com.garbedor.activity.R;
import com.garbedor.activity.TczhActivity;
import com.garbedor.activity.WzcxActivity;
import com.garbedor.utils.MonthDateView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.garbedor.AppTestBase;

import stubserver.AppServer;
import stubserver.Store;

public class HomeTest extends AppTestBase {

    /** Calls the banner page's JavaScript bridge as the page would. */
    private static Object js(Object bridge, String method, String... args) throws Exception {
        // Looks up a declared method by name, with no parameters or one String depending on
        // whether args is empty. setAccessible lets it reach non-public methods too. The varargs
        // array is spread as the call's arguments, so an empty array calls the no-argument form.
        Method m = args.length == 0 ? bridge.getClass().getDeclaredMethod(method)
                : bridge.getClass().getDeclaredMethod(method, String.class);
        m.setAccessible(true);
        return m.invoke(bridge, (Object[]) args);
    }

    private static String month(Calendar c) {
        // Calendar.MONTH counts from zero, hence the +1: index 2 is written as month 3.
        return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月";
    }

    @Test
    public void bannerShowsDownloadedAdsAndAClickOpensItsPageAndCounts() throws Exception {
        MainActivity main = MainTest.startMain();
        WebView web = main.findViewById(R.id.webView);
        // Waits until the banner asset is loaded, so the bridge is registered before it is
        // fetched.
        waitFor("the banner page", () -> "file:///android_asset/html/banner.html".equals(shadowOf(web).getLastLoadedUrl()));
        Object bridge = shadowOf(web).getJavascriptInterface("AndroidWebView");
        String dir = Environment.getExternalStorageDirectory() + "/ShengDao/data/banner/";
        // Three adverts are saved as 0.jpg to 2.jpg, and the getter joins their paths with a comma
        // and a space.
        assertEquals(dir + "0.jpg, " + dir + "1.jpg, " + dir + "2.jpg", js(bridge, "getImagePath"));
        // 1.jpg holds the bytes the server serves as 2.png, so saved names follow list position,
        // not the server's file names.
        assertArrayEquals(AppServer.FILES.get("/upload/advert/2.png"), Files.readAllBytes(new File(dir + "1.jpg").toPath()));
        // The \A delimiter makes the Scanner return the whole asset as one token. The check ties
        // the bridge methods to the calls the page actually makes.
        String html = new Scanner(main.getAssets().open("html/banner.html"), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html.contains("AndroidWebView.getImagePath()") && html.contains("AndroidWebView.imageClick("));

        // Index 0 opens an external browser on the advert link. Index 1 opens the in-app advert
        // page with its title and URL.
        js(bridge, "imageClick", "0");
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.app-server.example/upload/advert/1.html", browser.getDataString());
        js(bridge, "imageClick", "1");
        BannerAdvertisementActivity page = next(main, BannerAdvertisementActivity.class);
        assertEquals("安全驾驶月活动", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("http://www.app-server.example/upload/advert/2.html",
                shadowOf((WebView) page.findViewById(R.id.adWebView)).getLastLoadedUrl());
        // Each click is reported to the server, which raises that advert's num to 1.
        waitFor("the clicks counted", () -> "1".equals(Store.first("adverts", "id", "1").get("num"))
                && "1".equals(Store.first("adverts", "id", "2").get("num")));
        // An empty index starts nothing.
        js(bridge, "imageClick", "");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void trafficCheckScreenShowsItsTitleAndGoesBack() {
        WzcxActivity wzcx = Robolectric.buildActivity(WzcxActivity.class).setup().get();
        assertEquals("违章查询", ((TextView) wzcx.findViewById(R.id.title)).getText().toString());
        wzcx.findViewById(R.id.backBtn).performClick();
        assertTrue(wzcx.isFinishing());
    }

    @Test
    public void shortcutsOpenTheirScreens() {
        MainActivity main = MainTest.startMain();
        // buttons and screens are paired by index. Only the first one, the dash cam, carries a
        // type extra.
        int[] buttons = {R.id.wifiBtn, R.id.newsBtn, R.id.dljyBtn, R.id.tczhBtn, R.id.wdjyBtn};
        Class<?>[] screens = {ConnectActivity.class, NewsActivity.class, LipeiActivity.class, TczhActivity.class,
                MyFillListActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            if (i == 0) {
                assertEquals("normal", intent.getStringExtra("type"));
            }
        }
        // This button opens no screen; it only toasts.
        main.findViewById(R.id.wzcxBtn).performClick();
        assertEquals("此功能暂未开通!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void signInMarksTodayInTheCalendar() {
        MainActivity main = MainTest.startMain();
        main.findViewById(R.id.signBtn).performClick();
        // Sign-in both toasts and starts the calendar. Peeking leaves the intent in place, so
        // next() can still take it.
        waitFor("the sign-in", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("签到成功!", ShadowToast.getTextOfLatestToast());
        MySignActivity sign = next(main, MySignActivity.class);
        MonthDateView calendar = sign.findViewById(R.id.mothView);
        // daysHasThingList is a private field of the calendar view, read by reflection. It stays
        // null until the signed days load.
        waitFor("the signed days", () -> ReflectionHelpers.getField(calendar, "daysHasThingList") != null);
        Calendar today = Calendar.getInstance();
        // After today's sign-in it holds just today's day of the month.
        assertEquals(Collections.singletonList(today.get(Calendar.DAY_OF_MONTH)),
                ReflectionHelpers.getField(calendar, "daysHasThingList"));
        TextView date = sign.findViewById(R.id.date_text);
        assertEquals(month(today), date.getText().toString());
        sign.findViewById(R.id.iv_left).performClick();
        Calendar other = Calendar.getInstance();
        other.set(Calendar.DAY_OF_MONTH, 1);
        other.add(Calendar.MONTH, -1);
        assertEquals(month(other), date.getText().toString());
        // One click left then two right move the header one month past today, matching other's −1
        // then +2. tv_today returns it to the current month.
        sign.findViewById(R.id.iv_right).performClick();
        sign.findViewById(R.id.iv_right).performClick();
        other.add(Calendar.MONTH, 2);
        assertEquals(month(other), date.getText().toString());
        sign.findViewById(R.id.tv_today).performClick();
        assertEquals(month(today), date.getText().toString());
    }

    @Test
    public void secondSignInTheSameDayIsRefused() {
        // A sign already stored for today makes the server refuse, and the table still holds only
        // that row.
        Store.insert("signs", map("uid", "1", "date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        MainActivity main = MainTest.startMain();
        main.findViewById(R.id.signBtn).performClick();
        waitFor("the answer", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("您已成功签到!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Store.table("signs").size());
    }

    @Test
    public void signInThatFailsSaysSo() {
        // With the sign-in endpoint returning null, the app shows the retry toast and starts
        // nothing.
        AppServer.route("/usersigndk.action", req -> null);
        MainActivity main = MainTest.startMain();
        main.findViewById(R.id.signBtn).performClick();
        waitFor("the failure", () -> "签到失败请重试!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void calendarWithoutSignInsMarksNothing() {
        loggedIn();
        MySignActivity sign = Robolectric.buildActivity(MySignActivity.class).setup().get();
        TextView date = sign.findViewById(R.id.date_text);
        waitFor("the month", () -> date.getText().length() > 0);
        assertEquals(month(Calendar.getInstance()), date.getText().toString());
        // With no signs stored the field stays null, although the month header is filled.
        assertNull(ReflectionHelpers.getField(sign.findViewById(R.id.mothView), "daysHasThingList"));

        // On a second, new screen, a failing view endpoint still fills the month header and toasts
        // the load failure.
        AppServer.route("/usersigndkview.action", req -> null);
        TextView failed = Robolectric.buildActivity(MySignActivity.class).setup().get().findViewById(R.id.date_text);
        waitFor("the month after a failed load", () -> failed.getText().length() > 0);
        assertEquals("加载失败，请重试!", ShadowToast.getTextOfLatestToast());
    }
}
