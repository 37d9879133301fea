/*
 * Registers a new account from a phone number, an SMS verification code and a password entered
 * twice. The code button checks the number and starts sendVerCodeRun; on SENDSUCCESS regHandler
 * replaces the button with a countdown label, which timeRun and timeHandler drive from 90 down to
 * zero. The register button runs verifyParam and then registRun, which shows a progress dialog
 * while a worker thread sends the request and reports the reply to regHandler. On success
 * regHandler signs the password with RequestSign, builds the login parameters, passes them to the
 * service singletons, saves them to preferences and opens the tab screen.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.app.R;
import com.weldelia.app.international.util.RequestSign;
import com.weldelia.app.serializable.WeldeLiaGlobalResponse;
import com.weldelia.app.util.ToastUtil;
import com.weldelia.app.webservice.FlightService;
import com.weldelia.app.webservice.OrderService;
import com.weldelia.app.webservice.PassagerService;
import com.weldelia.app.webservice.PayService;
import com.weldelia.app.webservice.PolicyService;
import com.weldelia.app.webservice.ReceiveAddressService;
import com.weldelia.app.webservice.UserService;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 注册 */

public class RegisterActivity extends Activity implements View.OnClickListener {

	private static final String TAG = RegisterActivity.class.getSimpleName();
	/**
	 * Message codes for regHandler: the first four come from the verification and register
	 * replies, and NONET from a "timeOut" register result.
	 */
	private static final int REGSUCCESS = 1;
	private static final int REGFAIL = 2;
	private static final int SENDSUCCESS = 3;
	private static final int SENDFAIL = 4;
	private static final int NONET = 5;
	/**
	 * Filled from the inputs by verifyParam, with phoneNo also set by the code button, and read
	 * later by the worker threads.
	 */
	private String pwd, codeNo, phoneNo,comPwd;
	private EditText phone, code, input_password, sure_etpassword;
	private Button btn_regist, btn_getVerCode, btn_return;
	/**
	 * Written by a worker thread just before it sends SENDFAIL or REGFAIL, then shown by
	 * regHandler as the toast text.
	 */
	private String registerFailMessage;
	/**
	 * Seconds left in the code countdown, reset to 90 before each code request and decremented by
	 * timeRun.
	 */
	private int time;
	private TextView timeText;
	private ProgressBar progressBar;
	private Dialog mDialog;
	private TextView register_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		register_title = (TextView) findViewById(R.id.top_title);
		register_title.setText("注册");
		init();
	}

	private void init() {
		btn_getVerCode = (Button) findViewById(R.id.getBtn);
		btn_getVerCode.setOnClickListener(this);

		btn_return = (Button) findViewById(R.id.top_return);
		btn_return.setOnClickListener(this);

		btn_regist = (Button) findViewById(R.id.btn_regist);
		btn_regist.setOnClickListener(this);

		phone = (EditText) findViewById(R.id.phone);
		code = (EditText) findViewById(R.id.code);
		input_password = (EditText) findViewById(R.id.input_password);
		sure_etpassword = (EditText) findViewById(R.id.sure_etpassword);
		timeText = (TextView) findViewById(R.id.timeText);
		
		// Matches the 90 iterations of timeRun's loop, so the label reaches zero when the loop
		// ends.
		time = 90;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.top_return:
			finish();
			break;

		// 获取短信验证码按钮
		case R.id.getBtn:
			// Read here as well as in verifyParam because sendVerCodeRun sends whatever phoneNo
			// holds when its thread runs.
			phoneNo = phone.getText().toString().trim();
			if (phoneNo == null || "".equals(phoneNo)) {
				Toast.makeText(this, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
				break;
			} else {
				if (!isMobile(phoneNo)) {
					Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_SHORT)
							.show();
					break;
				} else {
					time = 90;
					sendVerCodeRun();
				}
			}
			break;

		// 注册按钮
		case R.id.btn_regist:
			// verifyParam rereads all four inputs first, so registRun sends the values on screen
			// at the moment of the tap.
			if (verifyParam()) {
				registRun();
			}
			break;
		}

	}

	/* 获取验证码 */
	public void sendVerCodeRun() {
		new Thread() {
			@Override
			public void run() {
				String result = UserService.getInstance().SendVerificationCode(
						phoneNo);
				XStream xstream = new XStream();
				restrictTypes(xstream);
				xstream.alias("WeldeLiaResponse", WeldeLiaGlobalResponse.class);
				try {
					// result包含xml转换后的实体类
					WeldeLiaGlobalResponse sendMessage = (WeldeLiaGlobalResponse) xstream
							.fromXML(result);
					// Status "0" means the code was sent; otherwise the server's Message becomes
					// the toast text. A parse exception sends no message, so nothing is shown.
					if (sendMessage.Response.Status.equals("0")) {
						Message message = new Message();
						message.what = SENDSUCCESS;
						regHandler.sendMessage(message);
					} else {
						registerFailMessage = sendMessage.Response.Message;
						Message message = new Message();
						message.what = SENDFAIL;
						regHandler.sendMessage(message);
					}
				} catch (Exception e) {
					e.getMessage();
				}
			}
		}.start();
	}

	/* 注册 */
	public void registRun() {
		  // Name and password from the "tempPasswordFile" preferences, null when absent, are sent
		  // along with the registration.
		  SharedPreferences settings = getSharedPreferences("tempPasswordFile", 0);
		  String temUserName = settings.getString("name", null);
		  String temPwd = settings.getString("pass", null);
		  View layout = getLayoutInflater().inflate(R.layout.servicedialog, null );
		  mDialog = new Dialog(this, R.style.smsDialog);
		  mDialog.setContentView(layout);
		  mDialog.show();
		  progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);
		  // Tapping the spinner dismisses the dialog, but the request thread keeps running and its
		  // later message still reaches regHandler.
		  progressBar.setOnClickListener(new View.OnClickListener() {
		   @Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		  });
		new Thread() {
			@Override
			public void run() {
				String result = UserService.getInstance().AppRegister(phoneNo,
						pwd, codeNo, temUserName, temPwd);
				// After NONET is sent the reply is still parsed; if that parse throws, REGFAIL
				// with the text "注册失败" is sent as well.
				if (result.equals("timeOut")) {
					Message message = new Message();
					message.what = NONET;
					regHandler.sendMessage(message);
				}
				XStream xstream = new XStream();
				restrictTypes(xstream);
				xstream.alias("WeldeLiaResponse", WeldeLiaGlobalResponse.class);
				try {
					// result包含xml转换后的实体类
					WeldeLiaGlobalResponse regist = (WeldeLiaGlobalResponse) xstream
							.fromXML(result);
					if (regist.Response.Status.equals("0")) {
						Message message = new Message();
						message.what = REGSUCCESS;
						regHandler.sendMessage(message);
					} else {
						registerFailMessage = regist.Response.Message;
						Message message = new Message();
						message.what = REGFAIL;
						regHandler.sendMessage(message);
					}
				} catch (Exception e) {
					e.getMessage();
					registerFailMessage = "注册失败";
					regHandler.sendEmptyMessage(REGFAIL);
				}
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler regHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 注册成功，保存登录参数并直接进入主页面
			case REGSUCCESS:
				 mDialog.dismiss();
				 SharedPreferences sp = getSharedPreferences("passwordFile",
				          0);
				  
				 // A new map replaces any earlier loginParam and holds the phone number as
				 // UserName and the RequestSign signature of pwd as Sign.
				 UserService.getInstance().loginParam = new HashMap<String, String>();
				 String signPwd = RequestSign.secondSectorSign(pwd);
				  
				 UserService.getInstance().loginParam.put("UserName",
				     phoneNo);
				 UserService.getInstance().loginParam.put("Sign",
				     signPwd);
				 // 初始化所有服务对象
				 OrderService.getInstance(UserService.getInstance().loginParam);
				 // The same freshly built login map is passed to each service's getInstance before
				 // the tab screen opens.
				 FlightService.getInstance(UserService.getInstance().loginParam);
				 PassagerService.getInstance(UserService.getInstance().loginParam);
				 PayService.getInstance(UserService.getInstance().loginParam);	
				 PassagerService.getInstance(UserService.getInstance().loginParam);
				 
				 //政策接口Service
				 PolicyService.getInstance(UserService.getInstance().loginParam);
				 ReceiveAddressService.getInstance(UserService.getInstance().loginParam);
				  
				 // Stores the signed password, not the typed one, under the same "name" and "pass"
				 // keys that registRun reads from the temporary file; the name also under "netName",
				 // which the international screens read.
				 sp.edit().putString("name", phoneNo).putString("netName", phoneNo).putString("pass", signPwd)
				   .commit();				
				 // 跳转到主页面
				 Intent intent = new Intent(RegisterActivity.this,NavigateTabActivity.class);
				 // 传递标记为“个人中心”
				 intent.putExtra("fromWhere", "PERSONALCENTER");
				 startActivity(intent);
				 finish();
				break;
				
			// 注册失败
			case REGFAIL:
				mDialog.dismiss();
				ToastUtil.makeFailToast(RegisterActivity.this,
						registerFailMessage, 0).show();
				break;

			// 发送短信验证码成功
			case SENDSUCCESS:
				ToastUtil.makeFailToast(RegisterActivity.this,
						"验证码发送成功，30分钟内输入有效", 1).show();
				// The code button stays hidden behind the countdown label until timeHandler
				// restores it at zero, so no new request can start during the countdown.
				btn_getVerCode.setVisibility(View.GONE);
				timeText.setVisibility(View.VISIBLE);
				timeRun();
				break;
			// 发送短信验证码失败
			case SENDFAIL:
				ToastUtil.makeFailToast(RegisterActivity.this,
						registerFailMessage, 0).show();
				break;
			// 请求超时
			case NONET:
				mDialog.dismiss();
				Toast.makeText(RegisterActivity.this, "网络请求超时",
						Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	/* 校验手机号、验证码、密码等参数 */
	public boolean verifyParam() {
		// Checks run in this order: phone present, phone format, code present, password present,
		// passwords equal. Only the first failure shows a toast, and true is returned only when
		// all of them pass.
		boolean flag = false;
		phoneNo = phone.getText().toString().trim();
		codeNo = code.getText().toString().trim();
		pwd = input_password.getText().toString().trim();
		comPwd = sure_etpassword.getText().toString().trim();
		if (phoneNo == null || "".equals(phoneNo)) {
			ToastUtil.makeFailToast(RegisterActivity.this, "手机号码不能为空！", 0).show();
		} else {
			if (!isMobile(phoneNo)) {
				ToastUtil
						.makeFailToast(RegisterActivity.this, "请输入正确的手机号！", 0)
						.show();
			} else {
				if (codeNo == null || "".equals(codeNo)) {
					ToastUtil.makeFailToast(RegisterActivity.this, "验证码不能为空！", 0)
							.show();
				} else {
					if (pwd == null || "".equals(pwd)) {
						ToastUtil.makeFailToast(RegisterActivity.this, "密码不能为空！",
								0).show();
					} else if (!pwd.equals(comPwd)) {
						ToastUtil.makeFailToast(RegisterActivity.this, "两次输入的密码不一致！",
								0).show();
					} else {
						flag = true;
					}
				}
			}
		}
		return flag;
	}

	public boolean isMobile(String phone) {
		// Matches exactly 11 characters: a 1, then one character from the class [3,4,5,8], then
		// nine digits. For example, 13812345678 matches, while 12812345678 and 1381234567 do not.
		Pattern pattern = Pattern.compile("^[1][3,4,5,8][0-9]{9}$"); // 验证手机号
		Matcher m = pattern.matcher(phone);
		return m.matches();
	}

	/**
	 * NONE clears earlier permissions and must stay first. Only null, primitives, String,
	 * Collection subtypes and com.weldelia.app.serializable classes may be created; any other type
	 * makes fromXML throw into the catch.
	 */
	private static void restrictTypes(XStream xstream) {
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[] { String.class });
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypesByWildcard(new String[] { "com.weldelia.app.serializable.**" });
	}

	/**
	 * Created during field initialisation on the main thread, so the countdown ticks posted from
	 * timeRun's worker are handled there. When time is 0 it restores the button as "重新获取"; any
	 * other value shows the remaining seconds.
	 */
	Handler timeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (time == 0) {
					timeText.setVisibility(View.GONE);
					btn_getVerCode.setVisibility(View.VISIBLE);
					btn_getVerCode.setText("重新获取");
					btn_getVerCode.setEnabled(true);
				} else {
					timeText.setText(time + "秒");
				}
				break;
			}
		}
	};

	/* 验证码倒计时，每秒更新一次 */
	public void timeRun() {

		// Each call creates a new single-thread executor. Its loop sleeps one second, decrements
		// time and signals timeHandler, 90 times: the label reads 89秒 after the first second and
		// the button returns after the ninetieth. An interrupt ends the loop early.
		ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
		singleThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				int i = 0;
				while (i < 90) {
					try {
						Thread.sleep(1000);
						time--;
						timeHandler.sendEmptyMessage(0);
						i++;
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}

		});

	}

}
