/*
 * Drives the 我的 tab of MainActivity under Robolectric against the server the base class starts,
 * signed in as seeded user 10014. Each test calls openMine first: it stores the user, marks the
 * profile complete, builds the activity, switches to the tab and waits until the nickname has
 * arrived from the server. The tests then read fields through text, change them through setText or
 * the tab's dialogs and pickers, and compare what the save sent by reading server.user back. A
 * cleanup after each test removes /sdcard when that test created it.
 */
package com.telbevel.makelove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telbevel.makelove.common.AppPreferences;
import com.telbevel.makelove.common.CommonUtils;
import com.telbevel.makelove.dialog.HeightDialog;
import com.telbevel.makelove.mine.MineFrag;
import com.telbevel.makelove.setting.SettingActivity;
import com.yuyh.library.imgsel.ImgSelActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

/** The 我的 tab (MineFrag) of seeded user 10014, a complete man. */
public class MineJobsTest extends JobTestBase {
    /** The app's photo folder is /sdcard/... (CommonUtils.getStorageDir); removed again if a test made it. */
    private final boolean hadSdcard = new File("/sdcard").exists();
    /**
     * Set by openMine and read by every helper below, so any helper used before openMine fails on
     * a null activity.
     */
    private MainActivity activity;

    /**
     * JUnit builds a new instance for each test method, so hadSdcard is taken just before that
     * test, and only a folder that this test created is deleted.
     */
    @After
    public void removeSdcard() {
        if (!hadSdcard) {
            CommonUtils.deleteRecursive(new File("/sdcard"));
        }
    }

