/*
 * Collects a passenger's name, document number and type, sends them to the passenger web service
 * and, on success, stores the person through PersonDBHelper. setViews wires the form, spinner,
 * header buttons and a confirm dialog, and onCreate then creates the shared helper. onClick
 * validates the input and calls addPassengerThread, which parses the XML reply with a
 * type-restricted XStream. Failures are posted as UPFAIL messages to a Handler that shows a toast.
 * A number in ID format also returns the new person to the caller in the result intent with result
 * code 1.
 */
package com.weldelia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.app.R;
import com.weldelia.app.db.PersonDBHelper;
import com.weldelia.app.entity.Person;
import com.weldelia.app.serializable.WeldeLiaAddPassenger;
import com.weldelia.app.util.ToastUtil;
import com.weldelia.app.webservice.PassagerService;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddPassengerActivity extends Activity implements OnClickListener{
	private static final int UPFAIL = 0X01;	//增加乘机人失败
	private static final int UPSUCCESS = 0X02; //增加乘机人成功
	private ArrayAdapter<String> adapter;
	private ArrayList<Person> persons;
	private ListView lv;
	private List<String> list = new ArrayList<String>();
	private Spinner spinner;

	private PersonDBHelper helper;
	
	private EditText name, cardNum, cardType;
	private TextView addtitle;
	private String nameStr, cardNumStr, cardTypeStr, vidStr;
	
	private TextView cardTypetext;//摁置用的
	private Button deleteItem;//保存按钮
	private Button return_button;	
	private Person person;
	private static boolean flag = false;//标记编辑按钮的状态
	private Dialog dialog;//选择对话框
	private Button btn2, btn3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_car_person_add);
		setViews();
		// The helper is created after setViews but still before any click can arrive, so
		// addPassengerThread and onClick can rely on it being set.
		helper = PersonDBHelper.newInstance(this);
		
	}
	
	/**
	 * The Handler is created during field initialisation on the UI thread, so it is bound to the
	 * main looper. Its messages run there after the current click handler has returned.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPFAIL:
				//添加乘机人失败，调用Toast
				ToastUtil.makeFailToast(AddPassengerActivity.this, "保存失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case UPSUCCESS:
				Toast.makeText(AddPassengerActivity.this, "chenggong", Toast.LENGTH_SHORT).show();
				setDatas(); 
				break;
			}
			
		}
		private void setDatas() {
			// 这里就是向数据库添加数据了
			List<Person> persons = new ArrayList<Person>();
			PersonDBHelper.newInstance(AddPassengerActivity.this).insertPersons(persons);
		}
		
	};
	
	/*
	 * 功能：实例化所有控件
	 * 参数：无
	 * 返回值：无
	 */
	private void setViews() {
		name = (EditText) findViewById(R.id.edit_name);
		name.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Clears the placeholder on any focus change, gained or lost, and nothing restores
				// it.
				name.setHint("");
			}
		});
		cardNum = (EditText) findViewById(R.id.edit_num);
		cardNum.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				cardNum.setHint("");
			}
		});
		spinner = (Spinner) findViewById(R.id.spinner_card_type);
		cardTypetext = (TextView) findViewById(R.id.cardTypeText);

		// The first entry is the spinner's initial selection, and onClick compares the selected
		// text with it to decide whether the ID pattern applies.
		list.add("身份证");
		list.add("军官证");
		list.add("护照");

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
						list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				cardTypetext.setText("证件类型");
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				cardTypetext.setText("NONE");
				parent.setVisibility(View.VISIBLE);
			}
		});
		spinner.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		spinner.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		deleteItem = (Button) findViewById(R.id.top_home);
		deleteItem.setOnClickListener(this);
		deleteItem.setVisibility(View.VISIBLE);
		deleteItem.setText("保存");
		deleteItem.setTextColor(Color.RED);
		deleteItem.setTextSize(20);
		addtitle = (TextView) findViewById(R.id.top_title);
		addtitle.setText("添加乘机人");

		return_button = (Button) findViewById(R.id.top_return);
		return_button.setOnClickListener(this);
		
		// The dialog is built once and reused. onClick shows it on leaving with a blank field, and
		// its btn2 and btn3 route back into onClick.
		View view = View.inflate(this, R.layout.passenger_check, null);//实例化确认弹出框
		dialog = new Dialog(this, R.style.dialog);
		btn2 = (Button) view.findViewById(R.id.btn2);
		btn3 = (Button) view.findViewById(R.id.btn3);
		dialog.setTitle("提示");
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		dialog.setContentView(view);//加载确认弹出框
	}
	/*
	 * 功能：添加乘机人
	 *       
	 * 参数：无
	 * 返回值：无
	 */
	private void addPassengerThread() {
		nameStr = name.getText().toString();
		cardNumStr = cardNum.getText().toString();
		// The spinner text is sent as is, so the list entries double as the card type values the
		// service receives.
		cardTypeStr = spinner.getSelectedItem().toString();
		person = new Person();
		person.setName(nameStr);
		person.setNumber(cardNumStr);
		person.setCardType(cardTypeStr);
		String Result = PassagerService.getInstance().AddPassager(
				nameStr, cardNumStr, cardTypeStr);
		Log.d("AddPassenger",Result.toString());
		XStream xstream1 = new XStream();
		// Permissions are set before parsing, so only the allowed types can be built from the
		// reply.
		restrictTypes(xstream1);
		xstream1.alias("WeldeLiaPassagerResponse", WeldeLiaAddPassenger.class);
		try {
			WeldeLiaAddPassenger response = (WeldeLiaAddPassenger)xstream1.fromXML(Result);
			//接收返回的VID
			if(response.Response.Status.equals("0")){
				person.setIscheck(1);//此处手动将check标志置为1
				person.setVid(response.Response.VID.toString());
				helper.insertPerson(person);
			} else {
				// Any other status is reported through the Handler instead of a direct toast.
				Message msg = new Message();
				msg.what = UPFAIL;
				handler.sendMessage(msg);;
			}
		} catch (Exception e1) {
			// Parse and storage errors, including a missing Response element, are caught here.
			System.out.println("exception");
			e1.getMessage();
			// So is a failed call, whose reply does not parse.
			Message msg = new Message();
			msg.what = UPFAIL;
			handler.sendMessage(msg);
		} 
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return:
			// Leaving with either field blank asks for confirmation, and with both fields filled
			// the screen closes at once.
			if (name.getText().toString().trim().equals("") || cardNum.getText().toString().trim().equals("")) {
				dialog.show();
			} else {
				finish();
			}
			break;

		case R.id.top_home:
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow( getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);  
			
			// Checks run in this order: blank name, then blank number, then the ID pattern. A
			// number that fails the pattern is rejected only for 身份证. For the other types, the
			// inner else saves and finishes without setting a result.
			if (name.getText().toString().trim().equals("")) {
				Toast.makeText(this, "请输入姓名", Toast.LENGTH_LONG).show();
				
			} else if(cardNum.getText().toString().trim().equals("")) {
				Toast.makeText(this, "请输入证件号码", Toast.LENGTH_LONG).show();
			} else if (!isCardNum(cardNum.getText().toString().trim())) {
				if(spinner.getSelectedItem().toString().trim().equals("身份证")){
					Toast.makeText(this, "请输入正确的证件号码", Toast.LENGTH_LONG).show();
				} else if(cardNum.getText().toString().trim().equals("")) {
					Toast.makeText(this, "请输入证件号码", Toast.LENGTH_LONG).show();
				} else {
					addPassengerThread();
				finish();
			}
			} else {
			// Only this branch returns data. person was assigned by addPassengerThread before the
			// service call, so it is set even when the save failed, and it goes back under the key
			// "person" with result code 1.
			addPassengerThread();
			Intent intent = new Intent(this,
					PassengerActivity.class);
			Bundle b = new Bundle();
			Log.e("新增的ren",person.toString());
			b.putSerializable("person", person);
			Log.e("新增的",helper.getPersons().toString());
			intent.putExtras(b);
			setResult(1, intent);
			finish();
			}
			
			break;
		// btn2 confirms leaving from the dialog, and btn3 only closes the dialog.
		case R.id.btn2:
			finish();
			break;
		case R.id.btn3:
			dialog.dismiss();
			break;
		default:
			break;
		}
	}
	/**
	 * NONE first denies every type. Then null, primitives, String and any class under
	 * com.weldelia.app are allowed; the ** wildcard includes subpackages.
	 */
	private static void restrictTypes(XStream xstream) {
		// NONE goes first because adding it discards permissions already present, so it must come
		// before the allow rules.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[] { String.class });
		xstream.allowTypesByWildcard(new String[] { "com.weldelia.app.**" });
	}
	//正则表达验证身份证号码
	private boolean isCardNum(String cardNum) {
		// matches() requires all 18 characters to fit: 17 digits, then a digit or an uppercase X.
		// A lowercase x or a 17-character number fails.
		String regex = "^[0-9]{17}([0-9]|X)";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(cardNum);
		return matcher.matches();
	}

}
