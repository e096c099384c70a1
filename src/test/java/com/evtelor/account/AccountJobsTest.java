/*
 * Robolectric tests that drive the account screens from the Mine tab or the login screen. Each
 * checks the outcome on screen, in MyApplication's shared selfInfo and saved values, and, in c6
 * and c7, on the replacement server through api calls. Each next screen is built by startNext from
 * the intent the previous activity started, and waitFor runs the main looper until an asynchronous
 * reply shows. Tests that change an account create a new one, while c1, c5 and c8 log in to the
 * fixed 13800000001 account, whose profile c5 checks.
 */
package com.evtelor.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.evtelor.R;
import com.evtelor.activity.AboutActivity;
import com.evtelor.activity.DownloadActivity;
import com.evtelor.activity.FeedbackActivity;
import com.evtelor.activity.HistoryPlayActivity;
import com.evtelor.activity.LoginActivity;
import com.evtelor.activity.MainListActivity;
import com.evtelor.activity.MainTabActivity;
import com.evtelor.activity.PasswordSetActivity;
import com.evtelor.activity.RegisterActivity;
import com.evtelor.activity.SelfInfoActivity;
import com.evtelor.activity.SetActivity;
import com.evtelor.activity.UserProtocol;
import com.evtelor.base.MyApplication;
import com.evtelor.common.AppUtils;
import com.evtelor.common.SDCard4AndroidM;
import com.evtelor.common.SetUtils;
import com.evtelor.db.DBManager;
import com.evtelor.db.VideoRecord;
import com.evtelor.favorite.FavoriteActivity;
import com.evtelor.notification.NotificationCenterActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs C1-C12: the account screens, from the Mine tab, against the replacement server. */
public class AccountJobsTest extends AccountTestBase {

