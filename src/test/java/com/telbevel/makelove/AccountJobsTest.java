/*
 * Drives the account screens end to end under Robolectric: the launcher, login, the phone check,
 * the SMS code, setting a password, and the profile and tab screens that follow. The `server`
 * inherited from JobTestBase answers the app's requests. Each test builds activities with
 * Robolectric and fills fields through `type`. Each click is then followed either to the activity
 * it starts (`click`) or to the toast it raises (`clickForToast`), and `enterCode` chains the SMS
 * step into RegisterActivity. Outcomes are checked in AppPreferences and in the server's user
 * records, where passwords are compared with `md5` of the typed text.
 */
package com.telbevel.makelove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.telbevel.makelove.common.AppPreferences;
import com.telbevel.makelove.net.VolleyHttpClient;
import com.telbevel.makelove.util.NetworkUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

public class AccountJobsTest extends JobTestBase {

    @Test
    public void launcherFromManifestShowsLoginRegisterAndFindBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent comes from the manifest's launcher entry, so this checks which activity the
        // manifest declares rather than just building LoginRegisterActivity by name.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginRegisterActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(LoginRegisterActivity.class, launch).setup().get();
        assertEquals("登录", ((TextView) activity.findViewById(R.id.btn_login)).getText().toString());
        assertEquals("注册", ((TextView) activity.findViewById(R.id.btn_register)).getText().toString());
        assertEquals("找回密码", ((TextView) activity.findViewById(R.id.tv_find_back)).getText().toString());
        // Register and find-back open the same CheckIsRegisterActivity, and only the "from" extra
        // ("register" or "forgetPassword") tells the two flows apart.
        assertEquals("register", click(activity, R.id.btn_register, CheckIsRegisterActivity.class).getStringExtra("from"));
        assertEquals("forgetPassword", click(activity, R.id.tv_find_back, CheckIsRegisterActivity.class).getStringExtra("from"));
        click(activity, R.id.btn_login, LoginActivity.class);
        // Of the three buttons, the test checks that login finishes the launcher, after it has
        // opened LoginActivity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedUserSkipsLoginAndCompletedMarkSkipsLauncher() {
        // `saveUser` without `markCompleted` still shows the launcher, but its login button then
        // goes straight to MainActivity instead of LoginActivity.
        AppPreferences.getInstance().saveUser("13900000001", "10013");
        Activity launcher = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        assertFalse(launcher.isFinishing());
        click(launcher, R.id.btn_login, MainActivity.class);

