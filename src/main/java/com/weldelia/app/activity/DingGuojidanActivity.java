/*
 * Shows an order form for an international flight passed in the intent as "flightinfo", lists its
 * segments (in one list, or split into outbound and return lists when SegsGo is set), and shows
 * the fare, tax and fee figures. Submitting runs two background steps. CheckPriceThread sends the
 * segments for a fare check and, through checkhandler, either calls getNetOrder straight away or
 * first asks the user to accept a changed fare. getNetOrder posts the passengers and segments as
 * XML and, through mhandle and getMessage, opens OrderGuojidanActivity with the new order number.
 * Worker threads reach the views only through these two Handlers or runOnUiThread. They share
 * PList (passengers), yunjia and yuntax (written by the fare check and sent in the order) and
 * mDialog, the wait dialog each path closes.
 */
package com.weldelia.app.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.app.R;
import com.weldelia.app.db.MyDBHelper;
import com.weldelia.app.fragment.GjidanFragment;
import com.weldelia.app.internaitonal.serializable.flight.Validatefare;
import com.weldelia.app.internaitonal.serializable.flight.sgs;
import com.weldelia.app.international.db.CityDBHelper;
import com.weldelia.app.international.db.GuojiPersonDBHelper;
import com.weldelia.app.international.entity.FlightInfoEntity;
import com.weldelia.app.international.entity.GuojiPerson;
import com.weldelia.app.international.entity.SegEntity;
import com.weldelia.app.international.serializable.order.CreateOrderRes;
import com.weldelia.app.international.serializable.order.farerule;
import com.weldelia.app.international.util.DateUtil;
import com.weldelia.app.international.webservice.InterOrderService;
import com.weldelia.app.serializable.createorder.orderline;
import com.weldelia.app.util.Static;
import com.weldelia.app.util.ToastUtil;
import com.thoughtworks.xstream.XStream;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 订单填写
 */
