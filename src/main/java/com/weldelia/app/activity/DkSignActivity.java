/*
 * Shows a signing web page in a WebView and, when the top return button is tapped, calls
 * PayService.autoPayContract on a background thread with the saved account values, payCount and
 * payType. The worker posts a message code to handler, which runs on the UI thread and either
 * moves the flow forward or reports the problem. On success, hasPwd decides the next screen: with
 * "0" the flow returns to PaySelectActivity, otherwise it continues to DkPwdSetActivity to set a
 * password. The order, amount and city extras read in findview are carried along unchanged on
 * every route, with signsuccess or signfail added where the outcome matters.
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

import com.weldelia.app.R;
import com.weldelia.app.webservice.PayService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class DkSignActivity extends Activity implements View.OnClickListener {

	private static final String TAG = DkSignActivity.class.getSimpleName();
	private ProgressBar progressBar;
	private boolean isInterrupted = false;
	private Dialog mDialog;
	private TextView stilte;
	private WebView mWebView;
	private Button breturn;
	/**
	 * Page to show, read from the signurl extra and loaded once at the end of findview.
	 */
	private String signUrl;
	/**
	 * Read from the payacount extra but forwarded to the next screen under the key paycount.
	 */
	private String payCount;
	private String wrong;
	/**
	 * Reply text written by the worker thread and parsed there before a message is posted.
	 */
	private String result;
	
	private String orderNo;
	private String payMoney;
	private String payType;
	private String hasPwd;
	private String acity;
	private String ecity;
	private String aliPaymoney;
	
	/**
	 * Message codes sent from the worker to handler; unknown codes reach the default branch and
	 * are ignored.
	 */
	private final int ERRORCODE=1;
	private final int TIMEOUT=2;
	private final int SIGNSUCCESS=3;
	private final int SIGNFAIL=4;
	
	/**
	 * Created on the main thread with the activity, so every branch below runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
				case ERRORCODE:
					Toast.makeText(DkSignActivity.this, "出现意外错误,请重新点击", Toast.LENGTH_LONG).show();
					mDialog.dismiss();
					break;
					
				case SIGNSUCCESS:
					// "0" is the receiver of equals, so a null hasPwd takes the password-setting
					// branch instead of throwing.
					if("0".equals(hasPwd)){
						Intent it = new Intent(DkSignActivity.this,PaySelectActivity.class);
						it.putExtra("acity", acity);
						it.putExtra("ecity", ecity);
						it.putExtra("kjpaymoney",aliPaymoney);
						it.putExtra("haspwd", hasPwd);
						it.putExtra("paycount", payCount);
						it.putExtra("paytype", payType);
						it.putExtra("orderno", orderNo);
						it.putExtra("paymoney", payMoney);
						it.putExtra("signsuccess", "signSuccess");
						// finish only schedules the close, so the dismiss and the launch after it
						// still happen.
						finish();
						mDialog.dismiss();
						startActivity(it);
						break;
					}else{
						Intent in = new Intent(DkSignActivity.this,DkPwdSetActivity.class);
						in.putExtra("acity", acity);
						in.putExtra("ecity", ecity);
						in.putExtra("kjpaymoney",aliPaymoney);
						in.putExtra("haspwd", hasPwd);
						in.putExtra("paycount", payCount);
						in.putExtra("paytype", payType);
						in.putExtra("orderno", orderNo);
						in.putExtra("paymoney", payMoney);
						finish();
						mDialog.dismiss();
						startActivity(in);
						break;
					}
				
				case SIGNFAIL:
					// The progress dialog is not dismissed here; the confirm button of the prompt
					// dismisses it when the user chooses to leave.
					showAlertDialog();
					break;
					
				case TIMEOUT:
					Toast.makeText(DkSignActivity.this, "网络请求超时,请重新开始！", Toast.LENGTH_LONG).show();
					mDialog.dismiss();		
					break;
					
				default:
					break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dk_sign);
		findview();
	}

	public void findview(){
		// All extras are read here, before the views are wired and the page is loaded.
		Intent inte = getIntent();
		signUrl = inte.getStringExtra("signurl");		
		payCount= inte.getStringExtra("payacount");
		payType= inte.getStringExtra("paytype");
		orderNo= inte.getStringExtra("orderno");
		payMoney= inte.getStringExtra("paymoney");
		hasPwd=inte.getStringExtra("haspwd");
		acity=inte.getStringExtra("acity");
		ecity=inte.getStringExtra("ecity");
		aliPaymoney=inte.getStringExtra("kjpaymoney");
		stilte = (TextView) findViewById(R.id.top_title);
		breturn = (Button) findViewById(R.id.top_return);
		mWebView = (WebView) findViewById(R.id.signwebView);
		// Links inside the page load in this same WebView rather than being handed to another app.
		mWebView.setWebViewClient(new WebViewClient() 
		{
			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String urll) 
	        {
	         view.loadUrl(urll);
	         return false;
	        }
	      });
		stilte.setText("代扣签约");
		breturn.setOnClickListener(this);
		mWebView.requestFocus();
	    mWebView.setOnKeyListener(new View.OnKeyListener()
	    {
	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event)
	        {
	            // Back first steps through the page history; once there is none, returning false
	            // lets the activity handle the key.
	            if (keyCode == KeyEvent.KEYCODE_BACK )
	            {
	                if ( mWebView.canGoBack() )
	                {
	                    mWebView.goBack();//返回上一页面
	                    return true;
	                }
	            }
	            return false;
	        }
	    });
	    
		WebSettings webSettings = mWebView.getSettings();
		// JavaScript is enabled because the page talks to Java through the jsObj bridge added
		// below.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		
		// The bridge is added before loadUrl so that the first page loaded can already see jsObj.
		mWebView.addJavascriptInterface(getHtmlObject(), "jsObj");
		mWebView.loadUrl(signUrl);
		
		
		
	}
	
	/**
	 * Builds the object that page scripts see as jsObj. The two HtmlcallJava methods return fixed
	 * text, the second with the given parameter appended. The two JavacallHtml methods call the
	 * page functions showFromHtml and showFromHtml2 and show a short toast.
	 */
	private Object getHtmlObject()
	{
		Object insertObj = new Object()
		{
			public String HtmlcallJava()
			{
				return "Html call Java";
			}
			
			public String HtmlcallJava2(final String param)
			{
				return "Html call Java : " + param;
			}
			
			public void JavacallHtml()
			{
				// Bridge calls arrive off the UI thread, so the script URL load and the toast are
				// posted with runOnUiThread.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						mWebView.loadUrl("javascript: showFromHtml()");
						Toast.makeText(DkSignActivity.this, "clickBtn", Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			public void JavacallHtml2()
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						mWebView.loadUrl("javascript: showFromHtml2('demo-writer blog')");
						Toast.makeText(DkSignActivity.this, "clickBtn2", Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
		
		return insertObj;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dk_sign, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// The return button is what submits the request. It opens a fresh progress dialog and
		// resets isInterrupted before starting the worker.
		if(v==breturn){
			
			View layout = getLayoutInflater().inflate(
					R.layout.servicedialog, null);

			mDialog = new Dialog(DkSignActivity.this, R.style.smsDialog);

			mDialog.setContentView(layout);
			mDialog.show();
			isInterrupted = false;
			progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);
			progressBar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancelling hides the dialog and stops any message from the request that is
					// still running.
					isInterrupted = true;
					mDialog.dismiss();

				}
			});
			
			new Thread() {
				@Override
				public void run() {
					// Reads the saved name and pass from the passwordFile preferences, with
					// defaults used when they are absent.
					SharedPreferences settings = getSharedPreferences("passwordFile", 0);
					String name = settings.getString("name","aaa");
					String pwd = settings.getString("pass", "***");			
					result = PayService.getInstance().autoPayContract(name,pwd,payCount,payType);												
				if(!isInterrupted){
					if (result.equals("timeOut")) {
						Message msg = new Message();
						msg.what = TIMEOUT;
						handler.sendMessage(msg);
					}
					// This check is not chained to the timeout check, so a timeOut reply also
					// falls through to parsing. parseText throws on that text, the catch posts
					// ERRORCODE, and two toasts follow.
					if(result.contains("ErrorCode")){
						Message msg = new Message();
						msg.what = ERRORCODE;
						handler.sendMessage(msg);
					}else {
					// 下面对结果进行处理判断是否签约成功				
					try {
							Map<String, String> sc = getResults(result);
							// Only a Status of 0 is success. A missing or non-numeric Status
							// throws into the catch below and is reported as ERRORCODE, not
							// SIGNFAIL.
							int status = Integer.parseInt(sc.get("Status"));							
					
							if (status == 0) {
								Message msg = new Message();
								msg.what = SIGNSUCCESS;
								handler.sendMessage(msg);								
							} else {
								// wrong is stored only on failure; the SIGNFAIL branch shows a
								// leave prompt and does not display it.
								wrong = sc.get("Message");
								Message msg = new Message();
								msg.what = SIGNFAIL;
								handler.sendMessage(msg);						
							}					
						} catch (Exception e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = ERRORCODE;
							handler.sendMessage(msg);
						}
					}
				}
		}																				
		}.start();
		}
	}
	
