/*
 * Declares one callback that hands an implementer a request code, a result code and an Intent.
 */
package com.weldelia.app.intrfce;

import android.content.Intent;

public abstract interface OnTabActivityResultListener {
	public abstract void onTabActivityResult(int requestCode, int resultCode,
			Intent data);
}
