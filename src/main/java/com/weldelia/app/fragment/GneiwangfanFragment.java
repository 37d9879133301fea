/*
 * Manages the passenger list of a domestic round-trip order hosted by DingguoneiwangfanActivity,
 * which each getActivity() cast here requires. onCreate prepares PersonDBHelper and a
 * PassengerAdapter whose callback pushes the count to the label and to the activity's price text.
 * onViewCreated binds the views and wires the add row to ChoosePassengersActivity. If the
 * activity's image state is true, it also swaps in the checked persons from the database with a
 * fresh adapter. The openData overloads add passengers through the current adapter.
 */
package com.weldelia.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weldelia.app.R;
import com.weldelia.app.activity.ChoosePassengersActivity;
import com.weldelia.app.activity.DingguoneiwangfanActivity;
import com.weldelia.app.adapter.PassengerAdapter;
import com.weldelia.app.db.PersonDBHelper;
import com.weldelia.app.entity.ListViewRun;
import com.weldelia.app.entity.Person;
import com.weldelia.app.serializable.flight.Flight;

import java.util.ArrayList;

public class GneiwangfanFragment extends Fragment {
	private ListViewRun lv; // 自定义乘机人编辑
	private PassengerAdapter adapter; // 编辑乘机人Adapter
	private RelativeLayout addPasseLay; // 添加乘机人
	public static String jsj;
	private String K;
	private String P;
	private Flight flight;
	private ScrollView scrollview; // scrollview
	private TextView totalperson; // 人数
	private PersonDBHelper helper; // 数据库
	public ArrayList<Person> p; // 预定人
	private ArrayList<Person> PList; // 人员
	private ImageView iv;
	private int PICK_CONTACT_RESULT = 10;

	/**
	 * 初始化数据库
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The helper is created with the host cast to DingguoneiwangfanActivity, so any other host
		// throws ClassCastException.
		helper = PersonDBHelper
				.newInstance((DingguoneiwangfanActivity) getActivity());
		p = new ArrayList<Person>(); // 新建存预定人Array
		// 获得Adapter
		adapter = new PassengerAdapter(getActivity(), p,
				new PassengerAdapter.CallbackAdapter() {
					@Override
					public void clickButton(int i) {
						// Runs with the adapter's count i and writes to totalperson, which exists
						// only after setViews.
						totalperson.setText(i + "");
						((DingguoneiwangfanActivity) getActivity())
								.setPriceText(i + "");
					}
				});

		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Brings back the list stored under key p; with setRetainInstance(true), a retained
			// instance does not run onCreate again after a configuration change.
			p = (ArrayList<Person>) savedInstanceState.get("p");
		}
		setRetainInstance(true);
	}

	public static GneiwangfanFragment newInstance() {
		return new GneiwangfanFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 加载Fliling页面
		return inflater.inflate(R.layout.activity_filling_list, container,
				false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("p", p);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Order matters: setListeners and the image-state branch read the views that setViews
		// binds.
		setViews();
		setListeners();

		boolean imagecheck = ((DingguoneiwangfanActivity) getActivity())
				.getImageState();

		// When true, p is replaced by the checked persons, and a new adapter is built and set on
		// lv. The label and the price both get p.size(), so 1 person gives "1". lv gets an adapter
		// only here.
		if (imagecheck) {
			p = helper.getIScheckPersons();
			System.out.println(p.size());
			Log.i("songsong", p.toString() + "");

			adapter = new PassengerAdapter(getActivity(), p,
					new PassengerAdapter.CallbackAdapter() {
						@Override
						public void clickButton(int i) {
							totalperson.setText(i + "");
							((DingguoneiwangfanActivity) getActivity())
									.setPriceText(i + "");
						}
					});
			totalperson.setText(p.size() + "");
			((DingguoneiwangfanActivity) getActivity())
					.setPriceText(p.size() + "");
			lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

		// Caps the list height at 1000 before the current adapter is refreshed.
		lv.setMaxHeight(1000);
		lv.setParentScrollView(scrollview);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 页面内容加载
	 */
	private void setViews() {
		View root = getView();
		lv = (ListViewRun) root.findViewById(R.id.lv_run);
		totalperson = (TextView) root.findViewById(R.id.totalperson);
		addPasseLay = (RelativeLayout) root.findViewById(R.id.addPasseLay);
		iv = (ImageView) root.findViewById(R.id.line_filling);
		iv.setVisibility(View.GONE);
	}

	/**
	 * 事件监听
	 */
	private void setListeners() {
		addPasseLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refreshes the list before leaving for ChoosePassengersActivity with request code
				// 10.
				adapter.notifyDataSetChanged();
				Intent i = new Intent(getActivity(),
						ChoosePassengersActivity.class);
				startActivityForResult(i, PICK_CONTACT_RESULT);
			}
		});
	}

	/**
	 * iv is set in setViews, so this must follow view creation. The field p now refers to persons,
	 * and the adapter appends them.
	 */
	public void openData(ArrayList<Person> persons) {
		p = persons;
		iv.setVisibility(View.GONE);
		adapter.appendData(persons);
	}

	/**
	 * The parameter hides field p; the person is appended only through the adapter.
	 */
	public void openData(Person p) {
		adapter.appendPerson(p);
	}

}
