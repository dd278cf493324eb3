/*
 * Tests the main screen's four tabs and the detail screen, for several logged-in users, against
 * the server's profiles and invitation records. login() saves a user, marks the profile complete
 * and builds MainActivity, keeping its controller so a test can pause, stop, restart or destroy
 * it. list() switches to a tab and returns that tab's list; adapter() unwraps the header wrapper
 * around it, row() builds a row from adapter data, and clickRow() clicks one row and returns the
 * intent it started. loadMore() and pullToRefresh() scroll and drag the list the way a user would.
 * The @Before method resets two static values that would otherwise carry over between tests.
 */
package com.telbevel.makelove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.telbevel.makelove.bean.Person;
import com.telbevel.makelove.common.AppFlags;
import com.telbevel.makelove.common.AppPreferences;
import com.telbevel.makelove.oppositesex.BaseListAdapter;
import com.telbevel.makelove.setting.WebActivity;
import com.telbevel.makelove.view.AutoListView;
import com.telbevel.makelove.view.SpaceImageDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Year;
import java.util.Map;

/** The tabs 缘分, 邀请我, 我邀请 and the detail screen. */
public class TabsJobsTest extends JobTestBase {
    /**
     * Ages shown in rows are this year minus the birth year, unless networkDate supplies another
     * year.
     */
    private static final int YEAR = Year.now().getValue();
    /**
     * Set by each login(); tests use it to move MainActivity through its lifecycle.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void resetStatics() {
        // Static values live on across tests in the same process, so each test starts from an
        // empty network date and no request sent.
        AppPreferences.networkDate = "";
        AppFlags.requestSent = false;
    }

    // ---- 缘分 ----------------------------------------------------------------------------

    @Test
    public void yuanfenListsFirstPageAndRowOpensDetail() {
        MainActivity main = login("13900000002", "10014");
        FragmentTabHost host = main.findViewById(R.id.tabhost);
        for (String tag : new String[] {"缘分", "邀请我", "我邀请", "我的"}) {
            // getSpecByTag returns null for a missing tab, so each of the four tags must exist.
            assertNotNull(tag, shadowOf(host).getSpecByTag(tag));
        }
        assertEquals("缘分", host.getCurrentTabTag());
        AutoListView list = list(main, "缘分");
        // The first page holds ten rows.
        idleUntil(() -> adapter(list).getCount() == 10);
        View row = row(list, 0);
        assertEquals("ID :10001", text(row, R.id.tv_id));
        assertEquals("昵称 :小雨", text(row, R.id.tv_nickname));
        assertEquals("北京市 朝阳区", text(row, R.id.tv_address));
        assertEquals(" | 本科", text(row, R.id.tv_education));
        // Age here is the current year minus 1992.
        assertEquals(" | " + (YEAR - 1992) + "岁", text(row, R.id.tv_birthday));
        assertEquals("期望对方 :真诚、有责任心", text(row, R.id.tv_request));
        assertEquals("补充介绍 :我是小雨，教师，喜欢读书、旅行。", text(row, R.id.tv_intro));
        assertEquals("ID :10010", text(row(list, 9), R.id.tv_id));

        // Row 1 is clicked, so the detail gets the second row's user id.
        Intent detail = clickRow(main, list, 1);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("yuanfen", detail.getStringExtra("from"));
        assertEquals("10002", detail.getStringExtra("tarId"));
        assertFalse(detail.getBooleanExtra("hasSendRequestPhone", true));
    }

    @Test
    public void yuanfenLoadMoreAppendsNextPageAndRefreshStartsAgain() {
        MainActivity main = login("13900000002", "10014");
        AutoListView list = list(main, "缘分");
        idleUntil(() -> adapter(list).getCount() == 10);
        loadMore(list);
        // The second page adds two rows, giving twelve.
        idleUntil(() -> adapter(list).getCount() == 12);
        assertEquals("ID :10001", text(row(list, 0), R.id.tv_id));
        assertEquals("ID :10012", text(row(list, 11), R.id.tv_id));
        pullToRefresh(list);
        // Refresh replaces the list with the first page again.
        idleUntil(() -> adapter(list).getCount() == 10);
        assertEquals("ID :10001", text(row(list, 0), R.id.tv_id));
        // the page count started again: the next load asks for page 2, not 3
        loadMore(list);
        // Twelve rather than more shows page 2 was asked for again.
        idleUntil(() -> adapter(list).getCount() == 12);
    }

    @Test
    public void sendButtonSendsOnceAndRowStaysSent() {
        MainActivity main = login("13900000002", "10014");
        AutoListView list = list(main, "缘分");
        idleUntil(() -> adapter(list).getCount() == 10);
        View row = row(list, 0);
        row.findViewById(R.id.btn_send).performClick();
        assertEquals("发送成功", waitForToast());
        // The server stores the new invitation with status "0".
        assertEquals("0", server.invitation("10014", "10001"));
        assertEquals(View.GONE, row.findViewById(R.id.btn_send).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_sended).getVisibility());
        // A row built again from the adapter still shows sent, so the sent state is kept in the
        // row data, not only in the clicked view.
        View again = row(list, 0);
        assertEquals(View.GONE, again.findViewById(R.id.btn_send).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_sended).getVisibility());
        // The next row keeps its send button.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.btn_send).getVisibility());
        Intent open = clickRow(main, list, 0);
        // The detail intent carries the sent state, which hides the ask-for-phone button.
        assertTrue(open.getBooleanExtra("hasSendRequestPhone", false));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        assertEquals(View.GONE, detail.findViewById(R.id.btn_apply_phone).getVisibility());
    }

    @Test
    public void bannerShowsAndOpensWebOrHides() {
        MainActivity main = login("13900000002", "10014");
        // The banner sits in the tab's root view, outside the list itself.
        View banner = list(main, "缘分").getRootView().findViewById(R.id.iv_msg);
        idleUntil(() -> {
            banner.performClick(); // does nothing until the banner has come
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("伉俪婚恋活动", web.getStringExtra("title"));
        // The expected url swaps the "android/" part of the server url for the banner page path.
        assertEquals(server.url().replace("android/", "files/banner.html"), web.getStringExtra("url"));
        assertEquals(View.VISIBLE, banner.getVisibility());

        // With ifshow set to "0", a fresh login hides the banner once its data arrives.
        stubBanner().put("ifshow", "0");
        View hidden = list(login("13900000002", "10014"), "缘分").getRootView().findViewById(R.id.iv_msg);
        idleUntil(() -> hidden.getVisibility() == View.GONE);
    }

    @Test
    public void unknownCallerGoesToLoginAndIncompleteToProfile() {
        // A user the server does not know is sent to LoginRegisterActivity with from "register"
        // and the stored user id is emptied.
        MainActivity main = login("13900000099", "99999");
        Intent next = waitForStarted(main);
        assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("register", next.getStringExtra("from"));
        assertEquals("", AppPreferences.getInstance().getUserId());
        assertTrue(main.isFinishing());

        main = login("13700000088", "10016");
        // A known user with an incomplete profile is sent to OrganizingDataActivity with a toast.
        next = waitForStarted(main);
        assertEquals(OrganizingDataActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("请先完善个人资料", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        // A refresh answered so ends all the same: the header hides again.
        for (String tab : new String[] {"缘分", "邀请我", "我邀请"}) {
            AutoListView list = list(main, tab);
            pullToRefresh(list);
            View refreshing = list.findViewById(R.id.refreshing);
            // The refreshing header is shown right after the drag is released.
            assertEquals(View.VISIBLE, refreshing.getVisibility());
            idleUntil(() -> refreshing.getVisibility() == View.GONE);
        }
    }

    @Test
    public void ageUsesYearOfCachedIdWhenSet() {
        // networkDate's year is used for ages instead of the current year: 2040 - 1992 = 48 for
        // the first row.
        AppPreferences.networkDate = "2040-01-01";
        MainActivity main = login("13900000002", "10014");
        AutoListView yuanfen = list(main, "缘分");
        idleUntil(() -> adapter(yuanfen).getCount() == 10);
        assertEquals(" | " + (2040 - 1992) + "岁", text(row(yuanfen, 0), R.id.tv_birthday));
        AutoListView received = list(main, "邀请我");
        idleUntil(() -> adapter(received).getCount() == 2);
        assertEquals(" | " + (2040 - 1995) + "岁", text(row(received, 0), R.id.tv_birthday));
        AutoListView sent = list(main, "我邀请");
        idleUntil(() -> adapter(sent).getCount() == 2);
        assertEquals(" | " + (2040 - 1991) + "岁", text(row(sent, 0), R.id.tv_birthday));
    }

    // ---- 邀请我 ---------------------------------------------------------------------------

    @Test
    public void receivedListsStatusAndRefuseAnswersPending() {
        MainActivity main = login("13900000002", "10014");
        AutoListView list = list(main, "邀请我");
        // This user has two received invitations.
        idleUntil(() -> adapter(list).getCount() == 2);
        assertEquals("ID :10005", text(row(list, 0), R.id.tv_id));
        // Status text depends on the invitation: already agreed for the first row, still to handle
        // for the second.
        assertEquals("已同意", text(row(list, 0), R.id.tv_status));
        assertEquals("ID :10002", text(row(list, 1), R.id.tv_id));
        assertEquals("去处理", text(row(list, 1), R.id.tv_status));
        assertEquals(" | " + (YEAR - 1990) + "岁", text(row(list, 1), R.id.tv_birthday));

        Intent agreed = clickRow(main, list, 0);
        // The row's status goes along as an extra; status "1" hides the answer buttons on the
        // detail.
        assertEquals("1", agreed.getStringExtra("status"));
        DetailActivity done = Robolectric.buildActivity(DetailActivity.class, agreed).setup().get();
        assertEquals(View.GONE, done.findViewById(R.id.ll_btn).getVisibility());

        Intent pending = clickRow(main, list, 1);
        assertEquals(DetailActivity.class.getName(), pending.getComponent().getClassName());
        assertEquals("yaoqingwo", pending.getStringExtra("from"));
        assertEquals("10002", pending.getStringExtra("tarId"));
        assertEquals("0", pending.getStringExtra("status"));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, pending).setup().get();
        // A pending invitation shows the answer buttons and hides the ask-for-phone button.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_btn).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_apply_phone).getVisibility());
        detail.findViewById(R.id.btn_refuse).performClick();
        idleUntil(detail::isFinishing);
        assertEquals("已拒绝", ShadowToast.getTextOfLatestToast());
        // Refusing stores status "2" for the invitation from 10002 to 10014.
        assertEquals("2", server.invitation("10002", "10014"));
    }

    @Test
    public void acceptAsksFirstThenInviterSeesPhoneAndBothListsChange() {
        MainActivity main = login("13900000002", "10014");
        AutoListView list = list(main, "邀请我");
        idleUntil(() -> adapter(list).getCount() == 2);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, clickRow(main, list, 1)).setup().get();
        // The wait lets the profile load before the accept button is used.
        idleUntil(() -> text(detail.getWindow().getDecorView(), R.id.tv_name).length() > 0);
        detail.findViewById(R.id.btn_accept).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.btn_cancel).performClick();
        assertFalse(ask.isShowing());
        // Cancelling the question leaves the invitation pending.
        assertEquals("0", server.invitation("10002", "10014"));

        detail.findViewById(R.id.btn_accept).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        idleUntil(detail::isFinishing);
        assertEquals("已同意", ShadowToast.getTextOfLatestToast());
        // Agreeing stores status "1".
        assertEquals("1", server.invitation("10002", "10014"));
        pullToRefresh(list);
        // After a pull to refresh the row shows the new status.
        idleUntil(() -> "已同意".equals(text(row(list, 1), R.id.tv_status)));
        assertEquals("ID :10002", text(row(list, 1), R.id.tv_id));

        // The first MainActivity is taken all the way down before the inviter's is built.
        controller.pause().stop().destroy();
        MainActivity inviter = login("13800000002", "10002");
        AutoListView sent = list(inviter, "我邀请");
        idleUntil(() -> adapter(sent).getCount() == 1);
        // The inviter's sent list shows the answer.
        assertEquals("已同意", text(row(sent, 0), R.id.tv_agree));
        DetailActivity seen = Robolectric.buildActivity(DetailActivity.class, clickRow(inviter, sent, 0)).setup().get();
        View phone = seen.findViewById(R.id.tv_phone);
        // Once accepted, the detail shows the invited user's phone number to the inviter.
        idleUntil(() -> "电话：13900000002".equals(((TextView) phone).getText().toString()));
        assertEquals(View.VISIBLE, phone.getVisibility());
    }

    // ---- 我邀请 ---------------------------------------------------------------------------

    @Test
    public void sentListsPendingAndAnsweredAndRowOpensDetailWithoutButtons() {
        MainActivity main = login("13900000002", "10014");
        AutoListView yuanfen = list(main, "缘分");
        idleUntil(() -> adapter(yuanfen).getCount() == 10);
        // Sending an invitation first adds a pending row to the sent list, making three.
        row(yuanfen, 0).findViewById(R.id.btn_send).performClick();
        waitForToast();
        AutoListView list = list(main, "我邀请");
        idleUntil(() -> adapter(list).getCount() == 3);
        View pending = row(list, 0);
        assertEquals("ID :10001", text(pending, R.id.tv_id));
        // A pending row shows its not-handled label and hides the answer label.
        assertEquals(View.VISIBLE, pending.findViewById(R.id.tv_not_handle).getVisibility());
        assertEquals(View.GONE, pending.findViewById(R.id.tv_agree).getVisibility());
        View refused = row(list, 1);
        assertEquals("ID :10006", text(refused, R.id.tv_id));
        assertEquals("已拒绝", text(refused, R.id.tv_agree));
        assertEquals(View.VISIBLE, refused.findViewById(R.id.tv_agree).getVisibility());
        assertEquals(View.GONE, refused.findViewById(R.id.tv_not_handle).getVisibility());
        assertEquals("已同意", text(row(list, 2), R.id.tv_agree));
        // Age of the third row is the current year minus 1994.
        assertEquals(" | " + (YEAR - 1994) + "岁", text(row(list, 2), R.id.tv_birthday));

        Intent open = clickRow(main, list, 2);
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("woyaoqing", open.getStringExtra("from"));
        assertEquals("10003", open.getStringExtra("tarId"));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        // A detail opened from the sent list shows neither the answer buttons nor the
        // ask-for-phone button.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_btn).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_apply_phone).getVisibility());
    }

    // ---- Detail ---------------------------------------------------------------------------

    @Test
    public void detailFillsProfileAndHeadOpensPicture() {
        // The detail is built directly, without MainActivity, so only the stored user is needed.
        AppPreferences.getInstance().saveUser("13900000002", "10014");
        DetailActivity detail = detail("yuanfen", "10001");
        View root = detail.getWindow().getDecorView();
        idleUntil(() -> text(root, R.id.tv_name).length() > 0);
        assertEquals("小雨", text(root, R.id.tv_name));
        assertEquals("ID:10001", text(root, R.id.tv_id));
        assertEquals("生日：1992-05-12", text(root, R.id.tv_birthday));
        assertEquals("性别：女", text(root, R.id.tv_sex));
        assertEquals("学历：本科", text(root, R.id.tv_edu));
        assertEquals("身高：163", text(root, R.id.tv_height));
        assertEquals("备选省份：河北", text(root, R.id.tv_province));
        assertEquals("职业：教师", text(root, R.id.tv_job));
        assertEquals("收入：5000-8000", text(root, R.id.tv_income));
        assertEquals("婚姻状况：未婚", text(root, R.id.tv_marriage));
        assertEquals("现居住地：北京市 朝阳区", text(root, R.id.tv_live));
        assertEquals("读书、旅行", text(root, R.id.tv_hobby));
        assertEquals("温柔", text(root, R.id.tv_character));
        assertEquals("我是小雨，教师，喜欢读书、旅行。", text(root, R.id.tv_intro));
        assertEquals("真诚、有责任心", text(root, R.id.tv_expect));
        assertEquals(View.GONE, root.findViewById(R.id.tv_phone).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_apply_phone).getVisibility());
        // For an invitation not yet sent, the phone is hidden, asking for it is offered, and there
        // are no answer buttons.
        assertEquals(View.GONE, root.findViewById(R.id.ll_btn).getVisibility());

        String photo = server.user("10001").get("photo");
        SimpleDraweeView head = detail.findViewById(R.id.iv_head);
        // isSameImageRequest compares the head view's image request with one built from the user's
        // photo url.
        assertTrue(((PipelineDraweeController) head.getController())
                .isSameImageRequest(Fresco.newDraweeControllerBuilder().setUri(photo).build()));
        head.performClick();
        Intent big = shadowOf(detail).getNextStartedActivity();
        assertEquals(SpaceImageDetailActivity.class.getName(), big.getComponent().getClassName());
        // Clicking the head opens the large picture screen with the same photo url.
        assertEquals(photo, big.getStringExtra("url"));
    }

    @Test
    public void phoneRowHiddenWhenRefusedOrPendingAndMissingFromShowsToast() {
        AppPreferences.getInstance().saveUser("13900000002", "10014");
        // For a refused invitation, the phone row stays hidden.
        View refused = detail("woyaoqing", "10006").findViewById(R.id.tv_phone);
        idleUntil(() -> refused.getVisibility() == View.GONE);
        // Switching to the inviter's account checks a pending invitation, which also keeps the
        // phone hidden.
        AppPreferences.getInstance().saveUser("13800000002", "10002");
        View pending = detail("woyaoqing", "10014").findViewById(R.id.tv_phone);
        idleUntil(() -> pending.getVisibility() == View.GONE);

        // Without the from extra, a toast names the missing value, yet the profile still loads.
        DetailActivity none = detail(null, "10001");
        assertEquals("DetailActivity mFrom cannot be null", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> text(none.getWindow().getDecorView(), R.id.tv_name).length() > 0);
    }

    @Test
    public void askPhoneSendsOnceAndYuanfenReloadsWhenShownAgain() {
        MainActivity main = login("13900000002", "10014");
        AutoListView list = list(main, "缘分");
        idleUntil(() -> adapter(list).getCount() == 10);
        // Loading twelve rows first makes the later reload back to ten visible.
        loadMore(list);
        idleUntil(() -> adapter(list).getCount() == 12);
        Intent open = clickRow(main, list, 0);
        // MainActivity is paused and stopped, as when the detail is opened over it.
        controller.pause().stop();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        TextView ask = detail.findViewById(R.id.btn_apply_phone);
        ask.performClick();
        idleUntil(() -> "已求电话".equals(ask.getText().toString()));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // Asking for the phone stores an invitation with status "0".
        assertEquals("0", server.invitation("10014", "10001"));
        Dialog last = ShadowDialog.getLatestDialog();
        int toasts = ShadowToast.shownToastCount();
        ask.performClick();
        // A second tap shows no new dialog and no new toast.
        assertSame(last, ShadowDialog.getLatestDialog());
        assertEquals(toasts, ShadowToast.shownToastCount());

        controller.restart().resume();
        // Restarting MainActivity reloads the list to the first page, and the request flag is back
        // to false.
        idleUntil(() -> adapter(list).getCount() == 10);
        assertFalse(AppFlags.requestSent);
    }

    // ---- helpers --------------------------------------------------------------------------

    private MainActivity login(String phone, String userId) {
        // Every call replaces controller, so later lifecycle calls act on the newest MainActivity.
        AppPreferences.getInstance().saveUser(phone, userId);
        AppPreferences.getInstance().markCompleted();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static DetailActivity detail(String from, String tarId) {
        // tarId is always set, while from is added only when given, so null tests a missing extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("tarId", tarId);
        if (from != null) {
            intent.putExtra("from", from);
        }
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    /** Switches to the tab and returns its list. */
    private static AutoListView list(MainActivity main, String tab) {
        FragmentTabHost host = main.findViewById(R.id.tabhost);
        // Idling the main looper lets the tab's fragment transaction run before the fragment is
        // looked up by the tab's tag.
        host.setCurrentTabByTag(tab);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tab, host.getCurrentTabTag());
        return main.getSupportFragmentManager().findFragmentByTag(tab).getView().findViewById(R.id.listView);
    }

    @SuppressWarnings("unchecked")
    private static BaseListAdapter<Person> adapter(ListView list) {
        // AutoListView wraps its adapter with header and footer views, so the data adapter is
        // unwrapped here.
        return (BaseListAdapter<Person>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static View row(ListView list, int index) {
        // A null convertView makes the adapter build a new row each call, so it reflects the
        // current data rather than a view on screen.
        return adapter(list).getView(index, null, list);
    }

    private static Intent clickRow(MainActivity main, ListView list, int index) {
        // Position and id are index + 1 because the list's header view takes position 0.
        list.performItemClick(row(list, index), index + 1, index + 1);
        return shadowOf(main).getNextStartedActivity();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Scrolls the footer into view and lets the list come to rest, as a fling to the end does. */
    private static void loadMore(AutoListView list) {
        // Twenty scrolls of 700 pixels carry the list past its footer before the idle state is
        // reported.
        scroll(list, 700);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static void scroll(ListView list, int by) {
        // The list is measured and laid out at 480 by 800 so scrolling has a real size to work on.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < 20; i++) {
            list.scrollListBy(by);
        }
    }

    /** Drags down from the top of the list past the release threshold and lets go. */
    private static void pullToRefresh(AutoListView list) {
        // The list is first scrolled back to the top so the drag starts a pull rather than a
        // scroll.
        scroll(list, -700);
        long t = SystemClock.uptimeMillis();
        // Down at y 10, then fifteen moves from y 30 to 310 in steps of 20, then up at 310: a
        // 300-pixel drag, each event timed later than the last.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 310; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 310, 0));
    }

    /** The stand-in's banner record (it has no setter): lets a test answer ifshow 0. */
    @SuppressWarnings("unchecked")
    private Map<String, String> stubBanner() {
        try {
            // Reads the server's private banner field by reflection; any failure becomes an
            // AssertionError.
            Field f = server.getClass().getDeclaredField("banner");
            f.setAccessible(true);
            return (Map<String, String>) f.get(server);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
