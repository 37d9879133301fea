// Stand-in for the ksoap2 library (not served by a registry): only the member that WebHelper uses.
package org.ksoap2;

public class SoapEnvelope {

	/** SOAP 1.1 */
	public static final int VER11 = 110;
}
