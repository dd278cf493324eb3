/*
 * Starts ApiStubServer and points the api.url and time.url system properties at it. It then
 * launches the activity the manifest marks as launcher and prints that activity's visible view
 * tree to standard output. The server is stopped in `finally`, so it is closed even when setup
 * fails. `print` walks the views depth first, one line per view.
 */
package com.telbevel.makelove;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbevel.makelove.stub.ApiStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, not a test: starts the stand-in API server, points api.url at it, opens the
 * launcher activity the manifest declares under Robolectric, and prints its visible views as a
 * tree. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        ApiStubServer server = ApiStubServer.start();
        // Both properties are set before the activity is built, so they are in place when it
        // starts.
        System.setProperty("api.url", server.url());
        System.setProperty("time.url", server.url());
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The launcher class is loaded by name from the launch intent; `asSubclass` throws
            // ClassCastException if it is not an Activity.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            System.out.println("api.url=" + server.url());
            System.out.println(launcher.getSimpleName());
            print(activity.getWindow().getDecorView(), "  ");
        } finally {
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only a positive id gets a "#name" part, so views without an id (NO_ID is -1) print none.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        // Button and EditText are TextView subclasses, so their text is printed as well.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of nesting adds two spaces of indent.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
