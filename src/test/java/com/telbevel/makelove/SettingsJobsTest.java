/*
 * Tests the settings screens, each reached from SettingActivity with a logged-in user whose
 * profile is marked complete: password change, help page, contact list, about and version check,
 * feedback and logout. open() clicks a row, checks which activity the app started, and builds that
 * activity from the very intent the app made, so it gets the app's extras. Results are checked on
 * views, toasts and dialogs, and against what the server has stored, such as the password digest,
 * invitation-free feedback list and user record. inFlight() counts queued Volley requests so a
 * test can wait until no request is left.
 */
package com.telbevel.makelove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telbevel.makelove.common.AppManager;
import com.telbevel.makelove.common.AppPreferences;
import com.telbevel.makelove.net.VolleyHttpClient;
import com.telbevel.makelove.setting.AboutActivity;
import com.telbevel.makelove.setting.ChangePasswordActivity;
import com.telbevel.makelove.setting.ContactActivity;
import com.telbevel.makelove.setting.NetExceptionActivity;
import com.telbevel.makelove.setting.SettingActivity;
import com.telbevel.makelove.setting.WebActivity;
import com.telbevel.makelove.setting.YourSuggestionActivity;
import com.telbevel.makelove.stub.ApiStubServer;
import com.telbevel.makelove.util.Digest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Settings jobs, each from SettingActivity with a logged-in complete user (10013). */
public class SettingsJobsTest extends JobTestBase {
    /**
     * Rebuilt before each test; the logout test replaces it with one built after MainActivity.
     */
    private SettingActivity settings;

    @Before
    public void loggedInOnSettings() {
        // AppManager is cleared before any screen is built for this test.
        AppManager.getInstance().clear();
        AppPreferences.getInstance().saveUser("13900000001", "10013");
        AppPreferences.getInstance().markCompleted();
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** Clicks a settings row and opens the screen it starts, as the system would. */
    private <T extends Activity> T open(Activity from, int row, Class<T> type) {
        from.findViewById(row).performClick();
        // getNextStartedActivity consumes the intent; if the click started nothing it returns null
        // and the next line throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Requests queued in the app's Volley queue and not yet delivered (the filter cancels none). */
    private static int inFlight() {
        // A one-element array lets the lambda change the count. cancelAll calls the filter once
        // per queued request; ++n[0] < 0 is false for every positive count, so each request is
        // counted and none is cancelled.
        int[] n = {0};
        VolleyHttpClient.getRequestQueue(RuntimeEnvironment.getApplication()).cancelAll(r -> ++n[0] < 0);
        return n[0];
    }

    private Intent login(String password) {
        // The toast is reset so a toast left from earlier cannot end the wait below before this
        // login answers.
        ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_name, "13900000001");
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
        // The wait ends on either outcome: a started screen for a good password or a toast for a
        // refused one.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
        // Returns null when the login was refused, since nothing was started.
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void changePasswordSavesAndLoginThenNeedsTheNewOne() {
        ChangePasswordActivity a = open(settings, R.id.rl_alert_pw, ChangePasswordActivity.class);
        type(a, R.id.cet_cur_pw, "123456");
        type(a, R.id.cet_new_pw, "654321");
        type(a, R.id.cet_verify_pw, "654321");
        a.findViewById(R.id.btn_nav_right).performClick();
        assertEquals("修改成功", waitForToast());
        assertTrue(a.isFinishing());
        // The server stores the digest of the new password, the same value Digest gives locally.
        assertEquals(Digest.getInstance().digest("654321"), server.user("10013").get("password"));

        // The stored user is emptied before the login screens are built.
        AppPreferences.getInstance().saveUser("", "");
        // The old password is refused: no screen starts and the error toast is shown.
        assertNull(login("123456"));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), login("654321").getComponent().getClassName());
    }

