/*
 * Runs the change-password screen: three masked fields with clear icons, input checks on tap, then
 * a background thread that sends the change to UserService.ChangePwd using credentials read from
 * the "passwordFile" preferences. The XML reply is parsed with XStream; on success the stored
 * password is replaced and a fresh login parameter map is handed to each service's getInstance.
 * The worker never touches widgets directly except the dialog; it reports through handler codes 1
 * (success), 2 (server refusal) and 3 (timeout). The fields password, oldpassword, userName, sign,
 * errorMessage, alertDialog and isInterrupted are written on the UI thread or worker and read by
 * the other.
 */
package com.weldelia.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.app.R;
import com.weldelia.app.serializable.WeldeLiaModiPwdResponse;
import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.webservice.FlightService;
import com.weldelia.app.webservice.OrderService;
import com.weldelia.app.webservice.PassagerService;
import com.weldelia.app.webservice.PayService;
import com.weldelia.app.webservice.PolicyService;
import com.weldelia.app.webservice.ReceiveAddressService;
import com.weldelia.app.webservice.UserService;
import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.util.HashMap;

/**
 * Silences lint's HandlerLeak check, which targets the anonymous Handler subclass assigned to
 * handler below.
 */
@SuppressLint("HandlerLeak")
public class ChangePasswordActivity extends Activity implements
		android.view.View.OnClickListener {
	private static final String TAG = "ChangePasswordAcitivity";
	private Button password_return,  changepassword;
	private TextView password_title;
	private EditText tv_password, newpassword, newpasswordtwo;
	private ImageView btn_del, btn_delNew, btn_delComfirm;
	/**
	 * sign holds the stored current password sent as the credential, while oldpassword is what the
	 * user typed; errorMessage is filled by the worker just before it posts code 2.
	 */
	private String password, Result, oldpassword, sign, errorMessage, userName;
	private ProgressBar progressBar;
	private AlertDialog alertDialog;
	/**
	 * Set by tapping the progress bar; the worker checks it only for non-timeout replies, so a
	 * cancelled request still shows the timeout toast if it times out.
	 */
	private boolean isInterrupted = false;
	private String logType, name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_possword);
		((WeldeLiaApplication) getApplication()).addActivity(this);
		this.tv_password = (EditText) this.findViewById(R.id.password);
		this.password_title = (TextView) this.findViewById(R.id.top_title);
		this.newpassword = (EditText) this.findViewById(R.id.newpassword);
		this.newpasswordtwo = (EditText) this.findViewById(R.id.newpasswordtwo);
		this.password_return = (Button) this.findViewById(R.id.top_return);
		this.changepassword = (Button) this.findViewById(R.id.password_change);
		this.changepassword.setOnClickListener(this);
		this.btn_del = (ImageView) this.findViewById(R.id.btn_delete);
		this.btn_delNew = (ImageView) this.findViewById(R.id.btn_delete_new);
		this.btn_delComfirm = (ImageView) this
				.findViewById(R.id.btn_delete_copy);
		this.btn_del.setOnClickListener(this);
		this.btn_delNew.setOnClickListener(this);
		this.btn_delComfirm.setOnClickListener(this);
		this.password_title.setText("修改密码");

		// Masks all three fields; the text itself stays readable through getText().
		tv_password
				.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
		newpassword
				.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
		newpasswordtwo
				.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
		// Each watcher shows its clear icon only while the trimmed text is non-empty, so a field
		// holding just "  " keeps the icon hidden.
		tv_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (tv_password.getText().toString().trim().length() != 0) {
					btn_del.setVisibility(View.VISIBLE);
				} else {
					btn_del.setVisibility(View.GONE);
				}
			}
		});
		newpassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (newpassword.getText().toString().trim().length() != 0) {
					btn_delNew.setVisibility(View.VISIBLE);
				} else {
					btn_delNew.setVisibility(View.GONE);
				}
			}
		});
		newpasswordtwo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (newpasswordtwo.getText().toString().trim().length() != 0) {
					btn_delComfirm.setVisibility(View.VISIBLE);
				} else {
					btn_delComfirm.setVisibility(View.GONE);
				}
			}
		});
		// The title-bar return button only finishes the activity, with no check for a request
		// still in flight.
		password_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clearing to "" fires the matching afterTextChanged, which hides that clear icon again.
		case R.id.btn_delete:
			tv_password.setText("");
			break;
		case R.id.btn_delete_new:
			newpassword.setText("");
			break;
		case R.id.btn_delete_copy:
			newpasswordtwo.setText("");
			break;
	
		// Checks run in order: empty old password, then new and confirm mismatch, then empty new
		// password; comparisons are untrimmed, so "abc " and "abc" count as different.
		case R.id.password_change: 
			password = newpassword.getText().toString();
			oldpassword=tv_password.getText().toString();
			String passwordtwo = newpasswordtwo.getText().toString();
			if(oldpassword.equals("") || oldpassword==null){
				Toast.makeText(getApplicationContext(), "原密码不能为空!", Toast.LENGTH_SHORT).show();
			}
			else{
				if(password.equals(passwordtwo)==false){
					Toast.makeText(getApplicationContext(), "两次密码输入不一致!", Toast.LENGTH_SHORT).show();
				}
				else{
					// The fields are already known to be equal here, so this amounts to checking
					// the new password is non-empty.
					if(password.length()>0 && passwordtwo.length()>0){
						LayoutInflater inflater = getLayoutInflater(); 
						View layout = inflater.inflate(R.layout.servicedialog, null);
						 // Not cancelable, so Back cannot close it; the progress bar tap below is
						 // the only user way out.
						 alertDialog = new AlertDialog(ChangePasswordActivity.this) {
						};
						alertDialog.setCancelable(false);
						alertDialog.setView(layout);
						alertDialog.show();
						 // Reset for each request so an earlier cancel does not suppress this one.
						 isInterrupted = false;
						progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);
						// 点击进度条取消等待
						progressBar.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								isInterrupted = true;
								alertDialog.dismiss();
							}
						});
						
						// A logType of "net" (any case) selects netName/netPass; any other value,
						// including the "n" default when absent, selects name/pass.
						SharedPreferences sp =ChangePasswordActivity.this.getSharedPreferences("passwordFile", MODE_PRIVATE); 
						//获取用户
						 if(sp.getString("logType", "n").equalsIgnoreCase("net")){
							   userName=sp.getString("netName", "net");
							   sign= sp.getString("netPass", "netpass");
					    }
						 else{
							 userName=sp.getString("name", "cn");
							 sign= sp.getString("pass", "cnpass");
						 }
						// The blocking network call runs off the main thread; its outcome reaches
						// the UI through handler messages.
						new Thread(){  
				            public void run(){  
				            	Result= UserService.getInstance().ChangePwd(userName, sign, password, oldpassword);
				            	// A timeout is recognised by the substring "timeOut" anywhere in
				            	// the reply.
				            	if(Result.contains("timeOut")){
									Message msg = new Message();
									msg.what = 3;
									handler.sendMessage(msg);
								}else{
									 if (!isInterrupted){ 
									 // Only replies containing "Response" are parsed; any other
									 // reply sends no message.
									 if (Result.contains("Response") )
									{
										alertDialog.dismiss();
										//解析修改密码结果
										XStream xstream = new XStream();
										// setupDefaultSecurity turns on XStream's type
										// permissions, and allowTypes admits just the two reply
										// classes; the aliases map the XML element names onto
										// them.
										XStream.setupDefaultSecurity(xstream);
										xstream.allowTypes(new Class[] { WeldeLiaModiPwdResponse.class, WeldeLiaModiPwdResponse.Response.class });
										//修改密码请求返回
										xstream.alias("WeldeLiaResponse", WeldeLiaModiPwdResponse.class);
										xstream.alias("Response", WeldeLiaModiPwdResponse.Response.class);
										WeldeLiaModiPwdResponse modiPwdResponse = (WeldeLiaModiPwdResponse)xstream.fromXML(Result);
					
										// Status "0" is treated as success; any other status is
										// read as a refusal whose message is shown.
										if (modiPwdResponse.getResponse().getStatus().equals("0") )
										{
										   //修改密码成功
										   SharedPreferences sp =ChangePasswordActivity.this.getSharedPreferences("passwordFile", MODE_PRIVATE);	
										   // This branch tests logType against "CN" rather than
										   // "net": "CN" in any case updates name/pass, anything
										   // else updates netName/netPass.
										   logType=sp.getString("logType", "logType");
										   if(logType.equalsIgnoreCase("CN")==true){
										     name=sp.getString("name", null);
										     // The name is read and written back as is, so only
										     // the password key actually changes.
										     sp.edit().putString("name",name).putString("pass", password).commit();
									      }
										  else{
											 name=sp.getString("netName", null);
									         sp.edit().putString("netName",name).putString("netPass", password).commit();
										  }
										  // A new map replaces the old login parameters so every
										  // service receives the new password as Sign.
										  UserService.getInstance().loginParam = new HashMap<>();
										  UserService.getInstance().loginParam.put("UserName", name);
										  UserService.getInstance().loginParam.put("Sign", password);
										  OrderService.getInstance(UserService.getInstance().loginParam);
										  FlightService.getInstance(UserService.getInstance().loginParam);
										  PassagerService.getInstance(UserService.getInstance().loginParam);
										  PayService.getInstance(UserService.getInstance().loginParam);
										  PassagerService.getInstance(UserService.getInstance().loginParam);
										  PolicyService.getInstance(UserService.getInstance().loginParam);
										  ReceiveAddressService.getInstance(UserService.getInstance().loginParam);
										  Message msg = new Message();
										  msg.what = 1;
										  handler.sendMessage(msg); 
										}
										else
										{
										   //更改密码失败
											Message msg = new Message();
											msg.what = 2;
											// errorMessage is assigned before sendMessage so the
											// handler finds it set when code 2 arrives.
											errorMessage=modiPwdResponse.getResponse().getMessage();
											handler.sendMessage(msg);
										}
									} 
								}
							} 
				            }

				        }.start(); 
						}
					else{
						Toast.makeText(getApplicationContext(), "新密码不能为空！", Toast.LENGTH_SHORT).show();
						
					}
					}
			}
		}
	}

	
	/**
	 * Tells the user the change succeeded and, on confirm, wipes stored credentials and returns to
	 * NavigateTabActivity so a fresh login is needed.
	 */
	private void showAlertDialogChangeSuccess(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("密码已修改成功，请重新登录！");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 //删除之前保存的登录文件
				File file = new File(getApplicationInfo().dataDir + "/shared_prefs/passwordFile.xml");
				// Deletes the preferences file on disk directly rather than through a
				// SharedPreferences editor.
				file.delete();
		
				Intent intent = new Intent(ChangePasswordActivity.this, NavigateTabActivity.class); 

				// fromWhere set to "PERSONALCENTER" lets NavigateTabActivity know where the user
				// came from.
				intent.putExtra("fromWhere","PERSONALCENTER");
				startActivity(intent);
			}
		});
		dialog.create().show();
	}
	
	// Handler动态修改UI
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created during field setup on the main thread, so these cases run
			// there; each closes the waiting dialog.
			switch (msg.what) {
			case 1:
				alertDialog.dismiss();
				// The waiting dialog is closed first so the success dialog is not stacked beneath
				// it.
				showAlertDialogChangeSuccess();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), errorMessage,
						Toast.LENGTH_SHORT).show();
				alertDialog.dismiss();
				break;
			case 3:
				Toast.makeText(getApplicationContext(), "由于网络原因网络请求超时,请重新请求！", Toast.LENGTH_SHORT)
				.show();
				alertDialog.dismiss();
				break;
			default:
				break;
			}
		}

	};
}
