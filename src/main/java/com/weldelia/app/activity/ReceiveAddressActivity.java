/*
 * Shows the user's receive addresses in a list, loading rows from a local database table and from
 * the address web service, and writing fetched rows into that table. getMyAddressThread runs the
 * request on a background thread and parses the XML reply with a type-restricted XStream. It
 * builds a ReceiveAdapter and posts the swap of receiveList and receiveAdapter, followed by
 * runnableUi, to the main thread through mhandler. Long-pressing a row asks for confirmation,
 * starts deleteReceiveItemThread and calls removeReceiveAddress on the adapter; a successful
 * delete reply reaches handler as UPSUCCESS and calls setDatas, which reloads and refetches.
 * Adding and editing open other screens with request code 10.
 */
package com.weldelia.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.weldelia.app.R;
import com.weldelia.app.adapter.ReceiveAdapter;
import com.weldelia.app.db.ReceAddressDBHelper;
import com.weldelia.app.entity.MyReceiveAddress;
import com.weldelia.app.serializable.WeldeLiaAddressResponse;
import com.weldelia.app.serializable.WeldeLiaGlobalResponse;
import com.weldelia.app.util.ToastUtil;
import com.weldelia.app.webservice.ReceiveAddressService;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/** 我的--收件人信息主页面 */

