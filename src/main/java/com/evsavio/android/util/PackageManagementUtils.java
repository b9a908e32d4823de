/*
 * Static helpers that query the PackageManager: whether a package is among the installed
 * applications, and whether the current app is debuggable.
 */
package com.evsavio.android.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.List;

public class PackageManagementUtils {
	public static boolean appIsInstalled(Context context, String packageName) {		
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> apps = pm.getInstalledApplications(0);
		// Linear scan of every installed app. A null packageName matches nothing, so the result is
		// false.
		for (ApplicationInfo app : apps) {
			if (app.packageName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isDebugBuild(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return ((info.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		} catch (Throwable t) {
			Log.w("PackageManagementUtils", "Error retrieving debug flag for application", t);
			return false;
		}
	}
}
