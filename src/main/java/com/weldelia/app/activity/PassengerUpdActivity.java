/*
 * Edits one passenger passed in as the Serializable extra "person". The form is prefilled, the
 * card type is chosen from a three-entry spinner, and save checks the input before writing. A
 * valid save copies the form into the same Person object, starts the server update on a worker
 * thread, writes the local row at once, returns result 1 and finishes. The worker parses the reply
 * with a restricted XStream and reports through handler, which shows a toast and, on success,
 * writes the row again.
 */
package com.weldelia.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.app.R;
import com.weldelia.app.db.PersonDBHelper;
import com.weldelia.app.entity.Person;
import com.weldelia.app.serializable.WeldeLiaGlobalResponse;
import com.weldelia.app.util.ToastUtil;
import com.weldelia.app.webservice.PassagerService;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PassengerUpdActivity extends Activity implements View.OnClickListener {

	/**
	 * Codes the worker sends to handler.
	 */
	private static final int UPFAIL = 1;
	private static final int UPSUCCESS = 2;
	private static final String TAG = PassengerUpdActivity.class
			.getSimpleName();

	private Button backBtn, saveBtn;

	private EditText name;
	private TextView cardType;
	private EditText cardNum;
	private Spinner spinner;
	private List<String> list = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private Person person;
	private String nameStr;
	private String cardNumStr;
	private String vidStr;
	private String spinnerStr;
	private PersonDBHelper helper;

	/**
	 * Built on the main thread with the activity, so the worker's messages run on the UI thread.
	 * On UPSUCCESS, the already updated person is written again through a separately obtained
	 * helper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case UPFAIL:
				ToastUtil.makeFailToast(PassengerUpdActivity.this, "保存失败，请稍后重试",0)
						.show();
				break;

			case UPSUCCESS:
				ToastUtil.makeFailToast(PassengerUpdActivity.this, "修改成功", 0).show();
				PersonDBHelper.newInstance(PassengerUpdActivity.this).updataPerson(person);
				break;
			}

		}
	};
	/**
	 * Local row id, taken from the incoming person and set back on it before the database update,
	 * so the same row is rewritten.
	 */
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_car_person_update);
		helper = PersonDBHelper.newInstance(this);
		backBtn = (Button) findViewById(R.id.top_return);
		backBtn.setOnClickListener(this);
		saveBtn = (Button) findViewById(R.id.top_home);
		saveBtn.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		// The extras must carry "person". Its fields are copied out here, before init fills the
		// form from them.
		person = (Person) bundle.getSerializable("person");
		nameStr = person.getName();
		cardNumStr = person.getNumber();
		vidStr = person.getVid();
		spinnerStr = person.getCardType();
		id = person.getId();

		init();
	}

	private void init() {

		spinner = (Spinner) findViewById(R.id.spinnerType);
		name = (EditText) findViewById(R.id.name);
		// The placeholder "text" remains only when the stored name is the empty string; otherwise
		// the check at the end of init replaces it.
		String nameText = "text";
		name.setText(nameText);
		name.setSelection(nameText.length());
		cardType = (TextView) findViewById(R.id.cardType);
		cardNum = (EditText) findViewById(R.id.cardNum);
		String cardNumText = "text";
		cardNum.setText(cardNumText);
		cardNum.setSelection(cardNumText.length());
		// The list order fixes the spinner positions.
		list.add("身份证");
		list.add("军官证");
		list.add("护照");
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(adapter);
		// Starts on the stored card type; a type not listed leaves the first entry.
		spinner.setSelection(Math.max(0, list.indexOf(spinnerStr)));

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Any selection sets cardType to a fixed caption, replacing the stored type that
				// the end of init shows there.
				cardType.setText("证件类型");
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

				cardType.setText("NONE");
				parent.setVisibility(View.VISIBLE);
			}
		});
		spinner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});
		spinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

			}
		});
		saveBtn = (Button) findViewById(R.id.top_home);
		saveBtn.setOnClickListener(this);

		if (!("").equals(nameStr)) {
			name.setText(nameStr);
		}
		if (!("").equals(cardNumStr)) {
			cardNum.setText(cardNumStr);
		}
		if (!("").equals(spinnerStr)) {
			cardType.setText(spinnerStr);
		}
	}

	// 从输入框获得必要的参数
	private void getParam() {

		// Reads the raw text without trimming, although the checks in onClick trim. A value with
		// trailing spaces passes validation and is saved with its spaces.
		nameStr = name.getText().toString();
		cardNumStr = cardNum.getText().toString();
		spinnerStr = spinner.getSelectedItem().toString();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.top_return:
			finish();
			break;

		case R.id.top_home:
			Log.d("sons", "222");
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// The checks run in order: empty name, empty number, an 18-character ID match, then
			// the selected type. A number that fails the ID pattern is rejected only when the
			// spinner shows 身份证. Other types accept any non-empty number; for example, 护照 with
			// "E1234567" reaches the last branch and is saved.
			if (name.getText().toString().trim().equals("")) {
				Toast.makeText(PassengerUpdActivity.this, "请输入姓名",
						Toast.LENGTH_LONG).show();
			} else if (cardNum.getText().toString().trim().equals("")) {
				Toast.makeText(PassengerUpdActivity.this, "证件号码",
						Toast.LENGTH_LONG).show();

			} else if (isCardNum(cardNum.getText().toString().trim())) {
				// getParam must run before updateCarPerson, because the worker sends the fields
				// set here.
				getParam();
				Intent show_intent = new Intent(PassengerUpdActivity.this,
						ChoosePassengersActivity.class);
				// The edits are copied into the received person; id and vid keep the original
				// record's keys.
				person.setId(id);
				person.setName(nameStr);
				person.setCardType(spinnerStr);
				person.setVid(vidStr);
				person.setNumber(cardNumStr);
				person.setIscheck(1);
				// The server call runs off the main thread. The local row is written and the
				// activity finishes at once; the handler reports the server's answer.
				updateCarPerson();
				helper.updataPerson(person);
				Log.d("update", person.toString());
				// Only result code 1 carries meaning to the caller; the intent carries no extras.
				PassengerUpdActivity.this.setResult(1, show_intent);
				finish();

			} else if (spinner.getSelectedItem().toString().trim()
					.equals("身份证")) {
				Toast.makeText(PassengerUpdActivity.this, "请输入正确的证件号码",
						Toast.LENGTH_LONG).show();
			} else if (cardNum.getText().toString().trim().equals("")) {
				Toast.makeText(PassengerUpdActivity.this, "请输入证件号码",
						Toast.LENGTH_LONG).show();

			} else {
				// Same save steps as the ID branch, reached for a non-ID card type with a
				// non-empty number.
				getParam();
				Intent show_intent = new Intent(PassengerUpdActivity.this,
						ChoosePassengersActivity.class);
				person.setId(id);
				person.setName(nameStr);
				person.setCardType(spinnerStr);
				person.setVid(vidStr);
				person.setNumber(cardNumStr);
				person.setIscheck(1);
				updateCarPerson();
				helper.updataPerson(person);
				Log.d("update", person.toString());
				PassengerUpdActivity.this.setResult(1, show_intent);
				finish();

			}
			break;

		}

	}

	/**
	 * Runs updateCarPersonThread on a worker thread. A failed call, whose reply does not parse, is
	 * reported as UPFAIL.
	 */
	private void updateCarPerson() {
		new Thread() {
			public void run() {
				try {
					updateCarPersonThread();
				} catch (Exception e) {
					Message message = new Message();
					message.what = UPFAIL;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * The root element "WeldeLiaPassagerResponse" is read as WeldeLiaGlobalResponse. Only status "0"
	 * counts as success. Parse exceptions are not caught here and reach updateCarPerson.
	 */
	private void updateCarPersonThread() {

		// The values come from the fields getParam filled; vidStr is the unchanged identifier from
		// the incoming person.
		String param1 = nameStr;
		String param2 = cardNumStr;
		String param3 = spinnerStr;
		String param4 = vidStr;
		PassagerService jinriservice = PassagerService.getInstance();
		String Result = jinriservice.UpadatePassager(param1, param2, param3,
				param4);
		XStream xstream1 = newResponseXStream();
		xstream1.alias("WeldeLiaPassagerResponse", WeldeLiaGlobalResponse.class);
		Log.i("MyCarPersonUpdActivity", "result" + Result);
		Log.i("MyCarPersonUpdActivity", "11");
		WeldeLiaGlobalResponse weldeLiaResponse = (WeldeLiaGlobalResponse) xstream1
				.fromXML(Result);
		Log.e(TAG + ":调用更新接口解析返回结果", Result);
		// 解析返回结果
		String resp = weldeLiaResponse.Response.Status;
		Log.e("MyCarPersonUpdActivity", "33");
		// A null Status throws here, and updateCarPerson turns that into UPFAIL.
		if (resp.equals("0")) {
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
	 * A new instance is built for each request, so the alias registered by one call stays with
	 * that instance. The allow-list limits what fromXML may create to null, primitives, String,
	 * collections and the app's serializable package.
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

	// 判断身份证号是否合法
	private boolean isCardNum(String IdNo) {
		// matches() needs the whole input to fit: exactly 17 digits, then a digit or an uppercase
		// X. "12345678901234567X" passes, while a lowercase x or a 15-digit number fails.
		Pattern p = Pattern.compile("^[0-9]{17}([0-9]|X)");
		Matcher m = p.matcher(IdNo);
		return m.matches();
	}
	
}
