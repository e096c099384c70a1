/*
 * Builds the user's profile page: a short list of popular videos, the local play history, the
 * download list, a notification dot, and the login name and avatar with a blurred copy of the
 * avatar as background. onCreateView inflates the layout, wires listeners and adapters in
 * initView, then starts the popular-video request. Each onResume reloads history, downloads, the
 * dot, the name and the avatar, so changes made on other screens show when the page returns. Two
 * fields pass data between steps: hotList is filled while parsing the response and read in
 * onResponse, and recordList is filled in a posted Runnable and read in handleMessage. initView
 * must run before anything that touches the list, adapter or image fields.
 */
package com.evtelor.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evtelor.R;
import com.evtelor.activity.AboutActivity;
import com.evtelor.activity.DownloadActivity;
import com.evtelor.activity.FeedbackActivity;
import com.evtelor.activity.HistoryPlayActivity;
import com.evtelor.activity.LoginActivity;
import com.evtelor.activity.MainListActivity;
import com.evtelor.activity.SelfInfoActivity;
import com.evtelor.activity.SetActivity;
import com.evtelor.adapter.MinePageDownloadAdapter;
import com.evtelor.adapter.RecordAdapter;
import com.evtelor.adapter.WeseeAdapter;
import com.evtelor.base.BaseActivity;
import com.evtelor.base.BaseFragment;
import com.evtelor.base.MyApplication;
import com.evtelor.common.L;
import com.evtelor.common.PicUtils;
import com.evtelor.db.DBManager;
import com.evtelor.db.VideoRecord;
import com.evtelor.entity.Hot;
import com.evtelor.favorite.FavoriteActivity;
import com.evtelor.notification.NotificationCenterActivity;
import com.evtelor.notification.db.NotificationDBManager;
import com.evtelor.okhttp.OkHttpUtils;
import com.evtelor.view.CircleImageView;
import com.norsaren.utils.EncryptUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class FragmentMine extends BaseFragment  implements View.OnClickListener {


    /**
     * Root view from the latest onCreateView; later lookups such as wesee_rl and remind_img go
     * through it, so it must be set before those methods run.
     */
    private View v;
    private CircleImageView myphoto;
    private TextView name;
    private RecyclerView wesee;
    private RecordAdapter recordAdapter;
    private RecyclerView record;
    private RecyclerView download;
    private MinePageDownloadAdapter downloadAdapter;
    private WeseeAdapter weseeAdapter;
    private ImageView bg_user_img;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters from XML are not applied
        // against the container.
        v = LayoutInflater.from(act).inflate(R.layout.fragment_mine,null);
        // Must come before loadWesee, whose callback uses wesee, weseeAdapter and v.
        initView();
        loadWesee();
        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
        loadRecord();
        // downloadAdapter is created in initView, which onCreateView runs before the first
        // onResume.
        downloadAdapter.refreshData();
        setMsgRemindIcon();
        //姓名
        if(MyApplication.selfInfo.ifLogin){
            name.setText(MyApplication.selfInfo.nickname);
        }else{
            name.setText("点击头像登录");
        }

        //头像
        if (MyApplication.selfInfo.ifLogin && !TextUtils.isEmpty(MyApplication.selfInfo.headUrl)) {
            ImageLoader.getInstance().displayImage(MyApplication.selfInfo.headUrl.replace("https://", "http://"), myphoto,
                    MyApplication.getMineoption(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String uri, View view) {
                            // do nothing
                        }

                        @Override
                        public void onLoadingFailed(String uri, View view, FailReason failReason) {
                            // do nothing
                        }

                        @Override
                        public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                    // The loaded avatar is blurred by PicUtils.BoxBlurFilter and shown as the page
                    // background; on failure or cancel the background keeps whatever it showed
                    // before.
                    bg_user_img.setImageDrawable(PicUtils.BoxBlurFilter(loadedImage));
				}
				@Override
				public void onLoadingCancelled(String uri, View view) {
                }

            });
        } else {

            if (MyApplication.selfInfo.sex == 2) {
                myphoto.setImageDrawable(getResources().getDrawable(R.drawable.female));
            } else {
                myphoto.setImageDrawable(getResources().getDrawable(R.drawable.male));
            }
            bg_user_img.setImageDrawable(getResources().getDrawable(R.drawable.mine_bg));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Looks up views and sets up three lists: the popular list scrolls vertically and stays hidden
     * until loadWesee gets enough items, while history and downloads scroll horizontally.
     */
    private void initView() {
        name = (TextView) v.findViewById(R.id.name);

        v.findViewById(R.id.set).setOnClickListener(this);
        v.findViewById(R.id.notification).setOnClickListener(this);
        v.findViewById(R.id.about).setOnClickListener(this);
        v.findViewById(R.id.feedback).setOnClickListener(this);
        v.findViewById(R.id.offline).setOnClickListener(this);
        v.findViewById(R.id.local).setOnClickListener(this);
        v.findViewById(R.id.playrecord).setOnClickListener(this);
        v.findViewById(R.id.collect).setOnClickListener(this);

        wesee = (RecyclerView) v.findViewById(R.id.wesee);
        weseeAdapter = new WeseeAdapter(act);
        LinearLayoutManager manager = new android.support.v7.widget.LinearLayoutManager(act);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        wesee.setLayoutManager(manager);
        wesee.setAdapter(weseeAdapter);
        wesee.setItemAnimator(new DefaultItemAnimator());
        wesee.setVisibility(View.GONE);

        //播放历史
        record = (RecyclerView) v.findViewById(R.id.record);
        recordAdapter = new RecordAdapter(act,record);
        LinearLayoutManager recordmanager = new android.support.v7.widget.LinearLayoutManager(act);
        recordmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
        record.setLayoutManager(recordmanager);
        record.setAdapter(recordAdapter);
        record.setItemAnimator(new DefaultItemAnimator());
        //头像
        myphoto = (CircleImageView) v.findViewById(R.id.myphoto);
        myphoto.setClickable(true);
        myphoto.setOnClickListener(this);
        //下载历史
        download = (RecyclerView) v.findViewById(R.id.download);
        LinearLayoutManager downloadmanager = new LinearLayoutManager(act);
        downloadAdapter = new MinePageDownloadAdapter(act,download);
        downloadmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
        download.setLayoutManager(downloadmanager);
        download.setAdapter(downloadAdapter);
        download.setItemAnimator(new DefaultItemAnimator());
        //背景
        bg_user_img = (ImageView) v.findViewById(R.id.bg_user_img);

    }

    @Override
    public void onClick(View view) {
        // Each case starts one screen; ids not listed fall to default and do nothing.
        switch (view.getId()) {
            case R.id.about:
                Intent aboutIntent=new Intent(act,AboutActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.set:
                Intent setIntent=new Intent(act,SetActivity.class);
                startActivity(setIntent);
                break;
            case R.id.myphoto:
                // Logged-out users go to login; logged-in users open their profile.
                if (!MyApplication.selfInfo.ifLogin) {
                    Intent registerIntent = new Intent(act, LoginActivity.class);
                    startActivity(registerIntent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(act, SelfInfoActivity.class);
                    // Started through the activity, not the fragment, so the result for request
                    // 10010 arrives in the activity's onActivityResult, not in this fragment's.
                    act.startActivityForResult(intent, 10010);
                }
                break;
            case R.id.collect:
                Intent collectIntent = new Intent(act, FavoriteActivity.class);
                startActivity(collectIntent);
                break;
            case R.id.notification:
                Intent notificationIntent=new Intent(act,NotificationCenterActivity.class);
                startActivity(notificationIntent);
                break;
            case R.id.local:
                Intent localintent = new Intent();
                localintent.setClass(act, MainListActivity.class);
                startActivity(localintent);
                break;
            case R.id.offline:// 离线下载
                Intent downloadIntent = new Intent(act, DownloadActivity.class);
                startActivity(downloadIntent);
                break;
            case R.id.playrecord:// 播放记录
                Intent hisintent = new Intent();
                hisintent.setClass(act, HistoryPlayActivity.class);
                startActivity(hisintent);
                break;
            case R.id.feedback:
                Intent feedbackIntent=new Intent(act,FeedbackActivity.class);
                // Started through the fragment, so the result for request 10080 comes back to this
                // fragment's onActivityResult.
                startActivityForResult(feedbackIntent, 10080);
                break;
            default:
                break;
        }
    }

    /**
     * Written inside parseNetworkResponse and read in onResponse, which the callback runs after
     * parsing.
     */
    private ArrayList<Hot> hotList;
    private ArrayList<VideoRecord> recordList;
    /**
     * Built with no Looper argument, so it runs on the looper of the thread that creates the
     * fragment. Message 1 shows history and what 2 hides it.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // A message 1 that arrives with a null or empty recordList changes nothing.
            if (msg.what == 1 && recordList != null && recordList.size() > 0) {
                L.e("更新历史记录=" + recordList.size());
                record.setVisibility(View.VISIBLE);
                recordAdapter.setData(recordList);
            } else if (msg.what == 2) {
                record.setVisibility(View.GONE);
            }
        }

        ;
    };
    /**
     * Requests the first page (offset 0, page size 5) of type 1 videos, sorted by t.playsSum
     * descending, with empty col_id and tagValue.
     */
    private void loadWesee() {
        StringBuilder params = new StringBuilder();
        params.append("&col_id=").append("")
                .append("&type=1")
                .append("&username=").append(MyApplication.getUserName(act))
                .append("&offset=").append(0)
                .append("&pageSize=").append(5)
                .append("&tagValue=").append("")
                .append("&sortName=").append("t.playsSum")
                .append("&sortOrder=").append("desc");

        String url = OkHttpUtils.getActionGetWithUserName(act, "cms/clientI!getVideoPList.do",
                params.toString(), "");
        L.e("loadFirstData=" + url);
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new com.evtelor.okhttp.callback.Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int arg1) throws Exception {
                        String res = response.body().string();
                        if (!TextUtils.isEmpty(res)) {
                            JSONObject re = new JSONObject();
                            re = JSONObject.parseObject(res);
                            String json = EncryptUtils.getInstance().decryptUrlParam2(re.getString("data"));
                            L.e("hot=" + json);
                            hotList = new Hot().parse(json);
                        }
                        return null;
                    }


                    @Override
                    public void onError(Call arg0, Exception e, int arg2) {
                        // Errors are only logged; the section keeps its previous visibility, which
                        // is hidden after initView.
                        L.e("call=" + arg0.toString() + "id=" + arg2 + "e=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(Object arg0, int arg1) {
                        // Shown only with more than 4 items: 5 items show the section, 4 hide it
                        // and clear the adapter.
                        if (hotList != null && 4 < hotList.size()) {
                            v.findViewById(R.id.wesee_rl).setVisibility(View.VISIBLE);
                            wesee.setVisibility(View.VISIBLE);
                            int size = (hotList.size() > 5 ? 5 : 4);
                            // 设置数据
                            weseeAdapter.setData(hotList);
                        } else {
                            v.findViewById(R.id.wesee_rl).setVisibility(View.GONE);
                            wesee.setVisibility(View.GONE);
                            weseeAdapter.setData(null);
                        }
                    }
                });
    }
    /**
     * Posts the database read to the handler, then reports by message: 1 when records exist, 2
     * when none.
     */
    private void loadRecord() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<VideoRecord> list = DBManager.queryAllVideoRecord(act);
                if(list !=null && list.size() !=0){
                    record.setVisibility(View.GONE);
                    // Copies the query result into a new list that handleMessage hands to the
                    // adapter.
                    recordList = new ArrayList<>(list);
                    handler.sendEmptyMessage(1);
                }else{
                    handler.sendEmptyMessage(2);
                }
            }
        });

    }
    /**
     * 设置消息提醒的Icon
      */
    private void setMsgRemindIcon() {

        // The red dot shows only while NotificationDBManager reports unhandled messages.
        boolean has = NotificationDBManager.HasUntreatedUMengMsg(act);
        if(has){
            v.findViewById(R.id.remind_img).setVisibility(View.VISIBLE);
        }else{
            v.findViewById(R.id.remind_img).setVisibility(View.GONE);
        }
    }
    /**
     * resultCode 10086 shows a toast whatever the request code. Otherwise request 20010 ending
     * with RESULT_CANCELED exits the app through MyApplication.exit.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 10086) {
            act.showMyToast("谢谢，您的意见已提交！");
        }else if(requestCode == 20010){
            if(resultCode == BaseActivity.RESULT_CANCELED){
                MyApplication.getInstance().exit();
            }
        }
    }

    /**
     * Draws the bitmap into an ARGB_8888 copy and blurs that copy in place with RenderScript's
     * ScriptIntrinsicBlur at radius 16, inside the intrinsic's 0 to 25 range. It copies the result
     * back, shows it on the view, then destroys the RenderScript context.
     */
    private void blur(Bitmap bkg, ImageView view) {
        float radius = 16;
        Bitmap overlay = Bitmap.createBitmap(bkg.getWidth(), bkg.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.drawBitmap(bkg, 0f, 0f, null);
        RenderScript rs = RenderScript.create(act);
        Allocation overlayAlloc = Allocation.createFromBitmap(rs, overlay);
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(
                rs, overlayAlloc.getElement());
        blur.setInput(overlayAlloc);
        blur.setRadius(radius);
        blur.forEach(overlayAlloc);
        overlayAlloc.copyTo(overlay);
        view.setImageDrawable(new BitmapDrawable(getResources(), overlay));
        rs.destroy();
    }

}
