/*
 * Resolves one key per call from the messages bundle for the default locale, through the thread's
 * context class loader. ResourceBundle caches loaded bundles, so repeated lookups do not reread
 * the file.
 */
package com.dc.base.util.resources;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 读取类路径上的消息资源文件messages.properties
 */
public class MessageReader {

	private static final String BUNDLE_NAME = "messages";

	/**
	 * 取消息文本，资源文件或键不存在时返回null
	 */
	public static String getMessage(String key) {
		try {
			return ResourceBundle.getBundle(BUNDLE_NAME, java.util.Locale.getDefault(),
					Thread.currentThread().getContextClassLoader()).getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}
}
