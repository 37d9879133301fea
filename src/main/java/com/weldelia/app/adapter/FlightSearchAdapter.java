/*
 * Fills the same flyresult_fly row layout as FlightListAdapter, but takes each row's cabin data
 * from a map keyed by flight number rather than from the Flight itself. For each position, getView
 * looks up the flight's number, uses the first Cabin in that number's list for class name,
 * discount, price and rebate, and resolves airport names through MyDBHelper. Both collections are
 * the caller's own objects and are refilled in place by the appendData overloads. A flight whose
 * number has no map entry, or has an empty list, makes getView throw.
 */
package com.weldelia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldelia.app.R;
import com.weldelia.app.db.MyDBHelper;
import com.weldelia.app.serializable.flight.Cabin;
import com.weldelia.app.serializable.flight.Flight;
import com.weldelia.app.util.Static;

import java.util.List;
import java.util.Map;

/**
 * 航班
 */

public class FlightSearchAdapter extends BaseAdapter {
	private LayoutInflater father_Inflater = null;
	private List<Flight> flitersFlights = null;
	/**
	 * Keyed by flight number; only the element at index 0 of each list is read.
	 */
	private Map<String, List<Cabin>> flitersCabins = null;
	private Context context = null;
	public FlightSearchAdapter(Context context, List<Flight> list,Map<String, List<Cabin>> list2) {
		this.context = context;
		// The inflater is fetched once here and reused for every new row.
		this.father_Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.flitersFlights=list;
		this.flitersCabins=list2;
	}
	
	/**
	 * Refills the flight list and the cabin map together, so every new flight number can find its
	 * cabins.
	 */
	public void appendData(List<Flight> list, Map<String, List<Cabin>> list2){
		flitersFlights.clear();
		flitersFlights.addAll(list);
		flitersCabins.clear();
		flitersCabins.putAll(list2);
		notifyDataSetChanged();
	}
	/**
	 * Refills only the flights; the cabin map keeps its old entries, so each new flight number
	 * must already be a key there.
	 */
	public void appendData(List<Flight> list) {
		flitersFlights.clear();
		flitersFlights.addAll(list);
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return flitersFlights.size();
	}

	/**
	 * Returns the position itself (boxed as an Integer), not the Flight.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public final class Father_ViewHolder {
		private ImageView fr_fly_flyresult;
		private TextView fr_fly_linegs;//航空公司
		private TextView fr_fly_flightno;//航班号
		private TextView fr_fly_jx;//机型
		private TextView fr_fly_gotime;//起飞时间
		private TextView fr_fly_goairport;//起飞机场
		private TextView fr_fly_totime;//到达时间
		private TextView fr_fly_toairport;//到达机场
		private TextView fr_fly_pj;//票价
		private TextView fr_fly_zcw;//舱位
		private TextView fr_fly_cwzq;//舱位折扣
		private TextView fr_fly_cabin;//舱位代码
		private TextView fr_fly_fd;//返点
		private TextView fr_fly_jsj;//结算价
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		Father_ViewHolder viewHolder= null;
		// Only a new row is inflated and given a holder; a recycled row takes its holder from the
		// tag, so every field below is rewritten on each call.
		if(convertView==null){
			convertView = father_Inflater.inflate(R.layout.flyresult_fly, null);
			viewHolder=new Father_ViewHolder();
			viewHolder.fr_fly_flyresult=(ImageView)convertView.findViewById(R.id.fr_fly_flyresult);
			viewHolder.fr_fly_linegs=(TextView)convertView.findViewById(R.id.fr_fly_linegs);
			viewHolder.fr_fly_flightno=(TextView)convertView.findViewById(R.id.fr_fly_flightno);
			viewHolder.fr_fly_jx=(TextView)convertView.findViewById(R.id.fr_fly_jx);
			viewHolder.fr_fly_gotime=(TextView)convertView.findViewById(R.id.fr_fly_gotime);
			viewHolder.fr_fly_goairport=(TextView)convertView.findViewById(R.id.fr_fly_goairport);
			viewHolder.fr_fly_totime=(TextView)convertView.findViewById(R.id.fr_fly_totime);
			viewHolder.fr_fly_toairport=(TextView)convertView.findViewById(R.id.fr_fly_toairport);
			viewHolder.fr_fly_pj=(TextView)convertView.findViewById(R.id.fr_fly_pj);
			viewHolder.fr_fly_zcw=(TextView)convertView.findViewById(R.id.fr_fly_zcw);
			viewHolder.fr_fly_cwzq=(TextView)convertView.findViewById(R.id.fr_fly_cwzq);
			viewHolder.fr_fly_cabin=(TextView)convertView.findViewById(R.id.fr_fly_cabin);
			viewHolder.fr_fly_fd=(TextView)convertView.findViewById(R.id.fr_fly_fd);
			viewHolder.fr_fly_jsj=(TextView)convertView.findViewById(R.id.fr_fly_jsj);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (Father_ViewHolder) convertView.getTag();
		}
		MyDBHelper dbHelper=new MyDBHelper();
		
		String Scity=flitersFlights.get(position).getSCity();
		String Ecity=flitersFlights.get(position).getEcity();
		String FlightNo=flitersFlights.get(position).getFlightNo();
		String AirLine=flitersFlights.get(position).getAirLine();
		String FlightType=flitersFlights.get(position).getFlightType();
		String Stime=flitersFlights.get(position).getStime();
		String Etime=flitersFlights.get(position).getEtime();
		
		// The row shows the first cabin in the flight's list.
		String C=flitersCabins.get(FlightNo).get(0).getC();
		String zcw=Static.cabin1.get(C);
		// Here D is an integer string divided by ten, e.g. "85" gives "8.5". This differs from
		// FlightListAdapter, which multiplies a decimal D. A D such as "0.85" throws
		// NumberFormatException.
		String cwzq=String.valueOf(Float.valueOf(Integer.valueOf(flitersCabins.get(FlightNo).get(0).getD()))/10);
		if(zcw==null){
			zcw="经济舱";
		}
		String P=flitersCabins.get(FlightNo).get(0).getP();
		String K=flitersCabins.get(FlightNo).get(0).getK();
		viewHolder.fr_fly_linegs.setText(Static.AirComAN.get(AirLine));
		viewHolder.fr_fly_flightno.setText(FlightNo);
		viewHolder.fr_fly_jx.setText(FlightType);
		viewHolder.fr_fly_gotime.setText(Stime);
		viewHolder.fr_fly_goairport.setText(dbHelper.getAirport(context, Scity));
		viewHolder.fr_fly_totime.setText(Etime);
		viewHolder.fr_fly_toairport.setText(dbHelper.getAirport(context,Ecity));
		viewHolder.fr_fly_pj.setText(P);
		viewHolder.fr_fly_zcw.setText(zcw);
		if(!C.equals("C")&&!C.equals("F")&&!C.equals("Y")){
			viewHolder.fr_fly_cwzq.setText(cwzq);
		}else{
			viewHolder.fr_fly_cwzq.setText(cwzq);
		}
		viewHolder.fr_fly_cabin.setText(C);
		// The rebate K is shown as raw text, without the two-decimal rounding used in
		// FlightListAdapter.
		viewHolder.fr_fly_fd.setText(K);
		// Settlement price is P minus P*K/100 truncated to an int. For P "800" and K "2.5", the
		// rebate is 20 and 780 is shown.
		viewHolder.fr_fly_jsj.setText(String.valueOf(Integer.valueOf(P)-Integer.valueOf((int)(Integer.valueOf(P)*Float.valueOf(K)/100))));
		
		return convertView;
	}

}
