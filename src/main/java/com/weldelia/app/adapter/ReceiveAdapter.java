/*
 * Shows saved delivery addresses, one row per entry, with contact, province, city, district,
 * detailed address and postal code. The list passed in is used directly, so removals here also
 * change the caller's list. A helper created in the constructor deletes entries from the database.
 */
package com.weldelia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldelia.app.R;
import com.weldelia.app.db.ReceAddressDBHelper;
import com.weldelia.app.entity.MyReceiveAddress;

import java.util.List;

public class ReceiveAdapter extends BaseAdapter {

	private List<MyReceiveAddress> receiveList;
	private Context mContext;
	private ReceAddressDBHelper helper;
	
	public ReceiveAdapter(Context context, List<MyReceiveAddress> addresslist){
		mContext = context;
		helper = new ReceAddressDBHelper(context);
		// Kept by reference; it must not be null, because getCount reads its size.
		receiveList = addresslist;
	}
	
	@Override
	public int getCount() {
		return receiveList.size();
	}
	
	/**
	 * The address is deleted from the database first (by its address and contact), then removed
	 * from the list. getItem must run before remove.
	 */
	public void removeReceiveAddress(int position){
		helper.deleteAddress(getItem(position));
		remove(position);	
		notifyDataSetChanged();
	}
	
	/**
	 * Removes the entry from the list only and does not notify. removeReceiveAddress adds the
	 * database delete and the redraw.
	 */
	public void remove(int position){
		receiveList.remove(position);
	}
	
	@Override
	public MyReceiveAddress getItem(int position) {
		return receiveList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The fresh holder is filled only for a newly inflated row; for a recycled row it is
		// replaced by the holder stored in the tag.
		ViewHolder viewHolder = new ViewHolder();
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.receive_address_item, null);

			viewHolder.contactName = (TextView) convertView.findViewById(R.id.contactName);
			viewHolder.addressProvice = (TextView) convertView.findViewById(R.id.addressProvice);
			viewHolder.addressCity = (TextView) convertView.findViewById(R.id.addressCity);
			viewHolder.addressAreal = (TextView) convertView.findViewById(R.id.addressAreal);
			viewHolder.addressDetail = (TextView) convertView.findViewById(R.id.addressDetail);
			viewHolder.addressCode = (TextView) convertView.findViewById(R.id.addressCode);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each field reads the entry again through getItem(position), so all six values come from
		// the same address.
		viewHolder.contactName.setText(getItem(position).getContact());
		viewHolder.addressProvice.setText(getItem(position).getProvince());
		viewHolder.addressCity.setText(getItem(position).getCity());
		viewHolder.addressAreal.setText(getItem(position).getDistrict());
		viewHolder.addressDetail.setText(getItem(position).getAddress());
		viewHolder.addressCode.setText(getItem(position).getZip());
	
		
		
		return convertView;
	}
	
	/**
	 * Holds the six TextViews of a row, so a recycled row skips findViewById.
	 */
	class ViewHolder{
		private TextView contactName;
		private TextView addressProvice;
		private TextView addressCity;
		private TextView addressAreal;
		private TextView addressDetail;
		private TextView addressCode;
	}

}
