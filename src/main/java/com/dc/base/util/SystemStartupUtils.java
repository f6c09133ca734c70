package com.dc.base.util;

public final class SystemStartupUtils {

	/**
	 * Holds the epoch milliseconds at which this class was initialized.
	 */
	public static final Long LATEST_STARTUP_TIME_MILLIS = System.currentTimeMillis();
}
