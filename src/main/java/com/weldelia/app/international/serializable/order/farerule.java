/*
 * Holds a code, a message and one Content string, with no nesting.
 */
package com.weldelia.app.international.serializable.order;

import java.io.Serializable;

public class farerule implements Serializable{
	
	public String Code;
	public String Message;
	public String Content;
}
