/*
 * Hosts a tabbed pager of column pages. firstLoad requests the home data, decrypts its "data"
 * field and parses it into the column list, then builds the pager adapter on the UI thread and
 * binds it to the tab strip. The list is published to MyApplication.titlelst, which each
 * FragmentVideoPage reads by index, so the global list must be set before initPager creates pages.
 * Pull-to-refresh reruns firstLoad until a non-empty list arrives; after that, refreshing is
 * disabled.
 */
package com.evtelor.fragment;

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
import com.evtelor.base.BaseFragment;
import com.evtelor.base.MyApplication;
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

public class FragmentVideo extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{
	private MyPagerAdapter myAdapter;
	private ViewPager fragment_vp;
    private FragmentManager fragment_manager;
    private View v;
    private TabScrollView tab_sv;
    MySwipeRefreshLayout mSwipeLayout;
    /**
     * Seeded from the application-wide list when the fragment is constructed, then replaced by
     * each successful firstLoad.
     */
    private List<TitleFirst>  titlelst;
    {
    	titlelst=MyApplication.titlelst;
    }
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	// The inflated view is cached in v, so returning to this fragment reuses the same views
    	// and does not reload the columns.
    	if (v == null) {
			v = LayoutInflater.from(act).inflate(R.layout.fragment_video, null);
			fragment_manager = getFragmentManager();
			fragment_vp = (ViewPager) v.findViewById(R.id.fragment_vp);
			// Keeps up to 20 pages on each side of the current one alive, so switching tabs does
			// not rebuild column pages.
			fragment_vp.setOffscreenPageLimit(20);
			tab_sv=(TabScrollView)v.findViewById(R.id.tab_sv);
			mSwipeLayout = (MySwipeRefreshLayout)  v.findViewById( R.id.swipe_container);
			mSwipeLayout.setOnRefreshListener(this);
			firstLoad();
    	}
    	return v;
	}
    private void firstLoad(){
	    String params="&col_type=1&col_id=";
		String url=OkHttpUtils.getActionGetWithUserName(act, "cms/clientI!getHomeData.do", params, "");
		OkHttpUtils.get().url(url).build()
				.execute(new Callback() {
					public Object parseNetworkResponse(Response response, int id)
							throws Exception {
						String res = response.body().string();
						if (!TextUtils.isEmpty(res)) {
							JSONObject re = new JSONObject();
							re = JSONObject.parseObject(res);

							// The response's data field holds the encrypted payload, which is
							// decrypted into JSON before being parsed into columns.
							String json=EncryptUtils.getInstance().decryptUrlParam2(re.getString("data"));
							titlelst = TitleFirstPaser.getList(json);
							Log.e("fragmentvideo firstload",json);
							act.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Published globally before initPager, because
									// FragmentVideoPage looks up its col_id in
									// MyApplication.titlelst by position.
									MyApplication.titlelst=titlelst;
									if(titlelst!=null && titlelst.size()>0)
									{
										initPager();
										// Once columns are shown, pull-to-refresh is turned off,
										// so this view offers no further refresh.
										mSwipeLayout.setEnabled(false);
										// With three or more columns, the second tab (index 1) is
										// selected at the start; with one or two columns, the
										// first tab stays selected.
										if(titlelst.size()>2)
										{
											tab_sv.pager.setCurrentItem(1);
										}
									}
								}
							});
						}
						// Returns null because the result is applied in the runnable above, so
						// onResponse only stops the refresh spinner.
						return null;
					}

					public void onError(Call call, Exception e, int id) {
						mSwipeLayout.setRefreshing(false);
						act.showMeToast("数据获取失败");
					}

					@Override
					public void onResponse(Object response, int id) {
						mSwipeLayout.setRefreshing(false);
					}
				});
    }
    /**
     * Must run after titlelst is non-empty, since the adapter's count and titles read it directly.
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
			// Each page receives only its index and resolves its column from
			// MyApplication.titlelst.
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
    	firstLoad();
    }
}
