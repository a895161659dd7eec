package com.platform.main.sdk.src.qihoo.bean;

import android.text.TextUtils;

/**
 * The store user's account; valid when it has an id.
 */
public class QihooUserInfo {
	private String id;

	public boolean isValid() {
		// TextUtils.isEmpty counts both null and "" as no id.
		return !TextUtils.isEmpty(id);
	}
}
