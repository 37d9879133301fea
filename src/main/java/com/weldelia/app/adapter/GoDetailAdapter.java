/*
 * Lists the booking policies for one Flight, one flyresultgo_cabin row per Policy. getView reads
 * each policy through the typed getItem and shows a single flag icon, chosen by precedence among
 * the jinji, noseat and allday flags. It fills in the seat count, rebate, face value, discount,
 * pay price and saved amount. Tapping a row's policy tag opens a BaseAlertDialogProtocol built
 * from the flight and that row's policy. The policy list is the caller's object and is read
 * directly by both getView and the click listener.
 */
package com.weldelia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldelia.app.R;
import com.weldelia.app.serializable.flight.Flight;
import com.weldelia.app.serializable.policy.Policy;
import com.weldelia.app.util.Static;
import com.weldelia.app.widget.base.BaseAlertDialogProtocol;

import java.math.BigDecimal;
import java.util.List;

public class GoDetailAdapter extends BaseAdapter {
	private Context context;
	private List<Policy> policys;
	private Flight flight;
	private String date;
	public GoDetailAdapter(Context context, List<Policy> policys,
			Flight flight, String date) {
		super();
		this.context = context;
		this.policys = policys;
		this.flight = flight;
		this.date = date;
	}

	@Override
	public int getCount() {
		return policys.size();
	}

