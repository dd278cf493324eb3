/*
 * Hosts the app's four bottom tabs, each a fragment whose icon and title come by index from
 * parallel arrays. onCreate resets the activity list in AppManager, configures the shared image
 * loader, builds the tabs and starts an update check. It also stores the screen size in static
 * AppPreferences fields. A back press exits only when it comes within two seconds of the previous
 * one, and deletes the cached contact list on the way out. Activity results are forwarded as
 * messages to a Handler set through setHandler. The update dialog created by the check is released
 * in onDestroy.
 */
package com.telbevel.makelove;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevel.makelove.bean.UpdateBean;
import com.telbevel.makelove.common.AppManager;
import com.telbevel.makelove.common.DisplayUtils;
import com.telbevel.makelove.common.Logger;
import com.telbevel.makelove.common.AppPreferences;
import com.telbevel.makelove.net.BaseErrorHandler;
import com.telbevel.makelove.network.api.UpdateCheckRequest;
import com.telbevel.makelove.mine.MineFrag;
import com.telbevel.makelove.oppositesex.OppositeSexFrag;
import com.telbevel.makelove.receiveinviting.ReceiveInvitingFrag;
import com.telbevel.makelove.send.SendInvitingFrag;
import com.telbevel.makelove.update.AppUpdate;
import com.telbevel.makelove.update.Update;
import com.telbevel.makelove.util.DataStore;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;

public class MainActivity extends FragmentActivity {
    private FragmentTabHost tabHost;
    // 底部tab按钮
    private int[] tabIcons = {R.drawable.selector_tab_opposite, R.drawable.selector_tab_invited,
            R.drawable.selector_tab_send, R.drawable.selector_tab_mine};
    /**
     * Parallel to tabIcons and tabTitles: index i of all three arrays describes one tab, so they
     * must keep the same length and order. setupTabs takes its loop count from this array.
     */
    private Class[] tabFragments = {OppositeSexFrag.class, ReceiveInvitingFrag.class, SendInvitingFrag.class,
            MineFrag.class};
    private String[] tabTitles = {"缘分", "邀请我", "我邀请", "我的"};

    private int tabIndex = 0;

    private SharedPreferences prefs;

    private ImageLoader imageLoader;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long lastBackPressTime;
    /**
     * Set only when the server reports an update; onDestroy releases it.
     */
    private Update updater = null;
    private MainActivity activity;

