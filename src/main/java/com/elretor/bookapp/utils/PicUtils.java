package com.elretor.bookapp.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;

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
		Cursor cursor = activity.getContentResolver().query(uri,
				new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 把分享链接画成图片，存到SD卡的应用文件夹（没有二维码编码库，图上是链接文字）
	 */
	public static File saveQR(String url) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setTextSize(24);
		int width = (int) paint.measureText(url) + 40;
		Bitmap bitmap = Bitmap.createBitmap(width, 80, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		canvas.drawText(url, 20, 50, paint);
		return PromptManager.bitmap2File(bitmap, "share_" + DateUtils.getCurrentTime() + ".jpg");
	}
}
