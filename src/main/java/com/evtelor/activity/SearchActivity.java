/*
 * Drives a search screen with two layouts. The start layout shows saved recent terms as chips and
 * a list fetched on create, sorted by play count. The result layout is filled page by page from a
 * search endpoint. Pressing the keyboard's search key or tapping a chip saves the term to the
 * cache-backed history and calls forwardClick, which sends one page request and picks the success
 * or failure layout through setMode when the reply arrives. The isSearching flag blocks
 * overlapping requests, and offset holds the next page number, so onLoadMore can continue the term
 * kept in lastWords.
 */
package com.evtelor.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evtelor.R;
import com.evtelor.adapter.HotAdapter;
import com.evtelor.adapter.SearchAdapter;
import com.evtelor.base.BaseActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.common.ACache;
import com.evtelor.common.CommonUtils;
import com.evtelor.common.L;
import com.evtelor.common.RecyclerViewStateUtils;
import com.evtelor.common.SharedPreferencesUtils;
import com.evtelor.entity.Hot;
import com.evtelor.okhttp.OkHttpUtils;
import com.evtelor.view.DividerLine;
import com.evtelor.view.Flowlayout;
import com.evtelor.view.LoadingFooter;
import com.evtelor.view.WrapContentLinearLayoutManager;
import com.norsaren.utils.EncryptUtils;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import superlibrary.recycleview.SuperRecyclerView;

