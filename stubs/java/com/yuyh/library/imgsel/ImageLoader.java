// Stand-in for the ImgSel image selector library (com.yuyh.library.imgsel), written from the app's calls.
package com.yuyh.library.imgsel;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads an image from a path into an ImageView; the app supplies its own loading.
 */
public interface ImageLoader {
    void displayImage(Context context, String path, ImageView imageView);
}
