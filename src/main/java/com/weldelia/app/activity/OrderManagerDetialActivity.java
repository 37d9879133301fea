/*
 * Shows one flight order's details. onCreate binds the views, then getMessage fetches the order
 * XML for the orderno extra, parses it with XStream into WeldeLiaResponse, keeps it in
 * Static.jinriresponse, and fills the labels, prices and passenger list. getMessage's return code
 * tells onCreate whether to toast and close or to wire the buttons. The pay button is shown only
 * while the status text is 等待支付, and it hands route, amounts and order number to PaySelectActivity
 * if no more than 30 minutes have passed since the order time. The expand image opens
 * ZhankaiDialog1, which assigns mPb and zhankaiwebview and then calls requestProtocol; that
 * fetches the refund rules on a worker thread and posts the HTML back through mHandler.
 */
package com.weldelia.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.app.R;
import com.weldelia.app.db.MyDBHelper;
import com.weldelia.app.entity.ListViewRun;
import com.weldelia.app.serializable.WeldeLiaRefund;
import com.weldelia.app.serializable.WeldeLiaResponse;
import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.util.Static;
import com.weldelia.app.webservice.FlightService;
import com.weldelia.app.webservice.OrderService;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 此类描述的是: 订单详情
 */
@SuppressLint("HandlerLeak")
public class OrderManagerDetialActivity extends Activity {
	/* 返 回 */
	private Button success_return;
	/* title */
	private TextView success_title;
	/* 时间 */
	private TextView success_time;
	/* 机场 */
	private TextView success_acity, success_ecity, success_airportacity,
			success_airportecity;
	/**
	 * personnum shows the passenger count in the pay bar, and totalperson shows the same count in
	 * the detail area.
	 */
	private TextView personnum, printdis;
	/* 时间 */
	private TextView success_atime, success_etime;
	/* 航空公司 */
	private TextView success_air, success_airline;
	/* 舱位 */
	private TextView success_cabin;
	/* 折扣 */
	private TextView success_fd;
	/* 客票金额 */
	private TextView success_jjryf, success_paymoneny;
	/* 价格 */
	private TextView detial_jieshuan, detial_jr, detial_price, price;
	/* 政策详情 */
	private ImageView zhankai;
	/* 政策详情 */
	private TextView chu, fei, ranyou, chupiaoshudu, lirun, detial_pmj,
			totalperson;
	/* 政策 */
	private String pmj, cabin, fd, cabin1, paymoney, airline1;
	/* 机场 */
	private String airportacity, airportecity;
	/* 乘机人列表 */
	private ListViewRun success_personlv;
	private SharedPreferences sp;
	/* 订单查询结果 */
	private String Result;
	/* 密码文件名 */
	private static final String FILE_NAME = "passwordFile.xml";
	/* 展开webview */
	private WebView zhankaiwebview;
	/* 展开webview进度条 */
	private ProgressBar mPb;
	protected Object position;
	protected Object mProgress;
	/* 政策ID */
	private String policyid, gcabin, gsdate;
	/* 退票规责 */
	private String guizhe, guizhetext;
	/* 时间 */
	private String atime, etime, time;
	/* 申请退票按钮 */
	private Button shenqingtuipiao;
	/* 底部支付按钮 */
	private Button success_btnpay;
	/* 星期 */
	private TextView success_week;
	/* 乘机人集合 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * list holds passenger rows for ticketed orders (status code above 1), and list1 holds rows
	 * for the other orders; each list goes with its own row layout.
	 */
	private List<Map<String, String>> list1 = new ArrayList<Map<String, String>>();

