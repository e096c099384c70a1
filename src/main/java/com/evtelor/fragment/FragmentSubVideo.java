/*
 * Shows one home-page column as a refreshable video list. The host sets the public homePager
 * before the view is created. onCreateView inflates the layout once, keeps it in rootView, sets up
 * the RecyclerView and VideoAdapter, then calls loadSecondData for homePager.col_id.
 * loadSecondData posts to getHomeData.do, decrypts the "data" field into homePager.pagerItem,
 * gives homePager to the adapter and stops the refresh spinner; pull-to-refresh repeats the same
 * call. Requests are tagged with the fragment so onDestroy can cancel them. Banner clicks open
 * either a web page or a video detail screen.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelor.R;
import com.evtelor.activity.AdActivity;
import com.evtelor.activity.VideoDetailActivity;
import com.evtelor.adapter.HomePageAdapter;
import com.evtelor.adapter.VideoAdapter;
import com.evtelor.base.BaseFragment;
import com.evtelor.base.MyApplication;
import com.evtelor.common.CommonUtils;
import com.evtelor.common.L;
import com.evtelor.common.TextValidate;
import com.evtelor.entity.HomePager;
import com.evtelor.entity.Lunbo;
import com.evtelor.okhttp.OkHttpUtils;
import com.evtelor.okhttp.callback.Callback;
import com.evtelor.view.DividerLine;
import com.evtelor.view.ImageCycleViewTwoZero;
import com.evtelor.view.MySwipeRefreshLayout;
import com.norsaren.utils.EncryptUtils;

import okhttp3.Call;
import okhttp3.Response;

public class FragmentSubVideo extends BaseFragment implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, ImageCycleViewTwoZero.OnPageClickListener, HomePageAdapter.OnItemClickListener{
    /**
     * Must be set before onCreateView; loadSecondData, its callbacks and onRefresh all read
     * col_id, col_name or pagerItem from it.
     */
    public HomePager homePager;
    private View rootView;
    private View search_region;
    private TextView search;
    VideoAdapter adapter;
    public RecyclerView listview;
    LinearLayoutManager layoutManager;
    MySwipeRefreshLayout mSwipeLayout;
    private ImageView history;
    private ImageView vr;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LayoutInflater flater = LayoutInflater.from(act);
        // The inflated view is cached, so when it is created again the same view is returned
        // without reloading.
        if (rootView == null) {
            rootView = flater.inflate(R.layout.fragment_homepage, null);

            mSwipeLayout = (MySwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            mSwipeLayout.setOnRefreshListener(this);

            search_region=rootView.findViewById(R.id.search_region);
            search_region.setOnClickListener(this);
            rootView.findViewById(R.id.topbar).setVisibility(View.GONE);
            history=(ImageView)rootView.findViewById(R.id.history);
            history.setOnClickListener(this);

            search=(TextView)rootView.findViewById(R.id.search);
            search.setOnClickListener(this);

            vr=(ImageView)rootView.findViewById(R.id.vr);
            vr.setOnClickListener(this);


            listview = (RecyclerView)rootView.findViewById(R.id.listview);
            layoutManager=new LinearLayoutManager(act);
            listview.setHasFixedSize(true);
            listview.setLayoutManager(layoutManager);
            listview.setItemAnimator(new DefaultItemAnimator());
            DividerLine dividerLine = new DividerLine(1,1);
            dividerLine.setSize(1);
            dividerLine.setColor(0xffcecac9);
            listview.addItemDecoration(dividerLine);
            // The fragment is passed twice, once for each adapter listener interface it
            // implements, together with the swipe layout the adapter can use.
            adapter=new VideoAdapter(act,this,mSwipeLayout,this);
            listview.setAdapter(adapter);
            // Without a homePager nothing is loaded and the list stays empty.
            if(homePager !=null){
                loadSecondData(homePager.col_id);
            }
        }
        return rootView;
    }

    public void loadSecondData(int cid){
        // For cid 12 the query part is "&col_type=1&col_id=12"; the URL is built without a user
        // name.
        String params = "&col_type=1&col_id="+cid;
        L.e("subvideo=" + params+"栏目="+homePager.col_name);
        String url = OkHttpUtils.getActionGetWithNullUserName(act,"cms/clientI!getHomeData.do",params);
        OkHttpUtils.post()
                .url(url)
                .tag(this)
                .build()
                .execute(new Callback<HomePager>() {
                    @Override
                    public HomePager parseNetworkResponse(Response response, int id) throws Exception {
                        String res = response.body().string();
                        if(!TextUtils.isEmpty(res)){
                            JSONObject re = new JSONObject();
                            re = JSONObject.parseObject(res);
                            String json = EncryptUtils.getInstance().decryptUrlParam2(re.getString("data"));
                            L.e("栏目="+ homePager.col_name+json);
                            // parse is called on the existing pagerItem, so homePager.pagerItem
                            // must be non-null before loading.
                            homePager.pagerItem = homePager.pagerItem.parse(json);
                            L.e("homePager="+(homePager.pagerItem ==null));
                        }
                        // Returns the shared homePager itself; onResponse reads the field rather
                        // than this argument.
                        return homePager;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Errors only stop the spinner and keep the list's current data.
                        mSwipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(HomePager response, int id) {
                        L.e("onResponse");
                        if(homePager !=null){
                            L.e(" adapter.setData(");
                            adapter.setData(homePager);
                        }else{
                            L.e("homePager==null");
                        }
                        mSwipeLayout.setRefreshing(false);
                    }
                });
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Only a default case, so clicks on the search region, search text, history and vr views
        // do nothing.
        switch (v.getId()) {
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels tagged requests still in flight so their callbacks don't touch this fragment
        // after it is destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
    }
    @Override
    public void onRefresh() {
        // Reloads the same column; homePager must be set.
        loadSecondData(homePager.col_id);
    }


    @Override
    public void change(ImageView img, int postion,int col_id, int offset, int pagesize) {

    }

    @Override
    public void onClick(int ImageIndex, Lunbo info, int postion, View view) {
        if (!CommonUtils.isFastDoubleClick()) {
            Intent intent = new Intent(act, VideoDetailActivity.class);
            if ((info.url).contains("http://") || (info.url).contains("https://")) { //URL
                intent = new Intent(act, AdActivity.class);
                L.i("info.netUrl="+info.url);
                intent.putExtra("webviewurl", info.url);
                startActivity(intent);
            }
            else if(TextValidate.isDigit(info.url)){
                intent.putExtra("big_pic", info.imgurl);
                L.i("info.netUrl="+info.col_id);
                intent.putExtra("type", 1000);
                intent.putExtra("cont_id", Integer.valueOf(info.col_id).intValue());
                intent.putExtra("cont_title", info.name);
                startActivity(intent);
            }else{
                act.showMeToast("数据获取失败");
            }
        }
    }

    public void displayImageNoCache(String imageURL, ImageView imageView) {
        ImageLoader.getInstance().displayImage(imageURL.replace("https://","http://"),imageView,MyApplication.getBigOption());
    }

    @Override
    public void displayImage2(String imageURL, ImageView imageView) {
        displayImageNoCache(imageURL, imageView);
    }

    @Override
    public void onItemClick(String cont_title, int postion) {
        gotoMore(postion,cont_title);
    }
}
