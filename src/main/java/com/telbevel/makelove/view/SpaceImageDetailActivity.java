/*
 * Full-screen image viewer built without a layout file: one ImageView on black, fitted to the
 * screen. It loads the "url" extra through Universal Image Loader, or the "drawableId" resource
 * when that extra is absent or empty. A tap on the image finishes the activity.
 */
package com.telbevel.makelove.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 大图查看页面：显示 "url" 或 "drawableId" 指定的图片，点击图片关闭。
 */
public class SpaceImageDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);

        String url = getIntent().getStringExtra("url");
        if (url != null && url.length() > 0) {
            ImageLoader.getInstance().displayImage(url, imageView);
        } else {
            // Without either extra, the id falls back to 0.
            imageView.setImageResource(getIntent().getIntExtra("drawableId", 0));
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
