/*
 * Shows a flight order's details from the Flight and Policy objects passed in the launching
 * Intent, and lets the user submit that order. onCreate binds the views, then showActivity fills
 * in the date, the cities and the cabin, and works out prices from the policy's face price and
 * discount. Pressing the pay button reloads the checked passengers from the local person store.
 * getNetOrder then calls the order web service on a worker thread, and each reply becomes a
 * message code that mhandle delivers to getMessage on the UI thread. On success the parsed reply
 * is kept in Static.createorder, and the runnable opens PaySelectActivity with the order number
 * and the total.
 */
package com.weldelia.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.app.R;
import com.weldelia.app.db.MyDBHelper;
import com.weldelia.app.db.PersonDBHelper;
import com.weldelia.app.entity.ListViewRun;
import com.weldelia.app.entity.Person;
import com.weldelia.app.serializable.WeldeLiaRefund;
import com.weldelia.app.serializable.createorder.WeldeLiaOrderResponse;
import com.weldelia.app.serializable.flight.Flight;
import com.weldelia.app.serializable.policy.Policy;
import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.util.Static;
import com.weldelia.app.webservice.FlightService;
import com.weldelia.app.webservice.OrderService;
import com.weldelia.app.widget.base.BaseAlertDialogProtocol;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener for the pay button and for the error dialog's btn2. The
 * return button and the image use anonymous listeners.
 */
@SuppressLint("HandlerLeak")
public class OrderManagerTempDetialActivity extends Activity implements View.OnClickListener {
	/* 完成按钮、返回按钮 */
	private Button success_return, success_btnpay, shenqingtuipiao;
	/* 文本框 */
	private TextView 
	totalperson, detial_jieshuan, detial_jr, detial_price, price,// 价格
			success_title, success_orderstatus, success_time,
			success_week,
			success_acity,
			success_ecity,
			success_atime,
			success_etime,
			success_airportacity,
			success_airportecity, success_air, success_airline, success_cabin,
			success_fd,
			success_jjryf, success_paymoneny, 
			orderno1,
			chu,
			fei,
			chupiaoshudu, lirun,ranyou,
			detial_pmj,model,modeltype,mobile,printdis;
	/**
	 * Cleared and refilled on every pay click, then read by getNetOrder's worker thread to build
	 * the passenger strings.
	 */
	private ArrayList<Person> PList;//乘机人

	private ListViewRun success_personlv;//乘机人列表

	private ScrollView success_personscl;//滑动布局

	private Dialog dialog;//提示对话框

	/* 航班信息、政策信息 */
	private Flight flight;//航班信息对象。
	private Policy policy;//所选中的政策对象

	/* 乘机人数和手机号 */
	private String num,mobile1,airline1;

	/* 始发城市three-code、目的地城市three-code */
	private String acityma, ecityma ;//未使用

	/**
	 * City names looked up from the flight's city codes in showActivity; they are also passed on
	 * to PaySelectActivity.
	 */
	private String acity , ecity ;//从数据库获得

	/* 出发日期、航空公司、机票类型、出发机场、到达机场、折扣 出发日期--> 2013-04-22*/
	private String date, air, paymoney,gcabin,guizhe,guizhetext,
	 fd
			,  kjpaymoney, jjf,pmj;

	/* 判断创建订单请求是否超时线程中断 */
	private boolean isInterrupted = false;

	/* 对话框 */
	private Dialog mDialog;

	/* 服务对话框中的进度条 */
	private ProgressBar progressBar;

	private List<Map<String, String>> list = new ArrayList<Map<String, String>>()
	, list1 = new ArrayList<Map<String, String>>();

	/* 获取当前日期的星期 */
	private String Week = "", TAG = "OrderDetial";

	/* 保留两位小数 */
	private DecimalFormat fnum = new DecimalFormat("##0.00");
	/* 创建订单handle */
	private Handler mhandle;

