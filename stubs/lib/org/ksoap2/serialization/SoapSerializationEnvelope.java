// Stand-in for the ksoap2 library: a SOAP 1.1 envelope. It writes the request body and reads the
// first child of the response element (the method's result) or the fault.
package org.ksoap2.serialization;

import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.Map;

public class SoapSerializationEnvelope {

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public boolean dotNet;
	public Object bodyOut;
	/** The response's Body element, set by the transport. */
	public Element bodyIn;

	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public String toXml() {
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		xml.append('<').append(request.name).append(" xmlns=\"").append(escape(request.namespace)).append("\">");
		for (Map.Entry<String, Object> e : request.properties.entrySet()) {
			xml.append('<').append(e.getKey()).append('>');
			xml.append(escape(String.valueOf(e.getValue())));
			xml.append("</").append(e.getKey()).append('>');
		}
		xml.append("</").append(request.name).append("></soap:Body></soap:Envelope>");
		return xml.toString();
	}

	public void parse(Document document) {
		bodyIn = firstChild(document.getDocumentElement(), "Body");
	}

	/** The result: the text of the response element's first child, or null when it has none. */
	public Object getResponse() throws SoapFault {
		Element response = bodyIn == null ? null : firstChild(bodyIn, null);
		if (response == null) {
			return null;
		}
		if ("Fault".equals(response.getLocalName())) {
			Element faultstring = firstChild(response, "faultstring");
			throw new SoapFault(faultstring == null ? response.getTextContent() : faultstring.getTextContent());
		}
		Element result = firstChild(response, null);
		return result == null ? null : new SoapPrimitive(result.getTextContent());
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
