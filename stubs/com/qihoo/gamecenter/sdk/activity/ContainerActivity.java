// Stand-in for the store SDK's page host (sign-in and billing are not rebuilt here): shows nothing.
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
