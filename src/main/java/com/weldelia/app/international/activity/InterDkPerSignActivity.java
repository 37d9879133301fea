/*
 * Collects a payment account for an automatic-debit agreement and checks it with the pay service
 * before moving to the next screen. findViews reads the order data and any known account from the
 * launching Intent and labels the form by pay type. Each button starts a worker thread that stores
 * its reply in fields (result, signUrl, wrong) and posts a message code to handler. handler closes
 * the progress dialog, then either shows a toast or finishes this screen and opens the next one,
 * forwarding the order extras.
 */
package com.weldelia.app.international.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weldelia.app.R;
import com.weldelia.app.international.serializable.InterPayResponse;
import com.weldelia.app.international.webservice.InterPayService;

public class InterDkPerSignActivity extends Activity implements View.OnClickListener {
	private EditText count;
	private Button btok;
	private Button btreturn;
	private TextView stitle;
	private Dialog mDialog;
	private ProgressBar progressBar;
	private String acity;
	private String ecity;
	private String aliPaymoney;
	private String orderNo;
	private String payMoney;
	private String result;
	private String payCount;
	private String signUrl;
	/**
	 * Set to true when the user taps the progress bar to cancel; the worker threads read it to
	 * drop a reply that no one is waiting for.
	 */
	private boolean isInterrupted;
	private String hasPwd;
	private String payType;
	private TextView hibar;
	private String wrong;
	private final String TAG = InterDkPerSignActivity.class.getSimpleName();
	/**
	 * Worker threads send these codes to handler in msg.what, and each code selects one case of
	 * handleMessage.
	 */
	private final int ERRORCODE = 1;// 出现异常
	private final int PRESIGNSUCCESS = 2;// 预签约成功，有url
	private final int TIMEOUT = 3;// 超时
	private final int CHECKAUTHO = 4;
	private final int PRESIGNFAIL = 5;// 预签约失败
	private final int SIGNSUCCESS = 6;
	private final int SIGNFAIL = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alipaydk);
		findViews();
	}

	public void findViews() {
		Intent intent = getIntent();
		acity = intent.getStringExtra("acity");
		ecity = intent.getStringExtra("ecity");
		aliPaymoney = intent.getStringExtra("kjpaymoney");
		payType = intent.getStringExtra("paytype");
		payMoney = intent.getStringExtra("paymoney");
		orderNo = intent.getStringExtra("orderno");
		payCount = intent.getStringExtra("paycount");
		hasPwd = intent.getStringExtra("haspwd");
		btok = (Button) findViewById(R.id.btok);
		btreturn = (Button) findViewById(R.id.top_return);
		count = (EditText) findViewById(R.id.account_edit);
		stitle=(TextView) findViewById(R.id.top_title);
		btok.setOnClickListener(this);
		btreturn.setOnClickListener(this);
		 hibar=(TextView) findViewById(R.id.hibar);
		// The pay type is matched by its suffix, so any value ending in Alipay gets the Alipay
		// labels. Any other type keeps the layout's label and title and gets only a generic hint.
		if(payType.endsWith("Alipay")){
			hibar.setText("支付宝:");
			stitle.setText("支付宝代扣签约");
			count.setHint("请输入您的支付宝账户");
		}else if(payType.endsWith("CFT")){
			hibar.setText("财付通:");
			stitle.setText("财付通代扣签约");
			count.setHint("请输入您的财付通账户");
		}else{
			count.setHint("请输入您的***账户");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dk_persign, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == btok) {
			// The typed account replaces the one from the Intent, so later screens and the return
			// button use what the user entered.
			payCount = count.getText().toString();
			if (payCount.isEmpty()) {

				Toast.makeText(this, "账户不可为空！", Toast.LENGTH_LONG).show();

			} else {
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.servicedialog, null);
				// handler dismisses this same field after every reply, so it must be assigned
				// before the thread starts.
				mDialog = new Dialog(this, R.style.smsDialog);

				mDialog.setContentView(layout);
				mDialog.show();
				isInterrupted = false;

				progressBar = (ProgressBar) layout
						.findViewById(R.id.progressBar1);

				progressBar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						isInterrupted = true;
						mDialog.dismiss();

					}
				});
				new Thread() {
					public void run() {

						result = InterPayService.getInstance()
								.ifAlipaySigned(payCount, payType);
						// The flag is read after the blocking call returns, so a cancel made
						// during the request still prevents any screen change.
						if (isInterrupted) {
							return;
						}
						// A reply that lacks the text ResultCode is not parsed and is reported as
						// ERRORCODE.
						if (result.contains("ResultCode")) {
							Gson gson = new Gson();
							InterPayResponse response = gson.fromJson(result,
									InterPayResponse.class);

							// A Code of "true", in any case, opens the check screen. Any other
							// code carries the signing URL in Message, which is kept in signUrl
							// for the handler.
							if (response.ResponseBody.Code
									.equalsIgnoreCase("true")) {
								Message msg = new Message();
								msg.what = CHECKAUTHO;
								handler.sendMessage(msg);
							} else {
								signUrl = response.ResponseBody.Message;
								Log.d(TAG, "签约网址是" + signUrl);
								Message msg = new Message();
								msg.what = PRESIGNSUCCESS;
								handler.sendMessage(msg);
							}

						} else {
							Message msg = new Message();
							msg.what = ERRORCODE;
							handler.sendMessage(msg);
						}
					};

				}.start();
			}
		}
		// With an account from the Intent or an earlier OK click, the return button first tries to
		// bind that account; with no account it asks for confirmation.
		if (v == btreturn) {
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.servicedialog, null);
			// The dialog is created even when it is not shown, because the confirm button in
			// showAlertDialog dismisses mDialog.
			mDialog = new Dialog(this, R.style.smsDialog);
			mDialog.setContentView(layout);
