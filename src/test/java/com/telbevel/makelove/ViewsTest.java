/*
 * Exercises the app's custom views and a few helpers under Robolectric, building each view from an
 * attribute set as layout inflation would and driving it with single touch events. touch
 * dispatches one MotionEvent and then drains the main looper, so that posted work runs before the
 * next assertion. drawOn renders a laid-out view into a bitmap canvas and returns the legacy
 * canvas shadow, whose recorded text the drawing tests read. pullAndLoad is shared by both list
 * views' tests; it leaves the refresh and load counters at one each and returns the header. A new
 * plain Activity hosts each test's views.
 */
package com.telbevel.makelove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telbevel.makelove.common.CYTextView;
import com.telbevel.makelove.common.CommonUtils;
import com.telbevel.makelove.common.DisplayUtils;
import com.telbevel.makelove.common.ViewPagerAdapter;
import com.telbevel.makelove.view.AcAutoListView;
import com.telbevel.makelove.view.AutoListView;
import com.telbevel.makelove.view.SideBar;
import com.telbevel.makelove.view.SlideSelectView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPaint;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The custom views, each made with the attributes a layout gives its two-argument constructor. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private Activity activity;

    @Before
    public void openActivity() {
        // A plain Activity, used only as the context and as the host for content views.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void autoListViewPullsToRefreshAndLoadsMore() {
        AutoListView list = new AutoListView(activity, Robolectric.buildAttributeSet().build());
        // calls[0] counts refreshes and calls[1] counts loads, so the lambdas can update them.
        int[] calls = new int[2];
        list.setOnRefreshListener(() -> calls[0]++);
        list.setOnLoadListener(() -> calls[1]++);
        list.setLoadEnable(true);
        // setResultSize(10) runs before the upward scroll: a full page of 10 is what lets the
        // footer load.
        View header = pullAndLoad(list, calls, () -> list.setResultSize(10));
        list.refreshComplete();
        assertEquals("下拉刷新", ((TextView) header.findViewById(R.id.tip)).getText().toString());
        assertTrue(((TextView) header.findViewById(R.id.lastUpdate)).getText().toString().startsWith("最近更新："));
        // After refreshComplete the header's top padding returns to minus its measured height,
        // which hides it above the list.
        assertEquals(-header.getMeasuredHeight(), header.getPaddingTop());

        // Scrolled past the first row, a sideways swipe still tells the row it crossed.
        List<Integer> slid = new ArrayList<>();
        list.setOnRightSlideListener(slid::add);
        // A horizontal move from x 50 to x 300 at one y; the listener receives the position under
        // that point.
        touch(list, MotionEvent.ACTION_DOWN, 50, 100);
        touch(list, MotionEvent.ACTION_UP, 300, 100);
        assertEquals(Arrays.asList(list.pointToPosition(50, 100)), slid);
    }

    @Test
    public void acAutoListViewTakesRightWidthFromAttributeAndPullsAndLoads() {
        AcAutoListView list = new AcAutoListView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.swipe_rightViewWidth, "120px").build());
        assertEquals(120, list.getRightViewWidth());
        int[] calls = new int[2];
        list.setOnRefreshListener(() -> calls[0]++);
        list.setOnLoadListener(() -> calls[1]++);
        list.setLoadEnable(true);
        pullAndLoad(list, calls, () -> list.setResultSize(10));
        // The next full page lets the footer load again.
        list.setResultSize(10);
        // With another full page set, an idle scroll state at the bottom triggers the load a
        // second time.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(2, calls[1]);
    }

    @Test
    public void acAutoListViewOpensARowSwipedLeftOnReleaseAndBearsTouchesOffTheRows() {
        AcAutoListView list = new AcAutoListView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.swipe_rightViewWidth, "120px").build());
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Collections.nCopies(3, "row")));
        activity.setContentView(list);
        idle();
        touch(list, MotionEvent.ACTION_CANCEL, 100, 10);
        View row = list.getChildAt(1);
        // The vertical midpoint of the second child row, so that the swipe lands inside that row.
        int y = (row.getTop() + row.getBottom()) / 2;
        touch(list, MotionEvent.ACTION_DOWN, 250, y);
        // A leftward drag of 150 px is more than the 120 px right width; after release and a
        // second of animation, the row rests scrolled by exactly that width.
        touch(list, MotionEvent.ACTION_MOVE, 100, y);
        touch(list, MotionEvent.ACTION_UP, 100, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(120, row.getScrollX());
        // A tap near the bottom edge, below the three rows; no assertion follows, so the test only
        // requires that the list handles it without an error.
        touch(list, MotionEvent.ACTION_DOWN, 100, list.getHeight() - 5);
        touch(list, MotionEvent.ACTION_UP, 100, list.getHeight() - 5);
    }

    /** Pulls the header past its height and lets go, then scrolls a full page up to its footer. */
    private View pullAndLoad(ListView list, int[] calls, Runnable fullPage) {
        // Ten rows, enough that the list must scroll to reach its footer.
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Collections.nCopies(10, "row")));
        activity.setContentView(list);
        idle();
        // The view adds its own footer, and its header is child 0.
        assertEquals(1, list.getFooterViewsCount());
        View header = list.getChildAt(0);
        TextView tip = header.findViewById(R.id.tip);
        View arrow = header.findViewById(R.id.arrow);
        // A pull let go short of the threshold hides the header and refreshes nothing.
        int hidden = header.getPaddingTop();
        touch(list, MotionEvent.ACTION_DOWN, 100, 50);
        // A 40 px pull stays short of the refresh threshold.
        touch(list, MotionEvent.ACTION_MOVE, 100, 90);
        touch(list, MotionEvent.ACTION_UP, 100, 90);
        assertEquals(Arrays.asList(0, hidden), Arrays.asList(calls[0], header.getPaddingTop()));
        touch(list, MotionEvent.ACTION_DOWN, 100, 50);
        touch(list, MotionEvent.ACTION_MOVE, 100, 90);
        assertEquals("下拉刷新", tip.getText().toString());
        // The current arrow animation is kept so that a different one can be detected once the
        // pull passes the threshold.
        Animation pulling = arrow.getAnimation();
        // Moves in 20 px steps up to y 300 carry the pull well past the header's height.
        for (int y = 110; y <= 300; y += 20) {
            touch(list, MotionEvent.ACTION_MOVE, 100, y);
        }
        assertEquals("松开刷新", tip.getText().toString());
        assertNotSame(pulling, arrow.getAnimation());
        // A positive top padding means the header has been pulled fully into view and further.
        assertTrue(header.getPaddingTop() > 0);
        touch(list, MotionEvent.ACTION_UP, 100, 300);
        assertEquals(1, calls[0]);
        assertEquals(View.VISIBLE, header.findViewById(R.id.refreshing).getVisibility());
        assertEquals(View.GONE, arrow.getVisibility());

        fullPage.run();
        // A drag from y 300 up to y 0 scrolls the list to its end, where the footer loads.
        for (int y = 300; y >= 0; y -= 20) {
            touch(list, y == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y);
        }
        touch(list, MotionEvent.ACTION_UP, 100, 0);
        // The last visible position is the final item, which is the footer.
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        assertEquals(Arrays.asList(1, 1), Arrays.asList(calls[0], calls[1]));
        return header;
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dipToPxScalesByTheDensity() {
        // xhdpi has a density of 2, so 10 dip becomes 20 px.
        assertEquals(20, DisplayUtils.dipToPx(activity, 10));
    }

    @Test
    public void copyFileKeepsAnExistingTargetUnlessToldToOverwrite() throws Exception {
        File from = new File(activity.getCacheDir(), "from");
        File to = new File(activity.getCacheDir(), "to");
        Files.write(from.toPath(), "new".getBytes());
        Files.write(to.toPath(), "old".getBytes());
        // With overwrite set to false the existing target keeps "old"; with true it is replaced.
        CommonUtils.copyFile(from, to, false);
        assertEquals("old", new String(Files.readAllBytes(to.toPath())));
        CommonUtils.copyFile(from, to, true);
        assertEquals("new", new String(Files.readAllBytes(to.toPath())));
    }

    @Test
    public void sideBarTouchTellsLetterAndLiftHidesPopup() {
        SideBar bar = new SideBar(activity, Robolectric.buildAttributeSet().build());
        TextView popup = new TextView(activity);
        FrameLayout root = new FrameLayout(activity);
        // A 60 by 600 px bar, the height that the letter arithmetic below relies on.
        root.addView(bar, new FrameLayout.LayoutParams(60, 600));
        root.addView(popup);
        activity.setContentView(root);
        List<String> told = new ArrayList<>();
        bar.setTextView(popup);
        bar.setOnTouchingLetterChangedListener(told::add);
        idle();
        drawOn(bar);
        // 600 px: a 50 px margin, then 27 letters over 500 px; y 200 is 150 px in, letter 8.
        touch(bar, MotionEvent.ACTION_DOWN, 30, 200);
        // A 5 px move stays on the same letter, so no second callback is made for it.
        touch(bar, MotionEvent.ACTION_MOVE, 30, 205);
        // y 70 is 20 px past the margin, which the same division puts at letter index 1, reported
        // as "A".
        touch(bar, MotionEvent.ACTION_MOVE, 30, 70);
        assertEquals(Arrays.asList("H", "A"), told);
        assertEquals(Arrays.asList("A", View.VISIBLE), Arrays.asList(popup.getText().toString(), popup.getVisibility()));
        touch(bar, MotionEvent.ACTION_UP, 30, 70);
        // Lifting the finger sets the popup to INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, popup.getVisibility());
    }

    @Test
    public void slideSelectViewTakesCountAndTextSizeAndSelectsNearestPoint() {
        SlideSelectView slide = new SlideSelectView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ssv_count, "4").addAttribute(R.attr.ssv_textSize, "30").build());
        slide.setString(new String[]{"a", "b", "c", "d"});
        List<Integer> selected = new ArrayList<>();
        slide.setOnSelectListener(selected::add);
        activity.setContentView(slide, new FrameLayout.LayoutParams(320, 120));
        idle();
        ShadowLegacyCanvas drawn = drawOn(slide);
        assertEquals(5, drawn.getTextHistoryCount());
        // The first text draw's paint carries the 30 given by the ssv_textSize attribute.
        assertEquals(30f, drawn.getDrawnTextEvent(0).paint.getTextSize(), 0.001);
        // Points at 40, 120, 200 and 280: the circle dragged from 40 to 185 goes to 200, from there to 155 to 120.
        int[][] drags = {{40, 185}, {200, 155}};
        for (int[] drag : drags) {
            touch(slide, MotionEvent.ACTION_DOWN, drag[0], 60);
            touch(slide, MotionEvent.ACTION_MOVE, drag[1], 60);
            touch(slide, MotionEvent.ACTION_UP, drag[1], 60);
        }
        // Each release reports the index of the point the circle settles on: 2, then 1.
        assertEquals(Arrays.asList(2, 1), selected);
    }

    /** Legacy graphics measures text at one pixel a character but gives getTextWidths zeros. */
    @Implements(Paint.class)
    public static class OnePixelWidths extends ShadowPaint {
        @Implementation
        protected int getTextWidths(String text, float[] widths) {
            // Every character gets a width of 1 px, so a 5 px line holds exactly five characters.
            Arrays.fill(widths, 0, text.length(), 1f);
            return text.length();
        }
    }

    @Test
    @Config(shadows = OnePixelWidths.class)
    public void cyTextViewWrapsByWidthAndNewlineCapsLinesAndMeasuresHeight() {
        // 5 px wide is 5 characters; a line is the 4 px spacing high (legacy font metrics are zero).
        assertEquals(Arrays.asList("abcde", "fghij", "xy"), lines("abcdefghij\nxy", 0, 3 * 4 + 2));
        // With at most two lines, the height covers two lines plus 2, and the second kept line is
        // cut and ends with an ellipsis.
        assertEquals(Arrays.asList("abcde", "fghi..."), lines("abcdefghij\nxy", 2, 2 * 4 + 2));
    }

    private List<String> lines(String text, int maxLines, int height) {
        CYTextView view = new CYTextView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.cy_text, text)
                .addAttribute(R.attr.cy_lineSpacing, "4px").addAttribute(R.attr.cy_maxLines, String.valueOf(maxLines))
                .addAttribute(R.attr.cy_textColor, "#ff0000ff").build());
        // An exact width of 5 with an unspecified height makes the view report its own height for
        // the text.
        view.measure(View.MeasureSpec.makeMeasureSpec(5, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(height, view.getMeasuredHeight());
        view.layout(0, 0, 5, height);
        ShadowLegacyCanvas drawn = drawOn(view);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            // Only draws in the attribute's text color count as text lines, which leaves out any
            // other draws.
            if (drawn.getDrawnTextEvent(i).paint.getColor() == 0xff0000ff) {
                lines.add(drawn.getDrawnTextEvent(i).text);
            }
        }
        return lines;
    }

    @Test
    public void viewPagerAdapterAddsAndRemovesPagesAndPostsMessageOne() {
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Four identical guide pages; the clicks below find their buttons by id.
            pages.add(LayoutInflater.from(activity).inflate(R.layout.activity_guide, null));
        }
        List<Integer> messages = new ArrayList<>();
        ViewPager pager = new ViewPager(activity);
        // Gives the pager an id of its own before it is attached.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        pager.setAdapter(new ViewPagerAdapter(pages, new Handler(Looper.getMainLooper(), m -> messages.add(m.what))));
        for (int page = 0; page < 4; page++) {
            pager.setCurrentItem(page, false);
            idle();
            // Each page the pager moves to is attached to the pager.
            assertSame(pager, pages.get(page).getParent());
            // The last page is clicked on a different view from the first three; every click must
            // post a message whose what is 1.
            pages.get(page).findViewById(page == 3 ? R.id.img_pager_four : R.id.bt_main).performClick();
        }
        idle();
        assertEquals(Arrays.asList(1, 1, 1, 1), messages);
        // With ViewPager's default offscreen limit of 1, page 1 is destroyed and detached while
        // page 3 is current.
        assertNull(pages.get(1).getParent());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View view, int action, float x, float y) {
        // downTime 0, eventTime now and metaState 0, with the action and position given.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once dispatch has returned.
        event.recycle();
        // Draining the looper after each event lets animations and posted callbacks run in order.
        idle();
    }

    static ShadowLegacyCanvas drawOn(View view) {
        // The bitmap takes the view's laid-out size, so the view must have been laid out;
        // createBitmap rejects a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // The canvas shadow records each draw call, which the tests read back as text history.
        return Shadow.extract(canvas);
    }
}
