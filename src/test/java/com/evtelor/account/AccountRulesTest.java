/*
 * Drives the login, register, profile and feedback screens under Robolectric and checks the rules
 * they apply to typed input and the server replies they show. Each test opens its screen either
 * through the Mine-tab path (loginScreen, register) or directly with Robolectric. It fills fields
 * with type or typeKeys, taps with tap so the click throttle never swallows a tap, and then reads
 * back field text, popups, dialogs or the next started intent. Input errors are written into the
 * offending field itself, and tapping that field clears it, so the loops here submit, check, tap
 * and go on to the next case. Steps that wait on the server are polled with waitFor rather than
 * asserted at once.
 */
package com.evtelor.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.activity.FeedbackActivity;
import com.evtelor.activity.LoginActivity;
import com.evtelor.activity.RegisterActivity;
import com.evtelor.activity.SelfInfoActivity;
import com.evtelor.base.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The checks the account screens make before and after asking the server. */
public class AccountRulesTest extends AccountTestBase {

    @Test
    public void loginPhoneChecksShowInTheFieldUntilItIsTapped() {
        LoginActivity login = loginScreen();
        // Each case pairs a phone value with the message expected in the name field. The values
        // are an empty field, a number beginning with 2 and a number beginning with 12, and both
        // non-empty numbers get the same malformed-number message. The password is valid every
        // time, so only the phone check can fail.
        String[][] cases = {{"", "请输入手机号！"}, {"23800000001", "请输入正确的手机号！"}, {"12800000001", "请输入正确的手机号！"}};
        for (String[] c : cases) {
            type(login, R.id.inputname, c[0]);
            type(login, R.id.inputpassword, "abc12345");
            tap(login, R.id.loginapp);
            // The message replaces the typed number as the field's text, so the field itself holds
            // the error.
            assertEquals(c[1], text(login, R.id.inputname));
            tap(login, R.id.inputname);
            // Tapping the field must leave it empty again, otherwise the next case would type over
            // the old message.
            assertEquals("", text(login, R.id.inputname));
        }
        // None of the rejected submissions may have logged the user in.
        assertFalse(MyApplication.selfInfo.ifLogin);
        // A well-formed number then logs in on the same screen, which shows the field still works
        // after its errors were cleared.
        logIn(login, "13800000001", "abc12345");
    }

    @Test
    public void loginShowsAPassedNumberOverTheCachedOne() {
        LoginActivity login = loginScreen();
        // A different number is cached under username first, so the check below proves the intent
        // extra wins over the cache.
        MyApplication.setValue(login, "username", "13800000001");
        Intent passed = new Intent(login, LoginActivity.class).putExtra(LoginActivity.PHONENUMBER, "13900000002");
        // A second login screen is built from an intent carrying PHONENUMBER, as another screen
        // would open it.
        login = Robolectric.buildActivity(LoginActivity.class, passed).setup().get();
        assertEquals("13900000002", text(login, R.id.inputname));
    }

