/*
 * Shows the details of one flight order taken from the shared order list in Static, picked by the
 * list position passed in the launching Intent's "id" extra. onCreate binds the views through
 * findViewById(), then getMessage() copies the order into string fields, fills the passenger list
 * and every label, and calls getWeek() to build the weekday text. The pay button is wired only
 * when the mapped status text equals 等待支付. A tap on it compares the order time with the current
 * time and opens PaySelectActivity if no more than 30 minutes have passed; for any other status
 * the button is hidden. The return button opens OrderInfomationActivity.
 */
package com.weldelia.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.app.R;
import com.weldelia.app.db.MyDBHelper;
import com.weldelia.app.entity.ListViewRun;
import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.util.Static;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 这个Activity的功能：
 * 
 * 1 根据订单状态，来显示不同的布局
 * 	1.1 如果订单状态是：等待支付 就显示[立刻支付]按钮
 * 	1.2 其他的订单状态都不显示 [立刻支付]按钮
 * 
 * 2 显示订单详情
 * 
 * 3 注册立即支付按钮单击事件
 * 	
 */
@SuppressLint("HandlerLeak") 
public class SuccessActivity extends Activity {
	
	private Button success_return;//表头的返回按钮
	private Button success_btnpay;//立即支付按钮
	private TextView success_title;//表头标题
	private TextView success_orderstatus;//订单状态
	private TextView success_time;//当前出发日期
	private TextView success_week;//当前航班是星期几
	private TextView success_acity;//出发城市
	private TextView success_ecity;//到达城市
	private TextView success_atime;//出发时间
	private TextView success_etime;//到达时间
	private TextView success_airportacity;//出发机场
	private TextView success_airportecity;//到达机场
	private TextView success_air;//航空公司
	private TextView success_airline;//航班号
	private TextView success_pmj;//票面价
	private TextView success_cabin;//票舱位
	private TextView success_fd;//票折扣
	private TextView success_jsj;//结算价
	private TextView success_jjryf;//机建和燃油费
	private TextView success_zfj;//总付价
	private TextView success_paymoneny;//总付价2
	private ListViewRun success_personlv;//乘机人ListView
	private ScrollView success_personscl;//乘机人ScrollView
	
	/**
	 * Holds the display text looked up in Static.orderstatu for the order's status code; onCreate
	 * compares it with 等待支付 to decide whether paying is offered.
	 */
	private String orderstatus;
	private String orderno;
	private String DepartDate;
	private String acity,ecity,cabin;
	/**
	 * Order time string; the pay check parses it with the pattern yyyy-MM-dd HH:mm:ss, so it must
	 * be in that form.
	 */
	private String time;
	private String atime,etime;
	private String air,airline,pmj,jsj,jjf,fd;
	private String pcard,pname;
	private String paymoney,kjpaymoney;
	private String airportacity,airportecity;
	
	protected Object position;
	
	private List<Map<String, String>> list;
	private int id;//这个是订单排列的位置
	
	protected Object mProgress;
	/**
	 * getWeek appends to this field instead of replacing it, so it must start empty; after the
	 * single call from getMessage it holds one weekday name.
	 */
	private String Week="";
	
	/**
	 * 这个Activity是根据订单的状态 来显示不同的布局
	 */
	@SuppressLint("SimpleDateFormat") @Override//忽略lint对SimpleDateFormat的检测
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the window feature can't be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示标题栏
		setContentView(R.layout.activity_success);
		((WeldeLiaApplication) getApplication()).addActivity(SuccessActivity.this);
		
		// Has to run before getMessage, which writes into the view fields it assigns.
		findViewById();//初始化控件
		
		success_title.setText("订单详情");
		
		//1 为ListView设置数据源适配器
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(SuccessActivity.this, android.R.layout.select_dialog_singlechoice);
		// Placeholder adapter; getMessage replaces it with a SimpleAdapter of passengers whenever
		// an order is loaded.
		success_personlv.setAdapter(adapter);
		
