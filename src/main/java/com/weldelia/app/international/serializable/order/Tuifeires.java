/*
 * Holds only a result code and message, with no body.
 */
package com.weldelia.app.international.serializable.order;

import java.io.Serializable;

public class Tuifeires implements Serializable {

	public String ResultCode;
	public String ResultMessage;
}
