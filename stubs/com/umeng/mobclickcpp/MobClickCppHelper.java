// Stand-in for the analytics library's Java helper (outside code): loads and counts nothing.
package com.umeng.mobclickcpp;

import android.content.Context;

public class MobClickCppHelper {
	public static void loadLibrary() {
	}

	public static void init(Context ctx) {
	}
}
