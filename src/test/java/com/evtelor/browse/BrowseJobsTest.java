/*
 * Exercises the home, video and discover tabs of the main screen against the test server, along
 * with the screens their rows open: column lists, topics, short videos and the special web page.
 * Tests start from main(), which waits for the home feed. They lay rows out with row() so their
 * view holders exist, tap into them, and read the intent each tap started through next or
 * nextClass. When the target screen's own content matters, that screen is then built from the
 * intent. bannerPage and find reach into the cycling banner pager, while call and reflection
 * invoke the web page's JavaScript bridge methods directly. resetApp clears the shared application
 * fields and the local database before each test so no state carries from one test to the next.
 */
package com.evtelor.browse;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.ServerTestBase;
import com.evtelor.activity.AdActivity;
import com.evtelor.activity.LoadingActivity;
import com.evtelor.activity.LoginActivity;
import com.evtelor.activity.MainTabActivity;
import com.evtelor.activity.MoreActivity;
import com.evtelor.activity.SearchActivity;
import com.evtelor.activity.SmallVideoActivity;
import com.evtelor.activity.SpecialWebActivity;
import com.evtelor.activity.TopicActivity;
import com.evtelor.activity.VideoDetailActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.common.RecyclerViewStateUtils;
import com.evtelor.db.DBManager;
import com.evtelor.db.VideoRecord;
import com.evtelor.fragment.FragmentFound;
import com.evtelor.fragment.FragmentHomePage;
import com.evtelor.view.DialogNetTips;
import com.evtelor.view.LoadingFooter;
import com.zaltatia.playerinterface.MoviePlayerGLActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static com.evtelor.start.StartJobsTest.advance;
import static com.evtelor.start.StartJobsTest.showing;
import static com.evtelor.start.StartJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs B1-B11: the home, video and discover tabs and the screens they open. */
public class BrowseJobsTest extends ServerTestBase {

    @Before
    public void resetApp() {
        // These static fields on MyApplication outlive a single test, so they are reset together
        // with the database; b5 then starts from an empty record table.
        MyApplication.update = null;
        MyApplication.showAction = false;
        DBManager.clear();
    }

