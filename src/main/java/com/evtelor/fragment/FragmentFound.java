/*
 * Builds a scrolling feed screen and fills it through two chained HTTP requests. loadFirstData
 * fetches a descriptor whose msg and col_id decide whether loadSecondData runs. loadSecondData
 * then parses the item list into the same shared foundPager and hands it to the FoundPageAdapter.
 * The firstloading field works as a mode flag: below 100 the host activity's loading overlay is
 * shown and hidden around requests, and a swipe refresh sets it to 100 so only the pull-to-refresh
 * spinner shows progress. Header taps open history, search or VR screens, and requests are tagged
 * with the fragment so onDestroy can cancel them.
 */
package com.evtelor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelor.R;
import com.evtelor.activity.HistoryPlayActivity;
import com.evtelor.activity.SearchActivity;
import com.evtelor.activity.VideoDetailActivity;
import com.evtelor.adapter.FoundPageAdapter;
import com.evtelor.adapter.HomePageAdapter;
import com.evtelor.base.BaseFragment;
import com.evtelor.base.MyApplication;
import com.evtelor.common.CommonUtils;
import com.evtelor.common.L;
import com.evtelor.common.NetUtils;
import com.evtelor.common.SharedPreferencesUtils;
import com.evtelor.entity.HomePager;
import com.evtelor.entity.Lunbo;
import com.evtelor.entity.PagerItem;
import com.evtelor.okhttp.OkHttpUtils;
import com.evtelor.okhttp.callback.Callback;
import com.evtelor.view.DividerLine;
import com.evtelor.view.ImageCycleViewTwoZero;
import com.evtelor.view.MySwipeRefreshLayout;
import com.evtelor.vr_view.VRMainActivity;
import com.norsaren.utils.EncryptUtils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Serves as the listener for its own header views, the swipe layout, the image cycle view and the
 * adapter's item clicks, which is why the adapter constructor receives this fragment twice.
 */
public class FragmentFound extends BaseFragment implements  View.OnClickListener,  SwipeRefreshLayout.OnRefreshListener, ImageCycleViewTwoZero.OnPageClickListener, HomePageAdapter.OnItemClickListener {

    /**
     * Cached across view re-creation: onCreateView inflates, wires listeners and starts loading
     * only while this is null, and afterwards returns the existing tree.
     */
    private View rootView;
    private TextView search;
    private View search_region;
    private ImageView vr;
    private ImageView history;
    public RecyclerView listview;
    LinearLayoutManager layoutManager;
    FoundPageAdapter adapter;
    /**
     * Shared by both requests: loadFirstData replaces it with the parsed descriptor, and
     * loadSecondData attaches pagerItem to that same object, so the second load relies on the
     * first having set it.
     */
    HomePager foundPager;
    /**
     * Starts at 100, is set to 0 just before the first load and back to 100 by onRefresh, so the
     * overlay appears on the initial load but not on pull-to-refresh.
     */
    private int firstloading=100;
	MySwipeRefreshLayout mSwipeLayout;

