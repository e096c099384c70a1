/*
 * Shows a refreshable video list for one entry of a list of Special items passed in the intent,
 * with a drop-down panel of up to five entries to switch between. The selected index is kept in
 * position. loadData copies that entry's type and url into fields and chooses a request: type 5
 * loads a special's videos by ids, type 6 loads a column's videos page by page, and other types
 * only stop the spinner. Each request parses its body into the shared field topiclist, and its
 * onResponse then copies that into the adapter. Panel entries of type 1, 3 and 4 open another
 * screen instead of reloading.
 */
package com.evtelor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelor.R;
import com.evtelor.adapter.TopicAdapter;
import com.evtelor.base.BaseActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.common.L;
import com.evtelor.common.NetUtils;
import com.evtelor.entity.Hot;
import com.evtelor.entity.Special;
import com.evtelor.okhttp.OkHttpUtils;
import com.evtelor.okhttp.callback.Callback;
import com.evtelor.view.MySwipeRefreshLayout;
import com.norsaren.utils.EncryptUtils;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class TopicActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{
    /**
     * The slot arrays line up with list, so slot i shows list.get(i), and initView fills at most
     * five of them.
     */
    private ImageView[] imageViews = new ImageView[5];
    private TextView[] textViews = new TextView[5];
    /**
     * Both list and position come from the intent, and position defaults to 0; list must hold an
     * entry at position, or setting the title in onCreate fails.
     */
    public ArrayList<Special> list;
    public int position;
    public RecyclerView videolist;
    public TopicAdapter adapter;
    /**
     * Holds the items from the latest response; it is replaced in parseNetworkResponse and read in
     * onResponse of the same request.
     */
    public ArrayList<Hot> topiclist = new ArrayList<Hot>();
    public String name;
    MySwipeRefreshLayout mSwipeLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        position = getIntent().getIntExtra("position", 0);
        list = getIntent().getParcelableArrayListExtra("speciallist");
        title = (TextView) findViewById(R.id.title);
        name = getIntent().getStringExtra("name");
        // When a name extra is given, the title loses its arrow and ignores taps, so the panel
        // cannot be opened from it.
        if (!TextUtils.isEmpty(name)) {
            title.setCompoundDrawables(null,null,null,null);
            title.setClickable(false);
            title.setEnabled(false);
        }
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent search = new Intent();
                search.setClass(TopicActivity.this, SearchActivity.class);
                startActivity(search);
            }
        });
        findViewById(R.id.history).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent history = new Intent();
                history.setClass(TopicActivity.this, HistoryPlayActivity.class);
                startActivity(history);
            }
        });
        title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the panel and swaps the arrow to match its state; setBounds is needed
                // because setCompoundDrawables only draws a drawable that already has bounds.
                if (topic.getVisibility() == View.VISIBLE) {
                    topic.setVisibility(View.GONE);
                    Drawable drawable= getResources().getDrawable(R.drawable.button_drop_down);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    title.setCompoundDrawables(null,null,drawable,null);
                }else{
                    topic.setVisibility(View.VISIBLE);
                    Drawable drawable= getResources().getDrawable(R.drawable.button_drop_up);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    title.setCompoundDrawables(null,null,drawable,null);
                }
            }
        });
        // Tapping the area outside the panel closes it and resets the arrow to the closed state.
        findViewById(R.id.space).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                topic.setVisibility(View.GONE);
                Drawable drawable= getResources().getDrawable(R.drawable.button_drop_down);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                title.setCompoundDrawables(null,null,drawable,null);

            }
        });
        // The listeners above read topic only when tapped, so assigning it after they are
        // registered is enough.
        topic = findViewById(R.id.topic);
        title.setText(list.get(position).name);
        mSwipeLayout = (MySwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_green_light,
                android.R.color.holo_green_light, android.R.color.holo_green_light);
        // Places the refresh spinner 24dp below the top, converted to pixels for the current
        // screen density.
        mSwipeLayout.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        24, getResources().getDisplayMetrics()));

        adapter = new TopicAdapter(this, topiclist);
        videolist = (RecyclerView) findViewById(R.id.videolist);
        // initView needs list and position already read, because it highlights
        // textViews[position].
        initView();
        videolist.setAdapter(adapter);
        videolist.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the list are consumed while a refresh runs, so the list cannot be
                // scrolled or tapped until the spinner stops.
                if(mSwipeLayout.isRefreshing()){
                    return true;
                }
                return false;
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,
                false);
        videolist.setHasFixedSize(true);
        videolist.setLayoutManager(manager);
        videolist.setItemAnimator(new DefaultItemAnimator());
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Loads the entry the screen was opened with, starting from page 1.
        loadData(1, position);

    }

    private void initView() {
        imageViews[0] = (ImageView) findViewById(R.id.firstimg);
        imageViews[1] = (ImageView) findViewById(R.id.secondimg);
        imageViews[2] = (ImageView) findViewById(R.id.threeimg);
        imageViews[3] = (ImageView) findViewById(R.id.fourimg);
        imageViews[4] = (ImageView) findViewById(R.id.fiveimg);
        textViews[0] = (TextView) findViewById(R.id.firsttext);
        textViews[1] = (TextView) findViewById(R.id.secondtext);
        textViews[2] = (TextView) findViewById(R.id.threetext);
        textViews[3] = (TextView) findViewById(R.id.fourtext);
        textViews[4] = (TextView) findViewById(R.id.fivetext);
        // The starting slot is highlighted before the loop, so position must be between 0 and 4.
        textViews[position].setSelected(true);
        if (list != null) {
            int length = list.size();
            // Entries past the fifth are not shown. With fewer than five entries, the extra slots
            // keep their layout defaults and get no click handler.
            if (length >= 5) {
                length = 5;
            }
            for (int i = 0; i < length; i++) {
                // The image url is switched from https to http before it is loaded.
                ImageLoader.getInstance().displayImage(list.get(i).imgurl.replace("https://", "http://"), imageViews[i],
                        MyApplication.getSmallOption());
                textViews[i].setText(list.get(i).name);
                // The slot index is stored as a tag so one handler serves every slot; tapping the
                // third image reads tag 2 and calls click(2).
                textViews[i].setTag(R.id.tag_cont_id, i);
                imageViews[i].setTag(R.id.tag_cont_id, i);
                imageViews[i].setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        click((Integer)v.getTag(R.id.tag_cont_id));
                    }
                });
                textViews[i].setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        click((Integer)v.getTag(R.id.tag_cont_id));
                    }
                });
            }
        }
    }
    /**
     * position is updated before the type check, so a later pull to refresh uses the tapped entry
     * even when it opened another screen.
     */
    public void click(int pos) {
        position = pos;
        int type = list.get(position).type;
        String url = list.get(position).url;
        if (type == 1) {
            // For type 1 the entry's url holds a numeric video id, so a url of "123" calls
            // gotoVideoDetail(123).
            gotoVideoDetail(new Integer(url));
        } else if (type == 4) {
            gotoSpecialWeb(list.get(position).name, url);
        } else if (type == 3) {
            gotoNetOut(url);
        } else if(type == 5){
            // Types 5 and 6 stay on this screen: the title is renamed, the panel closes, only the
            // tapped slot stays selected, and the list is emptied before the entry is loaded again
            // from page 1.
            title.setText(list.get(position).name);
            topic.setVisibility(View.GONE);
            for(int i=0;i<textViews.length;i++){
                if(i==position){
                    textViews[i].setSelected(true);
                }else{
                    textViews[i].setSelected(false);
                }
            }
            this.type =list.get(position).type;
            adapter.mList.clear();
            loadData(1,position);
        }else if(type == 6){//二级栏目
            title.setText(list.get(position).name);
            topic.setVisibility(View.GONE);
            this.type =list.get(position).type;
            for(int i=0;i<textViews.length;i++){
                if(i==position){
                    textViews[i].setSelected(true);
                }else{
                    textViews[i].setSelected(false);
                }
            }
            adapter.mList.clear();
            loadData(1,position);
        }
    }

    /**
     * Stores offset, type and urls in fields because the request builders read them; loadTopic
     * takes its ids from urls. A null or empty url ends the refresh without sending a request.
     */
    private void loadData(int offset, int position) {
        this.offset = offset;
        this.type = list.get(position).type;
        urls = list.get(position).url;
        textViews[position].setSelected(true);
        if (urls == null || TextUtils.isEmpty(urls)) {
            mSwipeLayout.setRefreshing(false);
        } else {
            if (type == 5) {
                loadTopic(offset);
            } else if (type == 6) {
                loadMore(urls, offset);
            } else {
                mSwipeLayout.setRefreshing(false);
            }
        }
    }

    private void loadMore(String urls,final int off) {
        offset = off;
        // When getType returns -1, the first page stops the spinner and sends message 1000 to
        // nethandler, and later pages return without a request.
        if(NetUtils.getType(this)==-1){
            if (offset == 1) {
                mSwipeLayout.setRefreshing(false);
                nethandler.sendEmptyMessage(1000);
                return;
            }else if(offset>1){
                return;
            }
        }
        // Asks for the column named by urls, page 1 with 20 items, sorted ascending by ct.csort,
        // together with the current user name.
        StringBuilder params = new StringBuilder();
        params.append("&col_id=").append(urls).append("&type=").append(1)
                .append("&username=").append(MyApplication.getUserName(this)).append("&offset=").append(1)
                .append("&pageSize=").append(20).append("&sortName=").append("ct.csort").append("&sortOrder=")
                .append("asc");
        L.i("params=" + params);
        // getActionGet joins the action path and the parameter string into the full request url.
        String url = OkHttpUtils.getActionGet(this, "cms/clientI!getVideoPList.do", params.toString());
        L.i("获取二级栏目更多:"+url);
        OkHttpUtils.get().url(url).build().execute(new Callback() {

            @Override
            public Object parseNetworkResponse(Response response, int id)
                    throws Exception {
                // The body is JSON whose "data" field is decrypted to get the item list. An empty
                // body gives an empty topiclist.
                String res = response.body().string();
                if (TextUtils.isEmpty(res)) {
                    topiclist = new ArrayList<Hot>();
                } else {
                    JSONObject re = new JSONObject();
                    re = JSONObject.parseObject(res);
                    // The response's "data" string is decrypted and then parsed by Hot.parse;
                    // loadTopic does the same but parses with Hot.parseSpecial.
                    String json = EncryptUtils.getInstance().decryptUrlParam2(re.getString("data"));
                    L.e("more=" + json);
                    topiclist = Hot.parse(json);
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(Object response, int id) {
                // An empty page leaves the adapter unchanged. Page 1 replaces the adapter's
                // contents and later pages are appended; offset moves up by one only after a page
                // that has items.
                if(topiclist == null||topiclist.size() == 0){
                    mSwipeLayout.setRefreshing(false);
                }else{
                    if (topiclist != null) {
                        if (off == 1) {
                            adapter.mList.clear();
                            adapter.addData(topiclist);
                        } else {
                            adapter.addData(topiclist);
                        }
                        offset++;
                    }
                    mSwipeLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * The ids come from the urls field, so loadData must have run first. off is only stored, and
     * the results are always appended to the adapter, which click empties before switching
     * entries.
     */
    public void loadTopic(final int off) {
        offset = off;
        StringBuilder params = new StringBuilder();

        params.append("&ids=").append(urls).append("&type=").append(1).append("&username=")
                .append(MyApplication.getUserName(this));
        L.i("params=" + params);
        String url = OkHttpUtils.getActionGet(this, "cms/clientI!getSpecVideoList.do", params.toString());
        L.i("topic:" + url);
        OkHttpUtils.get().url(url).build().execute(new Callback() {

            @Override
            public Object parseNetworkResponse(Response response, int id)
                    throws Exception {
                String res = response.body().string();
                if (TextUtils.isEmpty(res)) {
                    topiclist = new ArrayList<Hot>();
                } else {
                    JSONObject re = new JSONObject();
                    re = JSONObject.parseObject(res);
                    String json = EncryptUtils.getInstance().decryptUrlParam2(re.getString("data"));
                    L.e("more=" + json);
                    topiclist = Hot.parseSpecial(json);
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(Object response, int id) {
                // The spinner stops before the result is checked, so an empty response also ends
                // the refresh.
                mSwipeLayout.setRefreshing(false);
                if(topiclist == null||topiclist.size() == 0){
                }else{
                    if (topiclist != null) {
                        adapter.addData(topiclist);
                    }
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * The title and panel views, the next page number, and the type and url of the entry being
     * shown.
     */
    private TextView title;
    private View topic;
    private int offset;
    public int type;
    public String urls;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pull to refresh reloads the current entry from page 1.
     */
    @Override
    public void onRefresh() {
        loadData(1, position);
    }
}
