/*
 * Binds a list of Flight records to rows inflated from flyresult_fly, caching each row's views in
 * a ViewHolder kept in the row's tag. getView reads the flight at the position, maps airline and
 * cabin codes through the Static lookup tables, and resolves airport names through MyDBHelper. It
 * then derives the discount, rounded rebate and settlement price shown in the row. appendData
 * replaces the contents of the very list passed to the constructor, so the caller and the adapter
 * share one list object.
 */
package com.weldelia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldelia.app.R;
import com.weldelia.app.db.MyDBHelper;
import com.weldelia.app.serializable.flight.Flight;
import com.weldelia.app.util.Static;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 航班
 */

public class FlightListAdapter extends BaseAdapter {
	private Context context = null;
	/**
	 * The caller's list itself, not a copy; appendData clears and refills it in place.
	 */
	private List<Flight> flitersFlights = null;
	public FlightListAdapter(Context context, List<Flight> list) {
		this.context = context;
		this.flitersFlights=list;
	}
	
	/**
	 * Replaces rather than appends: the old items are cleared before the new ones are added.
	 * Passing the list the adapter already holds leaves it empty, because clear runs before
	 * addAll. notifyDataSetChanged makes the ListView ask for its rows again.
	 */
	public void appendData(List<Flight> list) {
		flitersFlights.clear();
		flitersFlights.addAll(list);
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return flitersFlights.size();
	}

	public Object getItem(int position) {
		return flitersFlights.get(position);
	}

	/**
	 * The id is just the position, so ids are not stable once appendData reorders or replaces the
	 * items.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Holds the row's child views so a recycled row skips the findViewById lookups; it is stored
	 * with setTag and read back with getTag.
	 */
	class ViewHolder{
		TextView fr_fly_linegs;
		TextView fr_fly_flightno;
		TextView fr_fly_jx;
		TextView fr_fly_gotime;
		TextView fr_fly_goairport;
		TextView fr_fly_totime;
		TextView fr_fly_toairport;
		TextView fr_fly_pj;
		TextView fr_fly_zcw;
		TextView fr_fly_cwzq;
		TextView fr_fly_cabin;
		TextView fr_fly_fd;
		TextView fr_fly_jsj;
		ImageView specal;
		TextView addOneText;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		// Only a brand-new row is inflated and wired to a holder; a recycled convertView reuses
		// the holder in its tag, so every field below must be set on each call to clear values
		// left from an earlier flight.
		if(convertView==null){
			viewholder=new ViewHolder();
			convertView = View.inflate(context, R.layout.flyresult_fly,null);
			viewholder.fr_fly_linegs=(TextView)convertView.findViewById(R.id.fr_fly_linegs);
			viewholder.fr_fly_flightno=(TextView)convertView.findViewById(R.id.fr_fly_flightno);
			viewholder.fr_fly_jx=(TextView)convertView.findViewById(R.id.fr_fly_jx);
			viewholder.fr_fly_gotime=(TextView)convertView.findViewById(R.id.fr_fly_gotime);
			viewholder.fr_fly_goairport=(TextView)convertView.findViewById(R.id.fr_fly_goairport);
			viewholder.fr_fly_totime=(TextView)convertView.findViewById(R.id.fr_fly_totime);
			viewholder.fr_fly_toairport=(TextView)convertView.findViewById(R.id.fr_fly_toairport);
			viewholder.fr_fly_pj=(TextView)convertView.findViewById(R.id.fr_fly_pj);
			viewholder.fr_fly_zcw=(TextView)convertView.findViewById(R.id.fr_fly_zcw);
			viewholder.fr_fly_cwzq=(TextView)convertView.findViewById(R.id.fr_fly_cwzq);
			viewholder.fr_fly_cabin=(TextView)convertView.findViewById(R.id.fr_fly_cabin);
			viewholder.fr_fly_fd=(TextView)convertView.findViewById(R.id.fr_fly_fd);
			viewholder.fr_fly_jsj=(TextView)convertView.findViewById(R.id.fr_fly_jsj);
			viewholder.addOneText=(TextView)convertView.findViewById(R.id.addOneText);
			viewholder.specal=(ImageView)convertView.findViewById(R.id.iv_special);
			convertView.setTag(viewholder);
		}else{
			viewholder=(ViewHolder)convertView.getTag();
		}
		// A new helper is made on every getView call and is used only for the two airport name
		// lookups.
		MyDBHelper dbHelper=new MyDBHelper();
		
