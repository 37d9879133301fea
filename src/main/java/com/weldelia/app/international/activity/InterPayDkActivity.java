/*
 * Takes the withholding password for an order, checks it against the payment service, and on
 * success asks the international payment service to withhold the amount through Alipay. onClick
 * starts a background thread that validates the password with the saved login and reads the XML
 * reply through getResults. The thread reports back by posting a message code to handler. On
 * DKPWDSUCCESS the handler calls interDK, which starts a second thread whose JSON reply, decoded
 * with Gson, posts DKSUCCESS, DKFAIL or ERRORCODE. The threads and the handler share the result
 * strings, errorMessage and isInterrupted, and every handler branch dismisses the progress dialog
 * that onClick opened.
 */
package com.weldelia.app.international.activity;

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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weldelia.app.R;
import com.weldelia.app.activity.NavigateTabActivity;
import com.weldelia.app.international.serializable.InterPayResponse;
import com.weldelia.app.international.webservice.InterPayService;
import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.webservice.PayService;

import java.io.IOException;
import java.io.StringReader;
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

/**
 * 国际代扣密码输入页面
 */
public class InterPayDkActivity extends Activity implements View.OnClickListener {
	public static final String TAG = InterPayDkActivity.class.getSimpleName();
	private Button daikou_quxiao, daikou_qd;
	private TextView daikou_account, daikou_money;
	private EditText daikou_pass;
	/**
	 * Written by the worker threads and read afterwards: pwdResult holds the raw password-check
	 * reply, result holds the withholding reply, and errorMessage holds the server text shown by
	 * the DKFAIL branch.
	 */
	private String result, pwdResult, errorMessage;
	/**
	 * Codes the worker threads post to handler; each code selects one branch of handleMessage.
	 */
	private final int DKPWDSUCCESS = 1, DKPWDFAIL = 2, TIMEOUT = 3,
			ERRORCODE = 4, DKSUCCESS = 5, DKFAIL = 6;
	/**
	 * Read from the launching Intent in onCreate; orderNo is the order sent with the withholding
	 * request.
	 */
	private String orderNo, paymoney, payAccount;
	/**
	 * Set when the user taps the progress bar to cancel. The password thread checks it before
	 * posting, so a cancelled check posts nothing and the dialog stays dismissed.
	 */
	private boolean isInterrupted;
	private ProgressBar progressBar;
	/**
	 * Created anew on each confirm tap, and dismissed by every handler branch, so a message must
	 * not arrive before onClick has run.
	 */
	private Dialog mDialog;

