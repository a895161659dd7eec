// Stand-in for the store's push agent (outside code): receives nothing.
package com.qihoo.psdk;

import android.content.Context;

public class QPushAgent {
	public static void init(Context ctx) {
	}
}
