/*
 * Entry screen that offers login, registration and password recovery, and starts the statistics
 * service when created. onCreate sets up statistics and binds the three buttons. It then jumps
 * straight to MainActivity when preferences hold both a user id and a completion flag. The login
 * button goes to MainActivity when a user id is stored and to LoginActivity otherwise, finishing
 * this screen in both cases. Register and recovery open CheckIsRegisterActivity with a from extra
 * and keep this screen on the back stack.
 */
package com.telbevel.makelove;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telbevel.makelove.common.AppPreferences;
import com.telbevel.makelove.common.DisplayUtils;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;
import com.tencent.stat.common.StatLogger;

public class LoginRegisterActivity extends BaseActivity {

    private LoginRegisterActivity activity;
    private Button loginButton;
    private Button registerButton;
    private TextView forgetText;
    /**
     * Static logger shared by all instances, used only for messages about the statistics SDK.
     */
    private static StatLogger logger = new StatLogger("MTADemon");

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.login_register_activity);
        // Statistics start before any view lookup, so they run even when the redirect below
        // finishes this screen at once.
        initStatistics();
        loginButton = (Button) findViewById(R.id.btn_login);
        registerButton = (Button) findViewById(R.id.btn_register);
        forgetText = (TextView) findViewById(R.id.tv_find_back);

        bindListeners();
        int screenWidth = DisplayUtils.getDisplayMetrics(activity).widthPixels;
        DisplayUtils.dipToPx(activity, screenWidth);

        String uid = AppPreferences.getInstance().getUserId();
        String completed = AppPreferences.getInstance().getCompleted();
        // Both values must be non-empty; a user id without the completion flag leaves this screen
        // visible. The layout is already inflated and bound by this point, even when the screen
        // finishes immediately.
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(completed)) {
            startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        }
    }

    private void initStatistics() {
        // Native crash reporting is set up before the debug flags and before the service starts.
        StatConfig.initNativeCrashReport(this, null);
        // Called here only with true, so automatic exception catching is off and the APP_LAUNCH
        // send strategy is not applied.
        setStatDebug(true);
        try {
            // A start failure is logged and does not stop the screen from continuing.
            StatService.startStatService(this, null, "2.2.0");
        } catch (MtaSDkException e) {
            logger.error("MTA start failed.");
            logger.error(e);
        }
    }

    private void bindListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {// 登录
            @Override
            public void onClick(View v) {
                String uid = AppPreferences.getInstance().getUserId();
                // Unlike onCreate, this checks only the user id and not the completion flag, so a
                // user whose profile is unfinished also lands in MainActivity.
                if (uid != null && uid.length() != 0) {
                    startActivity(new Intent(activity, MainActivity.class));
                    activity.finish();
                } else {
                    startActivity(new Intent(activity, LoginActivity.class));
                    activity.finish();
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {// 注册
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CheckIsRegisterActivity.class);
                intent.putExtra("from", "register");
                startActivity(intent);
                // Slide-in transition; the recovery listener below uses the same pair of
                // animations.
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        forgetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same target as register, told apart only by the from value forgetPassword.
                Intent intent = new Intent(activity, CheckIsRegisterActivity.class);
                intent.putExtra("from", "forgetPassword");
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }

    /******************************
     * 设置MTA的DEBUG模式
     *******************************/
    private void setStatDebug(boolean isDebugMode) {
        logger.d("isDebugMode:" + isDebugMode);

        // Debug mode turns SDK debugging on and its automatic exception catching off; otherwise
        // catching is on and reports are sent per app launch.
        if (isDebugMode) {
            StatConfig.setDebugEnable(true);
            StatConfig.setAutoExceptionCaught(false);
        } else {
            StatConfig.setDebugEnable(false);
            StatConfig.setAutoExceptionCaught(true);
            StatConfig.setStatSendStrategy(StatReportStrategy.APP_LAUNCH);
        }
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }
}
