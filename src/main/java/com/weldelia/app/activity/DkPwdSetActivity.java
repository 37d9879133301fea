/*
 * Collects a new password twice, checks that both entries are filled and equal, then sends it
 * through PayService.setDkPwd on a background thread and reacts to the reply on the UI thread. The
 * order, amount and city extras from the launching intent are kept in fields and forwarded
 * unchanged to PaySelectActivity, either on success or when the user confirms leaving. The worker
 * thread and the handler share result, wrong and isInterrupted. The thread fills them and posts
 * one of four message codes, and the handler turns that code into a toast or a screen change,
 * closing the progress dialog that onClick opened.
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

public class DkPwdSetActivity extends Activity implements View.OnClickListener {
	private static final String TAG = DkPwdSetActivity.class.getSimpleName();
	
	private TextView stitle;
	private Button   btreturn;
	private Button   btok;
	private EditText et_pwd;
	private EditText et_pwdcofm;
	private TextView tvPayCount;
	/**
	 * Raw reply text from PayService, written by the worker thread and classified there before any
	 * message is posted.
	 */
	private String result;
	/**
	 * Message text from the last parsed reply, shown by the SETFAIL toast; it keeps its earlier
	 * value when parsing fails before it is assigned.
	 */
	private String wrong;
	private String acity;
	private String ecity;
	private String payCount;
	private String hasPwd;
	private String aliPaymoney;
	
	private String orderNo;
	private String payMoney;
	private String payType;
	
	private ProgressBar progressBar;
	/**
	 * Set when the user taps the spinner to cancel; the worker still finishes its request but then
	 * posts nothing, so a late reply cannot change screens.
	 */
	private boolean isInterrupted = false;
	/**
	 * Progress dialog created fresh on each valid submit; every handler branch dismisses it, so
	 * messages are expected only after onClick has shown it.
	 */
	private Dialog mDialog;
	
	/**
	 * Message codes passed from the worker thread to handler; any other code falls to the default
	 * branch and is ignored.
	 */
	private final int ERRORCODE = 1;
	private final int TIMEOUT = 2;
	private final int SETSUCCESS = 3;
	private final int SETFAIL = 4;
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread even though the messages come from the worker.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
				case ERRORCODE:
					Toast.makeText(DkPwdSetActivity.this, "出现意外错误,请重新点击", Toast.LENGTH_LONG).show();
					mDialog.dismiss();
					break;
					
				// Returns to PaySelectActivity with the same extras it was launched with plus
				// setsuccess, and finishes so that Back does not reopen this form.
				case SETSUCCESS:
					mDialog.dismiss();
					Intent it = new Intent(DkPwdSetActivity.this,PaySelectActivity.class);
					it.putExtra("acity", acity);
					it.putExtra("ecity", ecity);
					it.putExtra("kjpaymoney",aliPaymoney);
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
					Toast.makeText(DkPwdSetActivity.this, wrong,Toast.LENGTH_LONG).show();
					mDialog.dismiss();
					break;
					
				case TIMEOUT:
					Toast.makeText(DkPwdSetActivity.this, "网络请求超时,请重新开始！", Toast.LENGTH_LONG).show();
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
		// Extras are read before findview runs, so payCount is already available when findview
		// puts it on screen.
		Intent intent = getIntent();
		acity=intent.getStringExtra("acity");
		ecity=intent.getStringExtra("ecity");
		payCount=intent.getStringExtra("paycount");
		orderNo=intent.getStringExtra("orderno");
		payMoney=intent.getStringExtra("paymoney");
		hasPwd= intent.getStringExtra("haspwd");
		aliPaymoney=intent.getStringExtra("kjpaymoney");
		setContentView(R.layout.activity_dk_pwd_set);
		findview();
	}

	public void findview() {
		tvPayCount=(TextView) findViewById(R.id.pwd_paycount);
		stitle = (TextView) findViewById(R.id.top_title);
		btreturn = (Button) findViewById(R.id.top_return);
		btreturn.setOnClickListener(this);
		et_pwd=(EditText) findViewById(R.id.pwset_ed1);
		et_pwdcofm=(EditText) findViewById(R.id.pwset_ed2);
		tvPayCount.setText(payCount);
		stitle.setText("代扣密码设置");
		btok=(Button) findViewById(R.id.pwset_btok);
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
		// The return button offers the leave prompt only when hasPwd is not "0"; with "0" the tap
		// does nothing.
		if (v == btreturn) {
			if(!"0".equals(hasPwd)){
				showAlertDialog();
			}
		}
		if(v==btok){
			final String pwd =et_pwd.getText().toString();
			final String pwdcofm = et_pwdcofm.getText().toString();
				// Emptiness is checked before equality, so two empty entries get the empty-field
				// prompt instead of passing as a match.
				if(pwd.equals("")||pwdcofm.equals("")){
				showAlertDialogForNoValue();
			
			}else if(!pwd.equals(pwdcofm)){
				showAlertDialogFor();
				
			}else{
				View layout = getLayoutInflater().inflate(R.layout.servicedialog, null);
				
				mDialog= new Dialog(DkPwdSetActivity.this, R.style.smsDialog);
				mDialog.setContentView(layout);
				mDialog.show();
				// Reset on each submit, because a cancel from an earlier attempt would otherwise
				// silence this one.
				isInterrupted = false;
				progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);
				
				progressBar.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						isInterrupted = true;
						mDialog.dismiss();
					}
				});
				
				
				// The network call runs off the UI thread, and all UI work is routed back through
				// handler.
				new Thread() {						
					@Override
					public void run() {
						try {
							// Reads the saved name and pass from the passwordFile preferences. The
							// local pwd here shadows the typed entry, and pwdcofm is the value
							// sent as the new password.
							SharedPreferences settings = getSharedPreferences("passwordFile",0);
							String name = settings.getString("name", "aaa");
							String pwd = settings.getString("pass", "***");
							 result = PayService.getInstance().setDkPwd(name, pwd, pwdcofm);
						} catch (Exception e) {
							// Any failure in the request returns without posting a message, so the
							// progress dialog stays open until the user taps it.
							return;
						}
						if(!isInterrupted){
							// Replies are classified in this order: the literal timeOut, then any
							// text containing ErrorCode, and only then XML parsing.
							if (result.equals("timeOut")) {
								Message msg = new Message();
								msg.what = TIMEOUT;
								handler.sendMessage(msg);
							}else if(result.contains("ErrorCode")){
								Message msg = new Message();
								msg.what = ERRORCODE;
								handler.sendMessage(msg);
							}else{
								// Status starts at 9 so that an unparseable reply counts as a
								// failure. For example, with no Response element the map has no
								// Status, parseInt(null) throws NumberFormatException, and SETFAIL
								// is sent.
								int status = 9;
								try {
									Map<String, String> sc = getResults(result);
									status = Integer.parseInt(sc.get("Status"));
									wrong = sc.get("Message");
								} catch (NumberFormatException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Only a Status of exactly 0 counts as success; a Status of 1, or
								// the default 9, both post SETFAIL.
								if(status==0){
									Message msg = new Message();
									msg.what = SETSUCCESS;
									handler.sendMessage(msg);									
								}else{
									Message msg = new Message();
									msg.what = SETFAIL;
									handler.sendMessage(msg);	
								}
							}
						}
						
					}
				}.start();
				
			}
		


		}
	}
	// 返回结果转换 String-》Map
	@SuppressWarnings("unchecked")
	public Map<String, String> getResults(String result) throws Exception {
		// Parses the reply as XML and copies the trimmed Status and Message text of each Response
		// child of the root into the map. With several Response elements the last one wins, and
		// with none the map is empty. Malformed XML throws from parseText, and a Response missing
		// either child throws when getTextTrim is called on null; the caller catches both.
		String count = result;
		Map<String, String> ps = new HashMap<String, String>();
		Document doc;
		doc = DocumentHelper.parseText(count);
		Element Mondays = doc.getRootElement();
		List lstSaturday = Mondays.elements("Response");// 取得根节点下所有Response子节点
		Iterator Ite = lstSaturday.iterator();
		while (Ite.hasNext()) {
			Element eSaturday = (Element) Ite.next();
			ps.put("Status", eSaturday.element("Status").getTextTrim());
			ps.put("Message", eSaturday.element("Message").getTextTrim());
		}
		return ps;
	}
	//密码为空的提示框
	public void showAlertDialogForNoValue(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(DkPwdSetActivity.this);
		dialog.setMessage("    密码不能为空，请输入密码");
		dialog.setPositiveButton("输入密码", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clears both fields so the user starts over, then marks the first field
				// focusable.
				et_pwd.setText("");
				et_pwdcofm.setText("");
				et_pwd.setFocusable(true);
			}
		});
		dialog.create().show();
	}
	
	//两次密码不一致的提示框
	public void showAlertDialogFor(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(DkPwdSetActivity.this);
		dialog.setMessage("                 2次密码不一致");
		dialog.setPositiveButton("重新输入", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the confirmation field is cleared, and the first entry is kept so the user
				// can retype a matching value.
				et_pwdcofm.setText("");
				et_pwdcofm.setFocusable(true);
			}
		});
		dialog.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		dialog.create().show();
	}
	
	// 提示，是否退出程序
	public void showAlertDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				DkPwdSetActivity.this);
		dialog.setMessage("您还没有完成设置，确认退出？");
		dialog.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Builds the same extras as the success path but without setsuccess, so
						// PaySelectActivity can tell an abandoned setup from a completed one.
						Intent it = new Intent(DkPwdSetActivity.this,PaySelectActivity.class);
						it.putExtra("acity", acity);
						it.putExtra("ecity", ecity);
						it.putExtra("kjpaymoney",aliPaymoney);
						it.putExtra("haspwd", hasPwd);
						it.putExtra("paycount", payCount);
						it.putExtra("paytype", payType);
						it.putExtra("orderno", orderNo);
						it.putExtra("paymoney", payMoney);
						// finish only schedules the close, so startActivity on the next line still
						// runs.
						finish();
						startActivity(it);
					}
				});
		dialog.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
				}
		});
		dialog.create().show();
	}
}
