/*
 * Shows the outbound leg of a round-trip flight search. City names, cabin and airline choices come
 * from shared preferences and the travel dates from the launching intent; the screen shows the day
 * count between the two dates and fetches flights on a worker thread. The worker posts a numeric
 * code to the main-thread handler. That handler hides the loading dialog and then shows an empty
 * view, shows a timeout toast, or builds the filtered list, binds it and writes it to the local
 * flight database. The sort buttons re-read that stored copy in a new order, and tapping a row
 * opens the policy-selection screen with the chosen flight.
 */
package com.weldelia.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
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
import com.weldelia.app.international.util.NetUtil;
import com.weldelia.app.serializable.flight.Flight;
import com.weldelia.app.serializable.flight.FlightEntity;
import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.util.Static;
import com.weldelia.app.webservice.FlightService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class FlyGoResultActivity extends FragmentActivity implements View.OnClickListener {

	private Button fr_return;
	private TextView fr_topgoto, top_tite, wfgodate, wftodate, wastetime;
	// Static, like the flight lists below, so it outlives this instance and other classes in the
	// package can reach it; the sort methods push new lists into it through appendData.
	static FlightListAdapter adapter;
	private ListView expandableListView;
	private LinearLayout fr_time, fr_price, fr_fd, fr_sx, no_flight_lay;
	private String citygo, cityto, citygocode, citytocode;
	private Flight flight;
	private Dialog mDialog;
	private String Result;
	private ProgressBar progressBar;

	// The list currently shown; row positions in the list view index into it, so every re-sort
	// both replaces it and hands it to the adapter.
	static List<Flight> flitersFlights;
	// Collects the same accepted flights as flitersFlights during InitAllData.
	static List<Flight> initFlights;
	// The raw flight list from the last parsed response, written by the worker thread. The handler
	// sets it to null on failure, which disables every sort and filter button.
	static List<Flight> flights;

	private String cabinInfo, airLineInfo;

	private static final int REFRESH = 0;
	// Created in init, so it is null until the first instance of this activity runs onCreate.
	public static FlightDBHelper flightDBHelper;

	// Direction toggles for the three sort buttons. They are static, so the next tap's direction
	// carries over to a new instance of the activity in the same process.
	static boolean timeSortForward = true;
	private static boolean priceSortForward = true;
	private static boolean rebateSortForward = true;
	private String gotime, totime, cabin, dayy;
	private String rateWayType;
	private String weekgo;// 星期
	private String weekto;
	private String date;
	private String date2;
	private Bundle bundle;

	// init must run before the text views are filled, because it looks them up. The bundle extras
	// godate and todate must be present and in yyyy-MM-dd form, or the day count is skipped when
	// parsing fails.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_flygoresult);
		((WeldeLiaApplication) getApplication()).addActivity(this);
		init();
		MyDBHelper dbHelper = new MyDBHelper();
		SharedPreferences sp = getSharedPreferences("cityFile", Context.MODE_PRIVATE);
		citygo = sp.getString("citygo", null);
		cityto = sp.getString("cityto", null);
		// Both preference values are passed through lookup maps in Static; a key with no entry
		// yields null.
		cabinInfo = Static.cabin.get(sp.getString("cabinInfo", null));
		airLineInfo = Static.AirComNA.get(sp.getString("airLineInfo", null));
		citygocode = dbHelper.getCityCode(getApplicationContext(), citygo);
		citytocode = dbHelper.getCityCode(getApplicationContext(), cityto);

		fr_topgoto.setText(citygo + "-" + cityto);
		// Repoints top_tite from the view init found to a second title view that shows the leg
		// being chosen.
		top_tite = (TextView) findViewById(R.id.top_title2);
		top_tite.setVisibility(View.VISIBLE);
		top_tite.setText("(选择去程)");

		Intent intent = getIntent();
		bundle = intent.getExtras();
		weekgo = bundle.getString("weekgo");
		weekto = bundle.getString("weekto");
		date = bundle.getString("godate");
		gotime = date;
		wfgodate.setText(gotime + weekgo);
		date2 = bundle.getString("todate");
		totime = date2;
		cabin = bundle.getString("cabingn");
		wftodate.setText(totime + weekto);

		// 获取滞留天数
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		Calendar cal = Calendar.getInstance();
		// Formatting and re-parsing today's date below drops the time of day, so all three dates
		// compare at midnight.
		curDate = cal.getTime();
		String Date1 = format.format(curDate);
		String year2 = Date1.split("-")[0];// 获取年份
		String month2 = Date1.split("-")[1];// 获取月份
		String day2 = Date1.split("-")[2];// 获取日
		String dtime = (year2 + "-" + month2 + "-" + day2);
		try {
			Date melldiom = format.parse(dtime);
			Date datego = format.parse(date);
			Date dateto = format.parse(date2);

			// daygo and mtotal are whole-day counts, because integer division drops any partial
			// day.
			long daygo = 0, mtotal;
			if ((datego.getTime() - melldiom.getTime()) / (24 * 60 * 60 * 1000) > 0) {
				daygo = (datego.getTime() - melldiom.getTime()) / (24 * 60 * 60 * 1000);
			} else {
				daygo = (melldiom.getTime() - datego.getTime()) / (24 * 60 * 60 * 1000);
			}

			// The stay is the distance from today to the return date minus the distance to the
			// outbound date. For example, outbound 3 days ahead and return 7 days ahead give daygo
			// 3 and mtotal 7 - 3 = 4, shown as "4天".
			if ((dateto.getTime() - melldiom.getTime()) / (24 * 60 * 60 * 1000) > 0) {
				mtotal = (dateto.getTime() - melldiom.getTime()) / (24 * 60 * 60 * 1000) - daygo;
			} else {
				mtotal = (melldiom.getTime() - dateto.getTime()) / (24 * 60 * 60 * 1000) - daygo;
			}
			dayy = String.valueOf(mtotal + "天");
			wastetime.setText(dayy);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// When offline only a toast appears; flights stays null, so the sort and filter buttons do
		// nothing.
		if (NetUtil.isNetConnected(this)) {
			getFlightRun();
		} else {
			Toast.makeText(this, "网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
		}

	}

	// Shows a modal loading dialog and then queries the flight service off the main thread.
	// Tapping the progress bar closes the dialog without stopping the request.
	private void getFlightRun() {
		//创建对话框
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.servicedialog,	null);
		mDialog = new Dialog(this, R.style.smsDialog);
		mDialog.setContentView(layout);
		mDialog.show();
		
		//加载进度条
		progressBar = (ProgressBar)layout.findViewById(R.id.progressBar1);
		progressBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();

			}
		});
		// Results go back to the UI only through handler messages. Codes: 1 means no flights or a
		// failure, 2 means flights ready, and 3 means timeout.
		new Thread() {
			public void run() {
				rateWayType = "35";
				Result = FlightService.getInstance().GetFlightListV3_3(citygocode, citytocode, "", date, cabin, "1",
						"0", "0", "0", "0", date2, rateWayType);
				// A null or empty reply counts as "no flights" (code 1), the same as a reply
				// without "FlightList".
				if (Result != null && !Result.equals("")) {
					if (Result.equals("timeOut")) {
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
					} else {
						if (Result.contains("FlightList")) {
							try {
								Gson gson = new Gson();
								FlightEntity jsonBean = gson.fromJson(Result, FlightEntity.class);
								// The whole parsed response is kept in Static.jitflightrespose.
								// flights is assigned before the message is sent, so the handler
								// sees it.
								Static.jitflightrespose = jsonBean;
								String Status = jsonBean.Response.Status;
								flights = jsonBean.Response.FlightList.Flight;
								// Code 2 needs both status "0" and at least one flight; an empty
								// list or any other status gives code 1.
								if (Status.equals("0")) {
									if (flights != null && flights.size() != 0) {
										Message msg = new Message();
										msg.what = 2;
										handler.sendMessage(msg);
									} else {
										Message msg = new Message();
										msg.what = 1;
										handler.sendMessage(msg);
									}
								} else {
									Message msg = new Message();
									msg.what = 1;
									handler.sendMessage(msg);
								}
							} catch (Throwable e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							}
						} else {
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}
				} else {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}

			}
		}.start();
	}

	// Binds the views, sets every bottom button to its "off" image and creates fresh empty
	// filtered and initial lists plus the database helper.
	private void init() {
		fr_return = (Button) findViewById(R.id.top_return);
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
		expandableListView = (ListView) findViewById(R.id.flyListview);
		fr_time.setBackgroundResource(R.drawable.time_off);
		fr_price.setBackgroundResource(R.drawable.price_off);
		fr_fd.setBackgroundResource(R.drawable.point_off);
		fr_sx.setBackgroundResource(R.drawable.select_off);
		fr_return.setOnClickListener(this);
		fr_time.setOnClickListener(this);
		fr_price.setOnClickListener(this);
		fr_fd.setOnClickListener(this);
		fr_sx.setOnClickListener(this);
		flitersFlights = new ArrayList<Flight>();
		initFlights = new ArrayList<Flight>();
		flightDBHelper = new FlightDBHelper();
	}

	// Runs on the main thread and is the only place the dialog is dismissed after a request. Case
	// 2 calls showActivity before saveFlightDB so that the database receives the already filtered
	// list.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				Log.e("返回activity时数据", flitersFlights.toString());
				adapter = new FlightListAdapter(FlyGoResultActivity.this, flitersFlights);
				expandableListView.setAdapter(adapter);
				showActivity();
				break;
			case 1:
				// Clearing flights makes the onClick guards block sorting and filtering once a
				// search has failed.
				flights = null;
				mDialog.dismiss();
				expandableListView.setVisibility(View.GONE);
				no_flight_lay.setVisibility(View.VISIBLE);
				break;
			case 2:
				mDialog.dismiss();
				showActivity();
				saveFlightDB();
				break;
			// On timeout the list view is left as it was and the empty-result layout is not shown.
			case 3:
				Toast.makeText(FlyGoResultActivity.this, "网络请求超时,请重新查询！", Toast.LENGTH_LONG).show();
				mDialog.dismiss();
				break;

			default:
				break;
			}
		};
	};

	// Stores the filtered list so that the sort methods can read it back ordered from the
	// database.
	private void saveFlightDB() {
		flightDBHelper.insertDatas(this, flitersFlights);
	}

	// Filters flights by the saved airline into flitersFlights, binds a new adapter and sets the
	// row-click handler.
	private void showActivity() {
		Conditions conditions = new Conditions();
		// airCabins is filled here, but InitAllData does not consult it; airDeptTimes stays empty,
		// so only the airline check applies.
		conditions.airCompanys.add(airLineInfo);
		conditions.airCabins.add(cabinInfo);

		this.InitAllData(conditions);
		adapter = new FlightListAdapter(this, flitersFlights);
		expandableListView.setAdapter(adapter);
		expandableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// Reads from flitersFlights at click time, so a row tapped after a re-sort maps to
				// the re-sorted entry.
				flight = flitersFlights.get(position);
				bundle.putSerializable("flight", flight);
				bundle.putString("cabinInfo", cabinInfo);
				bundle.putString("airLineInfo", airLineInfo);
				bundle.putString("citygo", citygo);
				bundle.putString("cityto", cityto);
				bundle.putString("gotime", gotime);
				bundle.putString("totime", totime);
				bundle.putString("daynum", dayy);
				bundle.putString("weekgo", weekgo);
				bundle.putString("weekto", weekto);

				Intent intent = new Intent(FlyGoResultActivity.this, ChoosePolicyGoActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		// The sort and filter branches run only once flights holds a result.
		if (v == fr_return) {
			finish();
		} else if (v == fr_time) {
			if (flights != null && !flights.equals(""))
				timeSequencing();
		} else if (v == fr_price) {
			if (flights != null && !flights.equals("")) {
				sortPrice();
			}
		} else if (v == fr_fd) {
			if (flights != null && !flights.equals("")) {
				sortRebate();
			}
		} else if (v == fr_sx) {
			// Highlights only the filter button and opens the filter screen.
			if (flights != null && !flights.equals("")) {
				fr_time.setBackgroundResource(R.drawable.time_off);
				fr_price.setBackgroundResource(R.drawable.price_off);
				fr_fd.setBackgroundResource(R.drawable.point_off);
				fr_sx.setBackgroundResource(R.drawable.select_on);
				Intent intent = new Intent(this, FlyresultGoPXActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * 时间排序
	 */
	private void timeSequencing() {
		// The database returns flights in ascending departure date and time. On the first tap the
		// list is reversed, so the latest flight is first; the next tap keeps ascending order.
		flitersFlights = flightDBHelper.sortFlight_I("flight F order by Sdate,Stime");
		if (timeSortForward) {
			timeSortForward = false;
			Collections.reverse(flitersFlights);// 倒序排列
			fr_time.setBackgroundResource(R.drawable.time_on_late);
			fr_price.setBackgroundResource(R.drawable.price_off);
			fr_fd.setBackgroundResource(R.drawable.point_off);
			fr_sx.setBackgroundResource(R.drawable.select_off);
		} else {
			timeSortForward = true;
			fr_time.setBackgroundResource(R.drawable.time_on);
			fr_price.setBackgroundResource(R.drawable.price_off);
			fr_fd.setBackgroundResource(R.drawable.point_off);
			fr_sx.setBackgroundResource(R.drawable.select_off);

		}
		adapter.appendData(flitersFlights);
	}

	/**
	 * 排序price
	 */
	private void sortPrice() {

		// The query returns prices highest first. When priceSortForward is true the list is
		// reversed to cheapest first, so the first tap shows the lowest prices.
		flitersFlights = flightDBHelper.sortPFlight("flight  order by P desc");

		if (priceSortForward) { // 顺序
			Collections.reverse(flitersFlights);
			priceSortForward = false;
			fr_time.setBackgroundResource(R.drawable.time_off);
			fr_price.setBackgroundResource(R.drawable.price_on);
			fr_fd.setBackgroundResource(R.drawable.point_off);
			fr_sx.setBackgroundResource(R.drawable.select_off);
		} else { // 逆序
			priceSortForward = true;
			fr_time.setBackgroundResource(R.drawable.time_off);
			fr_price.setBackgroundResource(R.drawable.price_on_two);
			fr_fd.setBackgroundResource(R.drawable.point_off);
			fr_sx.setBackgroundResource(R.drawable.select_off);
		}
		adapter.appendData(flitersFlights);

	}

	/**
	 * 排序返点
	 */
	private void sortRebate() {
		// Unlike the other two sorts, the direction comes from the query itself. The first tap
		// orders by k ascending and the next by k descending.
		if (rebateSortForward) { // 顺序
			flitersFlights = flightDBHelper.sortFlight_I("flight  order by k "); // 升序
			rebateSortForward = false;
			fr_time.setBackgroundResource(R.drawable.time_off);
			fr_price.setBackgroundResource(R.drawable.price_off);
			fr_fd.setBackgroundResource(R.drawable.point_on_low);
			fr_sx.setBackgroundResource(R.drawable.select_off);

		} else { // 逆序
			flitersFlights = flightDBHelper.sortFlight_I("flight  order by k desc "); // 降序
			rebateSortForward = true;
			fr_time.setBackgroundResource(R.drawable.time_off);
			fr_price.setBackgroundResource(R.drawable.price_off);
			fr_fd.setBackgroundResource(R.drawable.point_on_high);
			fr_sx.setBackgroundResource(R.drawable.select_off);
		}
		adapter.appendData(flitersFlights);

	}

	// Filter criteria for InitAllData; an empty list means that criterion is not applied.
	public class Conditions {
		private List<String> airDeptTimes = new ArrayList<String>();
		private List<String> airCompanys = new ArrayList<String>();
		private List<String> airCabins = new ArrayList<String>();
	}

	// Appends each accepted flight to both lists without clearing them first, so each call adds to
	// what they already hold. A departure-time rejection skips the airline check.
	private void InitAllData(Conditions conditions) {
		for (Flight flight : flights) {
			boolean isFlight = true;
			if (conditions.airDeptTimes.size() != 0) {
				isFlight = InitDeptTimesData(conditions.airDeptTimes, flight);
			}
			if (conditions.airCompanys.size() != 0 && isFlight == true)
				isFlight = InitAirCompanysData(conditions.airCompanys, flight);
			if (isFlight) {
				initFlights.add(flight);
				flitersFlights.add(flight);
			}
		}
	}

	// Accepts when any entry splits on "-" into at least one piece; the flight itself is not
	// examined. For example, "08-12" gives two pieces and matches, "-" gives none, and an empty
	// list returns false.
	private boolean InitDeptTimesData(List<String> deptTimes, Flight flight) {
		boolean deptTimesResult = false;
		for (String strtime1 : deptTimes) {
			String[] strtimes1 = strtime1.split("-");
			// 任一时间段含有内容即视为匹配
			if (strtimes1.length > 0) {
				deptTimesResult = true;
				break;
			}
		}
		return deptTimesResult;
	}

	// True when any entry equals the flight's airline or is the empty string. So [""] accepts
	// every flight, and a list with no match rejects it.
	private boolean InitAirCompanysData(List<String> AirCompanys, Flight flight) {
		boolean result = false;
		for (String string : AirCompanys) {
			if (flight.getAirLine().equals(string) || string.equals("")) {
				result = true;
				break;
			}
		}
		return result;
	}

}
