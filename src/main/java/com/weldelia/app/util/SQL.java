/*
 * Holds SQL text as constants: three CREATE TABLE statements and fragments that name the flight
 * table followed by an ORDER BY clause.
 */
package com.weldelia.app.util;

public class SQL {
	/**
	 * IF NOT EXISTS lets this run on every start without error, but it never changes an existing
	 * table, so a column added here does not reach databases created earlier.
	 */
	public static final String TABLE_PERSON="create table if not exists Person( "
            + " id integer primary key, "
            + " name varchar(255), "
            + "number varchar(255), "
            + "ischeck varchar(255), "
            + "vid varchar(255) unique, "
            + "cardtype varchar(255) "
            +")";
	/**
	 * As in Person, a repeated vid violates the unique constraint and the insert fails;
	 * ReceAddress has no such constraint, so several addresses may share a vid.
	 */
	public static final String TABLE_GUOJIPERSON="create table if not exists GuojiPerson( "
            + "  id integer primary key, "
            + "name varchar(255), "
            + "passengertype varchar(255), "
            + "sex varchar(255), "
            + "guoji varchar(255), "
            + "birthdate varchar(255), "
            + "cardtype varchar(255), "
            + "number varchar(255), "
            + "cardfadi varchar(255), "
            + "cardyouxiaoqi varchar(255), "
            + "ischeck varchar(255), "
            + "vid varchar(255) unique"
            + ")";
	public static final String TABLE_RECEADDRESS="create table if not exists ReceAddress( "
            + "\tid integer primary key, "
            + " ischeck varchar(255), "
            + "vid varchar(255), "
            + "province varchar(255), "
            + "city varchar(255), "
            + "district varchar(255), "
            + "address varchar(255), "
            + "zip varchar(255), "
            + "contact varchar(255) "
            + ")";
	/**
	 * These fragments are not full statements: each must follow a SELECT ... FROM. Order by k with
	 * no direction sorts ascending.
	 */
	public static final String SORT_TIME = "flight F order by Sdate,Stime";
	public static final String SORT_MIN_K = "flight  order by k ";
	public static final String SORT_MAX_K = "flight  order by k desc ";
	public static final String SORT_P = "flight  order by P desc";
	public static final String CHANG = "flight";
}
