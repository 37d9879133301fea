/*
 * Shows the user's international passengers in a list, loaded from a web service in pages of 20
 * and cached through GuojiPersonDBHelper. Background threads call InterPersonService, parse the
 * JSON reply with Gson into GuojiPerson objects, and pass the results to the UI thread through
 * mHandler posts or handler messages. The first load stores its page and then shows what the
 * database returns. Long press deletes on the server and reloads from the database on success.
 * Scrolling to the end fetches further pages, a keyboard search appends matches, a tap opens the
 * edit screen, and after onRestart each onResume rebuilds the list from the database.
 */
package com.weldelia.app.international.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weldelia.app.R;
import com.weldelia.app.activity.GuojiAddChoosePassengerActivity;
import com.weldelia.app.activity.NavigateTabActivity;
import com.weldelia.app.entity.Person;
import com.weldelia.app.international.adapter.GuojiMyPersonAdapter;
import com.weldelia.app.international.db.GuojiPersonDBHelper;
import com.weldelia.app.international.entity.GuojiPerson;
import com.weldelia.app.international.serializable.order.GuojiPersonResponse;
import com.weldelia.app.international.serializable.order.GuojiPersonSave;
import com.weldelia.app.international.webservice.InterPersonService;
import com.weldelia.app.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * <p>
 * 功能：乘机人列表页
 * </p>
 * <p>
 * 详细描述：本页包含乘机人的查询、添加、修改和删除等功能
 * </p>
 * 
 */
