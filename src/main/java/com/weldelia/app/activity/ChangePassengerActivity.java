/*
 * Shows the stored passengers for editing and deletes the entries held in the shared
 * Constanst.nums list. The list view is filled from PersonDBHelper.getPersonsNoCheck and narrowed
 * as the search box text changes. The top button opens a confirm dialog only while Constanst.i is
 * above zero. Confirming sends the joined ids to PassagerService on a worker thread and removes
 * the same people from the local database when the status is "0". It then reloads the list on the
 * main thread.
 */
package com.weldelia.app.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.app.R;
import com.weldelia.app.adapter.ChangePassengerAdapter;
import com.weldelia.app.db.PersonDBHelper;
import com.weldelia.app.entity.Constanst;
import com.weldelia.app.entity.Person;
import com.weldelia.app.serializable.WeldeLiaGlobalResponse;
import com.weldelia.app.util.ToastUtil;
import com.weldelia.app.webservice.PassagerService;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChangePassengerActivity extends FragmentActivity implements View.OnClickListener{
	public static final int CODE=2;
	private Button change_ok,return_button,btn2,btn3;
	private TextView changetitle;
	private ListView listview;
	private ChangePassengerAdapter adapter;
	private EditText find_nameandnum;
	private PersonDBHelper helper;
	private ArrayList<Person> list;//获取完整数据集  包括不可选数据
	private Dialog dialog;
	Person person;
	/**
	 * Holds the list object that Constanst.nums points to when the activity is built. Entries
	 * added to that object show up here, but reassigning the static field later would not.
	 */
	List<Map<String,Person>> datas=Constanst.nums;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		helper=PersonDBHelper.newInstance(this);
		setContentView(R.layout.activity_change_passenger);
		View view = View.inflate(this,
				R.layout.confirm_menu, null);
		// The confirm dialog is built once here and reused. Its btn2 and btn3 are routed through
		// this activity's onClick.
		dialog = new Dialog(this, R.style.dialog);
		
		btn2=(Button)view.findViewById(R.id.btn2);
		btn3=(Button)view.findViewById(R.id.btn3);
		
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
	
		dialog.setContentView(view);
		setViews();
	}
	private void setViews() {
		change_ok=(Button)findViewById(R.id.top_home);
		return_button=(Button)findViewById(R.id.top_return);
		change_ok.setOnClickListener(this);
		return_button.setOnClickListener(this);
		changetitle=(TextView)findViewById(R.id.top_title);
		changetitle.setText("编辑乘机人");
		change_ok.setVisibility(View.VISIBLE);
		change_ok.setText("删除");
		change_ok.setTextColor(Color.RED);
		change_ok.setTextSize(20);
		find_nameandnum = (EditText) findViewById(R.id.find_nameandnum);
		listview = (ListView) findViewById(R.id.deletelist);
		//adapter初始化
		list = helper.getPersonsNoCheck();
		// adapter is still null on the first call, so clear runs only if setViews is called again.
		if(adapter!=null)
			adapter.clear();
		adapter=new ChangePassengerAdapter(this,list);
		listview.setAdapter(adapter);
		
		//编辑框获取焦点，提示信息消失
		find_nameandnum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					find_nameandnum.setHint("");
				}
			}
		});
		
		//textwatch查询
		find_nameandnum.addTextChangedListener(new TextWatcher() {
			// findPersons carries the result of onTextChanged over to afterTextChanged, which runs
			// after it for the same edit. The whole box text is used as the query, not just the
			// changed part.
			private ArrayList<Person> findPersons = new ArrayList<Person>();

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = "";
			
				text += find_nameandnum.getText()
						.toString();
				findPersons = helper.getFindPersons(text);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				appendData(findPersons);
			}
		});
	
	}
	
	/**
	 * Clears list (the adapter's) and refills it in place, and tells the list view. A null argument
	 * leaves it empty.
	 */
	public void appendData(List<Person> p){
		list.clear();
		if(p!=null)
			list.addAll(p);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.top_return://返回
			finish();
			break;
		case R.id.top_home://删除
			Log.d("e", ""+Constanst.i);
			// A count of zero or less leaves the dialog closed, so nothing is sent.
			if(Constanst.i>0)
				dialog.show();
			break;
		case R.id.btn2:
			dialog.dismiss();
			break;
		case R.id.btn3:
			// Each map contributes its first key, so entries keyed 12 and 34 give ids ",12,34"
			// with a leading comma.
			String vid="";
			for (Map<String, Person> data : datas) {
				vid+=","+data.keySet().iterator().next();
			}
			final String ids=vid;
			// The server is asked off the main thread; the toast and the list go back to it.
			new Thread() {
				public void run() {
					String Result=PassagerService.getInstance().DeletePassager(ids);
					XStream xstream1=new XStream();
					XStream.setupDefaultSecurity(xstream1);
					xstream1.allowTypesByWildcard(new String[]{WeldeLiaGlobalResponse.class.getPackage().getName()+".**"});
					xstream1.alias("WeldeLiaPassagerResponse", WeldeLiaGlobalResponse.class);
					try{  
					    WeldeLiaGlobalResponse rsps = (WeldeLiaGlobalResponse)xstream1.fromXML(Result);  
					    // Local rows are removed only after the server answers "0". The removal
					    // uses the Person values of the same maps whose keys were sent.
					    if(rsps.Response.Status.equals("0")){

							for(Map<String,Person> data:datas){
								String vid2 = data.keySet().iterator().next();
								Person p = data.get(vid2);
								helper.deletePerson(p);
							}
							
				    	}else{
				    		runOnUiThread(new Runnable() {
				    			public void run() {
				    				ToastUtil.makeFailToast(ChangePassengerActivity.this, "保存失败，请稍后重试", Toast.LENGTH_SHORT).show();
				    			}
				    		});
				    	}
					    
					}catch(Exception e){  
						System.out.println("exception");
					    e.getMessage();  
					}  
					// This reload sits outside the try, so it runs alike after success, after a
					// non-zero status or after an exception. It replaces both list and adapter, so
					// later appendData calls work on the fresh list.
					runOnUiThread(new Runnable() {
						public void run() {
							list=helper.getPersonsNoCheck();
							adapter=new ChangePassengerAdapter(ChangePassengerActivity.this,list);
							listview.setAdapter(adapter);
							dialog.dismiss();
						}
					});
				}
			}.start();
		}
		
	   
	}
	
	
}
