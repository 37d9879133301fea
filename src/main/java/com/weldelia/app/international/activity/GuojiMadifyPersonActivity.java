/*
 * Edits a saved traveller record passed in under the "person" extra. It fills text fields, two
 * date fields and four spinners from that record, and sends the edited values to a remote save
 * service when the top-right button is pressed. onCreate takes the user name from one of two
 * preference files, wires the date pickers and the toggle image, then calls init, which builds the
 * spinner lists and preselects them from the record. Saving checks name and number, then starts a
 * thread running updateCarPersonThread, which reads the form, maps labels to codes, calls the
 * service and posts UPFAIL or UPSUCCESS to handler. The activity finishes without waiting for that
 * thread, so the handler may run after it has closed.
 */
package com.weldelia.app.international.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weldelia.app.R;
import com.weldelia.app.international.db.CityDBHelper;
import com.weldelia.app.international.db.GuojiPersonDBHelper;
import com.weldelia.app.international.entity.GuojiPerson;
import com.weldelia.app.international.serializable.order.GuojiPersonSave;
import com.weldelia.app.international.webservice.InterPersonService;
import com.weldelia.app.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 修改常用机票常客信息
 */
public class GuojiMadifyPersonActivity extends Activity implements
		View.OnClickListener {
	private static final String TAG = GuojiMadifyPersonActivity.class
			.getSimpleName();

	private TextView cardType;
	private EditText cardNum;
	private EditText name;

	private Button backBtn;
	private Button saveBtn;

	/**
	 * Card type labels. init preselects one by the stored card type text, and
	 * updateCarPersonThread maps each label to the code 1, 2 or 3 sent to the server.
	 */
	private List<String> list = new ArrayList<String>();// 证件类型
	private List<String> sexlist = new ArrayList<String>();// 性别
	private List<String> pertypelist = new ArrayList<String>();// 乘客类型
	/**
	 * init replaces this list with the one CityDBHelper returns, and one adapter over it feeds
	 * both the nationality and the issuing-place spinners.
	 */
	private List<String> countrylist = new LinkedList<String>();// 国籍
	private Spinner spinner;
	private Spinner sexspinner;
	private Spinner guojispinner;
	private Spinner personspinner;

	private Spinner spinnerfadi;// 签发地
	private ArrayAdapter<String> adapter;
	private ArrayAdapter<String> sexadapter;
	private ArrayAdapter<String> pertypeadapter;
	private ArrayAdapter<String> countryadapter;
	/**
	 * Flipped by each touch-down on the changyong image, which swaps its picture to match.
	 */
	private boolean ischangyong = false;// 默认不是常用联系人
	/**
	 * Rebuilt by updateCarPersonThread on every save attempt from the form values and country
	 * codes. The handler writes this object to the local database on success, and the thread sets
	 * it before posting UPSUCCESS.
	 */
	private GuojiPerson person1 = new GuojiPerson();
	/**
	 * The record received under the "person" extra. Its id and vid are written back unchanged when
	 * saving.
	 */
	private GuojiPerson person;
	private String nameStr, cardNumStr, spinnerStr, vidStr, birstr,
			youxiaoqistr;// 姓名，证件号码，证件类型，编号，出生日期，有效期
	private String passengertypestr, sexstr, guojistr, fadistr;

	private SharedPreferences sp;
	private SharedPreferences tempSp;
	private String username;// 用户名

	private ImageView changyong;
	int id;

	private TextView borthdate1;
	private ViewGroup borthdate;

	private TextView validtext;

	/**
	 * what codes the worker thread posts to handler to report the save outcome.
	 */
	private static final int UPFAIL = 1;
	private static final int UPSUCCESS = 2;

	private CityDBHelper db;

	private GuojiPersonDBHelper helper;

	/**
	 * Created during construction on the main thread, so its messages run there and may show
	 * toasts; it receives the worker thread's outcome.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPFAIL:
				ToastUtil.makeFailToast(GuojiMadifyPersonActivity.this,
						"保存失败，请稍后重试", 0).show();
				break;
			case UPSUCCESS:
				ToastUtil.makeFailToast(GuojiMadifyPersonActivity.this,
						"修改成功", 0).show();
				// The saved copy gets check flag 1 before updataPerson stores it locally.
				person1.setIscheck(1);
				GuojiPersonDBHelper.newInstance(GuojiMadifyPersonActivity.this)
						.updataPerson(person1);
				break;
			default:
				break;
			}
		}
	};

	private String myyear;
	private String month;
	private String day;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guoji_person_modify);
		// A logged-in user's name comes from "netName" in passwordFile, anyone else's from "name"
		// in tempPasswordFile. Either is null when the key is absent, and username goes to the
		// save service as it is.
		if (ToastUtil.isloginuser()) {
			sp = this.getSharedPreferences("passwordFile", Activity.MODE_PRIVATE);
			username = sp.getString("netName", null);
		} else {
			tempSp = this.getSharedPreferences("tempPasswordFile",
					Activity.MODE_PRIVATE);
			username = tempSp.getString("name", null);
		}
		backBtn = (Button) findViewById(R.id.top_return);
		backBtn.setOnClickListener(this);
		borthdate1 = (TextView) findViewById(R.id.edit_borth);
		borthdate = (ViewGroup) findViewById(R.id.borthdate);
		validtext = (TextView) findViewById(R.id.card_valid);
		saveBtn = (Button) findViewById(R.id.top_home);
		saveBtn.setOnClickListener(this);
		saveBtn.setText("保存");
		saveBtn.setTextColor(Color.parseColor("#CC0000"));
		// getExtras() must be non-null and hold a GuojiPerson under "person"; otherwise this line
		// throws and the screen does not open.
		person = (GuojiPerson) getIntent().getExtras().getSerializable(
				"person");

		// Field copies of the record. The two dates are shown at once, while name, number and card
		// type are shown by init once those widgets are looked up.
		nameStr = person.getName();
		cardNumStr = person.getNumber();
		vidStr = person.getVid();
		spinnerStr = person.getCardType();
		id = person.getId();
		birstr = person.getBirthdate();
		youxiaoqistr = person.getYouxiaoqi();
		borthdate1.setText(birstr);
		validtext.setText(youxiaoqistr);

		borthdate1 = (TextView) findViewById(R.id.edit_borth);
		borthdate = (ViewGroup) findViewById(R.id.borthdate);
		changyong = (ImageView) this.findViewById(R.id.normalpersonimg);
		changyong.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN toggles, so one tap flips the state once, and returning true
				// consumes the whole gesture.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					// 默认ischangyong=false当点击的时候表示用户想把这个人添加为常用联系人
					if (!ischangyong) {
						changyong.setImageResource(R.drawable.add_person_on);
						ischangyong = true;
					} else {
						changyong.setImageResource(R.drawable.add_person_off);
						ischangyong = false;
					}
					break;
				}
				return true;
			}
		});
		borthdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The picker always opens on 1 January 1990, since the month argument is 0-based.
				// Datelistener writes the chosen date into borthdate1.
				DatePickerDialog dpd = new DatePickerDialog(
						GuojiMadifyPersonActivity.this, Datelistener, 1990, 0, 1);
				dpd.show();
			}
		});
		validtext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Also opens on 1 January 1990. Datelistener1 writes the chosen date into
				// validtext.
				DatePickerDialog dpd = new DatePickerDialog(
						GuojiMadifyPersonActivity.this, Datelistener1, 1990, 0,
						1);
				dpd.show();
			}
		});

		// Must exist before init, which asks it for the country names and for the labels of the
		// stored country codes.
		db = new CityDBHelper();
		init();
	}

	private void init() {
		spinner = (Spinner) findViewById(R.id.spinner_card_type);
		name = (EditText) findViewById(R.id.edit_name);
		name.setText("text");
		name.setSelection("text".length());
		cardType = (TextView) findViewById(R.id.cardTypeText);
		cardNum = (EditText) findViewById(R.id.edit_num);
		cardNum.setText("text");
		cardNum.setSelection("text".length());
		list.add("护照");
		list.add("台胞证");
		list.add("港澳通行证");

		personspinner = (Spinner) findViewById(R.id.spinner_person);
		sexspinner = (Spinner) findViewById(R.id.edit_sex);
		guojispinner = (Spinner) findViewById(R.id.spinner_guoji);
		spinnerfadi = (Spinner) findViewById(R.id.spinner_card_address);

		sexlist.add("男");
		sexlist.add("女");
		pertypelist.add("成人");
		// getCountryNames supplies the entries, and their order decides the indexes used by the
		// setSelection calls below.
		countrylist = db.getCountryNames(this);

		sexadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, sexlist);
		pertypeadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, pertypelist);
		sexadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pertypeadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countryadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, countrylist);
		countryadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sexspinner.setAdapter(sexadapter);
		personspinner.setAdapter(pertypeadapter);
		guojispinner.setAdapter(countryadapter);
		spinnerfadi.setAdapter(countryadapter);
		// The spinners start on the person's stored sex code ("1" is 女) and on the countries of
		// its stored codes; a value not listed leaves the first entry.
		sexspinner.setSelection("1".equals(person.getSex()) ? 1 : 0);
		guojispinner.setSelection(Math.max(0, countrylist.indexOf(db.getCountryName(this, person.getGuoji()))));
		// The issuing place uses the same lookup against the shared list, so an unknown code also
		// selects index 0.
		spinnerfadi.setSelection(Math.max(0, countrylist.indexOf(db.getCountryName(this, person.getQianfadi()))));

		// Each of the four selection listeners only keeps its spinner visible and records nothing.
		// Chosen values are read back from the spinners when saving.
		personspinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						parent.setVisibility(View.VISIBLE);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						parent.setVisibility(View.VISIBLE);
					}
				});

		sexspinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});
		guojispinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						parent.setVisibility(View.VISIBLE);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						parent.setVisibility(View.VISIBLE);
					}
				});
		spinnerfadi
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						parent.setVisibility(View.VISIBLE);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						parent.setVisibility(View.VISIBLE);
					}
				});

		// 为spinner设置adapter
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Preselects the stored card type by its label; a label not among the three falls back to
		// index 0, 护照.
		spinner.setSelection(Math.max(0, list.indexOf(spinnerStr)));

		// 为spinner设置监听事件
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The caption gets this fixed text whichever card type is chosen.
				cardType.setText("证件类型");

				// 重点 ： 不然下面的字就看不见的了
				arg0.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				cardType.setText("NONE");
				arg0.setVisibility(View.VISIBLE);
			}
		});

		// 为spinner设置触摸事件（这个地方不重要可不设）
		spinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// 为spinner设置焦点事件（这个地方不重要可不设）
		spinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		// 将之前用户填好的信息显示出来
		if (!"".equals(nameStr))
			name.setText(nameStr);
		// An empty string leaves the widget text unchanged. A null value does not equal "" and is
		// written too.
		if (!"".equals(cardNumStr))
			cardNum.setText(cardNumStr);
		if (!"".equals(spinnerStr))
			cardType.setText(spinnerStr);
	}

	/**
	 * Copies name, number and card type label from the widgets into the fields. getSelectedItem
	 * has a value here because the card type adapter holds three entries.
	 */
	private void getParam() {
		nameStr = name.getText().toString();
		cardNumStr = cardNum.getText().toString();
		spinnerStr = spinner.getSelectedItem().toString();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回上一个界面
		case R.id.top_return:
			finish();
			break;
		case R.id.top_home:
			Log.d("sons", "222");

			// trim() rejects input made only of spaces, and break leaves the switch without
			// saving, keeping the screen open.
			if (name.getText().toString().trim().equals("")) {
				Toast.makeText(this, "请输入姓名", Toast.LENGTH_LONG).show();
				break;
			}
			if (cardNum.getText().toString().trim().equals("")) {
				Toast.makeText(this, "证件号码", Toast.LENGTH_LONG).show();
				break;
			}
			// The record is updated in memory with the form values before the thread starts; only
			// the thread sends anything to the server.
			getParam();
			Intent intent = new Intent(this, GuojiChoosePassengerActivity.class);
			Bundle bundle = new Bundle();
			person.setId(id);
			person.setName(nameStr);
			person.setCardType(spinnerStr);
			person.setVid(vidStr);
			person.setNumber(cardNumStr);
			person.setIscheck(1);
			// The server call runs off the main thread and the activity closes at once; the
			// handler reports the server's answer.
			new Thread() {
				public void run() {
					try {
						updateCarPersonThread();
					} catch (Exception e) {
						// A failed call, whose reply is not the expected JSON, is a failed save.
						Message message = new Message();
						message.what = UPFAIL;
						handler.sendMessage(message);
					}
				}
			}.start();
			Log.d("update", person.toString());
			bundle.putSerializable("person2", person);
			intent.putExtras(bundle);
			finish();

		default:
			break;
		}
	}

	/**
	 * Runs on the worker thread. It reads every form value, normalizes both dates, maps the sex
	 * and card type labels and the country labels to codes, builds person1, calls savePerson and
	 * posts the outcome. Any exception propagates to the thread's catch, which posts UPFAIL.
	 */
	private void updateCarPersonThread() {
		nameStr = name.getText().toString();
		cardNumStr = cardNum.getText().toString();
		spinnerStr = spinner.getSelectedItem().toString();
		passengertypestr = personspinner.getSelectedItem().toString();
		sexstr = sexspinner.getSelectedItem().toString();
		guojistr = guojispinner.getSelectedItem().toString();
		birstr = borthdate1.getText().toString();
		fadistr = spinnerfadi.getSelectedItem().toString();
		youxiaoqistr = validtext.getText().toString();

		// Parsing and reformatting with yyyy-MM-dd rewrites a parsable date in two-digit form,
		// e.g. 1990-1-5 becomes 1990-01-05. SimpleDateFormat is lenient by default, so 1990-13-01
		// becomes 1991-01-01. Text that fails to parse is kept as typed.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = sdf.parse(birstr);
			birstr = sdf.format(date);
		} catch (ParseException e) {

			e.printStackTrace();
		}
		try {
			Date date1 = sdf.parse(youxiaoqistr);
			youxiaoqistr = sdf.format(date1);
		} catch (ParseException e1) {

			e1.printStackTrace();
		}
		String commitsex, commitptstr;
		// These defaults hold when a label matches none of the checks below: sex 0 and card type
		// 1.
		commitsex = "0";
		commitptstr = "1";
		if (sexstr.equals("男")) {
			commitsex = "0";
		}
		else {
			if (sexstr.equals("女")) {
				commitsex = "1";
			}
		}
		// Card type labels map to 1, 2 and 3 in list order. 港澳通行证 passes through both branches
		// here unchanged and is set to 3 by the next check.
		if (spinnerStr.equals("护照")) {
			commitptstr = "1";
		} else {
			if (spinnerStr.equals("台胞证")) {
				commitptstr = "2";
			}
		}
		if (spinnerStr.equals("港澳通行证")) {
			commitptstr = "3";
		}

		// 经过数据库得到的country代号，传到服务器用代号就可以
		String commitguojistr = db.getCountryCode(this, guojistr);
		// Country labels become codes through the same helper that supplied the names.
		String commitfadistr = db.getCountryCode(this, fadistr);
		person1 = new GuojiPerson();
		person1.setName(nameStr);
		person1.setNumber(cardNumStr);
		person1.setCardType(spinnerStr);
		person1.setBirthdate(birstr);
		person1.setGuoji(commitguojistr);
		person1.setPersontype(passengertypestr);
		person1.setQianfadi(commitfadistr);
		person1.setSex(commitsex);
		person1.setYouxiaoqi(youxiaoqistr);
		// The received record's vid is also the second argument to savePerson.
		person1.setVid(person.getVid());

		// Arguments are positional: user name, vid, name, a fixed "0", sex code, card type code,
		// number, validity, birth date, issuing place code and nationality code.
		String Result = InterPersonService.getInstance().savePerson(username,
				person.getVid(), nameStr, "0", commitsex, commitptstr,
				cardNumStr,youxiaoqistr,birstr,commitfadistr,commitguojistr);
		Log.d("result", Result);
		Gson gson = new Gson();
		// A null reply makes fromJson return null, so reading ResultCode throws. That exception,
		// like any malformed JSON, reaches the thread's catch and posts UPFAIL. Only ResultCode
		// "00000" counts as success.
		GuojiPersonSave ps = gson.fromJson(Result, GuojiPersonSave.class);
		String Status = ps.ResultCode;
		Log.i("MyCarPersonUpdActivity", "33");
		if (Status.equals("00000")) {

			Message message = new Message();
			message.what = UPSUCCESS;
			handler.sendMessage(message);
		} else {
			Message message = new Message();
			message.what = UPFAIL;
			handler.sendMessage(message);
		}

	}

	/**
	 * Zero-pads month and day to two digits, with monthOfYear 0-based; year 1990, month 0 and day
	 * 5 show 1990-01-05. myyear, month and day are shared with Datelistener1, and each call sets
	 * all three before using them.
	 */
	private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {

		/**
		 * params：view : 设置日期的widget DatePicker year : 选中的年份 monthOfYear : 选中的月份
		 * dayOfMonth : 选中的日期
		 */
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			myyear = String.valueOf(year);
			if (monthOfYear + 1 < 10)
				month = "0" + String.valueOf(monthOfYear + 1);
			else
				month = String.valueOf(monthOfYear + 1);

			if (dayOfMonth < 10)
				day = "0" + String.valueOf(dayOfMonth);
			else
				day = String.valueOf(dayOfMonth);
			updateDate();
		}

		// 当DatePickerDialog关闭时，更新日期显示

		private void updateDate() {
			// 显示选中的出生日期
			borthdate1.setText(myyear + "-" + month + "-" + day);
		}
	};

	/**
	 * Formats the date the same way as Datelistener but writes it to the validity field.
	 */
	private DatePickerDialog.OnDateSetListener Datelistener1 = new DatePickerDialog.OnDateSetListener() {

		/**
		 * params：view : 设置日期的widget DatePicker year : 选中的年份 monthOfYear : 选中的月份
		 * dayOfMonth : 选中的日期
		 */
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			myyear = String.valueOf(year);
			if (monthOfYear + 1 < 10)
				month = "0" + String.valueOf(monthOfYear + 1);
			else
				month = String.valueOf(monthOfYear + 1);

			if (dayOfMonth < 10)
				day = "0" + String.valueOf(dayOfMonth);
			else
				day = String.valueOf(dayOfMonth);
			updateDate();
		}

		// 当DatePickerDialog关闭时，更新日期显示

		private void updateDate() {
			// 显示选中的证件有效期
			validtext.setText(myyear + "-" + month + "-" + day);
		}
	};
}
