/*
 * Shows one video's detail screen. It fetches the encrypted detail record for cont_id, decides
 * from the play and download URLs how each address must be resolved, and then offers playback,
 * download, favorites, a local like flag and a paged comment list. loadVideoData parses the detail
 * on the UI thread, fills the shared PlayRecord and posts message 0x001; the handler for that
 * message builds the header, the episode grids and the comment list, then starts loadEpiPList,
 * loadCommentData and loadCommentSet. The request helpers write resolved addresses into record,
 * downLoadURl and locations, which startPlayNetVideo and startDownloadVideo read later, so play
 * and download only find an address once those callbacks have run. Series (video_type 2) are paged
 * into detail.episodes and played or downloaded one episode at a time through playEpisode and
 * startDownloadEpisode.
 */
package com.evtelor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zaltatia.playercontroller.StereoPlayerController;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelor.R;
import com.evtelor.adapter.EpisodeAdapter;
import com.evtelor.adapter.EpisodeDownloadAdapter;
import com.evtelor.adapter.HeaderAndFooterRecyclerViewAdapter;
import com.evtelor.adapter.InnerCommentAdapter;
import com.evtelor.adapter.VideoDetailAdapter;
import com.evtelor.base.BaseActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.common.L;
import com.evtelor.common.NetUtils;
import com.evtelor.common.RecyclerViewStateUtils;
import com.evtelor.common.SetUtils;
import com.evtelor.common.TimeUtil;
import com.evtelor.db.DBManager;
import com.evtelor.db.PlayRecord;
import com.evtelor.db.VideoRecord;
import com.evtelor.entity.Comment;
import com.evtelor.entity.EpisodeInfo;
import com.evtelor.entity.VideoDetails;
import com.evtelor.entity.VideoUrl;
import com.evtelor.favorite.db.Favorite;
import com.evtelor.favorite.db.FavoriteDBManager;
import com.evtelor.okhttp.OkHttpUtils;
import com.evtelor.okhttp.builder.PostFormBuilder;
import com.evtelor.okhttp.callback.Callback;
import com.evtelor.okhttp.request.FormText;
import com.evtelor.video_download.VideoDownloadDB;
import com.evtelor.video_download.VideoDownloadInfo;
import com.evtelor.video_download.VideoDownloadManager;
import com.evtelor.view.DialogNetTips;
import com.evtelor.view.EndlessRecyclerOnScrollListener;
import com.evtelor.view.LoadingFooter;
import com.evtelor.view.MyCommentDialog;
import com.evtelor.view.VideoDetailIntroduceDialog;
import com.evtelor.widget.EpisodeDecoration;
import com.norsaren.utils.EncryptUtils;
import com.norsaren.utils.VideoUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * Serves as the click listener for its own buttons. It is also the ComentSend target whose
 * sendCommant receives the text typed in MyCommentDialog, and the InnerCommentAdapter.CallListener
 * whose zan method handles comment like taps.
 */
