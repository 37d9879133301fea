/*
 * Reuses the add form to edit an existing address. onCreate runs the parent setup, then switches
 * resultCode to 2 and fills the fields from the "receiveList" extra. The save hook is overridden,
 * so the parent's worker thread calls UpdateUserSentAddress with the address's vid instead of
 * adding a new address.
 */
package com.weldelia.app.activity;

import android.os.Bundle;

import com.weldelia.app.entity.MyReceiveAddress;
import com.weldelia.app.webservice.ReceiveAddressService;

/**
 * 我的--修改收件地址. The same form as the add screen, filled from the tapped row ("receiveList",
 * a MyReceiveAddress whose vid is the server's address id). A saved change returns resultCode 2,
 * on which ReceiveAddressActivity reattaches its adapter.
 */
public class ReceiveAddressUpdateActivity extends ReceiveAddressAddActivity {

	private MyReceiveAddress receiveAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set right after the parent's onCreate and before the user can press save, so handler's
		// setResult always sends 2 from this screen.
		resultCode = 2;
		// The starter must pass "receiveList" in the extras; without an extras bundle this line
		// throws.
		receiveAddress = (MyReceiveAddress) getIntent().getExtras().getSerializable("receiveList");
		title.setText("修改收件地址");
		contact.setText(receiveAddress.getContact());
		province.setText(receiveAddress.getProvince());
		city.setText(receiveAddress.getCity());
		district.setText(receiveAddress.getDistrict());
		address.setText(receiveAddress.getAddress());
		zip.setText(receiveAddress.getZip());
	}

	/** 修改页面调用UpdateUserSentAddress,带上地址编号 */
	@Override
	protected String save(String province, String city, String district, String address, String zip, String contact) {
		// Runs on the worker thread started by saveAddressThread; receiveAddress was set in
		// onCreate, before any save.
		return ReceiveAddressService.getInstance().UpdateUserSentAddress(receiveAddress.getVid(), province, city,
				district, address, zip, contact);
	}
}
