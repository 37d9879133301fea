/*
 * Lists the push messages this device has received. The list is replaced from XGPush each time the
 * screen comes to the front, and the adapter reads the current field by position, so rows always
 * match the latest refresh. An empty view stands in when the count is zero.
 */
package com.weldelia.app.xg;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.android.tpush.XGPush;
import com.tencent.android.tpush.XGPushMessage;
import com.weldelia.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 活动消息: the push messages this device has received since XGRegisterUtils registered it, newest
 * first; an empty state when there are none.
 */
public class ActivitiesActivity extends Activity {

	private ListView activities_list;
	/**
	 * The list starts empty, so the adapter reports a count of 0 until the first onResume fills
	 * it.
	 */
	private List<XGPushMessage> messages = new ArrayList<XGPushMessage>();
	private PushAdapter adapter = new PushAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xg_activity_activities);
		findViewById(R.id.activities_x).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		activities_list = (ListView) findViewById(R.id.activities_list);
		// The empty view is set before the adapter, so it shows whenever getCount returns 0.
		activities_list.setEmptyView(findViewById(R.id.nodata));
		activities_list.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Messages that arrived while another screen showed are listed too.
		messages = XGPush.getMessages();
		adapter.notifyDataSetChanged();
	}

	private class PushAdapter extends BaseAdapter {

		/**
		 * The formatter is made once per adapter and reused for every row.
		 */
		private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a view is inflated only when none can be reused, and all three
			// texts are rewritten so no stale text remains.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.xg_item_push, parent, false);
			}
			XGPushMessage message = messages.get(position);
			((TextView) convertView.findViewById(R.id.push_title)).setText(message.getTitle());
			((TextView) convertView.findViewById(R.id.push_content)).setText(message.getContent());
			((TextView) convertView.findViewById(R.id.push_time)).setText(format.format(new Date(message.getTime())));
			return convertView;
		}
	}
}
