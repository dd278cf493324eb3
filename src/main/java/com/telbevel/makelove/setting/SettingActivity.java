/*
 * Settings hub: a title bar plus rows that open the password, help, contact, about and feedback
 * screens, and an exit button that signs the user out. Each row only starts another activity and
 * leaves this one on the stack. The activity registers with AppManager on creation, so the exit
 * path can finish it together with the other registered screens.
 */
package com.telbevel.makelove.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbevel.makelove.LoginActivity;
import com.telbevel.makelove.R;
import com.telbevel.makelove.common.AppManager;
import com.telbevel.makelove.common.AppPreferences;

public class SettingActivity extends Activity {
    private SettingActivity activity;
    private String title;
    private RelativeLayout alertPwLayout, helpLayout, contactLayout;
    private RelativeLayout aboutLayout, feedbackLayout;
    private Button exitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        // Without this registration, finishAllActivity on exit would leave this screen open behind
        // the login screen.
        AppManager.getInstance().addActivity(SettingActivity.this);
        activity = this;
        title = "设置";
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.ll_title);
        TextView titleBarText = (TextView) titleBar.findViewById(R.id.title);
        titleBarText.setText(title);
        Button rightButton = (Button) titleBar.findViewById(R.id.btn_nav_right);
        rightButton.setVisibility(View.GONE);
        ImageButton imageButton = (ImageButton) titleBar.findViewById(R.id.back);
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.finish();
            }
        });
        // 初始化变量
        alertPwLayout = (RelativeLayout) findViewById(R.id.rl_alert_pw);
        helpLayout = (RelativeLayout) findViewById(R.id.rl_help);
        contactLayout = (RelativeLayout) findViewById(R.id.rl_contact);
        aboutLayout = (RelativeLayout) findViewById(R.id.rl_about);
        feedbackLayout = (RelativeLayout) findViewById(R.id.rl_feedback);
        exitButton = (Button) findViewById(R.id.btn_exit);
        bindClickListeners();
    }

    private void bindClickListeners() {
        alertPwLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password screen finishes itself on success, so the user comes back here.
                Intent intent = new Intent(activity, ChangePasswordActivity.class);
                startActivity(intent);
            }
        });
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Help opens in the shared web screen through its title and url extras. No
                // hideTitle extra is passed, so its title bar stays visible.
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("title", "帮助");
                intent.putExtra("url", "http://api.service.example/android/html/help.html");
                startActivity(intent);
            }
        });
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact screen decides on its own whether to use cached data or fetch.
                Intent intent = new Intent(activity, ContactActivity.class);
                startActivity(intent);
            }
        });
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AboutActivity.class);
                startActivity(intent);
            }
        });
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, YourSuggestionActivity.class);
                startActivity(intent);
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清除用户数据
                AppPreferences.getInstance().clearUserId();
                AppPreferences.getInstance().clearCompleted();
                // Login is started first and the registered activities are finished afterwards, so
                // a screen is already queued when this one and the others close.
                startActivity(new Intent(activity, LoginActivity.class));
                AppManager.getInstance().finishAllActivity();
            }
        });
    }


}
