/*
 * Lets the user ask for a refund on the order already held in Static.jinriresponse. onCreate
 * splits the order's passengers into those that can still be refunded and those already in a
 * refund state, and shows each group in its own list. Tapping a refundable row flips its flag in
 * bool, and the reason dialog in Cause() sets causeType. The submit button calls applytuipiao(),
 * which needs at least one flagged passenger and a non-empty causeType before it calls
 * OrderService. The parsed status and message go into fields that OkDialog reads to report the
 * outcome and, on success, to move on to the order detail screen.
 */
package com.weldelia.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

import com.weldelia.app.R;
import com.weldelia.app.db.MyDBHelper;
import com.weldelia.app.entity.ListViewRun;
import com.weldelia.app.serializable.WeldeLiaGlobalResponse;
import com.weldelia.app.serializable.WeldeLiaResponse;
import com.weldelia.app.util.Static;
import com.weldelia.app.webservice.OrderService;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 申请退票
 */
public class ApplyTuiPiaoActivity extends Activity {

	private ViewGroup viewgroup;
	private ImageView img_seat, img_guoqi;
	/**
	 * Each flag flips on every ACTION_DOWN of its image view and selects the on or off drawable to
	 * match.
	 */
	private boolean isCancelSeat = false, isguoqi = false;
	private EditText editremark;
	private TextView applytuipiao, tuipiaocause, scity, ecity, psgcount;
	/**
	 * causeType stays empty until a reason is picked in Cause(), and while it is empty
	 * applytuipiao stops before sending any request.
	 */
	private String tag = "ApplyTuiPiao", remark, cause, causeType = "";

	private ListViewRun listview1, listview2;
	private ScrollView success_personscl;
	private Boolean isselect = false;
	private List<WeldeLiaResponse.Response.Order.Passenger> psg;
	/**
	 * Passengers with an empty ReturnSatus go to ketuipsg and the rest to yituipsg. ketuipsg, list
	 * and bool share indices, so row k of the first list view is passenger k with flag bool[k].
	 */
	private List<WeldeLiaResponse.Response.Order.Passenger> ketuipsg = new ArrayList<WeldeLiaResponse.Response.Order.Passenger>();
	private List<WeldeLiaResponse.Response.Order.Passenger> yituipsg = new ArrayList<WeldeLiaResponse.Response.Order.Passenger>();
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> list1 = new ArrayList<Map<String, String>>();

