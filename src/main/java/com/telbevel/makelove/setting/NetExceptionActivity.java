/*
 * Shows a network-error screen that callers open for a result; the refresh button finishes it with
 * RESULT_OK so the caller can retry. Extras decide whether the title bar with its back button
 * appears. When the bar is hidden, the back key is swallowed, so refresh is the in-app way out.
 * The two start methods build the intent with those extras and start it for a result.
 */
package com.telbevel.makelove.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbevel.makelove.R;

public class NetExceptionActivity extends Activity {
    /**
     * False means the title bar is hidden and back-key presses are blocked.
     */
    private boolean showTitle = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_exception);
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.ll_title);
        TextView titleText = (TextView) findViewById(R.id.title);
        showTitle = getIntent().getBooleanExtra("show_title", false);
        // The title text is set even when the bar is hidden. A missing extra gives null text.
        titleText.setText(getIntent().getStringExtra("title_text"));
        if (!showTitle) {
            titleBar.setVisibility(View.GONE);
        }
        ImageButton backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        Button button = (Button) findViewById(R.id.btnRefresh);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only this path sets RESULT_OK. The back button and back key leave the default
                // result, which WebActivity treats as no reload.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        // Only the back key's down event is consumed. Its up event and all other
                        // keys go through the default dispatch.
                        if (!showTitle) {
                            return true;
                        }
                        break;
                }
        }
        return super.dispatchKeyEvent(event);
    }

    public static void start(Activity activity, int requestCode, boolean showTitle, String title) {
        Intent intent = new Intent(activity, NetExceptionActivity.class);
        intent.putExtra("title_text", title);
        intent.putExtra("show_title", showTitle);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Activity activity, int requestCode) {
        // Defaults to a hidden title with empty text, so the user must tap refresh to leave from
        // within the app.
        start(activity, requestCode, false, "");
    }
}