    /**
     * Must be set through setHandler before any result arrives, because onActivityResult sends to
     * it directly.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing first makes this activity the only one AppManager tracks from here on.
        AppManager.getInstance().clear();
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.act_main);
        activity = this;
        prefs = getSharedPreferences("telbevel_config", MODE_PRIVATE);
        getFilesDir().getAbsolutePath();
        initImageLoader();
        setupTabs();

        // Screen metrics go into static fields of AppPreferences, where any code can read them.
        checkUpdate();
        final DisplayMetrics dm = DisplayUtils.getDisplayMetrics(this);

        AppPreferences.screenWidth = dm.widthPixels;
        AppPreferences.screenHeight = dm.heightPixels;

    }

    @Override
    protected void onDestroy() {
        // Releasing and nulling the updater before super.onDestroy drops the reference to this
        // activity that attach gave it.
        if (updater != null) {
            updater.release();
            updater = null;
        }
        super.onDestroy();
    }

    private void setupTabs() {
        tabHost = (FragmentTabHost) this.findViewById(R.id.tabhost);
        // Fragments are placed in the R.id.content container; setup must come before any addTab.
        tabHost.setup(this, this.getSupportFragmentManager(), R.id.content);
        // 去除分隔线
        tabHost.getTabWidget().setDividerDrawable(null);
        int count = tabFragments.length;

        for (int i = 0; i < count; i++) {
            // Each title also serves as the tab's tag, so titles must be unique.
            TabHost.TabSpec tab = tabHost.newTabSpec(tabTitles[i]).setIndicator(getTabView(i));
            tabHost.addTab(tab, tabFragments[i], null);
        }
    }

    private View getTabView(int index) {
        // Inflated without a parent; the tab widget supplies the layout parameters.
        View v = LayoutInflater.from(this).inflate(R.layout.main_tab_item, null);
        ImageView iv = (ImageView) v.findViewById(R.id.imageview);
        iv.setImageResource(tabIcons[index]);
        TextView tv = (TextView) v.findViewById(R.id.textview);
        tv.setText(tabTitles[index]);
        return v;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the ACTION_DOWN of BACK is handled here. The matching ACTION_UP and all other keys
        // fall through to super.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (event.getKeyCode()) {

                    case KeyEvent.KEYCODE_BACK:

                        // Example: presses at 10000 and 11500 ms are 1500 apart, which is not over
                        // 2000, so the second press exits. A second press at 12500 would instead
                        // show the toast again and restart the window.
                        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                            Toast.makeText(this, "再按一次退出婚恋网", Toast.LENGTH_SHORT).show();
                            lastBackPressTime = System.currentTimeMillis();
                            return true;
                        } else {
                            // Only the cached contacts are deleted before finishing; other stored
                            // data is left in place.
                            clearContacts();
                            finish();
                            return true;
                        }
                }
        }
        return super.dispatchKeyEvent(event);
    }

    private void initImageLoader() {
        // This configuration tuning is custom. You can tune every option, you may tune some of them,
        // or you can create default configuration by
        // ImageLoaderConfiguration.createDefault(this);
        // method.
        imageLoader = ImageLoader.getInstance();
        // Images are cached on disc in a telbevel/Cache folder obtained from StorageUtils. Memory
        // use is a 2 MB frequency-limited cache, images are decoded to at most 480x800, and three
        // loader threads run below normal priority.
        File cacheDir = StorageUtils.getOwnCacheDirectory(this, "telbevel/Cache");
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800).threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024).discCacheSize(50 * 1024 * 1024)
                .discCache(new UnlimitedDiscCache(cacheDir)).writeDebugLogs().build();
        // Initialize ImageLoader with configuration. Do it once.
        imageLoader.init(configuration);
    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

    private void checkUpdate() {
        try {
            String packageName = this.getPackageName();
            // getPackageInfo can throw; the catch below prints any exception and skips the check.
            PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
            int currentVersion = info.versionCode;
            // 发起版本更新请求
            UpdateCheckRequest request = new UpdateCheckRequest(this);
            // The version code is sent as a decimal string.
            request.setPackageAndVersion(packageName, "" + currentVersion);
            request.sendRequest(new BaseErrorHandler<UpdateBean, Object>(activity) {

                @Override
                public void onSuccess(UpdateBean data) {
                    String needUpdate = data.getNeedToUpdate();
                    // Any value other than "0" means an update is available, and that value
                    // becomes the update type passed to AppUpdate.
                    if (!needUpdate.equals("0")) {
                        AppUpdate appUpdate = new AppUpdate();
                        appUpdate.setType(needUpdate);
                        appUpdate.setLog(data.getChangeLog());
                        appUpdate.setDownloadUrl(data.getDownloadUrl());
                        appUpdate.setVersion(data.getVersionName());
                        updater = new Update();
                        updater.attach(MainActivity.this);
                        updater.setAppUpdate(appUpdate);
                        updater.showDialog();
                    }
                }

                @Override
                public void onError(String errorType, String rawMessage, Object data) {
                    // Errors are only logged here; super.onError is not called.
                    Logger.log("版本更新反馈数据：" + rawMessage);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request codes map to message codes. Code 1 with RESULT_OK sends what 0. Code 2, whatever
        // its result, sends what 1 with the result Intent as obj. Codes 17 and 18, when cancelled,
        // send 2 and 3.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            handler.sendEmptyMessage(0);
        } else if (requestCode == 2) {
            Message msg = new Message();
            msg.obj = data;
            msg.what = 1;
            handler.sendMessage(msg);
        } else if (requestCode == 17 && resultCode == Activity.RESULT_CANCELED) {
            handler.sendEmptyMessage(2);
        } else if (requestCode == 18 && resultCode == Activity.RESULT_CANCELED) {
            handler.sendEmptyMessage(3);
        } else if (requestCode == 17 && resultCode == Activity.RESULT_CANCELED) {
            handler.sendEmptyMessage(4);
        } else if (requestCode == 18 && resultCode == Activity.RESULT_CANCELED) {
            handler.sendEmptyMessage(5);
        }
    }

    private void clearContacts() {
        // Deletes the DataStore entry stored under the literal key ArrayList<ContactModel>.
        DataStore dat = DataStore.getInstance(AppApplication.getInstance());
        final String key = "ArrayList<ContactModel>";
        dat.delete(key);
    }
}
