/*
 * Shows the app's home page: a pull-to-refresh list of video columns, a search bar, shortcuts to
 * history, search and VR, and a short-lived "continue watching" banner. Loading happens in two
 * steps: loadFirstData fetches and decrypts the home data into the shared homePager field, and on
 * msg 1 loadSecondData attaches its column items and installs a fresh HomePageAdapter. The
 * isrequesting flag keeps these requests from overlapping, and firstloading picks between the
 * full-screen loader for the first load and the swipe spinner for a pull-to-refresh. Per-column
 * "换一换" refreshes go through change and changeData, which patch one adapter holder in place.
 */
package com.evtelor.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zaltatia.playercontroller.StereoPlayerController;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelor.R;
import com.evtelor.activity.HistoryPlayActivity;
import com.evtelor.activity.SearchActivity;
import com.evtelor.adapter.HomePageAdapter;
import com.evtelor.base.BaseFragment;
import com.evtelor.base.MyApplication;
import com.evtelor.common.CommonUtils;
import com.evtelor.common.DensityUtils;
import com.evtelor.common.L;
import com.evtelor.common.NetUtils;
import com.evtelor.common.SetUtils;
import com.evtelor.common.SharedPreferencesUtils;
import com.evtelor.db.DBManager;
import com.evtelor.db.VideoRecord;
import com.evtelor.entity.HomePager;
import com.evtelor.entity.Lunbo;
import com.evtelor.entity.PagerItem;
import com.evtelor.okhttp.OkHttpUtils;
import com.evtelor.okhttp.callback.Callback;
import com.evtelor.view.DialogNetTips;
import com.evtelor.view.DividerLine;
import com.evtelor.view.ImageCycleViewTwoZero;
import com.evtelor.view.MySwipeRefreshLayout;
import com.evtelor.vr_view.VRMainActivity;
import com.norsaren.utils.EncryptUtils;

import okhttp3.Call;
import okhttp3.Response;

