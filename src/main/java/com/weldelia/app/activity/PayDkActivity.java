/*
 * Confirms a withholding payment for one order by first checking the user's pay password and then
 * charging the order. onCreate reads the order number, amount and account from the launching
 * Intent and wires the two buttons. onClick shows a waiting dialog and starts a worker thread that
 * sends the stored login name and sign plus the typed password to PayService.payPwdValidation,
 * reads the reply's Status through getResults, and on "0" calls AutoPayForOrder. Each outcome is
 * posted to handler, which dismisses the dialog and shows a toast or prompt. The shared
 * isInterrupted flag, set by tapping the progress bar, keeps a cancelled attempt from posting
 * results.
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
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.app.R;
import com.weldelia.app.serializable.WeldeLiaPayResponse;
import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.webservice.PayService;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PayDkActivity extends Activity implements OnClickListener{
	public static final String TAG = PayDkActivity.class.getSimpleName();
	
	private Button daikou_quxiao;// 取消
	private Button daikou_qd;// 确定
	private EditText daikou_pass;// 密码
	private TextView daikou_account;// 所选的支付账户
	private TextView daikou_money;// 订单支付的金额
	private String paymoney;
	private String payAccount;
	private String orderno;
	/**
	 * Raw reply of the password check; the worker thread writes it and then reads it right away on
	 * that same thread.
	 */
	private String result;

	/**
	 * Built anew on every confirm tap; every handler branch dismisses it, so each posted code must
	 * come after it exists.
	 */
	private Dialog mDialog;
	/**
	 * Codes the worker thread posts to handler; each value selects exactly one branch of
	 * handleMessage.
	 */
	private final int DKPWDSUCCESS = 1;
	private final int DKPWDFAIL = 2;
	private final int TIMEOUT = 3;
	private final int ERRORCODE = 4;
	/**
	 * Reset to false at the start of every confirm tap and set true only by tapping the progress
	 * bar.
	 */
	private boolean isInterrupted;// 判断线程是否已经被中断
	private ProgressBar progressBar;
	/**
	 * Created on the thread that builds the activity, so dialogs and toasts for the worker
	 * thread's results run there rather than on the worker.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DKPWDSUCCESS:
				// Runs only after the password check passed. The reply is XML that is mapped onto
				// WeldeLiaPayResponse.
				String Result = (String) msg.obj;
				XStream xstream = new XStream();
				// Permissions start from deny-all, then admit null, primitives, String, any
				// Collection and types under com.weldelia.app.serializable. Any other class named in
				// the XML makes fromXML throw.
				xstream.addPermission(NoTypePermission.NONE);
				xstream.addPermission(NullPermission.NULL);
				xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
				xstream.allowTypes(new Class[] { String.class });
				xstream.allowTypeHierarchy(Collection.class);
				xstream.allowTypesByWildcard(new String[] { "com.weldelia.app.serializable.**" });
				// Lets the root element WeldeLiaPayResponse map to the class without a
				// package-qualified tag.
				xstream.alias("WeldeLiaPayResponse", WeldeLiaPayResponse.class);
				WeldeLiaPayResponse payResponse;
				String Status;
				String message;
				try {
					payResponse = (WeldeLiaPayResponse) xstream
							.fromXML(Result);
					// A missing Response element makes this read throw, which lands in the catch
					// below as a failed payment.
					Status = payResponse.Response.Status;
					message = payResponse.Response.Message;
				} catch (Exception e) {
					mDialog.dismiss();
					Toast.makeText(PayDkActivity.this, "支付失败，请稍后重试", Toast.LENGTH_LONG).show();
					break;
				}
				// Example: a Status of "0" dismisses the dialog and shows the success prompt; any
				// other value, including null, shows the server's Message text as a toast.
				if ("0".equals(Status)) {
					mDialog.dismiss();
					showAlipaySuccess();	
				}else{
					Toast.makeText(PayDkActivity.this, message, Toast.LENGTH_LONG).show();
					mDialog.dismiss();
					return;
				}
				break;
			case DKPWDFAIL:
				// The prompt's retry button has an empty listener, so tapping it only closes the
				// prompt and leaves the typed password in the field for another try.
				showAlertDialog();
				mDialog.dismiss();
				break;
			case TIMEOUT:
				mDialog.dismiss();
				Toast.makeText(PayDkActivity.this, "网络连接超时，请重试", Toast.LENGTH_LONG).show();
				break;
			case ERRORCODE:
				mDialog.dismiss();
				Toast.makeText(PayDkActivity.this, "服务器异常，请稍后重试", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Both buttons open NavigateTabActivity; only the view-orders button adds the fromWhere extra
	 * set to orderManager. Neither button finishes this activity.
	 */
	private void showAlipaySuccess() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage("           支付成功！");
		dialog.setPositiveButton("查看订单", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(PayDkActivity.this,NavigateTabActivity.class);
				intent.putExtra("fromWhere", "orderManager");
				startActivity(intent);
				
			}
		});
		dialog.setNegativeButton("继续预定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(PayDkActivity.this,NavigateTabActivity.class);
				startActivity(intent);
				
			}
		});
		dialog.create().show();
		
	}

	// 当密码有误时弹出对话框
	private void showAlertDialog() {
		AlertDialog.Builder dialog=new AlertDialog.Builder(this);
		dialog.setMessage("密码输入有误！");
		// Any button tap closes a builder-made dialog, so this empty listener simply returns the
		// user to the password field.
		dialog.setPositiveButton("重新输入", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling the prompt also ends this payment screen.
				finish();
			
			}
		});
		dialog.create().show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.success_daikou);
		((WeldeLiaApplication) getApplication()).addActivity(this);
		
		daikou_quxiao = (Button) findViewById(R.id.daikou_quxiao);
		daikou_account = (TextView) findViewById(R.id.daikou_account);
		daikou_qd = (Button) findViewById(R.id.daikou_qd);
		daikou_pass = (EditText) findViewById(R.id.daikou_pass);
		daikou_money = (TextView) findViewById(R.id.daikou_money);

		//获取信息
		Intent intent = getIntent();
		// getStringExtra returns null for a missing extra, and the string concatenation below then
		// shows the text null in the label.
		orderno = intent.getStringExtra("orderno");
		paymoney = intent.getStringExtra("paymoney");
		payAccount = intent.getStringExtra("paycount");
		daikou_account.setText("账号："+payAccount);
		daikou_money.setText("支付宝代扣："+paymoney);
		
		//将输入框内容设置成密文
		daikou_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		//设置监听事件
		daikou_qd.setOnClickListener(this);
		// Cancel closes the screen without contacting the service.
		daikou_quxiao.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Only the confirm button uses this listener; each tap builds a fresh waiting dialog and
	 * starts a fresh worker thread.
	 */
	@Override
	public void onClick(View v) {
		SharedPreferences settings = getSharedPreferences(
				"passwordFile", 0);
		// Stored login credentials; when the prefs hold no value, the fallback second arguments
		// are sent to the service instead.
		final String name = settings.getString("name", "aaa");
		final String pwd = settings.getString("pass", "***");

		View layout = this.getLayoutInflater().inflate(
				R.layout.servicedialog, null);

		mDialog = new Dialog(this, R.style.smsDialog);
		mDialog.setContentView(layout);
		mDialog.show();

		// Cleared before the thread starts so that a cancel from an earlier attempt does not
		// silence this one.
		isInterrupted = false;
		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);
		// 为进度条添加监听事件
		progressBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isInterrupted = true;// 取消进度条之前中断线程
				mDialog.dismiss();// 关闭等待对话框
			}
		});

		// Read here on the UI thread, before the worker starts, so the thread never touches the
		// EditText.
		final String passString = daikou_pass.getText().toString();
		new Thread() {
			public void run() {
				try {
					result = PayService.getInstance().payPwdValidation(name,pwd,passString);
				} catch (Exception e) {
					// A failed call posts TIMEOUT unless the attempt was cancelled.
					if (!isInterrupted) {
						handler.sendEmptyMessage(TIMEOUT);
					}
					return;
				}
				if (!isInterrupted) {
					// The literal timeOut and any text containing ErrorCode are treated as service
					// outcomes before any XML parse is tried.
					if (result.equals("timeOut")) {
						Message msg = new Message();
						msg.what = TIMEOUT;
						handler.sendMessage(msg);
						return;
					} else if (result.contains("ErrorCode")) {
						Message msg = new Message();
						msg.what = ERRORCODE;
						handler.sendMessage(msg);
						return;
					}else {
						StringReader sr = new StringReader(result);
						InputSource is = new InputSource(sr);
						DocumentBuilderFactory factory = DocumentBuilderFactory
								.newInstance();
						// If parsing fails, doc stays null, getResults then throws, and the outer
						// catch posts ERRORCODE.
						Document doc = null;
						try {
							DocumentBuilder builder = factory
									.newDocumentBuilder();
							doc = builder.parse(is);
						} catch (ParserConfigurationException e1) {
							e1.printStackTrace();
						} catch (SAXException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						try {
							
							// Status "0" leads to the charge call; any other Status counts as a
							// wrong password, while a missing Status makes get return null, throws
							// here, and posts ERRORCODE.
							if(getResults(doc).get("Status").equals("0")){
								Message msg = new Message();
								msg.what = DKPWDSUCCESS;
								try {
									// The charge reply is passed raw in msg.obj and parsed later
									// on the handler's thread.
									msg.obj = PayService.getInstance().AutoPayForOrder(orderno);
								} catch (Exception e) {
									// Left null, which the handler reports as a failed payment.
								}
								handler.sendMessage(msg);
							}else{// 支付密码输入错误
								Message msg = new Message();
								msg.what = DKPWDFAIL;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(ERRORCODE);
						}
					}
				}
			};
		}.start();
	}
	/**
	 * Collects the text of the Status and Message children of every Response element below the
	 * root; later Response elements overwrite earlier values. The root itself is not searched, and
	 * an empty child element makes getFirstChild return null and the call throw.
	 */
	private Map<String, String> getResults(Document document) throws Exception {
		Element element = document.getDocumentElement();
		Map<String, String> result = new HashMap<String, String>();
		NodeList BookNodes = element.getElementsByTagName("Response");
		for (int i = 0; i < BookNodes.getLength(); i++) {
			Element bookElement = (Element) BookNodes.item(i);
			NodeList NavigateNodes = bookElement.getChildNodes();
			for (int n = 0; n < NavigateNodes.getLength(); n++) {
				// Skips text and whitespace nodes between the child elements.
				if (NavigateNodes.item(n).getNodeType() == Node.ELEMENT_NODE) {
					if ("Status".equals(NavigateNodes.item(n).getNodeName())) {
						result.put("Status",
								(NavigateNodes.item(n).getFirstChild().getNodeValue()));
					}else if ("Message".equals(NavigateNodes.item(n).getNodeName())) {
						result.put("Message",
								(NavigateNodes.item(n).getFirstChild().getNodeValue()));
					}
				}
			}
		}
		return result;
	}
}
