/*
 * Holds process-wide mutable state in static fields: a city list, secNo and the current year,
 * shared with no synchronization.
 */
package com.weldelia.app.international.util;

import com.weldelia.app.international.entity.City;

import java.util.ArrayList;
import java.util.List;

public class Static {

	public static List<City> citys = new ArrayList<City>();
	public static String secNo;
	public static int year;//当前年
	
}
