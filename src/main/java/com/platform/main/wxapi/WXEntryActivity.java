/*
 * Opens with no title bar, sends the intent it was started with to Matrix.execute tagged with
 * function code 2070, and closes itself right after.
 */
package com.platform.main.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

public class WXEntryActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// Reading an extra unparcels the intent; close if its extras cannot be read
		try {
			intent.getStringExtra("try");
		}catch (Throwable throwable) {
			finish();
			return;
		}
		
		intent.putExtra("function_code",2070);
		Matrix.execute(this,intent ,null );
		
		// Closes once Matrix.execute returns, so nothing stays on screen.
		finish();
	}
	
	

}
