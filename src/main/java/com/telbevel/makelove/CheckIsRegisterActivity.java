/*
 * Phone-number entry screen shared by registration and password recovery; the "from" intent extra
 * chooses between them. The number is checked locally for emptiness and format, then sent with
 * CheckPhoneRegisteredRequest. The status the server returns decides whether to go on to
 * SmsVerifyActivity, passing the phone and a "from" value, or to show a toast. This activity is
 * not finished, so backing out of the SMS screen returns here.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevel.makelove.bean.CheckPhoneRegisteredBean;
import com.telbevel.makelove.common.AppInfo;
import com.telbevel.makelove.common.AppPreferences;
import com.telbevel.makelove.net.BaseErrorHandler;
import com.telbevel.makelove.network.api.CheckPhoneRegisteredRequest;

public class CheckIsRegisterActivity extends Activity {

    private String fromSource;

    private CheckIsRegisterActivity self;

    private EditText phoneInput;

    private RelativeLayout clearPhoneLayout;

    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // self lets the anonymous listeners and the handler refer to the activity.
        self = this;
        setContentView(R.layout.check_is_register_activity);

        // fromSource may be null. In that case the title keeps its layout text and status "3"
        // gives no feedback.
        fromSource = getIntent().getStringExtra("from");

        ImageButton backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        // These are exact matches, while the status "3" branch below tests with endsWith.
        if (fromSource != null && "register".equals(fromSource)) {
            title.setText("注册");
        } else if (fromSource != null && "forgetPassword".equals(fromSource)) {
            title.setText("找回密码");
        }
        phoneInput = (EditText) findViewById(R.id.edtUserTel);
        phoneInput.setHintTextColor(getResources().getColor(R.color.light_txt_color));
        clearPhoneLayout = (RelativeLayout) findViewById(R.id.layDeleteTel);
        nextButton = (Button) findViewById(R.id.btnNext);
        initListeners();
    }

    private void initListeners() {
        clearPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.setText("");
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is reported before the format check, so AppInfo.isPhoneValid
                // never receives an empty string.
                if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                    Toast.makeText(self, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (!AppInfo.isPhoneValid(phoneInput.getText().toString())) {
                    Toast.makeText(self, "请输入正确格式的手机号码", Toast.LENGTH_SHORT).show();
                } else {
                    checkPhoneRegistered();
                }
            }
        });
    }

    /**
     * The current field text is sent. The text is read again in onSuccess, so an edit made while
     * the request is pending changes the phone passed to the SMS screen.
     */
    private void checkPhoneRegistered() {
        CheckPhoneRegisteredRequest checkPhoneRegisteredRequest = new CheckPhoneRegisteredRequest(self);
        checkPhoneRegisteredRequest.setPhone(phoneInput.getText().toString());
        // Prints the request JSON, including the phone number, to standard output.
        System.out.println("手机号是否注册参数："+checkPhoneRegisteredRequest.toJsonString());
        BaseErrorHandler<CheckPhoneRegisteredBean,Object> baseErrorHandler = new BaseErrorHandler<CheckPhoneRegisteredBean,Object>(self) {

            @Override
            public void onSuccess(CheckPhoneRegisteredBean bean) {
                if(bean!=null){
                    String status = bean.getStatus();
                    // Status "1" always leads to SMS verification with from="register", whatever
                    // fromSource is, after the stored user id is cleared. Status "2" only shows a
                    // toast.
                    if(status.equals("1")){
                        AppPreferences.getInstance().clearUserId();
                        Intent smsIntent = new Intent(self, SmsVerifyActivity.class);
                        smsIntent.putExtra("phone", phoneInput.getText().toString());
                        smsIntent.putExtra("from", "register");
                        startActivity(smsIntent);
                        // The new screen slides in from the right while this one leaves to the
                        // left.
                        overridePendingTransition(R.anim.right_in,R.anim.left_out);
                    }else if(status.equals("2")){
                        Toast.makeText(self,"帐号已禁用",Toast.LENGTH_SHORT).show();
                    }else if(status.equals("3") && fromSource != null){
                        // For status "3", the forgot-password flow continues to SMS verification
                        // with from="forget". The register flow only shows a toast. Other status
                        // values, or no "from" extra, give no feedback at all.
                        if(fromSource.endsWith("forgetPassword")){
                            Intent smsIntent = new Intent(self, SmsVerifyActivity.class);
                            smsIntent.putExtra("phone", phoneInput.getText().toString());
                            smsIntent.putExtra("from","forget");
                            startActivity(smsIntent);
                            overridePendingTransition(R.anim.right_in,R.anim.left_out);
                        }else if(fromSource.endsWith("register")){
                            Toast.makeText(self,"帐号已经注册",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onError(String errorInfo, String result, Object response) {
                super.onError(errorInfo, result, response);
            }
        };
        // The outcome arrives only through the handler callbacks above.
        checkPhoneRegisteredRequest.sendRequest(baseErrorHandler);
    }
}
