/*
 * Keeps the passenger list for an international booking hosted by DingGuojidanActivity, the type
 * every getActivity() cast here expects. A GuojiPassengerAdapter built in onCreate reports counts
 * through its callback, which writes the count label and the activity's price text. When the
 * activity's image state is true, onViewCreated swaps in the checked GuojiPerson entries from
 * GuojiPersonDBHelper with a new adapter. The add row opens GuojiChoosePassengerActivity for a
 * result, and the openData overloads append passengers.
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
import com.weldelia.app.activity.DingGuojidanActivity;
import com.weldelia.app.entity.ListViewRun;
import com.weldelia.app.international.activity.GuojiChoosePassengerActivity;
import com.weldelia.app.international.adapter.GuojiPassengerAdapter;
import com.weldelia.app.international.db.GuojiPersonDBHelper;
import com.weldelia.app.international.entity.GuojiPerson;
import com.weldelia.app.serializable.flight.Flight;

import java.util.ArrayList;

public class GjidanFragment extends Fragment {
	private ListViewRun lv; // 自定义乘机人编辑
	private GuojiPassengerAdapter adapter; // 编辑乘机人Adapter
	private RelativeLayout addPasseLay; // 添加乘机人
	public static String jsj;
	private String K;
	private String P;
	private Flight flight;
	private ScrollView scrollview; // scrollview
	private TextView totalperson; // 人数
	private GuojiPersonDBHelper helper; // 数据库
	private ArrayList<GuojiPerson> p; // 预定人
	private ArrayList<GuojiPerson> PList; // 人员
	private ImageView iv;
	private int PICK_CONTACT_RESULT = 10;

	/**
	 * 初始化数据库
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The cast fails with ClassCastException unless the host is a DingGuojidanActivity.
		helper = GuojiPersonDBHelper.newInstance((DingGuojidanActivity) getActivity());
		p = new ArrayList<GuojiPerson>(); // 新建存预定人Array
		// 获得Adapter
		adapter = new GuojiPassengerAdapter(getActivity(), p,
				new GuojiPassengerAdapter.CallbackAdapter() {
					// 返回调用CallbackAdapter的方法
					@Override
					public void clickButton(int i) {
						// Called with the new passenger count i; totalperson is assigned in
						// setViews, so the view must exist by then.
						totalperson.setText(i + "");
						((DingGuojidanActivity) getActivity()).setPriceText(i + "");
					}
				});
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the list saved under key p; because of setRetainInstance below, a retained
			// instance skips onCreate on rotation.
			p = (ArrayList<GuojiPerson>) savedInstanceState.get("p");
		}
		setRetainInstance(true);
	}

	public static GjidanFragment newInstance() {
		return new GjidanFragment();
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
		// ArrayList is Serializable, which lets the whole list go into the Bundle.
		outState.putSerializable("p", p);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views are bound before listeners and before the branch below, which all use lv,
		// addPasseLay and totalperson.
		setViews();
		setListeners();

		boolean imagecheck = ((DingGuojidanActivity) getActivity())
				.getImageState();

		// A true image state loads the checked persons and replaces the adapter. The count and
		// price text take the list size, so 4 passengers give "4". Only this branch attaches an
		// adapter to lv.
		if (imagecheck) {
			p = helper.getIScheckPersons();
			System.out.println(p.size());
			Log.i("songsong", p.toString() + "");

			adapter = new GuojiPassengerAdapter(getActivity(), p,
					new GuojiPassengerAdapter.CallbackAdapter() {
						// 返回调用CallbackAdapter的方法
						@Override
						public void clickButton(int i) {
							totalperson.setText(i + "");
							((DingGuojidanActivity) getActivity())
									.setPriceText(i + "");
						}
					});
			totalperson.setText(p.size() + "");
			((DingGuojidanActivity) getActivity()).setPriceText(p.size() + "");
			lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		// Caps the list height at 1000, then refreshes whichever adapter is now current.
		lv.setMaxHeight(1000);
		lv.setParentScrollView(scrollview);
		adapter.notifyDataSetChanged();
	}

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
				adapter.notifyDataSetChanged();
				Intent i = new Intent(getActivity(),
						GuojiChoosePassengerActivity.class);
				// Uses request code 10 from PICK_CONTACT_RESULT.
				startActivityForResult(i, PICK_CONTACT_RESULT);
			}
		});
	}

	/**
	 * Requires setViews to have run, since it sets iv. p now points at the given list, and its
	 * entries are appended through the adapter.
	 */
	public void openData(ArrayList<GuojiPerson> persons) {
		p = persons;
		iv.setVisibility(View.GONE);
		adapter.appendData(persons);
	}

	/**
	 * The parameter shadows the field; this person goes only to the adapter.
	 */
	public void openData(GuojiPerson p) {
		adapter.appendPerson(p);
	}

}
