/*
 * Application class that sets up the app's shared services and holds the global state the rest of
 * the app reads through static members. onCreate wires up image loading, a connectivity receiver,
 * the disk cache, the share SDK, the OkHttp client and push registration, in that order. The
 * static request methods (hot list, activity image, ad, auto-login, upgrade check) each fetch a
 * response whose "data" field is decrypted and parsed, then store the outcome in preferences or in
 * static fields such as selfInfo, showAction and update. The remaining helpers keep small
 * persisted lists (play history, search history, filter choices) in SharedPreferences or ACache,
 * and track open activities in actList so that exit() can finish them.
 */
package com.evtelor.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.evtelor.R;
import com.evtelor.cache.DiskLruCacheManager;
import com.evtelor.common.ACache;
import com.evtelor.common.AppUtils;
import com.evtelor.common.CrashHandler;
import com.evtelor.common.DeviceInfo;
import com.evtelor.common.L;
import com.evtelor.common.MediaScanner;
import com.evtelor.common.NetTestBroadcastReceiver;
import com.evtelor.common.PreferenceUtils;
import com.evtelor.common.SharedPreferencesUtils;
import com.evtelor.db.DBManager;
import com.evtelor.entity.AllTags;
import com.evtelor.entity.Hot;
import com.evtelor.entity.SelfInfo;
import com.evtelor.entity.TitleFirst;
import com.evtelor.entity.Updata;
import com.evtelor.notification.UmengPushUtils;
import com.evtelor.okhttp.OkHttpUtils;
import com.evtelor.okhttp.callback.Callback;
import com.evtelor.okhttp.log.LoggerInterceptor;
import com.evtelor.vr_view.VRSize;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.norsaren.utils.EncryptUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class MyApplication extends Application {
	private NetTestBroadcastReceiver myReceiver;		//网络改变的广播接收器

	public static boolean ifAgreeMobileGoOn = false;	//是否同意使用移动网络继续播放
	
	private static MyApplication instance;				//MyApplication
	public static SelfInfo selfInfo = new SelfInfo();	//获取个人信息
	public static boolean isComment = true;				//是否显示弹幕
	public static int VRMode = 0;						//VR的状态
	public static int ADTIME = 5000;					//广告播放时间
	public static int mode = 1;
	public static int wordNumber;
	public static boolean showAction = false;			//是否显示活动图片
	
	/**
	 * Maximum number of entries kept in the search history list by putListSearch.
	 */
	private static final int HISTORYNUM = 6;
	public static final String HISTORYPLAY = "historyplay";
	public static final String USERNAME = "username";	    //记录用户名
	public static final String PASSWORD = "password";		//记录密码
	public static final String AUTOLOGIN = "autolog";		//自动登录
	public static final String REMEMBERPW = "rememberpw";	//记住密码
	
	public static String currentTitle;						//记录当前选中左侧标题
	public static boolean ifChanged = false;				//记录全局左侧是否刷新
	
	/**
	 * Last "msg" code from the auto-login reply: 0 before any reply, -1 when the reply has no
	 * "msg", and 1 on a successful login.
	 */
	private static int loginmsg = 0;
	private static String loginmessage = "登录失败，请重试";
	public ArrayList<Activity> actList;						//当前所有的act

	public static MyApplication getInstance()
	{
		return instance;
	};

	public static void setInstance(MyApplication application)
	{
		instance = application;
	};

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Assigned before any other setup so that getInstance() returns this object to anything
		// started below.
		instance = this;
		//初始化图片缓存
		initImageLoader(getApplicationContext());
		//网络监听服务
		IntentFilter mFilter = new IntentFilter();
		// Only connectivity-change broadcasts reach NetTestBroadcastReceiver; it stays registered
		// for the life of the process.
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		myReceiver = new NetTestBroadcastReceiver();
		registerReceiver(myReceiver, mFilter);

		// The crash handler is installed only when the L debug flag is on.
		if (L.isDebug)
		{
			CrashHandler crashHandler = CrashHandler.getInstance();
			// 注册crashHandler
			crashHandler.init(this);
		}
		// Must exist before any activity calls addAcitvityToStack, getActivity or exit, since
		// those methods iterate it without a null check.
		actList = new ArrayList<Activity>();
		
		DiskLruCacheManager.init(getApplicationContext());
		//友盟初始化
		UMShareAPI.get( this );
		{
			// Registers app keys with the share SDK for each social platform; the values given
			// here are the ones the SDK sends.
			PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
			PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET");
			PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		}
		
		// Must run before any static request method here, because each one sends its request
		// through OkHttpUtils.
		initOkHttp();
	    
		// 推送服务。
		UmengPushUtils.RegisterAgent(this);
	}
	
	/**
	 * Fetches the first page of videos sorted by play count and keeps only the first item's title,
	 * stored in preferences as "firsthot"; nothing is passed back to the caller.
	 */
	public static void loadHot(final Context context){
		StringBuilder params = new StringBuilder();
		// Builds the query
		// "&col_id=&type=1&username=<name>&offset=0&pageSize=20&tagValue=&sortName=t.playsSum&sortOrder=desc";
		// the username comes from getUserName, so it is empty when no user is known.
		params.append("&col_id=").append("").append("&type=1").append("&username=").append(getUserName(context)).append("&offset=").append(0)
		.append("&pageSize=").append(20).append("&tagValue=").append("").append("&sortName=t.playsSum").append("&sortOrder=").append("desc");
		String url = OkHttpUtils.getActionGetWithUserName(context, "cms/clientI!getVideoPList.do", params.toString(),"");

		L.e("loadFirstData=" + url);
		// All work is done in parseNetworkResponse, which returns null, so onResponse gets nothing
		// useful and is left empty.
		OkHttpUtils.get().url(url).build().execute(new Callback() {

			@Override
			public Object parseNetworkResponse(Response response, int id) throws Exception {
				String res = response.body().string();
				if (!TextUtils.isEmpty(res)) {
					JSONObject re = new JSONObject();
					re = com.alibaba.fastjson.JSONObject.parseObject(res);
					// The reply is JSON whose "data" string is encrypted; it is decrypted with
					// decryptUrlParam2 before Hot.parse reads it.
					String json = EncryptUtils.getInstance().decryptUrlParam2(re.getString("data"));
					L.e("hot="+json);
					ArrayList<Hot> hotList = new ArrayList<Hot>();
					hotList = Hot.parse(json);
					// With an empty or null list the previous "firsthot" value is left unchanged.
					if (hotList!=null && hotList.size()>0) {
						SharedPreferencesUtils.setPrefString(context, "firsthot", hotList.get(0).cont_title);
					}
				}
				return null;
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				L.e("call=" + call.toString() + "id=" + id + "e=" + e.getMessage());
			}

			@Override
			public void onResponse(Object response, int id) {
				// 不接收响应的数据
			}
		});
	}
	//活动图片加载
	public static void getAction(final Context context){
		// Asks for one advert at placeType=2; getAD uses the same endpoint with placeType=1.
		String url = OkHttpUtils.getActionGet(context, "cms/clientI!getAdvert.do", "&offset=1&pageSize=1&placeType=2");
		OkHttpUtils.get().url(url).build().execute(new Callback() {

			@Override
			public Object parseNetworkResponse(Response response, int id) throws Exception {
				String res = response.body().string();
				if (!TextUtils.isEmpty(res)) {
					org.json.JSONObject json1;
					try {
						json1 = new org.json.JSONObject(res);
						String json = EncryptUtils.getInstance().decryptUrlParam2(json1.getString("data"));
						if (!TextUtils.isEmpty(json)) {
							L.i("活动数据为：" + json);
							JSONArray ja = new JSONArray(json);
							// Only the first element of the decrypted array is used; an empty
							// array throws JSONException, which the catch below turns into
							// showAction = false.
							org.json.JSONObject jb = ja.getJSONObject(0);
							String action_id = jb.optString("id");
							String url = jb.optString("url");
							
							JSONArray picList = jb.optJSONArray("picList");
							String picUrl ="";
							if (picList != null && picList.length() > 0) {
								for (int i = 0; i < picList.length(); i++) {
									// Joins every picture URL with a trailing comma, e.g.
									// ["p/a.jpg","p/b.jpg"] gives "p/a.jpg,p/b.jpg,".
									picUrl += picList.getString(i) + ",";
								}
							}
							
							//同一活动的图片已下载过时直接使用本地图片
							try{
								// The stored id, URL and the saved image path for that id describe
								// the activity image downloaded earlier.
								String temp_id = PreferenceUtils.getPrefString(context, "ACTIONID", "");
								String temp_url = PreferenceUtils.getPrefString(context, "ACTIONURL", "");
								String temp_path = PreferenceUtils.getPrefString(context, "ACTIONPATH"+temp_id, "");
								File temp_file = new File(temp_path);
								// Takes the file name of the first picture URL, e.g.
								// "p/a.jpg,p/b.jpg," gives "p/a.jpg" and then "a.jpg", to compare
								// with the file name at the end of the saved path.
								String temp_str = picUrl.split(",")[0];
								String file_name0 = temp_str.substring(temp_str.lastIndexOf("/")+1);
								String file_name1 = temp_path.substring(temp_path.lastIndexOf("/")+1);
								// Reuses the local image only when the file still exists and the
								// id, link URL and first file name all match; then the download
								// below is skipped.
								if (temp_file.exists() && temp_id.equals(action_id) && temp_url.equals(url) && file_name0.equals(file_name1)) {
									showAction = true;
									return null;
								}
							}catch(Exception e){}
							
							// A new id and URL are saved even when there are no pictures, but a
							// download starts only when picUrl is non-empty.
							if (!TextUtils.isEmpty(url)&& !TextUtils.isEmpty(action_id)) {
								PreferenceUtils.setPrefString(context, "ACTIONID", action_id);
								PreferenceUtils.setPrefString(context, "ACTIONURL", url);
								if(!TextUtils.isEmpty(picUrl)){
									// The task gets the comma-joined URL string and the activity
									// id.
									new ActionImageDownloadTask(context, picUrl, action_id).execute();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showAction = false;
					}
				}
				return null;
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				L.e("call=" + call.toString() + "id=" + id + "e=" + e.getMessage());
				showAction = false;
			}

			@Override
			public void onResponse(Object response, int id) {
				// 不接收响应的数据
			}
		});
	}
	
	public static void getAD(final Context context){
		// Clears the saved ad image path before the request, so callers reading "ADPATH" find it
		// empty until a new value is stored.
		PreferenceUtils.setPrefString(context, "ADPATH", "");
		
		StringBuilder params = new StringBuilder();
		params.append("&offset=1").append("&pageSize=1").append("&placeType=1");
		String url = OkHttpUtils.getActionGet(context, "cms/clientI!getAdvert.do", params.toString());

		L.e("loadAd=" + url);
		OkHttpUtils.get().url(url).build().execute(new Callback() {

			@Override
			public Object parseNetworkResponse(Response response, int id) throws Exception {
				String res = response.body().string();
				if (!TextUtils.isEmpty(res)) {
					org.json.JSONObject json1;
					try {
						json1 = new org.json.JSONObject(res);
						L.i("广告数据为：" + res);
						String json = EncryptUtils.getInstance().decryptUrlParam2(json1.getString("data"));
						if (!TextUtils.isEmpty(json)) {
							L.i("广告数据为：" + json);
							JSONArray ja = new JSONArray(json);
							org.json.JSONObject jb = ja.getJSONObject(0);
							String url = jb.optString("url");
							// optInt yields 0 when "showTime" is missing, and the guard below then
							// keeps the previously stored time.
							int showTime = jb.optInt("showTime");
							int urlType = jb.optInt("urlType");
							
							JSONArray picList = jb.optJSONArray("picList");
							String picUrl ="";
							if (picList != null && picList.length() > 0) {
								for (int i = 0; i < picList.length(); i++) {
									picUrl += picList.getString(i) + ",";
								}
							}
							Log.e("way", "url="+url+"showTime="+showTime+"picUrl="+picUrl);
							// The ad link and display time are written only when present, so
							// earlier values survive a reply that lacks them.
							if (!TextUtils.isEmpty(url)) {
								PreferenceUtils.setPrefString(context, "ADPURL", url);
							}
							if(showTime > 0){
								PreferenceUtils.setPrefInt(context, "ADTIME", showTime);
							}
							// The download task receives every picture URL joined with commas, in
							// the same format as in getAction.
							if(!TextUtils.isEmpty(picUrl)){
							new ImagesDownLoadTask(context, picUrl).execute();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else{
					PreferenceUtils.setPrefString(context, "ADPATH", "");
				}
				return null;
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				L.e("call=" + call.toString() + "id=" + id + "e=" + e.getMessage());
			}

			@Override
			public void onResponse(Object response, int id) {
				// 不接收响应的数据
			}
		});
	}

	/**
	 * Builds the shared client used by every OkHttpUtils request: 10-second connect and read
	 * timeouts and a logging interceptor tagged "TAG".
	 */
	public void initOkHttp(){
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(10000L, TimeUnit.MILLISECONDS)
				.readTimeout(10000L, TimeUnit.MILLISECONDS)
				//其他配置
				.addInterceptor(new LoggerInterceptor("TAG"))
				.build();

		OkHttpUtils.initClient(okHttpClient);
	}

	/**
	 * Returns the first tracked activity whose runtime class is exactly clazz (a subclass does not
	 * match), or null if none is tracked.
	 */
	public Activity getActivity(Class<?> clazz){
		for (Activity activity : actList) {
			if(activity.getClass()==clazz){
				return activity;
			}
		}
		return null;
	}
	 
	/**
	 * Clears the database manager, finishes every tracked activity that is not already finishing,
	 * then kills the process, so nothing after this call runs.
	 */
	public void exit()  {   
		DBManager.clear();
        // Only on SDK level 7 or lower is the package restarted through ActivityManager before the
        // activities are finished.
        if (Build.VERSION.SDK_INT <= 7)// android2.1   
        {
            System.out.println("   version  < 7");   
  
            ActivityManager am = (ActivityManager) this   
                    .getSystemService(ACTIVITY_SERVICE);   
            am.restartPackage(getPackageName());   
             
        }   
  
         for (Activity act : actList) {   
        	 if(!act.isFinishing()){
        		 act.finish();   
        	 }
         }   
        // 结束进程
        int pid = android.os.Process.myPid();   
        // killProcess ends the current process, and System.exit(0) follows as a second way to stop
        // the JVM.
        android.os.Process.killProcess(pid);   
        System.exit(0); 
	}
	
	/**
	 * 一个act进入到栈里需要做的工作
	 * @param act
	 */
	public void addAcitvityToStack(Activity act){
		// Removing first and then adding at the end keeps one entry per activity and moves a
		// re-added activity to the top.
		if (actList.contains(act)) {
			actList.remove(act);
		}
		for (Activity act2 : actList) {
			// Finishes any older tracked activity of the same class, so at most one live instance
			// per class is meant to remain once the new one is added.
			if(act2.getClass() == act.getClass() && !act.isFinishing()){
				act2.finish();
			}
		}
		actList.add(act);
	}
	
	/**
	 * 当act finish的时候需要处理的逻辑
	 * @param activity
	 */
	public void removeActivity(Activity activity){
		// Should be called when an activity finishes, otherwise actList keeps a reference to it
		// and exit() still iterates it.
		actList.remove(activity);
	}
	
	public boolean ifActivityIsOk(Activity act){
		return actList.contains(act);
	}
	
	/**
	 * Returns selfInfo's username whether or not the user is logged in, using "" for null.
	 */
	public static String getUserName(Context context){
		String name = "";
		if (selfInfo!=null) {
			name = selfInfo.username;
			if (name == null) {
				name = "";
			}
		}
		return name;
	}
	
	/**
	 * Returns the username only while selfInfo.ifLogin is true, otherwise "".
	 */
	public static String getUserNameIfLogin(Context context){
		String name = "";
		if (selfInfo!=null && selfInfo.ifLogin) {
			name = selfInfo.username;
		}
		if(TextUtils.isEmpty(name)){
			name = "";
		}
		return name;
	}
	
	/**
	 * Same as getUserNameIfLogin, but falls back to the device serial number from DeviceInfo
	 * instead of "".
	 */
	public static String getUserNameIfIMEI(Context context){
		String name = "";
		if (selfInfo!=null && selfInfo.ifLogin) {
			name = selfInfo.username;
		}
		if(TextUtils.isEmpty(name)){
			name = DeviceInfo.getInstance(context).getSerialNo();
		}
		return name;
	}
	
	/**
	 * Like getUserName, but an empty result becomes "test".
	 */
	public static String getUserNameOrTest(Context context){
		String name = "";
		if (selfInfo!=null) {
			name = selfInfo.username;
			if (name == null) {
				name = "";
			}
		}
		if(TextUtils.isEmpty(name)){
			name = "test";
		}
		return name;
	}
	
	/**
	 * 使用SP获取值
	 */
	public static String getValue(Context context,String key){
		// The "" default is the value returned when the key is absent.
		return (String) SharedPreferencesUtils.getParam(context, key, "");
	}
	
	/**
	 * 注销,清除密码保存
	 * @param context
	 * @param zhi
	 */
	public static void setLogOut(Context context, boolean zhi){
		// Stores the given flag as "remember password" and always clears the saved password.
		setIfRememberPW(context,zhi);
		setValue(context, PASSWORD, "");
	}
	
	/**
	 * SP保存键值对
	 */
	public static void setValue(Context context,String key,String value){
		SharedPreferencesUtils.setParam(context, key, value);
	}
	
	/**
	 * 使用SP判断是否需要记住密码，
	 * @return
	 */
	public static boolean getIfRememberPW(Context context){
		// Returns false when the flag has never been stored.
		return (Boolean) SharedPreferencesUtils.getParam(context,REMEMBERPW, false);
	}
	
	/**
	 * SP保存是否需要记住密码
	 * @param zhi
	 */
	public static void setIfRememberPW(Context context,boolean zhi){
		SharedPreferencesUtils.setParam(context, REMEMBERPW, zhi);
	}
	
	/**
	 * 保存当前已下载
	 */
	public static void setApkLenth(Context context,int lenth,String key){
		// The caller picks the key, so several downloads can track their progress separately.
		SharedPreferencesUtils.setParam(context, key, lenth);
	}
	
	/**
	 * 保存文件总长度
	 */
	public static void setApkFullLength(Context context,int lenth,String filename){
		SharedPreferencesUtils.setParam(context,filename, lenth);
	}
	
	/**
	 * 获取之前文件总长度
	 * @return
	 */
	public static int getApkFullLength(Context context,String filename){
		// Returns 0 when no length is stored for filename.
		return (Integer) SharedPreferencesUtils.getParam(context, filename, 0);
	}
	
	/**
	 * 获取之前下载文件长度
	 * @return
	 */
	public static int getApkLenth(Context context,String key){
		return (Integer) SharedPreferencesUtils.getParam(context, key, 0);
	}
	
	/**
	 * @return 分类首页保存的类别，为空时返回全部
	 */
	public static String getLeiBie(Context context,ACache acache){
		// Reads "LEIBIE" from the cache and returns "全部" when it is missing or empty; getNianDai
		// and getCountry do the same for their keys.
		String result = acache.getAsString("LEIBIE");
		if (TextUtils.isEmpty(result)) {
			result = "全部";
		}else {
			result = acache.getAsString("LEIBIE");
		}
		return result;
	}
	
	public static String getNianDai(Context context,ACache acache){
		String result = acache.getAsString("VDNIANDAI");
		if (TextUtils.isEmpty(result)) {
			result = "全部";
		}else {
			result = acache.getAsString("VDNIANDAI");
		}
		return result;
	}
	
	public static String getCountry(Context context,ACache acache){
		String result = acache.getAsString("COUNTRY");
		if (TextUtils.isEmpty(result)) {
			result = "全部";
		}else {
			result = acache.getAsString("COUNTRY");
		}
		return result;
	}
	
	public static String[] getAllFenLei(Context context,ACache acache){
		// Falls back to ACache.get(context) when no cache is passed; each missing value becomes
		// "全部".
		String[] result = new String[2];
		if(acache == null){
			acache = ACache.get(context);
		}
		String country = acache.getAsString("COUNTRY");
		String leibie = acache.getAsString("LEIBIE");
		String niandai = acache.getAsString("VDNIANDAI");
		if (TextUtils.isEmpty(country)) {
			country = "全部";
		}
		if (TextUtils.isEmpty(leibie)) {
			leibie = "全部";
		}
		if (TextUtils.isEmpty(niandai)) {
			niandai = "全部";
		}
		// The returned array holds only two values: index 0 the category, index 1 the era.
		result[0] = leibie;
		result[1] = niandai;
		return result;
	}
	
	/**
	 * Returns the stored play history as a JSON array, or null when nothing is stored or the
	 * string does not parse.
	 */
	public static org.json.JSONArray getHistory(Context context){
		try {
			String ja = SharedPreferencesUtils.getPrefString(context,HISTORYPLAY, "");
			if (TextUtils.isEmpty(ja)) {
				L.i("null");
				return null;
			}else{
				L.i("ja="+ja);
				return new org.json.JSONArray(ja);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Finds the history entry whose "title" equals title and returns the first match, or null when
	 * title is empty, nothing is stored or no entry matches.
	 */
	public static org.json.JSONObject getHistoryJb(Context context,String title){
		if (TextUtils.isEmpty(title)) {
			return null;
		}
		// A null context is replaced by the application instance, and then by the first tracked
		// activity if needed.
		if (context == null) {
			context = instance;
		}
		if (context == null && (instance.actList == null || instance.actList.size() <= 0)) {
			return null;
		}
		if (context == null) {
			context = instance.actList.get(0);
		}

		org.json.JSONArray jarray;
		try {
			String ja = SharedPreferencesUtils.getPrefString(context,HISTORYPLAY, "");
			if (TextUtils.isEmpty(ja)) {
				L.i("null");
				return null;
			}else{
				L.i("ja="+ja);
				jarray = new org.json.JSONArray(ja);
				// An entry without a "title" makes getString throw JSONException, which ends the
				// search with null.
				for (int i = 0; i < jarray.length(); i++) {
					org.json.JSONObject jb = jarray.getJSONObject(i);
					if (title.equals(jb.getString("title"))) {
						return jb;
					}
				}
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Appends json to the play history stored under HISTORYPLAY, after removing an older entry
	 * with the same title or, once 10 entries are seen, the oldest entry.
	 */
	public static void insertHistory(Context context,org.json.JSONObject json){
		
		// getHistory returns null on empty or unreadable data, so a corrupt history is replaced by
		// a new array here.
		org.json.JSONArray jarray = getHistory(context);
		if (jarray==null || jarray.length()<=0) {
			jarray = new org.json.JSONArray();
		}else {
			// Scans in order and stops at the first matching title or at index 9, whichever comes
			// first.
			for(int i = 0; i < jarray.length(); i++ ){
				try {
					String title = jarray.getJSONObject(i).getString("title");
					if (!TextUtils.isEmpty(title)) {
						if (title.equals(json.getString("title"))) {
							//第i个不要
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
								jarray.remove(i);
							}else {
								JSONArray_delete(i, jarray);
							}
							break;
						}else if (i == 10-1) {
							//记录满10条时删除最早的一条
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
								// With 10 entries and no earlier match, e.g. titles t0..t9 plus
								// new t10, t0 is removed and t10 appended, so the list stays at
								// 10.
								jarray.remove(0);
							}else {
								JSONArray_delete(0, jarray);
							}
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// On any exception the method returns before saving, so the stored history is
					// unchanged.
					return;
				}catch (Exception e){
					e.printStackTrace();
					return;
				}
			}
		}
		// The new entry always goes last, so the array runs from oldest to newest.
		jarray.put(json);
		L.i("insert"+json.toString()+"jarray="+jarray.toString());
		SharedPreferencesUtils.setPrefString(context, HISTORYPLAY, jarray.toString());
	}
	
	/**
	 * Removes element pos from an org.json.JSONArray on versions without JSONArray.remove by
	 * editing its internal list directly.
	 */
	public static void JSONArray_delete(int pos,org.json.JSONArray jsonarray) throws Exception{
		if(pos < 0)return;

		// Reads the private field "values", the list backing org.json.JSONArray; if it is absent,
		// the exception goes to the caller.
		Field valuesField = org.json.JSONArray.class.getDeclaredField("values");
		valuesField.setAccessible(true);
		List<Object> values = (List<Object>)valuesField.get(jsonarray);
		if(pos < values.size()) {
			values.remove(pos);
		}
	}
	
	/**
	 * Returns the search history as a new list, oldest first, or null when nothing is stored or
	 * the stored list is empty.
	 */
	public static ArrayList<String> getlistsearch(ACache acache){
		String str = acache.getAsString("LISTSEARCH");
		ArrayList<String> getList = new ArrayList<String>();
		if(TextUtils.isEmpty(str)){
			return null;
		}else{
			Gson gson = new Gson();
			// The value stored under "LISTSEARCH" is a Gson-serialised list of strings written by
			// putListSearch or deleteSingle.
			ArrayList<String> localList = gson.fromJson(str, new TypeToken<ArrayList<String>>(){}.getType()); 
			if(localList != null && localList.size() > 0){
				for (int i = 0; i < localList.size(); i++) {
					getList.add(localList.get(i));
				}
				return getList;
			}else{
				return null;
			}
		}
	}
	
	//删除所有历史记录
	public static void deleteall(ACache acache){
		acache.remove("LISTSEARCH");
	}
	
	/**
	 * Removes data from the search history and returns the updated list as read back from the
	 * cache; an empty data leaves the history as it is.
	 */
	public static ArrayList<String> deleteSingle(ACache acache,String data){
		if(TextUtils.isEmpty(data)){
			return	getlistsearch(acache);
		}else{
			ArrayList<String> Single = getlistsearch(acache);
			if(Single != null ){
			  // Only the first occurrence is removed; putListSearch keeps values unique, so there
			  // is at most one.
			  if(Single.contains(data)){
				  Single.remove(Single.indexOf(data));
				  if(Single.size() > 0){
					  String result = new Gson().toJson(Single);
					  acache.put("LISTSEARCH",result);
				  }else{
					  // When the last entry is removed, the key is deleted instead of saving "[]",
					  // so getlistsearch then returns null.
					  deleteall(acache);
				  }
			  }
			// Reloads from the cache rather than returning Single, so the result matches what was
			// stored.
			return getlistsearch(acache);
			}
			else{
				return getlistsearch(acache);
			}
		}
	}
	
	/**
	 * Adds value as the newest search entry, keeps entries unique and caps the list at HISTORYNUM;
	 * empty values are ignored.
	 */
	public static void putListSearch(String value,ACache acache){
		if(TextUtils.isEmpty(value)){
			return ;
		}else{
			ArrayList<String> listsearch = getlistsearch(acache);
			if(listsearch == null){
				listsearch = new ArrayList<String>();
			}
			// An existing value is moved to the end, e.g. [a,b,c] with b becomes [a,c,b], and the
			// size stays the same.
			if(listsearch.contains(value)){
				listsearch.remove(listsearch.indexOf(value));
				listsearch.add(value);
				String listresult = new Gson().toJson(listsearch);
				acache.put("LISTSEARCH", listresult);
				String str = acache.getAsString("LISTSEARCH");
				L.e("str",str);
			}else{
				// A new value on a full list drops the oldest first, e.g. [a..f] with g becomes
				// [b..g], keeping six entries.
				if(listsearch.size() == HISTORYNUM){
					listsearch.remove(0);
					}
				listsearch.add(value);
				String listresult = new Gson().toJson(listsearch);
				acache.put("LISTSEARCH", listresult);
				String str = acache.getAsString("LISTSEARCH");
				L.e("str",str);
			}
		}
	}
	
	
	/**
	 * Stores the country filter under "COUNTRY"; context is not used.
	 */
	public static void putCountry(String value,Context context,ACache acache){
		acache.put("COUNTRY", value);
	}
	
	public static void putLeiBie(String value,ACache acache){
		acache.put("LEIBIE", value);
	}
	
	public static void putNianDai(String value,ACache acache){
		acache.put("VDNIANDAI", value);
	}
	//自动登录
	public static void autoLogin(final Context context){
		// Reads the saved credentials, using "" when none are stored, and sends each one encrypted
		// with encryptUrlParam1 as a POST parameter.
		String username = (String) SharedPreferencesUtils.getParam(context, MyApplication.USERNAME, new String(""));
		String password = (String) SharedPreferencesUtils.getParam(context, MyApplication.PASSWORD, new String(""));
		OkHttpUtils
				.post()
				.url(OkHttpUtils.getActionPost(context, "cms/clientI!getLogin.do"))
				.addParams("username", EncryptUtils.getInstance().encryptUrlParam1(username))
				.addParams("password", EncryptUtils.getInstance().encryptUrlParam1(password))
				.build()
				.execute(new Callback() {
					@Override
					public Object parseNetworkResponse(Response response, int id) throws Exception {
						String rs = response.body().string();
						if (!TextUtils.isEmpty(rs)) {
							org.json.JSONObject res = new org.json.JSONObject(rs);
							String json = EncryptUtils.getInstance().decryptUrlParam2(res.getString("data"));
							L.i("登录返回信息=" + json);
							org.json.JSONObject jb = new org.json.JSONObject(json);
							// Saved in the static field so that onResponse can see the result
							// after parsing.
							loginmsg = jb.optInt("msg",-1);
							// Only msg == 1 counts as success; then selfInfo is marked logged in
							// and filled from the reply.
							if (jb.getInt("msg") == 1) {
								selfInfo.ifLogin = true;
								SelfInfo.parse(selfInfo, jb);
							}
							loginmessage = jb.optString("msgCondition");
						}
						return null;
					}

					@Override
					public void onError(Call call, Exception e, int id) {

					}

					@Override
					public void onResponse(Object response, int id) {
						// Sets the login flag again from the stored code; failures leave
						// selfInfo.ifLogin as it was.
						if (loginmsg == 1) {
							selfInfo.ifLogin = true;
						}
					}
				});
	
	}
	/**
	 * Static data shared across screens; update is filled by getIfUpdate.
	 */
	public static ArrayList<AllTags> tags ;
	public static List<TitleFirst> titlelst;
	public static Updata update;
	

	/**
	 * Releases the disk cache and the media scanner before the framework's own teardown.
	 */
	@Override
	public void onTerminate()
	{
		DiskLruCacheManager.clear();
		MediaScanner.clear(null);
		super.onTerminate();
	}
	
	/**
	 * Configures the global Universal Image Loader once; every displayImage call here depends on
	 * this init.
	 */
	public static void initImageLoader(Context context)
	{
		String imageDir = "cache/images"; // 相对于sd卡根目录的路径
		// Cache directory "cache/images" is resolved by StorageUtils relative to the storage the
		// library chooses for this app.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, imageDir);
		
		// Memory cache limited to 2 * 1024 * 1024 = 2,097,152 bytes, 3 loader threads, LIFO order
		// so the latest requests load first, and downloader timeouts of 5 s connect and 30 s read.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.memoryCacheExtraOptions(640, 800) // max width, max height，即保存的每个缓存文件的最大长宽
				.threadPoolSize(3) // 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // 2
																																// Mb
				.memoryCacheSize(2 * 1024 * 1024).discCacheSize(50 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO).discCache(new UnlimitedDiskCache(cacheDir)) // 自定义缓存路径
				.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // connectTimeout
																						// (5
																						// s),
																						// readTimeout
																						// (30
																						// s)超时时间
				.writeDebugLogs().build();
		// ImageLoader is a singleton, so this configuration applies to every caller in the app.
		ImageLoader.getInstance().init(config);
	}

	public static void displayPic(String pic, ImageView iv,int type){
		//图片链接统一改用http加载
		pic = pic.replace("https://", "http://");
		// type 0 uses the small option (no memory cache); any other value uses the big option.
		ImageLoader.getInstance().displayImage(pic,iv, type == 0 ? getSmallOption() : getBigOption());

	}

	/**
	 * Uses the bg_default_2 placeholder for stub, empty, loading and failed states, caches in
	 * memory and on disk, and scales by a power of two.
	 */
	public static DisplayImageOptions getBigOption()
	{
		return new DisplayImageOptions.Builder().showStubImage(R.drawable.bg_default_2).showImageForEmptyUri(R.drawable.bg_default_2)
				.showImageOnLoading(R.drawable.bg_default_2).showImageOnFail(R.drawable.bg_default_2).cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // 将图片缩放到2的幂次
				.build();
	}
	
	/**
	 * 添加视频模式的图片显视配置
	 * @return
	 */
	public static DisplayImageOptions getBigOptionThreeCenter(){
		// Has no placeholders and caches in memory and on disk.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // 将图片缩放到2的幂次
				.build();
	}

	/**
	 * Same as getBigOption except that images are scaled with ImageScaleType.EXACTLY.
	 */
	public static DisplayImageOptions getBigOption2()
	{
		return new DisplayImageOptions.Builder().showStubImage(R.drawable.bg_default_2).showImageForEmptyUri(R.drawable.bg_default_2)
				.showImageOnLoading(R.drawable.bg_default_2).showImageOnFail(R.drawable.bg_default_2).cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
				.build();
	}

	/**
	 * Disk cache only with the bg_default_1 placeholder, which keeps small thumbnails out of the 2
	 * MB memory cache.
	 */
	public static DisplayImageOptions getSmallOption()
	{
		return new DisplayImageOptions.Builder().showStubImage(R.drawable.bg_default_1).showImageForEmptyUri(R.drawable.bg_default_1)
				.showImageOnFail(R.drawable.bg_default_1).showImageOnLoading(R.drawable.bg_default_1).cacheInMemory(false).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}
	


	/**
	 * Like getSmallOption, but shows the mine_inf_pic_gray2 image for every placeholder state.
	 */
	public static DisplayImageOptions getSmallCommentOption()
	{
		return new DisplayImageOptions.Builder().showStubImage(R.drawable.mine_inf_pic_gray2).showImageForEmptyUri(R.drawable.mine_inf_pic_gray2)
				.showImageOnFail(R.drawable.mine_inf_pic_gray2).showImageOnLoading(R.drawable.mine_inf_pic_gray2).cacheInMemory(false).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}
	
	
	/**
	 * Uses the mine_inf_pic_defaulte placeholder for all states and caches on disk only.
	 */
	public static DisplayImageOptions getSelfoption(){
		return new DisplayImageOptions.Builder().showStubImage(R.drawable.mine_inf_pic_defaulte)
				.showImageForEmptyUri(R.drawable.mine_inf_pic_defaulte)
				.showImageOnFail(R.drawable.mine_inf_pic_defaulte)
				.showImageOnLoading(R.drawable.mine_inf_pic_defaulte)
				.cacheInMemory(false)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.cacheOnDisc(true)
				.build();
	}

/**
 * 评论支持图片模式
 * @return
 */
	public static  DisplayImageOptions getCommentPicOption(){
		// Shows the male drawable only for empty or failed loads; there is no loading placeholder,
		// and the view is not reset before loading.
		return new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.male).showImageOnFail(R.drawable.male)
		.cacheInMemory(false).bitmapConfig(Bitmap.Config.RGB_565)
		.resetViewBeforeLoading(false).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(true)
		.build();

	}
	
	/**
	 * 获取adapter的显示
	 * @return display
	 */
	public static DisplayImageOptions getAdapterOption(){
		// Like getBigOption, but scales with IN_SAMPLE_INT and does not reset the view before
		// loading.
		return new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bg_default_2)
				.showImageForEmptyUri(R.drawable.bg_default_2)
				.showImageOnFail(R.drawable.bg_default_2).showImageOnLoading(R.drawable.bg_default_2)
				.resetViewBeforeLoading(false)  // default  
				.cacheInMemory(true )
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisc(true)
				.build();
	}
	
	/**
	 * Has no placeholders and caches on disk only.
	 */
	public static DisplayImageOptions getMineoption(){
		return new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.resetViewBeforeLoading(false)
				.cacheOnDisc(true)
				.build();
	}
	/*
	 * 是否需要升级
	 */
	public static void getIfUpdate(final Context context)
	{
		StringBuilder params = new StringBuilder();
		// Sends the app name and version name, with isCount=y, to the upgrade endpoint.
		params.append("&appName=").append(AppUtils.getAppName(context)).append("&version=").append(AppUtils.getVersionName(context)).append("&isCount=y");
		String url = OkHttpUtils.getActionGet(context, "cms/clientI!AppUpgrade.do", params.toString());
		L.e("update=" + url);
		OkHttpUtils.get().url(url).build().execute(new Callback() {

			@Override
			public Object parseNetworkResponse(Response response, int id) throws Exception {
				String res = response.body().string();
				if (!TextUtils.isEmpty(res)) {
					JSONObject re = new JSONObject();
					re = com.alibaba.fastjson.JSONObject.parseObject(res);
					String json = EncryptUtils.getInstance().decryptUrlParam2(re.getString("data"));
					L.e("update", json);
					// The decrypted reply is parsed into the static update field; on error or an
					// empty body, update keeps its previous value.
					update = Updata.getData(json);
				}
				return null;
			}

			@Override
			public void onError(Call call, Exception e, int id) {
			}

			@Override
			public void onResponse(Object response, int id) {
				// 不接收响应的数据
			}
		});
	}

	private String CER_12306 = "-----BEGIN CERTIFICATE-----\n" +
			"MIICmjCCAgOgAwIBAgIIbyZr5/jKH6QwDQYJKoZIhvcNAQEFBQAwRzELMAkGA1UEBhMCQ04xKTAn\n" +
			"BgNVBAoTIFNpbm9yYWlsIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MQ0wCwYDVQQDEwRTUkNBMB4X\n" +
			"DTA5MDUyNTA2NTYwMFoXDTI5MDUyMDA2NTYwMFowRzELMAkGA1UEBhMCQ04xKTAnBgNVBAoTIFNp\n" +
			"bm9yYWlsIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MQ0wCwYDVQQDEwRTUkNBMIGfMA0GCSqGSIb3\n" +
			"DQEBAQUAA4GNADCBiQKBgQDMpbNeb34p0GvLkZ6t72/OOba4mX2K/eZRWFfnuk8e5jKDH+9BgCb2\n" +
			"9bSotqPqTbxXWPxIOz8EjyUO3bfR5pQ8ovNTOlks2rS5BdMhoi4sUjCKi5ELiqtyww/XgY5iFqv6\n" +
			"D4Pw9QvOUcdRVSbPWo1DwMmH75It6pk/rARIFHEjWwIDAQABo4GOMIGLMB8GA1UdIwQYMBaAFHle\n" +
			"tne34lKDQ+3HUYhMY4UsAENYMAwGA1UdEwQFMAMBAf8wLgYDVR0fBCcwJTAjoCGgH4YdaHR0cDov\n" +
			"LzE5Mi4xNjguOS4xNDkvY3JsMS5jcmwwCwYDVR0PBAQDAgH+MB0GA1UdDgQWBBR5XrZ3t+JSg0Pt\n" +
			"x1GITGOFLABDWDANBgkqhkiG9w0BAQUFAAOBgQDGrAm2U/of1LbOnG2bnnQtgcVaBXiVJF8LKPaV\n" +
			"23XQ96HU8xfgSZMJS6U00WHAI7zp0q208RSUft9wDq9ee///VOhzR6Tebg9QfyPSohkBrhXQenvQ\n" +
			"og555S+C3eJAAVeNCTeMS3N/M5hzBRJAoffn3qoYdAO1Q8bTguOi+2849A==\n" +
			"-----END CERTIFICATE-----";

	/**
	 * Creates VRSize lazily and only from an Activity; until then, a non-Activity context gets
	 * null, and after that every caller shares the same instance.
	 */
	public static VRSize GetVRSize(Context context)
	{
		if(vr_size == null)
		{
			if(context instanceof Activity)
				vr_size = new VRSize((Activity)context);
			else return null;
		}
		return vr_size;
	}
	private static VRSize vr_size = null;
}
