/*
 * Searches the user's orders through a web service and lists them. The user picks a half-year, an
 * order status and a criterion type, types a value, and taps search. inquiry() then copies these
 * into fields, shows a cancellable progress dialog and starts a worker thread. That thread calls
 * OrderService, parses the XML reply with XStream, sorts orders newest first, stores the response
 * in Static.order and builds row maps. The worker reports back only through handler codes 1 (no
 * data or unparsable reply), 2 (rows ready) and 3 (request failed or timed out), and each of these
 * cases closes the dialog. Dates come from chooseYear() or from DateActivity via onActivityResult,
 * and tapping a row opens SuccessActivity with that row's position.
 */
package com.weldelia.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.app.R;
import com.weldelia.app.db.MyDBHelper;
import com.weldelia.app.entity.ListViewRun;
import com.weldelia.app.serializable.WeldeLiaOrderResponse;
import com.weldelia.app.serializable.WeldeLiaOrderResponse.Orders;
import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.util.Static;
import com.weldelia.app.webservice.OrderService;
import com.thoughtworks.xstream.XStream;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lint checks for a locale-less SimpleDateFormat and for a non-static Handler inner class are
 * silenced for this activity.
 */
@SuppressLint({"SimpleDateFormat", "HandlerLeak" })
public class OrderSelectActivity extends Activity implements OnClickListener {
	public static final String TAG = OrderSelectActivity.class.getSimpleName();
	private Button order_return;
	// Order list; its item ids are row positions, which line up with the index of the same order
	// in Static.order's sorted response list.
	private com.weldelia.app.entity.ListViewRun order_alllv;
	private ScrollView order_scrollView;
	private Button orderinfo_btnyear, orderinfo_btntype, orderinfo_btnpnr,
			orderinfo_btnlastdate, orderinfo_btnnextdate, orderinfo_btncx;
	private TextView order_title, orderinfo_tvyear, orderinfo_tvtype,
			orderinfo_tvpnr, orderinfo_tvlastdate, orderinfo_tvnextdate;
	private EditText orderinfo_etcondition;
	// Set when the user taps the progress bar; the worker checks it before posting its failure and
	// main result messages.
	private boolean isInterrupted;
	// Result holds the raw reply string written by the worker thread; year, month and day hold the
	// last date returned by DateActivity.
	private String Result, month, day, year;
	// Search criteria sent to OrderService; inquiry() rewrites all of them except ordertype, which
	// stays 1, before each request.
	private String pnr = "", orderno = "", psgname = "", flightno = "",
			orderstatus = "", startdate = "", enddate = "", ordertype = "1",
			ticketno = "";
	// str is today and first is the first of the current month, both as yyyy-MM-dd; chooseYear()
	// restores this pair for its first entry.
	private String str, first;
	private Dialog mDialog;
	private ProgressBar progressBar;
	// Row maps built on the worker thread and bound to the list by handler message 2; the keys
	// match that SimpleAdapter's from-array.
	private List<Map<String, String>> list;
	// Shared pattern: formatting with it and cutting to 10 characters yields yyyy-MM-dd, and order
	// dates from the reply are parsed with the full pattern.
	private SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	// Passed to DateActivity as the id extra.
	private int yID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed when the screen opens, even though the condition field is
		// an EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_order_select);
		((WeldeLiaApplication) getApplication()).addActivity(this);
		// 初始化控件
		findViewById();
		// 设置标题显示名称
		order_title.setText("订单查询");
		// 加载监听事件
		setOnClickListener();

		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		// Of the yyyy-MM-dd HH:mm:ss text, only the first 10 characters, the date part, are kept.
		str = dd.format(curDate).substring(0, 10);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, 0);
		// Moving to day 1 of the current month gives the default start of the search range.
		c.set(Calendar.DAY_OF_MONTH, 1);// 设置为1号,从1号开始

		first = dd.format(c.getTime()).substring(0, 10);

		// 设置时间
		orderinfo_tvlastdate.setText(first);
		// The default range runs from the first of this month to today until the user changes it.
		orderinfo_tvnextdate.setText(str);

		// Starts with an empty adapter so the list shows nothing before the first search.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_singlechoice);
		order_alllv.setAdapter(adapter);
		order_alllv.setParentScrollView(order_scrollView);
		order_alllv.setMaxHeight(100000);

		order_alllv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long columnId) {
				// 得到选择的列
				int id = (int) adapter.getItemIdAtPosition(position);
				// Under SimpleAdapter the item id equals the position, so id is also the index
				// into the sorted order list in Static.order.
				Intent intent = new Intent(OrderSelectActivity.this,
						SuccessActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化
	 */
	private void findViewById() {
		order_title = (TextView) findViewById(R.id.top_title);
		order_alllv = (ListViewRun) findViewById(R.id.order_alllv);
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
		orderinfo_tvpnr = (TextView) findViewById(R.id.orderinfo_tvpnr);
		orderinfo_tvlastdate = (TextView) findViewById(R.id.orderinfo_tvlastdate);
		orderinfo_tvnextdate = (TextView) findViewById(R.id.orderinfo_tvnextdate);
		orderinfo_etcondition = (EditText) findViewById(R.id.orderinfo_etcondition);
	}

	/**
	 * 加载监听事件
	 */
	private void setOnClickListener() {
		order_return.setOnClickListener(this);
		orderinfo_btnyear.setOnClickListener(this);
		orderinfo_btntype.setOnClickListener(this);
		orderinfo_btnpnr.setOnClickListener(this);
		orderinfo_btnlastdate.setOnClickListener(this);
		orderinfo_btnnextdate.setOnClickListener(this);
		orderinfo_btncx.setOnClickListener(this);
	}

	/*
	 * 点击事件
	 */
	public void onClick(View v) {
		// Buttons are matched by identity against the fields set in findViewById(); a view not
		// listed here is ignored.
		if (v == orderinfo_btnyear) {// 所在年
			chooseYear();
		} else if (v == orderinfo_btnpnr) {// 选择条件
			condition();
		} else if (v == orderinfo_btnlastdate) {// 开始日期
			yID = 1;
			// Request code 0 routes the picked date to the start field in onActivityResult.
			Intent intent = new Intent(this, DateActivity.class);
			intent.putExtra("id", yID);
			startActivityForResult(intent, 0);
		} else if (v == orderinfo_btnnextdate) {// 结束日期
			yID = 1;
			Intent intent = new Intent(this, DateActivity.class);
			intent.putExtra("id", yID);
			// Request code 1 routes the picked date to the end field.
			startActivityForResult(intent, 1);
		} else if (v == orderinfo_btntype) {// 订单类型
			allorder();
		} else if (v == order_return) {// 返回
			Intent intent = new Intent(this, NavigateTabActivity.class);
			startActivity(intent);
		} else if (v == orderinfo_btncx) {// 查询
			inquiry();
		}
	}

	/*
	 * 查询
	 */
	private void inquiry() {
		String condition = orderinfo_etcondition.getText().toString();
		String conditionType = orderinfo_tvpnr.getText().toString();// 查询条件类型
		// The first status label means no status filter and is sent as an empty string; any other
		// label is turned into its code through Static.orderstatus.
		if (orderinfo_tvtype.getText().toString().equals("全部订单")) {// 订单状态
			orderstatus = "";
		} else {
			orderstatus = Static.orderstatus.get(orderinfo_tvtype.getText().toString());
		}
		startdate = orderinfo_tvlastdate.getText().toString();// 开始时间
		enddate = orderinfo_tvnextdate.getText().toString();// 结束时间

		// 清除上次查询的条件
		pnr = "";
		psgname = "";
		orderno = "";
		flightno = "";
		ticketno = "";

		// An empty condition leaves all five criteria blank, so only the status and the date range
		// narrow the search.
		if (condition.equalsIgnoreCase("")) {

		} else {
			// Only one criterion is filled, chosen by the label set in condition(); both PNR
			// spellings map to pnr, and a label not listed leaves all five blank.
			if (conditionType.equals("PNR编码") || conditionType.equals("PNR编号")) {// PNR编码
				pnr = condition;
			} else if (conditionType.equals("乘客姓名")) {// 乘客姓名
				psgname = condition;
			} else if (conditionType.equals("订单编号")) {// 订单编号
				orderno = condition;
			} else if (conditionType.equals("航班号")) {// 航班编号
				flightno = condition;
			} else if (conditionType.equals("票号")) {// 票号
				ticketno = condition;
			}
		}

		// A new progress dialog is made for each search and is dismissed by the handler or by
		// tapping the progress bar.
		View layout = getLayoutInflater().inflate(R.layout.servicedialog, null);
		mDialog = new Dialog(this, R.style.smsDialog);
		mDialog.setContentView(layout);
		mDialog.show();
		isInterrupted = false;
		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);
		progressBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request thread is not stopped; this flag only keeps it from posting its
				// later messages.
				isInterrupted = true;
				mDialog.dismiss();
			}
		});

		new Thread() {
			public void run() {
				// 耗时的操作,查询订单
				try {
					// Blocking network call, kept off the main thread; it reads the criteria
					// fields set just above on the main thread.
					Result = OrderService.getInstance().GetOrderDetail(pnr,
							orderno, psgname, flightno, orderstatus, startdate,
							enddate, ordertype, ticketno);
				} catch (Exception e) {
					// 请求失败时提示网络错误
					if (!isInterrupted) handler.sendEmptyMessage(3);
					return;
				}
				if (!isInterrupted) {
					// A literal timeOut reply is reported like a network failure, as message 3.
					if (Result.equals("timeOut")) {
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
					} else {
						// Any reply containing ErrorCode is reported as message 1, the no-data
						// toast, without parsing.
						if (Result.contains("ErrorCode")) {// 解析数据失败或者服务器网络故障
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							XStream xstream=new XStream();
							// Only WeldeLiaOrderResponse and class names starting with it, such as
							// its nested Orders, FlightInfo and Passenger types, may be created
							// from the reply.
							XStream.setupDefaultSecurity(xstream);
							xstream.allowTypesByWildcard(new String[] { WeldeLiaOrderResponse.class.getName() + "*" });
							// Aliases map the reply's element names onto the response class and
							// its nested classes.
							xstream.alias("WeldeLiaOrderResponse", WeldeLiaOrderResponse.class);
							xstream.alias("Orders",Orders.class);
							xstream.alias("FlightInfo",WeldeLiaOrderResponse.Orders.FlightInfo.class);
							xstream.alias("Passenger",WeldeLiaOrderResponse.Orders.Passenger.class);
							WeldeLiaOrderResponse order;
							try {
								order=(WeldeLiaOrderResponse) xstream.fromXML(Result);
							} catch (Exception e) {
								// A reply that does not parse into the response class is treated
								// like an error reply.
								handler.sendEmptyMessage(1);
								return;
							}
							// 数据排序,按下单时间倒序
							Collections.sort(order.getResponse(),
									new Comparator<Orders>() {
										// Negating compareTo sorts newest first: if o1 is later
										// than o2, compareTo is positive, the result is negative,
										// and o1 comes before o2.
										public int compare(Orders o1, Orders o2) {
											int x = 0;
											try {
												x = -(dd.parse(o1.getOrderDate()))
														.compareTo(dd.parse(o2.getOrderDate()));
											} catch (ParseException e) {
												// 日期无法解析时视为相等
											}
											// When either date fails to parse, 0 is returned and
											// the pair keeps its relative place, since
											// Collections.sort is stable.
											return x;
										}
									});

							// Stored already sorted, which is the same order in which the rows are
							// built below.
							Static.order = order;

							// One row per order in sorted order, so a row's position equals its
							// response index.
							Iterator<Orders> iteator = order.getResponse().iterator();
							list = new ArrayList<Map<String, String>>();
							while (iteator.hasNext()) {
								Orders type = (Orders) iteator.next();

								// 取得数据

								String orderno = type.OrderNo;// 订单编号

								String orderstatu = type.OrderStatus;// 订单状态编号
								// Static.orderstatu maps the status code from the reply back to a
								// display label, the reverse direction of Static.orderstatus in
								// the search.
								String orderstatus = Static.orderstatu.get(orderstatu);// 订单状态

								MyDBHelper db = new MyDBHelper();
								// Dcity and Acity from the reply are passed through getCityName
								// with this activity as context, and the returned text is what the
								// row shows.
								String dcity = db.getCityName(OrderSelectActivity.this, type.FlightInfo.Dcity);// 出发城市

								String acity = db.getCityName(OrderSelectActivity.this, type.FlightInfo.Acity);// 降落城市
								String flightno = type.FlightInfo.FlightNo;// 航班编号
								Map<String, String> item = new HashMap<String, String>();
								item.put("orderno", orderno);
								item.put("dcity", dcity);
								item.put("acity", acity);
								item.put("orderstatus", orderstatus);
								item.put("flightno", flightno);
								list.add(item);

							}
							// Rows are ready in list; message 2 binds them on the main thread.
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}

					}
				}
			}
		}.start();
	}

	/**
	 * 所在年份
	 */
	@SuppressWarnings("deprecation")
	private void chooseYear() {
		// Entries run newest first; index 0 stands for the current period and the rest for fixed
		// half-years.
		final String[] mList = { "2014年上半年", "2013年下半年", "2013年上半年", "2012年下半年",
				"2012年上半年", "2011年下半年", "2011年上半年", "2010年下半年", "2010年上半年",
				"2009年下半年", "2009年上半年", "2008年下半年", "2008年上半年" };

		AlertDialog.Builder listDia = new AlertDialog.Builder(this);
		listDia.setTitle("请选择查询年份");
		listDia.setItems(mList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 restores the default range from onCreate; every other index sets its
				// half-year from its first to its last day, plus the label in the year field.
				switch (which) {
				case 0:
					orderinfo_tvyear.setText("2014年上半年");
					orderinfo_tvlastdate.setText(first);
					orderinfo_tvnextdate.setText(str);
					break;
				case 1:
					orderinfo_tvyear.setText("2013年下半年");
					orderinfo_tvlastdate.setText("2013-07-01");
					orderinfo_tvnextdate.setText("2013-12-31");
					break;
				case 2:
					orderinfo_tvyear.setText("2013年上半年");
					orderinfo_tvlastdate.setText("2013-01-01");
					orderinfo_tvnextdate.setText("2013-06-30");
					break;
				case 3:
					orderinfo_tvyear.setText("2012年下半年");
					orderinfo_tvlastdate.setText("2012-07-01");
					orderinfo_tvnextdate.setText("2012-12-31");
					break;
				case 4:
					orderinfo_tvyear.setText("2012年上半年");
					orderinfo_tvlastdate.setText("2012-01-01");
					orderinfo_tvnextdate.setText("2012-06-30");
					break;
				case 5:
					orderinfo_tvyear.setText("2011年下半年");
					orderinfo_tvlastdate.setText("2011-07-01");
					orderinfo_tvnextdate.setText("2011-12-31");
					break;
				case 6:
					orderinfo_tvyear.setText("2011年上半年");
					orderinfo_tvlastdate.setText("2011-01-01");
					orderinfo_tvnextdate.setText("2011-06-30");
					break;
				case 7:
					orderinfo_tvyear.setText("2010年下半年");
					orderinfo_tvlastdate.setText("2010-07-01");
					orderinfo_tvnextdate.setText("2010-12-31");
					break;
				case 8:
					orderinfo_tvyear.setText("2010年上半年");
					orderinfo_tvlastdate.setText("2010-01-01");
					orderinfo_tvnextdate.setText("2010-06-30");
					break;
				case 9:
					orderinfo_tvyear.setText("2009年下半年");
					orderinfo_tvlastdate.setText("2009-07-01");
					orderinfo_tvnextdate.setText("2009-12-31");
					break;
				case 10:
					orderinfo_tvyear.setText("2009年上半年");
					orderinfo_tvlastdate.setText("2009-01-01");
					orderinfo_tvnextdate.setText("2009-06-30");
					break;
				case 11:
					orderinfo_tvyear.setText("2008年下半年");
					orderinfo_tvlastdate.setText("2008-07-01");
					orderinfo_tvnextdate.setText("2008-12-31");
					break;
				case 12:
					orderinfo_tvyear.setText("2008年上半年");
					orderinfo_tvlastdate.setText("2008-01-01");
					orderinfo_tvnextdate.setText("2008-06-30");
					break;
				}
			}
		});
		listDia.create().show();
	}

	/**
	 * 所有订单类型
	 */
	@SuppressWarnings("deprecation")
	private void allorder() {
		// Index i of this array is the label the switch writes for case i; the first means all
		// statuses.
		final String[] mList = { "全部订单", "订位失败", "等待审核", "等待订位", "等待确认", "等待支付",
				"支付成功", "出票完成", "申请废票", "申请退票", "退款成功", "取消订单", "暂不能出", "暂不能废",
				"暂不能退", "航班延误", "航班取消" };

		AlertDialog.Builder listDia = new AlertDialog.Builder(this);
		listDia.setTitle("请选择订单状态");
		listDia.setItems(mList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only the label is stored here; inquiry() converts it to a status code when the
				// search runs.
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
		listDia.create().show();
	}

	/*
	 * 查询条件
	 */
	@SuppressWarnings("deprecation")
	private void condition() {
		// These labels are matched verbatim in inquiry(), so editing one here needs the same
		// change there.
		final String[] mList = { "PNR编号", "乘客姓名", "订单编号", "航班号", "票号" };

		AlertDialog.Builder listDia = new AlertDialog.Builder(this);
		listDia.setTitle("请选择查询条件");
		listDia.setItems(mList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					orderinfo_tvpnr.setText("PNR编号");
					break;
				case 1:
					orderinfo_tvpnr.setText("乘客姓名");
					break;
				case 2:
					orderinfo_tvpnr.setText("订单编号");
					break;
				case 3:
					orderinfo_tvpnr.setText("航班号");
					break;
				case 4:
					orderinfo_tvpnr.setText("票号");
					break;
				}
			}
		});
		listDia.create().show();
	}

	/**
	 * 开始日期结束日期
	 * 
	 * @param data
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code tells which field the picked date goes to: 0 for start, 1 for end.
		switch (requestCode) {
		case 0:
			// Only result code 0 with an intent is taken; anything else leaves the field as it
			// was.
			if (resultCode == 0 && data != null) {
				year = data.getStringExtra("Year");
				month = data.getStringExtra("Month");
				day = data.getStringExtra("Day");
				// The date text is the three extras joined with hyphens as received; inquiry()
				// later sends it unchanged as startdate.
				orderinfo_tvlastdate.setText(year + "-" + month + "-" + day);
			}
			break;
		case 1:
			if (resultCode == 0 && data != null) {
				year = data.getStringExtra("Year");
				month = data.getStringExtra("Month");
				day = data.getStringExtra("Day");
				orderinfo_tvnextdate.setText(year + "-" + month + "-" + day);
			}
			break;
		}
	}

	/**
	 * 单击空白处键盘消失
	 */
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager manager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
		// Only touches that no child view consumed reach this method; on press-down the keyboard
		// is hidden from whichever view holds focus.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		// The event is passed on so that default touch handling is kept.
		return super.onTouchEvent(event);
	}

	/** 用于处理UI的显示 */
	@SuppressWarnings("deprecation")
	private Handler handler = new Handler() {

		// Runs on the main thread because the handler is created while the activity is
		// constructed; codes 1, 2 and 3 come from the worker in inquiry().
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// list is null until a search reaches the row-building step, so the clear is
				// guarded.
				if (list != null) {// 数据清空
					list.clear();
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							OrderSelectActivity.this,
							android.R.layout.simple_list_item_1);
					order_alllv.setAdapter(adapter);
				}

				Toast.makeText(getApplicationContext(), "当前状态无数据！",
						Toast.LENGTH_SHORT).show();
				mDialog.dismiss();
				break;
			case 2:
				// Keys and view ids pair by position: orderno goes to order_orderno, dcity to
				// order_dcity, and so on.
				order_alllv.setAdapter(new SimpleAdapter(
						OrderSelectActivity.this, list,
						R.layout.order_infomation, new String[] { "orderno",
								"dcity", "acity", "orderstatus", "flightno" },
								new int[] { R.id.order_orderno, R.id.order_dcity,
								R.id.order_acity, R.id.order_orderstatus,
								R.id.order_flightno }));
				mDialog.dismiss();
				break;
			case 3:
				// Shown both for a thrown request error and for the timeOut reply.
				Toast.makeText(getApplicationContext(), "由于网络原因,系统请求超时,请重新请求!",
						Toast.LENGTH_SHORT).show();
				mDialog.dismiss();

				break;
			case 4:

				list.clear();
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						OrderSelectActivity.this,
						android.R.layout.simple_list_item_1);

				order_alllv.setAdapter(adapter);
				Toast.makeText(getApplicationContext(), "当前无数据！",
						Toast.LENGTH_SHORT).show();
				mDialog.dismiss();
				break;
			}
		}
	};
}
