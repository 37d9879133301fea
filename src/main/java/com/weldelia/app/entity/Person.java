/*
 * Holds one passenger as plain fields with getters and setters, plus a toString that lists every
 * field.
 */
package com.weldelia.app.entity;

import java.io.Serializable;

/**
 * 乘机人: one row of the Person table (PersonDBHelper) and of the server's passenger list. It goes
 * into Bundles alone and in lists, so it is Serializable.
 */
public class Person implements Serializable {

	/** Local row id of the Person table. */
	private int id;
	private String name;
	// 证件号码
	private String number;
	/** 1 when the passenger is chosen for the order being filled, else 0. */
	private int ischeck;
	// 服务器上的乘机人编号
	private String vid;
	// 证件类型：身份证/军官证/护照
	private String cardType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getIscheck() {
		return ischeck;
	}

	public void setIscheck(int ischeck) {
		this.ischeck = ischeck;
	}

	/**
	 * vid and id are separate ids, one for the server and one for the local table; nothing in this
	 * class ties them together.
	 */
	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	/**
	 * Lists every field in declaration order.
	 */
	@Override
	public String toString() {
		return "Person [id=" + id + ", name=" + name + ", number=" + number + ", ischeck=" + ischeck
				+ ", vid=" + vid + ", cardType=" + cardType + "]";
	}
}
