/*
 * Handles user login. Pressing the login button clears the stored persons, shows a progress dialog
 * and starts a worker thread that calls UserService.Login and parses the XML reply with XStream.
 * The thread reports back to handler with what codes 1 to 4. On the main thread, handler closes
 * the dialog and then either finishes with result 65297, shows the server's error in a popup, or
 * shows a timeout or network toast. On success, the returned name and sign are handed to each web
 * service singleton and saved in passwordFile before code 1 is sent.
 */
package com.weldelia.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.app.R;
import com.weldelia.app.db.PersonDBHelper;
import com.weldelia.app.serializable.WeldeLiaLoginResponse;
import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.util.ToastUtil;
import com.weldelia.app.webservice.FlightService;
import com.weldelia.app.webservice.OrderService;
import com.weldelia.app.webservice.PassagerService;
import com.weldelia.app.webservice.PayService;
import com.weldelia.app.webservice.PolicyService;
import com.weldelia.app.webservice.ReceiveAddressService;
import com.weldelia.app.webservice.UserService;
import com.thoughtworks.xstream.XStream;

import java.util.HashMap;

/**
 * 用户登录界面
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity implements View.OnClickListener {
	public static final String TAG = LoginActivity.class.getSimpleName();
	private Button btn_login;
	private EditText et_userName,et_passWord;
	private TextView findPasswrord,registerText;
	private String userName ,passWord,Result,errorMessage;
	private SharedPreferences sp;
	private TextView logintitle;
	private Dialog mDialog;
	/**
	 * isInterrupted is set when the progress bar is tapped. The thread then skips the success and
	 * failure branches, though timeout and exception messages are still sent.
	 */
	private boolean isInterrupted = false;
	private ProgressBar progressBar;

	/**
	 * what codes: 1 means success, 2 means the server rejected the login (errorMessage holds the
	 * reason), 3 means the reply contained "timeOut", and 4 means any throwable on the worker
	 * thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				mDialog.cancel();
				// 65297 is the result code returned to the activity that started this screen.
				setResult(65297);
				finish();
				break;
			case 2:
				final PopupWindow window = ToastUtil.makeLoginToast(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT);
				
				// The popup is placed at the top of the window, 80 pixels down, in the window that
				// holds logintitle.
				window.showAtLocation(logintitle, Gravity.TOP, 0, 80);
				// dismiss the popup after three seconds
				new Thread(){
					public void run() {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// The dismiss is posted back through handler so that the popup is touched
						// on the main thread.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								window.dismiss();
							}
						});
					}
				}.start();
				mDialog.dismiss();
				break;
			case 3 :
				Toast.makeText(getApplicationContext(), "由于网络原因网络请求超时,请重新请求！", Toast.LENGTH_SHORT).show();
				mDialog.dismiss();
				break;
			case 4:
				Toast.makeText(getApplicationContext(), "网络出现异常！", Toast.LENGTH_SHORT).show();
				mDialog.dismiss();
				break;
			default:
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_logining);
		((WeldeLiaApplication) getApplication()).addActivity(LoginActivity.this);
		btn_login = (Button) findViewById(R.id.login_btnlogin);
		et_userName = (EditText) findViewById(R.id.login_etusername);
		et_passWord = (EditText) findViewById(R.id.login_etpassword);
		logintitle = (TextView)findViewById(R.id.top_title);
		logintitle.setText("登录");
		et_passWord.setText("");
		et_passWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
		findPasswrord = (TextView)findViewById(R.id.findPassword);
		registerText = (TextView)findViewById(R.id.registerText);
		findPasswrord.setOnClickListener(this);
		registerText.setOnClickListener(this);
		btn_login.setOnClickListener(this);

		// 返回按钮
		this.findViewById(R.id.top_return).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LoginActivity.this.finish();
					}
				});
	}

	private void init() {
	}

	@Override
	public void onClick(View v) {
		if(v == btn_login){
			// Stored persons are deleted before each attempt, whether or not the login then
			// succeeds.
			PersonDBHelper.newInstance(this).deleteAllPerson();
			View layout = getLayoutInflater().inflate(R.layout.servicedialog, null);
			mDialog = new Dialog(this, R.style.smsDialog);
			mDialog.setContentView(layout);
			mDialog.show();
			// Reset so that a cancel from an earlier attempt doesn't silence this one.
			isInterrupted = false;
			progressBar = (ProgressBar)layout.findViewById(R.id.progressBar1);
			progressBar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isInterrupted = true;
					mDialog.dismiss();
					
				}
			});
			// Field text is read on the main thread before the worker starts.
			userName = et_userName.getText().toString();
			passWord = et_passWord.getText().toString();
			new Thread(){
				@Override
				public void run() {
					try{
						XStream xstream = new XStream();
						// After setupDefaultSecurity, only the two allowed classes can be built
						// from the XML, and the aliases map the WeldeLiaResponse and Response
						// elements onto them.
						XStream.setupDefaultSecurity(xstream);
						xstream.allowTypes(new Class[]{WeldeLiaLoginResponse.class, WeldeLiaLoginResponse.Response.class});
						xstream.alias("WeldeLiaResponse", WeldeLiaLoginResponse.class);
						xstream.alias("Response", WeldeLiaLoginResponse.Response.class);
						Result = UserService.getInstance().Login(userName, passWord);
						// The reply is parsed before the timeout check, so a reply that isn't
						// valid XML ends in the catch and sends code 4.
						WeldeLiaLoginResponse loginResponse = (WeldeLiaLoginResponse) xstream.fromXML(Result);
						if(Result.contains("timeOut")){
							Message msg = new Message();
							msg.what = 3 ;
							handler.sendMessage(msg);
						}else{
							if(!isInterrupted){
								// A status of "0" means success; any other status goes to the
								// failure branch.
								if(loginResponse.getRespons().getStatus().equals("0")){
									String Username = loginResponse.getRespons().getUsername();
									String Pwd = loginResponse.getRespons().getPassword();
									sp = getSharedPreferences("passwordFile", MODE_PRIVATE);
									// A fresh map replaces any earlier login parameters, and each
									// service's getInstance receives that same map.
									UserService.getInstance().loginParam = new HashMap<String, String>();
									UserService.getInstance().loginParam.put("UserName", Username);
									UserService.getInstance().loginParam.put("Sign", Pwd);
									OrderService.getInstance(UserService.getInstance().loginParam);
									FlightService.getInstance(UserService.getInstance().loginParam);
									PassagerService.getInstance(UserService.getInstance().loginParam);
									PayService.getInstance(UserService.getInstance().loginParam);
									PassagerService.getInstance(UserService.getInstance().loginParam);
									PolicyService.getInstance(UserService.getInstance().loginParam);
									ReceiveAddressService.getInstance(UserService.getInstance().loginParam);
									// The same values are stored under "name" and "pass" in
									// passwordFile, the name also under "netName", which the
									// international screens read. commit writes synchronously on
									// this worker thread.
									sp.edit()
											.putString("name", Username).putString("netName", Username)
											.putString("pass", Pwd).commit();
									Message msg = new Message();
									msg.what = 1 ;
									handler.sendMessage(msg);
								}else{
									Message msg = new Message();
									msg.what = 2;
									// errorMessage is set before the message is sent, so the
									// handler reads the current reason.
									errorMessage = loginResponse.getRespons().getMessage();
									handler.sendMessage(msg);
								}
							}
						}
					}catch(Throwable e){
						// Any Throwable, including a parse failure or a null in the reply chain,
						// is reported as a network error.
						Message msg = new Message();
						msg.what = 4;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}else if(v == findPasswrord){
			Intent intent = new Intent(this, FindPasswordActivity.class);
			startActivity(intent);
		}else if(v == registerText){
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
		}
	}

}
