/*
 * Shows the details of a two-segment flight order (an outbound trip plus the fields ending in 2
 * for the return trip) whose number arrives as the "orderno" intent extra. onCreate binds the
 * views, then calls getMessage, which fetches the order XML from OrderService on the calling
 * thread, parses it with XStream, copies the values into fields and views, and returns a status
 * flag. onCreate then reads the display status in orderstatus1 to decide whether the pay button or
 * the refund-request button is shown. ZhankaiDialog1 loads the refund and change rules as HTML:
 * requestProtocol fetches them on a worker thread and posts them back to the UI through mHandler.
 */
package com.weldelia.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.app.R;
import com.weldelia.app.db.MyDBHelper;
import com.weldelia.app.entity.ListViewRun;
import com.weldelia.app.serializable.WeldeLiaRefund;
import com.weldelia.app.serializable.WeldeLiaResponse;
import com.weldelia.app.util.WeldeLiaApplication;
import com.weldelia.app.util.Static;
import com.weldelia.app.webservice.FlightService;
import com.weldelia.app.webservice.OrderService;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

@SuppressLint("HandlerLeak")
public class OrderGuoneiwangfanActivity extends Activity {
	private Button success_return;
	private Button success_btnpay;
	private Button shenqingtuipiao;//申请退票
	private TextView success_orderstatus,success_time,success_acity,success_ecity,
	success_atime,success_etime,success_cabin,success_fd,success_jjryf,success_paymoneny,
	success_week,totalperson,detial_jieshuan,detial_jr,detial_price,chu,fei,chupiaoshudu,lirun,ranyou,
	detial_pmj,orderno1,fweek,faircom,fno,fjixing,fsize,fstime,fetime,fsport,feport,fdis,model,modeltype,mobile,
	success_airportacity,success_airportecity,success_air,success_airline,
	price,fsdate,printdis,personnum;
	private RelativeLayout bottompay;
	private ScrollView success_personscl;
	private ImageView zhankai,zhankaiImg;
	/**
	 * Most of these strings are filled by getMessage from the parsed order. orderstatus holds the
	 * raw numeric status code, and orderstatus1 holds its display text looked up in
	 * Static.orderstatu.
	 */
	private String acity,ecity,atime,etime,airportacity,airportecity,air,
	orderno,airline,orderstatus,orderstatus1,DepartDate,fd,jjf,pmj;
	private LinearLayout isDiscountLay;
	private String time;
	/**
	 * Raw city codes, kept as codes because requestProtocol sends them back to the refund-rule
	 * service.
	 */
	private String acityma,ecityma,scity2ma,ecity2ma;
	private ListViewRun success_personlv;
	private List<WeldeLiaResponse.Response.Order.Passenger> psg ;
	private String pname,pcard,airline1,cabin1,cabin,fsdate1,fweek1,faircom1,fno1,fjixing1,fsize1,
	fstime1,fetime1,fsport1,feport1,fdis1,model1,modeltype1,mobile1;
	private String gsdate,gcabin,cabinstr1,cabinstr2,policeid;
	private String offsetRemark;
	private int personcount;
	/**
	 * list feeds the issued-ticket layout with a status column, and list1 feeds the not-yet-issued
	 * layout. getMessage fills and binds only one of them per load.
	 */
	private List<Map<String,String>> list=new ArrayList<Map<String, String>>();
	private List<Map<String,String>> list1=new ArrayList<Map<String, String>>();
	private String Week="",Result;
	private String TAG="OrderDetial";
	/**
	 * Pattern with two decimal places; it is not used by floattostr, which does its own rounding.
	 */
	private DecimalFormat fnum=new DecimalFormat("##0.00");
	private String kjpaymoney,paymoney,chu1,fei1,chupiaoshudu1,piaostatus,guizhe,guizhetext;
	@Override
	@SuppressLint("SimpleDateFormat") protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐去标题栏（应用程序的名字那一栏）
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_guonei_wangfan);
		((WeldeLiaApplication) getApplication()).addActivity(OrderGuoneiwangfanActivity.this);
		// Every view field must be bound here before getMessage runs, because getMessage writes
		// straight into the TextViews and the person list.
		findViewById();
		// Created on the UI thread in onCreate, so runnables posted from requestProtocol's worker
		// thread run on the UI thread.
		mHandler=new Handler();
		// An empty placeholder adapter is set so the list has an adapter even if loading fails.
		// getMessage replaces it with a SimpleAdapter on success.
		ArrayAdapter<String> a1= new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice);
		success_personlv.setAdapter(a1);
		success_personlv.setParentScrollView(OrderGuoneiwangfanActivity.this.success_personscl);
		success_personlv.setMaxHeight(10000);
		// Flag values from getMessage are -2 for a timeout, -3 for an error reply, -4 for an empty
		// order number, 1000 when parsing or loading failed (that path already toasts and
		// finishes), and 1 for success.
		int flag=getMessage();
		if (flag==-2) {
			Toast.makeText(this.getApplicationContext(), "由于网络原因,系统请求超时,请重新请求!", Toast.LENGTH_SHORT).show();
			this.finish();
		}else if (flag==-3) {
			Toast.makeText(this.getApplicationContext(), "当前状态无数据！", Toast.LENGTH_SHORT).show();
			this.finish();
		}else if (flag==-4) {
			Toast.makeText(this.getApplicationContext(), "订单号为空！", Toast.LENGTH_SHORT).show();
			this.finish();
		}
		guizhe=getResources().getString(R.string.tuigaiguizhe);
		shenqingtuipiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Intent(OrderGuoneiwangfanActivity.this,ApplyTuiPiaoActivity.class);
				startActivity(new Intent(OrderGuoneiwangfanActivity.this,ApplyTuiPiaoActivity.class));
			}
		});
		zhankaiImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ZhankaiDialog1(OrderGuoneiwangfanActivity.this).show();
			}
		});
		// orderstatus1 is set only when parsing gets that far, so on any earlier failure it is
		// still null and this branch toasts and finishes too.
		if(orderstatus1 == null){
			Toast.makeText(this, "网络不给力~", Toast.LENGTH_LONG).show();
			this.finish();
		}else{
			// Only an order whose status text is "等待支付" (awaiting payment) shows the pay bar and
			// the discount remark. Refund requests stay hidden until the status is "出票完成"
			// (ticketing complete).
			if (orderstatus1.equals("等待支付")) {
				if(offsetRemark == null || offsetRemark.equals("") || offsetRemark.length() == 0){
					isDiscountLay.setVisibility(View.GONE);						
				}else{
					TextView orderOffsetRemarkText =(TextView) this.findViewById(R.id.order_guonei_wf_remark);
					orderOffsetRemarkText.setText(offsetRemark);
					isDiscountLay.setVisibility(View.VISIBLE);
				}
				bottompay.setVisibility(View.VISIBLE);
				success_btnpay.setVisibility(View.VISIBLE);
				personnum.setText(personcount+"");
				shenqingtuipiao.setVisibility(View.GONE);
				success_btnpay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date curDate = new Date(System.currentTimeMillis());//获取当前时间
						String strs=sdf.format(curDate);
						Integer momentes = null;
						try {
							// Whole minutes elapsed since the order time, in the same "yyyy-MM-dd
							// HH:mm:ss" format. For example, an order placed 45 minutes ago gives
							// 45, which is more than 30 and shows the expired toast instead of
							// opening payment.
							momentes = (int) ((sdf.parse(strs).getTime() - sdf.parse(time).getTime() )/(1000*60));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						if(momentes>30){
							Toast.makeText(OrderGuoneiwangfanActivity.this.getApplicationContext(), "您好,此订单已超过支付时间!请重新订位", Toast.LENGTH_LONG).show();
						}else{
							// The payment screen gets the cities, the order number, both amount
							// strings (here both come from Order.Summed) and the remark.
							Intent intent=new Intent(OrderGuoneiwangfanActivity.this,PaySelectActivity.class);
							intent.putExtra("acity", acity);
							intent.putExtra("ecity", ecity);
							intent.putExtra("orderno", orderno);
							intent.putExtra("kjpaymoney", kjpaymoney);
							intent.putExtra("paymoney", paymoney);	
							intent.putExtra("offsetRemark", offsetRemark);
							startActivity(intent);  
						}
					}
				});
			}else {
				success_btnpay.setVisibility(View.GONE);
				success_paymoneny.setVisibility(View.GONE);
			}
			if (orderstatus1.equals("出票完成")) {
				shenqingtuipiao.setVisibility(View.VISIBLE);
			}
			success_return.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
	//请求
	private int getMessage() {
		int flag=0;
		Intent intent1=getIntent();
		orderno=intent1.getStringExtra("orderno");
		// An order number of length 0 skips loading entirely and yields -4.
		if(orderno.length()!=0){
			try {
				MyDBHelper dbhelper=new MyDBHelper();
				Result=OrderService.getInstance().GetOrderInfo(orderno);
				Log.d("wangguonei",Result);
				// The reply is checked as raw text: any occurrence of "timeOut" or "ErrorCode"
				// short-circuits before any XML parsing.
				if (Result.contains("timeOut")) {
					flag=-2;
					return flag;
				}else if (Result.contains("ErrorCode")) {
					flag=-3;
					return flag;
				}else {
					XStream xstream=new XStream();
					// Permissions must be set before fromXML. Only null, primitives, collections,
					// String and classes under com.weldelia.app.serializable may be created from the
					// response.
					allowResponseTypes(xstream);
					// Unknown elements are skipped, so reply fields with no matching Java field do
					// not abort fromXML.
					xstream.ignoreUnknownElements();
					// These aliases map the reply's element names onto the nested WeldeLiaResponse
					// classes. Without them XStream would expect fully qualified class names as
					// tags.
					xstream.alias("WeldeLiaResponse", WeldeLiaResponse.class);
					xstream.alias("Response", WeldeLiaResponse.Response.class);
					xstream.alias("Order", WeldeLiaResponse.Response.Order.class);
					xstream.alias("Passenger", WeldeLiaResponse.Response.Order.Passenger.class);
					WeldeLiaResponse jinriresponse = (WeldeLiaResponse)xstream.fromXML(Result);
					// The parsed response is also stored in a static field, so it outlives this
					// activity.
					Static.jinriresponse = jinriresponse;
					WeldeLiaResponse.Response response=jinriresponse.getResponse();
					offsetRemark = response.Order.OffsetRemark;
					Log.e("订单详情中的往返", offsetRemark+"");
					chu1=response.Order.OutWorkTime;
					fei1=response.Order.RefundWorkTime;
					chupiaoshudu1=response.Order.Efficiency;
					psg= response.Order.Passengers;
					Log.e("国内往返的乘机人数量psg", psg+"");
					time=response.Order.OrderTime;
					DepartDate=response.Order.Sdate;
					acityma=response.Order.Scity;
					ecityma=response.Order.Ecity;
					acity=dbhelper.getCityName(this,acityma);
					ecity=dbhelper.getCityName(this,ecityma);
					String stime=response.Order.StartDate;
					// Takes characters from length minus 9 to length minus 3. On a value ending in
					// " HH:mm:ss" this yields the space plus hour and minute, dropping the
					// seconds.
					atime=stime.substring(stime.length()-9, stime.length()-3);
					String etime1=response.Order.ArriveDate;
					etime=etime1.substring(etime1.length()-9, etime1.length()-3);
					airportacity=dbhelper.getAirport(this, response.Order.Scity);
					airportecity=dbhelper.getAirport(this, response.Order.Ecity);
					airline1=response.Order.AirLine;
					air=Static.AirComC.get(airline1);
					gcabin=response.Order.Cabin;
					gsdate=response.Order.Sdate;
					airline=response.Order.FlightNo;
					orderstatus=response.Order.OrderStatus;
					// Translates the numeric status code into display text through
					// Static.orderstatu. This text drives all the button visibility decisions in
					// onCreate.
					orderstatus1=Static.orderstatu.get(orderstatus);
					fsdate1=response.Order.Sdate2;
					fweek1=getWeek(fsdate1);
					faircom1=Static.AirComC.get(response.Order.AirLine);
					fno1=response.Order.FlightNo2;
					fjixing1=response.Order.FModel2;
					fsize1=response.Order.FModelType2;
					String fsc1=response.Order.StartDate2;
					fstime1=fsc1.substring(etime1.length()-9, etime1.length()-3);
					String fsc2=response.Order.ArriveDate2;
					fetime1=fsc2.substring(etime1.length()-9, etime1.length()-3);
					scity2ma=response.Order.Scity2;
					ecity2ma=response.Order.Ecity2;
					cabinstr1=response.Order.Cabin;
					cabinstr2=response.Order.Cabin2;
					fsport1=dbhelper.getAirport(this, response.Order.Scity2);
					feport1=dbhelper.getAirport(this, response.Order.Ecity2);
					fdis1=response.Order.CabinDis2;
					// Drops the first five characters, so a "yyyy-MM-dd" date displays as "MM-dd".
					fsdate.setText(fsdate1.substring(5, fsdate1.length()));
					fweek.setText(fweek1);
					faircom.setText(faircom1);
					fno.setText(fno1);
					fjixing.setText(fjixing1);
					fsize.setText("("+fsize1+")");
					fstime.setText(fstime1);
					fetime.setText(fetime1);
					fsport.setText(fsport1);
					feport.setText(feport1);
					fdis.setText("("+cabinstr2+") "+fdis1);
					pmj=response.Order.ParValue;
					cabin1=Static.cabin1.get(response.Order.Cabin);
					cabin=response.Order.CabinDis;
					// Keeps at most the first four characters of Discount, so a shorter string is
					// taken whole. fd is later read as a percentage in the price formulas.
					fd=response.Order.Discount.substring(0,Math.min(4, response.Order.Discount.length()));
					jjf=response.Order.JJRY;
					// Summed goes through floattostr, so the amount shown and passed to payment is
					// rounded up to a whole number.
					paymoney=floattostr(Float.valueOf(response.Order.Summed));
					Log.e("paymoney国内往返接口返回的金额", paymoney+"");
					model1=response.Order.FModel;
					modeltype1=response.Order.FModelType;
					mobile1=response.Order.ContactMobile;
					policeid=response.Order.PolicyId;
					Log.e("退改用到policyId", policeid+"");
					kjpaymoney =floattostr(Float.valueOf(response.Order.Summed));
					personcount=psg.size();
					// The status code must be numeric. A non-numeric value throws, and the catch
					// below turns that into the failed-load path.
					int str = Integer.parseInt(orderstatus);
					// Codes above 1 use the issued layout, which shows ticket numbers and a
					// per-passenger ticket status. Codes 1 and below show ID card numbers without
					// a status.
					if(str > 1){
						list=new ArrayList<Map<String,String>>();
						for (int i = 0; i < psg.size(); i++) {
							Map<String,String> map=new HashMap<String, String>();
							pname=psg.get(i).PsgName;
							pcard=psg.get(i).TicketNo;
							piaostatus =psg.get(i).ReturnSatus;
							// An empty per-passenger return status falls back to the order: codes
							// 2, 3, 4, 5, 8, 9, 10 and 11 show "已出票" (issued), and any other code
							// shows the order's display status.
							if (piaostatus.length() == 0) {
								if(orderstatus.equals("2") || orderstatus.equals("3") || orderstatus.equals("4") || orderstatus.equals("5") || orderstatus.equals("8") || orderstatus.equals("9") || orderstatus.equals("10") || orderstatus.equals("11")){
									piaostatus = "已出票";
								}else{
									piaostatus = orderstatus1;
								}
							}else{
								// Codes 0 to 5 map to refund or void stages. Any other number
								// keeps its raw digits as the displayed status.
								int numPiao = Integer.parseInt(piaostatus);
								if(numPiao == 0){
									piaostatus = "已申请";	
								}else if(numPiao == 1){
									piaostatus = "废票";	
								}else if(numPiao == 2){
									piaostatus = "退票";	
								}else if(numPiao == 3){
									piaostatus = "已废";	
								}else if(numPiao == 4){
									piaostatus = "已退";	
								}else if(numPiao == 5){
									piaostatus = "已审核";												}
							}
							map.put("piaostatus", piaostatus);		
							map.put("pname", pname);
							map.put("pcard", pcard);
							list.add(map);
						}
					}else{
						list1=new ArrayList<Map<String,String>>();
						for (int i = 0; i < psg.size(); i++) {
							Map<String,String> map=new HashMap<String, String>();
							pname=psg.get(i).PsgName;
							pcard=psg.get(i).CardNo;
							map.put("pname", pname);
							map.put("pcard", pcard);
							list1.add(map);
						}
					}
					if(str > 1){
						success_personlv.setAdapter(new SimpleAdapter(this, list, R.layout.successorderperson1, 
								new String[] {"piaostatus","pname","pcard"}, new int[] {R.id.piaostatus,R.id.pname,R.id.pcard }));
					}else{
						success_personlv.setAdapter(new SimpleAdapter(this, list1, R.layout.weichupiaoperson, 
								new String[] {"pname","pcard"}, new int[] {R.id.pname,R.id.pcard }));
					}
				}
			}catch (Exception e){
				e.getMessage();
				Log.e(TAG, "order detail load failed", e);
				// Clearing DepartDate is the failure signal, so the check below reports the
				// problem and finishes the activity for any exception thrown while loading.
				DepartDate=null;
			}
			if (DepartDate==null) {
				Toast.makeText(this, "网络不给力~", Toast.LENGTH_LONG).show();
				this.finish();
				flag=1000;
			}else {
				// Called for its side effect: getWeek stores the weekday in the Week field, which
				// success_week shows below.
				getWeek(DepartDate);
				success_orderstatus.setText(orderstatus1);
				success_time.setText(DepartDate.substring(5, DepartDate.length()));
				success_acity.setText(acity);
				success_ecity.setText("-"+ecity);
				success_atime.setText(atime);
				success_etime.setText(etime);
				success_airportacity.setText(airportacity);
				success_airportecity.setText(airportecity);
				success_air.setText(air);
				success_airline.setText(airline);
				totalperson.setText(personcount+"");
				orderno1.setText(orderno);
				// Only cabin codes C, F and Y are looked up in Static.cabin1. Every other code
				// displays as economy ("经济舱").
				if(gcabin.equals("C") || gcabin.equals("F") || gcabin.equals("Y")){
					success_cabin.setText(cabin1);
				}else{
					success_cabin.setText("经济舱");
				}
				success_week.setText(Week);
				// Settlement price is (1 - fd/100) * pmj. For example, fd "20" and pmj "1000" give
				// 0.8 * 1000 = 800, and adding jjf "50" gives the 850 shown in detial_price and
				// price.
				detial_jieshuan.setText(floattostr((1-Float.valueOf(fd)/100)*Float.valueOf(pmj)));
				detial_jr.setText(floattostr(Float.valueOf(jjf)));
				detial_price.setText(floattostr((1-Float.valueOf(fd)/100)*Float.valueOf(pmj)+Float.valueOf(jjf)));	
				price.setText(floattostr((1-Float.valueOf(fd)/100)*Float.valueOf(pmj)+Float.valueOf(jjf)));
				chu.setText(chu1);
				fei.setText(fei1);
				ranyou.setText(floattostr(Float.valueOf(jjf)));
				chupiaoshudu.setText(chupiaoshudu1);
				detial_pmj.setText(floattostr(Float.valueOf(pmj)));
				success_fd.setText(fd);
				// The margin is the face value minus the settlement price, both rounded by
				// floattostr first. With the numbers above that is 1000 - 800 = 200.
				String lirunStr=String.valueOf(Integer.parseInt(floattostr(Float.valueOf(pmj)))-Integer.parseInt(floattostr((1-Float.valueOf(fd)/100)*Float.valueOf(pmj))));
				lirun.setText(lirunStr);
				mobile.setText(mobile1);
				model.setText(model1);
				modeltype.setText("("+modeltype1+")");
				success_paymoneny.setText("￥"+paymoney);
				printdis.setText("("+cabinstr1+") "+cabin);
				flag=1;
			}
		}else{
			flag=-4;
		}
		return flag;
	}
	/**
	 * Shared by both XML parsers. NONE is added first so that it clears any default permissions,
	 * and each later allow rule then widens access on top of that empty start.
	 */
	private static void allowResponseTypes(XStream xs) {
		xs.addPermission(NoTypePermission.NONE);
		xs.addPermission(NullPermission.NULL);
		xs.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xs.allowTypeHierarchy(Collection.class);
		xs.allowTypes(new Class[] {String.class});
		xs.allowTypesByWildcard(new String[] {"com.weldelia.app.serializable.**"});
	}
	/**
	 * Binds every view by ID. The name shadows the Activity method, but the one-argument calls
	 * inside still resolve to Activity.findViewById.
	 */
	private void findViewById() {
		zhankaiImg=(ImageView) findViewById(R.id.zhankaiImg);
		isDiscountLay = (LinearLayout) findViewById(R.id.isDiscountLay);
		success_return=(Button)findViewById(R.id.top_return);
		success_btnpay=(Button)findViewById(R.id.success_btnpay);
		success_orderstatus=(TextView)findViewById(R.id.orderstatus);
		success_time=(TextView)findViewById(R.id.success_time);
		success_acity=(TextView)findViewById(R.id.success_acity);
		success_ecity=(TextView)findViewById(R.id.success_ecity);
		success_atime=(TextView)findViewById(R.id.success_atime);
		success_etime=(TextView)findViewById(R.id.success_btime);
		success_airportacity=(TextView)findViewById(R.id.success_airportacity);
		success_airportecity=(TextView)findViewById(R.id.success_airportecity);
		success_air=(TextView)findViewById(R.id.success_air);
		success_airline=(TextView)findViewById(R.id.success_airline);
		success_cabin=(TextView)findViewById(R.id.success_cabin);
		success_fd=(TextView)findViewById(R.id.success_fd);
		orderno1=(TextView)findViewById(R.id.orderNum);
		success_jjryf=(TextView)findViewById(R.id.success_jjf);
		success_paymoneny=(TextView)findViewById(R.id.paymoneny);
		success_personlv=(ListViewRun) findViewById(R.id.success_personlv);
		success_personscl=(ScrollView)findViewById(R.id.success_personscl);
		success_week=(TextView)findViewById(R.id.success_week);
		shenqingtuipiao=(Button)findViewById(R.id.shenqingtuipiao);
		totalperson=(TextView)findViewById(R.id.totalperson);
		detial_jieshuan=(TextView)findViewById(R.id.detial_jieshuan);
		detial_jr=(TextView)findViewById(R.id.detial_jr);
		detial_price=(TextView)findViewById(R.id.detial_price);
		price=(TextView)findViewById(R.id.price);
		zhankai=(ImageView)findViewById(R.id.zhankai);
		chu=(TextView)findViewById(R.id.chu);
		fei=(TextView)findViewById(R.id.fei);
		chupiaoshudu=(TextView)findViewById(R.id.speedNum);
		lirun=(TextView)findViewById(R.id.lirun);
		ranyou=(TextView)findViewById(R.id.detial_you);
		detial_pmj=(TextView)findViewById(R.id.detial_pmj);
		model=(TextView)findViewById(R.id.model);
		modeltype=(TextView)findViewById(R.id.modeltype);
		mobile=(TextView)findViewById(R.id.mobile);
		printdis=(TextView)findViewById(R.id.discountNum);
		fsdate=(TextView)findViewById(R.id.fsuccess_time);
		fweek=(TextView)findViewById(R.id.fsuccess_week);
		faircom=(TextView)findViewById(R.id.fsuccess_air);
		fno=(TextView)findViewById(R.id.fsuccess_airline);
		fjixing=(TextView)findViewById(R.id.fmodel);
		fsize=(TextView)findViewById(R.id.fmodeltype);
		fstime=(TextView)findViewById(R.id.fsuccess_atime);
		fetime=(TextView)findViewById(R.id.fsuccess_btime);
		fsport=(TextView)findViewById(R.id.fsuccess_airportacity);
		feport=(TextView)findViewById(R.id.fsuccess_airportecity);
		fdis=(TextView)findViewById(R.id.fdiscountNum);
		bottompay=(RelativeLayout)findViewById(R.id.yingcangLay);
		personnum=(TextView)findViewById(R.id.personNum);
	}
	//计算星期
	@SuppressLint("SimpleDateFormat") 
	private String getWeek(String dateStr) {  
		Calendar cal = Calendar.getInstance();  
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
		try {
			cal.setTime(sdf.parse(dateStr));
		} catch (ParseException e) {
			e.printStackTrace();
		}  
		if (cal.get(Calendar.DAY_OF_WEEK) == 1) {  
			Week = "周日";  
		}  
		if (cal.get(Calendar.DAY_OF_WEEK) == 2) {  
			Week = "周一";  
		}  
		if (cal.get(Calendar.DAY_OF_WEEK) == 3) {  
			Week = "周二";  
		}  
		if (cal.get(Calendar.DAY_OF_WEEK) == 4) {  
			Week = "周三";  
		}  
		if (cal.get(Calendar.DAY_OF_WEEK) == 5) {  
			Week = "周四";  
		}  
		if (cal.get(Calendar.DAY_OF_WEEK) == 6) {  
			Week = "周五";  
		}  
		if (cal.get(Calendar.DAY_OF_WEEK) == 7) {  
			Week = "周六";  
		}  
		return Week;  
	}  
	
	//去掉浮点
	 String floattostr(float f){
		 
		
		    BigDecimal b = new BigDecimal(f);
		    double k = b.setScale(2,BigDecimal.ROUND_HALF_UP).setScale(0,BigDecimal.ROUND_UP).doubleValue();
		    String str= String.valueOf(k);
		    
		    str=str.substring(0,str.length()-2);//去掉最后的.0
		    
		    return str; 
	}
	/**
	 * Set by ZhankaiDialog1.onCreate and read by requestProtocol and its posted runnable, so the
	 * dialog must be created before a request starts.
	 */
	private WebView zhankaiwebview;
	private ProgressBar mPb;
	private Handler mHandler;
	protected Object mProgress;
	protected Object position;
	//对话框
	public class ZhankaiDialog1 extends Dialog {
		long downMillis;
		public ZhankaiDialog1(Context context) {
			super(context, R.style.Dialog_Protocol);
			setCanceledOnTouchOutside(true);
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.base_alert_dialog_protocol);
			View view = findViewById(R.id.base_alert_dialog_protocol_view);
			// Returning false lets every touch pass on to the normal handling.
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			mPb = (ProgressBar) findViewById(R.id.base_alert_dialog_protocol_pb);
			mPb.setVisibility(View.VISIBLE);
			zhankaiwebview = (WebView) findViewById(R.id.base_alert_dialog_protocol_protocol);
			// Starts loading only after mPb and zhankaiwebview are bound, because the request and
			// its callback use both.
			requestProtocol();
			// 快速点击网页区域时关闭对话框
			zhankaiwebview.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downMillis=System.currentTimeMillis();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// A release or cancel within 100 ms of the press counts as a tap: it
						// cancels the dialog and consumes the event. Slower gestures return false
						// so the page can still scroll.
						if(System.currentTimeMillis()-downMillis<100){
							ZhankaiDialog1.this.cancel();		
							return true;
						}
						break;
					}
					return false;
				}
			});
		}
		@Override
		public void show() {
			super.show();
		}
	}
	
	//网络请求
	void requestProtocol() {//条约
		mPb.setVisibility(View.VISIBLE);
			Executors.newSingleThreadExecutor().submit(new Runnable() {
				@Override
				public void run() {
					// Passed to the service as "1" so that the rule text comes back as HTML (per
					// the existing note), which the WebView then renders.
					final String htmlreturn = "1"; //是否包含html代码
					String Result = FlightService.getInstance().GetRefundStipulate(airline1, gcabin, acityma, ecityma, gsdate, airline1, fsdate1, cabinstr2, scity2ma, ecity2ma,policeid,orderno,htmlreturn);
					Log.e("定的那详情退改签", Result);
					XStream xs=new XStream();
					allowResponseTypes(xs);
					// Here the root element maps to WeldeLiaRefund, not WeldeLiaResponse, and
					// unknown elements are not ignored on this parser.
					xs.alias("WeldeLiaResponse", WeldeLiaRefund.class);
					WeldeLiaRefund jnri=(WeldeLiaRefund)xs.fromXML(Result);
					guizhetext=jnri.Response.RefundStipulate;
					// WebView and ProgressBar calls must run on the UI thread, so the result is
					// posted through mHandler.
					mHandler.post(new Runnable() {		
						@Override
						public void run() {	
							// The "about:blank" base URL gives the HTML no real origin for
							// relative links.
							zhankaiwebview.loadDataWithBaseURL("about:blank",guizhetext,  "text/html",  "utf-8", null);
							mPb.setVisibility(View.GONE);
						}
					});
				}
			});
	}
}
