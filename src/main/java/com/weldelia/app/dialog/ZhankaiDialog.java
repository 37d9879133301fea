/*
 * Dialog in the FunctionDialog style that shows the zhankaidialog layout and closes when its
 * zhankaiid text view is tapped.
 */
package com.weldelia.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weldelia.app.R;

public class ZhankaiDialog extends Dialog implements View.OnClickListener {

	private TextView zhankai;
	private Context context;

	public ZhankaiDialog(Context context) {
		super(context, R.style.FunctionDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhankaidialog);
		zhankai=(TextView) findViewById(R.id.zhankaiid);
		zhankai.setOnClickListener(this);
	}



	@Override
	public void onClick(View v) {
		
		// zhankai is the only view given this listener, so every click here just closes the
		// dialog.
		dismiss();
	}
}
