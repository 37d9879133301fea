/*
 * Recovers a forgotten password by asking the server to send it to a phone number or email. The
 * first request sends only that contact with an empty account name. If the server answers status
 * "-2", the account field is revealed and needAccount is set, so every later press also sends the
 * account name. A worker thread calls UserService, parses the XML reply with XStream and posts a
 * result code to findPwdHandler. That handler runs on the main thread, closes the progress dialog
 * and shows the outcome.
 */
package com.weldelia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.app.R;
import com.weldelia.app.serializable.WeldeLiaGlobalResponse;
import com.weldelia.app.util.ToastUtil;
import com.weldelia.app.webservice.UserService;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

public class FindPasswordActivity extends Activity implements OnClickListener{

	private TextView findPassTitle;
	private Button btn_sendPwd;
	private Button btn_return;

	private EditText et_account;
	private EditText et_phoneMail;

	private LinearLayout ll_devideLine;
	private RelativeLayout rl_account;

	private Dialog mDialog;

	/**
	 * Starts false and is only ever set to true, by the NEEDACCOUNT case, so once the account
	 * field appears it stays in use for the rest of the activity's life.
	 */
	private boolean needAccount;
	/**
	 * Written by the worker thread before it sends FINDFAIL, so the handler shows the text for
	 * that same request.
	 */
	private String errorMessage;

	private ProgressBar progressBar;

	private static final int FINDSUCCESS = 0x01;
	private static final int NEEDACCOUNT = 0x02;
	private static final int FINDFAIL = 0x03;

	private Handler findPwdHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINDSUCCESS:
				mDialog.dismiss();
				Toast toast = ToastUtil.makeFailToast(getApplicationContext(), "密码已发送", Toast.LENGTH_SHORT);
				toast.show();
				// Closes the screen after a successful send.
				finish();
				break;
			case NEEDACCOUNT:
				needAccount = true;
				mDialog.dismiss();
				Toast toast2 = ToastUtil.makeFailToast(getApplicationContext(), "没有该账号", Toast.LENGTH_SHORT);
				toast2.show();
				rl_account.setVisibility(View.VISIBLE);
				ll_devideLine.setVisibility(View.VISIBLE);
				break;
			case FINDFAIL:
				mDialog.dismiss();
				Toast toast3 = ToastUtil.makeFailToast(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT);
				toast3.show();
				break;

			default:
				break;
			}
		}


	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password);
		findPassTitle = (TextView) findViewById(R.id.top_title);
		findPassTitle.setText("找回密码");

		ll_devideLine = (LinearLayout) findViewById(R.id.ll_devideline);
		rl_account = (RelativeLayout) findViewById(R.id.rl_account);

		et_account = (EditText) findViewById(R.id.tv_account);
		et_phoneMail = (EditText) findViewById(R.id.tv_phonemail);
		et_phoneMail.clearFocus();
		et_phoneMail.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Clears the hint on first focus so it does not sit beside typed text; the hint is
				// not restored when focus leaves.
				if(hasFocus)
					et_phoneMail.setHint("");
			}
		});


		btn_sendPwd = (Button) findViewById(R.id.password_change);
		btn_sendPwd.setOnClickListener(this);
		btn_return = (Button) findViewById(R.id.top_return);
		btn_return.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		String mobOrEma;
		String userName;
		switch (v.getId()) {
		case R.id.top_return:
			finish();
			break;
		case R.id.password_change:
			// Both inputs are trimmed, so input made only of spaces counts as empty.
			if(!needAccount){
				mobOrEma = et_phoneMail.getText().toString().trim();
				if(verifyParamFirst(mobOrEma))
					sendPwdFirst(mobOrEma);
			}
			else {
				mobOrEma = et_phoneMail.getText().toString().trim();
				userName = et_account.getText().toString().trim();
				if(verifyParamSecond(mobOrEma, userName))
					sendPwdSecond(mobOrEma, userName);
			}
			break;
		default:
			break;
		}
	}

	private boolean verifyParamFirst(String mobOrEma) {
		boolean flag = false;
		if(mobOrEma == null || "".equals(mobOrEma)){
			Toast toast = ToastUtil.makeFailToast(getApplicationContext(), "请输入手机号或邮箱", Toast.LENGTH_SHORT);
			toast.show();
		}
		else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Checks the contact first, so when both fields are empty only the contact prompt is shown.
	 */
	private boolean verifyParamSecond(String mobOrEma, String userName) {
		boolean flag = false;
		if(mobOrEma == null || "".equals(mobOrEma)){
			Toast toast = ToastUtil.makeFailToast(getApplicationContext(), "请输入手机号或邮箱", Toast.LENGTH_SHORT);
			toast.show();
		}
		else{
			if(userName == null || "".equals(userName)){
				Toast toast = ToastUtil.makeFailToast(getApplicationContext(), "请输入您的账户", Toast.LENGTH_SHORT);
				toast.show();
			}
			else{
				flag = true;
			}
		}
		return flag;
	}

	private void sendPwdFirst(String mobOrEma) {
		// An empty account name marks the first, contact-only attempt.
		sendPwdRun(mobOrEma, "");
	}

	private void sendPwdSecond(String mobOrEma, String userName) {
		sendPwdRun(mobOrEma, userName);
	}

	/**
	 * Each call creates a new dialog in mDialog, and the handler dismisses whichever dialog the
	 * field holds when the result arrives.
	 */
	private void sendPwdRun(final String mobOrEma, final String userName) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.servicedialog, null);
		mDialog = new Dialog(this, R.style.smsDialog);
		mDialog.setContentView(layout);
		mDialog.show();
		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);
		progressBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		new Thread(){
			public void run() {
				String Result = UserService.getInstance().FindPassWord(mobOrEma, userName);
				// 解析返回结果
				XStream xstream = new XStream();
				// Denies every type, then allows only null, primitives, String and classes under
				// com.weldelia.app.serializable. XML naming any other class cannot be instantiated.
				xstream.addPermission(NoTypePermission.NONE);
				xstream.addPermission(NullPermission.NULL);
				xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
				xstream.allowTypes(new Class[] { String.class });
				xstream.allowTypesByWildcard(new String[] { "com.weldelia.app.serializable.**" });
				// Maps the WeldeLiaResponse root element onto WeldeLiaGlobalResponse.
				xstream.alias("WeldeLiaResponse", WeldeLiaGlobalResponse.class);
				try {
					WeldeLiaGlobalResponse response = (WeldeLiaGlobalResponse) xstream.fromXML(Result);
					// A missing status or response throws inside the try, so it ends in the fixed
					// retry message under FINDFAIL.
					String Status = response.Response.Status;
					// "0" means the password was sent, "-2" means an account name is also
					// required, and any other status shows the server's own Message text.
					if(Status.equals("0")){
						Message message = new Message();
						message.what = FINDSUCCESS;
						findPwdHandler.sendMessage(message);
					}else if(Status.equals("-2")){
						Message message = new Message();
						message.what = NEEDACCOUNT;
						findPwdHandler.sendMessage(message);
					}else{
						errorMessage = response.Response.Message;
						Message message = new Message();
						message.what = FINDFAIL;
						findPwdHandler.sendMessage(message);
					}
				} catch (Exception e) {
					e.getMessage();
					// Replaces any earlier server message, so a parse or network failure always
					// shows this fixed retry text.
					errorMessage = "找回密码失败，请稍后重试";
					findPwdHandler.sendEmptyMessage(FINDFAIL);
				}
			};
		}.start();
	}

}
