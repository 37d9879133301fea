/*
 * Serializable wrapper around a public, mutable Person list that starts empty.
 */
package com.weldelia.app.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Persons implements Serializable{
	public List<Person> list = new ArrayList<Person>();
}
