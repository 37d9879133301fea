/*
 * Shows the detail of one international flight order: onCreate reads the user name from shared
 * preferences, fetches the order by number from InterOrderManagerService, parses the JSON with
 * Gson and then fills the screen. Each trip segment becomes an inflated row, either all in one
 * list or split by TripType into outbound ("1") and return ("2") lists, and the segments' flight
 * minutes are summed into fields that setData later prints. setData fills prices, fees, cities and
 * passengers, and picks the bottom bar's state from the order status text; payment is allowed only
 * within 30 minutes of the audit time. The segment methods must run before setData, and
 * setpassenger before the isapply check, because each reads fields the earlier step writes.
 */
package com.weldelia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weldelia.app.R;
import com.weldelia.app.db.MyDBHelper;
import com.weldelia.app.entity.ListViewRun;
import com.weldelia.app.international.activity.InterPaySelectActivity;
import com.weldelia.app.international.db.CityDBHelper;
import com.weldelia.app.international.serializable.order.OrderDetial;
import com.weldelia.app.international.webservice.InterOrderManagerService;
import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.util.Static;
import com.weldelia.app.util.ToastUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Activity for one order, identified by the "orderno" intent extra; it is registered with the
 * application object so that it can be tracked alongside the app's other open screens.
 */
public class OrderGuojidanActivity extends Activity {
	/**
	 * 去程line
	 */
	private LinearLayout addflight;

	/**
	 * 去程图标
	 */
	private TextView quimg;
	/**
	 * 返程图标
	 */
	private TextView fanimg;
	/**
	 * Container for return-flight rows; it is only made visible and filled when the order is a
	 * round trip.
	 */
	private LinearLayout addfan;// 返程line
	/**
	 * Inflates one flightitem layout per trip segment.
	 */
	private LayoutInflater mInflater;
	/**
	 * Bottom bar holding the pay button; shown only for the waiting, auditing and audit-returned
	 * statuses.
	 */
	private RelativeLayout yingcangLay;
	/**
	 * 订单号
	 */
	private TextView orderno;
	/**
	 * 订单状态
	 */
	private TextView orderstatus;
	/**
	 * Display text of the order status, looked up from the raw code; the bar logic in setData
	 * compares it against literal Chinese strings.
	 */
	private String orderstatus1;
	/**
	 * 舱位
	 */
	private TextView cabin;
	/**
	 * 返点
	 */
	private TextView fdian;
	/**
	 * 运价
	 */
	private TextView yunjia;
	/**
	 * 解算价
	 */
	private TextView jieshuanjia;
	/**
	 * 税
	 */
	private TextView shui;
	/**
	 * 底部人数
	 */
	private TextView lowpersonnum;

	/**
	 * 总金额
	 */
	private TextView totalcost;

	/**
	 * 尾部总金额
	 */
	private TextView totalcost1;

	/**
	 * 人总数
	 */
	private TextView psgcount;

	/**
	 * 退改规则展开区域
	 */
	private ViewGroup vs;

	/**
	 * 手机号
	 */
	private TextView mobilenumber;
	/**
	 * 手续费
	 */
	private TextView shouxufee;
	/**
	 * 代理费
	 */
	private TextView dailifee;
	/**
	 * 工作时间
	 */
	private TextView worktime;
	/**
	 * Passenger list, filled by setpassenger with one of two row layouts depending on the order
	 * status.
	 */
	private ListViewRun success_personlv;
	/**
	 * 去程时间
	 */
	private TextView qutime;
	/**
	 * 往返时间布局
	 */
	private LinearLayout wll;
	/**
	 * 往返标识文字
	 */
	private TextView wangfantext;
	/**
	 * Return-leg duration label, used only for round trips.
	 */
	private TextView huitime;
	/**
	 * 非往返全程时间
	 */
	private TextView quantime;
	/**
	 * 税费
	 */
	private TextView tax;
	/**
	 * 返回键
	 */
	private Button button;
	/**
	 * 申请退票
	 */
	private Button tuipiao;
	/**
	 * Header origin city, set from the first segment's departure airport.
	 */
	private TextView topscity;
	/**
	 * Header destination city, shown with a leading "-".
	 */
	private TextView topecity;
	/**
	 * 支付按钮
	 */
	private TextView success_btnpay;
	/**
	 * 金额
	 */
	private TextView success_paymoneny;
	/**
	 * Scroll view handed to the passenger list as its parent.
	 */
	private ScrollView success_personscl;
	private ImageView zhankai;
	/**
	 * Second airport-name lookup, used when the city database returns the airport code unchanged.
	 */
	private MyDBHelper mydb;