    /** The main tabs as LoadingActivity opens them, with the home feed loaded. */
    static MainTabActivity main() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        final RecyclerView list = home(main).listview;
        // Six rows make up the home feed: banner, specials, then column rows, with b1 reading rows
        // 0, 1, 2 and 5.
        waitFor("home feed", count(list, 6));
        return main;
    }

    static FragmentHomePage home(MainTabActivity main) {
        // The home fragment is the first in the manager; b7 takes the discover fragment at index
        // 2.
        return (FragmentHomePage) main.getSupportFragmentManager().getFragments().get(0);
    }

    static Callable<Boolean> count(final RecyclerView list, final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // The adapter can be null before the first reply, so it is checked first. Using >=
                // lets a list that has already grown past n still pass.
                return list.getAdapter() != null && list.getAdapter().getItemCount() >= n;
            }
        };
    }

    /** The row at pos, scrolled into view and laid out. */
    static View row(RecyclerView list, int pos) {
        // Scrolling alone does not create view holders. The list is measured and laid out at a
        // fixed 320x470 so findViewHolderForAdapterPosition returns a holder for pos instead of
        // null.
        list.scrollToPosition(pos);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Intent next(Activity a) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // started screen in order.
        return shadowOf(a).getNextStartedActivity();
    }

    static String nextClass(Activity a) {
        return next(a).getComponent().getClassName();
    }

    /** The banner page showing picture n (pager position n + 1: the cycling pager wraps at both ends). */
    static View bannerPage(View bannerRow, int n) throws Exception {
        ViewPager pager = (ViewPager) find(bannerRow, ViewPager.class);
        // Jumping without smooth scrolling lets the pager populate the pages around n + 1 at once.
        pager.setCurrentItem(n + 1, false);
        // ViewPager children are not kept in adapter order, so each child's LayoutParams.position
        // field is read by reflection to find the one at n + 1.
        Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
        position.setAccessible(true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (position.getInt(child.getLayoutParams()) == n + 1) return child;
        }
        throw new AssertionError("no banner page " + n);
    }

    static View find(View v, Class<?> cls) {
        // The search is depth-first and returns the first match in child order, or null when there
        // is none.
        if (cls.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), cls);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void b1_homeFeedShowsBannerSpecialsAndColumnsAndRefreshes() {
        MainTabActivity main = main();
        RecyclerView list = home(main).listview;
        ViewPager banner = (ViewPager) find(row(list, 0), ViewPager.class);
        // Three pictures plus the two wrap pages the cycling pager adds around them.
        assertEquals(3 + 2, banner.getAdapter().getCount());
        View specials = row(list, 1);
        assertEquals("深海", text(specials, R.id.firsttext));
        assertEquals("全景频道", text(specials, R.id.fivetext));
        View column = row(list, 2);
        assertEquals("热播推荐", text(column, R.id.title));
        assertEquals(4, ((RecyclerView) column.findViewById(R.id.grid)).getAdapter().getItemCount());
        View documentary = row(list, 5);
        assertEquals("纪录片", text(documentary, R.id.title));
        assertEquals(View.VISIBLE, documentary.findViewById(R.id.one).getVisibility());
        assertEquals("深海奇观", text(documentary, R.id.firsttitle));
        // A refresh must install a new adapter that again holds six rows; comparing by identity
        // shows the feed was rebuilt, not left as it was.
        RecyclerView.Adapter before = list.getAdapter();
        home(main).onRefresh();
        waitFor("refreshed feed", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != before && list.getAdapter().getItemCount() == 6;
            }
        });
    }

    @Test
    public void b2_changeBatchRebindsTheColumn() {
        MainTabActivity main = main();
        final View column = row(home(main).listview, 2);
        column.findViewById(R.id.change).performClick();
        waitFor("next batch", new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView grid = (RecyclerView) column.findViewById(R.id.grid);
                // The grid is measured and laid out on each poll, otherwise it never gets children
                // and the title could not be read.
                grid.measure(0, 0);
                grid.layout(0, 0, 320, 1000);
                return grid.getChildCount() > 0 && text(grid.getChildAt(0), R.id.firsttitle).equals("城市夜跑");
            }
        });
        // The new batch still fills four cells.
        assertEquals(4, ((RecyclerView) column.findViewById(R.id.grid)).getAdapter().getItemCount());
    }

    @Test
    public void b3_columnMoreListsItsVideosAndLoadsMore() {
        MainTabActivity main = main();
        row(home(main).listview, 2).findViewById(R.id.title).performClick();
        Intent intent = next(main);
        // The column's id travels to MoreActivity as col_id.
        assertEquals(11, intent.getIntExtra("col_id", 0));
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
        assertEquals("热播推荐", text(more.getWindow().getDecorView(), R.id.title));
        final RecyclerView list = (RecyclerView) more.findViewById(R.id.videolist);
        waitFor("first page", count(list, 20));
        // After the first page of 20 the footer is idle, ready to load more.
        assertEquals(LoadingFooter.State.Normal, RecyclerViewStateUtils.getFooterViewState(list));
        // Page 2 (the column's 21st video) arrives at the end of page 1; counts include the footer row.
        list.scrollBy(0, 100000);
        // 22 adapter items means 21 videos plus the footer row.
        waitFor("second page", count(list, 21 + 1));
        list.scrollBy(0, 100000);
        // The second scroll finds nothing more, so the footer switches to its end state and the
        // count stays at 22.
        waitFor("the end", new Callable<Boolean>() {
            public Boolean call() {
                return RecyclerViewStateUtils.getFooterViewState(list) == LoadingFooter.State.TheEnd;
            }
        });
        assertEquals(21 + 1, list.getAdapter().getItemCount());
        // Row 20 is the 21st video, the one that arrived on page 2.
        assertEquals("热播短片15", text(row(list, 20), R.id.title));
    }

    @Test
    public void b4_bannerAndSpecialTapsOpenByType() throws Exception {
        MainTabActivity main = main();
        RecyclerView list = home(main).listview;
        tap(bannerPage(row(list, 0), 0));
        Intent detail = next(main);
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Banner picture 0 opens the detail screen for content 1001.
        assertEquals(1001, detail.getIntExtra("cont_id", 0));
        tap(bannerPage(row(list, 0), 1));
        assertEquals(SpecialWebActivity.class.getName(), nextClass(main));
        View specials = row(list, 1);
        // Each special image is paired with the screen its tap should open; secondimg is not
        // checked here.
        int[] ids = {R.id.firstimg, R.id.threeimg, R.id.fourimg, R.id.fiveimg};
        Class<?>[] opens = {VideoDetailActivity.class, AdActivity.class, TopicActivity.class, TopicActivity.class};
        for (int i = 0; i < ids.length; i++) {
            specials.findViewById(ids[i]).performClick();
            assertEquals(opens[i].getName(), nextClass(main));
        }
    }

    @Test
    public void b5_continueWatchingBarPlaysTheLastRecordAfterMobileConfirm() {
        VideoRecord record = new VideoRecord();
        record.setTitle("星际远航");
        record.setPlayurl("http://media.example/v/1001.mp4");
        record.setIs3d("3D");
        record.setPicurl("http://img.example/poster/1001_big.jpg");
        // The record is stored before the main screen is built, so the continue-watching bar has
        // something to show.
        DBManager.insertVideoRecord(RuntimeEnvironment.getApplication(), record);
        MainTabActivity main = main();
        advance(600);
        View bar = main.findViewById(R.id.goonplay);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("继续观看：星际远航", text(bar, R.id.lastplay));
        bar.findViewById(R.id.lastplay).performClick();
        // The tap first raises DialogNetTips, and the player is started only after its send button
        // confirms.
        showing(DialogNetTips.class).findViewById(R.id.send).performClick();
        Intent play = next(main);
        assertEquals(MoviePlayerGLActivity.class.getName(), play.getComponent().getClassName());
    }

    @Test
    public void b6_videoTabShowsAColumnPagePerTab() {
        ViewPager pager = videoTabs(main());
        final RecyclerView page = (RecyclerView) pager.findViewById(R.id.listview);
        waitFor("first video page", count(page, 2));
        // Tab 3 is the fourth of the four column tabs; its page loads its own list, which is
        // awaited separately.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView series = (RecyclerView) pager.getChildAt(3).findViewById(R.id.listview);
        waitFor("series page", count(series, 2));
        // Row 1 of the series page is a column row whose first cell holds a titled video.
        View hot = row(series, 1);
        assertEquals("热门剧集", text(hot, R.id.title));
        assertEquals(View.VISIBLE, hot.findViewById(R.id.one).getVisibility());
        assertEquals("江湖少年", text(hot, R.id.firsttitle));
    }

    @Test
    public void b6_videoTabPagesComeBackWhenTheScreenIsRecreated() {
        ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup();
        waitFor("first video page", count((RecyclerView) videoTabs(c.get()).findViewById(R.id.listview), 2));
        // recreate destroys and rebuilds the activity, and c.get() then returns the new instance.
        // videoTabs opens the tab again on it, so the second wait proves its pages refill after
        // recreation.
        c.recreate();

        waitFor("first video page again", count((RecyclerView) videoTabs(c.get()).findViewById(R.id.listview), 2));
    }

    /** The Video tab, opened and showing its column tabs. */
    static ViewPager videoTabs(MainTabActivity main) {
        main.findViewById(R.id.tab_video).performClick();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.fragment_vp);
        waitFor("video tabs", new Callable<Boolean>() {
            public Boolean call() {
                // Four column tabs are expected, matching the page index used in b6.
                return pager.getAdapter() != null && pager.getAdapter().getCount() == 4;
            }
        });
        return pager;
    }

    @Test
    public void b7_discoverShortVideosOpenSmallVideoList() {
        MainTabActivity main = main();
        main.findViewById(R.id.tab_found).performClick();
        FragmentFound found = (FragmentFound) main.getSupportFragmentManager().getFragments().get(2);
        final RecyclerView list = (RecyclerView) found.getView().findViewById(R.id.listview);
        waitFor("discover feed", count(list, 3));
        row(list, 1).findViewById(R.id.firstimg).performClick();
        Intent intent = next(main);
        // The short-video row opens SmallVideoActivity for column 32.
        assertEquals(32, intent.getIntExtra("col_id", 0));
        SmallVideoActivity small = Robolectric.buildActivity(SmallVideoActivity.class, intent).setup().get();
        RecyclerView videos = (RecyclerView) small.findViewById(R.id.listview);
        // Seven items is an early threshold: rows 0 and 3 are date headers, with videos listed
        // under them.
        waitFor("short videos under their dates", count(videos, 4 + 3));
        assertEquals("#今日推荐", text(row(videos, 0), R.id.title));
        assertEquals("#05月11日", text(row(videos, 3), R.id.title));

        // Page 1: 20 videos under 19 date headers. A refresh replaces it; page 2 adds one video
        // under its header. Counts include the footer row.
        waitFor("page 1", count(videos, 39 + 1));
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) small.findViewById(R.id.swipe_container);
        // Refreshing is set by hand before onRefresh, so its later return to false marks the end
        // of the refresh. The exact count of 40 then shows page 1 was replaced rather than
        // appended.
        swipe.setRefreshing(true);
        small.onRefresh();
        waitFor("the refresh", new Callable<Boolean>() {
            public Boolean call() {
                return !swipe.isRefreshing();
            }
        });
        assertEquals(39 + 1, videos.getAdapter().getItemCount());
        videos.scrollBy(0, 100000);
        // Page 2 adds one header and one video, so 41 rows plus the footer.
        waitFor("page 2", count(videos, 41 + 1));
    }

    @Test
    public void b8_topicsListSpecialVideosOrAColumn() {
        MainTabActivity main = main();
        View specials = row(home(main).listview, 1);
        // fourimg opens a topic listing special videos, and fiveimg one listing a column, as b4
        // showed.
        specials.findViewById(R.id.fourimg).performClick();
        TopicActivity ids = Robolectric.buildActivity(TopicActivity.class, next(main)).setup().get();
        assertEquals("精选合集", text(ids.getWindow().getDecorView(), R.id.title));
        waitFor("special videos", count((RecyclerView) ids.findViewById(R.id.videolist), 3));
        advance(1000);
        specials.findViewById(R.id.fiveimg).performClick();
        TopicActivity column = Robolectric.buildActivity(TopicActivity.class, next(main)).setup().get();
        waitFor("column videos", count((RecyclerView) column.findViewById(R.id.videolist), 3));
    }

    @Test
    public void b10_specialWebPageCarriesTheUserAndAnswersItsBridges() throws Exception {
        SpecialWebActivity web = specialWeb();
        WebView view = (WebView) web.findViewById(R.id.webView);
        String url = shadowOf(view).getLastLoadedUrl();
        // The page URL must carry the IMEI, User and pwd query values.
        assertTrue(url, url.startsWith("http://web.example/special/summer.html?IMEI=") && url.contains("&User=") && url.contains("&pwd="));
        call(shadowOf(view).getJavascriptInterface("app_login"), "gotoAppLogin");
        // gotoAppLogin opens the login screen for a result, so it is read from the
        // started-for-result record.
        assertEquals(LoginActivity.class.getName(), shadowOf(web).getNextStartedActivityForResult().intent.getComponent().getClassName());
        Object mjs = shadowOf(view).getJavascriptInterface("mjs");
        Method installed = mjs.getClass().getDeclaredMethod("isAvilible", String.class);
        installed.setAccessible(true);
        // isAvilible answers the page by loading a javascript: URL, which becomes the WebView's
        // last loaded URL once the looper runs.
        installed.invoke(mjs, "com.evtelor");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:ResCompleted('存在','2','null')", shadowOf(view).getLastLoadedUrl());
        // openuva starts the app's LoadingActivity.
        call(mjs, "openuva");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoadingActivity.class.getName(), nextClass(web));
    }

    @Test
    public void b11_shareFromThePageReloadsItWithShareSuccess() throws Exception {
        SpecialWebActivity web = specialWeb();
        WebView view = (WebView) web.findViewById(R.id.webView);
        String url = shadowOf(view).getLastLoadedUrl();
        Object mjs = shadowOf(view).getJavascriptInterface("mjs");
        Method share = mjs.getClass().getDeclaredMethod("shareweixin", String.class, String.class, String.class, String.class);
        share.setAccessible(true);
        // Sina goes through the share SDK, QQ through Tencent's.
        for (String platform : new String[] {"SINA", "QQ"}) {
            // The page is loaded again each round, so the only change the share can make is the
            // appended shareSuccess flag.
            view.loadUrl(url);
            share.invoke(mjs, "http://web.example/special/summer.html", "http://img.example/special/111.png", "夏日专题", "1");
            shadowOf(Looper.getMainLooper()).idle();
            ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            // The share board lists four platforms, and the item at the platform's index is
            // clicked.
            assertEquals("[WEIXIN, WEIXIN_CIRCLE, SINA, QQ]", Arrays.toString(board.getItems()));
            board.clickOnItem(Arrays.asList(board.getItems()).indexOf(platform));
            advance(600);
            // The platform is the assertion message, so a failure names the round that broke.
            assertEquals(platform, url + "&shareSuccess=1", shadowOf(view).getLastLoadedUrl());
        }
    }

    /** The home banner's special page (type 4). */
    static SpecialWebActivity specialWeb() throws Exception {
        MainTabActivity main = main();
        // Banner picture 1 is the special page; its intent is used to build SpecialWebActivity.
        tap(bannerPage(row(home(main).listview, 0), 1));
        return Robolectric.buildActivity(SpecialWebActivity.class, next(main)).setup().get();
    }

    static void call(Object bridge, String method) throws Exception {
        // Only methods declared on the bridge's own class are found, and each must take no
        // arguments. setAccessible allows the call even when the class or method is not public.
        Method m = bridge.getClass().getDeclaredMethod(method);
        m.setAccessible(true);
        m.invoke(bridge);
    }
}
