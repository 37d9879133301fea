/*
 * Shows the return-trip version of the flight filter panel, where the user picks time ranges and
 * airlines, then rewrites the list held in FlyToResultActivity's static fields. onCreate hides the
 * departure-time tab, wires the return-time and company tabs to swap panels, and fills the airline
 * list from a new FlightDBHelper. On confirm, selectTime and selectCompanyCode build the filter,
 * FlyToResultActivity.flightDBHelper.getChangFlight runs it, and that activity's adapter is
 * refreshed before this one finishes. FlyToResultActivity's static flights, flitersToFlights,
 * adapter and flightDBHelper must be set before this opens.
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
import android.widget.Toast;

import com.weldelia.app.R;
import com.weldelia.app.adapter.CompanyToAdapter;
import com.weldelia.app.db.FlightDBHelper;
import com.weldelia.app.listener.DialogListener;
import com.weldelia.app.serializable.flight.Flight;
import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.util.Static;

import java.util.ArrayList;
import java.util.List;

public class FlyresultToPXActivity extends Activity {
	
	private Button activity_px_ok,activity_px_no,activity_px_sjd,activity_px_hkgs,activity_px_fcsjd;
	private CheckBox activity_px_a,activity_px_b,activity_px_c,activity_px_d,activity_px_e, flyresult_box;
	private ListView activity_px_lv;
	private LinearLayout flyresult_px_lina,flyresult_px_linb,flyresult_px_linc;
	private View view;
	/**
	 * list holds display names for the adapter, and company_tocode holds the airline codes they
	 * came from, index for index.
	 */
	private List<String> list,company_tocode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.flyresult_go_px);
		
		 ((WeldeLiaApplication)getApplication()).addActivity(this);
		// Full width and content height: -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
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
		// 回程页面不显示去程时间按钮
		activity_px_sjd.setVisibility(View.GONE);
		//跳到返程时间的点击事件
		activity_px_fcsjd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// sjd is GONE on this screen, but its background is still reset to off, as in the
				// departure screen.
				activity_px_sjd.setBackgroundResource(R.drawable.go_flight_off);
				activity_px_hkgs.setBackgroundResource(R.drawable.company_off);
				activity_px_fcsjd.setBackgroundResource(R.drawable.back_flight_onn);
				flyresult_px_lina.setVisibility(View.VISIBLE);
				// GONE, unlike INVISIBLE, also frees the space the hidden panels took.
				flyresult_px_linb.setVisibility(View.GONE);
				flyresult_px_linc.setVisibility(View.GONE);
			}
		});
		//跳到航空公司的点击事件
		activity_px_hkgs.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("mingyu", "回程航班");
				activity_px_sjd.setBackgroundResource(R.drawable.go_flight_off);
				activity_px_fcsjd.setBackgroundResource(R.drawable.back_flight_off);
				activity_px_hkgs.setBackgroundResource(R.drawable.company_on);
				flyresult_px_lina.setVisibility(View.GONE);
				flyresult_px_linb.setVisibility(View.VISIBLE);
				flyresult_px_linc.setVisibility(View.GONE);
			}
		});
		
		// Airline codes for the list come from a freshly created helper reading table flight, not
		// from FlyToResultActivity's helper, which the confirm handler uses.
		final FlightDBHelper dbto = new FlightDBHelper();
			list = new ArrayList<String>();
			company_tocode = dbto.getCompanyCode("flight");
			Log.e("回程code",company_tocode.toString());
			for (String code : company_tocode) {
				// Each code becomes a display name via Static.AirComAN, keeping list and
				// company_tocode aligned.
				String name = Static.AirComAN.get(code);
				list.add(name);	
			}
		final CompanyToAdapter CAdapter = new CompanyToAdapter(list,FlyresultToPXActivity.this);
		// Inflated only to read the starting state of px_dialog_ok; when that box is checked,
		// flyresult_box is unchecked.
		view = LayoutInflater.from(FlyresultToPXActivity.this).inflate(R.layout.px_dialog,null);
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
				// Filters are rebuilt from the widgets on each confirm, and names picked in
				// CompanyToAdapter are mapped back to codes for the query.
				ArrayList<String> time = selectTime();
				ArrayList<String> companyName = CAdapter.getCompanyName();
				ArrayList<String> companyCode = selectCompanyCode(companyName);
				//根据选择结果返回刷新后的flight表
				if(time.isEmpty() && companyCode.isEmpty()){
					// With no filter the adapter gets the full list, and flitersToFlights, which a
					// row tap reads, a copy of it.
					FlyToResultActivity.flitersToFlights = new ArrayList<Flight>(FlyToResultActivity.flights);
					// Because the no-filter branch stores a copy, a later clear in the other
					// branch empties that copy and leaves flights intact.
					FlyToResultActivity.adapter.appendData(FlyToResultActivity.flights);
				}else{
					Log.d("flight:", FlyToResultActivity.flitersToFlights.toString());
					// Clearing empties the list object stored so far, before the field is pointed
					// at the new query result.
					FlyToResultActivity.flitersToFlights.clear();
					FlyToResultActivity.flitersToFlights = FlyToResultActivity.flightDBHelper.getChangFlight("flight", time, companyCode);
					// A null or empty result shows a toast, but the adapter is still handed that
					// result below.
					if(FlyToResultActivity.flitersToFlights == null || FlyToResultActivity.flitersToFlights.size() == 0){
						Toast.makeText(FlyresultToPXActivity.this, "没有对应的航班数据！", Toast.LENGTH_LONG).show();
					}
					FlyToResultActivity.adapter.appendData(FlyToResultActivity.flitersToFlights);
					Log.d("刷新后flight国内", FlyToResultActivity.flitersToFlights.toString());
				}
				// Finishing returns to FlyToResultActivity, whose adapter already holds the
				// refreshed data.
				FlyresultToPXActivity.this.finish();
			}
		});
		//取消按钮的点击事件
		activity_px_no.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel finishes without touching any of FlyToResultActivity's static lists.
				FlyresultToPXActivity.this.finish();
			}
		});
		
		

	}

	/**
	 * 获取返程选中时间后返回的数组
	 */
	private ArrayList<String> selectTime() {
		// Boxes b to e each add one range clause on column s, in that fixed order; checking c and
		// e gives 12:00–13:00 then 19:00–24:00.
		ArrayList<String> time = new ArrayList<String>();
		
		// Box a adds no clause, and the list is still empty here, so the clear changes nothing; a
		// alone returns an empty list, which confirm treats as no time filter.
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
	 * 获取返程航空公司的code码的值
	 */
	private ArrayList<String> selectCompanyCode(ArrayList<String> companyName) {
		// Each selected name maps back to its code through Static.AirComNA in the same order, so
		// an empty selection gives an empty list and no airline filter.
		ArrayList<String> list = new ArrayList<String>();
		for(String name :companyName){
			String code = Static.AirComNA.get(name);
			list.add(code);
		}
		return list;
	}
	
}
