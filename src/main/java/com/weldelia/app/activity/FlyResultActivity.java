/*
 * Shows the flights found for one route and day, and lets the user step the day back or forward,
 * sort the list and open a flight for ordering. onCreate reads the shown city names and the cabin
 * and airline filters from the "cityFile" preferences, and the date, cabin, weekday and city codes
 * from the intent. getFlightRun then queries FlightService on a worker thread and reports back to
 * the main thread through handler message codes. On success showActivity keeps the flights that
 * pass the Conditions filter and binds them to the list, and saveFlightDB stores them through
 * FlightDBHelper; the sort buttons later read them back with ordered queries. The flight lists,
 * adapter, helper and sort-direction flags are static, so every instance shares them and they
 * outlive it.
 */
package com.weldelia.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weldelia.app.R;
import com.weldelia.app.adapter.FlightListAdapter;
import com.weldelia.app.db.FlightDBHelper;
import com.weldelia.app.international.util.NetUtil;
import com.weldelia.app.serializable.flight.Flight;
import com.weldelia.app.serializable.flight.FlightEntity;
import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.util.Static;
import com.weldelia.app.webservice.FlightService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class FlyResultActivity extends FragmentActivity implements OnClickListener {

	private static final String TAG = "FlyResultActivity";
	// date is the searched day as text; it goes to the service, and the day buttons rewrite it as
	// yyyy-MM-dd. citygo and cityto are only shown in the title, while citygocode and citytocode
	// are what the service query uses.
	private String date, citygo, cityto, citygocode, citytocode;
	private String cabin;
	private String cabinInfo;
	// week comes from the intent and is used only in the first date label; the day buttons build
	// the weekday in a local variable.
	private String week, airLineInfo;
	private TextView fr_topgoto, fr_date, fr_lastText;
	private LinearLayout fr_price, fr_time, fr_fd, fr_sx, no_flight_lay;
	private Button fr_last, fr_next;
	private SimpleDateFormat format;
	// Whole parsed flight list from the latest response; the worker thread writes it, and the main
	// thread reads it after message 2.
	static List<Flight> flights;
	// The subset shown in the list; each sort reassigns it and passes the same list to the
	// adapter, so row positions index into it.
	static List<Flight> flitersFlights;
	static FlightListAdapter adapter;
	private ListView expandableListView;
	// 加载航班中
	private ProgressBar progressBar;

	// Raw service response, set by the worker thread in getFlightRun.
	private String Result;
	private Flight flight;
	// 设置时间排序是否降序标志
	private static boolean timeSortFlag = true;
	// 设置价格排序是否降序标志
	private static boolean priceSortFlag = true;
	// 设置返点排序是否降序标志
	private static boolean rebateSortFlag = true;

	// Created in init; stores the shown flights and answers the ordered queries the sort buttons
	// use.
	static FlightDBHelper flightDBHelper;
	// getFlightRun replaces this loading dialog on each fetch, and the handler dismisses whichever
	// one is current.
	private Dialog mDialog;

	// Runs on the main thread, where the views may be touched. Code 1 is a parse failure, 2 a
	// non-empty list with status "0", 3 shows a timeout toast, and 5 is an empty or rejected
	// result that swaps the list for the no-flight layout. Each listed case closes the loading
	// dialog.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(FlyResultActivity.this,
						"查询失败,无对应航班或数据,请重新查询！", Toast.LENGTH_LONG).show();
				mDialog.dismiss();
				break;
			case 2:
				mDialog.dismiss();
				expandableListView.setVisibility(View.VISIBLE);
				no_flight_lay.setVisibility(View.GONE);
				// showActivity must run first: it rebuilds flitersFlights, which saveFlightDB then
				// stores for the sort queries.
				showActivity();
				saveFlightDB();
				break;
			case 3:
				Toast.makeText(FlyResultActivity.this, "网络请求超时,请重新查询！",
						Toast.LENGTH_LONG).show();
				mDialog.dismiss();
				break;
			case 5:
				mDialog.dismiss();
				expandableListView.setVisibility(View.GONE);
				no_flight_lay.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android rejects the request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_flyresult);
		((WeldeLiaApplication) getApplication()).addActivity(this);
		// init needs the layout set above so the views exist, and it must run before the setText
		// calls below.
		init();
		SharedPreferences sp = getSharedPreferences("cityFile", MODE_PRIVATE);

		format = new SimpleDateFormat("yyyy-MM-dd");

		citygo = sp.getString("citygo", "");
		cityto = sp.getString("cityto", "");
		// Both filters are the stored keys passed through the Static lookup tables; a key missing
		// from the preferences is looked up as null.
		cabinInfo = Static.cabin.get(sp.getString("cabinInfo", null));
		airLineInfo = Static.AirComNA.get(sp
				.getString("airLineInfo", null));
		// 日期
		Bundle bundle = getIntent().getExtras();
		// onCreate has no fallback here: the intent must carry extras, and they must include the
		// date.
		date = bundle.getString("dategn");
		Log.e("dates", date);
		cabin = bundle.getString("cabin");
		week = bundle.getString("week");
		citygocode = bundle.getString("citygo");
		citytocode = bundle.getString("cityto");

		fr_topgoto.setText(citygo + "-" + cityto);
		fr_date.setText(date + " " + week);
		// The date may come with an unpadded month, so it is parsed rather than compared as text.
		try {
			// Formatting today and parsing it back strips the time of day, so the dates are
			// compared by calendar day. A date of today or earlier leaves the previous-day button
			// disabled.
			if (!format.parse(date).after(format.parse(format.format(new Date())))) {
				fr_last.setClickable(false);
				fr_lastText.setTextColor(Color.GRAY);
			}
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}

		// Without a network no fetch starts, and only the toast is shown.
		if (NetUtil.isNetConnected(this)) {
			getFlightRun();
		} else {
			Toast.makeText(this, "网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
		}
		findViewById(R.id.top_return).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// Shows a fresh loading dialog, then runs the network call on a worker thread. Results reach
	// the views only through handler messages.
	private void getFlightRun() {
		LayoutInflater inflater = getLayoutInflater();
		View layout2 = inflater.inflate(R.layout.servicedialog, null);
		mDialog = new Dialog(this, R.style.smsDialog);
		mDialog.setContentView(layout2);
		mDialog.show();
		progressBar = (ProgressBar) layout2.findViewById(R.id.progressBar1);
		// Tapping the spinner only closes the dialog; the worker thread keeps running and still
		// posts its message.
		progressBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		new Thread() {

			public void run() {
				// The request carries the city codes, the current date and the cabin; the
				// remaining arguments are fixed.
				Result = FlightService
						.getInstance()
						.GetFlightListV3_3(citygocode, citytocode, "", date,
								cabin, "0", "0", "0", "0");
				// A null or empty reply is treated as "no flights" (code 5).
				if (Result == null || Result.equals("")) {
					Message msg = new Message();
					msg.what = 5;
					handler.sendMessage(msg);
				} else {
					// Only a reply containing the text FlightList is parsed; any other reply is
					// also code 5.
					if (Result.contains("FlightList")) {
						try {
							Gson gson = new Gson();
							FlightEntity jsonBean = gson.fromJson(Result,
									FlightEntity.class);
							String Status = jsonBean.Response.Status;
							// flights is assigned before the status is checked, so a reply with a
							// status other than "0" still replaces the previous list.
							flights = jsonBean.Response.FlightList.Flight;
							Log.e("Status", "" + Status);
							Log.e("c", "" + flights);
							// Code 2 needs status "0" and at least one flight; every other parsed
							// outcome posts 5.
							if (Status.equals("0")) {
								if (flights == null || flights.size() == 0) {
									Message msg = new Message();
									msg.what = 5;
									handler.sendMessage(msg);
								} else {
									Message msg = new Message();
									msg.what = 2;
									handler.sendMessage(msg);
								}
							} else {
								Message msg = new Message();
								msg.what = 5;
								handler.sendMessage(msg);
							}

						} catch (Throwable e) {
							// Any throw during parsing becomes code 1, including a missing
							// Response or FlightList or a null Status.
							e.printStackTrace();
							handler.sendEmptyMessage(1);
						}
					} else {
						Message msg = new Message();
						msg.what = 5;
						handler.sendMessage(msg);
					}
				}

			}

		}.start();
	}

	// Looks up the views, sets all four sort and filter buttons to their off images, and routes
	// the clicks of those buttons and both day buttons to onClick.
	private void init() {
		fr_last = (Button) findViewById(R.id.fr_last);
		fr_next = (Button) findViewById(R.id.fr_next);
		fr_lastText = (TextView) findViewById(R.id.fr_lastText);
		no_flight_lay = (LinearLayout) findViewById(R.id.no_flight_lay);
		fr_time = (LinearLayout) findViewById(R.id.buttom_sj);
		fr_price = (LinearLayout) findViewById(R.id.buttom_pj);
		fr_fd = (LinearLayout) findViewById(R.id.buttom_fd);
		fr_sx = (LinearLayout) findViewById(R.id.buttom_sx);
		fr_topgoto = (TextView) findViewById(R.id.top_title);
		fr_date = (TextView) findViewById(R.id.fr_date);
		expandableListView = (ListView) findViewById(R.id.flyListview);
		fr_time.setBackgroundResource(R.drawable.time_off);
		fr_price.setBackgroundResource(R.drawable.price_off);
		fr_fd.setBackgroundResource(R.drawable.point_off);
		fr_sx.setBackgroundResource(R.drawable.select_off);

		fr_time.setOnClickListener(this);
		fr_price.setOnClickListener(this);
		fr_fd.setOnClickListener(this);
		fr_sx.setOnClickListener(this);
		fr_last.setOnClickListener(this);
		fr_next.setOnClickListener(this);
		// Starts with an empty shown list, so code that reads it before the first response gets a
		// list rather than null.
		flitersFlights = new ArrayList<Flight>();
		flightDBHelper = new FlightDBHelper();
	}

	// Stores only the filtered list, so the sort buttons reorder what is shown rather than the
	// full response.
	private void saveFlightDB() {

		flightDBHelper.insertDatas(FlyResultActivity.this, flitersFlights);

	}

	// Builds the filter from the stored airline and cabin, refills flitersFlights from flights,
	// and binds a new adapter each time a search succeeds.
	private void showActivity() {
		Conditions conditions = new Conditions();
		conditions.airCompanys.add(airLineInfo);
		conditions.airCabins.add(cabinInfo);
		// Reset before InitAllData, because that method only appends.
		flitersFlights = new ArrayList<Flight>();
		InitAllData(conditions);
		adapter = new FlightListAdapter(this, flitersFlights);
		expandableListView.setAdapter(adapter);
		expandableListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(FlyResultActivity.this,
						FillOrderActivity.class);
				Bundle bundle = new Bundle();

				// position indexes flitersFlights, which is the same list the adapter holds after
				// each sort.
				flight = flitersFlights.get(position);
				bundle.putSerializable("flight", flight);
				bundle.putString("cabinInfo", cabinInfo);
				bundle.putString("airLineInfo", airLineInfo);
				bundle.putString("citygo", citygo);
				bundle.putString("cityto", cityto);
				bundle.putString("date", date);
				bundle.putString("cabin", cabin);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		// The label begins with the yyyy-MM-dd date, so its first ten characters are read back as
		// the current day.
		if (v == fr_last) {
			date = fr_date.getText().toString().substring(0, 10);
			Log.e("date2", date);
			SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");

			Date curDate = new Date(System.currentTimeMillis());

			String strs = d.format(curDate);
			Calendar calendar = Calendar.getInstance();
			Date day = null;
			try {
				// With a yy pattern, SimpleDateFormat takes a year of more than two digits
				// literally, so a four-digit year parses unchanged.
				day = new SimpleDateFormat("yy-MM-dd").parse(date);
			} catch (android.net.ParseException e1) {
				e1.printStackTrace();
			} catch (java.text.ParseException e1) {
				e1.printStackTrace();
			}
			calendar.setTime(day);
			// The lenient Calendar normalises day 0, so stepping back from the 1st gives the last
			// day of the previous month.
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 1);
			String dayAfter = new SimpleDateFormat("yyyy-MM-dd")
					.format(calendar.getTime());
			date = dayAfter;

			// 与今天相差的毫秒数
			Long result = null;
			try {
				// Milliseconds between today's midnight and the new day's midnight. For example,
				// this is 0 when the new day is today and about 86,400,000 when it is tomorrow.
				result = d.parse(date).getTime() - d.parse(strs).getTime();
			} catch (java.text.ParseException e1) {
				e1.printStackTrace();
			}
			// Once the new day is today or earlier, the previous-day button is disabled, so the
			// user cannot step into the past.
			if (result <= 1) {
				fr_last.setClickable(false);
				fr_lastText.setTextColor(Color.GRAY);
			}
			Calendar c = Calendar.getInstance();
			try {
				try {
					c.setTime(format.parse(date));
				} catch (java.text.ParseException e1) {
					e1.printStackTrace();
				}
			} catch (android.net.ParseException e) {
				e.printStackTrace();
			}
			// This local variable shadows the field, so the week field keeps the weekday from the
			// intent.
			String week = null;
			// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; each value appends
			// its weekday name.
			if (c.get(Calendar.DAY_OF_WEEK) == 1) {
				week += "星期日";
			}
			if (c.get(Calendar.DAY_OF_WEEK) == 2) {
				week += "星期一";
			}
			if (c.get(Calendar.DAY_OF_WEEK) == 3) {
				week += "星期二";
			}
			if (c.get(Calendar.DAY_OF_WEEK) == 4) {
				week += "星期三";
			}
			if (c.get(Calendar.DAY_OF_WEEK) == 5) {
				week += "星期四";
			}
			if (c.get(Calendar.DAY_OF_WEEK) == 6) {
				week += "星期五";
			}
			if (c.get(Calendar.DAY_OF_WEEK) == 7) {
				week += "星期六";
			}
			// 去掉开头的 "null"
			fr_date.setText(dayAfter + " " + week.substring(4));
			// Runs the search again for the new day; on success the shown list and the stored
			// flights are replaced.
			getFlightRun();
		} else if (v == fr_next) {
			// The day before the new one is the day just shown, which was not in the past, so
			// previous-day is enabled again.
			fr_lastText.setTextColor(Color.BLACK);
			// 可点击上一天
			fr_last.setClickable(true);
			date = fr_date.getText().toString().substring(0, 10);
			Calendar calendar = Calendar.getInstance();
			Date day = null;
			try {
				day = new SimpleDateFormat("yy-MM-dd").parse(date);
			} catch (android.net.ParseException e) {
				e.printStackTrace();
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}
			calendar.setTime(day);
			// The same lenient roll-over applies: the day after the last of a month becomes the
			// 1st of the next.
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
			String dayAfter = new SimpleDateFormat("yyyy-MM-dd")
					.format(calendar.getTime());
			date = dayAfter;
			Calendar c = Calendar.getInstance();
			try {
				try {
					c.setTime(format.parse(date));
				} catch (java.text.ParseException e) {
					e.printStackTrace();
				}
			} catch (android.net.ParseException e) {
				e.printStackTrace();
			}
			String week = null;
			if (c.get(Calendar.DAY_OF_WEEK) == 1) {
				week += "星期日";
			}
			if (c.get(Calendar.DAY_OF_WEEK) == 2) {
				week += "星期一";
			}
			if (c.get(Calendar.DAY_OF_WEEK) == 3) {
				week += "星期二";
			}
			if (c.get(Calendar.DAY_OF_WEEK) == 4) {
				week += "星期三";
			}
			if (c.get(Calendar.DAY_OF_WEEK) == 5) {
				week += "星期四";
			}
			if (c.get(Calendar.DAY_OF_WEEK) == 6) {
				week += "星期五";
			}
			if (c.get(Calendar.DAY_OF_WEEK) == 7) {
				week += "星期六";
			}
			// 去掉开头的 "null"
			fr_date.setText(dayAfter + " " + week.substring(4));
			getFlightRun();
		} else if (v == fr_time) {
			// Sorting and filtering do nothing until a search has set flights.
			if (flights == null || flights.equals("")) {
				return;
			} else {
				timeSequencing();
			}
		} else if (v == fr_price) {
			if (flights == null || flights.equals("")) {
				return;
			} else {
				sortPrice();
			}

		} else if (v == fr_fd) {
			if (flights == null || flights.equals("")) {
				return;
			} else {
				sortRebate();
			}

		} else if (v == fr_sx) {
			if (flights == null || flights.equals("")) {
				return;
			} else {
				fr_time.setBackgroundResource(R.drawable.time_off);
				fr_price.setBackgroundResource(R.drawable.price_off);
				fr_fd.setBackgroundResource(R.drawable.point_off);
				fr_sx.setBackgroundResource(R.drawable.select_on);
				// Marks the filter button on and the sort buttons off before opening the filter
				// screen.
				Intent intent = new Intent(FlyResultActivity.this,
						FlyresultPXActivity.class);
				startActivity(intent);
			}
		}

	}

	/**
	 * 时间排序
	 */
	private void timeSequencing() {

		// The stored rows come back ascending by Sdate then Stime. While the flag is true (the
		// first press) the list is reversed to latest first; the next press keeps earliest first,
		// and so on alternately.
		flitersFlights = flightDBHelper.sortFlight_I("flight "
				+ "F order by Sdate,Stime");
		if (timeSortFlag) {
			timeSortFlag = false;
			Collections.reverse(flitersFlights); // 使其逆序排列
			fr_time.setBackgroundResource(R.drawable.time_on_late);
			fr_price.setBackgroundResource(R.drawable.price_off);
			fr_fd.setBackgroundResource(R.drawable.point_off);
			fr_sx.setBackgroundResource(R.drawable.select_off);
		} else {
			timeSortFlag = true;
			fr_time.setBackgroundResource(R.drawable.time_on);
			fr_price.setBackgroundResource(R.drawable.price_off);
			fr_fd.setBackgroundResource(R.drawable.point_off);
			fr_sx.setBackgroundResource(R.drawable.select_off);
		}
		adapter.appendData(flitersFlights); // 将排好序的集合列表重绑定到控件

	}

	/**
	 * 按价格排序
	 */
	private void sortPrice() {
		// The query is descending by P, so a press with the flag true reverses it to ascending
		// with the price_on image. The next press keeps it descending with price_on_two.
		flitersFlights = flightDBHelper.sortPFlight("flight "
				+ " order by P desc");

		if (priceSortFlag) {
			Collections.reverse(flitersFlights);
			priceSortFlag = false;
			fr_time.setBackgroundResource(R.drawable.time_off);
			fr_price.setBackgroundResource(R.drawable.price_on);
			fr_fd.setBackgroundResource(R.drawable.point_off);
			fr_sx.setBackgroundResource(R.drawable.select_off);
		} else {
			priceSortFlag = true;
			fr_time.setBackgroundResource(R.drawable.time_off);
			fr_price.setBackgroundResource(R.drawable.price_on_two);
			fr_fd.setBackgroundResource(R.drawable.point_off);
			fr_sx.setBackgroundResource(R.drawable.select_off);
		}
		adapter.appendData(flitersFlights);
	}

	/**
	 * 按返点排序
	 */
	private void sortRebate() {
		// Unlike the other two sorts, this one picks the SQL direction instead of reversing. The
		// first press orders ascending by k (point_on_low), and the next descending
		// (point_on_high).
		if (rebateSortFlag) {
			flitersFlights = flightDBHelper.sortFlight_I("flight "
					+ " order by k ");
			rebateSortFlag = false;
			fr_time.setBackgroundResource(R.drawable.time_off);
			fr_price.setBackgroundResource(R.drawable.price_off);
			fr_fd.setBackgroundResource(R.drawable.point_on_low);
			fr_sx.setBackgroundResource(R.drawable.select_off);
		} else {
			flitersFlights = flightDBHelper.sortFlight_I("flight "
					+ " order by k desc ");

			rebateSortFlag = true;
			fr_time.setBackgroundResource(R.drawable.time_off);
			fr_price.setBackgroundResource(R.drawable.price_off);
			fr_fd.setBackgroundResource(R.drawable.point_on_high);
			fr_sx.setBackgroundResource(R.drawable.select_off);
		}
		adapter.appendData(flitersFlights);
	}

	// Filter criteria for InitAllData; a list left empty places no restriction.
	public class Conditions {
		public Conditions() {
		}

		private List<String> airDeptTimes = new ArrayList<String>();
		private List<String> airCompanys = new ArrayList<String>();
		private List<String> airCabins = new ArrayList<String>();

	}

	// Walks the full flights list and appends each flight that every non-empty criterion accepts.
	// The airline check runs only if the time check passed. showActivity leaves airDeptTimes
	// empty, so only the airline check applies there.
	private void InitAllData(Conditions conditions) {
		boolean isFlight;
		for (Flight flight : flights) {
			// 航班
			isFlight = true;
			// 时间片段
			if (conditions.airDeptTimes.size() != 0) {
				isFlight = InitDeptTimesData(conditions.airDeptTimes, flight);
			}
			// 航空公司
			if (conditions.airCompanys.size() != 0 && isFlight) {
				isFlight = InitAirCompanysData(conditions.airCompanys, flight);
			}

			if (isFlight) {
				flitersFlights.add(flight);
			}
		} // end for
	}

	// Returns true at the first entry that splits on "-" into at least one piece. It returns false
	// for an empty list, or when every entry is like a lone "-", which splits to nothing. The
	// flight itself is not examined.
	private boolean InitDeptTimesData(List<String> deptTimes, Flight flight) {
		for (String s : deptTimes) {
			String[] arr = s.split("-");
			if (arr.length > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断航班的航空公司是否在所选公司中（空字符串表示不限）
	 */
	private boolean InitAirCompanysData(List<String> AirCompanys, Flight flight) {
		for (String s : AirCompanys) {
			// An empty-string entry accepts any flight; otherwise the flight's airline must equal
			// the entry exactly, case included.
			if (flight.getAirLine().equals(s)||s.equals("")) {
				return true;
			}
		}
		return false;
	}

}
