/*
 * Shows one outbound flight passed in through intent extras, fetches the fare policies for it from
 * a web service and lists them so one can be picked. onCreate calls setViews first, because
 * setIntent then writes the flight, dates and airports into those views and starts the first
 * policy query. getPoliceRun opens a modal progress dialog and runs the request on a new thread.
 * It parses the XML reply with Simple into Static.jitpolicyresponse, then posts a message to
 * policyHandler or handler, which fill or hide the list on the main thread. Tapping a row forwards
 * the flight, the chosen entry from policys and the trip strings to FlyToResultActivity.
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.app.R;
import com.weldelia.app.adapter.GoDetailAdapter;
import com.weldelia.app.db.FlightDBHelper;
import com.weldelia.app.db.MyDBHelper;
import com.weldelia.app.serializable.flight.Flight;
import com.weldelia.app.serializable.policy.WeldeLiaPolicyResponse;
import com.weldelia.app.serializable.policy.Policy;
import com.weldelia.app.util.Static;
import com.weldelia.app.webservice.PolicyService;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * HandlerLeak is suppressed because the two Handler fields below are anonymous inner classes that
 * keep a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class ChoosePolicyGoActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Message codes for policyHandler; handler uses the plain numbers 1 to 5 instead.
	 */
	private static final int GETPOLICYSUCCESS = 100;
	private static final int GETPOLICYFAIL = 200;
	private ListView list;
	/**
	 * Static members are shared by every instance of this activity; flitersFlights is cleared by
	 * showActivity and written to the database by saveFlightDB.
	 */
	public static FlightDBHelper flightDBHelper = new FlightDBHelper();
	public static List<Flight> flights;
	public static List<Flight> flitersFlights = new ArrayList<Flight>();
	private String Week = "";
	private List<Flight> fights = new ArrayList<Flight>();
	private String errorMessage;
	private TextView fromTime;
	private TextView toTime;
	private TextView fillingFromAiport;
	private TextView fillingToAiport;
	private TextView fillingContextDate;
	private TextView fillingContextWeek;
	private TextView fillingCabinStyle;
	private TextView fillingFlightStyle;
	private TextView fillingFlightNo;
	private TextView wfgodate;
	private TextView wftodate;
	private TextView wastetime;
	private TextView stime;
	private TextView etime;
	private TextView sjichang;
	private TextView ejichang;
	private TextView flightnum;
	private Intent intent;
	private Bundle bundle;
	private Flight flight;
	private String citygo;
	private String cityto;
	private String gotime;
	private String totime;
	private String daynum;
	private String weekgo;
	private String weekto;
	private String airLine;
	private String policyNum;
	private String onwardArriveTime;
	private String onwardSTime;
	private String date;
	private String flyNo;
	private String cabin2;
	private String ca;
	private String date2;
	private Button bt_return;
	private String citygocode;
	private String citytocode;
	private TextView tite;
	private String airLineInfo;
	private String cabinInfo;
	private TextView flightSearchDetail;
	private String rateWayType;

	private GoDetailAdapter adapter;
	private ProgressBar progressBar;
	private Dialog mDialog;

	private ImageView normalPolicy_iv;
	private TextView normalPolicy_tv;
	private ImageView specialPolicy_iv;
	private TextView specialPolicy_tv;

	/**
	 * Replaced on each successful query; row positions in the list index into it, so it must
	 * always be the same list the current adapter was built from.
	 */
	private List<Policy> policys;
	/**
	 * Written on the worker thread and read again there, so it only carries the latest reply
	 * between steps of one request.
	 */
	private String Result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gotofilling);
		// setViews must run before setIntent, since setIntent calls setText on the views it looks
		// up.
		setViews();
		// Also assigns the bundle field that the lines after the list setup read; moving this call
		// lower would leave bundle null there.
		setIntent();

		// The policy request has already started, but its handler messages are handled on the main
		// thread only after onCreate returns, so list is assigned before policyHandler uses it.
		list = (ListView) findViewById(R.id.fill_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Bundle bundle = new Bundle();
				bundle.putSerializable("flight", flight);
				// The click position matches an index in policys because the adapter was built
				// from that same list.
				bundle.putSerializable("policygo", (Serializable) policys.get(position));
				bundle.putString("gotime", gotime);
				bundle.putString("totime", totime);
				bundle.putString("daynum", daynum);
				bundle.putString("weekgo", weekgo);
				bundle.putString("weekto", weekto);
				bundle.putString("airLine", airLine);

				Intent intent = new Intent(ChoosePolicyGoActivity.this,
						FlyToResultActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		citygo = bundle.getString("citygo");
		cityto = bundle.getString("cityto");
		airLineInfo = bundle.getString("airLineInfo");
		cabinInfo = bundle.getString("cabinInfo");

		MyDBHelper dbHelper = new MyDBHelper();
		String fromCity = dbHelper.getCityName(this, flight.getSCity());
		String toCity = dbHelper.getCityName(this, flight.getEcity());
		flightSearchDetail.setText(fromCity + "-" + toCity);
	}

	/**
	 * Reads the flight and trip strings from the extras and fills every header view. It ends by
	 * starting the normal-policy query, so the list loads once when the screen opens. A missing
	 * "flight" extra would throw at the first getter.
	 */
	private void setIntent() {
		intent = getIntent();
		bundle = intent.getExtras();
		flight = (Flight) bundle.getSerializable("flight");

		citygocode = flight.getSCity();
		citytocode = flight.getEcity();
		airLine = this.flight.getAirLine();
		ca = this.flight.getC();
		flyNo = flight.getFlightNo();
		date = flight.getSDate();
		// Fixed value sent as the last argument of every policy query.
		policyNum = "2";
		cabin2 = Static.cabin2;
		String Stime = flight.getStime();
		String Etime = flight.getEtime();
		// Date and time are joined as "date time", for example "2014-05-01" and "08:30" give
		// "2014-05-01 08:30".
		onwardArriveTime = date + " " + flight.getEtime();
		onwardSTime = date + " " + flight.getStime();

		SimpleDateFormat df = new SimpleDateFormat("mm:ss");
		Date d1 = null;
		Date d2 = null;

		try {
			d1 = df.parse(Stime);
			d2 = df.parse(Etime);
			System.out.println("" + d1.getTime() + d2.getTime());

			if (d2.getTime() < d1.getTime()) {
				Calendar c = Calendar.getInstance();
				String Date1 = onwardArriveTime;
				int day = c.get(Calendar.DAY_OF_MONTH) + 3;
				c.set(Calendar.DAY_OF_MONTH, day);
				String year2 = Date1.split("-")[0];
				String month2 = Date1.split("-")[1];
				onwardArriveTime = year2 + "-" + month2 + "-" + day + " "
						+ flight.getEtime();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		gotime = bundle.getString("gotime");
		totime = bundle.getString("totime");
		// The return date from the extras is sent as the date2 argument of the policy query.
		date2 = totime;
		daynum = bundle.getString("daynum");
		weekgo = bundle.getString("weekgo");
		weekto = bundle.getString("weekto");

		wfgodate.setText(gotime + weekgo);
		wftodate.setText(totime + weekto);
		wastetime.setText(daynum);

		MyDBHelper dbHelper = new MyDBHelper();
		fromTime.setText(flight.getStime());
		toTime.setText(flight.getEtime());
		fillingContextDate.setText(date);
		String fromCity = dbHelper.getCityName(this, flight.getSCity());

		String toCity = dbHelper.getCityName(this, flight.getEcity());
		tite = (TextView) findViewById(R.id.top_tite);
		tite.setText("(选择去程)");

		// getWeek reads the date field, so it must come after date is set above.
		getWeek();
		fillingContextWeek.setText(Week);
		// getAirT must contain at least one comma, because index 1 is read below; a value without
		// one would throw ArrayIndexOutOfBoundsException.
		String[] airTs = flight.getAirT().split(",");

		String fromAirport = dbHelper.getAirport(this, flight.getSCity());
		String toAirport = dbHelper.getAirport(this, flight.getEcity());
		fillingFromAiport.setText(fromAirport + airTs[0]);
		fillingToAiport.setText(toAirport + airTs[1]);
		String C = flight.getC();
		String Cstyle = Static.cabin1.get(C);
		// Cabin codes missing from Static.cabin1 fall back to a fixed default label.
		if (Cstyle == null) {
			Cstyle = "经济舱";
		}
		fillingCabinStyle.setText(Cstyle);
		String flightStyle = flight.getFlightType();
		fillingFlightStyle.setText(flightStyle);
		String AirLine = flight.getAirLine();
		// A carrier code that is not in Static.AirComC becomes null, so the flight-number label
		// starts with the text "null".
		AirLine = Static.AirComC.get(AirLine);
		String FlightNo = flight.getFlightNo();
		fillingFlightNo.setText(AirLine + FlightNo);
		bt_return = (Button) findViewById(R.id.top_return);
		bt_return.setOnClickListener(this);
		stime.setText(flight.getStime());
		etime.setText(flight.getEtime());
		sjichang.setText(fromAirport + airTs[0]);
		ejichang.setText(toAirport + airTs[1]);
		flightnum.setText(FlightNo);

		getPoliceRun(false);

	}

	/**
	 * Only looks up views and wires the two policy tabs; the return button is wired later in
	 * setIntent.
	 */
	private void setViews() {
		fromTime = (TextView) findViewById(R.id.from_time);

		toTime = (TextView) findViewById(R.id.to_time);
		fillingContextDate = (TextView) findViewById(R.id.filling_context_date);
		fillingContextWeek = (TextView) findViewById(R.id.filling_context_week);
		fillingFromAiport = (TextView) findViewById(R.id.filling_fromairport);
		fillingToAiport = (TextView) findViewById(R.id.filling_toairport);
		fillingCabinStyle = (TextView) findViewById(R.id.filling_cabin_style);
		fillingFlightStyle = (TextView) findViewById(R.id.filling_flight_style);
		fillingFlightNo = (TextView) findViewById(R.id.filling_flightno);
		wfgodate = (TextView) findViewById(R.id.wfgodate);
		wftodate = (TextView) findViewById(R.id.wftodate);
		wastetime = (TextView) findViewById(R.id.wastetime);
		stime = (TextView) findViewById(R.id.stime);
		etime = (TextView) findViewById(R.id.etime);
		sjichang = (TextView) findViewById(R.id.sjichang);
		ejichang = (TextView) findViewById(R.id.ejichang);
		flightnum = (TextView) findViewById(R.id.flightnum);

		flightSearchDetail = (TextView) findViewById(R.id.flightText);

		normalPolicy_tv = (TextView) findViewById(R.id.normal_policy_tv);
		specialPolicy_tv = (TextView) findViewById(R.id.specal_policy_tv);

		specialPolicy_iv = (ImageView) findViewById(R.id.specal_policy_iv);
		normalPolicy_iv = (ImageView) findViewById(R.id.normal_policy_iv);

		normalPolicy_tv.setOnClickListener(this);
		specialPolicy_tv.setOnClickListener(this);

	}

	/**
	 * Turns date ("yyyy-MM-dd") into a weekday label through Calendar.DAY_OF_WEEK, where 1 is
	 * Sunday and 7 is Saturday. If parsing fails, the Calendar keeps the current time, so today's
	 * weekday is shown.
	 */
	private void getWeek() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(date));
		} catch (Exception e) {
			e.printStackTrace();
		}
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
	 * Created on the main thread, so it runs on the main looper and can touch views.
	 */
	private Handler policyHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETPOLICYSUCCESS:
				// Reads the reply that the worker thread stored in Static.jitpolicyresponse just
				// before sending GETPOLICYSUCCESS.
				policys = Static.jitpolicyresponse.getResponse().getPolicys();
				adapter = new GoDetailAdapter(ChoosePolicyGoActivity.this,
						policys, flight, date);
				list.setAdapter(adapter);
				list.setVisibility(View.VISIBLE);
				mDialog.dismiss();
				break;
			case GETPOLICYFAIL:
				// A duration of 1 is Toast.LENGTH_LONG.
				Toast.makeText(ChoosePolicyGoActivity.this, "查询失败,无对应政策,请重新查询！", 1)
						.show();
				mDialog.dismiss();
				break;
			// Unlike the other cases, this one does not dismiss the dialog.
			case 3:
				Toast.makeText(ChoosePolicyGoActivity.this, "网络请求超时,请重新查询！",
						1).show();
				break;
			}
		};
	};

	/**
	 * Handles the outcomes of a request that are not sent to policyHandler, on the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(ChoosePolicyGoActivity.this,
						"查询失败,无对应航班或数据,请重新查询！", 1).show();
				mDialog.dismiss();
				break;
			case 2:
				mDialog.dismiss();
				showActivity();
				saveFlightDB();
				break;
			case 3:
				Toast.makeText(ChoosePolicyGoActivity.this, "网络请求超时,请重新查询！",
						1).show();
				mDialog.dismiss();
				break;
			case 4:
				mDialog.dismiss();
				Toast.makeText(ChoosePolicyGoActivity.this, errorMessage, 1)
						.show();
				break;
			// Sent when the service returns null or an empty string; the previous results are
			// hidden, not cleared.
			case 5:
				mDialog.dismiss();
				list.setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.top_return:
			finish();
			break;

		// Each tab press recolours the two tabs and starts a new request, which opens a new
		// progress dialog and stores it in mDialog.
		case R.id.normal_policy_tv:
			normalPolicy_iv.setBackgroundResource(R.drawable.red);
			specialPolicy_iv.setBackgroundResource(R.drawable.gray);
			normalPolicy_tv.setTextColor(getResources().getColor(R.color.red));
			specialPolicy_tv.setTextColor(getResources().getColor(R.color.black));

			getPoliceRun(false);

			break;

		case R.id.specal_policy_tv:
			normalPolicy_iv.setBackgroundResource(R.drawable.gray);
			specialPolicy_iv.setBackgroundResource(R.drawable.red);
			normalPolicy_tv.setTextColor(getResources().getColor(R.color.black));
			specialPolicy_tv.setTextColor(getResources().getColor(R.color.red));

			getPoliceRun(true);

			break;

		}
		;
	}

	/**
	 * Empties the shared static list; handler case 2 calls this before saveFlightDB, so an empty
	 * list is what gets saved.
	 */
	private void showActivity() {
		flitersFlights.clear();
	}

	/**
	 * isSpecial picks the rateWayType sent to PolicyService: "2" when true, an empty string when
	 * false. All other arguments come from fields set in setIntent.
	 */
	public void getPoliceRun(final boolean isSpecial) {
		View layout = (View) getLayoutInflater().inflate(
				R.layout.servicedialog, null);
		mDialog = new Dialog(this, R.style.smsDialog);
		mDialog.setContentView(layout);
		mDialog.show();
		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);
		// Tapping the spinner only closes the dialog; the request keeps running and its result
		// still updates the list.
		progressBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();

			}
		});

		new Thread() {
			public void run() {
				try {
					// Static.cabin2 is read again on each request, so a value changed since
					// setIntent is used.
					cabin2 = Static.cabin2;
					if(isSpecial) {
						rateWayType = "2";
						Result = PolicyService
								.getInstance()
								.GetPolicyV3_3(
										citygocode,
										citytocode,
										airLine,
										date,
										cabin2,
										"1",
										"0",
										"0",
										"0",
										flyNo,
										"0",
										date2,
										rateWayType,
										policyNum);
						Log.d("Result", String.valueOf(Result));
					} else {
						rateWayType = "";
						Result = PolicyService
								.getInstance()
								.GetPolicyV3_3(
										citygocode,
										citytocode,
										airLine,
										date,
										cabin2,
										"1",
										"0",
										"0",
										"0",
										flyNo,
										"0",
										date2,
										rateWayType,
										policyNum);
						Log.d("Result", String.valueOf(Result));
					}
					// A non-empty reply is parsed only if it contains "Policys". Any other text
					// goes to GETPOLICYFAIL, and a null or empty reply sends message 5.
					if (Result != null && !Result.equals("")) {
						Message msg = new Message();
						if (Result.contains("Policys")) {
							Serializer serializer = new Persister();
							 try {
								WeldeLiaPolicyResponse flightResponse = serializer
										 .read(WeldeLiaPolicyResponse.class, Result);
								// Stored in a static field, which is how the parsed reply reaches
								// policyHandler on the main thread.
								Static.jitpolicyresponse = flightResponse;

							} catch (Exception e) {
								e.printStackTrace();
								// Returns at once so that GETPOLICYSUCCESS is not also sent for a
								// reply that failed to parse.
								policyHandler.sendEmptyMessage(GETPOLICYFAIL);
								return;
							}
							msg.what = GETPOLICYSUCCESS;
							policyHandler.sendMessage(msg);
						} else {
							msg.what = GETPOLICYFAIL;
							policyHandler.sendMessage(msg);
						}
					} else {
						Message msg = new Message();
						msg.what = 5;
						handler.sendMessage(msg);
					}
				} catch (Throwable e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			};
		}.start();
	}

	/**
	 * Passes the shared static list to FlightDBHelper.insertDatas with this activity as the
	 * context.
	 */
	private void saveFlightDB() {
		flightDBHelper.insertDatas(this, flitersFlights);
	}


}
