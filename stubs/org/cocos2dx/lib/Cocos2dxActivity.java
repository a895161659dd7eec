// Stand-in for the Cocos2d-x engine's host activity (the engine is not rebuilt here): it puts the
// view from onCreateView() in framelayout and shows it. No renderer runs.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {
	private static Context sContext;
	public FrameLayout framelayout;

	public abstract Cocos2dxGLSurfaceView onCreateView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		framelayout = new FrameLayout(this);
		framelayout.addView(onCreateView());
		setContentView(framelayout);
	}

	public static Context getContext() {
		return sContext;
	}
}
