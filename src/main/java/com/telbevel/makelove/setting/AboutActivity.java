/*
 * Shows the about screen: a title bar with a back button, three tappable rows, and the installed
 * version name. On creation it also asks the server whether a newer build exists. The request is
 * asynchronous. When its success callback reports an update, it sets hasUpdate, rewrites the
 * version text and builds an Update object, which the version row's click handler later uses to
 * show the dialog. onDestroy releases that object, so the update state lasts only as long as this
 * activity.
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

import com.telbevel.makelove.R;
import com.telbevel.makelove.bean.UpdateBean;
import com.telbevel.makelove.common.AppInfo;
import com.telbevel.makelove.common.Logger;
import com.telbevel.makelove.net.BaseErrorHandler;
import com.telbevel.makelove.network.api.UpdateCheckRequest;
import com.telbevel.makelove.update.AppUpdate;
import com.telbevel.makelove.update.Update;

public class AboutActivity extends Activity {

    /**
     * Self reference so anonymous listeners and request callbacks can reach the activity directly.
     */
    private AboutActivity activity;
    private String title;
    private RelativeLayout protocolLayout, introLayout, versionLayout;
    /**
     * Set to true only in the callback branch that also creates appUpdate. Until then, taps on the
     * version row do nothing.
     */
    private boolean hasUpdate = false;
    private TextView versionText;
    /**
     * Created only when the server reports an update, and released and cleared in onDestroy.
     */
    private Update appUpdate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        activity = this;
        title = "关于伉俪";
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
        // 初始化
        protocolLayout = (RelativeLayout) findViewById(R.id.rl_protocol);
        introLayout = (RelativeLayout) findViewById(R.id.rl_intro);
        versionLayout = (RelativeLayout) findViewById(R.id.rl_version);
        versionText = (TextView) findViewById(R.id.tv_version);
        // Shows the installed version name until a successful update check replaces it.
        versionText.setText(AppInfo.getVersionName(activity));
        bindClickListeners();
        // Must run after versionText is looked up, because the success callback writes to that
        // view.
        checkForUpdate();
    }

    private void bindClickListeners() {
        protocolLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("title", "服务协议");
                intent.putExtra("url", "http://api.service.example/android/html/terms.html");
                startActivity(intent);
            }
        });
        introLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("title", "伉俪介绍");
                intent.putExtra("url", "http://api.service.example/android/html/info.html");
                startActivity(intent);
            }
        });
        versionLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Before any successful check, or when the server answers "0", tapping the row has
                // no effect.
                if (hasUpdate) {
                    appUpdate.showDialog();
                }
            }
        });
    }

    private void checkForUpdate() {
        try {
            String packageName = getPackageName();
            // getPackageInfo can throw NameNotFoundException. The surrounding catch absorbs it
            // along with any other exception from building or sending the request, and the screen
            // then simply keeps the installed version text.
            int versionCode = getPackageManager().getPackageInfo(packageName, 0).versionCode;
            UpdateCheckRequest request = new UpdateCheckRequest(activity);
            // The integer code is sent as a decimal string, so 12 becomes "12".
            request.setPackageAndVersion(packageName, versionCode + "");
            request.sendRequest(new BaseErrorHandler<UpdateBean, Object>(activity) {
                @Override
                public void onSuccess(UpdateBean updateBean) {
                    String needToUpdate = updateBean.getNeedToUpdate();
                    // Any value other than "0" counts as an update, and the same string is passed
                    // to setType. Different non-zero values therefore reach the update object as
                    // different types.
                    if (!needToUpdate.equals("0")) {
                        hasUpdate = true;
                        versionText.setText("有新版本" + updateBean.getVersionName());
                        AppUpdate update = new AppUpdate();
                        update.setType(needToUpdate);
                        update.setLog(updateBean.getChangeLog());
                        update.setDownloadUrl(updateBean.getDownloadUrl());
                        update.setVersion(updateBean.getVersionName());
                        // attach binds the update helper to this activity before the update
                        // details are handed over with setAppUpdate.
                        appUpdate = new Update();
                        appUpdate.attach(activity);
                        appUpdate.setAppUpdate(update);
                    } else if (needToUpdate.equals("0")) {
                        hasUpdate = false;
                    }
                }

                @Override
                public void onError(String codeString, String errorJson, Object errorBean) {
                    // Failures are only logged. The version row keeps the installed version and
                    // stays inactive.
                    Logger.log("版本更新反馈数据：" + errorJson);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no update was found or the request had not returned before the screen closed.
        if (appUpdate != null) {
            appUpdate.release();
            appUpdate = null;
        }
    }
}