@SuppressLint("HandlerLeak")
public class GuojiMyPersonActivity extends FragmentActivity implements
		View.OnClickListener   {

	// 定义数据更新类型
	private static final int REFRESH = 0;
	/**
	 * The handler shows a failure toast for UPFAIL and reloads the list from the database for
	 * UPSUCCESS, while REFRESH is accepted but does nothing.
	 */
	private static final int UPFAIL = 1;
	private static final int UPSUCCESS = 2;
	private LinearLayout addLayout;
	private View return_button;
	private Button carPersonBtn;
	private ListView listview;
	private EditText findM;
	private GuojiPersonDBHelper helper;
	public static final int CODE = 111;
	/**
	 * Backs the adapter, and row clicks and deletes index into it by position. It is reassigned on
	 * the loading thread by getCarPersonThread and on the UI thread by setDatas.
	 */
	private List<GuojiPerson> persons;
	private Handler mHandler;

	/**
	 * Sent with every service call. It is null when the chosen preference file has no entry.
	 */
	private String username;

	/**
	 * Set in onRestart and never cleared here, so once the activity has been restarted every later
	 * onResume rebuilds the list from the database.
	 */
	private boolean THREAD_LOCK;


	private GuojiMyPersonAdapter adpater;
	/**
	 * Number of the last page requested. Only loadmore increments it.
	 */
	private int curpage = 1;
	/**
	 * Holds the search results. It is cleared on the UI thread before each search thread fills it.
	 */
	private ArrayList<GuojiPerson> findPersons = new ArrayList<GuojiPerson>();
	private SharedPreferences sp;
	private SharedPreferences tempSp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created first because the loading thread started below writes to and reads from it.
		helper = GuojiPersonDBHelper.newInstance(this);
		setContentView(R.layout.passenger_activity);
		// Logged-in users take the name from "passwordFile" ("netName"), others from
		// "tempPasswordFile" ("name").
		if (ToastUtil.isloginuser()) {
			sp = getSharedPreferences("passwordFile",
					Activity.MODE_PRIVATE);
			username = sp.getString("netName", null);
		} else {
			tempSp = getSharedPreferences("tempPasswordFile",
					Activity.MODE_PRIVATE);
			username = tempSp.getString("name", null);
		}

		// 初始化组件
		init();
		// Made before the download starts, since its thread posts the list through it.
		mHandler = new Handler();
		Toast.makeText(getApplicationContext(), "请稍后,正加载列表...", Toast.LENGTH_LONG)
				.show();
		getCarPersonThread();
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				new AlertDialog.Builder(GuojiMyPersonActivity.this)
						.setTitle("删除乘机人将不可恢复")
						.setMessage("确认删除么？")
						.setNegativeButton("取消", null)
						.setPositiveButton("确认删除",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The vid is read from persons before the adapter removes
										// the row at this position (and its stored copy, by vid).
										// The server delete runs in the background and reports
										// UPSUCCESS or UPFAIL to handler.
										deletePersonItemThread(persons
												.get(position).getVid());
										adpater.removePerson(position);
										adpater.notifyDataSetChanged();
									}
								}).show();
				// Returning true consumes the long press, so the item click listener does not also
				// open the edit screen.
				return true;
			}
		});

		// 列表项单击事件，进入详细信息
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();

				// The GuojiPerson at the tapped position is handed to the edit screen as a
				// Serializable extra under "person".
				bundle.putSerializable("person", (Serializable) persons.get(position));

				if (persons.get(position).getVid() == null) {
					Log.i("person", "vid is null");

				}
				Intent update_intent = new Intent(GuojiMyPersonActivity.this,
						GuojiMadifyPersonActivity.class);
				update_intent.putExtras(bundle);
				// onActivityResult switches on the result code, not on this request code 20.
				startActivityForResult(update_intent, 20);
			}
		});

		// 滚动到列表底部时加载下一页
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {


			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// With 20 rows this holds once position 19 is the last one visible. Every scroll
				// state change while the last row shows calls loadmore again, and each call
				// requests one more page.
				if(view.getLastVisiblePosition() == view.getCount() -1){
					loadmore();
				}
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
			
		});

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Marks that the activity came back from being stopped, so onResume reloads from the
		// database.
		THREAD_LOCK = true;

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * Built in a field initializer on the main thread, so messages sent by the delete thread are
	 * handled on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				break;
			case UPFAIL:
				com.weldelia.app.util.ToastUtil.makeFailToast(GuojiMyPersonActivity.this,
						"删除失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case UPSUCCESS:
				setDatas();
				break;
			}
		}
	};


	@Override
	protected void onResume() {
		Log.d("test", "resume");
		// A REFRESH message is sent only once an adapter exists, and the handler ignores it.
		if (adpater != null) {
			Message msg = new Message();
			msg.what = REFRESH;
			handler.sendMessage(msg);
		}
		super.onResume();
		if (THREAD_LOCK) {
			setDatas();
		}

	}

	/**
	 * 功能：初始化组件
	 * 
	 */
	private void init() {
		// The layout R.id.l acts as the add button.
		addLayout = (LinearLayout) findViewById(R.id.l);
		addLayout.setOnClickListener(this);
		return_button = (View) findViewById(R.id.top_return);
		carPersonBtn = (Button) findViewById(R.id.carPersonBtn);
		carPersonBtn.setOnClickListener(this);
		return_button.setOnClickListener(this);
		findM = (EditText) findViewById(R.id.find_nameandnum);
		listview = (ListView) findViewById(R.id.passenger_listview);
		findM.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					findM.setHint("");
				}
			}
		});

		findM.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action starts a query. Returning false for other actions leaves
				// them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					findPersons.clear();
					String SearchFor = "";
					SearchFor += findM.getText().toString();
					// Copied to a final local so the thread below can read the text as it was when
					// search was pressed.
					final String query = SearchFor;
					new Thread() {
						@Override
						public void run() {

					// A search asks for page 1 with up to 100 entries and shows the matches in
					// place of the current rows.
					String result = InterPersonService.getInstance()
							.getPersonList(username, query, "100", "1");

					try {
						GuojiPersonResponse pr = new Gson().fromJson(
								result, GuojiPersonResponse.class);
						// Only ResultCode "00000" fills findPersons. Any exception from the parse,
						// such as a null reply, is logged and swallowed, which leaves the list
						// empty.
						if (pr.ResultCode.equals("00000")) {
							Log.i("Re", "11");
							Iterator<GuojiPersonResponse.ResponseBody.FrequentFlyer> iteator = pr
									.ResponseBody.List.iterator();
							while (iteator.hasNext()) {
								Log.i("Re", "12");
								GuojiPerson person = new GuojiPerson();
								GuojiPersonResponse.ResponseBody.FrequentFlyer type = iteator
										.next();
								person.setName(type.FrequentFlyerName);
								person.setNumber(type.CardNo);
								person.setCardType(type.PassType);
								person.setVid(type.FrequentFlyerID);
								person.setGuoji(type.Country);
								person.setQianfadi(type.IssuingCountry);
								person.setYouxiaoqi(type.Valid);
								person.setSex(type.Sex);
								person.setPersontype(type.KrisType);
								person.setBirthdate(type.Birthday);
								findPersons.add(person);
								Log.i("Re", persons.toString());
							}

						}
					} catch (Exception e) {
						e.getMessage();
						Log.i("Re", "13");
					}
					// Posted even when the request failed, in which case an empty list is
					// appended.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The adapter is still null if the first load has not finished, and
							// then the results are dropped.
							if (adpater != null) {
								adpater.appendData(findPersons);
							}
						}
					});
						}
					}.start();
					return true;
				}
				return false;
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return:
			// Return goes to the tab screen with fromWhere set to PERSONALCENTER and closes this
			// activity.
			Intent intent = new Intent(GuojiMyPersonActivity.this, NavigateTabActivity.class);
			 intent.putExtra("fromWhere", "PERSONALCENTER");
			 startActivity(intent);
			finish();
			break;
		case R.id.carPersonBtn:
			// 进国际乘机人
			Intent update_intent = new Intent(GuojiMyPersonActivity.this,
					GuojiChangePassengerActivity.class);
			startActivity(update_intent);
			break;
		case R.id.l:
			// 点击添加按钮，进入添加乘机人界面
			Intent add_intent = new Intent(GuojiMyPersonActivity.this,
					GuojiAddChoosePassengerActivity.class);
			// Request code 10. Results come back through onActivityResult.
			startActivityForResult(add_intent, 10);
			break;

		default:
			break;
		}

	}



	// 删除乘机人
	private void deletePersonItemThread(final String vid) {
		new Thread() {
			@Override
			public void run() {
				// 删除乘机人信息
				String Result = InterPersonService.getInstance().deletePerson(
						username, vid);
				try {
					GuojiPersonSave response = new Gson().fromJson(
							Result, GuojiPersonSave.class);
					Log.i("Delete", Result);
					// A reply with "00000" leads to UPSUCCESS and any other code to UPFAIL. An
					// exception sends no message, so no toast appears.
					if (response.ResultCode.equals("00000")) {
						Message message = new Message();
						message.what = UPSUCCESS;
						handler.sendMessage(message);
					} else {
						Message message = new Message();
						message.what = UPFAIL;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					System.out.println("exception");
					e.getMessage();
				}
			}
		}.start();
	}

	// 获取乘机人列表
	public void getCarPersonThread() {
		new Thread() {
			@Override
			public void run() {
				Log.d("my", "getts");
				// Replaced before the request, so any row click during the load reads this new
				// list rather than the one shown.
				persons = new ArrayList<GuojiPerson>();

				// First page: empty query, page size 20, page 1.
				String result = InterPersonService.getInstance()
						.getPersonList(username, "", "20", "1");

				try {
					GuojiPersonResponse pr = new Gson().fromJson(
							result, GuojiPersonResponse.class);
					if (pr.ResultCode.equals("00000")) {
						Log.i("Re", "11");
						Iterator<GuojiPersonResponse.ResponseBody.FrequentFlyer> iteator = pr
								.ResponseBody.List.iterator();
						while (iteator.hasNext()) {
							Log.i("Re", "12");
							GuojiPerson person = new GuojiPerson();
							GuojiPersonResponse.ResponseBody.FrequentFlyer type = iteator
									.next();
							person.setName(type.FrequentFlyerName);
							person.setNumber(type.CardNo);
							person.setCardType(type.PassType);
							person.setVid(type.FrequentFlyerID);
							person.setGuoji(type.Country);
							person.setQianfadi(type.IssuingCountry);
							person.setYouxiaoqi(type.Valid);
							person.setSex(type.Sex);
							person.setPersontype(type.KrisType);
							person.setBirthdate(type.Birthday);
							persons.add(person);
							Log.i("Re", persons.toString());
						}

					}
				} catch (Exception e) {
					e.getMessage();
					Log.i("Re", "13");
				}
				// Runs even when the request failed, with an empty list. The rows then come back
				// from the database, so stored passengers still show.
				helper.insertPersons(persons);
				persons = helper.getPersons();
				// The adapter is built on the loading thread, but runnableUi attaches it to the
				// ListView on the UI thread.
				adpater = new GuojiMyPersonAdapter(
						GuojiMyPersonActivity.this, persons);
				mHandler.post(runnableUi);
			}
		}.start();
	}

	/**
	 * Exceptions from attaching the adapter are printed and ignored.
	 */
	Runnable runnableUi = new Runnable() {
		@Override
		public void run() {
			try {
				listview.setAdapter(adpater);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Must run on the UI thread because it sets the adapter directly. It rebuilds both persons and
	 * the adapter from the stored rows, so it shows any change the database already holds.
	 */
	private void setDatas() {
		Log.d("mhyff", "setda");
		persons = helper.getPersons();
		adpater = new GuojiMyPersonAdapter(GuojiMyPersonActivity.this, persons);
		listview.setAdapter(adpater);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			Intent data) {
		// Switches on the result code. Code 1 only notifies the current adapter, and code 2 also
		// reattaches it through runnableUi. Any other code changes nothing.
		switch (resultCode) {
		case 1: {
			Person serializable = (Person) data
					.getExtras().getSerializable("person");
			adpater.notifyDataSetChanged();
			break;
		}
		// 更新数据
		case 2: {
			Person serializable = (Person) data
					.getExtras().getSerializable("person2");
			adpater.notifyDataSetChanged();
			mHandler.post(runnableUi);
			break;
		}
		}

	}

	void loadmore() {
		// curpage starts at 1, which getCarPersonThread fetches with page size 20. The first call
		// here asks for page 2 with the same size. The page is a list of its own: the persons field
		// stays the adapter's list, which the row clicks read by position.
		curpage++;
		final ArrayList<GuojiPerson> persons = new ArrayList<GuojiPerson>();
		new Thread() {
			@Override
			public void run() {

		// curpage is read inside the thread, so it holds whatever value it has when the request is
		// built.
		String result = InterPersonService.getInstance().getPersonList(username,
				"", "20", String.valueOf(curpage));

		try {
			GuojiPersonResponse pr = new Gson().fromJson(
					result, GuojiPersonResponse.class);
			if (pr.ResultCode.equals("00000")) {
				Log.i("Re", "11");
				Iterator<GuojiPersonResponse.ResponseBody.FrequentFlyer> iteator = pr
						.ResponseBody.List.iterator();
				while (iteator.hasNext()) {
					Log.i("Re", "12");
					GuojiPerson person = new GuojiPerson();
					GuojiPersonResponse.ResponseBody.FrequentFlyer type = iteator
							.next();
					person.setName(type.FrequentFlyerName);
					person.setNumber(type.CardNo);
					person.setCardType(type.PassType);
					person.setVid(type.FrequentFlyerID);
					person.setGuoji(type.Country);
					person.setQianfadi(type.IssuingCountry);
					person.setYouxiaoqi(type.Valid);
					person.setSex(type.Sex);
					person.setPersontype(type.KrisType);
					person.setBirthdate(type.Birthday);
					persons.add(person);
					Log.i("Re", persons.toString());
				}

			}
		} catch (Exception e) {
			e.getMessage();
			Log.i("Re", "13");
		}
		// The fetched page is stored through helper and then appended on the UI thread with
		// addData. An empty page after a failed request appends nothing.
		helper.insertPersons(persons);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				adpater.addData(persons);
			}
		});
			}
		}.start();
	}
}
