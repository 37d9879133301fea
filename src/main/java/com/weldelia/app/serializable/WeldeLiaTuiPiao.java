/*
 * Holds a lower-case status and message under Respon. The respon field is package-private, so code
 * outside the package goes through getRespon and setRespon.
 */
package com.weldelia.app.serializable;

import java.io.Serializable;

public class WeldeLiaTuiPiao implements Serializable {
	Respon respon;

	public Respon getRespon() {
		return respon;
	}

	public void setRespon(Respon respon) {
		this.respon = respon;
	}

	public class Respon implements Serializable{
		public String status;
		public String message;
	}

}
