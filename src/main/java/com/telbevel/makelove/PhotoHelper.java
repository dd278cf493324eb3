/*
 * Captures, picks, normalizes and shows photos for an Android activity. takePhoto and
 * pickFromAlbum start system activities, and their results come back through the activity with the
 * given request code. handleTakenPhoto then decodes the image at reduced size, turns it upright
 * from its EXIF tag and rewrites it in place as a JPEG. handleSelectedPhoto maps a picked item to
 * a file path, copies it into the photo directory if it lies outside, and normalizes the result.
 * ensurePersonDir sets personDir, which showIdentityPhoto and refreshPhoto rescan. Each step
 * appends trace text to AppApplication.logBuilder.
 */
package com.telbevel.makelove;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.telbevel.makelove.common.AppInfo;
import com.telbevel.makelove.common.AppPreferences;
import com.telbevel.makelove.common.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoHelper {
	public final int modeOne = 1;
	public final int modeTwo = 2;
	public final int modeThree = 3;
	public final int modeFour = 4;
	public final int modeFive = 5;
	public final int modeSix = 6;
	public final int typeOne = 1;
	public final int typeTwo = 2;

	public List<String> pathList = new ArrayList<String>();

	public final int maxCount = 8;
	private Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

	public String currentPath = "";
	private final String httpPrefix = "http_";
	private final String picsDir = "HLW_Pics";

	/**
	 * Set only by ensurePersonDir; until then it holds null.
	 */
	public String personDir;
	public String currentName = "";

	/**
	 * Writes bmp as a JPEG at quality 50. It returns false for a null bitmap or a path that cannot
	 * be opened.
	 */
	public boolean saveBitmapToFile(Bitmap bmp, String filename) {
		AppApplication.logBuilder
				.append("TakeCameraOrAlbum.saveBitmap2file 将bitmap保存为图片 bmp: " + bmp + "\n");
		FileOutputStream out;

		boolean flag = false;

		if (bmp != null) {
			try {
				out = new FileOutputStream(filename);
				flag = bmp.compress(Bitmap.CompressFormat.JPEG, 50, out);
				// The bitmap is recycled even if compression failed, so the caller must not use it
				// after this call.
				bmp.recycle();
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				AppApplication.logBuilder
						.append("TakeCameraOrAlbum.saveBitmap2file : " + filename
								+ " 这个文件找不到\n");
				Log.e("konly", filename + " 这个文件找不到");
			}

		}
		return flag;
	}

	/**
	 * dirPath is joined to the name with no separator, so it must end with one. The returned path
	 * is only a target: the file exists once the camera activity has finished.
	 */
	public String takePhoto(Activity activity, String dirPath,
			String filename, int typeCode) {
		CommonUtils.createDir(dirPath);
		String photoPath = dirPath + filename + ".jpg";
		File photoFile = new File(photoPath);

		// Emptying the shared log buffer starts a new trace for this capture, and later steps
		// append to it.
		AppApplication.logBuilder.delete(0,
				AppApplication.logBuilder.length());
		AppApplication.logBuilder
				.append("TakeCameraOrAlbum.takePics: 拍照 要保存的图片的路径："
						+ photoFile.getAbsolutePath() + "\n");

		Uri origUri = Uri.fromFile(photoFile);

		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		it.putExtra(MediaStore.EXTRA_OUTPUT, origUri);
		activity.startActivityForResult(it, typeCode);

		return photoPath;
	}

	/**
	 * With no mounted external storage, only a toast is shown and no result comes back under the
	 * request code.
	 */
	public void pickFromAlbum(Activity activity, int code) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent it = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			activity.startActivityForResult(it, code);
		} else {
			AppApplication.logBuilder
					.append("TakeCameraOrAlbum.takeSysPhotoAlbum: 从相册选择 没有储存卡：\n");
			Toast.makeText(activity, "没有储存卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns false only when no bitmap could be had. Otherwise it returns true even if the
	 * rewrite failed.
	 */
	public boolean handleTakenPhoto(Intent data, String filePath) {
		Bitmap bmp = null;
		if (data != null && data.getExtras() != null) {
			// A result carrying a "data" extra is used directly. Without an intent or extras, the
			// full image is decoded from filePath.
			Bundle bundle = data.getExtras();
			bmp = (Bitmap) bundle.get("data");
		} else {
			bmp = loadBitmap(filePath);
			AppApplication.logBuilder
					.append("TakeCameraOrAlbum.handleTakenPic 由图片地址得到bitmap: "
							+ bmp + "\n");
		}
		if (bmp == null) {
			return false;
		} else {
			// The EXIF tag is read from filePath before the save below overwrites that file.
			int degree = readExifRotation(filePath);
			Bitmap bitmap = rotateBitmap(bmp, degree);
			AppApplication.logBuilder
					.append("TakeCameraOrAlbum.handleTakenPic 旋转后得到bitmap: "
							+ bitmap + "\n");
			if (bitmap == null) {
				saveBitmapToFile(bmp, filePath);
			} else {
				saveBitmapToFile(bitmap, filePath);
			}
			return true;
		}
	}

	/**
	 * On OutOfMemoryError the input bitmap is returned unrotated, and a null input comes back as
	 * null.
	 */
	public Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
		if (bitmap != null) {
			Matrix m = new Matrix();
			m.reset();
			m.postRotate(degrees);
			try {
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), m, true);
			} catch (OutOfMemoryError oom) {

			}
			return bitmap;
		}
		return bitmap;
	}

	/**
	 * photoPath is a directory prefix ending with a separator. Returns "" when there is no intent
	 * or no file path, and otherwise the path of the normalized file.
	 */
	public String handleSelectedPhoto(Activity activity, String photoPath, String filename,
			Intent data) {
		AppApplication.logBuilder
				.append("TakeCameraOrAlbum.handleSelectedSysPhoto: 从系统相册选择图片返回的Intent ："
						+ data + "\n");
		String filePath;
		if (data == null) {
			filePath = "";
			Toast.makeText(activity, "请从图库选择试试", Toast.LENGTH_SHORT)
					.show();
		} else {

			Uri originUri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };

			// Asks the content resolver for the file path column of the picked item; a null cursor
			// falls back to the Uri's own path.
			Cursor cursor = activity.getContentResolver().query(originUri, proj, null,
					null, null);

			AppApplication.logBuilder
					.append("TakeCameraOrAlbum.handleSelectedSysPhoto: 从系统相册选择图片返回的Intent c ："
							+ cursor + "\n");
			// The trace gathered so far is written to the crash log before the path is used.
			CrashHandler.writeLog(AppApplication.logBuilder.toString());

			if (cursor != null) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				filePath = cursor.getString(column_index);
				cursor.close();
				if (filePath == null) {
					// No file stands behind the picked item (a cloud item, say).
					Toast.makeText(activity, "请从图库选择试试", Toast.LENGTH_SHORT).show();
					return "";
				}
			} else {
				filePath = originUri.getPath();
			}
			// Case-insensitive substring test. A file already under photoPath is rewritten in
			// place; any other is copied first, so the picked original stays untouched.
			if (filePath.toLowerCase().contains(photoPath.toLowerCase())) {
				// 在这个路径里面的
				handleTakenPhoto(null, filePath);
				scanMediaFile(activity, filePath);
			} else {
				// Example: photoPath "/sdcard/HLW_Pics/" and filename "a" give the copy
				// "/sdcard/HLW_Pics/a.jpg", which is also returned.
				filename = filename + ".jpg";

				File srcFile = new File(filePath);
				File dstFile = new File(photoPath + filename);
				CommonUtils.copyFile(srcFile, dstFile, true);
				handleTakenPhoto(null, photoPath + filename);
				scanMediaFile(activity, photoPath + filename);
				filePath = photoPath + filename;
			}
		}
		return filePath;
	}

	/**
	 * Asks the media scanner to index the path as image/jpeg so galleries see the rewritten file.
	 * The scan runs asynchronously and its completion is ignored.
	 */
	protected void scanMediaFile(Context context, String path) {
		MediaScannerConnection.scanFile(context,
				new String[] { path }, new String[] { "image/jpeg" },
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
					}
				});
	}

	/**
	 * The stream only checks that the file can be opened, and a missing file returns null.
	 * Decoding reads the file again by path.
	 */
	public Bitmap loadBitmap(String filename) {
		Bitmap bitmap = null;

		File file = new File(filename);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fis == null) {
			return bitmap;
		}

		try {
			// A nonzero screenWidth is used as both requested dimensions. Otherwise the target is
			// 1080x1080.
			if (AppPreferences.screenWidth != 0) {
				bitmap = decodeSampledBitmap(filename,
						AppPreferences.screenWidth, AppPreferences.screenWidth);
			} else {
				bitmap = decodeSampledBitmap(filename, 1080, 1080);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	@SuppressWarnings("deprecation")
	public Drawable toDrawable(Bitmap loadBitmap) {
		Drawable drawable = null;
		if (loadBitmap != null) {
			drawable = new BitmapDrawable(loadBitmap);
		}
		return drawable;
	}

	/**
	 * Clears the view, normalizes and rescans the file, then shows it decoded within 200x200. On
	 * failure it shows a toast and a placeholder picked by needAddBg; needAddBg also passes a
	 * loaded image through AppInfo.toHeadBitmap.
	 */
	public void showIdentityPhoto(Context context,
			ImageView imageView, String filePath, boolean needAddBg) {
		// toDrawable(null) returns null, so this empties the view before the file is rewritten.
		Drawable drawable = toDrawable(null);
		imageView.setImageDrawable(drawable);
		handleTakenPhoto(null, filePath);
		scanMediaFile(context, filePath);
		CommonUtils.scanMedia(context, personDir);
		AppApplication.logBuilder
				.append("TakeCameraOrAlbum.loadShowIdentity 显示图片: " + filePath
						+ "\n");

		Bitmap loadBitmap = decodeScaledBitmap(filePath, 200, 200);
		CrashHandler.writeLog(AppApplication.logBuilder.toString());
		if (loadBitmap == null) {
			Toast.makeText(context, "请重新选择一张图片试试", Toast.LENGTH_SHORT)
					.show();
			if (needAddBg) {
				imageView.setImageResource(R.drawable.icon_head);
			} else {
				imageView.setImageResource(R.drawable.add_pic);
			}
		} else {
			if (needAddBg) {
				loadBitmap = AppInfo.toHeadBitmap(loadBitmap);
			}
			drawable = toDrawable(loadBitmap);
			imageView.setImageDrawable(drawable);
		}
	}

	/**
	 * Same rewrite and rescans as showIdentityPhoto without touching a view; the result is that of
	 * handleTakenPhoto.
	 */
	public boolean refreshPhoto(Context context, String filePath) {
		boolean refreshSuccess = handleTakenPhoto(null, filePath);
		scanMediaFile(context, filePath);
		CommonUtils.scanMedia(context, personDir);
		return refreshSuccess;
	}

	/**
	 * Decodes at full resolution with no sampling; a failed decode sets a null bitmap and so
	 * clears the view.
	 */
	public void showPhoto(Context context, ImageView imageView, String filePath) {
		Bitmap bmp = BitmapFactory.decodeFile(filePath);
		imageView.setImageBitmap(bmp);
	}

	/**
	 * Gives the primary side of a box that fits the max bounds and keeps the aspect ratio; a max
	 * of zero means no limit on that side. Example: max 200x200 and actual 4000x3000 give 200 for
	 * the width call and 150 for the height call (ratio 1.333, 200/1.333).
	 */
	private static int getResizedDimension(int maxPrimary, int maxSecondary,
			int actualPrimary, int actualSecondary) {
		int desiredDimension;
		if (maxPrimary == 0 && maxSecondary == 0) {
			desiredDimension = actualPrimary;
		} else if (maxPrimary == 0) {
			desiredDimension = (int) ((double) (maxSecondary) / actualSecondary * actualPrimary);
		} else if (maxSecondary == 0) {
			desiredDimension = maxPrimary;
		} else {
			double viewToBitmapWidthRatio = (double) (actualSecondary) / actualPrimary;
			desiredDimension = maxPrimary;
			if (desiredDimension * viewToBitmapWidthRatio > maxSecondary) {
				desiredDimension = (int) (maxSecondary / viewToBitmapWidthRatio);
			}
		}
		return desiredDimension;
	}

	/**
	 * Largest power of two not above the smaller of the two ratios. Example: 4000x3000 to 200x150
	 * gives ratios 20 and 20, so 16.
	 */
	private static int findBestSampleSize(int actualWidth, int actualHeight,
			int desiredWidth, int desiredHeight) {
		double inSampleSize = 1d;
		inSampleSize = Math.min((double) (actualWidth) / (double) (desiredWidth),
				(double) (actualHeight) / (double) (desiredHeight));
		int powerOfTwo = 1;
		while (powerOfTwo * 2 <= inSampleSize) {
			powerOfTwo *= 2;
		}
		return powerOfTwo;
	}

	/**
	 * The first pass reads only the bounds. The second decodes with a power-of-two sample, and a
	 * final exact scale happens only if the result is still larger than desired, so images are
	 * never enlarged. Returns null when decoding fails.
	 */
	public static Bitmap decodeScaledBitmap(String path, int maxWidth, int maxHeight) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int actualWidth = options.outWidth;
		int actualHeight = options.outHeight;
		int desiredWidth = getResizedDimension(maxWidth, maxHeight, actualWidth, actualHeight);
		int desiredHeight = getResizedDimension(maxHeight, maxWidth, actualHeight, actualWidth);

		options.inJustDecodeBounds = false;
		options.inSampleSize = findBestSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);
		Bitmap unscaledBitmap = BitmapFactory.decodeFile(path, options);

		Bitmap scaledBitmap = null;

		if (unscaledBitmap != null
				&& (unscaledBitmap.getWidth() > desiredWidth || unscaledBitmap.getHeight() > desiredHeight)) {
			scaledBitmap = Bitmap.createScaledBitmap(unscaledBitmap, desiredWidth, desiredHeight,
					true);
			Log.i("TakeCameraOrAlbum ", "desiredWidth: " + desiredWidth);
			Log.i("TakeCameraOrAlbum ", "desiredHeight: " + desiredHeight);
			unscaledBitmap.recycle();
			unscaledBitmap = null;
		} else {
			scaledBitmap = unscaledBitmap;
		}
		return scaledBitmap;
	}

	/**
	 * Both sizes zero decodes in full. A zero height samples by outWidth / reqWidth. Otherwise the
	 * sample is the pixel-count quotient halved: 4000x3000 against 1080x1080 gives 12000000 /
	 * 1166400 = 10, then 5. A result of 0 or 1 decodes at full size.
	 */
	public Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = null;
		try {
			if (reqWidth == 0 && reqHeight == 0) {
				bitmap = BitmapFactory.decodeFile(path, options);
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;

				bitmap = BitmapFactory.decodeFile(path, options);
			} else {
				if (reqHeight == 0) {
					bitmap = BitmapFactory.decodeFile(path, options);
					options.inJustDecodeBounds = false;
					int widthRatio = options.outWidth / reqWidth;

					options.inSampleSize = widthRatio > 0 ? widthRatio
							: 1;
					bitmap = BitmapFactory.decodeFile(path, options);
				} else {
					bitmap = BitmapFactory.decodeFile(path, options);
					options.inJustDecodeBounds = false;
					int srcSize = options.outWidth * options.outHeight;
					int maxSize = reqWidth * reqHeight;
					options.inSampleSize = (srcSize / maxSize) > 0 ? (srcSize / maxSize)
							: 1;
					options.inSampleSize = options.inSampleSize / 2;
					bitmap = BitmapFactory.decodeFile(path, options);
				}
			}
		} catch (OutOfMemoryError oom) {
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			System.gc();
			// After a memory failure it retries with both requested sizes reduced by 10 pixels.
			bitmap = decodeSampledBitmap(path, reqWidth - 10, reqHeight - 10);
		}
		return bitmap;
	}

	/**
	 * Only the three plain rotation tags map to degrees. Flipped orientations, a missing tag or an
	 * unreadable file give 0.
	 */
	public int readExifRotation(String filepath) {
		int degree = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(filepath);
		} catch (IOException e) {
			e.printStackTrace();

		}
		if (exif != null) {
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		}
		return degree;
	}

	/**
	 * Shows the image in a dialog, decoded at screen width. The bitmap is recycled only when the
	 * cancel button is pressed.
	 */
	public AlertDialog showPhotoDialog(Context context, String filePath) {
		final Bitmap bitmap = loadBitmap(filePath);
		filePath.lastIndexOf("/");

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.photo_item_show, null);
		ImageView imageView = (ImageView) v
				.findViewById(R.id.photo_item_show_image);
		imageView.setImageBitmap(bitmap);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
		});
		return builder.show();
	}

	/**
	 * Resolves the person folder under picsDir and stores it in personDir. It then deletes
	 * everything at that path on each call and rescans it so the media store drops the removed
	 * images.
	 */
	public String ensurePersonDir(Context context) {
		String path = CommonUtils.getStorageDir(context,
				picsDir + File.separator + "person");
		personDir = path;
		CommonUtils.deleteRecursive(new File(path));
		CommonUtils.scanMedia(context, personDir);
		return path;
	}
}