	// 订单详情
	private OrderDetial od = new OrderDetial();
	// 行程的集合
	private List<OrderDetial.ResponseBody.Dtrip> triplist = new ArrayList<OrderDetial.ResponseBody.Dtrip>();
	// 判断是否 为往返
	private boolean iswf = false;
	/**
	 * Summed flight minutes of all segments of a non-round trip; ground time between segments is
	 * not included.
	 */
	private int totaltime = 0;
	/**
	 * 去程总时间
	 */
	private int qutotaltime = 0;
	/**
	 * 回程总时间
	 */
	private int huitotaltime = 0;
	/**
	 * 乘机人名字
	 */
	private String pname;
	/**
	 * 乘机人证件
	 */
	private String pcard;
	/**
	 * Weekday text written by getWeek and read right after each call, so each call overwrites the
	 * previous row's value.
	 */
	private String Week = "";
	// 三字码集合
	private CityDBHelper db = new CityDBHelper();
	// 乘机人列表数据
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	// 乘机人的集合
	private List<OrderDetial.ResponseBody.Passenger> plist = new ArrayList<OrderDetial.ResponseBody.Passenger>();
	/***
	 * 出票状态
	 */
	private String piaostatus;

	/**
	 * Preferences of a logged-in user; only opened on that path.
	 */
	private SharedPreferences sp;
	/**
	 * Preferences of a temporary user; only opened when no user is logged in.
	 */
	private SharedPreferences tempSp;
	/**
	 * Account name sent with the detail request; null if the chosen preference key is missing.
	 */
	private String username;
	/**
	 * 订单号
	 */
	private String ordernostr;
	/**
	 * 条例
	 */
	private String guizhetext;
	/**
	 * 出发地
	 */
	private String tscity;
	/**
	 * 目的
	 */
	private String tecity;

	// 是否能够申请退票
	private boolean isapply = false;

	/**
	 * 审核时间
	 */
	private String time;

