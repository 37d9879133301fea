/*
 * Lists stored passengers from the local PersonDBHelper database in a ListView and keeps the list
 * in step with a remote passenger service. Tapping a row opens an edit screen, and a long press
 * deletes the passenger. The search field queries the database, and the download or refresh icon
 * fetches the server list on a worker thread. Worker threads never touch views: the delete thread
 * reports through handler, and the fetch thread posts its result through mHandler, where the
 * adapter is replaced and runnableUi refreshes the list and icons. Screens started from here
 * report back through onActivityResult by result code.
 */
package com.weldelia.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.weldelia.app.R;
import com.weldelia.app.adapter.PersonalCenterPassengerAdapter;
import com.weldelia.app.db.PersonDBHelper;
import com.weldelia.app.entity.Person;
import com.weldelia.app.international.util.NetUtil;
import com.weldelia.app.serializable.WeldeLiaGlobalResponse;
import com.weldelia.app.serializable.WeldeLiaPassagerResponse;
import com.weldelia.app.util.Static;
import com.weldelia.app.util.ToastUtil;
import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.webservice.PassagerService;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

@SuppressLint("HandlerLeak")
public class PassengerActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Message codes understood by handler; the delete thread sends UPFAIL or UPSUCCESS.
	 */
	private static final int UPFAIL = 1;
	private static final int UPSUCCESS = 2;
	private static final int DOWNSUCCESS = 3;
	private View return_button;
	private LinearLayout addLayout;
	private ListView listview;

	/**
	 * Runs after the server confirms a delete. It reloads persons from the database and starts a
	 * new server download, which opens its own progress dialog and later replaces the adapter; the
	 * notify here only redraws the adapter with the rows it already holds.
	 */
	private void setDatas() {
		persons = helper.getPersons();
		getCarPersonThread();
		adpater.notifyDataSetChanged();
	}

	/**
	 * Used when either shared-preferences file exists: reads the database rows and attaches a new
	 * adapter over them, so stored passengers show without a network call.
	 */
	private void setDatass() {
		persons = helper.getPersons();
		Log.e("数据库的person", oldpersons.toString());

		adpater = new PersonalCenterPassengerAdapter(PassengerActivity.this,
				persons);
		listview.setAdapter(adpater);
	}

	private Button carPersonBtn;// 管理
	private EditText findM;
	private PersonalCenterPassengerAdapter adpater;// adapter对象
	private Dialog dialog;
	private Dialog mDialog;
	private PersonDBHelper helper;
	private List<Person> persons;// persons集合代表数据库中存储的person信息

	/**
	 * Database snapshot taken at the end of init; the shown code only writes it to the log.
	 */
	private List<Person> oldpersons = new ArrayList<Person>();
	/**
	 * Created in onCreate on the main thread, so runnables posted to it run on the UI thread; the
	 * fetch thread depends on this to update the list.
	 */
	private Handler mHandler;
	private ProgressBar progressBar;
	private ImageView downloadImg, freshImg;
	/**
	 * Set in onRestart and not cleared afterwards, so every onResume after the first restart
	 * rebuilds the list from the database.
	 */
	private boolean THREAD_LOCK;
	/**
	 * The presence of either file decides, in onCreate, whether the list gets an adapter right
	 * away.
	 */
	private File file = new File(
			WeldeLiaApplication.dataDir + "/shared_prefs/passwordFile.xml");
	private File file2 = new File(
			WeldeLiaApplication.dataDir + "/shared_prefs/tempPasswordFile.xml");

	private boolean isInterrupted = false;
	private int curpage = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The helper must exist before init, which reads oldpersons through it.
		helper = PersonDBHelper.newInstance(this);
		setContentView(R.layout.passenger_activity);
		// init must run before the branch below, because setDatass uses listview and oldpersons.
		init();
		mHandler = new Handler();
		// Without either file, an adapter is built over the database rows but not attached here.
		// The list then gets an adapter from onResume after a restart, from a download, or from a
		// returned result.
		if (file.exists() || file2.exists()) {

			setDatass();
		} else {

			persons = helper.getPersons();
			adpater = new PersonalCenterPassengerAdapter(
					PassengerActivity.this, persons);
			adpater.notifyDataSetChanged();
		}

		// Needs persons set in both branches: an empty list shows the download icon, otherwise the
		// refresh icon.
		updateView();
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
		// Skipped on the first resume after onCreate, which already loaded the list. After a
		// restart, edits made in other screens are read back from the database.
		if (THREAD_LOCK) {
			persons = helper.getPersons();
			adpater = new PersonalCenterPassengerAdapter(
					PassengerActivity.this, persons);

			adpater.notifyDataSetChanged();
			listview.setAdapter(adpater);
			Log.e("ChoosePassengers接口的person", persons.toString());
		}
	}

	private void init() {
		addLayout = (LinearLayout) findViewById(R.id.l);
		addLayout.setOnClickListener(this);
		return_button = findViewById(R.id.top_return);
		carPersonBtn = (Button) findViewById(R.id.manager_btn);
		carPersonBtn.setOnClickListener(this);
		return_button.setOnClickListener(this);
		findM = (EditText) findViewById(R.id.find_nameandnum);
		listview = (ListView) findViewById(R.id.passenger_listview);
		// The position indexes persons, so persons must hold the same rows the adapter shows.
		// Request code 20 is never read back, because onActivityResult switches only on the result
		// code.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Bundle bundle = new Bundle();
				bundle.putSerializable("person", persons.get(position));
				Intent update_intent = new Intent(PassengerActivity.this,
						UpdatePassengerActivity.class);
				update_intent.putExtras(bundle);
				startActivityForResult(update_intent, 20);
			}

		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {

				new AlertDialog.Builder(PassengerActivity.this).setTitle("删除乘机人将不可恢复")
						.setMessage("确认删除么？")
						.setNegativeButton("取消", null)
						.setPositiveButton("确认删除", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								Log.e("vidsss", persons.get(position).getVid());

								// The server delete runs on a background thread. The row is
								// removed from the adapter and the database (by vid) at once,
								// without waiting for the server's status.
								deletePersonItemThread(persons.get(position)
										.getVid());
								adpater.removePerson(position);
								adpater.notifyDataSetChanged();
							}
						}).show();
				// Returning true consumes the long press, so the item click does not fire as well.
				return true;
			}
		});
		findM.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					findM.setHint("");
				}
			}
		});
		// Android calls onTextChanged before afterTextChanged for each edit. By the time
		// findPersons is handed to the adapter, it already holds the database matches for the
		// current text.
		findM.addTextChangedListener(new TextWatcher() {
			private ArrayList<Person> findPersons = new ArrayList<Person>();

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String text = "";

				text += findM.getText().toString();
				// Queries with the whole field content rather than only the changed span s.
				findPersons = helper.getFindPersons(text);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				adpater.appendData(findPersons);

			}
		});
		downloadImg = (ImageView) findViewById(R.id.downloadImg);
		freshImg = (ImageView) findViewById(R.id.freshImg);
		downloadImg.setOnClickListener(this);
		freshImg.setOnClickListener(this);

		oldpersons = helper.getPersons();
	}

	public void updateView() {
		if (persons.size() == 0) {
			downloadImg.setVisibility(View.VISIBLE);
			freshImg.setVisibility(View.GONE);
		} else {
			downloadImg.setVisibility(View.GONE);
			freshImg.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// The download and refresh icons do the same thing; updateView makes only one of them
		// visible at a time.
		switch (v.getId()) {

		case R.id.top_return:
			finish();
			break;

		case R.id.downloadImg:

			// A fetch needs a connection. Without one, only a toast appears and the list stays as
			// it is.
			if (NetUtil.isNetConnected(PassengerActivity.this)) {

				getCarPersonThread();
			} else {
				Toast.makeText(PassengerActivity.this, "网络异常,请检查网络设置",
						Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.freshImg:
			if (NetUtil.isNetConnected(PassengerActivity.this)) {

				getCarPersonThread();
			} else {
				Toast.makeText(PassengerActivity.this, "网络异常,请检查网络设置",
						Toast.LENGTH_SHORT).show();
			}
			break;

		// The add screen is started with request code 10; its answer returns through
		// onActivityResult.
		case R.id.l:

			Intent add_intent = new Intent(this, AddPassengerActivity.class);
			startActivityForResult(add_intent, 10);

			break;

		// Started without a result, so changes made there reach this list only through onRestart
		// and onResume.
		case R.id.manager_btn:
			Intent update_intent = new Intent(this,
					ChangePassengerActivity.class);
			startActivity(update_intent);
			break;
		}

	}

	/**
	 * Created with the activity on the main thread, so messages from the delete thread are handled
	 * on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPFAIL:
				ToastUtil.makeFailToast(PassengerActivity.this, "删除失败，请稍后重试", 0).show();
				break;
			case UPSUCCESS:
				setDatas();
				break;
			case DOWNSUCCESS:
				Log.e("打印3", "message");
				mDialog.dismiss();
				break;
			default:
				mDialog.dismiss();
				break;
			}
		}
	};

	/**
	 * vid identifies the passenger to the server. Status "0" leads to setDatas, and any other
	 * status shows a failure toast. A reply that fails to parse sends no message, so neither a
	 * toast nor a reload follows.
	 */
	private void deletePersonItemThread(final String vid) {
		new Thread() {
			public void run() {

				PassagerService jinriservice = PassagerService.getInstance();

				String Result = jinriservice.DeletePassager(vid);
				XStream xstream1 = newResponseXStream();
				// The passenger service's root, as ChangePassengerActivity reads DeletePassager.
				xstream1.alias("WeldeLiaPassagerResponse", WeldeLiaGlobalResponse.class);
				try {
					WeldeLiaGlobalResponse weldeLiaResponse = (WeldeLiaGlobalResponse) xstream1
							.fromXML(Result);
					if (weldeLiaResponse.Response.Status.equals("0")) {

						Message message = new Message();
						message.what = UPSUCCESS;
						handler.sendMessage(message);
					} else {

						Message message = new Message();
						message.what = UPFAIL;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.getMessage();
				}
			}

		}.start();

	}

	/**
	 * All types are denied first. Then null, primitives, String, Collection subtypes and every
	 * class under com.weldelia.app.serializable and its subpackages are allowed. Any other type named
	 * in the response XML makes fromXML throw.
	 */
	private static XStream newResponseXStream() {
		XStream xstream = new XStream();
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[] { String.class });
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypesByWildcard(new String[] { "com.weldelia.app.serializable.**" });
		return xstream;
	}

	/**
	 * Shows a modal progress dialog; tapping its progress bar dismisses it. The fetch thread
	 * hands its result through mHandler, where the adapter is built and runnableUi runs, because
	 * the ListView may only be touched on the UI thread.
	 */
	public void getCarPersonThread() {

		View layout = this.getLayoutInflater().inflate(R.layout.servicedialog,
				null);
		mDialog = new Dialog(this, R.style.smsDialog);
		mDialog.setContentView(layout);
		mDialog.show();
		isInterrupted = false;
		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);
		progressBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				isInterrupted = true;
				mDialog.dismiss();
			}
		});
		new Thread() {
			public void run() {
				final long start = System.currentTimeMillis();
				// The result is collected in a local list. On a parse failure or a non-"0"
				// status nothing reaches helper.download and the user is told.
				final List<Person> fetched = new ArrayList<Person>();
				boolean loaded = false;
				String pagesize = "";
				PassagerService jinriservice = PassagerService.getInstance();

				String Result = jinriservice.GetPassagerList("", pagesize);

				XStream xstream1 = newResponseXStream();
				// The aliases map the root element and each Passager element onto the response
				// classes. An element name outside these aliases, or a type outside the
				// allow-list, makes fromXML throw, and the catch below leaves loaded false.
				xstream1.alias("WeldeLiaPassagerResponse",
						WeldeLiaPassagerResponse.class);
				xstream1.alias("Passager", WeldeLiaPassagerResponse.Passager.class);

				try {
					WeldeLiaPassagerResponse weldeLiaResponse = (WeldeLiaPassagerResponse) xstream1
							.fromXML(Result);

					// Only status "0" counts as success; any other status leaves loaded false.
					if (weldeLiaResponse.Response.Status.equals("0")) {
						List<WeldeLiaPassagerResponse.Passager> Passagers = weldeLiaResponse.Response.Passagers;
						Iterator<WeldeLiaPassagerResponse.Passager> iteator = Passagers
								.iterator();
						// Each Passager becomes one Person with name, number, card type and vid
						// copied, in the order of the response.
						while (iteator.hasNext()) {
							Person person = new Person();
							WeldeLiaPassagerResponse.Passager type = iteator
									.next();
							person.setName(type.Name);
							person.setNumber(type.Card);
							person.setCardType(type.CardType);
							person.setVid(type.VID);
							fetched.add(person);
						}
						loaded = true;
					}
				} catch (Exception e) {
					e.getMessage();
				}
				// Logs whole seconds through integer division: 2500 ms is logged as 2.
				Log.i("temp",
						String.valueOf((System.currentTimeMillis() - start)
								/ 1000));
				// On failure the dialog is cancelled and a toast is shown on the UI thread; the
				// database and the list stay untouched.
				if (!loaded) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mDialog != null) {
								mDialog.cancel();
							}
							ToastUtil.makeFailToast(PassengerActivity.this, "获取乘机人失败，请稍后重试", 0).show();
						}
					});
					return;
				}
				// Runs on the worker thread before the UI post, so the database write stays off
				// the UI thread. The returned list is kept in the shared Static.personlist.
				Static.personlist = helper.download(fetched);
				Log.e("personlist", Static.personlist.toString());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// persons and the adapter are replaced together, so tap and long-press
						// positions index the list the ListView shows.
						persons = fetched;
						adpater = new PersonalCenterPassengerAdapter(
								PassengerActivity.this, fetched);
						runnableUi.run();
					}
				});
			}
		}.start();
	}

	/**
	 * Must run on the UI thread. It attaches whichever adapter is current, then closes the dialog
	 * and chooses the icon again.
	 */
	private Runnable runnableUi = new Runnable() {
		@Override
		public void run() {

			try {

				listview.setAdapter(adpater);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// No dialog when no download ran yet (a result from the add screen).
			if (mDialog != null) {
				mDialog.cancel();
			}
			updateView();

		}
	};
	/**
	 * Rebuilds from the database instead of reusing the current adapter, so rows changed by
	 * another screen appear. Unlike runnableUi, it leaves the icons as they are.
	 */
	private Runnable runnableUi2 = new Runnable() {
		@Override
		public void run() {

			try {
				persons = helper.getPersons();
				Log.e("数据库的person", oldpersons.toString());
				adpater = new PersonalCenterPassengerAdapter(
						PassengerActivity.this, persons);
				listview.setAdapter(adpater);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Switches on resultCode, not requestCode. Result 1 reattaches the current adapter, and 2
		// reloads from the database; any other code, including RESULT_CANCELED (0), changes
		// nothing.
		switch (resultCode) {
		case 1:
			adpater.notifyDataSetChanged();
			mHandler.post(runnableUi);

			break;

		case 2:
			adpater.notifyDataSetChanged();
			mHandler.post(runnableUi2);

			break;
		}
	}

}