    // Refreshes the first holder with the first column item when message 1 arrives
    public Handler freshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // These checks cover the chain from adapter to column list, because a message can
            // arrive before loadSecondData has given the adapter any data.
            if (msg.what == 1 && adapter.pager != null
                    && adapter.pager.pagerItem != null
                    && adapter.pager.pagerItem.collist != null
                    && adapter.pager.pagerItem.collist.size() > 0) {
                adapter.holders[0].refreshData(adapter.pager.pagerItem.collist.get(0), 0, 0);
            }
        }
    };

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater flater = LayoutInflater.from(act);
        if (rootView ==null){
            // Inflated without a parent, so the layout is not attached here; the fragment
            // framework adds the returned view.
            rootView = flater.inflate(R.layout.fragment_homepage, null);
			mSwipeLayout=(MySwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
			mSwipeLayout.setOnRefreshListener(this);
			// All four colors are the same, so the spinner keeps one color through its whole
			// animation cycle.
			mSwipeLayout.setColorSchemeResources(android.R.color.holo_green_light, 
					android.R.color.holo_green_light,
					android.R.color.holo_green_light,
					android.R.color.holo_green_light);
			// The resting offset is 24dp converted to pixels; at a display density of 3.0 the
			// spinner settles 72 pixels below the top.
			mSwipeLayout.setProgressViewOffset(false, 0, (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							24, getResources().getDisplayMetrics()));
            search_region=rootView.findViewById(R.id.search_region);
            search_region.setOnClickListener(this);
            history=(ImageView)rootView.findViewById(R.id.history);
            history.setOnClickListener(this);
            search=(TextView)rootView.findViewById(R.id.search);
            search.setOnClickListener(this);
            vr=(ImageView)rootView.findViewById(R.id.vr);
            vr.setOnClickListener(this);
            listview=(RecyclerView) rootView.findViewById(R.id.listview);
            layoutManager = new LinearLayoutManager(act,LinearLayoutManager.VERTICAL, false);
            // Adapter changes do not resize the RecyclerView itself, so it can skip re-measuring
            // its own bounds when the data changes.
            listview.setHasFixedSize(true);
            listview.setLayoutManager(layoutManager);
            listview.setItemAnimator(new DefaultItemAnimator());
            DividerLine dividerLine = new DividerLine(1,1);
            dividerLine.setSize(1);
            // Opaque light gray; the leading ff byte is full alpha.
            dividerLine.setColor(0xffEFEFEF);
            listview.addItemDecoration(dividerLine);
            adapter = new FoundPageAdapter(act,this,mSwipeLayout,this);
            listview.setAdapter(adapter);
            // The hot-search hint comes from a stored preference with a fixed default. An empty
            // value clears the hint rather than showing the label alone.
            String s = SharedPreferencesUtils.getPrefString(act,"firsthot","行尸走肉S07");
            if(!android.text.TextUtils.isEmpty(s)){
                search.setText("大家都在看："+s);
            }else{
                search.setText("");
            }
            firstloading=0;
            loadFirstData();
        }
        return rootView;
    }

    /**
     * A network type of -1 counts as no connection: the overlay and spinner are closed, the empty
     * dialog is shown, and no request is sent.
     */
    public void loadFirstData(){
        if(NetUtils.getType(act) == -1) {
        	if(firstloading<100){
        		act.hideLoad();
        	}
			act.showEmptyDialog();
			mSwipeLayout.setRefreshing(false);
        }else{
        	if(firstloading<100){
        		act.showLoad();
        	}
            // col_id is left empty here. The col_id parsed from the reply is appended in
            // loadSecondData, so 42 gives "&col_type=3&col_id=42".
            String params="&col_type=3&col_id=";
            String url = OkHttpUtils.getActionGetWithUserName(act, "cms/clientI!getHomeData.do",params, "");
            L.e("found="+url);
            OkHttpUtils.get().url(url).tag(this).build().execute(new Callback() {
                @Override
                public Object parseNetworkResponse(Response response, int id) throws Exception {
                    String res=response.body().string();
                    if(!android.text.TextUtils.isEmpty(res)){
                        com.alibaba.fastjson.JSONObject s=new com.alibaba.fastjson.JSONObject();
                        s=com.alibaba.fastjson.JSONObject.parseObject(res);
                        // The payload sits encrypted in the reply's "data" field and is decrypted
                        // before HomePager parses it.
                        String data2=EncryptUtils.getInstance().decryptUrlParam2(s.getString("data"));
                        L.e("found=" + data2);
                        foundPager=new HomePager();
                        foundPager=foundPager.parse(data2);
                        L.e("foundPager.col_id="+foundPager.col_id+"foundPager.msg="+foundPager.msg);
                    }
                    return null;
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                	if(firstloading<100){
                		act.hideLoad();
                	}
        				// The retry button reruns loadFirstData with whatever firstloading holds
        				// at that moment.
        				showNetErrorDialog(new View.OnClickListener() {    					
                    		@Override
                    		public void onClick(View v) {
                    			loadFirstData();
                    		}
                		});
                	mSwipeLayout.setRefreshing(false);
                    L.e("call="+call.toString()+"id="+id+"e="+e.getMessage());
                }

                @Override
                public void onResponse(Object response, int id) {
                    if(response!=null){
                        L.e("response="+ response.toString()+"id="+id);

                    }
                    // When msg is 1 the overlay and spinner stay up, because loadSecondData takes
                    // over and closes them; any other result ends the load here.
                    if(firstloading<100&&(foundPager==null||foundPager.msg!=1)){
                    	act.hideLoad();
                    }
                    if(foundPager==null||foundPager.msg!=1){
                    	mSwipeLayout.setRefreshing(false);
                    }
                    // When msg is 1, the second request fetches the column data.
                    if(foundPager!=null&&foundPager.msg==1){
                    	loadSecondData(foundPager.col_id);
                    }
                }
            });
        }
    }

    public void loadSecondData(int cid){
        if(NetUtils.getType(act) == -1) {
        	if(firstloading<100){
        		act.hideLoad();
        	}
			act.showEmptyDialog();
			mSwipeLayout.setRefreshing(false);
        }else{
        	if(firstloading<100){
        		act.showLoad();
        	}
            // Same endpoint and col_type as the first request, now carrying the column id the
            // descriptor returned.
            String params="&col_type=3&col_id="+cid;
            // Unlike the first request, the URL comes from the null-user-name builder and is sent
            // as a POST.
            String url = OkHttpUtils.getActionGetWithNullUserName(act, "cms/clientI!getHomeData.do", params);
            OkHttpUtils.post().url(url).tag(this).build().execute(new Callback<HomePager>() {
                @Override
                public HomePager parseNetworkResponse(Response response, int id) throws Exception {
                    String res=response.body().string();
                    if(!android.text.TextUtils.isEmpty(res)){
                        L.e("loadSecondData="+res);
                        com.alibaba.fastjson.JSONObject s=new com.alibaba.fastjson.JSONObject();
                        s=com.alibaba.fastjson.JSONObject.parseObject(res);
                        String re=EncryptUtils.getInstance().decryptUrlParam2(s.getString("data"));
                        L.e("loadSecondDatajson="+re);
						foundPager.pagerItem=new PagerItem().parse(re);
                    }
                    return foundPager;
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                	mSwipeLayout.setRefreshing(false);
            		if(firstloading<100){
                		act.hideLoad();
                	}
    				showNetErrorDialog(new View.OnClickListener() {                   	
                		@Override
                		public void onClick(View v) {
                			// The retry reuses foundPager.col_id, which equals cid unless a newer
                			// first load has replaced foundPager.
                			loadSecondData(foundPager.col_id);
                		}
            		});
                }

                @Override
                public void onResponse(HomePager response, int id) {
                    // Without a pagerItem the adapter keeps its previous rows. Both branches close
                    // the spinner and, in overlay mode, the overlay.
                    if(foundPager==null||foundPager.pagerItem==null){
                    	mSwipeLayout.setRefreshing(false);
                    	if(firstloading<100){
                    		act.hideLoad();
                    	}
                    }else{
						if(foundPager!=null)
							adapter.setData(foundPager);
                    	mSwipeLayout.setRefreshing(false);
						if(firstloading<100){
							act.hideLoad();
						}
                    }
                	
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.history:
                Intent history=new Intent();
                history.setClass(act, HistoryPlayActivity.class);
                startActivity(history);
                break;
            // search_region and search share a case, so a tap anywhere in the search bar opens
            // SearchActivity.
            case R.id.search_region:
            case R.id.search:
                Intent search=new Intent();
                search.setClass(act, SearchActivity.class);
                startActivity(search);
                break;
            case R.id.vr:
                Intent vrIntent = new Intent(act, VRMainActivity.class);
                startActivity(vrIntent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both loads tag their requests with this fragment, so this drops any still pending before
        // their callbacks reach the views or the activity.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
	public void onRefresh() {
		//  Request the new page;
    	firstloading=100;
        loadFirstData();
	}


    @Override
    public void onClick(int ImageIndex, Lunbo info, int postion, View view) {
    	// Rapid repeated taps are ignored, so one page click opens at most one screen.
    	if(!CommonUtils.isFastDoubleClick()){
    		// Types 2 and 4 pass info.url to gotoNetOut. Type 1 reads url as a numeric content id,
    		// so "1024" becomes cont_id 1024. Any other type shows a toast.
    		if(info.type==2||info.type==4)
            	act.gotoNetOut(info.url);
            else if(info.type==1){
                Intent intent= new Intent(act, VideoDetailActivity.class);
                intent.putExtra("cont_id",Integer.valueOf(info.url).intValue());
                startActivity(intent);
            }else {
                act.showMeToast("数据获取失败");
            }
    	}

    }

    public void displayImageNoCache(String imageURL, ImageView imageView) {
        ImageLoader.getInstance().displayImage(imageURL.replace("https://","http://"), imageView, MyApplication.getBigOption());
    }

    @Override
    public void displayImage2(String imageURL, ImageView imageView) {
        displayImageNoCache(imageURL, imageView);
    }

    @Override
    public void change(ImageView img, int postion, int col_id, int offset, int pagesize) {
    }

    @Override
    public void onItemClick(String cont_title, int postion) {
        // Forwards to the inherited gotoMore with the position first and the title second, which
        // is the reverse of this method's parameter order.
        gotoMore(postion,cont_title,6);
    }
}
