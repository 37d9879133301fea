/*
 * Shows a full-width filter panel over the flight results where the user picks departure time
 * ranges and airlines, then rewrites the result list held in FlyResultActivity's static fields.
 * onCreate wires three tab buttons that swap panels and fills the airline list from codes read
 * through FlyResultActivity.flightDBHelper. On confirm, selectTime builds time clauses,
 * selectCompanyCode builds airline codes, and getChangFlight runs the query. FlyResultActivity's
 * static flightDBHelper, flights and adapter must already be set when this opens, because both
 * onCreate and the confirm handler read them.
 */
package com.weldelia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.weldelia.app.R;
import com.weldelia.app.adapter.CompanyAdapter;
import com.weldelia.app.listener.DialogListener;
import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.util.Static;

import java.util.ArrayList;
import java.util.List;

public class FlyresultPXActivity extends Activity {
	
	/**
	 * Confirm, cancel and three tab buttons; each tab click sets its own background to the on
	 * drawable and the other two to off.
	 */
	private Button activity_px_ok,activity_px_no,activity_px_sjd,activity_px_hkgs,activity_px_fcsjd;
	/**
	 * activity_px_a to activity_px_e are the time-range boxes read by selectTime; flyresult_box is
	 * only written in this class, by the px_dialog check below.
	 */
	private CheckBox activity_px_a,activity_px_b,activity_px_c,activity_px_d,activity_px_e,flyresult_box;
	private ListView activity_px_lv;
	private LinearLayout flyresult_px_lina,flyresult_px_linb,flyresult_px_linc;
	private View view;
	private List<String> list;
	/**
	 * Airline codes from the database, at the same indexes as the display names in list, which
	 * feed the adapter.
	 */
	private List<String> company_code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.flyresult_px);
		
		 ((WeldeLiaApplication)getApplication()).addActivity(this);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the window fills the screen width and is
		// as tall as its content.
		getWindow().setLayout(-1, -2);
		
		activity_px_a = (CheckBox) findViewById(R.id.activity_px_a);
		activity_px_b = (CheckBox) findViewById(R.id.activity_px_b);
		activity_px_c = (CheckBox) findViewById(R.id.activity_px_c);
		activity_px_d = (CheckBox) findViewById(R.id.activity_px_d);
		activity_px_e = (CheckBox) findViewById(R.id.activity_px_e);
		activity_px_ok = (Button) findViewById(R.id.activity_px_ok);
		activity_px_no = (Button) findViewById(R.id.activity_px_no);
		activity_px_sjd = (Button) findViewById(R.id.activity_px_sjd);
		activity_px_hkgs = (Button) findViewById(R.id.activity_px_hkgs);
		activity_px_fcsjd = (Button) findViewById(R.id.activity_px_fcsjd);
		activity_px_lv = (ListView) findViewById(R.id.activity_px_lv);
		
		flyresult_px_lina = (LinearLayout) findViewById(R.id.flyresult_px_lina);
		flyresult_px_linb = (LinearLayout) findViewById(R.id.flyresult_px_linb);
		flyresult_px_linc = (LinearLayout) findViewById(R.id.flyresult_px_linc);
		
		flyresult_box = (CheckBox) findViewById(R.id.flyresult_box);
		//跳到时间的点击事件
		activity_px_sjd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity_px_sjd.setBackgroundResource(R.drawable.go_flight_on);
				activity_px_hkgs.setBackgroundResource(R.drawable.company_off);
				activity_px_fcsjd.setBackgroundResource(R.drawable.back_flight_off);
				// The departure-time tab and the return-time tab both show the same time panel
				// lina; INVISIBLE hides the other panels but keeps their space in the layout.
				flyresult_px_lina.setVisibility(View.VISIBLE);
				flyresult_px_linb.setVisibility(View.INVISIBLE);
				flyresult_px_linc.setVisibility(View.INVISIBLE);
			}
		});
		//跳到返程时间的点击事件
		activity_px_fcsjd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity_px_sjd.setBackgroundResource(R.drawable.go_flight_off);
				activity_px_hkgs.setBackgroundResource(R.drawable.company_off);
				activity_px_fcsjd.setBackgroundResource(R.drawable.back_flight_onn);
				flyresult_px_lina.setVisibility(View.VISIBLE);
				flyresult_px_linb.setVisibility(View.INVISIBLE);
				flyresult_px_linc.setVisibility(View.INVISIBLE);
			}
		});
		//跳到航空公司的点击事件
		activity_px_hkgs.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity_px_sjd.setBackgroundResource(R.drawable.go_flight_off);
				activity_px_fcsjd.setBackgroundResource(R.drawable.back_flight_off);
				activity_px_hkgs.setBackgroundResource(R.drawable.company_on);
				// Only the company tab shows panel linb; none of these handlers makes linc
				// visible.
				flyresult_px_lina.setVisibility(View.INVISIBLE);
				flyresult_px_linb.setVisibility(View.VISIBLE);
				flyresult_px_linc.setVisibility(View.INVISIBLE);
			}
		});
		
		list = new ArrayList<String>();
		// Codes come from FlyResultActivity's shared helper, and each is turned into a display
		// name through Static.AirComAN, keeping one name per code at the same index.
		company_code = FlyResultActivity.flightDBHelper.getCompanyCode("flight F");
		for(String code: company_code){
			String name = Static.AirComAN.get(code);
			list.add(name);	
			Log.e("name",name);
		}
		Log.e("code",company_code.toString());
		final CompanyAdapter CAdapter = new CompanyAdapter(list,FlyresultPXActivity.this);
		// px_dialog is inflated here only to read the starting state of its px_dialog_ok box; the
		// shown code does not add this view to the window.
		view = LayoutInflater.from(FlyresultPXActivity.this).inflate(R.layout.px_dialog,null);
		//根据背景资源框是否被选中，
		CheckBox Company_ok = (CheckBox) view.findViewById(R.id.px_dialog_ok);
		if(Company_ok.isChecked()){
			flyresult_box.setChecked(false);
		}
		//添加航空公司列表
		activity_px_lv.setAdapter(CAdapter);
		
		DialogListener set = new DialogListener();
		set.setTimeListener(activity_px_a, activity_px_b, activity_px_c, activity_px_d, activity_px_e);
		
		//确认按钮的点击事件
		activity_px_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			
				// Both filters are rebuilt from the current widget state on each confirm, and the
				// names selected in the adapter are mapped back to codes so the query filters by
				// code.
				ArrayList<String> time = selectTime();
				ArrayList<String> companyName = CAdapter.getCompanyName();
				ArrayList<String> companyCode = selectCompanyCode(companyName);
				//根据选择结果返回刷新后的flight表
				if(time.isEmpty() && companyCode.isEmpty()){
					FlyResultActivity.flitersFlights = FlyResultActivity.flights;
					FlyResultActivity.adapter.appendData(FlyResultActivity.flights);
				}else{
					// getChangFlight returns a new list, which replaces the filtered one.
					FlyResultActivity.flitersFlights = FlyResultActivity.flightDBHelper.getChangFlight("flight", time, companyCode);
					FlyResultActivity.adapter.appendData(FlyResultActivity.flitersFlights);
				}
				
				// Finishing returns to the results screen, whose adapter already holds the new
				// data.
				FlyresultPXActivity.this.finish();
			}
		});
		//取消按钮的点击事件
		activity_px_no.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel leaves the static lists and the adapter untouched.
				FlyresultPXActivity.this.finish();
			}
		});
		
		
	}

	/**
	 * 获取选中时间后返回的数组
	 */
	private ArrayList<String> selectTime() {
		// Each checked box from b to e adds one SQL range clause on column s; with b and d checked
		// the result is two clauses, 06:00–12:00 then 13:00–19:00.
		ArrayList<String> time = new ArrayList<String>();
		
		// Box a adds no clause, and the list is still empty at this point, so the clear leaves it
		// empty; a alone yields an empty list, which the confirm handler treats as no time filter.
		if(activity_px_a.isChecked()){
			time.clear();
		}
		
		if(activity_px_b.isChecked()){
			time.add("(s>=datetime(\"06:00\") and s<=datetime(\"12:00\"))");
		}
		
		if(activity_px_c.isChecked()){
			time.add("(s>=datetime(\"12:00\") and s<=datetime(\"13:00\"))");
		}
		
		if(activity_px_d.isChecked()){
			time.add("(s>=datetime(\"13:00\") and s<=datetime(\"19:00\"))");
		}
		
		if(activity_px_e.isChecked()){
			time.add("(s>=datetime(\"19:00\") and s<=datetime(\"24:00\"))");
		}
		
		return time;
	}
	
	/**
	 * 获取航空公司的code码的值
	 */
	protected ArrayList<String> selectCompanyCode(ArrayList<String> companyName) {
		// Each selected name maps back to a code through Static.AirComNA, one entry per name in
		// the same order, so an empty selection means no airline filter.
		ArrayList<String> list = new ArrayList<String>();
		for(String name :companyName){
			String code = Static.AirComNA.get(name);
			list.add(code);
		}
		return list;
	}
}
