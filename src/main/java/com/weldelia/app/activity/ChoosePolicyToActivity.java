/*
 * Shows the return leg of a round trip after an outbound flight and policy were chosen, and lists
 * the fares (policies) a remote service offers for that return leg. onCreate reads both flights
 * and the outbound policy from the Intent extras and starts a query thread. The thread parses the
 * service reply into Static.jitpolicyresponse, and policyHandler builds the list adapter from it
 * on the main thread. Tapping a list row passes both flights and both policies on to
 * DingguoneiwangfanActivity. The normal and special tabs rerun the query and share the fields
 * Result, rateWayType and mDialog with any query already running.
 */
package com.weldelia.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.app.R;
import com.weldelia.app.adapter.ToDetailAdapter;
import com.weldelia.app.db.FlightDBHelper;
import com.weldelia.app.db.MyDBHelper;
import com.weldelia.app.fragment.FillingTitleFragment;
import com.weldelia.app.serializable.flight.Flight;
import com.weldelia.app.serializable.policy.WeldeLiaPolicyResponse;
import com.weldelia.app.serializable.policy.Policy;
import com.weldelia.app.util.Static;
import com.weldelia.app.webservice.PolicyService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Lint's HandlerLeak warning is silenced because the anonymous Handler subclasses below keep a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class ChoosePolicyToActivity extends FragmentActivity implements OnClickListener {

	private String citygo;
	private String cityto;
	private String weekgo;
	private String weekto;
	private String airLineInfo;
	private String cabinInfo;
	private String date;
	private String gotime,totime;
	private String daynum;
	
	
	private Handler mhandle;
	private Dialog mDialog;
	private ProgressBar progressBar;
	private FillingTitleFragment title;
	
	/**
	 * Codes that policyHandler switches on; the query thread reports a timeout with code 3 to
	 * handler instead.
	 */
	private static final int GETPOLICYSUCCESS = 100;
	private static final int GETPOLICYFAIL = 200;
	
	private TextView personLabel;
	private Bundle bundle;
	private ToDetailAdapter adapter;
	/**
	 * These static members are shared by every instance of this activity; saveFlightDB writes
	 * flitersFlights and showActivity clears it.
	 */
	public static FlightDBHelper flightDBHelper=new FlightDBHelper();
	public static List<Flight> flights;
	public static List<Flight> flitersFlights = new ArrayList<Flight>();
	
	private TextView wfgodate, wastetime, stime, sjichang, etime, ejichang,
			fillingContextDate, fillingContextWeek, tite, fillingCabinStyle,
			fillingFlightStyle, fillingFromAiport, fillingToAiport,
			fillingFlightNo;
	private TextView wftodate;
	private TextView fromTime;
	private TextView toTime;
	private TextView flightSearchDetail;
	private Button bt_return;
	private ImageView fanimg, quimg;
	private ListView list;
	private List<Policy> policys;
	private ImageView normalPolicy_iv;
	private TextView normalPolicy_tv;
	private ImageView specialPolicy_iv;
	private TextView specialPolicy_tv;
	private String airLine, flyNo;
	private String citygocode;
	private String citytocode;
	/**
	 * Taken from the return flight's start date, so it equals date.
	 */
	private String date2;// 返程日期
	/**
	 * The Onward fields describe the outbound leg and are sent with the return-leg query;
	 * OnwardSTime and OnwardArriveTime join the outbound date and a time with one space.
	 */
	private String onwardCabin,OnwardFlightNo,OnwardSTime,OnwardArriveTime,cabinCode,Result,policyNum;
	/**
	 * getPoliceRun sets this to "" for normal fares or "2" for special fares before each call.
	 */
	private String rateWayType;//政策类型:2特价
	private Policy policygo;
	private Flight goflight;
	private Flight toflight;
	
	/**
	 * 保存数据到数据库
	 *
	 */
	private void saveFlightDB()
	{
		flightDBHelper.insertDatas(ChoosePolicyToActivity.this, flitersFlights);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gotofilling);
		// The field and the local bundle below read the same extras; the local one shadows the
		// field for the rest of onCreate.
		bundle = getIntent().getExtras();
		
		Bundle bundle = getIntent().getExtras();
		//从Intent得到航班信息
		goflight = (Flight) bundle.getSerializable("flightgo");
		toflight = (Flight) bundle.getSerializable("flightto");
		policygo=(Policy) bundle.getSerializable("policygo");
		// Both city codes come from the outbound flight, and the query passes citytocode first, so
		// the return leg runs from the outbound destination back to the outbound origin.
		citygocode = goflight.getSCity();
		citytocode = goflight.getEcity();
		airLine = toflight.getAirLine();
		flyNo = toflight.getFlightNo();
		date = toflight.getSDate();
		
		gotime=bundle.getString("gotime");
		totime=bundle.getString("totime");
		 daynum=bundle.getString("daynum");
		date2 = toflight.getSDate();
		onwardCabin=goflight.getC();
		OnwardFlightNo=goflight.getFlightNo();
		OnwardSTime=goflight.getSDate()+" "+goflight.getStime();
		OnwardArriveTime=goflight.getSDate()+" "+goflight.getEtime();
		policyNum="2";
		// The query starts before the views are bound. Its result arrives through policyHandler on
		// the main looper, so it is handled only after onCreate returns and list is assigned.
		getPoliceRun(false);
		setViews();
		fanimg.setVisibility(View.VISIBLE);
		quimg.setVisibility(View.INVISIBLE);

		flightSearchDetail = (TextView) findViewById(R.id.flightText);
		list = (ListView) findViewById(R.id.fill_list);
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle=new Bundle();
				bundle.putSerializable("flightgo", goflight);
				bundle.putSerializable("flightto", toflight);
				bundle.putSerializable("policygo", policygo);
				// A row's position indexes straight into policys, the same list that was handed to
				// the adapter.
				bundle.putSerializable("policyto", policys.get(position));
				bundle.putString("totime", totime);
				Intent intent=new Intent(ChoosePolicyToActivity.this,DingguoneiwangfanActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		citygo = bundle.getString("citygo");
		cityto = bundle.getString("cityto");
		airLineInfo = bundle.getString("airLineInfo");
		cabinInfo = bundle.getString("cabinInfo");
		// Booking-style result codes sent to mhandle are turned into toasts by getMessage.
		mhandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				getMessage(msg);
			}
		};
		
		// 设置显示数据
		weekgo = bundle.getString("weekgo");
		weekto = bundle.getString("weekto");
		wfgodate.setText(gotime + weekgo);
		wftodate.setText(totime + weekto);
		
		wastetime.setText(daynum);
		fromTime.setText(toflight.getStime());
		toTime.setText(toflight.getEtime());
		fillingContextDate.setText(totime);
		fillingContextWeek.setText(weekto);
		
		//设置地名
		MyDBHelper dbHelper = new MyDBHelper();
		String fromCity = dbHelper.getCityName(ChoosePolicyToActivity.this,
				toflight.getSCity());
		String toCity = dbHelper.getCityName(ChoosePolicyToActivity.this,
				toflight.getEcity());
		flightSearchDetail.setText(fromCity + "-" + toCity);
		tite.setText("(选择回程)");
		stime.setText(goflight.getStime());
		etime.setText(goflight.getEtime());
		sjichang.setText(dbHelper.getAirport(ChoosePolicyToActivity.this,
				goflight.getSCity()));
		ejichang.setText(dbHelper.getAirport(ChoosePolicyToActivity.this,
				goflight.getEcity()));

		// 判断星期
		getWeek();
		
		fillingToAiport = (TextView) findViewById(R.id.filling_toairport);
		// The first two comma-separated parts of AirT are appended to the departure and arrival
		// airport names; a value with no comma has no second part, and the lookup at index 1
		// throws.
		String[] airTs = toflight.getAirT().split(",");
		String fromAirport = dbHelper.getAirport(ChoosePolicyToActivity.this,
				toflight.getSCity());
		String toAirport = dbHelper.getAirport(ChoosePolicyToActivity.this,
				toflight.getEcity());
		fillingFromAiport.setText(fromAirport+airTs[0]);
		fillingToAiport.setText(toAirport+airTs[1]);
		
	
		String C=toflight.getC();
		// A cabin code that Static.cabin1 does not know is shown as economy class.
		String Cstyle=Static.cabin1.get(C);
		if(Cstyle==null)
		{
			Cstyle="经济舱";
		}
		fillingCabinStyle.setText(Cstyle);
		String flightStyle=toflight.getFlightType();
		fillingFlightStyle.setText(flightStyle);	
		// A missing airline code leaves AirLine null, and the concatenation then prints "null"
		// before the flight number.
		String AirLine= Static.AirComC.get(toflight.getAirLine());
		String  FlightNo=toflight.getFlightNo();
		fillingFlightNo.setText(AirLine+FlightNo);

		// 返回按钮监听事件

		bt_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 初始化所有控件
	 */
	private void setViews() {
		wfgodate = (TextView) findViewById(R.id.wfgodate);
		wftodate = (TextView) findViewById(R.id.wftodate);
		wastetime = (TextView) findViewById(R.id.wastetime);
		stime = (TextView) findViewById(R.id.stime);
		etime = (TextView) findViewById(R.id.etime);
		sjichang = (TextView) findViewById(R.id.sjichang);
		ejichang = (TextView) findViewById(R.id.ejichang);
		fromTime = (TextView) findViewById(R.id.from_time);
		toTime = (TextView) findViewById(R.id.to_time);
		fillingContextDate = (TextView) findViewById(R.id.filling_context_date);
		tite = (TextView) findViewById(R.id.top_tite);
		fillingContextWeek = (TextView) findViewById(R.id.filling_context_week);
		fillingCabinStyle = (TextView) findViewById(R.id.filling_cabin_style);
		fillingFromAiport = (TextView) findViewById(R.id.filling_fromairport);
		fillingFlightStyle = (TextView) findViewById(R.id.filling_flight_style);
		fillingFlightNo = (TextView) findViewById(R.id.filling_flightno);
		bt_return = (Button) findViewById(R.id.top_return);
		fanimg = (ImageView) findViewById(R.id.fanimg);
		quimg = (ImageView) findViewById(R.id.quimg);
		normalPolicy_tv = (TextView) findViewById(R.id.normal_policy_tv);
		specialPolicy_tv = (TextView) findViewById(R.id.specal_policy_tv);
		specialPolicy_iv = (ImageView) findViewById(R.id.specal_policy_iv);
		normalPolicy_iv = (ImageView) findViewById(R.id.normal_policy_iv);
		// Only the two policy tabs use this activity as their click listener; the return button
		// gets its own listener in onCreate.
		normalPolicy_tv.setOnClickListener(this);
		specialPolicy_tv.setOnClickListener(this);
	}

	// 星期几
	private void getWeek() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			// If the date fails to parse, the calendar keeps the current time.
			c.setTime(df.parse(date));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 1) {

		}
		if (c.get(Calendar.DAY_OF_WEEK) == 2) {

		}
		if (c.get(Calendar.DAY_OF_WEEK) == 3) {

		}
		if (c.get(Calendar.DAY_OF_WEEK) == 4) {

		}
		if (c.get(Calendar.DAY_OF_WEEK) == 5) {

		}
		if (c.get(Calendar.DAY_OF_WEEK) == 6) {

		}

		if (c.get(Calendar.DAY_OF_WEEK) == 7) {

		}
	}

	/**
	 * Created during field initialisation on the main thread, so it handles messages on the UI
	 * thread. On success it reads the parsed reply from Static rather than from the message.
	 */
	private Handler policyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETPOLICYSUCCESS:
				policys = Static.jitpolicyresponse.getResponse().getPolicys();
				adapter = new ToDetailAdapter(ChoosePolicyToActivity.this, policys, goflight, toflight, policygo,date);
				list.setAdapter(adapter);
				mDialog.dismiss();
				break;

			case GETPOLICYFAIL:// 查询失败
				Toast.makeText(ChoosePolicyToActivity.this,
						"查询失败,无对应政策,请重新查询！", Toast.LENGTH_LONG).show();
				mDialog.dismiss();

				break;
			// Unlike the other cases, this one leaves the progress dialog showing.
			case 3:
				Toast.makeText(ChoosePolicyToActivity.this, "网络请求超时,请重新查询！",
						Toast.LENGTH_LONG).show();
				break;
			}

		}

	};

	/**
	 * Receives timeouts (code 3) from the query thread; codes 1 and 2 are the flight-search
	 * outcomes.
	 */
	private Handler handler = new Handler() {
		// 刷新控件UI
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 查询失败
				Toast.makeText(ChoosePolicyToActivity.this, "查询失败,无对应航班或数据,请重新查询！",
						Toast.LENGTH_LONG).show();
				mDialog.dismiss();
				break;

			case 2:
				mDialog.dismiss();
				// showActivity empties flitersFlights before saveFlightDB inserts that same static
				// list.
				showActivity();
				//保存航班信息到本地数据库
				saveFlightDB();
				break;

			case 3:// 请求超时
				Toast.makeText(ChoosePolicyToActivity.this, "网络请求超时,请重新查询！",
						Toast.LENGTH_LONG).show();
				mDialog.dismiss();
				break;
			}
		};
	};

	private void showActivity() {
		// 清空筛选后的航班列表
		flitersFlights.clear();
	}

	/**
	 * Every branch dismisses mDialog, so a dialog must already have been created by getNetOrder or
	 * getPoliceRun.
	 */
	private void getMessage(Message msg) {
		switch (msg.what) {

		case 2:// 重新预订
			Toast.makeText(this, "订位失败,请重新订位！", Toast.LENGTH_LONG).show();
			mDialog.dismiss();
			break;
		case 3:
			Toast.makeText(this, "网络请求超时,请重新订位！", Toast.LENGTH_LONG).show();
			mDialog.dismiss();
			break;
		case 4:
			Toast.makeText(this, "你输入的身份证号码有误！", Toast.LENGTH_LONG).show();
			mDialog.dismiss();
			break;
		case 5:// 重新预订
			Toast.makeText(this, "该舱位无运价,请重新选择舱位！", Toast.LENGTH_LONG)
					.show();
			mDialog.dismiss();
			break;
		default:
			mDialog.dismiss();
			break;
		}
	}

	public void getNetOrder() {
		LayoutInflater factory = getLayoutInflater();
		View layout = factory.inflate(R.layout.servicedialog, null);
		// Each call replaces mDialog, and later dismiss calls reach only the newest dialog.
		mDialog = new Dialog(this, R.style.smsDialog);
		mDialog.setContentView(layout);
		mDialog.show();
		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);
		progressBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	/*******************************************************************************************
	 * 清除页面上的信息
	 */
	public void removePerson() {
		personLabel.setText("");
		title.removePerson();
	}

	public class Conditions {
		public List<String> airDeptTimes = new ArrayList<String>();
		public List<String> airCompanys = new ArrayList<String>();
	}

	/*******************************************************************************************
	 * 远程政策查询
	 */
	public void getPoliceRun(final boolean isSpecial) {
		// Re-read from Static on every query, so changes to the selected cabin show up when a tab
		// is clicked.
		cabinCode = Static.cabin2;
		LayoutInflater factory = getLayoutInflater();
		View layout = factory.inflate(R.layout.servicedialog, null);
		mDialog = new Dialog(this, R.style.smsDialog);
		mDialog.setContentView(layout);
		mDialog.show();
		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);
		// Tapping the spinner only hides the dialog; the query thread keeps running and still
		// posts its result.
		progressBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		// The thread writes the shared fields rateWayType and Result; two tab clicks in quick
		// succession start two threads that overwrite each other's values.
		Thread thread = new Thread() {
			public void run() {
				try {
					if (isSpecial) {
						rateWayType="2";
						// The two calls differ only in rateWayType. The arguments are the return
						// origin and destination, airline, return date, cabin, fixed flags, the
						// return flight number, then the outbound arrival time, departure time,
						// flight number and cabin, the fare type and policyNum.
						Result = PolicyService.getInstance().GetPolicyV3_3(citytocode,citygocode,airLine,date2,cabinCode,"1","0","0","0", flyNo,"1",date2,OnwardArriveTime,OnwardSTime,OnwardFlightNo,onwardCabin,rateWayType,policyNum);								
						Log.d("Result", Result);
					} else {
						rateWayType="";
						Result = PolicyService.getInstance().GetPolicyV3_3(citytocode, citygocode,airLine,date2,cabinCode,"1","0","0","0", flyNo,"1",date2,OnwardArriveTime,OnwardSTime,OnwardFlightNo,onwardCabin,rateWayType,policyNum);						
						Log.d("Result", Result);
					}
					// The exact text "timeOut" means a timeout. Any reply containing "Policys" is
					// parsed as XML, and anything else counts as a failed query.
					if (Result.equals("timeOut")) {
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
					} else if (Result.contains("Policys")) {
						Serializer serializer = new Persister();
						try {
							WeldeLiaPolicyResponse flightResponse = serializer.read(
									WeldeLiaPolicyResponse.class, Result);
							// Stored where policyHandler will read it once GETPOLICYSUCCESS
							// arrives.
							Static.jitpolicyresponse = flightResponse;
						} catch (Exception e) {
							e.printStackTrace();
							// A reply that mentions Policys but does not fit
							// WeldeLiaPolicyResponse is reported as a failure, and the return
							// skips the success message.
							policyHandler.sendEmptyMessage(GETPOLICYFAIL);
							return;
						}

						Message msg = new Message();
						msg.what = GETPOLICYSUCCESS;
						policyHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = GETPOLICYFAIL;
						policyHandler.sendMessage(msg);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			};
		};
		thread.start();
	}

	@Override
	public void onClick(View v) {
		// Each tab click highlights its own tab, greys out the other, and reruns the query with
		// the matching fare type.
		switch (v.getId()) {
		case R.id.top_return:
			finish();
			break;
		case R.id.normal_policy_tv:
			normalPolicy_iv.setBackgroundResource(R.drawable.red);
			specialPolicy_iv.setBackgroundResource(R.drawable.gray);
			normalPolicy_tv.setTextColor(getResources()
					.getColor(R.color.red));
			specialPolicy_tv.setTextColor(getResources().getColor(
					R.color.black));
			getPoliceRun(false);
			break;
		case R.id.specal_policy_tv:
			normalPolicy_iv.setBackgroundResource(R.drawable.gray);
			specialPolicy_iv.setBackgroundResource(R.drawable.red);
			normalPolicy_tv.setTextColor(getResources().getColor(
					R.color.black));
			specialPolicy_tv.setTextColor(getResources().getColor(
					R.color.red));
			getPoliceRun(true);
			break;
		default:
			break;
		}
	}
}
