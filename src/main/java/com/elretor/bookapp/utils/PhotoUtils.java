/*
 * Starts camera, gallery and crop intents that all write to one cache file, exposed as a
 * FileProvider content URI and held by a single instance built from the application context.
 * Capture and crop share this URI, so the photo from toPhotograph is the input to cropImageUri,
 * and the crop then overwrites it. Callers read the result through getUri in onActivityResult.
 * toRoundBitmap is a standalone helper that masks the centre square into a circle.
 */
package com.elretor.bookapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * 拍照、相册选图与裁剪。只有一个实例，拍照/裁剪的输出Uri保留到onActivityResult
 */
public class PhotoUtils {

	private static PhotoUtils instance;
	private File file;
	private Uri uri;

	private PhotoUtils(Context context) {
		// The same file name is used for every capture, so each new photo or crop replaces the
		// previous one.
		file = new File(context.getCacheDir(), "photo_temp.jpg");
		// 相机与裁剪只能写content://，由manifest里的FileProvider（res/xml/file_paths）授权
		uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
	}

	public static PhotoUtils getInstance(Context context) {
		if (instance == null) {
			// Holding the application context means the static instance does not keep the first
			// caller's activity alive.
			instance = new PhotoUtils(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 拍照或裁剪后的图片
	 */
	public Uri getUri() {
		return uri;
	}

	/**
	 * 拍照（之后用cropImageUri裁剪）
	 */
	public void toPhotograph(Activity activity, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// The grant flags let the camera app write into this app's content URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 从相册选图并裁剪成outputX*outputY，结果写到getUri()
	 */
	public void toAlbum(Activity activity, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// Crop extras go on the picker intent itself, so the chosen image is cropped to a square
		// and written to the shared URI.
		putCropExtras(intent, outputX, outputY);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 拍照，不裁剪（网页上传文件用）
	 */
	public void toPhotographAll(Activity activity, int requestCode) {
		// Same as toPhotograph; the photo lands in the shared URI.
		toPhotograph(activity, requestCode);
	}

	/**
	 * 从相册选图，不裁剪（网页上传文件用，结果在data.getData()）
	 */
	public void toAlbumAll(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 裁剪拍好的照片，结果写回getUri()
	 */
	public void cropImageUri(Activity activity, int outputX, int outputY, int requestCode) throws IOException {
		// Throws only when the file is absent; a file left by an earlier capture passes this
		// check.
		if (!file.exists()) {
			throw new IOException("no photo: " + uri);
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		// The same URI is the input here and, through putCropExtras, the output, so the crop
		// replaces the photo in place.
		intent.setDataAndType(uri, "image/*");
		putCropExtras(intent, outputX, outputY);
		activity.startActivityForResult(intent, requestCode);
	}

	private void putCropExtras(Intent intent, int outputX, int outputY) {
		intent.putExtra("crop", "true");
		// A 1:1 aspect forces a square selection, and outputX and outputY set its pixel size.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// return-data false asks for the result in the output URI rather than as a bitmap extra in
		// the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	}

	/**
	 * 把图片切成圆形（取中间的正方形）
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		// Centres the square, e.g. 300x200 gives size 200, left 50, top 0.
		int left = (width - size) / 2;
		int top = (height - size) / 2;

		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps source pixels only where the circle was already drawn, so the corners stay
		// transparent; the circle must be drawn first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}
}