	/**
	 * Created while the activity is constructed on the main thread, so its dialogs and toasts run
	 * on the UI thread. The DKPWDSUCCESS branch chains to interDK, so withholding is requested
	 * only after the password is accepted.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DKPWDSUCCESS:
				mDialog.dismiss();
				interDK();
				break;
			case DKPWDFAIL:
				mDialog.dismiss();
				showAlertDialog();
				break;
			case DKSUCCESS:
				mDialog.dismiss();
				showAlipaySuccess();
				break;
			case DKFAIL:
				mDialog.dismiss();
				// The duration 1 equals Toast.LENGTH_LONG. errorMessage is set by interDK before
				// it posts DKFAIL, so the toast shows the server's reason.
				Toast.makeText(InterPayDkActivity.this, errorMessage, 1).show();
				break;
			case TIMEOUT:
				mDialog.dismiss();
				Toast.makeText(InterPayDkActivity.this, "请求超时，请稍后重试", 1).show();
				break;
			case ERRORCODE:
				mDialog.dismiss();
				Toast.makeText(InterPayDkActivity.this, "请求失败，请稍后重试", 1).show();
				break;
			}
		};
	};

	/**
	 * Both buttons open NavigateTabActivity; only the first adds the fromWhere extra with the
	 * value orderManager.
	 */
	public void showAlipaySuccess() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage("           支付成功！");
		dialog.setPositiveButton("查看订单",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(InterPayDkActivity.this,
								NavigateTabActivity.class);
						intent.putExtra("fromWhere", "orderManager");
						startActivity(intent);
					}
				});
		dialog.setNegativeButton("继续预定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(InterPayDkActivity.this,
								NavigateTabActivity.class);
						startActivity(intent);
					}
				});
		dialog.create().show();
	}

	/**
	 * The retry button has an empty listener, so the dialog closes and the page stays open for
	 * another attempt; cancel closes the page.
	 */
	public void showAlertDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("密码输入有误！");
		dialog.setPositiveButton("重新输入",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		dialog.create().show();
	}

	/**
	 * Shows the account and amount from the orderno, paymoney and paycount extras; a missing extra
	 * is null and is shown as the text null after the label.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.success_daikou);
		// 把acivity加入到集合中
		((WeldeLiaApplication) getApplication()).addActivity(this);
		daikou_quxiao = (Button) findViewById(R.id.daikou_quxiao);
		daikou_account = (TextView) findViewById(R.id.daikou_account);
		daikou_qd = (Button) findViewById(R.id.daikou_qd);
		daikou_pass = (EditText) findViewById(R.id.daikou_pass);
		daikou_money = (TextView) findViewById(R.id.daikou_money);
		Intent intent = getIntent();
		orderNo = intent.getStringExtra("orderno");
		paymoney = intent.getStringExtra("paymoney");
		payAccount = intent.getStringExtra("paycount");
		daikou_account.setText("账号：" + payAccount);
		daikou_money.setText("支付宝代扣：" + paymoney);
		daikou_pass.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		daikou_qd.setOnClickListener(this);
		daikou_quxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Only the confirm button uses this listener. The saved login name and password come from the
	 * passwordFile preferences and are sent with the typed password. The reply timeOut posts
	 * TIMEOUT; a reply containing ErrorCode, or any exception, posts ERRORCODE; otherwise the XML
	 * is parsed and Status 0 posts DKPWDSUCCESS while any other status posts DKPWDFAIL.
	 */
	@Override
	public void onClick(View v) {
		SharedPreferences settings = getSharedPreferences("passwordFile", 0);
		final String name = settings.getString("name", "aaa");
		final String pwd = settings.getString("pass", "***");
		View layout = getLayoutInflater().inflate(R.layout.servicedialog, null);
		mDialog = new Dialog(this, R.style.smsDialog);
		mDialog.setContentView(layout);
		mDialog.show();
		// 判断是否取消
		isInterrupted = false;
		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);
		progressBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isInterrupted = true;
				mDialog.dismiss();
			}
		});
		// Read on the UI thread before the worker starts, so the thread uses only this captured
		// string and never touches the EditText.
		final String passString = daikou_pass.getText().toString();
		new Thread() {
			public void run() {
				Message msg;
				try {
					pwdResult = PayService.getInstance().payPwdValidation(name,
							pwd, passString);
					Log.d(TAG, pwdResult);
				} catch (Exception e3) {
					if (!isInterrupted) {
						handler.sendEmptyMessage(ERRORCODE);
					}

					return;
				}
				// Checked once, after the reply has arrived; a cancel tapped later than this check
				// does not stop the message.
				if (!isInterrupted) {
					if (pwdResult.equals("timeOut")) {
						msg = new Message();
						msg.what = TIMEOUT;
						handler.sendMessage(msg);
					} else if (pwdResult.contains("ErrorCode")) {
						msg = new Message();
						msg.what = ERRORCODE;
						handler.sendMessage(msg);
					} else {
						// 解析返回结果
						StringReader sr = new StringReader(pwdResult);
						InputSource is = new InputSource(sr);
						DocumentBuilderFactory factory = DocumentBuilderFactory
								.newInstance();
						try {
							// Forbidding DOCTYPE declarations stops the reply from declaring
							// entities that the parser would expand.
							factory.setFeature(
									"http://apache.org/xml/features/disallow-doctype-decl",
									true);
						} catch (ParserConfigurationException e2) {
							// 解析器不支持该特性时按默认设置解析
						}
						// If parsing fails, doc stays null. getResults then throws, the catch
						// below takes it, and ERRORCODE is sent.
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
						Map<String, String> results;
						try {
							results = getResults(doc);
							// If the reply has no Status element, get returns null and equals
							// throws, so the catch below posts ERRORCODE.
							if (results.get("Status").equals("0")) {
								msg = new Message();
								msg.what = DKPWDSUCCESS;
								handler.sendMessage(msg);
								Log.i(TAG, "代扣密码正确");

							} else {
								msg = new Message();
								msg.what = DKPWDFAIL;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(ERRORCODE);
						}
					}
				}
			}
		}.start();
	}

	/**
	 * 国际代扣密码验证成功之后请求代扣
	 * 
	 */
	public void interDK() {
		// 获取个人中心的用户名
		SharedPreferences sp = getSharedPreferences("passwordFile", 0);
		final String userName = sp.getString("netName", "net");
		// Sends the order number, the netName user from preferences and the channel Alipay. A
		// reply without ResultCode posts ERRORCODE; otherwise ResponseBody.Code decides the
		// outcome.
		new Thread() {
			@Override
			public void run() {
				super.run();
				result = InterPayService.getInstance().withholdPay(orderNo,
						userName, "Alipay");
				if (result.contains("ResultCode")) {
					Gson gson = new Gson();
					InterPayResponse ipr = gson.fromJson(result,
							InterPayResponse.class);
					// equalsIgnoreCase, so True or TRUE count as success as well.
					if (ipr.ResponseBody.Code.equalsIgnoreCase("true")) {
						Message msg = new Message();
						msg.what = DKSUCCESS;
						handler.sendMessage(msg);
					} else {
						// Stored before the message is posted, so the DKFAIL branch finds it when
						// it runs.
						errorMessage = ipr.ResponseBody.Message;
						Message msg = new Message();
						msg.what = DKFAIL;
						handler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.what = ERRORCODE;
					handler.sendMessage(msg);
				}

			}
		}.start();
	}

	/**
	 * 将解析的返回的密码验证结果保存到Map集合中
	 * 
	 * @param document
	 * @return
	 * @throws Exception
	 */
	public Map<String, String> getResults(Document document) throws Exception {
		// getElementsByTagName searches descendants of the root, not the root itself. Only element
		// children are looked at, which skips whitespace text nodes. If several Response elements
		// exist, later ones overwrite earlier values. A Status or Message element with no text has
		// no first child and throws, which the caller turns into ERRORCODE.
		Element element = document.getDocumentElement();
		Map<String, String> result = new HashMap<String, String>();
		NodeList bookNodes = element.getElementsByTagName("Response");
		for (int i = 0; i < bookNodes.getLength(); i++) {
			Element bookElement = (Element) bookNodes.item(i);
			NodeList childNodes = bookElement.getChildNodes();
			for (int j = 0; j < childNodes.getLength(); j++) {
				if (childNodes.item(j).getNodeType() == Node.ELEMENT_NODE) {
					if ("Status".equals(childNodes.item(j).getNodeName())) {
						result.put("Status", childNodes.item(j)
								.getFirstChild().getNodeValue());
					} else if ("Message".equals(childNodes.item(j)
							.getNodeName())) {
						result.put("Message", childNodes.item(j)
								.getFirstChild().getNodeValue());
					}
				}
			}
		}
		return result;
	}
}
