/*
 * Shows the personal-center tab: login state, contact phone and email, passenger and address
 * counts, and links to the company, payment, password and list screens. Login state comes from
 * whether the stored credentials file exists; when it does, login fills the header and
 * getUserInfoRun fetches customer info on a worker thread, maps it with XStream into fields, and
 * posts message 2 so the handler refreshes the labels. The logout dialog's confirm button deletes
 * that file, loads the credentials from tempPasswordFile into UserService.loginParam, hands that
 * map to the other services, clears the local person tables and resets the view. A receiver
 * registered in init and unregistered in onDestroy copies a broadcast address count into Static.
 */
package com.weldelia.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.app.R;
import com.weldelia.app.db.PersonDBHelper;
import com.weldelia.app.international.db.GuojiPersonDBHelper;
import com.weldelia.app.intrfce.OnTabActivityResultListener;
import com.weldelia.app.serializable.WeldeLiaCustInfoResponse;
import com.weldelia.app.util.Static;
import com.weldelia.app.util.WeldeLiaApplication;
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

import java.io.File;
import java.util.Collection;
import java.util.HashMap;

/**
 * @Title: 个人中心
 */
@SuppressLint({ "HandlerLeak", "SdCardPath" })
public class PersonalCenterActivity extends Activity implements OnClickListener,OnTabActivityResultListener{
	private static final String TAG = PersonalCenterActivity.class
			.getSimpleName();
	private LinearLayout nameLayout;// (已登录用户名的布局)
	private ImageView horizontalImg;
	private TextView tv_loginedname;// (已登录用户名)
	private LinearLayout leftLayout;
	private LinearLayout rightLayout;
	private TextView tv_passengernum;// (乘机用户个数)
	private TextView tv_receiveaddressnum;
	private LinearLayout contactLayout;
	private LinearLayout emailLayout; // (邮箱布局)
	private TextView contact_phone; // (联系人电话)
	private TextView contact_email; // (联系人电邮)

	private Button companyInfoBtn; // (公司信息)

	private Button payInfoBtn; // (支付信息)
	private Button nowLoginBtn; // (立马登录)
	private LinearLayout bottomLayout;// (底部的布局)
	private LinearLayout updatePassLayout;// (修改密码的布局)
	public static final String PERSONALCENTER = "personCenter";
	// Its existence alone decides the logged-in state in login; its contents are read through
	// getSharedPreferences under the same name.
	File file = new File(WeldeLiaApplication.dataDir + "/shared_prefs/passwordFile.xml");

	// Gates the company and payment buttons: while false they open LoginActivity instead of the
	// detail screens.
	private boolean isLogined;
	private String fromWhere;
	private String logType;
	private String netUsername;

	private String Result;
	private String showinfo;
	private String Person;// (联系人)
	private String Mobile;// (联系人电话)
	private String Email;// (电邮)
	private String CompName;// (公司名称)
	private String CompAddr;// (地址)
	private String CompZip;// (邮编)
	private String CompPhone;// (客户电话)
	private String CompFax;// (传真)
	// Start empty so the payment screen receives empty strings rather than null before any info
	// has loaded.
	private String Alipay = "";// (支付宝)
	private String Billpay = "";// (网银)
	private String Tenpay = "";// (财付通)
	private String OnlineContact;// (是否是在线联系人)
	// Shown as-is in the count labels; they hold 0 until the info call replaces them.
	private String passengernum = "0";
	private String receiveaddressnum = "0";

	// 弹框
	private Button backBtn;
	private Button btn2;
	private Button btn3;
	private Dialog dialog;
	private AddressNumcast addresscast;
	
