/*
 * Drives an order-filter screen. The user picks an order status, a half-year period and start and
 * end dates, then presses the query button. The chosen filters are written into a map in
 * Static.query, result code 241 is set with a "filter" extra, and the screen closes. Each date
 * pick launches DateActivity for a result, and the request code decides which label receives the
 * returned Year/Month/Day. The isguonei extra chooses which status list and lookup map are used.
 * The label texts themselves act as the state that inquiry reads back.
 */
package com.weldelia.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weldelia.app.R;
import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.util.Static;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class OrderInfomationActivity extends Activity implements OnClickListener {

	private TextView order_title;
	private ScrollView order_scrollView;
	private Button order_return;
	private Button orderinfo_btnyear;
	private Button orderinfo_btntype;
	private Button orderinfo_btnpnr;
	private Button orderinfo_btnlastdate;
	private Button orderinfo_btnnextdate;
	private Button orderinfo_btncx;
	private TextView orderinfo_tvyear;
	private TextView orderinfo_tvtype;
	private TextView orderinfo_tvlastdate;
	private TextView orderinfo_tvnextdate;
	private Button btnflydate;
	private Button btnflynextdate;
	private TextView flydate;
	private TextView flynextdate;
	private TextView qishi;
	private TextView jieshu;
	private EditText edittext;
	private ProgressBar progressBar;
	// Status code sent with the query: empty when the first status entry is chosen, otherwise
	// looked up from a Static map by the label text.
	private String orderstatus = "";
	// Filled from qishi and jieshu when the query is built; the empty initial values are never
	// sent.
	private String startdate = "";
	private String enddate = "";
	private String queryvalue;
	// Today's date from Calendar, set in onCreate; m is zero-based as Calendar.MONTH returns it,
	// so every display adds 1.
	private int y, m, d;
	// Today as yyyy-MM-dd: the first 10 characters of the "yyyy-MM-dd HH:mm:ss" format keep only
	// the date part.
	private String str;
	// Same date part as str, but computed from the Calendar instance; used as the range start of
	// the first year choice.
	private String first;
	private Calendar c;
	// Shared by both date listeners and onActivityResult, so they always hold the most recent pick
	// from any source; values are unpadded strings.
	private String day, month, myyear;
	private ViewGroup vg;
	// Read from the launching intent. It selects the status list, the status map, and whether the
	// nianfen group is shown.
	private boolean isguonei;

	// Formatter whose output is cut with substring(0, 10) to drop the time part.
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	// Set to 1 before every DateActivity launch and passed as its "id" extra.
	private int yID = 0;

	// Writes a picked date into qishi; monthOfYear is zero-based, so 6 becomes month "7", and no
	// zero padding is added.
	private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {

		private void updateDate() {
			qishi.setText(myyear + "-" + month + "-" + day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			myyear = String.valueOf(year);
			month = String.valueOf(monthOfYear + 1);
			day = String.valueOf(dayOfMonth);
			updateDate();
		}
	};

	// Same as Datelistener but targets jieshu; it writes the same myyear/month/day fields.
	private DatePickerDialog.OnDateSetListener Datelistener1 = new DatePickerDialog.OnDateSetListener() {

		private void updateDate() {
			jieshu.setText(myyear + "-" + month + "-" + day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			myyear = String.valueOf(year);
			month = String.valueOf(monthOfYear + 1);
			day = String.valueOf(dayOfMonth);
			updateDate();
		}
	};

	// Order matters: isguonei must be read before findViewById, which checks it, and views must be
	// looked up before any setText or listener call, since the fields are null until then.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the soft keyboard closed when the screen opens, even though the search EditText
		// can take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_orderinfo);
		// Defaults to true when the caller sends no such extra.
		isguonei = getIntent().getBooleanExtra("isguonei", true);
		((WeldeLiaApplication) getApplication()).addActivity(this);

		// Runs before y, m and d are assigned, so the dates it writes into qishi and jieshu come
		// out as zeros until replaced below.
		findViewById();
		order_title.setText("订单查询");
		// Registers the click listeners after the views exist.
		setOnClickListener();
		Date curDate = new Date(System.currentTimeMillis());
		// 获取当前时间
		str = dd.format(curDate).substring(0, 10);
		c = Calendar.getInstance();
		y = c.get(Calendar.YEAR);
		m = c.get(Calendar.MONTH);
		d = c.get(Calendar.DAY_OF_MONTH);
		// Read from a clock moments after str, so the two normally hold the same day.
		first = dd.format(c.getTime()).substring(0, 10);
		// Default range labels for both date pairs, replaced when the user chooses a period in
		// chooseYear.
		orderinfo_tvlastdate.setText("2015-07-01");
		orderinfo_tvnextdate.setText("2015-12-31");
		flydate.setText("2015-7-1");
		flynextdate.setText("2015-12-31");
		new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
		// Adds 1 to m because Calendar months start at 0; this overwrites the zero dates set in
		// findViewById.
		qishi.setText(String.valueOf(y) + "-" + String.valueOf(m + 1) + "-" + String.valueOf(d));
		jieshu.setText(String.valueOf(y) + "-" + String.valueOf(m + 1) + "-" + String.valueOf(d));
	}

	/**
	 * 初始化
	 */
	private void findViewById() {
		order_title = (TextView) findViewById(R.id.top_title);
		order_scrollView = (ScrollView) findViewById(R.id.order_scrollView);
		order_return = (Button) findViewById(R.id.top_return);
		orderinfo_btnyear = (Button) findViewById(R.id.orderinfo_btnyear);
		orderinfo_btntype = (Button) findViewById(R.id.orderinfo_btntype);
		orderinfo_btnpnr = (Button) findViewById(R.id.orderinfo_btnpnr);
		orderinfo_btnlastdate = (Button) findViewById(R.id.orderinfo_btnlastdate);
		orderinfo_btnnextdate = (Button) findViewById(R.id.orderinfo_btnnextdate);
		orderinfo_btncx = (Button) findViewById(R.id.orderinfo_btncx);

		orderinfo_tvyear = (TextView) findViewById(R.id.orderinfo_tvyear);
		orderinfo_tvtype = (TextView) findViewById(R.id.orderinfo_tvtype);
		orderinfo_tvlastdate = (TextView) findViewById(R.id.orderinfo_tvlastdate);
		orderinfo_tvnextdate = (TextView) findViewById(R.id.orderinfo_tvnextdate);
		btnflydate = (Button) findViewById(R.id.orderinfo_btnflydate);
		btnflynextdate = (Button) findViewById(R.id.orderinfo_flynextdate);
		flydate = (TextView) findViewById(R.id.orderinfo_flylastdate);
		flynextdate = (TextView) findViewById(R.id.orderinfo_flynextdateto);

		qishi = (TextView) findViewById(R.id.qishiriqi);
		jieshu = (TextView) findViewById(R.id.jieshuriqi);
		edittext = (EditText) findViewById(R.id.search_catagory);
		vg = (ViewGroup) findViewById(R.id.nianfen);
		// y, m and d are still 0 here when called from onCreate, so these labels show zeros until
		// onCreate resets them.
		qishi.setText(String.valueOf(y) + "-" + String.valueOf(m) + "-" + String.valueOf(d));
		jieshu.setText(String.valueOf(y) + "-" + String.valueOf(m) + "-" + String.valueOf(d));
		// Only ever made visible here; when isguonei is false the group keeps the visibility set
		// in the layout.
		if (isguonei) {
			vg.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 注册监听器
	 */
	private void setOnClickListener() {
		// The views registered here are the ones whose clicks reach onClick; qishi and jieshu are
		// plain labels made clickable this way.
		order_return.setOnClickListener(this);
		orderinfo_btnyear.setOnClickListener(this);
		orderinfo_btntype.setOnClickListener(this);
		orderinfo_btncx.setOnClickListener(this);
		qishi.setOnClickListener(this);
		jieshu.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Dispatches by comparing view identity against the stored fields.
		if (v == orderinfo_btnyear) {
			chooseYear();

		} else if (v == orderinfo_btnpnr) {

		} else if (v == orderinfo_btnlastdate) {
			// Request codes 0, 1, 2, 3, 5 and 6 each map to one label in onActivityResult, so a
			// new picker needs a matching case there.
			yID = 1;

			Intent intent = new Intent(OrderInfomationActivity.this, DateActivity.class);
			intent.putExtra("id", yID);
			OrderInfomationActivity.this.startActivityForResult(intent, 0);

		} else if (v == orderinfo_btnnextdate) {
			yID = 1;
			Intent intent = new Intent(OrderInfomationActivity.this, DateActivity.class);
			intent.putExtra("id", yID);
			OrderInfomationActivity.this.startActivityForResult(intent, 1);

		} else if (v == btnflydate) {
			yID = 1;
			Intent intent = new Intent(OrderInfomationActivity.this, DateActivity.class);
			intent.putExtra("id", yID);
			OrderInfomationActivity.this.startActivityForResult(intent, 2);

		} else if (v == btnflynextdate) {
			yID = 1;

			Intent intent = new Intent(OrderInfomationActivity.this, DateActivity.class);
			intent.putExtra("id", yID);
			OrderInfomationActivity.this.startActivityForResult(intent, 3);

		} else if (v == orderinfo_btntype) {
			// The status dialog shown depends on isguonei, and it must stay in step with the map
			// used in inquiry.
			if (isguonei) {
				allorder();
			} else {
				guojiallorder();
			}

		} else if (v == order_return) {
			finish();

		} else if (v == orderinfo_btncx) {
			// Builds the query and closes this screen.
			inquiry();

		} else if (v == qishi) {
			yID = 1;

			Intent intent = new Intent(OrderInfomationActivity.this, DateActivity.class);
			intent.putExtra("id", yID);
			OrderInfomationActivity.this.startActivityForResult(intent, 5);

		} else if (v == jieshu) {
			yID = 1;

			Intent intent = new Intent(OrderInfomationActivity.this, DateActivity.class);
			intent.putExtra("id", yID);
			OrderInfomationActivity.this.startActivityForResult(intent, 6);

		}

	}

	/**
	 * 订单查询请求
	 */
	private void inquiry() {
		// The first status entry means no status filter, so an empty code is sent.
		if (orderinfo_tvtype.getText().toString().equals("全部订单")) {
			orderstatus = "";
		} else {
			if (isguonei) {
				// Keyed by the label text that allorder writes, so the map keys must match those
				// strings exactly.
				orderstatus = Static.orderstatus.get(orderinfo_tvtype.getText().toString());
				startdate = orderinfo_tvlastdate.getText().toString();
				enddate = orderinfo_tvnextdate.getText().toString();
			} else {
				// Keyed by the labels from guojiallorder.
				orderstatus = Static.orderstatu1.get(orderinfo_tvtype.getText().toString());
				startdate = qishi.getText().toString();
				enddate = jieshu.getText().toString();
				Log.d("staus", orderstatus);
			}

		}

		// The dates always come from qishi and jieshu at this point, whatever the branch above
		// assigned.
		startdate = qishi.getText().toString();
		enddate = jieshu.getText().toString();
		// Free-text search value, sent as typed and possibly empty.
		queryvalue = edittext.getText().toString();
		Map<String, String> que = new HashMap<String, String>();
		que.put("startdate", startdate);
		que.put("enddate", enddate);
		que.put("queryvalue", queryvalue);
		que.put("orderstatus", orderstatus);
		// Stored as the string "true" or "false".
		que.put("isguonei", String.valueOf(isguonei));
		// Hands the filters to the caller through a static field rather than the result intent, so
		// the caller reads Static.query after receiving result 241.
		Static.query = que;

		View layout = getLayoutInflater().inflate(R.layout.servicedialog, null);

		Intent intent = new Intent();
		intent.putExtra("filter", true);
		// Result code 241 with "filter" set to true tells the caller a new filter is ready;
		// finish() does not return early, so the lines after it still run.
		this.setResult(241, intent);
		finish();

		// The progress bar comes from the inflated servicedialog layout.
		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);

		// The empty listener makes the bar clickable and absorbs its taps without any action.
		progressBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
	}

	/**
	 * 选择年份对话框
	 */
	private void chooseYear() {

		// Sixteen half-year labels, newest first; each index matches a case in the switch below.
		final String[] mList = { "2015年下半年", "2015年上半年", "2014年下半年", "2014年上半年", "2013年下半年", "2013年上半年", "2012年下半年", "2012年上半年",
				"2011年下半年", "2011年上半年", "2010年下半年", "2010年上半年", "2009年下半年", "2009年上半年", "2008年下半年", "2008年上半年" };
		AlertDialog.Builder listDia = new AlertDialog.Builder(this);
		listDia.setTitle("请选择查询年份");
		listDia.setItems(mList, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each case sets the period label and both date pairs. Only case 0 uses first and
				// str (today) for the order range, while its fly range uses fixed strings.
				switch (which) {
				case 0:
					orderinfo_tvyear.setText("2015年下半年");
					orderinfo_tvlastdate.setText(first);
					orderinfo_tvnextdate.setText(str);
					flydate.setText("2015-07-01");
					flynextdate.setText("2015-12-31");

					break;
				case 1:
					orderinfo_tvyear.setText("2015年上半年");
					orderinfo_tvlastdate.setText("2015-01-01");
					orderinfo_tvnextdate.setText("2015-06-30");
					flydate.setText("2015-01-01");
					flynextdate.setText("2015-06-30");
					break;
				case 2:
					orderinfo_tvyear.setText("2014年下半年");
					orderinfo_tvlastdate.setText("2014-07-01");
					orderinfo_tvnextdate.setText("2014-12-31");
					flydate.setText("2014-07-01");
					flynextdate.setText("2014-12-31");
					break;
				case 3:
					orderinfo_tvyear.setText("2014年上半年");
					orderinfo_tvlastdate.setText("2014-01-01");
					orderinfo_tvnextdate.setText("2014-06-30");
					flydate.setText("2014-01-01");
					flynextdate.setText("2014-06-30");
					break;
				case 4:
					orderinfo_tvyear.setText("2013年下半年");
					orderinfo_tvlastdate.setText("2013-07-01");
					orderinfo_tvnextdate.setText("2013-12-31");
					flydate.setText("2013-07-01");
					flynextdate.setText("2013-12-31");
					break;
				case 5:
					orderinfo_tvyear.setText("2013年上半年");
					orderinfo_tvlastdate.setText("2013-01-01");
					orderinfo_tvnextdate.setText("2013-06-30");
					flydate.setText("2013-01-01");
					flynextdate.setText("2013-06-30");
					break;
				case 6:
					orderinfo_tvyear.setText("2012年下半年");
					orderinfo_tvlastdate.setText("2012-07-01");
					orderinfo_tvnextdate.setText("2012-12-31");
					flydate.setText("2012-07-01");
					flynextdate.setText("2012-12-31");
					break;
				case 7:
					orderinfo_tvyear.setText("2012年上半年");
					orderinfo_tvlastdate.setText("2012-01-01");
					orderinfo_tvnextdate.setText("2012-06-30");
					flydate.setText("2012-01-01");
					flynextdate.setText("2012-06-30");
					break;
				case 8:
					orderinfo_tvyear.setText("2011年下半年");
					orderinfo_tvlastdate.setText("2011-07-01");
					orderinfo_tvnextdate.setText("2011-12-31");
					flydate.setText("2011-07-01");
					flynextdate.setText("2011-12-31");
					break;
				case 9:
					orderinfo_tvyear.setText("2011年上半年");
					orderinfo_tvlastdate.setText("2011-01-01");
					orderinfo_tvnextdate.setText("2011-06-30");
					flydate.setText("2011-01-01");
					flynextdate.setText("2011-06-30");
					break;
				case 10:
					orderinfo_tvyear.setText("2010年下半年");
					orderinfo_tvlastdate.setText("2010-07-01");
					orderinfo_tvnextdate.setText("2010-12-31");
					flydate.setText("2010-07-01");
					flynextdate.setText("2010-12-31");
					break;
				case 11:
					orderinfo_tvyear.setText("2010年上半年");
					orderinfo_tvlastdate.setText("2010-01-01");
					orderinfo_tvnextdate.setText("2010-06-30");
					flydate.setText("2010-01-01");
					flynextdate.setText("2010-06-30");
					break;
				case 12:
					orderinfo_tvyear.setText("2009年下半年");
					orderinfo_tvlastdate.setText("2009-07-01");
					orderinfo_tvnextdate.setText("2009-12-31");
					flydate.setText("2009-07-01");
					flynextdate.setText("2009-12-31");
					break;
				case 13:
					orderinfo_tvyear.setText("2009年上半年");
					orderinfo_tvlastdate.setText("2009-01-01");
					orderinfo_tvnextdate.setText("2009-06-30");
					flydate.setText("2009-01-01");
					flynextdate.setText("2009-06-30");
					break;
				case 14:
					orderinfo_tvyear.setText("2008年下半年");
					orderinfo_tvlastdate.setText("2008-07-01");
					orderinfo_tvnextdate.setText("2008-12-31");
					flydate.setText("2008-07-01");
					flynextdate.setText("2008-12-31");
					break;
				case 15:
					orderinfo_tvyear.setText("2008年上半年");
					orderinfo_tvlastdate.setText("2008-01-01");
					orderinfo_tvnextdate.setText("2008-06-30");
					flydate.setText("2008-01-01");
					flynextdate.setText("2008-06-30");
					break;
				}
			}
		});

		// Builds the dialog on the builder and shows it; picking an item closes it.
		listDia.create().show();

	}

	/**
	 * 选择订单状态对话框
	 */
	private void allorder() {
		// Seventeen domestic status labels; for each case the text written equals mList[which],
		// and these strings must match Static.orderstatus keys.
		final String[] mList = { "全部订单", "订位失败", "等待审核", "等待订位", "等待确认", "等待支付", "支付成功", "出票完成", "申请废票", "申请退票",
				"退款成功", "取消订单", "暂不能出", "暂不能废", "暂不能退", "航班延误", "航班取消" };
		AlertDialog.Builder listDia = new AlertDialog.Builder(this);
		listDia.setTitle("请选择订单状态");
		listDia.setItems(mList, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Maps the chosen index to the same text, so reordering mList means updating the
				// switch too.
				switch (which) {
				case 0:
					orderinfo_tvtype.setText("全部订单");
					break;
				case 1:
					orderinfo_tvtype.setText("订位失败");
					break;
				case 2:
					orderinfo_tvtype.setText("等待审核");
					break;
				case 3:
					orderinfo_tvtype.setText("等待订位");
					break;
				case 4:
					orderinfo_tvtype.setText("等待确认");
					break;
				case 5:
					orderinfo_tvtype.setText("等待支付");
					break;
				case 6:
					orderinfo_tvtype.setText("支付成功");
					break;
				case 7:
					orderinfo_tvtype.setText("出票完成");
					break;
				case 8:
					orderinfo_tvtype.setText("申请废票");
					break;
				case 9:
					orderinfo_tvtype.setText("申请退票");
					break;
				case 10:
					orderinfo_tvtype.setText("退款成功");
					break;
				case 11:
					orderinfo_tvtype.setText("取消订单");
					break;
				case 12:
					orderinfo_tvtype.setText("暂不能出");
					break;
				case 13:
					orderinfo_tvtype.setText("暂不能废");
					break;
				case 14:
					orderinfo_tvtype.setText("暂不能退");
					break;
				case 15:
					orderinfo_tvtype.setText("航班延误");
					break;
				case 16:
					orderinfo_tvtype.setText("航班取消");
					break;
				}
			}
		});

		// Shows the status dialog; the chosen label is only read later, when inquiry runs.
		listDia.create().show();

	}

	/**
	 * 选择订单状态对话框
	 */
	private void guojiallorder() {
		// Sixteen international status labels, looked up in Static.orderstatu1 by inquiry.
		final String[] mList = { "全部订单", "平台审核", "出票审核", "等待支付", "支付成功", "出票完成", "支付失败", "审核退回", "暂不能出", "退款处理中",
				"退款完成", "取消订单", "暂不能废", "暂不能退", "申请退票", "申请废票" };
		AlertDialog.Builder listDia = new AlertDialog.Builder(this);
		listDia.setTitle("请选择订单状态");
		listDia.setItems(mList, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index to label, one case per mList entry.
				switch (which) {
				case 0:
					orderinfo_tvtype.setText("全部订单");
					break;
				case 1:
					orderinfo_tvtype.setText("平台审核");
					break;
				case 2:
					orderinfo_tvtype.setText("出票审核");
					break;
				case 3:
					orderinfo_tvtype.setText("等待支付");
					break;
				case 4:
					orderinfo_tvtype.setText("支付成功");
					break;
				case 5:
					orderinfo_tvtype.setText("出票完成");
					break;
				case 6:
					orderinfo_tvtype.setText("支付失败");
					break;
				case 7:
					orderinfo_tvtype.setText("审核退回");
					break;
				case 8:
					orderinfo_tvtype.setText("暂不能出");
					break;
				case 9:
					orderinfo_tvtype.setText("退款处理中");
					break;
				case 10:
					orderinfo_tvtype.setText("退款完成");
					break;
				case 11:
					orderinfo_tvtype.setText("取消订单");
					break;
				case 12:
					orderinfo_tvtype.setText("暂不能废");
					break;
				case 13:
					orderinfo_tvtype.setText("暂不能退");
					break;
				case 14:
					orderinfo_tvtype.setText("申请退票");
					break;
				case 15:
					orderinfo_tvtype.setText("申请废票");
					break;

				}
			}
		});

		// Shows the international status dialog.
		listDia.create().show();

	}

	// Routes DateActivity results by request code to the matching date label; only resultCode 0,
	// the numeric value of Activity.RESULT_CANCELED, is accepted.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if (resultCode == 0) {

				// Writes the year field declared below, not myyear, while month and day are shared
				// with the date listeners.
				year = data.getStringExtra("Year");
				month = data.getStringExtra("Month");
				day = data.getStringExtra("Day");
				orderinfo_tvlastdate.setText(year + "-" + month + "-" + day);

			}
			break;
		case 1:
			if (resultCode == 0) {

				year = data.getStringExtra("Year");
				month = data.getStringExtra("Month");
				day = data.getStringExtra("Day");
				orderinfo_tvnextdate.setText(year + "-" + month + "-" + day);

			}
			break;
		case 2:
			if (resultCode == 0) {

				year = data.getStringExtra("Year");
				month = data.getStringExtra("Month");
				day = data.getStringExtra("Day");
				flydate.setText(year + "-" + month + "-" + day);

			}
			break;
		case 3:
			if (resultCode == 0) {

				year = data.getStringExtra("Year");
				month = data.getStringExtra("Month");
				day = data.getStringExtra("Day");
				flynextdate.setText(year + "-" + month + "-" + day);

			}
			break;
		// Codes 5 and 6 fill qishi and jieshu, the two labels inquiry always sends.
		case 5:
			if (resultCode == 0) {

				year = data.getStringExtra("Year");
				month = data.getStringExtra("Month");
				day = data.getStringExtra("Day");
				qishi.setText(year + "-" + month + "-" + day);

			}
			break;
		case 6:
			if (resultCode == 0) {

				year = data.getStringExtra("Year");
				month = data.getStringExtra("Month");
				day = data.getStringExtra("Day");
				jieshu.setText(year + "-" + month + "-" + day);

			}
			break;

		}

	}

	// Holds the year returned by DateActivity, separate from myyear used by the date listeners.
	private String year;

	// Receives touches that no child view consumed; a press on empty space hides the soft
	// keyboard.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE));
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// getCurrentFocus() is null when no view has focus, and there is then no window token
			// to hide the keyboard from.
			if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		// Passes the event on so the default handling is unchanged.
		return super.onTouchEvent(event);
	}
}
