package com.vallalor.android.inds.client;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