	// Codes: 1 for a reply containing ErrorCode, 3 for a timeout reply, and 2 or 4 to refresh the
	// labels from the fields the worker thread filled.
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(getApplicationContext(), "未查到此账户相应的数据！", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				updateUI();
				break;

			case 3:
				Toast.makeText(getApplicationContext(), "网络异常！", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				updateUI();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfomation);
		fromWhere = getIntent().getStringExtra("fromWhere");
		
		//弹框控件
		View view = View.inflate(this, R.layout.menu2, null);
		// The logout confirmation dialog is built once and reused: btn2 only cancels it, btn3
		// performs the logout, and backBtn shows it.
		dialog = new Dialog(this, R.style.dialog);
		btn2 = (Button) view.findViewById(R.id.btn2);
		btn3 = (Button) view.findViewById(R.id.btn3);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		dialog.setContentView(view);
		
		init();
	}

	private void init() {
		nowLoginBtn = (Button) findViewById(R.id.nowLoginBtn);
		backBtn = (Button) findViewById(R.id.backBtn);
		nowLoginBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		
		contactLayout = (LinearLayout) findViewById(R.id.contactLayout);

		emailLayout = (LinearLayout) findViewById(R.id.emailLayout);
		companyInfoBtn = (Button) findViewById(R.id.companyInfoBtn);
		payInfoBtn = (Button) findViewById(R.id.payInfoBtn);
		contact_phone = (TextView) findViewById(R.id.contact_phone);
		contact_email = (TextView) findViewById(R.id.contact_email);
		
		emailLayout.setOnClickListener(this);
		companyInfoBtn.setOnClickListener(this);
		payInfoBtn.setOnClickListener(this);

		horizontalImg = (ImageView) findViewById(R.id.horizontalImg);
		horizontalImg.setOnClickListener(this);
		nameLayout = (LinearLayout) findViewById(R.id.nameLayout);
		tv_loginedname = (TextView) findViewById(R.id.tv_loginedname);
		leftLayout = (LinearLayout) findViewById(R.id.leftLayout);
		tv_passengernum = (TextView) findViewById(R.id.tv_passengernum);
		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
		tv_receiveaddressnum = (TextView) findViewById(R.id.tv_receiveaddressnum);
		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		updatePassLayout = (LinearLayout) findViewById(R.id.updatePassLayout);

		leftLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
		updatePassLayout.setOnClickListener(this);
		bottomLayout.setOnClickListener(this);
		// Runs once at startup; when the credentials file is missing, the screen keeps its initial
		// layout.
		login();
		// Paired with the unregisterReceiver call in onDestroy, so the registration lasts for the
		// whole life of the activity.
		addresscast = new AddressNumcast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("actionaddress");
		registerReceiver(addresscast, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(addresscast);
	}
	
    // Switches the view to logged-in and starts the info fetch; when the file is missing it
    // changes nothing. Called from init and again from onTabActivityResult.
    private void login() {
		isLogined = file.exists();// 判断本地是否存有登陆信息
		if (isLogined) {
			SharedPreferences settings = getSharedPreferences("passwordFile",0);
			String name = settings.getString("name", "name");
			nowLoginBtn.setVisibility(View.INVISIBLE);
			nameLayout.setVisibility(View.VISIBLE);
			tv_loginedname.setText(name);
			bottomLayout.setVisibility(View.VISIBLE);
			updatePassLayout.setVisibility(View.VISIBLE);
			horizontalImg.setVisibility(View.VISIBLE);
			backBtn.setVisibility(View.VISIBLE);
			
			getUserInfoRun(false);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == updatePassLayout) {
			Intent c_intent = new Intent(this, ChangePasswordActivity.class);
			startActivity(c_intent);
		} else if (v == emailLayout) {
			Intent e_intent = new Intent(this, MyComInfoActivity.class);
			startActivity(e_intent);
		} else if (v == companyInfoBtn) {
			// Logged in: the values last loaded by getUserInfoRun are passed along; before that
			// load finishes they are still null.
			if (isLogined) {
				Intent co_intent = new Intent(this,MyComInfoActivity.class);
				co_intent.putExtra("compName", CompName);
				co_intent.putExtra("compPhone", CompPhone);
				co_intent.putExtra("Email", Email);
				co_intent.putExtra("compAddr", CompAddr);
				co_intent.putExtra("compFax", CompFax);
				co_intent.putExtra("person", Person);
				co_intent.putExtra("onlineContact", OnlineContact);
				startActivity(co_intent);
			} else {
				Intent intent = new Intent(this,LoginActivity.class);
				// Launched through the hosting parent activity, so the result is delivered to that
				// activity rather than to this one.
				getParent().startActivityForResult(intent, 0);
			}
		} else if (v == payInfoBtn) {
			if (isLogined) {
				Intent p_intent = new Intent(this,MyPayInfoActivity.class);
				p_intent.putExtra("aliPay", Alipay);
				p_intent.putExtra("tenPay", Tenpay);
				p_intent.putExtra("billPay", Billpay);
				// No field holds this payment kind, so it is always sent as an empty string.
				p_intent.putExtra("jinPay", "");
				startActivity(p_intent);
			} else {
				Intent intent = new Intent(this,LoginActivity.class);
				getParent().startActivityForResult(intent, 0);
			}
		} else if (v == nowLoginBtn) {
			Intent intent = new Intent(this, LoginActivity.class);
			getParent().startActivityForResult(intent, 0);
			isdown = true;
		} else if (v == leftLayout) {
			Intent intent = new Intent(this, PassengerActivity.class);
			startActivity(intent);
		} else if (v == rightLayout) {
			Intent intent = new Intent(this, ReceiveAddressActivity.class);
			startActivity(intent);
		} else if(v==btn2){
			dialog.cancel();
		}else if(v==btn3){
			// Deleting this file is what makes later exists checks report the user as logged out.
			File file = new File(getApplicationInfo().dataDir + "/shared_prefs/passwordFile.xml");
			if(file.exists()){
				file.delete();
				// Clears the phone that getUserInfoRun saved after a successful fetch.
				SharedPreferences sp = getSharedPreferences("TelephoneNumber", 0);
				sp.edit().putString("phones", "").commit();
				
				// Credentials kept apart from passwordFile; when they are missing, null name and
				// sign are placed into loginParam.
				SharedPreferences tempSp = getSharedPreferences("tempPasswordFile", 0);
				String name = tempSp.getString("name", null);
				String pass = tempSp.getString("pass", null);

				UserService.getInstance().loginParam = new HashMap<String, String>();
				UserService.getInstance().loginParam.put("UserName", name);
				UserService.getInstance().loginParam.put("Sign", pass);

				// Hands the rebuilt map to each service's getInstance; this block runs only when
				// the credentials file existed.
				OrderService.getInstance(UserService.getInstance().loginParam);
				FlightService.getInstance(UserService.getInstance().loginParam);
				PassagerService.getInstance(UserService.getInstance().loginParam);
				PayService.getInstance(UserService.getInstance().loginParam);
				PassagerService.getInstance(UserService.getInstance().loginParam);
				PolicyService.getInstance(UserService.getInstance().loginParam);
				ReceiveAddressService.getInstance(UserService.getInstance().loginParam);
			}
			// The local passenger tables are cleared whether or not the file existed.
			PersonDBHelper.newInstance(this).deleteAllPerson();
			GuojiPersonDBHelper.newInstance(this).deleteAllPerson();
			updateUILogout();
			isLogined = false;
			dialog.cancel();
		}else if(v==backBtn){
			dialog.show();
		}
	}

	public static boolean isdown = true;

	// Timeout replies post 3, ErrorCode replies post 1, and anything else is parsed. Any
	// exception, including a null reply or a failed parse, ends the thread with nothing posted.
	public void getUserInfoRun(final boolean getAddressCount) {
		showinfo = "1";
			new Thread() {
				public void run() {
					try {
						Result = UserService.getInstance().GetCustInfo(showinfo);
				        
						Log.d(TAG, Result.toString());
						
						if (Result.equals("timeout")) {
							Message msg = new Message();
							msg.what = 3;
							handler.sendMessage(msg);
						} else if (Result.contains("ErrorCode")) {
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							XStream xstream = new XStream();
							xstream.addPermission(NoTypePermission.NONE);
							xstream.addPermission(NullPermission.NULL);
							xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
							xstream.allowTypes(new Class[] { String.class });
							xstream.allowTypeHierarchy(Collection.class);
							xstream.allowTypesByWildcard(new String[] { "com.weldelia.app.serializable.**" });
							// Aliases let the bare element names map to the response class and its
							// nested CustInfos class.
							xstream.alias("WeldeLiaCustInfoResponse",WeldeLiaCustInfoResponse.class);
							xstream.alias("CustInfos",WeldeLiaCustInfoResponse.CustInfos.class);

							// 解析
							WeldeLiaCustInfoResponse JITCustInfoResponse = null;
							try {
								// A failed parse leaves the response null, so the first field read
								// below throws into the outer catch; an empty Response list fails
								// the same way at get(0).
								JITCustInfoResponse = (WeldeLiaCustInfoResponse) xstream.fromXML(Result);
								Static.jitcustinforesponse = JITCustInfoResponse;
							} catch (Exception ex) {
								ex.getMessage();
							}
							Person = JITCustInfoResponse.Response.get(0).Person;
							Mobile = JITCustInfoResponse.Response.get(0).Mobile;
							Email = JITCustInfoResponse.Response.get(0).Email;
							CompName = JITCustInfoResponse.Response.get(0).CompName;
							CompAddr = JITCustInfoResponse.Response.get(0).CompAddr;
							CompZip = JITCustInfoResponse.Response.get(0).CompZip;
							CompPhone = JITCustInfoResponse.Response.get(0).CompPhone;
							CompFax = JITCustInfoResponse.Response.get(0).CompFax;

							Alipay = JITCustInfoResponse.Response.get(0).Alipay;
							Billpay = JITCustInfoResponse.Response.get(0).Billpay;
							Tenpay = JITCustInfoResponse.Response.get(0).Tenpay;
							OnlineContact = JITCustInfoResponse.Response.get(0).OnlineContact;
							// The passenger count is also copied to Static so that other screens
							// can read it.
							passengernum = JITCustInfoResponse.Response.get(0).PassagerCount;
							Static.passengerNum = passengernum;
							receiveaddressnum = JITCustInfoResponse.Response.get(0).UserSentAddressCount;
							
							// Posted before the phone is saved; the handler reads these fields on
							// the UI thread.
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
							SharedPreferences sp = getSharedPreferences("TelephoneNumber", 0);
							sp.edit().putString("phones", Mobile).commit();

						}

					} catch (Exception e) {

					}
				}
			}.start();
	}

	public void updateUI() {
		contact_phone.setText(Mobile);
		contact_email.setText(Email);

		tv_passengernum.setText(passengernum);
		tv_receiveaddressnum.setText(receiveaddressnum);
	}

	// Hides the name, password and back rows and clears the labels; bottomLayout and horizontalImg
	// keep the visibility that login gave them.
	public void updateUILogout() {
		
		nowLoginBtn.setVisibility(View.VISIBLE);
		nameLayout.setVisibility(View.GONE);
		updatePassLayout.setVisibility(View.GONE);
		backBtn.setVisibility(View.GONE);

		contact_phone.setText("");
		contact_email.setText("");

		tv_passengernum.setText("");
		tv_receiveaddressnum.setText("");
	}

	public class AddressNumcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing num extra gives 0, which is stored as the string 0.
			int a = intent.getIntExtra("num", 0);
			Static.passagerNum = a+"";
		}
		
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
          // Only the login launched with request code 0 and returning 65297 re-runs login, which
          // checks the file again and refetches the info.
          if (requestCode == 0 && resultCode == 65297) {
            login();
          }
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false on every path, so this activity never consumes a key and leaves it to
		// other handlers.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isLogined) {
				return false;
			}
		}
		return false;
	}
}
