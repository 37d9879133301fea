/*
 * Runs the withholding-signing step of a payment: the order data arrives as Intent extras, the
 * user types a payment account, and work runs on background threads. Each thread reads the stored
 * name and password, calls PayService, parses the XML reply with dom4j and posts one of the
 * integer codes below to the handler. The handler runs on the main thread, dismisses the loading
 * dialog, and either shows a toast or finishes this screen and starts the next one with the order
 * extras. The fields result, signUrl, wrong and payCount are written by the threads and read by
 * the handler, and isInterrupted lets a cancel tap make a thread drop its reply.
 */
package com.weldelia.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.app.R;
import com.weldelia.app.webservice.PayService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class DkPerSignActivity extends Activity implements View.OnClickListener {

	private final String TAG = DkPerSignActivity.class.getSimpleName();
	private TextView stitle, hibar;
	private Button btok, btreturn;
	private EditText count;
	private String payCount, hasPwd, acity, ecity, aliPaymoney, orderNo,
			payType, signUrl, payMoney;
	private Dialog mDialog;
	private ProgressBar progressBar;
	/**
	 * Holds the raw reply of the latest PayService call, written on a worker thread before the
	 * matching message is posted.
	 */
	private String result = null;
	/**
	 * Set when the user taps the spinner; a thread checks it only after its network call returns,
	 * so a cancelled call still runs to the end.
	 */
	private boolean isInterrupted;
	/**
	 * Server error text shown by the PRESIGNFAIL toast and cleared right after.
	 */
	private String wrong;

	/**
	 * Values of Message.what sent from the worker threads to the handler below; each code selects
	 * one branch there.
	 */
	private final int ERRORCODE = 1;// 出现异常
	private final int PRESIGNSUCCESS = 2;// 预付签约成功
	private final int TIMEOUT = 3;// 网络请求超时
	private final int CHECKAUTHO = 4;// 进行实名认证
	private final int PRESIGNFAIL = 5;// 预付签约失败
	private final int SIGNSUCCESS = 6;// 签约成功
	private final int SIGNFAIL = 7;// 签约失败

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alipaydk);
		findViews();
	}

	/**
	 * Besides binding views, this copies the order extras into fields so later screens can be
	 * started with them; paytype must be present, since endsWith is called on it directly.
	 */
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
		stitle = (TextView) findViewById(R.id.top_title);
		btok.setOnClickListener(this);
		btreturn.setOnClickListener(this);
		hibar = (TextView) findViewById(R.id.hibar);
		// Only the suffix is matched, so for example a type ending in "ZFB" gets the first labels;
		// any other suffix keeps the layout's labels and gets only a generic hint.
		if (payType.endsWith("ZFB")) {
			hibar.setText("支付宝:");
			stitle.setText("支付宝代扣签约");
			count.setHint("请输入您的支付宝账户");

		} else if (payType.endsWith("CFT")) {
			hibar.setText("财付通:");
			stitle.setText("财付通代扣签约");
			count.setHint("请输入您的财付通账户");
		} else {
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
			// The typed account replaces the paycount extra, so the return button and every later
			// screen use what was entered here.
			payCount = count.getText().toString();
			// The text is not trimmed, so an account of only spaces passes this check.
			if (payCount.isEmpty()) {
				Toast.makeText(DkPerSignActivity.this, "账户不可为空！",
						Toast.LENGTH_LONG).show();
				return;
			}

			// 自定义的加载动画
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.servicedialog, null);
			mDialog = new Dialog(DkPerSignActivity.this, R.style.smsDialog);
			mDialog.setContentView(layout);
			mDialog.show();

			// Reset before each request so that a cancel from an earlier request does not suppress
			// this one.
			isInterrupted = false;
			progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);
			progressBar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isInterrupted = true;
					mDialog.dismiss();
				}
			});

			new Thread() {

				@Override
				public void run() {
					String name, pwd;

					try {
						// Mode 0 is MODE_PRIVATE; missing keys fall back to the given defaults.
						SharedPreferences settings = getSharedPreferences(
								"passwordFile", 0);
						name = settings.getString("name", "aaa");
						pwd = settings.getString("pass", "***");

						result = PayService.getInstance().ifPreContract(name,
								pwd, payCount, payType);
					} catch (Exception e) {
						// A failed call ends the thread without posting any message, so the
						// loading dialog stays until the user taps the spinner.
						return;
					}
					if (isInterrupted) {
						return;
					} else {

						// The service signals a timeout with the literal "timeOut" and a failure
						// with any text containing "ErrorCode"; both are checked before any XML
						// parsing.
						if (result.equals("timeOut")) {
							Message msg = new Message();
							msg.what = TIMEOUT;
							handler.sendMessage(msg);

						} else if (result.contains("ErrorCode")) {
							Message msg = new Message();
							msg.what = ERRORCODE;
							handler.sendMessage(msg);
						} else {
							try {
								Map<String, String> sc = new HashMap<String, String>();
								sc = getResultsFor(result);
								// A missing Status key or non-numeric text throws here and is
								// caught below, which only prints the trace and posts nothing.
								int status = Integer
										.parseInt(sc.get("Status").toString());
								switch (status) {
								case 0:
									// Stored before the message is sent so the handler can pass it
									// on as the signurl extra.
									signUrl = sc.get("ContractUrl");

									Message msg = new Message();
									msg.what = PRESIGNSUCCESS;
									handler.sendMessage(msg);
									break;
								// Status 1 sends the user to the real-name check screen instead of
								// the signing page.
								case 1:
									Message msgg = new Message();
									msgg.what = CHECKAUTHO;

									handler.sendMessage(msgg);
									break;

								default:
									wrong = sc.get("Message");
									Message mg = new Message();
									mg.what = PRESIGNFAIL;
									handler.sendMessage(mg);
									break;
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

				}

			}.start();
		}

		if (v == btreturn) {
			// 自定义的加载动画
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.servicedialog, null);
			mDialog = new Dialog(DkPerSignActivity.this, R.style.smsDialog);
			mDialog.setContentView(layout);
			// With no account from the Intent or from typing, only the exit confirmation is shown
			// and no request is made.
			if (payCount == null || payCount.isEmpty()) {
				showAlertDialog();
			} else {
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

					@Override
					public void run() {
						String name, pwd;
						SharedPreferences settings = getSharedPreferences(
								"passwordFile", 0);
						name = settings.getString("name", "aaa");
						pwd = settings.getString("pass", "***");

						// Unlike the confirm path, this call is not wrapped in try, so an
						// exception here ends the thread with no message.
						result = PayService.getInstance().autoPayContract(name,
								pwd, payCount, payType);

						if (isInterrupted) {
							return;
						} else {
							if (result.equals("timeOut")) {
								Message msg = new Message();
								msg.what = TIMEOUT;
								handler.sendMessage(msg);

							}

							// This test is not chained to the timeout test, so a "timeOut" reply
							// also reaches it and, lacking "ErrorCode", goes on to parsing, whose
							// failure is caught.
							if (result.contains("ErrorCode")) {
								Message msg = new Message();
								msg.what = ERRORCODE;
								handler.sendMessage(msg);
							} else {
								try {
									Map<String, String> sc = new HashMap<String, String>();
									sc = getResults(result);
									int status = Integer.parseInt(sc
											.get("Status").toString());
									if (status == 0) {
										Message msg = new Message();
										msg.what = SIGNSUCCESS;
										handler.sendMessage(msg);
									} else {
										// getResults stores only Status, so this lookup gives
										// null.
										wrong = sc.get("Message");
										Message mg = new Message();
										mg.what = SIGNFAIL;
										handler.sendMessage(mg);

									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

					}

				}.start();
			}

		}

	}

	// 解析签约结果
	public Map<String, String> getResultsFor(String result) throws Exception {

		// Each Response child of the root fills the same three keys, so with several Response
		// elements the last one wins; with none the map stays empty.
		Map<String, String> count = new HashMap<String, String>();
		Document doc = DocumentHelper.parseText(result);
		Element root = doc.getRootElement();
		List lstSaturday = root.elements("Response");
		Iterator Itr = lstSaturday.iterator();
		while (Itr.hasNext()) {
			Element eSaturday = (Element) Itr.next();
			Element rest = eSaturday.element("Status");
			count.put("Status", rest.getTextTrim());// 0 为普通签约 1 为立即认证
			// Message and ContractUrl are read straight from their elements, so a Response lacking
			// either one throws and the caller's catch drops the reply.
			count.put("Message", eSaturday.element("Message").getTextTrim());
			if (rest.getTextTrim() != null) {
				count.put("ContractUrl", eSaturday.element("ContractUrl")
						.getTextTrim());
			}
		}

		return count;
	}

	// 支付签约结果
	public Map<String, String> getResults(String result) throws Exception {

		// Same walk over Response elements as getResultsFor, but only Status is kept; 0 means the
		// contract was signed.
		Map<String, String> count = new HashMap<String, String>();
		Document doc = DocumentHelper.parseText(result);
		Element root = doc.getRootElement();
		List lstSaturday = root.elements("Response");
		Iterator Itr = lstSaturday.iterator();
		while (Itr.hasNext()) {
			Element eSaturday = (Element) Itr.next();
			count.put("Status", eSaturday.element("Status").getTextTrim());// 0表示成功
			eSaturday.element("Message");

		}

		return count;
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views and dialogs posted from worker threads.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERRORCODE:
				// The duration 1 is Toast.LENGTH_LONG.
				Toast.makeText(DkPerSignActivity.this, "出现意外错误,请重新点击", 1).show();
				mDialog.dismiss();
				break;
			case PRESIGNSUCCESS:
				mDialog.dismiss();

				Intent intent = new Intent(DkPerSignActivity.this,
						DkSignActivity.class);
				intent.putExtra("acity", acity);
				intent.putExtra("ecity", ecity);
				intent.putExtra("kjpaymoney", aliPaymoney);
				intent.putExtra("haspwd", hasPwd);
				// The account goes out under the key "payacount", while the other screens started
				// here use "paycount".
				intent.putExtra("payacount", payCount);
				intent.putExtra("orderno", orderNo);// 订单号
				intent.putExtra("paymoney", payMoney);
				intent.putExtra("signurl", signUrl);
				intent.putExtra("paytype", payType);

				// finish only schedules this screen to close, so startActivity on the next line
				// still runs.
				DkPerSignActivity.this.finish();
				startActivity(intent);
				// Cleared after being copied into the Intent so a later reply cannot reuse an old
				// URL.
				signUrl = null;

				break;
			case TIMEOUT:
				Toast.makeText(DkPerSignActivity.this, "网络请求超时,请重新开始！", 1)
						.show();
				mDialog.dismiss();
				break;

			case CHECKAUTHO:
				mDialog.dismiss();
				Intent inte = new Intent(DkPerSignActivity.this,
						ChekDkActivity.class);
				inte.putExtra("acity", acity);
				inte.putExtra("ecity", ecity);
				inte.putExtra("kjpaymoney", aliPaymoney);
				inte.putExtra("orderno", orderNo);// 订单号
				inte.putExtra("paymoney", payMoney);
				inte.putExtra("haspwd", hasPwd);
				inte.putExtra("paycount", payCount);
				inte.putExtra("paytype", payType);
				DkPerSignActivity.this.finish();
				startActivity(inte);
				break;

			case PRESIGNFAIL:
				mDialog.dismiss();
				Toast.makeText(DkPerSignActivity.this, wrong, 1).show();
				mDialog.dismiss();
				wrong = null;
				break;

			case SIGNSUCCESS:
				// Signed already: on to the pay password, or back to pay when there is one.
				mDialog.dismiss();
				Intent signed = new Intent(DkPerSignActivity.this, "0".equals(hasPwd) ? PaySelectActivity.class : DkPwdSetActivity.class);
				// All extras from the starting Intent are copied first, then paycount is
				// overwritten with the current account and a signsuccess marker is added.
				signed.putExtras(getIntent()).putExtra("paycount", payCount).putExtra("signsuccess", "signSuccess");
				DkPerSignActivity.this.finish();
				startActivity(signed);
				break;

			case SIGNFAIL:
				// A failed signing does not dismiss the loading dialog here; the exit dialog's
				// confirm button dismisses it.
				showAlertDialog();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Confirm builds the order extras again and returns to PaySelectActivity; cancel does nothing
	 * and keeps the user on this screen. mDialog is already set on both paths that call this
	 * method.
	 */
	public void showAlertDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(DkPerSignActivity.this);

		dialog.setMessage("您还没有完成签约，确认退出？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent(DkPerSignActivity.this,
						PaySelectActivity.class);
				it.putExtra("acity", acity);
				it.putExtra("ecity", ecity);
				it.putExtra("kjpaymoney", aliPaymoney);
				it.putExtra("haspwd", hasPwd);
				it.putExtra("paycount", payCount);
				it.putExtra("paytype", payType);
				it.putExtra("orderno", orderNo);// 订单号
				it.putExtra("paymoney", payMoney);
				// Dismissed before finish so that the dialog is not left attached to a closing
				// window.
				mDialog.dismiss();

				DkPerSignActivity.this.finish();
				startActivity(it);
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dialog.create().show();
	}

}