public class FragmentHomePage extends BaseFragment
        implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,ImageCycleViewTwoZero.OnPageClickListener,HomePageAdapter.OnItemClickListener {
    /**
     * Swipe container whose spinner is started by the user's pull and stopped by every success,
     * error and offline path below.
     */
    MySwipeRefreshLayout mSwipeLayout ;
    /**
     * Shared between both load steps: filled by loadFirstData's parser, extended with pagerItem by
     * loadSecondData's parser, and then read by changeData.
     */
    HomePager homePager;
    public RecyclerView listview;
    private View rootView;
    private View search_region;
    private View goonplay;
    private TextView lastplay;
    private ImageView hide;
    private ImageView history;
    private ImageView vr;
    private TextView search;
    /**
     * True while loadFirstData or loadSecondData has a call in flight; each of them returns early
     * while it is set, and changeData only checks it.
     */
    private boolean isrequesting=false;
    /**
     * Only 0 or 100 are set here: 0 for the first load from onCreateView, which uses the
     * full-screen loader, and 100 for a pull-to-refresh, which relies on the swipe spinner alone.
     */
    private int firstloading =100;//是否初始化加载
    LinearLayoutManager layoutManager;
    HomePageAdapter adapter;
    /**
     * mFreshAnim spins a column's refresh icon, and mShowAnim and mHiddenAnim slide the
     * continue-watching banner in and out.
     */
    private Animation mFreshAnim,mShowAnim,mHiddenAnim;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LayoutInflater flater=LayoutInflater.from(act);
        // The inflated view is cached, so when the view is recreated the same tree is returned
        // without rebuilding listeners, restarting the load or posting the banner tasks again.
        if(rootView==null) {
            rootView=flater.inflate(R.layout.fragment_homepage,null);
            mSwipeLayout=(MySwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            mSwipeLayout.setOnRefreshListener(this);
            mSwipeLayout.setColorSchemeResources(android.R.color.holo_green_light,
                    android.R.color.holo_green_light,
                    android.R.color.holo_green_light,
                    android.R.color.holo_green_light);
            // The refresh spinner travels from offset 0 down to 24dp, converted to pixels for the
            // current screen density.
            mSwipeLayout.setProgressViewOffset(false, 0,(int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP,24,getResources().getDisplayMetrics()));
            goonplay=rootView.findViewById(R.id.goonplay);
            lastplay=(TextView) rootView.findViewById(R.id.lastplay);
            hide=(ImageView) rootView.findViewById(R.id.hide);
            hide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goonplay.startAnimation(mHiddenAnim);
                    goonplay.setVisibility(View.GONE);
                }
            });
            search_region=rootView.findViewById(R.id.search_region);
            search_region.setOnClickListener(this);
            history=(ImageView) rootView.findViewById(R.id.history);
            history.setOnClickListener(this);
            search=(TextView) rootView.findViewById(R.id.search);
            search.setOnClickListener(this);
            vr=(ImageView)rootView.findViewById(R.id.vr);
            vr.setOnClickListener(this);
            listview=(RecyclerView) rootView.findViewById(R.id.listview);
            layoutManager=new LinearLayoutManager(act);
            listview.setLayoutManager(layoutManager);
            listview.setHasFixedSize(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                listview.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        if(layoutManager instanceof LinearLayoutManager){
                            layoutManager.findLastVisibleItemPosition();
                        }
                    }
                });
            }

            listview.setItemAnimator(new DefaultItemAnimator());
            DividerLine dividerLine=new DividerLine(1,1);
            dividerLine.setSize(1);
            dividerLine.setColor(0xff9da1a6);
            listview.addItemDecoration(dividerLine);
            // The first adapter gets no data; loadSecondData replaces it with one that holds
            // homePager once the columns arrive.
            adapter=new HomePageAdapter(act,this,mSwipeLayout,this);
            listview.setAdapter(adapter);

            // Turns the icon one full circle about its centre every 500 ms and repeats for as long
            // as the animation is not cleared.
            mFreshAnim = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mFreshAnim.setDuration(500);
            mFreshAnim.setRepeatCount(Integer.MAX_VALUE);
            mFreshAnim.setFillAfter(true);
            // Slides the banner up from 37dp below its place over 1.5 s; mHiddenAnim does the
            // reverse, moving it 37dp down.
            mShowAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE,DensityUtils.dp2px(act,37), Animation.RELATIVE_TO_SELF, 0.0f);
            mShowAnim.setDuration(1500);

            mHiddenAnim= new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE,DensityUtils.dp2px(act,37));
            mHiddenAnim.setDuration(1500);

            // Marks this as the first load, so loadFirstData shows the full-screen loader and
            // loadSecondData keeps it until the columns are shown.
            firstloading =0;
            loadFirstData();
            // Reads the saved hot title, with a built-in default title. A non-empty value is shown
            // after a prefix and marquee-ellipsized; an empty one clears the text.
            String hotTitle=  SharedPreferencesUtils.getPrefString(act,"firsthot","行尸走肉S07");
            if(!TextUtils.isEmpty(hotTitle)){
                search.setText("大家都在看："+hotTitle);
                search.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            }else{
                search.setText("");
            }

            // firstRecord lets the banner lookup run once for this fragment instance.
            if(firstRecord){
                firstRecord=false;
            // After 500 ms the last play record is read from the database; if one exists, the
            // banner gets its title and click handler and slides in, otherwise it stays hidden.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final VideoRecord record= DBManager.getLastRecord(act);
                    if(record!=null) {
                        L.e("record=" + record.getTitle() + "cuurenttime=" + record.getDuration()+"is3d="+record.getIs3d()+"time="+record.getPlaytime());
                        lastplay.setText("继续观看："+record.getTitle());
                        lastplay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goonplay.setVisibility(View.GONE);
                                // Playback starts only when act.netIf() passes. iftips is set
                                // first and cleared only when the user accepts the mobile-data
                                // dialog or has the set_gprs setting on, so on other networks with
                                // the setting off it stays true.
                                if(act.netIf()) {
                                    StereoPlayerController.iftips = true;
                                    // On mobile data with set_gprs off, playback waits for the
                                    // user to confirm in the dialog; cancel just dismisses it.
                                    if(NetUtils.isMobile(act)&&!SetUtils.getBooleanSet(act,"set_gprs")) {
                                        final DialogNetTips netTips = new DialogNetTips(act,true);
                                        netTips.yes.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                netTips.dismiss();
                                                StereoPlayerController.iftips = false;
                                                act.playNetVideoIf360s(new String[]{record.getPlayurl()}, record.getTitle(), record.getPicurl(), record.getIs3d());
                                            }
                                        });
                                        netTips.cancle.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                netTips.dismiss();
                                            }
                                        });
                                        netTips.show();
                                    } else {
                                        if(SetUtils.getBooleanSet(act,"set_gprs")) {
                                            StereoPlayerController.iftips = false;
                                        }
                                        act.playNetVideoIf360s(new String[]{record.getPlayurl()}, record.getTitle(), record.getPicurl(), record.getIs3d());
                                    }
                                }
                            }
                        });

                        goonplay.startAnimation(mShowAnim);
                        goonplay.setVisibility(View.VISIBLE);

                    }else{
                        goonplay.setVisibility(View.GONE);
                    }
                }
            },500);
            }

            // Slides the banner out 5.5 s after creation, which leaves it on screen about 5 s
            // after its 500 ms appearance. It runs even if the banner was already hidden.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    goonplay.startAnimation(mHiddenAnim);
                    goonplay.setVisibility(View.GONE);
                }
            },5500);

        }

        return rootView;
    }
    public void loadFirstData(){
        // A type of -1 is taken as no network: the loader is hidden (first load only), the empty
        // dialog is shown and the spinner stopped, and no request is sent.
        if(NetUtils.getType(act)==-1){
            if(firstloading <100){
                act.hideLoad();
            }
            act.showEmptyDialog();
            mSwipeLayout.setRefreshing(false);
            return;
        }else if(isrequesting){
            return;
        }
        // Only the first load shows the full-screen loader; a pull-to-refresh has set firstloading
        // to 100 and shows just the swipe spinner.
        if(firstloading ==0) {
            act.showLoad();
        }
        // The first request sends an empty col_id and the user name; the col_id it returns feeds
        // loadSecondData.
        String params="&col_type=2&col_id=";
        String url=OkHttpUtils.getActionGetWithUserName(act,"cms/clientI!getHomeData.do",params,"");
        L.e("loadFirstData="+url);
        isrequesting=true;
        OkHttpUtils.get().url(url).tag(this).build().execute(new Callback(){

            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                // The body's data field is decrypted and parsed into the homePager field. The
                // method returns null, so onResponse reads the field rather than its argument.
                String res=response.body().string();
                if(!TextUtils.isEmpty(res)){
                    JSONObject re=JSONObject.parseObject(res);
                    String json= EncryptUtils.getInstance().decryptUrlParam2(re.getString("data"));
                    L.e("loadFirstDatajson="+json);
                    homePager=new HomePager();
                    homePager=homePager.parse(json);
                    L.e("homePager.col_id="+homePager.col_id+"homePager.msg="+homePager.msg);
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                isrequesting=false;
                mSwipeLayout.setRefreshing(false);
                if(firstloading <100){
                    act.hideLoad();
                }
                // The dialog's retry button starts loadFirstData again, with the same firstloading
                // state.
                showNetErrorDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadFirstData();
                    }
                });
                L.e("call="+call.toString()+"id="+id+"e="+e.getMessage());
            }

            @Override
            public void onResponse(Object response, int id) {
                if(response!=null){
                    L.e("response="+response.toString()+"id="+id);
                }
                // On any result other than msg 1 the loader and spinner stop here; on msg 1 both
                // stay on until loadSecondData finishes.
                if(firstloading <100&&(homePager==null||homePager.msg!=1)){
                    act.hideLoad();
                }
                if(homePager==null||homePager.msg!=1) {
                    mSwipeLayout.setRefreshing(false);
                }
                // Must be cleared before loadSecondData is called, or its isrequesting check would
                // return at once and the columns would never load.
                isrequesting=false;
                // When msg is 1, loadSecondData fetches the columns' videos.
                if(homePager!=null&&homePager.msg==1){
                   loadSecondData(homePager.col_id);
                }
            }
        });
    }
    /**
     * Second step of a load: fetches the items of column cid and shows them. It is called from
     * loadFirstData and from its own retry dialog.
     */
    public void loadSecondData(int cid){
        if(NetUtils.getType(act)==-1){
            if(firstloading <100){
                act.hideLoad();
            }
            act.showEmptyDialog();
            mSwipeLayout.setRefreshing(false);
            return;
        }else if(isrequesting){
            return;
        }
        // Shows the loader in both firstloading cases shown here, since both are below 100 only
        // for the first load; on a refresh firstloading is 100, so it is skipped.
        if(firstloading <100){
            act.showLoad();
        }
        // Unlike the first step this is a POST, carries the col_id from the first response and
        // uses the null-user-name URL builder.
        String params="&col_type=2&col_id="+cid;
        String url=OkHttpUtils.getActionGetWithNullUserName(act,"cms/clientI!getHomeData.do",params);
        isrequesting=true;
        OkHttpUtils.post().url(url).tag(this).build().execute(new Callback<HomePager>() {

            @Override
            public HomePager parseNetworkResponse(Response response, int id) throws Exception {
                String res = response.body().string();
                if (!TextUtils.isEmpty(res)) {
                    L.e("loadSecondData="+res);
                    JSONObject re = JSONObject.parseObject(res);
                    String json = EncryptUtils.getInstance().decryptUrlParam2(re.getString("data"));
                    L.LogShitou("loadSecondDatajson=" + json);
                    // Attaches the decrypted items to the existing homePager, so the object handed
                    // to onResponse is the same one the first step filled.
                    homePager.pagerItem=new PagerItem().parse(json);
                }
               return homePager;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                mSwipeLayout.setRefreshing(false);
                if(firstloading <100){
                    act.hideLoad();
                }
                showNetErrorDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadSecondData(homePager.col_id);
                    }
                });
                isrequesting=false;
            }

            @Override
            public void onResponse(HomePager response, int id) {
                // Whatever the result, the spinner stops, the first-load loader hides and
                // isrequesting is cleared; the list is swapped only when pagerItem.msg is 1.
                if(response!=null&&response.pagerItem!=null) {
                    if(response.pagerItem.msg==1) {
                        L.e(" adapter.setData(");
                        // A new adapter is built and set, not the old one updated, so the holders
                        // array used by changeData belongs to this adapter from now on.
                        adapter = new HomePageAdapter(act, FragmentHomePage.this,mSwipeLayout,FragmentHomePage.this);
                        adapter.setData(homePager);
                        listview.setAdapter(adapter);
                    }
                    mSwipeLayout.setRefreshing(false);
                    if(firstloading <100){
                        act.hideLoad();
                    }
                    isrequesting=false;
                }else{
                    mSwipeLayout.setRefreshing(false);
                    if(firstloading <100){
                        act.hideLoad();
                    }
                    isrequesting=false;
                }
            }
        });
    }
    private boolean firstRecord=true;
    @Override
    public void onResume() {
        super.onResume();
    }



    @Override
    public void onClick(View view) {
        // Maps each header control to its screen; search_region and search share one case so
        // tapping either the bar or its text opens search.
        switch(view.getId()){
            case R.id.vr:
                Intent vrIntent = new Intent(act, VRMainActivity.class);
                startActivity(vrIntent);
                break;
            case R.id.history:
                Intent history=new Intent();
                history.setClass(act,HistoryPlayActivity.class);
                startActivity(history);
                break;
            case R.id.search_region:
            case R.id.search:
                Intent search=new Intent();
                search.setClass(act,SearchActivity.class);
                startActivity(search);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this fragment, which each request here does through
        // tag(this).
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    public void onRefresh() {
        // Switches to refresh mode so neither load step touches the full-screen loader.
        firstloading =100;
        loadFirstData();
    }

    @Override
    public void onClick(int ImageIndex, Lunbo info,int postion, View view) {
        // Rapid repeat taps are dropped by CommonUtils.isFastDoubleClick.
        if(!CommonUtils.isFastDoubleClick()) {
            int type = info.type;
            String url = info.url.trim();
            // The banner type picks how url is read: for 1 it is a numeric video id parsed with
            // new Integer, for 4 a page opened with the banner's name, for 2 and 3 a link handed
            // to gotoNetOut; any other type shows a toast.
            if (type == 1) {
                act.gotoVideoDetail(new Integer(url).intValue());
            } else if (type == 4) {
                act.gotoSpecialWeb(info.name, url);
            } else if (type == 3 || type == 2) {
                act.gotoNetOut(url);
            } else {
                act.showMeToast("数据获取失败");
            }
        }
    }

    public void displayImageNoCache(String imageURL, ImageView imageView) {
        imageURL=imageURL.replace("https://","http://");
        ImageLoader.getInstance().displayImage(imageURL, imageView, MyApplication.getBigOption());
    }
    @Override
    public void displayImage2(String imageURL, ImageView imageView) {
        displayImageNoCache(imageURL,imageView);
    }
    @Override
    public void onItemClick(String cont_title,int postion) {
        // The position is forwarded as the id for gotoMore, and the log labels it cont_id.
        L.e("gotoMore=cont_id="+postion+"cont_title="+cont_title);
        gotoMore(postion,cont_title);
    }


    private ImageView changing;
    /**
     * Refreshes one column's items ("换一换"). The icon keeps spinning until changeData clears it on
     * success, on error, on an empty page at offset 1 or on a busy request.
     */
    @Override
    public void change(ImageView img,int postion,int col_id,int offset,int pagesize) {
        // Only one icon is tracked: a second change call replaces changing, and later callbacks
        // and retries clear that newer icon.
        changing=img;
        changing.startAnimation(mFreshAnim);
        changeData(postion,col_id,offset,pagesize);
    }
    public void changeData(final int position,final int col_id,final int offset,final int pagesize){
        // While a home load is in flight the refresh is dropped and the spinner stopped straight
        // away.
        if(isrequesting){
            changing.clearAnimation();
            return;
        }
        // Asks the refresh endpoint for pagesize items of one column starting at offset.
        String params="&col_id="+col_id+"&offset="+offset+"&pageSize="+pagesize;
        L.e("换一换参数="+params);
        String url=OkHttpUtils.getActionGetWithNullUserName(act,"cms/clientI!refreshVideo.do",params);
        OkHttpUtils.post().url(url).tag(this).build().execute(new Callback<PagerItem.Column>() {


            @Override
            public PagerItem.Column parseNetworkResponse(Response response, int id) throws Exception {
                PagerItem.Column column=null;
                String res = response.body().string();
                if (!TextUtils.isEmpty(res)) {
                    JSONObject re = JSONObject.parseObject(res);
                    String json = EncryptUtils.getInstance().decryptUrlParam2(re.getString("data"));
                    L.e("change=" + json);
                    // The column is parsed against homePager.pagerItem at this position and
                    // offset, so it needs a completed home load.
                    column=homePager.pagerItem.parseColumn(json,position,offset);
                }
                return column;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                changing.clearAnimation();
                mSwipeLayout.setRefreshing(false);
                isrequesting=false;
            }

            @Override
            public void onResponse(PagerItem.Column response, int id) {
                L.e("换一换="+(response!=null));
                if(response!=null) {
                    L.e("adapter.setData");
                    if(response!=null&&response.videolist!=null) {
                        if(response.videolist.size()>0){
                            L.e("换一换size="+response.videolist.size());
                            // A short page past offset 1 is padded from the column's current list.
                            // For example, with 6 items shown and 4 returned, subList(0, 6 - 4)
                            // adds the first 2 current items, giving 6 again.
                            if(response.videolist.size()<pagesize&&offset>1){
                                L.e("adapter.pager.pagerItem.collist.get(position).videolist.size()="+adapter.pager.pagerItem.collist.get(position).videolist.size());

                                response.videolist.addAll(adapter.pager.pagerItem.collist.get(position).videolist.subList(0,adapter.pager.pagerItem.collist.get(position).videolist.size()-response.videolist.size()));
                            }
                            // Only this column's holder is refreshed in place; the adapter is not
                            // replaced.
                            adapter.holders[position].refreshData(response,offset,position);
                            changing.clearAnimation();
                        }else{
                            // Past offset 1, resets the holder to offset 1 and asks again. At
                            // offset 1, an empty page stops the spinner.
                            adapter.holders[position].offset=1;
                            if(offset>1){ changeData(position,col_id,1,adapter.holders[position].nums); }else{ changing.clearAnimation(); }
                        }
                    }else{
                        // A missing video list gets the same handling as an empty one: back to
                        // offset 1, retried with the holder's nums as page size if past offset 1,
                        // else the spinner stops.
                        adapter.holders[position].offset=1;
                        if(offset>1){ changeData(position,col_id,1,adapter.holders[position].nums); }else{ changing.clearAnimation(); }
                    }
                }else{
                    // A null column, e.g. from an empty body, is handled the same way, so a retry
                    // at offset 1 runs at most once before the spinner stops.
                    adapter.holders[position].offset=1;
                    if(offset>1){ changeData(position,col_id,1,adapter.holders[position].nums); }else{ changing.clearAnimation(); }
                }
                // This callback clears isrequesting, even though changeData itself never sets it.
                isrequesting=false;
            }
        });
    }

}
