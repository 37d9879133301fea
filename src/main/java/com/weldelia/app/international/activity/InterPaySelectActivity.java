/*
 * Moves PaySelectActivity's withholding flow onto the international service and holds the shared
 * helper interPayCall. withholdGo asks whether the account is signed, and handler turns the answer
 * into the next screen. An unsigned account goes to the signing screen. A signed one goes to the
 * one-cent check after a failed check, to direct payment when a password is known, or to password
 * setup otherwise. withholdIntent gives every next screen the same extras, so the account,
 * password state and order data travel along the whole chain.
 */
package com.weldelia.app.international.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weldelia.app.R;
import com.weldelia.app.activity.PaySelectActivity;
import com.weldelia.app.international.serializable.InterPayResponse;
import com.weldelia.app.international.webservice.InterPayService;

import java.util.concurrent.Callable;

/**
 * 国际订单支付方式选择. The same screen as PaySelectActivity (route, amount, the Alipay app payment
 * and the return dialogs); withholding goes through InterPayService and the Inter* screens. It is
 * Alipay only (InterPayDkActivity pays with "Alipay"). The withholding password is the domestic one,
 * so "haspwd" comes from the screens that return here, and a set password ("setsuccess") counts as
 * one.
 */
@SuppressLint("HandlerLeak")
public class InterPaySelectActivity extends PaySelectActivity {

	private static final String PAY_TYPE = "Alipay";
	private static final int SIGNED = 1;// 已签约
	private static final int UNSIGNED = 2;// 未签约
	private static final int ERRORCODE = 3;
	/**
	 * Withholding account from "paycount"; it may be null or empty, and then withholdGo skips the
	 * server.
	 */
	private String payAccount;
	/**
	 * "0" means a withholding password is set; any other value, null included, leads to password
	 * setup.
	 */
	private String hasPwd;
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read first: the parent's onCreate may show the sign-success dialog, which uses them.
		payAccount = getIntent().getStringExtra("paycount");
		// Example: an Intent with setsuccess "setSuccess" gives "0" whatever haspwd holds;
		// otherwise haspwd passes through, possibly as null.
		hasPwd = "setSuccess".equals(getIntent().getStringExtra("setsuccess")) ? "0"
				: getIntent().getStringExtra("haspwd");
		super.onCreate(savedInstanceState);
	}

	/** 签约成功后去输入代扣密码支付 */
	@Override
	public void showAlertDialogSignSuccess() {
		new AlertDialog.Builder(this).setMessage("        支付宝代扣签约成功！")
				.setPositiveButton("去支付", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(withholdIntent(InterPayDkActivity.class));
					}
				}).create().show();
	}

	/**
	 * 代扣: without an account the user enters it on the signing screen; with one,
	 * InterPayService.ifAlipaySigned tells whether it is signed.
	 */
	@Override
	public void withholdGo() {
		if (payAccount == null || payAccount.length() == 0) {
			// Posted rather than handled inline, so handler runs after withholdGo returns; no
			// dialog was shown on this path, hence the null check in the handler.
			handler.sendEmptyMessage(UNSIGNED);
			return;
		}
		mDialog = interPayCall(this, new Callable<String>() {
			@Override
			public String call() {
				return InterPayService.getInstance().ifAlipaySigned(payAccount, PAY_TYPE);
			}
		}, handler, SIGNED, UNSIGNED, ERRORCODE);
	}

	/**
	 * Shows the progress dialog (a tap on it cancels) and makes the InterPayService call on a worker
	 * thread. Unless cancelled, the handler gets yes for ResponseBody.Code "true" (any case), no for
	 * any other code, and error for a reply without "ResultCode" or one that does not parse.
	 */
	static Dialog interPayCall(Activity activity, final Callable<String> call, final Handler handler,
			final int yes, final int no, final int error) {
		// The dialog is returned so the caller can store it and dismiss it from its own handler.
		View layout = activity.getLayoutInflater().inflate(R.layout.servicedialog, null);
		final Dialog dialog = new Dialog(activity, R.style.smsDialog);
		dialog.setContentView(layout);
		dialog.show();
		// A tap on the spinner dismisses the dialog; the worker then finds isShowing false and
		// posts nothing, which is how a call gets cancelled.
		layout.findViewById(R.id.progressBar1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		new Thread() {
			@Override
			public void run() {
				// Starts at error, so a null reply, a reply without "ResultCode", a parse failure
				// or a thrown call all end as error.
				int what = error;
				try {
					String result = call.call();
					if (result != null && result.contains("ResultCode")) {
						InterPayResponse response = new Gson().fromJson(result, InterPayResponse.class);
						// Example: Code "TRUE" or "true" gives yes and "false" gives no; a missing
						// ResponseBody or Code throws and leaves error.
						what = response.ResponseBody.Code.equalsIgnoreCase("true") ? yes : no;
					}
				} catch (Exception e) {
					e.getMessage();
				}
				if (dialog.isShowing()) {
					handler.sendEmptyMessage(what);
				}
			}
		}.start();
		return dialog;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// mDialog is null when withholdGo posted UNSIGNED without calling the server before
			// any dialog was shown.
			if (mDialog != null) {
				mDialog.dismiss();
			}
			switch (msg.what) {
			case SIGNED:
				// 一分钱验证失败后再次验证; 已设置代扣密码时直接支付,否则先设置密码
				if ("chekPayFail".equals(getIntent().getStringExtra("chekpayfail"))) {
					finish();
					startActivity(withholdIntent(InterChekDkActivity.class));
				} else if ("0".equals(hasPwd)) {
					// Only this path leaves the selection screen on the back stack; every other
					// route finishes it first.
					startActivity(withholdIntent(InterPayDkActivity.class));
				} else {
					finish();
					startActivity(withholdIntent(InterDkPwdSetActivity.class));
				}
				break;
			case UNSIGNED:
				finish();
				startActivity(withholdIntent(InterDkPerSignActivity.class));
				break;
			case ERRORCODE:
				Toast.makeText(InterPaySelectActivity.this, "出现意外错误,请重新点击", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	/** The order extras under the keys the withholding screens read. */
	private Intent withholdIntent(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		// Copies each order extra by key; a key missing from this Intent is passed on as null.
		for (String key : new String[] { "acity", "ecity", "orderno", "kjpaymoney", "paymoney" }) {
			intent.putExtra(key, getIntent().getStringExtra(key));
		}
		// Type, password state and account are added from the fields, so the next screens get the
		// values settled in onCreate.
		intent.putExtra("paytype", PAY_TYPE);
		intent.putExtra("haspwd", hasPwd);
		intent.putExtra("paycount", payAccount);
		return intent;
	}
}
