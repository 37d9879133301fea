/*
 * Shows an order's route, date and rounded amount, and lets the user pay either directly through
 * the Alipay SDK or by withholding, which is first checked against the server. Intent extras read
 * in findview fill instance and static fields. The static ones feed the static getOrderInfo, so
 * findview must run before any payment. Both payment paths do their SDK or network work on
 * background threads and report back by posting message codes to the handler. The handler shows
 * toasts, dismisses the loading dialog, or moves on to the signing, password-setting or
 * withholding-payment screens. Status flags carried back from those screens make onCreate show a
 * matching alert.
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
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.weldelia.app.R;
import com.weldelia.app.alipay.Result;
import com.weldelia.app.alipay.Rsa;
import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.webservice.PayService;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PaySelectActivity extends Activity implements
		android.view.View.OnClickListener {
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views and start activities. The msg.what codes are the constants declared
	 * below, posted by pay and withholdGo.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			new Result((String) msg.obj);
			switch (msg.what) {
			case RQF_PAY:
				// 从支付宝返回结果中截取resultStatus
				String resultInfo = (String) msg.obj;
				// The Alipay result string is scanned for the text between "resultStatus={" and
				// "};memo=". For "resultStatus={9000};memo={...}" the start index is moved past
				// the 14-character prefix and the substring is "9000". If either marker is
				// missing, resultStatus keeps the prefix text, matches neither code below, and no
				// feedback is shown.
				String resultStatus = "resultStatus={";
				if (resultInfo.contains("resultStatus=")
						&& resultInfo.contains("};memo=")) {
					int startIndex = resultInfo.indexOf("resultStatus=");
					startIndex += resultStatus.length();
					int endIndex = resultInfo.indexOf("};memo=");
					resultStatus = resultInfo.substring(startIndex, endIndex);
				}
				// Only 9000 leads to the success dialog and only 6001 to the cancel toast; any
				// other status is silently ignored.
				if (resultStatus.equals("9000")) {
					showAlipaySuccess();
				} else if (resultStatus.equals("6001")) {
					Toast.makeText(PaySelectActivity.this, "支付取消",
							Toast.LENGTH_LONG).show();
				}
				break;
			// Withholding is signed and no payment password is needed, so go straight to the
			// withholding payment screen with the account returned by the server.
			case SUCCESS:
				Intent it = new Intent(PaySelectActivity.this,
						PayDkActivity.class);
				it.putExtra("orderno", orderNo);
				it.putExtra("paymoney", payMoney);
				it.putExtra("paycount", payAccount);
				startActivity(it);
				mDialog.dismiss();
				break;
			case TIMEOUT:
				Toast.makeText(PaySelectActivity.this, "网络请求超时,请重新开始！",
						Toast.LENGTH_LONG).show();
				mDialog.dismiss();
				break;
			case ERROR:
				Toast.makeText(PaySelectActivity.this, "网络请求错误！",
						Toast.LENGTH_LONG).show();
				mDialog.dismiss();
				break;
			// A payment password still has to be set. The whole order context is handed on because
			// this screen finishes before the next one starts.
			case NOPWD:
				Intent ins = new Intent(PaySelectActivity.this,
						DkPwdSetActivity.class);
				ins.putExtra("acity", acity);
				ins.putExtra("ecity", ecity);
				ins.putExtra("kjpaymoney", aliPaymoney);
				ins.putExtra("paycount", payAccount);
				ins.putExtra("haspwd", hasPwd);
				ins.putExtra("paytype", payType);
				ins.putExtra("orderno", orderNo);
				ins.putExtra("paymoney", payMoney);
				finish();
				startActivity(ins);
				mDialog.dismiss();
				break;
			// For the Tenpay type only a toast is shown and the user stays here; for the Alipay
			// type the user is sent to sign a withholding agreement, again carrying the order
			// context.
			case NODK:
				if ("CFT".equals(payType)) {
					Toast.makeText(PaySelectActivity.this,
							"财付通代扣未开通，请联系平台，开通财付通代扣", Toast.LENGTH_LONG)
							.show();
					mDialog.dismiss();
				} else {
					Intent in2 = new Intent(PaySelectActivity.this,
							DkPerSignActivity.class);
					in2.putExtra("acity", acity);
					in2.putExtra("ecity", ecity);
					in2.putExtra("kjpaymoney", aliPaymoney);
					in2.putExtra("haspwd", hasPwd);
					in2.putExtra("paycount", payAccount);
					in2.putExtra("paytype", payType);
					in2.putExtra("orderno", orderNo);
					in2.putExtra("paymoney", payMoney);
					finish();
					startActivity(in2);
					mDialog.dismiss();
				}
				break;
			default:
				break;
			}
		};
	};

	private TextView tdate, tmoney, tgoback, stitle;
	private Button breturn;
	private final static int RQF_PAY = 1;
	private final static int SUCCESS = 2;
	private final static int TIMEOUT = 3;
	private final static int NOPWD = 4;
	private final static int HASPWD = 5;
	private final static int NODK = 6;
	private final static int ERROR = 7;
	private Dialog mDialog;// 点击支付宝或者财付通代扣弹出动态加载框
	private String result;
	private String hasPwd;// 是否设置代扣支付密码
	public static final String TAG = PaySelectActivity.class.getSimpleName();
	private ProgressBar progressBar;// 加载框
	private boolean isInterrupted;// 是否中断dialog状态
	private RelativeLayout alipayWithhold;// 代扣支付图片按钮
	private RelativeLayout alipayRay;// 支付宝图片按钮
	private Dialog dialog;
	private Button btn2;
	private Button btn3;
	/**
	 * Set to 5 in findview when an offset remark is present and 0 otherwise; any positive value
	 * blocks direct Alipay payment in onClick.
	 */
	private int Amount;
	/** 从其他页面返回时携带的状态，用于给出相应的提示 **/
	private String signSuccess; // 签约成功的返回值
	private String signFail; // 签约失败
	private String setSuccess; // 密码设置成功
	private String chekPayFail; // 支付密码验证不通过
	private String payAccount;
	private String payType;
	/**
	 * These are static so that the static getOrderInfo can read them. They outlive this instance
	 * and keep the last order's values until findview overwrites them.
	 */
	private static String acity;
	private static String ecity;
	private static String payMoney;
	private static String aliPaymoney;
	private static String alipayprice;
	private static String orderNo;
	private static String sign;
	private String picketdate;
	private String offsetRemark;
	private static final DialogInterface.OnClickListener listener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_payselect);

		// Must run before the checks below, because it fills the return-status flags from the
		// intent.
		findview();

		View view = View.inflate(this, R.layout.menu_pay, null);
		dialog = new Dialog(this, R.style.dialog);
		btn2 = (Button) view.findViewById(R.id.btn2);
		btn3 = (Button) view.findViewById(R.id.btn3);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		dialog.setContentView(view);
		// Each flag is compared with a fixed string, so a missing extra (null) shows no alert.
		// More than one matching flag shows several alerts.
		if ("signSuccess".equals(signSuccess)) {
			showAlertDialogSignSuccess();// 代扣签约返回提示
		}
		if ("signFail".equals(signFail)) {
			showAlertDialogSignFail();// 签约失败提示
		}
		if ("setSuccess".equals(setSuccess)) {
			showAlertDialogSetSuccess();// 密码设置成功提示
		}
		if ("chekPayFail".equals(chekPayFail)) {
			showAlertDialogCheckPayFail();// 支付验证失败消息
		}
	}

	/**
	 * Besides binding views, this reads every intent extra and registers the activity with the
	 * application object. The displayed amount depends on kjpaymoney being a parseable number.
	 */
	public void findview() {
		tdate = (TextView) findViewById(R.id.paydate);
		tmoney = (TextView) findViewById(R.id.paymoneyconut);
		tgoback = (TextView) findViewById(R.id.paygoback);
		breturn = (Button) findViewById(R.id.top_return);
		stitle = (TextView) findViewById(R.id.top_title);
		alipayWithhold = (RelativeLayout) findViewById(R.id.alipayWithhold);
		alipayWithhold.setOnClickListener(this);
		alipayRay = (RelativeLayout) findViewById(R.id.alipayRay);
		alipayRay.setOnClickListener(this);
		stitle.setText("支付订单");
		((WeldeLiaApplication) getApplication()).addActivity(this);
		Intent intent = getIntent();
		acity = intent.getStringExtra("acity");
		ecity = intent.getStringExtra("ecity");
		orderNo = intent.getStringExtra("orderno");
		signSuccess = intent.getStringExtra("signsuccess");
		signFail = intent.getStringExtra("signfail");
		setSuccess = intent.getStringExtra("setsuccess");
		chekPayFail = intent.getStringExtra("chekpayfail");
		payAccount = intent.getStringExtra("paycount");
		aliPaymoney = intent.getStringExtra("kjpaymoney");
		offsetRemark = intent.getStringExtra("offsetRemark");
		payMoney = intent.getStringExtra("paymoney");
		picketdate = intent.getStringExtra("pickettime");
		// 有抵扣备注时只允许代扣支付
		if (offsetRemark != null && !offsetRemark.equals("")
				&& offsetRemark.length() != 0) {
			Amount = 5;
		} else {
			Amount = 0;
		}
		Log.e("alipaymoney", aliPaymoney);
		Log.e("payMoney", payMoney);
		// The shown amount is rounded up to a whole number, for example 199.2 becomes "200".
		alipayprice = floattostr(Float.parseFloat(aliPaymoney)); // 对alipaymoney进行取整计算
		tdate.setText(picketdate);
		tmoney.setText("￥" + alipayprice);
		tgoback.setText(acity + "-" + ecity);

		breturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showAlertDialog();
			}
		});

	}

	// 支付宝支付成功
	public void showAlipaySuccess() {
		// Both buttons open the tab screen; "查看订单" adds fromWhere=orderManager so that screen can
		// open on the order list.
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("           支付成功！")
				.setNegativeButton("继续预定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										PaySelectActivity.this,
										NavigateTabActivity.class);
								startActivity(intent);
							}
						})
				.setPositiveButton("查看订单",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent intent = new Intent(
										PaySelectActivity.this,
										NavigateTabActivity.class);
								intent.putExtra("fromWhere", "orderManager");
								startActivity(intent);
							}
						}).show();
	}

	// 设置代扣成功之后跳转回来的消息提示
	public void showAlertDialogSetSuccess() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("        密码设置成功！");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dialog.create().show();
	}

	// 代扣支付时用户验证不通过
	public void showAlertDialogCheckPayFail() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("支付验证失败，请使用您填写的支付宝账号支付！");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dialog.create().show();
	}

	// 代扣签约失败后的消息提示
	public void showAlertDialogSignFail() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("您要绑定的支付宝账号未检索到绑定记录，请保证您要绑定的支付宝账号中途没有修改！");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dialog.create().show();

	}

	// 代扣签约成功后跳转回来的消息提示，直接进入支付界面。
	public void showAlertDialogSignSuccess() {
		// "去支付" starts the withholding payment with the same three extras the SUCCESS message
		// uses.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("        支付宝代扣签约成功！");
		dialog.setPositiveButton("去支付", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent(PaySelectActivity.this,
						PayDkActivity.class);
				it.putExtra("orderno", orderNo);
				it.putExtra("paymoney", payMoney);
				it.putExtra("paycount", payAccount);
				startActivity(it);
			}
		});
		dialog.create().show();

	}

	// 返回键，被调用产生一个消息提示框，对用户确认。
	public void showAlertDialog() {
		// Only the positive button finishes the activity; cancelling leaves the payment screen
		// open.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("您还没有完成支付，确定退出?");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dialog.create().show();

	}

	// 财付通代扣
	public void tenpayWithhold(View v) {
		// The type must be set before withholdGo, because its background thread sends it to the
		// server and the handler branches on it.
		payType = "CFT";
		withholdGo();
	}

	// 点击代扣进行是否签约跳转
	public void withholdGo() {
		// The stored login name and password are sent with the check. The defaults apply only when
		// the keys are absent, since onClick already requires the preferences file to exist.
		SharedPreferences settings = getSharedPreferences("passwordFile", 0);
		final String name = settings.getString("name", "aaa");
		final String pwd = settings.getString("pass", "***");
		final View layout = getLayoutInflater().inflate(R.layout.servicedialog,
				null);
		mDialog = new Dialog(this, R.style.smsDialog);
		mDialog.setContentView(layout);
		mDialog.show();

		isInterrupted = false;
		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);
		// Tapping the spinner cancels. The background call still finishes, but isInterrupted stops
		// it from posting any message, so no screen change happens after the user backs out.
		progressBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isInterrupted = true;
				mDialog.dismiss();
			}
		});
		// Network and XML parsing run off the main thread. Results reach the UI only through
		// handler messages; payAccount and hasPwd are written before the message is sent, so the
		// handler sees them.
		new Thread() {
			@Override
			public void run() {
				try {
					result = PayService.getInstance().isCanAutoPay(name, pwd,
							payType);
				} catch (Exception e) {
					if (!isInterrupted) {
						handler.sendEmptyMessage(ERROR);
					}
					return;
				}
				if (!isInterrupted) {

					// A literal "timeOut" reply and any reply containing "ErrorCode" are handled
					// before parsing. Everything else is treated as XML.
					if (result.equals("timeOut")) {
						Message msg = new Message();
						msg.what = TIMEOUT;
						handler.sendMessage(msg);
					} else {
						if (result.contains("ErrorCode")) {
							Message msg = new Message();
							msg.what = ERROR;
							handler.sendMessage(msg);

						} else {
							// If parsing fails, doc stays null. getResults then throws, and the
							// outer catch reports ERROR.
							StringReader sr = new StringReader(result);
							InputSource is = new InputSource(sr);
							Document doc = null;
							DocumentBuilderFactory factory = DocumentBuilderFactory
									.newInstance();
							// 不展开服务端返回内容中的实体引用
							factory.setExpandEntityReferences(false);
							DocumentBuilder builder;
							try {
								builder = factory.newDocumentBuilder();
								doc = builder.parse(is);
							} catch (ParserConfigurationException e1) {
								e1.printStackTrace();
							} catch (SAXException e1) {
								e1.printStackTrace();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							try {
								/*
								 * 将文件解析、分拣，得到与解析文件相关的Map类型集合数据
								 */
								Map<String, String> sc = getResults(doc);

								// Kept for the NOPWD and NODK screens, which receive it as the
								// "haspwd" extra.
								hasPwd = sc.get("HasPayPassword");

								// This check and the chain below are independent, so a non-zero
								// status can post NODK and then also a second code from the last
								// branch.
								if (!sc.get("Status").equals("0")) {
									Message msg = new Message();
									msg.what = NODK;
									handler.sendMessage(msg);
								}
								// Status "0" with HasPayPassword "0" posts SUCCESS; status "0"
								// with any other password flag posts NOPWD. A missing key makes
								// get return null, and the call throws into the ERROR path.
								if (sc.get("Status").endsWith("0")
										&& sc.get("HasPayPassword").equals("0")) {
									payAccount = sc.get("WithholdAccount");
									Message msg = new Message();
									msg.what = SUCCESS;
									handler.sendMessage(msg);
								} else if (sc.get("Status").endsWith("0")
										&& !sc.get("HasPayPassword").equals("0")) {
									payAccount = sc.get("WithholdAccount");
									Message msg = new Message();
									msg.what = NOPWD;
									handler.sendMessage(msg);
								} else if (!sc.get("Status").endsWith("0")
										&& sc.get("HasPayPassword").equals("0")) {
									Message msg = new Message();
									msg.what = HASPWD;
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(ERROR);
							}
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Builds the signed order string on the calling thread, then hands it to the Alipay SDK on a
	 * new thread.
	 */
	public void pay(View v) {
		String info = null;
		try {
			String orderInfo = getOrderInfo();
			sign = sign(orderInfo);
			// The Base64 signature is URL-encoded before being quoted into the request, so
			// characters such as '+' and '/' survive.
			sign = URLEncoder.encode(sign, "UTF-8");
			info = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
		} catch (UnsupportedEncodingException e) {
		}

		final String payInfo = info;

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(PaySelectActivity.this);
				// PayTask.pay blocks until the Alipay flow returns, which is why it runs here and
				// not on the main thread. The raw result string is parsed in the handler's RQF_PAY
				// case.
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = RQF_PAY;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * get the sdk version. 获取SDK版本号
	 * 
	 */
	public void getSDKVersion() {
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}

	/**
	 * check whether the device has authentication alipay account.
	 * 查询终端设备是否存在支付宝认证账户
	 * 
	 */
	public void check(View v) {
		// 构造PayTask 对象
		PayTask payTask = new PayTask(this);
		// 调用查询接口，获取查询结果
		boolean isExist = payTask.checkAccountIfExist();

		Toast.makeText(this, "" + isExist, Toast.LENGTH_SHORT).show();
	}

	// 构造支付宝订单信息
	public static String getOrderInfo() {
		// Adds the 0.5% fee the confirmation dialog announces, then rounds up. For example 199 *
		// 1005 / 1000 = 199.995 becomes "200", and 200 gives 201.0, which becomes "201".
		String addtaxmoney = floattostr(Float.parseFloat(aliPaymoney) * 1005
				/ 1000);
		// 合作者身份ID
		String orderInfo = "partner=" + "\"" + "PARTNER_ID_PLACEHOLDER" + "\"";
		// 卖家支付宝账号
		orderInfo += "&";
		orderInfo += "seller_id=" + "\"" + "SELLER_ID_PLACEHOLDER" + "\"";
		// 商户订单号
		orderInfo += "&";
		orderInfo += "out_trade_no=" + "\"" + orderNo + "\"";
		// 商品的标题/交易标题/订单标题/订单关键字等。
		orderInfo += "&";
		orderInfo += "subject=" + "\"" + "机票价格" + "\"";
		// 商品描述
		orderInfo += "&";
		orderInfo += "body=" + "\"" + acity + "----" + ecity + "\"";
		// 商品金额
		orderInfo += "&";
		orderInfo += "total_fee=" + "\"" + addtaxmoney + "\"";
		// 服务器异步通知页面路径
		orderInfo += "&";
		orderInfo += "notify_url=" + "\"" + WeldeLiaApplication.inlandURL
				+ "/Notify/Alipay/safepay_notify.aspx" + "\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";// 超时30分钟之后付款支付宝会自动关闭该笔交易.
		return orderInfo;
	}

	/**
	 * get the out_trade_no for an order. 生成商户订单号
	 * 
	 */
	public static String getOutTradeNo() {
		// Ten timestamp digits are followed by the digits of a random int, which may start with a
		// minus sign. The result is cut to the first 15 characters.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public static String sign(String content) {
		// RSA-signs the exact unsigned order string; pay appends this signature together with
		// getSignType, and both must describe the same algorithm.
		return Rsa.sign(content, "RSA_PRIVATE_KEY_PLACEHOLDER");
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * 解析xml文件,把它的相关属性小分到Map类型集合中
	 * 
	 * @param document
	 * @return
	 * @throws Exception
	 */
	public Map<String, String> getResults(Document document) throws Exception {
		// 获得文件解析的根标签（最顶级的标签）
		Element element = document.getDocumentElement();
		// Values from later Response elements overwrite earlier ones; an empty document yields an
		// empty map, which makes the status lookups in withholdGo throw.
		Map<String, String> result = new HashMap<String, String>();
		// getElementsByTagName searches the descendants of the root, so a root element itself
		// named Response is not read.
		NodeList bookNodes = element.getElementsByTagName("Response");
		for (int i = 0; i < bookNodes.getLength(); i++) {
			Element bookElement = (Element) bookNodes.item(i);

			NodeList childNodes = bookElement.getChildNodes();
			for (int j = 0; j < childNodes.getLength(); j++) {
				if (childNodes.item(j).getNodeType() == Node.ELEMENT_NODE) {
					// Only direct element children of each Response are read, and each value is
					// the text of the element's first child, so an empty element would throw.
					if ("Status".equals(childNodes.item(j).getNodeName())) {
						result.put("Status", childNodes.item(j).getFirstChild()
								.getNodeValue());
					} else if ("HasPayPassword".equals(childNodes.item(j)
							.getNodeName())) {
						result.put("HasPayPassword", childNodes.item(j)
								.getFirstChild().getNodeValue());
					}
					// Status为0时才记录代扣账号
					if (result.get("Status").equals("0")) {
						// This requires Status to come before any other child element. If another
						// element comes first, result.get("Status") is null, the call throws, and
						// withholdGo reports ERROR. WithholdAccount is stored only when Status is
						// "0".
						if ("WithholdAccount".equals(childNodes.item(j)
								.getNodeName())) {
							result.put("WithholdAccount", childNodes.item(j)
									.getFirstChild().getNodeValue());
						}
					}
				}
			}
		}
		return result;
	}

	// 用来将浮点数向上取整后转化成字符串，去掉小数位
	static String floattostr(float flo) {
		// ROUND_UP rounds away from zero at scale 0. String.valueOf of the double ends in ".0",
		// which the last two characters remove. For example 12.01 gives 13.0, which gives "13".
		BigDecimal b = new BigDecimal(flo);
		double f1 = b.setScale(0, BigDecimal.ROUND_UP).doubleValue();
		String a = String.valueOf(f1);
		String num1 = a.substring(0, a.length() - 2);
		return num1;
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.alipayWithhold:// 代扣支付
			// 先判断用户有没有登录，未登录时跳转到登录页面

			File file = new File(getApplicationInfo().dataDir + "/shared_prefs/"
					+ "passwordFile" + ".xml");
			// The preferences file only exists once something has been saved under it, so its
			// presence is used as the logged-in check. Otherwise the user is sent to log in first.
			if (file.exists()) {

				payType = "ZFB";
				withholdGo();
			} else {
				Intent intentl = new Intent(PaySelectActivity.this,
						LoginActivity.class);
				startActivity(intentl);
			}

			break;
		case R.id.alipayRay:// 支付宝支付
			// An order with an offset remark can only be paid by withholding.
			if (Amount > 0) {
				Toast.makeText(PaySelectActivity.this,
						"请选择支付宝代扣支付", Toast.LENGTH_LONG).show();
				break;
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setMessage("使用支付宝支付会收取0.5%的手续费");
				dialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								pay(v);
							}
						});
				dialog.create().show();
			}
			break;
		// btn2 and btn3 belong to the menu_pay dialog built in onCreate and mirror the two buttons
		// of the payment success dialog.
		case R.id.btn2:
			Intent intent = new Intent(PaySelectActivity.this,
					NavigateTabActivity.class);
			startActivity(intent);
			break;
		case R.id.btn3:
			Intent intent_find = new Intent(PaySelectActivity.this,
					NavigateTabActivity.class);
			intent_find.putExtra("fromWhere", "orderManager");
			startActivity(intent_find);
			break;
		default:
			break;
		}
	}
}