    @Test
    public void changePasswordRefusesEmptyCurrentMismatchAndWrongCurrent() {
        ChangePasswordActivity a = open(settings, R.id.rl_alert_pw, ChangePasswordActivity.class);
        EditText cur = a.findViewById(R.id.cet_cur_pw);
        EditText verify = a.findViewById(R.id.cet_verify_pw);
        View save = a.findViewById(R.id.btn_nav_right);
        type(a, R.id.cet_new_pw, "654321");
        type(a, R.id.cet_verify_pw, "654321");
        save.performClick();
        // An empty current password puts the http_exception_error string on that field;
        // String.valueOf turns a null error into "null", which would fail the check.
        assertEquals(a.getString(R.string.http_exception_error), String.valueOf(cur.getError()));
        assertNull(ShadowDialog.getLatestDialog());  // the loading dialog comes before any request

        type(a, R.id.cet_cur_pw, "123456");
        // The confirmation differs from the new password in its last digit.
        type(a, R.id.cet_verify_pw, "654320");
        save.performClick();
        // The current-password error is cleared once it is filled, and only the mismatched
        // confirmation gets an error.
        assertNull(cur.getError());
        assertNotNull(verify.getError());
        assertNull(ShadowDialog.getLatestDialog());

        type(a, R.id.cet_cur_pw, "000000");
        type(a, R.id.cet_verify_pw, "654321");
        // A wrong current password passes the local checks and is refused by the server.
        save.performClick();
        assertEquals("原密码错误", waitForToast());
        assertFalse(a.isFinishing());
        // The loading dialog was shown for the request and is closed again after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The stored digest is still that of the unchanged password.
        assertEquals(Digest.getInstance().digest("123456"), server.user("10013").get("password"));
    }

    @Test
    public void helpLoadsItsPageReloadsAfterAnErrorAndBackWalksTheHistory() {
        WebActivity a = open(settings, R.id.rl_help, WebActivity.class);
        String help = "http://api.service.example/android/html/help.html";
        WebView web = a.findViewById(R.id.webView);
        assertEquals("帮助", text(a, R.id.title));
        assertEquals(help, shadowOf(web).getLastLoadedUrl());

        String faq = "http://api.service.example/android/html/faq.html";
        shadowOf(web).pushEntryToHistory(help);  // the page shown, then a link in it followed
        web.loadUrl(faq);
        shadowOf(web).pushEntryToHistory(faq);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; the call uses the int-code onReceivedError form.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", faq);
        Intent error = shadowOf(a).getNextStartedActivity();
        assertEquals(NetExceptionActivity.class.getName(), error.getComponent().getClassName());
        Activity net = Robolectric.buildActivity(NetExceptionActivity.class, error).setup().get();
        net.findViewById(R.id.btnRefresh).performClick();
        assertTrue(net.isFinishing());
        // Hands the refresh result back to the web screen for that intent; the page loaded then is
        // the help url the screen opened with, not the faq page that failed.
        shadowOf(a).receiveResult(error, shadowOf(net).getResultCode(), shadowOf(net).getResultIntent());
        assertEquals(help, shadowOf(web).getLastLoadedUrl());

        // With two history entries, the first back press calls goBack() once and keeps the screen
        // open.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(a.isFinishing());
        // With no page left to go back to, the second back press finishes the screen and does not
        // call goBack() again.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(a.isFinishing());
    }

