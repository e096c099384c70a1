/*
 * Advances to the next episode of a shared series, starts its playback and then closes itself.
 * Callers set static state before launching: the series details, content id, last played index and
 * an episode flag. That state outlives each instance, so repeated launches keep moving forward
 * until reset clears it. onCreate calls playNextEpisode, which picks the next entry. playEpisode
 * then takes one of three routes chosen by the episode path: a parser service, the cloud API host,
 * or a direct or downloaded file. A successful route reports a view, stores the episode number and
 * opens the player, then finishes after one second; most failures finish at once.
 */
package com.evtelor.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.zaltatia.playercontroller.StereoPlayerController;
import com.evtelor.base.BaseActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.common.L;
import com.evtelor.common.SetUtils;
import com.evtelor.entity.EpisodeInfo;
import com.evtelor.entity.VideoDetails;
import com.evtelor.entity.VideoUrl;
import com.evtelor.okhttp.OkHttpUtils;
import com.evtelor.video_download.VideoDownloadManager;
import com.norsaren.utils.EncryptUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpisodeNextActivity extends BaseActivity {
    /**
     * Episode paths containing this prefix are fetched as JSON to obtain the playable address.
     */
    private static final String TIANYIADDRESS = "http://oapi.evideocloud.com";
    /**
     * Static, so the value set by a caller before startActivity is what the new instance reads;
     * reset() returns all four shared fields to their defaults.
     */
    private static VideoDetails detail = null;
    private static int cont_id = 0;
    /**
     * Index in detail.episodes of the episode last played; playNextEpisode increments it before
     * use, so a value of 0 plays the entry at index 1.
     */
    private static int lastPlayIndex = 0;
    /**
     * netVideoFile holds every "file" entry from the parser response; netVideoUrl holds the
     * redirect target for each, in the same order and length.
     */
    private String[] netVideoFile;
    private String[] netVideoUrl;
    private static boolean isEpisode = false;
    private boolean wait = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // getExtras() returns null when no extras were sent, so the catch turns that case into
            // wait = false.
            wait = this.getIntent().getExtras().getBoolean("wait");
        }catch (Exception e){
            wait = false;
        }
        // With wait set, playback starts after 2000 ms even when ifPlayNext is false; without it,
        // both the setting and the flag are required.
        if (ifPlayNext(this) && !wait) {
            playNextEpisode();
        }else if(wait){
            final Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playNextEpisode();
                }
            }, 2000);
        } else {
            finish();
        }
    }

    /**
     * Only sets the flag that ifPlayNext combines with the "set_continue" setting.
     */
    public static void isEpisode(boolean episode) {
        isEpisode = episode;
    }

    public static boolean ifPlayNext(Context context) {
        return SetUtils.getBooleanSet(context, "set_continue") && isEpisode;
    }

    public static void setVideoDetails(VideoDetails vd) {
    	detail = vd;
    }
    
    public static void setContId(int cont_id) {
        EpisodeNextActivity.cont_id = cont_id;
    }

    public static void setLastPlayIndex(int index) {
        lastPlayIndex = index;
    }

    public static void reset() {
        detail = null;
        isEpisode = false;
        cont_id = 0;
        lastPlayIndex = 0;
    }

    /**
     * The index is incremented before the bounds check, so it advances even when the method
     * finishes. With 3 episodes and lastPlayIndex 2, it becomes 3, which is greater than 2, and
     * the activity closes.
     */
    public void playNextEpisode() {
        try {
            if (detail == null || detail.episodes == null || detail.episodes.size() == 0) {
                finish();
                return;
            }
            lastPlayIndex += 1;
            if (lastPlayIndex > detail.episodes.size() - 1) {
                finish();
                return;
            }

            // A null entry closes the activity without trying later episodes.
            EpisodeInfo temp = detail.episodes.get(lastPlayIndex);
            if (temp == null)
                finish();
            else
                playEpisode(temp);
        } catch (Exception e) {
            finish();
        }
    }

    private void playEpisode(final EpisodeInfo episodeInfo) {
        String path = episodeInfo.tv_play;
        // An empty path skips ahead by calling playNextEpisode again, which advances the index
        // once more; the recursion ends at the end of the list.
        if (TextUtils.isEmpty(path))
            playNextEpisode();
        else {
            // Cleared on every call and set only on the parser route, so a previous episode's
            // value is not carried over.
            StereoPlayerController.out_video = false;
            if (path.contains(".bilibili") || path.contains(".acfun") || path.contains(".youku")) {
                StereoPlayerController.out_video = true;
                // The episode path is appended unencoded as the url parameter of the parser
                // request.
                String action = "http://video-parser.example/video/?url=" + path;
                L.e("外链=" + action);
                OkHttpUtils.get().url(action).build().execute(new com.evtelor.okhttp.callback.Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String u = null;
                        String res = response.body().string();
                        L.e("外链" + res);
                        // The first array element decides the result: if it has a "file" value,
                        // every element's file is collected and the first one is returned;
                        // otherwise null is returned and onResponse finishes.
                        if (!TextUtils.isEmpty(res)) {
                            JSONObject jo = new JSONObject(res);
                            if (jo == null || TextUtils.isEmpty(jo.toString()))
                                return u;
                            JSONArray ja = jo.getJSONArray("video");
                            if (ja == null || ja.length() == 0)
                                return u;
                            JSONObject jb = ja.getJSONObject(0);
                            if (jb == null || jb.isNull("file")) {
                                hideLoad();
                            } else {
                                netVideoFile = new String[ja.length()];
                                for (int i = 0; i < ja.length(); i++) {
                                    netVideoFile[i] = ja.getJSONObject(i).getString("file");
                                }
                                u = jb.getString("file");
                            }
                        }
                        return u;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        finish();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        if (response == null) {
                            finish();
                            return;
                        }
                        String result = (String) response;

                        if (TextUtils.isEmpty(result)) {
                            finish();
                        } else if (result.contains(".mp4")) {
                            sendPlayTimes();
                            int index = episodeInfo.tv_number;
                            //				保存播放过
                            saveLastPlayEpisode(index);

                            if (result.contains("http://") || result.contains("https://")) {
                                playNetVideoIf360(result, episodeInfo.tv_title, episodeInfo.tv_pic, EpisodeNextActivity.detail.if3d);
                                finishAfterAWhile();
                            } else {
                                finish();
                            }
                        } else {
                            // resolve the redirect target of each file address
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        netVideoUrl = new String[netVideoFile.length];
                                        for (int i = 0; i < netVideoFile.length; i++) {
                                            System.out.println("访问地址:" + netVideoFile[i]);
                                            URL serverUrl = new URL(netVideoFile[i]);
                                            HttpURLConnection conn = (HttpURLConnection) serverUrl.openConnection();
                                            conn.setRequestMethod("GET");
                                            // Redirects are not followed, so the Location header
                                            // can be read; a response without a redirect stores
                                            // null for that entry.
                                            conn.setInstanceFollowRedirects(false);
                                            conn.addRequestProperty("Accept-Charset", "UTF-8;");
                                            conn.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.8) Firefox/3.6.8");
                                            conn.addRequestProperty("Referer", "http://zuidaima.com/");
                                            conn.connect();
                                            String location = conn.getHeaderField("Location");
                                            netVideoUrl[i] = location;
                                            conn.disconnect();
                                            L.e("跳转地址:" + location);
                                        }

                                        // Only the first resolved address is checked; later null
                                        // entries are passed to the player as they are.
                                        if (netVideoUrl == null || netVideoUrl.length <= 0 || TextUtils.isEmpty(netVideoUrl[0])) {
                                            finish();
                                            return;
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                sendPlayTimes();
                                                int index = episodeInfo.tv_number;

                                                //				保存播放过
                                                saveLastPlayEpisode(index);

                                                // Hands the whole resolved array to the player
                                                // rather than a single address.
                                                playNetVideoIf360s(EpisodeNextActivity.this.netVideoUrl, episodeInfo.tv_title, episodeInfo.tv_pic, EpisodeNextActivity.detail.if3d);
                                                finishAfterAWhile();
                                            }
                                        });
                                    } catch (Exception e) {
                                        finish();
                                    }
                                }
                            }).start();
                        }
                    }
                });
            } else if (path.contains(TIANYIADDRESS)) {
                OkHttpUtils.get().url(path).build().execute(new com.evtelor.okhttp.callback.Callback() {

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String s = null;
                        String res = response.body().string();
                        if (!TextUtils.isEmpty(res)) {
                            try {
                                JSONObject jo = new JSONObject(res);

                                VideoUrl videoUrl = VideoUrl.getUrl(jo);
                                if (videoUrl != null) {
                                    // play from the vod01 address instead of play
                                    if (!TextUtils.isEmpty(videoUrl.vurl))
                                        videoUrl.vurl = videoUrl.vurl.replaceFirst("play", "vod01");
                                    s = videoUrl.vurl;
                                }
                            } catch (Exception e) {
                                finish();
                            }
                        }
                        return s;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        finish();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        try {
                            // A null parse result makes toString throw. The empty catch absorbs
                            // it, and finally still schedules the close.
                            String path = response.toString();
                            sendPlayTimes();
                            int index = episodeInfo.tv_number;
//				保存播放过
                            saveLastPlayEpisode(index);
                            // A downloaded copy of this episode takes precedence over the streamed
                            // address.
                            String localPath = VideoDownloadManager.getPathById(cont_id, episodeInfo.id, EpisodeNextActivity.this);
                            File file = null;
                            if (!TextUtils.isEmpty(localPath)) {
                                file = new File(localPath);
                            }
                            if (!TextUtils.isEmpty(localPath) && file.exists()) {
                                playLocalVideoIf360(localPath, episodeInfo.tv_title, EpisodeNextActivity.detail.if3d);
                                finishAfterAWhile();
                            } else {
                                if (path.contains("http://") || path.contains("https://")) {
                                    playNetVideoIf360(path, episodeInfo.tv_title, episodeInfo.tv_pic, EpisodeNextActivity.detail.if3d);
                                }
                            }
                        } catch (Exception e) {
                        } finally {
                            // Runs on every outcome, so the activity always closes about one
                            // second after the response.
                            finishAfterAWhile();
                        }
                    }
                });
            } else {
                // Direct route: no lookup is needed, so the view is reported and the episode
                // recorded before checking for a local copy.
                sendPlayTimes();
                int index = episodeInfo.tv_number;

//				保存播放过
                saveLastPlayEpisode(index);
                String localPath = VideoDownloadManager.getPathById(cont_id, episodeInfo.id, this);
                File file = null;
                if(!TextUtils.isEmpty(localPath)){
                    file = new File(localPath);
                }
                // A local file is played first. An http or https path is streamed next, and any
                // other path closes the activity.
                if (!TextUtils.isEmpty(localPath) && file != null && file.exists()) {
                    playLocalVideoIf360(localPath, episodeInfo.tv_title, detail.if3d);
                    finishAfterAWhile();
                } else {
                    if (path.contains("http://") || path.contains("https://")) {
                        playNetVideoIf360(path, episodeInfo.tv_title, episodeInfo.tv_pic, detail.if3d);
                        finishAfterAWhile();
                    } else {
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Reports one view of cont_id with fixed type and platform values. The response's "data" field
     * is decrypted but the result is discarded, and errors are ignored.
     */
    public void sendPlayTimes() {
        StringBuilder params = new StringBuilder();
        // The parameter string begins with "&" and is passed to the helper together with the
        // action path and the logged-in user name.
        params.append("&cont_id=").append(cont_id).append("&type=1").append("&platType=2");
        String url = OkHttpUtils.getActionGetWithUserName(this, "cms/clientI!saveVCount.do", params.toString(), MyApplication.getUserNameIfLogin(this));
        OkHttpUtils.get().url(url).build().execute(new com.evtelor.okhttp.callback.Callback() {

            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                String res = response.body().string();
                if (!TextUtils.isEmpty(res)) {
                    com.alibaba.fastjson.JSONObject j = new com.alibaba.fastjson.JSONObject();
                    com.alibaba.fastjson.JSONObject rejson = com.alibaba.fastjson.JSONObject.parseObject(res);
                    String encStr = rejson.getString("data");
                    EncryptUtils.getInstance().decryptUrlParam2(encStr);
                }

                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(Object response, int id) {
            }
        });
    }

    //	保存播放过的剧集
    public void saveLastPlayEpisode(int index) {
        // A separate preferences file per content id, so each series keeps its own last played
        // episode; commit writes synchronously.
        SharedPreferences data = getSharedPreferences("PlayEpisode_" + cont_id, MODE_PRIVATE);
        SharedPreferences.Editor mEditor = data.edit();
        // Stores the episode's tv_number, not its index in the episode list.
        mEditor.putInt("lastplay", index);
        mEditor.commit();
    }

    /**
     * Defers finish by 1000 ms on the calling thread's looper instead of closing immediately after
     * the player is launched.
     */
    private void finishAfterAWhile() {
        final Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }
}
