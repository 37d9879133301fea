/*
 * Shows payment account details in four text views, first from string extras of the launching
 * intent. A second path fetches international payment info for the user name stored in the
 * passwordFile preferences. getInterPayInfoRun calls the web service on a new thread, parses the
 * XML reply with XStream into the gj fields and posts what 1 to the handler, which copies those
 * fields into the same views on the UI thread. A reply without ResponseBody posts what 2 and shows
 * an error toast instead. Both paths write the same views, so whichever runs last decides what is
 * shown.
 */
package com.weldelia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.app.R;
import com.weldelia.app.international.serializable.InterPayInfoResponse;
import com.weldelia.app.international.webservice.InterPersonService;
import com.thoughtworks.xstream.XStream;

public class MyPayInfoActivity extends Activity implements View.OnClickListener{
    private static final String TAG = MyPayInfoActivity.class.getSimpleName();
	
	private TextView tv_aliPay;
	private TextView tv_tenPay;
	private TextView tv_billPay;
	private TextView tv_jinPay;
	
	private String aliPay;
	private String tenPay;
	private String billPay;
	private String jinPay;
	
	
	private String aliPaygj;
	private String tenPaygj;
	private String billPaygj;
	private String jinPaygj;
	private String Result;
	private String netUsername;
	
	private TextView pay_title;
	private Button btn_return;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mypayinfo);
		
		pay_title = (TextView) findViewById(R.id.top_title);
		pay_title.setText("支付信息");
		
		btn_return = (Button) findViewById(R.id.top_return);
		btn_return.setOnClickListener(this);
		
		tv_aliPay = (TextView) findViewById(R.id.aliPay);
		tv_tenPay = (TextView) findViewById(R.id.tenPay);
		tv_billPay = (TextView) findViewById(R.id.billPay);
		tv_jinPay = (TextView) findViewById(R.id.jinPay);
		
		Intent intent = getIntent();
		aliPay = intent.getStringExtra("aliPay");
		tenPay = intent.getStringExtra("tenPay");
		billPay = intent.getStringExtra("billPay");
		jinPay = intent.getStringExtra("jinPay");
		
		// Mode 0 is MODE_PRIVATE, and netName falls back to an empty string when it is absent.
		SharedPreferences sharePre = getSharedPreferences("passwordFile", 0);
		netUsername = sharePre.getString("netName", "");	
		
		showInfo ();		
	}
	
	
	//获取国际机票支付信息
	private Handler handler = new Handler(){

		// The handler is created as a field on the UI thread, so messages sent from the worker
		// thread are handled there, where changing views is allowed.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1 :
					showInfogj ();
					break;
				case 2 :
					Toast.makeText(getApplicationContext(), "获取接口数据错误！", Toast.LENGTH_SHORT).show();
					break;
			}
		}
		
	};
	
	
	private void getInterPayInfoRun (){
		new Thread(){

			@Override
			public void run() {
				try {
					Result = InterPersonService.getInstance().getPayInfo(netUsername);
					Log.d(TAG, Result);
				} catch (Exception e) {
					// A failed service call ends the thread without sending any message, so the
					// screen keeps the intent values and no toast appears.
					return;
				}
				if(Result.contains("ResponseBody")){
					XStream xstream = new XStream();
					// Default security refuses types unless they are allowed. Only the response
					// class and its body class may be built from the reply, and the alias maps the
					// ResponseBody element to the nested class.
					XStream.setupDefaultSecurity(xstream);
					xstream.allowTypes(new Class[] { InterPayInfoResponse.class, InterPayInfoResponse.ResponseBody.class });
					xstream.alias("ResponseBody", InterPayInfoResponse.ResponseBody.class);
					try {
					     Log.d(TAG, "进入");
						InterPayInfoResponse interPayInfoResponse = (InterPayInfoResponse) xstream.fromXML(Result);
						Log.d(TAG, interPayInfoResponse.toString() + interPayInfoResponse);
						
						// These fields are written on the worker thread and read by showInfogj
						// only after the message below has been handled.
						aliPaygj = interPayInfoResponse.ResponseBody.ZFBAccount;
						Log.d("chulai", aliPaygj);
						billPaygj = interPayInfoResponse.ResponseBody.KQAccount;
						tenPaygj = interPayInfoResponse.ResponseBody.CFTAccount;
						
						Message msg = new Message();
	                    msg.what = 1;
						handler.sendMessage(msg);
						
					} catch (Exception e) {
						e.getMessage();
					}
				} else {
	                    Message msg = new Message();
	                    msg.what = 2;
	                    handler.sendMessage(msg);
				} 
			} 
		}.start();
	}
	
	
	private void showInfo (){
		tv_aliPay.setText(aliPay);
		tv_tenPay.setText(tenPay);
		tv_billPay.setText(billPay);
		tv_jinPay.setText(jinPay);
	}
	
	
    private void showInfogj (){
		
		tv_aliPay.setText(aliPaygj);
		tv_tenPay.setText(tenPaygj);
		tv_billPay.setText(billPaygj);
		tv_jinPay.setText(jinPaygj);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.top_return:
			finish();
			break;
		}
		
	}
}
