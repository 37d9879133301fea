// Stand-in for the ksoap2 library: the fault a SOAP 1.1 server answers, thrown by getResponse().
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

	public SoapFault(String faultstring) {
		super(faultstring);
	}
}
