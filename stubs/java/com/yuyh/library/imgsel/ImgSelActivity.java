// Stand-in for the ImgSel image selector library (com.yuyh.library.imgsel), written from the app's calls.
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Image selection screen. This stand-in hands the choice to the system's image picker, copies
 * the chosen image into the app's cache dir and returns its path in the "result" string list
 * with RESULT_OK; a cancelled or unreadable pick finishes with RESULT_CANCELED.
 */
public class ImgSelActivity extends Activity {
    private static final int REQUEST_PICK = 1;

    public static void startActivity(Fragment fragment, ImgSelConfig config, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), ImgSelActivity.class);
        intent.putExtra("title", config.title);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(Intent.createChooser(pick, getIntent().getStringExtra("title")), REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(RESULT_CANCELED);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            File file = new File(getCacheDir(), "imgsel_" + System.currentTimeMillis() + ".jpg");
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                ArrayList<String> result = new ArrayList<String>();
                result.add(file.getAbsolutePath());
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("result", result));
            } catch (Exception e) {
                file.delete();
            }
        }
        finish();
    }
}
