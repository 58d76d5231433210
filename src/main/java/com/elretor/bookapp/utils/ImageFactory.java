/*
 * Scales a bitmap to fit a box while keeping its aspect ratio.
 */
package com.elretor.bookapp.utils;

import android.graphics.Bitmap;

/**
 * 图片缩放
 */
public class ImageFactory {

	/**
	 * 按比例缩放到不超过width*height（保持宽高比）
	 */
	public Bitmap ratio(Bitmap image, int width, int height) {
		// Takes the smaller ratio, e.g. 400x200 into 100x100 gives 0.25 and 100x50; max(1, …)
		// keeps each side at least one pixel.
		float scale = Math.min((float) width / image.getWidth(), (float) height / image.getHeight());
		int w = Math.max(1, Math.round(image.getWidth() * scale));
		int h = Math.max(1, Math.round(image.getHeight() * scale));
		return Bitmap.createScaledBitmap(image, w, h, true);
	}
}
