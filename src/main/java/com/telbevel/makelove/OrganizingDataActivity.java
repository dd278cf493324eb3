/*
 * Runs a profile-completion screen that gathers text fields, choices from pop-up pickers and three
 * photos (avatar, education certificate, identity card), then uploads them as one multipart
 * request. Picker dialogs send their choices back through the shared Handler, and the address
 * picker returns through onActivityResult. Each photo goes from the chooser dialog to the camera
 * or the album, then through onActivityResult to a cropper or editor activity, and finally into
 * its preview view. The three photo path fields are shared state that the chooser, the result
 * callbacks and the save button all read and overwrite. A success status stores a per-user flag
 * and replaces this screen with MainActivity.
 */
package com.telbevel.makelove;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevel.makelove.common.AppPreferences;
import com.telbevel.makelove.common.StringUtils;
import com.telbevel.makelove.dialog.EducationDialog;
import com.telbevel.makelove.dialog.HeightDialog;
import com.telbevel.makelove.dialog.IncomeDialog;
import com.telbevel.makelove.net.MultipartUploadTask;
import com.telbevel.makelove.net.ResultCallback;
import com.telbevel.makelove.util.DeviceInfo;
import com.telbevel.makelove.tuyaimage.TuyaActivity;
import com.telbevel.makelove.view.DatePickerDialog;
import com.telbevel.makelove.view.LoadingDialog;
import com.telbevel.makelove.view.SpaceImageDetailActivity;
import com.telbevel.makelove.view.WheelViewTimeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the permission callback so that, once the user grants access, the photo chooser can
 * reopen for the photo that asked for it.
 */
