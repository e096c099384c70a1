/*
 * Shows the same tabbed column pager with added search and history buttons, a network check and
 * loading feedback. firstLoad checks connectivity, then sends one home-data request at a time,
 * guarded by isrequesting. On success, the decrypted column list is published to
 * MyApplication.titlelst and the pager is built on the UI thread. firstloading picks the feedback:
 * 0 shows the loading overlay around the request, and 100 leaves it to the swipe spinner.
 * onCreateView sets 0 for the first load, and onRefresh sets 100 before reloading.
 */
package com.evtelor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.evtelor.R;
import com.evtelor.activity.HistoryPlayActivity;
import com.evtelor.activity.SearchActivity;
import com.evtelor.base.BaseFragment;
import com.evtelor.base.MyApplication;
import com.evtelor.common.NetUtils;
import com.evtelor.entity.TitleFirst;
import com.evtelor.entity.TitleFirstPaser;
import com.evtelor.okhttp.OkHttpUtils;
import com.evtelor.okhttp.callback.Callback;
import com.evtelor.view.MySwipeRefreshLayout;
import com.evtelor.widget.TabScrollView;
import com.norsaren.utils.EncryptUtils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class FragmentVideo2 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{
	private MyPagerAdapter myAdapter;
	private ViewPager fragment_vp;
    private FragmentManager fragment_manager;
    private View v;
    private TabScrollView tab_sv;
    MySwipeRefreshLayout mSwipeLayout;
    private List<TitleFirst>  titlelst;
    {
    	titlelst=MyApplication.titlelst;
    }
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	if (v == null) {
			v = LayoutInflater.from(act).inflate(R.layout.fragment_video2, null);
			fragment_manager = getFragmentManager();
			fragment_vp = (ViewPager) v.findViewById(R.id.fragment_vp);
			fragment_vp.setOffscreenPageLimit(20);
			tab_sv=(TabScrollView)v.findViewById(R.id.tab_sv);
			mSwipeLayout = (MySwipeRefreshLayout)  v.findViewById( R.id.swipe_container);
			mSwipeLayout.setOnRefreshListener(this);
			// The search and history icons each start their activity with a fresh Intent that
			// carries no extras.
			v.findViewById(R.id.search_img).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent i=new Intent(act, SearchActivity.class);
					startActivity(i);
				}
				
			});
			v.findViewById(R.id.history_img).setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent i=new Intent(act, HistoryPlayActivity.class);
					startActivity(i);
				}
			});
			// Marks the initial load so firstLoad shows the loading overlay. The field starts at
			// 100 and stays 0 until onRefresh resets it.
			firstloading=0;
			firstLoad();
    	}
    	return v;
	}

    /**
     * At 0 the overlay is both shown and hidden; at 100 it is neither. Error retries keep the
     * current value, so a retry after the first load shows the overlay again.
     */
    private int firstloading=100;
    /**
     * Set before the request and cleared in onError and onResponse, so pulls or retries made while
     * a request is pending are ignored.
     */
    private boolean isrequesting=false;
    private void firstLoad(){

    	// -1 means no network connection
    	if(NetUtils.getType(act)== -1)
		{
			// With firstloading at 0, the overlay is hidden before the empty dialog appears; the
			// spinner is stopped in both cases.
			if(firstloading<100)
				act.hideLoad();
			act.showEmptyDialog();
			mSwipeLayout.setRefreshing(false);
		}else {
			if(!isrequesting) {
				isrequesting=true;
				if(firstloading==0)
					act.showLoad();
				String params = "&col_type=1&col_id=";
				String url = OkHttpUtils.getActionGetWithUserName(act, "cms/clientI!getHomeData.do", params, "");
				OkHttpUtils.get().url(url).build()
						.execute(new Callback() {
							public Object parseNetworkResponse(Response response, int id)
									throws Exception {
								String res = response.body().string();
								if (!TextUtils.isEmpty(res)) {
									JSONObject re = new JSONObject();
									re = JSONObject.parseObject(res);

									String json = EncryptUtils.getInstance().decryptUrlParam2(re.getString("data"));
									titlelst = TitleFirstPaser.getList(json);
									Log.e("fragmentvideo firstload", json);
									act.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Published before initPager, because each
											// FragmentVideoPage reads its col_id from
											// MyApplication.titlelst by position.
											MyApplication.titlelst = titlelst;
											if (titlelst != null && titlelst.size() > 0) {
												initPager();
												// Pull-to-refresh is turned off once the first
												// non-empty column list is shown.
												mSwipeLayout.setEnabled(false);
											}
										}
									});
								}
								return null;
							}

							// Clears the in-flight flag first, so the retry button in the error
							// dialog can start a new request through firstLoad.
							public void onError(Call call, Exception e, int id) {
								isrequesting=false;
								mSwipeLayout.setRefreshing(false);
								if (firstloading < 100)
									act.hideLoad();
								showNetErrorDialog(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										firstLoad();
									}
								});
							}

							@Override
							public void onResponse(Object response, int id) {
								if (firstloading < 100)
									act.hideLoad();
								isrequesting=false;
								mSwipeLayout.setRefreshing(false);
							}
						});
			}
		}


    }
    /**
     * Called only with a non-empty titlelst, since getCount and getPagerTitle read it directly.
     */
    private void initPager() {
    	myAdapter=new MyPagerAdapter(fragment_manager);
        fragment_vp.setAdapter(myAdapter);
        tab_sv.setPager(fragment_vp);
    }
    public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return new FragmentVideoPage(position);
		}
		@Override
		public int getCount() {
			return titlelst.size();
		}
		public String getPagerTitle(int position)
		{
			return titlelst.get(position).col_name;
		}
    }
    @Override
    public void onRefresh() {
		// Pull-to-refresh relies on the swipe spinner, so this load skips the overlay.
		firstloading=100;
    	firstLoad();
    }
}
