/*
 * Loads the signing page from the "signurl" extra into a WebView with JavaScript and a jsObj
 * bridge enabled. Pressing the return button queries the signing result on a background thread
 * through InterPayService.queryAndBind, and Gson parses the JSON reply into an InterPayResponse.
 * The worker posts a code to handler on the UI thread. On success the user goes to
 * InterPaySelectActivity when haspwd is "0", otherwise to InterDkPwdSetActivity to set a password;
 * on failure a dialog asks whether to leave. The order extras read from the intent are passed on
 * unchanged on every route.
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weldelia.app.R;
import com.weldelia.app.international.serializable.InterPayResponse;
import com.weldelia.app.international.webservice.InterPayService;

/**
 * 
 * @ClassName: InterDkSignActivity
 * @Description: 国际机票代扣签约
 * 
 */
public class InterDkSignActivity extends Activity implements View.OnClickListener {

	private String signUrl;
	private TextView stilte;
	private Button breturn;
	private WebView mWebView;
	private ProgressBar progressBar;
	/**
	 * Set when the progress bar is tapped; the worker reads it once, before it sends the request.
	 */
	private boolean isInterrupted;
	private Dialog mDialog;
	private String result;
	/**
	 * Server Message saved by the worker when signing fails.
	 */
	private String wrong;
	private String hasPwd;
	/**
	 * Read under the key "payacount" but forwarded as "paycount", the key InterDkPwdSetActivity
	 * reads.
	 */
	private String payCount;
	private String payType;
	private String orderNo;
	private String payMoney;
	private String acity;
	private String ecity;
	private String aliPaymoney;

	private static final String TAG = InterDkSignActivity.class.getSimpleName();

