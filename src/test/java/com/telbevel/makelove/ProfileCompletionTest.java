/*
 * Fills in OrganizingDataActivity as seeded user 10016, whose profile is incomplete: each save
 * click returns the toast for the first missing field, after which that field is filled, so the
 * expected toasts spell out the order of the checks. openProfile builds a fresh activity before
 * each test with external storage mounted, and removePictures deletes the HLW_Pics folder
 * afterwards. Helpers play the screens outside the activity: choose and answerPermissions get
 * through the picture chooser and the permission request, fromAlbum and shoot deliver a picture,
 * the cropper, painter and address wheels run as separate activities, and handBack returns each
 * finished screen's result to the activity.
 */
package com.telbevel.makelove;

import static com.telbevel.makelove.AccountJobsTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.telbevel.makelove.common.AppPreferences;
import com.telbevel.makelove.common.CommonUtils;
import com.telbevel.makelove.tuyaimage.TuyaActivity;
import com.telbevel.makelove.view.SpaceImageDetailActivity;
import com.telbevel.makelove.view.WheelViewTimeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

/** Profile completion (OrganizingDataActivity) as the incomplete seeded user 10016. */
public class ProfileCompletionTest extends JobTestBase {
    /**
     * Rebuilt in openProfile before every test, so no state carries over from one test to the
     * next.
     */
    private OrganizingDataActivity activity;

    @Before
    public void openProfile() {
        // The field is static, so a value left by an earlier test would otherwise carry over into
        // this one.
        AppPreferences.screenWidth = 0;
        // Needed before the build so the activity can get a storage folder for its pictures.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppPreferences.getInstance().saveUser("13700000088", "10016");
        activity = Robolectric.buildActivity(OrganizingDataActivity.class).setup().get();
    }

    @After
    public void removePictures() {
        // Removes head, id and edu pictures so that one test's files cannot make another's checks
        // pass.
        CommonUtils.deleteRecursive(new File(CommonUtils.getStorageDir(activity, "HLW_Pics")));
    }

