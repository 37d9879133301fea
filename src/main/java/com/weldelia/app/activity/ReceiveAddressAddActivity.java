/*
 * Collects a new delivery address, validates it, and saves it on a worker thread through a save
 * hook that the update screen overrides. onClick checks the trimmed fields and calls
 * saveAddressThread. That thread runs save off the main thread, parses the XML reply with XStream
 * and posts UPSUCCESS or UPFAIL to handler. handler runs on the main thread: on success it sets
 * resultCode and finishes, otherwise it shows a failure toast. resultCode and the protected fields
 * are shared with the subclass, which fills the form and changes the code before any save can run.
 */
package com.weldelia.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.app.R;
import com.weldelia.app.serializable.WeldeLiaGlobalResponse;
import com.weldelia.app.util.ToastUtil;
import com.weldelia.app.webservice.ReceiveAddressService;
import com.thoughtworks.xstream.XStream;

/**
 * 我的--新增收件地址. Started by ReceiveAddressActivity with requestCode 10; on a saved address it
 * returns resultCode 1, and the list screen reloads from the server when it comes back.
 */
@SuppressLint("HandlerLeak")
public class ReceiveAddressAddActivity extends Activity implements View.OnClickListener {

	/**
	 * Message codes from the save thread to handler; handler ignores any other value.
	 */
	private static final int UPFAIL = 1;
	private static final int UPSUCCESS = 2;

	protected TextView title;
	protected EditText contact, province, city, district, address, zip;
	/** 返回给收件地址列表的resultCode: 1 新增, 2 修改 */
	protected int resultCode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receive_address_add);
		title = (TextView) findViewById(R.id.top_title);
		contact = (EditText) findViewById(R.id.address_contact);
		province = (EditText) findViewById(R.id.address_sheng);
		city = (EditText) findViewById(R.id.address_shi);
		district = (EditText) findViewById(R.id.address_qu);
		address = (EditText) findViewById(R.id.address_detail);
		zip = (EditText) findViewById(R.id.address_code);
		((Button) findViewById(R.id.top_return)).setOnClickListener(this);
		((Button) findViewById(R.id.addReceiveBtn)).setOnClickListener(this);
		title.setText("新增收件地址");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return:
			finish();
			break;
		case R.id.addReceiveBtn:
			// 邮编可以不填,其余各项都要填写
			if (text(contact).length() == 0 || text(province).length() == 0 || text(city).length() == 0
					|| text(district).length() == 0 || text(address).length() == 0) {
				Toast.makeText(this, "请填写完整的收件地址", Toast.LENGTH_LONG).show();
			} else {
				saveAddressThread(text(province), text(city), text(district), text(address), text(zip), text(contact));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Trimmed text of a field; an empty field gives "".
	 */
	private static String text(EditText edit) {
		return edit.getText().toString().trim();
	}

	/** 调用保存接口,新增页面调用AddUserSentAddress */
	protected String save(String province, String city, String district, String address, String zip, String contact) {
		return ReceiveAddressService.getInstance().AddUserSentAddress(province, city, district, address, zip, contact);
	}

	/**
	 * Created with the activity on the main thread, so setResult, finish and the toast all run on
	 * the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPSUCCESS:
				// resultCode is 1 here and 2 in the update screen; ReceiveAddressActivity tells
				// the two apart by it.
				setResult(resultCode);
				finish();
				break;
			case UPFAIL:
				ToastUtil.makeFailToast(ReceiveAddressAddActivity.this, "保存失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	//线程保存收件地址
	private void saveAddressThread(final String province, final String city, final String district,
			final String address, final String zip, final String contact) {
		new Thread() {
			@Override
			public void run() {
				String result = save(province, city, district, address, zip, contact);
				XStream xstream = new XStream();
				// Applies the list screen's XStream type restrictions before anything is parsed.
				ReceiveAddressActivity.restrictTypes(xstream);
				// The reply has the list reply's root element, WeldeLiaResponse.
				xstream.alias("WeldeLiaResponse", WeldeLiaGlobalResponse.class);
				Message message = new Message();
				// Starts as UPFAIL, so a reply that throws while parsing or lacks Response or
				// Status reports failure; only Status "0" turns it into success.
				message.what = UPFAIL;
				try {
					WeldeLiaGlobalResponse response = (WeldeLiaGlobalResponse) xstream.fromXML(result);
					if (response.Response.Status.equals("0")) {
						message.what = UPSUCCESS;
					}
				} catch (Exception e) {
					e.getMessage();
				}
				handler.sendMessage(message);
			}
		}.start();
	}
}
