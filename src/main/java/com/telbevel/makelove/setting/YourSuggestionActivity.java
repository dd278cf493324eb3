/*
 * Collects feedback text and sends it, together with the user id, through FeedbackRequest.
 * onCreate inflates the layout, initViews looks up the views, and then initListeners wires them up
 * and opens the keyboard, so the listeners depend on initViews having run first. The text watcher
 * keeps lastText, the clear button, a 140-character cap and the remaining-count label in step. The
 * submit button reads lastText to refuse empty input before submitSuggestion shows a loading
 * dialog and sends the request. Success dismisses the dialog and closes the screen, while an error
 * dismisses it and leaves the screen open.
 */
package com.telbevel.makelove.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevel.makelove.BaseActivity;
import com.telbevel.makelove.R;
import com.telbevel.makelove.network.api.FeedbackRequest;
import com.telbevel.makelove.net.BaseErrorHandler;
import com.telbevel.makelove.common.AppPreferences;

import java.util.Timer;
import java.util.TimerTask;

public class YourSuggestionActivity extends BaseActivity {

    private ImageButton back;
    private Button btn_nav_right;
    private EditText et_suggest;
    private TextView tv_num;
    private TextView title;
    /**
     * Holds this activity so the anonymous handlers can use it as a Context and as the target of
     * finish.
     */
    private YourSuggestionActivity activity;
    private ImageButton img_clearButton;
    /**
     * Latest text reported by the watcher; it stays null until the first edit, and the submit
     * check treats null the same as empty text.
     */
    private CharSequence lastText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_u_suggestion);
        initViews();
        initListeners();
    }


    private void initViews() {
        back = (ImageButton) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        btn_nav_right = (Button) findViewById(R.id.btn_nav_right);
        et_suggest = (EditText) findViewById(R.id.et_suggest);
        tv_num = (TextView) findViewById(R.id.tv_num);
        img_clearButton = (ImageButton) findViewById(R.id.img_clearButton);
    }

    private void initListeners() {
        img_clearButton.setVisibility(View.GONE);
        img_clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which hides this button again and resets
                // the count to 140.
                et_suggest.setText("");
            }
        });
        title.setText("意见反馈");
        btn_nav_right.setText("提交");
        btn_nav_right.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_nav_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastText == null || lastText.length() == 0) {
                    Toast toast = Toast.makeText(YourSuggestionActivity.this, "请填写您的意见！", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    submitSuggestion();
                }
            }
        });
        et_suggest.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For each edit onTextChanged runs before afterTextChanged, so lastText is already
                // set when the limit check below reads it.
                lastText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    img_clearButton.setVisibility(View.VISIBLE);
                } else {
                    img_clearButton.setVisibility(View.GONE);
                }
                // Trimming calls setText, which fires the watcher again; that second pass sees
                // exactly 140 characters and stops. For example, pasting 150 characters leaves
                // 140, puts the cursor at the end and shows a count of 0.
                if (lastText.length() > 140) {
                    et_suggest.setText(lastText.subSequence(0, 140));
                    et_suggest.setSelection(140);
                }
                // Shows the characters left, e.g. 25 typed gives 140 - 25 = 115.
                tv_num.setText("" + (140 - lastText.length()));
            }
        });
        showKeyboard();
    }

    /**
     * 提交建议
     */
    private void submitSuggestion() {
        showLoading(activity);
        loadingDialog.show();
        FeedbackRequest request = new FeedbackRequest(activity);

        // Sends the field's current text, which matches lastText once the watcher has run.
        request.setUserAndContent(AppPreferences.getInstance().getUserId(), et_suggest.getText().toString());

        request.sendRequest(new BaseErrorHandler<String, Object>(activity) {
            @Override
            public void onSuccess(String data) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
                activity.finish();
            }

            @Override
            public void onError(String status, String message, Object data) {
                // Keeps BaseErrorHandler's own error handling, then closes the dialog and leaves
                // the screen open for another try.
                super.onError(status, message, data);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * 弹出软键盘
     */
    private void showKeyboard() {
        et_suggest.setFocusable(true);
        et_suggest.setFocusableInTouchMode(true);
        // Focus is requested here so that the delayed showSoftInput below has a focused field to
        // attach to.
        et_suggest.requestFocus();
        // The 200 ms delay lets the field take focus before showSoftInput is called; the task runs
        // on the Timer's own thread, which then ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) et_suggest
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_suggest, 0);
                timer.cancel();
            }
        }, 200);
    }
}
