/*
 * Looks up a resource id by name and type in the given context's package. Resources.getIdentifier
 * returns 0 when nothing matches; that case is logged and 0 is still returned, so callers must
 * check for it.
 */
package com.platform.main.sdk.base;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

public class PlatformUtil {
	public static int getRes(Context context, String aName, String aType) {
		Resources resources = context.getResources();
		String packname = context.getPackageName();
		Log.i("zyx", "package="+ packname);
		int id = resources.getIdentifier(aName, aType, packname);
		if (id == 0) {
			Log.e("ZYXSDK", "resource " + aName + ", type " + aType + ", undefined.");
		}
		return id;
	}
}
