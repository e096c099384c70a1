/*
 * Drives the search screen in Robolectric on top of ServerTestBase. open() reaches SearchActivity
 * through the home tab's search region and waits for the hot list. search() types a term and fires
 * the keyboard's search action, and searchAll() repeats that for several terms, waiting for the
 * result view and tapping cancel between them. shows() and chips() give the polled condition and
 * the history snapshot that the tests assert on. resetApp clears MyApplication's static flags, the
 * database and the cache before each test, so history never carries over from one test to the
 * next.
 */
package com.evtelor.browse;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.ServerTestBase;
import com.evtelor.activity.MainTabActivity;
import com.evtelor.activity.SearchActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.common.ACache;
import com.evtelor.db.DBManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.evtelor.browse.BrowseJobsTest.count;
import static com.evtelor.browse.BrowseJobsTest.home;
import static com.evtelor.browse.BrowseJobsTest.main;
import static com.evtelor.browse.BrowseJobsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job B9 (search) and the search history's rules: newest first, at most 6, delete one or all. */
@Config(shadows = SearchJobsTest.TypingInputMethodManager.class)
public class SearchJobsTest extends ServerTestBase {

    /** Robolectric's isActive() is always false; on a device it is true while the keyboard serves a view. */
    @Implements(InputMethodManager.class)
    public static class TypingInputMethodManager extends ShadowInputMethodManager {
        @Implementation
        @Override
        protected boolean isActive() {
            // isSoftInputVisible() turns true once search() has called showSoftInput, so the
            // activity sees an active keyboard while the search action runs.
            return isSoftInputVisible();
        }
    }

    @Before
    public void resetApp() {
        MyApplication.update = null;
        MyApplication.showAction = false;
        // History is read back from ACache, not the database, so both stores are emptied.
        DBManager.clear();
        MyApplication.deleteall(ACache.get(RuntimeEnvironment.getApplication()));
    }

    /** Searches each term in turn, going back to the start view after each result. */
    static void searchAll(final SearchActivity s, String... terms) {
        for (String term : terms) {
            search(s, term);
            // The wait is labelled with the term, so a timeout names the term whose result never
            // appeared.
            waitFor(term, new Callable<Boolean>() {
                public Boolean call() {
                    return s.findViewById(R.id.result).getVisibility() == View.VISIBLE;
                }
            });
            // Cancel returns to the start view, where the history chips are, before the next term
            // is typed.
            s.findViewById(R.id.cancel).performClick();
        }
    }

    /** SearchActivity as the home tab's search bar opens it, with its hot list loaded. */
    static SearchActivity open() {
        MainTabActivity main = main();
        home(main).getView().findViewById(R.id.search_region).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next(main)).setup().get();
        // Returning only once the list holds 10 items keeps the tests from racing the hot-list
        // load.
        waitFor("hot list", count((RecyclerView) search.findViewById(R.id.list), 10));
        return search;
    }

    /** Types term and presses the keyboard's search key. */
    static void search(SearchActivity s, String term) {
        EditText box = (EditText) s.findViewById(R.id.search);
        // Focus plus showSoftInput make the shadowed isActive() report true for this box before
        // the action fires.
        box.requestFocus();
        ((InputMethodManager) s.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(box, 0);
        box.setText(term);
        // This calls the box's editor-action handling as if the keyboard's search key had been
        // pressed.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static Callable<Boolean> shows(final SearchActivity s, final int id, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                TextView v = (TextView) s.findViewById(id);
                // Both parts must hold: a hidden view with matching text, or a visible one with
                // other text, keeps waitFor polling.
                return v.getVisibility() == View.VISIBLE && v.getText().toString().equals(text);
            }
        };
    }

    static List<String> chips(SearchActivity s) {
        ViewGroup tags = (ViewGroup) s.findViewById(R.id.tag_layout);
        List<String> l = new ArrayList<String>();
        // Children are read in layout order, so the list shows the order the user sees.
        for (int i = 0; i < tags.getChildCount(); i++) {
            l.add(((TextView) tags.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return l;
    }

    @Test
    public void b9_searchShowsHitsPagesOnAndSuggestsWhenNothingMatches() {
        SearchActivity s = open();
        final RecyclerView results = (RecyclerView) s.findViewById(R.id.searchlistview);
        search(s, ",");
        // "," matches 12 items on the server. The first page holds 10 of them.
        waitFor("first page", shows(s, R.id.resultok, "已搜到12条相关内容"));
        assertEquals(10, results.getAdapter().getItemCount());
        // Scrolling 5000 pixels reaches the list's end, which loads the second page: 10 + 2 = 12
        // rows.
        results.scrollBy(0, 5000);
        waitFor("second page", count(results, 12));
        search(s, "不存在的片名");
        // The expected text is the view's own current text, so this really waits only for searchno
        // to become visible.
        waitFor("suggestions", shows(s, R.id.searchno, ((TextView) s.findViewById(R.id.searchno)).getText().toString()));
        waitFor("suggested videos", count(results, 10));
        assertEquals(View.VISIBLE, s.findViewById(R.id.see).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.resultok).getVisibility());
    }

    @Test
    public void searchHistoryKeepsTheSixNewestNewestFirst() {
        SearchActivity s = open();
        // Eight searches with "深海" repeated. The distinct terms by last use are 星际, 城市, 雪山, 云端,
        // 机甲, 森林, 深海, which is seven. Keeping the six newest drops 星际, and the repeat moves 深海 to
        // the front without duplicating it.
        searchAll(s, "星际", "深海", "城市", "雪山", "云端", "机甲", "森林", "深海");
        assertEquals(Arrays.asList("深海", "森林", "机甲", "云端", "雪山", "城市"), chips(s));
        // The cache keeps the same six in the opposite order, oldest first.
        assertEquals(Arrays.asList("城市", "雪山", "云端", "机甲", "森林", "深海"), MyApplication.getlistsearch(ACache.get(s)));
    }

    @Test
    public void searchHistoryDeletesOneChipThenAll() {
        SearchActivity s = open();
        searchAll(s, "星际", "深海", "城市");
        ViewGroup tags = (ViewGroup) s.findViewById(R.id.tag_layout);
        View middle = tags.getChildAt(1);
        // The long press shows the chip's delete icon, which the next click uses to remove 深海.
        middle.findViewById(R.id.text).performLongClick();
        middle.findViewById(R.id.delete_icon).performClick();
        assertEquals(Arrays.asList("城市", "星际"), chips(s));
        s.findViewById(R.id.clear).performClick();
        assertEquals(View.GONE, s.findViewById(R.id.hisregion).getVisibility());
        // After clearing, the cached list is null rather than empty.
        assertNull(MyApplication.getlistsearch(ACache.get(s)));
    }
}
