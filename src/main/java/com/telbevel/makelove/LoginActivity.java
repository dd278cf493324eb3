/*
 * Collects a phone number and password, sends a login request carrying a digest of the password,
 * and on success saves the returned user and asks the server whether that user's profile is
 * complete. onCreate wires the header buttons and fields, prefills the phone from AppPreferences
 * and opens the keyboard on the first empty field. bindListeners validates input before login
 * runs. checkProfileComplete is called only from the login success callback and reads back the
 * user id that login has just saved, so the save must stay before the check. The check's answer
 * routes to MainActivity or OrganizingDataActivity and closes this screen.
 */
package com.telbevel.makelove;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevel.makelove.bean.IsInfoCompleteBean;
import com.telbevel.makelove.bean.LoginBean;
import com.telbevel.makelove.common.AppPreferences;
import com.telbevel.makelove.common.CommonUtils;
import com.telbevel.makelove.common.StringUtils;
import com.telbevel.makelove.net.BaseErrorHandler;
import com.telbevel.makelove.network.api.InfoCompleteRequest;
import com.telbevel.makelove.network.api.LoginRequest;
import com.telbevel.makelove.util.Digest;
import com.telbevel.makelove.util.NetworkUtils;
import com.telbevel.makelove.view.LoadingDialog;

public class LoginActivity extends Activity {
    private Button loginButton;
    /**
     * Self reference that the anonymous listeners and request handlers use as their Context and to
     * finish this screen.
     */
    private LoginActivity activity;
    private EditText nameInput;
    private EditText passwordInput;
    private TextView forgetText;
    /**
     * Kept in a field so both login callbacks can dismiss it; each callback sets it to null after
     * dismissal.
     */
    private LoadingDialog loadingDialog;
    private CommonUtils helper;

    public LoginActivity() {
        this.helper = new CommonUtils();
    }

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        this.setContentView(R.layout.login);
        NetworkUtils.syncTimeFromNetwork();
        final ImageButton backBtn = (ImageButton) this.findViewById(R.id.back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                activity.finish();
            }
        });
        final Button nav_right = (Button) this.findViewById(R.id.btn_nav_right);
        // The register button is wired but set to GONE, so its listener only runs if the
        // visibility is changed. Its from extra of register marks the flow for
        // CheckIsRegisterActivity.
        nav_right.setVisibility(View.GONE);/*注册隐藏*/
        nav_right.setText("注册");
        nav_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                final Intent intent = new Intent(activity, CheckIsRegisterActivity.class);
                intent.putExtra("from", "register");
                startActivity(intent);
            }
        });
        ((TextView) this.findViewById(R.id.title)).setText("登录");
        loginButton = (Button) this.findViewById(R.id.btn_login);
        nameInput = (EditText) this.findViewById(R.id.et_name);
        passwordInput = (EditText) this.findViewById(R.id.et_password);
        forgetText = (TextView) this.findViewById(R.id.tv_forget_register);
        // Listeners are bound only after the views are looked up, because bindListeners
        // dereferences loginButton and forgetText.
        bindListeners();
        // Prefills a phone saved earlier (RegisterActivity stores one through setTel) and moves
        // the cursor to the end of it.
        final String tel = AppPreferences.getInstance().getTel();
        if (!TextUtils.isEmpty(tel)) {
            nameInput.setText(tel);
            nameInput.setSelection(nameInput.length());
        }
        // Opens the keyboard on the first empty field: the name when nothing was prefilled,
        // otherwise the password. If both hold text, no keyboard is opened.
        if (StringUtils.isEmpty(nameInput.getText().toString())) {
            helper.showKeyboard(nameInput);
        } else if (StringUtils.isEmpty(passwordInput.getText().toString())) {
            helper.showKeyboard(passwordInput);
        }
    }

    private void bindListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, so with both fields empty only the phone prompt shows.
                // Text is not trimmed, so a value of spaces alone passes.
                if (TextUtils.isEmpty(nameInput.getText().toString())) {
                    Toast.makeText(LoginActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(passwordInput.getText().toString())) {
                    Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                } else {
                    login(nameInput.getText().toString(), passwordInput.getText().toString());
                }
            }
        });
        forgetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same CheckIsRegisterActivity as registration; only the from value
                // forgetPassword tells the two flows apart.
                Intent intent = new Intent(activity, CheckIsRegisterActivity.class);
                intent.putExtra("from", "forgetPassword");
                startActivity(intent);
            }
        });
    }

    private void login(String username, String password) {
        // A new dialog is created for each attempt and stored in the shared field, which the
        // callbacks clear.
        loadingDialog = LoadingDialog.createDialog(this, "正在加载中...");
        loadingDialog.show();
        LoginRequest loginRequest = new LoginRequest(activity);
        // The username is sent as typed; the password is passed only as its digest.
        loginRequest.setCredentials(username, Digest.getInstance().digest(password));
        loginRequest.sendRequest(new BaseErrorHandler<LoginBean, Object>(activity) {
            @Override
            public void onSuccess(LoginBean bean) {
                // Exceptions from dismiss are ignored, and the field is nulled so a later callback
                // finds no dialog.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    try {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    } catch (Exception e) {
                    }
                }

                // A null bean closes the dialog but saves nothing and leaves the user on this
                // screen.
                if (bean != null) {
                    String uid = bean.getUserId();

                    // authority is a static field, so this line makes it visible app-wide but does
                    // not persist it.
                    AppPreferences.authority = bean.getAuthority();
                    // The phone is read again from the field rather than from the login argument.
                    // This must run before checkProfileComplete, which reads the user id back from
                    // preferences.
                    AppPreferences.getInstance().saveUser(nameInput.getText().toString(), uid);
                    checkProfileComplete();
                }
            }

            @Override
            public void onError(String errorType, String description, Object arg2) {
                // Base handling runs first, then the dialog is closed; the fields keep their text
                // so the user can retry.
                super.onError(errorType, description, arg2);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    try {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    } catch (Exception e) {
                    }
                }

            }
        });
    }

    private void checkProfileComplete() {
        InfoCompleteRequest infoRequest = new InfoCompleteRequest(activity);

        infoRequest.setUserId(AppPreferences.getInstance().getUserId());
        infoRequest.sendRequest(new BaseErrorHandler<IsInfoCompleteBean, Object>(activity) {

            @Override
            public void onSuccess(IsInfoCompleteBean bean) {
                boolean isCompletedInfo = false;
                // Only the exact string "true" counts as complete. Any other value, or a null
                // bean, goes to OrganizingDataActivity.
                if (bean != null && bean.getIsComplete().equals("true")) {// 有资料
                    isCompletedInfo = true;
                    // Completion is recorded in preferences before navigation, so it is stored
                    // even though this screen finishes right after.
                    AppPreferences.getInstance().markCompleted();
                }
                if (isCompletedInfo) {
                    startActivity(new Intent(activity, MainActivity.class));
                    activity.finish();
                } else {
                    startActivity(new Intent(activity, OrganizingDataActivity.class));
                    activity.finish();
                }
            }

            @Override
            public void onError(String errorType, String description, Object arg2) {
                // On failure nothing navigates and the login screen stays open, though the user
                // was already saved by the login step.
                super.onError(errorType, description, arg2);
            }
        });
    }
}
