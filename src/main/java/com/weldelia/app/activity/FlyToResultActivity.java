/*
 * Shows the return-leg flight list once an onward flight has been picked. onCreate reads the
 * onward Flight, its Policy and the date labels from the intent extras, fills the header, then
 * getFlightRun queries the flight service on a background thread with the cities swapped and posts
 * a result code to handler. On success, handler fills the list through showActivity and then
 * writes that list into the local flight table through flightDBHelper, whose queries back the
 * time, price and rebate sort buttons. flights, flitersToFlights, adapter and flightDBHelper are
 * static, as are the three sort directions, so they outlive a single instance of this screen.
 * Tapping a row opens ChoosePolicyToActivity with both legs.
 */
package com.weldelia.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weldelia.app.R;
import com.weldelia.app.adapter.FlightListAdapter;
import com.weldelia.app.db.FlightDBHelper;
import com.weldelia.app.db.MyDBHelper;
import com.weldelia.app.serializable.flight.Flight;
import com.weldelia.app.serializable.flight.FlightEntity;
import com.weldelia.app.serializable.policy.Policy;
import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.util.Static;
import com.weldelia.app.webservice.FlightService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// 返 程机票

public class FlyToResultActivity extends Activity implements View.OnClickListener {
	private ProgressBar progressBar;
	private TextView top_tite, fr_topgoto, stime, etime, sjichang, ejichang,
			flightnum, wfgodate, wftodate, wastetime;// 设置一些参数
	private Button fr_return;// 返回
	private LinearLayout no_flight_lay;// 无法找到航班
	private LinearLayout fr_time, fr_price, fr_fd, fr_sx;// 排序与筛选按钮
	/**
	 * Date labels and city codes come from the intent extras; citygo and cityto hold the names
	 * looked up from those codes.
	 */
	private String date, citygo, cityto, gotime, totime, daynum, goweek, toweek,
			citygocode, citytocode;
	private ListView expandableListView;
	private Dialog mDialog;
	/**
	 * Full parsed reply of the latest query; it is assigned on the worker thread before the status
	 * check, so it is set even when Status is not "0".
	 */
	static List<Flight> flights;// flights航班
	/**
	 * The list the adapter shows and the one written to the flight table; each sort method
	 * replaces it with a query result.
	 */
	static List<Flight> flitersToFlights;// 过滤
	private Flight flightgo, flightto;// 去程和回程航班
	private Policy policygo;// 去程政策
	static FlightListAdapter adapter;// 机票列表
	private String airLine, cabinCode, cabin2, flyNo, rateWayType,
			onwardArriveTime, onwardSTime;// 设置一些参数
	private String Result;// 请求返回结果
	static FlightDBHelper flightDBHelper;// 数据库
	/**
	 * Static, so the direction of the next press carries over to later instances of this screen;
	 * true means the next press gives the first direction described in each sort method.
	 */
	private static boolean timeToggle = true, priceToggle = true,
			rebateToggle = true;// 排序方向
	/**
	 * Read in showActivity and passed on to ChoosePolicyToActivity; no code here assigns them.
	 */
	private String airLineInfo, cabinInfo; // 航空公司和仓位
	// 定义handler来做判断
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Runs on the main thread; 1 comes only from the worker's catch block, 2 only from a
			// Status of "0", and 3 from every other outcome, including a "timeOut" reply, which
			// therefore shows the empty layout rather than the toast.
			switch (msg.what) {
			case 1:
				Toast.makeText(FlyToResultActivity.this, "网络请求超时,请重新查询！",
						Toast.LENGTH_LONG).show();
				mDialog.dismiss();
				break;
			case 2:// 成功显示，销毁dialog
				mDialog.dismiss();
				// showActivity must run before saveFlightDB, because it fills flitersToFlights,
				// which is the list inserted into the table.
				showActivity();
				saveFlightDB();
				break;
			case 3:
				mDialog.dismiss();
				expandableListView.setVisibility(View.GONE);
				no_flight_lay.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_flytoresult);
		((WeldeLiaApplication) getApplication()).addActivity(this);
		// init must run first: it binds fr_topgoto, wfgodate, wftodate and wastetime, which the
		// lines below write to.
		init();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		MyDBHelper dbHelper = new MyDBHelper();
		// Departure date of the first flight in the onward search reply kept in Static; below it
		// is joined with a space to the onward times, giving the "yyyy-MM-dd HH:mm"-shaped strings
		// the service call sends.
		date = Static.jitflightrespose.getResponse().getFlightList().getFlight()
				.get(0).getSDate();
		Log.e("date", date);
		// 顶部
		top_tite = (TextView) findViewById(R.id.top_title2);
		top_tite.setVisibility(View.VISIBLE);
		top_tite.setText("(选择回程)");
		// 读取跳转页面传来的数据
		Bundle bundle = this.getIntent().getExtras();
		// The calling screen must supply these extras; flightgo's city codes drive both the header
		// and the return query.
		flightgo = (Flight) bundle.getSerializable("flight");
		policygo = (Policy) bundle.getSerializable("policygo");
		citygocode = flightgo.getSCity();
		citytocode = flightgo.getEcity();
		citygo = dbHelper.getCityName(getApplicationContext(), citygocode);
		cityto = dbHelper.getCityName(getApplicationContext(), citytocode);
		// Destination is shown first, since this list is for the trip back.
		fr_topgoto.setText(cityto + "-" + citygo);
		gotime = bundle.getString("gotime");
		totime = bundle.getString("totime");
		daynum = bundle.getString("daynum");
		goweek = bundle.getString("weekgo");
		toweek = bundle.getString("weekto");
		airLine = bundle.getString("airLine");
		wfgodate.setText(gotime + goweek);
		wftodate.setText(totime + toweek);
		wastetime.setText(daynum);
		cabinCode = flightgo.getC();
		flyNo = flightgo.getFlightNo();
		cabin2 = Static.cabin2;
		rateWayType = "35";
		String stimes = flightgo.getStime();
		String etimes = flightgo.getEtime();
		onwardArriveTime = date + " " + flightgo.getEtime();
		onwardSTime = date + " " + flightgo.getStime();
		// 还有顶部的航班信息
		stime = (TextView) findViewById(R.id.stime);
		etime = (TextView) findViewById(R.id.etime);
		sjichang = (TextView) findViewById(R.id.sjichang);
		ejichang = (TextView) findViewById(R.id.ejichang);
		flightnum = (TextView) findViewById(R.id.flightnum);
		stime.setText(flightgo.getStime());
		etime.setText(flightgo.getEtime());
		sjichang.setText(dbHelper.getAirport(this, citygocode));
		ejichang.setText(dbHelper.getAirport(this, citytocode));
		flightnum.setText(flightgo.getFlightNo());
		// Starts the query last, once every field the worker thread reads has been set.
		getFlightRun();

	}

	public void getFlightRun() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.servicedialog, null); // 获取自定义布局
		mDialog = new Dialog(this, R.style.smsDialog);
		mDialog.setContentView(layout); // 设置布局
		mDialog.show();
		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);
		// Tapping the progress bar only closes the dialog; the worker thread keeps running and
		// still posts its result.
		progressBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();

			}
		});
		new Thread() {
			public void run() {
				try {
					// Origin and destination go in swapped order (citytocode, citygocode) and
					// totime is sent as the travel date, so the service searches the return leg;
					// the onward flight number, cabin and times go along with it.
					Result = FlightService
							.getInstance()
							.GetFlightListV3_3(citytocode, citygocode, airLine,
									totime, cabin2, "1", "0", "0", "0", "1",
									totime, flyNo, cabinCode, onwardArriveTime,
									onwardSTime, rateWayType);
					// A reply without the text FlightList is treated as no flights before Gson
					// runs, so only replies naming that key reach fromJson.
					if (Result != null && !Result.equals("")) {
						if (Result.equals("timeOut")) {
							android.os.Message msg = new android.os.Message();
							msg.what = 3;
							handler.sendMessage(msg);
							return;
						} else if (!Result.contains("FlightList")) {
							android.os.Message msg = new android.os.Message();
							msg.what = 3;
							handler.sendMessage(msg);
							return;
						}
						Gson gson = new Gson();
						FlightEntity jsonBean = gson.fromJson(Result,
								FlightEntity.class);
						String Status = jsonBean.Response.Status;
						flights = jsonBean.Response.FlightList.Flight;
						if (Status.equals("0")) {
							android.os.Message msg = new android.os.Message();
							msg.what = 2;
							handler.sendMessage(msg);

						} else {
							// 界面更新交给主线程
							android.os.Message msg = new android.os.Message();
							msg.what = 3;
							handler.sendMessage(msg);
						}
					} else {
						android.os.Message msg = new android.os.Message();
						msg.what = 3;
						handler.sendMessage(msg);
					}
				} catch (Throwable e) {
					// A failure here, parsing included, posts 1, which shows the toast and
					// closes the dialog.
					e.printStackTrace();
					handler.sendEmptyMessage(1);

				}
			};
		}.start();
	}

	// 初始化
	private void init() {
		fr_return = (Button) findViewById(R.id.top_return);// 返回按钮
		top_tite = (TextView) findViewById(R.id.top_tite);
		wfgodate = (TextView) findViewById(R.id.wfgodate);
		wftodate = (TextView) findViewById(R.id.wftodate);
		wastetime = (TextView) findViewById(R.id.wastetime);
		no_flight_lay = (LinearLayout) findViewById(R.id.no_flight_lay);
		fr_time = (LinearLayout) findViewById(R.id.buttom_sj);
		fr_price = (LinearLayout) findViewById(R.id.buttom_pj);
		fr_fd = (LinearLayout) findViewById(R.id.buttom_fd);
		fr_sx = (LinearLayout) findViewById(R.id.buttom_sx);
		fr_topgoto = (TextView) findViewById(R.id.top_title);
		expandableListView = (ListView) findViewById(R.id.flyListview);// 查询到的机票信息

		// All four buttons start in the off state; each sort method turns exactly one of them on.
		fr_time.setBackgroundResource(R.drawable.time_off);
		fr_price.setBackgroundResource(R.drawable.price_off);
		fr_fd.setBackgroundResource(R.drawable.point_off);
		fr_sx.setBackgroundResource(R.drawable.select_off);
		fr_return.setOnClickListener(this);
		fr_time.setOnClickListener(this);
		fr_price.setOnClickListener(this);
		fr_fd.setOnClickListener(this);
		fr_sx.setOnClickListener(this);

		// 实现选择过滤
		flitersToFlights = new ArrayList<Flight>();
		flightDBHelper = new FlightDBHelper();

	}

	// 保存到DB中去
	private void saveFlightDB() {
		// Writes the shown list to the local flight table, which the sort queries then read back
		// in order.
		flightDBHelper.insertDatas(this, flitersToFlights);
	}

	// 机票列表显示
	private void showActivity() {
		// Only airCompanys and airCabins get values here; airDeptTimes stays empty, so InitAllData
		// keeps every flight in flights.
		Conditions conditions = new Conditions();
		conditions.airCompanys.add(airLineInfo);
		conditions.airCabins.add(cabinInfo);
		// 依照条件过滤
		InitAllData(conditions);
		adapter = new FlightListAdapter(FlyToResultActivity.this,
				flitersToFlights);
		expandableListView.setAdapter(adapter);

		expandableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent i = new Intent(FlyToResultActivity.this,
						ChoosePolicyToActivity.class);
				Bundle bundle = new Bundle();
				// Reads flitersToFlights at click time, so after a sort it indexes the reordered
				// list.
				flightto = flitersToFlights.get(position);
				bundle.putSerializable("flightgo", flightgo);
				bundle.putSerializable("flightto", flightto);
				bundle.putSerializable("policygo", policygo);
				bundle.putString("cabinInfo", cabinInfo);
				bundle.putString("airLineInfo", airLineInfo);
				bundle.putString("citygo", citygo);
				bundle.putString("cityto", cityto);
				bundle.putString("gotime", gotime);
				bundle.putString("totime", totime);
				bundle.putString("daynum",
						daynum);
				bundle.putString("weekgo", goweek);
				bundle.putString("weekto", toweek);
				i.putExtras(bundle);
				startActivity(i);
			}

		});

	}

	@Override
	public void onBackPressed() {
		// As top_return does: the flight table the previous screen sorts and filters gets the
		// onward flights back.
		flightDBHelper.insertDatas(this, FlyGoResultActivity.initFlights);
		super.onBackPressed();
	}

	/**
	 * 处理返回、排序和筛选按钮的点击
	 */
	@Override
	@SuppressLint("SimpleDateFormat")
	public void onClick(View v) {
		// The three sort buttons and the filter button do nothing until a query has set flights.
		switch (v.getId()) {
		case R.id.top_return:// 返回键
			flightDBHelper.insertDatas(this, FlyGoResultActivity.initFlights);
			finish();
			break;
		case R.id.buttom_sj:// 按时间排序
			if (flights != null && !flights.equals("")) {
				timeSequencing();
			}
			break;
		case R.id.buttom_pj:// 按价格排序
			if (flights != null && !flights.equals("")) {
				sortPrice();
			}
			break;
		case R.id.buttom_fd:// 按返点排序
			if (flights != null && !flights.equals("")) {
				sortRebate();
			}
			break;
		case R.id.buttom_sx:// 详细分类项
			if (flights != null && !flights.equals("")) {
				fr_time.setBackgroundResource(R.drawable.time_off);
				fr_price.setBackgroundResource(R.drawable.price_off);
				fr_fd.setBackgroundResource(R.drawable.point_off);
				// Switches every sort button off before opening FlyresultToPXActivity.
				fr_sx.setBackgroundResource(R.drawable.select_on);
				Intent intent = new Intent(FlyToResultActivity.this,
						FlyresultToPXActivity.class);
				startActivity(intent);
			}
			break;
		}

	}

	/**
	 * 根据时间排序
	 */
	private void timeSequencing() {
		// The query returns ascending date and time; with timeToggle true the list is reversed to
		// latest first and time_on_late is shown, the next press keeps earliest first with
		// time_on, and the presses keep alternating.
		flitersToFlights = flightDBHelper
				.sortFlight_I("flight F order by Sdate,Stime");
		if (timeToggle) {
			timeToggle = false;
			Collections.reverse(flitersToFlights);// 反向排序
			fr_time.setBackgroundResource(R.drawable.time_on_late);
			fr_price.setBackgroundResource(R.drawable.price_off);
			fr_fd.setBackgroundResource(R.drawable.point_off);
			fr_sx.setBackgroundResource(R.drawable.select_off);

		} else {
			timeToggle = true;
			fr_time.setBackgroundResource(R.drawable.time_on);
			fr_price.setBackgroundResource(R.drawable.price_off);
			fr_fd.setBackgroundResource(R.drawable.point_off);
			fr_sx.setBackgroundResource(R.drawable.select_off);
		}
		// Both the adapter and the field get the new list, so a later row tap reads the sorted
		// order.
		adapter.appendData(flitersToFlights);
	}

	/**
	 * 根据价格排序
	 */
	private void sortPrice() {
		// The query orders by P descending, so the first press (priceToggle true) reverses it to
		// lowest first with price_on and the next keeps highest first with price_on_two; e.g. P
		// values 900, 500, 700 come back 900, 700, 500 and are shown 500, 700, 900.
		flitersToFlights = flightDBHelper
				.sortPFlight("flight  order by P desc");
		if (priceToggle) {
			Collections.reverse(flitersToFlights);
			priceToggle = false;
			fr_time.setBackgroundResource(R.drawable.time_off);
			fr_price.setBackgroundResource(R.drawable.price_on);
			fr_fd.setBackgroundResource(R.drawable.point_off);
			fr_sx.setBackgroundResource(R.drawable.select_off);
		} else {
			priceToggle = true;
			fr_time.setBackgroundResource(R.drawable.time_off);
			fr_price.setBackgroundResource(R.drawable.price_on_two);
			fr_fd.setBackgroundResource(R.drawable.point_off);
			fr_sx.setBackgroundResource(R.drawable.select_off);

		}
		adapter.appendData(flitersToFlights);
	}

	/**
	 * 根据返点排序
	 */
	private void sortRebate() {
		// Unlike the other two sorts, the direction is set in the query itself: ascending k with
		// point_on_low first, then descending k with point_on_high.
		if (rebateToggle) {
			flitersToFlights = flightDBHelper
					.sortFlight_I("flight  order by k ");
			rebateToggle = false;
			fr_time.setBackgroundResource(R.drawable.time_off);
			fr_price.setBackgroundResource(R.drawable.price_off);
			fr_fd.setBackgroundResource(R.drawable.point_on_low);
			fr_sx.setBackgroundResource(R.drawable.select_off);
		} else {
			flitersToFlights = flightDBHelper
					.sortFlight_I("flight  order by k desc ");
			rebateToggle = true;
			fr_time.setBackgroundResource(R.drawable.time_off);
			fr_price.setBackgroundResource(R.drawable.price_off);
			fr_fd.setBackgroundResource(R.drawable.point_on_high);
			fr_sx.setBackgroundResource(R.drawable.select_off);
		}
		adapter.appendData(flitersToFlights);
	}

	// 机票信息实现
	private void InitAllData(Conditions con) {
		// Needs flights to be set; it is called only from the success path of handler.
		for (Flight flight : flights) {
			boolean isFlight = true;

			// An empty time list means no time filter, so the flight is kept.
			if (con.airDeptTimes.size() != 0) {
				// 过滤起飞时间
				isFlight = InitDeptTimesData(con.airDeptTimes, flight);
			}
			if (isFlight) {
				flitersToFlights.add(flight);
			}
		}
	}

	// 只要有一个时间段即视为匹配，并未比较起飞时间
	private boolean InitDeptTimesData(List<String> airDeptTimes, Flight flight) {
		// Becomes true once any entry in airDeptTimes splits into at least one part, and stays
		// false for an empty list.
		boolean isFlight = false;
		for (String deptTime : airDeptTimes) {
			String[] arr = deptTime.split("-");
			for (String st : arr) {
				isFlight = true;
				break;
			}
		}

		return isFlight;
	}

	// 定义新的Class用于数据实现
	public class Conditions {
		private List<String> airDeptTimes = new ArrayList<String>();
		private List<String> airCompanys = new ArrayList<String>();
		private List<String> airCabins = new ArrayList<String>();

	}

}