// 返回结果转换 String-》Map
		@SuppressWarnings("unchecked")
		public Map<String, String> getResults(String result) throws Exception{
			// Parses the XML reply and stores the trimmed Status and Message of each Response
			// child of the root; the last Response wins, and none gives an empty map. Parse
			// errors, or a Response lacking either child, throw to the caller's catch.
			String count=result;
			Map<String, String> ps = new HashMap<String, String>();
			Document doc;
			doc = DocumentHelper.parseText(count);		
			Element Mondays = doc.getRootElement();
			List lstSaturday = Mondays.elements("Response");// 取得根节点下所有Response子节点
			Iterator Itr1 = lstSaturday.iterator();
			while (Itr1.hasNext()) {
				Element eSaturday = (Element) Itr1.next();
				ps.put("Status", eSaturday.element("Status").getTextTrim()); 
				ps.put("Message", eSaturday.element("Message").getTextTrim());
			}
			return ps;						
		}
		
	//提示，是否退出程序
		public void showAlertDialog(){
			AlertDialog.Builder dialog = new AlertDialog.Builder(DkSignActivity.this);
			dialog.setMessage("您还没有完成签约，确认退出？");
			dialog.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming leave returns to PaySelectActivity with signfail added, then
					// closes this screen and the progress dialog.
					Intent it = new Intent(DkSignActivity.this,PaySelectActivity.class);
					it.putExtra("acity", acity);
					it.putExtra("ecity", ecity);
					it.putExtra("kjpaymoney",aliPaymoney);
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
			dialog.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {				
					
				}
			});
			dialog.create().show();
		}
}
