/*
 * Holds three serializable response strings, Message, price and Code, with no logic.
 */
package com.weldelia.app.internaitonal.serializable.flight;

import java.io.Serializable;

public class Validatefare implements Serializable {
	public String Message;
	public String price;
	public String Code;
}