public class VideoDetailActivity extends BaseActivity implements
        OnClickListener, MyCommentDialog.ComentSend, InnerCommentAdapter.CallListener {

    /**
     * Matched with contains, not as a prefix. Any play or download URL holding this value is
     * fetched as a JSON answer and turned into a real media address through VideoUrl.getUrl; other
     * URLs are used as they stand or go through the external-site branches.
     */
    private static final String TIANYIADDRESS = "http://oapi.evideocloud.com";

    /**
     * Body adapter for videodetail_rv. It also owns the Comment list that sendPraise updates by
     * position through adapter.comment.
     */
    private VideoDetailAdapter adapter;
    /**
     * Address that startDownloadVideo hands to VideoDownloadManager; an empty value there means
     * the whole video cannot be downloaded. It is filled either from fdownLoadURl as received or
     * from a resolved mp4DownloadUrl.
     */
    public String downLoadURl;
    /**
     * First entry of detail.down_url_List exactly as received, before any resolving; loadVideoData
     * compares it with playURL to choose the resolving branch.
     */
    public String fdownLoadURl;
    /**
     * Chosen in loadVideoData: the local downloaded file for cont_id when one exists, otherwise
     * the first play URL of source lastSelect.
     */
    public String playURL;
    private ImageView videopic;
    private RecyclerView videodetail_rv;
    private TextView title;
    private TextView info_tv;
    private ImageView playVideo;
    private EpisodeAdapter episodeAdapter;
    private EpisodeDownloadAdapter episodeDownloadAdapter;
    private ImageView like_img;
    private ImageView favorite_img;
    private VideoDetailIntroduceDialog introduceDialog;
    /**
     * Wraps adapter and is what videodetail_rv actually holds, so the item count tested in
     * mOnScrollListener and the footer states set through RecyclerViewStateUtils refer to this
     * wrapper.
     */
    HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;

    public View commentHeaderView;
    /**
     * headerView, commentHeaderView and episodeView are inflated without a parent in onCreate,
     * before any request is sent, because showCommentNum, the 0x001 handler and loadEpiPList look
     * up children inside them.
     */
    public View headerView;
    public View episodeView;
    private RecyclerView episode_rv;
    /**
     * Overlay panels for the full episode grid and the episode download grid; their close buttons
     * and onBackPressed hide them, and the more_epi_rl click or showEpisodeDownloadView shows
     * them.
     */
    private View more_episode_rl;
    private View download_episode_rl;
    private RecyclerView more_episode_rv;
    private RecyclerView download_episode_rv;

    /**
     * Taken from the intent. A value of 1000 sends type=1 to the detail request and any other
     * value sends type=2; the raw value is also stored with a favorite.
     */
    public int type;
    /**
     * Shared play state: loadVideoData and the address helpers fill path and playhd, and
     * startPlayNetVideo plays from them when locations holds no usable entry.
     */
    public PlayRecord record = new PlayRecord();
    /**
     * Set from detail.play_role_is when the detail arrives, and forced to true whenever the user
     * is signed in at the moment of playing.
     */
    public boolean canplay = false;//是否可以播放
    /**
     * Copied from detail.down_role_is when the detail arrives.
     */
    public boolean candown = false;
    /**
     * Null until loadVideoData parses a successful detail response.
     */
    public VideoDetails detail;
    /**
     * Key for every request, the favorites lookup, the local download lookups and both
     * SharedPreferences files; onCreate reads it from the intent with 0 as the default.
     */
    private int cont_id;
    /**
     * Index into detail.newUrlList used by loadVideoData and requestVideoAddress; it starts at 0,
     * the first play source.
     */
    public int lastSelect = 0;
    public String cont_title;
    /**
     * Toasted by startPlayNetVideo and the episode tap handler when there is nothing to play. It
     * starts as the in-progress text and is switched to the failure text when an address lookup
     * fails.
     */
    public String videoSourceError = "视频信息获取中";
    /**
     * Redirect targets found for redirecturls on a background thread, one slot per entry;
     * startPlayNetVideo checks this array before record and plays the whole array.
     */
    private String[] locations;
    /**
     * First file entry of the external parser answer; redirecturls below keeps every entry in
     * answer order.
     */
    private String redirecturl;
    private String[] redirecturls;

    /**
     * Per-episode counterparts of redirecturls and locations; playEpisode clears both at the start
     * of each call so an earlier episode's results cannot be reused.
     */
    String out_episode_results[];
    String out_episode_result_urls[];

    /**
     * Episode paging state: epi_offset is the next page number and is bumped each time a request
     * is sent, and each page asks for 500 items. loadEpiPList uses both to decide whether a full
     * page came back.
     */
    private int epi_offset = 1;
    private int epi_pageSize = 500;

    /**
     * Last played tv_number from SharedPreferences, -1 when none; re-read in onCreate and
     * onResume.
     */
    public int lastPlayIndex = -1;


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back_img:
                this.finish();
                break;
            case R.id.video_play:
                startPlay();
                break;
            case R.id.more_episode_close:
                more_episode_rl.setVisibility(View.GONE);
                break;
            case R.id.go_download_img:
                Intent i = new Intent(this, DownloadActivity.class);
                i.putExtra("showPage", 1);
                startActivity(i);
                break;
            case R.id.download_episode_close:
                download_episode_rl.setVisibility(View.GONE);
                break;
            case R.id.introduce_close_img:
                dismissIntroduceDlg();
                break;
            case R.id.speak:
            case R.id.comment_img:
                showCommentDlg();
                break;
            case R.id.go_detail_tv:
                showIntroduceDlg();
                break;
            // Series (video_type 2) open the per-episode download grid and anything else downloads
            // the whole video; before the detail arrives the tap does nothing.
            case R.id.download_img:
                if (detail != null) {
                    if (2 == detail.video_type) {//剧集
                        showEpisodeDownloadView();
                    } else {
                        startDownloadVideo();
                    }
                }
                break;
            case R.id.favorite_img:
                insertFavorite();
                break;
            case R.id.like_img:
                zanVideo();
                break;
        }
    }


    /**
     * Bound to the looper of the thread that constructs the activity. Message 0x001 is posted by
     * loadVideoData once detail is parsed and builds every view that depends on it; 0x002 is
     * handled as a no-op.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0x001) {
                if (detail != null) {
                    cont_title = detail.cont_title;
                    info_tv.setText(detail.scores + "分");
                    info_tv.append("·" + getHasPlaysStr(detail.hasPlays) + "次播放");

                    if (detail != null && 2 == detail.video_type) {//剧集
                        if (detail.episodes != null) {
                            // Emptied so loadEpiPList appends its pages into a fresh list; its
                            // page test compares the list size with pages fetched times the page
                            // size, which only holds when counting starts from an empty list.
                            detail.episodes.clear();
                        }
                        // Created with no data, which loadEpiPList fills later. The same instance
                        // is set on episode_rv and on more_episode_rv, so the horizontal strip and
                        // the full grid show one list.
                        episodeAdapter = new EpisodeAdapter(VideoDetailActivity.this, null);
                        LinearLayoutManager manager = new LinearLayoutManager(VideoDetailActivity.this);
                        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        episode_rv.setLayoutManager(manager);
                        episode_rv.setAdapter(episodeAdapter);
                        episode_rv.setItemAnimator(new DefaultItemAnimator());
                        episodeAdapter.setOnEpisodeClickListener(onEpisodeClickListener);

                        // The download grid has its own adapter over the same episode list; it is
                        // refreshed through refreshDownloadStatus after downloads start and in
                        // onResume.
                        episodeDownloadAdapter = new EpisodeDownloadAdapter(VideoDetailActivity.this, null);
                        episodeDownloadAdapter.setOnEpisodeDownloadClickListener(onEpisodeDownloadClickListener);

                        episodeView.findViewById(R.id.more_epi_rl).setVisibility(View.VISIBLE);
                        episodeView.findViewById(R.id.more_epi_rl).setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                more_episode_rl.setVisibility(View.VISIBLE);
                            }
                        });
                        // Five columns per row for the full episode grid; download_episode_rv uses
                        // the same five-column layout below.
                        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL);
                        more_episode_rv.setLayoutManager(layoutManager);
                        more_episode_rv.setAdapter(episodeAdapter);
                        more_episode_rv.addItemDecoration(new EpisodeDecoration(VideoDetailActivity.this, 1));

                        StaggeredGridLayoutManager layoutManager2 = new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL);
                        download_episode_rv.setLayoutManager(layoutManager2);
                        download_episode_rv.setAdapter(episodeDownloadAdapter);
                        download_episode_rv.addItemDecoration(new EpisodeDecoration(VideoDetailActivity.this, 1));

                        //请求剧集接口
                        loadEpiPList();
                    } else {
                        // A single video shows its resume line right away. For a series,
                        // getLastPlayRecord runs only after the last episode page has arrived,
                        // when the episode titles it matches against exist.
                        getLastPlayRecord();
                    }

                    adapter = new VideoDetailAdapter(VideoDetailActivity.this, VideoDetailActivity.this);
                    adapter.setVideoDetails(detail);

                    LinearLayoutManager layoutManager = new LinearLayoutManager(VideoDetailActivity.this);
                    videodetail_rv.setLayoutManager(layoutManager);
                    // 设置布局管理器
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

                    // 设置Adapter
                    mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
                    videodetail_rv.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
                    // 设置item动画
                    videodetail_rv.setItemAnimator(new DefaultItemAnimator());

                    // Added only here, after the detail arrives, so endless paging cannot fire
                    // before the first comment page has been requested.
                    videodetail_rv.addOnScrollListener(mOnScrollListener);

                    // Page 1 of comments is requested with offset still at OFFSETSTART.
                    // loadCommentSet then refreshes the global comment settings that
                    // showCommentDlg and sendCommant rely on.
                    loadCommentData();
                    loadCommentSet();
                }
                // Every https: in big_pic is replaced with http: before ImageLoader fetches the
                // cover into videopic.
                ImageLoader.getInstance().displayImage(detail.big_pic.replace("https:", "http:"),
                        videopic, MyApplication.getBigOption());
                title.setText(cont_title);
                if (detail.newUrlList != null && detail.newUrlList.size() > 0) {
                }
            } else if (msg.what == 0x002) {
            }
            super.handleMessage(msg);
        }
    };



    /**
     * Binds the views that live in the activity layout; the header, episode and comment header
     * views are inflated separately by the other init methods.
     */
    private void initView() {
        videopic = (ImageView) findViewById(R.id.video_img);
        playVideo = (ImageView) findViewById(R.id.video_play);
        playVideo.setClickable(true);
        playVideo.setOnClickListener(this);
        videodetail_rv = (RecyclerView) findViewById(R.id.videodetail_rv);
        findViewById(R.id.back_img).setOnClickListener(this);

        more_episode_rl = findViewById(R.id.more_episode_rl);
        download_episode_rl = findViewById(R.id.download_episode_rl);
        findViewById(R.id.more_episode_close).setOnClickListener(this);
        more_episode_rv = (RecyclerView) findViewById(R.id.more_episode_rv);

        download_episode_rv = (RecyclerView) findViewById(R.id.download_episode_rv);
        findViewById(R.id.download_episode_close).setOnClickListener(this);
        findViewById(R.id.go_download_img).setOnClickListener(this);
    }

    /**
     * Must run after cont_id is read in onCreate, because the favorite icon and the like icon are
     * preset from the favorites database and the like preference for that id.
     */
    private void initHeaderView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.item_videodetail_list_header, null);
        title = (TextView) headerView.findViewById(R.id.title0_tv);
        info_tv = (TextView) headerView.findViewById(R.id.info_tv);
        headerView.findViewById(R.id.go_detail_tv).setOnClickListener(this);
        headerView.findViewById(R.id.download_img).setOnClickListener(this);
        headerView.findViewById(R.id.comment_img).setOnClickListener(this);
        favorite_img = (ImageView) headerView.findViewById(R.id.favorite_img);
        favorite_img.setOnClickListener(this);
        if (null != FavoriteDBManager.queryFavoriteByVideoId(this, cont_id)) {
            favorite_img.setImageDrawable(getResources().getDrawable(R.drawable.button_video_collection_2));
        }
        like_img = (ImageView) headerView.findViewById(R.id.like_img);
        like_img.setOnClickListener(this);
        if (ifVideoZan()) {
            like_img.setImageDrawable(getResources().getDrawable(R.drawable.button_video_like_big_2));
        }
    }

    private void initCommentHeadView() {
        // The speak label doubles as a button: its click goes through onClick to showCommentDlg,
        // the same path as comment_img.
        commentHeaderView = LayoutInflater.from(this).inflate(R.layout.item_videodetail_list_comment_header, null);
        commentHeaderView.findViewById(R.id.speak).setOnClickListener(this);
    }

    private void initEpisodeView() {
        // episode_rv lives in this separately inflated view, so it is found here rather than in
        // the activity layout.
        episodeView = LayoutInflater.from(this).inflate(R.layout.item_videodetail_list_episode, null);
        episode_rv = (RecyclerView) episodeView.findViewById(R.id.episode_rv);
    }

    public void loadVideoData() {
        // Does nothing when TestNet fails. Otherwise it shows the loader, which the branch chosen
        // below hides once its request ends.
        if (TestNet()) {
            showLoad();//加载视频
            StringBuilder params = new StringBuilder();
            params.append("&cont_id=").append(cont_id);

            // Example: an intent type of 1000 sends type=1, while the default 0 or any other value
            // sends type=2.
            if (type == 1000) {
                params.append("&type=").append(1);
            } else {
                params.append("&type=").append(2);
            }
            String url = OkHttpUtils.getActionGetWithUserName(this,
                    "cms/clientI!getVCondition.do", params.toString(), MyApplication.getUserName(this));
            OkHttpUtils.get().url(url).build().execute(new Callback() {

                @Override
                public Object parseNetworkResponse(Response response, int id) throws Exception {
                    // The reply is a JSON object whose data field is decrypted with
                    // decryptUrlParam2 into the JSON that VideoDetails.getVideoDetail parses.
                    // Parsing and everything after it run on the UI thread because they touch
                    // views.
                    String res = response.body().string();
                    if (!TextUtils.isEmpty(res)) {
                        JSONObject jSONObject = new JSONObject();
                        JSONObject re = JSONObject.parseObject(res);
                        final String json = EncryptUtils.getInstance().decryptUrlParam2(re.getString("data"));
                        Log.e("loadVideoData",json);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    detail = VideoDetails.getVideoDetail(json);
                                    if (detail == null) {
                                        hideLoad();
                                        showMyToast("获取数据失败");
                                    } else {
                                        // Before the URL branches, record gets iflocal 1, the
                                        // cover picture, and videomode 1 when if3d is y in any
                                        // letter case, otherwise 0.
                                        record.iflocal = 1;
                                        if (TextUtils.isEmpty(record.name)) {
                                            record.name = cont_title;
                                        }
                                        if (detail != null) {
                                            record.picurl = detail.big_pic;
                                            record.videomode = detail.if3d
                                                    .equalsIgnoreCase("y") ? 1 : 0;
                                            if (handler != null) {
                                                // The message is only queued here and is processed
                                                // after this runnable returns, so all the URL work
                                                // below happens before the detail views are built.
                                                handler.sendEmptyMessage(0x001);
                                            }
                                            canplay = detail.play_role_is;
                                            candown = detail.down_role_is;
                                            // A downloaded copy of the whole video takes
                                            // precedence over any network URL; the episode paths
                                            // look up their own copies using the episode id.
                                            String playURLLocal = VideoDownloadManager.getPathById(cont_id, VideoDetailActivity.this);
                                            // Reset here and set to true only in the external-site
                                            // branch below, so StereoPlayerController sees whether
                                            // the current address came through the external
                                            // parser.
                                            StereoPlayerController.out_video = false;

                                            if (!TextUtils.isEmpty(playURLLocal)) {
                                                playURL = playURLLocal;
                                            } else {
                                                if (detail.newUrlList != null
                                                        && detail.newUrlList.size() > 0) {
                                                    // Example: with lastSelect 0 this is the first play
                                                    // URL of the first source. With no sources, playURL
                                                    // keeps whatever value it already had.
                                                    playURL = detail.newUrlList.get(lastSelect).play_url_List.get(0);
                                                }
                                            }

                                            if (detail.down_url_List != null && detail.down_url_List.size() > 0) {
                                                fdownLoadURl = detail.down_url_List.get(0);
                                            }

                                            Log.e("video", "playURL=" + playURL + ",fdownLoadURl=" + fdownLoadURl);
                                            if (TextUtils.isEmpty(fdownLoadURl) && TextUtils.isEmpty(playURLLocal)) {
                                            }


                                            //如果地址都是同一个天翼地址
                                            if (!TextUtils.isEmpty(fdownLoadURl) && !TextUtils.isEmpty(playURL) && playURL.equalsIgnoreCase(fdownLoadURl) && playURL.contains(TIANYIADDRESS)) {
                                                // One request serves both: requestVideoAddress(true)
                                                // also copies mp4DownloadUrl from the same reply
                                                // into downLoadURl.
                                                requestVideoAddress(true);
                                                //如果页面有一块地址是联盟地址
                                            } else if (!TextUtils.isEmpty(playURL) && (playURL.contains(".bilibili") || playURL.contains(".acfun") || playURL.contains(".youku"))) {
                                                // External-site play URL: the external parser answer
                                                // fills redirecturl and redirecturls. downLoadURl
                                                // stays empty unless the download URL is a
                                                // TIANYIADDRESS link, which requestDownLoadAddress
                                                // then resolves.
                                                L.e("外链");
                                                StereoPlayerController.out_video = true;
                                                requestOutNetVideoAddress(playURL);
                                                if (TextUtils.isEmpty(downLoadURl)) {
                                                    downLoadURl = "";
                                                }
                                                if (TextUtils.isEmpty(fdownLoadURl)) {
                                                    downLoadURl = "";
                                                } else if (fdownLoadURl.contains(".bilibili") || fdownLoadURl.contains(".acfun") || fdownLoadURl.contains(".youku")) {
                                                    downLoadURl = "";
                                                } else if (fdownLoadURl.contains(TIANYIADDRESS)) {
                                                    requestDownLoadAddress();
                                                }

                                                //播放和下载地址不同且都为天翼地址
                                            } else if (!TextUtils.isEmpty(fdownLoadURl) && !TextUtils.isEmpty(playURL) && !playURL.equalsIgnoreCase(fdownLoadURl) && playURL.contains(TIANYIADDRESS) && fdownLoadURl.contains(TIANYIADDRESS)) {
                                                // Two independent requests are sent, and each one
                                                // hides the loader when it finishes, whichever
                                                // finishes first.
                                                requestVideoAddress(false);
                                                requestDownLoadAddress();

                                            } else if (!TextUtils.isEmpty(fdownLoadURl) && (TextUtils.isEmpty(fdownLoadURl) || fdownLoadURl.contains(TIANYIADDRESS)) || TextUtils.isEmpty(playURL) || !playURL.contains(TIANYIADDRESS)) {
                                                if (!TextUtils.isEmpty(playURL) && (TextUtils.isEmpty(playURL) || playURL.contains(TIANYIADDRESS)) || TextUtils.isEmpty(fdownLoadURl) || !fdownLoadURl.contains(TIANYIADDRESS)) {
                                                    if (!TextUtils.isEmpty(playURL)) {
                                                        // Play URLs holding neither .mp4 nor .m3u8 are
                                                        // passed to VideoUtils.getVideoPlay with the super
                                                        // quality key; media URLs are played directly.
                                                        if (!playURL.contains(".mp4") && !playURL.contains(".m3u8")) {
                                                            record.path = VideoUtils
                                                                    .getVideoPlay(playURL, "super");
                                                        } else {
                                                            record.path = playURL;
                                                        }
                                                        // An empty result leaves nothing to play, so the
                                                        // toast text becomes the failure message that
                                                        // startPlayNetVideo shows.
                                                        if (TextUtils.isEmpty(record.path)) {
                                                            videoSourceError = "获取数据失败";
                                                        }
                                                        Log.e("way", "播放路径为=" + record.path);
                                                        playVideo.setVisibility(View.VISIBLE);
                                                    }
                                                    // A download link is kept when there is no play URL
                                                    // or it contains .mp4. Otherwise downLoadURl is cleared,
                                                    // and startDownloadVideo then reports that download
                                                    // is not supported.
                                                    if (!TextUtils.isEmpty(fdownLoadURl)) {
                                                        if (TextUtils.isEmpty(playURL) || playURL.contains(".mp4")) {
                                                            downLoadURl = fdownLoadURl;
                                                        } else {
                                                            downLoadURl = "";
                                                        }
                                                        Log.e("way", "下载路径为=" + record.path);
                                                    }
                                                    hideLoad();
                                                } else {
                                                    if (!TextUtils.isEmpty(playURL)) {
                                                        record.path = playURL;
                                                        playVideo.setVisibility(View.VISIBLE);
                                                    }
                                                    requestDownLoadAddress();
                                                }
                                            } else {
                                                if (!TextUtils.isEmpty(fdownLoadURl)) {
                                                    downLoadURl = fdownLoadURl;
                                                }
                                                requestVideoAddress(false);
                                            }

                                        } else {
                                            showMyToast("获取数据失败");
                                        }

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    hideLoad();
                                }
                            }
                        });

                    } else {
                        showMyToast("获取数据失败");
                    }

                    return null;
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    nethandler.sendEmptyMessage(4000);
                    hideLoad();

                }

                @Override
                public void onResponse(Object response, int id) {
                    hideLoad();

                }
            });


        }

    }

    //获取下载地址
    public void requestDownLoadAddress() {
        // Resolves the first download URL into downLoadURl; without a detail or a download list it
        // only hides the loader.
        if (detail == null) {
            hideLoad();
            return;
        }
        if (detail.down_url_List != null && detail.down_url_List.size() > 0) {
            String action;
            action = detail.down_url_List.get(0);

            OkHttpUtils.get().url(action).build().execute(new Callback() {

                @Override
                public Object parseNetworkResponse(Response response, int id) throws Exception {
                    String res = response.body().string();

                    if (!TextUtils.isEmpty(res)) {
                        org.json.JSONObject jo = new org.json.JSONObject(res);
                        // VideoUrl.getUrl builds the address object from the JSON reply; a null
                        // result leaves downLoadURl unchanged and only hides the loader.
                        VideoUrl videoUrl = VideoUrl.getUrl(jo);
                        if (videoUrl == null) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    hideLoad();

                                }
                            });
                        } else {
                            // Written inside parseNetworkResponse, before hideLoad is posted to
                            // the UI thread; startDownloadVideo reads it later.
                            downLoadURl = videoUrl.mp4DownloadUrl;

                            L.i("downLoadURl=" + downLoadURl);
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    hideLoad();

                                }
                            });
                        }
                    }
                    return null;
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    hideLoad();
                }

                @Override
                public void onResponse(Object response, int id) {

                }
            });

        } else {
            hideLoad();
        }
    }

    /**
     * Resolves the play URL of source lastSelect into record.path and record.playhd; with downLoad
     * true the same reply also supplies downLoadURl. Without a detail or a source, it sets the
     * failure text instead.
     */
    private void requestVideoAddress(final boolean downLoad) {

        if (detail == null) {
            hideLoad();
            videoSourceError = "获取数据失败";
            return;
        }

        if (detail.newUrlList != null && detail.newUrlList.size() > 0) {
            String action;
            action = detail.newUrlList.get(lastSelect).play_url_List.get(0);

            OkHttpUtils.get().url(action).build().execute(new Callback() {

                @Override
                public Object parseNetworkResponse(Response response, int id) throws Exception {
                    final String res = response.body().string();
                    if (!TextUtils.isEmpty(res)) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    org.json.JSONObject jo = new org.json.JSONObject(res);
                                    VideoUrl videoUrl = VideoUrl
                                            .getUrl(jo);
                                    if (videoUrl == null) {
                                        hideLoad();
                                    } else {
                                        if (downLoad) {
                                            downLoadURl = videoUrl.mp4DownloadUrl;

                                        }
                                        // replaceFirst swaps only the first occurrence of play in
                                        // the address for vod01, so a host that starts with play.
                                        // becomes vod01.; an empty vurl is left as is.
                                        if (!TextUtils
                                                .isEmpty(videoUrl.vurl)) {
                                            videoUrl.vurl = videoUrl.vurl
                                                    .replaceFirst(
                                                            "play", "vod01");
                                        }

                                        // Both fields get the same address, so startPlayNetVideo
                                        // finds it whichever field it checks.
                                        record.playhd = videoUrl.vurl;
                                        record.path = videoUrl.vurl;
                                        L.i("record.playhd="
                                                + record.playhd
                                                + "record.path="
                                                + record.path);
                                        hideLoad();
                                        // The play button becomes visible only after a usable
                                        // address has been stored.
                                        playVideo.setVisibility(View.VISIBLE);
                                        L.e("实际播放地址为"
                                                + record.playhd
                                                + "下载地址为="
                                                + downLoadURl);
                                    }
                                } catch (Exception e) {
                                    hideLoad();
                                }
                            }
                        });
                    }
                    return null;
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    hideLoad();
                }

                @Override
                public void onResponse(Object response, int id) {

                }
            });


        } else {
            hideLoad();
            videoSourceError = "获取数据失败";
        }
    }


    /**
     * Handles external-site play URLs. It sends address to the external parsing service and
     * collects every file entry of the video array in the answer. It then either stores an .mp4
     * address directly or resolves each entry's redirect on a background thread.
     */
    private void requestOutNetVideoAddress(String address) {


        L.e("外链=数据");

        if (detail == null) {
            hideLoad();
            return;
        }
        // Proceeds only when the detail has at least one play source; address is the playURL that
        // loadVideoData chose.
        if (detail.newUrlList != null
                && detail.newUrlList.size() > 0) {

            //视频汇地址
            String action = "http://app.yeye168.com/video/?url=" + address;
            L.e("外链=" + action);
            OkHttpUtils.get().url(action).build().execute(new Callback() {

                @Override
                public Object parseNetworkResponse(Response response, int id) throws Exception {
                    final String res = response.body().string();
                    L.e("外链" + res);
                    if (!TextUtils.isEmpty(res)) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    org.json.JSONObject jo = new org.json.JSONObject(res);
                                    if (jo == null || TextUtils.isEmpty(jo.toString())) {
                                        hideLoad();
                                    } else {
                                        JSONArray ja = jo.getJSONArray("video");
                                        // A missing or empty video array, or a first entry without
                                        // file, ends here with only the loader hidden; a missing
                                        // array throws and reaches the same hideLoad through the
                                        // catch.
                                        if (ja == null || ja.length() == 0) {
                                            hideLoad();
                                        } else {
                                            org.json.JSONObject jb = ja.getJSONObject(0);
                                            if (jb == null || jb.isNull("file")) {
                                                hideLoad();
                                            } else {
                                                // All entries are kept in order; the first entry
                                                // alone decides in onResponse whether redirects must
                                                // be followed.
                                                redirecturls = new String[ja.length()];
                                                for (int i = 0; i < ja.length(); i++) {
                                                    redirecturls[i] = ja.getJSONObject(i).getString("file");
                                                }
                                                L.e("redirecturls=" + redirecturls.toString());
                                                redirecturl = jb.getString("file");

                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    hideLoad();
                                }
                            }
                        });
                    }
                    return null;
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    hideLoad();
                }

                @Override
                public void onResponse(Object response, int id) {
                    // Works from the redirecturl set by the parse step. Empty means nothing
                    // usable, an address containing .mp4 is played as is, and anything else is
                    // treated as a list of redirecting entries.
                    if (TextUtils.isEmpty(redirecturl)) {
                        hideLoad();
                    } else if (redirecturl.contains(".mp4")) {
                        record.playhd = redirecturl;
                        record.path = redirecturl;
                        L.e("record.playhd="
                                + record.playhd
                                + "record.path="
                                + record.path);
                        hideLoad();
                        playVideo.setVisibility(View.VISIBLE);
                        L.e("实际播放地址为"
                                + record.playhd
                                + "下载地址为="
                                + downLoadURl);
                    } else {
                        // The network work runs on a new thread. Each entry is requested with
                        // redirects disabled, and its Location header fills the matching slot of
                        // locations; an entry that does not redirect leaves null in its slot.
                        new Thread(new Runnable() {

                            public void run() {
                                try {
                                    locations = new String[redirecturls.length];

                                    for (int i = 0; i < redirecturls.length; i++) {
                                        System.out.println("访问地址:" + redirecturls[i]);

                                        URL serverUrl = new URL(redirecturls[i]);
                                        HttpURLConnection conn = (HttpURLConnection) serverUrl.openConnection();
                                        conn.setRequestMethod("GET");
                                        // 不自动处理重定向
                                        conn.setInstanceFollowRedirects(false);
                                        // The same fixed charset, desktop browser User-Agent and
                                        // Referer headers are sent with every redirect lookup,
                                        // here and in playEpisode.
                                        conn.addRequestProperty("Accept-Charset", "UTF-8;");
                                        conn.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.8) Firefox/3.6.8");
                                        conn.addRequestProperty("Referer", "http://zuidaima.com/");
                                        conn.connect();

                                        // 获取重定向地址
                                        String location = conn.getHeaderField("Location");
                                        conn.disconnect();

                                        locations[i] = location;
                                        L.e("跳转地址:" + location);
                                    }
                                    L.e("地址解析" + locations.length + "str=" + locations.toString());
                                    // Only a non-empty first location makes the video playable;
                                    // otherwise the method ends without touching the loader.
                                    if (locations != null && locations.length > 0) {
                                        if (!TextUtils.isEmpty(locations[0])) {
                                            runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {

                                                    // Blanking these fields does not block playback,
                                                    // because startPlayNetVideo tests locations before
                                                    // record and plays the whole locations array.
                                                    record.playhd = "";
                                                    record.path = "";
                                                    L.i("record.playhd=" + record.playhd + "record.path=" + record.path);
                                                    hideLoad();
                                                    playVideo.setVisibility(View.VISIBLE);

                                                    L.e("实际播放地址为" + record.playhd + "下载地址为=" + downLoadURl);
                                                }
                                            });
                                        }

                                    }

                                } catch (Exception e) {
                                    // Any failure inside the loop hides the loader on the UI
                                    // thread; locations keeps whatever slots were filled before
                                    // the failure.
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            hideLoad();

                                        }
                                    });
                                }

                            }
                        }).start();
                    }
                }
            });


        } else {
            hideLoad();
        }

    }

    /**
     * Comment pages are numbered from 1. offset is the next page to ask for, and pageSize is 12
     * comments per page.
     */
    public static final int OFFSETSTART = 1;//设置开始页

    public int offset = OFFSETSTART;
    private int pageSize = 12;

    /**
     * Accumulation target for comment pages, handed to the adapter after each parse. cheLogin and
     * sendCommant replace it with an empty instance before reloading from page 1.
     */
    private Comment comments = new Comment();


    /**
     * Loads the next comment page at the end of the list unless a load is already running, no page
     * has loaded yet, or the list has fewer than 6 items. Example: after page 1 succeeds offset is
     * 2, so reaching the end with 6 or more items sets the footer to Loading and asks for page 2.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void onLoadNextPage(View view) {

            super.onLoadNextPage(view);

            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(videodetail_rv);

            if (state == LoadingFooter.State.Loading) {
                return;
            }

            if (offset > OFFSETSTART
                    && videodetail_rv.getAdapter().getItemCount() >= 6) {

                RecyclerViewStateUtils.setFooterViewState(VideoDetailActivity.this, videodetail_rv, pageSize, LoadingFooter.State.Loading, null);

                loadCommentData();
            }


        }
    };


    /**
     * 评论列表
     */
    private void loadCommentData() {
        // A type of -1 is handled as having no network. The first page reports it through
        // nethandler with 1000, and later pages show the network-error footer.
        if (NetUtils.getType(VideoDetailActivity.this) == -1) {
            if (offset == OFFSETSTART) {
                nethandler.sendEmptyMessage(1000);
            } else if (offset > OFFSETSTART) {
                RecyclerViewStateUtils.setFooterViewState(VideoDetailActivity.this, videodetail_rv, pageSize, LoadingFooter.State.NetWorkError, null);
            }
        } else {
            StringBuilder params = new StringBuilder();
            // hotSize and apiversion are fixed values; the user name is added only when signed in,
            // through getUserNameIfLogin.
            params.append("&cont_id=").append(cont_id)
                    .append("&offset=").append(offset)
                    .append("&pageSize=").append(pageSize)
                    .append("&hotSize=1&apiversion=2.0");

            String url = OkHttpUtils.getActionGetWithUserName(this,
                    "cms/clientI!getVCommentPList.do", params.toString(), MyApplication.getUserNameIfLogin(this));
            OkHttpUtils.get().url(url).build().execute(new Callback() {

                @Override
                public Object parseNetworkResponse(Response response, int id) throws Exception {
                    String res = response.body().string();
                    if (!TextUtils.isEmpty(res)) {
                        JSONObject jSONObject = new JSONObject();
                        JSONObject re = JSONObject.parseObject(res);
                        final String json = EncryptUtils.getInstance().decryptUrlParam2(re.getString("data"));
                        Log.e("comment_json",json);
                        L.e("response=" + json);

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // An empty reply clears the list and the count, but it still goes
                                // on to parse below.
                                if (TextUtils.isEmpty(json)) {
                                    adapter.setCommentData(null);
                                    showCommentNum(0);
                                }
                                // parse reports whether the page added anything, and offset
                                // advances only then. A failed or empty page is therefore asked
                                // for again on the next scroll.
                                boolean ifAdd = comments.parse(json);
                                if (comments.list == null || comments.list.size() <= 0) {
                                    adapter.setCommentData(null);
                                    showCommentNum(0);
                                }
                                L.i("是否加载"+ifAdd);

                                if (ifAdd) {
                                    offset++;
                                    // offset equal to 2 means page 1 has just loaded; later pages
                                    // also return the footer to Normal.
                                    if (offset == OFFSETSTART + 1) {
                                        adapter.setCommentData(comments);
                                        showCommentNum(comments.timeTotal);
                                    } else {
                                        adapter.setCommentData(comments);
                                        showCommentNum(comments.timeTotal);
                                        RecyclerViewStateUtils.setFooterViewState(VideoDetailActivity.this, videodetail_rv, pageSize, LoadingFooter.State.Normal, null);
                                    }

                                } else {
                                    RecyclerViewStateUtils.setFooterViewState(VideoDetailActivity.this, videodetail_rv, pageSize, LoadingFooter.State.Normal, null);
                                }
                            }
                        });
                    }
                    return null;
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // A failed first page leaves the footer untouched; a failed later page shows
                    // the failure footer.
                    if (offset != OFFSETSTART) {
                        RecyclerViewStateUtils.setFooterViewState(VideoDetailActivity.this, videodetail_rv, pageSize, LoadingFooter.State.TheFailure, null);
                    }
                }

                @Override
                public void onResponse(Object response, int id) {

                }
            });
        }


    }

    /**
     * Fetches the global comment settings without a user name, and only when a network is present.
     * wordNumber becomes the comment length limit, and isComment is true only for y in any letter
     * case; both are written into MyApplication.
     */
    public void loadCommentSet() {
        if (NetUtils.getType(VideoDetailActivity.this) != -1) {
            String url = OkHttpUtils.getActionGetWithNullUserName(this,
                    "cms/clientI!getSystemSetting.do", "");
            OkHttpUtils.get().url(url).build().execute(new Callback() {

                @Override
                public Object parseNetworkResponse(Response response, int id) throws Exception {
                    String res = response.body().string();
                    if (!TextUtils.isEmpty(res)) {
                        JSONObject jSONObject = new JSONObject();
                        JSONObject re = JSONObject.parseObject(res);
                        String json = EncryptUtils.getInstance().decryptUrlParam2(re.getString("data"));
                        org.json.JSONObject jb = new org.json.JSONObject(json);
                        if (jb != null) {
                            MyApplication.wordNumber = jb.optInt("wordNumber");
                            MyApplication.isComment = "y".equalsIgnoreCase(jb.optString("isComment")) ? true : false;
                        }


                    }
                    return null;
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    L.e("call=" + call.toString()
                            + "id=" + id
                            + "e=" + e.getMessage());
                }

                @Override
                public void onResponse(Object response, int id) {
                    if (response != null) {
                        L.e("response=" + response.toString()
                                + "id=" + id);
                    }
                }
            });
        }


    }


    /**
     * A wordNumber of 0 falls back to 255 characters; any other value is used as given, for
     * example 140 allows 140.
     */
    private int getCommentLength() {
        return MyApplication.wordNumber == 0 ? 255 : MyApplication.wordNumber;

    }


    /**
     * Cleared while a comment like request is in flight, so zan ignores taps until the reply or
     * the error arrives.
     */
    boolean CanZAN = true;

    /**
     * A selected view means the comment is already liked, so the tap sends type 2 to cancel the
     * like; otherwise it sends type 1 to add one. The selection flips before the request is sent.
     */
    @Override
    public void zan(int id, View v, int position) {
        if (CanZAN) {
            if (v.isSelected()) {
                v.setSelected(v.isSelected() ? false : true);
                sendPraise(2, id, v, position);
            } else {
                v.setSelected(!v.isSelected() ? true : false);
                sendPraise(1, id, v, position);
            }
        }

    }


    /**
     * Requires sign-in through cheLogin. A msg of 1 in the decrypted reply means success, and then
     * the comment at position has its like count changed through addZanById and its iszan flag set
     * or cleared; msgCondition is toasted in every case.
     */
    private void sendPraise(final int type, final int id, final View v, final int position) {

        if (cheLogin()) {
            CanZAN=false;
            StringBuilder params = new StringBuilder();
            params.append("&id=").append(id)
                    .append("&type=").append(type);
            String url = OkHttpUtils.getActionGetWithUserName(this,
                    "cms/clientI!saveVCommentZan.do", params.toString(), MyApplication.getUserName(this));
            OkHttpUtils.get().url(url).build().execute(new Callback() {

                @Override
                public Object parseNetworkResponse(Response response, int id) throws Exception {
                    String res = response.body().string();

                    if (!TextUtils.isEmpty(res)) {
                        JSONObject jSONObject = new JSONObject();
                        JSONObject re = JSONObject.parseObject(res);
                        String json = EncryptUtils.getInstance().decryptUrlParam2(re.getString("data"));
                        final org.json.JSONObject jb = new org.json.JSONObject(json);
                        final int msg = jb.getInt("msg");
                        final String msgCondition = jb.getString("msgCondition");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showMeToast(msgCondition);
                                if (msg == 1) {
                                    // position indexes adapter.comment.list, the list the adapter
                                    // displays, so it must still match the row that was tapped.
                                    int commentId = adapter.comment.list.get(position).id;
                                    adapter.comment.addZanById(type, commentId);
                                    if (type == 1) {
                                        adapter.comment.list.get(position).iszan = true;
                                        showMeToast(msgCondition);
                                    }
                                    if (type == 2) {
                                        adapter.comment.list.get(position).iszan = false;
                                    }
                                } else {

                                    showMeToast(msgCondition);
                                }
                                CanZAN = true;
                                adapter.notifyDataSetChanged();

                            }
                        });

                    } else {
                        CanZAN = true;
                    }
                    return null;
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    showMeToast("点赞失败！");
                    CanZAN = true;
                    adapter.notifyDataSetChanged();

                }

                @Override
                public void onResponse(Object response, int id) {
                    if (response != null) {
                        L.e("response=" + response.toString()
                                + "id=" + id);
                    }
                }
            });
        }
    }

    private MyCommentDialog comment_dlg;

    /**
     * Sign-in is checked first, then the isComment setting from loadCommentSet. A new dialog is
     * built on each call with the current length limit.
     */
    public void showCommentDlg() {
        if (cheLogin()) {
            // Until loadCommentSet has answered, this reads whatever value MyApplication already
            // holds.
            if (!MyApplication.isComment) {
                showMeToast("不允许评论");
                return;
            }
            comment_dlg = new MyCommentDialog(VideoDetailActivity.this, this, getCommentLength());
            comment_dlg.show();
        }
    }

    /**
     * Returns false when the user is not signed in. In that case it also closes the comment
     * dialog, opens LoginActivity, discards loaded comments and loads page 1 again; callers stop
     * their action on false.
     */
    public boolean cheLogin() {
        if (!MyApplication.selfInfo.ifLogin) {
            if (comment_dlg != null) {
                comment_dlg.dismiss();
            }
            Intent intent = new Intent(VideoDetailActivity.this,
                    LoginActivity.class);
            startActivity(intent);
            comments = new Comment();
            offset = OFFSETSTART;
            loadCommentData();
            return false;
        }
        return true;
    }

    /**
     * Checks the network and sign-in first, then the length limit, then emptiness. Each form value
     * is encrypted with encryptUrlParam1 and added after the common fields from getFormText.
     * fContId carries the "cont_id" field.
     */
    @Override
    public void sendCommant(String comment) {
        if (netIf()) {
            if (cheLogin()) {
                // Length counts Java chars, so with the default limit of 255 a 256-character
                // comment is refused, and the toast names the limit.
                if (comment.length() > getCommentLength()) {
                    showMyToast("评论数据不能超过" + getCommentLength() + "个汉字！");
                } else if (comment.length() == 0) {
                    showMyToast("评论数据不能为空！");
                } else {
                    List<FormText> lst = OkHttpUtils.getFormText(this);
                    FormText fUserName = new FormText("username", EncryptUtils.getInstance().encryptUrlParam1(MyApplication.getUserName(this)));
                    FormText fContId = new FormText("cont_id", EncryptUtils.getInstance().encryptUrlParam1(String.valueOf(cont_id)));
                    FormText fContent = new FormText("content", EncryptUtils.getInstance().encryptUrlParam1(comment));
                    lst.add(fContId);
                    lst.add(fUserName);
                    lst.add(fContent);

                    PostFormBuilder postBuilder = OkHttpUtils.post();

                    for (int i = 0; i < lst.size(); i++) {
                        postBuilder.addParams(lst.get(i).getName(), lst.get(i).getValue());
                    }

                    postBuilder.url(OkHttpUtils.getActionPost(this, "cms/clientI!saveVComment.do")).build().execute(new Callback() {

                        @Override
                        public Object parseNetworkResponse(Response response, int id) throws Exception {
                            String res = response.body().string();
                            if (!TextUtils.isEmpty(res)) {
                                JSONObject jSONObject = new JSONObject();
                                JSONObject re = JSONObject.parseObject(res);
                                String json = EncryptUtils.getInstance().decryptUrlParam2(re.getString("data"));
                                org.json.JSONObject jb = new org.json.JSONObject(json);
                                // msg and msgCondition come from the decrypted reply; msgCondition
                                // is toasted whatever msg is.
                                final int msg = jb.getInt("msg");
                                final String msgCondition = jb.getString("msgCondition");
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {

                                        showMeToast(msgCondition);
                                        // The dialog is closed and the comment list emptied on the
                                        // UI thread. A successful post (msg 1) then reloads the
                                        // list from page 1 through offset and loadCommentData.
                                        comment_dlg.dismiss();
                                        comments = new Comment();
                                    }
                                });
                                offset = OFFSETSTART;
                                if (msg == 1) {
                                    loadCommentData();
                                }
                            }

                            return null;
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A failed post only shows a toast; nothing here closes the dialog.
                            showMeToast("评论失败！");

                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            if (response != null) {
                                L.e("response=" + response.toString()
                                        + "id=" + id);
                            }
                        }
                    });

                }
            }
        }
    }

    /**
     * Below 10000 the count is shown as a whole number. Below 100 million it becomes tens of
     * thousands with one decimal and 万, otherwise hundreds of millions with 亿, and a trailing .0
     * is dropped. Examples: 9999 gives 9999, 12345 gives 1.2万, 50000 gives 5万, 150000000 gives
     * 1.5亿; text that does not parse, null included, is returned unchanged.
     */
    public static String getHasPlaysStr(String hasPlays) {
        String s;
        try {
            double count = Double.parseDouble(hasPlays);
            DecimalFormat decimalFormat = new DecimalFormat(".0");
            if (count < 10000d) {
                s = (int) count + "";
            } else if (count < 100000000d) {
                s = decimalFormat.format(count / 10000d);
                if (s.endsWith(".0")) {
                    s = s.replace(".0", "");
                }
                s = s + "万";
            } else {
                s = decimalFormat.format(count / 100000000d);
                if (s.endsWith(".0")) {
                    s = s.replace(".0", "");
                }
                s = s + "亿";
            }
        } catch (Exception e) {
            s = hasPlays;
        }
        return s;
    }

    /**
     * Needs headerView and commentHeaderView, which onCreate inflates before any request. Any
     * total below 1 shows the empty-state text in both labels.
     */
    private void showCommentNum(int total) {
        TextView commentCountTv = (TextView) headerView.findViewById(R.id.comment_tv);
        TextView speakTv = (TextView) commentHeaderView.findViewById(R.id.speak);
        if (total < 1) {
            commentCountTv.setText("0条");
            speakTv.setText("还没有评论，快把你的感想留下吧");
        } else {
            commentCountTv.setText(total + "条");
            speakTv.setText("已有" + total + "条评论，快把你的感想留下吧");
        }
    }

    /**
     * On mobile data without the set_gprs setting, playback waits for a confirmation dialog.
     * StereoPlayerController.iftips is cleared when the user confirms or when set_gprs allows
     * mobile data, and stays true otherwise.
     */
    public void startPlay() {
        if (netIf()) {
            StereoPlayerController.iftips = true;
            if (NetUtils.isMobile(this) && !SetUtils.getBooleanSet(VideoDetailActivity.this, "set_gprs")) {
                final DialogNetTips netTips = new DialogNetTips(this, true);
                netTips.yes.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        netTips.dismiss();
                        StereoPlayerController.iftips = false;
                        startPlayNetVideo();
                    }
                });
                netTips.cancle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        netTips.dismiss();
                    }
                });
                netTips.show();

            } else {
                if (SetUtils.getBooleanSet(VideoDetailActivity.this, "set_gprs")) {
                    StereoPlayerController.iftips = false;
                }
                startPlayNetVideo();
            }

        }
    }

    /**
     * Plays only when something usable exists: a first redirect location, record.path or
     * record.playhd. Otherwise videoSourceError is toasted.
     */
    public void startPlayNetVideo() {

        if ((locations != null && locations.length > 0 && !TextUtils.isEmpty(locations[0]))
                || !TextUtils.isEmpty(record.getPath()) || !TextUtils.isEmpty(record.playhd)) {
            L.e("record.getPath()" + record.getPath() + "record.file_name" + cont_title + "canplay=" + canplay);
            // Being signed in overrides the permission from the detail, so canplay only matters
            // for signed-out users, who get a sign-in prompt instead of playback.
            if (MyApplication.selfInfo.ifLogin) {
                canplay = true;
            }
            if (!canplay) {
                final DialogNetTips netTips = new DialogNetTips(this, "请您登录后播放。");
                netTips.yes.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        netTips.dismiss();
                        Intent intent = new Intent(VideoDetailActivity.this,
                                LoginActivity.class);
                        startActivity(intent);
                    }
                });
                netTips.cancle.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        netTips.dismiss();
                    }
                });
                netTips.show();
            } else {
                //视频播放接口
                sendPlayTimes();

                if (locations != null && locations.length > 0 && (locations[0].contains("http://") || locations[0].contains("https://"))) {
                    L.e("detail.if3d=" + detail.if3d);
                    //视频在线播放
                    playNetVideoIf360s(locations, cont_title, record.picurl, detail.if3d);

                } else if (!(record.getPath().contains("http://") || record.getPath().contains("https://"))) {
                    File file = new File(record.getPath());
                    if (file.exists()) {
                        //播放本地文件
                        playLocalVideoIf360(record.getPath(), cont_title + "," + record.getPicurl(), detail.if3d);
                    }
                } else {
                    L.e("detail.if3d=" + detail.if3d);
                    playNetVideoIf360(record.getPath(), cont_title, record.picurl, detail.if3d);
                }


            }


        } else {
            showMeToast(videoSourceError);
        }


    }


    /**
     * 播放次数记录
     */

    public void sendPlayTimes() {

        // Reports one play for cont_id with fixed type and platType values; the reply is only
        // decrypted and errors are only logged. Each play path calls it just before starting the
        // player.
        StringBuilder params = new StringBuilder();
        params.append("&cont_id=").append(cont_id)
                .append("&type=1")
                .append("&platType=2");
        String url = OkHttpUtils.getActionGetWithUserName(this,
                "cms/clientI!saveVCount.do", params.toString(), MyApplication.getUserNameIfLogin(this));
        OkHttpUtils.get().url(url).build().execute(new Callback() {

            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                String res = response.body().string();
                if (!TextUtils.isEmpty(res)) {


                    JSONObject jSONObject = new JSONObject();
                    JSONObject re = JSONObject.parseObject(res);
                    String json = EncryptUtils.getInstance().decryptUrlParam2(re.getString("data"));
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                L.e("call=" + call.toString()
                        + "id=" + id
                        + "e=" + e.getMessage());
            }

            @Override
            public void onResponse(Object response, int id) {
                if (response != null) {
                    L.e("response=" + response.toString()
                            + "id=" + id);
                }
            }
        });
    }


    /**
     * 视频剧集列表
     */
    public void loadEpiPList() {

        // Fetches one page of episodes and appends it to detail.episodes. After a full page it
        // calls itself for the next page, so paging continues until a short page arrives.
        if (TestNet()) {

            StringBuilder params = new StringBuilder();
            // Post-increment: the request uses the current page number, and epi_offset already
            // points at the next page afterwards.
            params.append("&video_id=" + cont_id + "&offset=" + epi_offset++ + "&pageSize=" + epi_pageSize);
            L.i("视频详情参数为：" + params);
            String url = OkHttpUtils.getActionGetWithUserName(this,
                    "cms/clientI!getEpiPList.do", params.toString(), MyApplication.getUserName(this));
            OkHttpUtils.get().url(url).build().execute(new Callback() {

                @Override
                public Object parseNetworkResponse(Response response, int id) throws Exception {
                    String res = response.body().string();
                    if (!TextUtils.isEmpty(res)) {
                        JSONObject jSONObject = new JSONObject();
                        JSONObject re = JSONObject.parseObject(res);
                        String json = EncryptUtils.getInstance().decryptUrlParam2(re.getString("data"));
                        org.json.JSONObject jb2 = new org.json.JSONObject(json).optJSONObject("episodeData");
                        if (jb2 != null) {
                            JSONArray episodePoList = jb2.optJSONArray("episodePoList");
                            // Entries lacking tv_number or tv_play are skipped and do not count
                            // toward the full-page test below.
                            if (episodePoList != null && detail.episodes != null) {
                                for (int i = 0; i < episodePoList.length(); i++) {
                                    org.json.JSONObject jblst = episodePoList.getJSONObject(i);
                                    if (!jblst.isNull("tv_number")
                                            && !jblst.isNull("tv_play")) {
                                        EpisodeInfo temp = new EpisodeInfo(jblst);

                                        detail.episodes.add(temp);
                                    }
                                }
                            }
                        }

                        // Both adapters are given the same list object on the UI thread after each
                        // page.
                        if (episodeAdapter != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    episodeAdapter.setData(detail.episodes);
                                }
                            });
                        }
                        if (episodeDownloadAdapter != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    episodeDownloadAdapter.setData(detail.episodes);
                                }
                            });
                        }

                        // 整页返回时继续请求下一页
                        if (detail.episodes.size() == ((epi_offset - 1) * epi_pageSize)) {
                            loadEpiPList();
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The label shows the tv_description of the last stored
                                        // episode. With no episodes, get(-1) throws, and the catch
                                        // skips both this label and getLastPlayRecord.
                                        TextView episode_info_tv = (TextView) episodeView.findViewById(R.id.episode_info_tv);
                                        String temp = detail.episodes.get(detail.episodes.size() - 1).tv_description;
                                        episode_info_tv.setText(temp);

                                        getLastPlayRecord();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }

                    }

                    return null;
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    L.e("call=" + call.toString()
                            + "id=" + id
                            + "e=" + e.getMessage());
                    // No toast is shown once the activity is finishing.
                    if (!isFinishing()) {
                        showMyToast("获取数据失败");
                    }

                }

                @Override
                public void onResponse(Object response, int id) {
                    if (response != null) {
                        L.e("response=" + response.toString()
                                + "id=" + id);
                    }
                }
            });
        }

    }


    /**
     * Episode tap handler. It checks the network, asks for mobile-data confirmation when set_gprs
     * is off, refuses an episode without tv_play, and requires canplay or sign-in before calling
     * playEpisode.
     */
    EpisodeAdapter.OnEpisodeClickListener onEpisodeClickListener = new EpisodeAdapter.OnEpisodeClickListener() {
        @Override
        public void play(final EpisodeInfo episodeInfo) {
            StereoPlayerController.iftips = true;
            if (!netIf()) {
                return;
            }
            // Confirming this dialog goes straight to playEpisode, which repeats the empty tv_play
            // check itself.
            if (NetUtils.isMobile(VideoDetailActivity.this)
                    && !SetUtils.getBooleanSet(VideoDetailActivity.this, "set_gprs")) {
                final DialogNetTips netTips = new DialogNetTips(VideoDetailActivity.this, true);
                netTips.yes.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        netTips.dismiss();
                        StereoPlayerController.iftips = false;
                        playEpisode(episodeInfo);
                    }
                });
                netTips.cancle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        netTips.dismiss();
                    }
                });
                netTips.show();
            } else {
                if(episodeInfo==null||TextUtils.isEmpty(episodeInfo.tv_play)){
                    showMeToast(videoSourceError);
                    return;
                }
                if (MyApplication.selfInfo.ifLogin) {
                    canplay = true;
                }
                if (!canplay) {
                    final DialogNetTips netTips = new DialogNetTips(VideoDetailActivity.this, "请您登录后播放。");
                    netTips.yes.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            netTips.dismiss();
                            Intent intent = new Intent(VideoDetailActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    });
                    netTips.cancle.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            netTips.dismiss();
                        }
                    });
                    netTips.show();
                } else {
                    if (SetUtils.getBooleanSet(VideoDetailActivity.this, "set_gprs")) {
                        StereoPlayerController.iftips = false;
                    }
                    playEpisode(episodeInfo);
                }
            }
        }
    };

    /**
     * Plays one episode from one of three kinds of path: an external-site link sent through the
     * external parser, a TIANYIADDRESS link resolved through VideoUrl, or a direct path; for the
     * last two a downloaded copy is preferred. Each start records the play count and the last
     * played tv_number.
     */
    private void playEpisode(final EpisodeInfo episodeInfo) {
        out_episode_result_urls = null;
        out_episode_results = null;
        final String path = episodeInfo.tv_play;
        if (TextUtils.isEmpty(path)) {
            showMeToast("获取数据失败");
            return;
        }
        // When EpisodeNextActivity reports that next-episode play is on, it gets the detail and
        // the list index of this episode. The index is found by tv_number and stays 0 if nothing
        // matches; tapping tv_number 3 in a list stored as 1, 2, 3 gives index 2.
        EpisodeNextActivity.isEpisode(true);
        if (EpisodeNextActivity.ifPlayNext(this)) {
            EpisodeNextActivity.setContId(cont_id);
            EpisodeNextActivity.setVideoDetails(detail);
            int play_index = 0;
            for (int i = 0; i < detail.episodes.size(); i++) {
                if (episodeInfo.tv_number == detail.episodes.get(i).tv_number) {
                    play_index = i;
                    break;
                }
            }
            EpisodeNextActivity.setLastPlayIndex(play_index);
        }

        StereoPlayerController.out_video = false;
        if (path.contains(".bilibili") || path.contains(".acfun") || path.contains(".youku")) {
            StereoPlayerController.out_video = true;
            //视频汇地址
            String action = "http://app.yeye168.com/video/?url=" + path;
            L.e("外链=" + action);
            showMeToast("正在获取播放地址");
            OkHttpUtils.get().url(action).build().execute(new Callback() {
                @Override
                public Object parseNetworkResponse(Response response, int id) throws Exception {
                    String res = response.body().string();
                    L.e("外链" + res);
                    // An empty body becomes null, so onResponse takes the failure toast path.
                    if (TextUtils.isEmpty(res)) {
                        res = null;
                    }
                    return res;
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    showMeToast("获取数据失败");
                }

                @Override
                public void onResponse(Object response, int id) {
                    // A null response toasts here and then stops at the empty check below.
                    if (response == null) {
                        showMeToast("获取数据失败");
                    }

                    final String res = (String) response;
                    if (TextUtils.isEmpty(res)) {
                        return;
                    }
                    try {
                        org.json.JSONObject jo = new org.json.JSONObject(res);
                        if (jo == null || TextUtils.isEmpty(jo.toString())) {
                            showMeToast("获取数据失败");
                        } else {
                            JSONArray ja = jo.getJSONArray("video");
                            if (ja == null || ja.length() == 0) {
                                showMeToast("获取数据失败");
                            } else {
                                org.json.JSONObject jb = ja.getJSONObject(0);
                                if (jb == null || jb.isNull("file")) {
                                    showMeToast("获取数据失败");
                                } else {
                                    String result = jb.getString("file");
                                    out_episode_results = new String[ja.length()];
                                    for (int i = 0; i < ja.length(); i++) {
                                        out_episode_results[i] = ja.getJSONObject(i).getString("file");
                                    }
                                    if (TextUtils.isEmpty(result)) {
                                        showMeToast("获取数据失败" + result);
                                    } else if (result.contains(".mp4")) {
                                        sendPlayTimes();
                                        saveLastPlayEpisode(episodeInfo.tv_number);
                                        if (result.contains("http://") || result.contains("https://")) {
                                            playNetVideoIf360(result, episodeInfo.tv_title, episodeInfo.tv_pic, detail.if3d);
                                        } else {
                                            showMeToast("获取数据失败");
                                        }
                                    } else {
                                        new Thread(new Runnable() {

                                            @Override
                                            public void run() {
                                                try {

                                                    // Same redirect lookup as in
                                                    // requestOutNetVideoAddress. If the first entry
                                                    // gives no Location header, nothing plays and no
                                                    // toast appears.
                                                    out_episode_result_urls = new String[out_episode_results.length];

                                                    for (int i = 0; i < out_episode_results.length; i++) {
                                                        System.out.println("访问地址:" + out_episode_results[i]);

                                                        URL serverUrl = new URL(out_episode_results[i]);
                                                        HttpURLConnection conn = (HttpURLConnection) serverUrl.openConnection();
                                                        conn.setRequestMethod("GET");
                                                        // 不自动处理重定向
                                                        conn.setInstanceFollowRedirects(false);
                                                        conn.addRequestProperty("Accept-Charset", "UTF-8;");
                                                        conn.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.8) Firefox/3.6.8");
                                                        conn.addRequestProperty("Referer", "http://zuidaima.com/");
                                                        conn.connect();

                                                        // 获取重定向地址
                                                        String location = conn.getHeaderField("Location");
                                                        conn.disconnect();

                                                        out_episode_result_urls[i] = location;
                                                        L.e("跳转地址:" + location);
                                                    }

                                                    if (out_episode_result_urls != null && out_episode_result_urls.length > 0 && !TextUtils.isEmpty(out_episode_result_urls[0])) {
                                                        //视频在线播放
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                sendPlayTimes();
                                                                saveLastPlayEpisode(episodeInfo.tv_number);
                                                                if (out_episode_result_urls[0].contains("http://") || out_episode_result_urls[0].contains("https://")) {
                                                                    playNetVideoIf360s(out_episode_result_urls, episodeInfo.tv_title, episodeInfo.tv_pic, detail.if3d);
                                                                } else {
                                                                    showMeToast("获取数据失败");
                                                                }
                                                            }
                                                        });
                                                    }

                                                } catch (Exception e) {
                                                    runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            showMeToast("获取数据失败");
                                                        }
                                                    });
                                                }

                                            }

                                        }).start();
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        showMeToast("获取数据失败");
                    }
                }
            });

            return;
        }

        // parseNetworkResponse returns the resolved vurl with its first play replaced by vod01, or
        // null. A null result makes response.toString() throw below, which ends in the failure
        // toast.
        if (path.contains(TIANYIADDRESS)) {
            String action = path;
            OkHttpUtils.get().url(action).build().execute(new Callback() {

                @Override
                public Object parseNetworkResponse(Response response, int id) throws Exception {
                    String res = response.body().string();
                    if (!TextUtils.isEmpty(res)) {
                        try {
                            org.json.JSONObject jo = new org.json.JSONObject(res);
                            VideoUrl videoUrl = VideoUrl.getUrl(jo);
                            if (videoUrl == null) {
                                return null;
                            } else {
                                String vurl = videoUrl.vurl;
                                if (!TextUtils.isEmpty(vurl)) {
                                    vurl = vurl.replaceFirst("play", "vod01");
                                }

                                return vurl;
                            }
                        } catch (Exception e) {
                            hideLoad();
                        }
                    }
                    return null;
                }

                @Override
                public void onResponse(Object response, int id) {
                    try {
                        String path = response.toString();

                        sendPlayTimes();

                        int index = episodeInfo.tv_number;
                        saveLastPlayEpisode(index);
                        // A downloaded copy, looked up by cont_id and the episode id, is played
                        // instead of the stream when its file exists.
                        String localPath = VideoDownloadManager.getPathById(cont_id, episodeInfo.id, VideoDetailActivity.this);
                        File file = null;
                        if (!TextUtils.isEmpty(localPath)) {
                            file = new File(localPath);
                        }

                        if (!TextUtils.isEmpty(localPath) && file.exists()) {
                            //播放本地文件
                            playLocalVideoIf360(localPath, episodeInfo.tv_title, detail.if3d);
                        } else if (path.contains("http://") || path.contains("https://")) {
                            playNetVideoIf360(path, episodeInfo.tv_title, episodeInfo.tv_pic, detail.if3d);
                        } else {
                            showMeToast("获取数据失败");
                        }
                    } catch (Exception e) {
                        showMeToast("获取数据失败");
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    showMeToast("获取数据失败");
                }

            });
        } else {
            // Direct path: the play count and the last episode are saved first. Then a local copy,
            // an http or https stream, or the failure toast follows, in that order of preference.
            sendPlayTimes();
            int tv_number = episodeInfo.tv_number;
            saveLastPlayEpisode(tv_number);

            String localPath = VideoDownloadManager.getPathById(cont_id, episodeInfo.id, this);
            File file = null;
            if (!TextUtils.isEmpty(localPath)) {
                file = new File(localPath);
            }
            if (!TextUtils.isEmpty(localPath) && file != null && file.exists()) {
                //播放本地文件
                playLocalVideoIf360(localPath, episodeInfo.tv_title, detail.if3d);
            } else if (path.contains("http://") || path.contains("https://")) {
                playNetVideoIf360(path, episodeInfo.tv_title, episodeInfo.tv_pic, detail.if3d);
            } else {
                showMeToast("获取数据失败");
            }
        }
    }


    /**
     * Needs a resolved downLoadURl, a network and sign-in; the entry is stored as cont_title plus
     * .uva with the detail's cover and 3D flag. Example: a download address containing ://play. is
     * queued with ://vod01. in its place.
     */
    public void startDownloadVideo() {
        if (TextUtils.isEmpty(downLoadURl)) {
            showMyToast("暂时不支持下载");
        } else if (netIf()) {
            if (MyApplication.selfInfo.ifLogin) {
                VideoDownloadInfo info = new VideoDownloadInfo(this);
                info.file_name = cont_title + ".uva";
                info.download_path = downLoadURl.replace("://play.", "://vod01.");
                info.video_id = cont_id;
                if (detail != null) {
                    if (detail.big_pic != null) {
                        info.pic_url = detail.big_pic;
                    } else {
                        info.pic_url = "";
                    }
                    if (detail.if3d != null) {
                        info.is3D = detail.if3d;
                    }

                } else {
                    info.pic_url = "";
                }
                Log.e("start download", "  title:" + info.file_name + "  path:" + info.download_path + "  id:" + cont_id + " is3D:" + info.is3D);
                // addToDownloadList hands the entry to VideoDownloadManager's queue; the badge
                // here is refreshed only on the next onResume.
                VideoDownloadManager manager = new VideoDownloadManager(this, info);
                manager.addToDownloadList();
            } else {
                final DialogNetTips netTips = new DialogNetTips(this, "请您登录后下载。");
                netTips.yes.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        netTips.dismiss();
                        Intent intent = new Intent(VideoDetailActivity.this,
                                LoginActivity.class);
                        startActivity(intent);
                    }
                });
                netTips.cancle.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        netTips.dismiss();
                    }
                });
                netTips.show();
            }
        }
    }

    /**
     * Refreshes the download badge, runs getLastPlayRecord after a 500 ms delay, re-reads
     * lastPlayIndex and refreshes both episode adapters.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshDownloadCount();
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                getLastPlayRecord();
            }
        }, 500);
        lastPlayIndex = getLastPlayEpisode();
        if (episodeDownloadAdapter != null) {
            episodeDownloadAdapter.refreshDownloadStatus();
        }
        if (episodeAdapter != null) {
            episodeAdapter.notifyDataSetChanged();
        }

        // Counts the same four download states as refreshDownloadCount and sets the same badge
        // again.
        VideoDownloadDB mDB = new VideoDownloadDB(this).open();
        VideoDownloadInfo working_info = mDB.getWorkingDownloadInfo();
        ArrayList<VideoDownloadInfo> wait_list = mDB.getAllWaitDownloadInfos();
        ArrayList<VideoDownloadInfo> pause_list = mDB.getAllPauseDownloadInfos();
        ArrayList<VideoDownloadInfo> error_list = mDB.getAllErrorDownloadInfos();
        mDB.close();

        int count = 0;
        if (wait_list != null && wait_list.size() != 0)
            count += wait_list.size();
        if (working_info != null)
            count += 1;
        if (pause_list != null)
            count += pause_list.size();
        if (error_list != null)
            count += error_list.size();

        if (count == 0) {
            findViewById(R.id.download_count_rl).setVisibility(View.GONE);
        } else {
            findViewById(R.id.download_count_rl).setVisibility(View.VISIBLE);

            TextView download_count_tv = (TextView) findViewById(R.id.download_count_tv);
            download_count_tv.setText(count + "");
        }
    }

    @Override
    protected void onDestroy() {
        // playEpisode sets next-episode state through EpisodeNextActivity's static methods; it is
        // reset here, before the activity is torn down.
        EpisodeNextActivity.reset();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_videodetail);
        Intent intent = getIntent();
        // cont_id must be read before getLastPlayEpisode and initHeaderView, which key their
        // lookups on it; a missing extra gives 0.
        cont_id = intent.getIntExtra("cont_id", 0);
        type = intent.getIntExtra("type", 0);
        lastPlayIndex = getLastPlayEpisode();
        initView();
        initHeaderView();
        initEpisodeView();
        initCommentHeadView();
        // Views are bound and headers inflated before the request, because its callbacks write
        // into them.
        loadVideoData();
    }

    @Override
    public void onBackPressed() {
        // Back closes, in this order, the introduction dialog, the full episode grid and the
        // download grid; only when none of them is open does the activity leave.
        if (introduceDialog != null && introduceDialog.isShowing()) {
            dismissIntroduceDlg();
        } else if (findViewById(R.id.more_episode_rl).getVisibility() == View.VISIBLE) {
            findViewById(R.id.more_episode_rl).setVisibility(View.GONE);
        } else if (findViewById(R.id.download_episode_rl).getVisibility() == View.VISIBLE) {
            findViewById(R.id.download_episode_rl).setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    private void showEpisodeDownloadView() {
        download_episode_rl.setVisibility(View.VISIBLE);
    }

    /**
     * Once the user confirms mobile-data downloading, later episode downloads in this activity
     * skip the dialog. The flag is not saved, so a new activity asks again.
     */
    private boolean download_episode_use_mobile = false;

    /**
     * Episode download taps: empty or external-site links are refused, mobile data needs one
     * confirmation, and a signed-out user gets a sign-in prompt before startDownloadEpisode runs.
     */
    EpisodeDownloadAdapter.OnEpisodeClickListener onEpisodeDownloadClickListener = new EpisodeDownloadAdapter.OnEpisodeClickListener() {
        @Override
        public void download(final EpisodeInfo episodeInfo) {
            if (TextUtils.isEmpty(episodeInfo.tv_down_url)
                    || episodeInfo.tv_down_url.contains(".bilibili") || episodeInfo.tv_down_url.contains(".acfun") || episodeInfo.tv_down_url.contains(".youku")) {
                showMyToast("本集暂时不支持下载");
            } else if (NetUtils.isMobile(VideoDetailActivity.this) && !download_episode_use_mobile) {
                final DialogNetTips netTips = new DialogNetTips(VideoDetailActivity.this, true);
                netTips.yes.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        netTips.dismiss();
                        download_episode_use_mobile = true;
                        startDownloadEpisode(episodeInfo);
                    }
                });
                netTips.cancle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        netTips.dismiss();
                    }
                });
                netTips.show();
            } else if (!MyApplication.selfInfo.ifLogin) {
                final DialogNetTips netTips = new DialogNetTips(VideoDetailActivity.this, "请您登录后下载。");
                netTips.yes.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        netTips.dismiss();
                        Intent intent = new Intent(VideoDetailActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                });
                netTips.cancle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        netTips.dismiss();
                    }
                });
                netTips.show();
            } else {
                startDownloadEpisode(episodeInfo);
            }
        }
    };

    /**
     * Queues one episode download. A TIANYIADDRESS link is first resolved to its mp4DownloadUrl,
     * another http or https link is used directly, and any other path does nothing. Example file
     * name: the title followed by 第3集.uva for tv_number 3; the episode picture, when present,
     * replaces the detail cover.
     */
    private void startDownloadEpisode(final EpisodeInfo episodeInfo) {
        final String path = episodeInfo.tv_down_url;
        if (path.contains(TIANYIADDRESS)) {
            String action = path;
            OkHttpUtils.get().url(action).build().execute(new Callback() {

                @Override
                public Object parseNetworkResponse(Response response, int id) throws Exception {
                    String res = response.body().string();
                    if (!TextUtils.isEmpty(res)) {
                        try {
                            org.json.JSONObject jo = new org.json.JSONObject(res);
                            VideoUrl videoUrl = VideoUrl.getUrl(jo);
                            if (videoUrl == null) {
                                return null;
                            } else {
                                String mp4 = videoUrl.mp4DownloadUrl;

                                return mp4;
                            }
                        } catch (Exception e) {
                            hideLoad();
                        }
                    }
                    return null;
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    hideLoad();
                    videoSourceError = "获取数据失败";
                }

                @Override
                public void onResponse(Object response, int id) {
                    try {
                        String path = response.toString();
                        VideoDownloadInfo info = new VideoDownloadInfo(VideoDetailActivity.this);
                        info.file_name = cont_title + "第" + episodeInfo.tv_number + "集.uva";
                        // A null resolved address makes response.toString() throw, and the empty
                        // catch then drops the download without a message.
                        info.download_path = path.replace("://play.", "://vod01.");
                        info.video_id = cont_id;
                        if (detail != null) {
                            if (detail.big_pic != null) {
                                info.pic_url = detail.big_pic;
                            } else {
                                info.pic_url = "";
                            }
                            if (detail.if3d != null) {
                                info.is3D = detail.if3d;
                            }

                        } else {
                            info.pic_url = "";
                        }
                        if (!TextUtils.isEmpty(episodeInfo.tv_pic)) {
                            info.pic_url = episodeInfo.tv_pic;
                        }
                        info.is_episode = 1;
                        info.sub_title = episodeInfo.tv_title;
                        info.sub_id = episodeInfo.id;
                        info.tv_number = episodeInfo.tv_number;
                        info.total_number = detail.episodes_total;

                        Log.e("start download", "  title:" + info.file_name + "  path:" + info.download_path + "  id:" + cont_id + " is3D:" + info.is3D);
                        VideoDownloadManager manager = new VideoDownloadManager(VideoDetailActivity.this, info);
                        manager.addToDownloadList();
                        // After 500 ms the download grid status and the badge are refreshed.
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                episodeDownloadAdapter.refreshDownloadStatus();
                                refreshDownloadCount();
                            }
                        }, 500);
                    } catch (Exception e) {
                    }

                }

            });
        } else if (path.contains("http://") || path.contains("https://")) {
            try {
                VideoDownloadInfo info = new VideoDownloadInfo(this);
                info.file_name = cont_title + "第" + episodeInfo.tv_number + "集.uva";
                info.download_path = path.replace("://play.", "://vod01.");
                info.video_id = cont_id;
                if (detail != null) {
                    if (detail.big_pic != null) {
                        info.pic_url = detail.big_pic;
                    } else {
                        info.pic_url = "";
                    }
                    if (detail.if3d != null) {
                        info.is3D = detail.if3d;
                    }
                } else {
                    info.pic_url = "";
                }
                if (!TextUtils.isEmpty(episodeInfo.tv_pic)) {
                    info.pic_url = episodeInfo.tv_pic;
                }
                info.is_episode = 1;
                info.sub_title = episodeInfo.tv_title;
                info.sub_id = episodeInfo.id;
                info.tv_number = episodeInfo.tv_number;
                info.total_number = detail.episodes_total;

                Log.e("start download", "  title:" + info.file_name + "  path:" + info.download_path + "  id:" + cont_id + " is3D:" + info.is3D);
                VideoDownloadManager manager = new VideoDownloadManager(this, info);
                manager.addToDownloadList();
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        episodeDownloadAdapter.refreshDownloadStatus();
                        refreshDownloadCount();
                    }
                }, 500);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The badge counts waiting, paused and failed entries plus 1 for a running one. Example: 1
     * running, 2 waiting, none paused and 1 failed shows 4; a total of 0 hides the badge.
     */
    private void refreshDownloadCount() {

        VideoDownloadDB mDB = new VideoDownloadDB(this).open();
        VideoDownloadInfo working_info = mDB.getWorkingDownloadInfo();
        ArrayList<VideoDownloadInfo> wait_list = mDB.getAllWaitDownloadInfos();
        ArrayList<VideoDownloadInfo> pause_list = mDB.getAllPauseDownloadInfos();
        ArrayList<VideoDownloadInfo> error_list = mDB.getAllErrorDownloadInfos();
        mDB.close();

        int count = 0;
        if (wait_list != null && wait_list.size() != 0)
            count += wait_list.size();
        if (working_info != null)
            count += 1;
        if (pause_list != null)
            count += pause_list.size();
        if (error_list != null)
            count += error_list.size();

        if (count == 0) {
            findViewById(R.id.download_count_rl).setVisibility(View.GONE);
        } else {
            findViewById(R.id.download_count_rl).setVisibility(View.VISIBLE);

            TextView download_count_tv = (TextView) findViewById(R.id.download_count_tv);
            download_count_tv.setText(count + "");
        }

    }

    /**
     * Toggles the favorite: an existing row for cont_id is deleted, otherwise a row is built from
     * detail, which must already have arrived. timelong and hasPlays values that fail to parse are
     * stored as 0, and empty values are not set.
     */
    private void insertFavorite() {
        Favorite f = FavoriteDBManager.queryFavoriteByVideoId(this, cont_id);
        if (null == f) {
            if (detail != null) {
                Favorite insert_f = new Favorite();
                insert_f.setVideo_id(cont_id);
                insert_f.setType(type);
                insert_f.setTitle(detail.cont_title);
                insert_f.setPic_url(detail.big_pic);
                if (!TextUtils.isEmpty(detail.timelong)) {
                    long t = 0;
                    try {
                        t = Long.parseLong(detail.timelong);
                    } catch (Exception ex) {
                    }
                    insert_f.setTotal_time(t);
                }
                insert_f.setAdd_date(System.currentTimeMillis());
                if (!TextUtils.isEmpty(detail.hasPlays)) {
                    int p = 0;
                    try {
                        p = Integer.parseInt(detail.hasPlays);
                    } catch (Exception ex) {
                    }
                    insert_f.setPlayed_count(p);
                }
                insert_f.setVideo_type(detail.video_type);
                FavoriteDBManager.insertFavorite(this, insert_f);
                favorite_img.setImageDrawable(getResources().getDrawable(R.drawable.button_video_collection_2));
            }
        } else {
            FavoriteDBManager.deleteFavorite(this, f);
            favorite_img.setImageDrawable(getResources().getDrawable(R.drawable.button_video_collection));
        }
    }

    /**
     * Stored per video in a preferences file named PlayEpisode_ plus cont_id, under the key
     * lastplay; commit writes synchronously.
     */
    public void saveLastPlayEpisode(int tv_number) {
        final SharedPreferences data = getSharedPreferences("PlayEpisode_" + cont_id, Context.MODE_PRIVATE);
        final SharedPreferences.Editor mEditor = data.edit();
        mEditor.putInt("lastplay", tv_number);
        mEditor.commit();
    }

    /**
     * Returns -1 when no episode of this video has been played.
     */
    public int getLastPlayEpisode() {
        final SharedPreferences data = getSharedPreferences("PlayEpisode_" + cont_id, Context.MODE_PRIVATE);
        return data.getInt("lastplay", -1);
    }

    //点赞
    public void zanVideo() {
        // Flips the local like flag in the zanVideo_ plus cont_id file and updates the icon;
        // nothing is sent to the server.
        final SharedPreferences data = getSharedPreferences("zanVideo_" + cont_id, Context.MODE_PRIVATE);
        final SharedPreferences.Editor mEditor = data.edit();
        mEditor.putBoolean("is_zan", !ifVideoZan());
        mEditor.commit();
        if (like_img != null) {
            if (ifVideoZan()) {
                like_img.setImageDrawable(getResources().getDrawable(R.drawable.button_video_like_big_2));
            } else {
                like_img.setImageDrawable(getResources().getDrawable(R.drawable.button_video_like_big));
            }
        }
    }

    public boolean ifVideoZan() {
        final SharedPreferences data = getSharedPreferences("zanVideo_" + cont_id, Context.MODE_PRIVATE);
        return data.getBoolean("is_zan", false);
    }

    /**
     * Created once, after the detail exists, and then reused with the detail it was built with.
     * Returns false only while the detail is still missing.
     */
    private boolean showIntroduceDlg() {
        if (introduceDialog == null) {
            if (detail != null) {
                introduceDialog = new VideoDetailIntroduceDialog(this, detail);
                introduceDialog.show();
                return true;
            }
            return false;
        }
        introduceDialog.show();
        return true;
    }

    private void dismissIntroduceDlg() {
        if (introduceDialog != null) {
            introduceDialog.dismiss();
        }
    }


    /**
     * Hides the resume line first and shows it only when a VideoRecord is found. For a series it
     * uses the record of the last played episode, looked up by that episode's title; otherwise it
     * uses the video title. Times come from TimeUtil.formatTimeHMS with duration first.
     */
    public void getLastPlayRecord() {
        TextView last_play_tv = (TextView) findViewById(R.id.last_play_tv);
        last_play_tv.setVisibility(View.GONE);
        if (detail != null) {
            if (2 == detail.video_type) {
                if (detail.episodes != null && detail.episodes.size() != 0) {
                    int last_play = getLastPlayEpisode();
                    // Example: a stored lastplay of 3 matches the episode whose tv_number is 3,
                    // and the line names episode 3.
                    if (-1 != last_play) {
                        String episodes_title = "";
                        for (int i = 0; i < detail.episodes.size(); i++) {
                            if (last_play == detail.episodes.get(i).tv_number) {
                                episodes_title = detail.episodes.get(i).tv_title;
                                break;
                            }
                        }
                        if (!TextUtils.isEmpty(episodes_title)) {
                            // Records are looked up by title, so episodes sharing one title share
                            // one resume line.
                            VideoRecord videoRecord = DBManager.querySingleVideoRecord(this, episodes_title);
                            if (videoRecord != null) {
                                long duration = videoRecord.getDuration();
                                long playtime = videoRecord.getPlaytime();
                                String time = TimeUtil.formatTimeHMS(duration) + "/" + TimeUtil.formatTimeHMS(playtime);

                                // Duration and play time both equal to -1 replace the times with
                                // the finished text.
                                if (-1 == duration && -1 == playtime) {
                                    time = "已看完";
                                }

                                String temp = "上次看到: " + "第" + last_play + "集 " + time;
                                last_play_tv.setVisibility(View.VISIBLE);
                                last_play_tv.setText(temp);
                            }
                        }
                    }
                }
            } else {
                String title = detail.cont_title;
                VideoRecord videoRecord = DBManager.querySingleVideoRecord(this, title);
                if (videoRecord != null) {
                    long duration = videoRecord.getDuration();
                    long playtime = videoRecord.getPlaytime();
                    String time = TimeUtil.formatTimeHMS(duration) + "/" + TimeUtil.formatTimeHMS(playtime);
                    String temp = "上次看到: " + time;
                    if (-1 == duration && -1 == playtime) {
                        temp = "已看完";
                    }
                    last_play_tv.setVisibility(View.VISIBLE);
                    last_play_tv.setText(temp);
                }
            }
        }
    }

}
