/*
 * Shows one row per fare Policy of a single Flight: a badge for the kind of policy, the cabin name
 * and seat count, the face price, the rebate and the resulting pay price. Tapping a row's policy
 * tag opens a BaseAlertDialogProtocol for that flight and policy. The amounts come from string
 * fields parsed on each bind: P must parse as an int and K and D as floats, or getView throws.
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

public class DetailAdapter extends BaseAdapter {
	private Context context;
	private List<Policy> policys;
	private Flight flight;
	public DetailAdapter(Context context,List<Policy> policys,Flight flight,String date){
		this.context=context;
		this.policys=policys;
		this.flight=flight;
	}
	
	@Override
	public int getCount() {
		return policys.size();
	}
	@Override
	public Policy getItem(int position) {
	     return policys.get(position);
	}
	@Override
	public long getItemId(int position) {
	     return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
     ViewHolder viewHolder=new ViewHolder();
     
		if(convertView==null){
        	convertView=View.inflate(context, R.layout.flyresult_cabin, null);
        	viewHolder.iv_noseat=(ImageView)convertView.findViewById(R.id.iv_noseat);
        	viewHolder.iv_allday=(ImageView)convertView.findViewById(R.id.iv_allday);
        	viewHolder.iv_jinji=(ImageView)convertView.findViewById(R.id.iv_jinji);
        	viewHolder.rl_dingpiao=(RelativeLayout)convertView.findViewById(R.id.rl_dingpiao);
        	viewHolder.tv_fandian=(TextView)convertView.findViewById(R.id.tv_fandian);
        	viewHolder.tv_cutoffnum=(TextView)convertView.findViewById(R.id.tv_cutoffnum);
        	viewHolder.tv_payprice=(TextView)convertView.findViewById(R.id.tv_payprice);
        	viewHolder.tv_cabinstyle=(TextView)convertView.findViewById(R.id.tv_cabinstyle);
        	viewHolder.tv_cabinnum=(TextView)convertView.findViewById(R.id.tv_cabinnum);
        	viewHolder.tv_facevalue=(TextView)convertView.findViewById(R.id.fr_cabin_pj);
        	viewHolder.ll_chufei=(LinearLayout)convertView.findViewById(R.id.ll_chufei);
        	viewHolder.tv_feitime = (TextView) convertView.findViewById(R.id.tv_feitime);
        	viewHolder.tv_outtime = (TextView) convertView.findViewById(R.id.tv_outtime);
        	viewHolder.tv_youhuimoney = (TextView) convertView.findViewById(R.id.tv_youhuimoney);
        	viewHolder.iv_change=(ImageView)convertView.findViewById(R.id.iv_change);
        	viewHolder.rl_policytag=(RelativeLayout)convertView.findViewById(R.id.rl_policytag);
        	convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		viewHolder.rl_policytag.setTag(position);
		
		// position is captured on each bind, so each reused view gets a listener for the row it
		// now shows.
		viewHolder.rl_policytag.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseAlertDialogProtocol b = new BaseAlertDialogProtocol(context, flight,policys.get(position));
				b.show();
			}
		});
		// Only one badge shows, chosen in the order JinJi, NoSeat, AllDay; the refund and out-work
		// times and the change icon appear only when none of them is "1". Every branch sets all
		// five views because a recycled row keeps the visibility from its last use.
		if("1".equals(getItem(position).getJinJi())){
			viewHolder.iv_jinji.setVisibility(View.VISIBLE);
        	viewHolder.iv_allday.setVisibility(View.GONE);
        	viewHolder.iv_noseat.setVisibility(View.GONE);
        	viewHolder.ll_chufei.setVisibility(View.GONE);
        	viewHolder.iv_change.setVisibility(View.GONE);
		}else if("1".equals(getItem(position).getNoSeat())){
        	viewHolder.iv_jinji.setVisibility(View.GONE);
        	viewHolder.iv_allday.setVisibility(View.GONE);
        	viewHolder.iv_noseat.setVisibility(View.VISIBLE);
        	viewHolder.ll_chufei.setVisibility(View.GONE);
        	viewHolder.iv_change.setVisibility(View.GONE);
        }else if("1".equals(getItem(position).getAllDay())){
        	viewHolder.iv_jinji.setVisibility(View.GONE);
        	viewHolder.iv_allday.setVisibility(View.VISIBLE);
        	viewHolder.iv_noseat.setVisibility(View.GONE);
        	viewHolder.ll_chufei.setVisibility(View.GONE);
        	viewHolder.iv_change.setVisibility(View.GONE);
        }else{
        	viewHolder.iv_allday.setVisibility(View.GONE);
        	viewHolder.iv_jinji.setVisibility(View.GONE);
        	viewHolder.iv_noseat.setVisibility(View.GONE);
        	viewHolder.ll_chufei.setVisibility(View.VISIBLE);
        	viewHolder.iv_change.setVisibility(View.VISIBLE);
        	viewHolder.tv_outtime.setText(getItem(position).getOutWorkTime());
        	viewHolder.tv_feitime.setText(getItem(position).getRefundWorkTime());
        }
		//替换代号
		String zcw=Static.cabin1.get(getItem(position).getC());
		// Codes not found in Static.cabin1 fall back to this default name.
		if (zcw==null){
			zcw="经济舱";
		}
		String N=getItem(position).getN();
		// An N of "A" shows as ">9", and any other value gets "=" in front, e.g. "5" becomes "=5";
		// N must not be null.
		if(N.equals("A")){
			N=">9";
		}else{
			N="="+N;
		}
		viewHolder.tv_cabinnum.setText(N);
		String k=getItem(position).getK();
		viewHolder.tv_fandian.setText(floattostr(Float.valueOf(k)));
		viewHolder.tv_facevalue.setText(getItem(position).getP());
		// Scales D by ten, and a result longer than three characters is cut at the point, e.g. D
		// "1" gives "10.0" and shows "10", while D "0.5" gives "5.0" and stays as it is.
		String dut=String.valueOf(Float.valueOf(getItem(position).getD())*10);
		if(dut.toString().length()>3){
			String dutt=dut.substring(0, dut.indexOf("."));
		 viewHolder.tv_cutoffnum.setText(dutt);
		}else{
			viewHolder.tv_cutoffnum.setText(dut);
		}
		viewHolder.tv_cabinstyle.setText(zcw+"("+getItem(position).getC()+")");
		// The pay price is P minus the rebate, where the rebate is P*K/100 truncated to an int,
		// e.g. P "1000" and K "3.5" give a rebate of 35 and a pay price of 965.
		viewHolder.tv_payprice.setText(""+(Integer.valueOf(getItem(position).getP())-Integer.valueOf((int)(Integer.valueOf(getItem(position).getP())*Float.valueOf(getItem(position).getK())/100))));
		// Shows the same truncated rebate used above, 35 in that example.
		viewHolder.tv_youhuimoney.setText(""+(Integer.valueOf(( (int)(Integer.valueOf(getItem(position).getP())*Float.valueOf(getItem(position).getK())/100)))));
		
		return convertView;
	}
	
	class ViewHolder{
    	private ImageView iv_noseat,iv_allday,iv_jinji,iv_special,iv_change;
    	private RelativeLayout rl_dingpiao,rl_policytag;
    	private TextView tv_fandian,tv_cutoffnum,tv_payprice,tv_cabinstyle,tv_facevalue,tv_outtime,tv_feitime,tv_youhuimoney,tv_cabinnum;
    	private LinearLayout ll_chufei;
    }
	/**
	 * Rounds half up to two decimals from the float's exact binary value, then prints the result
	 * as a double, which drops trailing zeros, e.g. 3.5 gives "3.5".
	 */
	String floattostr(float flo){
		BigDecimal b = new BigDecimal(flo); 
		double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue(); 
		return String.valueOf(f1);
		
	}

}
