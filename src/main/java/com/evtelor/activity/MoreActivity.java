/*
 * Shows a paged list of Hot items for one column, whose id comes from the intent, fetched from a
 * server endpoint through OkHttpUtils. The field offset holds the next page number. loadData
 * requests a page, and onResponse drops replies for a page that is no longer current. A matching
 * reply replaces the list when it is page 1, appends otherwise, and advances offset.
 * Pull-to-refresh resets offset to 1. The scroll listener requests the next page when the last
 * item is visible, unless the footer is already Loading or a refresh is running. Footer states
 * Loading, Normal, TheEnd and NetWorkError are set through RecyclerViewStateUtils.
 */
package com.evtelor.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evtelor.R;
import com.evtelor.adapter.HeaderAndFooterRecyclerViewAdapter;
import com.evtelor.adapter.MoreAdapter;
import com.evtelor.base.BaseActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.common.L;
import com.evtelor.common.NetUtils;
import com.evtelor.common.RecyclerViewStateUtils;
import com.evtelor.entity.Hot;
import com.evtelor.okhttp.OkHttpUtils;
import com.evtelor.okhttp.callback.Callback;
import com.evtelor.view.EndlessRecyclerOnScrollListener;
import com.evtelor.view.LoadingFooter;
import com.evtelor.view.MySwipeRefreshLayout;
import com.norsaren.utils.EncryptUtils;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 栏目更多列表
 */