    @Test
    public void everyFieldSetAsAUserDoesUploadsAndOpensTabs() throws Exception {
        assertEquals("请输入昵称", save());
        type(activity, R.id.tv_nickname_value, "小明");
        assertEquals("请设置头像", save());
        // A 120×80 picture: not square, so the square result checked below comes from the crop.
        File album = image("album.jpg", 120, 80);
        Intent crop = fromAlbum(R.id.iv_head, album);
        assertEquals(CropperActivity.class.getName(), crop.getComponent().getClassName());
        File head = new File(crop.getStringExtra("path"));
        // The pick is copied into HLW_Pics/person/head.jpg for the cropper, and the album file is
        // left in place.
        assertTrue(head.getPath().endsWith("/HLW_Pics/person/head.jpg") && head.length() > 0 && album.exists());
        Activity cropper = Robolectric.buildActivity(CropperActivity.class, crop).setup().get();
        cropper.findViewById(R.id.Button_crop).performClick();
        assertTrue("cropper wrote its PNG", isPng(head));
        // Until the cropper's result is handed back, the head still shows the placeholder
        // resource.
        assertEquals(R.drawable.icon_head, resourceShown(R.id.iv_head));
        handBack(cropper, crop);
        assertEquals(-1, resourceShown(R.id.iv_head));
        Bitmap round = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_head)).getDrawable()).getBitmap();
        // A square bitmap follows from the crop, although the album picture was 120×80.
        assertEquals(round.getWidth(), round.getHeight());

        assertEquals("请选择生日", save());
        // DatePicker months count from 0, so month 4 shows as 05: 1990, 4, 8 gives 1990-05-08.
        assertNull(pickBirthday(1990, 4, 8));
        assertEquals("1990-05-08", text(R.id.tv_birthday_value));
        tap(R.id.rb_female);
        assertEquals("请选择现居住地", save());
        Activity wheels = openWheels();
        // One step on each of the first two wheels picks the second province and its second city,
        // and the district stays on its first row, giving 广东省 深圳市 福田区.
        turn(wheels, R.id.id_province, 1);
        turn(wheels, R.id.id_city, 1);
        wheels.findViewById(R.id.btn_sure).performClick();
        handBack(wheels, wheels.getIntent());
        assertEquals("广东省 深圳市 福田区", text(R.id.tv_address_value));
        assertEquals("请选择身高", save());
        tap(R.id.rl_height);
        // -1 leaves the picker untouched, so 168 is the dialog's starting value.
        assertEquals(168, confirm(R.id.np_height, -1));
        assertEquals("168 cm", text(R.id.tv_height_value));
        assertEquals("请选择学历", save());
        pickEducation(3, "本科");
        assertEquals("请填写职业", save());
        type(activity, R.id.tv_job_value, "工程师");
        assertEquals("请选择收入", save());
        tap(R.id.rl_income);
        // Index 2 of the income picker is 5000-10000元.
        confirm(R.id.np, 2);
        assertEquals("5000-10000元", text(R.id.tv_income_value));
        assertEquals("请选择婚姻状况", save());
        tap(R.id.rb_unmarried);
        String[][] typed = {{"请填写性格", "开朗"}, {"请填写兴趣爱好", "爬山"}, {"请填写QQ", "12345678"},
                {"请填写补充内容", "喜欢安静"}, {"请填写期望对方", "善良"}};
        int[] ids = {R.id.tv_character_value, R.id.tv_interest_value, R.id.tv_qq_value, R.id.tv_introduce_value,
                R.id.tv_expect_value};
        // Each round first reads the toast for the still-missing field, then types it, so the list
        // order is the order of the checks.
        for (int i = 0; i < ids.length; i++) {
            assertEquals(typed[i][0], save());
            type(activity, ids[i], typed[i][1]);
        }
        assertEquals("请上传身份证照片", save());
        Intent paintId = fromAlbum(R.id.iv_id, image("id.jpg", 90, 60));
        // The ID picture goes to the painter (TuyaActivity) instead of the cropper.
        assertEquals(TuyaActivity.class.getName(), paintId.getComponent().getClassName());
        paint(paintId);
        assertEquals("请上传学历证照片", save());

        IntentForResult camera = choose(R.id.iv_education_certificate, R.id.dialog_pic_whole_select_take_pic);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shoot(camera.intent, 100, 70);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent paintEdu = shadowOf(activity).getNextStartedActivityForResult().intent;
        String edu = paintEdu.getStringExtra("path");
        assertTrue(edu.endsWith("/HLW_Pics/person/edu.jpg"));
        // Height 70 shows that the path handed to the painter holds the camera's 100×70 picture.
        assertEquals(70, BitmapFactory.decodeFile(edu).getHeight());
        paint(paintEdu);

        // A refused save shows the server's message and keeps the user id for the next one.
        AppPreferences.getInstance().saveUser("13700000088", "99999");
        // An unknown id makes the server refuse the save; the message shown is the server's.
        assertEquals("用户不存在，请重新登录", save());
        assertEquals("99999", AppPreferences.getInstance().getUserId());
        AppPreferences.getInstance().saveUser("13700000088", "10016");

        // Cleared and reset so the waits below see only what the final save starts and shows.
        shadowOf(activity).clearNextStartedActivities();
        ShadowToast.reset();
        tap(R.id.btn_save);
        assertEquals(MainActivity.class.getName(), waitForStarted(activity).getComponent().getClassName());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        Map<String, String> user = server.user("10016");
        String[] sent = {"complete", "true", "nickname", "小明", "birthday", "1990-05-08", "sex", "女",
                "address", "广东省 深圳市 福田区", "height", "168 cm", "education", "本科", "job", "工程师",
                "income", "5000-10000元", "hunyin", "未婚", "character", "开朗", "hobby", "爬山", "qq", "12345678",
                "introduce", "喜欢安静", "expect", "善良"};
        // sent holds key, value pairs, hence the step of 2; the key is the assertion message.
        for (int i = 0; i < sent.length; i += 2) {
            assertEquals(sent[i], sent[i + 1], user.get(sent[i]));
        }
        // The server names the uploads, so only their endings are checked.
        assertTrue(user.get("photo").endsWith("-pic.jpg") && user.get("identity").endsWith("-identity.jpg")
                && user.get("education_pic").endsWith("-education_pic.jpg"));
    }

    @Test
    public void birthdayEducationAndAddressRules() {
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DAY_OF_MONTH, 1);
        // Calendar months also count from 0, like DatePicker's, so tomorrow's fields pass through
        // unchanged.
        assertEquals("出生日期不能大于当前日期",
                pickBirthday(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH)));
        assertEquals("", text(R.id.tv_birthday_value));
        tap(R.id.rl_birthday);
        // The picker is confirmed untouched here, and no toast follows.
        assertNull(confirmBirthday());
        Calendar opened = Calendar.getInstance();
        // An untouched birthday picker starts on today's date 15 years back, and confirming keeps
        // it.
        opened.set(Calendar.YEAR, opened.get(Calendar.YEAR) - 15);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(opened.getTime()), text(R.id.tv_birthday_value));

        pickEducation(0, "初中及以下");
        // The tr_edu row is hidden for indices 0 and 1 and shown for 2 and for 3, picked in the
        // first test.
        assertEquals(View.GONE, activity.findViewById(R.id.tr_edu).getVisibility());
        pickEducation(2, "大专");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tr_edu).getVisibility());
        pickEducation(1, "中专或者高中");
        assertEquals(View.GONE, activity.findViewById(R.id.tr_edu).getVisibility());

        Activity wheels = openWheels();
        assertArrayEquals(new String[]{"北京市", "广东省", "浙江省", "江苏省"}, shown(wheels, R.id.id_province));
        // With the first province picked, the city wheel lists only that entry.
        assertArrayEquals(new String[]{"北京市"}, shown(wheels, R.id.id_city));
        turn(wheels, R.id.id_province, 2);
        assertArrayEquals(new String[]{"杭州市", "宁波市"}, shown(wheels, R.id.id_city));
        assertArrayEquals(new String[]{"上城区", "西湖区", "滨江区"}, shown(wheels, R.id.id_district));
        wheels.findViewById(R.id.btn_cancel).performClick();
        handBack(wheels, wheels.getIntent());
        // Cancel hands back a result that leaves the address empty.
        assertEquals("", text(R.id.tv_address_value));
        // A city with no districts shows one blank row and gives no district.
        wheels = openWheels();
        turn(wheels, R.id.id_province, 1);
        turn(wheels, R.id.id_city, 3);
        assertArrayEquals(new String[]{""}, shown(wheels, R.id.id_district));
        wheels.findViewById(R.id.btn_sure).performClick();
        handBack(wheels, wheels.getIntent());
        // The empty district still gets its separating space, so the text ends with a space.
        assertEquals("广东省 东莞市 ", text(R.id.tv_address_value));
    }

    @Test
    public void chooserPreviewDenialExamplesAndDoubleBack() {
        tap(R.id.iv_id);
        Dialog chooser = ShadowDialog.getLatestDialog();
        ShadowToast.reset();
        // With no picture taken yet, preview only shows a toast.
        chooser.findViewById(R.id.dialog_pic_whole_preview).performClick();
        assertEquals("请先拍照或选择照片再预览", ShadowToast.getTextOfLatestToast());
        chooser.findViewById(R.id.dialog_pic_whole_select_from_album).performClick();
        // Denying the album permission shows a toast and starts no picker.
        answerPermissions(false);
        assertEquals("从相册选择图片授权被拒", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // An album item with no file behind it asks for another pick and opens no editor.
        IntentForResult pick = choose(R.id.iv_head, R.id.dialog_pic_whole_select_from_album);
        ShadowToast.reset();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), 99)));
        assertEquals("请从图库选择试试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        int[][] examples = {{R.id.iv_edu_example, R.drawable.edu_example}, {R.id.iv_id_example, R.drawable.sfz_example}};
        for (int[] example : examples) {
            // click taps the example and returns the intent it started for
            // SpaceImageDetailActivity, which is then run as its own activity.
            Activity viewer = Robolectric.buildActivity(SpaceImageDetailActivity.class,
                    AccountJobsTest.click(activity, example[0], SpaceImageDetailActivity.class)).setup().get();
            ImageView big = (ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(example[1], shadowOf(big.getDrawable()).getCreatedFromResId());
            // Tapping the big picture closes the viewer.
            big.performClick();
            assertTrue(viewer.isFinishing());
        }

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        ShadowToast.reset();
        activity.dispatchKeyEvent(back);
        // The first back only warns and keeps the user signed in.
        assertEquals("再按一次退出婚恋网", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("10016", AppPreferences.getInstance().getUserId());
        activity.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());
        // The second back finishes the activity and clears the stored user id.
        assertEquals("", AppPreferences.getInstance().getUserId());
    }

    /** Returns the toast shown, if any. */
    private String pickBirthday(int year, int month, int day) {
        tap(R.id.rl_birthday);
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker)).updateDate(year, month, day);
        // The picker's month counts from 0.
        return confirmBirthday();
    }

    /** Confirms the open birthday picker; returns the toast shown, if any. */
    private String confirmBirthday() {
        Dialog dates = ShadowDialog.getLatestDialog();
        // Reset first, so the value returned is null unless the confirm itself showed a toast.
        ShadowToast.reset();
        dates.findViewById(R.id.btnMakeSure).performClick();
        // The dialog closes once the value has been taken; waiting for that makes the label and
        // toast final.
        idleUntil(() -> !dates.isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    private void pickEducation(int index, String level) {
        tap(R.id.rl_edu);
        confirm(R.id.np, index);
        // index counts from 0 in the picker's list, e.g. 3 is 本科.
        assertEquals(level, text(R.id.tv_edu_value));
    }

    /** Sets the latest dialog's picker (unless -1), confirms; returns the value confirmed. */
    private static int confirm(int pickerId, int value) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = (NumberPicker) dialog.findViewById(pickerId);
        // Any negative value leaves the picker at its starting value, which is then returned.
        if (value >= 0) {
            picker.setValue(value);
        }
        dialog.findViewById(R.id.btn_sure).performClick();
        idleUntil(() -> !dialog.isShowing());
        return picker.getValue();
    }

    private Activity openWheels() {
        tap(R.id.rl_address);
        // The address screen is opened for a result, so its intent is taken from the record and
        // built as a separate activity.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        return Robolectric.buildActivity(WheelViewTimeActivity.class, started.intent).setup().get();
    }

    /** Taps the wheel's "+" button. */
    private static void turn(Activity wheels, int wheelId, int rows) {
        // The increment button inside the platform NumberPicker, looked up by its system id name.
        View plus = wheels.findViewById(wheelId)
                .findViewById(Resources.getSystem().getIdentifier("increment", "id", "android"));
        for (int i = 0; i < rows; i++) {
            plus.performClick();
        }
    }

    private static String[] shown(Activity wheels, int wheelId) {
        return ((NumberPicker) wheels.findViewById(wheelId)).getDisplayedValues();
    }

    /** Returns the editor started after the album pick. */
    private Intent fromAlbum(int imageId, File picked) {
        // choose answers any permission request on the way, so pick is the album intent itself.
        IntentForResult pick = choose(imageId, R.id.dialog_pic_whole_select_from_album);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Whatever the activity starts after handling the pick: the cropper for the head, the
        // painter for certificates.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Clicks the chooser's button, granting the permission it asks for first. */
    private IntentForResult choose(int imageId, int buttonId) {
        activity.findViewById(imageId).performClick();
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        // Peek leaves the record in place when the click went straight to the picker, so the final
        // call below still returns it.
        IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        // A click without the permission starts the request as an activity whose action ends in
        // REQUEST_PERMISSIONS; once it is answered, the same button is clicked again.
        if (started != null && started.intent.getAction().endsWith("REQUEST_PERMISSIONS")) {
            answerPermissions(true);
            ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        }
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Answers the permission request as the system's dialog does. */
    private void answerPermissions(boolean grant) {
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
        // 0 and -1 are the platform's granted and denied codes, one entry for each permission
        // asked.
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, grant ? 0 : -1);
        if (grant) {
            // Also granted in the application, so the check on the second click passes.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        // The result carries the names and codes under the keys the system's own dialog uses, so
        // the activity's permission callback runs.
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** A stroke, undo, another stroke, save. */
    private void paint(Intent started) throws Exception {
        // The drawing canvas is the first child of the ll layout.
        TuyaActivity painter = Robolectric.buildActivity(TuyaActivity.class, started).setup().get();
        View canvas = ((LinearLayout) painter.findViewById(R.id.ll)).getChildAt(0);
        for (int stroke = 0; stroke < 2; stroke++) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 40, 30, 0));
            if (stroke == 0) {
                // Undo after the first stroke, so only the second stroke is kept.
                painter.findViewById(R.id.btn_return).performClick();
            }
        }
        painter.findViewById(R.id.btn_save).performClick();
        assertTrue("painter wrote its PNG", isPng(new File(started.getStringExtra("path"))));
        // The path tells which preview the result belongs to: id.jpg for the ID picture, anything
        // else for the education certificate.
        int preview = started.getStringExtra("path").endsWith("id.jpg") ? R.id.iv_id : R.id.iv_education_certificate;
        assertEquals(R.drawable.add_pic, resourceShown(preview));
        handBack(painter, started);
        // Once the result is back, the preview no longer shows the add_pic placeholder.
        assertEquals(-1, resourceShown(preview));
    }

    private void handBack(Activity screen, Intent started) {
        // The result is handed back only from a screen that has already finished.
        assertTrue(screen.isFinishing());
        shadowOf(activity).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    private String save() {
        // Delegates to clickForToast, which returns the toast text the click produced.
        return AccountJobsTest.clickForToast(activity, R.id.btn_save);
    }

    /**
     * Gives the resource id the view's drawable was created from, so a picture that did not come
     * from a resource gives a value other than any id it is compared with.
     */
    private int resourceShown(int imageId) {
        return shadowOf(((ImageView) activity.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean isPng(File file) throws Exception {
        // The file's first four bytes; copyOf pads with zeros when the file is shorter, so such a
        // file does not match.
        byte[] head = Arrays.copyOf(Files.readAllBytes(file.toPath()), 4);
        return Arrays.equals(head, new byte[]{(byte) 0x89, 'P', 'N', 'G'});
    }

    private static File image(String name, int width, int height) throws Exception {
        // Pictures are written into the cache folder, which lies outside the HLW_Pics folder that
        // removePictures deletes.
        return image(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), width, height);
    }
}
