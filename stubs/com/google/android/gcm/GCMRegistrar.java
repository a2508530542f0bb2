// Stand-in for the push service client library: keeps only the registered-on-server flag.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
	private static final String PREFS_NAME = "gcm";
	private static final String PROPERTY_ON_SERVER = "onServer";

	public static void setRegisteredOnServer(Context context, boolean flag) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}
}
