/*
 * Holds a result code and message, with the body kept as a plain string instead of a nested
 * object.
 */
package com.weldelia.app.international.serializable.order;

import java.io.Serializable;

public class GuojiPersonSave implements Serializable {

	public String ResultCode;
	public String ResultMessage;
	public String ResponseBody;
}
