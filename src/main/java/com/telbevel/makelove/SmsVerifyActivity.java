// Stand-in for the SMS verification step: no SMS service is joined in this code, so no code is
// sent or checked and any non-empty code passes.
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

/**
 * Verification-code step between CheckIsRegisterActivity and RegisterActivity. The "phone" and
 * "from" extras ("register" or "forget") are passed on to RegisterActivity unchanged.
 */
public class SmsVerifyActivity extends Activity {

    private SmsVerifyActivity self;

    private String phone;

    private String fromSource;

    private EditText codeInput;

    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        setContentView(R.layout.sms_verify_activity);

        phone = getIntent().getStringExtra("phone");
        fromSource = getIntent().getStringExtra("from");

        ImageButton backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText("短信验证");
        TextView phoneText = (TextView) findViewById(R.id.tv_phone);
        phoneText.setText(phone);
        codeInput = (EditText) findViewById(R.id.et_code);
        nextButton = (Button) findViewById(R.id.btn_next);
        initListeners();
    }

    private void initListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(codeInput.getText().toString())) {
                    Toast.makeText(self, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(self, RegisterActivity.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("from", fromSource);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    self.finish();
                }
            }
        });
    }
}
