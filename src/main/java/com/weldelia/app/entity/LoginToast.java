/*
 * Builds a toast from the login_toast layout, shown at the top of the screen with the given text
 * and duration.
 */
package com.weldelia.app.entity;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.app.R;

public class LoginToast extends Toast {
	public LoginToast(Context context) {
		super(context);
	}

	public static Toast makeText(Context context, String text,
			int duration) {
		Toast result = new Toast(context);
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflate.inflate(R.layout.login_toast, null);
		TextView tv = (TextView) view.findViewById(R.id.toast_text);
		tv.setText(text);
		// Only the TextView becomes the toast's view, so anything in login_toast outside that
		// TextView is not shown.
		result.setView(tv);
		result.setGravity(Gravity.TOP, 0, 0);
		result.setDuration(duration);
		return result;
	}

}
