/*
 * Abstract dialog that shows the error_hint layout with a cancel control and a refresh control; a
 * subclass supplies what refresh does. Cancel and a tap outside the dialog both close it.
 */
package com.weldelia.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weldelia.app.R;

public abstract class ErrorHintDialog extends Dialog implements
		View.OnClickListener {
	public static final int NETWORKERROR = 0;
	public static final int DATAERROR = 1;
	public static final int BANKERROR = 2;
	public static final int LOGOUT = 3;
	public static final int VERFITYHINT = 4;
	public static final int VERFITYREALNAME = 5;
	public static final int SOFTWAREUPADATE = 6;
	public static final int FORSESOFTWAREUPDATE = 7;
	private Context context;

	public ErrorHintDialog(Context context) {
		super(context, R.style.FunctionDialog);
		this.context = context;
	}

	private TextView noticeText;
	private String notice;
	private TextView okBtnText;
	private TextView cancelBtnText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error_hint);
		// Tapping outside the dialog closes it, just as the cancel control does.
		setCanceledOnTouchOutside(true);

		noticeText = (TextView) findViewById(R.id.dialog_notice_text);
		okBtnText = (TextView) findViewById(R.id.ok_btn_text);
		cancelBtnText = (TextView) findViewById(R.id.cancel_btn_text);

		findViewById(R.id.dialog_hint_cancel).setOnClickListener(this);
		findViewById(R.id.dialog_hint_refresh).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_hint_refresh:
			// Refresh does not dismiss, so the dialog stays open unless the subclass's refresh
			// closes it.
			refresh();
			break;
		case R.id.dialog_hint_cancel:
			// After dismissing, control falls into default, which only breaks.
			dismiss();
		default:
			break;
		}
	}

	/**
	 * Called from onClick on the UI thread each time the refresh view is tapped.
	 */
	protected abstract void refresh();
}
