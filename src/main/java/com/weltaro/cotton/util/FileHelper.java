/*
 * Resolves names against the external storage root captured at construction, then checks whether
 * they exist or creates directories there.
 */
package com.weltaro.cotton.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 外部存储(SD卡)上的文件操作，路径都相对于 SD 卡根目录
 */
public class FileHelper {

	private String SDPATH;// SD卡根目录

	public FileHelper(Context context) {
		SDPATH = Environment.getExternalStorageDirectory().getPath() + "/";
	}

	/**
	 * 判断 SD 卡上的文件或文件夹是否存在
	 */
	public boolean isFileExist(String fileName) {
		return new File(SDPATH + fileName).exists();
	}

	/**
	 * 在 SD 卡上创建文件夹
	 */
	public File createSDDir(String dirName) {
		File dir = new File(SDPATH + dirName);
		// mkdir creates only the last directory in the path, so parents must be created first, as
		// the cache test does with cotton/ before cotton/json/.
		dir.mkdir();
		return dir;
	}
}
