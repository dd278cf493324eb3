/*
 * Checks what the application sets up when it starts, with no test server: the device id, the
 * default crash handler, and the manifest receiver for connectivity changes. The device id is
 * compared with two independent MD5 computations of the device info. The crash test installs a
 * recording handler under a new CrashHandler and restores the original in finally. logOf()
 * captures System.out around a broadcast so the receiver's printed lines can be compared.
 */
package com.telbevel.makelove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.telbevel.makelove.common.AppInfo;
import com.telbevel.makelove.common.NetworkStateBroadcastReciver;
import com.telbevel.makelove.util.Digest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/** The parts the application starts: device id, crash handler, connectivity receiver. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * Robolectric's application for this test, already created when the test runs.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void applicationSetsDeviceIdAndCrashHandler() throws Exception {
        String info = AppInfo.getDeviceInfo(app);
        assertEquals(Digest.getInstance().digest(info), AppApplication.deviceId);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(info.getBytes(StandardCharsets.US_ASCII));
        // BigInteger(1, md5) reads the bytes as a positive number and %032x pads it to 32
        // lowercase hex digits, so a digest starting with byte 0x0a gives "0a…", not "a…".
        assertEquals(String.format("%032x", new BigInteger(1, md5)), AppApplication.deviceId);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
    }

    @Test
    public void crashLogGetsTextAndUncaughtTraceThenPassesItOn() throws Exception {
        // The installed handler is saved so the finally block can restore it for later tests.
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        // The recording handler is set before CrashHandler is created; the assertions below show
        // the thread's exception reaches it.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn.add(ex));
        File log = new File(app.getFilesDir(), "crash.log");
        // The log is deleted so its contents come from this test only.
        log.delete();
        try {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(app));
            CrashHandler.writeLog("photo step 1");
            IllegalStateException boom = new IllegalStateException("boom");
            Thread worker = new Thread(() -> {
                throw boom;
            }, "worker");
            worker.start();
            // join waits at most 5 seconds, so a handler that hangs fails the test instead of
            // blocking it.
            worker.join(5000);

            String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
            assertTrue(text, text.contains("photo step 1\n"));
            assertTrue(text, text.contains("Uncaught exception in thread worker\njava.lang.IllegalStateException: boom"));
            // Text written with writeLog comes before the trace of the crash that followed.
            assertTrue(text.indexOf("photo step 1") < text.indexOf("boom"));
            assertEquals(1, passedOn.size());
            // The exact thrown object is passed on, exactly once.
            assertSame(boom, passedOn.get(0));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }
    }

    @Test
    public void manifestReceiverLogsActionAndReadsStateOnConnectivityChange() {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Asks the package manager which manifest receivers match a connectivity-change intent.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(change, 0);
        assertEquals(NetworkStateBroadcastReciver.class.getName(), receivers.get(0).activityInfo.name);

        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        String logged = logOf(change);
        // With no active network, the receiver prints the action and then a state-change line.
        assertEquals("action:" + ConnectivityManager.CONNECTIVITY_ACTION + "\n状态改变\n", logged);
        // An explicit intent with another action reaches the receiver too, and only the action
        // line is printed.
        assertEquals("action:other\n", logOf(new Intent("other").setPackage(app.getPackageName())
                .setClassName(app, NetworkStateBroadcastReciver.class.getName())));
    }

    private String logOf(Intent intent) {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush makes each printed line reach the buffer at once.
        System.setOut(new PrintStream(captured, true));
        try {
            app.sendBroadcast(intent);
            // Idling the main looper runs the receiver's onReceive before output is restored.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setOut(out);
        }
        // Carriage returns are dropped so Windows line endings compare the same as "\n".
        return captured.toString().replace("\r", "");
    }
}
