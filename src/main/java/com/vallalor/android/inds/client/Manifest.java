package com.vallalor.android.inds.client;

public final class Manifest {
	public static final class permission {
		/**
		 * Full permission name string, referenced through this constant instead of being retyped.
		 */
		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
	}
}
