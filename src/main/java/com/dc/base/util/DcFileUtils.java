/*
 * File helpers that extend commons-io FileUtils, so its static methods are reachable through this
 * class too. Each method here catches exceptions, logs only the message and returns a fallback
 * value instead of throwing.
 */
package com.dc.base.util;

import com.dc.base.util.resources.MessageReader;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 文件工具类
 * 
 */
public class DcFileUtils extends FileUtils {

	private static final Log logger = LogFactory.getLog(DcFileUtils.class);

	public static String getWebFilePath(HttpServletRequest request) {
		// The configured "common.upload.dir" message wins, and the web application's real root
		// path is used only when that message is empty.
		String path = MessageReader.getMessage("common.upload.dir");

		if (StringUtils.isNullString(path)) {
			path = request.getSession().getServletContext().getRealPath("/");
		}

		return path;
	}

	/**
	 * Returns 0 whenever no exception occurs, even if mkdirs reports false; -1 comes only from a
	 * caught exception.
	 */
	public static int makDir(String filePath) {

		int result = -1;

		try {
			File d = new File(filePath);

			if (!d.exists()) {
				d.mkdirs();
			}

			result = 0;

		} catch (Exception e) {
			logger.error(e.getMessage());
		}

		return result;
	}

	/**
	 * Returns the file when it exists or was created, and null when creation throws, e.g. an
	 * IOException.
	 */
	public static File makeFile(String filePath) {
		// 不存在即创建
		File file = new File(filePath);

		try {
			// A bare file name has no parent directory to make; it is created in the working
			// directory.
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}

			return file;
		} catch (Exception e) {
			logger.error(e.getMessage());
		}

		return null;
	}

	public static boolean isExist(String filePath) {
		boolean result = false;

		// Any exception while checking is logged and reported as false, the same as a missing
		// file.
		try {
			File d = new File(filePath);

			if (d.exists()) {
				result = true;
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return result;
	}

	public static boolean deleteFile(String filePath) {
		boolean result = false;
		try {
			File d = new File(filePath);

			if (d.exists()) {
				// False is returned when delete fails; a file that did not exist counts as deleted.
				result = d.delete();
			} else {
				result = true;
			}

		} catch (Exception e) {
			logger.error(e.getMessage());
		}

		return result;
	}

}
