/*
 * Verifies a user's Alipay account by having them pay one cent before they set a payment password.
 * findview copies the launching Intent's extras into static fields and creates the one-cent order
 * number. Tapping the pay button builds and RSA-signs an order string, then runs PayTask.pay on a
 * worker thread. The raw result returns through payHandler, and a 9000 status starts payCentCheck,
 * which asks PayService on another thread to confirm the payment and parses its XML reply with
 * getResults. Success moves on to DkPwdSetActivity with the same extras, while failures lead to
 * showAlertDialog, which offers a return to PaySelectActivity.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.weldelia.app.R;
import com.weldelia.app.alipay.Result;
import com.weldelia.app.alipay.Rsa;
import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.webservice.PayService;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ChekDkActivity extends Activity   implements View.OnClickListener {
	

	private TextView  tv_paycount;	
	
    
    private Button btpay, breturn;
    private  TextView stilte;
    private final String TAG = ChekDkActivity.class.getSimpleName();
    /**
     * Message codes for payHandler; only RQF_PAY messages carry a payload, the raw string returned
     * by PayTask.pay.
     */
    private final static int RQF_PAY = 1;
    
    /**
     * These fields are static, so every instance shares them and they outlive the activity;
     * findview overwrites them from each new launching Intent. getOrderInfo and payCentCheck both
     * read oneCentOrderNo, which ties the signed order to the server check.
     */
    private static String acity, ecity, payCount, payType, orderNo, payMoney,
			hasPwd, aliPaymoney,oneCentOrderNo,message;
    
    private static final int ERRORCODE = 2;
	private static final int CHECKPAYSUCCESS = 3;
	private static final int CHECKPAYFAIL = 4;
	private static final int TIMEOUT = 5;
	private Dialog mDialog;

	/**
	 * Set when the user taps the progress bar in the check dialog. The worker thread in
	 * payCentCheck reads it after the service call and drops the reply if it is set. payCentCheck
	 * resets it to false on every call.
	 */
	private boolean isInterrupted = false;

	
	/**
	 * Raw reply from PayService, written by the worker thread in payCentCheck.
	 */
	private static String result ;

	private ProgressBar progressBar;
    
 	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);

 		// Must come before setContentView, because requesting a window feature after the content
 		// is set throws.
 		requestWindowFeature(Window.FEATURE_NO_TITLE);
 		setContentView(R.layout.activity_chek_dk);
 		findview();
 	}
 	public void findview()  
	{
		Intent intent = getIntent();
		acity=  intent.getStringExtra("acity");
		ecity=  intent.getStringExtra("ecity");
		payCount=  intent.getStringExtra("paycount");
		orderNo = intent.getStringExtra("orderno");
		payMoney = intent.getStringExtra("paymoney");
		hasPwd =intent.getStringExtra("haspwd");
		aliPaymoney = intent.getStringExtra("kjpaymoney");
		payType = intent.getStringExtra("paytype");
		tv_paycount=(TextView)findViewById(R.id.paycount);
		btpay = (Button) findViewById(R.id.bt_payok);
		btpay.setOnClickListener(this);
		tv_paycount.setText(payCount);
		stilte= (TextView)findViewById(R.id.top_title);
		breturn =(Button)findViewById(R.id.top_return);
		stilte.setText("账号验证");
		breturn.setOnClickListener(this);
		// Generated once per launch, so pressing pay again on the same screen reuses this order
		// number.
		oneCentOrderNo = getOutTradeNo();
	}
 	@Override
 	public boolean onCreateOptionsMenu(Menu menu) {
 		// Inflate the menu; this adds items to the action bar if it is present.
 		getMenuInflater().inflate(R.menu.chek_dk, menu);
 		return true;
 	}
 	  private Handler payHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            // Built for every message, though only RQF_PAY messages set obj; the other codes
	            // are sent with obj left null.
	            Result result = new Result((String) msg.obj);
	            switch (msg.what) {
	                case RQF_PAY:
	                    // 支付返回的值，判断是不是成功: only a paid one cent is checked with the server.
	                    Toast.makeText(ChekDkActivity.this, result.getResult(), Toast.LENGTH_SHORT).show();
	                    // Tests the raw string for the literal resultStatus={9000}, not the parsed
	                    // Result; any other status goes straight to showAlertDialog.
	                    if (String.valueOf(msg.obj).contains("resultStatus={9000}")) {
	                        payCentCheck();
	                    } else {
	                        showAlertDialog();
	                    }
	                    break;
	        		case ERRORCODE:// 出现错误
	        			Toast.makeText(ChekDkActivity.this, "出现意外错误,请重新点击",
	        					Toast.LENGTH_LONG).show();
	        			mDialog.dismiss();
	        			break;
	        		case CHECKPAYSUCCESS:// 校验成功,设置支付密码
	        			// Forwards the order extras unchanged, except paytype, which
	        			// DkPwdSetActivity is not given.
	        			Intent in = new Intent(ChekDkActivity.this,
	        					DkPwdSetActivity.class);
	        			in.putExtra("acity", acity);
	        			in.putExtra("ecity", ecity);
	        			in.putExtra("paycount", payCount);
	        			in.putExtra("orderno", orderNo);
	        			in.putExtra("paymoney", payMoney);
	        			in.putExtra("haspwd", hasPwd);
	        			in.putExtra("kjpaymoney", aliPaymoney);
	        			finish();
	        			mDialog.dismiss();
	        			startActivity(in);
	        			break;
	        		case CHECKPAYFAIL:// 校验失败
	        			
	        			mDialog.dismiss();
	        			showAlertDialog();
	        			break;
	        		case TIMEOUT:// 超时
	        			Toast.makeText(ChekDkActivity.this, "网络请求超时,请重新开始！",
	        					Toast.LENGTH_LONG).show();
	        			mDialog.dismiss();
	        			break;
	            }
	        }
	    };
 	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return: // 返回
			finish();
			break;
		case R.id.bt_payok: // 支付验证
			Toast.makeText(ChekDkActivity.this, "请务必使用输入的支付宝账号支付！", Toast.LENGTH_SHORT).show();
			// 调用支付宝
			payfor(v);
			break;
		}
	}
 	
 	/**
 	 * Builds the one-cent order string, signs it and hands it to PayTask on a new thread, since
 	 * pay returns only when the payment flow ends. The reply comes back to the main thread through
 	 * payHandler as RQF_PAY.
 	 */
 	public void payfor(View v) {
 		String orderInfo = null;
		/**
		 * 需要传的参数
		 * partner 		签约的支付宝账号名
		 * seller 		收款的支付宝账号
		 * out_trade_no 订单号
		 * subject 		商品名称
		 * body    		商品详情
		 * total_fee 	总金额
		 * notify_url 	支付结果通知地址
		 * _input_charset 编码格式
		 * it_b_pay 	最晚付款（下单后多久内付款）
		 */
		try {
			String subject="验证支付宝账号";
			String body="支付一分钱验证账号";
			String price="0.01";
			
			String info = getOrderInfo(subject, body, price);
			String sign;
			// The signature is computed over the exact unsigned string and then URL-encoded, so
			// characters in it cannot break the &-separated key="value" format.
			sign = URLEncoder.encode(sign(info), "UTF-8");
			// Final form: partner="…"&…&it_b_pay="30m"&sign="…"&sign_type="RSA"; the signed part
			// itself stays unencoded.
			orderInfo = info + "&sign=\"" + sign + "\"&"
					+ getSignType();
			
		} catch (UnsupportedEncodingException e1) {
		}
 		// Copied into a final local so the anonymous Runnable can capture it.
 		final String PayInfo = orderInfo;
 		Runnable payRunnable = new Runnable() {
 			
 			public void run() {
 				PayTask alipay = new PayTask(ChekDkActivity.this);
 				String result = alipay.pay(PayInfo);
 				
 				Message msg = new Message();
 				msg.what = RQF_PAY;
 				msg.obj = result;
 				payHandler.sendMessage(msg);
 			}
 		};
 		
 		//可以在线程中跑
 		Thread payThread = new Thread(payRunnable);
 		payThread.start();
 	}
 
 	/**
	 * 检查支付宝账户是否存在
	 * 
	 * @param v
	 */
	public void check(View v) {
		final PayTask task = new PayTask(ChekDkActivity.this);
		final boolean isExist = task.checkAccountIfExist();
		Toast.makeText(ChekDkActivity.this, isExist + "", Toast.LENGTH_SHORT)
				.show();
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
	 * create the order info. 创建订单信息
	 * 
	 */
	public static String getOrderInfo(String subject, String body, String price) {
// 		partner 		签约的支付宝账号名
//		seller_id 		收款的支付宝账号
//		out_trade_no 	订单号
//		subject 		商品名称
//		body    		商品详情
//		total_fee 		总金额
//		notify_url 		支付结果通知地址
//		_input_charset 	编码格式
//		it_b_pay 		最晚付款（下单后多久内付款）
		String orderInfo = "partner=" + "\"" + "YOUR_PARTNER_ID" + "\"";
		orderInfo += "&";
		orderInfo += "seller_id=" + "\"" + "YOUR_SELLER_ID" + "\"";
		orderInfo += "&";
		// Reads the static oneCentOrderNo, so findview must have run first; payCentCheck later
		// sends the same number to PayService.
		orderInfo += "out_trade_no=" + "\"" + oneCentOrderNo + "\"";
		orderInfo += "&";
		orderInfo += "subject=" + "\"" + subject + "\"";
		orderInfo += "&";
		orderInfo += "body=" + "\"" + body + "\"";
		orderInfo += "&";
 		orderInfo += "total_fee=" + "\"" + price + "\"";
		orderInfo += "&";
		// The notify address is built from the WeldeLiaApplication.inlandURL base.
		orderInfo += "notify_url=\"" + WeldeLiaApplication.inlandURL + "/Notify/Alipay/RedCent_notify.aspx\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";

		return orderInfo;
	}

	/**
	 * get the out_trade_no for an order. 生成商户订单号，该值在商户端应保持唯一（可自定义格式规范）
	 * 
	 */
	public static String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);
	
		Random r = new Random();
		key = key + r.nextInt();
		// Keeps the first 15 characters. For example, 0312154530 plus nextInt -123456789 gives
		// 0312154530-123456789, which is cut to 0312154530-1234, so the number can contain a minus
		// sign.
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
		return Rsa.sign(content, "YOUR_RSA_PRIVATE_KEY");
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
	public void payCentCheck() {
		// Stored credentials from the passwordFile preferences; when nothing is stored, the
		// defaults aaa and *** are sent as they are.
		SharedPreferences settings = getSharedPreferences("passwordFile", 0);
		final String name = settings.getString("name", "aaa"), pwd = settings.getString(
				"pass", "***");

		LayoutInflater inflater = this.getLayoutInflater();
		View layout = inflater.inflate(R.layout.servicedialog, null);

		mDialog = new Dialog(ChekDkActivity.this, R.style.smsDialog);
		mDialog.setContentView(layout);
		mDialog.show();

		isInterrupted = false;
		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);

		/** 为进度条按钮设置监听器 */
		progressBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isInterrupted = true;
				mDialog.dismiss();
			}
		});

		new Thread() {
			public void run() {
				try {
					result = PayService
							.getInstance()
							.autoPayContractByPayOrder(
									name,
									pwd,payCount,payType,oneCentOrderNo);
					
				} catch (Exception e1) {
					// Any exception from the service call ends the thread without posting a
					// message to payHandler.
					return;
				}
				if (!isInterrupted) {
					// The literal timeOut is checked first, then any reply containing ErrorCode;
					// everything else is treated as XML for getResults.
					if (result.equals("timeOut")) {
						Message msg = new Message();
						msg.what = TIMEOUT;
						payHandler.sendMessage(msg);

					} else if (result.contains("ErrorCode")) {
						Message msg = new Message();
						msg.what = ERRORCODE;
						payHandler.sendMessage(msg);
					} else {
						try {
							Map<String, String> sc = getResults(result);
							
							// Status 0 means the cent was confirmed; this branch dismisses the
							// dialog and starts DkPwdSetActivity directly from the worker thread
							// rather than through payHandler.
							if (sc.get("Status").equals("0")) {
								
								Intent in = new Intent(ChekDkActivity.this,
										DkPwdSetActivity.class);
								in.putExtra("acity", acity);
								in.putExtra("ecity", ecity);
								in.putExtra("paycount", payCount);
								in.putExtra("orderno", orderNo);
								in.putExtra("paymoney", payMoney);
								in.putExtra("haspwd", hasPwd);
								in.putExtra("kjpaymoney", aliPaymoney);
								mDialog.dismiss();
								startActivity(in);
								finish();
							}else{
								
								// The server's Message text goes into the static message field;
								// showAlertDialog shows its own fixed text instead.
								message = sc.get("Message");
								// 对话框需在主线程弹出
								Message msg = new Message();
								msg.what = CHECKPAYFAIL;
								payHandler.sendMessage(msg);
							}							

						} catch (Exception e) {
							// A reply without a Response element leaves the map empty, so Status
							// is null and the resulting exception ends up here; no message is then
							// sent.
							e.printStackTrace();
						}

						 
					}
					
				
				}	
			}
		}.start();
		
	}

	/**
	 * Asks whether to leave the unfinished check. Confirming returns to PaySelectActivity with all
	 * the order extras, and cancelling leaves the user on this screen.
	 */
	public void showAlertDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(ChekDkActivity.this);
		
		dialog.setMessage("您还没有完成支付，确认退出？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent it = new Intent(ChekDkActivity.this,
								PaySelectActivity.class);
						it.putExtra("acity", acity);
						it.putExtra("ecity", ecity);
						it.putExtra("kjpaymoney", aliPaymoney);
						it.putExtra("haspwd", hasPwd);
						it.putExtra("paycount", payCount);
						it.putExtra("paytype", payType);
						it.putExtra("orderno", orderNo);
						it.putExtra("paymoney", payMoney);
						// This marker extra is added only on this return path.
						it.putExtra("chekpayfail", "chekPayFail");
						finish();
						startActivity(it);
					}
				});
		// The empty listener still closes the dialog, because AlertDialog buttons dismiss it by
		// default.
		dialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
		dialog.create().show();
	}
	// 用来解析xml文件，返回的是一个map对象
		public Map<String, String> getResults(String result) throws Exception {

			Map<String, String> count = new HashMap<String, String>();
			SAXReader reader = new SAXReader();
			// 外部实体一律解析为空内容
			reader.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// Parses the service reply as an in-memory XML document.
			Document document = reader.read(new StringReader(result));

			Element root = document.getRootElement();

			// Reads only direct children of the root named Response. With several of them, the
			// last one's Status and Message win, because put overwrites.
			List list = root.elements("Response");

			Iterator list1 = list.iterator();

			while (list1.hasNext()) {
				Element listint = (Element) list1.next();

				// element() returns null when Status or Message is missing, and getTextTrim then
				// throws into the caller's catch.
				count.put("Status", listint.element("Status").getTextTrim());
				count.put("Message", listint.element("Message").getTextTrim());

			}

			return count;

		}
 }
