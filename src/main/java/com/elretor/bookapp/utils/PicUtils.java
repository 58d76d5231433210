/*
 * Gets a file path from a gallery pick result and makes a 300×300 black-and-white QR bitmap from a
 * link. The bitmap is saved through PromptManager.bitmap2File under a name of the form
 * share_<current time>.jpg. The two static helpers share no state.
 */
package com.elretor.bookapp.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;

/**
 * 图片路径与保存
 */
public class PicUtils {

	/**
	 * 相册选中图片的文件路径：file类型Uri取其路径，其他从MediaStore查询
	 */
	public static String getAlbumPath(Activity activity, Intent data) {
		Uri uri = data.getData();
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Content Uris are looked up for their DATA column. The path stays null if the query
		// returns no cursor or no rows, and the finally block closes the cursor even when
		// getColumnIndexOrThrow throws.
		Cursor cursor = activity.getContentResolver().query(uri,
				new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
			} finally {
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * 把分享链接生成二维码图片，存到SD卡的应用文件夹
	 */
	public static File saveQR(String url) throws WriterException {
		// WriterException from encoding reaches the caller.
		BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 300, 300);
		Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
		for (int x = 0; x < matrix.getWidth(); x++) {
			for (int y = 0; y < matrix.getHeight(); y++) {
				// One bitmap pixel per matrix cell: set modules become black and all others white.
				bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		return PromptManager.bitmap2File(bitmap, "share_" + DateUtils.getCurrentTime() + ".jpg");
	}
}
