/*
 * Shows the refund screen for the international order held in Static.odetial. onCreate splits the
 * order's passengers into those whose CancelTicketStatus is "0" and all others. The first group
 * goes into listview1 through PsgTuiAdapter, and the second into listview2 through a
 * SimpleAdapter. Taps on listview1 rows flip entries in bool, the selection array that
 * applytuipiao later reads. Cause sets causeType from a picked reason, and applytuipiao sends the
 * remark, the selected names and causeType to InterOrderManagerService. The reply code and message
 * are kept in status and message, which OkDialog reads to report the result and, on success, open
 * OrderGuojidanActivity.
 */
package com.weldelia.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weldelia.app.R;
import com.weldelia.app.db.MyDBHelper;
import com.weldelia.app.entity.ListViewRun;
import com.weldelia.app.international.serializable.order.OrderDetial;
import com.weldelia.app.international.serializable.order.Tuifeires;
import com.weldelia.app.international.webservice.InterOrderManagerService;
import com.weldelia.app.util.Static;
import com.weldelia.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuojiTuipiao extends Activity{
	private TextView psgcount;
	private Button top_return;
	/**
	 * isCancelSeat and isguoqi are flipped on each press of img_seat and img_guoqi, whose images
	 * swap between add_person_on and add_person_off to match.
	 */
	private boolean isCancelSeat = false;
	private boolean isguoqi = false;
	private TextView tuipiaocause;
	private ImageView img_seat;
	private EditText editremark;
	private TextView applytuipiao;
	private ListViewRun listview1;
	private ListViewRun listview2;
	private ScrollView success_personscl;
	/**
	 * psg holds every passenger of the order; ketuipsg and yituipsg split it, and list and list1
	 * hold one row map per entry of each, in the same order.
	 */
	private List<OrderDetial.ResponseBody.Passenger> psg;
	private List<OrderDetial.ResponseBody.Passenger> ketuipsg;
	private List<OrderDetial.ResponseBody.Passenger> yituipsg;
	private List<Map<String,String>> list;
	private List<Map<String,String>> list1;
	private int id;
	private String orderno;
	private String scity1;
	private String ecity1;
	private String psgcount1;
	private String orderstatus;
	private String orderstatus1 = "";
	private String piaostatus;
	private String remark;
	
	private String pname;
	private String pcard;
	private String pid;
	private String cause;
	private SharedPreferences sp;
	/**
	 * bool has one flag per ketuipsg entry, at the same index as the listview1 row; it stays null
	 * when no passenger is refundable.
	 */
	private boolean[] bool;
	private ImageView img_guoqi;
	private String tag = "ApplyTuiPiao";
	private Boolean isselect = false;
	private TextView scity;
	private TextView ecity;
	private SharedPreferences tempSp;
	private ViewGroup viewgroup;
	private String status = "";
	private String message = "";
	private String username;
	/**
	 * causeType stays null until a reason is picked in Cause, and it is passed to the service as
	 * it is.
	 */
	private String causeType;
	private int pos;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_submit);
		viewgroup = (ViewGroup)findViewById(R.id.emailLayout);
		img_seat = (ImageView)findViewById(R.id.img_cancelseat);
		img_guoqi = (ImageView)findViewById(R.id.img_guoqi);
		editremark = (EditText)findViewById(R.id.edit_remark);
		applytuipiao = (TextView)findViewById(R.id.applytuipiao);
		listview1 = (ListViewRun)findViewById(R.id.success_personlv2);
		listview2 = (ListViewRun)findViewById(R.id.success_personlv3);
		success_personscl = (ScrollView)findViewById(R.id.success_personscl);
		tuipiaocause = (TextView)findViewById(R.id.tuifeicause);
		scity = (TextView)findViewById(R.id.top_scity);
		ecity = (TextView)findViewById(R.id.top_ecity);
		psgcount= (TextView)findViewById(R.id.psgcount);
		top_return = (Button)findViewById(R.id.top_return);
		// A logged-in user's name comes from "netName" in passwordFile, which LoginActivity
		// writes; otherwise it comes from "name" in tempPasswordFile.
		if(ToastUtil.isloginuser()){
			sp = this.getSharedPreferences("passwordFile", 0);
			username = sp.getString("netName",null);
		}else {
			tempSp = this.getSharedPreferences("tempPasswordFile", 0);
			username = tempSp.getString("name", null);
		}
		top_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GuojiTuipiao.this.finish();
			}
		});
		listview1.setParentScrollView(success_personscl);
		listview1.setMaxHeight(10000);
		listview2.setParentScrollView(success_personscl);
		listview2.setMaxHeight(10000);
		ketuipsg = new ArrayList<OrderDetial.ResponseBody.Passenger>();
		yituipsg = new ArrayList<OrderDetial.ResponseBody.Passenger>();
		list = new ArrayList<Map<String,String>>();
		list1 = new ArrayList<Map<String,String>>();
		Intent intent = getIntent();
		// With no "id" extra, id keeps the field's default of 0.
		id = intent.getIntExtra("id", id);
		// Static.odetial must already hold the order detail, or these reads throw a
		// NullPointerException.
		psg = Static.odetial.ResponseBody.Passengers;
		orderno = Static.odetial.ResponseBody.OrderNo;
		orderstatus = Static.odetial.ResponseBody.OrderStatus;
		orderstatus1 = Static.orderstatu1.get(orderstatus);
		psgcount1 = String.valueOf(Static.odetial.ResponseBody.Passengers.size());
		psgcount.setText(psgcount1);
		new MyDBHelper();
		if(psg.size()>0){
			// "0" means the ticket can still be refunded
			for(int i = 0;i<psg.size();i++){
				if(psg.get(i).CancelTicketStatus.equals("0")){
					ketuipsg.add(psg.get(i));
				}else{
					yituipsg.add(psg.get(i));
				}
			}
			if(ketuipsg.size()>0){
				// Sized now so that row clicks and applytuipiao can index it by list position.
				bool = new boolean[ketuipsg.size()];
				for(int k = 0;k<ketuipsg.size();k++){
					Map<String,String> item = new HashMap<String, String>();
					// pname, pcard and pid are reused as temporaries: "pcard" holds the TicketNo
					// and "pid" holds the CardNo.
					pname = ketuipsg.get(k).Name;
					pcard = ketuipsg.get(k).TicketNo;
					pid = ketuipsg.get(k).CardNo;
					item.put("pname", pname);
					item.put("pid", pid);
					item.put("pcard", pcard);
					list.add(item);
				}
			}
			if(yituipsg.size()>0){
				for(int j= 0;j<yituipsg.size();j++){
					Map<String,String> item = new HashMap<String, String>();
					piaostatus = yituipsg.get(j).CancelTicketStatus;
					if(piaostatus.equals("0"))
						piaostatus = "已出票";
					else{
						// Odd codes 1 to 7 show 申请废票 and even codes 2 to 8 show 申请退票. For example,
						// "3" gives 申请废票 and "8" gives 申请退票, while 9 and 10 give 已废 and 已退. Codes
						// above 10 keep their raw digits, and a non-numeric code makes parseInt
						// throw a NumberFormatException.
						if(Integer.parseInt(piaostatus)==1){
							piaostatus = "申请废票";
						}else if(Integer.parseInt(piaostatus)==2){
							piaostatus = "申请退票";
						}else if(Integer.parseInt(piaostatus)==3){
							piaostatus = "申请废票";
						}else if(Integer.parseInt(piaostatus)==4){
							piaostatus = "申请退票";
						}else if(Integer.parseInt(piaostatus)==5){
							piaostatus = "申请废票";
						}else if(Integer.parseInt(piaostatus)==6){
							piaostatus = "申请退票";
						}else if(Integer.parseInt(piaostatus)==7){
							piaostatus = "申请废票";
						}else if(Integer.parseInt(piaostatus)==8){
							piaostatus = "申请退票";
						}else if(Integer.parseInt(piaostatus)==9){
							piaostatus = "已废";
						}else if(Integer.parseInt(piaostatus)==10){
							piaostatus = "已退";
						}
					}
					pname = yituipsg.get(j).Name;
					pcard = yituipsg.get(j).TicketNo;
					String pid1= yituipsg.get(j).CardNo;
					item.put("piaostatus",piaostatus);
					item.put("pname", pname);
					item.put("pcard", pcard);
					item.put("pid", pid1);
					list1.add(item);
				}
			}
		}
		// The adapter and click listener are attached only when there are refundable rows, so bool
		// is never read while it is null.
		if(list.size()>0){
			PsgTuiAdapter pta = new PsgTuiAdapter(this, list);
			listview1.setAdapter(pta);
			listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ImageView img = (ImageView) view
							.findViewById(R.id.imgpiaostatus);
					// position indexes bool directly. Tapping row 1 twice sets bool[1] to true,
					// then back to false, with the image swapping to match.
					if (bool[position]) {
						img.setImageResource(R.drawable.yuanwei);
						bool[position] = false;
					} else {
						img.setImageResource(R.drawable.yuanyi);
						bool[position] = true;
					}
				}
			});
		}
		if(list1.size()>0){
			// The keys piaostatus, pname, pid and pcard fill the views of the same names in each
			// successorderperson row.
			SimpleAdapter simAdapter = new SimpleAdapter(this,list1,R.layout.successorderperson,new String[]{"piaostatus", "pname", "pid", "pcard"}, new int[]{R.id.piaostatus, R.id.pname, R.id.pid, R.id.pcard});
			listview2.setAdapter(simAdapter);
		}
		// A tap anywhere in this layout opens the refund-reason picker.
		viewgroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Cause();
			}
		});
		img_seat.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN toggles, and returning true consumes the rest of the gesture,
				// so a single press flips the flag once.
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					if(!isCancelSeat){
						img_seat.setImageResource(R.drawable.add_person_on);
						isCancelSeat = true;
					}else{
						img_seat.setImageResource(R.drawable.add_person_off);
						isCancelSeat = false;
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
		img_guoqi.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					if(!isguoqi){
						img_guoqi.setImageResource(R.drawable.add_person_on);
						isguoqi = true;
					}else{
						img_guoqi.setImageResource(R.drawable.add_person_off);
						isguoqi = false;
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
		applytuipiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applytuipiao();
			}
		});
	}

	/**
	 * 提交退票
	 */
	public void applytuipiao() {
		String name = "";
		String piaohao = "";
		int tuinum = 0;
		// Selected names are prepended and joined by "|". Selecting A at index 0 and B at index 1
		// gives "B|A".
		if (ketuipsg.size() > 0) {
			for (int i = 0; i < ketuipsg.size(); i++) {
				if (bool[i] == true) {
					name = (ketuipsg.get(i).Name + "|" + name).trim();
					// The first selected name arrives with a trailing "|" because name starts
					// empty, so that bar is cut off.
					if (name.endsWith("|")) {
						name = name.substring(0, name.length() - 1);
					}
					piaohao = (ketuipsg.get(i).TicketNo + "|" + piaohao).trim();
					tuinum++;
				}
			}
		}
		if (isCancelSeat == true) {
		}
		// Only the remark is required here; an empty selection or a missing reason still reaches
		// the service.
		if (editremark.getText().toString().length() == 0) {
			Toast.makeText(getApplicationContext(), "请输入退票说明", Toast.LENGTH_SHORT).show();
		} else {
			try {
				String result = InterOrderManagerService.getInstance()
						.guojiTuipiao(username, orderno, editremark.getText().toString(), name, causeType);
				// When the reply contains either server-error phrase, the method returns without
				// showing any dialog.
				if (result
						.contains("服务器无法处理请求") || result.contains("数据库错误")) {
					return;
				}
				Gson g = new Gson();
				Tuifeires tfs = g.fromJson(result, Tuifeires.class);
				String code = tfs.ResultCode;
				String msg = tfs.ResultMessage;
				// A reply that lacks a code or a message is reported as a missing passenger or
				// reason.
				if (code == null || msg == null) {
					Toast.makeText(getApplicationContext(),
							"请选择乘机人或退费原因", Toast.LENGTH_SHORT).show();
					return;
				}
				status = code;
				message = msg;
			} catch (Exception e) {
				e.getMessage();
			}
			okDialog();
		}
	}
	/**
	 * 退费原因
	 */
	private void Cause() {
		// The list index maps to causeType as follows: 0 → "2", 1 → "3", 2 → "4", 3 → "5". With
		// four items, which ranges from 0 to 3.
		String[] mList = { "当日作废", "按客规自愿退票", "非自愿及特殊退票", "延误,取消申请全退" };
		AlertDialog.Builder listDia = new AlertDialog.Builder(this);
		listDia.setItems(mList, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					causeType = "2";
					tuipiaocause.setText("当日作废");
					break;
				case 1:
					causeType = "3";
					tuipiaocause.setText("按客规自愿退票");
					break;
				case 2:
					causeType = "4";
					tuipiaocause.setText("非自愿及特殊退票");
					break;
				case 3:
					causeType = "5";
					tuipiaocause.setText("延误,取消申请全退");
					break;
				case 4:
					causeType = "E";
					break;
				default:
					break;
				}
			}
		});
		listDia.create().show();
	}
	public void okDialog(){
		// A new dialog is built on each call, and it reads status and message when it is created.
		OkDialog okdia = new OkDialog(this);
		okdia.show();
	}
	/**
	 * As an inner class, OkDialog reads the activity's status, message and orderno fields
	 * directly.
	 */
	public class OkDialog extends Dialog implements View.OnClickListener{
		private TextView okBtnText;
		public TextView noticeText;
		private Context context;
		public OkDialog(Context context) {
			super(context,R.style.FunctionDialog);
			this.context = context;
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.okdialog);
			noticeText = (TextView)findViewById(R.id.notice_message);
			okBtnText = (TextView)findViewById(R.id.ok_button);
			okBtnText.setOnClickListener(this);
			// "00000" is the only success code. Anything else, including "", shows failure: the
			// server's message when it gave one.
			if(status.equals("00000"))
				noticeText.setText("提交成功");
			else{
				noticeText.setText(message.length() > 0 ? message : "提交失败");
			}

		}

			@Override
			public void onClick(View v) {
				// Dialog has no sendBroadcast, startActivity or finish of its own, so those calls
				// below go to the enclosing GuojiTuipiao activity, which is closed after the order
				// page is opened.
				this.dismiss();
				if(status.equals("00000")){
					 Intent intent = new Intent("actiontuipiao");
				     sendBroadcast(intent);
				     Intent intent1 = new Intent(GuojiTuipiao.this,OrderGuojidanActivity.class);
				     intent1.putExtra("orderno", orderno);
				     startActivity(intent1);
					finish();
				}
			}
		/**
		 * noticeText is assigned in onCreate, so this method works only after the dialog has been
		 * shown.
		 */
		public void setNoticeText(String notice){
			this.noticeText.setText(notice);
		}
		}
	/**
	 *
	 * 可退票乘机人的适配器
	 *
	 */
	public class PsgTuiAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		/**
		 * The adapter keeps a reference to the caller's list, not a copy.
		 */
		private List<Map<String, String>> mItemList;
		private Context mContext;

		public PsgTuiAdapter(Context context, List<Map<String, String>> itemList) {
			this.mInflater = LayoutInflater.from(context);
			this.mItemList = itemList;
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return mItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return mItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled row views are reused, and only a fresh one is inflated.
				convertView = mInflater.inflate(R.layout.persontui, null);
			}
			Map<String, String> map = mItemList.get(position);
			String pname = map.get("pname");
			String pcard = map.get("pcard");
			String pid = map.get("pid");
			TextView name = (TextView) convertView.findViewById(R.id.pname);
			TextView card = (TextView) convertView.findViewById(R.id.pcard);
			TextView id = (TextView) convertView.findViewById(R.id.pid);
			ImageView img = (ImageView) convertView
					.findViewById(R.id.imgpiaostatus);
			name.setText(pname);
			card.setText(pcard);
			id.setText(pid);
			// Every bind resets the image to yuanwei and tags it with its row position.
			img.setImageResource(R.drawable.yuanwei);
			img.setTag(position);
			return convertView;
		}
	}
}
