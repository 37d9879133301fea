/*
 * Collects a withholding password twice, checks that both entries are filled in and equal, then
 * submits it on a background thread through PayService.setDkPwd together with the login details
 * saved in the "passwordFile" preferences. The worker sorts the reply into timeout, error, or an
 * XML body whose Status decides success, and posts the matching code to handler, which runs on the
 * UI thread. The order extras read in onCreate are passed on unchanged to InterPaySelectActivity,
 * either after success or when the user confirms leaving. The progress dialog mDialog is shared by
 * the click path and every handler branch.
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

/**
 * 
 * @ClassName: InterDkPwdSetActivity
 * @Description: 国际代扣密码设置
 * 
 */
public class InterDkPwdSetActivity extends Activity implements
		View.OnClickListener {

	private Button btreturn;
	private EditText et_pwd;
	private EditText et_pwdcofm;
	private Button btok;
	/**
	 * Flag from the launching intent: with "0" the return button does nothing, and any other
	 * value, including null, asks before leaving.
	 */
	private String hasPwd;
	private String payCount;
	private String acity;
	private String ecity;
	private String aliPaymoney;
	private String payType;
	private String orderNo;
	private String payMoney;
	/**
	 * Raw service reply, written and read only by the worker thread.
	 */
	private String result;
	/**
	 * Server Message text saved by the worker and toasted on SETFAIL; it stays null when the reply
	 * could not be parsed.
	 */
	private String wrong;
	private TextView tvPayCount;
	private ProgressBar progressBar;
	/**
	 * Set when the progress bar is tapped; the worker checks it only after the request returns, so
	 * a cancelled request still runs but posts no message.
	 */
	private boolean isInterrupted;
	/**
	 * A new progress dialog is created for each confirmed attempt, and every handler branch
	 * dismisses it.
	 */
	private Dialog mDialog;
	private TextView stitle;

	private static final String TAG = InterDkPwdSetActivity.class
			.getSimpleName();

	/** 请求错误 **/
	private final int ERRORCODE = 1;
	/** 请求超时 **/
	private final int TIMEOUT = 2;
	/** 设置成功 **/
	private final int SETSUCCESS = 3;
	/** 设置失败 **/
	private final int SETFAIL = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the platform refuses the window feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		acity = intent.getStringExtra("acity");
		ecity = intent.getStringExtra("ecity");
		// Read before findview runs, because findview shows this account text straight away.
		payCount = intent.getStringExtra("paycount");
		orderNo = intent.getStringExtra("orderno");
		payMoney = intent.getStringExtra("paymoney");
		hasPwd = intent.getStringExtra("haspwd");
		aliPaymoney = intent.getStringExtra("kjpaymoney");
		setContentView(R.layout.activity_dk_pwd_set);
		findview();

		Log.d(TAG, "绑定的支付宝代扣账号：" + payCount);

	}

	/**
	 * Binds the views and makes this activity the click listener for both the return and confirm
	 * buttons.
	 */
	public void findview() {

		tvPayCount = (TextView) findViewById(R.id.pwd_paycount);
		stitle = (TextView) findViewById(R.id.top_title);
		btreturn = (Button) findViewById(R.id.top_return);
		btreturn.setOnClickListener(this);
		et_pwd = (EditText) findViewById(R.id.pwset_ed1);
		et_pwdcofm = (EditText) findViewById(R.id.pwset_ed2);
		tvPayCount.setText(payCount);
		stitle.setText("代扣密码设置");
		btok = (Button) findViewById(R.id.pwset_btok);
		btok.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dk_pwd_set, menu);
		return true;
	}

	@Override
	public void onClick(View v) {

		if (v == btreturn) {
			// Only a hasPwd other than "0" leads anywhere; with "0" a tap on return is ignored.
			if (!"0".equals(hasPwd)) {
				showAlertDialog();
			}
		}

		if (v == btok) {
			final String pwd = et_pwd.getText().toString();
			final String pwdcofm = et_pwdcofm.getText().toString();

			// Only truly empty text counts as missing; a field holding just spaces is accepted.
			if (pwd.equals("") || pwdcofm.equals("")) {
				showAlertDialogForNoValue();
			} else {
				// On a mismatch only the confirmation field is cleared by the dialog.
				if (!pwd.equals(pwdcofm)) {
					showAlertDialogFor();
				} else {
					// 初始化进度条
					View layout = getLayoutInflater().inflate(
							R.layout.servicedialog, null);
					mDialog = new Dialog(InterDkPwdSetActivity.this,
							R.style.smsDialog);
					mDialog.setContentView(layout);
					mDialog.show();

					// Reset on each attempt so that an earlier cancel does not hide this attempt's
					// result.
					isInterrupted = false;
					progressBar = (ProgressBar) layout
							.findViewById(R.id.progressBar1);
					progressBar.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							isInterrupted = true;
							mDialog.dismiss();
						}
					});

					new Thread() {
						@Override
						public void run() {
							try {
								// Mode 0 is MODE_PRIVATE.
								SharedPreferences settings = getSharedPreferences(
										"passwordFile", 0);
								String name = settings.getString(
										"name", "aaa");
								// This local pwd hides the typed one: the request sends the saved
								// name and "pass" values with the typed confirmation text pwdcofm.
								final String pwd = settings
										.getString("pass", "***");

								Log.d(TAG, "name=" + name);

								result = PayService.getInstance().setDkPwd(
										name, pwd, pwdcofm);

								Log.d(TAG, "这里是预签约的判断" + result);

							} catch (Exception e) {
								// If the call throws, the thread ends without posting anything, so
								// the progress dialog stays up until its bar is tapped.
								return;
							}
							if (!isInterrupted) {
								// The service reports a timeout as the exact string "timeOut".
								if (result.equals("timeOut")) {// 请求服务超时
									Message msg = new Message();
									msg.what = TIMEOUT;
									handler.sendMessage(msg);
								} else {// 请求服务不超时

									// Any reply that contains the text ErrorCode counts as a
									// failed request, whatever else it holds.
									if (result.contains("ErrorCode")) {
										// 请求服务失败
										Message msg = new Message();
										msg.what = ERRORCODE;
										handler.sendMessage(msg);
									} else {// 请求服务成功、网络没有超时

										// Starts at 9 so that a missing or non-numeric Status
										// falls through to SETFAIL; for example Status "0" posts
										// SETSUCCESS, while "1" or an absent Response element
										// (parseInt(null) throws) posts SETFAIL.
										int status = 9;
										try {
											Map<String, String> sc = getResults(result);
											status = Integer.parseInt(sc
													.get("Status"));
											wrong = (String) sc.get("Message");
										} catch (NumberFormatException e) {
											e.printStackTrace();
										} catch (Exception e) {
											e.printStackTrace();
										}

										if (status == 0) {
											Message msg = new Message();
											msg.what = SETSUCCESS;
											handler.sendMessage(msg);
										} else {
											Message msg = new Message();
											msg.what = SETFAIL;
											handler.sendMessage(msg);
										}
									}
								}
							}
						}
					}.start();
				}

			}

		}
	}

	/**
	 * @param result
	 *            由服务器返回的XML数据
	 * @return 返回请求状态和信息
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> getResults(String result) throws Exception {
		// Parses the reply with dom4j and reads Status and Message from each Response child of the
		// root. For example, a root holding
		// <Response><Status>0</Status><Message>ok</Message></Response> gives {Status=0,
		// Message=ok}. With several Response elements the last one wins; a Response without Status
		// or Message throws to the caller.
		Map<String, String> count = new HashMap<String, String>();
		Document document = DocumentHelper.parseText(result);
		Element rootElm = document.getRootElement();
		List<Element> elements = rootElm.elements("Response");
		for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
			Element element = (Element) iterator.next();

			count.put("Status", element.element("Status").getTextTrim());
			count.put("Message", element.element("Message").getTextTrim());
		}
		return count;
	}

	// 处理后台线程返回的请求结果
	Handler handler = new Handler() {

		// Runs on the UI thread, because handler was created there, so it may touch the views and
		// start activities.
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case ERRORCODE:
				// A duration of 1 equals Toast.LENGTH_LONG.
				Toast.makeText(InterDkPwdSetActivity.this, "出现意外错误,请重新点击", 1)
						.show();
				mDialog.dismiss();
				break;
			case TIMEOUT:
				Toast.makeText(InterDkPwdSetActivity.this, "网络请求超时,请重新开始！", 1)
						.show();
				mDialog.dismiss();
				break;
			case SETSUCCESS:
				mDialog.dismiss();
				// Success forwards every order extra plus a setsuccess marker, then finishes so
				// that Back does not return to this screen.
				Intent it = new Intent(InterDkPwdSetActivity.this,
						InterPaySelectActivity.class);
				it.putExtra("acity", acity);
				it.putExtra("ecity", ecity);
				it.putExtra("kjpaymoney", aliPaymoney);
				it.putExtra("haspwd", hasPwd);
				it.putExtra("paycount", payCount);
				it.putExtra("paytype", payType);
				it.putExtra("orderno", orderNo);
				it.putExtra("paymoney", payMoney);
				it.putExtra("setsuccess", "setSuccess");
				mDialog.dismiss();
				startActivity(it);
				finish();
				break;
			case SETFAIL:
				Toast.makeText(InterDkPwdSetActivity.this, wrong, 1).show();
				mDialog.dismiss();
			}
		}
	};

	/**
	 * Clears both fields so the user types the pair again from the start.
	 */
	public void showAlertDialogForNoValue() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("    密码不能为空，请输入密码");

		dialog.setPositiveButton("输入密码", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				et_pwd.setText("");
				et_pwdcofm.setText("");
				et_pwd.setFocusable(true);
			}
		});

		dialog.create().show();
	}

	/**
	 * Clears only the confirmation field, leaving the first entry as typed.
	 */
	public void showAlertDialogFor() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("                 2次密码不一致");

		dialog.setPositiveButton("重新输入", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				et_pwdcofm.setText("");
				et_pwdcofm.setFocusable(true);
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dialog.create().show();
	}

	/**
	 * Asks before leaving without a password; confirming forwards the order extras without the
	 * setsuccess marker and finishes this screen.
	 */
	public void showAlertDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("您还没有完成设置，确认退出？");

		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent(InterDkPwdSetActivity.this,
						InterPaySelectActivity.class);
				it.putExtra("acity", acity);
				it.putExtra("ecity", ecity);
				it.putExtra("kjpaymoney", aliPaymoney);
				it.putExtra("haspwd", hasPwd);
				it.putExtra("paycount", payCount);
				it.putExtra("paytype", payType);
				it.putExtra("orderno", orderNo);
				it.putExtra("paymoney", payMoney);
				finish();
				startActivity(it);

			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dialog.create().show();
	}
}