	/**
	 * Order matters here: views are bound first, then the order is fetched, then segment rows are
	 * built (they fill the duration totals), and only then does setData run, because it prints
	 * those totals.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_guojidan);
		((WeldeLiaApplication) getApplication()).addActivity(this);

		addflight = (LinearLayout) findViewById(R.id.addflight);
		addfan = (LinearLayout) findViewById(R.id.addfan);
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		quimg = (TextView) findViewById(R.id.quchengimg);
		fanimg = (TextView) findViewById(R.id.fanchengimg);
		orderno = (TextView) findViewById(R.id.orderNum);
		orderstatus = (TextView) findViewById(R.id.orderstatus);
		cabin = (TextView) findViewById(R.id.success_cabin);
		fdian = (TextView) findViewById(R.id.success_fd);
		yunjia = (TextView) findViewById(R.id.detial_pmj);
		jieshuanjia = (TextView) findViewById(R.id.detial_jieshuan);
		shui = (TextView) findViewById(R.id.detial_jr);
		totalcost = (TextView) findViewById(R.id.detial_price);
		totalcost1 = (TextView) findViewById(R.id.price);
		psgcount = (TextView) findViewById(R.id.totalperson);
		vs = (ViewGroup) findViewById(R.id.zhankailayout);
		mobilenumber = (TextView) findViewById(R.id.mobile);
		shouxufee = (TextView) findViewById(R.id.lirun);
		dailifee = (TextView) findViewById(R.id.speedNum);
		worktime = (TextView) findViewById(R.id.chu);
		success_personlv = (ListViewRun) findViewById(R.id.success_personlv);
		qutime = (TextView) findViewById(R.id.quchengtime);
		huitime = (TextView) findViewById(R.id.huichengtime);
		quantime = (TextView) findViewById(R.id.quanchengtime);
		wll = (LinearLayout) findViewById(R.id.wangfantime);
		tax = (TextView) findViewById(R.id.shui);
		tuipiao = (Button) findViewById(R.id.shenqingtuipiao);
		topscity = (TextView) findViewById(R.id.top_scity);
		topecity = (TextView) findViewById(R.id.top_ecity);
		success_btnpay = (Button) findViewById(R.id.success_btnpay);
		success_paymoneny = (TextView) findViewById(R.id.paymoneny);
		success_personscl = (ScrollView) findViewById(R.id.success_personscl);
		// The list measures itself inside this scroll view; the large maximum height lets every
		// passenger row show rather than scroll inside the list.
		success_personlv.setParentScrollView(success_personscl);
		success_personlv.setMaxHeight(10000);
		zhankai = (ImageView) findViewById(R.id.zhankai);
		wangfantext = (TextView) findViewById(R.id.wangfan);
		button = (Button) findViewById(R.id.top_return);
		yingcangLay = (RelativeLayout) findViewById(R.id.yingcangLay);
		lowpersonnum = (TextView) findViewById(R.id.personNum);

		// Logged-in users are identified by "netName" in passwordFile, temporary users by "name"
		// in tempPasswordFile.
		if (ToastUtil.isloginuser()) {
			sp = getSharedPreferences("passwordFile", MODE_PRIVATE);
			username = sp.getString("netName", null);
		} else {
			tempSp = getSharedPreferences("tempPasswordFile", MODE_PRIVATE);
			username = tempSp.getString("name", null);
		}
		// The order number is used both for the detail request and as an extra for the pay screen.
		ordernostr = getIntent().getStringExtra("orderno");

		// getDetial replaces triplist and plist. If it fails, it calls finish(), but onCreate
		// keeps running; the steps below then fail on the empty or missing data and the catch
		// shows the same toast again.
		getDetial();

		mydb = new MyDBHelper();

		// 判断是否为往返行程
		Iterator<OrderDetial.ResponseBody.Dtrip> it = triplist.iterator();
		// A single segment with TripType "2" is enough to treat the whole order as a round trip.
		while (it.hasNext()) {
			OrderDetial.ResponseBody.Dtrip dt = it.next();
			if (dt.TripType.equals("2")) {
				iswf = true;
				break;
			}
		}
		// Any error while building rows or filling data, such as a short time string or an unknown
		// status code, ends up here and closes the screen with a toast.
		try {
			if (iswf) {
				setWflightInfo();
			} else {
				setFlightInfo();
			}
			setData();
		} catch (Throwable e) {
			Toast.makeText(getApplicationContext(), "详情页面系统数据错误,请稍后再试!",
					Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	/**
	 * These lifecycle overrides only call the superclass and add no behavior.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 获取详情
	 */
	private void getDetial() {
		try {

			// Blocking call that returns the order as a JSON string for this user and order
			// number.
			String result = InterOrderManagerService.getInstance().getOrderDetial(
					username, ordernostr);
			od = new Gson().fromJson(result, OrderDetial.class);
			triplist = od.ResponseBody.Trips;
			plist = od.ResponseBody.Passengers;

			// Keeps the parsed order in a static field so it outlives this screen.
			Static.odetial = od;
		} catch (Throwable e) {
			Toast.makeText(getApplicationContext(), "详情页面系统数据错误,请稍后再试!",
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * For a one-way or multi-leg trip, each segment becomes one row in addflight. DepTime and
	 * ArrTime are read by position as "yyyy-MM-dd" at the start and "HH:mm" in the last five
	 * characters.
	 */
	private void setFlightInfo() {

		for (int i = 0; i < triplist.size(); i++) {
			View view = mInflater.inflate(R.layout.flightitem, null);
			TextView sdate = (TextView) view.findViewById(R.id.success_time);
			TextView sweek = (TextView) view.findViewById(R.id.success_week);
			TextView airline = (TextView) view.findViewById(R.id.success_air);
			TextView flightno = (TextView) view
					.findViewById(R.id.success_airline);
			TextView model = (TextView) view.findViewById(R.id.model);
			TextView scity = (TextView) view.findViewById(R.id.su_scity);
			TextView stime = (TextView) view.findViewById(R.id.success_atime);
			TextView ecity = (TextView) view.findViewById(R.id.su_ecity);
			TextView etime = (TextView) view.findViewById(R.id.success_btime);
			TextView totaltimet = (TextView) view.findViewById(R.id.time1);
			TextView zhuan = (TextView) view.findViewById(R.id.zhuan);
			TextView aport = (TextView) view
					.findViewById(R.id.success_airportacity);
			TextView bport = (TextView) view
					.findViewById(R.id.success_airportecity);
			TextView jiayi = (TextView) view.findViewById(R.id.jiayi);
			OrderDetial.ResponseBody.Dtrip trip = triplist.get(i);
			String deptime = trip.DepTime;
			// Characters 5 to 10 of a "yyyy-MM-dd..." string are the "MM-dd" part shown as the row
			// date.
			deptime = deptime.substring(5, 10);// 行程日期
			String model1 = trip.FlightModel;// 飞机型号
			String scity11 = trip.DepAirport;// 出发机场

			String scity1 = db.getCityName(this, scity11);// 出发城市
			String stime11 = trip.DepTime;
			// The last five characters are the "HH:mm" clock time.
			String stime1 = stime11.substring(stime11.length() - 5,
					stime11.length());// 出发时间
			String ecity11 = trip.ArrAirport;
			String ecity1 = db.getCityName(this, ecity11);// 到达城市
			String etime11 = trip.ArrTime;
			String etime1 = etime11.substring(etime11.length() - 5,
					etime11.length());// 到达时间
			// Formatted duration for this segment only, taken from clock times without their
			// dates.
			String totaltime1 = time(trip.DepTime, trip.ArrTime);// 飞行时间

			String airline1 = db.getAirlineName(this, trip.Airline);// 航空公司
			String aport1 = db.getAirportName(this, scity11);
			// The city database returns the code itself when it has no airport name, which is the
			// signal to try mydb instead.
			if (aport1.equals(scity11)) {
				aport1 = mydb.getAirport(this, scity11);
			}
			String bport1 = db.getAirportName(this, ecity11);
			if (bport1.equals(ecity11)) {
				bport1 = mydb.getAirport(this, ecity11);
			}
			aport.setText(aport1);
			bport.setText(bport1);
			// getWeek writes this.Week, so it has to be called before sweek reads it.
			getWeek(trip.DepTime.substring(0, 10));// 设置星期
			sweek.setText(this.Week);
			sdate.setText(deptime);
			model.setText(model1);
			scity.setText(scity1);
			stime.setText(stime1);
			ecity.setText(ecity1);
			etime.setText(etime1);
			airline.setText(airline1);
			aport.setText(aport1);
			bport.setText(bport1);
			totaltimet.setText(totaltime1);
			flightno.setText(trip.FlightNo);// 航班号

			// Every row after the first is a connection, so it gets the transfer marker.
			if (i > 0) {
				zhuan.setVisibility(View.VISIBLE);
			}
			// 加一天逻辑
			if (!stime11.substring(0, 10)
					.equals(etime11.substring(0, 10))) {
				jiayi.setVisibility(View.VISIBLE);
			}
			addflight.addView(view);
			// The total adds the minutes of each segment; setData prints it as hours and minutes.
			totaltime += time2(trip.DepTime, trip.ArrTime);

		}
	}

	/**
	 * For round trips, TripType "1" rows go to addflight and "2" rows to addfan. j and k count the
	 * rows on each side for the transfer markers and the label heights. A segment of any other
	 * type is inflated but never added.
	 */
	private void setWflightInfo() {

		int j = 0, k = 0;
		for (int i = 0; i < triplist.size(); i++) {
			quimg.setVisibility(View.VISIBLE);
			fanimg.setVisibility(View.VISIBLE);
			addfan.setVisibility(View.VISIBLE);
			View view = mInflater.inflate(R.layout.flightitem, null);
			TextView sdate = (TextView) view.findViewById(R.id.success_time);
			TextView sweek = (TextView) view.findViewById(R.id.success_week);
			TextView airline = (TextView) view.findViewById(R.id.success_air);
			TextView model = (TextView) view.findViewById(R.id.model);
			TextView flightno = (TextView) view
					.findViewById(R.id.success_airline);
			TextView scity = (TextView) view.findViewById(R.id.su_scity);
			TextView stime = (TextView) view.findViewById(R.id.success_atime);
			TextView ecity = (TextView) view.findViewById(R.id.su_ecity);
			TextView etime = (TextView) view.findViewById(R.id.success_btime);
			TextView totaltimet = (TextView) view.findViewById(R.id.time1);
			TextView zhuan = (TextView) view.findViewById(R.id.zhuan);
			TextView aport = (TextView) view
					.findViewById(R.id.success_airportacity);
			TextView bport = (TextView) view
					.findViewById(R.id.success_airportecity);

			TextView jiayi = (TextView) view.findViewById(R.id.jiayi);
			ImageView plane = (ImageView) view.findViewById(R.id.plane);

			OrderDetial.ResponseBody.Dtrip trip = triplist.get(i);
			String deptime = trip.DepTime;
			deptime = deptime.substring(5, 10);// 行程日期
			String model1 = trip.FlightModel;// 飞机型号
			String scity11 = trip.DepAirport;// 出发机场
			String stime11 = trip.DepTime;
			String stime1 = stime11.substring(stime11.length() - 5,
					stime11.length());// 离开时间
			String ecity11 = trip.ArrAirport;

			String etime11 = trip.ArrTime;
			String etime1 = etime11.substring(etime11.length() - 5,
					etime11.length());// 到达时间
			String totaltime1 = time(trip.DepTime, trip.ArrTime);// 飞行时间

			String airline1 = db.getAirlineName(this, trip.Airline);// 航空公司
			String aport1 = db.getAirportName(this, scity11);
			if (aport1.equals(scity11)) {
				aport1 = mydb.getAirport(this, scity11);
			}
			String bport1 = db.getAirportName(this, ecity11);
			if (bport1.equals(ecity11)) {
				bport1 = mydb.getAirport(this, ecity11);
			}

			String scity1 = db.getCityName(this, scity11);// 出发城市
			String ecity1 = db.getCityName(this, ecity11);
			getWeek(trip.DepTime.substring(0, 10));// 设置星期
			sdate.setText(deptime);
			model.setText(model1);
			scity.setText(scity1);
			stime.setText(stime1);
			ecity.setText(ecity1);
			etime.setText(etime1);
			airline.setText(airline1);
			totaltimet.setText(totaltime1);
			aport.setText(aport1);
			bport.setText(bport1);
			sweek.setText(this.Week);
			sdate.setText(deptime);
			flightno.setText(trip.FlightNo);
			// j counts outbound rows, so the transfer marker appears from the second outbound
			// segment onward.
			if (trip.TripType.equals("1")) {
				j++;
				if (j > 1) {
					zhuan.setVisibility(View.VISIBLE);
				}
				// 加一天逻辑
				if (!stime11.substring(0, 10).equals(etime11.substring(0, 10))) {
					jiayi.setVisibility(View.VISIBLE);
				}
				plane.setImageResource(R.drawable.qu_feiji);
				addflight.addView(view);
				qutotaltime += time2(trip.DepTime, trip.ArrTime);
			} else if (trip.TripType.equals("2")) {
				// The return side keeps its own counter, so its first segment never shows the
				// transfer marker, even if outbound rows came before it.
				k++;
				if (k > 1) {
					zhuan.setVisibility(View.VISIBLE);
				}
				// 加一天逻辑
				if (!stime11.substring(0, 10).equals(etime11.substring(0, 10))) {
					jiayi.setVisibility(View.VISIBLE);
				}

				plane.setImageResource(R.drawable.fan_feiji);
				addfan.addView(view);
				huitotaltime += time2(trip.DepTime, trip.ArrTime);
			}
		}
		// Each side label is stretched 141dp per segment. With two outbound segments at density
		// 2.0, dip2px(141) is 282 and the height becomes 564px.
		ViewGroup.LayoutParams lp = quimg.getLayoutParams();
		lp.height = dip2px(141) * j;
		quimg.setLayoutParams(lp);

		ViewGroup.LayoutParams lpf = fanimg.getLayoutParams();
		lpf.height = dip2px(141) * k;
		fanimg.setLayoutParams(lpf);
	}

	/**
	 * dip转换为px
	 */
	private int dip2px(float dpValue) {
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel; at density
		// 1.5, 141dp is 211.5 + 0.5, which gives 212.
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 设置头部与尾部数据
	 */
	private void setData() {
		// 设置订单号
		orderno.setText(od.ResponseBody.OrderNo);
		// 设置订单状态
		orderstatus1 = Static.orderstatu1.get(od.ResponseBody.OrderStatus);
		// If the status code has no entry in the map, orderstatus1 is null, and the later equals
		// checks throw into onCreate's catch.
		orderstatus.setText(orderstatus1);
		// 设置舱位
		String gcabin = triplist.get(0).Cabin;
		String cabin1 = Static.cabin1.get(gcabin);
		// Only C, F and Y use the mapped cabin name; every other code is shown as economy.
		if (gcabin.equals("C") || gcabin.equals("F") || gcabin.equals("Y")) {

			cabin.setText(cabin1);
		} else {
			cabin.setText("经济舱");
		}

		// 解算价 = 运价*(1-代理返点)*(1-平台返点)

		String fd1 = od.ResponseBody.AdultRate.AgentRate;// 代理返点
		// Settlement = fare × (1 − agent%/100) × (1 − reward%/100). With fare 1000, agent 3 and
		// reward 2, this is 1000 × 0.97 × 0.98 = 950.6, which floattostr shows as "951".
		String fd2 = od.ResponseBody.AdultRate.RewardRate;// 平台返点
		String pmj = od.ResponseBody.AdultPrice.Fare;// 票面价
		// Both rates are shown together, for example "3%+2%".
		String fd = fd1 + "%+" + fd2 + "%";
		fdian.setText(fd);
		yunjia.setText(floattostr(Float.valueOf(od.ResponseBody.AdultPrice.Fare)));
		tax.setText(floattostr(Float.valueOf(od.ResponseBody.AdultPrice.Tax)));
		// The product is computed twice, here and in the total. The total rounds the unrounded sum
		// once, so it can differ from the displayed parts: 950.6 + 400.4 = 1351.0 shows "1351",
		// while the parts show 951 and 401.
		String jiashuanjia1 = floattostr(Float.valueOf(pmj) * (1 - Float.valueOf(fd1) / 100) * (1 - Float.valueOf(fd2) / 100));
		String shui1 = od.ResponseBody.AdultPrice.Tax;
				// 总金额 = 解算价 + 税
		String totalcost2 = floattostr(Float.valueOf(pmj) * (1 - Float.valueOf(fd1) / 100) * (1 - Float.valueOf(fd2) / 100)+ Float.valueOf(shui1));
		jieshuanjia.setText(jiashuanjia1);// 解算价
		shui.setText(floattostr(Float.valueOf(shui1)));// 税
		totalcost.setText(totalcost2);// 设置头总金额
		totalcost1.setText(totalcost2);// 设置尾部的总金额

		guizhetext = od.ResponseBody.Regulations;// 获取规则
		// Keeps characters 0–10 (date) and 11–19 (time) and puts a space between them, which gives
		// the "yyyy-MM-dd HH:mm:ss" form that the pay click parses. AuditedTime must be at least
		// 19 characters long.
		time = od.ResponseBody.AuditedTime.substring(0, 10) + " "
				+ od.ResponseBody.AuditedTime.substring(11, 19);
				Log.d("orguoji", time + "t");// 接口获取到的审核时间
		// The top return button only closes this screen.
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderGuojidanActivity.this.finish();

			}
		});

		// 设置顶部出发与到达城市

		int k = 0;

		// k counts segments up to and including the first return segment, so index k − 2 is the
		// outbound segment just before it. With types [1,1,2,2], the loop stops at k = 3 and index
		// 1 supplies the destination. This relies on outbound segments being listed first; if the
		// first segment is already type "2", index −1 throws.
		if (iswf) {
			// 往返时取去程最后一段的到达城市
			Iterator<OrderDetial.ResponseBody.Dtrip> it = triplist.iterator();
			while (it.hasNext()) {
				OrderDetial.ResponseBody.Dtrip dt = it.next();
				k++;
				if (dt.TripType.equals("2")) {
					break;
				}
			}
			OrderDetial.ResponseBody.Dtrip t = triplist.get(k - 2);
			tecity = db.getCityName(this, t.ArrAirport);
			tscity = db.getCityName(this, triplist.get(0).DepAirport);
			wangfantext.setVisibility(View.VISIBLE);
		} else {
			// A non-round trip runs from the first segment's departure to the last segment's
			// arrival.
			tscity = db.getCityName(this, triplist.get(0).DepAirport);
			tecity = db.getCityName(this, triplist.get(triplist.size() - 1).ArrAirport);

		}

		if (iswf) {
			wll.setVisibility(View.VISIBLE);
			// Minutes are split with / and %, so 185 becomes "3小时5分钟". The outbound and return
			// totals are printed separately.
			qutime.setText("去程:" + String.valueOf(qutotaltime / 60) + "小时"
					+ String.valueOf(qutotaltime % 60) + "分钟");
			huitime.setText("回程:" + String.valueOf(huitotaltime / 60) + "小时"
					+ String.valueOf(huitotaltime % 60) + "分钟");
		} else {
			quantime.setVisibility(View.VISIBLE);
			quantime.setText("全程:" + String.valueOf(totaltime / 60) + "小时"
					+ String.valueOf(totaltime % 60) + "分钟");
		}
		// 设置联系人手机号
		mobilenumber.setText(od.ResponseBody.ContactMobile);
		// 设置乘机人数量
		psgcount.setText(String.valueOf(od.ResponseBody.Passengers.size()));
		// The same passenger count fills both the header and the bottom bar.
		lowpersonnum.setText(String.valueOf(od.ResponseBody.Passengers.size()));
		// 设置出发到达城市与手续费
		topscity.setText(tscity);
		topecity.setText("-" + tecity);
		// Both fees are shown as received; the invoice cost is only passed through a Float to
		// normalize its text, for example "20" becomes "20.0".
		shouxufee.setText(od.ResponseBody.PlatformFees.Management);
		dailifee.setText(String.valueOf(Float.valueOf(od.ResponseBody.AdultPrice.InvoiceCost)));

		// A null or empty work time is shown in blue as "今日休息" instead of a schedule.
		if (od.ResponseBody.ProviderWorkTime == null || od.ResponseBody.ProviderWorkTime.length() == 0) {
			worktime.setTextColor(Color.parseColor("#0000CC"));
			worktime.setText("今日休息");

		} else {
			worktime.setText(od.ResponseBody.ProviderWorkTime);
		}

		// The pay amount is the server's TotalCost rounded up, not the total computed above.
		success_paymoneny.setText("￥"
				+ floattostr(Float.valueOf(od.ResponseBody.TotalCost)));
		// 设置乘机人信息
		setpassenger();

		// 申请退票
		tuipiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the refund screen with no extras and closes this one.
				Intent intent = new Intent(OrderGuojidanActivity.this,
						GuojiTuipiao.class);

				startActivity(intent);
				finish();
			}
		});
		// 退改规则展开
		vs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every tap builds a new rules dialog.
				zhankai();
			}
		});

		// 判断支付按钮隐藏情况 待支付状态时
		if (orderstatus1.equals("等待支付")) {
			// While waiting for payment, the pay button is shown and the refund button is hidden;
			// the click listener below is only set in this state.
			yingcangLay.setVisibility(View.VISIBLE);
			success_btnpay.setBackgroundResource(R.drawable.selector_btnlogin);
			success_btnpay.setVisibility(View.VISIBLE);
			tuipiao.setVisibility(View.INVISIBLE);
			// 支付动作
			success_btnpay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Minutes since the audit time decide whether payment is still open. The
					// current time is formatted and then re-parsed in the same pattern, so both
					// values lose their milliseconds. Audited at 10:00:00 and tapped at 10:31:05
					// gives 31, which is refused.
					SimpleDateFormat d = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
					String strs = d.format(curDate);
					Integer result = null;
					try {
						result = (int) ((d.parse(strs).getTime() - d
								.parse(time).getTime()) / (1000 * 60));
					} catch (ParseException e) {
						// A parse failure is only printed, so result stays null.
						e.printStackTrace();
					}
					if (result >= 30) {
						Toast.makeText(getApplicationContext(),
								"您好,此订单已超过支付时间!请重新订位", Toast.LENGTH_LONG)
								.show();
					} else {

						Intent intent = new Intent(OrderGuojidanActivity.this,
								InterPaySelectActivity.class);
						// The header cities, the order number and TotalCost are handed to the pay
						// selector; both amount extras carry the same string.
						intent.putExtra("acity", tscity);
						intent.putExtra("ecity", tecity);
						intent.putExtra("orderno", ordernostr);
						intent.putExtra("kjpaymoney", od.ResponseBody.TotalCost);
						intent.putExtra("paymoney",od.ResponseBody.TotalCost);
						startActivity(intent);
					}
				}
			});
		} else {
			// For every other status, the pay button and its bar are hidden.
			success_btnpay.setVisibility(View.GONE);
			yingcangLay.setVisibility(View.GONE);
		}
		// isapply is set inside setpassenger, so this check has to stay after that call. It can
		// show the refund button again even after the waiting-payment branch hid it.
		if (isapply) {
			tuipiao.setVisibility(View.VISIBLE);
		}
		// 判断 审核中的状态
		if (orderstatus1.equals("审核中")) {
			// While the order is being audited, the bar shows a label-only button. No listener is
			// set on this path, so tapping it does nothing.
			yingcangLay.setVisibility(View.VISIBLE);
			success_btnpay.setText("请审核后支付");
			success_btnpay.setBackgroundResource(R.drawable.shenhezhong);
			success_btnpay.setVisibility(View.VISIBLE);
		}

		// 判断是否是审核退回的状态,退回不能支付了
		if (orderstatus1.equals("审核退回")) {
			// A returned audit shows a grey button with a cannot-pay message; it also has no
			// listener.
			yingcangLay.setVisibility(View.VISIBLE);
			success_btnpay.setText("审核失败不能支付");
			success_btnpay.setBackgroundColor(Color.parseColor("#efeff4"));
			success_btnpay.setTextColor(Color.parseColor("#666666"));
			success_btnpay.setVisibility(View.VISIBLE);
		}

	}

	/*
	 * 将float按远离零方向取整后转换成字符串
	 */
	private String floattostr(float flo) {
		// Rounds half-up to two decimals first, so float noise such as 12.001 becomes 12.00 and
		// then 12 instead of 13. It then rounds up away from zero: 12.01 gives 13 and −12.3 gives
		// −13. Finally it drops the trailing ".0" from the double's text.
		BigDecimal b = new BigDecimal(flo);
		double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).setScale(0, BigDecimal.ROUND_UP).doubleValue();
		String a = String.valueOf(f1);
		return a.substring(0, a.length() - 2);
	}

	/*
	 * 算出飞行的时间
	 */
	private String time(String starttime, String endtime) {
		// Uses only the "HH:mm" tails, so any span is read as less than 24 hours. Example: 22:50
		// to 01:15 borrows an hour for minutes (15 − 50 + 60 = 25) and wraps the hours (1 − 22 +
		// 24 − 1 = 2), giving "2小时25分钟".
		String s2 = starttime.substring(starttime.length() - 5,
				starttime.length());
		String e2 = endtime.substring(endtime.length() - 5, endtime.length());
		Log.d("ssd", s2);
		Log.d("ssc", e2);
		int smin = Integer.parseInt(s2.substring(3, 5));
		int emin = Integer.parseInt(e2.substring(3, 5));

		int shour = Integer.parseInt(s2.substring(0, 2));
		int ehour = Integer.parseInt(e2.substring(0, 2));
		int min;
		int hour;
		// When the minutes do not borrow and the end hour is earlier, the end time is taken to
		// fall on the next day, so 24 hours are added.
		if (emin > smin || smin == emin) {
			min = emin - smin;
			if (ehour > shour || ehour == shour) {
				hour = ehour - shour;
			} else {
				hour = ehour - shour + 24;

			}
		} else {
			min = emin - smin + 60;
			// When the minutes borrow and the hours are equal, the span wraps almost a full day:
			// 10:30 to 10:10 gives 23 hours 40 minutes.
			if (ehour > shour) {
				hour = (ehour - shour) - 1;
			} else {
				hour = (ehour - shour + 24) - 1;
			}
		}
		return String.valueOf(hour) + "小时" + String.valueOf(min) + "分钟";

	}

	/**
	 * 返回飞行时间分钟数
	 */
	private int time2(String starttime, String endtime) {
		// Same clock arithmetic as time(), but it returns total minutes: 22:50 to 01:15 gives 2 ×
		// 60 + 25 = 145.
		String s2 = starttime.substring(starttime.length() - 5,
				starttime.length());
		String e2 = endtime.substring(endtime.length() - 5, endtime.length());

		int smin = Integer.parseInt(s2.substring(3, 5));
		int emin = Integer.parseInt(e2.substring(3, 5));

		int shour = Integer.parseInt(s2.substring(0, 2));
		int ehour = Integer.parseInt(e2.substring(0, 2));
		int min;
		int hour;
		if (emin > smin || smin == emin) {
			min = emin - smin;
			if (ehour > shour || ehour == shour) {
				hour = ehour - shour;
			} else {
				hour = ehour - shour + 24;

			}
		} else {
			min = emin - smin + 60;
			if (ehour > shour) {
				hour = (ehour - shour) - 1;
			} else {
				hour = (ehour - shour + 24) - 1;
			}
		}
		return hour * 60 + min;
	}

	/**
	 * 设置日期为周几
	 */
	private String getWeek(String DepartDate) {
		// Parses only the "yyyy-MM-dd" prefix. On a parse failure the calendar keeps the current
		// moment, so today's weekday is used.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();

		try {
			c.setTime(format.parse(DepartDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Exactly one of these branches matches and writes Week. Callers ignore the return value
		// and read the field instead.
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			Week = "周日";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
			Week = "周一";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
			Week = "周二";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
			Week = "周三";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
			Week = "周四";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
			Week = "周五";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			Week = "周六";
		}
		return Week;

	}

	/**
	 * 设置乘机人信息
	 */
	private void setpassenger() {
		// A non-numeric status code throws here, and onCreate's catch handles it.
		int b = Integer.parseInt(od.ResponseBody.OrderStatus);
		// 这些订单状态下显示票号与票的状态,其余显示证件号
		if (b == 9 || b == 4 || b == 10 || b == 13 || b == 14 || b == 16
				|| b == 17) {
			// For these seven statuses each row shows the ticket number and a ticket state; for
			// all others it shows the ID number.
			for (int i = 0; i < plist.size(); i++) {
				Map<String, String> item = new HashMap<String, String>();
				pname = plist.get(i).Name;
				pcard = plist.get(i).TicketNo;
				// 根据退票状态显示票的状态
				piaostatus = plist.get(i).CancelTicketStatus;
				// Any one passenger with state "0" is enough to enable the refund button.
				if (piaostatus.equals("0")) {
					piaostatus = "已出票";
					isapply = true;
				} else {
				// Codes 1, 3, 5 and 7 read as a void request, 2, 4, 6 and 8 as a refund request, 9
				// as voided and 10 as refunded. Any other number keeps its raw code as the text.
				int a = Integer.parseInt(piaostatus);
				if (a == 1) {
					piaostatus = "申请废票";
				} else if (a == 2) {
					piaostatus = "申请退票";
				} else if (a == 3) {
					piaostatus = "申请废票";
				} else if (a == 4) {
					piaostatus = "申请退票";
				} else if (a == 5) {
					piaostatus = "申请废票";
				} else if (a == 6) {
					piaostatus = "申请退票";
				} else if (a == 7) {
					piaostatus = "申请废票";
				} else if (a == 8) {
					piaostatus = "申请退票";
				} else if (a == 9) {
					piaostatus = "已废";
				} else if (a == 10) {
					piaostatus = "已退";
				}
				}

				item.put("piaostatus", piaostatus);
				item.put("pname", pname);
				item.put("pcard", pcard);
				// list is a field that is not cleared here, so rows accumulate if this method runs
				// more than once.
				list.add(item);
				// A new adapter is set on each pass over the growing list; the one from the last
				// pass covers every row.
				SimpleAdapter adapter = new SimpleAdapter(this, list,
						R.layout.successorderperson1, new String[] {
								"piaostatus", "pname", "pcard" }, new int[] {
								R.id.piaostatus, R.id.pname, R.id.pcard });
				success_personlv.setAdapter(adapter);

			}

		} else {
			for (int i = 0; i < plist.size(); i++) {
				Map<String, String> item = new HashMap<String, String>();
				pname = plist.get(i).Name;// 乘机人姓名
				pcard = plist.get(i).CardNo;// 证件号

				item.put("pname", pname);
				item.put("pcard", pcard);
				list.add(item);

			}
			// Without ticket numbers, a single adapter is set once after all rows are collected.
			SimpleAdapter adapter = new SimpleAdapter(this, list,
					R.layout.weichupiaoperson, new String[] { "pname",
							"pcard" }, new int[] { R.id.pname, R.id.pcard });
			success_personlv.setAdapter(adapter);

		}
	}

	/**
	 * 退改规则
	 */
	private void zhankai() {
		// Shows the rules HTML fetched with the order; guizhetext is set in setData before this
		// can be reached.
		ZhankaiDialog1 dia = new ZhankaiDialog1(this);
		dia.show();
	}

	/**
	 * Dialog that shows the rules HTML in a WebView and closes on any touch.
	 */
	private class ZhankaiDialog1 extends Dialog implements View.OnTouchListener {
		@SuppressWarnings("unused")
		private Context context;
		private WebView zhankai;

		/**
		 * Uses the FunctionDialog style for its appearance.
		 */
		private ZhankaiDialog1(Context context) {
			super(context, R.style.FunctionDialog);
			this.context = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.guojizhankai);
			zhankai = (WebView) this.findViewById(R.id.zhankaiid);
			// A null base URL loads the HTML as given, with no page address to resolve relative
			// links against.
			zhankai.loadDataWithBaseURL(null, guizhetext, "text/html", "utf-8",
					null);
			// The dialog listens to touches on the WebView itself.
			zhankai.setOnTouchListener(this);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes the event, so even a scroll gesture closes the dialog
			// instead of scrolling the rules.
			dismiss();
			return true;
		}
	}

}