    /**
     * The user is stored and marked complete before the activity is built, so everything from
     * setup on sees this signed-in, complete user.
     */
    private void openMine() {
        AppPreferences.getInstance().saveUser("13900000002", "10014");
        AppPreferences.getInstance().markCompleted();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric's TabHost keeps the specs without indicator views, so the tab is chosen by its tag.
        ((FragmentTabHost) activity.findViewById(R.id.tabhost)).setCurrentTabByTag("我的");
        // The nickname view can be missing until the fragment is attached, and its text is filled
        // only after the server's reply has been delivered to the main looper, so both conditions
        // are polled.
        idleUntil(() -> activity.findViewById(R.id.tv_nickname) != null && text(R.id.tv_nickname).length() > 0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void setText(int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /** Fresco decodes nothing here: the head view is checked for the URI its controller loads. */
    private boolean headShows(String uri) {
        Object controller = ((SimpleDraweeView) activity.findViewById(R.id.iv_head)).getController();
        // The controller is null before any image was set, which counts as not showing. The
        // trailing comma stops a prefix from matching: looking for uri=a.jpg, does not match a
        // controller holding a.jpg2.
        return controller != null && controller.toString().contains("uri=" + uri + ",");
    }

    @Test
    public void mineShowsProfilePicksHeightAndPhotoAndSaves() throws Exception {
        openMine();
        // Snapshot of the seeded record, taken before any change, so the fields the save must
        // leave alone can be compared afterwards.
        Map<String, String> seeded = server.user("10014");
        assertEquals("10014", text(R.id.tv_id));
        int[] views = {R.id.tv_nickname, R.id.et_sex, R.id.tv_height_value, R.id.et_hobby, R.id.et_introduce, R.id.et_expect};
        String[] fields = {"nickname", "sex", "height", "hobby", "introduce", "expect"};
        for (int i = 0; i < views.length; i++) {
            // The two arrays are parallel; the field name is the assertion message, so a failure
            // names the field that differs.
            assertEquals(fields[i], seeded.get(fields[i]), text(views[i]));
        }
        assertTrue(headShows(seeded.get("photo")));

        activity.findViewById(R.id.rl_height).performClick();
        Dialog heightDialog = ShadowDialog.getLatestDialog();
        assertTrue(heightDialog instanceof HeightDialog && heightDialog.isShowing());
        // The picker is confirmed untouched, so the 168 expected below is the dialog's starting
        // value.
        heightDialog.findViewById(R.id.btn_sure).performClick();
        // Runs whatever the confirm posted to the main looper before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("168 cm", text(R.id.tv_height_value));

        // The photo button opens ImgSelActivity, which hands the pick to the system picker.
        activity.findViewById(R.id.iv_photo_modify).performClick();
        // This consumes the recorded start, so a later check of started activities sees only what
        // comes after it.
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImgSelActivity.class.getName(), pick.intent.getComponent().getClassName());
        ImgSelActivity selector = Robolectric.buildActivity(ImgSelActivity.class, pick.intent).setup().get();
        IntentForResult system = shadowOf(selector).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, system.intent.getAction());
        File chosen = image(new File(activity.getCacheDir(), "chosen.jpg"), 8, 8);
        // An 8×8 JPEG in the cache folder plays the system picker's answer; the selector then
        // finishes with the chosen path in its result.
        shadowOf(selector).receiveResult(system.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        assertTrue(selector.isFinishing());
        Intent picked = shadowOf(selector).getResultIntent();
        shadowOf(activity).receiveResult(pick.intent, shadowOf(selector).getResultCode(), picked);
        String path = picked.getStringArrayListExtra("result").get(0);
        // Equal length shows that the returned path holds the picked bytes, whether the selector
        // kept or copied the file.
        assertEquals(chosen.length(), new File(path).length());
        assertTrue(headShows("file://" + path));

        setText(R.id.et_hobby, "游泳、登山");
        // The save uploads the new photo and the profile; the toast is awaited because the replies
        // come back on other threads.
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("保存成功", waitForToast());
        Map<String, String> saved = server.user("10014");
        assertEquals("168 cm", saved.get("height"));
        assertEquals("游泳、登山", saved.get("hobby"));
        assertEquals(seeded.get("introduce"), saved.get("introduce"));
        // The server names the upload after the user, so only the ending is fixed; the whole value
        // is the assertion message.
        assertTrue(saved.get("photo"), saved.get("photo").endsWith("/files/u10014-1-pic.jpg"));
        // After the save the head switches from the local file to the uploaded address, which
        // arrives on a later reply, hence the wait.
        idleUntil(() -> headShows(saved.get("photo")));

        activity.findViewById(R.id.ib_setting).performClick();
        assertEquals(SettingActivity.class.getName(), waitForStarted(activity).getComponent().getClassName());
    }

    @Test
    public void saveWithAFieldEmptiedToastsThatFieldAndSendsNothing() {
        openMine();
        // The latest dialog before any save; any progress dialog opened by an upload would replace
        // it.
        Dialog before = ShadowDialog.getLatestDialog();
        // Checked in the order height, hobby, introduce, expect, photo; each step empties one more field.
        int[] emptied = {0, R.id.et_expect, R.id.et_introduce, R.id.et_hobby, R.id.tv_height_value};
        String[] toasts = {"请上传照片", "请填写期望对方", "请填写补充介绍", "请填写兴趣爱好", "请选择身高"};
        for (int i = 0; i < emptied.length; i++) {
            if (emptied[i] != 0) {
                setText(emptied[i], "");
            }
            activity.findViewById(R.id.btn_save).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            // The latest dialog staying the same object shows that no save got as far as opening a
            // dialog.
            assertSame("no upload started", before, ShadowDialog.getLatestDialog());
        }
    }

    /**
     * Checks that the crop screen got the expected request code and source path, runs the crop,
     * returns its result to the activity and gives back the head drawable it produced.
     */
    private Drawable cropAndShow(IntentForResult crop, int requestCode, String path) {
        assertEquals(CropperActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(requestCode, crop.requestCode);
        assertEquals(path, crop.intent.getStringExtra("path"));
        CropperActivity cropper = Robolectric.buildActivity(CropperActivity.class, crop.intent).setup().get();
        cropper.findViewById(R.id.Button_crop).performClick();
        assertTrue(cropper.isFinishing());
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        Drawable shown = ((ImageView) activity.findViewById(R.id.iv_head)).getDrawable();
        assertTrue(shown instanceof BitmapDrawable);
        return shown;
    }

    @Test
    public void photoDialogCameraAndAlbumRoutesReachCropperAndPreview() throws Exception {
        openMine();
        // Granted up front so the photo dialog goes straight to the camera and album without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A mounted state lets getStorageDir give a path; the expected files below are built as
        // dir plus a name, so dir ends with a separator.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MineFrag mine = (MineFrag) activity.getSupportFragmentManager().findFragmentByTag("我的");
        String dir = CommonUtils.getStorageDir(activity, "HLW_Pics" + File.separator + "person");

        mine.showPhotoDialog(activity, dir, "headPhoto", 1);
        // Previewing before any photo exists only shows a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pic_whole_preview).performClick();
        assertEquals("请先拍照或选择照片再预览", ShadowToast.getTextOfLatestToast());

        // Camera: the camera app writes the picture through the URI in EXTRA_OUTPUT, then answers RESULT_OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pic_whole_select_take_pic).performClick();
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The 1 passed to showPhotoDialog comes back as the camera's request code.
        assertEquals(1, camera.requestCode);
        shoot(camera.intent, 300, 300);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A width of 300 shows that the app reads the camera's picture from dir plus
        // headPhoto.jpg, the name given to the dialog.
        assertEquals(300, BitmapFactory.decodeFile(dir + "headPhoto.jpg").getWidth());
        // A camera app that answers with an intent without extras leaves the picture in the file.
        assertTrue(new PhotoHelper().handleTakenPhoto(new Intent(), dir + "headPhoto.jpg"));
        // The camera path crops with request code 17, the album path below with 18.
        Drawable fromCamera = cropAndShow(shadowOf(activity).getNextStartedActivityForResult(), 17, dir + "headPhoto.jpg");

        // Album: the picker answers with the media provider's Uri; the app copies the file into its folder.
        mine.showPhotoDialog(activity, dir, "headPhoto", 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pic_whole_select_from_album).performClick();
        IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // The album is asked for with request code 2.
        assertEquals(2, album.requestCode);
        File picked = image(new File(activity.getCacheDir(), "album.jpg"), 200, 100);
        // Scanning gives a content Uri from the media provider rather than a file Uri, which the
        // app must turn back into a file.
        Uri media = MediaStore.scanFile(activity.getContentResolver(), picked);
        // Reset so the null check below sees only toasts from handling this answer.
        ShadowToast.reset();
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(media));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        // Width 200 shows that the album copy overwrote the camera's 300-wide file.
        assertEquals(200, BitmapFactory.decodeFile(dir + "headPhoto.jpg").getWidth());
        // A different drawable object shows that the preview was replaced, not reused.
        assertNotSame(fromCamera, cropAndShow(shadowOf(activity).getNextStartedActivityForResult(), 18, dir + "headPhoto.jpg"));

        mine.showPhotoDialog(activity, dir, "headPhoto", 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pic_whole_preview).performClick();
        ImageView preview = ShadowDialog.getLatestDialog().findViewById(R.id.photo_item_show_image);
        // After a crop, preview opens the picture instead of toasting.
        assertNotNull(preview.getDrawable());
    }
}
