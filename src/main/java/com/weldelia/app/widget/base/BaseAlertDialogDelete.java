/*
 * Shows a delete confirmation dialog in the FunctionDialog style. The caller's listener is
 * attached to the delete button when the dialog is created, while the cancel button only cancels.
 * Closing the dialog after a delete is left to that listener.
 */
package com.weldelia.app.widget.base;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.weldelia.app.R;

public class BaseAlertDialogDelete extends AlertDialog{
	
	View.OnClickListener onClickListener;

	public BaseAlertDialogDelete(Context context, View.OnClickListener onClickListener) {
		this(context, R.style.FunctionDialog);
		this.onClickListener = onClickListener;
	}


	protected BaseAlertDialogDelete(Context context, int theme) {
		super(context, theme);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_alert_dialog_delete);

		findViewById(R.id.alert_dialog_delete_delete).setOnClickListener(onClickListener);
		findViewById(R.id.alert_dialog_delete_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}
}
