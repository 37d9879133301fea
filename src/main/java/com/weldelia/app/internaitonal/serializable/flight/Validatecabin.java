/*
 * Holds three serializable response strings, Message, result and Code, with no logic.
 */
package com.weldelia.app.internaitonal.serializable.flight;

import java.io.Serializable;

public class Validatecabin implements Serializable{

	public String Message;
	public String result;
	public String Code;
	
}
