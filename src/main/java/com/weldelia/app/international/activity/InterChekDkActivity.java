/*
 * Reuses ChekDkActivity's screen and overrides only the verification call and the failure dialog.
 * payCentCheck reads the account and pay type from the starting Intent and the saved user name. It
 * then passes a queryAndBind call to InterPaySelectActivity.interPayCall, which runs it on a
 * worker thread behind a progress dialog and reports one of three codes to handler. handler
 * dismisses that dialog, then moves on, warns or shows a toast.
 */
package com.weldelia.app.international.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.weldelia.app.activity.ChekDkActivity;
import com.weldelia.app.international.webservice.InterPayService;

import java.util.concurrent.Callable;

/**
 * 国际代扣账号验证. Started by InterDkPerSignActivity when the account is already signed. As in
 * ChekDkActivity the user pays one cent with the account; then InterPayService.queryAndBind binds it
 * to the user: bound leads to InterDkPwdSetActivity, otherwise back to InterPaySelectActivity with
 * "chekpayfail". The next screens read the extras this screen was started with.
 */
@SuppressLint("HandlerLeak")
public class InterChekDkActivity extends ChekDkActivity {

	private static final int CHECKPAYSUCCESS = 1;
	private static final int CHECKPAYFAIL = 2;
	private static final int ERRORCODE = 3;
	private Dialog mDialog;

	@Override
	public void payCentCheck() {
		final String payCount = getIntent().getStringExtra("paycount");
		final String payType = getIntent().getStringExtra("paytype");
		final String name = getSharedPreferences("passwordFile", 0).getString("netName", "aaa");
		// The worker's message is handled on the main thread only after this assignment completes,
		// so handleMessage always sees the dialog.
		mDialog = InterPaySelectActivity.interPayCall(this, new Callable<String>() {
			@Override
			public String call() {
				return InterPayService.getInstance().queryAndBind(payCount, payType, name);
			}
		}, handler, CHECKPAYSUCCESS, CHECKPAYFAIL, ERRORCODE);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages come only from the interPayCall started in payCentCheck, which had already
			// set mDialog.
			mDialog.dismiss();
			switch (msg.what) {
			case CHECKPAYSUCCESS:// 校验成功,设置支付密码
				finish();
				// putExtras(getIntent()) forwards every extra this screen received, including the
				// order data and account.
				startActivity(new Intent(InterChekDkActivity.this, InterDkPwdSetActivity.class).putExtras(getIntent()));
				break;
			case CHECKPAYFAIL:
				showAlertDialog();
				break;
			case ERRORCODE:
				Toast.makeText(InterChekDkActivity.this, "出现意外错误,请重新点击", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void showAlertDialog() {
		// Leaving goes back to the payment choice with the marker "chekpayfail"; on that marker
		// InterPaySelectActivity sends a signed account straight back here for another check.
		new AlertDialog.Builder(this).setMessage("您还没有完成支付，确认退出？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
						startActivity(new Intent(InterChekDkActivity.this, InterPaySelectActivity.class)
								.putExtras(getIntent()).putExtra("chekpayfail", "chekPayFail"));
					}
				}).setNegativeButton("取消", null).create().show();
	}
}