	/** 请求错误 **/
	private final int ERRORCODE = 1;
	/** 请求超时 **/
	private final int TIMEOUT = 2;
	/** 签约成功 **/
	private final int SIGNSUCCESS = 3;
	/** 签约失败 **/
	private final int SIGNFAIL = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dk_sign);
		findview();
	}

	public void findview() {
		Intent inte = getIntent();
		signUrl = inte.getStringExtra("signurl");
		payCount = inte.getStringExtra("payacount");
		payType = inte.getStringExtra("paytype");
		orderNo = inte.getStringExtra("orderno");
		payMoney = inte.getStringExtra("paymoney");
		hasPwd = inte.getStringExtra("haspwd");
		acity = inte.getStringExtra("acity");
		ecity = inte.getStringExtra("ecity");
		aliPaymoney = inte.getStringExtra("kjpaymoney");

		stilte = (TextView) findViewById(R.id.top_title);

		breturn = (Button) findViewById(R.id.top_return);
		mWebView = (WebView) findViewById(R.id.signwebView);
		// Every link is loaded in this WebView itself instead of being passed to another app.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				view.loadUrl(url);
				return false;
			}

		});

		stilte.setText("代扣签约");
		breturn.setOnClickListener(this);

		mWebView.requestFocus();

		// 返回键在网页内后退
		mWebView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result;
				// Back steps through the page history while there is any; returning false hands
				// Back to the activity as usual.
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& mWebView.canGoBack()) {
					mWebView.goBack();
					result = true;
				} else {
					result = false;
				}
				return result;
			}
		});

		WebSettings webSettings = mWebView.getSettings();

		// JavaScript is needed for the page scripts and for the jsObj bridge added below.
		webSettings.setJavaScriptEnabled(true);

		webSettings.setDefaultTextEncodingName("utf-8");
		// Page scripts can reach the object from getHtmlObject under the name jsObj.
		mWebView.addJavascriptInterface(getHtmlObject(), "jsObj");
		mWebView.loadUrl(signUrl);

	}

	/**
	 * Page scripts call these methods through jsObj. The HtmlcallJava pair only returns strings.
	 * The JavacallHtml pair moves to the UI thread, because bridge calls arrive on a different
	 * thread and the WebView must be used from the UI thread, then calls a page function and shows
	 * a toast.
	 */
	private Object getHtmlObject() {
		Object insertObj = new Object() {
			public String HtmlcallJava() {
				return "Html call Java";
			}

			public String HtmlcallJava2(final String param) {
				return "Html call Java : " + param;
			}

			public void JavacallHtml() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl("javascript: showFromHtml()");
						Toast.makeText(InterDkSignActivity.this, "clickBtn",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			public void JavacallHtml2() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl("javascript: showFromHtml2('demo-user blog')");
						Toast.makeText(InterDkSignActivity.this, "clickBtn2",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
		return insertObj;
	}

	// 处理后台线程返回的请求结果
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case ERRORCODE:
				Toast.makeText(InterDkSignActivity.this, "出现意外错误,请重新点击", 1)
						.show();
				mDialog.dismiss();
				break;
			case TIMEOUT:
				Toast.makeText(InterDkSignActivity.this, "网络请求超时,请重新开始！", 1)
						.show();
				mDialog.dismiss();
				break;
			case SIGNSUCCESS:

				// A hasPwd of "0" skips password setup and returns to payment selection with a
				// signsuccess marker; any other value, including null, goes on to
				// InterDkPwdSetActivity.
				if ("0".equals(hasPwd)) {
					Intent it = new Intent(InterDkSignActivity.this,
							InterPaySelectActivity.class);
					it.putExtra("acity", acity);
					it.putExtra("ecity", ecity);
					it.putExtra("kjpaymoney", aliPaymoney);
					it.putExtra("haspwd", hasPwd);
					it.putExtra("paycount", payCount);
					it.putExtra("paytype", payType);
					it.putExtra("orderno", orderNo);
					it.putExtra("paymoney", payMoney);
					it.putExtra("signsuccess", "signSuccess");
					finish();
					mDialog.dismiss();
					startActivity(it);
				} else {

					Intent in = new Intent(InterDkSignActivity.this,
							InterDkPwdSetActivity.class);
					in.putExtra("acity", acity);
					in.putExtra("ecity", ecity);
					in.putExtra("kjpaymoney", aliPaymoney);
					in.putExtra("haspwd", hasPwd);
					in.putExtra("paycount", payCount);
					in.putExtra("paytype", payType);
					in.putExtra("orderno", orderNo);
					in.putExtra("paymoney", payMoney);
					finish();
					mDialog.dismiss();
					startActivity(in);

				}

				break;
			case SIGNFAIL:
				// The progress dialog stays open here; only the Confirm button in the dialog
				// dismisses it.
				showAlertDialog();
				break;
			}

		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dk_sign, menu);
		return true;
	}

	@Override
	public void onClick(View v) {

		// The return button starts the signing check rather than leaving, so every exit passes
		// through handler.
		if (v == breturn) {

			// 初始化进度条
			View layout = getLayoutInflater().inflate(R.layout.servicedialog,
					null);
			mDialog = new Dialog(InterDkSignActivity.this, R.style.smsDialog);
			mDialog.setContentView(layout);
			mDialog.show();

			// Reset on each tap so that an earlier cancel does not hide this check.
			isInterrupted = false;
			progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);
			progressBar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					isInterrupted = true;
					mDialog.dismiss();
				}
			});

			new Thread() {
				@Override
				public void run() {
					SharedPreferences preferences = getSharedPreferences(
							"passwordFile", MODE_PRIVATE);
					// Uses the "netName" key, with "aaa" as the value when it is absent.
					String name = preferences.getString("netName", "aaa");

					Log.d(TAG, "name=" + name + "//支付宝账户=" + payCount + "//支付方式="
							+ payType);
					// Checked only before the request, so a cancel tap after the request starts
					// does not stop its result from being posted.
					if (!isInterrupted) {
						result = InterPayService.getInstance().queryAndBind(
								payCount, payType, name);
						// Only a reply containing the text ResultCode is parsed as JSON; any other
						// reply posts ERRORCODE.
						if (result.contains("ResultCode")) {

							InterPayResponse response = new Gson().fromJson(
									result, InterPayResponse.class);
							// Success needs Code to equal "true", ignoring case, so "TRUE" also
							// counts.
							if (response.ResponseBody.Code
									.equalsIgnoreCase("true")) {
								Message msg = new Message();
								msg.what = SIGNSUCCESS;
								handler.sendMessage(msg);
							} else {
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

				}
			}.start();

		}

	}

	/**
	 * Confirming forwards the order extras with a signfail marker, closes the progress dialog left
	 * open by SIGNFAIL and finishes this screen; Cancel keeps the user on the signing page.
	 */
	public void showAlertDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("您还没有完成签约，确认退出？");

		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent(InterDkSignActivity.this,
						InterPaySelectActivity.class);
				it.putExtra("acity", acity);
				it.putExtra("ecity", ecity);
				it.putExtra("kjpaymoney", aliPaymoney);
				it.putExtra("haspwd", hasPwd);
				it.putExtra("paycount", payCount);
				it.putExtra("paytype", payType);
				it.putExtra("orderno", orderNo);
				it.putExtra("paymoney", payMoney);
				it.putExtra("signfail", "signFail");
				finish();
				mDialog.dismiss();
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
