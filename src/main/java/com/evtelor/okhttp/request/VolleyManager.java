/*
 * Builds request URLs for the content server. Each URL is the server address, an action path
 * constant, "?ct=" and an encrypted query string. That string always starts with the current time
 * in milliseconds and the device serial under the name imei. Then, depending on the method, it
 * adds the default username, a variant username, a caller-given username or none, followed by the
 * caller's extra parameters. The same time and serial pair is also offered as separately encrypted
 * form fields and as a plain StringBuilder. The class keeps a lazily created singleton that holds
 * no state; its other public members are static.
 */
package com.evtelor.okhttp.request;

import android.content.Context;
import android.util.Log;

import com.evtelor.R;
import com.evtelor.base.MyApplication;
import com.evtelor.common.DateUtil;
import com.evtelor.common.DeviceInfo;
import com.norsaren.utils.EncryptUtils;

import java.util.ArrayList;
import java.util.List;

public class VolleyManager {


    /**
     * Prefix for every action path: the server_address string resource, read by serverAddress the
     * first time a URL is built.
     */
    static String debugIP;

    /**
     * Loads the resource only while debugIP is null. A value assigned to debugIP before the first
     * URL is built is kept, and the Context passed on later calls is never consulted again.
     */
    private static String serverAddress(Context context) {
        if (debugIP == null) debugIP = context.getString(R.string.server_address);
        return debugIP;
    }
    // 应用启动
    public static final String APPLOGIN = "cms/clientI!getLogin.do";
    // 用户设置
    public static final String USERSET = "cms/clientI!getSystemSetting.do";
    // 系统更新
    public static final String APPUPDATE = "cms/clientI!AppUpgrade.do";
    // 用户信息
    public static final String USER = "cms/clientI!getDoUser.do";
    // 主菜单
    public static final String HOMEPAGE = "cms/clientI!getHomeData.do";
    // 首页请求（点击导航栏【发现】，即为主页请求）
    public static final String MAINPAGE = "cms/clientI!getHomeData.do";
    // 导航栏目，可见/不可见
    public static final String CONTENTFIRST = "cms/clientI!getColmunTypePList.do";
    // ************************************************************************************************************//
    // 手机验证码获取
    public static final String SMSVALIDATE = "cms/clientI!getReqSms.do";
    // 用户个人信息更新
    public static final String CHANGEUSERINFO = "cms/clientI!updateUser.do";
    // 视频播放 点赞/非赞
    public static final String PRAISECOMMENT = "cms/clientI!saveVCommentZan.do";
    // ************************************************************************************************************//
    // 获取用户信息
    public static final String GETUSERINFO = "cms/clientI!getUserCondition.do";
    // 视频评论, 获取 评论、用户反馈
    public static final String VIDEOCOMMENT = "cms/clientI!getVCommentPList.do";
    // 视频播放量
    public static final String VIDEOCOUNT = "cms/clientI!saveVCount.do";
    // 视频评论
    public static final String COMMENTVIDEO = "cms/clientI!saveVComment.do";
    // 获取广告内容
    public static final String ADCONTENT = "cms/clientI!getAdvert.do";
    // 用户反馈
    public static final String USERREFLECT = "cms/clientI!saveFeedbackInfo.do";
    // 视频详情
    public static final String VIDEODETAIL = "cms/clientI!getVCondition.do";
    // ***************************搜索相关内容******************************************************************//
    // 搜索
    public static final String ALLVIDEO = "cms/clientI!searchVideo.do";

    // 搜索热点
    public static final String HOTSEARCH = "cms/clientI!getSearchedTerms.do";
    public static final String ALLTAGS = "cms/clientI!getSerachTag.do";
    // ***************************************************************************************************//
    // 视频列表
    public static final String VIDEOLIST = "cms/clientI!getVideoPList.do";
    // 缓存视频(栏目)
    public static final String COLVIDEOLIST = "cms/clientI!getColVideoList.do";
    // ***************************************************************************************************//
    // 用户名
    public static final String USERNAME = "username";
    // 密码
    public static final String PASSWORD = "password";
    // 用户反馈的用户名
    public static final String REQUSERNAME = "requsername";

    /**
     * 返回带imei和username的加密URL
     *
     * @param context
     * @param Action
     * @return
     */

    public static String getActionPost(Context context, String Action) {
        // Only the query string is encrypted; the address and action stay readable. For example,
        // Action USER yields address + "cms/clientI!getDoUser.do?ct=" +
        // encrypt("time=<ms>&imei=<serial>&username=<name>").
        String data = "time=" + DateUtil.getTimeMS() + "&imei=" + DeviceInfo.getInstance(context).getSerialNo() + "&username="+ MyApplication.getUserName(context);
        return serverAddress(context) + Action + "?ct=" + EncryptUtils.getInstance().encryptUrlParam1(data);
    }
    
    /**
     * Same format as getActionPost. Only the username comes from a different MyApplication getter.
     */
    public static String getActionPostIfLg(Context context, String Action) {
        String data = "time=" + DateUtil.getTimeMS() + "&imei=" + DeviceInfo.getInstance(context).getSerialNo() + "&username="+ MyApplication.getUserNameIfLogin(context);
        return serverAddress(context) + Action + "?ct=" + EncryptUtils.getInstance().encryptUrlParam1(data);
    }
    
