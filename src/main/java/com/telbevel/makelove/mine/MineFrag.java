/*
 * Shows the signed-in user's profile inside MainActivity and sends edits back to the server. On
 * resume, while the sex field is still empty, loadUserInfo fetches the profile and fillUserInfo
 * copies it into the views and unlocks the save button. Height arrives from HeightDialog through
 * heightHandler. The head photo path arrives either from the image selector in onActivityResult or
 * through photoHandler, which the activity receives by setHandler. saveProfile checks the fields
 * and photoPath, uploads them as one multipart request and reloads the profile on success;
 * photoPath, userBean and the pending fields are the state these paths share.
 */
package com.telbevel.makelove.mine;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.telbevel.makelove.BaseFragemt;
import com.telbevel.makelove.MainActivity;
import com.telbevel.makelove.PhotoHelper;
import com.telbevel.makelove.R;
import com.telbevel.makelove.dialog.HeightDialog;
import com.telbevel.makelove.bean.UserBean2;
import com.telbevel.makelove.bean.UserIdAndCompleteBean;
import com.telbevel.makelove.network.api.UserInfoRequest;
import com.telbevel.makelove.net.BaseErrorHandler;
import com.telbevel.makelove.net.MultipartUploadTask;
import com.telbevel.makelove.net.ResultCallback;
import com.telbevel.makelove.CropperActivity;
import com.telbevel.makelove.common.AppPreferences;
import com.telbevel.makelove.common.Logger;
import com.telbevel.makelove.common.StringUtils;
import com.telbevel.makelove.util.DataHelper;
import com.telbevel.makelove.util.DeviceInfo;
import com.telbevel.makelove.setting.SettingActivity;
import com.telbevel.makelove.view.SpaceImageDetailActivity;
import com.yuyh.library.imgsel.ImageLoader;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImgSelConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFrag extends BaseFragemt {

    private MainActivity activity;
    private View rootView;
    private Context context;
    private ImageButton photoModifyButton;
    private TextView nicknameView;
    private TextView idView;
    private EditText sexEdit;
    private RelativeLayout heightLayout;
    private TextView heightView;
    private ImageButton heightEditButton;
    private EditText hobbyEdit;
    private Button hobbyEditButton;
    private EditText introduceEdit;
    private Button introduceEditButton;
    private EditText expectEdit;
    private Button expectEditButton;
    private Button saveButton;
    private HeightDialog heightDialog;
    private PhotoHelper photoHelper;
    /**
     * Field name passed together with headPhotoKey to handleSelectedPhoto when an album photo
     * comes back through photoHandler.
     */
    private String headPhotoField = "headPhoto";
    /**
     * Set once in onCreateView from what ensurePersonDir returns, then reused for every album
     * result.
     */
    private String headPhotoKey;
    /**
     * Local path of the head photo to upload. It is set by takePhoto, by handleSelectedPhoto and
     * by selector results. saveProfile refuses to submit while it is empty and sends it as the
     * "pic" file. fillUserInfo does not set it, so a loaded profile alone is not enough to save.
     */
    private String photoPath;
    private SimpleDraweeView headImageView;
    private DataHelper dataHelper = new DataHelper();
    /**
     * The last arguments given to showPhotoDialog, kept so onRequestPermissionsResult can open the
     * dialog again with them once a permission is granted.
     */
    private String pendingKeyPath;
    private String pendingLocalPath;
    private int pendingFlag;
    /**
     * Last profile received from the server. It stays null until the first successful load; until
     * then, tapping the head image opens the detail view without a "url" extra.
     */
    private UserBean2 userBean;

    /**
     * Request codes for the two permission prompts in showPhotoDialog. onRequestPermissionsResult
     * handles only these and passes any other code to the superclass.
     */
    private final int cameraPermissionRequestCode = 8000;
    private final int storagePermissionRequestCode = 8001;

    private final String tag = MineFrag.class.getName();

    /**
     * Created with no explicit Looper, so it runs on the thread that builds the fragment. It
     * reacts only to what 10000, reading the chosen value under "height". It updates heightView
     * alone, and saveProfile later reads the height from there, so userBean keeps the old height
     * until the next load.
     */
    Handler heightHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 10000: // 身高选择结果
                    Bundle data = msg.getData();
                    String height = data.getString("height");
                    heightView.setText(height);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Given to the activity in onCreateView. Case 0 passes photoPath to handleTakenPhoto and opens
     * cropping with code 17. Case 1 takes the Intent from msg.obj, stores the path
     * handleSelectedPhoto returns and crops with code 18. Cases 2 to 5 all redraw headImageView
     * from photoPath.
     */
    Handler photoHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    photoHelper.handleTakenPhoto(null, photoPath);

                    startClipImage(17, photoPath);
                    break;
                case 1:
                    if (msg != null && msg.obj != null) {
                        photoPath = photoHelper.handleSelectedPhoto(activity, headPhotoKey, headPhotoField, (Intent) msg.obj);

                        startClipImage(18, photoPath);
                    }
                    break;
                case 2:
                    photoHelper.showIdentityPhoto(activity, headImageView, photoPath, true);
                    break;
                case 3:
                    photoHelper.showIdentityPhoto(activity, headImageView, photoPath, true);
                    break;
                case 4:
                    photoHelper.showIdentityPhoto(activity, headImageView, photoPath, true);
                    break;
                case 5:
                    photoHelper.showIdentityPhoto(activity, headImageView, photoPath, true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Loads the profile only while the sex field is empty: on first display, after a failed or
     * null load, or when the stored profile has no sex. Once the field is filled, coming back to
     * this screen does not fetch again. onCreateView has already run by now, so sexEdit is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(sexEdit.getText().toString())) {
            loadUserInfo();
        }
    }

    /**
     * Builds the view tree only on the first call and caches it in rootView, so later calls return
     * the same views with their typed text intact. photoHelper, headPhotoKey and the handler
     * registration are also set up only on that first call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (rootView == null) {
            activity = (MainActivity) getActivity();
            context = getContext();

            // Inflated with no parent; the fragment framework attaches the returned view itself.
            rootView = inflater.inflate(R.layout.frag_mine, null);
            initViews();

            photoHelper = new PhotoHelper();
            headPhotoKey = photoHelper.ensurePersonDir(activity);
            activity.setHandler(photoHandler);
        }

        // 缓存的 rootView 需要判断是否已经被加过 parent，如果有 parent 需要从 parent 删除
        // 要不然会发生 rootView这个 view已经有 parent 的错误
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
            parent.removeView(rootView);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        // The settings button is kept only in this local variable, and all it does is open
        // SettingActivity.
        ImageButton ibSetting = (ImageButton) rootView
                .findViewById(R.id.ib_setting);
        ibSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SettingActivity.class);
                startActivity(intent);
            }
        });

        photoModifyButton = (ImageButton) rootView
                .findViewById(R.id.iv_photo_modify);
        nicknameView = (TextView) rootView.findViewById(R.id.tv_nickname);
        idView = (TextView) rootView.findViewById(R.id.tv_id);
        sexEdit = (EditText) rootView.findViewById(R.id.et_sex);
        heightView = (TextView) rootView.findViewById(R.id.tv_height_value);
        heightLayout = (RelativeLayout) rootView.findViewById(R.id.rl_height);
        heightEditButton = (ImageButton) rootView
                .findViewById(R.id.btn_height_edit);
        hobbyEdit = (EditText) rootView.findViewById(R.id.et_hobby);
        hobbyEditButton = (Button) rootView.findViewById(R.id.btn_hobby_edit);
        introduceEdit = (EditText) rootView.findViewById(R.id.et_introduce);
        introduceEditButton = (Button) rootView
                .findViewById(R.id.btn_introduce_edit);
        expectEdit = (EditText) rootView.findViewById(R.id.et_expect);
        expectEditButton = (Button) rootView.findViewById(R.id.btn_expect_edit);
        saveButton = (Button) rootView.findViewById(R.id.btn_save);

        headImageView = (SimpleDraweeView) rootView.findViewById(R.id.iv_head);

        // Listeners go on before the save button is locked; it stays locked until fillUserInfo
        // receives a profile.
        initListeners();
        // After initListeners: setting the click listener makes the button clickable again.
        saveButton.setClickable(false);

        // Logs the device model and OS version at error level. Because rootView is cached, this
        // runs once per fragment instance.
        String deviceModel = DeviceInfo.getModel();
        String deviceOSVersion = DeviceInfo.getSystemVersion();
        Log.e(tag + " 设备型号: ", deviceModel);
        Log.e(tag + " 设备系统: ", deviceOSVersion);
    }

    /**
     * 初始化listeners
     */
    private void initListeners() {
        // The photo button goes straight to the image selector, whose picked path returns in
        // onActivityResult under code 111.
        photoModifyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openImageSelector();
            }
        });

        heightLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is built on the first tap and reused after that. It is built with
                // heightHandler, so its choice lands in heightView.
                if (heightDialog == null) {
                    heightDialog = new HeightDialog(activity,
                            android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
                            heightHandler);
                }

                heightDialog.show();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });

        headImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SpaceImageDetailActivity.class);

                // 将ImageView的位置和图片的宽高传递过去
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                intent.putExtra("locationX", location[0]);
                intent.putExtra("locationY", location[1]);
                intent.putExtra("width", v.getWidth());
                intent.putExtra("height", v.getHeight());
                // Without a loaded profile no "url" extra is added, so the detail screen gets only
                // the position and size.
                if (userBean != null) {
                    intent.putExtra("url", userBean.getPhoto());
                }

                startActivity(intent);

                // 禁止打开动画
                activity.overridePendingTransition(0, 0);

            }
        });
    }

    /* 加载个人资料 */
    private void loadUserInfo() {
        // The loading dialog is shown first, and both callbacks below dismiss it before doing
        // anything else, so it closes on success and on any error.
        showLoading(activity);
        loadingDialog.show();

        UserInfoRequest request = new UserInfoRequest(activity);
        // The request is keyed by the user id stored in AppPreferences, the same id saveProfile
        // sends and fillUserInfo shows.
        request.setUserId(AppPreferences.getInstance().getUserId());
        request.sendRequest(new BaseErrorHandler<UserBean2, Object>(activity) {
            @Override
            public void onSuccess(UserBean2 data) {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();

                // A null profile leaves every view as it was and the save button locked.
                if (data != null) {
                    userBean = data;
                    fillUserInfo();
                }
            }

            @Override
            public void onError(String responseCode, String msg, Object data) {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();

                // For code "0", msg is parsed as JSON with "message" and "beans", and beans is
                // read into UserIdAndCompleteBean to decide where to send the user. Any other code
                // falls back to BaseErrorHandler's own handling.
                if ("0".equals(responseCode)) {
                    try {
                        JSONObject object = new JSONObject(msg);
                        if (object == null) {
                            Toast.makeText(activity, "请求失败", Toast.LENGTH_SHORT).show();
                        } else {
                            String message = object.getString("message");
                            String beans = object.getString("beans");

                            Gson gson = new Gson();
                            UserIdAndCompleteBean userIdAndCompleteBean = gson.fromJson(beans, UserIdAndCompleteBean.class);

                            // The two checks are independent: with hasUserId and hasComplete both
                            // "false", the message shows twice and both navigations start. Values
                            // are compared against the string "false", so a missing (null) field
                            // triggers neither.
                            if ("false".equals(userIdAndCompleteBean.getHasUserId())) {
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

                                navigateToLogin(activity);
                            }

                            if ("false".equals(userIdAndCompleteBean.getHasComplete())) {
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

                                navigateToOrganizing(activity);
                            }
                        }
                    } catch (Exception e) {
                        // Malformed JSON, a missing key or a null bean all end here with the
                        // generic failure toast.
                        Toast.makeText(activity, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    super.onError(responseCode, msg, data);
                }
            }
        });
    }

    /**
     * Copies the loaded profile into the views. With no photo URL, the head image keeps whatever
     * it showed. The id shown comes from AppPreferences rather than from the bean.
     */
    private void fillUserInfo() {
        if (userBean != null) {
            if (userBean.getPhoto() != null) {
                headImageView.setImageURI(Uri.parse(userBean.getPhoto()));
            }

            // 昵称
            nicknameView.setText(userBean.getNickname());
            sexEdit.setText(userBean.getSex());// 性别
            heightView.setText(userBean.getHeight());// 身高

            hobbyEdit.setText(userBean.getHobby()); // 兴趣爱好
            introduceEdit.setText(userBean.getIntroduce()); // 补充介绍
            expectEdit.setText(userBean.getExpect()); // 期望

            // id
            idView.setText(AppPreferences.getInstance().getUserId());

            // Unlocking the save button only here means saving is possible only after at least one
            // successful load.
            saveButton.setClickable(true);
        }
    }

    // 保存
    private void saveProfile() {
        // Checks height, hobby, introduction, expectation and photo in that order; the first empty
        // one shows its toast and returns before any request is sent. Nickname and sex are sent as
        // they stand, even when empty.
        Map<String, String> strMap = new HashMap<String, String>();
        strMap.put("functionId", "HLW005");
        strMap.put("userId", AppPreferences.getInstance().getUserId());
        strMap.put("nickname", nicknameView.getText().toString());
        strMap.put("sex", sexEdit.getText().toString());
        if (StringUtils.isNotEmpty(heightView.getText().toString())) {
            strMap.put("height", heightView.getText().toString());
        } else {
            Toast.makeText(activity, "请选择身高", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isNotEmpty(hobbyEdit.getText().toString())) {
            strMap.put("hobby", hobbyEdit.getText().toString());
        } else {
            Toast.makeText(activity, "请填写兴趣爱好", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isNotEmpty(introduceEdit.getText().toString())) {
            strMap.put("introduce", introduceEdit.getText().toString());
        } else {
            Toast.makeText(activity, "请填写补充介绍", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isNotEmpty(expectEdit.getText().toString())) {
            strMap.put("expect", expectEdit.getText().toString());
        } else {
            Toast.makeText(activity, "请填写期望对方", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StringUtils.isNotEmpty(photoPath)) {
            Toast.makeText(activity, "请上传照片", Toast.LENGTH_SHORT).show();
            return;
        }
        // The photo goes under the file part "pic" as a local path; the photoPath check above
        // makes sure it is non-empty here.
        Map<String, String> fileMap = new HashMap<String, String>();
        if (null != photoPath && photoPath.length() != 0) {
            fileMap.put("pic", photoPath);
        }

        showLoading(activity);
        loadingDialog.show();

        // The endpoint comes from the "api.url" system property, falling back to the built-in
        // default.
        MultipartUploadTask.start(
                System.getProperty("api.url", "https://api.service.example/android/"),
                strMap,
                fileMap,
                new ResultCallback() {
                    @Override
                    public void onResult(String responseString) {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();

                        Logger.log("我的保存反馈" + responseString);
                        if (!TextUtils.isEmpty(responseString)) {
                            try {
                                JSONObject jsonObject = new JSONObject(
                                        responseString);
                                // Only status "1" counts as success, and it also reloads the
                                // profile so the views show what the server stored. Any other
                                // status shows the server's "message", or an empty toast if it has
                                // none. A reply with no "status" key throws and ends in the
                                // generic failure toast.
                                if (jsonObject.getString("status").equals("1")) {
                                    Toast.makeText(activity, "保存成功",
                                            Toast.LENGTH_SHORT).show();
                                    loadUserInfo();
                                } else {
                                    Toast.makeText(activity, jsonObject.optString("message"),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(activity, "请求失败", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, "请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Remembers its arguments in the pending fields, shows a dialog with album, camera, preview
     * and cancel buttons, and wires each one. Only flag 1 starts a camera shot, an album pick or a
     * preview; with any other flag those buttons just close the dialog once permission is held.
     * The activity parameter hides the field of the same name, so MineFrag.this.activity is used
     * wherever the fragment's own activity is meant.
     */
    public void showPhotoDialog(final Activity activity,
                                final String keyPath, final String localPath,
                                final int flag) {
        pendingKeyPath = keyPath;
        pendingLocalPath = localPath;
        pendingFlag = flag;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // The inflater comes from the fragment's context field, not from the activity argument.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_pic_whole, null);

        Button fromPictures = (Button) view.findViewById(R.id.dialog_pic_whole_select_from_album);
        Button fromCamera = (Button) view.findViewById(R.id.dialog_pic_whole_select_take_pic);
        Button preview = (Button) view.findViewById(R.id.dialog_pic_whole_preview);
        Button cancel = (Button) view.findViewById(R.id.dialog_pic_whole_cancel);

        builder.setView(view);

        final AlertDialog dialog = builder.create();
        dialog.show();

        // 打开摄像头
        fromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only CAMERA is checked, but CAMERA and storage write are requested together
                // under 8000. The dialog stays open while the prompt is up, and a grant opens a
                // fresh dialog through onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MineFrag.this.activity, new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, cameraPermissionRequestCode);
                } else {
                    // The path takePhoto returns is kept in photoPath, the value photoHandler's
                    // case 0 later passes on to cropping.
                    if (flag == 1) {
                        photoPath = photoHelper.takePhoto(activity, keyPath, localPath,
                                flag);
                    }

                    dialog.dismiss();
                }
            }
        });

        // 从相册中选取
        fromPictures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the write permission is checked here, while read and write are both
                // requested under 8001.
                if (ContextCompat.checkSelfPermission(MineFrag.this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MineFrag.this.activity, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
                } else {
                    if (flag == 1) {
                        photoHelper.pickFromAlbum(activity, 2);
                    }

                    dialog.dismiss();
                }
            }
        });

        // 预览图片
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag == 1) {
                    // Preview needs a photoPath; without one, the toast appears and the dialog
                    // stays open.
                    if (photoPath == null || photoPath.equals("")) {
                        Toast.makeText(activity, "请先拍照或选择照片再预览", Toast.LENGTH_SHORT).show();
                    } else {
                        photoHelper.showPhotoDialog(activity, photoPath);
                        dialog.dismiss();
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Only grantResults[0] is checked, which is the first permission in each request: CAMERA for
     * 8000 and READ_EXTERNAL_STORAGE for 8001. An empty array, as on a cancelled prompt, counts as
     * a refusal. A grant reopens showPhotoDialog with the pending arguments so the user can tap
     * the same button again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case cameraPermissionRequestCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showPhotoDialog(activity, pendingKeyPath, pendingLocalPath,
                            pendingFlag);
                } else {
                    Toast.makeText(activity, "拍照授权被拒", Toast.LENGTH_SHORT).show();
                }

                break;
            case storagePermissionRequestCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showPhotoDialog(activity, pendingKeyPath, pendingLocalPath,
                            pendingFlag);
                } else {
                    Toast.makeText(activity, "从相册选择图片授权被拒", Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * 图片剪辑页面
     *
     * @param requestCode
     * @param photoPath
     */
    private void startClipImage(int requestCode, String photoPath) {
        Intent intent = new Intent(activity, CropperActivity.class);
        intent.putExtra("path", photoPath);

        // Started from the activity, so the crop result goes to the activity's onActivityResult
        // under 17 or 18, not to this fragment's.
        activity.startActivityForResult(intent, requestCode);
    }

    public void openImageSelector() {
        // Configures a single pick, with the selector's own camera entry shown and cropping turned
        // off.
        ImgSelConfig config = new ImgSelConfig.Builder(imageLoader)
                // 是否多选
                .multiSelect(false)
                // 设置确认按钮的背景颜色
                .btnBgColor(Color.GRAY)
                // 设置确认按钮的文字颜色
                .btnTextColor(Color.BLUE)
                // 设置顶部色彩
                .statusBarColor(Color.parseColor("#3F51B5"))
                // 设置返回键图标
                .backResId(R.drawable.abc_ic_ab_back_mtrl_am_alpha)
                // 设置标题
                .title("图片")
                // 设置标题颜色
                .titleColor(Color.WHITE)
                // 设置标题栏颜色
                .titleBgColor(Color.parseColor("#3F51B5"))
                // 设置裁剪框比例
                .cropSize(1, 1, 200, 200)
                // 设置是否需要裁剪
                .needCrop(false)
                // 设置是否需要显示相机
                .needCamera(true).maxNum(9).build();
        // Given this fragment and code 111, the value onActivityResult below checks for the picked
        // paths.
        ImgSelActivity.startActivity(this, config, 111);
    }

    /**
     * Acts only on code 111 with RESULT_OK and data present, and expects the "result" list to hold
     * at least one path. The first path is shown at once as a file URI. The loop leaves photoPath
     * at the last path, which under single selection is that same first path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 加载多个图片完成后
        if (requestCode == 111 && resultCode == Activity.RESULT_OK
                && data != null) {
            List<String> pathList = data.getStringArrayListExtra("result");

            headImageView.setImageURI(Uri.parse("file://" + pathList.get(0)));

            for (String path : pathList) {
                photoPath = path;
            }
        }
    }

    // 图片加载器
    private ImageLoader imageLoader = new ImageLoader() {

        // Called by the selector for each image it displays, and Glide loads the path into the
        // given view. The loader is an instance field, so it exists from construction even though
        // it is declared below openImageSelector, which passes it in.
        @Override
        // 实现自己的图片加载方式
        public void displayImage(Context context, String path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }
    };
}
