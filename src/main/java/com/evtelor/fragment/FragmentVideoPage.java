/*
 * Shows one column of the video home screen as a RecyclerView list, identified by its position in
 * MyApplication.titlelst and its col_id. Loading is a two-step chain. loadData fetches the home
 * data without a column id and copies this position's carousel list into the shared entry.
 * loadSecondData then fetches the column's own data, parses it into a PagerItem on the same entry
 * and hands that entry to VideoPageAdapter. Both requests are tagged with the fragment and
 * cancelled in onDestroy. Carousel clicks open either a web page or a video detail screen, and
 * list item clicks go to gotoMore.
 */
package com.evtelor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelor.R;
import com.evtelor.activity.AdActivity;
import com.evtelor.activity.VideoDetailActivity;
import com.evtelor.adapter.VideoPageAdapter;
import com.evtelor.base.BaseFragment;
import com.evtelor.base.MyApplication;
import com.evtelor.common.CommonUtils;
import com.evtelor.common.L;
import com.evtelor.common.TextValidate;
import com.evtelor.entity.Lunbo;
import com.evtelor.entity.PagerItem;
import com.evtelor.entity.TitleFirst;
import com.evtelor.entity.TitleFirstPaser;
import com.evtelor.okhttp.OkHttpUtils;
import com.evtelor.okhttp.callback.Callback;
import com.evtelor.view.DividerLine;
import com.evtelor.view.ImageCycleViewTwoZero;
import com.evtelor.view.MySwipeRefreshLayout;
import com.norsaren.utils.EncryptUtils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class FragmentVideoPage extends BaseFragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,ImageCycleViewTwoZero.OnPageClickListener,VideoPageAdapter.OnItemClickListener {
    /**
     * Cached after the first inflate, so the list and its data survive the pager detaching and
     * reattaching the view.
     */
    private View rootView;
    private int col_id;
    MySwipeRefreshLayout mSwipeLayout;
    public RecyclerView listview;
    private int position;
    /**
     * Used when the system recreates the page; position and col_id come back from its arguments.
     */
    public FragmentVideoPage() {
    }

    /**
     * position must be a valid index into MyApplication.titlelst at construction time, because
     * col_id is read from it here. Both are kept in the arguments.
     */
    public FragmentVideoPage(int position){
    	this.position=position;
    	col_id=MyApplication.titlelst.get(position).col_id;
    	Bundle args = new Bundle();
    	args.putInt("position", position);
    	args.putInt("col_id", col_id);
    	setArguments(args);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt("position");
		col_id = getArguments().getInt("col_id");
	}
    VideoPageAdapter adapter;
    LinearLayoutManager layoutManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LayoutInflater flater = LayoutInflater.from(act);
		// 判断rootView是否初始化过
		if (rootView == null) {
			rootView = flater.inflate(R.layout.fragment_videopage, null);
			mSwipeLayout = (MySwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
			mSwipeLayout.setOnRefreshListener(this);
			mSwipeLayout.setColorSchemeResources(android.R.color.holo_green_light,
					android.R.color.holo_green_light, android.R.color.holo_green_light,
					android.R.color.holo_green_light);
			listview = (RecyclerView)rootView.findViewById(R.id.listview);
			layoutManager = new LinearLayoutManager(act);
			listview.setHasFixedSize(true);
			listview.setLayoutManager(layoutManager);
			listview.setItemAnimator(new DefaultItemAnimator());

			DividerLine dividerLine = new DividerLine(1, 1);
			dividerLine.setSize(1);
			dividerLine.setColor(0xffCECAC9);
			listview.addItemDecoration(dividerLine);
			adapter = new VideoPageAdapter(act, this,mSwipeLayout);
			adapter.setmOnItemClickListener(this);
			listview.setAdapter(adapter);
	         // Runs only on the first inflate; refresh and error retries call loadData again.
	         loadData();
		}
		return rootView;
	}
	public void loadData()
	{
	    String params="&col_type=1&col_id=";
		String url=OkHttpUtils.getActionGetWithUserName(act, "cms/clientI!getHomeData.do", params, "");
		OkHttpUtils.get().url(url).tag(this).build()
				.execute(new Callback() {
					public Object parseNetworkResponse(Response response, int id)
							throws Exception {
						String res = response.body().string();
						// Stays null when the body is empty, in which case onResponse neither
						// updates the data nor stops the spinner.
						String s = null;
						if (!TextUtils.isEmpty(res)) {
								JSONObject re = new JSONObject();
								re = JSONObject.parseObject(res);
							    s = EncryptUtils.getInstance().decryptUrlParam2(re.getString("data"));
						}
						return s;
					}

					public void onError(Call call, Exception e, int id) {
						act.hideLoad();
						mSwipeLayout.setRefreshing(false);
						showNetErrorDialog(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								act.showLoad();
								loadData();
							}
						});
					}

					@Override
					public void onResponse(Object response, int id) {
						if(response!=null) {
	                         String json = (String) response;
	                         List<TitleFirst> titlelst = TitleFirstPaser.getList(json);
                			 // Takes the carousel list at the same index from the freshly parsed
                			 // list, so both lists must contain this position. Only lunbolist is
                			 // copied; the rest of the shared entry is kept.
                			 MyApplication.titlelst.get(position).lunbolist = titlelst.get(position).lunbolist;
                			 // The column request starts only after the carousel data is stored,
                			 // so the adapter later receives both in one entry.
                			 FragmentVideoPage.this.loadSecondData();
						}
					}
				});
	}
	public void loadSecondData(){
			// Unlike the first request, this one carries this page's col_id, is built with the
			// null-user-name URL helper and is sent as a POST.
			String params="&col_type=1&col_id="+col_id;
			String url=OkHttpUtils.getActionGetWithNullUserName(act, "cms/clientI!getHomeData.do", params);
			OkHttpUtils.post().url(url).tag(this).build()
	        .execute(new Callback<TitleFirst>() {
				public TitleFirst parseNetworkResponse(Response response, int id) throws Exception {
					String res= response.body().string();
					if (!TextUtils.isEmpty(res)) {
							L.e("loadSecondData="+res);
					        JSONObject re=new JSONObject();
							re=JSONObject.parseObject(res);
							String json=EncryptUtils.getInstance().decryptUrlParam2(re.getString("data") );
							L.e("loadSecondDatajson="+json);
							 // The parsed PagerItem is stored on the shared entry during parsing;
							 // onResponse then only passes that entry to the adapter.
							 MyApplication.titlelst.get(position).pagerItem=new PagerItem().parse(json);
					}
					// Returns the shared entry even for an empty body, so onResponse still
					// refreshes the adapter with whatever the entry held before.
					return MyApplication.titlelst.get(position);
				}
				public void onError(Call call, Exception e, int id) {
					act.hideLoad();
					mSwipeLayout.setRefreshing(false);
					showNetErrorDialog(new View.OnClickListener()
		        	{
						@Override
						public void onClick(View v) {
							act.showLoad();
							// A retry restarts from loadData, fetching the carousel again before
							// the column data.
							loadData(); 
						}
		        	});
				}

				@Override
				public void onResponse(TitleFirst response, int id) {
					adapter.setData(MyApplication.titlelst.get(position));
					act.hideLoad();
					mSwipeLayout.setRefreshing(false);
				}

			});

	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any pending requests tagged with this fragment, which covers both loadData and
		// loadSecondData.
		OkHttpUtils.getInstance().cancelTag(this);
	}

	@Override
	public void onRefresh() {
	   loadData();
	}

	 @Override
	 public void change(ImageView img, int position,int col_id,int offset,int pagesize) {
	 }

	@Override
	public void onClick(int ImageIndex, Lunbo info, int postion, View view) {
		// Rapid repeat taps are filtered out through CommonUtils.isFastDoubleClick.
		if (!CommonUtils.isFastDoubleClick()) {
		    L.e("ImageIndex="+ImageIndex+",info.name="+info.col_id+",position="+position);
		    Intent intent=new Intent(act,VideoDetailActivity.class);
			if(info.url.contains("http://")||info.url.contains("https://"))
			{
				intent=new Intent(act, AdActivity.class);
				L.i("info.netUrl="+info.url);
				intent.putExtra("webviewurl",info.url);
				startActivity(intent);
			}
			else if(TextValidate.isDigit(info.url))
			{
				intent.putExtra("big_pic", info.imgurl);
				L.i("info.netUrl="+info.col_id);
				// The detail screen receives type 1000, the carousel image, the parsed content id
				// and the item name.
				intent.putExtra("type",1000);
				intent.putExtra("cont_id", Integer.valueOf(info.url).intValue());
				intent.putExtra("cont_title", info.name);
				startActivity(intent);
			}else act.showMeToast("数据获取失败");
		}
	}
	
	public void displayImageNoCache(String imageURL, ImageView imageView) {
    	ImageLoader.getInstance().displayImage(imageURL.replace("https://","http://"), imageView,MyApplication.getBigOption());
	}

	@Override
	public void displayImage2(String imageURL, ImageView imageView) {
		displayImageNoCache(imageURL, imageView);
	}

	@Override
	public void onItemClick(String cont_title, int postion) {
		// Passes the tapped item's position first and its title second to gotoMore.
		gotoMore(postion,cont_title);
	}

}
