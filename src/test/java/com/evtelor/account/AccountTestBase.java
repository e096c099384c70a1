package com.evtelor.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.ServerTestBase;
import com.evtelor.activity.LoginActivity;
import com.evtelor.activity.MainTabActivity;
import com.evtelor.base.BaseActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.common.CommonUtils;
import com.evtelor.entity.SelfInfo;
import com.norsaren.utils.EncryptUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the account tests: the Mine tab, the login screen, fresh users on the server. */
public abstract class AccountTestBase extends ServerTestBase {
    private static final AtomicInteger NEXT_PHONE = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 10000000));
    protected ActivityController<MainTabActivity> mainController;

    @Before
    public void loggedOut() {
        MyApplication.selfInfo = new SelfInfo();
    }

    /** The main screen, showing the Mine tab. */
    protected MainTabActivity mine() {
        mainController = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity main = mainController.get();
        main.findViewById(R.id.tab_mine).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    /** Brings the main screen back to the front, as after returning from another screen. */
    protected void backToMain() {
        mainController.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Logs in on the login screen that the Mine tab's avatar opens. */
    protected LoginActivity logIn(String phone, String password) {
        return logIn(loginScreen(), phone, password);
    }

    protected static LoginActivity logIn(LoginActivity login, String phone, String password) {
        type(login, R.id.inputname, phone);
        type(login, R.id.inputpassword, password);
        tap(login, R.id.loginapp);
        waitFor("login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MyApplication.selfInfo.ifLogin;
            }
        });
        return login;
    }

    /** Taps a view as a user who paused since the last tap (CommonUtils drops taps within 800 ms). */
    protected static void tap(View v) {
        try {
            Field last = CommonUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        v.performClick();
    }

    protected static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    /** The login screen as the Mine tab's avatar opens it. */
    protected LoginActivity loginScreen() {
        MainTabActivity main = mine();
        main.findViewById(R.id.myphoto).performClick();
        return startNext(main);
    }

    protected static void waitForStart(final Activity from) {
        waitFor("next screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(from).peekNextStartedActivity();
                return next != null;
            }
        });
    }

    /** Taps the SMS button of the register or reset screen and waits for the countdown. */
    protected static void requestSmsCode(final Activity a) {
        tap(a, R.id.sms);
        waitForText(a, R.id.sms, "60秒");
    }

    protected static void waitForText(final Activity a, final int id, final String expected) {
        waitFor(expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(a, id));
            }
        });
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Types text at the end of the field, key by key as a keyboard does (the watchers filter it). */
    protected static String typeKeys(EditText field, String text) {
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            field.getText().append(text, i, text.offsetByCodePoints(i, 1));
        }
        return field.getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the app's own toast popup (BaseActivity.showMeToast). */
    protected static String popup(BaseActivity a) {
        return a.tipno1 == null ? null : a.tipno1.text.getText().toString();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String newPhone() {
        return "139" + String.format("%08d", NEXT_PHONE.incrementAndGet() % 100000000);
    }

    /** Registers a fresh user on the server (as the SMS and register calls do) and returns its phone. */
    protected static String newUser(String password) throws Exception {
        String phone = newPhone();
        api("getReqSms", "type=add&requsername=" + phone);
        JSONObject r = api("getDoUser", "type=add&requsername=" + phone + "&password=" + password
                + "&code=" + server.smsCode(phone));
        assertEquals(r.toString(), 1, r.getInt("msg"));
        return phone;
    }

    /** Calls the server directly with plain query values and returns its decoded reply. */
    protected static JSONObject api(String name, String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/cms/clientI!" + name
                + ".do?" + query).openConnection();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        String data = new JSONObject(out.toString("UTF-8")).getString("data");
        return new JSONObject(EncryptUtils.getInstance().decryptUrlParam2(data));
    }
}
