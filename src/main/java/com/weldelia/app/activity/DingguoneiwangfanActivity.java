/*
 * Builds the booking screen for a domestic round trip: it reads the outbound and return Flight and
 * Policy objects from the launching intent, fills both legs' labels and the fare breakdown, and
 * embeds a passenger-list fragment. A background thread asks the order service for an offset
 * allowance, and if the reply has status "0" and a positive amount, it reveals a checkbox that
 * deducts that amount from the total. On submit, the checked passengers and the contact phone are
 * sent on another thread. Replies become Message codes that mhandle handles on the UI thread, and
 * success opens the payment screen. The contact phone is kept in the "phoneFile" preferences
 * between visits.
 */
package com.weldelia.app.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.app.R;
import com.weldelia.app.db.MyDBHelper;
import com.weldelia.app.db.PersonDBHelper;
import com.weldelia.app.entity.Person;
import com.weldelia.app.fragment.GneiwangfanFragment;
import com.weldelia.app.serializable.createorder.WeldeLiaOrderResponse;
import com.weldelia.app.serializable.flight.Flight;
import com.weldelia.app.serializable.policy.WeldeLiaResponse;
import com.weldelia.app.serializable.policy.Policy;
import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.util.Static;
import com.weldelia.app.webservice.OrderService;
import com.weldelia.app.widget.base.BaseAlertDialogProtocolRound;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Map;

/**
 *国内往返订单
 * **/
