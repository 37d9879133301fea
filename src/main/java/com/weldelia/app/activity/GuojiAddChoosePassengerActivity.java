/*
 * Collects an international passenger's details on a form, sends them to a remote service and,
 * when the reply reports success, stores the passenger locally. onCreate reads the user name from
 * preferences and calls setViews, which fills the spinners and wires every listener. The save
 * button checks that name and number are present, then starts a worker thread that runs
 * addPassengerThread and finishes the screen on the UI thread. addPassengerThread turns the form's
 * labels into service codes, calls InterPersonService.savePerson, parses the JSON reply with Gson
 * and inserts a GuojiPerson whose vid is the returned body. Two date dialogs share the month, day
 * and year fields, and each writes its formatted date into its own text view.
 */
package com.weldelia.app.activity;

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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
 * onClick serves two buttons from the shared title bar: top_return closes the screen and top_home,
 * relabelled here, saves.
 */
public class GuojiAddChoosePassengerActivity extends Activity implements OnClickListener{
	
	private EditText name,cardNum,cardType;
	/**
	 * Filled from the form by addPassengerThread at save time, then reused to build both the
	 * service call and the local record.
	 */
	private String nameStr,cardNumStr,cardTypeStr,sexstr,passengertypestr,guojistr,birstr,fadistr,youxiaoqistr;
	private ListView lv;
	private GuojiPersonDBHelper helper;
	int  id;
	private CityDBHelper db;
	private Spinner cardTypespinner,personspinner,sexspinner,guojispinner,spinnerfadi;
	private Button deleteItem;
	private TextView addtitle;
	private TextView borthdate1,validtext;
	private Button return_button;
	/**
	 * Card type labels. addPassengerThread matches these exact strings to pick the service code,
	 * so a changed label falls back to code "1".
	 */
	private List<String> list = new ArrayList<String>();
	private List<String> sexlist = new ArrayList<String>();
	private List<String> pertypelist = new ArrayList<String>();
	/**
	 * Replaced in setViews by the country names from CityDBHelper. That list feeds both the
	 * nationality and the issuing-country spinners.
	 */
	private List<String> countrylist = new LinkedList<String>();
	private ArrayAdapter<String> adapter,sexadapter,pertypeadapter,countryadapter;
	/**
	 * Written by both date listeners and read right after in their updateDate, so each call
	 * formats only the values it has just set.
	 */
	private String month,day,myyear;
	private ViewGroup borthdate;
	private ImageView changyong;
	/**
	 * Flips on each press of the image, and the image shows the on or off drawable to match.
	 */
	private boolean ischangyong = false;
	private SharedPreferences sp;
	private SharedPreferences tempSp;
	private String username;
	private TextView cardTypetext;
	/**
	 * Message codes for handler. Only UPSUCCESS is handled; any other code falls to default and
	 * does nothing.
	 */
	private static final int UPFAIL = 1;
	private static final int UPSUCCESS = 2;
	private String vidStr;
	private GuojiPerson person;
	private ArrayList<GuojiPerson> persons;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPSUCCESS:
				setDatas();
				break;
			default:
				break;
			}
		}

		private void setDatas() {
		}
	};

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView adds content; Android rejects
		// the request afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_car_person_add1);
		// The user name comes from one of two preference files, depending on login state: "netName"
		// of the login's file, "name" of the temporary account's.
		if (ToastUtil.isloginuser()) {
			sp = getSharedPreferences("passwordFile", MODE_PRIVATE);
			username = sp.getString("netName", null);
		}
		else {
			tempSp = getSharedPreferences("tempPasswordFile", MODE_PRIVATE);
			username = tempSp.getString("name", null);
		}
		// Must exist before setViews, which asks it for the country names.
		db = new CityDBHelper();
		setViews();
	}
	
	private void setViews(){
		name = (EditText)findViewById(R.id.edit_name);
		borthdate1 = (TextView)findViewById(R.id.edit_borth);
		borthdate = (ViewGroup)findViewById(R.id.borthdate);
		changyong = (ImageView) findViewById(R.id.normalpersonimg);
		validtext = (TextView)findViewById(R.id.card_valid);
		// Toggles on ACTION_DOWN only. Returning true consumes the whole gesture, so the matching
		// ACTION_UP arrives here too and does not toggle it back.
		changyong.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				
				case MotionEvent.ACTION_DOWN:
					if (!ischangyong) {
						changyong.setImageResource(R.drawable.add_person_on);
						ischangyong = true;
					}else {
						changyong.setImageResource(R.drawable.add_person_off);
						ischangyong = false;
					}
					break;
				case MotionEvent.ACTION_UP:
					
					break;

				default:
					break;
				}
				return true;
			}
		});
		
		borthdate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Month is zero-based, so the dialog always opens at 1 January 1990, not at the
				// last date picked.
				DatePickerDialog dpd = new DatePickerDialog(GuojiAddChoosePassengerActivity.this, 
				Datelistener, 
				1990, 0, 1);
				dpd.show();
				
			} 
			
		});
		
		validtext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DatePickerDialog dpd = new DatePickerDialog(GuojiAddChoosePassengerActivity.this, 
				Datelistener1, 
				1990, 0, 1);
				dpd.show();
				
			}
			
		});
		
		// The hint is cleared on any focus change, gaining or losing, and is never restored.
		name.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {  
			  
            @Override  
            public void onFocusChange(View v, boolean hasFocus) {  
                    name.setHint("");  
            }  
        }); 
		cardNum = (EditText)findViewById(R.id.edit_num);
		  cardNum.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {  
			  
	            @Override  
	            public void onFocusChange(View v, boolean hasFocus) {  
	                    cardNum.setHint("");  
	            }  
	        }); 
		cardTypespinner = (Spinner)findViewById(R.id.spinner_card_type);
		personspinner = (Spinner) findViewById(R.id.spinner_person);
		sexspinner = (Spinner) findViewById(R.id.edit_sex);
		guojispinner = (Spinner)findViewById(R.id.spinner_guoji);
		spinnerfadi = (Spinner)findViewById(R.id.spinner_card_address);
		cardTypetext = (TextView)findViewById(R.id.cardTypeText);
		list.add("护照");
		list.add("台胞证");
		list.add("港澳通行证");
		sexlist.add("男");
		sexlist.add("女");
		pertypelist.add("成人");
		// The same adapter backs two spinners, so they show one list while keeping separate
		// selections.
		countrylist = db.getCountryNames(GuojiAddChoosePassengerActivity.this);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		
		sexadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, sexlist);
		
		pertypeadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,pertypelist);
		
		countryadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,countrylist);
		// 第三步：为适配器设置下拉列表下拉时的菜单样式。
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sexadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pertypeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countryadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 第四步：将适配器添加到下拉列表上
		cardTypespinner.setAdapter(adapter);
		sexspinner.setAdapter(sexadapter);
		personspinner.setAdapter(pertypeadapter);
		guojispinner.setAdapter(countryadapter);
		spinnerfadi.setAdapter(countryadapter);
		
		//第五步：添加监听器
		personspinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				parent.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});
		
		sexspinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				parent.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});
		
		guojispinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				parent.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});
		
		spinnerfadi.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				 parent.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});
		
		cardTypespinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Resets the label on each selection. onNothingSelected replaces it with "NONE".
				cardTypetext.setText("证件类型");
				 parent.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				cardTypetext.setText("NONE");
				parent.setVisibility(View.VISIBLE);
			}

			
		});
		// Returning false leaves the touch to the spinner's own handling, so the dropdown still
		// opens.
		cardTypespinner.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		cardTypespinner.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		// The title bar's home button is reused as a red "保存" (save) button wired to onClick.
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
	}
	
	/**
	 * Runs on the worker thread that onClick starts. The service call and the local insert both
	 * complete before the screen finishes.
	 */
	private void addPassengerThread(){
		nameStr = name.getText().toString();
		cardNumStr = cardNum.getText().toString();
		cardTypeStr = cardTypespinner.getSelectedItem().toString();
		passengertypestr = personspinner.getSelectedItem().toString();
		sexstr = sexspinner.getSelectedItem().toString();
		guojistr = guojispinner.getSelectedItem().toString();
		birstr = borthdate1.getText().toString();
		fadistr = spinnerfadi.getSelectedItem().toString();
		youxiaoqistr = validtext.getText().toString();
		// Each date is parsed and re-formatted to yyyy-MM-dd. Dialog text such as "1990-03-05"
		// survives unchanged, and if parsing fails the raw text is sent as it is.
		SimpleDateFormat  sdf=new SimpleDateFormat("yyyy-MM-dd");
        try {
			Date date = sdf.parse(birstr);
			birstr = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        try {
			Date date = sdf.parse(youxiaoqistr);
			youxiaoqistr = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Defaults apply when no label matches: sex "0" and card type "1".
		String commitsex = "0";
		String commitptstr = "1";
		if (sexstr.equals("男")) {
			commitsex = "0";
		}
		else if (sexstr.equals("女")) {
			commitsex = "1";
		}
		// card type code sent to the service
		if (cardTypeStr.equals("护照")) {
			commitptstr = "1";
		}
		else if (cardTypeStr.equals("台胞证")) {
			commitptstr = "2";
		}
		else if(cardTypeStr.equals("港澳通行证")){
			commitptstr = "3";
		}
		// Both country codes are looked up by the display name chosen in each spinner.
		String commitguojistr = db.getCountryCode(GuojiAddChoosePassengerActivity.this, guojistr);;
		String commitfadistr = db.getCountryCode(GuojiAddChoosePassengerActivity.this, fadistr);
		person = new GuojiPerson();
		
		person.setName(nameStr);
		person.setNumber(cardNumStr);
		// The local record keeps the display text for card type and passenger type, and the sex as
		// the code sent to the service, as the server's list gives it.
		person.setCardType(cardTypeStr);
		person.setBirthdate(birstr);
		person.setGuoji(commitguojistr);
		person.setPersontype(passengertypestr);
		person.setQianfadi(commitfadistr);
		person.setSex(commitsex);
		person.setYouxiaoqi(youxiaoqistr);
		String addyugaonum = "0";
		// The reply text comes back directly, so this worker thread waits for the service. The "0"
		// values are passed literally.
		String Result = InterPersonService.getInstance().savePerson(username,addyugaonum, nameStr, "0", commitsex, commitptstr, cardNumStr, youxiaoqistr, birstr, commitfadistr, commitguojistr);
		Log.d("result", Result);
		// Gson fills GuojiPersonSave from the reply. Only ResultCode "00000" leads to a local
		// insert, with ResponseBody kept as the vid.
		GuojiPersonSave ps = new Gson().fromJson(Result, GuojiPersonSave.class);
		if (ps.ResultCode.equals("00000")) {
			Log.i("AddSucess", "11");
			// The local helper is created and used only on success, so a rejected save leaves the
			// local list unchanged.
			helper = GuojiPersonDBHelper.newInstance(this);
			person.setIscheck(1);
			person.setVid(ps.ResponseBody);
			helper.insertPerson(person);
		}
	
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.top_return:
			finish();
			break;
		case R.id.top_home:
			// trim makes whitespace-only input count as empty. Name is checked first, so at most
			// one toast appears per press.
			if(name.getText().toString().trim().equals("")){
				Toast.makeText(GuojiAddChoosePassengerActivity.this, "请输入姓名", Toast.LENGTH_LONG).show();
			}else if (cardNum.getText().toString().trim().equals("")) {
				Toast.makeText(GuojiAddChoosePassengerActivity.this, "请输入证件号码", Toast.LENGTH_LONG).show();
			}
			else{
				// The screen closes after the save attempt whether or not the service accepted it.
				// The attempt runs off the main thread, and the screen closes on it afterwards.
				new Thread() {
					public void run() {
						addPassengerThread();
						Log.d("addsuccess", "77");
						runOnUiThread(new Runnable() {
							public void run() {
								finish();
							}
						});
					}
				}.start();
			}
			break;

		default:
			break;
		}
	}
	
	
	private DatePickerDialog.OnDateSetListener Datelistener = 
			new DatePickerDialog.OnDateSetListener() {
		
		public void onDateSet(DatePicker datePicker, 
				int year, int month, int dayOfMonth) {
			// month arrives zero-based. Picking 5 March gives month 2, stored as "03", with day
			// "05", so the text reads "1990-03-05".
			myyear = String.valueOf(year);
			
			if (month+1 < 10) {
				GuojiAddChoosePassengerActivity.this.month = "0"+String.valueOf(month+1);
			}
			else {
				GuojiAddChoosePassengerActivity.this.month = String.valueOf(month+1);
			}
			if (dayOfMonth < 10) {
				day = "0" + String.valueOf(dayOfMonth);
			}
			else {
				day = String.valueOf(dayOfMonth); 
			}
			updateDate();
		}
		
		/** 
		 * 日期控件的事件 
		 */ 
			
		private void updateDate() { 
			// Shows the birth date that addPassengerThread later parses back with yyyy-MM-dd.
			borthdate1.setText(myyear + "-" + month + "-" + day); 
		} 

	};
	
	private DatePickerDialog.OnDateSetListener Datelistener1 = 
			new DatePickerDialog.OnDateSetListener() {		
		public void onDateSet(DatePicker datePicker, 
				int year, int month, int dayOfMonth) {
			// Builds the date the same way as Datelistener but writes it to the expiry field,
			// overwriting the shared month and day first.
			myyear = String.valueOf(year);
			
			if (month + 1 < 10) {
				GuojiAddChoosePassengerActivity.this.month = "0"+String.valueOf(month + 1);
			}
			else {
				GuojiAddChoosePassengerActivity.this.month = String.valueOf(month + 1);
			}
			if (dayOfMonth < 10) {
				day = "0" + String.valueOf(dayOfMonth);
			}
			else {
				day = String.valueOf(dayOfMonth); 
			}
			updateDate();
		}
		
		/** 
		 * 日期控件的事件 
		 */ 
			
		private void updateDate() { 
			// Shows the expiry date that addPassengerThread sends as the document validity.
			validtext.setText(myyear + "-" + month + "-" + day); 
		} 

	};
	
}
