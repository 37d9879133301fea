/*
 * Carries one delivery address as plain fields, with a getter and setter for each; nothing is
 * checked or derived.
 */
package com.weldelia.app.entity;

import java.io.Serializable;

/**
 * 收件地址: one row of the ReceAddress table (ReceAddressDBHelper) and of the server's address
 * list. The edit screen gets it through the Intent, so it is Serializable.
 */
public class MyReceiveAddress implements Serializable {

	/** Local row id of the ReceAddress table. */
	private int id;
	// 服务器上的地址编号
	private String vid;
	private String province;
	private String city;
	// 区县
	private String district;
	// 详细地址
	private String address;
	// 邮编
	private String zip;
	// 联系人
	private String contact;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * vid is what ReceiveAddressUpdateActivity passes to the update call to name the address on
	 * the server; id only matters for the local table.
	 */
	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * May be empty, since the add form lets the zip be left blank.
	 */
	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}
}
