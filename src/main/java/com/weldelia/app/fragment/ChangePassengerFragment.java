/*
 * Shows a reorderable passenger list inside a ProgressFragment. Content stays hidden from view
 * creation until openData installs the change_lv layout and an adapter, and then a runnable posted
 * to a handler reveals it. openData uses the Handler created in onViewCreated, so it must be
 * called after that callback. Rows hook an edit icon that opens PassengerUpdActivity, and a drag
 * listener moves items within the adapter by index.
 */
package com.weldelia.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.weldelia.app.R;
import com.weldelia.app.activity.PassengerUpdActivity;
import com.weldelia.app.adapter.ChangePassengerAdapter;
import com.weldelia.app.entity.Person;
import com.weldelia.app.entity.listview.DragSortController;
import com.weldelia.app.entity.listview.DragSortListView;

public class ChangePassengerFragment extends ProgressFragment {
	private DragSortListView listview;// 文件上的listView
	private ChangePassengerAdapter adapter; // 编辑乘机人Adapter
	private ListView lv;
	private Handler mHandler;
	/**
	 * Posted rather than run directly, so setContentShown(true) happens on a later pass of the
	 * main loop, after openData has set the layout and adapter. onDestroyView cancels it if it is
	 * still pending.
	 */
	private Runnable mShowContentShow = new Runnable() { // 通过Handler在主线程中执行
		@Override
		public void run() {
			setContentShown(true); // 显示内容
		}
	};

	public static ChangePassengerFragment newInstance() {
		return new ChangePassengerFragment();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onbtainData();
	}

	// 隐藏内容并创建Handler
	private void onbtainData() {
		setContentShown(false);
		mHandler = new Handler();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops a still-queued show request so it cannot touch a destroyed view; this relies on
		// onViewCreated having created mHandler.
		mHandler.removeCallbacks(mShowContentShow);
	}

	/**
	 * 加载列表数据
	 * 
	 * @param listadapter
	 */
	public void openData(ListAdapter listadapter) {
		// 加载组件
		setContentView(R.layout.change_lv);
		mHandler.post(mShowContentShow);

		// The caller must pass a ChangePassengerAdapter, otherwise this cast throws
		// ClassCastException.
		adapter = (ChangePassengerAdapter) listadapter;

		// Looked up through the activity, so listview_change must be in the activity's view tree
		// once change_lv is set.
		listview = (DragSortListView) getActivity().findViewById(
				R.id.listview_change);

		DragSortController contronller = buildController(listview);
		// The same controller serves as float-view manager and as touch listener; dragging starts
		// switched off.
		listview.setFloatViewManager(contronller);
		listview.setOnTouchListener(contronller);
		listview.setDragEnabled(false);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {

				// The icon's click listener is attached only when its row gets an item click, so a
				// tap on the icon is handled here only after the row has been clicked once.
				ImageView updateImg = (ImageView) view
						.findViewById(R.id.update_img);
				updateImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								PassengerUpdActivity.class);
						startActivity(intent);

					}
				});

			}
		});

		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private DragSortListView.DragListener onDrag = new DragSortListView.DragListener() {

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public void drag(int from, int to) {
			// Equal positions leave the list untouched. Otherwise the item is removed and
			// reinserted at the target index: from 3 to 1 takes item 3 out and puts it at index 1,
			// shifting the old items 1 and 2 down by one.
			if (from != to) {
				Person p = adapter.getItem(from);
				adapter.remove(from);
				adapter.addItem(to, p);
			}
		}
	};

	private boolean isChange = true;

	private DragSortController buildController(DragSortListView lv) {
		DragSortController c = new DragSortController(lv);
		// Sorting is enabled and removal disabled for this list.
		c.setSortEnabled(true);
		c.setRemoveMode(0);
		c.setDragInitMode(1);
		c.setRemoveEnabled(false);
		return c;
	}
}