public class DingGuojidanActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Set when the user taps the progress bar of the order wait dialog. getNetOrder resets it to
	 * false on each start, and its worker sends no result message once it is true.
	 */
	private boolean isInterrupted = false;
	public static String jsj;
	private LayoutInflater mInflater;
	private ProgressBar progressBar;
	private Button mycominfo_return;
	private Button order_submitbtn;
	private List<SegEntity> triplist;
	private LinearLayout addflight;
	private LinearLayout addfan ;
	private LinearLayout zhankailayout;
	private TextView model;
	private TextView huitime;
	private TextView quantime;
	private ImageView autowriteImg;
	private ImageView contactPersonIv;
	private EditText telephonelv;
	private LinearLayout wll;
	private TextView quimg;
	private TextView fanimg;
	private TextView wftext;
	
	private TextView qutime;
	private String Week = "";
	private GjidanFragment listview;
	private TextView personNum;
	private TextView success_paymoneny;
	private TextView speedNum;
	private TextView price;
	private TextView success_time;
	private TextView success_btime;
	private TextView success_cabin;
	private TextView success_atime;
	private TextView success_ecity;
	private TextView success_fd;
	private TextView success_week;
	private TextView detial_pmj;
	private TextView tax;
	private TextView detial_jieshuan;
	private TextView detial_price;
	private TextView detial_jr;
	private TextView lp;
	private TextView success_acity;
	private TextView success_airportacity;
	private TextView success_airportecity;
	private TextView fei;
	private TextView top_title;
	private TextView lirun;
	private TextView cangType;
	private TextView totalperson;
	private TextView chu;
	private TextView quanchengtime;
	private TextView fillordertitle;
	private MyDBHelper dbHelper;

	private String username;
	private String usernumber;
	private String usernumber2;
	private FlightInfoEntity flight;
	private TextView success_airline;
	private Bundle bundle;
	private Dialog mDialog;

	private SharedPreferences sp;
	private SharedPreferences sp1;
	private SharedPreferences tempSp;
	private String username1;
	private String pmj;
	private Dialog dialog;
	private Button btn2;
	private Button btn3;
	private Button btn4;
	private Button btn5;
	/**
	 * Ticketing fee as text. It stays "0" unless the flight carries a non-empty KaiPiaoPrice, and
	 * the totals add it once per order, not per passenger.
	 */
	private String kaipiaofee = "0";
	private String jipiao;
	private String jjf;
	private String heji;
	private String jiehe;
	private String fd1;
	private String fd2;
	private String fd;
	private String numberPhone;
	private String contactMobile;
	private String lprice;
	private Intent intent;
	private String orderno;
	/**
	 * Created in init on the main thread, so messages posted from the order and price-check
	 * threads are handled on the UI thread by getMessage.
	 */
	private Handler mhandle;
	/**
	 * Only the numeric values matter here: checkhandler treats 1 as a fare match that goes
	 * straight to getNetOrder, and 2 as a mismatch that opens the confirm dialog.
	 */
	private final static  int UPFAIL = 1;	
	private final static int UPSUCCESS = 2;	
	private String paymoney;
	/**
	 * Fare and tax taken from the price-check reply in CheckPriceThread. getNetOrder sends both in
	 * the order, so the check must finish before the order is built.
	 */
	private String yunjia;
	private String yuntax;
	/**
	 * State of the save-phone toggle. It is written to "phoneFile" as "issave" when the toggle
	 * goes off and on every submit, and init reads it back to decide whether to fill in the stored
	 * number.
	 */
	private boolean isCancelSeat = true;
	private int PICK_CONTACT_RESULT = 10;
	private String tag = "phoneNumber";
	private String quanchengtime1 = "";
	/**
	 * Fare-rule HTML, set by the zhankai worker thread before it shows ZhankaiDialog1, which loads
	 * this text.
	 */
	private String guizhetext;
	private String fromCity;
	private String toCity;
	private String citygo;
	private String cityto;
	private String date;
	private CityDBHelper db = new CityDBHelper();

	/**
	 * True when the flight has SegsGo. It switches between the single list and the outbound/return
	 * lists, and between the total duration and the per-direction durations.
	 */
	private boolean iswf = false;
	/**
	 * Sums of segment Ts values in minutes. setFlightInfo builds totaltime and setWflightInfo
	 * builds the other two, both before init formats them.
	 */
	private int totaltime = 0;
	private int qutotaltime = 0;
	private int huitotaltime = 0;
	private ImageView zhankaiImg;
	private MyDBHelper mydb;
	/**
	 * Passengers for the order. The list is replaced by the result-code 111 reply and reloaded
	 * from the checked persons in GuojiPersonDBHelper on every submit.
	 */
	private ArrayList<GuojiPerson> PList;
	private String K ;
	private String P ;

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(DingGuojidanActivity.this, OrderGuojidanActivity.class);
			intent.putExtra("jsj", GjidanFragment.jsj);
			intent.putExtra("orderno", Static.createorder.Response.OrderNo);
			startActivity(intent);
		}
	};

	/**
	 * The order of steps matters. username1 is read before any request, and triplist and iswf are
	 * set before the segment views are built. setFlightInfo or setWflightInfo must run before
	 * init, which prints the durations they sum.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ding_guojidan);
		// In this first dialog, btn2 only closes it and btn3 finishes the activity. dialog() later
		// puts a different dialog in the same field.
		View view = View.inflate(this, R.layout.order_submit, null);
		dialog = new Dialog(this, R.style.dialog);
		btn2 = (Button) view.findViewById(R.id.btn2);
		btn3 = (Button) view.findViewById(R.id.btn3);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		dialog.setContentView(view);
		// A logged-in user's name comes from "passwordFile" key "netName", and a guest's from
		// "tempPasswordFile" key "name". Either may be null, and it is passed unchanged to every
		// InterOrderService call.
		if (ToastUtil.isloginuser()) {
			sp1 = getSharedPreferences("passwordFile", MODE_PRIVATE);
			username1 = sp1.getString("netName", null);
		} else {
			tempSp = getSharedPreferences("tempPasswordFile", MODE_PRIVATE);
			username1 = tempSp.getString("name", null);
		}
		addflight = (LinearLayout) findViewById(R.id.addflight);
		addfan = (LinearLayout) findViewById(R.id.addfan);
		quimg = (TextView) findViewById(R.id.quchengimg);
		fanimg = (TextView) findViewById(R.id.fanchengimg);
		wftext = (TextView) findViewById(R.id.top_wf);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		tax = (TextView) findViewById(R.id.shui);
		// getExtras() and the "flightinfo" extra must both be present, because the Log.d call
		// right after this dereferences the flight.
		flight = (FlightInfoEntity) getIntent().getExtras().getSerializable("flightinfo");
		Log.d("flight", flight.toString());
		triplist = flight.Segs;

		mydb = new MyDBHelper();
		if (flight.SegsGo == null) {
		} else {
			iswf = true;
		}
		if (iswf) {
			wftext.setVisibility(View.VISIBLE);
			setWflightInfo();
		} else {
			setFlightInfo();
		}
		init();
		// Created after init has set the click listeners. The submit and result paths that use it
		// run only after onCreate returns.
		PList = new ArrayList<GuojiPerson>();
		
	}

	/**
	 * Wires the buttons and the phone field, prints the durations and the route title, and works
	 * out every fare figure on the form. setPriceText and onActivityResult reuse jiehe and
	 * kaipiaofee, which are computed here.
	 */
	private void init() {
		MyDBHelper mydbh = new MyDBHelper();
		mycominfo_return = (Button) findViewById(R.id.top_return);
		mycominfo_return.setOnClickListener(this);
		order_submitbtn = (Button) findViewById(R.id.order_submitbtn);
		order_submitbtn.setOnClickListener(this);
		zhankailayout = (LinearLayout) findViewById(R.id.zhankailayout);
		zhankailayout.setOnClickListener(this);
		contactPersonIv = (ImageView) findViewById(R.id.contactPersonIv);
		contactPersonIv.setOnClickListener(this);
		telephonelv = (EditText)findViewById(R.id.telephonelv);
		sp = getSharedPreferences("phoneFile", MODE_PRIVATE);
		String phonenum = sp.getString("usernumber2", "");
		Boolean issave = sp.getBoolean("issave", false);
		// The stored number is filled in only when "issave" is true. Otherwise the field starts
		// empty.
		if(issave){
		telephonelv.setText(phonenum);
		}else{
			telephonelv.setText("");
		}
		

		autowriteImg = (ImageView) findViewById(R.id.autowriteImg);
		autowriteImg.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN flips the toggle, and returning true consumes the whole
				// gesture, so one tap toggles once. Turning it off stores issave=false. Turning it
				// on stores the current phone text but leaves issave unchanged until the next
				// submit.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (isCancelSeat) {
						autowriteImg.setImageResource(R.drawable.add_person_off);
						isCancelSeat = false;
					sp.edit().putBoolean("issave", isCancelSeat).commit();
					} else {
						autowriteImg.setImageResource(R.drawable.add_person_on);
						isCancelSeat = true;
					sp.edit().putString("usernumber2", telephonelv.getText().toString()).commit();
					}
					break;

				default:
					break;
				}
				return true;
			}
		});
		
		top_title = (TextView) findViewById(R.id.top_title);
		
		detial_pmj = (TextView) findViewById(R.id.yunjia);
		
		success_fd = (TextView) findViewById(R.id.baifenhao);
		
		lirun = (TextView) findViewById(R.id.lirun);
		speedNum = (TextView) findViewById(R.id.speedNum);
		detial_jieshuan = (TextView) findViewById(R.id.detial_jieshuan);
		detial_jr = (TextView) findViewById(R.id.detial_jr);
		detial_price = (TextView) findViewById(R.id.detial_price);
		price = (TextView) findViewById(R.id.price);
		fei = (TextView) findViewById(R.id.fei);
		
		personNum = (TextView) findViewById(R.id.personNum);
		success_paymoneny = (TextView) findViewById(R.id.success_paymoneny);
		qutime = (TextView) findViewById(R.id.quchengtime);
		huitime = (TextView) findViewById(R.id.huichengtime);
		quantime = (TextView) findViewById(R.id.quanchengtime);
		wll = (LinearLayout) findViewById(R.id.wangfantime);

		if (iswf) {
			wll.setVisibility(View.VISIBLE);
			// Minutes are shown as whole hours plus the remainder, e.g. 505 minutes gives
			// "8小时25分钟".
			qutime.setText("去程:" + String.valueOf(qutotaltime / 60) + "小时"
					+ String.valueOf(qutotaltime % 60) + "分钟");
			huitime.setText("回程:" + String.valueOf(huitotaltime / 60) + "小时"
					+ String.valueOf(huitotaltime % 60) + "分钟");
		} else {
			quantime.setVisibility(View.VISIBLE);
			quantime.setText("全程:" + String.valueOf(totaltime / 60) + "小时"
					+ String.valueOf(totaltime % 60) + "分钟");
		}
		

		// The route title always starts at the first segment's departure city.
		fromCity = db.getCityName(this, triplist.get(0).getDep());
		if (iswf) {
			// k ends as the 1-based position of the first return segment (SecNo "2"), so index k -
			// 2 is the last outbound segment. With SecNo values 1,1,2,2 the loop stops at k = 3
			// and uses index 1. This assumes at least one outbound segment comes before the first
			// return one.
			int k = 0;
			for (Iterator<SegEntity> it = triplist.iterator(); it.hasNext();) {
				SegEntity dt = it.next();
				k++;
				if (dt.SecNo.equals("2")) {
					break;
				}
			}
			SegEntity t = triplist.get(k - 2);
			toCity = db.getCityName(this, t.getArr());
		} else {
			// For a one-way trip the title ends at the last segment's arrival city.
			toCity = db.getCityName(this, triplist.get(triplist.size() - 1)
					.getArr());
		}
		top_title.setText(fromCity + "-" + toCity);
		
		if (flight.KaiPiaoPrice == null || flight.KaiPiaoPrice.length() == 0)
			kaipiaofee = "0";
		else
			kaipiaofee = flight.KaiPiaoPrice;
		speedNum.setText(kaipiaofee);
		if (flight.D == null || flight.D.length() == 0)
			fd = "0+0";
		else
			fd = flight.D;
		
		// D is expected as "a+b" and is split at the first '+', so "3+1" gives the label "3%+1%".
		// An empty D becomes "0+0" and shows "0%+0%".
		if (fd.length() > 0) {
			int plusIndex = fd.indexOf("+");
			fd1 = fd.substring(0, plusIndex);
			fd2 = fd.substring(plusIndex + 1, fd.length());
		}
		success_fd.setText(fd1+"%+" + fd2+"%");

		pmj = flight.PiaoMianPrice;
		detial_pmj.setText(pmj);
		jjf = flight.Tx;
		
		tax.setText(jjf);

		// The tax is shown rounded up to a whole number, so Tx must parse as a float.
		detial_jr.setText(floattostr(Float.valueOf(jjf)));
		// The settlement fare falls back to Pc when EndPrice is empty.
		if (flight.EndPrice == null || flight.EndPrice.length() == 0)
			jipiao = flight.Pc;
		else
			jipiao = flight.EndPrice;
		detial_jieshuan.setText(jipiao);

		// Fare plus tax, rounded up: 3200 and 560.5 give 3760.5, shown as "3761".
		jiehe = floattostr(Float.valueOf(jipiao) + Float.valueOf(jjf));
		detial_price.setText(jiehe);
		price.setText(jiehe);

		heji = flight.Tt;
		// An empty WT shows a blue "今日休息" label instead of the value.
		if (flight.getWT() == null || flight.getWT().length() == 0) {
			fei.setTextColor(Color.parseColor("#0000CC"));
			fei.setText("今日休息");
		} else {
			fei.setText(flight.getWT());
		}
		setFragment();
		
		mhandle = new Handler()
		{

			@Override
			public void handleMessage(android.os.Message msg) {
				
				DingGuojidanActivity.this.getMessage(msg);
				
			}
			
		};
		
	}

	/**
	 * Rounds away from zero to a whole number, then cuts the ".0" that String.valueOf(double)
	 * adds: 3760.5f becomes 3761.0 and then "3761". Cutting two characters assumes that plain
	 * "n.0" form.
	 */
	String floattostr(float flo) {
		BigDecimal decimal = new BigDecimal(flo);
		double f1 = decimal.setScale(0, BigDecimal.ROUND_UP).doubleValue();
		String string = String.valueOf(f1);
		return string.substring(0, string.length() - 2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return: // 返回
			finish();
			break;
		case R.id.checkcancel: // 取消价格检验
			dialog.dismiss();
			break;
		// Continues booking after a fare change: the price dialog closes and the order is sent
		// with the fare returned by the check.
		case R.id.checkding: // 继续预订
			dialog.dismiss();
			getNetOrder();
			break;
		case R.id.btn2:
			dialog.dismiss();
			break;
		case R.id.btn3:
			finish();
			break;
		case R.id.zhankailayout:
			// Loads the fare rules and shows them in ZhankaiDialog1.
			zhankai();
			
			break;
			// 添加联系人
		case R.id.contactPersonIv:
			Intent intent = new Intent(
					Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, PICK_CONTACT_RESULT);
			
			break;
		// 提交订单
		case R.id.order_submitbtn:
			// Submitting needs at least one checked passenger and a non-blank phone. Only then
			// does the price check start.
			PList.clear();
			PList.addAll(GuojiPersonDBHelper.newInstance(DingGuojidanActivity.this).getIScheckPersons());
			if(PList != null && !PList.isEmpty()){
				if(PList != null && !PList.isEmpty() && telephonelv.getText().toString().trim().equals("")){
					// A duration of 1 is the value of Toast.LENGTH_LONG.
					Toast.makeText(this, "请填写联系手机",1).show();
				}else{
					//预定机票
					checkandorder();
				}
			}else{
				Toast.makeText(this, "请选择乘机人",1).show();
			}
			// The phone text and the toggle state are saved on every submit tap, even when the
			// checks above fail.
			sp.edit().putString("usernumber2", telephonelv.getText().toString()).commit();
			sp.edit().putBoolean("issave", isCancelSeat).commit();
			break;
		}
	}

	/**
	 * Parses only the leading yyyy-MM-dd of the text, so longer strings such as DepTm also work.
	 * If parsing fails, the calendar keeps the current time and today's weekday is used.
	 * Calendar.DAY_OF_WEEK counts 1 for Sunday up to 7 for Saturday. The result is stored in the
	 * Week field as well as returned, and callers read the field.
	 */
	private String getWeek(String DepartDate) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(DepartDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 1) {
			Week = "周日";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 2) {
			Week = "周一";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 3) {
			Week = "周二";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 4) {
			Week = "周三";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 5) {
			Week = "周四";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 6) {
			Week = "周五";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 7) {
			Week = "周六";
		}

		return Week;
	}

	/**
	 * The fragment gets the whole intent extras, including "flightinfo", as its arguments.
	 * listview is kept so onActivityResult can call openData on it.
	 */
	private void setFragment() {
		if (listview == null) {
			listview = GjidanFragment.newInstance();
		}
		getSupportFragmentManager().beginTransaction().add(R.id.scroll_layoutII, listview).commit();
		Bundle bundle = getIntent().getExtras();
		listview.setArguments(bundle);
	}

	String floattostr2(float flo) {
		BigDecimal decimal = new BigDecimal(flo);
		double f1 = decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		return String.valueOf(f1);
	}
	
	/**
	 * Shows its own wait dialog in mDialog, then builds and sends the order on a new thread. That
	 * thread reads PList, triplist, yunjia, yuntax and the phone field as they are at that moment.
	 */
	public void getNetOrder() {
		LayoutInflater inflater1 = DingGuojidanActivity.this.getLayoutInflater();
		View layout1 = inflater1.inflate(R.layout.servicedialog, null);
		mDialog = new Dialog(DingGuojidanActivity.this, R.style.smsDialog);
		mDialog.setContentView(layout1);
		mDialog.show();

		isInterrupted = false;
		progressBar = (ProgressBar) layout1.findViewById(R.id.progressBar1);
		progressBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消网络请求
				isInterrupted = true;
				// 隐藏progressDialog
				mDialog.dismiss();
			}
		});
		
		new Thread()
		{

			@Override
			public void run() {
				String result;
				Message msg;
				
				List<orderline.passenger> palist = new ArrayList<orderline.passenger>();
				List<orderline.flightinfo> flist = new ArrayList<orderline.flightinfo>();
				for(GuojiPerson p:PList){
					// Sex "0" is sent as "M" and any other value as "F". The mapped value is
					// written back into the GuojiPerson objects held in PList.
					if(p.sex.equals("0")){
						p.sex = "M";
					}else{
						p.sex = "F";
					}
					   // Every passenger is sent with type "adu". birthdate and youxiaoqi are cut
					   // to their first 10 characters, so each must be at least that long.
					   orderline.passenger passenger = new orderline.passenger(p.name, "adu", p.guoji, p.sex, p.number, p.birthdate.substring(0, 10), p.youxiaoqi.substring(0, 10));
			        palist.add(passenger);
				}
				// SecNo is sent as "1" for "2" and as "0" for anything else. The shared triplist
				// entries keep "1"/"2", which the price check of a second attempt reads.
				for(SegEntity  s:triplist){
					String secNo;
					if(s.SecNo.equals("2")){
						secNo = "1";
					}else{
						secNo = "0";
					}
					
					
					// The first two characters of the flight number are dropped, so "XX1234" is
					// sent as "1234". The carrier goes separately as flight.Corp.
					String no = s.No.substring(2, s.No.length());
						// parseTime converts both segment times to "yyyy-MM-dd HH:mm" by dropping
						// the seconds.
						orderline.flightinfo flightInfo = new orderline.flightinfo(flight.Corp, s.Dep, s.Arr, no, parseTime(s.DepTm), parseTime(s.ArrTm), s.CC, secNo); 
						flist.add(flightInfo);
				}
				String ed ;
		        // An empty ED is replaced by "test".
		        if(flight.ED == null || flight.ED.length() == 0){
		        	ed = "test";
		        }else{
		        	ed = flight.ED;
		        }
				orderline or = new orderline(flist, palist, ed, yunjia, yuntax, telephonelv.getText().toString(), flight.Tt, "A", "Test备注");
		        // The aliases name the XML elements orderline, flightinfo and passenger instead of
		        // the full class names.
		        XStream xstream = new XStream();
		        xstream.alias("orderline", orderline.class);
		        xstream.alias("flightinfo", orderline.flightinfo.class);
		        xstream.alias("passenger", orderline.passenger.class);
		        
			     String xml = xstream.toXML(or);
			     Log.d("cereat", xml);
					
			     try {
					result = InterOrderService.getInstance().createOrder(xml,username1);
					 Log.d("orderresutl", result+"result");
					 XStream  xstream1 = new XStream();
					 // Limits deserialization to the app's serializable packages before the reply
					 // is parsed.
					 allowResponseTypes(xstream1);
					 xstream1.alias("orderline", CreateOrderRes.class);
					 xstream1.alias("result", CreateOrderRes.result.class);
	                 CreateOrderRes cor = (CreateOrderRes) xstream1.fromXML(result);
					// A non-empty order number opens the order page. When it is empty, or the wait
					// was cancelled from its progress bar, no message is sent.
					if(cor.result.orderno.length() != 0){
						 Log.d("ff", "11");
						 // The worker thread writes orderno here, and getMessage reads it after
						 // the message arrives.
						 orderno = cor.result.orderno;
						 msg = new Message();
	                	 msg.what = 1;
	                	 if (!isInterrupted) mhandle.sendMessage(msg);
					}
					 Log.d("ff", cor.result.orderno);
					 
				} catch (Throwable e) {
					
					// Any failure, including a missing or unparsable reply, is reported as code 2,
					// the booking-failed toast.
					msg = new Message();
					msg.what = 2;
					if (!isInterrupted) mhandle.sendMessage(msg);
				}
				
			}
			
		}.start();
		
	}
	 
	 /**
	  * Runs on the main thread through mhandle. Codes 1 and 2 come from getNetOrder, 2 also from a
	  * failed price check, and every branch closes the wait dialog.
	  */
	 private void getMessage(android.os.Message msg) {
			
				
				switch (msg.what) {
				case 1:
					Log.d("ff", "12");
					mDialog.dismiss();
					// The order page gets only "orderno", and finish removes this form from the
					// back stack.
					Intent intent = new Intent(DingGuojidanActivity.this, OrderGuojidanActivity.class);
					intent.putExtra("orderno", orderno);
					startActivity(intent);
					finish();
				break;
				case 2:
					Toast.makeText(DingGuojidanActivity.this, "订位失败,请重新订位！", Toast.LENGTH_LONG)
					.show();
					mDialog.dismiss();
					break;
				case 3:
					Toast.makeText(DingGuojidanActivity.this, "网络请求超时,请重新订位！", Toast.LENGTH_LONG)
					.show();
					mDialog.dismiss();
					break;
				case 4:
					Toast.makeText(DingGuojidanActivity.this, "你输入的身份证号码有误！", Toast.LENGTH_LONG)
					.show();
					mDialog.dismiss();
					break;
				case 5:
					Toast.makeText(DingGuojidanActivity.this, "该舱位无运价,请重新选择舱位！", Toast.LENGTH_LONG)
					.show();
					mDialog.dismiss();
					break;
				 default :
					 mDialog.dismiss();
					 break;
				}
			}
	 
	//价格核查线程
		public class CheckPriceThread extends Thread {
			@Override
			public void run() {
				super.run();
				// segs
				List<sgs.sg> segmentDetails = new ArrayList<sgs.sg>();
		        sgs segmentList = new sgs();
				// Each segment becomes an sg entry. SecNo "1" maps to "ow" and any other value to
				// "rt", read from the unchanged triplist values.
				for (SegEntity segEntity : triplist) {
					
					
					// DateUtil.parseDate output is used as [date, time], for departure and for
					// arrival.
					String[] goDateArray = DateUtil.parseDate(segEntity.getDepTm());
					String sdate = goDateArray[0];
					String stime = goDateArray[1];
					String[] toDateArray = DateUtil.parseDate(segEntity.getArrTm());
					String edate = toDateArray[0];
					String etime = toDateArray[1];

					sgs.sg segmentDetail = new sgs.sg(
							segEntity.getSecNo().equals("1") ? "ow" : "rt",
									segEntity.getNo(), segEntity.getMd(), segEntity.getCC(), segEntity.getDep(),
									segEntity.getArr(), sdate, stime, edate, etime);
							segmentDetails.add(segmentDetail);
							Log.d("segsssss...", ""+segmentDetails.toString());
							}
				// pgr
		        sgs.pgr typeHolder = new sgs.pgr();
		        typeHolder.setType("ADT");
		        segmentList.setPgr(typeHolder);
		        segmentList.setSg(segmentDetails);
		        Log.d("sz", segmentList.toString());
		        XStream xp = new XStream();
		        xp.alias("sgs", sgs.class);
		        xp.alias("sg",sgs.sg.class);
		        // The implicit collection writes the sg entries directly inside sgs with no
		        // wrapper element. The pgr class's field named pgr is written as an attribute
		        // called type.
		        xp.addImplicitCollection(sgs.class, "sg");
		        xp.useAttributeFor(sgs.pgr.class, "pgr");
	            xp.aliasField("type", sgs.pgr.class, "pgr");
		        String xmlp = xp.toXML(segmentList);
		        
				Log.d("验证价格请求", xmlp);
				
				// A failed call, a reply that does not parse or a price without the expected parts ends
				// the check as a failed booking (2), which closes the wait dialog.
				try {
					String resultp = InterOrderService.getInstance().verifyPrice(xmlp,username1);
					Log.d("yanjiaresult", resultp);
					XStream xstreamp = new XStream();
					allowResponseTypes(xstreamp);
					xstreamp.alias("validatefare", Validatefare.class);

					Validatefare vp = (Validatefare) xstreamp.fromXML(resultp);
					// Slicing example: for a price string "p:3200,t:560,", the fare is the text
					// between the first ':' and the first ',' ("3200"). The tax runs from the
					// first ':' at index 4 or later up to the last ',' ("560").
					yunjia = vp.price.substring(vp.price.indexOf(":")+1, vp.price.indexOf(","));
					yuntax = vp.price.substring(vp.price.indexOf(":",4)+1, vp.price.lastIndexOf(","));
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 2;
					mhandle.sendMessage(msg);
					return;
				}
				Log.d("yunjia", yunjia);
				Log.d("yuntax", yuntax);
				// An exact text comparison with Pc decides the path: a match orders at once, and
				// any difference asks the user first.
				if (yunjia.equals(flight.getPc())){ // 运价是否一致
					Message msg = new Message();
                	msg.what = 1;
                	checkhandler.sendMessage(msg);
					
					
				}else{ // 运价不一致
					
					//弹出确定框
					Message msg = new Message();
                	msg.what = 2;
                	checkhandler.sendMessage(msg);
				}
				
			}
		}

		/**
		 * Built as a field, so it is tied to the main thread that creates the activity. Code 1
		 * closes the check's wait dialog and starts the order. Code 2 closes it and asks the user
		 * to accept the changed fare.
		 */
		private Handler checkhandler = new Handler()
		{

			@Override
			public void handleMessage(android.os.Message msg) {

				switch (msg.what) {
				
				case UPFAIL:
					mDialog.dismiss();
					getNetOrder();
					break;
				case UPSUCCESS:
					mDialog.dismiss();
					dialog();
				break;
				}
				
				
			}
			
		};

		/**
		 * Replaces the dialog field, which onCreate had set to the order_submit dialog, with the
		 * fare-change prompt. Its two buttons reach onClick as checkcancel and checkding.
		 */
		private void dialog() {
			
			View view = View.inflate(this, R.layout.checkprice, null);
			dialog = new Dialog(this, R.style.dialog);
			btn4 = (Button) view.findViewById(R.id.checkcancel);
			btn5 = (Button) view.findViewById(R.id.checkding);
			btn4.setOnClickListener(this);
			btn5.setOnClickListener(this);
			dialog.setContentView(view);
			dialog.show();
		}
		
		/**
		 *  显示等待框并启动价格核查线程
		 */
		void checkandorder() {
			LayoutInflater inflater = DingGuojidanActivity.this
			.getLayoutInflater();
	View layout = inflater.inflate(R.layout.servicedialog, null);
	// The price-check handlers dismiss this mDialog. getNetOrder later opens a wait dialog of its
	// own.
	mDialog = new Dialog(DingGuojidanActivity.this, R.style.smsDialog);
	mDialog.setContentView(layout);
	mDialog.show();
	new CheckPriceThread().start();

		}
		
		/**
		 * Branches on resultCode, not requestCode. Any returning screen with RESULT_OK is treated
		 * as a contact pick, and any with result code 111 as a passenger list.
		 */
		@Override
		protected void onActivityResult(final int requestCode, final int resultCode,
				final Intent intent) {
			switch (resultCode) {
			case RESULT_OK:
				String phoneNumber = null;
				ContentResolver contentResolver = getContentResolver();
				Uri contactData = intent.getData();
				// The picked contact's row gives the display name and its _id, which then selects
				// every phone row with that CONTACT_ID.
				Cursor cursor = managedQuery(contactData, null, null, null, null);
				cursor.moveToFirst();
				username = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				String id = cursor.getString(cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
				cursor = contentResolver
						.query(

								android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = " + id, null, null);
				// Each number overwrites the field, so the contact's last listed phone is the one
				// kept.
				while (cursor.moveToNext()) {

					phoneNumber = cursor
							.getString(cursor
									.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER));
					usernumber = phoneNumber;
					telephonelv.setText(usernumber);
					Log.d("username", "number" + usernumber);
				}

				super.onActivityResult(requestCode, resultCode, intent);
				
			break;
			case 111:
				 totalperson = (TextView) findViewById(R.id.totalperson);
				 PList = null;
				
				// The "PList" extra replaces the passenger list. Its size drives the passenger
				// labels, and lirun shows 2 per passenger.
				PList = (ArrayList<GuojiPerson>) intent.getSerializableExtra("PList");
				int personnum = PList.size();
				totalperson.setText(""+personnum);
				personNum.setText(""+personnum);
				lirun.setText(String.valueOf(personnum * 2));
				listview.openData(PList);
				Log.i("fanhuishuju", PList.toString());
				// Total payable = rounded up ((jiehe + 2) × passengers + ticketing fee), with the
				// fee added once. With jiehe 3761, two passengers and a fee of 50: 3763 × 2 + 50 =
				// 7576.
				if (PList.size() != 0) {
					String ppr = floattostr((Float.valueOf(jiehe) + 2f)
							* (float) personnum + Float.valueOf(kaipiaofee));
					success_paymoneny.setText(ppr);
				}
				
				break;
			}
			
		}

		/**
		 * price holds a passenger count as text and must parse as a float. It updates the same
		 * labels as the 111 result using the same total formula. Here lirun gets a float string,
		 * e.g. "4.0" for two passengers.
		 */
		public void setPriceText(String price) {
			personNum.setText(price);

			String enpri = floattostr((Float.valueOf(jiehe) + 2f)
					* Float.valueOf(price) + Float.valueOf(kaipiaofee));
			success_paymoneny.setText(enpri);
			lirun.setText(String.valueOf((Float.valueOf(price) * 2)));
		}

		/**
		 * Sets isCancelSeat back to true without changing the toggle image or the saved
		 * preference, and always returns true.
		 */
		public boolean getImageState() {
			isCancelSeat = true;

			return true;
		}
		
	/**
	 * Adds one dingflightitem row per segment to addflight, in list order, and sums the Ts minutes
	 * into totaltime.
	 */
	void setFlightInfo() {
		for (int i = 0; i < triplist.size(); i++) {
			View view = mInflater.inflate(R.layout.dingflightitem, null);
			TextView sdate = (TextView) view.findViewById(R.id.success_time);// 日期
			TextView sweek = (TextView) view.findViewById(R.id.success_week);
			TextView airline = (TextView) view.findViewById(R.id.success_air);
			TextView model = (TextView) view.findViewById(R.id.model);

			TextView scity = (TextView) view.findViewById(R.id.su_scity);// 始发城市
			TextView stime = (TextView) view.findViewById(R.id.success_atime); // 始发时间
			TextView ecity = (TextView) view.findViewById(R.id.su_ecity);// 降落城市
			TextView etime = (TextView) view.findViewById(R.id.success_btime); // 降落时间

			TextView totaltimet = (TextView) view.findViewById(R.id.time1);
			TextView zhuan = (TextView) view.findViewById(R.id.zhuan);
			TextView aport = (TextView) view
					.findViewById(R.id.success_airportacity);
			TextView bport = (TextView) view
					.findViewById(R.id.success_airportecity);
			TextView jiayi = (TextView) view.findViewById(R.id.jiayi);
			TextView flightno = (TextView) view.findViewById(R.id.success_airline);
			SegEntity trip = triplist.get(i);
			
			String deptime = trip.DepTm;
			// DepTm has the form "yyyy-MM-dd HH:mm:ss", so characters 5 to 10 are "MM-dd".
			deptime = deptime.substring(5, 10);
			String model1 = trip.Md;
			String scity11 = trip.Dep;
			String scity1 = db.getCityName(this, scity11);
			String stime11 = trip.DepTm;
			String stime1 = parseTime2(stime11);
			
			String ecity11 = trip.Arr;
			String ecity1 = db.getCityName(this, ecity11);
			String etime11 = trip.ArrTm;
			String etime1 = parseTime2(etime11);
			String totaltime1 = trip.Ts;
			int ts = Integer.parseInt(totaltime1);
			String airline1 = trip.No;
			String aport1 = db.getAirportName(this, scity11);
			// When getAirportName returns the code itself, no name was found, so MyDBHelper is
			// asked instead.
			if(aport1.equals(scity11)){
				aport1 = mydb.getAirport(this, scity11);
			}
			String bport1 = db.getAirportName(this, ecity11);
			if(bport1.equals(ecity11)){
				bport1 = mydb.getAirport(this, ecity11);
			}
			
			String air = db.getAirlineName(this, trip.Corp);
			
			String jixing1 = trip.Md;
			
			aport.setText(aport1);
			bport.setText(bport1);

			getWeek(trip.DepTm);// 日期转星期。

			sweek.setText(Week);
			sdate.setText(deptime);
			model.setText(model1);

			scity.setText(scity1);
			stime.setText(stime1);

			ecity.setText(ecity1);
			etime.setText(etime1);

			airline.setText(air); // 航空公司
			aport.setText(aport1);
			bport.setText(bport1);
			flightno.setText(airline1);
			model.setText(jixing1);
			totaltimet.setText(String.valueOf(ts / 60) + "小时"
					+ String.valueOf(ts % 60) + "分钟");
			// Every row after the first shows the transfer marker.
			if (i > 0) {
				zhuan.setVisibility(View.VISIBLE);
			}
			// The next-day marker shows when the departure and arrival dates (first 10 characters)
			// differ.
			if (!stime11.substring(0, 10).equals(etime11.substring(0, 10))) {
				jiayi.setVisibility(View.VISIBLE);
			}
			addflight.addView(view);
			totaltime += ts;
		}
	}

	/**
	 * For a round trip, rows with SecNo "1" go to addflight and rows with "2" go to addfan. Rows
	 * with any other SecNo are built but never added. j and k count the rows in each direction for
	 * the transfer markers and the side-image heights.
	 */
	void setWflightInfo() {
		int j = 0;
		int k = 0;
		for (int i = 0; i < triplist.size(); i++) {
			quimg.setVisibility(View.VISIBLE);
			fanimg.setVisibility(View.VISIBLE);
			addfan.setVisibility(View.VISIBLE);
			View view = mInflater.inflate(R.layout.dingflightitem, null);
			TextView sdate = (TextView) view.findViewById(R.id.success_time);// 日期
			TextView sweek = (TextView) view.findViewById(R.id.success_week);
			TextView airline = (TextView) view.findViewById(R.id.success_airline);
			TextView model = (TextView) view.findViewById(R.id.model);

			TextView scity = (TextView) view.findViewById(R.id.su_scity);// 始发城市
			TextView stime = (TextView) view.findViewById(R.id.success_atime); // 始发时间
			TextView ecity = (TextView) view.findViewById(R.id.su_ecity);// 降落城市
			TextView etime = (TextView) view.findViewById(R.id.success_btime); // 降落时间

			TextView totaltimet = (TextView) view.findViewById(R.id.time1);
			TextView zhuan = (TextView) view.findViewById(R.id.zhuan);
			TextView aport = (TextView) view
					.findViewById(R.id.success_airportacity);
			TextView bport = (TextView) view
					.findViewById(R.id.success_airportecity);
			TextView jiayi = (TextView) view.findViewById(R.id.jiayi);
			ImageView plane = (ImageView) view.findViewById(R.id.fly_img);
			
			SegEntity trip = triplist.get(i);
			String deptime = trip.DepTm;
			// Dropping the last 5 characters leaves "yyyy-MM-dd HH", which is still long enough
			// for substring(5, 10) and getWeek.
			deptime = deptime.substring(0, deptime.length() - 5);
			
			String model1 = trip.Md;
			String scity11 = trip.Dep;
			String stime11 = trip.DepTm;
			String stime1 = parseTime2(stime11);
			
			String ecity11 = trip.Arr;
			
			String etime11 = trip.ArrTm;
			String jixing1 = trip.Md;

			String etime1 = parseTime2(etime11);
			String totaltime1 = trip.Ts;
			int ts = Integer.parseInt(totaltime1);
			String airline1 = trip.No;

			String aport1 = db.getAirportName(this, scity11);
			if(aport1.equals(scity11)){
				aport1 = mydb.getAirport(this, scity11);
			}
			String bport1 = db.getAirportName(this, ecity11);
			if(bport1.equals(ecity11)){
				bport1 = mydb.getAirport(this, ecity11);
			}
			String scity1 = db.getCityName(this, scity11);
			String ecity1 = db.getCityName(this, ecity11);
			sdate.setText(deptime.substring(5, 10));
			model.setText(model1);
			scity.setText(scity1);
			stime.setText(stime1);
			ecity.setText(ecity1);
			etime.setText(etime1);
			airline.setText(airline1);
			totaltimet.setText(String.valueOf(ts / 60) + "小时"
					+ String.valueOf(ts % 60) + "分钟");
			aport.setText(aport1);
			bport.setText(bport1);
			getWeek(deptime);

			sweek.setText(Week);
			model.setText(jixing1);
			if (trip.SecNo.equals("1")) { //去程
				j += 1;
				if (j > 1) {
					zhuan.setVisibility(View.VISIBLE);
				}
				if (!stime11.substring(0, 10).equals(etime11.substring(0, 10))) {
					jiayi.setVisibility(View.VISIBLE);
				}
				plane.setImageResource(R.drawable.qu_feiji);
				addflight.addView(view);
				qutotaltime += ts;
			} else if (trip.SecNo.equals("2")) { //返程
				k += 1;
				if (k > 1) {
					zhuan.setVisibility(View.VISIBLE);
				}
				if (!stime11.substring(0, 10).equals(etime11.substring(0, 10))) {
					jiayi.setVisibility(View.VISIBLE);
				}
				plane.setImageResource(R.drawable.fan_feiji);
				addfan.addView(view);
				huitotaltime += ts;
			}
		}
		// Each direction's side image is 129 dp tall per segment. For example, two outbound
		// segments at density 2.0 give 2 × 258 = 516 px.
		ViewGroup.LayoutParams lp = quimg.getLayoutParams();
		lp.height = dip2px(129) * j;
		quimg.setLayoutParams(lp);
		ViewGroup.LayoutParams lpf = fanimg.getLayoutParams();
		lpf.height = dip2px(129) * k;
		fanimg.setLayoutParams(lpf);
	}

	/**
	 * Applies XStream's default security, then permits types under both serializable package
	 * trees. Every response parser in this class calls it before fromXML.
	 */
	private static void allowResponseTypes(XStream xstream) {
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypesByWildcard(new String[] {
				"com.weldelia.app.international.serializable.**",
				"com.weldelia.app.internaitonal.serializable.**" });
	}

	// 此方法用来将dip转为px
	int dip2px(float dpValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 129 dp at density 1.5 is
		// 193.5 + 0.5 = 194 px.
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * 格式转换：yyyy-MM-dd HH:mm:ss -> yyyy-MM-dd HH:mm
	 */
	public String parseTime(String dateTime) {
		SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat shortDateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = null;
		try {
			date = dateFormat.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String s =  shortDateFormat.format(date);
		Log.d("parse", s);
		return s;
	}
	
	/**
	 * Joins the fare basis and the date with '^' inside farebasis under a farerule root. For
	 * example, fb "ABC" gives "<farerule><farebasis>ABC^" followed by the date and the closing
	 * tags.
	 */
	public String getGuizhepara(String fb,String date){
		
		String gz = "<farerule><farebasis>"+fb+"^"+date+"</farebasis></farerule>";
		return gz;
		
	}
	private void zhankai(){
		// The fare rules are asked for with the first segment's departure date (first 10
		// characters), off the main thread; the dialog opens on it.
		String par = getGuizhepara(flight.Fb, flight.Segs.get(0).DepTm.substring(0, 10));
		Log.d("tuigaiqian",par);
		new Thread() {
			public void run() {
				// The request, the parse and the guizhetext write all happen on this worker
				// thread. Only the dialog goes through runOnUiThread, after guizhetext is set.
				String result = InterOrderService.getInstance().getRefundStipulate(par,username1);
				XStream  xstream = new XStream();
				allowResponseTypes(xstream);
				xstream.alias("farerule", farerule.class);
				farerule f = (farerule)xstream.fromXML(result);
				guizhetext = f.Content;
				runOnUiThread(new Runnable() {
					public void run() {
						ZhankaiDialog1 dia = new ZhankaiDialog1(DingGuojidanActivity.this);
						dia.show();
					}
				});
			}
		}.start();
	}

	/**
	 * 格式转换：yyyy-MM-dd HH:mm:ss -> HH:mm
	 */
	public String parseTime2(String dateTime) {
		SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		SimpleDateFormat shortDateFormat= new SimpleDateFormat("HH:mm");
		try {
			date = dateFormat.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return shortDateFormat.format(date);
	}
	
	/**
	 * As an inner class, it reads the activity's guizhetext when its onCreate runs.
	 */
	public class ZhankaiDialog1 extends Dialog implements View.OnTouchListener {

		private Context context;
		public WebView zhankai;
		public ZhankaiDialog1(Context context) {
			super(context,R.style.FunctionDialog);
			this.context = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.guojizhankai);
			zhankai = (WebView) this.findViewById(R.id.zhankaiid);
			// Loads the fare-rule text as HTML with no base URL.
			zhankai.loadDataWithBaseURL(null, guizhetext, "text/html", "utf-8",null);
			zhankai.setOnTouchListener(this);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes the touch, so the WebView does not scroll and the first
			// touch closes the dialog.
			this.dismiss();
			return true;
		}

	}

}
