/*
 * Collects feedback text, email and phone and posts them form-encoded to the feedback_url string
 * resource. A tap on submit runs serverUrl on a new thread. serverUrl reports back through
 * runOnUiThread toasts or by sending messages to feedBackHandler. The handler closes the screen
 * after a successful submit and shows a failure toast otherwise. The return button just finishes.
 */
package com.weldelia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.app.R;
import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.webservice.UserService;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class OpinionToActivity extends Activity implements View.OnClickListener {
	private Button opinoin_return;
	private String userName;          //用户名
	/**获取EidtText中用户填写的信息*/
	private EditText et_opinion;            //正文内容
	private EditText et_email;              //邮箱
	private EditText et_phone;              //电话
	private String content; //正文
	private String email;
	private String phone;
	

	private TextView opinion_title;
	private Button opinion_btntj;
	private final static int FEEDBACKSUCCESS = 1;
	private final static int FEEDBACKFAIL = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		((WeldeLiaApplication) getApplication()).addActivity(this);
		findViewById();
		OnClickListen();
		opinion_title.setText("意见反馈");
	}

	private void findViewById() {
		et_opinion = (EditText) findViewById(R.id.opinion_etopinion);
		et_email = (EditText) findViewById(R.id.feedback_email);
		et_phone = (EditText) findViewById(R.id.opinion_etphone);
		
		opinoin_return = (Button) findViewById(R.id.top_return);
		opinion_btntj = (Button) findViewById(R.id.opinion_btntj);
		opinion_title = (TextView) findViewById(R.id.top_title);
	}

	private void OnClickListen() {
		opinoin_return.setOnClickListener(this);
		opinion_btntj.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (v == opinoin_return) {
			finish();
		}

		if (v == opinion_btntj) {
			// A device refuses network on the UI thread: the feedback goes out from a worker thread.
			new Thread() {
				@Override
				public void run() {
					try {
						serverUrl();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}.start();
		}
	}

	/** 提交意见反馈 */
	private void serverUrl() throws IOException {
		userName = UserService.getInstance().loginParam.get("UserName");
		// The body is prefixed with android and the app version, so with versionName 2.1 and the
		// text hi the content sent is android2.1hi.
		content = "android"+ WeldeLiaApplication.versionName + et_opinion.getText().toString();
		email = et_email.getText().toString();
		phone = et_phone.getText().toString();
		// Only a fully empty text box blocks sending. The check reads the box again rather than
		// content, which always carries the prefix, and whitespace-only text is still sent.
		if (et_opinion.getText().toString().equalsIgnoreCase("")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), "意见反馈为空,请填写!", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			// Each value is URL-encoded as UTF-8 and joined as user, content, email and phone
			// pairs. The byte array is built first so that Content-Length can give its exact byte
			// count.
			byte[] postDataBytes = ("user=" + URLEncoder.encode(userName, "utf-8") + "&" + "content="
					+ URLEncoder.encode(content, "utf-8") + "&" + "email="
					+ URLEncoder.encode(email, "utf-8") + "&" + "phone="
					+ URLEncoder.encode(phone, "utf-8"))
					.getBytes("UTF-8");
			URL urls = new URL(getString(R.string.feedback_url));
			HttpURLConnection conn = (HttpURLConnection) urls.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", "" + postDataBytes.length);
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(postDataBytes);
			// Any status other than 200 counts as a failure. An IOException on the way is only
			// printed by the caller, so the user sees no message.
			if (conn.getResponseCode() == 200) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "提交成功!", Toast.LENGTH_SHORT).show();
					}
				});
				
				// The 2000 ms wait on a separate thread lets the success toast show before the
				// handler finishes the activity.
				new Thread(){
					@Override
					public void run() {
						super.run();
						try {
							sleep(2000);
							Message message = new Message();
							message.what = FEEDBACKSUCCESS;
							feedBackHandler.sendMessage(message);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
				
			} else {
				Message message = new Message();
				message.what = FEEDBACKFAIL;
				feedBackHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Built as a field on the UI thread, so finish and the toast run there even though the
	 * messages come from worker threads.
	 */
	private Handler feedBackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case FEEDBACKSUCCESS:
					OpinionToActivity.this.finish();
					break;
				case FEEDBACKFAIL:
	
					Toast.makeText(getApplicationContext(), "提交失败，请稍后重试!", Toast.LENGTH_SHORT).show();
	
					break;
	
				default:
					break;
			}

		}

	};

}