	/**
	 * getWeek appends to this field instead of replacing it, so it must start empty before that
	 * single call.
	 */
	private String Week = "";
	private String DepartDate, acity, ecity, acityma, ecityma;
	/**
	 * orderstatus1 is the display text mapped from the numeric orderstatus; onCreate compares
	 * against this text, not the code.
	 */
	private String air, airline, offsetRemark, orderstatus1;
	/*
	 * 支付传递
	 */
	private String Amount;
	/**
	 * Raw policy texts from the order, shown unchanged in the chu, fei and chupiaoshudu views.
	 */
	private String chu1, fei1, discount1, chupiaoshudu1;
	/* 乘机人 */
	private String pname, pcard, jjf, kjpaymoney;
	/* 乘机人数 */
	private int personcount;
	/* 订单状态 OrderStatus 订单id */
	private String orderstatus, orderno;
	/* 票号和乘机人 */
	private TextView orderno1, success_orderstatus, mobile,
			success_btime, model, modeltype;
	/* 退票乘机人 piaostatus. */
	private String piaostatus, mobile1, model1, modeltype1;
	private DecimalFormat fnum = new DecimalFormat("##0.00");
	private ViewGroup vs;
	private String TAG = "OrderDetial";
	private ScrollView success_personscl;
	private LinearLayout isDiscountLay;
	private ImageView zhankaiImg;
	/**
	 * Created on the UI thread in onCreate, so runnables posted from the worker in requestProtocol
	 * run on the main thread.
	 */
	private Handler mHandler;
    private RelativeLayout bottompay;