    @Test
    public void loginPasswordChecksAndServerMessages() {
        final LoginActivity login = loginScreen();
        type(login, R.id.inputname, "13800000001");
        // Five characters fail the local length check. The message is asserted straight after the
        // tap, with no wait for the server.
        type(login, R.id.inputpassword, "abc12");
        tap(login, R.id.loginapp);
        assertEquals("密码位数不正确！", text(login, R.id.inputpassword));
        tap(login, R.id.inputpassword);

        // Three wrong passwords for a registered number: rounds 1 and 2 must each raise the
        // wrong-password toast, and round 3 is expected to open the goonplay panel, which is
        // checked after the loop.
        for (int i = 1; i <= 3; i++) {
            type(login, R.id.inputpassword, "wrong" + i + "x");
            tap(login, R.id.loginapp);
            if (i < 3) {
                waitFor("toast " + i, new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return "密码错误".equals(ShadowToast.getTextOfLatestToast());
                    }
                });
                // Clearing the toast record keeps the next round's wait from matching the previous
                // round's toast.
                ShadowToast.reset();
            }
        }
        waitFor("wrong-password panel", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.findViewById(R.id.goonplay).getVisibility() == View.VISIBLE;
            }
        });

        // An unregistered number with a valid password: the server's reply is shown in the name
        // field.
        type(login, R.id.inputname, "13700000000");
        type(login, R.id.inputpassword, "abc12345");
        tap(login, R.id.loginapp);
        waitForText(login, R.id.inputname, "账号不存在");
        assertFalse(MyApplication.selfInfo.ifLogin);
    }

    @Test
    public void registerPasswordEmptyCodeAndAgreementChecks() throws Exception {
        // A number no earlier run has used, so registration starts from scratch.
        String phone = newPhone();
        RegisterActivity reg = register(phone);
        // The countdown appearing means the server has issued a code, which the test server then
        // exposes through smsCode.
        requestSmsCode(reg);
        String code = server.smsCode(phone);
        type(reg, R.id.smsnumber, code);
        // The cases are a 5-character password (too short) and an 8-digit one with no letter. Each
        // is checked with a valid code already typed.
        String[][] cases = {{"abc12", "请输入6－20位数字和字母"}, {"12345678", "密码必须包含数字和字母"}};
        for (String[] c : cases) {
            type(reg, R.id.passnumber, c[0]);
            tap(reg, R.id.register);
            assertEquals(c[1], text(reg, R.id.passnumber));
            tap(reg, R.id.passnumber);
            assertEquals("", text(reg, R.id.passnumber));
        }
        // With a valid password, an empty code is reported in the code field.
        type(reg, R.id.smsnumber, "");
        type(reg, R.id.passnumber, "abc12345");
        tap(reg, R.id.register);
        assertEquals("请输入验证码", text(reg, R.id.smsnumber));
        tap(reg, R.id.smsnumber);
        type(reg, R.id.smsnumber, code);

        // The first tap on choose must leave the agreement unaccepted, since register then starts
        // nothing. The second tap accepts it again.
        tap(reg, R.id.choose);
        tap(reg, R.id.register);
        // The pause and the looper idle give any reply time to arrive. Without them, a null peek
        // could pass only because the reply had not come yet.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("sent without the agreement", shadowOf(reg).peekNextStartedActivity());
        tap(reg, R.id.choose);
        tap(reg, R.id.register);
        waitForStart(reg);
        // The login screen opened after registering carries STARTTYPE 2; getIntExtra yields 0 if
        // the extra is missing.
        assertEquals(2, shadowOf(reg).getNextStartedActivity().getIntExtra(LoginActivity.STARTTYPE, 0));
    }

    @Test
    public void wrongSmsCodeIsShownInTheCodeFieldThenTheRightOneRegisters() {
        String phone = newPhone();
        RegisterActivity reg = register(phone);
        requestSmsCode(reg);
        String code = server.smsCode(phone);
        // Picks a code that surely differs from the issued one: if the server sent 000000, 111111
        // is typed instead.
        type(reg, R.id.smsnumber, code.equals("000000") ? "111111" : "000000");
        type(reg, R.id.passnumber, "abc12345");
        tap(reg, R.id.register);
        waitForText(reg, R.id.smsnumber, "验证码错误");

        // Clearing the code error must not touch the phone field, so registration can be retried
        // with only the code retyped.
        tap(reg, R.id.smsnumber);
        assertEquals(phone, text(reg, R.id.phonenumber));
        type(reg, R.id.smsnumber, code);
        tap(reg, R.id.register);
        waitForStart(reg);
        assertEquals(LoginActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registeredNumberShowsTheGoToLoginPanel() {
        // A number that is already registered, the same one the login tests sign in with.
        final RegisterActivity reg = register("13800000001");
        // Tapping sms for a known number brings up the panel instead of starting a countdown.
        tap(reg, R.id.sms);
        waitFor("go-to-login panel", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reg.findViewById(R.id.goonplay).getVisibility() == View.VISIBLE;
            }
        });
        tap(reg, R.id.logintext);
        // The panel's login link hands the phone to the login screen as PHONENUMBER.
        assertEquals("13800000001", shadowOf(reg).getNextStartedActivity().getStringExtra(LoginActivity.PHONENUMBER));
    }

    @Test
    public void nicknameKeepsLettersDigitsAndChineseUpTo15AndNeedsTwo() {
        SelfInfoActivity self = Robolectric.buildActivity(SelfInfoActivity.class).setup().get();
        tap(self, R.id.nameview);
        Dialog nick = latestDialog();
        EditText content = (EditText) nick.findViewById(R.id.content);
        // typeKeys appends one code point at a time, so the emoji arrives as a single key. The
        // space, emoji and '!' are dropped, while Chinese, letters, the underscore and the digit
        // are kept, giving 昵称ab_1.
        assertEquals("昵称ab_1", typeKeys(content, "昵称 a😀b!_1"));
        // The field already holds 6 characters, so only 9 of the 12 new keys fit under the limit
        // of 15: 234567890 is kept and XYZ is dropped.
        assertEquals("昵称ab_1234567890", typeKeys(content, "234567890XYZ"));
        content.setText("");
        // One character is below the minimum of two, so save must refuse it and show the tip.
        typeKeys(content, "a");
        nick.findViewById(R.id.save).performClick();
        assertEquals("昵称长度不能小于2", ((TextView) nick.findViewById(R.id.text)).getText().toString());
        assertEquals(View.VISIBLE, nick.findViewById(R.id.tips).getVisibility());
    }

    @Test
    public void introductionDropsEmojiKeepsPunctuationUpTo30AndMustNotBeEmpty() {
        SelfInfoActivity self = Robolectric.buildActivity(SelfInfoActivity.class).setup().get();
        tap(self, R.id.introduction_tv);
        Dialog intro = latestDialog();
        EditText content = (EditText) intro.findViewById(R.id.content);
        // The field is emptied first, so the result depends only on the keys typed here.
        content.setText("");
        // Only the emoji is filtered out; the full-width comma and '!' count as allowed
        // punctuation.
        assertEquals("你好，world!", typeKeys(content, "你好😀，world!"));
        // The field already holds 9 characters, so only 21 of the 30 digits are accepted, stopping
        // at the limit of 30.
        assertEquals(30, typeKeys(content, "123456789012345678901234567890").length());
        // Whitespace alone counts as empty.
        content.setText("   ");
        intro.findViewById(R.id.save).performClick();
        assertEquals("请输入个性签名", ((TextView) intro.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void feedbackNeedsAProblemAndAValidPhone() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Sending with no problem chosen or typed fails with the app's own popup, read through
        // popup.
        feedback.findViewById(R.id.send_tv).performClick();
        assertEquals("请选择或输入您遇到的问题", popup(feedback));

        feedback.findViewById(R.id.problem_rl).performClick();
        EditText input = (EditText) feedback.findViewById(R.id.input_et);
        // 210 copies of one character are typed, and the input stops at 200.
        assertEquals(200, typeKeys(input, new String(new char[210]).replace('\0', '字')).length());
        // A single space is rejected as empty content.
        input.setText(" ");
        feedback.findViewById(R.id.ok_tv).performClick();
        assertEquals("请输入反馈内容", popup(feedback));

        feedback.findViewById(R.id.cancel_tv).performClick();
        // The phone row reuses the same input_et field as the problem row.
        feedback.findViewById(R.id.phone_rl).performClick();
        // Eleven digits starting with 12 fail the phone pattern, as 12800000001 did on the login
        // screen.
        type(feedback, R.id.input_et, "12345678901");
        feedback.findViewById(R.id.ok_tv).performClick();
        assertEquals("请输入正确的手机号", popup(feedback));
        // The input panel stays open after the error so the number can be corrected.
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.input_rl).getVisibility());
    }

    /** The register screen, opened from the login screen, with phone typed in. */
    private RegisterActivity register(String phone) {
        LoginActivity login = loginScreen();
        tap(login, R.id.register);
        RegisterActivity reg = startNext(login);
        // Only the phone is typed; callers fill in the code and password.
        type(reg, R.id.phonenumber, phone);
        return reg;
    }
}
