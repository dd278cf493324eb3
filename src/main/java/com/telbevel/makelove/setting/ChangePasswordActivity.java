/*
 * Lets a signed-in user change their password. The title bar's right button, relabelled as save,
 * runs the form checks and sends a request only if they pass. Both passwords go through Digest
 * before being put on the request, and the user id comes from AppPreferences. A loading dialog
 * inherited from BaseActivity stays up until either callback dismisses it. A reply flagged "1"
 * closes the screen with a success toast; any other flag shows the server's failure reason.
 */
package com.telbevel.makelove.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevel.makelove.BaseActivity;
import com.telbevel.makelove.R;
import com.telbevel.makelove.bean.ChangePwBean;
import com.telbevel.makelove.common.AppPreferences;
import com.telbevel.makelove.net.BaseErrorHandler;
import com.telbevel.makelove.network.api.ChangePasswordRequest;
import com.telbevel.makelove.util.Digest;
import com.telbevel.makelove.view.ClearEditText;
import com.throrinstudio.android.common.libs.validator.c.a;
import com.throrinstudio.android.common.libs.validator.c_2;
import com.throrinstudio.android.common.libs.validator.e;

public class ChangePasswordActivity extends BaseActivity {

    private ChangePasswordActivity activity;
    private String title;
    private ClearEditText curPwEdit, newPwEdit, verifyPwEdit;
    /**
     * Built once in setupValidator from the two field checks. submitIfValid asks it whether the
     * form may be sent.
     */
    private c_2 formValidator;
    /**
     * Keeps the last non-null reply from the server.
     */
    private ChangePwBean changePwResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        activity = this;
        title = "修改密码";
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.ll_title);
        TextView titleText = (TextView) titleBar.findViewById(R.id.title);
        titleText.setText(title);
        Button rightButton = (Button) titleBar.findViewById(R.id.btn_nav_right);
        rightButton.setText("保存");
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitIfValid();
            }
        });
        ImageButton imageButton = (ImageButton) titleBar.findViewById(R.id.back);
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.finish();
            }
        });
        // 初始化
        curPwEdit = (ClearEditText) findViewById(R.id.cet_cur_pw);
        newPwEdit = (ClearEditText) findViewById(R.id.cet_new_pw);
        verifyPwEdit = (ClearEditText) findViewById(R.id.cet_verify_pw);
        // Runs after the three fields are looked up, because the checks are constructed around
        // those views.
        setupValidator();
    }

    private void setupValidator() {
        // The current password field gets its own check. The new and confirm fields share a second
        // check that takes both views, and both checks are added to formValidator.
        e curPwValidator = new e(curPwEdit);
        curPwValidator.a(new a(activity, R.string.http_exception_error));
        com.throrinstudio.android.common.libs.validator.b.a pwMatchValidator =
                new com.throrinstudio.android.common.libs.validator.b.a(newPwEdit, verifyPwEdit);
        formValidator = new c_2();
        formValidator.a(curPwValidator);
        formValidator.a(pwMatchValidator);
    }

    private void submitIfValid() {
        // Nothing is sent, and no loading dialog appears, unless formValidator.a() returns true.
        if (formValidator.a()) {
            submitChange();
        }
    }

    private void submitChange() {
        // loadingDialog is the inherited field used here. It is shown before the request and
        // dismissed in both callbacks.
        showLoading(activity);
        loadingDialog.show();
        ChangePasswordRequest request = new ChangePasswordRequest(activity);
        // Only the digested forms of the current and new passwords are passed to the request, both
        // produced by the same Digest instance.
        request.setPasswordParams(AppPreferences.getInstance().getUserId(),
                Digest.getInstance().digest(curPwEdit.getText().toString()),
                Digest.getInstance().digest(newPwEdit.getText().toString()));
        request.sendRequest(new BaseErrorHandler<ChangePwBean, Object>(activity) {
            @Override
            public void onSuccess(ChangePwBean changePwBean) {
                // Dismissed before the reply is examined, so the dialog closes on success, on a
                // failure reason and on a null reply alike.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (changePwBean != null) {
                    changePwResult = changePwBean;
                    // Only the exact string "1" counts as success. The screen then finishes,
                    // returning the user to the previous screen.
                    if (changePwResult.getIfModSucc().equals("1")) {
                        Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
                        activity.finish();
                    } else {
                        // The fields keep their contents, so the user can correct them and press
                        // save again.
                        Toast.makeText(activity, changePwResult.getFailReason(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(String codeString, String errorJson, Object errorBean) {
                // The base handler's error handling runs first, then the dialog is closed.
                super.onError(codeString, errorJson, errorBean);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }
}