		String Scity=flitersFlights.get(position).getSCity();
		String Ecity=flitersFlights.get(position).getEcity();
		String FlightNo=flitersFlights.get(position).getFlightNo();
		String AirLine=flitersFlights.get(position).getAirLine();
		
		String FlightType=flitersFlights.get(position).getFlightType();
		
		String Stime=flitersFlights.get(position).getStime();
		String Etime=flitersFlights.get(position).getEtime();
		String C=flitersFlights.get(position).getC();
		// cabin1 maps a cabin code to a display name; a code it lacks gives null, which the check
		// below replaces with the economy-class label.
		String zcw=Static.cabin1.get(C);
		// D is a decimal fraction scaled by ten, e.g. "0.85" becomes "8.5". A float result longer
		// than four characters, such as "8.500001", is cut to its first three, "8.5". A
		// non-numeric D throws NumberFormatException.
		String cwzq=String.valueOf(Float.valueOf(flitersFlights.get(position).getD())*10F);
		if(cwzq.length()>4){
			cwzq=cwzq.substring(0,3);
		}
		if(zcw==null){
			zcw="经济舱";
		}
		String P=flitersFlights.get(position).getP();
		String K=flitersFlights.get(position).getK();
		viewholder.fr_fly_linegs.setText(Static.AirComAN.get(AirLine));
		viewholder.fr_fly_flightno.setText(FlightNo);
		viewholder.fr_fly_jx.setText(FlightType);
		viewholder.fr_fly_gotime.setText(Stime);
		viewholder.fr_fly_goairport.setText(dbHelper.getAirport(context, Scity));
		viewholder.fr_fly_totime.setText(Etime);
		// The special icon shows only when KT is exactly "2"; a null KT throws here.
		if(flitersFlights.get(position).getKT().equals("2")){
			viewholder.specal.setVisibility(View.VISIBLE);
		}else{
			viewholder.specal.setVisibility(View.GONE);
		}
		
		// Both times are parsed with the same pattern so their millisecond values can be compared.
		// If either fails to parse, the exception is only printed and addOneText keeps whatever
		// visibility the recycled row last had.
		SimpleDateFormat df = new SimpleDateFormat("mm:ss");
    	try {
			Date d1 = df.parse(Stime);
			Date d2 = df.parse(Etime);
	    	
	    	System.out.println(""+d1.getTime()+d2.getTime());
	    	// arrival earlier than departure means next-day arrival
	    	if(d2.getTime()<d1.getTime()){
	    		viewholder.addOneText.setVisibility(View.VISIBLE);
	    	}else{
	    		viewholder.addOneText.setVisibility(View.GONE);
	    	}
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	
		
		viewholder.fr_fly_toairport.setText(dbHelper.getAirport(context,Ecity));
		viewholder.fr_fly_pj.setText(P);
		viewholder.fr_fly_zcw.setText(zcw);
		if(!C.equals("C")&&!C.equals("F")&&!C.equals("Y")){
			viewholder.fr_fly_cwzq.setText(cwzq);
		}else{
			viewholder.fr_fly_cwzq.setText(cwzq);
		}
		viewholder.fr_fly_cabin.setText(C);
		// K is shown rounded to two decimals by floattostr, e.g. "3.456" shows as 3.46.
		viewholder.fr_fly_fd.setText(floattostr(Float.valueOf(K)));
		// Settlement price is P minus the rebate P*K/100, truncated to an int. For P "1000" and K
		// "3.5", the rebate is 35 and 965 is shown. P must be an integer string.
		viewholder.fr_fly_jsj.setText(String.valueOf(Integer.valueOf(P)-Integer.valueOf((int)(Integer.valueOf(P)*Float.valueOf(K)/100))));
		
		return convertView;
	}
	
	/**
	 * Builds a BigDecimal from the float's exact binary value and rounds it half-up to two places.
	 * The double's toString then drops trailing zeros, so 3.5f gives "3.5" and 2f gives "2.0".
	 */
	String floattostr(float flo)
	{
		BigDecimal bd=new BigDecimal(flo);
		BigDecimal bd1=bd.setScale(2,BigDecimal.ROUND_HALF_UP);
		double f1=bd1.doubleValue();
		return String.valueOf(f1);
	}
	

}