	/* 图片和其延伸的文本 */
	private ImageView zhankaiTempImg;
	
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Android requires window features to be requested before setContentView.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_temp_detail);
		((WeldeLiaApplication) getApplication()).addActivity(this);
		/* 乘机人总容器 */
		PList = new ArrayList<Person>();
		// This must run before any view field is used and before showActivity, because it also
		// creates mhandle.
		findViewById();
		success_title.setText("订单详情");
		// One error dialog is built here and reused for every failed order; its btn2 is routed to
		// onClick, which dismisses it.
		View view = View.inflate(this, R.layout.error_dialog, null);
		dialog = new Dialog(OrderManagerTempDetialActivity.this, R.style.dialog);
		btn2 = (Button) view.findViewById(R.id.btn2);
		btn2.setOnClickListener(this);
		dialog.setContentView(view);
		showActivity();
		// The adapter has no items, so the passenger list starts empty.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				OrderManagerTempDetialActivity.this,
				android.R.layout.select_dialog_singlechoice);
		success_personlv.setAdapter(adapter);
		success_personlv.setParentScrollView(success_personscl);
		success_personlv.setMaxHeight(10000);
		

		guizhe = getResources().getString(R.string.tuigaiguizhe);//获取拓展信息
	
		// The protocol dialog receives the flight and policy that showActivity has already taken
		// from the Intent.
		zhankaiTempImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			

				Log.d(TAG,"1");
				new BaseAlertDialogProtocol(OrderManagerTempDetialActivity.this,flight,policy).show();
			}
		});

		new File(
				getApplicationInfo().dataDir + "/shared_prefs/passwordFile.xml");

		// On this screen only the pay action is offered; the refund button is hidden.
		success_btnpay.setVisibility(View.VISIBLE);
		shenqingtuipiao.setVisibility(View.GONE);
		success_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 显示订单详情
	 */
	private void showActivity()
	{
		// The Intent needs the extras "flight", "policy", "passagernum" and "phonenum"; later
		// steps parse passagernum as an integer.
		Bundle bundle = getIntent().getExtras();
		/* 取出航班信息和政策信息 */
		flight = (Flight) bundle.getSerializable("flight");
		policy = (Policy) bundle.getSerializable("policy");
		num = bundle.getString("passagernum");
		mobile1 = bundle.getString("phonenum");
		mobile.setText(mobile1);
		totalperson.setText(num);
		fd=policy.getK();


		// 出发日期时间
		date = flight.getSDate();
		success_time.setText(date);
		MyDBHelper dbHelper = new MyDBHelper();
		// getWeek parses the date field, so date must be assigned before this call.
		getWeek();
		success_week.setText(Week);
		// 始发城市
		acity = dbHelper.getCityName(this, flight.getSCity());
		// 目的地城市
		ecity = dbHelper.getCityName(this, flight.getEcity());
		// 出发地、目的地
		success_acity.setText(acity);
		success_ecity.setText(ecity);

		success_air.setText(air);
		// 航空公司
		String AirLine = (String) Static.AirComC
				.get(flight.getAirLine());
		// 航班号
		String FlightNo = flight.getFlightNo();
		// 用于构造航班信息的字符串
		String airinformation = AirLine + FlightNo;
		success_airline.setText(airinformation);
		model.setText(flight.getFModelType());
		// 机票类型
		String zcw = (String) Static.cabin1
				.get(flight.getC());
		// Cabin codes missing from Static.cabin1 fall back to the economy-class label.
		if(zcw == null)
			zcw = "经济舱";
		success_cabin.setText(zcw);
		// 进出港时间
		success_atime.setText(flight.getStime());
		success_etime.setText(flight.getEtime());

		printdis.setText(zcw+"票面价:");
		pmj=policy.getP();
		// Float.valueOf throws NumberFormatException if the policy price is not numeric.
		detial_pmj.setText(floattostr(Float.valueOf(pmj)));
		// 折扣
		fd =policy.getK();
		success_fd.setText(fd  + "%");
		// The settlement price is the face price less the discount percent: pmj "1000" with fd "3"
		// gives 0.97 × 1000 = 970.
		detial_jieshuan.setText(floattostr((1 - Float.valueOf(fd) / 100) * Float.valueOf(pmj)));//实际结算价
		// 基建费和燃油费
		jjf = flight.getTax();
		detial_jr.setText(floattostr(Float.valueOf(jjf)));
		ranyou.setText(floattostr(Float.valueOf(jjf)));
		// 实际结算价和机场建设费、燃油费
		detial_price.setText(floattostr((1 - Float.valueOf(fd) / 100) * Float.valueOf(pmj)+ Float.valueOf(jjf)));//实际支付价
		price.setText(floattostr((1 - Float.valueOf(fd) / 100) * Float.valueOf(pmj)+ Float.valueOf(jjf)));
		
		success_paymoneny.setVisibility(View.VISIBLE);
		// floattostr returns a whole-number string, so parseInt accepts it. For example, 1020 per
		// ticket × num "2" = "2040".
		paymoney = String.valueOf(Integer.parseInt(floattostr((1 - Float.valueOf(fd) / 100) * Float.valueOf(pmj)+ Float.valueOf(jjf))) * Integer.parseInt(num));
		success_paymoneny.setText("￥"+paymoney);//实付款
		// 利润 = 票面价 - 结算价
		String li=String.valueOf(Integer.parseInt(floattostr(Float.valueOf(pmj)))-Integer.parseInt(floattostr((1 - Float.valueOf(fd) / 100) * Float.valueOf(pmj))));
		lirun.setText(li);
		chupiaoshudu.setText(policy.getEfficiency());
		chu.setText(policy.getOutWorkTime());
		fei.setText(policy.getRefundWorkTime());
	}
	
	/**
	 * Shows a progress dialog, then creates the order off the UI thread. Every outcome is reported
	 * by sending a message code to mhandle, never by touching views from the worker.
	 */
	private void getNetOrder() {
		
		View layout = getLayoutInflater().inflate(R.layout.servicedialog, null);
		mDialog = new Dialog(OrderManagerTempDetialActivity.this,
				R.style.smsDialog);
		mDialog.setContentView(layout);
		mDialog.show();
		isInterrupted = false;
		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);
		// Tapping the progress bar sets isInterrupted and closes the dialog.
		progressBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isInterrupted = true;
				mDialog.dismiss();
			}
		});

		new Thread() {
			@Override
			public void run() {
				// 存放乘机人信息，创建订单需要用到，乘机人字符串之间用|分开,
				// 身份证为字符串的字符之间用|分开,同时name也要用|分开

				String policyid =null,name = "", idcard = "", cabins = null, airline = null, scity = null, ecity = null, sdate = null, dotnum = null, fModel = null,tickerPrice=null;
				String kt=null, res = null ,isallowpnr ="" ,autopay="F",offsetMoney="";


				policyid=policy.getPolicyID();

				cabins = policy.getC();
				
				airline = flight.getFlightNo();
				scity = flight.getSCity();
				ecity = flight.getEcity();
				sdate = flight.getSDate();
				dotnum=policy.getK();
				fModel=flight.getFlightType();

				// 价格
				tickerPrice=policy.getP();
				kt=policy.getKT();

				    // Names and IDs are joined with "|", and each ID gets an "NI" prefix. For
				    // example, passengers A (1) and B (2) give "A|B|" and "NI1|NI2|" before the
				    // trailing bar is cut off.
				    for(Person p:PList)
				    {
						name = name + p.getName() + "|";
						idcard = idcard + "NI" + p.getNumber()
								+ "|";
					
				    }
				// This needs at least one passenger, or substring gets −1 and throws; onClick only
				// calls getNetOrder when PList is non-empty.
				name = name.substring(0, name.length() - 1);
				idcard = idcard.substring(0, idcard.length() - 1);
				res = OrderService.getInstance().CreateOrder(policyid, name,
						idcard, cabins, airline, scity, ecity, sdate, dotnum,isallowpnr,autopay,
						fModel, mobile1,tickerPrice ,kt,offsetMoney);	
				Log.e("res", "");
				Log.e("policyid",policyid);
				Log.e("cabins", cabins);
				Log.e("airline", airline);
				Log.e("scity", scity);
				Log.e("ecity",ecity);
				Log.e("dotnum", dotnum);
				Log.e("isallowpnr", isallowpnr);
				Log.e("autopay", autopay);
				Log.e("fModel", fModel );
				Log.e("kt", kt);	
				// The checks run in order and the first match wins. A null reply gives 7,
				// "timeOut" gives 3, the three service codes give 4, 5 and 6, an "OrderNo" reply
				// is parsed, and anything else gives 2.
				if (res == null) {
					Message msg = new Message();
					msg.what = 7;
					mhandle.sendMessage(msg);
				} else {
					if (res.contains("timeOut")) {
						// 网络请求超时,定义发送消息,界面弹出Toast提示
						Message msg = new Message();
						msg.what = 3;
						mhandle.sendMessage(msg);
					} else if (res.contains("300266")) {
						Message msg = new Message();
						msg.what = 4;
						mhandle.sendMessage(msg);
					} else if (res.contains("300300")) {
						Message msg = new Message();
						msg.what = 5;
						mhandle.sendMessage(msg);
					} else if (res.contains("300272")) {
						Message msg = new Message();
						msg.what = 6;
						mhandle.sendMessage(msg);
					} else if (res.contains("OrderNo")) {
						// 把XML字符串转为JinRiOrderResponse对象
						XStream xstream = newResponseXStream();
						xstream.alias("WeldeLiaOrderResponse",
								WeldeLiaOrderResponse.class);
						xstream.alias("Response",
								WeldeLiaOrderResponse.Response.class);
						WeldeLiaOrderResponse order = (WeldeLiaOrderResponse) xstream
								.fromXML(res);
						// The order is stored before message 1 is sent, so the runnable that
						// handles code 1 finds Static.createorder set.
						Static.createorder = order;
						String Result = order.Result;
						// "T" reports success; any other Result reports a failed order.
						if (Result.equals("T")) {
							Message msg = new Message();// 操作成功
							msg.what = 1;
							mhandle.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 2;
							mhandle.sendMessage(msg);
						}
					} else {
						// 创建订单失败
						Message msg = new Message();
						msg.what = 2;
						mhandle.sendMessage(msg);
					}
				}

			}
		}.start();
	}

	private void findViewById() {
		success_return = (Button) findViewById(R.id.top_return);
		success_btnpay = (Button) findViewById(R.id.success_btnpay);
		success_title = (TextView) findViewById(R.id.top_title);
		success_orderstatus = (TextView) findViewById(R.id.orderstatus);
		success_time = (TextView) findViewById(R.id.success_time);
		success_acity = (TextView) findViewById(R.id.success_acity);
		success_ecity = (TextView) findViewById(R.id.success_ecity);
		success_atime = (TextView) findViewById(R.id.success_atime);
		success_etime = (TextView) findViewById(R.id.success_btime);
		success_airportacity = (TextView) findViewById(R.id.success_airportacity);
		success_airportecity = (TextView) findViewById(R.id.success_airportecity);
		success_air = (TextView) findViewById(R.id.success_air);
		success_airline = (TextView) findViewById(R.id.success_airline);
		success_cabin = (TextView) findViewById(R.id.success_cabin);
		success_fd = (TextView) findViewById(R.id.success_fd);
		orderno1 = (TextView) findViewById(R.id.orderNum);
		success_jjryf = (TextView) findViewById(R.id.success_jjf);
		success_paymoneny = (TextView) findViewById(R.id.paymoneny);
		success_personlv = (ListViewRun) findViewById(R.id.success_personlv);
		success_personscl = (ScrollView) findViewById(R.id.success_personscl);
		success_week = (TextView) findViewById(R.id.success_week);
		shenqingtuipiao = (Button) findViewById(R.id.shenqingtuipiao);
		totalperson = (TextView) findViewById(R.id.totalperson);
		detial_jieshuan = (TextView) findViewById(R.id.detial_jieshuan);
		detial_jr = (TextView) findViewById(R.id.detial_jr);
		detial_price = (TextView) findViewById(R.id.detial_price);
		price = (TextView) findViewById(R.id.price);
		zhankaiTempImg = (ImageView) findViewById(R.id.zhankaiTempImg);

		chu = (TextView) findViewById(R.id.chu);
		fei = (TextView) findViewById(R.id.fei);
		chupiaoshudu = (TextView) findViewById(R.id.speedNum);
		lirun = (TextView) findViewById(R.id.lirun);
		ranyou=(TextView) findViewById(R.id.detial_you);
		detial_pmj=(TextView) findViewById(R.id.detial_pmj);
		model = (TextView) findViewById(R.id.model);
		modeltype=(TextView)findViewById(R.id.modeltype);
		mobile=(TextView)findViewById(R.id.mobile);
		printdis = (TextView) findViewById(R.id.printdis);


		success_btnpay.setOnClickListener(this);
		// The Handler is created on the UI thread, so handleMessage and getMessage run there even
		// when the worker thread sends the message.
		mhandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				getMessage(msg);
			}
		};

	}

	/**
	 * 跳转到创建订单回调
	 * 
	 * @param msg
	 */
	private void getMessage(Message msg) {
		// Code 1 opens the payment screen, 2 shows the error dialog, 3 to 7 show a Toast, and
		// unknown codes just close the progress dialog. Every branch dismisses mDialog.
		switch (msg.what) {
		case 1:
			// The runnable is queued on the same handler, so it runs after this message has
			// finished being handled.
			mhandle.post(runnable);
			mDialog.dismiss();
			break;
		case 2:
			mDialog.dismiss();
			dialog.show();
			break;
		case 3:
			Toast.makeText(OrderManagerTempDetialActivity.this, "网络请求超时,请重新订位！",
					Toast.LENGTH_LONG).show();
			mDialog.dismiss();
			break;
		case 4:
			Toast.makeText(OrderManagerTempDetialActivity.this, "你输入的身份证号码有误！",
					Toast.LENGTH_LONG).show();
			mDialog.dismiss();
			break;
		case 5:
			Toast.makeText(OrderManagerTempDetialActivity.this, "该舱位无运价,请重新选择舱位！",
					Toast.LENGTH_LONG).show();
			mDialog.dismiss();
			break;
		case 6:
			Toast.makeText(OrderManagerTempDetialActivity.this,
					"该订单乘客已存在多笔订单，无法继续创建!", Toast.LENGTH_LONG).show();
			mDialog.dismiss();
			break;
		case 7:
			Toast.makeText(OrderManagerTempDetialActivity.this, "订单信息为空，请重新登录",
					Toast.LENGTH_LONG).show();
			mDialog.dismiss();
			break;
		default:
			mDialog.dismiss();
			break;
		}
	}

	/**
	 * 跳转到支付选择页面
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(OrderManagerTempDetialActivity.this,
					PaySelectActivity.class);
			// Static.createorder.Response must be non-null here; it comes from the reply parsed in
			// getNetOrder.
			String orderno = Static.createorder.Response.OrderNo;
			
			intent.putExtra("acity", acity);
			intent.putExtra("ecity", ecity);
			intent.putExtra("orderno", orderno);
			// Both payment extras carry the same total computed in showActivity.
			intent.putExtra("kjpaymoney", paymoney);
			intent.putExtra("paymoney", paymoney);

			startActivity(intent);

		}
	};

	/**
	 * 获取出发日期的星期，结果存入Week
	 */

	private void getWeek() {
		// Sets Week from the departure date. If parsing fails, the stack trace is printed and the
		// calendar keeps the current time, so today's weekday is shown instead.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(date));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
		if (c.get(Calendar.DAY_OF_WEEK) == 1) {
			Week = "星期日";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 2) {
			Week = "星期一";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 3) {
			Week = "星期二";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 4) {
			Week = "星期三";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 5) {
			Week = "星期四";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 6) {
			Week = "星期五";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 7) {
			Week = "星期六";
		}
	}
	

	/**
	 * Fetches the refund rules for this flight and policy on the calling thread, stores their text
	 * in guizhetext, then shows it in ZhankaiDialog1. If the fetch or parse throws, guizhetext
	 * keeps its previous value.
	 */
	private void zhankai() {
		
		try {
			String result2 = FlightService.getInstance().GetRefundStipulate(
					flight.getAirLine(), flight.getC(), 
					flight.getSCity(), flight.getEcity(), date, policy.getPolicyID(),
					"1");
			Log.d(TAG, result2 + "result");
			XStream xstream1 = newResponseXStream();
			xstream1.alias("WeldeLiaResponse", WeldeLiaRefund.class);
			WeldeLiaRefund response = (WeldeLiaRefund) xstream1.fromXML(result2);
			guizhetext = response.Response.RefundStipulate;
			
		} catch (Exception e) {
			System.out.println("exception");
			e.getMessage();
		}
		Log.d(TAG, guizhetext + "result");
		ZhankaiDialog1 dia = new ZhankaiDialog1(this);

		dia.show();
	}

	/**
	 * Full-screen style dialog that renders guizhetext as HTML and closes itself on a quick tap.
	 */
	private class ZhankaiDialog1 extends Dialog implements View.OnTouchListener {
        public WebView zhankai;
		private ZhankaiDialog1(Context context) {
			super(context, R.style.FunctionDialog);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.guojizhankai);
			zhankai= (WebView) findViewById(R.id.zhankaiid);
		    // The text is loaded as HTML, with about:blank as the base URL for any relative links.
		    zhankai.loadDataWithBaseURL("about:blank", guizhetext, "text/html",
					"utf-8", null);
			zhankai.setOnTouchListener(this);
		}

		long downMillis;

		/* 短按(小于50毫秒)时关闭对话框 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downMillis = System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				long mills = System.currentTimeMillis() - downMillis;
				Log.e("dianji", "dianji");
				if (mills < 50) {
					this.cancel();
					return true;
				}
				break;
			}
			return false;
		}

	}
	


	/**
	 * 创建只允许解析响应实体类型的XStream
	 */
	private XStream newResponseXStream() {
		// XStream starts by denying every type and is then opened to null, primitives, String,
		// collections, maps and anything under com.weldelia.app.serializable. A response class
		// outside that package tree makes fromXML throw.
		XStream xstream = new XStream();
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[] { String.class });
		xstream.allowTypeHierarchy(java.util.Collection.class);
		xstream.allowTypeHierarchy(java.util.Map.class);
		xstream.allowTypesByWildcard(new String[] { "com.weldelia.app.serializable.**" });
		return xstream;
	}

	/**
	 * 将Float类型转为String
	 * 
	 * @param flo
	 * @return
	 */
	private String floattostr(float flo) {
		// The float is rounded half-up to two decimals, then rounded up to a whole number, and the
		// trailing ".0" is cut off. For example, 812.345f becomes 812.35, then 813, then "813.0",
		// and finally "813".
		BigDecimal decimal = new BigDecimal(flo);
		double double1 = decimal.setScale(2, BigDecimal.ROUND_HALF_UP).setScale(0, BigDecimal.ROUND_UP)
				.doubleValue();
		String s = String.valueOf(double1);
		return s.substring(0, s.length() - 2);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.success_btnpay:
			// PList is cleared first so repeated clicks do not add the same passengers twice.
			PList.clear();
			PList.addAll(PersonDBHelper.newInstance(
					OrderManagerTempDetialActivity.this).getIScheckPersons());
			// With no checked passenger, only a Toast is shown and no request is sent.
			if (PList.isEmpty()) {
				Toast.makeText(OrderManagerTempDetialActivity.this, "请选择乘机人！",
						Toast.LENGTH_LONG).show();
				break;
			}
			getNetOrder();
			break;
		case R.id.btn2:
			dialog.dismiss();
			break;
		default:
			break;
		}

	}
	/**
	 * Assigned in onCreate from the error dialog's layout; its clicks come back through onClick.
	 */
	private Button btn2;
	
	
}