/**
 * Handles clicks and the result list's load-more and refresh events; the UI callbacks and the
 * network callbacks share all state through the fields below.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, SuperRecyclerView.LoadingListener {
    private View first, result, hisregion, hot;
    private EditText search;
    private ImageView clear, delete;
    private TextView cancel, resultok, searchno, wesee, see;
    private ArrayList<String> recentList;
    private ArrayList<Hot> hotList, searchList;
    private Flowlayout tag_layout;
    private HotAdapter hotAdapter;
    private RecyclerView list;
    private SearchAdapter searchAdapter;
    private LinearLayoutManager hotlinearLayoutManager;
    private SuperRecyclerView searchlistview;
    WrapContentLinearLayoutManager searchlinearLayoutManager;
    /**
     * Current layout, kept by setMode; back and cancel read it to decide whether to close the
     * screen or return to the start layout.
     */
    private SearcheMode mode; // 布局模式
    /**
     * True while a search request is in flight; set in forwardClick and cleared in onError or at
     * the end of onResponse, so any request started before then is dropped.
     */
    private boolean isSearching = false;
    /**
     * Page number of the next request, starting at 1, not an item offset; it is sent as the offset
     * parameter and rises by one after each successful type 1 page, e.g. from 1 to 2 once the
     * first page arrives.
     */
    private int offset = 1;
    /**
     * Sent with each search; onLoadMore also compares the last page's size against it to detect
     * the final page.
     */
    private int pageSize = 10;
    /**
     * Term of the last parsed reply, reused by onLoadMore to request the following page.
     */
    public String lastWords;
    /**
     * Result count from the last reply; it must be positive for the success layout and is shown in
     * the result header.
     */
    public int total;
    public boolean firstfocus = true;
    /**
     * Kind of the last reply: 1 with a positive total shows results, 2 shows the failure layout
     * with up to ten items from the reply.
     */
    public int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
        // Runs after initView because the reply callback writes into hotAdapter, which initView
        // creates.
        loadData();
    }

    private void loadData() {
        loadHot();
    }

    /**
     * Requests up to 20 items from offset 0, sorted by playsSum descending, with empty column and
     * tag filters, then decrypts the reply's data field and parses it into hotList.
     */
    private void loadHot() {
        StringBuilder params = new StringBuilder();
        params.append("&col_id=").append("")
                .append("&type=").append(1)
                .append("&username=").append(MyApplication.getUserName(this))
                .append("&offset=").append(0) // 分页参数
                .append("&pageSize=").append(20) // 分页参数
                .append("&tagValue=").append("")
                .append("&sortName=t.playsSum").append("&sortOrder=desc");

        String url = OkHttpUtils.getActionGetWithUserName(this, "cms/clientI!getVideoPList.do", params.toString(), "");
        L.e("loadFirstData=" + url);
        OkHttpUtils.get().url(url).build().execute(new com.evtelor.okhttp.callback.Callback() {

            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                String res = response.body().string();
                if (!TextUtils.isEmpty(res)) {
                    JSONObject re = new JSONObject();
                    re = JSONObject.parseObject(res);
                    // The data field carries an encrypted string that has to be decrypted before
                    // it can be parsed.
                    String json = EncryptUtils.getInstance().decryptUrlParam2(re.getString("data"));
                    L.e("hot=" + json);
                    hotList = new Hot().parse(json);
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                L.e("call=" + call.toString() + "id=" + id + "e=" + e.getMessage());
            }

            @Override
            public void onResponse(Object response, int id) {
                if (hotList != null) {
                    // Stores the first item's title in shared preferences under firsthot before
                    // handing the whole list to the hot adapter.
                    SharedPreferencesUtils.setPrefString(SearchActivity.this, "firsthot", hotList.get(0).cont_title);
                    hotAdapter.setData(hotList);
                }
            }
        });

    }

    /**
     * Switches the visible sections; entering first also reloads the history chips so new or
     * deleted terms show. Failure and success differ in which of the result header, no-result text
     * and the wesee and see views are shown, and success also makes the result list visible.
     */
    public void setMode(SearcheMode mode) {
        this.mode = mode;
        if (mode == SearcheMode.first) {
            initrecent();
            first.setVisibility(View.VISIBLE);
            result.setVisibility(View.GONE);
        } else if (mode == SearcheMode.failure) {
            first.setVisibility(View.GONE);
            result.setVisibility(View.VISIBLE);
            resultok.setVisibility(View.GONE);
            searchno.setVisibility(View.VISIBLE);
            wesee.setVisibility(View.VISIBLE);
            see.setVisibility(View.VISIBLE);
        } else if (mode == SearcheMode.success) {
            first.setVisibility(View.GONE);
            result.setVisibility(View.VISIBLE);
            searchlistview.setVisibility(View.VISIBLE);
            L.e("result.isvisible=" + result.getVisibility() + "searchlist.isvisible=" + searchlistview.getVisibility());
            resultok.setVisibility(View.VISIBLE);
            searchno.setVisibility(View.GONE);
            see.setVisibility(View.GONE);
            wesee.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the saved history from the cache; a null or empty list hides the history header, chip
     * area and clear button, otherwise they are shown and the chips are rebuilt.
     */
    private void initrecent() {
        recentList = new ArrayList<>();
        recentList = MyApplication.getlistsearch(ACache.get(this));
        L.e("recentList==null" + (recentList == null ? "null" : recentList.toString()));
        if (recentList == null || recentList.size() == 0) {
            hisregion.setVisibility(View.GONE);
            tag_layout.setVisibility(View.GONE);
            clear.setVisibility(View.GONE);
        } else {
            hisregion.setVisibility(View.VISIBLE);
            tag_layout.setVisibility(View.VISIBLE);
            clear.setVisibility(View.VISIBLE);
            initLayout();
        }
    }

    /**
     * Builds one chip per history entry, adding them from the last index down to 0 so the last
     * stored entry appears first. Each chip's text and delete icon are tagged with the entry
     * index, and the icons array lets a long press find the matching icon.
     */
    private void initLayout() {

        // Drops the old chips first so that a rebuild after a deletion does not duplicate entries.
        tag_layout.removeAllViewsInLayout();

        TextView[] textViews;

        ImageView[] icons;
        textViews = new TextView[recentList.size()];
        icons = new ImageView[recentList.size()];
        // 循环向Flowlayout添加数据
        for (int i = recentList.size() - 1; i >= 0; i--) {
            View view = LayoutInflater.from(this).inflate(
                    R.layout.item_recent_search, tag_layout, false);
            final TextView text = (TextView) view.findViewById(R.id.text);
            ImageView icon = (ImageView) view.findViewById(R.id.delete_icon);
            icon.setTag(i);
            // Delete icons start hidden; only a long press on the chip text reveals them.
            icon.setVisibility(View.GONE);
            icons[i] = icon;
            text.setText(recentList.get(i));
            text.setTag(i);
            textViews[i] = text;
            icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    L.e("icon onclick");
                    // Looks for the entry whose index equals the icon's tag, removes it from the
                    // cache and from recentList, and hides the history area when nothing remains.
                    for (int j = 0; j < recentList.size(); j++) {
                        int pos = (int) v.getTag(); // 这里取出索引，确定删除的是第几个

                        if (pos == j) {
                            L.e("删除倒数第" + j + "个");
                            tag_layout.removeViewAt(j);
                            MyApplication.deleteSingle(ACache.get(SearchActivity.this), recentList.get(j));
                            recentList.remove(j);
                            if (recentList.size() == 0) {
                                hisregion.setVisibility(View.GONE);
                                clear.setVisibility(View.GONE);
                                tag_layout.setVisibility(View.GONE);
                            }
                            // Rebuilding renumbers the tags: with entries a, b, c, deleting index
                            // 1 leaves a and c tagged 0 and 1, so later taps resolve to the right
                            // entries.
                            initLayout();
                        }
                    }
                }
            });

            text.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Saves the tapped term to history again, clears old results, puts the term in
                    // the box with the cursor at its end and starts a first-page search.
                    String w = text.getText().toString().trim();
                    MyApplication.putListSearch(w, ACache.get(SearchActivity.this));
                    // Clearing the adapter before the request keeps results of an earlier term off
                    // screen while the new search runs.
                    searchAdapter.mList.clear();
                    searchAdapter.notifyDataSetChanged();
                    int pos = (int) v.getTag();
                    search.setText(recentList.get(pos));
                    search.setSelection(recentList.get(pos).length());
                    forwardClick(w, 1);
                }
            });

            text.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    int pos = (int) v.getTag();
                    // Uses the same index tag to reveal the delete icon that belongs to this chip.
                    icons[pos].setVisibility(View.VISIBLE);
                    // Returning true consumes the long press, so no click and no search follow it.
                    return true;
                }
            });
            tag_layout.addView(view);
        }
    }

    private void initView() {
        first = findViewById(R.id.first);
        result = findViewById(R.id.result);
        search = (EditText) findViewById(R.id.search);
        // Clearing the hint on touch and returning false lets the field still take focus and place
        // the cursor as usual.
        search.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText et = (EditText) v;
                et.setHint(null);
                return false;
            }
        });
        findViewById(R.id.search_region).setOnClickListener(this);
        search.setOnClickListener(this);
        search.setHint("");
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 判断是否是搜索键
                    flag = true;
                    gotoSearch();
                }

                // Only the search action is consumed; other editor actions keep their default
                // handling.
                return flag;
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;// 监听前的文本

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            public void afterTextChanged(Editable s) {

                // The clear button is shown only while the box holds text.
                if (s.length() > 0) {
                    showX(View.VISIBLE);
                } else {
                    showX(View.GONE);
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same rule as the back key: close from the start layout, otherwise go back to it.
                if (mode == SearcheMode.first) {
                    finish();
                } else {
                    setMode(SearcheMode.first);
                }
            }
        });
        delete = (ImageView) findViewById(R.id.delete);
        delete.setVisibility(View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                search.setText("");
                delete.setVisibility(View.GONE);
                search.setHint("");
            }
        });
        hisregion = findViewById(R.id.hisregion);
        clear = (ImageView) findViewById(R.id.clear);
        clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores a tap that comes too soon after the previous one, as judged by
                // isFastDoubleClick.
                if (!CommonUtils.isFastDoubleClick()) {
                    // 清除历史记录
                    MyApplication.deleteall(ACache.get(SearchActivity.this));
                    // Empties the in-memory list as well, so chip handlers and later checks see no
                    // entries.
                    recentList.clear();
                    hisregion.setVisibility(View.GONE);
                    clear.setVisibility(View.GONE);
                    tag_layout.setVisibility(View.GONE);
                }
            }
        });
        tag_layout = (Flowlayout) findViewById(R.id.tag_layout);
        hot = findViewById(R.id.hisregion);
        list = (RecyclerView) findViewById(R.id.list);
        hotAdapter = new HotAdapter(SearchActivity.this, null);
        hotlinearLayoutManager = new LinearLayoutManager(SearchActivity.this, OrientationHelper.VERTICAL, false);
        list.setHasFixedSize(true);
        list.setLayoutManager(hotlinearLayoutManager);
        list.setItemAnimator(new DefaultItemAnimator());
        DividerLine dividerLine = new DividerLine(1);
        dividerLine.setSize(1);
        dividerLine.setColor(0xffefefef);
        list.addItemDecoration(dividerLine);
        list.setAdapter(hotAdapter);

        searchlistview = (SuperRecyclerView) findViewById(R.id.searchlistview);
        searchlistview.setHasFixedSize(true);
        searchlinearLayoutManager = new WrapContentLinearLayoutManager(SearchActivity.this, OrientationHelper.VERTICAL, false);
        searchlistview.setLayoutManager(searchlinearLayoutManager);
        // Starts with no data; results arrive later through addData in forwardClick.
        searchAdapter = new SearchAdapter(SearchActivity.this, null, 0);
        searchlistview.setItemAnimator(new DefaultItemAnimator());
        DividerLine dividerLine2 = new DividerLine(1);
        dividerLine2.setSize(0);
        dividerLine2.setColor(0xffffffff);
        searchlistview.addItemDecoration(dividerLine2);
        searchlistview.setAdapter(searchAdapter);
        // Pull-to-refresh is off and load-more is on, so paging runs only through onLoadMore.
        searchlistview.setRefreshEnabled(false);
        searchlistview.setLoadMoreEnabled(true);
        searchlistview.setLoadingListener(this);

        resultok = (TextView) findViewById(R.id.resultok);
        searchno = (TextView) findViewById(R.id.searchno);
        wesee = (TextView) findViewById(R.id.wesee);
        see = (TextView) findViewById(R.id.see);
        // Starting in the first mode loads the history chips straight away.
        setMode(SearcheMode.first);
    }

    public void showX(int visible) {
        delete.setVisibility(visible);
    }

    enum SearcheMode {
        first, failure, success;
    }

    private void gotoSearch() {
        // Hides the keyboard and runs a first-page search for the trimmed text. All of this runs
        // only when the input method manager reports itself active; otherwise the key press does
        // nothing. An empty term shows a toast instead of saving or searching.
        InputMethodManager imm = (InputMethodManager) search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(search.getApplicationWindowToken(), 0);
            // forward to search result

            String word = search.getText().toString().trim();
            L.i("搜索的关键字是=" + word);
            if (!TextUtils.isEmpty(word)) {
                MyApplication.putListSearch(word, ACache.get(this));
                // Resets the page only when idle; forwardClick sets it from index anyway and
                // returns early while a request is running.
                if (!isSearching) {
                    offset = 1;
                }
                forwardClick(word, 1);
            } else {
                showMyToast("请输入搜索关键字！");
            }

        }
    }

    /**
     * Runs one page request for param; index is the page to fetch, 1 for a new search. The offset
     * is set after the network and busy checks, so it changes only when a request is made.
     */
    public void forwardClick(final String param, final int index) {
        // When the network check fails it returns before touching isSearching or offset.
        if (!netIf()) {
            return;
        }
        if (isSearching) {  // 防止快速连续点击，重复进入
            L.i("isSearching" + isSearching);
            return;
        }
        // Set before the request goes out so that taps during the request hit the early return.
        isSearching = true;
        offset = index;
        StringBuilder params = new StringBuilder();
        // The offset parameter carries the page number: the third page sends offset=3 with
        // pageSize=10.
        params.append("&term=").append(param)
                .append("&username=").append(MyApplication.getUserName(this))
                .append("&offset=").append(offset)                   // 分页参数
                .append("&pageSize=").append(pageSize);  // 分页参数

        String url = OkHttpUtils.getActionGetWithUserName(this, "cms/clientI!searchVideo.do", params.toString(), "");
        L.e("search=" + url);
        OkHttpUtils.get().url(url).build().execute(new com.evtelor.okhttp.callback.Callback() {

            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                String res = response.body().string();
                if (!TextUtils.isEmpty(res)) {
                    JSONObject re = new JSONObject();
                    re = JSONObject.parseObject(res);
                    String json = EncryptUtils.getInstance().decryptUrlParam2(re.getString("data"));
                    L.e("search=" + json);
                    Hot temp = new Hot();
                    searchList = temp.parseSearch(json);
                    lastWords = param;
                    total = temp.total;
                    type = temp.searchtype;
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Errors only clear the flag, so a new search can start; the layout and list stay
                // as they were.
                isSearching = false;
            }

            @Override
            public void onResponse(Object response, int id) {
                // Type 1 with results resets the footer and shows the success layout. Page 1
                // replaces the adapter's list, and later pages append and end the load-more
                // spinner. Both paths advance offset, so after page 1 the next load-more asks for
                // page 2.
                if (total > 0 && type == 1) {
                    RecyclerViewStateUtils.setFooterViewState(SearchActivity.this, searchlistview, pageSize, LoadingFooter.State.Normal,
                            null);

                    L.e("success1" + searchList.size());
                    setMode(SearcheMode.success);
                    if (offset == 1) {
                        resultok.setText("已搜到" + total + "条相关内容");
                        searchAdapter.mList.clear();
                        searchAdapter.addData(searchList, offset);
                        offset++;
                    } else {
                        searchAdapter.addData(searchList, offset);
                        resultok.setText("已搜到" + total + "条相关内容");
                        searchlistview.completeLoadMore();
                        offset++;
                    }
                } else if (type == 2) {
                    if (offset != 1) {
                        searchlistview.completeLoadMore();
                        searchlistview.setNoMore(true);
                        isSearching = false;
                        return;
                    }
                    L.e("success2");
                    setMode(SearcheMode.failure);
                    if (searchList != null && searchList.size() > 0) {
                        if (searchList.size() >= 10) {
                            // The sublist is copied into a new list, so the adapter holds ten
                            // items that do not depend on searchList.
                            searchAdapter.addData(new ArrayList<Hot>(searchList.subList(0, 10)), 1);
                        } else {
                            searchAdapter.addData(searchList, 1);
                        }
                    } else {
                        see.setVisibility(View.GONE);
                    }
                }
                // Reached by every reply that does not return early, including type 1 with a total
                // of 0, which leaves the layout as it was.
                isSearching = false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_region:
                // Tapping the search region clears the hint, as touching the field does.
                search.setHint("");
                break;

            default:
                break;
        }
    }

    /**
     * Acts on the key-down of back only, mirroring cancel, and returns true so the system does not
     * also close the screen.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (mode == SearcheMode.first) {
                finish();
            } else {
                setMode(SearcheMode.first);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRefresh() {
        // Refresh is disabled, so any refresh that starts is completed at once.
        searchlistview.completeRefresh();

    }

    @Override
    public void onLoadMore() {
        // Type 2 replies have no further pages. A last page shorter than pageSize marks the end,
        // e.g. 7 items of 10. A full page after a successful first page requests page offset for
        // lastWords. A null searchList matches no branch, and nothing happens.
        if (type == 2) {
            searchlistview.setNoMore(true);
        } else if (searchList != null && searchList.size() < pageSize) {
            searchlistview.setNoMore(true);
        } else if (offset > 1 && searchList != null && searchList.size() % pageSize == 0) {
            forwardClick(lastWords, offset);
        }
    }

}
