/*
 * Lets the user pick passengers for an order from contacts kept through PersonDBHelper, search
 * them, add new ones and download them from the passenger web service. init fills the list from
 * the database and chooses whether the download or the refresh icon shows, and onResume rebuilds
 * the list after the user returns from another screen. Downloads run on a worker thread that
 * writes the database, builds a new adapter, then posts runnableUi to mHandler so the list and
 * dialog change on the UI thread. Finishing returns the checked passengers in the "PList" extra
 * with result code 111.
 */
package com.weldelia.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.app.R;
import com.weldelia.app.adapter.ChoosePersonAdapter;
import com.weldelia.app.adapter.ChoosePersonAdapter.CallbackAdapters;
import com.weldelia.app.db.PersonDBHelper;
import com.weldelia.app.entity.Person;
import com.weldelia.app.international.util.NetUtil;
import com.weldelia.app.serializable.WeldeLiaPassagerResponse;
import com.weldelia.app.serializable.WeldeLiaPassagerResponse.Passager;
import com.weldelia.app.util.Static;
import com.weldelia.app.webservice.PassagerService;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChoosePassengersActivity extends FragmentActivity implements OnClickListener {

	// ===============================变量===============================

	public static final int CODE = 111;// 请求码
	private ListView listview;// 数据集
	private ArrayList<Person> persons;// 获取初始化数据
	private ChoosePersonAdapter adpater;// 对象适配器
	private EditText findM;// Edit查找输入框
	private Button carPersonBtn;// 点击完成关闭
	private PersonDBHelper helper;// 常用联系人帮助
	private LinearLayout addLayout;// 增加常用联系人
	private ImageView downloadImg;// 下载按钮
	private ProgressBar progressBar;// 进度圈
	private Dialog mDialog;// 进度Dialog
	private ImageView freshImg;// 刷新按钮
	private View return_button;
	/**
	 * Holds the stored persons shown by the adapter built in init or by the download thread, which
	 * reassigns it before posting runnableUi.
	 */
	private List<Person> oldpersons = new ArrayList<Person>();// 存放本地数据
	private Dialog dialog;
	private boolean isInterrupted = false;
	/**
	 * Set only in onRestart, so onResume skips the reload on first start and reloads only after
	 * the activity comes back from being stopped, such as from the add-passenger screen.
	 */
	private boolean THREAD_LOCK;
	private TextView num;
	ArrayList<Person> PList;
	private int number;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		helper = PersonDBHelper.newInstance(this);
		// 初始画布
		this.setContentView(R.layout.fragment_choose_passengers);
		// 初始化数据
		init();
		// Created after init; only getCarPersonThread and onActivityResult post to it, and both
		// run after onCreate, so it is set by then.
		mHandler = new Handler();
	}

	
	@Override
	protected void onRestart() {
		super.onRestart();
		THREAD_LOCK = true;
	}


	@Override
	protected void onStart() {
		super.onStart();
	}


	@Override
	protected void onResume() {
		super.onResume();
		if (THREAD_LOCK) {
			// Recounts the checked persons and builds a fresh adapter over the whole stored list,
			// replacing the one from init, so changes made on other screens show.
			number = helper.getcheckpersoncount();
			num.setText("(" + number + ")"); 
			persons = helper.getPersons();// 获取初始化数据
			// Each adapter's callback writes the checked count it reports into the counter label,
			// so three checked persons show "(3)".
			adpater = new ChoosePersonAdapter(this, persons, new CallbackAdapters() {
				@Override
				public void clickButton(int number) {
					num.setText("(" + number + ")"); 
				}
			});
			adpater.notifyDataSetChanged();
			listview.setAdapter(adpater);
			Log.e("ChoosePassengers接口的person", persons.toString());
		}
	}

	private void init() {
		addLayout = (LinearLayout) findViewById(R.id.addCarPersonLay);// 增加常用联系人
		addLayout.setOnClickListener(this);
		return_button = (View) findViewById(R.id.top_return);
		carPersonBtn = (Button) findViewById(R.id.top_home);// 完成关闭
		num = (TextView) findViewById(R.id.num);// 完成关闭
		num.setOnClickListener(this);
		num.setText("(" + (helper.getcheckpersoncount() ) + ")"); 
		Log.e("size",helper.getcheckpersoncount() +""); 
		carPersonBtn.setTextColor(Color.RED);
		carPersonBtn.setOnClickListener(this);
		return_button.setOnClickListener(this);
		findM = (EditText) findViewById(R.id.find_nameandnum);// 查找关键字
		listview = (ListView) this.findViewById(R.id.choose_lv);// 绑定

		findM.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				findM.setHint("");
			}
		});
		// Each edit re-queries the database: onTextChanged fetches matches for the whole current
		// text and afterTextChanged hands them to the adapter. When the store was empty at start
		// no adapter exists yet, so typing changes nothing until one is built.
		findM.addTextChangedListener(new TextWatcher() {
			private ArrayList<Person> findPersons = new ArrayList<Person>();

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String string = "";
				string += findM.getText().toString();
				findPersons = helper.getFindPersons(string);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (adpater != null) {
					adpater.appendData(findPersons);
				}
			}
		});

		downloadImg = (ImageView) this.findViewById(R.id.downloadImg);
		freshImg = (ImageView) this.findViewById(R.id.freshImg);
		downloadImg.setOnClickListener(this);
		freshImg.setOnClickListener(this);
		oldpersons = helper.getPersons();
		// An empty store shows only the download icon and sets no adapter; otherwise the refresh
		// icon shows and the stored persons are listed.
		if (oldpersons.size() == 0) {
			downloadImg.setVisibility(View.VISIBLE);
			freshImg.setVisibility(View.GONE);
		} else {
			downloadImg.setVisibility(View.GONE);
			freshImg.setVisibility(View.VISIBLE);

			Log.e("数据库的person", oldpersons.toString());
			adpater = new ChoosePersonAdapter(this, oldpersons, new CallbackAdapters() {
				@Override
				public void clickButton(int number) {
					num.setText("(" + number + ")"); 
				}
			});
			listview.setAdapter(adpater);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return:// 返回返回
			finish();
			break;

		case R.id.top_home:// 点击返回
		// Tapping the counter finishes the screen the same way as the done button.
		case R.id.num:
			PList = helper.getIScheckPersons();
			// The limit is inclusive: 8 checked persons pass, while 9 or more show the message and
			// the screen stays open.
			if (PList.size()>8) {
				Toast.makeText(this, "每个订单最多支持8位乘客", Toast.LENGTH_LONG).show();
			}else{
			Intent intent = new Intent(this, OrderDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("PList", PList);
			intent.putExtras(bundle);
			// The caller reads the chosen list from the "PList" extra of this result.
			setResult(111, intent);
			finish();
			}
			break;

		case R.id.addCarPersonLay:// 跳转增加常用联系人页面
			PList = helper.getIScheckPersons();
			if (PList.size()>8) {
				Toast.makeText(this, "每个订单最多支持8位乘客", Toast.LENGTH_LONG).show();
			}else{
				Intent add_intent = new Intent(ChoosePassengersActivity.this, AddChoosePassengerActivity.class);
				// Request code 0; the reply is handled by its result code in onActivityResult.
				startActivityForResult(add_intent, 0);
			}
			break;

		case R.id.downloadImg:
			// Both icons start the same download, and its dialog stays up until runnableUi cancels
			// it.
			if (NetUtil.isNetConnected(this)) {
				// 点击一次，ImageView再显示ProgressBar自转
				getCarPersonThread();
			} else {
				Toast.makeText(this, "网络异常,请检查网络设置", 0).show();
			}

			break;
		case R.id.freshImg:
			if (NetUtil.isNetConnected(this)) {
				// 点击一次，ImageView再显示ProgressBar自转
				getCarPersonThread();
			} else {
				Toast.makeText(this, "网络异常,请检查网络设置", 0).show();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * @Desccription 刷新列表并关闭进度Dialog
	 */
	private Runnable runnableUi = new Runnable() {

		@Override
		public void run() {
			// Runs on the UI thread through mHandler after the worker has replaced adpater, so the
			// list view is only touched here.
			try {
				listview.setAdapter(adpater);

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mDialog != null) {
				mDialog.cancel();
			}
			// After any download attempt, even one that failed to parse, the refresh icon replaces
			// the download icon.
			downloadImg.setVisibility(View.GONE);
			freshImg.setVisibility(View.VISIBLE);
		}
	};
	private Handler mHandler;

	public void getCarPersonThread() {
		View layoutt = (View) getLayoutInflater().inflate(R.layout.servicedialog, null);// 动态加载布局
		mDialog = new Dialog(this, R.style.smsDialog);
		mDialog.setContentView(layoutt);
		mDialog.show();
		isInterrupted = false;

		progressBar = (ProgressBar) layoutt.findViewById(R.id.progressBar1);// 圆形进行条
		// Tapping the spinner flags the download as interrupted and dismisses the dialog before
		// the result arrives.
		progressBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isInterrupted = true;
				mDialog.dismiss();

			}
		});
		new Thread() {
			public void run() {

				// The worker fills a fresh list from the reply, which GetPassagerList returns as
				// XML text for two empty arguments.
				persons = new ArrayList<Person>();

				String Result = PassagerService.getInstance().GetPassagerList("", "");// 调用下载接口

				// Aliases map the reply's element names onto these classes; NoTypePermission.NONE
				// denies every type before the listed ones are allowed.
				XStream xstream1 = new XStream();
				xstream1.alias("WeldeLiaPassagerResponse", WeldeLiaPassagerResponse.class);
				xstream1.alias("Passager", Passager.class);
				xstream1.addPermission(NoTypePermission.NONE);
				xstream1.addPermission(NullPermission.NULL);
				xstream1.addPermission(PrimitiveTypePermission.PRIMITIVES);
				// Every type not allowed below is rejected. Only null, primitives, String,
				// ArrayList, LinkedList and classes under com.weldelia.app.serializable may be read
				// from the response, so a reply naming any other class throws.
				xstream1.allowTypes(new Class[] { String.class, ArrayList.class, java.util.LinkedList.class });
				xstream1.allowTypesByWildcard(new String[] { "com.weldelia.app.serializable.**" });
				try {
					// 接口有误处理
					WeldeLiaPassagerResponse passager = (WeldeLiaPassagerResponse) xstream1.fromXML(Result);
					// Only status "0" replaces the local store with the downloaded list. Any other
					// status, or a reply that fails to parse, keeps the stored passengers.
					if (passager.Response.Status.equals("0")) {
						// Each Passager becomes a Person, copying Name, Card as the number,
						// CardType and VID.
						Iterator<Passager> iteator = passager.Response.Passagers.iterator();
						while (iteator.hasNext()) {
							Person person = new Person();
							Passager type = iteator.next();
							person.setName(type.Name);
							person.setNumber(type.Card);
							person.setCardType(type.CardType);
							person.setVid(type.VID);
							persons.add(person);
						}
						// The whole downloaded list goes to helper.download, and its return value
						// is kept in Static.personlist.
						Static.personlist = helper.download(persons);
					}
				} catch (Exception e) {
					e.getMessage();
				}
				// The list is reloaded from the database whatever the outcome, so a failed
				// download shows the persons stored before. The adapter is built here, but it is
				// attached only in runnableUi.
				oldpersons = helper.getPersons();
				adpater = new ChoosePersonAdapter(ChoosePassengersActivity.this, oldpersons, new CallbackAdapters() {
					@Override
					public void clickButton(int number) {
						num.setText("(" + number + ")"); 
					}
				});
				mHandler.post(runnableUi);
			}
		}.start();
	}

	/**
	 * @Desccription 获取对应常用联系人数据
	 */

	private void setDatas() {
		// Reloads persons, starts a download and notifies the current adapter straight away,
		// before the worker replaces it.
		persons = helper.getPersons();
		this.getCarPersonThread();
		adpater.notifyDataSetChanged();
		Log.e("ChoosePassengers接口的person", persons.toString());
	}

	// ============DialogADD处理=============
	private void setDatass() {
		// Builds a new adapter over a fresh database read and attaches it at once, so it must be
		// called on the UI thread.
		persons = helper.getPersons();// 获取初始化数据
		adpater = new ChoosePersonAdapter(this, persons, new CallbackAdapters() {
			@Override
			public void clickButton(int number) {
				num.setText("(" + number + ")"); 
			}
		});
		listview.setAdapter(adpater);
		adpater.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("jinru", "jirnu");
		/* 处理结果 */
		switch (resultCode) {
		case 112:
			Log.e("jinru2", "jirnu2");
			Person person = (Person) data.getExtras().getSerializable("person");
			Log.e("跳转之后的person", person.toString());
			 helper.insertPerson(person);// 写入数据库
			if (adpater != null) {
				adpater.notifyDataSetChanged();// 通知适配器联系人数据集发生变化
			}
			mHandler.post(runnableUi);
			break;
		// Code 2 carries an edited person in "person2", which is passed to the adapter's replace.
		case 2:
			Person person2 = (Person) data.getExtras().getSerializable("person2");
			adpater.replace(person2);
			break;
		}
	}
}
