/*
 * Static file helpers and instance keyboard helpers. createDir, deleteRecursive and copyFile work
 * on java.io.File paths, getStorageDir builds a path string under an external-storage root, and
 * scanMedia hands a path to the media scanner. showKeyboard focuses an EditText and opens the soft
 * keyboard after a short delay, and focusFirstEmpty applies it to the first empty field in a list.
 */
package com.telbevel.makelove.common;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CommonUtils {
    /**
     * A path not containing "sdcard" in any letter case gets "sdcard/" prefixed, e.g. "hlw/img"
     * becomes "sdcard/hlw/img"; the result is true only when the directory did not exist before
     * the call.
     */
    public static boolean createDir(String dir) {
        if (!dir.toLowerCase().contains("sdcard")) {
            dir = "sdcard/" + dir;
        }
        File newDir = new File(dir);
        boolean created = false;
        if (!newDir.exists()) {
            created = true;
            newDir.mkdirs();
        }
        return created;
    }

    /**
     * Depth first: children are deleted before their directory, since File.delete removes only
     * empty directories. A path that does not exist is left alone.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isFile()) {
                fileOrDirectory.delete();
            } else if (fileOrDirectory.isDirectory()) {
                File[] files = fileOrDirectory.listFiles();
                if (files == null || files.length == 0) {
                    fileOrDirectory.delete();
                } else {
                    for (File child : files) {
                        deleteRecursive(child);
                    }
                    fileOrDirectory.delete();
                }
            }
        }
    }

    /**
     * The result ends with a separator, e.g. subDir "pics" gives the root followed by "/pics/".
     */
    public static String getStorageDir(Context context, String subDir) {
        String rootDir = Environment.getExternalStorageDirectory().equals(
                "/sdcard") ? (""
                + Environment.getExternalStorageDirectory()) : ("/sdcard");
        return rootDir + File.separator + subDir + File.separator;
    }

    public static void scanMedia(Context context, String dir) {
        // With null MIME types the scanner works out the type itself, and with no callback the
        // caller gets no signal when the scan finishes.
        MediaScannerConnection.scanFile(
                context,
                new String[]{dir}, null,
                null);
    }

    /**
     * Does nothing unless the source is a readable regular file; missing parent directories of the
     * target are created first.
     */
    public static void copyFile(File fileFrom, File fileTo, Boolean overWrite) {
        if (fileFrom.exists() && fileFrom.isFile() && fileFrom.canRead()) {
            if (!fileTo.getParentFile().exists()) {
                fileTo.getParentFile().mkdirs();
            }
            if (fileTo.exists() && overWrite == true) {
                fileTo.delete();
            } else if (fileTo.exists()) {
                // Without overWrite an existing target stays as it is.
                return;
            }
            try (FileInputStream in = new FileInputStream(fileFrom);
                 FileOutputStream out = new FileOutputStream(fileTo)) {
                // Copies in 1 KB chunks; try-with-resources closes both streams even when a read
                // or write throws.
                byte[] bt = new byte[1024];
                int c;
                while ((c = in.read(bt)) > 0) {
                    out.write(bt, 0, c);
                }
            } catch (Exception ex) {

            }
        }
    }

    public void showKeyboard(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        // The keyboard is requested 200 ms later on the Timer's own thread, not the UI thread,
        // and the Timer's thread then ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
                timer.cancel();
            }
        }, 200);
    }

    /**
     * Null entries are skipped. The first field whose trimmed text is empty, even one holding only
     * spaces, gets focus and the keyboard, and the fields after it are left alone.
     */
    public void focusFirstEmpty(ArrayList<EditText> editors) {
        for (int i = 0; i < editors.size(); i++) {
            EditText editor = editors.get(i);
            if (editor != null) {
                if (StringUtils.isEmpty(editor.getText().toString())) {
                    this.showKeyboard(editor);
                    break;
                }
            }

        }
    }
}
