/*
 * Collects a passenger's name, document number and document type, checks them, and sends them to
 * the passenger web service. setViews wires the form, the type spinner, the header save and return
 * buttons, and a confirm dialog. onClick validates the input and calls addPassengerThread, which
 * parses the XML reply with a type-restricted XStream and, on status "0", stores the person
 * locally through PersonDBHelper. The screen finishes after any save attempt, and leaving with a
 * blank field first asks for confirmation.
 */
package com.weldelia.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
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

public class AddChoosePassengerActivity extends Activity implements OnClickListener{
	public static final int CODE = 112;//返回成功标识
	private static final int UPFAIL = 0X01;	//增加乘机人失败
	private static final int UPSUCCESS = 0X02; //增加乘机人成功
	private ArrayAdapter<String> adapter;
	private List<String> list = new ArrayList<String>();
	private Spinner spinner;

	private PersonDBHelper helper;
	
	private EditText name, cardNum;
	private Button addBtn;
	private TextView addtitle;
	private String nameStr, cardNumStr, cardTypeStr;
	
	private TextView cardTypetext;//摁置用的
	private Button return_button;
	private static boolean flag = false;//标记编辑按钮的状态
	private Dialog dialog;//选择对话框
	private Button btn2, btn3;
	Person person;
	int id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_car_person_add);
		setViews();
	}
	/*
	 * 功能：实例化所有控件
	 * 参数：无
	 * 返回值：无
	 */
	private void setViews() {
		// The dialog is built once here and reused. onClick shows it when the user tries to leave
		// with a blank field, and its btn2 and btn3 route back into onClick.
		View view = View.inflate(this, R.layout.passenger_check, null);//实例化确认弹出框
		dialog = new Dialog(this, R.style.dialog);
		btn2 = (Button) view.findViewById(R.id.btn2);
		btn3 = (Button) view.findViewById(R.id.btn3);
		dialog.setTitle("提示");
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		dialog.setContentView(view);//加载确认弹出框
		
		name = (EditText) findViewById(R.id.edit_name);
		name.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Clears the placeholder on any focus change, whether focus is gained or lost, and
				// nothing restores it afterwards.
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

		// Item order fixes the spinner order, and the first entry is the initial selection.
		// onClick compares the selected text with this first label to decide whether the ID
		// pattern applies.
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
		addBtn = (Button) findViewById(R.id.top_home);
		addBtn.setOnClickListener(this);
		addBtn.setVisibility(View.VISIBLE);
		addBtn.setText("保存");
		addBtn.setTextColor(Color.RED);
		addBtn.setTextSize(20);
		addtitle = (TextView) findViewById(R.id.top_title);
		addtitle.setText("添加乘机人");
		
		return_button = (Button) findViewById(R.id.top_return);
		return_button.setOnClickListener(this);
	}
	/*
	 * 功能：添加乘机人
	 *       
	 * 参数：无
	 * 返回值：无
	 */
	private void addPassengerThread() {
		// Reads the form again at call time instead of taking arguments. The spinner text is sent
		// as is, so renaming a list entry changes what the service receives.
		nameStr = name.getText().toString();
		cardNumStr = cardNum.getText().toString();
		cardTypeStr = spinner.getSelectedItem().toString();
		person = new Person();
		person.setName(nameStr);
		person.setNumber(cardNumStr);
		person.setCardType(cardTypeStr);
		String Result = PassagerService.getInstance().AddPassager(
				nameStr, cardNumStr, cardTypeStr);
		Log.e("Result", Result);
		XStream xstream1 = new XStream();
		// Permissions are set before parsing, so only the allowed types can be built from the
		// reply.
		restrictTypes(xstream1);
		// Maps the reply's root element WeldeLiaPassagerResponse onto WeldeLiaAddPassenger.
		xstream1.alias("WeldeLiaPassagerResponse", WeldeLiaAddPassenger.class);
		try {
			WeldeLiaAddPassenger response = (WeldeLiaAddPassenger)xstream1.fromXML(Result);
			//接收返回的VID
			String Status = response.Response.Status;
			String VID = response.Response.VID;
			person.setVid(VID);
			Log.e("Status",Status);
			// Status "0" counts as success. Any other status shows a failure toast and stores
			// nothing, and a null Status throws here and ends in the catch below.
			if(Status.equals("0")){
				helper = PersonDBHelper.newInstance(this);
				List<Person> list = new ArrayList<Person>();
				person.setIscheck(1);//此处手动将check标志置为1
				list.add(person);
				helper.savePersons(list);
			} else {
				ToastUtil.makeFailToast(this, "保存失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e1) {
			// Any exception lands here with the same network-error toast. That includes an
			// unparseable reply, a missing Response element, which makes the field access throw,
			// and a storage failure.
			ToastUtil.makeFailToast(this, "网络异常", Toast.LENGTH_SHORT).show();
			e1.printStackTrace();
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
			
			// Checks run in this order: blank name, then blank number, then the ID pattern. The
			// pattern blocks the save only when the selected type is the first entry, 身份证. For the
			// other types, any non-blank number reaches the inner else and is saved.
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
				// A number that matches the pattern is saved whatever type is selected. finish
				// follows the save call whether or not the save succeeded.
				addPassengerThread();
				finish();
			}
			
			break;
		// btn2 confirms leaving from the dialog, and btn3 only closes the dialog and keeps the
		// form open.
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
	public boolean isCardNum(String cardNum) {
		// matches() requires the whole string to fit: 17 digits, then a digit or an uppercase X,
		// 18 characters in all. For example, 12345678901234567X passes, while the same with a
		// lowercase x, or with only 17 characters, fails.
		String regex = "^[0-9]{17}([0-9]|X)";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(cardNum);
		return matcher.matches();
	}

}