if(payCount!=null&&!payCount.isEmpty()){
	mDialog.show();
	isInterrupted = false;

	progressBar = (ProgressBar) layout
			.findViewById(R.id.progressBar1);

	progressBar.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			isInterrupted = true;
			mDialog.dismiss();

		}
	});
	new Thread() {
		public void run() {
			SharedPreferences settings = getSharedPreferences(
					"passwordFile", 0);
			// The login name saved under netName in passwordFile is sent with the bind request, or
			// "aaa" when none is stored.
			String name = settings.getString("netName", "aaa");
			Log.d(TAG, "name=" + name + "//支付宝账户=" + payCount
					+ "//支付方式=" + payType);
			// Here the flag is read only before the request, so a cancel made while queryAndBind
			// runs does not stop the reply.
			if (!isInterrupted) {
				result = InterPayService.getInstance()
						.queryAndBind(payCount, payType,
								name);
				if (result.contains("ResultCode")) {
					Gson gson = new Gson();
					InterPayResponse response = gson.fromJson(
							result,
							InterPayResponse.class);
					if (response.ResponseBody.Code
							.equalsIgnoreCase("true")) {
						Message msg = new Message();
						msg.what = SIGNSUCCESS;
						handler.sendMessage(msg);
					} else {
						// The server's text is kept in wrong so that the handler can show it in a
						// toast.
						wrong = response.ResponseBody.Message;
						Message msg = new Message();
						msg.what = SIGNFAIL;
						handler.sendMessage(msg);
					}

				} else {
					Message msg = new Message();
					msg.what = ERRORCODE;
					handler.sendMessage(msg);
				}
			}
		};
	}.start();
}

