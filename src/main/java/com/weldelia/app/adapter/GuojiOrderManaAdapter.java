/*
 * Binds international flight orders to list rows, choosing one of three layouts per order from its
 * trips: one trip, a round trip where any trip's TripType contains "2", or several trips with no
 * "2". getView stores the current order, its trips and the concatenated trip types in fields, and
 * single, two and special read those fields, so they only work when called from getView right
 * after that setup. Every call inflates a fresh row and ignores convertView. Each layout shows the
 * status through the mapping table in Static and tints it by status, and shows the total cost
 * rounded up by floattostr.
 */
package com.weldelia.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldelia.app.R;
import com.weldelia.app.international.db.CityDBHelper;
import com.weldelia.app.international.serializable.order.GuojiOrder;
import com.weldelia.app.util.Static;

import java.math.BigDecimal;
import java.util.List;

public class GuojiOrderManaAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept, not copied, so clear, addItem and addItems change the caller's
	 * list too.
	 */
	private List<GuojiOrder.ResponseBody.Guojiorder> mData;
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Per-row scratch state written by getView and read by the layout methods; it only holds the
	 * values of the row being built.
	 */
	private List<GuojiOrder.ResponseBody.Guojiorder.Trip> trips;
	private GuojiOrder.ResponseBody.Guojiorder gjo;
	/**
	 * Concatenated TripType values of the current order's trips, rebuilt per row; two uses
	 * positions in this string as trip indexes.
	 */
	private String tripTypes = "";
	/**
	 * Turns airport codes from the trips into city names for display, using the adapter's context.
	 */
	private CityDBHelper cityHelper = new CityDBHelper();

	public GuojiOrderManaAdapter(Context context,
			List<GuojiOrder.ResponseBody.Guojiorder> mdata) {
		this.context = context;
		this.mData = mdata;
		this.mInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void clear() {
		mData.clear();
		notifyDataSetChanged();
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void addItem(GuojiOrder.ResponseBody.Guojiorder g) {
		mData.add(g);
		notifyDataSetChanged();
	}

	public void addItems(List<GuojiOrder.ResponseBody.Guojiorder> gs) {
		mData.addAll(gs);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		// Reset before each row, otherwise trip types from the previous order would be appended to
		// this one.
		this.tripTypes = "";
		gjo = (GuojiOrder.ResponseBody.Guojiorder) getItem(position);
		this.trips = this.gjo.Trips;

		if (this.trips.size() == 1) {
			if (v == null)
				v = single(position, convertView, parent);
		} else {
			// For trips typed 1,1,2,2 this builds "1122", which contains "2" and so selects the
			// round-trip layout.
			for (GuojiOrder.ResponseBody.Guojiorder.Trip t : this.trips) {
				this.tripTypes += t.TripType;
			}
			if (this.tripTypes.contains("2")) {
				if (v == null)
					v = two(position, convertView, parent);
			} else if (this.trips.size() > 1) {
				if (v == null)
					v = special(position, convertView, parent);
			}
		}
		return v;
	}

	View single(int position, View convertView, ViewGroup parent) {
		View v = mInflater.inflate(R.layout.guoji_order_item, null);
		TextView ordernomark = (TextView) v
				.findViewById(R.id.order_orderno);
		TextView dcitymark = (TextView) v.findViewById(R.id.order_dcity);
		TextView acitymark = (TextView) v.findViewById(R.id.order_acity);
		TextView orderstatusmark = (TextView) v
				.findViewById(R.id.order_orderstatus);
		TextView flightnomark = (TextView) v
				.findViewById(R.id.order_flightno);
		TextView orderprice = (TextView) v.findViewById(R.id.order_price);
		TextView orderdate = (TextView) v.findViewById(R.id.order_date);
		TextView passengercount = (TextView) v
				.findViewById(R.id.order_passengercount);
		TextView guojiname = (TextView) v.findViewById(R.id.order_name);
		String orderno = gjo.OrderNo;
		String orderstatus = gjo.OrderStatus;
		// Maps the raw status code to the display label that the colour checks below compare
		// against.
		orderstatus = Static.orderstatu1.get(orderstatus);
		String dcity = trips.get(0).DepAirport;
		dcity = this.cityHelper.getCityName(this.context, dcity);
		String acity = trips.get(0).ArrAirport;
		acity = this.cityHelper.getCityName(this.context, acity);
		String orderpricestr = gjo.TotalCost;
		String orderdatestr = trips.get(0).DepTime;
		String flightnostr = trips.get(0).FlightNo;
		String psgcount = gjo.PassengerCount;
		ordernomark.setText(orderno);
		dcitymark.setText(dcity);
		acitymark.setText(acity);
		orderstatusmark.setText(orderstatus);
		flightnomark.setText(flightnostr);
		// TotalCost is parsed as a float, so it must be a numeric string, for example "1234.5"
		// shows as "￥1235".
		orderprice.setText("￥" + this.floattostr(Float.valueOf(
				orderpricestr).floatValue()));
		orderdate.setText(orderdatestr);
		passengercount.setText(psgcount);
		// Red for under review, awaiting payment, awaiting ticketing and refund review; blue for
		// ticketing complete; gray with black text for any other label.
		if (orderstatus.equals("审核中") || orderstatus.equals("等待支付")
				|| orderstatus.equals("等待出票") || orderstatus.equals("退票审核")) {
			orderstatusmark.setBackgroundResource(R.drawable.ordermanager_red);
			orderstatusmark.setTextColor(Color.parseColor("#FFFFFF"));
		} else if (orderstatus.equals("出票完成")) {
			orderstatusmark.setBackgroundResource(R.drawable.ordermanager_blue);
			orderstatusmark.setTextColor(Color.parseColor("#FFFFFF"));
		} else {
			orderstatusmark.setBackgroundResource(R.drawable.ordermanager_gray);
			orderstatusmark.setTextColor(Color.parseColor("#000000"));
		}
		return v;
	}

	View two(int position, View convertView, ViewGroup parent) {
		View v = null;
		v = mInflater.inflate(R.layout.order_information_wangfan, null);
		TextView ordernomark = (TextView) v.findViewById(R.id.order_orderno);
		TextView orderstatusmark = (TextView) v
				.findViewById(R.id.order_orderstatus);
		TextView dcitymark = (TextView) v.findViewById(R.id.order_dcity);
		TextView acitymark = (TextView) v.findViewById(R.id.order_acity);
		TextView orderpricemark = (TextView) v.findViewById(R.id.order_price);
		TextView orderdatemark = (TextView) v.findViewById(R.id.order_date);
		TextView flightnomark = (TextView) v.findViewById(R.id.order_flightno);
		TextView dcitymarkf = (TextView) v.findViewById(R.id.order_dcityf);
		TextView acitymarkf = (TextView) v.findViewById(R.id.order_acityf);
		TextView orderdatemarkf = (TextView) v.findViewById(R.id.order_datef);
		TextView flightnomarkf = (TextView) v.findViewById(R.id.order_flightnof);
		TextView psgcountmark = (TextView) v.findViewById(R.id.order_passengercount);
		// 去程
		String orderno = gjo.OrderNo;
		String orderstatus = gjo.OrderStatus;
		orderstatus = Static.orderstatu1.get(orderstatus);
		String dcity = trips.get(0).DepAirport;
		dcity = this.cityHelper.getCityName(this.context, dcity);
		// Index of the last type-1 trip, taken as the last outbound leg. For "1122" this is 1, so
		// the outbound arrival city comes from trips[1]. String positions match trip indexes only
		// while each TripType is one character long.
		int acityIndex = this.tripTypes.lastIndexOf("1");
		String acity = trips.get(acityIndex).ArrAirport;
		acity = this.cityHelper.getCityName(this.context, acity);
		String orderpriceStr = gjo.TotalCost;
		String orderdate = trips.get(0).DepTime;
		String flightno = trips.get(0).FlightNo;

		// 返程
		int f = this.tripTypes.indexOf("2");
		String dcityf = trips.get(f).DepAirport;
		// The return's arrival is the final trip's arrival, trips[3] in the "1122" example.
		String acityf = trips.get(this.trips.size() - 1).ArrAirport;

		dcityf = this.cityHelper.getCityName(this.context, dcityf);
		acityf = this.cityHelper.getCityName(this.context, acityf);

		String orderdatef = trips.get(f).DepTime;
		String flightnof = trips.get(f).FlightNo;
		String psgcount = gjo.PassengerCount;
		ordernomark.setText(orderno);
		orderstatusmark.setText(orderstatus);
		dcitymark.setText(dcity);
		acitymark.setText(acity);
		orderpricemark.setText("￥"
				+ this.floattostr(Float.valueOf(orderpriceStr).floatValue()));
		orderdatemark.setText(orderdate);
		flightnomark.setText(flightno);
		dcitymarkf.setText(dcityf);
		acitymarkf.setText(acityf);
		orderdatemarkf.setText(orderdatef);
		flightnomarkf.setText(flightnof);
		psgcountmark.setText(psgcount);
		if (orderstatus.equals("审核中") || orderstatus.equals("等待支付")
				|| orderstatus.equals("等待出票") || orderstatus.equals("退票审核")) {
			orderstatusmark.setBackgroundResource(R.drawable.ordermanager_red);
			orderstatusmark.setTextColor(Color.parseColor("#FFFFFF"));
		} else if (orderstatus.equals("出票完成")) {
			orderstatusmark.setBackgroundResource(R.drawable.ordermanager_blue);
			orderstatusmark.setTextColor(Color.parseColor("#FFFFFF"));
		} else {
			orderstatusmark.setBackgroundResource(R.drawable.ordermanager_gray);
			orderstatusmark.setTextColor(Color.parseColor("#000000"));
		}
		return v;
	}

	View special(int position, View convertView, ViewGroup parent) {
		View v = null;
		v = mInflater.inflate(R.layout.order_information_special, null);
		TextView ordernomark = (TextView) v.findViewById(R.id.order_orderno);
		TextView orderstatusmark = (TextView) v
				.findViewById(R.id.order_orderstatus);
		// This layout uses its own view ids, different from the order_ ids used by the other two
		// layouts.
		TextView orderpricemark = (TextView) v.findViewById(R.id.orderprice);
		TextView dcitymark = (TextView) v.findViewById(R.id.scity);
		TextView acitymark = (TextView) v.findViewById(R.id.ecity);
		TextView orderdatemark = (TextView) v.findViewById(R.id.orderdate);
		TextView flightnomark = (TextView) v.findViewById(R.id.flightno);
		TextView dcitymarkl = (TextView) v.findViewById(R.id.lascity);
		TextView acitymarkl = (TextView) v.findViewById(R.id.laecity);
		TextView orderdatemarkl = (TextView) v.findViewById(R.id.laorderdate);
		TextView flightnomarkl = (TextView) v.findViewById(R.id.laflightno);
		TextView psgcountmark = (TextView) v.findViewById(R.id.psgcount);
		LinearLayout addspecial = (LinearLayout) v
				.findViewById(R.id.addspecial);
		String orderno = gjo.OrderNo;
		String orderstatus = gjo.OrderStatus;
		orderstatus = Static.orderstatu1.get(orderstatus);
		// The first row always shows leg 0 on its own, even when later legs continue from it.
		String dcity = trips.get(0).DepAirport;
		String acity = trips.get(0).ArrAirport;
		dcity = this.cityHelper.getCityName(this.context, dcity);
		acity = this.cityHelper.getCityName(this.context, acity);
		String orderpriceStr = gjo.TotalCost;
		String orderdate = trips.get(0).DepTime;
		String flightno = trips.get(0).FlightNo;

		// The last leg is read up front; it is shown in the bottom row whether there are two legs
		// or more.
		String dcityl = trips.get(trips.size() - 1).DepAirport;
		String acityl = trips.get(trips.size() - 1).ArrAirport;

		dcityl = this.cityHelper.getCityName(this.context, dcityl);
		acityl = this.cityHelper.getCityName(this.context, acityl);

		String orderdatel = trips.get(trips.size() - 1).DepTime;
		String flightnol = trips.get(trips.size() - 1).FlightNo;
		String psgcount = gjo.PassengerCount;
		ordernomark.setText(orderno);
		orderstatusmark.setText(orderstatus);
		dcitymark.setText(dcity);
		acitymark.setText(acity);
		orderpricemark.setText("￥"
				+ this.floattostr(Float.valueOf(orderpriceStr).floatValue()));
		orderdatemark.setText(orderdate);
		flightnomark.setText(flightno);
		// Two legs fill the bottom row directly; the passenger count is shown with the 人 suffix
		// only in this layout.
		if (this.trips.size() == 2) {
			dcitymarkl.setText(dcityl);
			acitymarkl.setText(acityl);
			orderdatemarkl.setText(orderdatel);
			flightnomarkl.setText(flightnol);
			psgcountmark.setText(psgcount + "人");
		} else if (this.trips.size() > 2) {
			// The container for middle legs is made visible only when there are legs between the
			// first and last.
			addspecial.setVisibility(View.VISIBLE);
			// Adds one row for each middle leg, indexes 1 through size-2; with four trips this
			// adds rows for trips 1 and 2, while trips 0 and 3 use the fixed rows.
			for (int i = 1; i < trips.size() - 1; i++) {
				View vs = mInflater.inflate(R.layout.order_spcial_item, null);
				TextView pscitymark = (TextView) vs.findViewById(R.id.t2scity);
				TextView pecitymark = (TextView) vs.findViewById(R.id.t2ecity);
				TextView porderdate = (TextView) vs
						.findViewById(R.id.t2orderdate);
				TextView pflightno = (TextView) vs.findViewById(R.id.t2flightno);
				String pdcity = trips.get(i).DepAirport;
				String pacity = trips.get(i).ArrAirport;
				pdcity = this.cityHelper.getCityName(this.context, pdcity);
				pacity = this.cityHelper.getCityName(this.context, pacity);

				String pdate = trips.get(i).DepTime;
				String pno = trips.get(i).FlightNo;
				pscitymark.setText(pdcity);
				pecitymark.setText(pacity);
				porderdate.setText(pdate);
				pflightno.setText(pno);
				// Each middle-leg row is appended in trip order, so the list reads top to bottom
				// in travel order.
				addspecial.addView(vs);

				// These values do not change per iteration; setting them inside the loop gives the
				// same result as setting them once after it.
				dcitymarkl.setText(dcityl);
				acitymarkl.setText(acityl);
				orderdatemarkl.setText(orderdatel);
				flightnomarkl.setText(flightnol);
				psgcountmark.setText(psgcount + "人");
			}
		}
		if (orderstatus.equals("审核中") || orderstatus.equals("等待支付")
				|| orderstatus.equals("等待出票") || orderstatus.equals("退票审核")) {
			orderstatusmark.setBackgroundResource(R.drawable.ordermanager_red);
			orderstatusmark.setTextColor(Color.parseColor("#FFFFFF"));
		} else if (orderstatus.equals("出票完成")) {
			orderstatusmark.setBackgroundResource(R.drawable.ordermanager_blue);
			orderstatusmark.setTextColor(Color.parseColor("#FFFFFF"));
		} else {
			orderstatusmark.setBackgroundResource(R.drawable.ordermanager_gray);
			orderstatusmark.setTextColor(Color.parseColor("#000000"));
		}
		return v;
	}

	String floattostr(float price) {
		// new BigDecimal(float) keeps the exact binary value of the float, and ROUND_UP with scale
		// 0 moves any fractional part up to the next whole number, so 1234.5 becomes 1235.
		BigDecimal a = new BigDecimal(price);
		double b = a.setScale(0, BigDecimal.ROUND_UP).doubleValue();
		// String.valueOf on a whole-number double gives text such as "1235.0".
		String pricestr = String.valueOf(b);
		// Dropping the last two characters removes the ".0", leaving "1235"; this relies on the
		// double printing in that plain form.
		return (pricestr.substring(0, pricestr.length() - 2));
	}
}
