/*
 * Drives a flight search form hosted inside a tab parent, with a one-way mode and a round-trip
 * mode that share the city, cabin and outbound-date controls. onCreate fills shared lookup maps in
 * Static, binds the views, defaults the outbound date to two days ahead and the return date to
 * five days ahead, and restores departure and arrival cities from the "cityFile" preferences. City
 * and date pickers are launched through getParent() with request codes 100 to 103, and their
 * results come back through onTabActivityResult, which updates fields, views and preferences. The
 * search buttons read the form, resolve city codes with getCityCode, map the cabin label through
 * the Static tables and start a result activity with a Bundle. Pressing back twice within three
 * seconds exits the whole application.
 */
package com.weldelia.app.international.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.app.R;
import com.weldelia.app.activity.CityActivity;
import com.weldelia.app.activity.DateActivity;
import com.weldelia.app.activity.FlyGoResultActivity;
import com.weldelia.app.activity.FlyResultActivity;
import com.weldelia.app.db.MyDBHelper;
import com.weldelia.app.international.db.CityDBHelper;
import com.weldelia.app.international.entity.FlightInfoEntity;
import com.weldelia.app.intrfce.OnTabActivityResultListener;
import com.weldelia.app.serializable.flight.Flight;
import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.util.Static;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class SearchFlightGuoJiActivity extends Activity implements OnClickListener, OnTabActivityResultListener {

	// Log tag used by most of the debug logging below.
	private static final String TAG = SearchFlightGuoJiActivity.class.getSimpleName();

	// textview1 and textview2 are the one-way and round-trip tab labels; cursor and imageview2 are
	// the underline images beneath them, recoloured red or gray by onClick.
	private TextView textview1, textview2;
	private ImageView cursor, imageview2;

	// 单程
	private RelativeLayout flight_btngo, flight_btnto;
	private Button flight_btnexchange;
	private LinearLayout flight_datebtn;
	private RelativeLayout flight_cabinbtn;
	private Button flight_searchbtn, flight_searchbtn2;
	// 往返
	private LinearLayout flight_datebtnwf;

	// 单程
	private TextView flight_etgo, flight_etto, flight_tvgodate, flight_tvweek, flight_tvyear, flight_tvcabin,flight_tvairline;
	// 往返
	private TextView flight_tvgodatewf, flight_tvweekwf, flight_tvyearwf;
	// Preferences file "cityFile", holding the last cities plus the date, weekday, cabin and
	// airline display texts.
	private SharedPreferences sp;

	// Domestic city database, consulted by getCityCode only when the international lookup returns
	// an empty code.
	private MyDBHelper db;
	private SimpleDateFormat format;

	// City names come from the text views and their codes from getCityCode; both are refreshed on
	// each search click.
	private String citygo = null;
	private String citygocode = null;
	
	private String cityto = null;
	private String citytocode = null;

	// 单程
	private String year = null, year2 = null;
	// Outbound (year, month, day) and return (year2, month2, day2) date parts as strings. getTime
	// and getTimeTo set them zero-padded from "yyyy-MM-dd"; picker results replace them with the
	// extras as received.
	private String month = null, month2 = null;
	private String day = null, day2 = null;
	// Weekday labels for the outbound and return dates. getTime and getTimeTo append to them, so
	// they rely on starting as the empty string.
	private String Week = "";
	private String Week2 = "";

	// cabin holds the domestic cabin code and cabingj the international one, both looked up from
	// the cabin label at search time.
	private String cabin, cabingj ,airline;

	// Toggled between 0 and 1 by the exchange button.
	private int flag = 0;

	// Time of the last back press that showed the exit prompt. Starting at 0 means the first press
	// always prompts.
	private long exitTime = 0;

	// Passed to DateActivity as the "id" extra; both date buttons set it to 1.
	private int yID = 0;

	// date and date2 are built as year-month-day strings at search time; weekgo and weekto copy
	// the weekday labels for the round-trip Bundle.
	private String date, date2,weekgo,weekto;

	private List<Flight> fights = new ArrayList<Flight>();
	private List<FlightInfoEntity> flightInfos = new ArrayList<FlightInfoEntity>();

	// International city database, used first by getCityCode and by isNotInter.
	private CityDBHelper interdb;
	// Reset to 0 at the start of every click.
	int xh_count = 0;
	// Copied from the cabin and airline text views on each search click.
	public String cabinInfo;
	public String airLineInfo;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, because Android rejects window
		// features once content has been added.
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);

		// Keeps the soft keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		((WeldeLiaApplication) getApplication()).addActivity(this);
		
		// The helpers and the date format are created first because getCityCode and getTime use
		// them.
		interdb = new CityDBHelper();

		db = new MyDBHelper();

		format = new SimpleDateFormat("yyyy-MM-dd");

		// Fills the Static lookup maps, including the cabin maps that the search handlers read.
		init();
		
		// Binds every view and registers the tab-label listeners. It must run before getTime,
		// which writes to those views.
		findViewById();
		
		sp = getSharedPreferences("cityFile", Context.MODE_PRIVATE);
		
		// format, the views and sp must all exist before these calls. getTime fills the outbound
		// date and commits the current text views to sp, keeping any saved cities. getTimeTo fills the return date.
		getTime();
		getTimeTo();
		// This runs after getTime, so it reads back the citygo/cityto values getTime has just
		// committed, saved cities first and the text views otherwise.
		saveCity();
		// Listeners for the form controls. All of them are routed through the switch in onClick by
		// view id.
		flight_btngo.setOnClickListener(this);
		flight_btnto.setOnClickListener(this);
		flight_btnexchange.setOnClickListener(this);
		flight_datebtn.setOnClickListener(this);
		flight_datebtnwf.setOnClickListener(this);
		flight_cabinbtn.setOnClickListener(this);
		flight_searchbtn.setOnClickListener(this);
		flight_searchbtn2.setOnClickListener(this);
	}
	
	// Computes the return date five days from now and shows it as year, month-day and weekday. For
	// example, if today is a Friday, the result is a Wednesday and Week2 becomes 星期三.
	private void getTimeTo() {
		Date curTime = new Date(System.currentTimeMillis());// 获取当前时间
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 5);// 以后几天
		Date curDate = c.getTime();
		// Formatting with "yyyy-MM-dd" gives zero-padded parts, so splitting on "-" always yields
		// three pieces, such as a month of "03".
		String Date1 = format.format(curDate);
		year2 = Date1.split("-")[0];
		month2 = Date1.split("-")[1];
		day2 = Date1.split("-")[2];
		
		try {
			// Re-parsing sets the calendar to midnight of the same day; the weekday read below is
			// unchanged.
			c.setTime(format.parse(Date1));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so exactly one of these
		// seven branches appends a name.
		if (c.get(Calendar.DAY_OF_WEEK) == 1) {
			Week2 += "星期日";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 2) {
			Week2 += "星期一";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 3) {
			Week2 += "星期二";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 4) {
			Week2 += "星期三";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 5) {
			Week2 += "星期四";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 6) {
			Week2 += "星期五";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 7) {
			Week2 += "星期六";
		}
		// The year view gets a 年 suffix and the date view a month 月 day 日 text.
		flight_tvyearwf.setText(year2 + "年");
		flight_tvgodatewf.setText(month2 + "月" + day2 + "日");
		flight_tvweekwf.setText(Week2);
		sp.edit().putString("year2", flight_tvyearwf.getText().toString());
		sp.edit().putString("month2", flight_tvgodatewf.getText().toString());
		sp.edit().putString("weekk", flight_tvweekwf.getText().toString());
		
	}

	// Same computation as getTimeTo, but two days ahead, filling year, month, day and Week for the
	// outbound date.
	private void getTime() {
		Date curTime = new Date(System.currentTimeMillis());// 获取当前时间
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 2);// 以后几天
		Date curDate = c.getTime();
		String Date1 = format.format(curDate);
		year = Date1.split("-")[0];
		month = Date1.split("-")[1];
		day = Date1.split("-")[2];
		try {
			c.setTime(format.parse(Date1));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 1) {
			Week += "星期日";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 2) {
			Week += "星期一";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 3) {
			Week += "星期二";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 4) {
			Week += "星期三";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 5) {
			Week += "星期四";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 6) {
			Week += "星期五";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 7) {
			Week += "星期六";
		}
		flight_tvyear.setText(year + "年");
		flight_tvgodate.setText(month + "月" + day + "日");
		flight_tvweek.setText(Week);
		// With the current text as the default, a city already saved is written back unchanged.
		// Only on a first run is the layout's initial text stored.
		sp.edit().putString("citygo", sp.getString("citygo", flight_etgo.getText().toString())).commit();
		sp.edit().putString("cityto", sp.getString("cityto", flight_etto.getText().toString())).commit();
		sp.edit().putString("weekk", flight_tvweek.getText().toString()).commit();

		// Cabin and airline are saved as whatever text the layout shows at startup.
		sp.edit().putString("cabinInfo", flight_tvcabin.getText().toString()).commit();
		sp.edit().putString("airLineInfo", flight_tvairline.getText().toString()).commit();

		// The stored year and month values are display strings carrying 年 and 月…日, not the raw
		// date parts.
		sp.edit().putString("year", flight_tvyear.getText().toString()).commit();
		sp.edit().putString("month", flight_tvgodate.getText().toString()).commit();
		
	}

	/**
	 * 初始化保存的出发城市和到达城市
	 */
	private void saveCity() {
		// The null defaults are never used when called from onCreate, because getTime has just
		// committed both keys.
		citygo = sp.getString("citygo", null);
		flight_etgo.setText(citygo);
		cityto = sp.getString("cityto", null);
		flight_etto.setText(cityto);
	}

	// A no-argument overload; the calls inside resolve to Activity.findViewById(int).
	private void findViewById() {
		textview1 = (TextView) findViewById(R.id.search_go);
		textview2 = (TextView) findViewById(R.id.search_come);
		cursor = (ImageView) findViewById(R.id.search_go_line);
		imageview2 = (ImageView) findViewById(R.id.search_come_line);
		// The tab labels get their listener here rather than in onCreate.
		textview1.setOnClickListener(this);
		textview2.setOnClickListener(this);

		// 单程
		flight_btngo = (RelativeLayout) findViewById(R.id.flight_btngo);
		// The arrival button uses id flight_btntoo, and onClick matches that same id.
		flight_btnto = (RelativeLayout) findViewById(R.id.flight_btntoo);
		flight_btnexchange = (Button) findViewById(R.id.flight_btnexchange);
		flight_cabinbtn = (RelativeLayout) findViewById(R.id.flight_cabinbtn);
		flight_datebtn = (LinearLayout) findViewById(R.id.flight_datebtn);
		flight_datebtnwf = (LinearLayout) findViewById(R.id.flight_datebtn_wf);
		flight_searchbtn = (Button) findViewById(R.id.flight_searchbtn);
		flight_searchbtn2 = (Button) findViewById(R.id.flight_searchbtn2);
		flight_etgo = (TextView) findViewById(R.id.flight_etgo);
		flight_etto = (TextView) findViewById(R.id.flight_etto);
		flight_tvgodate = (TextView) findViewById(R.id.flight_tvgodate);
		flight_tvweek = (TextView) findViewById(R.id.flight_tvweek);
		flight_tvyear = (TextView) findViewById(R.id.flight_tvyear);
		flight_tvcabin = (TextView) findViewById(R.id.flight_tvcabin);
		flight_tvairline = (TextView) findViewById(R.id.flight_tvairline);
		// 往返
		flight_tvgodatewf = (TextView) findViewById(R.id.flight_tvgodatewf);
		flight_tvweekwf = (TextView) findViewById(R.id.flight_tvweekwf);
		flight_tvyearwf = (TextView) findViewById(R.id.flight_tvyearwf);

	}
	@Override
	public void onClick(View v) {
		xh_count = 0;
		switch (v.getId()) {
		// One-way tab: hides the return-date row and the round-trip search button and highlights
		// the first tab. Which search button is visible decides which search runs.
		case R.id.search_go: {
			flight_datebtnwf.setVisibility(View.GONE);
			flight_searchbtn.setVisibility(View.VISIBLE);
			flight_searchbtn2.setVisibility(View.GONE);
			cursor.setBackgroundResource(R.drawable.red);
			imageview2.setBackgroundResource(R.drawable.gray);
			textview1.setTextColor(getResources().getColor(R.color.red));
			textview2.setTextColor(getResources().getColor(R.color.black));
			break;
		}
		// Round-trip tab: the reverse of the one-way case, showing the return-date row and
		// flight_searchbtn2.
		case R.id.search_come: {
			flight_datebtnwf.setVisibility(View.VISIBLE);
			flight_searchbtn2.setVisibility(View.VISIBLE);
			flight_searchbtn.setVisibility(View.GONE);

			
			cursor.setBackgroundResource(R.drawable.gray);
			imageview2.setBackgroundResource(R.drawable.red);
			textview1.setTextColor(getResources().getColor(R.color.black));
			textview2.setTextColor(getResources().getColor(R.color.red));
			break;
		}
			
		/*-----------------单程条件选择事件-----------------*/
		
		
		case R.id.flight_btngo: {
			// Started through getParent(), so the parent receives the result and hands it to
			// onTabActivityResult with code 100. This needs the activity to be embedded in a
			// parent.
			Intent intent = new Intent(this, CityActivity.class);
			getParent().startActivityForResult(intent, 100);
			break;
		}
		case R.id.flight_btntoo: {
			Intent intent_to = new Intent(this, CityActivity.class);
			// Same as the departure picker, but request code 101 routes the answer to the arrival
			// field.
			getParent().startActivityForResult(intent_to, 101);
			break;
		}
		case R.id.flight_btnexchange: {

			// The flag alternates. Either way the cities shown are exchanged: the cached
			// citygo/cityto are taken from the current text first, since a picker result may
			// have changed one since the last swap.
			citygo = flight_etgo.getText().toString();
			cityto = flight_etto.getText().toString();
			if (flag == 0) {
				flight_etgo.setText(cityto);
				flight_etto.setText(citygo);
				sp.edit().putString("citygo", flight_etgo.getText().toString())
						.putString("cityto", flight_etto.getText().toString()).commit();
				flag = 1;
			} else {
				flight_etgo.setText(cityto);
				flight_etto.setText(citygo);
				sp.edit().putString("citygo", flight_etgo.getText().toString())
						.putString("cityto", flight_etto.getText().toString()).commit();
				flag = 0;
			}
			break;
		}
		case R.id.flight_datebtn: {
			// The outbound date picker answers to request code 102, handled in
			// onTabActivityResult.
			yID = 1;
			Intent intent_date = new Intent(this, DateActivity.class);
			intent_date.putExtra("id", yID);
			getParent().startActivityForResult(intent_date, 102);
			break;

		}
		case R.id.flight_datebtn_wf: {
			// The return date picker uses request code 103, which updates the return-date fields
			// instead.
			yID = 1;
			Intent intent_dateto = new Intent(this, DateActivity.class);
			intent_dateto.putExtra("id", yID);
			getParent().startActivityForResult(intent_dateto, 103);
			break;

		}
		case R.id.flight_cabinbtn: {
			// Opens the cabin choice dialog. It writes only the cabin text and preference; the
			// codes are looked up at search time.
			cabin();
			break;
		}
		
		/*-----------------单程查询航班事件-----------------*/
		
		case R.id.flight_searchbtn: {// 国内单程查询
			
			// The form is read fresh on every search, so picker results and swaps made since
			// startup are included.
			cabinInfo = flight_tvcabin.getText().toString();
			airLineInfo = flight_tvairline.getText().toString();

			citygo = flight_etgo.getText().toString();
			citygocode = getCityCode(citygo);
 			
			cityto = flight_etto.getText().toString();
			
			// City names are compared before the arrival code is looked up. A match shows a toast
			// and leaves without starting a search.
			if(citygo.equals(cityto)){
				Toast.makeText(this, "出发城市和到达城市不能相同！", Toast.LENGTH_LONG).show();
				return;
				}
			
			citytocode = getCityCode(cityto);
			
			// With the startup defaults this gives a zero-padded string. After a date pick it uses
			// the picker's parts as received.
			date = year + "-" + month + "-" + day;
			
			
			sp.edit().putString("datee",date);
			Log.d(TAG, "date...."+date);
			cabin = flight_tvcabin.getText().toString();
			// The visible label is mapped to its domestic code: 经济舱 becomes B, 公务舱 C and 头等舱 F,
			// per init.
			cabin = Static.cabin.get(cabin);
			
			cabingj = flight_tvcabin.getText().toString();
			// The same label is mapped through the international table, where 经济舱 becomes Y
			// instead of B.
			cabingj = Static.cabingj.get(cabingj);
			Log.d("xiaosonggj",cabingj);
			
			airline = flight_tvairline.getText().toString();
			Log.d(TAG, cabin + ":" + airline);
			Log.d(TAG, "进入国内查询。。。");
			// FlyResultActivity receives the date under "dategn", the weekday under "week", the
			// city codes under "citygo" and "cityto", and the domestic cabin code under "cabin".
			Bundle bundle = new Bundle();
			bundle.putString("dategn", date);

			bundle.putString("week", Week);
			bundle.putString("citygo", citygocode);
			bundle.putString("cityto", citytocode);
			bundle.putString("cabin", cabin);
			
			Log.d(TAG,"dddd"+date);
			Intent intent_result = new Intent(this, FlyResultActivity.class);
			intent_result.putExtras(bundle);
			startActivity(intent_result);

			break;
		}
			
			/*-----------------往返查询事件开始-----------------*/

		case R.id.flight_searchbtn2: {// 国内往返查询
			
			
			cabinInfo = flight_tvcabin.getText().toString();
			airLineInfo = flight_tvairline.getText().toString();

			// The round trip resolves both city codes before any validation.
			citygo = flight_etgo.getText().toString();
			citygocode = getCityCode(citygo);
			
			cityto = flight_etto.getText().toString();
			citytocode = getCityCode(cityto);
			
			date = year + "-" + month + "-" + day;
			Log.d("Sdate", date);
			// The return date is built the same way from year2, month2 and day2.
			date2 = year2 + "-" + month2 + "-" + day2;
			Log.d("Returedate", date2);

			// Both strings are parsed only so the two dates can be compared as timestamps.
			SimpleDateFormat myFmt2 = new SimpleDateFormat("yyyy-MM-dd");
			Date goDate = null;
			Date toDate = null;
			try {
				goDate = myFmt2.parse(date);
				toDate = myFmt2.parse(date2);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if(citygo.equals(cityto)){
				Toast.makeText(this, "出发城市和到达城市不能相同！", Toast.LENGTH_LONG).show();
				return;
				}
			// Only a return strictly before the outbound date is rejected, so a same-day return
			// passes. With the defaults, two days ahead and five days ahead, the check passes.
			if (toDate.getTime() < goDate.getTime()) {
				Toast.makeText(this, "去程日期不能晚于返程日期！", Toast.LENGTH_LONG)
						.show();
				return;
			}
			weekgo = Week;
			weekto = Week2;
			Log.d("weekk", weekgo+weekto);
			cabin = flight_tvcabin.getText().toString();
			cabin = Static.cabin.get(cabin);
			
			cabingj = flight_tvcabin.getText().toString();
			cabingj = Static.cabingj.get(cabingj);
			Log.d("xiaosong",cabin);
			Log.d("xiaosonggj",cabingj);
			// The domestic cabin code is also published in the static field Static.cabin2.
			Static.cabin2 = cabin;
			Log.d("国内舱位：", "11111" + Static.cabin2);
			airline = flight_tvairline.getText().toString();
			
			Log.d(TAG, cabin + ":" + airline);

			Log.d("国内往返", "进入国内往返");
			// FlyGoResultActivity receives the keys todate, godate, weekgo, weekto and cabingn.
			Bundle bundle=new Bundle();
			bundle.putString("todate",date2);	
			bundle.putString("godate",date);
			bundle.putString("weekgo", weekgo);
			bundle.putString("weekto", weekto);
			bundle.putString("cabingn", cabin);	
			Intent wf_intent = new Intent(this, FlyGoResultActivity.class);
			wf_intent.putExtras(bundle);
			startActivity(wf_intent);
			break;
			
				
		}
		default:
			break;
		}

	}

	/**
	 * 出发城市和到达城市都不是国际城市时返回 true
	 */
	private boolean isNotInter(String cityGoCode, String cityToCode) {
		// Returns true only when both codes have an empty international name, meaning neither city
		// is found in the international table.
		String gjName1 = interdb.getCityGjName(this, cityGoCode);
		String gjName2 = interdb.getCityGjName(this, cityToCode);
		if(gjName1.equals("") && gjName2.equals("")){
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * 获取机场三字码
	 */
	private String getCityCode(String cityName) {
		// Tries the international table first and falls back to the domestic database only when
		// that returns an empty code. Otherwise it returns the international code.
		String code = "";
		code = interdb.getCityGjCode(this, cityName);
		if(code.equals("")){
			code = db.getCityCode(this, cityName);
		} else {
			code = interdb.getCityGjCode(this, cityName);
		}
		return code;
	}


	// Shows a three-item list. The labels match the keys of Static.cabin and Static.cabingj, so
	// the search handlers can map whichever one is chosen.
	private void cabin() {
		final String[] mList = { "经济舱", "公务舱", "头等舱" };
		AlertDialog.Builder listDia = new AlertDialog.Builder(this);
		listDia.setTitle("请选择舱位");
		listDia.setItems(mList, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The index matches the position in mList. Each choice updates the label and
				// commits it under "cabinInfo".
				switch (which) {
				case 0:
					flight_tvcabin.setText("经济舱");
					sp.edit().putString("cabinInfo", flight_tvcabin.getText().toString()).commit();
					break;
				case 1:
					flight_tvcabin.setText("公务舱");
					sp.edit().putString("cabinInfo", flight_tvcabin.getText().toString()).commit();
					break;
				case 2:
					flight_tvcabin.setText("头等舱");
					sp.edit().putString("cabinInfo", flight_tvcabin.getText().toString()).commit();
					break;
				default:
					break;
				}

			}
		});
		listDia.create().show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back needs two presses within 3000 ms. A press at time t shows the prompt and stores t;
		// another press at t+2000 exits, while one at t+4000 prompts again. Returning true
		// consumes the key, so the first press does not close the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (System.currentTimeMillis() - exitTime > 3000) {
				Toast.makeText(getApplicationContext(), "  再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				((WeldeLiaApplication) getApplication()).exit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	
	// Receives results forwarded by the tab parent, keyed by the request codes used in onClick.
	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "go in switchtest");
		
		switch (requestCode) {
		case 100: {
			// 当从CityActivity中点击城市时，返回城市名
			if (resultCode == 0) {
				// The city name arrives in the "cityname" extra.
				citygo = data.getExtras().getString("cityname");
				// The name 上海市 is rewritten to its first two characters plus 浦东, which gives 上海浦东.
				if(citygo.equals("上海市")){
					citygo = citygo.substring(0, 2) + "浦东";
				}
				Log.d(TAG, citygo);
				flight_etgo.setText(citygo);
				// Committing here lets getTime keep this city on the next start.
				sp.edit().putString("citygo", citygo).commit();
			}
			break;
		}

		case 101: {
			// 当从CityActivity中点击城市时，返回城市名
			if (resultCode == 0) {
				cityto = data.getStringExtra("cityname");
				if(cityto.equals("上海市")){
					cityto = cityto.substring(0, 2) + "浦东";
				}
				flight_etto.setText(cityto);
				sp.edit().putString("cityto", cityto).commit();
			}
			break;
		}
		case 102: {// 单程日期选择

			if (resultCode == 0) {

				year = data.getStringExtra("Year");
				month = data.getStringExtra("Month");
				day = data.getStringExtra("Day");
				// The weekday label comes from the picker, replacing the one getTime computed.
				Week = data.getStringExtra("Week");
				sp.edit().putString("week", Week).commit();
				flight_tvyear.setText(year + "年");
				// Only the displayed month is padded, so "3" is shown as 03月. The month field
				// keeps the extra as received. A non-numeric month would make parseInt throw.
				if (Integer.parseInt(month) < 10) {
					flight_tvgodate.setText("0" + month + "月" + day + "日");
				} else {
					flight_tvgodate.setText(month + "月" + day + "日");
				}
				flight_tvweek.setText(Week);

			}

			// These logs run whatever the resultCode is.
			Log.d(TAG, year + "年");
			Log.d(TAG, month + "月" + day + "日");
			break;
		}
		case 103: {// 往返日期选择
			if (resultCode == 0) {
				year2 = data.getStringExtra("Year");
				month2 = data.getStringExtra("Month");
				day2 = data.getStringExtra("Day");
				Week2 = data.getStringExtra("Week");
				// The return weekday is committed under "weekk", the key getTime also writes for
				// the outbound weekday.
				sp.edit().putString("weekk", Week2).commit();
				flight_tvyearwf.setText(year2 + "年");
				// Same display padding as the outbound date, applied to the return month.
				if (Integer.parseInt(month2) < 10) {
					flight_tvgodatewf.setText("0" + month2 + "月" + day2 + "日");
				} else
					flight_tvgodatewf.setText(month2 + "月" + day2 + "日");
				flight_tvweekwf.setText(Week2);
			}
			Log.d(TAG, year2 + "年" + "nian");
			Log.d(TAG, month2 + "月" + "yue" + day2 + "日ri");
			break;
		}
		default:
			break;
		}
			
	}

	/**
	 * 初始化
	 * */
	private void init() {

		// Domestic order status from display name to code. "全部订单" maps to the empty string.
		Static.orderstatus.put("全部订单", "");
		Static.orderstatus.put("订位失败", "-9");
		Static.orderstatus.put("审核失败", "-8");
		Static.orderstatus.put("等待审核", "-3");
		Static.orderstatus.put("等待订位", "-2");
		Static.orderstatus.put("等待确认", "-1");
		Static.orderstatus.put("等待支付", "0");
		Static.orderstatus.put("支付成功", "1");
		Static.orderstatus.put("出票完成", "2");
		Static.orderstatus.put("申请废票", "3");
		Static.orderstatus.put("申请退票", "4");
		Static.orderstatus.put("退款成功", "5");
		Static.orderstatus.put("取消订单", "6");
		Static.orderstatus.put("暂不能出", "7");
		Static.orderstatus.put("暂不能废", "8");
		Static.orderstatus.put("暂不能退", "9");
		Static.orderstatus.put("航班延误", "10");
		Static.orderstatus.put("航班取消", "11");

		// 国内所有订单状态
		Static.orderstatu.put("-9", "订位失败");
		Static.orderstatu.put("-8", "审核失败");
		Static.orderstatu.put("-3", "等待审核");
		Static.orderstatu.put("-2", "等待订位");
		Static.orderstatu.put("-1", "等待确认");
		Static.orderstatu.put("0", "等待支付");
		Static.orderstatu.put("1", "支付成功");
		Static.orderstatu.put("2", "出票完成");
		Static.orderstatu.put("3", "申请废票");
		Static.orderstatu.put("4", "申请退票");
		Static.orderstatu.put("5", "退款成功");
		Static.orderstatu.put("6", "取消订单");
		Static.orderstatu.put("7", "暂不能出");
		Static.orderstatu.put("8", "暂不能废");
		Static.orderstatu.put("9", "暂不能退");
		Static.orderstatu.put("10", "航班延误");
		Static.orderstatu.put("11", "航班取消");

		// 国际所有订单状态
		Static.orderstatu1.put("0", "审核中");
		Static.orderstatu1.put("1", "审核中");
		Static.orderstatu1.put("2", "等待支付");
		Static.orderstatu1.put("3", "等待出票");
		Static.orderstatu1.put("4", "出票完成");
		Static.orderstatu1.put("5", "订单取消");
		Static.orderstatu1.put("6", "审核退回");
		Static.orderstatu1.put("7", "等待出票");
		Static.orderstatu1.put("8", "已快钱支付");
		Static.orderstatu1.put("9", "退票审核");
		Static.orderstatu1.put("10", "退款完成");
		Static.orderstatu1.put("11", "取消订单");
		Static.orderstatu1.put("12", "取消订单");
		Static.orderstatu1.put("13", "退票失败");
		Static.orderstatu1.put("14", "退票失败");
		Static.orderstatu1.put("15", "退款审核");
		Static.orderstatu1.put("16", "退票审核");
		Static.orderstatu1.put("17", "退票审核");
		Static.orderstatu1.put("18", "K位政策");
		Static.orderstatu1.put("19", "取消订单");

		Static.orderstatu1.put("全部订单", "");
		Static.orderstatu1.put("平台审核", "0");
		Static.orderstatu1.put("出票审核", "1");
		Static.orderstatu1.put("等待支付", "2");
		Static.orderstatu1.put("支付成功", "3");
		Static.orderstatu1.put("出票完成", "4");
		Static.orderstatu1.put("支付失败", "5");
		Static.orderstatu1.put("审核退回", "6");
		Static.orderstatu1.put("暂不能出", "7");
		Static.orderstatu1.put("退款处理中", "9");
		Static.orderstatu1.put("退款完成", "10");
		Static.orderstatu1.put("取消订单", "11");
		Static.orderstatu1.put("暂不能废", "13");
		Static.orderstatu1.put("暂不能退", "14");
		Static.orderstatu1.put("申请退票", "16");
		Static.orderstatu1.put("申请废票", "17");

		// *************飞机公司*******国内+国际
		Static.AirComC.put("BK", "奥凯");
		Static.AirComC.put("EU", "成都");
		Static.AirComC.put("3U", "川航");
		Static.AirComC.put("9C", "春秋");
		Static.AirComC.put("CN", "大新华");
		Static.AirComC.put("MU", "东航");
		Static.AirComC.put("CA", "国航");
		Static.AirComC.put("HU", "海航");
		Static.AirComC.put("NS", "河北");
		Static.AirComC.put("G5", "华夏");
		Static.AirComC.put("HO", "吉祥");
		Static.AirComC.put("KY", "昆明");
		Static.AirComC.put("VD", "鲲鹏");
		Static.AirComC.put("CZ", "南航");
		Static.AirComC.put("SC", "山航");
		Static.AirComC.put("FM", "上航");
		Static.AirComC.put("ZH", "深航");
		Static.AirComC.put("JD", "首都");
		Static.AirComC.put("GS", "天津");
		Static.AirComC.put("SA", "武航");
		Static.AirComC.put("PN", "西部");
		Static.AirComC.put("TV", "西藏");
		Static.AirComC.put("XH", "西航");
		Static.AirComC.put("MF", "厦航");
		Static.AirComC.put("8L", "祥鹏");
		Static.AirComC.put("JR", "幸福");
		Static.AirComC.put("KN", "中联航");
		Static.AirComC.put("FU", "福州");
		Static.AirComC.put("DR", "瑞丽");
		Static.AirComC.put("DZ", "东海");
		Static.AirComC.put("GJ", "长龙");
		Static.AirComC.put("QW", "青岛");
		Static.AirComC.put("UQ", "乌鲁木齐");

		// 全部
		Static.AirComAN.put("", "所有航空公司");
		Static.AirComAN.put("BK", "奥凯航空公司");
		Static.AirComAN.put("EU", "成都航空公司");
		Static.AirComAN.put("3U", "四川航空公司");
		Static.AirComAN.put("9C", "春秋航空公司");
		Static.AirComAN.put("CN", "大新华航空公司");
		Static.AirComAN.put("MU", "东方航空公司");
		Static.AirComAN.put("CA", "国际航空公司");
		Static.AirComAN.put("HU", "海南航空公司");
		Static.AirComAN.put("NS", "河北航空公司");
		Static.AirComAN.put("G5", "华夏航空公司");
		Static.AirComAN.put("HO", "吉祥航空公司");
		Static.AirComAN.put("KY", "昆明航空公司");
		Static.AirComAN.put("VD", "鲲鹏航空公司");
		Static.AirComAN.put("CZ", "南方航空公司");
		Static.AirComAN.put("SC", "山东航空公司");
		Static.AirComAN.put("FM", "上海航空公司");
		Static.AirComAN.put("ZH", "深圳航空公司");
		Static.AirComAN.put("JD", "首都航空公司");
		Static.AirComAN.put("GS", "天津航空公司");
		Static.AirComAN.put("SA", "武山航空公司");
		Static.AirComAN.put("PN", "西部航空公司");
		Static.AirComAN.put("TV", "西藏航空公司");
		Static.AirComAN.put("XH", "西汉航空公司");
		Static.AirComAN.put("MF", "厦门航空公司");
		Static.AirComAN.put("8L", "祥鹏航空公司");
		Static.AirComAN.put("JR", "幸福航空公司");
		Static.AirComAN.put("KN", "联合航空公司");
		Static.AirComAN.put("FU", "福州航空公司");
		Static.AirComAN.put("DR", "瑞丽航空公司");
		Static.AirComAN.put("DZ", "东海航空公司");
		Static.AirComAN.put("GJ", "长龙航空公司");
		Static.AirComAN.put("QW", "青岛航空公司");
		Static.AirComAN.put("UQ", "乌鲁木齐航空公司");
		// 中文全名到代码
		Static.AirComNA.put("所有航空公司", "");
		Static.AirComNA.put("奥凯航空公司", "BK");
		Static.AirComNA.put("成都航空公司", "EU");
		Static.AirComNA.put("四川航空公司", "3U");
		Static.AirComNA.put("春秋航空公司", "9C");
		Static.AirComNA.put("大新华航空公司", "CN");
		Static.AirComNA.put("东方航空公司", "MU");
		Static.AirComNA.put("国际航空公司", "CA");
		Static.AirComNA.put("海南航空公司", "HU");
		Static.AirComNA.put("河北航空公司", "NS");
		Static.AirComNA.put("华夏航空公司", "G5");
		Static.AirComNA.put("吉祥航空公司", "HO");
		Static.AirComNA.put("昆明航空公司", "KY");
		Static.AirComNA.put("鲲鹏航空公司", "VD");
		Static.AirComNA.put("南方航空公司", "CZ");
		Static.AirComNA.put("山东航空公司", "SC");
		Static.AirComNA.put("上海航空公司", "FM");
		Static.AirComNA.put("深圳航空公司", "ZH");
		Static.AirComNA.put("首都航空公司", "JD");
		Static.AirComNA.put("天津航空公司", "GS");
		Static.AirComNA.put("武山航空公司", "SA");
		Static.AirComNA.put("西部航空公司", "PN");
		Static.AirComNA.put("西藏航空公司", "TV");
		Static.AirComNA.put("西汉航空公司", "XH");
		Static.AirComNA.put("厦门航空公司", "MF");
		Static.AirComNA.put("祥鹏航空公司", "8L");
		Static.AirComNA.put("幸福航空公司", "JR");
		Static.AirComNA.put("联合航空公司", "KN");
		Static.AirComNA.put("福州航空公司", "FU");
		Static.AirComNA.put("瑞丽航空公司", "DR");
		Static.AirComNA.put("东海航空公司", "DZ");
		Static.AirComNA.put("长龙航空公司", "GJ");
		Static.AirComNA.put("青岛航空公司", "QW");
		Static.AirComNA.put("乌鲁木齐航空公司", "UQ");

		// *************舱位******国内
		Static.cabin.put("经济舱", "B");
		Static.cabin.put("公务舱", "C");
		Static.cabin.put("头等舱", "F");

		// *************舱位******国际
		Static.cabingj.put("经济舱", "Y");
		Static.cabingj.put("公务舱", "C");
		Static.cabingj.put("头等舱", "F");

		// *************舱位代码到名称
		Static.cabin1.put("Y", "经济舱");
		Static.cabin1.put("C", "公务舱");
		Static.cabin1.put("F", "头等舱");

	}
	//时间转换
	public String parseTime(String time){
		// Parses "yyyy/MM/dd hh:mm:ss" and returns only "hh:mm". The hh pattern is the 12-hour
		// clock, so a time of 14:30:00 comes back as 02:30.
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
		Date date = null;
		SimpleDateFormat formatss = new SimpleDateFormat("hh:mm");
		try {
			// If parsing fails, the stack trace is printed and date stays null when it reaches
			// format.
			date = format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}	
		return formatss.format(date);
		
	}
	
}