else{
	showAlertDialog();
}


		}
	}

	/**
	 * Confirms leaving before signing is done. OK returns to pay selection with the original order
	 * extras, and Cancel keeps this screen open.
	 */
	public void showAlertDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("您还没有完成签约，确认退出？");
		dialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent it = new Intent(
								InterDkPerSignActivity.this,
								InterPaySelectActivity.class);
						it.putExtra("acity", acity);
						it.putExtra("ecity", ecity);
						it.putExtra("kjpaymoney", aliPaymoney);
						it.putExtra("haspwd", hasPwd);
						it.putExtra("paycount", payCount);
						it.putExtra("paytype", payType);
						it.putExtra("orderno", orderNo);
						it.putExtra("paymoney", payMoney);
						mDialog.dismiss();
						finish();
						startActivity(it);
					}
				});
		dialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}

				});

		dialog.create().show();
	}

	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there and
	 * may touch views. It reads the fields that the worker set before sending.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERRORCODE: {
				Toast.makeText(InterDkPerSignActivity.this, "出现意外错误,请重新点击", Toast.LENGTH_LONG)
						.show();
				mDialog.dismiss();
			}
				break;
			case PRESIGNSUCCESS: {
				mDialog.dismiss();
				Intent t = new Intent(InterDkPerSignActivity.this,
						InterDkSignActivity.class);
				t.putExtra("acity", acity);
				t.putExtra("ecity", ecity);
				t.putExtra("kjpaymoney", aliPaymoney);
				t.putExtra("haspwd", hasPwd);
				// Here the account goes under the key payacount, while the other screens receive
				// it as paycount.
				t.putExtra("payacount", payCount);
				t.putExtra("orderno", orderNo);
				t.putExtra("paymoney", payMoney);
				t.putExtra("signurl", signUrl);
				t.putExtra("paytype", payType);
				finish();
				startActivity(t);
				Log.d(TAG, "最后的步骤=" + signUrl);
				signUrl=null;
				
				
			}
				break;
			case TIMEOUT: {
				Toast.makeText(InterDkPerSignActivity.this, "网络请求超时,请重新开始！",
						Toast.LENGTH_LONG).show();
				mDialog.dismiss();
			}
				break;
			case CHECKAUTHO: {
				mDialog.dismiss();
				Intent inte=new Intent(InterDkPerSignActivity.this,InterChekDkActivity.class);
				inte.putExtra("acity", acity);
		        inte.putExtra("ecity", ecity);
		        inte.putExtra("kjpaymoney", aliPaymoney);
		        inte.putExtra("orderno",orderNo);
		        inte.putExtra("paymoney", payMoney);
		        inte.putExtra("haspwd", hasPwd);
		        inte.putExtra("paycount", payCount);
		        inte.putExtra("paytype", payType);
		        finish();
		        startActivity(inte);

			}
				break;
			case PRESIGNFAIL: {
				mDialog.dismiss();
				Toast.makeText(InterDkPerSignActivity.this, wrong,Toast.LENGTH_LONG).show();
				mDialog.dismiss();
				wrong=null;
			}
				break;
			case SIGNSUCCESS:
				// Bound already: on to the pay password, or back to pay when there is one.
				mDialog.dismiss();
				// Only the exact string "0" in hasPwd selects pay selection; any other value, null
				// included, opens password setup. putExtras copies every incoming extra, then
				// paycount is overwritten with the bound account and signsuccess is added.
				Intent signed = new Intent(InterDkPerSignActivity.this, "0".equals(hasPwd) ? InterPaySelectActivity.class : InterDkPwdSetActivity.class);
				signed.putExtras(getIntent()).putExtra("paycount", payCount).putExtra("signsuccess", "signSuccess");
				finish();
				startActivity(signed);
				break;
			case SIGNFAIL:
				mDialog.dismiss();
				Toast.makeText(InterDkPerSignActivity.this, wrong,Toast.LENGTH_LONG).show();
				wrong=null;
				// After the error toast the user is asked whether to leave, because the binding
				// did not complete.
				showAlertDialog();
				break;
			default:
				break;
			}
		};

	};

}
