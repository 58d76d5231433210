/*
 * Encodes a bitmap as PNG bytes, optionally recycling the source.
 */
package com.elretor.bookapp.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片转换工具
 */
public class BitmapUtils {

	/**
	 * Bitmap转PNG字节，needRecycle为true时转完回收原图
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so quality 100 has no effect; the recycle comes only after compress has
		// written all the bytes.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
