package com.telbevel.makelove;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.telbevel.makelove.common.AppPreferences;
import com.telbevel.makelove.net.VolleyHttpClient;
import com.telbevel.makelove.stub.ApiStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

/**
 * Runs each job against a fresh stand-in API server that api.url points at, with no user stored.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    protected ApiStubServer server;

    @Before
    public void startServer() {
        server = ApiStubServer.start();
        System.setProperty("api.url", server.url());
        System.setProperty("time.url", server.url());
        AppPreferences.getInstance().saveUser("", "");
        AppPreferences.getInstance().clearCompleted();
    }

    /** Replies still in flight would otherwise reach the next test: the request queue is static. */
    @After
    public void stopServer() {
        VolleyHttpClient.getRequestQueue(RuntimeEnvironment.getApplication()).cancelAll(request -> true);
        server.stop();
    }

    /** Idles the main looper until the condition holds: replies arrive on other threads. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Writes a plain picture, as a camera or the album would leave it. */
    protected static File image(File file, int width, int height) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture(out, width, height);
        }
        return file;
    }

    /** Writes a plain picture through the URI that a camera intent carries, as a camera app does. */
    protected static void shoot(Intent camera, int width, int height) throws IOException {
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            picture(out, width, height);
        }
    }

    private static void picture(OutputStream out, int width, int height) {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }

    protected static Intent waitForStarted(Activity activity) {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String waitForToast() {
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
