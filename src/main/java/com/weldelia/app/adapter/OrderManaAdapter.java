/*
 * Binds a list of flight orders to list rows and picks one of two row layouts for each order.
 * Orders whose FlightNo2 is null or empty use the single-leg layout, and the rest use a layout
 * that also shows a second leg. getView inflates or recycles a row, then passes its view holder to
 * single or two, which look up the status text, city names and formatted price and fill the
 * TextViews. The constructor keeps the caller's list rather than copying it, so clear, addItem and
 * addAll change that list too, and each of them calls notifyDataSetChanged to redraw.
 */
package com.weldelia.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldelia.app.R;
import com.weldelia.app.db.MyDBHelper;
import com.weldelia.app.serializable.createorder.WeldeLiaResponse;
import com.weldelia.app.util.Static;

import java.math.BigDecimal;
import java.util.List;

public class OrderManaAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Shared with the caller; every row read and every change goes through this list by position.
	 */
	private List<WeldeLiaResponse.Response.Order> mData;
	private LayoutInflater mInflater;
	
	public OrderManaAdapter(Context context,List<WeldeLiaResponse.Response.Order> data) {
		this.context = context;
		mData = data;
		// The inflater is fetched from the context once and reused for every new row.
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}
	
	/**
	 * Empties the shared list and redraws; getCount then returns 0, so no rows are shown.
	 */
	public void clear(){
		mData.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	/**
	 * The row position is used as the id, so an id does not stay with its order when rows are
	 * inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void addItem(WeldeLiaResponse.Response.Order order){
		mData.add(order);
		notifyDataSetChanged();
	}
	
	public void addAll(List<WeldeLiaResponse.Response.Order> data){
		mData.addAll(data);
		notifyDataSetChanged();
	}
	
	/**
	 * Type 0 is for an order with a null or zero-length FlightNo2, and type 1 is for any other
	 * order; the value must stay below getViewTypeCount. Example: FlightNo2 = "" gives 0, and
	 * FlightNo2 = "X1" gives 1.
	 */
	@Override
	public int getItemViewType(int position) {
		 if(mData.get(position).FlightNo2 == null || mData.get(position).FlightNo2.length() == 0){
			return 0;//单程
		}else{
			return 1;//往返
		}
	}
	
	/**
	 * With two types the list keeps a separate recycle pool for each, so a convertView passed to
	 * getView was built for the same type and its tag can be cast to the matching holder.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder1 viewHolder1 =null;
	    ViewHolder2 viewHolder2 =null;//根据位置调用ViewHolder1或者ViewHolder2
	    // The type picks the layout to inflate, the holder class read back from the tag and the
	    // binder called below, so all three switches must agree.
	    int type=getItemViewType(position);
	    // A new row is inflated and its TextViews are looked up once, then stored in the tag so a
	    // reused row skips findViewById.
	    if(convertView == null){
	    	switch (type) {
			case 0:
			    // With a null parent, the layout_ attributes on the layout's root are not applied
			    // against the list.
			    convertView = mInflater.inflate(R.layout.order_infomation_new, null);
			    viewHolder1 =new ViewHolder1();
				viewHolder1.orderno = (TextView)convertView.findViewById(R.id.order_orderno);
				viewHolder1.dcity = (TextView)convertView.findViewById(R.id.order_dcity);
				viewHolder1.acity = (TextView)convertView.findViewById(R.id.order_acity);
				viewHolder1.orderstatus = (TextView)convertView.findViewById(R.id.order_orderstatus);
				viewHolder1.flightno = (TextView)convertView.findViewById(R.id.order_flightno);
				viewHolder1.orderprice = (TextView)convertView.findViewById(R.id.order_price);
				viewHolder1.orderdate = (TextView)convertView.findViewById(R.id.order_date);
				viewHolder1.passengercount = (TextView)convertView.findViewById(R.id.order_passengercount);
				viewHolder1.ordername = (TextView)convertView.findViewById(R.id.order_name);
				convertView.setTag(viewHolder1);
				break;
			case 1://往返
				// The two-leg layout uses the same ids as the single-leg layout for the shared
				// fields and adds the f-suffixed ids for the second leg.
				convertView = mInflater.inflate(R.layout.order_guonei_wf, null);
				viewHolder2 = new ViewHolder2();
				viewHolder2.orderno = (TextView)convertView.findViewById(R.id.order_orderno);
				viewHolder2.orderstatus = (TextView)convertView.findViewById(R.id.order_orderstatus);
				viewHolder2.dcity = (TextView)convertView.findViewById(R.id.order_dcity);
				viewHolder2.acity = (TextView)convertView.findViewById(R.id.order_acity);
				viewHolder2.orderprice = (TextView)convertView.findViewById(R.id.order_price);
				viewHolder2.orderdate = (TextView)convertView.findViewById(R.id.order_date);
				viewHolder2.flightno = (TextView)convertView.findViewById(R.id.order_flightno);
				viewHolder2.dcityf = (TextView)convertView.findViewById(R.id.order_dcityf);
				viewHolder2.acityf = (TextView)convertView.findViewById(R.id.order_acityf);
				viewHolder2.orderdatef = (TextView)convertView.findViewById(R.id.order_datef);
				viewHolder2.flightnof = (TextView)convertView.findViewById(R.id.order_flightnof);
				viewHolder2.ordername = (TextView)convertView.findViewById(R.id.order_name);
				viewHolder2.psgcount = (TextView)convertView.findViewById(R.id.order_passengercount);
				convertView.setTag(viewHolder2);
				break;
			default:
				break;
			}
	    }else{
	    	// For a recycled row only the holder for this type is read from the tag, and the other
	    	// holder stays null.
	    	switch (type) {
			case 0:
			   viewHolder1=(ViewHolder1) convertView.getTag();
				break;
			case 1:
				viewHolder2=(ViewHolder2) convertView.getTag();
				break;
			default:
				break;
			}
	    }
        
	    // Only the holder that matches the type is non-null here, so each binder gets a filled
	    // holder.
	    switch (type) {
		case 0:
		    single(position, viewHolder1);
			break;
		case 1:
			two(position, viewHolder2);
			break;
		default:
			break;
		}
	    
		return convertView;
	}
	
	
	/**
	 * Float转换成String工具类
	 */
	String floattostr(float f) {
		// Rounds the float up to a whole number, away from zero, then removes the trailing ".0"
		// that String.valueOf(double) prints. Example: 123.4f becomes 124, which prints as "124.0"
		// and is returned as "124". 0.1f becomes 1, because the float's exact binary value is
		// slightly above zero.
		BigDecimal bg = new BigDecimal(f);
		double f1 = bg.setScale(0, BigDecimal.ROUND_UP).doubleValue();
		String str = String.valueOf(f1);
		// 去除末尾的.0
		str = str.substring(0, str.length() - 2);
		return str;
	}

	
	/**
	 * Fills a single-leg row from the order at position. Static.orderstatu turns the status code
	 * into display text, and that text must not be null because it is compared with equals.
	 */
	private  void  single(int position,ViewHolder1 viewHolder1){
		WeldeLiaResponse.Response.Order od = mData.get(position);
		String orderno_ = od.OrderNo;
		
		String orderstatus_ = Static.orderstatu.get(od.OrderStatus);
		
		// The three listed statuses get the red badge with white text, 出票完成 gets blue with white
		// text, and every other status gets gray with black text.
		if(orderstatus_.equals("等待支付") || orderstatus_.equals("等待出票") || 
				orderstatus_.equals("退票审核")){
			viewHolder1.orderstatus.setBackgroundResource(R.drawable.ordermanager_red);
			viewHolder1.orderstatus.setTextColor(Color.parseColor("#FFFFFF"));
		}else if(orderstatus_.equals("出票完成")){
			viewHolder1.orderstatus.setBackgroundResource(R.drawable.ordermanager_blue);
			viewHolder1.orderstatus.setTextColor(Color.parseColor("#FFFFFF"));
		}else{
			viewHolder1.orderstatus.setBackgroundResource(R.drawable.ordermanager_gray);
			viewHolder1.orderstatus.setTextColor(Color.parseColor("#000000"));
		}
		
		String flightno_ = od.FlightNo;
		String orderprice_ = od.Summed;
		String orderdate_ = od.Sdate;
		String ordername_ = od.PsgName;
		String passengercount_ = od.PsgCount;
		
		// PsgName may hold several names joined by '|'. Only the first name is shown, and "..." is
		// added when PsgCount parses above 1. Example: "A|B" with count "2" shows "A...". PsgCount
		// is parsed only when a '|' is present, and it must then be an integer string.
		int pos = ordername_.indexOf("|");
		if(pos != -1){
			if(Integer.parseInt(passengercount_) > 1){
				ordername_ = ordername_.substring(0, pos) + "...";
			}else{
				ordername_ = ordername_.substring(0, pos);
			}
		}
		// Summed is a decimal string. It is parsed to a float and rounded up to whole units before
		// the ￥ sign is added, so "99.5" shows as "￥100".
		orderprice_ =  "￥"+ floattostr(Float.valueOf(orderprice_));
		
		// A helper created for each bind resolves the Scity and Ecity codes to city names.
		MyDBHelper dedbhelper = new MyDBHelper();
		String dcity_ = dedbhelper.getCityName(context, od.Scity);
		String acity_ = dedbhelper.getCityName(context, od.Ecity);
		viewHolder1.orderno.setText(orderno_);
		viewHolder1.dcity.setText(dcity_);
		viewHolder1.acity.setText(acity_);
		viewHolder1.orderstatus.setText(orderstatus_);
		viewHolder1.flightno.setText(flightno_);
		viewHolder1.orderprice.setText(orderprice_);
		viewHolder1.orderdate.setText(orderdate_);
		viewHolder1.passengercount.setText(passengercount_);
		viewHolder1.ordername.setText(ordername_);
	}
	
	
	/**
	 * Follows the same steps as single, and also fills the second leg. Scity2 and Ecity2 are
	 * resolved to names, while Sdate2 and FlightNo2 are shown as they are. The status, name and
	 * price rules match single, so a change to one binder usually needs the same change here.
	 */
	void two(int position,ViewHolder2 viewHolder2){
		WeldeLiaResponse.Response.Order od = mData.get(position);
		String orderno_ = od.OrderNo;
		
		String orderstatus_ = Static.orderstatu.get(od.OrderStatus);
		
		if(orderstatus_.equals("等待支付") || orderstatus_.equals("等待出票") || 
				orderstatus_.equals("退票审核")){
			viewHolder2.orderstatus.setBackgroundResource(R.drawable.ordermanager_red);
			viewHolder2.orderstatus.setTextColor(Color.parseColor("#FFFFFF"));
		}else if(orderstatus_.equals("出票完成")){
			viewHolder2.orderstatus.setBackgroundResource(R.drawable.ordermanager_blue);
			viewHolder2.orderstatus.setTextColor(Color.parseColor("#FFFFFF"));
		}else{
			viewHolder2.orderstatus.setBackgroundResource(R.drawable.ordermanager_gray);
			viewHolder2.orderstatus.setTextColor(Color.parseColor("#000000"));
		}
		
		String flightno_ = od.FlightNo;
		String orderprice_ = od.Summed;
		String orderdate_ = od.Sdate;
		String ordername_ = od.PsgName;
		String passengercount_ = od.PsgCount;
		
		int pos = ordername_.indexOf("|");
		if(pos != -1){
			if(Integer.parseInt(passengercount_) > 1){
				ordername_ = ordername_.substring(0, pos) + "...";
			}else{
				ordername_ = ordername_.substring(0, pos);
			}
		}
		orderprice_ =  "￥"+ floattostr(Float.valueOf(orderprice_));
		
		MyDBHelper dedbhelper = new MyDBHelper();
		String dcity_ = dedbhelper.getCityName(context, od.Scity);
		String acity_ = dedbhelper.getCityName(context, od.Ecity);
		String dcityf_ = dedbhelper.getCityName(context, od.Scity2);
		String acityf_ = dedbhelper.getCityName(context, od.Ecity2);
			viewHolder2.orderno.setText(orderno_);
			viewHolder2.dcity.setText(dcity_);
			viewHolder2.acity.setText(acity_);
			viewHolder2.orderstatus.setText(orderstatus_);
			viewHolder2.flightno.setText(flightno_);
			viewHolder2.orderprice.setText(orderprice_);
			viewHolder2.orderdate.setText(orderdate_);
			viewHolder2.psgcount.setText(passengercount_);
			viewHolder2.orderdatef.setText(od.Sdate2);
			viewHolder2.flightnof.setText(od.FlightNo2);
			viewHolder2.dcityf.setText(dcityf_);
			viewHolder2.acityf.setText(acityf_);
			viewHolder2.ordername.setText(ordername_);
	}
	
	
	/**
	 * Caches the TextViews of a single-leg row, so binding a recycled row needs no findViewById.
	 */
	private  class ViewHolder1{
		TextView orderno;
		TextView dcity;
		TextView acity;
		TextView orderstatus;
		TextView flightno;
		TextView orderprice;
		TextView orderdate;
		TextView ordername;
		TextView passengercount;
	}
	
	/**
	 * Does the same for two-leg rows; the f-suffixed views hold the second leg.
	 */
	private class ViewHolder2{
		TextView orderno;
		TextView dcity;
		TextView acity;
		TextView orderstatus;
		TextView flightno;
		TextView orderprice;
		TextView orderdate;
		TextView dcityf;
		TextView acityf;
		TextView ordername;
		TextView psgcount;
		TextView orderdatef;
		TextView flightnof;
	}
}