@SuppressLint("HandlerLeak")
public class ReceiveAddressActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Message codes for handler: deleteReceiveItemThread sends UPSUCCESS or UPFAIL, and onResume
	 * sends REFRESH, which handler ignores.
	 */
	private final static int REFRESH = 0;
	private final static int UPFAIL = 1;
	private final static int UPSUCCESS = 2;
	
	private LinearLayout addAddressLay;
	private Button myorder_return;
	private ListView addressListview;
	private List<MyReceiveAddress> receiveList;
	private ReceiveAdapter receiveAdapter;
	private ReceAddressDBHelper helper;
	/**
	 * Created in onCreate on the main thread and used only to post runnables there, unlike
	 * handler, which dispatches the message codes.
	 */
	private Handler mhandler;
	/**
	 * Set in onRestart and not cleared anywhere in this class, so after the first return to this
	 * screen each onResume reloads through setDatas.
	 */
	private boolean THREAD_LOCK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receive_address);
		//建立Handler
		mhandler = new Handler();
		helper = ReceAddressDBHelper.newInstance(ReceiveAddressActivity.this);
		// With an empty table only the network fetch runs; otherwise setDatas first loads the
		// cached rows and then also fetches.
		if (helper.tabIsEmpty()) {
			//线程获取数据
			getMyAddressThread();
		}else{
			setDatas();
		}
		init();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		//设置线程锁
		THREAD_LOCK = true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		//适配器已存在时发送刷新消息
		if (receiveAdapter != null) {
			// Sent only once a fetch has built an adapter; before that receiveAdapter is null and
			// nothing is sent.
			Message msg= new Message();
			msg.what=REFRESH;
			handler.sendMessage(msg);
		}
		super.onResume();
		if (THREAD_LOCK) {
			setDatas();
		}
	}
	
	/** 加载数据源 */
	private void setDatas(){
		// receiveList holds the cached rows until a finished fetch posts its own list; the item
		// listeners index whichever list is current.
		receiveList = helper.getAddss();
		//线程获取数据
		getMyAddressThread();
	}

	private void init() {
		myorder_return = (Button) findViewById(R.id.top_return);
		myorder_return.setOnClickListener(this);
		addAddressLay = (LinearLayout) findViewById(R.id.addAddressLay);
		addAddressLay.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return:
			finish();
			break;
		case R.id.addAddressLay:
			// Request code 10 is also used for the update screen; onActivityResult switches on
			// resultCode only.
			Intent add_intent = new Intent(ReceiveAddressActivity.this,
					ReceiveAddressAddActivity.class);
			//传入回传参数requestCode = 10
			startActivityForResult(add_intent, 10);
			break;
		default:
			break;
		}
	}

	/**
	 * Created during the activity's field initialisation on the main thread, so messages sent from
	 * worker threads are handled there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				break;
			case UPSUCCESS:
				setDatas();
				break;
			case UPFAIL:
				ToastUtil.makeFailToast(ReceiveAddressActivity.this,"删除失败，请稍后重试",0).show();
				break;
			default:
				break;
			}
		};
	};
	
	private void deleteReceiveItemThread(final String vid){
		new Thread() {
			@Override
			public void run() {
				// Blocking web call, which is why it runs on its own thread.
				String result = ReceiveAddressService.getInstance().DeleteUserSentAddress(vid);
				XStream xstream = new XStream();
				restrictTypes(xstream);
				// Delete replies use the root WeldeLiaPassagerResponse. Status "0" leads to a
				// reload, any other status to the failure toast, and a parse exception only prints
				// to standard output, leaving the row removed from the adapter.
				xstream.alias("WeldeLiaPassagerResponse", WeldeLiaGlobalResponse.class);
				try {
					// result包含xml转换后的实体类
					WeldeLiaGlobalResponse deleteAddress = (WeldeLiaGlobalResponse) xstream.fromXML(result);
					if (deleteAddress.Response.Status.equals("0")) {
						Message message = new Message();
						message.what = UPSUCCESS;
						handler.sendMessage(message);
					} else {
						Message message = new Message();
						message.what = UPFAIL;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					System.out.println("exception");
					e.getMessage();
				}
			}
		}.start();
	}
	
	/**
	 * NONE has to stay first because it clears every earlier permission. After it, only null,
	 * primitives, String, Collection subtypes and classes under com.weldelia.app.serializable
	 * (subpackages included) may be built. Any other type in a reply makes fromXML throw into the
	 * caller's catch.
	 */
	static void restrictTypes(XStream xstream) {
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[] { String.class });
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypesByWildcard(new String[] { "com.weldelia.app.serializable.**" });
	}
	
	//线程获取收件地址数据
	private void getMyAddressThread(){
		new Thread(){
			@Override
			public void run() {
				// Rows are collected into a local list. When the status is not "0" or parsing
				// throws, the shown list and the database are left as they are.
				final List<MyReceiveAddress> list = new ArrayList<MyReceiveAddress>();
				// Blocking request made on this worker thread.
				String result = ReceiveAddressService.getInstance().GetUserSentAddressList();
				XStream xstream = new XStream();
				restrictTypes(xstream);
				// The list reply's root element is WeldeLiaResponse, while the delete reply uses
				// WeldeLiaPassagerResponse, so each request maps its own alias.
				xstream.alias("WeldeLiaResponse",WeldeLiaAddressResponse.class);
				xstream.alias("Response", WeldeLiaAddressResponse.Response.class);
				xstream.alias("Info",WeldeLiaAddressResponse.Response.Info.class);
				try {
					WeldeLiaAddressResponse receiveAddress = (WeldeLiaAddressResponse) xstream.fromXML(result);
					if (receiveAddress.Response.Status.equals("0")) {
						// Each Info becomes one MyReceiveAddress; its Id is stored as the vid that
						// the delete request and the update screen use.
						Iterator<WeldeLiaAddressResponse.Response.Info> iteator = receiveAddress.Response.List.iterator();
						while (iteator.hasNext()) {
							MyReceiveAddress address = new MyReceiveAddress();
							WeldeLiaAddressResponse.Response.Info type = iteator.next();
							address.setCity(type.City);
							address.setDistrict(type.District);
							address.setProvince(type.Province);
							address.setAddress(type.Address);
							address.setZip(type.Zip);
							address.setVid(type.Id);
							address.setContact(type.Contact);
							list.add(address);
						}
					} else {
						return;
					}
				} catch (Exception e) {
					e.getMessage();
					return;
				}
				
				//设置收件地址列表
				addressListview = (ListView) findViewById(R.id.addressList);
				//初始化收件地址适配器
				final ReceiveAdapter adapter = new ReceiveAdapter(ReceiveAddressActivity.this, list);
				//刷新页面
				mhandler.post(new Runnable() {
					@Override
					public void run() {
						receiveList = list;
						receiveAdapter = adapter;
						runnableUi.run();
					}
				});
				//长按删除项
				addressListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						new AlertDialog.Builder(ReceiveAddressActivity.this)
						.setTitle("确认")
						.setMessage("确定删除收件地址？")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The vid is read before removeReceiveAddress changes the
								// adapter's rows at this position; the server delete continues in
								// the background.
								deleteReceiveItemThread(receiveList.get(position).getVid());
								receiveAdapter.removeReceiveAddress(position);
								receiveAdapter.notifyDataSetChanged();
							}	
						}).setNegativeButton("否", null)
						.show();
						return true;
					}	
				});
				//设置点击监听
				addressListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Bundle bundle = new Bundle();
						// The whole MyReceiveAddress is passed under the key "receiveList" for the
						// update screen.
						bundle.putSerializable("receiveList", (Serializable) receiveList.get(position));
						if (receiveList.get(position).getVid() == null) {
						}
						Intent update_intent = new Intent(ReceiveAddressActivity.this,ReceiveAddressUpdateActivity.class);
						update_intent.putExtras(bundle);
						startActivityForResult(update_intent, 10);
					}
				});
				//创建收件DB，写入数据
				ReceAddressDBHelper.newInstance(ReceiveAddressActivity.this).insertAddss(list);
			};
		}.start();
		}
	
	//设置刷新页面线程
	private Runnable runnableUi=new Runnable() { 
		@Override
		public void run() {
			try {
				//在UI线程中设置适配器
				addressListview.setAdapter(receiveAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	//requestCode为调用startActivityForResult传入的参数（上面设置的是10）
		switch (resultCode) {
			case 1:
			    super.onActivityResult(requestCode, resultCode, data);
			    break;  
			case 2:
				//刷新页面
				mhandler.post(runnableUi);
				break;
			default:
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 返回键按下时回到个人中心
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				Intent intent = new Intent(ReceiveAddressActivity.this,NavigateTabActivity.class);
				intent.putExtra("fromWhere", "PERSONALCENTER");
				startActivity(intent);
				finish();
		}
		return false;
	}
}
