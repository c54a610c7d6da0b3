/*
 * Bitmap helpers for decoding, cropping, scaling, rotating, rounding corners and saving images,
 * written with memory limits in mind. The decoders read the image bounds first, choose an
 * inSampleSize, decode, and then rotate the result by the EXIF orientation that readExifRotation
 * reports. The allocation helpers catch OutOfMemoryError and return either null or the untouched
 * source bitmap, so callers must check which one they got. Bitmaps are saved as JPEG or PNG, and
 * temp files with a fixed name prefix are deleted on a background thread.
 */
package com.netease.huatian.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.file.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImgUtils {

	/**
	 * 压缩图片
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		// The image size is read from options, so a bounds-only decode must have filled outWidth
		// and outHeight first.
		final int width = options.outWidth;
		int inSampleSize = 1;

		// An image within both limits keeps a sample size of 1.
		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int widthRatio = Math.round((float) width
					/ reqWidth);
			int heightRatio = Math.round((float) height
					/ reqHeight);

			// 宽略大于高，或高超过宽两倍时按高度采样
			if ((width > height && width < height * 2)
					|| height > width * 2) {
				// Height decides for images slightly wider than tall or more than twice as tall as
				// wide. For example, 3000x2000 against 1000x1000 gives heightRatio round(2.0)=2,
				// while 1500x2000 falls to widthRatio round(1.5)=2. The decoder rounds
				// non-power-of-two values down.
				inSampleSize = heightRatio;
			} else {
				inSampleSize = widthRatio;
			}
		}

		return inSampleSize;
	}

	public static Bitmap cropToSquare(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width == height) {
			return bitmap;
		} else {
			Rect rect = null;
			if (width > height) {
				// Keeps the centered square; for example, 400x300 gives left 50 and the rect
				// (50,0,350,300). On OOM, cropRect hands back the source, so the result may not be
				// square.
				int left = (width - height) / 2;
				rect = new Rect(left, 0, left + height, height);
			} else {
				int top = (height - width) / 2;
				rect = new Rect(0, top, width, top + width);
			}

			return ImgUtils.cropRect(bitmap, rect);
		}
	}

	public static Bitmap createBitmapSafe(int width, int height, Bitmap.Config config) {
		try {
			// Returns null on OOM.
			return Bitmap.createBitmap(width, height, config);
		} catch (OutOfMemoryError e) {
			L.error(e);
			return null;
		}
	}

	public static Bitmap cropBitmap(Bitmap original, int x, int y, int width,
			int height) {
		try {
			// Returns null on OOM; an IllegalArgumentException for a region outside the source is
			// not caught here.
			return Bitmap.createBitmap(original, x, y, width, height);
		} catch (OutOfMemoryError e) {
			L.error(e);
			return null;
		}
	}

	public static Bitmap createBitmapWithMatrix(Bitmap source, int x, int y,
			int width, int height, Matrix m, boolean filter) {
		// Any failure, including a size that is not positive, returns the source itself, so
		// callers can spot a failed transform only by identity.
		if (width <= 0 || height <= 0) {
			return source;
		}
		try {
			return Bitmap.createBitmap(source, x, y, width, height, m, filter);
		} catch (OutOfMemoryError e) {
			L.error(e);
			return source;
		} catch (IllegalArgumentException e) {
			L.error(e);
			return source;
		}
	}

	public static Bitmap cropRect(Bitmap source, Rect rect) {
		int targetWidth = rect.right - rect.left;
		int targetHeight = rect.bottom - rect.top;

		// RGB_565 has no alpha channel, so the crop is always opaque.
		Bitmap targetBitmap = createBitmapSafe(targetWidth, targetHeight,
				Bitmap.Config.RGB_565);
		if (targetBitmap == null) {
			return source;
		}

		RectF srcRect = new RectF(0, 0, targetWidth, targetHeight);
		Canvas canvas = new Canvas(targetBitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		canvas.drawBitmap(source, rect, srcRect, paint);

		return targetBitmap;
	}

	/**
	 * 裁剪图片, 且图片居中
	 */
	public static Bitmap centerCrop(Bitmap source, int targetWidth,
			int targetHeight) {
		if (source == null) {
			return null;
		}

		int width = source.getWidth();
		int height = source.getHeight();

		int x = 0;
		int y = 0;
		if (targetWidth < width) {
			x = (width - targetWidth) / 2;
		}
		if (targetHeight < height) {
			y = (height - targetHeight) / 2;
		}

		// A target that is not smaller than the source keeps the full source size on that axis;
		// for example, 800x600 to 500x700 gives x=150, y=0 and a 500x600 crop.
		targetWidth = x == 0 ? width : targetWidth;
		targetHeight = y == 0 ? height : targetHeight;

		return ImgUtils.cropBitmap(source, x, y, targetWidth, targetHeight);
	}

	/**
	 * 采样原图
	 */
	public static Bitmap decodeSampledFile(String localPath, int reqSize) {
		// RGB_565 uses half the memory of ARGB_8888 and drops alpha.
		return decodeFileWithConfig(localPath, reqSize, Bitmap.Config.RGB_565);
	}

	/**
	 * 采样原图
	 */
	public static Bitmap decodeFileWithConfig(String localPath, int reqSize,
			Bitmap.Config inPreferredConfig) {
		if (localPath == null) {
			return null;
		}
		// First decode with inJustDecodeBounds=true to check dimensions
		Bitmap bitmap = null;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			// A reqSize of 0 skips sampling and decodes at full size.
			if (reqSize != 0) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(localPath, options);

				// fix the error of options.outWidth==-1 ||
				// options.outHeight==-1
				int outHeight = options.outHeight;
				int outWidth = options.outWidth;
				// When the decoder cannot report a size, the EXIF dimensions are used, each
				// defaulting to 1, which yields a sample size of 1 for any positive reqSize.
				if (outWidth == -1 || outHeight == -1) {
					ExifInterface exif = new ExifInterface(localPath);
					outHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 1);
					outWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1);
				}
				options.outWidth = outWidth;
				options.outHeight = outHeight;

				// The same reqSize bounds both axes; for example, 4000x3000 with reqSize 512 takes
				// heightRatio round(5.86)=6.
				options.inSampleSize = calculateInSampleSize(options, reqSize,
						reqSize);
				L.debug(ImgUtils.class,
						"options.inSampleSize : " + options.inSampleSize);
			}
			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = inPreferredConfig;
			bitmap = BitmapFactory.decodeFile(localPath, options);
			// A null bitmap passes through rotateBitmap unchanged; the catch below also covers
			// IOException from ExifInterface.
			return rotateBitmap(bitmap, readExifRotation(localPath));
		} catch (OutOfMemoryError e) {
			L.error(e);
		} catch (Exception e) {
			L.error(e);
		}
		return null;
	}

	public static Bitmap decodeResourceSafe(Resources res, int id) {
		try {
			return BitmapFactory.decodeResource(res, id);
		} catch (OutOfMemoryError e) {
			L.error(e);
			return null;
		}
	}

	/**
	 * 按最大宽度采样解码图片，内存不足时减小宽度重试
	 */
	public static Bitmap decodeScaledFile(String path, int maxWidth,
			int memorySize) {

		if (path == null) {
			return null;
		}

		// memorySize sets both the number of retries and the config: positive means ARGB_8888,
		// while 0 means RGB_565 with no retry.
		Bitmap.Config config = Bitmap.Config.ARGB_8888;
		if (memorySize == 0) {
			config = Bitmap.Config.RGB_565;
		}

		try {
			// try to decode bitmap from path
			BitmapFactory.Options options = new BitmapFactory.Options();

			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);

			int width = options.outWidth;

			// assume width equal height, no need for calc height

			int sampleSize = 1;
			// Powers of two chosen from the width alone; for example, width 3000 with maxWidth
			// 1000 goes 2, then 4, and stops at 4 since 750 is not above 1000.
			while ((width / sampleSize) > maxWidth) {
				sampleSize *= 2;
			}

			options.inSampleSize = sampleSize;
			L.debug(ImgUtils.class,
					"options.inSampleSize : " + options.inSampleSize);

			options.inJustDecodeBounds = false;

			options.inPreferredConfig = config;

			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			return rotateBitmap(bitmap, readExifRotation(path));
		} catch (OutOfMemoryError e) {
			// Each retry halves maxWidth and uses up one retry. For example, (1080, 2) retries as
			// (540, 1) with ARGB_8888, then (270, 0) with RGB_565, and then returns null. Only
			// OutOfMemoryError is caught.
			if (memorySize > 0) {
				return decodeScaledFile(path, maxWidth / 2, --memorySize);
			}
			L.error(e);
			return null;
		}
	}

	public static void clearTempImages(boolean deleteAll) {
		// Passing false does nothing.
		if (!deleteAll) {
			return;
		}
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// Runs on ThreadHelp, so the method returns before any file is deleted; it removes
				// only entries directly in Constant.tempDirPath whose name contains
				// "huatian_temp_".
				File file = new File(Constant.tempDirPath);
				File[] files = file.listFiles();
				if (files == null) {
					return;
				}
				for (File cacheFile : files) {
					String fileName = cacheFile.getName();
					if (fileName.contains("huatian_temp_")) {
						cacheFile.delete();
					}
				}
			}
		};
		ThreadHelp.execute(r);
	}

	/**
	 * 选取合适的图片的大小，防止oom
	 * 
	 * @param context
	 * @return 0 代表width，1代表height
	 */
	public static int[] getTargetResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		int reqWidth = 720;
		int reqHeight = 1280;

		// Picks whichever of 480 and 720 is nearer the screen width, and a tie goes to 480x800;
		// for example, 1080 gives 720x1280 and 540 gives 480x800.
		if (Math.abs(screenWidth - 480) > Math.abs(screenWidth - 720)) {
			reqHeight = 1280;
			reqWidth = 720;
		} else {
			reqHeight = 800;
			reqWidth = 480;
		}

		return new int[] { reqWidth, reqHeight };
	}

	public static int readExifRotation(String localPath) {
		ExifInterface exif = null;
		try {
			// An unreadable file logs a warning and counts as no rotation.
			exif = new ExifInterface(localPath);
		} catch (IOException e) {
			L.warn(e);
		}
		// 读取图片中相机方向信息
		int orientationDegree = 0;
		if (exif != null) {
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					-1);
			// Only the three pure rotation tags map to degrees; flips, transposes and missing tags
			// give 0.
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				orientationDegree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				orientationDegree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				orientationDegree = 270;
				break;
			default:
				break;
			}
		}
		return orientationDegree;
	}

	/**
	 * 压缩图片
	 */
	public static String compressImageFile(String localPath) {
		if (TextUtils.isEmpty(localPath)) {
			return localPath;
		}
		int rotation = readExifRotation(localPath);
		// Images with no EXIF rotation are returned untouched; only rotated ones are rewritten.
		if (rotation == 0) {
			return localPath;
		}
		// 将需要将图片旋转得正的图片存储到原始路径
		Bitmap bitmap = null;
		FileOutputStream fos = null;
		try {
			// Decodes at reqSize 512 in RGB_565, already turned upright, then overwrites the
			// original file as JPEG quality 75. Bitmap.compress writes no EXIF, so the new file
			// has no orientation tag. The same path is returned even if writing fails.
			bitmap = ImgUtils.decodeSampledFile(localPath, 512);
			if (bitmap == null) {
				return localPath;
			}
			fos = new FileOutputStream(localPath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75,
					fos);
		} catch (FileNotFoundException e) {
			L.error( e);
		} finally {
			IOUtils.closeQuietly(fos);
		}

		return localPath;
	}

	public static Bitmap toRoundedCorners(Bitmap bitmap, float roundPx) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap output = createBitmapSafe(width, height, Bitmap.Config.ARGB_8888);
		// Returns null on OOM.
		if (output == null || output.isRecycled()) {
			return output;
		}
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		// The canvas is cleared to transparent and the rounded rect serves as an opaque mask;
		// SRC_IN then keeps source pixels only inside it, so the corners stay transparent.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// 画出圆角矩形
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// 只保留圆角矩形内的图片
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;

	}

	/** 图片旋转 */
	public static Bitmap rotateBitmap(Bitmap bitmap, float rotate) {
		if (bitmap == null) {
			return bitmap;
		}
		// A rotation of about 0 returns the same instance.
		if (NumberUtils.isFloatEqual(rotate, 0)) {
			return bitmap;
		}
		try {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			Matrix mtx = new Matrix();
			mtx.postRotate(rotate);
			// Rotating by 90 or 270 swaps width and height. On failure createBitmapWithMatrix
			// returns the unrotated source, so null comes only from an OOM caught here.
			return createBitmapWithMatrix(bitmap, 0, 0, w, h, mtx, true);
		} catch (OutOfMemoryError e) {
			L.error(e);
		}
		return null;
	}

	public static String saveBitmap(Bitmap bitmap,String path) {
		return saveBitmapToFile(bitmap, path, 75);
	}

	public static String saveBitmapToFile(Bitmap bitmap,String path,int quality) {


		FileOutputStream out = null;
		try {
			File parentFile = new File(path).getParentFile();
			// Missing parent directories are created before the stream opens.
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
			out = new FileOutputStream(path);
			// Quality above 90 switches to PNG, which ignores the quality value: 75 gives JPEG at
			// 75, while 95 gives lossless PNG whatever the file extension. On success the path is
			// returned; on any exception the stream is closed and null returned.
			bitmap.compress((quality > 90)?Bitmap.CompressFormat.PNG:Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
			return path;
		} catch (Exception e) {
			if(out != null){
				try {
					out.close();
				} catch (IOException e1) {
					L.warn(e1);
				}
			}			
			L.warn(e);
			return null;
		}
	}

	public static Bitmap scaleBitmap(Bitmap source,int width,int height) {
		if(source == null) {
			return null;
		}
		int sourceWidth = source.getWidth();
		int sourcehHeight = source.getHeight();
		Matrix matrix = new Matrix();
		// The two axes scale independently, so the aspect ratio is not kept; for example, 200x100
		// to 100x100 scales x by 0.5 and y by 1.0.
		matrix.postScale((float)width / sourceWidth, (float)height/sourcehHeight);
		return createBitmapWithMatrix(source, 0, 0, sourceWidth, sourcehHeight, matrix, true);
	}
}