public class MoreActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private TextView title;
    private RecyclerView listview;
    MoreAdapter adapter;
    LinearLayoutManager manager;
    MySwipeRefreshLayout mSwipeLayout;
    private int col_id;
    /**
     * offset starts at 1, grows by one after each non-empty page and is reset to 1 by onRefresh;
     * pageSize is the number of items asked for per request.
     */
    private int startoffset = 0, offset = 1, pageSize = 20;
    /**
     * Reassigned to each response, so after the first reply it holds the last page received, not
     * the whole displayed list.
     */
    ArrayList<Hot> morelist = new ArrayList<Hot>();
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        title = (TextView) findViewById(R.id.title);
        String str = getIntent().getStringExtra("cont_title");
        title.setText(str.replace("#", ""));
        // Falls back to column 0 when the intent has no col_id.
        col_id = getIntent().getIntExtra("col_id", 0);
        mSwipeLayout =  (MySwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_green_light, android.R.color.holo_green_light,
                android.R.color.holo_green_light);
        //设置向下拉多少出现刷新
        mSwipeLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics()));

        adapter = new MoreAdapter(this, morelist);
        listview = (RecyclerView) findViewById(R.id.videolist);
        // The RecyclerView gets the header/footer wrapper rather than MoreAdapter, so getItemCount
        // in the scroll listener counts through the wrapper.
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        listview.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        listview.addOnScrollListener(mOnScrollListener);
        listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                //当正在下拉刷新时，将RecyclerView拦截
                return mSwipeLayout.isRefreshing();
            }
        });
        manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listview.setHasFixedSize(true);
        listview.setLayoutManager(manager);
        listview.setItemAnimator(new DefaultItemAnimator());
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MoreActivity.this.finish();
            }
        });
        // Page 1 is requested as soon as the screen is built.
        loadData(1);
    }

    /**
     * The parameter is the page to request, but the offline branch tests the field. When that
     * field is 1, it stops the spinner and sends message 1000 to nethandler; on later pages it
     * shows the NetWorkError footer instead. NetUtils.getType returning -1 is what triggers this
     * branch.
     */
    private void loadData(final int offset) {
        if (NetUtils.getType(this) == -1) {
            if (this.offset == 1) {
                mSwipeLayout.setRefreshing(false);
                nethandler.sendEmptyMessage(1000);
                return;
            } else if (this.offset > 1) {
                RecyclerViewStateUtils.setFooterViewState(this, listview, pageSize, LoadingFooter.State.NetWorkError, null);
                return;
            }
        }
        StringBuilder params = new StringBuilder();
        // For example, col_id 5 and page 2 produce
        // "&col_id=5&type=1&username=<name>&offset=2&pageSize=20&sortName=ct.csort&sortOrder=asc".
        params.append("&col_id=").append(col_id).append("&type=1").append("&username=").append(MyApplication.getUserName(this)).append("&offset=").append(offset).append("&pageSize=").append(pageSize).append("&sortName=ct.csort").append("&sortOrder=asc");
        L.i("params=" + params);
        String url = OkHttpUtils.getActionGet(this, "cms/clientI!getVideoPList.do", params.toString());
        L.i("获取二级栏目更多:" + url);
        OkHttpUtils.
                get().
                url(url).
                build().
                execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // The body is read once as a string. An empty body yields null, which
                        // onResponse treats as the end of the list. Otherwise the JSON "data"
                        // string is decrypted and then parsed by Hot.parse.
                        String res = response.body().string();
                        if (!TextUtils.isEmpty(res)) {
                            JSONObject jo = new JSONObject();
                            jo = JSONObject.parseObject(res);
                            String data = jo.getString("data");
                            data = EncryptUtils.getInstance().decryptUrlParam2(data);
                            L.e("more=" + data);
                            return Hot.parse(data);
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Putting the footer back to Normal, rather than leaving it Loading, lets
                        // the next scroll to the bottom retry the same page.
                        RecyclerViewStateUtils.setFooterViewState(MoreActivity.this, listview, pageSize, LoadingFooter.State.Normal, null);
                        mSwipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // A page requested before a pull-to-refresh reset the page number is dropped.
                        if (offset != MoreActivity.this.offset) {
                            return;
                        }
                        // A null or empty page marks TheEnd and leaves offset unchanged. For
                        // example, after a refresh sets offset to 1, a 20-item reply replaces the
                        // list and offset becomes 2, so the next scroll asks for page 2.
                        morelist = (ArrayList<Hot>) response;
                        if (morelist == null || morelist.size() == 0) {
                            RecyclerViewStateUtils.setFooterViewState(MoreActivity.this, listview, pageSize, LoadingFooter.State.TheEnd, null);
                            mSwipeLayout.setRefreshing(false);
                        } else {
                            if (morelist != null) {
                                if (MoreActivity.this.offset == 1) {
                                    adapter.mList.clear();
                                    adapter.addData(morelist);
                                } else {
                                    adapter.addData(morelist);
                                }
                                MoreActivity.this.offset++;
                            }
                            RecyclerViewStateUtils.setFooterViewState(MoreActivity.this, listview, pageSize, LoadingFooter.State.Normal, null);
                            mSwipeLayout.setRefreshing(false);
                        }


                    }
                });

    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onRefresh() {
        // Resetting before the request makes the matching reply clear the adapter instead of
        // appending to it.
        offset = 1;
        loadData(this.offset);

    }

    /**
     * Fewer than 4 items never triggers a load. With the last item visible and no refresh running,
     * the footer goes to Loading and page offset is requested. Otherwise, a count from 4 up to
     * below pageSize, or a last page shorter than pageSize, marks TheEnd; for example, 10 items
     * with pageSize 20 sets TheEnd.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener =  new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(listview);
            if (state == LoadingFooter.State.Loading) {
                return;
            }
            int size = listview.getAdapter().getItemCount();
            if(size< 4) return;
            L.e("item大小为" + size + "page大小=" + pageSize);
            if (size >= 4 && manager.findLastVisibleItemPosition() >= manager.getItemCount()-1) {
                if (!mSwipeLayout.isRefreshing()) {
                    // loading more
                    RecyclerViewStateUtils.setFooterViewState(MoreActivity.this, listview, pageSize, LoadingFooter.State.Loading, null);
                    loadData(offset);
                }
            }  else if (size < pageSize && size >= 4  || morelist != null && morelist.size() < pageSize) {
                //the end
                RecyclerViewStateUtils.setFooterViewState(MoreActivity.this, listview, pageSize, LoadingFooter.State.TheEnd, null);
            }
        }
    };

}