    @Test
    public void c1_loginFromMineFillsSelfInfoAndSavesCredentials() {
        LoginActivity login = logIn("13800000001", "abc12345");

        assertEquals("13800000001", MyApplication.selfInfo.username);
        assertEquals("星空", MyApplication.selfInfo.nickname);
        // getValue reads stored values by key, so a login must have saved both the name and the
        // password.
        assertEquals("13800000001", MyApplication.getValue(login, "username"));
        assertEquals("abc12345", MyApplication.getValue(login, "password"));
        // Result code 100 and a finishing activity show the login screen hands control back to its
        // caller.
        assertEquals(100, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
        backToMain();
        assertEquals("星空", text(mainController.get(), R.id.name));
    }

    @Test
    public void c2_registerWithSmsCodeThenLogIn() {
        LoginActivity login = loginScreen();
        tap(login, R.id.register);
        RegisterActivity reg = startNext(login);
        final String phone = newPhone();
        type(reg, R.id.phonenumber, phone);
        requestSmsCode(reg);
        // Advancing the main looper clock by one second must tick the SMS button's countdown to
        // 59秒.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒", text(reg, R.id.sms));
        // The code is taken from the replacement server for this phone and typed in as a user
        // would.
        type(reg, R.id.smsnumber, server.smsCode(phone));
        type(reg, R.id.passnumber, "abc12345");
        tap(reg, R.id.register);
        // startNext fails on a missing intent, so the start caused by the registration reply is
        // awaited first.
        waitForStart(reg);

        LoginActivity next = startNext(reg);
        // Registration must open the login screen with the new phone already filled in.
        assertEquals(phone, text(next, R.id.inputname));
        logIn(next, phone, "abc12345");
        assertEquals(phone, MyApplication.selfInfo.username);
    }

    @Test
    public void c3_userAgreementFromRegister() {
        LoginActivity login = loginScreen();
        tap(login, R.id.register);
        RegisterActivity reg = startNext(login);
        tap(reg, R.id.userprotocol);
        UserProtocol protocol = startNext(reg);
        assertEquals("用户协议", text(protocol, R.id.title));
    }

    @Test
    public void c4_passwordResetThenLogIn() throws Exception {
        // A fresh user, so the reset cannot touch the fixed account that other tests log in with.
        String phone = newUser("old12345");
        LoginActivity login = loginScreen();
        type(login, R.id.inputname, phone);
        tap(login, R.id.forgetpw);
        PasswordSetActivity reset = startNext(login);
        // The phone typed on the login screen must carry over to the reset screen.
        assertEquals(phone, text(reset, R.id.phonenumber));
        requestSmsCode(reset);
        type(reset, R.id.smsnumber, server.smsCode(phone));
        // The password is first set to "abc" and submitted, then retyped key by key as new12345
        // and submitted again. The final login with new12345 shows the second submission is the
        // one the server saved.
        type(reset, R.id.passnumber, "abc");
        tap(reset, R.id.changepassword);
        tap(reset, R.id.passnumber);
        typeKeys((EditText) reset.findViewById(R.id.passnumber), "new12345");
        tap(reset, R.id.changepassword);
        waitForStart(reset);

        logIn((LoginActivity) startNext(reset), phone, "new12345");
        assertEquals(phone, MyApplication.selfInfo.username);
    }

    @Test
    public void c5_profileShowsTheLoggedInUser() {
        logIn("13800000001", "abc12345");
        SelfInfoActivity self = selfInfo();
        assertEquals("星空", text(self, R.id.name2));
        assertEquals("男", text(self, R.id.sex2));
        assertEquals("1990-06-01", text(self, R.id.birthday2));
        assertEquals("喜欢看3D电影", text(self, R.id.introduction_tv));
    }

    @Test
    public void c6_fourDialogsSaveThroughUpdateUser() throws Exception {
        String phone = newUser("abc12345");
        logIn(phone, "abc12345");
        final SelfInfoActivity self = selfInfo();

        // Each dialog's change is awaited with waitForText before the next dialog opens, so the
        // edits land one at a time.
        tap(self, R.id.nameview);
        Dialog nick = latestDialog();
        ((EditText) nick.findViewById(R.id.content)).setText("新昵称");
        nick.findViewById(R.id.save).performClick();
        waitForText(self, R.id.name2, "新昵称");

        tap(self, R.id.sexview);
        latestDialog().findViewById(R.id.female).performClick();
        waitForText(self, R.id.sex2, "女");

        tap(self, R.id.birthdayview);
        // The birthday dialog is saved untouched, and the label must then read 1980-01-01.
        latestDialog().findViewById(R.id.save).performClick();
        waitForText(self, R.id.birthday2, "1980-01-01");

        tap(self, R.id.introduction_tv);
        Dialog intro = latestDialog();
        ((EditText) intro.findViewById(R.id.content)).setText("你好");
        intro.findViewById(R.id.save).performClick();
        waitForText(self, R.id.introduction_tv, "你好");

        // Logging in again through the server API shows the four edits reached the server, not
        // just the labels. Female comes back as sex 2.
        JSONObject user = api("getLogin", "username=" + phone + "&password=abc12345");
        assertEquals("新昵称", user.getString("nickname"));
        assertEquals(2, user.getInt("sex"));
        assertEquals("1980-01-01", user.getString("birthday"));
        assertEquals("你好", user.getString("introduction"));
        assertEquals("新昵称", MyApplication.selfInfo.nickname);
    }

    @Test
    public void c7_avatarFromGalleryIsCroppedUploadedAndShown() throws Exception {
        String phone = newUser("abc12345");
        logIn(phone, "abc12345");
        final SelfInfoActivity self = selfInfo();
        tap(self, R.id.selfpicview);
        // The photo source chooser is a popup window, taken from the application shadow.
        PopupWindow pick = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(pick.getContentView().findViewById(R.id.btn_pick_photo));
        Intent gallery = shadowOf(self).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Activity results are delivered by hand. A gallery pick returning a content URI must lead
        // to a crop request.
        shadowOf(self).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(self).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // The crop result carries a 300x300 bitmap under "data"; the wait below recognises the
        // shown avatar by that width.
        shadowOf(self).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        waitFor("avatar shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawable d = ((ImageView) self.findViewById(R.id.selfpic)).getDrawable();
                return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 300;
            }
        });
        String headUrl = api("getLogin", "username=" + phone + "&password=abc12345").getString("headUrl");
        // The server must now hold a head URL containing /upload/ and the phone, and selfInfo must
        // hold the same URL.
        assertTrue(headUrl, headUrl.contains("/upload/" + phone));
        assertEquals(headUrl, MyApplication.selfInfo.headUrl);
    }

    @Test
    public void c8_logoutFromSettings() {
        logIn("13800000001", "abc12345");
        SetActivity set = settings();
        // Logging out must clear the login flag and the saved password, show the notice, and reset
        // the Mine tab's name to the login prompt.
        set.findViewById(R.id.logout_tv).performClick();
        assertFalse(MyApplication.selfInfo.ifLogin);
        assertEquals("", MyApplication.getValue(set, "password"));
        assertEquals("您已退出登录", popup(set));
        backToMain();
        assertEquals("点击头像登录", text(mainController.get(), R.id.name));
    }

    @Test
    public void c9_settingsTogglesAndPush() {
        SetActivity set = settings();
        int[] ids = {R.id.continue_tbtn, R.id.gprs_tbtn, R.id.earphone_tbtn, R.id.notification_tbtn};
        String[] keys = {"set_continue", "set_gprs", "set_earphone", "set_notify"};
        // ids and keys are paired by index; each click must flip its preference.
        for (int i = 0; i < ids.length; i++) {
            boolean before = SetUtils.getBooleanSet(set, keys[i]);
            set.findViewById(ids[i]).performClick();
            assertEquals(keys[i], !before, SetUtils.getBooleanSet(set, keys[i]));
        }
        UMessage msg = new UMessage();
        // The loop has flipped the notify switch once and delivery is now refused; one more click
        // turns set_notify back on and delivery is accepted. So the switch starts on, and
        // PushAgent delivery follows it.
        assertFalse(PushAgent.getInstance(set).deliver(set, msg));
        set.findViewById(R.id.notification_tbtn).performClick();
        assertTrue(SetUtils.getBooleanSet(set, "set_notify"));
        assertTrue(PushAgent.getInstance(set).deliver(set, msg));
        set.findViewById(R.id.sdcard_tbtn).performClick();
        // The storage-path switch may end up on only when an SD card is present.
        assertEquals(SDCard4AndroidM.hasSDCard(set), SetUtils.getBooleanSet(set, "set_path"));
    }

    @Test
    public void c10_feedbackThanksInMine() {
        MainTabActivity main = mine();
        main.findViewById(R.id.feedback).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // Built from the intent the Mine tab started, so its result can be handed back below.
        final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, started).setup().get();
        feedback.findViewById(R.id.btn0).performClick();
        input(feedback, R.id.problem_rl, "播放卡顿");
        input(feedback, R.id.phone_rl, "13912345678");
        input(feedback, R.id.qq_rl, "12345");
        assertEquals("13912345678", text(feedback, R.id.phone_tv));
        feedback.findViewById(R.id.send_tv).performClick();
        waitFor("feedback sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feedback.isFinishing();
            }
        });
        // Robolectric does not pass results between separately built activities, so the Mine tab
        // is given result 10086 by hand and must then show the thanks.
        assertEquals(10086, shadowOf(feedback).getResultCode());
        shadowOf(main).receiveResult(started, 10086, null);
        assertEquals("谢谢，您的意见已提交！", popup(main));
    }

    @Test
    public void c11_aboutFromMine() {
        MainTabActivity main = mine();
        main.findViewById(R.id.about).performClick();
        AboutActivity about = startNext(main);
        // The about screen must show the app name and the version text 版本 1.0.
        assertEquals(AppUtils.getAppName(about), text(about, R.id.about_name));
        assertEquals("版本 1.0", text(about, R.id.currentversion));
    }

    @Test
    public void c12_mineShowsStripsAndOpensEachEntry() {
        // A play record is inserted before the Mine tab opens, so the record strip must show
        // exactly that one item.
        VideoRecord record = new VideoRecord();
        record.setTitle("看过的");
        DBManager.insertVideoRecord(RuntimeEnvironment.getApplication(), record);
        final MainTabActivity main = mine();
        // The hot-video strip fills from the server, so its visibility and four items are awaited.
        waitFor("hot videos", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView wesee = (RecyclerView) main.findViewById(R.id.wesee);
                return wesee.getVisibility() == View.VISIBLE && wesee.getAdapter().getItemCount() == 4;
            }
        });
        assertEquals(View.VISIBLE, main.findViewById(R.id.record).getVisibility());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.record)).getAdapter().getItemCount());

        // ids and screens are paired by index, and each click must start the matching activity.
        // myphoto leads to login while no one is logged in.
        int[] ids = {R.id.set, R.id.about, R.id.feedback, R.id.offline, R.id.local, R.id.playrecord,
                R.id.collect, R.id.notification, R.id.myphoto};
        Class<?>[] screens = {SetActivity.class, AboutActivity.class, FeedbackActivity.class, DownloadActivity.class,
                MainListActivity.class, HistoryPlayActivity.class, FavoriteActivity.class,
                NotificationCenterActivity.class, LoginActivity.class};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Setting the flag directly, without a server login, is enough to send the avatar to the
        // profile screen.
        MyApplication.selfInfo.ifLogin = true;
        main.findViewById(R.id.myphoto).performClick();
        assertEquals(SelfInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens a feedback row, types into the shared field and confirms. */
    private static void input(Activity a, int row, String value) {
        a.findViewById(row).performClick();
        type(a, R.id.input_et, value);
        a.findViewById(R.id.ok_tv).performClick();
    }

    /** The profile screen as the Mine tab's avatar opens it for a logged-in user. */
    private SelfInfoActivity selfInfo() {
        MainTabActivity main = mine();
        main.findViewById(R.id.myphoto).performClick();
        return startNext(main);
    }

    private SetActivity settings() {
        MainTabActivity main = mine();
        main.findViewById(R.id.set).performClick();
        return startNext(main);
    }
}
