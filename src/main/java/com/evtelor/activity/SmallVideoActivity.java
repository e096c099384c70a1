/*
 * Shows a paged, pull-to-refresh list of videos for the column id passed in the intent. onCreate
 * wires the swipe layout and RecyclerView, then requests page 1. Scrolling to the bottom requests
 * page offset, and a refresh resets offset to 1. loadData sends a GET request and decrypts the
 * response's data field into Hot items. onResponse then appends them, clearing the list first when
 * offset is 1, and advances offset. The scroll listener, loadData and the callbacks share offset,
 * morelist and the footer state.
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

import com.alibaba.fastjson.JSONObject;
import com.evtelor.R;
import com.evtelor.adapter.HeaderAndFooterRecyclerViewAdapter;
import com.evtelor.adapter.SmallVideoAdapter;
import com.evtelor.base.BaseActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.common.L;
import com.evtelor.common.NetUtils;
import com.evtelor.common.RecyclerViewStateUtils;
import com.evtelor.entity.Hot;
import com.evtelor.okhttp.OkHttpUtils;
import com.evtelor.view.EndlessRecyclerOnScrollListener;
import com.evtelor.view.LoadingFooter;
import com.evtelor.view.MySwipeRefreshLayout;
import com.norsaren.utils.EncryptUtils;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class SmallVideoActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {
	private RecyclerView listview;
	MySwipeRefreshLayout mSwipeLayout;
	LinearLayoutManager manager;
	/**
	 * Next page number to request, starting at 1 and raised only after a non-empty page is added;
	 * loadData and onResponse use it to tell a first load from a load-more.
	 */
	private int offset = 1;
	private int pageSize = 20;

	private int col_id;// 传进来的栏目ID
	/**
	 * Holds only the most recent page returned, not the whole list; the scroll listener compares
	 * its size with pageSize to decide whether more pages can exist.
	 */
	ArrayList<Hot> morelist = new ArrayList<Hot>();
	SmallVideoAdapter adapter;
	// RecyclerView没有添加头部与底部功能，自己包装一个RecyclerView
	private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;
	/* 滑动监听 */
	private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
		@Override
		public void onLoadNextPage(View view) {
			super.onLoadNextPage(view);
			// Ignores repeated bottom-of-list events while a page request is still in flight.
			LoadingFooter.State state = RecyclerViewStateUtils
					.getFooterViewState(listview);
			if (state == LoadingFooter.State.Loading) {
				return;
			}
			// Counts the wrapper adapter's items, so any header and footer views are included.
			int size = listview.getAdapter().getItemCount();
			L.e("item大小为" + size + "page大小=" + pageSize);
			// Loads more only when at least one full page is shown and the last item is visible;
			// e.g. 20 items with position 19 visible requests page offset.
			if (size >= pageSize
					&& (manager.findLastVisibleItemPosition() >= manager
							.getItemCount() - 1)) {
				// 显示加载更多
				// 防止在刷新时间滑动到底部
				if (!mSwipeLayout.isRefreshing()) {
					RecyclerViewStateUtils.setFooterViewState(
							SmallVideoActivity.this, listview, pageSize,
							LoadingFooter.State.Loading, null);
					loadData(offset);
				}
			} else if ((size < pageSize)
					|| (morelist != null && morelist.size() < pageSize)) {
				// A list shorter than one page, or a last page with fewer than pageSize items,
				// means the server has nothing further, so the end footer is shown instead of
				// loading.
				RecyclerViewStateUtils.setFooterViewState(
						SmallVideoActivity.this, listview, pageSize,
						LoadingFooter.State.TheEnd, null);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smallvideo);
		// Falls back to 0 when the intent carries no col_id.
		col_id = getIntent().getIntExtra("col_id", 0);
		mSwipeLayout = (MySwipeRefreshLayout) findViewById(R.id.swipe_container);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_green_light,
				android.R.color.holo_green_light,
				android.R.color.holo_green_light,
				android.R.color.holo_green_light);
		// Places the refresh spinner 24dp from the top, converted to pixels for this screen's
		// density.
		mSwipeLayout.setProgressViewOffset(
				false,
				0,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						24, getResources().getDisplayMetrics()));
		adapter = new SmallVideoAdapter(this);
		listview = (RecyclerView) findViewById(R.id.listview);
		mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(
				adapter);
		listview.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
		listview.addOnScrollListener(mOnScrollListener);
		listview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mSwipeLayout.isRefreshing(); // 当SwipeRefreshLayout处于刷新状态的时候，就拦截掉触摸事件。
			}
		});
		manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
				false);
		listview.setHasFixedSize(true);
		listview.setLayoutManager(manager);
		listview.setItemAnimator(new DefaultItemAnimator());
		findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		loadData(1);
	}

	private void loadData(final int index) {
		// A type of -1 is handled as no network; the first page stops the spinner and sends
		// message 1000 to nethandler, while later pages show a network-error footer.
		if (NetUtils.getType(this) == -1) {
			if (offset == 1) {
				mSwipeLayout.setRefreshing(false);
				nethandler.sendEmptyMessage(1000);
				return;
			} else if (offset > 1) {
				RecyclerViewStateUtils.setFooterViewState(this,
						listview, pageSize, LoadingFooter.State.NetWorkError,
						null);
				return;
			}
		}

		// The query starts with '&' and is passed with the action path to getActionGet; results
		// are sorted newest showDate first.
		StringBuilder params = new StringBuilder();
		params.append("&col_id=").append(col_id).append("&type=1")
				.append("&username=").append(MyApplication.getUserName(this))
				.append("&offset=").append(index).append("&pageSize=")
				.append(pageSize).append("&sortName=t.showDate")
				.append("&sortOrder=desc");
		L.i("params=" + params);
		String url = OkHttpUtils.getActionGet(this,
				"cms/clientI!getVideoPList.do", params.toString());
		L.i("获取二级栏目更多:" + url);
		OkHttpUtils.get().url(url).build()
				.execute(new com.evtelor.okhttp.callback.Callback() {

					@Override
					public Object parseNetworkResponse(Response response, int id)
							throws Exception {
						// The body is JSON whose data field is decrypted before being parsed into
						// Hot items; an empty body yields null, which onResponse treats as the end
						// of the list.
						String res = response.body().string();
						ArrayList<Hot> list = null;
						if (!TextUtils.isEmpty(res)) {
							JSONObject re = new JSONObject();
							re = JSONObject.parseObject(res);
							String json = EncryptUtils.getInstance()
									.decryptUrlParam2(re.getString("data"));
							L.e("more=" + json);
							list = Hot.parseSmallVideo(json);
						}
						return list;
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						RecyclerViewStateUtils.setFooterViewState(
								SmallVideoActivity.this, listview, pageSize,
								LoadingFooter.State.Normal, null);
						mSwipeLayout.setRefreshing(false);
					}

					@Override
					public void onResponse(Object response, int id) {
						// A page requested before a pull-to-refresh reset the page number is dropped.
						if (index != offset) {
							return;
						}
						// Replaces morelist with this page only; the adapter keeps the accumulated
						// items.
						morelist = (ArrayList<Hot>) response;
						if (morelist == null || morelist.size() == 0) {
							RecyclerViewStateUtils.setFooterViewState(
									SmallVideoActivity.this, listview,
									pageSize, LoadingFooter.State.TheEnd,
									null);
							mSwipeLayout.setRefreshing(false);
						} else {
							if (morelist != null) {
								// A first load or refresh replaces the shown items instead of
								// appending to them.
								if (offset == 1) {
									adapter.mList.clear();
								}
								adapter.addData(morelist);
								offset++;
							}
							RecyclerViewStateUtils.setFooterViewState(
									SmallVideoActivity.this, listview,
									pageSize, LoadingFooter.State.Normal, null);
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
		// Resetting offset before loading makes any older load-more response fail the index check
		// in onResponse.
		offset = 1;
		loadData(1);
	}
}
