// Stand-in for the engine-side web view helper (outside code): shows no page.
package org.go3k.utilities;

import android.app.Activity;

public class ZYWebView {
	public static void setActivity(Activity act) {
	}
}
