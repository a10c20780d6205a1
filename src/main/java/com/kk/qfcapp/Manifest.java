/*
 * Holds permission name strings as constants, for code that needs them by name.
 */
package com.kk.qfcapp;

public final class Manifest {
	public static final class permission {
		/**
		 * 允许应用程序安装新的应用程序。
		 * 
		 * <p>
		 * 保护级别：signature
		 */
		public static final String INSTALL_PACKAGES = "android.permission.INSTALL_PACKAGES";
		public static final String qfcapp = "getui.permission.GetuiService.com.kk.qfcapp";
	}
}
