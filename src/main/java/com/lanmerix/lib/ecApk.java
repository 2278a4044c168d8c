package com.lanmerix.lib;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lanmerix.threekc.alipay.ThreeKCActivity;

/**
 * The installed app's package details.
 */
public class ecApk {

	/**
	 * The versionCode from the manifest, as the package manager knows it.
	 */
	@SuppressWarnings("deprecation")
	public int getVersionCode() {
		Context context = ThreeKCActivity.getContext();
		try {
			// Flag 0 asks for no extra package data, since only versionCode is read.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// This lookup is of the app's own package; the checked exception is rethrown
			// unchecked.
			throw new RuntimeException(e);
		}
	}
}
