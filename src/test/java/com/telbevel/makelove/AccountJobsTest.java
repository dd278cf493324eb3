package com.telbevel.makelove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.telbevel.makelove.common.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AccountJobsTest extends JobTestBase {

    @Test
    public void launcherFromManifestShowsLoginRegisterAndFindBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginRegisterActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(LoginRegisterActivity.class, launch).setup().get();
        assertEquals("登录", ((TextView) activity.findViewById(R.id.btn_login)).getText().toString());
        assertEquals("注册", ((TextView) activity.findViewById(R.id.btn_register)).getText().toString());
        assertEquals("找回密码", ((TextView) activity.findViewById(R.id.tv_find_back)).getText().toString());
    }

    @Test
    public void seededAccountLogsInAndLandsOnTabs() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_name)).setText("13900000001");
        ((EditText) activity.findViewById(R.id.et_password)).setText("123456");
        activity.findViewById(R.id.btn_login).performClick();

        Intent next = waitForStarted(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10013", AppPreferences.getInstance().getUserId());
        assertEquals("13900000001", AppPreferences.getInstance().getTel());
        assertTrue(activity.isFinishing());
    }
}
