/*
 * Lets the user paint over an image to hide parts of it and writes the result back over the same
 * file. onCreate reads the image path from the intent extra "path" and loads the image into a
 * background ImageView with BitmapLoadTask. It then lays a display-sized TuyaView over that image
 * inside canvasContainer. A seek bar sets the brush width from 1 to 30 through ProgressListener,
 * which moves a floating label and updates both TuyaView and the paint preview. The return button
 * undoes the last stroke, and the save button crops the window's drawing cache to the canvas area,
 * saves it as a PNG to the original path and finishes with RESULT_CANCELED.
 */
package com.telbevel.makelove.tuyaimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telbevel.makelove.R;
import com.telbevel.makelove.PhotoHelper;
import com.telbevel.makelove.common.DisplayUtils;
import com.telbevel.makelove.view.LoadingDialog;
import com.telbevel.makelove.view.PaintSettingSView;
import com.telbevel.makelove.view.TextMoveLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

public class TuyaActivity extends Activity {
    private TuyaView tuyaView;
    private Button returnButton;
    private Button saveButton;
    private LinearLayout canvasContainer;
    private RelativeLayout contentLayout;
    private ImageView backgroundView;
    private RelativeLayout titleLayout;
    private ImageButton brushButton;
    private LinearLayout brushSizeLayout;
    private LoadingDialog loadingDialog;
    private SeekBar seekBar = null;
    private TextView progressLabel;
    private TextView startTimeView;
    private TextView endTimeView;
    /**
     * Screen width in pixels, used for the label's width and for spacing the seek bar steps.
     */
    private int screenWidth;
    private TextMoveLayout textLayout;
    private ViewGroup.LayoutParams layoutParams;
    private String startText = "1";
    /**
     * endText sets both the seek bar maximum and the number of steps that stepWidth divides the
     * bar into.
     */
    private String endText = "30";
    /**
     * Pixel distance per seek bar step, computed in initSeekBar.
     */
    private int stepWidth = 1;
    /**
     * Starts at 10 and is passed as the preview brush width before initSeekBar replaces it with
     * half the label text width.
     */
    private int leftOffset = 10;
    private String imagePath;
    private PaintSettingSView paintSettingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tuya_activity);

        imagePath = getIntent().getStringExtra("path");
        titleLayout = (RelativeLayout) findViewById(R.id.ll_title);
        ((TextView) titleLayout.findViewById(R.id.title)).setText("抹去重要信息");
        Button button = (Button) titleLayout.findViewById(R.id.btn_nav_right);
        button.setVisibility(View.GONE);
        brushButton = (ImageButton) titleLayout.findViewById(R.id.back);
        brushButton.setVisibility(View.GONE);
        brushSizeLayout = (LinearLayout) findViewById(R.id.ll_brush_size);
        brushSizeLayout.setVisibility(View.GONE);
        // The same field is reused: it first hid the back button and now holds the title bar's
        // right-hand button, which toggles the brush size panel.
        brushButton = (ImageButton) titleLayout.findViewById(R.id.nav_right);
        brushButton.setImageResource(R.drawable.toolbar_brush);
        brushButton.setVisibility(View.VISIBLE);
        brushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (brushSizeLayout.getVisibility() == View.GONE) {
                    brushSizeLayout.setVisibility(View.VISIBLE);
                } else {
                    brushSizeLayout.setVisibility(View.GONE);
                }
            }
        });

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        progressLabel = new TextView(this);
        progressLabel.setBackgroundColor(Color.rgb(245, 245, 245));
        progressLabel.setTextColor(Color.rgb(0, 161, 229));
        progressLabel.setTextSize(16);
        layoutParams = new ViewGroup.LayoutParams(screenWidth, 50);
        textLayout = (TextMoveLayout) findViewById(R.id.textLayout);
        textLayout.addView(progressLabel, layoutParams);
        // The label is 50 px tall and placed from y = 20 to 80 inside the movable text layout.
        progressLabel.layout(0, 20, screenWidth, 80);

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        startTimeView = (TextView) findViewById(R.id.start_time);
        endTimeView = (TextView) findViewById(R.id.end_time);
        paintSettingView = (PaintSettingSView) findViewById(R.id.sv_paint);
        paintSettingView.setBrushWidth(leftOffset);
        seekBar.setOnSeekBarChangeListener(new TuyaActivity.ProgressListener());
        initSeekBar();

        returnButton = (Button) findViewById(R.id.btn_return);
        saveButton = (Button) findViewById(R.id.btn_save);
        canvasContainer = (LinearLayout) findViewById(R.id.ll);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        backgroundView = (ImageView) findViewById(R.id.iv_bg);
        // 异步加载图片
        TuyaActivity.BitmapLoadTask loadTask = new TuyaActivity.BitmapLoadTask(imagePath, backgroundView);
        // Runs with no parameters; the task reads the path given to its constructor.
        loadTask.execute();

        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // TuyaView's bitmap is sized to the whole display, not to the container.
        tuyaView = new TuyaView(this, width, height);
        canvasContainer.addView(tuyaView);

        returnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tuyaView.undo();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                brushSizeLayout.setVisibility(View.GONE);
                loadingDialog=LoadingDialog.createDialog(TuyaActivity.this, "正在加载中...");
                loadingDialog.show();
                // The title bar's height is added to the container's top so that the crop, taken
                // from the whole decor view, starts below the title bar.
                captureRegion(canvasContainer.getLeft(),canvasContainer.getTop()+titleLayout.getHeight(),
                        canvasContainer.getWidth(), canvasContainer.getHeight());
                // Capture and save run synchronously on the UI thread, so the dialog is dismissed
                // as soon as they return.
                if(loadingDialog != null && loadingDialog.isShowing()) {
                    try {
                        loadingDialog.dismiss();
                        loadingDialog =null;
                    } catch (Exception e) {
                    }
                }
                // The result code is RESULT_CANCELED with no data; the edited image exists only in
                // the file at imagePath.
                TuyaActivity.this.setResult(RESULT_CANCELED);
                TuyaActivity.this.finish();
            }
        });
    }

    private void initSeekBar() {
        startTimeView.setText(startText);
        endTimeView.setText(endText);
        progressLabel.setText(10+"");
        // leftOffset becomes half the measured width of the text "10" at size 16, and it shifts
        // the label on every later move.
        leftOffset = (int) DisplayUtils.measureTextWidth(this, 10+"", 16)/2;
        seekBar.setEnabled(true);
        // A maximum of 29 gives the 30 positions 0 to 29, which are shown as brush widths 1 to 30.
        seekBar.setMax(Integer.valueOf(endText) - 1);
        seekBar.setProgress(10);
        int paddingLeft = seekBar.getPaddingLeft();
        // Example: a 1080 px screen with 30 px padding gives (1080 - 60) / 30 = 34 px per step, so
        // progress 10 puts the label's left edge at 340 + leftOffset.
        stepWidth = (int) ((screenWidth - paddingLeft * 2) / Float.valueOf(endText));
        progressLabel.layout(10*stepWidth + leftOffset, 20, screenWidth, 80);
    }

    /**
     * Returns false without saving when the width or height is zero or negative, as before layout;
     * otherwise it crops the decor view's drawing cache at (x, y) and writes the crop over
     * imagePath.
     */
    private boolean captureRegion(int x, int y, int width, int height){
        boolean result = true;
        View view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap screenShot = view.getDrawingCache();
        Bitmap b;
        if(width > 0 && height > 0){
            b = Bitmap.createBitmap(screenShot,x,y,width,height);
            saveBitmap(imagePath,b);
            view.setDrawingCacheEnabled(false);
            // The cropped bitmap is recycled only after saveBitmap has finished writing it.
            b.recycle();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 保存图片
     * @param name
     * @param bm
     */
    public void saveBitmap(String name, Bitmap bm) {
        // Any existing file is deleted and replaced by a PNG at quality 100. PNG is lossless, so
        // the quality value has no effect, and write failures are only printed, never reported to
        // the caller.
        File f = new File(name);
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private class ProgressListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // The label's left edge moves by stepWidth per step, e.g. progress 5 with 34 px steps
            // puts it at 170 + leftOffset.
            progressLabel.layout(progress * stepWidth + leftOffset, 20, screenWidth, 80);
            // Adding 1 maps progress 0 to 29 onto widths 1 to 30.
            progressLabel.setText((progress + 1) + "");
            // tuyaView is created later in onCreate than this listener is attached, so any call
            // made before then skips it.
            if (tuyaView != null) {
                tuyaView.setPaintSize(progress + 1);
            }
            paintSettingView.setBrushWidth(progress + 1);
        }
    }

    /**
     * 异步加载图片，绑定到ImageView上
     */
    class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
        private String path;
        private ImageView target;

        protected Bitmap doInBackground(String... params) {
            // params is ignored, because loadBitmap uses the path stored by the constructor.
            return loadBitmap(params);// 调用加载图片的方法
        }

        protected void onPostExecute(Bitmap result) {
            showBitmap(result);// 将图片显示到ImageView中
        }

        public BitmapLoadTask(String path, ImageView target) {
            this.path = path;
            this.target = target;
        }

        protected Bitmap loadBitmap(String... params) {
            // decodeFile returns null when the file cannot be decoded; PhotoHelper's loader is
            // tried then, and a null result clears the ImageView.
            Bitmap mBitmap = BitmapFactory.decodeFile(path);
            SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(mBitmap);
            if (softReference.get() == null) {
                return new PhotoHelper().loadBitmap(path);
            } else {
                return softReference.get();
            }
        }

        protected void showBitmap(Bitmap result) {
            super.onPostExecute(result);
            target.setImageBitmap(result);
        }
    }
}
