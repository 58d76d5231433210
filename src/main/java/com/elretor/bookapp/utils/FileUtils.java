/*
 * Finds the music download folder, preferring the app's external files area and falling back to
 * internal storage, and can empty it.
 */
package com.elretor.bookapp.utils;

import com.elretor.bookapp.AppApplication;

import java.io.File;

/**
 * 下载音频文件的存放目录
 */
public class FileUtils {

	/**
	 * 音频下载目录（应用的外部文件目录下的music），以"/"结尾
	 */
	public String getMusicFilePath() {
		File dir = AppApplication.getContext().getExternalFilesDir("music");
		if (dir == null) {// 没有外部存储时用内部目录
			dir = new File(AppApplication.getContext().getFilesDir(), "music");
		}
		return dir.getAbsolutePath() + "/";
	}

	/**
	 * 删除下载目录中的所有文件
	 */
	public void deleteMusicFile() {
		File[] files = new File(getMusicFilePath()).listFiles();
		if (files != null) {
			for (File file : files) {
				// Only direct children are deleted; a subfolder that still holds files is left in
				// place.
				file.delete();
			}
		}
	}
}