	// =======================================================================
	// 生命周期
	// =======================================================================
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_detail);
		((WeldeLiaApplication) getApplication()).addActivity(this);

		// Must run before getMessage, which writes into these views and toggles isDiscountLay.
		findViewById();
		success_title.setText("订单详情");
		mHandler = new Handler();
		// Placeholder empty adapter; getMessage replaces it with a SimpleAdapter once passengers
		// are parsed.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_singlechoice);
		success_personlv.setAdapter(adapter);
		success_personlv.setParentScrollView(success_personscl);
		success_personlv.setMaxHeight(10000);

		// getMessage runs synchronously here, including the order request. It returns 1 after the
		// views are filled, -2 on a timeout reply, -3 on an error reply, -4 on an empty order
		// number, and 1000 when no departure date was parsed, having already finished the activity
		// in that case.
		int b = getMessage();
		/* 获取数据: 机场,航空等 出错 */
		if (b != 1000) {
			if (b == -2) {
				Toast.makeText(getApplicationContext(), "由于网络原因,系统请求超时,请重新请求!",
						Toast.LENGTH_SHORT).show();
				finish();
			} else if (b == -3) {
				Toast.makeText(getApplicationContext(), "当前状态无数据！",
						Toast.LENGTH_SHORT).show();
				finish();
			} else if (b == -4) {
				Toast.makeText(getApplicationContext(), "订单号为空！",
						Toast.LENGTH_SHORT).show();
				finish();
			}
			guizhe = getResources().getString(R.string.tuigaiguizhe);
			// Opens ApplyTuiPiaoActivity with no extras. The button is hidden while payment is
			// pending and made visible for 出票完成.
			shenqingtuipiao.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderManagerDetialActivity.this,
							ApplyTuiPiaoActivity.class);
					startActivity(new Intent(OrderManagerDetialActivity.this,
							ApplyTuiPiaoActivity.class));
				}
			});
			zhankaiImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Showing the dialog runs its onCreate, which starts the refund-rule request.
					new ZhankaiDialog1(OrderManagerDetialActivity.this).show();
				}
			});

			final File file = new File(getApplicationInfo().dataDir + "/shared_prefs/"
					+ FILE_NAME);
			// orderstatus1 comes from Static.orderstatu in getMessage, so the match depends on
			// that map's display text.
			if ("等待支付".equals(orderstatus1)) {
				bottompay.setVisibility(View.VISIBLE);
				success_btnpay.setVisibility(View.VISIBLE);
				personnum.setText(String.valueOf(personcount));
				shenqingtuipiao.setVisibility(View.GONE);
				success_btnpay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Log.d(TAG, file.toString());
						if (file.exists()) {
						}

						SimpleDateFormat d1 = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date curDate = new Date(System.currentTimeMillis());
						String strs = d1.format(curDate);

						// Minutes since the order time. The current time is formatted and
						// re-parsed with the same pattern, so both sides have whole-second
						// precision. Example: an order at 10:00:00 paid at 10:31:10 gives
						// 1,870,000 ms / 60,000 = 31 after integer division, which is too late. At
						// 10:30:59 it gives 30, which is still payable.
						Integer result = null;
						try {
							result = (int) ((d1.parse(strs).getTime() - d1.parse(
									time).getTime()) / (1000 * 60));
						} catch (ParseException e) {

							e.printStackTrace();
						}
						if (result > 30) {
							Toast.makeText(getApplicationContext(),
									"您好,此订单已超过支付时间!请重新订位", Toast.LENGTH_LONG)
									.show();
						} else {
							Intent intent = new Intent(
									OrderManagerDetialActivity.this,
									PaySelectActivity.class);
							// Keys passed to PaySelectActivity. paymoney and kjpaymoney both hold
							// the order total rounded up by floattostr.
							Bundle data = new Bundle();
							data.putString("acity", acity);
							data.putString("ecity", ecity);
							data.putString("orderno", orderno);
							data.putString("kjpaymoney", kjpaymoney);
							data.putString("paymoney", paymoney);
							data.putString("offsetRemark", offsetRemark);
							data.putString("Amount", Amount);
							intent.putExtras(data);
							startActivity(intent);
						}
					}
				});
			} else {
				// For every other status, both the pay button and the amount text are hidden.
				success_btnpay.setVisibility(View.GONE);
				success_paymoneny.setVisibility(View.GONE);
			}
			if ("出票完成".equals(orderstatus1)) {
				shenqingtuipiao.setVisibility(View.VISIBLE);
			}
			success_return.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	protected FileInputStream FileInputStream(String fileName, int i) {
		return null;
	}

	/**
	 * 此方法描述的是 获得传来的 orderno
     */
	@SuppressWarnings("unchecked")
	private int getMessage() {
		// Stays 1000 until the views are filled, when it becomes 1. The timeout and error replies
		// leave through early returns instead.
		int i = 1000;
		/* 获取传来的订单号 */
		Intent intent = getIntent();
		orderno = intent.getStringExtra("orderno");
		Amount = intent.getStringExtra("Amount");
		Log.d(TAG, "orderno" + orderno);

		/* 判断系统是否存在订单号 */
		if (orderno.length() == 0) {
			// An empty order number skips the request entirely.
			i = -4;
		} else {
			try {
				// 声明数据库
				MyDBHelper db = new MyDBHelper();
				// 查询订单
				Result = OrderService.getInstance().GetOrderInfo(orderno);
				if (Result.contains("timeOut")) {
					return -2;
				} else if (Result.contains("ErrorCode")) {
					return -3;
				} else {
					Log.d(TAG, "result" + Result);
					// 创建xml对象
					XStream xstream = new XStream();
					// Restricts deserialization to the types allowed in allowResponseTypes. The
					// aliases then map the XML element names onto the nested response classes.
					allowResponseTypes(xstream);
					// 转化xml对象
					xstream.alias("WeldeLiaResponse", WeldeLiaResponse.class);
					xstream.alias("Response", WeldeLiaResponse.Response.class);
					xstream.alias("Order", WeldeLiaResponse.Response.Order.class);
					// 忽略未知元素
					xstream.ignoreUnknownElements();
					xstream.alias("Passenger",
							WeldeLiaResponse.Response.Order.Passenger.class);
					// 将数据转化成类
					WeldeLiaResponse order = (WeldeLiaResponse) xstream
							.fromXML(Result);
					// 数据存入Static
					Static.jinriresponse = order;
					// The parsed order is kept in the static field and also copied into the
					// instance fields below, which the later display code and requestProtocol
					// read.
					WeldeLiaResponse.Response response = order.getResponse();
					Log.d(TAG, response.Message);
					offsetRemark = response.Order.OffsetRemark;
					Log.e(TAG, "offsetRemark" + offsetRemark);
					// The remark layout is shown only when OffsetRemark is non-empty and hidden
					// otherwise.
					if (offsetRemark!=null&&!offsetRemark.equals("")&&offsetRemark.length()!=0) {
						TextView orderOffsetRemarkText = (TextView)findViewById(R.id.order_guonei_single_remark);
						orderOffsetRemarkText.setText(offsetRemark);
						isDiscountLay.setVisibility(View.VISIBLE);
					}else{
						isDiscountLay.setVisibility(View.GONE);
					}
					// 订单信息
					chu1 = response.Order.OutWorkTime;
					fei1 = response.Order.RefundWorkTime;
					discount1 = response.Order.Discount;
					chupiaoshudu1 = response.Order.Efficiency;
					psg = response.Order.Passengers;
					String payomneny = response.Order.OrderTime;
					// The order time in time is what the pay button measures elapsed minutes
					// against.
					time = payomneny;
					DepartDate = response.Order.Sdate;
					// Raw city codes stay in acityma and ecityma for requestProtocol. acity and
					// ecity hold what db.getCityName returns and are shown and passed to payment.
					acityma = response.Order.Scity;
					ecityma = response.Order.Ecity;
					// 获取城市名字
					acity = db.getCityName(OrderManagerDetialActivity.this,
							acityma);
					ecity = db.getCityName(OrderManagerDetialActivity.this,
							ecityma);
					String StartDate = response.Order.StartDate;
					// Keeps the time of day without seconds. For a value ending " 08:30:00", the
					// last nine characters minus the final three give " 08:30".
					atime = StartDate.substring(StartDate.length() - 9,
							StartDate.length() - 3);
					String ArriveDate = response.Order.ArriveDate;
					etime = ArriveDate.substring(ArriveDate.length() - 9,
							ArriveDate.length() - 3);
					airportacity = db.getAirport(
							OrderManagerDetialActivity.this,
							response.Order.Scity);
					airportecity = db.getAirport(
							OrderManagerDetialActivity.this,
							response.Order.Ecity);
					air = Static.AirComC.get(response.Order.AirLine);
					airline1 = response.Order.AirLine;
					gcabin = response.Order.Cabin;
					gsdate = response.Order.Sdate;
					airline = response.Order.FlightNo;
					orderstatus = response.Order.OrderStatus;
					// The mapped text drives the status view, the pay and refund button checks in
					// onCreate, and the fallback ticket status below.
					orderstatus1 = Static.orderstatu.get(orderstatus);
					policyid = response.Order.PolicyId;
					pmj = response.Order.ParValue;
					// cabin1 is displayed only for cabin letters C, F and Y; any other letter
					// shows a fixed economy label.
					cabin1 = Static.cabin1.get(response.Order.Cabin);
					cabin = response.Order.CabinDis;
					// Keeps the first four characters of Discount, for example "3.50" from
					// "3.5000". It is used as a percentage off the face value.
					fd = response.Order.Discount.substring(0, 4);
					jjf = response.Order.JJRY;
					// The order total is rounded up to a whole number, for example 1015.2 becomes
					// "1016".
					paymoney = floattostr(Float.valueOf(response.Order.Summed));
					model1 = response.Order.FModel;
					modeltype1 = response.Order.FModelType;
					mobile1 = response.Order.ContactMobile;
					kjpaymoney = floattostr(Float
							.valueOf(response.Order.Summed));
					personcount = psg.size();
					// Status codes above 1 list ticket numbers with a per-passenger return status.
					// Codes 0 and 1 list card numbers only.
					int b = Integer.parseInt(orderstatus);
					if (b > 1) {
						list = new ArrayList<Map<String, String>>();
						for (int i1 = 0; i1 < psg.size(); i1++) {
							Map<String, String> item = new HashMap<String, String>();
							pname = psg.get(i1).PsgName;
							pcard = psg.get(i1).TicketNo;
							piaostatus = psg.get(i1).ReturnSatus;
							// With no return status, codes 2, 3, 4, 5, 8, 9, 10 and 11 display as
							// 已出票; any other code displays the order's status text.
							if (piaostatus.length() == 0) {
								if (orderstatus.equals("2")
										|| orderstatus.equals("3")
										|| orderstatus.equals("4")
										|| orderstatus.equals("5")
										|| orderstatus.equals("8")
										|| orderstatus.equals("9")
										|| orderstatus.equals("10")
										|| orderstatus.equals("11")) {
									piaostatus = "已出票";
								} else {
									piaostatus = orderstatus1;
								}
							} else {
								// Return codes 0 to 5 map to fixed labels; any other number keeps
								// its raw digits as the label.
								int a = Integer.parseInt(piaostatus);
								if (a == 0) {
									piaostatus = "已申请";
								} else if (a == 1) {
									piaostatus = "废票";
								} else if (a == 2) {
									piaostatus = "退票";
								} else if (a == 3) {
									piaostatus = "已废";
								} else if (a == 4) {
									piaostatus = "已退";
								} else if (a == 5) {
									piaostatus = "已审核";
								}
							}
							item.put("piaostatus", piaostatus);
							item.put("pname", pname);
							item.put("pcard", pcard);
							Log.d(TAG, pcard);
							list.add(item); // 添加数据
						}
					} else {
						list1 = new ArrayList<Map<String, String>>();
						for (int i1 = 0; i1 < psg.size(); i1++) {
							Map<String, String> item = new HashMap<String, String>();
							pname = psg.get(i1).PsgName;
							pcard = psg.get(i1).CardNo;
							item.put("pname", pname);
							item.put("pcard", pcard);
							Log.d(TAG, pcard);
							list1.add(item); // 添加数据
						}
					}
					/* 适配出票 */
					if (b > 1) {
						success_personlv.setAdapter(new SimpleAdapter(this,
								list, R.layout.successorderperson1, new String[] {
										"piaostatus", "pname", "pcard" },
								new int[] { R.id.piaostatus, R.id.pname,
										R.id.pcard }));
					} else {
						success_personlv.setAdapter(new SimpleAdapter(this,
								list1, R.layout.weichupiaoperson, new String[] {
										"pname", "pcard", }, new int[] {
										R.id.pname, R.id.pcard }));
					}
				}
			} catch (Exception e) {
				// Any exception from the request or parsing ends up here. The DepartDate check
				// below then chooses between toast-and-finish and filling the views.
				String message = e.getMessage();
			}

			// A null DepartDate shows a network toast, finishes, and leaves the return value at
			// 1000. Otherwise i becomes 1 and every label is filled; substring(5) on a
			// "yyyy-MM-dd" date leaves "MM-dd".
			if (DepartDate == null) {
				Toast.makeText(OrderManagerDetialActivity.this, "网络不给力~", 1)
						.show();
				finish();
			} else {
				getWeek(DepartDate);
				i = 1;
				/* 订单 状态 */
				success_orderstatus.setText(orderstatus1);
				/* 时间 */
				success_time.setText(DepartDate.substring(5,
						DepartDate.length()));
				/* 机场 */
				success_acity.setText(acity);
				/* 机场 */
				success_ecity.setText("-" + ecity);
				/* 时间 */
				success_atime.setText(atime);
				/* 时间 */
				success_etime.setText(etime);
				/* 机场 */
				success_airportacity.setText(airportacity);
				/* 机场 */
				success_airportecity.setText(airportecity);
				/* 航空公司 */
				success_air.setText(air);
				/* 航空公司 */
				success_airline.setText(airline);
				// 乘机人总数
				totalperson.setText(String.valueOf(personcount));
				// orderno 订单号
				orderno1.setText(orderno);
				{
					// Only the letters C, F and Y use the mapped cabin name.
					if (gcabin.equals("C") || gcabin.equals("F")
							|| gcabin.equals("Y")) {
						success_cabin.setText(cabin1);

					} else {
						success_cabin.setText("经济舱");
					}
				}
				/* 星期 */
				success_week.setText(Week);
				/* 结算金额 */
				detial_jieshuan.setText(floattostr((1 - Float.valueOf(fd) / 100)
						* Float.valueOf(pmj)));
				/* 机建燃油费 */
				detial_jr.setText(floattostr(Float.valueOf(jjf)));
				/* 价格 */
				detial_price
						.setText(floattostr((1 - Float.valueOf(fd) / 100) * Float.valueOf(pmj)
								+ Float.valueOf(jjf)));
				/* 单程成人价格 */
				price.setText(floattostr((1 - Float.valueOf(fd) / 100) * Float.valueOf(pmj)
						+ Float.valueOf(jjf)));
				/* 出票效率 */
				chu.setText(chu1);
				/* 废票效率 */
				fei.setText(fei1);
				/* 燃油税 */
				ranyou.setText(floattostr(Float.valueOf(jjf)));
				/* 出票速度 */
				chupiaoshudu.setText(chupiaoshudu1);
				/* 票面价 */
				detial_pmj.setText(floattostr(Float.valueOf(pmj)));
				/* 折扣 */
				success_fd.setText(fd + "%");
				/* 原价利润 */
				String li = String.valueOf((Integer.parseInt(floattostr(Float
						.valueOf(pmj))) - Integer.parseInt(floattostr((1 - Float
						.valueOf(fd) / 100) * Float.valueOf(pmj)))));
				// Profit is face value minus settlement, each rounded up by floattostr first. For
				// example, pmj 1000 and fd 3.50 give 1000 − ceil(0.965 × 1000) = 1000 − 965 = 35.
				// parseInt works because floattostr returns digits with no decimal point. The same
				// settlement plus jjf (for example 50) gives the 1015 shown in detial_price and
				// price.
				lirun.setText(li);
				/* 电话 */
				mobile.setText(mobile1);
				/* 机型 */
				model.setText(model1);
				/* 机型小类 */
				modeltype.setText("(" + modeltype1 + ")");
				/* 支付金额 */
				success_paymoneny.setText("￥" + paymoney);

				// CabinDis text is prefixed to the face-value label.
				printdis.setText(cabin + "票面价:");

			}
		}
		return i;
	}

	/**
	 * 此方法描述的是 findviewbyid
	 */
	private void findViewById() {
		/* 零头隐藏显示 */
		isDiscountLay=(LinearLayout) findViewById(R.id.isDiscountLay);
		zhankaiImg = (ImageView) findViewById(R.id.zhankaiImg);
		/* 返回键 */
		success_return = (Button) findViewById(R.id.top_return);
		/* 支付按钮 */
		success_btnpay = (Button) findViewById(R.id.success_btnpay);
		/* title */
		success_title = (TextView) findViewById(R.id.top_title);
		/* 订单状态 */
		success_orderstatus = (TextView) findViewById(R.id.orderstatus);
		/* 时间 */
		success_time = (TextView) findViewById(R.id.success_time);
		/* 机场 */
		success_acity = (TextView) findViewById(R.id.success_acity);
		/* 机场 */
		success_ecity = (TextView) findViewById(R.id.success_ecity);
		/* 时间 */
		success_atime = (TextView) findViewById(R.id.success_atime);
		/* 时间 */
		success_etime = (TextView) findViewById(R.id.success_btime);
		/* 机场 */
		success_airportacity = (TextView) findViewById(R.id.success_airportacity);
		/* 机场 */
		success_airportecity = (TextView) findViewById(R.id.success_airportecity);
		/* 航空公司 */
		success_air = (TextView) findViewById(R.id.success_air);
		/* 航空公司 */
		success_airline = (TextView) findViewById(R.id.success_airline);
		/* 舱位 */
		success_cabin = (TextView) findViewById(R.id.success_cabin);
		/* 折扣 */
		success_fd = (TextView) findViewById(R.id.success_fd);
		/* orderno */
		orderno1 = (TextView) findViewById(R.id.orderNum);
		/* jjf */
		success_jjryf = (TextView) findViewById(R.id.success_jjf);
		/* 支付金额 */
		success_paymoneny = (TextView) findViewById(R.id.paymoneny);
		/* 乘机人列表 */
		success_personlv = (ListViewRun) findViewById(R.id.success_personlv);
		/* 外层scrollview */
		success_personscl = (ScrollView) findViewById(R.id.success_personscl);
		/* 星期 */
		success_week = (TextView) findViewById(R.id.success_week);
		/* 申请退票按钮 */
		shenqingtuipiao = (Button) findViewById(R.id.shenqingtuipiao);
		/* 乘机人总数 */
		totalperson = (TextView) findViewById(R.id.totalperson);
		/* 结算金额 */
		detial_jieshuan = (TextView) findViewById(R.id.detial_jieshuan);
		/* 机建燃油费 */
		detial_jr = (TextView) findViewById(R.id.detial_jr);
		/* 价格 */
		detial_price = (TextView) findViewById(R.id.detial_price);
		/* 单程成人价格 */
		price = (TextView) findViewById(R.id.price);
		/* 展开 */
		zhankai = (ImageView) findViewById(R.id.zhankai);
		/* 出票效率 */
		chu = (TextView) findViewById(R.id.chu);
		/* 废票效率 */
		fei = (TextView) findViewById(R.id.fei);
		/* 出票速度 */
		chupiaoshudu = (TextView) findViewById(R.id.speedNum);
		/* 原价利润 */
		lirun = (TextView) findViewById(R.id.lirun);
		/* 燃油税 */
		ranyou = (TextView) findViewById(R.id.detial_you);
		/* 票面价 */
		detial_pmj = (TextView) findViewById(R.id.detial_pmj);
		/* 机型 */
		model = (TextView) findViewById(R.id.model);
		/* 机型小类 */
		modeltype = (TextView) findViewById(R.id.modeltype);
		/* 电话 */
		mobile = (TextView) findViewById(R.id.mobile);
		/* 票面价 */
		printdis = (TextView) findViewById(R.id.printdis);
		/* bottompay */
		bottompay = (RelativeLayout) findViewById(R.id.yingcangLay);
		/* 乘机人数 */
		personnum = (TextView) findViewById(R.id.personNum);
		/* vs */
		vs = (ViewGroup) findViewById(R.id.zhankailayout);
	}

	/** 此方法描述的是 获取星期 */
	@SuppressLint("SimpleDateFormat")
	private String getWeek(String DepartDate) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			// If parsing fails, the Calendar keeps the current time, so today's weekday is shown.
			c.setTime(format.parse(DepartDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so exactly one branch matches and
		// appends one label.
		if (c.get(Calendar.DAY_OF_WEEK) == 1) {
			Week = Week + "周日";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 2) {
			Week = Week + "周一";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 3) {
			Week = Week + "周二";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 4) {
			Week = Week + "周三";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 5) {
			Week = Week + "周四";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 6) {
			Week = Week + "周五";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 7) {
			Week = Week + "周六";
		}

		return Week;
	}

	/** 限定xml可转化的类型 */
	private static void allowResponseTypes(XStream xstream) {
		// NONE clears every earlier allowance, so only the types granted below can be created from
		// the XML.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		// Needed so the Passengers list and other collection fields can be rebuilt.
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypes(new Class[] { String.class, Date.class,
				BigDecimal.class, java.math.BigInteger.class });
		// The ** wildcard also matches subpackages and nested classes, which covers
		// WeldeLiaResponse.Response, Order, Passenger and WeldeLiaRefund.
		xstream.allowTypesByWildcard(new String[] { "com.weldelia.app.serializable.**" });
	}

	/** 进位取整，转换整数 */
	String floattostr(float flo) {
		// Converts through BigDecimal, rounds half-up to cents, then always rounds up to a whole
		// number. Cutting the trailing ".0" from the double's string leaves digits. Example:
		// 964.99997 becomes 965.00, then 965, then "965.0", then "965". Rounding to cents first
		// keeps float noise such as 965.00003 from rising to 966.
		BigDecimal b = new BigDecimal(flo);
		double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).setScale(0, BigDecimal.ROUND_UP).doubleValue();
		String a = String.valueOf(f1);
		return a.substring(0, a.length() - 2);
	}

	/** 后台请求退改规则，并显示在对话框的webview中 */
	void requestProtocol() {
		// Must run after ZhankaiDialog1 has assigned mPb and zhankaiwebview, as its onCreate does.
		mPb.setVisibility(View.VISIBLE);
		// A new single-thread executor per call keeps the refund-rule request off the main thread.
		ExecutorService cachedThreadPool = Executors.newSingleThreadExecutor();
		cachedThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = null;
				WeldeLiaRefund response;
				// Uses the raw airline code, cabin letter, city codes, date and policy id stored
				// by getMessage.
				result = FlightService.getInstance().GetRefundStipulate(
						airline1, gcabin, acityma, ecityma, gsdate, policyid,
						"1");
				Log.d(TAG, result + "result");
				XStream xstream1 = new XStream();
				allowResponseTypes(xstream1);
				xstream1.alias("WeldeLiaResponse", WeldeLiaRefund.class);
				response = (WeldeLiaRefund) xstream1.fromXML(result);
				// The rule text is HTML and is kept in guizhetext for the UI runnable.
				guizhetext = response.Response.RefundStipulate;
				// WebView and ProgressBar changes go through mHandler so they run on the main
				// thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						zhankaiwebview.loadDataWithBaseURL("about:blank",
								guizhetext, "text/html", "utf-8", null);
						mPb.setVisibility(View.GONE);
					}
				});
			}
		});
	}

	/**
	 * Inner dialog that shares mPb, zhankaiwebview and requestProtocol with the enclosing
	 * activity.
	 */
	public class ZhankaiDialog1 extends Dialog {
		public ZhankaiDialog1(Context context) {
			super(context, R.style.Dialog_Protocol);
			// A touch outside the dialog dismisses it.
			setCanceledOnTouchOutside(true);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.base_alert_dialog_protocol);
			// Returning false leaves every touch on this view to its normal handling.
			findViewById(R.id.base_alert_dialog_protocol_view)
					.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return false;
						}
					});
			// These fields must be set before requestProtocol runs, because its UI runnable writes
			// to them.
			mPb = (ProgressBar) findViewById(R.id.base_alert_dialog_protocol_pb);
			mPb.setVisibility(View.VISIBLE);
			zhankaiwebview = (WebView) findViewById(R.id.base_alert_dialog_protocol_protocol);
			requestProtocol();
			zhankaiwebview.setOnTouchListener(new OnTouchListener() {
				// Time of the last down event, used to tell a short tap from a scroll.
				long downMillis;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						downMillis = System.currentTimeMillis();
					}
						break;
					case MotionEvent.ACTION_CANCEL:
					// An up or cancel within 100 ms of the down event counts as a tap, which
					// cancels the dialog and consumes the event. Longer presses return false so
					// the WebView still scrolls.
					case MotionEvent.ACTION_UP: {
						Log.e("dianji", "dianji");
						// 短按即关闭对话框
						if ((System.currentTimeMillis() - downMillis) < 100) {
							cancel();
							return true;
						}
					}
						break;
					}
					return false;
				}
			});
		}

		@Override
		public void show() {
			super.show();
		}
	}

	/** 乘机人集合 */
	private List<WeldeLiaResponse.Response.Order.Passenger> psg;
}