	/**
	 * Holds one selection flag per refundable passenger. It is created only when there is at least
	 * one such passenger, and every flag starts false.
	 */
	private boolean[] bool;
	private String pname, pcard, pid, piaostatus, orderstatus, orderstatus1 = "",
			psgcount1, scity1, ecity1, orderno, message = "";
	/**
	 * status holds the parsed Response.Status of the last submission. OkDialog treats 0 as
	 * success, and -1 marks a reply that failed or could not be parsed.
	 */
	private int id, status, pos;
	private Button top_return;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_submit);
		viewgroup = (ViewGroup) findViewById(R.id.emailLayout);
		img_seat = (ImageView) findViewById(R.id.img_cancelseat);
		img_guoqi = (ImageView) findViewById(R.id.img_guoqi);
		editremark = (EditText) findViewById(R.id.edit_remark);
		applytuipiao = (TextView) findViewById(R.id.applytuipiao);
		listview1 = (ListViewRun) findViewById(R.id.success_personlv2);
		listview2 = (ListViewRun) findViewById(R.id.success_personlv3);
		success_personscl = (ScrollView) findViewById(R.id.success_personscl);
		tuipiaocause = (TextView) findViewById(R.id.tuifeicause);
		scity = (TextView) findViewById(R.id.top_scity);
		ecity = (TextView) findViewById(R.id.top_ecity);
		psgcount = (TextView) findViewById(R.id.psgcount);
		
		top_return = (Button) findViewById(R.id.top_return);
		top_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// listview1滚动时相应滚动屏幕 start
		listview1.setParentScrollView(success_personscl);
		listview1.setMaxHeight(10000);
		listview2.setParentScrollView(success_personscl);
		listview2.setMaxHeight(10000);
		// listview1滚动时相应滚动屏幕 end

		Intent intent = getIntent();
		// Falls back to the field's own value, which is zero on a freshly created activity.
		id = intent.getIntExtra("id", id);

		// 初始化订单详情
		psg = Static.jinriresponse.getResponse().Order.Passengers;
		orderno = Static.jinriresponse.getResponse().Order.OrderNo;
		orderstatus = Static.jinriresponse.getResponse().Order.OrderStatus;
		orderstatus1 = Static.orderstatu.get(orderstatus);
		psgcount1 = Static.jinriresponse.getResponse().Order.PsgCount;
		psgcount.setText(psgcount1);
		MyDBHelper db=new MyDBHelper();
		// The order's Scity and Ecity values are turned into the names shown in the header through
		// MyDBHelper.getCityName.
		scity1 =db.getCityName(ApplyTuiPiaoActivity.this,Static.jinriresponse.getResponse().Order.Scity);
		ecity1 =db.getCityName(ApplyTuiPiaoActivity.this,Static.jinriresponse.getResponse().Order.Ecity);
		scity.setText(scity1);
		ecity.setText(ecity1);
		// 将乘机人分为2组，可退票和已退票
		if (psg.size() > 0) {
			for (int i = 0; i < psg.size(); i++) {
				// For example, ReturnSatus values "", "0", "" put passengers 0 and 2 into ketuipsg
				// and passenger 1 into yituipsg.
				if (psg.get(i).ReturnSatus.length() == 0) {
					ketuipsg.add(psg.get(i));
				} else {
					yituipsg.add(psg.get(i));
				}
			}
			// 乘机人list1
			if (ketuipsg.size() > 0) {
				bool = new boolean[ketuipsg.size()];
				for (int k = 0; k < ketuipsg.size(); k++) {
					Map<String, String> item = new HashMap<String, String>();
					pname = ketuipsg.get(k).PsgName;
					pcard = ketuipsg.get(k).TicketNo;
					pid = ketuipsg.get(k).CardNo;

					item.put("pname", pname);
					item.put("pid", pid);
					item.put("pcard", pcard);
					list.add(item);
				}
			}

			// 乘机人list2
			if (yituipsg.size() > 0) {
				for (int j = 0; j < yituipsg.size(); j++) {
					Map<String, String> item = new HashMap<String, String>();
					piaostatus = yituipsg.get(j).ReturnSatus;
					if (piaostatus.length() == 0) {
						piaostatus = "";
					} else {
						// Codes 0 to 5 are replaced by their display labels, and any other number
						// keeps its digits as the label.
						int statusCode = Integer.parseInt(piaostatus);
						if (statusCode == 0) {
							piaostatus = "已申请";
						} else if (statusCode == 1) {
							piaostatus = "废票";
						} else if (statusCode == 2) {
							piaostatus = "退票";
						} else if (statusCode == 3) {
							piaostatus = "已废";
						} else if (statusCode == 4) {
							piaostatus = "已退";
						} else if (statusCode == 5) {
							piaostatus = "已审核";
						}
					}

					pname = yituipsg.get(j).PsgName;
					pcard = yituipsg.get(j).TicketNo;
					String pid1 = yituipsg.get(j).CardNo;
					item.put("piaostatus", piaostatus);
					item.put("pname", pname);
					item.put("pcard", pcard);
					item.put("pid", pid1);
					list1.add(item);
				}
			}
		}

		// Only the refundable passengers get the selectable adapter. Its rows take their mark from
		// bool, and the list is left without an adapter when nobody can be refunded.
		if (list.size() > 0) {
			PsgTuiAdapter pta = new PsgTuiAdapter(ApplyTuiPiaoActivity.this,
					list);
			listview1.setAdapter(pta);
			listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long itemId) {
					// The view passed in is the tapped row, so its image is changed directly
					// instead of redrawing the list. getView draws the same state from bool when
					// the row is rebuilt.
					ImageView img = (ImageView) view
							.findViewById(R.id.imgpiaostatus);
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

		if (list1.size() > 0) {
			// The key array and the id array pair up by position, so piaostatus fills
			// R.id.piaostatus, pname fills R.id.pname, and so on. These rows are display only.
			SimpleAdapter simAdapter = new SimpleAdapter(
					ApplyTuiPiaoActivity.this, list1,
					R.layout.successorderperson, new String[] { "piaostatus",
							"pname", "pid", "pcard" }, new int[] {
							R.id.piaostatus, R.id.pname, R.id.pid, R.id.pcard, });
			listview2.setAdapter(simAdapter);
		}

		viewgroup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Cause();
			}
		});

		img_seat.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Only ACTION_DOWN flips the flag, so one tap toggles once however many move or up
				// events follow. Returning true consumes every event, so the view gets no click
				// callback.
				switch (event.getAction()) {
				// 按下
				case MotionEvent.ACTION_DOWN:
					if (!isCancelSeat) {
						img_seat.setImageResource(R.drawable.add_person_on);
						isCancelSeat = true;
					} else {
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

			public boolean onTouch(View v, MotionEvent event) {

				// Uses the same press-to-toggle pattern as img_seat, here for isguoqi.
				switch (event.getAction()) {
				// 按下
				case MotionEvent.ACTION_DOWN:
					if (!isguoqi) {
						img_guoqi.setImageResource(R.drawable.add_person_on);
						isguoqi = true;
					} else {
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

	// 提交申请退票到服务器
	private void applytuipiao() {
		// Runs on the calling thread. Once both the selection check and the reason check pass,
		// OkDialog is shown after the service call, unless the raw reply contains one of the two
		// server error texts.
		String name = "";
		String piaohao = "";
		int tuinum = 0;
		if (ketuipsg.size() > 0) {
			for (int i = 0; i < ketuipsg.size(); i++) {
				if (bool[i] == true) {
					// Each selected entry is put in front together with its separator. Picking A
					// at index 0 and B at index 1 gives name "B|A|" and tuinum 2, and piaohao is
					// built in the same order.
					name = ketuipsg.get(i).PsgName + "|" + name;
					name = name.trim();
					piaohao = ketuipsg.get(i).TicketNo + "|" + piaohao;
					piaohao = piaohao.trim();
					tuinum = tuinum + 1;
				}
			}
		}

		if (tuinum == 0) {
			Toast.makeText(getApplicationContext(), "请选择乘机人", Toast.LENGTH_SHORT)
					.show();
		} else {
			if (isCancelSeat) {

			}
			if (causeType.length() == 0) {
				Toast.makeText(getApplicationContext(), "请选择退废原因",
						Toast.LENGTH_SHORT).show();
			} else {

				// A request or reply that fails leaves no success behind.
				status = -1;
				try {
					String result = OrderService.getInstance().GetTuiPiaoList(
							orderno, name, causeType, editremark.getText()
									.toString(), String.valueOf(tuinum), piaohao);
					// 判断服务器是否出错

					if ((result.contains("服务器无法处理请求"))
							|| (result.contains("数据库错误"))) {
						status = -1;
						return;
					}

					XStream xstream1 = new XStream();
					// Starts from XStream's default restricted permissions. The wildcard then
					// allows only classes in the response class's package and its subpackages to
					// be created.
					XStream.setupDefaultSecurity(xstream1);
					xstream1.allowTypesByWildcard(new String[] { WeldeLiaGlobalResponse.class
							.getPackage().getName() + ".**" });
					// The root element WeldeLiaResponse is read into WeldeLiaGlobalResponse.
					xstream1.alias("WeldeLiaResponse", WeldeLiaGlobalResponse.class);
					WeldeLiaGlobalResponse tuipiaoresponse = (WeldeLiaGlobalResponse) xstream1
							.fromXML(result);
					String status1 = tuipiaoresponse.Response.Status;
					// A non-numeric Status throws into the catch below, leaving status at -1, so
					// the dialog reports failure.
					status = Integer.parseInt(status1);
					message = tuipiaoresponse.Response.Message;
					Log.d(tag, "status" + status);
				} catch (Exception e) {

					e.getMessage();
				}
				okDialog();

			}
		}
	}

	// 退票原因
	private void Cause() {
		final String[] mList = { "当日作废", "按客规自愿退票", "非自愿及特殊退票", "延误,取消申请全退" };

		AlertDialog.Builder listDia = new AlertDialog.Builder(ApplyTuiPiaoActivity.this);
		listDia.setItems(mList, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each list position maps to the one letter sent as the reason: 0 gives A, 1 gives
				// B, 2 gives C and 3 gives D. The picked text also replaces the visible label.
				switch (which) {
				case 0:
					causeType = "A";
					tuipiaocause.setText(mList[0]);
					break;
				case 1:
					causeType = "B";
					tuipiaocause.setText(mList[1]);
					break;
				case 2:
					causeType = "C";
					tuipiaocause.setText(mList[2]);
					break;
				case 3:
					causeType = "D";
					tuipiaocause.setText(mList[3]);
					break;
				case 4:
					causeType = "E";
					break;
				}
			}
		});
		listDia.create().show();
	}

	private void okDialog() {
		OkDialog okdia = new OkDialog(ApplyTuiPiaoActivity.this);
		okdia.show();
	}

	/**
	 * Builds the rows for the refundable passengers. Selection marks come from the activity's bool
	 * array, which holds one entry per row of the list passed in.
	 */
	private class PsgTuiAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Map<String, String>> mItemList;
		private Context mContext;

		private PsgTuiAdapter(Context context,
				List<Map<String, String>> itemList) {
			mInflater = LayoutInflater.from(context);
			mItemList = itemList;
			mContext = context;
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are inflated once and then reused. Every field, including the mark, is set
			// again on each call, so a recycled row never keeps another passenger's state.
			if (convertView == null) {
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
			img.setImageResource(bool[position] ? R.drawable.yuanyi : R.drawable.yuanwei);
			img.setTag(position);

			return convertView;
		}
	}

	/**
	 * Shows the result using the activity's status and message fields, which applytuipiao sets
	 * before it creates this dialog.
	 */
	private class OkDialog extends Dialog implements View.OnClickListener {

		private Context context;
		public TextView noticeText;
		private TextView okBtnText;

		private OkDialog(Context context) {
			super(context, R.style.FunctionDialog);
			this.context = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.okdialog);
			noticeText = (TextView) findViewById(R.id.notice_message);
			okBtnText = (TextView) findViewById(R.id.ok_button);
			okBtnText.setOnClickListener(this);

			// Status 0 shows the success text. Any other status shows the server's message when it
			// has text, or else a generic failure text.
			if (status == 0) {
				noticeText.setText("提交成功");
			} else {
				if (message.length() != 0) {
					noticeText.setText(message);
				} else {
					noticeText.setText("提交失败");
				}
			}

		}

		@Override
		public void onClick(View v) {
			this.dismiss();
			// Only success moves on. After the broadcast, an empty or null FlightNo2 opens
			// OrderManagerDetialActivity and any other value opens OrderGuoneiwangfanActivity,
			// each given orderno, and this activity then finishes.
			if (status == 0) {
				Intent intent = new Intent("actiontuipiao");
				sendBroadcast(intent); // 发出action="actiontuipiao"的broadcast

				String flightNo2 = Static.jinriresponse.getResponse().Order.FlightNo2;
				Intent intent1=new Intent(ApplyTuiPiaoActivity.this, flightNo2 == null || flightNo2.length() == 0
						? OrderManagerDetialActivity.class : OrderGuoneiwangfanActivity.class);
				intent1.putExtra("orderno", orderno);
				startActivity(intent1);
				finish();
			}
		}

		/**
		 * noticeText is assigned in onCreate, so this only works once the dialog has been created.
		 */
		public void setNoticeText(String notice) {
			noticeText.setText(notice);
		}
	}
}