public class OrganizingDataActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private OrganizingDataActivity activity;
    /**
     * Time of the last back press in milliseconds. It starts at 0, so the first press is always
     * more than 2000 ms later and only shows the warning toast.
     */
    private long lastBackTime;
    private PhotoHelper photoHelper;
    private Button saveButton;
    private EditText nicknameEdit, jobEdit, characterEdit, hobbyEdit, expectEdit, introEdit;
    private TextView birthdayText, addressText, heightText, eduText, incomeText, qqText;
    private RadioButton maleRadio, femaleRadio, rbMarried, rbUnmarried, rbDivorced;
    /**
     * headPath, eduPicPath and idPicPath hold the file paths of the three photos. They are set
     * either when the camera is launched or when an album result is copied, and the save button
     * requires each path to exist on disk with a nonzero length.
     */
    private String sex, imageDir, selectedIncome, selectedEdu, headPath, eduPicPath, idPicPath;
    private TableRow eduRow;
    private Spinner incomeSpinner, eduSpinner;
    private RadioGroup sexGroup, marriageGroup;
    private ImageView headImage, eduCertImage, idImage, eduExampleImage, idExampleImage;
    private RelativeLayout rlBirthday, rlAddress, rlHeight, rlEdu, rlIncome;
    private DatePickerDialog birthdayDialog;
    private HeightDialog heightDialog;
    private EducationDialog eduDialog;
    private IncomeDialog incomeDialog;

    private String[] eduOptions, incomeOptions;

    /**
     * Codes 1 to 3 start the camera, and the same values are passed to showPhotoChooser as its
     * type. Codes 4 to 6 start an album pick. Codes 7 to 12 mark the return from the cropper or
     * the editor: 7, 9 and 11 follow a camera photo, and 8, 10 and 12 follow an album photo.
     * onActivityResult tells results apart by these codes alone, so every value must stay
     * distinct.
     */
    private final int headPickCode = 1;
    private final int eduPickCode = 2;
    private final int idPickCode = 3;
    private final int headCropCode = 4;
    private final int eduCropCode = 5;
    private final int idCropCode = 6;
    private final int headResultCode = 7;
    private final int headCropResultCode = 8;
    private final int eduResultCode = 9;
    private final int eduCropResultCode = 10;
    private final int idResultCode = 11;
    private final int idCropResultCode = 12;
    /**
     * This is the request code for the address picker. Its result is accepted with RESULT_CANCELED,
     * like the clip and editor results.
     */
    private final int locationPickCode = 100;

    private LoadingDialog loadingDialog;

    /**
     * Tags passed to PhotoHelper as the name for each kind of photo, so the head, certificate and
     * identity images are handled under separate names in imageDir.
     */
    private String headTag = "head";
    private String eduTag = "edu";
    private String idTag = "id";

    /**
     * Compared against the photo paths in the preview listener to treat an empty path the same as
     * no photo.
     */
    private String emptyText = "";
    /**
     * Permission request codes. They only travel through onRequestPermissionsResult, separately
     * from the activity request codes.
     */
    private final int cameraPermissionCode = 8000;
    private final int storagePermissionCode = 8001;
    /**
     * The last arguments given to showPhotoChooser. After a permission grant the chooser is
     * reopened with these, so it applies to the same photo the user was working on.
     */
    private String pendingDir;
    private String pendingName;
    private int pendingType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Keeps a reference to the activity for the anonymous listeners below, where this would
        // mean the listener itself.
        activity = this;
        setContentView(R.layout.organizing_data_activity);
        // Hides the title bar's back button, so the only way out of this screen is the double back
        // press in dispatchKeyEvent or a successful save.
        findViewById(R.id.back).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title)).setText("完善资料");

        bindViews();
        setListeners();
        // Runs after setListeners, so the change listener fires and sex starts with the male
        // value.
        sexGroup.check(maleRadio.getId());
        photoHelper = new PhotoHelper();
        // Every photo taken or copied from the album is stored in this directory.
        imageDir = photoHelper.ensurePersonDir(activity);
        System.gc();
    }

    private void bindViews() {
        nicknameEdit = (EditText) findViewById(R.id.tv_nickname_value);
        headImage = (ImageView) findViewById(R.id.iv_head);
        rlBirthday = (RelativeLayout) findViewById(R.id.rl_birthday);
        birthdayText = (TextView) findViewById(R.id.tv_birthday_value);
        rlAddress = (RelativeLayout) findViewById(R.id.rl_address);
        sexGroup = (RadioGroup) findViewById(R.id.rg);
        maleRadio = (RadioButton) findViewById(R.id.rb_male);
        femaleRadio = (RadioButton) findViewById(R.id.rb_female);
        marriageGroup = (RadioGroup) findViewById(R.id.rg_marriage);
        rbMarried = (RadioButton) findViewById(R.id.rb_married);
        rbUnmarried = (RadioButton) findViewById(R.id.rb_unmarried);
        rbDivorced = (RadioButton) findViewById(R.id.rb_divorced);
        addressText = (TextView) findViewById(R.id.tv_address_value);
        rlHeight = (RelativeLayout) findViewById(R.id.rl_height);
        heightText = (TextView) findViewById(R.id.tv_height_value);
        jobEdit = (EditText) findViewById(R.id.tv_job_value);
        incomeSpinner = (Spinner) findViewById(R.id.sp_income_value);
        rlIncome = (RelativeLayout) findViewById(R.id.rl_income);
        incomeText = (TextView) findViewById(R.id.tv_income_value);
        characterEdit = (EditText) findViewById(R.id.tv_character_value);
        hobbyEdit = (EditText) findViewById(R.id.tv_interest_value);
        qqText = (TextView) findViewById(R.id.tv_qq_value);
        eduSpinner = (Spinner) findViewById(R.id.sp_education_value);
        rlEdu = (RelativeLayout) findViewById(R.id.rl_edu);
        eduText = (TextView) findViewById(R.id.tv_edu_value);
        eduRow = (TableRow) findViewById(R.id.tr_edu);
        eduCertImage = (ImageView) findViewById(R.id.iv_education_certificate);
        idImage = (ImageView) findViewById(R.id.iv_id);
        eduExampleImage = (ImageView) findViewById(R.id.iv_edu_example);
        idExampleImage = (ImageView) findViewById(R.id.iv_id_example);
        expectEdit = (EditText) findViewById(R.id.tv_expect_value);
        introEdit = (EditText) findViewById(R.id.tv_introduce_value);
        saveButton = (Button) findViewById(R.id.btn_save);

        // SimpleAdapter binds map values to view ids, so each option is wrapped in a one-entry
        // map. The key only has to match the from array in the adapter below.
        incomeOptions = getResources().getStringArray(R.array.income);

        List<Map<String, Object>> incomeData = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < incomeOptions.length; i++) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("address", incomeOptions[i]);
            incomeData.add(item);
        }
        SimpleAdapter incomeAdapter = new SimpleAdapter(activity, incomeData, R.layout.income_spinner_item,
                new String[]{"address"}, new int[]{R.id.tv_value});
        incomeSpinner.setAdapter(incomeAdapter);

        // Built the same way as the income list. Spinner positions therefore index eduOptions
        // directly.
        eduOptions = getResources().getStringArray(R.array.edu);

        List<Map<String, Object>> eduData = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < eduOptions.length; i++) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("education", eduOptions[i]);
            eduData.add(item);
        }
        SimpleAdapter eduAdapter = new SimpleAdapter(activity, eduData, R.layout.income_spinner_item,
                new String[]{"education"}, new int[]{R.id.tv_value});
        eduSpinner.setAdapter(eduAdapter);
    }

    private void setListeners() {
        // Keeps sex in step with the checked button. The upload itself sends the checked button's
        // label text.
        sexGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == maleRadio.getId()) {
                    sex = "男";
                } else {
                    sex = "女";
                }
            }
        });

        // Each photo view opens the chooser with its own tag and camera code. That code is the
        // type the chooser uses to decide which path field to set.
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoChooser(activity, imageDir, headTag, headPickCode);
            }
        });

        eduCertImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoChooser(activity, imageDir, eduTag, eduPickCode);
            }
        });

        idImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoChooser(activity, imageDir, idTag, idPickCode);
            }
        });

        rlBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a new dialog on each tap and seeds it with the current text, so it
                // reopens on the date already chosen, or with an empty string when none has been
                // picked. The chosen date comes back as a Handler message with what 1.
                if (TextUtils.isEmpty(birthdayText.getText().toString())) {
                    birthdayDialog = new DatePickerDialog(activity,
                            android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
                            0, handler, "");
                } else {
                    birthdayDialog = new DatePickerDialog(activity,
                            android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
                            0, handler, birthdayText.getText().toString());
                }
                birthdayDialog.show();
            }
        });

        rlAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the address picker. Its result is read in the locationPickCode branch of
                // onActivityResult.
                startActivityForResult(new Intent(activity, WheelViewTimeActivity.class), locationPickCode);
            }
        });

        rlHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The height, education and income dialogs are created on first use and then
                // reused. They report back through the Handler with what 10000, 10001 and 10002.
                if (heightDialog == null) {
                    heightDialog = new HeightDialog(activity,
                            android.R.style.Theme_Holo_Light_Dialog_NoActionBar, handler);
                }
                heightDialog.show();
            }
        });

        rlEdu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eduDialog == null) {
                    eduDialog = new EducationDialog(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, handler, eduOptions);
                }
                eduDialog.show();
            }
        });

        rlIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (incomeDialog == null) {
                    incomeDialog = new IncomeDialog(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, handler, incomeOptions);
                }
                incomeDialog.show();
            }
        });

        // Stores the option at the chosen position. This works because the adapter was built from
        // incomeOptions in the same order.
        incomeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedIncome = incomeOptions[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        eduSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedEdu = eduOptions[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Passes the example image's on-screen position and size so the detail activity can start
        // its display from that spot. overridePendingTransition(0, 0) turns off the default window
        // animation.
        eduExampleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toImageDetail = new Intent(activity, SpaceImageDetailActivity.class);
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                toImageDetail.putExtra("locationX", location[0]);
                toImageDetail.putExtra("locationY", location[1]);
                toImageDetail.putExtra("width", v.getWidth());
                toImageDetail.putExtra("height", v.getHeight());
                toImageDetail.putExtra("drawableId", R.drawable.edu_example);
                startActivity(toImageDetail);
                overridePendingTransition(0, 0);
            }
        });

        idExampleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toImageDetail = new Intent(activity, SpaceImageDetailActivity.class);
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                toImageDetail.putExtra("locationX", location[0]);
                toImageDetail.putExtra("locationY", location[1]);
                toImageDetail.putExtra("width", v.getWidth());
                toImageDetail.putExtra("height", v.getHeight());
                toImageDetail.putExtra("drawableId", R.drawable.sfz_example);
                startActivity(toImageDetail);
                overridePendingTransition(0, 0);
            }
        });

        // Validates the fields in a fixed order. The first missing value shows a toast and
        // returns, so nothing is uploaded until every check passes. For example, an empty nickname
        // stops the save before the head photo is even looked at. Text values go into paramMap and
        // photo paths into fileMap.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> fileMap = new HashMap<String, String>();
                Map<String, String> paramMap = new HashMap<String, String>();
                // The function id and the stored user id are sent with every save.
                paramMap.put("functionId", "HLW003");
                paramMap.put("userId", AppPreferences.getInstance().getUserId());

                if (!StringUtils.isNotEmpty(nicknameEdit.getText().toString())) {
                    Toast.makeText(activity, "请输入昵称", Toast.LENGTH_SHORT).show();
                    return;
                }
                paramMap.put("nickname", nicknameEdit.getText().toString());

                if (!StringUtils.isNotEmpty(headPath)) {
                    Toast.makeText(activity, "请设置头像", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The camera path is assigned before any image is written, so a non-null path
                // alone is not enough. The file must exist and be non-empty.
                File f = new File(headPath);
                if (!f.exists() || f.length() == 0) {
                    Toast.makeText(activity, "请上传头像", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    fileMap.put("pic", headPath);
                }

                if (!StringUtils.isNotEmpty(birthdayText.getText().toString())) {
                    Toast.makeText(activity, "请选择生日", Toast.LENGTH_SHORT).show();
                    return;
                }
                paramMap.put("birthday", birthdayText.getText().toString());

                // When nothing in the group is checked, the id is -1 and the lookup finds no view,
                // which gives the null case below.
                RadioButton rb_sex = (RadioButton) findViewById(sexGroup.getCheckedRadioButtonId());
                if (rb_sex == null) {
                    Toast.makeText(activity, "请选择性别", Toast.LENGTH_SHORT).show();
                    return;
                }

                paramMap.put("sex", rb_sex.getText().toString());

                if (!StringUtils.isNotEmpty(addressText.getText().toString())) {
                    Toast.makeText(activity, "请选择现居住地", Toast.LENGTH_SHORT).show();
                    return;
                }
                paramMap.put("address", addressText.getText().toString());

                if (!StringUtils.isNotEmpty(heightText.getText().toString())) {
                    Toast.makeText(activity, "请选择身高", Toast.LENGTH_SHORT).show();
                    return;
                }
                paramMap.put("height", heightText.getText().toString());

                // Education and income are read from the dialog-filled text views, not from the
                // spinner selections.
                if (!StringUtils.isNotEmpty(eduText.getText().toString())) {
                    Toast.makeText(activity, "请选择学历", Toast.LENGTH_SHORT).show();
                    return;
                }
                paramMap.put("education", eduText.getText().toString());

                if (!StringUtils.isNotEmpty(jobEdit.getText().toString())) {
                    Toast.makeText(activity, "请填写职业", Toast.LENGTH_SHORT).show();
                    return;
                }
                paramMap.put("job", jobEdit.getText().toString());

                if (!StringUtils.isNotEmpty(incomeText.getText().toString())) {
                    Toast.makeText(activity, "请选择收入", Toast.LENGTH_SHORT).show();
                    return;
                }
                paramMap.put("income", incomeText.getText().toString());

                // The marriage group has no default choice, so the user must pick one before
                // saving.
                RadioButton rb_marriage = (RadioButton) findViewById(marriageGroup.getCheckedRadioButtonId());
                if (rb_marriage == null) {
                    Toast.makeText(activity, "请选择婚姻状况", Toast.LENGTH_SHORT).show();
                    return;
                }
                paramMap.put("hunyin", rb_marriage.getText().toString());

                if (!StringUtils.isNotEmpty(characterEdit.getText().toString())) {
                    Toast.makeText(activity, "请填写性格", Toast.LENGTH_SHORT).show();
                    return;
                }
                paramMap.put("character", characterEdit.getText().toString());

                if (!StringUtils.isNotEmpty(hobbyEdit.getText().toString())) {
                    Toast.makeText(activity, "请填写兴趣爱好", Toast.LENGTH_SHORT).show();
                    return;
                }
                paramMap.put("hobby", hobbyEdit.getText().toString());

                if (!StringUtils.isNotEmpty(qqText.getText().toString())) {
                    Toast.makeText(activity, "请填写QQ", Toast.LENGTH_SHORT).show();
                    return;
                }
                paramMap.put("qq", qqText.getText().toString());

                if (!StringUtils.isNotEmpty(introEdit.getText().toString())) {
                    Toast.makeText(activity, "请填写补充内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                paramMap.put("intro", introEdit.getText().toString());

                if (!StringUtils.isNotEmpty(expectEdit.getText().toString())) {
                    Toast.makeText(activity, "请填写期望对方", Toast.LENGTH_SHORT).show();
                    return;
                }
                paramMap.put("expect", expectEdit.getText().toString());

                if (!StringUtils.isNotEmpty(idPicPath)) {
                    Toast.makeText(activity, "请上传身份证照片", Toast.LENGTH_SHORT).show();
                    return;
                }

                File idf = new File(idPicPath);
                if (!idf.exists() || idf.length() == 0) {
                    Toast.makeText(activity, "请上传身份证照片", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    fileMap.put("identity", idPicPath);
                }

                //判断是否有上传学历证照片
                if (eduRow.getVisibility() != View.GONE) {
                    // eduRow is hidden by the Handler for the two lowest education levels. In that
                    // case the certificate photo is neither required nor sent.
                    if (!StringUtils.isNotEmpty(eduPicPath)) {
                        Toast.makeText(activity, "请上传学历证照片", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        File edf = new File(eduPicPath);
                        if (!edf.exists() || edf.length() == 0) {
                            Toast.makeText(activity, "请上传学历证照片", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            fileMap.put("education_pic", eduPicPath);
                        }
                    }
                }
                // The loading dialog covers the upload and is dismissed first thing in the result
                // callback.
                loadingDialog = LoadingDialog.createDialog(activity, "正在加载中...");
                loadingDialog.show();
                // The endpoint comes from the api.url system property, with a built-in default
                // when it is not set.
                MultipartUploadTask.start(System.getProperty("api.url", "https://api.dating.example/android/"), paramMap, fileMap, new ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        // Dismissal is guarded and any exception is ignored. The field is cleared
                        // so a later save creates a fresh dialog.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            try {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            } catch (Exception e) {
                            }
                        }

                        try {
                            // A result that is not JSON, or that lacks status or message, throws
                            // JSONException and ends in the failure toast.
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject == null) {
                                Toast.makeText(activity, "请求失败", Toast.LENGTH_SHORT).show();
                            } else {
                                String status = jsonObject.getString("status");
                                // On status "1" a flag keyed by "organizingData" plus the user id
                                // is stored, so it is kept per user. Finishing after opening
                                // MainActivity keeps back from returning to this form.
                                if (status.equals("1")) {
                                    Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
                                    AppPreferences.getInstance().putBoolean("organizingData" + AppPreferences.getInstance().getUserId(), true);
                                    startActivity(new Intent(activity, MainActivity.class));
                                    activity.finish();
                                } else {
                                    // On any other status the server's message is shown, and the
                                    // user id is kept for the next save.
                                    String msg = jsonObject.getString("message");
                                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                });
            }
        });
    }

    /**
     * Receives the choices posted by the picker dialogs: what 1 for the birthday, 10000 for
     * height, 10001 for education and 10002 for income. It is created during construction, so it
     * handles messages on the main thread and may touch views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String datetime;
            switch (msg.what) {
                case 1:// 日期
                    datetime = msg.getData().getString("date");
                    // The date goes through applyBirthday. The dialog is dismissed here even when
                    // the date is rejected.
                    applyBirthday(msg.what, datetime);
                    if (birthdayDialog != null)
                        birthdayDialog.dismiss();
                    break;
                case 10000:
                    String height = msg.getData().getString("height");
                    heightText.setText(height);
                    break;
                case 10001:
                    String edu = msg.getData().getString("edu");
                    eduText.setText(edu);
                    // The certificate row is hidden for the two lowest education levels and shown
                    // for any other value. Picking a higher level and then a lower one therefore
                    // hides it again.
                    if ("初中及以下".equals(edu) || "中专或者高中".equals(edu)) {
                        eduRow.setVisibility(View.GONE);
                    } else {
                        eduRow.setVisibility(View.VISIBLE);
                    }
                    break;
                case 10002:
                    String income = msg.getData().getString("income");
                    incomeText.setText(income);
                    break;
            }
        }
    };

    /**
     * Only acts for what 1. It parses the date into milliseconds and compares it with the current
     * time. A future date shows a toast and leaves the old text unchanged.
     */
    private void applyBirthday(int what, String date) {
        if (what == 1) {
            long birthTime = DeviceInfo.parseDate(date);
            long now = DeviceInfo.currentTime();
            if (birthTime > now) // 所选日期晚于当前时间
            {
                Toast.makeText(activity, "出生日期不能大于当前日期", Toast.LENGTH_SHORT).show();
                return;
            }
            birthdayText.setText(date);
        }
    }

    /**
     * Stores the arguments first so the permission callback can reopen the chooser. It then shows
     * a four-button dialog whose listeners use type (1 head, 2 certificate, 3 identity) to pick
     * which path field to read or set. The activity parameter hides the field of the same name.
     */
    public void showPhotoChooser(Activity activity, String dir, String name,
                                 int type) {
        this.pendingDir = dir;
        this.pendingName = name;
        this.pendingType = type;
        AlertDialog.Builder builder;
        LayoutInflater inflater;
        AlertDialog dialog;

        builder = new AlertDialog.Builder(activity);
        inflater = (LayoutInflater) ((getApplicationContext())
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View layout = inflater.inflate(R.layout.dialog_pic_whole,
                (ViewGroup) findViewById(R.id.dialog_whole_ll1));
        Button albumButton = (Button) layout.findViewById(R.id.dialog_pic_whole_select_from_album);
        Button cameraButton = (Button) layout.findViewById(R.id.dialog_pic_whole_select_take_pic);
        Button previewButton = (Button) layout.findViewById(R.id.dialog_pic_whole_preview);
        Button cancelButton = (Button) layout.findViewById(R.id.dialog_pic_whole_cancel);

        builder.setView(layout);
        dialog = builder.create();
        dialog.show();

        OnClickListener cameraListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the camera permission is checked, but camera and write storage are both
                // requested. The dialog closes either way, and after a grant the chooser reopens
                // so the user taps the camera again. The path returned here is the file the camera
                // result will be read from.
                if (ContextCompat.checkSelfPermission(OrganizingDataActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(OrganizingDataActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, cameraPermissionCode);
                    dialog.dismiss();
                } else {
                    if (type == 1) {
                        headPath = photoHelper.takePhoto(activity, dir, name, type);
                    } else if (type == 2) {
                        eduPicPath = photoHelper.takePhoto(activity, dir, name, type);
                    } else if (type == 3) {
                        idPicPath = photoHelper.takePhoto(activity, dir, name, type);
                    }
                    dialog.dismiss();
                }
            }
        };

        OnClickListener albumListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Write storage is checked, while read and write storage are requested. The pick
                // uses codes 4 to 6, so the result arrives in the album branches of
                // onActivityResult.
                if (ContextCompat.checkSelfPermission(OrganizingDataActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(OrganizingDataActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionCode);
                    dialog.dismiss();
                } else {
                    if (type == 1) {
                        photoHelper.pickFromAlbum(activity, headCropCode);
                    } else if (type == 2) {
                        photoHelper.pickFromAlbum(activity, eduCropCode);
                    } else if (type == 3) {
                        photoHelper.pickFromAlbum(activity, idCropCode);
                    }
                    dialog.dismiss();
                }
            }
        };

        // With no photo yet, the toast shows and the return happens before dismiss, so the chooser
        // stays open.
        OnClickListener previewListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    if (headPath == null || headPath.equals(emptyText)) {
                        Toast.makeText(activity, "请先拍照或选择照片再预览", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    photoHelper.showPhotoDialog(activity, headPath);
                } else if (type == 2) {
                    if (eduPicPath == null || eduPicPath.equals(emptyText)) {
                        Toast.makeText(activity, "请先拍照或选择照片再预览", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    photoHelper.showPhotoDialog(activity, eduPicPath);
                } else if (type == 3) {
                    if (idPicPath == null || idPicPath.equals(emptyText)) {
                        Toast.makeText(activity, "请先拍照或选择照片再预览", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    photoHelper.showPhotoDialog(activity, idPicPath);
                }
                dialog.dismiss();
            }
        };

        OnClickListener cancelListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };

        albumButton.setOnClickListener(albumListener);
        cameraButton.setOnClickListener(cameraListener);
        previewButton.setOnClickListener(previewListener);
        cancelButton.setOnClickListener(cancelListener);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The grant is judged by the first result only: CAMERA for the camera request and
        // READ_EXTERNAL_STORAGE for the album request. A grant reopens the chooser instead of
        // carrying out the action directly.
        switch (requestCode) {
            case cameraPermissionCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showPhotoChooser(this, pendingDir, pendingName, pendingType);
                } else {
                    Toast.makeText(this, "拍照授权被拒", Toast.LENGTH_SHORT).show();
                }
                break;
            case storagePermissionCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showPhotoChooser(this, pendingDir, pendingName, pendingType);
                } else {
                    Toast.makeText(this, "从相册选择图片授权被拒", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Handles three stages. A camera or album result starts the cropper (head) or the editor
     * (certificates). The return from those activities draws the preview. A separate branch
     * handles the address picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //拍照调用这个方法
        if (requestCode == headPickCode && resultCode == RESULT_OK) {
            System.out.println("OrganizingDataActivity onActivityResult :" + headPath);
            //添加log
            AppApplication.logBuilder.append("OrganizingDataActivity.onActivityResult HeadCode: 拍照 调用系统相机返回图片的路径：" + headPath + "\n");
            // Only the head photo shows a toast when refreshPhoto reports failure. The cropper is
            // started in either case.
            if (!photoHelper.refreshPhoto(activity, headPath)) {
                Toast.makeText(activity, "保存图片失败", Toast.LENGTH_SHORT).show();
            }
            startClipImage(headResultCode, headPath);
        } else if (requestCode == eduPickCode && resultCode == RESULT_OK) {
            photoHelper.refreshPhoto(activity, eduPicPath);
            startImageEditor(eduResultCode, eduPicPath);
        } else if (requestCode == idPickCode && resultCode == RESULT_OK) {
            photoHelper.refreshPhoto(activity, idPicPath);
            startImageEditor(idResultCode, idPicPath);
        } else if (requestCode == headCropCode && resultCode == RESULT_OK) {
            // The album result is copied into imageDir under the photo's tag. The head photo goes
            // to CropperActivity, while the certificates go to TuyaActivity for editing.
            headPath = photoHelper.handleSelectedPhoto(activity, imageDir, headTag, data);
            // headPath is overwritten even when the copy fails. An empty result only skips the
            // cropper.
            if (!TextUtils.isEmpty(headPath)) {
                startClipImage(headCropResultCode, headPath);
            }
        } else if (requestCode == eduCropCode && resultCode == RESULT_OK) {
            eduPicPath = photoHelper.handleSelectedPhoto(activity, imageDir, eduTag, data);
            // The copied certificate must exist with data before the editor opens. Otherwise the
            // user is asked to choose again.
            File f = new File(eduPicPath);
            if (!f.exists() || f.length() == 0) {
                Toast.makeText(activity, "请重新上传学历证照片", Toast.LENGTH_SHORT).show();
            } else {
                startImageEditor(eduCropResultCode, eduPicPath);
            }
        } else if (requestCode == idCropCode && resultCode == RESULT_OK) {
            idPicPath = photoHelper.handleSelectedPhoto(activity, imageDir, idTag, data);
            File f = new File(idPicPath);
            if (!f.exists() || f.length() == 0) {
                Toast.makeText(activity, "请重新上传身份证照片", Toast.LENGTH_SHORT).show();
            } else {
                startImageEditor(idCropResultCode, idPicPath);
            }
        } else if (requestCode == headResultCode && resultCode == RESULT_CANCELED) {
            // Clip and editor returns are accepted only with RESULT_CANCELED. The head preview is
            // drawn with the flag true, the certificates with false.
            photoHelper.showIdentityPhoto(activity, headImage, headPath, true);
        } else if (requestCode == headCropResultCode && resultCode == RESULT_CANCELED) {
            photoHelper.showIdentityPhoto(activity, headImage, headPath, true);
        } else if (requestCode == eduResultCode && resultCode == RESULT_CANCELED) {
            photoHelper.showIdentityPhoto(activity, eduCertImage, eduPicPath, false);
        } else if (requestCode == eduCropResultCode && resultCode == RESULT_CANCELED) {
            photoHelper.showIdentityPhoto(activity, eduCertImage, eduPicPath, false);
        } else if (requestCode == idResultCode && resultCode == RESULT_CANCELED) {
            photoHelper.showIdentityPhoto(activity, idImage, idPicPath, false);
        } else if (requestCode == idCropResultCode && resultCode == RESULT_CANCELED) {
            photoHelper.showIdentityPhoto(activity, idImage, idPicPath, false);
        } else if (requestCode == locationPickCode && resultCode == RESULT_CANCELED) {
            if (data != null) {
                addressText.setText(data.getStringExtra("address"));
            }
        }
    }

    /**
     * Opens the cropper on the file at path. Its return code picks the preview branch in
     * onActivityResult.
     */
    private void startClipImage(int requestCode, String path) {
        Intent intent = new Intent(activity, CropperActivity.class);
        intent.putExtra("path", path);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the image editor on the file at path. It is used for the certificate and identity
     * photos.
     */
    private void startImageEditor(int requestCode, String path) {
        Intent intent = new Intent(activity, TuyaActivity.class);
        intent.putExtra("path", path);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Back must be pressed twice within 2000 ms to leave. For a press at t, a second press at
     * t+1500 exits, while one at t+2500 shows the toast again and restarts the window. Returning
     * true keeps back from reaching the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (System.currentTimeMillis() - lastBackTime > 2000) {
                        Toast.makeText(activity, "再按一次退出婚恋网", Toast.LENGTH_SHORT).show();
                        lastBackTime = System.currentTimeMillis();
                    } else {
                        // Clears the cached login values and the stored user id before finishing,
                        // so the session does not carry over.
                        AppPreferences.setSource("");
                        AppPreferences.cachedNick = "";
                        AppPreferences.cachedName = "";
                        AppPreferences.getInstance().putString("userId", "");
                        AppPreferences.cachedAvatar = "";
                        activity.finish();
                    }
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

}
