/*
 * Drives MainActivity through the update check it runs on start, using the inherited `server` as
 * the backend, then through the download service, the install intent and leaving by back.
 * openMainWithUpdateDialog registers one service instance for binding before the activity opens,
 * and tapUpdate captures the intent that the dialog's button starts. run then hands that intent to
 * the same instance, so the download happens in this test's process. Tests that expect no dialog
 * use openCurrentMain, which raises the installed version code and waits until the version request
 * has come back. One test changes the default locale, and restoreLocale puts it back after every
 * test.
 */
package com.telbevel.makelove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.telbevel.makelove.common.AppPreferences;
import com.telbevel.makelove.net.VolleyHttpClient;
import com.telbevel.makelove.stub.ApiStubServer;
import com.telbevel.makelove.update.AppDownloadIntentService;
import com.telbevel.makelove.util.CipherUtil;
import com.telbevel.makelove.util.DataStore;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The update check MainActivity runs on start, the download and install; and leaving by back. */
public class UpdateJobsTest extends JobTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The path where the tests expect the finished download; they check its length and whether it
     * exists.
     */
    private final File apk = new File(Environment.getExternalStorageDirectory(), "klhunlian/makelove_1.1.apk");
    private AppDownloadIntentService service;
    private MainActivity activity;
    private AlertDialog dialog;
    /**
     * Captured when the test instance is built, so that restoreLocale can put back whatever
     * default was in force.
     */
    private final Locale locale = Locale.getDefault();

    /** The service the system would create for bindService/startService; Robolectric makes none by itself. */
    private void openMainWithUpdateDialog() {
        // The binder from onBind is registered for the service's component, so the activity's
        // bindService connects to this same instance that run later drives.
        service = Robolectric.buildIntentService(AppDownloadIntentService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AppDownloadIntentService.class), service.onBind(null));
        openMain();
        // The dialog appears only once the asynchronous update check has answered, so the test
        // idles until a dialog exists before reading it.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
    }

    private void openMain() {
        // A saved user and the completed mark are stored before launch, so the activity starts
        // with that state already present.
        AppPreferences.getInstance().saveUser("13900000002", "10014");
        AppPreferences.getInstance().markCompleted();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps 更新; the service it starts is then run with run(started), as the system would. */
    private Intent tapUpdate() {
        dialog.findViewById(R.id.btn_sure).performClick();
        // The click's effects are posted to the main looper, and the service start is only
        // recorded after the looper has been drained.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppDownloadIntentService.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** An IntentService handles the intent on its own worker thread. */
    private void run(Intent started) {
        // IntentService.onStartCommand queues the intent for its worker thread, so callers poll
        // with idleUntil rather than asserting right away; startId 1 is the first start.
        service.onStartCommand(started, 0, 1);
    }

    private String text(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The stand-in's newest version (its seed offers only an optional one); it has no setter. */
    private static JsonObject standInVersion(ApiStubServer server) throws Exception {
        // getDeclaredField with setAccessible reads the private field, and get returns the object
        // itself, so addProperty on the result changes what the server sends.
        Field version = ApiStubServer.class.getDeclaredField("version");
        version.setAccessible(true);
        return (JsonObject) version.get(server);
    }

    private static void assertInstalls(Intent install, File apk) {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The MIME type that marks the data as an Android package to install.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void optionalUpdateDownloadsFromStandInAndAsksToInstall() throws Exception {
        // A locale whose decimal mark is a comma.
        Locale.setDefault(Locale.GERMANY);
        openMainWithUpdateDialog();
        // The version and the notes come from the server's seeded newest version.
        assertEquals("1.1", text(R.id.tv_remote_version));
        assertEquals("新增缘分页横幅\n修复若干已知问题", text(R.id.update_content));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_cancel).getVisibility());

        Intent started = tapUpdate();
        // The service gets the download address in the "url" extra, ending with the server's APK
        // path.
        assertTrue(started.getStringExtra("url").endsWith("/files/makelove-1.1.apk"));
        run(started);
        // The install intent is started only after the worker thread finishes, so the test waits
        // for an activity start to appear.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertInstalls(shadowOf(app).getNextStartedActivity(), apk);
        shadowOf(Looper.getMainLooper()).idle();

        // Comparing against the bundled resource's byte count catches a download that stopped
        // short.
        try (InputStream in = ApiStubServer.class.getResourceAsStream("makelove-1.1.apk")) {
            assertEquals(in.readAllBytes().length, apk.length());
        }
        // Once the download completes, no ".tmp" sibling of the APK may remain.
        assertFalse(new File(apk.getPath() + ".tmp").exists());
        List<Integer> percents = new ArrayList<>();
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            // Progress broadcasts use the package name as their action, which filters out other
            // broadcasts; -1 would mark one without a "curPercent" extra.
            if (app.getPackageName().equals(broadcast.getAction())) {
                percents.add(broadcast.getIntExtra("curPercent", -1));
            }
        }
        assertEquals(List.of(0, 22, 44, 67, 89, 100), percents);
        assertEquals("100%", text(R.id.loaded_percent));
        // Under Locale.GERMANY the decimal mark is a comma, so a size of 4.5 is written "4,5kb";
        // at the end the loaded size equals the total.
        assertEquals("4,5kb", text(R.id.loaded_size));
        assertEquals("4,5kb", text(R.id.total_size));
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progress_horizontal_download)).getProgress());
        assertFalse("an optional update closes its dialog at 100%", dialog.isShowing());
    }

    @Test
    public void forcedUpdateHasNoCancelAndOffersInstallAtTheEnd() throws Exception {
        // Setting "type" to "2" on the live version object makes the server offer a forced update.
        standInVersion(server).addProperty("type", "2");
        openMainWithUpdateDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        Intent started = tapUpdate();
        // The control row is hidden while the forced download runs.
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_control).getVisibility());
        run(started);
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertInstalls(shadowOf(app).getNextStartedActivity(), apk);
        shadowOf(Looper.getMainLooper()).idle();

        // A forced update keeps its dialog open and shows the controls again, with the cancel
        // button still gone and the second button offering install.
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_control).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        TextView install = (TextView) dialog.findViewById(R.id.btn_background_update);
        assertEquals("安装", install.getText().toString());
        install.performClick();
        // The install started from the dialog button goes through the activity, so it is read from
        // the activity's shadow rather than the application's.
        assertInstalls(shadowOf(activity).getNextStartedActivity(), apk);
    }

    @Test
    public void cancelStopsTheDownload() {
        openMainWithUpdateDialog();
        Intent started = tapUpdate();
        // Cancel is pressed before the service runs, so the service must stop itself without
        // writing the APK or starting an install.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        run(started);
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(apk.exists());
    }

    /** Makes the installed app as new as the stand-in's newest version and waits for HLW013's answer. */
    private void openCurrentMain() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        boolean[] answered = {false};
        // Called for every finished request; the body is "data=" followed by URL-encoded
        // ciphertext, which is decoded and decrypted to look for the "HLW013" code.
        RequestQueue.RequestFinishedListener<Object> listener = request -> {
            try {
                String data = URLDecoder.decode(new String(request.getBody(), "UTF-8").substring("data=".length()), "UTF-8");
                // The OR keeps the flag set once HLW013 has been seen, even if other requests
                // finish later.
                answered[0] |= CipherUtil.decrypt(data, CipherUtil.key, CipherUtil.iv).contains("\"HLW013\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
        RequestQueue queue = VolleyHttpClient.getRequestQueue(app);
        queue.addRequestFinishedListener(listener);
        try {
            openMain();
            idleUntil(() -> answered[0]);
        } finally {
            // Removed in finally so that the listener does not stay on the shared queue after this
            // method, even when waiting fails.
            queue.removeRequestFinishedListener(listener);
        }
    }

    @Test
    public void currentAppShowsNoUpdate() {
        openCurrentMain();
        // A null latest dialog is meaningful only because openCurrentMain waited until the version
        // answer had arrived.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void secondBackWithinTwoSecondsClosesAndClearsContacts() throws Exception {
        DataStore store = DataStore.getInstance(app);
        // The same key is read after the final back press to check that the contacts were cleared.
        store.put("ArrayList<ContactModel>", new ArrayList<>(List.of("contact")));
        openCurrentMain();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The first press is consumed, shows the exit toast and leaves the activity running.
        assertTrue(activity.dispatchKeyEvent(back));
        assertEquals("再按一次退出婚恋网", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        long first = System.currentTimeMillis();
        // Waiting past two seconds of wall-clock time makes the next press count as a first press
        // again.
        idleUntil(() -> System.currentTimeMillis() - first > 2000);
        activity.dispatchKeyEvent(back);
        assertEquals("a press after two seconds only toasts again", 2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        // A press that only shows the toast leaves the stored contacts in place.
        assertNotNull(store.getObject("ArrayList<ContactModel>"));

        // This press comes right after the previous one, well inside two seconds, so the activity
        // finishes and the contacts are removed.
        activity.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());
        assertNull(store.getObject("ArrayList<ContactModel>"));
    }
}
