/*
 * Lets the user crop the image file named by the "path" extra, then writes the crop back over that
 * same file. PhotoHelper loads the file into a CropImageView. Rotate previews the file turned by
 * 90, 180, 270 or 0 degrees. Crop grabs the window's rendered pixels, cuts out the crop rectangle
 * and saves it as PNG. The activity finishes only after a successful save; a failure shows a toast
 * and the screen stays open.
 */
package com.telbevel.makelove;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropperActivity extends Activity {
    private CropperActivity self;
    
    // 裁剪视图
    private CropImageView cropImageView;
    
    // 旋转按钮
    private Button rotateButton;
    
    // 剪裁按钮
    private Button cropButton;
    
    // 所在的布局
    private LinearLayout picLayout;
    
    // 帮助类
    private PhotoHelper cropHelper;
    
    // 要处理的图片的路径
    private String imagePath;
    
    /**
     * Indexed by rotationIndex, which cycles 1, 2, 3, 0, so successive clicks give 90, 180, 270,
     * then 0 degrees.
     */
    private int rotationAngles[] = {0,90,180,270,360};
    
    private int rotationIndex = 0;
    
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        self = this;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cropper_activity);
        
        imagePath = getIntent().getStringExtra("path");
        cropHelper = new PhotoHelper();
        
        cropImageView = (CropImageView) findViewById(R.id.CropImageView);
        rotateButton = (Button) findViewById(R.id.Button_rotate);
        cropButton = (Button) findViewById(R.id.Button_crop);
        
        picLayout = (LinearLayout) findViewById(R.id.ll_pic);
        
        cropHelper.showPhoto(self,cropImageView,imagePath);
        
        cropButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// true means the crop was cut and saved. false comes from either an empty
				// rectangle or a failed write.
				boolean isScaleFalid = cropAndSave();
				
				if(!isScaleFalid){
					Toast.makeText(self, "裁剪的图片尺寸太小，请重新选图", Toast.LENGTH_SHORT).show();
				}else{
					// On success the caller receives RESULT_CANCELED, and the cropped image sits
					// at the original path.
					CropperActivity.this.setResult(RESULT_CANCELED);
					CropperActivity.this.finish();
				}
				
				
			}
		});
        
        rotateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // Each click decodes the file afresh and rotates it by an absolute angle, so
                    // rotations do not build on each other. The rotated bitmap is only displayed,
                    // and any decode or rotate exception is caught and printed.
                    Bitmap bmp = BitmapFactory.decodeFile(imagePath);
                    int bmpWidth = bmp.getWidth();
                    int bmpHeight = bmp.getHeight();

                    Matrix matrix = new Matrix();
                    rotationIndex++;
                    if (rotationIndex == 4) {
                        rotationIndex = 0;
                    }
                    matrix.postRotate(rotationAngles[rotationIndex]);
                    // Create a Bitmap rotated by a specific degree
                    // that was passed as a matrix
                    Bitmap rotatedBMP = Bitmap.createBitmap(bmp, 0, 0,
                            bmpWidth, bmpHeight, matrix, true);
                    cropImageView.setImageBitmap(rotatedBMP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Crops from the screen rather than from the file. The decor view's drawing cache is a bitmap
     * of the window, and the crop edges are shifted down by statusBarHeight and inset by the
     * border width on each side.
     */
    private boolean cropAndSave() {
        boolean result = true;
        float[] array = cropImageView.getEdgeArray();
        float border = cropImageView.getBorderWidth();
        
        View resultView = this.getWindow().getDecorView();
        resultView.setDrawingCacheEnabled(true);
        resultView.buildDrawingCache();
        Bitmap src = resultView.getDrawingCache();
        Rect frame = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); 
        int statusBarHeight = frame.top;
        
        // Edges are truncated to ints before subtracting. Example: edges 10.7, 20, 210, 320 with
        // border 2 give width 210-10-4=196 and height 296, and the cut starts at x=12 ((int) of
        // 12.7) and y=statusBarHeight+22.
        float cropWidth = (int) (array[2]-(int)array[0]-border*2);
        float cropHeight = (int) (array[3]-(int)array[1]-border*2);
        
		if (cropWidth <= 0 || cropHeight <= 0) {
			result = false;
		} else {
			Bitmap bitmap = Bitmap.createBitmap(src, (int) (array[0] + border),
					(int) (statusBarHeight + array[1] + border),
					(int) (array[2] - (int) array[0] - border * 2),
					(int) (array[3] - (int) array[1] - border * 2));

			cropImageView.setImageBitmap(bitmap);
			
			// Overwrites the input image at imagePath as PNG; a failed write counts as a failed crop.
			result = saveBitmap(imagePath,bitmap);
		}
        
        
        return result;
    }
    
	/**
	 * Deletes any existing file before writing. Returns false, after printing the exception, if
	 * writing fails.
	 */
	public boolean saveBitmap(String path ,Bitmap bitmap) {
		File f = new File(path);
		if (f.exists()) {
			f.delete();
		}
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
