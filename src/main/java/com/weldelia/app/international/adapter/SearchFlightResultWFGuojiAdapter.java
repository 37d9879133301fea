/*
 * Binds a list of round-trip flight results to list rows, one row per FlightInfoEntity, with an
 * outbound half (SegsGo) and a return half (SegsTo). getView reuses a cached holder of row views.
 * For each direction it derives clock times, a stop count, a total duration in which layover gaps
 * are added to the per-segment Ts minutes, airport names from two lookup helpers, and a "+N" day
 * offset. It then fills airline, flight number and class from the first segment of each direction,
 * and the price texts, whose sum depends on the ishanshui flag that setData and setData2 flip
 * before a redraw.
 */
package com.weldelia.app.international.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldelia.app.R;
import com.weldelia.app.db.MyDBHelper;
import com.weldelia.app.international.db.CityDBHelper;
import com.weldelia.app.international.entity.FlightInfoEntity;
import com.weldelia.app.international.util.DecodeED;
import com.weldelia.app.util.Static;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SearchFlightResultWFGuojiAdapter extends BaseAdapter {

	/**
	 * The adapter holds this exact List object, not a copy, so changes made through appendData are
	 * also seen by whoever passed the list in.
	 */
	private List<FlightInfoEntity> flitersFlights = null;
	private Context context;
	/**
	 * Both lookup helpers are created once per adapter and shared by every getView call;
	 * CityDBHelper is asked first, and MyDBHelper only when the first returns the code unchanged.
	 */
	CityDBHelper gjdb = new CityDBHelper();
	MyDBHelper gndb = new MyDBHelper();
	
	public SearchFlightResultWFGuojiAdapter(Context context,
			List<FlightInfoEntity> flitersFlights) {
		this.context = context;
		this.flitersFlights = flitersFlights;

	}

	/**
	 * Clears and refills the held list in place, then notifies the view so visible rows are
	 * rebuilt from the new entries.
	 */
	public void appendData(List<FlightInfoEntity> list) {

		flitersFlights.clear();
		flitersFlights.addAll(list);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return flitersFlights.size();
	}

	@Override
	public FlightInfoEntity getItem(int position) {

		return flitersFlights.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Chooses how the jisuanjia figure is built in getView: true leaves Tx out of the sum, false
	 * adds it; it starts as true.
	 */
	boolean ishanshui = true;

	/**
	 * Switches to adding Tx into the jisuanjia figure and redraws every visible row.
	 */
	public void setData() {

		this.ishanshui = false;
		this.notifyDataSetChanged();
	}

	/**
	 * Restores the default of leaving Tx out of the jisuanjia figure and redraws.
	 */
	public void setData2() {

		this.ishanshui = true;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Father_ViewHolder holder = null;

		// Inflation and findViewById run only for a new row view; a recycled view returns its
		// holder from the tag, so each row view looks up its children once.
		if (convertView == null) {
			
			convertView = View.inflate(context, R.layout.flight_guoji_wangfan_item, null);
			holder = new Father_ViewHolder();
			
			holder.success_atime=(TextView) convertView.findViewById(R.id.success_atime);
			holder.success_airportacity=(TextView) convertView.findViewById(R.id.success_airportacity);
			holder.zhuan=(TextView) convertView.findViewById(R.id.zhuan);
			holder.success_btime=(TextView) convertView.findViewById(R.id.success_btime);
			holder.success_airportecity=(TextView) convertView.findViewById(R.id.success_airportecity);
			holder.airline=(TextView) convertView.findViewById(R.id.airline);
			holder.airtype=(TextView) convertView.findViewById(R.id.airtype);
			holder.cangtype=(TextView) convertView.findViewById(R.id.cangtype);
			holder.feixingtime=(TextView) convertView.findViewById(R.id.feixintime);
			
			holder.fsuccess_atime=(TextView) convertView.findViewById(R.id.fsuccess_atime);
			holder.fsuccess_airportacity=(TextView) convertView.findViewById(R.id.fsuccess_airportacity);
			holder.fzhuan=(TextView) convertView.findViewById(R.id.fzhuan);
			holder.fsuccess_btime=(TextView) convertView.findViewById(R.id.fsuccess_btime);
			holder.fsuccess_airportecity=(TextView) convertView.findViewById(R.id.fsuccess_airportecity);
			holder.fairline=(TextView) convertView.findViewById(R.id.fairline);
			holder.fairtype=(TextView) convertView.findViewById(R.id.fairtype);
			holder.fcangtype=(TextView) convertView.findViewById(R.id.fcangtype);
			holder.ffeixingtime=(TextView) convertView.findViewById(R.id.ffeixintime);
			holder.piaomianjia=(TextView) convertView.findViewById(R.id.piaomianjia);
			holder.fandian=(TextView) convertView.findViewById(R.id.fandian);
			holder.jisuanjia=(TextView) convertView.findViewById(R.id.jisuanjia);
			holder.shui=(TextView) convertView.findViewById(R.id.shui);
			
			holder.zhuan = (TextView) convertView.findViewById(R.id.zhuan);	
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.fimg = (ImageView) convertView.findViewById(R.id.fimg);
			holder.transfor_noimg = (ImageView) convertView.findViewById(R.id.transfor_noimg);
			holder.ftransfor_noimg = (ImageView) convertView.findViewById(R.id.ftransfor_noimg);
			holder.quAddNum = (TextView) convertView.findViewById(R.id.quAddNum);
			holder.fanAddNum = (TextView) convertView.findViewById(R.id.fanAddNum); 
			convertView.setTag(holder);
		} else {
			holder = (Father_ViewHolder) convertView.getTag();
		}

		// go
		FlightInfoEntity sfiEntity1 = flitersFlights.get(position);

		// Today's date at local midnight, got by formatting now as yyyy-MM-dd and parsing it back,
		// is the reference for both day offsets below.
		SimpleDateFormat formatf = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
        Date fcurDate =Calendar.getInstance().getTime();
		
		String fDate = formatf.format(fcurDate);
		String fyear2 = fDate.split("-")[0];
		String fmonth2 = fDate.split("-")[1];
		String fday2 = fDate.split("-")[2];
		String fdtime = fyear2 + "-" + fmonth2 + "-" + fday2;
	
		// One segment means a direct leg and more than one means connections; both SegsGo and
		// SegsTo must hold at least one segment, since get(0) is read on each without a check.
		if(sfiEntity1.getSegsGo().size()>1){//中转
			
			
			holder.img.setVisibility(View.VISIBLE);
			holder.transfor_noimg.setVisibility(View.GONE);
			holder.zhuan.setVisibility(View.VISIBLE);
			// The badge counts connections as segments minus one: two segments show "转", three
			// show "2转".
			if(sfiEntity1.getSegsGo().size()-1==1){
				holder.zhuan.setText("转");
			}else{
				holder.zhuan.setText(sfiEntity1.getSegsGo().size()-1+"转");
			}
			
			String startTime1=sfiEntity1.getSegsGo().get(0).getDepTm();
			// With times in the yyyy-MM-dd HH:mm:ss form parsed below, index 10 is the space, so
			// substring(10, 16) yields " HH:mm" with a leading space.
			holder.success_atime.setText(startTime1.substring(10, 16));
			String endTime1=sfiEntity1.getSegsGo().get(sfiEntity1.getSegsGo().size()-1).getArrTm();
			holder.success_btime.setText(endTime1.substring(10, 16));
			
			java.util.Date dateto;
			long Ts;//当前飞机飞行的时长
			long time=0;//转机共用时长(只转机时长)
			long count=0;//每次转机的时长
			long totaltime=0;//总时长
			long ts = 0;//飞机飞行总时长
			
			int h1;
			int minute1;
			
			int num = sfiEntity1.SegsGo.size();
			// Total minutes are every segment's Ts plus each gap from one segment's arrival to the
			// next one's departure. Example: Ts of 120 and 90, with an arrival at 10:00 and the
			// next departure at 11:30, give 120 + 90 + 90 = 300, shown as 5小时0分.
			for (int i = 0; i < num; i++) {
				Ts=Long.parseLong(sfiEntity1.SegsGo.get(i).Ts);
				if(i<num-1){
					String timeto=sfiEntity1.SegsGo.get(i).ArrTm;
					String timego=sfiEntity1.SegsGo.get(i+1).DepTm;
					try {
						Date datego=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timego);
						dateto=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" ).parse(timeto);
						// The gap is the millisecond difference cut down to whole minutes, with
						// any partial minute dropped.
						count=Long.parseLong(String.valueOf((datego.getTime()-dateto.getTime())/1000/60));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					time=time+count;
				}
				ts=ts+Ts;
				totaltime=time+ts;
			}
			 h1 = (int) (totaltime/60);  
		     minute1 = (int) (totaltime%60);
			holder.feixingtime.setText(h1+"小时" + minute1 +"分");
			
			String dep1=sfiEntity1.getSegsGo().get(0).getDep();
			String ename1=sfiEntity1.getSegsGo().get(sfiEntity1.getSegsGo().size()-1).getArr();

			// A name equal to the input code is taken as a miss in CityDBHelper, and
			// MyDBHelper.getAirport is asked for the same code instead.
			String airportA1 = gjdb.getAirportName(context, dep1);
			if (airportA1.equals(dep1)) {
				airportA1 = gndb.getAirport(context, dep1);
			}

			String airportB1 = gjdb.getAirportName(context, ename1);
			if (airportB1.equals(ename1)) {
				airportB1 = gndb.getAirport(context, ename1);
			}

			holder.success_airportacity.setText(airportA1);
			holder.success_airportecity.setText(airportB1);
			
		}else{//直飞
			holder.transfor_noimg.setVisibility(View.VISIBLE);
			holder.img.setVisibility(View.GONE);
			holder.zhuan.setVisibility(View.GONE);
			String startTime=sfiEntity1.getSegsGo().get(0).getDepTm();
			holder.success_atime.setText(startTime.substring(10, 16));
			
			String endTime=sfiEntity1.getSegsGo().get(0).getArrTm();
			holder.success_btime.setText(endTime.substring(10, 16));
			
				String dep=sfiEntity1.getSegsGo().get(0).getDep();
				String ename=sfiEntity1.getSegsGo().get(0).getArr();
				String airportA = gjdb.getAirportName(context, dep);
				if (airportA.equals(dep)) {
					airportA = gndb.getAirport(context, dep);
				}

				String airportB = gjdb.getAirportName(context, ename);
				if (airportB.equals(ename)) {
					airportB = gndb.getAirport(context, ename);
				}

				holder.success_airportacity.setText(airportA);
				holder.success_airportecity.setText(airportB);
				
				 // A direct leg shows its single Ts value split into hours and minutes; Ts must be
				 // an integer string or parseInt throws NumberFormatException.
				 String feitime=sfiEntity1.getSegsGo().get(0).getTs();
				 int h=Integer.parseInt(feitime)/60;
				 int minute=Integer.parseInt(feitime)%60;
				holder.feixingtime.setText(h+"小时" + minute +"分");
		}
		
		
		String stime=sfiEntity1.getSegsGo().get(0).getDepTm();
		String etime=sfiEntity1.getSegsGo().get(sfiEntity1.getSegsGo().size()-1).getArrTm();
		try {
			// formatf reads only the leading yyyy-MM-dd part of each time, so every value becomes
			// a local midnight and the day counts come out whole.
			Date melldiom = formatf.parse(fdtime);
			Date datego = formatf.parse(stime);
			Date dateto = formatf.parse(etime);
			long daygo = 0, dayto = 0, mtotal = 0;
			// daygo and dayto are the absolute day distances of departure and arrival from today,
			// and mtotal is their absolute difference. Example: departure three days from today
			// and arrival four days from today give 3, 4 and "+1"; a same-day arrival gives 0 and
			// hides the badge.
			if ((datego.getTime() - melldiom.getTime()) / (1000 * 60 * 60 * 24) > 0) {
				daygo = (datego.getTime() - melldiom.getTime()) / (1000 * 60 * 60 * 24);
			} else {
				daygo = (melldiom.getTime() - datego.getTime()) / (1000 * 60 * 60 * 24);
			}

			if ((dateto.getTime() - melldiom.getTime()) / (1000 * 60 * 60 * 24) > 0) {
				dayto = (dateto.getTime() - melldiom.getTime()) / (1000 * 60 * 60 * 24);
			} else {
				dayto = (melldiom.getTime() - dateto.getTime()) / (1000 * 60 * 60 * 24);
			}

			if ((int) (dayto - daygo) > 0) {
				mtotal = dayto - daygo;
			} else {
				mtotal = daygo - dayto;
			}

			if (mtotal == 0) {
				holder.quAddNum.setVisibility(View.GONE);
			} else if (mtotal >= 1) {
				holder.quAddNum.setVisibility(View.VISIBLE);
				holder.quAddNum.setText("+" + mtotal);
			}

		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		
		// The airline name comes from CityDBHelper by the first segment's corp code; an empty
		// result falls back to the Static.AirComAN map for that code.
		String corp = getItem(position).getSegsGo().get(0).getCorp();
		if (gjdb.getAirlineName(context, corp).equals("")) {// 全局变量中进行获取
			holder.airline.setText(Static.AirComAN.get(corp));
		} else {
			holder.airline.setText(gjdb.getAirlineName(context, corp));
		}
		// Flight number and class are taken from the first segment only, also for connections.
		holder.airtype.setText(getItem(position).getSegsGo().get(0).getNo());
		holder.cangtype.setText(getItem(position).getSegsGo().get(0).getCL());
		

		
		//return
		
		if(sfiEntity1.getSegsTo().size()>1){//中转
			
			// The return half repeats the outbound connection logic on SegsTo: stop badge, clock
			// times, summed minutes and first-to-last airport names.
			holder.fimg.setVisibility(View.VISIBLE);
			holder.ftransfor_noimg.setVisibility(View.GONE);
			holder.fzhuan.setVisibility(View.VISIBLE);
			if(sfiEntity1.getSegsTo().size()-1==1){
				holder.fzhuan.setText("转");
			}else{
				holder.fzhuan.setText(sfiEntity1.getSegsTo().size()-1+"转");
			}
			
			String startTime1=sfiEntity1.getSegsTo().get(0).getDepTm();
			holder.fsuccess_atime.setText(startTime1.substring(10, 16));
			String endTime1=sfiEntity1.getSegsTo().get(sfiEntity1.getSegsTo().size()-1).getArrTm();
			holder.fsuccess_btime.setText(endTime1.substring(10, 16));
			java.util.Date dateto;
			long Tst;//当前飞机飞行的时长
			long time=0;//转机共用时长(只转机时长)
			long count=0;//每次转机的时长
			long totaltime=0;//总时长
			
			long tst = 0;//飞机飞行总时长
			
			int numto = sfiEntity1.SegsTo.size();
			for (int i = 0; i < numto; i++) {
				Tst=Long.parseLong(sfiEntity1.SegsTo.get(i).Ts);
				if(i<numto-1){
					String timeto=sfiEntity1.SegsTo.get(i).ArrTm;
					String timego=sfiEntity1.SegsTo.get(i+1).DepTm;
					try {
						dateto=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" ).parse(timeto);
						Date datego=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timego);
						count=Long.parseLong(String.valueOf((datego.getTime()-dateto.getTime())/1000/60));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					time=time+count;
				}
				tst = tst + Tst;
				totaltime = time + tst; 
			}

            int h = (int) (totaltime / 60);
            int minute = (int) (totaltime % 60);

            
            
			holder.ffeixingtime.setText(h+"小时" + minute +"分");
			
			String left=sfiEntity1.getSegsTo().get(0).getDep();
			String right=sfiEntity1.getSegsTo().get(sfiEntity1.getSegsTo().size()-1).getArr();
			String airportA = gjdb.getAirportName(context, left);
			if (airportA.equals(left)) {
				airportA = gndb.getAirport(context, left);
			}

			String airportB = gjdb.getAirportName(context, right);
			if (airportB.equals(right)) {
				airportB = gndb.getAirport(context, right);
			}

			holder.fsuccess_airportacity.setText(airportA);
			holder.fsuccess_airportecity.setText(airportB);
			
		}else{//直飞
			// For a single-segment SegsTo the last segment is the first, so the arrival time read
			// below is that segment's own.
			holder.ftransfor_noimg.setVisibility(View.VISIBLE);
			holder.fimg.setVisibility(View.GONE);
			holder.fzhuan.setVisibility(View.GONE);
				
			String startTime=sfiEntity1.getSegsTo().get(0).getDepTm();
			holder.fsuccess_atime.setText(startTime.substring(10, 16));
				
			String endTime=sfiEntity1.getSegsTo().get(sfiEntity1.getSegsTo().size()-1).getArrTm();
			holder.fsuccess_btime.setText(endTime.substring(10, 16));
			
			String dep=sfiEntity1.getSegsTo().get(0).getDep();
			String ename=sfiEntity1.getSegsTo().get(0).getArr();
			
			String airportA = gjdb.getAirportName(context, dep);
			if (airportA.equals(dep)) {
				airportA = gndb.getAirport(context, dep);
			}

			String airportB = gjdb.getAirportName(context, ename);
			if (airportB.equals(ename)) {
				airportB = gndb.getAirport(context, ename);
			}

			holder.fsuccess_airportacity.setText(airportA);
			holder.fsuccess_airportecity.setText(airportB);
				
			 String feixingtime=sfiEntity1.getSegsTo().get(0).getTs();
			 int h=Integer.parseInt(feixingtime)/60;
			 int minute=Integer.parseInt(feixingtime)%60;
			holder.ffeixingtime.setText(h+"小时" + minute +"分");
		}
			
		
		
		// Same day-offset logic for the return half, except that mtotal is dayto minus daygo
		// without taking the absolute value; the badge is hidden for 0 and set to "+N" for N of at
		// least 1.
		String fstime=sfiEntity1.getSegsTo().get(0).getDepTm();
		String fetime=sfiEntity1.getSegsTo().get(sfiEntity1.getSegsTo().size()-1).getArrTm();
		try {
			Date melldiom = formatf.parse(fdtime);
			Date fdatego = formatf.parse(fstime);
			Date fdateto = formatf.parse(fetime);
			
		      
			long daygo = 0, dayto = 0, mtotal = 0;
			if ((fdatego.getTime() - melldiom.getTime()) / (1000 * 60 * 60 * 24) > 0) {
				daygo = (fdatego.getTime() - melldiom.getTime()) / (1000 * 60 * 60 * 24);
			} else {
				daygo = (melldiom.getTime() - fdatego.getTime()) / (1000 * 60 * 60 * 24);
			}

			if ((fdateto.getTime() - melldiom.getTime()) / (1000 * 60 * 60 * 24) > 0) {
				dayto = (fdateto.getTime() - melldiom.getTime()) / (1000 * 60 * 60 * 24);
			} else {
				dayto = (melldiom.getTime() - fdateto.getTime()) / (1000 * 60 * 60 * 24);
			}

			mtotal = dayto - daygo;

			String dy = String.valueOf(mtotal);
			holder.fanAddNum.setVisibility(View.VISIBLE);
			if (dy.equals("0")) {
				holder.fanAddNum.setVisibility(View.GONE);
			} else if (Integer.valueOf(dy) >= 1) {
				holder.fanAddNum.setVisibility(View.VISIBLE);
				holder.fanAddNum.setText("+" + dy);
			}

		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		
		// Same airline lookup and Static.AirComAN fallback, here for the first return segment.
		String corpt = getItem(position).getSegsTo().get(0).getCorp();
		if (gjdb.getAirlineName(context, corpt).equals("")) {// 全局变量中进行获取
			holder.fairline.setText(Static.AirComAN.get(corpt));
		} else {
			holder.fairline.setText(gjdb.getAirlineName(context, corpt));
		}
		holder.fairtype.setText(getItem(position).getSegsTo().get(0).getNo());
		holder.fcangtype.setText(getItem(position).getSegsTo().get(0).getCL());
		
		// 结算价与票面价
		if (ishanshui == true) {

			// With a null or empty ED, Pc is shown unchanged. Otherwise DecodeED.getPar of ED
			// fills piaomianjia and DecodeED.getFee of ED is subtracted from Pc. Example: Pc
			// "1000" and fee "50" show ￥950. Pc and the fee must be integer strings for parseInt.
			if (sfiEntity1.getED() == null || sfiEntity1.getED().equals(""))

			{

				holder.jisuanjia.setText("￥" + sfiEntity1.getPc());
				holder.piaomianjia.setText(sfiEntity1.getPc());

			} else {

				String piaomianjia = DecodeED.getPar(sfiEntity1.getED());
				String kaipiaoprice = DecodeED.getFee(sfiEntity1.getED());

				String jisuanprice = String.valueOf(Integer.parseInt(sfiEntity1.getPc()) - Integer.parseInt(kaipiaoprice));

				holder.jisuanjia.setText("￥" + jisuanprice);
				holder.piaomianjia.setText(piaomianjia);

			}

		} else {
			// The same figures with Tx added. Example: Pc "1000", fee "50" and Tx "300" show
			// ￥1250; with ED empty they show ￥1300, and piaomianjia is Pc with ".0" appended.
			if (sfiEntity1.getED() == null || sfiEntity1.getED().equals(""))

			{

				String hanshuijsj = String.valueOf(Integer.parseInt(sfiEntity1.getPc()) + Integer.parseInt(sfiEntity1.getTx()));

				holder.jisuanjia.setText("￥" + hanshuijsj);
				holder.piaomianjia.setText(sfiEntity1.getPc() + ".0");

			} else {

				String piaomianjia = DecodeED.getPar(sfiEntity1.getED());
				String kaipiaoprice = DecodeED.getFee(sfiEntity1.getED());

				String juan = String.valueOf(Integer.parseInt(sfiEntity1.getPc()) - Integer.parseInt(kaipiaoprice));
				String jiesj = String.valueOf(Integer.parseInt(juan) + Integer.parseInt(sfiEntity1.getTx()));

				holder.jisuanjia.setText("￥" + jiesj);
				holder.piaomianjia.setText(piaomianjia);

			}

		}

		// Tx is parsed to int before display, so "0300" shows as 税300, and a non-integer throws
		// NumberFormatException.
		holder.shui.setText("税" + Integer.parseInt(sfiEntity1.getTx()));
		
		
		// A null or empty D shows 0%+0%. Otherwise the first character and everything from index 2
		// on are wrapped as "x%+y%", and index 1 is skipped. A non-empty D needs at least two
		// characters, or substring(2) throws.
		String D=sfiEntity1.getD();
		if (D==null||D.equals("")) {
			
			holder.fandian.setText("0%+0%");
		}else {
			
		String d1 = D.substring(0, 1);
		String d2 = D.substring(2);
		holder.fandian.setText(d1+"%"+"+"+d2+"%");
		
		}
		
		
		return convertView;
	}

	/**
	 * Caches every child view of one inflated row so that getView can refill a recycled row
	 * without repeating findViewById. Fields without the f prefix serve the outbound half and
	 * those with it the return half. The last four hold the price-area texts filled from Pc, ED,
	 * Tx and D.
	 */
	public final class Father_ViewHolder {

		private TextView success_atime;
		private TextView success_airportacity;
		private TextView zhuan;
		private TextView success_btime;
		private TextView success_airportecity;
		private ImageView img;
		private ImageView transfor_noimg;
		private TextView quAddNum;

		private TextView fsuccess_atime;
		private TextView fsuccess_airportacity;
		private TextView fzhuan;
		private TextView fsuccess_btime;
		private TextView fsuccess_airportecity;
		private ImageView fimg;
		private ImageView ftransfor_noimg;
		private TextView fanAddNum;

		private TextView fairline;//返程航空公司
		private TextView fairtype;//返程航班号
		private TextView fcangtype;//返程仓位等级
		private TextView ffeixingtime;//返程飞行时间
		
		private TextView airline;
		private TextView airtype;
		private TextView cangtype;
		private TextView feixingtime;

		private TextView piaomianjia;
		private TextView fandian;
		private TextView jisuanjia;
		private TextView shui;	
		
	}
}