		//2 设置ListView的父类的布局是那个
		success_personlv.setParentScrollView(success_personscl);//这里的paretScrollView 是重写LIstView的方法 用户自定义的属性
		
		//3 设置ListView的高度是多少
		success_personlv.setMaxHeight(10000);
		
		//4 获取页面上显示所有消息
		getMessage();
		
		//5 这里根据订单的状态来 判断 立即支付的按钮 是否可以显示,如果订单处于等待支付的状态下,是可以显示按钮的
		if("等待支付".equals(orderstatus)){
			// The listener is attached only in the 等待支付 branch, so in every other status the
			// button has no click handling and is hidden instead.
			success_btnpay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					/**
					 * 下单时间距离现在超过30分钟的订单不能再支付，给出提示让客人重新下单。
					 */
					
					SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//取当前系统的时间
					// The current time is formatted and then parsed again with the same pattern as
					// the order time, so both sides are cut to whole seconds before subtracting.
					Date curDate = new Date(System.currentTimeMillis());
					String strs = d.format(curDate);
					
					//这里主要是如果相差的时间大于30分钟 就提示已过了支付时间 ,只有相差的时间小于30分钟,才可以进入选择支付方式的页面
					Integer result = null;
					 try {
						// Millisecond difference divided by 60000 gives whole minutes, truncated
						// toward zero; e.g. order 10:00:00 and now 10:30:59 gives 30, now 10:31:00
						// gives 31.
						result = (int)((d.parse(strs).getTime()-d.parse(time).getTime())/ (1000 * 60));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					// The test is strictly greater than 30, so a difference of exactly 30 minutes
					// still opens the payment page.
					if(result>30 ){
						Toast.makeText(getApplicationContext(), "您好,此订单已超过支付时间!请重新订位", Toast.LENGTH_LONG).show();
					}else{  //跳转到支付页面
						// paymoney goes over as a float string such as "1200.0", kjpaymoney as a
						// whole-number string such as "1200".
						Intent intent = new Intent(SuccessActivity.this,PaySelectActivity.class);
						intent.putExtra("acity", acity);
						intent.putExtra("ecity", ecity);
						intent.putExtra("orderno", orderno);
						intent.putExtra("kjpaymoney", kjpaymoney);
						intent.putExtra("paymoney", paymoney);
						SuccessActivity.this.startActivity(intent);
					}
				}
				
			});
		}else{
			// INVISIBLE keeps the button's space in the layout, unlike GONE.
			success_btnpay.setVisibility(View.INVISIBLE);//不能付款 也就不显示支付按钮
		}
		
		//注册返回按钮的单击事件 点击back按钮跳转到订单信息界面
		success_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts a new OrderInfomationActivity without calling finish(), so this screen
				// stays on the back stack.
				Intent intent = new Intent(SuccessActivity.this,OrderInfomationActivity.class);
				SuccessActivity.this.startActivity(intent);
			}
		});
		
	}
	
	/**
	 * 根据上个页面传递来的订单位置 取出订单详情数据 显示到界面上
	 */
	private void getMessage() {
		Intent intent = getIntent();
		// The default is the field's current value, 0 on a new instance, so a missing extra loads
		// the first order; only an explicit -1 skips loading and leaves every string field null.
		id = intent.getIntExtra("id", id);
		if (id != -1) {
			MyDBHelper db = new MyDBHelper();
			// The order's numeric status code is translated through Static.orderstatu into the
			// text used both for display and for the pay check.
			orderstatus = Static.orderstatu.get(Static.order.getResponse()
					.get(id).OrderStatus);
			orderno = Static.order.getResponse().get(id).OrderNo;//订单号
			time = Static.order.getResponse().get(id).getOrderDate();//现在查下单时间
			DepartDate = Static.order.getResponse().get(id).FlightInfo.DepartDate;//出发日期
			
			// acity, shown as the departure city, comes from FlightInfo.Dcity, and ecity from
			// FlightInfo.Acity; the airport lookups below follow the same pairing.
			acity = db.getCityName(this, Static.order.getResponse().get(id).FlightInfo.Dcity);//出发城市
			ecity = db.getCityName(this, Static.order.getResponse().get(id).FlightInfo.Acity);//到达城市
			// Keeps the first five characters, e.g. "08:30:00" becomes "08:30"; a shorter string
			// makes substring throw.
			atime = Static.order.getResponse().get(id).FlightInfo.TakeOffTime.substring(0, 5);//出发时间
			etime = Static.order.getResponse().get(id).FlightInfo.ArriTime.substring(0, 5);//到达时间
			airportacity = db.getAirport(this, Static.order.getResponse().get(id).FlightInfo.Dcity);//出发机场
			airportecity = db.getAirport(this, Static.order.getResponse().get(id).FlightInfo.Acity);//到达机场
			air = Static.AirComC.get(Static.order.getResponse().get(id).FlightInfo.AirLine);//航空公司
			airline = Static.order.getResponse().get(id).FlightInfo.FlightNo;//航班号
			// Face price, discount and fee come from the first passenger only, so the order needs
			// at least one passenger; Float.valueOf then String.valueOf turns "1200" into
			// "1200.0".
			pmj = String.valueOf(Float.valueOf(Static.order.getResponse().get(id).Passengers.get(0).PrintPrice));//票面价
			cabin =Static.cabin1.get(Static.order.getResponse().get(id).FlightInfo.Cabins);//舱位
			fd =  String.valueOf(Float.valueOf(Static.order.getResponse().get(id).Passengers.get(0).Discount));//折扣
			jsj = String.valueOf(Float.valueOf(Static.order.getResponse().get(id).SettPrice));//结算价
			jjf = String.valueOf(Float.valueOf(Static.order.getResponse().get(id).Passengers.get(0).Fee));//机建和燃油费
			paymoney = String.valueOf(Float.valueOf(Static.order.getResponse().get(id).OrderPrice));//需要付款的金额
			// Integer.valueOf accepts only a whole-number string: "1200" gives "1200", while
			// "1200.5" throws NumberFormatException, which is not caught here.
			kjpaymoney = String.valueOf(Integer.valueOf(Static.order.getResponse().get(id).OrderPrice));//需要快结付款的金额
			
			list = new ArrayList<Map<String, String>>();
			// Each passenger becomes a map keyed "pname" and "pcard", the same keys the
			// SimpleAdapter binds to R.id.pname and R.id.pcard.
			for (int i = 0; i < Static.order.getResponse().get(id).Passengers
					.size(); i++) {
				Map<String, String> item = new HashMap<String, String>();
				pname = Static.order.getResponse().get(id).Passengers.get(i).PsgName;//乘客名字
				pcard = Static.order.getResponse().get(id).Passengers.get(i).CardNo;//乘客身份证号码
				item.put("pname", pname);
				item.put("pcard", pcard);
				list.add(item);
			}
			
			//乘机人列表
			success_personlv.setAdapter(new SimpleAdapter(this, 
					list,
					R.layout.successorderperson,
					new String[] {"pname", "pcard"},
					new int[] { R.id.pname,R.id.pcard }));
		}
		
		// Guarded because DepartDate is only set when an order was loaded.
		if (id != -1) {
			getWeek(DepartDate);//获取出发日期是周几
		}
		
		success_orderstatus.setText(orderstatus);//订单状态
		success_time.setText(DepartDate);//出发日期
		success_acity.setText(acity);//acity
		success_ecity.setText("-"+ecity);//ecity
		success_atime.setText(atime);//atime
		success_etime.setText(etime);//etime
		success_airportacity.setText(airportacity);//airportacity
		success_airportecity.setText(airportecity);//airportecity
		success_air.setText(air);//air
		success_airline.setText(airline);//airline
		
		success_pmj.setText("￥" + pmj);//pmj
		//舱位是C或F时显示对应舱位名称
		if(id != -1 && (Static.order.getResponse().get(id).FlightInfo.Cabins.equals("C")||Static.order.getResponse().get(id).FlightInfo.Cabins.equals("F")||Static.order.getResponse().get(id).FlightInfo.Cabins.equals("F"))){
			success_cabin.setText(cabin);
		}else{
			success_cabin.setText("经济舱");//如果不是这两个舱位就是经济舱
		}
		
		// Discount is shown with a 返 prefix and percent sign, e.g. "85" becomes "返85.0%".
		success_fd.setText("返"+fd + "%");//百分比
		success_jsj.setText("￥" + jsj);
		success_jjryf.setText("机场建设费/燃油附加费:￥" + jjf);
		success_paymoneny.setText("￥" + paymoney);
		// The total is written to both price labels from the same paymoney value.
		success_zfj.setText("￥" + paymoney);
		success_week.setText(Week);
		
	}


	/**
	 * 这个方法是初始化控件
	 */
	private void findViewById() {
		// This no-argument method shares its name with Activity.findViewById(int); the calls
		// inside take an id, so they resolve to the framework method.
		success_return = (Button) findViewById(R.id.top_return);
		success_btnpay = (Button) findViewById(R.id.success_btnpay);
		success_title = (TextView) findViewById(R.id.top_title);
		success_orderstatus = (TextView) findViewById(R.id.success_orderstatus);
		success_time = (TextView) findViewById(R.id.success_time);
		success_acity = (TextView) findViewById(R.id.success_acity);
		success_ecity = (TextView) findViewById(R.id.success_ecity);
		success_atime = (TextView) findViewById(R.id.success_atime);
		success_etime = (TextView) findViewById(R.id.success_etime);
		success_airportacity = (TextView) findViewById(R.id.success_airportacity);
		success_airportecity = (TextView) findViewById(R.id.success_airportecity);
		success_air = (TextView) findViewById(R.id.success_air);
		success_airline = (TextView) findViewById(R.id.success_airline);
		success_pmj = (TextView) findViewById(R.id.success_pmj);
		success_cabin = (TextView) findViewById(R.id.success_cabin);
		success_fd = (TextView) findViewById(R.id.success_fd);
		success_jsj = (TextView) findViewById(R.id.success_jsj);
		success_jjryf = (TextView) findViewById(R.id.success_jjf);
		success_zfj = (TextView) findViewById(R.id.success_zfj);
		success_paymoneny = (TextView) findViewById(R.id.success_paymoneny);
		success_personlv = (ListViewRun) findViewById(R.id.success_personlv);//乘机人ListView
		success_personscl = (ScrollView) findViewById(R.id.success_personscl);//乘机人ScrollView
		success_week = (TextView) findViewById(R.id.success_week);
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getWeek(String DepartDate){
		//根据出发日期获取星期几
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd"); 
		Calendar c = Calendar.getInstance(); 
		try { 
		// If parsing fails the stack trace is printed and the calendar keeps the current time, so
		// today's weekday is shown.
		c.setTime(format.parse(DepartDate)); 
		} catch (ParseException e) { 
		e.printStackTrace(); 
		} 
		//判断当前是星期几
		if (c.get(c.DAY_OF_WEEK) == 1) { 
		    Week += "周日"; 
		} 
		if (c.get(c.DAY_OF_WEEK) == 2) { 
			 Week += "周一"; 
		} 
		if (c.get(c.DAY_OF_WEEK) == 3) { 
			Week += "周二"; 
		} 
		if (c.get(c.DAY_OF_WEEK) == 4) { 
			Week += "周三"; 
		} 
		if (c.get(c.DAY_OF_WEEK) == 5) { 
			Week += "周四"; 
		} 
		if (c.get(c.DAY_OF_WEEK) == 6) { 
			Week += "周五"; 
		} 
		if (c.get(c.DAY_OF_WEEK) == 7) { 
			Week += "周六"; 
		} 
		// onCreate reads the Week field rather than this return value.
		return Week;

	}
	
}
