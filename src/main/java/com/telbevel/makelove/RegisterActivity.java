/*
 * Final step of registration or password reset: the user sets a password for the phone number
 * passed in the intent. The password is sent as a digest, together with a flag chosen from the
 * from extra. onCreate reads the from and phone extras and wires the views. bindListeners adds a
 * show/hide toggle, a clear button and a submit button that validates the password before any
 * request. On success the returned user id and the phone are saved, and the flow moves to
 * OrganizingDataActivity or LoginActivity depending on from.
 */
package com.telbevel.makelove;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevel.makelove.bean.RegisterBean;
import com.telbevel.makelove.common.AppPreferences;
import com.telbevel.makelove.common.StringUtils;
import com.telbevel.makelove.net.BaseErrorHandler;
import com.telbevel.makelove.network.api.RegisterRequest;
import com.telbevel.makelove.util.Digest;
import com.telbevel.makelove.view.LoadingDialog;

public class RegisterActivity extends Activity {

    private EditText passwordInput;
    private Button registerButton;
    private RegisterActivity activity;
    private String phone;
    private ImageView eyeIcon;
    private ImageView deleteIcon;
    /**
     * Records what the eye icon last set; it flips after each click so the next click reverses it.
     */
    private boolean passwordVisible = false;
    private LoadingDialog loadingDialog;

    /**
     * Value of the from extra, compared with "register" and "forget" both when sending and on
     * success.
     */
    private String source;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.register);
        source = getIntent().getStringExtra("from");

        ImageButton backBtn = (ImageButton) findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        ((TextView) findViewById(R.id.title)).setText("设置密码");
        // getStringExtra returns null when the extra is absent, and the value is sent as it is.
        phone = getIntent().getStringExtra("phone");

        passwordInput = (EditText) findViewById(R.id.et_password);
        eyeIcon = (ImageView) findViewById(R.id.iv_eye);
        deleteIcon = (ImageView) findViewById(R.id.iv_delete);
        registerButton = (Button) findViewById(R.id.btn_register);

        bindListeners();
    }

    private void bindListeners() {
        // 查看密码
        eyeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // HideReturnsTransformationMethod shows the characters;
                // PasswordTransformationMethod masks them.
                if (!passwordVisible) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Changing the transformation can reset the cursor, so it is moved back to the end
                // of the text.
                passwordInput.setSelection(passwordInput.getText().length());
                passwordVisible = !passwordVisible;
                passwordInput.postInvalidate();
            }
        });

        // 清除输入
        deleteIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: empty, then any Chinese character, then a length outside 6
                // to 16 as measured by StringUtils.getStringLength on the trimmed text. The first
                // failure shows its toast and stops. The length is checked on trimmed text, but
                // the untrimmed text is what gets digested.
                if (TextUtils.isEmpty(passwordInput.getText().toString())) {
                    Toast.makeText(RegisterActivity.this.activity, "请输入密码", Toast.LENGTH_SHORT).show();
                } else if (StringUtils.containsChinese(passwordInput.getText().toString())) {
                    Toast.makeText(RegisterActivity.this.activity, "请输入6-16位数字、字母和符号",
                            Toast.LENGTH_SHORT).show();
                } else if (StringUtils.getStringLength(passwordInput.getText().toString().trim()) < 6 ||
                        StringUtils.getStringLength(passwordInput.getText().toString().trim()) > 16) {
                    Toast.makeText(RegisterActivity.this.activity, "请输入6-16位数字、字母和符号",
                            Toast.LENGTH_SHORT).show();
                } else {

                    loadingDialog = LoadingDialog.createDialog(activity, "正在加载中...");
                    loadingDialog.show();
                    // register gives "0" and forget gives "1". Any other source leaves the flag
                    // empty, and the request is still sent.
                    String isForget = "";
                    if (source.equals("register")) {
                        isForget = "0";
                    } else if (source.equals("forget")) {
                        isForget = "1";
                    }
                    RegisterRequest registerReq = new RegisterRequest(activity);
                    registerReq.setRegisterParams(phone,
                            Digest.getInstance().digest(passwordInput.getText().toString()),
                            isForget);
                    registerReq.sendRequest(new BaseErrorHandler<RegisterBean, Object>(activity) {
                        @Override
                        public void onSuccess(RegisterBean data) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                try {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                } catch (Exception e) {
                                }
                            }

                            if (data != null) {
                                String userId = data.getUserId();
                                // The returned id is stored under the key userId through
                                // putString.
                                AppPreferences.getInstance().putString("userId", userId);
                                // A source that matches neither branch starts nothing, but the
                                // phone is still saved and the screen still closes.
                                if (source.equals("forget")) {
                                    startActivity(new Intent(activity, LoginActivity.class));
                                } else if (source.equals("register")) {
                                    startActivity(new Intent(activity, OrganizingDataActivity.class));
                                }

                                // LoginActivity prefills its name field with this saved phone.
                                AppPreferences.getInstance().setTel(phone);
                                activity.finish();
                            }
                        }

                        @Override
                        public void onError(String errorType, String rawMessage, Object data) {
                            // The server's raw message is shown only if the dialog was still
                            // showing, right after it is dismissed.
                            super.onError(errorType, rawMessage, data);
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                try {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                    Toast.makeText(activity, rawMessage, Toast.LENGTH_SHORT)
                                            .show();
                                } catch (Exception e) {
                                }
                            }
                        }
                    });

                }
            }

        });

    }
}