    private static void assertRows(ContactActivity a) {
        ListView list = a.findViewById(R.id.lv_content);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.no_net).getVisibility());
        // populateItems makes the ListView create its row children from the adapter, since no real
        // layout pass runs.
        shadowOf(list).populateItems();
        StringBuilder rows = new StringBuilder();
        // Each row adds name=value; so one string compare checks both order and text of all rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(((TextView) row.findViewById(R.id.tv_name)).getText()).append('=')
                    .append(((TextView) row.findViewById(R.id.tv_value)).getText()).append(';');
        }
        assertEquals("客服电话=400-800-5200;客服QQ=800052000;客服邮箱=service@makelove.example;"
                + "工作时间=周一至周五 9:00-18:00;", rows.toString());
    }

    @Test
    public void contactLoadsOnceThenShowsTheKeptList() {
        ContactActivity a = open(settings, R.id.rl_contact, ContactActivity.class);
        ListView list = a.findViewById(R.id.lv_content);
        // The list is filled once the adapter holds four rows.
        idleUntil(() -> list.getAdapter().getCount() == 4);
        assertRows(a);

        // With the server stopped, the second open must show the list without a new request
        // succeeding.
        server.stop();
        ContactActivity again = open(settings, R.id.rl_contact, ContactActivity.class);
        idleUntil(() -> inFlight() == 0);  // a request to the stopped stand-in would show the panel
        assertRows(again);
        // A new running server replaces the stopped one for the rest of the test run.
        server = ApiStubServer.start();
    }

    @Test
    public void contactUnreachableShowsNoNetworkAndReloadTriesAgain() {
        // The server is stopped before the screen opens, so its first load fails.
        server.stop();
        ContactActivity a = open(settings, R.id.rl_contact, ContactActivity.class);
        View panel = a.findViewById(R.id.no_net);
        idleUntil(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.lv_content).getVisibility());

        server = ApiStubServer.start();
        // The restarted server's url is put in the api.url property before the reload click.
        System.setProperty("api.url", server.url());
        a.findViewById(R.id.btnReLoad).performClick();
        // The reload succeeds: the panel hides and the list shows all four rows again.
        idleUntil(() -> panel.getVisibility() == View.GONE);
        assertRows(a);
    }

    @Test
    public void aboutShowsVersionOpensPagesAndOffersTheNewerVersion() {
        AboutActivity a = open(settings, R.id.rl_about, AboutActivity.class);
        String[][] pages = {{"服务协议", "http://api.service.example/android/html/terms.html"},
                {"伉俪介绍", "http://api.service.example/android/html/info.html"}};
        int[] rows = {R.id.rl_protocol, R.id.rl_intro};
        for (int i = 0; i < 2; i++) {
            // Each about row opens WebActivity with its own title and page url.
            WebActivity web = open(a, rows[i], WebActivity.class);
            assertEquals(pages[i][0], text(web, R.id.title));
            assertEquals(pages[i][1], shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        }

        // The label changes to name the newer remote version once the version check answers.
        idleUntil(() -> text(a, R.id.tv_version).equals("有新版本1.1"));
        a.findViewById(R.id.rl_version).performClick();
        // Tapping the version row then opens an alert dialog that shows the remote version number.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("1.1", ((TextView) dialog.findViewById(R.id.tv_remote_version)).getText().toString());
    }

    @Test
    public void aboutWithTheNewestVersionInstalledDoesNothingOnTap() throws Exception {
        // Setting the installed versionCode to 2 makes the installed app as new as the remote one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
        AboutActivity a = open(settings, R.id.rl_about, AboutActivity.class);
        // Waiting until no request is queued lets the version check finish before the label is
        // read.
        idleUntil(() -> inFlight() == 0);
        // The label keeps the plain installed version name, with no newer-version text.
        assertEquals("1.0", text(a, R.id.tv_version));
        a.findViewById(R.id.rl_version).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void feedbackIsSubmittedAndKeptByTheServer() {
        YourSuggestionActivity a = open(settings, R.id.rl_feedback, YourSuggestionActivity.class);
        // Quotes and Chinese text check that the suggestion reaches the server unchanged.
        type(a, R.id.et_suggest, "希望增加\"视频\"聊天功能");
        a.findViewById(R.id.btn_nav_right).performClick();
        assertEquals("提交成功", waitForToast());
        assertTrue(a.isFinishing());
        // The server's feedback list prints in brackets, so this means exactly one entry with the
        // typed text.
        assertEquals("[希望增加\"视频\"聊天功能]", server.feedback().toString());
    }

    @Test
    public void feedbackRefusesEmptyCountsDownAndCutsAt140() {
        YourSuggestionActivity a = open(settings, R.id.rl_feedback, YourSuggestionActivity.class);
        View submit = a.findViewById(R.id.btn_nav_right);
        submit.performClick();
        assertEquals("请填写您的意见！", ShadowToast.getTextOfLatestToast());
        // Typing and then clearing checks that an empty field is refused after an edit as well as
        // before any.
        type(a, R.id.et_suggest, "x");
        type(a, R.id.et_suggest, "");
        ShadowToast.reset();
        submit.performClick();
        assertEquals("请填写您的意见！", ShadowToast.getTextOfLatestToast());
        // No loading dialog appears, so the empty suggestion never becomes a request.
        assertNull(ShadowDialog.getLatestDialog());

        type(a, R.id.et_suggest, "0123456789012345678901234");
        // The counter shows the characters left: 140 - 25 = 115.
        assertEquals("115", text(a, R.id.tv_num));
        StringBuilder longText = new StringBuilder();
        // Builds a 150-character text, ten more than the field accepts.
        for (int i = 0; i < 15; i++) {
            longText.append("0123456789");
        }
        type(a, R.id.et_suggest, longText.toString());
        // The field keeps only the first 140 characters, so the counter reaches 0.
        assertEquals(longText.substring(0, 140), text(a, R.id.et_suggest));
        assertEquals("0", text(a, R.id.tv_num));
    }

    @Test
    public void logoutClearsTheUserClosesRegisteredScreensAndTheLauncherStays() {
        // MainActivity is built before settings so the test can show logout finishes it too.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();  // opened from 我的
        settings.findViewById(R.id.btn_exit).performClick();
        // Logout empties both the stored user id and the completed flag.
        assertEquals("", AppPreferences.getInstance().getUserId());
        assertEquals("", AppPreferences.getInstance().getCompleted());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());

        // With no stored user, the launcher starts no other screen and stays open.
        Activity launcher = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertFalse(launcher.isFinishing());
    }
}