        // With the completed mark set, the launcher starts MainActivity and finishes during setup,
        // with no click.
        AppPreferences.getInstance().markCompleted();
        launcher = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void seededAccountLogsInAndLandsOnTabs() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_name)).setText("13900000001");
        ((EditText) activity.findViewById(R.id.et_password)).setText("123456");
        activity.findViewById(R.id.btn_login).performClick();

        // The next screen is awaited with `waitForStarted` because it starts only after the login
        // reply, not during `performClick`.
        Intent next = waitForStarted(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10013", AppPreferences.getInstance().getUserId());
        assertEquals("13900000001", AppPreferences.getInstance().getTel());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPasswordAndSendsIncompleteToProfile() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Empty fields are refused in order, phone first and then password.
        assertEquals("请输入手机号", clickForToast(activity, R.id.btn_login));
        type(activity, R.id.et_name, "13700000088");
        assertEquals("请输入密码", clickForToast(activity, R.id.btn_login));
        // No dialog was shown, so neither empty-field refusal got as far as sending.
        assertNull("nothing sent", ShadowDialog.getLatestDialog());
        type(activity, R.id.et_password, "654321");
        // A wrong password stores no user, so `getUserId` stays "" and no screen starts.
        assertEquals("用户名或密码错误", clickForToast(activity, R.id.btn_login));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", AppPreferences.getInstance().getUserId());

        type(activity, R.id.et_password, "123456");
        // This account logs in but is not completed, so login leads to OrganizingDataActivity and
        // `getCompleted` stays "".
        click(activity, R.id.btn_login, OrganizingDataActivity.class);
        assertEquals("10016", AppPreferences.getInstance().getUserId());
        assertEquals("", AppPreferences.getInstance().getCompleted());
    }

    @Test
    public void newPhoneRegistersThroughSmsStepAndOpensProfile() throws Exception {
        Activity launcher = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        // The intent the register button started is reused to build the check screen, so the
        // screen arrives with from=register and titles itself accordingly.
        Activity check = Robolectric.buildActivity(CheckIsRegisterActivity.class,
                click(launcher, R.id.btn_register, CheckIsRegisterActivity.class)).setup().get();
        assertEquals("注册", ((TextView) check.findViewById(R.id.title)).getText().toString());
        type(check, R.id.edtUserTel, "13612345678");
        Intent toSms = click(check, R.id.btnNext, SmsVerifyActivity.class);
        assertEquals("13612345678", toSms.getStringExtra("phone"));
        assertEquals("register", toSms.getStringExtra("from"));
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, enterCode(toSms)).setup().get();
        // This 16-character password includes a euro sign, and `md5` hashes its UTF-8 bytes, so
        // the check below expects the server to hold the MD5 of exactly those bytes.
        type(register, R.id.et_password, "abcdef123456789€");
        click(register, R.id.btn_register, OrganizingDataActivity.class);

        // The new user's id is read from the server record found by phone, so it can be compared
        // with the id the app stored.
        String userId = server.userByPhone("13612345678").get("userId");
        assertEquals(md5("abcdef123456789€"), server.user(userId).get("password"));
        assertEquals(userId, AppPreferences.getInstance().getUserId());
        assertEquals("13612345678", AppPreferences.getInstance().getTel());
    }

    @Test
    public void checkPhoneRefusesEmptyBadRegisteredAndDisabledPhones() {
        // A user is stored first, so that the test can show the refusals keep it and the accepted
        // phone at the end leaves `getUserId` as "".
        AppPreferences.getInstance().saveUser("13900000001", "10013");
        Activity check = Robolectric.buildActivity(CheckIsRegisterActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), CheckIsRegisterActivity.class).putExtra("from", "register")).setup().get();
        assertEquals("请输入手机号", clickForToast(check, R.id.btnNext));
        // Each row pairs a refused phone with its expected toast: bad format, already registered,
        // and disabled.
        String[][] refused = {{"2380000000", "请输入正确格式的手机号码"}, {"13800000001", "帐号已经注册"},
                {"13700000099", "帐号已禁用"}};
        for (String[] phone : refused) {
            type(check, R.id.edtUserTel, phone[0]);
            assertEquals(phone[1], clickForToast(check, R.id.btnNext));
        }
        assertNull(shadowOf(check).getNextStartedActivity());
        assertEquals("10013", AppPreferences.getInstance().getUserId());
        // Opened with no "from" extra, a registered phone gets no answer and the screen stays.
        Activity plain = Robolectric.buildActivity(CheckIsRegisterActivity.class).setup().get();
        type(plain, R.id.edtUserTel, "13800000001");
        // No toast or screen follows here, so completion is detected through the Volley queue's
        // finished listener before the test checks that nothing happened.
        boolean[] answered = new boolean[1];
        RequestQueue.RequestFinishedListener<Object> done = request -> answered[0] = true;
        VolleyHttpClient.getRequestQueue(plain).addRequestFinishedListener(done);
        ShadowToast.reset();
        plain.findViewById(R.id.btnNext).performClick();
        idleUntil(() -> answered[0]);
        // The listener is removed once the reply is in, so later requests on that queue don't
        // touch the flag.
        VolleyHttpClient.getRequestQueue(plain).removeRequestFinishedListener(done);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(plain).getNextStartedActivity());
        // The first check screen is still open and now accepts an unregistered phone, moving on to
        // the SMS step.
        type(check, R.id.edtUserTel, "13612345678");
        click(check, R.id.btnNext, SmsVerifyActivity.class);
        assertEquals("", AppPreferences.getInstance().getUserId());
    }

    @Test
    public void networkDateKeepsTheAfternoonHour() {
        // The default zone is JVM-wide, so it is saved here and restored in `finally` to keep
        // other tests unaffected.
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is now 13 o'clock (14 if the hour turns meanwhile).
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(13 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        try {
            // `networkDate` is emptied so the wait below ends only once `syncTimeFromNetwork` has
            // written a fresh value.
            AppPreferences.networkDate = "";
            NetworkUtils.syncTimeFromNetwork();
            idleUntil(() -> !AppPreferences.networkDate.isEmpty());
            // The pattern demands a 24-hour clock: a 12-hour format would show 01 or 02 in place
            // of 13 or 14.
            assertTrue(AppPreferences.networkDate, AppPreferences.networkDate.matches("\\d{4}-\\d\\d-\\d\\d 1[34]:\\d\\d:\\d\\d"));
        } finally {
            TimeZone.setDefault(zone);
            // `networkDate` is static, so it is emptied again to keep the value from reaching
            // later tests.
            AppPreferences.networkDate = "";
        }
    }

    @Test
    public void smsCodeAndPasswordRulesRefuseBeforeSending() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsVerifyActivity.class)
                .putExtra("phone", "13612345678").putExtra("from", "register");
        Activity sms = Robolectric.buildActivity(SmsVerifyActivity.class, intent).setup().get();
        assertEquals("请输入验证码", clickForToast(sms, R.id.btn_next));
        assertNull(shadowOf(sms).getNextStartedActivity());

        // The same intent is retargeted to RegisterActivity with `setClass`, keeping its phone and
        // from extras.
        Activity register = Robolectric.buildActivity(RegisterActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), RegisterActivity.class)).setup().get();
        assertEquals("请输入密码", clickForToast(register, R.id.btn_register));
        // "12345" is one character too short and the 17-digit string one too long; the third is 8
        // characters but holds Chinese characters. Each gets the same toast, and `bad` names the
        // failing input in the assertion message.
        for (String bad : new String[]{"12345", "12345678901234567", "密码abc123"}) {
            type(register, R.id.et_password, bad);
            assertEquals(bad, "请输入6-16位数字、字母和符号", clickForToast(register, R.id.btn_register));
        }
        // No dialog and no server record for the phone show that none of these refusals sent a
        // request.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(server.userByPhone("13612345678"));
    }

    @Test
    public void forgottenPasswordResetsThroughSmsStepAndOnlyNewPasswordLogsIn() throws Exception {
        Activity launcher = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        Activity check = Robolectric.buildActivity(CheckIsRegisterActivity.class,
                click(launcher, R.id.tv_find_back, CheckIsRegisterActivity.class)).setup().get();
        assertEquals("找回密码", ((TextView) check.findViewById(R.id.title)).getText().toString());
        type(check, R.id.edtUserTel, "13800000001");
        Intent toSms = click(check, R.id.btnNext, SmsVerifyActivity.class);
        // The check screen passes "forget" on to the SMS step, not the "forgetPassword" value it
        // was opened with.
        assertEquals("forget", toSms.getStringExtra("from"));
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, enterCode(toSms)).setup().get();
        type(register, R.id.et_password, "654321");
        // In this flow the same button stores the new password and returns to LoginActivity rather
        // than the profile screen.
        Intent toLogin = click(register, R.id.btn_register, LoginActivity.class);
        assertEquals(md5("654321"), server.userByPhone("13800000001").get("password"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        // The login screen opened after the reset arrives with the phone already filled in.
        assertEquals("13800000001", ((EditText) login.findViewById(R.id.et_name)).getText().toString());
        type(login, R.id.et_password, "123456");
        // After the reset, the old password is refused and only the new one reaches MainActivity.
        assertEquals("用户名或密码错误", clickForToast(login, R.id.btn_login));
        type(login, R.id.et_password, "654321");
        click(login, R.id.btn_login, MainActivity.class);
        assertEquals("10001", AppPreferences.getInstance().getUserId());
    }

    /** Types a code on the SMS step; returns the RegisterActivity intent, which carries phone and from on. */
    private Intent enterCode(Intent toSms) {
        Activity sms = Robolectric.buildActivity(SmsVerifyActivity.class, toSms).setup().get();
        // The SMS screen shows the phone it was given in the intent.
        assertEquals(toSms.getStringExtra("phone"), ((TextView) sms.findViewById(R.id.tv_phone)).getText().toString());
        type(sms, R.id.et_code, "123456");
        Intent toRegister = click(sms, R.id.btn_next, RegisterActivity.class);
        // Phone and from must come through unchanged, because the rest of both flows reads them
        // from this intent.
        assertEquals(toSms.getStringExtra("phone"), toRegister.getStringExtra("phone"));
        assertEquals(toSms.getStringExtra("from"), toRegister.getStringExtra("from"));
        return toRegister;
    }

    /**
     * Sets the text directly, with no key events or focus changes.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Clicks, waits for the next started activity and fails unless it is the expected class. It
     * returns the intent so callers can read its extras or build the next screen from it.
     */
    static Intent click(Activity activity, int id, Class<?> expected) {
        activity.findViewById(id).performClick();
        Intent next = waitForStarted(activity);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * The toast record is reset first, so an earlier toast can't be taken as this click's answer.
     */
    static String clickForToast(Activity activity, int id) {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        return waitForToast();
    }

    /**
     * Signum 1 keeps a digest with its top bit set positive, and %032x restores leading zeros
     * BigInteger drops, so a digest starting with byte 0x0a still prints as "0a…".
     */
    static String md5(String text) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
    }
}
