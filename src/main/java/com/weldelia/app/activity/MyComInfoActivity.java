/*
 * Displays company contact details handed over by the caller. onCreate hides the title bar, binds
 * seven text views and copies seven string extras from the launching intent into fields, then
 * showInfo pushes each field into its view. The top bar's return button closes the screen. Nothing
 * is fetched or saved here, so the text shown is exactly what the caller put into the intent.
 */
package com.weldelia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.weldelia.app.R;

/**  
* ClassName: MyComInfoActivity 
* Description: 公司信息界面 
*/
public class MyComInfoActivity extends Activity implements View.OnClickListener{

	private TextView tv_CompName;
	private TextView tv_CompPhone;
	private TextView tv_Email;
	private TextView tv_CompAddr;
	private TextView tv_CompFax;
	private TextView tv_Person;
	private TextView tv_OnlineContact;
	
	private String compName;
	private String compPhone;
	private String email;
	private String compAddr;
	private String compFax;
	private String person;
	private String onlineContact;
	
	private TextView mycominfo_title;
	private Button comp_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉Activity的标题栏
 		requestWindowFeature(Window.FEATURE_NO_TITLE);
 		// The window feature request just above has to come before the content view is set;
 		// requesting it afterwards throws.
 		setContentView(R.layout.activity_mycompany);
		
 		mycominfo_title = (TextView) findViewById(R.id.top_title);
		mycominfo_title.setText("公司信息");
		comp_button = (Button) findViewById(R.id.top_return);
		comp_button.setOnClickListener(this);
		
		tv_CompName = (TextView) findViewById(R.id.comName);
		tv_CompPhone = (TextView) findViewById(R.id.comPhone);
		tv_Email = (TextView) findViewById(R.id.comEmail);
		tv_CompAddr = (TextView) findViewById(R.id.comAddress);
		tv_CompFax = (TextView) findViewById(R.id.comFax);
		tv_Person = (TextView) findViewById(R.id.personName);
		tv_OnlineContact = (TextView) findViewById(R.id.msnorqq);
		
		Intent intent = getIntent();
		compName = intent.getStringExtra("compName");
		compPhone = intent.getStringExtra("compPhone");
		// Keys must match the sender's exactly, and this one is Email with a capital E, unlike the
		// keys around it; an extra that is missing comes back as null.
		email = intent.getStringExtra("Email");
		compAddr = intent.getStringExtra("compAddr");
		compFax = intent.getStringExtra("compFax");
		person = intent.getStringExtra("person");
		onlineContact = intent.getStringExtra("onlineContact");

        showInfo();
	}
	
	/**
	 * 
	 * Description:<显示信息方法> 
	 */
	private void showInfo (){
		tv_CompName.setText(compName);
		tv_CompPhone.setText(compPhone);
		tv_Email.setText(email);
		tv_CompAddr.setText(compAddr);
		tv_CompFax.setText(compFax);
		tv_Person.setText(person);
		tv_OnlineContact.setText(onlineContact);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.top_return:
			finish();
			break;
		}
		
	}
}