    /**
     * Same format as getActionPost, with the username taken from getUserNameIfIMEI.
     */
    public static String getActionPostIfIEMI(Context context, String Action) {
        String data = "time=" + DateUtil.getTimeMS() + "&imei=" + DeviceInfo.getInstance(context).getSerialNo() + "&username="+ MyApplication.getUserNameIfIMEI(context);
        return serverAddress(context) + Action + "?ct=" + EncryptUtils.getInstance().encryptUrlParam1(data);
    }
    
    /**
     * 返回Imi和username以帶參數的URL
     *
     * @param context
     * @param Action
     * @param param
     * @return
     */
    public static String getActionGet(Context context, String Action, String param) {
        String data ;
        // param must not be null, since contains is called on it. When it already carries
        // "&username=", the caller's username is kept and no default is added, so the field never
        // appears twice.
        if(param.contains("&username=")){
            // param is appended directly, so it must begin with "&". For example, "&cont_id=5"
            // gives "time=<ms>&imei=<serial>&cont_id=5".
            data = "time=" + DateUtil.getTimeMS() + "&imei=" + DeviceInfo.getInstance(context).getSerialNo() + param;
        }else{
            // Places the default username before param. For example, "&content=hi" gives
            // "time=<ms>&imei=<serial>&username=<name>&content=hi".
            data = "time=" + DateUtil.getTimeMS() + "&imei=" + DeviceInfo.getInstance(context).getSerialNo() +
                    "&username="+ MyApplication.getUserName(context) + param;
        }
        // Logs only the plain address and action, never the data before encryption.
        Log.e("way","data:"+serverAddress(context) + Action);
        return serverAddress(context) + Action + "?ct=" + EncryptUtils.getInstance().encryptUrlParam1(data);
    }
    
    /**
     * userName is inserted as given. By Java string concatenation, a null becomes the text "null"
     * in the encrypted data.
     */
    public static String getActionGetWithNullUserName(Context context, String Action, String userName) {
        String data = "time=" + DateUtil.getTimeMS() + "&imei=" + DeviceInfo.getInstance(context).getSerialNo() + "&username="+userName;
        return serverAddress(context) + Action + "?ct=" + EncryptUtils.getInstance().encryptUrlParam1(data);
    }
    
    /**
     * Puts the caller's userName before param, which must begin with "&" to form a separate field.
     */
    public static String getActionGetWithUserName(Context context, String Action, String param, String userName) {
        String data = "time=" + DateUtil.getTimeMS() + "&imei=" + DeviceInfo.getInstance(context).getSerialNo() + "&username="+userName + param;
        return serverAddress(context) + Action + "?ct=" + EncryptUtils.getInstance().encryptUrlParam1(data);
    }
    
    /**
     * 返回Imi和username以帶參數的URL, 沒有用户信息
     *
     * @param context
     * @param Action
     * @param param
     * @return
     */
    public static String getActionGetWithOutUserName(Context context, String Action, String param) {
        // Sends no username field at all, only the time, the serial and param.
        String data = "time=" + DateUtil.getTimeMS() + "&imei=" + DeviceInfo.getInstance(context).getSerialNo() + param;
        return serverAddress(context) + Action + "?ct=" + EncryptUtils.getInstance().encryptUrlParam1(data);
    }

    static VolleyManager sInstance;

    /**
     * Synchronized, so concurrent first calls create only one instance. The Context of the first
     * call is passed to the constructor, which ignores it.
     */
    public static synchronized VolleyManager getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new VolleyManager(context);
        }
        return sInstance;
    }

    /**
     * Protected rather than private, which lets subclasses construct the class. Its Context
     * parameter is not stored.
     */
    protected VolleyManager(Context context) {
    }


    /**
     * Unlike the URL builders, this encrypts each value on its own and returns two name/value
     * fields, imei first and then time.
     */
    public static List<FormText> getFormText(Context context) {
        List<FormText> lst = new ArrayList<FormText>();
        FormText fTime = new FormText("time", EncryptUtils.getInstance().encryptUrlParam1(DateUtil.getTimeMS()));
        // Logs a time read by a separate call, so it can differ from the value sent in fTime.
        Log.i("time=", DateUtil.getTimeMS());
        FormText fImei = new FormText("imei", EncryptUtils.getInstance().encryptUrlParam1(DeviceInfo.getInstance(context).getSerialNo()));
        lst.add(fImei);
        lst.add(fTime);
        return lst;
    }


    /**
     * Returns the unencrypted "time=<ms>&imei=<serial>" prefix as a StringBuilder, so more fields
     * can be appended before the whole string is encrypted.
     */
    public static StringBuilder getBuilder(Context mContext) {
        StringBuilder temp = new StringBuilder();
        temp.append("time=").append(DateUtil.getTimeMS()).append("&imei=").append(DeviceInfo.getInstance(mContext).getSerialNo());
        return temp;
    }

    /**
     * Request field names and values used for composing parameter strings, such as the login and
     * add values defined below.
     */
    public static final String TYPE = "type";
    public static final String CODE = "code";
    public static final String UPDATE = "update";

    public static final String LOGN = "login";
    public static final String REGISTER = "add";

    public static final String CONT_ID = "cont_id";

    public static final String CONTENT = "content";
}
