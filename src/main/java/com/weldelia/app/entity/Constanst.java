/*
 * Holds app-wide mutable static state: two lists of string-keyed person maps and two int fields
 * starting at 0, shared by every class that uses them.
 */
package com.weldelia.app.entity;

import com.weldelia.app.international.entity.GuojiPerson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Constanst {
	public static List<Map<String, Person>> nums = new ArrayList<Map<String,Person>>();
	public static List<Map<String, GuojiPerson>> Guojinums = new ArrayList<Map<String,GuojiPerson>>();
	public static int i = 0;
	public static int j = 0;
}
