/*
 * Holds SQL text constants: three CREATE TABLE statements that can run more than once without
 * error because of "if not exists", and strings that begin with the flightInfo table name, some
 * followed by an ORDER BY clause. Every column besides id is declared varchar(255), so flags such
 * as ischeck are stored as text too.
 */
package com.weldelia.app.internaitonal.serializable.flight;

public class SQLP {

	public static final String TABLE_PERSON = "create table if not exists Person( "
			+ "\tid integer primary key, " // 主键，整型 Interge
			+ " name varchar(255), number varchar(255), ischeck varchar(255), vid varchar(255), cardtype varchar(255)"
			+ " )";

	public static final String TABLE_RECEADDRESS = "create table if not exists ReceAddress( "
			+ "\tid integer primary key, " // 主键，整型 Interge
			+ " ischeck varchar(255), vid varchar(255), province varchar(255), city varchar(255), " +
					"district varchar(255), address varchar(255), zip varchar(255), contact varchar(255)"
			+ " )";

	public static final String TABLE_GUOJIPERSON = "create table if not exists GuojiPerson( "
			+ "  id integer primary key, " // 主键，整型 Interge
			+ "name varchar(255), passengertype varchar(255), sex varchar(255), guoji varchar(255), " 
			+ "birthdate varchar(255), cardtype varchar(255), number varchar(255), cardfadi varchar(255), "
					+ "cardyouxiaoqi varchar(255), ischeck varchar(255), vid varchar(255) )";
	public static final String CHANG = "flightInfo";
	
	/**
	 * Each of these strings starts with the table name and can be appended after a keyword such as
	 * FROM. SORT_P and SORT_MAX_FD sort descending; SORT_Tt and CHANG add no ordering.
	 */
	public static final String SORT_TIME = "flightInfo" + " order by Stime";
	public static final String SORT_Tt = "flightInfo";
	public static final String SORT_P =  "flightInfo" + "  order by Pc desc";
	
	public static final String SORT_MIN_FD = "flightInfo" + "  order by SORTD ";
	public static final String SORT_MAX_FD = "flightInfo" + "  order by SORTD desc ";
	
	/**
	 * Unlike the others, this string starts with a space, which SQL ignores if the preceding text
	 * already ends in one.
	 */
	public static final String SortHanShui = " flightInfo" + " order by HanShui";

}
