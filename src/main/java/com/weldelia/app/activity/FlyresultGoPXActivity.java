/*
 * Shows the filter panel for the onward flight list and applies the choice directly to
 * FlyGoResultActivity's static list, adapter and flight table helper. onCreate builds two tabs,
 * departure time slots and airlines, and hides the return-time tab. The airline list comes from
 * codes stored in the flight table, mapped to names through Static.AirComAN. On OK, the checked
 * slots become SQL-style conditions and the chosen names are mapped back to codes through
 * Static.AirComNA; the table is then queried and the result shown before the screen closes.
 */
package com.weldelia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.weldelia.app.R;
import com.weldelia.app.adapter.CompanyAdapter;
import com.weldelia.app.listener.DialogListener;
import com.weldelia.app.serializable.flight.Flight;
import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.util.Static;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选条件界面
 */
public class FlyresultGoPXActivity extends Activity {
	public static final String TAG = FlyresultGoPXActivity.class.getSimpleName();
	private ListView activity_px_lv;
	private List<String> list, company_code;
	private View view;
	private Button activity_px_ok, activity_px_no, activity_px_sjd,
			activity_px_hkgs, activity_px_fcsjd;
	private LinearLayout flyresult_px_lina, flyresult_px_linb, flyresult_px_linc;
	private CheckBox flyresult_box, activity_px_a, activity_px_b, activity_px_c, activity_px_d, activity_px_e;
	private List<String> listcode;
	private boolean THREAD_LOCK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.flyresult_go_px);
		((WeldeLiaApplication) getApplication()).addActivity(this);
		// Stretches the window to full width while keeping its height to the content.
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// 初始化设置变量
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

		// Each tab button swaps the on and off images of the tabs and shows one of the three
		// option panels.
		activity_px_sjd.setOnClickListener(new View.OnClickListener() {
			// 时间段按钮
			@Override
			public void onClick(View v) {
				activity_px_sjd.setBackgroundResource(R.drawable.go_flight_on);
				activity_px_hkgs
						.setBackgroundResource(R.drawable.company_off);
				activity_px_fcsjd
						.setBackgroundResource(R.drawable.back_flight_off);
				flyresult_px_lina.setVisibility(View.VISIBLE);
				flyresult_px_linb.setVisibility(View.GONE);
				flyresult_px_linc.setVisibility(View.GONE);
			}
		});
		// 隐藏
		activity_px_fcsjd.setVisibility(View.GONE);
		activity_px_hkgs.setOnClickListener(new View.OnClickListener() {
			// 航空公司
			@Override
			public void onClick(View v) {
				activity_px_sjd.setBackgroundResource(R.drawable.go_flight_off);
				activity_px_fcsjd
						.setBackgroundResource(R.drawable.back_flight_off);
				activity_px_hkgs.setBackgroundResource(R.drawable.company_on);
				flyresult_px_lina.setVisibility(View.GONE);
				flyresult_px_linb.setVisibility(View.VISIBLE);
				flyresult_px_linc.setVisibility(View.GONE);
			}
		});
		list = new ArrayList<String>();
		// Reads airline codes from the flight table that FlyGoResultActivity fills; each code
		// becomes a display name here, and selectCompanyCode reverses that lookup on OK.
		company_code = FlyGoResultActivity.flightDBHelper
				.getCompanyGoCode("flight F");
		Log.e("company_code", company_code.toString());
		for (int i = 0; i < company_code.size(); i++) {
			String name = Static.AirComAN.get(company_code.get(i));
			list.add(name);
			Log.e("name", name);
		}
		final CompanyAdapter CAdapter = new CompanyAdapter(list, this); // 显示本程航空公司
		Log.e("list", list.toString());
		view = LayoutInflater.from(this).inflate(R.layout.px_dialog, null);
		CheckBox Company_ok = (CheckBox) view.findViewById(R.id.px_dialog_ok);
		if (Company_ok.isChecked()) {
			Log.e("sss", "sss");
			flyresult_box.setChecked(false);
		}
		activity_px_lv.setAdapter(CAdapter);

		// 接口实现
		DialogListener set = new DialogListener();
		set.setTimeListener(activity_px_a, activity_px_b, activity_px_c, activity_px_d, activity_px_e);

		activity_px_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> time = selectTime();
				ArrayList<String> companyName = CAdapter.getCompanyName();
				Log.d(TAG, companyName.toString());
				ArrayList<String> companyCode = selectCompanyCode(companyName);
				// No slot and no airline chosen means no filter: the filtered list is reset to a
				// copy of the full list, so later clearing of flitersFlights leaves flights
				// intact.
				if (time.isEmpty() && companyCode.isEmpty()) {
					FlyGoResultActivity.flitersFlights = new ArrayList<Flight>(FlyGoResultActivity.flights);
					FlyGoResultActivity.adapter
							.appendData(FlyGoResultActivity.flights);
				} else {
					// getChangFlight receives the slot clauses and codes, and its result replaces
					// the filtered list; an empty result is still handed to the adapter, after the
					// toast.
					FlyGoResultActivity.flitersFlights.clear();
					FlyGoResultActivity.flitersFlights = FlyGoResultActivity.flightDBHelper
							.getChangFlight("flight", time, companyCode);
					Log.e("FlyGoResultActivity.flitersFlights",
							FlyGoResultActivity.flitersFlights.toString());
					if (FlyGoResultActivity.flitersFlights == null
							|| FlyGoResultActivity.flitersFlights.size() == 0) {
						Toast.makeText(FlyresultGoPXActivity.this,
								"没有对应的航班数据！", Toast.LENGTH_LONG).show();
					}
					FlyGoResultActivity.adapter
							.appendData(FlyGoResultActivity.flitersFlights);
				}
				finish();
			}
		});
		activity_px_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 根据选中的时间段生成查询条件
	 */
	private ArrayList<String> selectTime() {
		// Each checked box from b to e adds one clause on column s; e.g. b and d checked give two
		// clauses, 06:00–12:00 and 13:00–19:00. Bounds are inclusive, so 12:00 and 13:00 each fall
		// in two adjacent slots. Box a adds nothing, and with only a checked the list stays empty,
		// so OK shows every flight.
		ArrayList<String> time = new ArrayList<String>();
		if (activity_px_a.isChecked()) {
			time.clear();
		}
		if (activity_px_b.isChecked()) {
			time.add("(s>=datetime(\"06:00\") and s<=datetime(\"12:00\"))");
		}
		if (activity_px_c.isChecked()) {
			time.add("(s>=datetime(\"12:00\") and s<=datetime(\"13:00\"))");
		}
		if (activity_px_d.isChecked()) {
			time.add("(s>=datetime(\"13:00\") and s<=datetime(\"19:00\"))");
		}
		if (activity_px_e.isChecked()) {
			time.add("(s>=datetime(\"19:00\") and s<=datetime(\"24:00\"))");
		}
		return time;
	}

	/**
	 * Maps each chosen display name back to its airline code, in the same order as companyName.
	 */
	protected ArrayList<String> selectCompanyCode(ArrayList<String> companyName) {
		ArrayList<String> list = new ArrayList<String>();
		for (String name : companyName) {
			String code = Static.AirComNA.get(name);
			list.add(code);
		}
		return list;
	}
}