	/**
	 * Returns the Policy itself, which getView relies on for every field it shows.
	 */
	@Override
	public Policy getItem(int position) {
		return policys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class ViewHolder{
		private ImageView iv_noseat;
		private ImageView iv_allday;
		private ImageView iv_jinji;
		private RelativeLayout rl_dingpiao;
		private ImageView iv_special;
		
		private TextView tv_fandian;//返点
		private TextView tv_cutoffnum;//折扣
		private TextView tv_payprice;//价格
		private TextView tv_cabinstyle;//舱位
		private TextView tv_cabinnum;//剩余座位数
		private TextView tv_facevalue;//舱位面值
		private LinearLayout ll_chufei;//退改
		private TextView tv_feitime;
		private TextView tv_outtime;
		private TextView tv_youhuimoney;
		private ImageView iv_change;
		private RelativeLayout rl_policytag;
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The fresh holder is filled only when a row is inflated; for a recycled row it is
		// replaced by the holder stored in the tag.
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.flyresultgo_cabin,
					null);
			viewHolder.iv_noseat=(ImageView)convertView.findViewById(R.id.iv_noseat);
			viewHolder.iv_allday=(ImageView)convertView.findViewById(R.id.iv_allday);
			viewHolder.iv_jinji=(ImageView)convertView.findViewById(R.id.iv_jinji);
			viewHolder.rl_dingpiao=(RelativeLayout)convertView.findViewById(R.id.rl_dingpiao);
			viewHolder.iv_special=(ImageView)convertView.findViewById(R.id.iv_special);
			viewHolder.tv_fandian=(TextView)convertView.findViewById(R.id.tv_fandian);
			viewHolder.tv_cutoffnum=(TextView)convertView.findViewById(R.id.tv_cutoffnum);
			viewHolder.tv_payprice=(TextView)convertView.findViewById(R.id.tv_payprice);
			viewHolder.tv_cabinstyle=(TextView)convertView.findViewById(R.id.tv_cabinstyle);
			viewHolder.tv_cabinnum=(TextView)convertView.findViewById(R.id.tv_cabinnum);
			viewHolder.tv_facevalue=(TextView)convertView.findViewById(R.id.fr_cabin_pj);
			viewHolder.ll_chufei=(LinearLayout)convertView.findViewById(R.id.ll_chufei);
			viewHolder.tv_feitime=(TextView)convertView.findViewById(R.id.tv_feitime);
			viewHolder.tv_outtime=(TextView)convertView.findViewById(R.id.tv_outtime);
			viewHolder.tv_youhuimoney=(TextView)convertView.findViewById(R.id.tv_youhuimoney);
			viewHolder.iv_change=(ImageView)convertView.findViewById(R.id.iv_change);
			viewHolder.rl_policytag=(RelativeLayout)convertView.findViewById(R.id.rl_policytag);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.rl_policytag.setTag(position);
		// A new listener is attached on every bind, so a recycled row opens the dialog for its
		// current position rather than the one it was first built for.
		viewHolder.rl_policytag.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new BaseAlertDialogProtocol(context, flight, policys.get(position)).show();
				
			}
		});
		
		// Precedence is jinji, then noseat, then allday. Any of the three flags hides the refund
		// and change section, and only the unflagged case fills in its work times. Flag values are
		// compared as "1"-first equals, so null flags count as unset.
		if ("1".equals(getItem(position).getJinJi())) {
			viewHolder.iv_jinji.setVisibility(android.view.View.VISIBLE);
			viewHolder.iv_allday.setVisibility(View.GONE);
			viewHolder.iv_noseat.setVisibility(View.GONE);
			
			viewHolder.ll_chufei.setVisibility(View.GONE);
			viewHolder.iv_change.setVisibility(View.GONE);
			
		}else if ("1".equals(getItem(position).getNoSeat())) {
			viewHolder.iv_jinji.setVisibility(View.GONE);
			viewHolder.iv_allday.setVisibility(View.GONE);
			viewHolder.iv_noseat.setVisibility(View.VISIBLE);

			viewHolder.ll_chufei.setVisibility(View.GONE);
			viewHolder.iv_change.setVisibility(View.GONE);
			
			
		}else if ("1".equals(getItem(position).getAllDay())) {
			viewHolder.iv_jinji.setVisibility(View.GONE);
			viewHolder.iv_allday.setVisibility(View.VISIBLE);
			viewHolder.iv_noseat.setVisibility(View.GONE);
		
			viewHolder.ll_chufei.setVisibility(View.GONE);
			viewHolder.iv_change.setVisibility(View.GONE);
			
		}else {
			viewHolder.iv_allday.setVisibility(View.GONE);
			viewHolder.iv_jinji.setVisibility(View.GONE);
			viewHolder.iv_noseat.setVisibility(View.GONE);
		
			viewHolder.ll_chufei.setVisibility(View.VISIBLE);
			viewHolder.iv_change.setVisibility(View.VISIBLE);

			viewHolder.tv_outtime.setText(getItem(position).getOutWorkTime());
			viewHolder.tv_feitime.setText(getItem(position).getRefundWorkTime());

		}
		
		String zcw = Static.cabin1.get(getItem(position).getC());
		if (zcw == null) {
			zcw = "经济舱";
		}
		
		// "A" is shown as ">9"; any other value is prefixed with "=", e.g. "5" becomes "=5". A
		// null N throws.
		String N = getItem(position).getN();
		if(N.equals("A")){
			N = ">9";		
		} else{
			N = "="+N;
		}
		viewHolder.tv_cabinnum.setText(N);

		String k = getItem(position).getK();
		// The rebate is rounded to two decimals, e.g. "3.456" shows as 3.46.
		viewHolder.tv_fandian.setText(floattostr(Float.valueOf(k)));
		viewHolder.tv_facevalue.setText(getItem(position).getP());
		// D scaled by ten: "0.85" gives "8.5", which is three characters and shown as is. Anything
		// longer is cut at the decimal point, e.g. "1.0" gives "10.0", shown as "10".
		String dut = String
				.valueOf(Float.valueOf(getItem(position).getD()) * 10);
		if (dut.toString().length() > 3) {
			String dutt = dut.substring(0, dut.indexOf("."));
			viewHolder.tv_cutoffnum.setText(dutt);
		} else {
			viewHolder.tv_cutoffnum.setText(dut);
		}
		// Shows the class name followed by the cabin code in parentheses, the economy-class label
		// being used when cabin1 has no entry.
		viewHolder.tv_cabinstyle.setText(zcw + "("
				+ getItem(position).getC() + ")");
		
		
		
		// Pay price is face value P minus P*K/100 truncated to an int. For P "1200" and K "2.5",
		// the rebate is 30 and 1170 is shown.
		viewHolder.tv_payprice.setText(String
				.valueOf(Integer.valueOf(getItem(position).getP())
						- Integer.valueOf((int) (Integer
								.valueOf(getItem(position).getP()) * Float
								.valueOf(getItem(position).getK()) / 100))));
		
		// The saved amount is that same truncated rebate, so it and the pay price always add up to
		// P.
		viewHolder.tv_youhuimoney.setText(String.valueOf(Integer.valueOf((int) (Integer
				.valueOf(getItem(position).getP()) * Float
				.valueOf(getItem(position).getK()) / 100))));
		
		return convertView;
	}
	/**
	 * Same half-up, two-place rounding as in FlightListAdapter, e.g. 3.456f gives "3.46" and 2f
	 * gives "2.0".
	 */
	String floattostr(float flo) {
		BigDecimal bd = new BigDecimal(flo);
		BigDecimal bd1 = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		double f1 = bd1.doubleValue();
		return String.valueOf(f1);
	}

}