public class DingguoneiwangfanActivity extends FragmentActivity implements
		OnClickListener {
	private Button mycominfo_return, order_submitbtn, btn3, btn2;
	private Dialog dialog;
	private TextView top_title, success_time, success_week, success_air,
			success_airline, totalperson, model, success_atime, success_btime,
			success_airportacity, success_airportecity, detial_pmj,
			success_fd, detial_you, price, modeltype, chu, fei, discountNum, personNum,success_paymoneny;
	// 乘机人。
	private ArrayList<Person> PList;
	/**
	 * Strings computed once in init and reread by the pricing code: pmj is the rounded-up total
	 * face price of both legs, fd is the return policy's K value used as a percentage, jjf is the
	 * rounded-up total tax and jipiao is the rounded-up settlement price. Week holds the last
	 * weekday name that getWeek produced.
	 */
	private String fromCity, toCity, date, pmj, fd, jjf, jipiao, Week = "";
	private LinearLayout isDiscountLay;
	private CheckBox isCheckImg; //是否使用抵用金
	private TextView detial_jieshuan, detial_jr, detial_price,
			lirun, speedNum;
	private ImageView contactPersonIv,zhankaiImg;
	// 联系人电话
	private EditText telephonelv;
	/**
	 * Request code passed with the contact picker; onActivityResult switches on the result code,
	 * not on this value.
	 */
	private int PICK_CONTACT_RESULT = 10;
	private TextView f_date, f_week, f_airline, f_model, f_modeltype,
			f_discountNum, f_atime, f_btime, f_sairport, f_eairport;
	private ImageView autowriteImg;
	/**
	 * True while the contact phone should be kept: the back button then stores it under
	 * usernumber3, which init reads back. When false, the back button clears the field instead.
	 * Touching autowriteImg toggles it, and getImageState forces it to true.
	 */
	private boolean isCancelSeat = true;
	private SharedPreferences sp;  //缓存
	private String tag="phoneNumber",flightP,flightK,username,usernumber;
	private Handler mhandle;
	private Flight flight;
	private Flight toflight;
	private Policy policy;
	private Policy policyto;
	private GneiwangfanFragment listview;
	private ProgressBar progressBar;
	private Dialog mDialog;
	private String offsetRemark;
	/**
	 * Offset allowance parsed from the discount reply on the worker thread; it stays 0 if the
	 * reply is missing or unparsable. offsetMoney below holds it as text while the checkbox is
	 * checked and is empty otherwise.
	 */
	int Amount;
	//使用抵用金额度
	private String offsetMoney ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ding_guonei_wangfan);
		// The confirmation dialog shown by the back button: btn2 only dismisses it, while btn3
		// finishes the activity.
		View contentView = View.inflate(DingguoneiwangfanActivity.this,
				R.layout.order_submit, null);
		dialog = new Dialog(DingguoneiwangfanActivity.this, R.style.dialog);
		btn2 = (Button) contentView.findViewById(R.id.btn2);
		btn3 = (Button) contentView.findViewById(R.id.btn3);
		btn2.setOnClickListener(DingguoneiwangfanActivity.this);
		btn3.setOnClickListener(DingguoneiwangfanActivity.this);
		dialog.setContentView(contentView);
		PList = new ArrayList<Person>();
		// The four extras are cast without checks and init dereferences each one, so the launching
		// intent must carry flightgo, policygo, flightto and policyto.
		Bundle b = getIntent().getExtras();
		flight = (Flight) b.getSerializable("flightgo");// 获取国内单订单信息,flight去程
		policy = (Policy) b.getSerializable("policygo");
		/*************返程***********/
		toflight = (Flight)b.getSerializable("flightto");//获取国内往返
		policyto = (Policy)b.getSerializable("policyto");//订单返程信息。
		// init must run before getDiscount, because mhandle is created at the end of init and the
		// discount thread posts its results to it.
		init();
		getDiscount();//请求抵用金额度

	}

	private void init() {
		// 数据库
		MyDBHelper dbHelper = new MyDBHelper();
		mycominfo_return = (Button) findViewById(R.id.top_return);
		mycominfo_return.setOnClickListener(this);
		// 提交按钮
		order_submitbtn = (Button) findViewById(R.id.order_submitbtn);
		order_submitbtn.setOnClickListener(this);
		//返程更多信息
		zhankaiImg = (ImageView)findViewById(R.id.zhankaiImg);
		zhankaiImg.setOnClickListener(this);
		// 联系人电话本
		contactPersonIv = (ImageView) findViewById(R.id.contactPersonIv);
		contactPersonIv.setOnClickListener(this);
		// 联系人电话
		telephonelv = (EditText) findViewById(R.id.telephonelv);
		f_date = (TextView)findViewById(R.id.fsuccess_time);
		f_week = (TextView)findViewById(R.id.fsuccess_week);
		f_airline = (TextView)findViewById(R.id.fsuccess_airline);
		f_model=(TextView)findViewById(R.id.fmodel);
		f_modeltype = (TextView)findViewById(R.id.fmodeltype);
		f_discountNum = (TextView)findViewById(R.id.fdiscountNum);
		f_atime = (TextView)findViewById(R.id.fsuccess_atime);
		f_btime = (TextView)findViewById(R.id.fsuccess_btime);
		f_sairport = (TextView)findViewById(R.id.fsuccess_airportacity);
		f_eairport = (TextView)findViewById(R.id.fsuccess_airportecity);
		
		// Drops the first five characters (the year and its dash) of the yyyy-MM-dd date, leaving
		// month and day.
		f_date.setText(toflight.getSDate().substring(5,toflight.getSDate().length()));
		f_week.setText(getWeek(toflight.getSDate()));

		f_airline.setText(Static.AirComC.get(toflight.getAirLine())
				+ toflight.getFlightNo());
		f_model.setText(toflight.getFlightType());
		String wfmt = toflight.getFModelType();
		if (wfmt == null || wfmt.length() == 0) {
			f_modeltype.setText("( )");
		} else {
			f_modeltype.setText("("+toflight.getFModelType()+")");
		}
		// D times ten gives the label figure, and the substring keeps one decimal without
		// rounding, so "0.755" shows as 7.5. Text of three characters or fewer, such as 7.5 from
		// "0.75", is shown as it is.
		String wfdiscount = String.valueOf(Float.valueOf(policyto.getD()) * 10);
		if (wfdiscount.toString().length() > 3) {
			wfdiscount = wfdiscount.substring(0,
					wfdiscount.indexOf(".") + 2);
		}
		f_discountNum.setText("(" + policyto.getC() + ") " + Float.valueOf(wfdiscount) + "折");
		
		f_atime.setText(toflight.getStime());
		f_btime.setText(toflight.getEtime());

		// AirT must hold two comma-separated parts: the first is appended to the departure airport
		// name and the second to the arrival one.
		String[] fairports=toflight.getAirT().split(",");
		// City codes from the flight are turned into airport names through the database helper.
		String ffromairports = dbHelper.getAirport(this,toflight.getSCity());
		String ftoairports = dbHelper.getAirport(this,toflight.getEcity());
		f_sairport.setText(ffromairports+fairports[0]);
		f_eairport.setText(ftoairports+fairports[1]);
		
		//保存联系人电话
		sp = getSharedPreferences("phoneFile", Context.MODE_PRIVATE);
		// Restores the phone that the back button stores under usernumber3 when saving is on; it
		// is empty on first use.
		String usernumber2 = sp.getString("usernumber3", "");
		telephonelv.setText(usernumber2);
		//是否保存的图标
		autowriteImg = (ImageView) findViewById(R.id.autowriteImg);
		autowriteImg.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN flips the state, and returning true consumes every event, so
				// one tap toggles once. Turning saving off records issave as false; turning it
				// back on stores the current field under usernumber2.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					//取消保存
					if(isCancelSeat == true){
						autowriteImg.setImageResource(R.drawable.add_person_off);
						isCancelSeat = false;
						sp.edit().putBoolean("issave", isCancelSeat).commit();
					}else {
						autowriteImg.setImageResource(R.drawable.add_person_on);
						isCancelSeat = true;
						sp.edit().putString("usernumber2", telephonelv.getText().toString()).commit();
					}
					
					break;
				}
				return true;
				
			}
		});
		
		isDiscountLay = (LinearLayout) findViewById(R.id.isDiscountLay);
		isCheckImg = (CheckBox) findViewById(R.id.isCheckImg);
		isCheckImg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// When checked, the total is recomputed as passengers times the per-person price
				// and Amount is subtracted, so 2 × 1070 − 50 shows 2090; offsetMoney takes Amount
				// so the order carries it. When unchecked, the full total is shown and offsetMoney
				// is emptied.
				if(isChecked){
					System.out.println(Static.ppr);
					Static.ppr = String.valueOf(getTotalPrice());
					String endPrice = String.valueOf(Integer.parseInt(Static.ppr) - Amount);
					Log.e("被选中时价格", endPrice);
					success_paymoneny.setText(""+endPrice);
					offsetMoney  = ""+Amount;
				}else{
					Log.e("没被选中时价格", Static.ppr);
					Static.ppr = String.valueOf(getTotalPrice());
					success_paymoneny.setText(Static.ppr);
					offsetMoney  = "";
				}
				
			}
		});
		
		top_title = (TextView) findViewById(R.id.top_title);
		success_time = (TextView) findViewById(R.id.success_time);
		success_week = (TextView) findViewById(R.id.success_week);
		success_air = (TextView) findViewById(R.id.success_air);
		success_airline = (TextView) findViewById(R.id.success_airline);
		model = (TextView) findViewById(R.id.model);
		success_atime = (TextView) findViewById(R.id.success_atime);
		success_btime = (TextView) findViewById(R.id.success_btime);
		success_airportacity = (TextView) findViewById(R.id.success_airportacity);
		success_airportecity = (TextView) findViewById(R.id.success_airportecity);
		detial_pmj = (TextView) findViewById(R.id.detial_pmj);
		success_fd = (TextView) findViewById(R.id.success_fd);
		detial_you = (TextView) findViewById(R.id.detial_you);
		lirun = (TextView) findViewById(R.id.lirun);
		speedNum = (TextView) findViewById(R.id.speedNum);
		detial_jieshuan = (TextView) findViewById(R.id.detial_jieshuan);
		detial_jr = (TextView) findViewById(R.id.detial_jr);
		detial_price = (TextView) findViewById(R.id.detial_price);
		price = (TextView) findViewById(R.id.price);
		modeltype = (TextView) findViewById(R.id.modeltype);
		chu = (TextView) findViewById(R.id.chu);
		fei = (TextView) findViewById(R.id.fei);
		discountNum = (TextView) findViewById(R.id.discountNum);
		personNum = (TextView) findViewById(R.id.personNum);
		success_paymoneny = (TextView)findViewById(R.id.success_paymoneny);
		// 去程
		fromCity = dbHelper.getCityName(this, flight.getSCity());
		toCity = dbHelper.getCityName(this, flight.getEcity());
		top_title.setText(fromCity + "-" + toCity);
		date = flight.getSDate();
		success_time.setText(date.substring(5, date.length()));
		String date1 = getWeek(date);
		success_week.setText(date1);
		String mt = flight.getFModelType();
		
		if (mt == null || mt.length() == 0) {
			modeltype.setText("( )");
		} else {
			modeltype.setText("("+flight.getFModelType()+")");
		}
		String[] airports = flight.getAirT().split(",");
		String fromairports = dbHelper.getAirport(this, flight.getSCity());
		String toairports = dbHelper.getAirport(this, flight.getEcity());

		success_airportacity.setText(fromairports + airports[0]);
		success_airportecity.setText(toairports + airports[1]);

			String zcw = Static.cabin1.get(flight.getC());
			success_atime.setText(flight.getStime());
			success_btime.setText(flight.getEtime());
			model.setText(flight.getFlightType());
			String AirLine = Static.AirComC.get(flight.getAirLine());
			String FlightNo = flight.getFlightNo();
			success_airline.setText(AirLine + FlightNo);
			// 总票面价
			float pmj2,pmj3,jjf2,jjf3,discount2;
			// Face prices of both legs are added and rounded up to a whole number by floattostr,
			// so 500.3 + 480 gives "981".
			pmj2 = Float.valueOf(policy.getP());
			pmj3 = Float.valueOf(policyto.getP());
			float totalpmj = pmj2 + pmj3;
			pmj =floattostr(totalpmj);
			detial_pmj.setText(pmj);
			// 折扣。
			fd = policyto.getK();
			discount2 = Float.valueOf(fd);
			success_fd.setText(floattostr2(discount2));
			//总机场建设费
			jjf2 =Float.valueOf(flight.getTax());
			jjf3 =Float.valueOf(toflight.getTax());
			// 机场建设费
			float totaljjf = jjf2 + jjf3;
			 jjf = floattostr(totaljjf);
			 
			// Both the construction-fee and fuel labels show the same total tax.
			detial_jr.setText(floattostr(Float.valueOf(jjf)));
			detial_you.setText(floattostr(Float.valueOf(jjf)));
			// 机票结算价。
			success_week.setText(Week);
			// Settlement price is the face total × (1 − K/100). With pmj 1000 and K 3 that is 970;
			// adding a tax total of 100 gives 1070 for the price labels, and the margin label
			// shows 1000 − 970 = 30.
			float jj1 = Float.valueOf(fd);
			float jp = (1 - jj1 / 100) * Float.valueOf(pmj);
			jipiao = floattostr(jp);
			detial_jieshuan.setText(floattostr(Float.valueOf(jipiao)));
			float tstl = jp + Float.valueOf(jjf);
			detial_price.setText(floattostr(tstl));
			price.setText(floattostr(tstl));
			int lirun11 = Integer.parseInt(floattostr(Float.valueOf(pmj)))
					- Integer.parseInt(floattostr(jp));
			lirun.setText(lirun11 + "");
			// Applies the same one-decimal truncation as the return leg, here to the outbound
			// policy's D.
			String discount = String.valueOf(Float.valueOf(policy.getD()) * 10);
			if (discount.toString().length() > 3) {
				discount = discount.substring(0,
						discount.indexOf(".") + 2);
			}
			discountNum.setText("(" + policy.getC() + ") " + Float.valueOf(discount) + "折");
			speedNum.setText(policyto.getEfficiency());
			chu.setText(policyto.getOutWorkTime());
			fei.setText(policyto.getRefundWorkTime());
			// Adds the passenger fragment, whose list getTotalPrice and onActivityResult later
			// read.
			setFragment();
		// Created last in init; both worker threads send or post to it, so their results run on
		// the main thread.
		mhandle = new Handler() {
			public void handleMessage(Message msg) {
				getMessage(msg);
			}
		};

	}

	/**
	 * Rounds half-up to cents, then rounds any remaining fraction up to the next whole number, and
	 * strips the trailing ".0" from the double's text. For example, 734.2 becomes 734.20, then
	 * 735, then "735.0", which is returned as "735"; an exact 734 stays "734".
	 */
	private String floattostr(float flo) {
		BigDecimal bd = new BigDecimal(flo);
		double f1 = bd.setScale(2, BigDecimal.ROUND_HALF_UP).setScale(0, BigDecimal.ROUND_UP).doubleValue();
		String s = String.valueOf(f1);
		int ii = s.length();
		s = s.substring(0, ii - 2);
		return s;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return:
			// The confirmation dialog is shown first. The phone is then either stored for the next
			// visit or cleared, depending on isCancelSeat.
			dialog.show();
			//将输入的电话缓存
			if(isCancelSeat){
			Editor editor = sp.edit();
			editor.putString("usernumber3", telephonelv.getText().toString());//输入的第一个电话编辑框
			editor.commit();
			}else{
				//删除电话号码
				telephonelv.setText("");
			}
			
			break;
		case R.id.btn2: // 继续预定按钮。
			dialog.dismiss();
			break;
		case R.id.btn3: // 完成按钮。
			finish();
			break;
		case R.id.zhankaiImg:
			new BaseAlertDialogProtocolRound(DingguoneiwangfanActivity.this, flight, policy, toflight, policyto).show();
			break;
		case R.id.contactPersonIv:
			Intent contactintent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(contactintent, PICK_CONTACT_RESULT);
			break;
		case R.id.order_submitbtn:
			// The list is rebuilt from the passengers checked in the database, not from the list
			// last returned to onActivityResult. An empty list or a blank phone stops with a
			// toast; otherwise the order is sent.
			PList.clear();
			PList.addAll(PersonDBHelper.newInstance(this).getIScheckPersons());
			if (PList == null || PList.isEmpty()) {
				Toast.makeText(DingguoneiwangfanActivity.this, "请选择乘机人", Toast.LENGTH_LONG).show();
				} else if (PList != null && !PList.isEmpty() && telephonelv.getText().toString().trim().equals("")) {
					Toast.makeText(DingguoneiwangfanActivity.this, "请填写联系手机", Toast.LENGTH_LONG).show();
					} else {
						getNetOrder();
			}
			// Runs for every outcome, including both toasts, so the phone and the saving flag are
			// recorded even when nothing is submitted.
			sp.edit().putString("usernumber2", telephonelv.getText().toString()).commit();
			sp.edit().putBoolean("issave", isCancelSeat).commit();
			break;
		}
	}

	/**
	 * Parses yyyy-MM-dd and maps Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, to a
	 * Chinese weekday name. If parsing fails the calendar keeps the current time, so today's
	 * weekday is returned. The result is also left in the Week field.
	 */
	private String getWeek(String pTime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		
		Calendar c = Calendar.getInstance();
		
		try {
		
		c.setTime(format.parse(pTime));
		
		} catch (Exception e) {
		
		e.printStackTrace();
		
		}
		
		if(c.get(Calendar.DAY_OF_WEEK)==1){
			
			Week="星期日";
		}
		if(c.get(Calendar.DAY_OF_WEEK)==2){
			
			Week="星期一";
		}
		if(c.get(Calendar.DAY_OF_WEEK)==3){
			
			Week="星期二";
		}
		if(c.get(Calendar.DAY_OF_WEEK)==4){
			
			Week="星期三";
		}
		if(c.get(Calendar.DAY_OF_WEEK)==5){
			
			Week="星期四";
		}
		if(c.get(Calendar.DAY_OF_WEEK)==6){
			
			Week="星期五";
		}
		if(c.get(Calendar.DAY_OF_WEEK)==7){
			
			Week="星期六";
		}
		return Week;

		}
	
	/**
	 * 金日抵用额度服务 
	 */
	private void getDiscount(){
		// The spinner is shown before the request and hidden on each path: after a null reply, and
		// after the parsed or failed reply is applied.
		findViewById(R.id.ding_guonei_wangfan_discount_pb).setVisibility(View.VISIBLE);
		new Thread(){
			String status;
			WeldeLiaResponse response=null;

			public void run() {
				String Result =OrderService.getInstance().getDiscountMoney(WeldeLiaApplication.versionName);
				// A null reply only hides the spinner; the offset layout is not touched.
				if(Result==null){
					mhandle.post(new Runnable() {
						public void run() {
							findViewById(R.id.ding_guonei_wangfan_discount_pb).setVisibility(View.GONE);
						}
					});
					return;
				}
				Log.d("Discount", Result.toString());
				XStream xstream = createXStream();
				xstream.alias("WeldeLiaResponse", WeldeLiaResponse.class);
				// Parsing failures are swallowed. If status was not read it stays null, and the
				// posted block then hides the offset layout.
				try {
					response = (WeldeLiaResponse) xstream.fromXML(Result);
					status = response.Response.Status;
					Amount = Integer.valueOf(response.Response.Amount);
					offsetRemark = response.Response.Message;
					Log.e("status", status);
				} catch (Exception e) {
					e.getMessage();
				}
				mhandle.post(new Runnable() {
					public void run() {
						// The offset option appears only when status is "0" and the amount is
						// positive; its remark text comes from the reply message.
						if ("0".equals(status) && Amount>0) {
							Log.e("Message", response.Response.Message);
							isDiscountLay.setVisibility(View.VISIBLE);
							TextView offsetRemarkReturnT = (TextView)findViewById(R.id.offsetRemarkReturn);
							offsetRemarkReturnT.setText(offsetRemark);
						} else {
							isDiscountLay.setVisibility(View.GONE);
						}
						findViewById(R.id.ding_guonei_wangfan_discount_pb).setVisibility(View.GONE);
						
					}
				});
				
			};
		}.start();
	}
	
	
	/*
	 *Handler处理Message
	 */
	private void getMessage(Message msg) {
		// Codes come from getNetOrder: 1 is success, 2 is an unrecognised reply, 3 is a timeout,
		// and 4 and 5 are two specific service codes. Each handled code except 7 dismisses the
		// loading dialog; 7 shows its toast without dismissing.
		switch (msg.what) {
		case 1: // 生单成功。

			// Posting, rather than calling runnable directly, queues the payment screen after this
			// message. Static.createorder was set before the message was sent, so its order number
			// is ready.
			mhandle.post(runnable);
			mDialog.dismiss();
			break;
		case 2:
			
			Toast.makeText(DingguoneiwangfanActivity.this, "订位失败,请重新订位！",
					Toast.LENGTH_LONG).show();
			mDialog.dismiss();
			break;
		case 3:
			Toast.makeText(DingguoneiwangfanActivity.this, "网络请求超时,请重新订位！",
					Toast.LENGTH_LONG).show();
			mDialog.dismiss();
			break;
		case 4:
			Toast.makeText(DingguoneiwangfanActivity.this, "你输入的身份证号码有误！",
					Toast.LENGTH_LONG).show();
			mDialog.dismiss();
			break;
		case 5:
			Toast.makeText(DingguoneiwangfanActivity.this, "该舱位无运价,请重新选择舱位！",
					Toast.LENGTH_LONG).show();
			mDialog.dismiss();
			break;
		case 7:
			Toast.makeText(DingguoneiwangfanActivity.this, "网络异常，请检查网络!",
					Toast.LENGTH_LONG).show();
			break;
		default:
			mDialog.dismiss();
			break;

		}

	}

	private void setFragment() {
		// An existing fragment instance is reused. commit only schedules the transaction, so the
		// intent extras set as arguments right after it are in place before the fragment is
		// attached.
		if(listview==null){
			listview = GneiwangfanFragment.newInstance();
		}
		getSupportFragmentManager()
			.beginTransaction()
			.add(R.id.scroll_layoutII, listview)
			.commit();
		Bundle b = getIntent().getExtras();
		listview.setArguments(b);
	}

	/**
	 * 获得网络订单
	 */
	private void getNetOrder() {
		// 请求加载
		View mendianView = getLayoutInflater().inflate(R.layout.servicedialog,
				null);
		// The loading dialog is kept in mDialog so the handler and the null-reply path can dismiss
		// it. Tapping its progress bar also dismisses it but does not stop the request.
		mDialog = new Dialog(DingguoneiwangfanActivity.this, R.style.smsDialog);
		mDialog.setContentView(mendianView);
		mDialog.show();
		progressBar = (ProgressBar) mendianView
				.findViewById(R.id.progressBar1);
		progressBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		// Outbound details come from flight and policy (cabin and face price), while the policy
		// id, the rate K and the return-leg fields come from toflight and policyto. offsetMoney is
		// sent as it stands at submit time.
		new Thread() {
			public void run() {
				String pid = policyto.getPolicyID();
				String pname = "";
				String pcardno = "";
				String pcabin = policy.getC();
				String pairindecode = flight.getFlightNo();// 航班号
				String scity = flight.getSCity();
				String ecity = flight.getEcity();
				String date = flight.getSDate();
				String dotnum = policyto.getK();
				String num = "1"; // 生单数量
				String isAllowPNR = "";
				String isAutoPay = "F"; // 是否自动支付
				String version = "4.3.0"; // 版本号
				String modeltype =flight.getFlightType();
				// Names and card numbers are joined with '|', each card is prefixed with NI, and
				// the final '|' is cut, so passengers A (110) and B (220) give "A|B" and
				// "NI110|NI220". The submit check ensures at least one passenger, so the cut has
				// something to remove.
				for (Person p : PList) {
					pname += p.getName() + "|";
					pcardno += "NI" + p.getNumber() + "|";
				}
				pname = pname.substring(0, pname.length() - 1);
				pcardno = pcardno.substring(0, pcardno.length() - 1);
				String Result = OrderService.getInstance().CreateWforder(pid,
																		pname,
																		pcardno,
																		pcabin,
																		pairindecode,
																		scity,
																		ecity,
																		date,
																		dotnum,
																		num,
																		isAllowPNR,
																		isAutoPay,
																		version,
																		modeltype,
																		telephonelv.getText().toString(),
																		policy.getP(),
																		toflight.getSDate(),
																		toflight.getStime(),
																		toflight.getEtime(),
																		toflight.getSCity(),
																		toflight.getEcity(),
																		toflight.getFlightNo(),
																		policyto.getC(),
																		toflight.getFlightType(),
																		policyto.getD(),
																		policyto.getP(),
																		policyto.getKT(),
																		offsetMoney);

				// UI work from this thread has to go through mhandle, so the toast and the
				// dismissal are posted.
				if (Result == null) {
					// 提示需在主线程显示
					mhandle.post(new Runnable() {
						public void run() {
							Toast.makeText(DingguoneiwangfanActivity.this, "订单信息为空，请重新登录",
									Toast.LENGTH_LONG).show();
							mDialog.dismiss();
						}
					});
					return;
				}
				// The checks are substring tests in this order, so a reply matching several
				// markers takes the first branch: timeout, then the two service codes, then a
				// parsable order. Anything else is reported as failure 2.
				if (Result.contains("timeOut")) {
					Message msg = new Message();
					msg.what = 3;
					mhandle.sendMessage(msg);

				} else if (Result.contains("300266")) {
					Message msg = new Message();
					msg.what = 4;
					mhandle.sendMessage(msg);

				} else if (Result.contains("300300")) {
					Message msg = new Message();
					msg.what = 5;
					mhandle.sendMessage(msg);

				} else if (Result.contains("OrderNo")) {
					// The parsed reply is stored in Static.createorder before signalling, for the
					// payment-screen runnable to read. Only a Result of "T" sends code 1; any
					// other Result sends nothing, so the loading dialog stays until its progress
					// bar is tapped.
					XStream xstream = createXStream();
					xstream.alias("WeldeLiaOrderResponse",
							WeldeLiaOrderResponse.class);
					xstream.alias("Response", WeldeLiaOrderResponse.Response.class);
					WeldeLiaOrderResponse co = (WeldeLiaOrderResponse) xstream
							.fromXML(Result);
					Static.createorder = co;
					String resu = co.Result;
					if (resu.equals("T")) { // 生单成功，则执行成功Handler
						Message msg = new Message();
						msg.what = 1;
						mhandle.sendMessage(msg);

					}

				} else {
					Message msg = new Message();
					msg.what = 2;
					mhandle.sendMessage(msg);
				}

			};
		}.start();
	}

	/**
	 * 转向支付界面
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			// Passes the fragment's static jsj value, the new order number and the offset remark
			// to the payment screen.
			Intent intent = new Intent(DingguoneiwangfanActivity.this, OrderGuoneiwangfanActivity.class);
			intent.putExtra("jsj", GneiwangfanFragment.jsj); //计算优惠情况
			intent.putExtra("orderno", Static.createorder.Response.OrderNo);
			intent.putExtra("offsetRemark", offsetRemark);
			startActivity(intent);
		}

	};

	/**
	 * Denies every type by default, then allows nulls, primitives, arrays, collections, maps,
	 * String and classes under com.weldelia.app.serializable. XML naming any other class makes
	 * fromXML throw.
	 */
	private static XStream createXStream() {
		XStream xstream = new XStream();
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(ArrayTypePermission.ARRAYS);
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypeHierarchy(Map.class);
		xstream.allowTypes(new Class[] { String.class });
		xstream.allowTypesByWildcard(new String[] { "com.weldelia.app.serializable.**" });
		return xstream;
	}

	/**
	 * Rounds half-up to two decimals and returns the double's text, so 3 shows as "3.0" and 3.456
	 * as "3.46".
	 */
	private String floattostr2(float flo) {
		BigDecimal bd = new BigDecimal(flo);
		double f1 = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		String s = String.valueOf(f1);
		return s;
	}

	/**
	 * Multiplies the passenger count from the fragment's list by the per-person price label
	 * (already a whole number from floattostr) and truncates to int, so 2 passengers at "1070"
	 * give 2140. It depends on init having filled price and setFragment having created listview.
	 */
	private int getTotalPrice(){
		int count = listview.p.size();
		float str = 	Float.valueOf(price.getText().toString());
		return (int)(count * str);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK, used here for the contact picker; 111 is the code whose data
		// carries a passenger list in the PList extra.
		switch (resultCode) {
		case -1:
			ContentResolver reContentResolverol = getContentResolver();
			Uri contactData = data.getData();

			// Reads the picked contact's display name and id, then queries every phone row for
			// that id. Each row overwrites the field, so the last number listed is the one shown.
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			username = cursor.getString(cursor
					.getColumnIndex(PhoneLookup.DISPLAY_NAME));

			String contactId = cursor.getString(cursor.getColumnIndex(Contacts._ID));
			Cursor phone = reContentResolverol.query(Phone.CONTENT_URI, null,
					Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
			while (phone.moveToNext()) {
				usernumber = phone
						.getString(phone.getColumnIndex(Phone.NUMBER));
				telephonelv.setText(usernumber);
			}
			super.onActivityResult(requestCode, resultCode, data);
			break;
		case 111:
			totalperson = (TextView) findViewById(R.id.totalperson);
			flightP = flight.getP();
			flightK = flight.getK();
			// The returned list replaces PList, is shown as the passenger count and is handed to
			// the fragment.
			PList = null;
			// 乘机人列表
			PList = (ArrayList<Person>) data.getSerializableExtra("PList");
			// 乘机人数量。
			int personnum = PList.size();
			totalperson.setText("" + personnum);
			personNum.setText(""+personnum);
			listview.openData(PList);
			// The per-person price is the rounded-up sum of settlement and tax, multiplied by the
			// count; with the box checked, the offset is subtracted. For 1070 per person, 2
			// passengers and an offset of 50, the total is "2090". An empty list leaves the total
			// unchanged.
			if (PList.size() != 0) {
				float aaa1 = Float.valueOf(jjf);
				float bbb1 = Float.valueOf(jipiao);
				float aaa = aaa1 + bbb1;
				String jipiao1 = "" + aaa * personnum;
				float pri,p1 = 0,p2 = 0;
				p1 = 1 -Float.valueOf(fd)/100;
				p2 = p1 * Float.valueOf(pmj);
				pri = Float.valueOf(floattostr(p2 + Float.valueOf(jjf)));
				if(isCheckImg.isChecked()){
				Static.ppr = floattostr(Float.valueOf(pri) * personnum - Integer.valueOf(offsetMoney));
				}else{
				Static.ppr = floattostr(Float.valueOf(pri) * personnum);
				}
				success_paymoneny.setText(""+Static.ppr);
				Log.e("onActivityResult", Static.ppr);
			}
			break;
		}
	}

	/**
	 * Turns saving back on without changing the icon, and always returns true.
	 */
	public boolean getImageState() {
		isCancelSeat = true;
		return true;
		
	}
	/**
	 *按乘机人数设置应付总价
	 */
	public void setPriceText(String price2){
		// The argument is used as the passenger count text. It is shown as the count and
		// multiplies the same per-person price as onActivityResult, so "3" at 1070 gives "3210",
		// less offsetMoney when the box is checked.
		personNum.setText(price2);
		float pri,p1 = 0,p2 = 0;
		p1 = 1 -Float.valueOf(fd)/100;
		p2 = p1 * Float.valueOf(pmj);
		pri = Float.valueOf(floattostr(p2 + Float.valueOf(jjf)));
		if(isCheckImg.isChecked()){
		Static.ppr = floattostr(Float.valueOf(pri) * Float.valueOf(price2) - Integer.valueOf(offsetMoney));
		}else{
		Static.ppr = floattostr(Float.valueOf(pri) * Float.valueOf(price2));
		}
		success_paymoneny.setText(Static.ppr);
	}
}
