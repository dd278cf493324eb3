/*
 * Drives single app screens through Robolectric and checks their views, their shadow state and the
 * files they write: the guide, a web page with a network check, the picture cropper and the Tuya
 * painting screen. webView() opens WebViewActivity with the url and title extras the two web tests
 * check. The cropper and Tuya tests both start from picture(), which passes a cache-dir file and a
 * 300 by 200 size to image(). Their saved output is then checked with assertPng. shown() returns
 * the bitmap an ImageView displays, whose ShadowLegacyBitmap records how that bitmap was made.
 */
package com.telbevel.makelove;

import static com.telbevel.makelove.ViewsTest.drawOn;
import static com.telbevel.makelove.ViewsTest.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.telbevel.makelove.tuyaimage.TuyaActivity;
import com.telbevel.makelove.view.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class ScreensTest extends JobTestBase {

    @Test
    public void guideShowsItsLayout() {
        // setup() takes the activity through create, start and resume and makes it visible, so
        // layout and visibility checks see the screen as displayed.
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // isShown() is true only if the view and every ancestor are visible and attached, so this
        // proves the fourth pager page is part of the displayed hierarchy.
        assertTrue(guide.findViewById(R.id.img_pager_four).isShown());
        assertEquals("立即体验", ((TextView) guide.findViewById(R.id.bt_main)).getText().toString());
    }

    @Test
    public void webViewLoadsItsUrlWithTitle() {
        Activity web = webView();
        // The shadow records each loadUrl call, so this shows the activity loads the url extra
        // exactly as given.
        assertEquals(server.url() + "x", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("帮助", ((TextView) web.findViewById(R.id.title)).getText().toString());
        // Robolectric's connectivity manager reports an active network unless a test clears it, so
        // the failure panel stays hidden here.
        assertEquals(View.GONE, web.findViewById(R.id.netFailed).getVisibility());
    }

    @Test
    public void webViewWithoutNetworkShowsFailedPanelAndReloadsOnceBack() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info makes the screen see no network when it is created.
        shadowOf(manager).setActiveNetworkInfo(null);
        Activity web = webView();
        View failed = web.findViewById(R.id.netFailed);
        ShadowWebView webView = shadowOf((WebView) web.findViewById(R.id.webView));
        assertEquals(View.VISIBLE, failed.getVisibility());
        web.findViewById(R.id.btnReLoad).performClick();
        // Both values go into one list so a failure reports them together: with still no network,
        // the panel stays visible and reload() has not been called.
        assertEquals(Arrays.asList(View.VISIBLE, 0), Arrays.asList(failed.getVisibility(), webView.getReloadInvocations()));

        // The arguments are detailed state, network type, subtype 0, available true and state,
        // giving a connected wifi network.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        web.findViewById(R.id.btnReLoad).performClick();
        // With a network, the same click hides the panel and calls reload() exactly once.
        assertEquals(Arrays.asList(View.GONE, 1), Arrays.asList(failed.getVisibility(), webView.getReloadInvocations()));
    }

    private Activity webView() {
        return Robolectric.buildActivity(WebViewActivity.class, new Intent()
                .putExtra("url", server.url() + "x").putExtra("title", "帮助")).setup().get();
    }

    @Test
    public void cropperRotatesCropsTheFrameOverTheFileAndRefusesAFrameWithNoSize() throws Exception {
        // The file length is kept to prove later that a refused crop leaves the file unwritten.
        File file = picture();
        long length = file.length();
        CropperActivity cropper = Robolectric.buildActivity(CropperActivity.class,
                new Intent().putExtra("path", file.getPath())).setup().get();
        CropImageView view = cropper.findViewById(R.id.CropImageView);
        // A height of 0 gives the crop frame no size; requestLayout plus idling the main looper
        // runs the layout pass before the click.
        view.getLayoutParams().height = 0;
        view.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        cropper.findViewById(R.id.Button_crop).performClick();
        assertEquals("裁剪的图片尺寸太小，请重新选图", ShadowToast.getTextOfLatestToast());
        assertEquals(length, file.length());
        assertFalse(cropper.isFinishing());
        // Setting the height back to MATCH_PARENT gives the frame a real size for the rotate and
        // crop steps that follow.
        view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();

        int[] angles = new int[4];
        for (int i = 0; i < 4; i++) {
            cropper.findViewById(R.id.Button_rotate).performClick();
            // A turn by 0° gives back the decoded picture itself, made with no matrix.
            float[] v = new float[9];
            // The shadow's record of the matrix the shown bitmap was made from is copied into a
            // Matrix so its nine values can be read.
            new Matrix(((ShadowLegacyBitmap) Shadow.extract(shown(view))).getCreatedFromMatrix()).getValues(v);
            // For a rotation by θ, MSCALE_X is cos θ and MSKEW_Y is sin θ, so atan2(sin, cos)
            // gives θ back; for 90°, atan2(1, 0) = 90.
            angles[i] = (int) Math.round(Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X])));
        }
        // atan2 returns angles in (-180, 180], so the third turn of 270° reads as -90 and the
        // fourth as 0.
        assertArrayEquals(new int[]{90, 180, -90, 0}, angles);
        // A write that fails (the path is a folder now) keeps the screen open.
        File blocker = new File(file, "x");
        // Deleting the picture and making the folder file/x turns the picture's path into a
        // directory, so the crop cannot write to it.
        assertTrue(file.delete() && blocker.mkdirs());
        cropper.findViewById(R.id.Button_crop).performClick();
        assertFalse(cropper.isFinishing());
        // The child is deleted before its parent because a folder must be empty to be deleted; the
        // picture path is then free for the real crop.
        assertTrue(blocker.delete() && file.delete());

        // The cut comes from the window capture where the frame lies, inside its border.
        float[] edges = view.getEdgeArray();
        // The border width is truncated to an int, as the expected capture offsets and sizes below
        // use whole pixels.
        int border = (int) view.getBorderWidth();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        cropper.findViewById(R.id.Button_crop).performClick();
        Bitmap cut = shown(view);
        ShadowLegacyBitmap from = Shadow.extract(cut);
        // Worked case: view at window x 0, left edge 20, border 3 gives x = 23; edges 20 to 220
        // give width 200 - 2*3 = 194.
        assertEquals(Arrays.asList(at[0] + (int) edges[0] + border, at[1] + (int) edges[1] + border,
                        (int) (edges[2] - edges[0]) - 2 * border, (int) (edges[3] - edges[1]) - 2 * border),
                Arrays.asList(from.getCreatedFromX(), from.getCreatedFromY(), cut.getWidth(), cut.getHeight()));
        // The picture file is rewritten as a PNG of exactly the cut's size.
        assertPng(file, cut.getWidth(), cut.getHeight());
        assertTrue(cropper.isFinishing());
        // A result code of 0 is RESULT_CANCELED, so finishing after the crop sets no OK result.
        assertEquals(0, shadowOf(cropper).getResultCode());
    }

    @Test
    public void tuyaShowsDrawsUndoesSizesBrushAndSavesThePaintedArea() throws Exception {
        File file = picture();
        TuyaActivity tuya = Robolectric.buildActivity(TuyaActivity.class,
                new Intent().putExtra("path", file.getPath())).setup().get();
        ImageView background = tuya.findViewById(R.id.iv_bg);
        idleUntil(() -> background.getDrawable() != null);
        // The background bitmap keeps the picture's 300-pixel width, so it is not scaled down when
        // loaded.
        assertEquals(300, shown(background).getWidth());

        ViewGroup container = tuya.findViewById(R.id.ll);
        // The painting canvas is the container's first child; touch events go straight to it.
        View canvas = container.getChildAt(0);
        touch(canvas, MotionEvent.ACTION_DOWN, 10, 10);
        touch(canvas, MotionEvent.ACTION_MOVE, 90, 100);
        touch(canvas, MotionEvent.ACTION_UP, 90, 100);
        // A down-move-up stroke leaves a Path in what the canvas draws, and the undo button
        // removes it again.
        assertTrue(drawOn(canvas).getDescription().contains("Path"));
        tuya.findViewById(R.id.btn_return).performClick();
        assertFalse(drawOn(canvas).getDescription().contains("Path"));

        // The brush button opens the size panel; the seek bar runs 0..29 for sizes 1..30.
        tuya.findViewById(R.id.nav_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar seekBar = tuya.findViewById(R.id.seekbar);
        TextView label = (TextView) ((ViewGroup) tuya.findViewById(R.id.textLayout)).getChildAt(0);
        assertEquals(29, seekBar.getMax());
        for (int progress : new int[]{0, 29}) {
            seekBar.setProgress(progress);
            assertEquals(String.valueOf(progress + 1), label.getText().toString());
            // The preview circle's radius is half the brush size: progress 29 gives size 30 and
            // radius 15.
            assertEquals((progress + 1) / 2f, drawOn(tuya.findViewById(R.id.sv_paint)).getDrawnCircle(0).radius, 0.001);
        }
        touch(canvas, MotionEvent.ACTION_DOWN, 10, 10);
        // A new stroke after the slider moves uses the last size, 30, as its stroke width.
        assertEquals(30f, drawOn(canvas).getDrawnPathPaint(0).getStrokeWidth(), 0.001);
        touch(canvas, MotionEvent.ACTION_UP, 10, 10);

        tuya.findViewById(R.id.btn_save).performClick();
        // The saved file takes the container's size, not the 300 by 200 of the source picture.
        assertPng(file, container.getWidth(), container.getHeight());
        assertTrue(tuya.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tuya).getResultCode());
    }

    private static File picture() throws Exception {
        return image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.jpg"), 300, 200);
    }

    /**
     * Checks the first four bytes against the start of the PNG signature, then decodes only the
     * bounds so width and height are read without pixels being allocated.
     */
    private static void assertPng(File file, int width, int height) throws Exception {
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(Files.readAllBytes(file.toPath()), 4));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        assertEquals(Arrays.asList(width, height), Arrays.asList(bounds.outWidth, bounds.outHeight));
    }

    private static Bitmap shown(ImageView view) {
        // Throws ClassCastException if the view shows any drawable that is not a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }
}
